package com.evvatro.driver.syncdata;

import android.os.Parcelable;

import com.evvatro.driver.Annotations;
import com.evvatro.driver.data.ObjectListWithParent;
import com.evvatro.driver.utility.Util;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Shipment data built on SyncBase and made Parcelable. Many getters return a pending, unhandled
 * change in place of the stored value. The getters ending in Org return only the stored value.
 */
public final class Shipment extends SyncBase implements Parcelable {

	/**
	 * Only "\r\n" pairs are removed; a lone "\r" or "\n" stays in the text. An empty result
	 * becomes "-", so this never returns an empty string. A null argument throws
	 * NullPointerException.
	 */
	private String getString(String str) {
		String ret = str.replace("\r\n", "");
		return ret.equals("") ? "-".intern() : ret;
	}

	private int					_SAS_ShortId;

	private int					_pickUpStatusOrder;
	private int					_deliveryStatusOrder;
	private int					_currentStatusOrder;
	private int					_arrivedStatusOrder;
	private ShipmentStatus		_nextStatus;

	private int					_SHI_ADR_Id_DeliveryFrom;
	private int					_SHI_ADR_Id_DeliveryTo;
	private int					_SHI_ADR_Id_From;
	private int					_SHI_ADR_Id_To;
	@Annotations.ChangeableProperty(ChangeType = ShipmentChangeValue.CET_ChangeElementType.SHI_TFR_Id, order = 1, resourceId = "delay_reason")
	private int					_SHI_TFR_Id;
	private int					_SHI_PLI_Id;
	private int					_SHI_PLI_Id_Parent;
	private BigDecimal			_SHI_Area;
	private BigDecimal			_SHI_CalculatedArea;
	/**
	 * The string fields start as "". Their plain getters therefore return "" rather than null
	 * until another value is assigned.
	 */
	private String				_SHI_ConsignmentExternalId	= "";
	private String				_SHI_Customer				= "";
	@Annotations.ChangeableProperty(ChangeType = ShipmentChangeValue.CET_ChangeElementType.SHI_CustomerCode, maxLength = 50, order = 101, resourceId = "customer")
	private String				_SHI_CustomerCode			= "";
	private String				_SHI_CustomerId				= "";
	private String				_SHI_CustomerPhone1			= "";
	private String				_SHI_CustomerPhone2			= "";
	private String				_SHI_CustomerProject		= "";
	private String				_SHI_CustomerProjectDescr	= "";
	private String				_SHI_CustomerProjectCode	= "";
	@Annotations.ChangeableProperty(ChangeType = ShipmentChangeValue.CET_ChangeElementType.SHI_CustomerReference, maxLength = 50, order = 102, resourceId = "reference")
	private String				_SHI_CustomerReference		= "";
	private String				_SHI_CustomerReferencePhone	= "";
	private String				_SHI_CustomerReferenceMobilePhone = "";
	private String				_SHI_CustomerNumber			= "";
	private String				_SHI_DriverMessage			= "";
	private String				_SHI_ExternalId				= "";
	private String				_SHI_ExternalMessage		= "";
	private String				_SHI_ExtraId1				= "";
	private String				_SHI_ExtraId2				= "";
	private String				_SHI_ExtraId3				= "";
	private String				_SHI_ExtraId4				= "";
	private String				_SHI_ExtraId5				= "";
	private String				_SHI_RouteName				= "";
	private String				_SHI_DEL_ExternalId			= "";
	@Annotations.ChangeableProperty(ChangeType = ShipmentChangeValue.CET_ChangeElementType.SHI_TimeFailureComment, maxLength = 255, order = 2, resourceId = "delay_comment")
	private String				_SHI_TimeFailureComment		= "";
	@Annotations.ChangeableProperty(ChangeType = ShipmentChangeValue.CET_ChangeElementType.SHI_FreightBill, maxLength = 50, order = 105, resourceId = "freightbill")
	private String				_SHI_FreightBill			= "";
	private BigDecimal			_SHI_ExtraDimension1;
	private BigDecimal			_SHI_ExtraDimension2;
	private BigDecimal			_SHI_ExtraDimension3;
	private BigDecimal			_SHI_ExtraDimension4;
	private BigDecimal			_SHI_ExtraDimension5;
	private BigDecimal			_SHI_CalculatedExtraDimension1;
	private BigDecimal			_SHI_CalculatedExtraDimension2;
	private BigDecimal			_SHI_CalculatedExtraDimension3;
	private BigDecimal			_SHI_CalculatedExtraDimension4;
	private BigDecimal			_SHI_CalculatedExtraDimension5;
	private int					_SHI_EarliestDeliveryDateTTY_Id;
	private int					_SHI_EarliestDeliveryTimeTTY_Id;
	private Date				_SHI_EarliestDeliveryDateTime;
	private int					_SHI_EarliestPickUpDateTTY_Id;
	private int					_SHI_EarliestPickUpTimeTTY_Id;
	private Date				_SHI_EarliestPickUpDateTime;
	private Date				_SHI_EstimatedDeliveryTime;
	private Date				_SHI_EstimatedPickupTime;
	private Date				_SHI_LastDepartureScanTime;
	private Date				_SHI_AutomaticEstimatedPickupTime;
	private Date				_SHI_AutomaticEstimatedDeliveryTime;
	private BigDecimal			_SHI_DistanceKM;
	/**
	 * Both address indexes start at 9999, and their getters map null back to 9999. So
	 * getSHI_AddressIndexFrom and getSHI_AddressIndexTo never yield null.
	 */
	private Integer				_SHI_AddressIndexFrom		= 9999;
	private Integer				_SHI_AddressIndexTo			= 9999;
	private BigDecimal			_SHI_FuelUsageEnd;
	private BigDecimal			_SHI_FuelUsageStart;
	private int					_SHI_LatestDeliveryDateTTY_Id;
	private int					_SHI_LatestDeliveryTimeTTY_Id;
	private Date				_SHI_LatestDeliveryDateTime;
	private int					_SHI_LatestPickUpDateTTY_Id;
	private int					_SHI_LatestPickUpTimeTTY_Id;
	private Date				_SHI_LatestPickUpDateTime;
	private int					_SHI_Order;
	private ObjectListWithParent<ShipmentStatus, Shipment>	_shipmentStatus;

	public ShipmentStatus getNextStatus() {
		return _nextStatus;
	}

	private int getSAS_ShortId() {
		return _SAS_ShortId;
	}

	/**
	 * These four getters return the values from the last setCurrentStatusOrder call, and 0 before
	 * the first call. getAddressIndex refreshes them first; these getters do not.
	 */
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
		// The status orders are cached fields, so they are refreshed here before the comparison.
		// Without this call, the comparison would use whatever the last refresh left, or 0 on a
		// new object.
		setCurrentStatusOrder();
		// This is a strict less-than. Once the current status order equals the pick-up order, the
		// delivery index is returned. On a new object where no status matches, both orders are 0,
		// 0 < 0 is false, and the delivery index is returned.
		if (getCurrentStatusOrder() < getPickUpStatusOrder()) {
			return getSHI_AddressIndexFrom();
		}
		return getSHI_AddressIndexTo();
	}

	// Reads the order of the current, pick-up, delivery and arrived statuses from the status list
	public void setCurrentStatusOrder() {
		// Nothing is reset before the loop, so an order with no matching status keeps its previous
		// value. When several statuses carry the same flag, the last one in list order wins. A
		// null status list throws NullPointerException here.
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
	 * A null index is treated as 9999, the field's initial value, so the caller always gets an
	 * int.
	 */
	private int getSHI_AddressIndexFrom() {
		Integer index = _SHI_AddressIndexFrom;
		if (index == null) {
			return 9999;
		}
		return index;
	}

	/**
	 * This uses the same null handling as the pick-up index.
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

	public int getSHI_TFR_Id() {
		return _SHI_TFR_Id;
	}

	/**
	 * The pending change is looked up by the declaration position of DEL_Area. If none is pending,
	 * _SHI_Area is returned. The other getters that pass an ordinal follow the same pattern with
	 * their own constant.
	 */
	public BigDecimal getSHI_Area() {
		return getBigDecimalChangedUnhandledValue(SCE_ShipmentChangeElement.DEL_Area.ordinal(), _SHI_Area);
	}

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

	public BigDecimal getSHI_DistanceKM() {
		return getBigDecimalChangedUnhandledValue(SCE_ShipmentChangeElement.DEL_DistanceKm.ordinal(), _SHI_DistanceKM);
	}

	public String getSHI_DriverMessage() {
		return getStringChangedUnhandledValue(SCE_ShipmentChangeElement.DEL_ExtraText.ordinal(), _SHI_DriverMessage);
	}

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

	public Date getSHI_LastDepartureScanTime() {
		return _SHI_LastDepartureScanTime;
	}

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

	public String getSHI_ExternalId() {
		return _SHI_ExternalId;
	}

	public String getSHI_ExternalMessage() {
		return getStringChangedUnhandledValue(SCE_ShipmentChangeElement.DEL_ExternalMessage.ordinal(),
				_SHI_ExternalMessage);

	}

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

	public String getSHI_FreightBill() {
		return getStringChangedUnhandledValue(SCE_ShipmentChangeElement.DEL_FreightBill.ordinal(), _SHI_FreightBill);
	}

	/**
	 * This returns the stored freight bill and ignores any pending change. getSHI_FreightBill
	 * returns the pending value when there is one.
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

	public String getSHI_GoodsType() {
		return getStringChangedUnhandledValue(SCE_ShipmentChangeElement.DEL_GoodsType.ordinal(), _SHI_GoodsType);
	}

	public int getSHI_Id() {
		return _XXX_Id;
	}

	public BigDecimal getSHI_LoadMeter() {
		return getBigDecimalChangedUnhandledValue(SCE_ShipmentChangeElement.DEL_LoadMeter.ordinal(), _SHI_LoadMeter);
	}

	public BigDecimal getSHI_CalculatedLoadMeter() {
		return _SHI_CalculatedLoadMeter;
	}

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

	public int getSHI_Packages() {
		return getIntChangedUnhandledValue(SCE_ShipmentChangeElement.DEL_Packages.ordinal(), _SHI_Packages);
	}

	/**
	 * This is the stored package count without the pending change, unlike getSHI_Packages.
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

	public String getSHI_ProjectNumber() {
		return getStringChangedUnhandledValue(SCE_ShipmentChangeElement.DEL_ProjectNumber.ordinal(), _SHI_ProjectNumber);
	}


	public String getSHI_ReceiverReference() {
		return getStringChangedUnhandledValue(SCE_ShipmentChangeElement.DEL_ReceiverReference.ordinal(), _SHI_ReceiverReference);
	}

	/**
	 * This is the stored receiver reference, while getSHI_ReceiverReference prefers a pending
	 * change.
	 */
	public String getSHI_ReceiverReferenceOrg() {
		return _SHI_ReceiverReference;
	}

	private int getSHI_RES_Id() {
		return _SHI_RES_Id;
	}

	private int getSHI_RES_OFF_Id() {
		return _SHI_RES_OFF_Id;
	}

	public String getSHI_SenderInstruction() {
		return getStringChangedUnhandledValue(SCE_ShipmentChangeElement.DEL_SenderInstruction.ordinal(),
				_SHI_SenderInstruction);
	}

	public String getSHI_SenderReference() {
		return getStringChangedUnhandledValue(SCE_ShipmentChangeElement.DEL_SenderReference.ordinal(), _SHI_SenderReference);
	}

	/**
	 * This is the stored sender reference, while getSHI_SenderReference prefers a pending change.
	 */
	public String getSHI_SenderReferenceOrg() {
		return _SHI_SenderReference;
	}

	private String getSHI_ServiceType() {
		return _SHI_ServiceType;
	}

	public String getSHI_ServiceTypeCode() {
		return _SHI_ServiceTypeCode;
	}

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

	public BigDecimal getSHI_Volume() {
		return getBigDecimalChangedUnhandledValue(SCE_ShipmentChangeElement.DEL_Volume.ordinal(), _SHI_Volume);
	}

	public BigDecimal getSHI_Weight() {
		return getBigDecimalChangedUnhandledValue(SCE_ShipmentChangeElement.DEL_Weight.ordinal(), _SHI_Weight);
	}

	// The helpers below return the value of a pending, unhandled change if there is one, else the original value
	private BigDecimal getBigDecimalChangedUnhandledValue(int ordinal, BigDecimal orgValue) {
		// Two cases fall back to orgValue: no pending value, and a pending value whose
		// Util.getBigDecimal conversion throws. So a pending change that cannot be converted shows
		// the stored value, and no error surfaces.
		Object obj = getUnhandledShipmentChangesDisplayValues(ordinal);
		if (obj == null)
			return orgValue;

		try {
			return Util.getBigDecimal(obj);
		}
		catch (Exception e) {
			return orgValue;
		}
	}

	private int getIntChangedUnhandledValue(int ordinal, int orgValue) {
		// This uses the same fallback as the BigDecimal variant. If no value is pending or
		// Util.getInteger throws, orgValue is returned.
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

	public String getStringChangedUnhandledValue(int ordinal, String orgValue) {
		// Unlike the numeric variants, this one is public. Any non-null pending value is shown
		// through toString(). It falls back to orgValue only when nothing is pending or toString()
		// throws.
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
}
