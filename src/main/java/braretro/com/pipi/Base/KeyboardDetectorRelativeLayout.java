package braretro.com.pipi.Base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * RelativeLayout that tells its listeners when the soft keyboard appears or goes, seen as its
 * measured height shrinking or growing by more than 100dp.
 */
public class KeyboardDetectorRelativeLayout extends RelativeLayout {
    private final List<IKeyboardChanged> keyboardListeners = new ArrayList<IKeyboardChanged>();

    public interface IKeyboardChanged extends KeyboardDetectorLinearLayout.IKeyboardChanged {
    }

    public KeyboardDetectorRelativeLayout(Context context) {
        super(context);
    }

    public KeyboardDetectorRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addKeyboardStateChangedListener(IKeyboardChanged listener) {
        keyboardListeners.add(listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        KeyboardDetectorLinearLayout.detect(this, heightMeasureSpec, keyboardListeners);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
