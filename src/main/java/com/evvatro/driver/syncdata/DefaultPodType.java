/*
 * Holds one default proof-of-delivery type as a record that is kept in sync, exposing its settings
 * through getters and through the ProofOfDelivery.PodType interface. Each setter registers a
 * change under its property number and marks the data as changed, but only when the new value
 * differs from the current one. serializeV2 writes the changed properties into a temporary
 * serializer and forwards it to the caller's serializer only when something was written.
 * deserializeV2 maps incoming property numbers back through the same setters. toShipmentPodType
 * copies most settings into a new ShipmentPodType and can optionally link it to a shipment and
 * negate its ids.
 */
package com.evvatro.driver.syncdata;

import com.evvatro.driver.scanning.ProofOfDelivery;

public class DefaultPodType extends SyncBase implements ProofOfDelivery.PodType
{

	/**
	 * Field defaults are set by the instance initializer at the end of the class, which runs
	 * before this empty body.
	 */
	public DefaultPodType()
	{
	}

	/**
	 * @return Returns the dPT_Active.
	 */
	public boolean getDPT_Active()
	{
		return _DPT_Active;
	}

	/**
	 * @return Returns the dPT_Default.
	 */
	public boolean getDPT_Default()
	{
		return _DPT_Default;
	}

	/**
	 * @return Returns the dPT_Descr.
	 */
	public String getDPT_Descr()
	{
		return _DPT_Descr;
	}

	public int getDPT_DPT_Id_Main()
	{
		return _DPT_DPT_Id_Main;
	}
	
	/**
	 * @return Returns the dPT_ExternalId.
	 */
	public String getDPT_ExternalId()
	{
		return _DPT_ExternalId;
	}

	public String getDPT_ExternalIdMain()
	{
		return _DPT_ExternalIdMain;
	}

	/**
	 * @return Returns the dPT_Id.
	 */
	public int getDPT_Id()
	{
		// The id is stored in the inherited _XXX_Id field rather than in a field of this class, so
		// setDPT_Id must go through the base class setter as well.
		return _XXX_Id;
	}

	/**
	 * @return Returns the dPT_Name.
	 */
	public String getDPT_Name()
	{
		return _DPT_Name;
	}

	/**
	 * @return Returns the dPT_NameMandatory.
	 */
	public boolean getDPT_NameMandatory()
	{
		return _DPT_NameMandatory;
	}

	/**
	 * @return Returns if a POD remarks is mandatory.
	 */
	public boolean getDPT_RemarkMandatory()
	{
		return _DPT_RemarkMandatory;
	}

	/**
	 * @return Returns if a POD picture is mandatory.
	 */
	public boolean getDPT_PictureMandatory()
	{
		return _DPT_PictureMandatory;
	}

	/**
	 * @return Returns if a POD comment is mandatory.
	 */
	public boolean getDPT_CommentMandatory()
	{
		return _DPT_CommentMandatory;
	}

	/**
	 * @return Returns if a scan POD comment is mandatory.
	 */	
	public boolean getDPT_ScanComment()
	{
		return _DPT_ScanComment;
	}

	/**
	 * @return Returns true when sub PODs are required.
	 */
	public boolean getDPT_RequireSubPodTypes()
	{
		return _DPT_RequireSubPodTypes;
	}

	/**
	 * @return Returns true when sub PODs may be shown.
	 */
	public boolean getDPT_ShowSubPodTypes()
	{
		return _DPT_ShowSubPodTypes;
	}

	/**
	 * @return Returns the dPT_SignatureMandatory.
	 */
	public boolean getDPT_SignatureMandatory()
	{
		return _DPT_SignatureMandatory;
	}

	/**
	 * @return Returns the dPT_AllowBeforePickup.
	 */
	public boolean getDPT_AllowBeforePickup()
	{
		return _DPT_AllowBeforePickup;
	}

	/**
	 * @return Returns the dPT_AllowAfterPickup.
	 */
	public boolean getDPT_AllowAfterPickup()
	{
		return _DPT_AllowAfterPickup;
	}

	@Override
	public com.evvatro.driver.syncdata.SyncBase.Table getTable()
	{
		return Table.DefaultPodType;
	}

	/**
	 * Nothing is written when hasChanges reports no changes for this method and wholeObject
	 * combination. The value passed after each getter matches the default given to that field by
	 * the instance initializer: true for Active and the two pickup flags, "" for strings, 0 for
	 * DPT_Id_Main, and false for the rest.
	 */
	public void serializeV2(BinarySerializer p_bs, SerializeMethod serializeMethod, boolean wholeObject)
	{
		if (hasChanges(serializeMethod, wholeObject))
		{
			// A separate serializer collects the table start, the items and the table end, so none
			// of this reaches p_bs unless at least one data item ends up counted.
			BinarySerializer bs = new BinarySerializer();

			serializeV2StartTable(bs);
			serializeV2BasicTableData(bs, wholeObject);

			// Each item is tagged with its PropertyNumber ordinal, so the order of these calls
			// need not follow the enum order. For example, DPT_Name is written fifth here but
			// carries property number 4.
			serializeV2Data(bs, PropertyNumber.DPT_NameMandatory.ordinal(), getDPT_NameMandatory(), false, wholeObject);
			serializeV2Data(bs, PropertyNumber.DPT_SignatureMandatory.ordinal(), getDPT_SignatureMandatory(), false, wholeObject);
			serializeV2Data(bs, PropertyNumber.DPT_RemarkMandatory.ordinal(), getDPT_RemarkMandatory(), false, wholeObject);
			serializeV2Data(bs, PropertyNumber.DPT_PictureMandatory.ordinal(), getDPT_PictureMandatory(), false, wholeObject);
			serializeV2Data(bs, PropertyNumber.DPT_CommentMandatory.ordinal(), getDPT_CommentMandatory(), false, wholeObject);
			serializeV2Data(bs, PropertyNumber.DPT_ScanComment.ordinal(), getDPT_ScanComment(), false, wholeObject);
			serializeV2Data(bs, PropertyNumber.DPT_Name.ordinal(), getDPT_Name(), "", wholeObject);
			serializeV2Data(bs, PropertyNumber.DPT_Descr.ordinal(), getDPT_Descr(), "", wholeObject);
			serializeV2Data(bs, PropertyNumber.DPT_ExternalId.ordinal(), getDPT_ExternalId(), "", wholeObject);
			serializeV2Data(bs, PropertyNumber.DPT_Default.ordinal(), getDPT_Default(), false, wholeObject);
			serializeV2Data(bs, PropertyNumber.DPT_Active.ordinal(), getDPT_Active(), true, wholeObject);
			serializeV2Data(bs, PropertyNumber.DPT_DPT_Id_Main.ordinal(), getDPT_DPT_Id_Main(), 0, wholeObject);
			serializeV2Data(bs, PropertyNumber.DPT_ShowSubPodTypes.ordinal(), getDPT_ShowSubPodTypes(), false, wholeObject);
			serializeV2Data(bs, PropertyNumber.DPT_RequireSubPodTypes.ordinal(), getDPT_RequireSubPodTypes(), false, wholeObject);
			serializeV2Data(bs, PropertyNumber.DPT_ExternalIdMain.ordinal(), getDPT_ExternalIdMain(), "", wholeObject);
			serializeV2Data(bs, PropertyNumber.DPT_AllowBeforePickup.ordinal(), getDPT_AllowBeforePickup(), true, wholeObject);
			serializeV2Data(bs, PropertyNumber.DPT_AllowAfterPickup.ordinal(), getDPT_AllowAfterPickup(), true, wholeObject);

			// Registered changes are written after the plain property items and before the table
			// is closed.
			this.serializeChanges(bs, serializeMethod);

			serializeV2EndTable(bs);

			// When changes were detected but no data item was counted, the start and end markers
			// are discarded and p_bs is left untouched.
			if (bs.getDataItemsSerialized() > 0)
			{
				p_bs.writeData(bs);
			}
		}
	}

	/**
	 * Every boolean and int setter follows the same pattern: it does nothing on an equal value,
	 * records the change under its property number before assigning the field, and then flags the
	 * record as changed. Setting Active to true on a fresh object therefore registers nothing.
	 */
	public void setDPT_Active(boolean p_itemValue)
	{
		if (_DPT_Active != p_itemValue)
		{
			registerChange(PropertyNumber.DPT_Active.ordinal(), p_itemValue);
			this._DPT_Active = p_itemValue;
			setDataChanged(true);
		}
	}

	public void setDPT_Default(boolean p_itemValue)
	{
		if (_DPT_Default != p_itemValue)
		{
			registerChange(PropertyNumber.DPT_Default.ordinal(), p_itemValue);
			this._DPT_Default = p_itemValue;
			setDataChanged(true);
		}
	}

	public void setDPT_Descr(String p_itemValue)
	{
		// When the current value is null, any assignment counts as a change, including null
		// itself. When the current value is non-null, assigning null counts as a change because
		// equals returns false for null. Assigning an equal string registers nothing.
		if (_DPT_Descr == null || !_DPT_Descr.equals(p_itemValue))
		{
			registerChange(PropertyNumber.DPT_Descr.ordinal(), p_itemValue);
			this._DPT_Descr = p_itemValue;
			setDataChanged(true);
		}
	}

	public void setDPT_DPT_Id_Main(int p_itemValue)
	{
		if (this._DPT_DPT_Id_Main != p_itemValue)
		{
			registerChange(PropertyNumber.DPT_DPT_Id_Main.ordinal(), p_itemValue);
			this._DPT_DPT_Id_Main = p_itemValue;
			setDataChanged(true);
		}
	}

	public void setDPT_ExternalId(String p_itemValue)
	{
		if (_DPT_ExternalId == null || !_DPT_ExternalId.equals(p_itemValue))
		{
			registerChange(PropertyNumber.DPT_ExternalId.ordinal(), p_itemValue);
			this._DPT_ExternalId = p_itemValue;
			setDataChanged(true);
		}
	}

	public void setDPT_ExternalIdMain(String p_itemValue)
	{
		if (_DPT_ExternalIdMain == null || !_DPT_ExternalIdMain.equals(p_itemValue))
		{
			registerChange(PropertyNumber.DPT_ExternalIdMain.ordinal(), p_itemValue);
			this._DPT_ExternalIdMain = p_itemValue;
			setDataChanged(true);
		}
	}

	/**
	 * Unlike the other setters, this one does not register a change under a property number here;
	 * any change tracking for the id happens inside the base class setXXX_Id.
	 */
	public void setDPT_Id(int p_itemValue)
	{
		setXXX_Id(p_itemValue);
	}

	public void setDPT_Name(String p_itemValue)
	{
		if (_DPT_Name == null || !_DPT_Name.equals(p_itemValue))
		{
			registerChange(PropertyNumber.DPT_Name.ordinal(), p_itemValue);
			this._DPT_Name = p_itemValue;
			setDataChanged(true);
		}
	}

	public void setDPT_NameMandatory(boolean p_itemValue)
	{
		if (_DPT_NameMandatory != p_itemValue)
		{
			registerChange(PropertyNumber.DPT_NameMandatory.ordinal(), p_itemValue);
			this._DPT_NameMandatory = p_itemValue;
			setDataChanged(true);
		}
	}

	public void setDPT_RemarkMandatory(boolean p_itemValue)
	{
		if (_DPT_RemarkMandatory != p_itemValue)
		{
			registerChange(PropertyNumber.DPT_RemarkMandatory.ordinal(), p_itemValue);
			this._DPT_RemarkMandatory = p_itemValue;
			setDataChanged(true);
		}
	}

	public void setDPT_CommentMandatory(boolean p_itemValue)
	{
		if (_DPT_CommentMandatory != p_itemValue)
		{
			registerChange(PropertyNumber.DPT_CommentMandatory.ordinal(), p_itemValue);
			this._DPT_CommentMandatory = p_itemValue;
			setDataChanged(true);
		}
	}

	public void setDPT_ScanComment(boolean p_itemValue)
	{
		if (_DPT_ScanComment != p_itemValue)
		{
			registerChange(PropertyNumber.DPT_ScanComment.ordinal(), p_itemValue);
			this._DPT_ScanComment = p_itemValue;
			setDataChanged(true);
		}
	}

	public void setDPT_PictureMandatory(boolean p_itemValue)
	{
		if (_DPT_PictureMandatory != p_itemValue)
		{
			registerChange(PropertyNumber.DPT_PictureMandatory.ordinal(), p_itemValue);
			this._DPT_PictureMandatory = p_itemValue;
			setDataChanged(true);
		}
	}

	public void setDPT_RequireSubPodTypes(boolean p_itemValue)
	{
		if (_DPT_RequireSubPodTypes != p_itemValue)
		{
			registerChange(PropertyNumber.DPT_RequireSubPodTypes.ordinal(), p_itemValue);
			this._DPT_RequireSubPodTypes = p_itemValue;
			setDataChanged(true);
		}
	}

	public void setDPT_ShowSubPodTypes(boolean p_itemValue)
	{
		if (_DPT_ShowSubPodTypes != p_itemValue)
		{
			registerChange(PropertyNumber.DPT_ShowSubPodTypes.ordinal(), p_itemValue);
			this._DPT_ShowSubPodTypes = p_itemValue;
			setDataChanged(true);
		}
	}

	public void setDPT_SignatureMandatory(boolean p_itemValue)
	{
		if (_DPT_SignatureMandatory != p_itemValue)
		{
			registerChange(PropertyNumber.DPT_SignatureMandatory.ordinal(), p_itemValue);
			this._DPT_SignatureMandatory = p_itemValue;
			setDataChanged(true);
		}
	}

	public void setDPT_AllowBeforePickup(boolean p_itemValue)
	{
		if (_DPT_AllowBeforePickup != p_itemValue)
		{
			registerChange(PropertyNumber.DPT_AllowBeforePickup.ordinal(), p_itemValue);
			this._DPT_AllowBeforePickup = p_itemValue;
			setDataChanged(true);
		}
	}

	public void setDPT_AllowAfterPickup(boolean p_itemValue)
	{
		if (_DPT_AllowAfterPickup != p_itemValue)
		{
			registerChange(PropertyNumber.DPT_AllowAfterPickup.ordinal(), p_itemValue);
			this._DPT_AllowAfterPickup = p_itemValue;
			setDataChanged(true);
		}
	}

	@Override
	protected void deserializeV2(int itemNr, Object itemValue)
	{
		// Property numbers at or beyond the enum size are ignored without error, so data carrying
		// newer properties still loads. A negative itemNr would raise
		// ArrayIndexOutOfBoundsException when indexing values().
		if (itemNr < PropertyNumber.values().length)
			switch (PropertyNumber.values()[itemNr])
			{
				// Ordinal 0 is reserved for None and carries no property.
				case None:
					break;

				case DPT_NameMandatory:
					// The casts unbox the value, so a null value or one of another boxed type
					// raises NullPointerException or ClassCastException. Because values go through
					// the setters, values received this way are also registered as changes when
					// they differ.
					setDPT_NameMandatory((boolean) itemValue);
					break;

				case DPT_SignatureMandatory:
					setDPT_SignatureMandatory((boolean) itemValue);
					break;

				case DPT_RemarkMandatory:
					setDPT_RemarkMandatory((boolean) itemValue);
					break;

				case DPT_PictureMandatory:
					setDPT_PictureMandatory((boolean) itemValue);
					break;

				case DPT_CommentMandatory:
					setDPT_CommentMandatory((boolean) itemValue);
					break;

				case DPT_ScanComment:
					setDPT_ScanComment((boolean) itemValue);
					break;

				case DPT_Name:
					setDPT_Name((String) itemValue);
					break;

				case DPT_Descr:
					setDPT_Descr((String) itemValue);
					break;

				case DPT_ExternalId:
					setDPT_ExternalId((String) itemValue);
					break;

				case DPT_Default:
					setDPT_Default((boolean) itemValue);
					break;

				case DPT_Active:
					setDPT_Active((boolean) itemValue);
					break;

				case DPT_DPT_Id_Main:
					setDPT_DPT_Id_Main((int) itemValue);
					break;
					
				case DPT_ShowSubPodTypes:
					setDPT_ShowSubPodTypes((boolean) itemValue);
					break;
					
				case DPT_RequireSubPodTypes:
					setDPT_RequireSubPodTypes((boolean) itemValue);
					break;

				case DPT_ExternalIdMain:
					setDPT_ExternalIdMain((String) itemValue);
					break;

				case DPT_AllowBeforePickup:
					setDPT_AllowBeforePickup((boolean) itemValue);
					break;

				case DPT_AllowAfterPickup:
					setDPT_AllowAfterPickup((boolean) itemValue);
					break;
			}
	}

	/**
	 * @see com.evvatro.driver.scanning.ProofOfDelivery.PodType#getId()
	 */
	@Override
	public int getId()
	{
		return getDPT_Id();
	}

	/**
	 * @see com.evvatro.driver.scanning.ProofOfDelivery.PodType#getId_Main()
	 */
	@Override
	public int getId_Main()
	{
		return getDPT_DPT_Id_Main();
	}

	/**
	 * @see com.evvatro.driver.scanning.ProofOfDelivery.PodType#getName()
	 */
	@Override
	public String getName()
	{
		return getDPT_Name();
	}

	/**
	 * @see com.evvatro.driver.scanning.ProofOfDelivery.PodType#isActive()
	 */
	@Override
	public boolean isActive()
	{
		return getDPT_Active();
	}

	/**
	 * @see com.evvatro.driver.scanning.ProofOfDelivery.PodType#isDefault()
	 */
	@Override
	public boolean isDefault()
	{
		return getDPT_Default();
	}

	/**
	 * @return Throws UnsupportedOperationException()
	 * @see com.evvatro.driver.scanning.ProofOfDelivery.PodType#isRevoked()
	 */
	@Override
	public boolean isRevoked()
	{
		// Default POD types have no revoked state, so callers must not ask for it. Shipment copies
		// made by toShipmentPodType get SPT_Revoked set to false instead.
		throw new UnsupportedOperationException();
	}

	/**
	 * @see com.evvatro.driver.scanning.ProofOfDelivery.PodType#isNameMandatory()
	 */
	@Override
	public boolean isNameMandatory()
	{
		return getDPT_NameMandatory();
	}

	/**
	 * @see com.evvatro.driver.scanning.ProofOfDelivery.PodType#isRemarkMandatory()
	 */
	@Override
	public boolean isRemarkMandatory()
	{
		return getDPT_RemarkMandatory();
	}

	/**
	 * @see com.evvatro.driver.scanning.ProofOfDelivery.PodType#isPictureMandatory()
	 */
	@Override
	public boolean isPictureMandatory()
	{
		return getDPT_PictureMandatory();
	}

	/**
	 * @see com.evvatro.driver.scanning.ProofOfDelivery.PodType#isRequireSubPodTypes()
	 */
	@Override
	public boolean isRequireSubPodTypes()
	{
		return getDPT_RequireSubPodTypes();
	}

	/**
	 * @see com.evvatro.driver.scanning.ProofOfDelivery.PodType#isShowSubPodTypes()
	 */
	@Override
	public boolean isShowSubPodTypes()
	{
		return getDPT_ShowSubPodTypes();
	}

	/**
	 * @return If this POD type is either never mandatory or always mandatory.
	 * @see com.evvatro.driver.scanning.ProofOfDelivery.PodType#isCommentMandatory()
	 */
	@Override
	public boolean isCommentMandatory()
	{
		return getDPT_CommentMandatory();
	}

	/**
	 * @return If this POD type is always mandatory during scanning
	 */	
	@Override
	public boolean isScanCommentMandatory() 
	{
		return getDPT_ScanComment();
	}

	/**
	 * @return If this POD type is either never mandatory or always mandatory.
	 * @see com.evvatro.driver.scanning.ProofOfDelivery.PodType#isSignatureMandatory()
	 */
	@Override
	public boolean isSignatureMandatory()
	{
		return getDPT_SignatureMandatory();
	}

	/**
	 * @return If this POD type is also allowed to be used before pickup.
	 */
	public boolean isAllowBeforePickup()
	{
		// Delegates to the getter. This method is not an interface override, unlike most of the
		// is-methods above.
		return getDPT_AllowBeforePickup();
	}

	/**
	 * @return If this POD type is also allowed to be used after (or during) pickup.
	 */
	public boolean isDPT_AllowAfterPickup()
	{
		// Like isAllowBeforePickup, this is a plain method rather than an interface override, and
		// it keeps the DPT_ prefix in its name.
		return getDPT_AllowAfterPickup();
	}

	/**
	 * There are no time fields to shift, so the adjustment value is ignored.
	 */
	@Override
	public void adjustTimes(long p_adjustment)
	{
		// We don't have any times, so we don't have to do anything here
	}
	
	/**
	 * Returns the name of the type.
	 */
	@Override
	public String toString()
	{
		// Returns an empty string when no name has been set, because the name defaults to "".
		return getDPT_Name();
	}
	
	/**
	 * Returns this POD type as ShipmentPodType.
	 */
	public ShipmentPodType toShipmentPodType()
	{
		// All three shorter overloads delegate to the two-argument version, passing null for the
		// shipment and false for negate where those arguments are omitted.
		return toShipmentPodType(null, false);
	}
	
	/**
	 * Returns this POD type as ShipmentPodType.
	 * @param shipment The shipment to which this POD type must be linked.
	 */
	public ShipmentPodType toShipmentPodType(Shipment shipment)
	{
		return toShipmentPodType(shipment, false);
	}
	
	/**
	 * Returns this POD type as ShipmentPodType.
	 * @param negate If the values of the SPT_Id should be negated (either for deleting, or for offline POD types).
	 */
	public ShipmentPodType toShipmentPodType(boolean negate)
	{
		return toShipmentPodType(null, negate);
	}
	
	/**
	 * Returns this POD type as ShipmentPodType.
	 * @param shipment The shipment to which this POD type must be linked.
	 * @param negate If the values of the SPT_Id should be negated (either for deleting, or for offline POD types).
	 */
	public ShipmentPodType toShipmentPodType(Shipment shipment, boolean negate)
	{
		ShipmentPodType shipPodType = new ShipmentPodType();
		
		// With a null shipment, the copy keeps whatever shipment link and SPT_SHI_Id a new
		// ShipmentPodType starts with.
		if (shipment != null)
		{
			shipPodType.setShipment(shipment);
			shipPodType.setSPT_SHI_Id(shipment.getSHI_Id());
		}
		
		// With negate set, a type with DPT_Id 7 and DPT_Id_Main 3 yields SPT_Id -7 and
		// SPT_SPT_Id_Main -3. A main id of 0 stays 0 either way.
		int multiplier = (negate ? -1 : 1);
		
		shipPodType.setSPT_Id(getDPT_Id()*multiplier);
		// The PictureMandatory, ScanComment, Active and the two pickup flags are not copied, so
		// the new ShipmentPodType keeps its own values for them.
		shipPodType.setSPT_NameMandatory(getDPT_NameMandatory());
		shipPodType.setSPT_SignatureMandatory(getDPT_SignatureMandatory());
		shipPodType.setSPT_RemarkMandatory(getDPT_RemarkMandatory());
		shipPodType.setSPT_CommentMandatory(getDPT_CommentMandatory());
		shipPodType.setSPT_Name(getDPT_Name());
		shipPodType.setSPT_Descr(getDPT_Descr());
		// Always false, since this class has no revoked value to copy.
		shipPodType.setSPT_Revoked(false);
		shipPodType.setSPT_ExternalId(getDPT_ExternalId());
		shipPodType.setSPT_Default(getDPT_Default());
		shipPodType.setSPT_SPT_Id_Main(getDPT_DPT_Id_Main()*multiplier);
		shipPodType.setSPT_ShowSubPodTypes(getDPT_ShowSubPodTypes());
		shipPodType.setSPT_RequireSubPodTypes(getDPT_RequireSubPodTypes());
		shipPodType.setSPT_ExternalIdMain(getDPT_ExternalIdMain());
		
		return shipPodType;
	}

	/**
	 * The ordinals are the property numbers used both when writing and when reading, with None at
	 * 0. For example, DPT_Active is 8 and DPT_AllowAfterPickup is 17. Inserting or reordering
	 * constants changes the numbers of every later property, while appending keeps the existing
	 * numbers intact.
	 */
	private enum PropertyNumber
	{
		None,
		DPT_NameMandatory,
		DPT_SignatureMandatory,
		DPT_RemarkMandatory,
		DPT_Name,
		DPT_Descr,
		DPT_ExternalId,
		DPT_Default,
		DPT_Active,
		DPT_DPT_Id_Main,
		DPT_ShowSubPodTypes,
		DPT_RequireSubPodTypes,
		DPT_ExternalIdMain,
		DPT_CommentMandatory,
		DPT_ScanComment,
		DPT_PictureMandatory,
		DPT_AllowBeforePickup,
		DPT_AllowAfterPickup
	}

	/**
	 * The fields are protected and can be written directly, which bypasses the change registration
	 * that the setters perform.
	 */
	protected boolean _DPT_NameMandatory;
	protected boolean _DPT_SignatureMandatory;
	protected boolean _DPT_RemarkMandatory;
	protected boolean _DPT_PictureMandatory;
	protected boolean _DPT_CommentMandatory;
	protected boolean _DPT_ScanComment;
	protected boolean _DPT_RequireSubPodTypes;
	protected boolean _DPT_ShowSubPodTypes;
	protected String _DPT_Name;
	protected String _DPT_Descr;
	protected String _DPT_ExternalId;
	protected boolean _DPT_Default;
	protected boolean _DPT_Active;
	protected int _DPT_DPT_Id_Main;
	protected String _DPT_ExternalIdMain;
	protected boolean _DPT_AllowBeforePickup;
	protected boolean _DPT_AllowAfterPickup;
	
	{
		// The initializer assigns the fields directly, so a new object starts with no registered
		// changes. Strings start as "" rather than null, so the string setters compare with equals
		// instead of treating the first assignment as a change from null.
		_DPT_NameMandatory = false;
		_DPT_SignatureMandatory = false;
		_DPT_RemarkMandatory = false;
		_DPT_CommentMandatory = false;
		_DPT_PictureMandatory = false;
		_DPT_ScanComment = false;
		_DPT_RequireSubPodTypes = false;
		_DPT_ShowSubPodTypes = false;
		_DPT_Name = "";
		_DPT_Descr = "";
		_DPT_ExternalId = "";
		_DPT_Default = false;
		// Active and both pickup flags start as true, unlike the other flags, and serializeV2
		// passes true as their value alongside the getter to match.
		_DPT_Active = true;
		_DPT_DPT_Id_Main = 0;
		_DPT_ExternalIdMain = "";
		_DPT_AllowBeforePickup = true;
		_DPT_AllowAfterPickup = true;
	}

}
