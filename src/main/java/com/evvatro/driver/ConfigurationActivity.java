/*
 * Lets the user view and set the server connection, and review the app's camera, location and
 * notification permissions. Connection data can come from three sources. A picked text file has
 * its server, port, https and path tags cut out and passed to MainView.setConnectionProperties. A
 * QR code from the camera activity, or a barcode pushed by the hardware scanner through
 * onNewScannerIntent, goes to MainView.getConnectionProperties, after which the labels are
 * refilled from the "Connection" preferences. onResume rebuilds the screen and its listeners from
 * those preferences, and finish only closes the activity once a server is stored or the QR-scan
 * result code was chosen.
 */
package com.evvatro.driver;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.zxing.BarcodeFormat;
import com.evvatro.driver.scanning.scanner.NewlandNFT10.NewlandNFT10;
import com.evvatro.driver.scanning.scanner.Scanner;
import com.evvatro.driver.utility.Util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Objects;

public class ConfigurationActivity extends FragmentActivity implements Scanner.OnBarcodeScannedListener
{
	private TextView tvServer, tvPort, tvPath;
	private CheckBox positionCheckBox, cameraCheckBox, postNotificationCheckBox;
	private RelativeLayout notificationsRelativeLayout;
	/**
	 * Result handed back through setResult in finish; it starts as RESULT_OK and becomes
	 * RESULT_SCAN_QR only when the QR button hands scanning to the caller.
	 */
	private int RESULT_CODE;
	private Scanner scanner;
	private Scanner.ScannerType mScannerType;

	/**
	 * Result code (4) telling the caller to do the QR scan itself; finish lets it through even
	 * when no server is stored.
	 */
	public static int RESULT_SCAN_QR = 4;

	// access to any shared preferences with the name "Connection" written to
	// local
	// storage
	SharedPreferences connPrefs;

	/**
	 * Static, so the automatic location request from the OK button or back navigation is made at
	 * most once per process, across every instance of this activity.
	 */
	public static boolean hasAskedForPositionPermission = false;
	/**
	 * These flags are refreshed by hasPermissions and by the permission launchers' callbacks, and
	 * they drive the checkbox states in updateCheckBoxes.
	 */
	public boolean hasPositionPermission = false;
	public boolean hasPostNotificationPermission = false;
	public boolean hasCameraPermission = false;

	private ImageView editSettingsView;

	/**
	 * Registered as a field initializer because activity result launchers must be registered
	 * before the activity reaches the started state.
	 */
	ActivityResultLauncher<Intent> getWebserviceAddressResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
			result -> {
				if (result.getResultCode() == RESULT_OK)
				{
					Intent intent = result.getData();

					if (intent != null)
					{
						Uri uri = intent.getData();

						try
						{
							// Lines are joined without separators, so the values cut out below
							// keep no line breaks.
							String xml = readTextFromUri(ConfigurationActivity.this, uri);
							if (!TextUtils.isEmpty(xml))
							{
								// Each value is the text between an opening and a closing tag,
								// found with indexOf; for "<port>443</port>", start is the index
								// just after the 6-character opening tag and end is the index of
								// the closing tag, giving "443". If a closing tag is missing, end
								// is -1, substring throws, and the catch below shows the no-server
								// toast.
								int start = xml.indexOf("<server>")
										+ "<server>".length();
								int end = xml.indexOf("</server>");
								String server = xml.substring(start, end);

								start = xml.indexOf("<port>") + "<port>".length();
								end = xml.indexOf("</port>");
								String sPort = xml.substring(start, end);

								start = xml.indexOf("<https>") + "<https>".length();
								end = xml.indexOf("</https>");
								String sHttps = xml.substring(start, end);

								start = xml.indexOf("<path>") + "<path>".length();
								end = xml.indexOf("</path>");
								String sPath = xml.substring(start, end);

								// The https value is passed on as the raw text found between its
								// tags.
								MainView.setConnectionProperties(server, sPort, sHttps, sPath);
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
							Toast.makeText(ConfigurationActivity.this, R.string.no_server_or_port_specified, Toast.LENGTH_LONG).show();
						}
					}
				}
			});

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because window features can only be requested before
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.configuration_activity_layout);

		// Back presses go through handleBackNavigation, which may start the one-time location
		// request before calling finish.
		getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true)
		{
			@Override
			public void handleOnBackPressed()
			{
				handleBackNavigation();
			}
		});

		TextView data_consumtionTv = (TextView)findViewById(R.id.data_consumtionTv);
		Intent intent = getIntent();
		// The data-consumption label shows the launching intent's "Data" extra.
		String data = intent.getStringExtra("Data");
		data_consumtionTv.setText(data);

		positionCheckBox = (CheckBox)findViewById(R.id.positionCheckBox);
		postNotificationCheckBox = (CheckBox)findViewById(R.id.notificationCheckBox);
		notificationsRelativeLayout = (RelativeLayout)findViewById(R.id.notificationsRelativeLayout);
		cameraCheckBox = (CheckBox)findViewById(R.id.cameraCheckBox);
		editSettingsView = (ImageView)findViewById(R.id.edit_settings);

		// The scanner type is fixed for the activity's lifetime; onResume and the QR button branch
		// on it.
		mScannerType = Util.getScanner();

		RESULT_CODE = RESULT_OK;
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// The hardware scanner is created and activated only on the first resume. Later resumes
		// only call its onResume, and onDestroy deactivates and destroys it.
		if(mScannerType == Scanner.ScannerType.NewlandNFT10)
		{
			if(scanner == null)
			{
				scanner = new NewlandNFT10(this, this);
				scanner.activate();
			}
		}

		if (scanner != null)
		{
			scanner.onResume();
		}

		Button btnOk = (Button)findViewById(R.id.btnOk);
		TextView configurationTv = (TextView)findViewById(R.id.configurationTv);

		Button searchButton = (Button)findViewById(R.id.searchButton);
		Button qrButton = (Button)findViewById(R.id.qrButton);
		TextView tvVersion = (TextView)findViewById(R.id.tvVersion);
		tvVersion.setText(Util.versionName);

		// The QR, file search, configuration label and edit-settings controls are shown only when
		// the activity is launched with the "Edit" extra set to true.
		boolean isEdit = getIntent().getBooleanExtra("Edit", false);

		if (!isEdit) {
			qrButton.setVisibility(View.GONE);
			searchButton.setVisibility(View.GONE);
			configurationTv.setVisibility(View.GONE);
			editSettingsView.setVisibility(View.GONE);
		}

		// Below API 33, notifications need no runtime permission, so the flag is forced true and
		// its row is hidden; hasPermissions never changes the flag there.
		if (android.os.Build.VERSION.SDK_INT < 33)
		{
			hasPostNotificationPermission = true;
			notificationsRelativeLayout.setVisibility(View.GONE);
		}

		// Labels are refilled on every resume, so values stored while the file picker, scanner or
		// settings screens were open appear on return.
		connPrefs = getApplicationContext().getSharedPreferences("Connection", MODE_PRIVATE);
		tvServer = (TextView)findViewById(R.id.serverTv);
		tvServer.setText(connPrefs.getString("Server", ""));
		tvPort = (TextView)findViewById(R.id.portTv);
		StringBuilder portText = new StringBuilder();
		portText.append(connPrefs.getString("Port", ""));
		// The protocol suffix is added only when a port is stored; for example, "443" becomes "443
		// (" followed by the https or http string and then ")".
		if (!TextUtils.isEmpty(portText.toString()))
		{
			boolean https = connPrefs.getBoolean("Https", false);
			portText
					.append(" (")
					.append(https ? getString(R.string.https) : getString(R.string.http))
					.append(")");
		}
		tvPort.setText(portText.toString());
		tvPath = (TextView)findViewById(R.id.pathTv);
		tvPath.setText(connPrefs.getString("Path", ""));

		Button btnDataWedge = findViewById(R.id.btnDataWedge);
		TextView tvDataWedge = findViewById(R.id.tvDataWedge);

		// The profile button appears only on the three device models checked here;
		// writeDataWedgeProfile then picks which file to write.
		if (Util.isTC55Device() || Util.isPanasonicFZN1Device() || Util.isZebraTC56Device())
		{
			btnDataWedge.setVisibility(View.VISIBLE);
			tvDataWedge.setVisibility(View.VISIBLE);
		}
		else
		{
			btnDataWedge.setVisibility(View.GONE);
			tvDataWedge.setVisibility(View.GONE);
		}

		btnDataWedge.setOnClickListener(v -> {

			// Without the permission, the file is written once the user has answered the request.
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
			{
				getUserPermissionToWriteToExternalStorage();
				return;
			}

			writeDataWedgeProfile();
		});



		// Checkbox states are synced with the real grants before the click listeners are attached.
		updateCheckBoxes();

		positionCheckBox.setOnClickListener(view -> {

			// isChecked already reflects the new state. Checking starts a system request;
			// unchecking cannot revoke a grant from inside the app, so the explanation dialog
			// offers the settings screen instead.
			if (positionCheckBox.isChecked())
				requestPositionPermissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION);
			else
				showEducationalUIForPermission(R.string.permission_position_title,
						R.string.permission_position_text);
		});

		cameraCheckBox.setOnClickListener(view -> {

			if(cameraCheckBox.isChecked())
			{
				requestCameraPermissionLauncher.launch(Manifest.permission.CAMERA);
			}
			else
			{
				showEducationalUIForPermission(R.string.permission_camera_title, R.string.permission_camera_text);
			}
		});

		postNotificationCheckBox.setOnClickListener(view -> {

			// Unchecking, or checking on an API below 33, opens the app's system settings page.
			if(postNotificationCheckBox.isChecked() && Build.VERSION.SDK_INT > 32)
			{
				requestPostNotificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
			}
			else
			{
				goToAppSettings();
			}
		});

		btnOk.setOnClickListener(view -> {
			// If location is not granted, it is requested once per process, and finish is called
			// right after the launch; finish itself still refuses to close while no server is
			// stored.
			if (!hasPositionPermission && !hasAskedForPositionPermission)
			{
				hasAskedForPositionPermission = true;
				requestPositionPermissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION);
			}

			finish();
		});


		qrButton.setOnClickListener(view -> {
			// One scanner type hands the QR scan back to the caller through RESULT_SCAN_QR.
			// Another is told to use its built-in scanner, whose barcodes arrive through
			// onNewScannerIntent. Every other type opens the camera scanner activity.
			if (mScannerType == Scanner.ScannerType.PanasonicFZN1)
			{
				RESULT_CODE = RESULT_SCAN_QR;
				finish();
			}
			else if(mScannerType == Scanner.ScannerType.NewlandNFT10)
			{
				Toast.makeText(ConfigurationActivity.this, R.string.use_builtin_scanner, Toast.LENGTH_LONG).show();
			}
			else
			{
				showBarcodeScanner();
			}
		});

		searchButton.setOnClickListener(v -> {
			// Lets the user pick any openable text document, which the result launcher then parses
			// for the connection tags.
			Intent chooseFile = new Intent(Intent.ACTION_OPEN_DOCUMENT);
			chooseFile.setType("text/*");
			chooseFile.addCategory(Intent.CATEGORY_OPENABLE);
			getWebserviceAddressResultLauncher.launch(chooseFile);
		});

		// hasPositionPermission was just refreshed by updateCheckBoxes. The "FirstTime" key is
		// written before the dialog is shown, so the location explanation appears only once ever;
		// commit writes the key synchronously.
		if (!hasPositionPermission)
		{
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
			String key = "FirstTime";
			if (!preferences.contains(key))
			{
				SharedPreferences.Editor editor = preferences.edit();
				editor.putBoolean(key, true).commit();

				showEducationalUIForPermission(R.string.permission_position_title, R.string.permission_position_text);
			}
		}

		editSettingsView.setOnClickListener(v -> startActivity(new Intent(ConfigurationActivity.this, EditSettings.class)));
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		if (scanner != null)
		{
			scanner.onPause();
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		if (scanner != null)
		{
			scanner.onPause();
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// This is the only place the scanner is released; it is deactivated before it is
		// destroyed.
		if (scanner != null)
		{
			scanner.deactivate();
			scanner.destroy();
		}
	}

	private void writeDataWedgeProfile()
	{
		// Writes the scanner profile for the detected device model through Util: one model gets
		// its own profile database, and the others get a file for the auto-import directory.
		if (Util.isPanasonicFZN1Device())
			Util.writePanasonicFZN1ProfileDBToImportDirectory();
		else
			Util.writeDataWedgeFileToAutoimportDirectory();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Request code 1 comes only from getUserPermissionToWriteToExternalStorage, so the profile
		// is written once that storage request has been answered.
		if (requestCode == 1)
			writeDataWedgeProfile();
	}

	/**
	 * Asks for storage write access with request code 1 and does nothing if access is already
	 * granted. When the system says a rationale is due, an explanation dialog is shown first; its
	 * OK button makes the request, while Cancel only closes the dialog, so no request is made.
	 */
	private void getUserPermissionToWriteToExternalStorage() {
		// Check if we already have permission
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			// Explain to user why we need permission (optional)
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this)
						.setTitle(R.string.permission_storage_title)
						.setMessage(R.string.permission_storage_text)
						.setPositiveButton(R.string.ok, (dialog, which) -> {
							// Request permission if user clicks OK
							ActivityCompat.requestPermissions(this,
									new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
									1);
						})
						.setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
				builder.create().show();
			} else {
				// Request permission directly if no explanation needed
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						1);
			}
		}
	}

	/**
	 * Reads the whole document as text with the default charset and drops the line terminators. A
	 * null stream makes requireNonNull throw, and the caller's catch turns that into a toast.
	 */
	private String readTextFromUri(Context context, Uri uri) throws IOException
	{
		StringBuilder stringBuilder = new StringBuilder();

		try (InputStream inputStream = context.getContentResolver().openInputStream(uri))
		{
			Objects.requireNonNull(inputStream);

			try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream)))
			{
				String line;
				while ((line = reader.readLine()) != null)
				{
					stringBuilder.append(line);
				}
			}
		}

		return stringBuilder.toString();
	}

	/**
	 * On API 33 and above the notification flag is refreshed too; below that, it keeps the true
	 * value set in onResume.
	 */
	private void updateCheckBoxes()
	{
		if (Build.VERSION.SDK_INT >= 33)
			hasPermissions(Manifest.permission.CAMERA,
					Manifest.permission.ACCESS_FINE_LOCATION,
					Manifest.permission.POST_NOTIFICATIONS);
		else
			hasPermissions(Manifest.permission.CAMERA,
					Manifest.permission.ACCESS_FINE_LOCATION);

		cameraCheckBox.setChecked(hasCameraPermission);
		positionCheckBox.setChecked(hasPositionPermission);
		postNotificationCheckBox.setChecked(hasPostNotificationPermission);
	}

	/**
	 * Closes the activity only when a server is stored or the QR-scan result code is set;
	 * otherwise the activity stays open and a centred toast asks for a server and port. The OK
	 * button, back navigation and the QR button all close through here.
	 */
	@Override
	public void finish()
	{
		SharedPreferences preferences = getApplicationContext().getSharedPreferences("Connection", MODE_PRIVATE);
		String sServer = preferences.getString("Server", "");

		if (TextUtils.isEmpty(sServer))
		{
			if (RESULT_CODE == RESULT_SCAN_QR)
			{
				setResult(RESULT_CODE, getIntent());
				super.finish();
			}
			else
			{
				Toast toast = Toast.makeText(this, R.string.no_server_or_port_specified, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
		else
		{
			setResult(RESULT_CODE, getIntent());
			super.finish();
		}
	}

	private void handleBackNavigation()
	{
		if (!hasPositionPermission && !hasAskedForPositionPermission)
		{
			hasAskedForPositionPermission = true;
			requestPositionPermissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION);
		}

		// finish repeats this setResult and closes the screen only if a server is stored.
		ConfigurationActivity.this.setResult(RESULT_CODE, ConfigurationActivity.this.getIntent());
		ConfigurationActivity.this.finish();
	}

	/**
	 * Camera request from the checkbox: it records the answer and shows the explanation on denial.
	 * requestCameraPermissionLauncher2 is the variant that continues on to scanning.
	 */
	private final ActivityResultLauncher<String> requestCameraPermissionLauncher = registerForActivityResult
			(
				new ActivityResultContracts.RequestPermission(),
			 	isGranted ->
				{
					hasCameraPermission = isGranted;

					if (!isGranted)
						showEducationalUIForPermission(R.string.permission_camera_title, R.string.permission_camera_text);
				}
			);

	/**
	 * Location request shared by the checkbox, the OK button and back navigation.
	 */
	private final ActivityResultLauncher<String> requestPositionPermissionLauncher = registerForActivityResult
			(
					new ActivityResultContracts.RequestPermission(),
					isGranted ->
					{
						hasPositionPermission = isGranted;

						if (!isGranted)
							showEducationalUIForPermission(R.string.permission_position_title, R.string.permission_position_text);
					}
			);

	/**
	 * A denied notification request goes straight to the app settings page instead of the
	 * explanation dialog.
	 */
	private final ActivityResultLauncher<String> requestPostNotificationPermissionLauncher = registerForActivityResult
			(
					new ActivityResultContracts.RequestPermission(),
					isGranted ->
					{
						hasPostNotificationPermission = isGranted;

						if(!isGranted)
							goToAppSettings();
					}
			);

	/**
	 * Refreshes the flag of each named permission from its current grant state. Unknown names and
	 * a null array are ignored, and the notification flag is only read on API 33 and above.
	 */
	public void hasPermissions(String... permissionNames)
	{
		if (permissionNames != null)
		{
			for (String permissionName : permissionNames)
			{
				switch (permissionName)
				{
					case Manifest.permission.POST_NOTIFICATIONS:

						if (android.os.Build.VERSION.SDK_INT >= 33)
							hasPostNotificationPermission = ActivityCompat.checkSelfPermission(this, permissionName) == PackageManager.PERMISSION_GRANTED;

						break;

					case Manifest.permission.CAMERA:

						hasCameraPermission = ActivityCompat.checkSelfPermission(this, permissionName) == PackageManager.PERMISSION_GRANTED;

						break;

					case Manifest.permission.ACCESS_FINE_LOCATION:

						hasPositionPermission = ActivityCompat.checkSelfPermission(this, permissionName) == PackageManager.PERMISSION_GRANTED;

						break;
				}
			}
		}
	}

	/**
	 * Shows an explanation dialog that cannot be cancelled by back or outside touch. Its Cancel
	 * button re-syncs the checkboxes with the real grants, undoing the user's toggle, and then
	 * closes the dialog; the settings button opens the app settings and leaves the dialog open.
	 */
	private void showEducationalUIForPermission(int title, int message)
	{
		View educationalScreen = getLayoutInflater().inflate(R.layout.permissions_information, null);

		TextView titleTv = educationalScreen.findViewById(R.id.permissinsInformationTitle);
		titleTv.setText(title);

		TextView messageTv = educationalScreen.findViewById(R.id.permissinsInformationText);
		messageTv.setText(message);

		Dialog alertDialog = new Dialog(this, R.style.Dialog_No_Border);
		alertDialog.setCancelable(false);
		alertDialog.setContentView(educationalScreen);
		alertDialog.show();

		Button cancelButton = educationalScreen.findViewById(R.id.btnPermissionsCancel);
		cancelButton.setOnClickListener(v -> {
			updateCheckBoxes();
			alertDialog.dismiss();
		});

		Button goToSettingsButton = educationalScreen.findViewById(R.id.btnPermissionSettings);
		goToSettingsButton.setOnClickListener(v -> goToAppSettings());
	}

	/**
	 * Opens the system app-details page for this package, where permissions can be granted or
	 * revoked.
	 */
	private void goToAppSettings()
	{
		Intent intent = new Intent();
		intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		Uri uri = Uri.fromParts("package", this.getPackageName(), null);
		intent.setData(uri);
		startActivity(intent);
	}

	/**
	 * Re-reads the camera grant first. The scanner activity receives the allowed formats as a list
	 * of BarcodeFormat ordinals, here only QR_CODE. Without the grant, the second camera launcher
	 * asks for it and calls back here on success.
	 */
	private void showBarcodeScanner()
	{
		hasPermissions(Manifest.permission.CAMERA);

		if (hasCameraPermission)
		{
			Intent intent = new Intent(getApplicationContext(), BarcodeScannerActivity.class);

			ArrayList<Integer> barcodeFormats = new ArrayList<>();
			barcodeFormats.add(BarcodeFormat.QR_CODE.ordinal());

			intent.putExtra("barcodeFormats", barcodeFormats);

			getWebserviceAddressFromScannerResultLauncher.launch(intent);
		}
		else
		{
			requestCameraPermissionLauncher2.launch(Manifest.permission.CAMERA);
		}
	}

	/**
	 * Unlike requestCameraPermissionLauncher, a grant here re-enters showBarcodeScanner, which
	 * then finds hasCameraPermission true and opens the scanner.
	 */
	private final ActivityResultLauncher<String> requestCameraPermissionLauncher2 = registerForActivityResult
			(
					new ActivityResultContracts.RequestPermission(),
					isGranted ->
					{
						hasCameraPermission = isGranted;

						if (isGranted)
							showBarcodeScanner();
						else
							showEducationalUIForPermission(R.string.permission_camera_title, R.string.permission_camera_text);
					}
			);

	ActivityResultLauncher<Intent> getWebserviceAddressFromScannerResultLauncher =
			registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {

				if (result.getResultCode() == RESULT_OK)
				{
					Intent intent = result.getData();
					// The barcode stays empty unless the scanner returned data; getStringExtra can
					// still return null, which TextUtils.isEmpty also treats as empty.
					String barcode = "";

					if (intent != null)
						barcode = intent.getStringExtra("SCAN_RESULT");

					boolean isConnectionPropertiesFound = false;

					// The scanned text is parsed as a URI, and the labels are refilled from the
					// "Connection" preferences only when getConnectionProperties reports success.
					if (!TextUtils.isEmpty(barcode))
						isConnectionPropertiesFound = MainView.getConnectionProperties(Uri.parse(barcode));

					if (isConnectionPropertiesFound)
					{
						tvServer.setText(connPrefs.getString("Server", ""));
						tvPort.setText(connPrefs.getString("Port", ""));
						tvPath.setText(connPrefs.getString("Path", ""));
					}
				}
			});

	/**
	 * Receives barcodes from the hardware scanner and handles them the same way as a camera
	 * scanner result.
	 */
	@Override
	public void onNewScannerIntent(String barcode)
	{
		boolean isConnectionPropertiesFound = false;

		if (!TextUtils.isEmpty(barcode))
			isConnectionPropertiesFound = MainView.getConnectionProperties(Uri.parse(barcode));

		if (isConnectionPropertiesFound)
		{
			tvServer.setText(connPrefs.getString("Server", ""));
			tvPort.setText(connPrefs.getString("Port", ""));
			tvPath.setText(connPrefs.getString("Path", ""));
		}
	}

}
