/*
 * Links a package, a pod record and a package scan by id and syncs those links as a table row. The
 * three synced id setters skip equal values, otherwise register the change under their enum
 * ordinal and mark the object changed. serializeV2 packs those three ids into a temporary table
 * and copies it into the caller's serializer only if something was written, and deserializeV2
 * routes incoming ids back through the same setters. The object references and the two ACD ids are
 * held locally and never serialized.
 */
package com.evvatro.driver.syncdata;

import com.evvatro.driver.data.ShipmentPodParent;

public class ShipmentPackagePod extends SyncBase implements ShipmentPodParent {
	protected int _SPP_SPA_Id;
	protected int _SPP_SHP_Id;
	protected int _SPP_SPL_Id;
	protected int _SPP_ACD_Id;
	protected int _SPP_ACD_OFF_Id;
	private ShipmentPod _ShipmentPod;
	private ShipmentPackage _ShipmentPackage;
	private ShipmentPackageScan _ShipmentPackageScan;

	public ShipmentPackage getShipmentPackage() {
		return _ShipmentPackage;
	}
	public ShipmentPackageScan getShipmentPackageScan() {
		return _ShipmentPackageScan;
	}
	@Override
	public ShipmentPod getShipmentPod() {
		return _ShipmentPod;
	}
	public int getSPP_ACD_Id() {
		return _SPP_ACD_Id;
	}
	public int getSPP_ACD_OFF_Id() {
		return _SPP_ACD_OFF_Id;
	}
	/**
	 * The row id is kept in the inherited _XXX_Id field rather than in a field of this class.
	 */
	public int getSPP_Id() {
		return _XXX_Id;
	}
	public int getSPP_SHP_Id() {
		return _SPP_SHP_Id;
	}
	public int getSPP_SPA_Id() {
		return _SPP_SPA_Id;
	}
	public int getSPP_SPL_Id() {
		return _SPP_SPL_Id;
	}
	@Override
	public Table getTable() {
		return Table.ShipmentPackagePod;
	}
	public void serializeV2(BinarySerializer ser, SerializeMethod serMethod, boolean wholeObject) {
		if (hasChanges(serMethod, wholeObject)) {
			BinarySerializer table = new BinarySerializer();
			serializeV2StartTable(table);
			serializeV2BasicTableData(table, wholeObject);
			// Property ids come from enum ordinals: SPA 1, SHP 2, SPL 3.
			serializeV2Data(table, PropertyNumber.SPP_SPA_Id.ordinal(), getSPP_SPA_Id(), 0, wholeObject);
			serializeV2Data(table, PropertyNumber.SPP_SHP_Id.ordinal(), getSPP_SHP_Id(), 0, wholeObject);
			serializeV2Data(table, PropertyNumber.SPP_SPL_Id.ordinal(), getSPP_SPL_Id(), 0, wholeObject);
			serializeChanges(table, serMethod);
			serializeV2EndTable(table);
			if (table.getDataItemsSerialized() > 0) {
				ser.writeData(table);
			}
		}
	}
	public void setShipmentPackage(ShipmentPackage shipmentPackage) {
		_ShipmentPackage = shipmentPackage;
	}
	public void setShipmentPackageScan(ShipmentPackageScan shipmentPackageScan) {
		_ShipmentPackageScan = shipmentPackageScan;
	}
	@Override
	public void setShipmentPod(ShipmentPod shipmentPod) {
		_ShipmentPod = shipmentPod;
	}
	/**
	 * Only marks the object changed; no change is registered and serializeV2 does not write this
	 * id, so it stays local.
	 */
	public void setSPP_ACD_Id(int value) {
		if (_SPP_ACD_Id != value) {
			_SPP_ACD_Id = value;
			setDataChanged(true);
		}
	}
	public void setSPP_ACD_OFF_Id(int value) {
		if (_SPP_ACD_OFF_Id != value) {
			_SPP_ACD_OFF_Id = value;
			setDataChanged(true);
		}
	}
	/**
	 * Delegates to the inherited setXXX_Id; this class adds no change registration of its own for
	 * the row id.
	 */
	public void setSPP_Id(int value) {
		setXXX_Id(value);
	}

	public void setSPP_SHP_Id(int value) {
		if (_SPP_SHP_Id != value) {
			registerChange(PropertyNumber.SPP_SHP_Id.ordinal(), value);
			_SPP_SHP_Id = value;
			setDataChanged(true);
		}
	}
	public void setSPP_SPA_Id(int value) {
		if (_SPP_SPA_Id != value) {
			registerChange(PropertyNumber.SPP_SPA_Id.ordinal(), value);
			_SPP_SPA_Id = value;
			setDataChanged(true);
		}
	}
	public void setSPP_SPL_Id(int value) {
		if (_SPP_SPL_Id != value) {
			registerChange(PropertyNumber.SPP_SPL_Id.ordinal(), value);
			_SPP_SPL_Id = value;
			setDataChanged(true);
		}
	}
	@Override
	protected void deserializeV2(int propertyId, Object value) {
		// Ids at or beyond the enum size, and id 0 (None), fall through without effect; each case
		// returns after one setter call.
		if (propertyId < PropertyNumber.values().length) {
			switch (PropertyNumber.values()[propertyId]) {
			case SPP_SHP_Id:
				setSPP_SHP_Id((Integer)value);
				return;
			case SPP_SPA_Id:
				setSPP_SPA_Id((Integer)value);
				return;
			case SPP_SPL_Id:
				setSPP_SPL_Id((Integer)value);
				return;
			}
		}
	}

	/**
	 * No Date fields are held here, so there is nothing to shift.
	 */
	@Override
	public void adjustTimes(long adjustment) {
	}

	private static enum PropertyNumber {
		None,
		SPP_SPA_Id,
		SPP_SHP_Id,
		SPP_SPL_Id;
	}
}
