/*
 * Event that hands a list of shipment and package candidates to listeners, who report their choice
 * through setSelectedShipment; the selection stays null until a listener sets one, so callers must
 * handle that case.
 */
package com.evvatro.driver.scanning;

import java.util.EventObject;
import java.util.List;

public class ShipmentAndPackageListEventObject extends EventObject {
	private ShipmentAndPackage mSelectedShipment;
    private List<ShipmentAndPackage> mShipments;

	public ShipmentAndPackageListEventObject(Object source, List<ShipmentAndPackage> shipments) {
		super(source);
		mShipments = shipments;
	}

	public ShipmentAndPackage getSelectedShipment() {
		return mSelectedShipment;
	}

	public List<ShipmentAndPackage> getShipments() {
		return mShipments;
	}

	public void setSelectedShipment(ShipmentAndPackage selectedShipment) {
		this.mSelectedShipment = selectedShipment;
	}

	public void setShipments(List<ShipmentAndPackage> shipments) {
		this.mShipments = shipments;
	}

}
