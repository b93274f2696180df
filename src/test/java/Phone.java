import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.PrintStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * Test helper: runs MainMidlet in MicroEmulator (headless, in-process, through its MIDlet class
 * loader), presses keys as the phone does and reads or sets the game's public fields by reflection.
 */
public final class Phone {
 public static final int L = -6, R = -7, OK = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
 /**
  * Exceptions that the emulator printed, such as one thrown by paint(). A MIDI player
  * that finds no sound device on the machine is left out.
  */
 public static final List<Throwable> errors = new ArrayList<Throwable>();
 /** Messages that the emulator showed, such as a URL handed to platformRequest. */
 public static final List<String> messages = new ArrayList<String>();
 static MIDlet midlet;
 static Class<?> canvasClass;

 static {
  System.setErr(new PrintStream(System.err, true) {
   public void println(Object x) {
    if (x instanceof Throwable && !x.getClass().getName().startsWith("javax.sound.")) errors.add((Throwable) x);
    super.println(x);
   }
  });
  Message.addListener(new MessageListener() {
   public void showMessage(int level, String title, String text, Throwable throwable) {
    messages.add(text);
   }
  });
 }

 private Phone() {}

 /** Starts a fresh MainMidlet, ending the one before it. */
 public static void start() throws Exception {
  if (midlet != null && MIDletBridge.getMIDletContext(midlet) != null) {
   MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
   MIDletBridge.destroyMIDletContext(MIDletBridge.getMIDletContext(midlet));
  }
  errors.clear();
  messages.clear();
  Headless.main(new String[] {"--resizableDevice", "240", "320", "--appclasspath", "target/classes", "MainMidlet"});
  waitFor("MainMidlet started", new Callable<Boolean>() {
   public Boolean call() {
    MIDlet current = MIDletBridge.getCurrentMIDlet();
    return current != null && current != midlet && current.getClass().getName().equals("MainMidlet");
   }
  });
  midlet = MIDletBridge.getCurrentMIDlet();
  canvasClass = midlet.getClass().getClassLoader().loadClass("PetGameCanvas");
  waitState(70, 71);
 }

 /**
  * Start-up with the sound question answered, up to the main menu. Its screens run four times
  * faster here (StartUpTest runs them at the game's own pace).
  */
 public static void toMenu(int soundKey) throws Exception {
  start();
  set("frameDelay", 10);
  waitState(71);
  key(soundKey);
  waitState(101);
  key(OK);
  waitState(102);
  set("frameDelay", 40);
 }

 /** Main menu, entry 0: a new game, up to home; the splash runs four times faster. */
 public static void newGame() throws Exception {
  toMenu(R);
  set("frameDelay", 10);
  key(OK);
  waitState(11);
  set("frameDelay", 40);
  waitIdle();
 }

 /**
  * From home: opens the pet bar, moves to a column, opens its sub-menu and chooses an entry (laid
  * out two to a row).
  */
 public static void choose(int column, int entry) throws Exception {
  key(OK);
  waitState(15);
  for (int i = 0; i < column; i++) key(RIGHT);
  key(OK);
  waitState(16);
  if (entry > 1) key(DOWN);
  if (entry % 2 == 1) key(RIGHT);
  key(OK);
 }

 /** The experience changes float up (state 24), then home takes keys again. */
 public static void waitPayout() throws Exception {
  waitState(24);
  waitState(11);
  waitIdle();
 }

 /** A message of statusTexts shows (state 25), then home. */
 public static void waitMessage(int index) throws Exception {
  waitState(25);
  assertEquals(index, num("msgIndex"));
  waitState(11);
 }

 /** Stops the game clock, so that no game minute passes while a test reads the stats. */
 public static void freezeClock() throws Exception {
  set("lastTickMs", Long.valueOf(Long.MAX_VALUE / 2));
 }

 /** Makes the game clock reach the next minute at once. */
 public static void tickClock() throws Exception {
  set("lastTickMs", Long.valueOf(System.currentTimeMillis() - 5000));
 }

 public static Object screen() throws Exception {
  return midlet.getClass().getField("screen").get(null);
 }

 private static Object owner(Field f) throws Exception {
  return Modifier.isStatic(f.getModifiers()) ? null : screen();
 }

 public static Object get(String name) throws Exception {
  Field f = canvasClass.getField(name);
  return f.get(owner(f));
 }

 /** A number field, or a boolean one as 1 or 0. */
 public static int num(String name) throws Exception {
  return intOf(get(name));
 }

 public static int num(String name, int index) throws Exception {
  return intOf(Array.get(get(name), index));
 }

 private static int intOf(Object v) {
  return v instanceof Boolean ? (((Boolean) v) ? 1 : 0) : ((Number) v).intValue();
 }

 public static int pet(String name) throws Exception {
  Object sprite = get("petSprite");
  return sprite.getClass().getField(name).getInt(sprite);
 }

 public static void set(String name, Object value) throws Exception {
  Field f = canvasClass.getField(name);
  Class<?> t = f.getType();
  if (t == byte.class) value = Byte.valueOf(((Number) value).byteValue());
  else if (t == long.class) value = Long.valueOf(((Number) value).longValue());
  f.set(owner(f), value);
 }

 public static void set(String name, int index, Object value) throws Exception {
  Array.set(get(name), index, value);
 }

 public static int state() throws Exception {
  return num("state");
 }

 /** Presses and releases a key, once the game takes keys again (busy clear or the pause screen). */
 public static void key(int code) throws Exception {
  waitIdle();
  press(code);
  release();
 }

 public static void press(int code) throws Exception {
  MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(code);
  Thread.sleep(80);
 }

 public static void release() throws Exception {
  // a key that quits the MIDlet leaves nothing to release it to
  if (MIDletBridge.getMIDletContext(midlet) != null) MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyReleased(0);
  Thread.sleep(80);
 }

 public static void keys(int... codes) throws Exception {
  for (int code : codes) key(code);
 }

 public static void waitIdle() throws Exception {
  waitFor("keys taken again", new Callable<Boolean>() {
   public Boolean call() throws Exception {
    return num("busy") == 0 || state() == 19;
   }
  });
 }

 public static void waitState(final int... states) throws Exception {
  waitFor("state " + java.util.Arrays.toString(states), new Callable<Boolean>() {
   public Boolean call() throws Exception {
    int s = state();
    for (int wanted : states) if (s == wanted) return true;
    return false;
   }
  });
 }

 public static void waitNum(final String name, final int value) throws Exception {
  waitFor(name + " " + value, new Callable<Boolean>() {
   public Boolean call() throws Exception {
    return num(name) == value;
   }
  });
 }

 public static void waitFrames(int frames) throws Exception {
  final int until = num("frameCounter") + frames;
  waitFor(frames + " frames", new Callable<Boolean>() {
   public Boolean call() throws Exception {
    return num("frameCounter") >= until;
   }
  });
 }

 /** Waits up to 30 s; fails with the game's state, and on any exception the emulator printed. */
 public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
  long deadline = System.currentTimeMillis() + 30000;
  while (!condition.call()) {
   if (System.currentTimeMillis() > deadline) fail("timed out waiting for " + what + (canvasClass == null ? "" : ", state " + state()));
   Thread.sleep(20);
  }
  assertTrue("emulator printed " + errors, errors.isEmpty());
 }
}
