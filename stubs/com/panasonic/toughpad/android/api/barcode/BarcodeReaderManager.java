// Stand-in for BarcodeReaderManager of Panasonic's Toughpad SDK (com.panasonic.toughpad.android.api):
// lists the device's barcode readers; this device has one, of the type FZX1Scanner uses (2).
package com.panasonic.toughpad.android.api.barcode;

import java.util.Collections;
import java.util.List;

public class BarcodeReaderManager {

    private static final List<BarcodeReader> sBarcodeReaders = Collections.singletonList(new BarcodeReader(2));

    public static List<BarcodeReader> getBarcodeReaders() {
        return sBarcodeReaders;
    }

    /**
     * Called when the API ends.
     */
    public static void reset() {
        for (BarcodeReader barcodeReader : sBarcodeReaders) {
            barcodeReader.reset();
        }
    }
}
