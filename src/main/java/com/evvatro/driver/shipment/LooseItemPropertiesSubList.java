/*
 * Presents an editable list of the annotated properties of one item and returns the edits as a
 * ShipmentChange through the static field shipmentChange. Callers set changeableItem and shipment
 * before starting the activity, because onCreate reads them at once. When the service binding
 * delivers the DataContainer, onCreate scans the item's fields for Annotations.ChangeableProperty
 * and applies settings for name, order, permission, required and editable. It then resolves each
 * getter, setter and options list and builds sorted ChangeableProperty rows. Tapping a row opens a
 * spinner or a number picker, whose result is written back and refreshes the adapter; save, back
 * and cancel all end by setting a result and finishing.
 */
package com.evvatro.driver.shipment;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.evvatro.driver.Annotations;
import com.evvatro.driver.CommunicationBinding;
import com.evvatro.driver.MySpinner;
import com.evvatro.driver.NumberPickerChangeDialog;
import com.evvatro.driver.R;
import com.evvatro.driver.syncdata.DataContainer;
import com.evvatro.driver.syncdata.LooseItemType;
import com.evvatro.driver.syncdata.Setting;
import com.evvatro.driver.syncdata.ShipmentChange;
import com.evvatro.driver.syncdata.ShipmentChangeValue;
import com.evvatro.driver.utility.Util;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LooseItemPropertiesSubList extends ListActivity implements NumberPickerChangeDialog.OnNumberSetListener {
	/**
	 * Input handed over by the caller; it must be non-null before onCreate, which reads its
	 * display name for the header without a check.
	 */
	public static ChangeableItemsList.ChangeableItem<?> changeableItem = null;
	public static com.evvatro.driver.syncdata.Shipment shipment = null;
	private final ArrayList<ChangeableProperty> mChanges = new ArrayList<ChangeableProperty>();
	private ChangeAdapter mAdapter;
	private boolean mShowDialogOnExit;
	private boolean mCreateShipmentChange;
	private final CommunicationBinding mBinding = new CommunicationBinding();
	private DataContainer dc;
	private Button btnSave;
	private AlertDialog mDialog;
	private MySpinner mSpinner;
	private ArrayAdapter<Object> mSpinnerAdapter;
	/**
	 * Output channel: holds the built ShipmentChange after a save with RESULT_OK and is reset to
	 * null on every cancel or discard path.
	 */
	public static com.evvatro.driver.syncdata.ShipmentChange shipmentChange;
	public static final String SHOW_DIALOG_ON_EXIT = "ShowDialogOnExit";
	public static final String CREATE_SHIPMENT_CHANGE = "CreateShipmentChange";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listactivitylayout);

		Intent i = getIntent();
		// Both extras default to true when the starting intent omits them.
		this.mShowDialogOnExit = i.getBooleanExtra(SHOW_DIALOG_ON_EXIT, true);
		this.mCreateShipmentChange = i.getBooleanExtra(CREATE_SHIPMENT_CHANGE, true);
		
		mSpinner = new MySpinner(this);
		// Runs after the user picks an option. mSpinner.change was set by the row click handler,
		// so the value goes to the row that opened the spinner. Existing items (id not 0) with
		// shipment changes enabled write to the intermediate target; new items, or runs without
		// shipment changes, write to the underlying object.
		mSpinner.addClickListener(v -> {
			mSpinner.getSelectedItem();
			ChangeableProperty change = mSpinner.change;
			
			if (LooseItemPropertiesSubList.this.mCreateShipmentChange && change.getItem().getXXX_Id() != 0) {
				change.setValue(mSpinnerAdapter.getItem(mSpinner.getSelectedItemPosition()), ChangeableProperty.TargetObject.Intermediate);
			} else {
				change.setValue(mSpinnerAdapter.getItem(mSpinner.getSelectedItemPosition()), ChangeableProperty.TargetObject.Underlying);
			}
			mAdapter.notifyDataSetChanged();
		});
		
		// Rows are built only in this connect callback because settings come from the
		// DataContainer; until then mChanges is empty, so EnableSaveButton leaves Save disabled.
		mBinding.doBindService(this, o -> {
			dc = mBinding.getServerProxy().getDataContainer();

			Class<?> c = changeableItem.getObject().getClass();
			// getDeclaredFields covers only fields declared on the item's own class, not inherited
			// ones.
			for (Field f : c.getDeclaredFields()) {
				for (Annotation a : f.getDeclaredAnnotations()) {						
					if (a instanceof Annotations.ChangeableProperty) {
						Annotations.ChangeableProperty prop = (Annotations.ChangeableProperty)a;

						ShipmentChangeValue.CET_ChangeElementType changeType = prop.ChangeType();
						boolean anyOrderSet = Setting.anyChangeElementOrderingExists(changeType.getPrefix(),dc);
						boolean required = Setting.getBoolean(Setting.Required.ChangeElement.ofType(changeType), dc.getSettings(), prop.isRequired());
						boolean editable = Setting.getBoolean(Setting.Editable.ChangeElement.ofType(changeType), dc.getSettings(), prop.isEditable());
						// When settings define an order for any element with this prefix, elements
						// lacking their own order setting default to 999 instead of the annotation
						// order. In the permission check below, required properties are always
						// kept. Other properties need their permission setting, which defaults to
						// true only when no permission setting exists for the prefix.
						int order = Setting.getInteger(changeType.toString() + "Order", dc.getSettings(), anyOrderSet ? 999 : prop.order());
						
						//Check on permissions
						if (!prop.isRequired() && !Setting.getBoolean(Setting.Permission.ChangeElement.ofType(changeType), dc.getSettings(), !Setting.anyChangeElementPermissionExists(changeType.getPrefix(), dc))) {
							//Do not add this property because no permission is given.
							continue;
						}
						
						Resources r = getResources();
						
						// The default label comes from the string resource named by resourceId and
						// stays empty if no such resource exists; a settings attribute name
						// overrides it, and an empty final name drops the row further down.
						String o2 = "";
						if (!prop.resourceId().equals("")) {
							int id = r.getIdentifier(prop.resourceId(), "string", getPackageName());
							if (id != 0) {
								o2 = r.getString(id);
							}
						}
																								
						String name = Setting.getString(Setting.AttributeName.ChangeElement.ofType(changeType), dc.getSettings(), o2);

						Method propertyInfo = null;
						if (!prop.getterPropertyName().equals("")) {
							try {
								propertyInfo = changeableItem.getObject().getClass().getMethod(prop.getterPropertyName());
							} catch (Exception e) {
								Util.logError(e);
							}
						}
						
						String getterName = "";
						if (!prop.getterMethodName().equals("")) {
							getterName = prop.getterMethodName();
						} else {
							// Default getter name removes the first underscore, e.g. field
							// DLB_Quantity gives getDLBQuantity.
							getterName = "get" + f.getName().replaceFirst("_", "");
						}
						Method getter = null;
						try {
							getter = changeableItem.getObject().getClass().getMethod(getterName);
						} catch (Exception ex) {
						}
						
						// Fallback for getters that need the DataContainer and an extra argument.
						if (getter == null) {
							//Still no getter. Try to find a getter taking a DataContainer and an Object.
							try {
								getter = changeableItem.getObject().getClass().getMethod(getterName, DataContainer.class, Object.class);
							} catch (Exception e) {
							}
						}
						
						// A property with no resolvable getter gets no row.
						if (getter == null) {
							Util.logError("Could not load getter");
							continue;
						}
						
						Method setter = null;
						Class<?> newClass = null;
						// "none" means read-only with no setter. The setter parameter type is
						// setterMethodType unless that is left as Object.class, in which case it
						// is the getter's return type. A failed lookup leaves setter null, but the
						// row is still added.
						if (!prop.setterMethodName().equals("none")) {
							newClass = (prop.setterMethodType() != Object.class ? prop.setterMethodType(): getter.getReturnType()); 
							String setterName = "";
							if (!prop.setterMethodName().equals("")) {
								setterName = prop.setterMethodName();
							} else {
								setterName = "set" + f.getName().replaceFirst("_", "");
							}
							try {
								setter = changeableItem.getObject().getClass().getMethod(setterName, newClass);
							} catch (Exception e) {
								Util.logError(e);
							}
						}

						List<Object> options = null;
						
						String listName = prop.optionsList();
						if (!listName.equals("")) {
							Method listMethod = null;

							// optionsList names a no-argument method after its last dot, e.g.
							// "Shipment.foo" invokes shipment.foo() and "DataContainer.foo"
							// invokes dc.foo(). Any other prefix leaves options null.
							if (listName.startsWith("Shipment")) {
								try {
									listMethod = shipment.getClass().getMethod(listName.substring(listName.lastIndexOf(".")+1));
								} catch (Exception e) {
									Util.logError(e);
								}
								
								if (listMethod != null) {
									Object result = null;
									try {
										result = listMethod.invoke(shipment);
									} catch (Exception e) {
										Util.logError(e);
									}
									options = (List<Object>)result;
								}
							} else if (listName.startsWith("DataContainer")) {
								try {
									listMethod = dc.getClass().getMethod(listName.substring(listName.lastIndexOf(".")+1));
								} catch (Exception e) {
									Util.logError(e);
								}

								if (listMethod != null) {
									Object result = null;
									try {
										result = listMethod.invoke(dc);
									} catch (Exception e) {
										Util.logError(e);
									}
									options = (List<Object>)result;
								}
							}
						}
						
							
						// Rows with an empty name are dropped. Rows whose optionsList resolved
						// nothing fall back to the item's own options list.
						if (getter != null && !name.equals("")) {
							if (options == null) {
								options = changeableItem.getOptionsList();
							}
							
							ChangeableProperty change = new ChangeableProperty(name, changeableItem, options, changeType, getter, setter, newClass, order, prop.isImage(), editable, required, propertyInfo, dc, prop.resourceId(), prop.maxLength());
							mChanges.add(change);

						}
					}
				}
			}
			
			// Sorting uses ChangeableProperty's natural order. The adapter refresh also
			// re-evaluates the Save button.
			Collections.sort(mChanges);
			mAdapter.notifyDataSetChanged();
		}, o -> {
			//Notify
			LooseItemPropertiesSubList.this.runOnUiThread(new Runnable() {
			     // Notifications from the binding are posted to the UI thread before the adapter
			     // is touched.
			     public void run() {
			    	 mAdapter.notifyDataSetChanged();
			     }
			});
		}, 
		e -> {
		});

					
		TextView t = (TextView) findViewById(R.id.header);
		// A null or empty display name shows the generic new-loose-item header.
		if (changeableItem.getDisplayName() == null || changeableItem.getDisplayName().length() == 0) {
			t.setText(getString(R.string.new_looseitem));
		} else {
			t.setText(changeableItem.getDisplayName());
		}

		ListView list = getListView();
		btnSave = (Button) this.findViewById(R.id.btnSave);
		// Save starts disabled here because no property is changed yet.
		EnableSaveButton();
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				SaveOrCancel(true);
			}
		});
		
		Button btnCancel = (Button) this.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Cancel calls super.finish directly, skipping the finish override, so no save
				// prompt appears.
				shipmentChange = null;
				LooseItemPropertiesSubList.this.setResult(RESULT_CANCELED, getIntent());
				LooseItemPropertiesSubList.super.finish();							
			}
		});
						
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		        // Taps are ignored while a number dialog is still showing.
		        if (mDialog == null || !mDialog.isShowing()) {
		        	ChangeableProperty c = mChanges.get(position);
			
			        if (c.isEditable()) {
				        List<Object> list;
				        // The options are treated as LooseItemType and filtered to types not
				        // already used by a non-revoked, non-rejected loose item of the shipment.
				        // For example, with types A, B and C and an active B item, only A and C
				        // are offered. If nothing remains, the tap does nothing.
				        if ((list = c.getOptionsList()) != null && list.size() > 0) {
			        		List<Object> existingList = c.getOptionsList();
			        		List<Object> newList = new ArrayList<Object>();
			
			        		boolean add = true;
			        		List<com.evvatro.driver.syncdata.LooseItem> looseItems = shipment.getLooseItems();
			        		for (Object obj : existingList) {
			        			LooseItemType lit = (LooseItemType)obj;
		
			        			add = true;
			        			for (com.evvatro.driver.syncdata.LooseItem li : looseItems) {
			        				if (lit.getLIT_Id() == li.getDLB_LIT_Id() && !li.getRevoked() && !li.getDLB_SCA_Rejected(dc)) { 
			        					add = false;
			        					break;
			        				}
			        			}
			        			if (add) {
			        				newList.add(obj);
			        			}
			        		}

			        		if (newList.size() > 0) {
				        		// Create an ArrayAdapter for the Spinner
				        		mSpinnerAdapter = new ArrayAdapter<Object>(LooseItemPropertiesSubList.this, android.R.layout.simple_spinner_item, newList);
				        		// Specify the layout to use when the list of choices appears
				        		mSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				        		mSpinner.setAdapter(mSpinnerAdapter);
				
				        		// Links the spinner to this row so its click listener knows which
				        		// property to update.
				        		mSpinner.change = c;
				        		mSpinner.performClick();
				        		mSpinner.requestFocus();
				        		return;
			        		}
				        } else if (c.getDataType() == Integer.class) {
					        NumberPickerChangeDialog dialog = new NumberPickerChangeDialog(LooseItemPropertiesSubList.this, c);
					        // Kept so the check at the top of the click handler can block a second
					        // dialog.
					        mDialog = dialog;

					        //This is only for integer properties.
					        dialog.setDecimalCommaEnabled(false);
					        dialog.setTitle(c.getName());
					        dialog.setOnNumberSetListener(LooseItemPropertiesSubList.this);
					        dialog.show();
					        return;
				        }
			        }
		        }
			}
		});
		
		// The adapter wraps mChanges itself, so rows added later appear after
		// notifyDataSetChanged.
		mAdapter = new ChangeAdapter(this, android.R.layout.simple_list_item_2, mChanges);
		this.setListAdapter(mAdapter);
	}

	/**
	 * NotFullFilled blocks saving and colours the row yellow; FullFilledAndHasValue colours it
	 * green; FullFilled keeps the default background.
	 */
	private enum PropertyValueFullFilled {
		NotFullFilled, FullFilled, FullFilledAndHasValue;
	}
	
	/**
	 * An id of 0 marks a new item. If the item's object is not a LooseItem, the cast failure is
	 * swallowed and lit and both quantities stay 0.
	 */
	private PropertyValueFullFilled isRequirementsFullfilled(ChangeableProperty p) {
		Boolean adding = changeableItem.getXXX_Id() == 0;
		Integer value1 = 0;
		Integer value2 = 0;
		int lit = 0;
		com.evvatro.driver.syncdata.LooseItem li = null;

		try {
			li = (com.evvatro.driver.syncdata.LooseItem)p.getItem().getObject();
			lit = li.getDLB_LIT_Id();
			value1 = li.getDLB_StartingQuantity(true);
			
			try {
				// A failure reading the ending quantity leaves value2 at 0 while keeping the
				// starting quantity.
				value2 = li.getDLB_EndingQuantity(true);
			} catch (Exception ex) {
				
			}
		} catch (Exception ex) {
			
		}
		
		if (p.getResourceId().equals("type") && adding) {
			if (lit <= 0) {
				return PropertyValueFullFilled.NotFullFilled;
			} else if (p.isChanged()){
				return PropertyValueFullFilled.FullFilledAndHasValue;
			}
		}
		
		// For new items, the type row needs a type id above 0. A changed quantity row fails only
		// when both quantities are null; for example, start null and end 5 gives FullFilled.
		// Unchanged quantity rows fall through to FullFilled.
		if (adding) {
			if (p.getResourceId().equals("type")) {
				if (lit > 0) {
					if (p.isChanged()) {
						return PropertyValueFullFilled.FullFilledAndHasValue;
					}
					return PropertyValueFullFilled.FullFilled;
				}
				return PropertyValueFullFilled.NotFullFilled;
			} else if (p.getResourceId().equals("startingquantity")) {
				if (p.isChanged()) {
					if (value1 == null) {
						if (value2 == null) {
							return PropertyValueFullFilled.NotFullFilled;
						}
						return PropertyValueFullFilled.FullFilled;
					} else {
						return PropertyValueFullFilled.FullFilledAndHasValue;					
					}
				}
			} else if (p.getResourceId().equals("endingquantity")) {
				if (p.isChanged()) {
					if (value2 == null) {
						if (value1 == null) {
							return PropertyValueFullFilled.NotFullFilled;
						}
						return PropertyValueFullFilled.FullFilled;
					} else  {
						return PropertyValueFullFilled.FullFilledAndHasValue;
					}
				}
			} 
		} else {
			// For existing items, an unchanged starting quantity is required when the next order
			// is a pick-up and the shipment's forceSetLooseItemValue returns true; the ending
			// quantity follows the same rule for a next-order delivery.
			if (p.getResourceId().equals("startingquantity")) {
				if (p.isChanged()) {
					if (value1 != null){
						return PropertyValueFullFilled.FullFilledAndHasValue;						
					}
				} else {
					if (changeableItem.isNextOrderPickUp() && shipment.forceSetLooseItemValue(changeableItem.isNextOrderPickUp(), changeableItem.iIsNextOrderDelivery(), dc, li.getDLB_Id())) {
						return PropertyValueFullFilled.NotFullFilled;
					}
				}
			} else if (p.getResourceId().equals("endingquantity")) {
				if (p.isChanged()) {
					if (value2 != null) {
						return PropertyValueFullFilled.FullFilledAndHasValue;
					}
				} else {						
					if (changeableItem.iIsNextOrderDelivery() && shipment.forceSetLooseItemValue(changeableItem.isNextOrderPickUp(), changeableItem.iIsNextOrderDelivery(), dc, li.getDLB_Id())) {
						return PropertyValueFullFilled.NotFullFilled;
					}
				}
			}
		}

		// Any other combination, including rows with other resource ids, counts as satisfied
		// without a highlight.
		return PropertyValueFullFilled.FullFilled;
	}
		
	/**
	 * Save needs every row not to be NotFullFilled and at least one row changed. The loop stops at
	 * the first unmet row, so one yellow row disables Save even if other rows changed.
	 */
	private void EnableSaveButton() {
		boolean enabled = true;
		boolean changed = false;
		for (ChangeableProperty p : mChanges) {
			if (isRequirementsFullfilled(p) == PropertyValueFullFilled.NotFullFilled) {
				enabled = false;
				break;
			}
			
			if (p.isChanged()) {
				changed = true;
			}
		}
		
		btnSave.setEnabled(enabled && changed);
	}
	
	@Override 
	public void finish() {
		SaveOrCancel(false);
	}

	/**
	 * Changed values become ShipmentChange entries only for existing items when shipment changes
	 * are enabled. Edits to new items were already written to the object, but they still count as
	 * a change. Only unchanged rows are checked for requirements here. The first unmet row shows a
	 * prompt and returns: OK keeps editing and Discard closes as cancelled.
	 */
	private void SaveOrCancel(boolean saveNow) {
		final ShipmentChange sc = new ShipmentChange();
		boolean anyChange = false;
		
		for (ChangeableProperty property : mChanges) {
			if (property.isChanged()) {
				if (mCreateShipmentChange && property.getItem().getXXX_Id() != 0) {
					sc.addChangedValue(property.getChangeType(), changeableItem.getAdrId(), changeableItem.getSpiId(), changeableItem.getSpaId(), 
							changeableItem.getDLBId(), property.getNewValue());
					
					// The change adopts the shipment of the last changed item that has one.
					if (property.getItem().getShipment() != null) {
						sc.setShipment(property.getItem().getShipment());
					}
				}
				
				anyChange = true;
			} else if (isRequirementsFullfilled(property) == PropertyValueFullFilled.NotFullFilled) {
				new AlertDialog.Builder(this)
					.setIcon(R.mipmap.opterdrivericon)
					.setTitle(this.getResources().getString(R.string.you_need_to_enter) + " " + property.getName())
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {}
					})
					.setNegativeButton(R.string.discard, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							shipmentChange = null;
							LooseItemPropertiesSubList.this.setResult(RESULT_CANCELED, getIntent());
							LooseItemPropertiesSubList.super.finish();							
						}
					})
					.create().show();
				return;
			}
		}
		
		// Changes plus Save give RESULT_OK at once. Changes on exit either ask Yes/No/Cancel or
		// save silently, depending on mShowDialogOnExit. With no changes, the result is
		// RESULT_CANCELED.
		if (anyChange) {
			if (saveNow) {
				shipmentChange = sc;
				LooseItemPropertiesSubList.this.setResult(RESULT_OK, getIntent());
				LooseItemPropertiesSubList.super.finish();							
			} else {
				// The neutral button does nothing, so the activity stays open for further editing.
				if (mShowDialogOnExit) {
					new AlertDialog.Builder(this)
						.setIcon(R.mipmap.opterdrivericon)
						.setTitle(R.string.would_you_like_to_save_changes)
						.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								shipmentChange = sc;
								LooseItemPropertiesSubList.this.setResult(RESULT_OK, getIntent());
								LooseItemPropertiesSubList.super.finish();							
							}
						})
						.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								shipmentChange = null;
								LooseItemPropertiesSubList.this.setResult(RESULT_CANCELED, getIntent());
								LooseItemPropertiesSubList.super.finish();
							}
						})
						.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
						    public void onClick(DialogInterface dialog, int whichButton) {
						    }
						})
						.create().show();
				} else {
					shipmentChange = sc;
					LooseItemPropertiesSubList.this.setResult(RESULT_OK, getIntent());
					LooseItemPropertiesSubList.super.finish();							
				}
			}
		} else {
			shipmentChange = null;
			LooseItemPropertiesSubList.this.setResult(RESULT_CANCELED, getIntent());
			LooseItemPropertiesSubList.super.finish();
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Releases the service binding acquired in onCreate.
		mBinding.doUnbindService();
	}

	/**
	 * Renders each property as a two-line row, with its name above and its current value below,
	 * tinted by requirement state.
	 */
	private class ChangeAdapter extends ArrayAdapter<ChangeableProperty> {
		private ArrayList<ChangeableProperty> items;

		public ChangeAdapter(Context context, int textViewResourceId, ArrayList<ChangeableProperty> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		@Override
		public void notifyDataSetChanged() {
			// Every refresh re-evaluates the Save button before the rows are redrawn, so each
			// value change updates both.
			EnableSaveButton();
			super.notifyDataSetChanged();

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			ChangeableProperty prop = items.get(position);

			if (v == null) {
				LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Inflates the app's own two-line layout but looks up its text views by the
				// platform text1 and text2 ids.
				v = vi.inflate(R.layout.simple_list_item_2, null);
			}

			if (prop != null) {
				TextView tt = (TextView) v.findViewById(android.R.id.text1);
				tt.setTextColor(Color.BLACK);
				TextView bt = (TextView) v.findViewById(android.R.id.text2);
				bt.setTextColor(Color.BLACK);
				
				// A new rounded drawable is set on every bind, and mutate() is called before
				// recolouring so a colour change does not spread to drawables sharing the same
				// state.
				v.setBackgroundDrawable(Util.getBackgroundRoundedItemDrawable());
				
				tt.setText(prop.getName());

				GradientDrawable gd = (GradientDrawable)v.getBackground();
				
				PropertyValueFullFilled fullfilled = isRequirementsFullfilled(prop);
				if (fullfilled == PropertyValueFullFilled.NotFullFilled) {
					gd.mutate();
					gd.setColor(LooseItemPropertiesSubList.this.getResources().getColor(R.color.yellow));
				} else if (fullfilled == PropertyValueFullFilled.FullFilledAndHasValue) {
					gd.mutate();
					gd.setColor(LooseItemPropertiesSubList.this.getResources().getColor(R.color.green));
				}
				
				v.setBackgroundDrawable(gd);
				
				Object oldValue = prop.getDisplayValue();
				Object newValue = prop.getNewValue();
				
				// The new value is shown only when it is a String, BigDecimal or Integer; other
				// types, such as chosen option objects, show the display value, and null shows
				// "-".
				Object o = (newValue != null && (newValue.getClass() == String.class || newValue.getClass() == BigDecimal.class || newValue.getClass() == Integer.class)) ? newValue : oldValue;
				bt.setText(o == null ? "-" : String.valueOf(o));
			}

			return v;
		}
	}

	@Override
	public void onNumberSet(BigDecimal quantity, ChangeableProperty property) {
		// For Integer properties the picker's BigDecimal is truncated by intValue, e.g. 3.7
		// becomes 3. The target is chosen by the same rule as the spinner.
		Object convertedQuantity = quantity;
		if (property.getDataType() == Integer.class) { 
			convertedQuantity = quantity.intValue();
		}

		if (mCreateShipmentChange && property.getItem().getXXX_Id() != 0) {
			property.setValue(convertedQuantity, ChangeableProperty.TargetObject.Intermediate);
		} else {
			property.setValue(convertedQuantity, ChangeableProperty.TargetObject.Underlying);
		}
		mAdapter.notifyDataSetChanged();
	}
}
