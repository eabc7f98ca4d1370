/*
 * Plays the game through Phone in the emulator by pressing keys, then checks its state by reading
 * the MIDlet's fields reflectively and reading pixels from the display. Each test builds its own
 * Phone, and closePhone destroys it afterwards. Tests that restart the game close the first Phone
 * themselves and open a second with kept data, relying on the shared record store. Screen numbers
 * seen here are 5 for the title, 6 for the main menu, 7 for scores, 9 for options, 10 for message
 * pages, 12 for story, 1 for the stage and 8 for name entry.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import javax.microedition.media.Player;

import org.junit.After;
import org.junit.Test;

/** One test a job, played by keys on the phone. */
public class GameTest {
    /**
     * Each test sets this; it is null only when a test has already closed the phone.
     */
    private Phone phone;

    @After
    public void closePhone() {
        // The null check covers the test that closes the phone itself, so destroyApp is not called
        // twice.
        if (phone != null) phone.close();
    }

    private Object saved(String name) {
        // Saved values live on the object in the MIDlet's saveData field, not on the MIDlet
        // itself.
        return phone.field(phone.field("saveData"), name);
    }

    private void waitUntilExited() {
        // Polls for up to 100 × 50 ms, or five seconds, for the game thread field to become null.
        for (int i = 0; i < 100 && phone.field("thread") != null; i++) Phone.pause(50);
        assertNull("the MIDlet has ended", phone.field("thread"));
    }

    @Test
    public void startsThroughSplashAndLoadingToTheTitleAtTheEnginePace() throws Exception {
        phone = new Phone(false);
        phone.waitForScreen(3);
        long shown = System.currentTimeMillis();
        phone.waitForScreen(4);
        // 1300 sits below the 1500 ms frame, so a polling delay of up to 50 ms at each screen
        // change cannot fail the check.
        assertTrue("the splash waits its 1500 ms frame", System.currentTimeMillis() - shown >= 1300);
        phone.waitForScreen(5);
        assertEquals("the loading bar filled", 67, phone.intField("loadProgress"));
        Phone.pause(300);
        // Pixel (10,10), masked to RGB, must match the 176×208 picture colour in MakeData's screen
        // pack.
        assertEquals("the title picture is on screen", 0x603010, phone.screen().getRGB(10, 10) & 0xFFFFFF);
        // With the canvas hidden the game's loop leaves the frame timer alone; frames of a
        // negative time are paced to its size as well.
        Display.getDisplay(phone.midlet).setCurrent(new Form(""));
        Phone.pause(300);
        // Both methods must be public, because getMethod finds only public members.
        Method resetFrameTimer = phone.midlet.getClass().getMethod("resetFrameTimer");
        Method waitFrame = phone.midlet.getClass().getMethod("waitFrame", int.class);
        long start = System.currentTimeMillis();
        resetFrameTimer.invoke(phone.midlet);
        for (int frame = 0; frame < 5; frame++) waitFrame.invoke(phone.midlet, -60);
        // Five frames of 60 ms each must take at least 5 × 60 = 300 ms.
        assertTrue("five frames of 60 ms", System.currentTimeMillis() - start >= 300);
    }

    @Test
    public void mainMenuMovesAndSelectsWithTheLeftSoftKey() {
        phone = new Phone(false);
        phone.waitForScreen(5);
        phone.press(Phone.FIRE);
        phone.waitForScreen(6);
        int[] keys = {Phone.DOWN, Phone.RIGHT, Phone.UP, Phone.LEFT, Phone.UP, Phone.DOWN, Phone.DOWN, Phone.DOWN};
        // From 0, RIGHT and LEFT move like DOWN and UP, and the seven-item menu wraps: UP from 0
        // gives 6, and DOWN from 6 gives 0.
        int[] expected = {1, 2, 1, 0, 6, 0, 1, 2};
        for (int i = 0; i < keys.length; i++) {
            phone.press(keys[i]);
            assertEquals(expected[i], phone.intField("menuSelection"));
        }
        // The left soft key selects item 2, the high scores, as fire would.
        phone.press(Phone.LEFT_SOFT);
        phone.waitForScreen(7);
    }

    @Test
    public void highScoresShowTheTableAndGoBack() {
        phone = new Phone(false);
        phone.waitForScreen(5);
        phone.choose(2);
        phone.waitForScreen(7);
        // On a wiped store the table's last row holds the default name.
        assertEquals("PLAYER", ((String[]) saved("names"))[9]);
        phone.press(Phone.RIGHT_SOFT);
        phone.waitForScreen(6);
    }

    @Test
    public void optionsAreToggledAndKeptAfterARestart() {
        phone = new Phone(false);
        phone.waitForScreen(5);
        phone.choose(3);
        phone.waitForScreen(9);
        // Fire toggles the highlighted option; the three toggles change music, sound and layout,
        // and the restart below checks them.
        phone.press(Phone.FIRE);
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE);
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE);
        phone.press(Phone.RIGHT_SOFT);
        phone.waitForScreen(6);
        phone.close();

        // true keeps the record store, so the toggles must come back from saved data.
        phone = new Phone(true);
        phone.waitForScreen(5);
        assertFalse("music off", (Boolean) saved("musicOn"));
        assertFalse("sound off", (Boolean) saved("soundOn"));
        assertTrue("the other control layout", (Boolean) saved("altControls"));
        // In the other layout 8 moves down, 5 selects and 7 goes back.
        phone.press('5');
        // Key codes for digits are their characters, so '5' is 53.
        phone.waitForScreen(6);
        phone.press('8');
        phone.press('8');
        phone.press('5');
        phone.waitForScreen(7);
        phone.press('7');
        phone.waitForScreen(6);
    }

    @Test
    public void helpShowsItsPagesAndGoesBack() {
        phone = new Phone(false);
        phone.waitForScreen(5);
        phone.choose(4);
        phone.waitForScreen(10);
        assertEquals("Move: left and right", ((String[]) phone.field("messageLines"))[0]);
        phone.press(Phone.FIRE);
        phone.waitForScreen(6);
    }

    @Test
    public void aboutShowsItsPageAndGoesBack() {
        phone = new Phone(false);
        phone.waitForScreen(5);
        phone.choose(5);
        phone.waitForScreen(10);
        // Help and About share screen 10; only the text lines differ.
        assertEquals("Version 1.0.0", ((String[]) phone.field("messageLines"))[4]);
        phone.press(Phone.RIGHT_SOFT);
        phone.waitForScreen(6);
    }

    @Test
    public void exitEndsTheMidlet() {
        phone = new Phone(false);
        phone.waitForScreen(5);
        phone.choose(6);
        waitUntilExited();
    }

    @Test
    public void closingThePhoneStopsAllSound() throws Exception {
        phone = new Phone(false);
        phone.waitForScreen(5);
        // This machine has no audio device, so the game's own players could not open; one that
        // records its calls stands for a player that plays.
        final boolean[] stopped = {false};
        // The proxy returns null from every method and marks only a call to stop.
        Player playing = (Player) Proxy.newProxyInstance(Player.class.getClassLoader(), new Class<?>[] {Player.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("stop")) stopped[0] = true;
                    return null;
                });
        // The class is loaded through the MIDlet's loader, so register reaches the same static
        // players list the game uses, not a separate copy in this loader.
        Class<?> sounds = phone.midlet.getClass().getClassLoader().loadClass("app.engine.SoundManager");
        sounds.getMethod("register", Player.class).invoke(null, playing);
        phone.close();
        // Set to null so closePhone does not destroy the MIDlet again.
        phone = null;
        assertTrue(stopped[0]);
    }

    @Test
    public void aNewGameCrossesTheFirstLevelIntoTheNext() {
        phone = new Phone(false);
        phone.waitForScreen(5);
        phone.choose(0);
        phone.skipStory();
        // Walks right for at most 100 × 200 ms, until a dialog waits for a key.
        for (int i = 0; i < 100 && !(Boolean) phone.field("waitingKey"); i++) phone.hold(Phone.RIGHT, 200);
        Phone.pause(200);
        // The portrait colour is the player portrait in MakeData's UI pack.
        assertEquals("the dialog shows the speaker's portrait", 0x2060E0, phone.screen().getRGB(10, 190) & 0xFFFFFF);
        phone.crossLevel();
        assertEquals(0, phone.intField("stageIndex"));
        assertEquals(1, phone.intField("subStep"));
        assertEquals("the next level is saved", 1, ((Number) saved("savedSubStage")).intValue());
    }

    @Test
    public void thePauseMenuEntriesWork() {
        phone = new Phone(false);
        phone.waitForScreen(5);
        phone.choose(0);
        phone.skipStory();
        phone.press(Phone.RIGHT_SOFT);
        // menuCursor 0 means paused, and fire sets it to 1, which resumes play.
        assertEquals("paused", 0, phone.intField("menuCursor"));
        phone.press(Phone.FIRE);
        assertEquals("continue", 1, phone.intField("menuCursor"));
        phone.press(Phone.RIGHT_SOFT);
        // Pause entries 1 to 3 open options, then two message pages; the right soft key returns to
        // the stage, still paused.
        int[] screens = {9, 10, 10};
        for (int entry = 1; entry <= 3; entry++) {
            phone.press(Phone.DOWN);
            assertEquals(entry, phone.intField("menuCount"));
            phone.press(Phone.FIRE);
            phone.waitForScreen(screens[entry - 1]);
            phone.press(Phone.RIGHT_SOFT);
            phone.waitForScreen(1);
            assertEquals("back in the pause menu", 0, phone.intField("menuCursor"));
        }
        phone.press(Phone.DOWN);
        assertEquals("end game", 4, phone.intField("menuCount"));
        phone.press(Phone.FIRE);
        phone.waitForScreen(6);
        phone.choose(0);
        phone.skipStory();
        phone.press(Phone.RIGHT_SOFT);
        phone.press(Phone.UP);
        // A new game's pause menu starts at entry 0, so UP wraps to entry 5.
        assertEquals("exit", 5, phone.intField("menuCount"));
        phone.press(Phone.FIRE);
        waitUntilExited();
    }

    @Test
    public void continueResumesAtTheSavedLevelWithScoreAndLives() {
        phone = new Phone(false);
        phone.waitForScreen(5);
        phone.choose(0);
        phone.skipStory();
        phone.crossLevel();
        // Read before closing, so the restarted game can be compared with them.
        int score = phone.player("getScore");
        int lives = phone.player("getLives");
        phone.close();

        phone = new Phone(true);
        phone.waitForScreen(5);
        phone.choose(1);
        // Continue goes straight to the stage, with no story pages.
        phone.waitForScreen(1);
        assertEquals(0, phone.intField("stageIndex"));
        assertEquals(1, phone.intField("subStep"));
        assertEquals(score, phone.player("getScore"));
        assertEquals(lives, phone.player("getLives"));
    }

    @Test
    public void losingEveryLifeEndsInNameEntryAndTheTable() {
        phone = new Phone(false);
        phone.waitForScreen(5);
        phone.choose(0);
        phone.skipStory();
        // Walk right: the points on the way, then into the pit, three times.
        for (int i = 0; i < 300 && phone.intField("screenState") != 8; i++) {
            if ((Boolean) phone.field("waitingKey")) phone.press(Phone.FIRE);
            else phone.hold(Phone.RIGHT, 200);
        }
        phone.waitForScreen(8);
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE);
        phone.press(Phone.UP);
        phone.press(Phone.FIRE);
        phone.waitForScreen(7);
        // The new score lands in the top row, which is row 0.
        assertEquals(0, phone.intField("menuCount"));
        assertEquals("M", ((String[]) saved("names"))[0]);
        assertEquals(500, ((int[]) saved("scores"))[0]);
        phone.press(Phone.FIRE);
        phone.waitForScreen(6);
    }
}
