package braretro.com.pipi.Base.Ulti;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

/**
 * Watches a layout's height after each global layout: a drop of more than a quarter of its
 * tallest height means the soft keyboard opened; getting back means it closed. The input method
 * manager is taken for the callers' sake and not needed.
 */
public class SoftKeyboard {
    private final ViewGroup layout;
    private SoftKeyboardChanged callback;
    /**
     * The tallest height seen. It never decreases.
     */
    private int maxHeight = 0;
    private boolean shown = false;

    public interface SoftKeyboardChanged {
        void onSoftKeyboardHide();

        void onSoftKeyboardShow();
    }

    public SoftKeyboard(ViewGroup layout, InputMethodManager im) {
        this.layout = layout;
        // The listener is added here. unRegisterSoftKeyboardCallback is the only place that
        // removes it.
        layout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    public void setSoftKeyboardCallback(SoftKeyboardChanged callback) {
        this.callback = callback;
    }

    public void unRegisterSoftKeyboardCallback() {
        layout.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
        callback = null;
    }

    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            int height = layout.getHeight();
            maxHeight = Math.max(maxHeight, height);
            // With maxHeight 1600, the threshold is 400: a height of 1199 counts as shown, 1200
            // does not. Before layout both heights are 0, so nothing is shown.
            boolean nowShown = maxHeight - height > maxHeight / 4;
            // Callbacks fire only when the state flips, not on every layout.
            if (nowShown != shown) {
                shown = nowShown;
                if (callback != null) {
                    if (shown) {
                        callback.onSoftKeyboardShow();
                    } else {
                        callback.onSoftKeyboardHide();
                    }
                }
            }
        }
    };
}
