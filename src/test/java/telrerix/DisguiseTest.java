package telrerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DisguiseTest {

    private static boolean smoke() {
        for (int k = 2; k < 100; k++) {
            if (Actors.active[k] && Actors.type[k] == 16) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void zeroStepsThroughTheRoundsDisguisesAndFootballKicks() throws Exception {
        Phone.startPlaying();
        // Round 0 allows disguises 0, 1 and 4.
        Phone.tap(Phone.KEY_0);
        assertEquals(1, Actors.disguise);
        assertTrue(smoke());
        Phone.await("the frog settles on the floor", new Phone.Condition() {
            public boolean holds() {
                return Actors.posY[0] == 8 * 22 && !Actors.grounded[0];
            }
        });
        Phone.tap(Phone.KEY_0);
        assertEquals(4, Actors.disguise);

        // The block (4) at row 8, column 10 stops the footballer in front of it.
        Phone.holdUntil(Phone.KEY_6, "the footballer walks up to the block", new Phone.Condition() {
            public boolean holds() {
                return Actors.posX[0] == 10 * 22 - Actors.charWidths[4];
            }
        });
        Phone.holdUntil(Phone.KEY_5, "the kick sends the block off", new Phone.Condition() {
            public boolean holds() {
                return Board.tileTypeAt((byte) 8, (byte) 10) == 0;
            }
        });
        Phone.await("the block flies up", new Phone.Condition() {
            public boolean holds() {
                for (int k = 2; k < 100; k++) {
                    if (Actors.active[k] && Actors.type[k] == 4 && Actors.posY[k] < 8 * 22 - 10) {
                        return true;
                    }
                }
                return false;
            }
        });

        Phone.tap(Phone.KEY_0);
        assertEquals(0, Actors.disguise);
    }
}
