// Stand-in for AidcManager of Honeywell's Data Collection SDK (com.honeywell.aidc), which can't be
// had here: it hands out the device's barcode reader, created asynchronously as the SDK's service
// would be bound.
package com.honeywell.aidc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AidcManager {

    public interface CreatedCallback {
        void onCreated(AidcManager aidcManager);
    }

    private BarcodeReader mBarcodeReader;

    private AidcManager() {
    }

    /**
     * The manager reaches the callback later on the main thread, never within this call.
     */
    public static void create(Context context, CreatedCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onCreated(new AidcManager()));
    }

    public BarcodeReader createBarcodeReader() {
        mBarcodeReader = new BarcodeReader();
        return mBarcodeReader;
    }

    /**
     * Closes the reader this manager created, too.
     */
    public void close() {
        if (mBarcodeReader != null) {
            mBarcodeReader.close();
            mBarcodeReader = null;
        }
    }
}
