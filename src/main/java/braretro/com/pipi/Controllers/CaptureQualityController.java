package braretro.com.pipi.Controllers;

import android.widget.SeekBar;
import android.widget.TextView;

import braretro.com.pipi.Base.WebRTC.CallFragment;

/**
 * The capture quality slider: its position picks a capture format (the right end is the best),
 * shown in the text view while sliding and applied when the slider is let go.
 */
public class CaptureQualityController implements SeekBar.OnSeekBarChangeListener {
    // width, height, framerate; best first.
    private static final int[][] FORMATS = {
            {1280, 720, 30}, {960, 540, 30}, {640, 480, 30}, {480, 360, 30}, {320, 240, 15}
    };
    private final TextView captureFormatText;
    private final CallFragment.OnCallEvents callEvents;
    /**
     * Until the slider moves, the best format is the one applied.
     */
    private int[] format = FORMATS[0];

    public CaptureQualityController(TextView captureFormatText, CallFragment.OnCallEvents callEvents) {
        this.captureFormatText = captureFormatText;
        this.callEvents = callEvents;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // At least 1, so a slider whose max is 0 does not divide by zero.
        int max = Math.max(1, seekBar.getMax());
        // Progress must lie in 0..max. With max 100: progress 100 gives index 0 (1280x720), 50
        // gives 4*50/100 = 2 (640x480), and 0 gives 4 (320x240).
        format = FORMATS[(FORMATS.length - 1) * (max - progress) / max];
        captureFormatText.setText(format[0] + "x" + format[1] + " @ " + format[2] + " fps");
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Applied only when the slider is released, not on every step while it moves.
        callEvents.onCaptureFormatChange(format[0], format[1], format[2]);
    }
}
