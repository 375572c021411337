/*
 * Event that carries one ScanData from a source object; its setter lets the scan be replaced after
 * construction.
 */
package com.evvatro.driver.scanning;

import java.util.EventObject;

public class ScanDataEventObject extends EventObject {
    private ScanData mScanData;

    public ScanDataEventObject(Object source, ScanData scanData) {
        super(source);
        mScanData = scanData;
    }

    public ScanData getScanData() {
        return mScanData;
    }

    public void setScanData(ScanData scanData) {
        mScanData = scanData;
    }
}
