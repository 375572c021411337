/*
 * Lets the user confirm or edit a phone number and then sends a given link as SMS text. The number
 * and the link arrive as intent extras, and without a link the activity closes at once. The
 * dialog's send button hands the text to the default SMS app through ACTION_SEND. A text watcher
 * keeps that button enabled only while the number is long enough.
 */
package com.evvatro.driver.shipment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Telephony;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import com.evvatro.driver.R;

public class SmsSignature extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		String phone = intent.getStringExtra("phone");
		String url = intent.getStringExtra("url");

		// Also covers a missing "url" extra, because TextUtils.isEmpty returns true for null.
		if (TextUtils.isEmpty(url)) {
			finish();
			return;
		}

		final EditText phoneInput = new EditText(this);
		phoneInput.setText(phone);
		phoneInput.setInputType(InputType.TYPE_CLASS_PHONE);

		// The dialog is not cancelable, so the back key or an outside tap cannot dismiss it, and
		// the activity ends only through send or cancel.
		AlertDialog dialog = new AlertDialog.Builder(this).setIcon(R.mipmap.opterdrivericon)
				.setTitle(R.string.enter_number).setView(phoneInput).setCancelable(false)// niet eerst cancelen...
				.setPositiveButton(R.string.send, (arg0, arg1) -> {
					// Null when no default SMS app is set. The intent is then not tied to a
					// package, and the system resolves it.
					String package_ = Telephony.Sms.getDefaultSmsPackage(SmsSignature.this);
					Intent smsIntent = new Intent(Intent.ACTION_SEND);
					smsIntent.setType("text/plain");
					smsIntent.putExtra("address", phoneInput.getText().toString());
					smsIntent.putExtra("sms_body", url);
					if (package_ != null) {
						smsIntent.setPackage(package_);
					}
					startActivity(smsIntent);
					// Closes right after starting the SMS app, so this screen does not stay behind
					// it.
					finish();
				}).setNeutralButton(R.string.cancel, (arg0, arg1) -> {
					finish();
				}).create();

		dialog.show();
		// The buttons exist only after show(), so the starting state is set here. For example, a
		// prefilled "06-12" (5 characters) starts disabled and "06-123" starts enabled.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(phoneInput.getText().toString().trim().length() > 5);

		/*
		 * De verzendknop is alleen actief als er meer dan 5 tekens zijn ingevuld.
		 */
		phoneInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable status) {
				// Empty text disables send straight away, without trimming.
				if (TextUtils.isEmpty(status)) {
					dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
				} else {
					String statusString = status.toString().trim();
					dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(statusString.length() > 5);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}
		});
	}

}
