/*
 * Sets the NautizX2 scanner type and otherwise does nothing. Activity intents and broadcasts are
 * ignored, and onKey returns false, so key events are left to other handlers.
 */
package com.evvatro.driver.scanning.scanner.NautizX2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.evvatro.driver.scanning.scanner.Scanner;

public class NautizX2 extends Scanner {

    public NautizX2(Activity mainActivity, OnBarcodeScannedListener onBarcodeScannedCallBack) {
        super(mainActivity, onBarcodeScannedCallBack);
        mScannerType = ScannerType.NautizX2;
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        return false;
    }
}
