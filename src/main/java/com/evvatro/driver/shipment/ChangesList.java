/*
 * Shows the fields of one shipment that the driver may edit, lets the driver change them, and
 * hands the changed values back to the caller. The caller sets the static shipment before starting
 * the activity. Once the communication service is bound, each field the permission settings allow
 * becomes a Change, and the list is sorted and shown through ChangeAdapter. Tapping a row opens an
 * editor chosen by the field's value class. The number and text callbacks write into the Change,
 * and every adapter refresh rebuilds a ShipmentChange to enable or disable Save. Leaving by Save,
 * Back or the exit prompt stores that ShipmentChange in the static shipmentChange with RESULT_OK,
 * or clears it with RESULT_CANCELED.
 */
package com.evvatro.driver.shipment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evvatro.driver.AlphanumericComparator;
import com.evvatro.driver.Change;
import com.evvatro.driver.CommunicationBinding;
import com.evvatro.driver.IChange;
import com.evvatro.driver.MySpinner;
import com.evvatro.driver.NumberPickerDialog;
import com.evvatro.driver.R;
import com.evvatro.driver.TextViewDialog;
import com.evvatro.driver.syncdata.DataContainer;
import com.evvatro.driver.syncdata.Setting;
import com.evvatro.driver.syncdata.ShipmentChange;
import com.evvatro.driver.syncdata.ShipmentChangeValue;
import com.evvatro.driver.syncdata.ShipmentProject;
import com.evvatro.driver.utility.Util;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

/**
 * The activity is its own listener for both the number picker and the text dialog. Their type
 * parameter ties each callback to a shipment change element type, so one switch over that type
 * routes the value back to the matching Change.
 */
public class ChangesList extends ListActivity implements TextViewDialog.OnTextSetListener<ShipmentChangeValue.CET_ChangeElementType>, NumberPickerDialog.OnNumberSetListener<ShipmentChangeValue.CET_ChangeElementType> {
    /**
     * Intent extra key. When the extra is absent, onCreate treats it as true, so leaving with
     * unsaved changes asks before saving.
     */
    public static final String SHOW_DIALOG_ON_EXIT = "ShowDialogOnExit";
    /**
     * Input shared through a static field: it must be assigned before the activity starts, because
     * the bind callback reads every field value from it. clear() resets it.
     */
    public static com.evvatro.driver.syncdata.Shipment shipment;
    /**
     * Output shared through a static field. It holds the collected ShipmentChange after a save
     * with RESULT_OK and is null after a cancel or when nothing changed.
     */
    public static ShipmentChange shipmentChange;
    /**
     * Enabled only while at least one Change reports a change. EnableSave keeps it in sync on
     * every adapter refresh.
     */
    private Button btnSave;
    /**
     * Assigned at the end of onCreate. The bind callback and the editor callbacks call
     * notifyDataSetChanged on it, which also recomputes the Save state.
     */
    private ChangeAdapter mAdapter;
    /**
     * Holds the last number picker that was opened. The item click guard refuses to open another
     * editor while it is showing. Text and date editors are not stored here.
     */
    private AlertDialog mDialog;
    private boolean mShowDialogOnExit;
    /**
     * Backing list for the screen. The same instance is handed to ChangeAdapter, so adding,
     * sorting or editing entries here followed by notifyDataSetChanged is all it takes to redraw.
     */
    private final ArrayList<Change<?, ShipmentChangeValue.CET_ChangeElementType>> mChanges = new ArrayList<>();
    /**
     * Connects to the service that provides the DataContainer with settings. It is unbound in
     * onDestroy.
     */
    private final CommunicationBinding mBinding = new CommunicationBinding();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must provide the header TextView, both buttons and the ListView that
        // ListActivity expects.
        setContentView(R.layout.listactivitylayout);
        final Intent intent = getIntent();
        // Missing extra means true, so the exit prompt is on unless the caller turns it off.
        mShowDialogOnExit = intent.getBooleanExtra(SHOW_DIALOG_ON_EXIT, true);

        // The list of editable elements is built once the service is bound
        mBinding.doBindService(this, object -> {
            Resources res = getResources();
            DataContainer dc = mBinding.getServerProxy().getDataContainer();

            // True only when no SHI change element permission exists in the settings at all. With
            // no such settings, every field in the first group below is offered. Once any one is
            // configured, fields without their own entry are hidden. For example, if only the
            // Weight permission is set to true, Weight is shown and Volume falls back to false.
            final boolean defaultPermissionValue = !Setting.anyChangeElementPermissionExists("SHI", dc);
            // Each block follows one pattern: a label from the settings with a string resource
            // fallback, the shipment's current value, the value class that picks the editor on
            // tap, the element type used by the callbacks, a sort order setting defaulting to 99,
            // no separate initial value, and the hours/minutes flag.
            if (Setting.getBoolean(Setting.Permission.ChangeElement.ofType(ShipmentChangeValue.CET_ChangeElementType.SHI_Weight), dc.getSettings(), defaultPermissionValue)){
                mChanges.add(new Change<>(Setting.getString(ShipmentChangeValue.CET_ChangeElementType.SHI_Weight, dc.getSettings(), res.getString(R.string.weight)), shipment.getSHI_Weight(), BigDecimal.class, ShipmentChangeValue.CET_ChangeElementType.SHI_Weight, Setting.getInteger("SHI_WeightOrder", dc.getSettings(), 99), null, false));
            }
            if (Setting.getBoolean(Setting.Permission.ChangeElement.ofType(ShipmentChangeValue.CET_ChangeElementType.SHI_Volume), dc.getSettings(), defaultPermissionValue)){
                mChanges.add(new Change<>(Setting.getString(ShipmentChangeValue.CET_ChangeElementType.SHI_Volume, dc.getSettings(), res.getString(R.string.volume)), shipment.getSHI_Volume(), BigDecimal.class, ShipmentChangeValue.CET_ChangeElementType.SHI_Volume, Setting.getInteger("SHI_VolumeOrder", dc.getSettings(), 99), null, false));
            }
            if (Setting.getBoolean(Setting.Permission.ChangeElement.ofType(ShipmentChangeValue.CET_ChangeElementType.SHI_Area), dc.getSettings(), defaultPermissionValue)){
                mChanges.add(new Change<>(Setting.getString(ShipmentChangeValue.CET_ChangeElementType.SHI_Area, dc.getSettings(), res.getString(R.string.area)), shipment.getSHI_Area(), BigDecimal.class, ShipmentChangeValue.CET_ChangeElementType.SHI_Area, Setting.getInteger("SHI_AreaOrder", dc.getSettings(), 99), null, false));
            }
            if (Setting.getBoolean(Setting.Permission.ChangeElement.ofType(ShipmentChangeValue.CET_ChangeElementType.SHI_LoadMeter), dc.getSettings(), defaultPermissionValue)){
                mChanges.add(new Change<>(Setting.getString(ShipmentChangeValue.CET_ChangeElementType.SHI_LoadMeter, dc.getSettings(), res.getString(R.string.loadmeter)), shipment.getSHI_LoadMeter(), BigDecimal.class, ShipmentChangeValue.CET_ChangeElementType.SHI_LoadMeter, Setting.getInteger("SHI_LoadMeterOrder", dc.getSettings(), 99), null, false));
            }
            if (Setting.getBoolean(Setting.Permission.ChangeElement.ofType(ShipmentChangeValue.CET_ChangeElementType.SHI_Packages), dc.getSettings(), defaultPermissionValue)){
                // The package count is an int on the shipment but is wrapped in a BigDecimal so it
                // can use the number picker. Its class is Integer, so the click handler opens the
                // picker without a decimal comma, and onNumberSet reduces the entered value to a
                // whole number.
                mChanges.add(new Change<>(Setting.getString(ShipmentChangeValue.CET_ChangeElementType.SHI_Packages, dc.getSettings(), res.getString(R.string.packages)), new BigDecimal(shipment.getSHI_Packages()), Integer.class, ShipmentChangeValue.CET_ChangeElementType.SHI_Packages, Setting.getInteger("SHI_PackagesOrder", dc.getSettings(), 99), null, false));
            }
            if (Setting.getBoolean(Setting.Permission.ChangeElement.ofType(ShipmentChangeValue.CET_ChangeElementType.SHI_TimeMinutes), dc.getSettings(), defaultPermissionValue)){
                // Only this field passes true for the hours/minutes flag. Its picker hides the
                // decimal comma, and the adapter shows the value through the hours and minutes
                // formatter instead of as a plain number.
                mChanges.add(new Change<>(Setting.getString(ShipmentChangeValue.CET_ChangeElementType.SHI_TimeMinutes, dc.getSettings(), res.getString(R.string.time)), shipment.getSHI_TimeMinutes(), BigDecimal.class, ShipmentChangeValue.CET_ChangeElementType.SHI_TimeMinutes, Setting.getInteger("SHI_TimeMinutesOrder", dc.getSettings(), 99), null, true));
            }
            if (Setting.getBoolean(Setting.Permission.ChangeElement.ofType(ShipmentChangeValue.CET_ChangeElementType.SHI_DistanceKM), dc.getSettings(), defaultPermissionValue)){
                mChanges.add(new Change<>(Setting.getString(ShipmentChangeValue.CET_ChangeElementType.SHI_DistanceKM, dc.getSettings(), res.getString(R.string.distance)), shipment.getSHI_DistanceKM(), BigDecimal.class, ShipmentChangeValue.CET_ChangeElementType.SHI_DistanceKM, Setting.getInteger("SHI_DistanceKMOrder", dc.getSettings(), 99), null, false));
            }
            if (Setting.getBoolean(Setting.Permission.ChangeElement.ofType(ShipmentChangeValue.CET_ChangeElementType.SHI_FreightBill), dc.getSettings(), defaultPermissionValue)){
                mChanges.add(new Change<>(Setting.getString(ShipmentChangeValue.CET_ChangeElementType.SHI_FreightBill, dc.getSettings(), res.getString(R.string.freightbill)), shipment.getSHI_FreightBill(), String.class, ShipmentChangeValue.CET_ChangeElementType.SHI_FreightBill, Setting.getInteger("SHI_FreightBillOrder", dc.getSettings(), 99), null, false));
            }
            if (Setting.getBoolean(Setting.Permission.ChangeElement.ofType(ShipmentChangeValue.CET_ChangeElementType.SHI_CustomerProject), dc.getSettings(), defaultPermissionValue)){
                // Kept in a local variable because, unlike the other fields, it gets an options
                // list before being added.
                final Change<String, ShipmentChangeValue.CET_ChangeElementType> customerChange = new Change<>(Setting.getString(ShipmentChangeValue.CET_ChangeElementType.SHI_CustomerProject, dc.getSettings(), res.getString(R.string.customer_project)), shipment.getSHI_CustomerProject(), String.class, ShipmentChangeValue.CET_ChangeElementType.SHI_CustomerProject, Setting.getInteger("SHI_CustomerProjectOrder", dc.getSettings(), 99), null, false);
                final ArrayList<String> list = new ArrayList<>();
                // One option per ShipmentProject name, in the shipment's order and with duplicates
                // kept. The text editor sorts them alphanumerically when it shows the spinner.
                for (final ShipmentProject sp : shipment.getShipmentProject()) {
                    list.add(sp.getSPR_Name());
                }
                customerChange.setOptionsList(list);
                mChanges.add(customerChange);
            }
            if (Setting.getBoolean(Setting.Permission.ChangeElement.ofType(ShipmentChangeValue.CET_ChangeElementType.SHI_ProjectNumber), dc.getSettings(), defaultPermissionValue)){
                mChanges.add(new Change<>(Setting.getString(ShipmentChangeValue.CET_ChangeElementType.SHI_ProjectNumber, dc.getSettings(), res.getString(R.string.project)), shipment.getSHI_ProjectNumber(), String.class, ShipmentChangeValue.CET_ChangeElementType.SHI_ProjectNumber, Setting.getInteger("SHI_ProjectNumberOrder", dc.getSettings(), 99), null, false));
            }
            if (Setting.getBoolean(Setting.Permission.ChangeElement.ofType(ShipmentChangeValue.CET_ChangeElementType.SHI_SenderReference), dc.getSettings(), defaultPermissionValue)){
                mChanges.add(new Change<>(Setting.getString(ShipmentChangeValue.CET_ChangeElementType.SHI_SenderReference, dc.getSettings(), res.getString(R.string.sender_reference)), shipment.getSHI_SenderReference(), String.class, ShipmentChangeValue.CET_ChangeElementType.SHI_SenderReference, Setting.getInteger("SHI_SenderReferenceOrder", dc.getSettings(), 99), null, false));
            }
            if (Setting.getBoolean(Setting.Permission.ChangeElement.ofType(ShipmentChangeValue.CET_ChangeElementType.SHI_ReceiverReference), dc.getSettings(), defaultPermissionValue)){
                mChanges.add(new Change<>(Setting.getString(ShipmentChangeValue.CET_ChangeElementType.SHI_ReceiverReference, dc.getSettings(), res.getString(R.string.receiver_reference)), shipment.getSHI_ReceiverReference(), String.class, ShipmentChangeValue.CET_ChangeElementType.SHI_ReceiverReference, Setting.getInteger("SHI_ReceiverReferenceOrder", dc.getSettings(), 99), null, false));
            }
            if (Setting.getBoolean(Setting.Permission.ChangeElement.ofType(ShipmentChangeValue.CET_ChangeElementType.SHI_Message), dc.getSettings(), defaultPermissionValue)){
                mChanges.add(new Change<>(Setting.getString(ShipmentChangeValue.CET_ChangeElementType.SHI_Message, dc.getSettings(), res.getString(R.string.internal_message)), shipment.getSHI_Message(), String.class, ShipmentChangeValue.CET_ChangeElementType.SHI_Message, Setting.getInteger("SHI_MessageOrder", dc.getSettings(), 99), null, false));
            }
            if (Setting.getBoolean(Setting.Permission.ChangeElement.ofType(ShipmentChangeValue.CET_ChangeElementType.SHI_ExternalMessage), dc.getSettings(), defaultPermissionValue)){
                mChanges.add(new Change<>(Setting.getString(ShipmentChangeValue.CET_ChangeElementType.SHI_ExternalMessage, dc.getSettings(), res.getString(R.string.external_message)), shipment.getSHI_ExternalMessage(), String.class, ShipmentChangeValue.CET_ChangeElementType.SHI_ExternalMessage, Setting.getInteger("SHI_ExternalMessageOrder", dc.getSettings(), 99), null, false));
            }
            if (Setting.getBoolean(Setting.Permission.ChangeElement.ofType(ShipmentChangeValue.CET_ChangeElementType.SHI_ExtraId1), dc.getSettings(), defaultPermissionValue)){
                mChanges.add(new Change<>(Setting.getString(ShipmentChangeValue.CET_ChangeElementType.SHI_ExtraId1, dc.getSettings(), res.getString(R.string.extra_id1)), shipment.getSHI_ExtraId1(), String.class, ShipmentChangeValue.CET_ChangeElementType.SHI_ExtraId1, Setting.getInteger("SHI_ExtraId1Order", dc.getSettings(), 99), null, false));
            }
            if (Setting.getBoolean(Setting.Permission.ChangeElement.ofType(ShipmentChangeValue.CET_ChangeElementType.SHI_ExtraId2), dc.getSettings(), defaultPermissionValue)){
                mChanges.add(new Change<>(Setting.getString(ShipmentChangeValue.CET_ChangeElementType.SHI_ExtraId2, dc.getSettings(), res.getString(R.string.extra_id2)), shipment.getSHI_ExtraId2(), String.class, ShipmentChangeValue.CET_ChangeElementType.SHI_ExtraId2, Setting.getInteger("SHI_ExtraId2Order", dc.getSettings(), 99), null, false));
            }
            if (Setting.getBoolean(Setting.Permission.ChangeElement.ofType(ShipmentChangeValue.CET_ChangeElementType.SHI_ExtraId3), dc.getSettings(), defaultPermissionValue)){
                mChanges.add(new Change<>(Setting.getString(ShipmentChangeValue.CET_ChangeElementType.SHI_ExtraId3, dc.getSettings(), res.getString(R.string.extra_id3)), shipment.getSHI_ExtraId3(), String.class, ShipmentChangeValue.CET_ChangeElementType.SHI_ExtraId3, Setting.getInteger("SHI_ExtraId3Order", dc.getSettings(), 99), null, false));
            }
            if (Setting.getBoolean(Setting.Permission.ChangeElement.ofType(ShipmentChangeValue.CET_ChangeElementType.SHI_ExtraId4), dc.getSettings(), defaultPermissionValue)){
                mChanges.add(new Change<>(Setting.getString(ShipmentChangeValue.CET_ChangeElementType.SHI_ExtraId4, dc.getSettings(), res.getString(R.string.extra_id4)), shipment.getSHI_ExtraId4(), String.class, ShipmentChangeValue.CET_ChangeElementType.SHI_ExtraId4, Setting.getInteger("SHI_ExtraId4Order", dc.getSettings(), 99), null, false));
            }
            if (Setting.getBoolean(Setting.Permission.ChangeElement.ofType(ShipmentChangeValue.CET_ChangeElementType.SHI_ExtraId5), dc.getSettings(), defaultPermissionValue)){
                mChanges.add(new Change<>(Setting.getString(ShipmentChangeValue.CET_ChangeElementType.SHI_ExtraId5, dc.getSettings(), res.getString(R.string.extra_id5)), shipment.getSHI_ExtraId5(), String.class, ShipmentChangeValue.CET_ChangeElementType.SHI_ExtraId5, Setting.getInteger("SHI_ExtraId5Order", dc.getSettings(), 99), null, false));
            }
            if (Setting.getBoolean(Setting.Permission.ChangeElement.ofType(ShipmentChangeValue.CET_ChangeElementType.SHI_ExtraDimension1), dc.getSettings(), defaultPermissionValue)){
                mChanges.add(new Change<>(Setting.getString(ShipmentChangeValue.CET_ChangeElementType.SHI_ExtraDimension1, dc.getSettings(), res.getString(R.string.extra_dimension1)), shipment.getSHI_ExtraDimension1(), BigDecimal.class, ShipmentChangeValue.CET_ChangeElementType.SHI_ExtraDimension1, Setting.getInteger("SHI_ExtraDimension1Order", dc.getSettings(), 99), null, false));
            }
            if (Setting.getBoolean(Setting.Permission.ChangeElement.ofType(ShipmentChangeValue.CET_ChangeElementType.SHI_ExtraDimension2), dc.getSettings(), defaultPermissionValue)){
                mChanges.add(new Change<>(Setting.getString(ShipmentChangeValue.CET_ChangeElementType.SHI_ExtraDimension2, dc.getSettings(), res.getString(R.string.extra_dimension2)), shipment.getSHI_ExtraDimension2(), BigDecimal.class, ShipmentChangeValue.CET_ChangeElementType.SHI_ExtraDimension2, Setting.getInteger("SHI_ExtraDimension2Order", dc.getSettings(), 99), null, false));
            }
            if (Setting.getBoolean(Setting.Permission.ChangeElement.ofType(ShipmentChangeValue.CET_ChangeElementType.SHI_ExtraDimension3), dc.getSettings(), defaultPermissionValue)){
                mChanges.add(new Change<>(Setting.getString(ShipmentChangeValue.CET_ChangeElementType.SHI_ExtraDimension3, dc.getSettings(), res.getString(R.string.extra_dimension3)), shipment.getSHI_ExtraDimension3(), BigDecimal.class, ShipmentChangeValue.CET_ChangeElementType.SHI_ExtraDimension3, Setting.getInteger("SHI_ExtraDimension3Order", dc.getSettings(), 99), null, false));
            }
            if (Setting.getBoolean(Setting.Permission.ChangeElement.ofType(ShipmentChangeValue.CET_ChangeElementType.SHI_ExtraDimension4), dc.getSettings(), defaultPermissionValue)){
                mChanges.add(new Change<>(Setting.getString(ShipmentChangeValue.CET_ChangeElementType.SHI_ExtraDimension4, dc.getSettings(), res.getString(R.string.extra_dimension4)), shipment.getSHI_ExtraDimension4(), BigDecimal.class, ShipmentChangeValue.CET_ChangeElementType.SHI_ExtraDimension4, Setting.getInteger("SHI_ExtraDimension4Order", dc.getSettings(), 99), null, false));
            }
            if (Setting.getBoolean(Setting.Permission.ChangeElement.ofType(ShipmentChangeValue.CET_ChangeElementType.SHI_ExtraDimension5), dc.getSettings(), defaultPermissionValue)){
                mChanges.add(new Change<>(Setting.getString(ShipmentChangeValue.CET_ChangeElementType.SHI_ExtraDimension5, dc.getSettings(), res.getString(R.string.extra_dimension5)), shipment.getSHI_ExtraDimension5(), BigDecimal.class, ShipmentChangeValue.CET_ChangeElementType.SHI_ExtraDimension5, Setting.getInteger("SHI_ExtraDimension5Order", dc.getSettings(), 99), null, false));
            }

            // The date fields default to false instead of following defaultPermissionValue, so
            // they appear only when their permission is explicitly granted. They pass the same
            // date as the initial value because the adapter displays a date from the initial
            // value.
            if (Setting.getBoolean(Setting.Permission.ChangeElement.ofType(ShipmentChangeValue.CET_ChangeElementType.SHI_OrderDate), dc.getSettings(), false)) {
                mChanges.add(new Change<>(Setting.getString(ShipmentChangeValue.CET_ChangeElementType.SHI_OrderDate, dc.getSettings(), res.getString(R.string.order_date)), shipment.getSHI_OrderDate(), Date.class, ShipmentChangeValue.CET_ChangeElementType.SHI_OrderDate, Setting.getInteger("SHI_OrderDateOrder", dc.getSettings(), 99), shipment.getSHI_OrderDate(), false));
            }
            if (Setting.getBoolean(Setting.Permission.ChangeElement.ofType(ShipmentChangeValue.CET_ChangeElementType.SHI_ShipmentDate), dc.getSettings(), false)) {
                mChanges.add(new Change<>(Setting.getString(ShipmentChangeValue.CET_ChangeElementType.SHI_ShipmentDate, dc.getSettings(), res.getString(R.string.shipment_date)), shipment.getSHI_ShipmentDate(), Date.class, ShipmentChangeValue.CET_ChangeElementType.SHI_ShipmentDate, Setting.getInteger("SHI_ShipmentDateOrder", dc.getSettings(), 99), shipment.getSHI_ShipmentDate(), false));
            }
            if (Setting.getBoolean(Setting.Permission.ChangeElement.ofType(ShipmentChangeValue.CET_ChangeElementType.SHI_PickupTime), dc.getSettings(), false)) {
                // The pickup element edits the shipment's earliest pickup date and time, and the
                // delivery element below edits the latest delivery date and time.
                mChanges.add(new Change<>(Setting.getString(ShipmentChangeValue.CET_ChangeElementType.SHI_PickupTime, dc.getSettings(), res.getString(R.string.pickup_time)), shipment.getSHI_EarliestPickUpDateTime(), Date.class, ShipmentChangeValue.CET_ChangeElementType.SHI_PickupTime, Setting.getInteger("SHI_PickupTimeOrder", dc.getSettings(), 99), shipment.getSHI_EarliestPickUpDateTime(), false));
            }
            if (Setting.getBoolean(Setting.Permission.ChangeElement.ofType(ShipmentChangeValue.CET_ChangeElementType.SHI_DeliveryTime), dc.getSettings(), false)) {
                mChanges.add(new Change<>(Setting.getString(ShipmentChangeValue.CET_ChangeElementType.SHI_DeliveryTime, dc.getSettings(), res.getString(R.string.delivery_time)), shipment.getSHI_LatestDeliveryDateTime(), Date.class, ShipmentChangeValue.CET_ChangeElementType.SHI_DeliveryTime, Setting.getInteger("SHI_DeliveryTimeOrder", dc.getSettings(), 99), shipment.getSHI_LatestDeliveryDateTime(), false));
            }

            // Goods type defaults to true: it is shown unless its permission is explicitly set to
            // false, whatever other permissions exist.
            if (Setting.getBoolean(Setting.Permission.ChangeElement.ofType(ShipmentChangeValue.CET_ChangeElementType.SHI_GoodsType), dc.getSettings(), true)) {
                mChanges.add(new Change<>(Setting.getString(ShipmentChangeValue.CET_ChangeElementType.SHI_GoodsType, dc.getSettings(), res.getString(R.string.goods_type)), shipment.getSHI_GoodsType(), String.class, ShipmentChangeValue.CET_ChangeElementType.SHI_GoodsType, Setting.getInteger("SHI_GoodsTypeOrder", dc.getSettings(), 99), null, false));
            }
            // Driver message and sender instruction default to false and appear only when
            // explicitly granted.
            if (Setting.getBoolean(Setting.Permission.ChangeElement.ofType(ShipmentChangeValue.CET_ChangeElementType.SHI_DriverMessage), dc.getSettings(), false)) {
                mChanges.add(new Change<>(Setting.getString(ShipmentChangeValue.CET_ChangeElementType.SHI_DriverMessage, dc.getSettings(), res.getString(R.string.driver_message)), shipment.getSHI_DriverMessage(), String.class, ShipmentChangeValue.CET_ChangeElementType.SHI_DriverMessage, Setting.getInteger("SHI_DriverMessageOrder", dc.getSettings(), 99), null, false));
            }
            if (Setting.getBoolean(Setting.Permission.ChangeElement.ofType(ShipmentChangeValue.CET_ChangeElementType.SHI_SenderInstruction), dc.getSettings(), false)) {
                mChanges.add(new Change<>(Setting.getString(ShipmentChangeValue.CET_ChangeElementType.SHI_SenderInstruction, dc.getSettings(), res.getString(R.string.sender_instruction)), shipment.getSHI_SenderInstruction(), String.class, ShipmentChangeValue.CET_ChangeElementType.SHI_SenderInstruction, Setting.getInteger("SHI_SenderInstructionOrder", dc.getSettings(), 99), null, false));
            }
            if (mChanges.size() > 0) {
                // Sort the array
                Collections.sort(mChanges);
            }
            // Redraws the filled list and, through the adapter override, recomputes whether Save
            // is enabled.
            mAdapter.notifyDataSetChanged();
        }, object -> {
        }, object -> {
        });

        TextView header = findViewById(R.id.header);
        header.setText(getString(R.string.changes));

        ListView listView = getListView();

        // A green line between rows, two pixels high.
        listView.setDivider(new ColorDrawable(getResources().getColor(R.color.optergreen)));
        listView.setDividerHeight(2);

        // Get button
        btnSave = findViewById(R.id.btnSave);
        // Runs before the service has filled the list, so Save starts disabled while mChanges is
        // empty.
        EnableSave();
        // Save passes force = true, so it stores the changes without the exit prompt.
        btnSave.setOnClickListener(view -> SaveOrCancel(true));

        Button btnCancel = findViewById(R.id.btnCancel);
        // Cancel discards everything. It calls the superclass finish directly because the
        // overridden finish would run SaveOrCancel and might ask to save.
        btnCancel.setOnClickListener(view -> {
            shipmentChange = null;
            setResult(RESULT_CANCELED);
            ChangesList.super.finish();
        });

        // Picks an editor by each Change's value class: BigDecimal and Integer open the number
        // picker, String opens a text dialog with an optional spinner, and Date opens a date
        // picker.
        listView.setOnItemClickListener((parent, v, position, id) -> {
            // Blocks a second number picker while one is still showing, for example after a quick
            // double tap.
            if (mDialog == null || !mDialog.isShowing()) {
                final Change tmpChange = mChanges.get(position);

                if (tmpChange.cls == BigDecimal.class) {

                    // The picker gets the Change itself, so onNumberSet receives it back and can
                    // update it directly.
                    final NumberPickerDialog dialog = new NumberPickerDialog<>(ChangesList.this, tmpChange, tmpChange.ChooseHoursMinutes());
                    mDialog = dialog;

                    // Hide decimal comma when we choose minutes
                    if (tmpChange.ChooseHoursMinutes()) {
                        dialog.setDecimalCommaEnabled(false);
                    } else {
                        dialog.setDecimalCommaEnabled(true);
                    }
                    dialog.setTitle(tmpChange.getName());
                    dialog.setOnNumberSetListener(ChangesList.this);
                    dialog.show();

                } else if (tmpChange.cls == Integer.class) {

                    // The Integer path is used only by the package count, which is wrapped in a
                    // BigDecimal but must stay whole.
                    final NumberPickerDialog dialog = new NumberPickerDialog<>(ChangesList.this, tmpChange, tmpChange.ChooseHoursMinutes());
                    mDialog = dialog;

                    // Whole numbers only
                    dialog.setDecimalCommaEnabled(false);
                    dialog.setTitle(tmpChange.getName());
                    dialog.setOnNumberSetListener(ChangesList.this);
                    dialog.show();

                } else if (tmpChange.cls == String.class) {
                    // The inflated view holds a spinner of preset options above a multi-line text
                    // box. The typed text is what gets saved.
                    View view = getLayoutInflater().inflate(R.layout.edittext_picker, null);
                    MySpinner spin = view.findViewById(R.id.spinner);
                    final EditText et = view.findViewById(R.id.text);
                    et.setMinLines(3);
                    et.setSingleLine(false);
                    // The spinner appears only for fields with options, currently the customer
                    // project. Other text fields hide it and show only the text box.
                    if (tmpChange.getOptionsList().size() > 0) {
                        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                                ChangesList.this, android.R.layout.simple_spinner_item,
                                tmpChange.getOptionsList());
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        adapter.sort(new AlphanumericComparator());
                        spin.setAdapter(adapter);
                        spin.setPromptId(R.string.choose_name);
                        // Picking an option copies it into the text box, where the driver can
                        // still edit it before pressing OK.
                        spin.addClickListener(object -> et.setText(adapter.getItem(spin.getSelectedItemPosition())));
                    } else {
                        spin.setVisibility(View.GONE);
                    }
                    // The cast works because every Change routed here holds a String or null.
                    et.setText((CharSequence) tmpChange.getValue());
                    AlertDialog.Builder builder = new AlertDialog.Builder(ChangesList.this);
                    AlertDialog dialog = builder.setView(view)
                            .setTitle(tmpChange.getName())
                            .setCancelable(true)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // OK sends the typed text through the same callback the text
                                    // dialog listener uses, so the comparison and update rules
                                    // stay in onTextSet.
                                    ChangesList.this.onTextSet(et.getText().toString(), tmpChange);
                                }
                            })
                            .setNeutralButton(R.string.cancel, (di, whichButton) -> {
                            })
                            .create();
                    dialog.show();

                } else if (tmpChange.cls == Date.class) {
                    // The stored Date seeds the picker. Date.getYear counts years from 1900, hence
                    // the + 1900, while getMonth is zero-based like the picker's month, so it
                    // passes straight through.
                    Date date = (Date) tmpChange.getValue();
                    new DatePickerDialog(ChangesList.this, (picker, year, month, day) -> {
                        Calendar c = Calendar.getInstance();
                        // Calendar.getInstance starts at the current moment and set() replaces
                        // only year, month and day, so the picked date keeps the current time of
                        // day.
                        c.set(year, month, day);
                        Date selectedDate = new Date(c.getTimeInMillis());
                        // Dates bypass onNumberSet and onTextSet. The selected value is what
                        // EnableSave sends for a date, and the initial value is what the adapter
                        // displays, so both must be updated.
                        tmpChange.setSelectedValue(selectedDate);
                        tmpChange.updateInitialValue(selectedDate);
                        mAdapter.notifyDataSetChanged();
                    }, date.getYear() + 1900, date.getMonth(), date.getDate()).show();
                }
            }
        });

        // Shares mChanges instead of copying it, which is why the bind callback only needs to add
        // entries and refresh.
        mAdapter = new ChangeAdapter(this, android.R.layout.simple_list_item_2, mChanges);

        setListAdapter(mAdapter);
    }

    /*
     * Called from the NumberPicker Dialog when the user has accepted his input.
     *
     * 	@param BigDecimal value - The value the user has set
     */
    @Override
    public void onNumberSet(BigDecimal value, IChange<? extends BigDecimal, ShipmentChangeValue.CET_ChangeElementType> tmpChange) {
        // A value is stored only when it differs from the shipment's original value, or when that
        // original is null. BigDecimal.equals also compares scale, so 12.5 and 12.50 count as
        // different. Both the value and the selected value are set, and the refresh recomputes
        // Save.
        switch (tmpChange.getType()) {
            case SHI_Weight:
                if ((shipment.getSHI_Weight() == null) || !shipment.getSHI_Weight().equals(value)) {
                    Change c = (Change) tmpChange;
                    c.setValue(value);
                    c.setSelectedValue(value);
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case SHI_Volume:
                if ((shipment.getSHI_Volume() == null) || !shipment.getSHI_Volume().equals(value)) {
                    Change c = (Change) tmpChange;
                    c.setValue(value);
                    c.setSelectedValue(value);
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case SHI_Area:
                if ((shipment.getSHI_Area() == null) || !shipment.getSHI_Area().equals(value)) {
                    Change c = (Change) tmpChange;
                    c.setValue(value);
                    c.setSelectedValue(value);
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case SHI_LoadMeter:
                if ((shipment.getSHI_LoadMeter() == null) || !shipment.getSHI_LoadMeter().equals(value)) {
                    Change c = (Change) tmpChange;
                    c.setValue(value);
                    c.setSelectedValue(value);
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case SHI_Packages:
                // The count is compared as an int. intValue drops any fraction, so an entry of 7.9
                // compares as 7 and is stored as BigDecimal 7, while the selected value keeps the
                // raw entry.
                if (shipment.getSHI_Packages() != value.intValue()) {
                    Change c = (Change) tmpChange;
                    c.setValue(new BigDecimal(value.intValue()));
                    c.setSelectedValue(value);
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case SHI_TimeMinutes:
                // The minutes field compares BigDecimal values like the other measures. Its
                // hours/minutes mode affects only how it is entered and shown.
                if ((shipment.getSHI_TimeMinutes() == null) || !shipment.getSHI_TimeMinutes().equals(value)) {
                    Change c = (Change) tmpChange;
                    c.setValue(value);
                    c.setSelectedValue(value);
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case SHI_DistanceKM:
                if ((shipment.getSHI_DistanceKM() == null) || !shipment.getSHI_DistanceKM().equals(value)) {
                    Change c = (Change) tmpChange;
                    c.setValue(value);
                    c.setSelectedValue(value);
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case SHI_ExtraDimension1:
                if ((shipment.getSHI_ExtraDimension1() == null) || !shipment.getSHI_ExtraDimension1().equals(value)) {
                    Change c = (Change) tmpChange;
                    c.setValue(value);
                    c.setSelectedValue(value);
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case SHI_ExtraDimension2:
                if ((shipment.getSHI_ExtraDimension2() == null) || !shipment.getSHI_ExtraDimension2().equals(value)) {
                    Change c = (Change) tmpChange;
                    c.setValue(value);
                    c.setSelectedValue(value);
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case SHI_ExtraDimension3:
                if ((shipment.getSHI_ExtraDimension3() == null) || !shipment.getSHI_ExtraDimension3().equals(value)) {
                    Change c = (Change) tmpChange;
                    c.setValue(value);
                    c.setSelectedValue(value);
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case SHI_ExtraDimension4:
                if ((shipment.getSHI_ExtraDimension4() == null) || !shipment.getSHI_ExtraDimension4().equals(value)) {
                    Change c = (Change) tmpChange;
                    c.setValue(value);
                    c.setSelectedValue(value);
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case SHI_ExtraDimension5:
                if ((shipment.getSHI_ExtraDimension5() == null) || !shipment.getSHI_ExtraDimension5().equals(value)) {
                    Change c = (Change) tmpChange;
                    c.setValue(value);
                    c.setSelectedValue(value);
                    mAdapter.notifyDataSetChanged();
                }
                break;
            // String and Date element types never reach here, because their editors use other
            // paths.
            default:
                break;
        }
    }

    /*
     * Called when the user has accepted his text input.
     *
     * 	@param String value - The value the user has set
     * 	@param Change<String> tmpChange - the Change Element
     */
    @Override
    public void onTextSet(String value, IChange<? extends String, ShipmentChangeValue.CET_ChangeElementType> tmpChange) {
        // Same rule as onNumberSet: the text is stored only when it differs from the shipment's
        // original or that original is null. Text from the dialog is never null, so an empty box
        // still counts as a change against a non-empty original.
        switch (tmpChange.getType()) {
            case SHI_FreightBill:
                if ((shipment.getSHI_FreightBill() == null) || !shipment.getSHI_FreightBill().equals(value)) {
                    Change c = (Change) tmpChange;
                    c.setValue(value);
                    c.setSelectedValue(value);
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case SHI_CustomerProject:
                // The customer project arrives here whether it was typed or copied from the
                // spinner, because the spinner only fills the text box.
                if ((shipment.getSHI_CustomerProject() == null) || !shipment.getSHI_CustomerProject().equals(value)) {
                    Change c = (Change) tmpChange;
                    c.setValue(value);
                    c.setSelectedValue(value);
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case SHI_ProjectNumber:
                if ((shipment.getSHI_ProjectNumber() == null) || !shipment.getSHI_ProjectNumber().equals(value)) {
                    Change c = (Change) tmpChange;
                    c.setValue(value);
                    c.setSelectedValue(value);
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case SHI_SenderReference:
                if ((shipment.getSHI_SenderReference() == null) || !shipment.getSHI_SenderReference().equals(value)) {
                    Change c = (Change) tmpChange;
                    c.setValue(value);
                    c.setSelectedValue(value);
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case SHI_ReceiverReference:
                if ((shipment.getSHI_ReceiverReference() == null) || !shipment.getSHI_ReceiverReference().equals(value)) {
                    Change c = (Change) tmpChange;
                    c.setValue(value);
                    c.setSelectedValue(value);
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case SHI_Message:
                if ((shipment.getSHI_Message() == null) || !shipment.getSHI_Message().equals(value)) {
                    Change c = (Change) tmpChange;
                    c.setValue(value);
                    c.setSelectedValue(value);
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case SHI_ExternalMessage:
                if ((shipment.getSHI_ExternalMessage() == null) || !shipment.getSHI_ExternalMessage().equals(value)) {
                    Change c = (Change) tmpChange;
                    c.setValue(value);
                    c.setSelectedValue(value);
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case SHI_GoodsType:
                // Goods type, driver message and sender instruction come after the extra ids in
                // the list but use the same comparison.
                if ((shipment.getSHI_GoodsType() == null) || !shipment.getSHI_GoodsType().equals(value)) {
                    Change c = (Change) tmpChange;
                    c.setValue(value);
                    c.setSelectedValue(value);
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case SHI_DriverMessage:
                if ((shipment.getSHI_DriverMessage() == null) || !shipment.getSHI_DriverMessage().equals(value)) {
                    Change c = (Change) tmpChange;
                    c.setValue(value);
                    c.setSelectedValue(value);
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case SHI_SenderInstruction:
                if ((shipment.getSHI_SenderInstruction() == null) || !shipment.getSHI_SenderInstruction().equals(value)) {
                    Change c = (Change) tmpChange;
                    c.setValue(value);
                    c.setSelectedValue(value);
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case SHI_ExtraId1:
                if ((shipment.getSHI_ExtraId1() == null) || !shipment.getSHI_ExtraId1().equals(value)) {
                    Change c = (Change) tmpChange;
                    c.setValue(value);
                    c.setSelectedValue(value);
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case SHI_ExtraId2:
                if ((shipment.getSHI_ExtraId2() == null) || !shipment.getSHI_ExtraId2().equals(value)) {
                    Change c = (Change) tmpChange;
                    c.setValue(value);
                    c.setSelectedValue(value);
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case SHI_ExtraId3:
                if ((shipment.getSHI_ExtraId3() == null) || !shipment.getSHI_ExtraId3().equals(value)) {
                    Change c = (Change) tmpChange;
                    c.setValue(value);
                    c.setSelectedValue(value);
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case SHI_ExtraId4:
                if ((shipment.getSHI_ExtraId4() == null) || !shipment.getSHI_ExtraId4().equals(value)) {
                    Change c = (Change) tmpChange;
                    c.setValue(value);
                    c.setSelectedValue(value);
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case SHI_ExtraId5:
                if ((shipment.getSHI_ExtraId5() == null) || !shipment.getSHI_ExtraId5().equals(value)) {
                    Change c = (Change) tmpChange;
                    c.setValue(value);
                    c.setSelectedValue(value);
                    mAdapter.notifyDataSetChanged();
                }
                break;
            // Numeric and date element types are ignored here.
            default:
                break;
        }
    }

    @SuppressWarnings("unchecked")
    private ShipmentChange EnableSave() {
        // Called on every adapter refresh and again on exit. It builds a fresh ShipmentChange each
        // time, adding one entry for every Change whose isChanged is true, and returns it so
        // SaveOrCancel saves exactly what the button state was based on.
        final ShipmentChange sc = new ShipmentChange();
        for (Change<?, ShipmentChangeValue.CET_ChangeElementType> tmpChange : mChanges) {
            if (tmpChange.isChanged()) {
                // A Date is recognized by the runtime class of its current value, and its selected
                // value is sent. Every other type sends its current value.
                if (tmpChange.getValue().getClass() == Date.class) {
                    sc.addChangedValue(tmpChange.getType(), 0, 0, 0, 0, tmpChange.getSelectedValue());
                } else {
                    sc.addChangedValue(tmpChange.getType(), 0, 0, 0, 0, tmpChange.getValue());
                }
            }
        }
        // Save is clickable exactly when at least one entry was collected. With an empty list,
        // nothing is collected and the button stays off.
        btnSave.setEnabled(sc.getShipmentChangeValues().size() > 0);
        return sc;
    }

    @Override
    public void finish() {
        // Save the changes
        SaveOrCancel(false);
    }

    /**
     * force is true for the Save button and false for finish(). With no changes, it cancels. With
     * changes and force, it saves at once. Without force, it prompts or saves silently depending
     * on mShowDialogOnExit.
     */
    private void SaveOrCancel(boolean force) {
        // Save the changes
        final ShipmentChange sc = EnableSave();
        if (sc.getShipmentChangeValues().size() > 0) { // Changes made
            if (force) {
                ChangesList.shipmentChange = sc;
                setResult(Activity.RESULT_OK);
                // Calls the superclass finish, because calling this.finish would re-enter
                // SaveOrCancel and loop.
                super.finish();
            } else {
                if (mShowDialogOnExit) {
                    // Yes saves, No discards, and Cancel leaves the activity open with its edits
                    // intact.
                    new AlertDialog.Builder(this)
                            .setIcon(R.mipmap.opterdrivericon)
                            .setTitle(R.string.would_you_like_to_save_changes)
                            .setPositiveButton(R.string.yes, (di, which) -> {
                                ChangesList.shipmentChange = sc;
                                setResult(Activity.RESULT_OK);
                                // Inside the lambda, super still refers to ChangesList's
                                // superclass, so this skips the overridden finish just as the
                                // other exits do.
                                super.finish();
                            })
                            .setNegativeButton(R.string.no, (di, which) -> {
                                shipmentChange = null;
                                setResult(Activity.RESULT_CANCELED);
                                ChangesList.super.finish();
                            })
                            .setNeutralButton(R.string.cancel, (di, which) -> { // Keep the activity open
                            })
                            .create()
                            .show();
                } else {
                    // With the prompt turned off, leaving saves pending changes without asking.
                    shipmentChange = sc;
                    setResult(Activity.RESULT_OK);
                    super.finish();
                }
            }
        } else {
            // Nothing changed, so the caller gets a null shipmentChange and RESULT_CANCELED.
            shipmentChange = null;
            setResult(Activity.RESULT_CANCELED);
            super.finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the binding made in onCreate, after the superclass has done its own teardown.
        mBinding.doUnbindService();
    }

    /**
     * Resets both static fields so a later use of the screen starts without the previous shipment
     * or result.
     */
    public static void clear() {
        shipment = null;
        shipmentChange = null;
    }

    /**
     * Draws each Change as two lines, its name above its value. It overrides notifyDataSetChanged
     * so that any redraw also refreshes the Save button.
     */
    private class ChangeAdapter extends ArrayAdapter<Change<?, ShipmentChangeValue.CET_ChangeElementType>> {
        /**
         * The same list as mChanges, so the rows always reflect the activity's entries and their
         * order.
         */
        private ArrayList<Change<?, ShipmentChangeValue.CET_ChangeElementType>> items;

        private ChangeAdapter(Context context, int textViewResourceId,
                              ArrayList<Change<?, ShipmentChangeValue.CET_ChangeElementType>> items) {
            super(context, textViewResourceId, items);
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when the list offers one and inflates a new one only when
            // needed.
            View v = convertView;
            Change<?, ShipmentChangeValue.CET_ChangeElementType> tmpChange = items.get(position);
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflates the app's own two-line layout, which must contain the platform's text1
                // and text2 ids used below.
                v = vi.inflate(R.layout.simple_list_item_2, null);
            }
            if (tmpChange != null) {
                TextView bt = v.findViewById(android.R.id.text1);
                bt.setTextColor(Color.BLACK);
                TextView tt = (TextView) v.findViewById(android.R.id.text2);
                tt.setTextColor(Color.BLACK);
                // A fresh rounded background is set on every bind, because recycled rows would
                // otherwise keep a fill color from whatever Change they showed before.
                v.setBackgroundDrawable(Util.getBackgroundRoundedItemDrawable());
                bt.setText(tmpChange.getName());
                // Required rows and rows with a selected value get a fill: white while the value
                // is null or an empty string, colored once it holds something. mutate() keeps
                // setColor from reaching other drawables that share the same constant state.
                if (tmpChange.isRequired() || tmpChange.getSelectedValue() != null) {
                    GradientDrawable dr = (GradientDrawable) v.getBackground();
                    dr.mutate();
                    if (tmpChange.getValue() == null || tmpChange.getValue().toString().equals("")) {
                        dr.setColor(Color.WHITE);
                    } else {
                        dr.setColor(Color.argb(255, 0, 158, 115));
                    }
                    v.setBackgroundDrawable(dr);
                }
                // The dash is the fallback text whenever no value can be shown.
                String s = "-";
                // Dates are shown from the initial value in the device's default date format. A
                // date that Util.isNullDate flags is shown as a dash instead.
                if (tmpChange.getInitialValue() != null && tmpChange.getValue().getClass() == Date.class) {
                    s = SimpleDateFormat.getDateInstance().format(tmpChange.getInitialValue());
                    s = Util.isNullDate((Date) tmpChange.getInitialValue()) ? "-" : s;
                    tt.setText(s);
                } else if (tmpChange.getValue() != null && tmpChange.getValue().getClass() == BigDecimal.class
                        && tmpChange.ChooseHoursMinutes()) {
                    s = Util.getTimeHourAndMinutesString((BigDecimal) tmpChange.getValue());
                    tt.setText(s);
                } else if (tmpChange.getValue() != null) {
                    // All other values, including the package count and text, are shown with
                    // String.valueOf.
                    s = String.valueOf(tmpChange.getValue());
                    tt.setText(s);
                } else {
                    tt.setText(s);
                }
            }
            return v;
        }

        @Override
        public void notifyDataSetChanged() {
            // Recomputes the Save button before the redraw, so every edit path that refreshes the
            // list also updates whether Save is enabled.
            EnableSave();
            super.notifyDataSetChanged();
        }
    }
}
