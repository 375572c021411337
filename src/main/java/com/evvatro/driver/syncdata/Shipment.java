/*
 * Models one delivery order as a sync record: scalar shipment fields, four address slots and one
 * parent-linked list per child record type, all exchanged with the server through property numbers
 * and a binary serializer. Incoming data enters through deserializeV2, which routes each property
 * number to a setter, and through the two child-object hooks, which find or create a child and
 * then attach it. Setters record each real change under its PropertyNumber ordinal, and
 * serializeV2 writes the changed fields first and then every child. Derived state such as the
 * current and next status, status flags, address type, shipment type and filter type is cached in
 * fields and rebuilt together by clearCache. getMappedValues and isConditionFulFilled then expose
 * the same data as keyed string maps and as string-based rule checks.
 */
package com.evvatro.driver.syncdata;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evvatro.driver.Annotations;
import com.evvatro.driver.R;
import com.evvatro.driver.ScannerListFragment;
import com.evvatro.driver.data.DamageData;
import com.evvatro.driver.data.ObjectList;
import com.evvatro.driver.data.ObjectListWithParent;
import com.evvatro.driver.shipment.DamagePackage;
import com.evvatro.driver.utility.Util;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Presents a delivery order - a shipment.
 * 
 * Shipment data built on SyncBase and made Parcelable. Many getters return a pending, unhandled
 * change in place of the stored value. The getters ending in Org return only the stored value.
 * 
 * Shipment is a sync record that is also Parcelable. It holds its own scalar fields plus one
 * parent-linked list per child record type. Fields carrying ChangeableProperty have a change type,
 * a max length, an order and a resource id attached.
 * 
 * Shipment sync record. Tracked setters follow one pattern: return early when the value is
 * unchanged, otherwise register the change under the PropertyNumber ordinal, store the value and
 * flag the data as changed.
 * 
 * Holds one shipment's synced data. It can evaluate rule conditions against its own fields, counts
 * and addresses.
 */
public final class Shipment extends SyncBase implements Parcelable {
    /**
     * Leg the current status belongs to; calculateCurrentStatusAddressType picks Pickup while the
     * current status is ordered before the pick-up status and Delivery from that status onwards.
     */
    public enum StatusAddressType { Pickup, Delivery };
    /**
     * Leg kind derived from the hub ids of the from and to addresses (see getShipmentType and
     * calculateShipmentType); each constant carries a string resource id so the kind can be shown
     * in the user's language.
     */
    public enum ShipmentType
    {
        None(R.string.none),
        PointToPoint(R.string.pointToPoint),
        Pickup(R.string.shipmenttype_pickup),
        LineHaul(R.string.lineHaul),
        Delivery(R.string.shipmenttype_delivery);

        /**
         * String resource id given by the constant's declaration; getMappedValues resolves it for
         * the SHIPMENTTYPE entry, while the SHIPMENTTYPE rule compares the constant name instead.
         */
        int mResId;

        private ShipmentType(int resId) { mResId = resId; }

        public int getResId() { return mResId; }

        /**
         * Returns the localized names in declaration order, so index i of the array belongs to the
         * constant with ordinal i; for example index 3 holds the LineHaul name. A resource id
         * missing from the given Resources makes getString throw instead of returning a partial
         * array.
         */
        static public String[] valuesWithNames(Resources resources) {
            List<String> names = new ArrayList<String>();
            for (ShipmentType type : ShipmentType.values()) {
                names.add(resources.getString(type.getResId()));
            }
            return names.toArray(new String[names.size()]);
        }
    };

    /**
     * Bucket chosen by calculateShipmentFilterType from the cached confirmed and completed flags;
     * None is left for records with id 0 that are neither confirmed nor completed.
     */
    public enum ShipmentFilterType
    {
        None,
        Unconfirmed,
        Active,
        Completed
    }

	/**
	 * Source of a stored pick-up or delivery date or time. The SHI_*TTY_Id fields hold these
	 * ordinals, and Fallback, ordinal 0, marks a part that is treated as not given, both by
	 * isTimeAfterLatestDeliveryTime and by the date and time entries of getMappedValues.
	 */
	public enum TTY_TimeType {
		Fallback, ManualEdit, OpeningHours, ServiceTypeTime, AutoDispatchTime
	}

  /**
   * Keys of the map built by getMappedValues; each group holds one string map per qualifying child
   * row, and toString yields the stored display text, so PRICEITEM prints as PriceItem.
   */
  public enum ValueGroup {
    ADDSERVICE("AddService"), PACKAGE("Package"), DAMAGE("Damage"), PRICEITEM("PriceItem"),
    POD("Pod"), SHIPMENTSPECIFIC("ShipmentSpecific"), ATTATCHMENT("Attatchment"),
    CONTAINERITEM("ContainerItem"), LOOSEITEM("LooseItem"), LOCK("Lock");

    /**
     * Text returned by toString; it differs from the built-in name(), which stays upper case, so
     * code that needs the mixed-case form must call toString.
     */
    String name;

    /**
     * Stores the display text given in the constant list above; nothing else sets the field
     * afterwards.
     */
    ValueGroup(String name) {
      this.name = name;
    }

    @Override
    public String toString() {
      return name;
    }
  }

  /**
   * Change-element ids compared with ShipmentChangeValue.getSCV_CET_Id. The ordinal of each
   * constant is the id, so the change-aware getters and getLooseItemValue find pending values by
   * ordinal; inserting or moving a constant shifts every later id. None sits at 0, ADR_AddrLine1
   * at 1.
   */
  public static enum SCE_ShipmentChangeElement {
    None, ADR_AddrLine1, ADR_Company, ADR_Street, ADR_StreetNo, ADR_ZipCode, ADR_City, ADR_State, ADR_EntreCode,
    ADR_Phone, ADR_Fax, ADR_EmailAddress, ADR_Info,
    DEL_OrderDate, SHI_ShipmentDate, SHI_PickupTime, SHI_DeliveryTime, DEL_FreightBill,
    DEL_ProjectNumber, CPR_Name, DEL_GoodsType, DEL_TimeMinutes, DEL_DistanceKm,
    DEL_Volume, DEL_Area, DEL_LoadMeter, DEL_Weight, DEL_Packages, DEL_ExternalMessage,
    DEL_Text, PIT_Quantity, PIT_Unit1Quantity, PIT_Unit2Quantity,
    PIT_ExtraId1, PIT_ExtraId2, PIT_ExtraId3, PIT_ExtraId4,
    PIT_ExtraId5, PIT_ExtraId6, PIT_ExtraId7, PIT_ExtraId8,
    PIT_Descr, DEL_SenderInstruction, DEL_ExtraText, ADR_AddrLine2,
    ADR_AddrLine3, DEL_ExtraDimension1, DEL_ExtraDimension2, DEL_ExtraDimension3,
    DEL_ExtraDimension4, DEL_ExtraDimension5, PIT_PCC_Id, DEL_SenderReference, DEL_ReceiverReference,
    PAC_Quantity, PAC_Weight, PAC_Volume, PAC_LoadMeter,
    PAC_Width, PAC_Height, PAC_Depth, PAC_ExtraDimension1,
    PAC_ExtraDimension2, PAC_ExtraDimension3, PAC_ExtraDimension4, PAC_ExtraDimension5,
    PAC_Text, PAC_PackageType, PAC_GoodsType, PAC_PackageId,
    DEL_ExtraId1, DEL_ExtraId2, DEL_ExtraId3, DEL_ExtraId4, DEL_ExtraId5,
    DAM_DAT_Id, DAM_Comment, DEL_Damages, PIT_MAS_Id, PIT_Remove,
    DLB_LIT_Id, DLB_StartingQuantity, DLB_EndingQuantitiy, SHI_TimeFailureComment,
    SHI_TFR_Id, PAC_Area, DEL_PriceAddService, DEA_DeliveryAttachment,
    SHI_AddressIndexFrom, SHI_AddressIndexTo,
    PAC_ExtraId1, PAC_ExtraId2, PAC_ExtraId3, PAC_ExtraId4, PAC_ExtraId5,
  }

  /**
   * Property numbers of the shipment record. registerChange, serializeV2Data and the deserializeV2
   * switch all use the ordinal as the number, so reordering or inserting constants changes the
   * numbers written and read. None takes 0, SHI_SHI_Id_Consignment 1, SHI_ADR_Id_From 2, and so on
   * down the list.
   */
  public enum PropertyNumber {

    None,

    SHI_SHI_Id_Consignment, SHI_ADR_Id_From, SHI_ADR_Id_To, SHI_ADR_Id_DeliveryFrom, SHI_ADR_Id_DeliveryTo,
    SHI_SMT_Id, SHI_RES_OFF_Id, SHI_RES_Id, SHI_VHC_OFF_Id, SHI_VHC_Id,
    SHI_SHS_Id, SHI_AddressIndexFrom, SHI_AddressIndexTo, SHI_OrderDate, SHI_ShipmentDate,
    SHI_EarliestPickupTime, SHI_LatestPickupTime, SHI_EarliestDeliveryTime, SHI_LatestDeliveryTime, SHI_Customer,
    SHI_CustomerId, SHI_CustomerCode, SHI_CustomerReference, SHI_ServiceType, SHI_ServiceTypeCode,
    SHI_VehicleType, SHI_VehicleTypeCode, SHI_ProjectCode, SHI_Products, SHI_FreightBill,
    SHI_ProjectNumber, SHI_CustomerProject, SHI_GoodsType, SHI_SenderReference, SHI_ReceiverReference,
    SHI_TimeMinutes, SHI_DistanceKM, SHI_OdometerStart, SHI_OdometerEnd, SHI_Volume,
    SHI_Area, SHI_LoadMeter, SHI_Weight, SHI_ExtraDimension1, SHI_ExtraDimension2,
    SHI_ExtraDimension3, SHI_ExtraDimension4, SHI_ExtraDimension5, SHI_FuelUsageStart, SHI_FuelUsageEnd,
    SHI_Packages, SHI_ExternalMessage, SHI_Message, SHI_SenderInstruction, SHI_DriverMessage,
    SHI_ExternalId, SHI_ConsignmentExternalId, SHI_ShipmentId, SHI_OrderId, SHI_Locked,
    SHI_PodNameMandatory, SHI_PodSignatureMandatory, SHI_PodRemarkMandatory,
    SAS_ShortId, SHS_Completed, SAS_Revoked, SAS_RevokedConfirmed,
    SHI_Order, SHI_MessageExtra, SHI_OrderPrice, SHI_OrderReceiver, SHI_DeliveryOptions,
    SHI_CustomerPhone1, SHI_OrderGuid, SHI_ExtraId1, SHI_ExtraId2, SHI_ExtraId3, SHI_ExtraId4, SHI_ExtraId5,
    SHI_IsConsignment, SHI_ClearShipmentPodSuggestionList, SHI_ClearShipmentAddServiceTypeList, SHI_ClearShipmentArticleList,
    SHI_ClearShipmentProjectList, SHI_ClearShipmentQueryList, SHI_RequireAddressUpdate,
    SHI_CalculatedVolume, SHI_CalculatedArea, SHI_CalculatedLoadMeter, SHI_CalculatedWeight,
    SHI_CalculatedExtraDimension1, SHI_CalculatedExtraDimension2, SHI_CalculatedExtraDimension3, SHI_CalculatedExtraDimension4, SHI_CalculatedExtraDimension5,
    SHI_CalculatedPackages, SHI_CustomerProjectDescr, SHI_EstimatedDeliveryTime, SHI_ROU_Name, SHI_PLI_Id, SHI_CustomerDefaultPOT,
    SHI_LastDepartureScanTime, SHI_DEL_ExternalId, SHI_CustomerNumber, SHI_TFR_Id,
    SHI_TimeFailureComment, SHI_CustomerForceDelayReasonOnDelay, SHI_CustomerForceDamageOnDelay, SHI_VHC_Id_Trailer,
    SHI_TrailerName, SHI_TrailerNumber, SHI_TrailerRegNr, SHI_TrailerSupplier, SHI_EstimatedPickupTime, SHI_AutomaticEstimatedPickupTime,
    SHI_AutomaticEstimatedDeliveryTime, SHI_PodPictureMandatory, SHI_AllowDeliveryNotHome,
    SHI_CustomerReferencePhone, SHI_CustomerReferenceMobilePhone, SHI_PodCommentMandatory, SHI_DeliveryOptionNames, SHI_CustomerPhone2,
    SHI_LatestDeliveryDateTime, SHI_LatestDeliveryDateTTY_Id, SHI_LatestDeliveryTimeTTY_Id,
    SHI_EarliestDeliveryDateTime, SHI_EarliestDeliveryDateTTY_Id, SHI_EarliestDeliveryTimeTTY_Id,
    SHI_LatestPickUpDateTime, SHI_LatestPickUpDateTTY_Id, SHI_LatestPickUpTimeTTY_Id,
    SHI_EarliestPickUpDateTime, SHI_EarliestPickUpDateTTY_Id, SHI_EarliestPickUpTimeTTY_Id, SHI_CustomerProjectCode,
    SHI_PLI_Id_Parent, SHI_PodLockMainPodType,
    SHI_TRA_Id, DEL_TRA_Id, SHI_TRA_Name, DEL_TRA_Name, SHI_TRA_Code, DEL_TRA_Code,
    SHI_BlockDeliveryScanningWrongShipment, SHI_FBO_Descr, SHI_FBO_Cost, SHI_FBO_FBT, SHI_FDE_Name, SHI_FBO_DepartureDateTime,
    SHI_FBO_ArrivalDateTime, SHI_WarnIfEarlyPickup, SHI_ServiceTypeAllowAddPackage
  }

  public static enum FFT_FileStorageFileType {
    None, CMR, AssignmentList, FreightBill, AWB, POD, Damage, Image, CustomsDocument, EDI, PackageLabel,
  }

  public static enum CDC_CheckDigitCalculation {
    None, Modulus10, BringParcelWeightedModulus11, SendingsNummerNorge, SSCCNorge, SSCCFinland
  }

    /**
     * Scan entries kept in a plain ArrayList rather than a parent-linked list, so they take no
     * part in change collection, clearing or serialization in this class; isScanned is the reader.
     */
    private ArrayList<ShipmentScan> _shipmentScans = new ArrayList<ShipmentScan>();

    private int _DEL_TRA_Id;
    private boolean _SAS_Revoked;
    private boolean _SAS_RevokedConfirmed;
    private int _SAS_ShortId;
    /**
     * Set only through setSHI_ACD_Id, which flags the record as changed without registering a
     * property change, since PropertyNumber has no entry for this field; the same holds for the
     * office id below.
     */
    private int _SHI_ACD_Id;
    private int _SHI_ACD_OFF_Id;
    /**
     * Address ids received from the server. deserializeV2GetOrCreateChildObject compares incoming
     * address keys with these four ids to decide which address slot a row fills, and serializeV2
     * writes them back with 0 as default.
     */
    private int _SHI_ADR_Id_DeliveryFrom;
    private int _SHI_ADR_Id_DeliveryTo;
    private int _SHI_ADR_Id_From;
    private int _SHI_ADR_Id_To;
    /**
     * Entered measurements are read through change-aware getters, so the app can show a pending
     * edited value; serializeV2 writes the stored field instead.
     */
    private BigDecimal _SHI_Area;
    private Date _SHI_AutomaticEstimatedDeliveryTime;
    private Date _SHI_AutomaticEstimatedPickupTime;
    /**
     * Calculated measurements stand in for the entered ones wherever the entered value is null,
     * both in getMappedValues and in the rule checks; for example a null _SHI_Area makes AREA use
     * this value.
     */
    private BigDecimal _SHI_CalculatedArea;
    private BigDecimal _SHI_CalculatedExtraDimension1;
    private BigDecimal _SHI_CalculatedExtraDimension2;
    private BigDecimal _SHI_CalculatedExtraDimension3;
    private BigDecimal _SHI_CalculatedExtraDimension4;
    private BigDecimal _SHI_CalculatedExtraDimension5;
    private BigDecimal _SHI_CalculatedLoadMeter;
    /**
     * Fallback package count used by getMappedValues and the PACKAGES rule when the entered
     * _SHI_Packages is 0.
     */
    private int _SHI_CalculatedPackages;
    private BigDecimal _SHI_CalculatedVolume;
    private BigDecimal _SHI_CalculatedWeight;
    private Date _SHI_Changed;
    private BigDecimal _SHI_DistanceKM;
    /**
     * Each date/time pair has a date TTY id and a time TTY id holding TTY_TimeType ordinals; they
     * decide whether the date part, the time part or both of the matching DateTime field count as
     * given. The default 0 equals Fallback.
     */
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
    /**
     * Last departure scan time; getMappedValues shows it only when it is neither null nor a null
     * date.
     */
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
    /**
     * Sort order received from the server; written back with 0 as default.
     */
    private int _SHI_Order;
    /**
     * Shifted once by adjustTimes, and used as the fallback day by isOld, isFuture and the
     * SHIPMENTDATE entry whenever the shipment date is a null date.
     */
    @Annotations.ChangeableProperty(resourceId = "order_date", order = 111, ChangeType = ShipmentChangeValue.CET_ChangeElementType.SHI_OrderDate)
    private Date _SHI_OrderDate;
    private int _SHI_PLI_Id;
    private int _SHI_PLI_Id_Parent;
    private int _SHI_Packages;
    private int _SHI_RES_Id;
    private int _SHI_RES_OFF_Id;
    private int _SHI_SHI_Id_Consignment;
    /**
     * Id of the current status; calculateCurrentStatus and setCurrentStatusOrder look up the
     * ShipmentStatus row carrying this SHS id.
     */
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

    /**
     * Cached by calculateCurrentStatusAddressType together with the address index and status time
     * below; these stay stale until clearCache runs again.
     */
    private StatusAddressType _currentStatusAddressType;
    private int _currentStatusAddressIndex;
    /**
     * Lazily filled by getShipmentType and overwritten by calculateShipmentType; null means not
     * yet computed, so setShipmentType(null) forces a fresh derivation on the next read.
     */
    private ShipmentType _shipmentType;
    private ShipmentFilterType _shipmentFilterType;
    /**
     * Status whose SHS id equals _SHI_SHS_Id, cached by calculateCurrentStatus. setSHI_SHS_Id
     * alone does not refresh it, so clearCache has to run after a status change before the status
     * getters are trusted.
     */
    private ShipmentStatus _currentStatus;
    /**
     * Lowest-ordered selectable status after the current one, cached by calculateNextStatus.
     */
    private ShipmentStatus _nextStatus;
    /**
     * Pick-up side address. Deserialization may make _deliveryAddressFrom point to this same
     * object, and the annotation routes edits of its first line through setAddressFromAddrLine1
     * and getAddressFromAddrLine1.
     */
    @Annotations.ChangeableProperty(resourceId = "sender", order = 103, ChangeType = ShipmentChangeValue.CET_ChangeElementType.ADR_AddrLine1, maxLength = 50, nameSettingName = "SHI_SenderReference", setterMethodName = "setAddressFromAddrLine1", getterMethodName = "getAddressFromAddrLine1")
    private Address _addressFrom;
    /**
     * Destination address; its hub id decides the shipment type and getHubTo, and deserialization
     * may share the object with _deliveryAddressTo.
     */
    @Annotations.ChangeableProperty(resourceId = "receiver", order = 104, ChangeType = ShipmentChangeValue.CET_ChangeElementType.ADR_AddrLine1, maxLength = 50, nameSettingName = "SHI_ReceiverReference", setterMethodName = "setAddressToAddrLine1", getterMethodName = "getAddressToAddrLine1")
    private Address _addressTo;
    /**
     * Either the same object as the matching ordinary address or a separate one. Code that clears,
     * collects or serializes changes skips a delivery address that equals the ordinary one, so a
     * shared object is handled only once.
     */
    private Address _deliveryAddressFrom;
    private Address _deliveryAddressTo;

    /**
     * Orders cached by setCurrentStatusOrder; they start at 0 and keep the last value found, since
     * that method never resets them between calls.
     */
    private int _currentStatusOrder;
    private int _pickUpStatusOrder;
    private int _deliveryStatusOrder;
    private int _arrivedStatusOrder;

    /**
     * Set when deserializeV2 sees SAS_Revoked go from true to false; no code in this class resets
     * it.
     */
    private boolean _unrevoked;
    /**
     * Flags rebuilt from scratch by calculateShipmentStatusInformation on each clearCache;
     * calculateShipmentFilterType reads _statusConfirmed and _statusCompleted right after they are
     * rebuilt.
     */
    private boolean _statusAccepted;
    private boolean _statusArrived;
    private boolean _statusDelivery;
    private boolean _statusPickup;
    private boolean _statusCompleted;
    private boolean _statusConfirmed;
    private boolean _statusRejected;
    private boolean _statusRevoked;

    /**
     * Sum of package quantities for the package ids last passed to setScannedPodPackageCount; it
     * appears before the slash in the POD package count text.
     */
    private int _scannedPodPackages;
    /**
     * Sort position exposed through getDriverSortOrder; starts at 0.
     */
    private int _driverSortOrder;
    /**
     * Latest delivery or latest pick-up time, chosen by calculateCurrentStatusAddressType to match
     * the current leg.
     */
    private Date _currentStatusTime;

    private boolean _dontRegisterChanges;
    /**
     * Shared source of settings, hubs, pending changes and rejection checks. It stays null until
     * setDataContainer, forceSetLooseItemValue or getMappedValues sets it; getHubTo and the
     * ADDRESSINDEX rule dereference it without a check, while the pending-change lookup treats
     * null as no pending values.
     */
    private DataContainer dataContainer;
    /**
     * Marker set from outside through setNewIncomingShipment and read by isNewIncomingShipment; it
     * is not serialized here.
     */
    private boolean _newIncomingShipment;

    public void setDataContainer(DataContainer dataContainer) { this.dataContainer = dataContainer; }

    private ShipmentCustomer _ShipmentCustomer;
    /**
     * Looks up the customer by SHI_CustomerId on first use and caches it, so later calls return
     * the cached object even when another container is passed or the id has changed. A null result
     * is not cached, so the lookup repeats until it finds a customer.
     */
    public ShipmentCustomer getShipmentCustomer(DataContainer dataContainer)
    {
        if(_ShipmentCustomer==null)
        { _ShipmentCustomer = dataContainer.getShipmentCustomerWithId(getSHI_CustomerId()); }

        return _ShipmentCustomer;
    }

    /**
     * Shifts the order date by shiftMs once per record; the adjusted-times flag from SyncBase
     * blocks a second shift. Example: shiftMs of 3600000 moves the order date one hour later and
     * the next call does nothing. The shift goes through the tracked setter, so it is registered
     * as a change.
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
     * Reports whether nothing still waits to be sent: any address, add service, POD, query, status
     * log, change, package or price item that needs sync makes it false at once. dailyCleanup
     * calls it before allowing a record to be removed.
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
     * Clears pending changes on this record and, only when deep is true, on both ordinary
     * addresses, any delivery address that is a separate object, and every child list.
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
                if (_deliveryAddressTo.equals(_addressTo))
                {
                    // Was already cleared
                }
                else
                {
                    _deliveryAddressTo.clearChanges(typeOfClearChanges, deep);
                }
            }

            // Every child list is cleared here, including damages, the reference lists, container
            // items, loose items and locks, which is more than allDataTransferred inspects.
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
     * Rebuilds all cached derived state. The order matters: the current status is found first
     * because the next status and status flags read it, and the filter type comes last because it
     * reads the confirmed and completed flags set by calculateShipmentStatusInformation.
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
     * Only does work when recursive is true; each package is then told to clear its own scan state
     * with false, so the call goes exactly one level deep.
     */
    public void clearScanStatusCache(boolean recursive) {
        if (recursive) {
            for (ShipmentPackage shipmentPackage : _shipmentPackage) {
                shipmentPackage.clearScanStatusCache(false);
            }
        }
    }

    /**
     * Accessor named by the addressFrom annotation; a null from-address throws
     * NullPointerException here, since there is no check.
     */
    public String getAddressFromAddrLine1()
    {
        return getAddressFrom().getADR_AddrLine1();
    }

    /**
     * Writes the first address line through the Address setter, so the change is tracked on the
     * address record, not on the shipment; a null from-address throws.
     */
    public void setAddressFromAddrLine1(String sender)
    {
        getAddressFrom().setADR_AddrLine1(sender);
    }

    /**
     * Accessor named by the addressTo annotation; a null to-address throws NullPointerException.
     */
    public String getAddressToAddrLine1()
    {
        return getAddressTo().getADR_AddrLine1();
    }

    /**
     * Edits the first line of the destination address through its own tracked setter; a null
     * to-address throws.
     */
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
     * True when a destination address exists and carries a non-zero hub id; this is the same test
     * that makes getShipmentType choose Pickup or LineHaul.
     */
    public boolean isAddressToHub() {
        return (getAddressTo() != null && getAddressTo().getADR_HUB_Id() != 0);
    }

    /**
     * Finds the destination hub by a linear search of the container's hubs. Returns null when
     * there is no to-address or its hub id is 0 or below; a positive hub id needs the data
     * container to be set, since it is used unchecked.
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
     * Parcelable factory the platform calls to rebuild Shipment instances and arrays from a
     * Parcel.
     */
    public static final Parcelable.Creator<Shipment> CREATOR = new Parcelable.Creator<Shipment>() {
        public Shipment createFromParcel(Parcel in) {
            return new Shipment(in);
        }

        public Shipment[] newArray(int size) {
            return new Shipment[size];
        }
    };

    /**
     * 9999 is the default address index; the getters map null to it, the setters store it for null
     * and serializeV2 passes it as the default value, so all three agree.
     */
    private Integer _SHI_AddressIndexFrom = 9999;
    private Integer _SHI_AddressIndexTo = 9999;
    /**
     * Non-empty only on consignment children, where it holds the SHI_ExternalId of the parent;
     * isConsignmentChild and getThisShipmentAndItsConsignmentShipment rely on that match.
     */
    private String _SHI_ConsignmentExternalId = "";
    /**
     * String fields start as empty strings, matching the "" defaults that serializeV2 passes, so
     * an untouched field equals its default.
     */
    private String _SHI_Customer = "";

    @Annotations.ChangeableProperty(resourceId = "customer", order = 101, ChangeType = ShipmentChangeValue.CET_ChangeElementType.SHI_CustomerCode, maxLength = 50)
    private String _SHI_CustomerCode = "";

    /**
     * Key used by getShipmentCustomer and by the CUSTOMERLOGOTYPE entry to find the
     * ShipmentCustomer in the container.
     */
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

    /**
     * Route name, read and written under the SHI_ROU_Name property number and shown as ROUTENAME.
     */
    private String _SHI_RouteName = "";

    /**
     * External id exposed as DELEXTERNALID in getMappedValues and in the rule checks.
     */
    private String _SHI_DEL_ExternalId = "";

    /**
     * Read as a plain stored value; its setter is private and only reached from deserializeV2.
     */
    @Annotations.ChangeableProperty(resourceId = "delay_reason", order = 1, ChangeType = ShipmentChangeValue.CET_ChangeElementType.SHI_TFR_Id)
    private int _SHI_TFR_Id;

    @Annotations.ChangeableProperty(resourceId = "delay_comment", order = 2, ChangeType = ShipmentChangeValue.CET_ChangeElementType.SHI_TimeFailureComment, maxLength = 255)
    private String _SHI_TimeFailureComment = "";

    @Annotations.ChangeableProperty(resourceId = "freightbill", order = 105, ChangeType = ShipmentChangeValue.CET_ChangeElementType.SHI_FreightBill, maxLength = 50)
    private String _SHI_FreightBill = "";

    private String _SHI_GoodsType = "";

    /**
     * Lock flag received from the server; written back with false as default.
     */
    private boolean _SHI_Locked = false;

    /**
     * Flag received from the server; the consignment grouping itself is done by matching external
     * ids, not by this flag.
     */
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

    /**
     * Mandatory-POD flags arrive only from the server through deserializeV2, since their setters
     * are private; the getters return them unchanged.
     */
    private boolean _SHI_PodNameMandatory = false;

    private boolean _SHI_PodRemarkMandatory = false;

    private boolean _SHI_PodCommentMandatory = false;

    private boolean _SHI_PodPictureMandatory = false;

    private boolean _SHI_PodSignatureMandatory = false;

    /**
     * These two flags are stored as received, but their getters report them only for Delivery and
     * PointToPoint shipments.
     */
    private boolean _SHI_CustomerForceDelayReasonOnDelay = false;

    private boolean _SHI_CustomerForceDamageOnDelay = false;

    private boolean _SHI_PodLockMainPodType = false;

    private boolean _SHI_AllowDeliveryNotHome = false;

    private boolean _SHI_BlockDeliveryScanningWrongShipment = false;

    /**
     * Default POD type id from the customer; 0 when none is sent.
     */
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
     * Tri-state value: null means it was not sent, and serializeV2 passes null as its default.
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

    /**
     * Completed flag received under SHS_Completed; dailyCleanup uses the cached current status
     * instead.
     */
    private boolean _SHS_Completed = false;

    private boolean _SHI_RequireAddressUpdate = false;

    /**
     * One parent-linked list per child type, all created in the constructor with this shipment as
     * parent; the set* methods further down replace a list object outright.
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
     * Creates every child list empty with this shipment as parent, so loops over them never meet
     * null, and starts with no cached customer.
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

  /**
   * Evaluates an integer rule. The limit is parsed first and an unparsable limit such as "5.5"
   * makes the rule pass. Operators are =, lt, gt and != in any letter case; any other operator
   * also passes. Example: currentValue 3 with lt and "5" gives true, with gt gives false.
   */
  private boolean conditionIsLessMoreOrEqual(String condition, int currentValue, String limit) {
    int limitValue;

    try {
      limitValue = Integer.parseInt(limit);
    } catch (Exception ex) {
      return true;
    }

    if (condition.equalsIgnoreCase("=")) { // =
      return currentValue == limitValue;
    } else if (condition.equalsIgnoreCase("lt")) { // less than limit <
      return currentValue < limitValue;
    } else if (condition.equalsIgnoreCase("gt")) { // more than limit >
      return currentValue > limitValue;
    } else if (condition.equalsIgnoreCase("!=")) { // not equal
      return currentValue != limitValue;
    } else {
      return true;
    }
  }

  /**
   * Evaluates a string rule. == and != compare the text ignoring case; every other operator,
   * including a single =, compares the length of the text as an integer. Example: "ABC" with gt
   * and "2" is true because its length 3 is greater than 2, and "abc" == "ABC" is true. A null
   * currentValue throws, which is why callers pass "" for null.
   */
  private boolean conditionStringEqual(String condition, String currentValue, String limit) {
    if (condition.equalsIgnoreCase("==")) {
      return currentValue.toUpperCase().equalsIgnoreCase(limit.toUpperCase());
    } else if (condition.equalsIgnoreCase("!=")) {
      return !currentValue.toUpperCase().equalsIgnoreCase(limit.toUpperCase());
    } else {
      return conditionIsLessMoreOrEqual(condition, currentValue.length(), limit);
    }
  }

  /**
   * Evaluates a decimal rule. A null value counts as zero and an unparsable limit passes.
   * compareTo ignores scale, so 2.0 = "2.00" is true. Only =, lt and gt are known; anything else,
   * != included, passes. Example: 12.5 lt "20" is true.
   */
  private boolean conditionBigDecimal(String condition, BigDecimal currentValue, String limit) {
    BigDecimal limitValue;

    if (currentValue == null) {
      currentValue = BigDecimal.ZERO;
    }

    try {
      limitValue = new BigDecimal(limit);
    } catch (Exception ex) {
      return true;
    }

    if (condition.equalsIgnoreCase("=")) { // =
      return currentValue.compareTo(limitValue) == 0;
    } else if (condition.equalsIgnoreCase("lt")) { // less than limit <
      return currentValue.compareTo(limitValue) < 0;
    } else if (condition.equalsIgnoreCase("gt")) { // more than limit >
      return currentValue.compareTo(limitValue) > 0;
    } else {
      return true;
    }
  }

  /**
   * Evaluates a boolean rule; only == or = with a limit of "true" or "false" in any case can
   * succeed, and everything else is false, unlike the other helpers, which pass on input they do
   * not understand. Example: false == "FALSE" is true.
   */
  private boolean conditionBoolean(String condition, boolean currentValue, String limit) {

    if (condition.equalsIgnoreCase("==") || condition.equalsIgnoreCase("=")) {
      if ((limit.equalsIgnoreCase("false")) && (!currentValue)) {
        return true;
      } else if ((limit.equalsIgnoreCase("true")) && (currentValue)) {
        return true;
      }
    }

    return false;
  }

  /**
   * No file descriptors are placed in the parcel, so the content flags are 0.
   */
  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
  }

	/**
	 * Cleans a value for display: every CR-LF pair is removed and an empty result becomes "-".
	 * Example: "A\r\nB" gives "AB", and "\r\n" alone gives "-". A lone line feed is kept, and a
	 * null input throws.
	 */
	private String getString(String str) {
		String ret = str.replace("\r\n", "");
		return ret.equals("") ? "-".intern() : ret;
	}

	/**
	 * Cached by calculateNextStatus; null when there is no current status, the current one is
	 * completed, or no later user-selectable status exists.
	 */
	public ShipmentStatus getNextStatus() {
		return _nextStatus;
	}

	private int getSAS_ShortId() {
		return _SAS_ShortId;
	}

	public int getPickUpStatusOrder() {
		return _pickUpStatusOrder;
	}

	public int getDeliveryStatusOrder() {
		return _deliveryStatusOrder;
	}

	public int getCurrentStatusOrder() {
		return _currentStatusOrder;
	}

	public int getArrivedStatusOrder() {
		return _arrivedStatusOrder;
	}

	// Pick-up address index until the pick-up status is reached, delivery address index after that
	public Integer getAddressIndex() {
		// Refreshes the cached orders so the comparison uses the current status list.
		setCurrentStatusOrder();
		// Example: current order 2 and pick-up order 5 give the from index; at order 5 or later
		// the to index is used. Without any pick-up status the pick-up order stays 0, so the to
		// index wins.
		if (getCurrentStatusOrder() < getPickUpStatusOrder()) {
			return getSHI_AddressIndexFrom();
		}
		return getSHI_AddressIndexTo();
	}

	// Reads the order of the current, pick-up, delivery and arrived statuses from the status list
	public void setCurrentStatusOrder() {
		// Orders are only overwritten on a match, so a later status with the same flag wins, and
		// values from earlier calls survive when nothing matches.
		for (ShipmentStatus status : _shipmentStatus) {
			if (status.getSHS_Id() == getSHI_SHS_Id()) {
				_currentStatusOrder = status.getSHS_Order();
			}
			if (status.getSHS_Pickup()) {
				_pickUpStatusOrder = status.getSHS_Order();
			}
			if (status.getSHS_Delivery()) {
				_deliveryStatusOrder = status.getSHS_Order();
			}
			if (status.getSHS_Arrived()) {
				_arrivedStatusOrder = status.getSHS_Order();
			}
		}
	}

	/**
	 * Maps a null field to 9999, the same value the setter stores for null, so callers always get
	 * an int.
	 */
	private int getSHI_AddressIndexFrom() {
		Integer index = _SHI_AddressIndexFrom;
		if (index == null) {
			return 9999;
		}
		return index;
	}

	/**
	 * Public counterpart of the from index, also used by calculateCurrentStatusAddressType for the
	 * Delivery leg.
	 */
	public int getSHI_AddressIndexTo() {
		Integer index = _SHI_AddressIndexTo;
		if (index == null) {
			return 9999;
		}
		return index;
	}

	private int getSHI_ADR_Id_DeliveryFrom() {
		return _SHI_ADR_Id_DeliveryFrom;
	}

	private int getSHI_ADR_Id_DeliveryTo() {
		return _SHI_ADR_Id_DeliveryTo;
	}

	private int getSHI_ADR_Id_From() {
		return _SHI_ADR_Id_From;
	}

	private int getSHI_ADR_Id_To() {
		return _SHI_ADR_Id_To;
	}

	/**
	 * Delay reason id, read as stored and written under the SHI_TFR_Id property number.
	 */
	public int getSHI_TFR_Id() {
		return _SHI_TFR_Id;
	}

	/**
	 * Returns a pending unhandled value under the DEL_Area element when one exists and the display
	 * setting is on, otherwise the stored area. Example: stored 4.0 with a pending "6" shows 6;
	 * serializeV2 still writes 4.0.
	 */
	public BigDecimal getSHI_Area() {
		return getBigDecimalChangedUnhandledValue(SCE_ShipmentChangeElement.DEL_Area.ordinal(), _SHI_Area);
	}

	/**
	 * Calculated area, read without any pending-change lookup; getMappedValues and the AREA rule
	 * use it only when getSHI_Area returns null.
	 */
	public BigDecimal getSHI_CalculatedArea() {
		return _SHI_CalculatedArea;
	}

	private String getSHI_ConsignmentExternalId() {
		return _SHI_ConsignmentExternalId;
	}

	public String getSHI_Customer() {
		return _SHI_Customer;
	}

	public String getSHI_CustomerCode() {
		return _SHI_CustomerCode;
	}

	public String getSHI_CustomerId() {
		return _SHI_CustomerId;
	}

	private String getSHI_CustomerPhone1() {
		return _SHI_CustomerPhone1;
	}

	private String getSHI_CustomerPhone2() {
		return _SHI_CustomerPhone2;
	}

	/**
	 * The pending value is looked up under the CPR_Name element, while the setter registers under
	 * PropertyNumber.SHI_CustomerProject, so reading and writing use different numbering schemes.
	 */
	public String getSHI_CustomerProject() {
		return getStringChangedUnhandledValue(SCE_ShipmentChangeElement.CPR_Name.ordinal(), _SHI_CustomerProject);
	}

	private String getSHI_CustomerProjectDescr() {
		return _SHI_CustomerProjectDescr;
	}

	private String getSHI_CustomerProjectCode() {
		return _SHI_CustomerProjectCode;
	}

	public String getSHI_CustomerReference() {
		return _SHI_CustomerReference;
	}

	/**
	 * @return the _SHI_CustomerReferencePhone
	 */
	public String getSHI_CustomerReferencePhone() {
		return _SHI_CustomerReferencePhone;
	}

	/**
	 * @return the _SHI_CustomerReferenceMobilePhone
	 */
	public String getSHI_CustomerReferenceMobilePhone() {
		return _SHI_CustomerReferenceMobilePhone;
	}

	public String getSHI_CustomerNumber() {
		return _SHI_CustomerNumber;
	}

	/**
	 * Pending value under DEL_DistanceKm, otherwise the stored distance; the DISTANCEKM rule
	 * compares the result numerically.
	 */
	public BigDecimal getSHI_DistanceKM() {
		return getBigDecimalChangedUnhandledValue(SCE_ShipmentChangeElement.DEL_DistanceKm.ordinal(), _SHI_DistanceKM);
	}

	/**
	 * Pending value is looked up under DEL_ExtraText, not under a DriverMessage element, so an
	 * edit registered under that element is what shows here.
	 */
	public String getSHI_DriverMessage() {
		return getStringChangedUnhandledValue(SCE_ShipmentChangeElement.DEL_ExtraText.ordinal(), _SHI_DriverMessage);
	}

	/**
	 * Estimated pick-up time, read without a pending-change lookup; getMappedValues treats a null
	 * or null-date value as not given.
	 */
	public Date getSHI_EstimatedPickupTime() {
		return _SHI_EstimatedPickupTime;
	}

	public Date getSHI_AutomaticEstimatedPickupTime() {
		return _SHI_AutomaticEstimatedPickupTime;
	}

	public Date getSHI_AutomaticEstimatedDeliveryTime() {
		return _SHI_AutomaticEstimatedDeliveryTime;
	}

	private Date getSHI_EstimatedDeliveryTime() {
		return _SHI_EstimatedDeliveryTime;
	}

	/**
	 * Time of the last departure scan; shown as date and time in getMappedValues when it is set.
	 */
	public Date getSHI_LastDepartureScanTime() {
		return _SHI_LastDepartureScanTime;
	}

	/**
	 * Latest delivery date and time; which parts are valid depends on the two delivery TTY ids,
	 * see isTimeAfterLatestDeliveryTime.
	 */
	public Date getSHI_LatestDeliveryDateTime() {
		return _SHI_LatestDeliveryDateTime;
	}

	public int getSHI_LatestDeliveryDateTTY_Id() {
		return _SHI_LatestDeliveryDateTTY_Id;
	}

	public int getSHI_LatestDeliveryTimeTTY_Id() {
		return _SHI_LatestDeliveryTimeTTY_Id;
	}

	public Date getSHI_EarliestDeliveryDateTime() {
		return _SHI_EarliestDeliveryDateTime;
	}

	public int getSHI_EarliestDeliveryDateTTY_Id() {
		return _SHI_EarliestDeliveryDateTTY_Id;
	}

	public int getSHI_EarliestDeliveryTimeTTY_Id() {
		return _SHI_EarliestDeliveryTimeTTY_Id;
	}

	public Date getSHI_LatestPickUpDateTime() {
		return _SHI_LatestPickUpDateTime;
	}

	public int getSHI_LatestPickUpDateTTY_Id() {
		return _SHI_LatestPickUpDateTTY_Id;
	}

	public int getSHI_LatestPickUpTimeTTY_Id() {
		return _SHI_LatestPickUpTimeTTY_Id;
	}

	public Date getSHI_EarliestPickUpDateTime() {
		return _SHI_EarliestPickUpDateTime;
	}

	public int getSHI_EarliestPickUpDateTTY_Id() {
		return _SHI_EarliestPickUpDateTTY_Id;
	}

	public int getSHI_EarliestPickUpTimeTTY_Id() {
		return _SHI_EarliestPickUpTimeTTY_Id;
	}

	private String getSHI_RouteName() {
		return _SHI_RouteName;
	}

	private String getSHI_DEL_ExternalId() {
		return _SHI_DEL_ExternalId;
	}

	/**
	 * Delay comment, returned as stored; the private setter is only reached from deserializeV2.
	 */
	public String getSHI_TimeFailureComment() {
		return _SHI_TimeFailureComment;
	}

	/**
	 * @return the _SHI_PLI_Id
	 */
	public int getSHI_PLI_Id() {
		return _SHI_PLI_Id;
	}

	/**
	 * @return the _SHI_PLI_Id_Parent
	 */
	public int getSHI_PLI_Id_Parent() {
		return _SHI_PLI_Id_Parent;
	}

	/**
	 * External id, returned as stored; consignment children carry this value in their
	 * SHI_ConsignmentExternalId.
	 */
	public String getSHI_ExternalId() {
		return _SHI_ExternalId;
	}

	/**
	 * Pending value under DEL_ExternalMessage, otherwise the stored message.
	 */
	public String getSHI_ExternalMessage() {
		return getStringChangedUnhandledValue(SCE_ShipmentChangeElement.DEL_ExternalMessage.ordinal(),
				_SHI_ExternalMessage);

	}

	/**
	 * The five extra id getters follow one pattern: each reads the pending value under its own
	 * DEL_ExtraIdN element and falls back to the stored field.
	 */
	public String getSHI_ExtraId1() {
		return getStringChangedUnhandledValue(SCE_ShipmentChangeElement.DEL_ExtraId1.ordinal(), _SHI_ExtraId1);
	}

	public String getSHI_ExtraId2() {
		return getStringChangedUnhandledValue(SCE_ShipmentChangeElement.DEL_ExtraId2.ordinal(), _SHI_ExtraId2);
	}

	public String getSHI_ExtraId3() {
		return getStringChangedUnhandledValue(SCE_ShipmentChangeElement.DEL_ExtraId3.ordinal(), _SHI_ExtraId3);
	}

	public String getSHI_ExtraId4() {
		return getStringChangedUnhandledValue(SCE_ShipmentChangeElement.DEL_ExtraId4.ordinal(), _SHI_ExtraId4);
	}

	public String getSHI_ExtraId5() {
		return getStringChangedUnhandledValue(SCE_ShipmentChangeElement.DEL_ExtraId5.ordinal(), _SHI_ExtraId5);
	}

	/**
	 * The five extra dimension getters read pending values under DEL_ExtraDimensionN; when the
	 * result is null the callers fall back to the calculated dimension.
	 */
	public BigDecimal getSHI_ExtraDimension1() {
		return getBigDecimalChangedUnhandledValue(SCE_ShipmentChangeElement.DEL_ExtraDimension1.ordinal(), _SHI_ExtraDimension1);
	}

	public BigDecimal getSHI_ExtraDimension2() {
		return getBigDecimalChangedUnhandledValue(SCE_ShipmentChangeElement.DEL_ExtraDimension2.ordinal(), _SHI_ExtraDimension2);
	}

	public BigDecimal getSHI_ExtraDimension3() {
		return getBigDecimalChangedUnhandledValue(SCE_ShipmentChangeElement.DEL_ExtraDimension3.ordinal(), _SHI_ExtraDimension3);
	}

	public BigDecimal getSHI_ExtraDimension4() {
		return getBigDecimalChangedUnhandledValue(SCE_ShipmentChangeElement.DEL_ExtraDimension4.ordinal(), _SHI_ExtraDimension4);
	}

	public BigDecimal getSHI_ExtraDimension5() {
		return getBigDecimalChangedUnhandledValue(SCE_ShipmentChangeElement.DEL_ExtraDimension5.ordinal(), _SHI_ExtraDimension5);
	}

	private BigDecimal getSHI_CalculatedExtraDimension1() {
		return _SHI_CalculatedExtraDimension1;
	}

	private BigDecimal getSHI_CalculatedExtraDimension2() {
		return _SHI_CalculatedExtraDimension2;
	}

	private BigDecimal getSHI_CalculatedExtraDimension3() {
		return _SHI_CalculatedExtraDimension3;
	}

	private BigDecimal getSHI_CalculatedExtraDimension4() {
		return _SHI_CalculatedExtraDimension4;
	}

	private BigDecimal getSHI_CalculatedExtraDimension5() {
		return _SHI_CalculatedExtraDimension5;
	}

	/**
	 * Pending freight bill under DEL_FreightBill when present; the Org variant below and
	 * serializeV2 use the stored field.
	 */
	public String getSHI_FreightBill() {
		return getStringChangedUnhandledValue(SCE_ShipmentChangeElement.DEL_FreightBill.ordinal(), _SHI_FreightBill);
	}

	/**
	 * Stored freight bill, ignoring any pending edit.
	 */
	public String getSHI_FreightBillOrg() {
		return _SHI_FreightBill;
	}

	private BigDecimal getSHI_FuelUsageEnd() {
		return _SHI_FuelUsageEnd;
	}

	private BigDecimal getSHI_FuelUsageStart() {
		return _SHI_FuelUsageStart;
	}

	/**
	 * Pending value under DEL_GoodsType, otherwise the stored goods type.
	 */
	public String getSHI_GoodsType() {
		return getStringChangedUnhandledValue(SCE_ShipmentChangeElement.DEL_GoodsType.ordinal(), _SHI_GoodsType);
	}

	/**
	 * The shipment id is the generic record id held by SyncBase; pending-change lookups compare it
	 * with getSCH_SHI_Id.
	 */
	public int getSHI_Id() {
		return _XXX_Id;
	}

	/**
	 * Pending value under DEL_LoadMeter, otherwise the stored load meter.
	 */
	public BigDecimal getSHI_LoadMeter() {
		return getBigDecimalChangedUnhandledValue(SCE_ShipmentChangeElement.DEL_LoadMeter.ordinal(), _SHI_LoadMeter);
	}

	public BigDecimal getSHI_CalculatedLoadMeter() {
		return _SHI_CalculatedLoadMeter;
	}

	/**
	 * Pending value is looked up under DEL_Text, which stands for the message field here.
	 */
	public String getSHI_Message() {
		return getStringChangedUnhandledValue(SCE_ShipmentChangeElement.DEL_Text.ordinal(), _SHI_Message);
	}

	private String getSHI_MessageExtra() {
		return _SHI_MessageExtra;
	}

	private BigDecimal getSHI_OdometerEnd() {
		return _SHI_OdometerEnd;
	}

	private BigDecimal getSHI_OdometerStart() {
		return _SHI_OdometerStart;
	}

	/**
	 * Sort order received from the server, returned as stored.
	 */
	public int getSHI_Order() {
		return _SHI_Order;
	}

	/**
	 * @return the _SHI_OrderDate
	 */
	public Date getSHI_OrderDate() {
		return _SHI_OrderDate;
	}

	public String getSHI_OrderId() {
		return _SHI_OrderId;
	}

	/**
	 * @return the _SHI_OrderGuid
	 */
	public String getSHI_OrderGuid() {
		return _SHI_OrderGuid;
	}

	private String getSHI_OrderPrice() {
		return _SHI_OrderPrice;
	}

	private String getSHI_OrderReceiver() {
		return _SHI_OrderReceiver;
	}

	private String getSHI_DeliveryOptions() {
		return _SHI_DeliveryOptions;
	}

	private String getSHI_DeliveryOptionNames() {
		return _SHI_DeliveryOptionNames;
	}

	/**
	 * Pending package count under DEL_Packages, converted to int; a conversion failure falls back
	 * to the stored count.
	 */
	public int getSHI_Packages() {
		return getIntChangedUnhandledValue(SCE_ShipmentChangeElement.DEL_Packages.ordinal(), _SHI_Packages);
	}

	/**
	 * Stored package count, ignoring any pending edit; serializeV2 writes this same field.
	 */
	public int getSHI_PackagesOrg() {
		return _SHI_Packages;
	}

	private int getSHI_CalculatedPackages() {
		return _SHI_CalculatedPackages;
	}

	public String getSHI_Products() {
		return _SHI_Products;
	}

	private String getSHI_ProjectCode() {
		return _SHI_ProjectCode;
	}

	/**
	 * Pending value under DEL_ProjectNumber, otherwise the stored project number.
	 */
	public String getSHI_ProjectNumber() {
		return getStringChangedUnhandledValue(SCE_ShipmentChangeElement.DEL_ProjectNumber.ordinal(), _SHI_ProjectNumber);
	}

	/**
	 * Pending value under DEL_ReceiverReference; the Org variant below ignores pending edits.
	 */
	public String getSHI_ReceiverReference() {
		return getStringChangedUnhandledValue(SCE_ShipmentChangeElement.DEL_ReceiverReference.ordinal(), _SHI_ReceiverReference);
	}

	public String getSHI_ReceiverReferenceOrg() {
		return _SHI_ReceiverReference;
	}

	private int getSHI_RES_Id() {
		return _SHI_RES_Id;
	}

	private int getSHI_RES_OFF_Id() {
		return _SHI_RES_OFF_Id;
	}

	/**
	 * Pending value under DEL_SenderInstruction, otherwise the stored instruction.
	 */
	public String getSHI_SenderInstruction() {
		return getStringChangedUnhandledValue(SCE_ShipmentChangeElement.DEL_SenderInstruction.ordinal(),
				_SHI_SenderInstruction);
	}

	/**
	 * Pending value under DEL_SenderReference; the Org variant below ignores pending edits.
	 */
	public String getSHI_SenderReference() {
		return getStringChangedUnhandledValue(SCE_ShipmentChangeElement.DEL_SenderReference.ordinal(), _SHI_SenderReference);
	}

	public String getSHI_SenderReferenceOrg() {
		return _SHI_SenderReference;
	}

	private String getSHI_ServiceType() {
		return _SHI_ServiceType;
	}

	public String getSHI_ServiceTypeCode() {
		return _SHI_ServiceTypeCode;
	}

	/**
	 * May return null, meaning the value was never sent; callers have to handle that before
	 * unboxing.
	 */
	public Boolean getSHI_ServiceTypeAllowAddPackage() {
		return _SHI_ServiceTypeAllowAddPackage;
	}

	public int getSHI_SHI_Id_Consignment() {
		return _SHI_SHI_Id_Consignment;
	}

	public Date getSHI_ShipmentDate() {
		return _SHI_ShipmentDate;
	}

	private String getSHI_ShipmentId() {
		return _SHI_ShipmentId;
	}

	private int getSHI_SHS_Id() {
		return _SHI_SHS_Id;
	}

	private int getSHI_SMT_Id() {
		return _SHI_SMT_Id;
	}

	/**
	 * Pending value under DEL_TimeMinutes; both the TIMEMINUTES and TIMEHOURMINUTES rules compare
	 * this minute count.
	 */
	public BigDecimal getSHI_TimeMinutes() {
		return getBigDecimalChangedUnhandledValue(SCE_ShipmentChangeElement.DEL_TimeMinutes.ordinal(), _SHI_TimeMinutes);
	}

	private String getSHI_VehicleType() {
		return _SHI_VehicleType;
	}

	public String getSHI_VehicleTypeCode() {
		return _SHI_VehicleTypeCode;
	}

	private int getSHI_VHC_Id() {
		return _SHI_VHC_Id;
	}

	private int getSHI_VHC_OFF_Id() {
		return _SHI_VHC_OFF_Id;
	}

	/**
	 * Pending value under DEL_Volume, otherwise the stored volume; null makes the callers use the
	 * calculated volume.
	 */
	public BigDecimal getSHI_Volume() {
		return getBigDecimalChangedUnhandledValue(SCE_ShipmentChangeElement.DEL_Volume.ordinal(), _SHI_Volume);
	}

	/**
	 * Pending value under DEL_Weight, otherwise the stored weight; null makes the callers use the
	 * calculated weight.
	 */
	public BigDecimal getSHI_Weight() {
		return getBigDecimalChangedUnhandledValue(SCE_ShipmentChangeElement.DEL_Weight.ordinal(), _SHI_Weight);
	}

	// The helpers below return the value of a pending, unhandled change if there is one, else the original value
	private BigDecimal getBigDecimalChangedUnhandledValue(int ordinal, BigDecimal orgValue) {
		// The pending value comes from the container-wide change list; null means nothing is
		// pending, the display setting is off or no container is set.
		Object obj = getUnhandledShipmentChangesDisplayValues(ordinal);
		if (obj == null)
			return orgValue;

		// A pending value that Util cannot turn into a BigDecimal falls back to the stored value
		// instead of failing the getter.
		try {
			return Util.getBigDecimal(obj);
		}
		catch (Exception e) {
			return orgValue;
		}
	}

	/**
	 * Same lookup for int fields, used by getSHI_Packages; when Util.getInteger throws on the
	 * pending value, the stored value is returned.
	 */
	private int getIntChangedUnhandledValue(int ordinal, int orgValue) {
		Object obj = getUnhandledShipmentChangesDisplayValues(ordinal);
		if (obj != null) {
			try {
				return Util.getInteger(obj);
			}
			catch (Exception e) {
				return orgValue;
			}
		}

		return orgValue;
	}

	/**
	 * Public string variant; the pending object's toString is the displayed text, so a pending
	 * value of any type shows as its text.
	 */
	public String getStringChangedUnhandledValue(int ordinal, String orgValue) {
		Object obj = getUnhandledShipmentChangesDisplayValues(ordinal);
		if (obj == null)
			return orgValue;

		try {
			return obj.toString();
		}
		catch (Exception e) {
			return orgValue;
		}
	}

    public BigDecimal getSHI_CalculatedVolume() {
        return _SHI_CalculatedVolume;
    }

    public BigDecimal getSHI_CalculatedWeight() {
        return _SHI_CalculatedWeight;
    }

    private int getSHI_VHC_Id_Trailer() {
        return _SHI_VHC_Id_Trailer;
    }

    private String getSHI_TrailerName() {
        return _SHI_TrailerName;
    }

    private String getSHI_TrailerNumber() {
        return _SHI_TrailerNumber;
    }

    private String getSHI_TrailerRegNr() {
        return _SHI_TrailerRegNr;
    }

    private String getSHI_TrailerSupplier() {
        return _SHI_TrailerSupplier;
    }

    private int getSHI_TRA_Id() {
        return _SHI_TRA_Id;
    }

    private int getDEL_TRA_Id() {
        return _DEL_TRA_Id;
    }

    private String getSHI_TRA_Name() {
        return _SHI_TRA_Name;
    }

    private String getDEL_TRA_Name() {
        return _DEL_TRA_Name;
    }

    private String getSHI_TRA_Code() {
        return _SHI_TRA_Code;
    }

    private String getDEL_TRA_Code() {
        return _DEL_TRA_Code;
    }

    /**
     * The list getters return the live list objects held in the fields, so anything added to them
     * is later collected, cleared and serialized with this shipment.
     */
    public ObjectListWithParent<ShipmentAddService, Shipment> getShipmentAddService() {
        return _shipmentAddService;
    }

    public ObjectListWithParent<ShipmentAddServiceType, Shipment> getShipmentAddServiceType() {
        return _shipmentAddServiceType;
    }

    public ObjectListWithParent<ShipmentArticle, Shipment> getShipmentArticle() {
        return _shipmentArticle;
    }

    /**
     * Builds a new parent-linked list of the articles whose SAR_Revoked is false and sorts it by
     * SAR_Name with String.compareTo, which is case-sensitive, so "b" sorts after "C". The stored
     * article list keeps its own order.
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

    public ObjectListWithParent<ShipmentChange, Shipment> getShipmentChange() {
        return _shipmentChange;
    }

    public ObjectListWithParent<ShipmentDamage, Shipment> getShipmentDamage() {
        return _shipmentDamage;
    }

    public ObjectListWithParent<ShipmentAttachment, Shipment> getShipmentAttachment() {
        return _shipmentAttachment;
    }

    /**
     * Counts damages that are active, available in mobile and carry a type id above 0; unlike
     * getDamageCount it does not check the rejection state.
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
     * Builds one DamageData per active damage with a type id, resolving type, event and reason by
     * linear searches of the container. The matches are stored on the damage objects, so this call
     * also fills them for later readers. Unlike the counts, availability in mobile is not
     * required.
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

    public ObjectListWithParent<ShipmentPackage, Shipment> getShipmentPackage() {
        return _shipmentPackage;
    }

    /**
     * Returns null, not an empty list, when there are no packages, so callers must check for null;
     * otherwise lists the packages that are neither revoked nor abandoned. The list details are
     * read with the cached data container.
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

    public ObjectListWithParent<ShipmentPod, Shipment> getShipmentPod() {
        return _shipmentPod;
    }

    public ObjectListWithParent<ShipmentQuery, Shipment> getShipmentQuery() {
        return _shipmentQuery;
    }

    public ObjectListWithParent<ShipmentPodSuggestion, Shipment> getShipmentPodSuggestion() {
        return _shipmentPodSuggestion;
    }

    public ObjectListWithParent<ShipmentPodType, Shipment> getShipmentPodType() {
        return _shipmentPodType;
    }

    public ObjectListWithParent<ShipmentPriceItem, Shipment> getShipmentPriceItem() {
        return _shipmentPriceItem;
    }

    public ArrayList<ShipmentScan> getShipmentScans() {
        return _shipmentScans;
    }

    public ObjectListWithParent<ShipmentStatus, Shipment> getShipmentStatus() {
        return _shipmentStatus;
    }

    public ObjectListWithParent<ShipmentStatusLog, Shipment> getShipmentStatusLog() {
        return _shipmentStatusLog;
    }

    public ObjectListWithParent<ShipmentProject, Shipment> getShipmentProject() {
        return _shipmentProject;
    }

    public ObjectListWithParent<LooseItem, Shipment> getLooseItems() {
        return _looseItem;
    }

    /**
     * Reports whether a loose item still needs a forced quantity. The feature is off unless the
     * LooseItemForceSetValue setting is true. LineHaul never forces, Pickup never forces the
     * ending quantity and Delivery never the starting one. Otherwise the first active,
     * non-rejected item lacking the asked quantity returns true; ignorLooseItem 0 checks all
     * items, any other value only that DLB id.
     */
    public boolean forceSetLooseItemValue(boolean startQuantityForce, boolean endQuantityForce, DataContainer dataContainer, int ignorLooseItem) {
        // Stores the container first, since the setting and rejection checks below read the field.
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
                if (!item.getRevoked() && !item.getDLB_SCA_Rejected(this.dataContainer)) {
                    // Example: a Pickup shipment with startQuantityForce true and an item whose
                    // starting quantity is null gives true when ignorLooseItem is 0 or that item's
                    // id.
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
     * Looks up a loose item quantity: first the item's own value for the starting or ending
     * element, then the last unhandled change value for that item and element. Returns null when
     * neither exists, so callers must handle null.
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
        // The scan keeps going after a hit, so the last unhandled matching change value wins;
        // handled changes are skipped.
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
     * Returns the first pending value for this shipment and element id from the container's change
     * list, only when a container is set and ShowChangedValueDirectlyInApp is true; otherwise
     * null. This shipment's own _shipmentChange list is not consulted.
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

    public ObjectListWithParent<Lock, Shipment> get_Locks() {
        return _Lock;
    }

    public boolean isSHI_Locked() {
        return _SHI_Locked;
    }

    public boolean getSHI_IsConsignment() {
        return _SHI_IsConsignment;
    }

    /**
     * Derives and caches the leg kind on first call: a missing address or no hub on either side
     * gives PointToPoint, hubs on both sides LineHaul, a hub only at the start Delivery, a hub
     * only at the end Pickup. Later calls return the cache until clearCache or setShipmentType
     * changes it.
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

    public Shipment.ShipmentFilterType getShipmentFilterType() {
        return _shipmentFilterType;
    }

    /**
     * The status flag getters return values cached by calculateShipmentStatusInformation; they
     * stay false until clearCache has run.
     */
    public boolean getStatusArrived() {
        return _statusArrived;
    }

    public boolean getStatusDelivery() {
        return _statusDelivery;
    }

    public boolean getStatusPickup() {
        return _statusPickup;
    }

    /**
     * Identifies this record's table for the sync layer.
     */
    @Override
    public SyncBase.Table getTable() {
        return Table.Shipment;
    }

    /**
     * Returns this shipment first, followed by every shipment in the given list whose non-empty
     * consignment external id equals this shipment's external id. Example: with external id "A",
     * shipments carrying consignment id "A" are appended; an empty consignment id never matches.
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
     * Flattens the packages of the group returned above, this shipment's packages first.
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

    /**
     * True for a non-revoked shipment whose current status is none of accepted, pick-up, delivery,
     * completed or rejected. It needs a cached current status, which isUserAttentionRequired
     * checks first.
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
     * Rebuilds the cache once when no current status is known and returns false if there is still
     * none; otherwise attention is needed for an unconfirmed revocation or a new shipment.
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

    /**
     * Compares day parts only: the shipment date is used unless it is a null date, in which case
     * the order date is used. Example: a shipment date of yesterday gives true, one of today gives
     * false.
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
     * The stored flag counts only for Delivery and PointToPoint shipments; Pickup and LineHaul
     * always give false. serializeV2 writes this derived value.
     */
    public boolean getSHI_CustomerForceDelayReasonOnDelay() {
        return _SHI_CustomerForceDelayReasonOnDelay && (getShipmentType() == ShipmentType.Delivery || getShipmentType() == ShipmentType.PointToPoint);
    }

    /**
     * Same shipment-type gate as above, applied to the force-damage flag.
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
     * Checks a time against the latest delivery time according to the two TTY ids. When either id
     * is -1 the stored time is compared directly if it is set. Both Fallback gives false; both
     * given compares full timestamps; a Fallback time with a given date compares days only; a
     * given time with a Fallback date compares full timestamps. Example: on the deadline day,
     * 18:00 against a 16:00 limit is true with full comparison and false with day comparison.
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
            if (_SHI_LatestDeliveryDateTime != null && !Util.isNullDate(_SHI_LatestDeliveryDateTime)) {
                return time.after(_SHI_LatestDeliveryDateTime);
            }
        }
        return false;
    }

    public boolean getSHI_RequireAddressUpdate() {
        return _SHI_RequireAddressUpdate;
    }

    /**
     * Force pod on delivery
     * Getter which finds the correct value
     */
    public boolean getForcePODOnTerminalDelivery() {
        // Reads the flag from the destination hub; a shipment whose to-address is not a known hub
        // gets false.
        Hub hub = getHubTo();
        if (hub != null) {
            return hub._HUB_ForcePODOnArrival;
        }
        return false;
    }

    /**
     * Optional pod on delivery
     * Getter which finds the correct value
     */
    public boolean getOptionalPODOnTerminalDelivery() {
        // Same hub lookup for the optional POD flag, false without a destination hub.
        Hub hub = getHubTo();
        if (hub != null) {
            return hub._HUB_OptionalPODOnArrival;
        }
        return false;
    }

    /**
     * Returns the first package whose package id matches the barcode ignoring case, or null when
     * none matches; a null barcode throws.
     */
    public ShipmentPackage getShipmentPackage(String barcode) {
        for (ShipmentPackage shpa : _shipmentPackage) {
            if (barcode.equalsIgnoreCase(shpa.getSPA_PackageId())) {
                return shpa;
            }
        }
        return null;
    }

    /**
     * Returns the first package with the given SPA id, or null; setScannedPodPackageCount relies
     * on the null case.
     */
    public ShipmentPackage getShipmentPackage(int packageId) {
        for (ShipmentPackage shpa : _shipmentPackage) {
            if (packageId == shpa.getSPA_Id()) {
                return shpa;
            }
        }
        return null;
    }

    /**
     * Adds a query to the shipment
     * @param query the query to ask on pickup and delivery
     */
    public void addQuery(Query query) {
        ShipmentQuery sQ = new ShipmentQuery();
        // The shipment query reuses the query's own record id and office; it is asked on both
        // pick-up and delivery, and the boolean answer flag is stored as 1 or 0.
        sQ.setSHQ_Id(query._XXX_Id);
        sQ.setOFF_Id(query.getOFF_Id());
        sQ.setSHQ_SHI_Id(getSHI_Id());
        sQ.setSHQ_AskOnPickup(true);
        sQ.setSHQ_AskOnDelivery(true);
        sQ.setSHQ_Question(query.getQUE_Question());
        sQ.setSHQ_IsBoolean(query.getQUE_BooleanAnswer() ? 1 : 0);
        sQ.setShipment(this);
        _shipmentQuery.add(sQ);

    }

    /**
     * Fills a list of all the DataChanges
     * @param changes what type of object to look for
     * @param resetRowChanged passed on to each object; the linked objects are only included when true
     * @return list of DataChanges
     */
    @Override
    public ArrayList<DataChange> getChanges(final TypeOfChanges changes, boolean resetRowChanged) {
        ArrayList<DataChange> returnList = new ArrayList<DataChange>();
        // The shipment's own changes come first, followed by those of its addresses and children.
        returnList.addAll(super.getChanges(changes, resetRowChanged));

        if (resetRowChanged) {

            if (_addressFrom != null) {
                returnList.addAll(_addressFrom.getChanges(changes, resetRowChanged));
            }
            if (_addressTo != null) {
                returnList.addAll(_addressTo.getChanges(changes, resetRowChanged));
            }
            // A delivery address equal to the ordinary address is skipped, so a shared object's
            // changes are listed only once.
            if (_deliveryAddressFrom != null && _deliveryAddressFrom.equals(_addressFrom) == false) {
                returnList.addAll(_deliveryAddressFrom.getChanges(changes, resetRowChanged));
            }
            if (_deliveryAddressTo != null && _deliveryAddressTo.equals(_addressTo) == false) {
                returnList.addAll(_deliveryAddressTo.getChanges(changes, resetRowChanged));
            }

            for (ShipmentAddService aShipmentAddService : _shipmentAddService) {
                returnList.addAll(aShipmentAddService.getChanges(changes, resetRowChanged));
            }
            for (ShipmentDamage aShipmentDamage : _shipmentDamage) {
                returnList.addAll(aShipmentDamage.getChanges(changes, resetRowChanged));
            }

            for (ShipmentStatusLog aShipmentStatusLog : _shipmentStatusLog) {
                returnList.addAll(aShipmentStatusLog.getChanges(changes, resetRowChanged));
            }

            for (ShipmentChange aShipmentChange : _shipmentChange) {
                returnList.addAll(aShipmentChange.getChanges(changes, resetRowChanged));
            }

            for (ShipmentPackage aShipmentPackage : _shipmentPackage) {
                returnList.addAll(aShipmentPackage.getChanges(changes, resetRowChanged));
            }
            for (ShipmentPod aShipmentPod : _shipmentPod) {
                returnList.addAll(aShipmentPod.getChanges(changes, resetRowChanged));
            }
            for (ShipmentQuery aShipmentQuery : _shipmentQuery) {
                returnList.addAll(aShipmentQuery.getChanges(changes, resetRowChanged));
            }
            for (ShipmentPriceItem aShipmentPriceItem : _shipmentPriceItem) {
                returnList.addAll(aShipmentPriceItem.getChanges(changes, resetRowChanged));
            }
            for (ShipmentAddServiceType aShipmentAddServiceType : _shipmentAddServiceType) {
                returnList.addAll(aShipmentAddServiceType.getChanges(changes, resetRowChanged));
            }
            for (ShipmentArticle aShipmentArticle : _shipmentArticle) {
                returnList.addAll(aShipmentArticle.getChanges(changes, resetRowChanged));
            }
            for (ShipmentPodType aShipmentPodType : _shipmentPodType) {
                returnList.addAll(aShipmentPodType.getChanges(changes, resetRowChanged));
            }
            for (ShipmentPodSuggestion aShipmentPodSuggestion : _shipmentPodSuggestion) {
                returnList.addAll(aShipmentPodSuggestion.getChanges(changes, resetRowChanged));
            }
            for (ShipmentStatus aShipmentStatus : _shipmentStatus) {
                returnList.addAll(aShipmentStatus.getChanges(changes, resetRowChanged));
            }
            for (ShipmentProject aShipmentProject : _shipmentProject) {
                returnList.addAll(aShipmentProject.getChanges(changes, resetRowChanged));
            }
            for (ShipmentAttachment aShipmentAttachment : _shipmentAttachment) {
                returnList.addAll(aShipmentAttachment.getChanges(changes, resetRowChanged));
            }
            for (ContainerItem aContainerItem : _containerItem) {
                returnList.addAll(aContainerItem.getChanges(changes, resetRowChanged));
            }
            for (LooseItem aLooseItem : _looseItem) {
                returnList.addAll(aLooseItem.getChanges(changes, resetRowChanged));
            }


            // Locks are collected last, after container and loose items.
            for (Lock lock : _Lock) {
                    returnList.addAll(lock.getChanges(changes, resetRowChanged));
            }
        }
        return returnList;
    }

    /**
     * Cached value; null until clearCache or setCurrentStatus provides one.
     */
    public ShipmentStatus getCurrentStatus() {
        return _currentStatus;
    }

    /**
     * Index chosen for the current leg by calculateCurrentStatusAddressType; 9999 when no index
     * was given.
     */
    public int getCurrentStatusAddressIndex() {
        return _currentStatusAddressIndex;
    }

    public StatusAddressType getCurrentStatusAddressType() {
        return _currentStatusAddressType;
    }

    public Date getCurrentStatusTime() {
        return _currentStatusTime;
    }

    public Address getDeliveryAddressFrom() {
        return _deliveryAddressFrom;
    }

    public Address getDeliveryAddressTo() {
        return _deliveryAddressTo;
    }

    public boolean getDontRegisterChanges() {
        return _dontRegisterChanges;
    }

    public int getDriverSortOrder() {
        return _driverSortOrder;
    }

	/**
	 * Plain assignment without change registration; the delivery address is not re-linked, so a
	 * delivery address that shared the old object keeps it.
	 */
	public void setAddressFrom(Address address)
	{
		_addressFrom = address;
	}

	public void setAddressTo(Address address)
	{
		_addressTo = address;
	}

	/**
	 * Overrides the cached current status directly; the next clearCache replaces it with the
	 * status matching _SHI_SHS_Id.
	 */
	public void setCurrentStatus(ShipmentStatus value)
	{
		_currentStatus = value;
	}

	public void setDeliveryAddressFrom(Address address)
	{
		_deliveryAddressFrom = address;
	}

	public void setDeliveryAddressTo(Address address)
	{
		_deliveryAddressTo = address;
	}

	public void setNewIncomingShipment(boolean value)
	{
		_newIncomingShipment = value;
	}

	/**
	 * The tracked setters share one pattern: nothing happens when the value is unchanged;
	 * otherwise the change is registered under its PropertyNumber ordinal, the field is stored and
	 * the record is flagged as changed.
	 */
	public void setSAS_Revoked(boolean value)
	{
		if (_SAS_Revoked != value)
		{
			registerChange(PropertyNumber.SAS_Revoked.ordinal(), value);
			_SAS_Revoked = value;
			setDataChanged(true);
		}
	}

	public void setSAS_RevokedConfirmed(boolean value)
	{
		if (_SAS_RevokedConfirmed != value)
		{
			registerChange(PropertyNumber.SAS_RevokedConfirmed.ordinal(), value);
			_SAS_RevokedConfirmed = value;
			setDataChanged(true);
		}
	}

	public void setSAS_ShortId(int value)
	{
		if (_SAS_ShortId != value)
		{
			registerChange(PropertyNumber.SAS_ShortId.ordinal(), value);
			_SAS_ShortId = value;
			setDataChanged(true);
		}
	}

	/**
	 * Flags the record as changed without registerChange, since PropertyNumber has no entry for
	 * this id.
	 */
	public void setSHI_ACD_Id(int value)
	{
		if (_SHI_ACD_Id != value)
		{
			_SHI_ACD_Id = value;
			setDataChanged(true);
		}
	}

	public void setSHI_ACD_OFF_Id(int value)
	{
		if (_SHI_ACD_OFF_Id != value)
		{
			_SHI_ACD_OFF_Id = value;
			setDataChanged(true);
		}
	}

	/**
	 * A null argument is stored as 9999 but registered as null; a non-null value is stored as
	 * given.
	 */
	@SuppressWarnings("unused")
	private void setSHI_AddressIndexFrom(Integer value)
	{

		if (_SHI_AddressIndexFrom == null || !_SHI_AddressIndexFrom.equals(value))
		{
			registerChange(PropertyNumber.SHI_AddressIndexFrom.ordinal(), value);
			_SHI_AddressIndexFrom = value == null ? 9999 : value;
			setDataChanged(true);
		}
	}

	/**
	 * Same null handling as the from index; reached from deserializeV2.
	 */
	private void setSHI_AddressIndexTo(Integer value)
	{
		if (_SHI_AddressIndexTo == null || !_SHI_AddressIndexTo.equals(value))
		{
			registerChange(PropertyNumber.SHI_AddressIndexTo.ordinal(), value);
			_SHI_AddressIndexTo = value == null ? 9999 : value;
			setDataChanged(true);
		}
	}

	/**
	 * The four address id setters are only reached from deserializeV2; the stored ids then decide
	 * which slot an incoming address row fills.
	 */
	private void setSHI_ADR_Id_DeliveryFrom(int value)
	{
		if (_SHI_ADR_Id_DeliveryFrom != value)
		{
			registerChange(PropertyNumber.SHI_ADR_Id_DeliveryFrom.ordinal(), value);
			_SHI_ADR_Id_DeliveryFrom = value;
			setDataChanged(true);
		}
	}

	private void setSHI_ADR_Id_DeliveryTo(int value)
	{
		if (_SHI_ADR_Id_DeliveryTo != value)
		{
			registerChange(PropertyNumber.SHI_ADR_Id_DeliveryTo.ordinal(), value);
			_SHI_ADR_Id_DeliveryTo = value;
			setDataChanged(true);
		}
	}

	private void setSHI_ADR_Id_From(int value)
	{
		if (_SHI_ADR_Id_From != value)
		{
			registerChange(PropertyNumber.SHI_ADR_Id_From.ordinal(), value);
			_SHI_ADR_Id_From = value;
			setDataChanged(true);
		}
	}

	private void setSHI_ADR_Id_To(int value)
	{
		if (_SHI_ADR_Id_To != value)
		{
			registerChange(PropertyNumber.SHI_ADR_Id_To.ordinal(), value);
			_SHI_ADR_Id_To = value;
			setDataChanged(true);
		}
	}

	/**
	 * Reached from deserializeV2; the value is also shown as the delay reason through the field
	 * annotation.
	 */
	private void setSHI_TFR_Id(int value)
	{
		if (_SHI_TFR_Id != value)
		{
			registerChange(PropertyNumber.SHI_TFR_Id.ordinal(), value);
			_SHI_TFR_Id = value;
			setDataChanged(true);
		}
	}

	/**
	 * Reference-type setters skip only when the stored value is non-null and equal, so a stored
	 * null always leads to a registered change, even when the new value is null too. BigDecimal
	 * equals is scale-sensitive: 1.0 and 1.00 differ, so that edit registers a change.
	 */
	public void setSHI_Area(BigDecimal value)
	{
		if (_SHI_Area != null && _SHI_Area.equals(value))
			return;

		registerChange(PropertyNumber.SHI_Area.ordinal(), value);
		_SHI_Area = value;
		setDataChanged(true);
	}

	@SuppressWarnings("unused")
	private void setSHI_CalculatedArea(BigDecimal value)
	{
		if (_SHI_CalculatedArea != null && _SHI_CalculatedArea.equals(value))
			return;

		registerChange(PropertyNumber.SHI_CalculatedArea.ordinal(), value);
		_SHI_CalculatedArea = value;
		setDataChanged(true);
	}

	@SuppressWarnings("unused")
	private void setSHI_ConsignmentExternalId(String value)
	{
		if (_SHI_ConsignmentExternalId != null && _SHI_ConsignmentExternalId.equals(value))
			return;

		registerChange(PropertyNumber.SHI_ConsignmentExternalId.ordinal(), value);
		_SHI_ConsignmentExternalId = value;
		setDataChanged(true);
	}

	/**
	 * Customer name, also exposed as CUSTOMER in the map and rules.
	 */
	public void setSHI_Customer(String value)
	{
		if (_SHI_Customer != null && _SHI_Customer.equals(value))
			return;

		registerChange(PropertyNumber.SHI_Customer.ordinal(), value);
		_SHI_Customer = value;
		setDataChanged(true);
	}

	public void setSHI_CustomerCode(String value)
	{
		if (_SHI_CustomerCode != null && _SHI_CustomerCode.equals(value))
			return;

		registerChange(PropertyNumber.SHI_CustomerCode.ordinal(), value);
		_SHI_CustomerCode = value;
		setDataChanged(true);
	}

	/**
	 * getShipmentCustomer keeps returning a customer it has already cached, even after this id
	 * changes.
	 */
	public void setSHI_CustomerId(String value)
	{
		if (_SHI_CustomerId != null && _SHI_CustomerId.equals(value))
			return;

		registerChange(PropertyNumber.SHI_CustomerId.ordinal(), value);
		_SHI_CustomerId = value;
		setDataChanged(true);
	}

	@SuppressWarnings("unused")
	private void setSHI_CustomerPhone1(String value)
	{
		if (_SHI_CustomerPhone1 != null && _SHI_CustomerPhone1.equals(value))
			return;

		registerChange(PropertyNumber.SHI_CustomerPhone1.ordinal(), value);
		_SHI_CustomerPhone1 = value;
		setDataChanged(true);
	}

	@SuppressWarnings("unused")
	private void setSHI_CustomerPhone2(String value)
	{
		if (_SHI_CustomerPhone2 != null && _SHI_CustomerPhone2.equals(value))
			return;

		registerChange(PropertyNumber.SHI_CustomerPhone2.ordinal(), value);
		_SHI_CustomerPhone2 = value;
		setDataChanged(true);
	}

	/**
	 * Registers under PropertyNumber.SHI_CustomerProject, while the getter reads pending values
	 * under the CPR_Name element.
	 */
	public void setSHI_CustomerProject(String value)
	{
		if (_SHI_CustomerProject != null && _SHI_CustomerProject.equals(value))
			return;

		registerChange(PropertyNumber.SHI_CustomerProject.ordinal(), value);
		_SHI_CustomerProject = value;
		setDataChanged(true);
	}

	@SuppressWarnings("unused")
	private void setSHI_CustomerProjectDescr(String value)
	{
		if (_SHI_CustomerProjectDescr != null && _SHI_CustomerProjectDescr.equals(value))
			return;

		registerChange(PropertyNumber.SHI_CustomerProjectDescr.ordinal(), value);
		_SHI_CustomerProjectDescr = value;
		setDataChanged(true);
	}

	@SuppressWarnings("unused")
	private void setSHI_CustomerProjectCode(String value)
	{
		if (_SHI_CustomerProjectCode != null && _SHI_CustomerProjectCode.equals(value))
			return;

		registerChange(PropertyNumber.SHI_CustomerProjectCode.ordinal(), value);
		_SHI_CustomerProjectCode = value;
		setDataChanged(true);
	}

	public void setSHI_CustomerReference(String value)
	{
		if (_SHI_CustomerReference != null && _SHI_CustomerReference.equals(value))
			return;

		registerChange(PropertyNumber.SHI_CustomerReference.ordinal(), value);
		_SHI_CustomerReference = value;
		setDataChanged(true);
	}

	public void setSHI_CustomerReferencePhone(String value)
	{
		if (_SHI_CustomerReferencePhone != null && _SHI_CustomerReferencePhone.equals(value))
			return;

		registerChange(PropertyNumber.SHI_CustomerReferencePhone.ordinal(), value);
		_SHI_CustomerReferencePhone = value;
		setDataChanged(true);
	}

	public void setSHI_CustomerReferenceMobilePhone(String value)
	{
		if (_SHI_CustomerReferenceMobilePhone != null && _SHI_CustomerReferenceMobilePhone.equals(value))
			return;

		registerChange(PropertyNumber.SHI_CustomerReferenceMobilePhone.ordinal(), value);
		_SHI_CustomerReferenceMobilePhone = value;
		setDataChanged(true);
	}

	@SuppressWarnings("unused")
	private void setSHI_CustomerNumber(String value)
	{
		if (_SHI_CustomerNumber != null && _SHI_CustomerNumber.equals(value))
			return;

		registerChange(PropertyNumber.SHI_CustomerNumber.ordinal(), value);
		_SHI_CustomerNumber = value;
		setDataChanged(true);
	}

	/**
	 * Registered under SHI_DistanceKM; the getter reads pending values under DEL_DistanceKm.
	 */
	public void setSHI_DistanceKM(BigDecimal value)
	{
		if (_SHI_DistanceKM != null && _SHI_DistanceKM.equals(value))
			return;

		registerChange(PropertyNumber.SHI_DistanceKM.ordinal(), value);
		_SHI_DistanceKM = value;
		setDataChanged(true);
	}

	/**
	 * Registered under SHI_DriverMessage; the getter reads pending values under DEL_ExtraText.
	 */
	public void setSHI_DriverMessage(String value)
	{
		if (_SHI_DriverMessage != null && _SHI_DriverMessage.equals(value))
			return;

		registerChange(PropertyNumber.SHI_DriverMessage.ordinal(), value);
		_SHI_DriverMessage = value;
		setDataChanged(true);
	}

	/**
	 * Date setters compare with Date.equals, that is by milliseconds, so the same moment in
	 * another Date object is not a change.
	 */
	private void setSHI_EstimatedPickupTime(Date value)
	{
		if (_SHI_EstimatedPickupTime != null && _SHI_EstimatedPickupTime.equals(value))
			return;

		registerChange(PropertyNumber.SHI_EstimatedPickupTime.ordinal(), value);
		_SHI_EstimatedPickupTime = value;
		setDataChanged(true);
	}

	private void setSHI_AutomaticEstimatedPickupTime(Date value)
	{
		if (_SHI_AutomaticEstimatedPickupTime != null && _SHI_AutomaticEstimatedPickupTime.equals(value))
			return;

		registerChange(PropertyNumber.SHI_AutomaticEstimatedPickupTime.ordinal(), value);
		_SHI_AutomaticEstimatedPickupTime = value;

		setDataChanged(true);
	}

	private void setSHI_AutomaticEstimatedDeliveryTime(Date value)
	{
		if (_SHI_AutomaticEstimatedDeliveryTime != null && _SHI_AutomaticEstimatedDeliveryTime.equals(value))
			return;

		registerChange(PropertyNumber.SHI_AutomaticEstimatedDeliveryTime.ordinal(), value);
		_SHI_AutomaticEstimatedDeliveryTime = value;
		setDataChanged(true);
	}

	private void setSHI_EstimatedDeliveryTime(Date value)
	{
		if (_SHI_EstimatedDeliveryTime != null && _SHI_EstimatedDeliveryTime.equals(value))
			return;

		registerChange(PropertyNumber.SHI_EstimatedDeliveryTime.ordinal(), value);
		_SHI_EstimatedDeliveryTime = value;
		setDataChanged(true);
	}

	@SuppressWarnings("unused")
	private void setSHI_LastDepartureScanTime(Date value)
	{
		if (_SHI_LastDepartureScanTime != null && _SHI_LastDepartureScanTime.equals(value))
			return;

		registerChange(PropertyNumber.SHI_LastDepartureScanTime.ordinal(), value);
		_SHI_LastDepartureScanTime = value;
		setDataChanged(true);
	}

	private void setSHI_DEL_ExternalId(String value)
	{
		if (_SHI_DEL_ExternalId != null && _SHI_DEL_ExternalId.equals(value))
			return;

		registerChange(PropertyNumber.SHI_DEL_ExternalId.ordinal(), value);
		_SHI_DEL_ExternalId = value;
		setDataChanged(true);
	}

	/**
	 * Only reached from deserializeV2; an empty string is the default written by serializeV2.
	 */
	private void setSHI_TimeFailureComment(String value)
	{
		if (_SHI_TimeFailureComment != null && _SHI_TimeFailureComment.equals(value))
			return;

		registerChange(PropertyNumber.SHI_TimeFailureComment.ordinal(), value);
		_SHI_TimeFailureComment = value;
		setDataChanged(true);
	}

	/**
	 * Writes the route-name field under the SHI_ROU_Name property number.
	 */
	@SuppressWarnings("unused")
	private void setSHI_ROU_Name(String value)
	{
		if (_SHI_RouteName != null && _SHI_RouteName.equals(value))
			return;

		registerChange(PropertyNumber.SHI_ROU_Name.ordinal(), value);
		_SHI_RouteName = value;
		setDataChanged(true);
	}

	private void setSHI_PLI_Id(int value)
	{
		if (_SHI_PLI_Id != value)
		{
			registerChange(PropertyNumber.SHI_PLI_Id.ordinal(), value);
			_SHI_PLI_Id = value;
			setDataChanged(true);
		}
	}

	@SuppressWarnings("unused")
	private void setSHI_PLI_Id_Parent(int value)
	{
		if (_SHI_PLI_Id_Parent != value)
		{
			registerChange(PropertyNumber.SHI_PLI_Id_Parent.ordinal(), value);
			_SHI_PLI_Id_Parent = value;
			setDataChanged(true);
		}
	}

	@SuppressWarnings("unused")
	private void setSHI_ExternalId(String value)
	{
		if (_SHI_ExternalId != null && _SHI_ExternalId.equals(value))
			return;

		registerChange(PropertyNumber.SHI_ExternalId.ordinal(), value);
		_SHI_ExternalId = value;
		setDataChanged(true);
	}

	/**
	 * Registered under SHI_ExternalMessage; the getter reads pending values under
	 * DEL_ExternalMessage.
	 */
	public void setSHI_ExternalMessage(String value)
	{
		if (_SHI_ExternalMessage != null && _SHI_ExternalMessage.equals(value))
			return;

		registerChange(PropertyNumber.SHI_ExternalMessage.ordinal(), value);
		_SHI_ExternalMessage = value;
		setDataChanged(true);
	}

	/**
	 * The five extra id setters register under SHI_ExtraIdN, while their getters read pending
	 * values under DEL_ExtraIdN.
	 */
	public void setSHI_ExtraId1(String value)
	{
		if (_SHI_ExtraId1 != null && _SHI_ExtraId1.equals(value))
			return;

		registerChange(PropertyNumber.SHI_ExtraId1.ordinal(), value);
		_SHI_ExtraId1 = value;
		setDataChanged(true);
	}

	public void setSHI_ExtraId2(String value)
	{
		if (_SHI_ExtraId2 != null && _SHI_ExtraId2.equals(value))
			return;

		registerChange(PropertyNumber.SHI_ExtraId2.ordinal(), value);
		_SHI_ExtraId2 = value;
		setDataChanged(true);
	}

	public void setSHI_ExtraId3(String value)
	{
		if (_SHI_ExtraId3 != null && _SHI_ExtraId3.equals(value))
			return;

		registerChange(PropertyNumber.SHI_ExtraId3.ordinal(), value);
		_SHI_ExtraId3 = value;
		setDataChanged(true);
	}

	public void setSHI_ExtraId4(String value)
	{
		if (_SHI_ExtraId4 != null && _SHI_ExtraId4.equals(value))
			return;

		registerChange(PropertyNumber.SHI_ExtraId4.ordinal(), value);
		_SHI_ExtraId4 = value;
		setDataChanged(true);
	}

	public void setSHI_ExtraId5(String value)
	{
		if (_SHI_ExtraId5 != null && _SHI_ExtraId5.equals(value))
			return;

		registerChange(PropertyNumber.SHI_ExtraId5.ordinal(), value);
		_SHI_ExtraId5 = value;
		setDataChanged(true);
	}

	/**
	 * The extra dimension setters follow the BigDecimal rule above: a change of scale alone counts
	 * as a new value.
	 */
	public void setSHI_ExtraDimension1(BigDecimal value)
	{
		if (_SHI_ExtraDimension1 != null && _SHI_ExtraDimension1.equals(value))
			return;

		registerChange(PropertyNumber.SHI_ExtraDimension1.ordinal(), value);
		_SHI_ExtraDimension1 = value;
		setDataChanged(true);
	}

	public void setSHI_ExtraDimension2(BigDecimal value)
	{
		if (_SHI_ExtraDimension2 != null && _SHI_ExtraDimension2.equals(value))
			return;

		registerChange(PropertyNumber.SHI_ExtraDimension2.ordinal(), value);
		_SHI_ExtraDimension2 = value;
		setDataChanged(true);
	}

	public void setSHI_ExtraDimension3(BigDecimal value)
	{
		if (_SHI_ExtraDimension3 != null && _SHI_ExtraDimension3.equals(value))
			return;

		registerChange(PropertyNumber.SHI_ExtraDimension3.ordinal(), value);
		_SHI_ExtraDimension3 = value;
		setDataChanged(true);
	}

	public void setSHI_ExtraDimension4(BigDecimal value)
	{
		if (_SHI_ExtraDimension4 != null && _SHI_ExtraDimension4.equals(value))
			return;

		registerChange(PropertyNumber.SHI_ExtraDimension4.ordinal(), value);
		_SHI_ExtraDimension4 = value;
		setDataChanged(true);
	}

	public void setSHI_ExtraDimension5(BigDecimal value)
	{
		if (_SHI_ExtraDimension5 != null && _SHI_ExtraDimension5.equals(value))
			return;

		registerChange(PropertyNumber.SHI_ExtraDimension5.ordinal(), value);
		_SHI_ExtraDimension5 = value;
		setDataChanged(true);
	}

	/**
	 * Calculated dimensions arrive only from deserializeV2; they are shown when the entered
	 * dimension is null.
	 */
	private void setSHI_CalculatedExtraDimension1(BigDecimal value)  {
		BigDecimal oldValueM = _SHI_CalculatedExtraDimension1;
		if(oldValueM != null && oldValueM.equals(value)) return; 
		registerChange(PropertyNumber.SHI_CalculatedExtraDimension1.ordinal(), value);
		_SHI_CalculatedExtraDimension1 = value;
		setDataChanged(true);
	}

	private void setSHI_CalculatedExtraDimension2(BigDecimal value)  {
		BigDecimal oldValueM = _SHI_CalculatedExtraDimension2;
		if(oldValueM != null && oldValueM.equals(value)) return; 
		registerChange(PropertyNumber.SHI_CalculatedExtraDimension2.ordinal(), value);
		_SHI_CalculatedExtraDimension2 = value;
		setDataChanged(true);
	}

	private void setSHI_CalculatedExtraDimension3(BigDecimal value)  {
		BigDecimal oldValueM = _SHI_CalculatedExtraDimension3;
		if(oldValueM != null && oldValueM.equals(value)) return; 
		registerChange(PropertyNumber.SHI_CalculatedExtraDimension3.ordinal(), value);
		_SHI_CalculatedExtraDimension3 = value;
		setDataChanged(true);
	}

	private void setSHI_CalculatedExtraDimension4(BigDecimal value)  {
		BigDecimal oldValueM = _SHI_CalculatedExtraDimension4;
		if(oldValueM != null && oldValueM.equals(value)) return; 
		registerChange(PropertyNumber.SHI_CalculatedExtraDimension4.ordinal(), value);
		_SHI_CalculatedExtraDimension4 = value;
		setDataChanged(true);
	}

	private void setSHI_CalculatedExtraDimension5(BigDecimal value)  {
		BigDecimal oldValueM = _SHI_CalculatedExtraDimension5;
		if(oldValueM != null && oldValueM.equals(value)) return; 
		registerChange(PropertyNumber.SHI_CalculatedExtraDimension5.ordinal(), value);
		_SHI_CalculatedExtraDimension5 = value;
		setDataChanged(true);
	}

	/**
	 * Registered under SHI_FreightBill; getSHI_FreightBill reads pending values under
	 * DEL_FreightBill.
	 */
	public void setSHI_FreightBill(String value)  {
		String oldValueM = _SHI_FreightBill;
		if(oldValueM != null && oldValueM.equals(value)) return; 
		registerChange(PropertyNumber.SHI_FreightBill.ordinal(), value);
		_SHI_FreightBill = value;
		setDataChanged(true);
	}

	private void setSHI_FuelUsageEnd(BigDecimal value)  {
		BigDecimal oldValueM = _SHI_FuelUsageEnd;
		if(oldValueM != null && oldValueM.equals(value)) return; 
		registerChange(PropertyNumber.SHI_FuelUsageEnd.ordinal(), value);
		_SHI_FuelUsageEnd = value;
		setDataChanged(true);
	}

	private void setSHI_FuelUsageStart(BigDecimal value)  {
		BigDecimal oldValueM = _SHI_FuelUsageStart;
		if(oldValueM != null && oldValueM.equals(value)) return; 
		registerChange(PropertyNumber.SHI_FuelUsageStart.ordinal(), value);
		_SHI_FuelUsageStart = value;
		setDataChanged(true);
	}

	public void setSHI_GoodsType(String value)  {
		String oldValueM = _SHI_GoodsType;
		if(oldValueM != null && oldValueM.equals(value)) return; 
		registerChange(PropertyNumber.SHI_GoodsType.ordinal(), value);
		_SHI_GoodsType = value;
		setDataChanged(true);
	}

	/**
	 * Latest delivery moment; its TTY ids are set by the two setters that follow.
	 */
	private void setSHI_LatestDeliveryDateTime(Date value)  {
		Date oldValueM = _SHI_LatestDeliveryDateTime;
		if(oldValueM != null && oldValueM.equals(value)) return; 
		registerChange(PropertyNumber.SHI_LatestDeliveryDateTime.ordinal(), value);
		_SHI_LatestDeliveryDateTime = value;
		setDataChanged(true);
	}

	/**
	 * Int setters compare by value, so 0 after 0 is not a change.
	 */
	private void setSHI_LatestDeliveryDateTTY_Id(int value)  {
		if(_SHI_LatestDeliveryDateTTY_Id == value) return; 
		registerChange(PropertyNumber.SHI_LatestDeliveryDateTTY_Id.ordinal(), value);
		_SHI_LatestDeliveryDateTTY_Id = value;
		setDataChanged(true);
	}

	private void setSHI_LatestDeliveryTimeTTY_Id(int value)  {
		if(_SHI_LatestDeliveryTimeTTY_Id == value) return; 
		registerChange(PropertyNumber.SHI_LatestDeliveryTimeTTY_Id.ordinal(), value);
		_SHI_LatestDeliveryTimeTTY_Id = value;
		setDataChanged(true);
	}

	private void setSHI_EarliestDeliveryDateTime(Date value)  {
		Date oldValueM = _SHI_EarliestDeliveryDateTime;
		if(oldValueM != null && oldValueM.equals(value)) return; 
		registerChange(PropertyNumber.SHI_EarliestDeliveryDateTime.ordinal(), value);
		_SHI_EarliestDeliveryDateTime = value;
		setDataChanged(true);
	}

	private void setSHI_EarliestDeliveryDateTTY_Id(int value)  {
		if(_SHI_EarliestDeliveryDateTTY_Id == value) return; 
		registerChange(PropertyNumber.SHI_EarliestDeliveryDateTTY_Id.ordinal(), value);
		_SHI_EarliestDeliveryDateTTY_Id = value;
		setDataChanged(true);
	}

	private void setSHI_EarliestDeliveryTimeTTY_Id(int value)  {
		if(_SHI_EarliestDeliveryTimeTTY_Id == value) return; 
		registerChange(PropertyNumber.SHI_EarliestDeliveryTimeTTY_Id.ordinal(), value);
		_SHI_EarliestDeliveryTimeTTY_Id = value;
		setDataChanged(true);
	}

	private void setSHI_LatestPickUpDateTime(Date value)  {
		Date oldValueM = _SHI_LatestPickUpDateTime;
		if(oldValueM != null && oldValueM.equals(value)) return; 
		registerChange(PropertyNumber.SHI_LatestPickUpDateTime.ordinal(), value);
		_SHI_LatestPickUpDateTime = value;
		setDataChanged(true);
	}

	private void setSHI_LatestPickUpDateTTY_Id(int value)  {
		if(_SHI_LatestPickUpDateTTY_Id == value) return; 
		registerChange(PropertyNumber.SHI_LatestPickUpDateTTY_Id.ordinal(), value);
		_SHI_LatestPickUpDateTTY_Id = value;
		setDataChanged(true);
	}

	private void setSHI_LatestPickUpTimeTTY_Id(int value)  {
		if(_SHI_LatestPickUpTimeTTY_Id == value) return; 
		registerChange(PropertyNumber.SHI_LatestPickUpTimeTTY_Id.ordinal(), value);
		_SHI_LatestPickUpTimeTTY_Id = value;
		setDataChanged(true);
	}

	private void setSHI_EarliestPickUpDateTime(Date value)  {
		Date oldValueM = _SHI_EarliestPickUpDateTime;
		if(oldValueM != null && oldValueM.equals(value)) return; 
		registerChange(PropertyNumber.SHI_EarliestPickUpDateTime.ordinal(), value);
		_SHI_EarliestPickUpDateTime = value;
		setDataChanged(true);
	}

	private void setSHI_EarliestPickUpDateTTY_Id(int value)  {
		if(_SHI_EarliestPickUpDateTTY_Id == value) return; 
		registerChange(PropertyNumber.SHI_EarliestPickUpDateTTY_Id.ordinal(), value);
		_SHI_EarliestPickUpDateTTY_Id = value;
		setDataChanged(true);
	}

	private void setSHI_EarliestPickUpTimeTTY_Id(int value)  {
		if(_SHI_EarliestPickUpTimeTTY_Id == value) return; 
		registerChange(PropertyNumber.SHI_EarliestPickUpTimeTTY_Id.ordinal(), value);
		_SHI_EarliestPickUpTimeTTY_Id = value;
		setDataChanged(true);
	}

	/**
	 * Registered under SHI_LoadMeter; the getter reads pending values under DEL_LoadMeter.
	 */
	public void setSHI_LoadMeter(BigDecimal value)  {
		BigDecimal oldValueM = _SHI_LoadMeter;
		if(oldValueM != null && oldValueM.equals(value)) return; 
		registerChange(PropertyNumber.SHI_LoadMeter.ordinal(), value);
		_SHI_LoadMeter = value;
		setDataChanged(true);
	}

	private void setSHI_CalculatedLoadMeter(BigDecimal value)  {
		BigDecimal oldValueM = _SHI_CalculatedLoadMeter;
		if(oldValueM != null && oldValueM.equals(value)) return; 
		registerChange(PropertyNumber.SHI_CalculatedLoadMeter.ordinal(), value);
		_SHI_CalculatedLoadMeter = value;
		setDataChanged(true);
	}

	/**
	 * Boolean setters register only a real flip of the flag.
	 */
	private void setSHI_Locked(boolean value)  {
		if(_SHI_Locked == value) return; 
		registerChange(PropertyNumber.SHI_Locked.ordinal(), value);
		_SHI_Locked = value;
		setDataChanged(true);
	}

	/**
	 * Only reached from deserializeV2.
	 */
	private void setSHI_IsConsignment(boolean value)  {
		if(_SHI_IsConsignment == value) return; 
		registerChange(PropertyNumber.SHI_IsConsignment.ordinal(), value);
		_SHI_IsConsignment = value;
		setDataChanged(true);
	}

	/**
	 * Registered under SHI_Message; the getter reads pending values under DEL_Text.
	 */
	public void setSHI_Message(String value)  {
		String oldValueM = _SHI_Message;
		if(oldValueM != null && oldValueM.equals(value)) return; 
		registerChange(PropertyNumber.SHI_Message.ordinal(), value);
		_SHI_Message = value;
		setDataChanged(true);
	}

	private void setSHI_MessageExtra(String value)  {
		String oldValueM = _SHI_MessageExtra;
		if(oldValueM != null && oldValueM.equals(value)) return; 
		registerChange(PropertyNumber.SHI_MessageExtra.ordinal(), value);
		_SHI_MessageExtra = value;
		setDataChanged(true);
	}

	private void setSHI_OdometerEnd(BigDecimal value)  {
		BigDecimal oldValueM = _SHI_OdometerEnd;
		if(oldValueM != null && oldValueM.equals(value)) return; 
		registerChange(PropertyNumber.SHI_OdometerEnd.ordinal(), value);
		_SHI_OdometerEnd = value;
		setDataChanged(true);
	}

	private void setSHI_OdometerStart(BigDecimal value)  {
		BigDecimal oldValueM = _SHI_OdometerStart;
		if(oldValueM != null && oldValueM.equals(value)) return; 
		registerChange(PropertyNumber.SHI_OdometerStart.ordinal(), value);
		_SHI_OdometerStart = value;
		setDataChanged(true);
	}

	private void setSHI_Order(int value)  {
		if(_SHI_Order == value) return; 
		registerChange(PropertyNumber.SHI_Order.ordinal(), value);
		_SHI_Order = value;
		setDataChanged(true);
	}

	/**
	 * Also called by adjustTimes, so a time shift is sent back like any other edit.
	 */
	public void setSHI_OrderDate(Date value)  {
		Date oldValueM = _SHI_OrderDate;
		if(oldValueM != null && oldValueM.equals(value)) return; 
		registerChange(PropertyNumber.SHI_OrderDate.ordinal(), value);
		_SHI_OrderDate = value;
		setDataChanged(true);
	}

	/**
	 * Order id; getMappedValues also uses it to ask the container for the address index.
	 */
	public void setSHI_OrderId(String value)  {
		String oldValueM = _SHI_OrderId;
		if(oldValueM != null && oldValueM.equals(value)) return; 
		registerChange(PropertyNumber.SHI_OrderId.ordinal(), value);
		_SHI_OrderId = value;
		setDataChanged(true);
	}

	private void setSHI_OrderGuid(String value)  {
		String oldValueM = _SHI_OrderGuid;
		if(oldValueM != null && oldValueM.equals(value)) return; 
		registerChange(PropertyNumber.SHI_OrderGuid.ordinal(), value);
		_SHI_OrderGuid = value;
		setDataChanged(true);
	}

	private void setSHI_OrderPrice(String value)  {
		String oldValueM = _SHI_OrderPrice;
		if(oldValueM != null && oldValueM.equals(value)) return; 
		registerChange(PropertyNumber.SHI_OrderPrice.ordinal(), value);
		_SHI_OrderPrice = value;
		setDataChanged(true);
	}

	private void setSHI_OrderReceiver(String value)  {
		String oldValueM = _SHI_OrderReceiver;
		if(oldValueM != null && oldValueM.equals(value)) return; 
		registerChange(PropertyNumber.SHI_OrderReceiver.ordinal(), value);
		_SHI_OrderReceiver = value;
		setDataChanged(true);
	}

	private void setSHI_DeliveryOptions(String value)  {
		String oldValueM = _SHI_DeliveryOptions;
		if(oldValueM != null && oldValueM.equals(value)) return; 
		registerChange(PropertyNumber.SHI_DeliveryOptions.ordinal(), value);
		_SHI_DeliveryOptions = value;
		setDataChanged(true);
	}

	private void setSHI_DeliveryOptionNames(String value)  {
		String oldValueM = _SHI_DeliveryOptionNames;
		if(oldValueM != null && oldValueM.equals(value)) return; 
		registerChange(PropertyNumber.SHI_DeliveryOptionNames.ordinal(), value);
		_SHI_DeliveryOptionNames = value;
		setDataChanged(true);
	}

	/**
	 * Setting the same count again is ignored; serializeV2 writes this field, not a pending value.
	 */
	public void setSHI_Packages(int value)  {
		if(_SHI_Packages == value) return; 
		registerChange(PropertyNumber.SHI_Packages.ordinal(), value);
		_SHI_Packages = value;
		setDataChanged(true);
	}

	private void setSHI_CalculatedPackages(int value)  {
		if(_SHI_CalculatedPackages == value) return; 
		registerChange(PropertyNumber.SHI_CalculatedPackages.ordinal(), value);
		_SHI_CalculatedPackages = value;
		setDataChanged(true);
	}

	/**
	 * The POD flag setters are only reached from deserializeV2.
	 */
	private void setSHI_PodNameMandatory(boolean value)  {
		if(_SHI_PodNameMandatory == value) return; 
		registerChange(PropertyNumber.SHI_PodNameMandatory.ordinal(), value);
		_SHI_PodNameMandatory = value;
		setDataChanged(true);
	}

	private void setSHI_PodRemarkMandatory(boolean value)  {
		if(_SHI_PodRemarkMandatory == value) return; 
		registerChange(PropertyNumber.SHI_PodRemarkMandatory.ordinal(), value);
		_SHI_PodRemarkMandatory = value;
		setDataChanged(true);
	}

	private void setSHI_PodLockMainPodType(boolean value)  {
		if(_SHI_PodLockMainPodType == value) return; 
		registerChange(PropertyNumber.SHI_PodLockMainPodType.ordinal(), value);
		_SHI_PodLockMainPodType = value;
		setDataChanged(true);
	}

	private void setSHI_PodCommentMandatory(boolean value)  {
		if(_SHI_PodCommentMandatory == value) return; 
		registerChange(PropertyNumber.SHI_PodCommentMandatory.ordinal(), value);
		_SHI_PodCommentMandatory = value;
		setDataChanged(true);
	}

	private void setSHI_PodPictureMandatory(boolean value)  {
		if(_SHI_PodPictureMandatory == value) return; 
		registerChange(PropertyNumber.SHI_PodPictureMandatory.ordinal(), value);
		_SHI_PodPictureMandatory = value;
		setDataChanged(true);
	}

	private void setSHI_PodSignatureMandatory(boolean value)  {
		if(_SHI_PodSignatureMandatory == value) return; 
		registerChange(PropertyNumber.SHI_PodSignatureMandatory.ordinal(), value);
		_SHI_PodSignatureMandatory = value;
		setDataChanged(true);
	}

	private void setSHI_CustomerDefaultPOT(int value)  {
		if(_SHI_CustomerDefaultPOT == value) return; 
		registerChange(PropertyNumber.SHI_CustomerDefaultPOT.ordinal(), value);
		_SHI_CustomerDefaultPOT = value;
		setDataChanged(true);
	}

	/**
	 * Stores the raw flag; the public getter adds the shipment-type condition.
	 */
	private void setSHI_CustomerForceDelayReasonOnDelay(boolean value)  {
		if(_SHI_CustomerForceDelayReasonOnDelay == value) return; 
		registerChange(PropertyNumber.SHI_CustomerForceDelayReasonOnDelay.ordinal(), value);
		_SHI_CustomerForceDelayReasonOnDelay = value;
		setDataChanged(true);
	}

	private void setSHI_CustomerForceDamageOnDelay(boolean value)  {
		if(_SHI_CustomerForceDamageOnDelay == value) return; 
		registerChange(PropertyNumber.SHI_CustomerForceDamageOnDelay.ordinal(), value);
		_SHI_CustomerForceDamageOnDelay = value;
		setDataChanged(true);
	}

	private void setSHI_AllowDeliveryNotHome(boolean value)  {
		if(_SHI_AllowDeliveryNotHome == value) return; 
		registerChange(PropertyNumber.SHI_AllowDeliveryNotHome.ordinal(), value);
		_SHI_AllowDeliveryNotHome = value;
		setDataChanged(true);
	}

	private void setSHI_BlockDeliveryScanningWrongShipment(boolean value)  {
		if(_SHI_BlockDeliveryScanningWrongShipment == value) return; 
		registerChange(PropertyNumber.SHI_BlockDeliveryScanningWrongShipment.ordinal(), value);
		_SHI_BlockDeliveryScanningWrongShipment = value;
		setDataChanged(true);
	}

	/**
	 * Products text, exposed as PRODUCTS.
	 */
	public void setSHI_Products(String value)  {
		String oldValueM = _SHI_Products;
		if(oldValueM != null && oldValueM.equals(value)) return; 
		registerChange(PropertyNumber.SHI_Products.ordinal(), value);
		_SHI_Products = value;
		setDataChanged(true);
	}

	private void setSHI_ProjectCode(String value)  {
		String oldValueM = _SHI_ProjectCode;
		if(oldValueM != null && oldValueM.equals(value)) return; 
		registerChange(PropertyNumber.SHI_ProjectCode.ordinal(), value);
		_SHI_ProjectCode = value;
		setDataChanged(true);
	}

	/**
	 * Registered under SHI_ProjectNumber; the getter reads pending values under DEL_ProjectNumber.
	 */
	public void setSHI_ProjectNumber(String value)  {
		String oldValueM = _SHI_ProjectNumber;
		if(oldValueM != null && oldValueM.equals(value)) return; 
		registerChange(PropertyNumber.SHI_ProjectNumber.ordinal(), value);
		_SHI_ProjectNumber = value;
		setDataChanged(true);
	}

    /**
     * Registered under SHI_ReceiverReference; the getter reads pending values under
     * DEL_ReceiverReference.
     */
    public void setSHI_ReceiverReference(String SHI_ReceiverReference) {
        if (_SHI_ReceiverReference != null && _SHI_ReceiverReference.equals(SHI_ReceiverReference)) {
            return;
        }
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

    /**
     * Registered under SHI_SenderInstruction; the getter reads pending values under
     * DEL_SenderInstruction.
     */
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

    /**
     * Only reached from deserializeV2.
     */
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
     * Accepts null; a stored null never matches, so every call while the field is null registers a
     * change.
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
     * Only reached from deserializeV2; a null date here makes isOld and isFuture fall back to the
     * order date.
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
     * Changes the status id only; the cached current status, next status and flags follow after
     * clearCache.
     */
    public void setSHI_SHS_Id(int SHI_SHS_Id) {
        if (_SHI_SHS_Id != SHI_SHS_Id) {
            registerChange(PropertyNumber.SHI_SHS_Id.ordinal(), SHI_SHS_Id);
            _SHI_SHS_Id = SHI_SHS_Id;

            setDataChanged(true);
        }
    }

    public void setSHI_SMT_Id(int SHI_SMT_Id) {
        if (_SHI_SMT_Id != SHI_SMT_Id) {
            registerChange(PropertyNumber.SHI_SMT_Id.ordinal(), SHI_SMT_Id);
            _SHI_SMT_Id = SHI_SMT_Id;
            setDataChanged(true);
        }
    }

    /**
     * Registered under SHI_TimeMinutes; the getter reads pending values under DEL_TimeMinutes.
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

    /**
     * Registered under SHI_Volume; the getter reads pending values under DEL_Volume.
     */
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

    /**
     * Calculated values arrive only from deserializeV2.
     */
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

    /**
     * Trailer fields arrive only from deserializeV2 and are shown under the TRAILER keys.
     */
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

    /**
     * Trail ids above 0 make getMappedValues add the SHIPMENTTRAIL or DELIVERYTRAIL entries.
     */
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
     * Only reached from deserializeV2.
     */
    private void setSHI_WarnIfEarlyPickup(boolean shi_WarnIfEarlyPickup) {
        if (_SHI_WarnIfEarlyPickup != shi_WarnIfEarlyPickup) {
            registerChange(PropertyNumber.SHI_WarnIfEarlyPickup.ordinal(), shi_WarnIfEarlyPickup);
            _SHI_WarnIfEarlyPickup = shi_WarnIfEarlyPickup;
            setDataChanged(true);
        }
    }

    /**
     * The list setters replace the list object without re-parenting or registering anything; the
     * new list is what later loops see.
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
     * Overrides the cached filter type; clearCache recomputes it.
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

    /**
     * Overrides the cached type; null makes getShipmentType derive it again.
     */
    public void setShipmentType(ShipmentType shipmentType) {
        _shipmentType = shipmentType;
    }

    /**
     * Only reached from deserializeV2.
     */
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

    /**
     * Plain flag set by deserializeV2 when a revocation is lifted.
     */
    public void setUnrevoked(boolean unrevoked) { _unrevoked = unrevoked; }

    /**
     * Prints the earliest pick-up time, latest delivery time and both first address lines, one per
     * line with the system line separator. A null date prints as null, and a missing address
     * throws NullPointerException.
     */
    @Override
    public String toString() {
        String crlf = System.getProperty("line.separator");
        StringBuffer sb = new StringBuffer();

        sb.append(_SHI_EarliestPickUpDateTime).append(crlf)
            .append(_SHI_LatestDeliveryDateTime).append(crlf)
            .append(_addressFrom.getADR_AddrLine1()).append(crlf)
            .append(getAddressTo().getADR_AddrLine1());

        return sb.toString();
    }

    /**
     * Picks the status whose SHS id matches _SHI_SHS_Id; the last match wins and null remains when
     * none matches.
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
     * Chooses the leg from the list orders: at or after the pick-up order it is Delivery with the
     * to index and latest delivery time, before it Pickup with the from index and latest pick-up
     * time. Example: current order 4 and pick-up order 4 give Delivery, current order 2 gives
     * Pickup. With no pick-up status both orders default to 0, giving Delivery.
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
            _currentStatusAddressIndex = getSHI_AddressIndexTo();
            _currentStatusTime = _SHI_LatestDeliveryDateTime;
        } else {
            _currentStatusAddressType = StatusAddressType.Pickup;
            _currentStatusAddressIndex = getSHI_AddressIndexFrom();
            _currentStatusTime = _SHI_LatestPickUpDateTime;
        }
    }

    /**
     * Clears the previous result first, so a completed or missing current status leaves null.
     */
    private void calculateNextStatus() {
        _nextStatus = null;

        // Starts at the largest int, so the first qualifying status always replaces it.
        int nextOrder = Integer.MAX_VALUE;
        if (_currentStatus == null || _currentStatus.getSHS_Completed()) {
            return;
        }

        // Lowest-ordered user-selectable, non-rejected status after the current one
        for (ShipmentStatus ss : _shipmentStatus) {
            // Example: with current order 20 and user options at 30 (rejected), 40 and 50, the
            // result is the status at 40. On equal orders the first one found stays, since the
            // comparison is strict.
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
     * Checks run in order. Example: unconfirmed with id 12 gives Unconfirmed; confirmed and not
     * completed gives Active; completed gives Completed; unconfirmed with id 0 and not completed
     * gives None.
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

    /**
     * Rebuilds the status flags from the current status, the status log and the status list; all
     * flags start false on each call, so nothing carries over from earlier calls.
     */
    private boolean calculateShipmentStatusInformation()
    {
    	_statusAccepted = false;
    	_statusRejected = false;
    	_statusConfirmed = false;
    	_statusArrived = false;
    	_statusPickup = false;
    	_statusDelivery = false;
    	_statusCompleted = false;
    	
    	// Revocation is copied from the stored flag, not derived from any status.
    	_statusRevoked = _SAS_Revoked;
    	
		if (_currentStatus != null)
		{
			// Order of the current status; the log and list passes below compare other statuses
			// against it.
			int l_currentShsOrder = _currentStatus.getSHS_Order(); 
			
			calculateShipmentStatusInformation(_currentStatus, true);
			
			// Determine _statusArrived from the logged status updates below the current status.
			
			// First get the order of the last arrived status in the list
			int l_lastArrivedOrder = 0;
			// Takes the arrived status that comes last in list order, which is not necessarily the
			// highest order.
			for (ShipmentStatus l_shipmentStatusItem : _shipmentStatus)
				if (l_shipmentStatusItem.getSHS_Arrived())
					l_lastArrivedOrder = l_shipmentStatusItem._SHS_Order;
			
			// Logged statuses ordered before the current one add their flags. A logged arrived
			// status at or after the current one sets arrived only when the last arrived order
			// found above lies below the current order. Deleted log rows and rows matching no
			// status are ignored.
			for (ShipmentStatusLog l_shipmentStatusLogItem : _shipmentStatusLog)
				if (!l_shipmentStatusLogItem.getSSL_Deleted())
					for (ShipmentStatus l_shipmentStatusItem : _shipmentStatus)
						if (l_shipmentStatusLogItem.getSSL_SHS_Id() == l_shipmentStatusItem.getSHS_Id())
							if (l_shipmentStatusItem.getSHS_Order() < l_currentShsOrder)
								calculateShipmentStatusInformation(l_shipmentStatusItem, true);
							else if (l_shipmentStatusItem.getSHS_Arrived()&& (l_lastArrivedOrder < l_currentShsOrder))
								_statusArrived = true;
			
			// Every status ordered before the current one counts as passed, logged or not:
			// accepted or rejected confirms, and pick-up and delivery set their flags.
			for (ShipmentStatus l_shipmentStatusItem : _shipmentStatus)
				if (l_currentShsOrder > l_shipmentStatusItem.getSHS_Order())
				{
					if (l_shipmentStatusItem.getSHS_Accepted())
						_statusConfirmed = true;
					if (l_shipmentStatusItem.getSHS_Rejected())
						_statusConfirmed = true;
					if (l_shipmentStatusItem.getSHS_Pickup())
						_statusPickup = true;
					if (l_shipmentStatusItem.getSHS_Delivery())
						_statusDelivery = true;
				}
		}
		
		if ( (this._SAS_Revoked) && (_statusConfirmed = this._SAS_RevokedConfirmed) )
			_statusCompleted = true;
		
    	return true;
    }

    /**
     * ORs the flags of one status into the cached flags and never clears any; the arrived flag is
     * taken only when checkArrived is true. Always returns true.
     */
    private boolean calculateShipmentStatusInformation(ShipmentStatus p_shipmentStatus, boolean checkArrived)
    {
	    if ((checkArrived) && (p_shipmentStatus.getSHS_Arrived()))
		    _statusArrived = true;

	    if (p_shipmentStatus.getSHS_Accepted())
    	{
	    	_statusAccepted = true;
	    	_statusConfirmed = true;	// Accept is a confirmation
    	}
    	
	    if (p_shipmentStatus.getSHS_Rejected())
    	{
	    	_statusRejected = true;
	    	_statusConfirmed = true;	// Reject is a confirmation
    	}

	    if (p_shipmentStatus.getSHS_Pickup())
			_statusPickup = true;
		if (p_shipmentStatus.getSHS_Delivery())
			_statusDelivery = true;
		
		if (p_shipmentStatus.getSHS_Completed())	// Completed
			_statusCompleted = true;

	    return true;
    }

    /**
     * Same rules as getShipmentType, but writes the cache unconditionally, so clearCache replaces
     * any type set through setShipmentType.
     */
    private void calculateShipmentType()
    {
        if ( (_addressFrom == null) || (_addressTo == null) ) // check if address info is available at all
        	_shipmentType = ShipmentType.PointToPoint;
       	else if ( (_addressFrom.getADR_HUB_Id() == 0) && (_addressTo.getADR_HUB_Id() == 0) ) // check if no HUB addresses are used in shipment
        	_shipmentType = ShipmentType.PointToPoint;
        else if ( (_addressFrom.getADR_HUB_Id() != 0) && (_addressTo.getADR_HUB_Id() != 0) ) // check if HUB <-> HUB
        	_shipmentType = ShipmentType.LineHaul;
        else if (_addressFrom.getADR_HUB_Id() != 0) // check if HUB -> Customer
        	_shipmentType = ShipmentType.Delivery;
        else // Shipment is Customer -> HUB
        	_shipmentType = ShipmentType.Pickup;
    }

    /**
     * True when a scan fits the current status: a pick-up status needs a departure scan, a
     * delivery status a non-departure scan, and undone scans never count. False without a current
     * status or matching scan.
     */
    private boolean isScanned()
    {
        ShipmentStatus l_currentShipmentStatus = getCurrentStatus();
        if (l_currentShipmentStatus == null)
            return false;

        for (ShipmentScan l_scan : getShipmentScans())
        {
            if ( (l_currentShipmentStatus.getSHS_Pickup()) && (l_scan.getSHL_Departure()) && (!l_scan.getSHL_Undo()) )
                return true;
            if ( (l_currentShipmentStatus.getSHS_Delivery()) && (!l_scan.getSHL_Departure()) && (!l_scan.getSHL_Undo()) )
                return true;
        }
        return false;
    }

    /**
     * Finds the child an incoming row belongs to, or creates a detached one. td.setExists(true)
     * marks an existing child; false marks a new one that deserializeV2AddChildObject then
     * attaches. Addresses are stored in their fields right away, list children only on attachment.
     * Unknown tables, and address rows that fit no slot, give null.
     */
    @Override
    protected SyncBase deserializeV2GetOrCreateChildObject(TableData td, int offId, int acdId) {
        switch (td.getTable()) {
            case Address:
                // A key id of 0 is placed by the address type in the extra data, From or To; any
                // other type falls through to null.
                if (td.getKey().getXXX_Id() == 0) {
                    if (td.getExtraData() == Address.AddressType.From.ordinal()) {
                        if (_addressFrom != null) {
                            td.setExists(true);
                            return _addressFrom;
                        }

                        td.setExists(false);
                        _addressFrom = new Address();
                        _addressFrom.setIdentityFromKey(td.getKey());
                        _addressFrom.setADR_ACD_OFF_Id(offId);
                        _addressFrom.setADR_ACD_Id(acdId);
                        // A newly created from-address also becomes the delivery from-address, so
                        // both slots share one object until another row replaces it.
                        _deliveryAddressFrom = _addressFrom;
                        return _addressFrom;
                    }
                    if (td.getExtraData() == Address.AddressType.To.ordinal()) {
                        if (_addressTo != null) {
                            td.setExists(true);
                            return _addressTo;
                        }

                        td.setExists(false);
                        _addressTo = new Address();
                        _addressTo.setIdentityFromKey(td.getKey());
                        _addressTo.setADR_ACD_OFF_Id(offId);
                        _addressTo.setADR_ACD_Id(acdId);
                        // Same sharing for the destination: the delivery to-address points to the
                        // new object.
                        _deliveryAddressTo = _addressTo;
                        return _addressTo;
                    }
                } else if (td.getKey().getXXX_Id() == getSHI_ADR_Id_From()) {

                    if (_addressFrom != null) {
                        td.setExists(true);
                        return _addressFrom;
                    }

                    td.setExists(false);
                    _addressFrom = new Address();
                    _addressFrom.setIdentityFromKey(td.getKey());
                    _addressFrom.setADR_ACD_OFF_Id(offId);
                    _addressFrom.setADR_ACD_Id(acdId);
                    // The delivery slot shares the new object only when the delivery id equals the
                    // from id.
                    if (_SHI_ADR_Id_From == _SHI_ADR_Id_DeliveryFrom)
                        _deliveryAddressFrom = _addressFrom;

                    return _addressFrom;
                } else if (td.getKey().getXXX_Id() == getSHI_ADR_Id_To()) {
                    if (_addressTo != null) {
                        td.setExists(true);
                        return _addressTo;
                    }

                    td.setExists(false);
                    _addressTo = new Address();
                    _addressTo.setIdentityFromKey(td.getKey());
                    _addressTo.setADR_ACD_OFF_Id(offId);
                    _addressTo.setADR_ACD_Id(acdId);
                    // Same rule for the destination pair.
                    if (_SHI_ADR_Id_To == _SHI_ADR_Id_DeliveryTo)
                        _deliveryAddressTo = _addressTo;

                    return _addressTo;
                } else if (td.getKey().getXXX_Id() == getSHI_ADR_Id_DeliveryFrom()) {
                    if ((td.getKey().getXXX_Id() == getSHI_ADR_Id_From()) && (_deliveryAddressFrom != null)) {
                        td.setExists(true);
                        return _deliveryAddressFrom;
                    }

                    // A key that matches neither ordinary address id lands here and gets its own
                    // Address object, so the delivery slot no longer shares the ordinary address.
                    td.setExists(false);
                    _deliveryAddressFrom = new Address();
                    _deliveryAddressFrom.setIdentityFromKey(td.getKey());
                    _deliveryAddressFrom.setADR_ACD_OFF_Id(offId);
                    _deliveryAddressFrom.setADR_ACD_Id(acdId);
                    return _deliveryAddressFrom;
                } else if (td.getKey().getXXX_Id() == getSHI_ADR_Id_DeliveryTo()) {
                    if ((td.getKey().getXXX_Id() == getSHI_ADR_Id_To()) && (_deliveryAddressTo != null)) {
                        td.setExists(true);
                        return _deliveryAddressTo;
                    }

                    // Same for a delivery to-address with its own id.
                    td.setExists(false);
                    _deliveryAddressTo = new Address();
                    _deliveryAddressTo.setIdentityFromKey(td.getKey());
                    _deliveryAddressTo.setADR_ACD_OFF_Id(offId);
                    _deliveryAddressTo.setADR_ACD_Id(acdId);
                    return _deliveryAddressTo;
                }
                break;
            case ShipmentPodType:
                // Reference-data children such as POD types get only their identity from the key;
                // ACD ids are not set on them.
                if (_shipmentPodType.contains(fromKey(td.getKey()))) {
                    td.setExists(true);
                    return _shipmentPodType.get(td.getKey());
                } else {
                    td.setExists(false);
                    ShipmentPodType shipmentPodType = new ShipmentPodType();
                    shipmentPodType.setIdentityFromKey(td.getKey());

                    return shipmentPodType;
                }
            case ShipmentPodSuggestion:
                if (_shipmentPodSuggestion.contains(fromKey(td.getKey()))) {
                    td.setExists(true);
                    return _shipmentPodSuggestion.get(td.getKey());
                } else {
                    td.setExists(false);
                    ShipmentPodSuggestion shipmentPodSuggestion = new ShipmentPodSuggestion();
                    shipmentPodSuggestion.setIdentityFromKey(td.getKey());
                    return shipmentPodSuggestion;
                }
            case ShipmentPod:
                if (_shipmentPod.contains(fromKey(td.getKey()))) {
                    td.setExists(true);
                    ShipmentPod shipmentPod = _shipmentPod.get(td.getKey());
                    // An existing POD has its pending changes cleared, deep, before it is returned
                    // for overwriting.
                    shipmentPod.clearChanges(TypeOfClearChanges.Default, true);
                    return shipmentPod;
                } else {
                    td.setExists(false);
                    ShipmentPod shipmentPod = new ShipmentPod();
                    shipmentPod.setIdentityFromKey(td.getKey());
                    // New POD rows get the office and ACD ids of the incoming data; add services,
                    // damages, status logs, changes, packages and price items get the same
                    // treatment below.
                    shipmentPod.setSHP_ACD_OFF_Id(offId);
                    shipmentPod.setSHP_ACD_Id(acdId);
                    return shipmentPod;
                }
            case ShipmentQuery:
                if (_shipmentQuery.contains(fromKey(td.getKey()))) {
                    td.setExists(true);
                    return _shipmentQuery.get(td.getKey());
                } else {
                    td.setExists(false);
                    ShipmentQuery shipmentQuery = new ShipmentQuery();
                    shipmentQuery.setIdentityFromKey(td.getKey());
                    return shipmentQuery;
                }
            case ShipmentAddServiceType:
                if (_shipmentAddServiceType.contains(fromKey(td.getKey()))) {
                    td.setExists(true);
                    return _shipmentAddServiceType.get(td.getKey());
                } else {
                    td.setExists(false);
                    ShipmentAddServiceType shipmentAddServiceType = new ShipmentAddServiceType();
                    shipmentAddServiceType.setIdentityFromKey(td.getKey());

                    return shipmentAddServiceType;
                }
            case ShipmentAddService:
                if (_shipmentAddService.contains(fromKey(td.getKey()))) {
                    td.setExists(true);
                    return _shipmentAddService.get(td.getKey());
                } else {
                    td.setExists(false);
                    ShipmentAddService shipmentAddService = new ShipmentAddService();
                    shipmentAddService.setIdentityFromKey(td.getKey());
                    shipmentAddService.setSHA_ACD_OFF_Id(offId);
                    shipmentAddService.setSHA_ACD_Id(acdId);
                    return shipmentAddService;
                }
            case ShipmentDamage:
                if (_shipmentDamage.contains(fromKey(td.getKey()))) {
                    td.setExists(true);
                    return _shipmentDamage.get(td.getKey());
                } else {
                    td.setExists(false);
                    ShipmentDamage shipmentDamage = new ShipmentDamage();
                    shipmentDamage.setIdentityFromKey(td.getKey());
                    shipmentDamage.setSDA_ACD_OFF_Id(offId);
                    shipmentDamage.setSDA_ACD_Id(acdId);
                    return shipmentDamage;
                }
            case ShipmentStatus:
                if (_shipmentStatus.contains(fromKey(td.getKey()))) {
                    td.setExists(true);
                    return _shipmentStatus.get(td.getKey());
                } else {
                    td.setExists(false);
                    ShipmentStatus shipmentStatus = new ShipmentStatus();
                    shipmentStatus.setIdentityFromKey(td.getKey());
                    return shipmentStatus;
                }
            case ShipmentStatusLog:
                if (_shipmentStatusLog.contains(fromKey(td.getKey()))) {
                    td.setExists(true);
                    return _shipmentStatusLog.get(td.getKey());
                } else {
                    td.setExists(false);
                    ShipmentStatusLog shipmentStatusLog = new ShipmentStatusLog();
                    shipmentStatusLog.setIdentityFromKey(td.getKey());
                    shipmentStatusLog.setSSL_ACD_OFF_Id(offId);
                    shipmentStatusLog.setSSL_ACD_Id(acdId);
                    return shipmentStatusLog;
                }
            case ShipmentChange:
                if (_shipmentChange.contains(fromKey(td.getKey()))) {
                    td.setExists(true);
                    return _shipmentChange.get(td.getKey());
                } else {
                    td.setExists(false);
                    ShipmentChange shipmentChange = new ShipmentChange();
                    shipmentChange.setIdentityFromKey(td.getKey());
                    shipmentChange.setSCH_ACD_OFF_Id(offId);
                    shipmentChange.setSCH_ACD_Id(acdId);
                    return shipmentChange;
                }
            case ShipmentPackage:
                if (_shipmentPackage.contains(fromKey(td.getKey()))) {
                    td.setExists(true);
                    return _shipmentPackage.get(td.getKey());
                } else {
                    td.setExists(false);
                    ShipmentPackage shipmentPackage = new ShipmentPackage();
                    shipmentPackage.setIdentityFromKey(td.getKey());
                    shipmentPackage.setSPA_ACD_OFF_Id(offId);
                    shipmentPackage.setSPA_ACD_Id(acdId);
                    return shipmentPackage;
                }
            case ShipmentArticle:
                if (_shipmentArticle.contains(fromKey(td.getKey()))) {
                    td.setExists(true);
                    return _shipmentArticle.get(td.getKey());
                } else {
                    td.setExists(false);
                    ShipmentArticle shipmentArticle = new ShipmentArticle();
                    shipmentArticle.setIdentityFromKey(td.getKey());
                    return shipmentArticle;
                }
            case ShipmentPriceItem:
                if (_shipmentPriceItem.contains(fromKey(td.getKey()))) {
                    td.setExists(true);
                    return _shipmentPriceItem.get(td.getKey());
                } else {
                    td.setExists(false);
                    ShipmentPriceItem shipmentPriceItem = new ShipmentPriceItem();
                    shipmentPriceItem.setIdentityFromKey(td.getKey());
                    shipmentPriceItem.setSPI_ACD_OFF_Id(offId);
                    shipmentPriceItem.setSPI_ACD_Id(acdId);
                    return shipmentPriceItem;
                }
            case ShipmentProject:
                if (_shipmentProject.contains(fromKey(td.getKey()))) {
                    td.setExists(true);
                    return _shipmentProject.get(td.getKey());
                } else {
                    td.setExists(false);
                    ShipmentProject shipmentProject = new ShipmentProject();
                    shipmentProject.setIdentityFromKey(td.getKey());
                    return shipmentProject;
                }
            // Rows of the Attachment table are matched against the shipment attachment list.
            case Attachment:
                if (_shipmentAttachment.contains(fromKey(td.getKey()))) {
                    td.setExists(true);
                    return _shipmentAttachment.get(td.getKey());
                } else {
                    td.setExists(false);
                    ShipmentAttachment shipmentAttachment = new ShipmentAttachment();
                    shipmentAttachment.setIdentityFromKey(td.getKey());
                    return shipmentAttachment;
                }
            case ContainerItem:
                if (_containerItem.contains(fromKey(td.getKey()))) {
                    td.setExists(true);
                    return _containerItem.get(td.getKey());
                } else {
                    td.setExists(false);
                    ContainerItem containerItem = new ContainerItem();
                    containerItem.setIdentityFromKey(td.getKey());
                    return containerItem;
                }
            case LooseItem:
                if (_looseItem.contains(fromKey(td.getKey()))) {
                    td.setExists(true);
                    return _looseItem.get(td.getKey());
                } else {
                    td.setExists(false);
                    LooseItem looseItem = new LooseItem();
                    looseItem.setIdentityFromKey(td.getKey());
                    return looseItem;
                }
            case Lock:
                if (_Lock.contains(fromKey(td.getKey()))) {
                    td.setExists(true);
                    return _Lock.get(td.getKey());
                } else {
                    td.setExists(false);
                    Lock Lock = new Lock();
                    Lock.setIdentityFromKey(td.getKey());
                    return Lock;
                }
        }

        // Reached for address rows that fit no slot and for tables without a case.
        return null;
    }

    /**
     * A record can be cleaned up only when it is old by day, everything is transferred, and it is
     * either revoked or its cached current status is completed.
     */
    public boolean dailyCleanup(Date date) {
        if (isOld(date) && allDataTransferred()) {
            if (_SAS_Revoked)
                return true;
            if (this.getCurrentStatus() != null && this.getCurrentStatus().getSHS_Completed())
                return true;
        }
        return false;
    }

    /**
     * True when the consignment external id is non-empty; a null field throws.
     */
    public boolean isConsignmentChild() {
        return !_SHI_ConsignmentExternalId.equals("");
    }

    /**
     * Uses the shipment date unless it is a null date, then the order date, and compares days
     * only. Example: a date of tomorrow gives true, today gives false.
     */
    public boolean isFuture(Date date) {
        Date shipmentDate = getSHI_ShipmentDate();
        if (Util.isNullDate(shipmentDate)) {
            shipmentDate = getSHI_OrderDate();
        }
        if (Util.getDatePart(shipmentDate).after(Util.getDatePart(date)))
            return true;
        else
            return false;
    }

    /**
     * Returns the first non-revoked pod type marked as default, or null.
     */
    public ShipmentPodType getDefaultShipmentPodType() {
        for (ShipmentPodType spt : getShipmentPodType()) {
            if (!spt.getSPT_Revoked() && spt.getSPT_Default()) {
                return spt;
            }
        }
        return null;
    }

    /**
     * True when any query must be asked at this status: the status has queries enabled and is a
     * pick-up status for a query asked on pick-up, or a delivery status for a query asked on
     * delivery.
     */
    public boolean hasQueriesToAnswer(ShipmentStatus ss) {
        boolean onPickup;
        boolean onDelivery;

        for (ShipmentQuery sq : getShipmentQuery()) {
            boolean inPickup = ss.getSHS_Pickup() && ss.getSHS_QueryEnabled();
            boolean inDelivery = ss.getSHS_Delivery() && ss.getSHS_QueryEnabled();

            onPickup = sq.getSHQ_AskOnPickup() && inPickup;
            onDelivery = sq.getSHQ_AskOnDelivery() && inDelivery;

            if (onPickup || onDelivery)
                return true;
        }

        return false;
    }

    /**
     * Maps the scan direction to a leg, with Pickup and Departure counting as pick-up and Arrival
     * and Delivery as delivery, then returns the ids of the queries asked on that leg, in list
     * order. Other directions give an empty list.
     */
    public List<Integer> hasQueriesToAnswerScan(ScannerListFragment.ScanDirection scanDirectionType) {
        List<Integer> sqFilterList = new ArrayList<>();
        boolean onPickup;
        boolean onDelivery;
        boolean inPickup = scanDirectionType == ScannerListFragment.ScanDirection.Pickup
                || scanDirectionType == ScannerListFragment.ScanDirection.Departure;
        boolean inDelivery = scanDirectionType == ScannerListFragment.ScanDirection.Arrival
                || scanDirectionType == ScannerListFragment.ScanDirection.Delivery;

        for (ShipmentQuery sq : getShipmentQuery()) {
            onPickup = sq.getSHQ_AskOnPickup() && inPickup;
            onDelivery = sq.getSHQ_AskOnDelivery() && inDelivery;

            if (onPickup || onDelivery)
                sqFilterList.add(sq.getSHQ_Id());
        }

        return sqFilterList;
    }

    /**
     * Counts active add services that are not rejected; the rejection check reads the cached data
     * container.
     */
    private int getAddServiceCount() {
        int serviceCount = 0;
        for (ShipmentAddService service : _shipmentAddService) {
            if (service.getSHA_Active()) {
                if (!service.getSHA_SCA_Rejected(dataContainer)) {
                    serviceCount++;
                }
            }
        }
        return serviceCount;
    }

    /**
     * Sums the quantities of packages that are not revoked, abandoned or rejected; a package with
     * a null quantity counts as 1. Example: quantities 2 and null give 3.
     */
    private int getPackageCount() {
        int packages = 0;
        for (ShipmentPackage sp : _shipmentPackage) {
            if (!sp.getSPA_Revoked() && !sp.getSPA_Abandoned() && !sp.getSPA_SCA_Rejected(dataContainer)) {
                if (sp != null && sp.getSPA_Quantity() != null)
                    packages += sp.getSPA_Quantity().intValue();
                else
                    packages += 1;
            }
        }

        return packages;
    }

    /**
     * Resets the count, then adds the quantity of each given package id; unknown ids add 0. A null
     * or empty list leaves 0.
     */
    public void setScannedPodPackageCount(List<Integer> spaIds) {
        _scannedPodPackages = 0;
        if (spaIds != null && spaIds.size() > 0) {
            for (int spaId : spaIds) {
                ShipmentPackage shipmentPackage = getShipmentPackage(spaId);
                _scannedPodPackages = _scannedPodPackages + ((shipmentPackage == null) ? 0 : shipmentPackage._SPA_Quantity.intValue());
            }
        }
    }

    /**
     * Gives "" with no packages, the count alone when nothing is scanned, and scanned over total
     * otherwise. Example: 2 scanned of 5 gives "2 / 5".
     */
    private String getPodPackageCount() {
        String podPackageCount = "";
        int packageCount = getPackageCount();
        if (packageCount > 0) {
            if (_scannedPodPackages > 0)
                podPackageCount = _scannedPodPackages + " / " + packageCount;
            else
                podPackageCount = String.valueOf(packageCount);
        }

        return podPackageCount;
    }

    /**
     * Counts active damages available in mobile that are not rejected; the type id is not checked
     * here, unlike getShipmentDamageCount.
     */
    private int getDamageCount() {
        int damages = 0;
        for (ShipmentDamage sd : _shipmentDamage) {
            if (sd.getSDA_Active() && sd.getSDA_DDT_AvailableInMobile()) {
                if (!sd.getSPI_SDA_Rejected(dataContainer)) {
                    damages += 1;
                }
            }
        }

        return damages;
    }

    /**
     * Counts active price items that are not rejected.
     */
    private int getPriceItemCount() {
        int pricing = 0;
        for (ShipmentPriceItem spi : _shipmentPriceItem) {
            if (spi.getSPI_Active() && !spi.getSPI_SCA_Rejected(dataContainer)) {
                pricing += 1;
            }
        }
        return pricing;
    }

    /**
     * Counts every POD row, with no filter.
     */
    private int getPODCount() {
        int podCount = 0;
        for (ShipmentPod pod : _shipmentPod) {
            podCount += 1;
        }
        return podCount;
    }

    /**
     * Counts attachments whose DEA_Revoked is false.
     */
    private int getAttatchmentCount() {
        int attachments = 0;
        for (ShipmentAttachment att : _shipmentAttachment) {
            if (!att.getDEA_Revoked()) {
                attachments += 1;
            }
        }
        return attachments;
    }

    /**
     * Counts container items whose container is active and which are not revoked.
     */
    private int getContainerItemCount() {
        int container = 0;
        for (ContainerItem ci : _containerItem) {
            if (ci.getCON_Active() && !ci.getCOI_Revoked()) {
                container += 1;
            }
        }
        return container;
    }

    /**
     * Counts loose items that are neither revoked nor rejected.
     */
    private int getLooseItemCount() {
        int looseItems = 0;
        for (LooseItem li : _looseItem) {
            if (!li.getRevoked() && !li.getDLB_SCA_Rejected(dataContainer))
                looseItems += 1;

        }
        return looseItems;
    }

    /**
     * Counts locks that are not revoked.
     */
    private int getLockCount() {
        int locks = 0;
        for (Lock lo : _Lock) {
            if (!lo.getRevoked()) {
                locks += 1;
            }
        }
        return locks;
    }

    /**
     * Applies one incoming property to its setter by property number, casting the value to the
     * setter's type. Numbers with no case, such as the SHI_FBO entries, are ignored. A null value
     * for an int or boolean setter throws NullPointerException on unboxing; the address indexes
     * and SHI_ServiceTypeAllowAddPackage accept null.
     */
    @Override
    protected void deserializeV2(int propertyNumber, Object value) {
        // Numbers at or beyond the enum size are ignored instead of indexing past the values
        // array.
        if (PropertyNumber.values().length <= propertyNumber
                || propertyNumber >= PropertyNumber.values().length)
            return;


        switch (PropertyNumber.values()[propertyNumber]) {
            // break and return have the same effect here, since nothing follows the switch.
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
            // The Integer cast keeps null, which the setter turns into 9999.
            case SHI_AddressIndexFrom:
                setSHI_AddressIndexFrom((Integer) value);
                return;
            case SHI_AddressIndexTo:
                setSHI_AddressIndexTo((Integer) value);
                return;
            // Date values go through Util.newNullDateIfNull before reaching the setter.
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
            // The Boolean object is passed as is, so null is kept as not sent.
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
            // The old flag is read before the setter overwrites it; only a change from revoked to
            // not revoked marks the record as unrevoked.
            case SAS_Revoked:
                // If the add service was revoked and is now being set to unrevoked, flag it as unrevoked.
                if (_SAS_Revoked && (Boolean) value == false) {
                    setUnrevoked(true);
                }
                setSAS_Revoked((Boolean) value);
                return;
            case SAS_RevokedConfirmed:
                setSAS_RevokedConfirmed((Boolean)value);
                return;
            case SHI_Order:
                setSHI_Order((Integer) value);
                return;
            // A clear flag of true empties that reference list before its fresh rows arrive; false
            // does nothing.
            case SHI_ClearShipmentAddServiceTypeList:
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
     * Attaches a newly created child to the matching list and marks the row as existing. An
     * address is not put in any list; it goes into addObjectKeyData. Rows already marked existing
     * return true at once; all other paths return false.
     */
    @Override
    protected boolean deserializeV2AddChildObject(TableData tableData, SyncBase syncObject, SerializeMethod serializeMethod, ArrayList<SyncBase> addObjectKeyData) {
        Util.logDebug("Shipment.deserializeV2AddChildObject.syncObject class name: " + syncObject.getClass().getName());
        // If already done parent, do nothing.
        if (tableData.getExists())
            return true;

        if (syncObject instanceof Address) {
            Address address = (Address) syncObject;
            tableData.setExists(true);
            addObjectKeyData.add(address);
        }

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
        return false;
    }

    /**
     * Writes this shipment as one table into a separate serializer and copies it into the caller's
     * serializer only when at least one item was written, so an unchanged shipment adds nothing.
     */
    public void serializeV2(BinarySerializer serializer, boolean includeAll, boolean unusedFlag, SyncBase.SerializeMethod method) {
        BinarySerializer tableSerializer = new BinarySerializer();
        serializeV2StartTable(tableSerializer);
        serializeV2BasicTableData(tableSerializer, includeAll);
        SyncBase.SerializeMethod toServer = SyncBase.SerializeMethod.ToServer;
        boolean podChanged = false;
        Boolean falseValue = false;
        Integer zero = 0;
        // A changed POD on the way to the server also resends the external id
        if (method == toServer && _shipmentPod.size() > 0) {
            for (ShipmentPod pod : _shipmentPod) {
                podChanged |= pod.hasChanges(method, includeAll);
            }
            if (podChanged) {
                // Registering the external id as a change makes hasChanges below true, so the
                // field block is written together with the changed POD.
                registerChange(PropertyNumber.SHI_ExternalId.ordinal(), _SHI_ExternalId);
            }
        }
        // The field block is written only when this record has changes for the method; children
        // follow in any case.
        if (hasChanges(method, includeAll)) {
            // Each call passes the property ordinal, the value and the field's default, 0 for
            // ints, "" for strings, false for flags and 9999 for address indexes.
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
            // Dates are passed without a default value.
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
            // The stored fields are written here, not the change-aware getters, so a pending value
            // shown in the app is not sent as the field value.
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
            // The stored package count is written, not the pending one.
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
            // The force flags are written as their getters give them, already combined with the
            // shipment-type condition.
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
            // null is the default for this tri-state flag.
            serializeV2Data(tableSerializer, PropertyNumber.SHI_ServiceTypeAllowAddPackage.ordinal(),
                    getSHI_ServiceTypeAllowAddPackage(), null, includeAll);
        }
        // Both ordinary addresses are written as child tables of this shipment.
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
        if (deliveryAddressFrom != null && !deliveryAddressFrom.equals(_addressFrom)) {
            _deliveryAddressFrom.serializeV2(tableSerializer, method, includeAll);
        }
        Address deliveryAddressTo = _deliveryAddressTo;
        if (deliveryAddressTo != null && !deliveryAddressTo.equals(_addressTo)) {
            _deliveryAddressTo.serializeV2(tableSerializer, method, includeAll);
        }
        // Child lists are written in a fixed order: add services, damages, status logs, changes,
        // packages, PODs, price items, queries, loose items, locks and attachments.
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
        // Pending change records are appended after all children, then the table is closed.
        serializeChanges(tableSerializer, method);
        serializeV2EndTable(tableSerializer);
        if (tableSerializer.getDataItemsSerialized() > 0) {
            serializer.writeData(tableSerializer);
        }
    }

	/**
	 * Builds the display values of this shipment: one list of string maps per ValueGroup, one map
	 * per qualifying child, and a single SHIPMENTSPECIFIC map with the shipment's own fields. A
	 * group appears only when at least one child qualifies, except SHIPMENTSPECIFIC, which is
	 * always present. The container is stored first for the counts and checks that read the field.
	 */
	public Map<ValueGroup, List<Map<String, String>>> getMappedValues(Resources res, DataContainer dc) {
		Map<ValueGroup, List<Map<String, String>>> map = new HashMap<ValueGroup, List<Map<String, String>>>();
		setDataContainer(dc);

		Map<String, String> m;
		// 24-hour time format of the default locale; a time such as 14:05 is shown as "14:05".
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());

		for (ShipmentAddService sas : _shipmentAddService) {
			if (sas.getSHA_Active() && !sas.getSHA_SCA_Rejected(dc)) {
				if (!map.containsKey(ValueGroup.ADDSERVICE)) {
					map.put(ValueGroup.ADDSERVICE, new ArrayList<Map<String, String>>());
				}
				if(sas.getSHA_Active()){
					ShipmentAddServiceType sast = null;
					for(ShipmentAddServiceType type:_shipmentAddServiceType){
						// The type is found by SAT id, and an id of 0 never matches; without a
						// match the map has no ADDSERVICE.NAME entry.
						if(sas.getSHA_SAT_Id() == type.getSAT_Id() && type.getSAT_Id()!=0){
							sast = type;
							break;
						}
					}
					m = new HashMap<String, String>();
					map.get(ValueGroup.ADDSERVICE).add(m);
					// Text values have CR-LF pairs removed; a null text throws.
					m.put("ADDSERVICE.QUANTITY", Util.getDecimalString(sas.getSHA_Number()));
					m.put("ADDSERVICE.CODE", sas.getSHA_Code().replace("\r\n", ""));
					if(sast!=null){
						m.put("ADDSERVICE.NAME", sast.getSAT_Name().replace("\r\n", "") );
					}
					m.put("ADDSERVICE.DESCR", sas.getSHA_Descr().replace("\r\n", ""));
				}
			}
		}

		for (ShipmentPackage spa : _shipmentPackage) {
			// Each package gets this shipment and the container before the rejection check, which
			// depends on them.
			spa.setShipment(this);
			spa.setDataContainer(dc);
			if (!spa.getSPA_Revoked() && !spa.getSPA_Abandoned() && !spa.getSPA_SCA_Rejected(dc)) {
				if (!map.containsKey(ValueGroup.PACKAGE)) {
					map.put(ValueGroup.PACKAGE, new ArrayList<Map<String, String>>());
				}
	
				m = new HashMap<String, String>();
				map.get(ValueGroup.PACKAGE).add(m);
				m.put("PACKAGE.QUANTITY", Util.getIntegerString(spa.getSPA_Quantity()));
				m.put("PACKAGE.WEIGHT", Util.getDecimalString(spa.getSPA_Weight()));
				m.put("PACKAGE.VOLUME", Util.getDecimalString(spa.getSPA_Volume()));
				m.put("PACKAGE.LOADMETER", Util.getDecimalString(spa.getSPA_LoadMeter()));
				m.put("PACKAGE.WIDTH", Util.getDecimalString(spa.getSPA_Width()));
				m.put("PACKAGE.HEIGHT", Util.getDecimalString(spa.getSPA_Height()));
				m.put("PACKAGE.DEPTH", Util.getDecimalString(spa.getSPA_Depth()));
				m.put("PACKAGE.AREA", Util.getDecimalString(spa.getSPA_Area()));				
				m.put("PACKAGE.EXTRADIMENSION1", Util.getDecimalString(spa.getSPA_ExtraDimension1()));
				m.put("PACKAGE.EXTRADIMENSION2", Util.getDecimalString(spa.getSPA_ExtraDimension2()));
				m.put("PACKAGE.EXTRADIMENSION3", Util.getDecimalString(spa.getSPA_ExtraDimension3()));
				m.put("PACKAGE.EXTRADIMENSION4", Util.getDecimalString(spa.getSPA_ExtraDimension4()));
				m.put("PACKAGE.EXTRADIMENSION5", Util.getDecimalString(spa.getSPA_ExtraDimension5()));
				// Extra ids, text and type fields go through getString, so an empty value shows as
				// "-".
				m.put("PACKAGE.EXTRAID1", getString(spa.getSPA_ExtraId1()));
				m.put("PACKAGE.EXTRAID2", getString(spa.getSPA_ExtraId2()));
				m.put("PACKAGE.EXTRAID3", getString(spa.getSPA_ExtraId3()));
				m.put("PACKAGE.EXTRAID4", getString(spa.getSPA_ExtraId4()));
				m.put("PACKAGE.EXTRAID5", getString(spa.getSPA_ExtraId5()));
				m.put("PACKAGE.TEXT", getString(spa.getSPA_Text()));
				m.put("PACKAGE.PACKAGETYPE", getString(spa.getSPA_PackageType()));
				m.put("PACKAGE.GOODSTYPE", getString(spa.getSPA_GoodsType()));
				m.put("PACKAGE.PACKAGEID", getString(spa.getSPA_PackageId()));
				
				// Scanned state shows as YES or NO; abandoned packages are filtered out above, so
				// ABANDONED stays empty here.
				m.put("PACKAGE.SCANNED", spa.isScanned()?"YES":"NO");
				m.put("PACKAGE.ABANDONED", spa.getSPA_Abandoned()?"ABANDONED":"");
			}
		}

		for (ShipmentDamage sda : _shipmentDamage) {
			// Damages need to be active, available in mobile and not rejected.
			if (sda.getSDA_Active() && sda.getSDA_DDT_AvailableInMobile() && !sda.getSPI_SDA_Rejected(dc)) {
				if (!map.containsKey(ValueGroup.DAMAGE)) {
					map.put(ValueGroup.DAMAGE, new ArrayList<Map<String, String>>());
				}
				m = new HashMap<String, String>();
				map.get(ValueGroup.DAMAGE).add(m);
				if (sda.getSDA_Comment() != null) {
					m.put("DAMAGE.COMMENT", sda.getSDA_Comment());
				}
				if (sda.getSDA_DDT_Id() != 0) {
					// Type, event and reason are fetched by a key of office id, record id and 0; a
					// missing entry leaves the key out of the map.
					DefaultDamageType ddt = dc.getDefaultDamageTypes().get(
									new Key(sda.getOFF_Id(), sda.getSDA_DDT_Id(), 0));
					if(ddt!=null){
						m.put("DAMAGE.TYPE", ddt.getDDT_Name());
					}
				}
				if (sda.getSDA_DAE_Id() != 0) {
					DamageEvent dae = dc.getDamageEvents().get(
									new Key(sda.getOFF_Id(), sda.getSDA_DAE_Id(), 0));
					if(dae!=null){
						m.put("DAMAGE.EVENT", dae.getDAE_Name());
					}
				}
				if (sda.getSDA_DAR_Id() != 0) {
					DamageReason dar = dc.getDamageReasons().get(
									new Key(sda.getOFF_Id(), sda.getSDA_DAR_Id(), 0));
					if(dar!=null){
						m.put("DAMAGE.REASON", dar.getDAR_Name());
					}
				}

				// Vehicle and resource are added only when both their office and record ids are
				// non-zero.
				if (sda.getSDA_VHC_OFF_Id() != 0 && sda.getSDA_VHC_Id() != 0) {
					Vehicle vhc = dc.getVehicles().get(
									new Key(sda.getSDA_VHC_OFF_Id(), sda.getSDA_VHC_Id(), 0));
					if(vhc!=null){
						m.put("DAMAGE.VEHICLE", vhc.getVHC_Number());
						m.put("DAMAGE.VEHICLENAME", vhc.getVHC_Name());
					}
				}
				if (sda.getSDA_RES_OFF_Id() != 0 && sda.getSDA_RES_Id() != 0) {
					Resource res1 = dc.getResources().get(
									new Key(sda.getSDA_RES_OFF_Id(), sda.getSDA_RES_Id(), 0));
					if(res1!=null){
						m.put("DAMAGE.RESOURCE", res1.getRES_ShortId());
						m.put("DAMAGE.RESOURCENAME", res1.getRES_Name());
					}
				}
			}
		}

		for (ShipmentPriceItem spi : _shipmentPriceItem) {
			// Price items get this shipment and the container before their rejection and
			// material-site lookups.
			spi.setShipment(this);
			spi.setDataContainer(dc);
			if (spi.getSPI_Active() && !spi.getSPI_SCA_Rejected(dc)) {
				if (!map.containsKey(ValueGroup.PRICEITEM)) {
					map.put(ValueGroup.PRICEITEM, new ArrayList<Map<String, String>>());
				}
				m = new HashMap<String, String>();
				map.get(ValueGroup.PRICEITEM).add(m);

				m.put("PRICEITEM.QUANTITY", Util.getDecimalString(spi.getSPI_Quantity()));
				m.put("PRICEITEM.UNIT1QUANTITY", Util.getDecimalString(spi.getSPI_Unit1Quantity()));
				m.put("PRICEITEM.UNIT2QUANTITY", Util.getDecimalString(spi.getSPI_Unit2Quantity()));
				m.put("PRICEITEM.UNIT1NAME", spi.getSPI_Unit1Name().replace("\r\n", ""));
				m.put("PRICEITEM.UNIT2NAME", spi.getSPI_Unit2Name().replace("\r\n", ""));
				m.put("PRICEITEM.EXTRAID1", spi.getSPI_ExtraId1().replace("\r\n", ""));
				m.put("PRICEITEM.EXTRAID2", spi.getSPI_ExtraId2().replace("\r\n", ""));
				m.put("PRICEITEM.EXTRAID3", spi.getSPI_ExtraId3().replace("\r\n", ""));
				m.put("PRICEITEM.EXTRAID4", spi.getSPI_ExtraId4().replace("\r\n", ""));
				m.put("PRICEITEM.EXTRAID5", spi.getSPI_ExtraId5().replace("\r\n", ""));
				m.put("PRICEITEM.EXTRAID6", spi.getSPI_ExtraId6().replace("\r\n", ""));
				m.put("PRICEITEM.EXTRAID7", spi.getSPI_ExtraId7().replace("\r\n", ""));
				m.put("PRICEITEM.EXTRAID8", spi.getSPI_ExtraId8().replace("\r\n", ""));
				m.put("PRICEITEM.CODE", spi.getSPI_Code().replace("\r\n", ""));
				m.put("PRICEITEM.NAME", spi.getSPI_Name().replace("\r\n", ""));
				m.put("PRICEITEM.DESCR", spi.getSPI_Descr().replace("\r\n", ""));

				// The material-site name is resolved from the container with no second argument.
				m.put("PRICEITEM.MATERIALSITE", spi.getMaterialSiteName(dc,null));
			}
		}
	
		// Revoked attachments are skipped; the others give file name and comment.
		for(ShipmentAttachment sa:_shipmentAttachment){
			if(sa.getDEA_Revoked()){
				continue;
			}
			if (!map.containsKey(ValueGroup.ATTATCHMENT)) {
				map.put(ValueGroup.ATTATCHMENT, new ArrayList<Map<String, String>>());
			}
			m = new HashMap<String, String>();
			map.get(ValueGroup.ATTATCHMENT).add(m);
			m.put("ATTATCHMENT.FILENAME", sa.getDEA_Filename().replace("\r\n", ""));
			m.put("ATTATCHMENT.COMMENT", sa.getDEA_Comment().replace("\r\n", ""));
		}
			
		// Container items qualify when their container is active and they are not revoked.
		for(ContainerItem coi:_containerItem){
			if(coi.getCON_Active() && !coi.getCOI_Revoked()){
				if (!map.containsKey(ValueGroup.CONTAINERITEM)) {
					map.put(ValueGroup.CONTAINERITEM, new ArrayList<Map<String, String>>());
				}
				m = new HashMap<String, String>();
				map.get(ValueGroup.CONTAINERITEM).add(m);
				m.put("CONTAINERITEM.TYPENAME", coi.getCOT_Name().replace("\r\n", ""));
				m.put("CONTAINERITEM.TYPEDESC", coi.getCOT_Descr().replace("\r\n", ""));
				m.put("CONTAINERITEM.TYPECODE", coi.getCOT_Code().replace("\r\n", ""));
				m.put("CONTAINERITEM.CONTAINERNAME", coi.getCON_Name().replace("\r\n", ""));
				m.put("CONTAINERITEM.CONTAINERCODE", coi.getCON_Code().replace("\r\n", ""));
				m.put("CONTAINERITEM.CONTAINERCOMPANY", coi.getCON_Company().replace("\r\n", ""));
				m.put("CONTAINERITEM.CONTAINERADDRLINE1", coi.getCON_AddrLine1().replace("\r\n", ""));
				m.put("CONTAINERITEM.CONTAINERADDRLINE2", coi.getCON_AddrLine2().replace("\r\n", ""));
				m.put("CONTAINERITEM.CONTAINERADDRLINE3", coi.getCON_AddrLine3().replace("\r\n", ""));
				m.put("CONTAINERITEM.CONTAINERSTREET", coi.getCON_Street().replace("\r\n", ""));
				m.put("CONTAINERITEM.CONTAINERSTREETNO", coi.getCON_StreetNo().replace("\r\n", ""));
				m.put("CONTAINERITEM.CONTAINERZIPCODE", coi.getCON_ZipCode().replace("\r\n", ""));
				m.put("CONTAINERITEM.CONTAINERCITY", coi.getCON_City().replace("\r\n", ""));				
			}
		}
		
		for (LooseItem dlb : _looseItem) {
			dlb.setShipment(this);
			dlb.setDataContainer(dc);
			if (!dlb.getRevoked() && !dlb.getDLB_SCA_Rejected(dc)) {
				if (!map.containsKey(ValueGroup.LOOSEITEM)) {
					map.put(ValueGroup.LOOSEITEM, new ArrayList<Map<String, String>>());
				}
				
				// The setting decides whether loose item quantities include pending values; it is
				// read again for each item.
				boolean changedDirectly = Setting.getBoolean("ShowChangedValueDirectlyInApp", dc.getSettings(), false);
								
				m = new HashMap<String, String>();
				map.get(ValueGroup.LOOSEITEM).add(m);
				m.put("LOOSEITEM.NAME", dlb.getLIT_Name().replace("\r\n", ""));
				m.put("LOOSEITEM.DESCR", dlb.getLIT_Descr().replace("\r\n", ""));
				m.put("LOOSEITEM.STARTINGQUANTITY", Util.getIntegerString(dlb.getDLB_StartingQuantity(changedDirectly)));
				m.put("LOOSEITEM.ENDINGQUANTITY",  Util.getIntegerString(dlb.getDLB_EndingQuantity(changedDirectly)));
			}			
		}		
		
		// Each non-revoked lock adds its name.
		for(Lock lo:_Lock){
			if(lo.getRevoked()){
				continue;
			}
			if (!map.containsKey(ValueGroup.LOCK)) {
				map.put(ValueGroup.LOCK, new ArrayList<Map<String, String>>());
			}
			
			m = new HashMap<String, String>();
			map.get(ValueGroup.LOCK).add(m);
			
			m.put("LOCK.NAME", lo.getLOC_LockName());
		}
		
		// Every POD gives a map, possibly empty; date, time and name are added only when set, and
		// line breaks in the name become spaces.
		for(ShipmentPod pod : _shipmentPod){
			if (!map.containsKey(ValueGroup.POD)) {
				map.put(ValueGroup.POD, new ArrayList<Map<String, String>>());
			}
			
			m = new HashMap<String, String>();
			map.get(ValueGroup.POD).add(m);
			
			if(pod.getSHP_Date()!=null)	m.put("POD.DATE", SimpleDateFormat.getDateInstance().format(pod.getSHP_Date()));
			if(pod.getSHP_Time()!=null)	m.put("POD.TIME", sdf.format(pod.getSHP_Time()));
			if(pod.getSHP_Name()!=null)	m.put("POD.NAME", pod.getSHP_Name().replace("\r\n", " "));			
		}
		
		if (!map.containsKey(ValueGroup.SHIPMENTSPECIFIC)) {
			map.put(ValueGroup.SHIPMENTSPECIFIC, new ArrayList<Map<String, String>>());
		}

		m = new HashMap<String, String>();
		map.get(ValueGroup.SHIPMENTSPECIFIC).add(m);
		// Fixed separator entries, also recognised by the COMMA and DOT rules.
		m.put("COMMA", ",");
		m.put("DOT", ".");
		// A revoked shipment shows the revoked text instead of the status name.
		if (getCurrentStatus() != null) {
			m.put("CURRENTSTATUS", isSAS_Revoked() ? res.getString(R.string.revoked)
							: getCurrentStatus().getSHS_Name());
		}
		if (getNextStatus() != null) {
			m.put("NEXTSTATUS", getNextStatus().getSHS_Name());
		}
		// Dates are formatted with the default date format of the current locale; null and null
		// dates are left out.
		if (getSHI_OrderDate() != null && Util.isNullDate(getSHI_OrderDate()) == false) {
			m.put("ORDERDATE", SimpleDateFormat.getDateInstance().format(getSHI_OrderDate()));
		}
		// Falls back to the order date when the shipment date is missing.
		if (getSHI_ShipmentDate() != null && Util.isNullDate(getSHI_ShipmentDate()) == false){
			m.put("SHIPMENTDATE", SimpleDateFormat.getDateInstance().format(getSHI_ShipmentDate()));
		} else if(getSHI_OrderDate() != null && Util.isNullDate(getSHI_OrderDate()) == false){
			m.put("SHIPMENTDATE", SimpleDateFormat.getDateInstance().format(getSHI_OrderDate()));
		}
		
		// A TTY id other than Fallback means the part is given; Fallback shows a single space. The
		// date is formatted without a null check in this branch.
		if(getSHI_EarliestPickUpDateTTY_Id() != TTY_TimeType.Fallback.ordinal()){
			m.put("EARLIESTPICKUPDATE", SimpleDateFormat.getDateInstance().format(getSHI_EarliestPickUpDateTime()));
		}else{
			m.put("EARLIESTPICKUPDATE", " ");
		}
		
		if(getSHI_EarliestPickUpTimeTTY_Id() != TTY_TimeType.Fallback.ordinal()){
			m.put("EARLIESTPICKUPTIME", sdf.format(getSHI_EarliestPickUpDateTime()));
		}else{
			m.put("EARLIESTPICKUPTIME", " ");
		}
		
		// Estimated and automatic estimated times are shown only when neither null nor a null
		// date; otherwise both date and time keys hold a space.
		if (getSHI_EstimatedPickupTime() != null && Util.isNullDate(getSHI_EstimatedPickupTime()) == false){
			m.put("ESTIMATEDPICKUPDATE", SimpleDateFormat.getDateInstance().format(getSHI_EstimatedPickupTime()));
			m.put("ESTIMATEDPICKUPTIME", sdf.format(getSHI_EstimatedPickupTime()));
		}else{
			m.put("ESTIMATEDPICKUPDATE", " ");
			m.put("ESTIMATEDPICKUPTIME", " ");
		}
				
		if (getSHI_AutomaticEstimatedPickupTime() != null && Util.isNullDate(getSHI_AutomaticEstimatedPickupTime()) == false){
			m.put("AUTOMATICESTIMATEDPICKUPDATE", SimpleDateFormat.getDateInstance().format(getSHI_AutomaticEstimatedPickupTime()));
			m.put("AUTOMATICESTIMATEDPICKUPTIME", sdf.format(getSHI_AutomaticEstimatedPickupTime()));
		}else{
			m.put("AUTOMATICESTIMATEDPICKUPDATE", " ");
			m.put("AUTOMATICESTIMATEDPICKUPTIME", " ");
		}
		if (getSHI_AutomaticEstimatedDeliveryTime() != null && Util.isNullDate(getSHI_AutomaticEstimatedDeliveryTime()) == false){
			m.put("AUTOMATICESTIMATEDDELIVERYDATE", SimpleDateFormat.getDateInstance().format(getSHI_AutomaticEstimatedDeliveryTime()));
			m.put("AUTOMATICESTIMATEDDELIVERYTIME", sdf.format(getSHI_AutomaticEstimatedDeliveryTime()));
		}else{
			m.put("AUTOMATICESTIMATEDDELIVERYDATE", " ");
			m.put("AUTOMATICESTIMATEDDELIVERYTIME", " ");
		}

		
		// PICKUPDATE and LATESTPICKUPDATE carry the same latest pick-up value.
		if(getSHI_LatestPickUpDateTTY_Id() != TTY_TimeType.Fallback.ordinal()){
			m.put("PICKUPDATE", SimpleDateFormat.getDateInstance().format(getSHI_LatestPickUpDateTime()));
			m.put("LATESTPICKUPDATE", SimpleDateFormat.getDateInstance().format(getSHI_LatestPickUpDateTime()));
		}else{
			m.put("PICKUPDATE", " ");
			m.put("LATESTPICKUPDATE", " ");
		}
		
		if(getSHI_LatestPickUpTimeTTY_Id() != TTY_TimeType.Fallback.ordinal()){
			m.put("PICKUPTIME", sdf.format(getSHI_LatestPickUpDateTime()));
			m.put("LATESTPICKUPTIME", sdf.format(getSHI_LatestPickUpDateTime()));
		}else{
			m.put("PICKUPTIME", " ");
			m.put("LATESTPICKUPTIME", " ");
		}
		
		if(getSHI_EarliestDeliveryDateTTY_Id() != TTY_TimeType.Fallback.ordinal()){
			m.put("EARLIESTDELIVERYDATE", SimpleDateFormat.getDateInstance().format(getSHI_EarliestDeliveryDateTime()));
		}else{
			m.put("EARLIESTDELIVERYDATE", " ");
		}
		
		if(getSHI_EarliestDeliveryTimeTTY_Id() != TTY_TimeType.Fallback.ordinal()){
			m.put("EARLIESTDELIVERYTIME", sdf.format(getSHI_EarliestDeliveryDateTime()));
		}else{
			m.put("EARLIESTDELIVERYTIME", " ");
		}
		
		if (getSHI_LastDepartureScanTime() != null && Util.isNullDate(getSHI_LastDepartureScanTime()) == false){
			
			m.put("LASTSHIPMENTDEPARTURESCANDATE", SimpleDateFormat.getDateInstance().format(getSHI_LastDepartureScanTime()));
			m.put("LASTSHIPMENTDEPARTURESCANTIME", sdf.format(getSHI_LastDepartureScanTime()));
		}else{
			m.put("LASTSHIPMENTDEPARTURESCANDATE", " ");
			m.put("LASTSHIPMENTDEPARTURESCANTIME", " ");
		}
			
		// DELIVERYDATE and LATESTDELIVERYDATE carry the same latest delivery value.
		if(getSHI_LatestDeliveryDateTTY_Id() != TTY_TimeType.Fallback.ordinal()){
			m.put("DELIVERYDATE", SimpleDateFormat.getDateInstance().format(getSHI_LatestDeliveryDateTime()));
			m.put("LATESTDELIVERYDATE", SimpleDateFormat.getDateInstance().format(getSHI_LatestDeliveryDateTime()));
		}else{
			m.put("DELIVERYDATE", " ");
			m.put("LATESTDELIVERYDATE", " ");
		}
						
		if(getSHI_LatestDeliveryTimeTTY_Id() != TTY_TimeType.Fallback.ordinal()){
			m.put("DELIVERYTIME", sdf.format(getSHI_LatestDeliveryDateTime()));
			m.put("LATESTDELIVERYTIME", sdf.format(getSHI_LatestDeliveryDateTime()));		
		}else{
			m.put("DELIVERYTIME", " ");
			m.put("LATESTDELIVERYTIME", " ");
		}
		if (getSHI_EstimatedDeliveryTime() != null && Util.isNullDate(getSHI_EstimatedDeliveryTime()) == false){
			m.put("ESTIMATEDDELIVERYDATE", SimpleDateFormat.getDateInstance().format(getSHI_EstimatedDeliveryTime()));
			m.put("ESTIMATEDDELIVERYTIME", sdf.format(getSHI_EstimatedDeliveryTime()));
		}else{
			m.put("ESTIMATEDDELIVERYDATE", " ");
			m.put("ESTIMATEDDELIVERYTIME", " ");
		}
		// The container's address index is shown only when it is neither 0 nor 9999.
		int addressIndex = dc.getAddressIndex(getSHI_OrderId());
		if(addressIndex!=0 && addressIndex!=9999){
			m.put("ADDRESSINDEX",String.valueOf(addressIndex));
		}
		
		m.put("ROUTENAME", getSHI_RouteName());
		m.put("DELEXTERNALID", getSHI_DEL_ExternalId());
		m.put("CUSTOMER",getSHI_Customer());	
		m.put("CUSTOMERCODE",getSHI_CustomerCode());
		m.put("CUSTOMERREFERENCE", getSHI_CustomerReference());
		m.put("CUSTOMERREFERENCEPHONE", getSHI_CustomerReferencePhone());
		m.put("CUSTOMERREFERENCEMOBILEPHONE", getSHI_CustomerReferenceMobilePhone());
		m.put("CUSTOMERNUMBER", getSHI_CustomerNumber());
		m.put("CUSTOMERPHONE1", getSHI_CustomerPhone1());
		m.put("CUSTOMERPHONE2", getSHI_CustomerPhone2());		
		// The logo id comes from the customer found by customer id, when one exists.
		ShipmentCustomer sc = dc.getShipmentCustomerWithId(getSHI_CustomerId());
		if(sc!=null){
			m.put("CUSTOMERLOGOTYPE", String.valueOf(sc.getCUS_IMG_Id()));			
		}
		m.put("SERVICETYPE",getSHI_ServiceType());
		m.put("SERVICETYPECODE",getSHI_ServiceTypeCode());
		m.put("VEHICLETYPE",getSHI_VehicleType());
		m.put("VEHICLETYPECODE",getSHI_VehicleTypeCode());
		m.put("PRODUCTS",getSHI_Products());
		m.put("FREIGHTBILL",getSHI_FreightBill());
		m.put("PROJECTNUMBER",getSHI_ProjectNumber());
		m.put("CUSTOMERPROJECT",getSHI_CustomerProject());
		m.put("CUSTOMERPROJECTDESCR",getSHI_CustomerProjectDescr());
		m.put("CUSTOMERPROJECTCODE",getSHI_CustomerProjectCode());
		
		
		m.put("GOODSTYPE",getSHI_GoodsType());
		m.put("SENDERREFERENCE",getSHI_SenderReference());
		m.put("RECEIVERREFERENCE", getSHI_ReceiverReference());
		m.put("TIMEMINUTES",Util.getDecimalString(getSHI_TimeMinutes()));
		m.put("TIMEHOURMINUTES",Util.getTimeHourAndMinutesString(getSHI_TimeMinutes()));
		
		m.put("DISTANCEKM",Util.getDecimalString(getSHI_DistanceKM()));
		// Entered measurements fall back to the calculated ones when null.
		m.put("VOLUME",Util.getDecimalString(getSHI_Volume()==null?getSHI_CalculatedVolume():getSHI_Volume()));
		m.put("AREA",Util.getDecimalString(getSHI_Area()==null?getSHI_CalculatedArea():getSHI_Area()));
		m.put("LOADMETER",Util.getDecimalString(getSHI_LoadMeter()==null?getSHI_CalculatedLoadMeter():getSHI_LoadMeter()));
		m.put("WEIGHT",Util.getDecimalString(getSHI_Weight()==null?getSHI_CalculatedWeight():getSHI_Weight()));
		m.put("EXTRADIMENSION1",Util.getDecimalString(getSHI_ExtraDimension1()==null?getSHI_CalculatedExtraDimension1():getSHI_ExtraDimension1()));
		m.put("EXTRADIMENSION2",Util.getDecimalString(getSHI_ExtraDimension2()==null?getSHI_CalculatedExtraDimension2():getSHI_ExtraDimension2()));
		m.put("EXTRADIMENSION3",Util.getDecimalString(getSHI_ExtraDimension3()==null?getSHI_CalculatedExtraDimension3():getSHI_ExtraDimension3()));
		m.put("EXTRADIMENSION4",Util.getDecimalString(getSHI_ExtraDimension4()==null?getSHI_CalculatedExtraDimension4():getSHI_ExtraDimension4()));
		m.put("EXTRADIMENSION5",Util.getDecimalString(getSHI_ExtraDimension5()==null?getSHI_CalculatedExtraDimension5():getSHI_ExtraDimension5()));
		
		// The value is the literal placeholder SCANNEDPACKAGES.
		m.put("SCANNEDPACKAGES","SCANNEDPACKAGES");
		// PACKAGESTOTAL counts package rows of any state.
		m.put("PACKAGESTOTAL",Util.getIntegerString( getShipmentPackage().size()));
		// The entered package count is used unless it is 0, then the calculated count.
		m.put("PACKAGES",Util.getIntegerString(getSHI_Packages()!=0?getSHI_Packages():getSHI_CalculatedPackages()));
		
		m.put("EXTERNALMESSAGE",getSHI_ExternalMessage());
		m.put("EXTRAID1",getSHI_ExtraId1());
		m.put("EXTRAID2",getSHI_ExtraId2());
		m.put("EXTRAID3",getSHI_ExtraId3());
		m.put("EXTRAID4",getSHI_ExtraId4());
		m.put("EXTRAID5",getSHI_ExtraId5());
		m.put("MESSAGE",getSHI_Message());
		m.put("MESSAGEEXTRA", getSHI_MessageExtra());
		m.put("SENDERINSTRUCTION",getSHI_SenderInstruction());
		m.put("DRIVERMESSAGE",getSHI_DriverMessage());
		
		m.put("TRAILERNAME", getSHI_TrailerName());
		m.put("TRAILERNUMBER", getSHI_TrailerNumber());
		m.put("TRAILERREGNR", getSHI_TrailerRegNr());
		m.put("TRAILERSUPPLIER", getSHI_TrailerSupplier());
		
		// Address fields are added only when the address exists; latitude and longitude are turned
		// into text with toString.
		if (getAddressFrom() != null) {
			m.put("ADDRESSFROMLATITUDE", getAddressFrom().getADR_Latitude().toString());
			m.put("ADDRESSFROMLONGITUDE", getAddressFrom().getADR_Longitude().toString());
			m.put("ADDRESSFROMSTRING", getAddressFrom().toStringForGoogleMaps());
			m.put("ADDRESSFROM", getAddressFrom().getADR_AddrLine1());
			m.put("ADDRESS2FROM", getAddressFrom().getADR_AddrLine2());
			m.put("ADDRESS3FROM", getAddressFrom().getADR_AddrLine3());
			m.put("COMPANYFROM", getAddressFrom().getADR_Company());
			m.put("STREETFROM", getAddressFrom().getADR_Street());
			m.put("STREETNOFROM", getAddressFrom().getADR_StreetNo());
			m.put("ZIPCODEFROM", getAddressFrom().getADR_ZipCode());
			m.put("CITYFROM", getAddressFrom().getADR_City());
			m.put("FAXFROM", getAddressFrom().getADR_Fax());
			m.put("EMAILFROM", getAddressFrom().getADR_EmailAddress());
			m.put("ZONEFROM", getAddressFrom().getADR_Zone());
			m.put("ENTRECODEFROM", getAddressFrom().getADR_EntreCode());
			m.put("PHONEFROM", getAddressFrom().getADR_Phone());
			m.put("DRIVERMESSAGEFROM", getAddressFrom().getADR_DriverMessage());
			m.put("ADDRESSINFOFROM", getAddressFrom().getADR_Info());
			m.put("COUNTRYFROM", getAddressFrom().getADR_Country());
			m.put("STATEFROM", getAddressFrom().getADR_State());
			m.put("ADDRESSHUBNAMEFROM", getAddressFrom().getADR_HUB_Name());
			m.put("ADDRESSHUBTEXTFROM", getAddressFrom().getADR_HUB_Text());
		}
		if (getAddressTo() != null) {
			m.put("ADDRESSTOLATITUDE", getAddressTo().getADR_Latitude().toString());
			m.put("ADDRESSTOLONGITUDE", getAddressTo().getADR_Longitude().toString());
			m.put("ADDRESSTOSTRING", getAddressTo().toStringForGoogleMaps());
			m.put("ADDRESSTO", getAddressTo().getADR_AddrLine1());
			m.put("ADDRESS2TO", getAddressTo().getADR_AddrLine2());
			m.put("ADDRESS3TO", getAddressTo().getADR_AddrLine3());
			m.put("COMPANYTO", getAddressTo().getADR_Company());
			m.put("STREETTO", getAddressTo().getADR_Street());
			m.put("STREETNOTO", getAddressTo().getADR_StreetNo());
			m.put("ZIPCODETO", getAddressTo().getADR_ZipCode());
			m.put("CITYTO", getAddressTo().getADR_City());
			m.put("FAXTO", getAddressTo().getADR_Fax());
			m.put("EMAILTO", getAddressTo().getADR_EmailAddress());
			m.put("ZONETO", getAddressTo().getADR_Zone());
			m.put("ENTRECODETO", getAddressTo().getADR_EntreCode());
			m.put("PHONETO", getAddressTo().getADR_Phone());
			m.put("DRIVERMESSAGETO", getAddressTo().getADR_DriverMessage());
			m.put("ADDRESSINFOTO", getAddressTo().getADR_Info());
			m.put("COUNTRYTO", getAddressTo().getADR_Country());
			m.put("STATETO", getAddressTo().getADR_State());
			m.put("ADDRESSHUBNAMETO", getAddressTo().getADR_HUB_Name());
			m.put("ADDRESSHUBTEXTTO", getAddressTo().getADR_HUB_Text());
		}

		// Delivery address keys are filled even when the object is shared with the ordinary
		// address.
		if (getDeliveryAddressFrom() != null) {
			m.put("DELIVERYADDRESSFROMCOMPANY", getDeliveryAddressFrom().getADR_Company());
			m.put("DELIVERYADDRESSFROM", getDeliveryAddressFrom().getADR_AddrLine1());
			m.put("DELIVERYADDRESS2FROM", getDeliveryAddressFrom().getADR_AddrLine2());
			m.put("DELIVERYADDRESS3FROM", getDeliveryAddressFrom().getADR_AddrLine3());
			m.put("DELIVERYSTREETFROM", getDeliveryAddressFrom().getADR_Street());
			m.put("DELIVERYSTREETNOFROM", getDeliveryAddressFrom().getADR_StreetNo());
			m.put("DELIVERYZIPCODEFROM", getDeliveryAddressFrom().getADR_ZipCode());
			m.put("DELIVERYCITYFROM", getDeliveryAddressFrom().getADR_City());
			m.put("DELIVERYFAXFROM", getDeliveryAddressFrom().getADR_Fax());
			m.put("DELIVERYEMAILFROM", getDeliveryAddressFrom().getADR_EmailAddress());
			m.put("DELIVERYZONEFROM", getDeliveryAddressFrom().getADR_Zone());
			m.put("DELIVERYENTRECODEFROM", getDeliveryAddressFrom().getADR_EntreCode());
			m.put("DELIVERYPHONEFROM", getDeliveryAddressFrom().getADR_Phone());
			m.put("DELIVERYDRIVERMESSAGEFROM", getDeliveryAddressFrom().getADR_DriverMessage());
			m.put("DELIVERYADDRESSINFOFROM", getDeliveryAddressFrom().getADR_Info());
			m.put("DELIVERYADDRESSCOUNTRYFROM", getDeliveryAddressFrom().getADR_Country());
			m.put("DELIVERYADDRESSSTATEFROM", getDeliveryAddressFrom().getADR_State());
			m.put("DELIVERYADDRESSHUBNAMEFROM", getDeliveryAddressFrom().getADR_HUB_Name());
			m.put("DELIVERYADDRESSHUBTEXTFROM", getDeliveryAddressFrom().getADR_HUB_Text());
		}
		if (getDeliveryAddressTo() != null) {
			m.put("DELIVERYADDRESSTOCOMPANY", getDeliveryAddressTo().getADR_Company());
			m.put("DELIVERYADDRESSTO", getDeliveryAddressTo().getADR_AddrLine1());
			m.put("DELIVERYADDRESS2TO", getDeliveryAddressTo().getADR_AddrLine2());
			m.put("DELIVERYADDRESS3TO", getDeliveryAddressTo().getADR_AddrLine3());
			m.put("DELIVERYSTREETTO", getDeliveryAddressTo().getADR_Street());
			m.put("DELIVERYSTREETNOTO", getDeliveryAddressTo().getADR_StreetNo());
			m.put("DELIVERYZIPCODETO", getDeliveryAddressTo().getADR_ZipCode());
			m.put("DELIVERYCITYTO", getDeliveryAddressTo().getADR_City());
			m.put("DELIVERYFAXTO", getDeliveryAddressTo().getADR_Fax());
			m.put("DELIVERYEMAILTO", getDeliveryAddressTo().getADR_EmailAddress());
			m.put("DELIVERYZONETO", getDeliveryAddressTo().getADR_Zone());
			m.put("DELIVERYENTRECODETO", getDeliveryAddressTo().getADR_EntreCode());
			m.put("DELIVERYPHONETO", getDeliveryAddressTo().getADR_Phone());
			m.put("DELIVERYDRIVERMESSAGETO", getDeliveryAddressTo().getADR_DriverMessage());
			m.put("DELIVERYADDRESSINFOTO", getDeliveryAddressTo().getADR_Info());
			m.put("DELIVERYADDRESSCOUNTRYTO", getDeliveryAddressTo().getADR_Country());
			m.put("DELIVERYADDRESSSTATETO", getDeliveryAddressTo().getADR_State());
			m.put("DELIVERYADDRESSHUBNAMETO", getDeliveryAddressTo().getADR_HUB_Name());
			m.put("DELIVERYADDRESSHUBTEXTTO", getDeliveryAddressTo().getADR_HUB_Text());
		}

		m.put("EXTERNALID",getSHI_ExternalId());
		m.put("ORDERID",getSHI_OrderId());
		m.put("ORDERGUID",getSHI_OrderGuid());
		m.put("ORDERPRICE",getSHI_OrderPrice());
		m.put("ORDERRECEIVER",getSHI_OrderReceiver());
		m.put("DELIVERYOPTIONS",getSHI_DeliveryOptions());
		m.put("DELIVERYOPTIONNAMES",getSHI_DeliveryOptionNames());

		
		m.put("SHIPMENTID", getSHI_ShipmentId());
		// The shipment type is shown by its localized name.
		m.put("SHIPMENTTYPE", res.getString(getShipmentType().getResId()));
		m.put("SCANNED", this.isScanned()?"YES":"NO");
		m.put("ADDSERVICECOUNT", String.valueOf(getAddServiceCount()));
	
		m.put("PACKAGECOUNT", String.valueOf(getPackageCount()));
		// Text such as "2 / 5", built from the scanned count and the active package count.
		m.put("PODPACKAGECOUNT", getPodPackageCount());
		m.put("DAMAGECOUNT", String.valueOf(getDamageCount()));
		m.put("PRICEITEMCOUNT", String.valueOf(getPriceItemCount()));
		m.put("PODCOUNT", String.valueOf(getPODCount()));
		m.put("ATTATCHMENTCOUNT", String.valueOf(getAttatchmentCount()));
		m.put("CONTAINERITEMCOUNT", String.valueOf(getContainerItemCount()));
		m.put("LOOSEITEMCOUNT", String.valueOf(getLooseItemCount()));
		m.put("LOCKCOUNT", String.valueOf(getLockCount()));
	 
		// Trail entries appear only for ids above 0.
		if(getSHI_TRA_Id()>0){
			m.put("SHIPMENTTRAILID",String.valueOf( getSHI_TRA_Id()));
			m.put("SHIPMENTTRAILNAME", getSHI_TRA_Name());
			m.put("SHIPMENTTRAILCODE", getSHI_TRA_Code());
		}
		
		if(getDEL_TRA_Id()>0){
			m.put("DELIVERYTRAILID", String.valueOf(getDEL_TRA_Id()));
			m.put("DELIVERYTRAILNAME", getDEL_TRA_Name());
			m.put("DELIVERYTRAILCODE", getDEL_TRA_Code());
		}
		
		// This key is always empty here; the ALLOWDELIVERYNOTHOME rule reads the real flag.
		m.put("ALLOWDELIVERYNOTHOME", "");
				
		return map;
	}

    /**
     * Tests one rule: a field name, matched ignoring case, an operator and a limit. When any
     * operand is empty, or the field name is unknown, the rule passes. Counts use the integer
     * helper, texts the string helper, measurements the decimal helper and one flag the boolean
     * helper.
     */
    public boolean isConditionFulFilled(String leftOperand, String compare, String rightOperand) {
        if (!TextUtils.isEmpty(leftOperand) && !TextUtils.isEmpty(compare) && !TextUtils.isEmpty(rightOperand)) {
            if (leftOperand.equalsIgnoreCase("CURRENTSTATUS")) {
                // Needs a cached current status unless the shipment is revoked; a revoked shipment
                // compares the revoked text from the application context.
                return conditionStringEqual(compare, isSAS_Revoked() ? Util.getApplicationContext().getString(R.string.revoked) : getCurrentStatus().getSHS_Name(), rightOperand);
            } else if (leftOperand.equalsIgnoreCase("NEXTSTATUS")) {
                // Needs a next status; there is no null check here.
                return conditionStringEqual(compare, getNextStatus().getSHS_Name(), rightOperand);
            } else if (leftOperand.equalsIgnoreCase("ADDSERVICECOUNT")) {
                // Example: ADDSERVICECOUNT gt "0" passes when at least one active, non-rejected
                // add service exists.
                return conditionIsLessMoreOrEqual(compare, getAddServiceCount(), rightOperand);
            } else if (leftOperand.equalsIgnoreCase("PACKAGECOUNT")) {
                return conditionIsLessMoreOrEqual(compare, getPackageCount(), rightOperand);
            } else if (leftOperand.equalsIgnoreCase("DAMAGECOUNT")) {
                return conditionIsLessMoreOrEqual(compare, getDamageCount(), rightOperand);
            } else if (leftOperand.equalsIgnoreCase("PRICEITEMCOUNT")) {
                return conditionIsLessMoreOrEqual(compare, getPriceItemCount(), rightOperand);
            } else if (leftOperand.equalsIgnoreCase("PODCOUNT")) {
                return conditionIsLessMoreOrEqual(compare, getPODCount(), rightOperand);
            } else if (leftOperand.equalsIgnoreCase("ATTATCHMENTCOUNT")) {
                return conditionIsLessMoreOrEqual(compare, getAttatchmentCount(), rightOperand);
            } else if (leftOperand.equalsIgnoreCase("CONTAINERITEMCOUNT")) {
                return conditionIsLessMoreOrEqual(compare, getContainerItemCount(), rightOperand);
            } else if (leftOperand.equalsIgnoreCase("LOOSEITEMCOUNT")) {
                return conditionIsLessMoreOrEqual(compare, getLooseItemCount(), rightOperand);
            } else if (leftOperand.equalsIgnoreCase("LOCKCOUNT")) {
                return conditionIsLessMoreOrEqual(compare, getLockCount(), rightOperand);
            } else if (leftOperand.equalsIgnoreCase("ADDRESSINDEX")) {
                // Uses the cached data container, which must be set beforehand.
                return conditionIsLessMoreOrEqual(compare, dataContainer.getAddressIndex(getSHI_OrderId()), rightOperand);
            } else if (leftOperand.equalsIgnoreCase("COMMA")) {
                // COMMA and DOT compare fixed one-character texts.
                return conditionStringEqual(compare, ",", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("DOT")) {
                return conditionStringEqual(compare, ".", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("ROUTENAME")) {
                // Null texts are replaced by "" so the string helper never meets null.
                return conditionStringEqual(compare, getSHI_RouteName() != null ? getSHI_RouteName() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("DELEXTERNALID")) {
                return conditionStringEqual(compare, getSHI_DEL_ExternalId() != null ? getSHI_DEL_ExternalId() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("CUSTOMER")) {
                return conditionStringEqual(compare, getSHI_Customer() != null ? getSHI_Customer() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("CUSTOMERCODE")) {
                return conditionStringEqual(compare, getSHI_CustomerCode() != null ? getSHI_CustomerCode() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("CUSTOMERREFERENCE")) {
                return conditionStringEqual(compare, getSHI_CustomerReference() != null ? getSHI_CustomerReference() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("CUSTOMERREFERENCEPHONE")) {
                return conditionStringEqual(compare, getSHI_CustomerReferencePhone() != null ? getSHI_CustomerReferencePhone() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("CUSTOMERREFERENCEMOBILEPHONE")) {
                return conditionStringEqual(compare, getSHI_CustomerReferenceMobilePhone() != null ? getSHI_CustomerReferenceMobilePhone() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("CUSTOMERNUMBER")) {
                return conditionStringEqual(compare, getSHI_CustomerNumber() != null ? getSHI_CustomerNumber() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("CUSTOMERPHONE1")) {
                return conditionStringEqual(compare, getSHI_CustomerPhone1() != null ? getSHI_CustomerPhone1() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("CUSTOMERPHONE2")) {
                return conditionStringEqual(compare, getSHI_CustomerPhone2() != null ? getSHI_CustomerPhone2() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("SERVICETYPE")) {
                return conditionStringEqual(compare, getSHI_ServiceType() != null ? getSHI_ServiceType() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("SERVICETYPECODE")) {
                return conditionStringEqual(compare, getSHI_ServiceTypeCode() != null ? getSHI_ServiceTypeCode() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("VEHICLETYPE")) {
                return conditionStringEqual(compare, getSHI_VehicleType() != null ? getSHI_VehicleType() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("VEHICLETYPECODE")) {
                return conditionStringEqual(compare, getSHI_VehicleTypeCode() != null ? getSHI_VehicleTypeCode() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("PRODUCTS")) {
                return conditionStringEqual(compare, getSHI_Products() != null ? getSHI_Products() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("FREIGHTBILL")) {
                return conditionStringEqual(compare, getSHI_FreightBill() != null ? getSHI_FreightBill() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("PROJECTNUMBER")) {
                return conditionStringEqual(compare, getSHI_ProjectNumber() != null ? getSHI_ProjectNumber() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("CUSTOMERPROJECT")) {
                return conditionStringEqual(compare, getSHI_CustomerProject() != null ? getSHI_CustomerProject() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("CUSTOMERPROJECTDESCR")) {
                return conditionStringEqual(compare, getSHI_CustomerProjectDescr() != null ? getSHI_CustomerProjectDescr() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("CUSTOMERPROJECTCODE")) {
                return conditionStringEqual(compare, getSHI_CustomerProjectCode() != null ? getSHI_CustomerProjectCode() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("GOODSTYPE")) {
                return conditionStringEqual(compare, getSHI_GoodsType() != null ? getSHI_GoodsType() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("SENDERREFERENCE")) {
                return conditionStringEqual(compare, getSHI_SenderReference() != null ? getSHI_SenderReference() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("RECEIVERREFERENCE")) {
                return conditionStringEqual(compare, getSHI_ReceiverReference() != null ? getSHI_ReceiverReference() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("TIMEMINUTES")) {
                // Compares the minute count numerically.
                return conditionBigDecimal(compare, getSHI_TimeMinutes(), rightOperand);
            } else if (leftOperand.equalsIgnoreCase("TIMEHOURMINUTES")) {
                // Also compares the minute count, not the hour and minute text shown in the map.
                return conditionBigDecimal(compare, getSHI_TimeMinutes(), rightOperand);
            } else if (leftOperand.equalsIgnoreCase("DISTANCEKM")) {
                return conditionBigDecimal(compare, getSHI_DistanceKM(), rightOperand);
            } else if (leftOperand.equalsIgnoreCase("VOLUME")) {
                // Entered volume first, calculated volume when the entered one is null; a null
                // after that counts as zero.
                return conditionBigDecimal(compare, getSHI_Volume() == null ? getSHI_CalculatedVolume() : getSHI_Volume(), rightOperand);
            } else if (leftOperand.equalsIgnoreCase("AREA")) {
                return conditionBigDecimal(compare, getSHI_Area() == null ? getSHI_CalculatedArea() : getSHI_Area(), rightOperand);
            } else if (leftOperand.equalsIgnoreCase("LOADMETER")) {
                return conditionBigDecimal(compare, getSHI_LoadMeter() == null ? getSHI_CalculatedLoadMeter() : getSHI_LoadMeter(), rightOperand);
            } else if (leftOperand.equalsIgnoreCase("WEIGHT")) {
                return conditionBigDecimal(compare, getSHI_Weight() == null ? getSHI_CalculatedWeight() : getSHI_Weight(), rightOperand);
            } else if (leftOperand.equalsIgnoreCase("EXTRADIMENSION1")) {
                return conditionBigDecimal(compare, getSHI_ExtraDimension1() == null ? getSHI_CalculatedExtraDimension1() : getSHI_ExtraDimension1(), rightOperand);
            } else if (leftOperand.equalsIgnoreCase("EXTRADIMENSION2")) {
                return conditionBigDecimal(compare, getSHI_ExtraDimension2() == null ? getSHI_CalculatedExtraDimension2() : getSHI_ExtraDimension2(), rightOperand);
            } else if (leftOperand.equalsIgnoreCase("EXTRADIMENSION3")) {
                return conditionBigDecimal(compare, getSHI_ExtraDimension3() == null ? getSHI_CalculatedExtraDimension3() : getSHI_ExtraDimension3(), rightOperand);
            } else if (leftOperand.equalsIgnoreCase("EXTRADIMENSION4")) {
                return conditionBigDecimal(compare, getSHI_ExtraDimension4() == null ? getSHI_CalculatedExtraDimension4() : getSHI_ExtraDimension4(), rightOperand);
            } else if (leftOperand.equalsIgnoreCase("EXTRADIMENSION5")) {
                return conditionBigDecimal(compare, getSHI_ExtraDimension5() == null ? getSHI_CalculatedExtraDimension5() : getSHI_ExtraDimension5(), rightOperand);
            } else if (leftOperand.equalsIgnoreCase("PACKAGESTOTAL")) {
                // Counts package rows of any state, like PACKAGESTOTAL in the map.
                return conditionIsLessMoreOrEqual(compare, getShipmentPackage().size(), rightOperand);
            } else if (leftOperand.equalsIgnoreCase("PACKAGES")) {
                // Entered package count unless it is 0, then the calculated count.
                return conditionIsLessMoreOrEqual(compare, getSHI_Packages() == 0 ? getSHI_CalculatedPackages() : getSHI_Packages(), rightOperand);
            } else if (leftOperand.equalsIgnoreCase("EXTERNALMESSAGE")) {
                return conditionStringEqual(compare, getSHI_ExternalMessage() != null ? getSHI_ExternalMessage() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("EXTRAID1")) {
                return conditionStringEqual(compare, getSHI_ExtraId1() != null ? getSHI_ExtraId1() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("EXTRAID2")) {
                return conditionStringEqual(compare, getSHI_ExtraId2() != null ? getSHI_ExtraId2() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("EXTRAID3")) {
                return conditionStringEqual(compare, getSHI_ExtraId3() != null ? getSHI_ExtraId3() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("EXTRAID4")) {
                return conditionStringEqual(compare, getSHI_ExtraId4() != null ? getSHI_ExtraId4() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("EXTRAID5")) {
                return conditionStringEqual(compare, getSHI_ExtraId5() != null ? getSHI_ExtraId5() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("MESSAGE")) {
                return conditionStringEqual(compare, getSHI_Message() != null ? getSHI_Message() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("MESSAGEEXTRA")) {
                return conditionStringEqual(compare, getSHI_MessageExtra() != null ? getSHI_MessageExtra() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("SENDERINSTRUCTION")) {
                return conditionStringEqual(compare, getSHI_SenderInstruction() != null ? getSHI_SenderInstruction() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("DRIVERMESSAGE")) {
                return conditionStringEqual(compare, getSHI_DriverMessage() != null ? getSHI_DriverMessage() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("TRAILERNAME")) {
                return conditionStringEqual(compare, getSHI_TrailerName() != null ? getSHI_TrailerName() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("TRAILERNUMBER")) {
                return conditionStringEqual(compare, getSHI_TrailerNumber() != null ? getSHI_TrailerNumber() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("TRAILERREGNR")) {
                return conditionStringEqual(compare, getSHI_TrailerRegNr() != null ? getSHI_TrailerRegNr() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("TRAILERSUPPLIER")) {
                return conditionStringEqual(compare, getSHI_TrailerSupplier() != null ? getSHI_TrailerSupplier() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("ADDRESSFROMLATITUDE")) {
                // Latitude and longitude are compared as text.
                return conditionStringEqual(compare, getAddressFrom() != null ? getAddressFrom().getADR_Latitude().toString() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("ADDRESSFROMLONGITUDE")) {
                return conditionStringEqual(compare, getAddressFrom() != null ? getAddressFrom().getADR_Longitude().toString() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("ADDRESSFROMSTRING")) {
                return conditionStringEqual(compare, getAddressFrom() != null ? getAddressFrom().toStringForGoogleMaps() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("ADDRESSFROM")) {
                return conditionStringEqual(compare, getAddressFrom() != null ? getAddressFrom().getADR_AddrLine1() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("ADDRESS2FROM")) {
                return conditionStringEqual(compare, getAddressFrom() != null ? getAddressFrom().getADR_AddrLine2() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("ADDRESS3FROM")) {
                return conditionStringEqual(compare, getAddressFrom() != null ? getAddressFrom().getADR_AddrLine3() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("COMPANYFROM")) {
                return conditionStringEqual(compare, getAddressFrom() != null ? getAddressFrom().getADR_Company() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("STREETFROM")) {
                return conditionStringEqual(compare, getAddressFrom() != null ? getAddressFrom().getADR_Street() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("STREETNOFROM")) {
                return conditionStringEqual(compare, getAddressFrom() != null ? getAddressFrom().getADR_StreetNo() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("ZIPCODEFROM")) {
                return conditionStringEqual(compare, getAddressFrom() != null ? getAddressFrom().getADR_ZipCode() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("CITYFROM")) {
                return conditionStringEqual(compare, getAddressFrom() != null ? getAddressFrom().getADR_City() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("FAXFROM")) {
                return conditionStringEqual(compare, getAddressFrom() != null ? getAddressFrom().getADR_Fax() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("EMAILFROM")) {
                return conditionStringEqual(compare, getAddressFrom() != null ? getAddressFrom().getADR_EmailAddress() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("ZONEFROM")) {
                return conditionStringEqual(compare, getAddressFrom() != null ? getAddressFrom().getADR_Zone() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("ENTRECODEFROM")) {
                return conditionStringEqual(compare, getAddressFrom() != null ? getAddressFrom().getADR_EntreCode() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("PHONEFROM")) {
                return conditionStringEqual(compare, getAddressFrom() != null ? getAddressFrom().getADR_Phone() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("DRIVERMESSAGEFROM")) {
                return conditionStringEqual(compare, getAddressFrom() != null ? getAddressFrom().getADR_DriverMessage() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("ADDRESSINFOFROM")) {
                return conditionStringEqual(compare, getAddressFrom() != null ? getAddressFrom().getADR_Info() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("COUNTRYFROM")) {
                return conditionStringEqual(compare, getAddressFrom() != null ? getAddressFrom().getADR_Country() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("STATEFROM")) {
                return conditionStringEqual(compare, getAddressFrom() != null ? getAddressFrom().getADR_State() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("ADDRESSTOLATITUDE")) {
                return conditionStringEqual(compare, getAddressTo() != null ? getAddressTo().getADR_Latitude().toString() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("ADDRESSTOLONGITUDE")) {
                return conditionStringEqual(compare, getAddressTo() != null ? getAddressTo().getADR_Longitude().toString() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("ADDRESSTOSTRING")) {
                return conditionStringEqual(compare, getAddressTo() != null ? getAddressTo().toStringForGoogleMaps() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("ADDRESSTO")) {
                return conditionStringEqual(compare, getAddressTo() != null ? getAddressTo().getADR_AddrLine1() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("ADDRESS2TO")) {
                return conditionStringEqual(compare, getAddressTo() != null ? getAddressTo().getADR_AddrLine2() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("ADDRESS3TO")) {
                return conditionStringEqual(compare, getAddressTo() != null ? getAddressTo().getADR_AddrLine3() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("COMPANYTO")) {
                return conditionStringEqual(compare, getAddressTo() != null ? getAddressTo().getADR_Company() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("STREETTO")) {
                return conditionStringEqual(compare, getAddressTo() != null ? getAddressTo().getADR_Street() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("STREETNOTO")) {
                return conditionStringEqual(compare, getAddressTo() != null ? getAddressTo().getADR_StreetNo() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("ZIPCODETO")) {
                return conditionStringEqual(compare, getAddressTo() != null ? getAddressTo().getADR_ZipCode() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("CITYTO")) {
                return conditionStringEqual(compare, getAddressTo() != null ? getAddressTo().getADR_City() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("FAXTO")) {
                return conditionStringEqual(compare, getAddressTo() != null ? getAddressTo().getADR_Fax() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("EMAILTO")) {
                return conditionStringEqual(compare, getAddressTo() != null ? getAddressTo().getADR_EmailAddress() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("ZONETO")) {
                return conditionStringEqual(compare, getAddressTo() != null ? getAddressTo().getADR_Zone() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("ENTRECODETO")) {
                return conditionStringEqual(compare, getAddressTo() != null ? getAddressTo().getADR_EntreCode() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("PHONETO")) {
                return conditionStringEqual(compare, getAddressTo() != null ? getAddressTo().getADR_Phone() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("DRIVERMESSAGETO")) {
                return conditionStringEqual(compare, getAddressTo() != null ? getAddressTo().getADR_DriverMessage() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("ADDRESSINFOTO")) {
                return conditionStringEqual(compare, getAddressTo() != null ? getAddressTo().getADR_Info() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("COUNTRYTO")) {
                return conditionStringEqual(compare, getAddressTo() != null ? getAddressTo().getADR_Country() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("STATETO")) {
                return conditionStringEqual(compare, getAddressTo() != null ? getAddressTo().getADR_State() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("DELIVERYADDRESSFROMCOMPANY")) {
                return conditionStringEqual(compare, getDeliveryAddressFrom() != null ? getDeliveryAddressFrom().getADR_Company() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("DELIVERYADDRESSFROM")) {
                return conditionStringEqual(compare, getDeliveryAddressFrom() != null ? getDeliveryAddressFrom().getADR_AddrLine1() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("DELIVERYADDRESS2FROM")) {
                return conditionStringEqual(compare, getDeliveryAddressFrom() != null ? getDeliveryAddressFrom().getADR_AddrLine2() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("DELIVERYADDRESS3FROM")) {
                return conditionStringEqual(compare, getDeliveryAddressFrom() != null ? getDeliveryAddressFrom().getADR_AddrLine3() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("DELIVERYSTREETFROM")) {
                return conditionStringEqual(compare, getDeliveryAddressFrom() != null ? getDeliveryAddressFrom().getADR_Street() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("DELIVERYSTREETNOFROM")) {
                return conditionStringEqual(compare, getDeliveryAddressFrom() != null ? getDeliveryAddressFrom().getADR_StreetNo() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("DELIVERYZIPCODEFROM")) {
                return conditionStringEqual(compare, getDeliveryAddressFrom() != null ? getDeliveryAddressFrom().getADR_ZipCode() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("DELIVERYCITYFROM")) {
                return conditionStringEqual(compare, getDeliveryAddressFrom() != null ? getDeliveryAddressFrom().getADR_City() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("DELIVERYFAXFROM")) {
                return conditionStringEqual(compare, getDeliveryAddressFrom() != null ? getDeliveryAddressFrom().getADR_Fax() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("DELIVERYEMAILFROM")) {
                return conditionStringEqual(compare, getDeliveryAddressFrom() != null ? getDeliveryAddressFrom().getADR_EmailAddress() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("DELIVERYZONEFROM")) {
                return conditionStringEqual(compare, getDeliveryAddressFrom() != null ? getDeliveryAddressFrom().getADR_Zone() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("DELIVERYENTRECODEFROM")) {
                return conditionStringEqual(compare, getDeliveryAddressFrom() != null ? getDeliveryAddressFrom().getADR_EntreCode() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("DELIVERYPHONEFROM")) {
                return conditionStringEqual(compare, getDeliveryAddressFrom() != null ? getDeliveryAddressFrom().getADR_Phone() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("DELIVERYDRIVERMESSAGEFROM")) {
                return conditionStringEqual(compare, getDeliveryAddressFrom() != null ? getDeliveryAddressFrom().getADR_DriverMessage() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("DELIVERYADDRESSINFOFROM")) {
                return conditionStringEqual(compare, getDeliveryAddressFrom() != null ? getDeliveryAddressFrom().getADR_Info() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("DELIVERYADDRESSCOUNTRYFROM")) {
                return conditionStringEqual(compare, getDeliveryAddressFrom() != null ? getDeliveryAddressFrom().getADR_Country() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("DELIVERYADDRESSSTATEFROM")) {
                return conditionStringEqual(compare, getDeliveryAddressFrom() != null ? getDeliveryAddressFrom().getADR_State() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("DELIVERYADDRESSTOCOMPANY")) {
                return conditionStringEqual(compare, getDeliveryAddressTo() != null ? getDeliveryAddressTo().getADR_Company() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("DELIVERYADDRESSTO")) {
                return conditionStringEqual(compare, getDeliveryAddressTo() != null ? getDeliveryAddressTo().getADR_AddrLine1() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("DELIVERYADDRESS2TO")) {
                return conditionStringEqual(compare, getDeliveryAddressTo() != null ? getDeliveryAddressTo().getADR_AddrLine2() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("DELIVERYADDRESS3TO")) {
                return conditionStringEqual(compare, getDeliveryAddressTo() != null ? getDeliveryAddressTo().getADR_AddrLine3() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("DELIVERYSTREETTO")) {
                return conditionStringEqual(compare, getDeliveryAddressTo() != null ? getDeliveryAddressTo().getADR_Street() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("DELIVERYSTREETNOTO")) {
                return conditionStringEqual(compare, getDeliveryAddressTo() != null ? getDeliveryAddressTo().getADR_StreetNo() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("DELIVERYZIPCODETO")) {
                return conditionStringEqual(compare, getDeliveryAddressTo() != null ? getDeliveryAddressTo().getADR_ZipCode() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("DELIVERYCITYTO")) {
                return conditionStringEqual(compare, getDeliveryAddressTo() != null ? getDeliveryAddressTo().getADR_City() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("DELIVERYFAXTO")) {
                return conditionStringEqual(compare, getDeliveryAddressTo() != null ? getDeliveryAddressTo().getADR_Fax() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("DELIVERYEMAILTO")) {
                return conditionStringEqual(compare, getDeliveryAddressTo() != null ? getDeliveryAddressTo().getADR_EmailAddress() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("DELIVERYZONETO")) {
                return conditionStringEqual(compare, getDeliveryAddressTo() != null ? getDeliveryAddressTo().getADR_Zone() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("DELIVERYENTRECODETO")) {
                return conditionStringEqual(compare, getDeliveryAddressTo() != null ? getDeliveryAddressTo().getADR_EntreCode() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("DELIVERYPHONETO")) {
                return conditionStringEqual(compare, getDeliveryAddressTo() != null ? getDeliveryAddressTo().getADR_Phone() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("DELIVERYDRIVERMESSAGETO")) {
                return conditionStringEqual(compare, getDeliveryAddressTo() != null ? getDeliveryAddressTo().getADR_DriverMessage() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("DELIVERYADDRESSINFOTO")) {
                return conditionStringEqual(compare, getDeliveryAddressTo() != null ? getDeliveryAddressTo().getADR_Info() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("DELIVERYADDRESSCOUNTRYTO")) {
                return conditionStringEqual(compare, getDeliveryAddressTo() != null ? getDeliveryAddressTo().getADR_Country() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("DELIVERYADDRESSSTATETO")) {
                return conditionStringEqual(compare, getDeliveryAddressTo() != null ? getDeliveryAddressTo().getADR_State() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("PODPACKAGECOUNT")) {
                // Compares the text such as "2 / 5"; with an operator other than == or != the
                // length of that text is compared.
                return conditionStringEqual(compare, getPodPackageCount(), rightOperand);
            } else if (leftOperand.equalsIgnoreCase("EXTERNALID")) {
                // These order and shipment texts are passed without a null guard.
                return conditionStringEqual(compare, getSHI_ExternalId(), rightOperand);
            } else if (leftOperand.equalsIgnoreCase("ORDERID")) {
                return conditionStringEqual(compare, getSHI_OrderId(), rightOperand);
            } else if (leftOperand.equalsIgnoreCase("ORDERGUID")) {
                return conditionStringEqual(compare, getSHI_OrderGuid(), rightOperand);
            } else if (leftOperand.equalsIgnoreCase("ORDERPRICE")) {
                return conditionStringEqual(compare, getSHI_OrderPrice(), rightOperand);
            } else if (leftOperand.equalsIgnoreCase("ORDERRECEIVER")) {
                return conditionStringEqual(compare, getSHI_OrderReceiver(), rightOperand);
            } else if (leftOperand.equalsIgnoreCase("DELIVERYOPTIONS")) {
                return conditionStringEqual(compare, getSHI_DeliveryOptions(), rightOperand);
            } else if (leftOperand.equalsIgnoreCase("DELIVERYOPTIONNAMES")) {
                return conditionStringEqual(compare, getSHI_DeliveryOptionNames(), rightOperand);
            } else if (leftOperand.equalsIgnoreCase("SHIPMENTID")) {
                return conditionStringEqual(compare, getSHI_ShipmentId(), rightOperand);
            } else if (leftOperand.equalsIgnoreCase("SHIPMENTTYPE")) {
                // Compares the constant name such as LineHaul, not the localized name shown in the
                // map.
                return conditionStringEqual(compare, getShipmentType().toString(), rightOperand);
            } else if (leftOperand.equalsIgnoreCase("ALLOWDELIVERYNOTHOME")) {
                // The only rule that uses the boolean helper, so an unknown operator or limit
                // fails here instead of passing.
                return conditionBoolean(compare, getSHI_AllowDeliveryNotHome(), rightOperand);
            } else if (leftOperand.equalsIgnoreCase("SHIPMENTTRAILID")) {
                // Trail ids compare as integers, 0 when none is set.
                return conditionIsLessMoreOrEqual(compare, getSHI_TRA_Id(), rightOperand);
            } else if (leftOperand.equalsIgnoreCase("DELIVERYTRAILID")) {
                return conditionIsLessMoreOrEqual(compare, getDEL_TRA_Id(), rightOperand);
            } else if (leftOperand.equalsIgnoreCase("SHIPMENTTRAILNAME")) {
                return conditionStringEqual(compare, getSHI_TRA_Name(), rightOperand);
            } else if (leftOperand.equalsIgnoreCase("DELIVERYTRAILNAME")) {
                return conditionStringEqual(compare, getDEL_TRA_Name(), rightOperand);
            } else if (leftOperand.equalsIgnoreCase("SHIPMENTTRAILCODE")) {
                return conditionStringEqual(compare, getSHI_TRA_Code(), rightOperand);
            } else if (leftOperand.equalsIgnoreCase("DELIVERYTRAILCODE")) {
                return conditionStringEqual(compare, getDEL_TRA_Code(), rightOperand);
            } else if (leftOperand.equalsIgnoreCase("SHI_LatestDeliveryDateTTY_Id")) {
                // TTY ids compare as integers; Fallback is 0.
                return conditionIsLessMoreOrEqual(compare, getSHI_LatestDeliveryDateTTY_Id(), rightOperand);
            } else if (leftOperand.equalsIgnoreCase("SHI_LatestDeliveryTimeTTY_Id")) {
                return conditionIsLessMoreOrEqual(compare, getSHI_LatestDeliveryTimeTTY_Id(), rightOperand);
            } else if (leftOperand.equalsIgnoreCase("SHI_EarliestDeliveryTimeTTY_Id")) {
                return conditionIsLessMoreOrEqual(compare, getSHI_EarliestDeliveryTimeTTY_Id(), rightOperand);
            } else if (leftOperand.equalsIgnoreCase("SHI_EarliestDeliveryDateTTY_Id")) {
                return conditionIsLessMoreOrEqual(compare, getSHI_EarliestDeliveryDateTTY_Id(), rightOperand);
            } else if (leftOperand.equalsIgnoreCase("SHI_LatestPickUpDateTTY_Id")) {
                return conditionIsLessMoreOrEqual(compare, getSHI_LatestPickUpDateTTY_Id(), rightOperand);
            } else if (leftOperand.equalsIgnoreCase("SHI_LatestPickUpTimeTTY_Id")) {
                return conditionIsLessMoreOrEqual(compare, getSHI_LatestPickUpTimeTTY_Id(), rightOperand);
            } else if (leftOperand.equalsIgnoreCase("SHI_EarliestPickUpDateTTY_Id")) {
                return conditionIsLessMoreOrEqual(compare, getSHI_EarliestPickUpDateTTY_Id(), rightOperand);
            } else if (leftOperand.equalsIgnoreCase("SHI_EarliestPickUpTimeTTY_Id")) {
                return conditionIsLessMoreOrEqual(compare, getSHI_EarliestPickUpTimeTTY_Id(), rightOperand);
            } else if (leftOperand.equalsIgnoreCase("DELIVERYADDRESSHUBNAMETO")) {
                return conditionStringEqual(compare, getDeliveryAddressTo() != null ? getDeliveryAddressTo().getADR_HUB_Name() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("DELIVERYADDRESSHUBNAMEFROM")) {
                return conditionStringEqual(compare, getDeliveryAddressFrom() != null ? getDeliveryAddressFrom().getADR_HUB_Name() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("ADDRESSHUBNAMETO")) {
                return conditionStringEqual(compare, getAddressTo() != null ? getAddressTo().getADR_HUB_Name() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("ADDRESSHUBNAMEFROM")) {
                return conditionStringEqual(compare, getAddressFrom() != null ? getAddressFrom().getADR_HUB_Name() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("DELIVERYADDRESSHUBTEXTTO")) {
                return conditionStringEqual(compare, getDeliveryAddressTo() != null ? getDeliveryAddressTo().getADR_HUB_Text() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("DELIVERYADDRESSHUBTEXTFROM")) {
                return conditionStringEqual(compare, getDeliveryAddressFrom() != null ? getDeliveryAddressFrom().getADR_HUB_Text() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("ADDRESSHUBTEXTTO")) {
                return conditionStringEqual(compare, getAddressTo() != null ? getAddressTo().getADR_HUB_Text() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("ADDRESSHUBTEXTFROM")) {
                return conditionStringEqual(compare, getAddressFrom() != null ? getAddressFrom().getADR_HUB_Text() : "", rightOperand);
            }
        }
        // Reached for empty operands and unknown field names, so such rules pass.
        return true;
    }

}// End class : Shipment
