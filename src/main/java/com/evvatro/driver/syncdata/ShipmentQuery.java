/*
 * Holds one shipment query record with its answer child objects, tracks each property change, and
 * converts the record to and from the V2 binary table format. Setters compare the new value with
 * the stored one and, only when it differs, register the change under the property's
 * PropertyNumber ordinal and set the data-changed flag. deserializeV2 feeds incoming values
 * through those same setters. serializeV2 writes the answers first and the query's own properties
 * after them, while getChanges and clearChanges also walk the answers when asked to recurse.
 */
package com.evvatro.driver.syncdata;

import com.evvatro.driver.data.ObjectListWithParent;
import com.evvatro.driver.data.ShipmentParent;
import com.evvatro.driver.utility.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ShipmentQuery extends SyncBase implements ShipmentParent {
	protected String _SHQ_Question = "";
	protected int _SHQ_SHI_Id;
	protected int _SHQ_IsBoolean;
	protected boolean _SHQ_AskOnPickup;
	protected boolean _SHQ_AskOnDelivery;
	protected String _SHQ_ExternalId;
	protected java.util.Date _SHQ_Changed;

	private Shipment _Shipment;
	public ObjectListWithParent<ShipmentAnswer, ShipmentQuery> ShipmentAnswers = new ObjectListWithParent<ShipmentAnswer, ShipmentQuery>(
			ShipmentAnswer.class, this);

	public ShipmentQuery() {
	}

	/**
	 * Shifts the changed timestamp by timeDiff milliseconds only once, because the
	 * hasAdjustedTimes guard turns later calls into no-ops; with timeDiff 3600000 the date moves
	 * one hour however often this runs. The shift goes through the setter, so it is itself
	 * recorded as a change.
	 */
	public void adjustTimes(long timeDiff) {
		if (!this.hasAdjustedTimes()) {
			this.setSHQ_Changed(Util.addMillisToDate(timeDiff, this.getSHQ_Changed()));
			this.setAdjustedTimes(true);
		}
	}

	@Override
	public void clearChanges(TypeOfClearChanges changes, boolean recursive) {
		super.clearChanges(changes, recursive);
		if (recursive) {
			for (ShipmentAnswer shipmentAnswer : ShipmentAnswers) {
				shipmentAnswer.clearChanges(changes, recursive);
			}
		}
	}

	/**
	 * Starts from the base class changes and, when recursive, appends those of each answer in list
	 * order, so the query's own entries come first.
	 */
	public List<DataChange> getChanges(TypeOfChanges changes, boolean recursive) {
		List<DataChange> list = new ArrayList<>();
		list.addAll(super.getChanges(changes, recursive));
		if (recursive) {
			for (ShipmentAnswer shipmentAnswer : ShipmentAnswers) {
				list.addAll(shipmentAnswer.getChanges(changes, recursive));
			}
		}
		return list;
	}

	public Shipment getShipment() {
		return _Shipment;
	}

	public java.util.Date getSHQ_Changed() {
		return _SHQ_Changed;
	}

	public String getSHQ_ExternalId() {
		return _SHQ_ExternalId;
	}

	public boolean getSHQ_AskOnDelivery() {
		return _SHQ_AskOnDelivery;
	}

	public int getSHQ_Id() {
		return _XXX_Id;
	}

	public int getSHQ_IsBoolean() {
		return _SHQ_IsBoolean;
	}

	public int getSHQ_SHI_Id() {
		return _SHQ_SHI_Id;
	}

	public String getSHQ_Question() {
		return _SHQ_Question;
	}

	public boolean getSHQ_AskOnPickup() {
		return _SHQ_AskOnPickup;
	}

	public Table getTable() {
		return Table.ShipmentQuery;
	}

	/**
	 * Ordinals are the property numbers used by registerChange, serializeV2Data and deserializeV2.
	 * None holds 0, so real properties start at 1, and inserting or reordering constants would
	 * change the numbers written and read.
	 */
	private enum PropertyNumber {
		None, SHQ_SHI_Id, SHQ_Question, SHQ_IsBoolean, SHQ_AskOnPickup, SHQ_AskOnDelivery, SHQ_ExternalId, SHQ_Changed,
	}

	/**
	 * Answers are written into the nested table serializer before the query's own fields. A query
	 * with no changes of its own therefore still emits its properties when any answer put data
	 * items into the table. The nested table is copied into serializer only when it ends with at
	 * least one data item.
	 */
	public void serializeV2(BinarySerializer serializer, SerializeMethod method, boolean wholeObject) {
		BinarySerializer tableSerializer = new BinarySerializer();
		serializeV2StartTable(tableSerializer);
		serializeV2BasicTableData(tableSerializer, wholeObject);

		// ShipmentAnswers
		for (ShipmentAnswer shipmentAnswer : ShipmentAnswers) {
			shipmentAnswer.serializeV2(tableSerializer, method, wholeObject);
		}

		boolean dataToSerialize = false;
		if (tableSerializer.getDataItemsSerialized() > 0 || hasChanges(method, wholeObject)) {
			dataToSerialize = true;
		}

		if (dataToSerialize) {
			serializeV2Data(tableSerializer, PropertyNumber.SHQ_SHI_Id.ordinal(), getSHQ_SHI_Id(), 0, wholeObject);
			serializeV2Data(tableSerializer, PropertyNumber.SHQ_Question.ordinal(), getSHQ_Question(), "", wholeObject);
			serializeV2Data(tableSerializer, PropertyNumber.SHQ_IsBoolean.ordinal(), getSHQ_IsBoolean(), 0, wholeObject);
			serializeV2Data(tableSerializer, PropertyNumber.SHQ_AskOnPickup.ordinal(), getSHQ_AskOnPickup(), false, wholeObject);
			serializeV2Data(tableSerializer, PropertyNumber.SHQ_AskOnDelivery.ordinal(), getSHQ_AskOnDelivery(), false, wholeObject);
			serializeV2Data(tableSerializer, PropertyNumber.SHQ_ExternalId.ordinal(), getSHQ_ExternalId(), "", wholeObject);
			serializeV2Data(tableSerializer, PropertyNumber.SHQ_Changed.ordinal(), getSHQ_Changed(), wholeObject);
		}

		serializeChanges(tableSerializer, method);

		serializeV2EndTable(tableSerializer);

		if (tableSerializer.getDataItemsSerialized() > 0) {
			serializer.writeData(tableSerializer);
		}

	}

	public void setShipment(Shipment shipment) {
		_Shipment = shipment;
	}

	/**
	 * The early return needs a non-null stored value, so when both the stored and the new value
	 * are null a change is still registered; the other String setters follow the same rule.
	 */
	public void setSHQ_Changed(java.util.Date value) {
		if (_SHQ_Changed != null && _SHQ_Changed.equals(value))
			return;
		registerChange(PropertyNumber.SHQ_Changed.ordinal(), value);
		_SHQ_Changed = value;
		setDataChanged(true);
	}

	public void setSHQ_ExternalId(String value) {
		if (_SHQ_ExternalId != null && _SHQ_ExternalId.equals(value))
			return;
		registerChange(PropertyNumber.SHQ_ExternalId.ordinal(), value);
		_SHQ_ExternalId = value;
		setDataChanged(true);
	}

	public void setSHQ_AskOnDelivery(boolean value) {
		if (_SHQ_AskOnDelivery != value) {
			registerChange(PropertyNumber.SHQ_AskOnDelivery.ordinal(), value);
			_SHQ_AskOnDelivery = value;
			setDataChanged(true);
		}
	}

	/**
	 * The id lives in the base class field and goes through setXXX_Id, with no PropertyNumber
	 * entry of its own.
	 */
	public void setSHQ_Id(int value) {
		setXXX_Id(value);
	}

	public void setSHQ_IsBoolean(int value) {
		if (_SHQ_IsBoolean != value) {
			registerChange(PropertyNumber.SHQ_IsBoolean.ordinal(), value);
			_SHQ_IsBoolean = value;
			setDataChanged(true);
		}
	}

	public void setSHQ_SHI_Id(int value) {
		if (_SHQ_SHI_Id != value) {
			registerChange(PropertyNumber.SHQ_SHI_Id.ordinal(), value);
			_SHQ_SHI_Id = value;
			setDataChanged(true);
		}
	}

	public void setSHQ_Question(String value) {
		if (_SHQ_Question != null && _SHQ_Question.equals(value))
			return;
		registerChange(PropertyNumber.SHQ_Question.ordinal(), value);
		_SHQ_Question = value;
		setDataChanged(true);
	}

	public void setSHQ_AskOnPickup(boolean value) {
		if (_SHQ_AskOnPickup != value) {
			registerChange(PropertyNumber.SHQ_AskOnPickup.ordinal(), value);
			_SHQ_AskOnPickup = value;
			setDataChanged(true);
		}
	}

	/**
	 * Indices at or beyond the enum size are ignored, and index 0 (None) falls to default. Each
	 * cast unboxes the Object, so a wrong boxed type throws ClassCastException and a null int or
	 * boolean value throws NullPointerException.
	 */
	protected void deserializeV2(int index, Object value) {

		if (index >= PropertyNumber.values().length)
			return;
		switch (PropertyNumber.values()[index]) {
		case SHQ_SHI_Id:
			setSHQ_SHI_Id((int) value);
			break;
		case SHQ_Question:
			setSHQ_Question((String) value);
			break;
		case SHQ_IsBoolean:
			setSHQ_IsBoolean((int) value);
			break;
		case SHQ_AskOnPickup:
			setSHQ_AskOnPickup((boolean) value);
			break;
		case SHQ_AskOnDelivery:
			setSHQ_AskOnDelivery((boolean) value);
			break;
		case SHQ_ExternalId:
			setSHQ_ExternalId((String) value);
			break;
		case SHQ_Changed:
			setSHQ_Changed(Util.newNullDateIfNull(value));
			break;
		default:
			break;
		}
	}

	/**
	 * Returns true at once when the table entry is already marked as existing. Otherwise a
	 * ShipmentAnswer child is appended and marked existing. False is returned in that case and
	 * also for child types that are not added.
	 */
	protected boolean deserializeV2AddChildObject(TableData tdTable, SyncBase child, SerializeMethod method,
			ArrayList<SyncBase> dependentTableObjects) {
		if (tdTable.getExists())
			return true;
		if (child instanceof ShipmentAnswer) {
			ShipmentAnswer shipmentAnswer = (ShipmentAnswer) child;
			ShipmentAnswers.add(shipmentAnswer);
			tdTable.setExists(true);
		}
		return false;
	}

	/**
	 * Looks up an answer by key. A match is returned with the exists flag set. A miss yields a new
	 * ShipmentAnswer whose identity comes from the key, with the flag cleared, so
	 * deserializeV2AddChildObject adds only new answers. Other tables return null.
	 */
	protected SyncBase deserializeV2GetOrCreateChildObject(TableData tdTable, int childIndex, int tableType) {

		switch (tdTable.getTable()) {
		case ShipmentAnswer:
			if (ShipmentAnswers.contains(fromKey(tdTable.getKey()))) {
				tdTable.setExists(true);
				return ShipmentAnswers.get(tdTable.getKey());
			}
			tdTable.setExists(false);
			ShipmentAnswer shipmentAnswer = new ShipmentAnswer();
			shipmentAnswer.setIdentityFromKey(tdTable.getKey());
			return shipmentAnswer;
		default:
			return null;
		}
	}

}
