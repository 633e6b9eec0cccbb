// Stand-in for libscreenshotter's callback (in.omerjerk, not on Maven Central): receives the captured screen.
package in.omerjerk.libscreenshotter;

import android.graphics.Bitmap;

public interface ScreenshotCallback {
    void onScreenshot(Bitmap bitmap);
}
