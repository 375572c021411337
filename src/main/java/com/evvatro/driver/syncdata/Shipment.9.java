package com.evvatro.driver.syncdata;

import android.content.res.Resources;
import android.os.Parcelable;

import com.evvatro.driver.Annotations;
import com.evvatro.driver.R;
import com.evvatro.driver.data.ObjectListWithParent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Synced shipment record. Each tracked setter returns early when the value is unchanged. Otherwise
 * it calls registerChange with the PropertyNumber ordinal and the new value, stores the value and
 * marks the data changed. Reordering PropertyNumber constants changes the number recorded for each
 * property.
 */
public final class Shipment extends SyncBase implements Parcelable {
    /**
     * String fields start as "" so the equality guard in their setters can match on the first
     * call. Setting "" again is a no-op. Setting null always registers a change.
     */
    private String _SHI_ShipmentId = "";
    private String _SHI_ServiceType = "";
	@Annotations.ChangeableProperty(ChangeType = ShipmentChangeValue.CET_ChangeElementType.SHI_ServiceTypeCode, maxLength = 50, order = 110, resourceId = "service")
	private String _SHI_ServiceTypeCode = "";
    private Boolean _SHI_ServiceTypeAllowAddPackage = null;
    private String _SHI_VehicleType = "";
	private String _SHI_VehicleTypeCode = "";
    private String _SHI_TrailerName = "";
    private String _SHI_TrailerNumber = "";
    private String _SHI_TrailerRegNr = "";
    private String _SHI_TrailerSupplier = "";
    private int _SHI_TRA_Id;
    private String _SHI_TRA_Name = "";
    private int _DEL_TRA_Id;
    private String _DEL_TRA_Name = "";
    private String _SHI_TRA_Code = "";
    private String _DEL_TRA_Code = "";
    private boolean _SHI_WarnIfEarlyPickup = false;
    
    private String _SHI_SenderInstruction = "";
	private String _SHI_SenderReference = "";
	private String _SHI_ReceiverReference = "";

	/**
	 * setterMethodName is "none", and the list is reached through getShipmentPackage.
	 */
	@Annotations.ChangeableProperty(getterMethodName = "getShipmentPackage", nameSettingName = "SHI_Packages", order = 109, resourceId = "packages", setterMethodName = "none")
    private ObjectListWithParent <ShipmentPackage, Shipment> _shipmentPackage;
    private ObjectListWithParent <ShipmentPriceItem, Shipment> _shipmentPriceItem;
    private ObjectListWithParent <ShipmentArticle, Shipment> _shipmentArticle;
    private ObjectListWithParent <ShipmentAddService, Shipment> _shipmentAddService;
    private ObjectListWithParent <ShipmentProject, Shipment> _shipmentProject;
    private ObjectListWithParent <ShipmentChange, Shipment> _shipmentChange;
    private ObjectListWithParent <ShipmentDamage, Shipment> _shipmentDamage;
    private ObjectListWithParent <ShipmentQuery, Shipment> _shipmentQuery;
    private ObjectListWithParent <ShipmentPod, Shipment> _shipmentPod;
    private ObjectListWithParent <ShipmentPodSuggestion, Shipment> _shipmentPodSuggestion;
    private ObjectListWithParent <ShipmentPodType, Shipment> _shipmentPodType;
    private ObjectListWithParent <ShipmentStatus, Shipment> _shipmentStatus;
    private ObjectListWithParent <ShipmentStatusLog, Shipment> _shipmentStatusLog;
    private ObjectListWithParent <ShipmentAttachment, Shipment> _shipmentAttachment;
    private ObjectListWithParent <ContainerItem, Shipment> _containerItem;
    private ObjectListWithParent <LooseItem, Shipment> _looseItem;
    private ObjectListWithParent <Lock, Shipment> _Lock;
    private ObjectListWithParent <ShipmentAddServiceType, Shipment> _shipmentAddServiceType;
    private BigDecimal _SHI_TimeMinutes;
    private BigDecimal _SHI_Weight;
    private BigDecimal _SHI_Volume;
    private BigDecimal _SHI_CalculatedWeight;
    private BigDecimal _SHI_CalculatedVolume;
    private int _SHI_SHI_Id_Consignment;
    private Date _SHI_ShipmentDate;
    private int _SHI_SHS_Id;
    private boolean _SHS_Completed = false;
    private int _SHI_SMT_Id;
    private int _SHI_RES_Id;
    private int _SHI_RES_OFF_Id;
    private int _SHI_VHC_Id;
    private int _SHI_VHC_OFF_Id;
    private boolean _SHI_RequireAddressUpdate = false;
    private int _SHI_VHC_Id_Trailer;
    private Date _SHI_EarliestPickUpDateTime;
    private Date _SHI_LatestPickUpDateTime;
    private Date _SHI_LatestDeliveryDateTime;

    private ShipmentStatus _currentStatus;
    /**
     * Set together with _currentStatusAddressType by calculateCurrentStatusAddressType.
     */
    private int _currentStatusAddressIndex;
    private StatusAddressType _currentStatusAddressType;
    private ShipmentFilterType _shipmentFilterType;
    private ShipmentType _shipmentType;
    private boolean _unrevoked;

    /**
     * Each constant carries the string resource used for its display name.
     */
    public static enum ShipmentType {
        None(R.string.none),
        PointToPoint(R.string.pointToPoint),
        Pickup(R.string.shipmenttype_pickup),
        LineHaul(R.string.lineHaul),
        Delivery(R.string.shipmenttype_delivery);

        int mResId;

        ShipmentType(int resId) {
            mResId = resId;
        }

        public int getResId() {
            return mResId;
        }

        /**
         * Names come out in declaration order, so index i in the array matches ordinal i.
         * Inserting or reordering constants shifts every index.
         */
        public static String[] valuesWithNames(Resources resources) {
            List<String> names = new ArrayList<String>();
            ShipmentType [] shipmentTypes = values();
            for (ShipmentType st : shipmentTypes)
                names.add(resources.getString(st.getResId()));

            return names.toArray(new String[names.size()]);
        }
    }

    /**
     * Computed by calculateShipmentFilterType from the confirmed and completed flags and the
     * SHI_Id.
     */
    public static enum ShipmentFilterType {
        None,
        Unconfirmed,
        Active,
        Completed
    }

    public void setSHI_ReceiverReference(String SHI_ReceiverReference) {
        if (_SHI_ReceiverReference != null && _SHI_ReceiverReference.equals(SHI_ReceiverReference)) {
            return;
        }
        // registerChange runs while the field still holds the old value. The guard only skips
        // equal non-null values, so when the field is null every call registers a change, even
        // another null.
        registerChange(PropertyNumber.SHI_ReceiverReference.ordinal(), SHI_ReceiverReference);
        _SHI_ReceiverReference = SHI_ReceiverReference;
        setDataChanged(true);
    }

    private void setSHI_RES_Id(int SHI_RES_Id) {
        if (_SHI_RES_Id != SHI_RES_Id) {
            registerChange(PropertyNumber.SHI_RES_Id.ordinal(), SHI_RES_Id);
            _SHI_RES_Id = SHI_RES_Id;
            setDataChanged(true);
        }
    }

    private void setSHI_RES_OFF_Id(int SHI_RES_OFF_Id) {
        if (_SHI_RES_OFF_Id != SHI_RES_OFF_Id) {
            registerChange(PropertyNumber.SHI_RES_OFF_Id.ordinal(), SHI_RES_OFF_Id);
            _SHI_RES_OFF_Id = SHI_RES_OFF_Id;
            setDataChanged(true);
        }
    }

    public void setSHI_SenderInstruction(String SHI_SenderInstruction) {
        if (_SHI_SenderInstruction != null && _SHI_SenderInstruction.equals(SHI_SenderInstruction)) {
            return;
        }
        registerChange(PropertyNumber.SHI_SenderInstruction.ordinal(), SHI_SenderInstruction);
        _SHI_SenderInstruction = SHI_SenderInstruction;
        setDataChanged(true);
    }

    public void setSHI_SenderReference(String SHI_SenderReference) {
        if (_SHI_SenderReference != null && _SHI_SenderReference.equals(SHI_SenderReference)) {
            return;
        }
        registerChange(PropertyNumber.SHI_SenderReference.ordinal(), SHI_SenderReference);
        _SHI_SenderReference = SHI_SenderReference;
        setDataChanged(true);
    }

    private void setSHI_ServiceType(String shi_serviceType) {
        if (_SHI_ServiceType != null && _SHI_ServiceType.equals(shi_serviceType)) {
            return;
        }
        registerChange(PropertyNumber.SHI_ServiceType.ordinal(), shi_serviceType);
        _SHI_ServiceType = shi_serviceType;
        setDataChanged(true);
    }

    public void setSHI_ServiceTypeCode(String SHI_ServiceTypeCode) {
        if (_SHI_ServiceTypeCode != null && _SHI_ServiceTypeCode.equals(SHI_ServiceTypeCode)) {
            return;
        }

        registerChange(PropertyNumber.SHI_ServiceTypeCode.ordinal(), SHI_ServiceTypeCode);
        _SHI_ServiceTypeCode = SHI_ServiceTypeCode;
        setDataChanged(true);
    }

    /**
     * This field starts as null rather than a default, so the first call always registers a
     * change, whatever the value.
     */
    public void setSHI_ServiceTypeAllowAddPackage(Boolean SHI_ServiceTypeAllowAddPackage) {
        if (_SHI_ServiceTypeAllowAddPackage != null && _SHI_ServiceTypeAllowAddPackage.equals(SHI_ServiceTypeAllowAddPackage)) {
            return;
        }
        registerChange(PropertyNumber.SHI_ServiceTypeAllowAddPackage.ordinal(), SHI_ServiceTypeAllowAddPackage);
        _SHI_ServiceTypeAllowAddPackage = SHI_ServiceTypeAllowAddPackage;
        setDataChanged(true);
    }

    private void setSHI_SHI_Id_Consignment(int SHI_SHI_Id_Consignment) {
        if (_SHI_SHI_Id_Consignment != SHI_SHI_Id_Consignment) {
            registerChange(PropertyNumber.SHI_SHI_Id_Consignment.ordinal(), SHI_SHI_Id_Consignment);
            _SHI_SHI_Id_Consignment = SHI_SHI_Id_Consignment;
            setDataChanged(true);
        }
    }

    /**
     * Date.equals compares the millisecond instant, so two dates at the same instant count as
     * unchanged.
     */
    private void setSHI_ShipmentDate(Date SHI_ShipmentDate) {
        if (_SHI_ShipmentDate != null && _SHI_ShipmentDate.equals(SHI_ShipmentDate)) {
            return;
        }
        registerChange(PropertyNumber.SHI_ShipmentDate.ordinal(), SHI_ShipmentDate);
        _SHI_ShipmentDate = SHI_ShipmentDate;
        setDataChanged(true);
    }

    private void setSHI_ShipmentId(String SHI_ShipmentId) {
        if (_SHI_ShipmentId != null && _SHI_ShipmentId.equals(SHI_ShipmentId)) {
            return;
        }
        registerChange(PropertyNumber.SHI_ShipmentId.ordinal(), SHI_ShipmentId);
        _SHI_ShipmentId = SHI_ShipmentId;
        setDataChanged(true);
    }

    /**
     * Only the id changes here. _currentStatus, _nextStatus and the filter type keep their old
     * values until the calculate methods run again.
     */
    public void setSHI_SHS_Id(int SHI_SHS_Id) {
        if (_SHI_SHS_Id != SHI_SHS_Id) {
            registerChange(PropertyNumber.SHI_SHS_Id.ordinal(), SHI_SHS_Id);
            _SHI_SHS_Id = SHI_SHS_Id;

            setDataChanged(true);
        }
    }

    /**
     * Primitive ids compare by value. Setting the same number again records nothing.
     */
    public void setSHI_SMT_Id(int SHI_SMT_Id) {
        if (_SHI_SMT_Id != SHI_SMT_Id) {
            registerChange(PropertyNumber.SHI_SMT_Id.ordinal(), SHI_SMT_Id);
            _SHI_SMT_Id = SHI_SMT_Id;
            setDataChanged(true);
        }
    }

    /**
     * BigDecimal.equals also compares scale, so 1.0 and 1.00 are not equal here and still register
     * a change.
     */
    public void setSHI_TimeMinutes(BigDecimal SHI_TimeMinutes) {
        if (_SHI_TimeMinutes != null && _SHI_TimeMinutes.equals(SHI_TimeMinutes)) {
            return;
        }

        registerChange(PropertyNumber.SHI_TimeMinutes.ordinal(), SHI_TimeMinutes);
        _SHI_TimeMinutes = SHI_TimeMinutes;
        setDataChanged(true);
    }

    private void setSHI_VehicleType(String SHI_VehicleType) {
        if (_SHI_VehicleType != null && _SHI_VehicleType.equals(SHI_VehicleType)) {
            return;
        }
        registerChange(PropertyNumber.SHI_VehicleType.ordinal(), SHI_VehicleType);
        _SHI_VehicleType = SHI_VehicleType;
        setDataChanged(true);
    }

    private void setSHI_VehicleTypeCode(String SHI_VehicleTypeCode) {
        if (_SHI_VehicleTypeCode != null && _SHI_VehicleTypeCode.equals(SHI_VehicleTypeCode)) {
            return;
        }
        registerChange(PropertyNumber.SHI_VehicleTypeCode.ordinal(), SHI_VehicleTypeCode);
        _SHI_VehicleTypeCode = SHI_VehicleTypeCode;
        setDataChanged(true);
    }

    private void setSHI_VHC_Id(int SHI_VHC_Id) {
        if (_SHI_VHC_Id != SHI_VHC_Id) {
            registerChange(PropertyNumber.SHI_VHC_Id.ordinal(), SHI_VHC_Id);
            _SHI_VHC_Id = SHI_VHC_Id;
            setDataChanged(true);
        }
    }

    private void setSHI_VHC_OFF_Id(int SHI_VHC_OFF_Id) {
        if (_SHI_VHC_OFF_Id != SHI_VHC_OFF_Id) {
            registerChange(PropertyNumber.SHI_VHC_OFF_Id.ordinal(), SHI_VHC_OFF_Id);
            _SHI_VHC_OFF_Id = SHI_VHC_OFF_Id;
            setDataChanged(true);
        }
    }

    public void setSHI_Volume(BigDecimal SHI_Volume) {
        if (_SHI_Volume != null && _SHI_Volume.equals(SHI_Volume)) {
            return;
        }
        registerChange(PropertyNumber.SHI_Volume.ordinal(), SHI_Volume);
        _SHI_Volume = SHI_Volume;
        setDataChanged(true);
    }

    public void setSHI_Weight(BigDecimal SHI_Weight) {
        if (_SHI_Weight != null && _SHI_Weight.equals(SHI_Weight)) {
            return;
        }
        registerChange(PropertyNumber.SHI_Weight.ordinal(), SHI_Weight);
        _SHI_Weight = SHI_Weight;
        setDataChanged(true);
    }

    private void setSHI_CalculatedVolume(BigDecimal SHI_CalculatedVolume) {
        if (_SHI_CalculatedVolume != null && _SHI_CalculatedVolume.equals(SHI_CalculatedVolume)) {
            return;
        }
        registerChange(PropertyNumber.SHI_CalculatedVolume.ordinal(), SHI_CalculatedVolume);
        _SHI_CalculatedVolume = SHI_CalculatedVolume;
        setDataChanged(true);
    }

    private void setSHI_CalculatedWeight(BigDecimal SHI_CalculatedWeight) {
        if (_SHI_CalculatedWeight != null && _SHI_CalculatedWeight.equals(SHI_CalculatedWeight)) {
            return;
        }
        registerChange(PropertyNumber.SHI_CalculatedWeight.ordinal(), SHI_CalculatedWeight);
        _SHI_CalculatedWeight = SHI_CalculatedWeight;
        setDataChanged(true);
    }

    private void setSHI_VHC_Id_Trailer(int shi_VHC_Id_Trailer) {
        if (_SHI_VHC_Id_Trailer != shi_VHC_Id_Trailer) {
            registerChange(PropertyNumber.SHI_VHC_Id_Trailer.ordinal(), shi_VHC_Id_Trailer);
            _SHI_VHC_Id_Trailer = shi_VHC_Id_Trailer;
            setDataChanged(true);
        }
    }

    private void setSHI_TrailerName(String shi_TrailerName) {
        if (_SHI_TrailerName != null && _SHI_TrailerName.equals(shi_TrailerName)) {
            return;
        }
        registerChange(PropertyNumber.SHI_TrailerName.ordinal(), shi_TrailerName);
        _SHI_TrailerName = shi_TrailerName;
        setDataChanged(true);
    }

    private void setSHI_TrailerNumber(String shi_TrailerNumber) {
        if (_SHI_TrailerNumber != null && _SHI_TrailerNumber.equals(shi_TrailerNumber)) {
            return;
        }
        registerChange(PropertyNumber.SHI_TrailerNumber.ordinal(), shi_TrailerNumber);
        _SHI_TrailerNumber = shi_TrailerNumber;
        setDataChanged(true);
    }

    private void setSHI_TrailerRegNr(String shi_TrailerRegNr) {
        if (_SHI_TrailerRegNr != null && _SHI_TrailerRegNr.equals(shi_TrailerRegNr)) {
            return;
        }
        registerChange(PropertyNumber.SHI_TrailerRegNr.ordinal(), shi_TrailerRegNr);
        _SHI_TrailerRegNr = shi_TrailerRegNr;
        setDataChanged(true);
    }

    private void setSHI_TrailerSupplier(String shi_TrailerSupplier) {
        if (_SHI_TrailerSupplier != null && _SHI_TrailerSupplier.equals(shi_TrailerSupplier)) {
            return;
        }
        registerChange(PropertyNumber.SHI_TrailerSupplier.ordinal(), shi_TrailerSupplier);
        _SHI_TrailerSupplier = shi_TrailerSupplier;
        setDataChanged(true);
    }

    private void setSHI_TRA_Id(int SHI_TRA_Id) {
        if (_SHI_TRA_Id != SHI_TRA_Id) {
            registerChange(PropertyNumber.SHI_TRA_Id.ordinal(), SHI_TRA_Id);
            _SHI_TRA_Id = SHI_TRA_Id;
            setDataChanged(true);
        }
    }

    private void setDEL_TRA_Id(int DEL_TRA_Id) {
        if (_DEL_TRA_Id != DEL_TRA_Id) {
            registerChange(PropertyNumber.DEL_TRA_Id.ordinal(), DEL_TRA_Id);
            _DEL_TRA_Id = DEL_TRA_Id;
            setDataChanged(true);
        }
    }

    private void setSHI_TRA_Name(String shi_TRA_Name) {
        if (_SHI_TRA_Name != null && _SHI_TRA_Name.equals(shi_TRA_Name)) {
            return;
        }
        registerChange(PropertyNumber.SHI_TRA_Name.ordinal(), shi_TRA_Name);
        _SHI_TRA_Name = shi_TRA_Name;
        setDataChanged(true);
    }

    private void setDEL_TRA_Name(String del_TRA_Name) {
        if (_DEL_TRA_Name != null && _DEL_TRA_Name.equals(del_TRA_Name)) {
            return;
        }
        registerChange(PropertyNumber.DEL_TRA_Name.ordinal(), del_TRA_Name);
        _DEL_TRA_Name = del_TRA_Name;
        setDataChanged(true);
    }

    private void setSHI_TRA_Code(String shi_TRA_Code) {
        if (_SHI_TRA_Code != null && _SHI_TRA_Code.equals(shi_TRA_Code)) {
            return;
        }
        registerChange(PropertyNumber.SHI_TRA_Code.ordinal(), shi_TRA_Code);
        _SHI_TRA_Code = shi_TRA_Code;
        setDataChanged(true);
    }

    private void setDEL_TRA_Code(String del_TRA_Code) {
        if (_DEL_TRA_Code != null && _DEL_TRA_Code.equals(del_TRA_Code)) {
            return;
        }
        registerChange(PropertyNumber.DEL_TRA_Code.ordinal(), del_TRA_Code);
        _DEL_TRA_Code = del_TRA_Code;
        setDataChanged(true);
    }

    /**
     * Boolean flags register a change only when the value flips.
     */
    private void setSHI_WarnIfEarlyPickup(boolean shi_WarnIfEarlyPickup) {
        if (_SHI_WarnIfEarlyPickup != shi_WarnIfEarlyPickup) {
            registerChange(PropertyNumber.SHI_WarnIfEarlyPickup.ordinal(), shi_WarnIfEarlyPickup);
            _SHI_WarnIfEarlyPickup = shi_WarnIfEarlyPickup;
            setDataChanged(true);
        }
    }

    /**
     * The list setters, setShipmentType, setShipmentFilterType and setUnrevoked only replace the
     * field. They do not call registerChange or setDataChanged, so these assignments are not
     * recorded as property changes.
     */
    public void setShipmentAddService(ObjectListWithParent<ShipmentAddService, Shipment> shipmentAddService) {
        this._shipmentAddService = shipmentAddService;
    }

    public void setShipmentAddServiceType(ObjectListWithParent<ShipmentAddServiceType, Shipment> _shipmentAddServiceType) {
        this._shipmentAddServiceType = _shipmentAddServiceType;
    }

    public void setShipmentArticle(ObjectListWithParent<ShipmentArticle, Shipment> shipmentArticle) {
        this._shipmentArticle = shipmentArticle;
    }

    public void setShipmentChange(ObjectListWithParent<ShipmentChange, Shipment> shipmentChange) {
        this._shipmentChange = shipmentChange;
    }

    public void setShipmentDamage(ObjectListWithParent<ShipmentDamage, Shipment> _shipmentDamage) {
        this._shipmentDamage = _shipmentDamage;
    }

    /**
     * A value set here is overwritten the next time calculateShipmentFilterType runs.
     */
    public void setShipmentFilterType(ShipmentFilterType _shipmentFilterType) {
        this._shipmentFilterType = _shipmentFilterType;
    }

    public void setShipmentPackage(ObjectListWithParent<ShipmentPackage, Shipment> _shipmentPackage) {
        this._shipmentPackage = _shipmentPackage;
    }

    public void setShipmentPod(ObjectListWithParent<ShipmentPod, Shipment> shipmentPod) {
        this._shipmentPod = shipmentPod;
    }

    public void setShipmentQuery(ObjectListWithParent<ShipmentQuery, Shipment> shipmentQuery) {
        this._shipmentQuery = shipmentQuery;
    }

    public void setShipmentPodSuggestion(ObjectListWithParent<ShipmentPodSuggestion, Shipment> shipmentPodSuggestion) {
        this._shipmentPodSuggestion = shipmentPodSuggestion;
    }

    public void setShipmentPodType(ObjectListWithParent<ShipmentPodType, Shipment> shipmentPodType) {
        this._shipmentPodType = shipmentPodType;
    }

    public void setShipmentPriceItem(ObjectListWithParent<ShipmentPriceItem, Shipment> shipmentPriceItem) {
        this._shipmentPriceItem = shipmentPriceItem;
    }

    public void setShipmentStatus(ObjectListWithParent<ShipmentStatus, Shipment> shipmentStatus) {
        this._shipmentStatus = shipmentStatus;
    }

    public void setShipmentStatusLog(ObjectListWithParent<ShipmentStatusLog, Shipment> shipmentStatusLog) {
        this._shipmentStatusLog = shipmentStatusLog;
    }

    public void setShipmentProject(ObjectListWithParent<ShipmentProject, Shipment> shipmentProject) { this._shipmentProject = shipmentProject; }

    public void setShipmentAttachment(ObjectListWithParent<ShipmentAttachment, Shipment> shipmentAttachment) {
        this._shipmentAttachment = shipmentAttachment;
    }

    public void setContainerItem(ObjectListWithParent<ContainerItem, Shipment> containerItem) { this._containerItem = containerItem; }

    public void setLooseItem(ObjectListWithParent<LooseItem, Shipment> looseItem) { this._looseItem = looseItem; }

    public void setLock(ObjectListWithParent<Lock, Shipment> lock) { this._Lock = lock; }

    public void setShipmentType(ShipmentType shipmentType) {
        _shipmentType = shipmentType;
    }

    private void setSHS_Completed(boolean shs_Completed) {
        if (_SHS_Completed != shs_Completed) {
            registerChange(PropertyNumber.SHS_Completed.ordinal(), shs_Completed);
            _SHS_Completed = shs_Completed;
            setDataChanged(true);
        }
    }

    private void setSHI_RequireAddressUpdate(boolean SHI_RequireAddressUpdate) {
        if (_SHI_RequireAddressUpdate != SHI_RequireAddressUpdate) {
            registerChange(PropertyNumber.SHI_RequireAddressUpdate.ordinal(), SHI_RequireAddressUpdate);
            _SHI_RequireAddressUpdate = SHI_RequireAddressUpdate;
            setDataChanged(true);
        }
    }

    public void setUnrevoked(boolean unrevoked) { _unrevoked = unrevoked; }

    @Override
    public String toString() {
        // Uses the platform line separator, so the text differs between systems.
        String crlf = System.getProperty("line.separator");
        StringBuffer sb = new StringBuffer();

        // Dates print through Date.toString, and a null date prints as "null". Both _addressFrom
        // and getAddressTo() must return non-null, or this throws.
        sb.append(_SHI_EarliestPickUpDateTime).append(crlf)
            .append(_SHI_LatestDeliveryDateTime).append(crlf)
            .append(_addressFrom.getADR_AddrLine1()).append(crlf)
            .append(getAddressTo().getADR_AddrLine1());

        return sb.toString();
    }

    /**
     * Finds the status whose SHS_Id equals _SHI_SHS_Id. The loop does not stop at a match, so with
     * duplicate ids the last one wins. With no match or an empty list the result is null.
     * _shipmentStatus must be set before this runs.
     */
    private void calculateCurrentStatus() {
        _currentStatus = null;
        for (ShipmentStatus ss: _shipmentStatus) {
            if (ss.getSHS_Id() == _SHI_SHS_Id) {
                _currentStatus = ss;
            }
        }
    }

    /**
     * Picks the address type, address index and time from where the current status sits relative
     * to the pickup status, by SHS_Order. Both orders start at 0, so with no matching status and
     * no pickup status the first branch is taken (0 >= 0). If several statuses are flagged pickup,
     * the last one in list order wins, not the highest order. Example: current order 30, pickup
     * order 20, so the first branch is taken.
     */
    private void calculateCurrentStatusAddressType() {
        int shipmentStatusOrder = 0;
        int pickUpStatusOrder = 0;

        for (ShipmentStatus ss: _shipmentStatus) {
            int shsOrder = ss.getSHS_Order();
            if (ss.getSHS_Id() == _SHI_SHS_Id)
                shipmentStatusOrder = shsOrder;
            if (ss.getSHS_Pickup())
                pickUpStatusOrder = shsOrder;
            ss.getSHS_Delivery();
        }

        if (shipmentStatusOrder >= pickUpStatusOrder) {
            _currentStatusAddressType = StatusAddressType.Delivery;
            _currentStatusAddressIndex = getSHI_AddressIndexFrom();
            _currentStatusTime = _SHI_LatestPickUpDateTime;
        } else {
            _currentStatusAddressType = StatusAddressType.Pickup;
            _currentStatusAddressIndex = getSHI_AddressIndexTo();
            _currentStatusTime = _SHI_LatestDeliveryDateTime;
        }
    }

    /**
     * Sets _nextStatus to the user-selectable, non-rejected status with the smallest SHS_Order
     * above the current one, or null. Example: current order 10 and candidates 40, 20 (rejected)
     * and 30 gives the one with order 30. It depends on _currentStatus, so calculateCurrentStatus
     * must run first.
     */
    private void calculateNextStatus() {
        _nextStatus = null;

        // MAX_VALUE lets the first candidate always win. The strict less-than below means that on
        // equal orders the earlier status in the list is kept.
        int nextOrder = Integer.MAX_VALUE;
        // No next status is offered without a current status or once the current status is
        // completed.
        if (_currentStatus == null || _currentStatus.getSHS_Completed()) {
            return;
        }

        // Lowest-ordered user-selectable, non-rejected status after the current one
        for (ShipmentStatus ss : _shipmentStatus) {
            if (ss.getSHS_UserOption() &&
                ss.getSHS_Order() > _currentStatus.getSHS_Order() &&
                ss.getSHS_Order() < nextOrder &&
                !ss.getSHS_Rejected()) {
                nextOrder = ss.getSHS_Order();
                _nextStatus = ss;
            }
        }
    }

    /**
     * The order of the checks matters. An unconfirmed shipment counts as Unconfirmed only when its
     * SHI_Id is non-zero. Otherwise a completed one is Completed, and an unconfirmed, uncompleted
     * one with id 0 is None. A confirmed and completed shipment is Completed, not Active.
     */
    private void calculateShipmentFilterType() {

        if (_statusConfirmed == false && getSHI_Id() != 0)
            _shipmentFilterType = ShipmentFilterType.Unconfirmed;
        else if (_statusConfirmed == true && _statusCompleted == false)
            _shipmentFilterType = ShipmentFilterType.Active;
        else if (_statusCompleted)
            _shipmentFilterType = ShipmentFilterType.Completed;
        else
            _shipmentFilterType = ShipmentFilterType.None;
    }
}
