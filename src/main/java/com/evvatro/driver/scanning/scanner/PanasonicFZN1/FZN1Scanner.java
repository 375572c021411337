/*
 * Takes barcodes from intents delivered to onNewIntent and forwards the data-string extra
 * unchanged, with no prefix stripping, while the scanner is active and not paused. deactivate
 * sends a null barcode to the callback.
 */
package com.evvatro.driver.scanning.scanner.PanasonicFZN1;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.evvatro.driver.scanning.scanner.Scanner;

public class FZN1Scanner extends Scanner {

    private static final String LABEL_TYPE_TAG = "com.panasonic.mobile.barcodereader.symbology_type";
    public static final String DATA_STRING_TAG = "com.panasonic.mobile.barcodereader.data_string";

    public FZN1Scanner(Activity contextActivity, OnBarcodeScannedListener onBarcodeScannedCallback) {
        super(contextActivity, onBarcodeScannedCallback);
        this.mPaused = false;
        this.mScannerType = ScannerType.PanasonicFZN1;
        mActivity = contextActivity;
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
        // Neither onResume nor onPause here touches mPaused, so it keeps the false set in the
        // constructor.
        if (mActive && mPaused == false) {

            // Reads the text from DATA_STRING_TAG in the extras bundle.
            String barcode = intent.getExtras().getString(DATA_STRING_TAG);

            mOnBarcodeScannedCallback.onNewScannerIntent(barcode);
        }
    }

    @Override
    public void deactivate() {
        super.deactivate();
        // Listeners must accept a null barcode, which arrives after each deactivation.
        mOnBarcodeScannedCallback.onNewScannerIntent(null);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        return false;
    }

}
