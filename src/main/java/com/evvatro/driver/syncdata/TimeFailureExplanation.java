/*
 * Holds one time failure explanation record for sync: four integer references and a free-text
 * comment, changed only through setters that record each real change by property number.
 * serializeV2 writes the record into its own table serializer and appends it to the outer
 * serializer only when items were written. deserializeV2 maps incoming property numbers back onto
 * the same setters, so loaded values are tracked the same way as local edits.
 */
package com.evvatro.driver.syncdata;

public class TimeFailureExplanation extends SyncBase {

	/**
	 * Ordinals are the property numbers used by both serializeV2 and deserializeV2, with None
	 * holding 0 so TFE_RES_Id is 1. Inserting or reordering constants renumbers everything after
	 * it. The record id has no entry here and lives in the inherited _XXX_Id.
	 */
	public enum PropertyNumber {
		None,
		TFE_RES_Id,
		TFE_VHC_Id,
		TFE_SHI_Id,
		TFE_TFR_Id,
		TFE_Comment;
	}

	public int getTFE_RES_Id() {
		return _TFE_RES_Id;
	}

	public int getTFE_VHC_Id() {
		return _TFE_VHC_Id;
	}

	public int getTFE_SHI_Id() {
		return _TFE_SHI_Id;
	}

	public int getTFE_TFR_Id() {
		return _TFE_TFR_Id;
	}

	public int getTFE_Id() {
		return _XXX_Id;
	}

	public String getTFE_Comment() {
		return _TFE_Comment;
	}

	@Override
	public SyncBase.Table getTable() {
		return SyncBase.Table.TimeFailureExplanation;
	}

	/**
	 * The table is built in a separate serializer so an empty result can be dropped: if
	 * getDataItemsSerialized is 0 after the end marker, nothing reaches the outer serializer. Each
	 * field is passed with 0 or "" as its default.
	 */
	public void serializeV2(BinarySerializer serializer, SerializeMethod method, boolean wholeObject) {
		if (hasChanges(method, wholeObject)) {
			BinarySerializer tableSerializer = new BinarySerializer();
			serializeV2StartTable(tableSerializer);

			serializeV2BasicTableData(tableSerializer, wholeObject);

			serializeV2Data(tableSerializer, PropertyNumber.TFE_RES_Id.ordinal(), Integer.valueOf(getTFE_RES_Id()),
					Integer.valueOf(0), wholeObject);
			serializeV2Data(tableSerializer, PropertyNumber.TFE_VHC_Id.ordinal(), Integer.valueOf(getTFE_VHC_Id()),
					Integer.valueOf(0), wholeObject);
			serializeV2Data(tableSerializer, PropertyNumber.TFE_SHI_Id.ordinal(), Integer.valueOf(getTFE_SHI_Id()),
					Integer.valueOf(0), wholeObject);
			serializeV2Data(tableSerializer, PropertyNumber.TFE_TFR_Id.ordinal(), Integer.valueOf(getTFE_TFR_Id()),
					Integer.valueOf(0), wholeObject);
			serializeV2Data(tableSerializer, PropertyNumber.TFE_Comment.ordinal(), getTFE_Comment(),
					"", wholeObject);

			serializeChanges(tableSerializer, method);

			serializeV2EndTable(tableSerializer);

			if(tableSerializer.getDataItemsSerialized()>0)
				serializer.writeData(tableSerializer);
		}
	}

	public void setTFE_Id(int value) {
		this.setXXX_Id(value);
	}

	public void setTFE_RES_Id(int value)
	{
		if (_TFE_RES_Id != value)
		{
			registerChange(PropertyNumber.TFE_RES_Id.ordinal(), value);
			_TFE_RES_Id = value;
			setDataChanged(true);
		}
	}

	public void setTFE_VHC_Id(int value)
	{
		if (_TFE_VHC_Id != value)
		{
			registerChange(PropertyNumber.TFE_VHC_Id.ordinal(), value);
			_TFE_VHC_Id = value;
			setDataChanged(true);
		}
	}

	public void setTFE_SHI_Id(int value)
	{
		if (_TFE_SHI_Id != value)
		{
			registerChange(PropertyNumber.TFE_SHI_Id.ordinal(), value);
			_TFE_SHI_Id = value;
			setDataChanged(true);
		}
	}

	public void setTFE_TFR_Id(int value)
	{
		if (_TFE_TFR_Id != value)
		{
			registerChange(PropertyNumber.TFE_TFR_Id.ordinal(), value);
			_TFE_TFR_Id = value;
			setDataChanged(true);
		}
	}

	public void setTFE_Comment(String value)
	{
		// A null current comment counts as different from any value, so even setting null over
		// null registers a change.
		if (_TFE_Comment == null || _TFE_Comment.equals(value) == false)
		{
			registerChange(PropertyNumber.TFE_Comment.ordinal(), value);
			_TFE_Comment = value;
			setDataChanged(true);
		}
	}

	protected int _TFE_RES_Id;
	protected int _TFE_VHC_Id;
	protected int _TFE_SHI_Id;
	protected int _TFE_TFR_Id;
	protected String _TFE_Comment;

	@Override
	protected void deserializeV2(int propertyNumber, Object value)
	{
		if (propertyNumber >= PropertyNumber.values().length)
			return;

		switch (PropertyNumber.values()[propertyNumber])
		{
		case TFE_RES_Id: 
			this.setTFE_RES_Id((Integer) value);
			return;
		case TFE_VHC_Id: 
			this.setTFE_VHC_Id((Integer) value);
			return;
		case TFE_SHI_Id: 
			this.setTFE_SHI_Id((Integer) value);
			return;
		case TFE_TFR_Id: 
			this.setTFE_TFR_Id((Integer) value);
			return;
		case TFE_Comment: 
			this.setTFE_Comment((String) value);
			return;
		}
	}    

	@Override
	public String toString() {
		return _TFE_Comment;
	}	
}
