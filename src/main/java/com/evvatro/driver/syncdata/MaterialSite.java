/*
 * Holds one material site record (code, name, external id, description and active flag) that is
 * kept in sync through the SyncBase change machinery. Each setter compares the new value with the
 * current one and, only when they differ, records the change under the property's enum ordinal and
 * marks the object as changed. deserializeV2 sends incoming property numbers back through those
 * same setters. serializeV2 writes the current values and recorded changes into a scratch
 * serializer and forwards it only if something was written.
 */
package com.evvatro.driver.syncdata;

public class MaterialSite extends SyncBase
{
	// members
	protected String _MAS_Code			= "";
	protected String _MAS_Name			= "";
	protected String _MAS_ExternalId	= "";
	protected String _MAS_Descr			= "";
	protected boolean _MAS_Active		= true;

	// enumeration containing all property numbers
	private enum PropertyNumber
	{
		/**
		 * The ordinals of these constants are the property numbers used by serialization,
		 * deserialization and registerChange, so None is 0 and MAS_Descr is 5; inserting or
		 * reordering constants renumbers every later property.
		 */
		None,
		MAS_Code,
		MAS_Name,
		MAS_ExternalId,
		MAS_Active,
		MAS_Descr,
	};

	
	// constructor
	public MaterialSite()
	{
	}
	
	
	/*
	 * overriding methods
	 */
	@Override
	protected void deserializeV2(int propertyNumber, Object value)
	{
		// set value depending on the property number
		if (propertyNumber < PropertyNumber.values().length)
		{
			// Numbers at or beyond the enum size are skipped, and 0 (None) falls to default; e.g.
			// property 4 casts the value to Boolean and calls setMAS_Active, so an incoming value
			// is registered like a local edit.
			switch (PropertyNumber.values()[propertyNumber])
			{
				case MAS_Code:				setMAS_Code((String)value); break;
				case MAS_Name:				setMAS_Name((String)value); break;
				case MAS_ExternalId:		setMAS_ExternalId((String)value); break;
				case MAS_Active:			setMAS_Active(((Boolean)value).booleanValue()); break;
				case MAS_Descr:				setMAS_Descr((String)value); break;
				default:					break;
			}
		}
	}
	
	@Override
	public int compareTo(SyncBase obj)
	{
		MaterialSite compareObj = (MaterialSite)obj;
		
		// Orders sites by name with the case-sensitive String.compareTo; the argument must be a
		// MaterialSite and both names non-null, or the cast or the call throws.
		return _MAS_Name.compareTo(compareObj._MAS_Name);
	}
	

	/**
	 * There are no date or time fields here, so there is nothing to shift.
	 */
	@Override
	public void adjustTimes(long timeDifference)
	{
	}
	
	public void serializeV2(BinarySerializer serializer, SerializeMethod serializeMethod, boolean wholeObject)
	{
		if (hasChanges(serializeMethod, wholeObject))
		{
			// create a temp serializer to check if something must be actually serialized
			BinarySerializer tempSerializer = new BinarySerializer();
			
			// start of table tag
			serializeV2StartTable(tempSerializer);
			
			// serialize basic data
			serializeV2BasicTableData(tempSerializer, wholeObject);
			
			// serialize all properties
			serializeV2Data(tempSerializer, PropertyNumber.MAS_Code.ordinal(), getMAS_Code(), "", wholeObject);
			serializeV2Data(tempSerializer, PropertyNumber.MAS_Name.ordinal(), getMAS_Name(), "", wholeObject);
			serializeV2Data(tempSerializer, PropertyNumber.MAS_ExternalId.ordinal(), getMAS_ExternalId(), "", wholeObject);
			serializeV2Data(tempSerializer, PropertyNumber.MAS_Descr.ordinal(), getMAS_Descr(), "", wholeObject);
			// Active uses true as its default, matching the field's initial value, while the
			// string properties use the empty string.
			serializeV2Data(tempSerializer, PropertyNumber.MAS_Active.ordinal(), getMAS_Active(), true, wholeObject);

			// serialize all changes
			serializeChanges(tempSerializer, serializeMethod);
			
			// end of table tag
			serializeV2EndTable(tempSerializer);

			// When no data item was counted, the table tags written into the scratch buffer are
			// dropped too, and the caller's serializer is left untouched.
			if (tempSerializer.getDataItemsSerialized() > 0)
				serializer.writeData(tempSerializer);
		}
	}
	
	@Override
	public String toString()
	{
		return getMAS_Name();
	}


	/*
	 *  access methods
	 */
	public int getMAS_Id()					{return _XXX_Id;}
	public String getMAS_Code()				{return _MAS_Code;}
	public String getMAS_Name()				{return _MAS_Name;}
	public String getMAS_Descr()			{return _MAS_Descr;}
	public String getMAS_ExternalId()		{return _MAS_ExternalId;}
	public boolean getMAS_Active() 			{return _MAS_Active;}
	

	/**
	 * The id is read from and written to the base class through _XXX_Id and setXXX_Id.
	 */
	public void setMAS_Id(int value)					{setXXX_Id(value);}
	public void setMAS_Code(String value)
	{
		// A null current value always counts as a change, even when the new value is also null;
		// otherwise equals decides, so setting the same text twice registers nothing the second
		// time.
		if (_MAS_Code == null || !_MAS_Code.equals(value))
		{
			registerChange(PropertyNumber.MAS_Code.ordinal(), value);
			_MAS_Code = value;
			setDataChanged(true);
		}
	}
	
	public void setMAS_Name(String value)
	{
		if (_MAS_Name == null || !_MAS_Name.equals(value))
		{
			registerChange(PropertyNumber.MAS_Name.ordinal(), value);
			_MAS_Name = value;
			setDataChanged(true);
		}
	}
	
	public void setMAS_Descr(String value)
	{
		if (_MAS_Descr == null || !_MAS_Descr.equals(value))
		{
			registerChange(PropertyNumber.MAS_Descr.ordinal(), value);
			_MAS_Descr = value;
			setDataChanged(true);
		}
	}
	
	public void setMAS_ExternalId(String value)
	{
		if (_MAS_ExternalId == null || !_MAS_ExternalId.equals(value))
		{
			registerChange(PropertyNumber.MAS_ExternalId.ordinal(), value);
			_MAS_ExternalId = value;
			setDataChanged(true);
		}
	}
	
	public void setMAS_Active(boolean value)
	{
		if (_MAS_Active != value)
		{
			registerChange(PropertyNumber.MAS_Active.ordinal(), value);
			_MAS_Active = value;
			setDataChanged(true);
		}
	}
}
