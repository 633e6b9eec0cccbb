// Stand-in for libscreenshotter (in.omerjerk, not on Maven Central; it records through MediaProjection): draws the activity's window instead.
package in.omerjerk.libscreenshotter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class Screenshotter {

    private static final Screenshotter INSTANCE = new Screenshotter();

    private int width;
    private int height;

    private Screenshotter() {
    }

    public static Screenshotter getInstance() {
        return INSTANCE;
    }

    public Screenshotter setSize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    /**
     * On the main thread, draws the activity's decor view scaled into a bitmap of the set size and
     * hands it to the callback. resultCode and data (the screen-capture grant) are not needed.
     */
    public void takeScreenshot(final Activity activity, int resultCode, Intent data, final ScreenshotCallback callback) {
        final int w = width;
        final int h = height;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                View decor = activity.getWindow().getDecorView();
                Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                if (decor.getWidth() > 0 && decor.getHeight() > 0) {
                    canvas.scale((float) w / decor.getWidth(), (float) h / decor.getHeight());
                }
                decor.draw(canvas);
                callback.onScreenshot(bitmap);
            }
        });
    }
}
