/*
 * An Android list screen that edits the properties of one item, marked with
 * Annotations.ChangeableProperty, and collects the edits into a ShipmentChange. The caller hands
 * over the item and its shipment through static fields before starting the activity. Once the
 * service binding connects, onCreate's callback uses reflection and DataContainer settings to find
 * each property's name, getter, setter, options and order, and builds the sorted list. Tapping a
 * row opens a choice list, a number dialog or a text dialog, and the result is written through
 * ChangeableProperty.setValue. Save, Cancel and finish all go through SaveOrCancel or
 * super.finish, which leave the collected changes (or null) in shipmentChange and set RESULT_OK or
 * RESULT_CANCELED.
 */
package com.evvatro.driver.shipment;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.evvatro.driver.Annotations;
import com.evvatro.driver.CommunicationBinding;
import com.evvatro.driver.ContentAdapter;
import com.evvatro.driver.MySpinner;
import com.evvatro.driver.NumberPickerChangeDialog;
import com.evvatro.driver.R;
import com.evvatro.driver.TextViewChangeDialog;
import com.evvatro.driver.syncdata.DataContainer;
import com.evvatro.driver.syncdata.MaterialSite;
import com.evvatro.driver.syncdata.MaterialSitePriceCollectionCalculation;
import com.evvatro.driver.syncdata.Setting;
import com.evvatro.driver.syncdata.ShipmentArticle;
import com.evvatro.driver.syncdata.ShipmentChange;
import com.evvatro.driver.syncdata.ShipmentChangeValue;
import com.evvatro.driver.syncdata.ShipmentPriceItem;
import com.evvatro.driver.utility.Util;
import com.evvatro.driver.widget.IndexableListViewItem;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChangeablePropertiesSubList extends ListActivity implements
		NumberPickerChangeDialog.OnNumberSetListener,
		TextViewChangeDialog.OnTextSetListener {

	/**
	 * Intent extra keys; both flags default to true when the extra is missing.
	 */
	public static final String SHOW_DIALOG_ON_EXIT = "ShowDialogOnExit";
	public static final String CREATE_SHIPMENT_CHANGE = "CreateShipmentChange";
	/**
	 * Static hand-off between screens: changeableItem and shipment must be set before start
	 * because the binding callback reads them, and shipmentChange holds the collected changes on
	 * RESULT_OK and null on any cancel.
	 */
	public static ShipmentChange shipmentChange;
	public static ChangeableItemsList.ChangeableItem<?> changeableItem;
	public static com.evvatro.driver.syncdata.Shipment shipment;

	/**
	 * Backing list shared with mAdapter; it is filled only in the service-connected callback, so
	 * the list stays empty until the binding connects.
	 */
	private final ArrayList<ChangeableProperty> mChanges = new ArrayList<ChangeableProperty>();
	private ChangeAdapter mAdapter;
	/**
	 * Holds only the last number or text dialog; the row click handler ignores taps while it is
	 * showing, but the choice-list dialog is never stored here.
	 */
	private AlertDialog mDialog;
	private Button btnSave;
	private MySpinner mSpinner;
	private ArrayAdapter<Object> mSpinnerAdapter;

	/**
	 * With mCreateShipmentChange true and an item whose getXXX_Id is nonzero, edits go to the
	 * Intermediate target and are gathered into a ShipmentChange; otherwise they are written to
	 * the Underlying object.
	 */
	private boolean mShowDialogOnExit;
	private boolean mCreateShipmentChange;

	private final CommunicationBinding mBinding = new CommunicationBinding();
	private DataContainer dc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listactivitylayout);

		Intent i = getIntent();
		mShowDialogOnExit = i.getBooleanExtra(SHOW_DIALOG_ON_EXIT, true);
		mCreateShipmentChange = i.getBooleanExtra(CREATE_SHIPMENT_CHANGE, true);

		mSpinner = new MySpinner(this);
		// The spinner stores a value only in create mode for an item with a nonzero id; in every
		// case the list is refreshed, which also re-checks the Save button.
		mSpinner.addClickListener(object -> {
			int selPos = mSpinner.getSelectedItemPosition();
			ChangeableProperty change = mSpinner.change;

			if (mCreateShipmentChange
					&& change.getItem().getXXX_Id() != 0) {
				change.setValue(mSpinnerAdapter.getItem(selPos),
						ChangeableProperty.TargetObject.Intermediate);
			}
			mAdapter.notifyDataSetChanged();
		});

		// Properties are built here and not directly in onCreate because settings and option lists
		// come from the service's DataContainer.
		mBinding.doBindService(this,
				connected -> {
					dc = mBinding.getServerProxy().getDataContainer();

					// Search for annotated fields in the changeableItem object
					for (Field field : changeableItem.getObject().getClass()
							.getDeclaredFields()) {
						for (Annotation annotation : field
								.getDeclaredAnnotations()) {
							if (annotation instanceof Annotations.ChangeableProperty) {
								Annotations.ChangeableProperty prop = (Annotations.ChangeableProperty) annotation;

								ShipmentChangeValue.CET_ChangeElementType cet = prop
										.ChangeType();

								// If any ordering setting exists for this prefix, a property
								// without its own "<type>Order" setting falls back to 999 instead
								// of the annotation order, which sorts it after every property
								// that was given an explicit order.
								boolean anyPos = Setting
										.anyChangeElementOrderingExists(
												cet.getPrefix(), dc);
								// Settings override the annotation's required and editable flags;
								// the annotation values serve only as defaults.
								boolean required = Setting
										.getBoolean(
												Setting.Required.ChangeElement
														.ofType(cet),
												dc.getSettings(), prop
														.isRequired());
								boolean editable = Setting
										.getBoolean(
												Setting.Editable.ChangeElement
														.ofType(cet),
												dc.getSettings(), prop
														.isEditable());
								int orderIndex = Setting.getInteger(
										cet.toString() + "Order",
										dc.getSettings(), anyPos ? 999 : prop
												.order());

								// A property the annotation marks required is always listed. Any
								// other property needs its Permission setting, which defaults to
								// true only when no permission setting exists for the prefix at
								// all.
								if (prop.isRequired()
										|| Setting
												.getBoolean(
														Setting.Permission.ChangeElement
																.ofType(cet),
														dc.getSettings(),
														!Setting.anyChangeElementPermissionExists(
																cet.getPrefix(),
																dc))) {

									// The display name is the string resource named by the
									// annotation, and an AttributeName setting can replace it; if
									// the name ends up empty, the property is skipped further
									// down.
									int resId = 0;
									String defName = "";
									Resources res = getResources();
									if (!prop.resourceId().equals("")) {
										resId = res.getIdentifier(
												prop.resourceId(), "string",
												getPackageName());
										defName = resId != 0 ? res
												.getString(resId) : "";
									}

									String name = Setting
											.getString(
													Setting.AttributeName.ChangeElement
															.ofType(cet),
													dc.getSettings(), defName);

									// First search for the getter in the
									// ChangeItem-Class
									Method getterPropMeth = null;
									// Optional no-argument method on the item object, passed to
									// ChangeableProperty as is; a lookup failure leaves it null.
									if (!prop.getterPropertyName().equals("")) {
										try {
											getterPropMeth = changeableItem
													.getObject().getClass()
													.getMethod(
															prop.getterPropertyName(),
															new Class[] {});
										} catch (Exception e) {
											Util.logError(e);
										}
									}

									// Then search for the getter in the
									// ChangeItem
									Method getterMeth = null;
									// Without an explicit name, replaceFirst removes only the
									// first underscore, e.g. field "SPI_Amount" gives
									// "getSPIAmount" and "_Amount" gives "getAmount".
									String getterMethodName = "";
									if (!prop.getterMethodName().equals("")) {
										getterMethodName = prop
												.getterMethodName();
									} else {
										getterMethodName = "get"
												+ field.getName().replaceFirst(
														"_", "");
									}

									// The no-argument getter is tried first, then a
									// (DataContainer, Object) overload; both failures are silent,
									// and only the final null is logged.
									try {
										getterMeth = changeableItem.getObject()
												.getClass()
												.getMethod(getterMethodName,
														new Class[] {});
									} catch (Exception e) {
									}

									if (getterMeth == null) {
										try {
											getterMeth = changeableItem
													.getObject()
													.getClass()
													.getMethod(
															getterMethodName,
															new Class[] {
																	DataContainer.class,
																	Object.class });
										} catch (Exception e) {
										}
									}
									if (getterMeth == null)
										Util.logError("Could not load getter");

									// Search for the setter in the ChangeItem
									Method setterMeth = null;
									Class<?> setterMethType = null;

									// A setter name of "none" makes the property read-only. The
									// parameter type comes from the annotation unless it is
									// Object.class, in which case the getter's return type is
									// used; getMethod needs an exact type match.
									if (!prop.setterMethodName().equals("none")
											&& getterMeth != null) {
										setterMethType = prop
												.setterMethodType() != Object.class ? prop
												.setterMethodType() : getterMeth
												.getReturnType();

										String setterMethodName = !prop
												.setterMethodName().equals("") ? prop
												.setterMethodName()
												: "set"
														+ field.getName()
																.replaceFirst(
																		"_", "");

										try {
											setterMeth = changeableItem
													.getObject()
													.getClass()
													.getMethod(
															setterMethodName,
															setterMethType);
										} catch (Exception e) {
											Util.logError(e);
										}
									}

									// Search for GUI-Options-List for this Item.
									String optionList = prop.optionsList();
									List<Object> options = null;
									if (!optionList.equals("")) {
										if (optionList.startsWith("Shipment")) {
											Method mO = null;
											try {
												// Load the connected DataType
												mO = shipment
														.getClass()
														.getMethod(
																optionList.substring(optionList
																		.lastIndexOf(".") + 1),
																new Class[] {});
											} catch (Exception e) {
												Util.logError(e);
											}
											if (mO != null) {
												// Invoke the method for this
												// connected DataType, to load
												// the options-list
												Object result = null;
												try {
													result = mO
															.invoke(shipment,
																	new Object[] {});
												} catch (Exception e) {
													Util.logError(e);
												}
												// Unchecked cast; if invoke threw, result is null
												// and the fallback list applies.
												options = (List<Object>) result;
											}
										} else if (optionList
												.startsWith("DataContainer")) {
											Method mO = null;
											try {
												// Load the connected DataType
												mO = dc.getClass()
														.getMethod(
																optionList.substring(optionList
																		.lastIndexOf(".") + 1),
																new Class[] {});
											} catch (Exception e) {
												Util.logError(e);
											}
											if (mO != null) {
												// Invoke the method for this
												// connected DataType, to load
												// the options-list
												Object result = null;
												try {
													result = mO
															.invoke(dc,
																	new Object[] {});
												} catch (Exception e) {
													Util.logError(e);
												}
												options = (List<Object>) result;
											}
										}
									}

									// A property without a getter or without a display name is
									// dropped silently.
									if (getterMeth != null
											&& !name.equals("")) {
										ChangeableProperty cp = new ChangeableProperty(
												name, changeableItem,
												options == null ? changeableItem
														.getOptionsList()
														: options, cet,
												getterMeth, setterMeth,
												setterMethType, orderIndex,
												prop.isImage(), editable,
												required, getterPropMeth, dc,
												prop.resourceId(),
												prop.maxLength());

										mChanges.add(cp);
									}
								}
							}
						}
					}

					// Order the items
					Collections.sort(mChanges);
					mAdapter.notifyDataSetChanged();
				}, changed -> {
					// The change callback is posted to the UI thread because adapter notifications
					// must run there.
					runOnUiThread(() -> mAdapter.notifyDataSetChanged());
				}, disconnected -> {
				});

		//Title
		TextView tvHeader = (TextView) findViewById(R.id.header);		
		// The header is set only when the item's class is Package or PriceItem; an empty display
		// name shows the "new" text.
		if (changeableItem != null) {

			if (changeableItem.getClass() == Package.class)
				tvHeader.setText(changeableItem.getDisplayName().isEmpty() ? getString(R.string.new_package)
						: changeableItem.getDisplayName());
			
			// Searches if it is a Priceitem
			else if (changeableItem.getClass() == PriceItem.class)
				tvHeader.setText(changeableItem.getDisplayName().isEmpty() ? getString(R.string.new_priceitem)
						: changeableItem.getDisplayName());
		}

		ListView listView = getListView();

		btnSave = (Button) findViewById(R.id.btnSave);
		// Starts disabled because mChanges is still empty at this point.
		EnableSaveButton();
		btnSave.setOnClickListener(v -> {
			SaveOrCancel(true);
		});

		Button btnCancel = (Button) findViewById(R.id.btnCancel);
		// Cancel discards without prompting and calls super.finish to bypass the overridden finish
		// and its save prompt.
		btnCancel.setOnClickListener(v -> {
			shipmentChange = null;
			setResult(RESULT_CANCELED, getIntent());
			super.finish();
		});

		// Rows with an options list open a choice dialog; otherwise the property's data type picks
		// a number or text dialog, and other types do nothing.
		listView.setOnItemClickListener((parent, view, position, id) -> {
			if (mDialog != null && mDialog.isShowing())
				return;

			ChangeableProperty change = mChanges.get(position);

			if (!change.isEditable())
				return;

			if (change.getOptionsList() != null
					&& !change.getOptionsList().isEmpty()) {
				List<Object> choices = change.getOptionsList();

				// Limitation of the choices on the PCC-Price-Collection
				if (change.getItem().getObject().getClass() == ShipmentPriceItem.class) {
					List<MaterialSitePriceCollectionCalculation> allMspcc = change.getMaterialSitePriceCollectionCalculations();
					ShipmentPriceItem spi = (ShipmentPriceItem) change.getItem().getObject();
					int spaId = spi.getSPI_SAR_Id();
					int masId = spi.getSPI_MAS_Id();

					// Narrowing applies only when calculations exist and the counterpart is
					// already set: site choices need an SAR id above zero, article choices need a
					// MAS id above zero.
					if (allMspcc != null && !allMspcc.isEmpty() && ((change.getDataType() == MaterialSite.class && spaId > 0) || (change.getDataType() == ShipmentArticle.class && masId > 0))) {
						List<Object> filteredChoices = new ArrayList<Object>();
						int pliId = change.getPLI_Id();
						int pliParentId = change.getPLI_Id_Parent();

						if (change.getDataType() == MaterialSite.class) {
							for (Object choice : choices) {
								MaterialSite site = (MaterialSite) choice;
								for (MaterialSitePriceCollectionCalculation ms : allMspcc) {
									// A site is kept if some calculation matches the item's PLI id
									// or its parent's, has the site's MAS id, and has a MAP_PCC_Id
									// equal to spaId; e.g. with spaId 7 and site MAS id 3, a
									// matching calculation (3, 7) keeps the site.
									if ((ms.getPLI_Id() != pliId && ms.getPLI_Id() != pliParentId) || ms.getMAP_MAS_Id() != site.getMAS_Id())
										continue;
									if (spaId == 0) {
										filteredChoices.add(choice);
										break;
									}
									if (spaId == ms.getMAP_PCC_Id()) {
										filteredChoices.add(choice);
										break;
									}
								}
							}
						} else if (change.getDataType() == ShipmentArticle.class) {
							for (Object choice : choices) {
								ShipmentArticle article = (ShipmentArticle) choice;
								for (MaterialSitePriceCollectionCalculation ms : allMspcc) {
									// An article is kept if some calculation for the PLI or its
									// parent has the article's SAR id as MAP_PCC_Id and the item's
									// MAS id as MAP_MAS_Id.
									if ((ms.getPLI_Id() != pliId && ms.getPLI_Id() != pliParentId) || ms.getMAP_PCC_Id() != article.getSAR_Id() || masId != ms.getMAP_MAS_Id())
										continue;
									filteredChoices.add(choice);
									break;
								}
							}
						} else
							filteredChoices = choices;

						// If filtering removes every choice, the empty-check below shows no dialog
						// at all.
						choices = filteredChoices;
					}
				}

				// Shows a list to choose one for the given list
				if (!choices.isEmpty()) {
					final List<Object> allChoices = choices;
					final List<IndexableListViewItem> filteredChoices = new ArrayList<IndexableListViewItem>();
					String header = getString(change.getDataType() == ShipmentArticle.class ? R.string.article : R.string.materialSite);
					// Only ShipmentArticle and MaterialSite choices are turned into index items;
					// other types leave the dialog list empty.
					for (Object o : allChoices) {

						if (change.getDataType() == ShipmentArticle.class) {
							ShipmentArticle a = (ShipmentArticle) o;

							filteredChoices.add(new IndexableListViewItem(a.getOFF_Id(), a.getSAR_Name(), a.getSAR_Id(), false, false));
						} else if (change.getDataType() == MaterialSite.class) {
							MaterialSite s = (MaterialSite) o;

							filteredChoices.add(new IndexableListViewItem(s.getOFF_Id(), s.getMAS_Name(), s.getMAS_Id(), false, false));
						}
					}

					// Sorting changes the positions, so the click handler maps a pick back to its
					// object by id, not by index.
					Collections.sort(filteredChoices);

					AlertDialog.Builder builder = new AlertDialog.Builder(this).setInverseBackgroundForced(true);

					LayoutInflater factory = getLayoutInflater();
					final View textEntryView = factory.inflate(R.layout.indexablelistviewlayout, null);
					final ContentAdapter adapter = new ContentAdapter(this, R.layout.simple_list_item_1_white, filteredChoices);
					adapter.change = change;
					builder.setView(textEntryView);
					builder.setCancelable(true);

					ListView listView2 = (ListView) textEntryView.findViewById(R.id.listview);
					listView2.setAdapter(adapter);
					listView2.setFastScrollEnabled(true);
					((TextView) textEntryView.findViewById(R.id.tvHeader)).setText(header);

					((Button) textEntryView.findViewById(R.id.btnChooseOk)).setVisibility(View.GONE);
					((Button) textEntryView.findViewById(R.id.btnChooseCancel)).setVisibility(View.GONE);

					AlertDialog dialog = builder.show();

					// Handle selected choice
					listView2.setOnItemClickListener((parent2, view2, position2, id2) -> {
						Object counter = null;
						ChangeableProperty change2 = adapter.change;
						IndexableListViewItem choice = filteredChoices.get(position2);

						if (change2.getDataType() == ShipmentArticle.class) {
							for (Object o : allChoices) {
								ShipmentArticle a = (ShipmentArticle) o;
								if (a.getSAR_Id() == choice.getId()) {
									counter = a;
									break;
								}
							}
						} else if (change2.getDataType() == MaterialSite.class) {
							for (Object o : allChoices) {
								MaterialSite s = (MaterialSite) o;
								if (s.getMAS_Id() == choice.getId()) {
									counter = s;
									break;
								}
							}
						}

						// Same target rule as onTextSet and onNumberSet: the Underlying object
						// outside create mode or for a zero id, the Intermediate value otherwise.
						if (!mCreateShipmentChange || change2.getItem().getXXX_Id() == 0)
							change2.setValue(counter, ChangeableProperty.TargetObject.Underlying);
						else
							change2.setValue(counter, ChangeableProperty.TargetObject.Intermediate);

						mAdapter.notifyDataSetChanged();

						dialog.dismiss();
					});
				}
			} else {
				if (change.getDataType() == BigDecimal.class) {
					mDialog = new NumberPickerChangeDialog(this, change);
					((NumberPickerChangeDialog) mDialog).setDecimalCommaEnabled(true);
					mDialog.setTitle(change.getName());
					((NumberPickerChangeDialog) mDialog).setOnNumberSetListener(this);
					mDialog.show();
				} else if (change.getDataType() == Integer.class) {
					mDialog = new NumberPickerChangeDialog(this, change);
					((NumberPickerChangeDialog) mDialog).setDecimalCommaEnabled(false);
					mDialog.setTitle(change.getName());
					((NumberPickerChangeDialog) mDialog).setOnNumberSetListener(this);
					mDialog.show();
				} else if (change.getDataType() == String.class) {
					mDialog = new TextViewChangeDialog(this, change);
					mDialog.setTitle(change.getName());
					((TextViewChangeDialog) mDialog).setOnTextSetListener(this);
					mDialog.show();
				}
			}
		});

		mAdapter = new ChangeAdapter(this, android.R.layout.simple_list_item_2,
				mChanges);
		setListAdapter(mAdapter);
	}

	/**
	 * Save is enabled when at least one property reports a change; this runs on every adapter
	 * refresh.
	 */
	private void EnableSaveButton() {
		boolean isChanged = false;
		for (ChangeableProperty cp : mChanges) {
			if (cp.isChanged()) {
				isChanged = true;
				break;
			}
		}
		btnSave.setEnabled(isChanged);
	}

	@Override
	public void finish() {
		SaveOrCancel(false);
	}

	/**
	 * Walks the properties in sorted order. The first unchanged required property without a value
	 * shows an alert and returns, keeping the screen open unless the user discards. Changed values
	 * are collected along the way.
	 */
	private void SaveOrCancel(boolean enforceSaving) {
		// Whether any property changed, decides how the window is closed
		boolean isChanged = false;
		ShipmentChange changes = new ShipmentChange();
		for (ChangeableProperty cp : mChanges) {

			if (cp.isChanged()) {
				isChanged = true;

				// In Underlying mode the values were already written to the object, so the
				// ShipmentChange can stay empty while the result is still RESULT_OK.
				if (mCreateShipmentChange
						&& cp.getItem().getXXX_Id() != 0)
					changes.addChangedValue(cp.getChangeType(),
							changeableItem.getAdrId(),
							changeableItem.getSpiId(),
							changeableItem.getSpaId(),
							changeableItem.getDLBId(), cp.getNewValue());
			} else if (cp.isRequired() && !cp.hasValue()) {
				AlertDialog alertDialog = new AlertDialog.Builder(this)
						.setIcon(R.mipmap.opterdrivericon)
						.setTitle(
								getResources().getString(
										R.string.you_need_to_enter)
										+ " " + cp.getName())
						.setPositiveButton(R.string.ok,
								(dialog, which) -> {
								})
						.setNegativeButton(R.string.discard,
								(dialog, which) -> {
									shipmentChange = null;
									setResult(RESULT_CANCELED, getIntent());
									super.finish();
								}).create();
				alertDialog.show();

				return;
			}
		}

		// The Save button saves directly; finish asks first if mShowDialogOnExit is set and
		// otherwise saves silently; with no changes the result is RESULT_CANCELED with a null
		// shipmentChange.
		if (isChanged) {
			if (enforceSaving) {
				shipmentChange = changes;
				setResult(RESULT_OK, getIntent());
				super.finish();
			} else if (mShowDialogOnExit) {
				AlertDialog alertDialog = new AlertDialog.Builder(this)
						.setIcon(R.mipmap.opterdrivericon)
						.setTitle(R.string.would_you_like_to_save_changes)
						.setPositiveButton(R.string.yes,
								(dialog, whichButton) -> {
									shipmentChange = changes;
									setResult(RESULT_OK, getIntent());
									super.finish();
								})
						.setNegativeButton(R.string.no,
								(dialog, whichButton) -> {
									/* User discarded the changes */
									shipmentChange = null;
									setResult(RESULT_CANCELED, getIntent());
									super.finish();
								}).setNeutralButton(R.string.cancel,

								(dialog, whichButton) -> {
									/* User stays to keep editing */
								}).create();
				alertDialog.show();
			} else {
				shipmentChange = changes;

				setResult(RESULT_OK, getIntent());
				super.finish();
			}
		} else {
			shipmentChange = null;
			setResult(RESULT_CANCELED, getIntent());
			super.finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the binding made in onCreate.
		mBinding.doUnbindService();
	}

	@Override
	public void onTextSet(String text, ChangeableProperty change) {

		// Edited text goes to the same Underlying or Intermediate target chosen elsewhere, and the
		// refresh updates the row and the Save button.
		if (!mCreateShipmentChange || change.getItem().getXXX_Id() == 0)
			change.setValue(text, ChangeableProperty.TargetObject.Underlying);
		else
			change.setValue(text, ChangeableProperty.TargetObject.Intermediate);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onNumberSet(BigDecimal number, ChangeableProperty change) {
		Number num = number;
		// Integer properties get the truncated value, e.g. 12.7 becomes 12; BigDecimal properties
		// keep the number unchanged.
		if (change.getDataType() == Integer.class) {
			num = (Integer) ((Number) number).intValue();
		}

		if (!mCreateShipmentChange || change.getItem().getXXX_Id() == 0)
			change.setValue(num, ChangeableProperty.TargetObject.Underlying);
		else
			change.setValue(num, ChangeableProperty.TargetObject.Intermediate);
		mAdapter.notifyDataSetChanged();
	}

	private class ChangeAdapter extends ArrayAdapter<ChangeableProperty> {

		/**
		 * The same list instance as mChanges, so rows added by the binding callback are counted
		 * without building a new adapter.
		 */
		private ArrayList<ChangeableProperty> items;

		public ChangeAdapter(Context context, int textViewResourceId,
				ArrayList<ChangeableProperty> objects) {
			super(context, textViewResourceId, objects);
			this.items = objects;
		}

		@Override
		public int getCount() {

			return items.size();
		}
		
		@Override
		public void notifyDataSetChanged() {
			EnableSaveButton();
			super.notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			ChangeableProperty change = items.get(position);

			// Reuses a recycled row view when one is given and inflates a new one only otherwise.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.simple_list_item_2, null);
			}

			if (change != null) {
				TextView tv1 = (TextView) v.findViewById(android.R.id.text1);
				tv1.setTextColor(Color.BLACK);
				TextView tv2 = (TextView) v.findViewById(android.R.id.text2);
				tv2.setTextColor(Color.BLACK);
				// A fresh rounded background is set on every bind before any highlight, so the
				// highlight of a recycled row is replaced.
				v.setBackgroundDrawable(Util.getBackgroundRoundedItemDrawable());

				tv1.setText(change.getName());

				// A required property without a value turns green once it is changed and yellow
				// otherwise; mutate keeps the color change from reaching drawables that share
				// state.
				if (change.isRequired() && !change.hasValue()) {
					GradientDrawable drawable = (GradientDrawable) v
							.getBackground();
					drawable.mutate();

					if (change.isChanged())
						drawable.setColor(getResources().getColor(R.color.green));
					else
						drawable.setColor(getResources().getColor(R.color.yellow));

					v.setBackgroundDrawable(drawable);
				}

				Object value = change.getDisplayValue();
				Object newValue = change.getNewValue();

				// The pending new value replaces the display value only for String, BigDecimal or
				// Integer values and never for the SPI_MAS_Id type; a null value shows "-".
				if (change.getChangeType() != ShipmentChangeValue.CET_ChangeElementType.SPI_MAS_Id
						&& newValue != null
						&& (newValue.getClass() == String.class
								|| newValue.getClass() == BigDecimal.class
								|| newValue.getClass() == Integer.class)) {
					value = newValue;
				}

				tv2.setText(value == null ? "-"
						: String.valueOf(value));
			}

			return v;
		}
	}
}
