/*
 * Holds one answer recorded against a shipment, tied to other rows through several integer ids,
 * with a free-text answer, a nullable boolean answer, coordinates and a change time. Setters
 * register a change under the PropertyNumber ordinal and flag the object dirty only when the value
 * differs, and deserializeV2 applies incoming items through those same setters. serializeV2 emits
 * the fields in ordinal order inside a table frame built in a scratch serializer. The parent
 * Shipment reference sits outside this tracking and is never serialized.
 */
package com.evvatro.driver.syncdata;

import com.evvatro.driver.data.ShipmentParent;

import java.math.BigDecimal;
import java.util.Date;

public class ShipmentAnswer extends SyncBase implements ShipmentParent {

	/**
	 * Ordinals 1 to 10 are the wire property numbers shared by serializeV2 and deserializeV2;
	 * adding a constant anywhere but at the end shifts the numbers of the ones after it.
	 */
	enum PropertyNumber {
		None,
		SHR_SHI_Id,
		SHR_SHQ_Id,
		SHR_RES_Id,
		SHR_VHC_Id,
		SHR_StringAnswer,
		SHR_BooleanAnswer,
		SHR_Latitude,
		SHR_Longitude,
		SHR_ExternalId,
		SHR_Changed,
	}

	/**
	 * These three start as null, unlike the strings and ints, which start as empty strings and 0.
	 */
	protected Date			_SHR_Changed;
	protected BigDecimal	_SHR_Latitude;
	protected BigDecimal	_SHR_Longitude;
	
	
	/**
	 * Starts as true even though serializeV2 passes null as this property's default.
	 */
	protected Boolean	_SHR_BooleanAnswer = true;		// Boolean value, which may be Null
	protected String	_SHR_StringAnswer = "";
	protected String	_SHR_ExternalId = "";
	protected int		_SHR_SHI_Id;
	protected int		_SHR_SHQ_Id;
	protected int		_SHR_RES_Id;
	protected int		_SHR_VHC_Id;
	

	
	public Date getSHR_Changed() {
		return _SHR_Changed;
	}
	public BigDecimal getSHR_Latitude() {
		return _SHR_Latitude;
	}
	public BigDecimal getSHR_Longitude() {
		return _SHR_Longitude;
	}
	public Boolean getSHR_BooleanAnswer() {
		return _SHR_BooleanAnswer;
	}
	public String getSHR_StringAnswer() {
		return _SHR_StringAnswer;
	}
	public String getSHR_ExternalId() {
		return _SHR_ExternalId;
	}
	public int getSHR_Id() {
		return _XXX_Id;
	}
	public int getSHR_RES_Id() {
		return _SHR_RES_Id;
	}
	public int getSHR_SHI_Id() {
		return _SHR_SHI_Id;
	}
	public int getSHR_SHQ_Id() {
		return _SHR_SHQ_Id;
	}
	
	public int getSHR_VHC_Id() {
		return _SHR_VHC_Id;
	}
	
	private Shipment _mShipment;					// Reference to parent object: shipment
	public Shipment getShipment() {
		return _mShipment;
	}
	

	public Table getTable() {
		return Table.ShipmentAnswer;
	}
	/**
	 * Does nothing, so _SHR_Changed is not shifted by diff.
	 */
	@Override
	public void adjustTimes(long diff)
	{
	}

	/**
	 * Properties are written in ordinal order from 1 to 10. The latitude and longitude calls use
	 * the overload with a trailing true, and SHR_Changed uses one with no default value.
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
			
			serializeV2Data(mySerializer, PropertyNumber.SHR_SHI_Id.ordinal(), getSHR_SHI_Id(), 0, wholeObject);
			serializeV2Data(mySerializer, PropertyNumber.SHR_SHQ_Id.ordinal(), getSHR_SHQ_Id(), 0, wholeObject);
			serializeV2Data(mySerializer, PropertyNumber.SHR_RES_Id.ordinal(), getSHR_RES_Id(), 0, wholeObject);
			serializeV2Data(mySerializer, PropertyNumber.SHR_VHC_Id.ordinal(), getSHR_VHC_Id(), 0, wholeObject);
			serializeV2Data(mySerializer, PropertyNumber.SHR_StringAnswer.ordinal(), getSHR_StringAnswer(), "", wholeObject);
			serializeV2Data(mySerializer, PropertyNumber.SHR_BooleanAnswer.ordinal(), getSHR_BooleanAnswer(), null, wholeObject);			
			serializeV2Data(mySerializer, PropertyNumber.SHR_Latitude.ordinal(), getSHR_Latitude(), BigDecimal.ZERO, wholeObject, true);
			serializeV2Data(mySerializer, PropertyNumber.SHR_Longitude.ordinal(), getSHR_Longitude(), BigDecimal.ZERO, wholeObject, true);
			serializeV2Data(mySerializer, PropertyNumber.SHR_ExternalId.ordinal(), getSHR_ExternalId(), "", wholeObject);
			serializeV2Data(mySerializer, PropertyNumber.SHR_Changed.ordinal(), getSHR_Changed(), wholeObject);
			
			serializeChanges(mySerializer, method);
			serializeV2EndTable(mySerializer);

			// If something was serialized, then write it to the main serializer
			if(mySerializer.getDataItemsSerialized() > 0)
				serializer.writeData(mySerializer);		
		}
	}
	
	public void setSHR_Changed(Date SHR_Changed) {
		Date oldSHR_Changed = this._SHR_Changed;
		// Equal dates return early, but a null current date always falls through, so the first
		// assignment, even of null, registers a change.
		if(oldSHR_Changed != null && oldSHR_Changed.equals(SHR_Changed))
			return;
		
		registerChange(PropertyNumber.SHR_Changed.ordinal(), SHR_Changed);	
		this._SHR_Changed = SHR_Changed;
		setDataChanged(true);
	}
	public void setSHR_Latitude(BigDecimal SHR_Latitude) {
		BigDecimal oldSHR_Latitude = this._SHR_Latitude;
		// BigDecimal.equals also compares scale, so 1.50 replacing 1.5 counts as a change and is
		// registered.
		if(oldSHR_Latitude != null && oldSHR_Latitude.equals(SHR_Latitude))
			return;
		
		registerChange(PropertyNumber.SHR_Latitude.ordinal(), SHR_Latitude);	
		this._SHR_Latitude = SHR_Latitude;
		setDataChanged(true);
	}
	public void setSHR_Longitude(BigDecimal SHR_Longitude) {
		BigDecimal oldSHR_Longitude = this._SHR_Longitude;
		if(oldSHR_Longitude != null && oldSHR_Longitude.equals(SHR_Longitude))
			return;
		
		registerChange(PropertyNumber.SHR_Longitude.ordinal(), SHR_Longitude);	
		this._SHR_Longitude = SHR_Longitude;
		setDataChanged(true);
	}
	
	public void setSHR_BooleanAnswer(Boolean SHR_BooleanAnswer) {
		// Compares Boolean references, not values: null against TRUE is a change, and autoboxed
		// true and false resolve to Boolean.TRUE and Boolean.FALSE, so equal autoboxed values
		// match.
		if(this._SHR_BooleanAnswer != SHR_BooleanAnswer)
		{
			registerChange(PropertyNumber.SHR_BooleanAnswer.ordinal(), SHR_BooleanAnswer);	
			this._SHR_BooleanAnswer = SHR_BooleanAnswer;
			setDataChanged(true);
		}
	}
	public void setSHR_StringAnswer(String SHR_StringAnswer) {
		String oldSHR_StringAnswer = this._SHR_StringAnswer;
		if(oldSHR_StringAnswer != null && oldSHR_StringAnswer.equals(SHR_StringAnswer))
			return;
		
		registerChange(PropertyNumber.SHR_StringAnswer.ordinal(), SHR_StringAnswer);	
		this._SHR_StringAnswer = SHR_StringAnswer;
		setDataChanged(true);
	}
	public void setSHR_ExternalId(String SHR_ExternalId) {
		String oldSHR_ExternalId = this._SHR_ExternalId;
		if(oldSHR_ExternalId != null && oldSHR_ExternalId.equals(SHR_ExternalId))
			return;
		
		registerChange(PropertyNumber.SHR_ExternalId.ordinal(), SHR_ExternalId);	
		this._SHR_ExternalId = SHR_ExternalId;
		setDataChanged(true);
	}
	// Primary key
	public void setSHR_Id(int SHR_Id) {
		// Delegates the key to the inherited setXXX_Id; no registerChange call happens here.
		setXXX_Id(SHR_Id);
	}
	public void setSHR_RES_Id(int SHR_RES_Id) {
		// On a new object every id is 0, so setting 0 returns without registering.
		if(this._SHR_RES_Id != SHR_RES_Id)
		{
			registerChange(PropertyNumber.SHR_RES_Id.ordinal(), SHR_RES_Id);	
			this._SHR_RES_Id = SHR_RES_Id;
			setDataChanged(true);
		}
	}
	public void setSHR_SHI_Id(int SHR_SHI_Id) {
		if(this._SHR_SHI_Id != SHR_SHI_Id)
		{
			registerChange(PropertyNumber.SHR_SHI_Id.ordinal(), SHR_SHI_Id);	
			this._SHR_SHI_Id = SHR_SHI_Id;
			setDataChanged(true);
		}
	}
	public void setSHR_SHQ_Id(int SHR_SHQ_Id) {
		if(this._SHR_SHQ_Id != SHR_SHQ_Id)
		{
			registerChange(PropertyNumber.SHR_SHQ_Id.ordinal(), SHR_SHQ_Id);	
			this._SHR_SHQ_Id = SHR_SHQ_Id;
			setDataChanged(true);
		}
	}
	
	public void setSHR_VHC_Id(int SHR_VHC_Id) {
		if(this._SHR_VHC_Id != SHR_VHC_Id)
		{
			registerChange(PropertyNumber.SHR_VHC_Id.ordinal(), SHR_VHC_Id);	
			this._SHR_VHC_Id = SHR_VHC_Id;
			setDataChanged(true);
		}
	}

	/**
	 * Attach this answer to parent object: shipment
	 * @param Shipment Reference to parent object: shipment
	 */
	public void setShipment(Shipment Shipment) {
		// Stores the parent reference only; nothing is registered or flagged, and serializeV2
		// never writes it.
		_mShipment = Shipment;
	}

	/**
	 * @param index
	 * @param oValue
	 */
	@Override
	protected void deserializeV2(int index, Object oValue) {
    	// Numbers beyond the enum are skipped, and 0 (None) hits default.
    	if (index < PropertyNumber.values().length)
    	{
			switch(PropertyNumber.values()[index])
			{
			case SHR_SHI_Id:
				setSHR_SHI_Id((int) oValue);
				break;
			case SHR_SHQ_Id:
				setSHR_SHQ_Id((int) oValue);
				break;
			case SHR_RES_Id:
				setSHR_RES_Id((int) oValue);
				break;
			case SHR_VHC_Id:
				setSHR_VHC_Id((int) oValue);
				break;
			case SHR_StringAnswer:
				setSHR_StringAnswer((String) oValue);
				break;
			case SHR_BooleanAnswer:
				// The cast accepts null, so a received null answer reaches the setter and, against
				// a non-null current value, counts as a change.
				setSHR_BooleanAnswer((Boolean) oValue);
				break;
			case SHR_ExternalId:
				setSHR_ExternalId((String) oValue);
				break;
			case SHR_Latitude:
				setSHR_Latitude((BigDecimal) oValue);
				break;
			case SHR_Longitude:
				setSHR_Longitude((BigDecimal) oValue);
				break;
			case SHR_Changed:
				setSHR_Changed((Date) oValue);
				break;
			default:
				break;
			}
    	}

	}
}
