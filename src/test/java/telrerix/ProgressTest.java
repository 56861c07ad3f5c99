/*
 * Drives a game session through the simulated phone to check how level progress is saved. Clearing
 * each new level raises the stored progress record by one. A fresh Settings instance reads the
 * saved value back, and replaying an earlier level from the menu leaves the stored maximum
 * unchanged. The last step overwrites the record with bytes that are not a written number and
 * expects progress to fall back to 0.
 */
package telrerix;

import static org.junit.Assert.assertEquals;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class ProgressTest {

    /**
     * Moves both characters to x 0 in row 8, which clears the level, then waits for state 10
     * before pressing 5 to go on.
     */
    static void clearLevel(final PMIDlet midlet) throws InterruptedException {
        Phone.place(0, 0, 8);
        Phone.place(1, 0, 8);
        Phone.await("both at the left edge clear the level", new Phone.Condition() {
            public boolean holds() {
                return midlet.game.state == 10;
            }
        });
        Phone.press(Phone.KEY_5);
    }

    @Test
    public void clearedLevelsRaiseTheStoredProgressAndReplaysDoNotLowerIt() throws Exception {
        PMIDlet midlet = Phone.startPlaying();
        clearLevel(midlet);
        assertEquals(1, GameScreen.round);
        assertEquals(1, Settings.readInt(Settings.progressRecordId));
        Phone.playWhenLoaded();
        clearLevel(midlet);
        assertEquals(2, GameScreen.round);
        assertEquals(2, Settings.readInt(Settings.progressRecordId));
        // Building Settings again rereads the record store, as an app restart would.
        new Settings();
        assertEquals("a restart reads the progress back", 2, Settings.progressValue);
        Phone.playWhenLoaded();

        // Back to the main menu, and level 1 again.
        Phone.press(Phone.SOFT_LEFT, Phone.KEY_6, Phone.KEY_6, Phone.KEY_5, Phone.KEY_6);
        assertEquals(2, midlet.screen.state);
        Phone.press(Phone.KEY_5);
        assertEquals(9, midlet.game.state);
        assertEquals("level selection opens the new levels", 2, GameScreen.maxSelection);
        // Picks level 0 from the selection, so the next clear replays a level below the saved
        // progress.
        Phone.press(Phone.KEY_2, Phone.KEY_2, Phone.KEY_2, Phone.KEY_6);
        assertEquals(0, GameScreen.round);
        Phone.playWhenLoaded();
        clearLevel(midlet);
        assertEquals(1, GameScreen.round);
        // Progress stays at 2 after this clear of round 1, because a replay must not lower it.
        assertEquals(2, Settings.readInt(Settings.progressRecordId));

        // A first setup whose write of "0" failed leaves the four placeholder bytes.
        RecordStore store = RecordStore.openRecordStore("reg0011", false);
        store.setRecord(Settings.progressRecordId, new byte[] {0, 1, 2, 3}, 0, 4);
        store.closeRecordStore();
        new Settings();
        assertEquals(0, Settings.progressValue);
    }
}
