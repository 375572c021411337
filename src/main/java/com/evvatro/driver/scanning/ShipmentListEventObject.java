/*
 * Event that carries, from its source, a list of delivery scan results and one selected result.
 * The selected result stays null until setSelectedShipment is called. The list reference is stored
 * as given.
 */
package com.evvatro.driver.scanning;

import com.evvatro.driver.data.ScanResultDelivery;

import java.util.EventObject;
import java.util.List;

public class ShipmentListEventObject extends EventObject {
    private ScanResultDelivery mSelectedShipment;
    private List<ScanResultDelivery> mShipments;

    public ShipmentListEventObject(Object source, List<ScanResultDelivery> shipments) {
        super(source);
        mShipments = shipments;
    }

    public ScanResultDelivery getSelectedShipment() {
        return mSelectedShipment;
    }

    public List<ScanResultDelivery> getShipments() { return  mShipments; }

    public void setSelectedShipment(ScanResultDelivery value) {
        mSelectedShipment = value;
    }

    public void setShipments(List<ScanResultDelivery> value) { mShipments = value; }
}
