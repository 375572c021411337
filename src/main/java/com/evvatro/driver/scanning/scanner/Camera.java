/*
 * An image-type scanner whose broadcast, intent and key hooks do nothing. Activating it only sets
 * the base active flag.
 */
package com.evvatro.driver.scanning.scanner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

public class Camera extends Scanner {

    public Camera(Activity activity, OnBarcodeScannedListener onBarcodeScannedCallback) {
        super(activity, onBarcodeScannedCallback);
        mScannerType = ScannerType.Image;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        return;
    }

    @Override
    public void onNewIntent(Intent intent) {
        return;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // False lets the key event pass on to other handlers.
        return false;
    }

    @Override
    public void activate() {
        // Only the inherited active flag changes here; no camera resource is opened in this
        // method.
        super.activate();
        return;
    }

}
