/*
 * Records one package scan with its related ids, departure and undo flags, a log time, coordinates
 * and text, and syncs it as a table row. Each synced setter skips an equal value, otherwise
 * registers the change under its enum ordinal and marks the object changed. serializeV2 writes all
 * fifteen synced properties into a temporary table and copies it to the caller's serializer only
 * when something was written; deserializeV2 maps incoming ids back through the same setters.
 * adjustTimes shifts the log time once per object, while the linked package, pod and external
 * package id stay local.
 */
package com.evvatro.driver.syncdata;

import com.evvatro.driver.data.ShipmentPodParent;
import com.evvatro.driver.utility.Util;

import java.math.BigDecimal;
import java.util.Date;

public class ShipmentPackageScan extends SyncBase implements ShipmentPodParent {
	protected int _SPL_SPA_Id;
	protected int _SPL_SHP_Id;
	protected int _SPL_SHS_Id;
	protected int _SPL_HUB_Id;
	protected int _SPL_RES_Id;
	protected int _SPL_RES_OFF_Id;
	protected int _SPL_VHC_Id;
	protected int _SPL_VHC_OFF_Id;
	protected boolean _SPL_Departure;
	protected boolean _SPL_Undo;
	protected Date _SPL_LogTime;
	/**
	 * String fields start as empty strings, the same "" that serializeV2 passes for them.
	 */
	protected String _SPL_ExternalId = "";
	/**
	 * Coordinates and the log time start null, so the first call to their setter always registers
	 * a change, even with null.
	 */
	protected BigDecimal _SPL_Latitude;
	protected BigDecimal _SPL_Longitude;
	protected int _SPL_ACD_Id;
	protected int _SPL_ACD_OFF_Id;
	protected String _SPL_Comment = "";
	/**
	 * Set and read only locally; its setter registers no change and serializeV2 does not write it.
	 */
	private String _ExternalPackageId;
	private ShipmentPackage _ShipmentPackage;
	private ShipmentPod _ShipmentPod;

	@Override
	public void adjustTimes(long adjustment) {
		// The hasAdjustedTimes guard applies the shift once: with adjustment 3000 the log time
		// moves 3 seconds later, and a second call changes nothing. Going through setSPL_LogTime
		// means the shifted time is registered as a change.
		if (!hasAdjustedTimes()) {
			setSPL_LogTime(Util.addMillisToDate(adjustment, getSPL_LogTime()));
			setAdjustedTimes(true);
		}
	}
	public String getExternalPackageId() {
		return _ExternalPackageId;	
	}
	public ShipmentPackage getShipmentPackage() {
		return _ShipmentPackage;
	}
	@Override
	public ShipmentPod getShipmentPod() {
		return _ShipmentPod;
	}
	public BigDecimal getSPL_Latitude() {
		return _SPL_Latitude;
	}
	public BigDecimal getSPL_Longitude() {
		return _SPL_Longitude;
	}
	public int getSPL_ACD_Id() {
		return _SPL_ACD_Id;
	}
	public int getSPL_ACD_OFF_Id() {
		return _SPL_ACD_OFF_Id;
	}
	public boolean getSPL_Departure() {
		return _SPL_Departure;
	}
	
	public String getSPL_ExternalId() {
		return _SPL_ExternalId;
	}
	
	public String getSPL_Comment() {
		return _SPL_Comment;
	}
	
	public int getSPL_HUB_Id() {
		return _SPL_HUB_Id;
	}
	public int getSPL_Id() {
		return _XXX_Id;
	}
	public Date getSPL_LogTime() {
		return _SPL_LogTime;
	}
	public int getSPL_RES_Id() {
		return _SPL_RES_Id;
	}
	public int getSPL_RES_OFF_Id() {
		return _SPL_RES_OFF_Id;
	}
	public int getSPL_SHP_Id() {
		return _SPL_SHP_Id;
	}
	public int getSPL_SHS_Id() {
		return _SPL_SHS_Id;
	}
	public int getSPL_SPA_Id() {
		return _SPL_SPA_Id;
	}
	public boolean getSPL_Undo() {
		return _SPL_Undo;
	}
	public int getSPL_VHC_Id() {
		return _SPL_VHC_Id;
	}
	public int getSPL_VHC_OFF_Id() {
		return _SPL_VHC_OFF_Id;
	}
	@Override
	public Table getTable() {
		return Table.ShipmentPackageScan;
	}
	public void serializeV2(BinarySerializer ser, SerializeMethod serMethod, boolean wholeObject) {
		if (hasChanges(serMethod, wholeObject)) {
			BinarySerializer table = new BinarySerializer();
			serializeV2StartTable(table);
			serializeV2BasicTableData(table, wholeObject);
			// Property ids are enum ordinals, from SPL_SPA_Id 1 to SPL_Comment 15; the write order
			// here does not follow the enum (RES_OFF before RES, Longitude before Latitude), so
			// reordering these calls changes no id.
			serializeV2Data(table, PropertyNumber.SPL_SPA_Id.ordinal(), getSPL_SPA_Id(), 0, wholeObject);
			serializeV2Data(table, PropertyNumber.SPL_SHP_Id.ordinal(), getSPL_SHP_Id(), 0, wholeObject);
			serializeV2Data(table, PropertyNumber.SPL_SHS_Id.ordinal(), getSPL_SHS_Id(), 0, wholeObject);
			serializeV2Data(table, PropertyNumber.SPL_HUB_Id.ordinal(), getSPL_HUB_Id(), 0, wholeObject);
			serializeV2Data(table, PropertyNumber.SPL_RES_OFF_Id.ordinal(), getSPL_RES_OFF_Id(), 0, wholeObject);
			serializeV2Data(table, PropertyNumber.SPL_RES_Id.ordinal(), getSPL_RES_Id(), 0, wholeObject);
			serializeV2Data(table, PropertyNumber.SPL_VHC_OFF_Id.ordinal(), getSPL_VHC_OFF_Id(), 0, wholeObject);
			serializeV2Data(table, PropertyNumber.SPL_VHC_Id.ordinal(), getSPL_VHC_Id(), 0, wholeObject);
			serializeV2Data(table, PropertyNumber.SPL_Departure.ordinal(), getSPL_Departure(), false, wholeObject);
			serializeV2Data(table, PropertyNumber.SPL_Undo.ordinal(), getSPL_Undo(), false, wholeObject);
			serializeV2Data(table, PropertyNumber.SPL_ExternalId.ordinal(), getSPL_ExternalId(), "", wholeObject);
			// Unlike the other properties, the log time is passed with no comparison value.
			serializeV2Data(table, PropertyNumber.SPL_LogTime.ordinal(), getSPL_LogTime(), wholeObject);
			// Coordinates are passed with BigDecimal.ZERO and an extra true flag, unlike the other
			// properties.
			serializeV2Data(table, PropertyNumber.SPL_Longitude.ordinal(), getSPL_Longitude(), BigDecimal.ZERO, wholeObject, true);
			serializeV2Data(table, PropertyNumber.SPL_Latitude.ordinal(), getSPL_Latitude(), BigDecimal.ZERO, wholeObject, true);
			serializeV2Data(table, PropertyNumber.SPL_Comment.ordinal(), getSPL_Comment(), "", wholeObject);
			serializeChanges(table, serMethod);
			serializeV2EndTable(table);
			if (table.getDataItemsSerialized() > 0) {
				ser.writeData(table);
			}
		}
	}
	public void setExternalPackageId(String externalPackageId) {
		this._ExternalPackageId = externalPackageId;
	}
	public void setShipmentPackage(ShipmentPackage shipmentPackage) {
		_ShipmentPackage = shipmentPackage;
	}
	@Override
	public void setShipmentPod(ShipmentPod shipmentPod) {
		_ShipmentPod = shipmentPod;
	}
	public void setSPL_Latitude(BigDecimal value) {
		// A null current value always counts as a change, even when value is also null;
		// BigDecimal.equals also compares scale, so 1.0 against 1.00 registers a change.
		if ((_SPL_Latitude == null) || !_SPL_Latitude.equals(value)) {
			registerChange(PropertyNumber.SPL_Latitude.ordinal(), value);
			_SPL_Latitude = value;
			setDataChanged(true);
		}
	}
	public void setSPL_Longitude(BigDecimal value) {
		if ((_SPL_Longitude == null) || !_SPL_Longitude.equals(value)) {
			registerChange(PropertyNumber.SPL_Longitude.ordinal(), value);
			_SPL_Longitude = value;
			setDataChanged(true);
		}
	}
	/**
	 * Like setSPL_ACD_OFF_Id, only marks the object changed without registering a property change,
	 * and neither ACD id is serialized.
	 */
	public void setSPL_ACD_Id(int value) {
		if (_SPL_ACD_Id != value) {
			_SPL_ACD_Id = value;
			setDataChanged(true);
		}
	}
	public void setSPL_ACD_OFF_Id(int value) {
		if (_SPL_ACD_OFF_Id != value) {
			_SPL_ACD_OFF_Id = value;
			setDataChanged(true);
		}
	}
	public void setSPL_Departure(boolean value) {
		if (_SPL_Departure != value) {
			registerChange(PropertyNumber.SPL_Departure.ordinal(), value);
			_SPL_Departure = value;
			setDataChanged(true);
		}
	}
	
	public void setSPL_ExternalId(String value) {
		// Uses equals, so an identical string in a different instance is not a change, while a
		// null current value always is.
		if ((_SPL_ExternalId == null) || !_SPL_ExternalId.equals(value)) {
			registerChange(PropertyNumber.SPL_ExternalId.ordinal(), value);
			_SPL_ExternalId = value;
			setDataChanged(true);
		}
	}
	
	public void setSPL_Comment(String value) {
		if ((_SPL_Comment == null) || !_SPL_Comment.equals(value)) {
			registerChange(PropertyNumber.SPL_Comment.ordinal(), value);
			_SPL_Comment = value;
			setDataChanged(true);
		}
	}
	
	public void setSPL_HUB_Id(int value) {
		if (_SPL_HUB_Id != value) {
			registerChange(PropertyNumber.SPL_HUB_Id.ordinal(), value);
			_SPL_HUB_Id = value;
			setDataChanged(true);
		}
	}
	/**
	 * The row id goes to the inherited setXXX_Id and is read back from _XXX_Id by getSPL_Id.
	 */
	public void setSPL_Id(int value) {
		setXXX_Id(value);
	}
	public void setSPL_LogTime(Date value) {
		// Date.equals compares millisecond values, so an equal Date in a new instance registers
		// nothing.
		if ((_SPL_LogTime == null) || !_SPL_LogTime.equals(value)) {
			registerChange(PropertyNumber.SPL_LogTime.ordinal(), value);
			_SPL_LogTime = value;
			setDataChanged(true);
		}
	}
	public void setSPL_RES_Id(int value) {
		if (_SPL_RES_Id != value) {
			registerChange(PropertyNumber.SPL_RES_Id.ordinal(), value);
			_SPL_RES_Id = value;
			setDataChanged(true);
		}
	}
	public void setSPL_RES_OFF_Id(int value) {
		if (_SPL_RES_OFF_Id != value) {
			registerChange(PropertyNumber.SPL_RES_OFF_Id.ordinal(), value);
			_SPL_RES_OFF_Id = value;
			setDataChanged(true);
		}
	}
	public void setSPL_SHP_Id(int value) {
		if (_SPL_SHP_Id != value) {
			registerChange(PropertyNumber.SPL_SHP_Id.ordinal(), value);
			_SPL_SHP_Id = value;
			setDataChanged(true);
		}
	}
	public void setSPL_SHS_Id(int value) {
		if (_SPL_SHS_Id != value) {
			registerChange(PropertyNumber.SPL_SHS_Id.ordinal(), value);
			_SPL_SHS_Id = value;
			setDataChanged(true);
		}
	}
	public void setSPL_SPA_Id(int value) {
		if (_SPL_SPA_Id != value) {
			registerChange(PropertyNumber.SPL_SPA_Id.ordinal(), value);
			_SPL_SPA_Id = value;
			setDataChanged(true);
		}
	}
	public void setSPL_Undo(boolean value) {
		if (_SPL_Undo != value) {
			registerChange(PropertyNumber.SPL_Undo.ordinal(), value);
			_SPL_Undo = value;
			setDataChanged(true);
		}
	}
	public void setSPL_VHC_Id(int value) {
		if (_SPL_VHC_Id != value) {
			registerChange(PropertyNumber.SPL_VHC_Id.ordinal(), value);
			_SPL_VHC_Id = value;
			setDataChanged(true);
		}
	}
	public void setSPL_VHC_OFF_Id(int value) {
		if (_SPL_VHC_OFF_Id != value) {
			registerChange(PropertyNumber.SPL_VHC_OFF_Id.ordinal(), value);
			_SPL_VHC_OFF_Id = value;
			setDataChanged(true);
		}
	}
	@Override
	protected void deserializeV2(int propertyId, Object value) {
		// Ids at or beyond the enum size, and 0 (None), are ignored; each case goes through its
		// setter, so an incoming value equal to the current one registers no change.
		if (propertyId < PropertyNumber.values().length) {
			switch (PropertyNumber.values()[propertyId]) {
			case SPL_SPA_Id:
				setSPL_SPA_Id((Integer)value);
				// break here has the same effect as the return used by the other cases.
				break;
			case SPL_SHP_Id:
				setSPL_SHP_Id((Integer)value);
				return;
			case SPL_SHS_Id:
				setSPL_SHS_Id((Integer)value);
				return;
			case SPL_HUB_Id:
				setSPL_HUB_Id((Integer)value);
				return;
			case SPL_RES_OFF_Id:
				setSPL_RES_OFF_Id((Integer)value);
				return;
			case SPL_RES_Id:
				setSPL_RES_Id((Integer)value);
				return;
			case SPL_VHC_OFF_Id:
				setSPL_VHC_OFF_Id((Integer)value);
				return;
			case SPL_VHC_Id:
				setSPL_VHC_Id((Integer)value);
				return;
			case SPL_Departure:
				setSPL_Departure((Boolean)value);
				return;
			case SPL_Undo:
				setSPL_Undo((Boolean)value);
				return;
			case SPL_ExternalId:
				setSPL_ExternalId((String)value);
				return;
			
			case SPL_Comment:
				setSPL_Comment((String)value);
				return;
			case SPL_LogTime:
				// The log time goes through Util.newNullDateIfNull instead of the direct cast the
				// other cases use.
				setSPL_LogTime(Util.newNullDateIfNull(value));
				return;
			case SPL_Longitude:
				setSPL_Longitude((BigDecimal)value);
				return;
			case SPL_Latitude:
				setSPL_Latitude((BigDecimal)value);
				return;
			}
		}
	}
	
	/**
	 * Each constant's ordinal is its property id for both registerChange and serialization, so
	 * adding a constant anywhere but the end renumbers every later id.
	 */
	private static enum PropertyNumber {
		None,
		SPL_SPA_Id,
		SPL_SHP_Id,
		SPL_SHS_Id,
		SPL_HUB_Id,
		SPL_RES_OFF_Id,
		SPL_RES_Id,
		SPL_VHC_OFF_Id,
		SPL_VHC_Id,
		SPL_Departure,
		SPL_Undo,
		SPL_ExternalId,
		SPL_LogTime,
		SPL_Latitude,
		SPL_Longitude,
		SPL_Comment;
	}
}
