/*
 * Lets a driver edit the annotated properties of the object held in the static changeableItem,
 * which callers must set before starting the activity because onCreate and the binding callback
 * both read it. Once the service binding delivers its first event, the fields of the object's
 * class are scanned for the ChangeableProperty annotation. Each field is filtered by permission
 * settings and resolved to getter and setter methods. The results are sorted into mChanges, which
 * the list shows. Tapping a row opens an editor chosen by the row's options list or data type, and
 * Save or exit turns changed rows into a ShipmentChange handed back through the static
 * shipmentChange field with the activity result.
 */
package com.evvatro.driver.shipment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.evvatro.driver.Annotations;
import com.evvatro.driver.CommunicationBinding;
import com.evvatro.driver.MySpinner;
import com.evvatro.driver.NumberPickerChangeDialog;
import com.evvatro.driver.R;
import com.evvatro.driver.TextViewChangeDialog;
import com.evvatro.driver.syncdata.DataContainer;
import com.evvatro.driver.syncdata.Setting;
import com.evvatro.driver.syncdata.ShipmentChange;
import com.evvatro.driver.syncdata.ShipmentChangeValue;
import com.evvatro.driver.syncdata.ShipmentPackage;
import com.evvatro.driver.utility.Util;

import event.ChangeListEventObject;
import event.ConnectionStatusEventObject;
import event.SimpleEventListener;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.List;

public class ChangeablePropertiesList extends ListActivity implements
		NumberPickerChangeDialog.OnNumberSetListener, TextViewChangeDialog.OnTextSetListener {
	/**
	 * Intent extra keys. Both are read with a default of true, so a caller that passes neither
	 * gets a confirmation prompt on exit and a built ShipmentChange.
	 */
	public static final String SHOW_DIALOG_ON_EXIT = "ShowDialogOnExit";
	public static final String CREATE_SHIPMENT_CHANGE = "CreateShipmentChange";

	public static ChangeableItemsList.ChangeableItem<?> changeableItem = null;
	/**
	 * Handed to ChangeableItemsList.cls when a list-typed property opens the nested item screen.
	 */
	public static ChangeableItemsList.ChangeableItem<?> clsCreateNewSubObject = null;
	/**
	 * Result channel to the caller: the built ShipmentChange on RESULT_OK, or null on
	 * RESULT_CANCELED.
	 */
	public static ShipmentChange shipmentChange = null;

	/**
	 * Backing list of rows, shared by reference with ChangeAdapter. It is filled in the binding
	 * callback, not in onCreate itself.
	 */
	private final ArrayList<ChangeableProperty> mChanges = new ArrayList<ChangeableProperty>();
	/**
	 * The last number or text dialog opened. It is checked so that a second tap cannot open
	 * another editor while it is showing.
	 */
	private AlertDialog mDialog;
	private boolean mShowDialogOnExit;
	private boolean mCreateShipmentChange;
	/**
	 * One spinner reused for every option-list row. Its change field holds the row currently being
	 * edited.
	 */
	private MySpinner mSpinner;
	private ArrayAdapter<Object> mSpinnerAdapter;
	private final CommunicationBinding mBinding = new CommunicationBinding();
	private ChangeAdapter mAdapter;
	private Button btnSave;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		setContentView(R.layout.listactivitylayout);
				
		Intent intent = this.getIntent();		
		mShowDialogOnExit = intent.getBooleanExtra(SHOW_DIALOG_ON_EXIT, true);
		mCreateShipmentChange = intent.getBooleanExtra(CREATE_SHIPMENT_CHANGE, true);
		
		mSpinner = new MySpinner(this);
		// A picked option is written like a typed value.
		mSpinner.addClickListener(object -> {
			// mSpinnerAdapter is replaced in onItemClick before performClick, so the position
			// indexes the options of the row stored in mSpinner.change.
			Object value = mSpinnerAdapter.getItem(mSpinner.getSelectedItemPosition());
			if (mCreateShipmentChange)
				mSpinner.change.setValue(value, ChangeableProperty.TargetObject.Intermediate);
			else
				mSpinner.change.setValue(value, ChangeableProperty.TargetObject.Underlying);
			mAdapter.notifyDataSetChanged();
		});
		
		// The first listener builds the rows from the DataContainer reached through the server
		// proxy. The second refreshes the list on change-list events, and the third ignores
		// connection status.
		mBinding.doBindService( this, new SimpleEventListener<EventObject>() {
			
			@Override
			public void handleEvent(EventObject eo) {
				final DataContainer dc = mBinding.getServerProxy().getDataContainer();			
				// getDeclaredFields covers only fields declared by the object's own class, not
				// inherited ones.
				for (Field vi : changeableItem.getObject().getClass().getDeclaredFields()) {
					for (Annotation a : vi.getDeclaredAnnotations()) {
						if (a instanceof Annotations.ChangeableProperty) {
							final Annotations.ChangeableProperty cp = ((Annotations.ChangeableProperty) a);
							final ShipmentChangeValue.CET_ChangeElementType changeType = cp.ChangeType();
							// A field is kept if it is required or its permission setting is true.
							// The default passed in is true only when no permission setting with
							// the type's prefix exists at all. For example, a non-required field
							// whose prefix has no permissions configured is shown, but if other
							// permissions under that prefix exist and this one does not, it is
							// skipped.
							if (!(cp.isRequired() || Setting.getBoolean(Setting.Permission.ChangeElement.ofType(changeType), 
									dc.getSettings(), !Setting.anyChangeElementPermissionExists( changeType.getPrefix(), dc) )))
								continue;
							
							cp.order();
							Method getMethodNameForTypeHandler = null;						
							final Resources resources = getResources();
							int resourceId;																									
							String name = "";														
							String defaultName = "";
							int order = cp.order();
							
							// getIdentifier returns 0 for an unknown name, which leaves
							// defaultName empty.
							if (!cp.resourceId().equals("") && (resourceId = resources.getIdentifier(cp.resourceId(), "string", getPackageName())) != 0)
								defaultName = resources.getString(resourceId);
							
							// Settings can override both label and order. With nameSettingName "X"
							// the keys are "XName" and "XOrder". Otherwise the keys come from the
							// change type, and the annotation's order is the fallback.
							if (!cp.nameSettingName().equals("")) {
								name = Setting.getString(cp.nameSettingName()+"Name", dc.getSettings(), defaultName);
								order = Setting.getInteger(cp.nameSettingName()+"Order", dc.getSettings(), cp.order());
							} else {
								name = Setting.getString(Setting.AttributeName.ChangeElement.ofType(changeType), 
										dc.getSettings(), defaultName);
								order = Setting.getInteger(changeType.toString() + "Order", dc.getSettings(), cp.order());
							}							
							
							// Optional extra getter handed to ChangeableProperty. A failed lookup
							// is logged and leaves it null.
							if (!cp.getterPropertyName().equals("")) {
								try {
									getMethodNameForTypeHandler = changeableItem.getObject().getClass().getMethod(
											cp.getterPropertyName());
								} catch (Exception e) {
									Util.logError(e);
								}
							}
							
							String strMethodName;
							Method getMethodName = null;
							
							// The default getter name drops only the first underscore of the field
							// name, so a field "SHI_Ref" maps to "getSHIRef".
							if (!cp.getterMethodName().equals(""))
								strMethodName = cp.getterMethodName(); 
							else
								strMethodName = "get"+vi.getName().replaceFirst("_", ""); 

							try {							
								getMethodName = changeableItem.getObject().getClass().getMethod(
										strMethodName );}
							catch (Exception e) {
								Util.logError(e);
							}
							
							Method setMethodName = null;
							// A setterMethodName of "none" means the row has no setter, and ""
							// derives the name as for the getter. The parameter type must equal
							// the getter's return type.
							if (!cp.setterMethodName().equals("none")) {
								final String methodName = (!cp.setterMethodName().equals("") ? cp.setterMethodName() : "set"+vi.getName().replaceFirst("_", ""));							
								try {
									setMethodName = changeableItem.getObject().getClass().getMethod(
											methodName, getMethodName.getReturnType());
								} catch (Exception e) {
									Util.logError(e);							
								}
							}
							
							// Rows need a resolved getter and a non-empty label. A field with no
							// resource string and no name setting therefore never appears.
							if (getMethodName != null && !name.equals("")) {
								ChangeableProperty cip = new ChangeableProperty(
										name,
										changeableItem,
										changeableItem.getOptionsList(),				
										changeType,
										getMethodName,
										setMethodName,
										getMethodName.getReturnType(),
										order,
										cp.isImage(),
										cp.isEditable(),
										cp.isRequired(),
										getMethodNameForTypeHandler,
										dc,
										cp.resourceId(),
										cp.maxLength());
								
								// These two change types are resolved like other rows but are
								// never shown.
								if(!cip.getChangeType().equals(ShipmentChangeValue.CET_ChangeElementType.SHI_TFR_Id) && 
										!cip.getChangeType().equals(ShipmentChangeValue.CET_ChangeElementType.SHI_TimeFailureComment)) {
									mChanges.add(cip);
								}
							}
														
						}
					}
				}
				// Rows are sorted by ChangeableProperty's own ordering. Notifying the adapter also
				// re-evaluates the Save button.
				Collections.sort(mChanges);
				mAdapter.notifyDataSetChanged();
			}
		}, 
		new SimpleEventListener<ChangeListEventObject>() {
						
			@Override
			public void handleEvent(ChangeListEventObject eo) {				
				// The list is refreshed on the UI thread via runOnUiThread, because adapter
				// notifications touch views.
				runOnUiThread(new Runnable() {
					public void run() {
						mAdapter.notifyDataSetChanged();
					}
				});
			}
		}, new SimpleEventListener<ConnectionStatusEventObject>() {
			@Override
			public void handleEvent(ConnectionStatusEventObject eo) {}
		});
		
		TextView header = (TextView) findViewById(R.id.header);
		header.setText(changeableItem.getDisplayName());
		
		ListView lv = getListView();
		
		btnSave = (Button) findViewById(R.id.btnSave);
		// Enabled only while some row reports a change. It is re-checked on every adapter refresh.
		EnableSaveButton();
		btnSave.setOnClickListener(new Button.OnClickListener() {
			
			public void onClick(View v) {
				// Passing true saves immediately with RESULT_OK, without the exit prompt.
				SaveOrCancel(true);
			}
		});
		
		Button btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {				
				// Cancel calls super.finish directly, bypassing the finish override so no save
				// prompt appears.
				shipmentChange = null;
				setResult(RESULT_CANCELED);
				ChangeablePropertiesList.super.finish();							
			}
		});
		
		lv.setDrawSelectorOnTop(false);
		lv.setTextFilterEnabled(true);
		lv.setDivider(new ColorDrawable(getResources().getColor(R.color.grey)));
		lv.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.listview_divider));
		lv.setBackgroundColor(getResources().getColor(R.color.grey));
		lv.setCacheColorHint(getResources().getColor(R.color.grey));
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@SuppressWarnings("unchecked")
			public void onItemClick(AdapterView<?> parent,
					final View view, int position, long id) {
				
				// Taps are ignored while the tracked dialog is showing.
				if (mDialog == null || !mDialog.isShowing()) {					
					ChangeableProperty property = mChanges.get(position);				
											Class<?> type = property.getDataType(); 
					
					// are there values to choose from?
					if (property.getOptionsList() != null && 
						property.getOptionsList().size() > 0) {

						mSpinnerAdapter = new ArrayAdapter<Object>(ChangeablePropertiesList.this, 
								android.R.layout.simple_spinner_item, 
								property.getOptionsList());
								
						mSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						mSpinner.setAdapter(mSpinnerAdapter);
						mSpinner.change = property;
						// Opens the spinner popup. The chosen value is applied by the click
						// listener registered in onCreate.
						mSpinner.performClick();
						mSpinner.requestFocus();
						return;
					}
					
					// it is a number
					else if (type == BigDecimal.class) {				
						NumberPickerChangeDialog npcd = new NumberPickerChangeDialog(ChangeablePropertiesList.this,
								property);
						mDialog = npcd;
						npcd.setDecimalCommaEnabled(true);
						npcd.setTitle(property.getName());
						
						npcd.setOnNumberSetListener(ChangeablePropertiesList.this);
						npcd.show();
						return; 
						
					} else if(type == Integer.class) {
					NumberPickerChangeDialog npcd = new NumberPickerChangeDialog(ChangeablePropertiesList.this,
						property);
							mDialog = npcd;
							npcd.setDecimalCommaEnabled(false);
							npcd.setTitle(property.getName());
						
							npcd.setOnNumberSetListener(ChangeablePropertiesList.this);
							npcd.show();
							return;
					}
					
					// it is a string
					else if (type == String.class) {
						TextViewChangeDialog npcd = new TextViewChangeDialog(ChangeablePropertiesList.this, property);
						mDialog = npcd;
						npcd.setTitle(property.getName());
						npcd.setOnTextSetListener(ChangeablePropertiesList.this);
						npcd.show();
						return;
					}
					// it is a list
					else if (List.class.isAssignableFrom(type)) {
						
						// The child screen is told neither to build a ShipmentChange nor to prompt
						// on exit. changeHashCode identifies this row so onActivityResult can mark
						// it changed.
						Intent intent = new Intent(ChangeablePropertiesList.this, ChangeableItemsList.class);
						intent.putExtra("Title", R.string.packages);
						intent.putExtra(CREATE_SHIPMENT_CHANGE, false);
						intent.putExtra(SHOW_DIALOG_ON_EXIT, false);
						intent.putExtra("changeHashCode", property.hashCode());
						final com.evvatro.driver.syncdata.Shipment sh = (com.evvatro.driver.syncdata.Shipment) changeableItem.getObject();
						ChangeableItemsList.shipment = sh;
						// Supplies the child screen with the shipment's packages whose SPA_Revoked
						// is false, each wrapped as a Package with a null second argument.
						ChangeableItemsList.packageItems = () -> {
								
									List packageItems = new ArrayList<>();
									
									for(ShipmentPackage sp: sh.getShipmentPackage()) {
										if(sp.getSPA_Revoked() == false)
											packageItems.add(new Package(sp, null));
									} 
									return packageItems;						
						};
						
						ChangeableItemsList.cls = clsCreateNewSubObject;
						
						startActivityForResult(intent, 0);
						
						return;			    	   
					} else if(type == Date.class) {
						
						Date date = null;
						// Without a current value the picker starts on today.
						if(property.getValue() == null)
							date = new Date();
						else
							date = (Date)property.getValue();
						
						// java.util.Date counts years from 1900 and months from 0, so getYear() +
						// 1900 gives the calendar year. The 0-based month matches what
						// DatePickerDialog expects.
						new DatePickerDialog(ChangeablePropertiesList.this, new DatePickerDialog.OnDateSetListener() {			
							
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								// The Calendar starts at the current time, so the new date keeps
								// today's time of day. Unlike the other editors, the value is
								// written to both targets regardless of mCreateShipmentChange.
								Calendar cal = Calendar.getInstance();
								
								cal.set(year, monthOfYear, dayOfMonth);
								
								java.util.Date dateTime = new java.util.Date(cal.getTimeInMillis());
								property.setValue(dateTime, ChangeableProperty.TargetObject.Underlying);
								property.setValue(dateTime, ChangeableProperty.TargetObject.Intermediate);								
								mAdapter.notifyDataSetChanged();
								
							}				
						}, date.getYear() + 1900, 
								date.getMonth(), 
								date.getDate()).show();
						
						return;
					}
				}
			}
		});
		
		mAdapter = new ChangeAdapter(this, 
			android.R.layout.simple_list_item_2,
			mChanges);
		setListAdapter(mAdapter);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Any result carrying data marks the matching row changed, whatever the result code. The
		// default of 0 applies when the extra is missing.
		if(data != null) {
			for(ChangeableProperty cp: mChanges) {
				if(cp.hashCode() == data.getIntExtra("changeHashCode", 0))
						cp.setChanged(true);				
			}
		}		
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void finish() {
		// Back presses and other finish calls go through the save logic. The activity may stay
		// open behind a prompt, and the real finish happens via super.finish.
		SaveOrCancel(false);
	}

	private void EnableSaveButton() {
		boolean bEnabled = false;
		for (ChangeableProperty property : mChanges) {
			if (property.isChanged()) {
				bEnabled = true;
				break;
			}
		}
		btnSave.setEnabled(bEnabled);
	}

	@SuppressWarnings("unchecked")
	private void SaveOrCancel(boolean forceShowDialog) {

		boolean anyChanges = false;
		ShipmentChange sc = new ShipmentChange();

		for (ChangeableProperty property : mChanges) {
			if (property.isChanged()) {
				if (mCreateShipmentChange) {
					// Each value carries the item's address, item, package and DLB ids together
					// with the row's new value.
					sc.addChangedValue(property.getChangeType(),
										(changeableItem.getAdrId()),
										(changeableItem.getSpiId()),
										(changeableItem.getSpaId()),
										(changeableItem.getDLBId()),
										(property.getNewValue()));
				}
				anyChanges = true;
			}
		}

		if (anyChanges) {
			// Save passes true and returns at once. Plain finish goes on to either prompt or save
			// silently, depending on mShowDialogOnExit.
			if(forceShowDialog) {
				shipmentChange = sc;
				setResult(RESULT_OK);
				ChangeablePropertiesList.super.finish();
				return;
			}
			if (mShowDialogOnExit) {
				AlertDialog ad = new AlertDialog.Builder(this)
					.setIcon(R.mipmap.opterdrivericon)
					.setTitle(R.string.would_you_like_to_save_changes)
					.setPositiveButton( R.string.yes,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												ChangeablePropertiesList.shipmentChange = sc;
												setResult(RESULT_OK);
												ChangeablePropertiesList.super
														.finish();
											}
										})
					.setNegativeButton(R.string.no,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												shipmentChange = null;
												setResult(RESULT_CANCELED);
												ChangeablePropertiesList.super
														.finish();
											}
										})
					.setNeutralButton(R.string.cancel,
										new DialogInterface.OnClickListener() {
											// The neutral button only dismisses the prompt and
											// keeps the screen and its edits open.
											public void onClick(
													DialogInterface dialog,
													int which) {
											}
										})
					.create();

				ad.show();
			} else {
				shipmentChange = sc;
				setResult(RESULT_OK);
				ChangeablePropertiesList.super.finish();
			}
		} else {
			// Without any changed row the caller receives RESULT_CANCELED and a null
			// shipmentChange.
			shipmentChange = null;
			setResult(RESULT_CANCELED);
			ChangeablePropertiesList.super.finish();			
		}
	}

	/**
	 * Renders each row as a label plus a value. It keeps the same list instance as mChanges, so
	 * rows added later show after a notify.
	 */
	private class ChangeAdapter extends ArrayAdapter<ChangeableProperty> {

		private ArrayList<ChangeableProperty> items;

		public ChangeAdapter(Context context, int textViewResourceId,
				ArrayList<ChangeableProperty> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}
		
		@Override
        public int getCount() {
                return items.size();
        }		

		@SuppressWarnings("deprecation")
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			ChangeableProperty cp = items.get(position);

			// Recycled row views are reused. New ones are inflated from the app's own
			// simple_list_item_2 layout.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi
						.inflate(
								R.layout.simple_list_item_2, null);
			}

			if (cp != null) {
				TextView tt = (TextView) v.findViewById(android.R.id.text1);
				tt.setTextColor(Color.BLACK);

				TextView bt = (TextView) v.findViewById(android.R.id.text2);
				bt.setTextColor(Color.BLACK);
				
				v.setBackgroundDrawable(Util
						.getBackgroundRoundedItemDrawable());
												
				tt.setText(cp.getName());

				// Date values show the current value in the default locale's date format, with
				// Util.isNullDate dates shown as "-". Other types prefer the pending new value
				// over the current one.
				if (cp.getValue() != null
						&& cp.getValue().getClass() == Date.class) {
					DateFormat df = SimpleDateFormat.getDateInstance();
					String dateString = df.format((Date) cp.getValue());
					if (!Util.isNullDate((Date) cp.getValue()))
						bt.setText(dateString);
					else
						bt.setText("-");
				} else {
					Object value;

					if (cp.getNewValue() == null)
						value = cp.getValue();
					else
						value = cp.getNewValue();

					bt.setText((value != null) ? String
							.valueOf(value) : "-");
				}
			}			

			return v;
		}
		
		@Override
		public void notifyDataSetChanged() {
			// Every refresh re-checks the Save button, so each edit path that notifies keeps it in
			// step.
			EnableSaveButton();
			super.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the service binding made in onCreate.
		mBinding.doUnbindService();
	}

	public void onTextSet(String text, ChangeableProperty property) {
		// Like the spinner, the text goes to the intermediate target when a ShipmentChange is
		// being built, and otherwise straight to the underlying object.
		if(mCreateShipmentChange)	
			property.setValue(text, ChangeableProperty.TargetObject.Intermediate);
		else
			property.setValue(text, ChangeableProperty.TargetObject.Underlying);
		
		mAdapter.notifyDataSetChanged();		
	}

	@Override
	public void onNumberSet(BigDecimal number, ChangeableProperty property) {
		// Integer rows also arrive here as a BigDecimal and are stored through the same target
		// choice as text.
		if(mCreateShipmentChange)
			property.setValue(number, ChangeableProperty.TargetObject.Intermediate);
		else
			property.setValue(number, ChangeableProperty.TargetObject.Underlying);
		
		mAdapter.notifyDataSetChanged();
	}
}
