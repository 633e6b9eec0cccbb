package braretro.com.pipi.Base.Agora;

/**
 * The Agora engine's callbacks as MyEngineEventHandler passes them on; they come on the engine's
 * thread.
 */
public interface AGEventHandler {
    void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed);

    void onJoinChannelSuccess(String channel, int uid, int elapsed);

    /**
     * Only these three callbacks are forwarded by MyEngineEventHandler.
     */
    void onUserOffline(int uid, int reason);

    /**
     * Callbacks without a method of their own. The engine in use has none, so this is not called.
     */
    void onExtraCallback(int type, Object... data);
}
