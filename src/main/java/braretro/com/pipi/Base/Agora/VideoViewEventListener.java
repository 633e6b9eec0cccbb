/*
 * Callback for a double-click on a view, passing the view and an associated item.
 */
package braretro.com.pipi.Base.Agora;

import android.view.View;

public interface VideoViewEventListener {
    void onItemDoubleClick(View view, Object item);
}
