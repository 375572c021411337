// Stand-in for ZebraPrinterConnectionA of Zebra's printer SDK (com.zebra.android.comm): the base
// class the app's zebra.BluetoothPrinterConnection extends; the app uses none of its members, so
// it has none.
package com.zebra.android.comm;

public abstract class ZebraPrinterConnectionA {
}
