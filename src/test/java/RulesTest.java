/*
 * Checks the rules that the jobs rest on: a save and continue round trip over 24 values, shop and
 * experience limits, ListMenu moves driven straight through handleKey on its own instance, and
 * refusals by the hospital, sports and outings.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The rules that the jobs rest on. */
public class RulesTest {
 /**
  * Seventeen single fields fill slots 0 to 16 of saved(); the two experience pairs and three
  * toolOwned flags fill the other seven of the 24.
  */
 private static final String[] SAVED = {"money", "hours", "minutes", "sickFlag", "affectionLevel", "obedienceLevel", "hunger",
  "cleanliness", "foodCount", "medCount", "stoolX", "stoolY", "day", "cureNeeded", "sickDay", "sickHours", "sickActive"};
 private static final String[] SAVED_PAIRS = {"affectionExp", "obedienceExp"};

 private static int[] saved() throws Exception {
  int[] values = new int[24];
  for (int i = 0; i < SAVED.length; i++) values[i] = Phone.num(SAVED[i]);
  // i / 2 picks the pair and i % 2 the index, so i from 0 to 3 reads affectionExp[0],
  // affectionExp[1], obedienceExp[0] and obedienceExp[1] into slots 17 to 20.
  for (int i = 0; i < 4; i++) values[SAVED.length + i] = Phone.num(SAVED_PAIRS[i / 2], i % 2);
  for (int i = 0; i < 3; i++) values[SAVED.length + 4 + i] = Phone.num("toolOwned", i);
  return values;
 }

 @Test
 public void saveThenContinueRestoresAllValues() throws Exception {
  Phone.newGame();
  Phone.freezeClock();
  // Values line up with SAVED, with Boolean values for cureNeeded and sickActive.
  Object[] values = {4321, 15, 7, 1, 3, 4, 55, 66, 5, 2, 120, 240, 6, Boolean.TRUE, 5, 9, Boolean.TRUE};
  for (int i = 0; i < SAVED.length; i++) Phone.set(SAVED[i], values[i]);
  Phone.set("affectionExp", 0, 11);
  Phone.set("affectionExp", 1, 260);
  Phone.set("obedienceExp", 0, 22);
  Phone.set("obedienceExp", 1, 280);
  Phone.set("toolOwned", 1, Boolean.TRUE);
  int[] before = saved();
  // L opens the system menu and OK on its first entry saves (state 20).
  Phone.keys(Phone.L, Phone.OK);
  Phone.waitState(20);
  Phone.waitState(11);
  // Values are spoiled after the save, so that only the continue can bring them back.
  for (String name : new String[] {"money", "hunger", "day", "stoolX", "sickDay"}) Phone.set(name, 1);
  Phone.set("affectionExp", 0, 1);
  Phone.set("toolOwned", 1, Boolean.FALSE);
  // UP wraps to the system menu's last entry, whose question L accepts, leading to the main menu;
  // there DOWN, OK continues.
  Phone.key(Phone.L);
  Phone.keys(Phone.UP, Phone.OK, Phone.L);
  Phone.waitState(102);
  Phone.keys(Phone.DOWN, Phone.OK);
  Phone.waitState(11);
  // Freezing again keeps a minute tick from changing the restored values before they are read.
  Phone.freezeClock();
  assertEquals(java.util.Arrays.toString(before), java.util.Arrays.toString(saved()));
 }

 @Test
 public void shopRefusesTooLittleMoneyAndCapsCountsAtNine() throws Exception {
  Phone.newGame();
  Phone.set("money", 99);
  Phone.choose(4, 0);
  Phone.waitState(22);
  // 99 is below the 100 price, so a flash of showNoMoney appears and nothing is charged.
  Phone.key(Phone.OK);
  Phone.waitNum("showNoMoney", 1);
  Phone.waitNum("showNoMoney", 0);
  assertEquals(22, Phone.state());
  assertEquals(99, Phone.num("money"));
  Phone.set("money", 1000);
  Phone.set("foodCount", 9);
  // OK picks food and OK answers yes; at nine the count stays put, but 100 is still taken from the
  // 1000.
  Phone.keys(Phone.OK, Phone.OK);
  Phone.waitNum("showBought", 1);
  assertEquals(9, Phone.num("foodCount"));
  assertEquals(900, Phone.num("money"));
 }

 @Test
 public void experienceLevelsUpAndStopsAtNine() throws Exception {
  Phone.newGame();
  Phone.freezeClock();
  Phone.set("affectionLevel", 8);
  Phone.set("affectionExp", 0, 300);
  Phone.set("affectionExp", 1, 300);
  Phone.choose(0, 1);
  Phone.waitState(24);
  assertEquals(9, Phone.num("affectionLevel"));
  assertEquals(0, Phone.num("affectionExp", 0));
  // At level 8 with 300 each, petting reaches level 9, clears index 0 and adds 9 × 20 + 100 = 280
  // to index 1, giving 580.
  assertEquals(300 + 9 * 20 + 100, Phone.num("affectionExp", 1));
  assertEquals("experience stops at 0", 0, Phone.num("obedienceExp", 0));
  Phone.waitState(11);
  Phone.set("affectionExp", 0, 580);
  Phone.choose(0, 1);
  Phone.waitState(24);
  assertEquals(9, Phone.num("affectionLevel"));
  // At level 9 there is no further level-up, so 580 grows by about 10, within a delta of 2.
  assertEquals(580 + 10, Phone.num("affectionExp", 0), 2);
 }

 /**
  * Calls the menu's handleKey directly, with no canvas involved, and reads one int field back.
  */
 private static int menuKey(Object menu, int key, String field) throws Exception {
  menu.getClass().getMethod("handleKey", int.class).invoke(menu, key);
  return menu.getClass().getField(field).getInt(menu);
 }

 @Test
 public void menuWithMoreVisibleRowsThanRowsStaysOnItsFirstRow() throws Exception {
  Phone.start();
  Object menu = Phone.canvasClass.getClassLoader().loadClass("ListMenu").getConstructor(String[].class, int.class, int.class,
   int.class, int.class, int.class).newInstance(new String[] {"a", "b", "c", "d"}, 0, 0, 3, 2, 50);
  menu.getClass().getMethod("resetSelection").invoke(menu);
  assertEquals("left from the first item", 0, menuKey(menu, Phone.LEFT, "scrollRow"));
  // Key code 0 is sent to read selected after the move before it: LEFT from item 0 has wrapped to
  // item 3, the last of four.
  assertEquals(3, menuKey(menu, 0, "selected"));
  assertEquals(0, menuKey(menu, Phone.RIGHT, "selected"));
  assertEquals("up from the top row", 0, menuKey(menu, Phone.UP, "scrollRow"));
  // UP from item 0 lands on item 2 while scrollRow stays 0.
  assertEquals(2, menuKey(menu, 0, "selected"));
 }

 @Test
 public void hospitalRefusesBelowFourHundred() throws Exception {
  Phone.newGame();
  Phone.set("sickFlag", 1);
  Phone.set("cureNeeded", Boolean.TRUE);
  Phone.set("money", 399);
  Phone.choose(4, 3);
  // Ten frames on, the sub-menu (16) still shows, with no money or sickness changed.
  Phone.waitFrames(10);
  assertEquals(16, Phone.state());
  assertEquals(399, Phone.num("money"));
  assertEquals(1, Phone.num("sickFlag"));
 }

 @Test
 public void sportsAndOutingsAreRefusedWhenHungryOrSick() throws Exception {
  Phone.newGame();
  Phone.set("hunger", 0);
  Phone.choose(3, 3);
  // Hunger 0 refuses a sport with message 6; a sick pet is refused an outing with message 5.
  Phone.waitMessage(6);
  Phone.set("hunger", 50);
  Phone.set("sickFlag", 1);
  Phone.choose(4, 1);
  Phone.waitMessage(5);
 }
}
