/*
 * Converts a JSON string value into a Date for Gson, setting the formatter's time zone from the
 * saved preference.
 */
package braretro.com.pipi.Base;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Parses dates in the form "yyyy-MM-dd HH:mm:ss Z" using the saved time zone,
 * or GMT+0800 when none is saved.
 */
public class DateDeserializer implements JsonDeserializer<Date> {

    @Override
    public Date deserialize(JsonElement element, Type typeOfT,
                            JsonDeserializationContext context) throws JsonParseException
    {
        Date date = null;
        try {
            String dateText = element.getAsString();
            // A new formatter per call avoids sharing a SimpleDateFormat, which is not
            // thread-safe. Locale.ENGLISH keeps parsing independent of the device language.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.ENGLISH);

            // The text "null" and blank values count as no saved zone. An unknown zone ID makes
            // TimeZone.getTimeZone fall back to GMT.
            if (SaveData.getStringData("PREF_TimeZone") != null && !SaveData.getStringData("PREF_TimeZone").equals("null") && SaveData.getStringData("PREF_TimeZone").trim().length() != 0){
                formatter.setTimeZone(TimeZone.getTimeZone(SaveData.getStringData("PREF_TimeZone")));
            }else {
                formatter.setTimeZone(TimeZone.getTimeZone("GMT+0800"));
            }

            date = formatter.parse(dateText.trim());

        } catch (ParseException e) {}
        // Text that does not match the pattern yields null instead of failing the whole Gson
        // parse.
        return date;
    }

}
