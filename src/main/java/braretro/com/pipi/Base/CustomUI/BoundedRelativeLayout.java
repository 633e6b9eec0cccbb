/*
 * Narrows the width spec passed to RelativeLayout's measure to maxWidth, and turns an unbounded
 * width into an AT_MOST bound at maxWidth.
 */
package braretro.com.pipi.Base.CustomUI;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout whose measured width never exceeds the width given to setMaxWidth (0: no bound).
 */
public class BoundedRelativeLayout extends RelativeLayout {
    private int maxWidth = 0;

    public BoundedRelativeLayout(Context context) {
        super(context);
    }

    public BoundedRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
        // Asks for a new layout so that the new bound takes effect on the next measure.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // With maxWidth 300: AT_MOST 500 becomes AT_MOST 300, EXACTLY 500 becomes EXACTLY 300,
        // UNSPECIFIED becomes AT_MOST 300, and AT_MOST 200 is left as it is.
        if (maxWidth > 0 && (width > maxWidth || MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED)) {
            int mode = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST;
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, mode);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
