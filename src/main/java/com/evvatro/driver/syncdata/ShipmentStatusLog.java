package com.evvatro.driver.syncdata;

import com.evvatro.driver.data.ShipmentParent;
import com.evvatro.driver.utility.Util;

import java.util.Date;

/**
 * Status log row tied to a shipment. Only the four PropertyNumber properties are synced.
 */
public class ShipmentStatusLog extends SyncBase implements ShipmentParent {
    private enum PropertyNumber {

        /**
         * None holds 0, so SSL_SHI_Id is 1 and SSL_LogTime is 4. New entries go at the end to keep
         * existing numbers.
         */
        None,
        SSL_SHI_Id,
        SSL_SHS_Id,
        SSL_Deleted,
        SSL_LogTime
    }

    // Parent shipment.
    private Shipment _Shipment;
    /**
     * The ACD ids have no property number. They are never serialized, and their setters only mark
     * the row changed.
     */
    protected int _SSL_ACD_Id;
    protected int _SSL_ACD_OFF_Id;
    protected boolean _SSL_Deleted;
    protected Date _SSL_LogTime;

    protected int _SSL_SHI_Id;
    protected int _SSL_SHS_Id;

    /**
     * Adjust time fields using provided delta time.
     *
     * @param deltaTime Delta time.
     */
    @Override
    public void adjustTimes(long deltaTime) {
        // The adjusted-times flag limits the shift to once. A later call with another delta leaves
        // the log time as it is.
        if (!this.hasAdjustedTimes()) {
            // Going through the setter records the shifted time as a change.
            setSSL_LogTime(Util.addMillisToDate(deltaTime, getSSL_LogTime()));
            this.setAdjustedTimes(true);
        }
    }

    // //////////////////////////////////////////////////////////
    // ShipmentParent
    // //////////////////////////////////////////////////////////

    @Override
    public Shipment getShipment() {
        return _Shipment;
    }

    /**
     * Public Fields
     */
    public int getSSL_ACD_Id() {
        return _SSL_ACD_Id;
    }

    public int getSSL_ACD_OFF_Id() {
        return _SSL_ACD_OFF_Id;
    }

    public boolean getSSL_Deleted() {
        return _SSL_Deleted;
    }

    /**
     * The id is stored in the inherited _XXX_Id field.
     */
    public int getSSL_Id() {
        return _XXX_Id;
    }

    public Date getSSL_LogTime() {
        return _SSL_LogTime;
    }

    public int getSSL_SHI_Id() {
        return _SSL_SHI_Id;
    }

    public int getSSL_SHS_Id() {
        return _SSL_SHS_Id;
    }

    /**
     * Returns Table number of class.
     *
     * @return Table number of class.
     */
    @Override
    public Table getTable() {
        return Table.ShipmentStatusLog;
    }

    /*
     * Data is serialized as: Header (defined at SyncBase) + Serialized Data Each field is stored once, in serializedata method, based on fields order at access.
     *
     * @param outputData Serializer the table data is written to
     *
     * @param serializeType DataChanges or AllData
     */

    public void serializeV2(BinarySerializer outputData, SerializeMethod serializeType, boolean wholeObject) {
        // Nothing is written unless hasChanges reports something for this serialize type.
        if (hasChanges(serializeType, wholeObject)) {
            // The row is built separately and appended only if it holds at least one data item.
            BinarySerializer serializeData = new BinarySerializer();

            serializeV2StartTable(serializeData);
            serializeV2BasicTableData(serializeData, wholeObject);

            // SSL_FKs
            serializeV2Data(serializeData, PropertyNumber.SSL_SHI_Id.ordinal(), Integer.valueOf(getSSL_SHI_Id()),
                    Integer.valueOf(0), wholeObject);
            serializeV2Data(serializeData, PropertyNumber.SSL_SHS_Id.ordinal(), Integer.valueOf(getSSL_SHS_Id()),
                    Integer.valueOf(0), wholeObject);

            // SSL_fields
            serializeV2Data(serializeData, PropertyNumber.SSL_Deleted.ordinal(), Boolean.valueOf(getSSL_Deleted()),
                    Boolean.valueOf(false), wholeObject);

            // SSL_DateTime_fields
            serializeV2Data(serializeData, PropertyNumber.SSL_LogTime.ordinal(), getSSL_LogTime(), wholeObject);

            // Changes follow the field data and precede the table end marker.
            serializeChanges(serializeData, serializeType);
            serializeV2EndTable(serializeData);

            if (serializeData.getDataItemsSerialized() > 0) {
                outputData.writeData(serializeData);
            }
        }
    }

    /**
     * Sets shipment.
     *
     * @param shipment Shipment related to this object.
     */
    @Override
    public void setShipment(Shipment shipment) {
        _Shipment = shipment;
    }

    /**
     * Public Methods
     */
    public void setSSL_ACD_Id(int acd_Id) {
        // No change is registered here, because this field has no property number.
        if (_SSL_ACD_Id != acd_Id) {
            _SSL_ACD_Id = acd_Id;
            setDataChanged(true);
        }
    }

    public void setSSL_ACD_OFF_Id(int value) {
        if (_SSL_ACD_OFF_Id != value) {
            _SSL_ACD_OFF_Id = value;
            setDataChanged(true);
        }
    }

    public void setSSL_Deleted(boolean value) {
        if (_SSL_Deleted != value) {
            registerChange((PropertyNumber.SSL_Deleted).ordinal(), value);
            _SSL_Deleted = value;
            setDataChanged(true);
        }
    }

    /**
     * Unlike ShipmentStatus, this sets the id through setXXX_Id rather than writing the field
     * directly.
     */
    public void setSSL_Id(int value) {
        setXXX_Id(value);
    }

    public void setSSL_LogTime(Date value) {
        if (_SSL_LogTime == null || !_SSL_LogTime.equals(value)) {
            registerChange((PropertyNumber.SSL_LogTime).ordinal(), value);
            _SSL_LogTime = value;
            setDataChanged(true);
        }
    }

    public void setSSL_SHI_Id(int value) {
        if (_SSL_SHI_Id != value) {
            registerChange((PropertyNumber.SSL_SHI_Id).ordinal(), value);
            _SSL_SHI_Id = value;
            setDataChanged(true);
        }
    }

    public void setSSL_SHS_Id(int value) {
        if (_SSL_SHS_Id != value) {
            registerChange((PropertyNumber.SSL_SHS_Id).ordinal(), value);
            _SSL_SHS_Id = value;
            setDataChanged(true);
        }
    }

    /**
     * Add to class a property with given number and property Object value. Type of value should be the one defined or convertible. Called for property that has changed.
     *
     * @param propertyNumber     Number of field in Enum.
     * @param propertyDataObject Data for the field.
     */
    @Override
    protected void deserializeV2(int propertyNumber, Object propertyDataObject) {

        // Numbers at or past the enum size are ignored, as is None. A null for the int or boolean
        // properties throws on unboxing.
        if (propertyNumber < PropertyNumber.values().length) {

            switch (PropertyNumber.values()[propertyNumber]) {
                case SSL_SHI_Id:
                    setSSL_SHI_Id((Integer) propertyDataObject);
                    break;
                case SSL_SHS_Id:
                    setSSL_SHS_Id((Integer) propertyDataObject);
                    break;
                case SSL_Deleted:
                    setSSL_Deleted((Boolean) propertyDataObject);
                    break;
                case SSL_LogTime:
                    setSSL_LogTime(Util.newNullDateIfNull(propertyDataObject));
                    break;
            }
        }
    }
}
