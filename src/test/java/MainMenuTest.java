/*
 * Walks the main menu's seven entries from state 102, reached through Phone.toMenu with the sound
 * question answered by R. DOWN presses from the first entry reach continue, more games, sound,
 * help and about in turn, and UP wraps round to exit. Returning from a screen keeps the selection,
 * so the help test needs only one more DOWN to reach about. Link and quit checks poll instead of
 * reading state: the URL turns up in Phone.messages, and the MIDlet's static screen field reads
 * null once it has gone.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Test;

/** Job 2: the seven entries of the main menu. */
public class MainMenuTest {
 /**
  * Polls the MIDlet's static screen field until it reads null, which is how these tests tell that
  * it has quit.
  */
 private static void waitQuit() throws Exception {
  Phone.waitFor("the MIDlet to quit", new Callable<Boolean>() {
   public Boolean call() throws Exception {
    return Phone.screen() == null;
   }
  });
 }

 /**
  * platformRequest's URL reaches the emulator's message listener, so this polls the text that
  * Phone collected, not a field of the game.
  */
 private static void waitLink() throws Exception {
  Phone.waitFor("the link handed to platformRequest", new Callable<Boolean>() {
   public Boolean call() {
    return Phone.messages.toString().contains("http://games.example/more");
   }
  });
 }

 @Test
 public void newGameShowsTheSplashThenHomeWithStartingValues() throws Exception {
  Phone.toMenu(Phone.R);
  Phone.key(Phone.OK);
  Phone.waitState(110);
  Phone.waitState(11);
  assertEquals(300, Phone.num("money"));
  assertEquals(1, Phone.num("foodCount"));
  assertEquals(1, Phone.num("day"));
  assertEquals(12, Phone.num("hours"));
 }

 @Test
 public void continueWithNoSaveShowsTheHintAndKeepsTheMenu() throws Exception {
  Phone.toMenu(Phone.R);
  Phone.keys(Phone.DOWN, Phone.OK);
  Phone.waitNum("showContinueHint", 1);
  // The hint clears itself, and the menu rather than home must still be showing.
  Phone.waitNum("showContinueHint", 0);
  assertEquals(102, Phone.state());
 }

 @Test
 public void moreGamesHandsTheLinkOnAndQuits() throws Exception {
  Phone.toMenu(Phone.R);
  Phone.keys(Phone.DOWN, Phone.DOWN, Phone.OK);
  waitLink();
  waitQuit();
 }

 @Test
 public void soundEntryFlipsTheMusic() throws Exception {
  Phone.toMenu(Phone.R);
  assertEquals(0, Phone.num("soundOn"));
  Phone.keys(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.OK);
  Phone.waitNum("soundOn", 1);
  // The same bgSound object is kept and read again after the second OK, so the check is that this
  // player stopped.
  Object music = Phone.get("bgSound");
  assertEquals("playing", 0, music.getClass().getField("playState").getInt(music));
  Phone.key(Phone.OK);
  Phone.waitNum("soundOn", 0);
  assertEquals("stopped", 1, music.getClass().getField("playState").getInt(music));
 }

 @Test
 public void helpAndAboutTextsScrollAndReturn() throws Exception {
  Phone.toMenu(Phone.R);
  Phone.keys(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.OK);
  Phone.waitState(103);
  Object text = Phone.get("textMenu");
  Phone.key(Phone.DOWN);
  assertEquals(1, text.getClass().getField("scrollRow").getInt(text));
  Phone.key(Phone.UP);
  assertEquals(0, text.getClass().getField("scrollRow").getInt(text));
  // R leaves the text screen for the menu with help still selected, so one DOWN then opens about.
  Phone.key(Phone.R);
  Phone.waitState(102);
  Phone.keys(Phone.DOWN, Phone.OK);
  Phone.waitState(103);
  Phone.key(Phone.R);
  Phone.waitState(102);
 }

 @Test
 public void exitAsksThenTheLastPageHandsTheLinkOn() throws Exception {
  Phone.toMenu(Phone.R);
  Phone.keys(Phone.UP, Phone.OK);
  Phone.waitState(112);
  // R declines the exit question and leaves exit selected, so a bare OK asks again.
  Phone.key(Phone.R);
  Phone.waitState(102);
  Phone.key(Phone.OK);
  Phone.waitState(112);
  // L accepts, which leads to the last page (state 74), where L again hands on the link and quits.
  Phone.key(Phone.L);
  Phone.waitState(74);
  Phone.key(Phone.L);
  waitLink();
  waitQuit();
 }

 @Test
 public void lastPageRightSoftKeyQuits() throws Exception {
  Phone.toMenu(Phone.R);
  Phone.keys(Phone.UP, Phone.OK, Phone.L);
  Phone.waitState(74);
  Phone.key(Phone.R);
  waitQuit();
  // Quitting by R makes no platformRequest, so the listener recorded no text.
  assertTrue("no link", Phone.messages.isEmpty());
 }
}
