package com.evvatro.driver;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;
import androidx.viewpager.widget.ViewPager;

import com.evvatro.driver.corefunctionality.syncdata.data.LogonInformation;
import com.evvatro.driver.corefunctionality.syncdata.socket.MethodsSocketProxy;
import com.evvatro.driver.data.ObjectList;
import com.evvatro.driver.data.ScanResult;
import com.evvatro.driver.data.ScanResultDelivery;
import com.evvatro.driver.data.ScanResultDeliveryPackage;
import com.evvatro.driver.scanning.ProofOfDelivery;
import com.evvatro.driver.scanning.ScanData;
import com.evvatro.driver.scanning.ScanDataEventObject;
import com.evvatro.driver.scanning.ScanHandler;
import com.evvatro.driver.scanning.SoundManager;
import com.evvatro.driver.scanning.scanner.BluetoothScanner.BluetoothScanner;
import com.evvatro.driver.scanning.scanner.Camera;
import com.evvatro.driver.scanning.scanner.CipherLabRS31.CipherLabRS31;
import com.evvatro.driver.scanning.scanner.DataLogicMemor10.DataLogicMemor10;
import com.evvatro.driver.scanning.scanner.Dolpin70e.Dolphin70e;
import com.evvatro.driver.scanning.scanner.Honeywell.D7800;
import com.evvatro.driver.scanning.scanner.HoneywellCT50.HoneywellCT50;
import com.evvatro.driver.scanning.scanner.Motorola.TC55Scanner;
import com.evvatro.driver.scanning.scanner.NautizX2.NautizX2;
import com.evvatro.driver.scanning.scanner.NewlandNFT10.NewlandNFT10;
import com.evvatro.driver.scanning.scanner.OpticonH27.OpticonH27;
import com.evvatro.driver.scanning.scanner.Panasonic.FZX1Scanner;
import com.evvatro.driver.scanning.scanner.PanasonicFZN1.FZN1Scanner;
import com.evvatro.driver.scanning.scanner.Scanner;
import com.evvatro.driver.scanning.scanner.ZebraTC56.ZebraTC56Scanner;
import com.evvatro.driver.scanning.scanner.ZebraTC75.ZebraTC75Scanner;
import com.evvatro.driver.shipment.AddDelayReasonList;
import com.evvatro.driver.shipment.ChangeableItemsList;
import com.evvatro.driver.shipment.ChangeablePropertiesSubList;
import com.evvatro.driver.shipment.Damage;
import com.evvatro.driver.shipment.DamagePackage;
import com.evvatro.driver.shipment.DamagePropertiesSubList;
import com.evvatro.driver.shipment.QueryList;
import com.evvatro.driver.syncdata.DataContainer;
import com.evvatro.driver.syncdata.DefaultStatusType;
import com.evvatro.driver.syncdata.Hub;
import com.evvatro.driver.syncdata.Key;
import com.evvatro.driver.syncdata.Lock;
import com.evvatro.driver.syncdata.LooseItem;
import com.evvatro.driver.syncdata.Query;
import com.evvatro.driver.syncdata.ResourceStatusLog;
import com.evvatro.driver.syncdata.Setting;
import com.evvatro.driver.syncdata.Shipment;
import com.evvatro.driver.syncdata.ShipmentChange;
import com.evvatro.driver.syncdata.ShipmentChangeValue;
import com.evvatro.driver.syncdata.ShipmentDamage;
import com.evvatro.driver.syncdata.ShipmentPackage;
import com.evvatro.driver.syncdata.ShipmentQuery;
import com.evvatro.driver.utility.Resources;
import com.evvatro.driver.utility.Util;

import event.ChangeListEventObject;
import event.SimpleEventListener;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;

import org.w3c.dom.NodeList;

/**
 * Several callbacks are handled here: scan-data events from the ScanHandler (passed on to the
 * adapter), key events (passed on to the active Scanner), the hub chosen in the Resources dialog
 * (onHubChoosen), and barcodes read by hardware scanners (onNewScannerIntent).
 */
public class ScannerListFragment extends ListFragment implements SimpleEventListener<ScanDataEventObject>, View.OnKeyListener, FragmentFocus, Resources.OnChooseHubListener, Scanner.OnBarcodeScannedListener {

    /**
     * The five row backgrounds are static, so every instance of this fragment shares them.
     * initGradientDrawables builds them lazily, and onDestroy sets them to null so that getView
     * builds them again.
     */
    private static GradientDrawable mStatusAcceptedDrawable;
    private static GradientDrawable mStatusCreatedDrawable;
    private static GradientDrawable mStatusDeliveryDrawable;
    private static GradientDrawable mStatusPartialKolliScanDrawable;
    private static GradientDrawable mStatusRejectedDrawable;
    /**
     * Holds the rows the adapter displays (its mItems), newest first at index 0. In one-scan-row
     * mode duplicates and merged rows are removed from this list only.
     */
    private final LinkedList<ScanData> mShipments = new LinkedList<>();
    /**
     * Holds every scan of the session, newest first, including rows that mShipments has dropped.
     * The adapter reads it as mAllItems for scanned-package counting and for the unprocessed list
     * in one-scan-row mode.
     */
    private final LinkedList<ScanData> mAllShipment = new LinkedList<>();
    /**
     * Holds the package ids of package scans that have not been undone. The adapter's handleEvent
     * adds and removes ids, and selectScanDirection clears the list. Undo availability, the undo
     * dialog and endScanCheck in one-scan-row mode all read it.
     */
    private final ArrayList<Integer> scannedPAC_Ids = new ArrayList<>();
    private final CommunicationBinding mBinding = new CommunicationBinding();
    /**
     * Holds the row last opened through the context menu. onContextItemSelected and
     * ShowUndoPackageDialog act on it, and additionalChanges reads its package id for the damage
     * action in package mode.
     */
    ScanData mScanData;
    private ScanTypes mScanType;
    private String mTag;
    public ScanHandler mScanHandler;
    private ShipmentAdapter mAdapter;
    private ScanDirection mDirection;
    private Scanner _scanner;
    private TabsAdapter mTabsAdapter;
    private TextView mSelectedChoicesTextView;
    private GridView mSelectFreightBillOrPackageGridView;
    private GridView mSelectScanningDirectionGridView;
    private GridView mSelectScanCommentGridView;
    private DraggableListView mDraggableListview;
    private int mScreenHeigth;
    private Hub mSelectedHub;
    private Button mSelectPreviousButton;
    /**
     * Records the current step of the flow. The back handler chooses its target from it, and in
     * ScanScanComment mode handleScan puts the scanned text into the input field instead of
     * processing it.
     */
    private SelectionMode mSelectionMode;
    private RelativeLayout mEndScanRelativeLayout;
    private EditText mScanInputEditText;
    private SoundManager mSoundManager;
    /**
     * This text is passed into every ScanData created while scanning. selectScanDirection, the
     * direction click and ScanScanComment reset it to empty, so a comment lasts only for one
     * scanning session.
     */
    private String mScanningComment = "";
    /**
     * additionalChanges fills these lists for deliveries past their latest delivery time, and
     * endScanResultLauncher reads them after ActionDialogActivity returns. onCreateView creates
     * them, and they must exist before the first end of scan.
     */
    private ArrayList<ScanData> _delayedScanDatasAddDamage;
    private ArrayList<ScanData> _delayedScanDatasAddReason;

   /**
    * Each action kind applies what its screen left in static fields. RESULT_CONTINUE reopens the
    * scanner instead.
    */
   ActivityResultLauncher<Intent> endScanResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        // Several actions can be present at once, so each one is checked against all four kinds in
        // turn. Lock and loose-item actions have no branch here.
        if (result.getResultCode() == Activity.RESULT_OK) {
            for (Action action : ActionDialogActivity.actions) {
                if (action.getItem() == OptionsItem.Pod &&
                        ProofOfDelivery.podType != null) {
                    ProofOfDelivery.PodType podType = ProofOfDelivery.podType;
                    ProofOfDelivery.PodType subPodType = ProofOfDelivery.subPodType;
                    for (Shipment shipment : mBinding.getServerProxy().getDataContainer().getShipments()) {
                        if (!shipment.getShipmentPodType().isEmpty()) {
                            break;
                        }
                    }
                    int mainPodTypeId = podType == null ? 0 : podType.getId();
                    int subPodTypeId = subPodType == null ? 0 : subPodType.getId();
                    // One proof of delivery is registered for the whole ProofOfDelivery scan-data
                    // list rather than one per shipment, and only when a main POD type was chosen.
                    // The other values come from the static fields that the POD screen left
                    // behind.
                    if (mainPodTypeId != 0) {
                        mBinding.getServerProxy().registerPod(mBinding.getLogonInformation().getACD_OFF_Id(),
                                0,
                                0,
                                mainPodTypeId,
                                subPodTypeId,
                                ProofOfDelivery.name,
                                ProofOfDelivery.remark,
                                ProofOfDelivery.comment,
                                ProofOfDelivery.signature,
                                ProofOfDelivery.getScanDataList(),
                                mBinding.getLastKnownLocation(),
                                ProofOfDelivery.byteArray);
                    }
                }
                // The delay reason is applied only when both a comment and a positive reason id
                // were entered.
                if (action.getItem() == OptionsItem.AddDelayReason &&
                        !TextUtils.isEmpty(AddDelayReasonList.timeFailureComment) &&
                        AddDelayReasonList.timeFailureReasonId > 0) {
                    // A scan that has a local Shipment gets a queued ShipmentChange holding the
                    // comment and reason id, which is sent by the synchronisation below. A scan
                    // without one, such as an online result, is registered with the server
                    // straight away by its k2SHI_Id.
                    for (ScanData delayReasonScanData : _delayedScanDatasAddReason) {
                        if (delayReasonScanData.getShipment() != null) {
                            ShipmentChange shipmentChange = new ShipmentChange();
                            shipmentChange.addChangedValue(ShipmentChangeValue.CET_ChangeElementType.SHI_TimeFailureComment, 0, 0, 0, 0, AddDelayReasonList.timeFailureComment);
                            shipmentChange.addChangedValue(ShipmentChangeValue.CET_ChangeElementType.SHI_TFR_Id, 0, 0, 0, 0, AddDelayReasonList.timeFailureReasonId);
                            delayReasonScanData.getShipment().getShipmentChange().add(shipmentChange);
                        } else {
                            mBinding.getServerProxy().registerTimeFailureExplanation(mBinding.getLogonInformation().getACD_OFF_Id(), delayReasonScanData.getk2SHI_Id(), AddDelayReasonList.timeFailureReasonId, AddDelayReasonList.timeFailureComment);
                        }

                    }
                }
                if (action.getItem() == OptionsItem.Damages) {
                    // The damage screen fills one ShipmentDamage, and that same instance is
                    // attached to or registered for every delayed scan.
                    ShipmentDamage damage = (ShipmentDamage) DamagePropertiesSubList.changeableItem.getObject();
                    if (damage != null) {
                        for (ScanData delayedScanData : _delayedScanDatasAddDamage) {
                            if (delayedScanData.getShipment() != null) {
                                delayedScanData.getShipment().getShipmentDamage().add(damage);
                            } else {
                                // The coordinates stay zero when there is no fix at all. The
                                // shared damage object gets its position overwritten on each pass,
                                // just before it is registered.
                                BigDecimal latitude = BigDecimal.ZERO;
                                BigDecimal longitude = BigDecimal.ZERO;
                                Location location = mBinding.getLastKnownLocation();
                                if (location != null) {
                                    Calendar calendar = Calendar.getInstance();
                                    calendar.setTime(mBinding.getServerProxy().getAdjustedTime());
                                    // The fix is used when its time is later than the adjusted
                                    // server time minus ScanPositionTimeLimit minutes (default 10).
                                    // Otherwise latitude and longitude stay zero. For example, at
                                    // adjusted time 12:00 the cutoff is 11:50, so a fix taken at
                                    // 11:55 is used.
                                    calendar.add(Calendar.MINUTE, -Setting.getInteger("ScanPositionTimeLimit",
                                            mBinding.getServerProxy().getDataContainer().getSettings(), 10));
                                    Date positionTime = new Date(location.getTime());
                                    if (positionTime.after(calendar.getTime())) {
                                        latitude = BigDecimal.valueOf(location.getLatitude());
                                        longitude = BigDecimal.valueOf(location.getLongitude());
                                    }
                                }
                                damage.setSDA_Longitude(longitude);
                                damage.setSDA_Latitude(latitude);
                                mBinding.getServerProxy().registerDamageFromScanning(mBinding.getLogonInformation().getACD_OFF_Id(), delayedScanData.getk2SHI_Id(), damage);
                            }
                        }
                    }
                }
                // Each collected query answer is sent to the server separately.
                if (action.getItem() == OptionsItem.Query) {
                    if (QueryList.shipmentAnswers.size() > 0) {
                        for (ShipmentQuery shipmentQuery : QueryList.shipmentAnswers.keySet()) {
                            mBinding.getServerProxy().registerShipmentAnswerFromScanning(QueryList.shipmentAnswers.get(shipmentQuery));
                        }
                    }
                }
            }
            // When a shipment was set for a status change, its next status is set. Otherwise a
            // synchronisation runs only if the data container reports local changes, such as the
            // queued delay-reason changes above.
            if (ActionDialogActivity.shipment != null) {
                mBinding.getServerProxy().setNextStatus(ActionDialogActivity.shipment);
            } else {
                if (mBinding.getServerProxy().getDataContainer().getDataChanged()) {
                    mBinding.getServerProxy().triggerSynchronization();
                }
            }
            // Returning to the direction step clears the scan lists. The static holders of
            // ProofOfDelivery, AddDelayReasonList, QueryList and ActionDialogActivity are then
            // reset, so the next end of scan starts with no stale data.
            selectScanDirection();
            ProofOfDelivery.clearShipmentList();
            ProofOfDelivery.clearScanDatatList();
            AddDelayReasonList.clear();
            QueryList.clear();
            ActionDialogActivity.shipment = null;

        }
        else if(result.getResultCode() == ActionDialogActivity.RESULT_CONTINUE){
            // Nothing is applied and nothing is cleared, so the user continues with the same rows
            // on screen.
            launchBarcodeScanner();
        }
    });
    /**
     * startAddPackageScanToShipment sets this to true. The first launchBarcodeScanner call in
     * add-package mode with the camera scanner shows a hint toast, sets it to false and returns
     * without opening the camera; the next call opens it.
     */
    private boolean addPackageStartUp = true;
    /**
     * onContextItemSelected launches this launcher for the Change dimensions item.
     */
    ActivityResultLauncher<Intent> packagesResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        // The changed packages are redrawn and synchronised.
        if (result.getResultCode() == Activity.RESULT_OK) {
            mAdapter.notifyDataSetChanged();
            mBinding.getServerProxy().triggerSynchronization();
        }
    });
    /**
     * openDamagePropertiesSubList launches this launcher. The damage already carries its shipment
     * id, which is set there before launch, and it is registered with the position rule described
     * below.
     */
    ActivityResultLauncher<Intent> addDamageResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == Activity.RESULT_OK) {
            ShipmentDamage shipmentDamage = (ShipmentDamage) DamagePropertiesSubList.changeableItem.getObject();
            if (shipmentDamage != null) {
                Location location = mBinding.getLastKnownLocation();
                BigDecimal latitude = BigDecimal.ZERO;
                BigDecimal longitude = BigDecimal.ZERO;
                if (location != null) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(mBinding.getServerProxy().getAdjustedTime());
                    // The same position rule as the delayed-damage path applies: the fix counts
                    // when it is after adjusted time minus ScanPositionTimeLimit minutes (default
                    // 10), otherwise zeros are stored.
                    calendar.add(Calendar.MINUTE, -Setting.getInteger("ScanPositionTimeLimit",
                            mBinding.getServerProxy().getDataContainer().getSettings(), 10));
                    Date positionTime = new Date(location.getTime());
                    if (positionTime.after(calendar.getTime())) {
                        latitude = BigDecimal.valueOf(location.getLatitude());
                        longitude = BigDecimal.valueOf(location.getLongitude());
                    }
                }
                shipmentDamage.setSDA_Longitude(longitude);
                shipmentDamage.setSDA_Latitude(latitude);
                mBinding.getServerProxy().registerDamageFromScanning(mBinding.getLogonInformation().getACD_OFF_Id(), shipmentDamage.getSDA_SHI_Id(), shipmentDamage);
            }
        }
    });
    /**
     * The package options menu and the unscanned-packages dialog both use this field.
     * menuItemClicked dismisses whichever dialog is showing before it acts.
     */
    private AlertDialog alertDialog = null;
    /**
     * menuItemClicked sets ChangeablePropertiesSubList.shipment before launch. The queued change
     * is stored only when the screen also left a shipmentChange.
     */
    ActivityResultLauncher<Intent> changeDimensionsResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == Activity.RESULT_OK) {
            if (ChangeablePropertiesSubList.shipmentChange != null &&
                    ChangeablePropertiesSubList.shipment != null) {
                ChangeablePropertiesSubList.shipment.getShipmentChange().add(ChangeablePropertiesSubList.shipmentChange);
                mBinding.getServerProxy().triggerSynchronization();
            }
        }
    });
    /**
     * ShowInformationDialog parses the design on first use and then reuses it for later detail
     * dialogs.
     */
    ArrayList<NodeList> mScanDetailsDesign = null;
    /**
     * Holds the package ids counted as scanned in this session. The adapter rebuilds it in
     * updateScannedPackagesList, and getMappedValues and the row colouring read it.
     */
    private List<Integer> mScannedPackagesList;
	/**
	 * A non-null value means add-package mode. openShipmentDetail sets it back to null.
	 */
	private Shipment mShipmentToAddPackagesTo= null;
	/**
	 * This list is handed to ShipmentDetailViewPager when add-package mode ends.
	 */
	private ArrayList<Shipment> shipmentList;
    /**
     * Each time permission is granted, the scanner is activated and the camera activity opens.
     */
    private final ActivityResultLauncher<String> requestCameraPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
        if (isGranted) {
           _scanner.activate();
           startCameraScanner();
        } else {
            // Every denial shows the explanation, also after "don't ask again".
            showEducationalUIForPermission(R.string.permission_camera_title, R.string.permission_camera_text);
        }
    });
    /**
     * The camera activity returns its text in the SCAN_RESULT extra. handleScan is called with
     * manual set to false, so it calls launchBarcodeScanner again, which requests permission and
     * reopens the camera. The camera therefore keeps reopening after each read, and the loop ends
     * only when a result other than RESULT_OK comes back.
     */
    ActivityResultLauncher<Intent> getScanResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if(result.getResultCode() == Activity.RESULT_OK){
                    Intent intent = result.getData();
                    if(intent != null){
                        String scanResult = intent.getStringExtra("SCAN_RESULT");
                         handleScan(scanResult,false,false);
                    }
                }
            });


    /**
     * Resources.chooseHUB calls this back. Only the office and hub ids are used. For example, ids
     * 3 and 7 look up the hub under Key(3, 7, 0) and move on to the scan-type step, while a zero
     * id (no hub chosen) goes back to the direction step.
     */
    @Override
    public void onHubChoosen(int OFF_Id, int HUB_Id, int CUS_Id, int RES_Id, int ADR_Id, List<Shipment> shipments) {
        if (OFF_Id > 0 && HUB_Id > 0) {
            Key key = new Key(OFF_Id, HUB_Id, 0);
            mSelectedHub = mBinding.getServerProxy().getDataContainer().getHubs().get(key);
            selectScanType();
        } else
            selectScanDirection();
    }

    /**
     * endScan calls this outside add-package mode. It takes the scans the ScanHandler reported,
     * filters them, offers printing for departures and then hands the rest to additionalChanges.
     * When no scans remain, it returns straight to the direction step.
     */
    public void checkUnprocessedScansForRequiredActions(ScanDirection direction) {
        List<ScanData> scans = mAdapter.getUnprocessedItems();
        if (scans.isEmpty()) {
            selectScanDirection();
            return;
        }
        Map<ScanData, ProofOfDelivery.PodType> shipmentPodTypes = new HashMap<>();
        for (ScanData scanData : scans) {
            // Scans that were undone are marked cancelled, and they are left out.
            if (scanData.getCancelled())
                continue;

            // This check compares declaration positions in ScanResult.Type: a result declared
            // before FoundNone is skipped. Changing the order of that enum changes which scans get
            // follow-up actions.
            if (scanData.getScanResult().ordinal() < ScanResult.Type.FoundNone.ordinal())
                continue;

            Shipment shipment = scanData.getShipment();
            if (shipment != null) {
                // The shipment's mandatory-POD flags are stored inverted on the scan, and the scan
                // list is later handed to ProofOfDelivery.setScanDataList.
                scanData.setPodNameAlwaysOptional(!shipment.isSHI_PodNameMandatory());
                scanData.setPodSignatureAlwaysOptional(!shipment.isSHI_PodSignatureMandatory());
                scanData.setPodRemarkAlwaysOptional(!shipment.isSHI_PodRemarkMandatory());
                scanData.setPodCommentAlwaysOptional(!shipment.isSHI_PodCommentMandatory());
                scanData.setPodPictureAlwaysOptional(!shipment.isSHI_PodPictureMandatory());
                scanData.setPodLockMainPodType(shipment.getSHI_PodLockMainPodType());
                scanData.setCustomerDefaultPODType(shipment.getSHI_CustomerDefaultPOT());
            }
            // Only the keys of this map are used and every value is null. Because it is a HashMap,
            // the list order of the scans is not kept.
            shipmentPodTypes.put(scanData, null);
        }

        if (shipmentPodTypes.size() == 0) {
            selectScanDirection();
            return;
        }

        //IF PRINTING PERMISSION
        if (direction == ScanDirection.Departure && Setting.getBoolean(Setting.Permission.PrintAssignmentList,mBinding.getServerProxy().getDataContainer().getSettings(), false)) {
            // The direction step is shown first, and it clears the adapter's lists. The scans were
            // already copied into shipmentPodTypes, so they survive the clearing. The dialog
            // cannot be cancelled, so the user must either print or skip, and both paths continue
            // to additionalChanges.
            selectScanDirection();

            AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity()).setInverseBackgroundForced(true);

            LayoutInflater li = getActivity().getLayoutInflater();
            View view = li.inflate(R.layout.yes_or_no_dialoglayout, null);
            builder.setView(view);
            builder.setCancelable(false);

            Button btnYesNoChooseOk = (Button) view.findViewById(R.id.btnYesNoChooseOk);
            Button btnYesNoChooseCancel = (Button) view.findViewById(R.id.btnYesNoChooseCancel);

            TextView tvYesNoHeader = (TextView) view.findViewById(R.id.tvYesNoHeader);
            tvYesNoHeader.setText(getString(R.string.print_assignment_list));
            TextView tvYesNoError = (TextView) view.findViewById(R.id.tvYesNoError);
            tvYesNoError.setText(getString(R.string.failed_to_print));

            // The Cancel button skips printing. The OK button below tries to print.
            final AlertDialog dialog = builder.show();

            btnYesNoChooseCancel.setOnClickListener(view1 -> {
                dialog.dismiss();
                additionalChanges(direction, shipmentPodTypes);
            });

            // Printing runs on a separate thread while a small progress bar shows and OK is
            // disabled against a second request. The outcome is applied on the UI thread only if
            // the dialog is still open. A failure shows the error text and enables OK again for a
            // retry; a success closes the dialog and continues.
            btnYesNoChooseOk.setOnClickListener(view12 -> {
                RelativeLayout yes_or_noRelativeLayout = (RelativeLayout) view.findViewById(R.id.yes_or_no_relativelayout);

                ProgressBar progressBar = new ProgressBar(getActivity(), null, android.R.attr.progressBarStyleSmall);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100, 100);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                yes_or_noRelativeLayout.addView(progressBar, params);
                tvYesNoError.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                btnYesNoChooseOk.setEnabled(false);

                // The lambda cannot assign a local variable, so it writes its result into a
                // one-element array.
                final boolean[] requestPrinted = {true};
                Thread thread = new Thread(() -> {
                    requestPrinted[0] = mScanHandler.printRequest();
                    getActivity().runOnUiThread(() -> {
                        if (dialog.isShowing()) {
                            progressBar.setVisibility(View.GONE);
                            btnYesNoChooseOk.setEnabled(true);
                            if (!requestPrinted[0]) {
                                tvYesNoError.setVisibility(View.VISIBLE);
                            } else {
                                dialog.dismiss();
                                additionalChanges(direction, shipmentPodTypes);
                            }
                        }
                    });
                });
                thread.start();
            });
        } else {
            additionalChanges(direction, shipmentPodTypes);
        }
    }

    /**
     * Builds ActionDialogActivity.actions from scratch in a fixed order (locks, loose items, delay
     * reason, damage, proof of delivery, queries), sorts it by each action's order value and opens
     * the dialog. If no action was added, it goes back to the direction step.
     */
    private void additionalChanges(ScanDirection direction, Map<ScanData, ProofOfDelivery.PodType> shipmentPodTypes) {
        List<ScanData> scans = new ArrayList<>(shipmentPodTypes.keySet());
        DataContainer dataContainer = mBinding.getServerProxy().getDataContainer();
        //LOCKS
        ActionDialogActivity.actions = new ArrayList<>();

        // A lock is offered when its address is the destination on Delivery or the origin on
        // Pickup. Lock actions are never required and have order 99.
        for (ScanData scanData : scans) {
            Shipment shipment = scanData.getShipment();
            if (shipment == null)
                continue;

            for (Lock lock : shipment.get_Locks()) {
                if ((shipment.getAddressTo().getADR_Id() == lock.getLOC_ADR_Id() && direction == ScanDirection.Delivery) || (shipment.getAddressFrom().getADR_Id() == lock.getLOC_ADR_Id() && direction == ScanDirection.Pickup)) {
                    Intent intent = new Intent(getActivity(), LockHandler.class);
                    intent.putExtra("lockdata", lock.getLockData());
                    Action action = new DefaultAction(intent, OptionsItem.UnLock, getResources().getString(R.string.unlock) + ' ' + lock.getLOC_LockName());
                    action.setRequired(false);
                    action.setOrder(99);
                    ActionDialogActivity.actions.add(action);
                }
            }
        }

        // Loose items are offered only for pickup and delivery, only with the LooseItems
        // permission, and only when at least one loose item type exists.
        if (direction == ScanDirection.Delivery || direction == ScanDirection.Pickup) {
            boolean looseItemsScanningPermission = Setting.getBoolean(Setting.Permission.LooseItems, dataContainer.getSettings(), false);
            boolean looseItemForceSetValue = Setting.getBoolean("LooseItemForceSetValue", dataContainer.getSettings(), false);

            if (looseItemsScanningPermission && dataContainer.getLooseItemTypes().size() > 0) {
                // The map is keyed by shipment id, so a shipment scanned several times appears
                // once. Shipments are looked up in the data container by office and shipment id; a
                // scan whose shipment is not there adds nothing.
                Map<Integer, Shipment> scannedShipments = new HashMap<>();
                for (ScanData scanData : scans) {
                    Shipment scanDataShipment = dataContainer.getShipment(scanData.getOFF_Id(), scanData.getSHI_Id());
                    if (scanDataShipment != null) {
                        scannedShipments.put(scanDataShipment.getSHI_Id(), scanDataShipment);
                    }
                }

                if (!scannedShipments.isEmpty()) {
                    Intent intent = new Intent(getActivity(), ChangeableItemsList.class);
                    List<Shipment> shipments=new ArrayList<>(scannedShipments.values());
                    // ChangeableItemsList gets a single shipment only when exactly one shipment
                    // was scanned. With several shipments it gets null.
                    ChangeableItemsList.shipment = shipments.size()==1?shipments.get(0):null;
                    boolean forceLooseItemValue = false;
                    // With LooseItemForceSetValue on, the action becomes required as soon as one
                    // shipment reports through forceSetLooseItemValue that its values must be set.
                    // The search stops at the first such shipment.
                    if(looseItemForceSetValue){
                        for(Shipment shipment:shipments){
                            if(shipment.forceSetLooseItemValue(direction == ScanDirection.Pickup, 
                                    direction == ScanDirection.Delivery, dataContainer, 0)){
                                forceLooseItemValue = true;
                                break;
                            }
                        }
                    }
                    // This supplier is stored and called later by ChangeableItemsList, so the list
                    // reflects the loose items at that time. Revoked and rejected items are
                    // skipped, and each remaining item is wrapped with pickup and delivery flags
                    // that match the direction.
                    ChangeableItemsList.looseItems = () -> {
                        List looseItems = new ArrayList<>();
                        for (Shipment scannedshipment : scannedShipments.values()) {
                            for (LooseItem looseItem : scannedshipment.getLooseItems()) {
                                if (looseItem.getRevoked() || looseItem.getDLB_SCA_Rejected(dataContainer))
                                    continue;

                                com.evvatro.driver.shipment.LooseItem scanLooseItem = new com.evvatro.driver.shipment.LooseItem(looseItem, null, direction == ScanDirection.Pickup, direction == ScanDirection.Delivery);
                                scanLooseItem.setShipment(scannedshipment);
                                looseItems.add(scanLooseItem);
                            }
                        }
                        return looseItems;
                    };
                    Action action = new DefaultAction(intent, ShipmentListFragment.OptionsItem.LooseItems, getResources().getString(R.string.loose_items));
                    action.setRequired(forceLooseItemValue);
                    // The sort order comes from a setting, with 99 as the default.
                    action.setOrder(Setting.getInteger(Setting.Order.LooseItems, dataContainer.getSettings(), 99));
                    ActionDialogActivity.actions.add(action);
                }
            }
        }

        //DELAYED REASON AND DAMAGE
        _delayedScanDatasAddReason.clear();
        // Both lists are emptied so that entries from an earlier end of scan do not carry over
        // into endScanResultLauncher.
        _delayedScanDatasAddDamage.clear();

        //FORCE DELAY AND FORCE DAMAGE
        boolean optionsRequired = false;
        // Collects the shipment ids already handled, so each shipment is tested once even when
        // several of its packages were scanned. For example, three package scans of shipment 42
        // add at most one entry to each list.
        List<Integer> delayedDELids = new ArrayList<>();
        if (direction == ScanDirection.Delivery) {
            Date adjustedTime = mBinding.getServerProxy().getAdjustedTime();
            for (ScanData delayedScanData : scans) {
                Shipment shipment = delayedScanData.getShipment();
                // A scan without a local Shipment is identified by the id from its online result.
                int shi_id = shipment == null ? delayedScanData.getk2SHI_Id() : shipment.getSHI_Id();
                if (delayedDELids.contains(shi_id)) {
                    continue;
                }
                // With a local shipment, the customer flags and the latest delivery time come from
                // the Shipment. Otherwise they come from the copies held on the ScanData. Both
                // compare against the server-adjusted time.
                if (shipment != null) {
                    if (shipment.getSHI_CustomerForceDelayReasonOnDelay() && shipment.isTimeAfterLatestDeliveryTime(adjustedTime)) {
                        _delayedScanDatasAddReason.add(delayedScanData);
                    }
                    if (shipment.getSHI_CustomerForceDamageOnDelay() && shipment.isTimeAfterLatestDeliveryTime(adjustedTime)) {
                        _delayedScanDatasAddDamage.add(delayedScanData);
                    }
                } else {
                    if (delayedScanData.getCUS_ForceDelayReasonOnDelay() && delayedScanData.isTimeAfterLatestDeliveryTime(adjustedTime)) {
                        _delayedScanDatasAddReason.add(delayedScanData);
                    }
                    if (delayedScanData.getCUS_ForceDamageOnDelay() && delayedScanData.isTimeAfterLatestDeliveryTime(adjustedTime)) {
                        _delayedScanDatasAddDamage.add(delayedScanData);
                    }
                }
                delayedDELids.add(shi_id);
            }

            // The action is required when any scan in the list lacks a reason id. A shipment that
            // already has a reason id prefills AddDelayReasonList
            // with its reason and comment.
            if (_delayedScanDatasAddReason.size() > 0) {
                // When several delayed shipments already carry reasons, the last one in the list
                // sets the prefill. Because reasonRequired only goes from false to true, a later
                // prefilled scan does not make the action optional again after an earlier scan
                // without a reason. For example, scans A (no reason) and B (reason 5) give
                // required with reason 5 prefilled.
                Intent intent = new Intent(getActivity(), AddDelayReasonList.class);
                intent.putExtra("ShowDialogOnExit", false);
                Action action = new DefaultAction(intent, OptionsItem.AddDelayReason, getResources().getString(R.string.delay_reason));
                boolean reasonRequired = false;
                for (ScanData delayedScanData : _delayedScanDatasAddReason) {
                    if (delayedScanData.getShipment() != null && delayedScanData.getShipment().getSHI_TFR_Id() != 0) {
                        AddDelayReasonList.timeFailureReasonId = delayedScanData.getShipment().getSHI_TFR_Id();
                        AddDelayReasonList.timeFailureComment = delayedScanData.getShipment().getSHI_TimeFailureComment();
                        action.setRequired(reasonRequired);
                    } else {
                        reasonRequired = true;
                        action.setRequired(true);
                    }
                }
                action.setOrder(99);
                ActionDialogActivity.actions.add(action);
                // optionsRequired is set here even when the delay action itself is optional, so
                // any delay action disables Cancel in the dialog.
                optionsRequired = true;
            }
            if (_delayedScanDatasAddDamage.size() > 0) {
                //DAMAGE
                int PAC_Id = 0;
                // In package mode the package id is taken from mScanData, the row last opened
                // through the context menu. If there is no such row, the NullPointerException is
                // caught and the id stays 0.
                if (mScanType == ScanTypes.Package) {
                    try {
                        PAC_Id = mScanData.getPAC_Id();
                    }catch(NullPointerException e){
                        e.printStackTrace();
                    }

                }
                // A fresh damage is placed in DamagePropertiesSubList.changeableItem.
                // endScanResultLauncher reads it back from that same static field, and the package
                // list is cleared so the screen does not show packages from an earlier call.
                Damage damage = new Damage(new ShipmentDamage(),null);
                damage.newInstance();
                Intent intent = new Intent(getActivity(), DamagePropertiesSubList.class);
                DamagePropertiesSubList.changeableItem = damage;
                DamagePropertiesSubList.damagePackageList = null;
                intent.putExtra("ShowDialogOnExit", false);
                ArrayList<Integer> list = new ArrayList<>();
                list.add(PAC_Id);
                intent.putIntegerArrayListExtra("PAC_Ids",list);
                Action action = new DefaultAction(intent, OptionsItem.Damages, getResources().getString(R.string.damage));
                // A damage action is always required.
                action.setRequired(true);
                optionsRequired = true;
                action.setOrder(Setting.getInteger(Setting.Order.Damages, dataContainer.getSettings(), 99));
                ActionDialogActivity.actions.add(action);
            }
        }

        //POD
        boolean proofOfDeliveryOnArrival = mSelectedHub != null && mSelectedHub.getHUB_ForcePODOnArrival();
        // Delivery always gets a POD action. Arrival gets one only when the selected hub forces or
        // offers POD on arrival.
        boolean optionalProofOfDeliveryOnArrival = mSelectedHub != null && mSelectedHub.getHUB_OptionalPODOnArrival();
        if (direction == ScanDirection.Delivery || (direction == ScanDirection.Arrival && (proofOfDeliveryOnArrival || optionalProofOfDeliveryOnArrival))) {
            DefaultStatusType defaultStatusType = null;
            // The loop does not stop early, so the last default status type marked for delivery is
            // the one used.
            for (DefaultStatusType status : mBinding.getServerProxy().getDataContainer().getDefaultStatusTypes()) {
                if (status.getDST_Delivery()) {
                    defaultStatusType = status;
                }
            }

            // ProofOfDelivery is reset and filled through its static members before launch, and
            // endScanResultLauncher reads podType, name, signature and the other fields from the
            // same static members.
            ProofOfDelivery.clear();
            ProofOfDelivery.loadDefaultPodTypes(mBinding.getServerProxy().getDataContainer().getDefaultPodTypes(), false);
            ProofOfDelivery.setScanDataList(scans);

            Intent intent = new Intent(getActivity(), ProofOfDelivery.class);
            intent.putExtra("DialogOnExit", false);
            Action action = new DefaultAction(intent, OptionsItem.Pod, getResources().getString(R.string.proof_of_delivery));
            boolean podRequired;
            // On arrival the action is required only when the hub forces POD, so a hub that only
            // offers POD gives an optional action. On delivery the DST_Pod flag of the chosen
            // status type decides.
            if (direction == ScanDirection.Arrival) {
                podRequired = proofOfDeliveryOnArrival;
                action.setRequired(podRequired);
                action.setOrder(Setting.getInteger(Setting.Order.ProofOfDelivery, dataContainer.getSettings(), 99));
                ActionDialogActivity.actions.add(action);
            } else {
                podRequired = defaultStatusType.getDST_Pod();
                action.setRequired(podRequired);
                action.setOrder(Setting.getInteger(Setting.Order.ProofOfDelivery, dataContainer.getSettings(), 99));
                ActionDialogActivity.actions.add(action);
            }
            if (podRequired) {
                optionsRequired = true;
            }
        }
        //QUERIES
        QueryList.clear();
        // For each shipment id, the first scan with a non-empty query list builds a placeholder
        // Shipment that holds that scan's ids, order number, freight bill and the matching Query
        // objects from the container. A scan with an empty list does not mark its id, so a later
        // scan of the same id can still add queries.
        Map<Integer, Shipment> shipmentsWithQueries = new HashMap<>();
        for (ScanData scanData : scans) {
            int shipmentId = scanData.getSHI_Id();
            if (!shipmentsWithQueries.containsKey(shipmentId)) {
                List<Integer> queries = scanData.getQueries();
                if (!queries.isEmpty()) {
                    Shipment shipment = new Shipment();
                    shipment.setXXX_Id(shipmentId);
                    shipment.setOFF_Id(scanData.getOFF_Id());
                    shipment.setSHI_OrderId(scanData.getOrdernumber());
                    shipment.setSHI_FreightBill(scanData.getFreightBill());

                    for (Query query : mBinding.getServerProxy().getDataContainer().getQueries()) {
                        if (queries.contains(query.getXXX_Id())) {
                            shipment.addQuery(query);
                        }
                    }
                    shipmentsWithQueries.put(shipmentId, shipment);
                }
            }
        }
        // Queries are always required, have order 99, and run without a follow-up status.
        if (!shipmentsWithQueries.isEmpty()) {
            QueryList.shipments = new ArrayList<>(shipmentsWithQueries.values());
            QueryList.nextStatus = null;
            Intent intent = new Intent(getActivity(), QueryList.class);
            intent.putExtra("ShowDialogOnExit", false);
            Action action = new DefaultAction(intent, OptionsItem.Query, getResources().getString(R.string.query));
            action.setRequired(true);
            action.setOrder(99);
            ActionDialogActivity.actions.add(action);
            optionsRequired = true;
        }

        if (!ActionDialogActivity.actions.isEmpty()) {
            // The list sort is stable, so actions with equal order values (such as the 99
            // defaults) keep the order in which they were added.
            Collections.sort(ActionDialogActivity.actions, Comparator.comparingInt(Action::getOrder));
            Intent intent = new Intent(getActivity(), ActionDialogActivity.class);
            intent.putExtra("Title", R.string.additional_changes);
            // When any option is required, Cancel is disabled and hidden and the save button keeps
            // its normal text. Continue is shown in every case and leads to RESULT_CONTINUE.
            intent.putExtra("disable_cancel_btn", optionsRequired);
            intent.putExtra("cancel_btn_visible", !optionsRequired);
            intent.putExtra("continue_btn_visible", true);
            intent.putExtra("save_button_change_text", !optionsRequired);
            endScanResultLauncher.launch(intent);
        } else {
            // Without any follow-up action, the session ends at once and the lists are cleared.
            selectScanDirection();
        }
    }

    /**
     * handleScan calls this lazily the first time it has a duplicate to report.
     */
    private void initSoundManager() {
        mSoundManager = SoundManager.getInstance();
        SoundManager.initSounds(getActivity());
        SoundManager.loadSounds();
    }

    /**
     * Releases the sound resources when this object is garbage-collected.
     */
    @Override
    protected void finalize() throws Throwable {
        SoundManager.cleanup();
        mSoundManager = null;
        super.finalize();
    }

    /**
     * Hardware scanners deliver barcodes through this callback. Because manual is false,
     * handleScan reactivates the scanner afterwards. Only the FZN1 scanner also needs the input
     * field cleared.
     */
    @Override
    public void onNewScannerIntent(String scanResult) {
        handleScan(scanResult, false, false);
        if(_scanner.getClass() == FZN1Scanner.class){
            ClearInputAndSetFocus();
        }
    }

    /**
     * Processes one scanned or typed text. Empty input is ignored, and whitespace around the text
     * is trimmed. The lookup runs on a new thread, and list changes are applied on the UI thread.
     * For a scan that is not manual, the scanner is relaunched immediately without waiting for the
     * lookup.
     */
    public void handleScan(String scanResult, final boolean undo, final boolean manual) {
        if (!TextUtils.isEmpty(scanResult)) {
            scanResult = scanResult.trim();
            //SCAN COMMENT SCANNING
            if (mSelectionMode == SelectionMode.ScanScanComment) {
                // While the comment step is open, a scan only fills the comment field.
                mScanInputEditText.setText(scanResult);
                return;
            }
            // The back handler ignores back presses while this static flag is set, and
            // selectScanDirection clears it.
            TabsAdapter.mPageLocked = true;
            final String textResult = scanResult;
            // The permission is read once, before the thread starts, so the whole scan uses a
            // single value.
            final boolean oneScanRow = MainView.OneScanRowPermission;
            Thread thread = new Thread(() -> {
                // In add-package mode no lookup is made. The row is marked Duplicate when the same
                // text (matched case-sensitively) is already listed, and FoundOne otherwise.
                if (isInAddPackageToShipmentMode()) {
                    final ScanData extraScan = new ScanData(mScanType, mDirection, false, textResult, false, mScanningComment);
                    getActivity().runOnUiThread(() -> {
                        boolean duplicate = false;
                        for (ScanData addScan : mShipments) {
                            if (addScan.getScanText().equals(textResult)) {
                                duplicate = true;
                                break;
                            }
                        }
                        extraScan.setScanResult(duplicate ? ScanResult.Type.Duplicate : ScanResult.Type.FoundOne);
                        mScanInputEditText.requestFocus();
                        mShipments.add(0, extraScan);
                        mAllShipment.add(0, extraScan);
                        mAdapter.notifyDataSetChanged();
                    });
                    return;
                }

                // incomingScan is told whether the socket is connected and logged on. A null
                // result means there is no row to show.
                boolean connected = mBinding.getServerProxy().getConnectionStatus() == MethodsSocketProxy.ConnectionStatus.ConnectedAndLoggedOn;
                final ScanData data = mScanHandler.incomingScan(mScanType, connected, textResult, undo,mScanningComment);
                if (data == null) {
                    return;
                }

                getActivity().runOnUiThread(() -> {
                    // For an undo without one-scan-row mode, the undo row itself is not listed.
                    // mShipments is rebuilt without the rows now flagged cancelled.
                    if (data.isUndoScan() && !oneScanRow) {
                        LinkedList<ScanData> temp = new LinkedList<>();
                        for (ScanData scanData : mShipments) {
                            temp.add(scanData);
                        }
                        mShipments.clear();
                        for (ScanData scanData : temp) {
                            if (!scanData.getCancelled()) {
                                mShipments.add(scanData);
                            }
                        }
                    } else if (data.isUndoScan() && oneScanRow) {
                        // With one scan row, the undo row is put first. mAllShipment is then
                        // rebuilt without cancelled rows. For freight-bill scans mShipments is
                        // rebuilt the same way, which also drops the undo row again; for package
                        // scans mShipments keeps every row.
                        mShipments.add(0, data);
                        LinkedList<ScanData> temp = new LinkedList<>();
                        for (ScanData scanData : mAllShipment) {
                            temp.add(scanData);
                        }
                        if (mScanType == ScanTypes.Shipment) {
                            mShipments.clear();
                        }
                        mAllShipment.clear();
                        for (ScanData scanData : temp) {
                            if (!scanData.getCancelled()) {
                                mAllShipment.add(scanData);
                                if (mScanType == ScanTypes.Shipment) {
                                    mShipments.add(scanData);
                                }
                            }
                        }
                    }
                    // A new scan counts as a duplicate when a listed row that is not an undo row
                    // has the same text, ignoring case, and either has the same result or was
                    // FoundOne or FoundMisplaced. For example, an earlier "ABC" FoundOne followed
                    // by "abc" FoundNone is a duplicate, but an earlier "ABC" FoundNone followed
                    // by "ABC" FoundOne is not.
                    if (!data.isUndoScan()) {
                        boolean duplicate = false;
                        for (ScanData scanData : mShipments) {
                            if (data.getScanText().equalsIgnoreCase(scanData.getScanText()) && !scanData.isUndoScan()) {
                                if (data.getScanResult() == scanData.getScanResult()
                                        || scanData.getScanResult() == ScanResult.Type.FoundOne
                                        || scanData.getScanResult() == ScanResult.Type.FoundMisplaced) {
                                    duplicate = true;
                                    break;
                                }
                            }
                        }
                        // The row always goes into both lists. With one scan row, a duplicate is
                        // removed from the display again but stays in mAllShipment.
                        mShipments.add(0, data);
                        mAllShipment.add(0, data);
                        if (oneScanRow && duplicate) { //REMOVE FIRST ITEM, THE CURRENT DUPLICATE SCAN
                            mShipments.remove(0);
                        }

                        if (duplicate) {
                            if (mSoundManager == null) {
                                initSoundManager();
                            }
                            // A failure while playing the sound or showing the toast is swallowed,
                            // so the list is still refreshed.
                            try {
                                String text;
                                if (data.getScanType().ordinal() == ScanTypes.Shipment.ordinal()) {
                                    text = getString(R.string.freightbill_already_scanned, data.getScanText());
                                } else {
                                    text = getString(R.string.package_already_scanned, data.getScanText());
                                }
                                SoundManager.playSound(3, 1f);
                                SoundManager.playVibator(getActivity(), 1500);
                                LayoutInflater inflater = getActivity().getLayoutInflater();
                                View alertView = inflater.inflate(R.layout.scanerror_layout,
                                        (ViewGroup) getActivity().findViewById(R.id.relativeLayout1));
                                TextView tvErrorText = alertView.findViewById(R.id.tvErrorText);
                                tvErrorText.setText(text);

                                Toast toast = new Toast(getActivity());
                                toast.setView(alertView);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.setDuration(Toast.LENGTH_LONG);
                                toast.show();
                            } catch (Exception e) {
                            }
                        }
                    }
                    // The refresh also recalculates the scanned packages in package mode, as done
                    // in the adapter's notifyDataSetChanged.
                    mAdapter.notifyDataSetChanged();
                });
            });
            thread.start();
            // Typed input and context-menu undo pass manual as true and do not relaunch the
            // scanner.
            if (!manual) {
                launchBarcodeScanner();
            }
        }
    }

    /**
     * The adapter is created over the two shared lists before the service is bound. The scanner is
     * chosen early so that callbacks that run before the view is created can use it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAdapter = new ShipmentAdapter(getActivity(), R.layout.list_shipment, mShipments, mAllShipment);
        setListAdapter(mAdapter);
        mBinding.doBindService(getActivity(), this::onServiceBound, this::onNewChanges, object -> {
        });
        setScanner();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Creates the Scanner that matches the configured device type, and does nothing when one of
     * that type already exists. Any unknown type falls back to the camera.
     */
    private void setScanner() {
        Scanner.ScannerType scannerType = Util.getScanner();
        if (_scanner != null && _scanner.mScannerType == scannerType)
            return;
        switch (scannerType) {
            case D7800:
                _scanner = new D7800(this, this);
                break;
            case TC55:
                _scanner = new TC55Scanner(getActivity(), this);
                break;
            case FZX1:
                _scanner = new FZX1Scanner(getActivity(), this);
                break;
            case BluetoothScanner:
                _scanner = new BluetoothScanner(getActivity(), this);
                break;
            case Dolphin70e:
                _scanner = new Dolphin70e(this, this);
                break;
            case HoneyWellCT50:
                _scanner = new HoneywellCT50(getActivity(), this);
                // Only this model is activated at creation. The others are activated in
                // launchBarcodeScanner or in the comment step.
                _scanner.activate();
                break;
            case OpticonH27:
                _scanner = new OpticonH27(getActivity(), this);
                break;
            case NautizX2:
                _scanner = new NautizX2(getActivity(), this);
                break;
            case PanasonicFZN1:
                _scanner = new FZN1Scanner(getActivity(), this);
                break;
            case ZebraTC56:
                _scanner = new ZebraTC56Scanner(getActivity(), this);
                break;
            case ZebraTC75:
                _scanner = new ZebraTC75Scanner(getActivity(), this);
                break;
            case CipherLabRS31:
                _scanner = new CipherLabRS31(getActivity(), this);
                break;
            case DataLogicMemor10:
                _scanner = new DataLogicMemor10(getActivity(), this);
                break;
            case NewlandNFT10:
                _scanner = new NewlandNFT10(getActivity(), this);
                break;
            default:
                _scanner = new Camera(getActivity(), this);
                break;
        }
    }

    /**
     * Key events are passed on to the scanner, and the method returns false so that the event
     * continues to the view's own handling.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (_scanner != null) {
            _scanner.onKey(v, keyCode, event);
        }
        return false;
    }

    /**
     * The container is cast to ViewPager to reach the tabs adapter, so this fragment must be
     * placed inside one. Typed input can be submitted in three ways (Enter, an editor action, or a
     * tap on the right-hand icon), and each clears the field and calls handleScan with manual set
     * to true. The view ends on the direction step.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mTabsAdapter = (TabsAdapter) ((ViewPager) container).getAdapter();
        setScanner();
        View view = inflater.inflate(R.layout.scannerlistview, container, false);
        mEndScanRelativeLayout = (RelativeLayout) view.findViewById(R.id.rlStopScan);
        mScanInputEditText = (EditText) view.findViewById(R.id.scan_input_edittext);
        mSelectedChoicesTextView = (TextView) view.findViewById(R.id.tvSelectedChoices);
        ImageButton startCameraBtn = view.findViewById(R.id.startcamerabtn);
        Button btnEndScan = view.findViewById(R.id.endscanbtn);
        mSelectScanningDirectionGridView = (GridView) view.findViewById(R.id.gvScanningDirection);
        mSelectFreightBillOrPackageGridView = (GridView) view.findViewById(R.id.gvFreightBillOrPackage);
        mSelectScanCommentGridView = (GridView) view.findViewById(R.id.gvSelectScanComment);
        mSelectPreviousButton = (Button) view.findViewById(R.id.btnSelectPrevious);
        mSelectPreviousButton.setBackgroundResource(R.drawable.button_secondary);
        mSelectPreviousButton.setTextColor(getResources().getColor(R.color.optergreen));
        // This button repeats the previous session's choices. It stores the hub as a recent hub
        // and jumps straight to the comment step, keeping mDirection and mScanType.
        mSelectPreviousButton.setOnClickListener(view14 -> {
            if (mSelectedHub != null) {
                Resources res = new Resources();
                res.saveAndUpdateRecentHubs(getActivity(), mSelectedHub.getOFF_Id(), mSelectedHub.getHUB_Id());
            }
            ScanScanComment();
        });
        btnEndScan.setOnClickListener(view12 -> endScanCheck());
        // Only the camera scanner needs the button, which asks for permission and then opens the
        // camera activity.
        startCameraBtn.setOnClickListener(view13 -> {
            if(_scanner.getClass() == Camera.class) {
                requestCameraPermissionLauncher.launch("android.permission.CAMERA");
            }
        });
        if(_scanner.getClass() == Camera.class){
            startCameraBtn.setVisibility(View.VISIBLE);
        }

        // With this scanner model the field is disabled, so the user cannot type into it.
        if (_scanner.getClass() == DataLogicMemor10.class) {
            mScanInputEditText.setEnabled(false);
        }
        //Set grid height
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // The option buttons in the grids are made a fifth of the screen height tall.
        mScreenHeigth = displaymetrics.heightPixels;
        mScanInputEditText.setOnKeyListener((v, keyCode, event) -> {
            if ((event.getAction() == KeyEvent.ACTION_DOWN)
                    && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                String enteredText = mScanInputEditText.getText().toString();
                mScanInputEditText.setText("");
                mScanInputEditText.requestFocus();
                handleScan(enteredText, false, true);
                mScanInputEditText.requestFocus();
                return true;
            }
            return false;
        });

        // This listener handles every action id, including calls that have no key event, so any
        // editor action submits the text.
        mScanInputEditText.setOnEditorActionListener((v, actionId, event) -> {
            String enteredText = mScanInputEditText.getText().toString();
            mScanInputEditText.setText("");
            mScanInputEditText.requestFocus();
            handleScan(enteredText, false, true);
            mScanInputEditText.requestFocus();
            return true;
        });
        //Tapping the right drawable submits the entered text
        mScanInputEditText.setOnTouchListener((view1, motionEvent) -> {
            // Index 2 of getCompoundDrawables is the right-hand drawable. A release counts as a
            // tap on it when its X position is at least the view's right edge minus the drawable's
            // width; for example, with a right edge of 1000 and a 64-pixel icon, the cutoff is
            // 936.
            final int DRAWABLE_RIGHT = 2;
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                if (motionEvent.getRawX() >= (mScanInputEditText.getRight() - mScanInputEditText.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                    String enteredText = mScanInputEditText.getText().toString();
                    mScanInputEditText.setText("");
                    mScanInputEditText.requestFocus();
                    handleScan(enteredText, false, true);
                    mScanInputEditText.requestFocus();
                    return true;
                }
            }
            return false;
        });

        // These lists must exist before additionalChanges clears them.
        _delayedScanDatasAddReason = new ArrayList<>();
        _delayedScanDatasAddDamage = new ArrayList<>();
        selectScanDirection();

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The callback is tied to the view's lifecycle. While a scan is running (page locked) back
        // does nothing. In add-package mode back ends the mode, and otherwise it steps back one
        // stage.
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if(!TabsAdapter.mPageLocked) {
                    if (isInAddPackageToShipmentMode()) {
                        endScanCheck();
                    } else {
                        switch (mSelectionMode) {
                            case ScanChooseDirection:
                                // On the first step the callback disables itself, sends back on so
                                // the default handling runs, and then enables itself again.
                                setEnabled(false);
                                requireActivity().getOnBackPressedDispatcher().onBackPressed();
                                setEnabled(true);
                                break;

                            case ScanChooseTerminal:
                                selectScanDirection();
                                break;

                            case ScanChooseType:
                                // Pickup and delivery have no hub step, so back returns to the
                                // directions. The terminal directions reopen the hub chooser.
                                if (mDirection == ScanDirection.Pickup || mDirection == ScanDirection.Delivery)
                                    selectScanDirection();
                                else
                                    selectHub();
                                break;

                            case ScanChooseComplete:
                            case ScanScanComment:
                                selectScanType();
                                break;
                        }
                    }
                }
            }
        });

        // The list view in the layout must be a DraggableListView, because the context menu reads
        // the selected index from it.
        mDraggableListview = (DraggableListView) getListView();
    }

    /**
     * Each background is built only when missing. mutate gives each copy its own state, so
     * changing its colour does not change other drawables loaded from the same resource. The
     * colours use the same partial alpha.
     */
    private static void initGradientDrawables(){
        if (mStatusRejectedDrawable == null) {
            GradientDrawable backgroundRejectRoundedDrawable = Util.getBackgroundRoundedItemDrawable();
            backgroundRejectRoundedDrawable.mutate();
            backgroundRejectRoundedDrawable.setColor(Color.argb(192, 213, 94, 0));
            mStatusRejectedDrawable = backgroundRejectRoundedDrawable;
        }

        if (mStatusCreatedDrawable == null) {
            GradientDrawable backgroundCreatedRoundedDrawable = Util.getBackgroundRoundedItemDrawable();
            backgroundCreatedRoundedDrawable.mutate();
            backgroundCreatedRoundedDrawable.setColor(Color.argb(192, 240, 228, 66));
            mStatusCreatedDrawable = backgroundCreatedRoundedDrawable;
        }
        if (mStatusAcceptedDrawable == null) {
            GradientDrawable backgroundStatusRoundedDrawable = Util.getBackgroundRoundedItemDrawable();
            backgroundStatusRoundedDrawable.mutate();
            backgroundStatusRoundedDrawable.setColor(Color.argb(192, 0, 255, 255));
            mStatusAcceptedDrawable = backgroundStatusRoundedDrawable;
        }
        if (mStatusDeliveryDrawable == null) {
            GradientDrawable deliveryRoundedDrawable = Util.getBackgroundRoundedItemDrawable();
            deliveryRoundedDrawable.mutate();
            deliveryRoundedDrawable.setColor(Color.argb(192, 0, 158, 115));
            mStatusDeliveryDrawable = deliveryRoundedDrawable;
        }
        if (mStatusPartialKolliScanDrawable == null) {
            GradientDrawable backgroundPartialKolliScanRoundedDrawable = Util.getBackgroundRoundedItemDrawable();
            backgroundPartialKolliScanRoundedDrawable.mutate();
            backgroundPartialKolliScanRoundedDrawable.setColor(Color.argb(192, 155, 221, 255));
            mStatusPartialKolliScanDrawable = backgroundPartialKolliScanRoundedDrawable;
        }
    }

    /**
     * Opens the first step. Outside add-package mode it also clears every list of the previous
     * session, including the adapter's unprocessed scans and merged offline packages. In
     * add-package mode these lists are kept, so endScan can still read them.
     */
    private void selectScanDirection() {

        mSelectionMode = SelectionMode.ScanChooseDirection;
        mScanningComment = "";
        if (!isInAddPackageToShipmentMode()) {
            scannedPAC_Ids.clear();
            mAllShipment.clear();
            mShipments.clear();
            mAdapter.clearUnprocessedItems();
            mAdapter.mOfflineScannedPackagesToAdd.clear();
            mAdapter.notifyDataSetChanged();
        }
        TabsAdapter.mPageLocked = false;
        mSelectScanningDirectionGridView.setVisibility(View.VISIBLE);
        mSelectFreightBillOrPackageGridView.setVisibility(View.GONE);
        mSelectScanCommentGridView.setVisibility(View.GONE);
        mSelectPreviousButton.setVisibility(View.GONE);
        mEndScanRelativeLayout.setVisibility(View.GONE);
        mScanInputEditText.setVisibility(View.GONE);

        final ArrayList<String> menuOptions = new ArrayList<String>();
        menuOptions.add(getString(R.string.pickup));
        menuOptions.add(getString(R.string.delivery));
        menuOptions.add(getString(R.string.terminal_arrival));
        menuOptions.add(getString(R.string.terminal_departure));

        mSelectedChoicesTextView.setText(getText(R.string.choose));
        mSelectScanningDirectionGridView.setAdapter(new ButtonAdapter(getActivity(), menuOptions, mScreenHeigth / 5));
        // The tapped button's label is compared with each string resource to find the direction.
        // Pickup and delivery go on to the scan type, and the terminal directions go to the hub
        // chooser. Each click clears the hub and the comment first.
        mSelectScanningDirectionGridView.setOnItemClickListener((arg0, arg1, position, arg3) -> {
            mSelectedHub = null;
            mScanningComment = "";
            if (menuOptions.get(position).equalsIgnoreCase(getString(R.string.pickup))) {
                // Writing ScanDirection.values()[X.ordinal()] gives the same result as using X
                // directly.
                mDirection = ScanDirection.values()[ScanDirection.Pickup.ordinal()];
                selectScanType();
            } else if (menuOptions.get(position).equalsIgnoreCase(getString(R.string.delivery))) {
                mDirection = ScanDirection.values()[ScanDirection.Delivery.ordinal()];
                selectScanType();
            } else if (menuOptions.get(position).equalsIgnoreCase(getString(R.string.terminal_arrival))) {
                mDirection = ScanDirection.values()[ScanDirection.Arrival.ordinal()];
                selectHub();
            } else if(menuOptions.get(position).equalsIgnoreCase(getString(R.string.terminal_departure))) {
                mDirection = ScanDirection.values()[ScanDirection.Departure.ordinal()];
                selectHub();
            }
        });

        //If terminal, we should only be able to go back when a terminal is chosen
        if (mDirection != null && mScanType != null) {
            if (mDirection == ScanDirection.Arrival || mDirection == ScanDirection.Departure) {
                if (mSelectedHub != null)
                    mSelectPreviousButton.setVisibility(View.VISIBLE);
            } else {
                mSelectPreviousButton.setVisibility(View.VISIBLE);
            }

            // The label joins the direction name, the hub name if there is one, and the lowercased
            // scan type name with ", ". It is shown on the button that repeats the session.
            StringBuilder message = new StringBuilder();
            message.append(getString(mDirection.nameId));
            if (mSelectedHub != null){
                message.append(", ").append(mSelectedHub.getHUB_Name());
            }
            message.append(", ").append(getString(mScanType.nameId).toLowerCase());
            mSelectPreviousButton.setText(message.toString());
        }
    }

    /**
     * Reads the two scan-type permissions, both true by default. If exactly one is set, that type
     * is used and the choice is skipped. If both are set, or neither, the user picks from the two
     * buttons.
     */
    private void selectScanType() {
        mSelectionMode = SelectionMode.ScanChooseType;
        mSelectFreightBillOrPackageGridView.setVisibility(View.VISIBLE);
        mSelectScanCommentGridView.setVisibility(View.GONE);
        mSelectScanningDirectionGridView.setVisibility(View.GONE);
        mSelectPreviousButton.setVisibility(View.GONE);
        mEndScanRelativeLayout.setVisibility(View.GONE);
        mScanInputEditText.setVisibility(View.GONE);

        boolean permissionShipmentScanning, permissionPackageScanning;
        ObjectList<Setting> settings = mBinding.getServerProxy().getDataContainer().getSettings();
        permissionShipmentScanning = Setting.getBoolean(Setting.Permission.FreightBillScanning, settings, true);
        permissionPackageScanning = Setting.getBoolean(Setting.Permission.PackageScanning, settings, true);

        //If only one type
        if ((permissionShipmentScanning && !permissionPackageScanning) || (!permissionShipmentScanning && permissionPackageScanning)) {
            // For example, freight-bill scanning allowed and package scanning denied leads
            // straight to the comment step with freight-bill scanning.
            mSelectionMode = SelectionMode.ScanChooseComplete;
            mScanType = permissionShipmentScanning ? ScanTypes.values()[ScanTypes.Shipment.ordinal()] : ScanTypes.values()[ScanTypes.Package.ordinal()];

            ScanScanComment();
        } else {
            //Choose
            final ArrayList<String> menuOptions = new ArrayList<>();
            menuOptions.add(getString(R.string.multiple_freightbills));
            menuOptions.add(getString(R.string.multiple_packages));
            mSelectedChoicesTextView.setText(getText(R.string.choose));
            mSelectFreightBillOrPackageGridView.setAdapter(new ButtonAdapter(getActivity(), menuOptions, mScreenHeigth / 5));
            // The tapped label is compared with the two strings to choose the scan type.
            mSelectFreightBillOrPackageGridView.setOnItemClickListener((arg0, arg1, position, arg3) -> {
                mSelectionMode = SelectionMode.ScanChooseComplete;
                if (menuOptions.get(position).equalsIgnoreCase(getString(R.string.multiple_freightbills))) {
                    mScanType = ScanTypes.values()[ScanTypes.Shipment.ordinal()];
                } else if (menuOptions.get(position).equalsIgnoreCase(getString(R.string.multiple_packages))) {
                    mScanType = ScanTypes.values()[ScanTypes.Package.ordinal()];
                }
                ScanScanComment();
            });
        }
    }

    /**
     * Checks the comment permission for the current direction. With the permission, it shows the
     * input field and the Save, Skip and Clear buttons (plus a start-scanner button for the
     * camera) and waits. Without it, it starts the scan handler at once.
     */
    private void ScanScanComment() {
        mSelectFreightBillOrPackageGridView.setVisibility(View.GONE);
        mSelectScanCommentGridView.setVisibility(View.VISIBLE);
        mSelectScanningDirectionGridView.setVisibility(View.GONE);
        mSelectPreviousButton.setVisibility(View.GONE);
        mEndScanRelativeLayout.setVisibility(View.GONE);
        mScanInputEditText.setVisibility(View.GONE);
        mScanningComment = "";
        boolean permissionScanScanComment = false;

        ObjectList<Setting> settings = mBinding.getServerProxy().getDataContainer().getSettings();
        // None never asks for a comment.
        switch(mDirection){
            case Arrival:
                permissionScanScanComment = Setting.getBoolean(Setting.Permission.ScanScanCommentArrival, settings, false);
                break;
            case Departure:
                permissionScanScanComment = Setting.getBoolean(Setting.Permission.ScanScanCommentDeparture, settings, false);
                break;
            case Pickup:
                permissionScanScanComment = Setting.getBoolean(Setting.Permission.ScanScanCommentPickup, settings, false);
                break;
            case Delivery:
                permissionScanScanComment = Setting.getBoolean(Setting.Permission.ScanScanCommentDelivery, settings, false);
                break;
            default:
                break;
        }
        
        if (permissionScanScanComment) {
            mSelectionMode = SelectionMode.ScanScanComment;
            String scanScanCommentName = Setting.getString("ScanScanCommentName", settings,this.getText(R.string.scanscancomment).toString());
           // The scanner is activated here so that a scanned barcode can fill the comment field.
           _scanner.activate();
            mSelectScanCommentGridView.setVisibility(View.VISIBLE);
            final ArrayList<String> menuOptions = new ArrayList<>();
            menuOptions.add(getString(R.string.save));
            menuOptions.add(getString(R.string.skip));
            menuOptions.add(getString(R.string.clear));
            if(_scanner.getClass() == Camera.class)
            menuOptions.add(getString(R.string.startscanner));
            mScanInputEditText.setVisibility(View.VISIBLE);
            mSelectedChoicesTextView.setText(scanScanCommentName);

            mSelectScanCommentGridView.setAdapter(new ButtonAdapter(getActivity(), menuOptions, mScreenHeigth / 5));
            // Save goes ahead only when the field has text. Skip goes ahead with an empty comment.
            // Clear has no branch of its own and only reaches the field clearing below. The field
            // is cleared after every press, including a Save with empty text.
            mSelectScanCommentGridView.setOnItemClickListener((arg0, arg1, position, arg3) -> {
                String enteredScanningComment = mScanInputEditText.getText().toString();
                if (menuOptions.get(position).equalsIgnoreCase(getString(R.string.save))) {
                    if (enteredScanningComment.length() > 0) {
                        mScanningComment = enteredScanningComment;
                        mSelectionMode = SelectionMode.ScanChooseComplete;
                        TryStartScanHandler();
                    }
                }
                if (menuOptions.get(position).equalsIgnoreCase(getString(R.string.skip))) {
                    mSelectionMode = SelectionMode.ScanChooseComplete;
                    TryStartScanHandler();
                }
                if(menuOptions.get(position).equalsIgnoreCase(getString(R.string.startscanner))){
                    requestCameraPermissionLauncher.launch("android.permission.CAMERA");
                }
                mScanInputEditText.setText("");
            });
        }else{
            TryStartScanHandler();
        }
    }


    /**
     * Hides the comment buttons and starts the ScanHandler. If it starts, scanning begins; if not,
     * a toast is shown and the session ends at once.
     */
    private void TryStartScanHandler(){
        mSelectScanCommentGridView.setVisibility(View.GONE);
        //TRY TO START THE onLine SCAN HANDLER
        if (!startScanHandler()) {
            Toast.makeText(getActivity(), this.getText(R.string.failed_to_initiate_scanner), Toast.LENGTH_LONG).show();
            endScan();
        } else {
            launchBarcodeScanner();
        }
    }

    /**
     * Shows the hub step. The result arrives through onHubChoosen, because this fragment registers
     * itself as the listener.
     */
    private void selectHub() {
        mSelectionMode = SelectionMode.ScanChooseTerminal;

        mSelectFreightBillOrPackageGridView.setVisibility(View.GONE);
        mSelectScanningDirectionGridView.setVisibility(View.GONE);
        mSelectPreviousButton.setVisibility(View.GONE);

        mSelectedChoicesTextView.setText(getString(R.string.choose_terminal));

        Resources res = new Resources();
        res.setOnHubChoosenListener(this);
        res.chooseHUB(getActivity(), mBinding, null);
    }

    /**
     * Clears the field and moves focus to it, except in the comment step, where the field holds
     * the comment being entered. Any exception is ignored.
     */
    public void ClearInputAndSetFocus() {
        try {
            if (mSelectionMode != SelectionMode.ScanScanComment) {
                mScanInputEditText.setText("");
                mScanInputEditText.requestFocus();
            }
        } catch (Exception ex) {

        }
    }

    /**
     * The scanner is deactivated and destroyed. The shared static backgrounds are set to null, and
     * any other live instance rebuilds them lazily in getView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(_scanner != null) {
            _scanner.deactivate();
            _scanner.destroy();
        }

        mStatusAcceptedDrawable=null;
        mStatusCreatedDrawable=null;
        mStatusDeliveryDrawable=null;
        mStatusRejectedDrawable=null;
        mStatusPartialKolliScanDrawable=null;

        mBinding.doUnbindService();
    }

    /**
     * The ScanHandler calls this for each processed scan, since startScanHandler registers this
     * fragment as a listener. The event goes to the adapter.
     */
    @Override
    public void handleEvent(ScanDataEventObject event) {
        mAdapter.handleEvent(event);
    }

    /**
     * The menu is offered only for FoundOne and FoundMisplaced rows. The group ids are
     * ScanningOptionsItem ordinals, which onContextItemSelected matches on. The chosen row is kept
     * in mScanData; if its lookup fails with an index error, the previously kept row remains.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (isInAddPackageToShipmentMode())
            return; //Context menus is not in use when adding package to shipment

        int selectedItemIndex;
        try {
            selectedItemIndex = mDraggableListview.getSelectedIndex();
        } catch (Exception ex) {
            Util.logError(ex);
            return;
        }
        try {
            mScanData = (ScanData) mDraggableListview.getItemAtPosition(selectedItemIndex);
        } catch (IndexOutOfBoundsException ex) {
            Util.logError(ex);
        }

        ScanResult.Type type = mScanData.getScanResult();
        switch (type) {
            case FoundOne:
            case FoundMisplaced:
                // With one scan row, the header shows the order number, because a row there stands
                // for a whole order.
                final boolean isOneScanRow = Setting.getBoolean(Setting.Permission.OneScanRow, mBinding.getServerProxy().getDataContainer().getSettings(), false);

                int SHI_Id = 0;
                int OFF_Id = 0;

                if (isOneScanRow) {
                    menu.setHeaderTitle(getString(R.string.ordernumber) + " " + mScanData.getOrdernumber());
                    menu.add(ScanningOptionsItem.UndoScanning.ordinal(), 0, 0, getString(R.string.undo_scanning));
                } else {
                    int resScanningType = mScanType == ScanTypes.Package ? R.string.package_id : R.string.freightbill;
                    menu.setHeaderTitle(getString(resScanningType) + " " + mScanData.getScanText());
                    menu.add(ScanningOptionsItem.UndoScanning.ordinal(), 0, 0, ScanningOptionsItem.UndoScanning.getResName());
                }
                menu.add(ScanningOptionsItem.MoreInformation.ordinal(), 0, 0, ScanningOptionsItem.MoreInformation.getResName());
                // The shipment id comes from the local shipment if there is one, and otherwise
                // from the online result. On any exception the id is reset to 0, which hides the
                // damage item.
                try {
                    SHI_Id = mScanData.getShipment() == null ? mScanData.getk2SHI_Id() : mScanData.getShipment().getSHI_Id();
                    OFF_Id = mScanData.getShipment() == null ? mScanData.getOFF_Id() : mScanData.getShipment().getOFF_Id();
                } catch (Exception e) {
                    SHI_Id = 0;
                }
                //Show Damages
                if(SHI_Id>0) {
                    menu.add(ScanningOptionsItem.Damage.ordinal(), 0, 0, ScanningOptionsItem.Damage.getResName());
                }

                // Change dimensions needs the shipment in the data container. Attaching it to the
                // row also lets onContextItemSelected read its packages.
                Shipment shipment = mBinding.getServerProxy().getDataContainer().getShipment(OFF_Id, SHI_Id);
                if (shipment != null) {
                    mScanData.setShipment(shipment);
                    menu.add(ScanningOptionsItem.ChangeDimensions.ordinal(), 0, 0, ScanningOptionsItem.ChangeDimensions.getResName());
                }
                break;
        }
    }

    /**
     * Acts on mScanData according to the menu group. With one scan row in package mode, undo and
     * damage open a package picker. Otherwise undo rescans the row's text as an undo, and damage
     * opens the damage screen directly.
     */
    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {

        if (mScanData == null)
            return false;

        if (menuItem.getGroupId() == ScanningOptionsItem.UndoScanning.ordinal()) {
            final boolean isOneScanRow = Setting.getBoolean(Setting.Permission.OneScanRow, mBinding.getServerProxy().getDataContainer().getSettings(), false);
            // Mode 1 lists the packages scanned in this session, so one of them can be undone.
            if (isOneScanRow && mScanType == ScanTypes.Package) {
                ShowUndoPackageDialog(1);
            } else {
                handleScan(mScanData.getScanText(), true, true);
            }
        } else if (menuItem.getGroupId() == ScanningOptionsItem.MoreInformation.ordinal()) {
            ShowInformationDialog(mScanData);
        } else if (menuItem.getGroupId() == ScanningOptionsItem.Damage.ordinal()) {
            // With one scan row, a freight-bill row records damage for the whole shipment with no
            // packages, and a package row first asks which package through mode 2.
            final boolean isOneScanRow = Setting.getBoolean(Setting.Permission.OneScanRow, mBinding.getServerProxy().getDataContainer().getSettings(), false);
            if (isOneScanRow) {
                if (mScanType == ScanTypes.Shipment) {
                    openDamagePropertiesSubList(new ArrayList<>(),mScanData);
                } else {
                    ShowUndoPackageDialog(2);
                }
            } else {
                // Only in package mode is the row's package id passed on. If the package cannot be
                // read, the list stays empty.
                ArrayList<Integer> list = new ArrayList<>();
                if(mScanType == ScanTypes.Package){
                    try {
                        list.add(mScanData.getPackage().getSPA_Id());
                    }catch (Exception e){
                    }
                }
				openDamagePropertiesSubList(list,mScanData);
			}
		}else if(menuItem.getGroupId() == ScanningOptionsItem.ChangeDimensions.ordinal()){
            Intent intent = new Intent(getActivity(), ChangeableItemsList.class);
            intent.putExtra("Title", R.string.packages);
            ChangeableItemsList.shipment = mScanData.getShipment();
            // This supplier is called later by ChangeableItemsList. It lists the shipment's
            // packages that are not revoked, abandoned or rejected at that moment.
            ChangeableItemsList.packageItems = () -> {
                List changeablePackages = new ArrayList<>();
                for(ShipmentPackage sp : mScanData.getShipment().getShipmentPackage()){
                    if(!sp.getSPA_Revoked() && !sp.getSPA_Abandoned() &&
                            !sp.getSPA_SCA_Rejected(mBinding.getServerProxy().getDataContainer())) {
                        changeablePackages.add(new com.evvatro.driver.shipment.Package(sp, null));
                    }
                }
                return changeablePackages;
            };
            ChangeableItemsList.cls = new com.evvatro.driver.shipment.Package();
            packagesResultLauncher.launch(intent);
        }

        // The base method supplies the return value in every case.
        return super.onContextItemSelected(menuItem);
    }

    /**
     * A plain tap on a row does nothing; package options are opened by long-pressing rows inside
     * it.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

    }

    /**
     * Searches the data container's shipments one by one. It returns the first shipment with the
     * given id that is neither revoked nor a consignment child, and null if there is none.
     */
    private Shipment searchDataContainerForShipment(int SHI_Id){
        Shipment shipment = null;
        DataContainer dataContainer = mBinding.getServerProxy().getDataContainer();
        for (Shipment shi: dataContainer.getShipments())
        {
            if (shi.getSHI_Id() == SHI_Id)
            {
                // A revoked or child shipment with the same id is skipped, and the search goes on
                // to later entries.
                if(!shi.isSAS_Revoked() && !shi.isConsignmentChild()){
                    shipment = shi;
                    break;
                }
            }
        }
        return shipment;
    }

    //MENU
    public void showOptionsMeny(ScanData scanData, int PAC_Id) {
        // Long-pressing a package line in a found row calls this, passing the package id taken
        // from the line's tag. Nothing is shown in add-package mode or when there is no row.
        if (isInAddPackageToShipmentMode() || scanData==null)
            return; //Context menus is not in use when adding package to shipment

        // The shipment is looked up again in the data container, because the row may hold only an
        // online result.
        Shipment shipment = searchDataContainerForShipment(scanData.getSHI_Id());
        ShipmentPackage sp = null;
        if(shipment!=null){
            sp = shipment.getShipmentPackage(PAC_Id);
        }

        StringBuilder packageID = new StringBuilder();
        packageID.append(getString(R.string.package_singular)).append(": ");
        String PAC_PackageId = "";
        // The package label comes from the local package if there is one, and otherwise from the
        // online result. If neither can be read, it stays empty, and later menuItemClicked does
        // not undo with an empty id.
        if(sp==null){
            try {
                PAC_PackageId = scanData.getOnlineDeliveryOrPackage().getPackage(PAC_Id).getPAC_PackageId();
            }catch(Exception ex){
            }
        }else {
            PAC_PackageId = sp.getSPA_PackageId();
        }
        packageID.append(PAC_PackageId);

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View menuLayout = inflater.inflate(R.layout.choose_menu_item, null);
        TextView tvMenuTitle = menuLayout.findViewById(R.id.tvMenuTitle);
        tvMenuTitle.setText(packageID);

        List<String> menuItems = new ArrayList<>();
        //undo available for package
        if(isUndoAvailableForPackage(scanData, PAC_Id)) {
            // Undo is offered only under the conditions checked by isUndoAvailableForPackage.
            menuItems.add(getString(ScanningOptionsItem.UndoScanning.getResName()));
        }
        //If package exists in package list. Offline packages is not available to this functions
        if(shipment != null && sp != null) {
            // Damage and change dimensions need a local shipment and package. Packages known only
            // from an online result get only the other items.
            menuItems.add(getString(ScanningOptionsItem.Damage.getResName()));
            menuItems.add(getString(ScanningOptionsItem.ChangeDimensions.getResName()));
        }
        menuItems.add(getString(ScanningOptionsItem.MoreInformation.getResName()));

        ChooseMenuItemAdapter menuItemAdapter = new ChooseMenuItemAdapter(getActivity(), R.layout.choose_menu_item, menuItems, shipment, sp, scanData, PAC_PackageId);
        ListView listOfItems = (ListView) menuLayout.findViewById(R.id.menu_items_listview);
        listOfItems.setAdapter(menuItemAdapter);

        // The dialog is stored in alertDialog so that menuItemClicked can dismiss it.
        alertDialog = new AlertDialog.Builder(getActivity())
                .setView(menuLayout)
                .setInverseBackgroundForced(true)
                .setCancelable(true)
                .create();

        alertDialog.show();
    }

    /**
     * Returns true when PAC_Id is in scannedPAC_Ids and, for a row with an online result, at least
     * one of that result's packages is flagged as scanned here. A row without an online result
     * needs only the first condition.
     */
    private boolean isUndoAvailableForPackage(ScanData scanData, int PAC_Id){
        boolean undoAvailable = false;

        if (scanData.getOnlineDeliveryOrPackage() != null) {
            for (ScanResultDeliveryPackage pac: scanData.getOnlineDeliveryOrPackage().getPackages()) {
                if(pac.isScannedHere() && scannedPAC_Ids.contains(PAC_Id)){
                    undoAvailable = true;
                    break;
                }
            }
        }else {
            if(scannedPAC_Ids.contains(PAC_Id)){
                undoAvailable = true;
            }
        }
        return undoAvailable;
    }

    /**
     * Shows the package menu items. A tap on a row passes the label and the package context to
     * menuItemClicked, which tells the items apart by their text.
     */
    private class ChooseMenuItemAdapter extends ArrayAdapter<String> {
        private final Context ctx;
        private final List<String> menuItems;
        public Shipment shipment;
        public ShipmentPackage shipmentPackage;
        public ScanData scanData;
        public String PAC_PackageId;

        public ChooseMenuItemAdapter(Context ctx, int resourceId, List<String> items, Shipment shipment, ShipmentPackage sp, ScanData scanData, String PAC_PackageId) {
            super(ctx, resourceId, items);
            this.ctx = ctx;
            menuItems = items;
            this.shipment = shipment;
            this.shipmentPackage = sp;
            this.scanData = scanData;
            this.PAC_PackageId = PAC_PackageId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final String item = menuItems.get(position);
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.menu_item, parent, false);
            }

            TextView tvMenuItem = (TextView) convertView.findViewById(R.id.tvMenuItem);
            tvMenuItem.setText(item);

            tvMenuItem.setOnClickListener(v -> menuItemClicked(item, shipment, shipmentPackage, scanData,PAC_PackageId));
            return convertView;
        }
    }

    /**
     * Works out which item was tapped by comparing its text with the item labels. Undo rescans the
     * package id as an undo; because manual is false, the scanner is reactivated afterwards.
     */
    public void menuItemClicked(String item, Shipment shipment, ShipmentPackage sp, ScanData scanData, String PAC_PackageId){
        if(alertDialog != null && alertDialog.isShowing()){
            alertDialog.dismiss();
        }
        if(item.equals(getString(ScanningOptionsItem.UndoScanning.getResName()))){
            if (!TextUtils.isEmpty(PAC_PackageId)) {
                handleScan(PAC_PackageId, true, false);
            }
        }else if(item.equals(getString(ScanningOptionsItem.MoreInformation.getResName()))){
            ShowInformationDialog(scanData);
        }else if(item.equals(getString(ScanningOptionsItem.ChangeDimensions.getResName()))){
            // The package and shipment reach ChangeablePropertiesSubList through static fields,
            // and changeDimensionsResultLauncher stores the change when the screen returns.
            ChangeableItemsList.clear();
            sp.setDataContainer(mBinding.getServerProxy().getDataContainer());
            Intent intent = new Intent(getActivity(), ChangeablePropertiesSubList.class);
            ChangeablePropertiesSubList.changeableItem = new com.evvatro.driver.shipment.Package(sp,null);
            ChangeablePropertiesSubList.shipment = shipment;
            changeDimensionsResultLauncher.launch(intent);
        }else if(item.equals(getString(ScanningOptionsItem.Damage.getResName()))){
            // Damage is recorded only for this one package.
            ArrayList<Integer> pacIds = new ArrayList<>();
            pacIds.add(sp.getSPA_Id());
            openDamagePropertiesSubList(pacIds,scanData);
        }
    }

    /**
     * Shows a dialog with the row's details, laid out by the ScanDetail design. Each non-empty
     * node list becomes its own stretched table of rows from getTableRows. An error while building
     * is logged, and the dialog still opens with whatever was built plus an OK button.
     */
    public void ShowInformationDialog(ScanData scanData) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setBackgroundDrawable(Util.getBackgroundRoundedItemDrawable());

        if (mScanDetailsDesign == null) {
            mScanDetailsDesign = XmlParser.getDesign(XmlParser.Layout.ScanDetail, "", "", "");
        }

        // The session's scanned-package list goes into the mapped values, so package states match
        // the list colouring.
        Map<Shipment.ValueGroup, List<Map<String, String>>> mappedValues = scanData.getMappedValues(getResources(), mBinding.getServerProxy().getDataContainer(), mScannedPackagesList);

        TableLayout mainTable = null;
        try{
            mainTable = new TableLayout(getActivity());
            TableLayout.LayoutParams tableLayoutParams = new TableLayout.LayoutParams(
                    TableLayout.LayoutParams.MATCH_PARENT,
                    TableLayout.LayoutParams.MATCH_PARENT);

            for (NodeList nodes : mScanDetailsDesign) {
                if (nodes.getLength() == 0) {
                    continue;
                }
                TableLayout table = new TableLayout(getActivity());
                table.setStretchAllColumns(true);
                mainTable.addView(table, tableLayoutParams);

                DataContainer dataContainer = mBinding.getServerProxy().getDataContainer();
                android.content.res.Resources res = getResources();
                FragmentActivity activity = getActivity();
                ArrayList<TableRow> rows = scanData.getTableRows(mappedValues, nodes, dataContainer, res, activity);

                if (rows != null && rows.size() > 0) {
                    for (TableRow tableRow : rows) {
                        table.addView(tableRow, tableLayoutParams);
                    }
                }
            }
        }catch (Exception ex){
            Util.logError(ex);
        }

        LinearLayout.LayoutParams buttonLayoutParams;
        buttonLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonLayoutParams.setMargins(0, 10, 0, 0);
        Button ok = new Button(getActivity());
        ok.setBackgroundResource(R.drawable.button_primary);
        ok.setTextColor(Color.WHITE);
        ok.setText(getString(R.string.ok));

        ok.setLayoutParams(buttonLayoutParams);
        ok.setOnClickListener(arg0 -> dialog.dismiss());

        if(mainTable!=null){
            linearLayout.addView(mainTable);
        }
        linearLayout.addView(ok);
        dialog.addContentView(linearLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        dialog.show();
    }

    /**
     * Lists packages from mScanData in a non-cancellable dialog. Mode 1 lists only packages
     * scanned in this session (online packages must also be flagged as scanned here) and undoes
     * the tapped package. Mode 2 lists all packages and opens damage for the tapped one. If
     * nothing qualifies, no dialog is shown.
     */
    public void ShowUndoPackageDialog(final int mode) {

        ArrayList<CompactPackage> scannedPackages = new ArrayList<>();
        ScanResultDelivery del = mScanData.getOnlineDeliveryOrPackage();

        // Packages come from the online result when there is one, and otherwise from the local
        // shipment's package list.
        if(del != null){
            for (ScanResultDeliveryPackage pac: mScanData.getOnlineDeliveryOrPackage().getPackages()) {
                if(mode==1) {
                    if(pac.isScannedHere() && scannedPAC_Ids.contains(pac.getK2PAC_Id())) {
                        scannedPackages.add(new CompactPackage(pac.getK2PAC_Id(), pac.getPAC_PackageId(), pac.getDimensionsString()));
                    }
                }else{
                    scannedPackages.add(new CompactPackage(pac.getK2PAC_Id(), pac.getPAC_PackageId(), pac.getDimensionsString()));
                }
            }
        }else{
            for (ShipmentPackage pac : mScanData.getShipment().getShipmentPackage()) {
                if(mode==1) {
                    if(scannedPAC_Ids.contains(pac.getSPA_Id())) {
                        scannedPackages.add(new CompactPackage(pac.getSPA_Id(), pac.getSPA_PackageId(), pac.getSPA_ListDetails(mBinding.getServerProxy().getDataContainer())));
                    }
                }else{
                    scannedPackages.add(new CompactPackage(pac.getSPA_Id(), pac.getSPA_PackageId(), pac.getSPA_ListDetails(mBinding.getServerProxy().getDataContainer())));
                }
            }
        }
        if (scannedPackages.size() > 0) {
            final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
            dialog.setCancelable(false);
            dialog.show();
            LayoutInflater inflater = this.getLayoutInflater();
            View dialoglayout = inflater.inflate(R.layout.undo_packagescan_dialog, null);
            dialog.getWindow().setContentView(dialoglayout);
            // Clearing these two window flags lets the dialog take focus and work with the input
            // method.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            ListView packages_listview = (ListView) dialoglayout.findViewById(R.id.undopackagelist);
            packages_listview.setAdapter(new UndoPackageScanAdapterDialog(getActivity(), scannedPackages));

            // The dialog closes after any choice, and Back closes it without acting.
            packages_listview.setOnItemClickListener((adapterView, view, position, l) -> {
                CompactPackage pac = (CompactPackage) adapterView.getItemAtPosition(position);
                if(mode==1) {
                    handleScan(pac.PAC_PackageId, true, false);
                }else{
                    ArrayList<Integer> list = new ArrayList<>();
                    list.add(pac.PAC_Id);
                    openDamagePropertiesSubList(list,mScanData);
                }
                dialog.dismiss();
            });

            Button btnBack = (Button) dialoglayout.findViewById(R.id.btnDialogBack);
            btnBack.setOnClickListener(view -> dialog.dismiss());
        }
    }

    /**
     * Opens the damage screen for one shipment and the given package ids, and
     * addDamageResultLauncher registers the result. If the shipment id cannot be found (0 or
     * less), an error toast is shown instead.
     */
    private void openDamagePropertiesSubList(ArrayList<Integer> PAC_Id, ScanData scanData){
        int s =  scanData.getShipment()!=null?scanData.getShipment().getSHI_Id():scanData.getk2SHI_Id();
        if(s > 0) {
            Shipment shipment = scanData.getShipment();
            List<DamagePackage> damagePackageList = null;
            // A row without a local shipment takes the shipment from the data container and the
            // damage packages from its online result. If that fails, the list stays null.
            if(shipment==null){
                shipment = searchDataContainerForShipment(s);
                try{
                    damagePackageList = scanData.getOnlineDeliveryOrPackage().getDamagePackages();
                }catch(Exception e){
                }
            }else{
                // For a local shipment, the data container is set first so that getDamagePackages
                // can work with it.
                shipment.setDataContainer(mBinding.getServerProxy().getDataContainer());
                damagePackageList = shipment.getDamagePackages();
            }

            // The new damage carries the shipment id, which addDamageResultLauncher uses when it
            // registers the damage.
            ShipmentDamage shipmentDamage = new ShipmentDamage();
            shipmentDamage.setSDA_SHI_Id(s);
            Damage damage = new Damage(shipmentDamage,null);
            damage.newInstance();
            Intent intent = new Intent(getActivity(), DamagePropertiesSubList.class);
            DamagePropertiesSubList.changeableItem = damage;
            DamagePropertiesSubList.shipment = shipment;
            DamagePropertiesSubList.damagePackageList = damagePackageList;
            intent.putExtra("ShowDialogOnExit", false);
            intent.putIntegerArrayListExtra("PAC_Ids",PAC_Id);
			addDamageResultLauncher.launch(intent);

        }else{
            Toast.makeText(getActivity(), getString(R.string.error),Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Replaces the ScanHandler for the chosen direction and hub. It returns false when there is no
     * logon information, and true otherwise.
     */
    private boolean startScanHandler() {

        // Decide VhcId, ResId and OFFId
        int VHC_Id, OFF_Id, RES_Id;
        // The latest resource status log is used when any of its vehicle, resource or office ids
        // is non-zero. For example, vehicle 0, resource 5 and office 0 still takes all three
        // values from the log, including office 0.
        ResourceStatusLog rsl = mBinding.getServerProxy().getDataContainer().getLatestResourceStatusLogOrNull();
        LogonInformation li = mBinding.getLogonInformation();
        if (rsl != null && (rsl.getRSL_VHC_Id() != 0 ||
                rsl.getRSL_RES_Id() != 0 ||
                rsl.getOFF_Id() != 0)) {

            VHC_Id = rsl.getRSL_VHC_Id();
            OFF_Id = rsl.getOFF_Id();
            RES_Id = rsl.getRSL_RES_Id();
        } else {
            // Without a usable log, the ids come from the logon information. A vehicle device uses
            // the vehicle's office, and any other device uses the resource's office.
            if (li == null)
                return false;

            VHC_Id = li.getVHC_Id();
            RES_Id = li.getRES_Id();
            OFF_Id = li.isVehicleDevice() ? li.getVHC_OFF_Id() : li.getRES_OFF_Id();
        }

        // Decide HubId
        int HubId = mSelectedHub != null ? mSelectedHub.getHUB_Id() : 0;

        // Check if we should stop the old handler
        if (mScanHandler != null) {
            // The old handler is stopped and its listeners removed before it is replaced, so scan
            // events do not arrive twice.
            mScanHandler.stop();
            mScanHandler.scanDataUpdated.removeAllListeners();
        }

        // This check also covers the path where the ids came from the status log.
        if (li == null)
            return false;
        int OP_ACDOFF_Id = li.getACD_OFF_Id();
        mScanHandler = new ScanHandler(this.getActivity(), mBinding, mDirection, null, HubId, OP_ACDOFF_Id, OFF_Id, VHC_Id, OFF_Id, RES_Id);

        // Attach a listener for scan data updates
        mScanHandler.scanDataUpdated.addListener(this);

        // When a scan matches several online deliveries, the handler asks the user to choose. The
        // spinner is opened on the UI thread, and the handler's thread waits on the barrier until
        // the spinner's click listener reaches it as well, so the choice is set before the handler
        // continues.
        mScanHandler.shipmentSelectionOnline.addListener(eventObject -> {
            // The two parties are the waiting handler thread and the spinner's click callback.
            final CyclicBarrier barrier = new CyclicBarrier(2);
            final MySpinner spinner = new MySpinner(getActivity());
            spinner.setSelectOnBackButton(true);

            //Create an adapter to describe how the items are displayed
            spinner.setAdapter(new ArrayAdapter<ScanResultDelivery>(getActivity(), android.R.layout.simple_spinner_dropdown_item, eventObject.getShipments()) {
                @Override
                public View getDropDownView(final int position, View convertView, ViewGroup parent) {
                    ScanResultDelivery delivery = eventObject.getShipments().get(position);
                    if (convertView == null) {
                        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        convertView = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, null);
                    }

                    String lineSep = System.getProperty("line.separator");

                    //Set display name
                    TextView t1 = (TextView) convertView.findViewById(android.R.id.text1);
                    t1.setSingleLine(false);
                    t1.setMaxLines(3);

                    String fromAddress = getResources().getString(R.string.from) + ": " + delivery.getADR_AddrLine1From() + ", " + delivery.getADR_CityFrom();
                    String toAddress = fromAddress + lineSep + getResources().getString(R.string.to) + ": " + delivery.getADR_AddrLine1To() + ", " + delivery.getADR_CityTo();
                    String freightbill = delivery.getDEL_FreightBill();
                    if (mScanType == ScanTypes.Package && freightbill != null && freightbill.length() > 0) {
                        toAddress += lineSep + getResources().getString(R.string.freightbill) + ": " + freightbill;
                        t1.setMaxLines(4);
                    }
                    t1.setText(toAddress + lineSep + getResources().getString(R.string.ordernumber) + ": " + delivery.getK2DEL_Id());
                    t1.setHorizontallyScrolling(false);

                    return convertView;
                }
            });

            spinner.addClickListener(eventObject1 -> {
                boolean onPositiveOrNegative = eventObject1.getValue();
                // A choice is recorded only on a positive answer with an item selected. Otherwise
                // the event keeps no selection.
                if (onPositiveOrNegative && spinner.getSelectedItem() != null) {
                    eventObject.setSelectedShipment((ScanResultDelivery) spinner.getSelectedItem());
                }
                try {
                    barrier.await();
                } catch (InterruptedException e) {
                    Util.logDebug(e);
                } catch (BrokenBarrierException e) {
                    Util.logDebug(e);
                }
            });

            FragmentActivity activity = getActivity();
            activity.runOnUiThread(() -> spinner.performClick());
            try {
                barrier.await();
            } catch (InterruptedException e) {
                Util.logDebug(e);
            } catch (BrokenBarrierException e) {
                Util.logDebug(e);
            }
        });
        return true;
    }

    /**
     * The scanner is paused and the context menu unregistered. onResume rebinds the service if
     * needed and registers the menu again.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (_scanner != null) {
            _scanner.onPause();
        }
        unregisterForContextMenu(getListView());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!mBinding.isBound()) {
            mBinding.doBindService(getActivity());
        }
        if(_scanner != null) {
            _scanner.onResume();
        }

        registerForContextMenu(getListView());
    }

    /**
     * The scanner is paused again on stop, in addition to the pause in onPause.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (_scanner != null) {
            _scanner.onPause();
        }
    }

    /**
     * Shows the rows of mShipments and reads mAllShipment, both shared by reference. It tracks the
     * scans the handler has processed, and before each refresh in package mode it works out which
     * packages count as scanned, which sets the partial-scan colouring.
     */
    private class ShipmentAdapter extends ArrayAdapter<ScanData> implements SimpleEventListener<ScanDataEventObject> {

        /**
         * Holds ScanData from handler events, in the order they arrive. getUnprocessedItems
         * filters the lists against it, and selectScanDirection and startAddPackageScanToShipment
         * clear it.
         */
        private final List<ScanData> mUnprocessedShipments = new ArrayList<>();
        private final List<ScanData> mItems;
        /**
         * Holds local package ids merged while combining offline rows in one-scan-row mode.
         * selectScanDirection clears it.
         */
        List<Integer> mOfflineScannedPackagesToAdd = new ArrayList<>();

        private final List<ScanData> mAllItems;
        ArrayList<NodeList> mDesign = null;
        /**
         * Guards row drawing and the changed flag between getView and notifyDataSetChanged.
         */
        final Object lock = new Object();
        boolean mDataSetChanged = false;

        public ShipmentAdapter(Context context, int textViewResourceId, List<ScanData> items, List<ScanData> allItems) {
            super(context, textViewResourceId, items);
            mItems = items;
            mAllItems = allItems;
            // The outer scanned-package list is created here, so it exists before the first
            // refresh.
            mScannedPackagesList = new ArrayList<>();
        }

        /**
         * Adds package ids to mScannedPackagesList without duplicates. For an online result these
         * are the packages flagged as scanned here; for a local shipment, it is the package whose
         * id matches the scan text, and only for FoundOne or FoundMisplaced.
         */
        public void setScannedPackagesList(){
            for (ScanData scanData : mAllItems){
                if (scanData == null) continue;
                ScanResultDelivery scanResultDelivery = scanData.getOnlineDeliveryOrPackage();
                Shipment shipment = scanData.getShipment();
                //GET ONLINE SCANNED PACKAGES
                if(scanResultDelivery != null) {
                    for (ScanResultDeliveryPackage pac : scanResultDelivery.getPackages()){
                        if(pac.isScannedHere() && !mScannedPackagesList.contains(pac.getK2PAC_Id())) {
                            mScannedPackagesList.add(pac.getK2PAC_Id());
                        }
                    }
                } else if (shipment != null) {
                    ScanResult.Type scanResult = scanData.getScanResult();
                    if (scanResult == ScanResult.Type.FoundOne || scanResult == ScanResult.Type.FoundMisplaced) {
                        ShipmentPackage shipmentPackage = shipment.getShipmentPackage(scanData.getScanText());
                        if (shipmentPackage != null && !mScannedPackagesList.contains(shipmentPackage.getSPA_Id())) {
                            mScannedPackagesList.add(shipmentPackage.getSPA_Id());
                        }
                    }
                }
            }
        }

        /**
         * Adds each queued id once for every row whose local shipment contains that package.
         */
        public void setOfflineScannedPackages(List<Integer> offlineScannedPackagesToAdd) {
            for (ScanData scanData : mAllItems) {
                Shipment shipment = scanData.getShipment();
                if (shipment == null) continue;
                for (ShipmentPackage sp : shipment.getShipmentPackage()) {
                    if (offlineScannedPackagesToAdd.contains(sp.getSPA_Id())) {
                        mScannedPackagesList.add(sp.getSPA_Id());
                    }
                }
            }
        }

        /**
         * Rebuilds mScannedPackagesList from scratch. Without one scan row, it flags online
         * packages as scanned here when they are in the list. With one scan row, it merges rows of
         * the same order. At the end it removes ids counted as not belonging, so they do not
         * colour as scanned.
         */
        private void updateScannedPackagesList(){
            mScannedPackagesList.clear();
            boolean oneScanRow = MainView.OneScanRowPermission;
            List<Integer> packagesNotInShipment = new ArrayList<>();
            // An exception anywhere stops the rebuild part-way, but the final removal still runs.
            try{setScannedPackagesList();
                if(!oneScanRow) {
                    //MARK ONLINE PACKAGES THAT ARE IN THE SCANNED LIST
                    for (ScanData data : mItems) {
                        if (data == null) continue;

                        ScanResultDelivery scanResultDelivery = data.getOnlineDeliveryOrPackage();
                        if (scanResultDelivery != null) {
                            for (ScanResultDeliveryPackage pac : scanResultDelivery.getPackages()) {
                                if (mScannedPackagesList.contains(pac.getK2PAC_Id())) {
                                    pac.setScannedHere(true);
                                }
                            }
                        }
                    }
                }
                if(oneScanRow) {
                    //CHECKS IF ANY OF THE PACKAGESCANS ARE CORRESPONDING WITH THE SELECTED ROW
                    for (ScanData scanData : new ArrayList<>(mItems)) {
                        // The loops run over copies because rows are removed as they go. A row
                        // already removed is skipped.
                        if (!mItems.contains(scanData)) continue;
                        // Only rows after this one, which are older scans since the newest is
                        // first, are compared with it.
                        for (ScanData subDatas : new ArrayList<>(mItems.subList(mItems.indexOf(scanData) + 1, mItems.size()))) {

                            //SAME ORDERNUMBER
                            if(scanData.getk2SHI_Id() == subDatas.getk2SHI_Id() && scanData.getk2SHI_Id()!=0 || ((scanData.getDEL_Id().equals(subDatas.getDEL_Id()) && !(TextUtils.isEmpty(scanData.getDEL_Id()))) && !scanData.getDEL_Id().equals("0"))){
                                // Two rows match when they share a non-zero shipment id or a
                                // non-empty order id other than "0". The older row is removed, and
                                // the newer row's packages are counted: those scanned here and in
                                // scannedPAC_Ids count as selected, and the rest are queued for
                                // removal from the scanned list. If none are selected, the newer
                                // row goes too.
                                mItems.remove(subDatas);
                                int selectedPackagesCount = 0;
                                List<ScanResultDeliveryPackage> packages = scanData.getOnlineDeliveryOrPackage().getPackages();
                                if (packages != null && packages.size() > 0) {
                                    for (int i = 0; i < packages.size(); i++) {
                                        if (packages.get(i).isScannedHere() && scannedPAC_Ids.contains(packages.get(i).getK2PAC_Id())) {
                                            selectedPackagesCount++;
                                        } else {
                                            packagesNotInShipment.add(packages.get(i).getK2PAC_Id());
                                        }
                                    }
                                    if (selectedPackagesCount == 0) {
                                        mItems.remove(scanData);
                                    }
                                }
                                // Only the first matching older row is merged in each pass.
                                break;
                            }else {
                                // Rows of different orders compare the newer row's local package
                                // with the other row. If both ids are in the scanned list, an
                                // online older row takes the place of the newer row and flags the
                                // matching package, while a local older row is dropped and its ids
                                // are queued as offline packages.
                                Shipment shipment = scanData.getShipment();

                                int singleselectedPackageIds = 0;
                                ShipmentPackage shipmentPackage = null;

                                if (shipment != null) {
                                    shipmentPackage = shipment.getShipmentPackage(scanData.getScanText());
                                    singleselectedPackageIds = scanData.getShipment().getShipmentPackage(scanData.getScanText()).getSPA_Id();
                                }
                                if(subDatas.getOnlineDeliveryOrPackage() != null) {
                                    for(int i = 0; i<subDatas.getOnlineDeliveryOrPackage().getPackages().size(); i++){
                                        if(subDatas.getOnlineDeliveryOrPackage().getPackages().get(i).getK2PAC_Id() == singleselectedPackageIds) {
                                            List<Integer> packageslist = new ArrayList<>();
                                            packageslist.add(shipmentPackage.getSPA_Id());
                                            packageslist.add(subDatas.getShipmentPackageScan().getSPL_SPA_Id());
                                            if(mScannedPackagesList.containsAll(packageslist)) {
                                                mItems.remove(scanData);
                                                if(subDatas.getOnlineDeliveryOrPackage().getPackages().get(i).getPAC_PackageId().equals(scanData.getScanText())) {
                                                    subDatas.getOnlineDeliveryOrPackage().getPackages().get(i).setScannedHere(true);
                                                }
                                                break;
                                            }
                                        }
                                    }
                                    //sort list of packages
                                    Collections.sort(subDatas.getOnlineDeliveryOrPackage().getPackages(), (pac1, pac2) ->
                                            Boolean.compare(pac1.isScannedHere(), pac2.isScannedHere()));
                                }else if(scanData.getShipment()!=null){
                                    for(ShipmentPackage pac : scanData.getShipment().getShipmentPackage()) {
                                        if(pac.getSPA_PackageId().contains(subDatas.getScanText())) {
                                            List<Integer> packageslist = new ArrayList<>();
                                            packageslist.add(shipmentPackage.getSPA_Id());
                                            packageslist.add(subDatas.getShipmentPackageScan().getSPL_SPA_Id());
                                            if(mScannedPackagesList.containsAll(packageslist)) {
                                                mOfflineScannedPackagesToAdd.addAll(packageslist);
                                                mItems.remove(subDatas);
                                                break;
                                            }
                                        }
                                    }
                                    //sort list of packages
                                    Collections.sort(scanData.getShipment().getShipmentPackage(), (pac1, pac2) ->
                                            Boolean.compare(mScannedPackagesList.contains(pac1.getSPA_Id()),
                                                    mScannedPackagesList.contains(pac2.getSPA_Id())));
                                }
                            }
                        }
                        //ADDS AMOUNT OF PACKAGES FOR OFFLINE ScanData
                        if(mOfflineScannedPackagesToAdd.size()>0) {
                            // Queued offline ids are added back into the scanned list after each
                            // row.
                            setOfflineScannedPackages(mOfflineScannedPackagesToAdd);
                        }
                        //sort list of packages
                        try {
                            // Sorting by the scanned flag puts unscanned packages (false) before
                            // scanned ones (true).
                            if (scanData.getOnlineDeliveryOrPackage() != null && scanData.getOnlineDeliveryOrPackage().getPackages() != null) {
                                Collections.sort(scanData.getOnlineDeliveryOrPackage().getPackages(), (pac1, pac2) ->
                                        Boolean.compare(pac1.isScannedHere(), pac2.isScannedHere()));
                            }
                        }catch (NullPointerException e){
                            e.printStackTrace();
                        }
                    }
                }
            }catch(Exception ex){
                ex.printStackTrace();
            }
            mScannedPackagesList.removeAll(packagesNotInShipment);
        }

        /**
         * Inflates a new view for every row without reusing convertView, and builds it from the
         * Scan design under the lock. The background follows the displayed result, and in package
         * mode found rows with unscanned packages get the partial-scan colour.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            synchronized (lock) {
                LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = layoutInflater.inflate(R.layout.scanninglistitem, null);

                ScanData scanData = mItems.get(position);

                if (mDesign == null) {
                    mDesign = XmlParser.getDesign(XmlParser.Layout.Scan, "", "", "");
                }

                if(scanData!=null) {

                    // Update the color of the row to represent the scan result
                    RelativeLayout parentLayout = (RelativeLayout) view.findViewById(R.id.root);
                    GradientDrawable backgroundDrawable = null;

                    // The colour uses the display result, while the long-press check below uses
                    // the scan result.
                    ScanResult.Type displayResult = scanData.getDisplayResult();

                    switch (displayResult) {
                        case TimedOut:
                        case Error:
                        case Empty:
                        case Duplicate:
                        case FoundNone:
                            if(mStatusRejectedDrawable == null){
                                initGradientDrawables();
                            }
                            backgroundDrawable = mStatusRejectedDrawable;
                            break;
                        case FoundOne:
                            // Package mode overrides the found colour. Another resource's block or
                            // warning wins first; otherwise any package that is neither flagged
                            // nor in the scanned list marks the row as partly scanned. For
                            // example, 2 of 3 packages scanned gives the partial colour.
                            if(mStatusDeliveryDrawable == null || mStatusPartialKolliScanDrawable == null || mStatusCreatedDrawable == null){
                                initGradientDrawables();
                            }
                            backgroundDrawable=mStatusDeliveryDrawable;
                            if(mScanType == ScanTypes.Package) {
                                ScanResultDelivery del = scanData.getOnlineDeliveryOrPackage();
                                if (del != null) {
                                    if (del.getOtherResourceBlocking()) {
                                        backgroundDrawable = mStatusRejectedDrawable;
                                    } else if (del.getOtherResourceWarning()) {
                                        backgroundDrawable = mStatusCreatedDrawable;
                                    } else {
                                        try {
                                            for (ScanResultDeliveryPackage pac : del.getPackages()) {
                                                //If any package is not scanned, set as PartialKolliScan colour
                                                if (!pac.isScannedHere() && !mScannedPackagesList.contains(pac.getK2PAC_Id())) {
                                                    backgroundDrawable = mStatusPartialKolliScanDrawable;
                                                    break;
                                                }
                                            }
                                        }catch(Exception e){
                                            // Inside the switch this break only leaves the switch,
                                            // so the colour chosen so far is kept.
                                            break;
                                        }
                                    }
                                }else if(scanData.getShipment() != null){
                                    try {
                                        for (ShipmentPackage pac : scanData.getShipment().getShipmentPackage()) {
                                            //If any package is not scanned, set as PartialKolliScan colour
                                            if (!mScannedPackagesList.contains(pac.getSPA_Id())) {
                                                backgroundDrawable = mStatusPartialKolliScanDrawable;
                                                break;
                                            }
                                        }
                                    }catch(Exception e){
                                        break;
                                    }
                                }
                            }else {
                                // In freight-bill mode only an online result can change the found
                                // colour, to blocked or warning. A local row keeps the delivery
                                // colour.
                                ScanResultDelivery del = scanData.getOnlineDeliveryOrPackage();
                                if(del != null) {
                                    backgroundDrawable = del.getOtherResourceBlocking() ? mStatusRejectedDrawable : del.getOtherResourceWarning() ? mStatusCreatedDrawable : mStatusDeliveryDrawable;
                                }
                            }
                            break;
                        case FoundMultiple:
                            if(mStatusAcceptedDrawable == null){
                                initGradientDrawables();
                            }
                            backgroundDrawable = mStatusAcceptedDrawable;
                            break;
                        case FoundMisplaced:
                            if(mStatusCreatedDrawable == null){
                                initGradientDrawables();
                            }
                            backgroundDrawable = mStatusCreatedDrawable;
                            break;
                    }

                    // Results with no case here get the plain rounded background.
                    if (backgroundDrawable != null) {
                        parentLayout.setBackgroundDrawable(backgroundDrawable);
                    } else {
                        parentLayout.setBackgroundDrawable(Util.getBackgroundRoundedItemDrawable());
                    }


                    Map<Shipment.ValueGroup, List<Map<String, String>>> mappedValues = scanData.getMappedValues(getResources(), mBinding.getServerProxy().getDataContainer(), mScannedPackagesList);

                    try {
                        TableLayout mainTable = (TableLayout) view.findViewById(R.id.scanningTableLayout);

                        TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(
                                TableLayout.LayoutParams.MATCH_PARENT,
                                TableLayout.LayoutParams.MATCH_PARENT);

                        for (NodeList nodes : mDesign) {
                            if (nodes.getLength() == 0) {
                                continue;
                            }


                            TableLayout table = new TableLayout(getActivity());
                            table.setStretchAllColumns(true);
                            mainTable.addView(table, layoutParams);

                            ArrayList<TableRow> rows = scanData.getTableRows(mappedValues, nodes, mBinding.getServerProxy().getDataContainer(), getResources(), getActivity());

                            if (rows != null && rows.size() > 0) {
                                for (TableRow tableRow : rows) {
                                    // In package mode, a table row tagged with a package id opens
                                    // the package menu on a long press. A tag that is not an int
                                    // gives id 0, and the menu opens only for FoundOne or
                                    // FoundMisplaced rows.
                                    if(mScanType == ScanTypes.Package){
                                        Object tag = tableRow.getTag();
                                        if(tag != null){
                                            tableRow.setOnLongClickListener(view1 -> {
                                                int PAC_Id = 0;
                                                try {
                                                    PAC_Id = (int) tag;
                                                }catch(Exception ex){
                                                    //ignore
                                                }
                                                if(scanData.getScanResult() == ScanResult.Type.FoundOne ||
                                                        (scanData.getScanResult() == ScanResult.Type.FoundMisplaced)) {
                                                    showOptionsMeny(scanData, PAC_Id);
                                                }
                                                return true;
                                            });
                                        }
                                    }
                                    table.addView(tableRow, layoutParams);
                                }
                            }
                        }
                    } catch (Exception ex) {
                        Util.logError(ex);
                    }
                }
                mDataSetChanged = false;

                // Focus returns to the scan field after each row is drawn.
                if (mScanInputEditText != null)
                    mScanInputEditText.requestFocus();

                return view;
            }
        }

        /**
         * Shows a non-cancellable warning with the earliest pickup time formatted as HH:mm in the
         * device locale, for example 07:30.
         */
        private void showEarlyPickUpWarning(Date earliestPickUpDate) {
            final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
            dialog.setCancelable(false);
            dialog.show();
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View dialoglayout = inflater.inflate(R.layout.earlypickup_warning, null);
            dialog.getWindow().setContentView(dialoglayout);
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            TextView tvEarlyWarningText = dialoglayout.findViewById(R.id.tvEarlyWarningText);
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
            String time = sdf.format(earliestPickUpDate);
            tvEarlyWarningText.setText(getString(R.string.early_warning_pickup, time));

            Button btnOk = dialoglayout.findViewById(R.id.btnOk);
            btnOk.setOnClickListener(view -> dialog.dismiss());
        }

        /**
         * The scan is added to the unprocessed list on the calling thread, and the rest runs on
         * the UI thread, which ends in a refresh. Only package scans update scannedPAC_Ids, the
         * alerts and the early-pickup warnings.
         */
        @Override
        public void handleEvent(ScanDataEventObject event) {
            final ScanData data = event.getScanData();

            if (data != null) {
                mUnprocessedShipments.add(data);
            }

            getActivity().runOnUiThread(() -> {
                if (data!=null && data.getScanType() == ScanTypes.Package) {
                    int PAC_Id = data.getPAC_Id();
                    if(!data.isUndoScan()){
                        // A package id is recorded at most once, however often it is scanned.
                        if(!scannedPAC_Ids.contains(PAC_Id)){
                            scannedPAC_Ids.add(PAC_Id);
                        }
                        String pacAlertMessage = data.getPackageAlertMessage();
                        String packageId=data.getPackageId();
                        // A package alert message causes sound and vibration and a dialog that
                        // cannot be cancelled.
                        if(!TextUtils.isEmpty(pacAlertMessage)){
                            SoundManager.playSound(3, 1f);
                            SoundManager.playVibator(getActivity(), 1500);
                            View view = getLayoutInflater().inflate(R.layout.packagealert, null);
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setView(view).setCancelable(false).setInverseBackgroundForced(true);
                            TextView tvPackageAlert = view.findViewById(R.id.tvPacAlert);
                            tvPackageAlert.setText(Html.fromHtml("<b>" + getString(R.string.packages)+": </b>" + packageId +"<br>"+pacAlertMessage));
                            AlertDialog alertDialog = builder.create();

                            Button btnPackageAlertOk = (Button)view.findViewById(R.id.btnPackageAlertOk);
                            btnPackageAlertOk.setOnClickListener(view1 -> alertDialog.dismiss());
                            alertDialog.show();
                        }

                        if(data.getOnlineDeliveryOrPackage() != null) {
                            // The early-pickup warning appears only on pickup, when the shipment
                            // asks for it and the server-adjusted time is before the earliest
                            // pickup time. An online result supplies these values; otherwise the
                            // local shipment does.
                            if (mDirection == ScanDirection.Pickup
                                    && data.getWarnIfEarlyPickup()
                                    && mBinding.getServerProxy().getAdjustedTime().before(data.getSHI_EarliestPickupTime())) {
                                showEarlyPickUpWarning(data.getSHI_EarliestPickupTime());

                            }
                        } else if (data.getShipment() != null) {
                            if (mDirection == ScanDirection.Pickup
                                    && data.getShipment().getSHI_WarnIfEarlyPickup()
                                    && mBinding.getServerProxy().getAdjustedTime().before(data.getShipment().getSHI_EarliestPickUpDateTime())) {
                                showEarlyPickUpWarning(data.getShipment().getSHI_EarliestPickUpDateTime());

                            }
                        }
                    }else {
                        if(scannedPAC_Ids.contains(PAC_Id)) {
                            // The id is removed through its position, because remove with an int
                            // argument removes by index rather than by value.
                            scannedPAC_Ids.remove(scannedPAC_Ids.indexOf(PAC_Id));
                        }
                        // Online packages with the undone id lose their scanned flag. For local
                        // rows, each row's own package has its scanned flag cleared.
                        if(mScanType == ScanTypes.Package) {
                            for (ScanData scanData : mItems) {
                                if (scanData.getOnlineDeliveryOrPackage() != null) {
                                    for (ScanResultDeliveryPackage srdp : scanData.getOnlineDeliveryOrPackage().getPackages()) {
                                        if(srdp.getK2PAC_Id()==PAC_Id){
                                            srdp.setScannedHere(false);
                                        }
                                    }
                                } else if (scanData.getShipment() != null) {
                                    ShipmentPackage shipmentPackage = scanData.getShipment().getShipmentPackage(scanData.getPAC_Id());
                                    if(shipmentPackage!=null) {
                                        shipmentPackage.clearIsScanned();
                                    }
                                }
                            }
                        }
                    }
                }
                notifyDataSetChanged();
            });
        }

        @Override
        public void notifyDataSetChanged() {
            // In package mode (outside add-package mode) the scanned packages are recalculated
            // before the base refresh, so getView draws with current data.
            if(mScanType==ScanTypes.Package && !isInAddPackageToShipmentMode()){
                mAdapter.updateScannedPackagesList();
            }
            super.notifyDataSetChanged();
            synchronized (lock) {
                mDataSetChanged = true;
            }
            /**If BluetoothScanner is implemented then set the focus to the
             * editText field so that Input Events is sent there instead to another View**/


            if(_scanner.getClass() == BluetoothScanner.class ||
                    _scanner.getClass() == OpticonH27.class ||
                    _scanner.getClass() == DataLogicMemor10.class ||
                    _scanner.getClass() == NautizX2.class ||
                    _scanner.getClass() == CipherLabRS31.class) {

                mScanInputEditText.requestFocus();
            }
        }

        /**
         * Returns the scans the handler reported, in list order with the newest first. With one
         * scan row it searches mAllItems, so rows merged out of the display still take part;
         * otherwise it uses the displayed rows.
         */
        public List<ScanData> getUnprocessedItems() {
            List<ScanData> scans = new ArrayList<>();
            if (MainView.OneScanRowPermission) {
                for (ScanData scanData:mAllItems){
                    if (mUnprocessedShipments.contains(scanData)){
                        scans.add(scanData);
                    }
                }
            } else {
                for (ScanData scanData:mItems){
                    if (mUnprocessedShipments.contains(scanData)){
                        scans.add(scanData);
                    }
                }
            }
            return scans;
        }

        public void clearUnprocessedItems() {
            mUnprocessedShipments.clear();
        }
    }

    /**
     * Fills the option grids with buttons labelled with the given texts. A height of 0 lets the
     * buttons wrap their content.
     */
    public class ButtonAdapter extends BaseAdapter {

        Context context;
        ArrayList<String> menuOptions;
        int height;

        public ButtonAdapter(Context context, ArrayList<String> items, int height) {
            this.context = context;
            this.menuOptions = items;
            this.height = height;
        }

        @Override
        public int getCount() {
            return menuOptions.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            android.content.res.Resources r = getResources();

            Button rapportBtn = new Button(context);
            if (convertView == null) {
                if (height == 0)
                    rapportBtn.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, GridView.LayoutParams.WRAP_CONTENT));
                else
                    rapportBtn.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, height));
                // The button is made neither focusable nor clickable, so the GridView's item click
                // listener receives the tap.
                rapportBtn.setFocusable(false);
                rapportBtn.setClickable(false);
                rapportBtn.setTextAppearance(getActivity(), R.style.textview_textsize_bigger_black);
                rapportBtn.setBackgroundResource(R.drawable.button_secondary);
                rapportBtn.setTextColor(r.getColor(R.color.optergreen));
            } else {
                rapportBtn = (Button) convertView;
            }

            rapportBtn.setText(menuOptions.get(position));
            // The button id is set to its position. The click listeners tell buttons apart by
            // label text, not by id.
            rapportBtn.setId(position);

            return rapportBtn;
        }
    }

    /**
     * Collects one order's packages and the scanned ones for endScanCheck. Both maps are keyed by
     * package id, so repeated entries collapse.
     */
    private class ScannedShipment
    {
        public Shipment shipment;
        public int DEL_Id;
        public int SHI_Id;
        public String Freightbill;
        public HashMap<Integer,CompactPackage> allPackages = new HashMap<>();
        public HashMap<Integer,CompactPackage> allScannedPackages = new HashMap<>();
        public ScanData scandata;
        public ScannedShipment(int DEL_Id,int SHI_Id,String Freightbill,ScanData scandata){
            this.scandata = scandata;
            this.DEL_Id = DEL_Id;
            this.SHI_Id = SHI_Id;
            this.Freightbill = Freightbill;
        }
        /**
         * Removes every scanned id from allPackages, so after this call allPackages holds only
         * unscanned packages, and the two getters that follow depend on that. For example,
         * packages {1, 2, 3} with 2 scanned leave {1, 3} and return true.
         */
        public boolean unScannedPackagesExists(){

            for (int PAC_Id:allScannedPackages.keySet())
                allPackages.remove(PAC_Id);

            return allPackages.size()>0;
        }
        /**
         * The ids are joined with "<br>" for Html.fromHtml, and a dimension text is added after a
         * space when it is not empty.
         */
        public String getUnScannedPackagesString(){
            StringBuilder packages = new StringBuilder();
            for (CompactPackage pac: allPackages.values()){
                if(packages.length()>0){packages.append("<br>");}
                packages.append(pac.PAC_PackageId);
                if(!TextUtils.isEmpty(pac.PAC_DimensionsString)){
                    packages.append(" ").append(pac.PAC_DimensionsString);
                }
            }
            return packages.toString();
        }
        public ArrayList<Integer> getUnScannedPAC_IDs(){
            ArrayList<Integer> PAC_IDs = new ArrayList<>();
            for (Integer PAC_Id:allPackages.keySet()){
                PAC_IDs.add(PAC_Id);
            }
            return PAC_IDs;

        }
    }

    /**
     * Shows one row per order that still has unscanned packages, with a damage button for exactly
     * those packages.
     */
    private class UnScannedPackagesAdapter extends ArrayAdapter<ScannedShipment> {
        private final Context ctx;
        private final List<ScannedShipment> scannedShipments;
        public UnScannedPackagesAdapter(Context ctx, int resourceId, List<ScannedShipment> scannedshipments) {
            super(ctx, resourceId, scannedshipments);

            this.ctx = ctx;
            this.scannedShipments = scannedshipments;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ScannedShipment item = scannedShipments.get(position);

            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.unscanneditem, parent, false);
            }
            TextView tvDEL_Id = (TextView) convertView.findViewById(R.id.tvDEL_Id);
            tvDEL_Id.setText(String.valueOf(item.DEL_Id));

            LinearLayout llFreightBill= (LinearLayout) convertView.findViewById(R.id.llFreightBill);
            // The freight-bill line is hidden when there is no freight bill.
            llFreightBill.setVisibility(TextUtils.isEmpty(item.Freightbill) ? View.GONE:View.VISIBLE);

            TextView tvFreightBill = (TextView) convertView.findViewById(R.id.tvFreightBill);
            tvFreightBill.setText(item.Freightbill);

            TextView tvPackages = (TextView) convertView.findViewById(R.id.tvPackages);
            tvPackages.setText(Html.fromHtml(item.getUnScannedPackagesString()));

            Button btnDamage = (Button) convertView.findViewById(R.id.btnDamage);
            btnDamage.setOnClickListener(view -> openDamagePropertiesSubList(item.getUnScannedPAC_IDs(),item.scandata));

            return convertView;
        }
    }

    /**
     * The name resource is used for labels in the flow. The flow offers only the four real
     * directions, so None is never chosen there.
     */
    public enum ScanDirection {
        None(R.string.emtpy_string),
        Arrival(R.string.terminal_arrival),
        Departure(R.string.terminal_departure),
        Pickup(R.string.pickup),
        Delivery(R.string.delivery);

        private final int nameId;

        ScanDirection(int nameId) {
            this.nameId = nameId;
        }

        public String toString(android.content.res.Resources res) {
            return res.getString(nameId);
        }
    }

    /**
     * The back handler steps back from each of these values.
     */
    public enum SelectionMode {
        ScanChooseDirection,
        ScanChooseTerminal,
        ScanChooseType,
        ScanChooseComplete,
        ScanScanComment}

    /**
     * The lowercased name appears in the session summary labels.
     */
    public enum ScanTypes {
        None(R.string.emtpy_string),
        Package(R.string.multiple_packages),
        Shipment(R.string.multiple_freightbills);
        private final int nameId;
        ScanTypes(int nameId) {
            this.nameId = nameId;
        }
        public String toString(android.content.res.Resources res) {
            return res.getString(nameId);
        }
    }

    // region Options Menu

    // region Scanning Options

    enum ScanningOptionsItem implements OptionsItemBase {

        /**
         * The ordinals serve as context-menu group ids, and the custom package menu matches taps
         * by these labels.
         */
        UndoScanning(R.string.undo_scanning),
        MoreInformation(R.string.more_information),
        Damage(R.string.damage),
        ChangeDimensions(R.string.change_package_dimensions);

        private final int resName;

        ScanningOptionsItem(int resName) {
            this.resName = resName;
        }

        @Override
        public int getResName() {
            return this.resName;
        }

        @Override
        public int getOrdinal() {
            return this.ordinal();
        }
    }

    // endregion

    public enum OptionsItem implements OptionsItemBase {
        /**
         * This class uses Pod, AddDelayReason, Damages, Query and UnLock as action kinds, and
         * endScanResultLauncher tells actions apart by them.
         */
        SetStatus(R.string.set_next_status),
        SetStatusAll(R.string.set_next_status_all),
        Pod(R.string.proof_of_delivery),
        ConfirmRevoked(R.string.confirm_revoke),
        AddService(R.string.add_services),
        Changes(R.string.changes),
        Save(R.string.save),
        Reject(R.string.reject),
        RejectAll(R.string.reject_all),
        SelectStatus(R.string.set_status_to),
        Scanner(R.string.emtpy_string),
        AddDelayReason(R.string.delay_reason),
        Damages(R.string.damages),
        EndScan(R.string.emtpy_string),
        UnLock(R.string.unlock),
        Query(R.string.query);

        private final int resName;

        OptionsItem(int resName) {
            this.resName = resName;
        }

        @Override
        public int getOrdinal() {
            return this.ordinal();
        }

        @Override
        public int getResName() {
            return resName;
        }
    }

    // endregion

    private void startCameraScanner() {
        // The activity gets the configured barcode formats, and its result comes back through
        // getScanResultLauncher.
        Intent i = new Intent(getContext(),BarcodeScannerActivity.class);
        i.putExtra("barcodeFormats", Util.getBarcodeFormats());
        getScanResultLauncher.launch(i);
    }

    /**
     * The current scan type is attached to the intent before it is passed to the scanner.
     */
    public void onNewScannerIntent(Intent intent) {
        if(intent != null && _scanner != null) {
            intent.putExtra("ScanType", mScanType);
            _scanner.onNewIntent(intent);
        }
    }

    /**
     * Shows the scanning screen, locks the pages and either asks for camera permission (camera) or
     * activates the hardware scanner. handleScan calls it again after each scan that is not
     * manual.
     */
    private void launchBarcodeScanner(){
        mEndScanRelativeLayout.setVisibility(View.VISIBLE);
        mScanInputEditText.setVisibility(View.VISIBLE);
        mSelectFreightBillOrPackageGridView.setVisibility(View.GONE);
        mSelectScanningDirectionGridView.setVisibility(View.GONE);
        mSelectPreviousButton.setVisibility(View.GONE);

        TabsAdapter.mPageLocked = true;
        mScanInputEditText.requestFocus();

        // In add-package mode with the camera, the first call only shows a hint toast, and the
        // camera opens on the next call.
        if (isInAddPackageToShipmentMode() && _scanner.getClass() == Camera.class) {
            if(addPackageStartUp) {
                addPackageStartUp=false;
                LayoutInflater inflater = getActivity().getLayoutInflater();
                View alertView = inflater.inflate(R.layout.startcameratoast, (ViewGroup) getActivity().findViewById(R.id.relativeLayout1));
                Toast toast = new Toast(getActivity());
                toast.setView(alertView);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.setDuration(Toast.LENGTH_LONG);
                toast.show();
                return;
            }
        }

        // Outside add-package mode the label is the same summary as the previous-session button:
        // direction, hub if any, then the lowercased scan type.
        if (isInAddPackageToShipmentMode()) {
            mSelectedChoicesTextView.setText(getText(R.string.add_package_by_scanning));
        } else {
            String hubName = mSelectedHub == null ? "" : ", " + mSelectedHub.getHUB_Name();
            String mText = getString(mDirection.nameId) + hubName + ", " + getString(mScanType.nameId).toLowerCase();
            mSelectedChoicesTextView.setText(mText);
        }
        // The camera opens only through the permission callback, so the request is made on every
        // launch.
        if(_scanner.getClass() == Camera.class) {
            requestCameraPermissionLauncher.launch("android.permission.CAMERA");
        }else{
            _scanner.activate();
        }
    }

    /**
     * Explains a denied permission in a dialog that cannot be cancelled. The settings button opens
     * this app's details page and leaves the dialog open.
     */
    private void showEducationalUIForPermission(int title, int text) {
        LayoutInflater inflater = getLayoutInflater();
        View alertView = inflater.inflate(R.layout.permissions_information,null);
        TextView tvPermissionTitle = alertView.findViewById(R.id.permissinsInformationTitle);
        tvPermissionTitle.setText(title);
        TextView tvPermissionsText = alertView.findViewById(R.id.permissinsInformationText);
        tvPermissionsText.setText(text);
        Dialog dialog = new Dialog(this.getActivity(),R.style.Dialog_No_Border);
        dialog.setCancelable(false);
        dialog.setContentView(alertView);
        dialog.show();
        Button btnPermissionCancel = alertView.findViewById(R.id.btnPermissionsCancel);
        btnPermissionCancel.setOnClickListener(v -> dialog.dismiss());
        Button btnPermissionSettings = alertView.findViewById(R.id.btnPermissionSettings);
        btnPermissionSettings.setOnClickListener(v -> {
            Intent settingsIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
            settingsIntent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
            startActivity(settingsIntent);
        });
    }

    /**
     * Passed to the service binding as the bound callback, with nothing to do.
     */
    protected void onServiceBound(EventObject object) {
    }

    private void onNewChanges(ChangeListEventObject object) {
    }

    /**
     * Add-package mode lasts from startAddPackageScanToShipment until openShipmentDetail.
     */
    public boolean isInAddPackageToShipmentMode() {
        return mShipmentToAddPackagesTo != null;
    }

    /**
     * Switches to collecting package ids for one shipment as a pickup package scan with no hub. If
     * the handler cannot start, a toast is shown and the shipment detail reopens, which also
     * leaves the mode.
     */
    public void startAddPackageScanToShipment(Shipment shipment, ArrayList<Shipment> shipmentList) {
        addPackageStartUp=true;
        mShipmentToAddPackagesTo = shipment;
        mShipments.clear();
        mAdapter.clearUnprocessedItems();
        mAdapter.notifyDataSetChanged();
        this.shipmentList=shipmentList;
        mSelectedHub = null;
        mScanType = ScanTypes.Package;
        mScanInputEditText.requestFocus();
        mDirection = ScanDirection.Pickup;
        if (!startScanHandler()) {
            Toast.makeText(getActivity(), this.getText(R.string.failed_to_initiate_scanner), Toast.LENGTH_LONG).show();
            openShipmentDetail(mShipmentToAddPackagesTo.getSHI_Id());
        } else {
            // An error while switching pages is ignored, and scanning starts anyway.
            try {
                mTabsAdapter.onPageSelected(4);
            }catch(Exception e){
            }
            launchBarcodeScanner();
        }
    }



    /**
     * Before ending a package scan, warns about orders that have unscanned packages and lets the
     * user record damage for them. Add-package mode, an empty list and freight-bill scans end
     * without this check.
     */
    private void endScanCheck(){

        if(isInAddPackageToShipmentMode() || mShipments.size() == 0 || mScanType != ScanTypes.Package) {
            endScan();
            return;
        }

        HashMap<Integer,ScannedShipment> scannedShipments = new HashMap<>();

        for (ScanData scanData:mShipments){
            int DEL_Id = 0;
            // Rows are grouped by their order number read as an integer. A non-numeric order
            // number gives 0, and such rows are skipped, as are rows with shipment id 0. For
            // example, "1234" groups under 1234, while "A-12" is skipped.
            try{DEL_Id = Integer.parseInt(scanData.getOrdernumber());}catch(Exception ex){}
            if (DEL_Id != 0 && scanData.getSHI_Id()!=0){
                ScannedShipment ss = null;
                if (!scannedShipments.containsKey(DEL_Id)){
                    ss = new ScannedShipment(DEL_Id,scanData.getSHI_Id(),scanData.getFreightBill(),scanData);
                    scannedShipments.put(DEL_Id,ss);
                }else{
                    ss = scannedShipments.get(DEL_Id);
                }
                ScanResultDelivery del = scanData.getOnlineDeliveryOrPackage();

                if(scanData.getShipment()!=null){
                    ss.shipment=scanData.getShipment();
                }

                // An online result contributes all its packages and those flagged as scanned here.
                if(del != null) {
                    for(ScanResultDeliveryPackage srdp : del.getPackages()) {
                        ss.allPackages.put(srdp.getK2PAC_Id(),new CompactPackage(srdp.getK2PAC_Id(),srdp.getPAC_PackageId(),srdp.getDimensionsString()));
                        if (srdp.isScannedHere()){
                            ss.allScannedPackages.put(srdp.getK2PAC_Id(),new CompactPackage(srdp.getK2PAC_Id(),srdp.getPAC_PackageId(),srdp.getDimensionsString()));
                        }
                    }
                }else {
                    if(scanData.getShipment() != null) {
                        ScanResult.Type result = scanData.getScanResult();
                        if (result == ScanResult.Type.FoundOne || result == ScanResult.Type.FoundMisplaced) {
                            // With one scan row, all of a local shipment's packages are listed,
                            // and those in scannedPAC_Ids count as scanned.
                            if(MainView.OneScanRowPermission) {
                                for(ShipmentPackage shipmentPackage : scanData.getShipment().getShipmentPackage()) {
                                    ss.allPackages.put(shipmentPackage.getSPA_Id(), new CompactPackage(shipmentPackage.getSPA_Id(), shipmentPackage.getSPA_PackageId(),shipmentPackage.getSPA_ListDetails(mBinding.getServerProxy().getDataContainer())));
                                    if (scannedPAC_Ids.contains(shipmentPackage.getSPA_Id())) {
                                        ss.allScannedPackages.put( shipmentPackage.getSPA_Id(), new CompactPackage(shipmentPackage.getSPA_Id(),shipmentPackage.getSPA_PackageId(),shipmentPackage.getSPA_ListDetails(mBinding.getServerProxy().getDataContainer())));
                                    }
                                }
                            } else {
                                // Without one scan row, only the scanned package itself is
                                // recorded. Such an order lists no unscanned packages unless an
                                // online row of the same order added its full package list.
                                ShipmentPackage shipmentPackage = scanData.getShipment().getShipmentPackage(scanData.getScanText());
                                if(shipmentPackage != null) {
                                    ss.allScannedPackages.put(shipmentPackage.getSPA_Id(), new CompactPackage(shipmentPackage.getSPA_Id(),shipmentPackage.getSPA_PackageId(),shipmentPackage.getSPA_ListDetails(mBinding.getServerProxy().getDataContainer())));
                                }
                            }
                        }
                    }
                }
            }
        }

        List<ScannedShipment> notScannedShipments = new ArrayList<>();
        for (ScannedShipment scannedShipment:scannedShipments.values()){
            // Orders with unscanned packages are looked up in the data container when they have no
            // local shipment.
            if(scannedShipment.unScannedPackagesExists()){
                if(scannedShipment.shipment==null){
                    scannedShipment.shipment = searchDataContainerForShipment(scannedShipment.SHI_Id);
                }
                notScannedShipments.add(scannedShipment);
            }
        }

        // Confirm ends the scan despite the missing packages, and cancel goes back to scanning.
        if(notScannedShipments.size() > 0){
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View notScannedLayout = inflater.inflate(R.layout.unscannedpackages_layout, null);
            Button confirm = (Button) notScannedLayout.findViewById(R.id.btnYes);
            Button cancel = (Button) notScannedLayout.findViewById(R.id.btnNo);
            ListView listOfItems = (ListView) notScannedLayout.findViewById(R.id.items_listview);

            UnScannedPackagesAdapter unScannedPackagesAdapter = new UnScannedPackagesAdapter(getActivity(), R.layout.unscanneditem, notScannedShipments);
            listOfItems.setAdapter(unScannedPackagesAdapter);

            alertDialog = new AlertDialog.Builder(getActivity())
                    .setView(notScannedLayout)
                    .setInverseBackgroundForced(true)
                    .setCancelable(true)
                    .create();

            alertDialog.show();
            confirm.setOnClickListener(v -> {
                alertDialog.dismiss();
                endScan();
            });
            cancel.setOnClickListener(v -> alertDialog.dismiss());
        }
        else{
            endScan();
        }
    }

    /**
     * Ends the session. The scanner is deactivated and the handler stopped at the end, after the
     * follow-up step has been started.
     */
    private void endScan(){

        _scanner.deactivate();
        // selectScanDirection runs while still in add-package mode, so the lists are kept. Each
        // row in mShipments becomes a new package with quantity 1 and the scanned text as its id,
        // and a synchronisation sends the packages.
        if (isInAddPackageToShipmentMode()) {
            selectScanDirection();
            if (mShipments.size() > 0) {
                for (ScanData scanData:mShipments) {
                    ShipmentPackage shipmentPackage = new ShipmentPackage();
                    shipmentPackage.setOFF_Id(mShipmentToAddPackagesTo.getOFF_Id());
                    shipmentPackage.setSPA_SHI_Id(mShipmentToAddPackagesTo.getSHI_Id());
                    shipmentPackage.setSPA_Quantity(1);
                    shipmentPackage.setSPA_PackageId(scanData.getScanText());
                    mShipmentToAddPackagesTo.getShipmentPackage().add(shipmentPackage);
                }
                mBinding.getServerProxy().triggerSynchronization();

                getActivity().runOnUiThread(() -> Toast.makeText(getActivity(), R.string.adding_packages_to_shipment, Toast.LENGTH_LONG).show());
            }
            // On the UI thread the pages are switched, the shipment list is handed to the detail
            // pager, and the shipment opens, which also ends add-package mode.
            getActivity().runOnUiThread(() -> {
                mTabsAdapter.onPageSelected(2);
                ShipmentDetailViewPager.mShipments=shipmentList;
                openShipmentDetail(mShipmentToAddPackagesTo.getSHI_Id());
            });
        } else
            checkUnprocessedScansForRequiredActions(mDirection);

        if (mScanHandler != null) {
            mScanHandler.stop();
        }
    }

    private void openShipmentDetail(int SHI_ID) {
        // Add-package mode is ended before the detail screen opens.
        mShipmentToAddPackagesTo = null;
        Intent intent = new Intent(getActivity(), ShipmentDetailViewPager.class);
        intent.putExtra("SHI_Id", SHI_ID);
        startActivity(intent);
    }

    /**
     * When the tab gains focus, input goes to the scan field.
     */
    @Override
    public void onFocus() {
        mScanInputEditText.requestFocus();
    }
}
