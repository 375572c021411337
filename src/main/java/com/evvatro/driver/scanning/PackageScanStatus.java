/*
 * Tracks whether one shipment package has been scanned, and keeps up to three ways to identify it:
 * the package object, the latest ScanData, and stored external and package id strings. The equals
 * overloads test an incoming scan, package or id against each of these in turn, and succeed as
 * soon as one lines up. The updateData overloads fill this state from a live scan, a delivery
 * result, or the server's stored scan list for a hub and direction. Each overwrites the fields it
 * touches, so the order of calls decides the final state.
 */
package com.evvatro.driver.scanning;

import com.evvatro.driver.CommunicationBinding;
import com.evvatro.driver.ScannerListFragment;
import com.evvatro.driver.data.ScanResultDeliveryPackage;
import com.evvatro.driver.syncdata.ShipmentPackage;
import com.evvatro.driver.syncdata.ShipmentPackageScan;
import com.evvatro.driver.utility.Util;

public class PackageScanStatus {

    private ShipmentPackage _Package = null;
    private boolean _PackageScanned = false;
    private boolean _PackageScannedThisTime = false;
    private ScanData _ScanData = null;

    private String _SPA_ExternalId;
    private String _SPA_PackageId;

    /**
     * Checks reference identity first, then compares external ids against the package, the stored
     * scan and the stored id. An empty external id on the incoming scan never matches by id, so
     * two unidentified scans are not paired.
     */
    public boolean equals(ScanData scanData) {
        if (scanData == null)
            return false;

        if (scanData == getScanData())
            return true;

        if (scanData.getPackage() != null && scanData.getPackage() == getPackage())
            return true;

        if (getPackage() != null && !scanData.getSPA_ExternalId().equals("")
            && scanData.getSPA_ExternalId().equals(getPackage().getSPA_ExternalId()))
            return true;

        if (getScanData() != null && !scanData.getSPA_ExternalId().equals("")
                && scanData.getSPA_ExternalId().equals(getScanData().getSPA_ExternalId()))
            return true;

        // The stored external id is compared only once a non-empty package id has been set, as the
        // delivery-result updateData does.
        if (getSPA_PackageId() != null && !getSPA_PackageId().equals("")
                && !scanData.getSPA_ExternalId().equals("")
                && scanData.getSPA_ExternalId().equals(getSPA_ExternalId()))
            return true;

        return false;
    }

    /**
     * Follows the same order as the ScanData overload, without the scan reference check.
     */
    public boolean equals(ShipmentPackage shipmentPackage) {
        if (shipmentPackage == null)
            return false;

        if (shipmentPackage == getPackage())
            return true;

        if (getPackage() != null && !shipmentPackage.getSPA_ExternalId().equals("")
                && shipmentPackage.getSPA_ExternalId().equals(getPackage().getSPA_ExternalId()))
            return true;

        if (getScanData() != null && !shipmentPackage.getSPA_ExternalId().equals("")
                && shipmentPackage.getSPA_ExternalId().equals(getScanData().getSPA_ExternalId()))
            return true;

        if (getSPA_PackageId() != null && !getSPA_PackageId().equals("")
                && !shipmentPackage.getSPA_ExternalId().equals("")
                && shipmentPackage.getSPA_ExternalId().equals(getSPA_ExternalId()))
            return true;

        return false;
    }

    /**
     * Expects a non-null id; an empty id returns false before any comparison.
     */
    public boolean equals(String sPA_ExternalId) {
        if ( sPA_ExternalId.equals("") )
            return false;

        if ( sPA_ExternalId.equals(getSPA_ExternalId()) )
            return true;

        if (getPackage() != null && sPA_ExternalId.equals(getPackage().getSPA_ExternalId()))
            return true;

        if (getScanData() != null && sPA_ExternalId.equals(getScanData().getSPA_ExternalId()))
            return true;

     return false;
    }

    public ShipmentPackage getPackage() {
        return _Package;
    }

    public boolean getPackageScanned() {
        return _PackageScanned;
    }

    public boolean getPackageScannedThisTime() {
        return _PackageScannedThisTime;
    }

    public ScanData getScanData() {
        return _ScanData;
    }


    public String getSPA_ExternalId() {
        return _SPA_ExternalId;
    }

    public String getSPA_PackageId() {
        return _SPA_PackageId;
    }

    public void setPackage(ShipmentPackage sp) {
        _Package = sp;
    }

    public void setPackageScanned(boolean packageScanned) {
        _PackageScanned = packageScanned;
    }

    public void setPackageScannedThisTime(boolean packageScannedThisTime) {
        _PackageScannedThisTime = packageScannedThisTime;
    }

    public void setScanData(ScanData scanData) {
        _ScanData = scanData;
    }


    public void setSPA_ExternalId(String sPA_ExternalId) {
        _SPA_ExternalId = sPA_ExternalId;
    }

    public void setSPA_PackageId(String sPA_PackageId) {
        _SPA_PackageId = sPA_PackageId;
    }

    public void updateData(ScanData scanData) {
        // Store the latest scan
        this.setScanData(scanData);

        // If no package in scan data but we have one, attach package to scan data
        if (scanData.getPackage() == null && this.getPackage() != null) {
            // Attaching the package lets this scan match the status by package reference in
            // equals.
            scanData.setPackage(this.getPackage());
        }

        // An undo scan clears both flags, and a normal scan sets both.
        this.setPackageScanned( !scanData.isUndoScan() );
        this.setPackageScannedThisTime( !scanData.isUndoScan() );
    }

    public void updateData(ScanResultDeliveryPackage deliveryPackage) {
        // Util.getKeyFromId builds the external id from the two delivery ids, so it can be
        // compared with the ids carried by scans and packages.
        this.setSPA_ExternalId( Util.getKeyFromId(deliveryPackage.getK2OFF_Id(), deliveryPackage.getK2PAC_Id()) );
        this.setSPA_PackageId( deliveryPackage.getPAC_PackageId() );

        // This branch only sets the flags; a delivery not scanned here leaves earlier values as
        // they were.
        if ( deliveryPackage.isScannedHere() ) {
            this.setPackageScanned( true );
            this.setPackageScannedThisTime( true );
        }
    }

    public void updateData(ShipmentPackage shipmentPackage, Integer hubId, ScannerListFragment.ScanDirection scanDirection, CommunicationBinding communicationBinding) {
        this.setPackage( shipmentPackage );

        // Server history is read only while the package is not yet flagged as scanned. Every
        // matching entry overwrites the flag, so the last match in the list wins: a scan followed
        // by its undo leaves it false. The this-time flag is never changed here.
        if ( !this.getPackageScanned() ) {
            for ( ShipmentPackageScan shipmentPackageScan : communicationBinding.getServerProxy().getDataContainer().getShipmentPackageScans() )
                if ( (shipmentPackageScan.getShipmentPackage() == this.getPackage()
                        || (shipmentPackageScan.getSPL_SPA_Id() != 0 && shipmentPackageScan.getSPL_SPA_Id() == shipmentPackage.getSPA_Id()))
                        && this.packageScanMatchesCurrentScan(shipmentPackageScan, hubId, scanDirection) ) {
                    // An entry matches if it refers to this package object or shares a nonzero SPA
                    // id, and it also agrees on hub and direction.
                    this.setPackageScanned( !shipmentPackageScan.getSPL_Undo() );
                }
        }
    }

    private boolean packageScanMatchesCurrentScan(ShipmentPackageScan shipmentPackageScan, Integer hubId, ScannerListFragment.ScanDirection scanDirection) {
        // With no direction nothing matches, so history cannot mark the package as scanned.
        if ( scanDirection == null )
            return false;

        // A null hub compares as 0, so it matches only entries whose hub id is 0.
        int hubIdToCompare = hubId == null ? 0 : hubId;

        if ( shipmentPackageScan.getSPL_HUB_Id() != hubIdToCompare )
            return false;

        // Departure entries match only a Departure scan, and arrival entries match only an Arrival
        // scan.
        if ( shipmentPackageScan.getSPL_Departure() && scanDirection == ScannerListFragment.ScanDirection.Arrival )
            return false;

        if ( !shipmentPackageScan.getSPL_Departure() && scanDirection == ScannerListFragment.ScanDirection.Departure )
            return false;

        return true;
    }

    public boolean matchesPackageScan(ShipmentPackageScan shipmentPackageScan) {
        return true;
    }
}
