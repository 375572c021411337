/*
 * Dialog-style activity where the driver confirms or enters a shipment's freight bill number. The
 * static shipment field must be set before it starts. Intent extras choose whether the field is
 * prefilled, an exact required length and whether a Modulus 10 check digit applies.
 * checkFreightBillNumber revalidates after every edit and enables OK only for valid input. A scan
 * button opens the barcode scanner, asking for camera permission first, and copies its result into
 * the field. On OK, a number differing from the shipment's is recorded as a freight bill change in
 * the static shipmentChange before returning RESULT_OK.
 */
package com.evvatro.driver.shipment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.evvatro.driver.BarcodeScannerActivity;
import com.evvatro.driver.MainView;
import com.evvatro.driver.R;
import com.evvatro.driver.syncdata.ShipmentChange;
import com.evvatro.driver.syncdata.ShipmentChangeValue;
import com.evvatro.driver.utility.Util;

public class FreightbillCheck extends Activity {

	private TextView tvCheckFreightBillError;
	private EditText etFreightBillNumber;
	private Button buttonOk;
	boolean checkFreightBill, forceFreightBillCheck;
	int checkDigitCalcutationType, checkExactFreightBillNumberLength;
	/**
	 * Static handoff between caller and activity; shipmentChange is replaced only when the entered
	 * number differs, otherwise it keeps whatever it held before.
	 */
	public static com.evvatro.driver.syncdata.Shipment shipment;
	public static ShipmentChange shipmentChange;
	public static final int CAMERA_PERMISSION = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		forceFreightBillCheck = intent.getBooleanExtra("forceCheck", false);
		checkFreightBill = intent.getBooleanExtra("check", false);
		checkDigitCalcutationType = intent.getIntExtra("checkdigitcalculationtype", 0);
		checkExactFreightBillNumberLength = intent.getIntExtra("freightbillnumberlength", 0);
		// Only the None and Modulus10 calculation types are accepted; any other value makes the
		// activity finish, though the rest of onCreate still runs.
		if (checkDigitCalcutationType != com.evvatro.driver.syncdata.Shipment.CDC_CheckDigitCalculation.Modulus10.ordinal()
				&& checkDigitCalcutationType != com.evvatro.driver.syncdata.Shipment.CDC_CheckDigitCalculation.None.ordinal()) {
			finish();
		}

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.checkfreightbilllayout);
		buttonOk = (Button) findViewById(R.id.btnChooseOk);
		Button buttonCancel = (Button) findViewById(R.id.btnChooseCancel);
		ImageButton ibScan = findViewById(R.id.ibCheckFreightBillScan);

		tvCheckFreightBillError = (TextView) findViewById(R.id.tvCheckFreightBillError);
		etFreightBillNumber = (EditText) findViewById(R.id.etCheckFreightBill);

		buttonOk.setOnClickListener(v -> {
            String freightbill = etFreightBillNumber.getText().toString();
            // Comparison ignores case; a matching number confirms without recording any change.
            if (freightbill.equalsIgnoreCase(shipment.getSHI_FreightBill())){
                setResult(RESULT_OK);
                finish();
            } else {
                shipmentChange = new ShipmentChange();
                // Records the typed number as the new freight bill value in a fresh change set.
                shipmentChange.addChangedValue(ShipmentChangeValue.CET_ChangeElementType.SHI_FreightBill, 0, 0,0, 0, freightbill);
                setResult(RESULT_OK);
                finish();
            }
        });

		buttonCancel.setOnClickListener(v -> finish());

		etFreightBillNumber.addTextChangedListener(new TextWatcher() {
			/**
			 * {@inheritDoc}
			 */
			public void afterTextChanged(Editable s) {
				checkFreightBillNumber();
			}

			/**
			 * {@inheritDoc}
			 */
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Do nothing.
			}

			/**
			 * {@inheritDoc}
			 */
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Do nothing.
			}
		});

		ibScan.setOnClickListener(v -> {
			final String[] permissions = {Manifest.permission.CAMERA};
			if (MainView.hasPermissions(permissions)) {
				getFreightBillWithScanner();
			} else {
				ActivityCompat.requestPermissions(this, permissions, CAMERA_PERMISSION);
			}
		});

		// When the check is forced the field starts empty, so the number has to be typed or
		// scanned; the explicit check sets the error text and OK state even when setText triggered
		// no change.
		if (!forceFreightBillCheck) etFreightBillNumber.setText(shipment.getSHI_FreightBill());
		checkFreightBillNumber();
	}

	private void getFreightBillWithScanner() {
		Intent scanIntent = new Intent(getApplicationContext(), BarcodeScannerActivity.class);
		scanIntent.putExtra("barcodeFormats", Util.getBarcodeFormats());
		startActivityForResult(scanIntent, 0);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == CAMERA_PERMISSION) {
			// A refused permission leaves the dialog as it is, without starting the scanner.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// Permission has been granted. Start the scanner.
				getFreightBillWithScanner();
			}
		}
	}

	private void checkFreightBillNumber() {
		String number = etFreightBillNumber.getText().toString();
		String error = "";
		boolean valid = true;

		// A length of 0 turns the length check off; with 10, a 9-character number is too short and
		// an 11-character one too long.
		if (checkExactFreightBillNumberLength > 0){
			if (number.length() < checkExactFreightBillNumberLength) {
				error =  this.getString(R.string.value_to_short);
				valid = false;
			} else if (number.length() > checkExactFreightBillNumberLength) {
				error = this.getString(R.string.value_to_long);
				valid = false;
			}
		}

		// Luhn check: from the rightmost digit every second digit is doubled, and doubled values
		// above 9 become d % 10 + 1, the same as d - 9. Example "79927398713" sums to 70, a
		// multiple of 10, so it is valid. An empty string counts as digits only and sums to 0, so
		// it passes when no length is required.
		if (valid && checkDigitCalcutationType == com.evvatro.driver.syncdata.Shipment.CDC_CheckDigitCalculation.Modulus10.ordinal()){
			if (TextUtils.isDigitsOnly(number)) {
				int sum = 0;
				boolean doubleDigit = false;
				for (int i=number.length()-1;i>=0;i--){
					int d  = Integer.parseInt(number.substring(i, i + 1));
					if (doubleDigit) {
						d *= 2;
						if (d>9) d = d % 10 + 1;
					}
					sum += d;
					doubleDigit = !doubleDigit;
				}
				if (sum % 10 != 0) {
					error = this.getString(R.string.value_not_valid);
					valid = false;}
			} else {
				error = this.getString(R.string.value_not_numeric);
				valid = false;
			}
		}
		if (!valid) {
			tvCheckFreightBillError.setText(error);
			tvCheckFreightBillError.setVisibility(View.VISIBLE);
		} else {
			tvCheckFreightBillError.setVisibility(View.GONE);
		}
		// OK is only clickable while the current text passes every enabled check.
		buttonOk.setEnabled(valid);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returned result carrying SCAN_RESULT fills the field regardless of request or result
		// code; setting the text triggers revalidation through the watcher.
		if (data != null && data.hasExtra("SCAN_RESULT")) {
			etFreightBillNumber.setText(data.getStringExtra("SCAN_RESULT"));
		}
	}
}
