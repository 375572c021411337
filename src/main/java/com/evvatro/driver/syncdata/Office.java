/*
 * Holds an office's dispatch contact data (email address and phone number) and two flags for
 * connecting shipments by vehicle or by driver, and reports itself as Table.Office. Setters
 * compare with the current value and, only on a difference, register the change under the enum
 * ordinal and mark the object changed. deserializeV2 routes incoming property numbers through
 * those setters. serializeV2 collects values and recorded changes in a scratch serializer and
 * passes it on only when it holds data items. Both strings start empty and both flags start false,
 * which are also the defaults given to serialization.
 */
package com.evvatro.driver.syncdata;

public class Office extends SyncBase
{
	// members
	protected String _OFF_EmailAddressDispatch				= "";
	protected String _OFF_PhoneNoDispatch					= "";
	protected boolean _OFF_DispatchConnectShipmentsByVehicle= false;
	protected boolean _OFF_DispatchConnectShipmentsByDriver	= false;

	// enumeration containing all property numbers
	private enum PropertyNumber
	{
		/**
		 * Ordinals are the property numbers: none is 0 and matches no case,
		 * OFF_EmailAddressDispatch is 1, up to OFF_DispatchConnectShipmentsByDriver at 4;
		 * reordering the constants renumbers them.
		 */
		none,
		OFF_EmailAddressDispatch,
		OFF_PhoneNoDispatch,
		OFF_DispatchConnectShipmentsByVehicle,
		OFF_DispatchConnectShipmentsByDriver
	};
	
	@Override
	protected void deserializeV2(int propertyNumber, Object value)
	{
		// set value depending on the property number
		if (propertyNumber < PropertyNumber.values().length)
		{
			switch (PropertyNumber.values()[propertyNumber])
			{
				case OFF_EmailAddressDispatch:				setOFF_EmailAddressDispatch((String)value); break;
				case OFF_PhoneNoDispatch:					setOFF_PhoneNoDispatch((String)value); break;
				// The Boolean is unboxed into the primitive setter parameter, so a null value
				// throws a NullPointerException here.
				case OFF_DispatchConnectShipmentsByVehicle: setOFF_DispatchConnectShipmentsByVehicle((Boolean)value); break;
				case OFF_DispatchConnectShipmentsByDriver:  setOFF_DispatchConnectShipmentsByDriver((Boolean)value); break;
				default:									break;
			}
		}
	}
	
	@Override
	public Table getTable()
	{
		// Every instance returns the same fixed Table.Office constant.
		return Table.Office;
	}
	
	/*
	 *  access methods
	 */
	public void setOFF_EmailAddressDispatch(String value)
	{
		// When the stored address is null, any new value, null included, counts as a change;
		// otherwise String.equals decides.
		if (_OFF_EmailAddressDispatch == null || !_OFF_EmailAddressDispatch.equals(value))
		{
			registerChange(PropertyNumber.OFF_EmailAddressDispatch.ordinal(), value);
			_OFF_EmailAddressDispatch = value;
			setDataChanged(true);
		}
	}
	
	public void setOFF_PhoneNoDispatch(String value)
	{
		if (_OFF_PhoneNoDispatch == null || !_OFF_PhoneNoDispatch.equals(value))
		{
			registerChange(PropertyNumber.OFF_PhoneNoDispatch.ordinal(), value);
			_OFF_PhoneNoDispatch = value;
			setDataChanged(true);
		}
	}
	
	public void setOFF_DispatchConnectShipmentsByVehicle(boolean value)
	{
		// Primitive comparison, so setting false on a new office registers nothing, since the
		// field starts false.
		if (_OFF_DispatchConnectShipmentsByVehicle != value)
		{
			registerChange(PropertyNumber.OFF_DispatchConnectShipmentsByVehicle.ordinal(), value);
			_OFF_DispatchConnectShipmentsByVehicle = value;
			setDataChanged(true);
		}
	}
	
	public void setOFF_DispatchConnectShipmentsByDriver(boolean value)
	{
		if (_OFF_DispatchConnectShipmentsByDriver != value)
		{
			registerChange(PropertyNumber.OFF_DispatchConnectShipmentsByDriver.ordinal(), value);
			_OFF_DispatchConnectShipmentsByDriver = value;
			setDataChanged(true);
		}
	}
	
	
	// access methods
	public String 	getOFF_EmailAddressDispatch()				{return _OFF_EmailAddressDispatch;}
	public String 	getOFF_PhoneNoDispatch()					{return _OFF_PhoneNoDispatch;}
	public boolean 	getOFF_DispatchConnectShipmentsByVehicle() {return _OFF_DispatchConnectShipmentsByVehicle;}
	public boolean 	getOFF_DispatchConnectShipmentsByDriver()  {return _OFF_DispatchConnectShipmentsByDriver;}	

	public void serializeV2(BinarySerializer serializer, SerializeMethod serializeMethod, boolean wholeObject)
	{
		// Skips all work when hasChanges returns false for the given serialize method and
		// wholeObject flag.
		if (hasChanges(serializeMethod, wholeObject))
		{
			// create a temp serializer to check if something must be actually serialized
			BinarySerializer tempSerializer = new BinarySerializer();
			
			// start of table tag
			serializeV2StartTable(tempSerializer);
			
			// serialize basic data
			serializeV2BasicTableData(tempSerializer, wholeObject);
			
			// serialize all properties
			serializeV2Data(tempSerializer, PropertyNumber.OFF_EmailAddressDispatch.ordinal(),	getOFF_EmailAddressDispatch(), "", wholeObject);
			serializeV2Data(tempSerializer, PropertyNumber.OFF_PhoneNoDispatch.ordinal(), 		 	getOFF_PhoneNoDispatch(), "", wholeObject);
			// Both flags use false as their default, matching their initial field values.
			serializeV2Data(tempSerializer, PropertyNumber.OFF_DispatchConnectShipmentsByVehicle.ordinal(), 		 	getOFF_DispatchConnectShipmentsByVehicle(), false, wholeObject);
			serializeV2Data(tempSerializer, PropertyNumber.OFF_DispatchConnectShipmentsByDriver.ordinal(), 		 	getOFF_DispatchConnectShipmentsByDriver(), false, wholeObject);

			// serialize all changes
			serializeChanges(tempSerializer, serializeMethod);
			
			// end of table tag
			serializeV2EndTable(tempSerializer);

			// Forwards the scratch buffer only if at least one data item was counted; otherwise
			// nothing, not even the table tags, reaches the caller's serializer.
			if (tempSerializer.getDataItemsSerialized() > 0)
				serializer.writeData(tempSerializer);
		}
	}
}
