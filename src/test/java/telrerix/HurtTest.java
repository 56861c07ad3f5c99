package telrerix;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HurtTest {

    @Test
    public void springsAndFallingBlocksCostSixAndAFallOffTheBoardReloads() throws Exception {
        final PMIDlet midlet = Phone.startPlaying();
        // The spring (8) stands at row 8, column 16.
        Phone.place(0, 15, 8);
        Phone.holdUntil(Phone.KEY_6, "the spring throws Telrerix back", new Phone.Condition() {
            public boolean holds() {
                return Actors.state[0] == 6;
            }
        });
        assertEquals(41, GameScreen.barWidthA);
        assertEquals(47, GameScreen.barWidthB);
        Phone.await("the hurt spell ends", new Phone.Condition() {
            public boolean holds() {
                return Actors.state[0] != 6;
            }
        });

        // Lever 4 at row 7, column 21 starts the block dropper (11) over the shelf at column 22.
        Phone.place(0, 21, 8);
        Phone.tap(Phone.KEY_5);
        Phone.place(0, 22, 5);
        Phone.await("a dropped block hits Telrerix", new Phone.Condition() {
            public boolean holds() {
                return GameScreen.barWidthA == 35;
            }
        });

        Phone.tap(Phone.KEY_8);
        Phone.holdUntil(Phone.KEY_6, "Filemón walks into the hole", new Phone.Condition() {
            public boolean holds() {
                return midlet.game.state == 5;
            }
        });
        assertEquals(47, GameScreen.barWidthA);
        assertEquals(47, GameScreen.barWidthB);
        Phone.await("the level reloads", new Phone.Condition() {
            public boolean holds() {
                return !midlet.game.redraw;
            }
        });
        assertEquals(11 * 22, Actors.posX[1]);
        assertEquals(8 * 22, Actors.posY[1]);
    }
}
