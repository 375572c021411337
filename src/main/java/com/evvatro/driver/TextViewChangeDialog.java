package com.evvatro.driver;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.evvatro.driver.shipment.ChangeableProperty;

/**
 * Dialog for editing the text value of a {@link ChangeableProperty}. The text field starts with the property's new
 * value, or its current value if no new value is set, and is limited to the property's maximum length.
 */
public class TextViewChangeDialog extends AlertDialog implements android.content.DialogInterface.OnClickListener {

    private ChangeableProperty mChange;

    private EditText mEditText;

    private OnTextSetListener mListener;

    @SuppressWarnings("unchecked")
    public TextViewChangeDialog(Context context, ChangeableProperty change) {
        super(context);
        mChange = change; // needed to create dialog with text view

        // Relevant resources for this dialog

        setButton(BUTTON_POSITIVE, context.getString(R.string.dialog_set), this);
        setButton(BUTTON_NEGATIVE, context.getString(R.string.dialog_cancel), (OnClickListener) null);
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.text_pref, null);

        setView(view);

        // A pending new value is shown in preference to the current value, so reopening the dialog
        // shows the last edit not yet applied.
        Object val = mChange.getNewValue() == null ? mChange.getValue() : mChange.getNewValue();
        mEditText = (EditText) view.findViewById(R.id.pref_text);
        // The length filter also applies to the setText below, so a stored value longer than the
        // maximum is shown cut to that length.
        mEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(mChange.getMaxLength()) });
        mEditText.setText(val == null ? "" : String.valueOf(val));

    }

    public void setOnTextSetListener(OnTextSetListener listener) {
        mListener = listener;
    }

    /**
     * Only the positive button uses this listener. Cancel has none and just dismisses, so the
     * listener only ever sees confirmed text.
     */
    public void onClick(DialogInterface dialog, int which) {
        if (mListener != null) {
            mListener.onTextSet(mEditText.getText().toString(), mChange);
        }
    }

    public interface OnTextSetListener {
        void onTextSet(String newValue, ChangeableProperty atomChange);
    }

}
