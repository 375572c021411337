package com.evvatro.driver.syncdata;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import com.evvatro.driver.Annotations;
import com.evvatro.driver.R;
import com.evvatro.driver.data.ObjectListWithParent;
import com.evvatro.driver.utility.Util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class Shipment extends SyncBase implements Parcelable {
    public enum StatusAddressType { Pickup, Delivery };
    public enum ShipmentType
    {
        None(R.string.none),
        PointToPoint(R.string.pointToPoint),
        Pickup(R.string.shipmenttype_pickup),
        LineHaul(R.string.lineHaul),
        Delivery(R.string.shipmenttype_delivery);

        int mResId;

        private ShipmentType(int resId) { mResId = resId; }

        public int getResId() { return mResId; }

        /**
         * Returns the localized names in the same order as values(), so index i of the array
         * matches ShipmentType.values()[i]. Reordering the constants changes which name sits at
         * which position.
         */
        static public String[] valuesWithNames(Resources resources) {
            List<String> names = new ArrayList<String>();
            for (ShipmentType type : ShipmentType.values()) {
                names.add(resources.getString(type.getResId()));
            }
            return names.toArray(new String[names.size()]);
        }
    };

    public enum ShipmentFilterType
    {
        None,
        Unconfirmed,
        Active,
        Completed
    }

    private ArrayList<ShipmentScan> _shipmentScans = new ArrayList<ShipmentScan>();

    private int _DEL_TRA_Id;
    private boolean _SAS_Revoked;
    private boolean _SAS_RevokedConfirmed;
    private int _SAS_ShortId;
    private int _SHI_ACD_Id;
    private int _SHI_ACD_OFF_Id;
    private int _SHI_ADR_Id_DeliveryFrom;
    private int _SHI_ADR_Id_DeliveryTo;
    private int _SHI_ADR_Id_From;
    private int _SHI_ADR_Id_To;
    private BigDecimal _SHI_Area;
    private Date _SHI_AutomaticEstimatedDeliveryTime;
    private Date _SHI_AutomaticEstimatedPickupTime;
    private BigDecimal _SHI_CalculatedArea;
    private BigDecimal _SHI_CalculatedExtraDimension1;
    private BigDecimal _SHI_CalculatedExtraDimension2;
    private BigDecimal _SHI_CalculatedExtraDimension3;
    private BigDecimal _SHI_CalculatedExtraDimension4;
    private BigDecimal _SHI_CalculatedExtraDimension5;
    private BigDecimal _SHI_CalculatedLoadMeter;
    private int _SHI_CalculatedPackages;
    private BigDecimal _SHI_CalculatedVolume;
    private BigDecimal _SHI_CalculatedWeight;
    private Date _SHI_Changed;
    private BigDecimal _SHI_DistanceKM;
    private int _SHI_EarliestDeliveryDateTTY_Id;
    private Date _SHI_EarliestDeliveryDateTime;
    private int _SHI_EarliestDeliveryTimeTTY_Id;
    private int _SHI_EarliestPickUpDateTTY_Id;
    private Date _SHI_EarliestPickUpDateTime;
    private int _SHI_EarliestPickUpTimeTTY_Id;
    private Date _SHI_EstimatedDeliveryTime;
    private Date _SHI_EstimatedPickupTime;
    private BigDecimal _SHI_ExtraDimension1;
    private BigDecimal _SHI_ExtraDimension2;
    private BigDecimal _SHI_ExtraDimension3;
    private BigDecimal _SHI_ExtraDimension4;
    private BigDecimal _SHI_ExtraDimension5;
    private BigDecimal _SHI_FuelUsageEnd;
    private BigDecimal _SHI_FuelUsageStart;
    private Date _SHI_LastDepartureScanTime;
    private int _SHI_LatestDeliveryDateTTY_Id;
    private Date _SHI_LatestDeliveryDateTime;
    private int _SHI_LatestDeliveryTimeTTY_Id;
    private int _SHI_LatestPickUpDateTTY_Id;
    private Date _SHI_LatestPickUpDateTime;
    private int _SHI_LatestPickUpTimeTTY_Id;
    private BigDecimal _SHI_LoadMeter;
    private BigDecimal _SHI_OdometerEnd;
    private BigDecimal _SHI_OdometerStart;
    private int _SHI_Order;
    @Annotations.ChangeableProperty(resourceId = "order_date", order = 111, ChangeType = ShipmentChangeValue.CET_ChangeElementType.SHI_OrderDate)
    private Date _SHI_OrderDate;
    private int _SHI_PLI_Id;
    private int _SHI_PLI_Id_Parent;
    private int _SHI_Packages;
    private int _SHI_RES_Id;
    private int _SHI_RES_OFF_Id;
    private int _SHI_SHI_Id_Consignment;
    private int _SHI_SHS_Id;
    private int _SHI_SMT_Id;
    private Date _SHI_ShipmentDate;
    private int _SHI_TRA_Id;
    private BigDecimal _SHI_TimeMinutes;
    private int _SHI_VHC_Id;
    private int _SHI_VHC_Id_Trailer;
    private int _SHI_VHC_OFF_Id;
    private BigDecimal _SHI_Volume;
    private BigDecimal _SHI_Weight;

    private StatusAddressType _currentStatusAddressType;
    private int _currentStatusAddressIndex;
    private ShipmentType _shipmentType;
    private ShipmentFilterType _shipmentFilterType;
    private ShipmentStatus _currentStatus;
    private ShipmentStatus _nextStatus;
    @Annotations.ChangeableProperty(resourceId = "sender", order = 103, ChangeType = ShipmentChangeValue.CET_ChangeElementType.ADR_AddrLine1, maxLength = 50, nameSettingName = "SHI_SenderReference", setterMethodName = "setAddressFromAddrLine1", getterMethodName = "getAddressFromAddrLine1")
    private Address _addressFrom;
    @Annotations.ChangeableProperty(resourceId = "receiver", order = 104, ChangeType = ShipmentChangeValue.CET_ChangeElementType.ADR_AddrLine1, maxLength = 50, nameSettingName = "SHI_ReceiverReference", setterMethodName = "setAddressToAddrLine1", getterMethodName = "getAddressToAddrLine1")
    private Address _addressTo;
    private Address _deliveryAddressFrom;
    private Address _deliveryAddressTo;

    private int _currentStatusOrder;
    private int _pickUpStatusOrder;
    private int _deliveryStatusOrder;
    private int _arrivedStatusOrder;

    private boolean _unrevoked;
    private boolean _statusAccepted;
    private boolean _statusArrived;
    private boolean _statusDelivery;
    private boolean _statusPickup;
    private boolean _statusCompleted;
    private boolean _statusConfirmed;
    private boolean _statusRejected;
    private boolean _statusRevoked;

    private int _scannedPodPackages;
    private int _driverSortOrder;
    private Date _currentStatusTime;

    private boolean _dontRegisterChanges;
    private DataContainer dataContainer;
    private boolean _newIncomingShipment;

    public void setDataContainer(DataContainer dataContainer) { this.dataContainer = dataContainer; }

    private ShipmentCustomer _ShipmentCustomer;
    /**
     * Looks the customer up once and keeps it. A null result is not cached, so the lookup is
     * retried on the next call. The container passed in is used, not the one set with
     * setDataContainer, and clearCache does not reset this value.
     */
    public ShipmentCustomer getShipmentCustomer(DataContainer dataContainer)
    {
        if(_ShipmentCustomer==null)
        { _ShipmentCustomer = dataContainer.getShipmentCustomerWithId(getSHI_CustomerId()); }

        return _ShipmentCustomer;
    }

    /**
     * Only the order date is moved. The adjusted-times flag makes a second call a no-op, so the
     * shift is never applied twice. For example, shiftMs = 3600000 moves the order date one hour
     * later.
     */
    @Override
    public void adjustTimes(long shiftMs)
    {
        if (!hasAdjustedTimes())
        {
            setSHI_OrderDate(Util.addMillisToDate(shiftMs, getSHI_OrderDate()));
            setAdjustedTimes(true);
        }
    }

    /**
     * Returns false as soon as any address, or any add service, POD, query, status log, change,
     * package or price item, still needs syncing. Null addresses and empty lists count as
     * transferred, so a bare shipment returns true.
     */
    private boolean allDataTransferred() {
        if (_addressFrom != null && _addressFrom.isSyncRequired()) {
            return false;
        }
        if (_addressTo != null && _addressTo.isSyncRequired()) {
            return false;
        }
        if (_deliveryAddressFrom != null && _deliveryAddressFrom.isSyncRequired()) {
            return false;
        }
        if (_deliveryAddressTo != null && _deliveryAddressTo.isSyncRequired()) {
            return false;
        }
        for (ShipmentAddService shipmentAddService : _shipmentAddService) {
            if (shipmentAddService.isSyncRequired()) {
                return false;
            }
        }

        for (ShipmentPod shipmentPod : _shipmentPod) {
            if (shipmentPod.isSyncRequired()) {
                return false;
            }
        }

        for (ShipmentQuery shipmentQuery : _shipmentQuery) {
            if (shipmentQuery.isSyncRequired()) {
                return false;
            }
        }

        for (ShipmentStatusLog shipmentStatusLog : _shipmentStatusLog) {
            if (shipmentStatusLog.isSyncRequired()) {
                return false;
            }
        }

        for (ShipmentChange shipmentChange : _shipmentChange) {
            if (shipmentChange.isSyncRequired()) {
                return false;
            }
        }

        for (ShipmentPackage shipmentPackage : _shipmentPackage) {
            if (shipmentPackage.isSyncRequired()) {
                return false;
            }
        }
        for (ShipmentPriceItem shipmentPriceItem : _shipmentPriceItem) {
            if (shipmentPriceItem.isSyncRequired()) {
                return false;
            }
        }
        return true;
    }

    /**
     * The base class clears this shipment's own changes first. Owned addresses and child lists are
     * cleared only when deep is true, and each child receives the same type and depth.
     */
    @Override
    public void clearChanges(TypeOfClearChanges typeOfClearChanges, boolean deep) {
        super.clearChanges(typeOfClearChanges, deep);
        if (deep)
        {
            if (_addressFrom != null)
            {
                _addressFrom.clearChanges(typeOfClearChanges, deep);
            }
            if (_addressTo != null)
            {
                _addressTo.clearChanges(typeOfClearChanges, deep);
            }
            if (_deliveryAddressFrom != null)
            {
                // A delivery address equal to the sender address was already cleared just above.
                // It is skipped so it is not cleared a second time.
                if (_deliveryAddressFrom.equals(_addressFrom))
                {
                    // Was already cleared
                }
                else
                {
                    _deliveryAddressFrom.clearChanges(typeOfClearChanges, deep);
                }
            }
            if (_deliveryAddressTo != null)
            {
                // The same rule applies here: a delivery address equal to the receiver address has
                // already been cleared.
                if (_deliveryAddressTo.equals(_addressTo))
                {
                    // Was already cleared
                }
                else
                {
                    _deliveryAddressTo.clearChanges(typeOfClearChanges, deep);
                }
            }

            for (ShipmentAddService shipmentAddService : _shipmentAddService)
            {
                shipmentAddService.clearChanges(typeOfClearChanges, deep);
            }
            for (ShipmentDamage shipmentDamage : _shipmentDamage)
            {
                shipmentDamage.clearChanges(typeOfClearChanges, deep);
            }
            for (ShipmentStatusLog shipmentStatusLog : _shipmentStatusLog)
            {
                shipmentStatusLog.clearChanges(typeOfClearChanges, deep);
            }
            for (ShipmentChange shipmentChange : _shipmentChange)
            {
                shipmentChange.clearChanges(typeOfClearChanges, deep);
            }

            for (ShipmentPackage shipmentPackage : _shipmentPackage)
            {
                shipmentPackage.clearChanges(typeOfClearChanges, deep);
            }

            for (ShipmentPod shipmentPod : _shipmentPod)
            {
                shipmentPod.clearChanges(typeOfClearChanges, deep);
            }

            for (ShipmentQuery shipmentQuery : _shipmentQuery)
            {
                shipmentQuery.clearChanges(typeOfClearChanges, deep);
            }

            for (ShipmentPriceItem shipmentPriceItem : _shipmentPriceItem)
            {
                shipmentPriceItem.clearChanges(typeOfClearChanges, deep);
            }

            for (ShipmentAddServiceType shipmentAddServiceType : _shipmentAddServiceType)
            {
                shipmentAddServiceType.clearChanges(typeOfClearChanges, deep);
            }

            for (ShipmentArticle shipmentArticle : _shipmentArticle)
            {
                shipmentArticle.clearChanges(typeOfClearChanges, deep);
            }

            for (ShipmentPodType sh : _shipmentPodType)
            {
                sh.clearChanges(typeOfClearChanges, deep);
            }

            for (ShipmentPodSuggestion sh : _shipmentPodSuggestion)
            {
                sh.clearChanges(typeOfClearChanges, deep);
            }

            for (ShipmentStatus sh : _shipmentStatus)
            {
                sh.clearChanges(typeOfClearChanges, deep);
            }

            for (ShipmentProject sh : _shipmentProject)
            { sh.clearChanges(typeOfClearChanges, deep); }

            for (ShipmentAttachment sh : _shipmentAttachment)
            { sh.clearChanges(typeOfClearChanges, deep); }

            for (ContainerItem sh : _containerItem)
            { sh.clearChanges(typeOfClearChanges, deep); }

            for (LooseItem sh : _looseItem)
            { sh.clearChanges(typeOfClearChanges, deep); }

            for (Lock l : _Lock)
            { l.clearChanges(typeOfClearChanges, deep); }
        }
    }

    /**
     * Recalculates the derived status, address type, shipment type and filter type in a fixed
     * order, starting with the current status. The cached customer is left alone.
     */
    public void clearCache()
    {
        calculateCurrentStatus();
        calculateNextStatus();
        calculateShipmentStatusInformation();
        calculateCurrentStatusAddressType();
        calculateShipmentType();
        calculateShipmentFilterType();
    }

    /**
     * Has an effect only when recursive is true. Packages are called with false, so clearing stops
     * one level below the shipment.
     */
    public void clearScanStatusCache(boolean recursive) {
        if (recursive) {
            for (ShipmentPackage shipmentPackage : _shipmentPackage) {
                shipmentPackage.clearScanStatusCache(false);
            }
        }
    }

    /**
     * Requires a sender address, because the result of getAddressFrom is dereferenced without a
     * check. The ChangeableProperty on _addressFrom names this getter and its setter by string, so
     * renaming them means updating the annotation too.
     */
    public String getAddressFromAddrLine1()
    {
        return getAddressFrom().getADR_AddrLine1();
    }

    public void setAddressFromAddrLine1(String sender)
    {
        getAddressFrom().setADR_AddrLine1(sender);
    }

    /**
     * Requires a receiver address. It is named by string in the annotation on _addressTo, together
     * with setAddressToAddrLine1.
     */
    public String getAddressToAddrLine1()
    {
        return getAddressTo().getADR_AddrLine1();
    }

    public void setAddressToAddrLine1(String receiver)
    {
        getAddressTo().setADR_AddrLine1(receiver);
    }

    public Address getAddressFrom()
    {
        return _addressFrom;
    }

    public Address getAddressTo()
    {
        return _addressTo;

    }

    /**
     * Any hub id other than zero counts, and a missing receiver address gives false.
     */
    public boolean isAddressToHub() {
        return (getAddressTo() != null && getAddressTo().getADR_HUB_Id() != 0);
    }

    /**
     * Returns null when there is no receiver address, when the hub id is not positive, or when no
     * hub in the data container has that id. A positive hub id needs setDataContainer to have been
     * called first.
     */
    private Hub getHubTo() {
        if (getAddressTo() != null) {
            int hubId = getAddressTo().getADR_HUB_Id();
            if (hubId > 0) {
                for (Hub hub : dataContainer.getHubs()) {
                    if (hub.getHUB_Id() == hubId) {
                        return hub;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Android uses this to rebuild Shipment objects and arrays from a Parcel.
     */
    public static final Parcelable.Creator<Shipment> CREATOR = new Parcelable.Creator<Shipment>() {
        public Shipment createFromParcel(Parcel in) {
            return new Shipment(in);
        }

        public Shipment[] newArray(int size) {
            return new Shipment[size];
        }
    };

    private Integer _SHI_AddressIndexFrom = 9999;
    private Integer _SHI_AddressIndexTo = 9999;
    /**
     * Text fields start as empty strings rather than null.
     */
    private String _SHI_ConsignmentExternalId = "";
    private String _SHI_Customer = "";

    /**
     * The order values in ChangeableProperty run from 1 and 2 for the delay fields to 101 through
     * 111 for the other editable fields. Adding a field means picking an order value that fits
     * among these.
     */
    @Annotations.ChangeableProperty(resourceId = "customer", order = 101, ChangeType = ShipmentChangeValue.CET_ChangeElementType.SHI_CustomerCode, maxLength = 50)
    private String _SHI_CustomerCode = "";

    private String _SHI_CustomerId = "";

    private String _SHI_CustomerPhone1 = "";
    private String _SHI_CustomerPhone2 = "";

    private String _SHI_CustomerProject = "";
    private String _SHI_CustomerProjectCode = "";
    private String _SHI_CustomerProjectDescr = "";

    @Annotations.ChangeableProperty(resourceId = "reference", order = 102, ChangeType = ShipmentChangeValue.CET_ChangeElementType.SHI_CustomerReference, maxLength = 50)
    private String _SHI_CustomerReference = "";

    private String _SHI_CustomerReferencePhone = "";

    private String _SHI_CustomerReferenceMobilePhone = "";

    private String _SHI_CustomerNumber = "";

    private String _SHI_DriverMessage = "";
    private String _SHI_ExternalId = "";
    private String _SHI_ExternalMessage = "";
    private String _SHI_ExtraId1 = "";
    private String _SHI_ExtraId2 = "";
    private String _SHI_ExtraId3 = "";
    private String _SHI_ExtraId4 = "";
    private String _SHI_ExtraId5 = "";

    private String _SHI_RouteName = "";

    private String _SHI_DEL_ExternalId = "";

    @Annotations.ChangeableProperty(resourceId = "delay_reason", order = 1, ChangeType = ShipmentChangeValue.CET_ChangeElementType.SHI_TFR_Id)
    private int _SHI_TFR_Id;

    @Annotations.ChangeableProperty(resourceId = "delay_comment", order = 2, ChangeType = ShipmentChangeValue.CET_ChangeElementType.SHI_TimeFailureComment, maxLength = 255)
    private String _SHI_TimeFailureComment = "";

    @Annotations.ChangeableProperty(resourceId = "freightbill", order = 105, ChangeType = ShipmentChangeValue.CET_ChangeElementType.SHI_FreightBill, maxLength = 50)
    private String _SHI_FreightBill = "";

    private String _SHI_GoodsType = "";

    private boolean _SHI_Locked = false;

    private boolean _SHI_IsConsignment = false;

    @Annotations.ChangeableProperty(resourceId = "message", order = 108, ChangeType = ShipmentChangeValue.CET_ChangeElementType.SHI_Message, maxLength = 1024)
    private String _SHI_Message = "";
    private String _SHI_MessageExtra = "";

    private String _SHI_OrderId = "";

    private String _SHI_OrderGuid = "";
    private String _SHI_OrderPrice = "";
    private String _SHI_OrderReceiver = "";

    private String _SHI_DeliveryOptions = "";
    private String _SHI_DeliveryOptionNames = "";

    private boolean _SHI_PodNameMandatory = false;

    private boolean _SHI_PodRemarkMandatory = false;

    private boolean _SHI_PodCommentMandatory = false;

    private boolean _SHI_PodPictureMandatory = false;

    private boolean _SHI_PodSignatureMandatory = false;

    private boolean _SHI_CustomerForceDelayReasonOnDelay = false;

    private boolean _SHI_CustomerForceDamageOnDelay = false;

    private boolean _SHI_PodLockMainPodType = false;

    private boolean _SHI_AllowDeliveryNotHome = false;

    private boolean _SHI_BlockDeliveryScanningWrongShipment = false;

    private int _SHI_CustomerDefaultPOT = 0;

    @Annotations.ChangeableProperty(resourceId = "products", order = 107, ChangeType = ShipmentChangeValue.CET_ChangeElementType.SHI_Products)
    private String _SHI_Products = "";

    private String _SHI_ProjectCode = "";

    @Annotations.ChangeableProperty(resourceId = "project", order = 106, ChangeType = ShipmentChangeValue.CET_ChangeElementType.SHI_ProjectNumber, maxLength = 50)
    private String _SHI_ProjectNumber = "";

    private String _SHI_ReceiverReference = "";

    private String _SHI_SenderInstruction = "";

    private String _SHI_SenderReference = "";

    private String _SHI_ServiceType = "";

    @Annotations.ChangeableProperty(resourceId = "service", order = 110, ChangeType = ShipmentChangeValue.CET_ChangeElementType.SHI_ServiceTypeCode, maxLength = 50)
    private String _SHI_ServiceTypeCode = "";

    /**
     * This is boxed and starts as null, so "not set" is kept apart from true and false.
     */
    private Boolean _SHI_ServiceTypeAllowAddPackage = null;

    private String _SHI_ShipmentId = "";

    private String _SHI_VehicleType = "";

    private String _SHI_VehicleTypeCode = "";

    private String _SHI_TrailerName = "";

    private String _SHI_TrailerNumber = "";

    private String _SHI_TrailerRegNr = "";

    private String _SHI_TrailerSupplier = "";

    private String _SHI_TRA_Name = "";

    private String _DEL_TRA_Name = "";

    private String _SHI_TRA_Code = "";
    private String _DEL_TRA_Code = "";

    private boolean _SHI_WarnIfEarlyPickup = false;

    private boolean _SHS_Completed = false;

    private boolean _SHI_RequireAddressUpdate = false;

    /**
     * Each child list is created in the constructor with this shipment as its parent, so the loops
     * in clearChanges and allDataTransferred never meet a null list.
     */
    private ObjectListWithParent< ShipmentAddService, Shipment > _shipmentAddService;

    private ObjectListWithParent< ShipmentDamage, Shipment > _shipmentDamage;

    private ObjectListWithParent< ShipmentAddServiceType, Shipment > _shipmentAddServiceType;

    private ObjectListWithParent< ShipmentPod, Shipment > _shipmentPod;

    private ObjectListWithParent< ShipmentQuery, Shipment > _shipmentQuery;

    private ObjectListWithParent< ShipmentPodType, Shipment > _shipmentPodType;

    private ObjectListWithParent< ShipmentPodSuggestion, Shipment > _shipmentPodSuggestion;

    private ObjectListWithParent< ShipmentStatus, Shipment > _shipmentStatus;

    private ObjectListWithParent< ShipmentStatusLog, Shipment > _shipmentStatusLog;

    private ObjectListWithParent< ShipmentChange, Shipment > _shipmentChange;

    /**
     * The annotation reads packages through getShipmentPackage, and its setter name is "none".
     */
    @Annotations.ChangeableProperty(resourceId = "packages", setterMethodName="none", order = 109, nameSettingName = "SHI_Packages", getterMethodName="getShipmentPackage")
    private ObjectListWithParent< ShipmentPackage, Shipment > _shipmentPackage;

    private ObjectListWithParent< ShipmentPriceItem, Shipment > _shipmentPriceItem;

    private ObjectListWithParent< ShipmentArticle, Shipment > _shipmentArticle;

    private ObjectListWithParent< ShipmentProject, Shipment > _shipmentProject;

    private ObjectListWithParent< ShipmentAttachment, Shipment > _shipmentAttachment;

    private ObjectListWithParent< ContainerItem, Shipment > _containerItem;

    private ObjectListWithParent< LooseItem, Shipment > _looseItem;

    private ObjectListWithParent< Lock, Shipment > _Lock;

    /**
     * Every child list is typed with its element class and owned by this shipment. The customer
     * cache starts empty and is filled by getShipmentCustomer.
     */
    public Shipment() {
        _shipmentAddService = new ObjectListWithParent< ShipmentAddService, Shipment > (ShipmentAddService.class,this);
        _shipmentDamage = new ObjectListWithParent< ShipmentDamage, Shipment > (ShipmentDamage.class,this);
        _shipmentAddServiceType = new ObjectListWithParent< ShipmentAddServiceType, Shipment > (ShipmentAddServiceType.class,this);
        _shipmentPod = new ObjectListWithParent< ShipmentPod, Shipment > (ShipmentPod.class,this);
        _shipmentQuery = new ObjectListWithParent< ShipmentQuery, Shipment > (ShipmentQuery.class,this);
        _shipmentPodType = new ObjectListWithParent< ShipmentPodType, Shipment > (ShipmentPodType.class,this);
        _shipmentPodSuggestion = new ObjectListWithParent< ShipmentPodSuggestion, Shipment > (ShipmentPodSuggestion.class,this);
        _shipmentStatus = new ObjectListWithParent< ShipmentStatus, Shipment > (ShipmentStatus.class,this);
        _shipmentStatusLog = new ObjectListWithParent< ShipmentStatusLog, Shipment > (ShipmentStatusLog.class,this);
        _shipmentChange = new ObjectListWithParent< ShipmentChange, Shipment > (ShipmentChange.class,this);
        _shipmentPackage = new ObjectListWithParent< ShipmentPackage, Shipment > (ShipmentPackage.class,this);
        _shipmentPriceItem = new ObjectListWithParent< ShipmentPriceItem, Shipment > (ShipmentPriceItem.class,this);
        _shipmentArticle = new ObjectListWithParent< ShipmentArticle, Shipment > (ShipmentArticle.class,this);
        _shipmentProject = new ObjectListWithParent< ShipmentProject, Shipment > (ShipmentProject.class,this);
        _shipmentAttachment = new ObjectListWithParent< ShipmentAttachment, Shipment > (ShipmentAttachment.class,this);
        _containerItem = new ObjectListWithParent< ContainerItem, Shipment > (ContainerItem.class,this);
        _looseItem = new ObjectListWithParent< LooseItem, Shipment > (LooseItem.class,this);
        _Lock = new ObjectListWithParent< Lock, Shipment > (Lock.class,this);
        _ShipmentCustomer = null;
    }

    private Shipment(Parcel parcel) {
    }
    Parcel in;

}// End class : Shipment
