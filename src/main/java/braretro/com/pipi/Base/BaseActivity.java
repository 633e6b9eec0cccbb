/*
 * Gives every subclass activity a shared top banner for the WebSocket state, and closes the socket
 * on stop when MyApplication reports the app was brought to the background. The banner lives on
 * the MyApplication instance, so only one is shown at a time across activities. Each new banner
 * dismisses the previous one first. Subclasses supply the reconnect through doWSReconnect, which
 * the banner's retry action calls.
 */
package braretro.com.pipi.Base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.androidadvance.topsnackbar.TSnackbar;

import braretro.com.pipi.R;

/**
 * Base activity that shows the WebSocket connection state.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }



    @Override
    public void onStop() {
        super.onStop();

        if (MyApplication.isApplicationBroughtToBackground()) {
            if (MyApplication.getInstance().mWebSocketChatClient!=null)
                MyApplication.getInstance().mWebSocketChatClient.close();
        }
    }



    protected void showConnecting() {
        // When already connected, this only clears any banner left on screen.
        if (!MyApplication.isWebSocketConnected()) {
            if (MyApplication.getInstance().tSnackbar !=null){
                MyApplication.getInstance().tSnackbar.dismiss();
            }
            MyApplication.getInstance().tSnackbar = TSnackbar.make(findViewById(android.R.id.content), getString(R.string.connecting_to_server), TSnackbar.LENGTH_LONG);

            MyApplication.getInstance().tSnackbar.setAction(getString(R.string.retry), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The retry action dismisses the banner before reconnecting, so a later
                    // showConnecting or showConnected starts from a fresh one.
                    MyApplication.getInstance().tSnackbar.dismiss();
                    doWSReconnect();
                }
            });
            MyApplication.getInstance().tSnackbar.show();

        } else {
            if (MyApplication.getInstance().tSnackbar !=null){
                MyApplication.getInstance().tSnackbar.dismiss();
            }
        }
    }

    public void showConnected() {
        // Any exception is ignored, so a failure here leaves no banner rather than stopping the
        // caller.
        try {
            if (MyApplication.getInstance().tSnackbar !=null){
                MyApplication.getInstance().tSnackbar.dismiss();
            }
            MyApplication.getInstance().tSnackbar = TSnackbar.make(findViewById(android.R.id.content), getString(R.string.connected_to_server), TSnackbar.LENGTH_SHORT);
            MyApplication.getInstance().tSnackbar.show();
        } catch (Exception Ex) {
        }
    }

    protected abstract void doWSReconnect();
}
