/*
 * Ties ScannerType.OpticonH27 to the shared Scanner base but leaves every input hook empty, so
 * broadcasts, new intents and key events never reach the barcode callback.
 */
package com.evvatro.driver.scanning.scanner.OpticonH27;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.evvatro.driver.scanning.scanner.Scanner;

public class OpticonH27 extends Scanner {

    public OpticonH27(Activity activity, OnBarcodeScannedListener onBarcodeScannedCallback) {
        super(activity, onBarcodeScannedCallback);
        this.mScannerType = ScannerType.OpticonH27;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // False leaves each key event to other handlers.
        return false;
    }


}
