/*
 * Loads one MIDI player and one AMR player per name from resources under a base path, and plays
 * them by a single id. Ids below midiCount are tunes, the next sampleCount ids are samples, and
 * 100 stops both. currentMidi and currentSample remember the last sounds so each start can stop
 * what came before, and playback is skipped while Settings.musicOn is false. Media errors are
 * caught and dropped throughout, so a failing sound stays silent.
 */
package telrerix;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

class SoundPlayer {
    /**
     * Number of tunes, which is also the first sample id in play.
     */
    public static byte midiCount;
    private static int sampleCount;
    private static int totalCount;
    private static String basePath;
    private static String[] midiNames;
    private static String[] sampleNames;
    private static byte currentSample = 0;
    private static byte currentMidi = 0;
    /**
     * True when a tune was the last sound started, false after a sample.
     */
    private static boolean midiActive;
    public static Player[] midiPlayers;
    private static Player[] samplePlayers;
    public static boolean playing = false;
    /**
     * Per sample: whether a request restarts it even while it plays.
     */
    private static boolean[] loopable;

    /**
     * Players are realized up front; the first failure ends that loop and leaves the remaining
     * entries null, and calls on them later throw inside the callers' catch blocks.
     */
    public SoundPlayer(String[] midis, String[] samples, boolean[] loops, String base) {
        SoundPlayer.midiNames = midis;
        SoundPlayer.sampleNames = samples;
        SoundPlayer.loopable = loops;
        SoundPlayer.basePath = base;
        SoundPlayer.midiCount = (byte)SoundPlayer.midiNames.length;
        SoundPlayer.sampleCount = (byte)SoundPlayer.sampleNames.length;
        SoundPlayer.midiPlayers = new Player[SoundPlayer.midiCount];
        SoundPlayer.samplePlayers = new Player[SoundPlayer.sampleCount];
        SoundPlayer.totalCount = SoundPlayer.midiCount + SoundPlayer.sampleCount;
        int idx = 0;
        try {
            while (idx < SoundPlayer.midiPlayers.length) {
                SoundPlayer.midiPlayers[idx] = Manager.createPlayer(this.getClass().getResourceAsStream(SoundPlayer.basePath + SoundPlayer.midiNames[idx] + ".mid"), "audio/midi");
                SoundPlayer.midiPlayers[idx].realize();
                ++idx;
            }
            SoundPlayer.currentMidi = 0;
        } catch (MediaException e) {
        } catch (Exception e) {
        }
        try {
            int sampleIdx = 0;
            while (sampleIdx < SoundPlayer.samplePlayers.length) {
                SoundPlayer.samplePlayers[sampleIdx] = Manager.createPlayer(this.getClass().getResourceAsStream(SoundPlayer.basePath + SoundPlayer.sampleNames[sampleIdx] + ".amr"), "audio/amr");
                SoundPlayer.samplePlayers[sampleIdx].realize();
                ++sampleIdx;
            }
            SoundPlayer.currentSample = 0;
        } catch (MediaException e) {
        } catch (Exception e) {
        }
    }

    /**
     * Example: with 3 tunes and 2 samples, id 1 starts tune 1 and id 4 plays sample 1; any other
     * id except 100 does nothing.
     */
    public static final void play(byte id, int loops) {
        if (id == 100) {
            SoundPlayer.stopAll();
        } else if (id > -1 && id < SoundPlayer.totalCount && Settings.musicOn) {
            try {
                if (id < SoundPlayer.midiCount) {
                    SoundPlayer.startMidi(id, loops);
                } else {
                    SoundPlayer.playSample((byte)(id - SoundPlayer.midiCount));
                }
            } catch (Exception exception) {}
        }
    }

    public static final void playMidi(byte id) {
        // A loops value of 1 plays the tune once; startMidi treats 0 as endless.
        SoundPlayer.play(id, 1);
    }

    public static final void playSample(byte index) {
        if (Settings.musicOn) {
            try {
                // Skipped only when both the last sample and the requested one are playing and the
                // requested one is not loopable, so asking again for a running non-loopable sample
                // lets it finish.
                if (SoundPlayer.loopable[index] || SoundPlayer.samplePlayers[SoundPlayer.currentSample].getState() != Player.STARTED || SoundPlayer.samplePlayers[index].getState() != Player.STARTED) {
                    SoundPlayer.samplePlayers[SoundPlayer.currentSample].stop();
                    SoundPlayer.samplePlayers[index].start();
                    SoundPlayer.currentSample = index;
                    // The sample is now the active sound, so the next tune stops it as well as
                    // any tune still playing.
                    midiActive = false;
                }
            } catch (Exception exception) {}
        }
    }

    public static final void startMidi(byte id, int loops) {
        int loopCount = 1;
        if (loops == 0) {
            // A loop count of -1 makes the player repeat until stopped.
            loopCount = -1;
        }
        byte previousMidi = currentMidi;
        try {
            // Stops the sample if it was the last sound, and the previous tune if it still plays;
            // that MIDI player is also deallocated to free its resources.
            if (!midiActive && SoundPlayer.samplePlayers[SoundPlayer.currentSample].getState() == Player.STARTED) {
                SoundPlayer.samplePlayers[SoundPlayer.currentSample].stop();
            }
            if (midiPlayers[SoundPlayer.currentMidi].getState() == Player.STARTED) {
                SoundPlayer.midiPlayers[previousMidi].stop();
                SoundPlayer.midiPlayers[previousMidi].deallocate();
            }
            // Deallocating the previous tune returns it to the realized state, so each start
            // prefetches again.
            SoundPlayer.midiPlayers[id].prefetch();
            SoundPlayer.midiPlayers[id].setLoopCount(loopCount);
            SoundPlayer.midiPlayers[id].start();
            playing = true;
            currentMidi = id;
            SoundPlayer.midiActive = true;
        } catch (MediaException e) {
        } catch (Exception e) {
        }
    }

    /**
     * Each stop is tried on its own, so a failure on the tune still lets the sample stop.
     */
    public static final void stopAll() {
        try {
            SoundPlayer.midiPlayers[SoundPlayer.currentMidi].stop();
        } catch (Exception exception) {
        }
        try {
            SoundPlayer.samplePlayers[SoundPlayer.currentSample].stop();
        } catch (Exception exception) {
        }
        playing = false;
    }
}
