/*
 * Keeps one project row tied to a shipment for the sync layer and records each field edit as a
 * change. Setters compare with the current value and only on a difference call registerChange with
 * the property ordinal and mark the object dirty. serializeV2 writes a start marker, basic table
 * data, the six fields, pending changes and an end marker into a private buffer and appends it to
 * the caller's serializer only when something was written. deserializeV2 routes incoming property
 * numbers through the same setters.
 */
package com.evvatro.driver.syncdata;

import com.evvatro.driver.data.ShipmentParent;

public class ShipmentProject extends SyncBase implements ShipmentParent {

	/**
	 * Ordinals are the wire property numbers: SPR_SHI_Id is 1, SPR_Code 2, SPR_Name 3,
	 * SPR_ExternalId 4, SPR_Default 5 and SPR_Revoked 6. serializeV2 writes Revoked before
	 * Default, which is harmless because each item carries its ordinal.
	 */
	private enum PropertyNumber { None, SPR_SHI_Id, SPR_Code, SPR_Name, SPR_ExternalId, SPR_Default, SPR_Revoked }
	
	private Shipment _shipment;
    protected int _SPR_SHI_Id;
    protected String _SPR_Code = "";
    protected String _SPR_Name = "";
    protected String _SPR_ExternalId = "";
    protected boolean _SPR_Revoked = false;
    protected boolean _SPR_Default = false;
    
    @Override
    public Shipment getShipment() { 
		return _shipment; 
	}
	
	public boolean getSPR_Default() {
		return _SPR_Default;
	}
	
	public String getSPR_ExternalId() {
		return _SPR_ExternalId;
	}

	public int getSPR_Id() {
		return _XXX_Id;
	}

	public String getSPR_Name() {
		return _SPR_Name;
    }

	public boolean getSPR_Revoked() {
		return _SPR_Revoked;
	}

	public int getSPR_SHI_Id() {
		return _SPR_SHI_Id;
	}
	
	@Override
	public Table getTable() {
		return Table.ShipmentProject;
	}
	
    /**
     * Exits early when hasChanges rejects the request; the buffer reaches bs only if
     * getDataItemsSerialized is above zero, so an object with nothing to send adds no bytes.
     */
    public void serializeV2(BinarySerializer bs, SerializeMethod method, boolean wholeObject) {
        // Check if a serialize method is used to check if we need to serialize an object
		if (!hasChanges(method, wholeObject)) {
			return;
		}

        BinarySerializer data = new BinarySerializer();

        // Serialize the start of the table
        serializeV2StartTable(data);
        serializeV2BasicTableData(data, wholeObject);

        serializeV2Data(data, PropertyNumber.SPR_SHI_Id.ordinal(), this._SPR_SHI_Id, 0, wholeObject);
        serializeV2Data(data, PropertyNumber.SPR_Code.ordinal(), this._SPR_Code, "", wholeObject);
        serializeV2Data(data, PropertyNumber.SPR_Name.ordinal(), this._SPR_Name, "", wholeObject);
        serializeV2Data(data, PropertyNumber.SPR_ExternalId.ordinal(), this._SPR_ExternalId, "", wholeObject);
        serializeV2Data(data, PropertyNumber.SPR_Revoked.ordinal(), this._SPR_Revoked, false, wholeObject);
        serializeV2Data(data, PropertyNumber.SPR_Default.ordinal(), this._SPR_Default, false, wholeObject);

        // Check if there have been changes in the data and they have not been included
        serializeChanges(data, method);

        // Serialize the end of the table
        serializeV2EndTable(data);

        // Check if any real changes have been added to the stream to determine if the stream can be added to the serializer
        if (data.getDataItemsSerialized() > 0) {
            bs.writeData(data);
        }
    }
	
	@Override
	public void setShipment(Shipment shipment) {
		this._shipment = shipment;
	}
	
	public void setSPR_Default(boolean Value) {
		if (_SPR_Default != Value) {
            registerChange(PropertyNumber.SPR_Default.ordinal(), Value);
			_SPR_Default = Value;
			setDataChanged(true);
		}
	}
	
	public void setSPR_ExternalId(String value) {
		// A null current value always counts as different, so passing null repeatedly registers a
		// change every time.
		if (_SPR_ExternalId == null || !_SPR_ExternalId.equals(value)) {
            registerChange(PropertyNumber.SPR_ExternalId.ordinal(), value);
			_SPR_ExternalId = value;
			setDataChanged(true);
		}
	}

	/**
	 * Writes the inherited id directly, with no registerChange or dirty flag.
	 */
	public void setSPR_Id(int value) {
		_XXX_Id = value;
	}
	
	public void setSPR_Code(String value) {
		if (_SPR_Code == null || !_SPR_Code.equals(value)) {
            registerChange(PropertyNumber.SPR_Code.ordinal(), value);
			_SPR_Code = value;
			setDataChanged(true);
		}
    }
	
	public void setSPR_Name(String value) {
		if (_SPR_Name == null || !_SPR_Name.equals(value)) {
            registerChange(PropertyNumber.SPR_Name.ordinal(), value);
            _SPR_Name = value;
			setDataChanged(true);
		}
    }
	
	public void setSPR_Revoked(boolean value) {
		if (_SPR_Revoked != value) {
            registerChange(PropertyNumber.SPR_Revoked.ordinal(), value);
            _SPR_Revoked = value;
			setDataChanged(true);
		}
	}

	public void setSPR_SHI_Id(int value)
	{
		if (this._SPR_SHI_Id != value) {
            registerChange(PropertyNumber.SPR_SHI_Id.ordinal(), value);
            this._SPR_SHI_Id = value;
			setDataChanged(true);
		}
	}
	
	@Override
	public String toString() {
		return _SPR_Name;
	}
	
	@Override
	protected void deserializeV2(int propertyNr, Object value) {
		// Property numbers of 7 or more are ignored, and 0 (None) matches no case; the casts throw
		// if the boxed value has another type or is null for int and boolean fields.
		if (propertyNr < PropertyNumber.values().length) {
			switch (PropertyNumber.values()[propertyNr]) {
				case SPR_SHI_Id: setSPR_SHI_Id((int)value); break;
				case SPR_Code: setSPR_Code((String)value); break;
				case SPR_Name: setSPR_Name((String)value); break;
				case SPR_Revoked: setSPR_Revoked((boolean)value); break;
				case SPR_ExternalId: setSPR_ExternalId((String)value); break;
				case SPR_Default: setSPR_Default((boolean)value); break;
			}
		}
	}

    public boolean isDefault() {
        return getSPR_Default();
    }

    public boolean isRevoked() {
        return getSPR_Revoked();
    }

    public boolean isActive() {
        throw new UnsupportedOperationException();
    }

	/**
	 * No field here holds a time, so there is nothing to shift.
	 */
	@Override
	public void adjustTimes(long ticks) {
	}
}
