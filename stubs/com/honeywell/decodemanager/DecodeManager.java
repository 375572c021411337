// Stand-in for DecodeManager of Honeywell's legacy decode SDK (com.honeywell.decodemanager), which
// can't be had here. A decode started with doDecode reads the barcode given to scan(String) and
// reports to the handler as the SDK does: message 4096 with a DecodeResult in msg.obj, or 4097
// when nothing was read before the timeout.
package com.honeywell.decodemanager;

import android.content.Context;
import android.os.Handler;

import com.honeywell.decodemanager.barcode.DecodeResult;

import java.io.IOException;

public class DecodeManager {

    private static final int DECODE_SUCCESS = 4096;
    private static final int DECODE_FAILURE = 4097;

    /**
     * The device has one imager; the manager created last (and not yet released) owns it.
     */
    private static DecodeManager sCurrent;
    /**
     * The barcode in front of the imager, read by the running decode or by the next one.
     */
    private static String sPresented;

    private final Handler mHandler;
    private boolean mDecoding;
    private int mDecodeNumber;

    public DecodeManager(Context context, Handler handler) {
        mHandler = handler;
        synchronized (DecodeManager.class) {
            sCurrent = this;
        }
    }

    /**
     * What a user's scan does: puts the barcode in front of the imager. A running decode reads it
     * at once, else the next doDecode does.
     */
    public static void scan(String barcode) {
        synchronized (DecodeManager.class) {
            sPresented = barcode;
            if (sCurrent != null && sCurrent.mDecoding) {
                sCurrent.read();
            }
        }
    }

    /**
     * Starts a decode that ends with a read, with cancelDecode, or after timeout milliseconds with
     * message 4097.
     */
    public void doDecode(int timeout) {
        synchronized (DecodeManager.class) {
            mDecoding = true;
            final int decodeNumber = ++mDecodeNumber;
            if (sCurrent == this && sPresented != null) {
                read();
                return;
            }
            mHandler.postDelayed(() -> {
                synchronized (DecodeManager.class) {
                    if (mDecoding && mDecodeNumber == decodeNumber) {
                        mDecoding = false;
                        mHandler.obtainMessage(DECODE_FAILURE).sendToTarget();
                    }
                }
            }, timeout);
        }
    }

    public void cancelDecode() {
        synchronized (DecodeManager.class) {
            mDecoding = false;
        }
    }

    public void release() throws IOException {
        synchronized (DecodeManager.class) {
            mDecoding = false;
            if (sCurrent == this) {
                sCurrent = null;
            }
        }
    }

    private void read() {
        mDecoding = false;
        mHandler.obtainMessage(DECODE_SUCCESS, new DecodeResult(sPresented)).sendToTarget();
        sPresented = null;
    }
}
