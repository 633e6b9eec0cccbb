/*
 * Hosts a three-page ViewPager: DiscoverFragment on page 0, a MatchRTCFragment on page 1 and
 * MatchFragment2 on page 2. MyPageChangeListener drives the flow. Arriving on page 1 hides the tab
 * bar, releases the camera and starts doMatch. Settling back on page 0 reverses that, and settling
 * past page 1 snaps back to it and matches again. doMatch sends a match action over the WebSocket,
 * or reconnects and retries on a 30 s timer. A receiver registered in onResume and removed in
 * onPause changes the page, toggles pagerEnable, and runs a pending match on
 * ACTION_DONE_CRT_LOGIN.
 */
package braretro.com.pipi.Views;

import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.io.UnsupportedEncodingException;

import braretro.com.pipi.Base.MyApplication;
import braretro.com.pipi.Base.StaticString;
import braretro.com.pipi.Controllers.MainTabActivity;
import braretro.com.pipi.R;

public class DiscoverPagerFragment extends Fragment {

    private static final String TAG = DiscoverPagerFragment.class.getSimpleName();

    @BindView(R.id.pager)
    ViewPager pager;


    /**
     * Rebuilt on every onResume together with the page fragments.
     */
    private PagerAdapter mPagerAdapter;
    /**
     * Page 0; the listener reaches into its camera_preview and camera methods directly.
     */
    public DiscoverFragment discoverFragment;
    /**
     * Must be non-null by the time page 1 is reached, because the listener, doMatch and
     * doMatchTimeOut use it without checking.
     */
    public MatchRTCFragment matchRTCFragment;
    private MatchFragment2 matchFragment2;
    /**
     * One receiver object is registered under four filters in onResume; the single
     * unregisterReceiver call in onPause removes all of them.
     */
    private BroadcastReceiver mReceiver;
    /**
     * True while the match page is showing; it makes the page-1 and page-0 branches of
     * onPageScrolled run once per transition instead of on every scroll callback.
     */
    private boolean isTabHide = false;
    /**
     * Set when doMatch had to reconnect; ACTION_DONE_CRT_LOGIN clears it and calls doMatch once
     * more.
     */
    private boolean isPendingMatch = false;
    /**
     * While false, a drag of more than 30% toward the next page is pulled back to the current
     * position. It becomes true through broadcasts, or when page 0 scrolls while the socket is
     * connected.
     */
    private boolean pagerEnable = false;

    /**
     * The adapter is the v13 variant that works on framework fragments. It therefore takes the
     * activity's getFragmentManager() rather than this support fragment's manager, and all three
     * page fragments are framework fragments.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_pager_discover, container, false);
        ButterKnife.bind(this, rootView);

        discoverFragment = new DiscoverFragment();
        matchRTCFragment = new MatchRTCFragment();
        matchFragment2 = new MatchFragment2();

        mPagerAdapter = new ScreenSlidePagerAdapter(getActivity().getFragmentManager());
        pager.setAdapter(mPagerAdapter);
        pager.setOnPageChangeListener(new MyPageChangeListener());
        return rootView;
    }

    /**
     * Only stores the flag; onPageScrolled reads it on the next scroll callback.
     */
    public void enablePager(boolean e) {
        pagerEnable = e;
    }

    /**
     * Every resume recreates the page fragments and the adapter, so the pages restart whenever
     * this fragment resumes, and then registers a new receiver object.
     */
    @Override
    public void onResume() {
        super.onResume();


            discoverFragment = new DiscoverFragment();
            if (matchRTCFragment != null) {
                matchRTCFragment = new MatchRTCFragment();
            }

            if(matchFragment2 != null){
                matchFragment2 = new MatchFragment2();
            }
            // Setting a new adapter makes the pager drop its old pages and request them again from
            // getItem, which returns the new instances.
            mPagerAdapter = new ScreenSlidePagerAdapter(getActivity().getFragmentManager());
            pager.setAdapter(mPagerAdapter);

        // Dispatches on the action; page defaults to 0 and enable to false when the extra is
        // missing.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("ACTION_CHANGE_DISCOVER_PAGE")) {
                    int page = intent.getIntExtra("page", 0);
                    changePage(page);
                } else if (intent.getAction().equals("ACTION_ENABLE_PAGER")) {
                    boolean enable = intent.getBooleanExtra("enable", false);
                    Toast.makeText(getActivity(), "enable " + enable, Toast.LENGTH_SHORT);
                    enablePager(enable);
                } else if (intent.getAction().equals("ACTION_DONE_CRT_LOGIN")) {
                    // Unlocks the pager and, if doMatch deferred a match, retries it once.
                    enablePager(true);
                    if (isPendingMatch) {
                        isPendingMatch = false;
                        doMatch();
                    }
                } else if (intent.getAction().equals("ACTION_REPORT_LOCAL")) {

                }
            }
        };
        // Senders must hold StaticString.PERMISSION_BROADCAST; with a null scheduler, onReceive
        // runs on the main thread.
        getActivity().registerReceiver(mReceiver, new IntentFilter("ACTION_CHANGE_DISCOVER_PAGE"), StaticString.PERMISSION_BROADCAST, null);

        getActivity().registerReceiver(mReceiver, new IntentFilter("ACTION_DONE_CRT_LOGIN"), StaticString.PERMISSION_BROADCAST, null);

        getActivity().registerReceiver(mReceiver, new IntentFilter("ACTION_ENABLE_PAGER"), StaticString.PERMISSION_BROADCAST, null);

        getActivity().registerReceiver(mReceiver, new IntentFilter("ACTION_REPORT_LOCAL"), StaticString.PERMISSION_BROADCAST, null);
    }


    /**
     * Pairs with the registration in onResume; unregisterReceiver throws for a receiver that is
     * not registered, so the two calls must stay balanced.
     */
    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(mReceiver);
    }

    /**
     * Scrolls with animation; does nothing before the view is bound, and ViewPager clamps page to
     * 0..2.
     */
    public void changePage(int page) {
        if (pager != null) {
            pager.setCurrentItem(page, true);
        }
    }

    /**
     * Calls DiscoverFragment.onResume directly, outside the lifecycle, to rerun its resume logic
     * when page 0 comes back.
     */
    public void reConnectCamera() {
        discoverFragment.onResume();
    }

    public void releaseCamera() {
        if (discoverFragment != null) {
            discoverFragment.releaseCamera();
        }
    }
    public void disconnect(){
        if(matchRTCFragment != null) {
            matchRTCFragment.disconnect();
        }
    }

    /**
     * Returns 0 before the view is bound, the same value as the first page.
     */
    public int getCurrentPage() {
        if (pager != null) {
            return pager.getCurrentItem();
        }
        return 0;
    }

    /**
     * Arms a retry. After 30000 ms, if matchRTCFragment still has no match result, doMatch runs
     * again: it sends if the socket is up, and otherwise reconnects and arms this timer again.
     * While the socket stays down this repeats about every 33 s (a 3 s delay plus 30 s).
     */
    private void doMatchTimeOut() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The Handler is created inside runOnUiThread, so it binds to the main looper and
                // the delayed check runs on the UI thread.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!matchRTCFragment.isMatchResult) {
                            doMatch();
                        }
                    }
                }, 30000);
            }
        });
    }

    /**
     * Waits 3 seconds, then sends the match action if the socket is up; otherwise, still attached,
     * it reconnects, marks a pending match for ACTION_DONE_CRT_LOGIN and arms the retry.
     */
    private void doMatch() {
        // Skipped entirely when detached, because the UI thread is reached through the activity.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Connection state is checked after the 3 s delay, not at call time.
                            if (MyApplication.getInstance().isWebSocketConnected()) {
                                try {
                                    // An exception from the send is caught and ignored, and this
                                    // path arms no timer.
                                    MyApplication.getInstance().webSocketSend(
                                            "{" +
                                                    "\"action\":\"match\"" +
                                                    "}"
                                    );
                                } catch (Exception e) {
                                }
                            } else if (getActivity() != null) {
                                try {
                                    // Reset before reconnecting, so the 30 s timer treats any
                                    // earlier result as absent.
                                    matchRTCFragment.isMatchResult=false;
                                    ((MainTabActivity) getActivity()).connectSocketClient();
                                    isPendingMatch = true;
                                    doMatchTimeOut();
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    }, 3000);
                }
            });
        }
    }

    /**
     * Serves three fixed pages; FragmentStatePagerAdapter may destroy a page and call getItem
     * again later when it is needed.
     */
    public class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        /**
         * getCount returns this value; getItem treats only 0 and 1 specially, so any value above 3
         * would map the extra pages to the same matchFragment2 instance.
         */
        public int LOOPS_COUNT = 3;

        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Each call for page 1 makes a new MatchRTCFragment and replaces the field, so outside
         * callers must read matchRTCFragment again after the page is recreated.
         */
        @Override
        public android.app.Fragment getItem(int position) {
            // Page 0 returns the same discoverFragment every time, unlike page 1.
            if (position == 0) return discoverFragment;
            else if (position == 1) {
                matchRTCFragment = null;
                matchRTCFragment = new MatchRTCFragment();
                return matchRTCFragment;
            } else return matchFragment2;
        }

        @Override
        public int getCount() {
            return LOOPS_COUNT;
        }

    }

    /**
     * All page logic sits in onPageScrolled, which fires repeatedly during a drag. position is the
     * leftmost visible page and positionOffset lies in [0,1).
     */
    public class MyPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Once the socket is connected, any scroll callback at position 0 unlocks the pager.
            if (position == 0) {
                if (MyApplication.isWebSocketConnected()) {
                    enablePager(true);
                }
            }
            // Locked case: a drag from position 0 to offset 0.45 exceeds 0.3, so the pager
            // smooth-scrolls back to page 0 and page 1 cannot be reached.
            if (!pagerEnable && positionOffset > 0.3) {
                pager.setCurrentItem(position, true);
            }
            // position becomes 1 only once page 1 has fully arrived, or while leaving it toward
            // page 2; isTabHide limits this to the first such callback.
            if (!isTabHide && position == 1) {
                isTabHide = true;
                discoverFragment.camera_preview.setVisibility(View.GONE);
                // Exceptions from the cast or from hideTab are ignored, so the rest of the
                // transition still runs.
                try {
                    ((MainTabActivity) getActivity()).hideTab();
                } catch (Exception e) {

                }
                // Order: release the camera, show the matching view, notify the tab change, then
                // doMatch schedules the request 3 s later.
                discoverFragment.releaseCamera();
                matchRTCFragment.toMatchingView();
                matchRTCFragment.onChangeTab();
                doMatch();
            }

            // back on the first page: show the bottom tab and reconnect the camera
            if (isTabHide && position == 0 && positionOffset == 0 && positionOffsetPixels == 0) {
                // Requires offset and pixels both to be 0, so it fires only once page 0 has fully
                // settled, not while the user is still dragging back.
                isTabHide = false;
                matchRTCFragment.onChangeTab();
                discoverFragment.camera_preview.setVisibility(View.VISIBLE);
                ((MainTabActivity) getActivity()).showTab();
                ((MainTabActivity) getActivity()).setupProfile(MyApplication.getCurrentUser());
                reConnectCamera();
                Log.d(TAG, "page=" + 0);
            }

            // swiped past the match page: snap back to it and match again
            if (position > 1 && positionOffset == 0&&
                    positionOffsetPixels == 0) {
                // Page 2 has settled. The jump back to page 1 is not animated, and its scroll
                // callback at position 1 finds isTabHide already true, so the page-1 block does
                // not run; this block calls doMatch itself.
                matchRTCFragment.toMatchingView();
                matchRTCFragment.onChangeTab();
                discoverFragment.camera_preview.setVisibility(View.GONE);
                discoverFragment.releaseCamera();
                pager.setCurrentItem(1,false);
                doMatch();
            }
        }

        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }


}
