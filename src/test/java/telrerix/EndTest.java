/*
 * Opens every level through the stored progress, plays the last round to its end, and checks which
 * key leaves the end screen.
 */
package telrerix;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EndTest {

    @Test
    public void theLastRoundEndsTheGameAndSixReturnsToTheMenu() throws Exception {
        PMIDlet midlet = Phone.startAtMenu();
        Settings.writeInt(Settings.progressRecordId, 13);
        // A new Settings reads the progress back, so the level list offers rounds up to 13.
        new Settings();
        Phone.press(Phone.KEY_5);
        for (int level = 0; level < 13; level++) {
            Phone.press(Phone.KEY_8);
        }
        assertEquals(13, GameScreen.selection);
        Phone.press(Phone.KEY_6);
        Phone.playWhenLoaded();
        ProgressTest.clearLevel(midlet);
        // State 11 is the end screen.
        assertEquals(11, midlet.game.state);
        Phone.press(Phone.KEY_4, Phone.KEY_5);
        assertEquals("only 6 leaves the end", 11, midlet.game.state);
        Phone.press(Phone.KEY_6);
        assertEquals(0, midlet.canvas.state);
        assertEquals(2, midlet.screen.state);
        assertEquals("the menu opens on PLAY", 1, midlet.screen.selected);
    }
}
