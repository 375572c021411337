/*
 * Turns result intents delivered to the activity into scan callbacks. onNewIntent reads the label
 * type, the decoded text and a ScanType extra. For EAN128 results it strips a leading prefix,
 * chosen by whether a shipment or a package is being scanned, then passes the text on. onResume,
 * onPause, onReceive and onKey do nothing, so activity intents are the only input path.
 */
package com.evvatro.driver.scanning.scanner.Motorola;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.evvatro.driver.ScannerListFragment;
import com.evvatro.driver.scanning.scanner.Scanner;

public class TC55Scanner extends Scanner
{
    private static final String LABEL_TYPE_EAN128 = "LABEL-TYPE-EAN128";
    private static final String LABEL_TYPE_TAG = "com.motorolasolutions.emdk.datawedge.label_type";
    private static final String DATA_STRING_TAG = "com.motorolasolutions.emdk.datawedge.data_string";

    public TC55Scanner(Activity mainActivity, OnBarcodeScannedListener onBarcodeScannedCallBack ) {
        super(mainActivity, onBarcodeScannedCallBack);
        // Nothing else in this class sets mPaused, so the paused check in onNewIntent sees this
        // false value unless the base class changes it.
        mPaused = false;
        mScannerType = ScannerType.TC55;
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (mActive && mPaused == false)
        {

            String labelType = intent.getStringExtra(LABEL_TYPE_TAG);
            String decodedData = intent.getExtras().getString(DATA_STRING_TAG);
            ScannerListFragment.ScanTypes scanType = (ScannerListFragment.ScanTypes)intent.getExtras().get("ScanType");
            if(labelType != null)
            {
                // For example, an EAN128 shipment result whose text starts with AI_401 is passed
                // on without that prefix. Any other label type, or a missing one, passes the text
                // on unchanged.
                if(labelType.equalsIgnoreCase(LABEL_TYPE_EAN128))
                {
                    if(scanType == ScannerListFragment.ScanTypes.Shipment)
                    {
                        //Trim first 3 characters
                        if(decodedData.startsWith(AI_401))
                        {
                            decodedData = decodedData.substring(AI_401.length());
                        }
                    }
                    else if(scanType == ScannerListFragment.ScanTypes.Package)
                    {
                        //Remove the leading "00"
                        if(decodedData.startsWith(AI_00))
                        {
                            decodedData = decodedData.substring(AI_00.length());
                        }
                    }
                }
            }
            // Called whether or not a prefix was removed. decodedData is null here if the data
            // extra was absent.
            mOnBarcodeScannedCallback.onNewScannerIntent(decodedData);
        }
    }

    @Override
    public void onResume()
    {
    }

    @Override
    public void onPause()
    {
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
    }

    @Override
    public void deactivate()
    {
        super.deactivate();
        // Runs after the base deactivation, so listeners receive a null result when this scanner
        // is switched off.
        mOnBarcodeScannedCallback.onNewScannerIntent(null);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event)
    {
        return false;
    }
}
