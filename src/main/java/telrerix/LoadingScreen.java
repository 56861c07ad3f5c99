/*
 * Paints the loading screen and drives loading with each paint. It draws a black background, a
 * progress bar sized by the midlet's stage, and two text records. It then calls runInitStep, which
 * runs one step, advances stage and repaints this screen, so each paint triggers the next step.
 */
package telrerix;

import javax.microedition.lcdui.Graphics;

public class LoadingScreen extends BaseCanvas {
    
    private PMIDlet midlet;
    
    public LoadingScreen(PMIDlet m) {
    	super();
        this.midlet = m;
    }
    
    protected final void paint(Graphics graphics) {
    	super.enterFullScreen();
        graphics.setColor(0);
        graphics.fillRect(0, 0, 196, 228);
        int barX = 20;
        int barY = 104;
        int captionY = 156;
            int barHeight = 7;
            int barWidth = 136;
            int stepWidth = 27;
            // Progress bar grows by one step per finished loading stage.
            graphics.setColor(11184810);
            // Example: at stage 4 the fill is 27 * 4 = 108 of the 136-pixel frame, and at stage 5
            // it is 135.
            graphics.fillRect(barX, barY, stepWidth * this.midlet.stage, barHeight);
            graphics.setColor(0xFFFFFF);
            graphics.drawRect(barX, barY, barWidth, barHeight);
            
        GameScreen2.drawText(graphics, PMIDlet.texts.getRecord((short) 41), 88, 52, (byte)17, 
                true, false);
        GameScreen2.drawText(graphics, PMIDlet.texts.getRecord((short) 39), 88, captionY, (byte)17, 
                true, false);
        this.midlet.runInitStep();
    }
}
