/*
 * Lets the user enter a BigDecimal for an IChange, either as a single number or, in hour/minute
 * mode, as hours and minutes on two pickers. The constructor reads the change's value once and
 * decides how to fill the pickers: in hour/minute mode it splits the value through getHourValue
 * and getMinuteValue, otherwise it shows the value directly. On Set, onClick recombines the
 * pickers into one number and passes it with the original change to the listener. The listener
 * must be set before Set is pressed, or nothing is reported.
 */
package com.evvatro.driver;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvatro.driver.utility.Util;

import java.math.BigDecimal;

public class NumberPickerDialog<F extends Enum<F>> extends AlertDialog implements DialogInterface.OnClickListener {
    public interface OnNumberSetListener<G extends Enum<G>> {
    	void onNumberSet(BigDecimal number, IChange<? extends BigDecimal,G> change);
    }
	
    private boolean mHourMinutesPickerMode;
    private NumberPicker mNumberPicker1;
    private NumberPicker mNumberPicker2;
    private IChange<? extends BigDecimal, F> mChange;
    private OnNumberSetListener<F> mListener;
    private BigDecimal mInitialValue;

    public NumberPickerDialog(Context context, IChange<? extends BigDecimal, F> change, boolean hourMinutesPickerMode) {
        super(context);
        
        mInitialValue = change.getValue();
        mChange = change;
        mHourMinutesPickerMode = hourMinutesPickerMode;
        
        setButton(BUTTON_POSITIVE, context.getString(R.string.dialog_set), this);
        setButton(BUTTON_NEGATIVE, context.getString(R.string.dialog_cancel), (OnClickListener) null);
        LayoutInflater inflater =
            (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.number_picker_pref, null);
        setView(view);

        mNumberPicker1 = (NumberPicker) view.findViewById(R.id.pref_num_picker1);
        mNumberPicker2 = (NumberPicker) view.findViewById(R.id.pref_num_picker2);
        if (mHourMinutesPickerMode) {
        	mNumberPicker2.setVisibility(View.VISIBLE);
        	// Minutes are limited to 0–59 so the second picker never overlaps an hour, and hours
        	// may go up to 10000.
        	mNumberPicker2.setRange(0,59);
        	mNumberPicker1.setRange(0,10000);
        	
        	((TextView) view.findViewById(R.id.tvInput1)).setVisibility(View.VISIBLE);
        	((LinearLayout) view.findViewById(R.id.llInputNumber2)).setVisibility(View.VISIBLE);
        	
        	// With no initial value both pickers are cleared; if splitting into hours and minutes
        	// throws, the error is logged and the pickers keep whatever they held.
        	if (mInitialValue != null) {
        		try {
	        		mNumberPicker1.setCurrent(new BigDecimal(mChange.getHourValue().longValue()));
	        		mNumberPicker2.setCurrent(new BigDecimal(mChange.getMinuteValue().longValue()));
        		} catch (Exception e) { Util.logError(e); };
        	} else {
        		mNumberPicker1.setCurrent(null);
        		mNumberPicker2.setCurrent(null);
        	}
        } else {
        	// Single-number mode passes the raw value through, so a null value reaches the picker
        	// unchanged.
        	mNumberPicker1.setCurrent(mInitialValue);
        };
    }
    
	public void setOnNumberSetListener(OnNumberSetListener<F> listener) {
        mListener = listener;
    }
	
	public void onClick(DialogInterface dialog, int which) {
        if (mListener != null) {
        	// For example, hours 2 and minutes 15 give 2 × 60 + 15 = 135.
        	BigDecimal number = mNumberPicker1.getCurrent();
        	// In hour/minute mode the result is the total number of minutes
        	if (mHourMinutesPickerMode)
        		number = number.multiply(new BigDecimal(60)).add(mNumberPicker2.getCurrent());
        	
        	mListener.onNumberSet(number, mChange);
        }
    }
	
	/**
	 * Both pickers receive the setting, although the second one is shown only in hour/minute mode.
	 */
	public void setDecimalCommaEnabled(boolean enabled){
		mNumberPicker1.setDecimalCommaEnabled(enabled);
		mNumberPicker2.setDecimalCommaEnabled(enabled);
	}
}
