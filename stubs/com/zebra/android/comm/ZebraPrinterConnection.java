// Stand-in for ZebraPrinterConnection of Zebra's printer SDK (com.zebra.android.comm), which can't
// be had here: a connection to a printer that takes raw bytes (e.g. CPCL).
package com.zebra.android.comm;

public interface ZebraPrinterConnection {
    void open() throws ZebraPrinterConnectionException;

    void write(byte[] data) throws ZebraPrinterConnectionException;

    void close() throws ZebraPrinterConnectionException;
}
