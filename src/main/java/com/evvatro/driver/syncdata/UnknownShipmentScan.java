/*
 * Holds one scan record for the UnknownShipmentScan table (ids, two flags, freight bill, external
 * id, comment, log time and coordinates) and converts it to and from the SyncBase binary format.
 * Each tracked setter compares the new value with the stored one first. On a change it reports the
 * value under its PropertyNumber ordinal and marks the record changed. deserializeV2 feeds
 * incoming values through those same setters. serializeV2 writes the fields, keyed by the same
 * ordinals, into a private serializer and copies that to the caller only when it holds items;
 * adjustTimes shifts the log time once per record.
 */
package com.evvatro.driver.syncdata;

import com.evvatro.driver.data.ShipmentPodParent;
import com.evvatro.driver.utility.Util;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Holds its ShipmentPod by reference through the ShipmentPodParent getter and setter; the pod is
 * neither change-tracked nor serialized here.
 */
public class UnknownShipmentScan extends SyncBase implements ShipmentPodParent
{
	/**
	 * Ordinals are the property numbers on the wire: serializeV2 writes ordinal() and
	 * deserializeV2 maps a number back with values()[n]. Constants must therefore keep their
	 * order, and new ones go at the end; None takes 0, so no field uses that number.
	 */
	private enum PropertyNumber
	{
		None,
		USS_SHP_Id,
		USS_DST_Id,
		USS_HUB_Id,
		USS_RES_OFF_Id,
		USS_RES_Id,
		USS_VHC_OFF_Id,
		USS_VHC_Id,
		USS_Departure,
		USS_Undo,
		USS_FreightBill,
		USS_ExternalId,
		USS_LogTime,
		USS_Latitude,                                              
		USS_Longitude,
		USS_Comment
	}

	private ShipmentPod _ShipmentPod;
	protected boolean _USS_Undo;
	protected boolean _USS_Departure;
	protected int _USS_SHP_Id;
	protected int _USS_DST_Id;
	protected int _USS_HUB_Id;
	protected int _USS_RES_Id;
	protected int _USS_RES_OFF_Id;
	/**
	 * _USS_ACD_Id and _USS_ACD_OFF_Id have no PropertyNumber, so their setters only mark the
	 * record changed and serializeV2 never writes them.
	 */
	protected int _USS_ACD_Id;
	protected int _USS_ACD_OFF_Id;
	protected int _USS_VHC_Id;
	protected int _USS_VHC_OFF_Id;
	protected Date _USS_LogTime;
	protected BigDecimal _USS_Latitude, _USS_Longitude;
	/**
	 * Text fields start as "", the same default serializeV2 passes for them, while _USS_LogTime
	 * and both coordinates start as null.
	 */
	protected String _USS_FreightBill = "";
	protected String _USS_ExternalId = "";
	protected String _USS_Comment = "";

	@Override
	public void adjustTimes(long timeDiff)
	{
		// The inherited adjusted-times flag turns a second call into a no-op, so a clock offset is
		// never applied twice. The shifted time is stored through setUSS_LogTime and so is
		// registered as a change like any other edit.
		if (!hasAdjustedTimes())
		{
			setUSS_LogTime(Util.addMillisToDate(timeDiff, getUSS_LogTime()));
			setAdjustedTimes(true);
		}
	}	
	
	@Override
	public ShipmentPod getShipmentPod()
	{
		return _ShipmentPod;
	}

	@Override
	public Table getTable()
	{
		return Table.UnknownShipmentScan;
	}

	public BigDecimal getUSS_Latitude()
	{
		return _USS_Latitude;
	}

	public BigDecimal getUSS_Longitude()
	{
		return _USS_Longitude;
	}

	public int getUSS_ACD_Id()
	{
		return _USS_ACD_Id;
	}
	
	public int getUSS_ACD_OFF_Id()
	{
		return _USS_ACD_OFF_Id;
	}
	
	public boolean getUSS_Departure()
	{
		return _USS_Departure;
	}

	public int getUSS_DST_Id()
	{
		return _USS_DST_Id;
	}

	public String getUSS_ExternalId()
	{
		return _USS_ExternalId;
	}

	public String getUSS_FreightBill()
	{
		return _USS_FreightBill;
	}

	public String getUSS_Comment()
	{
		return _USS_Comment;
	}

	public int getUSS_HUB_Id()
	{
		return _USS_HUB_Id;
	}

	public int getUSS_Id()
	{
		// The record id is kept in the inherited _XXX_Id, not in a field of this class; setUSS_Id
		// writes it through setXXX_Id.
		return _XXX_Id;
	}

	public Date getUSS_LogTime()
	{
		return _USS_LogTime;
	}

	public int getUSS_RES_Id()
	{
		return _USS_RES_Id;
	}

	public int getUSS_RES_OFF_Id()
	{
		return _USS_RES_OFF_Id;
	}

	public int getUSS_SHP_Id()
	{
		return _USS_SHP_Id;
	}

	public boolean getUSS_Undo()
	{
		return _USS_Undo;
	}

	public int getUSS_VHC_Id()
	{
		return _USS_VHC_Id;
	}

	public int getUSS_VHC_OFF_Id()
	{
		return _USS_VHC_OFF_Id;
	}

	public void serializeV2(BinarySerializer serializer, SerializeMethod method, boolean wholeObject)
	{
		// Items are collected in a fresh dataSerializer first, so the caller's serializer receives
		// nothing for a record whose pass produces no data items.
		if (hasChanges(method, wholeObject))
		{
	        // Start a new serializer to hold all the data items for this table
	        BinarySerializer dataSerializer = new BinarySerializer();
	        
	        serializeV2StartTable(dataSerializer);
	        serializeV2BasicTableData(dataSerializer, wholeObject);

	        // Each item carries its ordinal and deserializeV2 dispatches on that number, so this
	        // write order need not match the enum order (Comment comes before LogTime, Longitude
	        // before Latitude). The fourth argument equals each field's starting value: 0, false
	        // or "".
	        serializeV2Data(dataSerializer, PropertyNumber.USS_SHP_Id.ordinal(), getUSS_SHP_Id(), 0, wholeObject);

	        serializeV2Data(dataSerializer, PropertyNumber.USS_DST_Id.ordinal(), getUSS_DST_Id(), 0, wholeObject);

	        serializeV2Data(dataSerializer, PropertyNumber.USS_HUB_Id.ordinal(), getUSS_HUB_Id(), 0, wholeObject);

	        serializeV2Data(dataSerializer, PropertyNumber.USS_RES_OFF_Id.ordinal(), getUSS_RES_OFF_Id(), 0, wholeObject);

	        serializeV2Data(dataSerializer, PropertyNumber.USS_RES_Id.ordinal(), getUSS_RES_Id(), 0, wholeObject);

	        serializeV2Data(dataSerializer, PropertyNumber.USS_VHC_OFF_Id.ordinal(), getUSS_VHC_OFF_Id(), 0, wholeObject);

	        serializeV2Data(dataSerializer, PropertyNumber.USS_VHC_Id.ordinal(), getUSS_VHC_Id(), 0, wholeObject);

	        serializeV2Data(dataSerializer, PropertyNumber.USS_Departure.ordinal(), getUSS_Departure(), false, wholeObject);

	        serializeV2Data(dataSerializer, PropertyNumber.USS_Undo.ordinal(), getUSS_Undo(), false, wholeObject);

	        serializeV2Data(dataSerializer, PropertyNumber.USS_FreightBill.ordinal(), getUSS_FreightBill(), "", wholeObject);

	        serializeV2Data(dataSerializer, PropertyNumber.USS_ExternalId.ordinal(), getUSS_ExternalId(), "", wholeObject);

	        serializeV2Data(dataSerializer, PropertyNumber.USS_Comment.ordinal(), getUSS_Comment(), "", wholeObject);

	        // LogTime is the only item written without a default value argument.
	        serializeV2Data(dataSerializer, PropertyNumber.USS_LogTime.ordinal(), getUSS_LogTime(), wholeObject);

	        serializeV2Data(dataSerializer, PropertyNumber.USS_Longitude.ordinal(), getUSS_Longitude(), BigDecimal.ZERO, wholeObject, true);

	        serializeV2Data(dataSerializer, PropertyNumber.USS_Latitude.ordinal(), getUSS_Latitude(), BigDecimal.ZERO, wholeObject, true);

            serializeChanges(dataSerializer, method);

	        serializeV2EndTable(dataSerializer);
	        
	        if (dataSerializer.getDataItemsSerialized() > 0)
	        {
	        	// If we have actual data that needs to be serialized, write it now.
	        	serializer.writeData(dataSerializer);
	        }
		}
	}

	@Override
	public void setShipmentPod(ShipmentPod shipmentPod)
	{
		_ShipmentPod = shipmentPod;
	}

	public void setUSS_Latitude(BigDecimal uSS_Latitude)
	{
		// BigDecimal.equals also compares scale, so going from 1.0 to 1.00 counts as a change and
		// is registered. A null current value always counts as a change, even when the new value
		// is null too.
		if (_USS_Latitude == null || !_USS_Latitude.equals(uSS_Latitude))
		{
			// The change is registered before the field is overwritten, and setDataChanged runs
			// last; every setter here that calls registerChange keeps this order.
			registerChange(PropertyNumber.USS_Latitude.ordinal(), uSS_Latitude);
			
			_USS_Latitude = uSS_Latitude;
			
			setDataChanged(true);
		}
	}

	public void setUSS_Longitude(BigDecimal uSS_Longitude)
	{
		if (_USS_Longitude == null || !_USS_Longitude.equals(uSS_Longitude))
		{
			registerChange(PropertyNumber.USS_Longitude.ordinal(), uSS_Longitude);
			
			_USS_Longitude = uSS_Longitude;
			
			setDataChanged(true);
		}
	}

	public void setUSS_ACD_Id(int uSS_ACD_Id)
	{
		if (_USS_ACD_Id != uSS_ACD_Id)
		{
			_USS_ACD_Id = uSS_ACD_Id;
			setDataChanged(true);
		}
	}
	
	public void setUSS_ACD_OFF_Id(int uSS_ACD_OFF_Id)
	{
		if (_USS_ACD_OFF_Id != uSS_ACD_OFF_Id)
		{
			_USS_ACD_OFF_Id = uSS_ACD_OFF_Id;
			setDataChanged(true);
		}
	}
	
	public void setUSS_Departure(boolean uSS_Departure)
	{
		if (_USS_Departure != uSS_Departure)
		{
			registerChange(PropertyNumber.USS_Departure.ordinal(), uSS_Departure);
			
			_USS_Departure = uSS_Departure;
			
			setDataChanged(true);
		}
	}

	public void setUSS_DST_Id(int uSS_DST_Id)
	{
		if (_USS_DST_Id != uSS_DST_Id)
		{
			registerChange(PropertyNumber.USS_DST_Id.ordinal(), uSS_DST_Id);
			
			_USS_DST_Id = uSS_DST_Id;
			
			setDataChanged(true);
		}
	}

	public void setUSS_ExternalId(String uSS_ExternalId)
	{
		// Equal strings, such as "" replaced by "", are skipped. A null current value always
		// counts as a change, so setting null twice registers twice.
		if (_USS_ExternalId == null || !_USS_ExternalId.equals(uSS_ExternalId))
		{
			registerChange(PropertyNumber.USS_ExternalId.ordinal(), uSS_ExternalId);
			
			_USS_ExternalId = uSS_ExternalId;
			
			setDataChanged(true);
		}
	}

	public void setUSS_FreightBill(String uSS_FreightBill)
	{
		if (_USS_FreightBill == null || !_USS_FreightBill.equals(uSS_FreightBill))
		{
			registerChange(PropertyNumber.USS_FreightBill.ordinal(), uSS_FreightBill);
			
			_USS_FreightBill = uSS_FreightBill;
			
			setDataChanged(true);
		}
	}

	public void setUSS_Comment(String uSS_Comment)
	{
		if (_USS_Comment == null || !_USS_Comment.equals(uSS_Comment))
		{
			registerChange(PropertyNumber.USS_Comment.ordinal(), uSS_Comment);
			
			_USS_Comment = uSS_Comment;
			
			setDataChanged(true);
		}
	}

	public void setUSS_HUB_Id(int uSS_HUB_Id)
	{
		if (_USS_HUB_Id != uSS_HUB_Id)
		{
			registerChange(PropertyNumber.USS_HUB_Id.ordinal(), uSS_HUB_Id);
			
			_USS_HUB_Id = uSS_HUB_Id;
			
			setDataChanged(true);
		}
	}

	public void setUSS_Id(int uSS_Id)
	{
		setXXX_Id(uSS_Id);
	}

	public void setUSS_LogTime(Date uSS_LogTime)
	{
		// Date.equals compares the millisecond instant, so a different Date object holding the
		// same time is not registered.
		if (_USS_LogTime == null || !_USS_LogTime.equals(uSS_LogTime))
		{
			registerChange(PropertyNumber.USS_LogTime.ordinal(), uSS_LogTime);
			
			_USS_LogTime = uSS_LogTime;
			
			setDataChanged(true);
		}
	}

	public void setUSS_RES_Id(int uSS_RES_Id)
	{
		if (_USS_RES_Id != uSS_RES_Id)
		{
			registerChange(PropertyNumber.USS_RES_Id.ordinal(), uSS_RES_Id);
			
			_USS_RES_Id = uSS_RES_Id;
			
			setDataChanged(true);
		}
	}

	public void setUSS_RES_OFF_Id(int uSS_RES_OFF_Id)
	{
		if (_USS_RES_OFF_Id != uSS_RES_OFF_Id)
		{
			registerChange(PropertyNumber.USS_RES_OFF_Id.ordinal(), uSS_RES_OFF_Id);
			
			_USS_RES_OFF_Id = uSS_RES_OFF_Id;
			
			setDataChanged(true);
		}
	}

	public void setUSS_SHP_Id(int uSS_SHP_Id)
	{
		if (_USS_SHP_Id != uSS_SHP_Id)
		{
			registerChange(PropertyNumber.USS_SHP_Id.ordinal(), uSS_SHP_Id);
			
			_USS_SHP_Id = uSS_SHP_Id;
			
			setDataChanged(true);
		}
	}

	public void setUSS_Undo(boolean uSS_Undo)
	{
		if (_USS_Undo != uSS_Undo)
		{
			registerChange(PropertyNumber.USS_Undo.ordinal(), uSS_Undo);
			
			_USS_Undo = uSS_Undo;
			
			setDataChanged(true);
		}
	}

	public void setUSS_VHC_Id(int uSS_VHC_Id)
	{
		if (_USS_VHC_Id != uSS_VHC_Id)
		{
			registerChange(PropertyNumber.USS_VHC_Id.ordinal(), uSS_VHC_Id);
			
			_USS_VHC_Id = uSS_VHC_Id;
			
			setDataChanged(true);
		}
	}

	public void setUSS_VHC_OFF_Id(int uSS_VHC_OFF_Id)
	{
		if (_USS_VHC_OFF_Id != uSS_VHC_OFF_Id)
		{
			registerChange(PropertyNumber.USS_VHC_OFF_Id.ordinal(), uSS_VHC_OFF_Id);
			
			_USS_VHC_OFF_Id = uSS_VHC_OFF_Id;
			
			setDataChanged(true);
		}
	}

	@Override
	protected void deserializeV2(int dataPropertyNumber, Object value)
	{
		// Property numbers unknown to this version are ignored
		if (dataPropertyNumber >= PropertyNumber.values().length)
			return;

		// Values are cast to each setter's parameter type. The int and boolean setters unbox, so a
		// null Integer or Boolean throws NullPointerException, and a value of another type throws
		// ClassCastException.
		switch (PropertyNumber.values()[dataPropertyNumber])
		{
			case None:
				// This shouldn't happen, it means that we have an invalid property number assigned in the serialization format
				break;
				
			case USS_SHP_Id:
				setUSS_SHP_Id((Integer)value);
				break;
			case USS_DST_Id:
				setUSS_DST_Id((Integer)value);
				break;
			case USS_HUB_Id:
				setUSS_HUB_Id((Integer)value);
				break;
			case USS_RES_OFF_Id:
				setUSS_RES_OFF_Id((Integer)value);
				break;
			case USS_RES_Id:
				setUSS_RES_Id((Integer)value);
				break;
			case USS_VHC_OFF_Id:
				setUSS_VHC_OFF_Id((Integer)value);
				break;
			case USS_VHC_Id:
				setUSS_VHC_Id((Integer)value);
				break;
			case USS_Departure:
				setUSS_Departure((Boolean)value);
				break;
			case USS_Undo:
				setUSS_Undo((Boolean)value);
				break;
			case USS_FreightBill:
				setUSS_FreightBill((String)value);
				break;
			case USS_ExternalId:
				setUSS_ExternalId((String)value);
				break;
			case USS_LogTime:
				// Unlike the other properties, the log time goes through Util.newNullDateIfNull
				// instead of a direct cast.
				setUSS_LogTime(Util.newNullDateIfNull(value));
				break;
			case USS_Longitude:
				setUSS_Longitude((BigDecimal)value);
				break;
			case USS_Latitude:
				setUSS_Latitude((BigDecimal)value);
				break;
			case USS_Comment:
				setUSS_Comment((String)value);
				break;
		}
	}
}
