/*
 * Lets the user view and edit connection settings (server, port, path, and HTTP or HTTPS) kept in
 * the private "Connection" shared preferences. onCreate inflates the layout and looks up the
 * views. onResume reloads the stored values into those views and attaches the button handlers, so
 * the fields match storage each time the screen comes back. Save writes every field back and
 * closes the screen; Cancel closes it without writing.
 */
package com.evvatro.driver;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.fragment.app.FragmentActivity;

public class EditSettings extends FragmentActivity{

    private EditText editTextServer;
    private EditText editTextPort;
    private EditText editTextPath;
    private Button cancelButton;
    private Button saveButton;
    private RadioButton radioButtonHttp;
    private RadioButton radioButtonHttps;


    /**
     * Assigned in onResume, so it stays null until the first resume; the save handler depends on
     * that assignment.
     */
    SharedPreferences connPrefs;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Has to run before setContentView, because requesting a window feature after content is
        // set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.edit_settings);

        saveButton = (Button) findViewById(R.id.btnEditSave);
        cancelButton = (Button) findViewById(R.id.btnEditCancel);
        editTextServer = (EditText) findViewById(R.id.etServer);
        editTextPort = (EditText) findViewById(R.id.etPort);
        editTextPath = (EditText) findViewById(R.id.etPath);
        radioButtonHttp = (RadioButton) findViewById(R.id.rbHttp);
        radioButtonHttps = (RadioButton) findViewById(R.id.rbHttps);

    }

    @Override
    protected void onResume() {
        super.onResume();
        connPrefs = getApplicationContext().getSharedPreferences("Connection", Context.MODE_PRIVATE);

        editTextServer.setText(connPrefs.getString("Server", ""));
        editTextPath.setText(connPrefs.getString("Path", ""));
        editTextPort.setText(connPrefs.getString("Port", ""));
        // One stored "Https" flag drives both radio buttons, so exactly one is checked. A missing
        // key counts as HTTP.
        radioButtonHttp.setChecked(!connPrefs.getBoolean("Https", false));
        radioButtonHttps.setChecked(connPrefs.getBoolean("Https", false));


        saveButton.setOnClickListener(v -> {
            // A blank port is saved as "0" rather than an empty string. For example, an empty
            // field stores Port = "0".
            if (TextUtils.isEmpty(editTextPort.getText())){
                editTextPort.setText("0");
            }
            // Also resets "SignalRConnectionString" to an empty string. commit() writes
            // synchronously, so the values are stored before finish() runs.
            connPrefs.edit().putString("Server", editTextServer.getText().toString())
                    .putString("Port", editTextPort.getText().toString())
                    .putBoolean("Https", radioButtonHttps.isChecked())
                    .putString("Path", editTextPath.getText().toString())
                    .putString("SignalRConnectionString", "")
                    .commit();

            finish();
        });

        cancelButton.setOnClickListener(v -> {
            finish();
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
