/*
 * Shows a full-screen camera barcode scanner limited to the formats the caller passes in the
 * "barcodeFormats" intent extra, and returns the first decoded text. onCreate reads the flash and
 * autofocus flags from shared preferences, builds the scanner view and wires two toggle buttons.
 * onResume registers this activity as the result handler and starts the camera with those flags,
 * and onPause stops the camera and writes the flags back. handleResult beeps, puts the text under
 * "SCAN_RESULT" on the launching intent and finishes with RESULT_OK.
 */
package com.evvatro.driver;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.ArrayList;
import java.util.List;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class BarcodeScannerActivity extends Activity implements ZXingScannerView.ResultHandler
{

    /**
     * Keys under which the flash and autofocus toggles persist in the "sharedSettings" preferences
     * between scanner launches.
     */
    private static final String FLASH_STATE        = "FLASH_STATE";
    private static final String AUTO_FOCUS_STATE   = "AUTO_FOCUS_STATE";

    private ZXingScannerView mScannerView;
    private boolean          mFlash;
    private boolean          mAutoFocus;
    /**
     * Positions in ZXingScannerView.ALL_FORMATS chosen for this scan; null or empty makes
     * setupFormats rebuild it.
     */
    private ArrayList<Integer> mSelectedIndices;
    /**
     * Passed unchanged to startCamera on every resume; nothing in this class reassigns it.
     */
    private int              mCameraId = -1;

    private ImageButton      flashButton;
    private ImageButton      autoFocusButton;

    private MediaPlayer mediaPlayer;
    private SharedPreferences sharedPrefs;

    @Override
    public void onCreate(Bundle state)
    {
        super.onCreate(state);

        sharedPrefs = getSharedPreferences("sharedSettings", MODE_PRIVATE);
        mFlash = sharedPrefs.getBoolean(FLASH_STATE, false);
        // With nothing stored yet, flash starts off and autofocus starts on.
        mAutoFocus = sharedPrefs.getBoolean(AUTO_FOCUS_STATE, true);
        if(state == null)
        {
            mSelectedIndices = null;
        }

        setContentView(R.layout.activity_full_scanner);
        ViewGroup contentFrame = ((ViewGroup) this.findViewById(R.id.scannerLinearLayout)).findViewById(R.id.content_frame);
        mScannerView = new ZXingScannerView(this);
        // The scanner view is created first so that setupFormats finds it non-null and applies the
        // formats before the view is added to the frame.
        setupFormats(getIntent().getIntegerArrayListExtra("barcodeFormats"));
        contentFrame.addView(mScannerView);


        flashButton = ((ViewGroup) this.findViewById(R.id.scannerLinearLayout)).findViewById(R.id.flashButton);
        // Each tap flips the flag, swaps the icon and pushes the flag to the running camera; the
        // new value is saved only in onPause.
        flashButton.setOnClickListener((view) -> {
            mFlash = !mFlash;
            setFlashAndFocusImages();
            mScannerView.setFlash(mFlash);
        });

        autoFocusButton = ((ViewGroup) this.findViewById(R.id.scannerLinearLayout)).findViewById(R.id.autoFocusButton);
        autoFocusButton.setOnClickListener((view) -> {
            mAutoFocus = !mAutoFocus;
            setFlashAndFocusImages();
            mScannerView.setAutoFocus(mAutoFocus);
        });

        // Sets the first icons from the flags loaded from preferences.
        setFlashAndFocusImages();

        // Created once per activity and released in onDestroy.
        mediaPlayer = MediaPlayer.create(this, R.raw.beep);
    }

    private void setFlashAndFocusImages(){
        flashButton.setImageResource(mFlash? R.drawable.flash_on: R.drawable.flash_off);
        autoFocusButton.setImageResource(mAutoFocus ? R.drawable.autofocus_on : R.drawable.autofocus_off);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        mScannerView.setResultHandler(this); // Register ourselves as a handler for scan results.
        mScannerView.startCamera(mCameraId); // Start camera on resume
        // Flash and focus are applied after startCamera, because the camera is started again on
        // every resume.
        mScannerView.setFlash(mFlash);
        mScannerView.setAutoFocus(mAutoFocus);
    }

    @Override
    public void onSaveInstanceState(Bundle state)
    {
        super.onSaveInstanceState(state);
    }

    @Override
    public void handleResult(Result rawResult)
    {
        // A failing beep is ignored so that the scan result is still returned.
        try{
            mediaPlayer.start();
        }catch(Exception e){
            // not important
        }

        // Reusing the launching intent means the result also carries the caller's own extras, such
        // as barcodeFormats, next to SCAN_RESULT.
        Intent myIntent = getIntent();
        myIntent.putExtra("SCAN_RESULT", rawResult.getText());
        this.setResult(RESULT_OK, myIntent);
        this.finish();
    }

    /**
     * If there is no selection yet, it uses every index of ALL_FORMATS when barcodeFormats is null
     * or empty, and otherwise uses the given numbers as indices. For example, [0, 3] yields
     * ALL_FORMATS.get(0) and ALL_FORMATS.get(3). A number outside ALL_FORMATS makes get throw
     * IndexOutOfBoundsException.
     */
    public void setupFormats(ArrayList<Integer> barcodeFormats)
    {
        List<BarcodeFormat> formats = new ArrayList<BarcodeFormat>();
        if(mSelectedIndices == null || mSelectedIndices.isEmpty())
        {
            mSelectedIndices = new ArrayList<>();
            if(barcodeFormats == null || barcodeFormats.size() == 0){
                for(int i = 0; i < ZXingScannerView.ALL_FORMATS.size(); i++)
                {
                    mSelectedIndices.add(i);
                }
            }
            else
            {
                // Each value is unboxed to an int and used directly as a position in ALL_FORMATS.
                for (Object mSelectedIndice : barcodeFormats)
                {
                    int mSelectedIndex = (int) mSelectedIndice;

                    mSelectedIndices.add(mSelectedIndex);
                }
            }
        }

        for(int index : mSelectedIndices)
        {
            formats.add(ZXingScannerView.ALL_FORMATS.get(index));
        }
        // When there is no view yet, the selection is kept only in mSelectedIndices.
        if(mScannerView != null)
        {
            mScannerView.setFormats(formats);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();

        mScannerView.stopCamera(); // Stop camera on pause
        // Writing both flags on pause lets the next scanner launch start with the same flash and
        // focus settings.
        sharedPrefs.edit().putBoolean(FLASH_STATE, mFlash).putBoolean(AUTO_FOCUS_STATE, mAutoFocus).apply();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Pairs with MediaPlayer.create in onCreate.
        mediaPlayer.release();
    }

}
