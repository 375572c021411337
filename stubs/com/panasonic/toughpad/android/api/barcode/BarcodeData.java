// Stand-in for BarcodeData of Panasonic's Toughpad SDK (com.panasonic.toughpad.android.api): one
// read barcode, its symbology and text.
package com.panasonic.toughpad.android.api.barcode;

public class BarcodeData {

    private final String mSymbology;
    private final String mTextData;

    BarcodeData(String symbology, String textData) {
        mSymbology = symbology;
        mTextData = textData;
    }

    public String getSymbology() {
        return mSymbology;
    }

    public String getTextData() {
        return mTextData;
    }
}
