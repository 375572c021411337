// Stand-in for BarcodeReadEvent of Honeywell's Data Collection SDK (com.honeywell.aidc): one
// decoded barcode.
package com.honeywell.aidc;

import java.util.EventObject;

public class BarcodeReadEvent extends EventObject {

    private final String mBarcodeData;

    BarcodeReadEvent(BarcodeReader source, String barcodeData) {
        super(source);
        mBarcodeData = barcodeData;
    }

    public String getBarcodeData() {
        return mBarcodeData;
    }
}
