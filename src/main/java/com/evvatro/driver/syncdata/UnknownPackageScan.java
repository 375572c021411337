/*
 * Holds one package scan record for sync, with shipment, destination, hub, resource and vehicle
 * references, departure and undo flags, package and external ids, a log time, coordinates and a
 * comment. Setters register each real change by property number and mark the data changed.
 * deserializeV2 feeds incoming values through those setters, and serializeV2 writes the properties
 * into a nested table serializer that is appended to the outer one only when it holds items.
 * adjustTimes shifts the log time at most once, and an attached ShipmentPod is kept for the
 * ShipmentPodParent interface.
 */
package com.evvatro.driver.syncdata;

import com.evvatro.driver.data.ShipmentPodParent;
import com.evvatro.driver.utility.Util;

import java.math.BigDecimal;
import java.util.Date;

public class UnknownPackageScan extends SyncBase implements ShipmentPodParent {
	/**
	 * Set only through setShipmentPod; it has no property number and is neither written nor read
	 * by the V2 methods.
	 */
	private ShipmentPod _ShipmentPod;

	/**
	 * Ordinals are the property numbers, with None at 0, so UPS_SHP_Id is 1 and UPS_Comment is 15.
	 * The ACD ids have no entry here. Reordering renumbers every later property.
	 */
	private enum PropertyNumber {
		None,
		UPS_SHP_Id,
		UPS_DST_Id,
		UPS_HUB_Id,
		UPS_RES_OFF_Id,
		UPS_RES_Id,
		UPS_VHC_OFF_Id,
		UPS_VHC_Id,
		UPS_Departure,
		UPS_Undo,
		UPS_PackageId,
		UPS_ExternalId,
		UPS_LogTime,
		UPS_Latitude,
		UPS_Longitude,
		UPS_Comment;
	}

	/**
	 * The hasAdjustedTimes flag limits this to a single application. The first call passes the
	 * offset and the current log time to Util.addMillisToDate and stores the result through the
	 * setter, so the new time is registered as a change. Any later call, even with a different
	 * offset, does nothing.
	 */
	@Override
	public void adjustTimes(long offsetInMillis)
	{
		if(!hasAdjustedTimes())
		{
			this.setUPS_LogTime(Util.addMillisToDate(offsetInMillis, this.getUPS_LogTime()));
			setAdjustedTimes(true);
		}
	}

	@Override
	public ShipmentPod getShipmentPod() {
		return _ShipmentPod;
	}

	@Override
	public SyncBase.Table getTable() {
		return SyncBase.Table.UnknownPackageScan;
	}

	public BigDecimal getUPS_Latitude() {
		return _UPS_Latitude;
	}

	public BigDecimal getUPS_Longitude() {
		return _UPS_Longitude;
	}

	public int getUPS_ACD_Id() {
		return _UPS_ACD_Id;
	}

	public int getUPS_ACD_OFF_Id() {
		return _UPS_ACD_OFF_Id;
	}

	public boolean getUPS_Departure() {
		return _UPS_Departure;
	}

	public int getUPS_DST_Id() {
		return _UPS_DST_Id;
	}

	public String getUPS_ExternalId() {
		return _UPS_ExternalId;
	}

	public int getUPS_HUB_Id() {
		return _UPS_HUB_Id;
	}

	public int getUPS_Id() {
		return _XXX_Id;
	}

	public Date getUPS_LogTime() {
		return _UPS_LogTime;
	}

	public String getUPS_PackageId() {
		return _UPS_PackageId;
	}

	public String getUPS_Comment() {
		return _UPS_Comment;
	}

	public int getUPS_RES_Id() {
		return _UPS_RES_Id;
	}

	public int getUPS_RES_OFF_Id() {
		return _UPS_RES_OFF_Id;
	}

	public int getUPS_SHP_Id() {
		return _UPS_SHP_Id;
	}

	public boolean getUPS_Undo() {
		return _UPS_Undo;
	}

	public int getUPS_VHC_Id() {
		return _UPS_VHC_Id;
	}

	public int getUPS_VHC_OFF_Id() {
		return _UPS_VHC_OFF_Id;
	}

	/**
	 * Longitude is written before latitude, the reverse of their enum order; each value is passed
	 * with its own property number. The log time uses an overload with no default value, and both
	 * coordinates pass BigDecimal.ZERO plus an extra true argument.
	 */
	public void serializeV2(BinarySerializer serializer, SerializeMethod method, boolean wholeObject) {
		if (hasChanges(method, wholeObject))
		{
			BinarySerializer tableSerializer = new BinarySerializer();
			serializeV2StartTable(tableSerializer);

			serializeV2BasicTableData(tableSerializer, wholeObject);

			serializeV2Data(tableSerializer, PropertyNumber.UPS_SHP_Id.ordinal(), Integer.valueOf(getUPS_SHP_Id()),
					Integer.valueOf(0), wholeObject);
			serializeV2Data(tableSerializer, PropertyNumber.UPS_DST_Id.ordinal(), Integer.valueOf(getUPS_DST_Id()),
					Integer.valueOf(0), wholeObject);
			serializeV2Data(tableSerializer, PropertyNumber.UPS_HUB_Id.ordinal(), Integer.valueOf(getUPS_HUB_Id()),
					Integer.valueOf(0), wholeObject);
			serializeV2Data(tableSerializer, PropertyNumber.UPS_RES_OFF_Id.ordinal(), Integer.valueOf(getUPS_RES_OFF_Id()),
					Integer.valueOf(0), wholeObject);
			serializeV2Data(tableSerializer, PropertyNumber.UPS_RES_Id.ordinal(), Integer.valueOf(getUPS_RES_Id()),
					Integer.valueOf(0), wholeObject);
			serializeV2Data(tableSerializer, PropertyNumber.UPS_VHC_OFF_Id.ordinal(), Integer.valueOf(getUPS_VHC_OFF_Id()),
					Integer.valueOf(0), wholeObject);
			serializeV2Data(tableSerializer, PropertyNumber.UPS_VHC_Id.ordinal(), Integer.valueOf(getUPS_VHC_Id()),
					Integer.valueOf(0), wholeObject);
			serializeV2Data(tableSerializer, PropertyNumber.UPS_Departure.ordinal(), Boolean.valueOf(getUPS_Departure()),
					Boolean.valueOf(false), wholeObject);
			serializeV2Data(tableSerializer, PropertyNumber.UPS_Undo.ordinal(), Boolean.valueOf(getUPS_Undo()),
					Boolean.valueOf(false), wholeObject);
			serializeV2Data(tableSerializer, PropertyNumber.UPS_PackageId.ordinal(), getUPS_PackageId(),
					"", wholeObject);
			serializeV2Data(tableSerializer, PropertyNumber.UPS_ExternalId.ordinal(), getUPS_ExternalId(),
					"", wholeObject);
			serializeV2Data(tableSerializer, PropertyNumber.UPS_LogTime.ordinal(), getUPS_LogTime(),
					wholeObject);
			serializeV2Data(tableSerializer, PropertyNumber.UPS_Longitude.ordinal(), getUPS_Longitude(),
					BigDecimal.ZERO, wholeObject, true);
			serializeV2Data(tableSerializer, PropertyNumber.UPS_Latitude.ordinal(), getUPS_Latitude(),
					BigDecimal.ZERO, wholeObject, true);
			serializeV2Data(tableSerializer, PropertyNumber.UPS_Comment.ordinal(), getUPS_Comment(),
					"", wholeObject);
			serializeChanges(tableSerializer, method);

			serializeV2EndTable(tableSerializer);

			// Only a table that produced data items is appended to the outer serializer, so an
			// object with nothing to send adds nothing.
			if(tableSerializer.getDataItemsSerialized()>0)
				serializer.writeData(tableSerializer);
		}
	}

	@Override
	public void setShipmentPod(ShipmentPod sp) {
		_ShipmentPod = sp;
	}

	public void setUPS_Latitude(BigDecimal value)
	{
		// BigDecimal.equals also compares scale, so 1.50 replacing 1.5 counts as a change. A null
		// current value also always counts as one.
		if (_UPS_Latitude == null || _UPS_Latitude.equals(value) == false)
		{
			registerChange(PropertyNumber.UPS_Latitude.ordinal(), value);
			_UPS_Latitude = value;
			setDataChanged(true);
		}
	}

	public void setUPS_Longitude(BigDecimal value)
	{
		if (_UPS_Longitude == null || _UPS_Longitude.equals(value) == false)
		{
			registerChange(PropertyNumber.UPS_Longitude.ordinal(), value);
			_UPS_Longitude = value;
			setDataChanged(true);
		}
	}

	/**
	 * Unlike the other setters, this one registers no change, because the ACD ids have no property
	 * number. Only the data-changed flag records the edit, and serializeV2 never writes the value.
	 */
	public void setUPS_ACD_Id(int value)
	{
		if (_UPS_ACD_Id != value)
		{
			_UPS_ACD_Id = value;
			setDataChanged(true);
		}
	}

	public void setUPS_ACD_OFF_Id(int value)
	{
		if (_UPS_ACD_OFF_Id != value)
		{
			_UPS_ACD_OFF_Id = value;
			setDataChanged(true);
		}
	}

	public void setUPS_Departure(boolean value)
	{
		if (_UPS_Departure != value)
		{
			registerChange(PropertyNumber.UPS_Departure.ordinal(), value);
			_UPS_Departure = value;
			setDataChanged(true);
		}
	}

	public void setUPS_DST_Id(int value)
	{
		if (_UPS_DST_Id != value)
		{
			registerChange(PropertyNumber.UPS_DST_Id.ordinal(), value);
			_UPS_DST_Id = value;
			setDataChanged(true);
		}
	}

	public void setUPS_ExternalId(String value)
	{
		if (_UPS_ExternalId == null || _UPS_ExternalId.equals(value) == false)
		{
			registerChange(PropertyNumber.UPS_ExternalId.ordinal(), value);
			_UPS_ExternalId = value;
			setDataChanged(true);
		}
	}

	public void setUPS_HUB_Id(int value)
	{
		if (_UPS_HUB_Id != value)
		{
			registerChange(PropertyNumber.UPS_HUB_Id.ordinal(), value);
			_UPS_HUB_Id = value;
			setDataChanged(true);
		}
	}

	public void setUPS_Id(int value) {
		this.setXXX_Id(value);
	}

	public void setUPS_LogTime(Date value)
	{
		// Date.equals compares the millisecond instant, so only a different instant registers a
		// change; a null current time always does.
		if (_UPS_LogTime == null || _UPS_LogTime.equals(value) == false)
		{
			registerChange(PropertyNumber.UPS_LogTime.ordinal(), value);
			_UPS_LogTime = value;
			setDataChanged(true);
		}
	}

	public void setUPS_PackageId(String value)
	{
		if (_UPS_PackageId == null || _UPS_PackageId.equals(value) == false)
		{
			registerChange(PropertyNumber.UPS_PackageId.ordinal(), value);
			_UPS_PackageId = value;
			setDataChanged(true);
		}
	}
	public void setUPS_Comment(String value)
	{
		if (_UPS_Comment == null || _UPS_Comment.equals(value) == false)
		{
			registerChange(PropertyNumber.UPS_Comment.ordinal(), value);
			_UPS_Comment = value;
			setDataChanged(true);
		}
	}

	public void setUPS_RES_Id(int value)
	{
		if (_UPS_RES_Id != value)
		{
			registerChange(PropertyNumber.UPS_RES_Id.ordinal(), value);
			_UPS_RES_Id = value;
			setDataChanged(true);
		}
	}

	public void setUPS_RES_OFF_Id(int value)
	{
		if (_UPS_RES_OFF_Id != value)
		{
			registerChange(PropertyNumber.UPS_RES_OFF_Id.ordinal(), value);
			_UPS_RES_OFF_Id = value;
			setDataChanged(true);
		}
	}

	public void setUPS_SHP_Id(int value)
	{
		if (_UPS_SHP_Id != value)
		{
			registerChange(PropertyNumber.UPS_SHP_Id.ordinal(), value);
			_UPS_SHP_Id = value;
			setDataChanged(true);
		}
	}

	public void setUPS_Undo(boolean value)
	{
		if (_UPS_Undo != value)
		{
			registerChange(PropertyNumber.UPS_Undo.ordinal(), value);
			_UPS_Undo = value;
			setDataChanged(true);
		}
	}

	public void setUPS_VHC_Id(int value)
	{
		if (_UPS_VHC_Id != value)
		{
			registerChange(PropertyNumber.UPS_VHC_Id.ordinal(), value);
			_UPS_VHC_Id = value;
			setDataChanged(true);
		}
	}

	public void setUPS_VHC_OFF_Id(int value)
	{
		if (_UPS_VHC_OFF_Id != value)
		{
			registerChange(PropertyNumber.UPS_VHC_OFF_Id.ordinal(), value);
			_UPS_VHC_OFF_Id = value;
			setDataChanged(true);
		}
	}

	/**
	 * Strings start empty, matching the "" default that serializeV2 passes. The log time and
	 * coordinates start null, and the ints and booleans take Java's 0 and false.
	 */
	protected String _UPS_PackageId = "";
	protected String _UPS_ExternalId = "";
	protected Date _UPS_LogTime;
	protected BigDecimal _UPS_Latitude;
	protected BigDecimal _UPS_Longitude;
	protected String _UPS_Comment = "";
	protected int _UPS_SHP_Id;
	protected int _UPS_DST_Id;
	protected int _UPS_HUB_Id;
	protected int _UPS_RES_OFF_Id;
	protected int _UPS_RES_Id;
	protected int _UPS_VHC_OFF_Id;
	protected int _UPS_VHC_Id;
	protected int _UPS_ACD_OFF_Id;
	protected int _UPS_ACD_Id;
	protected boolean _UPS_Departure;
	protected boolean _UPS_Undo;

	@Override
	protected void deserializeV2(int propertyNumber, Object value)
	{
		// Numbers at or above the enum length are ignored, and None falls through the switch, so
		// unknown properties are dropped without error.
		if (propertyNumber >= PropertyNumber.values().length)
			return;

		switch (PropertyNumber.values()[propertyNumber])
		{
		case UPS_SHP_Id: 
			this.setUPS_SHP_Id((Integer) value);
			return;
		case UPS_DST_Id: 
			this.setUPS_DST_Id((Integer) value);
			return;
		case UPS_HUB_Id: 
			this.setUPS_HUB_Id((Integer) value);
			return;
		case UPS_RES_OFF_Id: 
			this.setUPS_RES_OFF_Id((Integer) value);
			return;
		case UPS_RES_Id: 
			this.setUPS_RES_Id((Integer) value);
			return;
		case UPS_VHC_OFF_Id: 
			this.setUPS_VHC_OFF_Id((Integer) value);
			return;
		case UPS_VHC_Id: 
			this.setUPS_VHC_Id((Integer) value);
			return;
		case UPS_Departure: 
			this.setUPS_Departure((Boolean) value);
			return;
		case UPS_Undo: 
			this.setUPS_Undo((Boolean) value);
			return;
		case UPS_PackageId: 
			this.setUPS_PackageId((String) value);
			return;
		case UPS_ExternalId: 
			this.setUPS_ExternalId((String) value);
			return;
		case UPS_LogTime: 
			// The log time goes through Util.newNullDateIfNull instead of a plain cast, so a null
			// incoming value is handed to that helper rather than stored directly.
			this.setUPS_LogTime(Util.newNullDateIfNull(value));
			return;
		case UPS_Longitude: 
			// Coordinates are cast straight to BigDecimal, so a value of any other type throws
			// ClassCastException here.
			this.setUPS_Longitude((BigDecimal) value);
			return;
		case UPS_Latitude: 
			this.setUPS_Latitude((BigDecimal) value);
			return;
		case UPS_Comment: 
			this.setUPS_Comment((String) value);
			return;
		}
	}    
}
