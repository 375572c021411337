/*
 * Represents an additional service attached to a shipment, with its shipment and service-type ids,
 * a BigDecimal number, code, description, external ids and an active flag, synchronized through
 * the binary V2 format under the ShipmentAddService table. The property setters register each real
 * change and mark the object dirty, deserializeV2 routes incoming values to those setters by
 * property number, and serializeV2 writes the fields together with the recorded changes. The two
 * ACD ids and the shipment reference are kept only in memory: they have no property number, their
 * setters register no change, and serialization skips them.
 */
package com.evvatro.driver.syncdata;

import android.text.TextUtils;

import com.evvatro.driver.data.ShipmentParent;

import java.math.BigDecimal;

public class ShipmentAddService extends SyncBase implements ShipmentParent {
	/**
	 * Ordinals are the property numbers on the wire, from SHA_SHI_Id as 1 to SHA_Active as 8;
	 * changing the order alters the serialized layout.
	 */
	private enum PropertyNumber {
		None, 
		
		SHA_SHI_Id, SHA_SAT_Id, SHA_Number, SHA_Code, SHA_Descr, SHA_ExternalId, SHA_ExternalIdRequest, SHA_Active;
	}

	protected int _SHA_SHI_Id;
	protected int _SHA_SAT_Id;
	/**
	 * Not part of PropertyNumber, so this value and _SHA_ACD_OFF_Id are neither serialized nor
	 * restored by deserializeV2.
	 */
	protected int _SHA_ACD_Id;
	protected int _SHA_ACD_OFF_Id;
	/**
	 * Starts as null, so the first setSHA_Number call always registers a change, even for zero.
	 */
	protected BigDecimal _SHA_Number;
	protected String _SHA_Code = "";
	protected String _SHA_Descr = "";
	protected String _SHA_ExternalId = "";
	protected String _SHA_ExternalIdRequest = "";
	
	protected boolean _SHA_Active = true;

	public ShipmentAddService() {
	}
	/**
	 * Goes through the setters, so a new instance starts with these values registered as changes.
	 * The number is stored as SHA_Number and the description as SHA_Descr.
	 */
	public ShipmentAddService(ShipmentAddServiceType shipmentAddServiceType, BigDecimal number, String description) {
		setSHA_SAT_Id(shipmentAddServiceType.getSAT_Id());
		setSHA_Number(number);
		setSHA_Descr(description);
	}

	@Override
	public void adjustTimes(long diffMs) {
		// Add services hold no times to adjust
	}

	@Override
	protected void deserializeV2(int propertyNumber, Object propertyValue) {
		// Out-of-range numbers and 0 (None) are ignored; the casts require the wire types shown,
		// such as Integer for ids and BigDecimal for the number.
		if (propertyNumber < PropertyNumber.values().length) {
			switch (PropertyNumber.values()[propertyNumber]) {
			case SHA_SHI_Id: setSHA_SHI_Id((Integer)propertyValue); break;
			case SHA_SAT_Id: setSHA_SAT_Id((Integer)propertyValue); break;
			case SHA_Number: setSHA_Number((BigDecimal)propertyValue); break;
			case SHA_Code: setSHA_Code((String)propertyValue); break;
			case SHA_Descr: setSHA_Descr((String)propertyValue); break;
			case SHA_ExternalId: setSHA_ExternalId((String)propertyValue); break;
			case SHA_ExternalIdRequest: setSHA_ExternalIdRequest((String)propertyValue); break;
			case SHA_Active: setSHA_Active((Boolean)propertyValue); break;
			}
		}
	}	

	@Override
	public Table getTable() {
		return Table.ShipmentAddService;
	}
	
	public int getSHA_ACD_Id() {
		return _SHA_ACD_Id;
	}
	
	public int getSHA_ACD_OFF_Id() {
		return _SHA_ACD_OFF_Id;
	}
	
	public boolean getSHA_Active() {
		return _SHA_Active;
	}

	/**
	 * True only when the external id is null or empty and some handled ShipmentChange has an SCH
	 * id equal to this object's id; once an external id is set, the result is always false.
	 */
	public boolean getSHA_SCA_Rejected(DataContainer dc) {
		if (TextUtils.isEmpty(_SHA_ExternalId)) { 
			// Without an external id, look for a handled change with the same id
			for (ShipmentChange sc : dc.getShipmentChanges())
				if (sc.getSCH_Handled() && (sc.getSCH_Id() == getSHA_Id()))
					return true;
		}
		return false;
	}
	
	public String getSHA_Code() {
		return _SHA_Code;
	}
	
	public String getSHA_Descr() {
		return _SHA_Descr;
	}
	
	public String getSHA_ExternalId() {
		return _SHA_ExternalId;
	}
	
	public String getSHA_ExternalIdRequest() {
		return _SHA_ExternalIdRequest;
	}
	
	public int getSHA_Id() {
		return _XXX_Id;
	}

	public BigDecimal getSHA_Number() {
		return _SHA_Number;
	}

	public int getSHA_SAT_Id() {
		return _SHA_SAT_Id;
	}

	public int getSHA_SHI_Id() {
		return _SHA_SHI_Id;
	}
	
	// ShipmentParent
	private Shipment _Shipment;
	
	@Override
	public Shipment getShipment() {	
		return _Shipment;
	}

	public void serializeV2(BinarySerializer vs, SerializeMethod method, boolean wholeObject) {
		// Skips all output when hasChanges finds nothing to send for this method and wholeObject
		// flag.
		if (!hasChanges(method, wholeObject))
			return;
		
		// A temporary serializer holds the table so that vs receives it only if it contains at
		// least one data item.
		BinarySerializer bs = new BinarySerializer();
		
		serializeV2StartTable(bs);
		serializeV2BasicTableData(bs, wholeObject);
		serializeV2Data(bs, PropertyNumber.SHA_SHI_Id.ordinal(), Integer.valueOf(getSHA_SHI_Id()), Integer.valueOf(0), wholeObject);
		serializeV2Data(bs, PropertyNumber.SHA_SAT_Id.ordinal(), Integer.valueOf(getSHA_SAT_Id()), Integer.valueOf(0), wholeObject);
		// The default passed for the number is BigDecimal.ZERO; ids default to 0, text to "" and
		// the active flag to true, matching the fields' initial values.
		serializeV2Data(bs, PropertyNumber.SHA_Number.ordinal(), getSHA_Number(), BigDecimal.ZERO, wholeObject, false);
		serializeV2Data(bs, PropertyNumber.SHA_Code.ordinal(), getSHA_Code(), "", wholeObject);
		serializeV2Data(bs, PropertyNumber.SHA_Descr.ordinal(), getSHA_Descr(), "", wholeObject);
		serializeV2Data(bs, PropertyNumber.SHA_ExternalId.ordinal(), getSHA_ExternalId(), "", wholeObject);
		serializeV2Data(bs, PropertyNumber.SHA_ExternalIdRequest.ordinal(), getSHA_ExternalIdRequest(), "", wholeObject);
		serializeV2Data(bs, PropertyNumber.SHA_Active.ordinal(), Boolean.valueOf(getSHA_Active()), Boolean.valueOf(true), wholeObject);
		
		serializeChanges(bs, method);			
		serializeV2EndTable(bs);
		
		if (bs.getDataItemsSerialized() > 0)
			vs.writeData(bs);
	}
	
	public void setSHA_ACD_Id(int id) {
		// Marks the object dirty but registers no change, since this id has no property number to
		// record.
		if (_SHA_ACD_Id != id) {
			_SHA_ACD_Id = id;
			setDataChanged(true);
		}
	}
	
	public void setSHA_ACD_OFF_Id(int id) {
		if (_SHA_ACD_OFF_Id != id) {
			_SHA_ACD_OFF_Id = id;
			setDataChanged(true);
		}
	}
	
	public void setSHA_Active(boolean active) {
		if (_SHA_Active != active) {
			registerChange(PropertyNumber.SHA_Active.ordinal(), active);
			_SHA_Active = active;
			setDataChanged(true);
		}
	}
	
	public void setSHA_Code(String code) {
		if (_SHA_Code == null || !_SHA_Code.equals(code)) {
			registerChange(PropertyNumber.SHA_Code.ordinal(), code);
			_SHA_Code = code;
			setDataChanged(true);
		}
	}

	public void setSHA_Descr(String descr) {
		if (_SHA_Descr == null || !_SHA_Descr.equals(descr)) {
			registerChange(PropertyNumber.SHA_Descr.ordinal(), descr);
			_SHA_Descr = descr;
			setDataChanged(true);
		}
	}
	
	public void setSHA_ExternalId(String value) {
		if (_SHA_ExternalId == null || !_SHA_ExternalId.equals(value)) {
			registerChange(PropertyNumber.SHA_ExternalId.ordinal(), value);
			_SHA_ExternalId = value;
			setDataChanged(true);
		}
	}
	
	public void setSHA_ExternalIdRequest(String value) {
		if (_SHA_ExternalIdRequest == null || !_SHA_ExternalIdRequest.equals(value)) {
			registerChange(PropertyNumber.SHA_ExternalIdRequest.ordinal(), value);
			_SHA_ExternalIdRequest = value;
			setDataChanged(true);
		}
	}

	public void setSHA_Id(int id) {
		setXXX_Id(id);
	}
	
	public void setSHA_Number(BigDecimal number) {
		// BigDecimal.equals compares scale too, so replacing 1.0 with 1.00 counts as a change and
		// is registered.
		if (_SHA_Number == null || !_SHA_Number.equals(number)) {
			registerChange(PropertyNumber.SHA_Number.ordinal(), number);
			_SHA_Number = number;
			setDataChanged(true);
		}
	}

	public void setSHA_SAT_Id(int SAT_Id) {
		// An int comparison, so writing the same id again registers nothing; deserializeV2 relies
		// on this by calling the same setters.
		if (_SHA_SAT_Id != SAT_Id) {
			registerChange(PropertyNumber.SHA_SAT_Id.ordinal(), SAT_Id);
			_SHA_SAT_Id = SAT_Id;
			setDataChanged(true);
		}
	}

	public void setSHA_SHI_Id(int shipmentId) {
		if (_SHA_SHI_Id != shipmentId) {
			registerChange(PropertyNumber.SHA_SHI_Id.ordinal(), shipmentId);
			_SHA_SHI_Id = shipmentId;
			setDataChanged(true);
		}
	}
	
	// ShipmentParent
	@Override
	public void setShipment(Shipment shipment) {
		// Stores only the reference; it is not serialized and does not update _SHA_SHI_Id.
		_Shipment = shipment;		
	}

}
