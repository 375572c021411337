/*
 * Models one shipment change record for sync: integer references, two flags, a quantity and an
 * ordered list of ShipmentChangeValue children. Each child carries one changed element. Setters
 * register per-column changes keyed by PropertyNumber ordinal, and addChangedValue creates
 * children bound to this record's office and id. getChanges and serializeV2 both handle the record
 * first and then its children, so the output holds the parent's data followed by each child's. On
 * read, deserializeV2 applies columns through the setters, while the two child hooks look up or
 * create ShipmentChangeValue objects by key and append new ones to the list.
 */
package com.evvatro.driver.syncdata;

import com.evvatro.driver.data.ObjectListWithParent;
import com.evvatro.driver.data.ShipmentParent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds ShipmentChange table
 */
public class ShipmentChange extends SyncBase implements ShipmentParent {
	// ===========================================================================
	// Private enumeration
	// ===========================================================================
	/**
	 * Definition of the columns
	 * 
	 */
	private enum PropertyNumber {
		/**
		 * Ordinals are the wire column numbers: None is 0, SCH_SHI_Id is 1 and
		 * SCH_AddServiceQuantity is 14, for 15 constants in all. The ACD fields have no constant
		 * here.
		 */
		None,
		SCH_SHI_Id,
		SCH_RES_OFF_Id,
		SCH_RES_Id,
		SCH_VHC_OFF_Id,
		SCH_VHC_Id,
		SCH_CustomerAgrees,
		SCH_Handled,
		SCH_PAT_Id,
		SCH_PAS_Id,
		SCH_PIT_Id,
		SCH_PAC_Id,
		SCH_DAM_Id,
		SCH_DLB_Id,
		SCH_AddServiceQuantity
	}
	
	// ===========================================================================
	// Private fields
	// ===========================================================================
	private Shipment _Shipment;

	// ===========================================================================
	// Protected fields
	// ===========================================================================
	protected ObjectListWithParent<ShipmentChangeValue, ShipmentChange> _shipmentChangeValues
		= new ObjectListWithParent<ShipmentChangeValue, ShipmentChange>(ShipmentChangeValue.class, this);
    /**
     * The two ACD fields have no PropertyNumber column, so serializeV2 and deserializeV2 never
     * read or write them. They change only through setSCH_ACD_Id and setSCH_ACD_OFF_Id.
     */
    protected int _SCH_ACD_Id;
	protected int _SCH_ACD_OFF_Id;
	protected boolean _SCH_CustomerAgrees = false;
	protected boolean _SCH_Handled = false;
	protected int _SCH_RES_Id;
	protected int _SCH_RES_OFF_Id;
	protected int _SCH_SHI_Id;
	protected int _SCH_VHC_Id;
	protected int _SCH_VHC_OFF_Id;
	protected int _SCH_PAT_Id;
	protected int _SCH_PAS_Id;
	protected int _SCH_PIT_Id;
	protected int _SCH_PAC_Id;
	protected int _SCH_DAM_Id;
	protected int _SCH_DLB_Id;
	/**
	 * No initializer, so it starts null, matching the null default serializeV2 passes for this
	 * column.
	 */
	protected BigDecimal _SCH_AddServiceQuantity;

	// ===========================================================================
	// Public properties
	// ===========================================================================
	public boolean addChangedValue(ShipmentChangeValue.CET_ChangeElementType CET_Id, Object changedValue) {
		// Shorthand for the full overload with the ADR, SPI, SPA and DLB references all 0.
		return addChangedValue(CET_Id, 0, 0, 0, 0, changedValue);
	}

	public boolean addChangedValue(ShipmentChangeValue.CET_ChangeElementType CET_Id, int SCV_ADR_Id, int SCV_SPI_Id, int SCV_SPA_Id, int SCV_DLB_Id, Object changedValue) {
		// The child receives the office id and getSCH_Id as plain ints at this moment, so the
		// record's identity should be set before values are added. The element type is stored as
		// its enum ordinal. The method always returns true because nothing here rejects a value.
		ShipmentChangeValue shipmentChangeValue = new ShipmentChangeValue();
		shipmentChangeValue.setOFF_Id(_OFF_Id);
		shipmentChangeValue.setSCV_SCH_Id(getSCH_Id());
		shipmentChangeValue.setSCV_CET_Id(CET_Id.ordinal());
		shipmentChangeValue.setSCV_ADR_Id(SCV_ADR_Id);
		shipmentChangeValue.setSCV_SPI_Id(SCV_SPI_Id);
		shipmentChangeValue.setSCV_SPA_Id(SCV_SPA_Id);
		shipmentChangeValue.setSCV_DLB_Id(SCV_DLB_Id);
		shipmentChangeValue.setSCV_Value(changedValue);
		_shipmentChangeValues.add(shipmentChangeValue);
		return true;
	}
	
	/**
	 * Override the changes by adding childobject changes
	 */
	@Override
	public List<DataChange> getChanges(TypeOfChanges changeType, boolean includeAnyData) {
		// This record's own changes come first, then each child's in list order. An empty child
		// list yields only the parent's changes.
		List<DataChange> dataChanges = new ArrayList<DataChange>();
		// Add the myself changes
		dataChanges.addAll(super.getChanges(changeType, includeAnyData));
		// Also check the childs
		for (ShipmentChangeValue shipmentChangeValue : _shipmentChangeValues) {
			dataChanges.addAll(shipmentChangeValue.getChanges(changeType, includeAnyData));
		}
		return dataChanges;
	}

	public int getSCH_ACD_Id() {
		return _SCH_ACD_Id;
	}

	public int getSCH_ACD_OFF_Id() {
		return _SCH_ACD_OFF_Id;
	}

	public boolean getSCH_CustomerAgrees() {
		return _SCH_CustomerAgrees;
	}

	public boolean getSCH_Handled() {
		return _SCH_Handled;
	}

	/**
	 * Identity comes from the base class field that setSCH_Id fills through setXXX_Id.
	 */
	public int getSCH_Id() {
		return _XXX_Id;
	}

	public int getSCH_RES_Id() {
		return _SCH_RES_Id;
	}

	public int getSCH_RES_OFF_Id() {
		return _SCH_RES_OFF_Id;
	}

	public int getSCH_SHI_Id() {
		return _SCH_SHI_Id;
	}

	public int getSCH_VHC_Id() {
		return _SCH_VHC_Id;
	}

	public int getSCH_VHC_OFF_Id() {
		return _SCH_VHC_OFF_Id;
	}

	public int getSCH_PAT_Id(){
		return _SCH_PAT_Id;
	}

	public int getSCH_PAS_Id(){
		return _SCH_PAS_Id;
	}

	public int getSCH_PIT_Id(){
		return _SCH_PIT_Id;
	}

	public int getSCH_PAC_Id(){
		return _SCH_PAC_Id;
	}

	public int getSCH_DAM_Id(){
		return _SCH_DAM_Id;
	}

	public int getSCH_DLB_Id(){
		return _SCH_DLB_Id;
	}

	public BigDecimal getSCH_AddServiceQuantity(){
		return _SCH_AddServiceQuantity;
	}

	public Shipment getShipment() {
		return _Shipment;
	}

	public ObjectListWithParent<ShipmentChangeValue, ShipmentChange> getShipmentChangeValues() {
		// Returns the live list, so callers that add or remove here change what getChanges and
		// serializeV2 visit.
		return _shipmentChangeValues;
	}

	// ===========================================================================
	// Public methods
	// ===========================================================================
	public Table getTable() {
		return Table.ShipmentChange;
	}

	/**
	 * Children are written into the same wrapper after the parent's columns and before its change
	 * list, so they sit between this table's start and end markers. The wrapper is copied out only
	 * when it counted at least one item.
	 */
	public void serializeV2(BinarySerializer serialize, SerializeMethod method, boolean wholeObject) {
		// Serialize data (or changes) of this object
		if (!hasChanges(method, wholeObject))
			return; // No changes to write...
		// Create a new serialize object (wrapper)
		BinarySerializer tableData = new BinarySerializer();
		// Start a new Table
		serializeV2StartTable(tableData);
		// Add Key
		serializeV2BasicTableData(tableData, wholeObject);

		// Write the values
		serializeV2Data(tableData, PropertyNumber.SCH_SHI_Id.ordinal(), this.getSCH_SHI_Id(), 0, wholeObject);
		serializeV2Data(tableData, PropertyNumber.SCH_RES_OFF_Id.ordinal(), this.getSCH_RES_OFF_Id(), 0, wholeObject);
		serializeV2Data(tableData, PropertyNumber.SCH_RES_Id.ordinal(), this.getSCH_RES_Id(), 0, wholeObject);
		serializeV2Data(tableData, PropertyNumber.SCH_VHC_OFF_Id.ordinal(), this.getSCH_VHC_OFF_Id(), 0, wholeObject);
		serializeV2Data(tableData, PropertyNumber.SCH_VHC_Id.ordinal(), this.getSCH_VHC_Id(), 0, wholeObject);
		serializeV2Data(tableData, PropertyNumber.SCH_CustomerAgrees.ordinal(), this.getSCH_CustomerAgrees(), false,
				wholeObject);
		serializeV2Data(tableData, PropertyNumber.SCH_Handled.ordinal(), this.getSCH_Handled(), false, wholeObject);
		serializeV2Data(tableData, PropertyNumber.SCH_PAT_Id.ordinal(), this.getSCH_PAT_Id(), 0, wholeObject);
		serializeV2Data(tableData, PropertyNumber.SCH_PAS_Id.ordinal(), this.getSCH_PAS_Id(), 0, wholeObject);
		serializeV2Data(tableData, PropertyNumber.SCH_PIT_Id.ordinal(), this.getSCH_PIT_Id(), 0, wholeObject);
		serializeV2Data(tableData, PropertyNumber.SCH_PAC_Id.ordinal(), this.getSCH_PAC_Id(), 0, wholeObject);
		serializeV2Data(tableData, PropertyNumber.SCH_DAM_Id.ordinal(), this.getSCH_DAM_Id(), 0, wholeObject);
		serializeV2Data(tableData, PropertyNumber.SCH_DLB_Id.ordinal(), this.getSCH_DLB_Id(), 0, wholeObject);
		serializeV2Data(tableData, PropertyNumber.SCH_AddServiceQuantity.ordinal(), this.getSCH_AddServiceQuantity(), null, wholeObject, false);

		// Serialize the ShipmentChangeValues
		for (ShipmentChangeValue shipmentChangeValue : _shipmentChangeValues) {
			shipmentChangeValue.serializeV2(tableData, method, wholeObject);
		}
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

	// ===========================================================================
	// Public Methods
	// ===========================================================================
	public void setSCH_ACD_Id(int SCH_ACD_Id) {
		// Stores the value and flags data changed without calling registerChange, since there is
		// no column ordinal to register under.
		if (_SCH_ACD_Id == SCH_ACD_Id)
			return;
		_SCH_ACD_Id = SCH_ACD_Id;
		setDataChanged(true);
	}

	public void setSCH_ACD_OFF_Id(int SCH_ACD_OFF_Id) {
		if (_SCH_ACD_OFF_Id == SCH_ACD_OFF_Id)
			return;
		_SCH_ACD_OFF_Id = SCH_ACD_OFF_Id;
		setDataChanged(true);
	}

	public void setSCH_CustomerAgrees(boolean SCH_CustomerAgrees) {
		if (_SCH_CustomerAgrees == SCH_CustomerAgrees)
			return;
		registerChange(PropertyNumber.SCH_CustomerAgrees.ordinal(), SCH_CustomerAgrees);
		_SCH_CustomerAgrees = SCH_CustomerAgrees;
		setDataChanged(true);
	}

	public void setSCH_Handled(boolean SCH_Handled) {
		if (_SCH_Handled == SCH_Handled)
			return;
		registerChange(PropertyNumber.SCH_Handled.ordinal(), SCH_Handled);
		_SCH_Handled = SCH_Handled;
		setDataChanged(true);
	}

	public void setSCH_Id(int id) {
		setXXX_Id(id);
	}

	public void setSCH_RES_Id(int SCH_RES_Id) {
		if (_SCH_RES_Id == SCH_RES_Id)
			return;
		registerChange(PropertyNumber.SCH_RES_Id.ordinal(), SCH_RES_Id);
		_SCH_RES_Id = SCH_RES_Id;
		setDataChanged(true);
	}

	public void setSCH_RES_OFF_Id(int SCH_RES_OFF_Id) {
		if (_SCH_RES_OFF_Id == SCH_RES_OFF_Id)
			return;
		registerChange(PropertyNumber.SCH_RES_OFF_Id.ordinal(), SCH_RES_OFF_Id);
		_SCH_RES_OFF_Id = SCH_RES_OFF_Id;
		setDataChanged(true);
	}

	public void setSCH_SHI_Id(int SCH_SHI_Id) {
		if (_SCH_SHI_Id == SCH_SHI_Id)
			return;
		registerChange(PropertyNumber.SCH_SHI_Id.ordinal(), SCH_SHI_Id);
		_SCH_SHI_Id = SCH_SHI_Id;
		setDataChanged(true);
	}

	public void setSCH_VHC_Id(int SCH_VHC_Id) {
		if (_SCH_VHC_Id == SCH_VHC_Id)
			return;
		registerChange(PropertyNumber.SCH_VHC_Id.ordinal(), SCH_VHC_Id);
		_SCH_VHC_Id = SCH_VHC_Id;
		setDataChanged(true);
	}

	public void setSCH_VHC_OFF_Id(int SCH_VHC_OFF_Id) {
		if (_SCH_VHC_OFF_Id == SCH_VHC_OFF_Id)
			return;
		registerChange(PropertyNumber.SCH_VHC_OFF_Id.ordinal(), SCH_VHC_OFF_Id);
		_SCH_VHC_OFF_Id = SCH_VHC_OFF_Id;
		setDataChanged(true);
	}


	public void setSCH_PAT_Id(int SCH_PAT_Id){
		if (_SCH_PAT_Id == SCH_PAT_Id){
			return;
		}
		registerChange(PropertyNumber.SCH_PAT_Id.ordinal(), SCH_PAT_Id);
		_SCH_PAT_Id = SCH_PAT_Id;
		setDataChanged(true);
	}

	public void setSCH_PAS_Id(int SCH_PAS_Id){
		if (_SCH_PAS_Id == SCH_PAS_Id){
			return;
		}
		registerChange(PropertyNumber.SCH_PAS_Id.ordinal(), SCH_PAS_Id);
		_SCH_PAS_Id = SCH_PAS_Id;
		setDataChanged(true);
	}

	public void setSCH_PIT_Id(int SCH_PIT_Id){
		if (_SCH_PIT_Id == SCH_PIT_Id){
			return;
		}
		registerChange(PropertyNumber.SCH_PIT_Id.ordinal(), SCH_PIT_Id);
		_SCH_PIT_Id = SCH_PIT_Id;
		setDataChanged(true);
	}

	public void setSCH_PAC_Id(int SCH_PAC_Id){
		if (_SCH_PAC_Id == SCH_PAC_Id){
			return;
		}
		registerChange(PropertyNumber.SCH_PAC_Id.ordinal(), SCH_PAC_Id);
		_SCH_PAC_Id = SCH_PAC_Id;
		setDataChanged(true);
	}

	public void setSCH_DAM_Id(int SCH_DAM_Id){
		if (_SCH_DAM_Id == SCH_DAM_Id){
			return;
		}
		registerChange(PropertyNumber.SCH_DAM_Id.ordinal(), SCH_DAM_Id);
		_SCH_DAM_Id = SCH_DAM_Id;
		setDataChanged(true);
	}

	public void setSCH_DLB_Id(int SCH_DLB_Id){
		if (_SCH_DLB_Id == SCH_DLB_Id){
			return;
		}
		registerChange(PropertyNumber.SCH_DLB_Id.ordinal(), SCH_DLB_Id);
		_SCH_DLB_Id = SCH_DLB_Id;
		setDataChanged(true);
	}

	public void setSCH_AddServiceQuantity(BigDecimal SCH_AddServiceQuantity){
		// BigDecimal values are compared by reference. An equal amount in a new object, such as a
		// fresh 1.0 replacing another 1.0, therefore still registers a change.
		if (_SCH_AddServiceQuantity == SCH_AddServiceQuantity){
			return;
		}
		registerChange(PropertyNumber.SCH_AddServiceQuantity.ordinal(), SCH_AddServiceQuantity);
		_SCH_AddServiceQuantity = SCH_AddServiceQuantity;
		setDataChanged(true);
	}

	public void setShipment(Shipment shipment) {
		_Shipment = shipment;
	}

	public void setShipmentChangeValues(ObjectListWithParent<ShipmentChangeValue, ShipmentChange> shipmentChangeValues) {
		// Replaces the whole child list; later getChanges, serializeV2 and child lookups use the
		// new list.
		_shipmentChangeValues = shipmentChangeValues;
	}

	// ===========================================================================
	// Protected methods
	// ===========================================================================
	@Override
	protected void deserializeV2(int index, Object objectData) {
		// Get the enumeration
		if (index >= PropertyNumber.values().length)
			return; // Unknown property
		// Any index of 15 or more has already returned, and index 0 is None and falls to default.
		// For example, index 14 passes the value, cast to BigDecimal, to
		// setSCH_AddServiceQuantity. A null value for an Integer or Boolean case throws
		// NullPointerException when unboxed.
		PropertyNumber property = PropertyNumber.values()[index];
		// Handle the column
		switch (property) {
		case SCH_SHI_Id:
			setSCH_SHI_Id((Integer) objectData);
			break;
		case SCH_RES_OFF_Id:
			setSCH_RES_OFF_Id((Integer) objectData);
			break;
		case SCH_RES_Id:
			setSCH_RES_Id((Integer) objectData);
			break;
		case SCH_VHC_OFF_Id:
			setSCH_VHC_OFF_Id((Integer) objectData);
			break;
		case SCH_VHC_Id:
			setSCH_VHC_Id((Integer) objectData);
			break;
		case SCH_CustomerAgrees:
			setSCH_CustomerAgrees((Boolean) objectData);
			break;
		case SCH_Handled:
			setSCH_Handled((Boolean) objectData);
			break;
		case SCH_PAT_Id:
			setSCH_PAT_Id((Integer) objectData);
			break;
		case SCH_PAS_Id:
			setSCH_PAS_Id((Integer) objectData);
			break;
		case SCH_PIT_Id:
			setSCH_PIT_Id((Integer) objectData);
			break;
		case SCH_PAC_Id:
			setSCH_PAC_Id((Integer) objectData);
			break;
		case SCH_DAM_Id:
			setSCH_DAM_Id((Integer) objectData);
			break;
		case SCH_DLB_Id:
			setSCH_DLB_Id((Integer) objectData);
			break;
		case SCH_AddServiceQuantity:
			setSCH_AddServiceQuantity((BigDecimal) objectData);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Returns true straight away for a child that deserializeV2GetOrCreateChildObject matched by
	 * key, leaving it in place. For a new child, only a ShipmentChangeValue is appended to the
	 * list and marked as existing. Any other new child is not kept, and both new cases return
	 * false.
	 */
	@Override
	protected boolean deserializeV2AddChildObject(TableData tableData, SyncBase child, SerializeMethod mode,
	        ArrayList<SyncBase> newObjectsMandatoryPopulate) {
		// Ignore ?
		if (tableData.getExists())
			return true; // Just sync values of existing object

		if (child instanceof ShipmentChangeValue) {
			// Add to the change values
			ShipmentChangeValue shipmentChangeValue = (ShipmentChangeValue) child;
			_shipmentChangeValues.add(shipmentChangeValue);
			// Mark as exists, identity is set.
			tableData.setExists(true);
		}
		return false; 
	}

	/**
	 * Only ShipmentChangeValue tables are handled; every other table yields null. The exists flag
	 * set here is what deserializeV2AddChildObject reads to decide whether to append.
	 */
	@Override
	protected SyncBase deserializeV2GetOrCreateChildObject(TableData tableData, int identityOFF_Id,
			int identityXXX_Id) {
		// Get/Create the correct object
		switch (tableData.getTable()) {
		case ShipmentChangeValue:
			// Is this already synced?
			if (_shipmentChangeValues.contains(fromKey(tableData.getKey()))) {
				// Mark as exists, no need to fill identity (will be set next method)
				tableData.setExists(true);
				return _shipmentChangeValues.get(tableData.getKey());
			} else {
				// Mark as new, identity is set by creating object
				tableData.setExists(false);
				// Return the new object
				ShipmentChangeValue newObject = new ShipmentChangeValue();
				// A new child takes its identity from the key and its ACD references from the
				// identity arguments. It is not added to the list here.
				newObject.setIdentityFromKey(tableData.getKey());
				newObject.setSCV_ACD_OFF_Id(identityOFF_Id);
				newObject.setSCV_ACD_Id(identityXXX_Id);
				return newObject;
			}
		default:
			return null;
		}
	}

	/**
	 * There are no time columns, so there is nothing to shift by the offset.
	 */
	@Override
	public void adjustTimes(long gmtOffsetInMilliseconds) {
		// Not applicable, no times in datatable.
	}

}
