/*
 * Adapts a ShipmentPackage to the ChangeableItem interface so generic property editors can list
 * and edit it. Its ids, active state, display names and shipment come from the wrapped package.
 * The address, item, loose-item and next-order hooks return 0 or false, and getOptionsList returns
 * null, so editors fall back to options lists named in annotations.
 */
package com.evvatro.driver.shipment;

import com.evvatro.driver.R;
import com.evvatro.driver.syncdata.DataContainer;
import com.evvatro.driver.syncdata.ShipmentPackage;
import com.evvatro.driver.utility.Util;

import java.util.List;

public class Package implements ChangeableItemsList.ChangeableItem<ShipmentPackage> {

	private ShipmentPackage mPackage;
	private String mName = null;
	private boolean mIsVisible = true;
	private com.evvatro.driver.syncdata.Shipment mShipment = null;
	List<Object> mOptions;
	
	public Package() {
	}
	
	public Package(ShipmentPackage pkg, List<Object> options) {
		mPackage = pkg;
		mOptions = options;
	}

	@Override
	public int getSpaId() {
		return mPackage.getSPA_Id();
	}

	@Override
	public String getExternalId() {
		return mPackage.getSPA_ExternalId();
	}

	@Override
	public String getExternalIdRequest() {
		return mPackage.getSPA_ExternalIdRequest();
	}
	
	@Override
	public boolean getActive() {
		// A package is active only while it is neither revoked nor abandoned.
		return !mPackage.getSPA_Revoked() && !mPackage.getSPA_Abandoned();
	}
	
	@Override
	public ShipmentPackage getObject() {
		return mPackage;
	}
	
	@Override
	public String getDisplayName() {
		// An explicit name set through setDisplayName wins. Otherwise an empty package text gives
		// "", and any other text gives the singular package label followed by the text in
		// parentheses, e.g. label + " (12)".
		String s = Util.getApplicationContext().getString(R.string.package_singular);
		if (mName == null) {
			if (mPackage.toString().equals("")) {
				return "";
			} else {
				return s + " (" + mPackage.toString() + ")";
			}
		}
		
		return mName;
	}
	
	@Override
	public void setDisplayName(String displayName) {
		mName = displayName;
	}
	
	@Override
	public Package newInstance() {
		// A fresh package starts with quantity 1 and no options list.
		ShipmentPackage p = new ShipmentPackage();
		p.setSPA_Quantity(1);

		return new Package(p, null);
	}

	@Override
	public com.evvatro.driver.syncdata.Shipment getShipment() {
		return mShipment;
	}
	
	@Override
	public void setShipment(com.evvatro.driver.syncdata.Shipment shipment) {
		// Keeps the wrapper and the wrapped package pointing at the same shipment.
		mShipment = shipment;	
		mPackage.setShipment(shipment);
	}

	@Override
	public List<Object> getOptionsList() {
		return null;
	}

	@Override
	public int getDLBId() {
		return 0;
	}

	@Override
	public int getAdrId() {
		return 0;
	}

	@Override
	public int getSpiId() {
		return 0;
	}


	@Override
	public boolean isNextOrderPickUp() {
		return false;
	}

	@Override
	public boolean iIsNextOrderDelivery() {
		return false;
	}

	@Override
	public int getXXX_Id() {
		// Same value as getSpaId. Editors treat 0 as a new package and write edits directly into
		// it instead of into a ShipmentChange.
		return mPackage.getSPA_Id();
	}

	@Override
	public String getDisplayName(DataContainer dc) {
		return getDisplayName();
	}

	@Override
	public boolean isVisible() {
		return mIsVisible;
	}

	@Override
	public void setVisible(boolean visible) {
		mIsVisible = visible;
	}
	
	@Override
	public String getDisplayExtraName(DataContainer dc) {
		return mPackage.getSPA_ListDetails(dc);
	}

	@Override
	public boolean canCreateNew(DataContainer dc) {
		// This overload refuses creation, while the Shipment overload below always allows it.
		return false;
	}

	@Override
	public boolean canCreateNew(com.evvatro.driver.syncdata.Shipment s) {
		return true;
	}
}
