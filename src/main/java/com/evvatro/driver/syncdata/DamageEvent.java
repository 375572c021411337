/*
 * Holds one DamageEvent row for sync: a name, a description, a sort order and two flags, with the
 * id read from the inherited _XXX_Id and set through setXXX_Id. Each setter checks the stored
 * value and, only on a real change, records it with registerChange and marks the object dirty.
 * serializeV2 later writes the row into a binary stream, and deserializeV2 maps incoming property
 * numbers back onto the same setters. Property numbers are PropertyNumber ordinals, so both
 * directions depend on the enum's order.
 */
package com.evvatro.driver.syncdata;

public class DamageEvent extends SyncBase {

	/**
	 * Ordinals are the property numbers used by serializeV2, registerChange and deserializeV2.
	 * None takes ordinal 0, so real properties start at 1: DAE_Name is 1 and DAE_ForceReason is 6.
	 * Inserting or reordering constants renumbers every later property.
	 */
	private enum PropertyNumber {
		None,
		DAE_Name,
		DAE_Descr,
		DAE_Order,
		DAE_Active,
		DAE_Id,
		DAE_ForceReason
	}

	protected int _DAE_Id;

	protected String _DAE_Name;
	protected String _DAE_Descr;
	protected int _DAE_Order;
	protected boolean _DAE_Active;
	protected boolean _DAE_ForceReason;

	public int getDAE_Id() {
		return _XXX_Id;
	}

	public String getDAE_Name() {
		return _DAE_Name;
	}

	public String getDAE_Descr() {
		return _DAE_Descr;
	}

	public int getDAE_Order() {
		return _DAE_Order;
	}

	public boolean getDAE_Active() {
		return _DAE_Active;
	}

	public boolean getDAE_ForceReason() {
		return _DAE_ForceReason;
	}
	
	@Override
	public Table getTable() {
		return Table.DamageEvent;
	}

	public void serializeV2(BinarySerializer s, SerializeMethod method, boolean wholeObject) {

		if (hasChanges(method, wholeObject)) {
			// The table is built in a separate serializer so that nothing reaches s unless at
			// least one data item was written, which the check at the end tests.
			final BinarySerializer s2 = new BinarySerializer();

			serializeV2StartTable(s2);
			serializeV2BasicTableData(s2, wholeObject);
			serializeV2Data(s2, PropertyNumber.DAE_Name.ordinal(), getDAE_Name(), "", wholeObject);
			serializeV2Data(s2, PropertyNumber.DAE_Descr.ordinal(), getDAE_Descr(), "", wholeObject);
			serializeV2Data(s2, PropertyNumber.DAE_Order.ordinal(), getDAE_Order(), 0, wholeObject);
			serializeV2Data(s2, PropertyNumber.DAE_Active.ordinal(), getDAE_Active(), false, wholeObject);
			serializeV2Data(s2, PropertyNumber.DAE_ForceReason.ordinal(), getDAE_ForceReason(), false, wholeObject);

			serializeChanges(s2, method);
			serializeV2EndTable(s2);

			if (s2.getDataItemsSerialized() > 0) s.writeData(s2);
		}
	}

	public void setDAE_Id (int id) {
		setXXX_Id(id);
	}

	// NOTE: When adding a property setter, do not forget to add deserialize
	// get/set property code.

	public void setDAE_Name (String value) {

		// A null stored value never matches, so the first assignment is always recorded, even when
		// value is also null.
		if (_DAE_Name != null && _DAE_Name.equals(value)) return;

		registerChange(PropertyNumber.DAE_Name.ordinal(), value);
		_DAE_Name = value;
		setDataChanged(true);
	}

	public void setDAE_Descr (String value) {

		if (_DAE_Descr != null && _DAE_Descr.equals(value)) return;

		registerChange(PropertyNumber.DAE_Descr.ordinal(), value);
		_DAE_Descr = value;
		setDataChanged(true);
	}

	public void setDAE_Order (int value) {

		if (_DAE_Order != value) {

			registerChange(PropertyNumber.DAE_Order.ordinal(), value);
			_DAE_Order = value;
			setDataChanged(true);
		}
	}

	public void setDAE_Active (boolean value) {

		if (_DAE_Active != value) {

			registerChange(PropertyNumber.DAE_Active.ordinal(), value);
			_DAE_Active = value;
			setDataChanged(true);
		}
	}

	public void setDAE_ForceReason (boolean value) {

		if (_DAE_ForceReason != value) {

			registerChange(PropertyNumber.DAE_ForceReason.ordinal(), value);
			_DAE_ForceReason = value;
			setDataChanged(true);
		}
	}

	@Override
	protected void deserializeV2(int propNum, Object v) {

		// Ordinals past the end of the enum are ignored, and None falls to the default branch,
		// which does nothing.
		if (propNum >= PropertyNumber.values().length) return;

		switch (PropertyNumber.values()[propNum]) {

			case DAE_Id:
				setDAE_Id((Integer) v);
				break;

			case DAE_Name:
				setDAE_Name((String) v);
				break;

			case DAE_Descr:
				setDAE_Descr((String) v);
				break;

			case DAE_Order:
				setDAE_Order((Integer) v);
				break;

			case DAE_Active:
				setDAE_Active((Boolean) v);
				break;

			case DAE_ForceReason:
				setDAE_ForceReason((Boolean) v);
				break;

			default:
				break;
		}
	}

	@Override
	public void adjustTimes(long diffTime) {
	}

	/**
	 * Returns the name, which is null until setDAE_Name is called because the field has no
	 * initializer.
	 */
	@Override
	public String toString() {
		return _DAE_Name;
	}
}
