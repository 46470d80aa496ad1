/*
 * Hosts the game as a MIDlet: the constructor builds the GameScreen with this MIDlet's Display,
 * startApp shows it only while it is visible and not cancelled, pauseApp suspends it, and quit
 * clears the display and drops the engine before notifying destruction.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Game extends MIDlet {
   
    Display display;
    GameScreen engine = null;
    
   
    public Game() {
        display = Display.getDisplay(this);
        engine = new GameScreen(this, display);
    }
    
    public void startApp() throws MIDletStateChangeException {
       
        if (engine.visible && engine.cancelled == false){ 
            engine.showOnDisplay();
        }
    }
    
    
    public void pauseApp() {
        engine.suspendGame();
        notifyPaused();
    }
    
    
    public void quit() {
        destroyApp(true);
        notifyDestroyed();
    }
    
    
    public void destroyApp(boolean unconditional) {
        display.setCurrent(null);
        engine = null;
    }
}
