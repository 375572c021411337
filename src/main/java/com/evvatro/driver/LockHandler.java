/*
 * Reads a LockData from the launching intent's "lockdata" extra and opens the app package it
 * names. If that package is not installed, a dialog offers to open its download URL, and declining
 * finishes the activity. If it is installed, its launch intent gets up to three optional
 * name/value extras and is started for a result. Every result code finishes this activity. All of
 * this happens in onResume, so it runs again each time the activity returns to the foreground.
 */
package com.evvatro.driver;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.evvatro.driver.data.LockData;

public class LockHandler extends Activity {
    /**
     * onActivityResult matches this code to recognise the result coming back from the launched
     * app.
     */
    private static final int UNLOCK_REQUEST_CODE = 100;
    LockData lockData;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = getIntent();
        try {
            // A missing extra gives null, and a payload of the wrong type throws. The catch calls
            // finish but execution continues, so the null check below still returns early.
            lockData = (LockData) intent.getSerializableExtra("lockdata");
        } catch (Exception e) {
            finish();
        }

        if (lockData == null || TextUtils.isEmpty(lockData.LOC_AppName)) {
            finish();
            return;
        }

        if (!LockAppInstalled(lockData.LOC_AppName)) {
            if (TextUtils.isEmpty(lockData.LOC_AppDownloadUrl)) {
                finish();
            }
            final AlertDialog dialog = new AlertDialog.Builder(this)
                    .setIcon(R.mipmap.opterdrivericon)
                    .setTitle(getString(R.string.lock_app_missing))
                    .setMessage(getString(R.string.install_lock_app))
                    .setPositiveButton(R.string.yes,
                            (dialog12, which) -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(lockData.LOC_AppDownloadUrl))))
                    .setNegativeButton(R.string.no,
                            (dialog1, which) -> finish()).setCancelable(false).create();
            // isFinishing is true if finish was already called above, and in that case the dialog
            // is not shown.
            if (!isFinishing()) {
                dialog.show();
            }
        } else {
            // Returns null when the package has no launcher activity, and the activity then
            // finishes.
            Intent launcher = getPackageManager().getLaunchIntentForPackage(lockData.LOC_AppName);
            if (launcher == null) {
                finish();
                return;
            }
            // Each pair is added only when both its name and its value are non-empty. For example,
            // Param1 set with Value1 empty adds no extra.
            if (!TextUtils.isEmpty(lockData.LOC_Param1) && !TextUtils.isEmpty(lockData.LOC_Value1)) {
                launcher.putExtra(lockData.LOC_Param1, lockData.LOC_Value1);
            }
            if (!TextUtils.isEmpty(lockData.LOC_Param2) && !TextUtils.isEmpty(lockData.LOC_Value2)) {
                launcher.putExtra(lockData.LOC_Param2, lockData.LOC_Value2);
            }
            if (!TextUtils.isEmpty(lockData.LOC_Param3) && !TextUtils.isEmpty(lockData.LOC_Value3)) {
                launcher.putExtra(lockData.LOC_Param3, lockData.LOC_Value3);
            }
            startActivityForResult(launcher, UNLOCK_REQUEST_CODE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        super.finish();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All three branches call finish, so any result from the launched app closes this
        // activity.
        if (requestCode == UNLOCK_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                finish();
            } else if (resultCode == RESULT_CANCELED) {
                finish();
            } else {
                finish();
            }

        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package name that is not installed, which
     * is reported here as false.
     */
    private boolean LockAppInstalled(String appName) {
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo(appName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
