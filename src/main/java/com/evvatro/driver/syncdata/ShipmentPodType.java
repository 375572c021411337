/*
 * Keeps one proof-of-delivery type row for the sync layer, tracks each field edit so it can be
 * sent as a change, and offers the same values through ProofOfDelivery.PodType. Each setter
 * compares against the current value and, only on a difference, calls registerChange with the
 * property's ordinal and then marks the object dirty. serializeV2 writes the row into a private
 * buffer as a start marker, basic table data, every field keyed by its ordinal, pending changes
 * and an end marker. deserializeV2 maps an incoming ordinal back to the matching setter, so
 * received values are recorded as changes in the same way.
 */
package com.evvatro.driver.syncdata;

import com.evvatro.driver.data.ShipmentParent;
import com.evvatro.driver.scanning.ProofOfDelivery;

public class ShipmentPodType extends SyncBase implements ShipmentParent, ProofOfDelivery.PodType {

	/**
	 * The ordinal of each constant is the property number used on the wire, with None taking 0:
	 * SPT_SHI_Id is 1, SPT_Name is 5, SPT_ExternalIdMain is 13 and SPT_PictureMandatory is 16.
	 * Inserting or reordering constants renumbers every later property, so new ones belong at the
	 * end.
	 */
	private enum PropertyNumber { None, SPT_SHI_Id, SPT_NameMandatory, SPT_SignatureMandatory, SPT_RemarkMandatory, SPT_Name, SPT_Descr,
		SPT_Revoked, SPT_ExternalId, SPT_Default, SPT_SPT_Id_Main, SPT_ShowSubPodTypes, SPT_RequireSubPodTypes, SPT_ExternalIdMain,
            SPT_CommentMandatory, SPT_Comment, SPT_PictureMandatory
    }

	/**
	 * Parent link set through setShipment; serializeV2 never writes it, so it is not part of the
	 * synced data.
	 */
	private Shipment _shipment;
	protected int _SPT_SHI_Id;
	protected boolean _SPT_NameMandatory = false;
    protected boolean _SPT_SignatureMandatory = false;
    protected boolean _SPT_RemarkMandatory = false;
    protected boolean _SPT_PictureMandatory = false;
	protected boolean _SPT_CommentMandatory = false;
	protected String _SPT_Name = "";
	protected String _SPT_Descr = "";
	protected boolean _SPT_Revoked = false;
	protected String _SPT_ExternalId = "";
	protected boolean _SPT_Default = false;
	/**
	 * Exposed through getId_Main; 0 is both its starting value and the default serializeV2 passes
	 * for it.
	 */
	protected int _SPT_SPT_Id_Main = 0;
	protected boolean _SPT_ShowSubPodTypes = false;
	protected boolean _SPT_RequireSubPodTypes = false;
	protected String _SPT_ExternalIdMain = "";
	
    @Override
	public Shipment getShipment() { 
		return _shipment; 
	}
	
	public boolean getSPT_Default() {
		return _SPT_Default;
	}
	
	public String getSPT_Descr() { 
		return _SPT_Descr; 
	}
	
	public String getSPT_ExternalId() {
		return _SPT_ExternalId;
	}

	public String getSPT_ExternalIdMain() {
		return _SPT_ExternalIdMain;
	}

	/**
	 * Reads the id field inherited from SyncBase, which is also what getId returns for PodType.
	 */
	public int getSPT_Id() {
		return _XXX_Id;
	}
	
	public String getSPT_Name() {
		return _SPT_Name;
	}

	public boolean getSPT_NameMandatory() {
		return _SPT_NameMandatory;
	}

	public boolean getSPT_RemarkMandatory() {
		return _SPT_RemarkMandatory;
	}

	public boolean getSPT_PictureMandatory() {
		return _SPT_PictureMandatory;
	}

    public boolean getSPT_CommentMandatory() { return _SPT_CommentMandatory; }

    public boolean getSPT_RequireSubPodTypes() {
		return _SPT_RequireSubPodTypes;
	}
	
	public boolean getSPT_Revoked() {
		return _SPT_Revoked;
	}

	public int getSPT_SHI_Id() {
		return _SPT_SHI_Id;
	}

	public boolean getSPT_ShowSubPodTypes() {
		return _SPT_ShowSubPodTypes;
	}
	
	public boolean getSPT_SignatureMandatory() {
		return _SPT_SignatureMandatory;
	}
	
	public int getSPT_SPT_Id_Main() {
		return _SPT_SPT_Id_Main;
	}
	
	@Override
	public Table getTable() {
		return Table.ShipmentPodType;
	}
	
	/**
	 * Returns at once when hasChanges rejects the method and wholeObject pair; otherwise it builds
	 * the whole table block in a private buffer before deciding whether to append it to bs.
	 */
	public void serializeV2(BinarySerializer bs, SerializeMethod method, boolean wholeObject) {
		// Check if a serialize method is used to check if we need to serialize an object
		if (!hasChanges(method, wholeObject)) {
		    return;
		}

		// A separate buffer lets the start and end markers be discarded together when no data item
		// ends up in it, so bs is never handed an empty table block.
		BinarySerializer data = new BinarySerializer();

		// Serialize the start of the table
		serializeV2StartTable(data);
		serializeV2BasicTableData(data, wholeObject);

		// Each value goes out with its own ordinal, so the write order here need not follow the
		// enum order. The default passed alongside each one matches that field's initializer: 0,
		// false or an empty string.
		serializeV2Data(data, PropertyNumber.SPT_SHI_Id.ordinal(), this._SPT_SHI_Id, 0, wholeObject);
		serializeV2Data(data, PropertyNumber.SPT_NameMandatory.ordinal(), this._SPT_NameMandatory, false, wholeObject);
		serializeV2Data(data, PropertyNumber.SPT_SignatureMandatory.ordinal(), this._SPT_SignatureMandatory, false, wholeObject);
        serializeV2Data(data, PropertyNumber.SPT_RemarkMandatory.ordinal(), this._SPT_RemarkMandatory, false, wholeObject);
        serializeV2Data(data, PropertyNumber.SPT_PictureMandatory.ordinal(), this._SPT_PictureMandatory, false, wholeObject);
        serializeV2Data(data, PropertyNumber.SPT_CommentMandatory.ordinal(), this._SPT_CommentMandatory, false, wholeObject);
        serializeV2Data(data, PropertyNumber.SPT_Name.ordinal(), this._SPT_Name, "", wholeObject);
		serializeV2Data(data, PropertyNumber.SPT_Descr.ordinal(), this._SPT_Descr, "", wholeObject);
		serializeV2Data(data, PropertyNumber.SPT_Revoked.ordinal(), this._SPT_Revoked, false, wholeObject);
		serializeV2Data(data, PropertyNumber.SPT_ExternalId.ordinal(), this._SPT_ExternalId, "", wholeObject);
		serializeV2Data(data, PropertyNumber.SPT_Default.ordinal(), this._SPT_Default, false, wholeObject);
		serializeV2Data(data, PropertyNumber.SPT_SPT_Id_Main.ordinal(), getSPT_SPT_Id_Main(), 0, wholeObject);
		serializeV2Data(data, PropertyNumber.SPT_ShowSubPodTypes.ordinal(), getSPT_ShowSubPodTypes(), false, wholeObject);
		serializeV2Data(data, PropertyNumber.SPT_RequireSubPodTypes.ordinal(), getSPT_RequireSubPodTypes(), false, wholeObject);
		serializeV2Data(data, PropertyNumber.SPT_ExternalIdMain.ordinal(), getSPT_ExternalIdMain(), "", wholeObject);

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
	
	public void setSPT_Default(boolean value) {
		// Like every field setter here, setting the value it already holds does nothing, so the
		// dirty flag and change list only grow on a real difference.
		if (_SPT_Default != value) {
		    registerChange(PropertyNumber.SPT_Default.ordinal(), value);
			_SPT_Default = value;
			setDataChanged(true);
		}
	}
	
	public void setSPT_Descr(String Value) {
		// String fields compare with equals against the current value. A null current value always
		// counts as a change, so calling setSPT_Descr(null) twice registers two changes, while
		// setting "A" over "A" registers none.
		if (_SPT_Descr == null || !_SPT_Descr.equals(Value)) {
            registerChange(PropertyNumber.SPT_Descr.ordinal(), Value);
			_SPT_Descr = Value;
			setDataChanged(true);
		}
	}
	
	public void setSPT_ExternalId(String Value) {
		if (_SPT_ExternalId == null || !_SPT_ExternalId.equals(Value)) {
            registerChange(PropertyNumber.SPT_ExternalId.ordinal(), Value);
			_SPT_ExternalId = Value;
			setDataChanged(true);
		}
	}
	
	public void setSPT_ExternalIdMain(String Value) {
		if (_SPT_ExternalIdMain == null || !_SPT_ExternalIdMain.equals(Value)) {
            registerChange(PropertyNumber.SPT_ExternalIdMain.ordinal(), Value);
			_SPT_ExternalIdMain = Value;
			setDataChanged(true);
		}
	}
	

	/**
	 * Assigns the inherited id directly, without registerChange or setDataChanged, so a new id on
	 * its own does not make the object report changes.
	 */
	public void setSPT_Id(int value) {
		_XXX_Id = value;
	}

	public void setSPT_Name(String Name) {
		if (_SPT_Name == null || !_SPT_Name.equals(Name)) {
            registerChange(PropertyNumber.SPT_Name.ordinal(), Name);
            _SPT_Name = Name;
			setDataChanged(true);
		}
	}
	
	public void setSPT_NameMandatory(boolean Value) {
		if (_SPT_NameMandatory != Value) {
            registerChange(PropertyNumber.SPT_NameMandatory.ordinal(), Value);
            _SPT_NameMandatory = Value;
			setDataChanged(true);
		}
	}

	public void setSPT_RemarkMandatory(boolean value) {
		if (_SPT_RemarkMandatory != value) {
			registerChange(PropertyNumber.SPT_RemarkMandatory.ordinal(), value);
			_SPT_RemarkMandatory = value;
			setDataChanged(true);
		}
	}

    public void setSPT_PictureMandatory(boolean value) {
        if (_SPT_PictureMandatory != value) {
            registerChange(PropertyNumber.SPT_PictureMandatory.ordinal(), value);
            _SPT_PictureMandatory = value;
            setDataChanged(true);
        }
    }

	public void setSPT_CommentMandatory(boolean value) {
		if (_SPT_CommentMandatory != value) {
			registerChange(PropertyNumber.SPT_CommentMandatory.ordinal(), value);
			_SPT_CommentMandatory = value;
			setDataChanged(true);
		}
	}

	public void setSPT_RequireSubPodTypes(boolean value) {
		if (_SPT_RequireSubPodTypes != value) {
            registerChange(PropertyNumber.SPT_RequireSubPodTypes.ordinal(), value);
            _SPT_RequireSubPodTypes = value;
			setDataChanged(true);
		}
	}

	public void setSPT_Revoked(boolean Revoked) {
		if (_SPT_Revoked != Revoked) {
            registerChange(PropertyNumber.SPT_Revoked.ordinal(), Revoked);
            _SPT_Revoked = Revoked;
			setDataChanged(true);
		}
	}

	public void setSPT_SHI_Id(int value) {
		if (this._SPT_SHI_Id != value) {
            registerChange(PropertyNumber.SPT_SHI_Id.ordinal(), value);
            this._SPT_SHI_Id = value;
			setDataChanged(true);
		}
	}

	public void setSPT_ShowSubPodTypes(boolean value) {
		if (_SPT_ShowSubPodTypes != value) {
            registerChange(PropertyNumber.SPT_ShowSubPodTypes.ordinal(), value);
            _SPT_ShowSubPodTypes = value;
			setDataChanged(true);
		}
	}

	public void setSPT_SignatureMandatory(boolean value) {
		if (_SPT_SignatureMandatory != value) {
            registerChange(PropertyNumber.SPT_SignatureMandatory.ordinal(), value);
            _SPT_SignatureMandatory = value;
			setDataChanged(true);
		}
	}
	
	public void setSPT_SPT_Id_Main(int value) {
		if (_SPT_SPT_Id_Main != value) {
            registerChange(PropertyNumber.SPT_SPT_Id_Main.ordinal(), value);
            _SPT_SPT_Id_Main = value;
			setDataChanged(true);
		}
	}

	@Override
	public String toString() {
		// Display text is the name alone; it is null if setSPT_Name was given null.
		return _SPT_Name;
	}
	
	@Override
	protected void deserializeV2(int propertyNr, Object value) {
		// Numbers at or past the enum size are dropped silently, and 0 (None) reaches no case.
		// With 17 constants, any property number from 17 upward is ignored.
		if (propertyNr < PropertyNumber.values().length) {
			switch (PropertyNumber.values()[propertyNr]) {
				// The casts unbox the received Object, so a value of a different boxed type throws
				// ClassCastException and a null value throws NullPointerException for int and
				// boolean fields.
				case SPT_SHI_Id: setSPT_SHI_Id((int)value); break;
				case SPT_NameMandatory: setSPT_NameMandatory((boolean)value); break;
				case SPT_SignatureMandatory: setSPT_SignatureMandatory((boolean)value); break;
				case SPT_RemarkMandatory: setSPT_RemarkMandatory((boolean)value); break;
				case SPT_PictureMandatory: setSPT_PictureMandatory((boolean)value); break;
				case SPT_CommentMandatory: setSPT_CommentMandatory((boolean)value); break;
				case SPT_Name: setSPT_Name((String)value); break;
				case SPT_Descr: setSPT_Descr((String)value); break;
				case SPT_Revoked: setSPT_Revoked((boolean)value); break;
				case SPT_ExternalId: setSPT_ExternalId((String)value); break;
				case SPT_Default: setSPT_Default((boolean)value); break;
				case SPT_SPT_Id_Main: setSPT_SPT_Id_Main((int)value); break;
				case SPT_ShowSubPodTypes: setSPT_ShowSubPodTypes((boolean)value); break;
				case SPT_RequireSubPodTypes: setSPT_RequireSubPodTypes((boolean)value); break;
				case SPT_ExternalIdMain: setSPT_ExternalIdMain((String)value); break;
			}
		}
	}
	
    /** PodType implementation */
    @Override
    public boolean isDefault() {
        // The PodType methods from here on delegate to the matching SPT getters, so each reports
        // exactly the stored synced field.
        return getSPT_Default();
    }

    @Override
    public boolean isRevoked() {
        return getSPT_Revoked();
    }

    @Override
    public boolean isNameMandatory() {
        return getSPT_NameMandatory();
    }

	@Override
	public boolean isRemarkMandatory() {
		return getSPT_RemarkMandatory();
	}

	@Override
	public boolean isCommentMandatory() {
		return getSPT_CommentMandatory();
	}

    @Override
    public boolean isRequireSubPodTypes() {
        return getSPT_RequireSubPodTypes();
    }

    @Override
    public boolean isShowSubPodTypes() {
        return getSPT_ShowSubPodTypes();
    }

    @Override
    public boolean isSignatureMandatory() {
        return getSPT_SignatureMandatory();
    }

	@Override
	public boolean isPictureMandatory() {
		return getSPT_PictureMandatory();
	}

	@Override
	public int getId() {
		return getSPT_Id();
	}

	@Override
	public int getId_Main() {
		return getSPT_SPT_Id_Main();
	}

	@Override
	public String getName() {
		return getSPT_Name();
	}

	@Override
	public boolean isActive() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isScanCommentMandatory() {
		// Always false; no field of this class feeds it.
		return false;
	}

	/**
	 * None of the fields holds a time value, so there is nothing to shift by ticks.
	 */
	@Override
	public void adjustTimes(long ticks) {
	}

}
