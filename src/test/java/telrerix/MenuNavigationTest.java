/*
 * Steps the main menu forward and back with two keys for each direction, checking that it skips
 * item 6 and wraps between 7 and 1.
 */
package telrerix;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MenuNavigationTest {

    @Test
    public void forwardAndBackStepThroughTheVisibleItemsAndWrap() throws Exception {
        PMIDlet midlet = Phone.startAtMenu();
        int[] forward = {2, 3, 4, 5, 7, 1, 2};
        for (int k = 0; k < forward.length; k++) {
            // Even steps use 6 and odd steps the right soft key; going back, they use 4 and the
            // left soft key.
            Phone.press(k % 2 == 0 ? Phone.KEY_6 : Phone.SOFT_RIGHT);
            assertEquals(forward[k], midlet.screen.selected);
        }
        int[] back = {1, 7, 5, 4, 3, 2, 1};
        for (int k = 0; k < back.length; k++) {
            Phone.press(k % 2 == 0 ? Phone.KEY_4 : Phone.SOFT_LEFT);
            assertEquals(back[k], midlet.screen.selected);
        }
        assertEquals(2, midlet.screen.state);
    }
}
