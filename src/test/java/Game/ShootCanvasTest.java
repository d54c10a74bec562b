/*
 * Exercises the shooting canvas through its own entry points: start() launches the MIDlet and
 * waits for its canvas, play() also leaves the start screen, and each test then calls the pointer,
 * key or command handlers directly and checks the canvas's fields. Timing-dependent checks poll
 * through waitFor rather than sleeping a fixed time. Commands are private, so they are read by
 * reflection and passed back to commandAction.
 */
package Game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Each test starts the MIDlet in MicroEmulator's headless host, whose record stores are in
 * memory, and drives the canvas through its own handlers while its frame loop runs.
 */
public class ShootCanvasTest {

     private ShootGame midlet;

     private ShootCanvas start() throws Exception {
          Headless.main(new String[] {"--usesystemclassloader", "Game.ShootGame"});
          midlet = (ShootGame) MIDletBridge.getCurrentMIDlet();
          // Headless.main can return before the canvas is current, so this polls instead of
          // reading getCurrent once.
          waitFor(() -> Display.getDisplay(midlet).getCurrent() instanceof ShootCanvas);
          return (ShootCanvas) Display.getDisplay(midlet).getCurrent();
     }

     private ShootCanvas play() throws Exception {
          ShootCanvas c = start();
          // Any tap on the start screen begins play, as the first test asserts, so the corner is
          // enough.
          c.pointerPressed(0, 0);
          return c;
     }

     /**
      * Polls up to 500 times at 20 ms, about ten seconds, then asserts once more so a timeout
      * fails the test.
      */
     private static void waitFor(BooleanSupplier done) throws InterruptedException {
          for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
               Thread.sleep(20);
          }
          assertTrue(done.getAsBoolean());
     }

     private static Command command(ShootCanvas c, String name) throws Exception {
          // Throws NoSuchFieldException if the command field is renamed.
          java.lang.reflect.Field f = ShootCanvas.class.getDeclaredField(name);
          f.setAccessible(true);
          return (Command) f.get(c);
     }

     /** Above every target: the topmost a target reaches is about a quarter of the height. */
     private static void miss(ShootCanvas c) {
          c.pointerPressed(c.getWidth() / 2, 0);
     }

     @Test
     public void startScreenIsLeftByATapOrAKey() throws Exception {
          ShootCanvas c = start();
          assertTrue(c.startFlag);
          c.pointerPressed(5, 5);
          assertFalse(c.startFlag);
          assertEquals(0, c.score);
          c.startFlag = true;
          c.keyPressed(Canvas.KEY_NUM5);
          assertFalse(c.startFlag);
     }

     @Test
     public void hitsScoreAndStoreTheHighScoreAndAMissCostsAPoint() throws Exception {
          ShootCanvas c = play();
          // One hit from 0 gives 1, and the record store must already hold that 1 as the high
          // score.
          c.pointerPressed(c.x1, c.y1);
          assertEquals(1, c.score);
          assertFalse(c.alive1);
          c.openRecStore();
          assertEquals(1, c.readRecords());
          c.closeRecStore();
          c.pointerPressed(c.x2, c.y2);
          assertEquals(2, c.score);
          // Hitting the second target starts a new round, so both targets are alive again.
          assertTrue(c.alive1 && c.alive2);
          c.openRecStore();
          assertEquals(2, c.readRecords());
          c.closeRecStore();
          // A miss from 2 costs one point, leaving 1.
          miss(c);
          assertEquals(1, c.score);
     }

     @Test
     public void missesBelowMinusFourEndTheGame() throws Exception {
          ShootCanvas c = play();
          // Four misses from 0 reach -4 without ending the game; the fifth gives -5 and sets
          // gameOverFlag.
          for (int i = 0; i < 4; i++) {
               miss(c);
          }
          assertFalse(c.gameOverFlag);
          miss(c);
          assertEquals(-5, c.score);
          assertTrue(c.gameOverFlag);
     }

     @Test
     public void aFallingTargetEndsTheRoundAndANewOneStartsFromTheBottom() throws Exception {
          ShootCanvas c = play();
          Image before = c.img;
          // A new image reference marks the next round.
          waitFor(() -> c.img != before);
          assertTrue(c.alive1 && c.alive2 && c.rising1 && c.rising2);
          assertTrue(c.y1 > c.getHeight() / 2 && c.y2 > c.getHeight() / 2);
     }

     @Test
     public void restartResetsTheScoreAndRereadsTheHighScore() throws Exception {
          ShootCanvas c = play();
          c.pointerPressed(c.x1, c.y1);
          // The 7 is never stored, so after restart previousScore is reread as the stored 1.
          c.score = 7;
          c.previousScore = 0;
          c.commandAction(command(c, "restart"), c);
          assertEquals(0, c.score);
          assertEquals(1, c.previousScore);
     }

     @Test
     public void exitDestroysTheMIDletThroughTheHost() throws Exception {
          ShootCanvas c = start();
          c.commandAction(command(c, "exit"), c);
          assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
     }

     @Test
     public void completeGameKeepsTheFrameLoopAliveForRestart() throws Exception {
          ShootCanvas c = play();
          c.score = 107;
          c.time = 1;
          c.oldHigh = 104;
          c.pointerPressed(c.x1, c.y1);
          assertTrue(c.completeFlag);
          // Lets the frame loop run on after completion before restarting; the falling y1 then
          // shows it still moves targets.
          Thread.sleep(200);
          c.commandAction(command(c, "restart"), c);
          int y = c.y1;
          waitFor(() -> c.y1 < y);
     }
}
