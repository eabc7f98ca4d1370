/*
 * Tests the game's rules against a single phone that is started once before all tests and closed
 * after them. The ranking tests use a save built from defaults, while the persistence test goes
 * through the record store named "data" and reads it back. Fighters are built by a helper with one
 * four-step animation, then hit, killed or made to act while the tests read their state after each
 * update. Packs are read by calling ResourceLoader through the midlet's own class loader, and the
 * font tests compare measured widths with pixels that are actually drawn.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import app.engine.FontRenderer;
import app.engine.RecordStorage;
import app.engine.ResourceLoader;

/** The rules the jobs rest on: ranking and saving, hits and knock-downs, packs, text widths. */
public class RulesTest {
    /**
     * Shared by every test and needed by the reflective pack calls, so it must be started before
     * any test runs.
     */
    private static Phone phone;

    @BeforeClass
    public static void startPhone() {
        phone = new Phone(false);
        phone.waitForScreen(5);
    }

    @AfterClass
    public static void closePhone() {
        phone.close();
    }

    private static SaveData freshSave() {
        SaveData save = new SaveData();
        // Fills in the defaults without reading any record store, so each ranking test starts from
        // a table whose first score is 0.
        save.onLoadFailed();
        return save;
    }

    @Test
    public void rankingKeepsTheTableSortedAndRanksTiesBelow() {
        SaveData save = freshSave();
        // A score of 0 only ties the default entries, and a tie ranks below them, so it gets no
        // place.
        assertEquals("a score must beat the entry", -1, save.rankScore(null, 0));
        // A null name only asks for the rank; the first score stays 0 afterwards, so nothing was
        // inserted.
        assertEquals("a null name only asks", 0, save.rankScore(null, 10));
        assertEquals(0, save.scores[0]);
        assertEquals(0, save.rankScore("A", 10));
        assertEquals(1, save.rankScore("B", 10));
        assertEquals(0, save.rankScore("C", 20));
        assertArrayEquals(new String[] {"C", "A", "B"}, new String[] {save.names[0], save.names[1], save.names[2]});
        // With C, A and B already in, seven entries of 5 fill all ten slots.
        for (int i = 0; i < 7; i++) save.rankScore("D", 5);
        // 6 beats the D entries but not C 20, A 10 or B 10, so it goes in at rank 3 and pushes the
        // last D out.
        assertEquals(3, save.rankScore("E", 6));
        assertEquals(6, save.scores[3]);
        assertEquals("the last entry dropped out", "D", save.names[9]);
        // 5 only ties the lowest D, and a tie ranks below it, which is past the end of a full
        // table.
        assertEquals(-1, save.rankScore("F", 5));
    }

    @Test
    public void savedDataLoadsBackAndAMissingStoreGivesTheDefaults() throws Exception {
        try {
            // Removes any earlier store so that load must fall back to the defaults; the exception
            // is ignored when no store exists.
            RecordStore.deleteRecordStore("data");
        } catch (Exception none) {
        }
        SaveData save = new SaveData();
        save.load();
        assertEquals(3, save.savedLives);
        assertEquals(100, save.savedHealth);
        assertTrue(save.musicOn);
        save.rankScore("ZED", 1234);
        save.savedStage = 4;
        save.savedSubStage = 1;
        save.savedScore = 777;
        save.altControls = true;
        save.save();
        SaveData loaded = new SaveData();
        loaded.load();
        assertEquals("ZED", loaded.names[0]);
        assertEquals(1234, loaded.scores[0]);
        assertEquals(4, loaded.savedStage);
        assertEquals(1, loaded.savedSubStage);
        assertEquals(777, loaded.savedScore);
        assertTrue(loaded.altControls);
        // A storage whose writeData fails; the test expects the failed write to leave the data
        // that loaded reads back unchanged.
        new RecordStorage() {
            public void readData(DataInputStream s) {}
            public void onLoadFailed() {}
            public void writeData(DataOutputStream s) throws IOException { throw new IOException("no room"); }
        }.save();
        loaded.load();
        assertEquals("a save that fails keeps the last one", "ZED", loaded.names[0]);
    }

    /** A fighter with one animation of four steps: a wind-up, a strike of 10, two more. */
    private static Fighter fighter(int health, int knockDownDamage) {
        byte[][] zero = {{0, 0, 0, 0}};
        boolean[][] off = {{false, false, false, false}};
        Fighter f = new Fighter();
        // Every table holds a single four-step animation, and one 20 by 40 image serves as the
        // frame.
        f.setAnimations(new byte[][] {{0, 1, 1, 1}}, off, zero, off, zero, zero, new byte[][] {{0, 4, 0, 0}},
                new byte[][] {{0, 8, 0, 0}}, new byte[][] {{0, 10, 0, 0}}, new byte[][] {{0, 14, 0, 0}},
                new byte[][] {{0, 20, 0, 0}}, new byte[][] {{0, 16, 0, 0}}, new byte[][] {{0, 10, 0, 0}}, new byte[] {0, 0},
                new byte[] {0, 0}, new byte[] {20, 20}, new byte[] {40, 40}, new Image[] {Image.createImage(20, 40)});
        f.setHealth(health);
        f.setMaxHealth(health);
        // Passed the knock-down damage, as the helper's own comment describes.
        f.setDamage(knockDownDamage);
        return f;
    }

    @Test
    public void hitsDrainTheLifeBarAndKnockDownAtTheKnockDownDamage() {
        Fighter f = fighter(100, 20);
        // 10 is below the knock-down damage of 20, so the hit only stuns.
        f.takeHit(false, 10, 4, 8);
        assertEquals(90, f.getHealth());
        assertEquals("stunned", 8, f.getState());
        assertFalse("turned towards the hit", f.isFacingLeft());
        // The damage taken now adds up to 20, which reaches the knock-down damage.
        f.takeHit(true, 10, 4, 8);
        assertEquals("knocked down once the damage reaches the knock-down damage", 9, f.getState());
        assertEquals(-30, f.getSpeedY());
        f.setInvincible(true);
        f.takeHit(true, 50, 4, 8);
        assertEquals("no damage while invincible", 80, f.getHealth());
    }

    @Test
    public void aBeatenEnemyVanishesWhileThePlayerOnlyGoesDown() {
        Fighter enemy = fighter(10, 50);
        Fighter player = fighter(10, 50);
        player.setIsPlayer(true);
        for (Fighter f : new Fighter[] {enemy, player}) {
            f.setAlive(true);
            f.setActive(true);
            // The damage of 10 is far below 50, but it empties the health bar, so the fighter
            // still goes down.
            f.takeHit(true, 10, 4, 8);
            assertEquals("no life left knocks down", 9, f.getState());
            f.setGrounded(true);
            // After landing, 30 updates give the knock-down time to run until the fighter is
            // inactive.
            for (int tick = 0; tick < 30; tick++) f.update();
            assertEquals(12, f.getState());
            assertFalse(f.isActive());
        }
        assertFalse(enemy.isAlive());
        assertTrue(player.isAlive());
    }

    @Test
    public void actionsCostPowerAndStrikeOnTheirStep() {
        Fighter f = fighter(100, 20);
        f.setFacingLeft(false);
        f.setMaxPower(100);
        f.setPower(5);
        // The action costs 10, and a power of 5 cannot pay for it, so the action is refused and no
        // power is taken.
        assertFalse("too little power", f.startAction(0, 10));
        assertEquals(5, f.getPower());
        f.setPower(30);
        assertTrue(f.startAction(0, 10));
        assertEquals(20, f.getPower());
        assertEquals(6, f.getState());
        f.update();
        assertFalse(f.isAttacking());
        f.update();
        assertTrue("the second step strikes", f.isAttacking());
        assertEquals(10, f.getDamage());
        assertEquals(4, f.getHitStun());
        // The attack box's left edge sits 6 inside the body's right edge, on the side the fighter
        // faces.
        assertEquals("the attack box lies ahead", f.getBodyRight(), f.getAttackLeft() + 6);
        f.update();
        assertFalse(f.isFinished());
        f.update();
        assertTrue(f.isFinished());
        f.setState(1);
        // Four updates at rest bring power back from 20 to 30.
        for (int tick = 0; tick < 4; tick++) f.update();
        assertEquals("power refills at rest once the move's delay has run out", 30, f.getPower());
        f.setState(6);
        f.update();
        assertEquals("a new state starts from the first step", 0, f.getFrame());
    }

    /**
     * Calls the static method on the ResourceLoader loaded by the midlet's class loader, not on
     * the one imported here, so null serves as the receiver.
     */
    private static Object resources(String method, Class<?>[] types, Object... args) throws Exception {
        Class<?> loader = phone.midlet.getClass().getClassLoader().loadClass("app.engine.ResourceLoader");
        Method m = loader.getMethod(method, types);
        return m.invoke(null, args);
    }

    @Test
    public void packsGiveTheirEntriesAndNullPastTheEnd() throws Exception {
        Class<?>[] strings = {String.class, int.class, int.class};
        assertEquals("The end.", ((String[]) resources("loadStrings", strings, "/t.en", 86, 1))[0]);
        // Entry 86 is the last one, so asking for two entries gives null rather than a short
        // array.
        assertNull("no partly filled array", resources("loadStrings", strings, "/t.en", 86, 2));
        assertNull(resources("loadBytes", new Class<?>[] {String.class, int.class}, "/song", 3));
        Class<?>[] images = {String.class, int.class, int.class, boolean.class};
        Object[] last = (Object[]) resources("loadImages", images, "/d1", 185, 0, false);
        // Four entries from 185 means the pack holds 189; from 187 only 187 and 188 remain, so a
        // count of 9 gives 2.
        assertEquals("a count of 0 takes every entry from the start on", 4, last.length);
        assertEquals("capped at what remains", 2, ((Object[]) resources("loadImages", images, "/d1", 187, 9, false)).length);
        // An empty piece between two separators is kept, but the trailing separator adds no piece.
        assertArrayEquals(new String[] {"a", "", "b"}, ResourceLoader.split("a||b|", '|'));
    }

    @Test
    public void textIsMeasuredAsItIsDrawn() {
        FontRenderer font = new FontRenderer(new int[] {0xFFFFFF, 0});
        font.setImages(null);
        assertEquals(13, font.lineHeight());
        assertEquals("glyphs, spacing and a space", 7 + 2 + 6, font.stringWidth("A B"));
        assertEquals("a mark over the glyph before adds nothing", 6, font.stringWidth("\u0E01\u0E31"));
        assertEquals("code 211 takes the width of 210", 5, font.stringWidth("\u0E33"));
        Image strip = Image.createImage(11, 10), screen = Image.createImage(20, 40);
        // Fills the strip in the default black, so any pixel it covers on the white screen reads
        // 0.
        strip.getGraphics().fillRect(0, 0, 11, 10);
        // The strip is 10 tall and centred on y 20, so its top row lands on y 15, which the test
        // reads at x 5.
        Panel.drawNumber(screen.getGraphics(), strip, "0", 5, 20, 2, 11);
        int[] pixel = new int[1];
        screen.getRGB(pixel, 0, 1, 5, 15, 1, 1);
        assertEquals("digits centred on y", 0, pixel[0] & 0xFFFFFF);
    }
}
