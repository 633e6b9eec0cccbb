/*
 * Keeps a list of listeners and, while any exist, a receiver for connectivity broadcasts that asks
 * ConnectivityUtils once per broadcast and passes that same answer to every listener. Registering
 * the first listener and removing the last one switch the receiver on and off under the object's
 * lock, so the list and the registration stay in step.
 */
package braretro.com.pipi.Base.Ulti;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells its listeners whether the network is connected each time connectivity changes. The
 * receiver is registered only while there are listeners.
 */
public class NetworkConnectionChecker {
    private final Application application;
    private final List<OnConnectivityChangedListener> listeners = new ArrayList<OnConnectivityChangedListener>();

    public interface OnConnectivityChangedListener {
        void connectivityChanged(boolean availableNow);
    }

    public NetworkConnectionChecker(Application application) {
        this.application = application;
    }

    public synchronized void registerListener(OnConnectivityChangedListener listener) {
        // Null and already-registered listeners are ignored, so each listener is called once per
        // change.
        if (listener == null || listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
        if (listeners.size() == 1) {
            application.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public synchronized void unregisterListener(OnConnectivityChangedListener listener) {
        // remove is false for an unknown or null listener, which keeps the receiver from being
        // unregistered twice.
        if (listeners.remove(listener) && listeners.isEmpty()) {
            application.unregisterReceiver(receiver);
        }
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean availableNow = ConnectivityUtils.isNetworkConnected();
            List<OnConnectivityChangedListener> current;
            synchronized (NetworkConnectionChecker.this) {
                // Copied under the lock so listeners can register or unregister from inside their
                // callback without disturbing this loop.
                current = new ArrayList<OnConnectivityChangedListener>(listeners);
            }
            for (OnConnectivityChangedListener listener : current) {
                listener.connectivityChanged(availableNow);
            }
        }
    };
}
