/*
 * Holds one time failure reason record for sync: the id in the inherited _XXX_Id plus two flags, a
 * name and a description, ordered by name when compared. The constructor sets the flags and
 * strings to the same false and "" values that serializeV2 passes as defaults. Setters register
 * each real change by property number, and deserializeV2 routes incoming numbers through them.
 * serializeV2 writes into a nested table serializer that reaches the outer one only when it holds
 * data items.
 */
package com.evvatro.driver.syncdata;

public class TimeFailureReason extends SyncBase {
	private boolean _TFR_AvailableInMobileDevice;
	private boolean _TFR_Active;
	private String _TFR_Name;
	private String _TFR_Description;

	/**
	 * Ordinals are the property numbers, with None at 0, so TFR_Id is 1 and is written explicitly
	 * by serializeV2. Reordering constants renumbers every later property on both the write and
	 * read side.
	 */
	private enum PropertyNumber {
		None,
		TFR_Id,
		TFR_AvailableInMobileDevice,
		TFR_Active,
		TFR_Name,
		TFR_Description;
	}

	public TimeFailureReason()
	{
		_TFR_AvailableInMobileDevice = false;
		_TFR_Active = false;
		_TFR_Name = "";
		_TFR_Description = "";
	}

	@Override
	public void adjustTimes(long offsetInMillis) {
		// Time failure reason table has no date data to adjust.
	}	

	/**
	 * The argument is cast, so comparing against any other SyncBase subtype throws
	 * ClassCastException. Ordering uses String.compareTo on names, which is case-sensitive, so
	 * "Zeta" sorts before "alpha".
	 */
	@Override
	public int compareTo(SyncBase b)
	{
		TimeFailureReason timeFailureReasonB = (TimeFailureReason) b;
		return _TFR_Name.compareTo(timeFailureReasonB._TFR_Name);
	}

	public int getTFR_Id() {
		return _XXX_Id;
	}

	public boolean getTFR_AvailableInMobileDevice() {
		return _TFR_AvailableInMobileDevice;
	}

	public boolean getTFR_Active() {
		return _TFR_Active;
	}

	public String getTFR_Name() {
		return _TFR_Name;
	}

	public String getTFR_Description() {
		return _TFR_Description;
	}

	@Override
	public SyncBase.Table getTable() {
		return SyncBase.Table.TimeFailureReason;
	}

	/**
	 * Writes TFR_Id first, then each field with its default (0, false or ""), followed by the
	 * recorded changes and the end marker. The nested serializer is appended to the outer one only
	 * when getDataItemsSerialized is above 0.
	 */
	public void serializeV2(BinarySerializer serializer, SerializeMethod method, boolean wholeObject) {
		if (hasChanges(method, wholeObject))
		{
			BinarySerializer tableSerializer = new BinarySerializer();
			serializeV2StartTable(tableSerializer);

			serializeV2BasicTableData(tableSerializer, wholeObject);


			serializeV2Data(tableSerializer, PropertyNumber.TFR_Id.ordinal(), Integer.valueOf(getTFR_Id()),
					Integer.valueOf(0), wholeObject);
			serializeV2Data(tableSerializer, PropertyNumber.TFR_AvailableInMobileDevice.ordinal(), Boolean.valueOf(getTFR_AvailableInMobileDevice()),
					Boolean.valueOf(false), wholeObject);
			serializeV2Data(tableSerializer, PropertyNumber.TFR_Active.ordinal(), Boolean.valueOf(getTFR_Active()),
					Boolean.valueOf(false), wholeObject);
			serializeV2Data(tableSerializer, PropertyNumber.TFR_Name.ordinal(), getTFR_Name(),
					"", wholeObject);
			serializeV2Data(tableSerializer, PropertyNumber.TFR_Description.ordinal(), getTFR_Description(),
					"", wholeObject);
			serializeChanges(tableSerializer, method);

			serializeV2EndTable(tableSerializer);
			if(tableSerializer.getDataItemsSerialized()>0)
				serializer.writeData(tableSerializer);
		}
	}

	public void setTFR_Id(int value) {
		this.setXXX_Id(value);
	}

	public void setTFR_AvailableInMobileDevice(boolean value)
	{
		if (_TFR_AvailableInMobileDevice != value)
		{
			registerChange(PropertyNumber.TFR_AvailableInMobileDevice.ordinal(), value);
			_TFR_AvailableInMobileDevice = value;
			setDataChanged(true);
		}
	}

	public void setTFR_Active(boolean value)
	{
		if (_TFR_Active != value)
		{
			registerChange(PropertyNumber.TFR_Active.ordinal(), value);
			_TFR_Active = value;
			setDataChanged(true);
		}
	}

	public void setTFR_Name(String value)
	{
		if (_TFR_Name == null || _TFR_Name.equals(value) == false)
		{
			registerChange(PropertyNumber.TFR_Name.ordinal(), value);
			_TFR_Name = value;
			setDataChanged(true);
		}
	}

	public void setTFR_Description(String value)
	{
		if (_TFR_Description == null || _TFR_Description.equals(value) == false)
		{
			registerChange(PropertyNumber.TFR_Description.ordinal(), value);
			_TFR_Description = value;
			setDataChanged(true);
		}
	}

	@Override
	protected void deserializeV2(int propertyNumber, Object value)
	{
		// Numbers at or above the enum length are ignored, so unknown higher numbers are dropped,
		// and None falls through the switch without effect.
		if (propertyNumber >= PropertyNumber.values().length)
			return;

		switch (PropertyNumber.values()[propertyNumber])
		{
		case TFR_Id: 
			this.setTFR_Id((Integer) value);
			return;
		case TFR_Name: 
			this.setTFR_Name((String) value);
			return;
		case TFR_Description: 
			this.setTFR_Description((String) value);
			return;
		case TFR_AvailableInMobileDevice: 
			this.setTFR_AvailableInMobileDevice((Boolean) value);
			return;
		case TFR_Active: 
			this.setTFR_Active((Boolean) value);
			return;
		}
	}    

	@Override
	public String toString() {
		return getTFR_Name();
	}	
}
