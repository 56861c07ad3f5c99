package telrerix;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the game in MicroEmulator's headless device, one MIDlet a test JVM. The emulator paints
 * as the phone does; keys go through its event thread, in turn with the paints.
 */
final class Phone {

    static final int KEY_0 = 48, KEY_2 = 50, KEY_4 = 52, KEY_5 = 53, KEY_6 = 54, KEY_8 = 56;
    static final int SOFT_LEFT = -6, SOFT_RIGHT = -7;
    /** The placeholder colours of the default and the large font. */
    static final int TEXT = 0x141414, LARGE_TEXT = 0x142896;

    static PMIDlet midlet;

    interface Condition {
        boolean holds();
    }

    /** Starts the MIDlet and waits until loading has put the menu's canvas on the screen. */
    static PMIDlet start() throws InterruptedException {
        Headless.main(new String[]{"--appclassloader", "system", "telrerix.PMIDlet"});
        await("the MIDlet starts", new Condition() {
            public boolean holds() {
                return MIDletBridge.getCurrentMIDlet() instanceof PMIDlet;
            }
        });
        midlet = (PMIDlet) MIDletBridge.getCurrentMIDlet();
        await("loading ends on the canvas", new Condition() {
            public boolean holds() {
                return current() == midlet.canvas && midlet.stage == 6;
            }
        });
        return midlet;
    }

    /** Starts the MIDlet and keys its way past the splash and the title to the main menu. */
    static PMIDlet startAtMenu() throws InterruptedException {
        start();
        press(KEY_5, KEY_5);
        return midlet;
    }

    /** Starts the MIDlet, picks PLAY and the first level, and starts play once it has loaded. */
    static PMIDlet startPlaying() throws InterruptedException {
        startAtMenu();
        press(KEY_5, KEY_6);
        playWhenLoaded();
        return midlet;
    }

    /** Waits until the level has loaded, and starts play with 5. */
    static void playWhenLoaded() throws InterruptedException {
        await("the level loads", new Condition() {
            public boolean holds() {
                return midlet.game.state == 5 && !midlet.game.loading;
            }
        });
        press(KEY_5);
    }

    /** Holds the key until the condition holds, as the ticker repeats it, then releases it. */
    static void holdUntil(int key, String what, Condition condition) throws InterruptedException {
        hold(key);
        try {
            await(what, condition);
        } finally {
            release(key);
        }
    }

    /** Holds an action key until the game takes it: an action clears the ticker's key. */
    static void tap(int key) throws InterruptedException {
        holdUntil(key, "the game takes key " + key, new Condition() {
            public boolean holds() {
                return midlet.canvas.ticker.heldKey == 0;
            }
        });
    }

    /** Puts a character down at a cell, standing on the cell below it, between two ticks. */
    static void place(final int actor, final int column, final int row) throws InterruptedException {
        serially(new Runnable() {
            public void run() {
                Actors.posX[actor] = column * 22;
                Actors.posY[actor] = row * 22;
                Actors.speedX[actor] = 0;
                Actors.speedY[actor] = 0;
            }
        });
    }

    /** Sets a board cell, between two ticks. */
    static void tile(final int row, final int column, final int value) throws InterruptedException {
        serially(new Runnable() {
            public void run() {
                Board.tiles[row][column] = (byte) value;
            }
        });
    }

    static Object current() {
        return Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
    }

    /** Runs the action on the emulator's event thread and waits for it. */
    static void serially(Runnable action) throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        final Runnable inner = action;
        Display.getDisplay(midlet).callSerially(new Runnable() {
            public void run() {
                try {
                    inner.run();
                } finally {
                    done.countDown();
                }
            }
        });
        if (!done.await(10, TimeUnit.SECONDS)) {
            throw new AssertionError("the event thread did not run the action");
        }
    }

    /** Waits for a paint of the current screen, while the game's canvas shows. */
    static void paint() {
        if (current() == midlet.canvas) {
            midlet.canvas.repaint();
            midlet.canvas.serviceRepaints();
        }
    }

    /** Paints the canvas into an image, in turn with the emulator's paints, and counts the pixels of one colour. */
    static int pixels(int rgb) throws InterruptedException {
        final Image image = Image.createImage(176, 208);
        serially(new Runnable() {
            public void run() {
                midlet.canvas.paint(image.getGraphics());
            }
        });
        int[] argb = new int[176 * 208];
        image.getRGB(argb, 0, 176, 0, 0, 176, 208);
        int count = 0;
        for (int k = 0; k < argb.length; k++) {
            if ((argb[k] & 0xFFFFFF) == rgb) {
                count++;
            }
        }
        return count;
    }

    /** Presses and releases each key, and waits for the screen to show it. */
    static void press(int... keys) throws InterruptedException {
        for (final int key : keys) {
            hold(key);
            release(key);
        }
    }

    static void hold(final int key) throws InterruptedException {
        serially(new Runnable() {
            public void run() {
                midlet.canvas.keyPressed(key);
            }
        });
        paint();
    }

    static void release(final int key) throws InterruptedException {
        serially(new Runnable() {
            public void run() {
                midlet.canvas.keyReleased(key);
            }
        });
        paint();
    }

    static void await(String what, Condition condition) throws InterruptedException {
        for (int wait = 0; wait < 400; wait++) {
            if (condition.holds()) {
                return;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("timed out waiting until " + what);
    }
}
