/*
 * Extends the WebRTC renderer events with a callback reporting a room ID and a duration.
 */
package braretro.com.pipi.Base.WebRTC;

import org.webrtc.RendererCommon;

public interface MyRendererEvents extends RendererCommon.RendererEvents {
    public void onDoneReport(String roomID, long duration);
}
