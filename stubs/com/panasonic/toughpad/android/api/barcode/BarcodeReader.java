// Stand-in for BarcodeReader of Panasonic's Toughpad SDK (com.panasonic.toughpad.android.api): an
// enabled reader hands each barcode given to scan(String) to its listeners.
package com.panasonic.toughpad.android.api.barcode;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeoutException;

public class BarcodeReader {

    /**
     * The symbology reported for text that starts with Code 128's symbology identifier "]C".
     */
    private static final String SYMBOLOGY_CODE128 = "code128";
    private static final String SYMBOLOGY_UNKNOWN = "unknown";

    private final int mBarcodeType;
    private final List<BarcodeListener> mListeners = new CopyOnWriteArrayList<>();
    private volatile boolean mEnabled;

    BarcodeReader(int barcodeType) {
        mBarcodeType = barcodeType;
    }

    public int getBarcodeType() {
        return mBarcodeType;
    }

    /**
     * The stand-in's reader is ready at once, so the timeout never runs out.
     */
    public void enable(long timeout) throws BarcodeException, TimeoutException {
        mEnabled = true;
    }

    public void addBarcodeListener(BarcodeListener listener) {
        mListeners.add(listener);
    }

    /**
     * What a user's scan of a barcode holding textData does. The listeners are called on the
     * calling thread, as the SDK calls them on one of its own. A disabled reader reads nothing and
     * returns false.
     */
    public boolean scan(String textData) {
        if (!mEnabled) {
            return false;
        }
        BarcodeData barcodeData = new BarcodeData(textData.startsWith("]C") ? SYMBOLOGY_CODE128 : SYMBOLOGY_UNKNOWN, textData);
        for (BarcodeListener listener : mListeners) {
            listener.onRead(this, barcodeData);
        }
        return true;
    }

    void reset() {
        mEnabled = false;
        mListeners.clear();
    }
}
