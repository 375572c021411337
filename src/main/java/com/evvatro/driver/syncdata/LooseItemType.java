/*
 * Holds a loose item type: an id, a display order, a name and an active flag, synced through the
 * binary format. Setters register a change by enum ordinal and mark the record dirty only when the
 * value differs. serializeV2 writes the properties into a table block that is attached only if it
 * received data, and deserializeV2 applies incoming values through the same setters. LooseItem
 * copies its id, name and order from this type.
 */
package com.evvatro.driver.syncdata;

public class LooseItemType extends SyncBase {

	/**
	 * The ordinals are the serialized property numbers (LIT_Id is 1, LIT_Active is 4), so the
	 * order must not change.
	 */
	private enum PropertyNumber {
		None, LIT_Id, LIT_Order, LIT_Name, LIT_Active
	}

	
	protected String _LIT_Name = "";
	protected int _LIT_Order;
	/**
	 * A new type starts active, which matches the default of true passed for LIT_Active in
	 * serializeV2.
	 */
	protected boolean _LIT_Active = true;

	public int getLIT_Id() {
		return _XXX_Id;
	}

	public int getLIT_Order() {
		return	_LIT_Order;
	}

	public String getLIT_Name() {
		return	_LIT_Name;
	}
	
	public boolean getLIT_Active() {
		return	_LIT_Active;
	}
	
	@Override
	public com.evvatro.driver.syncdata.SyncBase.Table getTable() {
		return com.evvatro.driver.syncdata.SyncBase.Table.LooseItemType;
	}

	
	public void serializeV2(BinarySerializer serializer, SerializeMethod serializeMethod,
			boolean allData) {
		
		if (!hasChanges(serializeMethod, allData))
			return;
		
		BinarySerializer tableSerializer = new BinarySerializer();
		serializeV2StartTable(tableSerializer);
		serializeV2BasicTableData(tableSerializer, allData);

		serializeV2Data(tableSerializer, PropertyNumber.LIT_Id.ordinal(), getLIT_Id(), 0, allData);
		serializeV2Data(tableSerializer, PropertyNumber.LIT_Order.ordinal(), getLIT_Order(), 0, allData);
		serializeV2Data(tableSerializer, PropertyNumber.LIT_Name.ordinal(), getLIT_Name(), "", allData);
		serializeV2Data(tableSerializer, PropertyNumber.LIT_Active.ordinal(), getLIT_Active(), true, allData);
		
		serializeChanges(tableSerializer, serializeMethod);
		
		serializeV2EndTable(tableSerializer);
		if (tableSerializer.getDataItemsSerialized() > 0)
			serializer.writeData(tableSerializer);
	}
	
	public void setLIT_Id(int value) {
		setXXX_Id(value);
	}
	
	public void setLIT_Order(int value) {
		if (_LIT_Order != value) {
			registerChange(PropertyNumber.LIT_Order.ordinal(), value);			
			_LIT_Order = value;
			setDataChanged(true);
		}
	}

	public void setLIT_Name(String value) {
		// Null-safe: null to null is no change, while null to "A" or "A" to null registers one.
		if (_LIT_Name == null ? value != null : !_LIT_Name.equals(value)) {
			registerChange(PropertyNumber.LIT_Name.ordinal(), value);			
			_LIT_Name = value;
			setDataChanged(true);
		}
	}
	
	public void setLIT_Active(boolean value) {
		if (_LIT_Active != value) {
			registerChange(PropertyNumber.LIT_Active.ordinal(), value);			
			_LIT_Active = value;
			setDataChanged(true);
		}
	}
	
	@Override
	protected void deserializeV2(int propertyNumber, Object value) {
		// Numbers beyond the enum are skipped. None (0) matches no case and is ignored.
		if (propertyNumber >= PropertyNumber.values().length)
			return;
		
		PropertyNumber prop = PropertyNumber.values()[propertyNumber];

		switch (prop) {
		case LIT_Id:
			setLIT_Id((Integer)value);
			break;
		case LIT_Order:
			setLIT_Order((Integer)value);
			break;
		case LIT_Name:
			setLIT_Name((String)value);
			break;
		case LIT_Active:
			setLIT_Active((Boolean)value);
			break;
		}
	}
	
	@Override
	public String toString() {
		return _LIT_Name;
	}

	@Override
	public void adjustTimes(long offset) {
		// No date/time field, just do nothing
	}	

}
