/*
 * Holds one damage record for sync: numeric ids, a comment, an image, coordinates, and two child
 * lists of attachments and damage packages. Setters record each real change with registerChange
 * and mark the object changed. deserializeV2 replays incoming values through those same setters,
 * so received data is tracked like a local edit. serializeV2 writes basic data, then the children,
 * then the record's own properties into a separate buffer, which is copied to the caller's
 * serializer only when something was written. While deserializing,
 * deserializeV2GetOrCreateChildObject finds or builds each child and deserializeV2AddChildObject
 * adds new ones to the matching list; getChanges gathers changes from the record and, on request,
 * from both lists.
 */
package com.evvatro.driver.syncdata;

import com.evvatro.driver.data.ObjectListWithParent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ScanDamage extends SyncBase {


    /**
     * Each constant's ordinal is the property number written and read on the wire, so inserting or
     * reordering constants changes the number of every constant after it. None holds ordinal 0 so
     * real properties start at 1: SCD_SHI_Id is 1, SCD_Latitude is 12 and SCD_Longitude is 13.
     */
    public enum PropertyNumber {
        None,

        SCD_SHI_Id,
        SCD_SPA_Id,
        SCD_DDT_Id,
        SCD_RES_OFF_Id,
        SCD_RES_Id,
        SCD_VHC_OFF_Id,
        SCD_VHC_Id,
        SCD_Comment,
        SCD_Image,
        SCD_DAE_Id,
        SCD_DAR_Id,
        SCD_Latitude,
        SCD_Longitude
    }

    /**
     * The comment starts as an empty string, the same as the default passed for it when
     * serializing. The BigDecimal fields and the image start as null.
     */
    protected String _SCD_Comment = "";
    protected int _SCD_DDT_Id;
    protected int _SCD_DAE_Id;
    protected int _SCD_DAR_Id;
    protected int _SCD_RES_Id;
    protected int _SCD_RES_OFF_Id;
    protected int _SCD_SHI_Id;
    protected int _SCD_SPA_Id;
    protected int _SCD_VHC_Id;
    protected int _SCD_VHC_OFF_Id;
    protected BigDecimal _SCD_Latitude;
    protected BigDecimal _SCD_Longitude;
    protected byte [] _SCD_Image;
    /**
     * Both child lists are created with this record as their parent; serializeV2 and getChanges
     * walk them in this order, attachments before packages.
     */
    public ObjectListWithParent<DamageAttachment, SyncBase> DamageAttachments = new ObjectListWithParent<>(DamageAttachment.class, this);
    public ObjectListWithParent<ShipmentDamagePackage, SyncBase> DamagePackages = new ObjectListWithParent<>(ShipmentDamagePackage.class, this);

    @Override
    public void adjustTimes(long milliseconds) {

    }

    @Override
    public Table getTable(){
        return Table.ScanDamage;
    }

    public String getSCD_Comment(){
        return _SCD_Comment;
    }

    public byte [] getSCD_Image() { return _SCD_Image; }
    public int getSCD_DDT_Id()
    {
        return _SCD_DDT_Id;
    }
    public int getSCD_DAE_Id()
    {
        return _SCD_DAE_Id;
    }
    public int getSCD_DAR_Id()
    {
        return _SCD_DAR_Id;
    }
    /**
     * The record's own id lives in the inherited _XXX_Id field rather than in a field declared
     * here; setSCD_Id writes it through setXXX_Id.
     */
    public int getSCD_Id()
    {
        return _XXX_Id;
    }
    public int getSCD_RES_Id()
    {
        return _SCD_RES_Id;
    }
    public int getSCD_RES_OFF_Id()
    {
        return _SCD_RES_OFF_Id;
    }
    public int getSCD_SHI_Id()
    {
        return _SCD_SHI_Id;
    }
    public int getSCD_SPA_Id()
    {
        return _SCD_SPA_Id;
    }
    public int getSCD_VHC_Id()
    {
        return _SCD_VHC_Id;
    }
    public int getSCD_VHC_OFF_Id()
    {
        return _SCD_VHC_OFF_Id;
    }
    public BigDecimal getSCD_Latitude() { return _SCD_Latitude; }
    public BigDecimal getSCD_Longitude() { return _SCD_Longitude; }

    /**
     * Serializes nothing unless hasChanges reports changes for this method and mode. Otherwise it
     * builds the table in its own BinarySerializer, so an empty result can be dropped instead of
     * written.
     */
    public void serializeV2(BinarySerializer serializer, SerializeMethod serializeMethod, boolean wholeObject){

        if (hasChanges(serializeMethod, wholeObject )) {

              BinarySerializer tableSerializer = new BinarySerializer();

              // The order inside the table is: start marker, basic table data, every attachment,
              // every package, the record's own properties, pending changes, end marker. Children
              // are serialized into this same table buffer, so their data travels nested inside
              // the parent's block.
              serializeV2StartTable(tableSerializer);
              serializeV2BasicTableData(tableSerializer, wholeObject);

              for (DamageAttachment damageAttachment : DamageAttachments)
                  damageAttachment.serializeV2(tableSerializer, serializeMethod, wholeObject);

            for (ShipmentDamagePackage shipmentDamagePackage : DamagePackages)
                shipmentDamagePackage.serializeV2(tableSerializer, serializeMethod, wholeObject);

                // Each property is tagged with its enum ordinal and passed with a default (0, an
                // empty string or BigDecimal.ZERO) and the wholeObject flag. deserializeV2
                // dispatches on the tag, not on call order, which is why longitude can precede
                // latitude here.
                serializeV2Data(tableSerializer, PropertyNumber.SCD_SHI_Id.ordinal(), getSCD_SHI_Id(), 0, wholeObject);
                serializeV2Data(tableSerializer, PropertyNumber.SCD_SPA_Id.ordinal(), getSCD_SPA_Id(), 0, wholeObject);
                serializeV2Data(tableSerializer, PropertyNumber.SCD_DDT_Id.ordinal(), getSCD_DDT_Id(), 0, wholeObject);
                serializeV2Data(tableSerializer, PropertyNumber.SCD_DAE_Id.ordinal(), getSCD_DAE_Id(), 0, wholeObject);
                serializeV2Data(tableSerializer, PropertyNumber.SCD_DAR_Id.ordinal(), getSCD_DAR_Id(), 0, wholeObject);
                serializeV2Data(tableSerializer, PropertyNumber.SCD_RES_OFF_Id.ordinal(), getSCD_RES_OFF_Id(), 0, wholeObject);
                serializeV2Data(tableSerializer, PropertyNumber.SCD_RES_Id.ordinal(), getSCD_RES_Id(), 0, wholeObject);
                serializeV2Data(tableSerializer, PropertyNumber.SCD_VHC_OFF_Id.ordinal(), getSCD_VHC_OFF_Id(), 0, wholeObject);
                serializeV2Data(tableSerializer, PropertyNumber.SCD_VHC_Id.ordinal(), getSCD_VHC_Id(), 0, wholeObject);
                serializeV2Data(tableSerializer, PropertyNumber.SCD_Comment.ordinal(), getSCD_Comment(), "", wholeObject);
                serializeV2Data(tableSerializer, PropertyNumber.SCD_Longitude.ordinal(), getSCD_Longitude(), BigDecimal.ZERO, wholeObject, true);
                serializeV2Data(tableSerializer, PropertyNumber.SCD_Latitude.ordinal(), getSCD_Latitude(), BigDecimal.ZERO, wholeObject, true);

                serializeChanges(tableSerializer, serializeMethod);
                serializeV2EndTable(tableSerializer);

            // The table buffer is copied into the caller's serializer only when it reports at
            // least one serialized data item; otherwise it is discarded and the caller's
            // serializer is left as it was.
            if (tableSerializer.getDataItemsSerialized() > 0)
                serializer.writeData(tableSerializer);
        }
    }

    /**
     * This follows the pattern of every setter here. An equal value returns early; otherwise the
     * change is registered under the property's ordinal before the field is overwritten, and then
     * the record is marked changed. When the current field is null the equality test is skipped,
     * so any value, even null, is registered.
     */
    public void setSCD_Image(byte[] imageBytes)
    {
        if (_SCD_Image != null && _SCD_Image.equals(imageBytes))
            return;

        registerChange(PropertyNumber.SCD_Image.ordinal(), imageBytes);
        _SCD_Image = imageBytes;
        setDataChanged(true);
    }

    public void setSCD_Comment(String newValue)
    {
        if (_SCD_Comment != null && _SCD_Comment.equals(newValue))
            return;

        registerChange(PropertyNumber.SCD_Comment.ordinal(), newValue);
        _SCD_Comment = newValue;
        setDataChanged(true);
    }
    /**
     * The int setters compare by value, so setting the same id again registers nothing. For
     * example, setSCD_DDT_Id(5) on a field that already holds 5 returns at once.
     */
    public void setSCD_DDT_Id(int newValue)
    {
        if (_SCD_DDT_Id == newValue)
            return;

        registerChange(PropertyNumber.SCD_DDT_Id.ordinal(), newValue);
        _SCD_DDT_Id = newValue;
        setDataChanged(true);
    }
    public void setSCD_DAE_Id(int newValue)
    {
        if (_SCD_DAE_Id == newValue)
            return;

        registerChange(PropertyNumber.SCD_DAE_Id.ordinal(), newValue);
        _SCD_DAE_Id = newValue;
        setDataChanged(true);
    }
    public void setSCD_DAR_Id(int newValue)
    {
        if (_SCD_DAR_Id == newValue)
            return;

        registerChange(PropertyNumber.SCD_DAR_Id.ordinal(), newValue);
        _SCD_DAR_Id = newValue;
        setDataChanged(true);
    }
    public void setSCD_Id(int newValue) { setXXX_Id(newValue); }
    public void setSCD_RES_Id(int newValue)
    {
        if (_SCD_RES_Id == newValue)
            return;

        registerChange(PropertyNumber.SCD_RES_Id.ordinal(), newValue);
        _SCD_RES_Id = newValue;
        setDataChanged(true);
    }
    public void setSCD_RES_OFF_Id(int newValue)
    {
        if (_SCD_RES_OFF_Id == newValue)
            return;

        registerChange(PropertyNumber.SCD_RES_OFF_Id.ordinal(), newValue);
        _SCD_RES_OFF_Id = newValue;
        setDataChanged(true);
    }
    public void setSCD_SHI_Id(int newValue)
    {
        if (_SCD_SHI_Id == newValue)
            return;

        registerChange(PropertyNumber.SCD_SHI_Id.ordinal(), newValue);
        _SCD_SHI_Id = newValue;
        setDataChanged(true);
    }
    public void setSCD_SPA_Id(int newValue)
    {
        if (_SCD_SPA_Id == newValue)
            return;

        registerChange(PropertyNumber.SCD_SPA_Id.ordinal(), newValue);
        _SCD_SPA_Id = newValue;
        setDataChanged(true);
    }
    public void setSCD_VHC_Id(int newValue)
    {
        if (_SCD_VHC_Id == newValue)
            return;

        registerChange(PropertyNumber.SCD_VHC_Id.ordinal(), newValue);
        _SCD_VHC_Id = newValue;
        setDataChanged(true);
    }
    public void setSCD_VHC_OFF_Id(int newValue)
    {
        if (_SCD_VHC_OFF_Id == newValue)
            return;

        registerChange(PropertyNumber.SCD_VHC_OFF_Id.ordinal(), newValue);
        _SCD_VHC_OFF_Id = newValue;
        setDataChanged(true);
    }
    public void setSCD_Latitude(BigDecimal newValue)
    {
        if (_SCD_Latitude != null && _SCD_Latitude.equals(newValue))
            return;

        registerChange(PropertyNumber.SCD_Latitude.ordinal(), newValue);
        _SCD_Latitude = newValue;
        setDataChanged(true);
    }
    public void setSCD_Longitude(BigDecimal newValue)
    {
        if (_SCD_Longitude != null && _SCD_Longitude.equals(newValue))
            return;

        registerChange(PropertyNumber.SCD_Longitude.ordinal(), newValue);
        _SCD_Longitude = newValue;
        setDataChanged(true);
    }

/* ---------------------------------------------- DESERIALIZE ----------------------------------------- */

    @Override
    protected void deserializeV2(int numberId, Object dataObject) {

        // Numbers at or above the enum size (14 here) fall outside the switch and are ignored, as
        // are None and any constant without a case. Each value goes through its setter, so
        // incoming data is registered as a change and marks the record changed. A value of a
        // different type than the case expects makes the cast throw.
        if (numberId < PropertyNumber.values().length) {
            switch (PropertyNumber.values()[numberId]) {

                case SCD_SHI_Id:
                    setSCD_SHI_Id((int) dataObject);
                    break;
                case SCD_SPA_Id:
                    setSCD_SPA_Id((int) dataObject);
                    break;
                case SCD_DDT_Id:
                    setSCD_DDT_Id((int) dataObject);
                    break;
                case SCD_DAE_Id:
                    setSCD_DAE_Id((int) dataObject);
                    break;
                case SCD_DAR_Id:
                    setSCD_DAR_Id((int) dataObject);
                    break;

                case SCD_RES_OFF_Id:
                    setSCD_RES_OFF_Id((int) dataObject);
                    break;
                case SCD_RES_Id:
                    setSCD_RES_Id((int) dataObject);
                    break;
                case SCD_VHC_OFF_Id:
                    setSCD_VHC_OFF_Id((int) dataObject);
                    break;
                case SCD_VHC_Id:
                    setSCD_VHC_Id((int) dataObject);
                    break;

                case SCD_Image:
                    setSCD_Image((byte[]) dataObject);
                    break;

                case SCD_Comment:
                    setSCD_Comment((String) dataObject);
                    break;

                case SCD_Longitude:
                    setSCD_Longitude((BigDecimal) dataObject);
                    break;

                case SCD_Latitude:
                    setSCD_Latitude((BigDecimal) dataObject);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Returns true at once when deserializeV2GetOrCreateChildObject found the child already in a
     * list, so an existing child is never added twice. A new attachment or package goes into its
     * list and is flagged as existing, so a repeat call with the same tableData returns true. For
     * a new child the result is false, and a child of any other type is not added anywhere.
     */
    protected boolean deserializeV2AddChildObject(TableData tableData, SyncBase syncBase, SerializeMethod serializeMethod, ArrayList<SyncBase> addedChildren){

        if(tableData.getExists())
            return true;

        if (syncBase instanceof DamageAttachment) {
            DamageAttachments.add((DamageAttachment) syncBase);
            tableData.setExists(true);
        }

        if (syncBase instanceof ShipmentDamagePackage) {
            DamagePackages.add((ShipmentDamagePackage) syncBase);
            tableData.setExists(true);
        }
        return false;
    }

    @Override
    protected SyncBase deserializeV2GetOrCreateChildObject(TableData tableData, int parentOffId, int parentId){

        // A child already in its list is found by key and flagged as existing, so
        // deserializeV2AddChildObject leaves it alone. A child not found is built with its
        // identity from the key (an attachment also with the parent offset and id), then flagged
        // as new so that method adds it. Tables other than the two handled here return null.
        switch (tableData.getTable()){
            case DamageAttachment:

                if (DamageAttachments.contains(fromKey(tableData.getKey()))) {
                    tableData.setExists(true);
                    return DamageAttachments.get(tableData.getKey());
                } else {
                    tableData.setExists(false);
                    DamageAttachment newDamageAttachment = new DamageAttachment();
                    newDamageAttachment.setIdentityFromKey(tableData.getKey());
                    newDamageAttachment.setDAA_ACD_OFF_Id(parentOffId);
                    newDamageAttachment.setDAA_ACD_Id(parentId);
                    return newDamageAttachment;
                }
            case ShipmentDamagePackage:

                if (DamagePackages.contains(fromKey(tableData.getKey()))) {
                    tableData.setExists(true);
                    return DamagePackages.get(tableData.getKey());
                } else {
                    tableData.setExists(false);
                    ShipmentDamagePackage newDamagePackage = new ShipmentDamagePackage(0);
                    newDamagePackage.setIdentityFromKey(tableData.getKey());
                    return newDamagePackage;
                }
            default:
                return null;
        }
    }

    /**
     * Starts with the record's own changes from the base class. Only when WithChildren is set does
     * it append each attachment's changes and then each package's, passing the same flags to every
     * child.
     */
    @Override
    public List<DataChange> getChanges(TypeOfChanges typeOfChanges, boolean WithChildren) {

        List<DataChange> dataChanges = new ArrayList<>();

        dataChanges.addAll(super.getChanges(typeOfChanges, WithChildren));

        if (WithChildren)
        {
            for (DamageAttachment damageAttachment : DamageAttachments

                    ) dataChanges.addAll(damageAttachment.getChanges(typeOfChanges, WithChildren));

            for (ShipmentDamagePackage shipmentDamagePackage : DamagePackages

                    ) dataChanges.addAll(shipmentDamagePackage.getChanges(typeOfChanges, WithChildren));
        }

        return dataChanges;
    }

}
