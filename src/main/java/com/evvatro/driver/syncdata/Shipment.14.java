package com.evvatro.driver.syncdata;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;
import com.evvatro.driver.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public final class Shipment extends SyncBase implements Parcelable {

  /**
   * Parses the limit as an int and compares currentValue against it. An unparseable or null limit
   * passes (true), and so does any operator other than "=", "lt", "gt" and "!=". A null condition
   * throws.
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

  private boolean conditionStringEqual(String condition, String currentValue, String limit) {
    // "==" and "!=" compare text ignoring case. A null currentValue or limit throws here.
    if (condition.equalsIgnoreCase("==")) {
      return currentValue.toUpperCase().equalsIgnoreCase(limit.toUpperCase());
    } else if (condition.equalsIgnoreCase("!=")) {
      return !currentValue.toUpperCase().equalsIgnoreCase(limit.toUpperCase());
    } else {
      // Any other operator, including "=", compares the string's length rather than its text. For
      // example "abcd" with "lt" and "5" gives 4 < 5, which is true.
      return conditionIsLessMoreOrEqual(condition, currentValue.length(), limit);
    }
  }

  private boolean conditionBigDecimal(String condition, BigDecimal currentValue, String limit) {
    BigDecimal limitValue;

    // A missing value counts as zero, so "gt" with limit "0" fails for null.
    if (currentValue == null) {
      currentValue = BigDecimal.ZERO;
    }

    // An unparseable or null limit makes the condition pass, as in the int variant.
    try {
      limitValue = new BigDecimal(limit);
    } catch (Exception ex) {
      return true;
    }

    // compareTo ignores scale, so 1.0 and 1.00 are equal here, which equals() would not give. Only
    // "=", "lt" and "gt" are checked, and every other operator, "!=" included, passes.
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
   * Unlike the other helpers, this one fails by default. Only "==" or "=" with a limit of "true"
   * or "false" (any case) can pass. Any other operator or limit returns false.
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

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
  }

  public enum ShipmentType {
    None(R.string.none), PointToPoint(R.string.pointToPoint),

    Pickup(R.string.shipmenttype_pickup), LineHaul(R.string.lineHaul), Delivery(R.string.shipmenttype_delivery);

    int mResId;

    private ShipmentType(int resId) {
      mResId = resId;
    }

    public int getResId() {
      return mResId;
    }

    /**
     * The names follow declaration order, so the entry at index i belongs to the constant with
     * ordinal i. Reordering the constants changes which name maps to which type.
     */
    public static String[] valuesWithNames(Resources resources) {
      List<String> values = new ArrayList<String>();
      for (ShipmentType s : values()) {
        values.add(resources.getString(s.getResId()));
      }
      return values.toArray(new String[values.size()]);
    }
  }

  public enum TTY_TimeType {
    Fallback, ManualEdit, OpeningHours, ServiceTypeTime, AutoDispatchTime
  }

  public enum StatusAddressType {
    Pickup, Delivery
  }

  public enum ValueGroup {
    ADDSERVICE("AddService"), PACKAGE("Package"), DAMAGE("Damage"), PRICEITEM("PriceItem"),
    POD("Pod"), SHIPMENTSPECIFIC("ShipmentSpecific"), ATTATCHMENT("Attatchment"),
    CONTAINERITEM("ContainerItem"), LOOSEITEM("LooseItem"), LOCK("Lock");

    String name;

    ValueGroup(String name) {
      this.name = name;
    }

    /**
     * toString gives the mixed-case name, not the constant name. For example ADDSERVICE prints as
     * "AddService", so use name() where the constant itself is needed.
     */
    @Override
    public String toString() {
      return name;
    }
  }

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

  public static enum ShipmentFilterType {
    None, Unconfirmed, Active, Completed,
  }

  public static enum FFT_FileStorageFileType {
    None, CMR, AssignmentList, FreightBill, AWB, POD, Damage, Image, CustomsDocument, EDI, PackageLabel,
  }

  public static enum CDC_CheckDigitCalculation {
    None, Modulus10, BringParcelWeightedModulus11, SendingsNummerNorge, SSCCNorge, SSCCFinland
  }
}
