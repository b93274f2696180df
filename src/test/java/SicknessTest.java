/*
 * Runs neglect into sickness and death with forced clock ticks. Hunger 0 starts a countdown
 * (sickActive, sickHours), the pet falls sick once the clock reaches that hour a day later, and a
 * night passed with sickDay two days back ends at state 44, which OK leaves for the main menu.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 7: neglect makes the pet sick a day later; left sick it dies. */
public class SicknessTest {
 /**
  * With the time set to 21:59, the forced tick's next minute starts the night, and nightFlag 1
  * marks it.
  */
 private static void passTheNight() throws Exception {
  Phone.set("hours", 21);
  Phone.set("minutes", 59);
  Phone.tickClock();
  Phone.waitNum("nightFlag", 1);
 }

 @Test
 public void neglectedPetFallsSickAndLeftSickDies() throws Exception {
  Phone.newGame();
  Phone.set("hunger", 0);
  Phone.waitNum("sickActive", 1);
  int since = Phone.num("sickHours");
  passTheNight();
  Phone.waitState(45);
  Phone.waitState(11);
  assertEquals("20 hours on, still well", 0, Phone.num("sickFlag"));
  Phone.set("hours", since);
  Phone.set("minutes", 59);
  Phone.tickClock();
  Phone.waitNum("sickFlag", 1);
  assertEquals("cure icon", 1, Phone.num("cureNeeded"));
  Phone.set("sickDay", Phone.num("day") - 2);
  passTheNight();
  Phone.waitState(44);
  Phone.key(Phone.OK);
  Phone.waitState(102);
 }

 @Test
 public void nightWaitsForARunningActionAndKeysWorkAtDawn() throws Exception {
  Phone.newGame();
  Phone.set("hunger", 0);
  Phone.waitNum("sickActive", 1);
  // neglected since midnight: sick at dawn
  Phone.set("sickHours", 0);
  // The sub-menu is left open and an action chosen after nightfall, so the night (45) must wait
  // until its payout (24) is over.
  Phone.key(Phone.OK);
  Phone.waitState(15);
  Phone.key(Phone.OK);
  Phone.waitState(16);
  Phone.waitIdle();
  passTheNight();
  Phone.keys(Phone.DOWN, Phone.OK);
  Phone.waitState(24);
  Phone.waitState(45);
  Phone.waitState(11);
  assertEquals(1, Phone.num("sickFlag"));
  Phone.key(Phone.R);
  Phone.waitState(19);
 }
}
