/*
 * Holds one logged reading (resource, vehicle, logger, value and time) as a record that syncs
 * through the shared binary format. Each setter writes only when the value really differs, and
 * most also call registerChange with the property's enum ordinal before marking the record as
 * changed. serializeV2 builds a separate table block, writes each property under its ordinal,
 * appends the registered changes and attaches the block to the caller's serializer only if
 * something was written. deserializeV2 maps incoming ordinals back to the same setters, so a
 * loaded record passes through the same change tracking.
 */
package com.evvatro.driver.syncdata;

import com.evvatro.driver.utility.Util;

import java.math.BigDecimal;
import java.util.Date;

public class LogData extends SyncBase {

	/**
	 * The ordinals are the property numbers used on the wire: None takes 0, so LDA_RES_Id is 1 and
	 * LDA_Time is 5. Reordering or inserting entries changes the meaning of stored data.
	 */
	private enum PropertyNumber {
		None, LDA_RES_Id, LDA_VHC_Id, LDA_Logger, LDA_Value, LDA_Time
	}

	protected int _LDA_ACD_Id;
	protected int _LDA_ACD_OFF_Id;
	protected int _LDA_Logger;
	protected int _LDA_RES_Id;
	protected Date _LDA_Time;
	protected int _LDA_VHC_Id;
	protected BigDecimal _LDA_Value;

	@Override
	public void adjustTimes(long offset) {
		// The flag makes the shift happen once, so calling this twice with an offset of 3600000
		// moves the time by one hour, not two.
		if (!hasAdjustedTimes()) {
			setLDA_Time(Util.addMillisToDate(offset, getLDA_Time()));
			setAdjustedTimes(true);
		}
	}	
	
	/**
	 * The record counts as removable as soon as it has nothing left to sync; the result comes only
	 * from isSyncRequired.
	 */
	public boolean dailyCleanup(Date oldestDate) {
		return !isSyncRequired();
	}	

	public int getLDA_ACD_Id() {
		return	_LDA_ACD_Id;
	}

	public int getLDA_ACD_OFF_Id() {
		return	_LDA_ACD_OFF_Id;
	}
	public int getLDA_Id() {
		return _XXX_Id;
	}

	public int getLDA_Logger() {
		return	_LDA_Logger;
	}

	public int getLDA_RES_Id() {
		return	_LDA_RES_Id;
	}

	public Date getLDA_Time() {
		return	_LDA_Time;
	}

	public BigDecimal getLDA_Value() {
		return	_LDA_Value;
	}

	public int getLDA_VHC_Id() {
		return	_LDA_VHC_Id;
	}

	@Override
	public com.evvatro.driver.syncdata.SyncBase.Table getTable() {
		return com.evvatro.driver.syncdata.SyncBase.Table.LogData;
	}

	public void serializeV2(BinarySerializer serializer, SerializeMethod serializeMethod,
			boolean allData) {
		
		// Returns early when there is nothing to send for this method, before any table block is
		// allocated.
		if (!hasChanges(serializeMethod, allData))
			return;
		BinarySerializer tableSerializer = new BinarySerializer();
		serializeV2StartTable(tableSerializer);
		serializeV2BasicTableData(tableSerializer, allData);

		serializeV2Data(tableSerializer, PropertyNumber.LDA_RES_Id.ordinal(), getLDA_RES_Id(), 0, allData);
		serializeV2Data(tableSerializer, PropertyNumber.LDA_VHC_Id.ordinal(), getLDA_VHC_Id(), 0, allData);
		serializeV2Data(tableSerializer, PropertyNumber.LDA_Logger.ordinal(), getLDA_Logger(), 0, allData);
		serializeV2Data(tableSerializer, PropertyNumber.LDA_Value.ordinal(), getLDA_Value(),
				BigDecimal.ZERO, allData, false);
		serializeV2Data(tableSerializer, PropertyNumber.LDA_Time.ordinal(), getLDA_Time(), allData);
		
		serializeChanges(tableSerializer, serializeMethod);
		
		serializeV2EndTable(tableSerializer);
		// A block with no data items is dropped, so an unchanged record adds nothing to the outer
		// serializer.
		if (tableSerializer.getDataItemsSerialized() > 0)
			serializer.writeData(tableSerializer);
	}

	public void setLDA_ACD_Id(int value) {
		if (_LDA_ACD_Id != value) {
			_LDA_ACD_Id = value;
			setDataChanged(true);
		}
	}

	public void setLDA_ACD_OFF_Id(int value) {
		if (_LDA_ACD_OFF_Id != value) {
			_LDA_ACD_OFF_Id = value;
			setDataChanged(true);
		}
	}

	public void setLDA_Id(int value) {
		setXXX_Id(value);
	}

	public void setLDA_Logger(int value) {
		if (_LDA_Logger != value) {
			registerChange(PropertyNumber.LDA_Logger.ordinal(), value);			
			_LDA_Logger = value;
			setDataChanged(true);
		}
	}

	public void setLDA_RES_Id(int value) {
		if (_LDA_RES_Id != value) {
			registerChange(PropertyNumber.LDA_RES_Id.ordinal(), value);
			_LDA_RES_Id = value;
			setDataChanged(true);
		}
	}

	public void setLDA_Time(Date value) {
		// A null current time never matches, so setting null over null still registers a change
		// and marks the record dirty.
		if (_LDA_Time != null && _LDA_Time.equals(value))
			return;
		registerChange(PropertyNumber.LDA_Time.ordinal(), value);
		_LDA_Time = value;
		setDataChanged(true);
	}

	public void setLDA_Value(BigDecimal value) {
		if (_LDA_Value != null && _LDA_Value.equals(value))
			return;
		registerChange(PropertyNumber.LDA_Value.ordinal(), value);
		_LDA_Value = value;
		setDataChanged(true);
	}

	public void setLDA_VHC_Id(int value) {
		if (_LDA_VHC_Id != value) {
			registerChange(PropertyNumber.LDA_VHC_Id.ordinal(), value);			
			_LDA_VHC_Id = value;
			setDataChanged(true);
		}
	}

	@Override
	protected void deserializeV2(int propertyNumber, Object value) {
		// Property numbers past the enum are ignored, so data with newer properties loads without
		// failing.
		if (propertyNumber >= PropertyNumber.values().length)
			return;
		
		PropertyNumber propNum = PropertyNumber.values()[propertyNumber];
		
		switch (propNum) {
		case LDA_RES_Id:
			setLDA_RES_Id((Integer)value);
			break;
		case LDA_VHC_Id:
			setLDA_VHC_Id((Integer)value);
			break;
		case LDA_Logger:
			setLDA_Logger((Integer)value);
			break;
		case LDA_Value:
			setLDA_Value((BigDecimal)value);
			break;
		case LDA_Time:
			// The time goes through the Util helper instead of a direct cast, unlike the other
			// properties.
			setLDA_Time(Util.newNullDateIfNull(value));
			break;
		default:
			break;
		}
	}

}
