/*
 * Reports whether the device currently has a connected network. It gets the system
 * ConnectivityManager through the application singleton and checks the Wi-Fi, mobile, Bluetooth
 * and WiMAX network info.
 */
package braretro.com.pipi.Base.Ulti;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import braretro.com.pipi.Base.MyApplication;

public class ConnectivityUtils {
    public static boolean isNetworkConnected() {
        boolean result = false;

        ConnectivityManager connMgr = (ConnectivityManager) MyApplication.getInstance().
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo bluetooth = connMgr.getNetworkInfo(ConnectivityManager.TYPE_BLUETOOTH);
        NetworkInfo wimax = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
        // getNetworkInfo returns null for a type the device lacks. Each type is checked in turn,
        // and the first connected one makes the result true, so false means none is connected or
        // none exists.
        if (wifi != null || mobile != null || bluetooth != null || wimax != null) {
            if (wifi != null && wifi.isConnected()) {
                result = true;
            } else if (mobile != null && mobile.isConnected()) {
                result = true;
            } else if (bluetooth != null && bluetooth.isConnected()) {
                result = true;
            } else if (wimax != null && wimax.isConnected()) {
                result = true;
            }
        }
        return result;
    }
}
