/*
 * Beyond keeping the tabs and the pager in step, keeps one TabInfo per tab in mTabs in the order
 * tabs were added, with mTabsLookup mapping each tag to that index for badge updates. Pages are
 * built lazily: getItem creates a fragment from the stored class and arguments, and
 * instantiateItem records whichever fragment the pager uses back into its TabInfo. The static
 * mPageLocked flag blocks switching. Tab touches, pager touches and both change callbacks then go
 * to informLockedTab, which either shows a throttled hint while tab 4 is current or clears the
 * lock.
 */
package com.evvatro.driver;

import android.content.Context;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.evvatro.driver.utility.Util;

import event.SimpleEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * This is a helper class that implements the management of tabs and all details of connecting a ViewPager
 * with associated TabHost.  Each tab gets a dummy view as its content, while the pages themselves are shown
 * by the ViewPager.  It listens to changes in tabs and switches to the matching page in the ViewPager whenever
 * the selected tab changes, and selects the matching tab when the page changes.
 */
public class TabsAdapter extends FragmentPagerAdapter implements TabHost.OnTabChangeListener, OnPageChangeListener {
    /**
     * nanoTime of the last lock hint, starting at construction, so no hint appears within four
     * seconds of creating the adapter.
     */
    long time = System.nanoTime();

    private final FragmentActivity mContext;
    private final TabHost mTabHost;
    private final ViewPager mViewPager;
    private final ArrayList<TabInfo> mTabs = new ArrayList<>();
    private final HashMap<String, Integer> mTabsLookup = new HashMap<>();
    /**
     * Last count stored for each tag by setBadgeCount.
     */
    private final HashMap<String, Integer> mBadges = new HashMap<>();
    TextView txtCount;
    private OnPageChangeListener mPageChangeListener;
    /**
     * Static, so one flag is shared by every instance; inside this class it is only read and
     * cleared.
     */
    public static boolean mPageLocked;
    private SimpleEventListener<?> mSetToInitialStateListener;

    /**
     * Info about a particular tab that has been added to the adapter.
     */
    public static final class TabInfo {
        private final String tag;
        private final Class<?> clss;
        private final Bundle args;

        /**
         * Null until instantiateItem runs for this tab's position.
         */
        private Fragment fragment;

        public Fragment getFragment() {
            return fragment;
        }

        private final TextView badge;
        private final boolean alwaysShowCount;

        TabInfo(String _tag, Class<?> _class, Bundle _args, TextView _badge, boolean _alwaysShowCount) {
            tag = _tag;
            clss = _class;
            args = _args;
            badge = _badge;
            alwaysShowCount = _alwaysShowCount;
        }
    }

    /**
     * A dummy implementation of TabContentFactory which returns an empty View.
     */
    static class DummyTabFactory implements TabHost.TabContentFactory, TabHost.OnTabChangeListener {
        private final Context mContext;

        public DummyTabFactory(Context context) {
            mContext = context;
        }

        @Override
        public View createTabContent(String tag) {
            View v = new View(mContext);
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return v;
        }

        @Override
        public void onTabChanged(String tabId) {
        }
    }

    public TabsAdapter(FragmentActivity activity, TabHost tabHost, ViewPager pager) {
        // With this behavior only the current page's fragment is resumed, while the other loaded
        // pages stay in the started state.
        super(activity.getSupportFragmentManager(), BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        mContext = activity;
        mTabHost = tabHost;
        mViewPager = pager;
        mTabHost.setOnTabChangedListener(this);
        mViewPager.setAdapter(this);
        mViewPager.setOnPageChangeListener(this);
        // Returning true consumes the touch, so while the lock holds, swipes on the pager are
        // swallowed; false lets them through.
        View.OnTouchListener listener = (v, event) -> informLockedTab();
        mViewPager.setOnTouchListener(listener);
    }

    public int getCurrentTabIndex() {
        // Any exception from the TabHost yields index 0.
        try {
            return mTabHost.getCurrentTab();
        } catch (Exception e) {
            return 0;
        }

    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        mPageChangeListener = listener;
    }

    /**
     * Unknown tags are ignored. A positive count shows the badge with a red or grey background,
     * and zero or a negative count hides it.
     */
    public void setBadgeCount(String forTabId, Integer percentage, boolean inRed) {
        Integer index = mTabsLookup.get(forTabId);
        if (index == null) {
            return;
        }
        mBadges.put(forTabId, percentage);
        TabInfo info = mTabs.get(index);

        if (percentage > 0) {
            info.badge.setText(String.valueOf(percentage));
            LayerDrawable backgroundDrawable;
            if (inRed) {
                backgroundDrawable = (LayerDrawable) mContext.getResources().getDrawable(R.drawable.badge_red);
            } else {
                backgroundDrawable = (LayerDrawable) mContext.getResources().getDrawable(R.drawable.badge_grey);
            }
            info.badge.setBackgroundDrawable(backgroundDrawable);
            info.badge.setVisibility(View.VISIBLE);
        } else {
            info.badge.setVisibility(View.GONE);
        }
    }

    public void applyLockListenerToTabs() {
        // Covers only the tabs that exist when it runs, so call it after the last addTab.
        for (int i = 0; i < mTabHost.getTabWidget().getTabCount(); i++) {
            mTabHost.getTabWidget().getChildAt(i).setOnTouchListener((v, event) -> informLockedTab());
        }
    }


    /**
     * Returns true whenever the lock was set on entry, including the call that clears it because
     * another tab is current, so that touch is still consumed. The hint waits 4,000,000,000 ns,
     * which is four seconds, between showings.
     */
    public boolean informLockedTab() {
        if (mPageLocked) {
            if (mTabHost.getCurrentTab() == 4) {
                // Show the hint at most once every four seconds
                if (System.nanoTime() - time > 4000000000L) {
                    time = System.nanoTime();
                    mContext.runOnUiThread(() -> {
                        Toast.makeText(mContext, R.string.end_scanning_from_menu, Toast.LENGTH_SHORT).show();
                    });
                }
            } else {
                mPageLocked = false;
            }
            return true;
        }
        return false;
    }

    /**
     * Inflates an indicator, records the TabInfo and registers the tag before handing the spec to
     * the TabHost. The new tag maps to size minus one, because indexOf finds the object just
     * appended. The txtCount field ends up holding the badge of the last tab added. If the tab's
     * fragment is null or not a FragmentFocus, the focus handler logs the exception instead of
     * calling onFocus.
     */
    public void addTab(TabHost.TabSpec tabSpec, CharSequence title, int imageResource, boolean alwaysShowCount, Class<?> clss, Bundle args) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.tabindicator, null);
        ImageView image = view.findViewById(R.id.icon);
        image.setImageResource(imageResource);
        TextView titleView = view.findViewById(R.id.title);
        titleView.setText(String.valueOf(title));
        txtCount = view.findViewById(R.id.txtCount);
        String tag = tabSpec.getTag();
        TabInfo info = new TabInfo(tag, clss, args, txtCount, alwaysShowCount);
        tabSpec.setIndicator(view);
        tabSpec.setContent(new DummyTabFactory(mContext));
        mTabs.add(info);
        mTabsLookup.put(tag, mTabs.indexOf(info));
        notifyDataSetChanged();
        mTabHost.addTab(tabSpec);
        view.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                return;
            }
            try {
                ((FragmentFocus) info.getFragment()).onFocus();
            } catch (Exception e) {
                Util.logError(e);
            }
        });
    }

    public List<TabInfo> getTabs() {
        return mTabs;
    }

    @Override
    public int getCount() {
        return mTabs.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super returns a fragment already held by the FragmentManager, for example after
        // recreation, and calls getItem only otherwise, so recording it here keeps
        // TabInfo.fragment current in both cases.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        mTabs.get(position).fragment = fragment;
        return fragment;
    }

    @Override
    public Fragment getItem(int position) {
        TabInfo info = mTabs.get(position);
        return Fragment.instantiate(mContext, info.clss.getName(), info.args);
    }

    /**
     * Returns null for an index out of range, and also for a tab whose fragment has not been
     * instantiated yet.
     */
    public Fragment getActiveFragment(int index) {
        if (index < 0 || index >= mTabs.size())
            return null;
        return mTabs.get(index).getFragment();
    }

    @Override
    public void onTabChanged(String tabId) {
        // While locked, the pager is not moved to follow the TabHost; otherwise it is moved and
        // the soft keyboard is hidden.
        if (mPageLocked) {
            informLockedTab();
        } else {
            int position = mTabHost.getCurrentTab();
            mViewPager.setCurrentItem(position);
            InputMethodManager inputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(mTabHost.getApplicationWindowToken(), 0);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The outside listener hears every selected page, even when the lock then blocks the tab
        // switch.
        if (mPageChangeListener != null) {
            mPageChangeListener.onPageSelected(position);
        }

        if (mPageLocked) {
            informLockedTab();
        } else {

            mTabHost.setCurrentTab(position);
        }
    }

    public void setOnSetToInitialStateListener(SimpleEventListener<?> listener) {
        mSetToInitialStateListener = listener;
    }

    public void onSetToInitialState() {
        // Passes null as the event, so setOnSetToInitialStateListener must have been called before
        // this runs.
        mSetToInitialStateListener.handleEvent(null);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }


}
