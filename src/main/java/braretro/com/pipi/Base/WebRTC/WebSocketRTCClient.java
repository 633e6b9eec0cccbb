/*
 * Carries call signalling for a room. connectToRoom posts joinRoom to the executor, which POSTs to
 * the room URL, reads the ICE servers, the initiator flag and any stored offer and candidates from
 * the JSON reply, opens the WebSocketChannelClient and reports the result through
 * onConnectedToRoom. Outgoing offers, answers and candidates become small JSON objects that are
 * posted to the executor before the channel sends them, so anything sent before registration waits
 * in the channel's queue. Incoming channel text is unwrapped from its msg field and dispatched by
 * type to SignalingEvents, and channel close and error are forwarded as they are. The executor is
 * started in the constructor and stopped by disconnectFromRoom once a bye and the channel close
 * have been posted.
 */
package braretro.com.pipi.Base.WebRTC;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import braretro.com.pipi.Base.Ulti.LooperExecutor;

/**
 * AppRTC-style signalling: POST roomUrl/join/roomId gives the room's parameters, then every message
 * goes over the room's WebSocket channel. All work runs on the executor's thread.
 */
public class WebSocketRTCClient implements AppRTCClient, WebSocketChannelClient.WebSocketChannelEvents {
    /**
     * Called from the executor's thread for every result: join outcome, remote messages, close and
     * errors.
     */
    private final SignalingEvents events;
    private final LooperExecutor executor;
    private final WebSocketChannelClient wsClient;

    public WebSocketRTCClient(SignalingEvents events, LooperExecutor executor) {
        this.events = events;
        this.executor = executor;
        // The channel reports back to this object and shares the same executor, so its callbacks
        // and ours run on one thread.
        wsClient = new WebSocketChannelClient(executor, this);
        // Started here so that tasks posted by connectToRoom and send have a thread to run on.
        executor.requestStart();
    }

    @Override
    public void connectToRoom(final RoomConnectionParameters connectionParameters) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The blocking HTTP join runs on the executor's thread, not on the caller's.
                    joinRoom(connectionParameters);
                } catch (IOException | JSONException e) {
                    // Network and JSON failures, including missing fields in the reply, become
                    // channel errors, and no channel is opened.
                    events.onChannelError("Room join failed: " + e);
                }
            }
        });
    }

    private void joinRoom(RoomConnectionParameters connectionParameters) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(
                connectionParameters.roomUrl + "/join/" + connectionParameters.roomId).openConnection();
        connection.setRequestMethod("POST");
        // The "\\A" delimiter makes the whole body one token. An empty body parses as "{}", which
        // has no result, so the join fails with an empty reason.
        Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
        JSONObject response = new JSONObject(scanner.hasNext() ? scanner.next() : "{}");
        connection.disconnect();
        // optString gives "" for a missing result, which also counts as a failure.
        if (!"SUCCESS".equals(response.optString("result"))) {
            events.onChannelError("Room join failed: " + response.optString("result"));
            return;
        }
        JSONObject room = response.getJSONObject("params");

        List<PeerConnection.IceServer> iceServers = new ArrayList<>();
        // pc_config holds JSON as a string, so it is parsed a second time to reach iceServers.
        JSONArray servers = new JSONObject(room.getString("pc_config")).getJSONArray("iceServers");
        for (int i = 0; i < servers.length(); i++) {
            JSONObject server = servers.getJSONObject(i);
            // urls may be an array or a single string; a string is wrapped into a one-element
            // array so both take the same loop.
            JSONArray urls = server.optJSONArray("urls");
            if (urls == null) {
                urls = new JSONArray().put(server.getString("urls"));
            }
            for (int j = 0; j < urls.length(); j++) {
                // One IceServer per URL, all sharing the entry's username and credential, which
                // are "" when absent. An entry with two urls adds two servers.
                iceServers.add(new PeerConnection.IceServer(
                        urls.getString(j), server.optString("username"), server.optString("credential")));
            }
        }

        SessionDescription offerSdp = null;
        List<IceCandidate> iceCandidates = new ArrayList<>();
        // Each stored message is its own JSON string. A later offer replaces an earlier one, and
        // types other than offer and candidate are skipped.
        JSONArray messages = room.optJSONArray("messages");
        for (int i = 0; messages != null && i < messages.length(); i++) {
            JSONObject message = new JSONObject(messages.getString(i));
            if ("offer".equals(message.optString("type"))) {
                offerSdp = new SessionDescription(SessionDescription.Type.OFFER, message.getString("sdp"));
            } else if ("candidate".equals(message.optString("type"))) {
                iceCandidates.add(toCandidate(message));
            }
        }

        // The channel starts connecting before the events hear of the room, so anything they send
        // right away waits in the channel until registration.
        wsClient.connect(room.getString("wss_url"), connectionParameters.roomId, room.getString("client_id"));
        // Only the string "true", in any case, makes this side the initiator.
        events.onConnectedToRoom(new SignalingParameters(iceServers,
                Boolean.parseBoolean(room.getString("is_initiator")), offerSdp, iceCandidates));
    }

    @Override
    public void sendOfferSdp(SessionDescription sdp) {
        send(json("type", "offer", "sdp", sdp.description));
    }

    @Override
    public void sendAnswerSdp(SessionDescription sdp) {
        send(json("type", "answer", "sdp", sdp.description));
    }

    @Override
    public void sendLocalIceCandidate(IceCandidate candidate) {
        send(toJson(candidate));
    }

    @Override
    public void sendLocalIceCandidateRemovals(IceCandidate[] candidates) {
        // All removed candidates travel in one message, each in the same form as
        // sendLocalIceCandidate uses.
        JSONArray array = new JSONArray();
        for (IceCandidate candidate : candidates) {
            array.put(toJson(candidate));
        }
        send(json("type", "remove-candidates", "candidates", array));
    }

    /**
     * Says goodbye to the other side, closes the channel and stops the executor.
     */
    @Override
    public void disconnectFromRoom() {
        // Posted before the disconnect task, so the executor handles the bye first.
        send(json("type", "bye"));
        executor.execute(new Runnable() {
            @Override
            public void run() {
                wsClient.disconnect();
            }
        });
        executor.requestStop();
    }

    @Override
    public void onWebSocketMessage(String message) {
        try {
            JSONObject json = new JSONObject(message);
            // Text with no msg, or an empty one, is taken as a server-side error and its error
            // field is reported.
            if (json.optString("msg").isEmpty()) {
                events.onChannelError("WebSocket error: " + json.optString("error"));
                return;
            }
            // msg is itself JSON text, parsed a second time to reach the type.
            JSONObject body = new JSONObject(json.getString("msg"));
            String type = body.optString("type");
            if (type.equals("candidate")) {
                events.onRemoteIceCandidate(toCandidate(body));
            } else if (type.equals("remove-candidates")) {
                JSONArray array = body.getJSONArray("candidates");
                IceCandidate[] candidates = new IceCandidate[array.length()];
                for (int i = 0; i < candidates.length; i++) {
                    candidates[i] = toCandidate(array.getJSONObject(i));
                }
                events.onRemoteIceCandidatesRemoved(candidates);
            } else if (type.equals("offer") || type.equals("answer")) {
                // fromCanonicalForm maps "offer" or "answer" to the matching SessionDescription
                // type.
                events.onRemoteDescription(new SessionDescription(
                        SessionDescription.Type.fromCanonicalForm(type), body.getString("sdp")));
            } else if (type.equals("bye")) {
                // A bye from the other side is reported the same way as the channel closing.
                events.onChannelClose();
            } else {
                events.onChannelError("Unexpected WebSocket message: " + message);
            }
        } catch (JSONException e) {
            // Also catches a candidate or description that lacks a required field.
            events.onChannelError("WebSocket message JSON parsing error: " + e);
        }
    }

    @Override
    public void onWebSocketClose() {
        events.onChannelClose();
    }

    @Override
    public void onWebSocketError(String description) {
        events.onChannelError(description);
    }

    /**
     * Posting lets callers on any thread reach the channel only on the executor's thread, in call
     * order.
     */
    private void send(final JSONObject message) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                wsClient.send(message.toString());
            }
        });
    }

    /**
     * Keys must be Strings and come at even positions. Values may be any JSON value, such as the
     * int label or the JSONArray of candidates.
     */
    private static JSONObject json(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return new JSONObject(map);
    }

    /**
     * label carries sdpMLineIndex and id carries sdpMid; toCandidate reads the same keys, so the
     * two must change together.
     */
    private static JSONObject toJson(IceCandidate candidate) {
        return json("type", "candidate", "label", candidate.sdpMLineIndex, "id", candidate.sdpMid,
                "candidate", candidate.sdp);
    }

    private static IceCandidate toCandidate(JSONObject json) throws JSONException {
        return new IceCandidate(json.getString("id"), json.getInt("label"), json.getString("candidate"));
    }
}
