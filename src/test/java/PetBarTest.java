/*
 * Drives the pet bar from home (state 11): OK opens the bar (15), OK on a column opens its
 * sub-menu (16), and Phone.choose picks an entry laid out two to a row. Column 0 holds command,
 * pet, scold and status, column 1 feed and water, column 2 sweep, stool cleaning, bath and
 * medicine, column 3 the sports, and column 4 shop, outing, sleep and hospital. Most tests then
 * wait either for the payout (state 24, then 11) or for a status message (state 25), whose
 * msgIndex shows which refusal appeared. Tests that compare stats freeze the clock first, so that
 * no game minute changes them mid-check.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Test;

/** Job 6: the pet bar and each entry of its five columns. */
public class PetBarTest {
 @Test
 public void barOpensChoosesAColumnAndCloses() throws Exception {
  Phone.newGame();
  Phone.key(Phone.OK);
  Phone.waitState(15);
  Phone.keys(Phone.RIGHT, Phone.RIGHT);
  Object bar = Phone.get("barMenu");
  // Two RIGHT presses from column 0 leave the bar on column 2.
  assertEquals(2, bar.getClass().getField("selected").getInt(bar));
  Phone.key(Phone.OK);
  Phone.waitState(16);
  Phone.keys(Phone.RIGHT, Phone.UP);
  Object sub = Phone.get("subMenu");
  assertEquals("up from the top row goes to the bottom row", 2, sub.getClass().getField("selected").getInt(sub));
  Phone.key(Phone.R);
  Phone.waitState(15);
  // as a menu is before its first selection: confirm chooses nothing
  bar.getClass().getField("selected").setInt(bar, -1);
  Phone.key(Phone.OK);
  // Five frames with the state still 15 show that OK with no selection opened nothing.
  Phone.waitFrames(5);
  assertEquals(15, Phone.state());
  Phone.key(Phone.R);
  Phone.waitState(11);
 }

 @Test
 public void commandPetAndScoldEndWithTheExperienceChange() throws Exception {
  Phone.newGame();
  // With the clock frozen, only the actions change the experience values being compared.
  Phone.freezeClock();
  Phone.choose(0, 0);
  Phone.waitPayout();
  // Index 0 of each experience pair is the value these actions move.
  assertTrue("command trains", Phone.num("obedienceExp", 0) >= 8);
  Phone.choose(0, 1);
  Phone.waitPayout();
  assertTrue("petting pleases", Phone.num("affectionExp", 0) >= 8);
  int affection = Phone.num("affectionExp", 0);
  Phone.choose(0, 2);
  Phone.waitPayout();
  // Scolding leaves affection below what petting had just given.
  assertTrue("scolding displeases", Phone.num("affectionExp", 0) < affection);
 }

 @Test
 public void statusScreenOpensAndCloses() throws Exception {
  Phone.newGame();
  Phone.choose(0, 3);
  Phone.waitState(23);
  Phone.key(Phone.R);
  Phone.waitState(11);
 }

 @Test
 public void feedUsesFoodAndWaterAddsTen() throws Exception {
  Phone.newGame();
  Phone.freezeClock();
  Phone.set("hunger", 50);
  Phone.choose(1, 0);
  // Cleanliness reaching 70 is the sign that feeding has finished; the single food is used up, and
  // hunger goes from 50 to 100.
  Phone.waitNum("cleanliness", 70);
  assertEquals(0, Phone.num("foodCount"));
  assertEquals(100, Phone.num("hunger"));
  Phone.set("hunger", 50);
  Phone.choose(1, 1);
  // Water adds ten: 50 becomes 60.
  Phone.waitNum("hunger", 60);
  Phone.choose(1, 0);
  // With foodCount now 0, feeding is refused with message 0.
  Phone.waitMessage(0);
 }

 @Test
 public void sweepPaysOutAfterFiveSpots() throws Exception {
  Phone.newGame();
  Phone.freezeClock();
  Phone.set("cleanliness", 50);
  Phone.choose(2, 0);
  Phone.waitState(50);
  Phone.waitPayout();
  // Sweeping from 50 ends at 80 with the clock frozen.
  assertEquals(80, Phone.num("cleanliness"));
 }

 @Test
 public void cleaningTheStoolSpotPansShovelsAndPaysOut() throws Exception {
  Phone.newGame();
  // The stool spot is placed by hand at (112, 230) on the 240×320 screen, and states 99 and 50 are
  // the pan and shovel steps.
  Phone.set("stoolX", 112);
  Phone.set("stoolY", 230);
  Phone.set("stoolActive", Boolean.TRUE);
  Phone.choose(2, 1);
  Phone.waitState(99);
  Phone.waitState(50);
  Phone.waitPayout();
  assertEquals(0, Phone.num("stoolActive"));
  // With stoolActive now false, a second clean is refused with message 3, and R from home then
  // pauses (19).
  Phone.choose(2, 1);
  Phone.waitMessage(3);
  Phone.key(Phone.R);
  Phone.waitState(19);
 }

 @Test
 public void bathCleansFully() throws Exception {
  Phone.newGame();
  Phone.freezeClock();
  Phone.set("cleanliness", 10);
  Phone.choose(2, 2);
  Phone.waitPayout();
  assertEquals(100, Phone.num("cleanliness"));
  assertEquals(70, Phone.num("hunger"));
 }

 @Test
 public void medicineCuresOnlyASickPetThatHasSome() throws Exception {
  Phone.newGame();
  // A healthy pet is refused medicine with message 4.
  Phone.choose(2, 3);
  Phone.waitMessage(4);
  Phone.set("sickFlag", 1);
  Phone.set("cureNeeded", Boolean.TRUE);
  Phone.choose(2, 3);
  // A sick pet with medCount 0 gets message 1 instead.
  Phone.waitMessage(1);
  Phone.set("medCount", 1);
  Phone.choose(2, 3);
  Phone.waitNum("sickFlag", 0);
  assertEquals(0, Phone.num("cureNeeded"));
  assertEquals("the medicine is used up", 0, Phone.num("medCount"));
  Phone.waitState(11);
 }

 @Test
 public void sportNeedsItsItem() throws Exception {
  Phone.newGame();
  Phone.choose(3, 1);
  Phone.waitMessage(2);
 }

 @Test
 public void ballIsChargedThrownCaughtAndPaysOut() throws Exception {
  Phone.newGame();
  // Owning tool 0 lets entry 0, the ball, start; entry 1 without its tool gives message 2.
  Phone.set("toolOwned", 0, Boolean.TRUE);
  Phone.choose(3, 0);
  Phone.waitState(51);
  Phone.waitIdle();
  // The key is held for 400 ms between press and release to charge the throw, and sportPhase 11
  // marks the launch.
  Phone.press(Phone.OK);
  Thread.sleep(400);
  Phone.release();
  Phone.waitFor("the charge to launch", new Callable<Boolean>() {
   public Boolean call() throws Exception {
    return Phone.num("sportPhase") == 11;
   }
  });
  Phone.waitPayout();
  // The clock runs here, so the sport ends at 14, two hours past the 12 at which a new game
  // starts.
  assertEquals(14, Phone.num("hours"));
 }

 @Test
 public void hurdlesJumpOnceThenPayOut() throws Exception {
  Phone.newGame();
  Phone.choose(3, 3);
  Phone.waitState(53);
  Phone.key(Phone.OK);
  // jumpReady is already 0 just after the first OK, so the jump happens once.
  assertEquals(0, Phone.num("jumpReady"));
  Phone.waitPayout();
  assertEquals(14, Phone.num("hours"));
 }

 @Test
 public void shopSellsAfterAYesAndLeaves() throws Exception {
  Phone.newGame();
  Phone.choose(4, 0);
  Phone.waitState(22);
  // RIGHT then LEFT returns to the first item; in the yes/no that follows, RIGHT then OK answers
  // no, so money stays 300.
  Phone.keys(Phone.RIGHT, Phone.LEFT, Phone.OK);
  Phone.waitState(46);
  Phone.keys(Phone.RIGHT, Phone.OK);
  Phone.waitState(22);
  assertEquals(300, Phone.num("money"));
  Phone.key(Phone.OK);
  Phone.waitState(46);
  Phone.key(Phone.OK);
  Phone.waitNum("showBought", 1);
  // The yes buys one food for 100: foodCount goes from 1 to 2 and money from 300 to 200.
  assertEquals(2, Phone.num("foodCount"));
  assertEquals(200, Phone.num("money"));
  Phone.key(Phone.R);
  Phone.waitState(11);
 }

 @Test
 public void outingWalksTheStreetThenPaysOut() throws Exception {
  Phone.newGame();
  Phone.choose(4, 1);
  Phone.waitState(52);
  // Setting walkX to 200 moves the walk on along the street; the outing ends at 15.
  Phone.set("walkX", 200);
  Phone.waitPayout();
  assertEquals(15, Phone.num("hours"));
 }

 @Test
 public void sleepStartsTheNextDayWithStatsAndMoneyClamped() throws Exception {
  Phone.newGame();
  Phone.set("hunger", 5);
  Phone.set("cleanliness", 3);
  // 99950 plus the night's 200 is capped at 99999, and hunger 5 and cleanliness 3 stop at 0 rather
  // than going below it.
  Phone.set("money", 99950);
  Phone.choose(4, 2);
  Phone.waitState(45);
  Phone.waitState(11);
  assertEquals(2, Phone.num("day"));
  assertEquals(0, Phone.num("hunger"));
  assertEquals(0, Phone.num("cleanliness"));
  assertEquals(99999, Phone.num("money"));
 }

 @Test
 public void hospitalCuresASickPetForFourHundredAndTwoDays() throws Exception {
  Phone.newGame();
  Phone.choose(4, 3);
  Phone.waitMessage(4);
  Phone.set("sickFlag", 1);
  Phone.set("cureNeeded", Boolean.TRUE);
  // Exactly 400 pays: money ends at 0, the stay moves day 1 to day 3, and hunger comes back at
  // 100.
  Phone.set("money", 400);
  Phone.set("hunger", 10);
  Phone.choose(4, 3);
  Phone.waitState(54);
  Phone.waitState(11);
  assertEquals(0, Phone.num("money"));
  assertEquals(3, Phone.num("day"));
  assertEquals(0, Phone.num("sickFlag"));
  assertEquals(0, Phone.num("cureNeeded"));
  assertEquals(100, Phone.num("hunger"));
 }
}
