/*
 * Holds one DamageEventReason row that pairs two int ids, DER_DAE_Id and DER_DAR_Id, and syncs it
 * like the other tables. Setters record real changes with registerChange and mark the object
 * dirty. serializeV2 writes the id and both links, and deserializeV2 routes property numbers,
 * which are PropertyNumber ordinals, back to the setters.
 */
package com.evvatro.driver.syncdata;

public class DamageEventReason extends SyncBase {

	private enum PropertyNumber {
		None,
		DER_Id,
		DER_DAE_Id,
		DER_DAR_Id
	}

	protected int _DER_Id;

	protected int _DER_DAE_Id;
	protected int _DER_DAR_Id;

	public int getDER_Id() {
		return _XXX_Id;
	}

	public int getDER_DAE_Id() {
		return _DER_DAE_Id;
	}

	public int getDER_DAR_Id() {
		return _DER_DAR_Id;
	}

	@Override
	public Table getTable() {
		return Table.DamageEventReason;
	}

	public void serializeV2(BinarySerializer s, SerializeMethod method, boolean wholeObject) {

		if (hasChanges(method, wholeObject)) {
			final BinarySerializer s2 = new BinarySerializer();

			serializeV2StartTable(s2);
			serializeV2BasicTableData(s2, wholeObject);
			serializeV2Data(s2, PropertyNumber.DER_Id.ordinal(), getDER_Id(), 0, wholeObject);
			serializeV2Data(s2, PropertyNumber.DER_DAE_Id.ordinal(), getDER_DAE_Id(), 0, wholeObject);
			serializeV2Data(s2, PropertyNumber.DER_DAR_Id.ordinal(), getDER_DAR_Id(), 0, wholeObject);

			serializeChanges(s2, method);
			serializeV2EndTable(s2);

			if (s2.getDataItemsSerialized() > 0) s.writeData(s2);
		}
	}

	public void setDER_Id (int id) {
		setXXX_Id(id);
	}

	// NOTE: When adding a property setter, do not forget to add deserialize
	// get/set property code.

	public void setDER_DAR_Id (int value) {

		// An equal value returns without effect, so setting 7 twice records one change.
		// registerChange gets the new value before the field is overwritten.
		if (_DER_DAR_Id != value) {

			registerChange(PropertyNumber.DER_DAR_Id.ordinal(), value);
			_DER_DAR_Id = value;
			setDataChanged(true);
		}
	}

	public void setDER_DAE_Id (int value) {

		if (_DER_DAE_Id != value) {

			registerChange(PropertyNumber.DER_DAE_Id.ordinal(), value);
			_DER_DAE_Id = value;
			setDataChanged(true);
		}
	}

	@Override
	protected void deserializeV2(int propNum, Object v) {

		if (propNum >= PropertyNumber.values().length) return;

		switch (PropertyNumber.values()[propNum]) {

			case DER_Id:
				setDER_Id((Integer) v);
				break;

			case DER_DAR_Id:
				setDER_DAR_Id((Integer) v);
				break;

			case DER_DAE_Id:
				setDER_DAE_Id((Integer) v);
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
		// The text form is the id from getDER_Id, so an id of 42 gives "42"; this class has no
		// name field.
		return Integer.toString(getDER_Id());
	}
}
