/*
 * Drives a barcode reader through the Toughpad API. activate initializes the API once. The API
 * then calls onApiConnected, which enables one reader and registers this object as its listener.
 * onRead turns each scan into a string for the callback, and for code128 reads it strips
 * GS1_128_PREFIX and then at most one application identifier prefix. destroy tears the API down
 * again.
 */
package com.evvatro.driver.scanning.scanner.Panasonic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.evvatro.driver.scanning.scanner.Scanner;
import com.panasonic.toughpad.android.api.ToughpadApi;
import com.panasonic.toughpad.android.api.ToughpadApiListener;
import com.panasonic.toughpad.android.api.barcode.BarcodeData;
import com.panasonic.toughpad.android.api.barcode.BarcodeException;
import com.panasonic.toughpad.android.api.barcode.BarcodeListener;
import com.panasonic.toughpad.android.api.barcode.BarcodeReader;
import com.panasonic.toughpad.android.api.barcode.BarcodeReaderManager;

import java.util.List;
import java.util.concurrent.TimeoutException;

public class FZX1Scanner extends Scanner implements ToughpadApiListener, BarcodeListener {

    /**
     * Matched case-insensitively against the symbology the reader reports.
     */
    private final static String LABEL_TYPE_EAN128 = "code128";

    public FZX1Scanner(Activity contextActivity, OnBarcodeScannedListener onBarcodeScannedCallback) {
        super(contextActivity, onBarcodeScannedCallback);
        this.mScannerType = ScannerType.FZX1;
    }

    @Override
    public void activate() {
        super.activate();

        // Reader setup waits for the onApiConnected callback rather than happening here.
        if (!ToughpadApi.isAlreadyInitialized()) {
            ToughpadApi.initialize(mActivity, this);
        }
    }

    @Override
    public void deactivate() {
        super.deactivate();
    }

    @Override
    public void onApiConnected(int size) {
        List<BarcodeReader> readers = BarcodeReaderManager.getBarcodeReaders();
        for (BarcodeReader barcodeReader: readers) {
            // Only the first reader whose getBarcodeType() is 2 is used; the break after the try
            // ends the search even when enabling that reader failed.
            if (barcodeReader.getBarcodeType() == 2) {
                try {

                    // If enable throws, addBarcodeListener is skipped, the exception is only
                    // printed and no reads reach onRead.
                    barcodeReader.enable(10000);
                    barcodeReader.addBarcodeListener(this);

                } catch (BarcodeException e) {
                    e.printStackTrace();
                } catch (TimeoutException e) {
                    e.printStackTrace();
                }

                break;
            }
        }
    }

    @Override
    public void onApiDisconnected() {

    }

    @Override
    public void onRead(BarcodeReader barcodeReader, BarcodeData barcodeData) {
        String labelType = barcodeData.getSymbology();
        String barcode = barcodeData.getTextData();

        if (labelType != null && labelType.equalsIgnoreCase(LABEL_TYPE_EAN128)) {
            // Example: a code128 read of GS1_128_PREFIX + AI_401 + X becomes X. AI_401 is tested
            // before AI_00, and other symbologies pass unchanged.
            if (barcode.startsWith(GS1_128_PREFIX)) {
                barcode = barcode.substring(GS1_128_PREFIX.length());

                if (barcode.startsWith(AI_401)) {
                    barcode = barcode.substring(AI_401.length());
                } else if (barcode.startsWith(AI_00)) {
                    barcode = barcode.substring(AI_00.length());
                }
            }
        }

        // Reads still arrive while inactive; this check keeps them from being forwarded.
        if (mActive) {
            mOnBarcodeScannedCallback.onNewScannerIntent(barcode);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void destroy() {
        super.destroy();
        ToughpadApi.destroy();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        return false;
    }


}
