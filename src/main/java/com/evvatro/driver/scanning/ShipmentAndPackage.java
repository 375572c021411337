/*
 * Pairs a shipment with an optional package so offline scan matching can collect candidates of one
 * type; the shipment-only constructor leaves the package null, which suits freight bill scans
 * where no package is chosen.
 */
package com.evvatro.driver.scanning;

import com.evvatro.driver.syncdata.Shipment;
import com.evvatro.driver.syncdata.ShipmentPackage;

public class ShipmentAndPackage {

    private ShipmentPackage mPackage;
    private Shipment mShipment;

    public ShipmentAndPackage(Shipment shipment) {
        mShipment = shipment;
    }

    public ShipmentAndPackage(Shipment shipment, ShipmentPackage shipmentPackage) {
        mShipment = shipment;
        mPackage = shipmentPackage;
    }

    public ShipmentPackage getPackage() {
        return mPackage;
    }

    public Shipment getShipment() {
        return mShipment;
    }

    public void setPackage(ShipmentPackage pkg) {
        mPackage = pkg;
    }

    public void setShipment(Shipment shipment) {
        mShipment = shipment;
    }


}
