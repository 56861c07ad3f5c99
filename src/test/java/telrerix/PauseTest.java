/*
 * Plays the first level and works each item of the pause menu in turn: continue, music, restart,
 * back to the main menu, and exit, which ends the MIDlet. Between items it starts play again,
 * either through playWhenLoaded or by continuing.
 */
package telrerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class PauseTest {

    private static PMIDlet midlet;

    /**
     * Opens the pause menu with the right soft key, steps with 6 to the item and picks it with 5.
     */
    private static void pick(int item) throws InterruptedException {
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(1, midlet.game.state);
        assertTrue("pausing stops the key repeat", midlet.canvas.ticker.paused);
        while (GameScreen.menuIndex != item) {
            Phone.press(Phone.KEY_6);
        }
        Phone.press(Phone.KEY_5);
    }

    @Test
    public void eachPauseItemDoesItsJob() throws Exception {
        midlet = Phone.startPlaying();
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(1, midlet.game.state);
        int[] keys = {Phone.KEY_6, Phone.KEY_6, Phone.KEY_4, Phone.SOFT_LEFT, Phone.SOFT_LEFT, Phone.SOFT_RIGHT};
        // The menu has items 0 to 4: the left soft key goes back from 0 to 4, and the right one
        // goes forward from 4 to 0.
        int[] items = {1, 2, 1, 0, 4, 0};
        for (int k = 0; k < keys.length; k++) {
            Phone.press(keys[k]);
            assertEquals(items[k], GameScreen.menuIndex);
        }
        Phone.press(Phone.KEY_5);
        assertEquals("continue", 6, midlet.game.state);
        assertFalse(midlet.canvas.ticker.paused);

        boolean music = Settings.musicOn;
        pick(1);
        int label = Phone.pixels(Phone.TEXT);
        assertEquals(!music, Settings.musicOn);
        assertEquals(!music, Settings.readBool(Settings.musicRecordId));
        // The music item keeps the pause menu open, so 5 again turns the flag back.
        Phone.press(Phone.KEY_5);
        assertEquals(music, Settings.musicOn);
        // MUSIC OFF is a glyph longer than MUSIC ON.
        int back = Phone.pixels(Phone.TEXT);
        assertTrue(music ? label > back + 30 : back > label + 30);
        Phone.press(Phone.KEY_4);
        Phone.press(Phone.KEY_5);
        assertEquals(6, midlet.game.state);

        // Moving Telrerix to column 4 lets the restart show in his return to x 176.
        Phone.place(0, 4, 8);
        pick(4);
        assertEquals("restart level", 5, midlet.game.state);
        Phone.playWhenLoaded();
        assertEquals(6, midlet.game.state);
        assertEquals(8 * 22, Actors.posX[0]);

        pick(2);
        assertEquals(7, midlet.game.state);
        // 4 backs out of the prompt to the pause menu, still on item 2; 5 and 6 then confirm it.
        Phone.press(Phone.KEY_4);
        assertEquals(1, midlet.game.state);
        Phone.press(Phone.KEY_5, Phone.KEY_6);
        assertEquals("the main menu", 0, midlet.canvas.state);
        assertEquals(2, midlet.screen.state);
        assertEquals(1, midlet.screen.selected);
        // 5 and 6 pick PLAY and the first level again.
        Phone.press(Phone.KEY_5, Phone.KEY_6);
        Phone.playWhenLoaded();

        pick(3);
        assertEquals(4, midlet.game.state);
        Phone.press(Phone.KEY_4);
        assertEquals(1, midlet.game.state);
        Phone.press(Phone.KEY_5);
        assertEquals(4, midlet.game.state);
        final PMIDlet ending = midlet;
        Phone.serially(new Runnable() {
            public void run() {
                ending.canvas.keyPressed(Phone.KEY_6);
            }
        });
        assertNull("exit ends the MIDlet", MIDletBridge.getMIDletContext(midlet));
    }
}
