// Stand-in for BarcodeReader of Honeywell's Data Collection SDK (com.honeywell.aidc): a claimed,
// open reader hands each barcode given to scan(String) to its listeners, as the device's imager
// would after a trigger pull.
package com.honeywell.aidc;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BarcodeReader {

    public interface BarcodeListener {
        void onBarcodeEvent(BarcodeReadEvent event);

        void onFailureEvent(BarcodeFailureEvent event);
    }

    private final List<BarcodeListener> mListeners = new CopyOnWriteArrayList<>();
    private boolean mClaimed;
    private boolean mClosed;

    BarcodeReader() {
    }

    public synchronized void claim() {
        if (!mClosed) {
            mClaimed = true;
        }
    }

    /**
     * Drops the claim; the reader stays open and can be claimed again.
     */
    public synchronized void release() {
        mClaimed = false;
    }

    public synchronized void close() {
        mClaimed = false;
        mClosed = true;
        mListeners.clear();
    }

    public void addBarcodeListener(BarcodeListener listener) {
        mListeners.add(listener);
    }

    public void removeBarcodeListener(BarcodeListener listener) {
        mListeners.remove(listener);
    }

    /**
     * What a user's scan of a barcode holding data does; null or empty data is a read that
     * decoded nothing. The listeners are called on the calling thread, as the SDK calls them on one
     * of its own. A reader that is not claimed reads nothing and returns false.
     */
    public boolean scan(String data) {
        synchronized (this) {
            if (!mClaimed) {
                return false;
            }
        }
        for (BarcodeListener listener : mListeners) {
            if (data == null || data.isEmpty()) {
                listener.onFailureEvent(new BarcodeFailureEvent(this));
            } else {
                listener.onBarcodeEvent(new BarcodeReadEvent(this, data));
            }
        }
        return true;
    }
}
