/*
 * Holds one shipment status row as plain fields and keeps it in step with the server through the
 * SyncBase machinery. Each setter compares the new value with the stored one, and only when they
 * differ does it record the change under the field's PropertyNumber ordinal and mark the row as
 * changed. serializeV2 writes every field, tagged with the same ordinals, into a nested
 * BinarySerializer block. deserializeV2 maps incoming ordinals back onto the same setters. The
 * PropertyNumber order is the shared numbering for both directions, so it must stay aligned with
 * the other side. The parent Shipment is only a reference and is never serialized.
 */
package com.evvatro.driver.syncdata;

import com.evvatro.driver.data.ShipmentParent;
import com.evvatro.driver.utility.Util;

import java.util.Date;

/**
 * Shipment statuses table entry.
 *
 */

public class ShipmentStatus extends SyncBase implements ShipmentParent {
    /**
     * Flag and id fields start as false and 0, the same values serializeV2 passes as each field's
     * default.
     */
    protected boolean _SHS_Accepted;
    protected boolean _SHS_Arrived;
    protected boolean _SHS_Changes;
    protected boolean _SHS_ChangesCustomerAgrees;
    protected boolean _SHS_Completed;
    protected int _SHS_DST_Id;
    protected boolean _SHS_Delivery;
    protected boolean _SHS_MessageRequired;
    protected boolean _SHS_NewOrder;
    protected int _SHS_Order;
    protected boolean _SHS_Pickup;
    protected boolean _SHS_Pod;
    protected boolean _SHS_Rejected;
    protected int _SHS_SHI_Id;
    protected boolean _SHS_UserOption;

    /**
     * String fields start as empty strings, matching the "" default passed for them in
     * serializeV2, rather than null.
     */
    protected String _SHS_Code = "";
    protected String _SHS_Descr = "";
    protected String _SHS_ExternalId = "";
    protected String _SHS_Name = "";

    /**
     * Date fields start null, so the first setSHS_Time or setSHS_LogTime call always registers a
     * change, even when it is given null, because the setters treat a null current value as
     * different.
     */
    protected Date _SHS_Time;
    protected Date _SHS_LogTime;

    // QueryEnabled defaults to true.
    protected boolean _SHS_QueryEnabled = true;

    /**
     * Parent shipment reference, assigned only through setShipment and never written by
     * serializeV2.
     */
    private Shipment _shipment;

    // Parent shipment for ShipmentParent interface
    @Override
    public Shipment getShipment() {
        return _shipment;
    }

    /**
     * Public Fields
     */
    public boolean getSHS_QueryEnabled() {
        return _SHS_QueryEnabled;
    }

    public boolean getSHS_Accepted() {
        return _SHS_Accepted;
    }

    public boolean getSHS_Arrived() {
        return _SHS_Arrived;
    }

    public boolean getSHS_Changes() {
        return _SHS_Changes;
    }

    public boolean getSHS_ChangesCustomerAgrees() {
        return _SHS_ChangesCustomerAgrees;
    }

    public String getSHS_Code() {
        return _SHS_Code;
    }

    public boolean getSHS_Completed() {
        return _SHS_Completed;
    }

    public boolean getSHS_Delivery() {
        return _SHS_Delivery;
    }

    public String getSHS_Descr() {
        return _SHS_Descr;
    }

    public int getSHS_DST_Id() {
        return _SHS_DST_Id;
    }

    public String getSHS_ExternalId() {
        return _SHS_ExternalId;
    }

    /**
     * The id lives in the inherited _XXX_Id field rather than in an SHS field, and it is not among
     * the properties written by serializeV2.
     */
    public int getSHS_Id() {
        return _XXX_Id;
    }

    public Date getSHS_LogTime() {
        return _SHS_LogTime;
    }

    public boolean getSHS_MessageRequired() {
        return _SHS_MessageRequired;
    }

    public String getSHS_Name() {
        return _SHS_Name;
    }

    public boolean getSHS_NewOrder() {
        return _SHS_NewOrder;
    }

    public int getSHS_Order() {
        return _SHS_Order;
    }

    public boolean getSHS_Pickup() {
        return _SHS_Pickup;
    }

    public boolean getSHS_Pod() {
        return _SHS_Pod;
    }

    public boolean getSHS_Rejected() {
        return _SHS_Rejected;
    }

    public int getSHS_SHI_Id() {
        return _SHS_SHI_Id;
    }

    public Date getSHS_Time() {
        return _SHS_Time;
    }

    public boolean getSHS_UserOption() {
        return _SHS_UserOption;
    }

    /**
     * Fixed order of data sent to the server.
     **/
    private enum PropertyNumber {
        /**
         * None takes ordinal 0, so real properties are numbered from 1 (SHS_SHI_Id is 1,
         * SHS_QueryEnabled is 22). Each ordinal is the number registered by the setters, written
         * by serializeV2 and switched on by deserializeV2, so inserting or moving a constant
         * renumbers every constant after it.
         */
        None,
        SHS_SHI_Id,
        SHS_DST_Id,
        SHS_Arrived,
        SHS_Accepted,
        SHS_Rejected,
        SHS_Pickup,
        SHS_Delivery,
        SHS_Completed,
        SHS_NewOrder,
        SHS_UserOption,
        SHS_MessageRequired,
        SHS_Changes,
        SHS_ChangesCustomerAgrees,
        SHS_Pod,
        SHS_Code,
        SHS_Name,
        SHS_Descr,
        SHS_ExternalId,
        SHS_Time,
        SHS_LogTime,
        SHS_Order,
        /**
         * Each value is written together with its ordinal, so serializeV2 can write QueryEnabled
         * among the booleans even though it is last here.
         */
        SHS_QueryEnabled
    }

    /**
     * Returns Table number of class.
     *
     * @return Table number of class.
     */
    @Override
    public Table getTable() {
        // Tells the sync layer which table this row belongs to, so it can be routed on both send
        // and receive.
        return Table.ShipmentStatus;
    }

    /**
     * Data is serialized as:
     * <p>
     * Header (defined at SyncBase) + Serialized Data
     * <p>
     * Each field is stored once, in serializedata method, based on fields order at access.
     *
     * @param outputData    Serializer the table data is written to.
     * @param serializeType DataChanges or AllData.
     */
    public void serializeV2(BinarySerializer outputData, SerializeMethod serializeType, boolean wholeObject) {
        // hasChanges decides from serializeType and wholeObject whether anything needs writing;
        // when it returns false, nothing is appended to outputData.
        if (hasChanges(serializeType, wholeObject)) {
            // Fields are first collected in a separate serializer so the whole table block can be
            // dropped if it ends up with no data items.
            BinarySerializer serializeData = new BinarySerializer();

            serializeV2StartTable(serializeData);
            // The start marker and basic table data are written before any property, so every
            // property tag that follows belongs to this table's block.
            serializeV2BasicTableData(serializeData, wholeObject);

            // SHS_FKs
            serializeV2Data(serializeData, PropertyNumber.SHS_SHI_Id.ordinal(), Integer.valueOf(getSHS_SHI_Id()),
                    Integer.valueOf(0), wholeObject);
            serializeV2Data(serializeData, PropertyNumber.SHS_DST_Id.ordinal(), Integer.valueOf(getSHS_DST_Id()),
                    Integer.valueOf(0), wholeObject);
            // SHS_fields
            serializeV2Data(serializeData, PropertyNumber.SHS_Arrived.ordinal(), Boolean.valueOf(getSHS_Arrived()),
                    Boolean.valueOf(false), wholeObject);
            serializeV2Data(serializeData, PropertyNumber.SHS_Accepted.ordinal(), Boolean.valueOf(getSHS_Accepted()),
                    Boolean.valueOf(false), wholeObject);
            serializeV2Data(serializeData, PropertyNumber.SHS_Rejected.ordinal(), Boolean.valueOf(getSHS_Rejected()),
                    Boolean.valueOf(false), wholeObject);
            serializeV2Data(serializeData, PropertyNumber.SHS_Pickup.ordinal(), Boolean.valueOf(getSHS_Pickup()),
                    Boolean.valueOf(false), wholeObject);
            serializeV2Data(serializeData, PropertyNumber.SHS_Delivery.ordinal(), Boolean.valueOf(getSHS_Delivery()),
                    Boolean.valueOf(false), wholeObject);
            serializeV2Data(serializeData, PropertyNumber.SHS_Completed.ordinal(), Boolean.valueOf(getSHS_Completed()),
                    Boolean.valueOf(false), wholeObject);
            serializeV2Data(serializeData, PropertyNumber.SHS_NewOrder.ordinal(), Boolean.valueOf(getSHS_NewOrder()),
                    Boolean.valueOf(false), wholeObject);
            serializeV2Data(serializeData, PropertyNumber.SHS_UserOption.ordinal(),
                    Boolean.valueOf(getSHS_UserOption()), Boolean.valueOf(false), wholeObject);
            serializeV2Data(serializeData, PropertyNumber.SHS_MessageRequired.ordinal(),
                    Boolean.valueOf(getSHS_MessageRequired()), Boolean.valueOf(false), wholeObject);
            serializeV2Data(serializeData, PropertyNumber.SHS_Changes.ordinal(), Boolean.valueOf(getSHS_Changes()),
                    Boolean.valueOf(false), wholeObject);
            serializeV2Data(serializeData, PropertyNumber.SHS_ChangesCustomerAgrees.ordinal(),
                    Boolean.valueOf(getSHS_ChangesCustomerAgrees()), Boolean.valueOf(false), wholeObject);
            serializeV2Data(serializeData, PropertyNumber.SHS_Pod.ordinal(), Boolean.valueOf(getSHS_Pod()),
                    Boolean.valueOf(false), wholeObject);
            // QueryEnabled passes true as its default, unlike every other flag, to match its
            // initializer.
            serializeV2Data(serializeData, PropertyNumber.SHS_QueryEnabled.ordinal(),
                    Boolean.valueOf(getSHS_QueryEnabled()), Boolean.valueOf(true), wholeObject);

            // SHS_string fields
            serializeV2Data(serializeData, PropertyNumber.SHS_Code.ordinal(), getSHS_Code(), "", wholeObject);
            serializeV2Data(serializeData, PropertyNumber.SHS_Name.ordinal(), getSHS_Name(), "", wholeObject);
            serializeV2Data(serializeData, PropertyNumber.SHS_Descr.ordinal(), getSHS_Descr(), "", wholeObject);
            serializeV2Data(serializeData, PropertyNumber.SHS_ExternalId.ordinal(), getSHS_ExternalId(), "",
                    wholeObject);

            // SHS_DateTime fields
            serializeV2Data(serializeData, PropertyNumber.SHS_Time.ordinal(), getSHS_Time(), wholeObject);
            serializeV2Data(serializeData, PropertyNumber.SHS_LogTime.ordinal(), getSHS_LogTime(), wholeObject);

            // SHS_int field
            serializeV2Data(serializeData, PropertyNumber.SHS_Order.ordinal(), Integer.valueOf(getSHS_Order()),
                    Integer.valueOf(0), wholeObject);


            // The changes recorded by registerChange are appended according to serializeType,
            // before the end marker closes the block.
            serializeChanges(serializeData, serializeType);
            serializeV2EndTable(serializeData);

            // If getDataItemsSerialized reports zero, the collected block, markers included, is
            // discarded and outputData stays unchanged.
            if (serializeData.getDataItemsSerialized() > 0) {
                outputData.writeData(serializeData);
            }
        }

    }

    /*
     * Adjust time fields according to the provided delta.
     */

    @Override
    public void adjustTimes(long deltaTime) {
        // times of this table are not adjusted
    }

    /**
     * Sets shipment.
     *
     * @param shipment Shipment related to this object.
     */
    @Override
    public void setShipment(Shipment shipment) {
        _shipment = shipment;
    }

    /**
     * Public Methods
     */
    public void setSHS_QueryEnabled(boolean value) {
        // Every tracked setter follows the same order: it registers the change under the field's
        // ordinal, stores the value, then sets the changed flag. Re-applying the current value
        // does none of these, so it leaves the change list and the flag untouched. Values applied
        // by deserializeV2 go through these same setters, so they are registered as changes too.
        if (_SHS_QueryEnabled != value) {
            registerChange((PropertyNumber.SHS_QueryEnabled).ordinal(), value);
            _SHS_QueryEnabled = value;
            setDataChanged(true);
        }
    }

    public void setSHS_Accepted(boolean value) {
        if (_SHS_Accepted != value) {
            registerChange((PropertyNumber.SHS_Accepted).ordinal(), value);
            _SHS_Accepted = value;
            setDataChanged(true);
        }
    }

    public void setSHS_Arrived(boolean value) {
        if (_SHS_Arrived != value) {
            registerChange((PropertyNumber.SHS_Arrived).ordinal(), value);
            _SHS_Arrived = value;
            setDataChanged(true);
        }
    }

    public void setSHS_Changes(boolean value) {
        if (_SHS_Changes != value) {
            registerChange((PropertyNumber.SHS_Changes).ordinal(), value);
            _SHS_Changes = value;
            setDataChanged(true);
        }
    }

    public void setSHS_ChangesCustomerAgrees(boolean value) {
        if (_SHS_ChangesCustomerAgrees != value) {
            registerChange((PropertyNumber.SHS_ChangesCustomerAgrees).ordinal(), value);
            _SHS_ChangesCustomerAgrees = value;
            setDataChanged(true);
        }
    }

    public void setSHS_Code(String value) {
        // String comparison uses equals. A null current value always counts as changed. A null
        // argument against a non-null current value also counts, because equals(null) is false,
        // and it stores null in place of the "" default.
        if (_SHS_Code == null || !_SHS_Code.equals(value)) {
            registerChange((PropertyNumber.SHS_Code).ordinal(), value);
            _SHS_Code = value;
            setDataChanged(true);
        }
    }

    public void setSHS_Completed(boolean value) {
        if (_SHS_Completed != value) {
            registerChange((PropertyNumber.SHS_Completed).ordinal(), value);
            _SHS_Completed = value;
            setDataChanged(true);
        }
    }

    public void setSHS_Delivery(boolean value) {
        if (_SHS_Delivery != value) {
            registerChange((PropertyNumber.SHS_Delivery).ordinal(), value);
            _SHS_Delivery = value;
            setDataChanged(true);
        }
    }

    public void setSHS_Descr(String value) {
        if (_SHS_Descr == null || !_SHS_Descr.equals(value)) {
            registerChange((PropertyNumber.SHS_Descr).ordinal(), value);
            _SHS_Descr = value;
            setDataChanged(true);
        }
    }

    public void setSHS_DST_Id(int value) {
        if (_SHS_DST_Id != value) {
            registerChange((PropertyNumber.SHS_DST_Id).ordinal(), value);
            _SHS_DST_Id = value;
            setDataChanged(true);
        }
    }

    /**
     * Same rule as the other string setters, applied to the external id.
     */
    public void setSHS_ExternalId(String externalId) {
        if (_SHS_ExternalId == null || !_SHS_ExternalId.equals(externalId)) {
            registerChange((PropertyNumber.SHS_ExternalId).ordinal(), externalId);
            _SHS_ExternalId = externalId;
            setDataChanged(true);
        }
    }

    /**
     * Writes _XXX_Id directly, without registerChange or setDataChanged, so changing only the id
     * does not mark the row as changed.
     */
    public void setSHS_Id(int value) {
        _XXX_Id = value;
    }

    public void setSHS_LogTime(Date value) {
        // Dates compare by equals, which compares the millisecond instant. For example, two
        // separate Date objects for the same instant count as unchanged, and no change is
        // registered.
        if (_SHS_LogTime == null || !_SHS_LogTime.equals(value)) {
            registerChange((PropertyNumber.SHS_LogTime).ordinal(), value);
            _SHS_LogTime = value;
            setDataChanged(true);
        }
    }

    public void setSHS_MessageRequired(boolean value) {
        if (_SHS_MessageRequired != value) {
            registerChange((PropertyNumber.SHS_MessageRequired).ordinal(), value);
            _SHS_MessageRequired = value;
            setDataChanged(true);
        }
    }

    public void setSHS_Name(String value) {
        if (_SHS_Name == null || !_SHS_Name.equals(value)) {
            registerChange((PropertyNumber.SHS_Name).ordinal(), value);
            _SHS_Name = value;
            setDataChanged(true);
        }
    }

    public void setSHS_NewOrder(boolean value) {
        if (_SHS_NewOrder != value) {
            registerChange((PropertyNumber.SHS_NewOrder).ordinal(), value);
            _SHS_NewOrder = value;
            setDataChanged(true);
        }
    }

    /**
     * Order is an int, so it is tracked like the ids, and serializeV2 writes it last with default
     * 0.
     */
    public void setSHS_Order(int value) {
        if (_SHS_Order != value) {
            registerChange((PropertyNumber.SHS_Order).ordinal(), value);
            _SHS_Order = value;
            setDataChanged(true);
        }
    }

    public void setSHS_Pickup(boolean value) {
        if (_SHS_Pickup != value) {
            registerChange((PropertyNumber.SHS_Pickup).ordinal(), value);
            _SHS_Pickup = value;
            setDataChanged(true);
        }
    }

    public void setSHS_Pod(boolean value) {
        if (_SHS_Pod != value) {
            registerChange((PropertyNumber.SHS_Pod).ordinal(), value);
            _SHS_Pod = value;
            setDataChanged(true);
        }
    }

    public void setSHS_Rejected(boolean value) {
        if (_SHS_Rejected != value) {
            registerChange((PropertyNumber.SHS_Rejected).ordinal(), value);
            _SHS_Rejected = value;
            setDataChanged(true);
        }
    }

    public void setSHS_SHI_Id(int value) {
        if (_SHS_SHI_Id != value) {
            registerChange((PropertyNumber.SHS_SHI_Id).ordinal(), value);
            _SHS_SHI_Id = value;
            setDataChanged(true);
        }
    }

    public void setSHS_Time(Date value) {
        if (_SHS_Time == null || !_SHS_Time.equals(value)) {
            registerChange((PropertyNumber.SHS_Time).ordinal(), value);
            _SHS_Time = value;
            setDataChanged(true);
        }
    }

    public void setSHS_UserOption(boolean value) {
        if (_SHS_UserOption != value) {
            registerChange((PropertyNumber.SHS_UserOption).ordinal(), value);
            _SHS_UserOption = value;
            setDataChanged(true);
        }
    }

    /**
     * Add to class a property with given number and property Object value.
     * Type of value should be the one defined or convertible.
     * Called for property that has changed.
     *
     * @param propertyNumber     Number of filed in Enum.
     * @param propertyDataObject Data for the field.
     */
    @Override
    protected void deserializeV2(int propertyNumber, Object propertyDataObject) {

        // Property numbers at or beyond the enum size (23 or more here) are skipped without error.
        // A negative number would make the values() index throw ArrayIndexOutOfBoundsException.
        if (propertyNumber < PropertyNumber.values().length) {

            // None, ordinal 0, has no case, so a property number of 0 changes nothing.
            switch (PropertyNumber.values()[propertyNumber]) {
                case SHS_SHI_Id:
                    // The casts expect Integer for ids and order, Boolean for flags and String for
                    // text. Any other type throws ClassCastException, and a null Integer or
                    // Boolean throws when it is unboxed for the int or boolean parameter.
                    setSHS_SHI_Id((Integer) propertyDataObject);
                    break;
                case SHS_DST_Id:
                    setSHS_DST_Id((Integer) propertyDataObject);
                    break;
                case SHS_Arrived:
                    setSHS_Arrived((Boolean) propertyDataObject);
                    break;
                case SHS_Accepted:
                    setSHS_Accepted((Boolean) propertyDataObject);
                    break;
                case SHS_Rejected:
                    setSHS_Rejected((Boolean) propertyDataObject);
                    break;
                case SHS_Pickup:
                    setSHS_Pickup((Boolean) propertyDataObject);
                    break;
                case SHS_Delivery:
                    setSHS_Delivery((Boolean) propertyDataObject);
                    break;
                case SHS_Completed:
                    setSHS_Completed((Boolean) propertyDataObject);
                    break;
                case SHS_NewOrder:
                    setSHS_NewOrder((Boolean) propertyDataObject);
                    break;
                case SHS_UserOption:
                    setSHS_UserOption((Boolean) propertyDataObject);
                    break;
                case SHS_MessageRequired:
                    setSHS_MessageRequired((Boolean) propertyDataObject);
                    break;
                case SHS_Changes:
                    setSHS_Changes((Boolean) propertyDataObject);
                    break;
                case SHS_ChangesCustomerAgrees:
                    setSHS_ChangesCustomerAgrees((Boolean) propertyDataObject);
                    break;
                case SHS_Pod:
                    setSHS_Pod((Boolean) propertyDataObject);
                    break;
                case SHS_QueryEnabled:
                    setSHS_QueryEnabled((Boolean) propertyDataObject);
                    break;
                case SHS_Code:
                    setSHS_Code((String) propertyDataObject);
                    break;
                case SHS_Name:
                    setSHS_Name((String) propertyDataObject);
                    break;
                case SHS_Descr:
                    setSHS_Descr((String) propertyDataObject);
                    break;
                case SHS_ExternalId:
                    setSHS_ExternalId((String) propertyDataObject);
                    break;
                case SHS_Time:
                    // Date payloads go through Util.newNullDateIfNull instead of a direct cast, so
                    // a null payload does not reach the setter unconverted.
                    setSHS_Time(Util.newNullDateIfNull(propertyDataObject));
                    break;
                case SHS_LogTime:
                    setSHS_LogTime(Util.newNullDateIfNull(propertyDataObject));
                    break;
                case SHS_Order:
                    setSHS_Order((Integer) propertyDataObject);
                    break;
            }
        }
    }
}
