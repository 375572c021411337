package com.evvatro.driver.syncdata;
import android.os.Parcelable;

import com.evvatro.driver.Annotations;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Shipment sync record. Tracked setters follow one pattern: return early when the value is
 * unchanged, otherwise register the change under the PropertyNumber ordinal, store the value and
 * flag the data as changed.
 */
public final class Shipment extends SyncBase implements Parcelable
{
	private int _SAS_ShortId;

	@SuppressWarnings("unused")
	private boolean _SAS_Revoked;
	
	@SuppressWarnings("unused")
	private boolean _SAS_RevokedConfirmed;

	@SuppressWarnings("unused")
	private int _SHI_ACD_Id;
	@SuppressWarnings("unused")
	private int _SHI_ACD_OFF_Id;
	private int _SHI_ADR_Id_DeliveryFrom;
	private int _SHI_ADR_Id_DeliveryTo;
	private int _SHI_ADR_Id_From;
	private int _SHI_ADR_Id_To;
	private BigDecimal _SHI_Area;
	private Date _SHI_AutomaticEstimatedDeliveryTime;
	private Date _SHI_AutomaticEstimatedPickupTime;
	private BigDecimal _SHI_CalculatedArea;
	private String _SHI_ConsignmentExternalId = "";
	private String _SHI_Customer = "";
	private String _SHI_CustomerId = "";
	private String _SHI_CustomerPhone1 = "";
	private String _SHI_CustomerPhone2 = "";
	private String _SHI_CustomerProject = "";
	private String _SHI_CustomerProjectDescr = "";
	private String _SHI_CustomerProjectCode = "";
	private String _SHI_CustomerNumber = "";
	private String _SHI_CustomerReferenceMobilePhone = "";
	private BigDecimal _SHI_DistanceKM;

	private String _SHI_DriverMessage = "";
	private Date _SHI_EstimatedDeliveryTime;
	private Date _SHI_EstimatedPickupTime;
	private Date _SHI_LastDepartureScanTime;
	@SuppressWarnings("unused")
	private String _SHI_DEL_ExternalId = "";

	@Annotations.ChangeableProperty(order = 2, resourceId = "delay_comment", maxLength = 255, ChangeType = ShipmentChangeValue.CET_ChangeElementType.SHI_TimeFailureComment)
	private String _SHI_TimeFailureComment = "";
	@SuppressWarnings("unused")
	private String _SHI_RouteName = "";
	@SuppressWarnings("unused")
	private int _SHI_PLI_Id = 0;
	@SuppressWarnings("unused")
	private int _SHI_PLI_Id_Parent = 0;
	@SuppressWarnings("unused")
	private String _SHI_ExternalId = "";
	private String _SHI_ExternalMessage = "";

	private String _SHI_ExtraId1 = "";
	private String _SHI_ExtraId2 = "";
	private String _SHI_ExtraId3 = "";
	private String _SHI_ExtraId4 = "";
	private String _SHI_ExtraId5 = "";

	private BigDecimal _SHI_ExtraDimension1;
	private BigDecimal _SHI_ExtraDimension2;
	private BigDecimal _SHI_ExtraDimension3;
	private BigDecimal _SHI_ExtraDimension4;
	private BigDecimal _SHI_ExtraDimension5;

	@Annotations.ChangeableProperty(order = 1, resourceId = "delay_reason", ChangeType = ShipmentChangeValue.CET_ChangeElementType.SHI_TFR_Id)
	private int _SHI_TFR_Id;
	@Annotations.ChangeableProperty(order = 101, resourceId = "customer", maxLength = 50, ChangeType = ShipmentChangeValue.CET_ChangeElementType.SHI_CustomerCode)
	private String _SHI_CustomerCode = ""; // Customer code
	@Annotations.ChangeableProperty(order = 102, resourceId = "reference", maxLength = 50, ChangeType = ShipmentChangeValue.CET_ChangeElementType.SHI_CustomerReference)
	private String _SHI_CustomerReference = "";

	/**
	 * The annotation refers to getAddressFromAddrLine1 and setAddressFromAddrLine1 by name as
	 * strings. Renaming those methods without updating these strings breaks the link, and the
	 * compiler will not catch it.
	 */
	@Annotations.ChangeableProperty(order = 103, resourceId = "sender", getterMethodName = "getAddressFromAddrLine1", setterMethodName = "setAddressFromAddrLine1", maxLength = 50, ChangeType = ShipmentChangeValue.CET_ChangeElementType.ADR_AddrLine1, nameSettingName = "SHI_SenderReference")
	private Address _addressFrom;
	/**
	 * As for the sender, the receiver accessors are named here as strings and must match the
	 * method names exactly.
	 */
	@Annotations.ChangeableProperty(order = 104, resourceId = "receiver", getterMethodName = "getAddressToAddrLine1", setterMethodName = "setAddressToAddrLine1", maxLength = 50, ChangeType = ShipmentChangeValue.CET_ChangeElementType.ADR_AddrLine1, nameSettingName = "SHI_ReceiverReference")
	private Address _addressTo;
	private boolean _newIncomingShipment;
	
	@SuppressWarnings("unused")
	private String _SHI_CustomerReferencePhone = "";
	@SuppressWarnings("unused")
	private Address _deliveryAddressFrom;
	@SuppressWarnings("unused")
	private Address _deliveryAddressTo;
	// 9999 means no address index
	private Integer _SHI_AddressIndexFrom = 9999;
	private Integer _SHI_AddressIndexTo = 9999;

	@SuppressWarnings("unused")
	private ShipmentStatus _currentStatus;

	/**
	 * Plain assignments with no comparison. Replacing an address, the status or the incoming flag
	 * neither registers a change nor flags the data as changed.
	 */
	public void setAddressFrom(Address address)
	{
		_addressFrom = address;
	}

	public void setAddressTo(Address address)
	{
		_addressTo = address;
	}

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

	public void setSAS_Revoked(boolean value)
	{
		// Boolean and int setters compare by value, so calling one with the current value
		// registers nothing and leaves the data-changed flag untouched.
		if (_SAS_Revoked != value)
		{
			// The enum ordinal is the key passed to registerChange. Reordering or inserting
			// PropertyNumber constants changes the number each property is recorded under.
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
	 * Unlike the other tracked setters, this one registers no change; it only flags the data as
	 * changed.
	 */
	public void setSHI_ACD_Id(int value)
	{
		if (_SHI_ACD_Id != value)
		{
			// The field is assigned before the flag is set, matching the order used by the other
			// setters.
			_SHI_ACD_Id = value;
			setDataChanged(true);
		}
	}

	/**
	 * As in setSHI_ACD_Id, the data-changed flag is set but no change is registered.
	 */
	public void setSHI_ACD_OFF_Id(int value)
	{
		if (_SHI_ACD_OFF_Id != value)
		{
			_SHI_ACD_OFF_Id = value;
			setDataChanged(true);
		}
	}

	@SuppressWarnings("unused")
	private void setSHI_AddressIndexFrom(Integer value)
	{

		// A null argument never equals the current index, so passing null always registers a
		// change, even when the field already holds 9999. registerChange gets the raw null while
		// the field stores 9999. For example, with the field at 9999 and a null argument, a change
		// of null is registered and the field stays 9999.
		if (_SHI_AddressIndexFrom == null || !_SHI_AddressIndexFrom.equals(value))
		{
			registerChange(PropertyNumber.SHI_AddressIndexFrom.ordinal(), value);
			_SHI_AddressIndexFrom = value == null ? 9999 : value;
			setDataChanged(true);
		}
	}

	private void setSHI_AddressIndexTo(Integer value)
	{
		// Same rule as the from index: null is registered as given but stored as 9999. A non-null
		// field compared with null always counts as a change.
		if (_SHI_AddressIndexTo == null || !_SHI_AddressIndexTo.equals(value))
		{
			registerChange(PropertyNumber.SHI_AddressIndexTo.ordinal(), value);
			_SHI_AddressIndexTo = value == null ? 9999 : value;
			setDataChanged(true);
		}
	}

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

	private void setSHI_TFR_Id(int value)
	{
		if (_SHI_TFR_Id != value)
		{
			registerChange(PropertyNumber.SHI_TFR_Id.ordinal(), value);
			_SHI_TFR_Id = value;
			setDataChanged(true);
		}
	}

	public void setSHI_Area(BigDecimal value)
	{
		// BigDecimal.equals also compares scale, so 1.0 and 1.00 count as different and register a
		// change. A null current value never matches, so setting null over null is registered too.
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

	public void setSHI_Customer(String value)
	{
		// String fields start as "", so setting "" on a fresh shipment returns early and records
		// nothing. Setting null registers a change and leaves a null field. After that, every
		// later call, even with null again, is registered.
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
	 * The comparison includes scale, so 12.5 and 12.50 register as a change.
	 */
	public void setSHI_DistanceKM(BigDecimal value)
	{
		if (_SHI_DistanceKM != null && _SHI_DistanceKM.equals(value))
			return;

		registerChange(PropertyNumber.SHI_DistanceKM.ordinal(), value);
		_SHI_DistanceKM = value;
		setDataChanged(true);
	}

	public void setSHI_DriverMessage(String value)
	{
		if (_SHI_DriverMessage != null && _SHI_DriverMessage.equals(value))
			return;

		registerChange(PropertyNumber.SHI_DriverMessage.ordinal(), value);
		_SHI_DriverMessage = value;
		setDataChanged(true);
	}

	private void setSHI_EstimatedPickupTime(Date value)
	{
		// Date.equals compares the millisecond value, so two dates for the same instant are
		// treated as unchanged and nothing is registered.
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

	private void setSHI_TimeFailureComment(String value)
	{
		if (_SHI_TimeFailureComment != null && _SHI_TimeFailureComment.equals(value))
			return;

		registerChange(PropertyNumber.SHI_TimeFailureComment.ordinal(), value);
		_SHI_TimeFailureComment = value;
		setDataChanged(true);
	}

	@SuppressWarnings("unused")
	private void setSHI_ROU_Name(String value)
	{
		// Writes the route name field but registers the change under SHI_ROU_Name.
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

	public void setSHI_ExternalMessage(String value)
	{
		if (_SHI_ExternalMessage != null && _SHI_ExternalMessage.equals(value))
			return;

		registerChange(PropertyNumber.SHI_ExternalMessage.ordinal(), value);
		_SHI_ExternalMessage = value;
		setDataChanged(true);
	}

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
	 * The extra dimensions use the same scale-sensitive comparison as setSHI_Area, so 2.0
	 * replacing 2.00 is registered.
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
}
