/*
 * Shows one tab's list of shipments. The list comes from the bound service's data container and is
 * narrowed by a bit-encoded tab filter, an optional shipment-type filter and two static hide
 * preferences. Each instance runs a background thread that waits on a static barrier shared by
 * every tab and reloads the list on the UI thread whenever the barrier trips or is reset; service
 * change events also reload it. A long press opens a context menu whose group id is an OptionsItem
 * ordinal. A chosen item either calls the server proxy at once, or stages data in static fields of
 * other screens, queues actions and launches an action dialog. The single result launcher then
 * applies the staged data, sets a status or triggers synchronization, and finally clears the
 * staging fields.
 */
package com.evvatro.driver;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.ListFragment;
import androidx.viewpager.widget.ViewPager;

import com.evvatro.driver.data.ObjectList;
import com.evvatro.driver.scanning.ProofOfDelivery;
import com.evvatro.driver.shipment.AddDelayReasonList;
import com.evvatro.driver.shipment.AddServicesList;
import com.evvatro.driver.shipment.ChangeableItemsList;
import com.evvatro.driver.shipment.ChangesList;
import com.evvatro.driver.shipment.Damage;
import com.evvatro.driver.shipment.DamagePropertiesSubList;
import com.evvatro.driver.shipment.FreightbillCheck;
import com.evvatro.driver.shipment.PriceItem;
import com.evvatro.driver.shipment.QueryList;
import com.evvatro.driver.shipment.ShipmentActionCreator;
import com.evvatro.driver.shipment.ShipmentComparator;
import com.evvatro.driver.shipment.ShipmentDeliveryAtTerminal;
import com.evvatro.driver.shipment.SmsSignature;
import com.evvatro.driver.syncdata.DataContainer;
import com.evvatro.driver.syncdata.DefaultPodType;
import com.evvatro.driver.syncdata.DefaultStatusType;
import com.evvatro.driver.syncdata.Lock;
import com.evvatro.driver.syncdata.LooseItem;
import com.evvatro.driver.syncdata.Setting;
import com.evvatro.driver.syncdata.Shipment;
import com.evvatro.driver.syncdata.ShipmentChange;
import com.evvatro.driver.syncdata.ShipmentChangeValue;
import com.evvatro.driver.syncdata.ShipmentCustomer;
import com.evvatro.driver.syncdata.ShipmentDamage;
import com.evvatro.driver.syncdata.ShipmentPod;
import com.evvatro.driver.syncdata.ShipmentPodType;
import com.evvatro.driver.syncdata.ShipmentPriceItem;
import com.evvatro.driver.syncdata.ShipmentQuery;
import com.evvatro.driver.syncdata.ShipmentStatus;
import com.evvatro.driver.utility.Resources;
import com.evvatro.driver.utility.Util;

import event.ChangeListEventObject;

import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;

public class ShipmentListFragment extends ListFragment implements FragmentFocus, Resources.OnChooseHubListener
{
	/**
	 * Context-menu entries. Each constant's ordinal is used as the menu group id, and sometimes as
	 * the item id, and onContextItemSelected compares against those ordinals, so reordering the
	 * constants changes every id the menu produces. The resource id is the string shown as the
	 * entry's label.
	 */
	public enum OptionsItem implements OptionsItemBase
	{
		SetStatus(R.string.set_next_status),
		SetStatusAll(R.string.set_next_status_all),
		Pod(R.string.proof_of_delivery),
		ConfirmRevoked(R.string.confirm_revoke),
		Articles(R.string.articles),
		AddService(R.string.add_services),
	    Changes(R.string.changes),
	    Save(R.string.save),
	    Reject(R.string.reject),
	    RejectAll(R.string.reject_all),
	    SelectStatus(R.string.set_status_to),
	    SelectStatusOmex(R.string.leave_at_terminal),
	    SelectStatusActivateMode(R.string.set_status_to),
	    GiveAway(R.string.give_away),
	    Print(R.string.print),
	    AddPackageByScanning(R.string.add_package_by_scanning),
	    Query(R.string.query),
	    AddDelayReason(R.string.delay_reason),
	    Damages(R.string.damages),
	    UnLock(R.string.unlock),
	    LooseItems(R.string.loose_items),
	    SmsSignature(R.string.sms_signature),
	    CheckFreightBill(R.string.check_freightbillnumber),
	    Packages(R.string.packages),
	    AddImage(R.string.add_image),
	    Attachments(R.string.attachment);
		
		private final int resName;

		OptionsItem(int resName)
		{
			this.resName = resName;
		}

		@Override
		public int getResName()
		{
			return resName;
		}

		@Override
		public int getOrdinal()
		{
			return this.ordinal();
		}
	}
	/**
	 * Tab filter flags. Each bit equals 1 << ordinal, so encode and decode, which work from
	 * ordinals, stay in agreement with getBitNumber as long as the constants keep this order.
	 */
	public enum ShipmentFilter
	{
		Unconfirmed(1 << 0),
		Accepted(1 << 1),
		Pickup(1 << 2),
		Delivery(1 << 3);

		private final int bit;

		ShipmentFilter(int bit)
		{
			this.bit = bit;
		}

		public int getBitNumber()
		{
			return bit;
		}

		/**
		 * ORs 1 << ordinal for every element of the set. For example, {Accepted, Delivery} gives 2
		 * | 8 = 10, and an empty set gives 0. Being generic, it works for any enum type.
		 */
		public static <E extends Enum<E>> int encode(EnumSet<E> set)
		{
			int value = 0;
			for(E element : set)
				value |= (1 << element.ordinal());
			return value;
		}

		/**
		 * Fetches the enum's constants through the reflected static values() method, then
		 * repeatedly takes the index of the lowest set bit and clears that bit. For example, 6
		 * (binary 110) yields index 1, Accepted; the value becomes 4, which yields index 2,
		 * Pickup. A value of 0 returns an empty set. A bit at or above the number of constants
		 * indexes past the array and throws.
		 */
		private static <E extends Enum<E>> EnumSet<E> decode(int value, Class<E> c)
		{
			try
			{
				E[] elements = (E[]) c.getMethod("values").invoke(null);
				EnumSet<E> result = EnumSet.noneOf(c);
				while (value != 0)
				{
					int i = Integer.numberOfTrailingZeros(value);
					// XOR with the lowest one bit clears exactly that bit, so the loop runs once
					// per set bit and ends when none remain.
					value ^= Integer.lowestOneBit(value);
					result.add(elements[i]);
				}
				return result;
			} catch (IllegalAccessException iae)
			{
				throw new RuntimeException(iae);
			} catch (InvocationTargetException ite)
			{
				// Unwraps the exception thrown inside the reflected values() call and rethrows it
				// as a RuntimeException.
				throw (RuntimeException) ite.getCause();
			} catch (NoSuchMethodException nsme)
			{
				throw new RuntimeException(nsme);
			}
		}
	}
	
	/**
	 * Adapter over the same list instance the fragment holds in mShipments, so the changes
	 * loadShipments makes appear once notifyDataSetChanged runs. It also keeps the per-shipment
	 * check state used in selection mode.
	 */
	private class ShipmentAdapter extends ArrayAdapter<Shipment>
	{
		private final ArrayList<Shipment> mItems;
        /**
         * Guards the row building in getView and the mDataSetChanged flag, which
         * notifyDataSetChanged may write.
         */
        Object lock = new Object();
        boolean mDataSetChanged = false;
		/**
		 * Check state keyed by shipment object. An entry can hold false after a box is unchecked,
		 * so a key's presence alone does not mean the shipment is checked.
		 */
		private final Map<Shipment, Boolean> mCheckedShipments = new HashMap<>();
		
		public ShipmentAdapter(Context context, int textViewResourceId, ArrayList<Shipment> items)
		{
			super(context, textViewResourceId, items);
			mItems = items;
		}
		
		/**
		 * Inflates a new row on each call and ignores convertView. It picks one background color
		 * from the tab filter and the shipment's lock, revoke and current-status flags, then adds
		 * an XmlParser summary layout to the row. The filter checks that use equals match only a
		 * one-flag set, while the Accepted/Pickup branch matches any set that contains either
		 * flag. Any other filter gets white.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View layoutView;
			
			synchronized(lock)
			{
				// The inflater is taken from the hosting activity, so rows can only be built while
				// the fragment is attached.
				LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				layoutView = vi.inflate(R.layout.list_shipment, null);

				Shipment shipment = mItems.get(position);
				if (shipment != null)
				{
			        ShipmentStatus currentShipmentStatus = shipment.getCurrentStatus();

			        String color;
			        LinearLayout linearHead = (LinearLayout)layoutView.findViewById(R.id.linearhead);
			        RelativeLayout layout = (RelativeLayout) layoutView.findViewById(R.id.root);
			        CheckBox checkbox = (CheckBox) layoutView.findViewById(R.id.checkbox);

					if (mShipmentFilter.equals(EnumSet.of(ShipmentFilter.Unconfirmed)))
					{
						if (shipment.isSAS_Revoked())
							color = "#D55E00"; // red
						else if (shipment.isSHI_Locked())
							color = "#E8E8E8"; // light grey
						else
							color = "#F0E442"; // yellow
					}
					else if (mShipmentFilter.contains(ShipmentFilter.Accepted) || mShipmentFilter.contains(ShipmentFilter.Pickup))
					{
						if (shipment.isSHI_Locked())
							color = "#E8E8E8"; // light grey
						else if (currentShipmentStatus != null && currentShipmentStatus.getSHS_Accepted())
							color = "#00FFFF"; // cyan
						else
							color = "#FFFFFF"; // white
					}
					else if (mShipmentFilter.equals(EnumSet.of(ShipmentFilter.Delivery)))
					{
						if (currentShipmentStatus != null && currentShipmentStatus.getSHS_Delivery())
							color = "#009E73"; // green
						else if (currentShipmentStatus != null && currentShipmentStatus.getSHS_Rejected())
							color = "#D55E00"; // Vermillion (red)
						else
							color = "#FFFFFF"; // white
					}
					else
						color = "#FFFFFF";
					
			        // Builds the summary from the shipment's mapped values, chosen by customer,
			        // service type and vehicle type codes, using the service's data container for
			        // lookups.
			        LinearLayout shipmentLayout = XmlParser.getLayout(getActivity(),
																	shipment.getMappedValues(getResources(), mBinding.getServerProxy().getDataContainer()),
																	XmlParser.Layout.Summary,
																	shipment.getSHI_CustomerCode(),
																	shipment.getSHI_ServiceTypeCode(),
																	shipment.getSHI_VehicleTypeCode(),
																	shipment,
																	mBinding.getServerProxy().getDataContainer());
			        // The header first gets a plain color, which the rounded drawable in the same
			        // color then replaces. The root gets the same color too, so the whole row
			        // reads as one color.
			        linearHead.setBackgroundColor(Color.parseColor(color));
					GradientDrawable shape = Util.getBackgroundRoundedItemDrawable();
					shape.setColor(Color.parseColor(color));
					linearHead.setBackgroundDrawable(shape);
			        layout.setBackgroundColor(Color.parseColor(color));

			        // The checkbox is shown only in selection mode, and only for shipments that
			        // are neither revoked nor in a rejected current status. A null current status
			        // counts as not rejected here. In every other case the checkbox keeps the
			        // visibility it was inflated with.
			        if (mIsSelectionModeActive && !shipment.isSAS_Revoked() && (currentShipmentStatus == null || !currentShipmentStatus.getSHS_Rejected()))
					{
						checkbox.setVisibility(View.VISIBLE);
						// A shipment with no stored entry shows unchecked. The get is reached only
						// when the key exists, so it never unboxes null.
						checkbox.setChecked(mCheckedShipments.containsKey(shipment) && mCheckedShipments.get(shipment));
						checkbox.setBackgroundColor(Color.parseColor(color));

						// The summary fills the row's height and is placed left of the checkbox so
						// the two do not overlap.
						RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.WRAP_CONTENT,
								RelativeLayout.LayoutParams.MATCH_PARENT);
						layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
						layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.checkbox);
						shipmentLayout.setLayoutParams(layoutParams);
					}

					layout.addView(shipmentLayout);
	
				}
				mDataSetChanged = false;
			}

			return layoutView;
		}
		
		@Override
		public void notifyDataSetChanged()
		{
			super.notifyDataSetChanged();
			
            // The flag is set under the same lock getView uses, after the base class has already
            // notified the list view.
            synchronized(lock)
            {
                mDataSetChanged = true;
            }
		}

		/**
		 * Records the check state for the shipment at an adapter position. Revoked shipments and
		 * those whose current status is rejected are never stored, so getCheckedItems never
		 * returns them. The shipment must have a current status.
		 */
		public void setItemChecked(int position, boolean isChecked)
		{
			Shipment shipment = mItems.get(position);

			// Do not add "Revoked" and "Rejected" shipments to checked items
			if (!shipment.isSAS_Revoked() && !shipment.getCurrentStatus().getSHS_Rejected())
				mCheckedShipments.put(shipment, isChecked);
		}

		/**
		 * Returns a new list of the shipments whose stored state is true. Its order follows
		 * HashMap iteration, not the on-screen order.
		 */
		public List<Shipment> getCheckedItems()
		{
			List<Shipment> retList = new ArrayList<>();

			for (Shipment shipment : mCheckedShipments.keySet())
			{
				if (mCheckedShipments.get(shipment))
					retList.add(shipment);
			}

			return retList;
		}

		public void clearCheckedItems()
		{
			if (mCheckedShipments != null)
				mCheckedShipments.clear();
		}
	}

	/**
	 * Both hide flags start false and are shared by every instance until loadPreferences reads
	 * them.
	 */
	static
	{
		mHideFutureShipments = false;
		mHideLockedShipments = false;
	}
	/**
	 * One barrier shared by every instance; each refresh thread blocks in await. It trips when
	 * five threads are waiting. reset wakes every waiting thread with BrokenBarrierException,
	 * which the refresh loop logs before reloading anyway, so a reset works as a signal for all
	 * tabs to reload.
	 */
	private static final CyclicBarrier mRefreshBarrier = new CyclicBarrier(5);
	private ShipmentAdapter mAdapter;
	/**
	 * Decoded from the arguments in onCreate; until then it is empty.
	 */
	private EnumSet<ShipmentFilter> mShipmentFilter = EnumSet.noneOf(ShipmentFilter.class);
	/**
	 * Tab tag from the arguments. It names the refresh thread and selects which tab's badge
	 * loadShipments updates.
	 */
	private String mTag;
	/**
	 * Backing list of the adapter. loadShipments changes it on the UI thread and so does the drop
	 * handler. It is passed by reference to the detail pager and the scanner fragment, so they see
	 * later changes.
	 */
	private final ArrayList<Shipment> mShipments = new ArrayList<>();
	/**
	 * Shipments that receive the delay reason when the action dialog returns. It is filled while
	 * actions are built and cleared after each result.
	 */
	private final ArrayList<Shipment> mDelayReasonShipments = new ArrayList<>();
	/**
	 * Keyed by SHI_Id, so adding the same shipment twice leaves one entry, and that shipment gets
	 * one copy of the entered damage.
	 */
	private final Map<Integer, Shipment> mDamageShipments = new HashMap<>();
	private final CommunicationBinding mBinding = new CommunicationBinding();
	/**
	 * Shipment under the open context menu. onCreateContextMenu sets it; it is cleared when the
	 * menu closes or when an item is handled.
	 */
	private Shipment mShipment;
	/**
	 * Volatile, so the refresh thread sees the false written on the UI thread in onDestroy.
	 */
	private volatile boolean mRefreshTriggerRunning = true;
	/**
	 * Sorted by address index by default. When the first entry is Manual, loadShipments skips
	 * sorting and keeps the dragged order.
	 */
	private final List<ShipmentComparator.SortType> sortOrder = new ArrayList<>(Arrays.asList(ShipmentComparator.SortType.AddressIndex));
	private boolean mIsSelectionModeActive = false;
	
	private static boolean mHideFutureShipments;
	private static boolean mHideLockedShipments;
	private TabsAdapter mTabsAdapter;
	private DraggableListView mDraggableListview;
	/**
	 * One launcher serves every screen started from this fragment. It is registered in a field
	 * initializer because AndroidX requires registration before the fragment is created.
	 */
	ActivityResultLauncher<Intent> resultLauncher = registerForActivityResult(
			new ActivityResultContracts.StartActivityForResult(),
			result -> {

				// Only RESULT_OK applies staged data. The clean-up at the end of this callback
				// runs for every result code.
				if (result.getResultCode() == Activity.RESULT_OK) {

					Intent data = result.getData();
					// A result carrying SHI_Id asks to add packages by scanning to that shipment.
					// The id is matched against the listed shipments; an id that is not listed
					// does nothing.
					if (data != null && data.hasExtra("SHI_Id")) {
						Shipment shipment = null;
						for (Shipment ship : mShipments)
							if (ship.getSHI_Id() == data.getIntExtra("SHI_Id", 0)) {
								shipment = ship;
								break;
							}
						if (shipment != null) {
							Shipment finalSh = shipment;
							// Waits 500 ms on a worker thread, then starts the scan on the UI
							// thread. getActivity must still return an activity at that point.
							new Thread(() -> {
								try {
									Thread.sleep(500);
								} catch (InterruptedException ignored) {
								}
								getActivity().runOnUiThread(() -> {
									AddPackageToShipmentByScanning(finalSh);
								});
							}).start();
						}
					} else if (ActionDialogActivity.actions != null) {
						for (Action action : ActionDialogActivity.actions) {
							// Registers proof of delivery for each shipment in the ProofOfDelivery
							// list. The chosen type is either the shipment's own pod type or a
							// default type that may need converting first.
							if (action.getItem() == OptionsItem.Pod && ProofOfDelivery.podType != null) {
								List<Shipment> ships = ProofOfDelivery.getShipmentList();
								if (ships != null) {
									for (Shipment shipment : ships) {
										int shipmentPodTypeId = 0;
										int shipmentSubPodTypeId = 0;
										int defaultPodTypeId = 0;
										int defaultSubPodTypeId = 0;
										boolean noPodTypesOnShipment = shipment.getShipmentPodType().size() == 0;

										// A shipment-specific type is used as is, with its sub
										// type id when one was chosen; otherwise the sub type id
										// stays 0.
										if (ProofOfDelivery.podType instanceof ShipmentPodType) {
											shipmentPodTypeId = ProofOfDelivery.podType.getId();
											if (ProofOfDelivery.subPodType != null)
												shipmentSubPodTypeId = ProofOfDelivery.subPodType.getId();
										} else if (ProofOfDelivery.podType instanceof DefaultPodType) {
											// With a default type on a shipment that has no pod
											// types of its own, the default is converted and
											// registered as a shipment type. For example, with
											// zero pod types, shipmentPodTypeId gets the converted
											// id and defaultPodTypeId stays 0. If the shipment
											// does have pod types, the default id is kept and only
											// the sub type is converted.
											if (noPodTypesOnShipment) {
												shipmentPodTypeId = ((DefaultPodType) ProofOfDelivery.podType).toShipmentPodType(shipment, noPodTypesOnShipment).getId();
												shipmentSubPodTypeId = ProofOfDelivery.subPodType != null ? ProofOfDelivery.subPodType.getId() : 0;
											} else {
												defaultPodTypeId = ProofOfDelivery.podType.getId();
												defaultSubPodTypeId = ProofOfDelivery.subPodType != null ? ((DefaultPodType) ProofOfDelivery.subPodType).toShipmentPodType(shipment).getId() : 0;
											}
										}

										// Nothing is registered when both ids are still 0, for
										// example when podType is neither class.
										if (shipmentPodTypeId != 0 || defaultPodTypeId != 0) {
											ShipmentPod shipmentPod = new ShipmentPod(
												shipmentPodTypeId,
												shipmentSubPodTypeId,
												defaultPodTypeId,
												defaultSubPodTypeId,
												ProofOfDelivery.signature,
												ProofOfDelivery.name,
												ProofOfDelivery.packageCount,
												ProofOfDelivery.remark,
												ProofOfDelivery.comment,
												ProofOfDelivery.byteArray);

											// The POD is registered together with the binding's
											// last known location.
											mBinding.getServerProxy().registerPod(shipment, shipmentPod, mBinding.getLastKnownLocation());
										}
									}
								}
							}

							// The staged service and change go onto the shipment those screens
							// were pointed at, and only when something was entered.
							if (action.getItem() == OptionsItem.AddService && AddServicesList.shipmentAddService != null)
								AddServicesList.shipment.getShipmentAddService().add(AddServicesList.shipmentAddService);
							if (action.getItem() == OptionsItem.Changes && ChangesList.shipmentChange != null)
								ChangesList.shipment.getShipmentChange().add(ChangesList.shipmentChange);
							// Every answer staged per question is appended to that question's
							// answers.
							if (action.getItem() == OptionsItem.Query && QueryList.shipmentAnswers.size() > 0)
								for (ShipmentQuery question : QueryList.shipmentAnswers.keySet())
									question.ShipmentAnswers.add(QueryList.shipmentAnswers.get(question));
							// Applied only when the comment is non-empty and the reason id is
							// positive. Each delay shipment gets its own change carrying two
							// values, the comment and the reason id.
							if (action.getItem() == OptionsItem.AddDelayReason &&
								!TextUtils.isEmpty(AddDelayReasonList.timeFailureComment) &&
								AddDelayReasonList.timeFailureReasonId > 0) {
								for (Shipment delayShipment : mDelayReasonShipments) {
									ShipmentChange shipmentChange = new ShipmentChange();
									shipmentChange.addChangedValue(ShipmentChangeValue.CET_ChangeElementType.SHI_TimeFailureComment, 0, 0, 0, 0, AddDelayReasonList.timeFailureComment);
									shipmentChange.addChangedValue(ShipmentChangeValue.CET_ChangeElementType.SHI_TFR_Id, 0, 0, 0, 0, Integer.valueOf(AddDelayReasonList.timeFailureReasonId));
									delayShipment.getShipmentChange().add(shipmentChange);
								}
							}
							if (action.getItem() == OptionsItem.Damages) {
								// The damage entered on the damage screen is read from its
								// changeable item and is applied only when its damage type id is
								// positive.
								ShipmentDamage tempItem = (ShipmentDamage) DamagePropertiesSubList.changeableItem.getObject();
								if (tempItem != null && tempItem.getSDA_DDT_Id() > 0) {

									// Add a copy of the entered damage to every damage shipment
									for (Shipment damageShipment : mDamageShipments.values()) {
										ShipmentDamage shipmentDamage = new ShipmentDamage(damageShipment.getOFF_Id(),
											damageShipment,
											tempItem.getSDA_DDT_Id(),
											tempItem.getSDA_DAE_Id(),
											tempItem.getSDA_DAR_Id(),
											null,
											tempItem.getSDA_Comment());
										shipmentDamage.DamageAttachments.addAll(tempItem.DamageAttachments);
										shipmentDamage.DamagePackages.addAll(tempItem.DamagePackages);
										damageShipment.getShipmentDamage().add(shipmentDamage);
									}
								}
							}

							if (action.getItem() == OptionsItem.CheckFreightBill) {
								if (FreightbillCheck.shipmentChange != null) {
									FreightbillCheck.shipment.getShipmentChange().add(FreightbillCheck.shipmentChange);
								}
							}

							// done() is called on every action, whatever its item.
							action.done();
						}

						// A shipment set before launch marks the single-shipment status flow, and
						// its next status is set only after all staged data above has been added.
						// Without one, synchronization runs only if the container reports changed
						// data.
						Shipment shipment = ActionDialogActivity.shipment;
						if (shipment != null)
							mBinding.getServerProxy().setNextStatus(ActionDialogActivity.shipment);
						else if (mBinding.getServerProxy().getDataContainer().getDataChanged())
							mBinding.getServerProxy().triggerSynchronization();
					}

					else
						mBinding.getServerProxy().triggerSynchronization();
				}
				// Static staging is cleared for cancelled results too, so the next flow starts
				// from empty state.
				ProofOfDelivery.clearShipmentList();
				AddServicesList.shipment = null;
				ChangesList.shipment = null;
				ActionDialogActivity.shipment = null;
				AddDelayReasonList.clear();
				mDelayReasonShipments.clear();
				mDamageShipments.clear();
			});

	/**
	 * Shipment-type filter set through applyFilter. None shows all types.
	 */
	Shipment.ShipmentType mFilterType = Shipment.ShipmentType.None;


	/**
	 * Callback from the hub chooser. A null or empty list launches nothing. Otherwise the list and
	 * the binding go to ShipmentDeliveryAtTerminal through its static fields, the chosen ids go as
	 * extras, and the result comes back through resultLauncher.
	 */
	@Override
	public void onHubChoosen(int installationOffId, int chosenHubId, int resellerOffId, int windowsUserId, int vehicleId, List<Shipment> shipmentList)
	{
		if (shipmentList != null && shipmentList.size() > 0)
		{
			Intent intent = new Intent(getActivity(), ShipmentDeliveryAtTerminal.class);
			ShipmentDeliveryAtTerminal.shipments = shipmentList;
			ShipmentDeliveryAtTerminal.mBinding = mBinding;

			intent.putExtra("OFF_Id", installationOffId);
			intent.putExtra("HUB_Id", chosenHubId);
			intent.putExtra("RES_OFF_Id", resellerOffId);
			intent.putExtra("RES_Id", windowsUserId);
			intent.putExtra("VHC_Id", vehicleId);
			resultLauncher.launch(intent);
		}
	}
	
	@Override
	public void onPause()
	{
		super.onPause();

		// The context menu is registered only while the fragment is resumed, and unregistered
		// here.
		unregisterForContextMenu(getListView());
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		registerForContextMenu(getListView());
	}

    /**
     * Decodes the tab filter, binds the adapter to mShipments, binds the service with its
     * callbacks, listens for the context menu closing and starts this tab's refresh thread.
     */
    @Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Integer shipmentFilter = null;
	    Bundle arguments = getArguments();
	    if (arguments != null)
	    {
	    	// getInt returns 0 when the key is absent. An empty filter matches none of the
	    	// branches in loadShipments, so the tab then stays empty.
	    	shipmentFilter = arguments.getInt("ShipmentFilter");
			mTag = arguments.getString("Tag");
	    }

	    mShipmentFilter = ShipmentFilter.decode((shipmentFilter != null ? shipmentFilter : 0), ShipmentFilter.class);

		mAdapter = new ShipmentAdapter(getActivity(), R.layout.list_shipment, mShipments);
		setListAdapter(mAdapter);

		// A bound service triggers the first load and each change list triggers a reload;
		// shipment-updated events are ignored.
		mBinding.doBindService(getActivity(), this::onServiceBound, this::onNewChanges, shipmentUpdatedEventObject -> { });

		((MainView)getActivity()).mContextMenuClosed.addListener(eventObject -> onContextMenuClosed());

		// Waits on the barrier, then reloads. An interrupted or broken wait is logged and the load
		// still runs. The flag is checked only after each load, so once onDestroy clears it and
		// resets the barrier, the thread does one more load and exits. That load returns early
		// when the activity is gone or finishing.
		final Thread refreshThread = new Thread(() -> {
            try
            {
                while (mRefreshTriggerRunning)
                {
                    try
                    {
                        mRefreshBarrier.await();
                    }
                    catch (InterruptedException e)
                    {
                        Util.logDebug(e);
                    }
                    catch (BrokenBarrierException e)
                    {
                        Util.logDebug(e);
                    }

                    loadShipments();
                }
            } catch (Exception ex)
            {
                Util.logError("Thrown from refresh tread.\n\n" + Util.getStackTrace(ex));
            }
        });

		// Requires a non-null Tag argument, because Thread.setName rejects null.
		refreshThread.setName(mTag);	// Name the thread after the tab tag
		refreshThread.start();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}

	/**
	 * Moves one row after a drag. A target at or beyond the count is ignored. Removal shifts the
	 * later items first: with five rows, from 1 to 3 removes index 1 and inserts at index 3 of the
	 * remaining four, so the item ends up fourth.
	 */
	private void moveTaskToPosition(int from, int to)
	{
		if (to >= mAdapter.getCount())
			return;
		Shipment shipment = mAdapter.getItem(from);
		mShipments.remove(from);
		mShipments.add(to, shipment);
		mAdapter.notifyDataSetChanged();
	}

	@Override
    public void onDestroyView()
	{
		super.onDestroyView();
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
		// The container must be a ViewPager whose adapter is a TabsAdapter. The adapter is kept
		// for leaving selection mode and for finding the scanner tab.
		mTabsAdapter = (TabsAdapter)((ViewPager)container).getAdapter();
		return inflater.inflate(R.layout.shipmentlistview, container, false);
    }
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) 
	{
	    super.onViewCreated(view, savedInstanceState);
	    
	    // The layout's list view must be a DraggableListView. Dropping a row on its own position
	    // changes nothing.
	    mDraggableListview = (DraggableListView) getListView();
	    mDraggableListview.setDropListener((from, to) -> {
			if (from == to)
				return;
			
			moveTaskToPosition(from, to);
		});
	}

	/**
	 * Loads as soon as the service is bound, so the list does not wait for the first barrier
	 * signal.
	 */
	protected void onServiceBound(EventObject eventObject)
	{
		loadShipments();
	}
	
	/**
	 * Reads both hide preferences into the static flags shared by all tabs, then resets the
	 * barrier so every waiting refresh thread reloads with the new values.
	 */
	public static void loadPreferences(Context context)
	{
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		
		mHideFutureShipments = preferences.getBoolean("hideFutureShipments", false);
		mHideLockedShipments = preferences.getBoolean("hideLockedShipments", false);
		mRefreshBarrier.reset();
	}

	/**
	 * May be called from any thread; all work is posted to the UI thread. It does nothing while
	 * detached or finishing, or while the service is unbound. mShipments is updated in place:
	 * qualifying shipments not yet listed are appended, non-qualifying ones removed, and rows
	 * already listed keep their positions, which is how a manual order survives a reload.
	 */
	private void loadShipments()
	{
		if (getActivity() == null || getActivity().isFinishing())
			return;

		getActivity().runOnUiThread(() -> {
			Util.logInformation("loadShipments");

			if (mBinding.isBound())
			{
				final DataContainer dc = mBinding.getServerProxy().getDataContainer();

				ObjectList<Shipment> uiList = dc.getShipmentsSortedByDelivery();

				boolean hasPickupShipmentsToShow = false;

				// Iterates while holding the container list's lock, so other code that
				// synchronizes on that list cannot change it during the loop.
				synchronized(uiList)
				{
					for(Shipment shipment : uiList)
					{
						try
						{
							// Consignments and consignment children are skipped unless the
							// matching setting includes them.
							if(shipment.getSHI_IsConsignment() && !Setting.getBoolean(Setting.Basic.IncludeConsignments, dc.getSettings(), false))
							{
								continue;
							}

							if(shipment.getSHI_SHI_Id_Consignment() != 0 && !Setting.getBoolean(Setting.Basic.IncludeConsignmentChildren, dc.getSettings(), false))
							{
								continue;
							}

							// A type filter other than None removes every shipment of another
							// type.
							if(mFilterType != Shipment.ShipmentType.None && mFilterType != shipment.getShipmentType())
							{
								mShipments.remove(shipment);
								continue;
							}

							// Unconfirmed tab: future shipments are hidden when the preference is
							// on. A shipment is shown only while it requires user attention, and
							// any such shipment lights the badge flag.
							if(mShipmentFilter.equals(EnumSet.of(ShipmentFilter.Unconfirmed)))
							{
								if(mHideFutureShipments)
								{
									if(shipment.isFuture(mBinding.getServerProxy().getAdjustedTime()))
									{
										mShipments.remove(shipment);
										continue;
									}
								}

								if(shipment.isUserAttentionRequired())
								{
									if (!mShipments.contains(shipment))
									{
										mShipments.add(shipment);
									}
									hasPickupShipmentsToShow = true;
								}
								else
								{
									if (mShipments.contains(shipment))
										mShipments.remove(shipment);
								}
							}
							else if(mShipmentFilter.contains(ShipmentFilter.Accepted) || mShipmentFilter.contains(ShipmentFilter.Pickup))
							{
								if(mHideLockedShipments && shipment.isSHI_Locked())
								{
									mShipments.remove(shipment);
									continue;
								}

								if(mHideFutureShipments)
								{
									if(shipment.isFuture(mBinding.getServerProxy().getAdjustedTime()))
									{
										mShipments.remove(shipment);
										continue;
									}
								}

								if(!shipment.isSAS_Revoked() && shipment.getCurrentStatus() != null && (shipment.getCurrentStatus().getSHS_Accepted() || shipment.getCurrentStatus().getSHS_Pickup()))
								{
									if (!mShipments.contains(shipment))
										mShipments.add(shipment);
								}
								else
								{
									if (mShipments.contains(shipment))
										mShipments.remove(shipment);
								}
							}
							else if(mShipmentFilter.equals(EnumSet.of(ShipmentFilter.Delivery)))
							{
								if(!shipment.isSAS_Revoked() && shipment.getCurrentStatus() != null && (shipment.getCurrentStatus().getSHS_Delivery() || shipment.getCurrentStatus().getSHS_Rejected()))
								{
									if (!mShipments.contains(shipment))
										mShipments.add(shipment);
								}
								else
								{
									if (mShipments.contains(shipment))
										mShipments.remove(shipment);
								}
							}
						}
						catch(Exception ex)
						{
							// A failure on one shipment is logged and the loop carries on with the
							// next.
							Util.logError(ex);
						}
					}
					// A shipment the data container no longer holds (e.g. after the daily cleanup) no longer qualifies.
					mShipments.retainAll(uiList);
				}

				// Sort
				final ShipmentComparator shipmentComparator = new ShipmentComparator();
				// The comparator needs the default status types as well as the sort order.
				shipmentComparator.setDefaultStatusTypes(mBinding.getServerProxy().getDataContainer().getDefaultStatusTypes());
				shipmentComparator.setSortOrder(sortOrder);

				// An empty sort order or a Manual first entry leaves the current order untouched.
				if(sortOrder.size() > 0 && sortOrder.get(0) != ShipmentComparator.SortType.Manual)
					Collections.sort(mShipments, shipmentComparator);

				Util.logInformation("Items in list: " + mShipments.size());

				try
				{
					mAdapter.notifyDataSetChanged();
				}
				catch (NullPointerException e)
				{
					Util.logError(e);
				}

				try
				{
					// Update Tab Badgecount
					int badgeCount = mShipments.size();
					ViewPager viewPager = (ViewPager)getActivity().findViewById(R.id.pager);
					TabsAdapter adapter = (TabsAdapter)viewPager.getAdapter();
					adapter.setBadgeCount(mTag, badgeCount, hasPickupShipmentsToShow);
				}
				catch (NullPointerException e)
				{
					Util.logError(e);
				}
			}
		});
	}

	/**
	 * Returns the live backing list, so callers see and share later changes.
	 */
	public ArrayList<Shipment> getShipments()
	{
		return mShipments;
	}
	
	/**
	 * Replaces the sort order. A Manual first entry flips dragging on each call, so two Manual
	 * calls in a row leave dragging as it was. It then reloads this tab and resets the barrier so
	 * the other tabs reload as well.
	 */
	public void setSortOrder(List<ShipmentComparator.SortType> sortTypes)
	{
		sortOrder.clear();
		sortOrder.addAll(sortTypes);
		
		if (sortTypes.size() > 0)
		{
            if (sortTypes.get(0) == ShipmentComparator.SortType.Manual)
            {
            	try
				{
					mDraggableListview.setDraggingEnabled(!mDraggableListview.isDraggingEnabled());
				}
				catch (Exception ex)
				{
					Util.logError(ex);
				}
            }
		}
		
		loadShipments();
		mRefreshBarrier.reset();
	}

	private void onNewChanges(ChangeListEventObject changeListEventObject)
	{
		loadShipments();
	}

	@Override
	public void onListItemClick (ListView l, View v, int position, long id)
	{
		// The position indexes mShipments directly, since it is the adapter's backing list.
		final Shipment shipment = mShipments.get(position);
		
		if (mIsSelectionModeActive)
		{
			// Do not select "Rejected" or "Revoked" shipments from Unconfirmed Shipments Tab
			if (!shipment.isSAS_Revoked() && !shipment.getCurrentStatus().getSHS_Rejected())
			{
				CheckBox checkBox = (CheckBox) v.findViewById(R.id.checkbox);
				checkBox.toggle();
				// Maps the clicked list item back to its index in the adapter before storing the
				// toggled state.
				int adapterPosition = mAdapter.getPosition((Shipment) l.getItemAtPosition(position));
				mAdapter.setItemChecked(adapterPosition, checkBox.isChecked());
			}
		}
		else
			openShipmentDetail(v.getContext(), position);
	}
	
	/**
	 * Hands the live list to the detail pager through its static field and opens it at the tapped
	 * position. Its result returns through resultLauncher.
	 */
	private void openShipmentDetail(Context context, int position)
	{
		ShipmentDetailViewPager.mShipments = mShipments;

		Intent intent = new Intent(context, ShipmentDetailViewPager.class);

		intent.putExtra("Position", position);

		resultLauncher.launch(intent);
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// The flag is cleared before the reset, so this tab's thread leaves its loop after the
		// reload it is woken into. The reset also wakes the other tabs' threads, which reload
		// once.
		mRefreshTriggerRunning = false;
        mRefreshBarrier.reset();
        
        mBinding.doUnbindService();
	}

	protected void onContextMenuClosed()
	{
		// Forgets the menu's shipment so a later selection without a new menu returns false.
		mShipment = null;
	}
	
	/**
	 * Single changes need no extra permission. Multi changes need SetMultipleStatus and are never
	 * allowed for delivered or completed statuses. Pickup and delivery each also need both of
	 * their permissions. For example, a multi request with a delivered next status returns false
	 * before any permission for delivery is read.
	 */
	private boolean StatusChangeAllowed(ShipmentStatus nextStatus, ObjectList<Setting> settings, boolean isMulti)
	{
		if (!isMulti || Setting.getBoolean(Setting.Permission.SetMultipleStatus, settings, true))
		{
			if (isMulti && (nextStatus.getSHS_Delivery() || nextStatus.getSHS_Completed()))
				return false;

			if (nextStatus.getSHS_Pickup())
			{
				if (!Setting.getBoolean(Setting.Permission.ManualStatusChangePickUp, settings, true) ||
						!Setting.getBoolean(Setting.Permission.SetStatusPickedUpInShipmentList, settings, true))
					return false;
			}
			else if (nextStatus.getSHS_Delivery())
			{
				if (!Setting.getBoolean(Setting.Permission.ManualStatusChangeDelivery, settings, true) ||
						!Setting.getBoolean(Setting.Permission.SetStatusDeliveredInShipmentList, settings, true))
					return false;
			}
		}
		else
			return false;

		return true;
	}

	/**
	 * Builds the menu for the long-pressed row. Group ids are OptionsItem ordinals. The item id
	 * carries a DST_Id or SHS_Id, the SetStatusAll ordinal as an "all shipments" marker, or 0, and
	 * onContextItemSelected dispatches on exactly these values.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, final View view, ContextMenu.ContextMenuInfo menuInfo)
	{
		int position = 0;

		try
		{
			// If the drag list cannot report a selected index, no menu is built.
			position = mDraggableListview.getSelectedIndex();
		}
		catch (Exception e)
		{
			Util.logError(e);

			return;
		}

		try
		{
			mShipment = (Shipment)mDraggableListview.getItemAtPosition(position);
		}
		catch(IndexOutOfBoundsException e)
		{
			Util.logError(e);
		}

		// Each permission falls back to the default shown when the settings lack it. Arbitrary
		// status on the new tab, and loose items, default to off.
		final ObjectList<Setting> settings = mBinding.getServerProxy().getDataContainer().getSettings();
		final boolean giveawayEnabled = Setting.getBoolean(Setting.Permission.GiveAway, settings, true);
		final boolean setArbitraryStatus = Setting.getBoolean(Setting.Permission.SetArbitraryStatus, settings, true);
		final boolean setArbitraryStatusForTabNew = Setting.getBoolean(Setting.Permission.SetArbitraryStatusNewTab, settings, false);
		final boolean setArbitraryStatusForTabPlanned = Setting.getBoolean(Setting.Permission.SetArbitraryStatusToDoTab, settings, true);
		final boolean setArbitraryStatusForTabDone = Setting.getBoolean(Setting.Permission.SetArbitraryStatusDoneTab, settings, true);
		final boolean setMultipleStatus = Setting.getBoolean(Setting.Permission.SetMultipleStatus, settings, true);
		boolean hubChooserMenuItemDisplayed = Setting.getBoolean(Setting.Permission.ShipmentDeliveryAtTerminal, settings, true);
		final boolean printEnabled = Setting.getBoolean(Setting.Permission.Print, settings, true);

		final boolean addPackageWithScanningPermission = Setting.getAddPackageWithScanningPermission(mShipment, mBinding.getServerProxy().getDataContainer());
		final boolean damageEnabled = Setting.getBoolean(Setting.Permission.Damages, settings, true);
		final boolean looseItemsEnabled = Setting.getBoolean(Setting.Permission.LooseItems, settings, false);

		// In selection mode a menu appears only when something is checked. It offers every
		// user-option default status the permissions allow, with its DST_Id as item id, plus give
		// away and leave at terminal.
		if(mIsSelectionModeActive)
		{
			final List<Shipment> checkedShipments = mAdapter.getCheckedItems();

			// Selection Mode is active
			if (checkedShipments != null && checkedShipments.size() > 0)
			{
				menu.setHeaderTitle(R.string.set_status_on_checked_shipments);

				List<DefaultStatusType> statuses = mBinding.getServerProxy().getDataContainer().getDefaultStatusTypes();
				for (DefaultStatusType status : statuses)
				{
                    // Pickup statuses need both pickup permissions, other delivery statuses need
                    // both delivery permissions, and any remaining status needs only its
                    // user-option flag. && binds tighter than ||, so the delivery test reads
                    // not-delivery or both permissions.
                    if (status.getDST_UserOption() && (status.getDST_Pickup()
                            ? (Setting.getBoolean(Setting.Permission.ManualStatusChangePickUp, settings, true) && Setting.getBoolean(Setting.Permission.SetStatusPickedUpInShipmentList, settings, true))
                            : (!status.getDST_Delivery() || Setting.getBoolean(Setting.Permission.ManualStatusChangeDelivery, settings, true) && Setting.getBoolean(Setting.Permission.SetStatusDeliveredInShipmentList, settings, true))))
					{
						menu.add(OptionsItem.SelectStatus.ordinal(), status.getDST_Id(), 0, status.getDST_Name());
					}
				}

				if(giveawayEnabled)
					menu.add(OptionsItem.GiveAway.ordinal(), 0, 0, OptionsItem.GiveAway.getResName());

				if(hubChooserMenuItemDisplayed)
					menu.add(OptionsItem.SelectStatusOmex.ordinal(), 0, 0, OptionsItem.SelectStatusOmex.getResName());

				// The staged state of the dialog screens is cleared so the next flow starts empty.
				ProofOfDelivery.clear();
				AddServicesList.clear();
				ChangesList.clear();
				QueryList.clear();
			}

		}
		else
		{
			menu.setHeaderTitle(R.string.shipmentlistview_item_contextmenu_header);

			String strRejectAll = getResources().getString(OptionsItem.RejectAll.getResName());
			String strSetStatusAll = getResources().getString(OptionsItem.SetStatusAll.getResName());

			String strConfirmRejected = getResources().getString(OptionsItem.ConfirmRevoked.getResName());

			// A revoked shipment offers only confirmation, plus an all-shipments variant marked by
			// the SetStatusAll ordinal when multiple status changes are allowed.
			if (mShipment.isSAS_Revoked())
			{
				menu.add(OptionsItem.ConfirmRevoked.ordinal(), OptionsItem.ConfirmRevoked.ordinal(), 0, strConfirmRejected);

				if (setMultipleStatus)
					menu.add(OptionsItem.ConfirmRevoked.ordinal(), OptionsItem.SetStatusAll.ordinal(), 0, strConfirmRejected + " " + strSetStatusAll);
			}
			else if (!mShipment.getCurrentStatus().getSHS_Rejected())
			{
				if(mShipment.getNextStatus() != null)
				{
					// The same next status is checked twice, since the single and the multi rules
					// differ.
					if (StatusChangeAllowed(mShipment.getNextStatus(), settings, false))
						menu.add(OptionsItem.SetStatus.ordinal(), OptionsItem.SetStatus.ordinal(), 0, mShipment.getNextStatus().getSHS_Name());

					if (StatusChangeAllowed(mShipment.getNextStatus(), settings, true))
						menu.add(OptionsItem.SetStatusAll.ordinal(), OptionsItem.SetStatusAll.ordinal(), 0, mShipment.getNextStatus().getSHS_Name() + " " + strSetStatusAll);

					// The Unconfirmed tab offers rejection with the first user-option rejected
					// status, whose SHS_Id becomes the item id, and giving away. Other tabs offer
					// give away, terminal, print, scanning, damages and loose items instead.
					if(mShipmentFilter.equals(EnumSet.of(ShipmentFilter.Unconfirmed)))
					{
						for(ShipmentStatus status : mShipment.getShipmentStatus())
						{
							if(status.getSHS_Rejected() && status.getSHS_UserOption())
							{
								menu.add(OptionsItem.Reject.ordinal(), status.getSHS_Id(), 0, status.getSHS_Name());
								if (setMultipleStatus)
									menu.add(OptionsItem.RejectAll.ordinal(), status.getSHS_Id(), 0, status.getSHS_Name() + " " + strRejectAll);
								break; // Add only one rejection reason
							}
						}

						if(giveawayEnabled)
						{
							String strGiveAway = getResources().getString(OptionsItem.GiveAway.getResName());
							menu.add(OptionsItem.GiveAway.ordinal(), 0, 0, strGiveAway);
							if (setMultipleStatus)
								menu.add(OptionsItem.GiveAway.ordinal(), OptionsItem.SetStatusAll.ordinal(), 0, strGiveAway + " " + strSetStatusAll);
						}
					}
					else
					{
						if(giveawayEnabled)
						{
							String strGiveAway = getResources().getString(OptionsItem.GiveAway.getResName());
							menu.add(OptionsItem.GiveAway.ordinal(), 0, 0, strGiveAway);
							if (setMultipleStatus)
								menu.add(OptionsItem.GiveAway.ordinal(), OptionsItem.SetStatusAll.ordinal(), 0, strGiveAway + " " + strSetStatusAll);
						}

						if(hubChooserMenuItemDisplayed)
							menu.add(OptionsItem.SelectStatusOmex.ordinal(), 0, 0, OptionsItem.SelectStatusOmex.getResName());

						if(printEnabled)
							menu.add(OptionsItem.Print.ordinal(), 0, 0, OptionsItem.Print.getResName());

						if(addPackageWithScanningPermission)
							menu.add(OptionsItem.AddPackageByScanning.ordinal(), 0, 0, OptionsItem.AddPackageByScanning.getResName());

						if(damageEnabled)
							menu.add(OptionsItem.Damages.ordinal(), 0, 0, OptionsItem.Damages.getResName());

						// Loose items also require at least one loose item type in the container.
						if (looseItemsEnabled && mBinding.getServerProxy().getDataContainer().getLooseItemTypes().size() > 0)
							menu.add(OptionsItem.LooseItems.ordinal(), 0, 0, OptionsItem.LooseItems.getResName());
					}
				}

				// The entry that turns on selection mode needs both general permissions and the
				// permission for this tab.
				if (setArbitraryStatus && setMultipleStatus)
				{
					if (mShipmentFilter.equals(EnumSet.of(ShipmentFilter.Unconfirmed)))
					{
						if (setArbitraryStatusForTabNew)
							menu.add(OptionsItem.SelectStatusActivateMode.ordinal(), 0, 0, OptionsItem.SelectStatusActivateMode.getResName());
					}
					else if (mShipmentFilter.contains(ShipmentFilter.Accepted) || mShipmentFilter.contains(ShipmentFilter.Pickup))
					{
						if (setArbitraryStatusForTabPlanned)
							menu.add(OptionsItem.SelectStatusActivateMode.ordinal(), 0, 0, OptionsItem.SelectStatusActivateMode.getResName());
					}
					else if (mShipmentFilter.equals(EnumSet.of(ShipmentFilter.Delivery)))
					{
						if (setArbitraryStatusForTabDone)
							menu.add(OptionsItem.SelectStatusActivateMode.ordinal(), 0, 0, OptionsItem.SelectStatusActivateMode.getResName());
					}
				}
				ProofOfDelivery.clear();
				AddServicesList.clear();
				ChangesList.clear();
				QueryList.clear();
			}
		}

		super.onCreateContextMenu(menu, view, menuInfo);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		// Without a shipment from onCreateContextMenu there is nothing to act on.
		if(mShipment == null)
			return false;
		
		// The shipment is captured in a local and the field cleared, so a stale value is never
		// reused by a later selection.
		final Shipment shipment = mShipment;
		mShipment = null;

		final DataContainer dc = mBinding.getServerProxy().getDataContainer();

		final boolean showPodDialog = Setting.getBoolean(Setting.Permission.ProofOfDelivery, dc.getSettings(), true);
		final boolean showSmsSignatureDialog = Setting.getBoolean(Setting.Permission.SMSSignature, dc.getSettings(), false);
		final boolean showAddServiceDialog = Setting.getBoolean(Setting.Permission.AddService, dc.getSettings(), true);
		final boolean showArticlesDialog = Setting.getBoolean(Setting.Permission.Articles, dc.getSettings(), true);
		final boolean showChangesDialog = Setting.getBoolean(Setting.Permission.Changes, dc.getSettings(), true);
		final boolean showQueryDialog = Setting.getBoolean(Setting.Permission.Query, dc.getSettings(), true);
		final boolean damagesEnabled = Setting.getBoolean(Setting.Permission.Damages, dc.getSettings(), true);
		final boolean looseItemsEnabled = Setting.getBoolean(Setting.Permission.LooseItems, dc.getSettings(), false);
		// This setting is looked up by name rather than by a Permission constant.
		final boolean podOnlyAtFinalDelivery = Setting.getBoolean("ShowPodOnlyAtFinalDelivery", dc.getSettings(), false);

		if (item.getGroupId() == OptionsItem.ConfirmRevoked.ordinal())
		{
			// The all-shipments variant confirms every listed shipment that is revoked and not yet
			// confirmed.
			if (item.getItemId() == OptionsItem.SetStatusAll.ordinal())
			{
                List<Shipment> revokedShipments = new ArrayList<>();
				for (Shipment revokedShipment : mShipments)
				{
					if (revokedShipment.isSAS_Revoked() && !revokedShipment.isSAS_RevokedConfirmed())
                        revokedShipments.add(revokedShipment);
				}

				mBinding.getServerProxy().setRevokedConfirmed(revokedShipments);
			}
			else
				mBinding.getServerProxy().setRevokedConfirmed(shipment);
		}
		else if (item.getGroupId() == OptionsItem.Reject.ordinal())
		{
			Map<Shipment, ShipmentStatus> shipmentStatusMap = new HashMap<>();
				
			// The item id is the SHS_Id chosen when the menu was built, and only the matching
			// user-option rejected status is sent.
			for(ShipmentStatus status : shipment.getShipmentStatus())
			{
				if(status.getSHS_Rejected() && status.getSHS_UserOption() && status.getSHS_Id() == item.getItemId())
				{
					shipmentStatusMap.put(shipment, status);
					RejectShipments(shipmentStatusMap);
					break;
				}
			}
		}
		else if (item.getGroupId() == OptionsItem.RejectAll.ordinal())
		{
			Map<Shipment, ShipmentStatus> shipmentStatusMap = new HashMap<>();
			// Every listed shipment contributes its first user-option rejected status; shipments
			// without one are left out.
			for(Shipment s : mShipments)
			{
				for(ShipmentStatus status : s.getShipmentStatus())
				{
					if(status.getSHS_Rejected() && status.getSHS_UserOption())
					{
						shipmentStatusMap.put(s, status);
						break; // Add only one rejection reason
					}
				}
			}

			RejectShipments(shipmentStatusMap);
		}
		else if (item.getGroupId() == OptionsItem.SetStatus.ordinal())
		{
			// The staging lists are cleared before this flow starts filling them again.
			ShipmentStatus status = null;
			try
			{
				status = shipment.getNextStatus();

				mDelayReasonShipments.clear();
				mDamageShipments.clear();
			}
			catch (Exception ex)
			{
				Util.logError(ex.toString() + " DST_Id == -1");
			}
			
			// The dialog flow runs only for a pickup or delivery next status with at least one of
			// POD, services, changes, damages or SMS signature enabled. Otherwise the next status
			// is set at once.
			if(status != null &&
			   (status.getSHS_Pickup() || status.getSHS_Delivery()) &&
					(showPodDialog || showAddServiceDialog || showChangesDialog || damagesEnabled || showSmsSignatureDialog ))
			{
				List<Shipment> list = new ArrayList<>();
				list.add(shipment);

				// Prepare actions array
				final boolean isShipmentToHub = shipment.isAddressToHub();
				ActionDialogActivity.actions = new ArrayList<>();

				// POD is shown unless it is restricted to final delivery; under that restriction
				// only a delivery to an address that is not a hub gets it. For example, with the
				// restriction on and a pickup status, no POD action is queued.
				if (showPodDialog && (!podOnlyAtFinalDelivery || (status.getSHS_Delivery() && !isShipmentToHub)))
				{
					ProofOfDelivery.loadDefaultPodTypes(dc.getDefaultPodTypes(), status.getSHS_Pickup());
					ProofOfDelivery.setShipmentList(list);
					Intent intent = new Intent(getActivity(), ProofOfDelivery.class);
					// The intent carries the stack trace of this call.
					intent.putExtra("StackTrace", Util.getStackTrace(new Throwable()));
					intent.putExtra("DialogOnExit", false);
					Action action = new DefaultAction(intent, OptionsItem.Pod, getResources().getString(R.string.proof_of_delivery));
					action.setRequired(ProofOfDelivery.isPodRequiredForStatus(status, shipment));
					ActionDialogActivity.actions.add(action);
				}
				
				// The optional SMS signature action is queued only when the base address and the
				// shipment's order guid are both non-empty. The phone number comes from the
				// delivery address.
				if (showSmsSignatureDialog && (!podOnlyAtFinalDelivery || (status.getSHS_Delivery() && !isShipmentToHub)))
				{
					// Get the base URL to where the Server is located from the Settings List.
					String BASE_ADDRESS = Setting.getString("InternetBaseAddress", dc.getSettings(), "");
					
					// Check if the Shipment has an OrderGuid.
					String orderGuid = shipment.getSHI_OrderGuid();
					
					// If the BASE_ADDRESS and the OrderGuid are not empty, then continue.
					if(!TextUtils.isEmpty(BASE_ADDRESS) && !TextUtils.isEmpty(orderGuid))
					{
						// Remove any trailing '/' from the BASE_ADDRESS and then append it.
						if(BASE_ADDRESS.endsWith("/"))
						{
							BASE_ADDRESS = BASE_ADDRESS.substring(0, BASE_ADDRESS.length()-1);
						}
						
						String URL = "TT/";
						
						// Build the URL of the signing page.
						URL = BASE_ADDRESS + "/" + URL + "?keyword=" + orderGuid + "&showSearch=false";
						
						// Then get the phone number to send the SMS to from the Shipment itself.
						String phoneNumber = shipment.getAddressTo().getADR_Phone();
						
						Intent intent = new Intent(getActivity(), SmsSignature.class);
						intent.putExtra("url", URL);
						intent.putExtra("phone", phoneNumber);
						
						Action action = new DefaultAction(intent, OptionsItem.SmsSignature, getResources().getString(R.string.sms_signature));
						action.setRequired(false);
						ActionDialogActivity.actions.add(action);
					}
				}
				
				// First get the Customer connected to this shipment from the DataContainer.
				ShipmentCustomer sc = dc.getShipmentCustomerWithId(shipment.getSHI_CustomerId());

				boolean FreightBillCheck = false; 
				
				if (sc != null)
				{
					// Now get all of the settings that may influence the need for checking the FreightBillNumber
					boolean mustCheckToDeliver = sc.getCUS_ForceFreightBillCheckDelivery();
					boolean mustCheckToPickUp = sc.getCUS_ForceFreightBillCheckPickup();
					boolean mayCheckToDeliver = sc.getCUS_FreightBillCheckDelivery();
					boolean mayCheckToPickUp = sc.getCUS_FreightBillCheckPickup();
					int checkDigitCalculationType = sc.getCUS_CDC_Id_FreightBillCheckMobile();
					int FreightBillLength = sc.getCUS_FreightBillNumberLength();
					
					// The freight bill is checked when the status matches the shipment type
					if (shipment.getShipmentType() == Shipment.ShipmentType.Pickup && status.getSHS_Pickup())
					{
						FreightBillCheck = true;
					}
					else
					if (shipment.getShipmentType() == Shipment.ShipmentType.Delivery && status.getSHS_Delivery())
					{
						FreightBillCheck = true;
					}
					else
					if (shipment.getShipmentType() == Shipment.ShipmentType.PointToPoint && status.getSHS_Pickup())
					{
						FreightBillCheck = true;
					}
					else
					if (shipment.getShipmentType() == Shipment.ShipmentType.PointToPoint && status.getSHS_Delivery())
					{
						FreightBillCheck = true;
					}
					
					if (!FreightBillCheck)
					{
						FreightBillCheck = Setting.getBoolean("CheckFreightBillAtAllPickUpAndDelivery", dc.getSettings(), false);
					}
					
					// Cleared on every run, so a shipment left from an earlier flow is never
					// checked again.
					FreightbillCheck.shipment = null;
					// The customer must also ask for the check in the status's direction, either
					// as a forced check or as an optional one.
					if (((status.getSHS_Pickup() && (mustCheckToPickUp || mayCheckToPickUp)) || (status.getSHS_Delivery() && (mustCheckToDeliver || mayCheckToDeliver))) && FreightBillCheck)
					{
						// With the attribute FreightbillCheck.shipment we let the FreightbillCheck know the Shipment
						// that it has to verify.
						FreightbillCheck.shipment = shipment;
						
						// Prepare the Intent
						Intent intent = new Intent(getActivity(), FreightbillCheck.class);
						
						// Decide whether we are picking up or delivering.
						if (status.getSHS_Pickup())
						{
							intent.putExtra("forceCheck", mustCheckToPickUp);
							intent.putExtra("check", mayCheckToPickUp);
						}
						else
						{
							intent.putExtra("forceCheck", mustCheckToDeliver);
							intent.putExtra("check", mayCheckToDeliver);
						}
						
						// Always add the other settings to the Intent
						intent.putExtra("checkdigitcalculationtype", checkDigitCalculationType);
						intent.putExtra("freightbillnumberlength", FreightBillLength);
						
						Action action = new DefaultAction(intent, OptionsItem.CheckFreightBill, getResources().getString(R.string.check_freightbillnumber));
						// FreightBillCheck action is always set to 'Required'.
						action.setRequired(true);
						ActionDialogActivity.actions.add(action);
					}										
				}
				

				if (showAddServiceDialog)
				{
					// The services screen reads its shipment from this static field, and the
					// result handler adds the staged service to it.
					AddServicesList.shipment = shipment;
					ActionDialogActivity.actions.add(ShipmentActionCreator.getAction(getActivity(), false, AddServicesList.class, getResources().getString(R.string.add_services), OptionsItem.AddService));
				}

				if (showArticlesDialog)
				{
					Intent intent = new Intent(getActivity(), ChangeableItemsList.class);
					ChangeableItemsList.shipment = shipment;
					// The supplier is evaluated later by ChangeableItemsList and lists only active
					// price items that the container does not mark as rejected.
					ChangeableItemsList.priceItems = () ->
					{
						List<PriceItem> priceItems = new ArrayList<>();

						for (ShipmentPriceItem shipmentPriceItem : shipment.getShipmentPriceItem())
						{
							if (shipmentPriceItem.getSPI_Active() && !shipmentPriceItem.getSPI_SCA_Rejected(dc))
								priceItems.add(new PriceItem(shipmentPriceItem, null));
						}

						return priceItems;
					};

					Action action = new DefaultAction(intent, OptionsItem.Articles, getResources().getString(R.string.articles));
					action.setRequired(false);
					ActionDialogActivity.actions.add(action);
				}

				if (showChangesDialog)
				{
					ChangesList.shipment = shipment;
					Intent intent = new Intent(getActivity(), ChangesList.class);
					intent.putExtra("ShowDialogOnExit", false);
					Action action = new DefaultAction(intent, OptionsItem.Changes, getResources().getString(R.string.changes));
					// Changes become required when the shipment's next status demands them.
					action.setRequired(shipment.getNextStatus() == null ? false : shipment.getNextStatus().getSHS_Changes());
					ActionDialogActivity.actions.add(action);
				}

				// Queries are queued only when the shipment has unanswered queries for this
				// status, and they are required for pickup or delivery.
				if (showQueryDialog && shipment.hasQueriesToAnswer(status))
				{
					List<Shipment> shipments = new ArrayList<>();
					shipments.add(shipment);
					QueryList.shipments = shipments;
					QueryList.nextStatus = status;
					Intent intent = new Intent(getActivity(), QueryList.class);
					intent.putExtra("ShowDialogOnExit", false);
					Action action = new DefaultAction(intent, OptionsItem.Query, getResources().getString(R.string.query));

					boolean isPickup = status.getSHS_Pickup();
					boolean isDelivery = status.getSHS_Delivery();

					action.setRequired(isPickup || isDelivery);
					ActionDialogActivity.actions.add(action);
				}

				// A late delivery whose customer forces a delay reason gets this action. The
				// shipment joins mDelayReasonShipments so the result handler writes the reason to
				// it.
				if (status.getSHS_Delivery() && shipment.isTimeAfterLatestDeliveryTime(mBinding.getServerProxy().getAdjustedTime()) && shipment.getSHI_CustomerForceDelayReasonOnDelay())
				{
					Intent intent = new Intent(getActivity(), AddDelayReasonList.class);
					intent.putExtra("ShowDialogOnExit", false);
					Action action = new DefaultAction(intent, OptionsItem.AddDelayReason, getResources().getString(R.string.delay_reason));

					// An existing reason is preset into the screen's static fields, and the action
					// then becomes optional.
					if (shipment.getSHI_TFR_Id() != 0)
					{
						// If TFR_Id is already set on the Shipment, then we allow them to use the existing reason.
						AddDelayReasonList.timeFailureReasonId = shipment.getSHI_TFR_Id();
						AddDelayReasonList.timeFailureComment = shipment.getSHI_TimeFailureComment();
						action.setRequired(false);
					}
					else
					{
						action.setRequired(true);
					}

					ActionDialogActivity.actions.add(action);

					mDelayReasonShipments.add(shipment);
				}

				// A late delivery whose customer forces damage entry passes true to getAction;
				// otherwise, with damages enabled, false is passed. Either way the shipment is
				// registered to receive the entered damage.
				if (status.getSHS_Delivery() && shipment.isTimeAfterLatestDeliveryTime(mBinding.getServerProxy().getAdjustedTime()) && shipment.getSHI_CustomerForceDamageOnDelay())
				{
					DamagePropertiesSubList.damagePackageList = shipment.getDamagePackages();
					ActionDialogActivity.actions.add(ShipmentActionCreator.getAction(getActivity(), true, Damage.class, getResources().getString(R.string.damage), OptionsItem.Damages));
					mDamageShipments.put(shipment.getSHI_Id(), shipment);
				}
				else if (damagesEnabled)
				{
					DamagePropertiesSubList.damagePackageList = shipment.getDamagePackages();
					ActionDialogActivity.actions.add(ShipmentActionCreator.getAction(getActivity(), false, Damage.class, getResources().getString(R.string.damage), OptionsItem.Damages));
					mDamageShipments.put(shipment.getSHI_Id(), shipment);
				}

				// One unlock action is queued per lock at the delivery address for a delivery, or
				// at the pickup address for a pickup.
				if (shipment.get_Locks() != null && shipment.get_Locks().size() > 0)
				{
					for(Lock lock : shipment.get_Locks())
					{
						if(status.getSHS_Delivery() && shipment.getAddressTo().getADR_Id() == lock.getLOC_ADR_Id())
						{
							Intent intent = new Intent(getActivity(), LockHandler.class);
							intent.putExtra("lockdata", lock.getLockData());
							Action action = new DefaultAction(intent, OptionsItem.UnLock, getResources().getString(R.string.unlock) + " " + lock.getLOC_LockName());
							action.setRequired(false);
							ActionDialogActivity.actions.add(action);
						}
						else if(status.getSHS_Pickup() && shipment.getAddressFrom().getADR_Id() == lock.getLOC_ADR_Id())
						{
							Intent intent = new Intent(getActivity(), LockHandler.class);
							intent.putExtra("lockdata", lock.getLockData());
							Action action = new DefaultAction(intent, OptionsItem.UnLock, getResources().getString(R.string.unlock) + " " + lock.getLOC_LockName());
							action.setRequired(false);
							ActionDialogActivity.actions.add(action);
						}
					}
				}
				
				if (looseItemsEnabled && list.size() == 1 && dc.getLooseItemTypes().size() > 0)
				{
					Intent intent = new Intent(getActivity(), ChangeableItemsList.class);
					boolean isPickup = status.getSHS_Pickup();
					boolean isDelivery = status.getSHS_Delivery();
					// Whether the loose items action is required is decided by
					// forceSetLooseItemValue for this direction.
					boolean enableDoneButtonAfterChangingData = list.get(0).forceSetLooseItemValue(isPickup, isDelivery, dc, 0);
					ChangeableItemsList.shipment = list.get(0);
					ChangeableItemsList.looseItems = () ->
					{
						List<com.evvatro.driver.shipment.LooseItem> looseItems = new ArrayList<>();

						for(LooseItem looseItem : list.get(0).getLooseItems())
						{
							// Only add active articles which have not be rejected due to automatic rejection on basis of profile
							if (looseItem.getRevoked() == false && !looseItem.getDLB_SCA_Rejected(dc))
							{
								looseItems.add(new com.evvatro.driver.shipment.LooseItem(looseItem, null, isPickup, isDelivery));
							}
						}

						return looseItems;
					};

					Action action = new DefaultAction(intent, OptionsItem.LooseItems, getResources().getString(R.string.loose_items));
					action.setRequired(enableDoneButtonAfterChangingData);
					ActionDialogActivity.actions.add(action);
				}

				// Check if message for early pick up will be shown after confirmation dialogs
				boolean showMessageForEarlyPickup = false;
				// Warns only when the shipment is first in order, early pickup warning is enabled,
				// and the adjusted time is before the earliest pickup time.
				for(Shipment sh : list)
				{
					if (status.getSHS_Pickup())
					{
						if (sh.getSHI_WarnIfEarlyPickup() && (sh.getSHI_Order() == 1) && (this.mBinding.getServerProxy().getAdjustedTime().before(sh.getSHI_EarliestPickUpDateTime())))
						{							
							showMessageForEarlyPickup = true;
							break;
						}
					}
				}

				if (showMessageForEarlyPickup)
				{
					// The dialog cannot be cancelled, so OK is the only way on to the action
					// dialog. Setting ActionDialogActivity.shipment tells the result handler to
					// set the next status afterwards.
					AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
					dialog.setCancelable(false);
					dialog.show();
					LayoutInflater inflater = getActivity().getLayoutInflater();
					View convertView = inflater.inflate(R.layout.earlypickup_warning, null);
					dialog.getWindow().setContentView(convertView);
					dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
					TextView earlyWarningText = (TextView) convertView.findViewById(R.id.tvEarlyWarningText);
	                Button ok = (Button)convertView.findViewById(R.id.btnOk);

	            	SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
	        		earlyWarningText.setText(getString(R.string.early_warning_pickup, sdf.format(shipment.getSHI_EarliestPickUpDateTime())));
	        		
        		    ok.setOnClickListener(v -> {

						dialog.dismiss();
						Intent intent = new Intent(getActivity(), ActionDialogActivity.class);
						intent.putExtra("Title", R.string.additional_changes);
						intent.putExtra("disable_cancel_btn", false);
						ActionDialogActivity.shipment = shipment;
						resultLauncher.launch(intent);
					});
				}
				else
				{
					Intent intent = new Intent(getActivity(), ActionDialogActivity.class);
					intent.putExtra("Title", R.string.additional_changes);
					intent.putExtra("disable_cancel_btn", false);
					ActionDialogActivity.shipment = shipment;
					resultLauncher.launch(intent);
				}
			}
			else
			{
				mBinding.getServerProxy().setNextStatus(shipment);
			}
		}
		else if (item.getGroupId() == OptionsItem.SetStatusAll.ordinal())
		{
            List<Shipment> shipmentsAllList = new ArrayList<>();
			
			// Collects every listed shipment whose next status is of the same kind as the chosen
			// shipment's, accepted or picked up. For any other kind the list stays empty and
			// nothing happens. The chosen shipment must have a next status.
			if(shipment.getNextStatus().getSHS_Accepted())
			{
				for(Shipment s : mShipments)
				{
					if(s.getNextStatus() != null && s.getNextStatus().getSHS_Accepted())
                        shipmentsAllList.add(s);
				}
			}
			else if(shipment.getNextStatus().getSHS_Pickup())
			{
				for(Shipment s : mShipments)
				{
					if(s.getNextStatus() != null && s.getNextStatus().getSHS_Pickup())
                        shipmentsAllList.add(s);
				}
			}

			if(shipmentsAllList.size() > 0)
				setSelectionToStatus(shipment.getNextStatus(), shipmentsAllList);
        }
		else if (item.getGroupId() == OptionsItem.SelectStatus.ordinal())
		{
			// The item id is the DST_Id chosen in the selection-mode menu.
			getSelectedShipmentsAndSetSelectionToStatus(item.getItemId());
		}
		else if (item.getGroupId() == OptionsItem.SelectStatusOmex.ordinal())
		{
			// In selection mode, the hub chooser runs for the checked shipments and selection mode
			// is then reset; otherwise it runs for this shipment only. onHubChoosen handles the
			// answer.
			if (mIsSelectionModeActive)
			{
				List<Shipment> checkedItems = mAdapter.getCheckedItems();

				Resources resources = new Resources();
				resources.setOnHubChoosenListener(this);
				if(checkedItems.size() > 0)
					resources.chooseHUB(getActivity(), mBinding, checkedItems);
				// Disable Selection Mode
				mTabsAdapter.onSetToInitialState();
			}else
			{
				Resources resources = new Resources();
				resources.setOnHubChoosenListener(this);
				List<Shipment> shipmentList = new ArrayList<>();
				shipmentList.add(shipment);
				resources.chooseHUB(getActivity(), mBinding, shipmentList);
			}
		} 
		else if (item.getGroupId() == OptionsItem.SelectStatusActivateMode.ordinal())
		{
			// Any failure while toggling selection mode is ignored.
			try
			{
				((MainView)getActivity()).toggleSelectionModeOnCurrentShipmentList();
			}
			catch (Exception ex){ }
		}

		else if (item.getGroupId() == OptionsItem.GiveAway.ordinal())
		{
			// In selection mode, the checked shipments are given away and selection mode is reset.
			// Otherwise the SetStatusAll item id means every listed shipment, and any other id
			// means this one.
			if (mIsSelectionModeActive)
			{
				// Selection Mode is active
				List<Shipment> checkedShipments = mAdapter.getCheckedItems();

				if(checkedShipments.size() > 0)
					Resources.giveAwayShipmentChooser(getActivity(), mBinding, checkedShipments);

				// Disable Selection Mode
				mTabsAdapter.onSetToInitialState();
			}
			else
			{
				if (item.getItemId() == OptionsItem.SetStatusAll.ordinal())
				{
					Resources.giveAwayShipmentChooser(getActivity(), mBinding, mShipments);
				}
				else
				{
				// Give a single Shipment
				Resources.giveAwayShipmentChooser(getActivity(), mBinding, shipment);
				}
			}
		}
		else if (item.getGroupId() == OptionsItem.Print.ordinal())
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Util.getApplicationContext());
			String bluetoothPrinter = prefs.getString("bluetoothPrinter", "");

			// From API level 31 a configured printer needs the BLUETOOTH_CONNECT runtime
			// permission. When it is missing, only the request is made and nothing prints until
			// Print is chosen again. An empty printer name skips the check.
			if (!TextUtils.isEmpty(bluetoothPrinter) && Build.VERSION.SDK_INT >= 31 && ActivityCompat.checkSelfPermission(Util.getApplicationContext(), Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED)
			{
				ActivityCompat.requestPermissions(this.getActivity(), new String[] { Manifest.permission.BLUETOOTH_CONNECT }, 0);
			}
			else
				Util.print(getActivity(), getResources(), mBinding, shipment, bluetoothPrinter);
		}
		else if (item.getGroupId() == OptionsItem.AddPackageByScanning.ordinal())
		{
			AddPackageToShipmentByScanning(shipment);
		}
		else if (item.getGroupId() == OptionsItem.Damages.ordinal())
		{	
			Intent intent = new Intent(getActivity(), ChangeableItemsList.class);
			intent.putExtra("Title", R.string.damages);
			ChangeableItemsList.shipment = shipment;
			mDamageShipments.put(shipment.getSHI_Id(), shipment);
			// The supplier lists only active, non-rejected damages that are marked available in
			// the mobile app.
			ChangeableItemsList.damageItems = () ->
			{
				List<Damage> damages = new ArrayList<>();

				for (ShipmentDamage shipmentDamage : shipment.getShipmentDamage())
				{
					// Only add active damages which have not be rejected due to automatic rejection on basis of profile
					// Only add items where the option 'show in mobile app' is checked.
					if(shipmentDamage.getSDA_Active() && !shipmentDamage.getSPI_SDA_Rejected(dc) && shipmentDamage.getSDA_DDT_AvailableInMobile())
					{
						damages.add(new Damage(shipmentDamage, null));
					}
				}

				return damages;
			};
            ChangeableItemsList.cls = new Damage();
			intent.putExtra("CreateShipmentChange", false);
			// Started with startActivity, so its result does not reach resultLauncher.
			startActivity(intent);

		}
		else if (item.getGroupId() == OptionsItem.LooseItems.ordinal())
		{
			Intent intent = new Intent(getActivity(), ChangeableItemsList.class);
			intent.putExtra("Title", R.string.loose_items);
			ChangeableItemsList.shipment = shipment;
			// Lists non-revoked, non-rejected loose items for direct editing, with neither pickup
			// nor delivery set.
			ChangeableItemsList.looseItems = () ->
			{
				List<com.evvatro.driver.shipment.LooseItem> looseItems = new ArrayList<>();

				for(LooseItem looseItem : shipment.getLooseItems())
				{
					// Only add active articles which have not be rejected due to automatic rejection on basis of profile
					if (looseItem.getRevoked() == false && !looseItem.getDLB_SCA_Rejected(dc))
					{
						looseItems.add(new com.evvatro.driver.shipment.LooseItem(looseItem, null, false, false));
					}
				}

				return looseItems;
			};

			ChangeableItemsList.cls = new com.evvatro.driver.shipment.LooseItem();

			resultLauncher.launch(intent);
		}
		
		// Returns whatever the base Fragment implementation returns, even when an item was handled
		// above.
		return super.onContextItemSelected(item);
	}

	/**
	 * Sends a rejection for every entry of the map. With the reason setting on, it first asks for
	 * a non-blank reason.
	 */
	private void RejectShipments(final Map<Shipment, ShipmentStatus> shipmentStatusMap)
	{
		// The status name in the message comes from the first key in HashMap order. The map must
		// hold at least one entry.
		final ShipmentStatus status = shipmentStatusMap.get(shipmentStatusMap.keySet().toArray()[0]);
		final boolean forceRejectReason = Setting.getBoolean("ForceReasonWhenRejectingShipment", mBinding.getServerProxy().getDataContainer().getSettings(), false);

		if(forceRejectReason)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(getString(R.string.enter_reason));
			builder.setCancelable(false);
			final EditText input = new EditText(getActivity());
			input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
			input.setLines(3);
			input.setGravity(Gravity.TOP | Gravity.LEFT);
			input.setHint(getString(R.string.enter_reason));
			builder.setView(input);

			builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
				// Message text is the status name, then the order number label; a non-empty reason
				// is appended after ". ".
				String freeText = status.getSHS_Name() + ". " + getString(R.string.ordernumber) + ": ";
				String rejectReason = "";

				if(!TextUtils.isEmpty(input.getText().toString()))
					rejectReason = ". " + input.getText().toString();

				mBinding.getServerProxy().sendRejectAndFreeTextMessage(freeText, rejectReason, shipmentStatusMap, true);
			});

			builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.cancel());

			final AlertDialog dialog = builder.show();
			// OK starts disabled and is enabled only once the trimmed text is non-empty. For
			// example, "   " trims to length 0 and keeps it disabled.
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);

			input.addTextChangedListener(new TextWatcher()
			{
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{ }

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{ }

				@Override
				public void afterTextChanged(Editable s)
				{
					if(TextUtils.isEmpty(s))
						dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
					else
					{
						String reason = s.toString().trim();
						dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(reason.length() > 0);
					}
				}
			});
		}
		else
		{
			// Without a forced reason, an empty reason is sent. Whether the message still goes out
			// depends on this setting, which defaults to true.
			boolean sendRejectMessageWithoutReason = Setting.getBoolean("SendRejectMessageWithoutReason", mBinding.getServerProxy().getDataContainer().getSettings(), true);
			String freeText = status.getSHS_Name() + ". " + getString(R.string.ordernumber) + ": ";
			mBinding.getServerProxy().sendRejectAndFreeTextMessage(freeText, "", shipmentStatusMap, sendRejectMessageWithoutReason);
		}
	}

	/**
	 * Hands the shipment and this tab's live list to each ScannerListFragment among the pager's
	 * tabs, which starts the package scan.
	 */
	private void AddPackageToShipmentByScanning(Shipment shipment)
	{
		List<TabsAdapter.TabInfo> tabs = mTabsAdapter.getTabs();

		for(TabsAdapter.TabInfo tab : tabs)
		{
			Fragment fragment = tab.getFragment();

			if(fragment instanceof ScannerListFragment)
				((ScannerListFragment) fragment).startAddPackageScanToShipment(shipment, mShipments);
		}
	}

	/**
	 * Flips selection mode, clears the check state when leaving it, and reloads so rows redraw
	 * with or without checkboxes. Returns the new state.
	 */
	public boolean toggleSelectionMode()
	{
		boolean wasSelectionModeActive = mIsSelectionModeActive;
		mIsSelectionModeActive = !wasSelectionModeActive;

		if (wasSelectionModeActive)
		{
			// clear items when leaving selection mode
			mAdapter.clearCheckedItems();
		}

		loadShipments();
		return mIsSelectionModeActive;
	}

	/**
	 * Setting None removes the type filter on the next load.
	 */
	public void applyFilter(Shipment.ShipmentType type)
	{
		mFilterType = type;
		loadShipments();
	}


	/**
	 * For each checked shipment, takes the first of its statuses with the chosen DST_Id; shipments
	 * without one are skipped. selectedStatus ends as the last match. Selection mode is reset
	 * whether or not any status was set.
	 */
	public void getSelectedShipmentsAndSetSelectionToStatus(int selectedDST_Id)
	{
		final List<Shipment> checkedShipments = mAdapter.getCheckedItems();
		final List<Shipment> shipments = new ArrayList<>();
		ShipmentStatus selectedStatus = null;

        // Add status for all checked shipments that have a status with the same DST_Id
		for(Shipment shipment : checkedShipments)
		{
			for(ShipmentStatus status : shipment.getShipmentStatus())
			{
				if(status.getSHS_DST_Id() == selectedDST_Id)
				{
					// Update status and exit loop
					shipments.add(shipment);
					selectedStatus = status;
					break;
				}
			}
		}

		if (selectedStatus != null && shipments.size() > 0)
		{
			setSelectionToStatus(selectedStatus, shipments);
		}

		// Disable Selection Mode
		mTabsAdapter.onSetToInitialState();
	}

	/**
	 * Sets one status kind on several shipments, queuing the dialogs each needs. Exactly one
	 * action gets the delegate that sets the statuses, and it is done once, when that action
	 * finishes. When no dialog is marked visible, the statuses are set at once.
	 */
	private void setSelectionToStatus(ShipmentStatus selectedStatus, List<Shipment> shipments)
	{
		final DataContainer dc = mBinding.getServerProxy().getDataContainer();

		final boolean showQueryDialog = Setting.getBoolean(Setting.Permission.Query, dc.getSettings(), true);
		final boolean showPodDialog = Setting.getBoolean(Setting.Permission.ProofOfDelivery, dc.getSettings(), true);
		final boolean damagesEnabled = Setting.getBoolean(Setting.Permission.Damages, dc.getSettings(), true);
		final boolean podOnlyAtFinalDelivery = Setting.getBoolean("ShowPodOnlyAtFinalDelivery", dc.getSettings(), false);
		final boolean looseItemsEnabled = Setting.getBoolean(Setting.Permission.LooseItems, dc.getSettings(), false);

		boolean actionDialogsVisible = false;
		// Only the first action that finishes sets the statuses
		boolean onDoneDelegateSet = false;

		mDelayReasonShipments.clear();
		mDamageShipments.clear();

		if (shipments.size() == 0)
			return;

		Map<Shipment, ShipmentStatus> shipmentStatusMap = new HashMap<>();

		boolean showPodDialogForShipments = false;
		ShipmentStatus shipmentStatus = null;
		for (Shipment shipment : shipments)
		{
			// First of all check if the selected status is delivery or pickup. If that's the case, also check POD for this shipment and store the result in boolean.
			if ((selectedStatus.getSHS_Delivery() || selectedStatus.getSHS_Pickup()) && showPodDialog && (!podOnlyAtFinalDelivery || (selectedStatus.getSHS_Delivery() && !shipment.isAddressToHub() )))
			{
				showPodDialogForShipments = true;
			}

			// Get the ShipmentStatus of this shipment that maps to the selected status id
			// and add it to the shipment-status list
			for(ShipmentStatus status : shipment.getShipmentStatus())
			{
				if(status.getSHS_DST_Id() == selectedStatus.getSHS_DST_Id())
				{
					// Add status to shipment-status list and exit loop
					shipmentStatusMap.put(shipment, status);
					shipmentStatus = status;
					break;
				}
			}
		}

		// A rejected status goes through the rejection flow instead of the dialogs.
		if (selectedStatus.getSHS_Rejected())
		{
			RejectShipments(shipmentStatusMap);
		}
		else
		{
			// Prepare actions array
			ActionDialogActivity.actions = new ArrayList<>();

			// Determine if the POD dialog needs to be shown for this status or not
			if (showPodDialogForShipments)
			{
				ProofOfDelivery.loadDefaultPodTypes(dc.getDefaultPodTypes(), selectedStatus.getSHS_Pickup());
				List<Shipment> list = new ArrayList<>(shipmentStatusMap.keySet());
				ProofOfDelivery.setShipmentList(list);

				// The action is required only if some shipment requires POD for the status, and
				// then only as far as the status's own POD flag says.
				boolean isPodRequired = false;
				for (Shipment shipment : list)
				{
					if (ProofOfDelivery.isPodRequiredForStatus(shipmentStatus, shipment))
						isPodRequired = true;
				}

				Intent intent = new Intent(getActivity(), ProofOfDelivery.class);
				intent.putExtra("StackTrace", Util.getStackTrace(new Throwable()));
				intent.putExtra("DialogOnExit", false);
				Action action = new DefaultAction(intent, OptionsItem.Pod, getResources().getString(R.string.proof_of_delivery));

				// Check if the POD dialog is required
				if (isPodRequired)
				{
					action.setRequired(selectedStatus.getSHS_Pod());
				}

				// Only one action gets the delegate that sets the statuses. The candidates are
				// checked in order: POD, queries, delay reason, damage, locks. A second delegate would set
				// the same statuses twice.
				action.setOnDoneDelegate(() -> {
					mBinding.getServerProxy().setStatus(shipmentStatusMap);
				});

				ActionDialogActivity.actions.add(action);
				onDoneDelegateSet = true;
				actionDialogsVisible = true;
			}
			
			// Queries cover only the shipments that have unanswered queries for this status, and
			// they are required when the status is pickup or delivery.
			if (showQueryDialog)
			{
				List<Shipment> shipmentsToUpdateListItem = new ArrayList<>();
				boolean enableDoneButtonAfterChangingData = false;

				for (Shipment s : shipments)
				{
					if (s.hasQueriesToAnswer(selectedStatus))
					{
						shipmentsToUpdateListItem.add(s);
						boolean isPickup = selectedStatus.getSHS_Pickup();
						boolean isDelivery = selectedStatus.getSHS_Delivery();

						if (isPickup || isDelivery)
						{
							enableDoneButtonAfterChangingData = true;
						}
					}
				}

				if (shipmentsToUpdateListItem.size() > 0)
				{
					QueryList.shipments = shipmentsToUpdateListItem;
					QueryList.nextStatus = selectedStatus;
					Intent intent = new Intent(getActivity(), QueryList.class);
					intent.putExtra("ShowDialogOnExit", false);
					Action action = new DefaultAction(intent, OptionsItem.Query, getResources().getString(R.string.query));
					action.setRequired(enableDoneButtonAfterChangingData);
					ActionDialogActivity.actions.add(action);

					if (!onDoneDelegateSet)
					{
						action.setOnDoneDelegate(() -> {
							mBinding.getServerProxy().setStatus(shipmentStatusMap);
						});
						onDoneDelegateSet = true;
					}

					actionDialogsVisible = true;
				}
			}

			// Late deliveries are collected for forced delay reasons and forced damages according
			// to each customer's flags.
			for(Shipment shipment : shipments)
			{
				if (selectedStatus.getSHS_Delivery() && shipment.isTimeAfterLatestDeliveryTime(mBinding.getServerProxy().getAdjustedTime()))
				{
					if (shipment.getSHI_CustomerForceDelayReasonOnDelay())
						mDelayReasonShipments.add(shipment);

					if (shipment.getSHI_CustomerForceDamageOnDelay())
						mDamageShipments.put(shipment.getSHI_Id(), shipment);
				}
			}

			if (mDelayReasonShipments.size() > 0)
			{
				Intent intent = new Intent(getActivity(), AddDelayReasonList.class);
				intent.putExtra("ShowDialogOnExit", false);
				Action action = new DefaultAction(intent, OptionsItem.AddDelayReason, getResources().getString(R.string.delay_reason));

				// The required flag is overwritten on each pass, so the last shipment decides. For
				// example, if the first has a reason and the second has none, the action ends up
				// required.
				for(Shipment shipment : mDelayReasonShipments)
				{
					if (shipment.getSHI_TFR_Id() != 0)
					{
						// If TFR_Id is already set on the Shipment, then we allow them to use the existing reason.
						AddDelayReasonList.timeFailureReasonId = shipment.getSHI_TFR_Id();
						AddDelayReasonList.timeFailureComment = shipment.getSHI_TimeFailureComment();
						action.setRequired(false);
					}
					else
					{
						action.setRequired(true);
					}
				}

				ActionDialogActivity.actions.add(action);

				if (!onDoneDelegateSet)
				{
					action.setOnDoneDelegate(() -> {
						mBinding.getServerProxy().setStatus(shipmentStatusMap);
					});
					onDoneDelegateSet = true;
				}

				actionDialogsVisible = true;
			}

			if (mDamageShipments.size() > 0)
			{
				// The package list is offered only when exactly one shipment needs damage; with
				// more it is null.
				Shipment shipment = (Shipment)mDamageShipments.values().toArray()[0];

				DamagePropertiesSubList.damagePackageList = (mDamageShipments.size() == 1 ? shipment.getDamagePackages() : null);
				Action action = ShipmentActionCreator.getAction(getActivity(), true, Damage.class, getResources().getString(R.string.damage), OptionsItem.Damages);
				ActionDialogActivity.actions.add(action);

				if (!onDoneDelegateSet)
				{
					action.setOnDoneDelegate(() -> {
						mBinding.getServerProxy().setStatus(shipmentStatusMap);
					});
					onDoneDelegateSet = true;
				}

				actionDialogsVisible = true;
			}
			else if (damagesEnabled)
			{
				// All selected shipments get the damage entered in the damages dialog
				for(Shipment shipment : shipments)
				{
					mDamageShipments.put(shipment.getSHI_Id(), shipment);
				}

				Shipment shipment = (Shipment)mDamageShipments.values().toArray()[0];

				DamagePropertiesSubList.damagePackageList = (mDamageShipments.size() == 1 ? shipment.getDamagePackages() : null);
				ActionDialogActivity.actions.add(ShipmentActionCreator.getAction(getActivity(), false, Damage.class, getResources().getString(R.string.damage), OptionsItem.Damages));
			}

			// First verify if the Loose Items are allowed.
			if (looseItemsEnabled && shipments.size() == 1 && dc.getLooseItemTypes().size() > 0)
			{
				Intent intent = new Intent(getActivity(), ChangeableItemsList.class);
				intent.putExtra("Title", R.string.loose_items);
				boolean isPickup = selectedStatus.getSHS_Pickup();
				boolean isDelivery = selectedStatus.getSHS_Delivery();
				boolean enableDoneButtonAfterChangingData = shipments.get(0).forceSetLooseItemValue(isPickup, isDelivery, dc, 0);
				ChangeableItemsList.shipment = shipments.get(0);
				ChangeableItemsList.looseItems = () ->
				{
					List<com.evvatro.driver.shipment.LooseItem> looseItems = new ArrayList<>();

					for(LooseItem looseItem : shipments.get(0).getLooseItems())
					{
						// Only add active articles which have not be rejected due to automatic rejection on basis of profile
						if(looseItem.getRevoked() == false && !looseItem.getDLB_SCA_Rejected(dc))
						{
							looseItems.add(new com.evvatro.driver.shipment.LooseItem(looseItem, null, isPickup, isDelivery));
						}
					}

					return looseItems;
				};
				ChangeableItemsList.cls = new com.evvatro.driver.shipment.LooseItem();

				Action action = new DefaultAction(intent, OptionsItem.LooseItems, getResources().getString(R.string.loose_items));
				action.setRequired(enableDoneButtonAfterChangingData);
				ActionDialogActivity.actions.add(action);
			}

			// One unlock action is queued per lock at the address matching the direction. The
			// first one gets the delegate if no earlier action has it.
			for(Shipment s : shipments)
			{
				if (s.get_Locks() != null && s.get_Locks().size() > 0)
				{
					for(Lock lock : s.get_Locks())
					{
						if(selectedStatus.getSHS_Delivery() && s.getAddressTo().getADR_Id() == lock.getLOC_ADR_Id())
						{
							Intent intent = new Intent(getActivity(), LockHandler.class);
							intent.putExtra("lockdata", lock.getLockData());
							Action action = new DefaultAction(intent, OptionsItem.UnLock, getResources().getString(R.string.unlock) + " " + lock.getLOC_LockName());
							action.setRequired(false);
							ActionDialogActivity.actions.add(action);

							if (!onDoneDelegateSet)
							{
								action.setOnDoneDelegate(() -> {
									mBinding.getServerProxy().setStatus(shipmentStatusMap);
								});
								onDoneDelegateSet = true;
							}
						}
						else if(selectedStatus.getSHS_Pickup() && s.getAddressFrom().getADR_Id() == lock.getLOC_ADR_Id())
						{
							Intent intent = new Intent(getActivity(), LockHandler.class);
							intent.putExtra("lockdata", lock.getLockData());
							Action action = new DefaultAction(intent, OptionsItem.UnLock, getResources().getString(R.string.unlock) + " " + lock.getLOC_LockName());
							action.setRequired(false);
							ActionDialogActivity.actions.add(action);

							if (!onDoneDelegateSet)
							{
								action.setOnDoneDelegate(() -> {
									mBinding.getServerProxy().setStatus(shipmentStatusMap);
								});
								onDoneDelegateSet = true;
							}
						}
					}
				}
			}

			boolean showMessageForEarlyPickup = false;
			Shipment earlyPickupShipment = null;
			for(Shipment shipment : shipments)
			{
				// The last matching shipment's earliest pickup time is the one shown in the
				// warning.
				if (selectedStatus.getSHS_Pickup() && shipment.getSHI_Order() == 1
						&& this.mBinding.getServerProxy().getAdjustedTime().before(shipment.getSHI_EarliestPickUpDateTime())
						&& shipment.getSHI_WarnIfEarlyPickup())
				{
					earlyPickupShipment = shipment;
					showMessageForEarlyPickup = true;
				}
			}

			if (showMessageForEarlyPickup)
			{
				AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
				dialog.setCancelable(false);
				dialog.show();
				LayoutInflater inflater = getActivity().getLayoutInflater();
				View convertView = inflater.inflate(R.layout.earlypickup_warning, null);
				dialog.getWindow().setContentView(convertView);
				dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
				TextView earlyWarningText = (TextView) convertView.findViewById(R.id.tvEarlyWarningText);
				Button ok = (Button)convertView.findViewById(R.id.btnOk);

				// A final copy is taken because the click lambda needs it.
				final boolean finalActionDialogsVisible = actionDialogsVisible;
				SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
				earlyWarningText.setText(getString(R.string.early_warning_pickup, sdf.format(earlyPickupShipment.getSHI_EarliestPickUpDateTime())));
				ok.setOnClickListener(v -> {
					dialog.dismiss();
					showAdditionalChangesDialog(finalActionDialogsVisible, shipmentStatusMap);
				});
			}
			else
			{
				showAdditionalChangesDialog(actionDialogsVisible, shipmentStatusMap);
			}
		}
	}

	/**
	 * With dialogs, launches the action dialog without setting ActionDialogActivity.shipment; the
	 * statuses come from the delegate, and afterwards the result handler only synchronizes if data
	 * changed. Without dialogs, the statuses are set directly.
	 */
	private void showAdditionalChangesDialog(final boolean actionDialogsVisible, Map<Shipment, ShipmentStatus> shipmentStatusMap)
	{
		if (actionDialogsVisible)
		{
			Intent intent = new Intent(getActivity(), ActionDialogActivity.class);
			intent.putExtra("Title", R.string.additional_changes);
			intent.putExtra("disable_cancel_btn", false);
			resultLauncher.launch(intent);
		}
		else
		{
			mBinding.getServerProxy().setStatus(shipmentStatusMap);
		}
	}

	@Override
	public void onFocus()
	{
		
	}
}
