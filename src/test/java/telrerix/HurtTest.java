/*
 * Plays the first level to check what hurts the characters: a spring or a dropped block each take
 * 6 px off the bar, a fall into the hole reloads the level, and a ceiling over a folded spring
 * does not hurt the frog.
 */
package telrerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.BeforeClass;
import org.junit.Test;

public class HurtTest {

    private static PMIDlet midlet;

    @BeforeClass
    public static void startPlaying() throws Exception {
        midlet = Phone.startPlaying();
    }

    @Test
    public void springsAndFallingBlocksCostSixAndAFallOffTheBoardReloads() throws Exception {
        // The spring (8) stands at row 8, column 16.
        Phone.place(0, 15, 8);
        Phone.holdUntil(Phone.KEY_6, "the spring throws Telrerix back", new Phone.Condition() {
            public boolean holds() {
                return Actors.state[0] == 6;
            }
        });
        // The bar starts at 47 px; bar A loses 6 px and bar B stays the same.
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
        // After pulling the lever at column 21, Telrerix moves to row 5 of column 22, under the
        // dropper.
        Phone.place(0, 22, 5);
        Phone.await("a dropped block hits Telrerix", new Phone.Condition() {
            public boolean holds() {
                // 35 is the 41 left by the spring, less 6.
                return GameScreen.barWidthA == 35;
            }
        });
        Phone.await("the hurt spell ends", new Phone.Condition() {
            public boolean holds() {
                return Actors.state[0] != 6;
            }
        });
        assertFalse("the next spell may show danger", Actors.mortHurt);

        // Tapping 8 hands control to Filemón before he walks right.
        Phone.tap(Phone.KEY_8);
        Phone.holdUntil(Phone.KEY_6, "Filemón walks into the hole", new Phone.Condition() {
            public boolean holds() {
                return midlet.game.state == 5;
            }
        });
        // The reload restores both bars to 47 and puts Filemón back at his start, x 242, y 176.
        assertEquals(47, GameScreen.barWidthA);
        assertEquals(47, GameScreen.barWidthB);
        Phone.playWhenLoaded();
        assertEquals(11 * 22, Actors.posX[1]);
        assertEquals(8 * 22, Actors.posY[1]);
    }

    @Test
    public void theFrogIsNotHurtByACeilingWhileOverAFoldedSpring() throws Exception {
        // A 7 in the floor under the frog's left edge, and a ceiling over its head.
        Phone.tile(9, 5, 0x76);
        Phone.tile(7, 5, 0x10);
        Phone.tile(7, 6, 0x10);
        Phone.serially(new Runnable() {
            public void run() {
                Actors.playerIndex = 0;
                Actors.disguise = 1;
                // x 120 is 10 px into column 5.
                Actors.posX[0] = 5 * 22 + 10;
                Actors.posY[0] = 8 * 22;
                Actors.speedX[0] = 0;
                Actors.speedY[0] = 0;
            }
        });
        final int bar = GameScreen.barWidthA;
        Phone.holdUntil(Phone.KEY_2, "the frog jumps into the ceiling", new Phone.Condition() {
            public boolean holds() {
                // A positive speedY means the frog is falling again, so the jump has met the
                // ceiling.
                return Actors.speedY[0] > 0;
            }
        });
        assertEquals(bar, GameScreen.barWidthA);
        assertFalse(Actors.state[0] == 6);
        // Puts the cells and the disguise back as the level had them.
        Phone.tile(9, 5, 0x10);
        Phone.tile(7, 5, 0x0F);
        Phone.tile(7, 6, 0x0F);
        Phone.serially(new Runnable() {
            public void run() {
                Actors.disguise = 0;
            }
        });
    }
}
