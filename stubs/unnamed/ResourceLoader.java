// Stand-in for the unavailable phone framework, written from the game's calls.
package unnamed;

import java.io.InputStream;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

/**
 * Resources from the class path, byte records in a RecordStore (one record per named store),
 * and the list of touch listeners that the pointer reaches.
 */
public class ResourceLoader {
    private static final Vector<TouchListener> listeners = new Vector<>();

    public static InputStream open(String path) {
        return ResourceLoader.class.getResourceAsStream(path);
    }

    public static InputStream openStream(String path) {
        return open(path);
    }

    /** The bytes stored under name, or null when nothing is stored (or the store fails). */
    public static byte[] read(String name) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, true);
            try {
                return store.getNumRecords() > 0 ? store.getRecord(1) : null;
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
            return null;
        }
    }

    public static void write(String name, byte[] data) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, true);
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
        }
    }

    public static byte[] load(String name) {
        return read(name);
    }

    public static void store(String name, byte[] data) {
        write(name, data);
    }

    public static void add(TouchListener listener) {
        listeners.addElement(listener);
    }

    public static void register(TouchListener listener) {
        add(listener);
    }

    /** Unregisters a listener; a touch it holds is cancelled. */
    public static void remove(TouchListener listener) {
        if (listener != null && listeners.removeElement(listener)) {
            listener.cancel(0, -1, -1);
        }
    }

    public static void release(TouchListener listener) {
        remove(listener);
    }

    public static void releaseEntry(TouchListener listener) {
        remove(listener);
    }

    /** The stand-in caches nothing itself: what is freed is what the game let go of. */
    public static void release() {
        System.gc();
    }

    public static void clearCache() {
        System.gc();
    }

    /** MFMain's pointer events: 0 the pointer comes down, 1 it moves, 2 it lifts or the touch is lost. */
    public static void dispatch(int action, int x, int y) {
        for (int i = 0; i < listeners.size(); i++) {
            TouchListener l = listeners.elementAt(i);
            if (action == 0) {
                l.release(0, x, y);
            } else if (action == 1) {
                l.press(0, x, y);
            } else {
                l.cancel(0, x, y);
            }
        }
    }
}
