/*
 * Builds and shows three picker dialogs: a driver-or-vehicle chooser for the logged-in device, a
 * chooser that hands shipments to another driver or vehicle, and a hub (terminal) chooser. Each
 * picker first builds a list of IndexableListViewItem rows from the logon information, the data
 * container or preferences. It then inflates the shared indexablelistviewlayout on the UI thread
 * and wires OK, Cancel and row clicks to the adapter's selected position. The secondary-resource
 * and hub choices go back through listener fields set on the instance, and shipment handover calls
 * the server on a worker thread. Hub picks are counted in SharedPreferences as JSON, and the top
 * three feed a "most used" section.
 */
package com.evvatro.driver.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvatro.driver.AlphanumericComparator;
import com.evvatro.driver.CommunicationBinding;
import com.evvatro.driver.ContentAdapter;
import com.evvatro.driver.IResource;
import com.evvatro.driver.R;
import com.evvatro.driver.corefunctionality.syncdata.data.LogonInformation;
import com.evvatro.driver.data.ObjectList;
import com.evvatro.driver.syncdata.Hub;
import com.evvatro.driver.syncdata.Key;
import com.evvatro.driver.syncdata.Resource;
import com.evvatro.driver.syncdata.ResourceStatusLog;
import com.evvatro.driver.syncdata.Shipment;
import com.evvatro.driver.syncdata.Vehicle;
import com.evvatro.driver.widget.IndexableListViewItem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Resources {

    /**
     * Orders items by their toString text using AlphanumericComparator, creating a new comparator
     * instance on every comparison.
     */
    private static Comparator<IResource> alphanumericComparator = (hubOne, hubTwo) -> {
        AlphanumericComparator amc = new AlphanumericComparator();

        return amc.compare(hubOne.toString(),hubTwo.toString());
    };

    /**
     * Same ordering as the IResource comparator, typed for Hub.
     */
    private static Comparator<Hub> alphanumericComparatorHub = (hubOne, hubTwo) -> {
        AlphanumericComparator amc = new AlphanumericComparator();

        return amc.compare(hubOne.toString(),hubTwo.toString());
    };

    /**
     * Static, so it is shared by every instance. A new secondary-resource dialog is shown only
     * while this is null, and it is reset to null whenever the dialog is dismissed so the next
     * call can show one again.
     */
    private static AlertDialog chooseSecondaryResourceDialog;
    /**
     * The OK and Cancel handlers in secondaryResourceChooser2 call this without a null check, so
     * it must be set before the dialog's buttons can be pressed.
     */
    OnChooseSecondaryResourceListener mSecondaryResourceListnerCallback;

    public interface OnChooseSecondaryResourceListener {
        /**
         * Receives the office id, resource id and vehicle id to use, plus the logon's ACD guid as
         * the access code.
         */
        void onSecondaryResourceChoosen(int offId, int resId, int vhcId, String accessCode);
    }

    public void setOnSecondaryResourceChoosenListener(OnChooseSecondaryResourceListener callback) {
        this.mSecondaryResourceListnerCallback = callback;
    }

    OnChooseHubListener mHubListnerCallback;

    public interface OnChooseHubListener {
        /**
         * The Cancel button of chooseHUB reports all zeros and a null shipment list, so
         * implementations must treat a zero hub id as "no hub chosen".
         */
        void onHubChoosen(int huBOff_Id, int huBId, int deviceOff_ID, int resId, int vhcId, List<Shipment> shipmentsList);
    }

    public void setOnHubChoosenListener(OnChooseHubListener callback) {
        this.mHubListnerCallback = callback;
    }

    /**
     * A device with no external supplier (id 0) is governed by the ChooseVehicle flag, and a
     * supplier device by ChooseVehicleIfSupplier. For example, supplier id 0 with ChooseVehicle
     * false gives false whatever the supplier flag says.
     */
    public static boolean canChooseSecondaryResource(final CommunicationBinding binding) {
        LogonInformation li = binding.getLogonInformation();
        return (li.getExternalSupplierId() == 0 && li.isOFF_ChooseVehicle()) || (li.getExternalSupplierId() != 0 && li.isOFF_ChooseVehicleIfSupplier());
    }

    /**
     * Picks the "optional" flag that matches the supplier status; the result makes the chooser
     * dialog cancelable and enables its Cancel button.
     */
    public static boolean optionalToChooseSecondaryResource(final CommunicationBinding binding) {
        LogonInformation li = binding.getLogonInformation();
        return li.getExternalSupplierId() == 0 ? li.isOFF_ChooseVehicleOptional() : li.isOFF_ChooseVehicleIfSupplierOptional();
    }

    /**
     * On a vehicle device the list holds the given resources (drivers), otherwise the given
     * vehicles. The row that matches the latest status log, or failing that the last stored
     * choice, is preselected. The UI work is posted with runOnUiThread, and the OK handler locks
     * on the caller's singelton object.
     */
    public void secondaryResourceChooser2(final Activity activity, final CommunicationBinding binding, AtomicBoolean singelton, final List<Resource> pResources, final List<Vehicle> pVehicles) {

            // An atomic holder, so the UI-thread lambda can read the position computed here; -1
            // means no row matched.
            final AtomicInteger selectedPosition = new AtomicInteger();

            final LogonInformation li = binding.getLogonInformation();
            SharedPreferences resourcePrefs = activity.getSharedPreferences("RECENT_PREFERENCES_CREDENTIALS", Context.MODE_PRIVATE);

            // When choosing is not allowed, nothing is shown and the listener is never called.
            if (!Resources.canChooseSecondaryResource(binding))
                return;


            final List<IndexableListViewItem> items = new ArrayList<>();

            if (li.isVehicleDevice()) {
                for (Resource resource : pResources) {
                    IndexableListViewItem lvItem = new IndexableListViewItem(resource.OFF_Id, resource.toString(), resource.RES_Id, false, false);
                    items.add(lvItem);
                }
            } else {
                for (Vehicle vehicle : pVehicles) {
                    IndexableListViewItem lvItem = new IndexableListViewItem(vehicle.OFF_Id, vehicle.toString(), vehicle.VHC_Id, false, false);
                    items.add(lvItem);
                }
            }

            // Sorting happens before any header rows are inserted, so the headers added below stay
            // on top.
            Collections.sort(items);

            ResourceStatusLog resourceStatusLog = binding.getServerProxy().getDataContainer().getLatestResourceStatusLog();

            // A probe item built from the latest status log's office id and its resource or
            // vehicle id, depending on the device type. FindObjectInList returns the index of the
            // matching row or -1.
            final IndexableListViewItem matchingItem = new IndexableListViewItem(resourceStatusLog.getOFF_Id(), "", li.isVehicleDevice() ? resourceStatusLog.getRSL_RES_Id() : resourceStatusLog.getRSL_VHC_Id(), false, false);

            selectedPosition.set(matchingItem.FindObjectInList(items));

            if (selectedPosition.get() == -1) {
                // Fallback to the ids saved by the last OK press; a missing preference defaults to
                // 0.
                final IndexableListViewItem matchingItemRecents = new IndexableListViewItem(resourcePrefs.getInt("RECENT_OFF_Id", 0), "", resourcePrefs.getInt(li.isVehicleDevice() ? "RECENT_RES_Id" : "RECENT_VHC_Id", 0), false, false);

                selectedPosition.set(matchingItemRecents.FindObjectInList(items));

            }
            // On a match the list gets three rows in front: the "latest" header at 0, a copy of
            // the matched row at 1, and the "all" header at 2. For example, a match at index 4
            // yields latest, copy, ALL, then the full sorted list with the original row now at
            // index 7.
            if (selectedPosition.get() > -1 && (selectedPosition.get() < items.size())) {
                final IndexableListViewItem item = items.get(selectedPosition.get());
                final IndexableListViewItem recentListItem = new IndexableListViewItem(0, activity.getString(R.string.latest), 0, true, true);
                final IndexableListViewItem recentLogonId = new IndexableListViewItem(item.getOFF_Id(), item.toString(), item.getId(), false, true);
                items.add(0, new IndexableListViewItem(0, activity.getString(R.string.all_capital), 0, true, true));
                items.add(0, recentLogonId);
                items.add(0, recentListItem);
            }

            // An array, so the UI lambda can fill in the buttons after inflation and the click
            // handlers can reach each other.
            final Button[] buttons = new Button[2];

            boolean cancelable = optionalToChooseSecondaryResource(binding);

            // With no rows, no dialog appears and the listener is not called.
            if (items.size() > 0) {
                activity.runOnUiThread(() -> {
                    final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity).setInverseBackgroundForced(true);
                    final LayoutInflater inflater = activity.getLayoutInflater();
                    final View indexableListViewLayout = inflater.inflate(R.layout.indexablelistviewlayout, null);
                    final ContentAdapter contentAdapter = new ContentAdapter(activity, R.layout.simple_list_item_1_white, items);

                    dialogBuilder.setView(indexableListViewLayout);
                    dialogBuilder.setCancelable(cancelable);
                    // Clears the shared static so a later call can show a new dialog.
                    dialogBuilder.setOnDismissListener(d -> chooseSecondaryResourceDialog = null);
                    ListView indexableListViewContent = indexableListViewLayout.findViewById(R.id.listview);
                    indexableListViewContent.setAdapter(contentAdapter);
                    indexableListViewContent.setFastScrollEnabled(true);
                    TextView header = indexableListViewLayout.findViewById(R.id.tvHeader);
                    header.setText(activity.getString(li.isVehicleDevice() ? R.string.choose_driver : R.string.choose_vehicle));

                    buttons[0] = indexableListViewLayout.findViewById(R.id.btnChooseOk);
                    buttons[1] = indexableListViewLayout.findViewById(R.id.btnChooseCancel);
                    buttons[1].setEnabled(cancelable);

                    // Position 1 is the copied recent row inserted above, so the remembered choice
                    // starts selected and OK is enabled.
                    if (selectedPosition.get() != -1) {
                        contentAdapter.setSelectedPosition(1);
                        buttons[0].setEnabled(true);
                    }
                    // If a chooser dialog is already open, this call's dialog is built but never
                    // shown.
                    if (chooseSecondaryResourceDialog == null) {
                        chooseSecondaryResourceDialog = dialogBuilder.show();
                    }

                    buttons[0].setOnClickListener(v -> {

                        // Serializes the OK handling with any other code that locks the same
                        // object passed in by the caller.
                        synchronized (singelton) {

                            SharedPreferences.Editor prefsEditor = resourcePrefs.edit();
                            SharedPreferences credentialsPrefs = activity.getSharedPreferences("Credentials", Context.MODE_PRIVATE);
                            SharedPreferences.Editor credentialsPrefsEditor = credentialsPrefs.edit();

                            int offId;
                            int resId;
                            int vhcId;

                            // A vehicle device keeps its own vehicle and office and stores the
                            // chosen driver in both the logon information and the "Credentials"
                            // preferences; commit writes synchronously before the callback runs.
                            if (li.isVehicleDevice()) {
                                offId = li.getVHC_OFF_Id();
                                // The adapter's selected position indexes the full list, header
                                // rows included; headers cannot be selected because the row-click
                                // handler skips them.
                                resId = items.get(contentAdapter.getSelectedPosition()).getId();

                                li.setRES_Id(resId);
                                vhcId = li.getVHC_Id();

                                credentialsPrefsEditor.putInt("RES_OFF_Id", offId);
                                credentialsPrefsEditor.putInt("RES_Id", resId);

                                credentialsPrefsEditor.commit();
                            } else {
                                // A driver device keeps its resource and office and stores the
                                // chosen vehicle instead.
                                offId = li.getRES_OFF_Id();
                                resId = li.getRES_Id();
                                vhcId = items.get(contentAdapter.getSelectedPosition()).getId();

                                li.setVHC_Id(vhcId);

                                credentialsPrefsEditor.putInt("VHC_OFF_Id", offId);
                                credentialsPrefsEditor.putInt("VHC_Id", vhcId);

                                credentialsPrefsEditor.commit();
                            }

                            // All three ids are stored, so the fallback lookup in the next call
                            // works for either device type.
                            prefsEditor.putInt("RECENT_OFF_Id", offId);
                            prefsEditor.putInt("RECENT_RES_Id", resId);
                            prefsEditor.putInt("RECENT_VHC_Id", vhcId);

                            prefsEditor.commit();

                            // Dismissing also fires the dismiss listener, which clears the same
                            // static.
                            if (chooseSecondaryResourceDialog != null) {
                                chooseSecondaryResourceDialog.dismiss();
                                chooseSecondaryResourceDialog = null;
                            }
                            mSecondaryResourceListnerCallback.onSecondaryResourceChoosen(offId, resId, vhcId, li.getACD_Guid());
                        }
                    });

                    buttons[1].setOnClickListener(v -> {

                        if (chooseSecondaryResourceDialog != null) {
                            chooseSecondaryResourceDialog.dismiss();
                            chooseSecondaryResourceDialog = null;
                        }
                        // Cancel reports the logon's current ids unchanged, using the ACD office
                        // id rather than the vehicle or resource office.
                        mSecondaryResourceListnerCallback.onSecondaryResourceChoosen(li.getACD_OFF_Id(), li.getRES_Id(), li.getVHC_Id(), li.getACD_Guid());

                    });

                    indexableListViewContent.setOnItemClickListener((parent, view, position, id) -> {

                        // Header rows ("latest", "all") cannot become the selection.
                        if (!items.get(position).isHeader()) {

                            buttons[0].setEnabled(true);
                            contentAdapter.setSelectedPosition(position);

                        }
                    });
                });

            }

    }

    /**
     * Wraps a single shipment into a list and delegates.
     */
    public static void giveAwayShipmentChooser(final Activity activity, final CommunicationBinding binding, final Shipment pShipment) {

        ArrayList<Shipment> shipments = new ArrayList<>();

        shipments.add(pShipment);

        giveAwayShipmentChooser(activity, binding, shipments);
    }

    /**
     * Lists the other active drivers or vehicles. On OK it calls assignShipmentToResource on a
     * worker thread while a progress spinner blocks the dialog. Success closes the dialog, and
     * failure shows an alert and leaves the chooser open for another try.
     */
    public static void giveAwayShipmentChooser(final Activity activity, final CommunicationBinding binding, final List<Shipment> pShipmentsToAssign) {

            final LogonInformation li = binding.getLogonInformation();
            final List<IndexableListViewItem> items = new ArrayList<>();

            // A one-element array, so the UI lambdas can read the flag computed here.
            final boolean[] assignToVehicle = new boolean[1];
            assignToVehicle[0] = false;

            // When neither assign flag is set (each null or false), the device type decides.
            // Otherwise vehicles are listed only when AssignToVehicle is true.
            if (!Boolean.TRUE.equals(li.getAssignToDriver()) && !Boolean.TRUE.equals(li.getAssignToVehicle())) {
                assignToVehicle[0] = li.isVehicleDevice();
            } else {
                // For example, AssignToDriver true with AssignToVehicle null lists drivers even on
                // a vehicle device.
                if (Boolean.TRUE.equals(li.getAssignToVehicle()))
                    assignToVehicle[0] = true;
            }

            if (!assignToVehicle[0]) {

                for (Resource resource : binding.getServerProxy().getDataContainer().getResources()) {
                    // Skips the logged-in resource and keeps only active drivers. When
                    // ShowOnlySuppliersVehicles is set, it also requires the same external
                    // supplier id as the logon.
                    if ((resource.getRES_Id() != li.getRES_Id()) && resource.getRES_Active() && resource.getRES_Driver() && (!li.isOFF_ShowOnlySuppliersVehicles() || (resource.getRES_ExternalSupplierId() == li.getExternalSupplierId()))) {
                        IndexableListViewItem lvItem = new IndexableListViewItem(resource.getOFF_Id(), resource.toString(), resource.getRES_Id(), false, false);
                        items.add(lvItem);
                    }
                }

            } else {

                for (Vehicle vehicle : binding.getServerProxy().getDataContainer().getVehicles()) {
                    // Vehicle filter: the same rules without the driver flag, excluding the
                    // logon's own vehicle.
                    if ((vehicle.getVHC_Id() != li.getVHC_Id()) && vehicle.getVHC_Active() && (!li.isOFF_ShowOnlySuppliersVehicles() || (vehicle.getVHC_ExternalSupplierId() == li.getExternalSupplierId()))) {
                        IndexableListViewItem lvItem = new IndexableListViewItem(vehicle.getOFF_Id(), vehicle.toString(), vehicle.getVHC_Id(), false, false);
                        items.add(lvItem);
                    }
                }
            }

            // No header rows are added here, so every position is a selectable entity.
            Collections.sort(items);

            if (items.size() > 0) {
                activity.runOnUiThread(() -> {
                    final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity).setInverseBackgroundForced(true);
                    final LayoutInflater inflater = activity.getLayoutInflater();
                    final View indexableListViewLayout = inflater.inflate(R.layout.indexablelistviewlayout, null);
                    final ContentAdapter contentAdapter = new ContentAdapter(activity, R.layout.simple_list_item_1_white, items);

                    dialogBuilder.setView(indexableListViewLayout);
                    dialogBuilder.setCancelable(true);

                    final ListView indexableListViewContent = indexableListViewLayout.findViewById(R.id.listview);
                    indexableListViewContent.setAdapter(contentAdapter);
                    indexableListViewContent.setFastScrollEnabled(true);
                    final TextView header = indexableListViewLayout.findViewById(R.id.tvHeader);
                    header.setText(activity.getString(assignToVehicle[0] ? R.string.choose_vehicle : R.string.choose_driver));

                    final Button buttons[] = new Button[2];

                    buttons[0] = indexableListViewLayout.findViewById(R.id.btnChooseOk);
                    buttons[1] = indexableListViewLayout.findViewById(R.id.btnChooseCancel);
                    buttons[1].setEnabled(true);

                    // This dialog is local to the call and not the shared static, so several
                    // handover choosers can be open independently.
                    final AlertDialog dialog = dialogBuilder.show();

                    buttons[0].setOnClickListener(v -> {

                            // The side not being chosen keeps the logon's office id with a zero
                            // id. For example, choosing a driver sends the chosen office and
                            // resource ids, the logon VHC_OFF_Id and vehicle id 0.
                            int offId = li.getRES_OFF_Id();
                            int vhcOffId = li.getVHC_OFF_Id();
                            int resId = 0, vhcId = 0;

                            if (!assignToVehicle[0]) {
                                offId = items.get(contentAdapter.getSelectedPosition()).getOFF_Id();
                                resId = items.get(contentAdapter.getSelectedPosition()).getId();
                            } else {
                                vhcOffId = items.get(contentAdapter.getSelectedPosition()).getOFF_Id();
                                vhcId = items.get(contentAdapter.getSelectedPosition()).getId();
                            }

                            final RelativeLayout layout = indexableListViewLayout.findViewById(R.id.indexablerelativelayout);
                            final ProgressBar progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleLarge);

                            // A 100 by 100 pixel spinner centred over the list.
                            final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100, 100);
                            params.addRule(RelativeLayout.CENTER_IN_PARENT);
                            layout.addView(progressBar, params);
                            progressBar.setVisibility(View.VISIBLE);

                            // The list and OK stay disabled while the request runs, so the same
                            // handover cannot be sent twice.
                            indexableListViewContent.setEnabled(false);
                            buttons[0].setEnabled(false);

                            // Copies into effectively final locals, because the worker lambda
                            // cannot capture the reassigned variables.
                            int finalVhcOffId = vhcOffId;
                            int finalVhcId = vhcId;
                            int finalOffId = offId;
                            int finalResId = resId;
                            final Thread tr = new Thread(() -> {
                                    // A network call made off the UI thread; only its boolean
                                    // result is used.
                                    final boolean success = binding.getServerProxy().assignShipmentToResource(pShipmentsToAssign, finalVhcOffId, finalVhcId, finalOffId, finalResId);

                                activity.runOnUiThread(() -> {
                                    // If the user closed the dialog meanwhile, the result is
                                    // dropped and no alert appears.
                                    if (dialog.isShowing()) {

                                        progressBar.setVisibility(View.GONE);
                                        indexableListViewContent.setEnabled(true);
                                        buttons[0].setEnabled(true);

                                        if (!success) {
                                            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity).setTitle(R.string.assignment_failed).setMessage(R.string.assignment_failed_message).setNeutralButton(R.string.ok, (dialog1, which) -> {
                                            });

                                            AlertDialog alertDialog = alertDialogBuilder.create();

                                            alertDialog.show();
                                        } else {
                                            // On success the dialog closes; on failure the
                                            // controls were re-enabled above, so the user can pick
                                            // again.
                                            dialog.dismiss();
                                        }
                                    }
                                });

                            });
                            tr.start();
                    });

                    buttons[1].setOnClickListener(v -> {
                        dialog.dismiss();
                    });

                    indexableListViewContent.setOnItemClickListener((parent, view, position, id) -> {
                        buttons[0].setEnabled(true);
                        contentAdapter.setSelectedPosition(position);
                    });
                });
            }
    }

    /**
     * Combines three sections in this order: nearest hubs from Util.closestHUBs with a distance
     * suffix, up to three most-used hubs from preferences, then every active hub sorted. Each of
     * the first two gets a header only when non-empty, and the "all" header appears only when
     * something precedes it.
     */
    public void chooseHUB(final Activity activity, final CommunicationBinding binding, final List<Shipment> pShipmentsList) {

        final LogonInformation li = binding.getLogonInformation();
        final List<IndexableListViewItem> itemsTotal = new ArrayList<>();
        final List<IndexableListViewItem> nearbyHubs = new ArrayList<>();
        final List<IndexableListViewItem> allHubs = new ArrayList<>();
        final List<IndexableListViewItem> mostUsedHubs = new ArrayList<>();

        Location lastKnLocation = binding.getLastKnownLocation();

        List<Hub> hubs = Util.closestHUBs(lastKnLocation, binding.getServerProxy().getDataContainer().getHubs());

        for (Hub hub : hubs) {
            String distanceString = "";

            // Distance is shown only when both coordinates are nonzero, because a zero latitude or
            // longitude is treated as unset.
            if (hub.getHUB_Latitude().signum() != 0 && hub.getHUB_Longitude().signum() != 0) {

                // intValue truncates, and a suffix is added only above zero; for example 1234.7
                // becomes " 1234 " plus the short meter label, while 0.6 shows no distance.
                final Integer distance = Util.getDistanceToHub(lastKnLocation, hub).intValue();

                if (distance > 0)
                    distanceString = " " + distance + " " + activity.getString(R.string.meter_short);
            }

            IndexableListViewItem lvItem = new IndexableListViewItem(hub.getOFF_Id(), hub.getHUB_Name() + distanceString, hub.getHUB_Id(), false, true);
            nearbyHubs.add(lvItem);
        }

        for (Hub hub : binding.getServerProxy().getDataContainer().getHubs()) {
            if (hub.getHUB_Active()) {
                IndexableListViewItem lvItem = new IndexableListViewItem(hub.getOFF_Id(), hub.getHUB_Name(), hub.getHUB_Id(), false, false);
                allHubs.add(lvItem);
            }
        }

        //Load hubs from sharePrefs here, and add them to list if there is results.
        HashMap<String, Integer> mostUsedMap;
        // getMostUsedHubs returns null only when the stored JSON cannot be read, and then the
        // section is skipped.
        if ((mostUsedMap = getMostUsedHubs(activity)) != null) {

            List<Map.Entry<String, Integer>> sortedList;
            sortedList = findGreatest(mostUsedMap, 3);
            ObjectList<Hub> unconverted_hubs = binding.getServerProxy().getDataContainer().getHubs();

            for (Map.Entry<String, Integer> sortedMap : sortedList) {
                // Keys have the form "office,hub". For example, "3,17" becomes Key(3, 17, 0),
                // which looks up the hub; a key whose hub is no longer present is skipped.
                List<String> most_used_off_hub_id_keys = Arrays.asList(sortedMap.getKey().split(","));

                Key key = new Key(Integer.parseInt(most_used_off_hub_id_keys.get(0)), Integer.parseInt(most_used_off_hub_id_keys.get(1)), 0);
                Hub h = unconverted_hubs.get(key);

                if (h != null) {
                    IndexableListViewItem lvItem = new IndexableListViewItem(h.getOFF_Id(), h.getHUB_Name(), h.getHUB_Id(), false, true);
                    mostUsedHubs.add(lvItem);
                }
            }
        }

        // Only the full list is sorted; nearby hubs keep the order from closestHUBs and most-used
        // hubs stay in descending count order.
        Collections.sort(allHubs);


        if (nearbyHubs.size() > 0) {
            itemsTotal.add(new IndexableListViewItem(0, activity.getString(R.string.nearest), 0, true, true));
            itemsTotal.addAll(nearbyHubs);
        }

        if (mostUsedHubs.size() > 0) {
            itemsTotal.add(new IndexableListViewItem(0, activity.getString(R.string.most_used), 0, true, true));
            itemsTotal.addAll(mostUsedHubs);
        }

        if (itemsTotal.size() > 0) {
            itemsTotal.add(new IndexableListViewItem(0, activity.getString(R.string.all_capital), 0, true, true));
        }

        // The active-hub rows are always appended, so the dialog shows whenever any section or
        // active hub exists.
        itemsTotal.addAll(allHubs);

        if (itemsTotal.size() > 0) {
            activity.runOnUiThread(() -> {
                final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity).setInverseBackgroundForced(true);
                final LayoutInflater inflater = activity.getLayoutInflater();
                final View indexableListViewLayout = inflater.inflate(R.layout.indexablelistviewlayout, null);
                final ContentAdapter contentAdapter = new ContentAdapter(activity, R.layout.simple_list_item_1_white, itemsTotal);

                dialogBuilder.setView(indexableListViewLayout);
                // The dialog is not cancelable, so it closes only through OK or Cancel, and both
                // notify the hub listener.
                dialogBuilder.setCancelable(false);
                final ListView indexableListViewContent = indexableListViewLayout.findViewById(R.id.listview);
                indexableListViewContent.setAdapter(contentAdapter);
                indexableListViewContent.setFastScrollEnabled(true);
                final TextView header = indexableListViewLayout.findViewById(R.id.tvHeader);
                header.setText(activity.getString(R.string.choose_terminal));

                final Button buttons[] = new Button[2];

                buttons[0] = indexableListViewLayout.findViewById(R.id.btnChooseOk);
                buttons[1] = indexableListViewLayout.findViewById(R.id.btnChooseCancel);
                buttons[1].setEnabled(true);

                final AlertDialog dialog = dialogBuilder.show();

                buttons[0].setOnClickListener(v -> {

                        final int huBOff_Id = itemsTotal.get(contentAdapter.getSelectedPosition()).getOFF_Id();
                        final int huBId = itemsTotal.get(contentAdapter.getSelectedPosition()).getId();
                        // The device's own office is the vehicle office on a vehicle device and
                        // the resource office otherwise.
                        final int deviceOff_ID = li.isVehicleDevice() ? li.getVHC_OFF_Id() : li.getRES_OFF_Id();
                        final int resId = li.getRES_Id();
                        final int vhcId = li.getVHC_Id();

                        // The usage count is updated before the listener runs, so the choice
                        // counts toward "most used" next time.
                        saveAndUpdateRecentHubs(activity, huBOff_Id, huBId);

                        mHubListnerCallback.onHubChoosen(huBOff_Id, huBId, deviceOff_ID, resId, vhcId, pShipmentsList);
                        dialog.dismiss();
                });

                buttons[1].setOnClickListener(v -> {
                    dialog.dismiss();
                    // The listener is called with zeros and null to signal that no hub was chosen.
                    mHubListnerCallback.onHubChoosen(0, 0, 0, 0, 0, null);
                });

                indexableListViewContent.setOnItemClickListener((parent, view, position, id) -> {

                    // Section headers cannot become the selection.
                    if (!itemsTotal.get(position).isHeader()) {

                        buttons[0].setEnabled(true);
                        contentAdapter.setSelectedPosition(position);

                    }
                });
            });
        }
    }

    /**
     * Increments the count for the "office,hub" key and rewrites the whole map as a JSON array of
     * {OFF_Id_HUB_Id, Count} objects. For example, a stored count of 2 for "3,17" becomes 3, and a
     * new pair starts at 1. When the stored data cannot be read, nothing is saved. apply writes in
     * the background.
     */
    public void saveAndUpdateRecentHubs(Activity activity, final int HUBOffId, final int HUBId) {
        try {
            HashMap<String, Integer> mostUSedHubsMap;

            if ((mostUSedHubsMap = getMostUsedHubs(activity)) != null) {

                final Integer countOfPreviousUsed;
                final String offId_hubID;

                if ((countOfPreviousUsed = mostUSedHubsMap.get(offId_hubID = HUBOffId + "," + HUBId)) != null) {
                    mostUSedHubsMap.put(offId_hubID, countOfPreviousUsed + 1);
                } else {
                    mostUSedHubsMap.put(offId_hubID, 1);

                }

                JSONArray parentObject = new JSONArray();

                for (String key : mostUSedHubsMap.keySet()) {
                    JSONObject childObject = new JSONObject();
                    childObject.put("OFF_Id_HUB_Id", key);
                    childObject.put("Count", mostUSedHubsMap.get(key));

                    parentObject.put(childObject);
                }

                activity.getSharedPreferences("MOST_USED_HUBS", Context.MODE_PRIVATE).edit().putString("mostUsedHubs", parentObject.toString()).apply();
            }

        } catch (JSONException ignored) {

        }
    }

    /**
     * Returns an empty map when nothing is stored, and null when the stored text or any entry
     * fails to parse.
     */
    private HashMap<String, Integer> getMostUsedHubs(Activity activity) {

        try {

            String get_off_id_hub_Id = activity.getSharedPreferences("MOST_USED_HUBS", Context.MODE_PRIVATE).getString("mostUsedHubs", "");
            HashMap<String, Integer> hashMap = new HashMap<>();

            if (!TextUtils.isEmpty(get_off_id_hub_Id)) {
                JSONArray jsonArray = new JSONArray(get_off_id_hub_Id);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);

                    String offId_hubID = object.getString("OFF_Id_HUB_Id");

                    Integer count = object.getInt("Count");

                    hashMap.put(offId_hubID, count);
                }
            }
            return hashMap;

        } catch (Exception e) {

            e.printStackTrace();

        }

        return null;
    }

    // Generic function that takes K and V as type parameters and
    // Map as parameter;
    private static <K, V extends Comparable<? super V>> List<Map.Entry<K, V>> findGreatest(
            HashMap<String, V> map, int n) {
        // Orders entries by ascending value, so the priority queue's head is always the smallest
        // count kept.
        Comparator<? super Map.Entry<String, V>> comparator =
                (Comparator<Map.Entry<String, V>>) (e0, e1) -> {
                    V v0 = e0.getValue();
                    V v1 = e1.getValue();

                    return v0.compareTo(v1);
                };


        // A min-heap capped at n: after each offer the smallest entries are removed until at most
        // n remain, leaving the n largest. Which of several equal counts survives is not fixed by
        // this ordering.
        PriorityQueue<Map.Entry<String, V>> highest =
                new PriorityQueue<>(n, comparator);

        // Iterate through the map
        for (Map.Entry<String, V> entry : map.entrySet()) {
            highest.offer(entry);

            // For example, counts {a:5, b:1, c:3, d:4} with n = 3 evict b and keep a, c and d.
            while (highest.size() > n) {
                highest.poll();
            }
        }

        // Polling empties the heap in ascending order; the descending sort below turns the example
        // into a(5), d(4), c(3).
        List<Map.Entry<K, V>> result = new ArrayList();

        while (highest.size() > 0) {
            // An unchecked cast from String keys to K; the only caller uses K = String.
            result.add((Map.Entry<K, V>) highest.poll());
        }
        //sort here
        Collections.sort(result, new ValueComparator<K, V>());

        return result;
    }

    /**
     * Sorts entries by value in descending order by comparing the second entry's value against the
     * first's.
     */
    private static final class ValueComparator<K, V extends Comparable<? super V>> implements Comparator<Map.Entry<K, V>> {

        @Override
        public int compare(Map.Entry<K, V> o1, Map.Entry<K, V> o2) {
            return o2.getValue().compareTo(o1.getValue());
        }
    }
}
