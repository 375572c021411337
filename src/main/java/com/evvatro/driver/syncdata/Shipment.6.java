package com.evvatro.driver.syncdata;
import android.os.Parcelable;

import com.evvatro.driver.Annotations;
import com.evvatro.driver.data.ObjectListWithParent;

import java.math.BigDecimal;

/**
 * Shipment is a sync record that is also Parcelable. It holds its own scalar fields plus one
 * parent-linked list per child record type. Fields carrying ChangeableProperty have a change type,
 * a max length, an order and a resource id attached. Across this class the order values run 103,
 * 104, 105, 106, 108, 109.
 */
public final class Shipment extends SyncBase implements Parcelable {
    /**
     * The BigDecimal fields have no initializer, so they start out null. The String fields start
     * as "", which is the same default passed for them when serializing.
     */
    private BigDecimal _SHI_Area;
    private BigDecimal _SHI_DistanceKM;
    private BigDecimal _SHI_ExtraDimension1;
    private BigDecimal _SHI_ExtraDimension2;
    private BigDecimal _SHI_ExtraDimension3;
    private BigDecimal _SHI_ExtraDimension4;
    private BigDecimal _SHI_ExtraDimension5;
    private BigDecimal _SHI_LoadMeter;
    /**
     * A primitive int, so it starts at 0, which matches the zero default it is serialized against.
     */
    private int _SHI_Packages;
    private BigDecimal _SHI_TimeMinutes;
    private BigDecimal _SHI_Volume;
    private BigDecimal _SHI_Weight;
    /**
     * The getter and setter are named here as plain strings. Renaming getAddressFromAddrLine1 or
     * setAddressFromAddrLine1 without updating these strings goes unnoticed by the compiler.
     */
    @Annotations.ChangeableProperty(ChangeType = ShipmentChangeValue.CET_ChangeElementType.ADR_AddrLine1, getterMethodName = "getAddressFromAddrLine1", maxLength = 50, nameSettingName = "SHI_SenderReference", order = 103, resourceId = "sender", setterMethodName = "setAddressFromAddrLine1")
    private Address _addressFrom;
    /**
     * Same rule as the sender address: the method names are strings and must follow any rename of
     * getAddressToAddrLine1 or setAddressToAddrLine1.
     */
    @Annotations.ChangeableProperty(ChangeType = ShipmentChangeValue.CET_ChangeElementType.ADR_AddrLine1, getterMethodName = "getAddressToAddrLine1", maxLength = 50, nameSettingName = "SHI_ReceiverReference", order = 104, resourceId = "receiver", setterMethodName = "setAddressToAddrLine1")
    private Address _addressTo;
    /**
     * Delivery addresses may be null or equal to the ordinary addresses. In either case
     * serializeV2 does not write them.
     */
    private Address _deliveryAddressFrom;
    private Address _deliveryAddressTo;
    /**
     * Empty rather than null, which matches the "" default every String field is serialized
     * against.
     */
    private String _SHI_CustomerProject = "";
    private String _SHI_DriverMessage = "";
    private String _SHI_ExternalId = "";
    private String _SHI_ExternalMessage = "";
    private String _SHI_ExtraId1 = "";
    private String _SHI_ExtraId2 = "";
    private String _SHI_ExtraId3 = "";
    private String _SHI_ExtraId4 = "";
    private String _SHI_ExtraId5 = "";
    @Annotations.ChangeableProperty(ChangeType = ShipmentChangeValue.CET_ChangeElementType.SHI_FreightBill, maxLength = 50, order = 105, resourceId = "freightbill")
    private String _SHI_FreightBill = "";
    private String _SHI_GoodsType = "";
    @Annotations.ChangeableProperty(ChangeType = ShipmentChangeValue.CET_ChangeElementType.SHI_Message, maxLength = 1024, order = 108, resourceId = "message")
    private String _SHI_Message = "";
    @Annotations.ChangeableProperty(ChangeType = ShipmentChangeValue.CET_ChangeElementType.SHI_ProjectNumber, maxLength = 50, order = 106, resourceId = "project")
    private String _SHI_ProjectNumber = "";
    private String _SHI_ReceiverReference = "";
    private String _SHI_SenderInstruction = "";
    private String _SHI_SenderReference = "";
    /**
     * None of these lists is null-checked in serializeV2, and _shipmentPod.size() is called
     * directly. Every list must therefore be non-null before serializing.
     */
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
    /**
     * Packages are exposed through getShipmentPackage only. The setter name is the literal string
     * "none" rather than a method name.
     */
    @Annotations.ChangeableProperty(getterMethodName = "getShipmentPackage", nameSettingName = "SHI_Packages", order = 109, resourceId = "packages", setterMethodName = "none")
    private ObjectListWithParent<ShipmentPackage, Shipment> _shipmentPackage;
    private ObjectListWithParent<ShipmentPriceItem, Shipment> _shipmentPriceItem;
    private ObjectListWithParent<ShipmentArticle, Shipment> _shipmentArticle;
    private ObjectListWithParent<ShipmentProject, Shipment> _shipmentProject;
    private ObjectListWithParent<ShipmentAttachment, Shipment> _shipmentAttachment;
    private ObjectListWithParent<ContainerItem, Shipment> _containerItem;
    private ObjectListWithParent<LooseItem, Shipment> _looseItem;
    private ObjectListWithParent<Lock, Shipment> _Lock;

    /**
     * Writes this shipment as one table: the start marker, the basic table data, the scalar fields
     * (only when hasChanges is true), then addresses, child lists, reference lists (not for
     * ToServer) and registered changes, then the end marker. The table is added to serializer only
     * if at least one data item was counted. A shipment with nothing to send therefore adds
     * nothing at all.
     */
    public void serializeV2(BinarySerializer serializer, boolean includeAll, boolean unusedFlag, SyncBase.SerializeMethod method) {
        // The table is built in a private serializer so it can be dropped when it turns out empty.
        // Writing straight into serializer would always emit the start and end markers.
        BinarySerializer tableSerializer = new BinarySerializer();
        serializeV2StartTable(tableSerializer);
        serializeV2BasicTableData(tableSerializer, includeAll);
        // These boxed values are the defaults passed next to each field value. 0 and false apply
        // to ints and booleans, "" to strings, BigDecimal.ZERO to decimals, and 9999 to the two
        // address indexes.
        SyncBase.SerializeMethod toServer = SyncBase.SerializeMethod.ToServer;
        boolean podChanged = false;
        Boolean falseValue = false;
        Integer zero = 0;
        // A changed POD on the way to the server also resends the external id
        if (method == toServer && _shipmentPod.size() > 0) {
            for (ShipmentPod pod : _shipmentPod) {
                // `|=` on booleans does not short-circuit, so hasChanges is called on every pod,
                // not just up to the first changed one.
                podChanged |= pod.hasChanges(method, includeAll);
            }
            if (podChanged) {
                // This registers the current external id value. It runs before the hasChanges
                // check below and before serializeChanges at the end, both of which run later in
                // this same call.
                registerChange(PropertyNumber.SHI_ExternalId.ordinal(), _SHI_ExternalId);
            }
        }
        // This guard covers only the scalar fields of the shipment. Addresses and child lists
        // below are serialized whether or not this is true, so a table can carry child data with
        // no shipment fields.
        if (hasChanges(method, includeAll)) {
            // Property ids are enum ordinals. Reordering, inserting or removing PropertyNumber
            // constants shifts the id of every later constant on both write and read.
            serializeV2Data(tableSerializer, PropertyNumber.SHI_SHI_Id_Consignment.ordinal(),
                    Integer.valueOf(getSHI_SHI_Id_Consignment()), zero, includeAll);
            serializeV2Data(tableSerializer, PropertyNumber.SHI_ADR_Id_From.ordinal(),
                    Integer.valueOf(getSHI_ADR_Id_From()), zero, includeAll);
            serializeV2Data(tableSerializer, PropertyNumber.SHI_ADR_Id_To.ordinal(), Integer.valueOf(getSHI_ADR_Id_To()),
                    zero, includeAll);
            serializeV2Data(tableSerializer, PropertyNumber.SHI_ADR_Id_DeliveryFrom.ordinal(),
                    Integer.valueOf(getSHI_ADR_Id_DeliveryFrom()), zero, includeAll);
            serializeV2Data(tableSerializer, PropertyNumber.SHI_ADR_Id_DeliveryTo.ordinal(),
                    Integer.valueOf(getSHI_ADR_Id_DeliveryTo()), zero, includeAll);
            serializeV2Data(tableSerializer, PropertyNumber.SHI_SMT_Id.ordinal(), Integer.valueOf(getSHI_SMT_Id()), zero,
                    includeAll);
            serializeV2Data(tableSerializer, PropertyNumber.SHI_RES_OFF_Id.ordinal(), Integer.valueOf(getSHI_RES_OFF_Id()),
                    zero, includeAll);
            serializeV2Data(tableSerializer, PropertyNumber.SHI_RES_Id.ordinal(), Integer.valueOf(getSHI_RES_Id()), zero,
                    includeAll);
            serializeV2Data(tableSerializer, PropertyNumber.SHI_VHC_OFF_Id.ordinal(), Integer.valueOf(getSHI_VHC_OFF_Id()),
                    zero, includeAll);
            serializeV2Data(tableSerializer, PropertyNumber.SHI_VHC_Id.ordinal(), Integer.valueOf(getSHI_VHC_Id()), zero,
                    includeAll);
            serializeV2Data(tableSerializer, PropertyNumber.SHI_SHS_Id.ordinal(), Integer.valueOf(getSHI_SHS_Id()), zero,
                    includeAll);
            serializeV2Data(tableSerializer, PropertyNumber.SHI_TFR_Id.ordinal(), Integer.valueOf(getSHI_TFR_Id()), zero,
                    includeAll);
            // Address indexes default to 9999
            serializeV2Data(tableSerializer, PropertyNumber.SHI_AddressIndexFrom.ordinal(),
                    Integer.valueOf(getSHI_AddressIndexFrom()), Integer.valueOf(9999), includeAll);
            serializeV2Data(tableSerializer, PropertyNumber.SHI_AddressIndexTo.ordinal(),
                    Integer.valueOf(getSHI_AddressIndexTo()), Integer.valueOf(9999), includeAll);
            // Date values use the overload with no default argument, unlike every int, String,
            // boolean and BigDecimal field.
            serializeV2Data(tableSerializer, PropertyNumber.SHI_OrderDate.ordinal(), getSHI_OrderDate(), includeAll);
            serializeV2Data(tableSerializer, PropertyNumber.SHI_ShipmentDate.ordinal(), getSHI_ShipmentDate(), includeAll);
            serializeV2Data(tableSerializer, PropertyNumber.SHI_EstimatedPickupTime.ordinal(), getSHI_EstimatedPickupTime(),
                    includeAll);
            serializeV2Data(tableSerializer, PropertyNumber.SHI_AutomaticEstimatedPickupTime.ordinal(),
                    getSHI_AutomaticEstimatedPickupTime(), includeAll);
            serializeV2Data(tableSerializer, PropertyNumber.SHI_AutomaticEstimatedDeliveryTime.ordinal(),
                    getSHI_AutomaticEstimatedDeliveryTime(), includeAll);
            serializeV2Data(tableSerializer, PropertyNumber.SHI_LastDepartureScanTime.ordinal(),
                    getSHI_LastDepartureScanTime(), includeAll);
            serializeV2Data(tableSerializer, PropertyNumber.SHI_EstimatedDeliveryTime.ordinal(),
                    getSHI_EstimatedDeliveryTime(), includeAll);
            serializeV2Data(tableSerializer, PropertyNumber.SHI_LatestDeliveryDateTime.ordinal(),
                    getSHI_LatestDeliveryDateTime(), includeAll);
            serializeV2Data(tableSerializer, PropertyNumber.SHI_LatestDeliveryDateTTY_Id.ordinal(),
                    Integer.valueOf(getSHI_LatestDeliveryDateTTY_Id()), zero, includeAll);
            serializeV2Data(tableSerializer, PropertyNumber.SHI_LatestDeliveryTimeTTY_Id.ordinal(),
                    Integer.valueOf(getSHI_LatestDeliveryTimeTTY_Id()), zero, includeAll);
            serializeV2Data(tableSerializer, PropertyNumber.SHI_EarliestDeliveryDateTime.ordinal(),
                    getSHI_EarliestDeliveryDateTime(), includeAll);
            serializeV2Data(tableSerializer, PropertyNumber.SHI_EarliestDeliveryDateTTY_Id.ordinal(),
                    Integer.valueOf(getSHI_EarliestDeliveryDateTTY_Id()), zero, includeAll);
            serializeV2Data(tableSerializer, PropertyNumber.SHI_EarliestDeliveryTimeTTY_Id.ordinal(),
                    Integer.valueOf(getSHI_EarliestDeliveryTimeTTY_Id()), zero, includeAll);
            serializeV2Data(tableSerializer, PropertyNumber.SHI_LatestPickUpDateTime.ordinal(),
                    getSHI_LatestPickUpDateTime(), includeAll);
            serializeV2Data(tableSerializer, PropertyNumber.SHI_LatestPickUpDateTTY_Id.ordinal(),
                    Integer.valueOf(getSHI_LatestPickUpDateTTY_Id()), zero, includeAll);
            serializeV2Data(tableSerializer, PropertyNumber.SHI_LatestPickUpTimeTTY_Id.ordinal(),
                    Integer.valueOf(getSHI_LatestPickUpTimeTTY_Id()), zero, includeAll);
            serializeV2Data(tableSerializer, PropertyNumber.SHI_EarliestPickUpDateTime.ordinal(),
                    getSHI_EarliestPickUpDateTime(), includeAll);
            serializeV2Data(tableSerializer, PropertyNumber.SHI_EarliestPickUpDateTTY_Id.ordinal(),
                    Integer.valueOf(getSHI_EarliestPickUpDateTTY_Id()), zero, includeAll);
            serializeV2Data(tableSerializer, PropertyNumber.SHI_EarliestPickUpTimeTTY_Id.ordinal(),
                    Integer.valueOf(getSHI_EarliestPickUpTimeTTY_Id()), zero, includeAll);
            serializeV2Data(tableSerializer, PropertyNumber.SHI_ROU_Name.ordinal(), getSHI_RouteName(), "", includeAll);
            serializeV2Data(tableSerializer, PropertyNumber.SHI_PLI_Id.ordinal(), Integer.valueOf(getSHI_PLI_Id()), zero,
                    includeAll);
            serializeV2Data(tableSerializer, PropertyNumber.SHI_PLI_Id_Parent.ordinal(),
                    Integer.valueOf(getSHI_PLI_Id_Parent()), zero, includeAll);
            serializeV2Data(tableSerializer, PropertyNumber.SHI_Customer.ordinal(), getSHI_Customer(), "", includeAll);
            serializeV2Data(tableSerializer, PropertyNumber.SHI_CustomerId.ordinal(), getSHI_CustomerId(), "", includeAll);
            serializeV2Data(tableSerializer, PropertyNumber.SHI_CustomerCode.ordinal(), getSHI_CustomerCode(), "", includeAll);
            serializeV2Data(tableSerializer, PropertyNumber.SHI_CustomerPhone1.ordinal(), getSHI_CustomerPhone1(), "", includeAll);
            serializeV2Data(tableSerializer, PropertyNumber.SHI_CustomerPhone2.ordinal(), getSHI_CustomerPhone2(), "", includeAll);
            serializeV2Data(tableSerializer, PropertyNumber.SHI_CustomerReference.ordinal(), getSHI_CustomerReference(), "",
                    includeAll);
            serializeV2Data(tableSerializer, PropertyNumber.SHI_CustomerReferencePhone.ordinal(),
                    getSHI_CustomerReferencePhone(), "", includeAll);
            serializeV2Data(tableSerializer, PropertyNumber.SHI_CustomerReferenceMobilePhone.ordinal(),
                    getSHI_CustomerReferenceMobilePhone(), "", includeAll);
            serializeV2Data(tableSerializer, PropertyNumber.SHI_CustomerNumber.ordinal(), getSHI_CustomerNumber(), "", includeAll);
            serializeV2Data(tableSerializer, PropertyNumber.SHI_ServiceType.ordinal(), getSHI_ServiceType(), "", includeAll);
            serializeV2Data(tableSerializer, PropertyNumber.SHI_ServiceTypeCode.ordinal(), getSHI_ServiceTypeCode(), "", includeAll);
            serializeV2Data(tableSerializer, PropertyNumber.SHI_VehicleType.ordinal(), getSHI_VehicleType(), "", includeAll);
            serializeV2Data(tableSerializer, PropertyNumber.SHI_VehicleTypeCode.ordinal(), getSHI_VehicleTypeCode(), "", includeAll);
            serializeV2Data(tableSerializer, PropertyNumber.SHI_ProjectCode.ordinal(), getSHI_ProjectCode(), "", includeAll);
            serializeV2Data(tableSerializer, PropertyNumber.SHI_Products.ordinal(), getSHI_Products(), "", includeAll);
            // Some values are read from the backing field and others through a getter. The
            // external id, for example, goes through getSHI_ExternalId() here, while the POD check
            // above registers _SHI_ExternalId directly.
            serializeV2Data(tableSerializer, PropertyNumber.SHI_FreightBill.ordinal(), _SHI_FreightBill, "", includeAll);
            serializeV2Data(tableSerializer, PropertyNumber.SHI_ProjectNumber.ordinal(), _SHI_ProjectNumber, "", includeAll);
            serializeV2Data(tableSerializer, PropertyNumber.SHI_CustomerProject.ordinal(), _SHI_CustomerProject, "", includeAll);
            serializeV2Data(tableSerializer, PropertyNumber.SHI_CustomerProjectDescr.ordinal(),
                    getSHI_CustomerProjectDescr(), "", includeAll);
            serializeV2Data(tableSerializer, PropertyNumber.SHI_CustomerProjectCode.ordinal(), getSHI_CustomerProjectCode(),
                    "", includeAll);
            serializeV2Data(tableSerializer, PropertyNumber.SHI_GoodsType.ordinal(), _SHI_GoodsType, "", includeAll);
            serializeV2Data(tableSerializer, PropertyNumber.SHI_SenderReference.ordinal(), _SHI_SenderReference, "", includeAll);
            serializeV2Data(tableSerializer, PropertyNumber.SHI_ReceiverReference.ordinal(), _SHI_ReceiverReference, "", includeAll);
            // Decimal fields use the overload with an extra trailing boolean, which is false for
            // every decimal in this method. The value passed may be null, since these fields have
            // no initializer.
            serializeV2Data(tableSerializer, PropertyNumber.SHI_TimeMinutes.ordinal(), _SHI_TimeMinutes, BigDecimal.ZERO, includeAll,
                    false);
            serializeV2Data(tableSerializer, PropertyNumber.SHI_DistanceKM.ordinal(), _SHI_DistanceKM, BigDecimal.ZERO, includeAll,
                    false);
            serializeV2Data(tableSerializer, PropertyNumber.SHI_OdometerStart.ordinal(), getSHI_OdometerStart(),
                    BigDecimal.ZERO, includeAll, false);
            serializeV2Data(tableSerializer, PropertyNumber.SHI_OdometerEnd.ordinal(), getSHI_OdometerEnd(),
                    BigDecimal.ZERO, includeAll, false);
            serializeV2Data(tableSerializer, PropertyNumber.SHI_Volume.ordinal(), _SHI_Volume, BigDecimal.ZERO, includeAll, false);
            serializeV2Data(tableSerializer, PropertyNumber.SHI_Area.ordinal(), _SHI_Area, BigDecimal.ZERO, includeAll, false);
            serializeV2Data(tableSerializer, PropertyNumber.SHI_LoadMeter.ordinal(), _SHI_LoadMeter, BigDecimal.ZERO, includeAll,
                    false);
            serializeV2Data(tableSerializer, PropertyNumber.SHI_Weight.ordinal(), _SHI_Weight, BigDecimal.ZERO, includeAll, false);
            serializeV2Data(tableSerializer, PropertyNumber.SHI_ExtraDimension1.ordinal(), _SHI_ExtraDimension1,
                    BigDecimal.ZERO, includeAll, false);
            serializeV2Data(tableSerializer, PropertyNumber.SHI_ExtraDimension2.ordinal(), _SHI_ExtraDimension2,
                    BigDecimal.ZERO, includeAll, false);
            serializeV2Data(tableSerializer, PropertyNumber.SHI_ExtraDimension3.ordinal(), _SHI_ExtraDimension3,
                    BigDecimal.ZERO, includeAll, false);
            serializeV2Data(tableSerializer, PropertyNumber.SHI_ExtraDimension4.ordinal(), _SHI_ExtraDimension4,
                    BigDecimal.ZERO, includeAll, false);
            serializeV2Data(tableSerializer, PropertyNumber.SHI_ExtraDimension5.ordinal(), _SHI_ExtraDimension5,
                    BigDecimal.ZERO, includeAll, false);
            serializeV2Data(tableSerializer, PropertyNumber.SHI_CalculatedVolume.ordinal(), getSHI_CalculatedVolume(),
                    BigDecimal.ZERO, includeAll, false);
            serializeV2Data(tableSerializer, PropertyNumber.SHI_CalculatedArea.ordinal(), getSHI_CalculatedArea(),
                    BigDecimal.ZERO, includeAll, false);
            serializeV2Data(tableSerializer, PropertyNumber.SHI_CalculatedLoadMeter.ordinal(), getSHI_CalculatedLoadMeter(),
                    BigDecimal.ZERO, includeAll, false);
            serializeV2Data(tableSerializer, PropertyNumber.SHI_CalculatedWeight.ordinal(), getSHI_CalculatedWeight(),
                    BigDecimal.ZERO, includeAll, false);
            serializeV2Data(tableSerializer, PropertyNumber.SHI_CalculatedExtraDimension1.ordinal(),
                    getSHI_CalculatedExtraDimension1(), BigDecimal.ZERO, includeAll, false);
            serializeV2Data(tableSerializer, PropertyNumber.SHI_CalculatedExtraDimension2.ordinal(),
                    getSHI_CalculatedExtraDimension2(), BigDecimal.ZERO, includeAll, false);
            serializeV2Data(tableSerializer, PropertyNumber.SHI_CalculatedExtraDimension3.ordinal(),
                    getSHI_CalculatedExtraDimension3(), BigDecimal.ZERO, includeAll, false);
            serializeV2Data(tableSerializer, PropertyNumber.SHI_CalculatedExtraDimension4.ordinal(),
                    getSHI_CalculatedExtraDimension4(), BigDecimal.ZERO, includeAll, false);
            serializeV2Data(tableSerializer, PropertyNumber.SHI_CalculatedExtraDimension5.ordinal(),
                    getSHI_CalculatedExtraDimension5(), BigDecimal.ZERO, includeAll, false);
            serializeV2Data(tableSerializer, PropertyNumber.SHI_FuelUsageStart.ordinal(), getSHI_FuelUsageStart(),
                    BigDecimal.ZERO, includeAll, false);
            serializeV2Data(tableSerializer, PropertyNumber.SHI_FuelUsageEnd.ordinal(), getSHI_FuelUsageEnd(),
                    BigDecimal.ZERO, includeAll, false);
            // Stored packages and calculated packages are written as two separate properties, both
            // with a default of 0.
            serializeV2Data(tableSerializer, PropertyNumber.SHI_Packages.ordinal(), Integer.valueOf(_SHI_Packages), zero,
                    includeAll);
            serializeV2Data(tableSerializer, PropertyNumber.SHI_CalculatedPackages.ordinal(),
                    Integer.valueOf(getSHI_CalculatedPackages()), zero, includeAll);
            serializeV2Data(tableSerializer, PropertyNumber.SHI_Order.ordinal(), Integer.valueOf(getSHI_Order()), zero,
                    includeAll);
            serializeV2Data(tableSerializer, PropertyNumber.SHI_ExternalMessage.ordinal(), _SHI_ExternalMessage, "", includeAll);
            serializeV2Data(tableSerializer, PropertyNumber.SHI_ExtraId1.ordinal(), _SHI_ExtraId1, "", includeAll);
            serializeV2Data(tableSerializer, PropertyNumber.SHI_ExtraId2.ordinal(), _SHI_ExtraId2, "", includeAll);
            serializeV2Data(tableSerializer, PropertyNumber.SHI_ExtraId3.ordinal(), _SHI_ExtraId3, "", includeAll);
            serializeV2Data(tableSerializer, PropertyNumber.SHI_ExtraId4.ordinal(), _SHI_ExtraId4, "", includeAll);
            serializeV2Data(tableSerializer, PropertyNumber.SHI_ExtraId5.ordinal(), _SHI_ExtraId5, "", includeAll);
            serializeV2Data(tableSerializer, PropertyNumber.SHI_Message.ordinal(), _SHI_Message, "", includeAll);
            serializeV2Data(tableSerializer, PropertyNumber.SHI_MessageExtra.ordinal(), getSHI_MessageExtra(), "", includeAll);
            serializeV2Data(tableSerializer, PropertyNumber.SHI_SenderInstruction.ordinal(), _SHI_SenderInstruction, "", includeAll);
            serializeV2Data(tableSerializer, PropertyNumber.SHI_DriverMessage.ordinal(), _SHI_DriverMessage, "", includeAll);
            serializeV2Data(tableSerializer, PropertyNumber.SHI_ExternalId.ordinal(), getSHI_ExternalId(), "", includeAll);
            serializeV2Data(tableSerializer, PropertyNumber.SHI_ConsignmentExternalId.ordinal(),
                    getSHI_ConsignmentExternalId(), "", includeAll);
            serializeV2Data(tableSerializer, PropertyNumber.SHI_ShipmentId.ordinal(), getSHI_ShipmentId(), "", includeAll);
            serializeV2Data(tableSerializer, PropertyNumber.SHI_OrderId.ordinal(), getSHI_OrderId(), "", includeAll);
            serializeV2Data(tableSerializer, PropertyNumber.SHI_OrderGuid.ordinal(), getSHI_OrderGuid(), "", includeAll);
            serializeV2Data(tableSerializer, PropertyNumber.SHI_OrderPrice.ordinal(), getSHI_OrderPrice(), "", includeAll);
            serializeV2Data(tableSerializer, PropertyNumber.SHI_OrderReceiver.ordinal(), getSHI_OrderReceiver(), "", includeAll);
            serializeV2Data(tableSerializer, PropertyNumber.SHI_DeliveryOptions.ordinal(), getSHI_DeliveryOptions(), "", includeAll);
            serializeV2Data(tableSerializer, PropertyNumber.SHI_DeliveryOptionNames.ordinal(), getSHI_DeliveryOptionNames(),
                    "", includeAll);
            // Boolean flags are boxed with Boolean.valueOf and compared against the shared
            // falseValue default.
            serializeV2Data(tableSerializer, PropertyNumber.SHI_Locked.ordinal(), Boolean.valueOf(isSHI_Locked()), falseValue, includeAll);
            serializeV2Data(tableSerializer, PropertyNumber.SHI_IsConsignment.ordinal(),
                    Boolean.valueOf(getSHI_IsConsignment()), falseValue, includeAll);
            serializeV2Data(tableSerializer, PropertyNumber.SHI_PodNameMandatory.ordinal(),
                    Boolean.valueOf(isSHI_PodNameMandatory()), falseValue, includeAll);
            serializeV2Data(tableSerializer, PropertyNumber.SHI_PodSignatureMandatory.ordinal(),
                    Boolean.valueOf(isSHI_PodSignatureMandatory()), falseValue, includeAll);
            serializeV2Data(tableSerializer, PropertyNumber.SHI_PodRemarkMandatory.ordinal(),
                    Boolean.valueOf(isSHI_PodRemarkMandatory()), falseValue, includeAll);
            serializeV2Data(tableSerializer, PropertyNumber.SHI_PodCommentMandatory.ordinal(),
                    Boolean.valueOf(isSHI_PodCommentMandatory()), falseValue, includeAll);
            serializeV2Data(tableSerializer, PropertyNumber.SHI_PodPictureMandatory.ordinal(),
                    Boolean.valueOf(isSHI_PodPictureMandatory()), falseValue, includeAll);
            serializeV2Data(tableSerializer, PropertyNumber.SHI_PodLockMainPodType.ordinal(),
                    Boolean.valueOf(getSHI_PodLockMainPodType()), falseValue, includeAll);
            serializeV2Data(tableSerializer, PropertyNumber.SHI_RequireAddressUpdate.ordinal(),
                    Boolean.valueOf(getSHI_RequireAddressUpdate()), falseValue, includeAll);
            serializeV2Data(tableSerializer, PropertyNumber.SAS_ShortId.ordinal(), Integer.valueOf(getSAS_ShortId()),
                    zero, includeAll);
            serializeV2Data(tableSerializer, PropertyNumber.SHS_Completed.ordinal(), Boolean.valueOf(isSHS_Completed()), falseValue,
                    includeAll);
            serializeV2Data(tableSerializer, PropertyNumber.SAS_Revoked.ordinal(), Boolean.valueOf(isSAS_Revoked()), falseValue, includeAll);
            serializeV2Data(tableSerializer, PropertyNumber.SAS_RevokedConfirmed.ordinal(),
                    Boolean.valueOf(isSAS_RevokedConfirmed()), falseValue, includeAll);
            serializeV2Data(tableSerializer, PropertyNumber.SHI_CustomerDefaultPOT.ordinal(),
                    Integer.valueOf(getSHI_CustomerDefaultPOT()), zero, includeAll);
            serializeV2Data(tableSerializer, PropertyNumber.SHI_DEL_ExternalId.ordinal(), getSHI_DEL_ExternalId(), "", includeAll);
            serializeV2Data(tableSerializer, PropertyNumber.SHI_TimeFailureComment.ordinal(), getSHI_TimeFailureComment(),
                    "", includeAll);
            serializeV2Data(tableSerializer, PropertyNumber.SHI_CustomerForceDamageOnDelay.ordinal(),
                    Boolean.valueOf(getSHI_CustomerForceDamageOnDelay()), falseValue, includeAll);
            serializeV2Data(tableSerializer, PropertyNumber.SHI_CustomerForceDelayReasonOnDelay.ordinal(),
                    Boolean.valueOf(getSHI_CustomerForceDelayReasonOnDelay()), falseValue, includeAll);
            serializeV2Data(tableSerializer, PropertyNumber.SHI_VHC_Id_Trailer.ordinal(),
                    Integer.valueOf(getSHI_VHC_Id_Trailer()), zero, includeAll);
            serializeV2Data(tableSerializer, PropertyNumber.SHI_TrailerName.ordinal(), getSHI_TrailerName(), "", includeAll);
            serializeV2Data(tableSerializer, PropertyNumber.SHI_TrailerNumber.ordinal(), getSHI_TrailerNumber(), "", includeAll);
            serializeV2Data(tableSerializer, PropertyNumber.SHI_TrailerRegNr.ordinal(), getSHI_TrailerRegNr(), "", includeAll);
            serializeV2Data(tableSerializer, PropertyNumber.SHI_TrailerSupplier.ordinal(), getSHI_TrailerSupplier(), "", includeAll);
            serializeV2Data(tableSerializer, PropertyNumber.SHI_TRA_Id.ordinal(), Integer.valueOf(getSHI_TRA_Id()), zero,
                    includeAll);
            serializeV2Data(tableSerializer, PropertyNumber.DEL_TRA_Id.ordinal(), Integer.valueOf(getDEL_TRA_Id()), zero,
                    includeAll);
            serializeV2Data(tableSerializer, PropertyNumber.SHI_TRA_Name.ordinal(), getSHI_TRA_Name(), "", includeAll);
            serializeV2Data(tableSerializer, PropertyNumber.DEL_TRA_Name.ordinal(), getDEL_TRA_Name(), "", includeAll);
            serializeV2Data(tableSerializer, PropertyNumber.SHI_TRA_Code.ordinal(), getSHI_TRA_Code(), "", includeAll);
            serializeV2Data(tableSerializer, PropertyNumber.DEL_TRA_Code.ordinal(), getDEL_TRA_Code(), "", includeAll);
            serializeV2Data(tableSerializer, PropertyNumber.SHI_WarnIfEarlyPickup.ordinal(),
                    Boolean.valueOf(getSHI_WarnIfEarlyPickup()), falseValue, includeAll);
            // This is the only field serialized with a null default.
            serializeV2Data(tableSerializer, PropertyNumber.SHI_ServiceTypeAllowAddPackage.ordinal(),
                    getSHI_ServiceTypeAllowAddPackage(), null, includeAll);
        }
        // Addresses are written outside the hasChanges block, so they are passed along even when
        // no shipment field changed.
        Address addressFrom = _addressFrom;
        if (addressFrom != null) {
            addressFrom.serializeV2(tableSerializer, method, includeAll);
        }
        Address addressTo = _addressTo;
        if (addressTo != null) {
            addressTo.serializeV2(tableSerializer, method, includeAll);
        }
        // Delivery addresses are only written when they differ from the ordinary ones
        Address deliveryAddressFrom = _deliveryAddressFrom;
        // Address.equals decides what counts as different. If _addressFrom is null and the
        // delivery address is not, equals(null) is false under the equals contract, so the
        // delivery address is written.
        if (deliveryAddressFrom != null && !deliveryAddressFrom.equals(_addressFrom)) {
            _deliveryAddressFrom.serializeV2(tableSerializer, method, includeAll);
        }
        Address deliveryAddressTo = _deliveryAddressTo;
        // Same rule as for the From pair: if _addressTo is null, a non-null delivery address is
        // always written.
        if (deliveryAddressTo != null && !deliveryAddressTo.equals(_addressTo)) {
            _deliveryAddressTo.serializeV2(tableSerializer, method, includeAll);
        }
        // These loops run for every serialize method, including ToServer. Their order sets the
        // order in which the child records appear inside this table.
        for (ShipmentAddService service : _shipmentAddService) {
            service.serializeV2(tableSerializer, method, includeAll);
        }
        for (ShipmentDamage damage : _shipmentDamage) {
            damage.serializeV2(tableSerializer, method, includeAll);
        }
        for (ShipmentStatusLog log : _shipmentStatusLog) {
            log.serializeV2(tableSerializer, method, includeAll);
        }
        for (ShipmentChange change : _shipmentChange) {
            change.serializeV2(tableSerializer, method, includeAll);
        }
        for (ShipmentPackage shipmentPackage : _shipmentPackage) {
            shipmentPackage.serializeV2(tableSerializer, method, includeAll);
        }
        // Pods are serialized here for every method. For ToServer they were already checked above,
        // only to decide whether the external id is registered.
        for (ShipmentPod pod : _shipmentPod) {
            pod.serializeV2(tableSerializer, method, includeAll);
        }
        for (ShipmentPriceItem item : _shipmentPriceItem) {
            item.serializeV2(tableSerializer, method, includeAll);
        }
        for (ShipmentQuery query : _shipmentQuery) {
            query.serializeV2(tableSerializer, method, includeAll);
        }
        for (LooseItem item : _looseItem) {
            item.serializeV2(tableSerializer, method, includeAll);
        }
        for (Lock lock : _Lock) {
            lock.serializeV2(tableSerializer, method, includeAll);
        }
        for (ShipmentAttachment attachment : _shipmentAttachment) {
            attachment.serializeV2(tableSerializer, method, includeAll);
        }
        // Reference data is never sent to the server
        if (method == SyncBase.SerializeMethod.FromServer || method == SyncBase.SerializeMethod.File
                || method == SyncBase.SerializeMethod.FileDiff) {
            // Only FromServer, File and FileDiff reach these seven lists: add-service types,
            // articles, POD types, POD suggestions, statuses, projects and container items. Any
            // other method, including ToServer, skips all of them.
            for (ShipmentAddServiceType type : _shipmentAddServiceType) {
                type.serializeV2(tableSerializer, method, includeAll);
            }
            for (ShipmentArticle article : _shipmentArticle) {
                article.serializeV2(tableSerializer, method, includeAll);
            }
            for (ShipmentPodType type : _shipmentPodType) {
                type.serializeV2(tableSerializer, method, includeAll);
            }
            for (ShipmentPodSuggestion suggestion : _shipmentPodSuggestion) {
                suggestion.serializeV2(tableSerializer, method, includeAll);
            }
            for (ShipmentStatus status : _shipmentStatus) {
                status.serializeV2(tableSerializer, method, includeAll);
            }
            for (ShipmentProject project : _shipmentProject) {
                project.serializeV2(tableSerializer, method, includeAll);
            }
            for (ContainerItem item : _containerItem) {
                item.serializeV2(tableSerializer, method, includeAll);
            }
        }
        // Registered changes are written after all child records and before the table is closed.
        // For ToServer this includes the external id registered when a pod had changes.
        serializeChanges(tableSerializer, method);
        // The table is closed before the item count is checked, so the finished table is complete
        // whenever it is handed to the outer serializer.
        serializeV2EndTable(tableSerializer);
        // If no data item was counted, the whole table, markers included, is dropped and
        // serializer receives nothing for this shipment.
        if (tableSerializer.getDataItemsSerialized() > 0) {
            serializer.writeData(tableSerializer);
        }
    }
}
