/*
 * A Spinner whose choices open in an AlertDialog with a single-choice list, and which reports
 * outcomes to listeners through a boolean event source. performClick builds a new dialog on each
 * tap. It wraps the current adapter in DropDownAdapter, so rows are drawn from the adapter's
 * drop-down views. Picking a row goes to onClick, which lets Spinner apply the selection and then
 * fires a true event. Cancelling fires a false event only when setSelectOnBackButton(true) was
 * set. Both flags are read when the dialog is built, so they take effect from the next tap.
 */
package com.evvatro.driver;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.evvatro.driver.shipment.ChangeableProperty;

import event.BooleanEventObject;
import event.SimpleEventListener;
import event.SimpleEventSource;

public class MySpinner extends Spinner 
{

	public ChangeableProperty change;
	private AlertDialog mPopup;
	private boolean mSetSelectOnBackButton = false;
	private boolean mSetCancelable = true;
	
	private SimpleEventSource<BooleanEventObject>  clickSource = new SimpleEventSource<BooleanEventObject>();
	 
	public MySpinner(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
	}

	public MySpinner(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public MySpinner(Context context) 
	{
		super(context);
	}

	public void onClick(DialogInterface dialog, int which) 
	{
		// Spinner's own handler applies the chosen position and dismisses the dialog before
		// listeners are told.
		super.onClick(dialog, which);
		clickSource.fireEvent(new BooleanEventObject(this, true));
	}

	public void addClickListener(SimpleEventListener<BooleanEventObject> listener) 
	{
		clickSource.addListener(listener);
	}

	public void setSelectOnBackButton(boolean value) 
	{
		mSetSelectOnBackButton = value;
	}

	public void setCancelable(boolean value) 
	{
		mSetCancelable = value;
	}
	
	@Override
	public boolean performClick() 
	{
		Context context = getContext();
		DropDownAdapter adapter = new DropDownAdapter(getAdapter());

		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(getPrompt());
		builder.setCancelable(mSetCancelable);
		// The current selection is pre-checked, and passing this spinner as the click listener
		// routes every row tap into onClick above.
		mPopup = builder.setSingleChoiceItems(adapter, getSelectedItemPosition(), this)
									.setOnCancelListener(new DialogInterface.OnCancelListener() 
									{
										@Override
										public void onCancel(DialogInterface dialog) 
										{
											// The event's source here is the cancel listener
											// object, not the spinner.
											if(mSetSelectOnBackButton == true)
												clickSource.fireEvent(new BooleanEventObject(this, false));
										}
									}).show();
		return true;
	}

	/**
	 * Adapts a SpinnerAdapter for the dialog list and tolerates a null adapter, which then acts as
	 * an empty list; ListAdapter-only queries report enabled when the wrapped adapter is not a
	 * ListAdapter.
	 */
	private static class DropDownAdapter implements ListAdapter, SpinnerAdapter 
	{
		private SpinnerAdapter mAdapter;
		private ListAdapter mListAdapter;

		/**
		 * Creates a new ListAdapter wrapper for the specified adapter.
		 *
		 * @param adapter the Adapter to transform
		 */
		public DropDownAdapter(SpinnerAdapter adapter) 
		{
		    mAdapter = adapter;
		    // Kept separately so the enablement methods can tell whether the wrapped adapter
		    // supports them.
		    if(adapter instanceof ListAdapter)
		    	mListAdapter = (ListAdapter)adapter;
		}
	
		/**
		 * {@inheritDoc}
		 */
		@Override
		public int getCount() 
		{
		    if(mAdapter == null) return 0;
		    else return mAdapter.getCount();
		}
	
		/**
		 * {@inheritDoc}
		 */
		@Override
		public Object getItem(int position) 
		{
		    if(mAdapter == null) return null;
		    else return mAdapter.getItem(position);
		}
	
		/**
		 * {@inheritDoc}
		 */
		@Override
		public long getItemId(int position) 
		{
		    // -1 stands for "no id" when nothing is wrapped.
		    if(mAdapter == null) return -1;
		    else return mAdapter.getItemId(position);
		}
	
		/**
		 * {@inheritDoc}
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
		    // Dialog rows use the drop-down layout, not the closed-spinner layout.
		    return getDropDownView(position, convertView, parent);
		}
	
		/**
		 * {@inheritDoc}
		 */
		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) 
		{
		    if(mAdapter == null) return null;
		    else return mAdapter.getDropDownView(position, convertView, parent);
		}
	
		/**
		 * {@inheritDoc}
		 */
		@Override
		public boolean hasStableIds() 
		{
		    return mAdapter != null && mAdapter.hasStableIds();
		}
	
		/**
		 * {@inheritDoc}
		 */
		@Override
		public void registerDataSetObserver(DataSetObserver observer) 
		{
		    if(mAdapter != null) mAdapter.registerDataSetObserver(observer);
		}
	
		/**
		 * {@inheritDoc}
		 */
		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) 
		{
		    if(mAdapter != null) mAdapter.unregisterDataSetObserver(observer);
		}
		  
		/**
		 * {@inheritDoc}
		 */
		@Override
		public boolean areAllItemsEnabled() 
		{
			if(mListAdapter != null)
				return mListAdapter.areAllItemsEnabled();
			else 
				return true;
		}
		
		/**
		 * {@inheritDoc}
		 */
		@Override
		public boolean isEnabled(int position) 
		{
			if(mListAdapter != null)
				return mListAdapter.isEnabled(position);
			else 
				return true;
		}
		
		/**
		 * {@inheritDoc}
		 */
		@Override
		public boolean isEmpty() 
		{
		    return getCount() == 0;
		}
	
		/**
		 * {@inheritDoc}
		 */
		@Override
		public int getItemViewType(int position) 
		{
			 // Every row reports the single view type, matching getViewTypeCount.
			 return 0;
		}
		
		/**
		 * {@inheritDoc}
		 */
		@Override
		public int getViewTypeCount() 
		{
		    return 1;
		}
	}
}
