/*
 * From home, L opens the system menu (18). Entries are reached by DOWN, and the selection stays
 * put on return, so one more DOWN each time reaches help and then the main-menu question (113),
 * which R declines and L accepts.
 */
import org.junit.Test;

/** Job 5: the system menu's back, sound, help and main-menu entries (save: RulesTest). */
public class SystemMenuTest {
 @Test
 public void backSoundHelpAndMainMenuEntries() throws Exception {
  Phone.newGame();
  Phone.key(Phone.L);
  Phone.waitState(18);
  Phone.keys(Phone.DOWN, Phone.OK);
  Phone.waitState(11);
  Phone.key(Phone.L);
  Phone.waitState(18);
  Phone.keys(Phone.DOWN, Phone.DOWN, Phone.OK);
  Phone.waitNum("soundOn", 1);
  Phone.keys(Phone.DOWN, Phone.OK);
  Phone.waitState(103);
  Phone.key(Phone.R);
  Phone.waitState(18);
  Phone.keys(Phone.DOWN, Phone.OK);
  Phone.waitState(113);
  Phone.key(Phone.R);
  Phone.waitState(18);
  Phone.key(Phone.OK);
  Phone.waitState(113);
  Phone.key(Phone.L);
  Phone.waitState(102);
 }
}
