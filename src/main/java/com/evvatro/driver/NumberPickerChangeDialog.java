/*
 * Shows a dialog with one NumberPicker, seeded from a ChangeableProperty's pending new value, then
 * its current value, then zero. Pressing Set hands the picker's current number and the same
 * property object to the registered listener, while Cancel only closes the dialog. The listener
 * must be set before Set is pressed, or the choice is not reported.
 */
package com.evvatro.driver;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.evvatro.driver.shipment.ChangeableProperty;

import java.math.BigDecimal;

public class NumberPickerChangeDialog extends AlertDialog implements DialogInterface.OnClickListener {
    public interface OnNumberSetListener {
    	void onNumberSet(BigDecimal number, ChangeableProperty change);
    }
	
    private NumberPicker mNumberPicker;
    private ChangeableProperty mChange;
    private OnNumberSetListener mListener;

    public NumberPickerChangeDialog(Context context, ChangeableProperty change) {
        super(context);
        
        mChange = change;
        
        setButton(BUTTON_POSITIVE, context.getString(R.string.dialog_set), this);
        setButton(BUTTON_NEGATIVE, context.getString(R.string.dialog_cancel), (OnClickListener) null);
        LayoutInflater inflater =
            (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.number_picker_pref, null);
        setView(view);
        
        // A pending new value takes precedence, so reopening the dialog shows the last unsaved
        // edit rather than the stored value.
        Object oInitialValue = mChange.getNewValue() == null ? mChange.getValue() : mChange.getNewValue();
        mNumberPicker = (NumberPicker) view.findViewById(R.id.pref_num_picker1);
        // A null value becomes zero; any value that is not a BigDecimal is cast to Integer, so an
        // Integer 5 shows as BigDecimal 5.
        mNumberPicker.setCurrent(
        	oInitialValue == null ? BigDecimal.ZERO : (
        		oInitialValue.getClass() == BigDecimal.class ? ((BigDecimal) oInitialValue) :
        		new BigDecimal((Integer) oInitialValue)
        	)
        );
    }
    
	public void setOnNumberSetListener(OnNumberSetListener listener) {
        mListener = listener;
    }
	
	/**
	 * Only the positive button is wired to this listener, because the negative button was given a
	 * null listener.
	 */
	public void onClick(DialogInterface dialog, int which) {
        if (mListener != null) {
        	mListener.onNumberSet(mNumberPicker.getCurrent(), mChange);
        }
    }
	
	public void setDecimalCommaEnabled(boolean enabled){
		mNumberPicker.setDecimalCommaEnabled(enabled);
	}
}
