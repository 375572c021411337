/*
 * Represents a loose item on a delivery: its type id, starting and ending quantities, copied type
 * name, description and order, plus external id, revoked and active flags. Setters write only on a
 * real change, register it by enum ordinal and mark the record dirty. serializeV2 and
 * deserializeV2 move these properties to and from the binary sync format by ordinal. When a
 * DataContainer has been set, the quantity getters first look for a newer value in unhandled
 * shipment changes for this item, so the value shown can differ from the stored field.
 */
package com.evvatro.driver.syncdata;

import android.text.TextUtils;

import com.evvatro.driver.Annotations;
import com.evvatro.driver.utility.Util;

public class LooseItem extends SyncBase implements
		com.evvatro.driver.data.ShipmentParent {

	/**
	 * The ordinals are the property numbers used in serialized data (None is 0, DLB_Id is 1,
	 * DLB_Active is 11), so the order must not change.
	 */
	private enum PropertyNumber {
		None, DLB_Id, DLB_DEL_Id, DLB_LIT_Id, DLB_StartingQuantity, DLB_EndingQuantity, LIT_Name, LIT_Descr, LIT_Order, Revoked, DLB_ExternalId, DLB_Active
	}

	/**
	 * Metadata that links this field to the DLB_LIT_Id change type. It names getLIT_Name as the
	 * getter, marks the field as required and not editable, and names setLooseItem, which takes a
	 * LooseItemType, as its setter.
	 */
	@Annotations.ChangeableProperty(resourceId = "type", ChangeType = ShipmentChangeValue.CET_ChangeElementType.DLB_LIT_Id, order = 1, getterMethodName = "getLIT_Name", isRequired = true, isEditable = false, optionsList = "DataContainer.getLooseItemTypes", setterMethodType = LooseItemType.class, setterMethodName = "setLooseItem")	
	protected int _DLB_LIT_Id;
	@Annotations.ChangeableProperty(resourceId = "startingquantity", ChangeType = ShipmentChangeValue.CET_ChangeElementType.DLB_StartingQuantity, order = 2, isEditable = true)
	protected Integer _DLB_StartingQuantity;
	@Annotations.ChangeableProperty(resourceId = "endingquantity", ChangeType = ShipmentChangeValue.CET_ChangeElementType.DLB_EndingQuantitiy, order = 3, isEditable = true)
	protected Integer _DLB_EndingQuantity;
	
	protected int _DLB_DEL_Id;

	/**
	 * These defaults match the defaults passed in serializeV2 ("", 0, false).
	 */
	protected String _LIT_Name = "";
	protected String _LIT_Descr = "";
	protected int _LIT_Order = 0;
	protected boolean _Revoked = false;
	protected String _DLB_ExternalId = "";
	protected boolean _DLB_Active;

	/**
	 * Stays null unless setDataContainer is called. While it is null the quantity getters return
	 * only the stored fields.
	 */
	private DataContainer dataContainer;
	
	@Override
	public com.evvatro.driver.syncdata.SyncBase.Table getTable() {
		return com.evvatro.driver.syncdata.SyncBase.Table.LooseItem;
	}
	
	public void setDLB_Id(int value) {
		setXXX_Id(value);
	}
	
	public void setDataContainer(DataContainer dataContainer) {
		this.dataContainer = dataContainer;
	}
	
	@Override
	public String toString() {
		return _LIT_Name;
	}
		
	/**
	 * The type's id, name and order each go through their own setter, so each copied value is
	 * registered as a change only if it differs.
	 */
	public void setLooseItem(LooseItemType lit) {
		setDLB_LIT_Id(lit.getLIT_Id());
		setLIT_Name(lit.getLIT_Name());
		setLIT_Descr(getLIT_Descr());
		setLIT_Order(lit.getLIT_Order());
	}

	public Shipment getShipment() {
		return _Shipment;
	}
	
	public void setShipment(Shipment shipment) {
		_Shipment = shipment;
	}
	/**
	 * Plain reference with no change tracking, and it is not serialized.
	 */
	private Shipment _Shipment;



	public void setDLB_DEL_Id(int value) {
		if (_DLB_DEL_Id != value) {
			registerChange(PropertyNumber.DLB_DEL_Id.ordinal(), value);			
			_DLB_DEL_Id = value;
			setDataChanged(true);
		}
	}

	public void setDLB_LIT_Id(int value) {
		if (_DLB_LIT_Id != value) {
			registerChange(PropertyNumber.DLB_LIT_Id.ordinal(), value);			
			_DLB_LIT_Id = value;
			setDataChanged(true);
		}
	}

	public void setDLB_StartingQuantity(Integer value) {
		// Null-safe comparison: null to null is no change, while null to 5 or 5 to null registers
		// one.
		if (_DLB_StartingQuantity == null ? value != null : !_DLB_StartingQuantity.equals(value)) {
			registerChange(PropertyNumber.DLB_StartingQuantity.ordinal(), value);			
			_DLB_StartingQuantity = value;
			setDataChanged(true);
		}
	}

	public void setDLB_EndingQuantity(Integer value) {
		if (_DLB_EndingQuantity == null ? value != null : !_DLB_EndingQuantity.equals(value)) {
			registerChange(PropertyNumber.DLB_EndingQuantity.ordinal(), value);			
			_DLB_EndingQuantity = value;
			setDataChanged(true);
		}
	}

	public void setLIT_Order(int value) {
		if (_LIT_Order != value) {
			registerChange(PropertyNumber.LIT_Order.ordinal(), value);			
			_LIT_Order = value;
			setDataChanged(true);
		}
	}

	public void setLIT_Name(String value) {
		// Unlike the Integer setters, a null current value always counts as a change here, even
		// when the new value is also null.
		if (_LIT_Name != null && _LIT_Name.equals(value))
			return;
		registerChange(PropertyNumber.LIT_Name.ordinal(), value);
		_LIT_Name = value;
		setDataChanged(true);
	}

	public void setLIT_Descr(String value) {
		if (_LIT_Descr != null && _LIT_Descr.equals(value))
			return;
		registerChange(PropertyNumber.LIT_Descr.ordinal(), value);
		_LIT_Descr = value;
		setDataChanged(true);
	}
	
	public void setDLB_ExternalId(String value) {
		if (_DLB_ExternalId != null && _DLB_ExternalId.equals(value))
			return;
		registerChange(PropertyNumber.DLB_ExternalId.ordinal(), value);
		_DLB_ExternalId = value;
		setDataChanged(true);
	}

	public void setRevoked(boolean value) {
		if (_Revoked != value) {
			registerChange(PropertyNumber.Revoked.ordinal(), value);
			_Revoked = value;
			setDataChanged(true);
		}
	}
	
	public void setDLB_Active(boolean value) {
		if (_DLB_Active != value) {
			registerChange(PropertyNumber.DLB_Active.ordinal(), value);			
			_DLB_Active = value;
			setDataChanged(true);
		}
	}

	public int getDLB_Id() {
		return _XXX_Id;
	}

	public int getDLB_DEL_Id() {
		return	_DLB_DEL_Id;
	}

	public int getDLB_LIT_Id() {
		return _DLB_LIT_Id;
	}
	
	public Integer getDLB_StartingQuantity() {
		return getDLB_StartingQuantity(true);
	}

	public Integer getDLB_EndingQuantity() {
		return getDLB_EndingQuantity(true);
	}
	
	/**
	 * Passing false skips the search of pending changes. Any exception from the lookup falls back
	 * to the stored field.
	 */
	public Integer getDLB_StartingQuantity(boolean checkChanges) {
		try {
			return getIntChangedUnhandledValue(Shipment.SCE_ShipmentChangeElement.DLB_StartingQuantity.ordinal(), _DLB_StartingQuantity, checkChanges);
		} catch (Exception ex) {
			return _DLB_StartingQuantity;
		}
	}

	public Integer getDLB_EndingQuantity(boolean checkChanges) {
		try {
			return getIntChangedUnhandledValue(Shipment.SCE_ShipmentChangeElement.DLB_EndingQuantitiy.ordinal(), _DLB_EndingQuantity, checkChanges);
		} catch (Exception ex) {
			return _DLB_EndingQuantity;
		}
	}
	
	/**
	 * Only items with an empty or null external id are checked. The method returns true when any
	 * handled change in the given container refers to this item's id, and otherwise false. It uses
	 * the container passed in, not the stored field.
	 */
	public boolean getDLB_SCA_Rejected(DataContainer dataContainer) {
		if (TextUtils.isEmpty(_DLB_ExternalId)) {
			for (ShipmentChange shipmentChange : dataContainer.getShipmentChanges()) {
				if (shipmentChange.getSCH_Handled()) {
					if (shipmentChange.getSCH_DLB_Id() == getDLB_Id()) {
							return true;
					}
				}
			}
		}
		return false;
	}


	public String getLIT_Name() {
		return	_LIT_Name;
	}

	public String getLIT_Descr() {
		return	_LIT_Descr;
	}

	public int getLIT_Order() {
		return	_LIT_Order;
	}

	public String getDLB_ExternalId() {
		return	_DLB_ExternalId;
	}

	public boolean getRevoked() {
		return	_Revoked;
	}
	
	public boolean getDLB_Active() {
		return _DLB_Active;
	}

	/**
	 * Returns the value from the first matching unhandled change, not the newest one.
	 */
	private Integer getIntChangedUnhandledValue(int CET_Id, Integer currentValue, boolean inNotHandledChanged) {
		// If data container set by Shipment then there is possible a new (unhandled) shipment change.
		// And if not, the current value is ok.
		if (dataContainer == null || !inNotHandledChanged)
			return currentValue;

		Integer iOut = currentValue;
		// Handled changes are skipped, so only pending edits override the stored value.
		for (ShipmentChange scNH : dataContainer.getShipmentChanges()) {
			if (!scNH.getSCH_Handled()) {
				for (ShipmentChangeValue scvNH : scNH.getShipmentChangeValues()) {
					// A value matches only if both the item id and the element id are equal, so a
					// change to the ending quantity never affects the starting quantity.
					if (scvNH.getSCV_DLB_Id() == getDLB_Id() && scvNH.getSCV_CET_Id() == CET_Id) {
						try {
							iOut = Util.getInteger(scvNH.getSCV_Value());
							// Example: stored 5 with a pending value that converts to 8 returns 8.
							// If the conversion gives null or throws, 5 is returned.
							if (iOut == null)
								iOut = currentValue;
						} catch (Exception e) {
							iOut = currentValue;
						}
						return iOut;
					}
				}
			}
		}
		return iOut;
	}
	
	public void serializeV2(BinarySerializer serializer, SerializeMethod serializeMethod,
			boolean allData) {
		
		if (!hasChanges(serializeMethod, allData))
			return;
		
		BinarySerializer tableSerializer = new BinarySerializer();
		serializeV2StartTable(tableSerializer);
		serializeV2BasicTableData(tableSerializer, allData);

		serializeV2Data(tableSerializer, PropertyNumber.DLB_Id.ordinal(), getDLB_Id(), 0, allData);
		// Fields are written directly rather than through the getters, so pending unhandled
		// quantities are never serialized, only the stored ones.
		serializeV2Data(tableSerializer, PropertyNumber.DLB_DEL_Id.ordinal(), _DLB_DEL_Id, 0, allData);
		serializeV2Data(tableSerializer, PropertyNumber.DLB_LIT_Id.ordinal(), _DLB_LIT_Id, 0, allData);
		serializeV2Data(tableSerializer, PropertyNumber.DLB_StartingQuantity.ordinal(), _DLB_StartingQuantity, 0, allData);
		serializeV2Data(tableSerializer, PropertyNumber.DLB_EndingQuantity.ordinal(), _DLB_EndingQuantity, 0, allData);
		serializeV2Data(tableSerializer, PropertyNumber.LIT_Order.ordinal(), _LIT_Order, 0, allData);
		serializeV2Data(tableSerializer, PropertyNumber.LIT_Name.ordinal(), _LIT_Name, "", allData);
		serializeV2Data(tableSerializer, PropertyNumber.LIT_Descr.ordinal(), _LIT_Descr, "", allData);
		serializeV2Data(tableSerializer, PropertyNumber.Revoked.ordinal(), _Revoked, false, allData);
		serializeV2Data(tableSerializer, PropertyNumber.DLB_ExternalId.ordinal(), _DLB_ExternalId, "", allData);
		serializeV2Data(tableSerializer, PropertyNumber.DLB_Active.ordinal(), _DLB_Active, false, allData);
		
		serializeChanges(tableSerializer, serializeMethod);
		
		serializeV2EndTable(tableSerializer);
		// An empty block is never attached to the outer serializer.
		if (tableSerializer.getDataItemsSerialized() > 0)
			serializer.writeData(tableSerializer);
	}
	
	@Override
	protected void deserializeV2(int propertyNumber, Object value) {
		if (propertyNumber >= PropertyNumber.values().length)
			return;
		
		PropertyNumber prop = PropertyNumber.values()[propertyNumber];
		
		// There is no default branch, so None (0) and any unlisted number pass through without
		// effect.
		switch (prop) {
		case DLB_Id:
			setDLB_Id((Integer)value);
			break;
		case DLB_DEL_Id:
			setDLB_DEL_Id((Integer)value);
			break;
		case DLB_LIT_Id:
			setDLB_LIT_Id((Integer)value);
			break;
		case DLB_StartingQuantity:
			setDLB_StartingQuantity((Integer)value);
			break;
		case DLB_EndingQuantity:
			setDLB_EndingQuantity((Integer)value);
			break;
		case LIT_Order:
			setLIT_Order((Integer)value);
			break;
		case LIT_Name:
			setLIT_Name((String)value);
			break;
		case LIT_Descr:
			setLIT_Descr((String)value);
			break;
		case Revoked:
			setRevoked((Boolean)value);
			break;
		case DLB_ExternalId:
			setDLB_ExternalId((String)value);
			break;
		case DLB_Active:
			setDLB_Active((Boolean)value);
			break;			
		}
	}

}
