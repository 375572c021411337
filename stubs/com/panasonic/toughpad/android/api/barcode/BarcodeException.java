// Stand-in for BarcodeException of Panasonic's Toughpad SDK (com.panasonic.toughpad.android.api):
// a reader that could not do what was asked.
package com.panasonic.toughpad.android.api.barcode;

public class BarcodeException extends Exception {
}
