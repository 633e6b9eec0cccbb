/*
 * Checks that the terms screen loads the eula page and finishes with OK on accept or CANCELED on
 * cancel, and that ResultView inflates its layout.
 */
package braretro.com.pipi;

import android.app.Activity;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;

import braretro.com.pipi.Base.StaticString;
import braretro.com.pipi.Controllers.TOUActivity;
import braretro.com.pipi.Views.ResultView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TermsTest extends AppHarness {

    @Test
    public void termsScreenShowsTheTermsPageAndAnswersAcceptOrCancel() throws Exception {
        TOUActivity accepted = Robolectric.buildActivity(TOUActivity.class).setup().get();
        // Robolectric's WebView shadow records the last URL loaded, which must be API_URL followed
        // by "eula".
        String url = shadowOf((WebView) accepted.findViewById(R.id.webView)).getLastLoadedUrl();
        assertEquals(StaticString.API_URL + "eula", url);
        click(accepted.findViewById(R.id.btn_accept));
        assertTrue(accepted.isFinishing());
        // Accept must both finish the screen and set RESULT_OK for the caller.
        assertEquals(Activity.RESULT_OK, shadowOf(accepted).getResultCode());

        TOUActivity cancelled = Robolectric.buildActivity(TOUActivity.class).setup().get();
        click(cancelled.findViewById(R.id.btn_cancel));
        assertTrue(cancelled.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
    }

    @Test
    public void resultViewShowsItsLayout() {
        ResultView result = Robolectric.buildActivity(ResultView.class).setup().get();
        // The content frame holds exactly one child, the layout the screen set.
        assertEquals(1, ((android.view.ViewGroup) result.findViewById(android.R.id.content)).getChildCount());
    }
}
