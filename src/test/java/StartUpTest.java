/*
 * Runs start-up at the game's own pace: logo, sound question (71) answered yes with L, intro (72)
 * and title (101), then OK reaches the menu.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 1: logo, sound question, intro, title, main menu. */
public class StartUpTest {
 @Test
 public void logoSoundQuestionIntroAndTitleLeadToTheMenu() throws Exception {
  Phone.start();
  Phone.waitState(71);
  Phone.key(Phone.L);
  Phone.waitState(72);
  Phone.waitState(101);
  Phone.key(Phone.OK);
  Phone.waitState(102);
  assertEquals("L answered yes to sound", 1, Phone.num("soundOn"));
 }
}
