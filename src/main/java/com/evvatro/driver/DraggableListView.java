package com.evvatro.driver;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A ListView whose rows can be moved with the finger while dragging is enabled. The row under the
 * finger when it goes down is the one moved, and the row under it when it lifts is where it goes.
 * While dragging is disabled, clicks, long presses and scrolling work as in a ListView.
 */
public class DraggableListView extends ListView
{
	public interface DropListener
	{
		void drop(int from, int to);
	}

	private DropListener mDropListener;
	private boolean mDraggingEnabled = false;
	private int mDragFrom = INVALID_POSITION;

	public DraggableListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setDropListener(DropListener listener)
	{
		mDropListener = listener;
	}

	public void setDraggingEnabled(boolean enabled)
	{
		mDraggingEnabled = enabled;
		mDragFrom = INVALID_POSITION;
	}

	public boolean isDraggingEnabled()
	{
		return mDraggingEnabled;
	}

	/**
	 * The position of the row whose context menu is being built. Throws when the menu was not
	 * opened on a row.
	 */
	public int getSelectedIndex()
	{
		return ((AdapterContextMenuInfo) getContextMenuInfo()).position;
	}

	/**
	 * With dragging enabled, a touch that goes down on a row is taken from the rows and handled by
	 * onTouchEvent.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		if (mDraggingEnabled && ev.getActionMasked() == MotionEvent.ACTION_DOWN)
		{
			mDragFrom = pointToPosition((int) ev.getX(), (int) ev.getY());
			if (mDragFrom != INVALID_POSITION)
				return true;
		}

		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * A drag neither scrolls nor clicks. Lifting the finger outside the rows drops nothing.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		if (!mDraggingEnabled || mDragFrom == INVALID_POSITION)
			return super.onTouchEvent(ev);

		switch (ev.getActionMasked())
		{
			case MotionEvent.ACTION_UP:
				int from = mDragFrom;
				int to = pointToPosition((int) ev.getX(), (int) ev.getY());
				mDragFrom = INVALID_POSITION;
				if (to != INVALID_POSITION && mDropListener != null)
					mDropListener.drop(from, to);
				break;
			case MotionEvent.ACTION_CANCEL:
				mDragFrom = INVALID_POSITION;
				break;
		}

		return true;
	}
}
