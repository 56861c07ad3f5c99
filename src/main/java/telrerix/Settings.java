/*
 * Keeps settings in an RMS record store and mirrors them in static fields. The constructor ensures
 * six records exist, then loads bestTime, progressValue, musicOn and soundOn. Every read and write
 * opens the store, touches one record and closes it again. Flags are stored as one byte, and
 * numbers as the decimal text of the int.
 */
package telrerix;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotOpenException;

class Settings {

    /**
     * Default record ids. A first setup replaces them with the ids returned by addRecord.
     */
    public static int firstRecordId = 1;
    
    public static int soundRecordId = 2;
    
    public static int musicRecordId = 3;
    
    public static int progressRecordId = 4;
    
    public static int timeRecordId = 5;
    
    public static int extraRecordId = 6;
    
    private static int recordCount = 6;
    
    /**
     * Only the first four bytes are used, as the initial contents of the number records.
     */
    private static final byte[] numberTable = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};
    
    // Byte 0 stores a true flag, byte 1 a false flag.
    private static final byte[] boolRecordBytes = {1, 0};

    private static final byte[] zeroBuffer = new byte[8];

    private static RecordStore store;

    public static boolean musicOn = true;

    public static boolean soundOn = true;

    public static int bestTime = 0;
    
    public static int progressValue = 0;


    public Settings() {
        try {
            initStore();
        } catch (RecordStoreException ex) {
        }
        // These reads run even if setup failed. readBool and readInt fall back to false and 0 on
        // any exception.
        bestTime = readInt(timeRecordId);
        progressValue = readInt(progressRecordId);
        musicOn = readBool(musicRecordId);
        soundOn = readBool(soundRecordId);
    }

    private static void initStore() throws RecordStoreException {
        openStore();
        try {
            // Setup runs only when fewer than six records exist. On a fresh store the first flag
            // holds 0 (false), while the sound and music flags hold 1 (true).
            if (store.getNumRecords() < recordCount) {
                firstRecordId = store.addRecord(boolRecordBytes, 1, 1);
                soundRecordId = store.addRecord(boolRecordBytes, 0, 1);
                musicRecordId = store.addRecord(boolRecordBytes, 0, 1);
                progressRecordId = store.addRecord(numberTable, 0, 4);
                timeRecordId = store.addRecord(numberTable, 0, 4);
                extraRecordId = store.addRecord(numberTable, 0, 4);
                // Replaces the four placeholder bytes with the text "0".
                writeInt(progressRecordId, 0);
                writeInt(extraRecordId, 0);
                writeInt(timeRecordId, 0);
            }
        }
        catch (RecordStoreNotOpenException ex) {
            ex.printStackTrace();
        }
        catch (RecordStoreFullException ex) {
            ex.printStackTrace();
        }
        catch (RecordStoreException ex) {
            ex.printStackTrace();
        }
        finally {
            // The store is closed even when adding records throws.
            closeStore();
        }
    }

    private static void openStore() throws RecordStoreException {
        store = RecordStore.openRecordStore("reg0011", true);
    }

    private static void closeStore() throws RecordStoreException {
        store.closeRecordStore();
    }

    public static boolean readBool(int id) {
        try {
            return readBoolRecord(id);
        } catch (Exception ex) {
            return false;
        }
    }

    public static void writeBool(int id, boolean flag) {
        try {
            writeBoolRecord(id, flag);
            // The static mirrors change only after the write succeeded.
            if (id == musicRecordId) {
                musicOn = flag;
            } else if (id == soundRecordId) {
                soundOn = flag;
            }
        } catch (Exception ex) {
        }
    }

    public static void writeInt(int id, int value) {
        try {
            writeRecord(id, intToBytes(value));
        }
        catch (RecordStoreException ex) {
            ex.printStackTrace();
        }
    }

    public static int readInt(int id) {
        int result = 0;

        // A record that holds no number, such as the placeholder of a first setup whose write
        // failed, reads as 0.
        try {
            result = bytesToInt(readRecord(id));
        } catch (Exception ex) {}

        return result;
    }

    private static void writeBoolRecord(int id, boolean flag) throws RecordStoreException {
        openStore();
        try {
            if (flag) {
                store.setRecord(id, boolRecordBytes, 0, 1);
            } else {
                store.setRecord(id, boolRecordBytes, 1, 1);
            }
        } finally {
            closeStore();
        }
    }

    private static void writeRecord(int id, byte[] data) throws RecordStoreException {
        openStore();
        try {
            store.setRecord(id, data, 0, data.length);
        } finally {
            closeStore();
        }
    }

    private static boolean readBoolRecord(int id) throws RecordStoreException {
        openStore();
        boolean result = false;
        try {
            byte[] data = store.getRecord(id);
            if (data != null && data.length == 1) {
                // A flag reads true only when its record is exactly one byte equal to 1. Any other
                // length or value reads false.
                result = data[0] == boolRecordBytes[0];
            }
        } finally {
            closeStore();
        }
        return result;
    }

    private static byte[] readRecord(int id) throws RecordStoreException {
        openStore();
        // For an empty record the three zero bytes are returned. They do not parse as a number, so
        // readInt yields 0.
        byte[] data = {0, 0, 0};
        try {
            byte[] recordData = store.getRecord(id);
            if (recordData != null && recordData.length >= 1) {
                data = recordData;
            }
        } finally {
            closeStore();
        }
        return data;
    }

    private static byte[] intToBytes(int value) {
        // Example: 125 becomes the three bytes of "125", and bytesToInt parses them back to 125.
        return Integer.toString(value).getBytes();
    }

    private static int bytesToInt(byte[] buffer) {
        return Integer.parseInt(new String(buffer));
    }

}
