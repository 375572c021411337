/*
 * Holds one changed value of a shipment change as a sync record, identified by reference ids plus
 * a loosely typed value. Setters compare against the current field and, when the value differs,
 * call registerChange with a PropertyNumber ordinal and then setDataChanged. serializeV2 writes
 * these properties into a nested serializer keyed by the same ordinals. deserializeV2 maps
 * incoming ordinals back through the setters. The ordinal of each PropertyNumber constant is
 * therefore the property id on both paths.
 */
package com.evvatro.driver.syncdata;

import java.math.BigDecimal;

public class ShipmentChangeValue extends SyncBase
{
	/**
	 * The two ACD ids have no PropertyNumber, so serializeV2 never writes them and their setters
	 * skip registerChange.
	 */
	protected int _SCV_ACD_Id;
	protected int _SCV_ACD_OFF_Id;
	protected int _SCV_ADR_Id;
	protected int _SCV_CET_Id;
	protected int _SCV_DLB_Id;
	protected int _SCV_SCH_Id;
	protected int _SCV_SPA_Id;
	protected int _SCV_SPI_Id;
	/**
	 * May hold null, BigDecimal, Integer, Date, Boolean or any other object; serializeV2 chooses
	 * how to write it from its runtime type.
	 */
	protected Object _SCV_Value;
	/**
	 * Plain object links with no property number; their setters neither register a change nor mark
	 * data changed.
	 */
	private Shipment _Shipment;
	private ShipmentChange _ShipmentChange;
	
	public enum CET_ChangeElementType
	{
		None ,
		ADR_AddrLine1 ,
		ADR_Company ,
		ADR_Street ,
		ADR_StreetNo ,
		ADR_ZipCode ,
		ADR_City ,
		ADR_State ,
		ADR_EntreCode ,
		ADR_Phone ,
		ADR_Fax ,
		ADR_Zone ,
		ADR_EmailAddress ,
		ADR_DriverMessage ,
		ADR_Info ,
		SHI_AddressIndexFrom ,
		SHI_AddressIndexTo ,
		SHI_OrderDate ,
		SHI_ShipmentDate ,
		SHI_PickupTime ,
		SHI_DeliveryTime ,
		SHI_Customer ,
		SHI_CustomerCode ,
		SHI_CustomerReference ,
		SHI_ServiceType ,
		SHI_ServiceTypeCode ,
		SHI_VehicleType ,
		SHI_VehicleTypeCode ,
		SHI_ProjectCode ,
		SHI_Products ,
		SHI_FreightBill ,
		SHI_ProjectNumber ,
		SHI_CustomerProject ,
		SHI_GoodsType ,
		SHI_TimeMinutes ,
		SHI_DistanceKM ,
		SHI_Volume ,
		SHI_Area ,
		SHI_LoadMeter ,
		SHI_Weight ,
		SHI_Packages ,
		SHI_ExternalMessage ,
		SHI_Message ,
		SHI_DriverMessage ,
		SPI_Quantity ,
		SPI_Unit1Quantity ,
		SPI_Unit2Quantity ,
		SPI_Unit1Name ,
		SPI_Unit2Name ,
		SPI_ExtraId1 ,
		SPI_ExtraId2 ,
		SPI_ExtraId3 ,
		SPI_ExtraId4 ,
		SPI_ExtraId5 ,
		SPI_ExtraId6 ,
		SPI_ExtraId7 ,
		SPI_ExtraId8 ,
		SPI_Code ,
		SPI_Name ,
		SPI_Descr ,
		SHI_SenderInstruction ,
		ADR_AddrLine2 ,
		ADR_AddrLine3 ,
		SHI_ExtraDimension1 ,
		SHI_ExtraDimension2 ,
		SHI_ExtraDimension3 ,
		SHI_ExtraDimension4 ,
		SHI_ExtraDimension5 ,
		SPI_SAR_Id ,
		SHI_SenderReference ,
		SHI_ReceiverReference ,
		SPA_Quantity ,
		SPA_Weight ,
		SPA_Volume ,
		SPA_LoadMeter ,
		SPA_Width ,
		SPA_Height ,
		SPA_Depth ,
		SPA_ExtraDimension1 ,
		SPA_ExtraDimension2 ,
		SPA_ExtraDimension3 ,
		SPA_ExtraDimension4 ,
		SPA_ExtraDimension5 ,
		SPA_Text ,
		SPA_PackageType ,
		SPA_GoodsType ,
		SPA_PackageId ,
		SHI_ExtraId1 ,
		SHI_ExtraId2 ,
		SHI_ExtraId3 ,
		SHI_ExtraId4 ,
		SHI_ExtraId5 ,
		SHQ_StringAnswer ,
		SHQ_BooleanAnswer ,
		SHQ_Latitude ,
		SHQ_Longitude ,
		SPI_MAS_Id ,
		SPI_Remove, 
		DLB_LIT_Id ,
		DLB_StartingQuantity,
		DLB_EndingQuantitiy, 
		DAM_DAT_Id, 
		DAM_DAE_Id, 
		DAM_DAR_Id, 
		DAM_DEA_Id, 
		DAM_Comment,
		SHI_TimeFailureComment,
		SHI_TFR_Id,
		SPA_Area,
		DEL_PriceAddService,
		SPA_ExtraId1 ,
		SPA_ExtraId2 ,
		SPA_ExtraId3 ,
		SPA_ExtraId4 ,
		SPA_ExtraId5 ;
		
		/**
		 * Returns the first three characters of the constant name, e.g. ADR_Street gives "ADR",
		 * SPA_Width gives "SPA" and None gives "Non".
		 */
		public String getPrefix()
		{
			return this.toString().substring(0, 3);
		}
		
	}
	
	/**
	 * Each ordinal is the property id used by serializeV2 and deserializeV2, so reordering or
	 * inserting constants shifts the ids. SCV_SDA_Id and SCV_SHQ_Id have no field here and are
	 * ignored on read.
	 */
	private enum PropertyNumber
	{
		None,
		SCV_SCH_Id,
		SCV_CET_Id,
		SCV_ADR_Id,
		SCV_SPI_Id,
		SCV_Value,
		SCV_SPA_Id,
		SCV_SDA_Id,
		SCV_SHQ_Id,
		SCV_DLB_Id;
	}
	
	public int getSCV_ACD_Id()
	{
		return _SCV_ACD_Id;
	}

	public int getSCV_ACD_OFF_Id()
	{
		return _SCV_ACD_OFF_Id;
	}

	public int getSCV_ADR_Id()
	{
		return _SCV_ADR_Id;
	}

	public int getSCV_CET_Id()
	{
		return _SCV_CET_Id;
	}
	
	public int getSCV_Id()
	{
		// The id is kept in the inherited _XXX_Id field rather than in a field of this class.
		return _XXX_Id;
	}

	public int getSCV_SCH_Id()
	{
		return _SCV_SCH_Id;
	}

	public int getSCV_SPI_Id()
	{
		return _SCV_SPI_Id;
	}

	public int getSCV_SPA_Id()
	{
		return _SCV_SPA_Id;
	}

	public int getSCV_DLB_Id()
	{
		return _SCV_DLB_Id;
	}

	public Object getSCV_Value()
	{
		return _SCV_Value;
	}

	public Shipment getShipment()
	{
		return _Shipment;
	}

	public ShipmentChange getShipmentChange()
	{
		return _ShipmentChange;
	}

	@Override
	public Table getTable()
	{
		return Table.ShipmentChangeValue;
	}
	
	public void serializeV2(BinarySerializer serializer, SerializeMethod serializeMethod, boolean wholeObject)
	{
		if (!hasChanges(serializeMethod, wholeObject))
			return;
		
		// Writing into a separate serializer lets the whole table be dropped when nothing in it
		// was serialized.
		BinarySerializer serializer2 = new BinarySerializer();
		
		serializeV2StartTable(serializer2);
		
		serializeV2BasicTableData(serializer2, wholeObject);
				
		serializeV2Data(serializer2, PropertyNumber.SCV_SCH_Id.ordinal(), getSCV_SCH_Id(), 0, wholeObject);
		serializeV2Data(serializer2, PropertyNumber.SCV_CET_Id.ordinal(), getSCV_CET_Id(), 0, wholeObject);
		serializeV2Data(serializer2, PropertyNumber.SCV_ADR_Id.ordinal(), getSCV_ADR_Id(), 0, wholeObject);
		serializeV2Data(serializer2, PropertyNumber.SCV_SPI_Id.ordinal(), getSCV_SPI_Id(), 0, wholeObject);
		serializeV2Data(serializer2, PropertyNumber.SCV_SPA_Id.ordinal(), getSCV_SPA_Id(), 0, wholeObject);
		serializeV2Data(serializer2, PropertyNumber.SCV_DLB_Id.ordinal(), getSCV_DLB_Id(), 0, wholeObject);
		// Picks the overload by runtime type; any other type, such as a Double 2.5, falls to the
		// last branch and is written as the string "2.5".
		if (_SCV_Value == null)
			serializeV2Data(serializer2, PropertyNumber.SCV_Value.ordinal(), null, "", wholeObject);
		else if (_SCV_Value instanceof BigDecimal)
			serializeV2Data(serializer2, PropertyNumber.SCV_Value.ordinal(), (BigDecimal)getSCV_Value(), null, wholeObject, false);
		else if (_SCV_Value instanceof Integer)
			serializeV2Data(serializer2, PropertyNumber.SCV_Value.ordinal(), (Integer)_SCV_Value, null, wholeObject);
		else if (_SCV_Value instanceof java.util.Date)
			serializeV2Data(serializer2, PropertyNumber.SCV_Value.ordinal(), (java.util.Date)_SCV_Value, wholeObject);
		else if (_SCV_Value instanceof Boolean)
			serializeV2Data(serializer2, PropertyNumber.SCV_Value.ordinal(), (Boolean)_SCV_Value, null, wholeObject);
		else
			serializeV2Data(serializer2, PropertyNumber.SCV_Value.ordinal(), _SCV_Value.toString(), null, wholeObject);
		
		// Runs after the property data and before the table is closed, so its output lands inside
		// this table.
		serializeChanges(serializer2, serializeMethod);
		
		serializeV2EndTable(serializer2);
		
		// Only a table with at least one serialized item is appended to the caller's serializer.
		if (serializer2.getDataItemsSerialized() > 0)
			serializer.writeData(serializer2);
	}

	/**
	 * Updates the field and marks data changed, but records no property change.
	 */
	public void setSCV_ACD_Id(int sCV_ACD_Id)
	{
		if (_SCV_ACD_Id != sCV_ACD_Id)
		{
			_SCV_ACD_Id = sCV_ACD_Id;
			setDataChanged(true);
		}
	}

	public void setSCV_ACD_OFF_Id(int sCV_ACD_OFF_Id)
	{
		if (_SCV_ACD_OFF_Id != sCV_ACD_OFF_Id)
		{
			_SCV_ACD_OFF_Id = sCV_ACD_OFF_Id;
			setDataChanged(true);
		}
	}

	public void setSCV_ADR_Id(int sCV_ADR_Id)
	{
		if (_SCV_ADR_Id != sCV_ADR_Id)
		{
			registerChange(PropertyNumber.SCV_ADR_Id.ordinal(), sCV_ADR_Id);
			_SCV_ADR_Id = sCV_ADR_Id;
			setDataChanged(true);
		}
	}

	public void setSCV_CET_Id(int sCV_CET_Id)
	{
		if (_SCV_CET_Id != sCV_CET_Id)
		{
			registerChange(PropertyNumber.SCV_CET_Id.ordinal(), sCV_CET_Id);
			_SCV_CET_Id = sCV_CET_Id;
			setDataChanged(true);
		}
	}
	
	/**
	 * Delegates to the inherited id setter, so the change tracking rules there apply.
	 */
	public void setSCV_Id(int sCV_Id)
	{
		setXXX_Id(sCV_Id);
	}

	public void setSCV_SCH_Id(int sCV_SCH_Id)
	{
		if (_SCV_SCH_Id != sCV_SCH_Id)
		{
			registerChange(PropertyNumber.SCV_SCH_Id.ordinal(), sCV_SCH_Id);
			_SCV_SCH_Id = sCV_SCH_Id;
			setDataChanged(true);
		}
	}

	public void setSCV_SPI_Id(int sCV_SPI_Id)
	{
		if (_SCV_SPI_Id != sCV_SPI_Id)
		{
			registerChange(PropertyNumber.SCV_SPI_Id.ordinal(), sCV_SPI_Id);
			_SCV_SPI_Id = sCV_SPI_Id;
			setDataChanged(true);
		}
	}

	public void setSCV_SPA_Id(int sCV_SPA_Id)
	{
		if (_SCV_SPA_Id != sCV_SPA_Id)
		{
			registerChange(PropertyNumber.SCV_SPA_Id.ordinal(), sCV_SPA_Id);
			_SCV_SPA_Id = sCV_SPA_Id;
			setDataChanged(true);
		}
	}

	public void setSCV_Value(Object sCV_Value)
	{
		// Compares by reference, so an equal but distinct object such as a second boxed Integer
		// 1000 still counts as a change, and setting null over null registers a change too.
		if (_SCV_Value != null && _SCV_Value == sCV_Value)
			return;
		
		// Called before the field is assigned, with the new value.
		registerChange(PropertyNumber.SCV_Value.ordinal(), sCV_Value);
		_SCV_Value = sCV_Value;
		setDataChanged(true);
	}

	public void setSCV_DLB_Id(int sCV_DLB_Id)
	{
		if (_SCV_DLB_Id != sCV_DLB_Id)
		{
			registerChange(PropertyNumber.SCV_DLB_Id.ordinal(), sCV_DLB_Id);
			_SCV_DLB_Id = sCV_DLB_Id;
			setDataChanged(true);
		}
	}

	public void setShipment(Shipment shipment)
	{
		_Shipment = shipment;
	}

	public void setShipmentChange(ShipmentChange shipmentChange)
	{
		_ShipmentChange = shipmentChange;
	}
	
	@Override
	protected void deserializeV2(int propertyId, Object value)
	{
		// Ids at or beyond the enum size are skipped, so a peer sending newer properties does not
		// break reading.
		if (propertyId < PropertyNumber.values().length)
		{
			PropertyNumber property = PropertyNumber.values()[propertyId];

			// Values go through the setters, so deserialized data also registers changes and marks
			// the record as changed when it differs from the current field.
			switch (property)
			{
				case SCV_SCH_Id:
					setSCV_SCH_Id((Integer)value);
					break;
					
				case SCV_CET_Id:
					setSCV_CET_Id((Integer)value);
					break;
					
				case SCV_ADR_Id:
					setSCV_ADR_Id((Integer)value);
					break;
					
				case SCV_SPI_Id:
					setSCV_SPI_Id((Integer)value);
					break;
					
				// The value is stored as received, keeping whatever type the deserializer
				// produced.
				case SCV_Value:
					setSCV_Value(value);
					break;
					
				case SCV_SPA_Id:
					setSCV_SPA_Id((Integer)value);
					break;
					
				case SCV_DLB_Id:
					setSCV_DLB_Id((Integer)value);
					break;
					
				// None, SCV_SDA_Id and SCV_SHQ_Id fall here and are dropped.
				default:
					break;
			}
		}
	}
	
	/**
	 * Nothing is shifted here, including a Date held in the value.
	 */
	@Override
	public void adjustTimes(long timeDiff)
	{
	}
	
}
