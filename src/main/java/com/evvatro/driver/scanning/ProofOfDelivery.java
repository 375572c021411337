/*
 * Collects a proof of delivery (POD) for a set of shipments or scanned items. The POD holds a main
 * type, an optional sub type, a signature, a receiver name, a remark, a comment, a package count
 * and an image. Callers first load the type lists and the shipments or scan rows into static
 * fields, then start this screen. onCreate builds one Change row per field once the service
 * binding is ready, and checkAndSetRequiredChanges works out which rows are mandatory from the
 * customer flags and the chosen type. Signature, barcode and picture capture run in other
 * activities and return through onActivityResult. On save, the answers are written back into
 * static fields that the caller reads after the activity finishes; clear resets them.
 */
package com.evvatro.driver.scanning;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PointF;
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.evvatro.driver.AlphanumericComparator;
import com.evvatro.driver.BarcodeScannerActivity;
import com.evvatro.driver.Change;
import com.evvatro.driver.CommunicationBinding;
import com.evvatro.driver.IChange;
import com.evvatro.driver.MainView;
import com.evvatro.driver.MySpinner;
import com.evvatro.driver.NumberPickerDialog;
import com.evvatro.driver.R;
import com.evvatro.driver.TextViewDialog;
import com.evvatro.driver.data.ProofOfDeliveryData;
import com.evvatro.driver.data.ScanResultDelivery;
import com.evvatro.driver.data.ScanResultDeliveryPackage;
import com.evvatro.driver.drawing.FingerPaint;
import com.evvatro.driver.scanning.scanner.NewlandNFT10.NewlandNFT10;
import com.evvatro.driver.scanning.scanner.Scanner;
import com.evvatro.driver.syncdata.Address;
import com.evvatro.driver.syncdata.DefaultPodType;
import com.evvatro.driver.syncdata.Setting;
import com.evvatro.driver.syncdata.Shipment;
import com.evvatro.driver.syncdata.ShipmentPodSuggestion;
import com.evvatro.driver.syncdata.ShipmentStatus;
import com.evvatro.driver.utility.Util;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The screen also acts as the listener for number and text dialogs and for a hardware barcode
 * scanner. Each listener gets the Change row to update, so a single callback serves every row.
 */
public class ProofOfDelivery extends ListActivity implements NumberPickerDialog.OnNumberSetListener<ProofOfDelivery.PodProperty>, TextViewDialog.OnTextSetListener<ProofOfDelivery.PodProperty>, Scanner.OnBarcodeScannedListener
{
    /**
     * Intent extra key. When the extra is false, leaving through finish saves a complete POD
     * without asking first.
     */
    public static final String SHOW_DIALOG_ON_EXIT = "DialogOnExit";
    /**
     * Main and sub POD types filled by loadDefaultPodTypes. Sub types point to their main type
     * through getId_Main.
     */
    public static List<ProofOfDelivery.PodType> podTypes = new ArrayList<ProofOfDelivery.PodType>();
    public static List<ProofOfDelivery.PodType> subPodTypes = new ArrayList<ProofOfDelivery.PodType>();
    /**
     * The static answer fields below outlive a single activity instance. saveResult writes them,
     * clear resets them, and onCreate uses them to restore the rows when the screen is reopened
     * with a saved main type.
     */
    public static PodType podType;
    public static PodType subPodType;
    public static String signature;
    public static String name = null;
    public static String remark = null;
    public static String comment = null;
    public static Integer packageCount = null;
    /**
     * The boxed picture bytes belong to the image row; byteArray is the primitive copy made in
     * SaveOrCancel for callers.
     */
    public static Byte[] bytePicture = null;
    public static byte[] byteArray = null;
    /**
     * Only one of scandatas and shipments is non-null at a time, because each setter nulls the
     * other; the one set last wins.
     */
    private static List<ScanData> scandatas;
    private static List<Shipment> shipments;
    /**
     * The drawn signature strokes, kept statically so FingerPaint can show the earlier signature
     * when the row is opened again.
     */
    private static List<Path> mSignaturePath;
    /**
     * Distinct customer default POD type IDs across the current shipments or scan rows. Only a
     * single distinct value triggers a preselection in onCreate.
     */
    private static ArrayList<Integer> mCustomerSettingDefaultPod;
    /**
     * Records which kind of result onActivityResult should expect (image, comment scan or
     * signature), stored as a PodProperty ordinal. PodAdapter's constructor resets it to -1.
     */
    private static int intentType;
    private static final int GALLERY_REQUEST = 999;
    private static final int CAMERA_REQUEST = 888;
    private static final int CAMERA_SCAN_PERMISSION = 1;
    private static final int CAMERA_PICTURE_PERMISSION = 2;
    /**
     * Row order in this list matters: the list position of the signature and scan-comment rows is
     * used as the request code for their activities, and onActivityResult uses that code as an
     * index back into this list.
     */
    private final ArrayList<Change<?, PodProperty>> mChanges = new ArrayList<Change<?, PodProperty>>();
    private final CommunicationBinding mBinding = new CommunicationBinding();
    /**
     * The text box that receives hardware scanner input; onItemClick resets it to null on every
     * row click, so scans only land in the box of the dialog that is currently open.
     */
    EditText etTmp = null;
    /**
     * Backing list of the sub type spinner's adapter. It is cleared and refilled in place rather
     * than replaced, so the adapter keeps showing the same list object.
     */
    public List<PodType> filteredSubPodTypes = new ArrayList<>();
    private boolean mCustomerSettingRemarkMandatory;
    private boolean mCustomerSettingCommentMandatory;
    private boolean mCustomerSettingNameMandatory;
    private boolean mCustomerSettingPodSignatureMandatory;
    private boolean mCustomerSettingPictureMandatory;
    private boolean mShowDialogOnExit;
    private boolean mCustomerSettingPodLockMainPodType;
    private List<PointF> mSignature;
    private MySpinner mMainPodSpinner;
    private ArrayAdapter<PodType> mSpinnerAdapter;
    private PodAdapter mAdapter;
    private MySpinner mSubPodSpinner;
    private ArrayAdapter<PodType> mSpinnerAdapterSubPod;
    private Scanner.ScannerType mScannerType;
    private Scanner scanner;
    private int scanCommentPosition;
    private String imageFilePath;
    private int picturePosition;

    /**
     * Called by the hardware scanner with the decoded text, which replaces the content of the open
     * scan box. Any exception from the view is swallowed so the scanner callback never throws.
     */
    @Override
    public void onNewScannerIntent(String s)
    {
        try
        {
            if (etTmp != null)
            {
                etTmp.setText(s);
            }
        }
        catch (Exception ignored)
        {
        }
    }

    /**
     * Makes shipments the data source, drops any scan rows, and rebuilds the distinct default POD
     * IDs. For example, defaults 4, 4, 7 give the list [4, 7], which has two entries, so onCreate
     * picks no customer default.
     */
    public static void setShipmentList(List<Shipment> shipments)
    {
        ProofOfDelivery.scandatas = null;
        ProofOfDelivery.shipments = shipments;

        ProofOfDelivery.mCustomerSettingDefaultPod = new ArrayList<Integer>();

        for (Shipment shipment : ProofOfDelivery.shipments)
        {
            if (!ProofOfDelivery.mCustomerSettingDefaultPod.contains(shipment.getSHI_CustomerDefaultPOT()))
            {
                ProofOfDelivery.mCustomerSettingDefaultPod.add(shipment.getSHI_CustomerDefaultPOT());
            }
        }
    }

    /**
     * Only forgets the shipments; the default POD ID list from the last setter stays in place.
     */
    public static void clearShipmentList()
    {
        ProofOfDelivery.shipments = null;
    }

    public static List<Shipment> getShipmentList()
    {
        return ProofOfDelivery.shipments;
    }

    /**
     * Mirror of setShipmentList for scan rows: nulls the shipments and collects the distinct
     * customer default POD type of each row.
     */
    public static void setScanDataList(List<ScanData> scandatas)
    {
        ProofOfDelivery.shipments = null;
        ProofOfDelivery.scandatas = scandatas;

        ProofOfDelivery.mCustomerSettingDefaultPod = new ArrayList<Integer>();

        for (ScanData scanData : ProofOfDelivery.scandatas)
        {
            if (!ProofOfDelivery.mCustomerSettingDefaultPod.contains(scanData.getCustomerDefaultPODType()))
            {
                ProofOfDelivery.mCustomerSettingDefaultPod.add(scanData.getCustomerDefaultPODType());
            }
        }
    }

    public static void clearScanDatatList()
    {
        ProofOfDelivery.scandatas = null;
    }

    public static List<ScanData> getScanDataList()
    {
        return ProofOfDelivery.scandatas;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listactivitylayout_2);

        // Defaults to true, so the save prompt appears unless the caller turns it off.
        mShowDialogOnExit = this.getIntent().getBooleanExtra(SHOW_DIALOG_ON_EXIT, true);

        // Remembered here so onResume knows whether to create the hardware scanner.
        mScannerType = Util.getScanner();

        // All row construction waits for the service binding, because the settings come from the
        // bound server proxy. The callback reads mMainPodSpinner and mSubPodSpinner, which are
        // assigned later in onCreate, so it relies on running after onCreate has finished.
        mBinding.doBindService(this, b ->
        {
            final Resources res = ProofOfDelivery.this.getResources();
            final String type = res.getString(R.string.type);
            final String subType = res.getString(R.string.subtype);
            final String signature = res.getString(R.string.signature);
            final String name = res.getString(R.string.clear_text_name);
            final String description = res.getString(R.string.remark);
            final String def_comment = res.getString(R.string.comment);
            // The comment row's label can be renamed by a server setting; the string resource is
            // only the fallback.
            String comment = Setting.getString(Setting.Basic.PodCommentName, mBinding.getServerProxy().getDataContainer().getSettings(), def_comment);
            final String packageCount = res.getString(R.string.package_quantity);
            final String image = res.getString(R.string.image);
            // An empty list used as the signature row's value. Because of it, getView treats that
            // row through its List branch, which shows no text.
            final ArrayList<Path> pathNull = new ArrayList<Path>();

            // setting the customer settings for the mandatory checks for example
            mCustomerSettingPodSignatureMandatory = false;
            mCustomerSettingRemarkMandatory = false;
            mCustomerSettingNameMandatory = false;
            mCustomerSettingPictureMandatory = false;
            mCustomerSettingCommentMandatory = false;
            mCustomerSettingPodLockMainPodType = false;

            // Distinct, non-revoked suggested receiver names from every shipment, offered as picks
            // in the name dialog.
            List<String> customerNames = new ArrayList<>();
            if (scandatas != null)
            {
                for (ScanData scanData : scandatas)
                {
                    Shipment shipment = scanData.getShipment();
                    // Scan rows carry "always optional" flags, so false means the field may be
                    // mandatory. One such row is enough to set a flag; a flag is never cleared
                    // again inside the loop. checkAndSetRequiredChanges still combines it with the
                    // chosen type.
                    if (!scanData.getPodSignatureAlwaysOptional())
                    {
                        mCustomerSettingPodSignatureMandatory = true;
                    }

                    if (!scanData.getPodNameAlwaysOptional())
                    {
                        mCustomerSettingNameMandatory = true;
                    }

                    if (!scanData.getPodRemarkAlwaysOptional())
                    {
                        mCustomerSettingRemarkMandatory = true;
                    }

                    if (!scanData.getPodPictureAlwaysOptional())
                    {
                        mCustomerSettingPictureMandatory = true;
                    }

                    if (!scanData.getPodCommentAlwaysOptional())
                    {
                        mCustomerSettingCommentMandatory = true;
                    }

                    if (scanData.getPodLockMainPodType())
                    {
                        mCustomerSettingPodLockMainPodType = true;
                    }

                    // A scan row without a shipment still contributes its flags above but has no
                    // suggestions to read.
                    if (shipment == null)
                    {
                        continue;
                    }
                    for (ShipmentPodSuggestion suggestion : shipment.getShipmentPodSuggestion())
                    {
                        if (!suggestion.getSPS_Revoked())
                        {
                            String custName = suggestion.getSPS_Name();
                            if (!customerNames.contains(custName))
                            {
                                customerNames.add(custName);
                            }
                        }
                    }
                }
            }


            if (shipments != null)
            {
                for (Shipment shipment : shipments)
                {

                    // Null entries are skipped entirely, so they add neither flags nor names.
                    if (shipment == null)
                    {
                        continue;
                    }

                    // Shipments carry positive "mandatory" flags, unlike scan rows; again, any
                    // single shipment turns a flag on.
                    if (shipment.isSHI_PodSignatureMandatory())
                    {
                        mCustomerSettingPodSignatureMandatory = true;
                    }

                    if (shipment.isSHI_PodNameMandatory())
                    {
                        mCustomerSettingNameMandatory = true;
                    }

                    if (shipment.isSHI_PodRemarkMandatory())
                    {
                        mCustomerSettingRemarkMandatory = true;
                    }

                    if (shipment.isSHI_PodPictureMandatory())
                    {
                        mCustomerSettingPictureMandatory = true;
                    }

                    if (shipment.isSHI_PodCommentMandatory())
                    {
                        mCustomerSettingCommentMandatory = true;
                    }


                    if (shipment.getSHI_PodLockMainPodType())
                    {
                        mCustomerSettingPodLockMainPodType = true;
                    }

                    for (ShipmentPodSuggestion suggestion : shipment.getShipmentPodSuggestion())
                    {
                        if (!suggestion.getSPS_Revoked())
                        {
                            String custName = suggestion.getSPS_Name();
                            if (!customerNames.contains(custName))
                            {
                                customerNames.add(custName);
                            }
                        }
                    }


                }
            }

            // Creates every possible row; which ones reach mChanges depends on the settings
            // checked further down. The main and sub type rows start with whatever the spinners
            // currently show.
            Change<?, PodProperty> typeChange = new Change<List<PodType>, PodProperty>(type, podTypes, PodType.class, PodProperty.MainType, 0, null, false);
            typeChange.setSelectedValue(ProofOfDelivery.this.mMainPodSpinner.getSelectedItem());
            Change<?, PodProperty> subtypeChange = new Change<List<PodType>, PodProperty>(subType, subPodTypes, PodType.class, PodProperty.SubType, 0, null, false);
            subtypeChange.setSelectedValue(ProofOfDelivery.this.mSubPodSpinner.getSelectedItem());
            // Starts hidden; checkAndSetRequiredChanges later decides visibility from the chosen
            // main type.
            subtypeChange.setIsVisible(false);
            Change<?, PodProperty> signatureChange = new Change<List, PodProperty>(signature, pathNull, List.class, PodProperty.Signature, 0, null, false);
            Change<String, PodProperty> clearTextNameChange = new Change<String, PodProperty>(name, null, String.class, PodProperty.ClearTextName, 0, null, false);
            // The collected suggestion names become the pick list that the text dialog shows above
            // the name box.
            clearTextNameChange.setOptionsList(customerNames);
            Change<?, PodProperty> descriptionChange = new Change<String, PodProperty>(description, null, String.class, PodProperty.Description, 0, null, false);
            Change<?, PodProperty> commentChange = new Change<String, PodProperty>(comment, null, String.class, PodProperty.Comment, 0, null, false);
            Change<?, PodProperty> packageCountChange = new Change<Integer, PodProperty>(packageCount, null, Integer.class, PodProperty.PackageCount, 0, null, false);
            Change<?, PodProperty> imageChange = new Change<Byte[], PodProperty>(image, null, Byte[].class, PodProperty.Image, 0, null, false);

            // A saved main type means earlier answers exist, so the spinners and rows are restored
            // from the static fields instead of starting empty.
            if (podType != null)
            {
                int i = 0;
                while (i < ProofOfDelivery.podTypes.size())
                {
                    // Matching is by ID rather than by reference, because podTypes may have been
                    // rebuilt since the type was saved.
                    if (ProofOfDelivery.podTypes.get(i).getId() == podType.getId())
                    {
                        break;
                    }
                    i++;
                }
                // If the saved type is no longer in the list, for example after
                // loadDefaultPodTypes filtered it out, the first type is selected instead.
                if (i >= ProofOfDelivery.podTypes.size())
                {
                    i = 0;
                }
                ProofOfDelivery.this.mMainPodSpinner.setSelection(i);
                if (subPodType != null)
                {
                    try
                    {
                        // Rebuilds the sub type list for the restored main type before looking for
                        // the saved sub type in it.
                        filteredSubPodTypes.clear();
                        PodType newSelectedItem = (PodType) ProofOfDelivery.this.mMainPodSpinner.getSelectedItem();
                        for (PodType subPodType : subPodTypes)
                            if (subPodType.getId_Main() == newSelectedItem.getId())
                                filteredSubPodTypes.add(subPodType);
                        i = 0;
                        // j stays -1 when the saved sub type does not belong to the restored main
                        // type, and that -1 is passed on to the spinner as the selection.
                        int j = -1;
                        for (PodType podType : filteredSubPodTypes)
                        {
                            if (subPodType.getId() == podType.getId())
                            {
                                j = i;
                            }
                            i++;
                        }
                        ProofOfDelivery.this.mSubPodSpinner.setSelection(j);
                    }
                    catch (Exception ignored)
                    {
                    }
                }

                if (mSignaturePath != null)
                {
                    signatureChange.setSelectedValue(mSignaturePath);
                }
                if (ProofOfDelivery.name != null)
                {
                    clearTextNameChange.setSelectedValue(ProofOfDelivery.name);
                }
                if (ProofOfDelivery.remark != null)
                {
                    descriptionChange.setSelectedValue(ProofOfDelivery.remark);
                }
                if (ProofOfDelivery.comment != null)
                {
                    commentChange.setSelectedValue(ProofOfDelivery.comment);
                }
                if (ProofOfDelivery.packageCount != null)
                {
                    // The package count is stored as an Integer but restored as a BigDecimal, the
                    // type that the number dialog and SaveOrCancel work with.
                    packageCountChange.setSelectedValue(BigDecimal.valueOf(ProofOfDelivery.packageCount));
                }
                if (ProofOfDelivery.bytePicture != null)
                {
                    imageChange.setSelectedValue(ProofOfDelivery.bytePicture);
                }
            }

            // Read again because the restore block above may have changed both spinner selections.
            typeChange.setSelectedValue(ProofOfDelivery.this.mMainPodSpinner.getSelectedItem());
            subtypeChange.setSelectedValue(ProofOfDelivery.this.mSubPodSpinner.getSelectedItem());
            // The first four rows are always present, in this order; their positions are fixed at
            // 0 to 3.
            ProofOfDelivery.this.mChanges.add(typeChange);
            ProofOfDelivery.this.mChanges.add(subtypeChange);
            ProofOfDelivery.this.mChanges.add(signatureChange);
            ProofOfDelivery.this.mChanges.add(clearTextNameChange);

            // The remaining rows are added only when the server settings enable them. Remark and
            // package count default to on, and comment and picture default to off, so the picture
            // row position varies and is looked up with getPicturePosition.
            if (Setting.getBoolean(Setting.Basic.PodRemarkEnabled, mBinding.getServerProxy().getDataContainer().getSettings(), true))
            {
                ProofOfDelivery.this.mChanges.add(descriptionChange);
            }
            if (Setting.getBoolean(Setting.Basic.PodCommentEnabled, mBinding.getServerProxy().getDataContainer().getSettings(), false))
            {
                ProofOfDelivery.this.mChanges.add(commentChange);
            }
            if (Setting.getBoolean("PodPackageCountEnabled", mBinding.getServerProxy().getDataContainer().getSettings(), true))
            {
                ProofOfDelivery.this.mChanges.add(packageCountChange);
            }
            if (Setting.getBoolean("PodPictureEnabled", mBinding.getServerProxy().getDataContainer().getSettings(), false))
            {
                ProofOfDelivery.this.mChanges.add(imageChange);
            }

            // Must run after mChanges is filled, since it sets the required flags on the rows
            // already in the list.
            ProofOfDelivery.this.checkAndSetRequiredChanges();
            // update listview
            ProofOfDelivery.this.mAdapter.notifyDataSetChanged();
        }, b ->
        {
        }, b ->
        {
        });

        mMainPodSpinner = new MySpinner(ProofOfDelivery.this);
        // Both adapters wrap the static and filtered lists directly, so changes to those lists
        // show in the spinners once the adapters are notified.
        mSpinnerAdapter = new ArrayAdapter<PodType>(ProofOfDelivery.this, android.R.layout.simple_spinner_item, podTypes);
        mSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mMainPodSpinner.setAdapter(mSpinnerAdapter);

        mSubPodSpinner = new MySpinner(ProofOfDelivery.this);
        mSpinnerAdapterSubPod = new ArrayAdapter<PodType>(ProofOfDelivery.this, android.R.layout.simple_spinner_item, filteredSubPodTypes);
        mSpinnerAdapterSubPod.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSubPodSpinner.setAdapter(mSpinnerAdapterSubPod);

        // Stays 0 unless exactly one distinct customer default exists and it matches a loaded main
        // type.
        int customerDefaultPodID = 0;
        if (!ProofOfDelivery.podTypes.isEmpty())
        {
            ProofOfDelivery.this.mMainPodSpinner.setSelection(0);

        }

        if (ProofOfDelivery.mCustomerSettingDefaultPod != null && ProofOfDelivery.mCustomerSettingDefaultPod.size() == 1)
        {
            for (PodType podType : ProofOfDelivery.podTypes)
            {
                // Each shipment's default is compared with the IDs of the main types only. A
                // default that points at a sub type or an inactive type leaves
                // customerDefaultPodID at 0.
                if (podType.getId() == ProofOfDelivery.mCustomerSettingDefaultPod.get(0))
                {
                    customerDefaultPodID = podType.getId();
                    break;
                }
            }
        }

        // With a customer default, the matching main type is selected; without one, the first type
        // flagged as default wins and the loop stops there. If neither matches, the selection
        // stays at index 0 from above.
        for (int i = 0; i < ProofOfDelivery.podTypes.size(); i++)
        {
            PodType primaryPodType = ProofOfDelivery.podTypes.get(i);
            if (customerDefaultPodID > 0)
            {
                if (primaryPodType.getId() == customerDefaultPodID)
                {
                    ProofOfDelivery.this.mMainPodSpinner.setSelection(i);
                }
            }
            else if (primaryPodType.isDefault())
            {
                ProofOfDelivery.this.mMainPodSpinner.setSelection(i);
                break;
            }
        }

        // Picking a new main type clears the sub selection first, since the old sub type may not
        // belong to the new main type. Then the required flags are recomputed.
        mMainPodSpinner.addClickListener(v ->
        {

            mSubPodSpinner.setSelection(-1);
            checkAndSetRequiredChanges();
            ProofOfDelivery.this.mAdapter.notifyDataSetChanged();
        });
        mSubPodSpinner.addClickListener(v ->
        {
            checkAndSetRequiredChanges();
            ProofOfDelivery.this.mAdapter.notifyDataSetChanged();
        });


        TextView tvHeader = findViewById(R.id.header);
        tvHeader.setText(R.string.proof_of_delivery);
        final ListView listView = getListView();

        Button btnSave = findViewById(R.id.btnSave);
        // Save passes forceSave = true, so a complete POD is stored without the confirmation
        // dialog that finish would show.
        btnSave.setOnClickListener(v -> ProofOfDelivery.this.SaveOrCancel(true));

        Button btnCancel = findViewById(R.id.btnCancel);
        // Cancel throws away all answers and calls super.finish directly, which skips this class's
        // finish override and its save prompt.
        btnCancel.setOnClickListener(v ->
        {
            ProofOfDelivery.this.clear();
            setResult(Activity.RESULT_CANCELED);
            super.finish();
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {

                // Rows are dispatched by their value class: PodType opens a spinner, BigDecimal or
                // Integer opens the number dialog, String opens a text or scan dialog, List opens
                // the signature pad, and Byte[] opens the picture chooser.
                Change<?, PodProperty> item = ProofOfDelivery.this.mChanges.get(position);
                etTmp = null;
                if (item != null)
                {
                    if (item.cls == PodType.class)
                    {
                        // The sub type spinner opens only when the current main type has sub
                        // types. The main type spinner opens only when no shipment locks the main
                        // type.
                        if (item.getType().equals(PodProperty.SubType))
                        {
                            if (!ProofOfDelivery.this.filteredSubPodTypes.isEmpty())
                            {
                                ProofOfDelivery.this.mSubPodSpinner.performClick();
                                ProofOfDelivery.this.mSubPodSpinner.requestFocus();
                            }
                        }
                        else if (!ProofOfDelivery.this.mCustomerSettingPodLockMainPodType)
                        {
                            ProofOfDelivery.this.mMainPodSpinner.performClick();
                            ProofOfDelivery.this.mMainPodSpinner.requestFocus();
                        }
                    }
                    if (item.cls == BigDecimal.class)
                    {
                        // The row is cast to a BigDecimal Change because NumberPickerDialog works
                        // on BigDecimal values; the decimal comma is allowed for this row type.
                        NumberPickerDialog<PodProperty> dialog = new NumberPickerDialog<PodProperty>(ProofOfDelivery.this, (Change<BigDecimal, PodProperty>) item, item.ChooseHoursMinutes());
                        dialog.setDecimalCommaEnabled(true);
                        dialog.setTitle(item.getName());
                        dialog.setOnNumberSetListener(ProofOfDelivery.this);
                        dialog.show();
                    }
                    if (item.cls == Integer.class)
                    {
                        // Integer rows, such as the package count, reuse the same dialog with the
                        // decimal comma turned off, so only whole numbers can be typed.
                        NumberPickerDialog<PodProperty> dialog = new NumberPickerDialog<PodProperty>(ProofOfDelivery.this, (Change<BigDecimal, PodProperty>) item, item.ChooseHoursMinutes());
                        dialog.setDecimalCommaEnabled(false);
                        dialog.setTitle(item.getName());
                        dialog.setOnNumberSetListener(ProofOfDelivery.this);
                        dialog.show();
                    }
                    if (item.cls == String.class)
                    {
                        // Set by checkAndSetRequiredChanges when the chosen type demands a scanned
                        // comment; the comment must then come from a barcode rather than typing.
                        if (item.isScanCommentRequired())
                        {

                            // These device models have a built-in scanner whose results arrive
                            // through onNewScannerIntent into etTmp. Other devices use the camera
                            // scanner activity instead.
                            if (Util.isPanasonicFZN1Device() || Util.isZebraTC75Device() || Util.isDataLogicMemor10Device() || Util.isNewlandNFT10Device())
                            {
                                View contentView = getLayoutInflater().inflate(R.layout.edittext_picker, null);

                                MySpinner spinner = contentView.findViewById(R.id.spinner);
                                spinner.setVisibility(View.GONE);
                                EditText et = contentView.findViewById(R.id.text);
                                et.setMinLines(3);
                                et.setSingleLine(false);
                                // Returning true consumes every touch, so the box cannot be edited
                                // by hand; its text comes only from the scanner or the Clear
                                // button.
                                et.setOnTouchListener((v, event) ->
                                {
                                    return true;
                                });
                                et.setFocusable(false);
                                et.setFocusableInTouchMode(true);
                                et.setHint(getString(R.string.scan_barcode));
                                et.setText((String) item.getValue());
                                // Points scanner callbacks at this box while the dialog is open.
                                etTmp = et;
                                final AlertDialog dialog = new AlertDialog.Builder(ProofOfDelivery.this)
                                        .setView(contentView)
                                        .setTitle(item.getName())
                                        .setCancelable(false)
                                        .setPositiveButton(R.string.ok, (d, which) ->
                                        {
                                            // Pressing OK hands the text to onTextSet, which turns
                                            // an empty string into null, so an empty box leaves
                                            // the row unfilled.
                                            onTextSet(et.getText().toString(), (Change<String, PodProperty>) item);
                                        })
                                        .setNegativeButton(R.string.cancel, (d, which) ->
                                        {
                                            //do nothing when cancel
                                        })
                                        .setNeutralButton(R.string.clear, (d, which) ->
                                        {
                                            // replaced by the click listener set after show
                                        })
                                        .create();

                                dialog.show();
                                // The neutral button is re-wired after show, because AlertDialog's
                                // own button handlers dismiss the dialog; this listener clears the
                                // box and keeps the dialog open.
                                Button button = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
                                button.setOnClickListener(v -> et.setText(""));
                            }
                            else
                            {
                                String[] perList = new String[]{Manifest.permission.CAMERA};
                                // The row position is stored so the scan activity's result,
                                // returned under this request code, can be written back into the
                                // same row.
                                scanCommentPosition = position;
                                if (MainView.hasPermissions(perList))
                                {
                                    getScanCommentWithScanner();
                                }
                                else
                                {
                                    // If permission is granted, onRequestPermissionsResult
                                    // launches the scanner using the saved position.
                                    ActivityCompat.requestPermissions(ProofOfDelivery.this, perList, CAMERA_SCAN_PERMISSION);
                                }
                            }
                        }
                        else
                        {
                            View contentView = getLayoutInflater().inflate(R.layout.edittext_picker, null);

                            MySpinner spinner = contentView.findViewById(R.id.spinner);
                            EditText editText = contentView.findViewById(R.id.text);
                            editText.setMinLines(3);
                            editText.setSingleLine(false);
                            etTmp = editText;
                            // Rows with a pick list, which is only the name row here, show a
                            // sorted spinner whose choice is copied into the box. Other rows hide
                            // the spinner and use the box alone.
                            if (!item.getOptionsList().isEmpty())
                            {
                                ArrayAdapter<String> adapter = new ArrayAdapter<>(ProofOfDelivery.this, android.R.layout.simple_spinner_item, ((Change<String, PodProperty>) item).getOptionsList());
                                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                                adapter.sort(new AlphanumericComparator());
                                spinner.setAdapter(adapter);
                                spinner.setPromptId(R.string.choose_name);
                                // Picking a suggestion only fills the box; the row value changes
                                // only when OK is pressed.
                                spinner.addClickListener(v -> editText.setText(adapter.getItem(spinner.getSelectedItemPosition())));
                            }
                            else
                            {
                                spinner.setVisibility(View.GONE);
                            }

                            editText.setText((String) item.getValue());

                            new AlertDialog.Builder(ProofOfDelivery.this)
                                    .setView(contentView)
                                    .setTitle(item.getName())
                                    .setCancelable(true)
                                    .setPositiveButton(R.string.ok, (d, which) ->
                                    {
                                        onTextSet(editText.getText().toString(), (Change<String, PodProperty>) item);
                                    })
                                    .setNeutralButton(R.string.cancel, (d, which) ->
                                    {
                                        //do nothing when cancel
                                    })
                                    .create().show();

                        }

                    }
                    if (item.cls == List.class)
                    {

                        Intent it;
                        // FingerPaint needs the shipments being signed for, taken from whichever
                        // data source is active.
                        if (scandatas != null)
                        {
                            it = getShipmentInfoFromScanData(scandatas);
                        }
                        else
                        {
                            it = getShipmentInfoFromShipment(shipments);
                        }

                        // Hands the previous strokes and points to the signature pad so a second
                        // visit shows the earlier signature.
                        FingerPaint.setPath(mSignaturePath, mSignature);
                        intentType = PodProperty.Signature.ordinal();
                        // The row position is the request code, and onActivityResult uses it to
                        // mark this row as signed.
                        startActivityForResult(it, position);
                    }
                    if (item.cls == Byte[].class)
                    {
                        selectImageOrGallery();
                    }
                }
            }

            // Removes duplicate shipments by ID and clears their scanned package counts, since no
            // package scanning applies in shipment mode. The data travels through a static field
            // on FingerPaint, and the returned intent carries no extras.
            private Intent getShipmentInfoFromShipment(List<Shipment> shipments)
            {
                ProofOfDeliveryData fingerPaintData = new ProofOfDeliveryData();
                Map<Integer, Shipment> shipmentHashMap = new HashMap<>();

                for (Shipment shipment : shipments)
                {
                    shipmentHashMap.put(shipment.getSHI_Id(), shipment);
                    shipment.setScannedPodPackageCount(null);
                }

                Intent intent = new Intent(ProofOfDelivery.this, FingerPaint.class);
                fingerPaintData.mainPodType = (PodType) mMainPodSpinner.getSelectedItem();
                final PodType selectedItem = (PodType) mSubPodSpinner.getSelectedItem();
                fingerPaintData.subPodType = selectedItem;
                fingerPaintData.dataContainer = mBinding.getServerProxy().getDataContainer();
                fingerPaintData.shipmentArrayList = new ArrayList<>(shipmentHashMap.values());
                FingerPaint.proofOfDeliveryData = fingerPaintData;
                return intent;
            }

            @NonNull
            private Intent getShipmentInfoFromScanData(List<ScanData> scandatas)
            {
                ProofOfDeliveryData fingerPaintData = new ProofOfDeliveryData();
                Map<Integer, Shipment> shipmentHashMap = new HashMap<>();
                Map<Integer, ScanResultDelivery> onlineDeliveryOrPackageHashMap = new HashMap<>();
                // Maps each scanned package ID to its shipment ID; a package scanned twice keeps
                // one entry.
                Map<Integer, Integer> packageShipment = new HashMap<>();

                for (int i = 0; i < scandatas.size(); i++)
                {
                    ScanData scanData = scandatas.get(i);
                    switch (scanData.getScanType())
                    {
                        case Package:
                        {
                            if (scanData.getShipment() != null)
                            {
                                // With the one-scan-row permission, a package row may stand for an
                                // online delivery; only its packages marked as scanned here are
                                // recorded. Without online data, the row's own package is
                                // recorded.
                                if (Setting.getBoolean(Setting.Permission.OneScanRow, mBinding.getServerProxy().getDataContainer().getSettings(), false))
                                {
                                    if (scanData.getOnlineDeliveryOrPackage() != null)
                                    {
                                        for (ScanResultDeliveryPackage pa : scanData.getOnlineDeliveryOrPackage().getPackages())
                                        {
                                            if (pa.isScannedHere())
                                            {
                                                packageShipment.put(pa.getK2PAC_Id(), scanData.getShipment().getSHI_Id());
                                            }
                                        }
                                    }
                                    else
                                    {
                                        packageShipment.put(scanData.getPackage().getSPA_Id(), scanData.getShipment().getSHI_Id());
                                    }
                                }
                                else
                                {
                                    packageShipment.put(scanData.getPackage().getSPA_Id(), scanData.getShipment().getSHI_Id());
                                }
                            }
                            break;
                        }
                        case Shipment:
                        {
                            if (scanData.getShipment() != null)
                            {
                                // A whole-shipment scan resets the package list. The loop below
                                // then sets it again if the shipment also appears in the map of
                                // shipments.
                                scanData.getShipment().setScannedPodPackageCount(null);
                            }
                            break;
                        }
                    }
                    if (scanData.getShipment() != null)
                    {
                        shipmentHashMap.put(scanData.getShipment().getSHI_Id(), scanData.getShipment());
                    }
                    else if (scanData.getk2SHI_Id() > 0 && scanData.getOnlineDeliveryOrPackage() != null)
                    {
                        onlineDeliveryOrPackageHashMap.put(scanData.getOnlineDeliveryOrPackage().getK2SHI_Id(), scanData.getOnlineDeliveryOrPackage());
                    }
                }

                for (Shipment shipment : shipmentHashMap.values())
                {
                    List<Integer> packages = new ArrayList<>();
                    // With one-scan-row on, every shipment receives all scanned package IDs.
                    // Otherwise each receives only the packages mapped to its own ID; for example,
                    // the map {11→5, 12→6} gives shipment 5 the list [11].
                    if (Setting.getBoolean(Setting.Permission.OneScanRow, mBinding.getServerProxy().getDataContainer().getSettings(), false))
                    {
                        for (Map.Entry<Integer, Integer> pack : packageShipment.entrySet())
                        {
                            packages.add(pack.getKey());
                        }
                    }
                    else
                    {
                        for (Map.Entry<Integer, Integer> pair : packageShipment.entrySet())
                        {
                            if (pair.getValue() == shipment.getSHI_Id())
                            {
                                packages.add(pair.getKey());
                            }
                        }
                    }
                    shipment.setScannedPodPackageCount(packages);
                }
                // Online deliveries have no shipment object, create new one and set values
                for (Map.Entry<Integer, ScanResultDelivery> delivery : onlineDeliveryOrPackageHashMap.entrySet())
                {
                    // An online delivery whose ID already belongs to a real shipment is skipped,
                    // so the real shipment wins.
                    if (shipmentHashMap.containsKey(delivery.getKey())) continue;

                    Shipment shipmentOnline = new Shipment();
                    shipmentOnline.setXXX_Id(delivery.getKey());
                    shipmentOnline.setOFF_Id(delivery.getValue().getK2OFF_Id());
                    shipmentOnline.setSHI_OrderId(String.valueOf(delivery.getValue().getK2DEL_Id()));
                    shipmentOnline.setSHI_ReceiverReference(delivery.getValue().getDEL_ReceiverReference());
                    shipmentOnline.setSHI_SenderReference(delivery.getValue().getDEL_SenderReference());

                    Address addressFrom = new Address();
                    addressFrom.setADR_AddrLine1(delivery.getValue().getADR_AddrLine1From());
                    addressFrom.setADR_City(delivery.getValue().getADR_CityFrom());
                    addressFrom.setADR_EntreCode(delivery.getValue().getADR_EntreCodeFrom());
                    addressFrom.setADR_Phone(delivery.getValue().getADR_PhoneFrom());
                    addressFrom.setADR_Street(delivery.getValue().getADR_StreetFrom());
                    addressFrom.setADR_StreetNo(delivery.getValue().getADR_StreetNoFrom());
                    addressFrom.setADR_ZipCode(delivery.getValue().getADR_ZipCodeFrom());

                    shipmentOnline.setAddressFrom(addressFrom);
                    // The same Address object is used for both the address and the delivery
                    // address, on each side.
                    shipmentOnline.setDeliveryAddressFrom(addressFrom);

                    Address addressTo = new Address();
                    addressTo.setADR_AddrLine1(delivery.getValue().getADR_AddrLine1To());
                    addressTo.setADR_City(delivery.getValue().getADR_CityTo());
                    addressTo.setADR_EntreCode(delivery.getValue().getADR_EntreCodeTo());
                    addressTo.setADR_Phone(delivery.getValue().getADR_PhoneTo());
                    addressTo.setADR_Street(delivery.getValue().getADR_StreetTo());
                    addressTo.setADR_StreetNo(delivery.getValue().getADR_StreetNoTo());
                    addressTo.setADR_ZipCode(delivery.getValue().getADR_ZipCodeTo());

                    shipmentOnline.setAddressTo(addressTo);
                    shipmentOnline.setDeliveryAddressTo(addressTo);

                    shipmentOnline.setSHI_Customer(delivery.getValue().getCUS_CustomerName());
                    shipmentOnline.setSHI_CustomerId(delivery.getValue().getCUS_CustomerNumber());

                    shipmentOnline.setSHI_Area(delivery.getValue().getDEL_CalculatedArea());
                    shipmentOnline.setSHI_LoadMeter(delivery.getValue().getDEL_CalculatedLoadMeter());
                    shipmentOnline.setSHI_Volume(delivery.getValue().getDEL_CalculatedVolume());
                    shipmentOnline.setSHI_Weight(delivery.getValue().getDEL_CalculatedWeight());
                    shipmentOnline.setSHI_FreightBill(delivery.getValue().getDEL_FreightBill());

                    shipmentHashMap.put(delivery.getKey(), shipmentOnline);
                }

                Intent intent = new Intent(ProofOfDelivery.this, FingerPaint.class);
                fingerPaintData.mainPodType = (PodType) mMainPodSpinner.getSelectedItem();
                final PodType selectedItem = (PodType) mSubPodSpinner.getSelectedItem();
                fingerPaintData.subPodType = selectedItem;
                fingerPaintData.dataContainer = mBinding.getServerProxy().getDataContainer();
                fingerPaintData.shipmentArrayList = new ArrayList<>(shipmentHashMap.values());
                FingerPaint.proofOfDeliveryData = fingerPaintData;
                return intent;
            }
        });

        // The adapter shares mChanges directly, so adding rows in the binding callback shows up
        // after notifyDataSetChanged.
        mAdapter = new PodAdapter(this, R.layout.simple_list_item_3, mChanges);
        setListAdapter(mAdapter);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The hardware scanner is created only once per activity instance, on the first resume on
        // that device type. Later resumes only resume it.
        if (mScannerType == Scanner.ScannerType.NewlandNFT10 && scanner == null)
        {
            scanner = new NewlandNFT10(this, this);
            scanner.activate();
        }
        if (scanner != null)
        {
            scanner.onResume();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        if (scanner != null)
        {
            scanner.onPause();
        }
    }

    @Override
    protected void onStop()
    {
        // Stopping also pauses the scanner, so it is paused even if onPause was skipped.
        super.onStop();
        if (scanner != null)
        {
            scanner.onPause();
        }
    }

    /**
     * The camera scanner is limited to the configured barcode formats. The result comes back under
     * scanCommentPosition, and intentType marks it as a comment.
     */
    private void getScanCommentWithScanner()
    {
        Intent intent = new Intent(getApplicationContext(), BarcodeScannerActivity.class);
        intent.putExtra("barcodeFormats", Util.getBarcodeFormats());

        intentType = PodProperty.Comment.ordinal();
        startActivityForResult(intent, scanCommentPosition);
    }

    private void selectImageOrGallery()
    {
        try
        {
            // Looked up before any capture starts, because the picture row's position depends on
            // which optional rows were added.
            this.picturePosition = getPicturePosition();

            // If gallery picking is disallowed, the camera opens straight away; otherwise the user
            // chooses camera, gallery or cancel.
            if (!Setting.getBoolean(Setting.Permission.GetPictureFromGallery, mBinding.getServerProxy().getDataContainer().getSettings(), true))
            {
                CaptureImageWithCamera();
            }
            else
            {
                final CharSequence[] options = {getString(R.string.camera), getString(R.string.gallery), getString(R.string.cancel)};

                AlertDialog.Builder builder = new AlertDialog.Builder(ProofOfDelivery.this);
                builder.setTitle(getString(R.string.add_image));
                builder.setItems(options, (dialog, item) ->
                {
                    // item is the index in options: 0 is camera, 1 is gallery, 2 is cancel.
                    if (item == 0)
                    {
                        dialog.dismiss();
                        CaptureImageWithCamera();
                    }
                    else if (item == 1)
                    {
                        dialog.dismiss();
                        // The gallery result comes back with GALLERY_REQUEST and is checked
                        // together with intentType in onActivityResult.
                        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
                        intentType = PodProperty.Image.ordinal();
                        startActivityForResult(intent, GALLERY_REQUEST);
                    }
                    else if (item == 2)
                    {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Starts the camera with a FileProvider URI for a new temp file, so the full-size photo is
     * written there. Without camera permission, it asks first and tries again from
     * onRequestPermissionsResult.
     */
    private void CaptureImageWithCamera()
    {
        //Use Camera to take a picture
        String[] perList = new String[]{Manifest.permission.CAMERA};
        if (MainView.hasPermissions(perList))
        {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intentType = PodProperty.Image.ordinal();
            // Create the File where the photo should go

            File photoFile = null;
            try
            {
                // If the temp file cannot be created, the exception is ignored and no camera
                // intent is started.
                photoFile = createImageFile();
            }
            catch (IOException ignored)
            {
            }
            // Continue only if the File was successfully created
            if (photoFile != null)
            {

                // The authority string has to match the FileProvider declared for the app, or
                // getUriForFile fails.
                Uri photoURI = FileProvider.getUriForFile(Util.getApplicationContext(),
                        "com.evvatro.driver.provider",
                        photoFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(intent, CAMERA_REQUEST);
            }
        }
        else
        {
            requestPermissions(perList, CAMERA_PICTURE_PERMISSION);
        }

    }

    /**
     * Results are routed by request code together with intentType. Images use fixed request codes;
     * comment scans and signatures reuse the row position as the request code, so they are told
     * apart only by intentType.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == GALLERY_REQUEST && ProofOfDelivery.intentType == PodProperty.Image.ordinal())
        {
            if (resultCode == RESULT_OK)
            {
                byte[] array = null;

                // The gallery URI is resized by Util, and the result is copied into the boxed
                // static array that belongs to the image row.
                array = Util.CreateResizedBitmapFromGallery(data.getData(), true).bytes;

                if (array != null)
                {
                    ProofOfDelivery.bytePicture = new Byte[array.length];

                    for (int i = 0; i < array.length; i++)
                    {
                        ProofOfDelivery.bytePicture[i] = array[i];
                    }
                    try
                    {
                        // The row's selected value is set to an empty string as a marker that a
                        // picture exists; the bytes themselves stay in bytePicture.
                        mChanges.get(picturePosition).setSelectedValue("");
                    }
                    catch (IndexOutOfBoundsException e)
                    {
                        Util.logError(e);
                    }
                }
            }
        }
        else if (requestCode == CAMERA_REQUEST && ProofOfDelivery.intentType == PodProperty.Image.ordinal())
        {
            if (resultCode == RESULT_OK)
            {
                byte[] array = null;
                String filePath = "";


                // The camera writes to the file made by createImageFile, so the photo is read from
                // that stored path and not from the returned intent.
                if (!TextUtils.isEmpty(this.imageFilePath))
                {
                    filePath = imageFilePath;
                }


                if (!TextUtils.isEmpty(filePath))
                {
                    array = Util.CreateResizedBitmapFromCamera(filePath, true).bytes;
                }
                if (array != null)
                {
                    ProofOfDelivery.bytePicture = new Byte[array.length];

                    for (int i = 0; i < array.length; i++)
                    {
                        ProofOfDelivery.bytePicture[i] = array[i];
                    }
                    try
                    {
                        mChanges.get(picturePosition).setSelectedValue("");
                    }
                    catch (IndexOutOfBoundsException e)
                    {
                        Util.logError(e);
                    }
                }
            }
        }
        else if (ProofOfDelivery.intentType == PodProperty.Comment.ordinal())
        {
            // A non-empty scan result fills the comment row. An empty result, or a return without
            // a result, clears it to null, making a required comment incomplete again.
            if (data != null && data.hasExtra("SCAN_RESULT"))
            {
                String result = data.getStringExtra("SCAN_RESULT");
                try
                {
                    mChanges.get(requestCode).setSelectedValue(result != null && !result.isEmpty() ? result : null);
                }
                catch (IndexOutOfBoundsException e)
                {
                }
            }
            else
            {
                try
                {
                    mChanges.get(requestCode).setSelectedValue(null);
                }
                catch (IndexOutOfBoundsException e)
                {
                }
            }
        }
        else if (ProofOfDelivery.intentType == PodProperty.Signature.ordinal())
        {
            // Keeps the previous signature and strokes when FingerPaint returns none, so backing
            // out of the pad does not erase an earlier signature.
            List<PointF> sig = FingerPaint.getSignature();
            if (sig != null)
            {
                mSignature = sig;
            }

            List<Path> path = FingerPaint.getPath();
            if (path != null)
            {
                mSignaturePath = path;
            }
            try
            {
                // The row's selected value is an empty-string marker when points exist, or null
                // when none do; the points themselves are kept in mSignature.
                mChanges.get(requestCode).setSelectedValue(mSignature.isEmpty() ? null : "");

            }
            catch (IndexOutOfBoundsException e)
            {

                Util.logError(e.toString());
            }
        }
        // Repaints the rows on every result, including cancelled or ignored ones.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Sets both the value and the selected value, so the dialog shows the new number next time and
     * SaveOrCancel sees the row as changed.
     */
    @Override
    public void onNumberSet(BigDecimal value, IChange<? extends BigDecimal, PodProperty> item)
    {
        ((Change<BigDecimal, PodProperty>) item).setValue(value);
        ((Change<BigDecimal, PodProperty>) item).setSelectedValue(value);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onTextSet(String value, IChange<? extends String, PodProperty> item)
    {

        // An empty entry becomes null, so clearing a text row counts as leaving it blank for the
        // required check.
        if (value.equals(""))
        {
            value = null;
        }

        ((Change<String, PodProperty>) item).setValue(value);
        ((Change<String, PodProperty>) item).setSelectedValue(value);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Back navigation and any other finish call go through the save-or-discard flow; the real
     * close happens with super.finish inside SaveOrCancel.
     */
    @Override
    public void finish()
    {
        SaveOrCancel(false);
    }

    /**
     * Walks every row, checks that each visible required row has a value, and collects the changed
     * values. It then saves, asks whether to save, or warns that the POD is incomplete. forceSave
     * skips the question.
     */
    private void SaveOrCancel(boolean forceSave)
    {
        // Starts from the previously saved string, so a signature survives when no new one was
        // drawn in this instance.
        String signatureString = ProofOfDelivery.signature;
        if (mSignature != null)
            signatureString = getSignatureString(mSignature);

        Iterator<Change<?, PodProperty>> it = ProofOfDelivery.this.mChanges.iterator();

        PodType type = null;
        PodType subtype = null;
        String name = null;
        String remark = null;
        String comment = null;
        BigDecimal packageCount = null;
        boolean complete = true;

        while (it.hasNext())
        {
            Change<?, PodProperty> row = it.next();

            // Hidden rows never block saving, even if they are flagged as required.
            if (row.isVisible() && row.isRequired())
            {
                complete &= row.getSelectedValue() != null;
            }

            // Only rows reporting a change contribute a value; an untouched row leaves its local
            // at null.
            if (row.isChanged())
            {
                switch (row.getType())
                {
                    case MainType:
                    {
                        type = ((PodType) row.getSelectedValue());
                        break;
                    }
                    case SubType:
                    {
                        subtype = ((PodType) row.getSelectedValue());
                        break;
                    }
                    case ClearTextName:
                    {
                        name = ((String) row.getSelectedValue());
                        break;
                    }
                    case Description:
                    {
                        remark = ((String) row.getSelectedValue());
                        break;
                    }
                    case Comment:
                    {
                        comment = ((String) row.getSelectedValue());
                        break;
                    }
                    case PackageCount:
                    {
                        packageCount = ((BigDecimal) row.getSelectedValue());
                        break;
                    }
                }
            }
        }

        // A POD without a main type counts as incomplete.
        boolean isOk = type != null;

        if (bytePicture != null)
        {
            // Converts the boxed picture into a primitive array for callers. This happens on every
            // save attempt, including ones that end up discarded.
            byteArray = new byte[bytePicture.length];
            for (int i = 0; i < bytePicture.length; i++)
            {
                byteArray[i] = bytePicture[i];
            }
        }

        if (isOk && complete)
        {
            if (forceSave)
            {
                // The package count is saved as an int; intValue drops any fraction, so 3.0
                // becomes 3.
                saveResult(type, subtype, packageCount == null ? null : packageCount.intValue(), name, remark, comment, signatureString);

                setResult(Activity.RESULT_OK);
                super.finish();
            }
            else
            {
                // Copied to final locals so the dialog lambdas can capture them.
                final PodType finalType = type;
                final PodType finalSubtype = subtype;
                final BigDecimal finalNumber = packageCount;
                final String finalName = name;
                final String finalRemark = remark;
                final String finalComment = comment;
                final String finalSignatureString = signatureString;


                // No matches the Cancel button (clear everything), Yes matches Save, and the
                // neutral Cancel keeps the screen open.
                if (mShowDialogOnExit)
                {
                    new AlertDialog.Builder(ProofOfDelivery.this)
                            .setIcon(R.mipmap.opterdrivericon)
                            .setTitle(R.string.would_you_like_to_save_pod)
                            .setPositiveButton(R.string.yes, (dialog, which) ->
                            {
                                saveResult(finalType, finalSubtype, finalNumber == null ? null : finalNumber.intValue(), finalName, finalRemark, finalComment, finalSignatureString);
                                setResult(Activity.RESULT_OK);
                                super.finish();
                            })
                            .setNegativeButton(R.string.no, (dialog, which) ->
                            {
                                ProofOfDelivery.this.clear();
                                setResult(Activity.RESULT_CANCELED);
                                super.finish();
                            })
                            .setNeutralButton(R.string.cancel, (dialog, which) ->
                            {
                                //do nothing when cancel
                            })
                            .create().show();
                }
                else
                {
                    saveResult(finalType, finalSubtype, finalNumber == null ? null : finalNumber.intValue(), finalName, finalRemark, finalComment, finalSignatureString);
                    setResult(Activity.RESULT_OK);
                    super.finish();
                }
            }

        }
        else
        {
            // An incomplete POD can only be discarded or completed; it is never saved partly.
            new AlertDialog.Builder(ProofOfDelivery.this)
                    .setIcon(R.mipmap.opterdrivericon)
                    .setTitle(R.string.incomplete)
                    .setMessage(R.string.incomplete_no_pod_will_be_saved)
                    .setPositiveButton(R.string.discard, (dialog, which) ->
                    {
                        ProofOfDelivery.this.clear();
                        setResult(Activity.RESULT_CANCELED);
                        super.finish();
                    })
                    .setNeutralButton(R.string.complete, (dialog, id) ->
                    {
                        // stay on the screen to complete the POD
                    })
                    .create().show();
        }
    }

    /**
     * Stores the answers in the static fields, where callers read them after RESULT_OK and where
     * onCreate restores them on the next visit. The picture is not set here, since
     * onActivityResult already wrote it.
     */
    private void saveResult(PodType type, PodType subType, Integer packagecount, String name, String remark, String comment, String signatureString)
    {
        ProofOfDelivery.podType = type;
        ProofOfDelivery.subPodType = subType;
        ProofOfDelivery.signature = signatureString;
        ProofOfDelivery.name = name;
        ProofOfDelivery.remark = remark;
        ProofOfDelivery.comment = comment;
        ProofOfDelivery.packageCount = packagecount;
    }

    /**
     * Flattens the points to a comma list of truncated integers, x then y. For example, (10.7,
     * 20.2) and (-1, -1) give "10,20,-1,-1". The trailing comma is cut off, and an empty list
     * gives an empty string.
     */
    private String getSignatureString(List<PointF> signature)
    {
        String signatureString;
        StringBuilder sb = new StringBuilder();
        for (PointF pointf : signature)
        {
            int x = (int) pointf.x == -1 ? -1 : (int) pointf.x;
            int y = (int) pointf.y == -1 ? -1 : (int) pointf.y;
            sb.append(x + "," + y + ",");
        }
        signatureString = sb.toString();
        if (!signatureString.isEmpty())
        {
            signatureString = signatureString.substring(0, signatureString.length() - 1);
        }
        return signatureString;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        ListView listView = getListView();
        // Drops the item listener, then shuts down the hardware scanner and unbinds the service
        // that was bound in onCreate.
        listView.setOnItemClickListener(null);
        if (this.scanner != null)
        {
            this.scanner.deactivate();
            this.scanner.destroy();
        }
        mBinding.doUnbindService();
    }

    /**
     * Returns the index of the first row holding a Byte[] value, or 0 when no picture row exists.
     */
    private int getPicturePosition()
    {
        int i = 0;
        for (Change<?, PodProperty> c : mChanges)
        {
            if (c.cls == Byte[].class)
            {
                return i;
            }
            i++;
        }
        return 0;
    }


    private File createImageFile() throws IOException
    {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        // createTempFile adds a random part between this prefix and ".jpg", so photos taken in the
        // same second still get distinct files.
        String imageFileName = "IMG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,
                ".jpg",
                storageDir
        );

        // Remember the path to read the photo back in onActivityResult
        imageFilePath = image.getAbsolutePath();
        return image;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode)
        {
            case CAMERA_SCAN_PERMISSION:
            {
                // Only the first result is checked, because each request asks for the camera
                // permission alone.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    getScanCommentWithScanner();
                }
                break;
            }
            case CAMERA_PICTURE_PERMISSION:
            {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    String perm = Manifest.permission.CAMERA;
                    // After the grant, the whole picture flow runs again, so the camera or gallery
                    // choice is offered once more.
                    if (ContextCompat.checkSelfPermission(this, perm) == PackageManager.PERMISSION_GRANTED)
                    {
                        selectImageOrGallery();
                    }
                }
                break;
            }
        }
    }

    /**
     * Recomputes visibility, required flags and labels from the current spinner choices. Only the
     * main type row triggers the work, which then updates every other row.
     */
    private void checkAndSetRequiredChanges()
    {
        for (Change<?, PodProperty> row : mChanges)
        {
            switch (row.getType())
            {
                case MainType:
                {
                    PodType podType = (PodType) mMainPodSpinner.getSelectedItem();
                    PodType subPodType = (PodType) mSubPodSpinner.getSelectedItem();

                    SetSubPodTypesVisibillity(podType);

                    // Without a sub type, the main type's own mandatory flags apply.
                    if (subPodType == null)
                        subPodType = podType;

                    // Emptied here and refilled under the SubType case below for the current main
                    // type.
                    filteredSubPodTypes.clear();

                    row.setSelectedValue(podType);

                    for (Change<?, PodProperty> otherRow : mChanges)
                    {
                        switch (otherRow.getType())
                        {
                            case ClearTextName:
                            {
                                // A row is required only when a shipment demands the field and the
                                // chosen type marks it mandatory; if no shipment demands it, the
                                // row is optional whatever the type says.
                                if (!mCustomerSettingNameMandatory)
                                {
                                    otherRow.setIsRequired(false);
                                    continue;
                                }
                                otherRow.setIsRequired(subPodType.isNameMandatory());
                                continue;
                            }

                            case Description:
                            {
                                if (!mCustomerSettingRemarkMandatory)
                                {
                                    otherRow.setIsRequired(false);
                                    continue;
                                }
                                otherRow.setIsRequired(subPodType.isRemarkMandatory());
                                continue;
                            }
                            case Comment:
                            {

                                // The label is read again here because the row name is rebuilt
                                // below, with or without the scan suffix.
                                String comment = Setting.getString(Setting.Basic.PodCommentName, mBinding.getServerProxy().getDataContainer().getSettings(), getString(R.string.comment));

                                if (!mCustomerSettingCommentMandatory)
                                {
                                    otherRow.setIsRequired(false);
                                }
                                else
                                {
                                    otherRow.setIsRequired(subPodType.isCommentMandatory());

                                }
                                // A scan-only comment gets the suffix in its label and switches
                                // onItemClick to the scanner dialog.
                                if (subPodType.isScanCommentMandatory())
                                {
                                    otherRow.setScanCommentRequired(true);
                                    otherRow.setName(comment + " " + getString(R.string.scan_mandatory));
                                }
                                else
                                {
                                    otherRow.setScanCommentRequired(false);
                                    otherRow.setName(comment);

                                }
                                continue;
                            }
                            case Signature:
                            {
                                if (!mCustomerSettingPodSignatureMandatory)
                                {
                                    otherRow.setIsRequired(false);
                                    continue;
                                }
                                otherRow.setIsRequired(subPodType.isSignatureMandatory());
                                continue;
                            }
                            case SubType:

                                try
                                {
                                    // This later assignment decides the sub row's final
                                    // visibility, replacing what SetSubPodTypesVisibillity set at
                                    // the start.
                                    otherRow.setIsVisible(podType.isShowSubPodTypes());
                                    otherRow.setIsRequired(podType.isRequireSubPodTypes());

                                    for (PodType sub : subPodTypes)
                                    {
                                        if (sub.getId_Main() == podType.getId())
                                        {
                                            filteredSubPodTypes.add(sub);
                                        }
                                    }

                                    // The sub row takes the spinner's current choice, which is
                                    // null after a main type change cleared the selection.
                                    otherRow.setSelectedValue((PodType) mSubPodSpinner.getSelectedItem());

                                }
                                catch (Exception e)
                                {
                                    Util.logError(e);
                                }

                                break;

                            case Image:
                            {
                                if (!mCustomerSettingPictureMandatory)
                                {
                                    otherRow.setIsRequired(false);
                                    continue;
                                }
                                otherRow.setIsRequired(subPodType.isPictureMandatory());
                                continue;
                            }
                        }
                    }
                    // Stops handling after the main type row; the other rows were already updated
                    // in the inner loop.
                    break;
                }

            }
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the sub type row only when at least one sub type belongs to the given main type.
     */
    private void SetSubPodTypesVisibillity(PodType podType)
    {
        boolean found = false;
        for (PodType sub : subPodTypes)
        {
            if ((sub.getId_Main() == podType.getId()))
            {
                found = true;
            }
        }

        for (Change<?, PodProperty> row : mChanges)
        {
            if (row.getType().equals(PodProperty.SubType))
            {
                row.setIsVisible(found);
            }
        }
    }

    /**
     * Resets every saved answer so the next visit starts empty. Callers use it when a POD is
     * discarded.
     */
    public static void clear()
    {
        ProofOfDelivery.podType = null;
        ProofOfDelivery.subPodType = null;
        ProofOfDelivery.signature = null;
        ProofOfDelivery.name = null;
        ProofOfDelivery.remark = null;
        ProofOfDelivery.comment = null;
        ProofOfDelivery.packageCount = null;
        ProofOfDelivery.bytePicture = null;
        ProofOfDelivery.byteArray = null;
        mSignaturePath = null;
    }

    /**
     * Decides whether a status change needs a POD. There is none without a shipment or a next
     * status. For shipments addressed to a hub, a POD status needs one only when the shipment
     * forces POD on terminal delivery.
     */
    public static boolean isPodRequiredForStatus(ShipmentStatus shipmentStatus, Shipment shipment)
    {
        if (shipment == null)
        {
            return false;
        }

        if (shipment.getNextStatus() == null)
        {
            return false;
        }

        if (shipment.isAddressToHub() && shipmentStatus.getSHS_Pod())
        {
            return shipment.getForcePODOnTerminalDelivery();
        }
        else
        {
            return shipmentStatus.getSHS_Pod();
        }
    }

    /**
     * Keeps active types allowed for the phase given by b. When b is true, the type needs
     * AllowBeforePickup; when false, it needs AllowAfterPickup. Types with main ID 0 become main
     * types, and the rest become sub types. The lists are replaced, not appended to.
     */
    public static void loadDefaultPodTypes(List<DefaultPodType> dataList, boolean b)
    {
        final List<PodType> pods = new ArrayList<>();
        final List<PodType> subPods = new ArrayList<>();
        for (DefaultPodType dpt : dataList)
        {
            if (dpt.getDPT_Active())
            {
                boolean pickup = (!b || (b && dpt.getDPT_AllowBeforePickup()));
                boolean delivery = (b || (!b && dpt.getDPT_AllowAfterPickup()));

                if (pickup && delivery)
                {
                    if (dpt.getDPT_DPT_Id_Main() == 0)
                    {
                        pods.add(dpt);
                    }
                    else
                    {
                        subPods.add(dpt);
                    }
                }
            }
        }
        podTypes = pods;
        subPodTypes = subPods;
    }


    /**
     * Draws each row as a rounded card: the name on the first line and the value, or "-", on the
     * second. Required empty rows turn yellow and filled rows turn green.
     */
    private class PodAdapter extends ArrayAdapter<Change<?, PodProperty>>
    {

        private ArrayList<Change<?, PodProperty>> items;

        public PodAdapter(Context context, int textViewResourceId, ArrayList<Change<?, PodProperty>> items)
        {
            super(context, textViewResourceId, items);
            // Resets intentType so results from a previous instance are not taken for an expected
            // capture.
            ProofOfDelivery.intentType = -1;
            this.items = items;
        }

        @Override
        public void notifyDataSetChanged()
        {
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount()
        {
            return items.size();
        }

        @Override
        public View getView(int pos, View v, ViewGroup parent)
        {
            View view = v;
            Change<?, PodProperty> item = items.get(pos);

            // Views are recycled, so any state set below, such as visibility or layout size, must
            // be set explicitly for each row.
            if (view == null)
            {
                LayoutInflater inflator = (LayoutInflater) ProofOfDelivery.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflator.inflate(R.layout.simple_list_item_3, null);
            }

            if (item != null)
            {
                TextView text1 = (TextView) view.findViewById(android.R.id.text1);
                text1.setTextColor(Color.BLACK);
                TextView text2 = (TextView) view.findViewById(android.R.id.text2);
                text2.setTextColor(Color.BLACK);

                LinearLayout ll = view.findViewById(R.id.twolinelinear);
                ll.setBackgroundDrawable(Util.getBackgroundRoundedItemDrawable());

                text1.setText(item.getName());

                if (item.cls == PodType.class)
                {

                    // Hidden type rows get a 1-pixel height besides GONE, because a list item view
                    // cannot remove its own slot.
                    if (!item.isVisible())
                    {
                        view.setLayoutParams(new AbsListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, 1));
                        view.setVisibility(View.GONE);
                    }
                    else if (item.isVisible())
                    {
                        if (view.getVisibility() == View.GONE)
                        {
                            view.setVisibility(View.VISIBLE);
                            view.setLayoutParams(new AbsListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, ListView.LayoutParams.WRAP_CONTENT));
                        }
                    }


                    // Plain rows keep the default background unless they are required or filled.
                    if (item.isRequired() || item.getSelectedValue() != null)
                    {
                        GradientDrawable round = (GradientDrawable) ll.getBackground();
                        round.mutate();
                        if (item.getSelectedValue() == null)
                        {
                            round.setColor(ProofOfDelivery.this.getResources().getColor(R.color.yellow));
                        }
                        else
                        {
                            round.setColor(ProofOfDelivery.this.getResources().getColor(R.color.green));
                        }
                        ll.setBackgroundDrawable(round);
                    }


                    text2.setText(item.getSelectedValue() != null ? item.getSelectedValue().toString() : "-");
                }
                else if (item.getValue() instanceof List)
                {
                    // Covers the signature row, whose value is a list. Its empty-string marker
                    // counts as filled, and no text is shown.
                    if (item.isRequired() || item.getSelectedValue() != null)
                    {
                        GradientDrawable round = (GradientDrawable) ll.getBackground();
                        round.mutate();
                        if (item.getSelectedValue() == null)
                        {
                            round.setColor(ProofOfDelivery.this.getResources().getColor(R.color.yellow));
                        }
                        else
                        {
                            round.setColor(ProofOfDelivery.this.getResources().getColor(R.color.green));
                        }
                        ll.setBackgroundDrawable(round);
                    }

                    text2.setText("");
                }
                else if (item.cls == Byte[].class)
                {
                    // The picture row is also green once its empty-string marker is set; the image
                    // itself is not shown in the list.
                    GradientDrawable round = (GradientDrawable) ll.getBackground();
                    round.mutate();

                    if (item.isRequired() || item.getSelectedValue() != null)
                    {
                        if (item.getSelectedValue() == null)
                        {
                            round.setColor(ProofOfDelivery.this.getResources().getColor(R.color.yellow));
                        }
                        else
                        {
                            round.setColor(ProofOfDelivery.this.getResources().getColor(R.color.green));
                        }
                        ll.setBackgroundDrawable(round);
                    }

                    item.getSelectedValue();
                    text2.setText("");
                }
                else
                {
                    if (item.isRequired() || item.getSelectedValue() != null)
                    {
                        GradientDrawable round = (GradientDrawable) ll.getBackground();
                        round.mutate();
                        // For text rows, an empty string counts as missing, just like null.
                        if (item.getSelectedValue() == null || item.getSelectedValue().toString().equals(""))
                        {
                            round.setColor(ProofOfDelivery.this.getResources().getColor(R.color.yellow));
                        }
                        else
                        {
                            round.setColor(ProofOfDelivery.this.getResources().getColor(R.color.green));
                        }
                        ll.setBackgroundDrawable(round);
                    }


                    text2.setText(item.getSelectedValue() != null ? item.getSelectedValue().toString() : "-");
                }
            }

            return view;
        }
    }

    /**
     * Identifies each row. Ordinals are also stored in intentType, so the values only need to stay
     * distinct from one another.
     */
    public enum PodProperty
    {
        MainType,
        SubType,
        Signature,
        ClearTextName,
        Description,
        PackageCount,
        Comment,
        Image
    }

    /**
     * Type contract for POD types. DefaultPodType objects are stored in these lists, so they
     * implement it. toString supplies the label the spinners and rows show.
     */
    public interface PodType
    {
        int getId();

        int getId_Main();

        String getName();

        boolean isNameMandatory();

        boolean isRemarkMandatory();

        boolean isCommentMandatory();

        boolean isScanCommentMandatory();

        boolean isSignatureMandatory();

        boolean isPictureMandatory();

        boolean isShowSubPodTypes();

        boolean isRequireSubPodTypes();

        boolean isDefault();

        boolean isActive();

        boolean isRevoked();

        String toString();
    }

}
