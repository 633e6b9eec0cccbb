// Stand-in for PagerBottomTabStrip's Controller (me.majiajie, not on Maven Central): selects tabs, shows badges.
package me.majiajie.pagerbottomtabstrip;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.majiajie.pagerbottomtabstrip.listener.OnTabItemSelectListener;

/**
 * Builds one clickable cell per tab, an icon over a text with a hidden badge on top, and keeps a
 * single selected index. Clicks and setSelect both go through select, which recolours the old and
 * new tab and tells the bar's listeners, as a repeat click when that index is already selected.
 */
public class Controller {

    private static final int UNCHECKED_COLOR = 0xFF8A8A8A;

    private final PagerBottomTabLayout layout;
    private final List<Tab> tabs;
    private int selected = -1;

    Controller(PagerBottomTabLayout layout, List<Tab> tabs) {
        this.layout = layout;
        this.tabs = tabs;
        Context context = layout.getContext();
        float density = context.getResources().getDisplayMetrics().density;
        for (int i = 0; i < tabs.size(); i++) {
            final int index = i;
            Tab tab = tabs.get(i);
            FrameLayout item = new FrameLayout(context);
            LinearLayout content = new LinearLayout(context);
            content.setOrientation(LinearLayout.VERTICAL);
            content.setGravity(Gravity.CENTER);
            tab.iconView = new ImageView(context);
            tab.textView = new TextView(context);
            tab.textView.setText(tab.text);
            tab.textView.setTextSize(12);
            content.addView(tab.iconView);
            content.addView(tab.textView);
            item.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
            tab.badge = new TextView(context);
            tab.badge.setTextColor(Color.WHITE);
            tab.badge.setTextSize(10);
            tab.badge.setBackgroundColor(0xFFFF3B30);
            tab.badge.setPadding((int) (4 * density), 0, (int) (4 * density), 0);
            tab.badge.setVisibility(View.GONE);
            FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            badgeParams.leftMargin = (int) (24 * density);
            item.addView(tab.badge, badgeParams);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(index);
                }
            });
            layout.addView(item, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            show(tab, false);
        }
    }

    public void setSelect(int index) {
        select(index);
    }

    public void setSelect(String text) {
        int index = indexOf(text);
        if (index >= 0) {
            select(index);
        }
    }

    /**
     * The badge on the tab with this text; 0 (or less) hides it.
     */
    public void setMessageNumber(String text, int number) {
        int index = indexOf(text);
        if (index >= 0) {
            TextView badge = tabs.get(index).badge;
            badge.setText(number > 99 ? "99+" : String.valueOf(number));
            badge.setVisibility(number > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Adds the listener to the bar (once, however often it is added).
     */
    public void addTabItemClickListener(OnTabItemSelectListener listener) {
        if (!layout.listeners.contains(listener)) {
            layout.listeners.add(listener);
        }
    }

    /**
     * Selecting the selected tab again is a repeat click; either way the bar's listeners hear it.
     */
    private void select(int index) {
        if (index < 0 || index >= tabs.size()) {
            return;
        }
        boolean repeat = index == selected;
        if (!repeat) {
            if (selected >= 0) {
                show(tabs.get(selected), false);
            }
            selected = index;
            show(tabs.get(index), true);
        }
        String tag = tabs.get(index).text;
        for (OnTabItemSelectListener listener : new ArrayList<>(layout.listeners)) {
            if (repeat) {
                listener.onRepeatClick(index, tag);
            } else {
                listener.onSelected(index, tag);
            }
        }
    }

    private int indexOf(String text) {
        for (int i = 0; i < tabs.size(); i++) {
            if (tabs.get(i).text.equals(text)) {
                return i;
            }
        }
        return -1;
    }

    private static void show(Tab tab, boolean checked) {
        tab.iconView.setImageResource(checked ? tab.checkedIcon : tab.icon);
        tab.iconView.setColorFilter(checked ? tab.checkedColor : UNCHECKED_COLOR);
        tab.textView.setTextColor(checked ? tab.checkedColor : UNCHECKED_COLOR);
    }

    static final class Tab {
        final int icon;
        final int checkedIcon;
        final String text;
        final int checkedColor;
        ImageView iconView;
        TextView textView;
        TextView badge;

        Tab(int icon, int checkedIcon, String text, int checkedColor) {
            this.icon = icon;
            this.checkedIcon = checkedIcon;
            this.text = text;
            this.checkedColor = checkedColor;
        }
    }
}
