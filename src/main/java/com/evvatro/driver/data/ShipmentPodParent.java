/*
 * Declares get and set access to a ShipmentPod held by implementing classes.
 */
package com.evvatro.driver.data;

import com.evvatro.driver.syncdata.ShipmentPod;

public interface ShipmentPodParent {

    ShipmentPod _shipmentPod = null;

    ShipmentPod getShipmentPod();

    void setShipmentPod(ShipmentPod value);
}
