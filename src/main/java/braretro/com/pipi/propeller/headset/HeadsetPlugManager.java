package braretro.com.pipi.propeller.headset;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Tells the registered listeners when a wired or Bluetooth headset comes or goes. Listeners are
 * held weakly, as nothing unregisters them.
 */
public class HeadsetPlugManager {
    private static final HeadsetPlugManager instance = new HeadsetPlugManager();
    private final Set<IHeadsetPlugListener> listeners =
            Collections.newSetFromMap(new WeakHashMap<IHeadsetPlugListener, Boolean>());

    public static HeadsetPlugManager getInstance() {
        return instance;
    }

    public synchronized void registerHeadsetPlugListener(IHeadsetPlugListener listener) {
        listeners.add(listener);
    }

    public void notifyHeadsetPlugged(boolean plugged, Object... extraData) {
        IHeadsetPlugListener[] current;
        synchronized (this) {
            // The listeners are copied under the lock and called outside it. A listener can then
            // register another during a notify without a concurrent-modification error.
            current = listeners.toArray(new IHeadsetPlugListener[0]);
        }
        for (IHeadsetPlugListener listener : current) {
            listener.notifyHeadsetPlugged(plugged, extraData);
        }
    }
}
