/*
 * Base class for app tests. Each test gets a fresh replacement backend and host setup, and the
 * app's static state that outlives a test is reset before it runs. After the test, the launcher
 * screen is closed and the harness waits until no reconnect timer, HTTP request or socket opening
 * is left; it then closes the chat socket and stops the backend. In between, subclasses drive the
 * app through helpers that run the main looper, sign in through the login screen with a placed
 * profile, open the launcher screen while recording its banners, find shown texts and play other
 * users as Peer sockets.
 */
package braretro.com.pipi;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Scanner;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import backend.ReplacementServer;
import braretro.com.pipi.Base.MyApplication;
import braretro.com.pipi.Base.StaticString;
import braretro.com.pipi.Base.WebSocketChatClient;
import braretro.com.pipi.Controllers.LoginActivity;
import braretro.com.pipi.Controllers.MainTabActivity;
import braretro.com.pipi.Models.UserModel;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the replacement backend (stubs/server), started fresh for
 * each test, as the start command does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    /**
     * The server is started in startServerAndHost and stopped in the finally of
     * stopSocketAndServer, so it is freed even when a test fails.
     */
    protected ReplacementServer server;
    /**
     * This is Robolectric's Application for the current test; nextStarted and the banner text in
     * openConnected read through it.
     */
    protected Application app;

    @Before
    public void startServerAndHost() throws Exception {
        server = new ReplacementServer();
        server.start();
        app = RuntimeEnvironment.getApplication();
        StartApp.prepareHost(app);
        // the app keeps its back-off and socket state in statics, which outlive one test's Application
        setStatic(MainTabActivity.class, "sleep_time", 1L);
        setStatic(WebSocketChatClient.class, "isConnecting", false);
        ((java.util.List<?>) field(null, WebSocketChatClient.class, "wsSendQueue")).clear();
        setStatic(MyApplication.class, "mWorker", null);
        // ButterKnife takes one click per main-looper turn: a click at the end of a test leaves it closed
        setStatic(butterknife.internal.DebouncingOnClickListener.class, "enabled", true);
        // With no current access token and no device account, each test starts signed out unless
        // it signs in.
        AccessToken.setCurrentAccessToken(null);
        LoginManager.getInstance().setDeviceAccount(null);
    }

    @After
    public void stopSocketAndServer() throws Exception {
        // a destroyed screen's fragments are detached, so the app's real-time timers left running
        // (the match's progress ticks) find no activity and stop
        try {
            // The screen is closed first, in the full pause, stop, destroy order, so its timers
            // stop before the wait. main is null when the test never opened the screen, and a
            // screen the test already destroyed is left alone.
            if (main != null && !main.get().isDestroyed()) {
                main.pause().stop().destroy();
            }
            // Waiting here first means a reconnect that is still under way cannot open a new
            // socket after the close below.
            await("the app's connection attempts to end", AppHarness::noAttemptPending);
            if (WebSocketChatClient.mWebSocketClient != null) {
                // closeBlocking returns once the close handshake ends, so the backend is not
                // stopped under an open socket.
                WebSocketChatClient.mWebSocketClient.closeBlocking();
            }
        } finally {
            server.stop();
        }
    }

    /**
     * Reflection reaches private statics. A null value resets reference fields, a boxed value is
     * unboxed for primitive fields, and an unknown name throws.
     */
    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * A null owner reads a static field. Any reflection failure becomes an IllegalStateException,
     * so callers inside lambdas need no checked exception.
     */
    static Object field(Object owner, Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** No reconnect (a MainTabActivity task on a Timer), HTTP request or socket opening is left to reach the next test. */
    static boolean noAttemptPending() {
        // Timer threads are recognised by class name because java.util.TimerThread is not public.
        // Its private queue field holds the scheduled tasks.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().equals("java.util.TimerThread")) {
                Object queue = field(thread, thread.getClass(), "queue");
                String tasks;
                // The task array is read while holding the queue's lock, which Timer itself uses,
                // so no thread can schedule a task during the read.
                synchronized (queue) {
                    tasks = Arrays.toString((Object[]) field(queue, queue.getClass(), "queue"));
                }
                // A task counts as the app's when its class is nested in MainTabActivity, meaning
                // its name contains MainTabActivity$. This covers tasks still queued and tasks now
                // running on the timer thread's stack.
                if ((tasks + Arrays.toString(thread.getStackTrace())).contains(MainTabActivity.class.getName() + "$")) {
                    return false;
                }
            }
        }
        // cancelAll with a filter that always answers false visits each of Volley's current
        // requests without cancelling any. Any visit means a request is still pending.
        boolean[] requests = {false};
        ((RequestQueue) field(MyApplication.getInstance(), MyApplication.class, "mRequestQueue")).cancelAll(request -> {
            requests[0] = true;
            return false;
        });
        // A connected socket counts as settled; otherwise isConnecting must be false. For example,
        // no timer task, no request, and a socket neither connected nor connecting gives true.
        return !requests[0] && (MyApplication.isWebSocketConnected() || !(boolean) field(null, WebSocketChatClient.class, "isConnecting"));
    }

    /** Runs the main looper until the condition holds (20 s at most). */
    protected void await(String what, BooleanSupplier condition) throws InterruptedException {
        // The deadline is 20000 ms from now. The condition is checked after each idle, so work
        // posted by other threads gets run first, and on timeout fail throws with a message naming
        // what was awaited.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** A tap: ButterKnife's listeners take one click per main-looper turn. */
    protected static void click(View view) {
        // Idling right after the click runs the re-enable that the debouncing listener posted, so
        // the next click is accepted.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap on a bottom tab: 0 Friends, 1 Messages, 2 History, 3 Discover. */
    protected static void tab(MainTabActivity main, int index) {
        ((ViewGroup) main.findViewById(R.id.tab)).getChildAt(index).performClick();
    }

    /**
     * Works like await without a condition: it keeps the looper running for the given time so that
     * timers and replies land.
     */
    protected void idleFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** A Facebook Graph profile for the device's account. */
    protected static JSONObject facebookProfile(String id, String first, String last, String pictureUrl) throws Exception {
        // The JSON has the shape of a Graph profile: id, names, a nested picture.data.url, and a
        // gender that is always female.
        return new JSONObject().put("id", id).put("first_name", first).put("last_name", last).put("gender", "female")
                .put("picture", new JSONObject().put("data", new JSONObject().put("url", pictureUrl)));
    }

    /** Signs in through the login screen with the device's Facebook account. */
    protected UserModel signIn(String first, String last) throws Exception {
        // The picture URL is an absolute path to one of the app's drawables, and the id is the
        // same on every call, so repeated sign-ins use one account.
        String picture = new java.io.File("src/main/res/drawable/ic_sun.png").getAbsolutePath();
        return signIn(facebookProfile("1234567", first, last, picture));
    }

    /** Signs in through the login screen with this Graph profile as the device's Facebook account. */
    protected UserModel signIn(JSONObject profile) throws Exception {
        // The profile must be placed before the login screen opens and its button is tapped. The
        // login activity finishing is taken as the sign-in being done, and the signed-in user is
        // then read back from MyApplication.
        LoginManager.getInstance().setDeviceAccount(profile);
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login.findViewById(R.id.btn_facebook));
        await("sign-in", login::isFinishing);
        return MyApplication.getCurrentUser();
    }

    /** Texts of the banners shown at the top of a screen, as they are added. */
    protected final java.util.List<String> banners = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** Opens the launcher screen, recording its banners. */
    private ActivityController<MainTabActivity> main;

    /** The launcher screen's lifecycle, to pause, resume or close it as Android does. */
    protected ActivityController<MainTabActivity> mainScreen() {
        // Null until openMain runs.
        return main;
    }

    protected MainTabActivity openMain() {
        // The activity is only created at first, so the hierarchy listener is on
        // android.R.id.content before start and resume can add a banner.
        ActivityController<MainTabActivity> controller = Robolectric.buildActivity(MainTabActivity.class).create();
        main = controller;
        ViewGroup content = (ViewGroup) controller.get().findViewById(android.R.id.content);
        content.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override public void onChildViewAdded(View parent, View child) {
                // A banner is taken to be a ViewGroup added to the content whose first child is a
                // TextView. Its text is recorded at the moment it is added, so later changes to
                // that text are not seen.
                if (child instanceof ViewGroup && ((ViewGroup) child).getChildAt(0) instanceof TextView) {
                    banners.add(((TextView) ((ViewGroup) child).getChildAt(0)).getText().toString());
                }
            }
            @Override public void onChildViewRemoved(View parent, View child) { }
        });
        // The rest of the lifecycle follows in Android's order and ends with window focus, so the
        // screen acts as the one in front.
        return controller.start().postCreate(null).resume().visible().windowFocusChanged(true).get();
    }

    /** Opens the launcher screen and waits for the chat socket's "connected" banner. */
    protected MainTabActivity openConnected() throws Exception {
        MainTabActivity main = openMain();
        // Both must hold: the socket reports connected, and a banner with the connected_to_server
        // text has been recorded.
        await("connected", () -> MyApplication.isWebSocketConnected() && banners.contains(app.getString(R.string.connected_to_server)));
        return main;
    }

    protected static boolean hasText(Activity activity, String text) {
        // Searches the whole window, starting from the decor view.
        return findText(activity.getWindow().getDecorView(), text) != null;
    }

    protected static TextView findText(View view, String text) {
        // isShown requires the view and every ancestor to be visible and attached to a window, so
        // a hidden copy of the text does not match. contentEquals compares against any
        // CharSequence, including styled text. The search is depth-first, and the first match
        // wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected Intent nextStarted() {
        // Each call takes one started intent off Robolectric's record and returns null once none
        // is left.
        return shadowOf(app).getNextStartedActivity();
    }

    /** Another user of the app, played by a plain WebSocket client on the replacement backend. */
    protected static class Peer extends WebSocketClient {
        /**
         * onMessage fills this queue on the socket's own thread, and next drains it on the test
         * thread.
         */
        final BlockingQueue<JSONObject> received = new LinkedBlockingQueue<>();
        long id;

        Peer(URI uri) {
            super(uri);
        }

        static Peer signIn(String facebookId, String name) throws Exception {
            String platform = "Facebook";
            // The login repeats the app's own steps. The token is fetched with MyApplication.sha1
            // of "facebookId|Facebook". auth_key is MyApplication.sha1 of
            // "id|auth_secret|Facebook|transId", where transId is the current time in whole
            // seconds.
            JSONObject token = new JSONObject(http("GET", "auth/getAuthToken?uuid=" + MyApplication.sha1(facebookId + "|" + platform)));
            String primaryKey = token.getString("id") + "|" + token.getString("auth_secret") + "|" + platform;
            String transId = String.valueOf(System.currentTimeMillis() / 1000);
            JSONObject user = new JSONObject(http("POST", "auth/loginAuthToken?auth_key=" + MyApplication.sha1(primaryKey + "|" + transId)
                    + "&auth_token=" + token.getString("auth_token") + "&login_platform=" + platform
                    + "&display_name=" + URLEncoder.encode(name, "UTF-8") + "&trans_id=" + transId + "&gender=male"));
            // The socket URL reuses the auth_token, auth_key and trans_id of the HTTP login.
            Peer peer = new Peer(new URI(StaticString.SOCKET_URL + "ws/login?userID=" + user.getLong("id")
                    + "&auth_token=" + token.getString("auth_token") + "&auth_key=" + MyApplication.sha1(primaryKey + "|" + transId)
                    + "&username=" + URLEncoder.encode(name, "UTF-8") + "&login_platform=" + platform + "&trans_id=" + transId
                    + "&ipAddress=10.0.0.2&countryCode=MY&cityName=Kuala%20Lumpur&userLanguage=ms"));
            peer.id = user.getLong("id");
            // Waits up to 10 seconds for the handshake.
            peer.connectBlocking(10, TimeUnit.SECONDS);
            return peer;
        }

        static String http(String method, String path) throws Exception {
            HttpURLConnection connection = (HttpURLConnection) new URL(StaticString.API_URL + path).openConnection();
            connection.setRequestMethod(method);
            try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
                // The \A delimiter makes next return the whole body as one token. An error status
                // makes getInputStream throw instead.
                return scanner.useDelimiter("\\A").next();
            }
        }

        /** The next message with this action (10 s at most). */
        JSONObject next(String action) throws Exception {
            // Messages with other actions are dropped during the search and are lost to later
            // calls. The looper is idled on each 20 ms round, so the app's side keeps running
            // while the peer waits.
            long end = System.currentTimeMillis() + 10000;
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                JSONObject message = received.poll(20, TimeUnit.MILLISECONDS);
                if (message != null && message.getString("action").equals(action)) {
                    return message;
                }
            }
            fail("peer got no " + action);
            // Never reached, because fail throws.
            return null;
        }

        @Override public void onOpen(ServerHandshake handshake) { }
        @Override public void onMessage(String message) {
            try {
                // A message that is not JSON throws on the socket thread, not in the test.
                received.add(new JSONObject(message));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        @Override public void onClose(int code, String reason, boolean remote) { }
        @Override public void onError(Exception e) { }
    }
}
