/*
 * Action implementation holding a launch Intent, its options item and a display name, plus
 * required and has-value flags, an item click listener and a completion delegate. toString returns
 * the name, and done forwards to the delegate only when one has been set.
 */
package com.evvatro.driver;

import android.content.Intent;
import android.widget.AdapterView;

public class DefaultAction implements Action
{
	private Intent intent;
	private OptionsItemBase item;
	private String name;
	private int sortOrder;
	private boolean isRequired;
	private boolean hasValue;
	private AdapterView.OnItemClickListener listener;
	private DoneDelegate mDelegate;
	
	public DefaultAction(Intent intent, OptionsItemBase item, String str)
	{
		this.intent = intent;
		this.item = item;
		name = str;
		
		// The order defaults to 99 until setOrder changes it.
		sortOrder = 99;
	}
	
	public Intent getIntent() 
	{
		return intent;
	}
	
	public OptionsItemBase getItem() 
	{
		return item;
	}
	
	public boolean isRequired() 
	{
		return isRequired;
	}
	
	public void setRequired(boolean isRequired) 
	{
		this.isRequired = isRequired;
	}
	
	public void setOrder(int sortOrder) 
	{
		this.sortOrder = sortOrder;
	}
	
	@Override
	public String toString() 
	{
		return name;
	}
	
	public boolean hasValue() 
	{
		return hasValue;
	}

	public void setHasValue(boolean hasValue)
	{
		this.hasValue = hasValue;
	}
	
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener)
	{
		this.listener = listener;
	}
	
	public AdapterView.OnItemClickListener getOnItemClickListener()
	{
		return listener;
	}

	public void setOnDoneDelegate(DoneDelegate delegate)
	{
		mDelegate = delegate;
	}

	public int getOrder()
	{
		return sortOrder;
	}

	
	@Override
	public void done() 
	{
		if (mDelegate != null)
			mDelegate.done();
	}
}
