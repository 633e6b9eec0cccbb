/*
 * Signs a user in through Facebook and turns that identity into the app's own session. A tap on
 * the Facebook button either reuses the current access token or clicks the hidden LoginButton.
 * That button's result comes back through onActivityResult into callbackManager and then to the
 * callback registered in onCreate. doFacebookProfile opens a progress dialog and fetches the Graph
 * profile, getAuthToken hashes the id with the platform name to get server credentials, and
 * authWithSocial signs a timestamped key, stores the session and may upload the Facebook picture
 * as the avatar before the activity closes. The pDialog field is shared by all these steps;
 * onCreate also asks for storage read permission, and a grant leads to readAlbum.
 */
package braretro.com.pipi.Controllers;

import android.Manifest;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.gson.Gson;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

import braretro.com.pipi.Base.DataHandler;
import braretro.com.pipi.Base.MyApplication;
import braretro.com.pipi.Base.SaveData;
import braretro.com.pipi.Base.Service;
import braretro.com.pipi.Base.StaticString;
import braretro.com.pipi.Models.Json.AuthToken;
import braretro.com.pipi.Models.Json.User;
import braretro.com.pipi.Models.UserModel;
import braretro.com.pipi.R;

public class LoginActivity extends AppCompatActivity {
    @BindView(R.id.btn_facebook)
    LinearLayout btn_facebook;
    /**
     * Facebook SDK login button that facebookLogin clicks from code when no access token is held;
     * its result reaches the callback registered in onCreate.
     */
    @BindView(R.id.login_button)
    LoginButton login_button;

    @BindView(R.id.btn_close)
    Button btn_close;

    /**
     * Closes the screen without signing in.
     */
    @OnClick(R.id.btn_close)
    void btn_close() {
        finish();
    }

    @OnClick(R.id.btn_tnc)
    void openTNC() {
        // String.format only joins API_URL and "eula", so any path separator has to be part of
        // API_URL itself.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s%s", StaticString.API_URL, "eula")));
        startActivity(browserIntent);
    }

    @OnClick(R.id.btn_facebook)
    void  facebookLogin() {
        // A non-null current token means the profile can be fetched at once; otherwise the SDK
        // login flow starts, and its onSuccess calls doFacebookProfile.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null) {
            doFacebookProfile();
        } else {
            login_button.performClick();
        }
    }

    /**
     * Created in onCreate and must exist before onActivityResult forwards a login result to it.
     */
    private CallbackManager callbackManager;
    /**
     * Progress dialog created by doFacebookProfile and reused by each later step to show failure
     * or to be dismissed; it stays null until the first profile request.
     */
    private SweetAlertDialog pDialog;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This forwarding is what delivers the LoginButton result to the FacebookCallback
        // registered in onCreate; without it no login callback fires.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Hides the action bar only when the theme supplies one.
            actionBar.hide();
        }

        // Binding must follow setContentView so the annotated fields are found in the inflated
        // layout.
        ButterKnife.bind(this);

        // The SDK is initialised and the callback manager created before the login callback is
        // registered below, which needs both.
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();

        // Permission is requested only when not yet granted and no rationale is due; when it is
        // already granted, readAlbum is not reached from here.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE)) {

            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
            }
        }


        // Success continues to the profile fetch, and a cancellation leaves the screen unchanged.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {

                        doFacebookProfile();
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        // The progress dialog only exists once a profile request has started
                        if (pDialog != null) {
                            pDialog.setTitleText(getString(R.string.login_fail));
                            pDialog.dismissWithAnimation();
                        }
                    }
                });

    }

    /**
     * Shows a non-cancellable progress dialog, then requests the Graph "me" node asynchronously
     * with name, gender, email and large picture fields. A failure while building the dialog is
     * swallowed, so the request still goes out.
     */
    private void doFacebookProfile() {
        try {
            pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
            pDialog.getProgressHelper().setBarColor(Color.parseColor("#A5DC86"));

            pDialog.setTitleText(getString(R.string.loading));
            pDialog.setCancelable(false);
            pDialog.show();

        } catch (Exception ex) {

        }
        Bundle params = new Bundle();
        // picture.type(large) returns the image under picture.data.url, which is the path read in
        // the callback.
        params.putString("fields", "id,first_name,last_name,gender,email,picture.type(large)");

        new GraphRequest(AccessToken.getCurrentAccessToken(), "me", params, HttpMethod.GET, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                // Only a response whose JSON holds a picture object moves on to getAuthToken.
                if (response != null) {
                    try {
                        JSONObject data = response.getJSONObject();
                        if (data.has("picture")) {
                            String profilePicUrl = data.getJSONObject("picture").getJSONObject("data").getString("url");
                            String displayName = data.getString("first_name") + " " + data.getString("last_name");
                            // gender is optional and becomes null when absent, while first_name,
                            // last_name and id are required; a missing one throws and lands in the
                            // catch below.
                            String gender = data.optString("gender", null);
                            // org.json reads the id as a long even when it arrives as text, so
                            // "12345" comes back as the same digits; a non-numeric id throws.
                            String id = String.valueOf(data.getLong("id"));
                            getAuthToken(id, "Facebook", displayName, profilePicUrl, gender);
                        }
                    } catch (Exception e) {

                        // Any parsing error shows the failure title and dismisses the dialog.
                        pDialog.setTitleText(getString(R.string.login_fail));
                        pDialog.dismissWithAnimation();
                    }
                }
            }
        }).executeAsync();
    }


    /**
     * Request code that ties onRequestPermissionsResult back to the request made in onCreate.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 10001;

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Only the first result is checked, since exactly one permission was requested.
            case MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    readAlbum();

                }
            }
        }
    }

    /**
     * Runs two MediaStore queries. The first covers all external image and video files, newest
     * first. The second covers image folders, one row per bucket, ordered by each folder's latest
     * photo. From each row it reads location, path, name or date values.
     */
    private void readAlbum() {

        String[] projection = {MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.DATE_ADDED,
                MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.MIME_TYPE, MediaStore.Files.FileColumns.TITLE, MediaStore.Images.ImageColumns.LATITUDE,
                MediaStore.Images.ImageColumns.LONGITUDE
        };
        // Keeps only rows whose media type is image or video, joined with OR so either type
        // matches.
        String selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE + " OR " + MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
        Uri queryUri = MediaStore.Files.getContentUri("external");
        CursorLoader cursorLoader = new CursorLoader(
                this,
                queryUri,
                projection,
                selection,
                null, // Selection args (none).
                MediaStore.Files.FileColumns.DATE_ADDED + " DESC" // Sort order.
        );
        // loadInBackground is called directly, so the query runs synchronously on whichever thread
        // calls readAlbum.
        Cursor cursor = cursorLoader.loadInBackground();
        int count = cursor.getCount();
        // Walks every row by absolute position, using the count fetched just above.
        for (int i = 0; i < count; i++) {
            cursor.moveToPosition(i);
            Double latitude = cursor.getDouble(cursor.getColumnIndex(MediaStore.Images.ImageColumns.LATITUDE));
            Double longitude = cursor.getDouble(cursor.getColumnIndex(MediaStore.Images.ImageColumns.LONGITUDE));
            String filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
        }
        cursor.close();


        // The provider places the selection inside parentheses, so BUCKET_GROUP_BY closes that
        // group after "1" and opens one for "2". The result is a WHERE that matches every row,
        // followed by grouping on the first two columns, bucket id and bucket name.
        final String[] PROJECTION_BUCKET = {MediaStore.Images.ImageColumns.BUCKET_ID,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns.DATE_TAKEN, MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.TITLE, MediaStore.Images.ImageColumns.LATITUDE, MediaStore.Images.ImageColumns.LONGITUDE};

        // Selection that injects a GROUP BY clause into the query
        final String BUCKET_GROUP_BY = "1) GROUP BY 1,(2";
        // The aggregate MAX(datetaken) orders the groups so that the folder with the newest photo
        // comes first.
        final String BUCKET_ORDER_BY = "MAX(datetaken) DESC";


        Uri images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Cursor cur = getContentResolver().query(images, PROJECTION_BUCKET, BUCKET_GROUP_BY, null, BUCKET_ORDER_BY);
        Log.i("ListingImages", " query count=" + cur.getCount());

        // moveToFirst is false for an empty result, so the loop is skipped and the cursor is still
        // closed.
        if (cur.moveToFirst()) {
            String bucket;

            String date_taken;
            String filePath;

            // Column indexes are looked up once before the loop rather than for each row.
            int bucketColumn = cur.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            int date_takenColumn = cur.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
            int fileColumn = cur.getColumnIndex(MediaStore.Images.Media.DATA);
            do {

                // Get the field values
                bucket = cur.getString(bucketColumn);
                date_taken = cur.getString(date_takenColumn);
                filePath = cur.getString(fileColumn);
            } while (cur.moveToNext());
        }
        cur.close();
    }

    /**
     * Builds the key "userID|platform", for example "12345|Facebook", hashes it with
     * MyApplication.sha1 and asks the server for the account credentials. Success passes id, token
     * and secret to authWithSocial with phone number "0". Either failure path shows the failure
     * title and dismisses the dialog.
     */
    private void getAuthToken(final String userID, final String platformName, final String displayName,
                              final String avatarURL, final String gender) {
        String uuid = String.format("%s|%s", userID, platformName);

        String messageDigest = MyApplication.sha1(uuid);

        Service.getAuthToken(messageDigest, new DataHandler<AuthToken>(AuthToken.class) {
            @Override
            public void onSuccess(AuthToken data) {
                authWithSocial(data.id, data.auth_token, data.auth_secret, platformName, displayName, "0",
                        avatarURL, gender);
            }

            @Override
            public void onFailure(Exception ex) {
                pDialog.setTitleText(getString(R.string.login_fail));
                pDialog.dismissWithAnimation();
            }

            @Override
            public void onVolleyError(VolleyError error) {
                pDialog.setTitleText(getString(R.string.login_fail));
                pDialog.dismissWithAnimation();
            }
        });
    }

    /**
     * Signs in with the server-issued credentials. The primary key "id|secret|platform" is stored
     * for later. The request carries the SHA-1 of that key plus the current time in seconds,
     * together with the same timestamp; with id 7, secret s3 and time 100, the hashed text is
     * "7|s3|Facebook|100".
     */
    private void authWithSocial(String auth_id, final String auth_token, String auth_secret, final String platform_name,
                                final String display_name, final String phone_number, final String avatar_url,
                                String gender) {
        Log.d("Websocket", "auth_id = " + auth_id);

        // Division by 1000 gives whole seconds, and the same string goes into both the hash and
        // the request.
        Long tsLong = System.currentTimeMillis() / 1000;
        String timestamp = tsLong.toString();

        final String auth_primary_key = String.format("%s|%s|%s", auth_id, auth_secret, platform_name);
        String auth_key = String.format("%s|%s", auth_primary_key, timestamp);

        Service.loginAuthToken(MyApplication.sha1(auth_key), auth_token, platform_name, display_name,
                phone_number, timestamp, avatar_url, gender, new DataHandler<User>(User.class) {
                    @Override
                    public void onSuccess(final User user) {

                        Gson gson = new Gson();
                        Log.d("Websocket", "onSuccess");
                        // Persists the session: the user as JSON, plus the primary key, token and
                        // platform name, each under a fixed string key.
                        SaveData.saveStringData("user", gson.toJson(user));
                        SaveData.saveStringData("auth_primary_key", auth_primary_key);
                        SaveData.saveStringData("auth_token", auth_token);
                        SaveData.saveStringData("platform_name", platform_name);

                        // The in-memory user model is then updated, and the stored gcm_token is
                        // sent through MyApplication.updatePushToken with platform "ANDROID".
                        UserModel.processUser(user);
                        String gcmtoken = SaveData.getStringData("gcm_token");
                        MyApplication.updatePushToken(gcmtoken, "ANDROID");
                        // The dialog closes before any avatar work, so the upload below runs with
                        // no visible indicator.
                        pDialog.dismissWithAnimation();
                        // A user without a server avatar gets the Facebook picture: Glide
                        // downloads it, encodes it as PNG bytes and hands them to the target
                        // below.
                        if (user.avatar == null) {
                            Glide.with(LoginActivity.this)
                                    .load(avatar_url)
                                    .asBitmap()
                                    .toBytes(Bitmap.CompressFormat.PNG, 90)
                                    .into(new SimpleTarget<byte[]>() {
                                        @SuppressWarnings("ResultOfMethodCallIgnored")
                                        @Override
                                        public void onResourceReady(final byte[] resource, GlideAnimation<? super byte[]> glideAnimation) {
                                            // File writing runs in an AsyncTask off the main
                                            // thread; the upload callback then finishes the
                                            // activity whatever the outcome.
                                            new AsyncTask<Void, Void, Void>() {
                                                @Override
                                                protected Void doInBackground(Void... params) {
                                                    File cacheFile = Glide.getPhotoCacheDir(LoginActivity.this);
                                                    // The file name carries the user id, so user 42
                                                    // writes avatar42.png inside Glide's photo cache
                                                    // directory.
                                                    File file = new File(cacheFile + "/avatar" + user.id + ".png");
                                                    File dir = file.getParentFile();
                                                    try {
                                                        // mkdirs returns false when the directory already
                                                        // exists, so an error is raised only when the path
                                                        // is still missing or is not a directory.
                                                        if (!dir.mkdirs() && (!dir.exists() || !dir.isDirectory())) {
                                                            throw new IOException("Cannot ensure parent directory for file "
                                                                    + file);
                                                        }
                                                        BufferedOutputStream s = new BufferedOutputStream(new FileOutputStream(file));
                                                        s.write(resource);
                                                        s.flush();
                                                        s.close();
                                                        // Every outcome of the upload, and an IOException
                                                        // before it, leads to delayFinish, so the screen
                                                        // closes either way.
                                                        Service.userChangeAvatar(file, new DataHandler<User>(User.class) {
                                                            @Override
                                                            public void onSuccess(User data) {
                                                                delayFinish();
                                                            }

                                                            @Override
                                                            public void onFailure(Exception ex) {
                                                                delayFinish();
                                                            }

                                                            @Override
                                                            public void onVolleyError(VolleyError err) {
                                                                delayFinish();
                                                            }
                                                        });

                                                    } catch (IOException e) {
                                                        delayFinish();
                                                    }
                                                    return null;
                                                }
                                            }.execute();
                                        }
                                    });
                        } else {
                            delayFinish();
                        }
                    }

                    @Override
                    public void onFailure(Exception ex) {
                        // A non-network failure closes the screen, while a Volley error keeps it
                        // open with the failure title.
                        delayFinish();
                    }

                    @Override
                    public void onVolleyError(VolleyError err) {
                        pDialog.setTitleText(getString(R.string.login_fail));
                        pDialog.dismissWithAnimation();
                    }
                });
    }

    /**
     * Closes the login screen; reached from the sign-in paths that end it, whether successful or
     * not.
     */
    private void delayFinish() {
        LoginActivity.this.finish();
    }
}
