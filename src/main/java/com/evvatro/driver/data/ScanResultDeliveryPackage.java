/*
 * Holds one package of a delivery: its ids, whether it was scanned here, hub, resource, dimension
 * and comment text, scan time and a departure flag. It is plain storage with getters and setters;
 * ScanResultDelivery keeps a list of these, looks them up by K2PAC id and sets the scanned flag
 * through setScannedHere.
 */
package com.evvatro.driver.data;

public class ScanResultDeliveryPackage {

    /*******************
     * Members
     *******************/
    private int _K2OFF_Id;
    private int _K2PAC_Id;
    private String _PAC_PackageId;
    /**
     * Defaults to false; set to true by ScanResultDelivery.setPackageAsScanned for matching ids.
     */
    private boolean _isScannedHere;
    private String _hubName;
    private String _resource;
    private String _dimensionsString;
    private String _commentString;
    private String _scanTime;
    private boolean _depature;

    /*******************
     * Interface
     *******************/
    // Getters
    public int getK2OFF_Id() {
        return _K2OFF_Id;
    }

    public int getK2PAC_Id() {
        return _K2PAC_Id;
    }

    /**
     * Unlike the text getters below, returns null when the package id was never set.
     */
    public String getPAC_PackageId() {
        return _PAC_PackageId;
    }

    /**
     * The text getters from here down return "" instead of null when a value was never set, so
     * callers can use them without null checks.
     */
    public String getScanTime() {
        return _scanTime == null ? "" : _scanTime;
    }

    public String getResource() {
        return _resource == null ? "" : _resource;
    }

    public String getHubName() {
        return _hubName == null ? "" : _hubName;
    }

    public String getDimensionsString() {
        return _dimensionsString == null ? "" : _dimensionsString;
    }

    public String getCommentString() {
        return _commentString == null ? "" : _commentString;
    }

    public boolean isScannedHere() {
        return _isScannedHere;
    }

    public boolean isDepature() {
        return _depature;
    }

    // Setters
    public void setScanTime(String value) {
        _scanTime = value;
    }

    public void setK2OFF_Id(int value) {
        _K2OFF_Id = value;
    }

    public void setK2PAC_Id(int value) {
        _K2PAC_Id = value;
    }

    public void setPAC_PackageId(String value) {
        _PAC_PackageId = value;
    }

    public void setScannedHere(boolean value) {
        _isScannedHere = value;
    }

    public void setDepature(boolean value) {
        _depature = value;
    }

    public void setHubName(String value) {
        _hubName = value;
    }

    public void setResource(String value) {
        _resource = value;
    }

    public void setDimensionsString(String value) {
        _dimensionsString = value;
    }

    public void setCommentString(String value) {
        _commentString = value;
    }
}
