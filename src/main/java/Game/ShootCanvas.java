/*
 * Runs a touch-screen shooting game on a MIDP Canvas and keeps a persistent high score. paint
 * serves as the game loop: it draws the splash, play, complete or game-over screen according to
 * flags, moves two shrinking targets up and back down, sleeps for the current frame delay and
 * calls repaint again. After the splash, each pointer tap goes through check to mark targets hit,
 * and pointerPressed then adjusts score, speed and end flags. The best score is kept in a
 * RecordStore as one decimal string, rewritten whenever it is beaten and read back on each
 * (re)initialization.
 */
package Game;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

class ShootCanvas extends Canvas implements CommandListener {

     /**
      * The store is opened and closed around each high-score read or write rather than held open,
      * so openRecStore must run before writeRecord or readRecords.
      */
     private RecordStore rs = null;
     static final String REC_STORE = "ShootScore";

     private Command exit;
     private Command restart;
     private ShootGame shootGame;

     Image img = null;
     public Random random;
     /**
      * Horizontal positions of the targets: target 1 (drawn black) starts near the right edge and
      * mostly drifts left, while target 2 (red) starts at the left and mostly drifts right.
      */
     int x1 = 240;
     int x2 = 0;
     /**
      * This is read once at construction and is the bottom row both targets start from in the
      * first round.
      */
     int y = getHeight();
     int yh = 20;
     int xw = 20;
     int y1;
     int y2;
     boolean flag = true;
     int background = 0;
     int xG = getWidth() / 2;
     int yG = getHeight() / 2;
     /**
      * The last tap point, where paint draws the blue marker of side size.
      */
     int tapX;
     int tapY;
     boolean alive1;
     boolean alive2;
     boolean rising1;
     boolean rising2;
     int yh1;
     int yh2;
     int xw1;
     int xw2;
     /**
      * The side of the tap marker; halved, it is also how far check scans from the tap in each
      * direction.
      */
     int size;
     int score = 0;
     int previousScore;
     boolean startFlag = true;
     boolean logoRight = true;
     boolean completeFlag = false;
     boolean gameOverFlag = false;
     int startCount = 0;
     int logoX = getWidth() / 4;
     /**
      * The milliseconds paint sleeps per frame, so a smaller value means a faster game; misses
      * raise it and hits past oldHigh lower it.
      */
     int time = 15;
     /**
      * Score thresholds that must be crossed before the next speed change in either direction.
      */
     int oldHigh = 100;
     int oldLow = 0;

     ShootCanvas(ShootGame shootGame) {
          this.shootGame = shootGame;
          exit = new Command("Exit", Command.EXIT, 1);
          restart = new Command("Restart", Command.OK, 1);
          addCommand(restart);
          addCommand(exit);
          setCommandListener(this);
          random = new Random();
          try {
               // If loading fails, img stays null.
               img = Image.createImage("/bg0.png");
          } catch (Exception e) {
               e.printStackTrace();
          }
          initilizeGame();
     }

     public void initilizeGame() {
          time = 15;
          oldHigh = 100;
          oldLow = 0;
          logoRight = true;
          background = 0;
          completeFlag = false;
          gameOverFlag = false;
          startCount = 0;
          score = 0;
          size = 10;
          alive1 = true;
          alive2 = true;
          rising2 = true;
          rising1 = true;
          y1 = y2 = y;
          xw2 = 20;
          xw1 = 20;
          yh2 = 20;
          yh1 = 20;
          try {
               openRecStore();
               // Any exception while reading falls back to a high score of 0.
               previousScore = readRecords();
               System.out.println(previousScore);
               closeRecStore();
          } catch (Exception e) {
               previousScore = 0;
          }
     }

     public void openRecStore() {
          try {
               rs = RecordStore.openRecordStore(REC_STORE, true);
          } catch (Exception error) {
          }
     }

     public void closeRecStore() {
          try {
               rs.closeRecordStore();
          } catch (Exception error) {
          }
     }

     public void deleteRecStore() {
          // listRecordStores returns null when this MIDlet owns no record stores, so a delete is
          // only tried when at least one exists; errors such as a missing store are swallowed.
          if (RecordStore.listRecordStores() != null) {
               try {
                    RecordStore.deleteRecordStore(REC_STORE);
               } catch (Exception error) {
               }
          }
     }

     public void writeRecord(String str) {
          byte[] rec = str.getBytes();
          try {
               rs.addRecord(rec, 0, rec.length);
          } catch (Exception error) {
          }
     }

     /**
      * Parses each record from id 1 upward as a decimal integer and returns the last one parsed,
      * growing the 5-byte buffer for larger records. An empty store returns 0 because the loop
      * never runs, and a non-numeric record or a closed store also ends in 0.
      */
     public int readRecords() {
          try {
               byte[] recData = new byte[5];
               int len;
               int h = 0;
               for (int i = 1; i <= rs.getNumRecords(); i++) {
                    if (rs.getRecordSize(i) > recData.length) {
                         recData = new byte[rs.getRecordSize(i)];
                    }
                    len = rs.getRecord(i, recData, 0);
                    h = Integer.parseInt(new String(recData, 0, len));
               }
               return h;
          } catch (Exception error) {
               return 0;
          }
     }

     public void upDateScore() {
          // Deleting and recreating the store leaves exactly one record, holding the new score.
          deleteRecStore();
          openRecStore();
          writeRecord(score + "");
          closeRecStore();
     }

     /**
      * Each call draws one frame for the current state, advances the animation, sleeps and
      * requests the next repaint. The flags are tested in the order startFlag, completeFlag,
      * gameOverFlag, so the splash takes precedence.
      */
     protected void paint(Graphics g) {
          int width = getWidth(), height = getHeight();
          if (startFlag) {
               g.setColor(0, 0, 0);
               g.fillRect(0, 0, getWidth(), getHeight());
               g.setColor(0, 255, 0);
               g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
               g.drawString("YGB GAMES", logoX, height / 3, Graphics.TOP | Graphics.LEFT);
               g.setColor(0, 200, 200);
               g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
               g.drawString("Presents", width / 3, height / 2, Graphics.TOP | Graphics.LEFT);
               g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
               g.drawString("Click to continue", width / 2, height - 20, Graphics.TOP | Graphics.LEFT);
               g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
               String gamename = "Shooting Game";
               g.setColor(255, 0, 0);
               // Letters sit 12 px apart; the whole title is drawn in red, then the letter at
               // startCount is redrawn in white, and startCount advances each frame, wrapping to 0
               // after the last letter.
               for (int cc = 0; cc < gamename.length(); cc++) {
                    g.drawString(gamename.charAt(cc) + "", width / 5 + cc * 12, 3 * height / 4, Graphics.TOP | Graphics.LEFT);
               }
               g.setColor(255, 255, 255);
               g.drawString(gamename.charAt(startCount) + "", width / 5 + startCount * 12, 3 * height / 4, Graphics.TOP | Graphics.LEFT);
               startCount++;
               if (startCount >= gamename.length()) {
                    startCount = 0;
               }
               // The logo moves 1 px per frame and bounces, turning back past half the width and
               // below a seventh of it.
               if (logoRight) {
                    logoX++;
               } else {
                    logoX--;
               }
               if (logoX > 2 * getWidth() / 4) {
                    logoRight = false;
               }
               if (logoX < getWidth() / 7) {
                    logoRight = true;
               }
          } else if (completeFlag) {
               g.setColor(0, 0, 0);
               g.fillRect(0, 0, getWidth(), getHeight());
               g.setColor(0, 255, 0);
               g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
               g.drawString("Complete Game", width / 3, height / 3, Graphics.TOP | Graphics.LEFT);
          } else if (gameOverFlag) {
               g.setColor(0, 0, 0);
               g.fillRect(0, 0, getWidth(), getHeight());
               g.setColor(0, 255, 0);
               g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));
               g.drawString("Game Over", width / 3, height / 3, Graphics.TOP | Graphics.LEFT);
          } else {
               g.setColor(255, 255, 255);
               g.fillRect(0, 0, getWidth(), getHeight());
               g.drawImage(img, 0, 0, Graphics.TOP | Graphics.LEFT);
               if (alive1) {
                    g.setColor(0, 0, 0);
                    g.fillRoundRect(x1, y1, xw1, yh1, 20, 20);
               }
               if (alive2) {
                    g.setColor(255, 0, 0);
                    g.fillRoundRect(x2, y2, xw2, yh2, 20, 20);
               }
               g.setColor(0, 0, 255);
               g.drawRect(tapX, tapY, size, size);
               g.setColor(0, 255, 0);
               // Scores are kept in units and shown multiplied by 10.
               g.drawString("Score : " + score * 10, 5, 5, Graphics.TOP | Graphics.LEFT);
               g.drawString("High Score : " + previousScore * 10, width / 2 - 10, 5, Graphics.TOP | Graphics.LEFT);
               // A target rises 2 px a frame until it passes above a quarter of the height, then
               // falls 1 px a frame. The shrink tests need exact y values, so while rising only
               // multiples of 25 with the start's parity match: from a height of 320, yh1 shrinks
               // at 300, 250, 200 and so on.
               if (alive1) {
                    if (rising1) {
                         y1 -= 2;
                    } else {
                         y1++;
                    }
                    if (rising1) {
                         if (y1 % 25 == 0) {
                              yh1 -= 3;
                         }
                         if (y1 % 50 == 0) {
                              xw1 -= 2;
                         }
                    } else {
                         // Falling in 1 px steps reaches every multiple of 15 and 30; the yh1 > 3
                         // test stops height reductions once it is 3 or less.
                         if (y1 % 15 == 0 && yh1 > 3) {
                              yh1 -= 3;
                         }
                         if (y1 % 30 == 0) {
                              xw1 -= 3;
                         }
                    }
                    if (y1 < height / 4 && rising1) {
                         rising1 = false;
                    }
               }
               // Target 2 follows the same rise, fall and shrink rules.
               if (alive2) {
                    if (rising2) {
                         y2 -= 2;
                    } else {
                         y2++;
                    }
                    if (rising2) {
                         if (y2 % 25 == 0) {
                              yh2 -= 3;
                         }
                         if (y2 % 50 == 0) {
                              xw2 -= 2;
                         }
                    } else {
                         if (y2 % 15 == 0 && yh2 > 3) {
                              yh2 -= 3;
                         }
                         if (y2 % 30 == 0) {
                              xw2 -= 3;
                         }
                    }
                    if (y2 < height / 4 && rising2) {
                         rising2 = false;
                    }
               }
               // randomInRange(6) == 0 matches one value in six, so target 1 moves left on about
               // five frames in six, and target 2 moves right.
               if (randomInRange(6) == 0) {
                    x1++;
               } else {
                    x1--;
               }

               if (randomInRange(6) == 0) {
                    x2--;
               } else {
                    x2++;
               }

               // If either target leaves its side of the screen, both are moved back one step,
               // undoing this frame's usual drift.
               if (x2 < 0 || x1 > width) {
                    x2++;
                    x1--;
               }
               // The round ends when either target, on its way down, passes below half the height;
               // restarting must run first because it picks the background index used in the image
               // name.
               if ((y1 > height / 2 && !rising1) || (y2 > height / 2 && !rising2)) {
                    restarting();
                    try {
                         img = Image.createImage("/bg" + background + ".png");
                    } catch (IOException ex) {
                         ex.printStackTrace();
                    }
               }

          }
          // The sleep and repaint run in every state, splash and end screens included, which keeps
          // the loop going.
          delay(time);
          repaint();
     }

     /**
      * Puts both targets back at the bottom at full size, with target 1 up to 50 px left of the
      * right edge and target 2 up to 50 px right of the left edge, and picks background 0 to 3.
      * Score, speed and end flags are not touched.
      */
     public void restarting() {
          System.out.println("Again");
          alive2 = true;
          alive1 = true;
          rising1 = true;
          rising2 = true;
          x1 = getWidth() - randomInRange(50);
          x2 = 0 + randomInRange(50);
          y2 = y1 = getHeight();
          xw2 = 20;
          xw1 = 20;
          yh2 = 20;
          yh1 = 20;
          background = randomInRange(4);
          repaint();
     }

     /**
      * Maps Random.nextInt into 0..limit-1: the remainder lies between -(limit-1) and limit-1, and
      * negative values are shifted up by limit, so -7 % 6 = -1 becomes 5. A limit of 0 throws
      * ArithmeticException.
      */
     public int randomInRange(int limit) {
          int i = random.nextInt() % limit;
          if (i < 0) {
               return i + limit;
          }
          return i;
     }

     public void delay(int time) {
          try {
               // Thread.sleep throws IllegalArgumentException for a negative argument, which is
               // why the value is clamped.
               Thread.sleep(Math.max(time, 0));
          } catch (InterruptedException ex) {
               ex.printStackTrace();
          }
     }

     /**
      * Exit is passed to ShootGame.exitMIDlet; Restart reinitializes the game without returning to
      * the splash.
      */
     public void commandAction(Command c, Displayable d) {
          if (c == exit) {
               shootGame.exitMIDlet();
          } else if (c == restart) {
               restartGame();
          }
     }

     /**
      * Tests points on a cross around the tap against each target's hit box, which spans xw on
      * either side of the target's x and yh above and below its y. At each point target 1 is
      * tested first, so one point kills at most one target, but different points can kill both.
      * With size 10 the first loop covers x down to x-4 and the second covers x up to x+4; the
      * vertical loops then vary y by the same amounts at x+5, where the second loop left x.
      */
     public void check(int x, int y) {
          int step = 0;
          while (step < (size / 2)) {
               if ((x >= x1 - xw1 && x <= x1 + xw1) && (y >= y1 - yh1 && y <= y1 + yh1)) {
                    alive1 = false;
               } else if ((x >= x2 - xw2 && x <= x2 + xw2) && (y >= y2 - yh2 && y <= y2 + yh2)) {
                    alive2 = false;
               }
               step += 1;
               x -= 1;
          }
          // This undoes the five leftward steps, so the rightward scan starts back at the tapped
          // x.
          x += (size / 2);
          int step1 = 0;
          while (step1 < (size / 2)) {
               if ((x >= x1 - xw1 && x <= x1 + xw1) && (y >= y1 - yh1 && y <= y1 + yh1)) {
                    alive1 = false;
               } else if ((x >= x2 - xw2 && x <= x2 + xw2) && (y >= y2 - yh2 && y <= y2 + yh2)) {
                    alive2 = false;
               }
               step1 += 1;
               x += 1;
          }
          int step2 = 0;
          while (step2 < (size / 2)) {
               if ((x >= x1 - xw1 && x <= x1 + xw1) && (y >= y1 - yh1 && y <= y1 + yh1)) {
                    alive1 = false;
               } else if ((x >= x2 - xw2 && x <= x2 + xw2) && (y >= y2 - yh2 && y <= y2 + yh2)) {
                    alive2 = false;
               }
               step2 += 1;
               y -= 1;
          }
          y += (size / 2);
          int step3 = 0;
          while (step3 < (size / 2)) {
               if ((x >= x1 - xw1 && x <= x1 + xw1) && (y >= y1 - yh1 && y <= y1 + yh1)) {
                    alive1 = false;
               } else if ((x >= x2 - xw2 && x <= x2 + xw2) && (y >= y2 - yh2 && y <= y2 + yh2)) {
                    alive2 = false;
               }
               step3 += 1;
               y += 1;
          }
     }

     /**
      * Any key only dismisses the splash; gameplay itself is driven by taps.
      */
     protected void keyPressed(int key) {
          startFlag = false;
     }

     protected void pointerPressed(int x, int y) {
          // The first tap only dismisses the splash and is not scored.
          if (startFlag) {
               startFlag = false;
          } else {
               tapX = x;
               tapY = y;
               System.out.println(x + "  " + y);
               // The old flags are kept so the outcome can be classed: nothing changed (miss), or
               // a hit, which wins the round once both targets are gone.
               boolean wasAlive1 = alive1;
               boolean wasAlive2 = alive2;
               check(x, y);
               // A tap on a target that is already dead leaves both flags unchanged, so it counts
               // as a miss.
               if ((wasAlive1 == alive1 && wasAlive2 == alive2)) {
                    score--;
                    // Slow-downs happen only at new lows that are multiples of 4: starting from 0,
                    // reaching -4 sets oldLow to -4 and time to 17, and the next miss, at -5, ends
                    // the game.
                    if (score < oldLow) {
                         if (score % 4 == 0) {
                              oldLow = score;
                              time += 2;
                         }
                    }
                    if (score < -4) {
                         gameOverFlag = true;
                    }
               } else {
                    score++;
                    // The high score is saved as soon as a hit beats it, so a new record survives
                    // even if the game is left mid-round.
                    if (score > previousScore) {
                         upDateScore();
                         previousScore = score;
                    }
                    // oldHigh starts at 100, so speed-ups begin only after score 104. Each one
                    // removes 2 ms, and the game is complete when `time` passes 0, at -1 after
                    // eight steps from 15; delay() then sleeps 0 ms.
                    if (score % 4 == 0 && score > oldHigh) {
                         time -= 2;
                         oldHigh = score;
                    }
                    if (time <= 0) {
                         completeFlag = true;
                    }
                    // Hitting both targets ends the round early with new positions; after a single
                    // hit the other target keeps flying.
                    if (!alive1 && !alive2) {
                         restarting();
                    }
               }
          }
          repaint();
     }

     protected void pointerDragged(int x, int y) {
     }

     /**
      * Resets the score, speed, flags and target sizes and rereads the stored high score; target
      * positions, the background image and startFlag keep their current values.
      */
     private void restartGame() {
          initilizeGame();
     }
}
