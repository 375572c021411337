/*
 * Declares get and set access to a Shipment held by implementers.
 */
package com.evvatro.driver.data;

import com.evvatro.driver.syncdata.Shipment;

public interface ShipmentParent {

    Shipment _shipment = null;

    Shipment getShipment();

    void setShipment(Shipment value);
}
