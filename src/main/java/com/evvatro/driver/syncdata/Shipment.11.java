package com.evvatro.driver.syncdata;
import android.os.Parcelable;

import com.evvatro.driver.Annotations;
import com.evvatro.driver.data.ObjectListWithParent;
import com.evvatro.driver.utility.Util;

import java.util.ArrayList;

/**
 * Represents a Shipment.
 */
public final class Shipment extends SyncBase implements Parcelable {

    /**
     * Holds the last value applied through SAS_Revoked. The SAS_Revoked case reads it to spot a
     * change from true to false.
     */
    private boolean _SAS_Revoked;

    private ObjectListWithParent<ShipmentAddService, Shipment> _shipmentAddService;

    private ObjectListWithParent<ShipmentDamage, Shipment> _shipmentDamage;

    private ObjectListWithParent<ShipmentAddServiceType, Shipment> _shipmentAddServiceType;

    private ObjectListWithParent<ShipmentPod, Shipment> _shipmentPod;

    private ObjectListWithParent<ShipmentQuery, Shipment> _shipmentQuery;

    private ObjectListWithParent<ShipmentPodType, Shipment> _shipmentPodType;

    private ObjectListWithParent<ShipmentPodSuggestion, Shipment> _shipmentPodSuggestion;

    private ObjectListWithParent<ShipmentStatus, Shipment> _shipmentStatus;

    private ObjectListWithParent<ShipmentStatusLog, Shipment> _shipmentStatusLog;

    private ObjectListWithParent<ShipmentChange, Shipment> _shipmentChange;

    @Annotations.ChangeableProperty(order = 109, nameSettingName = "SHI_Packages",
            resourceId = "packages", getterMethodName = "getShipmentPackage", setterMethodName = "none")
    private ObjectListWithParent<ShipmentPackage, Shipment> _shipmentPackage;

    private ObjectListWithParent<ShipmentPriceItem, Shipment> _shipmentPriceItem;

    private ObjectListWithParent<ShipmentArticle, Shipment> _shipmentArticle;

    private ObjectListWithParent<ShipmentProject, Shipment> _shipmentProject;

    private ObjectListWithParent<ShipmentAttachment, Shipment> _shipmentAttachment;

    private ObjectListWithParent<ContainerItem, Shipment> _containerItem;

    private ObjectListWithParent<LooseItem, Shipment> _looseItem;

    private ObjectListWithParent<Lock, Shipment> _Lock;

    /**
     * Applies one deserialized property to this shipment. The number is read as a position in
     * PropertyNumber, and the value is cast to the type that property's setter takes. A value of
     * the wrong runtime type throws ClassCastException.
     */
    @Override
    protected void deserializeV2(int propertyNumber, Object value) {
        // Numbers at or past the end of PropertyNumber are dropped without error, so a payload can
        // carry properties this enum does not list.
        if (PropertyNumber.values().length <= propertyNumber
                || propertyNumber >= PropertyNumber.values().length)
            return;


        // The lookup goes by the enum constant's position, so PropertyNumber must keep the same
        // order as the numbers on the wire. Inserting or reordering a constant silently sends
        // values to the wrong setter.
        switch (PropertyNumber.values()[propertyNumber]) {
            // Nothing follows the switch, so this break and the returns in the other cases have
            // the same effect.
            case SHI_SHI_Id_Consignment:
                setSHI_SHI_Id_Consignment((Integer)value);
                break;
            case SHI_ADR_Id_From:
                setSHI_ADR_Id_From((Integer) value);
                return;
            case SHI_ADR_Id_To:
                setSHI_ADR_Id_To((Integer) value);
                return;
            case SHI_ADR_Id_DeliveryFrom:
                setSHI_ADR_Id_DeliveryFrom((Integer) value);
                return;
            case SHI_ADR_Id_DeliveryTo:
                setSHI_ADR_Id_DeliveryTo((Integer) value);
                return;
            case SHI_SMT_Id:
                setSHI_SMT_Id((Integer) value);
                return;
            case SHI_RES_OFF_Id:
                setSHI_RES_OFF_Id((Integer) value);
                return;
            case SHI_RES_Id:
                setSHI_RES_Id((Integer) value);
                return;
            case SHI_VHC_OFF_Id:
                setSHI_VHC_OFF_Id((Integer) value);
                return;
            case SHI_VHC_Id:
                setSHI_VHC_Id((Integer) value);
                return;
            case SHI_SHS_Id:
                setSHI_SHS_Id((Integer) value);
                return;

            case SHI_TFR_Id:
                setSHI_TFR_Id((Integer) value);
                return;
            case SHI_AddressIndexFrom:
                setSHI_AddressIndexFrom((Integer) value);
                return;
            case SHI_AddressIndexTo:
                setSHI_AddressIndexTo((Integer) value);
                return;
            // Date properties go through Util.newNullDateIfNull instead of a plain cast, unlike
            // the other property types.
            case SHI_OrderDate:
                setSHI_OrderDate(Util.newNullDateIfNull(value));
                return;
            case SHI_ShipmentDate:
                setSHI_ShipmentDate(Util.newNullDateIfNull(value));
                return;
            case SHI_EstimatedPickupTime:
                setSHI_EstimatedPickupTime(Util.newNullDateIfNull(value));
                return;
            case SHI_AutomaticEstimatedPickupTime:
                setSHI_AutomaticEstimatedPickupTime(Util.newNullDateIfNull(value));
                return;
            case SHI_AutomaticEstimatedDeliveryTime:
                setSHI_AutomaticEstimatedDeliveryTime(Util.newNullDateIfNull(value));
                return;
            case SHI_EstimatedDeliveryTime:
                setSHI_EstimatedDeliveryTime(Util.newNullDateIfNull(value));
                return;
            case SHI_LastDepartureScanTime:
                setSHI_LastDepartureScanTime(Util.newNullDateIfNull(value));
                return;
            case SHI_LatestDeliveryDateTime:
                setSHI_LatestDeliveryDateTime(Util.newNullDateIfNull(value));
                return;
            case SHI_LatestDeliveryDateTTY_Id:
                setSHI_LatestDeliveryDateTTY_Id((Integer) value);
                return;
            case SHI_LatestDeliveryTimeTTY_Id:
                setSHI_LatestDeliveryTimeTTY_Id((Integer) value);
                return;
            case SHI_EarliestDeliveryDateTime:
                setSHI_EarliestDeliveryDateTime(Util.newNullDateIfNull(value));
                return;
            case SHI_EarliestDeliveryDateTTY_Id:
                setSHI_EarliestDeliveryDateTTY_Id((Integer) value);
                return;
            case SHI_EarliestDeliveryTimeTTY_Id:
                setSHI_EarliestDeliveryTimeTTY_Id((Integer) value);
                return;
            case SHI_LatestPickUpDateTime:
                setSHI_LatestPickUpDateTime(Util.newNullDateIfNull(value));
                return;
            case SHI_LatestPickUpDateTTY_Id:
                setSHI_LatestPickUpDateTTY_Id((Integer) value);
                return;
            case SHI_LatestPickUpTimeTTY_Id:
                setSHI_LatestPickUpTimeTTY_Id((Integer) value);
                return;
            case SHI_EarliestPickUpDateTime:
                setSHI_EarliestPickUpDateTime(Util.newNullDateIfNull(value));
                return;
            case SHI_EarliestPickUpDateTTY_Id:
                setSHI_EarliestPickUpDateTTY_Id((Integer) value);
                return;
            case SHI_EarliestPickUpTimeTTY_Id:
                setSHI_EarliestPickUpTimeTTY_Id((Integer) value);
                return;
            case SHI_ROU_Name:
                setSHI_ROU_Name((String) value);
                return;
            case SHI_PLI_Id:
                setSHI_PLI_Id((Integer) value);
                return;
            case SHI_PLI_Id_Parent:
                setSHI_PLI_Id_Parent((Integer) value);
                return;
            case SHI_Customer:
                setSHI_Customer((String) value);
                return;
            case SHI_CustomerId:
                setSHI_CustomerId((String) value);
                return;
            case SHI_CustomerPhone1:
                setSHI_CustomerPhone1((String) value);
                return;
            case SHI_CustomerPhone2:
                setSHI_CustomerPhone2((String) value);
                return;
            case SHI_CustomerCode:
                setSHI_CustomerCode((String) value);
                return;
            case SHI_CustomerReference:
                setSHI_CustomerReference((String) value);
                return;
            case SHI_CustomerReferencePhone:
                setSHI_CustomerReferencePhone((String) value);
                return;
            case SHI_CustomerReferenceMobilePhone:
                setSHI_CustomerReferenceMobilePhone((String) value);
                return;
            case SHI_CustomerNumber:
                setSHI_CustomerNumber((String) value);
                return;
            case SHI_ServiceType:
                setSHI_ServiceType((String) value);
                return;
            case SHI_ServiceTypeCode:
                setSHI_ServiceTypeCode((String) value);
                return;
            case SHI_ServiceTypeAllowAddPackage:
                setSHI_ServiceTypeAllowAddPackage((Boolean) value);
                return;
            case SHI_VehicleType:
                setSHI_VehicleType((String) value);
                return;
            case SHI_VehicleTypeCode:
                setSHI_VehicleTypeCode((String) value);
                return;
            case SHI_ProjectCode:
                setSHI_ProjectCode((String) value);
                return;
            case SHI_Products:
                setSHI_Products((String) value);
                return;
            case SHI_FreightBill:
                setSHI_FreightBill((String) value);
                return;
            case SHI_ProjectNumber:
                setSHI_ProjectNumber((String) value);
                return;
            case SHI_CustomerProject:
                setSHI_CustomerProject((String) value);
                return;
            case SHI_CustomerProjectDescr:
                setSHI_CustomerProjectDescr((String) value);
                return;
            case SHI_CustomerProjectCode:
                setSHI_CustomerProjectCode((String) value);
                return;
            case SHI_GoodsType:
                setSHI_GoodsType((String) value);
                return;
            case SHI_SenderReference:
                setSHI_SenderReference((String) value);
                return;
            case SHI_ReceiverReference:
                setSHI_ReceiverReference((String) value);
                return;
            case SHI_TimeMinutes:
                setSHI_TimeMinutes((java.math.BigDecimal) value);
                return;
            case SHI_DistanceKM:
                setSHI_DistanceKM((java.math.BigDecimal) value);
                return;
            case SHI_OdometerStart:
                setSHI_OdometerStart((java.math.BigDecimal) value);
                return;
            case SHI_OdometerEnd:
                setSHI_OdometerEnd((java.math.BigDecimal) value);
                return;
            case SHI_Volume:
                setSHI_Volume((java.math.BigDecimal) value);
                return;
            case SHI_Area:
                setSHI_Area((java.math.BigDecimal) value);
                return;
            case SHI_LoadMeter:
                setSHI_LoadMeter((java.math.BigDecimal) value);
                return;
            case SHI_Weight:
                setSHI_Weight((java.math.BigDecimal) value);
                return;
            case SHI_ExtraDimension1:
                setSHI_ExtraDimension1((java.math.BigDecimal) value);
                return;
            case SHI_ExtraDimension2:
                setSHI_ExtraDimension2((java.math.BigDecimal) value);
                return;
            case SHI_ExtraDimension3:
                setSHI_ExtraDimension3((java.math.BigDecimal) value);
                return;
            case SHI_ExtraDimension4:
                setSHI_ExtraDimension4((java.math.BigDecimal) value);
                return;
            case SHI_ExtraDimension5:
                setSHI_ExtraDimension5((java.math.BigDecimal) value);
                return;
            case SHI_CalculatedVolume:
                setSHI_CalculatedVolume((java.math.BigDecimal) value);
                return;
            case SHI_CalculatedArea:
                setSHI_CalculatedArea((java.math.BigDecimal) value);
                return;
            case SHI_CalculatedLoadMeter:
                setSHI_CalculatedLoadMeter((java.math.BigDecimal) value);
                return;
            case SHI_CalculatedWeight:
                setSHI_CalculatedWeight((java.math.BigDecimal) value);
                return;
            case SHI_CalculatedExtraDimension1:
                setSHI_CalculatedExtraDimension1((java.math.BigDecimal) value);
                return;
            case SHI_CalculatedExtraDimension2:
                setSHI_CalculatedExtraDimension2((java.math.BigDecimal) value);
                return;
            case SHI_CalculatedExtraDimension3:
                setSHI_CalculatedExtraDimension3((java.math.BigDecimal) value);
                return;
            case SHI_CalculatedExtraDimension4:
                setSHI_CalculatedExtraDimension4((java.math.BigDecimal) value);
                return;
            case SHI_CalculatedExtraDimension5:
                setSHI_CalculatedExtraDimension5((java.math.BigDecimal) value);
                return;
            case SHI_FuelUsageStart:
                setSHI_FuelUsageStart((java.math.BigDecimal) value);
                return;
            case SHI_FuelUsageEnd:
                setSHI_FuelUsageEnd((java.math.BigDecimal) value);
                return;
            case SHI_Packages:
                setSHI_Packages((Integer) value);
                return;
            case SHI_CalculatedPackages:
                setSHI_CalculatedPackages((Integer) value);
                return;
            case SHI_ExternalMessage:
                setSHI_ExternalMessage((String) value);
                return;
            case SHI_ExtraId1:
                setSHI_ExtraId1((String) value);
                return;
            case SHI_ExtraId2:
                setSHI_ExtraId2((String) value);
                return;
            case SHI_ExtraId3:
                setSHI_ExtraId3((String) value);
                return;
            case SHI_ExtraId4:
                setSHI_ExtraId4((String) value);
                return;
            case SHI_ExtraId5:
                setSHI_ExtraId5((String) value);
                return;
            case SHI_Message:
                setSHI_Message((String) value);
                return;
            case SHI_TimeFailureComment:
                setSHI_TimeFailureComment((String) value);
                return;
            case SHI_MessageExtra:
                setSHI_MessageExtra((String) value);
                return;
            case SHI_SenderInstruction:
                setSHI_SenderInstruction((String) value);
                return;
            case SHI_DriverMessage:
                setSHI_DriverMessage((String) value);
                return;
            case SHI_ExternalId:
                setSHI_ExternalId((String) value);
                return;
            case SHI_ConsignmentExternalId:
                setSHI_ConsignmentExternalId((String) value);
                return;
            case SHI_ShipmentId:
                setSHI_ShipmentId((String) value);
                return;
            case SHI_OrderId:
                setSHI_OrderId((String) value);
                return;
            case SHI_OrderGuid:
                setSHI_OrderGuid((String) value);
                return;
            case SHI_OrderPrice:
                setSHI_OrderPrice((String) value);
                return;
            case SHI_OrderReceiver:
                setSHI_OrderReceiver((String) value);
                return;
            case SHI_DeliveryOptions:
                setSHI_DeliveryOptions((String) value);
                return;
            case SHI_DeliveryOptionNames:
                setSHI_DeliveryOptionNames((String) value);
                return;
            case SHI_Locked:
                setSHI_Locked((Boolean) value);
                return;
            case SHI_IsConsignment:
                setSHI_IsConsignment((Boolean) value);
                return;
            case SHI_PodNameMandatory:
                setSHI_PodNameMandatory((Boolean) value);
                return;
            case SHI_PodSignatureMandatory:
                setSHI_PodSignatureMandatory((Boolean) value);
                return;
            case SHI_PodRemarkMandatory:
                setSHI_PodRemarkMandatory((Boolean) value);
                return;
            case SHI_PodCommentMandatory:
                setSHI_PodCommentMandatory((Boolean) value);
                return;
            case SHI_PodPictureMandatory:
                setSHI_PodPictureMandatory((Boolean) value);
                return;
            case SHI_PodLockMainPodType:
                setSHI_PodLockMainPodType((Boolean) value);
                return;
            case SHI_CustomerDefaultPOT:
                setSHI_CustomerDefaultPOT((Integer) value);
                return;
            case SAS_ShortId:
                setSAS_ShortId((Integer) value);
                return;
            case SHS_Completed:
                setSHS_Completed((Boolean) value);
                return;
            // Every value in a Boolean case is unboxed or passed as Boolean. A null value can
            // throw NullPointerException where it is unboxed, as in the comparison below when
            // _SAS_Revoked is true.
            case SAS_Revoked:
                // If the add service was revoked and is now being set to unrevoked, flag it as unrevoked.
                if (_SAS_Revoked && (Boolean) value == false) {
                    setUnrevoked(true);
                }
                // This must run after the check above. That check needs the previous _SAS_Revoked,
                // and setting first would hide the true-to-false change. setUnrevoked is only ever
                // set to true here and is never cleared in this method.
                setSAS_Revoked((Boolean) value);
                return;
            case SAS_RevokedConfirmed:
                setSAS_RevokedConfirmed((Boolean)value);
                return;
            case SHI_Order:
                setSHI_Order((Integer) value);
                return;
            case SHI_ClearShipmentAddServiceTypeList:
                // A true flag empties the whole list. False leaves it as is, and a null value
                // throws when unboxed. Only the list is emptied; the removed items are not
                // otherwise touched here.
                if ((Boolean) value)
                    _shipmentAddServiceType.clear();
                return;
            case SHI_ClearShipmentArticleList:
                if ((Boolean) value)
                    _shipmentArticle.clear();
                return;
            case SHI_ClearShipmentPodSuggestionList:
                if ((Boolean) value)
                    _shipmentPodSuggestion.clear();
                return;
            case SHI_ClearShipmentProjectList:
                if ((Boolean) value)
                    _shipmentProject.clear();
                return;
            case SHI_ClearShipmentQueryList:
                if ((Boolean) value)
                    _shipmentQuery.clear();
                return;
            case SHI_RequireAddressUpdate:
                setSHI_RequireAddressUpdate((Boolean) value);
                return;
            case SHI_DEL_ExternalId:
                setSHI_DEL_ExternalId((String)value);
                return;
            case SHI_CustomerForceDamageOnDelay:
                setSHI_CustomerForceDamageOnDelay((Boolean)value);
                return;
            case SHI_AllowDeliveryNotHome:
                setSHI_AllowDeliveryNotHome((Boolean)value);
                return;
            case SHI_BlockDeliveryScanningWrongShipment:
                setSHI_BlockDeliveryScanningWrongShipment((Boolean)value);
                return;
            case SHI_CustomerForceDelayReasonOnDelay:
                setSHI_CustomerForceDelayReasonOnDelay((Boolean)value);
                return;
            case SHI_VHC_Id_Trailer:
                setSHI_VHC_Id_Trailer((Integer) value);
                return;
            case SHI_TrailerName:
                setSHI_TrailerName((String)value);
                return;
            case SHI_TrailerNumber:
                setSHI_TrailerNumber((String)value);
                return;
            case SHI_TrailerRegNr:
                setSHI_TrailerRegNr((String)value);
                return;
            case SHI_TrailerSupplier:
                setSHI_TrailerSupplier((String)value);
                return;
            case SHI_TRA_Id:
                setSHI_TRA_Id((Integer)value);
                return;
            case DEL_TRA_Id:
                setDEL_TRA_Id((Integer)value);
                return;
            case SHI_TRA_Name:
                setSHI_TRA_Name((String)value);
                return;
            case DEL_TRA_Name:
                setDEL_TRA_Name((String)value);
                return;
            case SHI_TRA_Code:
                setSHI_TRA_Code((String)value);
                return;
            case DEL_TRA_Code:
                setDEL_TRA_Code((String)value);
                return;
            case SHI_WarnIfEarlyPickup:
                setSHI_WarnIfEarlyPickup((Boolean)value);
                return;

        }
    }

    /**
     * Attaches one deserialized child object to this shipment by its runtime type. Matching
     * objects go into their list, and tableData is marked as existing. Address is different: it is
     * collected into addObjectKeyData instead of a list. The method returns true only on the early
     * exit when tableData already exists. Every other path, including an unmatched type that
     * leaves tableData unmarked, returns false.
     */
    @Override
    protected boolean deserializeV2AddChildObject(TableData tableData, SyncBase syncObject, SerializeMethod serializeMethod, ArrayList<SyncBase> addObjectKeyData) {
        // Logs the child's class name on every call, including calls that end at the early exit
        // below.
        Util.logDebug("Shipment.deserializeV2AddChildObject.syncObject class name: " + syncObject.getClass().getName());
        // If already done parent, do nothing.
        if (tableData.getExists())
            return true;

        // An Address is not kept on the shipment. It is handed back through addObjectKeyData for
        // the caller to handle.
        if (syncObject instanceof Address) {
            Address address = (Address) syncObject;
            tableData.setExists(true);
            addObjectKeyData.add(address);
        }

        // These checks are separate ifs, not else-ifs. An object that is an instance of more than
        // one listed type is added to every matching list.
        if (syncObject instanceof ShipmentPodType) {
            ShipmentPodType shipmentPodType = (ShipmentPodType) syncObject;
            _shipmentPodType.add(shipmentPodType);
            tableData.setExists(true);
        }

        if (syncObject instanceof ShipmentPodSuggestion) {
            ShipmentPodSuggestion shipmentPodSuggestion = (ShipmentPodSuggestion) syncObject;
            _shipmentPodSuggestion.add(shipmentPodSuggestion);
            tableData.setExists(true);
        }

        if (syncObject instanceof ShipmentPod) {
            ShipmentPod shipmentPod = (ShipmentPod) syncObject;
            _shipmentPod.add(shipmentPod);
            tableData.setExists(true);
        }

        if (syncObject instanceof ShipmentQuery) {
            ShipmentQuery shipmentQuery = (ShipmentQuery) syncObject;
            _shipmentQuery.add(shipmentQuery);
            tableData.setExists(true);
        }

        if (syncObject instanceof ShipmentAddServiceType) {
            ShipmentAddServiceType shipmentAddServiceType = (ShipmentAddServiceType) syncObject;
            _shipmentAddServiceType.add(shipmentAddServiceType);
            tableData.setExists(true);
        }
        if (syncObject instanceof ShipmentAddService) {
            ShipmentAddService __shipmentAddService = (ShipmentAddService) syncObject;
            _shipmentAddService.add(__shipmentAddService);
            tableData.setExists(true);
        }
        if (syncObject instanceof ShipmentDamage) {
            ShipmentDamage shipmentDamage = (ShipmentDamage) syncObject;
            _shipmentDamage.add(shipmentDamage);
            tableData.setExists(true);
        }

        if (syncObject instanceof ShipmentStatus) {
            ShipmentStatus shipmentStatus = (ShipmentStatus) syncObject;
            _shipmentStatus.add(shipmentStatus);
            tableData.setExists(true);
        }
        if (syncObject instanceof ShipmentStatusLog) {
            ShipmentStatusLog shipmentStatusLog = (ShipmentStatusLog) syncObject;
            _shipmentStatusLog.add(shipmentStatusLog);
            tableData.setExists(true);
        }
        if (syncObject instanceof ShipmentChange) {
            ShipmentChange shipmentChange = (ShipmentChange) syncObject;
            _shipmentChange.add(shipmentChange);
            tableData.setExists(true);
        }
        if (syncObject instanceof ShipmentPackage) {
            ShipmentPackage shipmentPackage = (ShipmentPackage) syncObject;
            _shipmentPackage.add(shipmentPackage);
            tableData.setExists(true);
        }
        if (syncObject instanceof ShipmentArticle) {
            ShipmentArticle shipmentArticle = (ShipmentArticle) syncObject;
            _shipmentArticle.add(shipmentArticle);
            tableData.setExists(true);
        }
        if (syncObject instanceof ShipmentPriceItem) {
            ShipmentPriceItem shipmentPriceItem = (ShipmentPriceItem) syncObject;
            _shipmentPriceItem.add(shipmentPriceItem);
            tableData.setExists(true);
        }
        if (syncObject instanceof ShipmentProject) {
            ShipmentProject shipmentProject = (ShipmentProject) syncObject;
            _shipmentProject.add(shipmentProject);
            tableData.setExists(true);
        }
        if (syncObject instanceof ShipmentAttachment) {
            ShipmentAttachment shipmentAttachment = (ShipmentAttachment) syncObject;
            _shipmentAttachment.add(shipmentAttachment);
            tableData.setExists(true);
        }
        if (syncObject instanceof ContainerItem) {
            ContainerItem containerItemObject = (ContainerItem) syncObject;
            _containerItem.add(containerItemObject);
            tableData.setExists(true);
        }
        if (syncObject instanceof LooseItem) {
            LooseItem looseItemObject = (LooseItem) syncObject;
            _looseItem.add(looseItemObject);
            tableData.setExists(true);
        }
        if (syncObject instanceof Lock) {
            Lock lock = (Lock) syncObject;
            _Lock.add(lock);
            tableData.setExists(true);
        }
        // False is returned even when a child was attached and tableData was marked above.
        return false;
    }

}
