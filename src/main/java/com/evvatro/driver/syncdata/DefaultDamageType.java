/*
 * Holds one DefaultDamageType row: a name, a description, an external id, a sort order and seven
 * flags, with the row id kept in the inherited _XXX_Id through setXXX_Id. Unlike the other damage
 * tables, its fields start with explicit values, and serializeV2 passes those same values as each
 * property's default. Setters compare against the stored value, register only actual changes and
 * mark the object dirty. deserializeV2 sends incoming property numbers, which are PropertyNumber
 * ordinals, through the same setters.
 */
package com.evvatro.driver.syncdata;

public class DefaultDamageType extends SyncBase {

	/**
	 * Ordinals are the property numbers: DDT_Name is 1, DDT_Id is 6 and DDT_AvailableInTerminalApp
	 * is 12. Add new properties at the end, because inserting one shifts every later number.
	 */
	private enum PropertyNumber {
		None,
		DDT_Name,
		DDT_Descr,
		DDT_ExternalId,
		DDT_Order,
		DDT_Active,
		DDT_Id,
		DDT_ForceComment,
		DDT_Default,
		DDT_ForceEvent,
		DDT_ForcePicture,
		DDT_AvailableInMobileDevice,
		DDT_AvailableInTerminalApp
	}
	
	protected String  _DDT_Name = "";
	protected String  _DDT_Descr = "";
	protected String  _DDT_ExternalId = "";
	protected int     _DDT_Order = 0;
	protected boolean _DDT_Active = true;
	protected boolean _DDT_Default = false;
	protected boolean _DDT_ForceComment = false;
	protected boolean _DDT_ForceEvent = false;
	protected boolean _DDT_ForcePicture = false;
	/**
	 * DDT_Active and both availability flags start true, and every other flag starts false. These
	 * values match the defaults passed to serializeV2Data, so a change here needs the same change
	 * there.
	 */
	protected boolean _DDT_AvailableInMobileDevice = true;
	protected boolean _DDT_AvailableInTerminalApp = true;

	public boolean getDDT_Active() {
		return _DDT_Active;
	}
	
	public boolean getDDT_Default() {
		return _DDT_Default;
	}
	
	public String getDDT_Descr() {
		return _DDT_Descr;
	}
	
	public String getDDT_ExternalId() {
		return _DDT_ExternalId;
	}
	
	public int getDDT_Id() {
		return _XXX_Id;
	}
	
	public String getDDT_Name() {
		return _DDT_Name;
	}
	
	public int getDDT_Order() {
		return _DDT_Order;
	}
	
	public boolean getDDT_ForceComment() {
		return _DDT_ForceComment;
	}
	
	public boolean getDDT_ForceEvent() {return _DDT_ForceEvent;}

	public boolean getDDT_ForcePicture() {return _DDT_ForcePicture;}

	public boolean getDDT_AvailableInMobileDevice() {
		return _DDT_AvailableInMobileDevice;
	}
	
	public boolean getDDT_AvailableInTerminalApp() {
		return _DDT_AvailableInTerminalApp;
	}
	
	@Override
	public Table getTable() {
		return Table.DefaultDamageType;
	}

	@Override
	public void adjustTimes(long diffTime) {
		
	}

	@Override
	protected void deserializeV2(int propNum, Object v) {
		// Guards the array lookup below: with 13 constants, a property number of 13 or higher
		// returns at once.
		if (propNum >= PropertyNumber.values().length) return;

		switch (PropertyNumber.values()[propNum]) {

			case DDT_Active:
				setDDT_Active((Boolean) v);
				break;

			case DDT_Default:
				setDDT_Default((Boolean) v);
				break;

			case DDT_Descr:
				setDDT_Descr((String) v);
				break;

			case DDT_ExternalId:
				setDDT_ExternalId((String) v);
				break;

			// The id goes to setXXX_Id, so how the change is recorded is decided there and not
			// through registerChange in this class.
			case DDT_Id:
				setDDT_Id((Integer) v);
				break;

			case DDT_Name:
				setDDT_Name((String) v);
				break;

			case DDT_Order:
				setDDT_Order((Integer) v);
				break;

			case DDT_ForceComment:
				setDDT_ForceComment((Boolean) v);
				break;

			case DDT_ForceEvent:
				setDDT_ForceEvent((Boolean) v);
				break;

			case DDT_ForcePicture:
				setDDT_ForcePicture((Boolean) v);
				break;

			case DDT_AvailableInMobileDevice:
				setDDT_AvailableInMobileDevice((Boolean) v);
				break;
			// Each case casts to the property's boxed type, which unboxes into the setter's
			// primitive parameter where there is one.
			case DDT_AvailableInTerminalApp:
				setDDT_AvailableInTerminalApp((Boolean) v);
				break;
	
			default:
				break;
		}
	}

	public void serializeV2(BinarySerializer s, SerializeMethod method, boolean wholeObject) {
		if (hasChanges(method, wholeObject)) {
			final BinarySerializer s2 = new BinarySerializer();

			serializeV2StartTable(s2);
			serializeV2BasicTableData(s2, wholeObject);
			serializeV2Data(s2, PropertyNumber.DDT_Name.ordinal(), getDDT_Name(), "", wholeObject);
			serializeV2Data(s2, PropertyNumber.DDT_Descr.ordinal(), getDDT_Descr(), "", wholeObject);
			serializeV2Data(s2, PropertyNumber.DDT_ExternalId.ordinal(), getDDT_ExternalId(), "", wholeObject);
			serializeV2Data(s2, PropertyNumber.DDT_Order.ordinal(), getDDT_Order(), 0, wholeObject);
			// The default of true here matches the field initializer, as it does for the two
			// availability flags below.
			serializeV2Data(s2, PropertyNumber.DDT_Active.ordinal(), getDDT_Active(), true, wholeObject);
			serializeV2Data(s2, PropertyNumber.DDT_ForceComment.ordinal(), getDDT_ForceComment(), false, wholeObject);
			serializeV2Data(s2, PropertyNumber.DDT_Default.ordinal(), getDDT_Default(), false, wholeObject);
			serializeV2Data(s2, PropertyNumber.DDT_ForceEvent.ordinal(), getDDT_ForceEvent(), false, wholeObject);
			serializeV2Data(s2, PropertyNumber.DDT_ForcePicture.ordinal(), getDDT_ForcePicture(), false, wholeObject);
			serializeV2Data(s2, PropertyNumber.DDT_AvailableInMobileDevice.ordinal(), getDDT_AvailableInMobileDevice(), true, wholeObject);
			serializeV2Data(s2, PropertyNumber.DDT_AvailableInTerminalApp.ordinal(), getDDT_AvailableInTerminalApp(), true, wholeObject);
			
			// Recorded changes are written after the property items and before
			// serializeV2EndTable, inside s2.
			serializeChanges(s2, method);
			serializeV2EndTable(s2);

			// Only a table that produced at least one item is appended to s, so an object with
			// nothing to write adds nothing.
			if (s2.getDataItemsSerialized() > 0) s.writeData(s2);
		}
	}

	public void setDDT_Active(boolean value) {
		// Registers the change with the new value before assigning it, then flags the object;
		// setting the current value again does nothing.
		if (this._DDT_Active != value) {
			registerChange(PropertyNumber.DDT_Active.ordinal(), value);
			this._DDT_Active = value;
			setDataChanged(true);
		}
	}
	
	public void setDDT_Default(boolean value) {
		if (this._DDT_Default != value) {
			registerChange(PropertyNumber.DDT_Default.ordinal(), value);
			this._DDT_Default = value;
			setDataChanged(true);
		}
	}

	public void setDDT_Descr(String value) {
		// Compared with equals against the stored text; once the field holds null, every call
		// counts as a change, including a call with null.
		if (this._DDT_Descr != null && this._DDT_Descr.equals(value)) return;
		registerChange(PropertyNumber.DDT_Descr.ordinal(), value);
		this._DDT_Descr = value;
		setDataChanged(true);
	}
	
	public void setDDT_ExternalId(String value) {
		if (this._DDT_ExternalId != null && this._DDT_ExternalId.equals(value)) return;
		registerChange(PropertyNumber.DDT_ExternalId.ordinal(), value);
		this._DDT_ExternalId = value;
		setDataChanged(true);
	}
	
	public void setDDT_Id(int value) {
		setXXX_Id(value);
	}
	
	public void setDDT_Name(String value) {
		if (this._DDT_Name != null && this._DDT_Name.equals(value)) return;
		registerChange(PropertyNumber.DDT_Name.ordinal(), value);
		this._DDT_Name = value;
		setDataChanged(true);
	}
	
	public void setDDT_Order(int value) {
		// For example, with the order at 0, setDDT_Order(3) records one change, and a second
		// setDDT_Order(3) does nothing.
		if (this._DDT_Order != value) {
			registerChange(PropertyNumber.DDT_Order.ordinal(), value);
			this._DDT_Order = value;
			setDataChanged(true);
		}
	}


	public void setDDT_ForceEvent(boolean value) {

		if (_DDT_ForceEvent != value) {

			registerChange(PropertyNumber.DDT_ForceEvent.ordinal(), value);
			_DDT_ForceEvent = value;
			setDataChanged(true);
		}
	}

	public void setDDT_ForcePicture(boolean value) {

		if (_DDT_ForcePicture != value) {

			registerChange(PropertyNumber.DDT_ForcePicture.ordinal(), value);
			_DDT_ForcePicture = value;
			setDataChanged(true);
		}
	}

	public void setDDT_AvailableInMobileDevice(boolean value) {
		if (this._DDT_AvailableInMobileDevice != value) {
			registerChange(PropertyNumber.DDT_AvailableInMobileDevice.ordinal(), value);
			this._DDT_AvailableInMobileDevice = value;
			setDataChanged(true);
		}
	}
	
	public void setDDT_AvailableInTerminalApp(boolean value) {
		if (this._DDT_AvailableInTerminalApp != value) {
			registerChange(PropertyNumber.DDT_AvailableInTerminalApp.ordinal(), value);
			this._DDT_AvailableInTerminalApp = value;
			setDataChanged(true);
		}
	}

	public void setDDT_ForceComment(boolean value) {
		if (this._DDT_ForceComment != value) {
			registerChange(PropertyNumber.DDT_ForceComment.ordinal(), value);
			this._DDT_ForceComment = value;
			setDataChanged(true);
		}
	}

	@Override
	public String toString() {
		// Returns the name, which starts at the initializer's value but can become null through
		// setDDT_Name.
		return _DDT_Name;
	}
}
