// Stand-in for PagerBottomTabStrip's tab listener (me.majiajie, not on Maven Central); tag is the tab's text.
package me.majiajie.pagerbottomtabstrip.listener;

public interface OnTabItemSelectListener {
    void onSelected(int index, Object tag);

    void onRepeatClick(int index, Object tag);
}
