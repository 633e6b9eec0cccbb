package braretro.com.pipi.Base.Agora;

import android.content.Context;
import android.text.TextUtils;
import android.view.SurfaceView;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

import braretro.com.pipi.R;

/**
 * Owns the Agora engine, its configuration and its event handler. Works on the caller's thread.
 */
public class AgoraWorker {
    private final EngineConfig mEngineConfig = new EngineConfig();
    private final MyEngineEventHandler mEngineEventHandler = new MyEngineEventHandler();
    private final RtcEngine mRtcEngine;

    /**
     * The Agora app id is the string resource agora_app_id.
     */
    public AgoraWorker(Context context) {
        try {
            // A failure is rethrown unchecked, so a worker never exists without an engine.
            mRtcEngine = RtcEngine.create(context, context.getString(R.string.agora_app_id),
                    mEngineEventHandler.mRtcEventHandler);
        } catch (Exception e) {
            throw new IllegalStateException("Agora engine not created", e);
        }
        // Video is on from creation, before any profile, preview or channel.
        mRtcEngine.enableVideo();
    }

    /**
     * Encryption is set only when encryptionKey is not empty.
     */
    public void configEngine(int vProfile, String encryptionKey, String encryptionMode) {
        mEngineConfig.mVideoProfile = vProfile;
        // false keeps width and height as the profile defines them; the profile is also recorded
        // in the config.
        mRtcEngine.setVideoProfile(vProfile, false);
        if (!TextUtils.isEmpty(encryptionKey)) {
            mRtcEngine.setEncryptionSecret(encryptionKey);
            mRtcEngine.setEncryptionMode(encryptionMode);
        }
    }

    /**
     * Starting shows the local video in view; stopping ignores view and uid.
     */
    public void preview(boolean start, SurfaceView view, int uid) {
        if (start) {
            mRtcEngine.setupLocalVideo(new VideoCanvas(view, VideoCanvas.RENDER_MODE_HIDDEN, uid));
            mRtcEngine.startPreview();
        } else {
            mRtcEngine.stopPreview();
        }
    }

    /**
     * uid 0 lets the engine pick one; it is reported to onJoinChannelSuccess.
     */
    public void joinChannel(String channel, int uid) {
        mEngineConfig.mChannel = channel;
        mEngineConfig.mUid = uid;
        // Joins with no token and empty optional info. The channel and uid are recorded in the
        // config before the engine is asked to join.
        mRtcEngine.joinChannel(null, channel, "", uid);
    }

    public void leaveChannel(String channel) {
        mRtcEngine.leaveChannel();
        // The config is cleared after the engine leaves.
        mEngineConfig.reset();
    }

    public RtcEngine getRtcEngine() {
        return mRtcEngine;
    }

    public EngineConfig getEngineConfig() {
        return mEngineConfig;
    }

    public MyEngineEventHandler eventHandler() {
        return mEngineEventHandler;
    }
}
