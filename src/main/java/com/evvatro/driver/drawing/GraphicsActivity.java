/*
 * Base activity for FingerPaint; its two overrides only call through to Activity and add no
 * behaviour of their own.
 */
package com.evvatro.driver.drawing;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

abstract class GraphicsActivity extends Activity
{
	private static final boolean TEST_PICTURE = false;
	
    @Override
	protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }
    
    @Override
	public void setContentView(View v)
    {
    	super.setContentView(v);
    }
}
