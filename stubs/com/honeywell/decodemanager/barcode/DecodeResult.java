// Stand-in for DecodeResult of Honeywell's legacy decode SDK (com.honeywell.decodemanager): the
// text of one decoded barcode.
package com.honeywell.decodemanager.barcode;

public class DecodeResult {

    public String barcodeData;

    public DecodeResult(String barcodeData) {
        this.barcodeData = barcodeData;
    }
}
