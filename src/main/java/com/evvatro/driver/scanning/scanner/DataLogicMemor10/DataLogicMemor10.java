/*
 * Receives decoded barcodes from the Datalogic DecodeWedge as broadcasts and forwards the barcode
 * string to the listener. onResume registers this object as a receiver for the decode action and
 * category while it is still paused, and then the base onResume clears the pause flag. onPause
 * unregisters it and marks it paused. Broadcasts are forwarded only while the scanner is both
 * active and not paused, so activate is needed as well as onResume.
 */
package com.evvatro.driver.scanning.scanner.DataLogicMemor10;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;

import com.evvatro.driver.scanning.scanner.Scanner;

public class DataLogicMemor10 extends Scanner {

    public DataLogicMemor10(Activity activity, OnBarcodeScannedListener onBarcodeScannedCallback) {
        super(activity, onBarcodeScannedCallback);
        mScannerType = ScannerType.DataLogicMemor10;
        // Starting paused lets the first onResume register the receiver.
        mPaused = true;
    }

    /**
     * Action for broadcast receiver intent.
     */
    public static final String ACTION_BROADCAST_RECEIVER = "com.datalogic.decodewedge.decode_action";

    /**
     * Category for the DecodeWedge intent.
     */
    public static final String CATEGORY_BROADCAST_RECEIVER = "com.datalogic.decodewedge.decode_category";

    /**
     * Extra name of the barcode string.
     */
    public static final String EXTRA_DATA_STRING = "com.datalogic.decode.intentwedge.barcode_string";

    /**
     * Extra name of the barcode type.
     */
    public static final String EXTRA_TYPE = "com.datalogic.decode.intentwedge.barcode_type";

    IntentFilter filter;

    private void InitBroadcastReceiver() {
        // The pause check stops a second onResume in a row from registering again, because mPaused
        // is already false by then.
        if (mPaused) {
            filter = new IntentFilter();
            filter.addAction(ACTION_BROADCAST_RECEIVER);
            filter.addCategory(CATEGORY_BROADCAST_RECEIVER);

            // The flags overload exists from API 26; older versions use the plain overload. The
            // receiver is exported so the scanner service can deliver results.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mActivity.registerReceiver(this, filter, Context.RECEIVER_EXPORTED);
            } else {
                mActivity.registerReceiver(this, filter);
            }
        }
    }

    @Override
    public void onResume() {
        // Must run before super.onResume, since registration only happens while mPaused is still
        // true.
        InitBroadcastReceiver();
        super.onResume();
    }

    @Override
    public void onPause() {
        if (!mPaused) {
            try {
                // Unregistering only when not paused matches the state in which registration took
                // place.
                mActivity.unregisterReceiver(this);
                filter = null;
            } catch (NullPointerException ignored) {
            }
        }
        mPaused = true;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Both flags must hold, so a broadcast that arrives while the scanner is inactive or
        // paused is dropped.
        if (mActive && !mPaused) //important!
        {
            if (intent.getAction().equals(ACTION_BROADCAST_RECEIVER)) {
                String data = intent.getStringExtra(EXTRA_DATA_STRING);
                String type = intent.getStringExtra(EXTRA_TYPE);

                // Only the barcode string is passed to the listener.
                mOnBarcodeScannedCallback.onNewScannerIntent(data);
            }
        }
    }

    @Override
    public void deactivate() {
        super.deactivate();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onNewIntent(Intent intent) {
        return;
    }
}
