/*
 * Canvas base class: paint draws nothing, and enterFullScreen switches the canvas to full-screen
 * mode.
 */
package telrerix;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class BaseCanvas extends Canvas {
    protected void paint(Graphics g) {
    }

    public void enterFullScreen() {
        this.setFullScreenMode(true);
    }
}
