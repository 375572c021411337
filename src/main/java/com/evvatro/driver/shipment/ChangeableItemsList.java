/*
 * Shows a list of editable shipment items (price items, damages, loose items, attachments or
 * packages), chosen by the runtime class of the static prototype cls, and opens a property
 * sub-list for the item the user picks. Callers fill the static shipment, cls and the matching
 * generator before starting the activity. When the binding runs its first callback,
 * onServiceConnected copies that generator's items into changeableItems and wires up the views; a
 * second callback later swaps in matching items from the generator. Sub-lists hand their edits
 * back through their own static shipmentChange fields, which onActivityResult moves into the
 * shipment before triggering synchronization, and finish checks loose item quantities to pick the
 * result sent to the caller.
 */
package com.evvatro.driver.shipment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evvatro.driver.AttachedFiles;
import com.evvatro.driver.CommunicationBinding;
import com.evvatro.driver.R;
import com.evvatro.driver.data.ObjectList;
import com.evvatro.driver.syncdata.DataContainer;
import com.evvatro.driver.syncdata.Setting;
import com.evvatro.driver.syncdata.Shipment;
import com.evvatro.driver.syncdata.ShipmentAttachment;
import com.evvatro.driver.syncdata.ShipmentChange;
import com.evvatro.driver.syncdata.ShipmentChangeValue;
import com.evvatro.driver.syncdata.ShipmentDamage;
import com.evvatro.driver.syncdata.ShipmentPackage;
import com.evvatro.driver.syncdata.ShipmentPriceItem;
import com.evvatro.driver.utility.Util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class ChangeableItemsList extends ListActivity {
	public static final String TITLE = "Title";
	/**
	 * Prototype whose runtime class selects which generator feeds the list and which AddNew
	 * permission setting applies; it must be set before the binding connects, since its class is
	 * read there without a null check.
	 */
	public static ChangeableItem<?> cls;
	/**
	 * Shipment that receives new objects and recorded changes; it may be null for loose items, and
	 * then adding new items is switched off and changes go to each value's own shipment.
	 */
	public static Shipment shipment;
	public static ItemsGenerator<ChangeableItem<?>> priceItems;
	public static ItemsGenerator<ChangeableItem<?>> damageItems;
	public static ItemsGenerator<ChangeableItem<?>> looseItems;
	public static ItemsGenerator<ChangeableItem<?>> attachmentItems;
	public static ItemsGenerator<ChangeableItem<?>> packageItems;
	/**
	 * Working list shown by the adapter; it is replaced by a copy of the generator's list on
	 * connect, then grows with added items and shrinks when a new item's sub-list is cancelled.
	 */
	private List<ChangeableItem<?>> changeableItems = new ArrayList<ChangeableItem<?>>();
	private boolean deletePriceItemPermission;
	private boolean canAddNew;
	private DataContainer dataContainer;
	ItemAdapter mAdapter;
	private CommunicationBinding mBinding = new CommunicationBinding();
	String title;

	/**
	 * Supplies the current items of one kind; it is queried on connect and again in the binding's
	 * refresh callback.
	 */
	public interface ItemsGenerator<T> {
		List<? extends T> getAll();
	}

	/**
	 * Common view of one list entry that wraps a synced data object; the adapter, the sub-lists
	 * and the loose item checks all read it through these accessors.
	 */
	public interface ChangeableItem<T> {
		String getDisplayName(DataContainer dataContainer);

		String getDisplayName();

		String getDisplayExtraName(DataContainer dataContainer);

		T getObject();

		boolean getActive();

		boolean canCreateNew(Shipment shipment);

		boolean canCreateNew(DataContainer dataContainer);

		ChangeableItem<T> newInstance();

		void setDisplayName(String title);

		int getXXX_Id();

		List<Object> getOptionsList();

		int getSpiId();

		int getAdrId();

		int getSpaId();

		int getDLBId();

		Shipment getShipment();

		void setShipment(Shipment shipment);

		boolean isNextOrderPickUp();

		boolean iIsNextOrderDelivery();

		String getExternalId();

		String getExternalIdRequest();

		boolean isVisible();

		void setVisible(boolean visible);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listactivitylayout_3);

		mBinding.doBindService(this, o -> onServiceConnected(), o -> {
			// The runtime class of cls picks the generator, using the same order of checks as
			// onServiceConnected, so the refresh reads the same source as the first load.
			ItemsGenerator<ChangeableItem<?>> items = () -> null;
			if (cls.getClass() == PriceItem.class && priceItems != null) {
				items = priceItems;
			} else if (cls.getClass() == Damage.class && damageItems != null) {
				items = damageItems;
			} else if (cls.getClass() == LooseItem.class && looseItems != null) {
				items = looseItems;
			} else if (cls.getClass() == Attachment.class && attachmentItems != null) {
				items = attachmentItems;
			} else if (cls.getClass() == Package.class && packageItems != null) {
				items = packageItems;
			} else {
				Util.logError(new NullPointerException("items was null"));
			}

			List<? extends ChangeableItem<?>> items1 = items.getAll();
			// Each fetched item with a non-empty external id replaces any list entry whose
			// external id request equals it, in place. Example: an entry whose request is R1 is
			// swapped for a fetched item whose external id is R1, keeping its position.
			for (ChangeableItem changeableItem : items1) {
				for (ChangeableItem item : changeableItems) {
					if (!changeableItem.getExternalId().equals("")) {
						if (changeableItem.getExternalId().equals(item.getExternalIdRequest())) {
							changeableItems.set(changeableItems.indexOf(item), changeableItem);
						}
					}
				}
			}
			// The callback may run off the main thread, so the adapter is notified on the UI
			// thread.
			runOnUiThread(() -> mAdapter.notifyDataSetChanged());
		}, o -> {

		});
	}

	/**
	 * exclude is true for plain taps, so an existing entry with an empty external id does not
	 * open; addItem passes false so a fresh item always opens. hashCode travels to the sub-list so
	 * a cancelled result can remove the matching new entry.
	 */
	private void openChangeableItem(int position, boolean exclude, int hashCode) {
		ChangeableItem<?> item = (ChangeableItem<?>) getListView().getItemAtPosition(position);
		if (exclude) {
			if (item.getExternalId().equals("")) {

				return;
			}
		}
		if (item.getObject() instanceof ShipmentDamage) {

			Intent intent = new Intent(this, DamagePropertiesSubList.class);
			// Sub-lists read their item and shipment from static fields, so these are set before
			// the activity starts.
			DamagePropertiesSubList.changeableItem = item;
			DamagePropertiesSubList.shipment = shipment;
			DamagePropertiesSubList.damagePackageList = shipment.getDamagePackages();
			intent.putExtras(getIntent());
			intent.putExtra("hashCode", hashCode);
			ArrayList<Integer> list = new ArrayList<>();
			list.add(0);
			intent.putIntegerArrayListExtra("PAC_Ids", list);
			startActivityForResult(intent, 0);

		} else if (item.getObject() instanceof com.evvatro.driver.syncdata.LooseItem) {
			com.evvatro.driver.syncdata.LooseItem looseItem = (com.evvatro.driver.syncdata.LooseItem) item.getObject();
			looseItem.setDataContainer(this.dataContainer);
			Intent intent = new Intent(this, LooseItemPropertiesSubList.class);
			LooseItemPropertiesSubList.changeableItem = item;
			// With no shipment on this screen, the loose item's own shipment is used instead.
			LooseItemPropertiesSubList.shipment = shipment != null ? shipment : looseItem.getShipment();
			intent.putExtras(getIntent());
			intent.putExtra("hashCode", hashCode);
			startActivityForResult(intent, 0);

		} else if (item.getObject() instanceof ShipmentAttachment) {
			ShipmentAttachment attachment = (ShipmentAttachment) item.getObject();

			Intent intent = getIntent();
			String baseUrl = intent.getStringExtra("URL");

			// Attachments need a non-empty baseAddress extra; without it a toast is shown and
			// nothing opens.
			if (TextUtils.isEmpty(intent.getStringExtra("baseAddress"))) {
				Toast.makeText(this, R.string.settings_missing, Toast.LENGTH_LONG).show();
				return;
			}

			Intent attachmentIntent = new Intent(this, AttachedFiles.class);
			attachmentIntent.putExtra("attachedFileGuid", attachment.getDEA_Guid());
			attachmentIntent.putExtra("Filename", attachment.getDEA_Filename());
			attachmentIntent.putExtra("URL", baseUrl);
			attachmentIntent.putExtra("OFF_Id", shipment.getOFF_Id());
			startActivityForResult(attachmentIntent, 0);
		} else {
			// Price items and packages get the current data container before the generic sub-list
			// shows them.
			if (item.getObject() instanceof ShipmentPriceItem) {
				((ShipmentPriceItem) item.getObject()).setDataContainer(this.dataContainer);
			} else if (item.getObject() instanceof ShipmentPackage) {
				((ShipmentPackage) item.getObject()).setDataContainer(this.dataContainer);
			}
			Intent intent = new Intent(this, ChangeablePropertiesSubList.class);
			ChangeablePropertiesSubList.changeableItem = item;
			ChangeablePropertiesSubList.shipment = shipment;

			intent.putExtras(getIntent());
			intent.putExtra("hashCode", hashCode);
			startActivityForResult(intent, 0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK) {
			// Edits are applied only when at least one sub-list left a change in its static field.
			if (ChangeablePropertiesSubList.shipmentChange != null || DamagePropertiesSubList.shipmentChange != null || LooseItemPropertiesSubList.shipmentChange != null) {
				// Every object not yet in the shipment's matching collection is added to it, and
				// the result becomes OK so the caller knows the shipment changed.
				for (ChangeableItem<?> item : changeableItems) {
					if (shipment != null) {
						if (item.getObject() instanceof ShipmentPackage) {
							if (!shipment.getShipmentPackage().contains(item.getObject())) {
								shipment.getShipmentPackage().add((ShipmentPackage) item.getObject());
								setResult(Activity.RESULT_OK, getIntent());
							}
						}

						if (item.getObject() instanceof ShipmentPriceItem) {
							if (!shipment.getShipmentPriceItem().contains(item.getObject())) {
								shipment.getShipmentPriceItem().add((ShipmentPriceItem) item.getObject());
								setResult(Activity.RESULT_OK, getIntent());
							}
						}

						if (item.getObject() instanceof ShipmentDamage) {
							if (!shipment.getShipmentDamage().contains(item.getObject())) {
								// New damages take the last known position if it is recent enough;
								// otherwise latitude and longitude stay zero.
								Location location = mBinding.getLastKnownLocation();
								BigDecimal lat = BigDecimal.ZERO;
								BigDecimal lng = BigDecimal.ZERO;
								if (location != null) {
									Calendar calendar = Calendar.getInstance();
									calendar.setTime(mBinding.getServerProxy().getAdjustedTime());
									// A fix is used only if its time is after the adjusted server
									// time minus ScanPositionTimeLimit minutes, default 10. At a
									// server time of 12:00, a fix stamped 11:55 is kept. Otherwise
									// the damage gets 0,0.
									calendar.add(Calendar.MINUTE, -Setting.getInteger("ScanPositionTimeLimit", mBinding.getServerProxy().getDataContainer().getSettings(), 10));
									Date locationDate = new Date(location.getTime());
									if (locationDate.after(calendar.getTime())) {
										lat = new BigDecimal(location.getLatitude());
										lng = new BigDecimal(location.getLongitude());
									}
								}


								ShipmentDamage damage = (ShipmentDamage) item.getObject();
								damage.setSDA_Longitude(lng);
								damage.setSDA_Latitude(lat);
								shipment.getShipmentDamage().add(damage);
								setResult(Activity.RESULT_OK, getIntent());
							}
						}

						if (item.getObject() instanceof com.evvatro.driver.syncdata.LooseItem) {
							if (shipment != null && !shipment.getLooseItems().contains(item.getObject())) {
								shipment.getLooseItems().add((com.evvatro.driver.syncdata.LooseItem) item.getObject());
							} else if (item.getShipment() != null && !item.getShipment().getLooseItems().contains(item.getObject())) {
								item.getShipment().getLooseItems().add((com.evvatro.driver.syncdata.LooseItem) item.getObject());
							}
						}
					}
				}

				// Only one change is recorded per result, checked in this order. Changes with no
				// values are ignored. A recorded change leaves its static, so it can't shadow a
				// later step's change.
				if (ChangeablePropertiesSubList.shipmentChange != null && ChangeablePropertiesSubList.shipmentChange.getShipmentChangeValues().size() > 0) {
					shipment.getShipmentChange().add(ChangeablePropertiesSubList.shipmentChange);
					ChangeablePropertiesSubList.shipmentChange = null;
				} else if (DamagePropertiesSubList.shipmentChange != null && DamagePropertiesSubList.shipmentChange.getShipmentChangeValues().size() > 0) {
					shipment.getShipmentChange().add(DamagePropertiesSubList.shipmentChange);
					DamagePropertiesSubList.shipmentChange = null;
				} else if (LooseItemPropertiesSubList.shipmentChange != null && LooseItemPropertiesSubList.shipmentChange.getShipmentChangeValues().size() > 0) {
					if (shipment == null) {
						for (ShipmentChangeValue value : LooseItemPropertiesSubList.shipmentChange.getShipmentChangeValues()) {
							// With no shipment on this screen, each value's owning shipment
							// receives the loose item change.
							Shipment shipment = value.getShipmentChange().getShipment();
							shipment.getShipmentChange().add(LooseItemPropertiesSubList.shipmentChange);
						}
					} else {
						shipment.getShipmentChange().add(LooseItemPropertiesSubList.shipmentChange);
					}
				}

				// A sync is requested after any OK result with a pending change, even when none
				// was recorded.
				mBinding.getServerProxy().triggerSynchronization();
			}
		} else {
			// A cancelled sub-list returns the hashCode it was given; the entry whose hashCode
			// matches is removed, which drops an item that addItem had just created. Taps pass 0,
			// which is the value read when the extra is missing.
			if (data != null) {
				int hashCode = data.getIntExtra("hashCode", 0);
				Iterator<ChangeableItem<?>> iterator = changeableItems.iterator();
				while (iterator.hasNext()) {
					if (iterator.next().hashCode() == hashCode)
						iterator.remove();
				}
			} else {
				Util.logError(new NullPointerException("Data intent was null"));
			}
		}
		// Runs on both paths, so additions and removals both reach the list view.
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Chooses the result sent back to the caller, but only when the LooseItemForceSetValue setting
	 * is true; with it on, any list that does not hold loose items still sends RESULT_OK.
	 */
	private void checkRequiredLooseItemValues() {
		if (Setting.getBoolean("LooseItemForceSetValue", dataContainer.getSettings(), false)) {
			int result = Activity.RESULT_OK;
			// With no pending loose item change, the quantities are read from the data objects
			// themselves, and any pickup without a starting quantity or delivery without an ending
			// quantity turns the result into RESULT_CANCELED.
			if (LooseItemPropertiesSubList.shipmentChange == null || LooseItemPropertiesSubList.shipmentChange.getShipmentChangeValues().size() <= 0) {
				if (changeableItems.size() > 0 && changeableItems.get(0).getClass() == LooseItem.class) {
					for (ChangeableItem<?> item : changeableItems) {
						LooseItem looseItem = (LooseItem) item;
						com.evvatro.driver.syncdata.LooseItem dataLooseItem = looseItem.getObject();


						//If pickup there must be a value for the starting quantity
						if (item.isNextOrderPickUp()) {
							if (dataLooseItem.getDLB_StartingQuantity(true) == null) {
								//Not fulfilled condition, set dialogresult to cancel
								result = Activity.RESULT_CANCELED;
							}
						}



						//If destination there must be a value for looseItem quantity
						if (item.iIsNextOrderDelivery()) {
							if (dataLooseItem.getDLB_EndingQuantity(true) == null) {
								//Not fulfilled condition, set dialogresult to cancel
								result = Activity.RESULT_CANCELED;
							}
						}
					}
				}
			} else if (changeableItems.size() > 0 && changeableItems.get(0).getClass() == LooseItem.class) {
				// As above, the first element tells whether the list holds loose items.
				for (ChangeableItem<?> item : changeableItems) {
					// With a pending change, the values are looked up in the shipment's recorded
					// changes by element ordinal and DLB id.
					LooseItem looseItem = (LooseItem) item;
					com.evvatro.driver.syncdata.LooseItem dataLooseItem = looseItem.getObject();
					Shipment currentShipment = dataLooseItem.getShipment();


					//If pickup there must be a value for the starting quantity
					if (item.isNextOrderPickUp()) {
						if (currentShipment.getLooseItemValue(Shipment.SCE_ShipmentChangeElement.DLB_StartingQuantity.ordinal(), dataLooseItem.getDLB_Id()) == null) {
							//Not fulfilled condition, leave the result unchanged
							return;
						}
					}


					//If destination there must be a value for looseItem quantity
					if (item.iIsNextOrderDelivery()) {
						if (currentShipment.getLooseItemValue(Shipment.SCE_ShipmentChangeElement.DLB_EndingQuantitiy.ordinal(), dataLooseItem.getDLB_Id()) == null) {
							//Not fulfilled condition, leave the result unchanged
							return;
						}
					}
				}
			}
			// Reached only if no check above returned early; it must run before super.finish so
			// the caller gets this result.
			setResult(result, getIntent());
		}
	}

	/**
	 * Invoked from the binding's first callback, so the server proxy and its data container are
	 * available here.
	 */
	protected void onServiceConnected() {
		String classname = cls.getClass().getName();
		if (cls.getClass() == PriceItem.class && priceItems != null) {
			// A copy is taken, so adding or removing rows does not alter the generator's own list.
			changeableItems = new ArrayList<>(priceItems.getAll());
		} else if (cls.getClass() == Damage.class && damageItems != null) {
			changeableItems = new ArrayList<>(damageItems.getAll());
		} else if (cls.getClass() == LooseItem.class && looseItems != null) {
			changeableItems = new ArrayList<>(looseItems.getAll());
		} else if (cls.getClass() == Attachment.class && attachmentItems != null) {
			changeableItems = new ArrayList<>(attachmentItems.getAll());
		} else if (cls.getClass() == Package.class && packageItems != null) {
			changeableItems = new ArrayList<>(packageItems.getAll());
		} else {
			Util.logError(new NullPointerException("items was null"));
		}

		// The adapter is built on changeableItems, and its notifyDataSetChanged reloads this
		// field, so later reassignments still reach it.
		mAdapter = new ItemAdapter(this, android.R.layout.simple_list_item_2, changeableItems);


		dataContainer = mBinding.getServerProxy().getDataContainer();
		ObjectList settings = dataContainer.getSettings();

		// The simple class name forms the permission key. Example: cls of class
		// com.evvatro.driver.shipment.PriceItem gives PriceItem, so AddNewPriceItemPermission is
		// read.
		String elementName = classname.substring(classname.lastIndexOf(".") + 1);

		Setting addNewSetting = Setting.get("AddNew" + elementName + "Permission", settings);
		// A missing setting allows adding; a present one allows it only when its value parses as
		// true.
		canAddNew = addNewSetting == null || Boolean.parseBoolean(addNewSetting.getSET_Value());

		if (cls.getClass() == LooseItem.class && shipment == null) {
			canAddNew = false;
		}

		//Hide addnew for attachments
		boolean hideAddNew = changeableItems.size() > 0 && changeableItems.get(0).getObject() instanceof ShipmentAttachment;

		deletePriceItemPermission = Setting.getBoolean(Setting.Permission.DeletePriceItem, settings, false);
		Intent intent = getIntent();

		TextView tvTitle;

		// TITLE holds a string resource id; without it the generic changes title is used.
		title = getResources().getString(intent.getIntExtra(TITLE, R.string.changes));

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(title);

		if (!hideAddNew) {
			tvTitle = (TextView) findViewById(R.id.tvAddNew);
			tvTitle.setVisibility(canAddNew ? View.VISIBLE : View.GONE);
			tvTitle.setOnClickListener((View v) -> addItem());
		} else {
			tvTitle = (TextView) findViewById(R.id.tvAddNew);
			tvTitle.setVisibility(View.GONE);
		}

		ListView listView = getListView();

		Button btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener((View v) -> finish());

		listView.setAdapter(mAdapter);

		// Taps pass exclude true and hashCode 0, so opening an existing entry never marks it for
		// removal.
		listView.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> openChangeableItem(position, true, 0));

		listView.setOnItemLongClickListener((AdapterView<?> parent, View view, int position, long id) -> {
			ChangeableItem<?> item = (ChangeableItem<?>) getListView().getItemAtPosition(position);

			// Only price items with delete permission handle the long press; for those the event
			// is consumed even when no dialog appears because the external id is empty.
			if (item.getObject().getClass() == ShipmentPriceItem.class && deletePriceItemPermission) {
				ShipmentPriceItem priceItem = (ShipmentPriceItem) item.getObject();
				if (!item.getExternalId().equals("")) {
					AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext())
							.setTitle(priceItem.getSPI_Name())
							.setMessage(getString(R.string.delete_articel))
							.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
								// Confirming records an SPI_Remove change, highlights the row
								// through the adapter's delete set and asks for a sync; the row
								// itself stays in the list.
								ShipmentChange shipmentChange = new ShipmentChange();
								shipmentChange.addChangedValue(ShipmentChangeValue.CET_ChangeElementType.SPI_Remove, 0, priceItem.getSPI_Id(), 0, 0, priceItem.getSPI_Name());
								mAdapter.addToSetToBeDeletedList(priceItem.getSPI_Id());
								mAdapter.notifyDataSetChanged();
								shipment.getShipmentChange().add(shipmentChange);
								mBinding.getServerProxy().triggerSynchronization();
							}).setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.dismiss());
					builder.show();
				}

				return true;
			}

			return false;
		});
	}

	@Override
	public void finish() {
		// The required value check must set the result before the activity finishes, so it runs
		// ahead of super.finish.
		checkRequiredLooseItemValues();
		super.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mBinding.doUnbindService();
	}

	@SuppressWarnings({"unchecked"})
	private void addItem() {
		try {
			// This is the interface's newInstance, so the prototype builds a blank item of its own
			// kind.
			ChangeableItem<?> newItem = cls.newInstance();

			newItem.setShipment(shipment);

			changeableItems.add(newItem);
			mAdapter.notifyDataSetChanged();

			// The new item's hashCode goes to the sub-list so a cancelled edit removes it again in
			// onActivityResult.
			openChangeableItem(mAdapter.getPosition(newItem), false, newItem.hashCode());
		} catch (Exception e) {
			Util.logError(e);
		}
	}

	private class ItemAdapter extends ArrayAdapter<ChangeableItem<?>> {
		private List<ChangeableItem<?>> mItems;
		/**
		 * SPI ids confirmed for deletion; each id is kept once and its row is drawn yellow.
		 */
		private List<Integer> mSetToBeDeletedList = new ArrayList<>();

		public ItemAdapter(Context context, int textViewResourceId, List<ChangeableItem<?>> objects) {
			super(context, textViewResourceId, objects);

			this.mItems = objects;
		}

		public ItemAdapter(Context context, int resource, int textViewResourceId, List<ChangeableItem<?>> objects) {
			super(context, resource, textViewResourceId, objects);

			this.mItems = objects;
			this.mSetToBeDeletedList = new ArrayList<>();
		}

		public void addToSetToBeDeletedList(int spiId) {
			if (!mSetToBeDeletedList.contains(spiId)) {
				mSetToBeDeletedList.add(spiId);
			}
		}


		@Override
		public void notifyDataSetChanged() {
			// Re-reads the activity's list so getView matches changeableItems after any
			// reassignment.
			mItems = changeableItems;
			super.notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ChangeableItem<?> item = mItems.get(position);
			View view = null;

			if (convertView != null) {
				view = convertView;
			} else {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// A recycled view is reused as is; otherwise a new row is inflated without a
				// parent.
				view = inflater.inflate(R.layout.simple_list_item_2, null);
			}

			if (item != null) {
				TextView tvDisplayName = (TextView) view.findViewById(android.R.id.text1);
				tvDisplayName.setTextColor(Color.BLACK);

				TextView tvDisplayDescription = (TextView) view.findViewById(android.R.id.text2);
				tvDisplayDescription.setTextColor(Color.BLACK);

				// The background is set fresh on each bind, so highlight colours from a recycled
				// row do not carry over.
				view.setBackgroundDrawable(Util.getBackgroundRoundedItemDrawable());

				tvDisplayName.setText(item.getDisplayName(mBinding.getServerProxy().getDataContainer()));

				String simpleListItem2Description = item.getDisplayExtraName(mBinding.getServerProxy().getDataContainer());

				// Descriptions over 60 characters are cut. Example: a 75-character text shows its
				// first 60 characters, trimmed, followed by "...".
				tvDisplayDescription.setText(simpleListItem2Description != null && simpleListItem2Description.length() > 60
						? simpleListItem2Description.substring(0, 60).trim() + "..."
						: simpleListItem2Description);

				if (item.getExternalId().equals("")) {
					GradientDrawable buttonDrawable = (GradientDrawable) view.getBackground();
					// mutate keeps the colour change on this row's drawable and out of any state
					// shared with other drawables.
					buttonDrawable.mutate();
					if (item.getActive()) {
						buttonDrawable.setColor(getResources().getColor(R.color.yellow));
					}
					view.setBackgroundDrawable(buttonDrawable);
				}

				if (mSetToBeDeletedList.contains(item.getSpiId())) {
					GradientDrawable buttonDrawable = (GradientDrawable) view.getBackground();
					buttonDrawable.mutate();
					buttonDrawable.setColor(getResources().getColor(R.color.yellow));
					view.setBackgroundDrawable(buttonDrawable);
				}

				//LooseItem force set check
				if (item.getClass() == LooseItem.class) {
					LooseItem looseItem = (LooseItem) item;
					com.evvatro.driver.syncdata.LooseItem dataLooseItem = looseItem.getObject();
					Shipment currentShipment = dataLooseItem.getShipment();
					if (currentShipment != null && currentShipment.forceSetLooseItemValue(item.isNextOrderPickUp(), item.iIsNextOrderDelivery(), dataContainer, dataLooseItem.getDLB_Id())) {
						GradientDrawable buttonDrawable = (GradientDrawable) view.getBackground();
						buttonDrawable.mutate();
						buttonDrawable.setColor(getResources().getColor(R.color.yellow));
						view.setBackgroundDrawable(buttonDrawable);
					}
				}
			}

			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
				// Turns off forced dark mode on this row so its black text stays on the drawn
				// background.
				view.setForceDarkAllowed(false);
			}

			return view;
		}

	}

	/**
	 * Resets the static state this screen shares with the three sub-lists, so a later shipment
	 * does not pick up an old shipment or pending change.
	 */
	public static void clear() {
		shipment = null;
		ChangeablePropertiesSubList.shipmentChange = null;
		ChangeablePropertiesSubList.shipment = null;
		DamagePropertiesSubList.shipmentChange = null;
		DamagePropertiesSubList.shipment = null;
		DamagePropertiesSubList.damagePackageList = null;
		LooseItemPropertiesSubList.shipmentChange = null;
		LooseItemPropertiesSubList.shipment = null;
	}
}
