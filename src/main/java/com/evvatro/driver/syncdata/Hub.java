/*
 * Holds one hub record as a SyncBase row: code, name, external id, active flag, longitude and
 * latitude, and two POD-on-arrival flags. Each setter records a change under the property's
 * PropertyNumber ordinal and flags the object as changed, but only when the value actually
 * differs. serializeV2 writes the inherited table data plus every property under its ordinal into
 * a nested serializer, and deserializeV2 maps an incoming field id back to the matching setter.
 * The enum is therefore the shared id scheme for both directions. Hubs sort and print by name.
 */
package com.evvatro.driver.syncdata;

import java.math.BigDecimal;

public class Hub extends SyncBase {
    protected String _HUB_Code = "";
    protected String _HUB_Name = "";
	protected String _HUB_ExternalId = "";
	protected boolean _HUB_Active = true;
	protected BigDecimal _HUB_Longitude = BigDecimal.ZERO;
	protected BigDecimal _HUB_Latitude = BigDecimal.ZERO;
	protected boolean _HUB_ForcePODOnArrival = false;
	protected boolean _HUB_OptionalPODOnArrival = false;

	/**
	 * Ordinals are the field ids used by serializeV2 and deserializeV2, e.g. HUB_Longitude is 6.
	 * HUB_AvailableInMobileDevice has no field and is never written, but it still holds its slot,
	 * so removing or reordering any constant shifts every later id.
	 */
	private enum PropertyNumber {
		None,
		HUB_Code,
		HUB_Name,
		HUB_ExternalId,
		HUB_Active,
		HUB_AvailableInMobileDevice,
		HUB_Longitude,
		HUB_Latitude,
		HUB_ForcePODOnArrival,
		HUB_OptionalPODOnArrival,
	}
		
	/**
	 * Orders hubs by name only. The other object must be a Hub or the cast throws, and both names
	 * must be non-null.
	 */
	public int compareTo(SyncBase other) {
		Hub s = (Hub) other;
		return _HUB_Name.compareTo(s._HUB_Name);
	}
	
	public boolean getHUB_Active() {
		return this._HUB_Active;
	}

	public String getHUB_Code() {
		return this._HUB_Code;
	}
	
	public String getHUB_ExternalId() {
		return this._HUB_ExternalId;
	}
	
	/**
	 * The id lives in the inherited _XXX_Id, not in a hub-specific field.
	 */
	public int getHUB_Id() {
		return this._XXX_Id;
	}

	public String getHUB_Name() {
		return _HUB_Name;
	}

	public BigDecimal getHUB_Latitude() {
		return _HUB_Latitude;
	}

	public BigDecimal getHUB_Longitude() {
		return _HUB_Longitude;
	}

	public boolean getHUB_ForcePODOnArrival() {
		return _HUB_ForcePODOnArrival;
	}

	public boolean getHUB_OptionalPODOnArrival() {
		return _HUB_OptionalPODOnArrival;
	}

    public Table getTable() {
		return Table.Hub;
	}
	
	/**
	 * Runs only when hasChanges allows it. The table is built in a fresh serializer in this order:
	 * start marker, inherited basic data, each hub property under its ordinal paired with the same
	 * default the field starts with, recorded changes, end marker. It is appended to the parent
	 * only if at least one data item was written.
	 */
	public void serializeV2(BinarySerializer parentSerializer, SerializeMethod serializeMethod, boolean wholeObject) {
		if (hasChanges(serializeMethod, wholeObject)) {
			BinarySerializer tableSerializer = new BinarySerializer();
			
			serializeV2StartTable(tableSerializer);
		
			serializeV2BasicTableData(tableSerializer, wholeObject);
			
			// Table specific data
	        serializeV2Data(tableSerializer, PropertyNumber.HUB_Code.ordinal(), getHUB_Code(), "", wholeObject);
            serializeV2Data(tableSerializer, PropertyNumber.HUB_Name.ordinal(), getHUB_Name(), "", wholeObject);
            serializeV2Data(tableSerializer, PropertyNumber.HUB_ExternalId.ordinal(), getHUB_ExternalId(), "", wholeObject);
            serializeV2Data(tableSerializer, PropertyNumber.HUB_Active.ordinal(), getHUB_Active(), true, wholeObject);
            serializeV2Data(tableSerializer, PropertyNumber.HUB_Longitude.ordinal(), getHUB_Longitude(), BigDecimal.ZERO, wholeObject, false);
            serializeV2Data(tableSerializer, PropertyNumber.HUB_Latitude.ordinal(), getHUB_Latitude(), BigDecimal.ZERO, wholeObject, false);
            serializeV2Data(tableSerializer, PropertyNumber.HUB_ForcePODOnArrival.ordinal(), getHUB_ForcePODOnArrival(), false, wholeObject);
            serializeV2Data(tableSerializer, PropertyNumber.HUB_OptionalPODOnArrival.ordinal(), getHUB_OptionalPODOnArrival(), false, wholeObject);
            
	        serializeChanges(tableSerializer, serializeMethod);
			
			serializeV2EndTable(tableSerializer);
			if (tableSerializer.getDataItemsSerialized() > 0)
				parentSerializer.writeData(tableSerializer);
		}		
	}
	
	/**
	 * Equal values are ignored, so repeating a set neither records a change nor marks the object
	 * dirty; the boolean setters below follow the same pattern.
	 */
	public void setHUB_Active(boolean hUB_Active) {
		if (this._HUB_Active != hUB_Active) {
			this.registerChange(PropertyNumber.HUB_Active.ordinal(), hUB_Active);
			this._HUB_Active = hUB_Active;
			this.setDataChanged(true);
		}
	}

	public void setHUB_ForcePODOnArrival(boolean hUB_ForcePODOnArrival) {
		if (this._HUB_ForcePODOnArrival != hUB_ForcePODOnArrival) {
			this.registerChange(PropertyNumber.HUB_ForcePODOnArrival.ordinal(), hUB_ForcePODOnArrival);
			this._HUB_ForcePODOnArrival = hUB_ForcePODOnArrival;
			this.setDataChanged(true);
		}
	}

	public void setHUB_OptionalPODOnArrival(boolean hUB_OptionalPODOnArrival) {
		if (this._HUB_OptionalPODOnArrival != hUB_OptionalPODOnArrival) {
			this.registerChange(PropertyNumber.HUB_OptionalPODOnArrival.ordinal(), hUB_OptionalPODOnArrival);
			this._HUB_OptionalPODOnArrival = hUB_OptionalPODOnArrival;
			this.setDataChanged(true);
		}
	}

	/**
	 * A null current value always counts as a change. Passing null over a non-null value also
	 * registers a change, because equals(null) is false. The other String and BigDecimal setters
	 * work the same way.
	 */
	public void setHUB_Code(String hUB_Code) {
		if (this._HUB_Code == null || !this._HUB_Code.equals(hUB_Code)) {
			this.registerChange(PropertyNumber.HUB_Code.ordinal(), hUB_Code);
			this._HUB_Code = hUB_Code;
			this.setDataChanged(true);
		}
	}

	public void setHUB_ExternalId(String hUB_ExternalId) {
		if (this._HUB_ExternalId == null || !this._HUB_ExternalId.equals(hUB_ExternalId)) {
			this.registerChange(PropertyNumber.HUB_ExternalId.ordinal(), hUB_ExternalId);
			this._HUB_ExternalId = hUB_ExternalId;
			this.setDataChanged(true);
		}
	}

	/**
	 * Goes straight to setXXX_Id without registering a hub-level change.
	 */
	public void setHUB_Id(int hUB_Id) {
		this.setXXX_Id(hUB_Id);
	}

	public void setHUB_Name(String hUB_Name) {
		if (this._HUB_Name == null || !this._HUB_Name.equals(hUB_Name)) {
			this.registerChange(PropertyNumber.HUB_Name.ordinal(), hUB_Name);
			this._HUB_Name = hUB_Name;
			this.setDataChanged(true);
		}
	}

	public void setHUB_Latitude(BigDecimal hUB_Latitude) {
		if (this._HUB_Latitude == null || !this._HUB_Latitude.equals(hUB_Latitude)) {
			this.registerChange(PropertyNumber.HUB_Latitude.ordinal(), hUB_Latitude);
			this._HUB_Latitude = hUB_Latitude;
			this.setDataChanged(true);
		}
	}

	public void setHUB_Longitude(BigDecimal hUB_Longitude) {
		if (this._HUB_Longitude == null || !this._HUB_Longitude.equals(hUB_Longitude)) {
			this.registerChange(PropertyNumber.HUB_Longitude.ordinal(), hUB_Longitude);
			this._HUB_Longitude = hUB_Longitude;
			this.setDataChanged(true);
		}
	}

	/**
	 * Applies one incoming field through the public setters, so received values are also
	 * registered as changes. For example, fieldId 4 becomes setHUB_Active((Boolean) value).
	 */
	@Override
	protected void deserializeV2(int fieldId, Object value) {
		// Ids at or past the enum size are ignored; None and HUB_AvailableInMobileDevice match no
		// case and are dropped.
		if (fieldId < PropertyNumber.values().length) {
			PropertyNumber pn = PropertyNumber.values()[fieldId];
			switch(pn) {
				case HUB_Code:
					setHUB_Code((String) value);
					break;
				case HUB_Name:
					setHUB_Name((String) value);
					break;
				case HUB_ExternalId:
					setHUB_ExternalId((String)value);
					break;
				case HUB_Active:
					setHUB_Active((Boolean) value);
					break;
				case HUB_Longitude:
					setHUB_Longitude((BigDecimal)value);
					break;
				case HUB_Latitude:
					setHUB_Latitude((BigDecimal)value);
					break;
				case HUB_ForcePODOnArrival:
					setHUB_ForcePODOnArrival((Boolean)value);
					break;
				case HUB_OptionalPODOnArrival:
					setHUB_OptionalPODOnArrival((Boolean)value);
					break;
			}
		}		
	}
	
	@Override
	public String toString() {
		return getHUB_Name();
	}

	/**
	 * There are no Date fields, so the offset is ignored.
	 */
	@Override
	public void adjustTimes(long timeOffset) {
		// No time fields to adjust.
	}
}
