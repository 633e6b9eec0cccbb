/*
 * Drives one WebRTC call through a shared singleton: createPeerConnectionFactory stores the
 * parameters and event listener and builds the factory, createPeerConnection builds the connection
 * with a local stream, and then createOffer or createAnswer, setRemoteDescription and
 * addRemoteIceCandidate move the negotiation on. Results come back asynchronously through two
 * observers: sdpObserver sets each created description as local and hands it to events for
 * signalling, and observer forwards ICE candidates and ICE state changes and attaches the remote
 * video. close releases the connection, video source and factory in that order and then reports
 * the close.
 */
package braretro.com.pipi.Base.WebRTC;

import android.content.Context;

import org.webrtc.AudioTrack;
import org.webrtc.CameraEnumerationAndroid;
import org.webrtc.DataChannel;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;
import org.webrtc.VideoCapturerAndroid;
import org.webrtc.VideoRenderer;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

/**
 * The one WebRTC peer connection: front camera and microphone out, the remote video into the
 * remote renderer. Calls run on the caller's thread; events come from WebRTC's threads.
 */
public class PeerConnectionClient {
    /**
     * Eager singleton: all callers share one connection, and fields left by one call (parameters,
     * events, remoteRender) stay until overwritten.
     */
    private static final PeerConnectionClient instance = new PeerConnectionClient();

    /**
     * Null means the factory keeps its default options.
     */
    private PeerConnectionFactory.Options options;
    private PeerConnectionParameters parameters;
    private PeerConnectionEvents events;
    private PeerConnectionFactory factory;
    private PeerConnection peerConnection;
    private VideoCapturerAndroid videoCapturer;
    private VideoSource videoSource;
    private AudioTrack localAudioTrack;
    /**
     * Held for onAddStream, which fires later on a WebRTC thread once the remote stream arrives.
     */
    private VideoRenderer.Callbacks remoteRender;

    /**
     * The call's settings. Only videoCallEnabled, the video size and fps, videoCodecHwAcceleration
     * and captureToTexture are applied; the others are kept for reference.
     */
    public static class PeerConnectionParameters {
        public final boolean videoCallEnabled;
        public final boolean loopback;
        public final boolean tracing;
        public final boolean useCamera2;
        public final int videoWidth;
        public final int videoHeight;
        public final int videoFps;
        public final int videoMaxBitrate;
        public final String videoCodec;
        public final boolean videoCodecHwAcceleration;
        public final boolean captureToTexture;
        public final int audioStartBitrate;
        public final String audioCodec;
        public final boolean noAudioProcessing;
        public final boolean aecDump;
        public final boolean useOpenSLES;
        public final boolean disableBuiltInAEC;
        public final boolean disableBuiltInAGC;
        public final boolean disableBuiltInNS;
        public final boolean enableLevelControl;
        public final int screenHeight;
        public final int screenWidth;

        /**
         * Arguments are positional and many adjacent ones are booleans, so swapping two still
         * compiles; keep call sites in this order.
         */
        public PeerConnectionParameters(boolean videoCallEnabled, boolean loopback, boolean tracing,
                                        boolean useCamera2, int videoWidth, int videoHeight, int videoFps,
                                        int videoMaxBitrate, String videoCodec, boolean videoCodecHwAcceleration,
                                        boolean captureToTexture, int audioStartBitrate, String audioCodec,
                                        boolean noAudioProcessing, boolean aecDump, boolean useOpenSLES,
                                        boolean disableBuiltInAEC, boolean disableBuiltInAGC,
                                        boolean disableBuiltInNS, boolean enableLevelControl,
                                        int screenHeight, int screenWidth) {
            this.videoCallEnabled = videoCallEnabled;
            this.loopback = loopback;
            this.tracing = tracing;
            this.useCamera2 = useCamera2;
            this.videoWidth = videoWidth;
            this.videoHeight = videoHeight;
            this.videoFps = videoFps;
            this.videoMaxBitrate = videoMaxBitrate;
            this.videoCodec = videoCodec;
            this.videoCodecHwAcceleration = videoCodecHwAcceleration;
            this.captureToTexture = captureToTexture;
            this.audioStartBitrate = audioStartBitrate;
            this.audioCodec = audioCodec;
            this.noAudioProcessing = noAudioProcessing;
            this.aecDump = aecDump;
            this.useOpenSLES = useOpenSLES;
            this.disableBuiltInAEC = disableBuiltInAEC;
            this.disableBuiltInAGC = disableBuiltInAGC;
            this.disableBuiltInNS = disableBuiltInNS;
            this.enableLevelControl = enableLevelControl;
            this.screenHeight = screenHeight;
            this.screenWidth = screenWidth;
        }
    }

    /**
     * onIceCandidatesRemoved and onPeerConnectionStatsReady are never fired: this WebRTC build
     * reports no candidate removals, and no stats are asked for.
     */
    public interface PeerConnectionEvents {
        /**
         * Fired with each created offer or answer right after it is passed to setLocalDescription,
         * ahead of that call's result.
         */
        void onLocalDescription(SessionDescription sdp);

        /**
         * Each local candidate as WebRTC gathers it, from a WebRTC thread.
         */
        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onIceConnected();

        void onIceDisconnected();

        /**
         * Fired at the end of close on the caller's thread, after everything is released.
         */
        void onPeerConnectionClosed();

        void onPeerConnectionStatsReady(StatsReport[] reports);

        /**
         * Gets "createSDP error: " or "setSDP error: " plus WebRTC's message, or "ICE connection
         * failed.".
         */
        void onPeerConnectionError(String description);
    }

    public static PeerConnectionClient getInstance() {
        return instance;
    }

    /**
     * Applies to the next factory created.
     */
    public void setPeerConnectionFactoryOptions(PeerConnectionFactory.Options options) {
        this.options = options;
    }

    public void createPeerConnectionFactory(Context context, PeerConnectionParameters parameters,
                                            PeerConnectionEvents events) {
        this.parameters = parameters;
        this.events = events;
        // Must run before the factory is built; the flags turn on audio, video only when
        // videoCallEnabled, and hardware video codecs as asked.
        PeerConnectionFactory.initializeAndroidGlobals(context, true, parameters.videoCallEnabled,
                parameters.videoCodecHwAcceleration);
        factory = new PeerConnectionFactory();
        if (options != null) {
            factory.setOptions(options);
        }
    }

    public void createPeerConnection(EglBase.Context eglContext, VideoRenderer.Callbacks localRender,
                                     VideoRenderer.Callbacks remoteRender,
                                     AppRTCClient.SignalingParameters signalingParameters) {
        this.remoteRender = remoteRender;
        // The same EGL context serves the hardware encoder and decoder.
        factory.setVideoHwAccelerationOptions(eglContext, eglContext);
        MediaConstraints pcConstraints = new MediaConstraints();
        // Asks for DTLS-SRTP key agreement for the media.
        pcConstraints.optional.add(new MediaConstraints.KeyValuePair("DtlsSrtpKeyAgreement", "true"));
        peerConnection = factory.createPeerConnection(
                new PeerConnection.RTCConfiguration(signalingParameters.iceServers), pcConstraints, observer);

        // The labels ARDAMS, ARDAMSv0 and ARDAMSa0 name the stream and its tracks in the SDP the
        // other side receives.
        MediaStream stream = factory.createLocalMediaStream("ARDAMS");
        if (parameters.videoCallEnabled) {
            // Front camera; with captureToTexture frames go to a texture in the shared EGL
            // context, otherwise the capturer gets no EGL context.
            videoCapturer = VideoCapturerAndroid.create(CameraEnumerationAndroid.getNameOfFrontFacingDevice(),
                    null, parameters.captureToTexture ? eglContext : null);
            MediaConstraints videoConstraints = new MediaConstraints();
            // Upper limits for capture, e.g. 1280, 720 and 30 become maxWidth "1280", maxHeight
            // "720" and maxFrameRate "30".
            videoConstraints.mandatory.add(new MediaConstraints.KeyValuePair("maxWidth", "" + parameters.videoWidth));
            videoConstraints.mandatory.add(new MediaConstraints.KeyValuePair("maxHeight", "" + parameters.videoHeight));
            videoConstraints.mandatory.add(new MediaConstraints.KeyValuePair("maxFrameRate", "" + parameters.videoFps));
            videoSource = factory.createVideoSource(videoCapturer, videoConstraints);
            VideoTrack localVideoTrack = factory.createVideoTrack("ARDAMSv0", videoSource);
            // The local preview draws straight from the captured track.
            localVideoTrack.addRenderer(new VideoRenderer(localRender));
            stream.addTrack(localVideoTrack);
        }
        // Audio is added in every call, with default constraints, so an audio-only call still
        // carries a stream.
        localAudioTrack = factory.createAudioTrack("ARDAMSa0", factory.createAudioSource(new MediaConstraints()));
        stream.addTrack(localAudioTrack);
        // Added before any offer or answer is made so the tracks appear in the SDP.
        peerConnection.addStream(stream);
    }

    public void createOffer() {
        // The created offer arrives in sdpObserver.onCreateSuccess, not as a return value.
        peerConnection.createOffer(sdpObserver, sdpConstraints());
    }

    public void createAnswer() {
        // WebRTC only answers once the remote offer has been set through setRemoteDescription; a
        // failure comes back as a createSDP error.
        peerConnection.createAnswer(sdpObserver, sdpConstraints());
    }

    public void setRemoteDescription(SessionDescription sdp) {
        // Success is ignored; failure reaches events as a setSDP error.
        peerConnection.setRemoteDescription(sdpObserver, sdp);
    }

    public void addRemoteIceCandidate(IceCandidate candidate) {
        peerConnection.addIceCandidate(candidate);
    }

    /**
     * This WebRTC build cannot remove candidates; they stay until the connection closes.
     */
    public void removeRemoteIceCandidates(IceCandidate[] candidates) {
    }

    public void startVideoSource() {
        if (videoSource != null) {
            // Restarts capture halted by stopVideoSource; audio-only calls have no video source,
            // so both methods do nothing there.
            videoSource.restart();
        }
    }

    public void stopVideoSource() {
        if (videoSource != null) {
            videoSource.stop();
        }
    }

    public void switchCamera() {
        if (videoCapturer != null) {
            // A null handler means no result is reported for the switch.
            videoCapturer.switchCamera(null);
        }
    }

    public void changeCaptureFormat(int width, int height, int framerate) {
        if (videoCapturer != null) {
            // Asks the capturer for a new output size and frame rate without rebuilding the track.
            videoCapturer.onOutputFormatRequest(width, height, framerate);
        }
    }

    public void setAudioEnabled(boolean enabled) {
        if (localAudioTrack != null) {
            localAudioTrack.setEnabled(enabled);
        }
    }

    public void close() {
        if (peerConnection != null) {
            // The connection goes first, then the video source, and the factory that made both
            // last.
            peerConnection.dispose();
            peerConnection = null;
        }
        if (videoSource != null) {
            videoSource.dispose();
            videoSource = null;
        }
        if (factory != null) {
            factory.dispose();
            factory = null;
        }
        // Nulling these makes later switchCamera, changeCaptureFormat and setAudioEnabled calls do
        // nothing until a new connection is built.
        videoCapturer = null;
        localAudioTrack = null;
        // Options are cleared, so they must be set again before the next factory if still wanted.
        options = null;
        if (events != null) {
            events.onPeerConnectionClosed();
        }
    }

    private MediaConstraints sdpConstraints() {
        MediaConstraints constraints = new MediaConstraints();
        constraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
        // Follows videoCallEnabled, so an audio-only call sends "false" and asks for no incoming
        // video.
        constraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo",
                String.valueOf(parameters.videoCallEnabled)));
        return constraints;
    }

    private final SdpObserver sdpObserver = new SdpObserver() {
        @Override
        public void onCreateSuccess(SessionDescription sdp) {
            // The same observer handles the set result: success is ignored, failure becomes a
            // setSDP error.
            peerConnection.setLocalDescription(this, sdp);
            events.onLocalDescription(sdp);
        }

        @Override
        public void onSetSuccess() {
        }

        @Override
        public void onCreateFailure(String error) {
            events.onPeerConnectionError("createSDP error: " + error);
        }

        @Override
        public void onSetFailure(String error) {
            events.onPeerConnectionError("setSDP error: " + error);
        }
    };

    private final PeerConnection.Observer observer = new PeerConnection.Observer() {
        // Signalling state, receiving changes, gathering state, stream removal, data channels and
        // renegotiation are not acted on.
        @Override
        public void onSignalingChange(PeerConnection.SignalingState state) {
        }

        @Override
        public void onIceConnectionChange(PeerConnection.IceConnectionState state) {
            // Only CONNECTED, DISCONNECTED and FAILED are passed on; other states such as
            // CHECKING, COMPLETED and CLOSED are dropped.
            if (state == PeerConnection.IceConnectionState.CONNECTED) {
                events.onIceConnected();
            } else if (state == PeerConnection.IceConnectionState.DISCONNECTED) {
                events.onIceDisconnected();
            } else if (state == PeerConnection.IceConnectionState.FAILED) {
                // ICE failure is reported as an error, not as a disconnect.
                events.onPeerConnectionError("ICE connection failed.");
            }
        }

        @Override
        public void onIceConnectionReceivingChange(boolean receiving) {
        }

        @Override
        public void onIceGatheringChange(PeerConnection.IceGatheringState state) {
        }

        @Override
        public void onIceCandidate(IceCandidate candidate) {
            events.onIceCandidate(candidate);
        }

        @Override
        public void onAddStream(MediaStream stream) {
            // Only a stream with exactly one video track is rendered; remoteRender must already be
            // set by createPeerConnection.
            if (stream.videoTracks.size() == 1) {
                stream.videoTracks.get(0).addRenderer(new VideoRenderer(remoteRender));
            }
        }

        @Override
        public void onRemoveStream(MediaStream stream) {
        }

        @Override
        public void onDataChannel(DataChannel dataChannel) {
        }

        @Override
        public void onRenegotiationNeeded() {
        }
    };
}
