/*
 * Relays three engine callbacks (join success, first remote video frame decoded, user offline) to
 * every registered AGEventHandler. mRtcEventHandler is the object handed to the engine when it is
 * created. Other engine callbacks keep the empty defaults of IRtcEngineEventHandler.
 */
package braretro.com.pipi.Base.Agora;

import java.util.concurrent.CopyOnWriteArrayList;

import io.agora.rtc.IRtcEngineEventHandler;

/**
 * Passes the engine's callbacks on to every AGEventHandler added.
 */
public class MyEngineEventHandler {
    /**
     * Copy-on-write lets handlers be added or removed from any thread, even during a dispatch,
     * because each loop iterates over a snapshot.
     */
    private final CopyOnWriteArrayList<AGEventHandler> handlers = new CopyOnWriteArrayList<>();

    public void addEventHandler(AGEventHandler handler) {
        // addIfAbsent keeps a handler registered twice from being called twice per event.
        handlers.addIfAbsent(handler);
    }

    public void removeEventHandler(AGEventHandler handler) {
        handlers.remove(handler);
    }

    final IRtcEngineEventHandler mRtcEventHandler = new IRtcEngineEventHandler() {
        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            for (AGEventHandler handler : handlers) {
                handler.onJoinChannelSuccess(channel, uid, elapsed);
            }
        }

        @Override
        public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
            for (AGEventHandler handler : handlers) {
                handler.onFirstRemoteVideoDecoded(uid, width, height, elapsed);
            }
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            for (AGEventHandler handler : handlers) {
                handler.onUserOffline(uid, reason);
            }
        }
    };
}
