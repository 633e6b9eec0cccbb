/*
 * Follows the chain of started activities. Each intent that names a component is built and set up,
 * the main looper is run so that its work finishes, and the next started intent is taken until
 * none remains. The last activity opened is the one printed and drawn, and native graphics mode
 * lets draw produce real pixels. The backend is stopped in finally, whether the run succeeds or
 * throws.
 */
package braretro.com.pipi;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import backend.ReplacementServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: starts the replacement backend, then opens the app as Android would under
 * Robolectric (its host here): the Application, then the launcher activity, then each activity it
 * starts in turn. Prints what the top screen shows and writes a PNG of it to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        ReplacementServer server = new ReplacementServer();
        server.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            prepareHost(app);
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity top = null;
            // An intent without a component cannot be built as an activity here. It is only
            // reported, and the loop moves on to the next started intent.
            while (intent != null) {
                if (intent.getComponent() != null) {
                    top = open(intent);
                } else {
                    System.out.println("System screen asked for (not shown here): " + intent.getAction());
                }
                // getNextStartedActivity consumes the intent it returns, so each started activity
                // is opened once. It returns null when none is left, which ends the loop.
                intent = shadowOf(app).getNextStartedActivity();
            }
            View screen = top.getWindow().getDecorView();
            System.out.println("Screen: " + top.getClass().getName());
            print(screen, "  ");
            // The bitmap takes the decor view's laid-out size after setup, and drawing onto a
            // Canvas over it renders the whole window.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
                // PNG is lossless, so the quality value of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("PNG: target/start-screen.png");
        } finally {
            server.stop();
        }
    }

    /** What a device gives every installed app and Robolectric doesn't: a signing certificate and an ANDROID_ID. */
    public static void prepareHost(Application app) {
        // The fixed values are written into Robolectric's package info and settings provider
        // before any activity starts, so every run sees the same signature and ANDROID_ID.
        // AppHarness calls this too.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("0a0b0c")};
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
    }

    private Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Twenty rounds of idle plus a 50 ms sleep give background threads about one second to
        // post their results to the main looper, and each idle runs whatever they posted.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return activity;
    }

    private void print(View view, String indent) {
        // A view that is not visible hides its whole subtree. Children keep the same indent, so
        // the output is flat.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // TextViews with empty text are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
