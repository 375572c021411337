package com.evvatro.driver.syncdata;

import android.content.res.Resources;
import android.os.Parcelable;

import com.evvatro.driver.Annotations;
import com.evvatro.driver.R;
import com.evvatro.driver.data.DamageData;
import com.evvatro.driver.data.ObjectList;
import com.evvatro.driver.data.ObjectListWithParent;
import com.evvatro.driver.shipment.DamagePackage;
import com.evvatro.driver.utility.Util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public final class Shipment extends SyncBase implements Parcelable {


    public enum ShipmentFilterType {
        None,
        Unconfirmed,
        Active,
        Completed,
    }

    public enum ShipmentType {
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
         * The names follow declaration order, so an array index equals the enum ordinal.
         */
        public static String[] valuesWithNames(Resources resources) {
            List<String> vals = new ArrayList<>();
            for (ShipmentType shipmentType : ShipmentType.values()) {
                vals.add(resources.getString(shipmentType.getResId()));
            }
            return vals.toArray(new String[vals.size()]);
        }
    }

    private String _SHI_ExternalId = "";
    private boolean _SAS_Revoked;

    @Annotations.ChangeableProperty(ChangeType = ShipmentChangeValue.CET_ChangeElementType.ADR_AddrLine1, getterMethodName = "getAddressFromAddrLine1", maxLength = 50, nameSettingName = "SHI_SenderReference", order = 103, resourceId = "sender", setterMethodName = "setAddressFromAddrLine1")
    private Address _addressFrom;
    @Annotations.ChangeableProperty(ChangeType = ShipmentChangeValue.CET_ChangeElementType.ADR_AddrLine1, getterMethodName = "getAddressToAddrLine1", maxLength = 50, nameSettingName = "SHI_ReceiverReference", order = 104, resourceId = "receiver", setterMethodName = "setAddressToAddrLine1")
    private Address _addressTo;
    private DataContainer dataContainer;

    public BigDecimal getSHI_CalculatedVolume() {
        return _SHI_CalculatedVolume;
    }

    private BigDecimal _SHI_CalculatedVolume;
    private BigDecimal _SHI_CalculatedWeight;

    public BigDecimal getSHI_CalculatedWeight() {
        return _SHI_CalculatedWeight;
    }

    private int _SHI_VHC_Id_Trailer;
    private int getSHI_VHC_Id_Trailer() {
        return _SHI_VHC_Id_Trailer;
    }
    private String _SHI_TrailerName = "";
    private String getSHI_TrailerName() {
        return _SHI_TrailerName;
    }
    private String _SHI_TrailerNumber = "";
    private String getSHI_TrailerNumber() {
        return _SHI_TrailerNumber;
    }
    private String _SHI_TrailerRegNr = "";
    private String getSHI_TrailerRegNr() {
        return _SHI_TrailerRegNr;
    }
    private String _SHI_TrailerSupplier = "";
    private String getSHI_TrailerSupplier() {
        return _SHI_TrailerSupplier;
    }

    private int _SHI_TRA_Id;

    private int getSHI_TRA_Id() {
        return _SHI_TRA_Id;
    }

    private int _DEL_TRA_Id;

    private int getDEL_TRA_Id() {
        return _DEL_TRA_Id;
    }

    private String _SHI_TRA_Name = "";

    private String getSHI_TRA_Name() {
        return _SHI_TRA_Name;
    }

    private String _DEL_TRA_Name = "";

    private String getDEL_TRA_Name() {
        return _DEL_TRA_Name;
    }

    private String _SHI_TRA_Code = "";

    private String getSHI_TRA_Code() {
        return _SHI_TRA_Code;
    }

    private String _DEL_TRA_Code = "";

    private String getDEL_TRA_Code() {
        return _DEL_TRA_Code;
    }

    private ObjectListWithParent<ShipmentAddService, Shipment> _shipmentAddService;

    public ObjectListWithParent<ShipmentAddService, Shipment> getShipmentAddService() {
        return _shipmentAddService;
    }

    private ObjectListWithParent<ShipmentAddServiceType, Shipment> _shipmentAddServiceType;

    public ObjectListWithParent<ShipmentAddServiceType, Shipment> getShipmentAddServiceType() {
        return _shipmentAddServiceType;
    }

    private ObjectListWithParent<ShipmentArticle, Shipment> _shipmentArticle;

    public ObjectListWithParent<ShipmentArticle, Shipment> getShipmentArticle() {
        return _shipmentArticle;
    }

    /**
     * This returns a new list of non-revoked articles sorted by name, and the backing list stays
     * unsorted. A null name would throw during the sort.
     */
    public ObjectListWithParent<ShipmentArticle, Shipment> getShipmentArticleActiveItems() {
        ObjectListWithParent<ShipmentArticle, Shipment> SAR_List = new ObjectListWithParent<>(ShipmentArticle.class, this);
        for (ShipmentArticle article : _shipmentArticle.getObjectItems()) {
            if (article.getSAR_Revoked() == false) {
                SAR_List.add(article);
            }
        }
        Collections.sort(SAR_List.getObjectItems(), new Comparator<ShipmentArticle>() {
            @Override
            public int compare(ShipmentArticle shipmentArticle, ShipmentArticle t1) {
                return shipmentArticle.getSAR_Name().compareTo(t1.getSAR_Name());
            }
        });
        return SAR_List;
    }

    private ObjectListWithParent<ShipmentChange, Shipment> _shipmentChange;

    public ObjectListWithParent<ShipmentChange, Shipment> getShipmentChange() {
        return _shipmentChange;
    }

    private ObjectListWithParent<ShipmentDamage, Shipment> _shipmentDamage;

    public ObjectListWithParent<ShipmentDamage, Shipment> getShipmentDamage() {
        return _shipmentDamage;
    }

    private ObjectListWithParent<ShipmentAttachment, Shipment> _shipmentAttachment;

    public ObjectListWithParent<ShipmentAttachment, Shipment> getShipmentAttachment() {
        return _shipmentAttachment;
    }

    /**
     * Only damages that are active, available in mobile and have a type id above 0 are counted.
     */
    public int getShipmentDamageCount() {
        int shipmentDamageCount = 0;
        for (ShipmentDamage shipmentDamage : _shipmentDamage) {
            if (shipmentDamage.getSDA_Active() && shipmentDamage.getSDA_DDT_AvailableInMobile() && shipmentDamage.getSDA_DDT_Id() > 0) {
                shipmentDamageCount++;
            }
        }
        return shipmentDamageCount;
    }

    /**
     * Each active damage with a type id above 0 has its type, event and reason resolved in place
     * before its data row is built. Event and reason are only looked up when their id is above 0
     * and their permission setting is on, which it is by default. Unlike getShipmentDamageCount,
     * the AvailableInMobile flag is not checked here.
     */
    public ArrayList<DamageData> getShipmentDamageDatas(DataContainer dataContainer) {
        ArrayList<DamageData> datas = new ArrayList<DamageData>();
        for (ShipmentDamage shipmentDamage : _shipmentDamage) {
            if (shipmentDamage.getSDA_Active() &&
                    shipmentDamage.getSDA_DDT_Id() > 0) {
                //get damage type
                for (DefaultDamageType defaultDamageType : dataContainer.getDefaultDamageTypes()) {
                    if (defaultDamageType.getDDT_Id() == shipmentDamage.getSDA_DDT_Id()) {
                        shipmentDamage.setDamageType(defaultDamageType);
                        break;
                    }
                }

                //get damage event
                if (shipmentDamage.getSDA_DAE_Id() > 0 && Setting.getBoolean("DAM_DAE_IdPermission", dataContainer.getSettings(), true)) {
                    for (DamageEvent damageEvent : dataContainer.getDamageEvents()) {
                        if (damageEvent.getDAE_Id() == shipmentDamage.getSDA_DAE_Id()) {
                            shipmentDamage.setDamageEvent(damageEvent);
                            break;
                        }
                    }
                }

                //get damage reason
                if (shipmentDamage.getSDA_DAR_Id() > 0 && Setting.getBoolean("DAM_DAR_IdPermission", dataContainer.getSettings(), true)) {
                    for (DamageReason damageReason : dataContainer.getDamageReasons()) {
                        if (damageReason.getDAR_Id() == shipmentDamage.getSDA_DAR_Id()) {
                            shipmentDamage.setDamageReason(damageReason);
                            break;
                        }
                    }
                }

                //create data item
                datas.add(new DamageData(getSHI_OrderId(), shipmentDamage.getDamageName(), shipmentDamage.getDamageReasonName(), shipmentDamage.getDamageEventName(), shipmentDamage.getSDA_Comment()));
            }
        }
        return datas;
    }

    @Annotations.ChangeableProperty(getterMethodName = "getShipmentPackage", nameSettingName = "SHI_Packages", order = 109, resourceId = "packages", setterMethodName = "none")
    private ObjectListWithParent<ShipmentPackage, Shipment> _shipmentPackage;

    public ObjectListWithParent<ShipmentPackage, Shipment> getShipmentPackage() {
        return _shipmentPackage;
    }

    /**
     * This returns null, not an empty list, when there are no packages. Revoked and abandoned
     * packages are left out. Details are read through the container stored on this shipment.
     */
    public List<DamagePackage> getDamagePackages() {
        List<DamagePackage> damagePackages = null;
        if (_shipmentPackage != null && _shipmentPackage.size() != 0) {
            damagePackages = new ArrayList<>();
            for (ShipmentPackage shipmentPackage : _shipmentPackage) {
                if (!shipmentPackage.getSPA_Revoked() && !shipmentPackage.getSPA_Abandoned()) {
                    damagePackages.add(new DamagePackage(shipmentPackage.getSPA_Id(), shipmentPackage.getSPA_PackageId(), false, shipmentPackage.getSPA_ListDetails(dataContainer)));
                }
            }
        }
        return damagePackages;
    }

    private ObjectListWithParent<ShipmentPod, Shipment> _shipmentPod;

    public ObjectListWithParent<ShipmentPod, Shipment> getShipmentPod() {
        return _shipmentPod;
    }

    private ObjectListWithParent<ShipmentQuery, Shipment> _shipmentQuery;

    public ObjectListWithParent<ShipmentQuery, Shipment> getShipmentQuery() {
        return _shipmentQuery;
    }

    private ObjectListWithParent<ShipmentPodSuggestion, Shipment> _shipmentPodSuggestion;

    public ObjectListWithParent<ShipmentPodSuggestion, Shipment> getShipmentPodSuggestion() {
        return _shipmentPodSuggestion;
    }

    private ObjectListWithParent<ShipmentPodType, Shipment> _shipmentPodType;

    public ObjectListWithParent<ShipmentPodType, Shipment> getShipmentPodType() {
        return _shipmentPodType;
    }

    private ObjectListWithParent<ShipmentPriceItem, Shipment> _shipmentPriceItem;

    public ObjectListWithParent<ShipmentPriceItem, Shipment> getShipmentPriceItem() {
        return _shipmentPriceItem;
    }

    private ArrayList<ShipmentScan> _shipmentScans = new ArrayList<>();

    public ArrayList<ShipmentScan> getShipmentScans() {
        return _shipmentScans;
    }

    private ObjectListWithParent<ShipmentStatus, Shipment> _shipmentStatus;

    public ObjectListWithParent<ShipmentStatus, Shipment> getShipmentStatus() {
        return _shipmentStatus;
    }

    private ObjectListWithParent<ShipmentStatusLog, Shipment> _shipmentStatusLog;

    public ObjectListWithParent<ShipmentStatusLog, Shipment> getShipmentStatusLog() {
        return _shipmentStatusLog;
    }

    private ObjectListWithParent<ShipmentProject, Shipment> _shipmentProject;

    public ObjectListWithParent<ShipmentProject, Shipment> getShipmentProject() {
        return _shipmentProject;
    }

    private ObjectListWithParent<LooseItem, Shipment> _looseItem;

    public ObjectListWithParent<LooseItem, Shipment> getLooseItems() {
        return _looseItem;
    }

    /**
     * The whole check is off unless LooseItemForceSetValue is set. LineHaul never forces a value.
     * Pickup skips forcing when the ending quantity is requested, and Delivery skips it when the
     * starting quantity is requested. An ignorLooseItem of 0 means every item counts; otherwise
     * only the item with that DLB id is checked.
     */
    public boolean forceSetLooseItemValue(boolean startQuantityForce, boolean endQuantityForce, DataContainer dataContainer, int ignorLooseItem) {
        // This stores the container on the shipment. getDamagePackages reads that stored container
        // later.
        setDataContainer(dataContainer);
        if (Setting.getBoolean("LooseItemForceSetValue", this.dataContainer.getSettings(), false)) {
            if (getShipmentType() == ShipmentType.LineHaul) {
                return false;
            }
            if (getShipmentType() == ShipmentType.Pickup && endQuantityForce) {
                return false;
            }
            if (getShipmentType() == ShipmentType.Delivery && startQuantityForce) {
                return false;
            }
            for (LooseItem item : getLooseItems()) {
                // Revoked items and items rejected by scanning are never forced.
                if (!item.getRevoked() && !item.getDLB_SCA_Rejected(this.dataContainer)) {
                    if (item.getDLB_StartingQuantity(true) == null && startQuantityForce && (ignorLooseItem == 0 || ignorLooseItem == item.getDLB_Id())) {
                        return true;
                    }
                    if (item.getDLB_EndingQuantity(true) == null && endQuantityForce && (ignorLooseItem == 0 || ignorLooseItem == item.getDLB_Id())) {
                        return true;
                    }
                }
            }
            return false;

        } else {
            return false;
        }
    }

    /**
     * A value already on the loose item wins. Otherwise the unhandled change values are scanned
     * for this item and element. Because the loop keeps overwriting, the last match wins. The
     * result is null when nothing matches.
     */
    public Integer getLooseItemValue(int changeElementId, int DLB_ID) {
        if (changeElementId == SCE_ShipmentChangeElement.DLB_StartingQuantity.ordinal()) {
            for (LooseItem item : getLooseItems()) {
                if (item.getDLB_Id() == DLB_ID && item.getDLB_StartingQuantity(true) != null) {
                    return item.getDLB_StartingQuantity(true);
                }
            }
        } else if (changeElementId == SCE_ShipmentChangeElement.DLB_EndingQuantitiy.ordinal()) {
            for (LooseItem item : getLooseItems()) {
                if (item.getDLB_Id() == DLB_ID && item.getDLB_EndingQuantity(true) != null) {
                    return item.getDLB_EndingQuantity(true);
                }
            }
        }
        Integer unHandledValue = null;
        for (ShipmentChange shipmentChange : getShipmentChange()) {
            for (ShipmentChangeValue shipmentChangeValue : shipmentChange.getShipmentChangeValues()) {
                if (!shipmentChange.getSCH_Handled() && shipmentChangeValue.getSCV_DLB_Id() == DLB_ID && shipmentChangeValue.getSCV_CET_Id() == changeElementId) {
                    unHandledValue = Util.getInteger(shipmentChangeValue.getSCV_Value());
                }
            }
        }
        return unHandledValue;
    }

    /**
     * This only runs when ShowChangedValueDirectlyInApp is on and a container has been set. The
     * first unhandled matching value is returned, unlike getLooseItemValue, where the last one
     * wins.
     */
    private Object getUnhandledShipmentChangesDisplayValues(int changeElementId) {
        if (dataContainer != null && Setting.getBoolean("ShowChangedValueDirectlyInApp", dataContainer.getSettings(), false)) {
            for (ShipmentChange shipmentChange : dataContainer.getShipmentChanges()) {
                if (shipmentChange.getSCH_SHI_Id() == getSHI_Id() && !shipmentChange.getSCH_Handled()) {
                    for (ShipmentChangeValue shipmentChangeValue : shipmentChange.getShipmentChangeValues()) {
                        if (shipmentChangeValue.getSCV_CET_Id() == changeElementId) {
                            return shipmentChangeValue.getSCV_Value();
                        }
                    }
                }
            }
        }
        return null;
    }

    private ObjectListWithParent<Lock, Shipment> _Lock;

    public ObjectListWithParent<Lock, Shipment> get_Locks() {
        return _Lock;
    }

    private boolean _SHI_Locked = false;

    public boolean isSHI_Locked() {
        return _SHI_Locked;
    }

    private boolean _SHI_IsConsignment = false;

    public boolean getSHI_IsConsignment() {
        return _SHI_IsConsignment;
    }

    private boolean _SHI_PodNameMandatory = false;
    private boolean _SHI_PodRemarkMandatory = false;
    private boolean _SHI_PodCommentMandatory = false;
    private boolean _SHI_PodPictureMandatory = false;

    private Shipment.ShipmentType _shipmentType;

    /**
     * The type is derived once from the two hub ids and then cached. Nothing in this class resets
     * the cache, so later address changes do not change it. With either address missing the type
     * is PointToPoint. For example, from hub 0 to hub 5 gives Pickup, from hub 3 to hub 0 gives
     * Delivery, and two non-zero hubs give LineHaul.
     */
    public Shipment.ShipmentType getShipmentType() {
        if (_shipmentType == null) {
            if (_addressFrom == null || _addressTo == null) {
                return _shipmentType = ShipmentType.PointToPoint;
            }
            if (_addressFrom.getADR_HUB_Id() == 0 && _addressTo.getADR_HUB_Id() == 0) {
                return _shipmentType = ShipmentType.PointToPoint;
            } else if (_addressFrom.getADR_HUB_Id() != 0 && _addressTo.getADR_HUB_Id() != 0) {
                return _shipmentType = ShipmentType.LineHaul;
            } else if (_addressFrom.getADR_HUB_Id() != 0) {
                return _shipmentType = ShipmentType.Delivery;
            } else {
                return _shipmentType = ShipmentType.Pickup;
            }

        }
        return _shipmentType;
    }

    private Shipment.ShipmentFilterType _shipmentFilterType;

    public Shipment.ShipmentFilterType getShipmentFilterType() {
        return _shipmentFilterType;
    }

    private boolean _statusArrived;

    public boolean getStatusArrived() {
        return _statusArrived;
    }

    private boolean _statusDelivery;

    public boolean getStatusDelivery() {
        return _statusDelivery;
    }

    private boolean _statusPickup;

    public boolean getStatusPickup() {
        return _statusPickup;
    }

    @Override
    public SyncBase.Table getTable() {
        return Table.Shipment;
    }

    /**
     * This shipment always comes first. Others are added when their consignment external id equals
     * this shipment's external id. Shipments with an empty consignment id are skipped, so an empty
     * id never links shipments together.
     */
    public List<Shipment> getThisShipmentAndItsConsignmentShipment(ObjectList<Shipment> shipmentObjectList) {
        List<Shipment> consignmentShipGroup = new ArrayList<Shipment>();
        consignmentShipGroup.add(this);
        for (Shipment consignment : shipmentObjectList) {
            if (!consignment.getSHI_ConsignmentExternalId().equals("") && consignment.getSHI_ConsignmentExternalId().equals(_SHI_ExternalId)) {
                consignmentShipGroup.add(consignment);
            }
        }
        return consignmentShipGroup;
    }

    /**
     * Packages keep group order: this shipment's packages come first, then each consignment's
     * packages.
     */
    public List<ShipmentPackage> getThisShipmentAndItsConsignmentShipmentPackages(ObjectList<Shipment> shipmentObjectList) {
        List<ShipmentPackage> ShipmentPackages = new ArrayList<ShipmentPackage>();
        List<Shipment> consignmentShipGroup = getThisShipmentAndItsConsignmentShipment(shipmentObjectList);
        for (Shipment consignment : consignmentShipGroup) {
            for (ShipmentPackage pkg : consignment.getShipmentPackage()) {
                ShipmentPackages.add(pkg);
            }
        }
        return ShipmentPackages;
    }

    private boolean _newIncomingShipment;

    /**
     * This expects getCurrentStatus() to be non-null. It is new only while unrevoked and while the
     * status has none of the accepted, pickup, delivery, completed or rejected flags.
     */
    public boolean isNewShipment() {
        if (!isSAS_Revoked()) {
            if (!getCurrentStatus().getSHS_Accepted() && !getCurrentStatus().getSHS_Pickup() && !getCurrentStatus().getSHS_Delivery() && !getCurrentStatus().getSHS_Completed() && !getCurrentStatus().getSHS_Rejected()) {
                return true;
            }
        }
        return false;
    }

    public boolean isNewIncomingShipment() {
        return _newIncomingShipment;
    }

    public boolean isRevokedAndNotConfirmed() {
        return isSAS_Revoked() && !isSAS_RevokedConfirmed();
    }

    /**
     * A missing status may be stale cache, so the cache is cleared and the status read once more.
     * This check must come first because isNewShipment dereferences the current status without a
     * null check.
     */
    public boolean isUserAttentionRequired() {
        if (getCurrentStatus() == null) {
            clearCache();
            if (getCurrentStatus() == null) {
                return false;
            }
        }
        return isRevokedAndNotConfirmed() || isNewShipment();
    }

    private Date _SHI_ShipmentDate;
    @Annotations.ChangeableProperty(ChangeType = ShipmentChangeValue.CET_ChangeElementType.SHI_OrderDate, order = 111, resourceId = "order_date")
    private Date _SHI_OrderDate;

    /**
     * Only calendar days are compared, so a shipment dated yesterday at 23:59 is old at 00:01
     * today. The shipment date is preferred, and the order date is used only when the shipment
     * date is a null date.
     */
    public boolean isOld(Date currentDate) {
        if (!Util.isNullDate(_SHI_ShipmentDate)) {
            if (Util.getDatePart(_SHI_ShipmentDate).before(Util.getDatePart(currentDate))) {
                return true;
            }
        } else {
            if (Util.getDatePart(_SHI_OrderDate).before(Util.getDatePart(currentDate))) {
                return true;
            }
        }
        return false;
    }

    private boolean _SAS_RevokedConfirmed;

    public boolean isSAS_Revoked() {
        return _SAS_Revoked;
    }

    public boolean isSAS_RevokedConfirmed() {
        return _SAS_RevokedConfirmed;
    }

    public boolean isSHI_PodNameMandatory() {
        return _SHI_PodNameMandatory;
    }

    public boolean isSHI_PodRemarkMandatory() {
        return _SHI_PodRemarkMandatory;
    }

    public boolean isSHI_PodCommentMandatory() {
        return _SHI_PodCommentMandatory;
    }

    public boolean isSHI_PodPictureMandatory() {
        return _SHI_PodPictureMandatory;
    }

    public boolean isSHI_PodSignatureMandatory() {
        return _SHI_PodSignatureMandatory;
    }

    public boolean getSHI_PodLockMainPodType() {
        return _SHI_PodLockMainPodType;
    }

    public boolean getSHI_WarnIfEarlyPickup() {
        return _SHI_WarnIfEarlyPickup;
    }

    /**
     * The customer's force-delay-reason flag only applies to Delivery and PointToPoint shipments.
     */
    public boolean getSHI_CustomerForceDelayReasonOnDelay() {
        return _SHI_CustomerForceDelayReasonOnDelay && (getShipmentType() == ShipmentType.Delivery || getShipmentType() == ShipmentType.PointToPoint);
    }

    /**
     * Like the delay reason, forcing a damage on delay only applies to Delivery and PointToPoint
     * shipments.
     */
    public boolean getSHI_CustomerForceDamageOnDelay() {
        return _SHI_CustomerForceDamageOnDelay && (getShipmentType() == ShipmentType.Delivery || getShipmentType() == ShipmentType.PointToPoint);
    }

    public boolean getSHI_AllowDeliveryNotHome() {
        return _SHI_AllowDeliveryNotHome;
    }

    public boolean getSHI_BlockDeliveryScanningWrongShipment() {
        return _SHI_BlockDeliveryScanningWrongShipment;
    }

    public int getSHI_CustomerDefaultPOT() {
        return _SHI_CustomerDefaultPOT;
    }

    public boolean isSHS_Completed() {
        return _SHS_Completed;
    }

    public boolean isUnrevoked() {
        return _unrevoked;
    }

    /**
     * A type id of -1 means no time type is recorded, and the check then falls back to the raw
     * date-time. If both parts are Fallback, the shipment is never late. If only the time is
     * Fallback, just the calendar day counts. For example, 23:00 on the due day is not after a
     * deadline of that day.
     */
    public boolean isTimeAfterLatestDeliveryTime(Date time) {
        if (_SHI_LatestDeliveryDateTTY_Id != -1 && _SHI_LatestDeliveryTimeTTY_Id != -1) {
            if (_SHI_LatestDeliveryTimeTTY_Id == TTY_TimeType.Fallback.ordinal() && _SHI_LatestDeliveryDateTTY_Id == TTY_TimeType.Fallback.ordinal()) {
                return false;
            } else if (_SHI_LatestDeliveryTimeTTY_Id != TTY_TimeType.Fallback.ordinal() && _SHI_LatestDeliveryDateTTY_Id != TTY_TimeType.Fallback.ordinal()) {
                return time.after(_SHI_LatestDeliveryDateTime);
            } else if (_SHI_LatestDeliveryTimeTTY_Id == TTY_TimeType.Fallback.ordinal() && _SHI_LatestDeliveryDateTTY_Id != TTY_TimeType.Fallback.ordinal()) {
                return Util.getDatePart(time).after(Util.getDatePart(_SHI_LatestDeliveryDateTime));
            } else if (_SHI_LatestDeliveryTimeTTY_Id != TTY_TimeType.Fallback.ordinal() && _SHI_LatestDeliveryDateTTY_Id == TTY_TimeType.Fallback.ordinal()) {
                return time.after(_SHI_LatestDeliveryDateTime);
            }
        } else {
            // A null or "null" date means there is no deadline, so nothing counts as late.
            if (_SHI_LatestDeliveryDateTime != null && !Util.isNullDate(_SHI_LatestDeliveryDateTime)) {
                return time.after(_SHI_LatestDeliveryDateTime);
            }
        }
        return false;
    }

    public boolean getSHI_RequireAddressUpdate() {
        return _SHI_RequireAddressUpdate;
    }

}
