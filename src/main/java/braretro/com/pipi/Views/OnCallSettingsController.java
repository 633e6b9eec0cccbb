/*
 * Callback for changing the capture format or switching audio during a call.
 */
package braretro.com.pipi.Views;

public interface OnCallSettingsController {
  void onCaptureFormatChange(int width, final int height, int framerate);
  void onSwitchAudio();
}
