/*
 * The base for every device scanner: a BroadcastReceiver that stores the host activity and barcode
 * listener and tracks two flags. mPaused follows the activity lifecycle through onPause and
 * onResume and starts true; mActive is switched by activate and deactivate and starts false.
 * Subclasses read these flags to decide whether to act on keys or broadcasts, and they supply
 * their own key and intent handling.
 */
package com.evvatro.driver.scanning.scanner;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

public abstract class Scanner extends BroadcastReceiver {

    public enum ScannerType {
        Image,
        TC55,
        D7800,
        FZX1,
        BluetoothScanner,
        Dolphin70e,
        HoneyWellCT50,
        OpticonH27,
        NautizX2,
        PanasonicFZN1,
        ZebraTC56,
        CipherLabRS31,
        ZebraTC75,
        DataLogicMemor10,
        NewlandNFT10
    }

    public interface OnBarcodeScannedListener {
        /**
         * Receives the decoded barcode text.
         */
        void onNewScannerIntent(String barcode);
    }

    public ScannerType mScannerType;
    protected OnBarcodeScannedListener mOnBarcodeScannedCallback;

    /**
     * Starts true so that nothing is delivered before the first onResume.
     */
    protected boolean mPaused = true;

    /**
     * Starts false until activate is called.
     */
    protected boolean mActive = false;

    protected Activity mActivity;

    protected static final String AI_00 = "00";
    protected static final String AI_401 = "401";
    protected static final String GS1_128_PREFIX = "]C1";

    public Scanner(Activity activity, OnBarcodeScannedListener onBarcodeScannedCallback) {
        mOnBarcodeScannedCallback = onBarcodeScannedCallback;
        mActivity = activity;
    }

    public boolean isPaused() {
        return mPaused;
    }

    public void onPause() {
        mPaused = true;
    }

    public void onResume() {
        mPaused = false;
    }

    public boolean isActive() {
        return mActive;
    }

    public void activate() {
        mActive = true;
    }

    public void deactivate() {
        mActive = false;
    }

    public void destroy() {

    }

    public abstract void onNewIntent(Intent intent);

    /**
     * Returning true consumes the key event; every subclass shown here returns false.
     */
    public abstract boolean onKey(View v, int keyCode, KeyEvent event);
}
