package com.evvatro.driver.syncdata;

import com.evvatro.driver.utility.Util;

import java.util.Date;

/**
* Represents a record from FreeTextMessage.
*/
@SuppressWarnings("unused")
public class FreeTextMessage extends SyncBase
{
    /**
     * Sequence numbers of properties for serialization.
     */
    public enum PropertyNumber
    {
        /**
         * Ordinals are the property numbers in the stream: None is 0, FTM_RES_Id is 1 and
         * FTM_FirstAndLastName is 9. Add new properties only at the end.
         */
        None,

        FTM_RES_Id,
        FTM_VHC_Id,
        FTM_SHI_Id,
        FTM_Outgoing,
        FTM_Confirmed,
        FTM_Text,
        FTM_Created,
        FTM_ExternalId,
        FTM_FirstAndLastName
    }

    /**
     * This has no initializer, so it is null until set. setFTM_Created treats a null field as
     * always changed.
     */
    protected Date _FTM_Created;

    protected String _FTM_ExternalId = "";
    /**
     * This is read in deserializeV2, registered as a change by its setter and written by
     * serializeV2.
     */
    protected String _FTM_FirstAndLastName = "";
    protected int _FTM_RES_Id;
    protected int _FTM_VHC_Id;
    protected int _FTM_SHI_Id;
    /**
     * FTM_ACD_Id and FTM_ACD_OFF_Id have no property number. Their setters register no change,
     * serializeV2 never writes them and deserializeV2 never reads them, so their values stay in
     * this object.
     */
    protected int _FTM_ACD_Id;
    protected int _FTM_ACD_OFF_Id;

    protected boolean _FTM_Confirmed;
    protected boolean _FTM_Outgoing;

    protected String _FTM_Text = "";

    public void adjustTimes(long millis)
    {
        // If already adjusted, return
        if (hasAdjustedTimes() == true)
        {
            // A second call stops here, and the flag is set only after the shift, so the offset is
            // applied at most once per record. For example, two calls with 3,600,000 pass that
            // offset to Util.addMillisToDate once, not twice.
            return;
        }

        // Adjust time properties
        setFTM_Created(Util.addMillisToDate(millis, getFTM_Created()));

        // Set flag that this record has adjusted time properties
        setAdjustedTimes(true);
    }

    /**
     * True if the record can be removed during daily clean up.
     *
     * @param deleteLimit deletion limit
     */
    public boolean dailyCleanup(Date deleteLimit)
    {
        // This returns true only for records created on a date part before deleteLimit.
        return isOlderThan(deleteLimit);
    }

    /**
     * Returns value for FTM_ACD_Id.
     */
    public int getFTM_ACD_Id()
    {
        return _FTM_ACD_Id;
    }
    
    /**
     * Returns value for FTM_ACD_OFF_Id.
     */
    public int getFTM_ACD_OFF_Id()
    {
        return _FTM_ACD_OFF_Id;
    }

    /**
     * Returns value for FTM_Confirmed.
     */
    public boolean getFTM_Confirmed()
    {
        return _FTM_Confirmed;
    }

    /**
     * Returns value for FTM_Created.
     */
    public Date getFTM_Created()
    {
        return _FTM_Created;
    }

    /**
     * Returns value for FTM_ExternalId.
     */
    public String getFTM_ExternalId()
    {
        return _FTM_ExternalId;
    }

    /**
     * Returns value for FTM_FirstAndLastName.
    */
    public String getFTM_FTM_FirstAndLastName()
    {
        return _FTM_FirstAndLastName;
    }

    /**
     * Returns value for FTM_Id.
     */
    public int getFTM_Id()
    {
        return _XXX_Id;
    }

    /**
     * Returns value for FTM_Outgoing.
     */
    public boolean getFTM_Outgoing()
    {
        return _FTM_Outgoing;
    }

    /**
     * Returns value for FTM_RES_Id.
     */
    public int getFTM_RES_Id()
    {
        return _FTM_RES_Id;
    }

    /**
     * Returns value for FTM_SHI_Id.
     */
    public int getFTM_SHI_Id()
    {
        return _FTM_SHI_Id;
    }

    /**
     * Returns value for FTM_Text.
     */
    public String getFTM_Text()
    {
        return _FTM_Text;
    }

    /**
     * Returns value for FTM_VHC_Id.
     */
    public int getFTM_VHC_Id()
    {
        return _FTM_VHC_Id;
    }

    public Table getTable()
    {
        return Table.FreeTextMessage;
    }

    /**
     * True if created before the given date.
     *
     * @param freezeDate date to compare with
     * @return true if it is older, or false otherwise
     */
    public boolean isOlderThan(Date freezeDate)
    {
        // The comparison is strictly less, so a record whose date part equals that of freezeDate
        // is not older and dailyCleanup keeps it.
        return Util.getDatePart(_FTM_Created).compareTo(Util.getDatePart(freezeDate)) < 0;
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
            serializeV2Data(recordSerializer, PropertyNumber.FTM_RES_Id.ordinal(), Integer.valueOf(getFTM_RES_Id()), Integer.valueOf(0), wholeObject);
            serializeV2Data(recordSerializer, PropertyNumber.FTM_VHC_Id.ordinal(), Integer.valueOf(getFTM_VHC_Id()), Integer.valueOf(0), wholeObject);
            serializeV2Data(recordSerializer, PropertyNumber.FTM_SHI_Id.ordinal(), Integer.valueOf(getFTM_SHI_Id()), Integer.valueOf(0), wholeObject);
            serializeV2Data(recordSerializer, PropertyNumber.FTM_Outgoing.ordinal(), Boolean.valueOf(getFTM_Outgoing()), Boolean.valueOf(false), wholeObject);
            serializeV2Data(recordSerializer, PropertyNumber.FTM_Confirmed.ordinal(), Boolean.valueOf(getFTM_Confirmed()), Boolean.valueOf(false), wholeObject);
            serializeV2Data(recordSerializer, PropertyNumber.FTM_Text.ordinal(), getFTM_Text(), "", wholeObject);
            // Dates use the overload that takes no default value.
            serializeV2Data(recordSerializer, PropertyNumber.FTM_Created.ordinal(), getFTM_Created(), wholeObject);
            serializeV2Data(recordSerializer, PropertyNumber.FTM_ExternalId.ordinal(), getFTM_ExternalId(), "", wholeObject);
            serializeV2Data(recordSerializer, PropertyNumber.FTM_FirstAndLastName.ordinal(), getFTM_FTM_FirstAndLastName(), "", wholeObject);

            // Add properties with changes, present in this record
            serializeChanges(recordSerializer, serializeMethod);

            // End the record
            serializeV2EndTable(recordSerializer);

            // Only add the serialized data if it contains at least one data item
            if (recordSerializer.getDataItemsSerialized() > 0)
            {
                serializer.writeData(recordSerializer);
            }
        }
    }

    /**
     * Stores a value for property FTM_ACD_Id.
     *
     * @param value New value for the property
     */
    public void setFTM_ACD_Id(int value)
    {
        // This marks the data changed but calls no registerChange, because the property has no
        // number.
        if (_FTM_ACD_Id != value)
        {
            _FTM_ACD_Id = value;
            setDataChanged(true);
        }
    }
    
    /**
     * Stores a value for property FTM_ACD_OFF_Id.
     *
     * @param value New value for the property
     */
    public void setFTM_ACD_OFF_Id(int value)
    {
        if (_FTM_ACD_OFF_Id != value)
        {
            _FTM_ACD_OFF_Id = value;
            setDataChanged(true);
        }
    }

    /**
     * Stores a value for property FTM_Confirmed.
     *
     * @param value New value for the property
     */
    public void setFTM_Confirmed(boolean value)
    {
        if (_FTM_Confirmed != value)
        {
            registerChange(PropertyNumber.FTM_Confirmed.ordinal(), value);
            _FTM_Confirmed = value;
            setDataChanged(true);
        }
    }

    /**
     * Stores a value for property FTM_Created.
     *
     * @param value New value for the property
     */
    public void setFTM_Created(Date value)
    {
        // While the field is null, every call counts as a change, even setting null. Otherwise
        // Date.equals decides, and a null value always counts as a change.
        if ((_FTM_Created == null) || (_FTM_Created.equals(value) == false))
        {
            registerChange(PropertyNumber.FTM_Created.ordinal(), value);
            _FTM_Created = value;
            setDataChanged(true);
        }
    }

    /**
     * Stores a value for property FTM_ExternalId.
     *
     * @param value New value for the property
     */
    public void setFTM_ExternalId(String value)
    {
        if ((_FTM_ExternalId == null) || (_FTM_ExternalId.equals(value) == false))
        {
            registerChange(PropertyNumber.FTM_ExternalId.ordinal(), value);
            _FTM_ExternalId = value;
            setDataChanged(true);
        }
    }

    /**
     * Stores a value for property FTM_FirstAndLastName.
    */
    public void setFTM_FirstAndLastName(String value)
    {
        // While the field is null, every call counts as a change, even setting null again. An
        // equal string does nothing.
        if ((_FTM_FirstAndLastName == null) || (_FTM_FirstAndLastName.equals(value) == false))
    {
        registerChange(PropertyNumber.FTM_FirstAndLastName.ordinal(), value);
        _FTM_FirstAndLastName = value;
        setDataChanged(true);
    }
    }

    /**
     * Stores a value for property FTM_Id.
     *
     * @param value New value for the property
     */
    public void setFTM_Id(int value)
    {
        setXXX_Id(value);
    }

    /**
     * Stores a value for property FTM_Outgoing.
     *
     * @param value New value for the property
     */
    public void setFTM_Outgoing(boolean value)
    {
        if (_FTM_Outgoing != value)
        {
            registerChange(PropertyNumber.FTM_Outgoing.ordinal(), value);
            _FTM_Outgoing = value;
            setDataChanged(true);
        }
    }

    /**
     * Stores a value for property FTM_RES_Id.
     *
     * @param value New value for the property
     */
    public void setFTM_RES_Id(int value)
    {
        if (_FTM_RES_Id != value)
        {
            registerChange(PropertyNumber.FTM_RES_Id.ordinal(), value);
            _FTM_RES_Id = value;
            setDataChanged(true);
        }
    }

    /**
     * Stores a value for property FTM_SHI_Id.
     *
     * @param value New value for the property
     */
    public void setFTM_SHI_Id(int value)
    {
        if (_FTM_SHI_Id != value)
        {
            registerChange(PropertyNumber.FTM_SHI_Id.ordinal(), value);
            _FTM_SHI_Id = value;
            setDataChanged(true);
        }
    }

    /**
     * Stores a value for property FTM_Text.
     *
     * @param value New value for the property
     */
    public void setFTM_Text(String value)
    {
        if ((_FTM_Text == null) || (_FTM_Text.equals(value) == false))
        {
            registerChange(PropertyNumber.FTM_Text.ordinal(), value);
            _FTM_Text = value;
            setDataChanged(true);
        }
    }

    /**
     * Stores a value for property FTM_VHC_Id.
     *
     * @param value New value for the property
     */
    public void setFTM_VHC_Id(int value)
    {
        if (_FTM_VHC_Id != value)
        {
            registerChange(PropertyNumber.FTM_VHC_Id.ordinal(), value);
            _FTM_VHC_Id = value;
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
                // Cases dispatch on the enum constant, so their order is free. Out-of-range
                // numbers are ignored and 0 falls to default. A value equal to the current one
                // registers nothing.
                case FTM_RES_Id:
                    setFTM_RES_Id((Integer)data);
                    break;
                case FTM_VHC_Id:
                    setFTM_VHC_Id((Integer)data);
                    break;
                case FTM_SHI_Id:
                    setFTM_SHI_Id((Integer)data);
                    break;
                case FTM_Outgoing:
                    setFTM_Outgoing(((Boolean)data).booleanValue());
                    break;
                case FTM_Confirmed:
                    setFTM_Confirmed(((Boolean)data).booleanValue());
                    break;
                case FTM_Text:
                    setFTM_Text((String)data);
                    break;
                case FTM_Created:
                    // Unlike the other cases, the value is passed through Util.newNullDateIfNull
                    // instead of a direct cast.
                    setFTM_Created(Util.newNullDateIfNull(data));
                    break;
                case FTM_ExternalId:
                    setFTM_ExternalId((String)data);
                    break;
                case FTM_FirstAndLastName:
                    setFTM_FirstAndLastName((String)data);
                    break;
                default:
                    break;
            }
        }
    }

    public String toString()
    {
        // This returns the text as stored, so it is null if setFTM_Text was given null.
        return _FTM_Text;
    }
}
