/*
 * Creates the game canvas once, shows it each time the MIDlet starts, calls its hideNotify on
 * pause, and on quit stops the background sound and ends the MIDlet.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MainMidlet extends MIDlet {
 //<editor-fold defaultstate="collapsed" desc="----- Local Fields -----">
  public static PetGameCanvas screen;
  public static Display display;
  public static MainMidlet instance;
 //</editor-fold>

 public MainMidlet(){
  instance=this;
  screen=new PetGameCanvas();
  display=Display.getDisplay(this);
 }

 public final void startApp(){
  display.setCurrent(screen);
 }

 public final void pauseApp(){
  if(screen!=null) screen.hideNotify();
 }

 public final void destroyApp(boolean unconditional) {}

 public static void quit(){
  if(screen!=null&&screen.bgSound!=null) screen.bgSound.stop(); // stop gamesound
  screen = null;
  // notifyDestroyed ends the MIDlet without calling destroyApp.
  instance.notifyDestroyed();
 }

}
