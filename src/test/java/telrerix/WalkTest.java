/*
 * Checks movement input during play. Holding 4 walks the controlled character left and turns it to
 * face left, while the camera scrolls after it. Holding 2 makes it jump and land back on the same
 * floor. Tapping 8 hands control to the other character and back. Throughout, the character not in
 * control keeps its position.
 */
package telrerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class WalkTest {

    @Test
    public void heldKeysWalkAndJumpTheCharacterInControlAndEightSwitches() throws Exception {
        final PMIDlet midlet = Phone.startPlaying();
        // Start positions are read after play begins, so each threshold is measured from where the
        // level places the characters.
        final int startX = Actors.posX[0];
        final int startCamera = GameScreen.camX;
        Phone.holdUntil(Phone.KEY_4, "Telrerix walks 60 px left", new Phone.Condition() {
            public boolean holds() {
                return Actors.posX[0] <= startX - 60;
            }
        });
        assertTrue(Actors.facingLeft[0]);
        Phone.await("the camera follows", new Phone.Condition() {
            public boolean holds() {
                return GameScreen.camX < startCamera;
            }
        });
        assertEquals("Filemón stays", 11 * 22, Actors.posX[1]);

        // This floor height is also used for Filemón's jump, so the test expects both characters
        // on the same floor.
        final int floor = Actors.posY[0];
        Phone.holdUntil(Phone.KEY_2, "Telrerix jumps", new Phone.Condition() {
            public boolean holds() {
                return Actors.posY[0] < floor - 30;
            }
        });
        Phone.await("Telrerix lands", new Phone.Condition() {
            public boolean holds() {
                return Actors.posY[0] == floor && !Actors.airborne[0];
            }
        });

        Phone.tap(Phone.KEY_8);
        assertEquals(1, Actors.playerIndex);
        final int telrerixX = Actors.posX[0];
        Phone.holdUntil(Phone.KEY_2, "Filemón jumps", new Phone.Condition() {
            public boolean holds() {
                return Actors.posY[1] < floor - 30;
            }
        });
        // Controlling Filemón must not move Telrerix in either axis.
        assertEquals(telrerixX, Actors.posX[0]);
        assertEquals(floor, Actors.posY[0]);
        Phone.tap(Phone.KEY_8);
        assertEquals(0, Actors.playerIndex);
        assertEquals(6, midlet.game.state);
    }
}
