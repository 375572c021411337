/*
 * Holds one customer's settings as a sync record, tracks edits to them, and converts them to and
 * from a tagged binary form. Each setter stores a value only when it differs from the current one,
 * and then calls the inherited setDataChanged(true). Because deserializeV2 also goes through the
 * setters, incoming values raise the same change state as local edits. serializeV2 reads the
 * fields back through the getters and writes each one under its PropertyNumber ordinal into a
 * scratch BinarySerializer. It copies that buffer into the caller's serializer only when it
 * counted data items, so the enum order is the numbering that both directions share.
 */
package com.evvatro.driver.syncdata;

/**
 * One record of the ShipmentCustomer table. It inherits change tracking and the V2 framing
 * helpers, and adds the customer-specific properties and their property numbers.
 */
public class ShipmentCustomer extends SyncBase {
	/**
	 * Each constant's ordinal is the property number written by serializeV2 and matched by
	 * deserializeV2. None takes ordinal 0, so CUS_CustomerCode is 1 and CUS_WarnIfEarlyPickup is
	 * 27, and values().length is 28. Inserting or reordering constants shifts every later number,
	 * so add new properties only at the end.
	 */
	private enum PropertyNumber {
        None,
        CUS_CustomerCode,
        CUS_CustomerName,
        CUS_ExternalId,
        CUS_Active,
        CUS_CustomerId,
        CUS_CustomerPhone1,
        CUS_CustomerPhone2,
        CUS_CustomerNumber,
        CUS_PodNameMandatory,
        CUS_PodRemarkMandatory,
        CUS_PodCommentMandatory,
        CUS_PodPictureMandatory,
        CUS_PodSignatureMandatory,
        CUS_PodLockMainPodType,
        CUS_CustomerDefaultPOT,
        CUS_PodLegalInformation,
        CUS_CustomerForceDelayReasonOnDelay,
        CUS_CustomerForceDamageOnDelay,
        CUS_DriverMessage,
        CUS_FreightBillCheckPickup, 
        CUS_ForceFreightBillCheckPickup,
        CUS_FreightBillCheckDelivery,
        CUS_ForceFreightBillCheckDelivery,
        CUS_CDC_Id_FreightBillCheckMobile,
        CUS_IMG_Id,
        CUS_FreightBillNumberLength,
        CUS_WarnIfEarlyPickup
	}
	
	/**
	 * Backing fields for the properties. The initializers of the string, boolean and POT fields
	 * match the defaults passed to serializeV2Data for the same property.
	 */
	protected String _CUS_CustomerCode = "";
    protected String _CUS_CustomerName = "";
    protected String _CUS_ExternalId = "";
    /**
     * This is the only boolean that starts as true, and serializeV2 passes true as its default to
     * match.
     */
    protected boolean _CUS_Active = true;
    protected String _CUS_CustomerId = "";
    protected String _CUS_CustomerPhone1 = "";
    protected String _CUS_CustomerPhone2 = "";
    protected String _CUS_DriverMessage = "";
    protected String _CUS_CustomerNumber = "";
    protected boolean _CUS_PodNameMandatory = false;
    protected boolean _CUS_PodRemarkMandatory = false;
    protected boolean _CUS_PodCommentMandatory = false;
    protected boolean _CUS_PodPictureMandatory = false;
    protected boolean _CUS_PodSignatureMandatory = false;
    protected boolean _CUS_PodLockMainPodType = false;
    protected int _CUS_CustomerDefaultPOT = 0;
    protected String _CUS_PodLegalInformation = "";
    protected boolean _CUS_CustomerForceDelayReasonOnDelay = false;
    protected boolean _CUS_CustomerForceDamageOnDelay = false;
    /**
     * The fields below have no initializer, so Java starts them at false or 0. Those are also the
     * defaults serializeV2 passes for them, except for CUS_IMG_Id.
     */
    protected boolean _CUS_FreightBillCheckPickup;
    protected boolean _CUS_ForceFreightBillCheckPickup;
    protected boolean _CUS_FreightBillCheckDelivery;
    protected boolean _CUS_ForceFreightBillCheckDelivery;
    protected int _CUS_CDC_Id_FreightBillCheckMobile;
    protected int _CUS_IMG_Id;
    protected int _CUS_FreightBillNumberLength;
    protected int _CUS_ACD_OFF_Id;
    protected int _CUS_ACD_Id;
    protected boolean _CUS_WarnIfEarlyPickup = false;

	
    /**
     * The getters return the backing field directly, with no copy or conversion. serializeV2 reads
     * every value through them rather than through the fields.
     */
    public String getCUS_CustomerCode() {
        return _CUS_CustomerCode;
    }

    public String getCUS_CustomerName() {
        return _CUS_CustomerName;
    }

    public String getCUS_ExternalId() {
        return _CUS_ExternalId;
    }

    public boolean getCUS_Active() {
        return _CUS_Active;
    }

    public String getCUS_CustomerId() {
        return _CUS_CustomerId;
    }

    public String getCUS_CustomerPhone1() {
        return _CUS_CustomerPhone1;
    }

    public String getCUS_CustomerPhone2() {
        return _CUS_CustomerPhone2;
    }

    public String getCUS_DriverMessage() {
        return _CUS_DriverMessage;
    }

    public String getCUS_CustomerNumber() {
        return _CUS_CustomerNumber;
    }

    public boolean getCUS_PodNameMandatory() {
        return _CUS_PodNameMandatory;
    }

    public boolean getCUS_PodRemarkMandatory() {
        return _CUS_PodRemarkMandatory;
    }

    public boolean getCUS_PodCommentMandatory() {
        return _CUS_PodCommentMandatory;
    }

    public boolean getCUS_PodPictureMandatory() {
        return _CUS_PodPictureMandatory;
    }

    public boolean getCUS_PodSignatureMandatory() {
        return _CUS_PodSignatureMandatory;
    }

    public boolean getCUS_PodLockMainPodType() {
        return _CUS_PodLockMainPodType;
    }

    public int getCUS_CustomerDefaultPOT() {
        return _CUS_CustomerDefaultPOT;
    }

    public String getCUS_PodLegalInformation() {
        return _CUS_PodLegalInformation;
    }

    public boolean getCUS_CustomerForceDelayReasonOnDelay() {
        return _CUS_CustomerForceDelayReasonOnDelay;
    }

    public boolean getCUS_CustomerForceDamageOnDelay() {
        return _CUS_CustomerForceDamageOnDelay;
    }
	
    public boolean getCUS_FreightBillCheckPickup() {
        return _CUS_FreightBillCheckPickup;
    }
    
    public boolean getCUS_ForceFreightBillCheckPickup() {
        return _CUS_ForceFreightBillCheckPickup;
    }
    
    public boolean getCUS_FreightBillCheckDelivery() {
        return _CUS_FreightBillCheckDelivery;
    }
    
    public boolean getCUS_ForceFreightBillCheckDelivery() {
        return _CUS_ForceFreightBillCheckDelivery;
    }
    
    public int getCUS_CDC_Id_FreightBillCheckMobile() {
        return _CUS_CDC_Id_FreightBillCheckMobile;
    }
    
    public int getCUS_FreightBillNumberLength() {
        return _CUS_FreightBillNumberLength;
    }    
     
	public int getCUS_ACD_OFF_Id() {
        return _CUS_ACD_OFF_Id;
    }
    
    public int getCUS_ACD_Id() {
        return _CUS_ACD_Id;
    }
    
    public int getCUS_IMG_Id() {
    	return _CUS_IMG_Id;
    }
    
    public boolean getCUS_WarnIfEarlyPickup() {
        return _CUS_WarnIfEarlyPickup;
    }
            
    /**
     * Names the table this record belongs to, for the inherited sync code to use.
     */
    @Override
    public Table getTable() {
        return Table.ShipmentCustomer;
    }
     
    /**
     * Writes this record only when hasChanges(method, wholeObject) reports something to send, and
     * otherwise leaves the serializer untouched. The output is a start marker, the basic table
     * data, the per-property items, the change data, and an end marker. These go in that order,
     * into a separate buffer.
     */
    public void serializeV2(BinarySerializer serializer, SerializeMethod method, boolean wholeObject) {
        if (hasChanges(method, wholeObject)) {
            // Serialize data to a temporary buffer.
            BinarySerializer tempSerializer = new BinarySerializer();
            // The start and basic data go in before any property, so a reader sees the table frame
            // first. The end marker at the close must come last, after serializeChanges.
            serializeV2StartTable(tempSerializer);
            serializeV2BasicTableData(tempSerializer, wholeObject);
    		        	
            // Every call passes the property number (the enum ordinal), the current value, the
            // field's default, and wholeObject. The calls run in ascending ordinal order, from 1
            // to 27, which matches the enum rather than the field declaration order.
            serializeV2Data(tempSerializer, PropertyNumber.CUS_CustomerCode.ordinal(), this.getCUS_CustomerCode(), "", wholeObject);
            serializeV2Data(tempSerializer, PropertyNumber.CUS_CustomerName.ordinal(), this.getCUS_CustomerName(), "", wholeObject);
            serializeV2Data(tempSerializer, PropertyNumber.CUS_ExternalId.ordinal(), this.getCUS_ExternalId(), "", wholeObject);
            // CUS_Active has ordinal 4 and is the only boolean here whose default is true.
            serializeV2Data(tempSerializer, PropertyNumber.CUS_Active.ordinal(), this.getCUS_Active(), true, wholeObject);
            serializeV2Data(tempSerializer, PropertyNumber.CUS_CustomerId.ordinal(), this.getCUS_CustomerId(), "", wholeObject);
            serializeV2Data(tempSerializer, PropertyNumber.CUS_CustomerPhone1.ordinal(), this.getCUS_CustomerPhone1(), "", wholeObject);
            serializeV2Data(tempSerializer, PropertyNumber.CUS_CustomerPhone2.ordinal(), this.getCUS_CustomerPhone2(), "", wholeObject);
            serializeV2Data(tempSerializer, PropertyNumber.CUS_CustomerNumber.ordinal(), this.getCUS_CustomerNumber(), "", wholeObject);
            serializeV2Data(tempSerializer, PropertyNumber.CUS_PodNameMandatory.ordinal(), this.getCUS_PodNameMandatory(), false, wholeObject);
            serializeV2Data(tempSerializer, PropertyNumber.CUS_PodRemarkMandatory.ordinal(), this.getCUS_PodRemarkMandatory(), false, wholeObject);
            serializeV2Data(tempSerializer, PropertyNumber.CUS_PodCommentMandatory.ordinal(), this.getCUS_PodCommentMandatory(), false, wholeObject);
            serializeV2Data(tempSerializer, PropertyNumber.CUS_PodPictureMandatory.ordinal(), this.getCUS_PodPictureMandatory(), false, wholeObject);
            serializeV2Data(tempSerializer, PropertyNumber.CUS_PodSignatureMandatory.ordinal(), this.getCUS_PodSignatureMandatory(), false, wholeObject);
            serializeV2Data(tempSerializer, PropertyNumber.CUS_PodLockMainPodType.ordinal(), this.getCUS_PodLockMainPodType(), false, wholeObject);
            serializeV2Data(tempSerializer, PropertyNumber.CUS_CustomerDefaultPOT.ordinal(), this.getCUS_CustomerDefaultPOT(), 0, wholeObject);
            serializeV2Data(tempSerializer, PropertyNumber.CUS_PodLegalInformation.ordinal(), this.getCUS_PodLegalInformation(), "", wholeObject);
            serializeV2Data(tempSerializer, PropertyNumber.CUS_CustomerForceDelayReasonOnDelay.ordinal(), this.getCUS_CustomerForceDelayReasonOnDelay(), false, wholeObject);
            serializeV2Data(tempSerializer, PropertyNumber.CUS_CustomerForceDamageOnDelay.ordinal(), this.getCUS_CustomerForceDamageOnDelay(), false, wholeObject);
            serializeV2Data(tempSerializer, PropertyNumber.CUS_DriverMessage.ordinal(), this.getCUS_DriverMessage(), "", wholeObject);
            serializeV2Data(tempSerializer, PropertyNumber.CUS_FreightBillCheckPickup.ordinal(), this.getCUS_FreightBillCheckPickup(), false, wholeObject);
            serializeV2Data(tempSerializer, PropertyNumber.CUS_ForceFreightBillCheckPickup.ordinal(), this.getCUS_ForceFreightBillCheckPickup(), false, wholeObject);
            serializeV2Data(tempSerializer, PropertyNumber.CUS_FreightBillCheckDelivery.ordinal(), this.getCUS_FreightBillCheckDelivery(), false, wholeObject);
            serializeV2Data(tempSerializer, PropertyNumber.CUS_ForceFreightBillCheckDelivery.ordinal(), this.getCUS_ForceFreightBillCheckDelivery(), false, wholeObject);
            serializeV2Data(tempSerializer, PropertyNumber.CUS_CDC_Id_FreightBillCheckMobile.ordinal(), this.getCUS_CDC_Id_FreightBillCheckMobile(), 0, wholeObject);
            serializeV2Data(tempSerializer, PropertyNumber.CUS_IMG_Id.ordinal(), this.getCUS_IMG_Id(), null, wholeObject);
            serializeV2Data(tempSerializer, PropertyNumber.CUS_FreightBillNumberLength.ordinal(), this.getCUS_FreightBillNumberLength(), 0, wholeObject);
            serializeV2Data(tempSerializer, PropertyNumber.CUS_WarnIfEarlyPickup.ordinal(), this.getCUS_WarnIfEarlyPickup(), false, wholeObject);
            
            // The change data goes after all the property items and before the end marker, so it
            // stays inside the same table frame.
            serializeChanges(tempSerializer, method);
            serializeV2EndTable(tempSerializer);

            // Only write it if further properties have been serialized.
            if (tempSerializer.getDataItemsSerialized() > 0) {
            	serializer.writeData(tempSerializer);
            }
        }
    }
    
	
	/**
	 * The string setters compare in a null-safe way. If the current value is null, the value
	 * counts as changed only when v is non-null. Otherwise it counts as changed when equals(v) is
	 * false. So replacing "" with null marks a change, and setting the same text twice marks only
	 * the first call.
	 */
	public void setCUS_CustomerCode(String v) {
        // Example: the current value is "A". Passing "A" leaves the field and the flag alone.
        // Passing "B" stores "B" and calls setDataChanged(true).
        if (_CUS_CustomerCode == null ? v != null : !_CUS_CustomerCode.equals(v)){
            _CUS_CustomerCode = v;
            setDataChanged(true);
        }
    }

    public void setCUS_CustomerName(String v) {
        if (_CUS_CustomerName == null ? v != null : !_CUS_CustomerName.equals(v)) {
            _CUS_CustomerName = v;
            setDataChanged(true);
        }
    }

    public void setCUS_ExternalId(String v) {
        if (_CUS_ExternalId == null ? v != null : !_CUS_ExternalId.equals(v)) {
            _CUS_ExternalId = v;
            setDataChanged(true);
        }
    }

    /**
     * The primitive setters compare with != and flag a change only on an actual difference.
     * Repeated calls with the current value, such as during deserialization, do not mark the
     * record as changed.
     */
    public void setCUS_Active(boolean v) {
        if (_CUS_Active != v) {
            _CUS_Active = v;
            setDataChanged(true);
        }
    }

    public void setCUS_CustomerId(String v) {
        if (_CUS_CustomerId == null ? v != null : !_CUS_CustomerId.equals(v)) {
            _CUS_CustomerId = v;
            setDataChanged(true);
        }
    }

    public void setCUS_CustomerPhone1(String v) {
        if (_CUS_CustomerPhone1 == null ? v != null : !_CUS_CustomerPhone1.equals(v)){
            _CUS_CustomerPhone1 = v;
            setDataChanged(true);
        }
    }

    public void setCUS_CustomerPhone2(String v) {
        if (_CUS_CustomerPhone2 == null ? v != null : !_CUS_CustomerPhone2.equals(v)) {
            _CUS_CustomerPhone2 = v;
            setDataChanged(true);
        }
    }

    public void setCUS_DriverMessage(String v) {
        if (_CUS_DriverMessage == null ? v != null : !_CUS_DriverMessage.equals(v)){
            _CUS_DriverMessage = v;
            setDataChanged(true);
        }
    }

    public void setCUS_CustomerNumber(String v) {
        if (_CUS_CustomerNumber == null ? v != null : !_CUS_CustomerNumber.equals(v)) {
            _CUS_CustomerNumber = v;
            setDataChanged(true);
        }
    }

    public void setCUS_PodNameMandatory(boolean v) {
        if (_CUS_PodNameMandatory != v) {
            _CUS_PodNameMandatory = v;
            setDataChanged(true);
        }
    }

    public void setCUS_PodRemarkMandatory(boolean v) {
        if (_CUS_PodRemarkMandatory != v) {
            _CUS_PodRemarkMandatory = v;
            setDataChanged(true);
        }
    }

    public void setCUS_PodCommentMandatory(boolean v) {
        if (_CUS_PodCommentMandatory != v) {
            _CUS_PodCommentMandatory = v;
            setDataChanged(true);
        }
    }

    public void setCUS_PodPictureMandatory(boolean v) {
        if (_CUS_PodPictureMandatory != v) {
            _CUS_PodPictureMandatory = v;
            setDataChanged(true);
        }
    }

    public void setCUS_PodSignatureMandatory(boolean v) {
        if (_CUS_PodSignatureMandatory != v) {
            _CUS_PodSignatureMandatory = v;
            setDataChanged(true);
        }
    }

    public void setCUS_PodLockMainPodType(boolean v) {
        if (_CUS_PodLockMainPodType != v) {
            _CUS_PodLockMainPodType = v;
            setDataChanged(true);
        }
    }

    /**
     * The int setters follow the same rule. Setting 0 on a fresh record leaves the change flag
     * alone, because 0 is already the stored value.
     */
    public void setCUS_CustomerDefaultPOT(int v) {
        if (_CUS_CustomerDefaultPOT != v) {
            _CUS_CustomerDefaultPOT = v;
            setDataChanged(true);
        }
    }

    public void setCUS_PodLegalInformation(String v) {
        if (_CUS_PodLegalInformation == null ? v != null : !_CUS_PodLegalInformation.equals(v)) {
            _CUS_PodLegalInformation = v;
            setDataChanged(true);
        }
    }

    public void setCUS_CustomerForceDelayReasonOnDelay(boolean v) {
        if (_CUS_CustomerForceDelayReasonOnDelay != v) {
            _CUS_CustomerForceDelayReasonOnDelay = v;
            setDataChanged(true);
        }
    }

    public void setCUS_CustomerForceDamageOnDelay(boolean v) {
        if (_CUS_CustomerForceDamageOnDelay != v) {
            _CUS_CustomerForceDamageOnDelay = v;
            setDataChanged(true);
        }
    }
    
    public void setCUS_FreightBillCheckPickup(boolean v) {
        if (_CUS_FreightBillCheckPickup != v) {
            _CUS_FreightBillCheckPickup = v;
            setDataChanged(true);
        }
    }
    
    public void setCUS_ForceFreightBillCheckPickup(boolean v) {
        if (_CUS_ForceFreightBillCheckPickup != v) {
            _CUS_ForceFreightBillCheckPickup = v;
            setDataChanged(true);
        }
    }
    
    public void setCUS_FreightBillCheckDelivery(boolean v) {
        if (_CUS_FreightBillCheckDelivery != v) {
            _CUS_FreightBillCheckDelivery = v;
            setDataChanged(true);
        }
    }
    
    public void setCUS_ForceFreightBillCheckDelivery(boolean v) {
        if (_CUS_ForceFreightBillCheckDelivery != v) {
            _CUS_ForceFreightBillCheckDelivery = v;
            setDataChanged(true);
        }
    }
    
    public void setCUS_CDC_Id_FreightBillCheckMobile(int v) {
        if (_CUS_CDC_Id_FreightBillCheckMobile != v) {
            _CUS_CDC_Id_FreightBillCheckMobile = v;
            setDataChanged(true);
        }
    }
    
    public void setCUS_FreightBillNumberLength(int v) {
        if (_CUS_FreightBillNumberLength != v) {
            _CUS_FreightBillNumberLength = v;
            setDataChanged(true);
        }
    }
    
    public void setCUS_IMG_Id(int v) {
    	if (_CUS_IMG_Id != v) {
    		_CUS_IMG_Id = v;
    		setDataChanged(true);
    	}
    }
    
    /**
     * This setter and setCUS_ACD_Id have no PropertyNumber constant, so deserializeV2 never
     * reaches them. They are called only from other code.
     */
    public void setCUS_ACD_OFF_Id(int v) {
        if (_CUS_ACD_OFF_Id != v) {
            _CUS_ACD_OFF_Id = v;
            setDataChanged(true);
        }
    }
    
    public void setCUS_ACD_Id(int v) {
        if (_CUS_ACD_Id != v) {
            _CUS_ACD_Id = v;
            setDataChanged(true);
        }
    }
    
    public void setCUS_WarnIfEarlyPickup(boolean v) {
        if (_CUS_WarnIfEarlyPickup != v) {
            _CUS_WarnIfEarlyPickup = v;
            setDataChanged(true);
        }
    }
    
    /**
     * Applies one incoming property. n is the property number, taken as an ordinal of
     * PropertyNumber, and value is the decoded object. The value goes through the public setter,
     * so it is compared with the current value and raises the change flag only if it differs.
     */
    @Override
    protected void deserializeV2(int n, Object value) {
    	// Numbers of 28 or more have no constant here. They are ignored instead of indexing past
    	// the end of values(), so data with newer properties can still be read.
    	if (n >= PropertyNumber.values().length) {
            return;
        }
 
    	// The switch maps the number back to its constant by position. For example, n = 19 selects
    	// CUS_DriverMessage and n = 25 selects CUS_IMG_Id.
    	switch(PropertyNumber.values()[n]) {
	        case CUS_CustomerCode:
	        	// value must be a String or null for the string properties. Any other type makes
	        	// this cast throw a ClassCastException.
	        	setCUS_CustomerCode((String)value);
	        	return;
	    	case CUS_CustomerName:
	        	setCUS_CustomerName((String)value);
	        	return;
	        case CUS_ExternalId:
	        	setCUS_ExternalId((String)value);
	        	return;
	        case CUS_Active:
	        	// The Boolean cast is unboxed for the primitive setter. So value must be a
	        	// non-null Boolean, or the call throws a NullPointerException or
	        	// ClassCastException.
	        	setCUS_Active((Boolean)value);
	        	return;
	        case CUS_CustomerId:
	        	setCUS_CustomerId((String)value);
	        	return;
	        case CUS_CustomerPhone1:
	        	setCUS_CustomerPhone1((String)value);
	        	return;
	        case CUS_CustomerPhone2:
	        	setCUS_CustomerPhone2((String)value);
	        	return;
	        case CUS_CustomerNumber:
	        	setCUS_CustomerNumber((String)value);
	        	return;
		    case CUS_PodNameMandatory:
		    	setCUS_PodNameMandatory((Boolean)value);
		    	return;
		    case CUS_PodRemarkMandatory:
		    	setCUS_PodRemarkMandatory((Boolean)value);
		    	return;
		    case CUS_PodCommentMandatory:
		    	setCUS_PodCommentMandatory((Boolean)value);
		    	return;
		    case CUS_PodPictureMandatory:
		    	setCUS_PodPictureMandatory((Boolean)value);
		    	return;
		    case CUS_PodSignatureMandatory:
		    	setCUS_PodSignatureMandatory((Boolean)value);
		    	return;
		    case CUS_PodLockMainPodType:
		    	setCUS_PodLockMainPodType((Boolean)value);
		    	return;
		    case CUS_CustomerDefaultPOT:
		    	// The same rule applies to the int properties: value must be a non-null Integer
		    	// before it is unboxed.
		    	setCUS_CustomerDefaultPOT((Integer)value);
		    	return;
		    case CUS_PodLegalInformation:
		    	setCUS_PodLegalInformation((String)value);
		    	return;
		    case CUS_CustomerForceDelayReasonOnDelay:
		    	setCUS_CustomerForceDelayReasonOnDelay((Boolean)value);
		    	return;
		    case CUS_CustomerForceDamageOnDelay:
		    	setCUS_CustomerForceDamageOnDelay((Boolean)value);
		    	return;
		    case CUS_DriverMessage:
		    	setCUS_DriverMessage((String)value);
		    	return;
		    case CUS_FreightBillCheckPickup:
		    	setCUS_FreightBillCheckPickup((Boolean)value);
		    	return;
		    case CUS_ForceFreightBillCheckPickup:
		    	setCUS_ForceFreightBillCheckPickup((Boolean)value);
		    	return;
		    case CUS_FreightBillCheckDelivery:
		    	setCUS_FreightBillCheckDelivery((Boolean)value);
		    	return;
		    case CUS_ForceFreightBillCheckDelivery:
		    	setCUS_ForceFreightBillCheckDelivery((Boolean)value);
		    	return;
		    case CUS_CDC_Id_FreightBillCheckMobile:
		    	setCUS_CDC_Id_FreightBillCheckMobile((Integer)value);
		    	return;
		    case CUS_IMG_Id:
		    	setCUS_IMG_Id((Integer)value);
		    	return;
		    case CUS_FreightBillNumberLength:
		    	setCUS_FreightBillNumberLength((Integer)value);
		    	return;
		    case CUS_WarnIfEarlyPickup:
		    	setCUS_WarnIfEarlyPickup((Boolean)value);
		    	return;
		    // This case is reached by n = 0 (None), the one ordinal below 28 with no case of its
		    // own. It is ignored and no setter runs.
		    default:
		    	return;
    	}
    }
}
