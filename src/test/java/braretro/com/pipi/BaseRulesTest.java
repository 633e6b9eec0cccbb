/*
 * Checks base rules of the app through the shared harness. The tests cover date parsing, where
 * DataHandler sends unreadable data and a throwing onSuccess, and that a JSON error body reaches
 * the success callback. They also check that the session cookie is stored and sent, that
 * simultaneous uploads keep their own bodies, and that socket commands sent early wait for the
 * connection while unknown actions are ignored.
 */
package braretro.com.pipi;

import com.android.volley.VolleyError;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

import backend.ReplacementServer;
import braretro.com.pipi.Base.DataHandler;
import braretro.com.pipi.Base.DateDeserializer;
import braretro.com.pipi.Base.MyApplication;
import braretro.com.pipi.Base.SaveData;
import braretro.com.pipi.Base.Service;
import braretro.com.pipi.Base.WebSocketChatClient;
import braretro.com.pipi.Models.Json.ReportUser;
import braretro.com.pipi.Models.Json.User;
import braretro.com.pipi.Models.UserModel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class BaseRulesTest extends AppHarness {

    /** Records which DataHandler callback ran. */
    private static class Recorder<T> extends DataHandler<T> {
        /**
         * Success objects, Volley errors and exceptions all go into one list in call order, so a
         * test tells which callback ran from each element's type.
         */
        final List<Object> calls = new ArrayList<>();
        Recorder(Class<T> type) { super(type); }
        @Override public void onSuccess(T object) { calls.add(object); }
        @Override public void onVolleyError(VolleyError error) { calls.add(error); }
        @Override public void onFailure(Exception e) { calls.add(e); }
    }

    @Test
    public void datesKeepTheirOwnOffsetWhateverZoneIsSavedAndUnreadableTextIsNull() {
        DateDeserializer dates = new DateDeserializer();
        // A named zone, a blank value and the text null are tried in turn, and each must give the
        // same instant. So the saved zone never overrides the offset written in the text, and
        // surrounding spaces are trimmed.
        for (String zone : new String[]{"Asia/Tokyo", " ", "null"}) {
            SaveData.saveStringData("PREF_TimeZone", zone);
            Date date = dates.deserialize(new JsonPrimitive(" 2026-01-02 03:04:05 +0800 "), Date.class, null);
            assertEquals(1767294245000L, date.getTime());
        }
        // Text without an offset, or text that is not a date at all, gives null rather than an
        // exception.
        assertNull(dates.deserialize(new JsonPrimitive("2026-01-02 03:04:05"), Date.class, null));
        assertNull(dates.deserialize(new JsonPrimitive("yesterday"), Date.class, null));
    }

    @Test
    public void unreadableDataAndFailingSuccessGoToOnFailure() {
        Recorder<User> unreadable = new Recorder<>(User.class);
        // An id that is not a number makes parsing fail, and the failure reaches onFailure instead
        // of onSuccess.
        unreadable.onReady("{\"id\": \"not a number\"}");
        assertTrue(unreadable.calls.get(0) instanceof Exception);

        Recorder<User> failing = new Recorder<User>(User.class) {
            @Override public void onSuccess(User object) { throw new IllegalStateException("bad"); }
        };
        // Parsing succeeds here, so the exception can only come from onSuccess, and onFailure must
        // receive it with its message.
        failing.onReady("{\"id\": 5}");
        assertEquals("bad", ((Exception) failing.calls.get(0)).getMessage());
    }

    @Test
    public void aJsonErrorBodyReachesTheListenerNotTheErrorListener() throws Exception {
        Recorder<User> refused = new Recorder<>(User.class);
        // This uses a wrong key and an unknown token. The backend answers with a JSON body, which
        // is parsed into a User with a null id and passed to onSuccess rather than onVolleyError.
        Service.loginAuthToken("wrong", "no-such-token", "Facebook", "X", "0", "1", null, "male", refused);
        await("answer", () -> !refused.calls.isEmpty());
        assertNull(((User) refused.calls.get(0)).id);
    }

    @Test
    public void theSessionCookieIsKeptAndSent() throws Exception {
        UserModel me = signIn("Alice", "Tan");
        assertTrue(SaveData.getStringData("Cookie").startsWith("PIPISESSION="));
        Recorder<User> withCookie = new Recorder<>(User.class);
        Service.updatePushToken("token-2", "ANDROID", withCookie);
        await("answer", () -> !withCookie.calls.isEmpty());
        // The backend saved the new push token, which shows the request carried the session
        // cookie.
        assertEquals("token-2", server.getUser(me.userID).pushToken);

        // With the stored cookie emptied, the next update is answered but leaves the saved token
        // unchanged.
        SaveData.saveStringData("Cookie", "");
        Recorder<User> withoutCookie = new Recorder<>(User.class);
        Service.updatePushToken("token-3", "ANDROID", withoutCookie);
        await("answer", () -> !withoutCookie.calls.isEmpty());
        assertEquals("token-2", server.getUser(me.userID).pushToken);
    }

    @Test
    public void requestsMadeTogetherEachSendTheirOwnBody() throws Exception {
        signIn("Alice", "Tan");
        Map<String, File> shots = new HashMap<>();
        shots.put("5001", new File("src/main/res/drawable/ic_sun.png"));
        shots.put("5002", new File("src/main/res/drawable/ic_moon.png"));
        // Both reports are sent before either is answered. Matching each stored screenshot, by
        // reported user id, to its source file shows that no body was swapped or shared.
        for (Map.Entry<String, File> shot : shots.entrySet()) {
            Service.reportUser(shot.getKey(), shot.getValue(), new Recorder<>(ReportUser.class));
        }
        await("both reports", () -> server.getReports().size() == 2);
        for (ReplacementServer.ReportUser report : server.getReports()) {
            assertArrayEquals(Files.readAllBytes(shots.get(String.valueOf(report.reportedUserID)).toPath()), report.screenShot.bytes);
        }
    }

    @Test
    public void socketCommandsWaitForTheConnectionAndUnknownActionsAreIgnored() throws Exception {
        UserModel me = signIn("Alice", "Tan");
        Peer bob = Peer.signIn("555", "Bob Lee");
        // This command is sent before the launcher screen opens any socket, so it has to be held
        // until the connection is up.
        MyApplication.webSocketSend(new JSONObject().put("action", "livetext").put("remoteUserID", bob.id).put("text", "early").toString());

        openConnected();
        // Once the app connects, the peer receives the early text as receivelivetext.
        assertEquals("early", bob.next("receivelivetext").getString("text"));

        // Fed straight into the app's socket client: first an unknown action, then a message with
        // no action at all.
        WebSocketChatClient.mWebSocketClient.onMessage("{\"action\":\"no_such_action\"}");
        WebSocketChatClient.mWebSocketClient.onMessage("{\"result\":\"no action\"}");
        // After the looper has run for a while, the socket must still be connected and the
        // signed-in user unchanged.
        idleFor(200);
        assertTrue(MyApplication.isWebSocketConnected());
        assertEquals(me, MyApplication.getCurrentUser());
        bob.close();
    }
}
