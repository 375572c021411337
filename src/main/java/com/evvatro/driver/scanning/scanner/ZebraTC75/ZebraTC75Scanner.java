/*
 * Handles scans arriving as intents in onNewIntent. When active and unpaused, it reads the label
 * type, data string and ScanType extra, removes from EAN128 data the application identifier prefix
 * that fits the scan type, and forwards the result to the callback. Other label types pass through
 * unchanged, and deactivate hands the callback a null barcode.
 */
package com.evvatro.driver.scanning.scanner.ZebraTC75;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.evvatro.driver.ScannerListFragment;
import com.evvatro.driver.scanning.scanner.Scanner;

public class ZebraTC75Scanner extends Scanner {

    private static final String LABEL_TYPE_TAG = "com.motorolasolutions.emdk.datawedge.label_type";
    private static final String DATA_STRING_TAG = "com.motorolasolutions.emdk.datawedge.data_string";
    /**
     * Label-type value that turns on prefix stripping, matched ignoring case.
     */
    private static final String LABEL_TYPE_EAN128 = "LABEL-TYPE-EAN128";

    public ZebraTC75Scanner(Activity contextActivity, OnBarcodeScannedListener onBarcodeScannedCallback) {
        super(contextActivity, onBarcodeScannedCallback);
        this.mPaused = false;
        this.mScannerType = ScannerType.ZebraTC75;
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (mActive && mPaused == false) {
            String labelType = intent.getStringExtra(LABEL_TYPE_TAG);
            String barcode = intent.getExtras().getString(DATA_STRING_TAG);
            // The ScanType extra chooses which prefix may be removed; when it is absent the cast
            // yields null and nothing is stripped.
            ScannerListFragment.ScanTypes scanType = (ScannerListFragment.ScanTypes) intent.getExtras().get("ScanType");

            // Zebra TC75 scans EAN128 information,
            // but what we need is actually the data from within this EAN128 message.
            // The message is extracted here, and returned.

            if (labelType != null && labelType.equalsIgnoreCase(LABEL_TYPE_EAN128)) {
                // Strip the application identifier prefix that matches the scan type

                if (scanType == ScannerListFragment.ScanTypes.Shipment && barcode.startsWith(AI_401))
                    barcode = barcode.substring(AI_401.length());
                else if (scanType == ScannerListFragment.ScanTypes.Package && barcode.startsWith(AI_00))
                    barcode = barcode.substring(AI_00.length());
            }

            // Example: EAN128 data AI_401 + X under a Shipment scan arrives as X; a Package scan
            // strips only a leading AI_00.
            mOnBarcodeScannedCallback.onNewScannerIntent(barcode);
        }
    }

    @Override
    public void deactivate() {
        super.deactivate();
        // A null barcode follows each deactivation.
        mOnBarcodeScannedCallback.onNewScannerIntent(null);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        return false;
    }

}
