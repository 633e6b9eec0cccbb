package braretro.com.pipi.Base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * LinearLayout that tells its listeners when the soft keyboard appears or goes, seen as its
 * measured height shrinking or growing by more than 100dp.
 */
public class KeyboardDetectorLinearLayout extends LinearLayout {
    private final List<IKeyboardChanged> keyboardListeners = new ArrayList<IKeyboardChanged>();

    public interface IKeyboardChanged {
        void onKeyboardShown();

        void onKeyboardHidden();
    }

    public KeyboardDetectorLinearLayout(Context context) {
        super(context);
    }

    public KeyboardDetectorLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addKeyboardStateChangedListener(IKeyboardChanged listener) {
        keyboardListeners.add(listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int proposedHeight = MeasureSpec.getSize(heightMeasureSpec);
        // The height from the last layout, compared with the height now proposed.
        int actualHeight = getHeight();
        // Only a bounded new height after a first layout can be compared.
        boolean comparable = actualHeight > 0 && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED;
        // 100dp in px, for example 300 at density 3.
        int threshold = (int) (100 * getResources().getDisplayMetrics().density);
        // Shrinking means the keyboard was shown and growing means it was hidden; smaller changes
        // notify nobody.
        if (comparable && actualHeight - proposedHeight > threshold) {
            // Listeners are iterated over a copy, so one may add a listener while it is being
            // called.
            for (IKeyboardChanged listener : new ArrayList<IKeyboardChanged>(keyboardListeners)) {
                listener.onKeyboardShown();
            }
        } else if (comparable && proposedHeight - actualHeight > threshold) {
            for (IKeyboardChanged listener : new ArrayList<IKeyboardChanged>(keyboardListeners)) {
                listener.onKeyboardHidden();
            }
        }
        // Listeners are told before this view measures at the new height.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
