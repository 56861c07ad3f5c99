/*
 * Checks, through the phone's keys on the first level, that levers switch the cells linked to them
 * and that Filemón can lift, push and drop a block. Each test takes control of a character, puts
 * it by the cells it acts on, taps keys, and then waits for the static board and actor arrays to
 * change as the emulator ticks.
 */
package telrerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class ActionTest {

    private static int type(int row, int column) {
        return Board.tileTypeAt((byte) row, (byte) column);
    }

    /**
     * Scans actor slots 2 to 99 for an active one of the given type whose top-left corner is on
     * the cell; with 22 px cells, row 9, column 2 means x 44, y 198. Returns -1 when none matches,
     * so a result above 1 proves a hit.
     */
    private static int actorAt(int type, int row, int column) {
        for (int k = 2; k < 100; k++) {
            if (Actors.active[k] && Actors.type[k] == type && Actors.posX[k] == column * 22
                    && Actors.posY[k] == row * 22) {
                return k;
            }
        }
        return -1;
    }

    /**
     * Tapping 8 swaps the controlled character, so this repeats until the wanted slot, 0 or 1, is
     * in control.
     */
    private static void control(int player) throws InterruptedException {
        while (Actors.playerIndex != player) {
            Phone.tap(Phone.KEY_8);
        }
    }

    @BeforeClass
    public static void startPlaying() throws Exception {
        Phone.startPlaying();
    }

    @Test
    public void fivePullsALeverThatTogglesEveryLinkedCell() throws Exception {
        control(0);
        // Lever 1 at row 7, column 15: the spring (8) at row 8 and the 7 at row 4 of column 16.
        Phone.place(0, 15, 8);
        Phone.tap(Phone.KEY_5);
        Phone.await("the spring folds to 7 and the 7 to a spring", new Phone.Condition() {
            public boolean holds() {
                return type(8, 16) == 7 && type(4, 16) == 8;
            }
        });
        assertTrue("the lever shows pulled", Board.pulled[Board.itemIndex(7, 15)]);
        Phone.tap(Phone.KEY_5);
        Phone.await("both fold back", new Phone.Condition() {
            public boolean holds() {
                return type(8, 16) == 8 && type(4, 16) == 7;
            }
        });

        // Lever 5 at column 4 sets the conveyors (13, 14) of columns 2 and 3 running.
        Phone.place(0, 4, 8);
        Phone.tap(Phone.KEY_5);
        // Pulling the lever empties the conveyor cells and puts moving actors of types 13 and 14
        // in their place.
        assertEquals(0, type(9, 2));
        int left = actorAt(13, 9, 2);
        int right = actorAt(14, 9, 3);
        assertTrue(left > 1 && right > 1);
        Phone.await("the conveyors run", new Phone.Condition() {
            public boolean holds() {
                return Actors.speedX[actorAt(13, 9, 2)] < 0 && Actors.speedX[actorAt(14, 9, 3)] > 0;
            }
        });
        // 66 px is the left edge of column 3, and the rider has to end more than 10 px to its
        // right.
        final int x = 3 * 22;
        Phone.place(0, 3, 8);
        Phone.await("a rider is carried right", new Phone.Condition() {
            public boolean holds() {
                return Actors.posX[0] > x + 10;
            }
        });
    }

    @Test
    public void filemonPicksUpCarriesAndPutsDownABlock() throws Exception {
        control(1);
        // Filemón stands right of the block (4) at row 8, column 10.
        Phone.place(1, 11, 8);
        Phone.holdUntil(Phone.KEY_4, "Filemón faces the block", new Phone.Condition() {
            public boolean holds() {
                return Actors.facingLeft[1];
            }
        });
        Phone.tap(Phone.KEY_5);
        // State 4 is carrying, and target holds the slot of the block actor made from the emptied
        // cell.
        assertEquals(4, Actors.state[1]);
        final int block = Actors.target[1];
        assertEquals(4, Actors.type[block]);
        assertEquals(0, type(8, 10));

        Phone.holdUntil(Phone.KEY_4, "Filemón pushes the block a cell left", new Phone.Condition() {
            public boolean holds() {
                return Actors.posX[block] == 9 * 22 && Actors.state[1] == 4;
            }
        });
        Phone.tap(Phone.KEY_5);
        assertEquals(0, Actors.state[1]);
        assertEquals(4, type(8, 9));
        assertTrue(!Actors.active[block]);
    }
}
