/*
 * Lets a driver create a new shipment damage, or view an existing one, as a list of property rows.
 * Before starting, the screen needs the static fields changeableItem, shipment and
 * damagePackageList set; it reports back through the static shipmentChange together with RESULT_OK
 * or RESULT_CANCELED. When the data service binds, reflection over the damage object's annotated
 * fields builds ChangeableProperty rows, which settings filter, label and order and DamageAdapter
 * shows. Tapping a row opens a spinner, a number or text dialog, or the camera and gallery flow,
 * and each result is written back into the property. Every refresh of the adapter also recomputes
 * whether Save is enabled.
 */
package com.evvatro.driver.shipment;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.evvatro.driver.Annotations;
import com.evvatro.driver.AttachmentListAdapter;
import com.evvatro.driver.CommunicationBinding;
import com.evvatro.driver.MainView;
import com.evvatro.driver.MySpinner;
import com.evvatro.driver.NumberPickerChangeDialog;
import com.evvatro.driver.R;
import com.evvatro.driver.TextViewChangeDialog;
import com.evvatro.driver.syncdata.DamageAttachment;
import com.evvatro.driver.syncdata.DamageEvent;
import com.evvatro.driver.syncdata.DamageEventReason;
import com.evvatro.driver.syncdata.DamageReason;
import com.evvatro.driver.syncdata.DamageTypeEvent;
import com.evvatro.driver.syncdata.DataContainer;
import com.evvatro.driver.syncdata.DefaultDamageType;
import com.evvatro.driver.syncdata.Setting;
import com.evvatro.driver.syncdata.ShipmentChange;
import com.evvatro.driver.syncdata.ShipmentChangeValue;
import com.evvatro.driver.syncdata.ShipmentDamage;
import com.evvatro.driver.syncdata.ShipmentDamagePackage;
import com.evvatro.driver.utility.Util;
import com.evvatro.driver.widget.NonScrollListView;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Implements the dialog and attachment-list callbacks, so edits, renames, deletes and photo
 * previews made in those helpers all come back into this activity.
 */
public class DamagePropertiesSubList extends ListActivity implements NumberPickerChangeDialog.OnNumberSetListener,
		TextViewChangeDialog.OnTextSetListener,
		AttachmentListAdapter.OnDeletePhotoListener,
		AttachmentListAdapter.OnShowPhotoListener,
		AttachmentListAdapter.OnFileNameChangeListener {
	private Button btnSave;
	private ShipmentDamage mShipmentDamage;
	private DataContainer dc;
	private ArrayAdapter<Object> mSpinnerAdapter;
	private AlertDialog mDialog;
	/**
	 * Rows shown by mAdapter, in the same order. A list click position indexes this list directly,
	 * so rows are never removed, only hidden.
	 */
	private final ArrayList<ChangeableProperty> mChanges = new ArrayList<>();
	/**
	 * Output slot read after the screen closes: a newly constructed ShipmentChange on a confirmed
	 * save, otherwise null.
	 */
	public static ShipmentChange shipmentChange;
	private DamageAdapter mAdapter;
	public static final String SHOW_DIALOG_ON_EXIT = "ShowDialogOnExit";
	public static final String CREATE_SHIPMENT_CHANGE = "CreateShipmentChange";
	private boolean mShowDialogOnExit;
	private boolean mCreateShipmentChange;
	/**
	 * Input item. Its object is cast to ShipmentDamage. An XXX_Id of 0 means create mode; any
	 * other value means view mode, where Save stays disabled and closing always cancels.
	 */
	public static ChangeableItemsList.ChangeableItem<?> changeableItem;
	/**
	 * Handles to the five known rows. Each is set only when a field with the matching resourceId
	 * produces a row, so any of them can stay null.
	 */
	private ChangeableProperty cpDamageEvent;
	private ChangeableProperty cpDamageReason;
	private ChangeableProperty cpDamageType;
	private ChangeableProperty cpDamageComment;
	private ChangeableProperty cpDamageImage;
	private MySpinner mSpinner;
	private TextView textView2;
	/**
	 * Input packages. Their checked flags are changed in place by the package chooser and read
	 * again on save.
	 */
	public static List<DamagePackage> damagePackageList;
	private final CommunicationBinding mBinding = new CommunicationBinding();
	/**
	 * Request codes that tell the camera, gallery and permission results apart in the result
	 * callbacks.
	 */
	private static final int CAMERA_REQUEST = 888;
	private static final int GALLERY_REQUEST = 999;
	private AttachmentListAdapter attachmentListAdapter;
	private NonScrollListView attachmentListView;
	public static com.evvatro.driver.syncdata.Shipment shipment;
	private static final int DAMAGE_PICTURE_PERMISSION = 3;
	/**
	 * Path of the file the camera writes into. createImageFile sets it before the capture starts,
	 * and onActivityResult reads it back.
	 */
	private String imageFilePath;

	@Override
	public void DeletePhoto(int position) {
		try {
			Bitmap bitmap = mShipmentDamage.DamageAttachments.get(position).getBitmap();
			if (bitmap != null) {
				bitmap.recycle();
			}
			mShipmentDamage.DamageAttachments.remove(position);
			if (mShipmentDamage.DamageAttachments.isEmpty()) {
				cpDamageImage.setValue(null, ChangeableProperty.TargetObject.Underlying);
			}
			// Both adapters are refreshed; mAdapter's refresh also re-evaluates the image
			// requirement and with it the Save button.
			refreshDamageAttachmentAdapter();
			mAdapter.notifyDataSetChanged();
		} catch (Exception ignore) {
		}
	}

	@Override
	public void ShowPhoto(int position) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		ImageView img1 = new ImageView(this);
		Bitmap bitmap = mShipmentDamage.DamageAttachments.get(position).getBitmap();
		img1.setImageBitmap(bitmap);
		dialogBuilder.setView(img1);
		dialogBuilder.setTitle(mShipmentDamage.DamageAttachments.get(position).getDAA_FileName());
		dialogBuilder.setPositiveButton(getText(R.string.cancel), (dialog, which) -> dialog.cancel());
		dialogBuilder.show();
	}

	@Override
	public void ChangeFileName(int position) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle(getString(R.string.change_filename));

		DamageAttachment da = mShipmentDamage.DamageAttachments.get(position);

		final EditText input = new EditText(this);
		input.setText(da.getDAA_FileName());
		alert.setView(input);

		alert.setPositiveButton(getText(R.string.ok), (dialog, whichButton) -> {
			String newFileName = input.getText().toString();
			if (newFileName.trim().isEmpty()) {
				Toast.makeText(getApplicationContext(), getText(R.string.lengt_greater_than_zero), Toast.LENGTH_LONG).show();
			}else {
				da.setDAA_FileName(newFileName);
				refreshDamageAttachmentAdapter();
				dialog.cancel();
			}
		});

		alert.setNegativeButton(getText(R.string.cancel), (dialog, whichButton) -> dialog.cancel());

		AlertDialog dialog = alert.create();
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 // The camera writes its output to the file whose path createImageFile stored in
		 // imageFilePath. Without that path, or when resizing gives no bytes, no attachment is
		 // added. The same holds for a picture from the gallery.
		 if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK) {
			 ChangeableProperty cp = cpDamageImage;
			 SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			 String fn = "IMG_" + sdf.format(new Date(Calendar.getInstance().getTimeInMillis()));

			 Util.ReSizedBitmap reSizedBitmap = null;
			 String bfp = "";
			 if (!TextUtils.isEmpty(this.imageFilePath)) bfp = this.imageFilePath;
			 if (!TextUtils.isEmpty(bfp)) reSizedBitmap = Util.CreateResizedBitmapFromCamera(bfp, false);

			 if (null != reSizedBitmap && null != reSizedBitmap.bytes) {
				 cp.setValue(reSizedBitmap.bytes, ChangeableProperty.TargetObject.Underlying);
				 addDamageAttachment(fn, reSizedBitmap.bytes, reSizedBitmap.bitmap);
			 }
			mAdapter.notifyDataSetChanged();
		} else if (requestCode == GALLERY_REQUEST && resultCode == RESULT_OK){
			 SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			 String fn = "IMG_" + sdf.format(new Date(Calendar.getInstance().getTimeInMillis()));

			 // The gallery returns the picked document's Uri in the result intent, and it is
			 // resized from there.
			 Util.ReSizedBitmap reSizedBitmap = Util.CreateResizedBitmapFromGallery(data.getData(), false);
			 if (null != reSizedBitmap.bytes) {
				 cpDamageImage.setValue(reSizedBitmap.bytes, ChangeableProperty.TargetObject.Underlying);
				 addDamageAttachment(fn, reSizedBitmap.bytes, reSizedBitmap.bitmap);
			 }

		 mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * The attachment keeps both the bytes and the decoded bitmap. The bitmap is used for previews
	 * and is recycled on delete and on a final destroy.
	 */
	public void addDamageAttachment(String fileName, byte[] bytes, Bitmap bitmap){
		DamageAttachment da = new DamageAttachment();
		da.setDAA_FileName(fileName);
		da.setDAA_Image(bytes);
		da.setBitmap(bitmap);

		mShipmentDamage.DamageAttachments.add(da);
		refreshDamageAttachmentAdapter();
	}

	/**
	 * The attachment list is hidden while it is empty. The listeners are registered again on each
	 * call before the adapter is notified.
	 */
	public void refreshDamageAttachmentAdapter(){
		attachmentListView.setVisibility(!mShipmentDamage.DamageAttachments.isEmpty() ? View.VISIBLE : View.GONE);
		attachmentListAdapter.setOnDeletePhotoListener(this);
		attachmentListAdapter.setOnShowPhotoListener(this);
		attachmentListAdapter.setOnNewFileNameListener(this);
		attachmentListAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.damagelistactivitylayout);
		Intent intent = getIntent();
		// Both flags default to true when the caller passes no extra.
		mShowDialogOnExit = intent.getBooleanExtra(SHOW_DIALOG_ON_EXIT, true);
		mCreateShipmentChange = intent.getBooleanExtra(CREATE_SHIPMENT_CHANGE, true);
		// Package ids to preselect in the package chooser.
		ArrayList<Integer> checkedPackageIds = intent.getIntegerArrayListExtra("PAC_Ids");

		mSpinner = new MySpinner(this);
		// A choice from the spinner is applied to the property stored in mSpinner.change. In view
		// mode with mCreateShipmentChange set, it is only recorded as an Intermediate value.
		// Otherwise it goes to the underlying object, and dependent rows are updated first.
		mSpinner.addClickListener(view -> {
			Object selectedItem = mSpinner.getSelectedItem();
			ChangeableProperty cp = mSpinner.change;
			if(mCreateShipmentChange && cp.getItem().getXXX_Id() != 0){
				cp.setValue(mSpinnerAdapter.getItem(mSpinner.getSelectedItemPosition()), ChangeableProperty.TargetObject.Intermediate);
			}else{
				Object o = mSpinnerAdapter.getItem(mSpinner.getSelectedItemPosition());

				// Picking a damage type copies its force flags onto the comment, event and image
				// requirements. It resets the event and reason values to new empty objects. The
				// event row is shown only if the type has type-event links, and the reason row is
				// hidden until an event is picked.
				if(o.getClass() == DefaultDamageType.class){
					DefaultDamageType dd = (DefaultDamageType) o;

					if (cpDamageComment != null) {
						cpDamageComment.setRequired(dd.getDDT_ForceComment());
					}
					if (cpDamageEvent != null) {
						cpDamageEvent.setRequired(dd.getDDT_ForceEvent());

					}
					if (cpDamageImage != null) {
						cpDamageImage.setRequired(dd.getDDT_ForcePicture());
					}

					for (int a = 0; a< mAdapter.getCount(); a++){
						ChangeableProperty cpCp = mAdapter.getItem(a);

						if(cpCp.getDataType() == DamageEvent.class){
							cpCp.setValue(new DamageEvent(), ChangeableProperty.TargetObject.Underlying);
						}else if(cpCp.getDataType() == DamageReason.class){
							cpCp.setValue(new DamageReason(), ChangeableProperty.TargetObject.Underlying);
						}
					}
					List<DamageTypeEvent> filteredDte = dc.getDamageTypeEventsForDamageType(dd.getDDT_Id());

					if (cpDamageEvent != null) cpDamageEvent.setVisible(filteredDte != null && filteredDte.size() > 0);
					if (cpDamageReason != null) cpDamageReason.setVisible(false);
				} else if(o.getClass() == DamageEvent.class){
					// Picking an event empties the reason value. The reason row is shown only if
					// the event has event-reason links, and it becomes required when the event
					// forces a reason.
					DamageEvent de = (DamageEvent) o;

					//If reason has a value, its irrelevant after event
					for (int a = 0; a< mAdapter.getCount(); a++){
						ChangeableProperty cpCp = mAdapter.getItem(a);

						if(cpCp.getDataType() == DamageReason.class){
							cpCp.setValue(new DamageReason(), ChangeableProperty.TargetObject.Underlying);
							break;
						}
					}

					List<DamageEventReason> filteredDer = dc.getDamageEventReasonsForDamageEvent(de.getDAE_Id());

					if (cpDamageReason != null) cpDamageReason.setVisible(filteredDer != null && filteredDer.size() > 0);
					if (cpDamageReason != null) cpDamageReason.setRequired(de.getDAE_ForceReason());
				}

				// The selected object itself is stored last, after the dependent rows have been
				// reset.
				cp.setValue(o, ChangeableProperty.TargetObject.Underlying);
			}
			mAdapter.notifyDataSetChanged();
		});

		// The first callback builds the rows once the data container is available. The second
		// refreshes the list on the UI thread, and the third does nothing.
		mBinding.doBindService(this, serviceProxy -> {
			dc = mBinding.getServerProxy().getDataContainer();

			// When this setting is false, no reason row is created at all. It defaults to true.
			boolean idPermission = Setting.getBoolean("DAM_DAE_IdPermission", dc.getSettings(), true);
			// getDeclaredFields returns only the fields declared by the object's runtime class,
			// not inherited ones.
			Field[] fields = changeableItem.getObject().getClass().getDeclaredFields();

			mShipmentDamage = (ShipmentDamage) changeableItem.getObject();

			for (Field f : fields) {
				Annotation[] annotations = f.getDeclaredAnnotations();
				for (Annotation annotation : annotations) {
					if ((annotation instanceof com.evvatro.driver.Annotations.ChangeableProperty)) {
						Annotations.ChangeableProperty cp = (Annotations.ChangeableProperty) annotation;

						ShipmentChangeValue.CET_ChangeElementType changeElementType = cp.ChangeType();

						// An explicit "<type>Order" setting wins. Otherwise the order is 999 when
						// any ordering setting exists for this element type's prefix, and the
						// annotation's order value when none does.
						boolean hasOrdering = Setting.anyChangeElementOrderingExists(changeElementType.getPrefix(), dc);
						boolean required = Setting.getBoolean(Setting.Required.ChangeElement.ofType(changeElementType), dc.getSettings(), cp.isRequired());
						boolean editable = Setting.getBoolean(Setting.Editable.ChangeElement.ofType(changeElementType), dc.getSettings(), cp.isEditable());
						int order = Setting.getInteger(changeElementType.toString() + "Order", dc.getSettings(), hasOrdering ? 999 : cp.order());

						// If Settings does not allow permission - Prioritize it away from the user!
						if (!cp.isRequired() && !Setting.getBoolean(Setting.Permission.ChangeElement.ofType(changeElementType), dc.getSettings(), true)) {
							continue;
						}

						Resources resources = getResources();
						String attributeName = "";
						// The label comes from the string resource named by resourceId, or stays
						// empty when that resource is absent, and a settings entry can then
						// replace it. Because a row needs a non-empty label, a field with neither
						// resource nor setting produces no row.
						if (!cp.resourceId().equals("")) {
							int resId = resources.getIdentifier(cp.resourceId(), "string", getPackageName());

							if (resId != 0) {
								attributeName = resources.getString(resId);
							}
						}

						attributeName = Setting.getString(Setting.AttributeName.ChangeElement.ofType(changeElementType), dc.getSettings(), attributeName);

						Method isVisibleGetter = null;
						Method getter = null;
						Method setter = null;
						String getterName;
						String setterName;

						if (!cp.getterPropertyName().equals("")) {
							try {
								isVisibleGetter = changeableItem.getObject().getClass().getMethod(cp.getterPropertyName());
							} catch (Exception e) {
								Util.logError(e);
							}
						}

						// The default getter name is "get" plus the field name with only its first
						// underscore removed; for example, SDA_DDT_Id gives getSDADDT_Id.
						if (!cp.getterMethodName().equals(""))
							getterName = cp.getterMethodName();
						else
							getterName = "get" + f.getName().replaceFirst("_", "");

						// A no-argument getter is tried first. If there is none, an overload
						// taking a DataContainer and an Object is tried.
						try {
							getter = changeableItem.getObject().getClass().getMethod(getterName);
						} catch (Exception e) {
						}

						if (getter == null) {
							try {
								getter = changeableItem.getObject().getClass().getMethod(getterName, DataContainer.class, Object.class);
							} catch (Exception e) {
							}
						}

						if (getter == null) {
							Util.logError("Could not load getter");
						}

						Class<?> setterType = null;
						// "none" means the row gets no setter. The setter's parameter type comes
						// from the annotation, or from the getter's return type when the
						// annotation leaves it as Object.
						if (!cp.setterMethodName().equals("none")) {
							setterType = cp.setterMethodType() != Object.class ? cp.setterMethodType() : getter.getReturnType();

							if (cp.setterMethodName().equals("")) {
								setterName = "set" + f.getName().replaceFirst("_", "");
							} else {
								setterName = cp.setterMethodName();
							}

							try {
								setter = changeableItem.getObject().getClass().getMethod(setterName, setterType);
							} catch (Exception ex) {
								Util.logError(ex);
							}
						}

						List<Object> optionsList = null;
						// The prefix picks the target, shipment or the data container, and the
						// text after the last dot names a no-argument method on it. For example,
						// "DataContainer.getDamageEvents" calls dc.getDamageEvents(). Lookup or
						// invoke failures are logged and leave the options null.
						if(!cp.optionsList().equals("")){
							if(cp.optionsList().startsWith("Shipment")){
								Method m;

								try {
									m = shipment.getClass().getMethod(cp.optionsList().substring(cp.optionsList().lastIndexOf(".") + 1));
								} catch (Exception ex) {
									Util.logError(ex);
									m = null;
								}

								if (m != null) {
									try {
										optionsList = (List<Object>) m.invoke(shipment);
									} catch (Exception ex) {
										Util.logError(ex);
									}
								}

							}else if(cp.optionsList().startsWith("DataContainer")){
								Method m;

								try {
									m = dc.getClass().getMethod(cp.optionsList().substring(cp.optionsList().lastIndexOf(".") + 1));
								} catch (Exception ex) {
									Util.logError(ex);
									m = null;
								}

								if (m != null) {
									try {
										optionsList = (List<Object>) m.invoke(dc);
									} catch (Exception ex) {
										Util.logError(ex);
									}
								}
							}
						}

						// A row needs a getter and a label. Without options from the annotation,
						// it uses the item's own options list.
						if (getter != null && !attributeName.equals("")) {
							if(optionsList == null){
								optionsList = changeableItem.getOptionsList();
							}

							ChangeableProperty cPR = null;

							// Only the resourceIds type, event, reason, comment and image become
							// rows. The reason row also needs idPermission. In create mode, event
							// and reason start hidden until a type or event selection reveals
							// them.
							if(cp.resourceId().equals("type")){
								cPR = new ChangeableProperty(attributeName, changeableItem, optionsList, changeElementType, getter, setter, setterType, order, cp.isImage(), editable, required, isVisibleGetter, dc, cp.resourceId(), cp.maxLength());
								cpDamageType = cPR;
								mChanges.add(cPR);
							}else if(cp.resourceId().equals("event")){
								cPR = new ChangeableProperty(attributeName, changeableItem, optionsList, changeElementType, getter, setter, setterType, order, cp.isImage(), editable, required, isVisibleGetter, dc, cp.resourceId(), cp.maxLength());
								cpDamageEvent = cPR;
								if(changeableItem.getXXX_Id() == 0) cpDamageEvent.setVisible(false);
								mChanges.add(cPR);
							}else if(cp.resourceId().equals("reason")){
								if(idPermission){
									cPR = new ChangeableProperty(attributeName, changeableItem, optionsList, changeElementType, getter, setter, setterType, order, cp.isImage(), editable, required, isVisibleGetter, dc, cp.resourceId(), cp.maxLength());
									cpDamageReason = cPR;
									if(changeableItem.getXXX_Id() == 0) cpDamageReason.setVisible(false);
									mChanges.add(cPR);
								}
							}else if(cp.resourceId().equals("comment")){
								cPR = new ChangeableProperty(attributeName, changeableItem, optionsList, changeElementType, getter, setter, setterType, order, cp.isImage(), editable, required, isVisibleGetter, dc, cp.resourceId(), cp.maxLength());
								cpDamageComment = cPR;
								mChanges.add(cPR);
							}else if(cp.resourceId().equals("image")){
								cPR = new ChangeableProperty(attributeName, changeableItem, optionsList, changeElementType, getter, setter, setterType, order, cp.isImage(), editable, required, isVisibleGetter, dc, cp.resourceId(), cp.maxLength());
								cpDamageImage = cPR;
								mChanges.add(cPR);
							}
						}
					}
				}
			}

			attachmentListView = (NonScrollListView)findViewById(R.id.expandableListView);
			attachmentListView.setVisibility(View.GONE);
			// Attachments
			attachmentListAdapter = new AttachmentListAdapter(getApplicationContext(), R.layout.attachmentlistviewitem, mShipmentDamage.DamageAttachments);
			attachmentListView.setAdapter(attachmentListAdapter);

			// Sorting uses ChangeableProperty's own ordering, and it must happen before the
			// refresh because clicks index mChanges by position.
			Collections.sort(mChanges);
			mAdapter.notifyDataSetChanged();
		}, serviceProxy -> runOnUiThread(() -> mAdapter.notifyDataSetChanged()), serviceProxy -> {
		});

		TextView textView = (TextView) findViewById(R.id.header);
		textView.setText(getString(changeableItem.getXXX_Id() == 0 ? R.string.new_damage : R.string.damage));

		ListView list = getListView();

		btnSave = (Button) findViewById(R.id.btnSave);
		// Evaluates whatever rows mChanges holds at this moment; each later
		// mAdapter.notifyDataSetChanged recomputes it.
		EnableSaveButton();
		btnSave.setOnClickListener(arg0 -> SaveOrCancel(true));

		final Button btnCancel = (Button) findViewById(R.id.btnCancel);
		// Cancel calls super.finish directly, so it skips the overridden finish and its save
		// prompt.
		btnCancel.setOnClickListener(v -> {
			shipmentChange = null;
			setResult(RESULT_CANCELED, getIntent());
			DamagePropertiesSubList.super.finish();
		});

		list.setOnItemClickListener((AdapterView<?> a, View v, int position, long id) -> {
			// Taps are ignored while a number or text dialog opened here is still showing.
			if ((mDialog != null && mDialog.isShowing()))
				return;
			// Hidden rows still occupy positions, so the position always matches an index in
			// mChanges.
			ChangeableProperty property = mChanges.get(position);
			List<Object> useOptions = new ArrayList<>();

			if (property.isEditable()) {
				// The image row always opens the picture source choice, whatever options it has.
				if(property.isImage()){
					selectImageOrGallery();
				}else if (property.getOptionsList() != null && !property.getOptionsList().isEmpty()) {
					// Stays -1 unless a default damage type is found
					int selectedIndex = -1;

					Object item = property.getItem().getObject();

					if (item.getClass() == ShipmentDamage.class) {
						ShipmentDamage selectedDamage = (ShipmentDamage) item;
						int selectedDamageDDT = selectedDamage.getSDA_DDT_Id();
						int selectedDamageDAE = selectedDamage.getSDA_DAE_Id();

						// Damage types use the full options list, preselecting the first type
						// flagged as default.
						if (property.getDataType() == DefaultDamageType.class) {
							useOptions = property.getOptionsList();

							for (int b = 0; b < useOptions.size(); b++) {
								if (((DefaultDamageType) useOptions.get(b)).getDDT_Default()) {
									selectedIndex = b;
									break;
								}
							}
						} else if (property.getDataType() == DamageEvent.class) {
							// Events are limited to those linked to the damage's current type and
							// ordered by DAE_Order. For example, links to events 7 and 3 with
							// orders 2 and 1 list event 3 first. With no type (id 0) or no links,
							// the list stays empty and no spinner opens.
							List<DamageTypeEvent> typeEvents = dc.getDamageTypeEventsForDamageType(selectedDamageDDT);
							List<DamageEvent> events = dc.getDamageEvents();

							if (selectedDamageDDT != 0 && !typeEvents.isEmpty()) {
								List<DamageEvent> filteredDamageEvents = new ArrayList<>();
								useOptions.clear();

								// For each link, only the first event with a matching id is taken,
								// so a repeated link adds that event twice.
								for (DamageTypeEvent typeEvent : typeEvents) {
									for (DamageEvent event : events) {
										if (typeEvent.getDTE_DAE_Id() == event.getDAE_Id()) {
											filteredDamageEvents.add(event);

											break;
										}
									}
								}

								Collections.sort(filteredDamageEvents, (lhs, rhs) -> Integer.valueOf(lhs.getDAE_Order()).compareTo(rhs.getDAE_Order()));
								useOptions.addAll(filteredDamageEvents);
							} else {
								useOptions.clear();
							}
						} else if (property.getDataType() == DamageReason.class) {
							// Reasons follow the same scheme, keyed by the damage's current event
							// and ordered by DAR_Order.
							List<DamageEventReason> damageEventReasons = dc.getDamageEventReasonsForDamageEvent(selectedDamageDAE);
							List<DamageReason> damageReasons = dc.getDamageReasons();

							if (selectedDamageDAE != 0 && !damageEventReasons.isEmpty()) {
								List<DamageReason> filteredDamageReasons = new ArrayList<>();
								useOptions.clear();

								for (DamageEventReason eventReason : damageEventReasons) {
									for (DamageReason d : damageReasons) {
										if (eventReason.getDER_DAR_Id() == d.getDAR_Id()) {
											filteredDamageReasons.add(d);

											break;
										}
									}
								}

								Collections.sort(filteredDamageReasons, (lhs, rhs) -> Integer.valueOf(lhs.getDAR_Order()).compareTo(rhs.getDAR_Order()));
								useOptions.addAll(filteredDamageReasons);

							} else {
								useOptions.clear();
							}
						}
					}

					// An empty options list opens nothing. Otherwise the spinner remembers the row
					// in change so its listener knows which property to set, and performClick
					// opens the drop-down.
					if (!useOptions.isEmpty()) {
						mSpinnerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, useOptions);
						mSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						mSpinner.setAdapter(mSpinnerAdapter);
						mSpinner.change = property;
						if (selectedIndex > -1)
							mSpinner.setSelection(selectedIndex);
						mSpinner.performClick();
						mSpinner.requestFocus();
					}
				} else if (property.getDataType() == BigDecimal.class) {
					// BigDecimal rows allow a decimal comma and Integer rows do not; onNumberSet
					// converts the picked number back to the row's type.
					NumberPickerChangeDialog numberPickerDialog = new NumberPickerChangeDialog(this, property);

					mDialog = numberPickerDialog;
					numberPickerDialog.setDecimalCommaEnabled(true);
					numberPickerDialog.setTitle(property.getName());
					numberPickerDialog.setOnNumberSetListener(this);
					numberPickerDialog.show();
				} else if (property.getDataType() == Integer.class) {
					NumberPickerChangeDialog numberPickerDialog = new NumberPickerChangeDialog(this, property);

					mDialog = numberPickerDialog;
					numberPickerDialog.setDecimalCommaEnabled(false);
					numberPickerDialog.setTitle(property.getName());
					numberPickerDialog.setOnNumberSetListener(this);
					numberPickerDialog.show();
				} else if (property.getDataType() == String.class) {
					TextViewChangeDialog textViewDialog = new TextViewChangeDialog(this, property);

					mDialog = textViewDialog;
					textViewDialog.setTitle(property.getName());
					textViewDialog.setOnTextSetListener(this);
					textViewDialog.show();
				}
			}
		});
		// The adapter shares mChanges, so rows added in the bind callback appear after a notify.
		mAdapter = new DamageAdapter(this, R.layout.simple_list_item_3, mChanges);
		setListAdapter(mAdapter);

		LinearLayout chooseDamageLinearLayout = (LinearLayout) findViewById(R.id.choosePackageLinearLayout);
		textView2 = (TextView) findViewById(android.R.id.text2);

		// The package chooser appears only when packages were supplied.
		if (damagePackageList != null && !damagePackageList.isEmpty()) {

			for (DamagePackage dp : damagePackageList) {
				// Preselection only sets flags to true; flags that are already true are never
				// cleared here.
				if (checkedPackageIds != null && checkedPackageIds.contains(dp.PAC_Id)) {
					dp.checked = true;
				}
			}

			setCheckedPackagesString();
			chooseDamageLinearLayout.setVisibility(View.VISIBLE);
			chooseDamageLinearLayout.setOnClickListener(v -> {
				// Packages can be changed only in create mode. The checked state is copied before
				// the dialog opens, so Cancel, back or a tap outside can restore it, because the rows
				// toggle the package objects directly.
				if (changeableItem.getXXX_Id() == 0) {
					AlertDialog dialog;

					LayoutInflater inflater = LayoutInflater.from(this);
					View v2 = inflater.inflate(R.layout.choosepackage_layout, null);

					Button btnOk = (Button) v2.findViewById(R.id.btnOk);
					Button btnCancel1 = (Button) v2.findViewById(R.id.btnCancel);

					ListView lv = (ListView) v2.findViewById(R.id.pkglistview);
					ChoosePackageAdapter adapter = new ChoosePackageAdapter(
							this, R.layout.damagepackageitem, damagePackageList);
					lv.setAdapter(adapter);

					// Snapshot taken before the rows can toggle anything.
					boolean[] checkedPackages = getCheckedPackages();

					AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this)
							.setView(v2)
							.setInverseBackgroundForced(true)
							.setCancelable(true)
							.setOnCancelListener(d -> btnCancel1.performClick());
					dialog = dialogBuilder.create();
					dialog.show();

					btnOk.setOnClickListener(v1 -> {
						// OK keeps the toggled flags and only updates the count text.
						setCheckedPackagesString();
						dialog.dismiss();
					});
					btnCancel1.setOnClickListener(v12 -> {
						for (int i = 0; i < checkedPackages.length; i++) {
							damagePackageList.get(i).checked = checkedPackages[i];
						}
						setCheckedPackagesString();
						dialog.dismiss();
					});
				}
			});
		}
	}

	/**
	 * Copies the flags by index, so a restore relies on the list keeping the same order and size.
	 */
	private boolean[] getCheckedPackages() {
		boolean[] checkedPackages = new boolean[damagePackageList.size()];
		for (int i = 0; i < damagePackageList.size(); i++) {
			checkedPackages[i] = damagePackageList.get(i).checked;
		}
		return checkedPackages;
	}

	/**
	 * Shows "checked / total"; for example, 2 of 5 packages checked gives "2 / 5".
	 */
	private void setCheckedPackagesString() {
		int checkedPackagesCount = 0;
		for (DamagePackage dp : damagePackageList) {
			if (dp.checked)
				checkedPackagesCount++;
		}
		String checkedPackages = checkedPackagesCount + " / " + damagePackageList.size();
		textView2.setText(checkedPackages);
	}

	/**
	 * When the gallery setting, default true, is off, the camera starts directly without a choice.
	 * Any exception is printed and swallowed.
	 */
	private void selectImageOrGallery() {
		try {

			if(Setting.getBoolean(Setting.Permission.GetPictureFromGallery, dc.getSettings(), true)) {
				CharSequence[] items = {getString(R.string.camera), getString(R.string.gallery), getString(R.string.cancel)};

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getString(R.string.add_image));
				builder.setItems(items, (dialog, item) -> {
					if (item == 0) {
						dialog.dismiss();
						CaptureImageWithCamera();
					} else if (item == 1) {
						dialog.dismiss();
						// ACTION_OPEN_DOCUMENT with an image MIME filter and the openable category
						// returns a Uri the resize helper can read.
						Intent in1 = new Intent(Intent.ACTION_OPEN_DOCUMENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
						startActivityForResult(in1, GALLERY_REQUEST);
					} else if (item == 2) {
						dialog.dismiss();
					}
				});
				builder.show();
			} else {
				CaptureImageWithCamera();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Without the camera permission, this call only requests it; onRequestPermissionsResult then
	 * reopens the source choice, and the camera starts on the next pick.
	 */
	private void CaptureImageWithCamera(){
		String permissions[] = {Manifest.permission.CAMERA};

		if( !MainView.hasPermissions(permissions)) {
			requestPermissions(permissions, DAMAGE_PICTURE_PERMISSION);
		}else{
			Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File photoFile = null;
			try {
				photoFile = createImageFile();
			} catch (IOException ex) {
			}
			// Continue only if the File was successfully created
			if (photoFile != null) {
				// The camera gets a content Uri for the new file through the FileProvider
				// authority, and writes the full-size picture there.
				Uri photoURI = FileProvider.getUriForFile(Util.getApplicationContext(), "com.evvatro.driver.provider", photoFile);
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
				startActivityForResult(cameraIntent, CAMERA_REQUEST);
			}
		}
	}

	/**
	 * createTempFile appends random digits to the prefix, so two captures in the same second still
	 * get distinct files. It records the path as a side effect; an IOException leaves the camera
	 * unstarted.
	 */
	private File createImageFile() throws IOException {
		// Create an image file name
		String timeStamp = new SimpleDateFormat(
				"yyyyMMdd_HHmmss",
				Locale.getDefault()
		).format(new Date());
		String imageFileName = "IMG_" + timeStamp + "_";
		File storageDir = getExternalFilesDir(
				Environment.DIRECTORY_PICTURES);
		File imageFile = File.createTempFile(
				imageFileName,
				".jpg",
				storageDir);
		imageFilePath = imageFile.getAbsolutePath();
		return imageFile;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only a granted camera permission leads back to the source choice; a denial does nothing.
		if (requestCode == DAMAGE_PICTURE_PERMISSION) {
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED
					&& (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)) {
				selectImageOrGallery();
			}
		}
	}

	/**
	 * In view mode Save is disabled. In create mode it is enabled unless any row, hidden ones
	 * included, reports NotFullFilled.
	 */
	private void EnableSaveButton() {
		boolean enable = false;

		if (changeableItem.getXXX_Id() == 0) { //CREATE Mode Enable on filled values
			enable = true;
			for (ChangeableProperty cp : mChanges) {
				if (isRequirementsFullfilled(cp) == PropertyValueFullFilled.NotFullFilled) {
					enable = false;
					break;
				}
			}
		}

		btnSave.setEnabled(enable);
	}

	/**
	 * Type, event and reason rows are judged by hasValue. The comment row is judged by its text,
	 * with null counting as "". The image row is judged by the attachment list, not the row's
	 * value. Any other row counts as fulfilled. For example, a required comment whose value is
	 * null gives NotFullFilled.
	 */
	private PropertyValueFullFilled isRequirementsFullfilled(ChangeableProperty cp) {
		if (cp.getResourceId().equals("type") || cp.getResourceId().equals("event") || cp.getResourceId().equals("reason")) {
			if (cp.isRequired() && !cp.hasValue())
				return PropertyValueFullFilled.NotFullFilled;
			else if (cp.hasValue())
				return PropertyValueFullFilled.FullFilledAndHasValue;
			else
				return PropertyValueFullFilled.FullFilled;
		}else if (cp.getResourceId().equals("comment")) {
			String cmt = cp.getValue() == null ? "" : cp.getValue().toString();

			if (cp.isRequired() && cmt.isEmpty()) {
				return PropertyValueFullFilled.NotFullFilled;
			} else if(!cmt.isEmpty()) {
				return PropertyValueFullFilled.FullFilledAndHasValue;
			} else {
				return PropertyValueFullFilled.FullFilled;
			}
		}else if (cp.getResourceId().equals("image")) {
			if (cp.isRequired() && mShipmentDamage.DamageAttachments.isEmpty()) {
				return PropertyValueFullFilled.NotFullFilled;
			} else if(!mShipmentDamage.DamageAttachments.isEmpty()) {
				return PropertyValueFullFilled.FullFilledAndHasValue;
			} else {
				return PropertyValueFullFilled.FullFilled;
			}
		}else return PropertyValueFullFilled.FullFilled;
	}

	/**
	 * Appends one ShipmentDamagePackage per checked package to the damage; it is called only on
	 * the save paths.
	 */
	private void AddDamagePackagesToShipmentDamage() {
		if (damagePackageList != null && !damagePackageList.isEmpty()) {
			for (DamagePackage dp : damagePackageList) {
				if (dp.checked) {
					ShipmentDamagePackage shipmentPackage = new ShipmentDamagePackage(dp.PAC_Id);
					mShipmentDamage.DamagePackages.add(shipmentPackage);
				}
			}
		}
	}

	@Override
	public void finish() {
		SaveOrCancel(false);
	}

	/**
	 * View mode closes as canceled. In create mode, the first unfulfilled row in list order shows
	 * a prompt, where OK keeps editing and Discard closes as canceled. Changed data is saved
	 * directly from the Save button or when the exit dialog is off, and otherwise after a
	 * yes/no/cancel prompt. When nothing changed, the screen closes as canceled even from Save.
	 */
	private void SaveOrCancel(boolean saveBut) {
		ShipmentChange sc = new ShipmentChange();
		boolean somethingChanged = false;

		if (changeableItem.getXXX_Id() != 0) { //VIEW mode just close on any action
			shipmentChange = null;
			setResult(RESULT_CANCELED, getIntent());
			DamagePropertiesSubList.super.finish();
			return;
		}

		for (ChangeableProperty cp : mChanges) {
			if (cp.isChanged())
				somethingChanged = true;

			if (isRequirementsFullfilled(cp) == PropertyValueFullFilled.NotFullFilled) {
				new AlertDialog.Builder(this)
						.setIcon(R.mipmap.opterdrivericon)
						.setTitle(getResources().getString(R.string.you_need_to_enter) + " " + cp.getName())
						.setPositiveButton(R.string.ok, (dialog, which) -> {
						})
						.setNegativeButton(R.string.discard, (dialog, which) -> {
							shipmentChange = null;
							setResult(RESULT_CANCELED, getIntent());
							DamagePropertiesSubList.super.finish();
						}).create().show();
				return;
			}
		}

		if (somethingChanged) { //SOMETHING CHANGED
			if (!saveBut && mShowDialogOnExit) {
				new AlertDialog.Builder(this)
						.setIcon(R.mipmap.opterdrivericon)
						.setTitle(R.string.would_you_like_to_save_changes)
						.setPositiveButton(
								R.string.yes,
								(dialog, which) -> {
									// Packages are attached to the damage only on a confirmed
									// save, so cancelling leaves DamagePackages untouched.
									shipmentChange = sc;
									AddDamagePackagesToShipmentDamage();
									setResult(RESULT_OK, getIntent());
									DamagePropertiesSubList.super.finish();
								})
						.setNegativeButton(
								R.string.no,
								(dialog, which) -> {
									shipmentChange = null;
									setResult(RESULT_CANCELED, getIntent());
									DamagePropertiesSubList.super.finish();
								}
						)
						.setNeutralButton(R.string.cancel, (dialog, which) -> {
						})
						.create()
						.show();
			} else {
				shipmentChange = sc;
				AddDamagePackagesToShipmentDamage();
				setResult(RESULT_OK, getIntent());
				DamagePropertiesSubList.super.finish();
			}
		} else { //NOTHING CHANGED
			shipmentChange = null;
			setResult(RESULT_CANCELED, getIntent());
			DamagePropertiesSubList.super.finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Not on a configuration change, as the recreated screen shows the same shared damage
		// object. Otherwise recycling also affects the attachments left in that object. Their
		// bytes remain, but the bitmaps can no longer be drawn.
		if (!isChangingConfigurations()) {
			for (DamageAttachment da: mShipmentDamage.DamageAttachments) {
				if(da.getBitmap() != null) da.getBitmap().recycle();
			}
		}

		// Unbinding happens on every destroy, including configuration changes.
		mBinding.doUnbindService();
	}

	@Override
	public void onTextSet(String str, ChangeableProperty change) {
		if (mCreateShipmentChange && change.getItem().getXXX_Id() != 0) {
			change.setValue(str, ChangeableProperty.TargetObject.Intermediate);
		} else
			change.setValue(str, ChangeableProperty.TargetObject.Underlying);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onNumberSet(BigDecimal number, ChangeableProperty change) {
		Object o = number;
		// intValue drops the fraction, so 3.7 becomes 3 for Integer rows.
		if (change.getDataType() == Integer.class) {
			o = number.intValue();
		}
		if (mCreateShipmentChange && change.getItem().getXXX_Id() != 0) {
			change.setValue(o, ChangeableProperty.TargetObject.Intermediate);
		} else
			change.setValue(o, ChangeableProperty.TargetObject.Underlying);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * NotFullFilled colors the row yellow and blocks saving, FullFilledAndHasValue colors it
	 * green, and FullFilled leaves the default background.
	 */
	private enum PropertyValueFullFilled {
		NotFullFilled, FullFilled, FullFilledAndHasValue;
	}

	private class DamageAdapter extends ArrayAdapter<ChangeableProperty> {
		private ArrayList<ChangeableProperty> items;

		public DamageAdapter(Context context, int textViewResourceId, ArrayList<ChangeableProperty> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		@Override
		public void notifyDataSetChanged() {
			EnableSaveButton();
			super.notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			View v = view;
			ChangeableProperty o = items.get(position);
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.simple_list_item_3, null);
			}
			if (o != null) {
				// Invisible rows keep their position but collapse to 1 pixel and GONE. A recycled
				// view that was collapsed gets its full height back once its row becomes visible.
				if (!o.isVisible()) {
					v.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
					v.setVisibility(View.GONE);

					return v;
				} else {
					if (v.getVisibility() == View.GONE) {
						v.setVisibility(View.VISIBLE);
						v.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					}
				}
				LinearLayout ll = (LinearLayout) v.findViewById(R.id.twolinelinear);

				TextView text1 = (TextView) v.findViewById(android.R.id.text1);
				text1.setTextColor(Color.BLACK);
				TextView text2 = (TextView) v.findViewById(android.R.id.text2);
				text2.setTextColor(Color.BLACK);

				Drawable d = Util.getBackgroundRoundedItemDrawable();
				ll.setBackgroundDrawable(d);

				text1.setText(o.getName());

				// The background is read back and cast to GradientDrawable, so the drawable Util
				// supplies has to be one.
				d = ll.getBackground();
				GradientDrawable gd = (GradientDrawable) d;

				PropertyValueFullFilled fullFilled = isRequirementsFullfilled(o);
				if (fullFilled == PropertyValueFullFilled.NotFullFilled) {
					gd.setColor(getResources().getColor(R.color.yellow));
				} else if (fullFilled == PropertyValueFullFilled.FullFilledAndHasValue) {
					gd.setColor(getResources().getColor(R.color.green));
				}

				ll.setBackgroundDrawable(d);

				Object displayValue = o.getDisplayValue();
				Object newValue = o.getNewValue();

				// A pending String or BigDecimal new value is shown in place of the display value;
				// other types show the display value, and null shows "-".
				if (newValue != null
						&& (newValue.getClass() == String.class || newValue.getClass() == BigDecimal.class)) {
					displayValue = newValue;
				}

				text2.setText(displayValue == null ? "-" : String.valueOf(displayValue));
			}
			return v;
		}
	}

	private class ChoosePackageAdapter extends ArrayAdapter<DamagePackage> {
		private final Context ctx;
		private final List<DamagePackage> packages;

		public ChoosePackageAdapter(Context context, int textViewResourceId, List<DamagePackage> packages) {
			super(context, textViewResourceId, packages);
			this.ctx = context;
			this.packages = packages;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DamagePackage pkg = packages.get(position);

			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = vi.inflate(R.layout.damagepackageitem, parent, false);
			}

			TextView txtPackageID = (TextView) convertView.findViewById(R.id.tvPackageNumber);
			txtPackageID.setText(pkg.PAC_PackageId);

			TextView txtPackageDimensionInfo = (TextView) convertView.findViewById(R.id.tvPackageDimensions);
			txtPackageDimensionInfo.setText(pkg.PAC_DimensionsInfo);

			CheckBox chkPackageSelection = (CheckBox) convertView.findViewById(R.id.chkPackage);
			// The click listener flips the package's own flag, which the chooser's OK and Cancel
			// handlers rely on. setChecked runs afterwards and does not fire click listeners, so a
			// recycled row shows this package's state.
			chkPackageSelection.setOnClickListener((View v) -> {
				// Toggle selection state
				pkg.checked = !pkg.checked;
			});
			chkPackageSelection.setChecked(pkg.checked);

			return convertView;
		}
	}
}
