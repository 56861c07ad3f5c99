/*
 * Loads levels into the static board without a running game, and checks how cells, start points
 * and lever links are read, how pixels map to rows and columns, and that the largest level loads
 * whole; the last test draws gates and lifts at the grid's edges into an image.
 */
package telrerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class BoardTest {

    @Test
    public void loadLevelReadsCellsStartsAndLinks() {
        new Board(null).loadLevel(0);
        assertEquals(24, Board.width);
        assertEquals(10, Board.height);
        // Type in the high nibble, type - 1 as the frame in the low one; empty cells get 0x0F.
        assertEquals(0x10, Board.tiles[9][0]);
        assertEquals(0x0F, Board.tiles[0][0]);
        // The cast is needed because 0x87, type 8 with frame 7, does not fit a signed byte.
        assertEquals((byte) 0x87, Board.tiles[8][16]);
        // tileAt takes pixels: x 176, y 198 is column 8, row 9.
        assertEquals(2, Board.tileAt(8 * 22, 9 * 22));
        // The starts stand in the cell above their type 2 markers.
        assertEquals(8 * 22, Board.startX);
        assertEquals(8 * 22, Board.startY);
        assertEquals(11 * 22, Board.goalX);
        assertEquals(8 * 22, Board.goalY);
        // Every cell above type 5 is an item with its variant as the link id.
        assertEquals(1, Board.itemAt(7, 15));
        assertEquals(1, Board.itemAt(8, 16));
        assertEquals(2, Board.itemAt(6, 18));
        assertEquals(3, Board.itemAt(8, 20));
        assertEquals(-1, Board.itemIndex(9, 0));
        // Checks that every type from 1 to 14 turns up in the 240 cells of the 24 by 10 grid.
        for (int type = 1; type < 15; type++) {
            boolean found = false;
            for (int cell = 0; cell < 240; cell++) {
                found |= Board.tileTypeAt((byte) (cell / 24), (byte) (cell % 24)) == type;
            }
            assertTrue("level 0 holds type " + type, found);
        }
    }

    @Test
    public void rowsRoundUpAndColumnsDownWithinTheGrid() {
        new Board(null).loadLevel(0);
        // Any pixel past a cell's top counts as the next row, so 22 is row 1 and 23 is row 2,
        // while columns round down; both are clamped into the grid, 0 to 9 and 0 to 23.
        assertEquals(1, Board.rowOf(1));
        assertEquals(1, Board.rowOf(22));
        assertEquals(2, Board.rowOf(23));
        assertEquals(0, Board.rowOf(-40));
        assertEquals(9, Board.rowOf(500));
        assertEquals(0, Board.colOf(21));
        assertEquals(1, Board.colOf(22));
        assertEquals(23, Board.colOf(600));
    }

    @Test
    public void aLevelOfTheMostBytesReadLoadsWhole() {
        new Board(null).loadLevel(99);
        assertEquals(22, Board.width);
        assertEquals(109, Board.height);
        assertEquals(1, Board.tileTypeAt((byte) 108, (byte) 21));
    }

    @Test
    public void gatesInTheTopRowAndLiftsInTheFirstColumnAreDrawn() throws Exception {
        Phone.start();
        Board board = new Board(null);
        board.setTheme(0);
        board.loadLevel(0);
        // 0x98 and 0xA9 put gate types 9 and 10 in the top row, and 0xCB puts a lift, type 12, at
        // row 5 of column 0.
        Board.tiles[0][1] = (byte) 0x98;
        Board.tiles[0][2] = (byte) 0xA9;
        Board.tiles[5][0] = (byte) 0xCB;
        GameScreen.camX = 0;
        GameScreen.camY = 0;
        Image image = Image.createImage(176, 208);
        board.draw(image.getGraphics());
        int[] pixel = new int[1];
        // Samples the pixel at x 1, y 99, which is 11 px above the top of row 5.
        image.getRGB(pixel, 0, 1, 1, 5 * 22 - 11, 1, 1);
        assertEquals("the lift is drawn in the cells' colour", 0x8C5A2D, pixel[0] & 0xFFFFFF);
    }
}
