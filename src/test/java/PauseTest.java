import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 4: pause by the right soft key, or when the MIDlet is paused. */
public class PauseTest {
 @Test
 public void pauseStopsTheMusicAndResumeBringsItBack() throws Exception {
  Phone.toMenu(Phone.L);
  Phone.key(Phone.OK);
  Phone.waitState(11);
  Phone.key(Phone.R);
  Phone.waitState(19);
  assertEquals(0, Phone.num("soundOn"));
  Phone.key(Phone.R);
  Phone.waitState(11);
  Phone.waitNum("soundOn", 1);
  MIDletBridge.getMIDletAccess(Phone.midlet).pauseApp();
  Phone.waitState(19);
  Phone.key(Phone.R);
  Phone.waitState(11);
 }
}
