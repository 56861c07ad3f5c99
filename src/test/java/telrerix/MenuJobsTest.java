/*
 * One MIDlet, started once at the menu, serves every test. Each test opens its item through select
 * and ends back on the menu, so the next test can pick its own item from there.
 */
package telrerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Help, controls, music and credits, each from the main menu and back to it. */
public class MenuJobsTest {

    private static PMIDlet midlet;

    @BeforeClass
    public static void startAtMenu() throws Exception {
        midlet = Phone.startAtMenu();
    }

    /**
     * Key 6 steps forward and wraps, so this reaches any item and then opens it with 5.
     */
    private static void select(int item) throws InterruptedException {
        while (midlet.screen.selected != item) {
            Phone.press(Phone.KEY_6);
        }
        Phone.press(Phone.KEY_5);
    }

    @Test
    public void helpTurnsPagesForwardToTheLastAndBackToTheMenu() throws Exception {
        // Two bytes of text split at width 28 give a single line.
        assertEquals("a short text is one line", 1, GameScreen2.splitLines(new byte[] {10, 11}, 28).length);
        int lines = GameScreen2.splitLines(PMIDlet.texts.records[46], 28).length;
        // Seven lines make a page, rounded up: 15 lines give (15 + 6) / 7 = 3 pages.
        int pages = (lines + 6) / 7;
        assertTrue("the help text fills more than one page", pages > 1);

        select(2);
        assertEquals(3, midlet.screen.state);
        assertEquals(0, GameScreen2.page);
        for (int page = 1; page < pages; page++) {
            Phone.press(Phone.KEY_6);
            assertEquals(page, GameScreen2.page);
        }
        Phone.press(Phone.KEY_6);
        assertEquals("forward on the last page returns to the menu", 2, midlet.screen.state);

        select(2);
        // The right soft key also turns forward, to page 1, before 4 turns back.
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(1, GameScreen2.page);
        Phone.press(Phone.KEY_4);
        assertEquals(0, GameScreen2.page);
        assertEquals(3, midlet.screen.state);
        Phone.press(Phone.SOFT_LEFT);
        assertEquals("back on page 0 returns to the menu", 2, midlet.screen.state);
    }

    @Test
    public void controlsShowCaptionsAndKeysAndGoBack() throws Exception {
        select(3);
        assertEquals(4, midlet.screen.state);
        // Both fonts draw in placeholder colours, so counting those pixels shows that captions and
        // keys are on screen.
        assertTrue(Phone.pixels(Phone.TEXT) > 0);
        assertTrue(Phone.pixels(Phone.LARGE_TEXT) > 0);
        Phone.press(Phone.KEY_6);
        assertEquals("forward does nothing here", 4, midlet.screen.state);
        Phone.press(Phone.KEY_4);
        assertEquals(2, midlet.screen.state);
    }

    @Test
    public void musicFlagIsStoredReadBackAndLabelled() throws Exception {
        select(4);
        // The music item toggles in place, so the screen stays on the menu.
        assertEquals(2, midlet.screen.state);
        boolean before = Settings.musicOn;
        int labelBefore = Phone.pixels(Phone.LARGE_TEXT);

        Phone.press(Phone.KEY_5);
        assertEquals(!before, Settings.musicOn);
        // The flag is stored in its record at once, and a new Settings reads it back.
        assertEquals(!before, Settings.readBool(Settings.musicRecordId));
        new Settings();
        assertEquals("a restart reads the flag back", !before, Settings.musicOn);
        int labelAfter = Phone.pixels(Phone.LARGE_TEXT);
        // MUSIC OFF is a glyph longer than MUSIC ON.
        assertTrue(before ? labelAfter > labelBefore + 60 : labelBefore > labelAfter + 60);

        Phone.press(Phone.KEY_5);
        assertEquals(before, Settings.musicOn);
        new Settings();
        assertEquals(before, Settings.musicOn);
    }

    @Test
    public void creditsScrollUpAndGoBack() throws Exception {
        select(5);
        assertEquals(5, midlet.screen.state);
        final int start = midlet.screen.scrollY;
        Phone.await("the credits scroll 40 px", new Phone.Condition() {
            public boolean holds() {
                return midlet.screen.scrollY >= start + 40;
            }
        });
        assertTrue(Phone.pixels(Phone.TEXT) > 0);
        Phone.press(Phone.KEY_4);
        assertEquals(2, midlet.screen.state);
        // Once back on the menu, no default-font text is left on screen.
        assertFalse(Phone.pixels(Phone.TEXT) > 0);
    }
}
