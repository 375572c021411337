/*
 * Lists the questions of the static shipments that must be answered before a status change, and
 * collects the answers into the static shipmentAnswers table keyed by query. When the service
 * binding calls back, one required Change is built for each query that matches the pickup or
 * delivery flags of nextStatus. Yes/no questions are answered with checkboxes in the row; text
 * questions open an edit dialog on tap. Every adapter refresh reruns EnableSave, so Save is
 * enabled only while each required query has an answer. Callers set shipments and nextStatus
 * before starting, and answers stay in the static table after finish unless clear runs.
 */
package com.evvatro.driver.shipment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evvatro.driver.Change;
import com.evvatro.driver.CommunicationBinding;
import com.evvatro.driver.IChange;
import com.evvatro.driver.MySpinner;
import com.evvatro.driver.NumberPickerDialog;
import com.evvatro.driver.R;
import com.evvatro.driver.TextViewDialog;
import com.evvatro.driver.syncdata.DataContainer;
import com.evvatro.driver.syncdata.Setting;
import com.evvatro.driver.syncdata.ShipmentAnswer;
import com.evvatro.driver.syncdata.ShipmentQuery;
import com.evvatro.driver.syncdata.ShipmentStatus;
import com.evvatro.driver.syncdata.SyncBase;
import com.evvatro.driver.utility.Util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

public class QueryList extends ListActivity 
						implements 
				  				NumberPickerDialog.OnNumberSetListener<QueryList.QuestionType>,				  				
                                TextViewDialog.OnTextSetListener2<QueryList.QuestionType> {
	/**
	 * Intent extra key; onCreate reads it with a default of true.
	 */
	public static final String SHOW_DIALOG_ON_EXIT = "DialogOnExit";
    /**
     * Must be set before the activity starts: the bind callback iterates it and getView reads its
     * size.
     */
    public static List<com.evvatro.driver.syncdata.Shipment> shipments;
	private Button btnSave;
	private boolean mShowDialogOnExit;
	private QueryAdapter mAdapter;
	
	/**
	 * One Change per asked question, in list-row order; the adapter wraps this same list instance.
	 */
	private final ArrayList<Change<ShipmentQuery, QuestionType>> mChanges =  new ArrayList<Change<ShipmentQuery, QuestionType>>(); 
	private final CommunicationBinding mBinding = new CommunicationBinding();

	/**
	 * Static, so answers outlive the activity; a query counts as answered exactly when its key is
	 * present. Hashtable rejects null keys and values.
	 */
	public static Hashtable<ShipmentQuery, ShipmentAnswer> shipmentAnswers = new Hashtable<ShipmentQuery, ShipmentAnswer>();
    /**
     * A null nextStatus means both pickup and delivery questions are asked.
     */
    public static ShipmentStatus nextStatus;

	private String mStackTrace = "No stacktrace available";
	
	public enum QuestionType{
		String,
		Boolean;		
	}	
	
	/**
	 * Builds a fresh answer and replaces any earlier answer for the same query; text answers pass
	 * a null chk and yes/no answers pass an empty msg.
	 */
	private void addShipmentAnswer(Boolean chk, String msg, ShipmentQuery query){
		
		ShipmentAnswer shipmentAnswer = new ShipmentAnswer();
		shipmentAnswer.setSHR_SHI_Id(query.getSHQ_SHI_Id());
		shipmentAnswer.setSHR_SHQ_Id(query.getSHQ_Id());		
		shipmentAnswer.setSHR_BooleanAnswer(chk);
		shipmentAnswer.setSHR_StringAnswer(msg);
		shipmentAnswer.setOFF_Id(query.getOFF_Id());
		
        // Use current location if it was not to long ago
        BigDecimal locationLat = BigDecimal.ZERO;
        BigDecimal locationLon = BigDecimal.ZERO;
        Location lastKnownLocation = mBinding.getLastKnownLocation();
        if (lastKnownLocation != null) {
	        Calendar limit = Calendar.getInstance();
	        limit.setTime(mBinding.getServerProxy().getAdjustedTime());
	        DataContainer dc = mBinding.getServerProxy().getDataContainer();
	        limit.add(Calendar.MINUTE, -Setting.getInteger("ScanPositionTimeLimit", dc.getSettings(), 10));

        	if (new Date(lastKnownLocation.getTime()).after(limit.getTime())) {
            	if (lastKnownLocation != null) {
            		locationLat = new BigDecimal(lastKnownLocation.getLatitude());
            		locationLon = new BigDecimal(lastKnownLocation.getLongitude());
            	}
        	}
        }

		shipmentAnswer.setSHR_Latitude(locationLat);
		shipmentAnswer.setSHR_Longitude(locationLon);
		
		// put overwrites the previous answer for this query.
		shipmentAnswers.put(query, shipmentAnswer);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.listactivitylayout);
		
		// Properties
		Intent intent = getIntent();
		// Defaults to true when the extra is missing.
		mShowDialogOnExit = intent.getBooleanExtra(SHOW_DIALOG_ON_EXIT, true);
		mStackTrace = intent.getStringExtra("StackTrace");
 
		// Get data from server
        mBinding.doBindService(this, object -> {
        		for(com.evvatro.driver.syncdata.Shipment shipment: shipments) 
        		{
        			for (ShipmentQuery query: shipment.getShipmentQuery()) {
                        // Check if it should be asked on pickup or delivery
                        boolean askOnPickup = nextStatus == null || nextStatus.getSHS_Pickup();
                        boolean askOnDelivery = nextStatus == null || nextStatus.getSHS_Delivery();

                        askOnPickup = askOnPickup && query.getSHQ_AskOnPickup();
                        askOnDelivery = askOnDelivery && query.getSHQ_AskOnDelivery();

                        if (askOnPickup || askOnDelivery)
                        {
                            Change<ShipmentQuery, QuestionType> change;
                            // Only the value 1 makes a yes/no question; any other value is treated
                            // as a text question.
                            if (query.getSHQ_IsBoolean() == 1)
                                change = new Change<ShipmentQuery, QueryList.QuestionType>(query.getSHQ_Question(), query, Boolean.class, QueryList.QuestionType.Boolean, 0, null, false);
                            else
                                change = new Change<ShipmentQuery, QueryList.QuestionType>(query.getSHQ_Question(), query, String.class, QueryList.QuestionType.String, 0, null, false);

                            // Marking it required makes EnableSave wait for its answer.
                            change.setIsRequired(true);
                            mChanges.add(change);
                        }
                    }
        		}
        		EnableSave();
        		mAdapter.notifyDataSetChanged();
        }, object -> {
        }, object -> {
        });

		// Header
		((TextView)findViewById(R.id.header)).setText(getString(R.string.query));

		// Change ListView styles
		ListView view = getListView();
		view.setDivider(new ColorDrawable(getResources().getColor(R.color.optergreen)));
		view.setDividerHeight(2);

		// Save button
		btnSave = (Button)findViewById(R.id.btnSave);
		btnSave.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishes with RESULT_OK only when every required query is answered; otherwise
				// the incomplete dialog is shown.
				SaveOrCancel(true);				
			}
		});

		// Cancel button
		Button btnCancel = (Button)findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears every answer in the static table, then calls super.finish directly so the
				// overridden finish does not show its save prompt.
				clear();
				setResult(RESULT_CANCELED);
				QueryList.super.finish();				
			}
		});

		// On list item click
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{        
			public void onItemClick(AdapterView<?> parent, final View v, int position, long id) 
			{
				// Show the message popup
				Change<ShipmentQuery, QuestionType> change = mChanges.get(position);            			
				if (change != null) {
					if ((change.cls == String.class)) 
					{
						LayoutInflater li = getLayoutInflater();
						View dialoglayout = li.inflate(R.layout.edittext_picker, null);
		                final MySpinner spinner = (MySpinner) dialoglayout.findViewById(R.id.spinner);
		                final EditText text = (EditText)dialoglayout.findViewById(R.id.text);	                
		                text.setMinLines(3);
		                text.setSingleLine(false);		                

		                spinner.setVisibility(View.GONE);
		                
		                final ShipmentQuery shq = change.getValue();
		                
		                // Prefills the dialog with the answer given earlier, if any.
		                if (shipmentAnswers.containsKey(shq)) {
		                	text.setText(shipmentAnswers.get(shq).getSHR_StringAnswer());		                    	                
		                }
		                
		                new AlertDialog.Builder(QueryList.this)		                        
		                .setView(dialoglayout)
		                .setTitle(change.getName())
		                .setCancelable(true)
		                .setPositiveButton(R.string.ok, new Dialog.OnClickListener() {
		                    @Override
		                    public void onClick(DialogInterface dialogInterface, int i) {
		                    	// An empty text removes the answer, so the row turns back to
		                    	// unanswered.
		                    	onTextSet(text.getText().toString(), change);		                		
		                	}
		                })		                
		                .setNeutralButton(R.string.cancel, new Dialog.OnClickListener() {
	                    @Override
	                    public void onClick(DialogInterface dialog, int which) {
	                    	//do nothing
	                    }
	                }).create().show();			                
					
					}
				}
			}
		});

		// Create adapter
		mAdapter = new QueryAdapter(this, android.R.layout.simple_list_item_2, mChanges);
		setListAdapter(mAdapter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Redraws rows and the Save state after any child activity returns.
		mAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onNumberSet(BigDecimal value, IChange<? extends BigDecimal, QuestionType> change) {
		// Raw cast: sets both the value and the selected value of the Change, then refreshes.
		Change change1 = (Change)change;			
		change1.setValue(value);
        change1.setSelectedValue(value);
        mAdapter.notifyDataSetChanged();
	}
	

	@Override
	public void onTextSet(String text, IChange<? extends SyncBase, QuestionType> change) {
		ShipmentQuery shq = ((Change<ShipmentQuery, QuestionType>)change).getValue();	      
			
		// Exact empty-string check: whitespace-only text still counts as an answer, while ""
		// removes it.
		if (!text.equals("")){				
			addShipmentAnswer(null, text, shq);	
		}
		else{
			shipmentAnswers.remove(shq);
		}
		
		mAdapter.notifyDataSetChanged();
	}		

	/**
	 * ANDs the presence of an answer over every required Change; with no Changes, Save is enabled.
	 */
	private boolean EnableSave() {
		boolean enable = true;

		for(Change<ShipmentQuery, QuestionType> change : mChanges) {
			if (change.isRequired()){
				enable &= shipmentAnswers.containsKey(change.getValue());
			}
			if (change.isChanged()) {
				change.getType().ordinal();
			}
		}
		btnSave.setEnabled(enable);
		return enable;
	}

	/**
	 * Decides how to leave. If complete and save is true, it returns RESULT_OK. If complete and
	 * save is false, it asks yes, no or cancel when mShowDialogOnExit is set, and otherwise
	 * returns RESULT_OK. If incomplete, Discard clears and cancels, and Complete keeps the screen
	 * open.
	 */
	private void SaveOrCancel(final boolean save) {
		// Enable save button?
		if (EnableSave()) {
			if (save) {
				setResult(RESULT_OK);
				// Calls super.finish because this class's finish calls SaveOrCancel again.
				QueryList.super.finish();				
			} else if(mShowDialogOnExit) {
				new AlertDialog.Builder(this)
				.setIcon(R.mipmap.opterdrivericon)
				.setTitle(R.string.would_you_like_to_save_changes)
				.setPositiveButton(R.string.yes, new Dialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {							
						setResult(RESULT_OK);
						QueryList.super.finish();							
					}
                })
                .setNegativeButton(R.string.no, new Dialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						clear();
						setResult(RESULT_CANCELED);
						QueryList.super.finish();						
					}
                })
				.setNeutralButton(R.string.cancel, new Dialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {}
                })
				.create().show();
			} else {
				setResult(RESULT_OK);
				QueryList.super.finish();				
			}
		} else {
			new AlertDialog.Builder(this)
			.setIcon(R.mipmap.opterdrivericon)
			.setTitle(R.string.incomplete)
			.setMessage(R.string.incomplete_no_changes_will_be_saved)
			.setPositiveButton(R.string.discard, new Dialog.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					clear();
					setResult(RESULT_CANCELED);
					QueryList.super.finish();					
				}
            })
			.setNeutralButton(R.string.complete, new Dialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            })
			.create().show();
		}
	}

	@Override
	public void finish() {
		// Routes every finish call through the save-or-cancel checks instead of closing at once.
		SaveOrCancel(false);
	}
	
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    // Removes the click listener and releases the service binding that onCreate set up.
	    getListView().setOnItemClickListener(null);
	    mBinding.doUnbindService();
	}

    /**
     * Static so callers can reset the answers; it wipes the answers for every shipment.
     */
    public static void clear() {
        shipmentAnswers.clear();
    }

    private class QueryAdapter extends ArrayAdapter<Change<ShipmentQuery, QuestionType>> {
		
		/**
		 * The same list object as mChanges.
		 */
		private ArrayList<Change<ShipmentQuery, QuestionType>> items;

		public QueryAdapter(Context context, int textViewResourceId, ArrayList<Change<ShipmentQuery, QuestionType>> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {			
			// For a non-null query a new layout is always inflated, so no checkbox listeners from
			// a recycled row survive; a null Change returns convertView unchanged.
			View view = convertView;
			Change<ShipmentQuery, QuestionType> change = items.get(position);  
			ShipmentQuery shipmentQuery = (change != null ? change.getValue() : null); 

			LayoutInflater li = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (shipmentQuery != null){
				if (shipmentQuery.getSHQ_IsBoolean() == 1)
                    view = li.inflate(R.layout.yes_no_list_item, null);
                else {
					view = li.inflate(R.layout.simple_list_item_2, null);
				}
			}

			if (change != null) {
				GradientDrawable setItemBackground = Util.getBackgroundRoundedItemDrawable();
				view.setBackgroundDrawable(setItemBackground);
				// Background color
				if (change.isRequired()) {
					GradientDrawable drawable = (GradientDrawable)view.getBackground();
                    // mutate lets the colour change stay on this row's drawable. Yellow means
                    // unanswered and green means answered.
                    drawable.mutate();

					if (!shipmentAnswers.containsKey(change.getValue())) {
                        drawable.setColor(getResources().getColor(R.color.yellow));
					}
					else{
						drawable.setColor(getResources().getColor(R.color.green));
					}
					view.setBackgroundDrawable(drawable);
				}
				if (shipmentQuery.getSHQ_IsBoolean() == 1){									
					
					TextView tv1 = (TextView) view.findViewById(android.R.id.text1);
					tv1.setTextColor(Color.BLACK);
					
					// With several shipments, the order is appended: the freight bill, or the
					// order id when the freight bill is empty, for example "Pallets intact?
					// (FB123)".
					if (shipments.size()>1){
						String orderId =  shipmentQuery.getShipment().getSHI_FreightBill();										
						if (orderId.length()==0){
							orderId = shipmentQuery.getShipment().getSHI_OrderId();
						}
						tv1.setText(change.getName() + " (" + orderId + ")");
					}
					else{
						tv1.setText(change.getName());
					}										
					
					final CheckBox cb_yes = (CheckBox)view.findViewById(R.id.checkboxYes);
					final CheckBox cb_no = (CheckBox)view.findViewById(R.id.checkboxNo);
					
					// The tags carry the query to the listeners below.
					cb_yes.setTag(shipmentQuery);
					cb_no.setTag(shipmentQuery);	
					
					Boolean chk = null;
					
					if (shipmentAnswers.containsKey(shipmentQuery)){
						ShipmentAnswer shipmentAnswer = shipmentAnswers.get(shipmentQuery);
						chk = shipmentAnswer.getSHR_BooleanAnswer();									
					}																		
						
					// A null chk, meaning no answer or a text answer, leaves both boxes unchecked.
					if (chk != null) {
							cb_yes.setChecked(chk);
							cb_no.setChecked(!chk);
					}
					
					cb_yes.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					    @Override
					    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
					    {						    	
					    	ShipmentQuery shipmentQuery = (ShipmentQuery)cb_yes.getTag();

					    	// Order matters: unchecking No first fires its listener with false
					    	// while Yes is already checked, so nothing is removed; then the true
					    	// answer is stored.
					    	if (isChecked) {
                                cb_no.setChecked(false);
					    		addShipmentAnswer(isChecked, "", shipmentQuery);
					    	}
					    	else{
					    		// The user unchecked Yes with No also unchecked, so the query
					    		// becomes unanswered.
					    		if (!cb_yes.isChecked() && !cb_no.isChecked()){
					    			shipmentAnswers.remove(shipmentQuery);
					    		}
					    	}
					    	mAdapter.notifyDataSetChanged();
					    }
					});
						
					cb_no.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					    @Override
					    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
					    {
								ShipmentQuery shipmentQuery = (ShipmentQuery)cb_no.getTag();
												
								if (isChecked) {
                                    cb_yes.setChecked(false);
									// !isChecked is false here, so No stores a false answer.
									addShipmentAnswer(!isChecked, "", shipmentQuery);
								}
								else{
									if (!cb_yes.isChecked() && !cb_no.isChecked()){
                                        shipmentAnswers.remove(shipmentQuery);
									}						
								}															
								mAdapter.notifyDataSetChanged();
								}
							});
					
					return view;
				}
				else {
					
					TextView tv1 = (TextView) view.findViewById(android.R.id.text1);
					tv1.setTextColor(Color.BLACK);
					
					TextView tv2 = (TextView) view.findViewById(android.R.id.text2);
					tv2.setTextColor(Color.BLACK);					
					
					if (shipments.size()>1){
						// Text rows use the original freight bill rather than the freight bill
						// used by yes/no rows, with the same order-id fallback.
						String orderId =  shipmentQuery.getShipment().getSHI_FreightBillOrg();
						if (orderId.length()==0){
							orderId = shipmentQuery.getShipment().getSHI_OrderId();
						}
						tv1.setText(change.getName() + " (" + orderId + ")");
					}
					else{
						tv1.setText(change.getName());
					}
					// Shows "-" until the query has an answer.
					tv2.setText(((!shipmentAnswers.containsKey(change.getValue())) ? "-" : shipmentAnswers.get(change.getValue()).getSHR_StringAnswer()));
				}
			}

			return view;
		}
		
		@Override
		public void notifyDataSetChanged() {
			// EnableSave runs before the redraw, so every refresh also updates the Save button.
			EnableSave();
			super.notifyDataSetChanged();
		}
	}
		
	/**
	 * Contract for a selectable type entry: id, name, default, active and revoked flags, and which
	 * inputs are mandatory.
	 */
	public interface Type {
		int getId();
		String getName();
		boolean isDefault();
		boolean isActive();
		boolean isRemarkMandatory();
		boolean isNameMandatory();
		boolean isSignatureMandatory();
		boolean isRevoked();	
		@Override
		String toString();
	}
}
