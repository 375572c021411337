/*
 * Links three integer ids (MAP_MAS_Id, MAP_PCC_Id, PLI_Id) in one synced record, while its own id
 * is kept in the base class. Setters record a change under the property's enum ordinal and mark
 * the object changed only when the value differs. deserializeV2 feeds incoming values through
 * those setters. serializeV2 writes values and recorded changes to a scratch serializer and
 * forwards it only if it holds data items.
 */
package com.evvatro.driver.syncdata;

public class MaterialSitePriceCollectionCalculation extends SyncBase {
	// members
	protected int _MAP_MAS_Id;
	protected int _MAP_PCC_Id;
	protected int _PLI_Id;
	
	// enumeration containing all property numbers
	private enum PropertyNumber
	{
		/**
		 * Ordinals are the property numbers: MAP_MAS_Id is 1, MAP_PCC_Id 2 and PLI_Id 3, while 0
		 * matches no case on input.
		 */
		None,
		MAP_MAS_Id,
		MAP_PCC_Id,
		PLI_Id
	};
	
	// constructor
	public MaterialSitePriceCollectionCalculation()
	{
	}
	
	
	/*
	 *  access methods
	 */
	// base properties
	public int getMAP_Id() {return _XXX_Id;}
	public int getMAP_MAS_Id() {return _MAP_MAS_Id;}
	public int getMAP_PCC_Id() {return _MAP_PCC_Id;}
	public int getPLI_Id() {return _PLI_Id;}
	
	public void setMAP_Id(int value) {setXXX_Id(value);}
	
	public void setMAP_MAS_Id(int value)
	{
		// Plain int inequality: on a new object, assigning a nonzero id registers a change, but
		// assigning 0 does not, because the field already holds 0.
		if (_MAP_MAS_Id != value)
		{
			registerChange(PropertyNumber.MAP_MAS_Id.ordinal(), value);
			_MAP_MAS_Id = value;
			setDataChanged(true);
		}
	}
	
	public void setMAP_PCC_Id(int value)
	{
		if (_MAP_PCC_Id != value)
		{
			registerChange(PropertyNumber.MAP_PCC_Id.ordinal(), value);
			_MAP_PCC_Id = value;
			setDataChanged(true);
		}
	}
	
	public void setPLI_Id(int value)
	{
		if (_PLI_Id != value)
		{
			registerChange(PropertyNumber.PLI_Id.ordinal(), value);
			_PLI_Id = value;
			setDataChanged(true);
		}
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
			switch (PropertyNumber.values()[propertyNumber])
			{
				// The Integer cast is unboxed into the int setter, so a null value throws; e.g.
				// property 3 with 42 calls setPLI_Id(42).
				case MAP_MAS_Id: 	setMAP_MAS_Id((Integer)value); break;
				case MAP_PCC_Id: 	setMAP_PCC_Id((Integer)value); break;
				case PLI_Id: 		setPLI_Id((Integer)value); break;
				default:			break;
			}
		}
	}
	
	@Override
	public int compareTo(SyncBase obj)
	{
		MaterialSitePriceCollectionCalculation compareObj = (MaterialSitePriceCollectionCalculation)obj;
		
		// Orders by the base-class id as an explicit three-way comparison; ids 5 and 9 give -1,
		// equal ids give 0.
		return _XXX_Id < compareObj._XXX_Id ? -1 : (_XXX_Id == compareObj._XXX_Id ? 0 : 1);
	}
	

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
			serializeV2Data(tempSerializer, PropertyNumber.MAP_MAS_Id.ordinal(), getMAP_MAS_Id(), 0, wholeObject);
			// Each id uses 0 as its default, which is also what the int fields hold on
			// construction.
			serializeV2Data(tempSerializer, PropertyNumber.MAP_PCC_Id.ordinal(), getMAP_PCC_Id(), 0, wholeObject);
			serializeV2Data(tempSerializer, PropertyNumber.PLI_Id.ordinal(), getPLI_Id(), 0, wholeObject);
			
			// serialize all changes
			serializeChanges(tempSerializer, serializeMethod);
			
			// end of table tag
			serializeV2EndTable(tempSerializer);

			if (tempSerializer.getDataItemsSerialized() > 0)
				serializer.writeData(tempSerializer);
		}
	}
	
	@Override
	public String toString()
	{
		// Always an empty string, so this record has no readable label.
		return "";
	}
}
