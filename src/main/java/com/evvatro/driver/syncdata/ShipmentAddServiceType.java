/*
 * Holds one additional-service-type row attached to a shipment and keeps it in step with the sync
 * stream. Each setter compares the new value with the current one. Only when they differ does it
 * call registerChange with the property's PropertyNumber ordinal and then setDataChanged(true).
 * deserializeV2 feeds incoming values back through the same setters, so received data is tracked
 * like local edits, and serializeV2 writes the same ordinals, making PropertyNumber the shared map
 * between field and wire number. The parent Shipment link is kept in memory only and is neither
 * serialized nor change-tracked.
 */
package com.evvatro.driver.syncdata;

import com.evvatro.driver.data.ShipmentParent;

public class ShipmentAddServiceType extends SyncBase implements
		ShipmentParent {
	
	protected String		_SAT_Name = "";
	protected String		_SAT_Descr = "";
	protected String		_SAT_ExternalId = "";
	protected int			_SAT_SHI_Id;
	
	protected boolean		_SAT_Revoked = false;
	
	public String getSAT_Descr() {
		return _SAT_Descr;
	}
	public String getSAT_ExternalId() {
		return _SAT_ExternalId;
	}
	public int getSAT_Id() {
		return _XXX_Id;
	}
	public String getSAT_Name() {
		return _SAT_Name;
	}
	public boolean getSAT_Revoked() {
		return _SAT_Revoked;
	}
	public int getSAT_SHI_Id() {
		return _SAT_SHI_Id;
	}

	private Shipment _Shipment;					// Reference to parent object: shipment
	public Shipment getShipment() {
		return _Shipment;
	}
	public Table getTable() {
		return Table.ShipmentAddServiceType;
	}
	@Override
	public void adjustTimes(long diff)
	{
	}

	/**
	 * Nothing is written unless hasChanges approves for this method and wholeObject. The table is
	 * framed in a scratch serializer as a start marker, the basic table data, one item per
	 * property, the registered changes and an end marker.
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
			
			serializeV2Data(mySerializer, PropertyNumber.SAT_SHI_Id.ordinal(), getSAT_SHI_Id(), 0, wholeObject);
			serializeV2Data(mySerializer, PropertyNumber.SAT_Name.ordinal(), getSAT_Name(), "", wholeObject);
			serializeV2Data(mySerializer, PropertyNumber.SAT_Descr.ordinal(), getSAT_Descr(), "", wholeObject);
			serializeV2Data(mySerializer, PropertyNumber.SAT_ExternalId.ordinal(), getSAT_ExternalId(), "", wholeObject);
			serializeV2Data(mySerializer, PropertyNumber.SAT_Revoked.ordinal(), getSAT_Revoked(), false, wholeObject);

			serializeChanges(mySerializer, method);
			serializeV2EndTable(mySerializer);

			// If something was serialized, then write it to the main serializer
			if(mySerializer.getDataItemsSerialized() > 0)
				serializer.writeData(mySerializer);		
		}
	}
	public void setSAT_Descr(String SAT_Descr) {
		String oldSAT_Descr = this._SAT_Descr;
		// A null current value skips the equality test, so setting null over null still registers
		// a change, while a non-null value equal to the new one returns with no side effects.
		if(oldSAT_Descr != null && oldSAT_Descr.equals(SAT_Descr))
			return;
		
		registerChange(PropertyNumber.SAT_Descr.ordinal(), SAT_Descr);	
		this._SAT_Descr = SAT_Descr;
		setDataChanged(true);
	}
	public void setSAT_ExternalId(String SAT_ExternalId) {
		String oldSAT_ExternalId = this._SAT_ExternalId;
		if(oldSAT_ExternalId != null && oldSAT_ExternalId.equals(SAT_ExternalId))
			return;
		
		registerChange(PropertyNumber.SAT_ExternalId.ordinal(), SAT_ExternalId);	
		this._SAT_ExternalId = SAT_ExternalId;
		setDataChanged(true);
	}
	// Primary key
	public void setSAT_Id(int SAT_Id) {
		// Unlike the other setters, this one makes no registerChange or setDataChanged call itself
		// and leaves the key to the inherited setXXX_Id.
		setXXX_Id(SAT_Id);
	}
	public void setSAT_Name(String SAT_Name) {
		String oldSAT_Name = this._SAT_Name;
		if(oldSAT_Name != null && oldSAT_Name.equals(SAT_Name))
			return;
		
		registerChange(PropertyNumber.SAT_Name.ordinal(), SAT_Name);	
		this._SAT_Name = SAT_Name;
		setDataChanged(true);
	}
	public void setSAT_Revoked(boolean SAT_Revoked) {
		if(this._SAT_Revoked != SAT_Revoked)
		{
			registerChange(PropertyNumber.SAT_Revoked.ordinal(), SAT_Revoked);	
			this._SAT_Revoked = SAT_Revoked;
			setDataChanged(true);
		}
	}
	public void setSAT_SHI_Id(int SAT_SHI_Id) {
		// Primitive comparison: on a new object the field is 0, so setSAT_SHI_Id(0) returns
		// without registering anything.
		if(this._SAT_SHI_Id != SAT_SHI_Id)
		{
			registerChange(PropertyNumber.SAT_SHI_Id.ordinal(), SAT_SHI_Id);	
			this._SAT_SHI_Id = SAT_SHI_Id;
			setDataChanged(true);
		}
	}
	public void setShipment(Shipment shipment) {
		_Shipment = shipment;
	}
	/**
	 * @param index
	 * @param oValue
	 */
	@Override
	protected void deserializeV2(int index, Object oValue) {
    	// Indexes at or past the enum length are ignored, and index 0 maps to None and lands in
    	// default.
    	if (index < PropertyNumber.values().length)
    	{
			switch(PropertyNumber.values()[index])
			{
			case SAT_SHI_Id:
				setSAT_SHI_Id((int) oValue);
				break;
			case SAT_Name:
				setSAT_Name((String) oValue);
				break;
			case SAT_Descr:
				setSAT_Descr((String) oValue);
				break;
			case SAT_ExternalId:
				setSAT_ExternalId((String) oValue);
				break;
			case SAT_Revoked:
				// The unboxing cast means a null value here throws NullPointerException instead of
				// reaching the setter.
				setSAT_Revoked((boolean) oValue);
				break;
			default:
				break;
			}
    	}

	}
	public String toString() {
		return _SAT_Name;
	}
	
	/**
	 * Ordinals are the property numbers used on the wire by both serializeV2 and deserializeV2, so
	 * inserting or reordering constants renumbers every later property; None takes 0 so real
	 * properties start at 1.
	 */
	private enum PropertyNumber {
		None,
		SAT_SHI_Id,
		SAT_Name,
		SAT_Descr,
		SAT_ExternalId,
		SAT_Revoked,
	}

	public static enum AddServiceType {
		Type, Quantity, Description
	}
}
