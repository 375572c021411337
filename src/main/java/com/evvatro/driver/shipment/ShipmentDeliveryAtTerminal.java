/*
 * Reports a list of shipments as delivered at a terminal by calling the server proxy on a
 * background thread. The shipments and the CommunicationBinding come from static fields that must
 * be set before the activity starts, and the ids come from intent extras. On success the activity
 * closes. On a false result or an exception it hides the wait panel and shows a failure panel,
 * whose OK button closes the activity.
 */
package com.evvatro.driver.shipment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.evvatro.driver.CommunicationBinding;
import com.evvatro.driver.R;
import com.evvatro.driver.syncdata.Shipment;

import java.util.List;

/**
 * Doe de call naar de server
 */
public class ShipmentDeliveryAtTerminal extends Activity {

	/**
	 * Shared static input, read once in onCreate.
	 */
	public static List<Shipment> shipments;
	
	private int OFF_Id;
	private int HUB_Id;
	private int RES_OFF_Id;
	private int RES_Id;
	private int VHC_Id;	

	public static CommunicationBinding mBinding;

	LinearLayout pleaseWaitLinearLayout;
	LinearLayout omexFailedLinerarLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		/*
		 * Setup the layout...
		 */
		setContentView(R.layout.shipmentdeliveryatterminallayout);
		
		pleaseWaitLinearLayout = (LinearLayout) findViewById(R.id.omexPleaseWaitLinearLayout);
		omexFailedLinerarLayout = (LinearLayout) findViewById(R.id.omexFailedLinearLayout);
		
		Button btnFailedOK = (Button) findViewById(R.id.btnOmexFailedOK);
		btnFailedOK.setOnClickListener(v -> {
			finish();
		});
		
		Intent intent = getIntent();
		
		// Missing extras read as 0. An OFF_Id or HUB_Id of 0, or an empty or null shipment list,
		// means no call is made and the screen stays open. The other ids are passed on as they
		// are.
		OFF_Id = intent.getIntExtra("OFF_Id", 0);
		HUB_Id = intent.getIntExtra("HUB_Id", 0);
		RES_OFF_Id = intent.getIntExtra("RES_OFF_Id", 0);
		RES_Id = intent.getIntExtra("RES_Id", 0);
		VHC_Id = intent.getIntExtra("VHC_Id", 0);
		
		// Als geen shipments worden doorgegeven eh...
		if (shipments == null || shipments.size() <= 0 || OFF_Id <= 0 || HUB_Id <= 0) {
		} 
		else {
			// Doe de call...
			Thread thread = new Thread(() -> {
	    		// A one-element array lets the background thread store the result where the
	    		// UI-thread lambda can read it, because lambdas can only capture effectively final
	    		// locals.
	    		boolean[] success = new boolean[1];
				try {
					success[0] = mBinding.getServerProxy().shipmentDeliveryAtTerminal(shipments, OFF_Id, HUB_Id, VHC_Id, RES_OFF_Id, RES_Id);

					// Views may only be changed on the UI thread, so the outcome is posted back
					// there.
					runOnUiThread(() -> {
						if (! success[0]) {
							pleaseWaitLinearLayout.setVisibility(View.GONE);
							omexFailedLinerarLayout.setVisibility(View.VISIBLE);
						}
						else {
							finish();
						}
					});
				}
				catch (Exception ccie) {
					// Any exception from the call shows the same failure panel as a false result.
					runOnUiThread(() -> {
						pleaseWaitLinearLayout.setVisibility(View.GONE);
						omexFailedLinerarLayout.setVisibility(View.VISIBLE);
					});
				}
	    	});
			
			thread.start();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	

}
