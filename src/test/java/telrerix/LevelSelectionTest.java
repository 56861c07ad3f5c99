/*
 * Checks that the level list moves only among the levels the stored progress has opened, and that
 * choosing one loads it in six paint steps.
 */
package telrerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class LevelSelectionTest {

    @Test
    public void selectionMovesAmongOpenLevelsAndLoadsTheChosenOne() throws Exception {
        final PMIDlet midlet = Phone.startAtMenu();
        // Progress 2 opens levels 0 to 2, so the selection stops at 2.
        Settings.writeInt(Settings.progressRecordId, 2);
        new Settings();
        Phone.press(Phone.KEY_5);
        assertEquals("PLAY hands the canvas to the game", 1, midlet.canvas.state);
        assertEquals(9, midlet.game.state);
        assertEquals(2, GameScreen.maxSelection);

        GameScreen.selection = 0;
        int[] keys = {Phone.KEY_8, Phone.KEY_5, Phone.KEY_8, Phone.KEY_2, Phone.KEY_2, Phone.KEY_2};
        // Key 5 also moves forward; 8 at level 2 and 2 at level 0 leave the selection where it is.
        int[] selections = {1, 2, 2, 1, 0, 0};
        for (int k = 0; k < keys.length; k++) {
            Phone.press(keys[k]);
            assertEquals(selections[k], GameScreen.selection);
        }
        // 8 selects level 1, and the right soft key loads it.
        Phone.press(Phone.KEY_8, Phone.SOFT_RIGHT);
        assertEquals(5, midlet.game.state);
        assertEquals(1, GameScreen.round);

        Phone.await("six paints build the level", new Phone.Condition() {
            public boolean holds() {
                return !midlet.game.loading;
            }
        });
        assertEquals(6, GameScreen.step);
        assertNotNull(midlet.game.level);
        assertEquals(24, Board.width);
        // Telrerix starts at x 176 and Filemón at x 242, both at y 176.
        assertEquals(8 * 22, Actors.posX[0]);
        assertEquals(11 * 22, Actors.posX[1]);
        assertEquals(8 * 22, Actors.posY[0]);
        assertEquals(8 * 22, Actors.posY[1]);

        Phone.press(Phone.KEY_5);
        assertEquals(6, midlet.game.state);
        assertFalse(midlet.canvas.ticker.paused);
    }
}
