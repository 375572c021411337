/*
 * Keeps one shipment record (signature, name, description, comment, package count, date, time,
 * position and an image) as a synchronisable row, and owns six lists of child rows. Each setter
 * records a change under a PropertyNumber ordinal and marks the data changed. serializeV2 writes
 * the children first and then this row's properties. getChanges and clearChanges recurse through
 * the same six lists in the same order. Incoming values arrive through deserializeV2 by property
 * number, while deserializeV2GetOrCreateChildObject finds or builds child rows and
 * deserializeV2AddChildObject attaches them; the two share state through the TableData exists
 * flag.
 */
package com.evvatro.driver.syncdata;

import com.evvatro.driver.data.ObjectListWithParent;
import com.evvatro.driver.data.ShipmentParent;
import com.evvatro.driver.utility.Util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Serves as the ShipmentParent of its child rows, and keeps a back-reference to its Shipment that
 * only setShipment and getShipment touch.
 */
public class ShipmentPod extends SyncBase implements ShipmentParent
{
	/**
	 * The setters for these two ids skip registerChange, so only the data-changed flag reflects
	 * them, and serializeV2 never writes them.
	 */
	protected int _SHP_ACD_Id;
	protected int _SHP_ACD_OFF_Id;
	protected int _SHP_DPT_Id;
	protected int _SHP_DPT_Id_Sub;
	protected Date _SHP_Date;
	protected BigDecimal _SHP_Latitude;
	protected BigDecimal _SHP_Longitude;
	protected Integer _SHP_PackageCount;
	protected int _SHP_SHI_Id;
	protected int _SHP_SPT_Id;
	protected int _SHP_SPT_Id_Sub;
	protected Date _SHP_Time;
	/**
	 * Text fields start at the same value that serializeV2 passes as their default, so a fresh
	 * object's text equals that default.
	 */
	protected String _SHP_Name = "";
	protected String _SHP_Descr = "";
	protected String _SHP_Comment = "";
	protected String _SHP_Signature = "";
	/**
	 * Starts null, so the first setImage call always registers a change, even when it passes null.
	 */
	protected byte[] _PodImage = null;
	/**
	 * Parent reference; it is neither serialized nor included in getChanges.
	 */
	private Shipment _Shipment;

	/**
	 * Each list is built with its element class and this object as parent. The field order here is
	 * not the walk order used by getChanges, clearChanges and serializeV2, which is: scans,
	 * package scans, unknown package scans, unknown shipment scans, package PODs, damages.
	 */
	public ObjectListWithParent<UnknownPackageScan, ShipmentPod> UnknownPackageScans = new ObjectListWithParent<UnknownPackageScan, ShipmentPod>(UnknownPackageScan.class, this);
	public ObjectListWithParent<UnknownShipmentScan, ShipmentPod> UnknownShipmentScans = new ObjectListWithParent<UnknownShipmentScan, ShipmentPod>(UnknownShipmentScan.class, this);
	public ObjectListWithParent<ShipmentPackageScan, ShipmentPod> ShipmentPackageScans = new ObjectListWithParent<ShipmentPackageScan, ShipmentPod>(ShipmentPackageScan.class, this);
	public ObjectListWithParent<ShipmentScan, ShipmentPod> ShipmentScans = new ObjectListWithParent<ShipmentScan, ShipmentPod>(ShipmentScan.class, this);
	public ObjectListWithParent<ShipmentPackagePod, ShipmentPod> ShipmentPackagePods = new ObjectListWithParent<ShipmentPackagePod, ShipmentPod>(ShipmentPackagePod.class, this);
	public ObjectListWithParent<ShipmentDamage, ShipmentPod> Damages = new ObjectListWithParent<ShipmentDamage, ShipmentPod>(ShipmentDamage.class, this);

	// Default Constructor
	public ShipmentPod()
	{
		super();
	}

	/**
	 * Goes through the setters, so values that differ from the field defaults are registered as
	 * changes. For example, passing 5 as the package count registers it, because the field starts
	 * null. Passing 0 for an id or the default text for a string registers nothing, because those
	 * match the starting values. Date, time, position and the SHI id are left unset.
	 */
	public ShipmentPod(int SPT_Id, int SPT_Id_Sub, int DPT_Id, int DPT_Id_Sub, String SHP_Signature, String SHP_Name, Integer SHP_PackageCount, String SHP_Descr, String SHP_Comment, byte[] image)
	{
		this();
		setSHP_SPT_Id(SPT_Id);
		setSHP_SPT_Id_Sub(SPT_Id_Sub);
		setSHP_DPT_Id(DPT_Id);
		setSHP_DPT_Id_Sub(DPT_Id_Sub);
		setSHP_Name(SHP_Name);
		setSHP_Descr(SHP_Descr);
		setSHP_Comment(SHP_Comment);
		setSHP_Signature(SHP_Signature);
		setSHP_PackageCount(SHP_PackageCount);
		setImage(image);
	}

	/**
	 * Shifts date and time by the given milliseconds only once, guarded by the adjusted-times
	 * flag; for example 7200000 moves both two hours later. Because it uses the setters, the
	 * shifted values are themselves registered as changes. A second call does nothing until the
	 * flag is cleared elsewhere.
	 */
	@Override
	public void adjustTimes(long hoursInMilliSeconds)
	{
		if (!hasAdjustedTimes())
		{
			this.setSHP_Date(Util.addMillisToDate(hoursInMilliSeconds, this.getSHP_Date()));
			this.setSHP_Time(Util.addMillisToDate(hoursInMilliSeconds, this.getSHP_Time()));
			this.setAdjustedTimes(true);
		}

	}

	/**
	 * Clears this row's changes through SyncBase first, then, only when withChildren is true, each
	 * child's, passing the same flags down.
	 */
	@Override
	public void clearChanges(TypeOfClearChanges typeOfClearChanges, boolean withChildren)
	{
		super.clearChanges(typeOfClearChanges, withChildren);
		if (withChildren)
		{
			for (ShipmentScan child : ShipmentScans)
			{
				child.clearChanges(typeOfClearChanges, withChildren);
			}
			for (ShipmentPackageScan child : ShipmentPackageScans)
			{
				child.clearChanges(typeOfClearChanges, withChildren);
			}
			for (UnknownPackageScan child : UnknownPackageScans)
			{
				child.clearChanges(typeOfClearChanges, withChildren);
			}
			for (UnknownShipmentScan child : UnknownShipmentScans)
			{
				child.clearChanges(typeOfClearChanges, withChildren);
			}
			for (ShipmentPackagePod child : ShipmentPackagePods)
			{
				child.clearChanges(typeOfClearChanges, withChildren);
			}
			for (ShipmentDamage child : Damages)
			{
				child.clearChanges(typeOfClearChanges, withChildren);
			}
		}
	}

	/**
	 * Builds a new list with this row's changes first, then those of each child list in the fixed
	 * walk order. With withChildren false, only this row's changes are returned.
	 */
	@Override
	public List<DataChange> getChanges(TypeOfChanges typeOfChanges, boolean withChildren)
	{
		List<DataChange> dataChanges = new ArrayList<DataChange>();
		dataChanges.addAll(super.getChanges(typeOfChanges, withChildren));
		if (withChildren)
		{
			for (ShipmentScan child : ShipmentScans)
			{
				dataChanges.addAll(child.getChanges(typeOfChanges, withChildren));
			}
			for (ShipmentPackageScan child : ShipmentPackageScans)
			{
				dataChanges.addAll(child.getChanges(typeOfChanges, withChildren));
			}
			for (UnknownPackageScan child : UnknownPackageScans)
			{
				dataChanges.addAll(child.getChanges(typeOfChanges, withChildren));
			}
			for (UnknownShipmentScan child : UnknownShipmentScans)
			{
				dataChanges.addAll(child.getChanges(typeOfChanges, withChildren));
			}
			for (ShipmentPackagePod child : ShipmentPackagePods)
			{
				dataChanges.addAll(child.getChanges(typeOfChanges, withChildren));
			}
			for (ShipmentDamage child : Damages)
			{
				dataChanges.addAll(child.getChanges(typeOfChanges, withChildren));
			}
		}
		return dataChanges;
	}

	@Override
	public Shipment getShipment()
	{
		return _Shipment;
	}

	public BigDecimal getSHP_Latitude()
	{
		return _SHP_Latitude;
	}

	public BigDecimal getSHP_Longitude()
	{
		return _SHP_Longitude;
	}

	public int getSHP_ACD_Id()
	{
		return _SHP_ACD_Id;
	}

	public int getSHP_ACD_OFF_Id()
	{
		return _SHP_ACD_OFF_Id;
	}

	public Date getSHP_Date()
	{
		return _SHP_Date;
	}

	public String getSHP_Descr()
	{
		return _SHP_Descr;
	}

	public String getSHP_Comment()
	{
		return _SHP_Comment;
	}

	public int getSHP_DPT_Id()
	{
		return _SHP_DPT_Id;
	}

	public int getSHP_DPT_Id_Sub()
	{
		return _SHP_DPT_Id_Sub;
	}

	/**
	 * The id lives in the inherited _XXX_Id field rather than in a field of this class.
	 */
	public int getSHP_Id()
	{
		return _XXX_Id;
	}

	public String getSHP_Name()
	{
		return _SHP_Name;
	}

	public Integer getSHP_PackageCount()
	{
		return _SHP_PackageCount;
	}

	public int getSHP_SHI_Id()
	{
		return _SHP_SHI_Id;
	}

	public String getSHP_Signature()
	{
		return _SHP_Signature;
	}

	public int getSHP_SPT_Id()
	{
		return _SHP_SPT_Id;
	}

	public int getSHP_SPT_Id_Sub()
	{
		return _SHP_SPT_Id_Sub;
	}

	public Date getSHP_Time()
	{
		return _SHP_Time;
	}

	public byte[] getSHP_Image()
	{
		return _PodImage;
	}

	@Override
	public Table getTable()
	{
		return Table.ShipmentPod;
	}

	/**
	 * Serializes into a private BinarySerializer and copies it into the caller's serializer only
	 * if something was written, so an unchanged subtree leaves the output untouched.
	 */
	public void serializeV2(BinarySerializer binarySerializer, SerializeMethod serializeMethod, boolean wholeObject)
	{
		BinarySerializer myBinarySerializer = new BinarySerializer();
		this.serializeV2StartTable(myBinarySerializer);
		this.serializeV2BasicTableData(myBinarySerializer, wholeObject);
		// Children go first so that the item count checked below reflects them: any serialized
		// child forces this row's properties to be written too, even when the row itself has no
		// changes.
		for (ShipmentScan shipmentScan : ShipmentScans)
		{
			shipmentScan.serializeV2(myBinarySerializer, serializeMethod, wholeObject);
		}
		for (ShipmentPackageScan shipmentPackageScan : ShipmentPackageScans)
		{
			shipmentPackageScan.serializeV2(myBinarySerializer, serializeMethod, wholeObject);
		}
		for (UnknownPackageScan unknownPackageScan : UnknownPackageScans)
		{
			unknownPackageScan.serializeV2(myBinarySerializer, serializeMethod, wholeObject);
		}
		for (UnknownShipmentScan unknownShipmentScan : UnknownShipmentScans)
		{
			unknownShipmentScan.serializeV2(myBinarySerializer, serializeMethod, wholeObject);
		}
		for (ShipmentPackagePod shipmentPackagePod : ShipmentPackagePods)
		{
			shipmentPackagePod.serializeV2(myBinarySerializer, serializeMethod, wholeObject);
		}
		for (ShipmentDamage shipmentDamage : Damages)
		{
			shipmentDamage.serializeV2(myBinarySerializer, serializeMethod, wholeObject);
		}
		// Writes the properties when the buffer already holds items or this row has changes for
		// the given method and wholeObject flag. Each value is tagged with its PropertyNumber
		// ordinal, so the write order here need not follow the enum.
		if (myBinarySerializer.getDataItemsSerialized() > 0 || hasChanges(serializeMethod, wholeObject))
		{
			// The fourth argument is the default value for the property: 0 for ints, the default
			// text for strings, null for the package count and image, and BigDecimal.ZERO for the
			// coordinates.
			this.serializeV2Data(myBinarySerializer, PropertyNumber.SHP_SHI_Id.ordinal(), getSHP_SHI_Id(), 0, wholeObject);
			this.serializeV2Data(myBinarySerializer, PropertyNumber.SHP_SPT_Id.ordinal(), getSHP_SPT_Id(), 0, wholeObject);
			this.serializeV2Data(myBinarySerializer, PropertyNumber.SHP_DPT_Id.ordinal(), getSHP_DPT_Id(), 0, wholeObject);
			this.serializeV2Data(myBinarySerializer, PropertyNumber.SHP_Date.ordinal(), getSHP_Date(), wholeObject);
			this.serializeV2Data(myBinarySerializer, PropertyNumber.SHP_Time.ordinal(), getSHP_Time(), wholeObject);
			this.serializeV2Data(myBinarySerializer, PropertyNumber.SHP_Name.ordinal(), getSHP_Name(), "", wholeObject);
			this.serializeV2Data(myBinarySerializer, PropertyNumber.SHP_Descr.ordinal(), getSHP_Descr(), "", wholeObject);
			this.serializeV2Data(myBinarySerializer, PropertyNumber.SHP_Comment.ordinal(), getSHP_Comment(), "", wholeObject);
			this.serializeV2Data(myBinarySerializer, PropertyNumber.SHP_Signature.ordinal(), getSHP_Signature(), "", wholeObject);
			this.serializeV2Data(myBinarySerializer, PropertyNumber.SHP_PackageCount.ordinal(), getSHP_PackageCount(), null, wholeObject);
			this.serializeV2Data(myBinarySerializer, PropertyNumber.SHP_SPT_Id_Sub.ordinal(), getSHP_SPT_Id_Sub(), 0, wholeObject);
			this.serializeV2Data(myBinarySerializer, PropertyNumber.SHP_DPT_Id_Sub.ordinal(), getSHP_DPT_Id_Sub(), 0, wholeObject);
			this.serializeV2Data(myBinarySerializer, PropertyNumber.SHP_Longitude.ordinal(), getSHP_Longitude(), BigDecimal.ZERO, wholeObject, true);
			this.serializeV2Data(myBinarySerializer, PropertyNumber.SHP_Latitude.ordinal(), getSHP_Latitude(), BigDecimal.ZERO, wholeObject, true);
			this.serializeV2Data(myBinarySerializer, PropertyNumber.SHP_Image.ordinal(), getSHP_Image(), null, wholeObject);
		}
		// Change records are appended after the property block and before the table is closed.
		this.serializeChanges(myBinarySerializer, serializeMethod);
		this.serializeV2EndTable(myBinarySerializer);
		// The count now includes the start and end markers written above only if SyncBase counts
		// them. Either way, the copy happens only for a non-empty buffer.
		if (myBinarySerializer.getDataItemsSerialized() > 0)
		{
			binarySerializer.writeData(myBinarySerializer);
		}
	}

	@Override
	public void setShipment(Shipment shipment)
	{
		_Shipment = shipment;
	}

	/**
	 * BigDecimal.equals also compares scale, so setting 1.00 when the field holds 1.0 still counts
	 * as a change.
	 */
	public void setSHP_Latitude(final BigDecimal SHP_Latitude)
	{
		// A null current value always registers a change, including when the new value is null as
		// well.
		if ((_SHP_Latitude == null) || !_SHP_Latitude.equals(SHP_Latitude))
		{
			this.registerChange(PropertyNumber.SHP_Latitude.ordinal(), SHP_Latitude);
			_SHP_Latitude = SHP_Latitude;
			setDataChanged(true);
		}
	}

	public void setSHP_Longitude(final BigDecimal SHP_Longitude)
	{
		if ((_SHP_Longitude == null) || !_SHP_Longitude.equals(SHP_Longitude))
		{
			this.registerChange(PropertyNumber.SHP_Longitude.ordinal(), SHP_Longitude);
			_SHP_Longitude = SHP_Longitude;
			setDataChanged(true);
		}
	}

	/**
	 * Updates the field and the data-changed flag but registers no change, so this id never
	 * appears in the change list.
	 */
	public void setSHP_ACD_Id(int SHP_ACD_Id)
	{
		if (_SHP_ACD_Id != SHP_ACD_Id)
		{
			_SHP_ACD_Id = SHP_ACD_Id;
			setDataChanged(true);
		}
	}

	public void setSHP_ACD_OFF_Id(int SHP_ACD_OFF_Id)
	{
		if (_SHP_ACD_OFF_Id != SHP_ACD_OFF_Id)
		{
			_SHP_ACD_OFF_Id = SHP_ACD_OFF_Id;
			setDataChanged(true);
		}
	}

	/**
	 * Date.equals compares the millisecond values, so an equal time held in a different Date
	 * object registers nothing.
	 */
	public void setSHP_Date(final Date SHP_Date)
	{
		if ((_SHP_Date == null) || !_SHP_Date.equals(SHP_Date))
		{
			this.registerChange(PropertyNumber.SHP_Date.ordinal(), SHP_Date);
			_SHP_Date = SHP_Date;
			setDataChanged(true);
		}
	}

	public void setSHP_Descr(final String SHP_Descr)
	{
		if ((_SHP_Descr == null) || !_SHP_Descr.equals(SHP_Descr))
		{
			this.registerChange(PropertyNumber.SHP_Descr.ordinal(), SHP_Descr);
			_SHP_Descr = SHP_Descr;
			setDataChanged(true);
		}
	}

	public void setSHP_Comment(final String SHP_Comment)
	{
		if ((_SHP_Comment == null) || !_SHP_Comment.equals(SHP_Comment))
		{
			this.registerChange(PropertyNumber.SHP_Comment.ordinal(), SHP_Comment);
			_SHP_Comment = SHP_Comment;
			setDataChanged(true);
		}
	}

	public void setSHP_DPT_Id(final int SHP_DPT_Id)
	{
		if (_SHP_DPT_Id != SHP_DPT_Id)
		{
			this.registerChange(PropertyNumber.SHP_DPT_Id.ordinal(), SHP_DPT_Id);
			_SHP_DPT_Id = SHP_DPT_Id;
			setDataChanged(true);
		}
	}

	public void setSHP_DPT_Id_Sub(final int SHP_DPT_Id_Sub)
	{
		if (_SHP_DPT_Id_Sub != SHP_DPT_Id_Sub)
		{
			this.registerChange(PropertyNumber.SHP_DPT_Id_Sub.ordinal(), SHP_DPT_Id_Sub);
			_SHP_DPT_Id_Sub = SHP_DPT_Id_Sub;
			setDataChanged(true);
		}
	}

	/**
	 * Delegates to the inherited id setter; any change tracking is left to SyncBase.
	 */
	public void setSHP_Id(int SHP_Id)
	{
		setXXX_Id(SHP_Id);
	}

	public void setSHP_Name(final String SHP_Name)
	{
		if ((_SHP_Name == null) || !_SHP_Name.equals(SHP_Name))
		{
			this.registerChange(PropertyNumber.SHP_Name.ordinal(), SHP_Name);
			_SHP_Name = SHP_Name;
			setDataChanged(true);
		}
	}

	/**
	 * Compares with Integer.equals; a null current count always registers, which is why the
	 * constructor always records the count.
	 */
	public void setSHP_PackageCount(final Integer SHP_PackageCount)
	{
		if ((_SHP_PackageCount == null) || !_SHP_PackageCount.equals(SHP_PackageCount))
		{
			this.registerChange(PropertyNumber.SHP_PackageCount.ordinal(), SHP_PackageCount);
			_SHP_PackageCount = SHP_PackageCount;
			setDataChanged(true);
		}
	}

	public void setSHP_SHI_Id(final int SHP_SHI_Id)
	{
		if (_SHP_SHI_Id != SHP_SHI_Id)
		{
			this.registerChange(PropertyNumber.SHP_SHI_Id.ordinal(), SHP_SHI_Id);
			_SHP_SHI_Id = SHP_SHI_Id;
			setDataChanged(true);
		}
	}

	public void setSHP_Signature(final String SHP_Signature)
	{
		if ((_SHP_Signature == null) || !_SHP_Signature.equals(SHP_Signature))
		{
			this.registerChange(PropertyNumber.SHP_Signature.ordinal(), SHP_Signature);
			_SHP_Signature = SHP_Signature;
			setDataChanged(true);
		}
	}

	public void setSHP_SPT_Id(final int SHP_SPT_Id)
	{
		if (_SHP_SPT_Id != SHP_SPT_Id)
		{
			this.registerChange(PropertyNumber.SHP_SPT_Id.ordinal(), SHP_SPT_Id);
			_SHP_SPT_Id = SHP_SPT_Id;
			setDataChanged(true);
		}
	}

	public void setSHP_SPT_Id_Sub(final int SHP_SPT_Id_Sub)
	{
		if (_SHP_SPT_Id_Sub != SHP_SPT_Id_Sub)
		{
			this.registerChange(PropertyNumber.SHP_SPT_Id_Sub.ordinal(), SHP_SPT_Id_Sub);
			_SHP_SPT_Id_Sub = SHP_SPT_Id_Sub;
			setDataChanged(true);
		}
	}

	public void setSHP_Time(final Date SHP_Time)
	{
		if ((_SHP_Time == null) || !_SHP_Time.equals(SHP_Time))
		{
			this.registerChange(PropertyNumber.SHP_Time.ordinal(), SHP_Time);
			_SHP_Time = SHP_Time;
			setDataChanged(true);
		}
	}

	/**
	 * Arrays use Object.equals, which compares references, so a different array with the same
	 * bytes still registers a change and replaces the field.
	 */
	public void setImage(final byte[] SHP_Image)
	{
		if ((_PodImage == null) || !_PodImage.equals(SHP_Image))
		{
			this.registerChange(PropertyNumber.SHP_Image.ordinal(), SHP_Image);
			_PodImage = SHP_Image;
			setDataChanged(true);
		}
	}

	/**
	 * Maps an incoming property number to its setter, so received values are registered as changes
	 * like local edits. Numbers at or above the enum size (16) are ignored, and 0 (None) falls to
	 * the default branch.
	 */
	@Override
	protected void deserializeV2(int dataNr, Object value)
	{
		if (dataNr >= PropertyNumber.values().length)
		{
			return;
		}
		switch (PropertyNumber.values()[dataNr])
		{
		case SHP_SHI_Id:
			// The cast value is unboxed for the int setters, so a null value here throws a
			// NullPointerException. The package count setter takes an Integer and accepts null.
			this.setSHP_SHI_Id((Integer) value);
			break;
		case SHP_SPT_Id:
			this.setSHP_SPT_Id((Integer) value);
			break;
		case SHP_DPT_Id:
			this.setSHP_DPT_Id((Integer) value);
			break;
		case SHP_Date:
			// Dates go through Util.newNullDateIfNull instead of a direct cast.
			this.setSHP_Date(Util.newNullDateIfNull(value));
			break;
		case SHP_Time:
			this.setSHP_Time(Util.newNullDateIfNull(value));
			break;
		case SHP_Name:
			this.setSHP_Name((String) value);
			break;
		case SHP_Descr:
			this.setSHP_Descr((String) value);
			break;
		case SHP_Comment:
			this.setSHP_Comment((String) value);
			break;
		case SHP_Signature:
			this.setSHP_Signature((String) value);
			break;
		case SHP_PackageCount:
			this.setSHP_PackageCount((Integer) value);
			break;
		case SHP_SPT_Id_Sub:
			this.setSHP_SPT_Id_Sub((Integer) value);
			break;
		case SHP_DPT_Id_Sub:
			this.setSHP_DPT_Id_Sub((Integer) value);
			break;
		case SHP_Longitude:
			this.setSHP_Longitude((BigDecimal) value);
			break;
		case SHP_Latitude:
			this.setSHP_Latitude((BigDecimal) value);
			break;
		case SHP_Image:
			this.setImage((byte[]) value);
			break;
		default:
			break;
		}
	}

	/**
	 * Attaches a child returned by deserializeV2GetOrCreateChildObject. If the exists flag shows
	 * the child is already in a list, it returns true and adds nothing.
	 */
	protected boolean deserializeV2AddChildObject(TableData tableData, SyncBase syncBaseObj, SerializeMethod serializeMethod, ArrayList<SyncBase> detailsWithoutParent)
	{
		if (tableData.getExists())
		{
			return (true);
		}

		// Picks the list by the object's runtime type and sets the exists flag, so a later call
		// with the same TableData returns true instead of adding the child twice.
		if (syncBaseObj instanceof ShipmentScan)
		{
			final ShipmentScan shipmentScan = (ShipmentScan) syncBaseObj;
			ShipmentScans.add(shipmentScan);
			tableData.setExists(true);
		}
		if (syncBaseObj instanceof ShipmentPackageScan)
		{
			final ShipmentPackageScan shipmentPackageScan = (ShipmentPackageScan) syncBaseObj;
			ShipmentPackageScans.add(shipmentPackageScan);
			tableData.setExists(true);
		}
		if (syncBaseObj instanceof UnknownPackageScan)
		{
			final UnknownPackageScan unknownPackageScan = (UnknownPackageScan) syncBaseObj;
			UnknownPackageScans.add(unknownPackageScan);
			tableData.setExists(true);
		}
		if (syncBaseObj instanceof UnknownShipmentScan)
		{
			final UnknownShipmentScan unknownShipmentScan = (UnknownShipmentScan) syncBaseObj;
			UnknownShipmentScans.add(unknownShipmentScan);
			tableData.setExists(true);
		}
		if (syncBaseObj instanceof ShipmentPackagePod)
		{
			final ShipmentPackagePod shipmentPackagePod = (ShipmentPackagePod) syncBaseObj;
			ShipmentPackagePods.add(shipmentPackagePod);
			tableData.setExists(true);
		}
		if (syncBaseObj instanceof ShipmentDamage)
		{
			final ShipmentDamage shipmentDamage = (ShipmentDamage) syncBaseObj;
			Damages.add(shipmentDamage);
			tableData.setExists(true);
		}
		// Returns false whether or not a list took the object; an object of any other type is
		// silently not attached.
		return (false);
	}

	/**
	 * Looks up the child row named by the table and key, or builds a new one. The exists flag it
	 * sets tells deserializeV2AddChildObject whether the row still has to be added to a list. An
	 * unlisted table yields null.
	 */
	@Override
	protected SyncBase deserializeV2GetOrCreateChildObject(final TableData tableData, final int Company_ACD_OFF_Id, final int Company_ACD_Id)
	{
		SyncBase syncBase = null;
		switch (tableData.getTable())
		{
		case ShipmentScan:
			// The membership test passes the key through fromKey, while the lookup on the next
			// line passes the raw key.
			if (ShipmentScans.contains(fromKey(tableData.getKey())))
			{
				tableData.setExists(true);
				syncBase = ShipmentScans.get(tableData.getKey());
			}
			else
			{
				// The new child is not put into ShipmentScans here; it is added only when
				// deserializeV2AddChildObject sees the false exists flag.
				tableData.setExists(false);
				final ShipmentScan shipmentScan = new ShipmentScan();
				shipmentScan.setIdentityFromKey(tableData.getKey());
				// New children take the company ids supplied by the caller, not this row's own ACD
				// ids.
				shipmentScan.setSHL_ACD_OFF_Id(Company_ACD_OFF_Id);
				shipmentScan.setSHL_ACD_Id(Company_ACD_Id);
				syncBase = shipmentScan;
			}
			break;
		case ShipmentPackageScan:
			if (ShipmentPackageScans.contains(fromKey(tableData.getKey())))
			{
				tableData.setExists(true);
				syncBase = ShipmentPackageScans.get(tableData.getKey());
			}
			else
			{
				tableData.setExists(false);
				final ShipmentPackageScan shipmentPackageScan = new ShipmentPackageScan();
				shipmentPackageScan.setIdentityFromKey(tableData.getKey());
				shipmentPackageScan.setSPL_ACD_OFF_Id(Company_ACD_OFF_Id);
				shipmentPackageScan.setSPL_ACD_Id(Company_ACD_Id);
				syncBase = shipmentPackageScan;
			}
			break;
		case UnknownPackageScan:
			if (UnknownPackageScans.contains(fromKey(tableData.getKey())))
			{
				tableData.setExists(true);
				syncBase = UnknownPackageScans.get(tableData.getKey());
			}
			else
			{
				tableData.setExists(false);
				final UnknownPackageScan unknownPackageScan = new UnknownPackageScan();
				unknownPackageScan.setIdentityFromKey(tableData.getKey());
				unknownPackageScan.setUPS_ACD_OFF_Id(Company_ACD_OFF_Id);
				unknownPackageScan.setUPS_ACD_Id(Company_ACD_Id);
				syncBase = unknownPackageScan;
			}
			break;
		case UnknownShipmentScan:
			if (UnknownShipmentScans.contains(fromKey(tableData.getKey())))
			{
				tableData.setExists(true);
				syncBase = UnknownShipmentScans.get(tableData.getKey());
			}
			else
			{
				tableData.setExists(false);
				final UnknownShipmentScan unknownShipmentScan = new UnknownShipmentScan();
				unknownShipmentScan.setIdentityFromKey(tableData.getKey());
				unknownShipmentScan.setUSS_ACD_OFF_Id(Company_ACD_OFF_Id);
				unknownShipmentScan.setUSS_ACD_Id(Company_ACD_Id);
				syncBase = unknownShipmentScan;
			}
			break;
		case ShipmentPackagePod:
			if (ShipmentPackagePods.contains(fromKey(tableData.getKey())))
			{
				tableData.setExists(true);
				syncBase = ShipmentPackagePods.get(tableData.getKey());
			}
			else
			{
				tableData.setExists(false);
				final ShipmentPackagePod shipmentPackagePod = new ShipmentPackagePod();
				shipmentPackagePod.setIdentityFromKey(tableData.getKey());
				shipmentPackagePod.setSPP_ACD_OFF_Id(Company_ACD_OFF_Id);
				shipmentPackagePod.setSPP_ACD_Id(Company_ACD_Id);
				syncBase = shipmentPackagePod;
			}
			break;
		case ShipmentDamage:
			if (Damages.contains(fromKey(tableData.getKey())))
			{
				tableData.setExists(true);
				syncBase = Damages.get(tableData.getKey());
			}
			else
			{
				tableData.setExists(false);
				final ShipmentDamage shipmentDamage = new ShipmentDamage();
				shipmentDamage.setIdentityFromKey(tableData.getKey());
				shipmentDamage.setSDA_ACD_OFF_Id(Company_ACD_OFF_Id);
				shipmentDamage.setSDA_ACD_Id(Company_ACD_Id);
				syncBase = shipmentDamage;
			}
			break;
		default:
			break;
		}
		return (syncBase);
	}
	/**
	 * The ordinals are the property numbers used when writing and reading data, for example
	 * SHP_Latitude is 12 and SHP_Image is 15. Reordering or inserting entries changes the numbers
	 * of every later property.
	 */
	private enum PropertyNumber
	{
		None, SHP_SHI_Id, SHP_SPT_Id, SHP_DPT_Id, SHP_Date, SHP_Time, SHP_Name, SHP_Descr, SHP_Signature, SHP_PackageCount, SHP_SPT_Id_Sub, SHP_DPT_Id_Sub, SHP_Latitude, SHP_Longitude, SHP_Comment, SHP_Image
	}
}
