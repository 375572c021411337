package com.evvatro.driver.syncdata;

/**
 * Represents a record from DefaultStatusType.
 */
@SuppressWarnings("unused")
public class DefaultStatusType extends SyncBase
{
    /**
     * Sequence numbers of properties for serialization.
     */
    private enum PropertyNumber
    {
        /**
         * The ordinal of each constant is the property number written to and read from the stream.
         * None takes 0, so real properties start at 1: DST_Arrived is 1 and DST_QueryEnabled is
         * 18. Inserting, removing or reordering constants renumbers every later property, so new
         * ones go at the end.
         */
        None,

        DST_Arrived,
        DST_Accepted,
        DST_Rejected,
        DST_Pickup,
        DST_Delivery,
        DST_Completed,
        DST_NewOrder,
        DST_UserOption,
        DST_MessageRequired,
        DST_Changes,
        DST_ChangesCustomerAgrees,
        DST_Pod,
        DST_Code,
        DST_Name,
        DST_Descr,
        DST_ExternalId,
        DST_Order,
        DST_QueryEnabled
    }

    /**
     * Internal storage of the values of the record's properties.
     */
    protected boolean _DST_Accepted;
    protected boolean _DST_Arrived;
    protected boolean _DST_Changes;
    protected boolean _DST_ChangesCustomerAgrees;
    /**
     * Strings start as "" rather than null, which matches the "" default used when serializing.
     */
    protected String _DST_Code = "";
    protected boolean _DST_Completed;
    protected boolean _DST_Delivery;
    protected String _DST_Descr = "";
    protected String _DST_ExternalId = "";
    protected boolean _DST_MessageRequired;
    protected String _DST_Name = "";
    protected boolean _DST_NewOrder;
    protected int _DST_Order;
    protected boolean _DST_Pickup;
    protected boolean _DST_Pod;
    /**
     * This is the only field that starts as true, and its serialization default is also true, so
     * the two must stay equal.
     */
    protected boolean _DST_QueryEnabled = true;
    protected boolean _DST_Rejected;
    protected boolean _DST_UserOption;


    // Adjust times is not used for this table
    public void adjustTimes(long millis)
    {

    }

    /**
     * Returns value for DST_QueryEnabled.
     */
    public boolean getDST_QueryEnabled()
    {
        return _DST_QueryEnabled;
    }

    /**
     * Returns value for DST_Accepted.
     */
    public boolean getDST_Accepted()
    {
        return _DST_Accepted;
    }

    /**
     * Returns value for DST_Arrived.
     */
    public boolean getDST_Arrived()
    {
        return _DST_Arrived;
    }

    /**
     * Returns value for DST_Changes.
     */
    public boolean getDST_Changes()
    {
        return _DST_Changes;
    }

    /**
     * Returns value for DST_ChangesCustomerAgrees.
     */
    public boolean getDST_ChangesCustomerAgrees()
    {
        return _DST_ChangesCustomerAgrees;
    }

    /**
     * Returns value for DST_Code.
     */
    public String getDST_Code()
    {
        return _DST_Code;
    }

    /**
     * Returns value for DST_Completed.
     */
    public boolean getDST_Completed()
    {
        return _DST_Completed;
    }

    /**
     * Returns value for DST_Delivery.
     */
    public boolean getDST_Delivery()
    {
        return _DST_Delivery;
    }

    /**
     * Returns value for DST_Descr.
     */
    public String getDST_Descr()
    {
        return _DST_Descr;
    }

    /**
     * Returns value for DST_ExternalId.
     */
    public String getDST_ExternalId()
    {
        return _DST_ExternalId;
    }

    /**
     * Returns value for DST_Id.
     */
    public int getDST_Id()
    {
        // This reads the base field _XXX_Id, since DST_Id has no PropertyNumber constant of its
        // own.
        return _XXX_Id;
    }

    /**
     * Returns value for DST_MessageRequired.
     */
    public boolean getDST_MessageRequired()
    {
        return _DST_MessageRequired;
    }

    /**
     * Returns value for DST_Name.
     */
    public String getDST_Name()
    {
        return _DST_Name;
    }

    /**
     * Returns value for DST_NewOrder.
     */
    public boolean getDST_NewOrder()
    {
        return _DST_NewOrder;
    }

    /**
     * Returns value for DST_Order.
     */
    public int getDST_Order()
    {
        return _DST_Order;
    }

    /**
     * Returns value for DST_Pickup.
     */
    public boolean getDST_Pickup()
    {
        return _DST_Pickup;
    }

    /**
     * Returns value for DST_Pod.
     */
    public boolean getDST_Pod()
    {
        return _DST_Pod;
    }

    /**
     * Returns value for DST_Rejected.
     */
    public boolean getDST_Rejected()
    {
        return _DST_Rejected;
    }

    /**
     * Returns value for DST_UserOption.
     */
    public boolean getDST_UserOption()
    {
        return _DST_UserOption;
    }

    public Table getTable()
    {
        return Table.DefaultStatusType;
    }

    public void serializeV2(BinarySerializer serializer, SerializeMethod serializeMethod, boolean wholeObject)
    {
        // First check if this record actually has changes
        // Records without changes are skipped.
        if (hasChanges(serializeMethod, wholeObject) == true)
        {
            // Store serialised data in a separate serializer
            BinarySerializer recordSerializer = new BinarySerializer();

            // Start the record
            serializeV2StartTable(recordSerializer);

            // Add the basic table data
            serializeV2BasicTableData(recordSerializer, wholeObject);

            // Add the data of the properties
            serializeV2Data(recordSerializer, PropertyNumber.DST_Arrived.ordinal(), Boolean.valueOf(getDST_Arrived()), Boolean.valueOf(false), wholeObject);
            // For every property, the value passed just before wholeObject equals the field's
            // initial value: false for flags, "" for strings and 0 for DST_Order. Change an
            // initializer and its default here together.
            serializeV2Data(recordSerializer, PropertyNumber.DST_Accepted.ordinal(), Boolean.valueOf(getDST_Accepted()), Boolean.valueOf(false), wholeObject);
            serializeV2Data(recordSerializer, PropertyNumber.DST_Rejected.ordinal(), Boolean.valueOf(getDST_Rejected()), Boolean.valueOf(false), wholeObject);
            serializeV2Data(recordSerializer, PropertyNumber.DST_Pickup.ordinal(), Boolean.valueOf(getDST_Pickup()), Boolean.valueOf(false), wholeObject);
            serializeV2Data(recordSerializer, PropertyNumber.DST_Delivery.ordinal(), Boolean.valueOf(getDST_Delivery()), Boolean.valueOf(false), wholeObject);
            serializeV2Data(recordSerializer, PropertyNumber.DST_Completed.ordinal(), Boolean.valueOf(getDST_Completed()), Boolean.valueOf(false), wholeObject);
            serializeV2Data(recordSerializer, PropertyNumber.DST_NewOrder.ordinal(), Boolean.valueOf(getDST_NewOrder()), Boolean.valueOf(false), wholeObject);
            serializeV2Data(recordSerializer, PropertyNumber.DST_UserOption.ordinal(), Boolean.valueOf(getDST_UserOption()), Boolean.valueOf(false), wholeObject);
            serializeV2Data(recordSerializer, PropertyNumber.DST_MessageRequired.ordinal(), Boolean.valueOf(getDST_MessageRequired()), Boolean.valueOf(false), wholeObject);
            serializeV2Data(recordSerializer, PropertyNumber.DST_Changes.ordinal(), Boolean.valueOf(getDST_Changes()), Boolean.valueOf(false), wholeObject);
            serializeV2Data(recordSerializer, PropertyNumber.DST_ChangesCustomerAgrees.ordinal(), Boolean.valueOf(getDST_ChangesCustomerAgrees()), Boolean.valueOf(false), wholeObject);
            serializeV2Data(recordSerializer, PropertyNumber.DST_Pod.ordinal(), Boolean.valueOf(getDST_Pod()), Boolean.valueOf(false), wholeObject);
            // The default here is true, which matches the initializer of _DST_QueryEnabled, unlike
            // the other flags, whose default is false. Each call passes its own property number,
            // so this item goes out as 18 even though it is written before DST_Code, which is 13.
            serializeV2Data(recordSerializer, PropertyNumber.DST_QueryEnabled.ordinal(), Boolean.valueOf(getDST_QueryEnabled()), Boolean.valueOf(true), wholeObject);
            serializeV2Data(recordSerializer, PropertyNumber.DST_Code.ordinal(), getDST_Code(), "", wholeObject);
            serializeV2Data(recordSerializer, PropertyNumber.DST_Name.ordinal(), getDST_Name(), "", wholeObject);
            serializeV2Data(recordSerializer, PropertyNumber.DST_Descr.ordinal(), getDST_Descr(), "", wholeObject);
            serializeV2Data(recordSerializer, PropertyNumber.DST_ExternalId.ordinal(), getDST_ExternalId(), "", wholeObject);
            serializeV2Data(recordSerializer, PropertyNumber.DST_Order.ordinal(), Integer.valueOf(getDST_Order()), Integer.valueOf(0), wholeObject);

            // Add properties with changes, present in this record
            serializeChanges(recordSerializer, serializeMethod);

            // End the record
            serializeV2EndTable(recordSerializer);

            // Only add the serialized data if it contains at least one data item
            if (recordSerializer.getDataItemsSerialized() > 0)
            {
                // Data is written into the outer serializer only here, after the whole record has
                // been built in recordSerializer.
                serializer.writeData(recordSerializer);
            }
        }
    }

    /**
     * Stores a value for property DST_QueryEnabled.
     *
     * @param value New value for the property
     */
    public void setDST_QueryEnabled(boolean value)
    {
        if (_DST_QueryEnabled != value)
        {
            // The change is registered before the field is overwritten, so the field still holds
            // the old value during registerChange; keep this order. Setting the value already held
            // does nothing, so no change is registered and the data-changed flag is left as it
            // was.
            registerChange(PropertyNumber.DST_QueryEnabled.ordinal(), value);
            _DST_QueryEnabled = value;
            setDataChanged(true);
        }
    }

    /**
     * Stores a value for property DST_Accepted.
     *
     * @param value New value for the property
     */
    public void setDST_Accepted(boolean value)
    {
        if (_DST_Accepted != value)
        {
            registerChange(PropertyNumber.DST_Accepted.ordinal(), value);
            _DST_Accepted = value;
            setDataChanged(true);
        }
    }

    /**
     * Stores a value for property DST_Arrived.
     *
     * @param value New value for the property
     */
    public void setDST_Arrived(boolean value)
    {
        if (_DST_Arrived != value)
        {
            registerChange(PropertyNumber.DST_Arrived.ordinal(), value);
            _DST_Arrived = value;
            setDataChanged(true);
        }
    }

    /**
     * Stores a value for property DST_Changes.
     *
     * @param value New value for the property
     */
    public void setDST_Changes(boolean value)
    {
        if (_DST_Changes != value)
        {
            registerChange(PropertyNumber.DST_Changes.ordinal(), value);
            _DST_Changes = value;
            setDataChanged(true);
        }
    }

    /**
     * Stores a value for property DST_ChangesCustomerAgrees.
     *
     * @param value New value for the property
     */
    public void setDST_ChangesCustomerAgrees(boolean value)
    {
        if (_DST_ChangesCustomerAgrees != value)
        {
            registerChange(PropertyNumber.DST_ChangesCustomerAgrees.ordinal(), value);
            _DST_ChangesCustomerAgrees = value;
            setDataChanged(true);
        }
    }

    /**
     * Stores a value for property DST_Code.
     *
     * @param value New value for the property
     */
    public void setDST_Code(String value)
    {
        // While _DST_Code is null, every call counts as a change, even setting null again. Once
        // the field is non-null, a null value fails equals, so it is stored and registered. An
        // equal string does nothing.
        if ((_DST_Code == null) || (_DST_Code.equals(value) == false))
        {
            registerChange(PropertyNumber.DST_Code.ordinal(), value);
            _DST_Code = value;
            setDataChanged(true);
        }
    }

    /**
     * Stores a value for property DST_Completed.
     *
     * @param value New value for the property
     */
    public void setDST_Completed(boolean value)
    {
        if (_DST_Completed != value)
        {
            registerChange(PropertyNumber.DST_Completed.ordinal(), value);
            _DST_Completed = value;
            setDataChanged(true);
        }
    }

    /**
     * Stores a value for property DST_Delivery.
     *
     * @param value New value for the property
     */
    public void setDST_Delivery(boolean value)
    {
        if (_DST_Delivery != value)
        {
            registerChange(PropertyNumber.DST_Delivery.ordinal(), value);
            _DST_Delivery = value;
            setDataChanged(true);
        }
    }

    /**
     * Stores a value for property DST_Descr.
     *
     * @param value New value for the property
     */
    public void setDST_Descr(String value)
    {
        if ((_DST_Descr == null) || (_DST_Descr.equals(value) == false))
        {
            registerChange(PropertyNumber.DST_Descr.ordinal(), value);
            _DST_Descr = value;
            setDataChanged(true);
        }
    }

    /**
     * Stores a value for property DST_ExternalId.
     *
     * @param value New value for the property
     */
    public void setDST_ExternalId(String value)
    {
        if ((_DST_ExternalId == null) || (_DST_ExternalId.equals(value) == false))
        {
            registerChange(PropertyNumber.DST_ExternalId.ordinal(), value);
            _DST_ExternalId = value;
            setDataChanged(true);
        }
    }

    /**
     * Stores a value for property DST_Id.
     *
     * @param value New value for the property
     */
    public void setDST_Id(int value)
    {
        // The id lives in the base field _XXX_Id. This passes straight to setXXX_Id and registers
        // nothing under a DST property number.
        setXXX_Id(value);
    }

    /**
     * Stores a value for property DST_MessageRequired.
     *
     * @param value New value for the property
     */
    public void setDST_MessageRequired(boolean value)
    {
        if (_DST_MessageRequired != value)
        {
            registerChange(PropertyNumber.DST_MessageRequired.ordinal(), value);
            _DST_MessageRequired = value;
            setDataChanged(true);
        }
    }

    /**
     * Stores a value for property DST_Name.
     *
     * @param value New value for the property
     */
    public void setDST_Name(String value)
    {
        if ((_DST_Name == null) || (_DST_Name.equals(value) == false))
        {
            registerChange(PropertyNumber.DST_Name.ordinal(), value);
            _DST_Name = value;
            setDataChanged(true);
        }
    }

    /**
     * Stores a value for property DST_NewOrder.
     *
     * @param value New value for the property
     */
    public void setDST_NewOrder(boolean value)
    {
        if (_DST_NewOrder != value)
        {
            registerChange(PropertyNumber.DST_NewOrder.ordinal(), value);
            _DST_NewOrder = value;
            setDataChanged(true);
        }
    }

    /**
     * Stores a value for property DST_Order.
     *
     * @param value New value for the property
     */
    public void setDST_Order(int value)
    {
        if (_DST_Order != value)
        {
            registerChange(PropertyNumber.DST_Order.ordinal(), value);
            _DST_Order = value;
            setDataChanged(true);
        }
    }

    /**
     * Stores a value for property DST_Pickup.
     *
     * @param value New value for the property
     */
    public void setDST_Pickup(boolean value)
    {
        if (_DST_Pickup != value)
        {
            registerChange(PropertyNumber.DST_Pickup.ordinal(), value);
            _DST_Pickup = value;
            setDataChanged(true);
        }
    }

    /**
     * Stores a value for property DST_Pod.
     *
     * @param value New value for the property
     */
    public void setDST_Pod(boolean value)
    {
        if (_DST_Pod != value)
        {
            registerChange(PropertyNumber.DST_Pod.ordinal(), value);
            _DST_Pod = value;
            setDataChanged(true);
        }
    }

    /**
     * Stores a value for property DST_Rejected.
     *
     * @param value New value for the property
     */
    public void setDST_Rejected(boolean value)
    {
        if (_DST_Rejected != value)
        {
            registerChange(PropertyNumber.DST_Rejected.ordinal(), value);
            _DST_Rejected = value;
            setDataChanged(true);
        }
    }

    /**
     * Stores a value for property DST_UserOption.
     *
     * @param value New value for the property
     */
    public void setDST_UserOption(boolean value)
    {
        if (_DST_UserOption != value)
        {
            registerChange(PropertyNumber.DST_UserOption.ordinal(), value);
            _DST_UserOption = value;
            setDataChanged(true);
        }
    }

    // Read data of the specific type and skip if incorrect.
    protected void deserializeV2(int propertyNumber, Object data)
    {
        // Only process if the property number is used by this class.
        if (propertyNumber < PropertyNumber.values().length)
        {
            // Actually process the data
            switch (PropertyNumber.values()[propertyNumber])
            {
                // Numbers at or beyond the enum length are ignored, and 0 maps to None and falls
                // to default. Every case goes through the public setter, so a value that differs
                // from the current one is registered as a change and marks the data changed, while
                // an equal value leaves the record untouched. Flags are cast to Boolean, Code,
                // Name, Descr and ExternalId to String, and Order to Integer.
                case DST_Accepted:
                    setDST_Accepted(((Boolean)data).booleanValue());
                    break;
                case DST_Arrived:
                    setDST_Arrived(((Boolean)data).booleanValue());
                    break;
                case DST_Changes:
                    setDST_Changes(((Boolean)data).booleanValue());
                    break;
                case DST_ChangesCustomerAgrees:
                    setDST_ChangesCustomerAgrees(((Boolean)data).booleanValue());
                    break;
                case DST_Code:
                    setDST_Code((String)data);
                    break;
                case DST_Completed:
                    setDST_Completed(((Boolean)data).booleanValue());
                    break;
                case DST_Delivery:
                    setDST_Delivery(((Boolean)data).booleanValue());
                    break;
                case DST_Descr:
                    setDST_Descr((String)data);
                    break;
                case DST_ExternalId:
                    setDST_ExternalId((String)data);
                    break;
                case DST_MessageRequired:
                    setDST_MessageRequired(((Boolean)data).booleanValue());
                    break;
                case DST_Name:
                    setDST_Name((String)data);
                    break;
                case DST_NewOrder:
                    setDST_NewOrder(((Boolean)data).booleanValue());
                    break;
                case DST_Order:
                    // The Integer is unboxed to int when passed to setDST_Order.
                    setDST_Order((Integer)data);
                    break;
                case DST_Pickup:
                    setDST_Pickup(((Boolean)data).booleanValue());
                    break;
                case DST_Pod:
                    setDST_Pod(((Boolean)data).booleanValue());
                    break;
                case DST_QueryEnabled:
                    setDST_QueryEnabled(((Boolean)data).booleanValue());
                    break;
                case DST_Rejected:
                    setDST_Rejected(((Boolean)data).booleanValue());
                    break;
                case DST_UserOption:
                    setDST_UserOption(((Boolean)data).booleanValue());
                    break;
                default:
                    break;
            }
        }
    }
}
