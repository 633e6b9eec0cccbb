package braretro.com.pipi.Base.WebRTC;

import android.content.Context;

import org.webrtc.EglBase;
import org.webrtc.SurfaceViewRenderer;

/**
 * A WebRTC video renderer whose events are the app's MyRendererEvents.
 */
public class MySurfaceViewRenderer extends SurfaceViewRenderer {
    public MySurfaceViewRenderer(Context context) {
        super(context);
    }

    /**
     * rendererEvents may be null.
     */
    public void init(EglBase.Context sharedContext, MyRendererEvents rendererEvents) {
        // The WebRTC init takes rendererEvents as its own RendererEvents, so events must be set
        // here, before frames arrive.
        super.init(sharedContext, rendererEvents);
    }
}
