/*
 * Walks the main menu to the exit item and checks its prompt: 4 goes back to the menu, and 6
 * destroys the MIDlet.
 */
package telrerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

    @Test
    public void exitPromptGoesBackOrEndsTheMidlet() throws Exception {
        PMIDlet midlet = Phone.startAtMenu();
        // From PLAY, item 1, stepping back wraps round to item 7.
        Phone.press(Phone.KEY_4);
        assertEquals(7, midlet.screen.selected);
        Phone.press(Phone.KEY_5);
        assertEquals(11, midlet.screen.state);
        Phone.press(Phone.KEY_4);
        assertEquals(2, midlet.screen.state);

        Phone.press(Phone.KEY_5);
        final PMIDlet ending = midlet;
        // Key 6 goes straight to keyPressed on the event thread, with no release or paint after
        // it, because the MIDlet has ended by then.
        Phone.serially(new Runnable() {
            public void run() {
                ending.canvas.keyPressed(Phone.KEY_6);
            }
        });
        assertNull("the MIDlet is destroyed", MIDletBridge.getMIDletContext(midlet));
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
