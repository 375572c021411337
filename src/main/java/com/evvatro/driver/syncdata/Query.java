/*
 * Holds one question row of the Query table and moves it through the V2 binary sync format.
 * Setters store a value only when it differs from the current one, then mark the object dirty
 * through setDataChanged. deserializeV2 routes each incoming property number to the matching
 * setter, so received values take the same path as local edits. serializeV2 writes the fields in
 * PropertyNumber order into a nested table buffer, and that buffer reaches the caller's serializer
 * only when something was written into it.
 */
package com.evvatro.driver.syncdata;

public class Query extends SyncBase {
	/**
	 * Property numbers on the wire are this enum's ordinals, so the declaration order is the
	 * format: None is 0, QUE_Question is 1 and QUE_AskOnShipmentDelivery is 8. Inserting or
	 * reordering a constant renumbers every property after it.
	 */
	private enum PropertyNumber {
		//@formatter:off
		None,
		QUE_Question,
		QUE_QUS_Id,
		QUE_Active,
		QUE_BooleanAnswer,
		QUE_AskOnOrderPickup,
		QUE_AskOnOrderDelivery,
		QUE_AskOnShipmentPickup,
		QUE_AskOnShipmentDelivery
		//@formatter:on
	}

	/**
	 * The initial values of these fields are the same values passed as defaults to serializeV2Data
	 * in serializeV2. Changing one without the other puts them out of step.
	 */
	protected String _QUE_Question = "";

	protected int _QUE_QUS_Id = 0;

	protected boolean _QUE_Active = true;
	protected boolean _QUE_BooleanAnswer = true;
	protected boolean _QUE_AskOnOrderPickup = false;
	protected boolean _QUE_AskOnOrderDelivery = false;
	protected boolean _QUE_AskOnShipmentPickup = false;
	protected boolean _QUE_AskOnShipmentDelivery = false;

	@Override
	public Table getTable() {
		return Table.Query;
	}

	public String getQUE_Question() {
		return _QUE_Question;
	}

	public int getQUE_QUS_Id() {
		return _QUE_QUS_Id;
	}

	public boolean getQUE_Active() {
		return _QUE_Active;
	}

	public boolean getQUE_BooleanAnswer() {
		return _QUE_BooleanAnswer;
	}

	public boolean getQUE_AskOnOrderPickup() {
		return _QUE_AskOnOrderPickup;
	}

	public boolean getQUE_AskOnOrderDelivery() {
		return _QUE_AskOnOrderDelivery;
	}

	public boolean getQUE_AskOnShipmentPickup() {
		return _QUE_AskOnShipmentPickup;
	}

	public boolean getQUE_AskOnShipmentDelivery() {
		return _QUE_AskOnShipmentDelivery;
	}

	public void serializeV2(BinarySerializer bs, SerializeMethod serializeMethod, boolean wholeObject) {
		// Nothing is built when the base class reports no changes for this serializeMethod and
		// wholeObject combination.
		if (!hasChanges(serializeMethod, wholeObject)) {
			return;
		}

		// The table is assembled in its own serializer so it can be dropped if nothing ends up in
		// it.
		BinarySerializer bsTable = new BinarySerializer();
		this.serializeV2StartTable(bsTable);
		this.serializeV2BasicTableData(bsTable, wholeObject);

		// Each call passes the property number, the current value and the field's initial value as
		// the default, following the enum order.
		this.serializeV2Data(bsTable, PropertyNumber.QUE_Question.ordinal(), this.getQUE_Question(), "", wholeObject);
		this.serializeV2Data(bsTable, PropertyNumber.QUE_QUS_Id.ordinal(), this.getQUE_QUS_Id(), 0, wholeObject);
		this.serializeV2Data(bsTable, PropertyNumber.QUE_Active.ordinal(), this.getQUE_Active(), true, wholeObject);
		this.serializeV2Data(bsTable, PropertyNumber.QUE_BooleanAnswer.ordinal(), this.getQUE_BooleanAnswer(), true, wholeObject);
		this.serializeV2Data(bsTable, PropertyNumber.QUE_AskOnOrderPickup.ordinal(), this.getQUE_AskOnOrderPickup(), false, wholeObject);
		this.serializeV2Data(bsTable, PropertyNumber.QUE_AskOnOrderDelivery.ordinal(), this.getQUE_AskOnOrderDelivery(), false, wholeObject);
		this.serializeV2Data(bsTable, PropertyNumber.QUE_AskOnShipmentPickup.ordinal(), this.getQUE_AskOnShipmentPickup(), false, wholeObject);
		this.serializeV2Data(bsTable, PropertyNumber.QUE_AskOnShipmentDelivery.ordinal(), this.getQUE_AskOnShipmentDelivery(), false, wholeObject);

		this.serializeChanges(bsTable, serializeMethod);

		this.serializeV2EndTable(bsTable);

		// The outer serializer receives the table only if at least one item was serialized into
		// it.
		if (bsTable.getDataItemsSerialized() > 0) {
			bs.writeData(bsTable);
		}
	}

	/**
	 * The ShipmentQuery is built with no arguments, so none of this query's values are passed to
	 * it, and a new one is returned on every call.
	 */
	public ShipmentQuery getShipmentQuery() {
		return new ShipmentQuery();
	}

	/**
	 * The id is stored in the base class through setXXX_Id; this class has no separate id field.
	 */
	public void setQUE_Id(int id) {
		this.setXXX_Id(id);
	}

	public void setQUE_Question(String que_Question) {
		// The comparison handles null on both sides. Null replacing null is no change, null
		// replacing a string is a change, and otherwise String.equals decides.
		if (que_Question == null ? this._QUE_Question != null : !que_Question.equals(this._QUE_Question)) {
			this._QUE_Question = que_Question;
			// Setters in this class only raise the dirty flag; unlike the Resource setters they do
			// not call registerChange.
			this.setDataChanged(true);
		}
	}

	public void setQUE_QUS_Id(int que_QUS_Id) {
		if (this._QUE_QUS_Id != que_QUS_Id) {
			this._QUE_QUS_Id = que_QUS_Id;
			this.setDataChanged(true);
		}
	}

	public void setQUE_Active(boolean que_Active) {
		if (this._QUE_Active != que_Active) {
			this._QUE_Active = que_Active;
			this.setDataChanged(true);
		}
	}

	public void setQUE_BooleanAnswer(boolean que_BooleanAnswer) {
		if (this._QUE_BooleanAnswer != que_BooleanAnswer) {
			this._QUE_BooleanAnswer = que_BooleanAnswer;
			this.setDataChanged(true);
		}
	}

	public void setQUE_AskOnOrderPickup(boolean que_AskOnOrderPickup) {
		if (this._QUE_AskOnOrderPickup != que_AskOnOrderPickup) {
			this._QUE_AskOnOrderPickup = que_AskOnOrderPickup;
			this.setDataChanged(true);
		}
	}

	public void setQUE_AskOnOrderDelivery(boolean que_AskOnOrderDelivery) {
		if (this._QUE_AskOnOrderDelivery != que_AskOnOrderDelivery) {
			this._QUE_AskOnOrderDelivery = que_AskOnOrderDelivery;
			this.setDataChanged(true);
		}
	}

	public void setQUE_AskOnShimpentPickup(boolean que_AskOnShipmentPickup) {
		if (this._QUE_AskOnShipmentPickup != que_AskOnShipmentPickup) {
			this._QUE_AskOnShipmentPickup = que_AskOnShipmentPickup;
			this.setDataChanged(true);
		}
	}

	public void setQUE_AskOnShimpentDelivery(boolean que_AskOnShipmentDelivery) {
		if (this._QUE_AskOnShipmentDelivery != que_AskOnShipmentDelivery) {
			this._QUE_AskOnShipmentDelivery = que_AskOnShipmentDelivery;
			this.setDataChanged(true);
		}
	}

	@Override
	protected void deserializeV2(int propertyNumberOrdinal, Object data) {
		// Ordinals at or beyond the enum length, such as 9, are ignored without error, and 0
		// (None) falls to default.
		if (propertyNumberOrdinal < PropertyNumber.values().length) {
			switch (PropertyNumber.values()[propertyNumberOrdinal]) {
			case QUE_Question:
				setQUE_Question((String) data);
				break;
			case QUE_QUS_Id:
				setQUE_QUS_Id((Integer) data);
				break;
			case QUE_Active:
				setQUE_Active((Boolean) data);
				break;
			case QUE_BooleanAnswer:
				setQUE_BooleanAnswer((Boolean) data);
				break;
			case QUE_AskOnOrderPickup:
				setQUE_AskOnOrderPickup((Boolean) data);
				break;
			case QUE_AskOnOrderDelivery:
				setQUE_AskOnOrderDelivery((Boolean) data);
				break;
			case QUE_AskOnShipmentPickup:
				setQUE_AskOnShimpentPickup((Boolean) data);
				break;
			case QUE_AskOnShipmentDelivery:
				setQUE_AskOnShimpentDelivery((Boolean) data);
				break;
			default:
				break;
			}
		}
	}

}
