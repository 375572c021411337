/*
 * Holds one recorded location sample: resource and vehicle ids, longitude, latitude, altitude,
 * direction, speed and a timestamp, and reports itself as Table.Position. Setters for synced
 * properties register a change under the enum ordinal and mark the object changed only when the
 * value differs. The two ACD ids only mark the object changed and have no property number, so they
 * are neither serialized nor deserialized. adjustTimes shifts the timestamp once per object,
 * guarded by the base-class adjusted flag.
 */
package com.evvatro.driver.syncdata;

import com.evvatro.driver.utility.Util;

import java.math.BigDecimal;
import java.util.Date;

public class Position extends SyncBase
{
	// members
	protected int _POS_ACD_Id;
	protected int _POS_ACD_OFF_Id;
	protected int _POS_RES_Id;
	protected int _POS_VHC_Id;
	protected BigDecimal _POS_Longitude;
	protected BigDecimal _POS_Latitude;
	protected BigDecimal _POS_Altitude;
	protected Date _POS_Time;
	protected BigDecimal _POS_Direction;
	protected BigDecimal _POS_Speed;

	// enumeration containing all property numbers
	private enum PropertyNumber
	{
		/**
		 * Ordinals are the property numbers, from POS_RES_Id at 1 to POS_Time at 8; no constant
		 * exists for the ACD ids.
		 */
		None,
		POS_RES_Id,
		POS_VHC_Id,
		POS_Longitude,
		POS_Latitude,
		POS_Altitude,
		POS_Direction,
		POS_Speed,
		POS_Time
	};
	
	// constructor
	public Position()
	{
	}
	
	
	/*
	 * overriding methods
	 */
	@Override
	protected void deserializeV2(int propertyNumber, Object value)
	{
		// set value depending on the property number
		if (propertyNumber < PropertyNumber.values().length)
		{
			switch (PropertyNumber.values()[propertyNumber])
			{
				case POS_RES_Id:			setPOS_RES_Id((Integer)value); break;
				case POS_VHC_Id:			setPOS_VHC_Id((Integer)value); break;
				case POS_Longitude:			setPOS_Longitude((BigDecimal)value); break;
				case POS_Latitude:			setPOS_Latitude((BigDecimal)value); break;
				case POS_Altitude:			setPOS_Altitude((BigDecimal)value); break;
				case POS_Direction:			setPOS_Direction((BigDecimal)value); break;
				case POS_Speed:				setPOS_Speed((BigDecimal)value); break;
				// Instead of being cast to Date, the raw object goes through
				// Util.newNullDateIfNull, whose result is given to setPOS_Time.
				case POS_Time:				setPOS_Time(Util.newNullDateIfNull(value)); break;
				default:					break;
			}
		}
	}

    @Override
    public void adjustTimes(long timeDifference)
    {
	    // The guard makes repeated calls harmless: after one shift of 3600000 ms, a second call
	    // leaves the time where it is; the shift goes through setPOS_Time, so it is registered as
	    // a change.
	    if (!hasAdjustedTimes())
        {
    		// adjust time data
    		setPOS_Time(Util.addMillisToDate(timeDifference, _POS_Time));
        	setAdjustedTimes(true);
        }
    }

	
	public boolean dailyCleanup(Date now)
	{
		// the position can be removed once it no longer needs syncing
		return !isSyncRequired();
	}
	
	@Override
	public Table getTable()
	{
		return Table.Position;
	}
	
	public void serializeV2(BinarySerializer serializer, SerializeMethod serializeMethod, boolean wholeObject)
	{
		if (hasChanges(serializeMethod, wholeObject))
		{
			// create a temp serializer to check if something must be actually serialized
			BinarySerializer tempSerializer = new BinarySerializer();
			
			// start of table tag
			serializeV2StartTable(tempSerializer);
			
			// serialize basic data
			serializeV2BasicTableData(tempSerializer, wholeObject);
			
			// serialize all properties
			serializeV2Data(tempSerializer, PropertyNumber.POS_RES_Id.ordinal(), getPOS_RES_Id(), 0, wholeObject);
			serializeV2Data(tempSerializer, PropertyNumber.POS_VHC_Id.ordinal(), getPOS_VHC_Id(), 0, wholeObject);
			// The numeric measurements use BigDecimal.ZERO as their default and pass an extra true
			// argument, while the time call has no default argument.
			serializeV2Data(tempSerializer, PropertyNumber.POS_Longitude.ordinal(), getPOS_Longitude(), BigDecimal.ZERO, wholeObject, true);
			serializeV2Data(tempSerializer, PropertyNumber.POS_Latitude.ordinal(), getPOS_Latitude(), BigDecimal.ZERO, wholeObject, true);
			serializeV2Data(tempSerializer, PropertyNumber.POS_Altitude.ordinal(), getPOS_Altitude(), BigDecimal.ZERO, wholeObject, true);
			serializeV2Data(tempSerializer, PropertyNumber.POS_Direction.ordinal(), getPOS_Direction(), BigDecimal.ZERO, wholeObject, true);
			serializeV2Data(tempSerializer, PropertyNumber.POS_Speed.ordinal(), getPOS_Speed(), BigDecimal.ZERO, wholeObject, true);
			serializeV2Data(tempSerializer, PropertyNumber.POS_Time.ordinal(), getPOS_Time(), wholeObject);

			// serialize all changes
			serializeChanges(tempSerializer, serializeMethod);
			
			// end of table tag
			serializeV2EndTable(tempSerializer);

			if (tempSerializer.getDataItemsSerialized() > 0)
				serializer.writeData(tempSerializer);
		}
	}
	
	/*
	 *  access methods
	 */
	public int getPOS_ACD_Id() {
		return _POS_ACD_Id;
	}
	
	public int getPOS_ACD_OFF_Id() {
		return _POS_ACD_OFF_Id;
	}
	
	public BigDecimal getPOS_Altitude()		{ return _POS_Altitude;}
	public BigDecimal getPOS_Direction()	{ return _POS_Direction;}
	public int getPOS_Id()					{ return _XXX_Id;}
	public BigDecimal getPOS_Latitude()		{ return _POS_Latitude;}
	public BigDecimal getPOS_Longitude()	{ return _POS_Longitude;}
	public int getPOS_RES_Id()				{ return _POS_RES_Id;}
	public BigDecimal getPOS_Speed()		{ return _POS_Speed;}
	public Date getPOS_Time()				{ return _POS_Time;}
	public int getPOS_VHC_Id()				{ return _POS_VHC_Id;}
	
	/**
	 * Unlike the synced setters, this one calls no registerChange, so only the data-changed flag
	 * records the edit.
	 */
	public void setPOS_ACD_Id(int value) {
		if (_POS_ACD_Id != value) {
			_POS_ACD_Id = value;
			setDataChanged(true);
		}
	}
	
	public void setPOS_ACD_OFF_Id(int value) {
		if (_POS_ACD_OFF_Id != value) {
			_POS_ACD_OFF_Id = value;
			setDataChanged(true);
		}
	}
	
	public void setPOS_Altitude(BigDecimal value) {
		// BigDecimal.equals compares scale as well as value, so replacing 1.00 with 1.0 counts as
		// a change and is registered.
		if (_POS_Altitude == null || !_POS_Altitude.equals(value)) {
			registerChange(PropertyNumber.POS_Altitude.ordinal(), value);
			_POS_Altitude = value;
			setDataChanged(true);
		}
	}
	
	public void setPOS_Direction(BigDecimal value) {
		if (_POS_Direction == null || !_POS_Direction.equals(value)) {
			registerChange(PropertyNumber.POS_Direction.ordinal(), value);
			_POS_Direction = value;
			setDataChanged(true);
		}
	}
	
	/**
	 * The id is stored through the base-class setXXX_Id rather than under a property number of its
	 * own.
	 */
	public void setPOS_Id(int value) {
		setXXX_Id(value);
	}
	
	public void setPOS_Latitude(BigDecimal value) {
		if (_POS_Latitude == null || !_POS_Latitude.equals(value)) {
			registerChange(PropertyNumber.POS_Latitude.ordinal(), value);
			_POS_Latitude = value;
			setDataChanged(true);
		}
	}
	
	public void setPOS_Longitude(BigDecimal value) {
		if (_POS_Longitude == null || !_POS_Longitude.equals(value)) {
			registerChange(PropertyNumber.POS_Longitude.ordinal(), value);
			_POS_Longitude = value;
			setDataChanged(true);
		}
	}
	
	public void setPOS_RES_Id(int value) {
		if (_POS_RES_Id != value) {
			registerChange(PropertyNumber.POS_RES_Id.ordinal(), value);
			_POS_RES_Id = value;
			setDataChanged(true);
		}
	}
	
	public void setPOS_Speed(BigDecimal value) {
		if (_POS_Speed == null || !_POS_Speed.equals(value)) {
			registerChange(PropertyNumber.POS_Speed.ordinal(), value);
			_POS_Speed = value;
			setDataChanged(true);
		}
	}
	
	public void setPOS_Time(Date value) {
		// Date.equals compares millisecond values, so a time shifted by adjustTimes registers a
		// change unless the difference is 0.
		if (_POS_Time == null || !_POS_Time.equals(value)) {
			registerChange(PropertyNumber.POS_Time.ordinal(), value);
			_POS_Time = value;
			setDataChanged(true);
		}
	}
	
	public void setPOS_VHC_Id(int value) {
		if (_POS_VHC_Id != value) {
			registerChange(PropertyNumber.POS_VHC_Id.ordinal(), value);
			_POS_VHC_Id = value;
			setDataChanged(true);
		}
	}
}
