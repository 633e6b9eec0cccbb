/*
 * Actions other than the headset plug are ignored. If the state extra is missing it reads as 0,
 * and every value other than 1 is reported as unplugged.
 */
package braretro.com.pipi.propeller.headset;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Wired headset plugs (Intent.ACTION_HEADSET_PLUG, "state" 1 = plugged), passed to HeadsetPlugManager.
 */
public class HeadsetBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
            HeadsetPlugManager.getInstance().notifyHeadsetPlugged(intent.getIntExtra("state", 0) == 1);
        }
    }
}
