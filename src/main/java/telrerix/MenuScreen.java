/*
 * Runs the title and menu screens as a state machine in which state selects what draw renders and
 * how onKey treats keys. State 0 is the splash, 1 the title, 2 the cycling menu, 3 paged text, 4
 * text-and-glyph pairs, 5 scrolling lines, 6 a message screen also used after a failed level, and
 * 11 an exit confirmation. onKey routes keys to navigateForward, navigateBack or select and then
 * repaints the canvas. Choosing item 1 in select hands control to PMIDlet.startGame, which drops
 * this object.
 */
package telrerix;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class MenuScreen {
    private final PMIDlet midlet;
    public byte state;
    private int animTick = 0;
    private boolean pressedFlag = false;
    private boolean lastPage = false;
    private boolean flagB = false;
    private boolean flagA = false;
    public boolean visible = false;
    public boolean dirty = false;
    public boolean blink = false;    
    public int selected = 1;
    public boolean ready = false;
    public int frame = 0;
    public int offset = 0;
    public int tapCount = 0;
    public int score = 0;
    public int lives = 0;
    public int hintCount = 0;
    public int speed = 1;
    /**
     * Lines of the scrolling state 5, built by select and cleared on leaving that state.
     */
    private byte[][] messageLines = null;
	public boolean enabled = true;
    private Image image;
    public boolean drawn = false;
    public boolean finished = false;
    public boolean showMenu = true;
    public boolean[] menuEnabled = new boolean[]{false, false, false, false, false};
    /**
     * Label per menu position. Positions 5, 6 and 7 take text records 8, 40 and 9.
     */
    private byte[][] menuTexts = new byte[8][];
    /**
     * Positions 0 and 6 are hidden, and position 8 is never set and stays false, so cycling skips
     * all three.
     */
    public boolean[] menuVisible = new boolean[9];    
    public int pageIndex = 0;
    public int bestTimeCache = 0;
    public int tries = 0;
    public int mode = 0;
    /**
     * Vertical pixel offset of the scrolling lines. It starts at 28 and grows by one on each draw
     * in state 5.
     */
    public int scrollY = 0;

    public MenuScreen(PMIDlet midlet) {
        this.midlet = midlet;
        this.menuTexts[0] = PMIDlet.texts.getRecord((short)0);
        this.menuVisible[0] = false;
        this.menuTexts[1] = PMIDlet.texts.getRecord((short)1);
        this.menuVisible[1] = true;
        this.menuTexts[2] = PMIDlet.texts.getRecord((short)2);
		this.menuVisible[2] = true;
        this.menuTexts[3] = PMIDlet.texts.getRecord((short)3);
		this.menuVisible[3] = true;
        this.menuTexts[4] = PMIDlet.texts.getRecord((short)4);
		this.menuVisible[4] = true;
        this.menuTexts[5] = PMIDlet.texts.getRecord((short)8);
		this.menuVisible[5] = true;
        this.menuTexts[6] = PMIDlet.texts.getRecord((short)40);
		this.menuVisible[6] = false;        
        this.menuTexts[7] = PMIDlet.texts.getRecord((short)9);
		this.menuVisible[7] = true;
        this.selected = 1;
    }

    /**
     * Without skipSplash this starts at the splash screen, whose drawSplash loads the background
     * image. With skipSplash it jumps to the menu, so the image must be loaded here for
     * drawBackground.
     */
    public final void enterState(boolean skipSplash) {
        this.mode = 1;
        this.bestTimeCache = Settings.bestTime;
        if (!skipSplash) {
            this.state = 0;
        } else {
            this.state = 2;
            this.selected = 1;
            
            try {
                this.image = Image.createImage("/telrerix/png/ss.png");
            } catch (IOException e) {
                this.image = null;
            }
        }
    }

    /**
     * Moves right or onward within the current state.
     */
    private final void navigateForward() {
        switch (this.state) {
            case 2:
            	// Example: from position 7, moving forward reaches 8 (hidden), wraps to 0 (hidden)
            	// and stops at 1.
            	do {
                if (++this.selected == this.menuVisible.length) {
                    this.selected = 0;
                }
            	} while (!this.menuVisible[this.selected]);
                break;
            case 3:
                // lastPage was set by the previous state 3 draw. Forward turns the page until the
                // last page, then returns to the menu.
                if (!this.lastPage) {
                    GameScreen2.page++;
                    break;
                }
                this.state = 2;
                break;
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            default:
                break;
            // Forward on the exit confirmation quits the MIDlet.
            case 11:
                this.midlet.exit();
        }

    }

    /**
     * Moves left or back within the current state. Leaving most states for the menu restarts music
     * track 0.
     */
    private final void navigateBack() {
    	switch (this.state) {
    		case 2:
            	// Example: from position 1, moving back reaches 0 (hidden), wraps to 8 (hidden)
            	// and stops at 7.
            	do {
    			if (--this.selected < 0) {
                    this.selected = this.menuVisible.length - 1;
                }
            	} while (!this.menuVisible[this.selected]);
    			break;
    		case 3:
    			this.lastPage = false;
                // Steps back one page, or leaves for the menu when already on page 0.
                if(GameScreen2.page > 0) {
                    GameScreen2.page--;
                } else {
                	GameScreen2.page = 0;
                    this.state = 2;
                    SoundPlayer.playMidi((byte)0);
                }
                break;
            case 4:
            	this.state = 2;
                SoundPlayer.playMidi((byte)0);
                break;
            case 5:
            	SoundPlayer.playMidi((byte)0);
                // Dropped so the next visit rebuilds the lines.
                this.messageLines = null;
                this.state = 2;
                break;
            case 6:
            	SoundPlayer.playMidi((byte)0);
                this.midlet.levelFailed = false;
                this.state = 2;
                break;
            case 11:
            	this.state = 2;
                SoundPlayer.playMidi((byte)0);
    	}

    }

    public final void onKey(int keyCode) {
    	switch (this.state) {
    		case 0:
		        // Splash and title react only to the 5 key.
		        if (Canvas.KEY_NUM5 == keyCode) {
		        	this.state = 1;
		        }
    			break;
    		case 1:
		        if (Canvas.KEY_NUM5 == keyCode) {
			    	this.state = 2;
			        this.selected = 1; 
			        // Releases the ClockThread spin and switches it to the menu tick period, so
			        // ticks and repaints start from here.
			        this.midlet.canvas.ticker.waiting = false;
			        this.midlet.canvas.ticker.periodMs = ClockThread.tickDelay;
			        SoundPlayer.playMidi((byte)0);
		        }
    			break;
    		default:
		        // Key codes -6, -7 and 8 are checked first, so they skip the game-action checks
		        // below.
		        if (keyCode == -6) {
		        	this.navigateBack();
		        } else if (keyCode == -7) {
		        	this.navigateForward();
		        } else if (keyCode == 8) {
		        	this.select();
		        } else {
			        // These three are separate ifs, not an else chain, so one key code matching
			        // several tests would run each matching action in turn.
			        if (Canvas.RIGHT == this.midlet.canvas.gameAction(keyCode) || Canvas.KEY_NUM6 == keyCode) {
			        	this.navigateForward();
			        }
			        if (Canvas.LEFT == this.midlet.canvas.gameAction(keyCode) || Canvas.KEY_NUM4 == keyCode) {
			        	this.navigateBack();
			        }
			        if (Canvas.KEY_NUM5 == keyCode || Canvas.FIRE == this.midlet.canvas.gameAction(keyCode)) {
			        	this.select();
			        }
		        }
    	}
        this.midlet.canvas.repaint();
    }

    /**
     * Fills the 176×208 area white, draws the clouds, and then draws the content of the current
     * state on top.
     */
    public final void draw(Graphics graphics) {
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        int height = 208;
        int line = 10;
        int width = 176;
        int spacing = 15;
        int margin = 5;
        graphics.setClip(0, 0, width, height);
        graphics.setColor(0xFFFFFF);
        graphics.fillRect(0, 0, width, height);
        graphics.setColor(0xFFFFFF);
        // wobbling is true while the clouds and the current state draw.
        GameScreen2.wobbling = true;
        this.midlet.canvas.drawClouds(graphics);
        switch (this.state) {
	        case 0:
	        	drawSplash(graphics);
	            break;
	        case 1:
	            drawBackground(graphics);
	            if (!GameScreen2.blink) {
	                GameScreen2.drawMenu(graphics, true);
	            }
	            break;
	        case 2:
	            drawBackground(graphics);
	            GameScreen2.wobbling = true;
	            byte[] suffix = new byte[0];
	            byte[] label;
	            // Position 4 shows record 4 or 5 depending on Settings.musicOn instead of its
	            // stored label, so the shown label follows the setting.
	            if(this.selected == 4) {
	            	label = PMIDlet.texts.getRecord(Settings.musicOn ? (short) 4 : (short) 5);
	            } else {
	            	label = this.menuTexts[this.selected];
	            }
	            GameScreen2.drawText(graphics, 
	                            GameScreen2.concat(label, suffix, true), 
	                            width / 2, 
	                            156, (byte)17, 
	                            true, false);
	            break;
	        case 3: {
	            // The result is kept in lastPage, which decides whether forward turns a page or
	            // leaves.
	            this.lastPage = GameScreen2.drawPage(graphics, 
	                    PMIDlet.texts.records[46], spacing * 2 + 5, 7, (spacing + 13), 18, (byte)16, true);
	
	            GameScreen2.drawText(graphics, PMIDlet.texts.getRecord((short) 16), 
	                            margin, height - margin, (byte)2, 
	                            false, false);
	            GameScreen2.drawText(graphics, PMIDlet.texts.getRecord((short) 17), 
	                            width - margin, height - margin, 
	                            (byte)34, false, false);
	        }
	        break;
	        case 4: {
	            // One single-byte array is reused: each pair draws a text record, then glyph[0]
	            // below it. y runs 14, 25, 45, 56, 76, 87 and so on until the last glyph at 180.
	            byte[] glyph = new byte[]{2};
	            int lineGap = 11;
	            int y = 14;
	            GameScreen2.drawText(graphics, PMIDlet.texts.getRecord((short) 18), width / 2, y, (byte)16, false, false);
	            y += lineGap;
	            GameScreen2.drawText(graphics, glyph, width / 2, y, (byte)16, true, false);
	            y += 20;
	            glyph[0] = 6;
	            GameScreen2.drawText(graphics, PMIDlet.texts.getRecord((short) 21), width / 2, y, (byte)16, false, false);
	            y += lineGap;
	            GameScreen2.drawText(graphics, glyph, width / 2, y, (byte)16, true, false);
	            y += 20;
	            glyph[0] = 4;
	            GameScreen2.drawText(graphics, PMIDlet.texts.getRecord((short) 20), width / 2, y, (byte)16, false, false);
	            y += lineGap;            
	            GameScreen2.drawText(graphics, glyph, width / 2, y, (byte)16, true, false);
	            y += 20;
	            glyph[0] = 5;
	            GameScreen2.drawText(graphics, PMIDlet.texts.getRecord((short) 50), width / 2, y, (byte)16, false, false);
	            y += lineGap;            
	            GameScreen2.drawText(graphics, glyph, width / 2, y, (byte)16, true, false);
	            y += 20;
	            glyph[0] = 8;
	            GameScreen2.drawText(graphics, PMIDlet.texts.getRecord((short) 48), width / 2, y, (byte)16, false, false);
	            y += lineGap;            
	            GameScreen2.drawText(graphics, glyph, width / 2, y, (byte)16, true, false);
	            y += 20;
	            glyph[0] = 0;
	            GameScreen2.drawText(graphics, PMIDlet.texts.getRecord((short) 49), width / 2, y, (byte)16, false, false);          
	            y += lineGap;            
	            GameScreen2.drawText(graphics, glyph, width / 2, y, (byte)16, true, false);
	
	            GameScreen2.drawText(graphics, PMIDlet.texts.getRecord((short) 16), margin, height - margin, (byte)2, 
	                            false, false);
	        }
	        break;
	        case 5: 
	            // Scrolling credits: lines move up by one pixel per frame.
	            int lineSpacing = 15;
	            int startY = height;
	            int lineCount = this.messageLines.length;
	            line = 0;
	
	            while (true) {
	                if (line >= lineCount) {
						GameScreen2.drawText(graphics, PMIDlet.texts.getRecord((short) 16), margin, height - margin, 
	                            (byte)2, false, false);
	                	break;
	                }
	
	                if (width + lineSpacing * line - this.scrollY - 10 > 0 && startY + lineSpacing * line - this.scrollY < height - 20) {
		                GameScreen2.drawText(graphics, this.messageLines[line], width / 2, startY + lineSpacing * line - this.scrollY, 
	                               (byte)16, false, false);
	                }
	                ++line;
	            }
	            // The scroll advances one pixel per draw call, so its speed follows the repaint
	            // rate.
	            this.scrollY++;
	            break;
	        case 6: {
	        	GameScreen2.drawText(graphics, PMIDlet.texts.getRecord((short) 40), width / 2, 20, (byte)17, true, false);
	
	            GameScreen2.drawText(graphics, PMIDlet.texts.getRecord((short) 16), margin, height - margin,
	                            (byte)2, false, false);
	        }
	        break;
	        case 7:
	        case 8:
	        case 9:
	        case 10:
	        default:
	            break;
	        case 11:
	            GameScreen2.drawText(graphics, PMIDlet.texts.getRecord((short) 13), 
	                           width / 2, height / 2, (byte)17, true, false);
	            GameScreen2.drawText(graphics, PMIDlet.texts.getRecord((short) 15), margin, height - margin, 
	                            (byte)2, false, false);
	
	            GameScreen2.drawText(graphics, PMIDlet.texts.getRecord((short) 14), 
	                            width - margin, height - margin, (byte)34, false, false);
	    }
    }

    /**
     * Acts only on the menu (state 2). Each case switches to the screen for the selected position.
     */
    private final void select() {
        if (this.state == 2) {
            switch (this.selected) {
                case 1:
                    // Starting the game drops this screen via startGame.
                    this.midlet.startGame();
                    return;
                case 2:
                    this.state = 3;
            		GameScreen2.page = 0;
            		lastPage = false;
                    return;
                case 3:
                	this.state = 4;
                	return;
                case 4: 
                	// writeBool updates musicOn only when the write succeeds. The branch then
                	// plays track 0 if music is now on and track 100 otherwise.
                	Settings.writeBool(Settings.musicRecordId, !Settings.musicOn);
                	if (Settings.musicOn) {
                		SoundPlayer.playMidi((byte)0);
                	} else {
                		SoundPlayer.playMidi((byte)100);
                	}
                	return;
                case 5: 
	                SoundPlayer.playMidi((byte)1);
	                // Builds 19 lines for the scroll. The single-byte blankLine array is shared at
	                // positions 1, 6, 9 and 16.
	                this.messageLines = new byte[19][];
	                byte[] blankLine;
	                this.messageLines[0] = PMIDlet.texts.getRecord((short) 41);
	                this.messageLines[1] = blankLine = new byte[]{100};
	                this.messageLines[2] = PMIDlet.texts.getRecord((short) 24);
	                this.messageLines[3] = PMIDlet.texts.getRecord((short) 25);
	                this.messageLines[4] = PMIDlet.texts.getRecord((short) 26);
	                this.messageLines[5] = PMIDlet.texts.getRecord((short) 27);
	                this.messageLines[6] = blankLine;
	                this.messageLines[7] = PMIDlet.texts.getRecord((short) 28);
	                this.messageLines[8] = PMIDlet.texts.getRecord((short) 29);
	
	                this.messageLines[9] = blankLine;
	                this.messageLines[10] = PMIDlet.texts.getRecord((short) 30);
	                this.messageLines[11] = PMIDlet.texts.getRecord((short) 31);
	                this.messageLines[12] = PMIDlet.texts.getRecord((short) 32);
	                this.messageLines[13] = PMIDlet.texts.getRecord((short) 33);
	                this.messageLines[14] = PMIDlet.texts.getRecord((short) 24);
	                this.messageLines[15] = PMIDlet.texts.getRecord((short) 34);
	                
	                this.messageLines[16] = blankLine;
	                this.messageLines[17] = PMIDlet.texts.getRecord((short) 35);
	                this.messageLines[18] = PMIDlet.texts.getRecord((short) 47);
	                this.state = 5;
	                this.scrollY = 28;
                	return;
                case 6:
	                this.state = 6;
	                SoundPlayer.playMidi((byte)1);
	                return;
                case 7: 
	                this.state = 11;
                	return;
            }
        }
    }

    private final void drawSplash(Graphics graphics) {
        try {
            // Loaded on every splash frame and drawn centred.
            this.image = Image.createImage("/telrerix/png/ps.png");
        } catch (IOException e) {
            this.image = null;
        }

        // The splash image is drawn first. ss.png is then reloaded into image so that
        // drawBackground has it once the title state starts.
        graphics.drawImage(this.image, 88, 104, Graphics.HCENTER | Graphics.VCENTER);
        try {
            this.image = Image.createImage("/telrerix/png/ss.png");
        } catch (IOException e) {
            this.image = null;
        }
    }

    /**
     * Relies on image having been loaded by enterState or drawSplash.
     */
    private final void drawBackground(Graphics graphics) {
        graphics.drawImage(this.image, 88, 104, Graphics.HCENTER | Graphics.VCENTER);
    }

}
