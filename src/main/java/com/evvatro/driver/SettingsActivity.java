/*
 * Shows a settings screen whose checkboxes, dialogs and printer picker all read and write the
 * default SharedPreferences. onCreate looks up the views and fills the checkboxes from stored
 * values through loadPreferences. It then wires listeners that write each checkbox change straight
 * back with apply, so the screen has no separate save step. The GPS battery level dialog and the
 * notification interval dialog keep edits in their SeekBar and Spinner and commit only when Yes is
 * pressed. Picking a Bluetooth printer first passes a BLUETOOTH_CONNECT check on Android 12 and
 * later, possibly through the permission launcher's callback, and then reaches
 * getBluetoothDevices, which stores the chosen device's address.
 */
package com.evvatro.driver;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class SettingsActivity extends FragmentActivity {

    /**
     * Assigned in onCreate before loadPreferences and before any listener can fire, and every key
     * used in this class lives in this one default preferences file.
     */
    SharedPreferences prefs;
    CheckBox cbGps;
    CheckBox cbFutureShipments;
    CheckBox cbLockedShipments;
    CheckBox cbBtScanner;
    CheckBox cbWakeLock;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.settings_layout);

        cbGps = findViewById(R.id.gpsCheckBox);
        cbFutureShipments = findViewById(R.id.futureCheckBox);
        cbLockedShipments = findViewById(R.id.lockedCheckBox);
        cbBtScanner = findViewById(R.id.btscannerCheckBox);
        cbWakeLock = findViewById(R.id.wakeLockCheckBox);

        RelativeLayout changeGpsLevel = findViewById(R.id.gpsLevelRelativeLayout);
        RelativeLayout changeNotificationInterval = findViewById(R.id.notificationRelativeLayout);
        RelativeLayout changeBluetoothPrinter = findViewById(R.id.btprinterRelativeLayout);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Needs both prefs and the five checkbox fields assigned, so it must stay after the
        // lookups above.
        loadPreferences();

        // Each box writes its own key when clicked; an OnClickListener is not triggered by the
        // setChecked calls in loadPreferences, so loading the screen writes nothing back.
        cbGps.setOnClickListener(view -> prefs.edit().putBoolean("gpsEnabled", cbGps.isChecked()).apply());
        cbFutureShipments.setOnClickListener(view -> prefs.edit().putBoolean("hideFutureShipments", cbFutureShipments.isChecked()).apply());
        cbLockedShipments.setOnClickListener(view -> prefs.edit().putBoolean("hideLockedShipments", cbLockedShipments.isChecked()).apply());
        cbBtScanner.setOnClickListener(view -> prefs.edit().putBoolean("bluetoothScannerEnabled", cbBtScanner.isChecked()).apply());
        cbWakeLock.setOnClickListener(view -> prefs.edit().putBoolean("wakeLockEnabled", cbWakeLock.isChecked()).apply());

        changeGpsLevel.setOnClickListener(view -> {
            AlertDialog.Builder mBuilder = new AlertDialog.Builder(SettingsActivity.this)
                    .setInverseBackgroundForced(true);
            // Defaults to 0 when nothing is stored, and the same value seeds both the SeekBar and
            // the label so they start in agreement; for example 30 shows as "30%".
            int batterlevel = prefs.getInt("gpsBatterLevel", 0);
            View mView = getLayoutInflater().inflate(R.layout.batterylevelgpslayout, null);
            mBuilder.setView(mView);
            mBuilder.setCancelable(false);

            Button btnYes = mView.findViewById(R.id.btnYes);
            Button btnNo = mView.findViewById(R.id.btnNo);
            SeekBar levelSeekBar = mView.findViewById(R.id.levelSeekBar);
            levelSeekBar.setProgress(batterlevel);
            TextView tvBatteryLevel = mView.findViewById(R.id.tvBatteryLevel);
            tvBatteryLevel.setText(String.format("%s%s", batterlevel, "%"));
            AlertDialog mAlertDialog = mBuilder.show();
            final AlertDialog dialog = mAlertDialog;

            // Only the label follows the drag; the stored value is untouched until Yes, so No
            // simply discards the change.
            levelSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    tvBatteryLevel.setText(String.format("%s%s", i, "%"));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });

            btnNo.setOnClickListener(v -> dialog.dismiss());
            btnYes.setOnClickListener(v -> {
                // Commits whatever progress the SeekBar holds at the moment Yes is pressed.
                prefs.edit().putInt("gpsBatterLevel", levelSeekBar.getProgress()).apply();
                dialog.dismiss();
            });
        });

        changeBluetoothPrinter.setOnClickListener((v) ->
        {
            // From API 31 onward BLUETOOTH_CONNECT is a runtime permission; without it the
            // launcher asks first and its callback continues into getBluetoothDevices, while older
            // versions list devices directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                    ActivityCompat.checkSelfPermission(SettingsActivity.this, Manifest.permission.BLUETOOTH_CONNECT) !=
                    PackageManager.PERMISSION_GRANTED) {
                requestBluetoothConnectPermissionLauncher.launch(Manifest.permission.BLUETOOTH_CONNECT);
            } else {
                getBluetoothDevices();
            }
        });

        changeNotificationInterval.setOnClickListener((v) ->
        {
            // The array order defines the stored unit index, since the Spinner position is saved
            // as notificationIntervalUnit: 0 is seconds, 1 minutes, 2 hours.
            final String[] intervalStrings = {getApplicationContext().getResources().getString(R.string.seconds),
                    getApplicationContext().getResources().getString(R.string.minutes),
                    getApplicationContext().getResources().getString(R.string.hours)};

            AlertDialog.Builder mBuilder = new AlertDialog.Builder(SettingsActivity.this)
                    .setInverseBackgroundForced(true);
            // Defaults to 10 when unset, which together with the unit default of 0 shows as "10
            // <seconds> <between notifications>" on first use.
            int interval = prefs.getInt("notificationInterval", 10);
            View mView = getLayoutInflater().inflate(R.layout.notificationintervallayout, null);
            mBuilder.setView(mView);
            mBuilder.setCancelable(false);

            Button btnYes = mView.findViewById(R.id.btnYes);
            Button btnNo = mView.findViewById(R.id.btnNo);
            final Spinner mSpinner = mView.findViewById(R.id.entitySpinner);
            final ArrayAdapter<String> adapter = new ArrayAdapter<>(this.getApplicationContext(), android.R.layout.simple_spinner_item,
                    intervalStrings);
            final SeekBar timeSeekBar = mView.findViewById(R.id.timeSeekBar);
            final TextView tvIntervalString = mView.findViewById(R.id.tvIntervalString);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mSpinner.setAdapter(adapter);

            AlertDialog mAlertDialog;
            final AlertDialog dialog;
            mSpinner.setSelection(prefs.getInt("notificationIntervalUnit", 0));
            mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                    // The label is rebuilt from the current progress, the unit text at the
                    // selected position and the suffix; progress 5 with position 1 gives "5
                    // <minutes> <between notifications>".
                    tvIntervalString.setText(String.format("%s %s %s", timeSeekBar.getProgress(),
                            intervalStrings[mSpinner.getSelectedItemPosition()],
                            SettingsActivity.this.getApplicationContext().getResources().getString(R.string.between_notifications)));
                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {
                }
            });
            // The SeekBar listener is attached only after this, so the initial label is written by
            // hand on the next line instead of by onProgressChanged.
            timeSeekBar.setProgress(interval);
            tvIntervalString.setText(String.format("%s %s %s", interval,
                    intervalStrings[mSpinner.getSelectedItemPosition()],
                    this.getApplicationContext().getResources().getString(R.string.between_notifications)));
            mAlertDialog = mBuilder.show();
            dialog = mAlertDialog;

            timeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                    tvIntervalString.setText(String.format("%s %s %s", i,
                            intervalStrings[mSpinner.getSelectedItemPosition()],
                            SettingsActivity.this.getApplicationContext().getResources().getString(R.string.between_notifications)));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });

            btnNo.setOnClickListener(v1 -> dialog.dismiss());
            btnYes.setOnClickListener(v1 -> {
                // The unit and the amount are written as two separate edits, each applied on its
                // own.
                prefs.edit().putInt("notificationIntervalUnit", mSpinner.getSelectedItemPosition()).apply();
                prefs.edit().putInt("notificationInterval", timeSeekBar.getProgress()).apply();
                dialog.dismiss();
            });
        });
        ((Button) findViewById(R.id.btnBack)).setOnClickListener((v) -> finish());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Created in a field initializer, so registration happens while the activity is being
     * constructed, before it starts, as registerForActivityResult requires.
     */
    private final ActivityResultLauncher<String> requestBluetoothConnectPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                if (isGranted) {
                    getBluetoothDevices();
                } else {
                    // Permission denied: offer a way to the app's system settings
                    showEducationalUIForPermission(R.string.permission_bluetooth_title, R.string.permission_bluetooth_text);
                }
            });

    /**
     * Shows a non-cancelable dialog built from the given title and text resource ids. Cancel
     * closes it, while the settings button opens this package's system app-details page and leaves
     * the dialog open behind it.
     */
    private void showEducationalUIForPermission(int title, int text) {
        View mView = getLayoutInflater().inflate(R.layout.permissions_information, null);
        TextView permissinsInformationTitle = mView.findViewById(R.id.permissinsInformationTitle);
        permissinsInformationTitle.setText(title);
        TextView permissinsInformationText = mView.findViewById(R.id.permissinsInformationText);
        permissinsInformationText.setText(text);

        final Dialog dialog;

        Dialog mBuilder =
                new Dialog(SettingsActivity.this, R.style.Dialog_No_Border);
        mBuilder.setCancelable(false);
        mBuilder.setContentView(mView);

        dialog = mBuilder;
        mBuilder.show();

        Button btnPermissionsCancel = mView.findViewById(R.id.btnPermissionsCancel);
        btnPermissionsCancel.setOnClickListener(v -> dialog.dismiss());
        Button btnPermissionSettings = mView.findViewById(R.id.btnPermissionSettings);
        btnPermissionSettings.setOnClickListener(v -> {
            Intent intent = new Intent(
                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            intent.setData(uri);
            startActivity(intent);
        });
    }

    /**
     * Lists bonded devices in a single-choice dialog with the saved printer pre-checked; tapping a
     * row stores that device's address under "bluetoothPrinter" and closes the dialog.
     */
    private void getBluetoothDevices() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // The permission is checked again here, so a call made while it is still missing returns
        // without any message.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                ActivityCompat.checkSelfPermission(SettingsActivity.this, Manifest.permission.BLUETOOTH_CONNECT) !=
                        PackageManager.PERMISSION_GRANTED) {
            return;
        }

        if (bluetoothAdapter == null) {
            Toast.makeText(this, "Bluetooth is not available", Toast.LENGTH_LONG).show();
            return;
        }

        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
        if (pairedDevices.size() > 0) {

            List<BluetoothDevice> devices = new ArrayList<>(pairedDevices);
            String savedBluetoothPrinterAddress = prefs.getString("bluetoothPrinter", "");
            // A one-element array lets the lambda below write to it; -1 tells setSingleChoiceItems
            // that no row is checked.
            final int[] selected = new int[]{-1};
            AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);

            mBuilder.setTitle(getString(R.string.bluetooth_printer_title));

            List<String> devicesString = new ArrayList<>();

            for (int i = 0; i < devices.size(); i++) {
                devicesString.add(devices.get(i).getName() + "\n" + devices.get(i).getAddress());
                // The match ignores case; if the saved address matches the third bonded device,
                // selected becomes 2, and when several rows match, the last one wins.
                if (devices.get(i).getAddress().equalsIgnoreCase(savedBluetoothPrinterAddress))
                    selected[0] = i;
            }

            // devicesString is built in the same order as devices, so the index which can be used
            // directly on devices.
            mBuilder.setSingleChoiceItems(devicesString.toArray(new String[devicesString.size()]), selected[0], (dialog, which) -> {
                selected[0] = which;
                prefs.edit().putString("bluetoothPrinter", devices.get(which).getAddress()).apply();
                dialog.dismiss();
            });

            // The empty handler only gives the dialog a Cancel button, which closes it without
            // changing the stored printer.
            mBuilder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> {
            });

            mBuilder.create().show();
        } else {
            Toast.makeText(this, "No paired devices found", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Unset keys fall back to GPS and wake lock on, and to the hide-future, hide-locked and
     * scanner options off.
     */
    private void loadPreferences() {
        cbGps.setChecked(prefs.getBoolean("gpsEnabled", true));
        cbFutureShipments.setChecked(prefs.getBoolean("hideFutureShipments", false));
        cbLockedShipments.setChecked(prefs.getBoolean("hideLockedShipments", false));
        cbBtScanner.setChecked(prefs.getBoolean("bluetoothScannerEnabled", false));
        cbWakeLock.setChecked(prefs.getBoolean("wakeLockEnabled", true));
    }

    /**
     * Each constant stores a fixed number that getInterval returns: 59 for Seconds and Minutes, 24
     * for Hours.
     */
    public enum Interval {
        Seconds(59),
        Minutes(59),
        Hours(24);

        private int mInterval;


        Interval(int interval) {
            mInterval = interval;
        }


        public int getInterval() {
            return mInterval;
        }
    }
}
