/*
 * Turns a JSON string into a T with Gson and reports the outcome through the subclass callbacks;
 * the caller passes the response text to onReady.
 */
package braretro.com.pipi.Base;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;

import java.lang.reflect.Type;
import java.util.Date;

public abstract class DataHandler<T> {

    public static final String TAG = DataHandler.class.getSimpleName();
    private static Gson gson = new Gson();
    private Type listType;
    private JsonDeserializer ds;


    public DataHandler(Type listType) {

        this.listType = listType;
    }

    public DataHandler(Type listType, JsonDeserializer<T> ds) {

        this.listType = listType;
        this.ds = ds;
    }

    /**
     * A new Gson is built on every call and stored in the static field shared by all handlers. It
     * registers the Date deserializer and, when one was given, the custom deserializer for
     * listType. Any exception, including one thrown inside onSuccess, goes to onFailure.
     */
    public void onReady(String json) {

        try {
            GsonBuilder gsonb = new GsonBuilder();
            gsonb.registerTypeAdapter(Date.class, new DateDeserializer());
            if (ds != null) {
                gsonb.registerTypeAdapter(listType, ds);
            }
            gson = gsonb.create();

            T data = gson.fromJson(json, listType);

            onSuccess(data);
        } catch (Exception Ex) {
            Ex.printStackTrace();
            onFailure(Ex);
        }
    }

    public abstract void onSuccess(T object);

    public abstract void onVolleyError(VolleyError error);

    public abstract void onFailure(Exception e);

}
