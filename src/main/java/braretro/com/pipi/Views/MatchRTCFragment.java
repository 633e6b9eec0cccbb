/*
 * Drives one random video match from the waiting screen to a live call and back. A receiver
 * registered in onResume hands match data to doMatch, which fills the profile panels and derives a
 * room name both peers share. A one-second timer task then fills the progress ring and, on its
 * third tick, starts an Agora channel join or a WebRTC room connection, chosen by usingAgora.
 * Engine, signaling and peer-connection callbacks are reposted to the UI thread, where they raise
 * progress, set iceConnected and swap the profile overlay for the call layout. disconnect and
 * closeVideoCall undo all of this and return to matching.
 */
package braretro.com.pipi.Views;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.VolleyError;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ibm.icu.util.TimeZone;

import in.omerjerk.libscreenshotter.ScreenshotCallback;
import in.omerjerk.libscreenshotter.Screenshotter;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.io.output.ByteArrayOutputStream;
import org.webrtc.Camera2Enumerator;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RendererCommon;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;

import braretro.com.pipi.Adapter.LiveChatListAdapter;
import braretro.com.pipi.Base.Agora.AGEventHandler;
import braretro.com.pipi.Base.Agora.ConstantApp;
import braretro.com.pipi.Base.DataHandler;
import braretro.com.pipi.Base.DateDeserializer;
import braretro.com.pipi.Base.KeyboardDetectorLinearLayout;
import braretro.com.pipi.Base.KeyboardDetectorRelativeLayout;
import braretro.com.pipi.Base.KeyboardUtil;
import braretro.com.pipi.Base.MyApplication;
import braretro.com.pipi.Base.SaveData;
import braretro.com.pipi.Base.Service;
import braretro.com.pipi.Base.StaticString;
import braretro.com.pipi.Base.Ulti.LooperExecutor;
import braretro.com.pipi.Base.Ulti.SoftKeyboard;
import braretro.com.pipi.Base.Ulti.WBubbleView;
import braretro.com.pipi.Base.WebRTC.AppRTCAudioManager;
import braretro.com.pipi.Base.WebRTC.AppRTCClient;
import braretro.com.pipi.Base.WebRTC.CallFragment;
import braretro.com.pipi.Base.WebRTC.MyRendererEvents;
import braretro.com.pipi.Base.WebRTC.MySurfaceViewRenderer;
import braretro.com.pipi.Base.WebRTC.PeerConnectionClient;
import braretro.com.pipi.Base.WebRTC.WebSocketRTCClient;
import braretro.com.pipi.Controllers.MainTabActivity;
import braretro.com.pipi.Models.Json.LiveText;
import braretro.com.pipi.Models.Json.ReportUser;
import braretro.com.pipi.Models.Json.User;
import braretro.com.pipi.Models.Json.UserFriendShip;
import braretro.com.pipi.Models.UserCallHistoryModel;
import braretro.com.pipi.Models.UserModel;
import braretro.com.pipi.R;
import braretro.com.pipi.propeller.Constant;
import braretro.com.pipi.propeller.headset.HeadsetBroadcastReceiver;
import braretro.com.pipi.propeller.headset.HeadsetPlugManager;
import braretro.com.pipi.propeller.headset.IHeadsetPlugListener;
import braretro.com.pipi.propeller.headset.bluetooth.BluetoothHeadsetBroadcastReceiver;
import braretro.com.pipi.propeller.ui.AGLinearLayout;

/**
 * Implements the callback interfaces of both call paths: WebRTC signaling, peer connection and
 * renderer events, the Agora event handler, plus call controls, headset plugging and keyboard
 * changes. All of them share the fields below, so any teardown has to cover the state of both
 * paths.
 */
public class MatchRTCFragment extends Fragment implements AppRTCClient.SignalingEvents, PeerConnectionClient.PeerConnectionEvents,
        CallFragment.OnCallEvents, MyRendererEvents, AGEventHandler, IHeadsetPlugListener, KeyboardDetectorRelativeLayout.IKeyboardChanged {
    private static final String TAG = MatchRTCFragment.class.getSimpleName();
    private static final String[] MANDATORY_PERMISSIONS = {
        "android.permission.MODIFY_AUDIO_SETTINGS",
        "android.permission.RECORD_AUDIO",
        "android.permission.INTERNET"
    };

    private static final int STAT_CALLBACK_PERIOD = 1000;

    /**
     * The WebRTC objects below are created by startCall and initRTC and set back to null by
     * disconnect. A non-null peerConnectionClient marks a live WebRTC session, and onDoMute,
     * onPause and onResume check for it.
     */
    private PeerConnectionClient peerConnectionClient;
    private WebSocketRTCClient appRtcClient;
    private AppRTCClient.SignalingParameters signalingParameters;
    private AppRTCAudioManager audioManager;
    private EglBase rootEglBase;
    @BindView(R.id.local_video_layout)
    PercentFrameLayout local_video_layout;
    private ViewStub viewStub;
    private CountDownTimer countDownTimer;

    /**
     * Created in code by initRTC and added to local_video_layout rather than bound from the layout
     * file; disconnect releases it and sets it back to null.
     */
    MySurfaceViewRenderer local_video_view;
    @BindView(R.id.remote_video_layout)
    PercentFrameLayout remote_video_layout;
    MySurfaceViewRenderer remote_video_view;
    @BindView(R.id.progress_view)
    CircularProgressView progress_view;
    @BindView(R.id.layout_match_user)
    RelativeLayout layout_match_user;

    /**
     * Agora renderer surfaces, created only by startAgoraCall. They stay null on the WebRTC path,
     * and onMessageBarHide and updateVideoView rely on that null check.
     */
    SurfaceView sv_local_video_view;
    SurfaceView sv_remote_video_view;

    /**
     * Taken from the hosting MainTabActivity, so it is shared with the tab bar. loadMatchAvatar
     * shows the peer's picture in it, and disconnect puts the default avatar back.
     */
    ImageView img_avatar;

    private SoftKeyboard softKeyboard;

    //broadcast receiver
    private BroadcastReceiver mReceiver;
    private Uri roomUri;
    /**
     * Set by doMatch from both user IDs. It serves as the WebRTC room name and as the Agora
     * channel name.
     */
    private String roomID;
    private AppRTCClient.RoomConnectionParameters roomConnectionParameters;
    private PeerConnectionClient.PeerConnectionParameters peerConnectionParameters;

    // Controls
    private CallFragment callFragment;

    private Toast logToast;
    private boolean commandLineRun;
    private int runTimeMs;
    /**
     * Becomes true in onIceConnected on the WebRTC path or in onFirstRemoteVideoDecoded on the
     * Agora path. The connection countdown and updateVideoView's choice of the small local box
     * read it.
     */
    private boolean iceConnected;
    /**
     * Latched true by the first reportError; callConnected refuses to update the layout once it is
     * set.
     */
    private boolean isError;
    private long callStartedTimeMs;
    private boolean loopback = false;
    /**
     * Selects the call path in startDoMatch and the mute method in doMute; nothing in this class
     * changes it.
     */
    private boolean usingAgora = true;
    private boolean callControlFragmentVisible = true;
    // Scaling type for the video streaming.
    private RendererCommon.ScalingType scalingType;

    private Intent intent;

    public boolean isMatchResult;

    @BindView(R.id.layout_call)
    KeyboardDetectorRelativeLayout layout_call;
    @BindView(R.id.layout_fragment_call)
    KeyboardDetectorLinearLayout layout_fragment_call;

    @BindView(R.id.img_match_avatar)
    ImageView img_match_avatar;
    @BindView(R.id.layout_profile_background)
    LinearLayout layout_profile_background;

    @BindView(R.id.layout_matching)
    RelativeLayout layout_matching;

    @BindView(R.id.call_fragment_container)
    FrameLayout call_fragment_container;

    @BindView(R.id.btn_match_out)
    Button btn_match_out;

    @BindView(R.id.btn_cancel)
    LinearLayout btn_cancel;

    @BindView(R.id.txt_match_user_name)
    TextView txt_match_user_name;

    @BindView(R.id.txt_match_country_name)
    TextView txt_match_country_name;

    @BindView(R.id.txt_follower_count)
    TextView txt_follower_count;

    @BindView(R.id.img_match_flag)
    ImageView img_match_flag;

    @BindView(R.id.txt_top_match_user_name)
    TextView txt_top_match_user_name;

    @BindView(R.id.txt_top_match_country_name)
    TextView txt_top_match_country_name;

    @BindView(R.id.txt_top_follower_count)
    TextView txt_top_follower_count;

    @BindView(R.id.img_top_match_flag)
    ImageView img_top_match_flag;

    @BindView(R.id.txt_user_time)
    TextView txt_user_time;
    @BindView(R.id.txt_top_user_time)
    TextView txt_top_user_time;
    @BindView(R.id.txt_user_speech)
    TextView txt_user_speech;
    @BindView(R.id.txt_top_user_speech)
    TextView txt_top_user_speech;
    @BindView(R.id.img_am_pm)
    ImageView img_am_pm;

    @BindView(R.id.img_top_am_pm)
    ImageView img_top_am_pm;

    private View rootView;

    /**
     * Filled by doMatch and cleared when the peer cancels. Socket messages, chat lines and avatar
     * loading all read its userID or avatar.
     */
    public UserModel matchUserModel;

    @BindView(R.id.ls_chat)
    ListView ls_chat;

    private LiveChatListAdapter adapter;

    private BluetoothAdapter mBtAdapter;
    private BluetoothProfile mBluetoothProfile;
    private BluetoothHeadsetBroadcastReceiver mBluetoothHeadsetBroadcastListener;
    private HeadsetBroadcastReceiver mHeadsetListener;

    private static String[] PERMISSIONS_STORAGE = {
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private static final int REQUEST_MEDIA_PROJECTION = 1;
    private static final int REQUEST_EXTERNAL_STORAGE = 2;

    /**
     * Replaced by doMatch before each match, because a cancelled java.util.Timer cannot schedule
     * new tasks.
     */
    private Timer timer = new Timer();

    private NativeAd nativeAd;
    private LinearLayout nativeAdContainer;

    private AdChoicesView adChoicesView;

    public MatchRTCFragment() {

    }

    /**
     * Broadcasts a page change to page 0 for the host activity to act on; unlike match_cancel, it
     * sends nothing to the server.
     */
    @OnClick(R.id.btn_match_out)
    public void match_out(View view) {
        Intent i = new Intent("ACTION_CHANGE_DISCOVER_PAGE").putExtra("page", 0);
        getActivity().sendBroadcast(i);
    }

    @OnClick(R.id.btn_cancel)
    public void match_cancel(View view) {
        // The cancel message goes out only when the socket is up and a peer is known, but the page
        // switch below is broadcast in every case.
        if (MyApplication.isWebSocketConnected() && matchUserModel != null) {
            // The JSON is built by string concatenation, with userID inserted unquoted as a
            // number.
            MyApplication.getInstance().webSocketSend("{\"action\":\"matchcancel\",\"remoteUserID\":" + matchUserModel.userID + "}");
        }
        Intent i = new Intent("ACTION_CHANGE_DISCOVER_PAGE").putExtra("page", 2);
        getActivity().sendBroadcast(i);
    }


    private static final int[] IMAGES = {
        R.drawable.ic_love_1,
        R.drawable.ic_love_2,
        R.drawable.ic_love_3,
        R.drawable.ic_love_4,
        R.drawable.ic_love_5
    };

    @BindView(R.id.view_bubble)
    WBubbleView view_bubble;
    @BindView(R.id.txt_msg)
    EditText txt_msg;
    @BindView(R.id.message_bar)
    AGLinearLayout message_bar;

    private boolean micEnabled = true;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_matchrtc, container, false);
        // Binding has to happen right after inflation, because every @BindView field used below is
        // null until it runs.
        ButterKnife.bind(this, rootView);

        rootView.setFitsSystemWindows(true);

        // The cast requires this fragment to be hosted by MainTabActivity; any other activity
        // throws ClassCastException here.
        img_avatar = ((MainTabActivity) getActivity()).img_avatar;
        layout_matching.setVisibility(View.VISIBLE);

        String android_id = Settings.Secure.getString(getActivity().getContentResolver(),
            Settings.Secure.ANDROID_ID);
        MyApplication.md5(android_id).toUpperCase();

        progress_view.setColor(getResources().getColor(R.color.colorPrimary));
        progress_view.setIndeterminate(false);

        txt_match_user_name.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));

        // The adapter wraps the liveTexts list itself. Later add or clear calls on that list,
        // followed by notifyDataSetChanged, are what update the chat view.
        adapter = new LiveChatListAdapter(getActivity(), liveTexts);
        ls_chat.setAdapter(adapter);

        // The height is set to zero and the divider removed, so chat rows stack with no gap.
        ls_chat.setDividerHeight(0);
        ls_chat.setDivider(null);


        view_bubble.setImageResources(IMAGES);

        // Installs the soft-keyboard callback and the Enter-key sender on txt_msg once the views
        // are bound.
        setTextListener();

        return rootView;
    }


    /**
     * Loads a native ad and, once it arrives, inflates an ad unit into the native_ad_container
     * found inside controllerView. toMatchingView calls this every time the matching screen is
     * shown.
     */
    private void showNativeAd(View controllerView) {
        // Instantiate a NativeAd object.
        nativeAd = new NativeAd(getActivity(), "YOUR_PLACEMENT_ID");
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                // Ad error callback
            }

            // A response is ignored unless it is the ad object currently held in nativeAd, so a
            // load that was replaced by a later showNativeAd call is dropped.
            @Override
            public void onAdLoaded(Ad ad) {
                // Ad loaded callback
                if (ad != nativeAd) {
                    // Race condition, load() called again before last ad was displayed
                    return;
                }
                // Any failure while building the ad views, such as a missing container, is
                // swallowed, and the matching screen simply shows no ad.
                try {
                    nativeAdContainer = controllerView.findViewById(R.id.native_ad_container);
                    LayoutInflater inflater = LayoutInflater.from(getActivity());

                    LinearLayout adUnitView = (LinearLayout) inflater.inflate(
                        R.layout.ad_unit, nativeAdContainer, false);
                    // The unit is appended to the container, so every loaded ad adds another child
                    // view.
                    nativeAdContainer.addView(adUnitView);
                    // Create native UI using the ad metadata.
                    ImageView nativeAdIcon = adUnitView.findViewById(R.id.native_ad_icon);
                    TextView nativeAdTitle = adUnitView.findViewById(R.id.native_ad_title);
                    TextView nativeAdBody = adUnitView.findViewById(R.id.native_ad_body);
                    MediaView nativeAdMedia = adUnitView.findViewById(R.id.native_ad_media);
                    TextView nativeAdSocialContext = adUnitView.findViewById(R.id.native_ad_social_context);
                    Button nativeAdCallToAction = adUnitView.findViewById(R.id.native_ad_call_to_action);

                    // Set the Text.
                    nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                    nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                    nativeAdTitle.setText(nativeAd.getAdTitle());
                    nativeAdBody.setText(nativeAd.getAdBody());

                    // Download and display the ad icon.
                    NativeAd.Image adIcon = nativeAd.getAdIcon();
                    // The icon is fetched and set by the ad library; the media view below draws
                    // the cover image from the ad itself.
                    NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);

                    // Download and display the cover image.
                    nativeAdMedia.setNativeAd(nativeAd);

                    // Add the AdChoices icon
                    if (adChoicesView == null) {
                        // adChoicesView is a field that is never cleared, so only the first ad
                        // unit this fragment builds gets the AdChoices icon at index 0.
                        adChoicesView = new AdChoicesView(getActivity(), nativeAd, true);
                        adUnitView.addView(adChoicesView, 0);
                    }
                    // Register the ad view to listen for clicks.
                    nativeAd.registerViewForInteraction(adUnitView);

                } catch (Exception ex) {

                }

            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        });

        // Request an ad
        nativeAd.loadAd();
    }

    public void setListenerToRootView() {
    }


    /**
     * Prepares a WebRTC session: it resets the connection state, builds fresh local and remote
     * renderers on one EGL context, works out the capture size and creates the signaling client.
     * startCall runs it only when appRtcClient is null.
     */
    private void initRTC() {
        iceConnected = false;
        signalingParameters = null;
        scalingType = RendererCommon.ScalingType.SCALE_ASPECT_FILL;

        callFragment = new CallFragment();

        local_video_layout.removeAllViews();

        DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
        Display display = getActivity().getWindowManager().getDefaultDisplay();

        int nSmallWidth = (int) (100 * metrics.density);
        int nSmallHeight = nSmallWidth / display.getWidth() * display.getHeight();

        local_video_view = new MySurfaceViewRenderer(getActivity());
        local_video_view.setLayoutParams(new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        ));
        local_video_layout.addView(local_video_view);

        remote_video_layout.removeAllViews();
        remote_video_view = new MySurfaceViewRenderer(getActivity());
        remote_video_view.setLayoutParams(new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        ));
        remote_video_layout.addView(remote_video_view);
        // The same EGL context backs both renderers and is passed again to createPeerConnection in
        // onConnectedToRoomInternal, so it has to exist before that callback arrives.
        rootEglBase = EglBase.create();
        local_video_view.init(rootEglBase.getEglBaseContext(), null);

        // The remote renderer reports its frame events to this fragment (onFirstFrameRendered);
        // the local renderer is given no listener.
        remote_video_view.init(rootEglBase.getEglBaseContext(), this);
        // Lets the local surface draw above the remote surface where they overlap, so the small
        // preview stays visible.
        local_video_view.setZOrderMediaOverlay(true);

        updateVideoView();

        intent = getActivity().getIntent();

        roomUri = Uri.parse("https://appr.tc");


        final boolean loopback = false;
        final boolean tracing = false;
        final boolean useCamera2 = Camera2Enumerator.isSupported();

        int videoWidth = 1280;
        int videoHeight = 720;

        // The preview size is kept as strings; a stored value that is not numeric makes parseInt
        // throw NumberFormatException.
        if (SaveData.getStringData("SIZE_PREVIEW_WIDTH") != null)
            videoWidth = Integer.parseInt(SaveData.getStringData("SIZE_PREVIEW_WIDTH"));
        if (SaveData.getStringData("SIZE_PREVIEW_HEIGHT") != null)
            videoHeight = Integer.parseInt(SaveData.getStringData("SIZE_PREVIEW_HEIGHT"));

        Log.d(TAG, "videoWidth = " + videoWidth + " videoHeight = " + videoHeight);

        // Any width over 1280 or any height of 720 or more resets both values to 1280x720. For
        // example, 1920x1080 becomes 1280x720, while 640x480 passes through unchanged.
        if (videoWidth > 1280 || videoHeight >= 720) {
            videoWidth = 1280;
            videoHeight = 720;
        }
        Log.d(TAG, "screenvideoWidth = " + display.getWidth() + " screenvideoHeight = " + display.getHeight());

        // Passes the clamped capture size, the VP8 video and OPUS audio codec names, and the
        // screen height followed by the width as the last two arguments. Most arguments are bare
        // positional booleans, so their order must match the PeerConnectionParameters constructor.
        peerConnectionParameters =
            new PeerConnectionClient.PeerConnectionParameters(
                true, loopback, tracing, useCamera2, videoWidth, videoHeight,
                30, 1000, "VP8",
                true, true, 32, "OPUS",
                false,
                false,
                false,
                false,
                false,
                false,
                false, display.getHeight(), display.getWidth());
        commandLineRun = false;
        runTimeMs = 0;

        // Signaling events from this client come back to this fragment through the SignalingEvents
        // callbacks, on the LooperExecutor's thread.
        appRtcClient = new WebSocketRTCClient(this, new LooperExecutor());
    }

    private void init() {
        Point displaySize = new Point();
    }

    /**
     * Ends whatever call is in progress and returns to the matching screen; it is reached from
     * hang-up, timeout, peer loss, tab change, reporting and onDestroy.
     */
    public void disconnect() {
        // Runs first so the matching layout, with a new ad request, is visible while the call is
        // torn down.
        toMatchingView();

        // Each client, renderer and audio manager below is set to null after it is closed, so a
        // second disconnect skips those steps.
        if (appRtcClient != null) {
            appRtcClient.disconnectFromRoom();
            appRtcClient = null;
        }

        if (peerConnectionClient != null) {
            peerConnectionClient.close();
            peerConnectionClient = null;
        }

        // Puts the default picture back on the tab avatar that loadMatchAvatar replaced during the
        // call.
        if (img_avatar != null) {
            MyApplication.loadRoundedImage(getActivity(), null, R.drawable.user_default_avatar, img_avatar, 60);
        }

        // The renderer views are detached from their layouts before release is called on them.
        local_video_layout.removeAllViews();
        remote_video_layout.removeAllViews();

        if (local_video_view != null) {
            local_video_view.release();
            local_video_view = null;
        }
        if (remote_video_view != null) {
            remote_video_view.release();
            remote_video_view = null;
        }
        if (audioManager != null) {
            audioManager.close();
            audioManager = null;
        }

        // Also leaves the Agora channel, so a single teardown serves both call paths.
        doLeaveChannel();
    }

    /**
     * Returns the height of the on-screen navigation keys as the real display height minus the
     * usable height. For example, 1920 real pixels against 1794 usable gives 126. Before API 17
     * both readings come from getMetrics, so the result is 0.
     */
    protected int virtualKeyHeight() {
        ViewConfigurationCompat.hasPermanentMenuKey(ViewConfiguration.get(getActivity()));
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = getActivity().getWindowManager().getDefaultDisplay();

        // includes virtual navigation keys
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealMetrics(metrics);
        } else {
            display.getMetrics(metrics);
        }

        int fullHeight = metrics.heightPixels;
        display.getMetrics(metrics);

        return fullHeight - metrics.heightPixels;
    }


    /**
     * Leaves the channel named in the shared engine config and stops the local preview; errors
     * from the worker are swallowed, so calling this without an active channel does not throw.
     */
    private void doLeaveChannel() {
        try {
            MyApplication.worker().leaveChannel(MyApplication.config().mChannel);
            MyApplication.worker().preview(false, null, 0);
        } catch (Exception ex) {

        }
    }

    /**
     * Places the remote video full screen, and places the local video full screen while connecting
     * or in a small corner box once connected. Scaling and mirroring are applied to whichever
     * renderer views exist on the active path.
     */
    private void updateVideoView() {
        if (remote_video_layout != null)
            remote_video_layout.setPosition(REMOTE_X, REMOTE_Y, REMOTE_WIDTH, REMOTE_HEIGHT);

        if (remote_video_view != null) {
            remote_video_view.setScalingType(scalingType);
            remote_video_view.setMirror(false);
            remote_video_view.requestLayout();
        }
        if (sv_remote_video_view != null)
            sv_remote_video_view.requestLayout();
        // Once iceConnected is true, the local preview shrinks to the 25 percent box; before that
        // it fills the layout beneath the remote layer.
        if (iceConnected) {
            local_video_layout.setPosition(
                LOCAL_X_CONNECTED, LOCAL_Y_CONNECTED, LOCAL_WIDTH_CONNECTED, LOCAL_HEIGHT_CONNECTED);
            if (local_video_view != null)
                local_video_view.setScalingType(scalingType);
        } else {
            local_video_layout.setPosition(
                LOCAL_X_CONNECTING, LOCAL_Y_CONNECTING, LOCAL_WIDTH_CONNECTING, LOCAL_HEIGHT_CONNECTING);
            if (local_video_view != null)
                local_video_view.setScalingType(scalingType);
        }

        if (local_video_view != null) {
            // Only the local view is mirrored, so the user sees themselves as in a mirror, while
            // the remote view above was set unmirrored.
            local_video_view.setMirror(true);
            local_video_view.requestLayout();
        }
        if (sv_local_video_view != null)
            sv_local_video_view.requestLayout();
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // The receiver registered in onResume is removed here; the exception thrown when it
            // was never registered is swallowed.
            if (mReceiver != null) getActivity().unregisterReceiver(mReceiver);
        } catch (Exception ex) {

        }
        // Stops camera capture while paused; onResume starts it again for a live WebRTC session.
        if (peerConnectionClient != null) {
            peerConnectionClient.stopVideoSource();
        }
    }

    /**
     * Called when the user leaves this tab. It tells the server the match is cancelled, stops the
     * connection countdown so its onFinish cannot fire later, then tears the call down.
     */
    public void onChangeTab() {

        try {
            if (MyApplication.isWebSocketConnected() && matchUserModel != null)
                MyApplication.getInstance().webSocketSend("{\"action\":\"matchcancel\",\"remoteUserID\":" + matchUserModel.userID + "}");
        } catch (Exception ex) {

        }

        if (countDownTimer != null)
            countDownTimer.cancel();

        disconnect();
    }

    /**
     * Starts the WebRTC path: it resets mic state and chat, prepares the renderers and signaling
     * if needed, creates the peer connection factory, joins the room and starts the connection
     * countdown.
     */
    private void startCall() {

        micEnabled = true;
        liveTexts.clear();

        try {
            progress_view.stopAnimation();
        } catch (Exception ex) {

        }

        // initRTC runs only when no signaling client exists, which is the case on the first call
        // and after disconnect has set it to null.
        if (appRtcClient == null) initRTC();

        roomConnectionParameters = new AppRTCClient.RoomConnectionParameters(
            roomUri.toString(), roomID, loopback);

        // The call controls are attached before the room connection, so CallFragment exists when
        // the connection callbacks arrive.
        addCallFragment();

        if (commandLineRun && runTimeMs > 0) {
            (new Handler()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    disconnect();
                }
            }, runTimeMs);
        }

        // The peer connection client is a singleton. disconnect closes it, and the next call
        // fetches it again here before creating a new factory.
        peerConnectionClient = PeerConnectionClient.getInstance();

        if (loopback) {
            PeerConnectionFactory.Options options = new PeerConnectionFactory.Options();
            options.networkIgnoreMask = 0;
            peerConnectionClient.setPeerConnectionFactoryOptions(options);
        }
        peerConnectionClient.createPeerConnectionFactory(
            getActivity(), peerConnectionParameters, this);

        if (appRtcClient == null) {
            Log.e(TAG, "AppRTC client is not allocated for a call.");
            return;
        }
        callStartedTimeMs = System.currentTimeMillis();

        // Start room connection.
        logAndToast(getActivity().getString(R.string.connecting_to, roomConnectionParameters.roomUrl));
        // Joining is asynchronous; success arrives in onConnectedToRoom, which creates the peer
        // connection.
        appRtcClient.connectToRoom(roomConnectionParameters);

        // The callback runs onAudioManagerChangedState on each change in audio devices.
        audioManager = AppRTCAudioManager.create(getActivity(), new Runnable() {
                // This method will be called each time the audio state (number and
                // type of devices) has been changed.
                @Override
                public void run() {
                    onAudioManagerChangedState();
                }
            }
        );
        Log.d(TAG, "Initializing the audio manager...");
        audioManager.init();

        peerConnectionClient.startVideoSource();

        startCountDownForVideoConnection();
    }

    /**
     * Gives the connection 60 seconds, ticking once a second. If the call is still not connected
     * at the end, the call is torn down and the user is sent back.
     */
    private void startCountDownForVideoConnection() {
        countDownTimer = new CountDownTimer(60000, 1000) {

            public void onTick(long millisUntilFinished) {
                // Cancelling stops both the later ticks and onFinish, so a connected call is never
                // closed by this timer.
                if (iceConnected) {
                    cancel();
                }
                // The threshold is 54000 ms, so from roughly the sixth tick onward the peer's
                // avatar is reloaded in grey on every tick while the call is still connecting.
                if (1000 * 60 * 0.9 >= millisUntilFinished) {
                    if (matchUserModel != null && img_match_avatar != null && matchUserModel.avatar != null)
                        MyApplication.loadGreyRoundedImage(getActivity(), String.format(StaticString.URL_IMAGE, matchUserModel.avatar.sourceID), R.drawable.user_default_avatar, img_match_avatar, 60);
                    else
                        MyApplication.loadGreyRoundedImage(getActivity(), null, R.drawable.user_default_avatar, img_match_avatar, 60);
                }
            }

            public void onFinish() {
                if (!iceConnected) {
                    disconnect();
                    closeVideoCall();
                }
            }
        }.start();
    }

    private void onAudioManagerChangedState() {
    }

    private void logAndToast(String msg) {
    }

    // Helper functions.
    private void toggleCallControlFragmentVisibility() {
        // The toggle does nothing until the call is connected and CallFragment has been added,
        // because show and hide need an attached fragment.
        if (!iceConnected || !callFragment.isAdded()) {
            return;
        }
        // Show/hide call control fragment
        callControlFragmentVisible = !callControlFragmentVisible;
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        if (callControlFragmentVisible) {
            ft.show(callFragment);
        } else {
            ft.hide(callFragment);
        }
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new keyboard listener is added on every resume; closing the keyboard hides the message
        // bar.
        layout_fragment_call.addKeyboardStateChangedListener(new KeyboardDetectorLinearLayout.IKeyboardChanged() {
            @Override
            public void onKeyboardShown() {
                Log.d(TAG, "onKeyboardShown");
            }

            @Override
            public void onKeyboardHidden() {
                Log.d(TAG, "onKeyboardHidden");
                onMessageBarHide();
            }
        });

        // Each resume starts from the matching layout with the peer panel hidden.
        layout_matching.setVisibility(View.VISIBLE);
        layout_match_user.setVisibility(View.GONE);

        // A single receiver handles every match-related broadcast, dispatching on the action
        // string. It exists only between onResume and onPause.
        mReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("ACTION_GET_MATCH")) {
                    String match = intent.getStringExtra("match");
                    String roomID = intent.getStringExtra("roomID");
                    // Marks that a match result arrived before the peer is parsed and the call
                    // scheduled.
                    isMatchResult = true;
                    doMatch(match, roomID);
                } else if (intent.getAction().equals("ACTION_GET_FRIEND_REQUEST")) {
                    String friendrequest = intent.getStringExtra("friendrequest");
                    doFriendRequest(friendrequest);

                } else if (intent.getAction().equals("ACTION_DONE_CRT_LOGIN")) {
                    // nothing to do
                } else if (intent.getAction().equals("ACTION_DO_MUTE")) {
                    // The mute action passes false and the unmute action passes true; onDoMute
                    // feeds that value straight into setAudioEnabled.
                    onDoMute(false);

                } else if (intent.getAction().equals("ACTION_DO_UNMUTE")) {
                    onDoMute(true);

                } else if (intent.getAction().equals("EVENT_KEYBOARD_WILL_HIDE")) {
                    Log.d(TAG, "EVENT_KEYBOARD_WILL_HIDE");
                    onMessageBarHide();
                } else if (intent.getAction().equals("ACTION_MATCH_CANCEL")) {

                    // The ID arrives as a string, and a value that is not numeric makes parseLong
                    // throw inside onReceive. The panel is cleared only when the ID matches the
                    // current peer.
                    String remoteUserID = intent.getStringExtra("remoteUserID");
                    if (matchUserModel != null && matchUserModel.userID == Long.parseLong(remoteUserID)) {
                        //cancel
                        matchUserModel = null;
                        Intent i = new Intent("ACTION_CHANGE_DISCOVER_PAGE").putExtra("page", 2);
                        getActivity().sendBroadcast(i);

                    }
                } else if (intent.getAction().equals("ACTION_GET_LIVE_TEXT") && matchUserModel != null) {
                    // Chat text from the peer is stored under the peer's userID, so the adapter
                    // can tell it apart from the user's own lines.
                    String message = intent.getStringExtra("text");

                    LiveText liveText = new LiveText();
                    liveText.userID = matchUserModel.userID;
                    liveText.text = message;
                    liveTexts.add(liveText);

                    adapter.notifyDataSetChanged();
                } else if (intent.getAction().equals("ACTION_DO_LIKED")) {
                    // Starts the bubble animation with a count of 30, and a separate 10-second
                    // timer stops it.
                    view_bubble.startAnimation();
                    view_bubble.setCount(30);

                    new CountDownTimer(10000, 1000) {

                        public void onTick(long millisUntilFinished) {
                        }

                        public void onFinish() {
                            view_bubble.stopAnimation();
                        }
                    }.start();
                }
            }
        };
        // The same receiver is registered once per action, each time requiring
        // StaticString.PERMISSION_BROADCAST from senders. The single unregisterReceiver call in
        // onPause removes all of these registrations.
        try {
            IntentFilter intentFilter = new IntentFilter("ACTION_GET_MATCH");
            getActivity().registerReceiver(mReceiver, intentFilter, StaticString.PERMISSION_BROADCAST, null);

            intentFilter = new IntentFilter("ACTION_DONE_CRT_LOGIN");
            getActivity().registerReceiver(mReceiver, intentFilter, StaticString.PERMISSION_BROADCAST, null);

            intentFilter = new IntentFilter("EVENT_KEYBOARD_WILL_HIDE");
            getActivity().registerReceiver(mReceiver, intentFilter, StaticString.PERMISSION_BROADCAST, null);

            intentFilter = new IntentFilter("ACTION_GET_FRIEND_REQUEST");
            getActivity().registerReceiver(mReceiver, intentFilter, StaticString.PERMISSION_BROADCAST, null);

            intentFilter = new IntentFilter("ACTION_DO_MUTE");
            getActivity().registerReceiver(mReceiver, intentFilter, StaticString.PERMISSION_BROADCAST, null);

            intentFilter = new IntentFilter("ACTION_DO_UNMUTE");
            getActivity().registerReceiver(mReceiver, intentFilter, StaticString.PERMISSION_BROADCAST, null);

            intentFilter = new IntentFilter("ACTION_GET_LIVE_TEXT");
            getActivity().registerReceiver(mReceiver, intentFilter, StaticString.PERMISSION_BROADCAST, null);

            intentFilter = new IntentFilter("ACTION_MATCH_CANCEL");
            getActivity().registerReceiver(mReceiver, intentFilter, StaticString.PERMISSION_BROADCAST, null);

            intentFilter = new IntentFilter("ACTION_DO_LIKED");
            getActivity().registerReceiver(mReceiver, intentFilter, StaticString.PERMISSION_BROADCAST, null);

        } catch (Exception ex) {

        }

        // Restarts the camera that onPause stopped, but only while a WebRTC session exists.
        if (peerConnectionClient != null) {
            peerConnectionClient.startVideoSource();
        }
    }

    /**
     * Updates the friend button and the status text in CallFragment from a friendship JSON. It
     * returns early when the JSON parses to null or when no call controls exist yet.
     */
    private void doFriendRequest(String friendrequest) {
        Gson gson = new Gson();

        final GsonBuilder gsonb = new GsonBuilder();
        DateDeserializer ds = new DateDeserializer();
        gsonb.registerTypeAdapter(Date.class, ds);
        // The Gson instance registers DateDeserializer, so Date fields in the payload are parsed
        // by that class.
        gson = gsonb.create();

        UserFriendShip userFriendShip = gson.fromJson(friendrequest, UserFriendShip.class);

        if (userFriendShip == null)
            return;

        if (callFragment == null)
            return;

        // Only ACCEPTED marks the users as friends; every other status clears the mark.
        if (userFriendShip.status.equalsIgnoreCase("ACCEPTED")) {
            callFragment.setFriendStatus(true);
        } else
            callFragment.setFriendStatus(false);

        // A PENDING request sent by the current user shows the "sent" text, and any other PENDING
        // request shows the "received" text. Other statuses leave the text unchanged.
        if (userFriendShip.status.equalsIgnoreCase("PENDING") && MyApplication.getCurrentUser().userID.equals(userFriendShip.requester_user.id))
            callFragment.showFriendRequestStatus(R.string.friend_request_sent);
        else if (userFriendShip.status.equalsIgnoreCase("PENDING")) {
            callFragment.showFriendRequestStatus(R.string.friend_request_receive);
        }
    }

    /**
     * Parses the matched user, fills both copies of the profile panel (the main and the top
     * versions), derives the room name and starts the progress timer that later starts the call.
     * Any exception on the way disconnects.
     */
    public void doMatch(String jsonString, String randomRoomID) {
        Gson gson = new Gson();

        final GsonBuilder gsonb = new GsonBuilder();
        DateDeserializer ds = new DateDeserializer();
        gsonb.registerTypeAdapter(Date.class, ds);
        gson = gsonb.create();

        User user = gson.fromJson(jsonString, User.class);

        try {
            if (user != null) {
                // Every later step reads the converted model rather than the raw User.
                matchUserModel = UserModel.processUser(user);

                //show match layout
                layout_matching.setVisibility(View.GONE);
                layout_match_user.setVisibility(View.VISIBLE);

                if (img_match_avatar != null && matchUserModel.avatar != null)
                    MyApplication.loadRoundedImage(getActivity(), String.format(StaticString.URL_IMAGE, matchUserModel.avatar.sourceID), R.drawable.user_default_avatar, img_match_avatar, 60);
                else
                    MyApplication.loadRoundedImage(getActivity(), null, R.drawable.user_default_avatar, img_match_avatar, 60);

                txt_match_user_name.setText(MyApplication.getUserNameWithMask(matchUserModel));
                txt_top_match_user_name.setText(MyApplication.getUserNameWithMask(matchUserModel));

                txt_top_follower_count.setText(String.valueOf(matchUserModel.followerCount));
                txt_follower_count.setText(String.valueOf(matchUserModel.followerCount));

                if (matchUserModel.country != null) {
                    // The ICU time-zone list for the country code drives the local-time display.
                    // When the list is empty, the time, language and sun or moon icons are
                    // skipped, but the country name and flag are still set.
                    String[] timeZones = TimeZone.getAvailableIDs(matchUserModel.country.countryCode);
                    if (timeZones.length > 0) {
                        if (matchUserModel.userLangauge != null && matchUserModel.userLangauge.length() > 0) {
                            Locale locale = new Locale(matchUserModel.userLangauge);
                            txt_user_speech.setText(locale.getDisplayName());
                            txt_top_user_speech.setText(locale.getDisplayName());
                        }

                        // Only the first zone listed is used, so for a country with several zones
                        // the time shown is that zone's time.
                        TimeZone timeZone = TimeZone.getTimeZone(timeZones[0]);

                        Date date = new Date();
                        // The HH pattern gives 24-hour time, so the hour parsed below is always
                        // between 0 and 23.
                        DateFormat formatter = new SimpleDateFormat("HH:mm");

                        // The ICU zone is converted to a java.util TimeZone through its ID,
                        // because SimpleDateFormat takes the java.util type.
                        formatter.setTimeZone(java.util.TimeZone.getTimeZone(timeZone.getID()));

                        System.out.println(formatter.format(date));

                        txt_user_time.setText(formatter.format(date));
                        txt_top_user_time.setText(formatter.format(date));

                        String hourSplitArray[] = txt_user_time.getText().toString().split(":");
                        if (hourSplitArray.length > 0) {
                            // Hours 6 to 18 show the sun and all other hours show the moon. For
                            // example, 07:30 gives the sun and 19:00 gives the moon.
                            if (Integer.parseInt(hourSplitArray[0]) > 5 && Integer.parseInt(hourSplitArray[0]) < 19) {
                                MyApplication.loadImage(getActivity(), null, R.drawable.ic_sun, img_am_pm);
                                MyApplication.loadImage(getActivity(), null, R.drawable.ic_sun, img_top_am_pm);
                            } else {
                                MyApplication.loadImage(getActivity(), null, R.drawable.ic_moon, img_am_pm);
                                MyApplication.loadImage(getActivity(), null, R.drawable.ic_moon, img_top_am_pm);
                            }
                        }
                    }

                    txt_match_country_name.setText(matchUserModel.country.countryName);
                    txt_top_match_country_name.setText(matchUserModel.country.countryName);

                    // The flag drawable is looked up by name, as flag_ plus the lower-case country
                    // code, and applied only when getResId returns a value of 0 or more.
                    int flag_res_id = MyApplication.getResId("flag_" + matchUserModel.country.countryCode.toLowerCase(), R.drawable.class);
                    if (flag_res_id >= 0) {
                        img_match_flag.setBackgroundResource(flag_res_id);
                        img_top_match_flag.setBackgroundResource(flag_res_id);
                    }
                }
                UserModel serverUser = MyApplication.getCurrentUser();
                // The smaller user ID always comes first, so both peers build the same name. For
                // example, users 12 and 7 with random part ab both get room_70000012_ab.
                if (serverUser.userID < matchUserModel.userID) {
                    roomID = String.format("room_%d00000%d_%s", serverUser.userID, matchUserModel.userID, randomRoomID);
                } else {
                    roomID = String.format("room_%d00000%d_%s", matchUserModel.userID, serverUser.userID, randomRoomID);
                }

                hideProfile(false);

                // The old timer is cancelled and replaced, since a cancelled Timer cannot take new
                // tasks. The task then fires at once and again every second.
                timer.cancel();
                timer = new Timer();
                LoadingUserPicTask loadingUserPicTask = new LoadingUserPicTask();
                timer.schedule(loadingUserPicTask, 0, 1000);
            }
        } catch (Exception ex) {
            disconnect();
        }
    }

    /**
     * Shows a six-second countdown in CallFragment during which the page swipe is disabled. When
     * it ends, swiping and the disconnect button are enabled again.
     */
    public void countDownForSkip() {
        new CountDownTimer(6000, 1000) {

            public void onTick(long millisUntilFinished) {
                // The cast applies before the division, so 5990 ms gives 5. The displayed count
                // runs from about 5 down to 1.
                callFragment.setTxt_count_down_swipe(String.valueOf((int) millisUntilFinished / 1000));
                ((MainTabActivity) getActivity()).setPagerEnable(false);
            }

            public void onFinish() {
                ((MainTabActivity) getActivity()).setPagerEnable(true);
                callFragment.setDisconnectEnable(true);
            }
        }.start();
    }

    /**
     * Shows or hides the progress ring, the avatar, its background and the peer panel together.
     */
    public void hideProfile(boolean hide) {
        if (hide) {
            progress_view.setVisibility(View.GONE);
            img_match_avatar.setVisibility(View.GONE);
            layout_profile_background.setVisibility(View.GONE);
            layout_match_user.setVisibility(View.GONE);
        } else {
            progress_view.setVisibility(View.VISIBLE);
            img_match_avatar.setVisibility(View.VISIBLE);
            layout_profile_background.setVisibility(View.VISIBLE);
            layout_match_user.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows or hides the call layout. When showing it, this also sizes the chat list and syncs the
     * follow and friend buttons with the peer's flags.
     */
    public void hideCall(boolean hide) {
        if (hide) {
            layout_call.setVisibility(View.GONE);
        } else {
            layout_call.setVisibility(View.VISIBLE);

            ViewGroup.LayoutParams params = ls_chat.getLayoutParams();

            local_video_layout.getLayoutParams();

            DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();

            // The height is converted to dp, 70 is taken off, and the result is doubled in pixels.
            // For example, 1920 px at density 3 gives 640 dp, minus 70 is 570, so the list becomes
            // 1140 px tall.
            int ls_height = (int) (layout_fragment_call.getHeight() / metrics.density);
            ls_height = ls_height - 70;
            Log.d(TAG, "ls_height=" + ls_height + " layout_fragment_call.getHeight()" + layout_fragment_call.getHeight() + "\n metrics.density" + metrics.density);
            params.height = ls_height * 2;

            ls_chat.setLayoutParams(params);

            // A flag value of exactly 1 counts as following or as friends; any other value clears
            // the button state.
            if (callFragment != null && matchUserModel != null) {
                if (matchUserModel.isFollowing == 1)
                    callFragment.setFollowStatus(true);
                else
                    callFragment.setFollowStatus(false);

                if (matchUserModel.isFriend == 1)
                    callFragment.setFriendStatus(true);
                else
                    callFragment.setFriendStatus(false);

            }
        }
    }

    /**
     * Shows the matching layout and requests a fresh native ad into rootView.
     */
    public void toMatchingView() {
        layout_matching.setVisibility(View.VISIBLE);
        layout_match_user.setVisibility(View.GONE);

        showNativeAd(rootView);
    }

    public void toMatchingUserView() {
        layout_matching.setVisibility(View.GONE);
        layout_match_user.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDoneReport(String filePath, long reportedUser) {
        File screenShot = new File(filePath);
        if (screenShot != null) {
            Service.reportUser(String.valueOf(reportedUser), screenShot, new DataHandler<ReportUser>(ReportUser.class) {

                @Override
                public void onSuccess(ReportUser data) {
                    screenShot.delete();
                    disconnect();
                }

                @Override
                public void onFailure(Exception ex) {
                    disconnect();
                }


                @Override
                public void onVolleyError(VolleyError volleyError) {
                    disconnect();
                }
            });
        } else {
            disconnect();
        }
    }


    /**
     * The first remote WebRTC frame moves the ring to 80 percent. The renderer calls this off the
     * UI thread, so the update is posted to it.
     */
    @Override
    public void onFirstFrameRendered() {
        Log.d(TAG, "onFirstFrameRendered ");
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progress_view.setProgress(0.8f * progress_view.getMaxProgress());
            }
        });
    }

    @Override
    public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {

    }

    /**
     * On the Agora path, the first decoded remote frame completes the ring, marks the call as
     * connected, attaches the remote view and records the call history. One second later the
     * profile overlay gives way to the call layout.
     */
    @Override
    public void onFirstRemoteVideoDecoded(final int uid, int width, int height, int elapsed) {
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                progress_view.setProgress(1.0f * progress_view.getMaxProgress());
                iceConnected = true;
                doRenderRemoteUi(uid);

                loadMatchAvatar();

                //create history
                UserCallHistoryModel.createUserCallHistory(matchUserModel);

                Handler handler = new Handler();
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        hideProfile(true);
                        hideCall(false);
                        progress_view.setProgress(0);
                    }
                };
                // The one-second delay leaves the full ring on screen before the overlay is hidden
                // and the ring reset to 0.
                handler.postDelayed(runnable, 1000);
            }
        });
    }

    /**
     * Attaches the remote Agora stream for uid to sv_remote_video_view, skipping any uid already
     * present in mUidsList.
     */
    private void doRenderRemoteUi(final int uid) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getActivity().isFinishing()) {
                    return;
                }
                if (mUidsList.containsKey(uid)) {
                    return;
                }
                boolean twoHost = false;
                // twoHost becomes true only in the default layout when the map holds anything
                // other than two entries. startAgoraCall sets the small layout, so this stays
                // false there.
                if (mLayoutType == LAYOUT_TYPE_DEFAULT && mUidsList.size() != 2) {
                    twoHost = true;
                }

                // Every remote uid renders into the same single remote surface.
                MyApplication.rtcEngine().setupRemoteVideo(new VideoCanvas(sv_remote_video_view, VideoCanvas.RENDER_MODE_HIDDEN, uid));

                updateVideoView();
                addCallFragment();
                if (twoHost) {
                    // The mask prints the uid as an unsigned 32-bit value; for example, -1 prints
                    // as 4294967295.
                    Log.d(TAG, "doRenderRemoteUi LAYOUT_TYPE_DEFAULT " + (uid & 0xFFFFFFFFL));
                    switchToDefaultVideoView();
                }
            }
        });
    }

    /**
     * After a successful join, the ring moves to 60 percent, and the map entry stored under key 0
     * is moved to the uid the engine assigned.
     */
    @Override
    public void onJoinChannelSuccess(final String channel, final int uid, final int elapsed) {
        Log.d(TAG, "onJoinChannelSuccess " + channel + " " + (uid & 0xFFFFFFFFL) + " " + elapsed);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progress_view.setProgress(0.6f * progress_view.getMaxProgress());

                if (getActivity().isFinishing()) {
                    return;
                }

                // When nothing is stored under key 0, the method returns before speakerphone is
                // enabled.
                final SoftReference<SurfaceView> local = mUidsList.remove(0);
                if (local == null) {
                    return;
                }

                mUidsList.put(uid, local);

                MyApplication.worker().getRtcEngine().setEnableSpeakerphone(true);
            }
        });
    }

    /**
     * Any peer leaving, for any reason, ends the whole call and returns to matching.
     */
    @Override
    public void onUserOffline(int uid, int reason) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                disconnect();
                closeVideoCall();
            }
        });
    }

    /**
     * Removes the uid's entry from mUidsList and chooses a layout. bigBgUid is fixed at -1, so
     * this switches to the default layout in default mode and otherwise calls
     * switchToSmallVideoView(-1).
     */
    private void doRemoveRemoteUi(final int uid) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getActivity().isFinishing()) {
                    return;
                }

                Object target = mUidsList.remove(uid);
                if (target == null) {
                    return;
                }

                int bigBgUid = -1;
                Log.d(TAG, "doRemoveRemoteUi " + (uid & 0xFFFFFFFFL) + " " + (bigBgUid & 0xFFFFFFFFL) + " " + mLayoutType);

                if (mLayoutType == LAYOUT_TYPE_DEFAULT || uid == bigBgUid) {
                    switchToDefaultVideoView();
                } else {
                    switchToSmallVideoView(bigBgUid);
                }
            }
        });
    }

    /**
     * Maps uids to their surfaces through SoftReference, so the garbage collector may clear an
     * entry's surface under memory pressure. A cleared reference returns null from get.
     */
    private HashMap<Integer, SoftReference<SurfaceView>> mUidsList = new HashMap<>(); // uid = 0 || uid == EngineConfig.mUid

    /**
     * Reposts engine extras to the UI thread, dropping them once the activity is finishing.
     * Exceptions are swallowed at every stage, including a null activity after detach.
     */
    @Override
    public void onExtraCallback(final int type, final Object... data) {
        try {
            if (getActivity() != null)
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (getActivity() != null && getActivity().isFinishing())
                                return;
                        } catch (Exception ex) {

                        }
                        try {
                            doHandleExtraCallback(type, data);
                        } catch (Exception ex) {

                        }
                    }
                });
        } catch (Exception ex) {

        }
    }

    private void doHandleExtraCallback(int type, Object... data) {
        // The layout of data depends on type. Each case casts the slots to the types its sender
        // supplies, and a mismatch throws ClassCastException, which onExtraCallback swallows.
        switch (type) {
            case 3: {
                int uid = (Integer) data[0];
                byte[] bytes = (byte[]) data[1];
            }
            break;
            case 6: {
                int peerUid = (Integer) data[0];
                boolean muted = (Boolean) data[1];
            }
            break;
            case 7: {
                int peerUid = (Integer) data[0];
                boolean muted = (Boolean) data[1];

                if (mLayoutType == LAYOUT_TYPE_DEFAULT) {
                    HashMap<Integer, Integer> status = new HashMap<>();
                    // A muted peer is entered as 2 and an unmuted one as 0.
                    status.put(peerUid, (muted) ? 2 : 0);
                }
            }
            break;
            case 8: {
                IRtcEngineEventHandler.AudioVolumeInfo[] infos = (IRtcEngineEventHandler.AudioVolumeInfo[]) data[0];

                // The && binds tighter than ||, so the case stops when the only entry is uid 0, or
                // whenever the layout is not the default one.
                if (infos.length == 1 && infos[0].uid == 0 || mLayoutType != LAYOUT_TYPE_DEFAULT) {
                    // local guy only, or not in the default layout
                    break;
                }

                HashMap<Integer, Integer> volume = new HashMap<>();
                for (IRtcEngineEventHandler.AudioVolumeInfo each : infos) {
                    int peerUid = each.uid;
                    int peerVolume = each.volume;

                    // Entries with uid 0 are skipped, so only remote peers enter the volume map.
                    if (peerUid == 0) {
                        continue;
                    }
                    volume.put(peerUid, peerVolume);
                }
            }
            break;
            case 9: {
                int uid = (Integer) data[0];
                String msg = (String) data[1];
            }
            break;
            case 10: {
                IRtcEngineEventHandler.RemoteVideoStats stats = (IRtcEngineEventHandler.RemoteVideoStats) data[0];

                if (Constant.SHOW_VIDEO_INFO && mLayoutType == LAYOUT_TYPE_DEFAULT) {
                    int mUid = MyApplication.config().mUid;

                    int profileIndex = getVideoProfileIndex();
                    // The three arrays are read at the same profile index, so each needs at least
                    // as many entries as VIDEO_PROFILES.
                    String resolution = getResources().getStringArray(R.array.string_array_resolutions)[profileIndex];
                    String fps = getResources().getStringArray(R.array.string_array_frame_rate)[profileIndex];
                    String bitrate = getResources().getStringArray(R.array.string_array_bit_rate)[profileIndex];

                    // The resolution string is split on x; for example, 640x480 gives w = 640 and
                    // h = 480. A string without an x makes res[1] throw.
                    String res[] = resolution.split("x");

                    int w = Integer.valueOf(res[0]);
                    int h = Integer.valueOf(res[1]);
                }
            }
            break;
            case 13: {
                int value = (Integer) data[0];
            }
            break;
            default:
                break;
        }
    }

    /**
     * Forwards headset plug changes from HeadsetPlugManager to the delayed speakerphone switch.
     */
    @Override
    public void notifyHeadsetPlugged(final boolean plugged, final Object... extraData) {
        headsetPlugged(plugged);
    }

    @Override
    public void onKeyboardShown() {
        Log.d(TAG, "onKeyboardShown out");
    }

    @Override
    public void onKeyboardHidden() {
        Log.d(TAG, "onKeyboardHidden out");
    }


    /**
     * Chooses the call path once the progress timer finishes.
     */
    private void startDoMatch() {
        if (!usingAgora)
            startCall();
        else
            startAgoraCall();
    }

    /**
     * Starts the Agora path: it resets state, configures the engine, creates the local and remote
     * surfaces, starts the preview, joins the channel named by roomID, hooks up headset handling
     * and starts the connection countdown.
     */
    private void startAgoraCall() {
        iceConnected = false;
        micEnabled = true;
        liveTexts.clear();

        try {
            progress_view.stopAnimation();
        } catch (Exception ex) {

        }

        // The handler is removed before being added again, so a repeated call keeps this fragment
        // from being registered twice.
        MyApplication.event().removeEventHandler(this);
        MyApplication.event().addEventHandler(this);

        // The small layout keeps doRenderRemoteUi from switching to the default view.
        mLayoutType = LAYOUT_TYPE_SMALL;

        String channelName = roomID;

        MyApplication.mVideoSettings.mChannelName = channelName;
        MyApplication.mVideoSettings.mEncryptionKey = "AES-128-XTS";

        // The engine profile is chosen from the stored profile index, through
        // getVideoProfileIndex.
        doConfigEngine("", "AES-128-XTS");

        local_video_layout.removeAllViews();
        remote_video_layout.removeAllViews();


        getActivity().getResources().getDisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay();

        sv_local_video_view = RtcEngine.CreateRendererView(getActivity());

        // The local canvas uses uid 0, which is also the key onJoinChannelSuccess looks up in
        // mUidsList.
        MyApplication.rtcEngine().setupLocalVideo(new VideoCanvas(sv_local_video_view, VideoCanvas.RENDER_MODE_HIDDEN, 0));

        MyApplication.rtcEngine().muteAllRemoteVideoStreams(false);

        sv_local_video_view.setLayoutParams(new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        ));
        // Adding at index 0 puts the surface beneath any other children; -1 is MATCH_PARENT for
        // both dimensions.
        local_video_layout.addView(sv_local_video_view, 0, new FrameLayout.LayoutParams(-1, -1));
        // The overlay z-order lets the local surface draw above the remote surface once it shrinks
        // to the corner box.
        sv_local_video_view.setZOrderMediaOverlay(true);
        sv_local_video_view.setBackgroundColor(Color.TRANSPARENT);

        sv_remote_video_view = RtcEngine.CreateRendererView(getActivity());
        sv_remote_video_view.setBackgroundColor(Color.TRANSPARENT);
        sv_remote_video_view.setLayoutParams(new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        ));
        remote_video_layout.addView(sv_remote_video_view, 0, new FrameLayout.LayoutParams(-1, -1));

        MyApplication.worker().preview(true, sv_local_video_view, 0);
        // The join result arrives in onJoinChannelSuccess, and the first remote frame arrives in
        // onFirstRemoteVideoDecoded.
        MyApplication.worker().joinChannel(channelName, MyApplication.config().mUid);
        MyApplication.worker().getRtcEngine().setEnableSpeakerphone(true);

        // Headset detection is set up after the join, so its speakerphone choice overrides the
        // default speakerphone-on set just above.
        optional();

        updateVideoView();

        startCountDownForVideoConnection();
    }

    /**
     * Adds the fragment with the in-call controls.
     */
    private void addCallFragment() {
        // A new CallFragment replaces the field on every call. It takes the hosting activity's
        // intent extras as arguments, and the container is emptied first.
        callFragment = new CallFragment();
        intent = getActivity().getIntent();
        try {
            call_fragment_container.removeAllViews();
            callFragment.setArguments(intent.getExtras());

            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.add(R.id.call_fragment_container, callFragment);
            ft.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Waits one second on a background thread, then turns speakerphone off while a headset is
     * plugged and on otherwise. For example, plugged = true gives setEnableSpeakerphone(false).
     */
    private void headsetPlugged(final boolean plugged) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Stops before touching the engine if the activity finished during the wait.
                if (getActivity().isFinishing()) return;

                RtcEngine rtcEngine = MyApplication.rtcEngine();
                rtcEngine.setEnableSpeakerphone(!plugged);
            }
        }).start();
    }

    /**
     * Hooks up wired and Bluetooth headset detection for the Agora call and routes the volume keys
     * to the voice-call stream.
     */
    private void optional() {
        HeadsetPlugManager.getInstance().registerHeadsetPlugListener(this);

        /* Headset Broadcast Receiver: the one of an earlier call goes first */
        try {
            // Any receiver left from an earlier call is unregistered first. The exception thrown
            // for a receiver that is null or not registered is swallowed.
            getActivity().unregisterReceiver(mHeadsetListener);
        } catch (Exception ex) {

        }
        mHeadsetListener = new HeadsetBroadcastReceiver();

        try {
            getActivity().registerReceiver(mHeadsetListener,
                new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        } catch (Exception ex) {

        }

        /* BT headset */
        try {
            getActivity().unregisterReceiver(mBluetoothHeadsetBroadcastListener);
        } catch (Exception ex) {

        }
        mBluetoothHeadsetBroadcastListener = new BluetoothHeadsetBroadcastReceiver();
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();

        // The profile proxy is requested only when a Bluetooth headset is already connected. Its
        // onServiceConnected then reports whether any headset device is present.
        if (mBtAdapter != null && BluetoothProfile.STATE_CONNECTED == mBtAdapter.getProfileConnectionState(BluetoothProfile.HEADSET)) {
            mBtAdapter.getProfileProxy(getActivity(), mBluetoothHeadsetListener, BluetoothProfile.HEADSET);

            mBtAdapter.getProfileConnectionState(BluetoothProfile.HEADSET);
        }

        // A single receiver listens for headset connection changes, headset audio changes and SCO
        // audio changes.
        IntentFilter i = new IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        i.addAction(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED);
        i.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);

        try {
            getActivity().registerReceiver(mBluetoothHeadsetBroadcastListener, i);

        } catch (Exception ex) {

        }

        // Makes the hardware volume keys adjust the voice-call stream while this activity is in
        // front.
        getActivity().setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
    }

    /**
     * Holds the Bluetooth headset proxy while it is connected and treats any connected device as a
     * plugged headset.
     */
    private BluetoothProfile.ServiceListener mBluetoothHeadsetListener = new BluetoothProfile.ServiceListener() {

        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            if (profile == BluetoothProfile.HEADSET) {
                Log.d(TAG, "onServiceConnected " + profile + " " + proxy);
                mBluetoothProfile = proxy;

                List<BluetoothDevice> devices = mBluetoothProfile.getConnectedDevices();
                // A null or empty device list counts as no headset, which turns speakerphone back
                // on.
                headsetPlugged(devices != null && devices.size() > 0);
            }
        }

        @Override
        public void onServiceDisconnected(int profile) {
            Log.d(TAG, "onServiceDisconnected " + profile);
            mBluetoothProfile = null;
        }
    };

    /**
     * Takes LAYOUT_TYPE_DEFAULT or LAYOUT_TYPE_SMALL; startAgoraCall sets the small layout, and
     * the remove and extra-callback logic branch on it.
     */
    public int mLayoutType = LAYOUT_TYPE_DEFAULT;

    private void switchToDefaultVideoView() {
        mLayoutType = LAYOUT_TYPE_DEFAULT;
    }

    /**
     * Puts bigBgUid's entry into a one-entry map, then switches to the small layout and logs the
     * current number of hosts.
     */
    private void switchToSmallVideoView(int bigBgUid) {
        HashMap<Integer, SoftReference<SurfaceView>> slice = new HashMap<>(1);
        slice.put(bigBgUid, mUidsList.get(bigBgUid));
        bindToSmallVideoView(bigBgUid);

        mLayoutType = LAYOUT_TYPE_SMALL;

        requestRemoteStreamType(mUidsList.size());
    }

    private void requestRemoteStreamType(int currentHostCount) {
        Log.d(TAG, "requestRemoteStreamType " + currentHostCount);
    }


    private void bindToSmallVideoView(int exceptUid) {
    }

    /**
     * Reads the stored video profile index, with 3 as the default. An index past the end of
     * VIDEO_PROFILES is replaced by 3 and saved, so with 5 profiles a stored 7 becomes 3.
     */
    private int getVideoProfileIndex() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        int profileIndex = pref.getInt("pref_profile_index", 3);
        if (profileIndex > ConstantApp.VIDEO_PROFILES.length - 1) {
            // stored index is out of range, fall back to the default profile
            profileIndex = 3;
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt("pref_profile_index", profileIndex);
            editor.apply();
        }
        return profileIndex;
    }

    /**
     * Hands the engine the profile at the stored index, along with the encryption key and mode.
     */
    private void doConfigEngine(String encryptionKey, String encryptionMode) {
        int vProfile = ConstantApp.VIDEO_PROFILES[getVideoProfileIndex()];
        MyApplication.worker().configEngine(vProfile, encryptionKey, encryptionMode);
    }

    /**
     * The two values stored in mLayoutType.
     */
    public static final int LAYOUT_TYPE_DEFAULT = 0;
    public static final int LAYOUT_TYPE_SMALL = 1;

    /**
     * Percent values for PercentFrameLayout.setPosition: the remote layer always covers the whole
     * layout.
     */
    private static final int REMOTE_WIDTH = 100;  //percent
    private static final int REMOTE_HEIGHT = 100; //percent
    private static final int REMOTE_X = 0;        //percent
    private static final int REMOTE_Y = 0;        //percent

    private static final int LOCAL_WIDTH_CONNECTING = 100; //percent
    private static final int LOCAL_HEIGHT_CONNECTING = 100; //percent
    private static final int LOCAL_X_CONNECTING = 0;       //percent
    private static final int LOCAL_Y_CONNECTING = 0;       //percent

    /**
     * Once connected, the local preview is 25 percent wide and tall, starts 3 percent from the
     * left and 72 percent down, and so ends at 97 percent of the height.
     */
    private static final int LOCAL_WIDTH_CONNECTED = 25;  //percent
    private static final int LOCAL_HEIGHT_CONNECTED = 25; //percent
    private static final int LOCAL_X_CONNECTED = 3;       //percent
    private static final int LOCAL_Y_CONNECTED = 72;      //percent

    /**
     * The room join finished on the signaling thread; creating the peer connection is posted to
     * the UI thread.
     */
    @Override
    public void onConnectedToRoom(AppRTCClient.SignalingParameters params) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onConnectedToRoomInternal(params);
            }
        });
    }

    /**
     * Shows the profile overlay again and broadcasts a switch to page 2.
     */
    private void closeVideoCall() {
        hideProfile(false);

        Intent i = new Intent("ACTION_CHANGE_DISCOVER_PAGE").putExtra("page", 2);
        getActivity().sendBroadcast(i);
    }

    /**
     * Removes the headset receivers first, since unregistering needs the activity, then tears down
     * the call and the keyboard callback.
     */
    @Override
    public void onDestroy() {
        try {
            getActivity().unregisterReceiver(mBluetoothHeadsetBroadcastListener);

        } catch (Exception ex) {

        }

        try {
            getActivity().unregisterReceiver(mHeadsetListener);
        } catch (Exception ex) {

        }

        disconnect();
        closeVideoCall();

        if (softKeyboard != null)
            softKeyboard.unRegisterSoftKeyboardCallback();
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d(TAG, "onConfigurationChanged");
    }

    /**
     * The delay is measured on the callback thread before posting. A non-initiator answers each
     * offer it receives, and the answer leaves through onLocalDescription.
     */
    @Override
    public void onRemoteDescription(final SessionDescription sdp) {
        final long delta = System.currentTimeMillis() - callStartedTimeMs;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (peerConnectionClient == null) {
                    Log.e(TAG, "Received remote SDP for non-initilized peer connection.");
                    return;
                }
                logAndToast("Received remote " + sdp.type + ", delay=" + delta + "ms");
                peerConnectionClient.setRemoteDescription(sdp);
                if (!signalingParameters.initiator) {
                    logAndToast("Creating ANSWER...");
                    // Create answer. Answer SDP will be sent to offering client in
                    // PeerConnectionEvents.onLocalDescription event.
                    peerConnectionClient.createAnswer();
                }
            }
        });
    }

    /**
     * A remote candidate is dropped, with a log line, when no peer connection exists yet.
     */
    @Override
    public void onRemoteIceCandidate(final IceCandidate candidate) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (peerConnectionClient == null) {
                    Log.e(TAG, "Received ICE candidate for a non-initialized peer connection.");
                    return;
                }
                peerConnectionClient.addRemoteIceCandidate(candidate);
            }
        });
    }

    @Override
    public void onRemoteIceCandidatesRemoved(final IceCandidate[] candidates) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (peerConnectionClient == null) {
                    Log.e(TAG, "Received ICE candidate removals for a non-initialized peer connection.");
                    return;
                }
                peerConnectionClient.removeRemoteIceCandidates(candidates);
            }
        });
    }

    /**
     * The remote side closing the channel ends the call just as a hang-up does.
     */
    @Override
    public void onChannelClose() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                logAndToast("Remote end hung up; dropping PeerConnection");
                disconnect();
                closeVideoCall();
            }
        });
    }

    /**
     * Channel errors go through reportError, so only the first error is acted on.
     */
    @Override
    public void onChannelError(final String description) {
        reportError(description);
    }

    // Send local peer connection SDP and ICE candidates to remote party.
    // All callbacks are invoked from peer connection client looper thread and
    // are routed to UI thread.
    @Override
    public void onLocalDescription(final SessionDescription sdp) {
        // The initiator sends its description as the offer and the other side sends it as the
        // answer. Nothing is sent once disconnect has set the client to null.
        final long delta = System.currentTimeMillis() - callStartedTimeMs;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (appRtcClient != null) {
                    logAndToast("Sending " + sdp.type + ", delay=" + delta + "ms");
                    if (signalingParameters.initiator) {
                        appRtcClient.sendOfferSdp(sdp);
                    } else {
                        appRtcClient.sendAnswerSdp(sdp);
                    }
                }
            }
        });
    }


    /**
     * Forwards each local candidate to the peer while the signaling client exists.
     */
    @Override
    public void onIceCandidate(final IceCandidate candidate) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (appRtcClient != null) {
                    appRtcClient.sendLocalIceCandidate(candidate);
                }
            }
        });
    }

    @Override
    public void onIceCandidatesRemoved(final IceCandidate[] candidates) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (appRtcClient != null) {
                    appRtcClient.sendLocalIceCandidateRemovals(candidates);
                }
            }
        });
    }

    /**
     * Two runnables are posted in order. The first marks the call connected and updates the
     * layout; the second starts the skip countdown, completes the ring and, after one second,
     * swaps the overlay for the call layout.
     */
    @Override
    public void onIceConnected() {
        final long delta = System.currentTimeMillis() - callStartedTimeMs;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                logAndToast("ICE connected, delay=" + delta + "ms");
                iceConnected = true;
                callConnected();
            }
        });

        // runOnUiThread queues these in order from a background thread, so iceConnected is already
        // true when this block runs.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                countDownForSkip();
                toMatchingUserView();
                progress_view.setProgress(1.0f * progress_view.getMaxProgress());

                loadMatchAvatar();

                Handler handler = new Handler();
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        hideProfile(true);
                        hideCall(false);
                        progress_view.setProgress(0);
                    }
                };
                handler.postDelayed(runnable, 1000);

            }
        });

    }

    /**
     * Refreshes the video layout unless the peer connection is gone or an error has been latched.
     */
    private void callConnected() {
        final long delta = System.currentTimeMillis() - callStartedTimeMs;
        Log.i(TAG, "Call connected: delay=" + delta + "ms");
        if (peerConnectionClient == null || isError) {
            Log.w(TAG, "Call is connected in closed or error state");
            return;
        }
        // Update video view.
        updateVideoView();
    }

    /**
     * A lost ICE connection ends the call and returns to matching.
     */
    @Override
    public void onIceDisconnected() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                logAndToast("ICE disconnected");
                disconnect();
                closeVideoCall();

                try {
                    if (audioManager != null) {
                        audioManager.setSoundMute(false);
                    }
                } catch (Exception ex) {

                }
            }
        });
    }

    @Override
    public void onPeerConnectionClosed() {
    }

    /**
     * Posted to the UI thread and gated on a connected, error-free call; nothing is displayed yet.
     */
    @Override
    public void onPeerConnectionStatsReady(final StatsReport[] reports) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isError && iceConnected) {
                }
            }
        });
    }

    /**
     * Shows the matched user's avatar, or the default one, on the shared tab avatar.
     * matchUserModel must be non-null when the runnable runs.
     */
    private void loadMatchAvatar() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (img_avatar != null && matchUserModel.avatar != null)
                    MyApplication.loadRoundedImage(getActivity(), String.format(StaticString.URL_IMAGE, matchUserModel.avatar.sourceID), R.drawable.user_default_avatar, img_avatar, 60);
                else
                    MyApplication.loadRoundedImage(getActivity(), null, R.drawable.user_default_avatar, img_avatar, 60);
            }
        });
    }

    @Override
    public void onPeerConnectionError(final String description) {
        reportError(description);
    }

    /**
     * Advances the matching progress once per tick and starts the call on the third tick.
     */
    private class LoadingUserPicTask extends TimerTask {
        /**
         * Counts the ticks. It is read and changed only on the UI thread, inside the posted
         * runnable.
         */
        private int counter = 0;

        @Override
        public void run() {
            // The TimerTask runs on the timer's own thread, so the work is posted to the UI
            // thread. After detach, getActivity returns null and the exception is swallowed.
            try {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Handler handler = new Handler();
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The integer division happens first. Counter 0 gives 1/2 = 0,
                                    // so 0 percent; counters 1 and 2 give 1, so 50 percent of the
                                    // maximum.
                                    float progress = (counter + 1) / 2 * 0.5f * progress_view.getMaxProgress();
                                    progress_view.setProgress(progress);

                                    counter++;

                                    // On the third tick the timer stops and the call starts, about
                                    // two seconds after doMatch.
                                    if (counter == 3) {
                                        timer.cancel();
                                        startDoMatch();
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        };
                        handler.postDelayed(runnable, 0);
                    }
                });

            } catch (Exception ex) {
            }
        }
    }

    // Called on UI thread once the room connection is established.
    private void onConnectedToRoomInternal(final AppRTCClient.SignalingParameters params) {
        final long delta = System.currentTimeMillis() - callStartedTimeMs;

        // Stored for later use by onRemoteDescription and onLocalDescription, which read initiator
        // from it.
        signalingParameters = params;
        logAndToast("Creating peer connection, delay=" + delta + "ms");
        // Requires the EGL context and the renderers created by initRTC, and the factory created
        // in startCall.
        peerConnectionClient.createPeerConnection(
            rootEglBase.getEglBaseContext(), local_video_view, remote_video_view, signalingParameters);

        // The initiator creates the offer and stops at 60 percent. The other side applies the
        // offer delivered with the room data, if there is one, answers at 90 percent, then adds
        // the candidates it received.
        if (signalingParameters.initiator) {
            logAndToast("Creating OFFER...");
            progress_view.setProgress(0.6f * progress_view.getMaxProgress());
            // Create offer. Offer SDP will be sent to answering client in
            // PeerConnectionEvents.onLocalDescription event.
            peerConnectionClient.createOffer();
        } else {
            if (params.offerSdp != null) {
                peerConnectionClient.setRemoteDescription(params.offerSdp);
                logAndToast("Creating ANSWER...");
                progress_view.setProgress(0.9f * progress_view.getMaxProgress());
                // Create answer. Answer SDP will be sent to offering client in
                // PeerConnectionEvents.onLocalDescription event.
                peerConnectionClient.createAnswer();
            }
            if (params.iceCandidates != null) {
                // Add remote ICE candidates from room.
                for (IceCandidate iceCandidate : params.iceCandidates) {
                    peerConnectionClient.addRemoteIceCandidate(iceCandidate);
                }
            }
        }

    }

    /**
     * Posts to the UI thread and acts only on the first error, because isError is never cleared in
     * between.
     */
    private void reportError(final String description) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isError) {
                    isError = true;
                    disconnectWithErrorMessage(description);
                }
            }
        });
    }

    /**
     * Tears down only when commandLineRun is set. Otherwise the error stays latched in isError,
     * and callConnected then refuses to update the layout.
     */
    private void disconnectWithErrorMessage(final String errorMessage) {
        if (commandLineRun) {
            Log.e(TAG, "Critical error: " + errorMessage);
            disconnect();
            closeVideoCall();
        }
    }

    @Override
    public void onReport() {
    }

    /**
     * Builds a camera callback that writes the JPEG bytes to external storage under a name made
     * from the date's toString. Write failures are ignored, and a toast confirms success.
     */
    private Camera.PictureCallback getPictureCallback() {
        Camera.PictureCallback picture = new Camera.PictureCallback() {

            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                Date date = new Date();
                android.text.format.DateFormat.format("yyyy-MM-dd_hh:mm:ss", date);
                String mPath = Environment.getExternalStorageDirectory().toString() + "/" + date + ".jpg";

                File pictureFile = new File(mPath);

                if (pictureFile != null) {
                    try {
                        FileOutputStream fos = new FileOutputStream(pictureFile);
                        fos.write(data);
                        fos.close();
                        Toast toast = Toast.makeText(getActivity(), "Picture saved: " + pictureFile.getName(), Toast.LENGTH_LONG);
                        toast.show();
                    } catch (FileNotFoundException e) {
                    } catch (IOException e) {
                    }
                }
            }
        };
        return picture;
    }


    /**
     * Create a File for saving an image
     **/
    private static File getOutputMediaFile() {
        // Creates the folder if it is missing, and returns null when it cannot.
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory().toString(), "JCG Camera");

        if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
            return null;
        }

        // Names the file IMG_ plus the local timestamp in yyyyMMdd_HHmmss form, so two captures in
        // the same second get the same name.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

        File mediaFile;
        String mImageName = "IMG_" + timeStamp + ".jpg";
        mediaFile = new File(mediaStorageDir.getPath() + File.separator + mImageName);
        return mediaFile;
    }

    // CallFragment.OnCallEvents interface implementation.
    @Override
    public void onCallHangUp() {
        // The in-call hang-up button ends the call and returns to matching.
        disconnect();
        closeVideoCall();
    }

    private void takeScreenshot2() {
        Date date = new Date();
        android.text.format.DateFormat.format("yyyy-MM-dd_hh:mm:ss", date);

        try {
            String filePath = Environment.getExternalStorageDirectory().toString() + "/" + date + ".jpg";
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the remote layout's drawing cache into a bitmap, compresses it to JPEG at quality 100
     * and writes it into the pipi folder on external storage.
     */
    public void takeScreenshot() {
        // The random number from 0 to 999 is the only unique part of the name, and
        // FileOutputStream overwrites an existing file of the same name.
        int num = new Random().nextInt(1000);
        remote_video_layout.setDrawingCacheEnabled(true);

        remote_video_layout.buildDrawingCache(true);
        // The cache is copied into a new bitmap before caching is switched off, because the cached
        // bitmap belongs to the view.
        Bitmap bmp = Bitmap.createBitmap(remote_video_layout.getDrawingCache());
        remote_video_layout.setDrawingCacheEnabled(false);


        //---save the picture bytes into fileinputstream---------
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        byte[] bitmapdata = bos.toByteArray();
        ByteArrayInputStream fis = new ByteArrayInputStream(bitmapdata);

        // for unique name
        String pic_id = String.valueOf(num);
        String myfile = "Ghost" + pic_id + ".jpeg";
        File dir_image = new File(Environment.getExternalStorageDirectory() +
            File.separator + "pipi");
        dir_image.mkdirs();

        try {
            File tmpFile = new File(dir_image, myfile);
            FileOutputStream fos = new FileOutputStream(tmpFile);

            byte[] buf = new byte[1024];
            int len;
            // Copies the JPEG bytes in 1 KB chunks until read returns -1 at the end of the buffer.
            while ((len = fis.read(buf)) > 0) {
                fos.write(buf, 0, len);
            }
            fis.close();
            fos.close();
            Toast.makeText(getActivity().getApplicationContext(), "The file is saved at :SD/Ultimate Entity Detector", Toast.LENGTH_LONG).show();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches cameras only on the WebRTC path, where a peer connection client exists.
     */
    @Override
    public void onCameraSwitch() {
        if (peerConnectionClient != null) {
            peerConnectionClient.switchCamera();
        }
    }

    /**
     * Stores the new scaling type and reapplies it to both renderers.
     */
    @Override
    public void onVideoScalingSwitch(RendererCommon.ScalingType scalingType) {
        this.scalingType = scalingType;
        updateVideoView();
    }

    /**
     * Changes the capture size and frame rate only while a peer connection client exists.
     */
    @Override
    public void onCaptureFormatChange(int width, int height, int framerate) {
        if (peerConnectionClient != null) {
            peerConnectionClient.changeCaptureFormat(width, height, framerate);
        }
    }

    /**
     * On API 21 and above, asks the user for screen-capture permission; the answer comes back in
     * onActivityResult.
     */
    public void takeScreenshotNew() {
        MediaProjectionManager mediaProjectionManager =
            (MediaProjectionManager) getActivity().getSystemService(
                Context.MEDIA_PROJECTION_SERVICE);

        // call for the projection manager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(), REQUEST_MEDIA_PROJECTION);
        }
    }

    /**
     * After a granted capture, takes a 720 by 1280 screenshot, then checks storage permission and
     * shows a toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // 1st parameter : Width
            // 2nd parameter : Height
            Screenshotter.getInstance().setSize(720, 1280).takeScreenshot(getActivity(),
                resultCode, data, new ScreenshotCallback() {
                    @Override
                    public void onScreenshot(Bitmap bitmap) {
                        Log.d(TAG, "onScreenshot called");
                        verifyStoragePermissions(getActivity());
                        Toast.makeText(getActivity(), "Screenshot Captured!", Toast.LENGTH_SHORT).show();
                    }
                });
        }

    }


    /**
     * Requests both storage permissions, with request code 2, whenever write permission has not
     * been granted.
     */
    public static void verifyStoragePermissions(Activity activity) {
        // Check if we have write permission
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                activity,
                PERMISSIONS_STORAGE,
                REQUEST_EXTERNAL_STORAGE
            );
        }
    }

    /**
     * Passes the current state to doMute and then flips it. Starting from true, this mutes and
     * returns false; the next call unmutes and returns true.
     */
    @Override
    public boolean onToggleMic() {
        doMute(micEnabled);
        micEnabled = !micEnabled;
        return micEnabled;
    }

    /**
     * The chat lines shown by the adapter. New lines are appended by the live-text broadcast and
     * by onSendMessage, and the list is cleared at the start of each call.
     */
    private List<LiveText> liveTexts = new ArrayList<>();

    /**
     * Sends the line over the socket, adds it locally under the current user's ID, then closes the
     * message bar and the keyboard. When the socket is down, nothing happens and false is
     * returned.
     */
    @Override
    public boolean onSendMessage(String text) {
        if (MyApplication.isWebSocketConnected()) {
            try {
                // The text is URL-encoded so quotes cannot break the JSON; for example, hi "you"
                // is sent as hi+%22you%22.
                MyApplication.getInstance().webSocketSend("{\"action\":\"livetext\",\"remoteUserID\":" + matchUserModel.userID + ", \"text\":\"" + URLEncoder.encode(text, "UTF-8") + "\" }");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            LiveText liveText = new LiveText();
            liveText.userID = MyApplication.getCurrentUser().userID;
            liveText.text = text;
            liveTexts.add(liveText);

            adapter.notifyDataSetChanged();

            onMessageBarHide();
            hideKeyboard();
            return true;
        }
        return false;
    }

    /**
     * Hides the soft keyboard from whichever view has focus; with no focused view, nothing is
     * done.
     */
    private void hideKeyboard() {
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Hides the message bar. On the Agora path it also shows the local preview again and restarts
     * it, since onMessageClick made it invisible.
     */
    private void onMessageBarHide() {

        message_bar.setVisibility(View.GONE);

        if (sv_local_video_view != null) {
            sv_local_video_view.setVisibility(View.VISIBLE);

            local_video_layout.setVisibility(View.VISIBLE);
            sv_local_video_view.requestFocus();
            sv_remote_video_view.requestFocus();

            MyApplication.worker().preview(true, sv_local_video_view, 0);
            updateVideoView();

        }
    }

    /**
     * Sends a follow request when the socket is connected and always returns false.
     */
    @Override
    public boolean onFollow() {
        if (MyApplication.isWebSocketConnected()) {
            MyApplication.webSocketSend("{\"action\":\"follow\",\"remoteUserID\":" + matchUserModel.userID + "}");
        }
        return false;
    }

    /**
     * Returns true only when the friend request was actually sent.
     */
    @Override
    public boolean onFriend() {
        if (MyApplication.isWebSocketConnected()) {
            MyApplication.webSocketSend("{\"action\":\"friendrequest\",\"remoteUserID\":" + matchUserModel.userID + "}");
            return true;
        }
        return false;
    }

    /**
     * Wires the keyboard callbacks that close the message bar and the Enter key that sends the
     * typed text.
     */
    private void setTextListener() {
        InputMethodManager im = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);


        // The SoftKeyboard helper is created once per fragment; its callback is removed in
        // onDestroy.
        if (softKeyboard == null) {
            softKeyboard = new SoftKeyboard(layout_fragment_call, im);
            softKeyboard.setSoftKeyboardCallback(new SoftKeyboard.SoftKeyboardChanged() {

                @Override
                public void onSoftKeyboardHide() {
                    Log.d(TAG, "onSoftKeyboardHide call");
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            // isOpened makes the hide handling run once per open, even if the hide
                            // callback fires repeatedly.
                            if (isOpened) {
                                isOpened = false;
                                onMessageBarHide();
                            }
                        }
                    });
                }

                @Override
                public void onSoftKeyboardShow() {
                    Log.d(TAG, "onSoftKeyboardShow call");
                    if (!isOpened) {
                        isOpened = true;
                    }
                }
            });
        }

        txt_msg.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                    (keyCode == KeyEvent.KEYCODE_ENTER)) {

                    String message = txt_msg.getText().toString();
                    if (message.length() > 0) {
                        onSendMessage(txt_msg.getText().toString());
                    }

                    // Enter is consumed even when the field is empty, so it never inserts a new
                    // line.
                    return true;
                }
                return false;
            }
        });

        setListenerToRootView();
    }

    /**
     * Hides the local preview, shows the message bar with an empty field, focuses it and asks for
     * the soft keyboard.
     */
    @Override
    public boolean onMessageClick() {
        local_video_layout.setVisibility(View.INVISIBLE);
        if (sv_local_video_view != null)
            sv_local_video_view.setVisibility(View.INVISIBLE);

        KeyboardUtil keyboardUtil = new KeyboardUtil(getActivity(), getActivity().findViewById(android.R.id.content));
        keyboardUtil.enable();

        message_bar.setVisibility(View.VISIBLE);
        txt_msg.getText().clear();

        txt_msg.requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(txt_msg, InputMethodManager.SHOW_IMPLICIT);

        keyboardUtil.disable();
        return false;
    }

    /**
     * Shows the local preview again and closes the message bar.
     */
    @Override
    public boolean onDoneMessageClick() {
        local_video_layout.setVisibility(View.VISIBLE);
        if (sv_local_video_view != null)
            sv_local_video_view.setVisibility(View.VISIBLE);

        onMessageBarHide();
        return false;
    }

    /**
     * Acts only on the WebRTC path. The argument becomes micEnabled and is passed to
     * setAudioEnabled, so false disables the local audio track.
     */
    public boolean onDoMute(boolean mute) {
        if (peerConnectionClient != null) {
            micEnabled = mute;
            peerConnectionClient.setAudioEnabled(micEnabled);
            audioManager.setSoundMute(mute);
        }
        return micEnabled;
    }

    /**
     * On Agora, this mutes or unmutes all remote audio in the engine. Otherwise it tells the peer
     * over the socket, or reconnects the socket if it is down, in which case the message is not
     * sent.
     */
    private void doMute(final boolean mute) {
        if (usingAgora) {
            MyApplication.worker().getRtcEngine().muteAllRemoteAudioStreams(mute);
        } else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Handler handler = new Handler();
                    if (MyApplication.isWebSocketConnected()) {
                        if (mute)
                            MyApplication.webSocketSend("{\"action\":\"mute\",\"remoteUserID\":" + matchUserModel.userID + "}");
                        else
                            MyApplication.webSocketSend("{\"action\":\"unmute\",\"remoteUserID\":" + matchUserModel.userID + "}");
                    } else {
                        try {
                            ((MainTabActivity) getActivity()).connectSocketClient();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * Tracks whether the soft keyboard is open, for the SoftKeyboard callbacks in setTextListener.
     */
    boolean isOpened = false;


}
