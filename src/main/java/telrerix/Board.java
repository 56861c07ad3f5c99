/*
 * Loads a level grid from a binary resource into static arrays, keeps item slots, converts pixel
 * positions to grid cells, places items, and draws the visible part of the grid over a background.
 * Most state is static, so tileAt, itemAt, placeItem, rowOf and colOf work on whatever level was
 * loaded last. loadLevel fills tiles, the item slots, the start and goal, and the background noise
 * grid. setTheme creates both sprites. Both must run before draw, which reads the camera position
 * from GameScreen and the parity of level to choose the background.
 */
package telrerix;

import javax.microedition.lcdui.Graphics;

public class Board {

    /**
     * Grid size in cells, read from the first two bytes of the level file. rowOf, colOf and every
     * cell index fila*width+columna depend on these values.
     */
    public static byte width = 0;
    public static byte height = 0;
    static boolean[] walkable = {
            false,
            true,
            true,
            false,
            true,
            true,
            false,
            false,
            true,
            true,
            false,
            false,
            true,
            true,
            true
    };
    /**
     * There are 100 item slots, filled in file order. itemType holds a cell's low nibble, itemCell
     * holds its index row*width+column, and -1 marks an empty slot. placeItem moves only a slot
     * whose itemIds entry equals its index argument.
     */
    public static byte[] itemType = new byte[100];
    public static int[] itemCell = new int[100];
    public static int[] itemIds = new int[100];
    /**
     * For each cell, holds the non-empty tile that placeItem overwrote. The value 0 means nothing
     * was saved.
     */
    public static byte[][] backup = null;
    /**
     * One flag per item slot. draw reads it for type 6 cells through itemIndex.
     */
    public static boolean[] pulled = new boolean[100];

    /**
     * Background frame index for each background tile. Each value is 0, 1 or 2.
     */
    private byte[][] noise ;
    private int tileCols;
    private int tileRows;
    private FrameSprite tileSprite;

    /**
     * Each cell keeps its block type in the high nibble and (type-1)&15 in the low nibble, which
     * draw uses as the frame index. For example, type 6 is stored as 0x65. A high nibble of 0
     * means an empty cell.
     */
    public static byte[][] tiles = null;
    public FrameSprite cellSprite;
    /**
     * Theme number from setTheme. draw picks the background by its parity.
     */
    public static int level = 0;
    /**
     * Start and goal positions in pixels, one cell above the marker cell.
     */
    public static int startX = 0;
    public static int startY = 0;
    public static int goalX = 0;
    public static int goalY = 0;
    public Board(PMIDlet midlet) {
    }

    /**
     * Reads record 0 of "n<lvl>.bin". Byte 0 is the width, byte 1 is the height, and each
     * following byte is one cell in row-major order.
     */
    public final void loadLevel(int lvl) {
        DataFile rdat = new DataFile("n"+lvl+".bin", true);
        byte[] map = rdat.getRecord((short) 0);
        int k = 0, kk = 0, p;
        byte c, j = 0, i = 0;
        int len=map.length;

        // Item slots from the previous level are emptied first, so slot numbers start again at 0.
        clearItems();

        byte a, b;
        for (k = 0; k < len; k++) {
            if (k == 0) {
                width = map[0];
            } else if (k == 1) {
                height = map[k];
                // New arrays are allocated for each level, so backup starts with all zeros.
                backup=new byte[height][width];
                tiles = new byte[height][width];
            } else {
                p = 0;
                a = 0;
                b = 0;
                try {
                    // p is the cell index. With width 20 and k=45, p=43, which gives row i=2 and
                    // column j=3.
                    p = k - 2;
                    j = (byte) (p % width);
                    i = (byte) (p / width);
                    c = map[k];
                    // High nibble is the block type, low nibble its variant
                    a = (byte) ((c & 240) >> 4);
                    b = (byte) (c & (15));
                    // For example, c=0x21 gives a=2 and b=1, so the tile is stored as 0x21. A type
                    // 0 cell gets low nibble 15.
                    tiles[i][j] = (byte) ((((a) << 4) | ((a - 1) & (15))));
                    backup[i][j]=0;
                } catch (RuntimeException e) {
                    System.out.println("falla con f valor " + k);
                    e.printStackTrace();
                }
                try {
                    if ((a) == 2) {
                        if (b == 1) {
                            // For cell (j=3, i=5) the start becomes (66, 88), because y is moved
                            // up one 22-pixel cell.
                            startX = j * 22;
                            startY = i * 22 - 22;
                        } else if (b == 2) {
                            goalX = j * 22;
                            goalY = i * 22 - 22;
                        }
                    }
                    else if (a > 5) {
                        itemType[kk] = b;
                        itemCell[kk] = p;
                        kk++;
                    }
                } catch (RuntimeException e) {
                    System.out.println("falla en la 2nda parte " + k);
                    e.printStackTrace();
                }
            }
        }

        // One background tile covers 10 columns and 5 rows, plus one spare tile. For example,
        // width 20 gives 3 tile columns.
        tileCols=(width/10)+1;
        tileRows=(height/5)+1;
        noise=new byte[tileRows][tileCols];
        for(int rr=0;rr<tileRows;rr++){
            for(int cc=0;cc<tileCols;cc++){
                // The shifted random number is non-negative, so %90 gives 0 to 89, and /30 gives
                // 0, 1 or 2.
                noise[rr][cc]=(byte)(((PMIDlet.random.nextInt()>>>1)%90)/30);
            }
        }
        
    }

    /**
     * Resets all 100 slots to empty (-1) and clears all pulled flags.
     */
    private void clearItems(){
        for (int k = 0; k < 100; k++) {
            itemType[k] = -1;
            itemCell[k] = -1;
            itemIds[k] = -1;
            pulled[k] = false;
        }
    }
    public final void setTheme(int theme) {
        // This must run before draw, which uses both sprites without checking them.
        cellSprite=new FrameSprite("b0",18, 6, 22, 22, null, null, false, false);
        // Even themes use the 3-frame tiled background. Odd themes use the single wide image.
        if (((theme % 2 == 0) || ("K7".equals("SV5")))) {
            tileSprite = null;
            tileSprite = new FrameSprite("f0", 3, 3, 110, 110, null, null, false, false);
        } else {
            tileSprite = null;
            tileSprite = new FrameSprite("f1", 1, 1, 176, 208, null, null, false, false);
        }
        level = theme;
    }

    /**
     * Takes a pixel position. rowOf rounds y up and colOf rounds x down, and the result is the
     * type nibble of that cell.
     */
    public final static byte tileAt(int x,int y) {
        byte fila=rowOf(y);
        byte columna=colOf(x);

        return (byte)((tiles[fila][columna]>>4) & (15));
    }

    /**
     * Returns the type of the first slot whose cell is row*width+column, or -1 if there is none.
     */
    public final static int itemAt(int fila,int columna) {
        int xy=(fila*width)+columna;
        int c=-1;
        for(int k=0;k<100;k++){
            if(itemCell[k]==xy){
                c=itemType[k];
                break;
            }
        }
        if (c==-1) System.out.println("no se ha encontrado el bloque en bloqueItemActivable");

        return c;
    }

    /**
     * Same search as itemAt, but returns the slot number. draw uses it to look up pulled.
     */
    public final static int itemIndex(int fila,int columna) {
        int xy=(fila*width)+columna;
        int c=-1;
        for(int k=0;k<100;k++){
            if(itemCell[k]==xy){
                c=k;
                break;
            }
        }
        if (c==-1) System.out.println("no hay bloques activables en esa fila y columna");
        return c;
    }

    public static final byte tileTypeAt(byte fila,byte columna) {
        return (byte)((tiles[fila][columna]>>4) & (15));
    }

    /**
     * Writes item as a new tile (type<<4 | type-1) at the cell that contains pixel (x, y). Any
     * non-empty tile there is first saved to backup.
     */
    public final static void placeItem(int itemIndex, int x, int y, byte item) {
        switch (item) {
            // Items 4 and 5 are placed directly, without a matching id slot
            case 4:
            case 5: {
                // rowOf(y-21) computes y/22, the cell that holds y. For example, y=30 gives
                // rowOf(9)=1, while rowOf(30) would give 2.
                byte fila=rowOf(y-22+1);
                byte columna=colOf(x);
                if (((tiles[fila][columna]>>4)&(15))!=0){
                    backup[fila][columna]=tiles[fila][columna];
                }
                tiles[fila][columna]=(byte)((((item)<<4)
                        |((item-1)&(15))));
                break;
            }
            default:
                // Other items need a slot whose itemIds matches. The id is set to -1 when used, so
                // calling again with the same index changes nothing.
                for (int k=0;k<100;k++){
                    if (itemIndex==itemIds[k]){
                        itemIds[k]=-1;
                        byte fila=rowOf(y-22+1);
                        byte columna=colOf(x);
                        int xy=(fila*width)+columna;
                        itemCell[k]=xy;
                        if (((tiles[fila][columna]>>4)&(15))!=0){
                            backup[fila][columna]=tiles[fila][columna];
                        }
                        tiles[fila][columna]=(byte)((((item)<<4)
                                |((item-1)&(15))));
                        return;
                    }
                }
                return;
        }
    }

    /**
     * Rounds y up to a row and clamps it to 0..height-1. For example, y=22 gives 43/22=1, and y=23
     * gives 44/22=2.
     */
    public static final byte rowOf(int y) {
        byte fila=(byte)((y+22-1)/22);
        if (fila<0) fila=0;
        else if (fila>height-1) fila=(byte)(height-1);
        return fila;
    }

     public static final byte colOf(int x) {
        // Division truncates toward zero, so any x from -21 to 21 maps to column 0. Results are
        // clamped to 0..width-1.
        byte columna=(byte)((x)/22);
        if (columna<0) columna=0;
        else if (columna>width-1) columna=(byte)(width-1);
        return columna;
    }

    /**
     * Clears the 176x208 screen to white, draws the background, and then draws the non-empty cells
     * in a window of up to 12 rows by 9 columns around the camera.
     */
    public final void draw(Graphics g) {
        byte tilee;
        int cellSize=22, pantW=9, pantH=12;
        int deltaY=11;

        // The window starts one cell before the camera's cell. For example, camY=50 gives
        // 72/22-1=2.
        int ini=((GameScreen.camY+cellSize)/cellSize)-1;
        if (ini<0) ini=0;
        int fin=ini+pantH;
        if(fin>height) fin=height;

        int inix=((GameScreen.camX+cellSize)/cellSize)-1;
        if (inix<0) inix=0;
        int finx=inix+pantW;
        if(finx>width) finx=width;
        g.setColor(0xffffff);
        g.fillRect(0, 0, 176, 208);
        int dx,dy;
        if((level%2==0) || ("K7".equals("SV5"))){
            for (int k=0;k<tileRows;k++){
                for (int kk=0;kk<tileCols;kk++){
                    // The background moves sideways at half the camera speed but vertically at
                    // full speed. It is shifted 11 pixels left and 44 pixels up, and only tiles
                    // that overlap the screen are drawn.
                    dx=(kk*tileSprite.frameWidth) - (GameScreen.camX>>1);
                    dy=(k*tileSprite.frameHeight) - GameScreen.camY;
                    dx-=11;dy-=(22*2);
                    if ((dx+tileSprite.frameWidth)>0 && (dx < 176) &&
                            (dy+tileSprite.frameHeight)>0 && (dy < 208)) {
                        tilee=noise[k][kk];
                        tileSprite.drawFrame(g,tilee,dx,dy, 0, (byte) 0);
                    }
                }
            }
        }else if(!("K7".equals("SV5"))){
            // The wide image repeats every 176 pixels. Drawing it twice, 176 pixels apart, fills
            // the gap as it scrolls.
            dx=((GameScreen.camX>>1))%(176);
            tileSprite.drawFrame(g, 0, -dx, 208, 0, (byte) 2);
            tileSprite.drawFrame(g, 0, -dx+(176), 208, 0, (byte) 2);
        }

        for (int fila=ini;fila<fin;fila++){
            for (int k=inix;k<finx;k++){
                if (tiles[fila][k]>>4!=0){
                    dx=k*cellSize - GameScreen.camX;
                    dy=fila*cellSize - GameScreen.camY;
                    // The low nibble is the frame index, so t is the block type again.
                    int current=tiles[fila][k]&(15);
                    int t=current+1;
                    switch(t){
                        case 9:
                            // A type 9 or 10 block under one of the same type uses the frame six
                            // higher, e.g. 8 becomes 14. The top row has none above it.
                            if (fila>0 && (tiles[fila-1][k]&(15))==8){
                                current+=6;
                            }
                        break;
                        case 10:
                            if (fila>0 && (tiles[fila-1][k]&(15))==9){
                                current+=6;
                            }
                        break;
                        case 6:
                            // A pulled lever uses frame 17.
                            if (pulled[Board.itemIndex(fila,k)]){
                                current=17;
                            }
                            cellSprite.drawFrame(g,current,dx,dy, 0, (byte) 2);
                        break;
			case 12:
			    // A type 12 block right of a type 11 block uses frame 16. Column 0 has none left
			    // of it.
			    if(k>0 && (tiles[fila][k-1]&(15))==11){
				current=16;
			    }
			break;
                        case 11:
                            // Type 11 is drawn raised by half a cell. continue skips the shared
                            // draw below.
                            cellSprite.drawFrame(g,current,dx,dy-deltaY, 0, (byte) 2);
                        continue;
                    }
                    // Shared draw for all types except 11, using a frame that may have been
                    // adjusted above.
                    cellSprite.drawFrame(g,current,dx,dy, 0, (byte)2);
                }
            }
        }
    }
}
