/*
 * Runs the driver app's main screen. It takes the user from stored connection settings, a settings
 * link or a scanned QR code, through login and a GPS check, to starting and binding the background
 * communication service, and builds the message, shipment and scan tabs once the server reports a
 * logged-on connection. Control moves from onResume through resumeWithStoredConnection,
 * startUpServiceAndLogon, checkGpsBeforeServiceStart and startServiceAndBind. The binding then
 * calls onConnectionChange, which leads through chooseSecondaryResource and
 * onSecondaryResourceChoosen to onInitializationComplete and onFinnishInitializationComplete. The
 * "Connection" and "Credentials" preference files carry settings between these steps, and
 * mConnectionStatus decides whether leaving the screen needs a logout.
 */
package com.evvatro.driver;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.SubMenu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.honeywell.aidc.AidcManager;
import com.honeywell.aidc.BarcodeReader;
import com.evvatro.driver.corefunctionality.syncdata.data.LogonInformation;
import com.evvatro.driver.corefunctionality.syncdata.data.VersionInformation;
import com.evvatro.driver.corefunctionality.syncdata.socket.MethodsSocketProxy;
import com.evvatro.driver.corefunctionality.syncdata.socket.ServerProxyWorker;
import com.evvatro.driver.data.Image;
import com.evvatro.driver.scanning.scanner.Scanner;
import com.evvatro.driver.shipment.ChangeablePropertiesList;
import com.evvatro.driver.shipment.ShipmentComparator;
import com.evvatro.driver.syncdata.DataContainer;
import com.evvatro.driver.syncdata.Resource;
import com.evvatro.driver.syncdata.ResourceStatusLog;
import com.evvatro.driver.syncdata.Setting;
import com.evvatro.driver.syncdata.Shipment;
import com.evvatro.driver.syncdata.ShipmentChange;
import com.evvatro.driver.syncdata.ShipmentChangeValue;
import com.evvatro.driver.syncdata.ShipmentCustomer;
import com.evvatro.driver.syncdata.SyncBase;
import com.evvatro.driver.syncdata.Vehicle;
import com.evvatro.driver.utility.CertTrust;
import com.evvatro.driver.utility.Resources;
import com.evvatro.driver.utility.Util;

import event.ChangeListEventObject;
import event.ConnectionStatusEventObject;
import event.DataTransferEventObject;
import event.SimpleEventListener;
import event.SimpleEventSource;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Resources reports the chosen employee or vehicle back through onSecondaryResourceChoosen, which
 * is why the activity implements its listener.
 */
public class MainView extends FragmentActivity implements Resources.OnChooseSecondaryResourceListener {
    public static final String ACTION_BROADCAST_RECEIVER = "com.datalogic.decodewedge.decode_action";
    public static final String CATEGORY_BROADCAST_RECEIVER = "com.datalogic.decodewedge.decode_category";
    private static final String TAB_SCAN_TAG = "scan";
    private static final String TAB_MESSAGES_TAG = "messages";
    private static final String TAB_NEW_TAG = "new";
    private static final String TAB_TODO_TAG = "todo";
    private static final String TAB_DONE_TAG = "done";
    /* Fired when a context menu is closed */
    public SimpleEventSource<EventObject> mContextMenuClosed = new SimpleEventSource<EventObject>();
    /**
     * Recomputed from the server's OneScanRow setting each time onNewChanges receives a Setting;
     * it stays false until the first setting arrives.
     */
    public static boolean OneScanRowPermission = false;
    /**
     * Holds the bound CommunicationService connection. Its server proxy carries every server call
     * in this class, and the object's monitor is also the lock for the wait and notifyAll in
     * cannotContinueWithoutUpdating.
     */
    private final CommunicationBinding mBinding = new CommunicationBinding();
    /**
     * Coming back from the location settings screen runs the GPS check again, so the prompt
     * reappears until GPS is on or the user answers No.
     */
    ActivityResultLauncher<Intent> checkGpsBeforeServiceStartLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result ->
    {
        checkGpsBeforeServiceStart();
    });
    /**
     * The result code is ignored; whatever ordering SortDialogActivity left in its static list is
     * applied.
     */
    ActivityResultLauncher<Intent> sortResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result ->
    {
        setShipmentListOrdering();
    });
    /**
     * The order is sent only on RESULT_OK. The shipment is read from the static item that
     * openPopUpMenu placed in ChangeablePropertiesList before launching the editor.
     */
    ActivityResultLauncher<Intent> createNewOrderResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result ->
    {
        if (result.getResultCode() == Activity.RESULT_OK) {
            mBinding.getServerProxy().createNewOrder((Shipment) ChangeablePropertiesList.changeableItem.getObject());
        }
    });
    /**
     * Whatever the result, both the binding and the shipment lists reload their preferences, so
     * changes made in SettingsActivity take effect without a new logon.
     */
    ActivityResultLauncher<Intent> loadSettingsResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result ->
    {
        Context context = getBaseContext();
        if (context != null) {
            mBinding.loadPreferences(context);
            ShipmentListFragment.loadPreferences(context);
        }
    });
    /**
     * A QR request from the configuration screen opens the scan dialog; any other result,
     * including back, goes on to logon with whatever settings are now stored.
     */
    ActivityResultLauncher<Intent> editSettingsResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result ->
    {
        if(result.getResultCode() == ConfigurationActivity.RESULT_SCAN_QR) {
            getQRCodeWithSettings();
        }
        else {
            startUpServiceAndLogon();
        }
    });
    /* The result of the notification permission request is not used */
    private final ActivityResultLauncher<String> requestPostNotificationPermissionLauncher =
        registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted ->
        {
        });
    /* Updates the data indicator color when data is transferred */
    private final SimpleEventListener<DataTransferEventObject> onDataTransferListener = new SimpleEventListener<DataTransferEventObject>() {

        @Override
        public void handleEvent(DataTransferEventObject object) {
            // runOnUiThread keeps the action bar update on the UI thread, whichever thread fires
            // the transfer event.
            runOnUiThread(() -> {
                // While not logged on the indicator is red in every case. Once logged on, an
                // active transfer up or down shows yellow and a finished one green; other
                // directions leave the color unchanged.
                if ((mBinding.getServerProxy().getConnectionStatus() != MethodsSocketProxy.ConnectionStatus.ConnectedAndLoggedOn)) {
                    mActionBar.setDataColorResource(R.color.red);
                } else {
                    switch (object.getDirection()) {
                        case Up:
                        case Down:
                            if (object.getActive()) {
                                mActionBar.setDataColorResource(R.color.yellow);
                            } else {
                                mActionBar.setDataColorResource(R.color.green);
                            }
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    };
    private ActionBar mActionBar;
    private ProgressDialog mProgressDialog = null;
    private TabHost mTabHost;
    private TabsAdapter mTabsAdapter;
    /**
     * True while the user reorders the list by hand. setShipmentListOrdering toggles it, and while
     * it is true the popup shows only the done-sorting entry.
     */
    private boolean mIsManualSortEnabled;
    /* Index of the selected shipment type filter */
    private int mSelectedFilterIndex = 0;
    private Handler mHandler;
    private AlertDialog mLoginDialog;
    /**
     * Starts Disconnected, so finish closes the screen directly before logon. It is set from the
     * proxy's start() in onSecondaryResourceChoosen and again in onInitializationComplete, and
     * finish reads it to decide whether leaving needs a logout.
     */
    private MethodsSocketProxy.ConnectionStatus mConnectionStatus = MethodsSocketProxy.ConnectionStatus.Disconnected;
    /* keeps track of whether user had set the list in selection mode or not */
    private boolean mIsListInSelectionMode;
    private AlertDialog mGpsAlertDialog;
    /* Handed to the secondary resource chooser */
    private final AtomicBoolean mIsResourceReadyForSynchronization = new AtomicBoolean(false);
    /**
     * Set before a customer image download thread starts and cleared in that thread's finally
     * block. While it is set, onNewChanges starts no further download.
     */
    private boolean _customerImageSyncInProgress = false;
    /* Set to false once no update prompt was needed */
    private final AtomicBoolean result = new AtomicBoolean(true);
    /**
     * The QR scan dialog. While it shows, onNewIntent reads scanned codes as settings links and
     * resumeWithStoredConnection does not open the configuration screen.
     */
    AlertDialog qrAlertDialog;
    private AidcManager manager;
    /**
     * Created on the HoneyWellCT50 scanner type through the AIDC manager in onCreate. onStop
     * releases its claim and onDestroy closes it and sets it back to null.
     */
    public static BarcodeReader barcodeReader;
    private static enum ActivityItem {
        Scanner(111),
        GpsSettings(112),
        Sort(113),
        Preferences(114),
        CreateNewOrder(115),
        CheckSettings(116),
        EditSettings(117);

        private final int mCode;

        private ActivityItem(int code) {
            this.mCode = code;
        }

        public int getCode() {
            return this.mCode;
        }
    }

    /**
     * Each item's ordinal is both the group id and the item id of its popup entry. The click
     * listener in openPopUpMenu dispatches on the group id, so adding or reordering items changes
     * ids on both sides together. resName is the label resource.
     */
    private static enum OptionsItem {
        Exit(R.string.logout), WorkingTimes(R.string.working_times), Sort(R.string.sort), MultipleSelection(
                R.string.set_status_to), Cancel(R.string.cancel), Preferences(
                R.string.preferences), MultipleSetStatus(R.string.set_status_on_checked_shipments), CreateNewOrder(
                R.string.create_new_order), Filter(R.string.filter);

        private final int resName;

        private OptionsItem(int resName) {
            this.resName = resName;
        }

        public int getResName() {
            return resName;
        }
    }

    /**
     * The handler is installed in the constructor, so it covers threads without a handler of their
     * own from the moment the activity object exists.
     */
    public MainView(){
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler());
    }

    @Override
    public void finish() {
        /* When logged on, the user is asked before logging out; a locked scan tab blocks leaving */
        if (this.mConnectionStatus == MethodsSocketProxy.ConnectionStatus.ConnectedAndLoggedOn) {
            // Tab 4 is the scan tab. When TabsAdapter has it locked, the adapter informs the user
            // and the screen stays open.
            if ((this.mTabHost.getCurrentTab() == 4) && TabsAdapter.mPageLocked) {
                this.mTabsAdapter.informLockedTab();
                return;
            }

            // The logout path ends in the base finish, called as MainView.super.finish(), so this
            // override is not entered again and the prompts cannot repeat.
            this.CheckUnSentChangesBeforeLogout();
        } else {
            super.finish();
        }
    }

    @Override
    public void onContextMenuClosed(Menu menu) {
        super.onContextMenuClosed(menu);
        // Views that opened a context menu subscribe to mContextMenuClosed to learn when it
        // closes.
        this.mContextMenuClosed.fireEvent(new EventObject(this));
    }

    /**
     * Resources calls this after a pick, and chooseSecondaryResource calls it directly when no
     * pick is needed. The resource is set to StartWork with the given office, resource and vehicle
     * ids. The proxy is then started with the account guid, and the returned status is passed on
     * to onInitializationComplete.
     */
    @Override
    public void onSecondaryResourceChoosen(int acdOffId, int resId, int vhcId, String acdGuid) {
        this.mBinding.getServerProxy().setResourceStatus(ResourceStatusLog.RST_ResourceStatusType.StartWork, acdOffId, resId, vhcId);
        this.mConnectionStatus = this.mBinding.getServerProxy().start(acdGuid);

        /* Fire an event to inform listeners that the connection status has changed */
        SimpleEventSource<ConnectionStatusEventObject> lcChangeConnectionStatus = new SimpleEventSource<ConnectionStatusEventObject>();
        lcChangeConnectionStatus.fireEvent(new ConnectionStatusEventObject(this, this.mConnectionStatus));

        onInitializationComplete(this.mConnectionStatus);
    }

    /**
     * Runs after the design layouts are parsed. On the UI thread it shows, or relabels, the
     * progress dialog as synchronizing. It then lets the proxy resume synchronization, and the
     * next change list in onNewChanges closes the dialog.
     */
    public void onFinnishInitializationComplete() {
        this.runOnUiThread(() -> {
            if (this.isFinishing()) {
                return;
            }
            String lcLoadString = MainView.this.getResources().getString(R.string.synchronizing);
            if (MainView.this.mProgressDialog == null) {
                MainView.this.mProgressDialog = ProgressDialog.show(MainView.this,
                        MainView.this.getResources().getString(R.string.please_wait), lcLoadString, true);
            } else {
                MainView.this.mProgressDialog.setMessage(lcLoadString);
            }
        });
        // This is checked again outside the posted runnable because the resume call runs right
        // away on the calling thread, not later on the UI thread.
        if (!this.isFinishing()) {
            // Let synchronization continue
            this.mBinding.getServerProxy().resumeSynchronization();
            Util.logDebug("Initial synchronization done (isFinishing == false)");
        } else {
            Util.logError("Initial synchronization not done (isFinishing == true)");
            return;
        }
    }

    /* Fetches the employees or vehicles that can be paired with the logged on resource; the user picks one in Resources, which reports back
     * through "onSecondaryResourceChoosen" */
    public void chooseSecondaryResource() {
        LogonInformation logon;
        Resources resources;
        boolean vehicleDevice;
        try {
            // Any failure while reading the logon information ends the method without starting the
            // proxy.
            logon = this.mBinding.getLogonInformation();

            resources = new Resources();
            resources.setOnSecondaryResourceChoosenListener(this);

            // When all four ids are above zero, the logon already named both resource and vehicle.
            // For example, RES_Id 7 and VHC_Id 3 with both office ids set skip the chooser and
            // start at once.
            if ((logon.getRES_Id() > 0) && (logon.getVHC_Id() > 0) && (logon.getRES_OFF_Id() > 0) && (logon.getVHC_OFF_Id() > 0)) {
                // Resource and vehicle are already known, no secondary resource has to be chosen
                onSecondaryResourceChoosen(logon.getACD_OFF_Id(), logon.getRES_Id(), logon.getVHC_Id(), logon.getACD_Guid());
                return;
            }
            else {
                vehicleDevice = logon.isVehicleDevice();
            }
        }
        catch (Exception ex) {
            return;
        }

        CommunicationBinding binding = this.mBinding;
        try {
            // A vehicle device picks the employee driving it, and any other device picks the
            // vehicle. An empty server list proceeds with the logon ids unchanged.
            if (vehicleDevice) {
                String resultString = binding.getServerProxy().GetEmployees();
                Type listType = new TypeToken<List<Resource>>() {
                }.getType();
                // Gson turns the JSON array into a list of resources. A null string makes fromJson
                // return null, and the size check then throws into the empty catch below, so
                // nothing further happens.
                List<Resource> resources2 = new Gson().fromJson(resultString, listType);
                if (resources2.size() > 0) {
                    // The chooser gets the binding and the ready flag and reports the user's pick
                    // through onSecondaryResourceChoosen.
                    resources.secondaryResourceChooser2(this, this.mBinding, this.mIsResourceReadyForSynchronization, resources2, null);
                } else {
                    this.onSecondaryResourceChoosen(logon.getACD_OFF_Id(), logon.getRES_Id(), logon.getVHC_Id(),
                            logon.getACD_Guid());
                }
            } else {
                String resultString = binding.getServerProxy().GetVehicles();
                Type listType = new TypeToken<List<Vehicle>>() {
                }.getType();
                List<Vehicle> vehicles2 = new Gson().fromJson(resultString, listType);
                if (vehicles2.size() > 0) {
                    resources.secondaryResourceChooser2(this, this.mBinding, this.mIsResourceReadyForSynchronization,null, vehicles2);
                } else {
                    this.onSecondaryResourceChoosen(logon.getACD_OFF_Id(), logon.getRES_Id(), logon.getVHC_Id(),
                            logon.getACD_Guid());
                }
            }
        }
        catch (Exception e) {
            ;
        }
    }

    /**
     * Handles the final logon status. ConnectedAndLoggedOn runs the update check, builds the tabs,
     * downloads and parses the design layouts and continues to onFinnishInitializationComplete.
     * Any other status reports its reason as the activity result and either reopens the login
     * dialog or closes the screen. The update check and the settings download block the calling
     * thread.
     */
    public void onInitializationComplete(MethodsSocketProxy.ConnectionStatus connectionStatus) {
        switch (connectionStatus) {
            case ConnectedAndLoggedOn:
                // RESULT_OK tells whoever started this activity that logon succeeded; the failure
                // branch sets the reason ordinal instead.
                this.setResult(Activity.RESULT_OK);
                this.mConnectionStatus = connectionStatus;
                // Blocks until the update check and any update prompt are done. True means the
                // screen is closing for an update, so no tabs are built.
                if (cannotContinueWithoutUpdating()) {
                    return;
                }
                // Tab creation touches views, so it runs on the UI thread and is skipped once the
                // screen is finishing.
                this.runOnUiThread(() -> {
                    if (this.isFinishing()) {
                        return;
                    }
                    // Registered only now, so the data indicator follows transfers only after
                    // logon; stopServiceAndUnbind removes it again.
                    this.mBinding.getServerProxy().setDataTransferListener(this.onDataTransferListener);
                    // Create the "messages" tab as the first tab
                    Bundle lcBundleMessages = new Bundle();
                    lcBundleMessages.putString("Tag", MainView.TAB_MESSAGES_TAG);

                    // The New tab shows unconfirmed shipments
                    Bundle lcBundleNew = new Bundle();
                    lcBundleNew.putInt("ShipmentFilter",
                            ShipmentListFragment.ShipmentFilter.Unconfirmed.getBitNumber());
                    lcBundleNew.putString("Tag", MainView.TAB_NEW_TAG);

                    // The ToDo tab shows accepted shipments and pickups
                    Bundle lcBundleToDo = new Bundle();
                    lcBundleToDo.putInt("ShipmentFilter",
                            ShipmentListFragment.ShipmentFilter.Accepted.getBitNumber() | ShipmentListFragment.ShipmentFilter.Pickup.getBitNumber());
                    lcBundleToDo.putString("Tag", MainView.TAB_TODO_TAG);

                    // The Done tab shows deliveries
                    Bundle lcBundleDone = new Bundle();
                    lcBundleDone.putInt("ShipmentFilter", ShipmentListFragment.ShipmentFilter.Delivery.getBitNumber());
                    lcBundleDone.putString("Tag", MainView.TAB_DONE_TAG);

                    // The Scan tab.
                    Bundle lcBundleScan = new Bundle();

                    String lcTitleMessages = MainView.this.getResources().getString(R.string.messages);
                    String lcTitleNew = MainView.this.getResources().getString(R.string.unconfirmed);
                    String lcTitleToDo = MainView.this.getResources().getString(R.string.todo);
                    String lcTitleDone = MainView.this.getResources().getString(R.string.done);
                    String lcTitleScan = MainView.this.getResources().getString(R.string.scan);

                    // Shipment list preferences are loaded before any list tab is added.
                    ShipmentListFragment.loadPreferences(this.getBaseContext());

                    /* Add tabs in the order they are later supposed to appear. */
                    MainView.this.mTabsAdapter.addTab(MainView.this.mTabHost.newTabSpec(MainView.TAB_MESSAGES_TAG), lcTitleMessages,
                        R.drawable.ic_tab_messages, false, MessageCenterFragment.class,
                        lcBundleMessages);
                    // Tab indexes follow the order of these calls: 0 messages, 1 new, 2 to-do, 3
                    // done, 4 scan. finish, onNewIntent, the key handlers, openNotifiedTab and the
                    // popup's set-status rule rely on these numbers. The boolean argument is true
                    // for the to-do, done and scan tabs only.
                    MainView.this.mTabsAdapter.addTab(MainView.this.mTabHost.newTabSpec(MainView.TAB_NEW_TAG), lcTitleNew,
                        R.drawable.ic_tab_new, false, ShipmentListFragment.class, lcBundleNew);
                    MainView.this.mTabsAdapter.addTab(MainView.this.mTabHost.newTabSpec(MainView.TAB_TODO_TAG), lcTitleToDo,
                        R.drawable.ic_tab_todo, true, ShipmentListFragment.class, lcBundleToDo);
                    MainView.this.mTabsAdapter.addTab(MainView.this.mTabHost.newTabSpec(MainView.TAB_DONE_TAG), lcTitleDone,
                        R.drawable.ic_tab_done, true, ShipmentListFragment.class, lcBundleDone);
                    // The scan tab is added only with scan permission. onNewIntent and the key
                    // handlers therefore check the tab count before using index 4.
                    boolean lcShowScanTab = MainView.this.mBinding.getLogonInformation().hasOFF_ScanPermission();
                    if (lcShowScanTab) {
                        MainView.this.mTabsAdapter.addTab(MainView.this.mTabHost.newTabSpec(MainView.TAB_SCAN_TAG), lcTitleScan,
                                R.drawable.ic_tab_barcode_scanner, true, ScannerListFragment.class, lcBundleScan);
                    }

                    // Select each tab once, ending on the New tab
                    MainView.this.mTabHost.setCurrentTab(2);
                    MainView.this.mTabHost.setCurrentTab(3);
                    if (lcShowScanTab) {
                        MainView.this.mTabHost.setCurrentTab(4);
                    }
                    MainView.this.mTabHost.setCurrentTab(0);
                    MainView.this.mTabHost.setCurrentTab(1);
                    // A notification that opened the app may replace the New tab with Messages or
                    // New; the intent action is cleared once used.
                    MainView.this.openNotifiedTab();

                    // Lock listeners are applied after every tab above has been added, so each tab
                    // receives one.
                    MainView.this.mTabsAdapter.applyLockListenerToTabs();
                });

                // Shows a loading dialog, or relabels the connecting dialog from
                // startCommunicationService, while the design settings download.
                MainView.this.runOnUiThread(() -> {
                    if (MainView.this.isFinishing()) {
                        return;
                    }
                    String lcLoadString = MainView.this.getResources().getString(R.string.loading);
                    if (MainView.this.mProgressDialog == null) {
                        MainView.this.mProgressDialog = ProgressDialog.show(MainView.this,
                                MainView.this.getResources().getString(R.string.please_wait), lcLoadString, true);
                    } else {
                        MainView.this.mProgressDialog.setMessage(lcLoadString);
                    }
                });

                // A one-element array lets the worker thread hand its result back to this method.
                // It stays null when the download throws.
                final String lc_SettingsXmlString[] = new String[1];

                // Android forbids network I/O on the main thread, so the download runs on its own
                // thread. The join below still makes the calling thread wait for it.
                Thread thread = new Thread(() ->
                {
                    try {
                        lc_SettingsXmlString[0] = this.mBinding.getServerProxy().downloadDesignSettings();
                    }
                    catch (SocketException ex) {

                        // The dialog is built and shown on the UI thread; this thread has no looper.
                        MainView.this.runOnUiThread(() -> {
                            AlertDialog alert = new AlertDialog.Builder(MainView.this).setTitle(R.string.download_failed).setMessage(R.string.failed_to_connect).
                                            setPositiveButton(R.string.ok, (dialog, which) -> MainView.super.finish()).setCancelable(false).create();

                            if (!this.isFinishing()) {
                                alert.show();
                            }
                        });
                        Util.logError(ex);
                    } catch (UnknownHostException ex) {

                        MainView.this.runOnUiThread(() -> {
                            AlertDialog alert = new AlertDialog.Builder(MainView.this).setTitle(R.string.download_failed).setMessage(R.string.failed_to_connect).
                                            setPositiveButton(R.string.ok, (dialog, which) -> MainView.super.finish()).setCancelable(false).create();

                            if (!this.isFinishing()) {
                                alert.show();
                            }
                        });
                        Util.logDebug(ex);
                    }
                });

                thread.start();

                try {
                    thread.join();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }

                // The bundled default layout is passed along with the downloaded settings.
                // XmlParser.init decides from both whether parsing can continue.
                InputStream lcStream = MainView.this.getResources().openRawResource(R.raw.layout_default);

                // Summary and Scan are parsed at once. The remaining layouts are posted to
                // mHandler, which runs on the looper of the thread that called initialize.
                if (XmlParser.init(lc_SettingsXmlString[0], lcStream)) {
                    XmlParser.parseLayout(XmlParser.Layout.Summary);
                    XmlParser.parseLayout(XmlParser.Layout.Scan);

                    if (!isFinishing()) {
                        this.mHandler.post(() ->
                        {
                            // Parse the remaining layouts later on the handler
                            XmlParser.parseLayout(XmlParser.Layout.Expanded);
                            XmlParser.parseLayout(XmlParser.Layout.Print);
                            XmlParser.parseLayout(XmlParser.Layout.ScanDetail);
                            XmlParser.parseLayout(XmlParser.Layout.PodRows);
                        });
                    }

                    this.onFinnishInitializationComplete();
                } else {
                    // Without usable layouts the user can only confirm, and confirming closes the
                    // screen through the base finish.
                    AlertDialog alert = new AlertDialog.Builder(MainView.this).setTitle(R.string.download_failed).setMessage(R.string.failed_to_connect).
                                    setPositiveButton(R.string.ok, (dialog, which) -> MainView.super.finish()).setCancelable(false).create();

                    if (!this.isFinishing()) {
                        alert.show();
                    }
                }
                break;
            default:
                /* Report the failure reason as the result code */
                this.setResult(connectionStatus.reason.ordinal());

                // The connecting or loading dialog is closed before any error dialog appears.
                if ((this.mProgressDialog != null) && this.mProgressDialog.isShowing()) {
                    this.mProgressDialog.dismiss();
                }

                // Wrong credentials and socket problems both forget the stored account guid and
                // reopen the login dialog, so the next attempt needs a fresh login. Any other
                // reason closes the screen.
                switch (connectionStatus.reason) {
                    case IncorrectCredentials:
                        AlertDialog alert = new AlertDialog.Builder(this).setIcon(R.mipmap.opterdrivericon)
                                .setTitle(R.string.startup_incorrect_credentials_login_result)
                                .setNeutralButton(R.string.ok, (dialog, which) ->
                                {
                                    // Clear the logon information and show the login screen
                                    SharedPreferences lcPrf = this.getSharedPreferences("Credentials",
                                            Context.MODE_PRIVATE);
                                    // commit writes synchronously, so the guid is gone before the
                                    // login dialog can start a new logon.
                                    lcPrf.edit().putString("ACD_Guid", null).commit();
                                    this.runOnUiThread(this::showLoginDialog);
                                })
                                .create();

                        if (!this.isFinishing()) {
                            alert.show();
                        }
                        break;
                    case SocketProblem:
                        alert = new AlertDialog.Builder(MainView.this)
                                .setTitle(R.string.startup_connection_problem)
                                .setMessage(R.string.error_connecting_socket_problem).setNeutralButton(R.string.ok, (dialog, which) ->
                                {
                                    // try again to show the login screen
                                    SharedPreferences lcPrf = this.getSharedPreferences("Credentials",
                                            Context.MODE_PRIVATE);
                                    lcPrf.edit().putString("ACD_Guid", null).commit();
                                    this.runOnUiThread(this::showLoginDialog);
                                }).create();

                        if (!this.isFinishing()) {
                            alert.show();
                        }
                        break;
                    default:
                        super.finish();
                        break;
                }
                break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Each preparation of the options menu, such as a press of the menu key, opens the custom
        // popup instead.
        this.openPopUpMenu();
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Builds a dialog confirming that the user have to activate the GPS. This dialog does not guarantee that the user chooses to activate the GPS.
     */
    private void buildAlertMessageNoGps() {

        // Guards against stacking a second dialog when the GPS check runs again while one is still
        // open.
        if((this.mGpsAlertDialog != null)&& this.mGpsAlertDialog.isShowing()) {
            return;
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Yes opens the location settings, and on return the launcher runs
        // checkGpsBeforeServiceStart again. No starts the service without GPS.
        builder.setMessage(R.string.gps_disabled_would_you_like_to_enable_it).setCancelable(false).setPositiveButton(R.string.yes,
                (dialog, id) -> this.checkGpsBeforeServiceStartLauncher.launch(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))).setNegativeButton(R.string.no,
                (dialog, id) ->
                {
                    dialog.cancel();
                    this.startServiceAndBind();// Startup service and create local service
                    // binding
                });
        this.mGpsAlertDialog = builder.create();
        this.mGpsAlertDialog.show();
    }

    /**
     * Tries to synchronize before logout. A wait dialog covers a background Synchronize call;
     * then, on the UI thread, a failed synchronization leads to the warning about unsent changes
     * and a successful one to the plain logout question.
     */
    private void CheckUnSentChangesBeforeLogout() {
        AlertDialog.Builder lcProgressDialog = new AlertDialog.Builder(this)
                .setTitle(this.getString(R.string.please_wait)).setIcon(R.mipmap.opterdrivericon);

        lcProgressDialog.setView(this.getLayoutInflater().inflate(R.layout.please_wait_progress_dialog, null));

        lcProgressDialog.setCancelable(false);
        AlertDialog dialog = lcProgressDialog.show();

        new Thread(() ->
        {

            // Synchronize talks to the server, so it runs off the UI thread. Its result is
            // captured in a final variable for the UI runnable below.
            final boolean isSynchronized = this.mBinding.getServerProxy().Synchronize();

            this.runOnUiThread(() ->
            {
                dialog.dismiss();
                if (!isSynchronized) {
                    this.LogoutIgnoreUnsentChanges();
                    return;
                }

                // Ask for logout confirmation
                this.confirmExitAndLogoutWithUser();
            });
        }).start();
    }

    /**
     * CertTrust reaches this through the prompt set in onCreate whenever a certificate needs a
     * decision. Each prompt ends by running exactly one of the two callbacks, and declining also
     * stops the service and returns to the login dialog.
     */
    private void showCertTrustDialog(String subject,
            Runnable trustAction, Runnable cancelAction) {
        // A finishing or destroyed activity cannot show a dialog, so the request is answered with
        // the cancel callback at once.
        if (this.isFinishing() || this.isDestroyed()) {
            cancelAction.run();
            return;
        }

        final android.view.LayoutInflater inflater = this.getLayoutInflater();
        final android.view.View view = inflater.inflate(R.layout.cert_dialoglayout, null);

        TextView tvMessage = view.findViewById(R.id.tvCertMessage);
        tvMessage.setText(this.getString(R.string.cert_warning_message, subject));

        final AlertDialog dialog = new AlertDialog.Builder(
                this,
                R.style.CertDialogTheme)
                .setView(view)
                .setCancelable(false)
                .create();

        // A transparent window background leaves only the inflated layout's own background
        // visible.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        view.findViewById(R.id.btnCertTrust).setOnClickListener(v ->
        {
            dialog.dismiss();
            trustAction.run();
        });

        view.findViewById(R.id.btnCertCancel).setOnClickListener(v ->
        {
            dialog.dismiss();
            cancelAction.run();
            returnToLogin();
        });

        dialog.show();
    }

    /**
     * Used after a declined certificate. The service is stopped before the login dialog opens, so
     * a new login starts a fresh service through startServiceAndBind.
     */
    private void returnToLogin() {
        /* Certificate is declined so we can close any startup progress dialog */
        if ((this.mProgressDialog != null) && this.mProgressDialog.isShowing()) {
            this.mProgressDialog.dismiss();
        }

        /* Stop the background service and unbind from it. */
        this.stopServiceAndUnbind();

        /* Start the login popup window. */
        this.showLoginDialog();
    }

    /**
     * Asks whether to log out. On confirm, the server logout runs on a background thread, the
     * stored logon information is cleared, and the base finish closes the screen. The base finish
     * is needed because this class's finish would start the logout prompts again while the status
     * is still logged on.
     */
    private void confirmExitAndLogoutWithUser() {
        View lcFooter = this.getLayoutInflater().inflate(R.layout.loginout_header, null);
        TextView mTextTitle = lcFooter.findViewById(R.id.loginout_text);
        mTextTitle.setText(this.getText(R.string.logout));

        AlertDialog alert = new AlertDialog.Builder(this)
                .setIcon(R.mipmap.opterdrivericon)
                .setTitle(R.string.logout_q).setMessage(R.string.logout_question)
                .setPositiveButton(R.string.logout, (dialog, which) ->
                {
                    new Thread(() ->
                    {
                        if (this.mBinding != null) {
                            this.mBinding.getServerProxy().logout(this.mBinding.getLogonInformation());
                        }
                        LogonInformation.clear(this.getApplicationContext());
                        this.runOnUiThread(() -> MainView.super.finish());
                    }).start();
                })
                .setNegativeButton(R.string.cancel, (dialog, which) ->
                {
                    // NOP
                }).create();
        if (!this.isFinishing()) {
            alert.show();
        }
    }

    /**
     * Warns that unsent changes would be lost. Yes logs out, clears the logon information and
     * closes the screen, and No only closes the dialog. When the activity is already finishing,
     * the logout runs at once without a dialog.
     */
    private void LogoutIgnoreUnsentChanges() {
        final AlertDialog.Builder lc_AlertDialog = new AlertDialog.Builder(this)
                .setInverseBackgroundForced(true)
                .setIcon(R.mipmap.opterdrivericon)
                .setTitle(this.getString(R.string.warning));
        LayoutInflater inflater = this.getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.logout_ignore_changes_layout, null);

        lc_AlertDialog.setView(dialogLayout);
        lc_AlertDialog.setCancelable(false);

        Button btnYes = dialogLayout.findViewById(R.id.btnYes);
        Button btnNo = dialogLayout.findViewById(R.id.btnNo);

        if (!this.isFinishing()) {
            AlertDialog layoutDialog = lc_AlertDialog.show();
            // The No listener is set only in this branch because it needs the shown dialog to
            // dismiss.
            btnNo.setOnClickListener(v -> layoutDialog.dismiss());
        } else {
            if (this.mBinding != null) {
                this.mBinding.getServerProxy().logout(this.mBinding.getLogonInformation());
            }
            LogonInformation.clear(this.getApplicationContext());
            this.runOnUiThread(() -> MainView.super.finish());
        }

        // Yes runs the same logout steps as the finishing branch above, here on the UI thread.
        btnYes.setOnClickListener(v -> {

            if (this.mBinding != null) {
                this.mBinding.getServerProxy().logout(this.mBinding.getLogonInformation());
            }
            LogonInformation.clear(this.getApplicationContext());
            this.runOnUiThread(() -> MainView.super.finish());
        });
    }

    /**
     * Creates a local service binding
     */
    private void createLocalServiceBinding() {
        try {

            // The binding gets three callbacks: one when the service is bound, one for new change
            // lists and one for connection status changes. The last two drive the rest of the
            // logon flow. Failures while binding are only logged.
            this.mBinding.doBindService(this, this::onServiceBound, this::onNewChanges, this::onConnectionChange);
        } catch (Exception ex) {
            Util.logError(ex.toString());
        }
    }

    /**
     * Reads connection settings from URI path segments laid out as key/value pairs and saves them
     * through setConnectionProperties. For example, the path
     * /server/host.example/port/8080/https/true gives server host.example, port 8080 and https
     * true. Returns false without saving when the server or a numeric port is missing.
     */
    public static boolean getConnectionProperties(Uri uri) {
        List<String> pathList = uri.getPathSegments();
        String server = "";
        String port = "";
        String httpsString = "";
        String serverPath = "";
        String Key;

        Util.logInformation(uri.toString());
        for (String string : pathList) {
            if (string.equalsIgnoreCase("server")) {
                Key = string;
                try {
                    // indexOf finds the first segment equal to the key, so a repeated key uses its
                    // first value. A key in the last position throws IndexOutOfBounds, and the
                    // server stays empty.
                    server = pathList.get(pathList.indexOf(Key) + 1);
                } catch (IndexOutOfBoundsException ex) {
                }

                Util.logInformation(server);
                continue;
            }
            if (string.equalsIgnoreCase("port")) {
                Key = string;

                /* Verify that the port is a number */
                try {
                    // A port such as 80a fails parseInt and is reset to empty, which makes the
                    // method return false.
                    port = pathList.get(pathList.indexOf(Key) + 1);
                    Integer.parseInt(port);
                } catch (NumberFormatException | IndexOutOfBoundsException ex) {
                    port = "";
                }
                Util.logInformation(port);
                continue;
            }
            if (string.equalsIgnoreCase("https")) {
                Key = string;
                try {
                    httpsString = pathList.get(pathList.indexOf(Key) + 1);
                } catch (Exception ex) {
                }
                continue;
            }
            if (string.equalsIgnoreCase("path")) {
                Key = string;
                try {
                    serverPath = pathList.get(pathList.indexOf(Key) + 1);
                } catch (Exception ex) {
                }
            }
        }

        /* Save the connection properties if server name and port has been entered. */
        if ((server.length() == 0) || (port.length() == 0)) {
            return false;
        } else {
            return MainView.setConnectionProperties(server, port, httpsString, serverPath);
        }
    }

    /**
     * Stores server, port, https flag and path in the Connection preferences, resets the stored
     * SignalR string and wipes every saved credential, so the next start needs a new login.
     * Returns false and stores nothing when server or port is empty.
     */
    public static boolean setConnectionProperties(String server, String port, String https, String serverPath) {
        /* Save the connection properties if server name and port has been entered. */
        SharedPreferences lcPrfConnection = Util.getApplicationContext().getSharedPreferences(
                "Connection", Context.MODE_PRIVATE);
        SharedPreferences lcPrfCredentials = Util.getApplicationContext().getSharedPreferences(
                "Credentials", Context.MODE_PRIVATE);

        /* Only a numeric port is stored */
        String validPort = "";
        // A port that is not a number is stored as an empty string.
        try {
            Integer.parseInt(port);
            validPort = port;
        } catch (NumberFormatException ex) {
        }

        /* Parse whether Https should be used. */
        boolean useHttps;
        try {
            // parseBoolean yields true only for the text true in any letter case; null or any
            // other text gives false.
            useHttps = Boolean.parseBoolean(https);

        } catch (Exception ex) {
            ex.printStackTrace();
            useHttps = false;
        }

        if ((server.length() == 0) || (port.length() == 0)) {
            return false;
        } else {

            lcPrfConnection.edit().putString("Server", server)
                    .putString("Port", validPort)
                    .putBoolean("Https", useHttps).
                    putString("Path", serverPath)
                    .putString("SignalRConnectionString", "").commit();
            // Clear current credentials
            lcPrfCredentials.edit().clear().commit();
            return true;
        }
    }

    /**
     * Maps service status events. Position states color the GPS icon, ChooseSecondaryResource
     * starts the resource choice, Disconnected ends initialization, and every other status colors
     * the data icon.
     */
    private void onConnectionChange(ConnectionStatusEventObject connectionStatusEventObject) {

        MethodsSocketProxy.ConnectionStatus connStatus = connectionStatusEventObject.getConnectionStatus();

        switch (connStatus) {
            case PositionFixed:
                this.runOnUiThread(() ->
                {
                    Util.logVerbose("Setting GPS icon to green");
                    this.mActionBar.setGpsColorResource(R.color.green);
                });

                break;
            case PositionLowAccuracy:

                this.runOnUiThread(() ->
                {
                    Util.logVerbose("Setting GPS icon to yellow");
                    this.mActionBar.setGpsColorResource(R.color.yellow);
                });
                break;
            case PositionNone:
                this.runOnUiThread(() ->
                {
                    Util.logVerbose("Setting GPS icon to red");
                    this.mActionBar.setGpsColorResource(R.color.red);
                });

                break;
            case ChooseSecondaryResource:
                // Called directly rather than through runOnUiThread, so the server calls in
                // chooseSecondaryResource run on the thread that delivered the event.
                this.chooseSecondaryResource();
                break;
            case Disconnected:
                // The service stops only when its logon failed: initialization ends with that
                // reason, and the data indicator turns red below.
                this.runOnUiThread(() -> this.onInitializationComplete(connStatus));
            default: {
                // Disconnected also falls through to here. Statuses declared before
                // ConnectedAndLoggedOn in the enum count as not logged on and show red, and later
                // ones show green, so the declaration order of the enum matters.
                int currentStatus = connStatus.ordinal();

                this.runOnUiThread(() ->
                {
                    if (currentStatus < MethodsSocketProxy.ConnectionStatus.ConnectedAndLoggedOn.ordinal()) {
                        this.mActionBar.setDataColorResource(R.color.red);
                    } else {
                        this.mActionBar.setDataColorResource(R.color.green);
                    }
                });
            }
            break;
        }
    }

    protected void onServiceBound(EventObject event) {
        // nothing to do here since we are not waiting for the service to bind...

    }

    /* Sets status on checked shipments */
    private void setStatusOnCheckedShipments(int selectedIndex) {

        /* determines current tab */
        int TabIndex = this.mTabHost.getCurrentTab();

        // Only a shipment list on the current tab can apply the status. selectedIndex is the item
        // id of the clicked MultipleSetStatus entry.
        Fragment fragment1 = this.mTabsAdapter.getActiveFragment(TabIndex);
        if (fragment1 instanceof ShipmentListFragment) {
            ((ShipmentListFragment) fragment1).getSelectedShipmentsAndSetSelectionToStatus(selectedIndex);
        }
    }

    /**
     * Shows the login dialog filled in with the stored username, password and remember flag, or a
     * notice when no server and port are stored. A login with both fields filled replaces the
     * stored credentials and goes on to the GPS check and service start. Cancelling the dialog
     * closes the screen.
     */
    private void showLoginDialog() {
        // Show login dialog

        SharedPreferences lcPrfCredentials = this.getApplicationContext()
                .getSharedPreferences("Credentials", Context.MODE_PRIVATE);
        SharedPreferences lcPrfConnection = this.getApplicationContext()
                .getSharedPreferences("Connection", Context.MODE_PRIVATE);

        lcPrfCredentials.getString("ACD_Guid", null);
        String lcUserName = lcPrfCredentials.getString("Username", null);
        String lcPassword = lcPrfCredentials.getString("Password", null);
        boolean lcRemember = lcPrfCredentials.getBoolean("RememberLogin", false);
        String lcServer = lcPrfConnection.getString("Server", null);
        String lcPort = lcPrfConnection.getString("Port", null);

        if ((lcServer != null) && (lcPort != null)) {
            // A dialog that is already showing is kept, so repeated calls, for example from the
            // failure branch of onInitializationComplete, never stack login dialogs.
            if ((this.mLoginDialog == null) || !this.mLoginDialog.isShowing()) {
                View lcView = LayoutInflater.from(MainView.this).inflate(R.layout.logon, null);

                final EditText lcEtxtUsername = lcView.findViewById(R.id.username);
                final EditText lcEtxtPassword = lcView.findViewById(R.id.password);
                final CheckBox lcChecker = lcView.findViewById(R.id.remember);
                final ImageView lcEvvaTroLogo = lcView.findViewById(R.id.logonIconView);
                final ImageView lcImageViewLoginSettings = lcView.findViewById(R.id.settings);
                Button lcLoginButton = lcView.findViewById(R.id.btnLogon);
                TextView lcTvlogonVersion = lcView.findViewById(R.id.tvLogonVersion);

                lcEtxtUsername.setText(lcUserName);
                lcEtxtPassword.setText(lcPassword);
                lcChecker.setChecked(lcRemember);

                lcTvlogonVersion.setText("Version " + Util.versionName);

                // Both the logo and the settings icon open the configuration screen in edit mode,
                // marked as coming from the login dialog.
                lcEvvaTroLogo.setOnClickListener((View v) ->
                {

                    this.goToConfigurationActivity(true, true);
                });

                lcImageViewLoginSettings.setOnClickListener((View v) ->
                {
                    this.goToConfigurationActivity(true, true);
                });

                lcLoginButton.setOnClickListener(view ->
                {
                    /* check whether credentials has actually been specified. */
                    if (!TextUtils.isEmpty(lcEtxtUsername.getText().toString())
                            && !TextUtils.isEmpty(lcEtxtPassword.getText().toString())) {

                        /* Clear previous credentials and store the new ones. */
                        lcPrfCredentials.edit().clear().commit();
                        // The clear just before also removes the stored account guid; only
                        // username, password and the remember flag are written back.
                        lcPrfCredentials.edit().putString("Username", lcEtxtUsername.getText().toString())
                                .putString("Password", lcEtxtPassword.getText().toString())
                                .putBoolean("RememberLogin", lcChecker.isChecked())
                                .commit();

                        this.checkGpsBeforeServiceStart();// Startup service and create local service binding

                        this.mLoginDialog.dismiss();

                    } else {
                        // An empty field leaves the dialog open. The posted call finds it still
                        // showing and builds no new one.
                        mHandler.post(this::showLoginDialog);
                    }
                });

                // Cancelling, for example with back, closes the screen through the base finish
                // rather than the logout path.
                this.mLoginDialog = new AlertDialog.Builder(this).setView(lcView)
                        .setInverseBackgroundForced(true).setOnCancelListener(dialog -> MainView.super.finish()).create();

                if (!this.isFinishing()) {
                    this.mLoginDialog.show();
                }
            }
        } else {
            AlertDialog lcAlertDialog = new AlertDialog.Builder(MainView.this).setIcon(R.mipmap.opterdrivericon)
                    .setTitle(R.string.no_server_or_port_specified_title).setMessage(R.string.no_server_or_port_specified)
                    .setNeutralButton(R.string.ok, (dialog, which) ->
                    {
                        // nop
                    }).create();

            if (!this.isFinishing()) {
                lcAlertDialog.show();
            }
        }
    }

    /* Starts the settings view. */
    private void goToConfigurationActivity(boolean providedByLogonDialog, boolean edit) {
        Intent intent = new Intent(this, ConfigurationActivity.class);

        // The static field of ConfigurationActivity is set before launch. It is true for requests
        // from the login dialog, the home logo and the QR paths, and false only from
        // resumeWithStoredConnection.
        ConfigurationActivity.hasAskedForPositionPermission = providedByLogonDialog;

        intent.putExtra("Edit", edit);
        intent.putExtra("Data", "0 kB");
        this.editSettingsResultLauncher.launch(intent);
    }

    /**
     * Hands every sort type to SortDialogActivity through its static list. The chosen ordering
     * comes back through sortResultLauncher and setShipmentListOrdering.
     */
    private void showSortSpinner() {
        SortDialogActivity.sortTypes = Arrays.asList(ShipmentComparator.SortType.values());

        Intent intent = new Intent(this, SortDialogActivity.class);
        intent.putExtra("Title", R.string.sort);
        this.sortResultLauncher.launch(intent);
    }

    /**
     * Shows a cancelable connecting dialog and starts CommunicationService, and cancelling the
     * dialog closes the screen. onInitializationComplete later relabels the same dialog, and
     * onNewChanges or the error paths dismiss it.
     */
    private void startCommunicationService() {

        String title = this.getResources().getString(R.string.please_wait);
        String message = this.getResources().getString(R.string.connecting_to_server);

        if (!this.isFinishing()) {
            this.mProgressDialog = ProgressDialog.show(this, title, message, true, true, dialog -> MainView.super.finish());
            this.mProgressDialog.setCanceledOnTouchOutside(false);
            this.mProgressDialog.setIcon(R.mipmap.opterdrivericon);
        }

        Intent CommunicationIntent = new Intent(this, CommunicationService.class);

        try {

            this.startService(CommunicationIntent);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Starts SignalR from the stored connection only when a path or a SignalR connection string is
     * stored. A missing or non-numeric port becomes 0, since parseInt throws on both.
     */
    private void startSignalRService() {
        SharedPreferences lcPrfConnection = this.getSharedPreferences("Connection", Context.MODE_PRIVATE);
        String mServer = lcPrfConnection.getString("Server", null);
        String mPort = lcPrfConnection.getString("Port", null);
        boolean mUseHttps = lcPrfConnection.getBoolean("Https", false);
        String mPath = lcPrfConnection.getString("Path", "");
        String mSignalRString = lcPrfConnection.getString("SignalRConnectionString", "");

        int mPortNumber = 0;

        try {
            mPortNumber = Integer.parseInt(mPort);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!TextUtils.isEmpty(mPath) || !TextUtils.isEmpty(mSignalRString)) {
            MethodsSocketProxy.initSignalR(this, mServer, mPortNumber, mUseHttps, mPath, mSignalRString);
        }
    }

    private void stopSignalRService() {
        MethodsSocketProxy.unBindSignalR(this);
    }

    /**
     * Called before each start: it clears declined certificate choices, stops any earlier service
     * and binding, then starts SignalR, the service and the binding in that order.
     */
    private void startServiceAndBind() {
        CertTrust.clearDeclined();
        // Ensure any previously started service is stopped and unbound
        this.stopServiceAndUnbind();
        this.startSignalRService();
        // Startup service
        this.startCommunicationService();

        // Create the local service binding
        this.createLocalServiceBinding();
    }

    /**
     * Toggles selection mode on the current tab's shipment list and keeps the new state, which the
     * popup menu and the page listener read. Other fragments are left alone.
     */
    public void toggleSelectionModeOnCurrentShipmentList() {
        try {

            int TabIndex = this.mTabHost.getCurrentTab();

            Fragment fragment = this.mTabsAdapter.getActiveFragment(TabIndex);
            if (fragment instanceof ShipmentListFragment) {
                this.mIsListInSelectionMode = ((ShipmentListFragment) fragment).toggleSelectionMode();

                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the service only with the GPS provider enabled; otherwise the dialog asks first.
     * Either answer ends in a service start or in another pass through this check.
     */
    protected void checkGpsBeforeServiceStart() {
        LocationManager lcLocationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);

        // Ensure GPS is available
        boolean lcGpsAvailable = lcLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        if (!lcGpsAvailable) {
            this.buildAlertMessageNoGps();
            return;
        }

        this.startServiceAndBind();
    }

    /**
     * Runs after the sort dialog and from the done-sorting entry. A first sort type of Manual
     * toggles manual mode, and the ordering is applied to every shipment list. When manual mode is
     * off and saving sorts is allowed, the visible list's order is written back as address
     * indexes.
     */
    private void setShipmentListOrdering() {
        // For example, with an ordering that starts with Manual, one call turns manual mode on and
        // the next call turns it off. Other orderings leave the mode unchanged.
        if ((SortDialogActivity.ordering.size() > 0) && (SortDialogActivity.ordering.get(0) == ShipmentComparator.SortType.Manual)) {
            if (this.mIsManualSortEnabled) {
                this.mIsManualSortEnabled = false;
            } else {
                this.mIsManualSortEnabled = true;
            }
        }

        for (TabsAdapter.TabInfo tabInfo : this.mTabsAdapter.getTabs()) {
            Fragment lc_fragment = tabInfo.getFragment();
            if (lc_fragment instanceof ShipmentListFragment) {
                ((ShipmentListFragment) lc_fragment).setSortOrder(SortDialogActivity.ordering);
            }
        }

        if (!this.mIsManualSortEnabled
                && Setting.getBoolean(Setting.Permission.SaveSort, this.mBinding.getServerProxy().getDataContainer().getSettings(), false)) {
            Fragment fragment = this.mTabsAdapter.getActiveFragment(this.mTabsAdapter.getCurrentTabIndex());

            ArrayList<Shipment> SHIList = null;

            // Only a visible shipment list on the current tab is saved; otherwise no change is
            // written.
            if ((fragment instanceof ShipmentListFragment) && fragment.isVisible()) {
                SHIList = ((ShipmentListFragment) fragment).getShipments();
            }

            if (SHIList != null) {
                // Positions start at 1. In a list of three shipments the first gets 1 and the last
                // 3, as both the from and the to address index, and one synchronization then sends
                // all the changes.
                int counter = 1;
                for (Shipment SHI : SHIList) {
                    ShipmentChange sch = new ShipmentChange();
                    sch.setSCH_SHI_Id(SHI.getSHI_Id());
                    sch.addChangedValue(ShipmentChangeValue.CET_ChangeElementType.SHI_AddressIndexFrom, 0, 0, 0, 0, counter);
                    sch.addChangedValue(ShipmentChangeValue.CET_ChangeElementType.SHI_AddressIndexTo, 0, 0, 0, 0, counter);
                    SHI.getShipmentChange().add(sch);
                    counter++;
                }
                this.mBinding.getServerProxy().triggerSynchronization();
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets up the window, forces the light theme, registers the application context, routes
        // certificate prompts to the UI thread and sends back presses through finish, then builds
        // the views. On the HoneyWellCT50 scanner type it also creates the AIDC manager and
        // barcode reader.
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to come before setContentView, or Android throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.setContentView(R.layout.maintabview);

        // soft keyboard should not be visible when in this activity
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        this.getWindow().setFormat(PixelFormat.RGBA_8888);

        /* always use the light theme */
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        // Registered without a handler because mHandler is only created in initialize; onStart
        // registers again with the handler.
        Util.setApplicationContext(this.getApplicationContext(), null);

        // CertTrust calls this prompt with the certificate subject and two callbacks; onDestroy
        // removes it again.
        CertTrust.setPrompt((subject, onTrust, onCancel) ->
        {
            /* Ensure we are on UI thread */
            runOnUiThread(() -> showCertTrustDialog(subject, onTrust, onCancel));
        });

        // Back goes through finish, so a logged-on user gets the logout prompts instead of leaving
        // directly.
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
            }
        };

        this.getOnBackPressedDispatcher().addCallback(this, callback);

        this.initialize();
        if(Util.getScanner() == Scanner.ScannerType.HoneyWellCT50) {
            // The manager arrives in an asynchronous callback, so barcodeReader is set only after
            // this has run.
            AidcManager.create(this, aidcManager -> {
                manager = aidcManager;
                barcodeReader = manager.createBarcodeReader();
            });
        }
    }

    /**
     * Returns true when every given permission is granted or when none is given, with null
     * counting as none. It stops at the first denied permission.
     */
    public static boolean hasPermissions(String... manifestPermission) {
        if (manifestPermission != null) {
            for (String permission : manifestPermission) {
                if (ActivityCompat.checkSelfPermission(Util.getApplicationContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Rebuilds and shows the options popup for the current tab. The message and scan tabs get no
     * popup, selection mode shows only Cancel, and manual sorting shows only the done-sorting
     * entry. Otherwise the server settings decide which items appear and their order, with 99 as
     * the default position.
     */
    public void openPopUpMenu() {
        View menuItemView = this.findViewById(R.id.mainmenu_view);
        PopupMenu popup = new PopupMenu(this, menuItemView);
        popup.setOnMenuItemClickListener(menuItem ->
        {

            // Dispatch is by group id, the OptionsItem ordinal. The listener returns false,
            // leaving the click unconsumed.
            if (menuItem.getGroupId() == OptionsItem.CreateNewOrder.ordinal()) {
                Intent intent = new Intent(MainView.this, com.evvatro.driver.shipment.ChangeablePropertiesList.class);
                intent.putExtra("CreateShipmentChange", false);
                // The new order is prepared in static fields of ChangeablePropertiesList, which
                // createNewOrderResultLauncher reads back on RESULT_OK.
                ChangeablePropertiesList.clsCreateNewSubObject = new com.evvatro.driver.shipment.Package();
                ChangeablePropertiesList.changeableItem = new com.evvatro.driver.shipment.Shipment(com.evvatro.driver.shipment.Shipment.createNewOrder(), null);
                ChangeablePropertiesList.changeableItem
                        .setDisplayName(this.getResources().getString(R.string.create_new_order));
                this.createNewOrderResultLauncher.launch(intent);
            } else if (menuItem.getGroupId() == OptionsItem.Sort.ordinal()) {
                // In manual mode this entry reads done sorting. setShipmentListOrdering then ends
                // manual mode, as long as the stored ordering still starts with Manual.
                if (this.mIsManualSortEnabled) {
                    this.setShipmentListOrdering();
                } else {
                    this.showSortSpinner();
                }
            } else if (menuItem.getGroupId() == OptionsItem.Filter.ordinal()) {
                MySpinner spinner = new MySpinner(this);
                spinner.setSelectOnBackButton(false);
                spinner.setPromptId(R.string.filter);
                ArrayAdapter<?> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,
                        Arrays.asList(Shipment.ShipmentType.valuesWithNames(this.getResources())));
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                spinner.setAdapter(adapter);
                // The spinner reopens at the last chosen filter. Its position indexes
                // ShipmentType.values(), so valuesWithNames has to list the types in that same
                // order.
                spinner.setSelection(this.mSelectedFilterIndex);

                spinner.addClickListener(object ->
                {
                    this.mSelectedFilterIndex = spinner.getSelectedItemPosition();
                    for (TabsAdapter.TabInfo tabInfo : this.mTabsAdapter.getTabs()) {
                        Fragment fragment = tabInfo.getFragment();
                        if (fragment instanceof ShipmentListFragment) {
                            ((ShipmentListFragment) fragment)
                                    .applyFilter(Shipment.ShipmentType.values()[this.mSelectedFilterIndex]);
                        }
                    }
                });

                spinner.performClick();
            } else if ((menuItem.getGroupId() == OptionsItem.WorkingTimes.ordinal()) && menuItem.getItemId() > 0) {
                this.mBinding.getServerProxy().setResourceStatus(this.mBinding.getLogonInformation(),
                        ResourceStatusLog.RST_ResourceStatusType.values()[menuItem.getItemId()]);
            } else if ((menuItem.getGroupId() == OptionsItem.MultipleSelection.ordinal())
                    || (menuItem.getGroupId() == OptionsItem.Cancel.ordinal())) {
                this.toggleSelectionModeOnCurrentShipmentList();
            } else if (menuItem.getGroupId() == OptionsItem.Preferences.ordinal()) {
                // Show settings activity
                Intent lcSettingsIntent = new Intent(MainView.this, SettingsActivity.class);

                this.loadSettingsResultLauncher.launch(lcSettingsIntent);
            } else if (menuItem.getGroupId() == OptionsItem.Exit.ordinal()) {
                this.CheckUnSentChangesBeforeLogout();
            } else if (menuItem.getGroupId() == OptionsItem.MultipleSetStatus.ordinal()) {
                this.setStatusOnCheckedShipments(menuItem.getItemId());
            }

            return false;
        });
        Menu lcMenu = popup.getMenu();
        lcMenu.clear();

        int lcTabIndex = this.mTabHost.getCurrentTab();

        Fragment lc_Fragement = this.mTabsAdapter.getActiveFragment(lcTabIndex);

        // These two tabs have no options, so the popup is not shown for them.
        if ((lc_Fragement instanceof MessageCenterFragment) || (lc_Fragement instanceof ScannerListFragment)) {
            return;
        }

        if (this.mIsListInSelectionMode) {
            lcMenu.add(OptionsItem.Cancel.ordinal(), OptionsItem.Cancel.ordinal(), 0, this.getString(R.string.cancel));
        } else if (this.mIsManualSortEnabled) {
            lcMenu.add(OptionsItem.Sort.ordinal(), OptionsItem.Sort.ordinal(), 0,
                    this.getString(R.string.done_sorting));
        } else {
            DataContainer lcDataContainer = this.mBinding.getServerProxy().getDataContainer();
            // Without data from the server there are no permission settings to read, so no popup
            // is shown.
            if (lcDataContainer == null) {
                return;
            }

            boolean lcAllowNewShipmentMenuItem = Setting.getBoolean(Setting.Permission.CreateNewOrder, lcDataContainer.getSettings(),
                    true);
            boolean lcAllowSettingStatusMenuItem = Setting.getBoolean(Setting.Permission.WorkingTimes, lcDataContainer.getSettings(),
                    true);
            boolean lcAllowMultiSelectMenuItem = Setting.getBoolean(Setting.Permission.SetMultipleStatus, lcDataContainer.getSettings(),
                    true);
            boolean lcAllowSettingsMenuItem = Setting.getBoolean(Setting.Permission.Preferences, lcDataContainer.getSettings(), true);
            boolean lcFilterMenuItem = Setting.getBoolean(Setting.Permission.Filter, lcDataContainer.getSettings(), true);
            boolean lcSortMenuItem = Setting.getBoolean(Setting.Permission.Sort, lcDataContainer.getSettings(), true);
            boolean lcSetArbitraryStatusToShipment = Setting.getBoolean(Setting.Permission.SetArbitraryStatus, lcDataContainer.getSettings(), true);
            boolean lcSetArbitraryStatusNewTab = Setting.getBoolean(Setting.Permission.SetArbitraryStatusNewTab, lcDataContainer.getSettings(), false);
            boolean lcSetArbitraryStatusToDoTab = Setting.getBoolean(Setting.Permission.SetArbitraryStatusToDoTab, lcDataContainer.getSettings(), true);
            boolean lcSetArbitraryStatusDoneTab = Setting.getBoolean(Setting.Permission.SetArbitraryStatusDoneTab, lcDataContainer.getSettings(), true);

            int lcOrderNewShipment = Setting.getInteger(Setting.Order.CreateNewOrder, lcDataContainer.getSettings(), 99);
            int lcOrderSort = Setting.getInteger(Setting.Order.Sort, lcDataContainer.getSettings(), 99);
            int lcOrderFilter = Setting.getInteger(Setting.Order.Filter, lcDataContainer.getSettings(), 99);
            int lcOrderWorkTime = Setting.getInteger(Setting.Order.WorkingTimes, lcDataContainer.getSettings(), 99);
            int lcOrderChooseStatus = Setting.getInteger(Setting.Order.ChooseStatus, lcDataContainer.getSettings(), 99);
            int lcOrderSettings = Setting.getInteger(Setting.Order.Settings, lcDataContainer.getSettings(), 99);
            int lcOrderExit = Setting.getInteger(Setting.Order.Exit, lcDataContainer.getSettings(), 99);

            String lcSortText = this.getResources().getString(OptionsItem.Sort.getResName());
            String lcFilterText = this.getResources().getString(OptionsItem.Filter.getResName());
            String lcExitText = this.getResources().getString(OptionsItem.Exit.getResName());
            String lcWorkingTimesText = this.getResources().getString(OptionsItem.WorkingTimes.getResName());
            String lcCreateNewShipmentText = this.getResources().getString(OptionsItem.CreateNewOrder.getResName());

            if (lcAllowNewShipmentMenuItem) {
                lcMenu.add(OptionsItem.CreateNewOrder.ordinal(), OptionsItem.CreateNewOrder.ordinal(),
                        lcOrderNewShipment, lcCreateNewShipmentText);
            }
            if (lcSortMenuItem) {
                lcMenu.add(OptionsItem.Sort.ordinal(), OptionsItem.Sort.ordinal(), lcOrderSort, lcSortText);
            }
            if (lcFilterMenuItem) {
                lcMenu.add(OptionsItem.Filter.ordinal(), OptionsItem.Filter.ordinal(), lcOrderFilter, lcFilterText);
            }

            if (lcAllowSettingStatusMenuItem) {
                ResourceStatusLog lcRSL = lcDataContainer.getLatestResourceStatusLog();
                // The submenu offers only the moves that fit the latest status. An open break or
                // lunch can only end, after end of work only start work is offered, and any other
                // status offers a break or lunch.
                if (lcRSL != null && lcRSL.getRSL_RST_Id() != null) {
                    SubMenu subMenu = lcMenu.addSubMenu(OptionsItem.WorkingTimes.ordinal(), 0, lcOrderWorkTime, lcWorkingTimesText);
                    switch (lcRSL.getRSL_RST_Id()) {
                        case StartBreak:
                            subMenu.add(OptionsItem.WorkingTimes.ordinal(), ResourceStatusLog.RST_ResourceStatusType.EndBreak.ordinal(), 0,
                                    this.getString(R.string.end_break));
                            break;
                        case StartLunch:
                            subMenu.add(OptionsItem.WorkingTimes.ordinal(), ResourceStatusLog.RST_ResourceStatusType.EndLunch.ordinal(), 0,
                                    this.getString(R.string.end_lunch));
                            break;
                        case EndWork:
                            subMenu.add(OptionsItem.WorkingTimes.ordinal(), ResourceStatusLog.RST_ResourceStatusType.StartWork.ordinal(), 0,
                                    this.getString(R.string.start_work));
                            break;
                        default:
                            subMenu.add(OptionsItem.WorkingTimes.ordinal(),
                                    ResourceStatusLog.RST_ResourceStatusType.StartBreak.ordinal(), 0, this.getString(R.string.start_break));
                            subMenu.add(OptionsItem.WorkingTimes.ordinal(),
                                    ResourceStatusLog.RST_ResourceStatusType.StartLunch.ordinal(), 0, this.getString(R.string.start_lunch));
                            break;
                    }
                }
            }
        // Set status is offered on tabs 1 to 3 only, each with its own permission. The New tab
        // needs it enabled explicitly because its default is false.
        if ((lcSetArbitraryStatusToShipment)
                && (lcAllowMultiSelectMenuItem)
                && (((lcTabIndex == 1) && (lcSetArbitraryStatusNewTab))
                    || ((lcTabIndex == 2) && (lcSetArbitraryStatusToDoTab))
                    || ((lcTabIndex == 3) && (lcSetArbitraryStatusDoneTab))))
        {
            lcMenu.add(OptionsItem.MultipleSelection.ordinal(),
                    OptionsItem.MultipleSelection.ordinal(), lcOrderChooseStatus,
                    this.getString(R.string.set_status_to));
        }
            if (lcAllowSettingsMenuItem) {
                lcMenu.add(OptionsItem.Preferences.ordinal(),
                        OptionsItem.Preferences.ordinal(), lcOrderSettings,
                        this.getString(R.string.preferences));
            }
            // Logout is always added, so the user can leave whatever the server settings hide.
            lcMenu.add(OptionsItem.Exit.ordinal(), OptionsItem.Exit.ordinal(), lcOrderExit, lcExitText);
        }

        popup.show();

        this.invalidateOptionsMenu();
    }

    /**
     * Builds the views that exist before logon: the handler, the action bar with its logo and menu
     * button, and the tab host with an empty TabsAdapter that receives its tabs in
     * onInitializationComplete.
     */
    private void initialize() {
        // Create handler for delayed operations
        this.mHandler = new Handler();

        // Find and setup action bar
        this.mActionBar = this.findViewById(R.id.actionBar);
        // The logo opens the configuration screen for viewing, not editing.
        this.mActionBar.setHomeLogo(R.mipmap.opterdrivericon, view -> this.goToConfigurationActivity(true, false));
        TextView menuItem = this.mActionBar.findViewById(R.id.mainmenu_view);

        menuItem.setOnClickListener((View view) ->
        {
            try {

                this.openPopUpMenu();

            } catch (Exception ex) {
                Util.logError(ex);
            }
        });

        this.mTabHost = this.findViewById(android.R.id.tabhost);
        this.mTabHost.setup(null);

        this.mTabHost.getTabWidget().setDividerDrawable(R.drawable.tab_divider);// sets divider between tabs

        ViewPager mViewPager = this.findViewById(R.id.pager);
        this.mTabsAdapter = new TabsAdapter(this, this.mTabHost, mViewPager);
        this.mTabsAdapter.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                /* Turn off selection mode when the user selects another tab. */
                if (MainView.this.mIsListInSelectionMode) {
                    MainView.this.toggleSelectionModeOnCurrentShipmentList();
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        /* Returning the list to its initial state toggles selection mode */
        this.mTabsAdapter.setOnSetToInitialStateListener(object -> this.toggleSelectionModeOnCurrentShipmentList()

        );
    }

    @Override
    protected void onDestroy() {
        // Teardown order: certificate prompt and stored decisions, progress dialog, service and
        // binding, barcode reader and AIDC manager, then every notification of the app.
        super.onDestroy();
        // The prompt is removed first so CertTrust no longer reaches a destroyed activity.
        CertTrust.setPrompt(null);

        // Clear any stored certificate trust decisions.
        CertTrust.clear();

        if ((this.mProgressDialog != null) && this.mProgressDialog.isShowing()) {
            this.mProgressDialog.dismiss();
        }

        // The return value is used only in the log line below.
        boolean stopLCServiceState = this.stopServiceAndUnbind();
        if(barcodeReader != null) {
            barcodeReader.close();
            barcodeReader = null;
        }

        if(manager != null) {
            manager.close();
        }

        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
        Util.logInformation("Service found and stopped: " + stopLCServiceState);
    }

    /**
     * Stops SignalR, detaches the data indicator and unbinds when bound, then stops
     * CommunicationService. Unbinding errors are ignored so the stop still happens, and the return
     * value tells whether stopService found a running service.
     */
    private boolean stopServiceAndUnbind() {
        this.stopSignalRService();

        if (this.mBinding.isBound()) {
            try {
                this.mBinding.getServerProxy().removeDataTransferListener(this.onDataTransferListener);
                this.mBinding.doUnbindService();
            } catch (Exception ex) {
            }
        }

        return this.stopService(new Intent(this, CommunicationService.class));
    }

    /* Handles resource status changes, setting changes and loads missing customer images */
    protected void onNewChanges(ChangeListEventObject object) {
        /* Close the progress dialog on login */
        if ((this.mProgressDialog != null) && this.mProgressDialog.isShowing()) {
            this.mProgressDialog.dismiss();
        }

        /* Iterate through changelist */
        for (SyncBase syncBase : object.getChanges()) {
            // Each change is handled as a resource status log, a setting, or anything else. Any
            // other type triggers the check for missing customer images.
            if (syncBase instanceof ResourceStatusLog) {
                ResourceStatusLog resourceStatusLog = (ResourceStatusLog) syncBase;
                /* only update the status text if it is an outgoing update */
                if (resourceStatusLog.getRSL_Outgoing()) {
                    // The title uses the latest status log in the data container, not the changed
                    // entry itself. Resource and vehicle names are looked up by id, and the last
                    // match wins.
                    ResourceStatusLog latestResourceStatusLog = this.mBinding.getServerProxy().getDataContainer().getLatestResourceStatusLog();
                    int rslResId = latestResourceStatusLog.getRSL_RES_Id();
                    int rslVhcId = latestResourceStatusLog.getRSL_VHC_Id();
                    String resourceText = "";
                    String vehicleText = "";

                    for (Resource resource : this.mBinding.getServerProxy().getDataContainer().getResources()) {
                        if (rslResId == resource.getRES_Id()) {
                            resourceText = resource.toString();
                        }
                    }

                    for (Vehicle vehicle : this.mBinding.getServerProxy().getDataContainer().getVehicles()) {
                        if (rslVhcId == vehicle.getVHC_Id()) {
                            vehicleText = vehicle.toString();
                        }
                    }

                    int zoneQueuePos = latestResourceStatusLog.getRSL_ZoneQueuePosition();
                    final String lcResourceText = resourceText;
                    final String lcVehicleText = vehicleText;

                    this.runOnUiThread(() ->
                    {
                        try {
                            // For example, resource R1, vehicle V2 and zone position 3 give R1 -
                            // V2 - #3. Resource R1 alone with position 0 gives R1, and position 3
                            // with no names gives #3.
                            this.mActionBar.setTitle(lcResourceText + (((lcResourceText.length() > 0) && (lcVehicleText.length() > 0)) ? (" - ")
                                    : ("")) + lcVehicleText + (((lcResourceText.length() > 0) || (lcVehicleText.length() > 0)) && (zoneQueuePos > 0)
                                            ? (" - ")
                                            : ("")) + ((zoneQueuePos > 0) ? ("#" + zoneQueuePos) : ("")));

                            // The title color follows the status type. Any failure is logged so
                            // the UI thread keeps running.
                            ResourceStatusLog.RST_ResourceStatusType status = latestResourceStatusLog.getRSL_RST_Id();
                            int color = status.getColor(this.getResources());
                            this.mActionBar.setTitleColor(color);
                        } catch (Exception ex) {
                            Util.logError(ex);
                        }
                    });
                }
            } else if (syncBase instanceof Setting) {
                Setting setting = (Setting) syncBase;
                /* Setting received for SignalRConnectionString */
                if (setting.getSET_Name().equalsIgnoreCase("SignalRConnectionString")) {
                    SharedPreferences lcPrfConnection = this.getApplicationContext()
                            .getSharedPreferences("Connection", Context.MODE_PRIVATE);
                    // Stored so the next startSignalRService uses the string the server sent.
                    lcPrfConnection.edit().putString("SignalRConnectionString", setting.getSET_Value()).commit();

                }

                // Recomputed from all current settings on every Setting change, not only from the
                // one received.
                MainView.OneScanRowPermission = Setting.getBoolean(Setting.Permission.OneScanRow, this.mBinding.getServerProxy().getDataContainer().getSettings(), false);

            } else {

                // Skipped while an earlier image sync is still marked as running. The flag is set
                // before the thread starts and cleared when it ends, also after an error.
                if (!this._customerImageSyncInProgress) {
                    this._customerImageSyncInProgress = true;

                    new Thread(() ->
                    {
                        try {
                            List<ShipmentCustomer> customerImagesToSync = new ArrayList<ShipmentCustomer>();

                            for (ShipmentCustomer customer : this.mBinding.getServerProxy().getDataContainer().getShipmentCustomers()) {

                                // A customer needs fetching when its image id is above zero and
                                // the data container does not yet hold that image.
                                if ((customer.getCUS_IMG_Id() > 0) && !this.mBinding.getServerProxy().getDataContainer().customerImageExistsInDataContainer(customer.getCUS_IMG_Id())) {
                                    customerImagesToSync.add(customer);
                                }
                            }

                            /* there are images to sync */
                            if (customerImagesToSync.size() > 0) {
                                SharedPreferences lcPrfConnection = this.getSharedPreferences("Connection",
                                        Context.MODE_PRIVATE);
                                String mServer = lcPrfConnection.getString("Server", null);
                                String mPort = lcPrfConnection.getString("Port", null);
                                boolean mUseHttps = lcPrfConnection.getBoolean("Https", false);
                                String mSignalRConnectionString = lcPrfConnection.getString("SignalRConnectionString", "");
                                String mPath = lcPrfConnection.getString("Path", "");
                                // A separate worker with its own proxy, built from the stored
                                // connection settings, fetches the images.
                                ServerProxyWorker syncWorker = this.mBinding.getServerProxy().createServerProxyWorker(mServer, mPort, mUseHttps, mSignalRConnectionString, mPath);

                                MethodsSocketProxy methodSocketProxy = syncWorker.getMethodSocketProxy();

                                for (ShipmentCustomer customer : customerImagesToSync) {
                                    // A failure for one image is logged, and the loop goes on with
                                    // the next customer.
                                    try {
                                        String queryString = methodSocketProxy.getCustomerImage(customer.getOFF_Id(),
                                                customer.getCUS_IMG_Id());

                                        if (!android.text.TextUtils.isEmpty(queryString)) {
                                            Image image = new Gson().fromJson(queryString, Image.class);
                                            if (image != null) {
                                                this.mBinding.getServerProxy().getDataContainer().addToCustomerImages(image);
                                            }
                                        }
                                    } catch (Exception ex) {
                                        Util.logError(ex.toString());
                                    }

                                }

                                // The worker is stopped once every listed image has been tried.
                                syncWorker.stop(5);
                            }
                        } finally {
                            this._customerImageSyncInProgress = false;
                        }
                    }).start();

                }
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Handles the scanner broadcast action. While the service is bound and scanning is
        // permitted, the scan tab receives the intent; while the QR dialog is open, a decoded link
        // may set new connection settings. Every intent is then stored with setIntent, so
        // onResume, which runs next, reads this one.
        super.onNewIntent(intent);
        if ("com.fleet101.k2.mobile.RECVR".equals(intent.getAction())) {
            if (this.mBinding.isBound()) {

                boolean scanActive = Setting.getBoolean(Setting.Permission.Scan,
                        this.mBinding.getServerProxy().getDataContainer().getSettings(), true);

                if (scanActive) {
                    /* 4 is the index of the scan tab */
                    if (4 < (this.mTabsAdapter.getCount())) {
                        Fragment fragment = this.mTabsAdapter.getActiveFragment(4);

                        if (fragment instanceof ScannerListFragment) {
                            ((ScannerListFragment) fragment).onNewScannerIntent(intent);
                        }
                    }
                }
            }

            if ((qrAlertDialog != null && qrAlertDialog.isShowing())) {

                String lcBarCodeString = null;

                // Only the PanasonicFZN1 scanner type yields a barcode string here. For other
                // types the string stays null and the QR dialog stays open.
                if (Util.getScanner() == Scanner.ScannerType.PanasonicFZN1) {
                    Bundle lcBundle = intent.getExtras();
                    lcBarCodeString = lcBundle.getString("com.panasonic.mobile.barcodereader.data_string");
                }

                boolean isQRValid = false;

                if (!TextUtils.isEmpty(lcBarCodeString)) {
                    // A valid link has already been saved by getConnectionProperties, and the
                    // settings screen then opens in edit mode.
                    isQRValid = getConnectionProperties(Uri.parse(lcBarCodeString));
                }

                if (isQRValid) {
                    this.qrAlertDialog.dismiss();
                    this.goToConfigurationActivity(true, true);
                }
            }
        }

        String action = intent.getAction();

        Util.logInformation("MainView.onNewIntent: " + (action != null ? action : "") + " " + (intent.getData()!=null ? intent.getData().toString() : ""));

        this.setIntent(intent);
    }

    @Override
    protected void onPause() {
        if (this.mTabsAdapter != null) {
            this.mTabsAdapter.notifyDataSetChanged();
        }

        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        // Every resume first looks for a settings link. Otherwise it opens any tab a notification
        // asked for, and the stored connection then decides between the settings screen and logon.
        super.onResume();

        Intent intent = this.getIntent();

        if ("android.intent.action.VIEW".equals(intent.getAction())) {

            try {
                Uri lc_data = intent.getData();
                String lc_Host = (lc_data == null) ? ("") : (lc_data.getHost());

                // Only links to the one host checked here count as settings links; other VIEW
                // intents go straight to the stored connection.
                if (!TextUtils.isEmpty(lc_Host) && lc_Host.equalsIgnoreCase("deeplink.example")) {

                    final Uri lc_linkData = lc_data;

                    // The intent is emptied before the dialog appears, so a later resume does not
                    // offer the same link again.
                    this.getIntent().replaceExtras(new Bundle());
                    this.getIntent().setAction("");
                    this.getIntent().setData(null);
                    this.getIntent().setFlags(0);

                    /* The user has to accept the connection settings of the link before they are stored */
                    new AlertDialog.Builder(this).setTitle(R.string.new_settings_title).setMessage(lc_linkData.toString())
                            .setCancelable(false)
                            .setPositiveButton(R.string.ok, (confirmDialog, confirmWhich) ->
                            {
                                // A valid link is saved and the screen closes so the app starts
                                // again with it; an invalid one keeps the old settings.
                                boolean validConnectionsDetails = MainView.getConnectionProperties(lc_linkData);

                                if (validConnectionsDetails) {
                                    AlertDialog lc_alert = new AlertDialog.Builder(this).setTitle(R.string.new_settings_title).setMessage(R.string.new_settings_message).
                                            setNeutralButton(R.string.ok, (dialog, which) ->
                                            {
                                                MainView.super.finish(); /* finish in order to restart the app fresh with the new settings */
                                            }).show();
                                } else {
                                    this.resumeWithStoredConnection();
                                }
                            })
                            .setNegativeButton(R.string.cancel, (confirmDialog, confirmWhich) -> this.resumeWithStoredConnection())
                            .show();
                    // Returning here keeps logon from starting while the link dialog is still
                    // open; each dialog button continues on its own.
                    return;
                }

            } catch (Exception ex) {
            }
        } else {
            this.openNotifiedTab();
        }

        // Reached after a non-link VIEW intent, after a failure reading the link, or for any other
        // intent.
        this.resumeWithStoredConnection();
    }

    /**
     * A tapped notification opens the Messages or the New tab once; a later resume keeps the tab
     * the user chose. Until the tabs exist, the action waits in the intent.
     */
    private void openNotifiedTab() {
        Intent intent = this.getIntent();
        if ((CommunicationService.ACTION_GO_TO_MESSAGEFRAGMENT.equals(intent.getAction())
                || CommunicationService.ACTION_GO_TO_NEWFRAGMENT.equals(intent.getAction())) && this.mTabsAdapter.getCount() > 0) {
            // Index 1 is the New tab and 0 is Messages.
            this.mTabHost.setCurrentTab(CommunicationService.ACTION_GO_TO_NEWFRAGMENT.equals(intent.getAction()) ? 1 : 0);
            intent.setAction("");
        }
    }

    /**
     * Without a stored server or port the settings screen opens in edit mode, unless the QR dialog
     * is already showing. With both stored, logon continues in startUpServiceAndLogon.
     */
    private void resumeWithStoredConnection() {
        SharedPreferences lcPrfConnection = this.getApplicationContext()
                .getSharedPreferences("Connection", Context.MODE_PRIVATE);
        boolean lcServerExists = lcPrfConnection.getString("Server", "").length() != 0;
        boolean lcPortExists = lcPrfConnection.getString("Port", "").length() != 0;

        if (!lcServerExists || !lcPortExists) {
            if ((qrAlertDialog == null ) || (!qrAlertDialog.isShowing())) {
                this.goToConfigurationActivity(false, true);
            }
        } else {

            this.startUpServiceAndLogon();
        }
    }

    /**
     * Shows the QR scan dialog. A scanned code arrives through onNewIntent, and Cancel returns to
     * the settings screen.
     */
    private void getQRCodeWithSettings() {
        final LayoutInflater inflater = LayoutInflater.from(this);

        final View messageView = inflater.inflate(R.layout.scanqrcode_layout, null);

        Button btnCancel = messageView.findViewById(R.id.btnCancel);
        qrAlertDialog = new AlertDialog.Builder(this).setView(messageView).setInverseBackgroundForced(true).setCancelable(false).create();

        qrAlertDialog.show();

        btnCancel.setOnClickListener( view ->
        {
            this.goToConfigurationActivity(true, true);
            qrAlertDialog.dismiss();
        });
    }

    /**
     * Continues logon from stored data. Without a stored account guid the login dialog opens. With
     * one, a stopped service is started after the GPS check, and a running one is only bound when
     * not bound already. Nothing happens when both server and port are empty.
     */
    private void startUpServiceAndLogon() {
        SharedPreferences lcPrfCredentials = this.getApplicationContext()
                .getSharedPreferences("Credentials", Context.MODE_PRIVATE);
        SharedPreferences lcPrfConnection = this.getApplicationContext()
                .getSharedPreferences("Connection", Context.MODE_PRIVATE);

        boolean lcServerExists = lcPrfConnection.getString("Server", "").length() > 0;
        boolean lcPortExists = lcPrfConnection.getString("Port", "").length() > 0;

        // One non-empty value, either server or port, is enough for this method to continue.
        if (lcServerExists || lcPortExists) {

            if (lcPrfCredentials.getString("ACD_Guid", null) == null) {
                this.showLoginDialog();
            } else {
                if (!Util.isMyServiceRunning(this.getApplicationContext())) {
                    this.checkGpsBeforeServiceStart();// Startup service and create local
                    // service binding
                } else {
                    if (!this.mBinding.isBound()) {
                        this.createLocalServiceBinding();
                    }
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // A key press is copied to the scan tab only while the service is bound, scanning is
        // permitted and the tab exists. The activity still handles the key normally afterwards.
        if (this.mBinding.isBound()) {

            boolean scanActive = Setting.getBoolean(Setting.Permission.Scan,
                    this.mBinding.getServerProxy().getDataContainer().getSettings(), true);

            if (scanActive) {
                /* 4 is the index of the scan tab */
                if (4 < (this.mTabsAdapter.getCount())) {
                    Fragment fragment = this.mTabsAdapter.getActiveFragment(4);

                    if (fragment instanceof View.OnKeyListener) {
                        ((View.OnKeyListener) fragment).onKey(null,
                                KeyEvent.ACTION_DOWN, event);
                    }
                }
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        // Same forwarding as onKeyDown, for key releases. The view argument is null because the
        // key comes from the activity, not from a view.
        if (this.mBinding.isBound()) {

            boolean scanActive = Setting.getBoolean(Setting.Permission.Scan,
                    this.mBinding.getServerProxy().getDataContainer().getSettings(), true);

            if (scanActive) {
                /* 4 is the index of the scan tab */
                if (4 < (this.mTabsAdapter.getCount())) {
                    Fragment fragment = this.mTabsAdapter.getActiveFragment(4);

                    if (fragment instanceof View.OnKeyListener) {
                        ((View.OnKeyListener) fragment).onKey(null,
                                KeyEvent.ACTION_UP, event);
                    }
                }
            }
        }

        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The tab tag is kept under the key "tab" in the saved state.
        outState.putString("tab", this.mTabHost.getCurrentTabTag());
    }

    /**
     * Asks the server for the update target version on a separate thread and waits for it. When
     * that version is newer than the installed one, a dialog offers the store or exit; both close
     * the screen and wake the waiting thread, and the method then returns result. Otherwise result
     * is set to false and returned.
     */
    private boolean cannotContinueWithoutUpdating() {
        VersionInformation[] targetVersionInformation = new VersionInformation[1];
        /* Fetch the update target version from the server */
        Thread thread = new Thread(() -> targetVersionInformation[0] = this.mBinding.getServerProxy().getUpdateTargetVersion());

        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        /* If the target version is newer than the current one, the user is prompted to update. */
        if ((targetVersionInformation[0] != null) && (Util.isTargetVersionNewer(targetVersionInformation[0].getMajor(), targetVersionInformation[0].getMinor(),
                targetVersionInformation[0].getBuild())))
        {
            this.runOnUiThread(() ->
            {
                AlertDialog alert = new AlertDialog.Builder(this).setCancelable(false).setIcon(R.mipmap.opterdrivericon)
                        .setTitle(R.string.update_required).setMessage(R.string.open_market_and_update).
                                setPositiveButton(R.string.yes, (dialog, which) ->
                                {

                                    MainView.launchMarketIntent(Util.getCurrentPackageName(), MainView.this);
                                    MainView.super.finish();
                                    // notifyAll has to hold the same monitor the waiting thread
                                    // waits on, here the binding.
                                    synchronized (this.mBinding) {
                                        this.mBinding.notifyAll();
                                    }
                                }).setNegativeButton(R.string.exit, (dialog, which) ->
                                {
                                    MainView.super.finish();
                                    synchronized (this.mBinding) {
                                        this.mBinding.notifyAll();
                                    }
                                }).create();

                if (!this.isFinishing()) {
                    alert.show();
                }

            });
            /* Wait for the dialog input from the user before continuing */
            synchronized (this.mBinding) {
                // The wait ends when either dialog button calls notifyAll. An interrupt ends it
                // early and is only logged.
                try {
                    this.mBinding.wait();
                } catch (InterruptedException e) {
                    Util.logDebug(e);
                }
            }
        } else {
            /* we set result as false if the update prompt wasn't shown */
            result.set(false);
        }
        return result.get();
    }

    @SuppressLint("QueryPermissionsNeeded")
    public static void launchMarketIntent(String packageName, Context context) {
        try {
            Intent marketIntent = new Intent(Intent.ACTION_VIEW);

            marketIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            marketIntent.setPackage("com.android.vending");
            context.startActivity(marketIntent);
        } catch (Exception ex) {
        }
    }

    /**
     * Asks for storage write access, used before the scanner configuration files are written. When
     * Android reports that a rationale should be shown, an explanation dialog comes first, and its
     * OK sends the request.
     */
    private void getUserPermissionToWriteToExternalStorage() {
        int permissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        /* check if we have permission */
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Show an explanation to the user before requesting the permission.
                final AlertDialog permissionDialog = new AlertDialog.Builder(this).
                        setTitle(R.string.permission_storage_title).
                        setMessage(R.string.permission_storage_text).
                        setPositiveButton(R.string.ok, (dialogInterface, i) ->
                        {
                            ActivityCompat.requestPermissions(this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    1);
                        }).
                        setNegativeButton(R.string.cancel, (dialogInterface, i) ->
                        {
                            dialogInterface.dismiss();

                        }).create();
                permissionDialog.show();
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1);
            }
        }
    }

    @Override
    protected void onStart() {
        // Registers the context and handler with Util, asks for notification permission on API 33
        // and later, and configures the scanner on the supported device types until a
        // configuration succeeds.
        super.onStart();

        /* Pre assuming that the DataWedge config is ok unless proven otherwise. */
        boolean isScanLayoutUpdated = true;

        /* Register the application context and handler with Util */
        Util.setApplicationContext(this.getApplicationContext(), this.mHandler);

        // POST_NOTIFICATIONS exists only from API 33, so older versions skip the request.
        if ( (Build.VERSION.SDK_INT >= 33) && (ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED)) {
            this.requestPostNotificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
        }

        /* Automatic scanner configuration on supported TC55, Zebra TC56/TC75 and Panasonic FZ-N1 devices */
        SharedPreferences lcPrf = this.getApplicationContext().getSharedPreferences("Datawedge", Context.MODE_PRIVATE);
        /* Determine if this configure has been done already. */
        Boolean lcInitalized = lcPrf.getBoolean("ConfigurationDone", false);

        if (!lcInitalized) {
            if (Util.isTC55Device()) {
                this.getUserPermissionToWriteToExternalStorage();
                isScanLayoutUpdated = Util.writeDataWedgeFileToAutoimportDirectory();
            } else if (Util.isZebraTC56Device() || Util.isZebraTC75Device()) {
                isScanLayoutUpdated = Util.setZebraDataWedgeConfig();
            } else if (Util.isPanasonicFZN1Device()) {
                this.getUserPermissionToWriteToExternalStorage();
                isScanLayoutUpdated = Util.writePanasonicFZN1ProfileDBToImportDirectory();
            }

            // The actual outcome is stored, so a failed configuration is tried again on the next
            // start. A device of no listed type is marked done at once because the flag stays
            // true.
            lcPrf.edit().putBoolean("ConfigurationDone", (isScanLayoutUpdated)).apply();
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // release the scanner claim so we don't get any scanner
        // notifications while stopped.
        if(barcodeReader != null)
        {
            barcodeReader.release();
        }
    }
}
