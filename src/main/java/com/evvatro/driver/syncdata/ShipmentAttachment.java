/*
 * Represents one attachment of a shipment as a syncable record: a filename, comment, revoked flag,
 * raw bytes, an FFT id and a GUID, each tied to a PropertyNumber ordinal. Each setter skips a
 * value equal to the stored one; otherwise it registers the change under the column's ordinal,
 * stores the value and flags the object as changed. serializeV2 writes every column into a
 * per-table wrapper after the hasChanges check. deserializeV2 maps incoming ordinals back onto the
 * same setters, so values read in also register changes.
 */
package com.evvatro.driver.syncdata;

import com.evvatro.driver.data.ShipmentParent;

/**
 * Holds a ShipmentAttachment
 */
public class ShipmentAttachment extends SyncBase implements ShipmentParent {
	// ===========================================================================
	// Private enumeration
	// ===========================================================================
	/**
	 * Definition of the columns
	 */
	private enum PropertyNumber {
		/**
		 * Ordinals are the column numbers on the wire, so None holds index 0 and DEA_DEL_Id is 1.
		 * Inserting or reordering constants shifts every later column number that both serializeV2
		 * and deserializeV2 rely on.
		 */
		None,
		DEA_DEL_Id,
		DEA_Filename,
		DEA_Comment,
		DEA_Revoked,
		DEA_AttachmentData,
		DEA_FFT_Id,
		DEA_Guid
	}
	
	// ===========================================================================
	// Private fields
	// ===========================================================================
	private Shipment _Shipment;

	// ===========================================================================
	// Protected fields
	// ===========================================================================
	protected int _DEA_DEL_Id = 0;
	protected String _DEA_Filename = "";
	protected String _DEA_Comment = "";
	protected boolean _DEA_Revoked = false;
	protected byte[] _DEA_AttachmentData = null;
	/**
	 * Unlike its neighbours this field has no initializer, so it starts at the int default 0, the
	 * same value serializeV2 passes as its default.
	 */
	protected int _DEA_FFT_Id;
	protected String _DEA_Guid = "";

	// ===========================================================================
	// Public properties
	// ===========================================================================
	public Shipment getShipment() {
		return _Shipment;
	}

	public void setShipment(Shipment shipment) {
		_Shipment = shipment;
	}

	public int getDEA_DEL_Id() {
		return _DEA_DEL_Id;
	}

	public String getDEA_Filename() {
		return _DEA_Filename;
	}

	public String getDEA_Comment() {
		return _DEA_Comment;
	}

	public boolean getDEA_Revoked() {
		return _DEA_Revoked;
	}

	/**
	 * Returns the identity held in the base class, the value setDEA_Id hands to setXXX_Id.
	 */
	public int getDDT_Id() {
		return _XXX_Id;
	}

	public int getDEA_FFT_Id() {
		return _DEA_FFT_Id;
	}

	public byte[] getDEA_AttachmentData() {
		return _DEA_AttachmentData;
	}

	public String getDEA_Guid(){
		return _DEA_Guid;
	}

	// ===========================================================================
	// Public methods
	// ===========================================================================
	public Table getTable() {
		return Table.Attachment;
	}

	/**
	 * Builds the row in a separate serializer and copies it into serialize only when that wrapper
	 * counted at least one item, so a row that yields no items adds nothing. The steps run in a
	 * fixed order: start table, key, columns, change list, end table. Each column passes its field
	 * default (0, empty string, false or null) as the comparison value.
	 */
	public void serializeV2(BinarySerializer serialize, SerializeMethod method, boolean wholeObject) {
		// Serialize data (or changes) of this object
		if (!hasChanges(method, wholeObject)) {
			return; // No changes to write...
		}

		// Create a new serialize object (wrapper)
		BinarySerializer tableData = new BinarySerializer();

		// Start a new Table
		serializeV2StartTable(tableData);

		// Add Key
		serializeV2BasicTableData(tableData, wholeObject);

		// Data
		serializeV2Data(tableData, PropertyNumber.DEA_DEL_Id.ordinal(), getDEA_DEL_Id(), 0, wholeObject);
		serializeV2Data(tableData, PropertyNumber.DEA_Filename.ordinal(), getDEA_Filename(), "", wholeObject);
		serializeV2Data(tableData, PropertyNumber.DEA_Comment.ordinal(), getDEA_Comment(), "", wholeObject);
		serializeV2Data(tableData, PropertyNumber.DEA_Revoked.ordinal(), getDEA_Revoked(), false, wholeObject);
		serializeV2Data(tableData, PropertyNumber.DEA_FFT_Id.ordinal(), getDEA_FFT_Id(), 0, wholeObject);
		serializeV2Data(tableData, PropertyNumber.DEA_AttachmentData.ordinal(), getDEA_AttachmentData(), null, wholeObject);
		serializeV2Data(tableData, PropertyNumber.DEA_Guid.ordinal(), getDEA_Guid(), "", wholeObject);

		// Process the Changes
		serializeChanges(tableData, method);

		// Write the end of this table
		serializeV2EndTable(tableData);

		// Any data to write?
		if (tableData.getDataItemsSerialized() > 0) {
			// Add the bytes to the out serializer
			serialize.writeData(tableData);
		}
	}

	@Override
	public String toString() {
		// Shows the comment text, which can be empty or null because setDEA_Comment accepts null.
		return _DEA_Comment;
	}

	@Override
	public void adjustTimes(long gmtOffsetInMilliseconds) {
		// Not applicable, no times in datatable.
	}

	// ===========================================================================
	// Public Methods
	// ===========================================================================
	public void setDEA_Id(int id) {
		setXXX_Id(id);
	}

	public void setDEA_DEL_Id(int dEA_DEL_Id) {
		if (_DEA_DEL_Id == dEA_DEL_Id) {
			return;
		}
		registerChange(PropertyNumber.DEA_DEL_Id.ordinal(), dEA_DEL_Id);
		_DEA_DEL_Id = dEA_DEL_Id;
		setDataChanged(true);
	}

	public void setDEA_Filename(String dEA_Filename) {
		// When the stored filename is null the equality check is skipped, so setting null again
		// still registers a change. A null argument against a non-null field compares unequal and
		// is stored.
		if ((_DEA_Filename != null) && (_DEA_Filename.equals(dEA_Filename)))
			return;
		registerChange(PropertyNumber.DEA_Filename.ordinal(), dEA_Filename);
		_DEA_Filename = dEA_Filename;
		setDataChanged(true);
	}

	public void set_DEA_Guid(String _DEA_Guid){
		if ((this._DEA_Guid != null) && (this._DEA_Guid.equals(_DEA_Guid))){
			return;
		}
		registerChange(PropertyNumber.DEA_Guid.ordinal(), _DEA_Guid);
		this._DEA_Guid = _DEA_Guid;
		setDataChanged(true);
	}

	public void setDEA_Comment(String dEA_Comment) {
		if ((_DEA_Comment != null) && (_DEA_Comment.equals(dEA_Comment)))
			return;
		registerChange(PropertyNumber.DEA_Comment.ordinal(), dEA_Comment);
		_DEA_Comment = dEA_Comment;
		setDataChanged(true);
	}

	public void setDEA_Revoked(boolean dEA_Revoked) {
		if (_DEA_Revoked == dEA_Revoked)
			return;
		registerChange(PropertyNumber.DEA_Revoked.ordinal(), dEA_Revoked);
		_DEA_Revoked = dEA_Revoked;
		setDataChanged(true);
	}

	public void setDEA_FFT_Id(int _DEA_FFT_Id) {
		if (this._DEA_FFT_Id == _DEA_FFT_Id) {
			return;
		}
		registerChange(PropertyNumber.DEA_FFT_Id.ordinal(), _DEA_FFT_Id);
		this._DEA_FFT_Id = _DEA_FFT_Id;
		setDataChanged(true);
	}

	public void setDEA_AttachmentData(byte[] _DEA_AttachmentData) {
		// Arrays are compared by reference, so a different array holding identical bytes still
		// registers a change and replaces the field.
		if (this._DEA_AttachmentData == _DEA_AttachmentData) {
			return;
		}
		registerChange(PropertyNumber.DEA_AttachmentData.ordinal(), _DEA_AttachmentData);
		this._DEA_AttachmentData = _DEA_AttachmentData;
		setDataChanged(true);

	}

	@Override
	protected void deserializeV2(int index, Object objectData) {
		// Get the enumeration
		if (index >= PropertyNumber.values().length)
			return; // Unknown property
		// With eight constants, any index of 8 or more has already returned. Index 0 maps to None
		// and falls to default. For example, index 3 reaches DEA_Comment and calls setDEA_Comment.
		PropertyNumber property = PropertyNumber.values()[index];
		// Handle the column
		switch (property) {
		// Only the columns listed here are applied on read. Any other index reaches default and is
		// dropped. A null value for the int or
		// boolean cases throws NullPointerException when unboxed.
		case DEA_DEL_Id:
			setDEA_DEL_Id((Integer) objectData);
			break;
		case DEA_Filename:
			setDEA_Filename((String) objectData);
			break;
		case DEA_Guid:
			set_DEA_Guid((String) objectData);
			break;
		case DEA_Comment:
			setDEA_Comment((String) objectData);
			break;
		case DEA_Revoked:
			setDEA_Revoked((Boolean) objectData);
			break;
		case DEA_FFT_Id:
			setDEA_FFT_Id((Integer) objectData);
			break;
		case DEA_AttachmentData:
			setDEA_AttachmentData((byte[]) objectData);
			break;
		default:
			break;
		}
	}
}
