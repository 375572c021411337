// Stand-in for ZebraPrinterConnectionException of Zebra's printer SDK (com.zebra.android.comm): a
// printer connection that failed to open, write or close.
package com.zebra.android.comm;

public class ZebraPrinterConnectionException extends Exception {

    public ZebraPrinterConnectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
