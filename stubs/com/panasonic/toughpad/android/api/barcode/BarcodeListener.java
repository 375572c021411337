// Stand-in for BarcodeListener of Panasonic's Toughpad SDK (com.panasonic.toughpad.android.api):
// hears each barcode an enabled reader reads.
package com.panasonic.toughpad.android.api.barcode;

public interface BarcodeListener {
    void onRead(BarcodeReader barcodeReader, BarcodeData barcodeData);
}
