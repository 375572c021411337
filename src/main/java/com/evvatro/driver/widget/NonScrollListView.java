package com.evvatro.driver.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

public class NonScrollListView extends ListView
{
	public NonScrollListView(Context context) {
		super(context);
	}

	public NonScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NonScrollListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * A huge AT_MOST height lets every row be measured at full size, so the list shows all rows
	 * instead of scrolling. The shift keeps the size clear of MeasureSpec's two mode bits.
	 */
	@Override
	public void onMeasure(int p_WidthMeasureSpec, int p_HeightMeasureSpec)
	{
		// ** Keep the original measurement of the with and set the height with the maximum value.
		super.onMeasure(p_WidthMeasureSpec, View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST));

		// ** Reset the height of the the layout parameters.
		ViewGroup.LayoutParams params = getLayoutParams();
		params.height = getMeasuredHeight();
	}
}
