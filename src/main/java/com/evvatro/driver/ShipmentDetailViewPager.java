/*
 * Shows the shipments in the static list mShipments as swipeable detail pages, and offers the
 * actions a driver can take on the shown shipment through a popup menu. The service binding works
 * asynchronously. When it connects, onServiceConnected installs the adapter and picks the start
 * page from the intent. From then on, updateShipmentDetails keeps mShipment and the title in step
 * with the selected page, and change events from the binding rebuild the pages. Most menu actions
 * pass their inputs to another screen through that screen's static fields and launch it with an
 * ActivityResultLauncher. On RESULT_OK they read the static results back, add them to the
 * shipment's collections and ask the server proxy to synchronize. Status changes first gather side
 * actions into ActionDialogActivity.actions and set the status only when that dialog returns OK.
 * Images travel from camera or gallery through a comment dialog to a background thread that
 * attaches them.
 */
package com.evvatro.driver;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evvatro.driver.scanning.ProofOfDelivery;
import com.evvatro.driver.shipment.AddDelayReasonList;
import com.evvatro.driver.shipment.AddServicesList;
import com.evvatro.driver.shipment.Attachment;
import com.evvatro.driver.shipment.ChangeableItemsList;
import com.evvatro.driver.shipment.ChangesList;
import com.evvatro.driver.shipment.Damage;
import com.evvatro.driver.shipment.DamagePropertiesSubList;
import com.evvatro.driver.shipment.FreightbillCheck;
import com.evvatro.driver.shipment.PriceItem;
import com.evvatro.driver.shipment.QueryList;
import com.evvatro.driver.shipment.ShipmentActionCreator;
import com.evvatro.driver.shipment.ShipmentDeliveryAtTerminal;
import com.evvatro.driver.shipment.SmsSignature;
import com.evvatro.driver.syncdata.DataContainer;
import com.evvatro.driver.syncdata.DefaultPodType;
import com.evvatro.driver.syncdata.Lock;
import com.evvatro.driver.syncdata.LooseItem;
import com.evvatro.driver.syncdata.Setting;
import com.evvatro.driver.syncdata.Shipment;
import com.evvatro.driver.syncdata.ShipmentAttachment;
import com.evvatro.driver.syncdata.ShipmentChange;
import com.evvatro.driver.syncdata.ShipmentChangeValue;
import com.evvatro.driver.syncdata.ShipmentCustomer;
import com.evvatro.driver.syncdata.ShipmentDamage;
import com.evvatro.driver.syncdata.ShipmentPackage;
import com.evvatro.driver.syncdata.ShipmentPod;
import com.evvatro.driver.syncdata.ShipmentPodType;
import com.evvatro.driver.syncdata.ShipmentPriceItem;
import com.evvatro.driver.syncdata.ShipmentQuery;
import com.evvatro.driver.syncdata.ShipmentStatus;
import com.evvatro.driver.utility.Resources;
import com.evvatro.driver.utility.Util;

import event.ChangeListEventObject;
import event.ConnectionStatusEventObject;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ShipmentDetailViewPager extends FragmentActivity implements FragmentFocus, Resources.OnChooseHubListener {
    /**
     * Connection to the background service. Every server proxy call on this screen goes through
     * it. It is also handed to ShipmentDeliveryAtTerminal and the Resources choosers, so those
     * screens work with the same binding.
     */
    private CommunicationBinding mBinding = new CommunicationBinding();

    private ViewPager mPager;
    /**
     * Stays null until onServiceConnected runs. Every path that calls
     * mAdapter.notifyDataSetChanged therefore depends on the service having connected first.
     */
    private ShipmentAdapter mAdapter;

    /**
     * Position in mShipments of the page on screen. It is set from the intent in
     * onServiceConnected and from page selections. updateShipmentDetails checks it against the
     * list size before every use.
     */
    private int index;

    private TextView mTitle;
    /**
     * Shared list that the opening screen sets before starting this activity. The adapter, the
     * fragments and updateShipmentDetails all read it directly. Its size can change between
     * events, which is why each index into it is bounds-checked first.
     */
    public static List<Shipment> mShipments;
    /**
     * Shipment on the current page. Every menu action works on it, and saveImage reads it from a
     * background thread when that thread runs.
     */
    private Shipment mShipment;

    /**
     * Views of the most recent image comment dialog. createAlertDialogForImageComment replaces all
     * three on each call, so callers must attach their listeners right after calling it and before
     * opening another dialog.
     */
    private Button buttonDiscard;
    private Button buttonSave;
    private EditText editTextImageComment;
    /**
     * Absolute path of the file createImageFile made for the camera to write into. The camera
     * result handler reads it back, because the camera returns no data of its own when
     * EXTRA_OUTPUT is given.
     */
    private String imageFilePath;
    /**
     * The dialog the current comment buttons belong to. Their listeners dismiss it, so it has to
     * be the dialog from the same createAlertDialogForImageComment call.
     */
    private AlertDialog alertDialog;

    /**
     * Runs the system permission request for the camera. When permission is granted, capture
     * starts at once. When it is denied, an explanatory dialog appears that can lead to this app's
     * page in system settings.
     */
    private final ActivityResultLauncher<String> requestCameraPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                if (isGranted) {
                    CaptureImageWithCamera();
                } else {
                    showEducationalUIForPermission(R.string.permission_camera_title, R.string.permission_camera_text);
                }
            });

    /**
     * Camera result. On RESULT_OK the camera has written the photo into the file at imageFilePath.
     * That file is resized into bytes by Util and passed to the comment dialog. A cancelled
     * capture, an empty path or null bytes end the flow without any message.
     */
    ActivityResultLauncher<Intent> getImageWithCameraResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {

                if (result.getResultCode() == Activity.RESULT_OK) {
                    // Starts empty, so that a missing file path skips decoding altogether instead
                    // of handing Util a null path.
                    String path = "";
                    if (!TextUtils.isEmpty(imageFilePath)) {
                        path = imageFilePath;
                    }
                    byte[] imageAsBytes = null;
                    if (!TextUtils.isEmpty(path)) {
                        imageAsBytes = Util.CreateResizedBitmapFromCamera(path, true).bytes;
                    }
                    if (imageAsBytes != null) {
                        getImageCommentAndRegisterDeliveryAttachment(imageAsBytes);
                    }
                }
            });

    /**
     * Document picker result. The chosen content Uri is resized into bytes and passed to the
     * comment dialog. A cancelled pick or an intent without data does nothing.
     */
    ActivityResultLauncher<Intent> getImageFromFileResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {

                Intent data;
                if (result.getResultCode() == Activity.RESULT_OK) {
                    data = result.getData();
                    if (data != null) {

                        Uri selectedImage = data.getData();
                        byte[] imageAsBytes = Util.CreateResizedBitmapFromGallery(selectedImage, true).bytes;
                        if (imageAsBytes != null) {
                            getImageCommentAndRegisterDeliveryAttachment(imageAsBytes);
                        }
                    }
                }

            });

    /**
     * Creates one ShipmentFragment per position. Fragments receive only their position and look
     * the shipment up in mShipments each time they build their view, so a rebuild always shows the
     * list as it is at that moment.
     */
    private static class ShipmentAdapter extends FragmentPagerAdapter {

        /**
         * Weak link back to the activity, so the static adapter does not keep the activity alive.
         * The adapter passes it on to every fragment it creates.
         */
        WeakReference<ShipmentDetailViewPager> mOuterClass;

        // The page count as of the last notifyDataSetChanged. mShipments is the list's live list and can
        // shrink before the change event reaches this screen, and ViewPager fails on a count that
        // changed without a notifyDataSetChanged.
        private int mCount = mShipments == null ? 0 : mShipments.size();

        public ShipmentAdapter(FragmentManager fm, WeakReference<ShipmentDetailViewPager> outerClass) {
            super(fm);
            this.mOuterClass = outerClass;
        }

        @Override
        public Fragment getItem(int pos) {

            // Only the position goes into the arguments Bundle. A fragment that the
            // FragmentManager restores after a recreation can therefore still find its shipment.
            Bundle args = new Bundle();
            args.putInt("position", pos);
            ShipmentFragment f = new ShipmentFragment();
            // outerClass is a plain field, not part of the arguments, so a recreation loses it.
            // onCreateView rebuilds it from the host activity in that case.
            f.outerClass = mOuterClass;
            f.setArguments(args);

            return f;
        }

        @Override
        public int getCount() {
            return mCount;
        }

        @Override
        public void notifyDataSetChanged() {
            // The cached count must be refreshed before super.notifyDataSetChanged, because the
            // pager reads getCount during that call and compares it with its own view of the data.
            mCount = mShipments == null ? 0 : mShipments.size();
            super.notifyDataSetChanged();

            // Once the pages are rebuilt, the title and mShipment are recomputed for the current
            // index. If the list shrank below index, updateShipmentDetails closes the activity.
            mOuterClass.get().updateShipmentDetails();
        }

        @Override
        public int getItemPosition(Object item) {
            // POSITION_NONE makes the pager treat every existing page as gone on each
            // notifyDataSetChanged, so each page view is recreated from the current list. Example:
            // if the shipment at position 2 of 5 is removed, page 2 is rebuilt and now shows what
            // used to be at position 3.
            return POSITION_NONE;
        }
    }

    /**
     * One page: it renders the shipment at its position using the layout XmlParser builds.
     * outerClass is set by ShipmentAdapter.getItem, or from the activity for a page restored
     * after a recreation.
     */
    public static class ShipmentFragment extends Fragment {

        public WeakReference<ShipmentDetailViewPager> outerClass;

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Builds the page in three steps: look the shipment up by position, ask it for its
            // display values grouped by ValueGroup, and let XmlParser turn those values into a
            // layout inside a ScrollView. Returning null leaves the page empty while the activity
            // closes.
            int position = getArguments().getInt("position");

            Shipment shipment = null;
            // The list can shrink after the adapter took its count, so a position past the end
            // yields no shipment instead of an IndexOutOfBoundsException.
            if (mShipments != null && position < mShipments.size())
                shipment = mShipments.get(position);

            // Without a shipment the page cannot be drawn. The activity is closed when reachable,
            // and the case is logged for debugging as a NullPointerException without being thrown.
            if (shipment == null) {
                if (outerClass != null)
                    outerClass.get().finish();
                Util.logDebug(new NullPointerException("Shipment was null"));
                return null;
            }

            LinearLayout ll = null;

            // A fragment restored by the FragmentManager has no outerClass yet, so the link is
            // rebuilt from the host activity when that activity is this screen.
            if (outerClass == null && getActivity() instanceof ShipmentDetailViewPager)
                outerClass = new WeakReference<>((ShipmentDetailViewPager) getActivity());

            try {
                // The DataContainer from the server proxy is used for lookups while the values are
                // mapped and laid out. If any link in this chain is null, for example because the
                // proxy is not ready, the catch below closes the screen instead of drawing a
                // partial page.
                DataContainer dc = outerClass.get().mBinding.getServerProxy().getDataContainer();

                Map<Shipment.ValueGroup, List<Map<String, String>>> mapEntries = shipment.getMappedValues(getResources(), dc);

                // Requests the Expanded variant of the layout. The customer, service type and
                // vehicle type codes are passed along with the mapped values and the
                // DataContainer.
                ll = XmlParser.getLayout(getActivity(), mapEntries,
                        XmlParser.Layout.Expanded, shipment.getSHI_CustomerCode(),
                        shipment.getSHI_ServiceTypeCode(), shipment.getSHI_VehicleTypeCode(), shipment, dc);

            } catch (NullPointerException ex) {
                // Closes only when the activity can still be reached through the weak reference;
                // otherwise the page is simply left empty.
                if (outerClass != null && outerClass.get() != null)
                    outerClass.get().finish();

                return null;
            }

            // The shipmentview layout is a ScrollView. The built layout is added to it filling
            // both width and height, so long shipments scroll inside the page.
            ScrollView sc = (ScrollView) inflater.inflate(R.layout.shipmentview, container, false);
            sc.addView(ll, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            return sc;
        }
    }

    /**
     * Callback from the hub chooser started by the SelectStatusOmex menu item. A null or empty
     * list does nothing. Otherwise the shipments and the binding go to ShipmentDeliveryAtTerminal
     * through its static fields, and the chosen office, hub, resource and vehicle ids go in as
     * intent extras.
     */
    @Override
    public void onHubChoosen(int off_Id, int hub_Id, int res_off_Id, int res_id, int vhc_id, List<Shipment> shipmentList) {
        if (shipmentList == null || shipmentList.isEmpty())
            return;

        Intent intent = new Intent(this, ShipmentDeliveryAtTerminal.class);
        // The static fields are assigned before startActivity, because the new screen reads them
        // once it starts.
        ShipmentDeliveryAtTerminal.shipments = shipmentList;
        ShipmentDeliveryAtTerminal.mBinding = mBinding;
        intent.putExtra("OFF_Id", off_Id);
        intent.putExtra("HUB_Id", hub_Id);
        intent.putExtra("RES_OFF_Id", res_off_Id);
        intent.putExtra("RES_Id", res_id);
        intent.putExtra("VHC_Id", vhc_id);
        this.startActivity(intent);
    }

    /**
     * Called once the binding connects. Only from this point does the server proxy deliver data,
     * so the adapter and the start page are set up here rather than in onCreate.
     */
    private void onServiceConnected(EventObject event) {

        // A fresh adapter on every connection. It captures the current size of mShipments as its
        // page count.
        mAdapter = new ShipmentAdapter(getSupportFragmentManager(), new WeakReference<>(this));

        mPager.setAdapter(mAdapter);

        // Chooses the start page. The Position extra, default 0, is used unless an SHI_Id extra
        // names a shipment in the list, in which case that shipment's index wins. Example:
        // Position 3 plus the SHI_Id of the shipment at index 1 opens index 1; an SHI_Id that is
        // not in the list keeps 3.
        index = getIntent().getIntExtra("Position", 0);
        if (getIntent().hasExtra("SHI_Id")) {
            for (int i = 0; i < mShipments.size(); i++) {
                if (mShipments.get(i).getSHI_Id() == getIntent().getIntExtra("SHI_Id", 0)) {
                    index = i;
                    break;
                }
            }
        }

        mPager.setCurrentItem(index);
        // The listener is registered after setCurrentItem, so the initial page does not arrive as
        // a selection. The updateShipmentDetails call at the end of the method covers that page
        // instead.
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // A selected page beyond the end of a list that has shrunk closes the screen
                // rather than indexing out of range.
                if (mShipments.size() > i) {
                    index = i;
                    updateShipmentDetails();
                } else {
                    finish();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        updateShipmentDetails();
    }

    /**
     * Keeps mShipment and the title in step with index. When the list is missing, or index no
     * longer falls inside it, the activity finishes and mShipment keeps its old value.
     */
    private void updateShipmentDetails() {
        if (mShipments == null || mShipments.size() <= index) {
            finish();
            return;
        }
        mShipment = mShipments.get(index);
        // The title shows the order id and the 1-based position. Example: index 0 in a list of 4
        // shows # followed by the order id and then (1/4).
        mTitle.setText("#" + mShipment.getSHI_OrderId() + " (" + (index + 1) + "/" + mShipments.size() + ")");
    }

    /**
     * Handles change lists from the service. The pages are rebuilt only while the pager is on
     * screen and the activity is not finishing; otherwise the event is dropped.
     */
    private void onNewChanges(ChangeListEventObject event) {
        if (mPager != null && mPager.isShown()) {
            if (isFinishing())
                return;
            // The pager has to be updated on the main thread, so the refresh is posted there
            // instead of running on the thread that delivered the event.
            runOnUiThread(() -> mAdapter.notifyDataSetChanged());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView; Android rejects it once content
        // has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.fragment_pager);

        mTitle = findViewById(R.id.text);
        mPager = findViewById(R.id.pager);

        TextView menuView = findViewById(R.id.menu_view);
        menuView.setOnClickListener(v -> {
            openPopUpMenu();
        });

        // The binding connects asynchronously. onServiceConnected, onNewChanges and
        // onConnectionStatusChanged arrive later, and until onServiceConnected the pager has no
        // adapter.
        mBinding.doBindService(this, this::onServiceConnected, this::onNewChanges, this::onConnectionStatusChanged);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the service binding made in onCreate.
        mBinding.doUnbindService();
    }

    /**
     * FragmentFocus callback. This screen has nothing to do when it gains focus.
     */
    @Override
    public void onFocus() {

    }

    /**
     * Explains a denied permission with a dialog that cannot be cancelled from outside. The cancel
     * button closes it. The settings button opens this app's details page in system settings,
     * where the permission can be granted by hand.
     */
    private void showEducationalUIForPermission(int title, int text) {
        View dialogView = this.getLayoutInflater().inflate(R.layout.permissions_information, null);

        ((TextView) dialogView.findViewById(R.id.permissinsInformationTitle)).setText(title);
        ((TextView) dialogView.findViewById(R.id.permissinsInformationText)).setText(text);

        final Dialog infoDialog = new Dialog(this, R.style.Dialog_No_Border);
        infoDialog.setCancelable(false);
        infoDialog.setContentView(dialogView);
        infoDialog.show();

        ((Button) dialogView.findViewById(R.id.btnPermissionsCancel)).setOnClickListener(v -> {
            infoDialog.dismiss();
        });

        ((Button) dialogView.findViewById(R.id.btnPermissionSettings)).setOnClickListener(v -> {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // A package: Uri carrying this app's package name selects which app's details page the
            // settings screen opens.
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            intent.setData(uri);
            ShipmentDetailViewPager.this.startActivity(intent);
        });

    }


    /**
     * Finishes a status change after ActionDialogActivity returns OK. For each action that was
     * offered, the result the related screen left in its static fields is copied into the
     * shipment. Then the selected status is sent to the server proxy. The static
     * ActionDialogActivity fields are cleared afterwards, so the next dialog starts empty.
     */
    ActivityResultLauncher<Intent> setStatusResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == RESULT_OK) {

                    // ActionDialogActivity.actions was filled by openPopUpMenu before the launch
                    // and holds only the actions that applied to that status.
                    for (Action a : ActionDialogActivity.actions) {
                        if (a.getItem() == ShipmentListFragment.OptionsItem.Pod) {
                            // A pod is registered only when the POD screen left a pod type behind.
                            if (ProofOfDelivery.podType != null)
                                registerPod();
                        }
                        if (a.getItem() == ShipmentListFragment.OptionsItem.AddService) {
                            if (AddServicesList.shipmentAddService != null) {
                                // The service goes to the shipment stored in AddServicesList,
                                // which openPopUpMenu set to the shipment the dialog was opened
                                // for.
                                AddServicesList.shipment.getShipmentAddService().add(AddServicesList.shipmentAddService);
                            }
                        }
                        if (a.getItem() == ShipmentListFragment.OptionsItem.Changes) {
                            if (ChangesList.shipmentChange != null)
                                ChangesList.shipment.getShipmentChange().add(ChangesList.shipmentChange);
                        }
                        if (a.getItem() == ShipmentListFragment.OptionsItem.CheckFreightBill) {
                            if (FreightbillCheck.shipmentChange != null) {
                                // The freight bill check result is added to mShipment, the page
                                // now on screen, not to a shipment stored by the check screen.
                                mShipment.getShipmentChange().add(FreightbillCheck.shipmentChange);
                            }
                        }
                        if (a.getItem() == ShipmentListFragment.OptionsItem.Query) {
                            // QueryList maps each query to its answer, and each answer is appended
                            // to that query's own answer list.
                            if (!QueryList.shipmentAnswers.isEmpty()) {
                                for (ShipmentQuery sq : QueryList.shipmentAnswers.keySet()) {
                                    sq.ShipmentAnswers.add(QueryList.shipmentAnswers.get(sq));
                                }
                            }
                        }
                        if (a.getItem() == ShipmentListFragment.OptionsItem.AddDelayReason) {
                            // Stored only when the comment is not the empty string and the reason
                            // id is above 0. Comment and reason id then go together into one
                            // ShipmentChange as two changed values.
                            if (!"".equals(AddDelayReasonList.timeFailureComment) && AddDelayReasonList.timeFailureReasonId > 0) {
                                ShipmentChange sc = new ShipmentChange();
                                sc.addChangedValue(ShipmentChangeValue.CET_ChangeElementType.SHI_TimeFailureComment, 0, 0, 0, 0, AddDelayReasonList.timeFailureComment);
                                sc.addChangedValue(ShipmentChangeValue.CET_ChangeElementType.SHI_TFR_Id, 0, 0, 0, 0, AddDelayReasonList.timeFailureReasonId);
                                mShipment.getShipmentChange().add(sc);
                            }
                        }
                        if (a.getItem() == ShipmentListFragment.OptionsItem.Damages) {
                            // The damage being edited is read from DamagePropertiesSubList. A
                            // damage whose damage type id is 0 is not added.
                            ShipmentDamage damage = (ShipmentDamage) DamagePropertiesSubList.changeableItem.getObject();
                            if (damage != null && damage.getSDA_DDT_Id() != 0)
                                mShipment.getShipmentDamage().add(damage);
                        }
                    }
                    // The status is set on ActionDialogActivity.shipment, the shipment stored when
                    // the dialog was launched, and on the status chosen then, not on whatever
                    // mShipment is now.
                    mBinding.getServerProxy().setStatus(ActionDialogActivity.shipment, ActionDialogActivity.selectedStatus);
                    ActionDialogActivity.selectedStatus = null;
                    ActionDialogActivity.shipment = null;
                    ActionDialogActivity.actions = null;
                }
            });

    /**
     * Result of the Changes screen. The change it produced is added to the shipment it was opened
     * for, and a sync is requested. Without a change nothing is added and no sync is started.
     */
    ActivityResultLauncher<Intent> changesResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == RESULT_OK) {

                    if (ChangesList.shipmentChange != null) {
                        ChangesList.shipment.getShipmentChange().add(ChangesList.shipmentChange);
                        mBinding.getServerProxy().triggerSynchronization();
                    }
                }
            });

    /**
     * On OK the pages are rebuilt, so the detail view reflects whatever the list screen changed,
     * and then a synchronization starts. The damages, packages, attachments and articles launchers
     * below follow the same pattern.
     */
    ActivityResultLauncher<Intent> looseItemsResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == RESULT_OK) {
                    mAdapter.notifyDataSetChanged();
                    mBinding.getServerProxy().triggerSynchronization();
                }
            });

    ActivityResultLauncher<Intent> damagesResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == RESULT_OK) {
                    mAdapter.notifyDataSetChanged();
                    mBinding.getServerProxy().triggerSynchronization();
                }
            });

    ActivityResultLauncher<Intent> packagesResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == RESULT_OK) {
                    mAdapter.notifyDataSetChanged();
                    mBinding.getServerProxy().triggerSynchronization();
                }
            });

    ActivityResultLauncher<Intent> attachmentsResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == RESULT_OK) {
                    mAdapter.notifyDataSetChanged();
                    mBinding.getServerProxy().triggerSynchronization();
                }
            });

    ActivityResultLauncher<Intent> articlesResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == RESULT_OK) {
                    mAdapter.notifyDataSetChanged();
                    mBinding.getServerProxy().triggerSynchronization();
                }
            });

    /**
     * A service chosen on AddServicesList is appended to the shipment the screen was opened for,
     * then synchronized. If nothing was chosen, nothing is added.
     */
    ActivityResultLauncher<Intent> addServiceResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == RESULT_OK) {
                    if (AddServicesList.shipmentAddService != null) {
                        AddServicesList.shipment.getShipmentAddService().add(AddServicesList.shipmentAddService);
                        mBinding.getServerProxy().triggerSynchronization();
                    }
                }
            });

    /**
     * Result of the POD menu item. The pod is registered and a sync requested only when a pod type
     * was picked.
     */
    ActivityResultLauncher<Intent> podResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == RESULT_OK) {
                    if (ProofOfDelivery.podType != null) {
                        registerPod();
                        mBinding.getServerProxy().triggerSynchronization();
                    }
                }
            });

    /**
     * First dialog after an image has been chosen. Save stores the image with the typed comment.
     * Cancel keeps the typed text and asks in a second dialog whether to really drop the image.
     */
    private void getImageCommentAndRegisterDeliveryAttachment(byte[] imageAsBytes) {
        createAlertDialogForImageComment(R.layout.save_image);
        // A StringBuffer lets both click lambdas append to the same comment even though the local
        // variable itself is effectively final.
        StringBuffer commnet = new StringBuffer();

        buttonDiscard.setOnClickListener(v -> {
            // The text is captured before the dialog closes, so the confirmation dialog can still
            // save it with the comment.
            commnet.append(editTextImageComment.getText().toString());
            alertDialog.dismiss();
            cancelGetImageCommentAndRegisterDeliveryAttachment(imageAsBytes, commnet);
        });

        buttonSave.setOnClickListener(v -> {
            alertDialog.dismiss();
            commnet.append(editTextImageComment.getText().toString());
            saveImage(imageAsBytes, commnet);
        });
    }

    /**
     * Confirmation after Cancel. The buttonDiscard button only closes, which drops the image. The
     * buttonSave button stores the image with the comment taken from the first dialog.
     */
    private void cancelGetImageCommentAndRegisterDeliveryAttachment(byte[] imageAsBytes, StringBuffer commnet) {
        createAlertDialogForImageComment(R.layout.discard_image);

        buttonDiscard.setOnClickListener(v -> {
            alertDialog.dismiss();
        });
        buttonSave.setOnClickListener(v -> {
            alertDialog.dismiss();
            saveImage(imageAsBytes, commnet);
        });
    }

    /**
     * Builds the attachment on a new thread. It holds the comment, the image bytes, the order id
     * as delivery id, the fixed file name image and the image file type. The attachment is
     * appended to mShipment and a sync is requested.
     */
    private void saveImage(byte[] imageAsBytes, StringBuffer commnet) {

        new Thread(() -> {
            ShipmentAttachment sa = new ShipmentAttachment();
            sa.setDEA_Comment(commnet.toString());
            sa.setDEA_AttachmentData(imageAsBytes);
            // The order id is parsed as an integer for the delivery id, so it must be numeric.
            sa.setDEA_DEL_Id(Integer.valueOf(mShipment.getSHI_OrderId()));
            sa.setDEA_Filename("image");
            // The file type id is the ordinal of FFT_FileStorageFileType.Image, so reordering that
            // enum changes the stored id.
            sa.setDEA_FFT_Id(Shipment.FFT_FileStorageFileType.Image.ordinal());
            // mShipment is read when the thread runs, not when the image was picked.
            mShipment.getShipmentAttachment().add(sa);
            mBinding.getServerProxy().triggerSynchronization();
        }).start();
    }

    /**
     * Shows a dialog that cannot be cancelled from outside, using the given layout. Its comment
     * field and its two buttons are stored in the fields the callers then wire up.
     */
    private void createAlertDialogForImageComment(int layout) {
        alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setCancelable(false);
        // The custom view is set on the window after show(), so it replaces the content
        // AlertDialog puts in place when it is shown.
        alertDialog.show();

        View dialogView = getLayoutInflater().inflate(layout, null);

        alertDialog.getWindow().setContentView(dialogView);
        // Clearing these window flags lets the EditText take focus and bring up the soft keyboard
        // inside the AlertDialog.
        alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        editTextImageComment = (EditText) dialogView.findViewById(R.id.inputText);
        buttonSave = (Button) dialogView.findViewById(R.id.btnSave);
        buttonDiscard = (Button) dialogView.findViewById(R.id.btnCancel);
    }

    /**
     * Turns the choices ProofOfDelivery left in its static fields into a ShipmentPod for the first
     * shipment of its list. The pod is registered together with the last known location. An empty
     * or null list registers nothing.
     */
    private void registerPod() {

        List<Shipment> shis = ProofOfDelivery.getShipmentList();
        if (shis != null && !shis.isEmpty()) {
            Shipment shi = shis.get(0);
            int podTypeId = 0;
            int shipmentPodTypeId = 0;
            int podSubTypeId = 0;
            int shipmentSubPodTypeId = 0;
            // True when the shipment has no pod types of its own. It decides below how a
            // DefaultPodType is translated.
            boolean matchedPod = shi.getShipmentPodType().isEmpty();

            // A shipment-specific pod type supplies the shipment pod type and sub type ids
            // directly.
            if (ProofOfDelivery.podType instanceof ShipmentPodType) {
                shipmentPodTypeId = ((ShipmentPodType) ProofOfDelivery.podType).getId();
                if (ProofOfDelivery.subPodType != null)
                    shipmentSubPodTypeId = ProofOfDelivery.subPodType.getId();
            } else if (ProofOfDelivery.podType instanceof DefaultPodType) {
                // When the shipment has its own pod types, a default type is sent as a default
                // type id, and its sub type is converted to the shipment's type. When it has none,
                // the default type is converted into a shipment pod type instead.
                if (!matchedPod) {
                    podTypeId = ProofOfDelivery.podType.getId();
                    podSubTypeId = ProofOfDelivery.subPodType == null ? 0 : ((DefaultPodType) ProofOfDelivery.subPodType).toShipmentPodType(shi).getId();
                } else {
                    shipmentPodTypeId = ((DefaultPodType) ProofOfDelivery.podType).toShipmentPodType(shi, matchedPod).getId();
                    if (ProofOfDelivery.subPodType != null)
                        shipmentSubPodTypeId = ProofOfDelivery.subPodType.getId();
                }
            }

            // Nothing is registered when both ids stayed 0. Example: a podType of neither class,
            // or a conversion that returned id 0, leaves both at 0.
            if (shipmentPodTypeId != 0 || podTypeId != 0) {
                ShipmentPod pod = new ShipmentPod(shipmentPodTypeId, shipmentSubPodTypeId,
                        podTypeId, podSubTypeId, ProofOfDelivery.signature,
                        ProofOfDelivery.name, ProofOfDelivery.packageCount,
                        ProofOfDelivery.remark, ProofOfDelivery.comment,
                        ProofOfDelivery.byteArray);
                mBinding.getServerProxy().registerPod(shi, pod, mBinding.getLastKnownLocation());
            }
        }
    }

    /**
     * Builds and shows the shipment action menu. Each item's group id is an OptionsItem ordinal,
     * so the click handler dispatches on getGroupId. SelectStatus and Reject items carry the
     * status id as their item id. Permissions read from the settings decide which items and side
     * actions exist.
     */
    public void openPopUpMenu() {

        PopupMenu popup = null;
        View menuView = findViewById(R.id.menu_view);
        // Read once per menu build. The click lambda and the item list suppliers below all use
        // this same container.
        DataContainer dc = mBinding.getServerProxy().getDataContainer();

        // Permissions default to allowed, except loose items, SMS signature and showing POD only
        // at final delivery, which default to off.
        final boolean proofOfDelivery = Setting.getBoolean(Setting.Permission.ProofOfDelivery, dc.getSettings(), true);
        final boolean addService = Setting.getBoolean(Setting.Permission.AddService, dc.getSettings(), true);
        final boolean articles = Setting.getBoolean(Setting.Permission.Articles, dc.getSettings(), true);
        final boolean changes = Setting.getBoolean(Setting.Permission.Changes, dc.getSettings(), true);
        final boolean query = Setting.getBoolean(Setting.Permission.Query, dc.getSettings(), true);
        final boolean damages = Setting.getBoolean(Setting.Permission.Damages, dc.getSettings(), true);
        final boolean showPodonlyAtFinaldelivery = Setting.getBoolean("ShowPodOnlyAtFinalDelivery", dc.getSettings(), false);

        boolean looseItems = Setting.getBoolean(Setting.Permission.LooseItems, dc.getSettings(), false);
        boolean sendSmsSignature = Setting.getBoolean(Setting.Permission.SMSSignature, dc.getSettings(), false);
        final boolean manualPickUp = Setting.getBoolean(Setting.Permission.ManualStatusChangePickUp, dc.getSettings(), true);
        final boolean manualDelivery = Setting.getBoolean(Setting.Permission.ManualStatusChangeDelivery, dc.getSettings(), true);

        popup = new PopupMenu(this, menuView);

        // Returning false lets the menu's normal handling continue. Every branch returns false,
        // except a SelectStatus click whose id names no user-selectable status, which returns
        // true.
        popup.setOnMenuItemClickListener(item -> {

            // A revoked shipment offers only this item, and clicking it confirms the revocation
            // with the server.
            if (item.getGroupId() == ShipmentListFragment.OptionsItem.ConfirmRevoked.ordinal()) {
                mBinding.getServerProxy().setRevokedConfirmed(mShipment);

            } else if (item.getGroupId() == ShipmentListFragment.OptionsItem.SetStatus.ordinal()) {

                // The next status in the shipment's sequence. If it is a pickup or delivery and at
                // least one side action is allowed, side actions are gathered for
                // ActionDialogActivity. Otherwise the status is set at once.
                ShipmentStatus nStatus = mShipment.getNextStatus();
                boolean hubDelivery = mShipment.isAddressToHub();

                if (nStatus != null && (nStatus.getSHS_Pickup() || nStatus.getSHS_Delivery()) && (proofOfDelivery || addService
                        || changes || damages || sendSmsSignature)) {
                    List<Shipment> shipments = new ArrayList<>();
                    shipments.add(mShipment);
                    ActionDialogActivity.actions = new ArrayList<>();
                    // POD is offered unless showPodonlyAtFinaldelivery limits it to deliveries
                    // that do not go to a hub. Example: with the flag on and a next status that is
                    // a pickup, no POD action is added.
                    if (proofOfDelivery && (!showPodonlyAtFinaldelivery || (nStatus.getSHS_Delivery() && !hubDelivery))) {

                        // The default pod types are loaded for a pickup or a delivery, and the POD
                        // screen receives this shipment as a one-element list.
                        ProofOfDelivery.loadDefaultPodTypes(mBinding.getServerProxy().getDataContainer().getDefaultPodTypes(), nStatus.getSHS_Pickup());
                        ProofOfDelivery.setShipmentList(shipments);

                        Intent intent = new Intent(this, ProofOfDelivery.class);
                        intent.putExtra("StackTrace", Util.getStackTrace(new Throwable()));
                        intent.putExtra("DialogOnExit", false);
                        Action a = new DefaultAction(intent, ShipmentListFragment.OptionsItem.Pod, getResources().getString(R.string.proof_of_delivery));
                        // ProofOfDelivery decides from the status and the shipment whether POD is
                        // required.
                        a.setRequired(ProofOfDelivery.isPodRequiredForStatus(nStatus, mShipment));
                        ActionDialogActivity.actions.add(a);
                    }

                    // The SMS signature needs an order guid and an InternetBaseAddress setting.
                    // The link is the base address with exactly one trailing slash, followed by
                    // TT/?keyword=, the guid and &showSearch=false. Example: base B or B/ with
                    // guid G both give B/TT/?keyword=G&showSearch=false.
                    if (sendSmsSignature && (!showPodonlyAtFinaldelivery || (nStatus.getSHS_Delivery() && !hubDelivery))) {
                        String orderGuid = mShipment.getSHI_OrderGuid();
                        if (!TextUtils.isEmpty(orderGuid)) {
                            String basicUrl = Setting.getString("InternetBaseAddress", dc.getSettings(), "");
                            if (!TextUtils.isEmpty(basicUrl)) {
                                String bUrl = basicUrl + (basicUrl.endsWith("/") ? "" : "/");
                                String url = bUrl + "TT/?keyword=" + orderGuid + "&showSearch=false";
                                String mobile = mShipment.getAddressTo().getADR_Phone();
                                Intent intent = new Intent(this, SmsSignature.class);
                                intent.putExtra("url", url);
                                intent.putExtra("phone", mobile);
                                Action action = new DefaultAction(intent, ShipmentListFragment.OptionsItem.SmsSignature, getResources().getString(R.string.sms_signature));
                                action.setRequired(false);
                                ActionDialogActivity.actions.add(action);
                            }
                        }
                    }
                    // The freight bill check settings come from the shipment's customer. Without a
                    // customer record no check is offered.
                    ShipmentCustomer customer = dc.getShipmentCustomerWithId(mShipment.getSHI_CustomerId());
                    if (customer != null) {

                        boolean forceCheckDel = customer.getCUS_ForceFreightBillCheckDelivery();
                        boolean forceCheckPickup = customer.getCUS_ForceFreightBillCheckPickup();
                        boolean checkDel = customer.getCUS_FreightBillCheckDelivery();
                        boolean checkPickup = customer.getCUS_FreightBillCheckPickup();
                        int digCalcType = customer.getCUS_CDC_Id_FreightBillCheckMobile();
                        int freightBillLenth = customer.getCUS_FreightBillNumberLength();

                        // True when the next status fits the shipment type: a pickup status on a
                        // Pickup, a delivery status on a Delivery, or either on PointToPoint. It
                        // is also true when the CheckFreightBillAtAllPickUpAndDelivery setting is
                        // on.
                        boolean allPickUpAndDel = (mShipment.getShipmentType() == Shipment.ShipmentType.Pickup && nStatus.getSHS_Pickup()) ||
                                (mShipment.getShipmentType() == Shipment.ShipmentType.Delivery && nStatus.getSHS_Delivery()) ||
                                (mShipment.getShipmentType() == Shipment.ShipmentType.PointToPoint && (nStatus.getSHS_Pickup() || nStatus.getSHS_Delivery())) ||
                                Setting.getBoolean("CheckFreightBillAtAllPickUpAndDelivery", dc.getSettings(), false);

                        // Reset so that FreightbillCheck holds a shipment only when the check
                        // action is added below.
                        FreightbillCheck.shipment = null;
                        // A check is offered when the customer wants one, forced or optional, for
                        // the kind of step the next status is. Example: a status that is a pickup
                        // but not a delivery, with only checkDel set, offers nothing.
                        if ((nStatus.getSHS_Pickup() && (forceCheckPickup || checkPickup)) || nStatus.getSHS_Delivery() && (forceCheckDel || checkDel)) {
                            if (allPickUpAndDel) {
                                FreightbillCheck.shipment = mShipment;
                                Intent intent = new Intent(this, FreightbillCheck.class);
                                // For a status that is both pickup and delivery, the pickup flags
                                // are passed.
                                intent.putExtra("forceCheck", nStatus.getSHS_Pickup() ? forceCheckPickup : forceCheckDel);
                                intent.putExtra("check", nStatus.getSHS_Pickup() ? checkPickup : checkDel);
                                intent.putExtra("checkdigitcalculationtype", digCalcType);
                                intent.putExtra("freightbillnumberlength", freightBillLenth);

                                Action freight = new DefaultAction(intent, ShipmentListFragment.OptionsItem.CheckFreightBill, getResources().getString(R.string.check_freightbillnumber));
                                // The freight bill action is marked required whenever it is
                                // offered.
                                freight.setRequired(true);
                                ActionDialogActivity.actions.add(freight);

                            }
                        }
                    }

                    // AddServicesList reads its shipment from a static field, so that field is set
                    // before the action is created.
                    if (addService) {
                        AddServicesList.shipment = mShipment;
                        ActionDialogActivity.actions.add(ShipmentActionCreator.getAction(this, false, AddServicesList.class,
                                getResources().getString(R.string.add_services), ShipmentListFragment.OptionsItem.AddService));
                    }
                    if (articles) {

                        Intent intent = new Intent(this, ChangeableItemsList.class);
                        ChangeableItemsList.shipment = mShipment;
                        // A supplier, so the list is rebuilt from the shipment each time it is
                        // called. It holds active price items that are not rejected according to
                        // dc.
                        ChangeableItemsList.priceItems = () -> {
                            List<PriceItem> pis = new ArrayList<>();
                            for (ShipmentPriceItem pi : mShipment.getShipmentPriceItem())
                                if (pi.getSPI_Active() && !pi.getSPI_SCA_Rejected(dc))
                                    pis.add(new PriceItem(pi, null));
                            return pis;
                        };
                        Action articlesAction = new DefaultAction(intent, ShipmentListFragment.OptionsItem.Articles, getResources().getString(R.string.articles));
                        articlesAction.setRequired(false);
                        ActionDialogActivity.actions.add(articlesAction);
                    }
                    if (changes) {
                        ChangesList.shipment = mShipment;
                        Intent intent = new Intent(this, ChangesList.class);
                        intent.putExtra("ShowDialogOnExit", false);
                        Action a = new DefaultAction(intent, ShipmentListFragment.OptionsItem.Changes, getResources().getString(R.string.changes));
                        // Changes are required exactly when the next status asks for them.
                        a.setRequired(mShipment.getNextStatus() == null ? false
                                : nStatus.getSHS_Changes());
                        ActionDialogActivity.actions.add(a);

                    }

                    // Offered only when the shipment has queries to answer for this status. inSend
                    // is true on this path, because the outer condition already requires a pickup
                    // or delivery status, so the action is required.
                    if (query && mShipment.hasQueriesToAnswer(nStatus)) {
                        List<Shipment> shipments2 = new ArrayList<Shipment>();
                        shipments2.add(mShipment);
                        QueryList.shipments = shipments2;
                        QueryList.nextStatus = nStatus;
                        Intent intent = new Intent(ShipmentDetailViewPager.this, QueryList.class);
                        intent.putExtra("ShowDialogOnExit", false);
                        Action a = new DefaultAction(intent, ShipmentListFragment.OptionsItem.Query, getResources().getString(R.string.query));
                        boolean inSend = nStatus.getSHS_Pickup() || nStatus.getSHS_Delivery();
                        a.setRequired(inSend ? true : false);
                        ActionDialogActivity.actions.add(a);
                    }

                    // A delay reason is offered for a late delivery when the customer forces one.
                    // If the shipment already carries a reason id, that reason and its comment are
                    // prefilled and the action is optional; otherwise it is required.
                    if (nStatus.getSHS_Delivery() && mShipment.isTimeAfterLatestDeliveryTime(mBinding.getServerProxy().getAdjustedTime())
                            && mShipment.getSHI_CustomerForceDelayReasonOnDelay()) {
                        Intent intent = new Intent(this, AddDelayReasonList.class);
                        intent.putExtra("ShowDialogOnExit", false);
                        Action a = new DefaultAction(intent, ShipmentListFragment.OptionsItem.AddDelayReason, getResources().getString(R.string.delay_reason));
                        if (mShipment.getSHI_TFR_Id() != 0) {
                            AddDelayReasonList.timeFailureReasonId = mShipment.getSHI_TFR_Id();
                            AddDelayReasonList.timeFailureComment = mShipment.getSHI_TimeFailureComment();
                            a.setRequired(false);
                        } else
                            a.setRequired(true);
                        ActionDialogActivity.actions.add(a);
                    }

                    // A late delivery whose customer forces damage recording gets the damage
                    // action created with true as its second argument. Otherwise the damages
                    // permission adds it with false.
                    if (nStatus.getSHS_Delivery() && mShipment.isTimeAfterLatestDeliveryTime(mBinding.getServerProxy().getAdjustedTime()) && mShipment.getSHI_CustomerForceDamageOnDelay()) {
                        DamagePropertiesSubList.damagePackageList = mShipment.getDamagePackages();
                        ActionDialogActivity.actions.add(ShipmentActionCreator.getAction(this, true, Damage.class,
                                getResources().getString(R.string.damage), ShipmentListFragment.OptionsItem.Damages));
                    } else {
                        if (damages) {
                            DamagePropertiesSubList.damagePackageList = mShipment.getDamagePackages();
                            ActionDialogActivity.actions.add(ShipmentActionCreator.getAction(this, false, Damage.class,
                                    getResources().getString(R.string.damage), ShipmentListFragment.OptionsItem.Damages));
                        }
                    }

                    // Loose items need their permission and at least one loose item type.
                    // forceSetLooseItemValue decides whether the action is required.
                    if (looseItems && !dc.getLooseItemTypes().isEmpty()) {
                        boolean pickup = nStatus.getSHS_Pickup();
                        boolean delivery = nStatus.getSHS_Delivery();

                        Intent intent = new Intent(this, ChangeableItemsList.class);
                        boolean forceSetValue = mShipment.forceSetLooseItemValue(pickup, delivery, dc, 0);
                        ChangeableItemsList.shipment = mShipment;
                        // The supplier captures the pickup and delivery flags of the next status
                        // and leaves out revoked or rejected items.
                        ChangeableItemsList.looseItems = () -> {
                            List<com.evvatro.driver.shipment.LooseItem> lis = new ArrayList<>();
                            for (com.evvatro.driver.syncdata.LooseItem li : mShipment.getLooseItems()) {
                                if (!li.getRevoked() && !li.getDLB_SCA_Rejected(dc))
                                    lis.add(new com.evvatro.driver.shipment.LooseItem(li, null, pickup, delivery));
                            }
                            return lis;
                        };
                        Action a = new DefaultAction(intent, ShipmentListFragment.OptionsItem.LooseItems, getResources().getString(R.string.loose_items));
                        a.setRequired(forceSetValue);
                        ActionDialogActivity.actions.add(a);
                    }

                    // For each lock at the delivery address when delivering, or at the pickup
                    // address when picking up, an optional unlock action named after the lock is
                    // added. The delivery case is checked first.
                    if (mShipment.get_Locks() != null && !mShipment.get_Locks().isEmpty()) {

                        for (Lock _lock : mShipment.get_Locks()) {

                            if (nStatus.getSHS_Delivery() && mShipment.getAddressTo().getADR_Id() == _lock.getLOC_ADR_Id()) {
                                Intent unlock = new Intent(ShipmentDetailViewPager.this, LockHandler.class);
                                unlock.putExtra("lockdata", _lock.getLockData());
                                Action a = new DefaultAction(unlock, ShipmentListFragment.OptionsItem.UnLock, getResources().getString(R.string.unlock) + " " + _lock.getLOC_LockName());
                                a.setRequired(false);
                                ActionDialogActivity.actions.add(a);
                            } else if (nStatus.getSHS_Pickup() && mShipment.getAddressFrom().getADR_Id() == _lock.getLOC_ADR_Id()) {
                                Intent unlock = new Intent(ShipmentDetailViewPager.this, LockHandler.class);
                                unlock.putExtra("lockdata", _lock.getLockData());
                                Action a = new DefaultAction(unlock, ShipmentListFragment.OptionsItem.UnLock, getResources().getString(R.string.unlock) + " " + _lock.getLOC_LockName());
                                a.setRequired(false);
                                ActionDialogActivity.actions.add(a);
                            }
                        }
                    }
                    // Early pickup warning. It applies to the shipment with SHI_Order 1 that has
                    // the warn flag and is picked up before its earliest pickup time. The warning
                    // dialog then opens ActionDialogActivity itself; otherwise the action dialog
                    // opens directly.
                    if (nStatus.getSHS_Pickup() && mShipment.getSHI_WarnIfEarlyPickup() && mShipment.getSHI_Order() == 1
                            && mBinding.getServerProxy().getAdjustedTime().before(mShipment.getSHI_EarliestPickUpDateTime())) {
                        earlyPickUpWarning(mShipment.getNextStatus(), mShipment);
                    } else {

                        Intent intent = new Intent(this, ActionDialogActivity.class);
                        intent.putExtra("Title", R.string.additional_changes);
                        intent.putExtra("disable_cancel_btn", false);
                        ActionDialogActivity.shipment = mShipment;
                        ActionDialogActivity.selectedStatus = mShipment.getNextStatus();
                        setStatusResultLauncher.launch(intent);
                    }
                } else {
                    // No side action applies, so the next status is set right away.
                    mBinding.getServerProxy().setNextStatus(mShipment);
                    return false;
                }
            } else if (item.getGroupId() == ShipmentListFragment.OptionsItem.SelectStatus.ordinal()) {

                // The submenu header was added with item id 0, so clicking it fails the test above
                // 0. Side actions are used only for a shipment that is accepted, picked up or
                // being delivered, and only when POD, add service, changes or SMS is allowed;
                // otherwise the click does nothing.
                if (item.getItemId() > 0 && (mShipment.getCurrentStatus().getSHS_Accepted()
                        || mShipment.getCurrentStatus().getSHS_Pickup() || mShipment
                        .getCurrentStatus().getSHS_Delivery())
                        && (proofOfDelivery || addService || changes || sendSmsSignature)) {
                    ShipmentStatus nStatus = null;
                    // Only user-selectable statuses count. An item id not among them ends the
                    // click.
                    for (ShipmentStatus status : mShipment.getShipmentStatus()) {
                        if (status.getSHS_UserOption())
                            if (status.getSHS_Id() == item.getItemId()) {
                                nStatus = status;
                                break;
                            }
                    }

                    if (nStatus == null) {
                        return true;
                    }

                    // A rejected status goes through the reject flow instead of the action dialog.
                    if (nStatus.getSHS_Rejected()) {
                        RejectShipment(nStatus);
                        return false;
                    } else {
                        List<Shipment> shipments = new ArrayList<>();
                        shipments.add(mShipment);
                        boolean hubDelivery = mShipment.isAddressToHub();
                        ActionDialogActivity.actions = new ArrayList<>();
                        if (proofOfDelivery && (!showPodonlyAtFinaldelivery || (nStatus.getSHS_Delivery() && !hubDelivery))) {

                            ProofOfDelivery.loadDefaultPodTypes(mBinding.getServerProxy().getDataContainer().getDefaultPodTypes(), nStatus.getSHS_Pickup());
                            ProofOfDelivery.setShipmentList(shipments);

                            Intent intent = new Intent(this, ProofOfDelivery.class);
                            intent.putExtra("StackTrace", Util.getStackTrace(new Throwable()));
                            intent.putExtra("DialogOnExit", false);
                            Action a = new DefaultAction(intent, ShipmentListFragment.OptionsItem.Pod, getResources().getString(R.string.proof_of_delivery));
                            a.setRequired(ProofOfDelivery.isPodRequiredForStatus(nStatus, mShipment));
                            ActionDialogActivity.actions.add(a);
                        }

                        if (sendSmsSignature && (!showPodonlyAtFinaldelivery || (nStatus.getSHS_Delivery() && !hubDelivery))) {
                            // The same link as for the next status, built only when both the base
                            // address and the guid are present.
                            String basicUrl = Setting.getString("InternetBaseAddress", dc.getSettings(), "");
                            String orderGuid = mShipment.getSHI_OrderGuid();
                            if (!TextUtils.isEmpty(basicUrl) && !TextUtils.isEmpty(orderGuid)) {
                                String bUrl = basicUrl + (basicUrl.endsWith("/") ? "" : "/");
                                String url = bUrl + "TT/?keyword=" + orderGuid + "&showSearch=false";
                                String mobile = mShipment.getAddressTo().getADR_Phone();
                                Intent intent = new Intent(this, SmsSignature.class);
                                intent.putExtra("url", url);
                                intent.putExtra("phone", mobile);
                                Action action = new DefaultAction(intent, ShipmentListFragment.OptionsItem.SmsSignature, getResources().getString(R.string.sms_signature));
                                action.setRequired(false);
                                ActionDialogActivity.actions.add(action);
                            }
                        }

                        ShipmentCustomer customer = dc.getShipmentCustomerWithId(mShipment.getSHI_CustomerId());
                        if (customer != null) {
                            boolean forceCheckDel = customer.getCUS_ForceFreightBillCheckDelivery();
                            boolean forceCheckPickup = customer.getCUS_ForceFreightBillCheckPickup();
                            boolean checkDel = customer.getCUS_FreightBillCheckDelivery();
                            boolean checkPickup = customer.getCUS_FreightBillCheckPickup();
                            int digCalcType = customer.getCUS_CDC_Id_FreightBillCheckMobile();
                            int freightBillLenth = customer.getCUS_FreightBillNumberLength();

                            FreightbillCheck.shipment = null;

                            boolean allPickUpAndDel = (mShipment.getShipmentType() == Shipment.ShipmentType.Pickup && nStatus.getSHS_Pickup()) ||
                                    (mShipment.getShipmentType() == Shipment.ShipmentType.Delivery && nStatus.getSHS_Delivery()) ||
                                    (mShipment.getShipmentType() == Shipment.ShipmentType.PointToPoint && (nStatus.getSHS_Pickup() || nStatus.getSHS_Delivery())) ||
                                    Setting.getBoolean("CheckFreightBillAtAllPickUpAndDelivery", dc.getSettings(), false);

                            if ((nStatus.getSHS_Pickup() && (forceCheckPickup || checkPickup)) || nStatus.getSHS_Delivery() && (forceCheckDel || checkDel)) {
                                if (allPickUpAndDel) {
                                    FreightbillCheck.shipment = mShipment;
                                    Intent intent = new Intent(this, FreightbillCheck.class);
                                    intent.putExtra("forceCheck", nStatus.getSHS_Pickup() ? forceCheckPickup : forceCheckDel);
                                    intent.putExtra("check", nStatus.getSHS_Pickup() ? checkPickup : checkDel);
                                    intent.putExtra("checkdigitcalculationtype", digCalcType);
                                    intent.putExtra("freightbillnumberlength", freightBillLenth);

                                    Action freight = new DefaultAction(intent, ShipmentListFragment.OptionsItem.CheckFreightBill, getResources().getString(R.string.check_freightbillnumber));
                                    freight.setRequired(true);
                                    ActionDialogActivity.actions.add(freight);
                                }
                            }
                        }

                        if (addService) {
                            AddServicesList.shipment = mShipment;
                            ActionDialogActivity.actions.add(ShipmentActionCreator.getAction(this, false, AddServicesList.class,
                                    getResources().getString(R.string.add_services), ShipmentListFragment.OptionsItem.AddService));
                        }
                        if (changes) {
                            ChangesList.shipment = mShipment;
                            Intent intent = new Intent(this, ChangesList.class);
                            intent.putExtra("ShowDialogOnExit", false);
                            Action a = new DefaultAction(intent, ShipmentListFragment.OptionsItem.Changes, getResources().getString(R.string.changes));
                            // nStatus is not null at this point, so the required flag follows the
                            // status's changes flag.
                            a.setRequired(nStatus == null ? false
                                    : nStatus.getSHS_Changes());
                            ActionDialogActivity.actions.add(a);
                        }

                        // Unlike the next-status path, any query on the shipment is enough here.
                        // The action is required when the status is a pickup or a delivery.
                        if (query) {
                            if (!mShipment.getShipmentQuery().isEmpty()) {
                                List<Shipment> shipments2 = new ArrayList<Shipment>();
                                shipments2.add(mShipment);
                                QueryList.shipments = shipments2;
                                QueryList.nextStatus = nStatus;
                                Intent intent = new Intent(ShipmentDetailViewPager.this, QueryList.class);
                                intent.putExtra("ShowDialogOnExit", false);
                                Action a = new DefaultAction(intent, ShipmentListFragment.OptionsItem.Query, getResources().getString(R.string.query));
                                boolean inSend = nStatus.getSHS_Pickup() || nStatus.getSHS_Delivery();
                                a.setRequired(inSend ? true : false);
                                ActionDialogActivity.actions.add(a);
                            }
                        }

                        if (nStatus != null && nStatus.getSHS_Delivery() && mShipment.isTimeAfterLatestDeliveryTime(mBinding.getServerProxy().getAdjustedTime())
                                && mShipment.getSHI_CustomerForceDelayReasonOnDelay()) {
                            Intent intent = new Intent(this, AddDelayReasonList.class);
                            intent.putExtra("ShowDialogOnExit", false);
                            Action a = new DefaultAction(intent, ShipmentListFragment.OptionsItem.AddDelayReason, getResources().getString(R.string.delay_reason));
                            if (mShipment.getSHI_TFR_Id() != 0) {
                                AddDelayReasonList.timeFailureReasonId = mShipment.getSHI_TFR_Id();
                                AddDelayReasonList.timeFailureComment = mShipment.getSHI_TimeFailureComment();
                                a.setRequired(false);
                            } else
                                a.setRequired(true);
                            ActionDialogActivity.actions.add(a);
                        }

                        if (nStatus != null && nStatus.getSHS_Delivery() && mShipment.isTimeAfterLatestDeliveryTime(mBinding.getServerProxy().getAdjustedTime())
                                && mShipment.getSHI_CustomerForceDamageOnDelay()) {
                            DamagePropertiesSubList.damagePackageList = mShipment.getDamagePackages();
                            ActionDialogActivity.actions.add(ShipmentActionCreator.getAction(this, true, Damage.class,
                                    getResources().getString(R.string.damage), ShipmentListFragment.OptionsItem.Damages));
                        } else {
                            if (damages) {
                                DamagePropertiesSubList.damagePackageList = mShipment.getDamagePackages();
                                ActionDialogActivity.actions.add(ShipmentActionCreator.getAction(this, false, Damage.class,
                                        getResources().getString(R.string.damage), ShipmentListFragment.OptionsItem.Damages));
                            }
                        }

                        if (mShipment.get_Locks() != null && !mShipment.get_Locks().isEmpty()) {

                            for (Lock _lock : mShipment.get_Locks()) {

                                if (nStatus.getSHS_Delivery() && mShipment.getAddressTo().getADR_Id() == _lock.getLOC_ADR_Id()) {
                                    Intent unlock = new Intent(ShipmentDetailViewPager.this, LockHandler.class);
                                    unlock.putExtra("lockdata", _lock.getLockData());
                                    Action a = new DefaultAction(unlock, ShipmentListFragment.OptionsItem.UnLock, getResources().getString(R.string.unlock) + " " + _lock.getLOC_LockName());
                                    a.setRequired(false);
                                    ActionDialogActivity.actions.add(a);
                                } else if (nStatus.getSHS_Pickup() && mShipment.getAddressFrom().getADR_Id() == _lock.getLOC_ADR_Id()) {
                                    Intent unlock = new Intent(ShipmentDetailViewPager.this, LockHandler.class);
                                    unlock.putExtra("lockdata", _lock.getLockData());
                                    Action a = new DefaultAction(unlock, ShipmentListFragment.OptionsItem.UnLock, getResources().getString(R.string.unlock) + " " + _lock.getLOC_LockName());
                                    a.setRequired(false);
                                    ActionDialogActivity.actions.add(a);
                                }
                            }
                        }

                        if (looseItems && !dc.getLooseItemTypes().isEmpty()) {
                            Intent intent = new Intent(this, ChangeableItemsList.class);
                            // Unlike the next-status path, this branch also passes a Title extra
                            // and sets ChangeableItemsList.cls.
                            intent.putExtra("Title", R.string.loose_items);
                            boolean pickup = nStatus.getSHS_Pickup();
                            boolean delivery = nStatus.getSHS_Delivery();
                            boolean forceSetValue = mShipment.forceSetLooseItemValue(pickup, delivery, dc, 0);
                            ChangeableItemsList.shipment = mShipment;
                            ChangeableItemsList.looseItems = () -> {
                                List<com.evvatro.driver.shipment.LooseItem> lis = new ArrayList<>();
                                for (com.evvatro.driver.syncdata.LooseItem li : mShipment.getLooseItems()) {
                                    if (!li.getRevoked() && !li.getDLB_SCA_Rejected(dc))
                                        lis.add(new com.evvatro.driver.shipment.LooseItem(li, null, pickup, delivery));
                                }
                                return lis;
                            };
                            // cls is set to a new LooseItem, the same kind of object the supplier
                            // returns.
                            ChangeableItemsList.cls = new com.evvatro.driver.shipment.LooseItem();
                            Action a = new DefaultAction(intent, ShipmentListFragment.OptionsItem.LooseItems, getResources().getString(R.string.loose_items));
                            a.setRequired(forceSetValue);
                            ActionDialogActivity.actions.add(a);
                        }


                        // The same early pickup check as for the next status. The warning dialog
                        // launches ActionDialogActivity itself, so the handler returns here.
                        if (nStatus.getSHS_Pickup() && mShipment.getSHI_WarnIfEarlyPickup() && mShipment.getSHI_Order() == 1
                                && mBinding.getServerProxy().getAdjustedTime().before(mShipment.getSHI_EarliestPickUpDateTime())) {
                            earlyPickUpWarning(nStatus, mShipment);
                            return false;
                        }

                        Intent intent = new Intent(this, ActionDialogActivity.class);
                        intent.putExtra("Title", R.string.additional_changes);
                        ActionDialogActivity.shipment = mShipment;
                        ActionDialogActivity.selectedStatus = nStatus;

                        setStatusResultLauncher.launch(intent);


                    }
                } else
                    return false;
            } else {
                if (item.getGroupId() == ShipmentListFragment.OptionsItem.Reject.ordinal()) {

                    // The user-selectable rejected status whose id matches the item id is used.
                    // Without one the click does nothing.
                    for (ShipmentStatus status : mShipment.getShipmentStatus()) {
                        if (status.getSHS_UserOption() && status.getSHS_Rejected() && status.getSHS_Id() == item.getItemId()) {
                            RejectShipment(status);
                            return false;
                        }
                    }
                } else if (item.getGroupId() == ShipmentListFragment.OptionsItem.Pod.ordinal()) {
                    Intent intent = new Intent(this, ProofOfDelivery.class);
                    intent.putExtra("StackTrace", Util.getStackTrace(new Throwable()));
                    List<Shipment> shipments = new ArrayList<>();
                    shipments.add(mShipment);
                    // true is passed while the pickup status still lies ahead of the current one.
                    // Example: pickup order 3 with current order 2 passes true; a current order of
                    // 3 or more passes false.
                    ProofOfDelivery.loadDefaultPodTypes(mBinding.getServerProxy().getDataContainer().getDefaultPodTypes(), mShipment.getPickUpStatusOrder() > mShipment.getCurrentStatusOrder());
                    ProofOfDelivery.setShipmentList(shipments);

                    podResultLauncher.launch(intent);

                } else if (item.getGroupId() == ShipmentListFragment.OptionsItem.Articles.ordinal()) {
                    Intent intent2 = new Intent(this, ChangeableItemsList.class);
                    intent2.putExtra("Title", R.string.articles);
                    ChangeableItemsList.shipment = mShipment;
                    ChangeableItemsList.priceItems = () -> {
                        List<PriceItem> pis = new ArrayList<>();
                        for (ShipmentPriceItem pi : mShipment.getShipmentPriceItem())
                            if (pi.getSPI_Active() && !pi.getSPI_SCA_Rejected(dc))
                                pis.add(new PriceItem(pi, null));
                        return pis;
                    };
                    // cls is set to a new PriceItem, matching the items the supplier returns.
                    ChangeableItemsList.cls = new PriceItem();

                    articlesResultLauncher.launch(intent2);
                } else if (item.getGroupId() == ShipmentListFragment.OptionsItem.Packages.ordinal()) {
                    Intent intent2 = new Intent(this, ChangeableItemsList.class);
                    intent2.putExtra("Title", R.string.packages);
                    ChangeableItemsList.shipment = mShipment;
                    ChangeableItemsList.packageItems = () -> {
                        List<com.evvatro.driver.shipment.Package> pis = new ArrayList<>();
                        // Packages that are revoked, abandoned or rejected according to dc are
                        // left out.
                        for (ShipmentPackage sp : mShipment.getShipmentPackage())
                            if (!sp.getSPA_Revoked() && !sp.getSPA_Abandoned() && !sp.getSPA_SCA_Rejected(dc))
                                pis.add(new com.evvatro.driver.shipment.Package(sp, null));
                        return pis;
                    };
                    ChangeableItemsList.cls = new com.evvatro.driver.shipment.Package();

                    packagesResultLauncher.launch(intent2);
                } else if (item.getGroupId() == ShipmentListFragment.OptionsItem.Attachments.ordinal()) {
                    Intent intent3 = new Intent(this, ChangeableItemsList.class);
                    String baseAddress = Setting.getString("InternetBaseAddress", dc.getSettings(), "");
                    // The URL extra is the base address, one slash, then
                    // Report/TTShowAttachment?Id=. An empty base address therefore yields
                    // /Report/TTShowAttachment?Id=.
                    String url = baseAddress + (baseAddress.endsWith("/") ? "" : "/") + "Report/TTShowAttachment?Id=";
                    intent3.putExtra("Title", R.string.attachment);
                    intent3.putExtra("URL", url);
                    intent3.putExtra("baseAddress", baseAddress);
                    ChangeableItemsList.shipment = mShipment;
                    ChangeableItemsList.attachmentItems = () -> {
                        List<Attachment> items = new ArrayList<>();
                        for (ShipmentAttachment attachment : mShipment.getShipmentAttachment())
                            if (attachment != null && !attachment.getDEA_Revoked()) {
                                items.add(new Attachment(attachment, null));
                            }
                        return items;
                    };
                    ChangeableItemsList.cls = new Attachment();

                    attachmentsResultLauncher.launch(intent3);
                } else if (item.getGroupId() == ShipmentListFragment.OptionsItem.Damages.ordinal()) {

                    Intent intent3 = new Intent(this, ChangeableItemsList.class);
                    intent3.putExtra("Title", R.string.damages);
                    ChangeableItemsList.shipment = mShipment;
                    ChangeableItemsList.damageItems = () -> {
                        List<Damage> items = new ArrayList<>();
                        for (ShipmentDamage damage : mShipment.getShipmentDamage())
                            if (damage.getSDA_Active() && !damage.getSPI_SDA_Rejected(dc) && damage.getSDA_DDT_AvailableInMobile()) {
                                items.add(new Damage(damage, null));
                            }
                        return items;
                    };
                    ChangeableItemsList.cls = new Damage();
                    intent3.putExtra("CreateShipmentChange", false);
                    damagesResultLauncher.launch(intent3);

                } else if (item.getGroupId() == ShipmentListFragment.OptionsItem.LooseItems.ordinal()) {
                    Intent intent3 = new Intent(this, ChangeableItemsList.class);
                    intent3.putExtra("Title", R.string.loose_items);
                    ChangeableItemsList.shipment = mShipment;
                    ChangeableItemsList.looseItems = () -> {
                        List<com.evvatro.driver.shipment.LooseItem> lis = new ArrayList<>();
                        for (com.evvatro.driver.syncdata.LooseItem li : mShipment.getLooseItems()) {
                            if (!li.getRevoked() && !li.getDLB_SCA_Rejected(dc))
                                lis.add(new com.evvatro.driver.shipment.LooseItem(li, null, false, false));
                        }
                        return lis;
                    };
                    ChangeableItemsList.cls = new com.evvatro.driver.shipment.LooseItem();

                    looseItemsResultLauncher.launch(intent3);
                } else if (item.getGroupId() == ShipmentListFragment.OptionsItem.AddService.ordinal()) {
                    Intent intent2 = new Intent(this, AddServicesList.class);
                    AddServicesList.shipment = mShipment;
                    addServiceResultLauncher.launch(intent2);
                } else if (item.getGroupId() == ShipmentListFragment.OptionsItem.Changes.ordinal()) {
                    Intent intent2 = new Intent(this, ChangesList.class);
                    ChangesList.shipment = mShipment;
                    changesResultLauncher.launch(intent2);
                } else if (item.getGroupId() == ShipmentListFragment.OptionsItem.GiveAway.ordinal()) {
                    Resources.giveAwayShipmentChooser(this, mBinding, mShipment);
                } else if (item.getGroupId() == ShipmentListFragment.OptionsItem.SelectStatusOmex.ordinal()) {
                    // The chooser reports back through onHubChoosen on this activity, with the
                    // selected ids and shipments.
                    Resources res = new Resources();
                    res.setOnHubChoosenListener(this);
                    List<Shipment> ships = new ArrayList<>();
                    ships.add(mShipment);
                    res.chooseHUB(this, mBinding, ships);
                } else if (item.getGroupId() == ShipmentListFragment.OptionsItem.Print.ordinal()) {
                    // Printing uses the Bluetooth printer address saved in the default
                    // preferences. On API S and later, when an address is saved but
                    // BLUETOOTH_CONNECT is not granted, the permission is requested instead of
                    // printing.
                    String sPrinterAd = PreferenceManager.getDefaultSharedPreferences(this).getString("bluetoothPrinter", "");
                    if (!TextUtils.isEmpty(sPrinterAd) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ActivityCompat.checkSelfPermission(Util.getApplicationContext(), Manifest.permission.BLUETOOTH_CONNECT)
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_CONNECT}, 0);
                    } else {
                        Util.print(this, getResources(), mBinding, mShipment, sPrinterAd);
                    }
                } else if (item.getGroupId() == ShipmentListFragment.OptionsItem.AddImage.ordinal()) {
                    selectImageOrGallery();
                } else if (item.getGroupId() == ShipmentListFragment.OptionsItem.AddPackageByScanning.ordinal()) {
                    // Hands SHI_Id back to the screen that started this one as an OK result, then
                    // closes.
                    Intent intent = new Intent();
                    intent.putExtra("SHI_Id", mShipment.getSHI_Id());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
            return false;
        });

        // The menu is rebuilt from scratch every time it opens.
        Menu m = popup.getMenu();
        m.clear();

        // A revoked shipment offers only the confirm item, and only until the revocation is
        // confirmed. Nothing else is added.
        if (mShipment.isSAS_Revoked()) {
            if (!mShipment.isSAS_RevokedConfirmed()) {
                m.add(ShipmentListFragment.OptionsItem.ConfirmRevoked.ordinal(),
                        ShipmentListFragment.OptionsItem.ConfirmRevoked.ordinal(), 0,
                        getString(ShipmentListFragment.OptionsItem.ConfirmRevoked.getResName()));
            }
        } else {

            // The next status is offered as a direct item. A pickup or delivery step appears only
            // when manual status changes of that kind are allowed.
            if (mShipment.getNextStatus() != null) {

                if (mShipment.getNextStatus().getSHS_Pickup()) {
                    if (manualPickUp)
                        m.add(ShipmentListFragment.OptionsItem.SetStatus.ordinal(),
                                ShipmentListFragment.OptionsItem.SetStatus.ordinal(), 0,
                                mShipment.getNextStatus().getSHS_Name());
                } else if (mShipment.getNextStatus().getSHS_Delivery()) {
                    if (manualDelivery)
                        m.add(ShipmentListFragment.OptionsItem.SetStatus.ordinal(),
                                ShipmentListFragment.OptionsItem.SetStatus.ordinal(), 0,
                                mShipment.getNextStatus().getSHS_Name());
                } else {
                    m.add(ShipmentListFragment.OptionsItem.SetStatus.ordinal(),
                            ShipmentListFragment.OptionsItem.SetStatus.ordinal(), 0,
                            mShipment.getNextStatus().getSHS_Name());
                }
                // Static state of the action screens is reset on each build, so the result
                // launchers do not pick up leftovers from an earlier shipment.
                ProofOfDelivery.clear();
                AddServicesList.clear();
                ChangesList.clear();
                QueryList.clear();
            }

            // Submenu for choosing any user-selectable status. Its position comes from the order
            // setting, default 99.
            if (Setting.getBoolean(Setting.Permission.SetArbitraryStatus, dc.getSettings(), true) && (mShipment.getCurrentStatus().getSHS_Accepted()
                    || mShipment.getCurrentStatus().getSHS_Pickup() || mShipment
                    .getCurrentStatus().getSHS_Delivery())) {
                SubMenu sub = m.addSubMenu(ShipmentListFragment.OptionsItem.SelectStatus.ordinal(),
                        0, Setting.getInteger(Setting.Order.SetArbitraryStatus, dc.getSettings(), 99),
                        getString(ShipmentListFragment.OptionsItem.SelectStatus.getResName()));

                for (ShipmentStatus status : mShipment.getShipmentStatus()) {
                    if (status.getSHS_UserOption()) {
                        if (mShipment.getCurrentStatus().getSHS_Accepted()
                                || mShipment.getCurrentStatus().getSHS_Pickup() || mShipment
                                .getCurrentStatus().getSHS_Delivery()) {
                            // A pickup status is governed only by the pickup permission
                            if (status.getSHS_Pickup()) {
                                if (!manualPickUp)
                                    continue;
                            } else if (status.getSHS_Delivery() && !manualDelivery)
                                continue;
                        }
                        // The item id is the status id, so the click handler can find the status
                        // again.
                        sub.add(ShipmentListFragment.OptionsItem.SelectStatus.ordinal(),
                                status.getSHS_Id(), 0, status.getSHS_Name());
                    }
                }
            }

            // These items are only for a shipment that is accepted, picked up or being delivered.
            // Their order in the menu comes from the Setting.Order values, default 99.
            if (mShipment.getCurrentStatus().getSHS_Accepted() || mShipment.getCurrentStatus().getSHS_Pickup() || mShipment
                    .getCurrentStatus().getSHS_Delivery()) {

                if (Setting.getBoolean(Setting.Permission.ProofOfDelivery, dc.getSettings(),
                        true)) {
                    m.add(ShipmentListFragment.OptionsItem.Pod.ordinal(),
                            ShipmentListFragment.OptionsItem.Pod.ordinal(),
                            Setting.getInteger(Setting.Order.ProofOfDelivery, dc.getSettings(), 99),
                            getString(ShipmentListFragment.OptionsItem.Pod.getResName()));
                }
                if (Setting.getBoolean(Setting.Permission.Articles, dc.getSettings(), true)) {
                    m.add(ShipmentListFragment.OptionsItem.Articles.ordinal(),
                            ShipmentListFragment.OptionsItem.Articles.ordinal(),
                            Setting.getInteger(Setting.Order.Articles, dc.getSettings(), 99),
                            getString(ShipmentListFragment.OptionsItem.Articles.getResName()));
                }
                // Loose items need their permission, default off, and at least one loose item
                // type.
                if (Setting.getBoolean(Setting.Permission.LooseItems, dc.getSettings(), false) && !dc.getLooseItemTypes().isEmpty()) {
                    m.add(ShipmentListFragment.OptionsItem.LooseItems.ordinal(),
                            ShipmentListFragment.OptionsItem.LooseItems.ordinal(),
                            Setting.getInteger(Setting.Order.LooseItems, dc.getSettings(), 99),
                            getString(ShipmentListFragment.OptionsItem.LooseItems.getResName()));
                }
                if (Setting.getBoolean(Setting.Permission.AddService, dc.getSettings(), true)) {
                    m.add(ShipmentListFragment.OptionsItem.AddService.ordinal(),
                            ShipmentListFragment.OptionsItem.AddService.ordinal(),
                            Setting.getInteger(Setting.Order.AddService, dc.getSettings(), 99),
                            getString(ShipmentListFragment.OptionsItem.AddService.getResName()));
                }
                if (Setting.getBoolean(Setting.Permission.Changes, dc.getSettings(), true)) {
                    m.add(ShipmentListFragment.OptionsItem.Changes.ordinal(),
                            ShipmentListFragment.OptionsItem.Changes.ordinal(),
                            Setting.getInteger(Setting.Order.Changes, dc.getSettings(), 99),
                            getString(ShipmentListFragment.OptionsItem.Changes.getResName()));
                }

                if (Setting.getBoolean(Setting.Permission.Packages, dc.getSettings(), true)) {
                    m.add(ShipmentListFragment.OptionsItem.Packages.ordinal(),
                            ShipmentListFragment.OptionsItem.Packages.ordinal(),
                            Setting.getInteger(Setting.Order.Packages, dc.getSettings(), 99),
                            getString(ShipmentListFragment.OptionsItem.Packages.getResName()));
                }
                if (Setting.getBoolean(Setting.Permission.Damages, dc.getSettings(), true)) {
                    m.add(ShipmentListFragment.OptionsItem.Damages.ordinal(),
                            ShipmentListFragment.OptionsItem.Damages.ordinal(),
                            Setting.getInteger(Setting.Order.Damages, dc.getSettings(), 99),
                            getString(ShipmentListFragment.OptionsItem.Damages.getResName()));
                }
                if (Setting.getBoolean(Setting.Permission.Attachments, dc.getSettings(), false)) {
                    m.add(ShipmentListFragment.OptionsItem.Attachments.ordinal(),
                            ShipmentListFragment.OptionsItem.Attachments.ordinal(),
                            Setting.getInteger(Setting.Order.Attachments, dc.getSettings(), 99),
                            getString(ShipmentListFragment.OptionsItem.Attachments.getResName()));
                }
                if (Setting.getBoolean(Setting.Permission.Print, dc.getSettings(), true)) {
                    m.add(ShipmentListFragment.OptionsItem.Print.ordinal(),
                            ShipmentListFragment.OptionsItem.Print.ordinal(),
                            Setting.getInteger(Setting.Order.Print, dc.getSettings(), 99),
                            getString(ShipmentListFragment.OptionsItem.Print.getResName()));
                }

                if (Setting.getBoolean(Setting.Permission.AddImage, dc.getSettings(), true)) {
                    m.add(ShipmentListFragment.OptionsItem.AddImage.ordinal(),
                            ShipmentListFragment.OptionsItem.AddImage.ordinal(),
                            Setting.getInteger(Setting.Order.AddImage, dc.getSettings(), 99),
                            getString(ShipmentListFragment.OptionsItem.AddImage.getResName()));
                }

                // Added with item id 0. The click handler matches on the group id only.
                if (Setting.getAddPackageWithScanningPermission(mShipment, dc)) {
                    m.add(ShipmentListFragment.OptionsItem.AddPackageByScanning.ordinal(),
                            0,
                            Setting.getInteger(Setting.Order.AddPackageByScanning, dc.getSettings(), 99),
                            getString(ShipmentListFragment.OptionsItem.AddPackageByScanning.getResName()));
                }

                // ChangeableItemsList is reset here as well, before any list screen is opened from
                // this menu.
                ProofOfDelivery.clear();
                AddServicesList.clear();
                ChangesList.clear();
                QueryList.clear();
                ChangeableItemsList.clear();
            }

            // Give-away and delivery at terminal are offered only while the current status is not
            // completed.
            if (!mShipment.getCurrentStatus().getSHS_Completed()) {
                if (Setting.getBoolean(Setting.Permission.GiveAway, dc.getSettings(), true)) {
                    m.add(ShipmentListFragment.OptionsItem.GiveAway.ordinal(),
                            ShipmentListFragment.OptionsItem.GiveAway.ordinal(),
                            Setting.getInteger(Setting.Order.GiveAway, dc.getSettings(), 99),
                            getString(ShipmentListFragment.OptionsItem.GiveAway.getResName()));
                }
                if (Setting.getBoolean(Setting.Permission.ShipmentDeliveryAtTerminal, dc.getSettings(), true)
                        && (mShipment.getCurrentStatus().getSHS_Accepted()
                        || mShipment.getCurrentStatus().getSHS_Pickup() || mShipment
                        .getCurrentStatus().getSHS_Delivery())) {
                    m.add(ShipmentListFragment.OptionsItem.SelectStatusOmex.ordinal(),
                            ShipmentListFragment.OptionsItem.SelectStatusOmex.ordinal(),
                            Setting.getInteger(Setting.Order.ShipmentDeliveryAtTerminal, dc.getSettings(), 99),
                            getString(ShipmentListFragment.OptionsItem.SelectStatusOmex.getResName()));
                }

                // Reject items appear only before the shipment is accepted, picked up or being
                // delivered. There is one for each user-selectable rejected status, with the
                // status id as item id.
                if (!mShipment.getCurrentStatus().getSHS_Accepted()
                        && !mShipment.getCurrentStatus().getSHS_Pickup() && !mShipment
                        .getCurrentStatus().getSHS_Delivery()) {
                    for (ShipmentStatus status : mShipment.getShipmentStatus()) {
                        if (!status.getSHS_UserOption()) {
                            continue;
                        }
                        if (status.getSHS_Rejected()) {
                            m.add(ShipmentListFragment.OptionsItem.Reject.ordinal(),
                                    status.getSHS_Id(), 0, status.getSHS_Name());
                        }
                    }
                }
            }
        }

        popup.show();
        invalidateOptionsMenu();
    }

    /**
     * Sends a reject message for mShipment with the given status. When a reason is forced, a
     * dialog asks for it and keeps OK disabled until the text has non-blank content. Otherwise the
     * message goes out without a comment, and the SendRejectMessageWithoutReason setting is passed
     * as the last argument.
     */
    private void RejectShipment(final ShipmentStatus status) {
        final String statusName = status.getSHS_Name();

        Map<Shipment, ShipmentStatus> shipments = new HashMap<>();
        shipments.put(mShipment, status);

        if (Setting.getBoolean("ForceReasonWhenRejectingShipment", mBinding.getServerProxy().getDataContainer().getSettings(), false)) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(ShipmentDetailViewPager.this);
            builder.setTitle(getString(R.string.enter_reason));
            builder.setCancelable(false);
            final EditText edit = new EditText(ShipmentDetailViewPager.this);
            edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            edit.setLines(3);
            edit.setGravity(Gravity.TOP | Gravity.LEFT);
            edit.setHint(getString(R.string.enter_reason));
            builder.setView(edit);
            builder.setPositiveButton(getString(R.string.ok), (dialog2, which) -> {
                // The headline is the status name, a period, then the order number label and a
                // colon. The comment is the reason prefixed with a period and space, or empty.
                // Example: status Refused with reason late gives comment . late.
                String headline = statusName + ". " + getString(R.string.ordernumber) + ": ";
                String comment = TextUtils.isEmpty(edit.getText().toString()) ? "" : ". " + edit.getText().toString();
                mBinding.getServerProxy().sendRejectAndFreeTextMessage(headline,
                        comment, shipments, true);
            });

            builder.setNegativeButton(getString(R.string.cancel), (dialog1, which) -> dialog1.cancel());

            final AlertDialog dialog = builder.show();
            // getButton returns the button only after show(), so OK is disabled right after the
            // dialog appears.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
            edit.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (TextUtils.isEmpty(s)) {
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                        return;
                    }
                    // The text is trimmed before the check, so input of only spaces keeps OK
                    // disabled.
                    String value = s.toString().trim();
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(!value.isEmpty());
                }
            });
        } else {
            // Without a forced reason the message is sent at once with an empty comment.
            boolean canSend = Setting.getBoolean("SendRejectMessageWithoutReason", mBinding.getServerProxy().getDataContainer().getSettings(), true);
            String headline = statusName + ". " + getString(R.string.ordernumber) + ": ";
            mBinding.getServerProxy().sendRejectAndFreeTextMessage(headline, "", shipments, canSend);
        }
    }

    /**
     * Warns that the pickup comes before the earliest pickup time, shown as HH:mm in the device
     * locale. OK then continues to ActionDialogActivity with the given status and shipment. Only
     * the OK button is wired.
     */
    private void earlyPickUpWarning(ShipmentStatus nStatus, Shipment shipment) {

        AlertDialog alertDialog = new AlertDialog.Builder(ShipmentDetailViewPager.this).create();
        alertDialog.setCancelable(false);
        alertDialog.show();

        View dialogView = getLayoutInflater().inflate(R.layout.earlypickup_warning, null);

        alertDialog.getWindow().setContentView(dialogView);
        alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        ((TextView) dialogView.findViewById(R.id.tvEarlyWarningText)).setText(getString(R.string.early_warning_pickup,
                new SimpleDateFormat("HH:mm", Locale.getDefault()).format(shipment.getSHI_EarliestPickUpDateTime())));

        ((Button) dialogView.findViewById(R.id.btnOk)).setOnClickListener(v -> {
            alertDialog.dismiss();

            Intent intent = new Intent(ShipmentDetailViewPager.this, ActionDialogActivity.class);
            intent.putExtra("Title", R.string.additional_changes);
            intent.putExtra("disable_cancel_btn", false);
            ActionDialogActivity.shipment = shipment;
            ActionDialogActivity.selectedStatus = nStatus;
            setStatusResultLauncher.launch(intent);
        });
    }

    /**
     * Connection status changes need no reaction on this screen.
     */
    private void onConnectionStatusChanged(ConnectionStatusEventObject e) {
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Preparing the options menu opens the popup menu instead.
        openPopUpMenu();
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Creates the target file, exposes it through the app's FileProvider, and starts the camera
     * writing the photo into it. If the file cannot be created, the camera is not started and
     * nothing is shown.
     */
    private void CaptureImageWithCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File imageFile = null;

        try {
            imageFile = createImageFile();
        } catch (IOException ex) {
        }

        if (imageFile != null) {
            // The authority string has to match the provider declared for the app, or
            // getUriForFile throws.
            Uri photoURI = FileProvider.getUriForFile(Util.getApplicationContext(), "com.evvatro.driver.provider", imageFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            getImageWithCameraResultLauncher.launch(intent);
        }
    }

    /**
     * Creates an empty JPEG in the app's external Pictures directory. Its name is IMG_, then the
     * time as yyyyMMdd_HHmmss, then _ and the random part createTempFile adds. The path is stored
     * for the camera result handler.
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "IMG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File imageFile = File.createTempFile(imageFileName, ".jpg", storageDir);
        imageFilePath = imageFile.getAbsolutePath();
        return imageFile;
    }


    /**
     * With the gallery disabled, the camera permission check starts at once. Otherwise the user
     * chooses camera, gallery or cancel from a list.
     */
    private void selectImageOrGallery() {

        try {

            // The gallery option defaults to allowed when the setting is absent.
            boolean getPictureFromGalleryFeature = Setting.getBoolean(Setting.Permission.GetPictureFromGallery, mBinding.getServerProxy().getDataContainer().getSettings(), true);

            if (!getPictureFromGalleryFeature) {

                requestCameraPermissionLauncher.launch(Manifest.permission.CAMERA);
                return;
            }

            final CharSequence[] options = {getString(R.string.camera), getString(R.string.gallery), getString(R.string.cancel)};

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.add_image));
            builder.setItems(options, (dialog, item) -> {
                if (item == 0) {
                    dialog.dismiss();

                    requestCameraPermissionLauncher.launch(Manifest.permission.CAMERA);
                } else if (item == 1) {
                    dialog.dismiss();
                    getImageFromFileResultLauncher.launch(new Intent(Intent.ACTION_OPEN_DOCUMENT)
                            .setType("image/*")
                            .addCategory(Intent.CATEGORY_OPENABLE));
                } else if (item == 2) {
                    dialog.dismiss();
                }
            });
            builder.show();

        } catch (Exception ex) {
            // Exceptions while reading the setting or building the dialog are printed, and the
            // action is dropped.
            ex.printStackTrace();

        }


    }
}
