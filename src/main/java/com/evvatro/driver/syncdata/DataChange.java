/*
 * Holds one recorded property change: the sync object and table it belongs to, the property number
 * as an int, the value, and a flag that says whether serialization was tried. Every field can be
 * replaced through its setter after construction.
 */
package com.evvatro.driver.syncdata;

public class DataChange {

	private SyncBase _dataObject;
	private int _propertyNumber;
	private SyncBase.Table _table;
	private Object _value;
	/**
	 * Starts false, Java's default for booleans, until setSerializeAttemptMade is called.
	 */
	private boolean _serializeAttemptMade;

	public DataChange(SyncBase dataObject, SyncBase.Table table, int propertyNumber, Object value) {
		_table = table;
		_propertyNumber = propertyNumber;
		_value = value;
		_dataObject = dataObject;
	}
	
	public SyncBase getDataObject() {
		return _dataObject;
	}

	public int getPropertyNumber() {
		return _propertyNumber;
	}

	public SyncBase.Table getTable() {
		return _table;
	}

	public Object getValue() {
		return _value;
	}

	public void setDataObject(SyncBase dataObject) {
		_dataObject = dataObject;
	}

	public void setPropertyNumber(int propertyNumber) {
		this._propertyNumber = propertyNumber;
	}
	
	public void setSerializeAttemptMade(boolean value) {
		_serializeAttemptMade = value;
	}

	public void setTable(SyncBase.Table table) {
		this._table = table;
	}
	
	public void setValue(Object value) {
		this._value = value;
	}
	
	public boolean wasSerializeAttemptMade() {
		return _serializeAttemptMade;
	}
}
