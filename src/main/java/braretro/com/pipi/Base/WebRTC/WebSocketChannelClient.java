/*
 * Turns a WebSocket into a room-based signalling channel. connect builds the socket, and each of
 * its open, message, close and error callbacks posts a task to the LooperExecutor, so state,
 * pending and the events are handled on that one thread as long as connect, send and disconnect
 * are also called there. On open the state goes from NEW to REGISTERED: a register command is
 * sent, then the messages that send queued before that are flushed in order. Outgoing text is
 * wrapped into JSON commands by sendCommand, while incoming text reaches the events unchanged and
 * only while registered. disconnect marks the channel CLOSED first, so the close callback that
 * follows reports nothing.
 */
package braretro.com.pipi.Base.WebRTC;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import braretro.com.pipi.Base.Ulti.LooperExecutor;

/**
 * The WebRTC signalling channel: a WebSocket that registers in a room and relays messages to the
 * other side. Its state lives on the executor's thread; socket callbacks are posted there.
 */
public class WebSocketChannelClient {
    /**
     * NEW until the socket opens and REGISTERED right after the register command. CLOSED and ERROR
     * both stop incoming messages from being delivered.
     */
    public enum WebSocketConnectionState { NEW, CONNECTED, REGISTERED, CLOSED, ERROR }

    /**
     * The channel calls these from tasks run on the executor's thread.
     */
    public interface WebSocketChannelEvents {
        void onWebSocketMessage(String message);

        void onWebSocketClose();

        void onWebSocketError(String description);
    }

    private final LooperExecutor executor;
    private final WebSocketChannelEvents events;
    /**
     * Messages given to send before registration, kept in call order until onOpen sends and clears
     * them.
     */
    private final List<String> pending = new ArrayList<>();
    private WebSocketClient ws;
    private WebSocketConnectionState state = WebSocketConnectionState.NEW;

    public WebSocketChannelClient(LooperExecutor executor, WebSocketChannelEvents events) {
        this.executor = executor;
        this.events = events;
    }

    /**
     * Opens the channel and registers as clientId in roomId once it is open. Call on the executor.
     */
    public void connect(String wssUrl, final String roomId, final String clientId) {
        ws = new WebSocketClient(URI.create(wssUrl)) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Skips an open that arrives after disconnect or an error has already
                        // moved the state past NEW.
                        if (state != WebSocketConnectionState.NEW) {
                            return;
                        }
                        state = WebSocketConnectionState.CONNECTED;
                        // Register goes out before any queued message, so the server knows the
                        // room and client before it relays anything.
                        sendCommand("cmd", "register", "roomid", roomId, "clientid", clientId);
                        // Set without waiting for any reply, so from here on send writes to the
                        // socket directly.
                        state = WebSocketConnectionState.REGISTERED;
                        for (String message : pending) {
                            sendCommand("cmd", "send", "msg", message);
                        }
                        pending.clear();
                    }
                });
            }

            @Override
            public void onMessage(final String message) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Messages that arrive before registration or after a close or an error
                        // are dropped.
                        if (state == WebSocketConnectionState.REGISTERED) {
                            events.onWebSocketMessage(message);
                        }
                    }
                });
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Reports the close at most once, and not at all after disconnect has
                        // already set CLOSED.
                        if (state != WebSocketConnectionState.CLOSED) {
                            state = WebSocketConnectionState.CLOSED;
                            events.onWebSocketClose();
                        }
                    }
                });
            }

            @Override
            public void onError(final Exception ex) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // No error is reported once closed. Because an error leaves the state at
                        // ERROR rather than CLOSED, a later close is still reported.
                        if (state != WebSocketConnectionState.CLOSED) {
                            state = WebSocketConnectionState.ERROR;
                            events.onWebSocketError("WebSocket error: " + ex);
                        }
                    }
                });
            }
        };
        // Opening completes in the background; onOpen then runs the registration on the executor.
        ws.connect();
    }

    /**
     * Sends a message to the other side of the room; held back until the channel is registered.
     * Call on the executor.
     */
    public void send(String message) {
        if (state == WebSocketConnectionState.REGISTERED) {
            sendCommand("cmd", "send", "msg", message);
        } else {
            // Queued messages are flushed by onOpen after the register command.
            pending.add(message);
        }
    }

    /**
     * Closes the channel without reporting the close to the events. Call on the executor.
     */
    public void disconnect() {
        // Set before closing so the posted onClose task sees CLOSED and skips onWebSocketClose.
        state = WebSocketConnectionState.CLOSED;
        // ws is still null if connect was never called.
        if (ws != null) {
            ws.close();
        }
    }

    /**
     * Takes alternating keys and values, so the count must be even; ("cmd", "send", "msg", "hi")
     * becomes {"cmd":"send","msg":"hi"}, with key order left to HashMap.
     */
    private void sendCommand(String... keyValues) {
        Map<String, String> command = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            command.put(keyValues[i], keyValues[i + 1]);
        }
        ws.send(new JSONObject(command).toString());
    }
}
