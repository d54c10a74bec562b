package Game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the host starts: it shows the game canvas and ends itself on the Exit command.
 */
public class ShootGame extends MIDlet {

     public void startApp() {
          Display.getDisplay(this).setCurrent(new ShootCanvas(this));
     }

     public void pauseApp() {
     }

     public void destroyApp(boolean unconditional) {
     }

     public void exitMIDlet() {
          // notifyDestroyed does not make the host call destroyApp, so cleanup runs first.
          destroyApp(true);
          notifyDestroyed();
     }
}
