/*
 * Starts the MIDlet and keys through the splash and the title to the main menu, checking each
 * state on the way.
 */
package telrerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class LaunchTest {

    @Test
    public void loadingStepsLeadThroughSplashAndTitleToTheMainMenu() throws Exception {
        PMIDlet midlet = Phone.start();
        assertEquals(6, midlet.stage);
        assertSame(midlet.canvas, Phone.current());
        // Loading ends with the game in state 9, and with the canvas and its screen in state 0,
        // the splash.
        assertEquals(9, midlet.game.state);
        assertEquals(0, midlet.canvas.state);
        assertEquals(0, midlet.screen.state);

        Phone.press(Phone.KEY_6);
        assertEquals("only 5 leaves the splash", 0, midlet.screen.state);
        Phone.press(Phone.KEY_5);
        assertEquals(1, midlet.screen.state);
        Phone.press(Phone.KEY_5);
        assertEquals(2, midlet.screen.state);
        // The menu opens on item 1, PLAY.
        assertEquals(1, midlet.screen.selected);
        assertEquals(false, midlet.canvas.ticker.waiting);
    }
}
