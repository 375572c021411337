/*
 * Tracks whether one shipment, and each of its packages, has been scanned. One updateData overload
 * builds this from synced data: it stores the shipment, sets ShipmentScanned from matching stored
 * scans, and adds or refreshes a package status for each package found. The other overload applies
 * a live ScanData: it merges packages from any online result, then marks either the whole shipment
 * or one package, clearing the marks for an undo scan. ShipmentHandler uses the equals overloads
 * to find which status a scan belongs to.
 */
package com.evvatro.driver.scanning;

import com.evvatro.driver.CommunicationBinding;
import com.evvatro.driver.ScannerListFragment.ScanDirection;
import com.evvatro.driver.ScannerListFragment.ScanTypes;
import com.evvatro.driver.data.ScanResultDeliveryPackage;
import com.evvatro.driver.syncdata.Shipment;
import com.evvatro.driver.syncdata.ShipmentPackage;
import com.evvatro.driver.syncdata.ShipmentScan;
import com.evvatro.driver.utility.Util;

import java.util.ArrayList;
import java.util.List;

public class ShipmentScanStatus {
    public List<PackageScanStatus> Packages = new ArrayList<>();
    public boolean ShipmentScanned = false;
    public boolean ShipmentScannedThisTime = false;
    private ScanData mScanData;
    private Shipment mShipment;

    /**
     * This overloads equals rather than overriding Object.equals, so List.contains and hash
     * collections never call it. An empty external id never counts as a match.
     */
    public boolean equals(ScanData value) {
        if (value == null) return false;
        if (value == mScanData) return true;
        if (mShipment != null && value.getShipment() == mShipment) return true;
        if (mShipment != null && !value.getSHI_ExternalId().equals("") && value.getSHI_ExternalId().equals(mShipment.getSHI_ExternalId()))
            return true;
        if (mScanData != null && !value.getSHI_ExternalId().equals("") && value.getSHI_ExternalId().equals(mScanData.getSHI_ExternalId()))
            return true;
        return false;
    }

    /**
     * Matches on the same shipment object, or on a non-empty external id equal to that of the
     * stored shipment or the stored scan.
     */
    public boolean equals(Shipment shipment) {
        if (shipment == null) return false;
        if (shipment == mShipment) return true;
        if (mShipment != null && !shipment.getSHI_ExternalId().equals("") && shipment.getSHI_ExternalId().equals(mShipment.getSHI_ExternalId()))
            return true;
        if (mScanData != null && !shipment.getSHI_ExternalId().equals("") && shipment.getSHI_ExternalId().equals(mScanData.getSHI_ExternalId()))
            return true;
        return false;
    }

    public ScanData getScanData() {
        return mScanData;
    }

    public Shipment getShipment() {
        return mShipment;
    }

    public void setScanData(ScanData mScanData) {
        this.mScanData = mScanData;
    }

    public void setShipment(Shipment mShipment) {
        this.mShipment = mShipment;
    }

    public void updateData(int acdOffId, ScanData data) {
        mScanData = data;
        // The stored shipment is attached to a scan that lacks one, so the identity check in
        // equals(ScanData) holds for that scan afterwards.
        if (data.getShipment() == null && mShipment != null)
            data.setShipment(mShipment);

        if (data.getOnlineDeliveryOrPackage() != null) {
            for (ScanResultDeliveryPackage onlinePackage : data.getOnlineDeliveryOrPackage().getPackages()) {
                boolean packageFound = false;
                // Package statuses from online results are looked up by the office id combined
                // with the package's K2PAC id.
                String K2PACId = Util.getKeyFromId(acdOffId, onlinePackage.getK2PAC_Id());
                for (PackageScanStatus value : Packages) {
                    if (value.equals(K2PACId)) {
                        // A known package is marked only if the online result says it was scanned
                        // here and it also matches the scan's SPA external id. The loop does not
                        // break, so every status with that key is visited.
                        if (onlinePackage.isScannedHere() && value.equals(data.getSPA_ExternalId())) {
                            value.setPackageScanned(!data.isUndoScan());
                            value.setPackageScannedThisTime(!data.isUndoScan());
                        }
                        packageFound = true;
                    }
                }

                // Online packages with no status yet are appended and built from the online data.
                if (!packageFound) {
                    PackageScanStatus p = new PackageScanStatus();
                    p.updateData(onlinePackage);
                    Packages.add(p);
                }
            }
        }

        // A shipment-level scan sets both shipment flags, and an undo scan clears them. Any other
        // scan type updates the first package status that equals the scan, or a new status that is
        // appended.
        if (data.getScanType() == ScanTypes.Shipment) {
            ShipmentScanned = !data.isUndoScan();
            ShipmentScannedThisTime = !data.isUndoScan();
        } else {
            PackageScanStatus matchingValue = null;
            for (PackageScanStatus value : Packages) {
                if (value.equals(data)) {
                    matchingValue = value;
                    break;
                }
            }

            if (matchingValue == null) {
                matchingValue = new PackageScanStatus();
                Packages.add(matchingValue);
            }
            matchingValue.updateData(data);
        }
    }

    /**
     * A stored scan counts when it refers to this shipment (an equal object, or the same non-zero
     * SHI id) and matches the hub and direction. Each counted scan overwrites ShipmentScanned, so
     * the last one in container order wins and an undo clears the flag. If no scan counts, the
     * flag keeps its earlier value.
     */
    public void updateData(Shipment shipment, Integer HUB_Id, ScanDirection scanDirection, CommunicationBinding bnd) {
        mShipment = shipment;

        for (ShipmentScan shipmentScan : bnd.getServerProxy().getDataContainer().getShipmentScans()) {
            if ((shipmentScan.getShipment().equals(shipment) || (shipmentScan.getSHL_SHI_Id() != 0 && shipmentScan.getSHL_SHI_Id() == shipment.getSHI_Id())) && ShipmentScanMatchesCurrentScan(shipmentScan, HUB_Id, scanDirection)) {
                ShipmentScanned = !shipmentScan.getSHL_Undo();
            }
        }

        // Each package of every shipment returned here is merged by equality into Packages, so
        // repeated calls refresh statuses instead of duplicating them.
        List<Shipment> children = shipment.getThisShipmentAndItsConsignmentShipment(bnd.getServerProxy().getDataContainer().getShipments());
        for (Shipment collectionShipment : children) {
            for (ShipmentPackage shipmentPackage : collectionShipment.getShipmentPackage()) {
                PackageScanStatus matchingValue = null;
                for (PackageScanStatus value : Packages) {
                    if (value.equals(shipmentPackage)) {
                        matchingValue = value;
                        break;
                    }
                }

                if (matchingValue == null) {
                    matchingValue = new PackageScanStatus();
                    Packages.add(matchingValue);
                }
                matchingValue.updateData(shipmentPackage, HUB_Id, scanDirection, bnd);


            }
        }
    }

    /**
     * A null hub is compared as 0. For example, with a null hub and direction Departure, a
     * departure scan at hub 0 matches. Directions other than Arrival and Departure accept both
     * departure and non-departure scans.
     */
    private boolean ShipmentScanMatchesCurrentScan(ShipmentScan shipmentScan, Integer HUB_Id, ScanDirection scanDirection) {
        if (scanDirection == null) return false;
        if (shipmentScan.getSHL_HUB_Id() != ((HUB_Id == null) ? 0 : HUB_Id)) return false;
        if (shipmentScan.getSHL_Departure() && scanDirection == ScanDirection.Arrival) return false;
        if (!shipmentScan.getSHL_Departure() && scanDirection == ScanDirection.Departure) return false;
        return true;
    }
}
