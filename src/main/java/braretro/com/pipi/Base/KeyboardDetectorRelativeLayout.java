package braretro.com.pipi.Base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout of the call screen; its IKeyboardChanged is the keyboard listener type of
 * KeyboardDetectorLinearLayout, which does the detecting.
 */
public class KeyboardDetectorRelativeLayout extends RelativeLayout {

    /**
     * This layout keeps no listeners. The type lets the call screen's listener be passed to
     * KeyboardDetectorLinearLayout too.
     */
    public interface IKeyboardChanged extends KeyboardDetectorLinearLayout.IKeyboardChanged {
    }

    public KeyboardDetectorRelativeLayout(Context context) {
        super(context);
    }

    public KeyboardDetectorRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
