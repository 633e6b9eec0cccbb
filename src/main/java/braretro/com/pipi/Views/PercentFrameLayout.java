/*
 * Measures each child that is not GONE against a box that is widthPercent and heightPercent of its
 * own size. It then centres each of those children in that box, whose top-left corner sits
 * xPercent and yPercent in from the layout's own top left. setPosition replaces all four
 * percentages and calls requestLayout, so measure and layout run again with the new values. The
 * layout's own size is taken straight from the measure specs.
 */
package braretro.com.pipi.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Lays its children out, centred, in a rectangle given in percent of its own size (the whole of it
 * until setPosition is called).
 */
public class PercentFrameLayout extends FrameLayout {
    /**
     * These are percentages of the layout's width and height, and setPosition stores them exactly
     * as given. With the defaults, the box covers the whole layout.
     */
    private int xPercent = 0;
    private int yPercent = 0;
    private int widthPercent = 100;
    private int heightPercent = 100;

    public PercentFrameLayout(Context context) {
        super(context);
    }

    public PercentFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPosition(int x, int y, int width, int height) {
        xPercent = x;
        yPercent = y;
        widthPercent = width;
        heightPercent = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // AT_MOST lets a child be smaller than the box. For example, a layout 1080 px wide at 50
        // percent limits children to 540 px. Integer division truncates, so 333 px at 50 percent
        // gives 166 px.
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width * widthPercent / 100, MeasureSpec.AT_MOST);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(height * heightPercent / 100, MeasureSpec.AT_MOST);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(childWidthSpec, childHeightSpec);
            }
        }
        // The layout reports the spec sizes whatever its children measured.
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        int frameLeft = width * xPercent / 100;
        int frameTop = height * yPercent / 100;
        int frameWidth = width * widthPercent / 100;
        int frameHeight = height * heightPercent / 100;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                // Each child is centred in the box. With a layout 1000 px wide, x at 20 and width
                // at 50, the box runs from 200 to 700, and a 300 px child starts at 200 + (500 -
                // 300) / 2 = 300. A child wider than the box gets a negative offset and overhangs
                // the box equally on both sides.
                int childLeft = frameLeft + (frameWidth - child.getMeasuredWidth()) / 2;
                int childTop = frameTop + (frameHeight - child.getMeasuredHeight()) / 2;
                child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(),
                        childTop + child.getMeasuredHeight());
            }
        }
    }
}
