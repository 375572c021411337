/*
 * Holds one vehicle row (number, name, registration, external ids and an active flag) and converts
 * it to and from the SyncBase binary format. Tracked setters register changes by PropertyNumber
 * ordinal, and deserializeV2 routes incoming values through those setters. serializeV2 writes into
 * a private serializer that is copied out only when it has items. As an IResource, its id is the
 * inherited record id; it sorts by number, then name, then registration, and toString builds a
 * display label.
 */
package com.evvatro.driver.syncdata;

import android.text.TextUtils;

import com.evvatro.driver.IResource;

public class Vehicle extends SyncBase implements IResource
{
	/**
	 * Ordinals are the wire property numbers, so the order must stay fixed. VHC_Username and
	 * VHC_Password have no fields: deserializeV2 accepts and discards them, and serializeV2 never
	 * writes them.
	 */
	protected enum PropertyNumber
	{
		None,
		VHC_Number,
		VHC_Name,
		VHC_RegNo,
		VHC_ExternalId,
		VHC_ExternalSupplierId,
		VHC_Active,
		VHC_Username,
		VHC_Password
	}

	private String VHC_Number = "";
	private String VHC_Name = "";
	private String VHC_RegNo = "";
	private String VHC_ExternalId = "";
	private int VHC_ExternalSupplierId;
	/**
	 * VHC_Active starts true, matching the default serializeV2 passes for it; the other defaults
	 * are "" or 0.
	 */
	private boolean VHC_Active = true;
	public int VHC_Id;
	public int OFF_Id;

	@Override
	public void adjustTimes(long timeDiff)
	{
		// Nothing to do
	}

	@Override
	public int compareTo(SyncBase otherSyncBase)
	{
		// Throws ClassCastException when the other record is not a Vehicle. Plain String.compareTo
		// sorts numbers as text, so "10" comes before "9"; a tie on number falls to name, then to
		// registration.
		Vehicle vhc = (Vehicle) otherSyncBase;

		if (VHC_Number.equals(vhc.VHC_Number))
		{
			if (VHC_Name.equals(vhc.VHC_Name))
			{
				return VHC_RegNo.compareTo(vhc.VHC_RegNo);
			}
			else
			{
				return VHC_Name.compareTo(vhc.VHC_Name);
			}
		}
		else
		{
			return VHC_Number.compareTo(vhc.VHC_Number);
		}
	}

	@Override
	public Table getTable()
	{
		return Table.Vehicle;
	}

	public boolean getVHC_Active()
	{
		return VHC_Active;
	}

	public String getVHC_ExternalId()
	{
		return VHC_ExternalId;
	}

	public int getVHC_ExternalSupplierId()
	{
		return VHC_ExternalSupplierId;
	}

	public int getVHC_Id()
	{
		return _XXX_Id;
	}

	public String getVHC_Name()
	{
		return VHC_Name;
	}

	public String getVHC_Number()
	{
		return VHC_Number;
	}

	public String getVHC_RegNo()
	{
		return VHC_RegNo;
	}

	public void serializeV2(BinarySerializer serializer, SerializeMethod method, boolean wholeObject)
	{
		if (hasChanges(method, wholeObject))
		{
	        // Start a new serializer to hold all the data items for this table
	        BinarySerializer dataSerializer = new BinarySerializer();
	        
	        serializeV2StartTable(dataSerializer);
	        serializeV2BasicTableData(dataSerializer, wholeObject);
	
	        serializeV2Data(dataSerializer, PropertyNumber.VHC_Number.ordinal(), getVHC_Number(), "", wholeObject);

	        serializeV2Data(dataSerializer, PropertyNumber.VHC_Name.ordinal(), getVHC_Name(), "", wholeObject);

	        serializeV2Data(dataSerializer, PropertyNumber.VHC_RegNo.ordinal(), getVHC_RegNo(), "", wholeObject);

	        serializeV2Data(dataSerializer, PropertyNumber.VHC_ExternalId.ordinal(), getVHC_ExternalId(), "", wholeObject);

	        serializeV2Data(dataSerializer, PropertyNumber.VHC_ExternalSupplierId.ordinal(), getVHC_ExternalSupplierId(), 0, wholeObject);

	        serializeV2Data(dataSerializer, PropertyNumber.VHC_Active.ordinal(), getVHC_Active(), true, wholeObject);

            serializeChanges(dataSerializer, method);

	        serializeV2EndTable(dataSerializer);
	        
	        if (dataSerializer.getDataItemsSerialized() > 0)
	        {
	        	// If we have actual data that needs to be serialized, write it now.
	        	serializer.writeData(dataSerializer);
	        }
		}
	}

	public void setVHC_Active(boolean vHC_Active)
	{
		if (VHC_Active != vHC_Active)
		{
			registerChange(PropertyNumber.VHC_Active.ordinal(), vHC_Active);
			
			VHC_Active = vHC_Active;
			
			setDataChanged(true);
		}
	}

	public void setVHC_ExternalId(String vHC_ExternalId)
	{
		// Follows the same compare, register, assign, mark-changed order as the other setters; a
		// null current value always counts as a change.
		if (VHC_ExternalId == null || !VHC_ExternalId.equals(vHC_ExternalId))
		{
			registerChange(PropertyNumber.VHC_ExternalId.ordinal(), vHC_ExternalId);
			
			VHC_ExternalId = vHC_ExternalId;
			
			setDataChanged(true);
		}
	}

	public void setVHC_ExternalSupplierId(int vHC_ExternalSupplierId)
	{
		if (VHC_ExternalSupplierId != vHC_ExternalSupplierId)
		{
			registerChange(PropertyNumber.VHC_ExternalSupplierId.ordinal(), vHC_ExternalSupplierId);
			
			VHC_ExternalSupplierId = vHC_ExternalSupplierId;
			
			setDataChanged(true);
		}
	}

	public void setVHC_Id(int vHC_Id)
	{
		setXXX_Id(vHC_Id);
	}

	public void setVHC_Name(String vHC_Name)
	{
		if (VHC_Name == null || !VHC_Name.equals(vHC_Name))
		{
			registerChange(PropertyNumber.VHC_Name.ordinal(), vHC_Name);
			
			VHC_Name = vHC_Name;
			
			setDataChanged(true);
		}
	}
	public void setVHC_Number(String vHC_Number)
	{
		if (VHC_Number == null || !VHC_Number.equals(vHC_Number))
		{
			registerChange(PropertyNumber.VHC_Number.ordinal(), vHC_Number);
			
			VHC_Number = vHC_Number;
			
			setDataChanged(true);
		}
	}

	public void setVHC_RegNo(String vHC_RegNo)
	{
		if (VHC_RegNo == null || !VHC_RegNo.equals(vHC_RegNo))
		{
			registerChange(PropertyNumber.VHC_RegNo.ordinal(), vHC_RegNo);
			
			VHC_RegNo = vHC_RegNo;
			
			setDataChanged(true);
		}
	}

	@Override
	protected void deserializeV2(int dataPropertyNumber, Object value)
	{
		// Property numbers unknown to this version are ignored
		if (dataPropertyNumber >= PropertyNumber.values().length)
			return;

		// Values are cast to each setter's parameter type; the int and boolean setters unbox, so a
		// null value there throws NullPointerException.
		switch (PropertyNumber.values()[dataPropertyNumber])
		{
			case None:
				// This shouldn't happen, it means that we have an invalid property number assigned in the serialization format
				break;
				
			case VHC_Number:
				setVHC_Number((String) value);
				break;
			case VHC_Name:
				setVHC_Name((String) value);
				break;
			case VHC_RegNo:
				setVHC_RegNo((String) value);
				break;
			case VHC_ExternalId:
				setVHC_ExternalId((String) value);
				break;
			case VHC_ExternalSupplierId:
				setVHC_ExternalSupplierId((Integer) value);
				break;
			case VHC_Active:
				setVHC_Active((Boolean) value);
				break;
	
			case VHC_Password:
			case VHC_Username:
				// These properties are ignored
				break;
		}
	}

	@Override
	public int getId()
	{
		// Exposes the inherited record id, the same value getVHC_Id returns, as the IResource id.
		return this.getVHC_Id();
	}

	@Override
	public String toString()
	{
		// Name "Truck 7" with number "truck 7" gives "Truck 7", and an empty or null number also
		// gives just the name. Name "Truck 7" with number "T7" gives "Truck 7 (T7)". The name must
		// be non-null, because equalsIgnoreCase is called on it.
		if (this.getVHC_Name().equalsIgnoreCase(this.getVHC_Number()))
			return this.getVHC_Name();
		else if (TextUtils.isEmpty(this.getVHC_Number()))
			return this.getVHC_Name();
		else
			return this.getVHC_Name() + " (" + this.getVHC_Number() + ")";
	}
}
