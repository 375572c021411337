/*
 * Models one recorded shipment damage as a syncable record: ids, comment, image, external
 * references, flags and coordinates, plus lists of attachment and package children. Each setter
 * stores a value only when it differs, records the change under its PropertyNumber ordinal and
 * marks the object dirty. serializeV2 writes the table, its children and every numbered property
 * into a nested serializer, and deserializeV2 maps incoming codes back to the same setters. Child
 * records arrive through deserializeV2GetOrCreateChildObject, which finds or creates a child by
 * key, and then deserializeV2AddChildObject, which attaches new ones.
 */
package com.evvatro.driver.syncdata;

import android.text.TextUtils;

import com.evvatro.driver.Annotations;
import com.evvatro.driver.data.ObjectListWithParent;
import com.evvatro.driver.data.ShipmentParent;
import com.evvatro.driver.data.ShipmentPodParent;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ShipmentDamage extends SyncBase implements ShipmentParent, ShipmentPodParent
{
	/**
	 * Ordinals are the property codes used both when writing in serializeV2 and when reading in
	 * deserializeV2, and None holds ordinal 0, so SDA_SHI_Id is code 1. Inserting or reordering
	 * entries shifts every later code on both sides.
	 */
	private enum PropertyNumber
	{
		None,
		SDA_SHI_Id,
		SDA_SPA_Id,
		SDA_SHP_Id,
		SDA_DDT_Id,
		SDA_RES_OFF_Id,
		SDA_RES_Id,
		SDA_VHC_OFF_Id,
		SDA_VHC_Id,
		SDA_Comment,
		SDA_ExternalId,
		SDA_ExternalShipmentId,
		SDA_ExternalPackageId,
		SDA_Active,
		SDA_Image,
		SDA_ExternalIdRequest,
		SDA_DAE_Id,
		SDA_DAR_Id,
		SDA_DDT_AvailableInMobile,
		SDA_DDT_AvailableInTerminalApp,
		SDA_Latitude,
		SDA_Longitude
	}


	/**
	 * The primary id lives in the base class field _XXX_Id; this pair only exposes it under this
	 * table's prefix.
	 */
	public int getSDA_Id()
	{
		return _XXX_Id;
	}
	public void setSDA_Id(int value)
	{
		setXXX_Id(value);
	}

	protected int _SDA_SHI_Id;
	public int getSDA_SHI_Id()
	{
		return _SDA_SHI_Id;
	}
	/**
	 * Each int setter in this class follows one pattern: an equal value is ignored, so repeated
	 * assignment leaves the change list and the dirty flag untouched, and a new value is
	 * registered before the field is overwritten.
	 */
	public void setSDA_SHI_Id(int value)
	{
		if (_SDA_SHI_Id != value)
		{
			registerChange(PropertyNumber.SDA_SHI_Id.ordinal(), value);
			_SDA_SHI_Id = value;
			setDataChanged(true);
		}
	}

	protected int _SDA_SPA_Id;
	public int getSDA_SPA_Id()
	{
		return _SDA_SPA_Id;
	}
	public void setSDA_SPA_Id(int value)
	{
		if (_SDA_SPA_Id != value)
		{
			registerChange(PropertyNumber.SDA_SPA_Id.ordinal(), value);
			_SDA_SPA_Id = value;
			setDataChanged(true);
		}
	}

	protected int _SDA_SHP_Id;
	public int getSDA_SHP_Id()
	{
		return _SDA_SHP_Id;
	}
	public void setSDA_SHP_Id(int value)
	{
		if (_SDA_SHP_Id != value)
		{
			registerChange(PropertyNumber.SDA_SHP_Id.ordinal(), value);
			_SDA_SHP_Id = value;
			setDataChanged(true);
		}
	}

	/**
	 * The annotation names getDamageName and setDamageType as strings, so renaming those methods
	 * means updating these attribute values as well; the same holds for the event and reason
	 * properties below.
	 */
	@Annotations.ChangeableProperty(order = 1, isEditable = false, isRequired = true, resourceId = "type", getterMethodName="getDamageName", setterMethodName="setDamageType", setterMethodType=DefaultDamageType.class, optionsList="DataContainer.getDefaultDamageTypeActiveItems", ChangeType = ShipmentChangeValue.CET_ChangeElementType.DAM_DAT_Id)
	protected int _SDA_DDT_Id;
	public int getSDA_DDT_Id()
	{
		return _SDA_DDT_Id;
	}
	public void setSDA_DDT_Id(int value)
	{
		if (_SDA_DDT_Id != value)
		{
			registerChange(PropertyNumber.SDA_DDT_Id.ordinal(),value);
			_SDA_DDT_Id = value;
			setDataChanged(true);
		}
	}

	@Annotations.ChangeableProperty(order = 2, isEditable = false, isRequired = false, resourceId = "event", getterMethodName="getDamageEventName", setterMethodName="setDamageEvent", setterMethodType=DamageEvent.class, optionsList="DataContainer.getDamageEvents", ChangeType = ShipmentChangeValue.CET_ChangeElementType.DAM_DAE_Id)
	protected int _SDA_DAE_Id;
	public int getSDA_DAE_Id()
	{
		return _SDA_DAE_Id;
	}
	public void setSDA_DAE_Id(int value)
	{
		if (_SDA_DAE_Id != value)
		{
			registerChange(PropertyNumber.SDA_DAE_Id.ordinal(),value);
			_SDA_DAE_Id = value;
			setDataChanged(true);
		}
	}

	@Annotations.ChangeableProperty(order = 3, isEditable = false, isRequired = false, resourceId = "reason", getterMethodName="getDamageReasonName", setterMethodName="setDamageReason", setterMethodType=DamageReason.class, optionsList="DataContainer.getDamageReasons", ChangeType = ShipmentChangeValue.CET_ChangeElementType.DAM_DAR_Id)
	protected int _SDA_DAR_Id;
	public int getSDA_DAR_Id()
	{
		return _SDA_DAR_Id;
	}
	public void setSDA_DAR_Id(int value)
	{
		if (_SDA_DAR_Id != value)
		{
			registerChange(PropertyNumber.SDA_DAR_Id.ordinal(),value);
			_SDA_DAR_Id = value;
			setDataChanged(true);
		}
	}

	@Annotations.ChangeableProperty(order = 4, isEditable = false, resourceId = "comment", maxLength = 1000, ChangeType = ShipmentChangeValue.CET_ChangeElementType.DAM_Comment)
	protected String _SDA_Comment = "";
	public String getSDA_Comment()
	{
		return _SDA_Comment;
	}
	/**
	 * The change is registered whenever the stored comment is null, and also when value is null
	 * and the stored one is not, because equals then returns false.
	 */
	public void setSDA_Comment(String value)
	{
		if (_SDA_Comment == null || !_SDA_Comment.equals(value))
		{
			registerChange(PropertyNumber.SDA_Comment.ordinal(), value);
			_SDA_Comment = value;
			setDataChanged(true);
		}
	}

	@Annotations.ChangeableProperty(order = 5, isEditable = false, isImage = true, resourceId = "image", ChangeType = ShipmentChangeValue.CET_ChangeElementType.DAM_DEA_Id)
	protected byte[] _SDA_Image;
	public byte[] getSDA_Image()
	{
		return _SDA_Image;
	}
	/**
	 * Arrays inherit equals from Object, so this compares references: passing a new array with the
	 * same bytes still registers a change and marks the object dirty.
	 */
	public void setSDA_Image(byte[] value)
	{
		if (_SDA_Image != null && _SDA_Image.equals(value))
			return;
		registerChange(PropertyNumber.SDA_Image.ordinal(),value);
		_SDA_Image = value;
		setDataChanged(true);
	}

	protected String _SDA_ExternalId = "";
	public String getSDA_ExternalId()
	{
		return _SDA_ExternalId;
	}
	public void setSDA_ExternalId(String value)
	{
		if (_SDA_ExternalId == null || !_SDA_ExternalId.equals(value))
		{
			registerChange(PropertyNumber.SDA_ExternalId.ordinal(), value);
			_SDA_ExternalId = value;
			setDataChanged(true);
		}
	}

	protected String _SDA_ExternalIdRequest = "";
	public String getSDA_ExternalIdRequest()
	{
		return _SDA_ExternalIdRequest;
	}
	public void setSDA_ExternalIdRequest(String value)
	{
		if (_SDA_ExternalIdRequest == null || !_SDA_ExternalIdRequest.equals(value))
		{
			registerChange(PropertyNumber.SDA_ExternalIdRequest.ordinal(), value);
			_SDA_ExternalIdRequest = value;
			setDataChanged(true);
		}
	}

	protected String _SDA_ExternalShipmentId = "";
	public String getSDA_ExternalShipmentId()
	{
		return _SDA_ExternalShipmentId;
	}
	public void setSDA_ExternalShipmentId(String value)
	{
		if (_SDA_ExternalShipmentId == null || !_SDA_ExternalShipmentId.equals(value))
		{
			registerChange(PropertyNumber.SDA_ExternalShipmentId.ordinal(), value);
			_SDA_ExternalShipmentId = value;
			setDataChanged(true);
		}
	}

	protected String _SDA_ExternalPackageId = "";
	public String getSDA_ExternalPackageId()
	{
		return _SDA_ExternalPackageId;
	}
	public void setSDA_ExternalPackageId(String value)
	{
		if (_SDA_ExternalPackageId == null || !_SDA_ExternalPackageId.equals(value))
		{
			registerChange(PropertyNumber.SDA_ExternalPackageId.ordinal(), value);
			_SDA_ExternalPackageId = value;
			setDataChanged(true);
		}
	}

	/**
	 * Starts true, matching the Boolean.TRUE default that serializeV2 passes for this property;
	 * the two availability flags below pair with Boolean.TRUE the same way.
	 */
	protected boolean _SDA_Active = true;
	public boolean getSDA_Active()
	{
		return _SDA_Active;
	}
	public void setSDA_Active(boolean value)
	{
		if (_SDA_Active != value)
		{
			registerChange(PropertyNumber.SDA_Active.ordinal(), value);
			_SDA_Active = value;
			setDataChanged(true);
		}
	}

	protected boolean _SDA_DDT_AvailableInMobile = true;
	public boolean getSDA_DDT_AvailableInMobile()
	{
		return _SDA_DDT_AvailableInMobile;
	}
	public void setSDA_DDT_AvailableInMobile(boolean value)
	{
		if (_SDA_DDT_AvailableInMobile != value)
		{
			registerChange(PropertyNumber.SDA_DDT_AvailableInMobile.ordinal(), value);
			_SDA_DDT_AvailableInMobile = value;
			setDataChanged(true);
		}
	}

	protected boolean _SDA_DDT_AvailableInTerminalApp = true;
	public boolean getSDA_DDT_AvailableInTerminalApp()
	{
		return _SDA_DDT_AvailableInTerminalApp;
	}
	public void setSDA_DDT_AvailableInTerminalApp(boolean value)
	{
		if (_SDA_DDT_AvailableInTerminalApp != value)
		{
			registerChange(PropertyNumber.SDA_DDT_AvailableInTerminalApp.ordinal(), value);
			_SDA_DDT_AvailableInTerminalApp = value;
			setDataChanged(true);
		}
	}

	protected BigDecimal _SDA_Longitude;
	public BigDecimal getSDA_Longitude()
	{
		return _SDA_Longitude;
	}
	/**
	 * BigDecimal.equals also compares scale, so changing 1.0 to 1.00 counts as a change here even
	 * though the numbers are equal. A null current value always leads to registration.
	 */
	public void setSDA_Longitude(BigDecimal value)
	{
		if (_SDA_Longitude != null && _SDA_Longitude.equals(value))
			return;
		registerChange(PropertyNumber.SDA_Longitude.ordinal(),value);
		_SDA_Longitude = value;
		setDataChanged(true);
	}

	protected BigDecimal _SDA_Latitude;
	public BigDecimal getSDA_Latitude()
	{
		return _SDA_Latitude;
	}
	public void setSDA_Latitude(BigDecimal value)
	{
		if (_SDA_Latitude != null && _SDA_Latitude.equals(value))
			return;
		registerChange(PropertyNumber.SDA_Latitude.ordinal(),value);
		_SDA_Latitude = value;
		setDataChanged(true);
	}


	protected int _SDA_RES_Id;
	public int getSDA_RES_Id()
	{
		return _SDA_RES_Id;
	}
	public void setSDA_RES_Id(int value)
	{
		if (_SDA_RES_Id != value)
		{
			registerChange(PropertyNumber.SDA_RES_Id.ordinal(), value);
			_SDA_RES_Id = value;
			setDataChanged(true);
		}
	}

	protected int _SDA_RES_OFF_Id;
	public int getSDA_RES_OFF_Id()
	{
		return _SDA_RES_OFF_Id;
	}
	public void setSDA_RES_OFF_Id(int value)
	{
		if (_SDA_RES_OFF_Id != value)
		{
			registerChange(PropertyNumber.SDA_RES_OFF_Id.ordinal(), value);
			_SDA_RES_OFF_Id = value;
			setDataChanged(true);
		}
	}

	/**
	 * Has no PropertyNumber entry, so its setter only marks the object dirty without registering a
	 * change, and serializeV2 and deserializeV2 never carry it; the same applies to
	 * _SDA_ACD_OFF_Id.
	 */
	protected int _SDA_ACD_Id;
	public int getSDA_ACD_Id()
	{
		return _SDA_ACD_Id;
	}
	public void setSDA_ACD_Id(int value)
	{
		if (_SDA_ACD_Id != value)
		{
			_SDA_ACD_Id = value;
			setDataChanged(true);
		}
	}

	protected int _SDA_ACD_OFF_Id;
	public int getSDA_ACD_OFF_Id()
	{
		return _SDA_ACD_OFF_Id;
	}
	public void setSDA_ACD_OFF_Id(int value)
	{
		if (_SDA_ACD_OFF_Id != value)
		{
			_SDA_ACD_OFF_Id = value;
			setDataChanged(true);
		}
	}

	protected int _SDA_VHC_Id;
	public int getSDA_VHC_Id()
	{
		return _SDA_VHC_Id;
	}
	public void setSDA_VHC_Id(int value)
	{
		if (_SDA_VHC_Id != value)
		{
			registerChange(PropertyNumber.SDA_VHC_Id.ordinal(), value);
			_SDA_VHC_Id = value;
			setDataChanged(true);
		}
	}

	protected int _SDA_VHC_OFF_Id;
	public int getSDA_VHC_OFF_Id()
	{
		return _SDA_VHC_OFF_Id;
	}
	public void setSDA_VHC_OFF_Id(int value)
	{
		if (_SDA_VHC_OFF_Id != value)
		{
			registerChange(PropertyNumber.SDA_VHC_OFF_Id.ordinal(), value);
			_SDA_VHC_OFF_Id = value;
			setDataChanged(true);
		}
	}


	@Override
	public SyncBase.Table getTable()
	{
		return SyncBase.Table.ShipmentDamage;
	}

	/**
	 * Both child lists are created with this object as their parent, and serializeV2, getChanges
	 * and the child deserialization methods all walk them.
	 */
	public ObjectListWithParent<DamageAttachment, SyncBase> DamageAttachments = new ObjectListWithParent<>(DamageAttachment.class, this);
	public ObjectListWithParent<ShipmentDamagePackage, SyncBase> DamagePackages = new ObjectListWithParent<>(ShipmentDamagePackage.class, this);


	/**
	 * Returns at once when hasChanges reports nothing for this method and mode. Otherwise
	 * everything goes into a fresh BinarySerializer that is copied into the caller's only if it
	 * ended up holding at least one data item, so an empty table block is never emitted.
	 */
	public void serializeV2(BinarySerializer binarySerializer, SerializeMethod iSerializeMethod, boolean wholeObject)
	{
		if (!this.hasChanges(iSerializeMethod, wholeObject))
			return;

		BinarySerializer bs = new BinarySerializer();
		serializeV2StartTable(bs);

		serializeV2BasicTableData(bs, wholeObject);

		// Children are serialized inside this table's start and end markers, ahead of this
		// record's own properties.
		for (DamageAttachment damageAttachment : DamageAttachments)
		{
			damageAttachment.serializeV2(bs, iSerializeMethod, wholeObject);
		}

		for (ShipmentDamagePackage damagePackage :  DamagePackages)
		{
			damagePackage.serializeV2(bs, iSerializeMethod, wholeObject);
		}

		// Each property is written with its code and the default value used for its type: 0 for
		// ids, "" for strings, Boolean.TRUE for flags and BigDecimal.ZERO for coordinates; the
		// coordinate calls pass one more flag.
		serializeV2Data(bs, PropertyNumber.SDA_SHI_Id.ordinal(), getSDA_SHI_Id(), 0, wholeObject);
		serializeV2Data(bs, PropertyNumber.SDA_SPA_Id.ordinal(), getSDA_SPA_Id(), 0, wholeObject);
		serializeV2Data(bs, PropertyNumber.SDA_SHP_Id.ordinal(), getSDA_SHP_Id(), 0, wholeObject);
		serializeV2Data(bs, PropertyNumber.SDA_DDT_Id.ordinal(), getSDA_DDT_Id(), 0, wholeObject);
		serializeV2Data(bs, PropertyNumber.SDA_DAE_Id.ordinal(), getSDA_DAE_Id(), 0, wholeObject);
		serializeV2Data(bs, PropertyNumber.SDA_DAR_Id.ordinal(), getSDA_DAR_Id(), 0, wholeObject);
		serializeV2Data(bs, PropertyNumber.SDA_RES_OFF_Id.ordinal(), getSDA_RES_OFF_Id(), 0, wholeObject);
		serializeV2Data(bs, PropertyNumber.SDA_RES_Id.ordinal(), getSDA_RES_Id(), 0, wholeObject);
		serializeV2Data(bs, PropertyNumber.SDA_VHC_OFF_Id.ordinal(), getSDA_VHC_OFF_Id(), 0, wholeObject);
		serializeV2Data(bs, PropertyNumber.SDA_VHC_Id.ordinal(), getSDA_VHC_Id(), 0, wholeObject);

		serializeV2Data(bs, PropertyNumber.SDA_Comment.ordinal(), getSDA_Comment(), "", wholeObject);
		serializeV2Data(bs, PropertyNumber.SDA_ExternalId.ordinal(), getSDA_ExternalId(), "", wholeObject);
		serializeV2Data(bs, PropertyNumber.SDA_ExternalIdRequest.ordinal(), getSDA_ExternalIdRequest(), "", wholeObject);
		serializeV2Data(bs, PropertyNumber.SDA_ExternalShipmentId.ordinal(), getSDA_ExternalShipmentId(), "", wholeObject);
		serializeV2Data(bs, PropertyNumber.SDA_ExternalPackageId.ordinal(), getSDA_ExternalPackageId(), "", wholeObject);
		serializeV2Data(bs, PropertyNumber.SDA_Active.ordinal(), Boolean.valueOf(getSDA_Active()), Boolean.TRUE, wholeObject);
		serializeV2Data(bs, PropertyNumber.SDA_DDT_AvailableInMobile.ordinal(), Boolean.valueOf(getSDA_DDT_AvailableInMobile()), Boolean.TRUE, wholeObject);
		serializeV2Data(bs, PropertyNumber.SDA_DDT_AvailableInTerminalApp.ordinal(), Boolean.valueOf(getSDA_DDT_AvailableInTerminalApp()), Boolean.TRUE, wholeObject);
		serializeV2Data(bs, PropertyNumber.SDA_Longitude.ordinal(), getSDA_Longitude(), BigDecimal.ZERO, wholeObject, true);
		serializeV2Data(bs, PropertyNumber.SDA_Latitude.ordinal(), getSDA_Latitude(), BigDecimal.ZERO, wholeObject, true);

		// Pending change records are appended after the property values and before the table is
		// closed.
		serializeChanges(bs, iSerializeMethod);

		serializeV2EndTable(bs);

		if (bs.getDataItemsSerialized() > 0)
			binarySerializer.writeData(bs);
	}

	
	
	/**
	 * Link to the owning shipment; it is not serialized, only set by the constructor or
	 * setShipment.
	 */
	private Shipment _mShipment;

	
	/**
	 * Fields are assigned directly rather than through their setters, so no changes are registered
	 * and the dirty flag is not set by construction. The id is written to the base-class field
	 * _OFF_Id.
	 */
	public ShipmentDamage(int inOffId, Shipment shipment, int damageType, int damageEvent, int damageReason, byte[] image, String damageComment)
	{
		this();

		_OFF_Id = inOffId;
		_mShipment = shipment;
		_SDA_DDT_Id = damageType;
		_SDA_DAE_Id = damageEvent;
		_SDA_DAR_Id = damageReason;
		_SDA_Image = image;
		_SDA_Comment = damageComment;

	}

	public ShipmentDamage()
	{
	}

	/**
	 * Only a damage with no external id can count as rejected: TextUtils.isEmpty is true for both
	 * null and "". The scan stops at the first handled ShipmentChange whose damage id equals this
	 * record's id, so with external id "" and a handled change for damage 7, a record with id 7
	 * returns true. Any record with a non-empty external id returns false without looking at the
	 * container.
	 */
	public boolean getSPI_SDA_Rejected(DataContainer dataContainer)
	{
		boolean huShipmentDamagesRejected = false;
		if (TextUtils.isEmpty(_SDA_ExternalId))
		{
			for (ShipmentChange shipmentChange : dataContainer.getShipmentChanges())
			{
				if (shipmentChange.getSCH_Handled() && shipmentChange.getSCH_DAM_Id() == getSDA_Id())

				{
					huShipmentDamagesRejected = true;
					break;
				}
			}
		}
		
		return huShipmentDamagesRejected;
	}
	
	@Override
	public Shipment getShipment()
	{
		return _mShipment;
	}
	
	@Override
	public void setShipment(Shipment shipment)
	{
		_mShipment = shipment;
	}
	

	private ShipmentPod _mShipmentPod;
	@Override
	public ShipmentPod getShipmentPod()
	{
		return _mShipmentPod;
	}
	@Override
	public void setShipmentPod(ShipmentPod podActivity)
	{
		_mShipmentPod = podActivity;
	}

	@Override
	protected void deserializeV2(int iCode, Object iValue)
	{
		// Codes at or beyond the enum's length are ignored rather than indexing past values();
		// codes with no case, such as None, fall through the switch without effect.
		if (iCode < PropertyNumber.values().length)
		{
			switch (PropertyNumber.values()[iCode])
			{
			case SDA_SHI_Id:
				// Casts assume the serializer delivers boxed Integer, String, Boolean, BigDecimal
				// or byte[] matching each property; a null Integer or Boolean would fail on
				// unboxing. Values go through the setters, so applying incoming data also
				// registers changes and marks the object dirty.
				setSDA_SHI_Id((Integer) iValue);
				break;
			case SDA_SPA_Id:
				setSDA_SPA_Id((Integer) iValue);
				break;
			case SDA_SHP_Id:
				setSDA_SHP_Id((Integer) iValue);
				break;
			case SDA_DDT_Id:
				setSDA_DDT_Id((Integer) iValue);
				break;
			case SDA_DAE_Id:
				setSDA_DAE_Id((Integer) iValue);
				break;
			case SDA_DAR_Id:
				setSDA_DAR_Id((Integer) iValue);
				break;
			case SDA_RES_OFF_Id:
				setSDA_RES_OFF_Id((Integer) iValue);
				break;
			case SDA_RES_Id:
				setSDA_RES_Id((Integer) iValue);
				break;
			case SDA_VHC_OFF_Id:
				setSDA_VHC_OFF_Id((Integer) iValue);
				break;
			case SDA_VHC_Id:
				setSDA_VHC_Id((Integer) iValue);
				break;
			case SDA_Image:
				setSDA_Image((byte[]) iValue);
				break;
			case SDA_Comment:
				setSDA_Comment((String) iValue);
				break;
			case SDA_ExternalId:
				setSDA_ExternalId((String) iValue);
				break;
			case SDA_ExternalIdRequest:
				setSDA_ExternalIdRequest((String) iValue);
				break;
			case SDA_ExternalShipmentId:
				setSDA_ExternalShipmentId((String) iValue);
				break;
			case SDA_ExternalPackageId:
				setSDA_ExternalPackageId((String) iValue);
				break;
			case SDA_Active:
				setSDA_Active((Boolean) iValue);
				break;
			case SDA_DDT_AvailableInMobile:
				setSDA_DDT_AvailableInMobile((Boolean) iValue);
				break;
			case SDA_DDT_AvailableInTerminalApp:
				setSDA_DDT_AvailableInTerminalApp((Boolean) iValue);
				break;
				case SDA_Longitude:
					setSDA_Longitude((BigDecimal) iValue);
					break;
				case SDA_Latitude:
					setSDA_Latitude((BigDecimal) iValue);
					break;
			}
		}
	}


	/**
	 * A child that the lookup already found in a list is reported back with true and not added
	 * again. A new child is appended to the list matching its type and flagged as existing, so a
	 * repeated call for the same TableData takes the early return. New children of either type
	 * return false.
	 */
	protected boolean deserializeV2AddChildObject(TableData pTableData, SyncBase pSyncBase, SerializeMethod pMethod, ArrayList<SyncBase> iParentList)
	{
		if(pTableData.getExists())
			return true;

		if (pSyncBase instanceof DamageAttachment)
		{
			DamageAttachments.add((DamageAttachment) pSyncBase);
			pTableData.setExists(true);
		}
		if (pSyncBase instanceof ShipmentDamagePackage)
		{
			DamagePackages.add((ShipmentDamagePackage) pSyncBase);
			pTableData.setExists(true);
		}

		return false;
	}


	/**
	 * Looks up an existing child by key in the list for the incoming table and marks the TableData
	 * as existing, or builds an unattached child with its identity taken from the key and marks it
	 * as not existing; deserializeV2AddChildObject later attaches it. Tables other than these two
	 * yield null.
	 */
	@Override
	protected SyncBase deserializeV2GetOrCreateChildObject(TableData pTableData, int pParent_OFF_Id, int pParent_XXX_Id)
	{
		switch (pTableData.getTable())
		{
			case DamageAttachment:
				if (DamageAttachments.contains(fromKey(pTableData.getKey())))
				{
					pTableData.setExists(true);
					return DamageAttachments.get(pTableData.getKey());
				}
				else
				{
					pTableData.setExists(false);
					DamageAttachment damageAttachment = new DamageAttachment();
					// Only new attachments receive the parent's OFF and XXX ids as their reference
					// back to this damage; new packages get their identity from the key alone.
					damageAttachment.setIdentityFromKey(pTableData.getKey());
					damageAttachment.setDAA_ACD_OFF_Id(pParent_OFF_Id);
					damageAttachment.setDAA_ACD_Id(pParent_XXX_Id);
					return damageAttachment;
				}
			case ShipmentDamagePackage:
				if (DamagePackages.contains(fromKey(pTableData.getKey())))
				{
					pTableData.setExists(true);
					return DamagePackages.get(pTableData.getKey());
				}
				else
				{
					pTableData.setExists(false);
					ShipmentDamagePackage damagePackage = new ShipmentDamagePackage(0);
					damagePackage.setIdentityFromKey(pTableData.getKey());
					return damagePackage;
				}
		}
		return null;
	}


	/**
	 * The record's own changes always come first; changes from attachments and packages are
	 * appended only when iNotHandledOnly is true, so a call with false returns this record's
	 * changes alone.
	 */
	@Override
	public List<DataChange> getChanges(TypeOfChanges iTypeOfChanges, boolean iNotHandledOnly)
	{
		List<DataChange> lChanges = new ArrayList<DataChange>();
		lChanges.addAll(super.getChanges(iTypeOfChanges,iNotHandledOnly));
		if (iNotHandledOnly)
		{
			for (DamageAttachment child : DamageAttachments)
			{
				lChanges.addAll(child.getChanges(iTypeOfChanges, iNotHandledOnly));
			}
			for (ShipmentDamagePackage child : DamagePackages)
			{
				lChanges.addAll(child.getChanges(iTypeOfChanges, iNotHandledOnly));
			}


		}
		return lChanges;

	}

	/**
	 * Left empty, so a time offset leaves this record unchanged.
	 */
	@Override
	public void adjustTimes(long offsetMillis) {

	}

	/**
	 * Cached lookup objects are kept only to supply display names; they are not serialized, so
	 * after deserialization the name getters return null until the matching setter runs.
	 */
	private DefaultDamageType _mDefaultDamageType;
	private DamageReason _mDamageReason;
	private DamageEvent _mDamageEvent;

	public String getDamageName()
	{
		return _mDefaultDamageType != null ? _mDefaultDamageType.getDDT_Name() : null;
	}
	/**
	 * Sets the id through the registering setter before caching the object, so the id change is
	 * recorded. A null argument fails on getDDT_Id before any state changes; the reason and event
	 * setters below behave the same way.
	 */
	public void setDamageType(DefaultDamageType defaultDamageType){
		setSDA_DDT_Id(defaultDamageType.getDDT_Id());
		_mDefaultDamageType = defaultDamageType;
	}

	public String getDamageReasonName(){
		return _mDamageReason != null ? _mDamageReason.getDAR_Name() : null;
	}
	public void setDamageReason(DamageReason damageReason){
		setSDA_DAR_Id(damageReason.getDAR_Id());
		_mDamageReason = damageReason;
	}


	public String getDamageEventName(){
		return _mDamageEvent != null ? _mDamageEvent.getDAE_Name() : null;
	}
	public void setDamageEvent(DamageEvent damageEvent){
		setSDA_DAE_Id(damageEvent.getDAE_Id());
		_mDamageEvent = damageEvent;
	}

}
