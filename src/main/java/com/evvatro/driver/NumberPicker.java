package com.evvatro.driver;

import android.content.Context;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.math.BigDecimal;

/**
 * A number field between a minus and a plus button. The buttons step by one. Without a range any
 * value is allowed; with one, getCurrent keeps the value inside it. Whole numbers only unless the
 * decimal comma is enabled, and then both "," and "." are read as the decimal separator.
 */
public class NumberPicker extends LinearLayout
{
	private EditText mText;
	private BigDecimal mStart = null;
	private BigDecimal mEnd = null;

	public NumberPicker(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);

		Button decrement = new Button(context);
		decrement.setText("-");
		decrement.setOnClickListener(v -> setCurrent(getCurrent().subtract(BigDecimal.ONE)));

		mText = new EditText(context);
		mText.setGravity(Gravity.CENTER);
		mText.setSingleLine(true);
		mText.setMinEms(3);
		setDecimalCommaEnabled(false);

		Button increment = new Button(context);
		increment.setText("+");
		increment.setOnClickListener(v -> setCurrent(getCurrent().add(BigDecimal.ONE)));

		addView(decrement, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(mText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		addView(increment, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void setRange(int start, int end)
	{
		mStart = new BigDecimal(start);
		mEnd = new BigDecimal(end);
	}

	/**
	 * Null leaves the field empty, which getCurrent reads as zero.
	 */
	public void setCurrent(BigDecimal current)
	{
		mText.setText(current == null ? "" : current.toPlainString());
		mText.setSelection(mText.getText().length());
	}

	/**
	 * An empty or unreadable field gives zero. The result is kept inside the range.
	 */
	public BigDecimal getCurrent()
	{
		BigDecimal current;
		try
		{
			current = new BigDecimal(mText.getText().toString().trim().replace(',', '.'));
		}
		catch (NumberFormatException e)
		{
			current = BigDecimal.ZERO;
		}

		if (mStart != null && current.compareTo(mStart) < 0)
			current = mStart;
		if (mEnd != null && current.compareTo(mEnd) > 0)
			current = mEnd;

		return current;
	}

	public void setDecimalCommaEnabled(boolean enabled)
	{
		mText.setKeyListener(DigitsKeyListener.getInstance(enabled ? "0123456789,." : "0123456789"));
		mText.setRawInputType(InputType.TYPE_CLASS_NUMBER | (enabled ? InputType.TYPE_NUMBER_FLAG_DECIMAL : 0));
	}
}
