/*
 * Holds one article row attached to a shipment: code, name, description, two unit names, an
 * external id and a revoked flag, keyed by the inherited id. Each setter records a change under
 * its PropertyNumber ordinal and marks the object dirty only when the value differs, and
 * deserializeV2 routes received items through those setters. serializeV2 writes every property
 * with its ordinal into a table frame built in a scratch serializer and hands that frame to the
 * caller's serializer. The Shipment parent link lives only in memory and is not tracked.
 */
package com.evvatro.driver.syncdata;

import com.evvatro.driver.data.ShipmentParent;

public class ShipmentArticle extends SyncBase implements ShipmentParent {
	
	/**
	 * SAR_Descr holds number 8, after SAR_Revoked, so its position in this enum, not its place in
	 * serializeV2, fixes its wire number; inserting a constant shifts every later number.
	 */
	private enum PropertyNumber {
		None,
		SAR_SHI_Id,
		SAR_Code,
		SAR_Name,
		SAR_Unit1Name,
		SAR_Unit2Name,
		SAR_ExternalId,
		SAR_Revoked,
		SAR_Descr,
	}

	/**
	 * String fields start empty, matching the "" defaults passed for them in serializeV2.
	 */
	protected String		_SAR_Code = "";
	protected String		_SAR_Name = "";
	protected String		_SAR_Descr = "";
	protected String		_SAR_Unit1Name = "";
	protected String		_SAR_Unit2Name = "";
	protected String		_SAR_ExternalId = "";
	protected int			_SAR_SHI_Id;
	
	protected boolean		_SAR_Revoked = false;
	
	public String getSAR_Code() {
		return _SAR_Code;
	}
	public String getSAR_ExternalId() {
		return _SAR_ExternalId;
	}
	public int getSAR_Id() {
		return _XXX_Id;
	}
	public String getSAR_Name() {
		return _SAR_Name;
	}
	public String getSAR_Descr() {
		return _SAR_Descr;
	}
	public boolean getSAR_Revoked() {
		return _SAR_Revoked;
	}
	public int getSAR_SHI_Id() {
		return _SAR_SHI_Id;
	}
	public String getSAR_Unit1Name() {
		return _SAR_Unit1Name;
	}
	public String getSAR_Unit2Name() {
		return _SAR_Unit2Name;
	}

	private Shipment _Shipment;					// Reference to parent object: shipment
	public Shipment getShipment() {
		return _Shipment;
	}
	public Table getTable() {
		return Table.ShipmentArticle;
	}
	@Override
	public void adjustTimes(long diff)
	{
	}

	/**
	 * Descr is written fourth but tagged 8, so writing order does not define numbers;
	 * deserializeV2 matches items by ordinal.
	 */
	public void serializeV2(BinarySerializer serializer, SerializeMethod method, boolean wholeObject) {
		boolean hasChanges = hasChanges(method, wholeObject);
		if(hasChanges)
		{
			// Serialize to a local stream first because we, at this moment, do not know the amount of data we will have to serialize
			// and we need a start code at the start of our data.
			BinarySerializer mySerializer = new BinarySerializer();
			
			serializeV2StartTable(mySerializer);
			serializeV2BasicTableData(mySerializer, wholeObject);
			
			serializeV2Data(mySerializer, PropertyNumber.SAR_SHI_Id.ordinal(), getSAR_SHI_Id(), 0, wholeObject);
			serializeV2Data(mySerializer, PropertyNumber.SAR_Code.ordinal(), getSAR_Code(), "", wholeObject);
			serializeV2Data(mySerializer, PropertyNumber.SAR_Name.ordinal(), getSAR_Name(), "", wholeObject);
			serializeV2Data(mySerializer, PropertyNumber.SAR_Descr.ordinal(), getSAR_Descr(), "", wholeObject);
			serializeV2Data(mySerializer, PropertyNumber.SAR_Unit1Name.ordinal(), getSAR_Unit1Name(), "", wholeObject);
			serializeV2Data(mySerializer, PropertyNumber.SAR_Unit2Name.ordinal(), getSAR_Unit2Name(), "", wholeObject);
			serializeV2Data(mySerializer, PropertyNumber.SAR_ExternalId.ordinal(), getSAR_ExternalId(), "", wholeObject);
			serializeV2Data(mySerializer, PropertyNumber.SAR_Revoked.ordinal(), getSAR_Revoked(), false, wholeObject);
			
			serializeChanges(mySerializer, method);
			serializeV2EndTable(mySerializer);

			
			// If something was serialized, then write it to the main serializer
			if(mySerializer.getDataItemsSerialized() > 0)
				serializer.writeData(mySerializer);		
		}
	}
	
	
	
	public void setSAR_Code(String SAR_Code) {
		String oldSAR_Code = this._SAR_Code;
		// A null current code bypasses the equality test, so replacing null with null still
		// registers a change, while replacing "A" with "A" does nothing.
		if(oldSAR_Code != null && oldSAR_Code.equals(SAR_Code))
			return;
		
		registerChange(PropertyNumber.SAR_Code.ordinal(), SAR_Code);	
		this._SAR_Code = SAR_Code;
		setDataChanged(true);
	}
	public void setSAR_ExternalId(String SAR_ExternalId) {
		String oldSAR_ExternalId = this._SAR_ExternalId;
		if(oldSAR_ExternalId != null && oldSAR_ExternalId.equals(SAR_ExternalId))
			return;
		
		registerChange(PropertyNumber.SAR_ExternalId.ordinal(), SAR_ExternalId);	
		this._SAR_ExternalId = SAR_ExternalId;
		setDataChanged(true);
	}
	// Primary key
	public void setSAR_Id(int SAR_Id) {
		// The key is set through the inherited setXXX_Id; this method itself registers no change.
		setXXX_Id(SAR_Id);
	}
	public void setSAR_Name(String SAR_Name) {
		String oldSAR_Name = this._SAR_Name;
		if(oldSAR_Name != null && oldSAR_Name.equals(SAR_Name))
			return;
		
		registerChange(PropertyNumber.SAR_Name.ordinal(), SAR_Name);	
		this._SAR_Name = SAR_Name;
		setDataChanged(true);
	}
	public void setSAR_Descr(String SAR_Descr) {
		String oldSAR_Descr = this._SAR_Descr;
		if(oldSAR_Descr != null && oldSAR_Descr.equals(SAR_Descr))
			return;
		
		registerChange(PropertyNumber.SAR_Descr.ordinal(), SAR_Descr);	
		this._SAR_Descr = SAR_Descr;
		setDataChanged(true);
	}
	
	public void setSAR_Revoked(boolean SAR_Revoked) {
		// Primitive comparison: a new article starts unrevoked, so setSAR_Revoked(false) is a
		// no-op while true registers one change.
		if(this._SAR_Revoked != SAR_Revoked)
		{
			registerChange(PropertyNumber.SAR_Revoked.ordinal(), SAR_Revoked);	
			this._SAR_Revoked = SAR_Revoked;
			setDataChanged(true);
		}
	}
	
	public void setSAR_SHI_Id(int SAR_SHI_Id) {
		// The id starts at 0, so assigning 0 to a new article registers nothing.
		if(this._SAR_SHI_Id != SAR_SHI_Id)
		{
			registerChange(PropertyNumber.SAR_SHI_Id.ordinal(), SAR_SHI_Id);	
			this._SAR_SHI_Id = SAR_SHI_Id;
			setDataChanged(true);
		}
	}
	public void setSAR_Unit1Name(String SAR_Unit1Name) {
		String oldSAR_Unit1Name = this._SAR_Unit1Name;
		if(oldSAR_Unit1Name != null && oldSAR_Unit1Name.equals(SAR_Unit1Name))
			return;
		
		registerChange(PropertyNumber.SAR_Unit1Name.ordinal(), SAR_Unit1Name);	
		this._SAR_Unit1Name = SAR_Unit1Name;
		setDataChanged(true);
	}
	public void setSAR_Unit2Name(String SAR_Unit2Name) {
		String oldSAR_Unit2Name = this._SAR_Unit2Name;
		if(oldSAR_Unit2Name != null && oldSAR_Unit2Name.equals(SAR_Unit2Name))
			return;
		
		registerChange(PropertyNumber.SAR_Unit2Name.ordinal(), SAR_Unit2Name);	
		this._SAR_Unit2Name = SAR_Unit2Name;
		setDataChanged(true);
	}
	public void setShipment(Shipment Shipment) {
		// Parent link only; it is not registered, flagged or serialized.
		_Shipment = Shipment;
	}
	/**
	 * @param index
	 * @param oValue
	 */
	@Override
	protected void deserializeV2(int index, Object oValue) {
    	// Numbers at or beyond the enum size are ignored, and 0 maps to None and falls to default.
    	if (index < PropertyNumber.values().length)
    	{
			switch(PropertyNumber.values()[index])
			{
			case SAR_SHI_Id:
				setSAR_SHI_Id((int) oValue);
				break;
			case SAR_Code:
				setSAR_Code((String) oValue);
				break;
			case SAR_Name:
				setSAR_Name((String) oValue);
				break;
			case SAR_Descr:
				setSAR_Descr((String) oValue);
				break;
			case SAR_Unit1Name:
				setSAR_Unit1Name((String) oValue);
				break;
			case SAR_Unit2Name:
				setSAR_Unit2Name((String) oValue);
				break;
			case SAR_ExternalId:
				setSAR_ExternalId((String) oValue);
				break;
			case SAR_Revoked:
				// The unboxing cast means a null value here throws NullPointerException instead of
				// reaching the setter.
				setSAR_Revoked((boolean) oValue);
				break;
			default:
				break;
			}
    	}

	}
	public String toString() {
		// Returns the raw name, which is null if setSAR_Name(null) was called.
		return _SAR_Name;
	}

}
