/*
 * Checks key 0's disguises for Telrerix in slot 0: which ones a round allows, that a change needs
 * room for the new shape, and how disguises 4 and 5 move. Rounds and disguises are set directly on
 * the emulator's event thread, and the tests leave round 0 and disguise 0 for the next test.
 */
package telrerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class DisguiseTest {

    /**
     * A disguise change leaves a smoke actor, type 16, in one of slots 2 to 99.
     */
    private static boolean smoke() {
        for (int k = 2; k < 100; k++) {
            if (Actors.active[k] && Actors.type[k] == 16) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs on the event thread, so both values change between two ticks and not in the middle of
     * one.
     */
    private static void set(final int round, final int disguise) throws InterruptedException {
        Phone.serially(new Runnable() {
            public void run() {
                GameScreen.round = round;
                Actors.disguise = (byte) disguise;
            }
        });
    }

    @BeforeClass
    public static void startPlaying() throws Exception {
        Phone.startPlaying();
    }

    @Test
    public void zeroStepsThroughTheRoundsDisguisesAndFootballKicks() throws Exception {
        Phone.place(0, 8, 8);
        // Round 0 allows disguises 0, 1 and 4.
        Phone.tap(Phone.KEY_0);
        assertEquals(1, Actors.disguise);
        assertTrue(smoke());
        Phone.await("the frog settles on the floor", new Phone.Condition() {
            public boolean holds() {
                return Actors.posY[0] == 8 * 22 && !Actors.airborne[0];
            }
        });
        Phone.tap(Phone.KEY_0);
        assertEquals(4, Actors.disguise);

        // The block (4) at row 8, column 10 stops the footballer in front of it.
        Phone.holdUntil(Phone.KEY_6, "the footballer walks up to the block", new Phone.Condition() {
            public boolean holds() {
                // The footballer stops with its right edge on the block's left edge, at 220 px
                // less its width.
                return Actors.posX[0] == 10 * 22 - Actors.charWidths[4];
            }
        });
        Phone.holdUntil(Phone.KEY_5, "the kick sends the block off", new Phone.Condition() {
            public boolean holds() {
                return Board.tileTypeAt((byte) 8, (byte) 10) == 0;
            }
        });
        // The kicked block is an actor again, and it counts as flying once its top is more than 10
        // px above the floor line at 176.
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

    @Test
    public void aDisguiseThatCannotFlyOnlyFallsWhileTwoIsHeldInTheAir() throws Exception {
        Phone.place(0, 8, 8);
        set(3, 5);
        final int floor = 8 * 22;
        // A y of 171 px, 5 px above the floor, shows that the jump has started.
        Phone.holdUntil(Phone.KEY_2, "disguise 5 jumps and goes on rising", new Phone.Condition() {
            public boolean holds() {
                return Actors.posY[0] <= floor - 5;
            }
        });
        Phone.await("disguise 5 lands", new Phone.Condition() {
            public boolean holds() {
                return Actors.posY[0] == floor && !Actors.airborne[0];
            }
        });
        set(0, 0);
    }

    @Test
    public void zeroTakesOnlyADisguiseThatFitsBothWaysAtOnce() throws Exception {
        // The frog in a pocket one cell wide and high, at row 8, column 6.
        final int[][] walls = {{8, 5}, {8, 7}, {7, 6}};
        for (int[] wall : walls) {
            // 0x10 is a solid type 1 cell, and these walls close in the cell on its left, right
            // and top.
            Phone.tile(wall[0], wall[1], 0x10);
        }
        Phone.place(0, 6, 8);
        // Round 6 allows 0, 1 and 5: 5 is too wide for the pocket and 0 too tall.
        set(6, 1);
        Phone.tap(Phone.KEY_0);
        // Disguise 1 stays, and x 132 shows the frog was not shifted to make room.
        assertEquals(1, Actors.disguise);
        assertEquals(6 * 22, Actors.posX[0]);
        for (int[] wall : walls) {
            Phone.tile(wall[0], wall[1], 0x0F);
        }
        set(0, 0);
    }
}
