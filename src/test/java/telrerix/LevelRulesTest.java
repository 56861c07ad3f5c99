/*
 * Checks three rules on the first level: the level clears only when both characters stand at a
 * side edge, a lever opens and closes gates, and a lever sends a lift up and back. Cells are
 * watched through conditions built by type, because they change on the emulator's ticks.
 */
package telrerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class LevelRulesTest {

    private static PMIDlet midlet;

    @BeforeClass
    public static void startPlaying() throws Exception {
        midlet = Phone.startPlaying();
    }

    private static Phone.Condition type(final int row, final int column, final int type) {
        return new Phone.Condition() {
            public boolean holds() {
                return Board.tileTypeAt((byte) row, (byte) column) == type;
            }
        };
    }

    @Test
    public void theLevelEndsOnlyWithBothCharactersAtASideEdge() throws Exception {
        Phone.place(0, 0, 8);
        // After two paints the game is still in state 6, play.
        Phone.paint();
        Phone.paint();
        assertEquals("one character at the edge is not enough", 6, midlet.game.state);
        Phone.place(1, 22, 8);
        Phone.tap(Phone.KEY_8);
        Phone.holdUntil(Phone.KEY_6, "Filemón at the right edge clears the level", new Phone.Condition() {
            public boolean holds() {
                return midlet.game.state == 10;
            }
        });
        // An x above 484 px, the left edge of column 22, shows that Filemón walked on to the
        // right.
        assertTrue(Actors.posX[1] > 23 * 22 - 22);
        // Leaves play as the test found it.
        Phone.place(0, 8, 8);
        Phone.place(1, 11, 8);
        Phone.serially(new Runnable() {
            public void run() {
                // Puts the game back in play, state 6, on the event thread after the cleared
                // level.
                midlet.game.state = 6;
            }
        });
        Phone.tap(Phone.KEY_8);
    }

    @Test
    public void aLeverOpensAndClosesItsGateButNotOnACharacter() throws Exception {
        // Lever 2 at row 7, column 17: the gate (9) in rows 6 to 8 of column 18, and the open
        // gate (10) at row 2 of it.
        Phone.place(0, 17, 8);
        Phone.tap(Phone.KEY_5);
        // Each of rows 6 to 8 must reach type 10.
        for (int row = 6; row < 9; row++) {
            Phone.await("the gate opens", type(row, 18, 10));
        }
        Phone.await("the open one closes", type(2, 18, 9));

        Phone.place(1, 18, 8);
        Phone.tap(Phone.KEY_5);
        Phone.paint();
        Phone.paint();
        assertEquals("Filemón in the gate keeps it open", 10, Board.tileTypeAt((byte) 8, (byte) 18));

        // With Filemón moved out of the gate, a third pull can close it.
        Phone.place(1, 11, 8);
        Phone.tap(Phone.KEY_5);
        Phone.await("the gate closes", type(8, 18, 9));
        Phone.await("the other opens", type(2, 18, 10));
    }

    @Test
    public void aLeverSendsTheLiftUpToItsStopAndBackDown() throws Exception {
        // Lever 3 at row 7, column 19; the lift (12) at row 8 of column 20 rises to the stop (3).
        Phone.place(0, 19, 8);
        Phone.tap(Phone.KEY_5);
        // The lift's cell empties as soon as the lever is pulled.
        assertEquals(0, Board.tileTypeAt((byte) 8, (byte) 20));
        Phone.await("the lift stops under the marker", type(6, 20, 12));
        Phone.tap(Phone.KEY_5);
        Phone.await("the lift comes back down", type(8, 20, 12));
        assertTrue(Board.tileTypeAt((byte) 6, (byte) 20) != 12);
    }
}
