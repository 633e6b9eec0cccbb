/*
 * Created once per process. onCreate sets the static instance, then sets up the local database,
 * SaveData, the Volley queue and the chat socket client, and counts started activities. The static
 * helpers reach that state through getInstance and getContext, so they work only after onCreate
 * has run. The remaining members send socket actions (profile, chat text, history fetch), upload
 * the push token, create the Agora worker on demand, and provide hashing, date, size, name-masking
 * and Glide loading helpers.
 */
package braretro.com.pipi.Base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.WindowManager;
import android.widget.ImageView;

import com.activeandroid.ActiveAndroid;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.androidadvance.topsnackbar.TSnackbar;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import braretro.com.pipi.Base.Agora.AgoraWorker;
import braretro.com.pipi.Base.Agora.CurrentUserSettings;
import braretro.com.pipi.Base.Agora.EngineConfig;
import braretro.com.pipi.Base.Agora.MyEngineEventHandler;
import braretro.com.pipi.Base.WebRTC.WebSocketChannelClient;
import braretro.com.pipi.Models.Json.User;
import braretro.com.pipi.Models.UserChatRoomMessageModel;
import braretro.com.pipi.Models.UserChatRoomModel;
import braretro.com.pipi.Models.UserModel;
import braretro.com.pipi.R;
import io.agora.rtc.RtcEngine;

/**
 * The single application object: database, preferences, request queue, chat socket and the
 * helpers every screen shares.
 */
public class MyApplication extends Application {

    /**
     * Set in onCreate and null before then; every static helper that uses getInstance or
     * getContext depends on it.
     */
    private static MyApplication mInstance;
    /**
     * Created only by initWorkerThread; config, event and rtcEngine dereference it and so require
     * that call first.
     */
    private static AgoraWorker mWorker;
    public static CurrentUserSettings mVideoSettings = new CurrentUserSettings();

    public TSnackbar tSnackbar;
    public WebSocketChatClient mWebSocketChatClient;
    private RequestQueue mRequestQueue;
    // Activities between onStart and onStop; zero means the app is in the background.
    private int startedActivities = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the other setup steps so that anything they start can already reach
        // getInstance and getContext.
        mInstance = this;
        ActiveAndroid.initialize(this);
        // Constructed only for its side effect; the instance itself is not kept.
        new SaveData(this);
        mRequestQueue = Volley.newRequestQueue(this);
        mWebSocketChatClient = new WebSocketChatClient();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                // When one activity opens another, Android starts the new one before stopping the
                // old one, so the count stays above zero during the switch.
                startedActivities++;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivities--;
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public static synchronized MyApplication getInstance() {
        return mInstance;
    }

    public static Context getContext() {
        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        mRequestQueue.add(req);
    }

    public static boolean isApplicationBroughtToBackground() {
        // Any count of zero or below is taken as background.
        return getInstance().startedActivities <= 0;
    }

    /**
     * The signed-in user: the row of the id in the JSON LoginActivity saved under "user", or null
     * when nobody is signed in (nothing saved, logged out, or the row is gone).
     */
    public static UserModel getCurrentUser() {
        String json = SaveData.getStringData("user");
        if (json == null || json.length() == 0) {
            return null;
        }
        // The DateDeserializer is registered so that Date fields in the saved JSON can be parsed.
        Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new DateDeserializer()).create();
        User user;
        try {
            user = gson.fromJson(json, User.class);
        } catch (Exception e) {
            return null;
        }
        if (user == null || user.id == null) {
            return null;
        }
        return UserModel.getUserModelByID(user.id);
    }

    /**
     * Forgets what sign-in saved; a null value removes the stored entry.
     */
    public static void logoutData() {
        // Each sign-in key is overwritten with null, which removes the entry.
        String[] keys = {"user", "auth_primary_key", "auth_token", "platform_name", "Cookie"};
        for (String key : keys) {
            SaveData.saveStringData(key, null);
        }
    }

    // Chat socket

    public static boolean isWebSocketConnected() {
        // Only the REGISTERED state counts as connected; the state is a static field of the client
        // class, not of the instance.
        return WebSocketChatClient.state == WebSocketChannelClient.WebSocketConnectionState.REGISTERED;
    }

    public static void webSocketSend(String message) {
        // Sends through the instance's client, so this requires onCreate to have run.
        getInstance().mWebSocketChatClient.send(message);
    }

    public static void reconnectSocket() {
        WebSocketChatClient.reconnectSocket();
    }

    public static void autoLogin() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "profile");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        webSocketSend(jsonObject.toString());
    }

    /**
     * A message without a room cannot be addressed, so it stays unsent (status 0); so does one
     * written offline, which processUnSendMessage sends once the socket opens (queued too, it
     * would go out twice).
     */
    public static void sendPersonalChatMessage(UserChatRoomMessageModel message) {
        // A null message is skipped in the same way as one with no room or with the socket down.
        if (message == null || message.userChatRoom == null || !isWebSocketConnected()) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "personal_text");
            jsonObject.put("chatRoomID", message.userChatRoom.userChatRoomID);
            jsonObject.put("transID", message.transID);
            jsonObject.put("chatMessageType", message.chatMessageType);
            // The text is URL-encoded as UTF-8 before sending; for example "hi there" is sent as
            // "hi+there".
            jsonObject.put("message", URLEncoder.encode(message.userChatMessage, "UTF-8"));
        } catch (JSONException | UnsupportedEncodingException e) {
            e.printStackTrace();
            // If encoding fails, nothing is sent and the message stays unsent.
            return;
        }
        webSocketSend(jsonObject.toString());
    }

    public static void processUnSendMessage() {
        // Each stored unsent message goes through the same checks, so if the socket drops partway,
        // the rest stay unsent for the next pass.
        for (UserChatRoomMessageModel message : UserChatRoomMessageModel.unSendMessage()) {
            sendPersonalChatMessage(message);
        }
    }

    /**
     * Asks for the messages after the newest confirmed one from others (0 when there is none).
     */
    public static void sendLastMessage(UserChatRoomModel userChatRoomModel) {
        if (userChatRoomModel == null) {
            return;
        }
        // 0 is sent when there is no signed-in user, no such message, or a message without a
        // server id.
        long lastMessageID = 0;
        UserModel user = getCurrentUser();
        if (user != null) {
            UserChatRoomMessageModel last = UserChatRoomMessageModel.getLastMessage(userChatRoomModel, user);
            if (last != null && last.userChatMessageID != null) {
                lastMessageID = last.userChatMessageID;
            }
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("action", "get_last_message");
            jsonObject.put("chatRoomID", userChatRoomModel.userChatRoomID);
            jsonObject.put("lastMessageID", lastMessageID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        webSocketSend(jsonObject.toString());
    }

    public static void updatePushToken(String token, String platform) {
        // A null or empty token is not uploaded.
        if (token == null || token.length() == 0) {
            return;
        }
        // The outcome is ignored; success, network error and failure all do nothing.
        Service.updatePushToken(token, platform, new DataHandler<User>(User.class) {
            @Override
            public void onSuccess(User object) {
            }

            @Override
            public void onVolleyError(VolleyError error) {
            }

            @Override
            public void onFailure(Exception e) {
            }
        });
    }

    // Video (Agora)

    public static synchronized void initWorkerThread() {
        // Creates the worker only once; the method is synchronized so two threads cannot create
        // two engines.
        if (mWorker == null) mWorker = new AgoraWorker(getContext());
    }

    public static AgoraWorker worker() {
        return mWorker;
    }

    public static EngineConfig config() {
        return mWorker.getEngineConfig();
    }

    public static MyEngineEventHandler event() {
        return mWorker.eventHandler();
    }

    public static RtcEngine rtcEngine() {
        return mWorker.getRtcEngine();
    }

    // Helpers

    public static String sha1(String text) {
        return hash("SHA-1", text);
    }

    public static String md5(String text) {
        return hash("MD5", text);
    }

    private static String hash(String algorithm, String text) {
        try {
            // Hashes the text's UTF-8 bytes and writes each byte as two lowercase hex digits, so
            // SHA-1 yields 40 characters and MD5 yields 32.
            byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff stops negative bytes from sign-extending; a byte of -1 gives
                // "ff" rather than eight f's.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Any failure, such as an unknown algorithm or a null text, is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The same day at 00:00:00.000 in the local zone.
     */
    public static Date zeroTime(Date date) {
        if (date == null) {
            return null;
        }
        // Uses the default time zone, so the same instant may fall on a different day on another
        // device.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public static boolean sameDay(Date date1, Date date2) {
        if (date1 == null || date2 == null) {
            return false;
        }
        // For example, 23:59 and 00:01 on the next day give false, while 00:01 and 23:59 of one
        // day give true; a null on either side gives false.
        return zeroTime(date1).equals(zeroTime(date2));
    }

    public static String returnFullStringDate(Date date) {
        if (date == null) {
            return "";
        }
        // Prints the full weekday name, day, full month name, four-digit year and 24-hour time in
        // the default locale; a null date gives an empty string.
        return new SimpleDateFormat("EEEE, d MMMM yyyy HH:mm", Locale.getDefault()).format(date);
    }

    public static Point getScreenSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        windowManager.getDefaultDisplay().getSize(size);
        return size;
    }

    /**
     * Width in px taken by the avatar beside a chat bubble (60dp).
     */
    public static int getAvatarSize() {
        return dpToPx(60);
    }

    private static int dpToPx(int dp) {
        // Converts with the display density, so at density 2.0 the 60dp avatar is 120 px; the
        // fraction is truncated.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getContext().getResources().getDisplayMetrics());
    }

    public static int getResId(String name, Class<?> c) {
        try {
            // Reads the public static int field of that name from the class c through reflection;
            // a missing or non-int field gives -1.
            return c.getField(name).getInt(null);
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Keeps the first character of each word and masks the rest, e.g. "John Smith" -> "J*** S****".
     */
    public static String getUserNameWithMask(UserModel userModel) {
        if (userModel == null || userModel.displayName == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        boolean wordStart = true;
        // Whitespace is copied as it is and starts a new word, so runs of spaces survive; an empty
        // name gives an empty string.
        for (char ch : userModel.displayName.toCharArray()) {
            if (Character.isWhitespace(ch)) {
                sb.append(ch);
                wordStart = true;
            } else {
                sb.append(wordStart ? ch : '*');
                wordStart = false;
            }
        }
        return sb.toString();
    }

    // Images (Glide)

    public static void loadImage(Context context, String url, int placeholderRes, ImageView imageView) {
        if (imageView == null) {
            return;
        }
        if (url == null) {
            // The resource is shown at once; a pending load into this view is dropped first.
            Glide.clear(imageView);
            imageView.setImageResource(placeholderRes);
            return;
        }
        // With a url, the resource is also shown while loading and if the load fails.
        request(context, url, placeholderRes).into(imageView);
    }

    public static void loadRoundedImage(Context context, String url, int placeholderRes, ImageView imageView, int size) {
        if (imageView == null) {
            return;
        }
        // The size is given in dp and converted to px before the circle crop is applied.
        request(context, url, placeholderRes).override(dpToPx(size), dpToPx(size))
                .bitmapTransform(new CircleTransform(context)).into(imageView);
    }

    public static void loadGreyRoundedImage(Context context, String url, int placeholderRes, ImageView imageView, int size) {
        if (imageView == null) {
            return;
        }
        // The circle crop runs first and the grey filter second, on the cropped result.
        request(context, url, placeholderRes).override(dpToPx(size), dpToPx(size))
                .bitmapTransform(new CircleTransform(context), new GreyTransformation(context)).into(imageView);
    }

    public static void loadImageByUserModel(UserModel userModel, ImageView imageView) {
        if (userModel == null || imageView == null) {
            return;
        }
        Context context = imageView.getContext();
        // A user without an avatar gets the default avatar resource loaded directly, still cropped
        // to a circle.
        request(context, avatarUrl(userModel), R.drawable.user_default_avatar)
                .bitmapTransform(new CircleTransform(context)).into(imageView);
    }

    public static void loadFlatImageByUserModel(UserModel userModel, ImageView imageView) {
        if (userModel == null || imageView == null) {
            return;
        }
        request(imageView.getContext(), avatarUrl(userModel), R.drawable.user_default_avatar).centerCrop().into(imageView);
    }

    private static String avatarUrl(UserModel userModel) {
        // Fills the avatar's sourceID into the StaticString.URL_IMAGE format; a user without an
        // avatar gives null.
        return userModel.avatar != null ? String.format(StaticString.URL_IMAGE, userModel.avatar.sourceID) : null;
    }

    /**
     * The url with the resource as placeholder, or the resource itself when there is no url.
     */
    private static DrawableRequestBuilder<?> request(Context context, String url, int placeholderRes) {
        // Loads go with the application, not the screen: screens also load while being destroyed
        // (MatchRTCFragment.onDestroy resets the header avatar).
        RequestManager glide = Glide.with(context.getApplicationContext());
        // With no url, the placeholder resource itself is the image loaded.
        if (url == null) {
            return glide.load(placeholderRes);
        }
        return glide.load(url).placeholder(placeholderRes).error(placeholderRes);
    }

    /**
     * Removes the colour (saturation 0).
     */
    private static class GreyTransformation extends BitmapTransformation {
        GreyTransformation(Context context) {
            super(context);
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            // The output has the same size as the input; only the colour changes.
            Bitmap result = pool.get(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);
            }
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);
            Paint paint = new Paint();
            paint.setColorFilter(new ColorMatrixColorFilter(matrix));
            new Canvas(result).drawBitmap(toTransform, 0, 0, paint);
            return result;
        }

        @Override
        public String getId() {
            // A fixed id serves as the cache key because the transformation has no parameters.
            return "braretro.com.pipi.Base.MyApplication.GreyTransformation";
        }
    }
}
