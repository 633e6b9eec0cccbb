/*
 * Hosts the signed-in user's main screen: a bottom tab bar over four fragments (friends, messages,
 * history, discover), plus a toolbar or camera header depending on the tab, and the avatar. On
 * each resume it sends a signed-out user to login and shows a blocking dialog for a blocked
 * account; otherwise it requests camera and then audio permission and rebuilds the fragments and
 * tabs. A broadcast receiver registered on resume turns socket and profile events into UI updates,
 * passes match, live-text, friend-request and cancel events to the discover pager while it is on
 * page 1, and offers an update dialog when a newer version is reported. Every reconnect goes
 * through reconnectSocket, which waits a static, doubling delay and then looks up the client's IP
 * before asking the application to reconnect.
 */
package braretro.com.pipi.Controllers;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.VolleyError;
import com.androidadvance.topsnackbar.TSnackbar;
import com.fastaccess.permission.base.PermissionHelper;
import com.fastaccess.permission.base.callback.OnPermissionCallback;
import com.google.firebase.iid.FirebaseInstanceId;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import me.majiajie.pagerbottomtabstrip.Controller;
import me.majiajie.pagerbottomtabstrip.PagerBottomTabLayout;
import me.majiajie.pagerbottomtabstrip.listener.OnTabItemSelectListener;

import braretro.com.pipi.Base.BaseActivity;
import braretro.com.pipi.Base.DataHandler;
import braretro.com.pipi.Base.KeyboardUtil;
import braretro.com.pipi.Base.MyApplication;
import braretro.com.pipi.Base.SaveData;
import braretro.com.pipi.Base.StaticString;
import braretro.com.pipi.Base.Service;
import braretro.com.pipi.Base.Ulti.NetworkConnectionChecker;
import braretro.com.pipi.Models.Json.IpInfo;
import braretro.com.pipi.Models.UserChatHistoryModel;
import braretro.com.pipi.Models.UserModel;
import braretro.com.pipi.R;
import braretro.com.pipi.Views.DiscoverPagerFragment;
import braretro.com.pipi.Views.FriendsFragment;
import braretro.com.pipi.Views.HistoryFragment;
import braretro.com.pipi.Views.MessagesFragment;

public class MainTabActivity extends BaseActivity implements OnPermissionCallback, NetworkConnectionChecker.OnConnectivityChangedListener {
    private static final String TAG = MainTabActivity.class.getSimpleName();
    /**
     * Delay in seconds before the next reconnect attempt. It is static, so every instance shares
     * one backoff. It doubles after each attempt and drops back to 1 once it passes 60 (see
     * reconnectSocket).
     */
    private static long sleep_time = 1;
    /**
     * Label of the most recently selected tab, written by the tab listener. It is static, so it
     * outlives this activity instance.
     */
    private static String lastTabTag;
    /**
     * These names are used both to request the permissions and to match the name passed to
     * onPermissionNeedExplanation.
     */
    final String CAMERA_PERMISSION = "android.permission.CAMERA";
    final String RECORD_AUDIO_PERMISSION = "android.permission.RECORD_AUDIO";

    // request permission text
    final String DIALOG_TITLE = "Access Camera";
    final String DIALOG_TITLE_AUDIO = "Access Camera";
    /**
     * Rationale text shown by showAlertDialog before the helper asks for the permission again.
     */
    final String DIALOG_MESSAGE = "We need to access your camera for your video call.";
    final String DIALOG_MESSAGE_AUDIO = "We need to access your audio for your video call.";

    /**
     * Nullable bindings: ButterKnife leaves these null instead of failing when the layout lacks
     * the view, which is why fl_top_header is null-checked before use.
     */
    @Nullable
    @BindView(R.id.img_avatar)
    public ImageView img_avatar;
    @Nullable
    @BindView(R.id.fl_top_header)
    FrameLayout fl_top_header;

    @BindView(R.id.tab)
    PagerBottomTabLayout tab;
    @BindView(R.id.layout_main_tab)
    RelativeLayout layout_main_tab;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.status_bar)
    LinearLayout status_bar;
    /**
     * Built by initBottomTab and null until the first build with a signed-in user; showTab and
     * initBottomTab check it before use.
     */
    Controller controller;
    /**
     * Fragments in tab order: 0 friends, 1 messages, 2 history, 3 discover. The tab listener uses
     * mFragments.get(index), so this order must match the addTabItem order in initBottomTab.
     */
    List<Fragment> mFragments;
    /**
     * Index of the last tab chosen, or -1 before any choice. initBottomTab restores it on each
     * rebuild; otherwise it selects the discover tab.
     */
    private int currentTab = -1;
    public DiscoverPagerFragment discoverPagerFragment;
    public HistoryFragment historyFragment;
    private FriendsFragment friendsFragment;
    private MessagesFragment messagesFragment;
    /**
     * A single dialog slot shared by showBlock and showUpdate; each of them replaces the reference
     * with its own dialog.
     */
    private SweetAlertDialog pDialog;
    private Camera mCamera;
    /**
     * Recreated on every onResume and unregistered either before that replacement or in onDestroy.
     */
    private BroadcastReceiver mReceiver;
    private NetworkConnectionChecker networkConnectionChecker;
    /**
     * Keeps the current connectivity banner so a new one can dismiss it first.
     */
    private TSnackbar tSnackbar;
    boolean isOpened = false;
    private boolean isKeyboardOpened = false;
    boolean isConnecting;
    PermissionHelper permissionHelper;

    /**
     * Reconnect hook inherited from BaseActivity; it routes into the same delayed backoff as every
     * other reconnect request here.
     */
    @Override
    protected void doWSReconnect() {
        reconnectSocket();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tab);
        ButterKnife.bind(this);
        // Asks Firebase for the registration token; the returned value is not kept here.
        FirebaseInstanceId.getInstance().getToken();
        networkConnectionChecker = new NetworkConnectionChecker(getApplication());
        permissionHelper = PermissionHelper.getInstance(this);
        // Logs a Base64 SHA digest of each signing certificate. A failed lookup or digest only
        // prints a stack trace, and start-up continues.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    getPackageName(),
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);

        tintManager.setTintColor(Color.TRANSPARENT);
        // On API 21 and up the layout's own status_bar view stays visible. Older versions hide it
        // and make the system status bar translucent instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            status_bar.setVisibility(View.VISIBLE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            status_bar.setVisibility(View.VISIBLE);
        } else {

            status_bar.setVisibility(View.GONE);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // connect and build the tabs once the first layout pass is done
        final View layout = findViewById(android.R.id.content);
        ViewTreeObserver vto = layout.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // The listener removes itself so the connect and build steps run once. Below API
                // 16 the removal is skipped, and the block then repeats on every layout pass.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                // onResume also calls initFragment and initBottomTab, so both must tolerate
                // repeated calls: initFragment reuses existing fragments, and initBottomTab clears
                // the tab bar before rebuilding.
                reconnectSocket();
                initFragment();
                initBottomTab();

            }
        });

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d(TAG, "onConfigurationChanged");
        // Shows a toast only when a hardware keyboard becomes exposed or hidden; other
        // configuration changes are just logged.
        if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
            Toast.makeText(this, "keyboard visible", Toast.LENGTH_SHORT).show();

        } else if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
            Toast.makeText(this, "keyboard hidden", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Passes the enable flag to the discover pager. It does nothing before initFragment has
     * created that pager.
     */
    public void setPagerEnable(boolean visible) {
        if (discoverPagerFragment != null) {
            discoverPagerFragment.enablePager(visible);
        }
    }

    /**
     * Runs on every return to this screen, so each step here must be safe to repeat: the login and
     * block checks, the permission request, the tab rebuild, the receiver swap and the
     * connectivity listener.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (MyApplication.getCurrentUser() == null) {
            openLogin();
        } else {
            // A stored block flag of "1" blocks the user even when the user model says otherwise.
            // A missing value counts as "0".
            String savaData = SaveData.getStringData("VALUE_IS_BLOCK");
            if (savaData == null) {
                savaData = "0";
            }

            if (MyApplication.getCurrentUser().isBlock|| Integer.parseInt(savaData) == 1) {
                showBlock();
            } else {
                // Starts the permission chain: camera is requested here, and onPermissionGranted
                // then requests audio.
                permissionHelper.setForceAccepting(true).
                        request(CAMERA_PERMISSION);
                MyApplication.initWorkerThread();
                initFragment();
                initBottomTab();
                setupProfile(MyApplication.getCurrentUser());
            }
        }

        applyTransparentStatusBar();
        // Drops the receiver from the previous resume before making a new one. Without this, two
        // receivers would each handle every broadcast. The catch covers a receiver that is no
        // longer registered.
        try {
            if (mReceiver != null) {
                unregisterReceiver(mReceiver);
            }
        } catch (Exception e) {
        }
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Each case must also appear in the filter built below; an action added to only
                // one of the two places is either never delivered or ignored.
                switch (action) {
                    // The socket login has finished: mark the screen connected, re-run auto-login
                    // with errors swallowed, then let the application process its unsent messages.
                    case "ACTION_DONE_CRT_LOGIN":
                        showConnected();
                        try {
                            MyApplication.autoLogin();
                        } catch (Exception e) {
                        }
                        MyApplication.processUnSendMessage();
                        break;
                    case "ACTION_WS_IS_CONNECTED":
                        showConnected();
                        break;
                    case "ACTION_REQUEST_RECONNECT":
                        reconnectSocket();
                        break;
                    case "ACTION_RECEIVE_GET_FRIEND_REQUEST":
                        // Socket results meant for the discover pager are re-broadcast under a new
                        // action only while the pager shows page 1; at any other page they are
                        // dropped.
                        if (discoverPagerFragment.getCurrentPage() == 1) {
                            Intent i = new Intent("ACTION_GET_FRIEND_REQUEST");
                            i.putExtra("friendrequest", intent.getStringExtra("result"));
                            MyApplication.getContext().sendBroadcast(i);
                        }
                        break;
                    case "ACTION_RECEIVE_GET_LIVE_TEXT":
                        if (discoverPagerFragment.getCurrentPage() == 1) {

                            Intent i = new Intent("ACTION_GET_LIVE_TEXT");
                            i.putExtra("text", intent.getStringExtra("text"));
                            MyApplication.getContext().sendBroadcast(i);
                        }
                        break;
                    case "ACTION_OPEN_LOGIN":
                        openLogin();
                        break;
                    case "ACTION_REFRESH_UNREAD":
                        // Refreshes the badge on the message tab with the stored unread total.
                        controller.setMessageNumber(getString(R.string.message), UserChatHistoryModel.getTotalUnRead());
                        break;
                    case "ACTION_RECEIVE_MATCH_CANCEL":
                        if (discoverPagerFragment.getCurrentPage() == 1) {
                            String matchUserID = intent.getStringExtra("remoteUserID");
                            Intent i = new Intent("ACTION_MATCH_CANCEL").putExtra("remoteUserID", matchUserID);
                            MyApplication.getContext().sendBroadcast(i);
                        }
                        break;
                    case "ACTION_OPEN_DISCOVER":
                        openDisover();
                        break;
                    case "ACTION_RECEIVE_GET_MATCH":
                        if (discoverPagerFragment.getCurrentPage() == 1) {
                            Intent i = new Intent("ACTION_GET_MATCH");
                            i.putExtra("match", intent.getStringExtra("match"));
                            i.putExtra("roomID", intent.getStringExtra("roomID"));
                            sendBroadcast(i);
                        }
                        break;
                    case "ACTION_DONE_PROFILE":
                        // The avatar is refreshed only while the pager is on page 0.
                        if (discoverPagerFragment.getCurrentPage() == 0) {
                            setupProfile(MyApplication.getCurrentUser());

                        }
                        try {
                            String currentVersion = MyApplication.getContext().getPackageManager().getPackageInfo(MyApplication.getContext().getPackageName(), 0).versionName;
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        // Versions are compared as decimal numbers. Installed "1.2" against
                        // reported "1.3" gives 1.2 < 1.3, so the update dialog appears. A value
                        // such as "1.2.3" fails to parse, and the swallowed exception means no
                        // dialog.
                        try {

                            String currentVersion = MyApplication.getContext().getPackageManager().getPackageInfo(MyApplication.getContext().getPackageName(), 0).versionName;
                            String android_version = intent.getStringExtra("android_version");
                            final String android_download_url = intent.getStringExtra("android_download_url");
                            if (Double.parseDouble(currentVersion) < Double.parseDouble(android_version)) {
                                showUpdate(android_version, android_download_url);
                            }
                        } catch (Exception e) {
                        }
                        // The block check runs after every profile event, whether or not an update
                        // dialog was shown.
                        checkBlock();
                        break;


                }
            }
        };
        try {
            IntentFilter intentFilter = new IntentFilter();

            intentFilter.addAction("ACTION_DONE_CRT_LOGIN");
            intentFilter.addAction("ACTION_WS_IS_CONNECTED");
            intentFilter.addAction("ACTION_REQUEST_RECONNECT");
            intentFilter.addAction("ACTION_REFRESH_UNREAD");
            intentFilter.addAction("ACTION_DONE_PROFILE");
            intentFilter.addAction("ACTION_RECEIVE_GET_MATCH");
            intentFilter.addAction("ACTION_OPEN_LOGIN");
            intentFilter.addAction("ACTION_OPEN_DISCOVER");
            intentFilter.addAction("ACTION_RECEIVE_GET_LIVE_TEXT");
            intentFilter.addAction("ACTION_RECEIVE_MATCH_CANCEL");
            intentFilter.addAction("ACTION_RECEIVE_GET_FRIEND_REQUEST");
            // Registered with StaticString.PERMISSION_BROADCAST, so only senders holding that
            // permission reach this receiver. It stays registered through onPause until the next
            // resume replaces it or onDestroy removes it.
            registerReceiver(mReceiver, intentFilter, StaticString.PERMISSION_BROADCAST, null);
        } catch (Exception e) {
        }
        // Paired with the unregister in onPause, so connectivity callbacks arrive only while the
        // screen is in the foreground.
        networkConnectionChecker.registerListener(this);
        KeyboardUtil.hideKeyboard(this);
    }

    /**
     * Selects the discover tab through the controller, using its label text.
     */
    private void openDisover() {
        controller.setSelect(getString(R.string.discover));
    }

    /**
     * Reconciles the stored block flag with the user's block dates, shows the block dialog if a
     * block still applies, and then requests the friend list over the socket.
     */
    private void checkBlock() {
        String savaData = SaveData.getStringData("VALUE_IS_BLOCK");
        if (savaData == null) {
            savaData = "0";
        }
        if (MyApplication.getCurrentUser().blockDate != null && MyApplication.getCurrentUser().unBlockDate != null) {
            // An unblock time already in the past clears the stored flag. For example, an
            // unBlockDate one hour ago gives a difference of about -3,600,000 ms, so the flag
            // becomes "0". The user model's isBlock is still checked separately below.
            if ((MyApplication.getCurrentUser().unBlockDate.getTime() - System.currentTimeMillis()) < 0) {
                SaveData.saveStringData("VALUE_IS_BLOCK", "0");
                savaData = "0";
            }
        }

        // A block that still applies is written back as "1", so onResume catches it even before
        // the next profile event.
        if (MyApplication.getCurrentUser().isBlock || Integer.parseInt(savaData) == 1) {
            SaveData.saveStringData("VALUE_IS_BLOCK", "1");
            showBlock();
        }
        // The friend list request is sent in every case, blocked or not.
        MyApplication.getInstance().webSocketSend("{" +
                "\"action\":\"friendlist\"" +
                "}");

    }

    /**
     * Runs on the UI thread so any thread can call it. It dismisses a dialog still held in
     * pDialog, then shows an error dialog with the block and unblock times; a missing date is
     * shown as an empty string.
     */
    private void showBlock() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (pDialog == null) {
                } else {
                    pDialog.dismiss();
                }
                pDialog = new SweetAlertDialog(MainTabActivity.this, SweetAlertDialog.ERROR_TYPE);
                pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                // Formats in the device's default time zone and locale, with milliseconds and a
                // numeric zone offset.
                DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                String blockDate = "";
                String unBlockDate = "";
                if (MyApplication.getCurrentUser().blockDate != null) {
                    blockDate = formatter.format(MyApplication.getCurrentUser().blockDate);
                }
                if (MyApplication.getCurrentUser().unBlockDate != null) {
                    unBlockDate = formatter.format(MyApplication.getCurrentUser().unBlockDate);
                }

                pDialog.setContentText(String.format(getString(R.string.block_description), blockDate, unBlockDate));
                pDialog.setTitleText(getString(R.string.block_user));
                // The dialog is non-cancelable, so back presses and outside touches do not close
                // it.
                pDialog.setCancelable(false);
                pDialog.showCancelButton(false);
                pDialog.setConfirmText(getString(R.string.ok_i_know));
                pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {

                    }
                });
                pDialog.show();
            }
        });
    }

    /**
     * Replaces any visible banner with one that stays until dismissed; showInternetConnection
     * later swaps it for a short one. Because both reuse one reference, at most one of these
     * banners is tracked at a time.
     */
    private void showNoInternetConnection() {
        try {
            if (tSnackbar != null) {
                tSnackbar.dismiss();
            }
            tSnackbar = TSnackbar.make(findViewById(android.R.id.content), getString(R.string.no_internet_connection), TSnackbar.LENGTH_INDEFINITE);
            tSnackbar.show();
        } catch (Exception e) {

        }
    }

    private void showInternetConnection() {

        try {
            if (tSnackbar != null) {
                tSnackbar.dismiss();
            }
            tSnackbar = TSnackbar.make(findViewById(android.R.id.content), getString(R.string.have_internet_connection), TSnackbar.LENGTH_SHORT);
            tSnackbar.show();
        } catch (Exception e) {

        }

    }


    /**
     * Stops connectivity callbacks and tells the discover pager to disconnect. The broadcast
     * receiver stays registered.
     */
    @Override
    public void onPause() {
        super.onPause();
        networkConnectionChecker.unregisterListener(this);
        if (discoverPagerFragment != null) {
            discoverPagerFragment.disconnect();
        }
    }

    @Override
    public void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; the catch ignores that case.
        try {
            if (mReceiver != null) {
                unregisterReceiver(mReceiver);
            }
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Returns a vendor-specific transparent-background flag, or 0. It scans the system shared
     * library names for two vendor markers (the last match wins), then reads the named static int
     * constant from View by reflection. If the constant is missing or not an int, the flag stays
     * 0.
     */
    int ResolveTransparentStatusBarFlag() {
        int flag = 0;
        String sdk = null;
        String[] libs = getPackageManager().getSystemSharedLibraryNames();
        if (libs != null) {
            for (String lib : libs) {
                if (lib.equals("touchwiz"))
                    sdk = "SYSTEM_UI_FLAG_TRANSPARENT_BACKGROUND";
                else if (lib.startsWith("com.sonyericsson.navigationbar"))
                    sdk = "SYSTEM_UI_FLAG_TRANSPARENT";
            }
        }
        if (sdk != null) {
            try {
                Field field = View.class.getField(sdk);
                if (field.getType() == Integer.TYPE)
                    flag = field.getInt(null);
            } catch (Exception ex) {
            }
        }
        return flag;
    }

    /**
     * Writes that flag as the decor view's entire system UI visibility, so a result of 0 clears
     * any flags set earlier.
     */
    void applyTransparentStatusBar() {

        Window window = getWindow();
        if (window != null) {
            View decor = window.getDecorView();
            if (decor != null)
                decor.setSystemUiVisibility(ResolveTransparentStatusBarFlag());
        }
    }

    /**
     * Starts the login screen on top without finishing this one.
     */
    private void openLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    private void addText() {
        int height = (int) Math.ceil(25 * getResources().getDisplayMetrics().density);
        View mView = new View(this);
        mView.setBackgroundColor(Color.GREEN);
        WindowManager.LayoutParams mLP = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, height, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.TRANSLUCENT);
        mLP.gravity = Gravity.TOP | Gravity.RIGHT;
        // get the WindowManager
        WindowManager mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        mWindowManager.addView(mView, mLP);
    }

    private void addTextAtStatusBar() {
        TextView mView = new TextView(this);
        mView.setText(".........................................................................");

        WindowManager.LayoutParams mLP = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, 100, WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.TRANSLUCENT);
        mLP.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        WindowManager mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        mWindowManager.addView(mView, mLP);

    }

    /**
     * The runnable runs directly on the caller's thread, so call this from the UI thread. The fade
     * is started and visibility goes to GONE in the same call.
     */
    public void hideTab() {
        Log.d("hideTab", "hideTab");
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                getResources().getDisplayMetrics();
                tab.animate().alpha(0f).setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
                tab.setVisibility(View.GONE);
            }
        };
        runnable.run();

    }

    /**
     * Makes the tab bar visible again and, once the controller exists, refreshes the unread badge.
     */
    public void showTab() {
        Log.d("showTab", "showTab");
        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                tab.animate().alpha(1f).setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
                tab.setVisibility(View.VISIBLE);
                if (controller != null) {
                    controller.setMessageNumber(getString(R.string.message), UserChatHistoryModel.getTotalUnRead());
                }
            }
        };
        runnable.run();
    }

    /**
     * Only the request code is passed on to the permission helper; the result code and data are
     * not used.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        permissionHelper.onActivityForResult(requestCode);
    }

    /**
     * Shows a non-cancelable dialog naming the reported version. Its confirm button opens the
     * download URL with ACTION_VIEW, leaving this activity underneath. It runs on the UI thread
     * and overwrites pDialog.
     */
    public void showUpdate(final String android_version, final String android_download_url) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pDialog = new SweetAlertDialog(MainTabActivity.this, SweetAlertDialog.NORMAL_TYPE);
                pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));
                pDialog.setContentText(String.format(getString(R.string.new_version_description), android_version));
                pDialog.setTitleText(getString(R.string.new_version));
                pDialog.setConfirmText(getString(R.string.update));
                pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(android_download_url));
                        startActivity(browserIntent);
                    }
                });
                pDialog.setCancelable(false);
                pDialog.show();
            }
        });
    }

    /**
     * Posts the avatar load to the UI thread, so both the receiver and onResume can call it.
     */
    public void setupProfile(final UserModel userModel) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MyApplication.loadImageByUserModel(userModel, img_avatar);
            }
        });
    }

    /**
     * Creates each fragment only once and reuses it on later calls, so fragment state survives
     * repeated resumes; mFragments itself is rebuilt on every call in tab order. Any exception is
     * swallowed.
     */
    private void initFragment() {
        try {
            mFragments = new ArrayList<>();
            if (discoverPagerFragment == null) {
                discoverPagerFragment = new DiscoverPagerFragment();
            }
            if (friendsFragment == null) {
                friendsFragment = new FriendsFragment();
            }
            if (historyFragment == null) {
                historyFragment = new HistoryFragment();
            }
            if (messagesFragment == null) {
                messagesFragment = new MessagesFragment();
            }
            mFragments.add(friendsFragment);
            mFragments.add(messagesFragment);
            mFragments.add(historyFragment);

            mFragments.add(discoverPagerFragment);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.push_up_in, R.anim.push_up_out);
            if (MyApplication.getCurrentUser() == null) {
                transaction.commit();
            } else {
                transaction.commit();

            }
        } catch (Exception e) {
        }
    }

    /**
     * Rebuilds the four tabs from scratch on each call, selects one, and attaches the selection
     * listener.
     */
    private void initBottomTab() {
        PagerBottomTabLayout pagerBottomTabLayout = (PagerBottomTabLayout) findViewById(R.id.tab);

        // remove all view
        pagerBottomTabLayout.removeAllViews();
        // Without a signed-in user no tabs are built, controller keeps its previous value, and the
        // login screen opens.
        if (MyApplication.getCurrentUser() != null) {
            controller = pagerBottomTabLayout.builder()
                    .addTabItem(R.drawable.ic_tab_profile, R.drawable.ic_tab_profile, getString(R.string.friend), 0xFF52A5FF)
                    .addTabItem(R.drawable.ic_tab_chat, R.drawable.ic_tab_chat, getString(R.string.message), 0xFF52A5FF)
                    .addTabItem(R.drawable.ic_tab_me, R.drawable.ic_tab_me, getString(R.string.history), 0xFF52A5FF)
                    .addTabItem(R.drawable.ic_tab_discovery, R.drawable.ic_tab_discovery, getString(R.string.discover), 0xFF52A5FF)
                    .build();
            // Restores the tab chosen before this rebuild. On the first build currentTab is -1, so
            // the discover tab is picked by its label.
            if (currentTab != -1) {
                controller.setSelect(currentTab);
            } else {
                controller.setSelect(getString(R.string.discover));
            }

        } else {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        }

        // The listener is attached after the initial setSelect; showTab then refreshes the unread
        // badge.
        if (controller != null && listener != null)
            controller.addTabItemClickListener(listener);
        showTab();
    }

    /**
     * Switches the header, toolbar, camera preview and content fragment to match the selected tab.
     */
    OnTabItemSelectListener listener = new OnTabItemSelectListener() {
        @Override
        public void onSelected(int index, Object tag) {
            // The tag is the label text passed to addTabItem, cast to String.
            lastTabTag = (String) tag;
            Log.i("asd", "onSelected:" + index + "   TAG: " + tag.toString());
            getSupportActionBar();

            currentTab = index;
            // Discover is matched by label text, ignoring case, so the tab and this check both
            // depend on the R.string.discover resource.
            if (tag.toString().equalsIgnoreCase(getString(R.string.discover))) {
                try {
                    discoverPagerFragment.discoverFragment.camera_preview.setVisibility(View.VISIBLE);
                } catch (Exception e) {

                }
                if (fl_top_header != null) {
                    fl_top_header.setVisibility(View.VISIBLE);
                }
                if (toolbar != null) {
                    toolbar.setVisibility(View.GONE);
                }

            } else {
                // Leaving discover releases the camera first and hides its preview. The preview
                // calls sit in try blocks because the inner fragment or view may not exist yet.
                discoverPagerFragment.releaseCamera();
                try {
                    discoverPagerFragment.discoverFragment.camera_preview.setVisibility(View.GONE);
                } catch (Exception e) {

                }
                if (fl_top_header != null) {
                    fl_top_header.setVisibility(View.GONE);
                }

                if (toolbar != null) {
                    toolbar.setTitle(tag.toString());
                    toolbar.setVisibility(View.VISIBLE);
                }
            }
            try {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.push_up_in, R.anim.push_up_out);
                // Swaps the content frame to the fragment at the tab's index, which relies on
                // mFragments following the tab order.
                transaction.replace(R.id.frameLayout, mFragments.get(index));
                transaction.commit();
            } catch (Exception e) {

            }

        }

        // Tapping the current tab again is only logged.
        @Override
        public void onRepeatClick(int index, Object tag) {
            Log.i("asd", "onRepeatClick:" + index + "   TAG: " + tag.toString());

        }
    };

    /**
     * Passes the system result to the permission helper, which turns it into calls to the
     * OnPermissionCallback methods below.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d("onRequestPermissions", "onRequestPermissionsResult() " +
                Arrays.toString(permissions) +
                "\nRequest Code: " + requestCode +
                "\nGrand Results: " + grantResults);
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    /**
     * Every grant triggers a forced audio request, so the audio request follows the camera grant
     * from onResume.
     */
    @Override
    public void onPermissionGranted(@NonNull String[] permissionName) {

        permissionHelper.setForceAccepting(true).
                request(RECORD_AUDIO_PERMISSION);
    }

    @Override
    public void onPermissionDeclined(@NonNull String[] permissionName) {

    }

    @Override
    public void onPermissionPreGranted(@NonNull String permissionsName) {

    }

    /**
     * Shows a rationale only for camera and audio; other permission names get no dialog.
     */
    @Override
    public void onPermissionNeedExplanation(@NonNull String permissionName) {

        if (CAMERA_PERMISSION.equalsIgnoreCase(permissionName)) {
            showAlertDialog(DIALOG_TITLE, DIALOG_MESSAGE, CAMERA_PERMISSION);
        } else if (RECORD_AUDIO_PERMISSION.equalsIgnoreCase(permissionName)) {
            showAlertDialog(DIALOG_TITLE_AUDIO, DIALOG_MESSAGE_AUDIO, RECORD_AUDIO_PERMISSION);
        }
    }

    /**
     * The dialog's only button asks the helper to request again after the explanation. Dismissing
     * the dialog another way leaves the permission unrequested.
     */
    private void showAlertDialog(String title, String msg, final String permissionName) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).
                setTitle(title).
                setMessage(msg).
                setPositiveButton("Request", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        permissionHelper.requestAfterExplanation(permissionName);
                    }
                }).create();
        alertDialog.show();
    }

    @Override
    public void onPermissionReallyDeclined(@NonNull String permissionName) {

    }

    @Override
    public void onNoPermissionNeeded() {

    }

    /**
     * Looks up the client's IP, country and city, stores them in SaveData, and then asks the
     * application to reconnect the socket. A failure or network error goes back through
     * reconnectSocket, so the backoff delay grows; a network error also shows the no-internet
     * banner.
     */
    public void connectSocketClient() throws UnsupportedEncodingException {

        Service.getIPInfo(new DataHandler<IpInfo>(IpInfo.class) {
            @Override
            public void onSuccess(IpInfo data) {

                try {
                    // If the user signed out while the lookup ran, the result is dropped and no
                    // connect happens.
                    if (MyApplication.getCurrentUser() != null) {
                        SaveData.saveStringData("VALUE_CLIENT_IP", data.ip);
                        SaveData.saveStringData("VALUE_CLIENT_COUNTRY", data.country);
                        SaveData.saveStringData("VALUE_CLIENT_CITY", data.city);
                        doConnectToSocket(data.ip, data.country, data.city);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    isConnecting = false;
                }

            }

            @Override
            public void onFailure(Exception ex) {
                isConnecting = false;
                reconnectSocket();
            }

            @Override
            public void onVolleyError(VolleyError error) {
                isConnecting = false;
                showNoInternetConnection();
                reconnectSocket();

            }
        });
    }

    private void doConnectToSocket(final String ipAddress, final String country, final String city) throws UnsupportedEncodingException {
        MyApplication.reconnectSocket();

    }

    /**
     * Schedules one connect attempt after sleep_time seconds, and only while a user is signed in.
     * The attempt doubles sleep_time, calls showConnecting, and starts connectSocketClient on the
     * timer's background thread.
     */
    public void reconnectSocket() {
        try {

            if (MyApplication.getCurrentUser() != null) {
                long sl_time = sleep_time * 1000;
                // Each call gets a new Timer, which cancels itself when its task runs and so ends
                // its background thread.
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        timer.cancel();
                        try {
                            // Delays run 1, 2, 4, 8, 16 and 32 s, while sleep_time becomes 2, 4
                            // and so on up to 64. The next call waits 64 s, sees 64 > 60, resets
                            // to 1 and does not connect, so the call after that starts again at 1
                            // s.
                            if (sleep_time <= 60) {
                                sleep_time = sleep_time * 2;


                                showConnecting();

                                connectSocketClient();
                            } else {

                                sleep_time = 1;

                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                    }
                }, sl_time);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The method is empty, so the back button does nothing on this screen.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * When the network returns, a reconnect is scheduled and a short banner is shown; when it is
     * lost, the indefinite no-internet banner replaces any current one.
     */
    @Override
    public void connectivityChanged(boolean availableNow) {
        if (availableNow) {
            reconnectSocket();
            showInternetConnection();
        } else {
            showNoInternetConnection();
        }

    }

}
