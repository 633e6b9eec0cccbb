package braretro.com.pipi.Base.WebRTC;

import android.content.Context;
import android.media.AudioManager;

/**
 * Puts the audio in call mode (speaker unless a wired headset is in) for a WebRTC call and
 * restores it on close.
 */
public class AppRTCAudioManager {
    private final AudioManager audioManager;
    private final Runnable onStateChange;
    private int savedMode;
    private boolean savedSpeakerphone;

    private AppRTCAudioManager(Context context, Runnable onStateChange) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.onStateChange = onStateChange;
    }

    /**
     * onStateChange runs when init has chosen the audio device.
     */
    public static AppRTCAudioManager create(Context context, Runnable onStateChange) {
        return new AppRTCAudioManager(context, onStateChange);
    }

    @SuppressWarnings("deprecation")
    public void init() {
        // Saved before changing, so close can restore them. A second init without close saves the
        // call settings instead.
        savedMode = audioManager.getMode();
        savedSpeakerphone = audioManager.isSpeakerphoneOn();
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        // Uses the speaker only when no wired headset is plugged in.
        audioManager.setSpeakerphoneOn(!audioManager.isWiredHeadsetOn());
        // Runs on the caller's thread before init returns.
        onStateChange.run();
    }

    public void close() {
        // Unmuted first so the voice-call stream is not left muted after the call.
        setSoundMute(false);
        audioManager.setSpeakerphoneOn(savedSpeakerphone);
        audioManager.setMode(savedMode);
    }

    /**
     * Mutes or unmutes the call's sound.
     */
    @SuppressWarnings("deprecation")
    public void setSoundMute(boolean mute) {
        audioManager.setStreamMute(AudioManager.STREAM_VOICE_CALL, mute);
    }
}
