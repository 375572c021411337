package com.evvatro.driver.scanning.scanner.HoneywellCT50;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.evvatro.driver.MainView;
import com.evvatro.driver.scanning.scanner.Scanner;
import com.honeywell.aidc.BarcodeFailureEvent;
import com.honeywell.aidc.BarcodeReadEvent;
import com.honeywell.aidc.BarcodeReader;

/**
 * Reads barcodes through the Honeywell AIDC reader that MainView creates, by its listener callbacks
 * instead of intents. That is why onNewIntent and onReceive stay empty.
 */
public class HoneywellCT50 extends Scanner implements BarcodeReader.BarcodeListener {

    private BarcodeReader mBarcodeReader;

    public HoneywellCT50(Activity contextActivity, OnBarcodeScannedListener onBarcodeScannedCallback) {
        super(contextActivity, onBarcodeScannedCallback);
        this.mScannerType = ScannerType.HoneyWellCT50;
    }

    @Override
    public void activate() {
        super.activate();
        claimReader();
    }

    @Override
    public void deactivate() {
        super.deactivate();
        if (mBarcodeReader != null) {
            mBarcodeReader.removeBarcodeListener(this);
            mBarcodeReader = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // MainView releases the claim in onStop.
        if (mActive) {
            claimReader();
        }
    }

    /**
     * MainView creates the reader asynchronously, so it may still be missing here; the next
     * activate or onResume then attaches it.
     */
    private void claimReader() {
        BarcodeReader barcodeReader = MainView.barcodeReader;
        if (barcodeReader == null) {
            return;
        }
        if (mBarcodeReader != barcodeReader) {
            barcodeReader.addBarcodeListener(this);
            mBarcodeReader = barcodeReader;
        }
        barcodeReader.claim();
    }

    @Override
    public void onBarcodeEvent(BarcodeReadEvent event) {
        String barcode = event.getBarcodeData();

        // ]C1 is the GS1-128 symbology identifier, and without it nothing is stripped. Example:
        // ]C140112345 gives 12345, and ]C100376 gives 376.
        if (barcode.startsWith(GS1_128_PREFIX)) {
            barcode = barcode.substring(GS1_128_PREFIX.length());

            if (barcode.startsWith(AI_401)) {
                barcode = barcode.substring(AI_401.length());
            } else if (barcode.startsWith(AI_00)) {
                barcode = barcode.substring(AI_00.length());
            }
        }

        // The reader calls back on its own thread, so the result is passed on from the UI thread.
        final String text = barcode;
        mActivity.runOnUiThread(() -> {
            if (mActive && !mPaused) {
                mOnBarcodeScannedCallback.onNewScannerIntent(text);
            }
        });
    }

    @Override
    public void onFailureEvent(BarcodeFailureEvent event) {

    }

    @Override
    public void onReceive(Context context, Intent intent) {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        return false;
    }
}
