/*
 * A full-screen canvas that sends paint and key events to the menu screen (state 0) or the game
 * (state 1). After every paint it blacks out the area below y=208. It also animates scrolling
 * cloud rows. Its static helpers draw text given as arrays of glyph indices, split text into lines
 * and pages, and draw scrolling numbered lists. blink, set in paint, paces the wobble that
 * drawText applies to glyphs 43 and 42. concat adds those glyphs around text.
 */
package telrerix;

import javax.microedition.lcdui.Graphics;

public class GameScreen2 extends BaseCanvas {
    private PMIDlet midlet;
    private final FrameSprite clouds = new FrameSprite("ss2", 2, 1, 241, 84, null, null, false, false);
    /**
     * Two slots per cloud row, with enough rows to cover 208 pixels plus two more. For example, a
     * frame height of 84 gives (2+2)<<1 = 8 slots.
     */
    private final byte slotCount = (byte) (((208 / clouds.frameHeight) + 2) << 1);
    private int[] cloudY = new int[slotCount];
    private int[] cloudX = new int[slotCount];
    /**
     * The two slots of a pair share a row offset and a speed.
     */
    private int[] rowOffset = new int[slotCount];
    private int[] speeds = new int[slotCount];
    /**
     * Switched after each pair, so neighbouring rows move in opposite directions.
     */
    private boolean forward = true;
    /**
     * Page number that drawPage shows.
     */
    public static int page = 0;
    public ClockThread ticker;
    /**
     * 0 sends events to midlet.screen, and 1 sends them to midlet.game.
     */
    public byte state;
    /**
     * Horizontal offset for glyphs 43 and 42. It swings between -2 and 2.
     */
    private static int wobble = 0;
    private static int wobbleDir = 1;
    public static boolean wobbling = false;
    /**
     * Switched on every paint. wobble only moves on paints where blink is true.
     */
    public static boolean blink = true;

    /**
     * Width in pixels for each of the 62 glyphs in the small fonts, indexed by glyph number.
     */
    private static final int[] charWidths = new int[]{
            6, 6, 5, 6,
            6, 5, 6, 5,
            6, 6, 6, 6,
            6, 6, 6, 6,
            6, 6, 4, 6,
            6, 6, 8, 6,
            6, 6, 7, 6,

            5, 6, 6, 6,
            8, 6, 6, 6,
            6, 5, 4, 6,
            6, 6, 9, 9,
            4, 4, 4, 4,
            8, 4, 7, 7,
            6, 6, 4, 11,
            9, 8, 7, 10,
            7, 7
    };
    private static final FrameSprite defaultFont;

    /**
     * Uses the same widths as defaultFont, so text measures the same in either font.
     */
    private static final FrameSprite altFont;

    private static final int[] largeCharWidths = new int[]{
            10, 10, 13, 12, 11,
            12, 10, 11, 11, 10,
            12, 11, 13, 13, 12,
            11, 13, 14, 11, 13,
            13, 9, 16, 15, 15,
            10, 14, 11, 13, 11,
            13, 12, 19, 15, 12,
            14, 13, 11,
            10, 14, 13, 15,
            12,12,
            5
    };
    private static final FrameSprite largeFont;
    /**
     * Single glyphs that drawScroll draws above and below the list when more entries exist.
     */
    public static final byte[] markerTop;
    public static final byte[] markerBottom;

    static {
        defaultFont = new FrameSprite("a",62, 5, 7, 11, charWidths, null, false, false);
        altFont = new FrameSprite("a2",62, 5, 7, 11, charWidths, null, false, false);
        largeFont = new FrameSprite("ag",56, 5, 10, 14, largeCharWidths, null, false, false);
        markerTop = new byte[]{61};
        markerBottom = new byte[]{60};
    }

    public GameScreen2(PMIDlet midlet) {
        this.midlet = midlet;
        this.state = 0;
        this.ticker = new ClockThread(this, 100);
        int top=0;
        // The second cloud of a pair starts one frame width to the right of the first, so the two
        // tile one row.
        for (int k=0;k<slotCount;k+=2){
            cloudX[k]=0;
            cloudX[k+1]=clouds.frameWidth;
            rowOffset[k]=top;
            rowOffset[k+1]=top;
            top+=clouds.frameHeight;
            // The shifted random number is non-negative, so the speed is 1, 2 or 3 pixels per
            // call.
            speeds[k]=(((PMIDlet.random.nextInt()>>>1)%99)/33)+1;
            speeds[k+1]=speeds[k];
        }
    }

    /**
     * Moves each cloud pair and scrolls every row up by one pixel, then draws the pair. Frame 0 is
     * used for leftward rows and frame 1 for rightward rows.
     */
    public final void drawClouds(Graphics g) {
        ticker.waiting=false;
        ticker.periodMs=85;
        int k,kk=0;
        byte cloudType=0;
        for (k=0;k<slotCount;k+=2){
            if (forward){
                cloudType=0;
                // A cloud that leaves on the left jumps to one frame width. A rightward cloud past
                // x=176 moves back two frame widths.
                if (cloudX[k]<-clouds.frameWidth){
                    cloudX[k]=clouds.frameWidth;
                }else cloudX[k]-=speeds[k];
                if (cloudX[k+1]<-clouds.frameWidth){
                    cloudX[k+1]=clouds.frameWidth;
                }else cloudX[k+1]-=speeds[k];
            } else {
                cloudType=1;
                if (cloudX[k]>176){
                    cloudX[k]-=clouds.frameWidth<<1;
                }else cloudX[k]+=speeds[k];
                if (cloudX[k+1]>176){
                    cloudX[k+1]-=clouds.frameWidth<<1;
                }else cloudX[k+1]+=speeds[k];
            }
            forward=!forward;
            // kk is the second slot of the previous pair. For k=0 it wraps to the last slot.
            kk=k-1;
            if(kk<0) kk=slotCount-1;
            // A row that has scrolled above the top is moved to one frame height below the
            // previous pair's row, so the rows stay stacked without gaps.
            if (rowOffset[k]<-clouds.frameHeight){
                rowOffset[k]=rowOffset[kk]+clouds.frameHeight;
            }else {rowOffset[k]--;}
            rowOffset[k+1]=rowOffset[k];
            clouds.drawFrame(g, cloudType, cloudX[k], rowOffset[k],0, (byte) 0);
            clouds.drawFrame(g, cloudType, cloudX[k+1], rowOffset[k+1],0, (byte) 0);
        }
        
    }
    protected void paint(Graphics g) {
        super.enterFullScreen();
        blink = !blink;
        switch (state) {
            case 0:
                try {
                    midlet.screen.draw(g);
                } catch (RuntimeException e) {
                }
                break;

            case 1:
                midlet.game.paint(g);
                break;
        
        }
        // Fills the band below y=208 with black, then sets the clip back to the 176x208 area.
        g.setClip(0, 208, 176, 208);
        g.setColor(0);
        g.fillRect(0, 208, 176, 208);
        g.setClip(0, 0, 176, 208);

    }

  
    protected void keyPressed(int keyCode) {

        switch (state) {
            case 0:
                midlet.screen.onKey(keyCode);
                break;

            case 1:
                try {
                    midlet.game.handleKey(keyCode);
                } catch (RuntimeException e) {
                }
                break;

        }
    }

    /**
     * Public wrapper around getGameAction.
     */
    public final int gameAction(int keyCode) {
        return this.getGameAction(keyCode);
    }

    protected void keyReleased(int keyCode) {
        if (state == 1) {
            midlet.game.resetKeyState(keyCode);
        }
    }

    /**
     * Not a Canvas callback. It forwards a held key to the game only in state 1.
     */
    public void keyHeld(int keyCode) {
        if (state == 1) {
            midlet.game.onKeyPressed(keyCode);
        }
    }

    // Splits a number into decimal digits; without rawIndices the leading zeros are dropped
    public final static byte[] toDigits(int num, boolean rawIndices) {
        // For example, 407 gives {4,0,7}, or {0,0,4,0,7} with rawIndices. The sign is dropped.
        int cc = 0;
        byte[] b = {0, 0, 0, 0, 0};
        num = Math.abs(num);
        if (num > 0) {
            // Values above 99999 leave more than 9 in b[0].
            if (num > 9999) {
                b[0] = (byte) (num / 10000);
                num -= b[0] * 10000;
                cc = (!rawIndices) ? 5 : 0;
            }
            if (num > 999) {
                b[1] = (byte) (num / 1000);
                num -= b[1] * 1000;
                cc = (!rawIndices && (cc == 0)) ? 4 : cc;
            }
            if (num > 99) {
                b[2] = (byte) (num / 100);
                num -= b[2] * 100;
                cc = (!rawIndices && (cc == 0)) ? 3 : cc;
            }
            if (num > 9) {
                b[3] = (byte) (num / 10);
                num -= b[3] * 10;
                cc = (!rawIndices && (cc == 0)) ? 2 : cc;
            }
            b[4] = (byte) num;
            cc = (!rawIndices && (cc == 0)) ? 1 : cc;
        }

        // For 0, this returns an empty array. With rawIndices it returns five zeros.
        if (!rawIndices) {
            byte[] c = new byte[cc];
            int ccc = 0;
            for (int k = 5 - cc; k < 5; k++) {
                c[ccc] = b[k];
                ccc++;
            }
            return c;
        }

        return b;
    }
 
    // Glyph 100 is a space; a line wider than the screen is split at a space onto two rows
        public final static void drawText(Graphics g, byte[] indices,
                                      int x,
                                      int y, byte align, boolean large, boolean alt) {

        // wobble moves one step on each call made while blink is true. It turns around once
        // |wobble| passes 1.
        if (wobbling && blink) {
            if (Math.abs(wobble) > 1) {
                wobbleDir = -wobbleDir;
            }
            wobble += wobbleDir;
        }
        int len = indices.length;
        FrameSprite font;
        font = large ?
                largeFont :
                ( alt ? altFont : defaultFont);
        byte a;
        // l is the gap between split rows, and fs is the width of a space.
        int l = 2, fs = 4, dx = 0, toff = 0, spaceIndex = -1;
        for (int k = 0; k < len; k++) {
            a = indices[k];
            if (a == 100) {
                dx += fs;
                spaceIndex = k;
            } else {
                // Neighbouring glyphs overlap by one pixel.
                dx += font.widths[a] - 1;
            }
        }
            if (dx > 176 && spaceIndex != -1) {
            int ii;
            // Splits at the first space at or after the middle. If there is none, it uses the last
            // space found while measuring.
            for (ii = (len >> 1); ii < len; ii++) {
                if (indices[ii] == 100) {
                    spaceIndex = ii;
                    break;
                }
            }
            byte[] n = new byte[spaceIndex];
            // The second part starts with the space itself and is drawn frameHeight+2 pixels
            // lower. Each part may split again.
            byte[] m = new byte[len - spaceIndex];
            for (byte k = 0; k < spaceIndex; k++) {
                n[k] = indices[k];
            }
            for (byte k = 0; k < len - spaceIndex; k++) {
                m[k] = indices[k + spaceIndex];
            }
            drawText(g, n, x, y, align, large, alt);
            drawText(g, m, x, y + font.frameHeight + l, align, large, alt);
        } else {
            // The high nibble sets horizontal alignment: 1 centres and 2 right-aligns. The low
            // nibble is passed to drawFrame. For example, 16 centres with 0.
            byte ha = (byte) ((align >> 4) & (15));
            byte va = (byte) (align & (15));

            switch (ha) {
                case 1:
                    toff = -(dx >> 1);
                    break;
                case 2:
                    toff = -dx;
                    break;
            }

            for (int k = 0; k < len; k++) {
                int wob = 0;
                a = indices[k];
                if (a != 100) {
                    if (wobbling) {
                        if (a == 43){
                            wob = -wobble;
                        } else if (a == 42) {
                            wob = wobble;
                        }
                    }
                    font.drawFrame(g, a, x + toff + wob, y, 0, va);
                    toff += (font.widths[indices[k]] - 1);
                } else toff += fs;
            }
        }

    }


    /**
     * Draws text records 36 and 55, centred at x=88, on two rows 20 pixels apart.
     */
    public final static void drawMenu(Graphics g, boolean sound) {
        byte[] a;
        a = PMIDlet.texts.getRecord((short) 36);
        drawText(g, a, 88, 146, (byte) 16, false, false);
        a = PMIDlet.texts.getRecord((short) 55);
        drawText(g, a, 88, 166, (byte) 16, false, false);
    }

    /**
     * Splits text with charsPerPage as the line limit and draws the lines of the current page,
     * centred, ydelta apart. Returns true when this page reaches the end. For example, with 7
     * lines and 3 per page, page 1 returns false and page 2 returns true.
     */
    public final static boolean drawPage(Graphics g, byte[] text, int yy,
                                         int linesPerPage, int charsPerPage,
                                          int ydelta, byte style, boolean altFont) {

        byte[][] out = splitLines(text, charsPerPage);
        byte[] linea;
        boolean last = false;
        for (int k = 0; k < linesPerPage; k++) {
            if ((page * linesPerPage + k) < out.length) {
                linea = out[k + page * linesPerPage];
                try {
                    drawText(g, linea, 88, ydelta * k + yy, style, false, altFont);
                } catch (RuntimeException e) {
                }
            } else {
                last = true;
            }
        }
        if (((page + 1) * linesPerPage) >= out.length) {
            last = true;
        }
        return last;
    }

    public final static void drawScroll(Graphics g, byte[] revel, byte[] nonReveal,
                                        int revealedCount, int visibleCount,
                                        int selected, int total,
                                        int yy, int lineHeight,
                                        byte style) {
        byte[] toshow;
        int y = 0, count = visibleCount;
        // The visible window is centred on selected. For example, selected 5, count 4 and total 10
        // give entries 3 to 6, with both markers shown.
        int offset = selected - (count >> 1);
        if (offset < 0) offset = 0;
        int end = offset + count;
        if (end > total) end = total;
        if (offset > 0) {
            drawText(g, markerTop, 88, yy + lineHeight, style, false, false);
        }
        if (end < total) {
            drawText(g, markerBottom, 88, yy + ((count + 2) * lineHeight), style, false, false);
        }
        for (int k = offset; k < end; k++) {
            byte[] sep = {100};
            // Each entry label is revel, a space, then its 1-based number.
            toshow = concat(revel,
                    concat(sep, GameScreen2.toDigits(k + 1, false), false),
                    false);
            boolean alt = false;
            if (k == selected) {
                alt = true;
            }
            // Entries up to revealedCount show their label, and the selected one uses the alt
            // font. Later entries show nonReveal.
            if (k < revealedCount + 1) {
                drawText(g, toshow, 88, yy + ((y + 2) * lineHeight), style, false, alt);
            } else {
                drawText(g, nonReveal, 88, yy + ((y + 2) * lineHeight), style, false, false);
            }
            y++;
        }
    }

    // Breaks the text into lines at spaces (glyph 100), each at most maxChars long
    public final static byte[][] splitLines(byte[] texto, int maxChars) {
        byte[][] out;
        int size = texto.length;
        int[] lineas = new int[(size / maxChars) + 5];
        int k = maxChars, cc = 0;
        // Searches back from the limit to a space and cuts just after it. For example, with
        // maxChars 10, length 25 and spaces at 7 and 15, this gives lines [0,8), [8,16) and
        // [16,25).
        while (k < size) {
            // A space is needed before each candidate position.
            while (texto[k] != 100) {
                k--;
            }
            lineas[cc] = k + 1;
            cc++;
            k += maxChars + 1;
            if (k > size - 1) {
                lineas[cc] = size;
                cc++;
            }
        }
        // A text no longer than maxChars is one line.
        if (cc == 0) {
            lineas[cc] = size;
            cc++;
        }
        out = new byte[cc][];
        out[0] = subArray(texto, 0, lineas[0]);
        for (k = 1; k < cc; k++) {
            out[k] = subArray(texto, lineas[k - 1], lineas[k]);
        }
        return out;
    }

    /**
     * Copies texto[ini..fin) into a new array.
     */
    public final static byte[] subArray(byte[] texto, int ini, int fin) {
        byte[] out = new byte[fin - ini];
        int kk = 0;
        for (int k = ini; k < fin; k++) {
            out[kk] = texto[k];
            kk++;
        }
        return out;
    }

    // With wobbleMarks the result is wrapped between the wobbling glyphs 43 and 42
    public final static byte[] concat(byte[] first, byte[] second, boolean wobbleMarks) {
        byte[] alt = {100, 42};
        byte[] a = {43, 100};
        // Lengths are kept in bytes, so each input must stay under 128. With wobbleMarks, {5}
        // becomes {43,100,5,100,42}.
        byte size = (byte) first.length, t = (byte) second.length;
        // Builds a new array, and the inputs are left unchanged.
        byte[] out = new byte[size + t];
        for (int k = 0; k < size; k++) {
            out[k] = first[k];
        }
        for (int k = 0; k < t; k++) {
            out[k + size] = second[k];
        }
        if (wobbleMarks) {
            byte[] x = concat(a, out, false);
            out = concat(x, alt, false);
        }
        return out;
    }
}
