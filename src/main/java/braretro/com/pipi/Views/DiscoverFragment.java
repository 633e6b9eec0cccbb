/*
 * Shows the signed-in user's profile card over a live front-camera preview. The camera and the
 * preview surface arrive on separate paths: onResume opens the camera and surfaceCreated supplies
 * the holder, and startPreview needs both, so whichever comes second starts the preview. onPause
 * releases the camera, and surfaceDestroyed drops the holder but keeps the camera. The card is
 * filled from MyApplication's current user on resume and again on each profile broadcast, with the
 * receiver registered and removed together with the view. Camera and profile failures are
 * swallowed, leaving the preview blank or the fields as they were.
 */
package braretro.com.pipi.Views;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ibm.icu.util.TimeZone;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import braretro.com.pipi.Base.MyApplication;
import braretro.com.pipi.Base.StaticString;
import braretro.com.pipi.Models.UserModel;
import braretro.com.pipi.R;

/**
 * Discover page: the signed-in user's own card over the front camera's preview, with a hint to
 * swipe left to be matched.
 */
public class DiscoverFragment extends Fragment implements SurfaceHolder.Callback {

    /**
     * Bound by ButterKnife.bind in onCreateView to the views of the current layout.
     */
    @BindView(R.id.txt_user_name) TextView txt_user_name;
    @BindView(R.id.layout_discovery) RelativeLayout layout_discovery;
    @BindView(R.id.ll_swipe_left) LinearLayout ll_swipe_left;
    @BindView(R.id.img_flag) ImageView img_flag;
    @BindView(R.id.txt_country_name) TextView txt_country_name;
    @BindView(R.id.txt_follower_count) TextView txt_follower_count;
    @BindView(R.id.img_am_pm) ImageView img_am_pm;
    @BindView(R.id.txt_user_time) TextView txt_user_time;
    @BindView(R.id.txt_user_speech) TextView txt_user_speech;

    /**
     * Holds the camera's SurfaceView behind the card; the tabs and the pager hide it while another
     * screen uses the camera.
     */
    public FrameLayout camera_preview;

    /**
     * Null whenever no camera is held; openCamera does nothing while it is set.
     */
    private Camera mCamera;
    // Set only while the preview surface exists.
    private SurfaceHolder mHolder;

    // The profile pushed by the server after the socket connects (country, followers, language).
    private final BroadcastReceiver profileReceiver = new BroadcastReceiver() {
        // Delivered on the main thread, so the views can be updated directly.
        @Override
        public void onReceive(Context context, Intent intent) {
            setupProfile();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_discover, container, false);
        ButterKnife.bind(this, rootView);
        // Also acts as the sign, checked in onResume, that the view has been created.
        camera_preview = rootView.findViewById(R.id.camera_preview);
        ((SurfaceView) rootView.findViewById(R.id.surface_camera)).getHolder().addCallback(this);
        // Only broadcasts sent by holders of StaticString.PERMISSION_BROADCAST are delivered. The
        // registration is paired with the unregister in onDestroyView.
        getActivity().registerReceiver(profileReceiver, new IntentFilter("ACTION_DONE_PROFILE"), StaticString.PERMISSION_BROADCAST, null);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        getActivity().unregisterReceiver(profileReceiver);
        super.onDestroyView();
    }

    /**
     * Also called by DiscoverPagerFragment.reConnectCamera when the user comes back to this page,
     * so it may run before the view exists.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Before onCreateView this is null and the bound views are missing, so both the profile
        // and the camera wait until the view exists.
        if (camera_preview != null) {
            setupProfile();
            openCamera();
        }
    }

    @Override
    public void onPause() {
        // Releasing on pause frees the camera for other screens; onResume opens it again.
        releaseCamera();
        super.onPause();
    }

    private void setupProfile() {
        UserModel user = MyApplication.getCurrentUser();
        // With no current user, the card keeps whatever it showed before.
        if (user == null) {
            return;
        }
        txt_user_name.setText(user.displayName);
        txt_follower_count.setText(String.valueOf(user.followerCount));
        // The language code is shown by its name in the device's locale, so "en" shows as English
        // on an English device.
        if (user.userLangauge != null && user.userLangauge.length() > 0) {
            txt_user_speech.setText(new Locale(user.userLangauge).getDisplayName());
        }
        try {
            if (user.country != null) {
                txt_country_name.setText(user.country.countryName);
                // A country code such as "VN" looks up the drawable flag_vn. The background is
                // only set when the lookup gives a non-negative id.
                int flag_res_id = MyApplication.getResId("flag_" + user.country.countryCode.toLowerCase(), R.drawable.class);
                if (flag_res_id >= 0) {
                    img_flag.setBackgroundResource(flag_res_id);
                }
                // The first time zone listed for the country, as on the match card.
                String[] timeZones = TimeZone.getAvailableIDs(user.country.countryCode);
                // ICU lists the zones for the country, and there may be none; in that case the
                // time and the sun or moon icon are left as they were.
                if (timeZones.length > 0) {
                    DateFormat formatter = new SimpleDateFormat("HH:mm");
                    formatter.setTimeZone(java.util.TimeZone.getTimeZone(timeZones[0]));
                    String time = formatter.format(new Date());
                    txt_user_time.setText(time);
                    // The hour comes from the HH text: 06 through 18 show the sun and the rest the
                    // moon, so 05:59 shows the moon, 06:00 the sun and 19:00 the moon.
                    int hour = Integer.parseInt(time.split(":")[0]);
                    MyApplication.loadImage(getActivity(), null, hour > 5 && hour < 19 ? R.drawable.ic_sun : R.drawable.ic_moon, img_am_pm);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Opens the front camera, or camera 0 when there is none; a missing or busy camera leaves the
     * preview empty.
     */
    private void openCamera() {
        if (mCamera != null) {
            return;
        }
        try {
            // Stays 0 if no camera faces front; otherwise the first front camera found wins.
            int cameraId = 0;
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    cameraId = i;
                    break;
                }
            }
            // Open fails when the camera is busy or missing; the catch then releases whatever was
            // taken, so mCamera ends up null.
            mCamera = Camera.open(cameraId);
            startPreview();
        } catch (Exception e) {
            releaseCamera();
        }
    }

    private void startPreview() {
        // Returns when either the camera or the surface is missing; the path that supplies the
        // other one calls this again.
        if (mCamera == null || mHolder == null) {
            return;
        }
        try {
            mCamera.setPreviewDisplay(mHolder);
            mCamera.startPreview();
        } catch (Exception e) {
        }
    }

    public void releaseCamera() {
        if (mCamera != null) {
            try {
                mCamera.stopPreview();
                mCamera.release();
            } catch (Exception e) {
            }
            // Cleared even if stopping failed, so a later openCamera opens the camera again.
            mCamera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The surface can arrive after the camera is open, and then this call starts the preview.
        mHolder = holder;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so startPreview never targets a dead surface. The camera stays open, and the
        // preview resumes on the next surfaceCreated.
        mHolder = null;
        if (mCamera != null) {
            try {
                mCamera.stopPreview();
            } catch (Exception e) {
            }
        }
    }
}
