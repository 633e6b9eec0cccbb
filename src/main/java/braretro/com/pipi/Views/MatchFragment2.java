/*
 * Shows the matching screen. Unlike the other fragments in this package, it extends the framework
 * Fragment rather than the support one. onCreateView inflates the layout, binds views and makes
 * layout_matching visible. The out button broadcasts "ACTION_CHANGE_DISCOVER_PAGE" with page 0,
 * and the page switch is left to whatever receiver handles that action.
 */
package braretro.com.pipi.Views;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import braretro.com.pipi.Base.MyApplication;
import braretro.com.pipi.R;

public class MatchFragment2 extends Fragment {
    private static final String TAG = MatchFragment2.class.getSimpleName();


    @BindView(R.id.layout_matching) RelativeLayout layout_matching;

    @BindView(R.id.btn_match_out) Button btn_match_out;

    /*Clicked when go back to today page*/
    @OnClick(R.id.btn_match_out)
    public void match_out(View view) {
       
        // The target page, 0, travels in the "page" extra of the broadcast.
        getActivity().sendBroadcast(new Intent("ACTION_CHANGE_DISCOVER_PAGE").putExtra("page", 0));
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_match2, container, false);
        ButterKnife.bind(this, rootView);
        // Forced visible each time the view is created, whatever the layout sets.
        layout_matching.setVisibility(View.VISIBLE);
        String androidId = Settings.Secure.getString(getActivity().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
        MyApplication.md5(androidId).toUpperCase();

        return rootView;
    }
}
