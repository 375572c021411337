/*
 * Holds one answer record for sync: ids, a text answer, a Boolean answer, coordinates and a change
 * date. Setters skip equal values; otherwise they register the change under the property's enum
 * ordinal and mark the record changed, and deserializeV2 applies received values through those
 * same setters. serializeV2 writes the basic table data and then every property into a separate
 * buffer. That buffer reaches the caller's serializer only when at least one item was written.
 * Unlike the damage record, it has no child lists.
 */
package com.evvatro.driver.syncdata;

import java.math.BigDecimal;
import java.util.Date;

public class ScanQueryAnswer extends SyncBase {

    /**
     * The ordinals serve as wire property numbers: None is 0, SQA_SHI_Id is 1 and SQA_Changed is
     * 9. Reordering the constants shifts these numbers.
     */
    private enum PropertyNumber {
        None,

        SQA_SHI_Id,
        SQA_SHQ_Id,
        SQA_RES_Id,
        SQA_VHC_Id,
        SQA_StringAnswer,
        SQA_BooleanAnswer,
        SQA_Latitude,
        SQA_Longitude,
        SQA_Changed
    }

    protected int _SQA_SHI_Id;
    protected int _SQA_SHQ_Id;
    protected int _SQA_RES_Id;
    protected int _SQA_VHC_Id;
    /**
     * The text answer starts empty and the Boolean answer starts true, so a new record reports
     * true until it is set; the coordinates and change date start as null.
     */
    protected String _SQA_StringAnswer = "";
    protected Boolean _SQA_BooleanAnswer = true;
    protected BigDecimal _SQA_Latitude;
    protected BigDecimal _SQA_Longitude;
    protected Date _SQA_Changed;

    public Date getSQA_Changed(){
        return _SQA_Changed;
    }

    public BigDecimal getSQA_Latitude(){
        return _SQA_Latitude;
    }

    public BigDecimal getSQA_Longitude(){
        return _SQA_Longitude;
    }

    public Boolean getSQA_BooleanAnswer(){
        return _SQA_BooleanAnswer;
    }

    public String getSQA_StringAnswer(){
        return _SQA_StringAnswer;
    }

    public int getSQA_RES_Id() {return _SQA_RES_Id;}

    public int getSQA_SHI_Id()
    {
        return _SQA_SHI_Id;
    }

    public int getSQA_SHQ_Id()
    {
        return _SQA_SHQ_Id;
    }

    public int getSQA_VHC_Id()
    {
        return _SQA_VHC_Id;
    }

    @Override
    public Table getTable(){
        return Table.ScanQueryAnswer;
    }

    /**
     * Writes nothing unless hasChanges reports changes. The table is built in its own buffer in
     * this order: start marker, basic data, the properties tagged by ordinal, pending changes, end
     * marker.
     */
    public void serializeV2(BinarySerializer serializer, SerializeMethod serializeMethod, boolean wholeObject){

        if (hasChanges(serializeMethod, wholeObject )) {
              BinarySerializer tableSerializer = new BinarySerializer();

              serializeV2StartTable(tableSerializer);
              serializeV2BasicTableData(tableSerializer, wholeObject);

                  serializeV2Data(tableSerializer, PropertyNumber.SQA_SHI_Id.ordinal(), getSQA_SHI_Id(), 0, wholeObject);
                  serializeV2Data(tableSerializer, PropertyNumber.SQA_SHQ_Id.ordinal(), getSQA_SHQ_Id(), 0, wholeObject);
                  serializeV2Data(tableSerializer, PropertyNumber.SQA_RES_Id.ordinal(), getSQA_RES_Id(), 0, wholeObject);
                  serializeV2Data(tableSerializer, PropertyNumber.SQA_VHC_Id.ordinal(), getSQA_VHC_Id(), 0, wholeObject);
                  serializeV2Data(tableSerializer, PropertyNumber.SQA_StringAnswer.ordinal(), getSQA_StringAnswer(), "", wholeObject);
                  // The Boolean answer is passed with a null default, and the change date uses the
                  // overload that takes no default value.
                  serializeV2Data(tableSerializer, PropertyNumber.SQA_BooleanAnswer.ordinal(), getSQA_BooleanAnswer(), null, wholeObject);
                  serializeV2Data(tableSerializer, PropertyNumber.SQA_Latitude.ordinal(), getSQA_Latitude(), BigDecimal.ZERO, wholeObject, true);
                  serializeV2Data(tableSerializer, PropertyNumber.SQA_Longitude.ordinal(), getSQA_Longitude(), BigDecimal.ZERO, wholeObject, true);
                  serializeV2Data(tableSerializer, PropertyNumber.SQA_Changed.ordinal(), getSQA_Changed(), wholeObject);

                serializeChanges(tableSerializer, serializeMethod);
                serializeV2EndTable(tableSerializer);

            if (tableSerializer.getDataItemsSerialized() > 0)
                serializer.writeData(tableSerializer);
        }
    }

    /**
     * Same pattern as the other reference setters: an equal Date returns early, otherwise
     * registerChange runs before the field is replaced. A null current value always counts as a
     * change.
     */
    public void setSQA_Changed(Date newValue){
        if (_SQA_Changed != null && _SQA_Changed.equals(newValue))
            return;

        registerChange(PropertyNumber.SQA_Changed.ordinal(), newValue);
        _SQA_Changed = newValue;
        setDataChanged(true);
    }

    public void setSQA_Latitude(BigDecimal newValue){
        if (_SQA_Latitude != null && _SQA_Latitude.equals(newValue))
            return;

        registerChange(PropertyNumber.SQA_Latitude.ordinal(), newValue);
        _SQA_Latitude = newValue;
        setDataChanged(true);
    }

    public void setSQA_Longitude(BigDecimal newValue){
        if (_SQA_Longitude != null && _SQA_Longitude.equals(newValue))
            return;

        registerChange(PropertyNumber.SQA_Longitude.ordinal(), newValue);
        _SQA_Longitude = newValue;
        setDataChanged(true);
    }

    public void setSQA_BooleanAnswer(Boolean newValue){
        if (_SQA_BooleanAnswer != newValue) {
            registerChange(PropertyNumber.SQA_BooleanAnswer.ordinal(), newValue);
            _SQA_BooleanAnswer = newValue;
            setDataChanged(true);
        }
    }

    public void setSQA_StringAnswer(String newValue){
        if (_SQA_StringAnswer != null && _SQA_StringAnswer.equals(newValue))
            return;

        registerChange(PropertyNumber.SQA_StringAnswer.ordinal(), newValue);
        _SQA_StringAnswer = newValue;
        setDataChanged(true);
    }

    /**
     * The id is stored by the inherited setXXX_Id and is not registered here under any property
     * number.
     */
    public void setSQA_Id(int newValue)
    {
        setXXX_Id(newValue);
    }
    public void setSQA_RES_Id(int newValue)
    {
        if (_SQA_RES_Id == newValue)
            return;

        registerChange(PropertyNumber.SQA_RES_Id.ordinal(), newValue);
        _SQA_RES_Id = newValue;
        setDataChanged(true);
    }
    /**
     * The int setters compare by value, so repeating the current id registers nothing.
     */
    public void setSQA_SHI_Id(int newValue)
    {
        if (_SQA_SHI_Id == newValue)
            return;

        registerChange(PropertyNumber.SQA_SHI_Id.ordinal(), newValue);
        _SQA_SHI_Id = newValue;
        setDataChanged(true);
    }

    public void setSQA_SHQ_Id(int newValue)
    {
        if (_SQA_SHQ_Id == newValue)
            return;

        registerChange(PropertyNumber.SQA_SHQ_Id.ordinal(), newValue);
        _SQA_SHQ_Id = newValue;
        setDataChanged(true);
    }

    public void setSQA_VHC_Id(int newValue)
    {
        if (_SQA_VHC_Id == newValue)
            return;

        registerChange(PropertyNumber.SQA_VHC_Id.ordinal(), newValue);
        _SQA_VHC_Id = newValue;
        setDataChanged(true);
    }

/* ---------------------------------------------- DESERIALIZE ----------------------------------------- */

    @Override
    protected void deserializeV2(int numberId, Object dataObject) {

        // Numbers of 10 or more are ignored, as is None. Each recognised number is cast to its
        // property's type and applied through its setter, so received values are registered as
        // changes; a value of another type makes the cast throw.
        if (numberId < PropertyNumber.values().length) {
            switch (PropertyNumber.values()[numberId]) {

                case SQA_SHI_Id:
                    setSQA_SHI_Id((int) dataObject);
                    break;
                case SQA_SHQ_Id:
                    setSQA_SHQ_Id((int) dataObject);
                    break;
                case SQA_RES_Id:
                    setSQA_RES_Id((int) dataObject);
                    break;
                case SQA_VHC_Id:
                    setSQA_VHC_Id((int) dataObject);
                    break;
                case SQA_StringAnswer:
                    setSQA_StringAnswer((String) dataObject);
                    break;
                case SQA_BooleanAnswer:
                    setSQA_BooleanAnswer((Boolean) dataObject);
                    break;
                case SQA_Latitude:
                    setSQA_Latitude((BigDecimal) dataObject);
                    break;
                case SQA_Longitude:
                    setSQA_Longitude((BigDecimal) dataObject);
                    break;
                case SQA_Changed:
                    setSQA_Changed((Date) dataObject);
                    break;

                default:
                    break;
            }
        }
    }
}
