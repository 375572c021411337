package com.evvatro.driver.syncdata;

import android.os.Parcelable;

import com.evvatro.driver.Annotations;

import java.math.BigDecimal;
import java.util.Date;

/**
 * A synchronised shipment record. Each setter follows the same three-step rule. If the value is
 * unchanged it returns without doing anything. Otherwise it records the new value under the
 * property's PropertyNumber ordinal, then stores it, then marks the object as changed. Fields with
 * ChangeableProperty annotations also carry a change element type, an order and a resource id. The
 * order values used here are 105 to 111.
 */
public final class Shipment extends SyncBase implements Parcelable {
	/**
	 * The BigDecimal and Date fields start as null. The first call to each of their setters
	 * therefore always registers a change, even when it passes null.
	 */
	private BigDecimal _SHI_CalculatedExtraDimension1;
	private BigDecimal _SHI_CalculatedExtraDimension2;
	private BigDecimal _SHI_CalculatedExtraDimension3;
	private BigDecimal _SHI_CalculatedExtraDimension4;
	private BigDecimal _SHI_CalculatedExtraDimension5;
	private BigDecimal _SHI_CalculatedLoadMeter;
	private int _SHI_CalculatedPackages;
	private int _SHI_EarliestDeliveryDateTTY_Id;
	private Date _SHI_EarliestDeliveryDateTime;
	private int _SHI_EarliestDeliveryTimeTTY_Id;
	private int _SHI_EarliestPickUpDateTTY_Id;
	private Date _SHI_EarliestPickUpDateTime;
	private int _SHI_EarliestPickUpTimeTTY_Id;
	private BigDecimal _SHI_FuelUsageEnd;
	private BigDecimal _SHI_FuelUsageStart;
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
	@Annotations.ChangeableProperty(
		ChangeType = ShipmentChangeValue.CET_ChangeElementType.SHI_OrderDate,
		order = 111,
		resourceId = "order_date"
	)
	private Date _SHI_OrderDate;
	private int _SHI_Packages;
	/**
	 * The maxLength of 50 is declared only on the annotation. setSHI_FreightBill does not check
	 * length, so a longer string is stored and registered as given. setSHI_ProjectNumber (50) and
	 * setSHI_Message (1024) follow the same rule.
	 */
	@Annotations.ChangeableProperty(
		ChangeType = ShipmentChangeValue.CET_ChangeElementType.SHI_FreightBill,
		maxLength = 50,
		order = 105,
		resourceId = "freightbill"
	)
	private String _SHI_FreightBill = "";
	/**
	 * The String fields start as "" rather than null, so the equality check works from the first
	 * call. Passing "" to a setter on a new object records nothing.
	 */
	private String _SHI_GoodsType = "";
	private boolean _SHI_Locked = false;
	private boolean _SHI_IsConsignment = false;
	@Annotations.ChangeableProperty(
		ChangeType = ShipmentChangeValue.CET_ChangeElementType.SHI_Message,
		maxLength = 1024,
		order = 108,
		resourceId = "message"
	)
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
	/**
	 * The field is set to 0 explicitly, which matches the int default. A later
	 * setSHI_CustomerDefaultPOT(0) is therefore skipped like any other unchanged value.
	 */
	private int _SHI_CustomerDefaultPOT = 0;
	@Annotations.ChangeableProperty(
		ChangeType = ShipmentChangeValue.CET_ChangeElementType.SHI_Products,
		order = 107,
		resourceId = "products"
	)
	private String _SHI_Products = "";
	private String _SHI_ProjectCode = "";
	@Annotations.ChangeableProperty(
		ChangeType = ShipmentChangeValue.CET_ChangeElementType.SHI_ProjectNumber,
		maxLength = 50,
		order = 106,
		resourceId = "project"
	)
	private String _SHI_ProjectNumber = "";
	/**
	 * The order within each setter is fixed: the change is registered first, the field is written
	 * second, and the data-changed flag is set last. None of the three steps runs when the early
	 * return fires.
	 */
	private void setSHI_CalculatedExtraDimension1(BigDecimal value)  {
		BigDecimal oldValueM = _SHI_CalculatedExtraDimension1;
		// BigDecimal.equals also compares scale, so 1.0 and 1.00 count as different and switching
		// between them registers a change. When the old value is null the check is skipped, so a
		// null-to-null call still registers a change and sets the data-changed flag.
		if(oldValueM != null && oldValueM.equals(value)) return; 
		// The key recorded is the position of the constant in PropertyNumber, not its name.
		// Inserting, removing or reordering constants in that enum shifts the key of every
		// property after the change. Every setter in this class uses this same key scheme.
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
	 * This setter accepts null. Once the field holds null, every later call registers a change
	 * again, whatever value it passes, until a non-null value is stored.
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
	 * Date.equals compares the millisecond instant, not object identity. A different Date object
	 * for the same instant is ignored, but a value that differs by even one millisecond registers
	 * a change.
	 */
	private void setSHI_LatestDeliveryDateTime(Date value)  {
		Date oldValueM = _SHI_LatestDeliveryDateTime;
		if(oldValueM != null && oldValueM.equals(value)) return; 
		registerChange(PropertyNumber.SHI_LatestDeliveryDateTime.ordinal(), value);
		_SHI_LatestDeliveryDateTime = value;
		setDataChanged(true);
	}

	/**
	 * The int setters compare by value with ==, so null never arises. Fields start at 0, so
	 * setting 0 on a new object records no change. Any other number records one, including a
	 * negative id.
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
	 * Only some setters are public; the rest are private. Outside code can only change freight
	 * bill, goods type, load meter, message, order date, order id, packages, products and project
	 * number.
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
	 * The boolean fields all start as false. On a new object only a call with true registers a
	 * change, and a second call with the same value is a no-op.
	 */
	private void setSHI_Locked(boolean value)  {
		if(_SHI_Locked == value) return; 
		registerChange(PropertyNumber.SHI_Locked.ordinal(), value);
		_SHI_Locked = value;
		setDataChanged(true);
	}

	private void setSHI_IsConsignment(boolean value)  {
		if(_SHI_IsConsignment == value) return; 
		registerChange(PropertyNumber.SHI_IsConsignment.ordinal(), value);
		_SHI_IsConsignment = value;
		setDataChanged(true);
	}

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

	public void setSHI_OrderDate(Date value)  {
		Date oldValueM = _SHI_OrderDate;
		if(oldValueM != null && oldValueM.equals(value)) return; 
		registerChange(PropertyNumber.SHI_OrderDate.ordinal(), value);
		_SHI_OrderDate = value;
		setDataChanged(true);
	}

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

	public void setSHI_ProjectNumber(String value)  {
		String oldValueM = _SHI_ProjectNumber;
		if(oldValueM != null && oldValueM.equals(value)) return; 
		registerChange(PropertyNumber.SHI_ProjectNumber.ordinal(), value);
		_SHI_ProjectNumber = value;
		setDataChanged(true);
	}

}
