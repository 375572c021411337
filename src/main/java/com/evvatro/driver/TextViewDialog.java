/*
 * A dialog for editing a string-valued change, opened with an EditText showing the change's value
 * at construction time. Pressing the positive button hands the typed text and the same change
 * object to the registered listener.
 */
package com.evvatro.driver;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.evvatro.driver.syncdata.SyncBase;

public class TextViewDialog<F extends Enum<F>> extends AlertDialog implements android.content.DialogInterface.OnClickListener {

	private EditText mEditText;

	private OnTextSetListener<F> mListener;

	private IChange<? extends String, F> mChange;

	/**
	 * Read once in the constructor, so later changes to the change object do not refresh the
	 * field.
	 */
	private String mInitialValue;

	public TextViewDialog(Context context, IChange<? extends String, F> change) {

		super(context);

         mInitialValue = change.getValue();
         
		mChange = change; // needed to create dialog with text view

		// Relevant resources for this dialog
		setButton(BUTTON_POSITIVE, context.getString(R.string.dialog_set), this);
		// With a null listener, cancel only dismisses, and no text is reported.
		setButton(BUTTON_NEGATIVE, context.getString(R.string.dialog_cancel), (OnClickListener) null);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = inflater.inflate(R.layout.text_pref, null);

		setView(view);
		mEditText = (EditText) view.findViewById(R.id.pref_text);
		mEditText.setText(mInitialValue);

	}

	public void setOnTextSetListener(OnTextSetListener<F> listener) {
		mListener = listener;
	}

	/**
	 * Only the positive button uses this listener, so this runs just for "set". With no listener
	 * set, the input is dropped.
	 */
	public void onClick(DialogInterface dialog, int which) {
		if (mListener != null) {
			mListener.onTextSet(mEditText.getText().toString(), mChange);
		}
	}

	public interface OnTextSetListener<G extends Enum<G>> {
		void onTextSet(String newValue, IChange<? extends String, G> atomChange);
	}
	
	public interface OnTextSetListener2<G extends Enum<G>> {
		void onTextSet(String newValue, IChange<? extends SyncBase, G> atomChange);
	}

}
