/*
 * Represents one package of a shipment as a sync record: it holds dimension, identifier and flag
 * fields, records each edit through registerChange and setDataChanged, and moves those fields in
 * and out of a binary format keyed by property number. When a DataContainer is attached, through
 * setDataContainer or getSPA_ListDetails, and its ShowChangedValueDirectlyInApp setting is on, the
 * getters for changeable fields return the value of a pending, unhandled shipment change in place
 * of the stored one. Scan state comes from the attached Shipment's current status and this
 * package's scan list. That result is cached in _scanned until clearIsScanned or
 * clearScanStatusCache resets it. serializeV2 writes every property with its PropertyNumber
 * ordinal, and deserializeV2 maps those numbers back through the public setters.
 */
package com.evvatro.driver.syncdata;

import android.text.TextUtils;

import com.evvatro.driver.Annotations;
import com.evvatro.driver.data.ShipmentParent;
import com.evvatro.driver.utility.Util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ShipmentPackage extends SyncBase implements ShipmentParent
{

	/**
	 * Transient marker that is only written and read through its own accessors. It is never
	 * serialized and never used in the scan computation.
	 */
	private boolean _alreadyScannedTemp;

	/**
	 * Supplies settings and the shipment change list to the display-value lookup. While this is
	 * null, every changeable getter returns its stored field.
	 */
	private DataContainer _dataContainer;

	/**
	 * Resets the cached scan result so the next isScanned call recomputes it from the scans. When
	 * alsoShipment is true and a shipment is attached, the call is forwarded to that shipment with
	 * false.
	 */
	public void clearScanStatusCache(boolean alsoShipment)
	{
		_scanned = null;

		if (alsoShipment && getShipment() != null)
			getShipment().clearScanStatusCache(false);
	}

	public boolean getAlreadyScannedTemp()
	{
		return _alreadyScannedTemp;
	}

	public void setDataContainer(DataContainer dataContainer)
	{
		_dataContainer = dataContainer;
	}

	/**
	 * Returns true as soon as any scan that has not been undone fits the shipment's current phase:
	 * departure scans count while the status is pickup, and non-departure scans count while it is
	 * delivery. Example: the status is pickup and the scans are [departure undone, departure not
	 * undone], so the second scan returns true. It returns false when there is no shipment, no
	 * current status, an empty scan list, or no matching scan.
	 */
	public boolean getScanStatus()
	{

		Shipment shipment = getShipment();
		if (shipment == null)
			return false;

		ShipmentStatus shipmentStatus = shipment.getCurrentStatus();
		if (shipmentStatus == null)
			return false;

		// Both checks run for every scan, so a status flagged as both pickup and delivery accepts
		// any scan that has not been undone.
		for (ShipmentPackageScan packageScan : PackageScans)
		{
			// Pickup
			if (shipmentStatus.getSHS_Pickup() && packageScan.getSPL_Departure() && !packageScan.getSPL_Undo())
				return true;

			// Delivery
			if (shipmentStatus.getSHS_Delivery() && !packageScan.getSPL_Departure() && !packageScan.getSPL_Undo())
				return true;
		}
		return false;
	}

	/**
	 * Parent shipment, assigned only through setShipment and never serialized. getScanStatus
	 * treats a null value as not scanned.
	 */
	private Shipment _Shipment;

	public Shipment getShipment()
	{
		return _Shipment;
	}

	protected boolean _SPA_Abandoned = false;

	public boolean getSPA_Abandoned()
	{
		return _SPA_Abandoned;
	}

	/**
	 * Has no PropertyNumber entry, so serializeV2 never writes it and deserializeV2 never reads
	 * it. Its setter marks the record changed without calling registerChange.
	 */
	protected int _SPA_ACD_Id;

	public int getSPA_ACD_Id()
	{
		return _SPA_ACD_Id;
	}

	protected int _SPA_ACD_OFF_Id;

	public int getSPA_ACD_OFF_Id()
	{
		return _SPA_ACD_OFF_Id;
	}

	// Change elements
	@Annotations.ChangeableProperty(resourceId = "depth", ChangeType = ShipmentChangeValue.CET_ChangeElementType.SPA_Depth)
	protected BigDecimal _SPA_Depth;

	/**
	 * Like every changeable getter below, this passes its SCE_ShipmentChangeElement ordinal and
	 * the stored field to a converter. The converter returns a pending change value when one
	 * applies and the stored field otherwise, so the result can differ from _SPA_Depth.
	 */
	public BigDecimal getSPA_Depth()
	{
		return getBigDecimalChangedUnhandledValue(Shipment.SCE_ShipmentChangeElement.PAC_Depth.ordinal(), _SPA_Depth);
	}

	@Annotations.ChangeableProperty(resourceId = "area", ChangeType = ShipmentChangeValue.CET_ChangeElementType.SPA_Area)
	protected BigDecimal _SPA_Area;

	public BigDecimal getSPA_Area()
	{
		return getBigDecimalChangedUnhandledValue(Shipment.SCE_ShipmentChangeElement.PAC_Area.ordinal(), _SPA_Area);

	}

	/**
	 * An empty value here is the condition under which getSPA_SCA_Rejected looks for handled
	 * changes.
	 */
	protected String _SPA_ExternalId = "";

	public String getSPA_ExternalId()
	{
		return _SPA_ExternalId;
	}

	protected String _SPA_ExternalIdRequest = "";

	public String getSPA_ExternalIdRequest()
	{
		return _SPA_ExternalIdRequest;
	}

	protected String _SPA_AlertMessage = "";

	public String getSPA_AlertMessage()
	{
		return _SPA_AlertMessage;
	}

	protected String _SPA_Guid = "";

	public String getSPA_Guid()
	{
		return _SPA_Guid;
	}

	@Annotations.ChangeableProperty(resourceId = "extra_dimension1", ChangeType = ShipmentChangeValue.CET_ChangeElementType.SPA_ExtraDimension1)
	protected BigDecimal _SPA_ExtraDimension1;

	public BigDecimal getSPA_ExtraDimension1()
	{
		return getBigDecimalChangedUnhandledValue(Shipment.SCE_ShipmentChangeElement.PAC_ExtraDimension1.ordinal(), _SPA_ExtraDimension1);
	}

	@Annotations.ChangeableProperty(resourceId = "extra_dimension2", ChangeType = ShipmentChangeValue.CET_ChangeElementType.SPA_ExtraDimension2)
	protected BigDecimal _SPA_ExtraDimension2;

	public BigDecimal getSPA_ExtraDimension2()
	{
		return getBigDecimalChangedUnhandledValue(Shipment.SCE_ShipmentChangeElement.PAC_ExtraDimension2.ordinal(), _SPA_ExtraDimension2);
	}

	@Annotations.ChangeableProperty(resourceId = "extra_dimension3", ChangeType = ShipmentChangeValue.CET_ChangeElementType.SPA_ExtraDimension3)
	protected BigDecimal _SPA_ExtraDimension3;

	public BigDecimal getSPA_ExtraDimension3()
	{
		return getBigDecimalChangedUnhandledValue(Shipment.SCE_ShipmentChangeElement.PAC_ExtraDimension3.ordinal(), _SPA_ExtraDimension3);
	}

	@Annotations.ChangeableProperty(resourceId = "extra_dimension4", ChangeType = ShipmentChangeValue.CET_ChangeElementType.SPA_ExtraDimension4)
	protected BigDecimal _SPA_ExtraDimension4;

	public BigDecimal getSPA_ExtraDimension4()
	{
		return getBigDecimalChangedUnhandledValue(Shipment.SCE_ShipmentChangeElement.PAC_ExtraDimension4.ordinal(), _SPA_ExtraDimension4);
	}

	@Annotations.ChangeableProperty(resourceId = "extra_dimension5", ChangeType = ShipmentChangeValue.CET_ChangeElementType.SPA_ExtraDimension5)
	protected BigDecimal _SPA_ExtraDimension5;

	public BigDecimal getSPA_ExtraDimension5()
	{
		return getBigDecimalChangedUnhandledValue(Shipment.SCE_ShipmentChangeElement.PAC_ExtraDimension5.ordinal(), _SPA_ExtraDimension5);
	}

	@Annotations.ChangeableProperty(resourceId = "goods_type", ChangeType = ShipmentChangeValue.CET_ChangeElementType.SPA_GoodsType, maxLength = 50)
	protected String _SPA_GoodsType = "";

	public String getSPA_GoodsType()
	{
		return getShipmentChangeString(Shipment.SCE_ShipmentChangeElement.PAC_GoodsType.ordinal(), _SPA_GoodsType);
	}

	@Annotations.ChangeableProperty(resourceId = "height", ChangeType = ShipmentChangeValue.CET_ChangeElementType.SPA_Height)
	protected BigDecimal _SPA_Height;

	public BigDecimal getSPA_Height()
	{
		return getBigDecimalChangedUnhandledValue(Shipment.SCE_ShipmentChangeElement.PAC_Height.ordinal(), _SPA_Height);
	}

	/**
	 * The id lives in the base class field _XXX_Id. It is also the key used to match shipment
	 * change values and handled changes to this package.
	 */
	public int getSPA_Id()
	{
		return _XXX_Id;
	}

	@Annotations.ChangeableProperty(resourceId = "loadmeter", ChangeType = ShipmentChangeValue.CET_ChangeElementType.SPA_LoadMeter)
	protected BigDecimal _SPA_LoadMeter;

	public BigDecimal getSPA_LoadMeter()
	{
		return getBigDecimalChangedUnhandledValue(Shipment.SCE_ShipmentChangeElement.PAC_LoadMeter.ordinal(), _SPA_LoadMeter);
	}

	@Annotations.ChangeableProperty(resourceId = "package_id", ChangeType = ShipmentChangeValue.CET_ChangeElementType.SPA_PackageId, maxLength = 50)
	protected String _SPA_PackageId = "";

	public String getSPA_PackageId()
	{
		return getShipmentChangeString(Shipment.SCE_ShipmentChangeElement.PAC_PackageId.ordinal(), _SPA_PackageId);
	}

	@Annotations.ChangeableProperty(resourceId = "package_type", ChangeType = ShipmentChangeValue.CET_ChangeElementType.SPA_PackageType, maxLength = 50)
	protected String _SPA_PackageType = "";

	public String getSPA_PackageType()
	{
		return getShipmentChangeString(Shipment.SCE_ShipmentChangeElement.PAC_PackageType.ordinal(), _SPA_PackageType);
	}

	/**
	 * Nullable, unlike the primitive int ids. getSPA_ListDetails renders a null quantity as "-".
	 */
	@Annotations.ChangeableProperty(resourceId = "quantity", ChangeType = ShipmentChangeValue.CET_ChangeElementType.SPA_Quantity)
	protected Integer _SPA_Quantity;

	public Integer getSPA_Quantity()
	{
		return getIntChangedUnhandledValue(Shipment.SCE_ShipmentChangeElement.PAC_Quantity.ordinal(), _SPA_Quantity);
	}

	protected boolean _SPA_Revoked = false;

	public boolean getSPA_Revoked()
	{
		return _SPA_Revoked;
	}

	protected int _SPA_SHI_Id;

	public int getSPA_SHI_Id()
	{
		return _SPA_SHI_Id;
	}

	/**
	 * The annotation names the setter by string, so renaming set_SPA_ExtraId1 means updating
	 * setterMethodName too. The same applies to ExtraId2 through ExtraId5.
	 */
	@Annotations.ChangeableProperty(resourceId = "extra_id1", ChangeType = ShipmentChangeValue.CET_ChangeElementType.SPA_ExtraId1, maxLength = 255, setterMethodName = "set_SPA_ExtraId1")
	protected String _SPA_ExtraId1 = "";

	public String getSPA_ExtraId1()
	{
		return getShipmentChangeString(Shipment.SCE_ShipmentChangeElement.PAC_ExtraId1.ordinal(), _SPA_ExtraId1);
	}

	@Annotations.ChangeableProperty(resourceId = "extra_id2", ChangeType = ShipmentChangeValue.CET_ChangeElementType.SPA_ExtraId2, maxLength = 255, setterMethodName = "set_SPA_ExtraId2")
	protected String _SPA_ExtraId2 = "";

	public String getSPA_ExtraId2()
	{
		return getShipmentChangeString(Shipment.SCE_ShipmentChangeElement.PAC_ExtraId2.ordinal(), _SPA_ExtraId2);
	}

	@Annotations.ChangeableProperty(resourceId = "extra_id3", ChangeType = ShipmentChangeValue.CET_ChangeElementType.SPA_ExtraId3, maxLength = 255, setterMethodName = "set_SPA_ExtraId3")
	protected String _SPA_ExtraId3 = "";

	public String getSPA_ExtraId3()
	{
		return getShipmentChangeString(Shipment.SCE_ShipmentChangeElement.PAC_ExtraId3.ordinal(), _SPA_ExtraId3);
	}

	@Annotations.ChangeableProperty(resourceId = "extra_id4", ChangeType = ShipmentChangeValue.CET_ChangeElementType.SPA_ExtraId4, maxLength = 255, setterMethodName = "set_SPA_ExtraId4")
	protected String _SPA_ExtraId4 = "";

	public String getSPA_ExtraId4()
	{
		return getShipmentChangeString(Shipment.SCE_ShipmentChangeElement.PAC_ExtraId4.ordinal(), _SPA_ExtraId4);
	}

	@Annotations.ChangeableProperty(resourceId = "extra_id5", ChangeType = ShipmentChangeValue.CET_ChangeElementType.SPA_ExtraId5, maxLength = 255, setterMethodName = "set_SPA_ExtraId5")
	protected String _SPA_ExtraId5 = "";

	public String getSPA_ExtraId5()
	{
		return getShipmentChangeString(Shipment.SCE_ShipmentChangeElement.PAC_ExtraId5.ordinal(), _SPA_ExtraId5);
	}

	@Annotations.ChangeableProperty(resourceId = "text", ChangeType = ShipmentChangeValue.CET_ChangeElementType.SPA_Text, maxLength = 255)
	protected String _SPA_Text = "";

	public String getSPA_Text()
	{
		return getShipmentChangeString(Shipment.SCE_ShipmentChangeElement.PAC_Text.ordinal(), _SPA_Text);
	}

	@Annotations.ChangeableProperty(resourceId = "volume", ChangeType = ShipmentChangeValue.CET_ChangeElementType.SPA_Volume)
	protected BigDecimal _SPA_Volume;

	public BigDecimal getSPA_Volume()
	{
		return getBigDecimalChangedUnhandledValue(Shipment.SCE_ShipmentChangeElement.PAC_Volume.ordinal(), _SPA_Volume);
	}

	@Annotations.ChangeableProperty(resourceId = "weight", ChangeType = ShipmentChangeValue.CET_ChangeElementType.SPA_Weight)
	protected BigDecimal _SPA_Weight;

	public BigDecimal getSPA_Weight()
	{
		return getBigDecimalChangedUnhandledValue(Shipment.SCE_ShipmentChangeElement.PAC_Weight.ordinal(), _SPA_Weight);
	}

	@Annotations.ChangeableProperty(resourceId = "width", ChangeType = ShipmentChangeValue.CET_ChangeElementType.SPA_Width)
	protected BigDecimal _SPA_Width;

	public BigDecimal getSPA_Width()
	{
		return getBigDecimalChangedUnhandledValue(Shipment.SCE_ShipmentChangeElement.PAC_Width.ordinal(), _SPA_Width);
	}

	/**
	 * Turns a pending change value into text with toString. If there is no pending value, or
	 * toString throws, the stored string is returned unchanged.
	 */
	private String getShipmentChangeString(int cetId, String orginalValue)
	{
		Object unhandledValue = getUnhandledShipmentChangeDisplayValue(cetId);
		if (unhandledValue == null)
			return orginalValue;
		try
		{
			return unhandledValue.toString();
		}
		catch (Exception ex)
		{
			return orginalValue;
		}
	}

	/**
	 * Converts a pending change value with Util.getBigDecimal. Any exception during conversion
	 * makes it return the stored value, so a pending value that cannot be parsed leaves the stored
	 * dimension in view.
	 */
	private BigDecimal getBigDecimalChangedUnhandledValue(int cetId, BigDecimal orginalValue)
	{
		Object unhandledValue = getUnhandledShipmentChangeDisplayValue(cetId);
		if (unhandledValue == null)
			return orginalValue;
		try
		{
			return Util.getBigDecimal(unhandledValue);
		}
		catch (Exception ex)
		{
			return orginalValue;
		}
	}

	/**
	 * Works like the BigDecimal variant but uses Util.getInteger. A failed conversion returns the
	 * stored quantity, which may itself be null.
	 */
	private Integer getIntChangedUnhandledValue(int cetId, Integer orginalValue)
	{
		Object unhandledValue = getUnhandledShipmentChangeDisplayValue(cetId);
		if (unhandledValue == null)
			return orginalValue;
		try
		{
			return Util.getInteger(unhandledValue);
		}
		catch (Exception ex)
		{
			return orginalValue;
		}
	}

	// Value of the first unhandled shipment change for this package and change element, if enabled by setting
	private Object getUnhandledShipmentChangeDisplayValue(int cetId)
	{
		// Both a container and a true ShowChangedValueDirectlyInApp setting are required, and the
		// setting defaults to false. Without either, the method returns null and callers fall back
		// to stored fields.
		if (_dataContainer != null && Setting.getBoolean("ShowChangedValueDirectlyInApp", _dataContainer.getSettings(), false))
		{
			// Changes are scanned in container order. The first unhandled change holding a value
			// for this package and element wins, and later pending values for the same element are
			// never seen.
			for (ShipmentChange shipmentChange : _dataContainer.getShipmentChanges())
			{
				if (shipmentChange.getSCH_Handled())
					continue;

				for (ShipmentChangeValue shipmentChangeValue : shipmentChange.getShipmentChangeValues())
				{
					// cetId is the SCE_ShipmentChangeElement ordinal passed in by the getter,
					// compared against SCV_CET_Id. Both it and the package id must match.
					if (shipmentChangeValue.getSCV_SPA_Id() == getSPA_Id() && shipmentChangeValue.getSCV_CET_Id() == cetId)
					{
						return shipmentChangeValue.getSCV_Value();
					}
				}
			}
		}
		return null;
	}

	/**
	 * Returns true only when this package has no external id and at least one handled change in
	 * the container has SCH_PAC_Id equal to this package's id. Example: the external id is empty,
	 * the package id is 7, and a handled change carries 7, so the result is true. Any non-empty
	 * external id returns false without scanning the changes.
	 */
	public boolean getSPA_SCA_Rejected(DataContainer container)
	{
		if (TextUtils.isEmpty(_SPA_ExternalId))
		{
			for (ShipmentChange shipmentChange : container.getShipmentChanges())
			{
				if (shipmentChange.getSCH_Handled() && shipmentChange.getSCH_PAC_Id() == getSPA_Id())
				{
					return true;
				}
			}
		}
		return false;
	}

	public String getSPA_ListDetails(DataContainer container)
	{
		// The container stays attached after this call. From then on, every changeable getter and
		// toString may show pending change values.
		setDataContainer(container);

		// The SPA_ListDetails setting is a template holding literal token names. An empty or
		// missing template yields an empty result before any getter runs.
		String listDetails = Setting.getString("SPA_ListDetails", _dataContainer.getSettings(), "");

		if (TextUtils.isEmpty(listDetails))
			return "";

		// Each String.replace swaps every occurrence of its token. Values come through the
		// getters, so pending change values appear when enabled, and a null quantity prints as
		// "-".
		listDetails = listDetails.replace("SPA_Quantity", getSPA_Quantity() == null ? "-" : getSPA_Quantity().toString());
		// Util.getDecimalString formats each BigDecimal dimension, including a null one, since the
		// getters can return null.
		listDetails = listDetails.replace("SPA_Weight", Util.getDecimalString(getSPA_Weight()));
		listDetails = listDetails.replace("SPA_Volume", Util.getDecimalString(getSPA_Volume()));
		listDetails = listDetails.replace("SPA_LoadMeter", Util.getDecimalString(getSPA_LoadMeter()));
		listDetails = listDetails.replace("SPA_Width", Util.getDecimalString(getSPA_Width()));
		listDetails = listDetails.replace("SPA_Height", Util.getDecimalString(getSPA_Height()));
		listDetails = listDetails.replace("SPA_Depth", Util.getDecimalString(getSPA_Depth()));
		listDetails = listDetails.replace("SPA_Area", Util.getDecimalString(getSPA_Area()));

		listDetails = listDetails.replace("SPA_ExtraDimension1", Util.getDecimalString(getSPA_ExtraDimension1()));
		listDetails = listDetails.replace("SPA_ExtraDimension2", Util.getDecimalString(getSPA_ExtraDimension2()));
		listDetails = listDetails.replace("SPA_ExtraDimension3", Util.getDecimalString(getSPA_ExtraDimension3()));
		listDetails = listDetails.replace("SPA_ExtraDimension4", Util.getDecimalString(getSPA_ExtraDimension4()));
		listDetails = listDetails.replace("SPA_ExtraDimension5", Util.getDecimalString(getSPA_ExtraDimension5()));

		// String getters that return null are rendered as an empty string, so the literal "null"
		// never reaches the output.
		listDetails = listDetails.replace("SPA_ExtraId1", getSPA_ExtraId1() == null ? "" : getSPA_ExtraId1());
		listDetails = listDetails.replace("SPA_ExtraId2", getSPA_ExtraId2() == null ? "" : getSPA_ExtraId2());
		listDetails = listDetails.replace("SPA_ExtraId3", getSPA_ExtraId3() == null ? "" : getSPA_ExtraId3());
		listDetails = listDetails.replace("SPA_ExtraId4", getSPA_ExtraId4() == null ? "" : getSPA_ExtraId4());
		listDetails = listDetails.replace("SPA_ExtraId5", getSPA_ExtraId5() == null ? "" : getSPA_ExtraId5());

		listDetails = listDetails.replace("SPA_Text", getSPA_Text() == null ? "" : getSPA_Text());
		listDetails = listDetails.replace("SPA_PackageType", getSPA_PackageType() == null ? "" : getSPA_PackageType());
		listDetails = listDetails.replace("SPA_GoodsType", getSPA_GoodsType() == null ? "" : getSPA_GoodsType());
		listDetails = listDetails.replace("SPA_PackageId", getSPA_PackageId() == null ? "" : getSPA_PackageId());
		// The alert message has no change element, so its stored value is always used here.
		listDetails = listDetails.replace("SPA_AlertMessage", getSPA_AlertMessage() == null ? "" : getSPA_AlertMessage());

		return listDetails;
	}

	/**
	 * Identifies the record type for the sync base class.
	 */
	@Override
	public Table getTable()
	{
		return Table.ShipmentPackage;
	}

	/**
	 * Tri-state cache: null means not computed yet. Otherwise it holds the last getScanStatus
	 * result.
	 */
	private Boolean _scanned = null;

	/**
	 * Computes the scan status once and reuses it until clearIsScanned or clearScanStatusCache
	 * resets the cache. Adding or removing scans in getPackageScans does not invalidate it by
	 * itself.
	 */
	public Boolean isScanned()
	{
		Boolean status = null;

		if (_scanned != null)
			status = _scanned;
		else
		{
			status = getScanStatus();
			_scanned = status;
		}
		if (status == null)
			return false;
		return status;
	}

	/**
	 * Clears only this package's cache. Unlike clearScanStatusCache(true), it never touches the
	 * shipment.
	 */
	public void clearIsScanned()
	{
		_scanned = null;
	}

	/**
	 * The ordinals are the property numbers on the wire. None takes 0, so SPA_SHI_Id is 1,
	 * SPA_Guid is 23, SPA_Area is 24 and SPA_ExtraId5 is 29. Reordering or inserting entries would
	 * renumber existing properties, so new properties have to be appended.
	 */
	private enum PropertyNumber
	{
		None, SPA_SHI_Id, SPA_Quantity, SPA_Weight, SPA_Volume, SPA_LoadMeter, SPA_Width, SPA_Height, SPA_Depth, SPA_ExtraDimension1, SPA_ExtraDimension2, SPA_ExtraDimension3, SPA_ExtraDimension4, SPA_ExtraDimension5, SPA_Text, SPA_PackageType, SPA_GoodsType, SPA_PackageId, SPA_Revoked, SPA_ExternalId, SPA_Abandoned, SPA_ExternalIdRequest, SPA_AlertMessage, SPA_Guid, SPA_Area, SPA_ExtraId1, SPA_ExtraId2, SPA_ExtraId3, SPA_ExtraId4, SPA_ExtraId5
	}

	/**
	 * Runs only when hasChanges reports something to send for this method and wholeObject. It
	 * builds the table in a separate BinarySerializer and appends it to writer only if at least
	 * one data item was serialized.
	 */
	public void serializeV2(BinarySerializer writer, SerializeMethod method, boolean wholeObject)
	{
		if (hasChanges(method, wholeObject))
		{
			BinarySerializer tableWriter = new BinarySerializer();

			serializeV2StartTable(tableWriter);
			serializeV2BasicTableData(tableWriter, wholeObject);

			// Each property is written with its own ordinal, so the write order here can differ
			// from the enum order, as Area and the ExtraIds show. Quantity is passed 0 as its
			// default even though the field is a nullable Integer.
			serializeV2Data(tableWriter, PropertyNumber.SPA_SHI_Id.ordinal(), _SPA_SHI_Id, 0, wholeObject);
			serializeV2Data(tableWriter, PropertyNumber.SPA_Quantity.ordinal(), _SPA_Quantity, 0, wholeObject);
			serializeV2Data(tableWriter, PropertyNumber.SPA_Weight.ordinal(), _SPA_Weight, BigDecimal.ZERO, wholeObject, false);
			serializeV2Data(tableWriter, PropertyNumber.SPA_Volume.ordinal(), _SPA_Volume, BigDecimal.ZERO, wholeObject, false);
			serializeV2Data(tableWriter, PropertyNumber.SPA_LoadMeter.ordinal(), _SPA_LoadMeter, BigDecimal.ZERO, wholeObject, false);
			serializeV2Data(tableWriter, PropertyNumber.SPA_Width.ordinal(), _SPA_Width, BigDecimal.ZERO, wholeObject, false);
			serializeV2Data(tableWriter, PropertyNumber.SPA_Height.ordinal(), _SPA_Height, BigDecimal.ZERO, wholeObject, false);
			serializeV2Data(tableWriter, PropertyNumber.SPA_Depth.ordinal(), _SPA_Depth, BigDecimal.ZERO, wholeObject, false);
			serializeV2Data(tableWriter, PropertyNumber.SPA_Area.ordinal(), _SPA_Area, BigDecimal.ZERO, wholeObject, false);
			serializeV2Data(tableWriter, PropertyNumber.SPA_ExtraDimension1.ordinal(), _SPA_ExtraDimension1, BigDecimal.ZERO, wholeObject, false);
			serializeV2Data(tableWriter, PropertyNumber.SPA_ExtraDimension2.ordinal(), _SPA_ExtraDimension2, BigDecimal.ZERO, wholeObject, false);
			serializeV2Data(tableWriter, PropertyNumber.SPA_ExtraDimension3.ordinal(), _SPA_ExtraDimension3, BigDecimal.ZERO, wholeObject, false);
			serializeV2Data(tableWriter, PropertyNumber.SPA_ExtraDimension4.ordinal(), _SPA_ExtraDimension4, BigDecimal.ZERO, wholeObject, false);
			serializeV2Data(tableWriter, PropertyNumber.SPA_ExtraDimension5.ordinal(), _SPA_ExtraDimension5, BigDecimal.ZERO, wholeObject, false);

			serializeV2Data(tableWriter, PropertyNumber.SPA_ExtraId1.ordinal(), _SPA_ExtraId1, "", wholeObject);
			serializeV2Data(tableWriter, PropertyNumber.SPA_ExtraId2.ordinal(), _SPA_ExtraId2, "", wholeObject);
			serializeV2Data(tableWriter, PropertyNumber.SPA_ExtraId3.ordinal(), _SPA_ExtraId3, "", wholeObject);
			serializeV2Data(tableWriter, PropertyNumber.SPA_ExtraId4.ordinal(), _SPA_ExtraId4, "", wholeObject);
			serializeV2Data(tableWriter, PropertyNumber.SPA_ExtraId5.ordinal(), _SPA_ExtraId5, "", wholeObject);
			serializeV2Data(tableWriter, PropertyNumber.SPA_Text.ordinal(), _SPA_Text, "", wholeObject);
			serializeV2Data(tableWriter, PropertyNumber.SPA_PackageType.ordinal(), _SPA_PackageType, "", wholeObject);
			serializeV2Data(tableWriter, PropertyNumber.SPA_GoodsType.ordinal(), _SPA_GoodsType, "", wholeObject);
			serializeV2Data(tableWriter, PropertyNumber.SPA_PackageId.ordinal(), _SPA_PackageId, "", wholeObject);
			serializeV2Data(tableWriter, PropertyNumber.SPA_Revoked.ordinal(), _SPA_Revoked, false, wholeObject);
			serializeV2Data(tableWriter, PropertyNumber.SPA_Abandoned.ordinal(), _SPA_Abandoned, false, wholeObject);
			serializeV2Data(tableWriter, PropertyNumber.SPA_ExternalId.ordinal(), _SPA_ExternalId, "", wholeObject);
			serializeV2Data(tableWriter, PropertyNumber.SPA_ExternalIdRequest.ordinal(), _SPA_ExternalIdRequest, "", wholeObject);
			serializeV2Data(tableWriter, PropertyNumber.SPA_AlertMessage.ordinal(), _SPA_AlertMessage, "", wholeObject);
			serializeV2Data(tableWriter, PropertyNumber.SPA_Guid.ordinal(), _SPA_Guid, "", wholeObject);

			// Pending change records go into the same table, after the property data and before
			// the table is closed.
			serializeChanges(tableWriter, method);

			serializeV2EndTable(tableWriter);

			// Suppresses an empty table, so a package whose properties all produced no items adds
			// nothing to writer.
			if (tableWriter.getDataItemsSerialized() > 0)
				writer.writeData(tableWriter);
		}
	}

	public void setAlreadyScannedTemp(boolean value)
	{
		_alreadyScannedTemp = value;
	}

	public void setShipment(Shipment value)
	{
		_Shipment = value;
	}

	/**
	 * Every registering setter follows the same order: it compares the old and new values, calls
	 * registerChange with the property number and new value while the old field is still in place,
	 * assigns the field, and marks the record changed. Assigning an equal value does nothing.
	 */
	public void setSPA_Abandoned(boolean value)
	{
		if (_SPA_Abandoned != value)
		{
			registerChange(PropertyNumber.SPA_Abandoned.ordinal(), value);
			_SPA_Abandoned = value;
			setDataChanged(true);
		}
	}

	/**
	 * Neither ACD setter calls registerChange, matching their absence from PropertyNumber.
	 */
	public void setSPA_ACD_Id(int value)
	{
		if (_SPA_ACD_Id != value)
		{
			_SPA_ACD_Id = value;
			setDataChanged(true);
		}
	}

	public void setSPA_ACD_OFF_Id(int value)
	{
		if (_SPA_ACD_OFF_Id != value)
		{
			_SPA_ACD_OFF_Id = value;
			setDataChanged(true);
		}
	}

	/**
	 * BigDecimal.equals compares scale as well as value, so replacing 1.0 with 1.00 counts as a
	 * change. A null current value always counts as a change, even when the new value is also
	 * null.
	 */
	public void setSPA_Depth(BigDecimal value)
	{
		if (_SPA_Depth == null || !_SPA_Depth.equals(value))
		{
			registerChange(PropertyNumber.SPA_Depth.ordinal(), value);
			_SPA_Depth = value;
			setDataChanged(true);
		}

	}

	public void setSPA_Area(BigDecimal value)
	{
		if (_SPA_Area == null || !_SPA_Area.equals(value))
		{
			registerChange(PropertyNumber.SPA_Area.ordinal(), value);
			_SPA_Area = value;
			setDataChanged(true);
		}
	}

	/**
	 * String setters compare with equals, so "" and null are different values, and a null argument
	 * is stored as null.
	 */
	public void setSPA_ExternalId(String value)
	{
		if (_SPA_ExternalId == null || !_SPA_ExternalId.equals(value))
		{
			registerChange(PropertyNumber.SPA_ExternalId.ordinal(), value);
			_SPA_ExternalId = value;
			setDataChanged(true);
		}
	}

	public void setSPA_ExternalIdRequest(String value)
	{
		if (_SPA_ExternalIdRequest == null || !_SPA_ExternalIdRequest.equals(value))
		{
			registerChange(PropertyNumber.SPA_ExternalIdRequest.ordinal(), value);
			_SPA_ExternalIdRequest = value;
			setDataChanged(true);
		}
	}

	public void setSPA_AlertMessage(String value)
	{
		if (_SPA_AlertMessage == null || !_SPA_AlertMessage.equals(value))
		{
			registerChange(PropertyNumber.SPA_AlertMessage.ordinal(), value);
			_SPA_AlertMessage = value;
			setDataChanged(true);
		}
	}

	public void setSPA_Guid(String value)
	{
		if (_SPA_Guid == null || !_SPA_Guid.equals(value))
		{
			registerChange(PropertyNumber.SPA_Guid.ordinal(), value);
			_SPA_Guid = value;
			setDataChanged(true);
		}
	}

	public void setSPA_ExtraDimension1(BigDecimal value)
	{
		if (_SPA_ExtraDimension1 == null || !_SPA_ExtraDimension1.equals(value))
		{
			registerChange(PropertyNumber.SPA_ExtraDimension1.ordinal(), value);
			_SPA_ExtraDimension1 = value;
			setDataChanged(true);
		}
	}

	public void setSPA_ExtraDimension2(BigDecimal value)
	{
		if (_SPA_ExtraDimension2 == null || !_SPA_ExtraDimension2.equals(value))
		{
			registerChange(PropertyNumber.SPA_ExtraDimension2.ordinal(), value);
			_SPA_ExtraDimension2 = value;
			setDataChanged(true);
		}
	}

	public void setSPA_ExtraDimension3(BigDecimal value)
	{
		if (_SPA_ExtraDimension3 == null || !_SPA_ExtraDimension3.equals(value))
		{
			registerChange(PropertyNumber.SPA_ExtraDimension3.ordinal(), value);
			_SPA_ExtraDimension3 = value;
			setDataChanged(true);
		}
	}

	public void setSPA_ExtraDimension4(BigDecimal value)
	{
		if (_SPA_ExtraDimension4 == null || !_SPA_ExtraDimension4.equals(value))
		{
			registerChange(PropertyNumber.SPA_ExtraDimension4.ordinal(), value);
			_SPA_ExtraDimension4 = value;
			setDataChanged(true);
		}
	}

	public void setSPA_ExtraDimension5(BigDecimal value)
	{
		if (_SPA_ExtraDimension5 == null || !_SPA_ExtraDimension5.equals(value))
		{
			registerChange(PropertyNumber.SPA_ExtraDimension5.ordinal(), value);
			_SPA_ExtraDimension5 = value;
			setDataChanged(true);
		}
	}

	public void setSPA_GoodsType(String value)
	{
		if (_SPA_GoodsType == null || !_SPA_GoodsType.equals(value))
		{
			registerChange(PropertyNumber.SPA_GoodsType.ordinal(), value);
			_SPA_GoodsType = value;
			setDataChanged(true);
		}
	}

	public void setSPA_Height(BigDecimal value)
	{
		if (_SPA_Height == null || !_SPA_Height.equals(value))
		{
			registerChange(PropertyNumber.SPA_Height.ordinal(), value);
			_SPA_Height = value;
			setDataChanged(true);
		}
	}

	/**
	 * Delegates to the base id setter, with no change registration or dirty flag here.
	 */
	public void setSPA_Id(int value)
	{
		setXXX_Id(value);
	}

	public void setSPA_LoadMeter(BigDecimal value)
	{
		if (_SPA_LoadMeter == null || !_SPA_LoadMeter.equals(value))
		{
			registerChange(PropertyNumber.SPA_LoadMeter.ordinal(), value);
			_SPA_LoadMeter = value;
			setDataChanged(true);
		}
	}

	public void setSPA_PackageId(String value)
	{
		if (_SPA_PackageId == null || !_SPA_PackageId.equals(value))
		{
			registerChange(PropertyNumber.SPA_PackageId.ordinal(), value);
			_SPA_PackageId = value;
			setDataChanged(true);
		}
	}

	public void setSPA_PackageType(String value)
	{
		if (_SPA_PackageType == null || !_SPA_PackageType.equals(value))
		{
			registerChange(PropertyNumber.SPA_PackageType.ordinal(), value);
			_SPA_PackageType = value;
			setDataChanged(true);
		}
	}

	/**
	 * Null-safe in both directions: null to null is no change, null to 5 is a change, and 5 to
	 * null is a change because 5.equals(null) is false.
	 */
	public void setSPA_Quantity(Integer value)
	{
		if (_SPA_Quantity == null ? value != null : !_SPA_Quantity.equals(value))
		{
			registerChange(PropertyNumber.SPA_Quantity.ordinal(), value);
			_SPA_Quantity = value;
			setDataChanged(true);
		}
	}

	/**
	 * A primitive comparison, so only an actual flip of the flag is registered.
	 */
	public void setSPA_Revoked(boolean value)
	{
		if (_SPA_Revoked != value)
		{
			registerChange(PropertyNumber.SPA_Revoked.ordinal(), value);
			_SPA_Revoked = value;
			setDataChanged(true);
		}
	}

	public void setSPA_SHI_Id(int value)
	{
		if (_SPA_SHI_Id != value)
		{
			registerChange(PropertyNumber.SPA_SHI_Id.ordinal(), value);
			_SPA_SHI_Id = value;
			setDataChanged(true);
		}
	}

	public void setSPA_Text(String value)
	{
		if (_SPA_Text == null || !_SPA_Text.equals(value))
		{
			registerChange(PropertyNumber.SPA_Text.ordinal(), value);
			_SPA_Text = value;
			setDataChanged(true);
		}
	}

	/**
	 * This setter and the next four carry an underscore in their names. These are the names the
	 * ExtraId annotations reference through setterMethodName.
	 */
	public void set_SPA_ExtraId1(String value)
	{
		if (_SPA_ExtraId1 == null || !_SPA_ExtraId1.equals(value))
		{
			registerChange(PropertyNumber.SPA_ExtraId1.ordinal(), value);
			_SPA_ExtraId1 = value;
			setDataChanged(true);
		}
	}

	public void set_SPA_ExtraId2(String value)
	{
		if (_SPA_ExtraId2 == null || !_SPA_ExtraId2.equals(value))
		{
			registerChange(PropertyNumber.SPA_ExtraId2.ordinal(), value);
			_SPA_ExtraId2 = value;
			setDataChanged(true);
		}
	}

	public void set_SPA_ExtraId3(String value)
	{
		if (_SPA_ExtraId3 == null || !_SPA_ExtraId3.equals(value))
		{
			registerChange(PropertyNumber.SPA_ExtraId3.ordinal(), value);
			_SPA_ExtraId3 = value;
			setDataChanged(true);
		}
	}

	public void set_SPA_ExtraId4(String value)
	{
		if (_SPA_ExtraId4 == null || !_SPA_ExtraId4.equals(value))
		{
			registerChange(PropertyNumber.SPA_ExtraId4.ordinal(), value);
			_SPA_ExtraId4 = value;
			setDataChanged(true);
		}
	}

	public void set_SPA_ExtraId5(String value)
	{
		if (_SPA_ExtraId5 == null || !_SPA_ExtraId5.equals(value))
		{
			registerChange(PropertyNumber.SPA_ExtraId5.ordinal(), value);
			_SPA_ExtraId5 = value;
			setDataChanged(true);
		}
	}

	public void setSPA_Volume(BigDecimal value)
	{
		if (_SPA_Volume == null || !_SPA_Volume.equals(value))
		{
			registerChange(PropertyNumber.SPA_Volume.ordinal(), value);
			_SPA_Volume = value;
			setDataChanged(true);
		}
	}

	public void setSPA_Weight(BigDecimal value)
	{
		if (_SPA_Weight == null || !_SPA_Weight.equals(value))
		{
			registerChange(PropertyNumber.SPA_Weight.ordinal(), value);
			_SPA_Weight = value;
			setDataChanged(true);
		}
	}

	public void setSPA_Width(BigDecimal value)
	{
		if (_SPA_Width == null || !_SPA_Width.equals(value))
		{
			registerChange(PropertyNumber.SPA_Width.ordinal(), value);
			_SPA_Width = value;
			setDataChanged(true);
		}
	}

	/**
	 * Ordinals at or above PropertyNumber.values().length (30) are ignored, and 0 (None) matches
	 * no case. Each value goes through the public setter, so an incoming value that differs from
	 * the field also calls registerChange and marks the record changed.
	 */
	@Override
	protected void deserializeV2(int propertyNumber, Object value)
	{
		if (propertyNumber < PropertyNumber.values().length)
		{
			// The value must already be the matching type. A null for SHI_Id, Revoked or Abandoned
			// fails when it is unboxed into the primitive setter argument.
			PropertyNumber property = PropertyNumber.values()[propertyNumber];

			switch (property)
			{
				case SPA_SHI_Id:
					setSPA_SHI_Id((int) value);
					break;
				case SPA_Quantity:
					setSPA_Quantity((Integer) value);
					break;
				case SPA_Weight:
					setSPA_Weight((BigDecimal) value);
					break;
				case SPA_Volume:
					setSPA_Volume((BigDecimal) value);
					break;
				case SPA_LoadMeter:
					setSPA_LoadMeter((BigDecimal) value);
					break;
				case SPA_Width:
					setSPA_Width((BigDecimal) value);
					break;
				case SPA_Height:
					setSPA_Height((BigDecimal) value);
					break;
				case SPA_Depth:
					setSPA_Depth((BigDecimal) value);
					break;
				case SPA_Area:
					setSPA_Area((BigDecimal) value);
					break;
				case SPA_ExtraDimension1:
					setSPA_ExtraDimension1((BigDecimal) value);
					break;
				case SPA_ExtraDimension2:
					setSPA_ExtraDimension2((BigDecimal) value);
					break;
				case SPA_ExtraDimension3:
					setSPA_ExtraDimension3((BigDecimal) value);
					break;
				case SPA_ExtraDimension4:
					setSPA_ExtraDimension4((BigDecimal) value);
					break;
				case SPA_ExtraDimension5:
					setSPA_ExtraDimension5((BigDecimal) value);
					break;
				case SPA_ExtraId1:
					set_SPA_ExtraId1((String) value);
					break;
				case SPA_ExtraId2:
					set_SPA_ExtraId2((String) value);
					break;
				case SPA_ExtraId3:
					set_SPA_ExtraId3((String) value);
					break;
				case SPA_ExtraId4:
					set_SPA_ExtraId4((String) value);
					break;
				case SPA_ExtraId5:
					set_SPA_ExtraId5((String) value);
					break;
				case SPA_Text:
					setSPA_Text((String) value);
					break;
				case SPA_PackageType:
					setSPA_PackageType((String) value);
					break;
				case SPA_GoodsType:
					setSPA_GoodsType((String) value);
					break;
				case SPA_PackageId:
					setSPA_PackageId((String) value);
					break;
				case SPA_Revoked:
					setSPA_Revoked((boolean) value);
					break;
				case SPA_Abandoned:
					setSPA_Abandoned((boolean) value);
					break;
				case SPA_ExternalId:
					setSPA_ExternalId((String) value);
					break;
				case SPA_ExternalIdRequest:
					setSPA_ExternalIdRequest((String) value);
					break;
				case SPA_AlertMessage:
					setSPA_AlertMessage((String) value);
					break;
				case SPA_Guid:
					setSPA_Guid((String) value);
					break;
			}
		}
	}

	/**
	 * There are no time fields on a package, so there is nothing to correct.
	 */
	@Override
	public void adjustTimes(long timeCorrectionDiff)
	{

	}

	/**
	 * The live list is returned by getPackageScans, so callers mutate it directly. After changing
	 * it, call clearIsScanned so isScanned recomputes.
	 */
	private List<ShipmentPackageScan> PackageScans = new ArrayList<ShipmentPackageScan>();

	public List<ShipmentPackageScan> getPackageScans()
	{
		return PackageScans;
	}

	/**
	 * Returns the first non-empty value in this order: PackageId, GoodsType, Text, ExtraId1 to
	 * ExtraId5, then PackageType. It returns "" when all are empty. Example: an empty PackageId
	 * and a GoodsType of "Pallet" give "Pallet". The getters apply pending change values when they
	 * are enabled.
	 */
	@Override
	public String toString()
	{
		if (!TextUtils.isEmpty(getSPA_PackageId()))
			return getSPA_PackageId();
		if (!TextUtils.isEmpty(getSPA_GoodsType()))
			return getSPA_GoodsType();
		if (!TextUtils.isEmpty(getSPA_Text()))
			return getSPA_Text().toString();
		if (!TextUtils.isEmpty(getSPA_ExtraId1()))
			return getSPA_ExtraId1();
		if (!TextUtils.isEmpty(getSPA_ExtraId2()))
			return getSPA_ExtraId2();
		if (!TextUtils.isEmpty(getSPA_ExtraId3()))
			return getSPA_ExtraId3();
		if (!TextUtils.isEmpty(getSPA_ExtraId4()))
			return getSPA_ExtraId4();
		if (!TextUtils.isEmpty(getSPA_ExtraId5()))
			return getSPA_ExtraId5();
		if (!TextUtils.isEmpty(getSPA_PackageType()))
			return getSPA_PackageType();
		return "";

	}
}
