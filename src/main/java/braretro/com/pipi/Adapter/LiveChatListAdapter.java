/*
 * Shows a plain list of live chat lines, each row holding the line's text and a rounded avatar of
 * the user who posted it. Rows are recycled: a new row is inflated only when the list passes no
 * old view. Its ViewHolder, bound through ButterKnife, is kept in the view's tag for reuse. The
 * avatar comes from looking up the poster's UserModel by the line's user ID and building an image
 * URL from that avatar's source ID. When the user has no avatar, the default avatar drawable is
 * shown.
 */
package braretro.com.pipi.Adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

import braretro.com.pipi.Base.MyApplication;
import braretro.com.pipi.Base.StaticString;
import braretro.com.pipi.Models.Json.LiveText;
import braretro.com.pipi.Models.UserModel;
import braretro.com.pipi.R;

public class LiveChatListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Activity activity;
    private List<LiveText> liveTexts;

    /**
     * The list is kept by reference, so getCount and getView always read its current contents.
     */
    public LiveChatListAdapter(Activity activity, List<LiveText> liveTexts) {
        this.activity = activity;
        this.liveTexts = liveTexts;
    }

    @Override
    public int getCount() {
        return liveTexts.size();
    }

    @Override
    public LiveText getItem(int position) {
        return liveTexts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item IDs are simply positions in liveTexts.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (inflater == null)
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ViewHolder holder;
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            // Passing the parent with false applies the parent's layout params without attaching
            // the row; the ListView adds the row itself.
            convertView = inflater.inflate(R.layout.list_row_live_text_list, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        LiveText liveText = liveTexts.get(position);
        holder.txt_live_chat.setText(liveText.text);
        //add user avatar
        UserModel userModel=UserModel.getUserModelByID(liveText.userID);
        if (userModel.avatar!= null)
                    MyApplication.loadRoundedImage(activity, String.format(StaticString.URL_IMAGE,userModel.avatar.sourceID), R.drawable.user_default_avatar, holder.img_user_avatar, 60);
        else
                    MyApplication.loadRoundedImage(activity, null, R.drawable.user_default_avatar, holder.img_user_avatar, 60);

        return convertView;
    }

    static class ViewHolder {
        @BindView(R.id.txt_live_chat)
        TextView txt_live_chat;
        @BindView(R.id.img_user_avatar)
        ImageView img_user_avatar;

        /**
         * Fills the two annotated fields by finding their IDs in the row view.
         */
        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
