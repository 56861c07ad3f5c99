/*
 * Serves as the MIDlet entry point and owns the canvas, menu and game objects. startApp shows the
 * loading screen, whose paints call runInitStep to build the settings, sound, menu and game in
 * order, then switch the display to the canvas. Afterwards startGame and restartGame pass control
 * between menu and game by setting canvas.state and replacing screen.
 */
package telrerix;

import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class PMIDlet extends MIDlet {

    public final GameScreen2 canvas = new GameScreen2(this);
    private Settings settings;
    public static SoundPlayer sound;
    private LoadingScreen loadingScreen = new LoadingScreen(this);
    public static final DataFile texts = new DataFile("tx", false);
    public MenuScreen screen;
    public GameScreen game = null;
    public static Random random = new Random();
    private static final String[] musicNames = new String[]{"main", "about"};
    private static final String[] sfxNames = new String[]{"pulsar", "patada", "disfraz", "cambio"};
    private static final boolean[] loopFlags = new boolean[]{true, true, true, true, true};
    public boolean levelFailed = false;

    public final void startApp() {
        Display.getDisplay(this).setCurrent(this.loadingScreen);
    }

    public int stage = 0;

    // Runs one loading step per repaint of the loading screen.
    public final void runInitStep() {
        // The order matters: stage 4 uses the screen built at stage 2 and reads Settings.bestTime
        // loaded at stage 0.
        switch (this.stage) {
            case 0:
                this.settings = new Settings();
                break;
            case 1:
                sound = new SoundPlayer(musicNames, sfxNames, loopFlags, "/telrerix/snd/");
                break;
            case 2:
                this.screen = new MenuScreen(this);
                break;
            case 3:
                this.game = new GameScreen(this);
                break;
            case 4:
                this.screen.enterState(false);
                break;
            case 5:
                Display.getDisplay(this).setCurrent(this.canvas);
                this.canvas.state = 0;
                // Nulling loadingScreen ends the repaint chain below, so no further step runs.
                this.loadingScreen = null;
                break;
        }

        this.stage++;
        if (this.loadingScreen != null) {
            this.loadingScreen.repaint();
        }
    }

    public final void pauseApp() {
    }

    public final void destroyApp(boolean unconditional) {
        sound.playMidi((byte) 100);
        notifyDestroyed();
    }

    public final void exit() {
        destroyApp(true);
    }

	public final void restartGame() {
		// Clears the static game counters and the level data, then builds a fresh menu that opens
		// directly on the menu, or on state 6 after a failed level.
		GameScreen.stageIndex = 0;
		GameScreen.hits = 0;
		this.game.actors = null;
		this.game.level = null;
		GameScreen.menuIndex = 0;
		this.screen = new MenuScreen(this);
		this.screen.enterState(true);
    	this.screen.selected = 1;
    	this.screen.state = 2;
    	if (this.levelFailed) {
    		this.screen.state = 6;
    		this.screen.bestTimeCache = Settings.bestTime;
    	}		
		this.canvas.state = 0;
        this.canvas.repaint();
	}

	public final void startGame() {
		this.canvas.state = 1;
		this.game.resetStep();
		this.game.state = 9;
    	this.levelFailed = false;
		// The menu object is dropped here, and restartGame creates a new one.
		this.screen = null;
        GameScreen2.wobbling = false;
	}	

}
