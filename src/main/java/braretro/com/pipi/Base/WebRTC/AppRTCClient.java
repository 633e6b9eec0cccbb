package braretro.com.pipi.Base.WebRTC;

import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

import java.util.List;

/**
 * Signalling for a WebRTC call: joins a room and exchanges descriptions and ICE candidates with
 * the other side.
 */
public interface AppRTCClient {
    class RoomConnectionParameters {
        public final String roomUrl;
        public final String roomId;
        public final boolean loopback;

        public RoomConnectionParameters(String roomUrl, String roomId, boolean loopback) {
            this.roomUrl = roomUrl;
            this.roomId = roomId;
            this.loopback = loopback;
        }
    }

    /**
     * The outcome comes back through SignalingEvents.onConnectedToRoom.
     */
    void connectToRoom(RoomConnectionParameters connectionParameters);

    void sendOfferSdp(SessionDescription sdp);

    void sendAnswerSdp(SessionDescription sdp);

    void sendLocalIceCandidate(IceCandidate candidate);

    void sendLocalIceCandidateRemovals(IceCandidate[] candidates);

    void disconnectFromRoom();

    /**
     * What joining the room told: the ICE servers, whether this side makes the offer, and the
     * offer and candidates the other side already left.
     */
    class SignalingParameters {
        public final List<PeerConnection.IceServer> iceServers;
        /**
         * When true, this side calls createOffer. Otherwise it answers offerSdp.
         */
        public final boolean initiator;
        public final SessionDescription offerSdp;
        /**
         * WebRTC accepts remote candidates only after the remote description is set, so these go
         * in after offerSdp is applied.
         */
        public final List<IceCandidate> iceCandidates;

        public SignalingParameters(List<PeerConnection.IceServer> iceServers, boolean initiator,
                                   SessionDescription offerSdp, List<IceCandidate> iceCandidates) {
            this.iceServers = iceServers;
            this.initiator = initiator;
            this.offerSdp = offerSdp;
            this.iceCandidates = iceCandidates;
        }
    }

    /**
     * Called on the signalling thread.
     */
    interface SignalingEvents {
        /**
         * Receives what joining told, for the caller to set up the peer connection.
         */
        void onConnectedToRoom(SignalingParameters params);

        void onRemoteDescription(SessionDescription sdp);

        void onRemoteIceCandidate(IceCandidate candidate);

        void onRemoteIceCandidatesRemoved(IceCandidate[] candidates);

        void onChannelClose();

        /**
         * description is text meant for showing or logging.
         */
        void onChannelError(String description);
    }
}
