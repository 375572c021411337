/*
 * Drives a scanner whose results arrive as broadcasts rather than activity intents. The
 * constructor pushes a fixed configuration to the scanner service as a series of broadcasts and
 * marks the object paused. onResume then re-sends the scan-mode broadcast and registers this
 * object as a receiver for the result action, and onPause unregisters it and marks it paused
 * again. While it is registered, active and not paused, each result broadcast's barcode text goes
 * to the scan callback. onNewIntent and onKey do nothing, so broadcasts are the only input path.
 */
package com.evvatro.driver.scanning.scanner.NewlandNFT10;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;

import com.evvatro.driver.scanning.scanner.Scanner;

public class NewlandNFT10 extends Scanner {
    /**
     * Holds the result-action filter built on each registration. It is set to null after a
     * successful unregister and is not read anywhere else in this class.
     */
    IntentFilter filter;

    public NewlandNFT10(Activity mainActivity, OnBarcodeScannedListener onBarcodeScannedCallBack ) {
        super(mainActivity, onBarcodeScannedCallBack);

        mScannerType = ScannerType.NewlandNFT10;
        // The full symbology configuration is broadcast once per instance, here, not on each
        // resume. Only the scan-mode and auto-enter extras are sent again from
        // InitBroadcastReceiver.
        setNewlandDataWedgeConfig(mActivity);
        // Starting paused lets the first onResume pass the guard in InitBroadcastReceiver and
        // register the receiver. Without it that first registration would be skipped.
        mPaused = true;
    }

    private void InitBroadcastReceiver() {
        // The mPaused check stops a resume that arrives while already running from registering the
        // same receiver a second time. This method never clears mPaused itself.
        if (mPaused) {
            // SCAN_ACTION is the only action the receiver listens for, and onReceive expects its
            // barcode in the SCAN_BARCODE1 extra.
            final String SCAN_ACTION = "nlscan.action.SCANNER_RESULT";
            final String ACTION_BAR_SCANCFG = "ACTION_BAR_SCANCFG";
            final String EXTRA_SCAN_MODE = "EXTRA_SCAN_MODE";
            final String enter_key = "EXTRA_SCAN_AUTOENT";
            // These are the same mode 3 and auto-enter 0 values that setNewlandDataWedgeConfig
            // sends. If either value changes, change both places, because the constants are
            // duplicated rather than shared.
            int mode = 3;
            int modeEnterKey = 0;
            Intent i = new Intent(ACTION_BAR_SCANCFG);
            i.putExtra(EXTRA_SCAN_MODE, mode);
            i.putExtra(enter_key, modeEnterKey);
            mActivity.sendBroadcast(i);
            // A new filter object is built on every registration, so a resume that follows a pause
            // never reuses the cleared one.
            filter = new IntentFilter(SCAN_ACTION);
            // From Android O on, the receiver is registered as exported so the scanner service can
            // deliver results; older versions use the two-argument overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mActivity.registerReceiver(this, filter, Context.RECEIVER_EXPORTED);
            } else {
                // Before Android O there is no flags overload, so the receiver is registered
                // without an export flag.
                mActivity.registerReceiver(this, filter);
            }
        }
    }

    @Override
    public void onResume() {
        // Registration runs before super.onResume(), so the receiver is already in place when the
        // base class's resume handling runs.
        InitBroadcastReceiver();
        super.onResume();
    }

    @Override
    public void onPause() {
        // Unregisters only when not already paused, which matches the single registration made
        // from a paused state. A second onPause in a row only sets the flag again.
        if(!mPaused) {
            try {
                // A NullPointerException from this block is caught and ignored. In that case
                // filter keeps its value, but the flag below is still set.
                mActivity.unregisterReceiver(this);
                filter = null;
            }
            catch(NullPointerException ex)
            {

            }
        }
        // Set unconditionally, so the next onResume always goes through registration again.
        mPaused = true;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event)
    {
        return false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String scannerResult = "";
        // Results are dropped unless the scanner is active and not paused. Dropped results are
        // simply not forwarded, and nothing is queued.
        if (mActive && mPaused == false)
        {
            // If the broadcast lacks the SCAN_BARCODE1 extra, getStringExtra returns null. That
            // null replaces the empty-string default and is passed to the callback.
            scannerResult = intent.getStringExtra("SCAN_BARCODE1");
            mOnBarcodeScannedCallback.onNewScannerIntent(scannerResult);
        }
    }

    /**
     * This scanner's results never come through activity intents, so this hook is empty.
     */
    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void deactivate() {
        // Unlike TC55Scanner, no null result is sent to the callback here. The receiver stays
        // registered until onPause runs.
        super.deactivate();
    }

    /**
     * Sends one broadcast per setting, all through the Context passed in (the constructor passes
     * mActivity). The first sets scan mode and auto-enter. Every later one uses ACTION_BARCODE_CFG
     * with three string extras naming the symbology, the property and its value, so each intent
     * changes exactly one property of one symbology. Numbers travel as strings, for example "55"
     * rather than 55.
     */
    private void setNewlandDataWedgeConfig(Context mainActivity) {
        final String ACTION_BARCODE_CFG = "ACTION_BARCODE_CFG";
        final String ACTION_BAR_SCANCFG = "ACTION_BAR_SCANCFG";
        final String EXTRA_SCAN_MODE = "EXTRA_SCAN_MODE";
        final String enter_key = "EXTRA_SCAN_AUTOENT";
        final String CODE_ID = "CODE_ID";
        final String PROPERTY = "PROPERTY";
        final String VALUE = "VALUE";
        int mode = 3;
        int modeEnterKey = 0;
        // This is the same broadcast that InitBroadcastReceiver sends, kept as a separate copy.
        Intent i = new Intent(ACTION_BAR_SCANCFG);
        i.putExtra(EXTRA_SCAN_MODE, mode);
        i.putExtra(enter_key, modeEnterKey);
        mainActivity.sendBroadcast(i);

        //Enables decoding for Aztec Symbology.
        Intent iAztec = new Intent(ACTION_BARCODE_CFG);
        // Enable broadcasts for fourteen symbologies come first, each with PROPERTY Enable and
        // VALUE "1". The length limits and per-symbology flags follow them.
        iAztec.putExtra(CODE_ID, "AZTEC");
        iAztec.putExtra(PROPERTY, "Enable");
        iAztec.putExtra(VALUE, "1");
        mainActivity.sendBroadcast(iAztec);

        // Enables decoding for CODABAR Symbology.
        Intent iCODABAR = new Intent(ACTION_BARCODE_CFG);
        iCODABAR.putExtra(CODE_ID, "CODABAR");
        iCODABAR.putExtra(PROPERTY, "Enable");
        iCODABAR.putExtra(VALUE, "1");
        mainActivity.sendBroadcast(iCODABAR);

        // Enables decoding for CODE128 Symbology.
        Intent iCODE128 = new Intent(ACTION_BARCODE_CFG);
        iCODE128.putExtra(CODE_ID, "CODE128");
        iCODE128.putExtra(PROPERTY, "Enable");
        iCODE128.putExtra(VALUE, "1");
        mainActivity.sendBroadcast(iCODE128);

        // Enables decoding for CODE39 Symbology.
        Intent iCODE39 = new Intent(ACTION_BARCODE_CFG);
        iCODE39.putExtra(CODE_ID, "CODE39");
        iCODE39.putExtra(PROPERTY, "Enable");
        iCODE39.putExtra(VALUE, "1");
        mainActivity.sendBroadcast(iCODE39);

        // Enables decoding for DM Symbology.
        Intent iDM = new Intent(ACTION_BARCODE_CFG);
        iDM.putExtra(CODE_ID, "DM");
        iDM.putExtra(PROPERTY, "Enable");
        iDM.putExtra(VALUE, "1");
        mainActivity.sendBroadcast(iDM);

        // Enables decoding for EAN13 Symbology.
        Intent iEAN13 = new Intent(ACTION_BARCODE_CFG);
        iEAN13.putExtra(CODE_ID, "EAN13");
        iEAN13.putExtra(PROPERTY, "Enable");
        iEAN13.putExtra(VALUE, "1");
        mainActivity.sendBroadcast(iEAN13);

        // Enables decoding for EAN8 Symbology.
        Intent iEAN8 = new Intent(ACTION_BARCODE_CFG);
        iEAN8.putExtra(CODE_ID, "EAN8");
        iEAN8.putExtra(PROPERTY, "Enable");
        iEAN8.putExtra(VALUE, "1");
        mainActivity.sendBroadcast(iEAN8);

        // Enables decoding for UCCEAN128 Symbology.
        Intent iUCCEAN128 = new Intent(ACTION_BARCODE_CFG);
        iUCCEAN128.putExtra(CODE_ID, "UCCEAN128");
        iUCCEAN128.putExtra(PROPERTY, "Enable");
        iUCCEAN128.putExtra(VALUE, "1");
        mainActivity.sendBroadcast(iUCCEAN128);

        // Enables decoding for ITF Symbology.
        Intent iITF = new Intent(ACTION_BARCODE_CFG);
        iITF.putExtra(CODE_ID, "ITF");
        iITF.putExtra(PROPERTY, "Enable");
        iITF.putExtra(VALUE, "1");
        mainActivity.sendBroadcast(iITF);

        // Enables decoding for MAXIC Symbology.
        Intent iMAXIC = new Intent(ACTION_BARCODE_CFG);
        iMAXIC.putExtra(CODE_ID, "MAXIC");
        iMAXIC.putExtra(PROPERTY, "Enable");
        iMAXIC.putExtra(VALUE, "1");
        mainActivity.sendBroadcast(iMAXIC);

        // Enables decoding for PDF417 Symbology.
        Intent iPDF417 = new Intent(ACTION_BARCODE_CFG);
        iPDF417.putExtra(CODE_ID, "PDF417");
        iPDF417.putExtra(PROPERTY, "Enable");
        iPDF417.putExtra(VALUE, "1");
        mainActivity.sendBroadcast(iPDF417);

        // Enables decoding for QR Symbology.
        Intent iQR = new Intent(ACTION_BARCODE_CFG);
        iQR.putExtra(CODE_ID, "QR");
        iQR.putExtra(PROPERTY, "Enable");
        iQR.putExtra(VALUE, "1");
        mainActivity.sendBroadcast(iQR);

        // Enables decoding for UPCA Symbology.
        Intent iUPCA = new Intent(ACTION_BARCODE_CFG);
        iUPCA.putExtra(CODE_ID, "UPCA");
        iUPCA.putExtra(PROPERTY, "Enable");
        iUPCA.putExtra(VALUE, "1");
        mainActivity.sendBroadcast(iUPCA);

        // Enables decoding for UPCE Symbology.
        Intent iUPCE = new Intent(ACTION_BARCODE_CFG);
        iUPCE.putExtra(CODE_ID, "UPCE");
        iUPCE.putExtra(PROPERTY, "Enable");
        iUPCE.putExtra(VALUE, "1");
        mainActivity.sendBroadcast(iUPCE);

        // set CODABAR symbology min length.
        Intent iCODABAR_MIN = new Intent(ACTION_BARCODE_CFG);
        // Minlen and Maxlen are sent as a pair per symbology: CODABAR 6 to 55, CODE128 1 to 55,
        // CODE39 1 to 55, ITF 4 to 55. When changing one bound, keep min no greater than max.
        iCODABAR_MIN.putExtra(CODE_ID, "CODABAR");
        iCODABAR_MIN.putExtra(PROPERTY, "Minlen");
        iCODABAR_MIN.putExtra(VALUE, "6");
        mainActivity.sendBroadcast(iCODABAR_MIN);

        // set CODABAR symbology max length.
        Intent iCODABAR_MAX = new Intent(ACTION_BARCODE_CFG);
        iCODABAR_MAX.putExtra(CODE_ID, "CODABAR");
        iCODABAR_MAX.putExtra(PROPERTY, "Maxlen");
        iCODABAR_MAX.putExtra(VALUE, "55");
        mainActivity.sendBroadcast(iCODABAR_MAX);

        // set CODE128 symbology min length.
        Intent iCODE128_MIN = new Intent(ACTION_BARCODE_CFG);
        iCODE128_MIN.putExtra(CODE_ID, "CODE128");
        iCODE128_MIN.putExtra(PROPERTY, "Minlen");
        iCODE128_MIN.putExtra(VALUE, "1");
        mainActivity.sendBroadcast(iCODE128_MIN);

        // set CODE128 symbology max length.
        Intent iCODE128_MAX = new Intent(ACTION_BARCODE_CFG);
        iCODE128_MAX.putExtra(CODE_ID, "CODE128");
        iCODE128_MAX.putExtra(PROPERTY, "Maxlen");
        iCODE128_MAX.putExtra(VALUE, "55");
        mainActivity.sendBroadcast(iCODE128_MAX);

        // set CODE39 symbology min length.
        Intent iCODE39_MIN = new Intent(ACTION_BARCODE_CFG);
        iCODE39_MIN.putExtra(CODE_ID, "CODE39");
        iCODE39_MIN.putExtra(PROPERTY, "Minlen");
        iCODE39_MIN.putExtra(VALUE, "1");
        mainActivity.sendBroadcast(iCODE39_MIN);

        // set CODE39 symbology max length.
        Intent iCODE39_MAX = new Intent(ACTION_BARCODE_CFG);
        iCODE39_MAX.putExtra(CODE_ID, "CODE39");
        iCODE39_MAX.putExtra(PROPERTY, "Maxlen");
        iCODE39_MAX.putExtra(VALUE, "55");
        mainActivity.sendBroadcast(iCODE39_MAX);

        // Enable/Disables decoding CODE39 Check symbology.
        Intent iCODE39_Check = new Intent(ACTION_BARCODE_CFG);
        // CODE39 receives four further properties, Check, TrsmtChkChar, TrsmtStasrtStop and
        // FullAscii, and each one is sent with VALUE "0".
        iCODE39_Check.putExtra(CODE_ID, "CODE39");
        iCODE39_Check.putExtra(PROPERTY, "Check");
        iCODE39_Check.putExtra(VALUE, "0");
        mainActivity.sendBroadcast(iCODE39_Check);

        // Enables/Disables transmit CODE39 Check symbology.
        Intent iCODE39_TrsmtChkChar = new Intent(ACTION_BARCODE_CFG);
        iCODE39_TrsmtChkChar.putExtra(CODE_ID, "CODE39");
        iCODE39_TrsmtChkChar.putExtra(PROPERTY, "TrsmtChkChar");
        iCODE39_TrsmtChkChar.putExtra(VALUE, "0");
        mainActivity.sendBroadcast(iCODE39_TrsmtChkChar);

        //Enable/Disable transmit CODE39 Start/Stop value.
        Intent iCODE39_TrsmtStasrtStop = new Intent(ACTION_BARCODE_CFG);
        iCODE39_TrsmtStasrtStop.putExtra(CODE_ID, "CODE39");
        iCODE39_TrsmtStasrtStop.putExtra(PROPERTY, "TrsmtStasrtStop");
        iCODE39_TrsmtStasrtStop.putExtra(VALUE, "0");
        mainActivity.sendBroadcast(iCODE39_TrsmtStasrtStop);

        //Enable/Disable To Full ASCII
        Intent iCODE39_FullAscii = new Intent(ACTION_BARCODE_CFG);
        iCODE39_FullAscii.putExtra(CODE_ID, "CODE39");
        iCODE39_FullAscii.putExtra(PROPERTY, "FullAscii");
        iCODE39_FullAscii.putExtra(VALUE, "0");
        mainActivity.sendBroadcast(iCODE39_FullAscii);

        // set ITF symbology min length.
        Intent iITF_MIN = new Intent(ACTION_BARCODE_CFG);
        iITF_MIN.putExtra(CODE_ID, "ITF");
        iITF_MIN.putExtra(PROPERTY, "Minlen");
        iITF_MIN.putExtra(VALUE, "4");
        mainActivity.sendBroadcast(iITF_MIN);

        // set ITF symbology max length.
        Intent iITF_MAX = new Intent(ACTION_BARCODE_CFG);
        iITF_MAX.putExtra(CODE_ID, "ITF");
        iITF_MAX.putExtra(PROPERTY, "Maxlen");
        iITF_MAX.putExtra(VALUE, "55");
        mainActivity.sendBroadcast(iITF_MAX);

        //Enable/Disable check ITF symbology.
        Intent iITF_check = new Intent(ACTION_BARCODE_CFG);
        // ITF's Check and TrsmtChkChar both get "0", the same as CODE39, while its VerifyTimes
        // below is set to "1".
        iITF_check.putExtra(CODE_ID, "ITF");
        iITF_check.putExtra(PROPERTY, "Check");
        iITF_check.putExtra(VALUE, "0");
        mainActivity.sendBroadcast(iITF_check);

        //Enable/Disable transmit ITF Check Symbology.
        Intent iITF_TrsmtChkChar = new Intent(ACTION_BARCODE_CFG);
        iITF_TrsmtChkChar.putExtra(CODE_ID, "ITF");
        iITF_TrsmtChkChar.putExtra(PROPERTY, "TrsmtChkChar");
        iITF_TrsmtChkChar.putExtra(VALUE, "0");
        mainActivity.sendBroadcast(iITF_TrsmtChkChar);

        //Set ITF symbology verify times.
        Intent iITF_VerifyTimes = new Intent(ACTION_BARCODE_CFG);
        iITF_VerifyTimes.putExtra(CODE_ID, "ITF");
        iITF_VerifyTimes.putExtra(PROPERTY, "VerifyTimes");
        iITF_VerifyTimes.putExtra(VALUE, "1");
        mainActivity.sendBroadcast(iITF_VerifyTimes);

        //Enable/Disable transmit UPCA check code.
        Intent iUPCA_TrsmtChkChar = new Intent(ACTION_BARCODE_CFG);
        // UPCA sends "1" for both TrsmtChkChar and TrsmtSysDigit, whereas UPCE below sends "0" for
        // the same two properties.
        iUPCA_TrsmtChkChar.putExtra(CODE_ID, "UPCA");
        iUPCA_TrsmtChkChar.putExtra(PROPERTY, "TrsmtChkChar");
        iUPCA_TrsmtChkChar.putExtra(VALUE, "1");
        mainActivity.sendBroadcast(iUPCA_TrsmtChkChar);


        //Enable/Disable transmit UPCA  System Digit.
        Intent iUPCA_TrsmtSysDigit = new Intent(ACTION_BARCODE_CFG);
        iUPCA_TrsmtSysDigit.putExtra(CODE_ID, "UPCA");
        iUPCA_TrsmtSysDigit.putExtra(PROPERTY, "TrsmtSysDigit");
        iUPCA_TrsmtSysDigit.putExtra(VALUE, "1");
        mainActivity.sendBroadcast(iUPCA_TrsmtSysDigit);

        //Enable/Disable transmit UPCE Checkcode.
        Intent iUPCE_TrsmtChkChar = new Intent(ACTION_BARCODE_CFG);
        iUPCE_TrsmtChkChar.putExtra(CODE_ID, "UPCE");
        iUPCE_TrsmtChkChar.putExtra(PROPERTY, "TrsmtChkChar");
        iUPCE_TrsmtChkChar.putExtra(VALUE, "0");
        mainActivity.sendBroadcast(iUPCE_TrsmtChkChar);

        //Enable/Disable transmit UPCE System Digit
        Intent iUPCE_TrsmtSysDigit = new Intent(ACTION_BARCODE_CFG);
        iUPCE_TrsmtSysDigit.putExtra(CODE_ID, "UPCE");
        iUPCE_TrsmtSysDigit.putExtra(PROPERTY, "TrsmtSysDigit");
        iUPCE_TrsmtSysDigit.putExtra(VALUE, "0");
        mainActivity.sendBroadcast(iUPCE_TrsmtSysDigit);

        //Set UPCE symbology message type.
        Intent iUPCE_MSGTOUPCA = new Intent(ACTION_BARCODE_CFG);
        // This is the last broadcast of the sequence, and its VALUE is "0". The broadcasts go out
        // in source order.
        iUPCE_MSGTOUPCA.putExtra(CODE_ID, "UPCE");
        iUPCE_MSGTOUPCA.putExtra(PROPERTY, "MsgToupca");
        iUPCE_MSGTOUPCA.putExtra(VALUE, "0");
        mainActivity.sendBroadcast(iUPCE_MSGTOUPCA);
    }
}
