/*
 * Holds one package id for a damage record and syncs it as a table row: the setter records each
 * real change, serializeV2 writes the row into the caller's serializer, and deserializeV2 feeds
 * incoming property ids back through that setter. The Shipment reference is kept alongside but
 * never serialized.
 */
package com.evvatro.driver.syncdata;

import com.evvatro.driver.data.ShipmentParent;

public class ShipmentDamagePackage extends SyncBase implements ShipmentParent {

	protected int _SDP_SPA_Id;
	private Shipment _mShipment;
	
	/**
	 * Assigns the field directly, so this value is not registered as a change the way
	 * setSDP_SPA_Id registers one.
	 */
	public ShipmentDamagePackage(int shipmentPackageId) {
		_SDP_SPA_Id = shipmentPackageId;
	}

	
	public int getSDP_SPA_Id() {
		return _SDP_SPA_Id;
	}

	public void setSDP_SPA_Id(int value) {
		if (_SDP_SPA_Id != value) {
			registerChange(PropertyNumber.SDP_SPA_Id.ordinal(), value);
			_SDP_SPA_Id = value;
			setDataChanged(true);
		}
	}
	
	@Override
	public Table getTable() {
		return Table.ShipmentDamagePackage;
	}

	public void serializeV2(BinarySerializer ser, SerializeMethod serMethod,
			boolean serializeAll) {
		if (hasChanges(serMethod, serializeAll)) {
			BinarySerializer table = new BinarySerializer();
			serializeV2StartTable(table);
			serializeV2BasicTableData(table, serializeAll);
			serializeV2Data(table, PropertyNumber.SDP_SPA_Id.ordinal(), getSDP_SPA_Id(), 0, serializeAll);
			serializeChanges(table, serMethod);
			serializeV2EndTable(table);
			// Only a table that received at least one data item is copied into ser.
			if (table.getDataItemsSerialized() > 0) {
				ser.writeData(table);
			}
		}
	}

	@Override
	public Shipment getShipment() {
		return _mShipment;
	}

	@Override
	public void setShipment(Shipment shipment) {
		_mShipment = shipment;
	}
	
	@Override
	protected void deserializeV2(int propertyId, Object propertyValue) {
		if (propertyId < PropertyNumber.values().length) {
			switch (PropertyNumber.values()[propertyId]) {
			case SDP_SPA_Id:
				setSDP_SPA_Id((Integer)propertyValue);
				break;
			}
		}
	}

	/**
	 * Ordinals are the property ids, so SDP_SPA_Id is 1; None takes 0 and has no case in
	 * deserializeV2, so id 0 is ignored.
	 */
	private static enum PropertyNumber {
		None,
		SDP_SPA_Id
	}
}
