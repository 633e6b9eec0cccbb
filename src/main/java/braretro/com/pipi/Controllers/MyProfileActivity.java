/*
 * Shows a user's profile. onCreate looks up the user model from the "user_id" extra, and each
 * onResume fills in the name and loads the avatar twice: once blurred as the background and once
 * cropped to a circle. The current user sees the full display name and no message button. Other
 * users get a masked name, and the message button opens ChatActivity with their id.
 */
package braretro.com.pipi.Controllers;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import braretro.com.pipi.Base.CircleTransform;
import braretro.com.pipi.Base.GlideTransform.BlurTransformation;
import braretro.com.pipi.Base.KeyboardUtil;
import braretro.com.pipi.Base.MyApplication;
import braretro.com.pipi.Base.StaticString;
import braretro.com.pipi.Models.UserModel;
import braretro.com.pipi.R;

public class MyProfileActivity extends AppCompatActivity {
    /**
     * May be null; openUserChat and setupProfile both do nothing then.
     */
    private UserModel userModel;

    @BindView(R.id.img_bg_profile)
    ImageView img_bg_profile;
    @BindView(R.id.img_avatar_profile)
    ImageView img_avatar_profile;
    @BindView(R.id.btn_close)
    RelativeLayout btn_close;
    @BindView(R.id.btn_message_user)
    RelativeLayout btn_message_user;
    @BindView(R.id.txt_user_name)
    TextView txt_user_name;

    @OnClick(R.id.btn_close)
    public void close(View view) {
        finish();
    }

    @OnClick(R.id.btn_message_user)
    public void chat_with_user(View view) {
        openUserChat();
    }

    private void openUserChat() {
        if (userModel == null) {
            return;
        }
        Intent myIntent = new Intent(this, ChatActivity.class);
        myIntent.putExtra("user_id", userModel.userID);
        startActivity(myIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_my_profile);

        // A missing extra gives id 0, which is still passed to the lookup.
        Long user_id = this.getIntent().getLongExtra("user_id", 0);

        userModel = UserModel.getUserModelByID(user_id);
        ButterKnife.bind(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Filling the profile in onResume redraws it each time the screen comes back to the front.
        setupProfile();

        try {
            // Errors while hiding the keyboard are swallowed so they cannot stop the screen from
            // resuming.
            KeyboardUtil.hideKeyboard(this);
        } catch (Exception e) {

        }
    }

    private void setupProfile() {
        if (userModel != null) {
            // Reference comparison: only the very instance returned by getCurrentUser counts as
            // the current user.
            if (userModel == MyApplication.getCurrentUser()) {
                txt_user_name.setText(userModel.displayName);
                btn_message_user.setVisibility(View.GONE);
            } else {
                txt_user_name.setText(MyApplication.getUserNameWithMask(userModel));
            }
            // Both images load the same URL built from the avatar's sourceID;
            // DiskCacheStrategy.ALL caches the download, so the second load can reuse it.
            if (userModel.avatar != null && img_bg_profile != null && img_avatar_profile != null) {
                Glide
                        .with(this)
                        .load(String.format(StaticString.URL_IMAGE, userModel.avatar.sourceID))
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .bitmapTransform(new BlurTransformation(this, 20))
                        .into(img_bg_profile);

                Glide
                        .with(this)
                        .load(String.format(StaticString.URL_IMAGE, userModel.avatar.sourceID))
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .bitmapTransform(new CircleTransform(this))
                        .into(img_avatar_profile);
            }

        }

    }
}
