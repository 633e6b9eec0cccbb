package braretro.com.pipi;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.GsonBuilder;

import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import braretro.com.pipi.Base.DateDeserializer;
import braretro.com.pipi.Base.MyApplication;
import braretro.com.pipi.Base.SaveData;
import braretro.com.pipi.Models.Json.UserChatRoom;
import braretro.com.pipi.Models.UserChatRoomMessageModel;
import braretro.com.pipi.Models.UserChatRoomModel;
import braretro.com.pipi.Models.UserModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ConnectTest extends AppHarness {

    @Test
    public void looksUpTheAddressConnectsAndAsksForTheProfile() throws Exception {
        signIn("Alice", "Tan");
        openConnected();

        assertEquals(app.getString(R.string.connecting_to_server), banners.get(0));
        assertEquals("SG", SaveData.getStringData("VALUE_CLIENT_COUNTRY"));
        await("profile with the country of the address", () -> MyApplication.getUser_2().country != null);
        assertEquals("Singapore", MyApplication.getUser_2().country.countryName);
    }

    @Test
    public void aFailedLookupIsRetriedWithBackOffUntilItConnects() throws Exception {
        signIn("Alice", "Tan");
        String proxyPort = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "9"); // the address lookup can't be reached
        try {
            openMain();
            await("a failed lookup", () -> banners.contains(app.getString(R.string.no_internet_connection)));
        } finally {
            System.setProperty("http.proxyPort", proxyPort);
        }
        await("connected", () -> MyApplication.isWebSocketConnected() && banners.contains(app.getString(R.string.connected_to_server)));
    }

    @Test
    public void connectivityChangesShowABanner() throws Exception {
        signIn("Alice", "Tan");
        openConnected();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await("offline banner", () -> banners.contains(app.getString(R.string.no_internet_connection)));

        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await("online banner", () -> banners.contains(app.getString(R.string.have_internet_connection)));
    }

    @Test
    public void messagesLeftUnsentAreSentWhenTheSocketOpens() throws Exception {
        UserModel me = signIn("Alice", "Tan");
        Peer bob = Peer.signIn("555", "Bob Lee");
        bob.send(new JSONObject().put("action", "create_room").put("members", bob.id + "," + me.userID)
                .put("chatRoomName", "").put("chatRoomType", "PERSONAL").toString());
        String room = bob.next("user_chat_room").getString("result");
        UserChatRoom json = new GsonBuilder().registerTypeAdapter(Date.class, new DateDeserializer()).create().fromJson(room, UserChatRoom.class);
        UserChatRoomMessageModel unsent = new UserChatRoomMessageModel();
        unsent.userChatRoom = UserChatRoomModel.processUserChatRoom(json);
        unsent.sender = me;
        unsent.userChatMessage = "written offline";
        unsent.chatMessageType = "TEXT";
        unsent.transID = "t-1";
        unsent.createDate = new Date();
        unsent.save();

        openConnected();

        assertEquals("written offline", bob.next("personal_text_result").getJSONObject("result").getString("userChatMessage"));
        // the echo is saved on the socket's thread; the rows are read once it is told
        await("the echo", () -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "ACTION_UPDATE_CHAT".equals(i.getAction())));
        assertTrue(UserChatRoomMessageModel.unSendMessage().isEmpty());
        assertTrue(unsent.userChatMessageID > 1000);
        bob.close();
    }
}
