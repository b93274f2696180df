/*
 * Checks home with the game clock forced forward: one tick adds a game minute and costs 2 hunger
 * and 1 cleanliness, a tick at 21:59 runs the night (state 45) into day 2 at 8:00, and the pet
 * sprite moves by itself.
 */
import static org.junit.Assert.assertEquals;

import java.util.concurrent.Callable;

import org.junit.Test;

/** Job 3: home, its clock, the wandering pet and the night. */
public class HomeTest {
 @Test
 public void clockRunsStatsFallAndNightStartsTheNextDay() throws Exception {
  Phone.newGame();
  int hunger = Phone.num("hunger"), cleanliness = Phone.num("cleanliness");
  Phone.tickClock();
  Phone.waitNum("cleanliness", cleanliness - 1);
  assertEquals(1, Phone.num("minutes"));
  assertEquals(hunger - 2, Phone.num("hunger"));
  Phone.set("hours", 21);
  Phone.set("minutes", 59);
  Phone.tickClock();
  Phone.waitState(45);
  Phone.waitState(11);
  assertEquals(2, Phone.num("day"));
  assertEquals(8, Phone.num("hours"));
  assertEquals(0, Phone.num("minutes"));
  // Money goes from the new game's 300 to 500, and the night costs 10 hunger and 5 cleanliness on
  // top of the two minute ticks.
  assertEquals(500, Phone.num("money"));
  assertEquals(hunger - 2 - 2 - 10, Phone.num("hunger"));
  assertEquals(cleanliness - 1 - 1 - 5, Phone.num("cleanliness"));
 }

 @Test
 public void petWanders() throws Exception {
  Phone.newGame();
  final int x = Phone.pet("x"), y = Phone.pet("y");
  Phone.waitFor("the pet to move", new Callable<Boolean>() {
   public Boolean call() throws Exception {
    return Phone.pet("x") != x && Phone.pet("y") != y;
   }
  });
 }
}
