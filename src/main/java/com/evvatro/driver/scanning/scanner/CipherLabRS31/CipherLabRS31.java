/*
 * A CipherLab RS31 scanner type whose key, broadcast and intent hooks do nothing, so it only
 * records its type and inherits pause and activation state.
 */
package com.evvatro.driver.scanning.scanner.CipherLabRS31;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.evvatro.driver.scanning.scanner.Scanner;

public class CipherLabRS31 extends Scanner {

    public CipherLabRS31(Activity activity, OnBarcodeScannedListener onBarcodeScannedListener) {
        super(activity, onBarcodeScannedListener);
        mScannerType = ScannerType.CipherLabRS31;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Returning false leaves every key event for other handlers.
        return false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        return;
    }

    @Override
    public void onNewIntent(Intent intent) {
        return;
    }
}
