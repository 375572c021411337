/*
 * Backs an indexed list of IndexableListViewItem rows with two view types, section headers and
 * plain items, and supports fast scrolling through a fixed alphabet. getSections exposes each
 * character of mSections as a section label. getPositionForSection maps a chosen label back to an
 * item position by the item's first character. getView highlights the item chosen through
 * setSelectedPosition.
 */
package com.evvatro.driver;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.evvatro.driver.shipment.ChangeableProperty;
import com.evvatro.driver.utility.StringMatcher;
import com.evvatro.driver.widget.IndexableListViewItem;

import java.util.List;

public class ContentAdapter extends ArrayAdapter<IndexableListViewItem> 
implements SectionIndexer
{
	private LayoutInflater mInflater;
	private List<IndexableListViewItem> mResources;
	private final static int TYPE_ITEM = 0;
	private final static int TYPE_SEPARATOR = 1;
	/**
	 * "#" plus A to Z plus three further letters, giving 30 sections; index 0 is "#".
	 */
	private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ\u00C5\u00C4\u00D6";
	private Context mContext;
	/**
	 * -1 means no item has been selected yet.
	 */
	private int mSelectedPosition = -1;

	public ContentAdapter(Context context, int textViewResourceId, List<IndexableListViewItem> objects)
    {
        super(context, textViewResourceId, objects);
        
        mContext = context;
        mResources = objects;
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
 
    @Override
    public int getPositionForSection(int section)
    {
    	// Walks back from the requested section to "#" and returns the first item, not excluded
    	// from fast scroll, whose first character matches. For example, asking for "C" (index 3)
    	// when no item starts with C returns the first B item. Section 0 matches any digit from 0
    	// to 9, and 0 is returned if nothing matches.
    	for (int i = section; i >= 0; i--) 
    	{
    		for (int j = 0; j < getCount(); j++) 
    		{
    			if (i == 0) 
    			{
    				if (!getItem(j).excludeFromFastScroll())
    					// Section '#' matches items starting with a digit
    					for (int k = 0; k <= 9; k++) 
    						if(StringMatcher.match(String.valueOf(getItem(j)
    								.toString().charAt(0)), String.valueOf(k))) 
    							return j;
    			} 
    			else 
    			{
    				if (!getItem(j).excludeFromFastScroll())
    					if (StringMatcher.match(String.valueOf(getItem(j)
    							.toString().charAt(0)), String.valueOf(mSections.charAt(i)))) 
    						return j;
    			}
			}
    	}
    	
    	return 0;
    }
    
    @Override
    public int getItemViewType(int position) 
    {
        return mResources.get(position).isHeader() ? TYPE_SEPARATOR : TYPE_ITEM;
    }
    
    @Override
    public int getViewTypeCount() 
    {
        // Must match the two type constants so that recycled views are reused only for rows with
        // the same layout.
        return 2;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
    	IndexableListViewItem item = mResources.get(position);
    	int type = getItemViewType(position);
    	
        ViewHolder holder;
        
		// Each recycled slot is inflated once, and its TextView is cached in the view's tag.
		if (convertView == null)
        {
        	holder = new ViewHolder();
        	
        	switch (type) 
        	{
	            case TYPE_ITEM:
	                convertView = mInflater.inflate(R.layout.simple_list_item_1_white, null);
	                holder.textView = (TextView)convertView
		              			    	  .findViewById(R.id.text1);
	                break;
	            case TYPE_SEPARATOR:
	                convertView = mInflater.inflate(R.layout.listviewsectionheader, null);
	                holder.textView = (TextView)convertView
				              		      	  .findViewById(R.id.text1);
	                break;
	        }
        	
        	convertView.setTag(holder);
        } 
		else 
		{
        	holder = (ViewHolder)convertView.getTag();
		}

		holder.textView.setText(item.toString());
		
		// Header rows keep their layout colours; only item rows get the selected or unselected
		// colours, which are reset on every bind because views are recycled.
		if (!item.isHeader())
		{
			if (position == mSelectedPosition)
			{
				holder.textView.setBackgroundColor(mContext.getResources().getColor(R.color.optergreen));
				holder.textView.setTextColor(Color.WHITE);
			}
			else
			{
				holder.textView.setBackgroundColor(Color.WHITE);
				holder.textView.setTextColor(mContext.getResources().getColor(R.color.optergreen));
			}
		}
		
        return convertView;
    }
    
    public void setSelectedPosition(int position)
    {
    	// Negative positions are ignored, so the selection can be moved but not cleared;
    	// notifyDataSetChanged redraws the highlight.
    	if (position > -1)
    	{
		    mSelectedPosition = position;
		    notifyDataSetChanged();
    	}
    }
    
    public int getSelectedPosition()
    {
    	return mSelectedPosition;
    }
    

    	public static class ViewHolder
	    {
	    	public TextView textView;
	    }
    
    public int getSectionForPosition(int position) 
    {
    	return 0;
    }
 
    public Object[] getSections() 
    {
    	String[] sections = new String[mSections.length()];
    	for (int i = 0; i < mSections.length(); i++)
    		sections[i] = String.valueOf(mSections.charAt(i));
    	return sections;
    }

	public ChangeableProperty change;
}
