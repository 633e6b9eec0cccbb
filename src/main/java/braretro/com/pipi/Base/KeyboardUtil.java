/*
 * After enable, each global layout of the window measures the gap between the root view's height
 * and the bottom of the visible display frame. It sets the content view's bottom padding to that
 * gap when the gap is large, and to 0 otherwise. disable removes the same listener instance.
 * hideKeyboard is a static helper that needs no instance.
 */
package braretro.com.pipi.Base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

/**
 * While enabled, pads the bottom of the content view by the height of the soft keyboard so the
 * content stays above it.
 */
public class KeyboardUtil {
    private final View decorView;
    private final View contentView;

    public KeyboardUtil(Activity activity, View contentView) {
        this.decorView = activity.getWindow().getDecorView();
        this.contentView = contentView;
    }

    public void enable() {
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    public void disable() {
        // Removal works only with the exact instance that was added, which is why the listener is
        // kept in a final field.
        decorView.getViewTreeObserver().removeGlobalOnLayoutListener(onGlobalLayoutListener);
    }

    private final ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect visible = new Rect();
            decorView.getWindowVisibleDisplayFrame(visible);
            int height = decorView.getRootView().getHeight();
            // For example, a root height of 1920 with a visible bottom at 1100 gives 820, above
            // 1920/6 = 320, so the padding becomes 820; a visible bottom at 1776 gives 144, so the
            // padding becomes 0.
            int keyboardHeight = height - visible.bottom;
            // Less than a sixth of the screen is taken as system bars, not a keyboard.
            int padding = keyboardHeight > height / 6 ? keyboardHeight : 0;
            // setPadding triggers another layout and so another call here; comparing first turns
            // that second call into a no-op instead of a loop.
            if (contentView != null && contentView.getPaddingBottom() != padding) {
                contentView.setPadding(contentView.getPaddingLeft(), contentView.getPaddingTop(), contentView.getPaddingRight(), padding);
            }
        }
    };

    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        // When nothing has focus, the decor view still supplies a window token for the hide
        // request.
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
