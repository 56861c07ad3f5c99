/*
 * Drives one game screen as a byte-coded state machine that starts in level select (9). handleKey
 * maps device keys onto five codes and routes them by state to advance, goBack and activate. paint
 * draws whatever the current state shows. Loading (state 5) is spread over paint calls, one step
 * per frame, and builds the Board and Actors that play (6) and the overlay states later draw over.
 * onKeyPressed and updateCamera act on the static Actors arrays for the controlled character, and
 * the menu, camera and level counters are static.
 */
package telrerix;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class GameScreen {

	/**
	 * Set by the constructor to the newest screen.
	 */
	public static GameScreen instance;
	/**
	 * Highlighted item in the state-1 menu, 0 to 4, wrapped by advance and goBack; paintState also
	 * uses it to index texts.
	 */
	public static int menuIndex = 0;
	public static int stageIndex = 0;
	public static int hits = 0;
	public static int step = 0;
	/**
	 * Zero-based level being played; the intro shows round + 1, and activate in state 10 moves it
	 * on and saves it as progress when higher.
	 */
	public static int round = 0;
	/**
	 * Reset to 0 at each load; in play, paintState draws this many dot glyphs.
	 */
	public static int frame = 0;
	/**
	 * Level highlighted in select (state 9), kept in 0..maxSelection, and copied to round when
	 * advance starts it.
	 */
	public static int selection = 0;
	public static int maxRounds = 14;
	public static int maxSelection = 0;
	/**
	 * Passed to drawScroll as the number of level rows shown at once.
	 */
	public static int visibleLevels = 6;
	/**
	 * Top-left of the view in board pixels, eased toward the target by updateCamera.
	 */
	public static int camX = 0;
	public static int camY = 0;
	/**
	 * Per-frame camera step, never negative; easeCamera picks the direction.
	 */
	public static int velX = 0;
	public static int velY = 0;
	/**
	 * Look-ahead added to the camera target in the direction of travel, cleared by resetKeyState.
	 */
	public static int offsetX = 0;
	public static int offsetY = 0;
	/**
	 * Widths of the two status bars in play; 47 is the full outline width.
	 */
	public static int barWidthA = 47;
	public static int barWidthB = 47;
	public static boolean keyPressed = false;
	public Board level;
	public Actors actors;
	public boolean paused;
	/**
	 * Screen state code; handleKey, activate and paint all branch on it.
	 */
	public byte state;
	/**
	 * True while paintIntro is still building the level; activate in state 5 waits for it to
	 * clear.
	 */
	public boolean loading;
	/**
	 * Whether the controlled character was in state 5 at the last camera update, so a drop back to
	 * state 4 can keep the look-ahead for one frame.
	 */
	public boolean wasMoving;
	/**
	 * Bounce between 0 and about the bar width in steps of 3 to animate the bar colours.
	 */
	public int pulseA;
	public int pulseB;
	public boolean pulseARising;
	public boolean pulseBRising;
	private final PMIDlet app;
	private GameScreen2 ui;
	private final int itemCount;
	private byte[][] texts;
	/**
	 * Menu items that advance and goBack may land on; the constructor sets all of them true.
	 */
	private final boolean[] itemEnabled;

	/**
	 * Starts in level select with the cursor and its upper bound on the saved progress, and caches
	 * the five menu labels; label 1 depends on the music setting.
	 */
	public GameScreen(PMIDlet parent) {
		this.itemCount = 5;
		this.pulseA = 0;
		this.pulseB = 0;
this.paused = false;
this.state = 1;
this.loading = true;
this.wasMoving = true;
this.pulseARising = true;
this.pulseBRising = true;
		instance = this;
		this.app = parent;
		this.ui = parent.canvas;
		stageIndex = 0;
		hits = 0;
		step = 0;
		selection = Settings.progressValue;
		frame = 0;
		maxSelection = Settings.progressValue;
		this.state = 9;
		this.texts = new byte[5][];
		this.texts[0] = PMIDlet.texts.getRecord((short) 0);
		this.texts[1] = PMIDlet.texts.getRecord(Settings.musicOn ? (short) 4 : (short) 5);
		this.texts[2] = PMIDlet.texts.getRecord((short) 37);
		this.texts[3] = PMIDlet.texts.getRecord((short) 9);
		this.texts[4] = PMIDlet.texts.getRecord((short) 10);
		this.itemEnabled = new boolean[5];
		for (byte i = 0; i < 5; i++) {
			itemEnabled[i] = true;
		}
		this.itemEnabled[1] = true;
	}

	public final void resetStep() {
		step = 0;
	}

	/**
	 * Right key (code 54): cycles the menu forward, starts the chosen level from select, restarts
	 * from states 7 and 11, or exits from 4; other states ignore it.
	 */
	private final void advance() {
		switch (state) {
		case 1:
			// Wraps 4 to 0 and skips disabled entries; with every entry enabled it steps once.
			do {
				if (++menuIndex == 5) {
					menuIndex = 0;
				}
			} while (!this.itemEnabled[menuIndex]);
			break;
		case 9:
			// Arms loading for round = selection; paintIntro then runs steps 0 to 5.
			this.loading = true;
			step = 0;
			round = selection;
			frame = 0;
			this.state = 5;
			break;
		case 7:
		case 11:
			this.app.restartGame();
			break;
		case 4:
			this.app.exit();
			round = 0;
			break;
		}
	}

	/**
	 * Left key: cycles the menu backward, returns from 7 and 4 to the menu, and restarts the game
	 * from 2.
	 */
	private final void goBack() {
		switch (state) {
		case 1:
			do {
				if (--menuIndex < 0) {
					menuIndex = 4;
				}
			} while (!this.itemEnabled[menuIndex]);
			break;
		case 7:
			this.state = 1;
			break;
		case 2:
			frame = 0;
			this.app.restartGame();
			break;
		case 4:
			this.state = 1;
			break;
		}
	}

	/**
	 * Select key (53): in the menu runs the highlighted item, in 10 moves to the next level, in 2
	 * reloads, and in 5 starts play once loading is done.
	 */
	private final void activate() {
		switch (state) {
		case 1:
			switch (menuIndex) {
			case 4:
				this.app.game.loading = true;
				step = 0;
				frame = 0;
				this.app.game.state = 5;
				break;
			case 3:
				this.state = 4;
				break;
			case 0:
				this.state = 6;
				this.app.canvas.ticker.paused = false;
				break;
			case 1:
				// Toggles the stored music flag; paintState refreshes texts[1] each frame so the
				// label follows.
				Settings.writeBool(Settings.musicRecordId, !Settings.musicOn);
				break;
			case 2:
				this.state = 7;
				break;
			}
			break;
		case 10:
			SoundPlayer.playMidi((byte) 1);
			// Example: finishing round 12 gives 13, below 14, so progress is saved if higher and
			// level 13 loads; finishing round 13 gives 14 and leads to state 11.
			round++;
			// Dropping both lets the intro rebuild them from scratch.
			level = null;
			actors = null;
			if (round < maxRounds) {
				if (round > Settings.progressValue) {
					Settings.writeInt(Settings.progressRecordId, round);
					Settings.progressValue = round;
				}
				this.loading = true;
				step = 0;
				this.state = 5;
			} else {
				state = 11;
			}
			break;
		case 2:
			frame = 0;
			loading = true;
			step = 0;
			level = null;
			actors = null;
			stageIndex = 0;
			hits = 0;
			// The failure flag is consumed here and sends the player to state 12, where the right
			// key reloads; otherwise the same round reloads at once.
			if (this.app.levelFailed) {
				state = 12;
				this.app.levelFailed = false;
			} else {
				this.state = 5;
			}
			break;
		case 5:
			// loading is cleared after step 5, so the key only starts play once loading has
			// finished.
			if (!this.loading) {
				this.state = 6;
				SoundPlayer.playMidi((byte) 100);
				this.app.canvas.ticker.elapsedMs = Defaults.counterStart;
			}
			break;
		}
	}

	/**
	 * Game actions become the codes 52, 54, 50, 56 and 53, the values of Canvas.KEY_NUM4, 6, 2, 8
	 * and 5, which onKeyPressed also matches.
	 */
	public final void handleKey(int keyCode) {
		// button constants
		final int right=54, left=52, up=50, down=56, select=53;
		final int rightSoft=-7, leftSoft=-6, altSelect=8;

		// Soft keys skip the game-action lookup so they keep their own codes.
		if (keyCode != leftSoft && keyCode != rightSoft) {
			if (Canvas.LEFT == this.app.canvas.gameAction(keyCode)) {
				keyCode = left;
			} else if (Canvas.RIGHT == this.app.canvas.gameAction(keyCode)) {
				keyCode = right;
			} else if (Canvas.DOWN == this.app.canvas.gameAction(keyCode)) {
				keyCode = down;
			} else if (Canvas.UP == this.app.canvas.gameAction(keyCode)) {
				keyCode = up;
			} else if (Canvas.FIRE == this.app.canvas.gameAction(keyCode)) {
				keyCode = select;
			}
		}
		// In play a soft key pauses into the menu; any other key is handed to the ticker as the
		// held key.
		if (state == 6) {
			if (keyCode == leftSoft || keyCode == rightSoft) {
				this.resetToMenu();
			} else {
				this.app.canvas.ticker.heldKey = keyCode;
			}
		} else {
			// Outside play the soft keys act as left and right, and code 8 acts as select.
			if (keyCode == leftSoft) {
				keyCode = left;
			} else if (keyCode == rightSoft) {
				keyCode = right;
			} else if (keyCode == altSelect) {
				keyCode = select;
			}
			// States 1, 4, 7, 5, 10, 2 and 11 share the right, left and select dispatch; 9 and 12
			// have their own keys, and any other state ignores input.
			if (this.state != 1 && this.state != 4 && this.state != 7
					&& this.state != 5 && this.state != 10
					&& this.state != 2 && this.state != 11) {
				if (this.state == 9) {
					switch (keyCode) {
					// Select and down both move to a later level, capped at maxSelection so only
					// unlocked levels can be chosen.
					case select:
					case down:
						if (++selection > maxSelection) {
							selection = maxSelection;
						}
						break;
					case right:
						this.advance();
						break;
					case up:
						if (--selection < 0) {
							selection = 0;
						}
						break;
					}
				} else if (this.state == 12) {
					switch (keyCode) {
					case right:
						this.loading = true;
						step = 0;
						frame = 0;
						this.state = 5;
						break;
					}
				}
			} else if (keyCode == right) {
				this.advance();
			} else if (keyCode == left) {
				this.goBack();
			} else if (keyCode == select) {
				this.activate();
			}
		}
	}

	/**
	 * Clears the held key and the look-ahead, and stops the character's move unless it is in state
	 * 5; the key code is not read.
	 */
	public final void resetKeyState(int keyCode) {
		this.ui.ticker.heldKey = 0;
		if (Actors.state[Actors.playerIndex] != 5) {
			Actors.subState[Actors.playerIndex] = 0;
		}
		offsetX = 0;
		offsetY = 0;
	}

	/**
	 * Applies a digit key to the controlled character through the static Actors arrays; nothing
	 * happens until actors exists.
	 */
	public final void onKeyPressed(int keyCode) {
		keyPressed = true;
		if (actors != null) {
			switch (keyCode) {
			case Canvas.KEY_NUM4:
				// In state 4, a press with nothing blocking behind switches to state 5, and a
				// character in state 5 passes the direction on to its target.
				Actors.subState[Actors.playerIndex] = 4;
				if (Actors.state[Actors.playerIndex] == 4 && !Actors.blockedBehind(Actors.playerIndex, 4)) {
					Actors.state[Actors.playerIndex] = 5;
				}
				if (Actors.state[Actors.playerIndex] == 5) {
					Actors.subState[Actors.target[Actors.playerIndex]] = 4;
				}
				break;
			case Canvas.KEY_NUM6:
				Actors.subState[Actors.playerIndex] = 3;
				if ((Actors.state[Actors.playerIndex] == 4) && !Actors.blockedBehind(Actors.playerIndex, 3)) {
					Actors.state[Actors.playerIndex] = 5;
				}
				if (Actors.state[Actors.playerIndex] == 5) {
					Actors.subState[Actors.target[Actors.playerIndex]] = 3;
				}
				break;
			case Canvas.KEY_NUM5:
				boolean blocked = false;
				// Character 1 first tries interactAction; only when that returns false, or for
				// character 0, does a character outside state 5 fall back to subState 5 (disguised
				// 0) or pullLever.
				if ((Actors.playerIndex == 1) && (Actors.state[Actors.playerIndex] != 5)) {
					blocked = this.actors.interactAction(Actors.playerIndex);
				}
				if (((Actors.playerIndex != 1) || !blocked) && (Actors.state[Actors.playerIndex] != 5)) {
					if ((Actors.playerIndex == 0) && (Actors.disguise != 0)) {
						Actors.subState[Actors.playerIndex] = 5;
					} else {
						this.actors.pullLever(Actors.playerIndex);
					}
				}
				break;
			case Canvas.KEY_NUM2:
				if ((Actors.state[Actors.playerIndex] != 4) && (Actors.state[Actors.playerIndex] != 5)) {
					Actors.subState[Actors.playerIndex] = 1;
				}
				break;
			case Canvas.KEY_NUM0:
				if (Actors.playerIndex == 0) {
					this.actors.tryTransform();
				}
				this.resetKeyState(keyCode);
				break;
			case Canvas.KEY_NUM8:
				// Swaps control between characters 0 and 1 and clears the held input so the new
				// one starts still.
				Actors.playerIndex = (Actors.playerIndex == 0) ? (byte) 1 : (byte) 0;
				this.resetKeyState(keyCode);
				break;
			}
		} else {
			return;
		}
	}

	/**
	 * Computes where the view should sit around the controlled character and moves the camera a
	 * step toward it, or jumps there when snap is true.
	 */
	public final void updateCamera(boolean snap) {
		boolean wasBlocked = false;
		// Going from state 5 to 4 keeps the last horizontal look-ahead for one update instead of
		// clearing it.
		if ((Actors.state[Actors.playerIndex] == 4) && this.wasMoving) {
			wasBlocked = true;
		}
		this.wasMoving = false;
		if (Actors.state[Actors.playerIndex] == 5) {
			this.wasMoving = true;
		}
		if (Actors.speedX[Actors.playerIndex] > 0 && ((Actors.subState[Actors.playerIndex] == 3) || (Actors.disguise == 3))) {
			offsetX = 88;
		} else if (Actors.speedX[Actors.playerIndex] < 0 && ((Actors.subState[Actors.playerIndex] == 4) || (Actors.disguise == 3))) {
			offsetX = -88;
		} else if (!wasBlocked) {
			offsetX = 0;
		}
		// Cuts the look-ahead to two thirds: 88 becomes 176 / 3 = 58.
		if ((Actors.playerIndex == 0 && Actors.disguise == 2)|| (Actors.playerIndex == 1) || (Actors.state[Actors.playerIndex] == 4)|| (Actors.state[Actors.playerIndex] == 5)) {
			offsetX = (offsetX << 1) / 3;
		}
		if (Actors.speedY[Actors.playerIndex] > 0) {
			offsetY = 69;
		} else if (Actors.speedY[Actors.playerIndex] < 0) {
			offsetY = -69;
		} else {
			offsetY = 0;
		}
		int sideX = 0;
		int sideY = 0;
		// Half the disguise's sprite size centres the target; undisguised character 0 and
		// character 1 use 8 and 21.
		if (Actors.playerIndex != 1 && (Actors.playerIndex != 0 || Actors.disguise != 0)) {
			sideX = Actors.charWidths[Actors.disguise] >> 1;
			sideY = Actors.charHeights[Actors.disguise] >> 1;
		} else {
			sideX = 8;
			sideY = 21;
		}
		if ((Actors.state[Actors.playerIndex] == 4) || (Actors.state[Actors.playerIndex] == 5)) {
			if (!Actors.facingLeft[Actors.playerIndex]) {
				sideX = 19;
			} else {
				sideX = 0;
			}
		}
		// 88 is half the 176-pixel view width. Example: posY 300, sideY 21 and offsetY 0 give
		// targetY 390 and a camera target of 182.
		int targetX = Actors.posX[Actors.playerIndex] + sideX - 88 + offsetX;
		int targetY = Actors.posY[Actors.playerIndex] + sideY + 69 + offsetY;
		int camTargetY = targetY - 208;
		if (snap) {
			camX = targetX;
			camY = camTargetY;
			velX = 0;
			velY = 0;
		} else {
			int dx = Math.abs(camX - targetX);
			int dy = Math.abs(camY - camTargetY);
			if (dx > 0) {
				// dx/4 - dx/6 is about dx/12, so the camera slows as it closes in; dx 120 gives 30
				// - 20 = 10, and with disguise 3 it gives 40 - 20 = 20.
				velX = (dx >> 2) - (dx / 6);
				if (Actors.disguise == 3) {
					velX = (dx / 3) - (dx / 6);
				}
			} else {
				velX = 0;
			}

			if (dy > 0) {
				velY = (dy >> 2) - (dy / 6);
			} else {
				velY = 0;
			}
		}
		this.easeCamera(targetX, camTargetY);
	}

	/**
	 * Steps each axis by its velocity toward the target, then clamps the view to the board of 22
	 * by 21-pixel cells.
	 */
	private final void easeCamera(int targetX, int targetY) {
		if (camX < targetX) {
			camX += velX;
		} else {
			camX = camX - velX;
		}
		if (camY < targetY) {
			camY += velY;
		} else {
			camY = camY - velY;
		}
		// Clamping comes after easing, so overshoot never leaves the map. Example: width 20 gives
		// 440 - 176 = 264. On a board narrower than the screen, maxX is negative and the second
		// check keeps camX at 0.
		int maxX = Board.width * 22 - 176;
		if (camX > maxX) {
			camX = maxX;
		}
		if (camX < 0) {
			camX = 0;
		}
		int maxY = Board.height * 21 - 11 - 208;
		// The top may sit 22 pixels above the board, and the lower bound is checked only when the
		// upper one is not hit.
		if (camY < -22) {
			camY = -22;
		} else if (camY > maxY) {
			camY = maxY;
		}
	}

	/**
	 * Full-screen states draw over the cloud backdrop without the level, the intro also loads, and
	 * every other state draws the level under paintState's overlay.
	 */
	public final void paint(Graphics g) {
		// Read once so the branch matches the state at entry even if a call changes it.
		byte current = state;
		this.debugLog("***************************************************************************************");
		if (current == 10) {
			app.canvas.drawClouds(g);
			GameScreen2.drawText(g, PMIDlet.texts.getRecord((short) 42), 88, 104, (byte) 17, true, false);
			if (GameScreen2.blink) {
				GameScreen2.drawMenu(g, true);
			}
		} else if (current == 9) {
			// Runtime errors while drawing the select list are swallowed, so that frame just shows
			// less.
			try {
				int markX = 14;
				int markY = 55;
				app.canvas.drawClouds(g);
				GameScreen2.drawText(g, PMIDlet.texts.getRecord((short) 45), 88, 26, (byte) 16, true, false);
				// Read back each frame so newly saved progress widens the choice.
				maxSelection = Settings.progressValue;
				GameScreen2.drawScroll(g, PMIDlet.texts.getRecord((short) 43), PMIDlet.texts.getRecord((short) 44), maxSelection, visibleLevels, selection, maxRounds, markY, markX, (byte) 17);
				GameScreen2.drawText(g, PMIDlet.texts.getRecord((short) 14), 171, 203, (byte) 34, false, false);
			} catch (RuntimeException e) {
			}
		} else if (current == 11) {
			app.canvas.drawClouds(g);
			GameScreen2.page = 0;
			GameScreen2.drawPage(g, PMIDlet.texts.records[52], 45, 7, 28, 17, (byte) 16, false);
			GameScreen2.drawText(g, PMIDlet.texts.getRecord((short) 14), 171, 203, (byte) 34, false, false);
		} else if (current == 12) {
			app.canvas.drawClouds(g);
			GameScreen2.drawText(g, PMIDlet.texts.getRecord((short) 40), 88, 20, (byte) 17, true, false);
			GameScreen2.drawText(g, PMIDlet.texts.getRecord((short) 14), 171, 203, (byte) 34, false, false);
		} else if (current == 5) {
			// Each load starts undisguised.
			Actors.disguise = 0;
			this.paintIntro(g);
		} else {
			// Only play (state 6) moves the actors; the other states draw the frozen level under
			// their overlay, so level and actors must already exist here.
			if (current == 6) {
				this.actors.updateAll(g);
			}
			this.updateCamera(false);
			this.level.draw(g);
			this.actors.paintActors(g);
			this.paintState(g);
		}
	}

	/**
	 * Shows the level label and a progress bar and performs one loading step per call; once
	 * loading is done the menu blinks and activate can start play.
	 */
	private final void paintIntro(Graphics g) {
		// The label is record 43, the byte 100 and the one-based level number.
		byte[] label = GameScreen2.concat(PMIDlet.texts.getRecord((short) 43), GameScreen2.concat(new byte[] { 100 }, GameScreen2.toDigits(round + 1, false), false), false);
		this.app.canvas.drawClouds(g);
		GameScreen2.drawText(g, label, 88, 26, (byte) 16, true, false);
		if (this.loading) {
			int barLeft = 20;
			int barTop = 104;
			int textY = 156;
			int barHeight = 7;
			int barWidth = 136;
			int cellWidth = 22;
			g.setColor(0);
			// Filled width is 22 * (step + 1): step 0 shows 22 and step 5 shows 132 of the
			// 136-pixel outline.
			g.fillRect(barLeft, barTop, cellWidth * (step + 1), barHeight);
			g.setColor(4473924);
			g.drawRect(barLeft, barTop, barWidth, barHeight);
			GameScreen2.drawText(g, PMIDlet.texts.getRecord((short) 39), 88, textY, (byte) 16, true, false);
			// Order matters: the Board must exist before setTheme and loadLevel, and Actors before
			// reset; step 0 falls through and also builds the Board.
			switch (step) {
			case 5:
				this.loading = false;
				break;
			case 0:
				this.resetStep();
				this.app.canvas.ticker.paused = false;
			case 1:
				this.level = new Board(this.app);
				break;
			case 2:
				this.actors = new Actors(this.app);
				break;
			case 3:
				// Theme and level errors are printed and loading goes on, so the intro does not
				// stall.
				try {
					level.setTheme(round);
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
				try {
					level.loadLevel(round);
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
				break;
			case 4:
				this.actors.reset(round);
				break;
			}
			// Also runs after step 5, but loading is then false, so no step repeats.
			step++;
		} else if (GameScreen2.blink) {
			GameScreen2.drawMenu(g, true);
		}
	}

	/**
	 * Draws the state's overlay over the level: the menu label, the play status bar, or the texts
	 * of the prompt states.
	 */
	private final void paintState(Graphics g) {
		int leftX = 3;
		int barH = 7;
		int centerX = 88;
		int centerY = 104;
		switch (this.state) {
		case 1: {
			byte[] empty = new byte[0];
			// Refreshed every frame so a music toggle shows at once.
			this.texts[1] = PMIDlet.texts.getRecord(Settings.musicOn ? (short) 4 : (short) 5);
			GameScreen2.drawText(g, GameScreen2.concat(this.texts[menuIndex], empty, true), centerX, 134, (byte) 17, false, false);
			GameScreen2.drawText(g, PMIDlet.texts.getRecord((short) 11), centerX, centerY, (byte) 17, true, false);
			break;
		}
		case 6: {
			byte dotGlyph = 59;
			byte[] dots = new byte[frame];
			for (int idx = 0; idx < frame; idx++) {
				dots[idx] = dotGlyph;
			}
			GameScreen2.drawText(g, dots, 15, 7, (byte) 2, false, false);
			// The direction flips at the bar width or at 0, so pulseA moves in steps of 3 and
			// reaches 48 before turning.
			if (this.pulseA >= barWidthA) {
				this.pulseARising = false;
			} else if (this.pulseA <= 0) {
				this.pulseARising = true;
			}
			if (this.pulseARising) {
				this.pulseA += 3;
			} else {
				this.pulseA -= 3;
			}
			if (this.pulseB >= barWidthB) {
				this.pulseBRising = false;
			} else if (this.pulseB <= 0) {
				this.pulseBRising = true;
			}
			if (this.pulseBRising) {
				this.pulseB += 3;
			} else {
				this.pulseB -= 3;
			}
			// With a full bar (47) only pure green minus pulseA * 2 in the green channel is left;
			// for example, pulseA 48 gives green 159. A shorter bar adds red and takes more green
			// away.
			g.setColor(65280 - (this.pulseA * 512) + (393216 * (47 - barWidthA)) - (1536 * (47 - barWidthA)));
			g.fillRect(30, 11, barWidthA, barH);
			g.setColor(0);
			g.drawRect(30, 11, 47, barH);
			g.setColor(65280 - (this.pulseB * 512) + (393216 * (47 - barWidthB)) - (1536 * (47 - barWidthB)));
			// The right bar grows leftward from x 150, the right edge of its outline (103 + 47).
			g.fillRect(150 - barWidthB, 11, barWidthB, barH);
			g.setColor(0);
			g.drawRect(103, 11, 47, barH);
			// Player 0 gives frames 0 and 3, and player 1 gives frames 2 and 1.
			int leftIconFrame = 2 * Actors.playerIndex;
			int rightIconFrame = 1 - (2 * Actors.playerIndex) + 2;
			Actors.iconSprite.drawFrame(g, leftIconFrame, 18, 15, 0, (byte) 17);
			Actors.iconSprite.drawFrame(g, rightIconFrame, 163, 15, 0, (byte) 17);
			break;
		}
		case 7:
			GameScreen2.drawText(g, PMIDlet.texts.records[38], centerX, centerY, (byte) 17, true, false);
			GameScreen2.drawText(g, PMIDlet.texts.getRecord((short) 15), leftX, 205, (byte) 2, false, false);
			GameScreen2.drawText(g, PMIDlet.texts.getRecord((short) 14), 173, 205, (byte) 34, false, false);
			break;
		case 2:
			GameScreen2.drawText(g, PMIDlet.texts.getRecord((short) 12), centerX, centerY, (byte) 17, true, false);
			GameScreen2.drawText(g, PMIDlet.texts.getRecord((short) 15), leftX, 205, (byte) 2, false, false);
			if (GameScreen2.blink) {
				GameScreen2.drawMenu(g, true);
			}
			break;
		case 4:
			GameScreen2.drawText(g, PMIDlet.texts.records[13], centerX, centerY, (byte) 17, true, false);
			GameScreen2.drawText(g, PMIDlet.texts.getRecord((short) 15), leftX, 205, (byte) 2, false, false);
			GameScreen2.drawText(g, PMIDlet.texts.getRecord((short) 14), 173, 205, (byte) 34, false, false);
			break;
		}
	}

	/**
	 * Leaves play for the menu and pauses the ticker; menu item 0 resumes it.
	 */
	private final void resetToMenu() {
		this.state = 1;
		this.app.canvas.ticker.paused = true;
	}

	// Logging is disabled; the body is intentionally empty.
	public final void debugLog(String message) {
	}
}
