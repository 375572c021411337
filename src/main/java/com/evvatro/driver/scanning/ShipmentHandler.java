/*
 * Keeps a list of scan statuses, one per shipment, for the hub and scan type of the ScanHandler
 * passed to the constructor. loadShipments rebuilds the list from the data container's shipments
 * and keeps only those that pass the revoked, consignment-child, hub/direction and delivered
 * checks. handleScan merges each single-match scan into the status it matches, or appends a new
 * status. The list is not cleared before handleScan, so scans add to whatever was last loaded.
 */
package com.evvatro.driver.scanning;

import com.evvatro.driver.ScannerListFragment.ScanDirection;
import com.evvatro.driver.data.ScanResult;
import com.evvatro.driver.syncdata.Shipment;

import java.util.ArrayList;
import java.util.List;

public class ShipmentHandler {
    /**
     * getShipments returns this live list, so callers see later appends and the clear done by
     * loadShipments.
     */
    private List<ShipmentScanStatus> _shipments = new ArrayList<>();
    private ScanHandler _scanHandler;
    public ShipmentHandler(ScanHandler scanHandler) {
        super();
        _scanHandler = scanHandler;
    }

    public List<ShipmentScanStatus> getShipments() {
        return _shipments;
    }

    public void handleScan(ScanData data) {
        List<ShipmentScanStatus> shipmentsCopy = new ArrayList<>(_shipments);

        // Scans with any result other than FoundOne leave the list unchanged.
        if (data.getScanResult() != ScanResult.Type.FoundOne) return;

        ShipmentScanStatus shipment = null;
        for (ShipmentScanStatus value : shipmentsCopy) {
            // Uses ShipmentScanStatus.equals(ScanData), which matches on the same scan object, the
            // same shipment object, or an equal non-empty external id; the first match wins.
            if (value.equals(data)) {
                shipment = value;
                break;
            }
        }

        if (shipment == null) {
            shipment = new ShipmentScanStatus();
            _shipments.add(shipment);
        }
        // The logon office id is passed so that package ids from an online result can be turned
        // into keys through Util.getKeyFromId.
        shipment.updateData(_scanHandler.getBinding().getLogonInformation().getACD_OFF_Id(), data);
    }

    public void loadShipments() {
        // Clearing first drops every status built earlier, including statuses that handleScan
        // appended.
        _shipments.clear();
        for (Shipment shipment : _scanHandler.getBinding().getServerProxy().getDataContainer().getShipments()) {
            if (isShipmentIncluded(shipment, _scanHandler.getHUB_Id(), _scanHandler.getScanType())) {
                ShipmentScanStatus shipmentScanStatus = new ShipmentScanStatus();
                shipmentScanStatus.updateData(shipment, _scanHandler.getHUB_Id(), _scanHandler.getScanType(), _scanHandler.getBinding());
                _shipments.add(shipmentScanStatus);
            }
        }
    }

    /**
     * With no direction, every shipment passes. Without a hub (null or 0), point-to-point always
     * passes, Arrival keeps only Delivery, and Departure keeps only Pickup. Delivery rejects
     * blocked-wrong-shipment shipments whose destination has a hub. With a hub, Arrival and
     * Departure keep a shipment only if its destination or origin hub equals that hub. A missing
     * address, or any other direction, lets the shipment pass.
     */
    private boolean includedAccordingToTerminalScanTypeAndHub(Shipment shipment, Integer hubId, ScanDirection scanDirection) {
        if (scanDirection == null) return true;
        if (hubId == null || hubId == 0) {
            if (shipment.getShipmentType() == Shipment.ShipmentType.PointToPoint) return true;

            if (scanDirection ==  ScanDirection.Arrival) return (shipment.getShipmentType() == Shipment.ShipmentType.Delivery);
            if (scanDirection ==  ScanDirection.Departure) return (shipment.getShipmentType() == Shipment.ShipmentType.Pickup);
            if (scanDirection ==  ScanDirection.Delivery && shipment.getSHI_BlockDeliveryScanningWrongShipment() && shipment.getAddressTo() != null && shipment.getAddressTo().getADR_HUB_Id() > 0) return false;

            return true;
        } else {
            if (scanDirection == ScanDirection.Arrival && shipment.getAddressTo() != null) return shipment.getAddressTo().getADR_HUB_Id() == hubId;
            if (scanDirection == ScanDirection.Departure && shipment.getAddressFrom() != null) return shipment.getAddressFrom().getADR_HUB_Id() == hubId;

            return true;
        }

    }

    private boolean isDelivered(Shipment shipment) {
        // For example, a current order of 5 against a delivery order of 5 counts as delivered, so
        // the shipment is excluded.
        return shipment.getCurrentStatusOrder() >= shipment.getDeliveryStatusOrder();
    }


    /**
     * The checks run in order and the first one that fails excludes the shipment.
     */
    private boolean isShipmentIncluded(Shipment shipment, Integer hubId, ScanDirection scanDirection) {
        if (shipment.isSAS_Revoked()) return false;
        if (shipment.isConsignmentChild()) return false;
        if (!includedAccordingToTerminalScanTypeAndHub(shipment, hubId, scanDirection)) return false;
        if (isDelivered(shipment)) return false;
        return true;
    }
}
