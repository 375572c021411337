/*
 * Composes a custom title bar by inflating the actionbar layout into this RelativeLayout and
 * keeping references to its logo, progress spinner, title, GPS and data indicators and a row of
 * action icons. Setters change those child views directly. The icon methods append inflated or
 * caller-supplied views to the end of the icon row, and read or remove them by position. The
 * constructor must run first, because every other method uses the references it stores.
 */
package com.evvatro.driver;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ActionBar extends RelativeLayout {
    private TextView mDataView;
    private TextView mGpsView;
    private ImageView mLogoView;
    private ProgressBar mProgress;
    private TextView mTitleView;
    private LinearLayout mActionIconContainer;
    private LayoutInflater mInflater;

    public ActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The inflater is kept in a field because addActionIcon inflates more views after
        // construction.
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated without a parent and then added, so its root becomes this view's
        // only child.
        RelativeLayout actionbar = (RelativeLayout)mInflater.inflate(R.layout.actionbar, null);
        addView(actionbar);
        mLogoView = (ImageView)actionbar.findViewById(R.id.actionbar_home_logo);
        mProgress = (ProgressBar)actionbar.findViewById(R.id.actionbar_progress);
        mTitleView = (TextView)actionbar.findViewById(R.id.actionbar_title);
        mActionIconContainer = (LinearLayout)actionbar.findViewById(R.id.actionbar_actionIcons);
        mGpsView = (TextView)actionbar.findViewById(R.id.actionbar_gps);
        mDataView = (TextView)actionbar.findViewById(R.id.actionbar_data);
    }

    public void setHomeLogo(int resourceId) {
        setHomeLogo(resourceId, null);
    }

    public void setHomeLogo(int resourceId, OnClickListener listener) {
        mLogoView.setImageResource(resourceId);
        mLogoView.setVisibility(View.VISIBLE);
        // The one-argument overload passes null here, which leaves the logo with no click handler.
        mLogoView.setOnClickListener(listener);
    }

    public void setTitle(CharSequence title) {
        mTitleView.setText(title);
        // Every title change also selects the view, because a TextView only runs a marquee
        // ellipsize while it is selected.
        mTitleView.setSelected(true);
    }

    public void setTitle(int resourceId) {
        mTitleView.setText(resourceId);
        mTitleView.setSelected(true);
    }

    public void setTitleColor(int color) {
        mTitleView.setTextColor(color);
        mTitleView.setSelected(true);
    }

    public void setGpsColorResource(int recourceId) {
        // Takes a colour resource id, not a colour value, and resolves it against this view's
        // resources.
        int color = getResources().getColor(recourceId);
        mGpsView.setTextColor(color);
    }

    public void setDataColorResource(int recourceId) {
        int color = getResources().getColor(recourceId);
        mDataView.setTextColor(color);
    }

    public void showProgressBar() {
        setProgressBarVisibility(View.VISIBLE);
    }

    public void hideProgressBar() {
        setProgressBarVisibility(View.GONE);
    }

    public void addActionIcon(int iconResId, OnClickListener listener) {
        // The container is passed so layout params are built for it, but the view is not attached
        // here; adding at getChildCount puts icons in call order.
        View actionIcon = mInflater.inflate(R.layout.actionbar_icon, mActionIconContainer, false);
        ImageButton button = (ImageButton)actionIcon.findViewById(R.id.actionbar_item);
        button.setImageResource(iconResId);
        button.setOnClickListener(listener);
        mActionIconContainer.addView(actionIcon, mActionIconContainer.getChildCount());
    }

    public void addActionIcon(int onlineIconId){
        // Appends one view inflated from the data_transfer layout to the end of the icon row.
        View actionIcon = mInflater.inflate(R.layout.data_transfer, mActionIconContainer, false);
        mActionIconContainer.addView(actionIcon, mActionIconContainer.getChildCount());
    }

    public void addActionIcon(View view) {
        mActionIconContainer.addView(view, mActionIconContainer.getChildCount());
    }

    /**
     * Returns null instead of throwing when i is outside 0 to count minus 1. For example, with 3
     * icons, i = 3 or i = -1 gives null.
     */
    public View getActionIcon(int i) {
        View actionIcon = null;
        int numActionIcons = mActionIconContainer.getChildCount();
        if (numActionIcons > 0 && i >= 0 && i < numActionIcons) {
            actionIcon = mActionIconContainer.getChildAt(i);
        }
        return actionIcon;
    }

    /**
     * Uses the same range check as getActionIcon. An out-of-range index changes nothing and
     * returns false, so callers can tell whether a removal happened.
     */
    public boolean removeActionIconAt(int i) {
        boolean deleted = false;
        int numActionIcons = mActionIconContainer.getChildCount();
        if (numActionIcons > 0 && i >= 0 && i < numActionIcons) {
            mActionIconContainer.removeViewAt(i);
            deleted = true;
        }
        return deleted;
    }

    public boolean isProgressBarVisible() {
        return mProgress.getVisibility() == View.VISIBLE;
    }

    /**
     * Both show and hide route through here. Hiding uses GONE, so the spinner also gives up its
     * layout space.
     */
    private void setProgressBarVisibility(int visibility) {
        mProgress.setVisibility(visibility);
    }

}
