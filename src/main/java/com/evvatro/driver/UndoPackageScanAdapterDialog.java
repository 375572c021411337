/*
 * Turns a list of CompactPackage items into two-line list rows, with each package's PAC_PackageId
 * on the first line and its PAC_DimensionsString on the second.
 */
package com.evvatro.driver;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of the undo package scan dialog: the package id over its dimensions.
 */
public class UndoPackageScanAdapterDialog extends ArrayAdapter<CompactPackage>
{
	private LayoutInflater mInflater;

	public UndoPackageScanAdapterDialog(Context context, List<CompactPackage> packages)
	{
		super(context, android.R.layout.simple_list_item_2, packages);

		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A recycled row passed in by the list is reused as it is, and only a missing one is
		// inflated. It comes from the app's own R.layout.simple_list_item_2, not from the platform
		// layout handed to super.
		if (convertView == null)
			convertView = mInflater.inflate(R.layout.simple_list_item_2, parent, false);

		CompactPackage compactPackage = getItem(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(compactPackage.PAC_PackageId);
		((TextView) convertView.findViewById(android.R.id.text2)).setText(compactPackage.PAC_DimensionsString);

		return convertView;
	}
}
