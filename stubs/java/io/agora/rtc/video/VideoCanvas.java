// Stand-in for the Agora RTC SDK's video canvas (see io.agora.rtc.RtcEngine): nothing is drawn here, so it keeps neither the view nor the uid.
package io.agora.rtc.video;

import android.view.View;

public class VideoCanvas {
    public static final int RENDER_MODE_HIDDEN = 1;

    public VideoCanvas(View view, int renderMode, int uid) {
    }
}
