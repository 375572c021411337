/*
 * Shows or downloads one attached file whose server address is built from intent extras. File
 * names with an image extension are loaded into the view with Glide. Other files, and any press of
 * the save icon, go through a version check that either downloads directly or first asks for
 * write-storage permission. A granted permission leads to the download, and a denied one to a
 * dialog pointing to the app's settings. The download is queued with the platform DownloadManager,
 * after which the activity closes.
 */
package com.evvatro.driver;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;

public class AttachedFiles extends FragmentActivity {

    /**
     * Registered as a field initialiser so the launcher exists before the activity starts, which
     * registerForActivityResult requires.
     */
    private final ActivityResultLauncher<String> requestStoragePermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                if (!isGranted) { // Permission was denied
                    // Show an educational message
                    showEducationalUIForPermission(R.string.permission_storage_title, R.string.permission_storage_text);
                } else { // Permission granted
                    // download attached image
                    downloadAttachedFileToDevice();
                }
            });

    /**
     * Filled in onCreate and read by the download, which may run later from the permission
     * callback.
     */
    String url = "";
    String fileName = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.displayattachedimage);

        ImageView iv = (ImageView)findViewById(R.id.attachedImageView);

        TextView tvAttachedImageFilename = (TextView)findViewById(R.id.attachedImageFileName);

        Intent i = getIntent();
        String guid = i.getStringExtra("attachedFileGuid");
        fileName = i.getStringExtra("Filename");

        tvAttachedImageFilename.setText(fileName);
        // The guid is appended directly to the URL extra, followed by OFF_Id as a query parameter
        // that defaults to 1 when the extra is absent.
        url = i.getStringExtra("URL") + guid + "&OFF_Id=" + i.getIntExtra("OFF_Id",1);

        // The image check is a case-sensitive substring test anywhere in the file name.
        if (fileName.contains(".png") || fileName.contains(".jpg")
                || fileName.contains(".jpeg") || fileName.contains(".bmp")
                || fileName.contains(".gif")) {
            Glide.with(this)
                    .load(url).into(iv);
        } else {
            CheckAndroidVersionBeforeDownload();
        }

        ImageView ibSaveImage = (ImageView)findViewById(R.id.saveAttachedImage);
        ibSaveImage.setImageResource(R.drawable.downloadicon);
        ibSaveImage.setOnClickListener((view) -> {
            CheckAndroidVersionBeforeDownload();
        });

        Button btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(view -> finish());
    }

    private void CheckAndroidVersionBeforeDownload(){
        // From API 33 on, the download starts without requesting WRITE_EXTERNAL_STORAGE. On older
        // versions, the permission callback decides what happens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { // Android 13 and above
            // Has version 13, so does not need to check if permission should be request => directly try to save data
            downloadAttachedFileToDevice();
        } else {
            // Below version 13, so ask for permissions
            requestStoragePermissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    private void downloadAttachedFileToDevice() {
        try {
            // Any exception while building or queuing the request lands in the catch, which shows
            // a toast instead of a download.
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setTitle(fileName);
            request.setDescription(getResources().getString(R.string.downloading) + fileName);
            // Sends with the request any cookies the WebView cookie store holds for this URL.
            request.addRequestHeader("cookie", CookieManager.getInstance().getCookie(url));
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // Saves the file in the public Downloads directory under the attachment's file name.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

            ((DownloadManager)getSystemService(DOWNLOAD_SERVICE)).enqueue(request);

            Toast.makeText(this, getResources().getString(R.string.downloading) + fileName, Toast.LENGTH_SHORT)
                    .show();
        } catch (Exception e) {
            Toast.makeText(this, getResources().getString(R.string.settings_missing), Toast.LENGTH_SHORT)
                    .show();
        }
        // The activity closes after both success and failure, including when a non-image download
        // started straight from onCreate.
        finish();
    }

    /**
     * Shows a non-cancelable dialog explaining the denied permission. It has a cancel button and a
     * button that opens this app's system settings page, where the permission can be granted by
     * hand.
     */
    private void showEducationalUIForPermission(int titleID, int textID) {
        View viewPermissionInformation = getLayoutInflater().inflate(R.layout.permissions_information, null);
        TextView tvPermissionsInformationTitle = (TextView)viewPermissionInformation
                .findViewById(R.id.permissinsInformationTitle);
        tvPermissionsInformationTitle.setText(titleID);

        TextView tvPermissionsInformationText = (TextView)viewPermissionInformation
                .findViewById(R.id.permissinsInformationText);
        tvPermissionsInformationText.setText(textID);

        Dialog permissionInformationDialog = new Dialog(this, R.style.Dialog_No_Border);
        permissionInformationDialog.setCancelable(false);
        permissionInformationDialog.setContentView(viewPermissionInformation);
        permissionInformationDialog.show();

        Button btnCancel = (Button)viewPermissionInformation.findViewById(R.id.btnPermissionsCancel);
        btnCancel.setOnClickListener(view -> permissionInformationDialog.dismiss());

        // Button for calling settings page for the Evvatro Driver app
        Button btnSettings = (Button)viewPermissionInformation.findViewById(R.id.btnPermissionSettings);
        btnSettings.setOnClickListener(view ->
        {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            intent.setData(uri);
            startActivity(intent);
        });
    }
}
