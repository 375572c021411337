/*
 * Holds one DamageTypeEvent row that links two int ids, DTE_DAT_Id and DTE_DAE_Id, with its own id
 * kept in the inherited _XXX_Id. Setters register only actual changes and flag the object dirty.
 * serializeV2 writes the id and both links, and deserializeV2 maps PropertyNumber ordinals back to
 * the setters.
 */
package com.evvatro.driver.syncdata;

public class DamageTypeEvent extends SyncBase {

	private enum PropertyNumber {
		None,
		DTE_Id,
		DTE_DAT_Id,
		DTE_DAE_Id
	}

	protected int _DTE_Id;

	protected int _DTE_DAT_Id;
	protected int _DTE_DAE_Id;

	public int getDTE_Id() {
		return _XXX_Id;
	}

	public int getDTE_DAT_Id() {
		return _DTE_DAT_Id;
	}

	public int getDTE_DAE_Id() {
		return _DTE_DAE_Id;
	}
	
	@Override
	public Table getTable() {
		return Table.DamageTypeEvent;
	}

	public void serializeV2(BinarySerializer s, SerializeMethod method, boolean wholeObject) {

		if (hasChanges(method, wholeObject)) {
			final BinarySerializer s2 = new BinarySerializer();

			serializeV2StartTable(s2);
			serializeV2BasicTableData(s2, wholeObject);
			// The id is written as property 1, which is DTE_Id's ordinal, with a default of 0,
			// followed by the two link ids.
			serializeV2Data(s2, PropertyNumber.DTE_Id.ordinal(), getDTE_Id(), 0, wholeObject);
			serializeV2Data(s2, PropertyNumber.DTE_DAT_Id.ordinal(), getDTE_DAT_Id(), 0, wholeObject);
			serializeV2Data(s2, PropertyNumber.DTE_DAE_Id.ordinal(), getDTE_DAE_Id(), 0, wholeObject);

			serializeChanges(s2, method);
			serializeV2EndTable(s2);

			if (s2.getDataItemsSerialized() > 0) s.writeData(s2);
		}
	}

	public void setDTE_Id (int id) {
		setXXX_Id(id);
	}

	// NOTE: When adding a property setter, do not forget to add deserialize
	// get/set property code.

	public void setDTE_DAT_Id (int value) {

		if (_DTE_DAT_Id != value) {

			registerChange(PropertyNumber.DTE_DAT_Id.ordinal(), value);
			_DTE_DAT_Id = value;
			setDataChanged(true);
		}
	}

	public void setDTE_DAE_Id (int value) {

		if (_DTE_DAE_Id != value) {

			registerChange(PropertyNumber.DTE_DAE_Id.ordinal(), value);
			_DTE_DAE_Id = value;
			setDataChanged(true);
		}
	}

	@Override
	protected void deserializeV2(int propNum, Object v) {

		// Numbers past DTE_DAE_Id, which has ordinal 3, are ignored, so higher property numbers
		// have no effect here.
		if (propNum >= PropertyNumber.values().length) return;

		switch (PropertyNumber.values()[propNum]) {

			case DTE_Id:
				setDTE_Id((Integer) v);
				break;

			case DTE_DAT_Id:
				setDTE_DAT_Id((Integer) v);
				break;

			case DTE_DAE_Id:
				setDTE_DAE_Id((Integer) v);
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
		// The text form is just the id, so 12 becomes "12".
		return Integer.toString(getDTE_Id());
	}
}
