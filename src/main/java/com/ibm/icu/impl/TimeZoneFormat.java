/*
 * Turns a time zone into display text in one of eight numbered styles by delegating to a
 * ZoneStringFormat for one locale. createInstance sets zsf, which the format calls read for every
 * recognised style. The three-argument format chooses the string by style alone. The four-argument
 * form lets the caller force the standard or daylight name for specific and GMT styles and hands
 * every other style to the three-argument form. The overload without a date uses the current time.
 */
package com.ibm.icu.impl;

import com.ibm.icu.util.TimeZone;
import com.ibm.icu.util.ULocale;

public class TimeZoneFormat {

    // Source of the localized zone strings
    public ZoneStringFormat zsf;

    static public TimeZoneFormat createInstance(ULocale loc) {
        TimeZoneFormat tzf = new TimeZoneFormat();
        tzf.zsf = ZoneStringFormat.getInstance(loc);
        return tzf;
    }

    /* Style values:
     *      0, 6: specific short
     *      1: specific long
     *      2: generic short
     *      3: generic long
     *      4: GMT short
     *      5: GMT long
     *      7: generic location
     */
    public String format(TimeZone tz, long date, int style) {
        String ret = null;
        // A style outside 0 to 7 matches no case, so null is returned.
        switch (style) {
        case 7:
            ret = zsf.getGenericLocationString(tz, date);
            break;
        case 3:
            ret = zsf.getGenericLongString(tz, date);
            break;
        case 2:
            ret = zsf.getGenericShortString(tz, date, true);
            break;
        case 5:
            ret = zsf.getLongGMTString(tz, date);
            break;
        case 4:
            ret = zsf.getShortGMTString(tz, date);
            break;
        case 1:
            ret = zsf.getSpecificLongString(tz, date);
            break;
        case 0:
        case 6:
            // Styles 0 and 6 share one lookup and differ only in this flag: style 6 passes true
            // and style 0 passes false.
            ret = zsf.getSpecificShortString(tz, date, style == 6);
            break;
        }
        return ret;
    }

    public String format(TimeZone tz, int style, boolean inDaylight) {
        // The current time in milliseconds stands in for the date.
        return this.format(tz, System.currentTimeMillis(), style, inDaylight);
    }

    public String format(TimeZone tz, long date, int style, boolean inDaylight) {
        String ret = null;
        switch (style) {
        case 0:
        case 6:
            if (inDaylight) {
                // The daylight and standard names are looked up by the zone's ID string rather
                // than by the TimeZone object.
                ret = zsf.getShortDaylight(tz.getID(), date, style == 6);
            } else {
                ret = zsf.getShortStandard(tz.getID(), date, style == 6);
            }
            break;
        case 1:
            if (inDaylight) {
                ret = zsf.getLongDaylight(tz.getID(), date);
            } else {
                ret = zsf.getLongStandard(tz.getID(), date);
            }
            break;
        case 4:
            ret = zsf.getShortGMTString(tz, date, inDaylight);
            break;
        case 5:
            ret = zsf.getLongGMTString(tz, date, inDaylight);
            break;
        default:
            // Styles without a daylight variant fall back to the plain format
            ret = format(tz, date, style);
            break;
        }
        return ret;
    }
}
