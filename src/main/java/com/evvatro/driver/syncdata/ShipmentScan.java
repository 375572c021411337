/*
 * Holds one shipment scan record with location, time, comment and related id fields, tracks
 * property changes, and converts the record to and from the V2 binary table format. Most setters
 * register a change under the property's PropertyNumber ordinal and set the data-changed flag only
 * when the value differs, and deserializeV2 routes incoming values through them. serializeV2
 * writes a table only when the record has changes, and the scan has no child objects. The links to
 * the shipment, the shipment POD and the external shipment id are plain fields outside change
 * tracking and serialization.
 */
package com.evvatro.driver.syncdata;

import com.evvatro.driver.data.ShipmentPodParent;
import com.evvatro.driver.utility.Util;

import java.math.BigDecimal;
import java.util.Date;

public class ShipmentScan extends SyncBase implements ShipmentPodParent {

	private ShipmentPod _shipmentPod;

	/**
	 * The two ACD fields have no PropertyNumber entry, so serializeV2 never writes them and
	 * deserializeV2 never reads them.
	 */
	protected int _SHL_ACD_Id;
	protected int _SHL_ACD_OFF_Id;
	protected boolean _SHL_Departure;
	/**
	 * String fields start as empty strings, the same values serializeV2 passes as their defaults.
	 */
	protected String _SHL_ExternalId = "";
	protected String _SHL_Comment = "";
	protected int _SHL_HUB_Id;
	protected java.util.Date _SHL_LogTime;
	protected int _SHL_RES_Id;
	protected int _SHL_RES_OFF_Id;
	protected int _SHL_SHI_Id;
	protected int _SHL_SHP_Id;
	protected int _SHL_SHS_Id;
	protected boolean _SHL_Undo;
	protected int _SHL_VHC_Id;
	protected int _SHL_VHC_OFF_Id;

	/**
	 * Coordinates start as null, while serializeV2 passes BigDecimal.ZERO as their default.
	 */
	protected java.math.BigDecimal _SHL_Latitude;
	protected java.math.BigDecimal _SHL_Longitude;

	/**
	 * These links are set without registering a change or setting the data-changed flag, and
	 * serializeV2 never writes them.
	 */
	private String _externalShipmentId;
	private Shipment _shipment;


	public ShipmentScan() {
	}

	/**
	 * Shifts the log time by timeDiff milliseconds only on the first call. With timeDiff -5000 the
	 * time moves five seconds earlier once, and later calls do nothing. The shift goes through the
	 * setter, so it is recorded as a change.
	 */
	public void adjustTimes(long timeDiff) {
		if (!hasAdjustedTimes()) {
			setSHL_LogTime(Util.addMillisToDate(timeDiff, this.getSHL_LogTime()));
			setAdjustedTimes(true);
		}
	}

	public String getExternalShipmentId() {
		return _externalShipmentId;
	}

	public Shipment getShipment() {
		return _shipment;
	}
	
	public ShipmentPod getShipmentPod() {
		return _shipmentPod;
	}

	public java.math.BigDecimal getSHL_Latitude() {
		return _SHL_Latitude;
	}

	public java.math.BigDecimal getSHL_Longitude() {
		return _SHL_Longitude;
	}

	public int getSHL_ACD_Id() {
		return _SHL_ACD_Id;
	}

	public int getSHL_ACD_OFF_Id() {
		return _SHL_ACD_OFF_Id;
	}

	public boolean getSHL_Departure() {
		return _SHL_Departure;
	}

	public String getSHL_ExternalId() {
		return _SHL_ExternalId;
	}

	public String getSHL_Comment() {
		return _SHL_Comment;
	}

	public int getSHL_HUB_Id() {
		return _SHL_HUB_Id;
	}

	public int getSHL_Id() {
		return _XXX_Id;
	}

	public java.util.Date getSHL_LogTime() {
		return _SHL_LogTime;
	}

	public int getSHL_RES_Id() {
		return _SHL_RES_Id;
	}

	public int getSHL_RES_OFF_Id() {
		return _SHL_RES_OFF_Id;
	}

	public int getSHL_SHI_Id() {
		return _SHL_SHI_Id;
	}

	public int getSHL_SHP_Id() {
		return _SHL_SHP_Id;
	}
	
	public int getSHL_SHS_Id() {
		return _SHL_SHS_Id;
	}

	public boolean getSHL_Undo() {
		return _SHL_Undo;
	}


	public int getSHL_VHC_Id() {
		return _SHL_VHC_Id;
	}
	
	public int getSHL_VHC_OFF_Id() {
		return _SHL_VHC_OFF_Id;
	}

	public Table getTable() {
		return Table.ShipmentScan;
	}
	
	/**
	 * Ordinals are the property numbers that are registered, written and read. None holds 0, so
	 * SHL_SHI_Id is 1 and SHL_Comment is 15. Inserting or reordering constants would shift these
	 * numbers.
	 */
	private enum PropertyNumber {
		None, SHL_SHI_Id, SHL_SHP_Id, SHL_SHS_Id, SHL_HUB_Id, SHL_RES_OFF_Id, SHL_RES_Id, 
		SHL_VHC_OFF_Id, SHL_VHC_Id, SHL_Departure, SHL_Undo, 
		SHL_ExternalId, SHL_LogTime, SHL_Latitude, SHL_Longitude, SHL_Comment }


	/**
	 * Unlike ShipmentQuery, nothing is built unless hasChanges reports changes for the given
	 * method and wholeObject flag. When it does, the nested table is copied into serializer only
	 * if it holds at least one data item.
	 */
	public void serializeV2(BinarySerializer serializer, SerializeMethod method, boolean wholeObject) {

		if (hasChanges(method, wholeObject)) {
			BinarySerializer tableSerializer = new BinarySerializer();
			serializeV2StartTable(tableSerializer);
			serializeV2BasicTableData(tableSerializer, wholeObject);

			serializeV2Data(tableSerializer, PropertyNumber.SHL_SHI_Id.ordinal(), getSHL_SHI_Id(), 0, wholeObject);
			serializeV2Data(tableSerializer, PropertyNumber.SHL_SHP_Id.ordinal(), getSHL_SHP_Id(), 0, wholeObject);
			serializeV2Data(tableSerializer, PropertyNumber.SHL_SHS_Id.ordinal(), getSHL_SHS_Id(), 0, wholeObject);
			serializeV2Data(tableSerializer, PropertyNumber.SHL_HUB_Id.ordinal(), getSHL_HUB_Id(), 0, wholeObject);
			serializeV2Data(tableSerializer, PropertyNumber.SHL_RES_OFF_Id.ordinal(), getSHL_RES_OFF_Id(), 0, wholeObject);
			serializeV2Data(tableSerializer, PropertyNumber.SHL_RES_Id.ordinal(), getSHL_RES_Id(), 0, wholeObject);
			serializeV2Data(tableSerializer, PropertyNumber.SHL_VHC_OFF_Id.ordinal(), getSHL_VHC_OFF_Id(), 0, wholeObject);
			serializeV2Data(tableSerializer, PropertyNumber.SHL_VHC_Id.ordinal(), getSHL_VHC_Id(), 0, wholeObject);
			serializeV2Data(tableSerializer, PropertyNumber.SHL_Departure.ordinal(), getSHL_Departure(), false, wholeObject);
			serializeV2Data(tableSerializer, PropertyNumber.SHL_Undo.ordinal(), getSHL_Undo(), false, wholeObject);
			serializeV2Data(tableSerializer, PropertyNumber.SHL_ExternalId.ordinal(), getSHL_ExternalId(), "", wholeObject);
			serializeV2Data(tableSerializer, PropertyNumber.SHL_LogTime.ordinal(), getSHL_LogTime(), wholeObject);
			// Longitude is written before latitude although its ordinal is higher. Both
			// coordinates also pass an extra true argument that the other properties do not.
			serializeV2Data(tableSerializer, PropertyNumber.SHL_Longitude.ordinal(), getSHL_Longitude(), BigDecimal.ZERO, wholeObject,
					true);
			serializeV2Data(tableSerializer, PropertyNumber.SHL_Latitude.ordinal(), getSHL_Latitude(), BigDecimal.ZERO, wholeObject, true);
			serializeV2Data(tableSerializer, PropertyNumber.SHL_Comment.ordinal(), getSHL_Comment(), "", wholeObject);

			serializeChanges(tableSerializer, method);

			serializeV2EndTable(tableSerializer);

			if (tableSerializer.getDataItemsSerialized() > 0) {
				serializer.writeData(tableSerializer);
			}

		}
	}

	public void setExternalShipmentId(String value) {
		_externalShipmentId = value;
	}

	public void setShipment(Shipment shipment) {
		this._shipment = shipment;
	}
	
	public void setShipmentPod(ShipmentPod shipmentPod) {
		this._shipmentPod = shipmentPod;
	}

	/**
	 * The early return needs a non-null stored value, so while the coordinate is still null, even
	 * a null value registers a change.
	 */
	public void setSHL_Latitude(java.math.BigDecimal value) {
		if (_SHL_Latitude != null && _SHL_Latitude.equals(value))
			return;
		registerChange(PropertyNumber.SHL_Latitude.ordinal(), value);
		_SHL_Latitude = value;
		setDataChanged(true);
	}

	public void setSHL_Longitude(java.math.BigDecimal value) {
		if (_SHL_Longitude != null && _SHL_Longitude.equals(value))
			return;
		registerChange(PropertyNumber.SHL_Longitude.ordinal(), value);
		_SHL_Longitude = value;
		setDataChanged(true);
	}

	/**
	 * Unlike the other setters, this one registers no change; it only sets the data-changed flag
	 * when the value differs. The ACD_OFF setter below works the same way.
	 */
	public void setSHL_ACD_Id(int value) {

		if (!(_SHL_ACD_Id == value)) {
			_SHL_ACD_Id = value;
			setDataChanged(true);
		}
	}
	
	public void setSHL_ACD_OFF_Id(int value) {

		if (!(_SHL_ACD_OFF_Id == value)) {
			_SHL_ACD_OFF_Id = value;
			setDataChanged(true);
		}
	}

	public void setSHL_Departure(boolean value) {
		if (_SHL_Departure != value) {
			registerChange(PropertyNumber.SHL_Departure.ordinal(), value);
			_SHL_Departure = value;
			setDataChanged(true);
		}
	}

	public void setSHL_ExternalId(String value) {
		if (_SHL_ExternalId != null && _SHL_ExternalId.equals(value))
			return;
		registerChange(PropertyNumber.SHL_ExternalId.ordinal(), value);
		_SHL_ExternalId = value;
		setDataChanged(true);
	}

	public void setSHL_Comment(String value) {
		if (_SHL_Comment != null && _SHL_Comment.equals(value))
			return;
		registerChange(PropertyNumber.SHL_Comment.ordinal(), value);
		_SHL_Comment = value;
		setDataChanged(true);
	}

	public void setSHL_HUB_Id(int value) {
		if (_SHL_HUB_Id != value) {
			registerChange(PropertyNumber.SHL_HUB_Id.ordinal(), value);
			_SHL_HUB_Id = value;
			setDataChanged(true);
		}
	}

	/**
	 * Writes the base class id field directly, with no change registration and no data-changed
	 * flag.
	 */
	public void setSHL_Id(int value) {
		_XXX_Id = value;
	}

	public void setSHL_LogTime(java.util.Date value) {
		if (_SHL_LogTime != null && _SHL_LogTime.equals(value))
			return;
		registerChange(PropertyNumber.SHL_LogTime.ordinal(), value);
		_SHL_LogTime = value;
		setDataChanged(true);
	}

	public void setSHL_RES_Id(int value) {
		if (_SHL_RES_Id != value) {
			registerChange(PropertyNumber.SHL_RES_Id.ordinal(), value);
			_SHL_RES_Id = value;
			setDataChanged(true);
		}
	}

	public void setSHL_RES_OFF_Id(int value) {
		if (_SHL_RES_OFF_Id != value) {
			registerChange(PropertyNumber.SHL_RES_OFF_Id.ordinal(), value);
			_SHL_RES_OFF_Id = value;
			setDataChanged(true);
		}
	}

	public void setSHL_SHI_Id(int value) {
		if (_SHL_SHI_Id != value) {
			registerChange(PropertyNumber.SHL_SHI_Id.ordinal(), value);
			_SHL_SHI_Id = value;
			setDataChanged(true);
		}
	}

	public void setSHL_SHP_Id(int value) {
		if (_SHL_SHP_Id != value) {
			registerChange(PropertyNumber.SHL_SHP_Id.ordinal(), value);
			_SHL_SHP_Id = value;
			setDataChanged(true);
		}
	}
	
	public void setSHL_SHS_Id(int value) {
		if (_SHL_SHS_Id != value) {
			registerChange(PropertyNumber.SHL_SHS_Id.ordinal(), value);
			_SHL_SHS_Id = value;
			setDataChanged(true);
		}
	}

	public void setSHL_Undo(boolean value) {
		if (_SHL_Undo != value) {
			registerChange(PropertyNumber.SHL_Undo.ordinal(), value);
			_SHL_Undo = value;
			setDataChanged(true);
		}
	}

	public void setSHL_VHC_Id(int value) {
		if (_SHL_VHC_Id != value) {
			registerChange(PropertyNumber.SHL_VHC_Id.ordinal(), value);
			_SHL_VHC_Id = value;
			setDataChanged(true);
		}
	}
	
	public void setSHL_VHC_OFF_Id(int value) {
		if (_SHL_VHC_OFF_Id != value) {
			registerChange(PropertyNumber.SHL_VHC_OFF_Id.ordinal(), value);
			_SHL_VHC_OFF_Id = value;
			setDataChanged(true);
		}
	}

	/**
	 * Indices at or past the enum size are skipped, and index 0 (None) reaches default; index 14,
	 * for example, reaches setSHL_Longitude. The casts unbox the Object, so a wrong boxed type
	 * throws ClassCastException, and a null int or boolean value throws NullPointerException.
	 */
	protected void deserializeV2(int index, Object value) {

		if (index >= PropertyNumber.values().length)
			return;
		switch (PropertyNumber.values()[index]) {
		case SHL_SHI_Id:
			setSHL_SHI_Id((int) value);
			break;
		case SHL_SHP_Id:
			setSHL_SHP_Id((int) value);
			break;
		case SHL_SHS_Id:
			setSHL_SHS_Id((int) value);
			break;
		case SHL_HUB_Id:
			setSHL_HUB_Id((int) value);
			break;
		case SHL_RES_OFF_Id:
			setSHL_RES_OFF_Id((int) value);
			break;
		case SHL_RES_Id:
			setSHL_RES_Id((int) value);
			break;
		case SHL_VHC_OFF_Id:
			setSHL_VHC_OFF_Id((int) value);
			break;
		case SHL_VHC_Id:
			setSHL_VHC_Id((int) value);
			break;
		case SHL_Departure:
			setSHL_Departure((boolean) value);
			break;
		case SHL_Undo:
			setSHL_Undo((boolean) value);
			break;
		case SHL_ExternalId:
			setSHL_ExternalId((String) value);
			break;
		case SHL_Comment:
			setSHL_Comment((String) value);
			break;
		case SHL_LogTime:
			// The log time goes through Util.newNullDateIfNull before the setter, unlike the plain
			// casts used for the other properties.
			setSHL_LogTime(Util.newNullDateIfNull(value));
			break;
		case SHL_Longitude:
			setSHL_Longitude((BigDecimal) value);
			break;
		case SHL_Latitude:
			setSHL_Latitude((BigDecimal) value);
			break;
		default:
			break;
		}
	}



}
