package braretro.com.pipi.Base.Ulti;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.util.concurrent.Executor;

/**
 * Runs tasks one at a time on its own looper thread, between requestStart and requestStop.
 * Tasks given while stopped are dropped.
 */
public class LooperExecutor implements Executor {
    private static final String TAG = LooperExecutor.class.getSimpleName();
    private Handler handler;

    public synchronized void requestStart() {
        if (handler == null) {
            // Each start after a stop makes a new thread. Tasks never run on the caller's thread.
            HandlerThread thread = new HandlerThread(TAG);
            thread.start();
            handler = new Handler(thread.getLooper());
        }
    }

    /**
     * The thread ends after the tasks already given have run.
     */
    public synchronized void requestStop() {
        if (handler != null) {
            final Handler stopping = handler;
            // Cleared before the quit is posted, so execute drops new tasks at once. Tasks posted
            // earlier still run ahead of the quit.
            handler = null;
            stopping.post(new Runnable() {
                @Override
                public void run() {
                    stopping.getLooper().quit();
                }
            });
        }
    }

    @Override
    public synchronized void execute(Runnable command) {
        if (handler == null) {
            Log.w(TAG, "Task dropped: the executor is not running");
            return;
        }
        // Tasks run in the order they were given.
        handler.post(command);
    }
}
