package telrerix;

/**
 * Start values read when play starts.
 */
class Defaults {

    // The ticker's count restarts from 0 when play starts.
    public static final int counterStart = 0;
}
