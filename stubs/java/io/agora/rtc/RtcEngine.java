// Stand-in for the Agora RTC SDK, which needs Android native libraries to create an engine: keeps the joined channel and the remote audio mute in public fields.
package io.agora.rtc;

import android.content.Context;
import android.view.SurfaceView;

import java.util.Random;

import io.agora.rtc.video.VideoCanvas;

/**
 * joinChannel reports onJoinChannelSuccess to the handler at once. Nothing else reaches the handler
 * unless the other side of the call (a run or a test) calls it.
 */
public class RtcEngine {
    public final IRtcEngineEventHandler handler;
    /** The joined channel; null when not in a channel. */
    public String channel;
    public boolean remoteAudioMuted;

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler)
            throws Exception {
        return new RtcEngine(handler);
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    /**
     * Each call here returns 0, the SDK's success code; the real engine returns a negative code
     * when a call fails.
     */
    public int enableVideo() {
        return 0;
    }

    public int setVideoProfile(int profile, boolean swapWidthAndHeight) {
        return 0;
    }

    public int setEncryptionSecret(String secret) {
        return 0;
    }

    public int setEncryptionMode(String encryptionMode) {
        return 0;
    }

    public int setupLocalVideo(VideoCanvas local) {
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas remote) {
        return 0;
    }

    public int startPreview() {
        return 0;
    }

    public int stopPreview() {
        return 0;
    }

    /**
     * uid 0 lets the engine pick a non-zero uid.
     */
    public int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        channel = channelName;
        int uid = optionalUid != 0 ? optionalUid : 1 + new Random().nextInt(Integer.MAX_VALUE - 1);
        handler.onJoinChannelSuccess(channelName, uid, 0);
        return 0;
    }

    public int leaveChannel() {
        channel = null;
        return 0;
    }

    public int muteAllRemoteAudioStreams(boolean muted) {
        remoteAudioMuted = muted;
        return 0;
    }

    public int muteAllRemoteVideoStreams(boolean muted) {
        return 0;
    }

    public int setEnableSpeakerphone(boolean enabled) {
        return 0;
    }
}
