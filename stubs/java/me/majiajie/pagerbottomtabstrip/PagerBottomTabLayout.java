// Stand-in for PagerBottomTabStrip's bar (me.majiajie, not on Maven Central): a row of icon-and-text tabs.
package me.majiajie.pagerbottomtabstrip;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import me.majiajie.pagerbottomtabstrip.listener.OnTabItemSelectListener;

/**
 * The tab listeners belong to this view, not to one Controller: a rebuilt Controller (builder()
 * again) reports to the listeners added through earlier ones.
 */
public class PagerBottomTabLayout extends LinearLayout {

    final List<OnTabItemSelectListener> listeners = new ArrayList<>();

    public PagerBottomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public Builder builder() {
        return new Builder();
    }

    public final class Builder {
        private final List<Controller.Tab> tabs = new ArrayList<>();

        private Builder() {
        }

        public Builder addTabItem(int icon, int checkedIcon, String text, int checkedColor) {
            tabs.add(new Controller.Tab(icon, checkedIcon, text, checkedColor));
            return this;
        }

        /**
         * Replaces the bar's tabs with these, none selected.
         */
        public Controller build() {
            removeAllViews();
            return new Controller(PagerBottomTabLayout.this, tabs);
        }
    }
}
