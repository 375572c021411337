/*
 * Drives a Honeywell DecodeManager for the D7800 from hardware keys and routes decoded barcodes to
 * a ScannerListFragment. The constructor creates the shared manager and loads sounds without
 * setting the active flag, so keys are handled only after activate and onResume. A scan key press
 * starts a decode on a new thread, the key release cancels it, and Enter shows an end-of-scanning
 * toast and calls handleScan with null. ScanResultHandler receives the manager's messages, plays a
 * sound, and passes the barcode text to the static fragment. deactivate releases the manager and
 * cleans up sounds; activate recreates them.
 */
package com.evvatro.driver.scanning.scanner.Honeywell;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.honeywell.decodemanager.DecodeManager;
import com.honeywell.decodemanager.barcode.DecodeResult;
import com.evvatro.driver.R;
import com.evvatro.driver.ScannerListFragment;
import com.evvatro.driver.scanning.SoundManager;
import com.evvatro.driver.scanning.scanner.Scanner;
import com.evvatro.driver.utility.Util;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class D7800 extends Scanner {

    private final int SCANKEY = 148;
    static private ScannerListFragment mActivity;
    static private DecodeManager mDecodeManager;

    public D7800(ScannerListFragment activity, OnBarcodeScannedListener onBarcodeScannedCallback) {
        super(activity.getActivity(), onBarcodeScannedCallback);
        mScannerType = ScannerType.D7800;
        // The static field is replaced, so every instance reports to the fragment given most
        // recently.
        mActivity = activity;

        try {
            // Reused if an earlier instance created it; deactivate releases it and activate
            // creates it again.
            if (mDecodeManager == null) {
                mDecodeManager = new DecodeManager(mActivity.getActivity(), new ScanResultHandler(mActivity));
            }

            SoundManager.getInstance();
            SoundManager.initSounds(mActivity.getActivity().getBaseContext());
            SoundManager.loadSounds();
        } catch (Exception ex) {
            Util.logError(ex);
        }
    }

    static public class ScanResultHandler extends Handler {
        private final WeakReference<ScannerListFragment> mfragment;

        ScanResultHandler(ScannerListFragment fragment) {
            this.mfragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {

            // Message 4096 delivers a result, 4097 plays sound 2, 4098 is ignored, and any other
            // code goes to the parent Handler.
            switch (msg.what) {
                case 4096:
                    DecodeResult decodeResult = (DecodeResult) msg.obj;

                    SoundManager.playSound(1, 1);

                    // Message 4096 plays sound 1 and passes the decoded text to handleScan when
                    // the fragment has a scan handler.
                    if (mfragment.get().mScanHandler != null) {
                        mActivity.handleScan(decodeResult.barcodeData, false, false);
                    }

                    break;
                case 4097:
                    SoundManager.playSound(2, 1);
                    return;
                case 4098:
                    break;
                default:
                    // Pass the message to the parent
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        return;
    }

    @Override
    public void onNewIntent(Intent intent) {
        return;
    }

    @Override
    public void activate() {
        super.activate();
        // A null manager here means deactivate released it or the constructor failed to create it,
        // so it is built again.
        if (mDecodeManager == null) {
            mDecodeManager = new DecodeManager(mActivity.getActivity(), new ScanResultHandler(mActivity));
        }
        try {
            // Sounds are reloaded because deactivate cleaned them up.
            SoundManager.initSounds(mActivity.getActivity().getBaseContext());
            SoundManager.loadSounds();
        } catch (Exception ex) {
            Util.logError(ex);
        }
    }

    @Override
    public void deactivate() {
        super.deactivate();

        SoundManager.cleanup();
        if (mDecodeManager != null) {
            try {
                // Nulling the manager only after a successful release makes the next activate
                // create a fresh one.
                mDecodeManager.release();
                mDecodeManager = null;
            } catch (IOException ex) {
                Util.logError(ex);
            }
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (!mActive || mPaused) {
            return false;
        }

        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // Scan codes 148, 87 and 88 are all treated as the trigger.
            if (event.getScanCode() == SCANKEY || event.getScanCode() == 87 || event.getScanCode() == 88) {
                // doDecode runs with an argument of 5000 on a separate thread so the key callback
                // is not blocked.
                new Thread(() -> {
                    try {
                        mDecodeManager.doDecode(5000);
                    } catch (Exception ex) {
                        Util.logError(ex);
                    }
                }).start();
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

                Toast.makeText(mActivity.getActivity(), R.string.end_scanning_toast, Toast.LENGTH_LONG).show();
                // The null barcode goes to handleScan after the end-of-scanning toast.
                mActivity.handleScan(null, false, false);
            }
        } else if (event.getAction() == KeyEvent.ACTION_UP) {
            if (event.getScanCode() == SCANKEY || event.getScanCode() == 87 || event.getScanCode() == 88) {
                try {
                    // Releasing the trigger cancels any decode still running.
                    mDecodeManager.cancelDecode();
                } catch (Exception ex) {
                    Util.logError(ex);
                }
            }
        }
        // The event is never consumed, whatever key was handled.
        return false;
    }
}
