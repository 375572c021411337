// Stand-in for BluetoothPrinterConnection of Zebra's printer SDK (com.zebra.android.comm): opens a
// Bluetooth serial port (RFCOMM, SPP) socket to the printer with the given MAC address through
// Android's BluetoothAdapter and writes the bytes to it.
package com.zebra.android.comm;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

public class BluetoothPrinterConnection extends ZebraPrinterConnectionA implements ZebraPrinterConnection {

    private static final UUID SERIAL_PORT_PROFILE = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final String mMacAddress;
    private BluetoothSocket mSocket;
    private OutputStream mOutputStream;

    public BluetoothPrinterConnection(String macAddress) {
        mMacAddress = macAddress;
    }

    @Override
    public void open() throws ZebraPrinterConnectionException {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            throw new ZebraPrinterConnectionException("Bluetooth is not available", null);
        }
        try {
            mSocket = adapter.getRemoteDevice(mMacAddress).createRfcommSocketToServiceRecord(SERIAL_PORT_PROFILE);
            mSocket.connect();
            mOutputStream = mSocket.getOutputStream();
        } catch (IOException | IllegalArgumentException e) {
            throw new ZebraPrinterConnectionException("Could not connect to printer " + mMacAddress + ": " + e.getMessage(), e);
        }
    }

    @Override
    public void write(byte[] data) throws ZebraPrinterConnectionException {
        try {
            mOutputStream.write(data);
            mOutputStream.flush();
        } catch (IOException e) {
            throw new ZebraPrinterConnectionException("Could not write to printer " + mMacAddress + ": " + e.getMessage(), e);
        }
    }

    @Override
    public void close() throws ZebraPrinterConnectionException {
        if (mSocket != null) {
            try {
                mSocket.close();
            } catch (IOException e) {
                throw new ZebraPrinterConnectionException("Could not close the connection to printer " + mMacAddress, e);
            } finally {
                mSocket = null;
                mOutputStream = null;
            }
        }
    }
}
