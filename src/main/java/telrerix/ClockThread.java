/*
 * Runs a background tick loop that, once released from its waiting spin, forwards any held key to
 * the canvas, requests a repaint, counts the minutes and seconds down, and then sleeps for
 * periodMs. The constructor starts the thread at once, so the loop begins spinning right away.
 * MenuScreen clears waiting and sets periodMs to tickDelay when the title screen is passed.
 */
package telrerix;

public class ClockThread extends Thread {

    private GameScreen2 canvas;
    private boolean alive;
    public int periodMs;
    public boolean waiting;
    public boolean timing;
    private boolean stopped = false;
    public int minutes = 0;
    public int seconds = 0;
    public int elapsedMs = 0;
	public int heldKey = 0;
	public boolean paused = true;
    /**
     * Tick period in milliseconds, copied into periodMs when the menu opens.
     */
    public static short tickDelay = 50;
                        
    public ClockThread(GameScreen2 canvas, int ms) {
        if ("K7".equals("D500")) {
            tickDelay = 5;
        }
        this.canvas = canvas;
        this.periodMs = ms;
        this.waiting = true;
        this.timing = true;
        this.alive = true;
        this.start();
    }
                         
    public void run() {
        while (this.alive) {
            // Spins on yield until another thread clears waiting.
            while (this.waiting) {
                Thread.yield();
            }
            // Auto-repeat: a nonzero heldKey is resent on every tick unless paused, which starts
            // true.
            if (heldKey != 0 && !paused) {
                canvas.keyHeld(heldKey);
            }
            this.canvas.repaint();
            // Counts the remaining time down once per elapsed second.
            if (this.timing) {
                // Example: if seconds is 0 and minutes is 2 when a second rolls over, seconds
                // becomes 59 and minutes becomes 1.
                this.elapsedMs += this.periodMs;
                if (this.elapsedMs > 1000) {
                    this.elapsedMs -= 1000;
                    this.seconds--;
                    if (this.seconds < 0) {
                        this.seconds += 60;
                        this.minutes--;
                    }
                }
            }
            try {
                Thread.sleep((long) this.periodMs);
            } catch (InterruptedException ie) {
            }
        }
    }
                    
}
