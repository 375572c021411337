/*
 * Holds one DamageReason row: a name, a description, a sort order and an active flag, with the id
 * kept in the inherited _XXX_Id through setXXX_Id. Setters record only real changes, through
 * registerChange and setDataChanged. serializeV2 writes the row into a temporary serializer and
 * copies it into the caller's only when it received data. deserializeV2 feeds incoming values back
 * through the setters by PropertyNumber ordinal.
 */
package com.evvatro.driver.syncdata;

public class DamageReason extends SyncBase {

	/**
	 * None holds ordinal 0, so DAR_Id is property 1 and DAR_Active is 5; the enum order is the
	 * numbering used in both directions.
	 */
	private enum PropertyNumber {
		None,
		DAR_Id,
		DAR_Name,
		DAR_Descr,
		DAR_Order,
		DAR_Active
	}

	protected int _DAR_Id;

	protected String _DAR_Name;
	protected String _DAR_Descr;
	protected int _DAR_Order;
	protected boolean _DAR_Active;

	public int getDAR_Id() {
		return _XXX_Id;
	}

	public String getDAR_Name() {
		return _DAR_Name;
	}

	public String getDAR_Descr() {
		return _DAR_Descr;
	}

	public int getDAR_Order() {
		return _DAR_Order;
	}

	public boolean getDAR_Active() {
		return _DAR_Active;
	}
	
	@Override
	public Table getTable() {
		return Table.DamageReason;
	}

	public void serializeV2(BinarySerializer s, SerializeMethod method, boolean wholeObject) {

		if (hasChanges(method, wholeObject)) {
			final BinarySerializer s2 = new BinarySerializer();

			serializeV2StartTable(s2);
			serializeV2BasicTableData(s2, wholeObject);
			// The fourth argument is the default passed to serializeV2Data for each property: ""
			// for text, 0 for the order and false for the flag.
			serializeV2Data(s2, PropertyNumber.DAR_Name.ordinal(), getDAR_Name(), "", wholeObject);
			serializeV2Data(s2, PropertyNumber.DAR_Descr.ordinal(), getDAR_Descr(), "", wholeObject);
			serializeV2Data(s2, PropertyNumber.DAR_Order.ordinal(), getDAR_Order(), 0, wholeObject);
			serializeV2Data(s2, PropertyNumber.DAR_Active.ordinal(), getDAR_Active(), false, wholeObject);

			serializeChanges(s2, method);
			serializeV2EndTable(s2);

			if (s2.getDataItemsSerialized() > 0) s.writeData(s2);
		}
	}

	public void setDAR_Id (int id) {
		setXXX_Id(id);
	}

	// NOTE: When adding a property setter, do not forget to add deserialize
	// get/set property code.

	public void setDAR_Name (String value) {

		if (_DAR_Name != null && _DAR_Name.equals(value)) return;

		registerChange(PropertyNumber.DAR_Name.ordinal(), value);
		_DAR_Name = value;
		setDataChanged(true);
	}

	public void setDAR_Descr (String value) {

		// Compared with equals, so an equal String held in a different instance is not a change,
		// while a null stored value always counts as one.
		if (_DAR_Descr != null && _DAR_Descr.equals(value)) return;

		registerChange(PropertyNumber.DAR_Descr.ordinal(), value);
		_DAR_Descr = value;
		setDataChanged(true);
	}

	public void setDAR_Order (int value) {

		if (_DAR_Order != value) {

			registerChange(PropertyNumber.DAR_Order.ordinal(), value);
			_DAR_Order = value;
			setDataChanged(true);
		}
	}

	public void setDAR_Active (boolean value) {

		if (_DAR_Active != value) {

			registerChange(PropertyNumber.DAR_Active.ordinal(), value);
			_DAR_Active = value;
			setDataChanged(true);
		}
	}

	@Override
	protected void deserializeV2(int propNum, Object v) {

		if (propNum >= PropertyNumber.values().length) return;

		switch (PropertyNumber.values()[propNum]) {

			// The cast follows the property type. The id goes through setDAR_Id to setXXX_Id
			// rather than through registerChange in this class.
			case DAR_Id:
				setDAR_Id((Integer) v);
				break;

			case DAR_Name:
				setDAR_Name((String) v);
				break;

			case DAR_Descr:
				setDAR_Descr((String) v);
				break;

			case DAR_Order:
				setDAR_Order((Integer) v);
				break;

			case DAR_Active:
				setDAR_Active((Boolean) v);
				break;

			default:
				break;
		}
	}

	@Override
	public void adjustTimes(long diffTime) {
	}

	@Override
	public String toString() {
		return _DAR_Name;
	}
}
