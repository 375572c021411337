// Stand-in for ToughpadApi of Panasonic's Toughpad SDK (com.panasonic.toughpad.android.api): starts
// and ends the API; the listener hears of the connection later on the main thread, as the SDK's
// service would be bound.
package com.panasonic.toughpad.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.panasonic.toughpad.android.api.barcode.BarcodeReaderManager;

public class ToughpadApi {

    private static final int API_VERSION = 1;

    private static boolean sInitialized;

    public static synchronized boolean isAlreadyInitialized() {
        return sInitialized;
    }

    public static synchronized void initialize(Context context, ToughpadApiListener listener) {
        sInitialized = true;
        new Handler(Looper.getMainLooper()).post(() -> listener.onApiConnected(API_VERSION));
    }

    /**
     * Ends the API; the readers are disabled and forget their listeners.
     */
    public static synchronized void destroy() {
        sInitialized = false;
        BarcodeReaderManager.reset();
    }
}
