package com.evvatro.driver.syncdata;

import com.evvatro.driver.data.ShipmentParent;

/**
 * Sync record for one proof-of-delivery suggestion tied to a shipment. Each property change is
 * tracked under its PropertyNumber ordinal.
 */
public class ShipmentPodSuggestion extends SyncBase implements ShipmentParent {

    /**
     * Ordinals are the property numbers written and read by the serializer, with None holding 0 so
     * real properties start at 1. Reordering or inserting entries changes those numbers, so append
     * new ones at the end.
     */
    private enum PropertyNumber {
        None, SPS_SHI_Id, SPS_Name, SPS_Revoked
    }

    protected int  _SPS_SHI_Id;
    private Shipment _Shipment;
    protected String _SPS_Name = "";
    protected boolean _SPS_Revoked = false;

    @Override
    public Shipment getShipment() {
        return _Shipment;
    }

    public int getSPS_Id() {
        return _XXX_Id;
    }

    public String getSPS_Name() {
        return _SPS_Name;
    }

    public boolean getSPS_Revoked() {
        return _SPS_Revoked;
    }

    public int getSPS_SHI_Id() {
        return _SPS_SHI_Id;
    }

    @Override
    public Table getTable() {
        return Table.ShipmentPodSuggestion;
    }

    /**
     * Properties go into a separate buffer, and bs only receives it if at least one data item was
     * written.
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

        serializeV2Data(data, PropertyNumber.SPS_SHI_Id.ordinal(), getSPS_SHI_Id(), 0, wholeObject);
        serializeV2Data(data, PropertyNumber.SPS_Name.ordinal(), getSPS_Name(), "", wholeObject);
        serializeV2Data(data, PropertyNumber.SPS_Revoked.ordinal(), getSPS_Revoked(), false, wholeObject);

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
        this._Shipment = shipment;
    }

    public void setSPS_Id(int value) {
        // Uses setXXX_Id, unlike the other setters, which call registerChange themselves.
        setXXX_Id(value);
    }

    public void setSPS_Name(String Value) {
        // A null argument always counts as a change, since equals(null) is false, and null is then
        // stored.
        if (_SPS_Name == null || !_SPS_Name.equals(Value)) {
            registerChange(PropertyNumber.SPS_Name.ordinal(), Value);
            _SPS_Name = Value;
            setDataChanged(true);
        }
    }

    public void setSPS_Revoked(boolean Value) {
        if (_SPS_Revoked != Value) {
            registerChange(PropertyNumber.SPS_Revoked.ordinal(), Value);
            _SPS_Revoked = Value;
            setDataChanged(true);
        }
    }

    public void setSPS_SHI_Id(int Value) {
        if (_SPS_SHI_Id != Value) {
            registerChange(PropertyNumber.SPS_SHI_Id.ordinal(), Value);
            _SPS_SHI_Id = Value;
            setDataChanged(true);
        }
    }

    @Override
    protected void deserializeV2(int propertyNr, Object value) {
        // Numbers at or past the enum length are ignored, and None matches no case. The casts
        // unbox, so null or a value of another type throws.
        if (propertyNr < PropertyNumber.values().length) {
            switch (PropertyNumber.values()[propertyNr]) {
                case SPS_SHI_Id:
                    // Going through the setters means incoming values are registered as changes
                    // and mark the data changed.
                    setSPS_SHI_Id((int) value);
                    break;
                case SPS_Name:
                    setSPS_Name((String) value);
                    break;
                case SPS_Revoked:
                    setSPS_Revoked((boolean) value);
                    break;
            }
        }
    }

    @Override
    public void adjustTimes(long ticks) {
    }

}
