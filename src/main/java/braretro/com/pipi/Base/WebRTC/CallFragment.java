/*
 * Builds and drives the in-call control overlay. It inflates the layout, binds the like and friend
 * views through ButterKnife, looks up the remaining views by id, and forwards each button press to
 * an OnCallEvents receiver. That receiver comes from the hosting MainTabActivity's discover pager
 * fragment in onAttach, and all click handlers call it. onStart reads the arguments bundle to set
 * the contact label and decide whether the camera switch and capture-quality slider appear. Public
 * setters let the call screen update the follow, friend, status and countdown views, swapping
 * icons with MyApplication.loadImage.
 */
package braretro.com.pipi.Base.WebRTC;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;

import org.webrtc.RendererCommon.ScalingType;

import braretro.com.pipi.Base.MyApplication;
import braretro.com.pipi.Base.Ulti.SoftKeyboard;
import braretro.com.pipi.Controllers.CaptureQualityController;
import braretro.com.pipi.Controllers.MainTabActivity;
import braretro.com.pipi.R;
import braretro.com.pipi.propeller.ui.AGLinearLayout;

public class CallFragment extends Fragment {
    private View controlView;
    private ImageButton cameraSwitchButton;
    private ImageButton videoScalingButton;
    private ImageButton toggleMuteButton;
    private ImageButton chatButton;
    private EditText txt_msg;
    private TextView txt_friend_status;
    private LinearLayout ll_friend_status;
    private LinearLayout btn_report;
    private RelativeLayout layout_fragment_call;
    private TextView contactView;
    private ImageButton disconnectButton;
    private TextView captureFormatText;
    private SeekBar captureFormatSlider;
    private TextView txt_count_down_swipe;
    private LinearLayout buttons_call_container;
    private AGLinearLayout message_bar;
    /**
     * Receives every button event; assigned in onAttach and left null when the host has no
     * discover pager fragment.
     */
    private OnCallEvents callEvents;
    /**
     * Current video scaling mode; set to SCALE_ASPECT_FILL at the end of view creation and flipped
     * by the scaling button.
     */
    private ScalingType scalingType;
    /**
     * Defaults to true, so when no arguments bundle is given the camera switch stays visible.
     */
    private boolean videoCallEnabled = true;
    private SoftKeyboard softKeyboard;
    private static final String TAG = CallFragment.class.getSimpleName();
    private SimpleTooltip simpleTooltip;
    /**
     * These four fields are filled by ButterKnife.bind in onCreateView, which also routes clicks
     * on the two buttons to follow_user and friend_user.
     */
    @BindView(R.id.img_like_user)ImageView img_like_user;
    @BindView(R.id.img_friend_user)ImageView img_friend_user;
    @BindView(R.id.btn_like_user)LinearLayout btn_like_user;
    @BindView(R.id.btn_friend_user)LinearLayout btn_friend_user;

    /**
     * Call control interface.
     */
    public interface OnCallEvents {
        void onCallHangUp();

        boolean onMessageClick();

        /**
         * A true return means the message was accepted, which lets the input box be cleared.
         */
        boolean onSendMessage(String txt_msg);

        boolean onDoneMessageClick();

        /**
         * Returns whether the microphone is enabled after toggling; the mute button shows the
         * speaker icon for true and the muted icon for false.
         */
        boolean onToggleMic();

        void onReport();

        boolean onFollow();

        boolean onFriend();

        /**
         * Called through CaptureQualityController, which is handed this receiver when the capture
         * slider is enabled.
         */
        void onCaptureFormatChange(int width, int height, int framerate);

        void onCameraSwitch();

        void onVideoScalingSwitch(ScalingType scalingType);
    }

    /**
     * Shows either the hang-up button or the countdown text, never both at once.
     */
    public void setDisconnectEnable(boolean enable) {
        if (enable) {
            disconnectButton.setVisibility(View.VISIBLE);
            txt_count_down_swipe.setVisibility(View.GONE);
        } else {
            disconnectButton.setVisibility(View.GONE);
            txt_count_down_swipe.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.btn_like_user)
    public void follow_user(View view) {
        callEvents.onFollow();
        if (img_like_user != null) {
            MyApplication.loadImage(getActivity(), null, R.drawable.ic_liked_user, img_like_user);
        }
    }

    /**
     * Hides the friend status row after 10000 ms; ticks every 1000 ms do nothing, and only
     * onFinish acts.
     */
    private void dismissDelayFriendTip() {
        new CountDownTimer(10000, 1000) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                ll_friend_status.setVisibility(View.GONE);
            }
        }.start();
    }

    /**
     * Dismisses the tooltip held in simpleTooltip once 3000 ms have passed, so that field must be
     * set before this runs.
     */
    private void dismissDelaySimpleToolTip() {
        new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                simpleTooltip.dismiss();
            }
        }.start();
    }

    @OnClick(R.id.btn_friend_user)
    public void friend_user(View view) {
        callEvents.onFriend();
        if (img_friend_user != null) {
            MyApplication.loadImage(getActivity(), null, R.drawable.ic_add_friend, img_friend_user);
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        controlView =
                inflater.inflate(R.layout.fragment_call, container, false);
        // Must run on the freshly inflated view before the annotated fields or their click
        // handlers are used.
        ButterKnife.bind(this, controlView);
        // Create UI controls.
        layout_fragment_call = controlView.findViewById(R.id.layout_fragment_fragment_call);
        btn_report = controlView.findViewById(R.id.btn_report);
        ll_friend_status = controlView.findViewById(R.id.ll_friend_status);
        buttons_call_container = controlView.findViewById(R.id.buttons_call_container);
        message_bar = controlView.findViewById(R.id.message_bar);
        txt_msg = controlView.findViewById(R.id.txt_msg);
        contactView = controlView.findViewById(R.id.contact_name_call);
        txt_friend_status = controlView.findViewById(R.id.txt_friend_status);
        chatButton = controlView.findViewById(R.id.button_chat);
        disconnectButton = controlView.findViewById(R.id.button_call_disconnect);
        cameraSwitchButton = controlView.findViewById(R.id.button_call_switch_camera);
        videoScalingButton = controlView.findViewById(R.id.button_call_scaling_mode);
        toggleMuteButton = controlView.findViewById(R.id.button_call_toggle_mic);
        captureFormatText = controlView.findViewById(R.id.capture_format_text_call);
        captureFormatSlider = controlView.findViewById(R.id.capture_format_slider_call);
        txt_count_down_swipe = controlView.findViewById(R.id.txt_count_down_swipe);
        // Add buttons click events.
        disconnectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callEvents.onCallHangUp();
            }
        });

        cameraSwitchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callEvents.onCameraSwitch();
            }
        });
        chatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callEvents.onMessageClick();
            }
        });


        videoScalingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // From fill it switches to fit and shows the full-screen icon; from anything else
                // it switches to fill and shows the return icon. It then reports the new mode.
                if (scalingType == ScalingType.SCALE_ASPECT_FILL) {
                    videoScalingButton.setBackgroundResource(R.drawable.ic_action_full_screen);
                    scalingType = ScalingType.SCALE_ASPECT_FIT;
                } else {
                    videoScalingButton.setBackgroundResource(R.drawable.ic_action_return_from_full_screen);
                    scalingType = ScalingType.SCALE_ASPECT_FILL;
                }
                callEvents.onVideoScalingSwitch(scalingType);
            }
        });
        // Set before any click can arrive, so the first press of the scaling button moves from
        // fill to fit.
        scalingType = ScalingType.SCALE_ASPECT_FILL;

        toggleMuteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The icon follows the state the receiver returns rather than a local flag.
                boolean enabled = callEvents.onToggleMic();
                if (enabled == true) {
                    MyApplication.loadImage(getActivity(), null, R.drawable.ic_speacker, toggleMuteButton);
                } else {
                    MyApplication.loadImage(getActivity(), null, R.drawable.ic_speacker_mute, toggleMuteButton);
                }
            }
        });

        btn_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callEvents.onReport();
            }
        });
        return controlView;
    }

    @Override
    public void onResume() {
        super.onResume();
        setTextListener();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guarded because the keyboard helper may never have been assigned.
        if (softKeyboard != null) {
            softKeyboard.unRegisterSoftKeyboardCallback();
        }

    }

    private void setTextListener() {
    }

    /**
     * Sends the input only when it is non-empty, with newlines stripped, so "a\nb" is sent as
     * "ab". The box is cleared and unfocused only if a receiver exists and accepts the text.
     * Returns false in every case.
     */
    private boolean sendChatMessage() {
        if (txt_msg.getText().toString().length() > 0) {
            if (callEvents != null && callEvents.onSendMessage(txt_msg.getText().toString().replace("\n", ""))) {
                txt_msg.getText().clear();
                txt_msg.clearFocus();
            }
        }
        return false;
    }

    /**
     * Shows the liked icon when followed and the plain like icon otherwise.
     */
    public void setFollowStatus(boolean isFollow) {
        if (isFollow) {
            MyApplication.loadImage(getActivity(), null, R.drawable.ic_liked_user, img_like_user);
        } else {
            MyApplication.loadImage(getActivity(), null, R.drawable.ic_like_user, img_like_user);
        }
    }

    public void setFriendStatus(boolean isFriend) {
        if (isFriend) {
            MyApplication.loadImage(getActivity(), null, R.drawable.ic_added_friend, img_friend_user);
        } else {
            MyApplication.loadImage(getActivity(), null, R.drawable.ic_add_friend, img_friend_user);
            // Only the not-friend case makes the friend button visible; being friends does not
            // hide it here.
            if (btn_friend_user != null) {
                btn_friend_user.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows the given string resource in the friend status row and schedules its hiding 10 seconds
     * later; each call starts its own timer.
     */
    public void showFriendRequestStatus(int text_res) {
        txt_friend_status.setText(text_res);
        ll_friend_status.setVisibility(View.VISIBLE);
        dismissDelayFriendTip();
    }

    public void setTxt_count_down_swipe(String text) {
        // Same visibility switch as setDisconnectEnable(false), plus setting the countdown text.
        disconnectButton.setVisibility(View.GONE);
        txt_count_down_swipe.setVisibility(View.VISIBLE);
        txt_count_down_swipe.setText(text);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Stays false unless the arguments allow video and also enable the slider, whose key
        // defaults to false.
        boolean captureSliderEnabled = false;
        Bundle args = getArguments();
        if (args != null) {
            // The EXTRA_ROOMID value is what appears in the contact label.
            String contactName = args.getString( "EXTRA_ROOMID" );

            contactView.setText(contactName);

            // Video counts as enabled when the key is absent.
            videoCallEnabled = args.getBoolean( "EXTRA_VIDEO_CALL", true );

            if(videoCallEnabled) {
                captureSliderEnabled =  args.getBoolean( "EXTRA_VIDEO_CAPTUREQUALITYSLIDER_ENABLED", false );
            }
        }

        if(!videoCallEnabled) {
            // INVISIBLE rather than GONE keeps the button's space in the layout.
            cameraSwitchButton.setVisibility( View.INVISIBLE );
        }

        // The controller reports format changes through the same callEvents receiver that the
        // buttons use.
        if (captureSliderEnabled) {
            captureFormatSlider.setOnSeekBarChangeListener(
                    new CaptureQualityController(captureFormatText, callEvents));
        } else {
            captureFormatText.setVisibility(View.GONE);
            captureFormatSlider.setVisibility(View.GONE);
        }
    }

    /**
     * The cast requires the host to be a MainTabActivity; any other activity causes a
     * ClassCastException. The receiver is that activity's discoverPagerFragment.matchRTCFragment.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if(((MainTabActivity)activity).discoverPagerFragment != null) {
            callEvents = ((MainTabActivity)activity).discoverPagerFragment.matchRTCFragment;
        }
    }







}
