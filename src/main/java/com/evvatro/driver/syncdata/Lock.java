/*
 * Holds one lock record as a SyncBase row that belongs to a shipment. It stores two related ids,
 * an app name, a lock name, a download URL, three parameter/value pairs, a creation date and a
 * revoked flag. Setters record a change under the property's PropertyNumber ordinal and mark the
 * object changed only when the value differs. serializeV2 writes these properties under their
 * ordinals into a nested serializer, and deserializeV2 feeds incoming field ids back through the
 * same setters. getLockData copies the app name, download URL and the three parameter/value pairs
 * into a LockData.
 */
package com.evvatro.driver.syncdata;

import com.evvatro.driver.data.LockData;
import com.evvatro.driver.data.ShipmentParent;
import com.evvatro.driver.utility.Util;

import java.util.Date;

public class Lock extends SyncBase implements ShipmentParent {
	protected int _LOC_DEL_Id;
	protected int _LOC_ADR_Id;
	protected String _LOC_AppName = "";
	protected String _LOC_LockName = "";
	protected String _LOC_AppDownloadUrl = "";
	protected String _LOC_Param1 = "";
	protected String _LOC_Value1 = "";
	protected String _LOC_Param2 = "";
	protected String _LOC_Value2 = "";
	protected String _LOC_Param3 = "";
	protected String _LOC_Value3 = "";
	protected Date _LOC_CreateDate;
	protected boolean _Revoked = false;
	
	/**
	 * The parent link is runtime-only: it is neither registered as a change nor serialized.
	 */
	private Shipment _Shipment;

	/**
	 * Ordinals are the field ids written by serializeV2 and read by deserializeV2, e.g.
	 * LOC_CreateDate is 12. Inserting or reordering constants shifts every later id.
	 */
	private enum PropertyNumber {
		None,
		LOC_DEL_Id,
		LOC_ADR_Id,
		LOC_AppName,
		LOC_LockName,
		LOC_AppDownloadUrl,
		LOC_Param1,
		LOC_Value1,
		LOC_Param2,
		LOC_Value2,
		LOC_Param3,
		LOC_Value3,
		LOC_CreateDate,
		Revoked,
	}
	
	@Override
	public SyncBase.Table getTable() {
		return SyncBase.Table.Lock;
	}

	/**
	 * Plain assignment with no change tracking, so it does not mark the lock as changed.
	 */
	@Override
	public void setShipment(Shipment shipment) {
		this._Shipment = shipment;		
	}

	@Override
	public Shipment getShipment() {
		return this._Shipment;
	}

	/**
	 * The id is stored in the inherited _XXX_Id through setXXX_Id, without a lock-level change
	 * entry.
	 */
	public void setLOC_Id(int lOC_Id) {
		this.setXXX_Id(lOC_Id);
	}

	/**
	 * The int and boolean setters record a change only on a real difference, so setting 0 on a new
	 * lock changes nothing.
	 */
	public void setLOC_DEL_Id(int lOC_DEL_Id) {
		if (this._LOC_DEL_Id != lOC_DEL_Id) {
			this.registerChange(PropertyNumber.LOC_DEL_Id.ordinal(), lOC_DEL_Id);
			this._LOC_DEL_Id = lOC_DEL_Id;
			this.setDataChanged(true);
		}
	}

	public void setLOC_ADR_Id(int lOC_ADR_Id) {
		if (this._LOC_ADR_Id != lOC_ADR_Id) {
			this.registerChange(PropertyNumber.LOC_ADR_Id.ordinal(), lOC_ADR_Id);
			this._LOC_ADR_Id = lOC_ADR_Id;
			this.setDataChanged(true);
		}
	}

	/**
	 * A null current value always counts as a change, and so does assigning null over a non-null
	 * value, because equals(null) is false. The other String setters follow the same pattern.
	 */
	public void setLOC_AppName(String lOC_AppName) {
		if (this._LOC_AppName == null || !this._LOC_AppName.equals(lOC_AppName)) {
			this.registerChange(PropertyNumber.LOC_AppName.ordinal(), lOC_AppName);
			this._LOC_AppName = lOC_AppName;
			this.setDataChanged(true);
		}
	}

	public void setLOC_LockName(String lOC_LockName) {
		if (this._LOC_LockName == null || !this._LOC_LockName.equals(lOC_LockName)) {
			this.registerChange(PropertyNumber.LOC_LockName.ordinal(), lOC_LockName);
			this._LOC_LockName = lOC_LockName;
			this.setDataChanged(true);
		}
	}

	public void setLOC_AppDownloadUrl(String lOC_AppDownloadUrl) {
		if (this._LOC_AppDownloadUrl == null || !this._LOC_AppDownloadUrl.equals(lOC_AppDownloadUrl)) {
			this.registerChange(PropertyNumber.LOC_AppDownloadUrl.ordinal(), lOC_AppDownloadUrl);
			this._LOC_AppDownloadUrl = lOC_AppDownloadUrl;
			this.setDataChanged(true);
		}
	}

	public void setLOC_Param1(String lOC_Param1) {
		if (this._LOC_Param1 == null || !this._LOC_Param1.equals(lOC_Param1)) {
			this.registerChange(PropertyNumber.LOC_Param1.ordinal(), lOC_Param1);
			this._LOC_Param1 = lOC_Param1;
			this.setDataChanged(true);
		}
	}

	public void setLOC_Value1(String lOC_Value1) {
		if (this._LOC_Value1 == null || !this._LOC_Value1.equals(lOC_Value1)) {
			this.registerChange(PropertyNumber.LOC_Value1.ordinal(), lOC_Value1);
			this._LOC_Value1 = lOC_Value1;
			this.setDataChanged(true);
		}
	}

	public void setLOC_Param2(String lOC_Param2) {
		if (this._LOC_Param2 == null || !this._LOC_Param2.equals(lOC_Param2)) {
			this.registerChange(PropertyNumber.LOC_Param2.ordinal(), lOC_Param2);
			this._LOC_Param2 = lOC_Param2;
			this.setDataChanged(true);
		}
	}

	public void setLOC_Value2(String lOC_Value2) {
		if (this._LOC_Value2 == null || !this._LOC_Value2.equals(lOC_Value2)) {
			this.registerChange(PropertyNumber.LOC_Value2.ordinal(), lOC_Value2);
			this._LOC_Value2 = lOC_Value2;
			this.setDataChanged(true);
		}
	}

	public void setLOC_Param3(String lOC_Param3) {
		if (this._LOC_Param3 == null || !this._LOC_Param3.equals(lOC_Param3)) {
			this.registerChange(PropertyNumber.LOC_Param3.ordinal(), lOC_Param3);
			this._LOC_Param3 = lOC_Param3;
			this.setDataChanged(true);
		}
	}

	public void setLOC_Value3(String lOC_Value3) {
		if (this._LOC_Value3 == null || !this._LOC_Value3.equals(lOC_Value3)) {
			this.registerChange(PropertyNumber.LOC_Value3.ordinal(), lOC_Value3);
			this._LOC_Value3 = lOC_Value3;
			this.setDataChanged(true);
		}
	}

	/**
	 * Because the field starts as null, the first call always registers a change, even when the
	 * argument is also null.
	 */
	public void setLOC_CreateDate(Date lOC_CreateDate) {
		if (this._LOC_CreateDate == null || !this._LOC_CreateDate.equals(lOC_CreateDate)) {
			this.registerChange(PropertyNumber.LOC_CreateDate.ordinal(), lOC_CreateDate);
			this._LOC_CreateDate = lOC_CreateDate;
			this.setDataChanged(true);
		}
	}

	public void setRevoked(boolean revoked) {
		if (this._Revoked != revoked) {
			this.registerChange(PropertyNumber.Revoked.ordinal(), revoked);
			this._Revoked = revoked;
			this.setDataChanged(true);
		}
	}
	
	public int getLOC_Id() {
		return _XXX_Id;
	}

	public int getLOC_DEL_Id() {
		return _LOC_DEL_Id;
	}

	public int getLOC_ADR_Id() {
		return _LOC_ADR_Id;
	}

	public String getLOC_AppName() {
		return _LOC_AppName;
	}

	public String getLOC_LockName() {
		return _LOC_LockName;
	}

	public String getLOC_AppDownloadUrl() {
		return _LOC_AppDownloadUrl;
	}

	public String getLOC_Param1() {
		return _LOC_Param1;
	}

	public String getLOC_Value1() {
		return _LOC_Value1;
	}

	public String getLOC_Param2() {
		return _LOC_Param2;
	}

	public String getLOC_Value2() {
		return _LOC_Value2;
	}

	public String getLOC_Param3() {
		return _LOC_Param3;
	}

	public String getLOC_Value3() {
		return _LOC_Value3;
	}

	public Date getLOC_CreateDate() {
		return _LOC_CreateDate;
	}

	public boolean getRevoked() {
		return _Revoked;
	}

	/**
	 * Builds a new LockData on each call from eight of the fields: app name, download URL and the
	 * three parameter/value pairs. The lock name, ids, date and revoked flag are left out.
	 */
	public LockData getLockData() {
		LockData lockData = new LockData();

		lockData.LOC_AppName = getLOC_AppName();
		lockData.LOC_AppDownloadUrl = getLOC_AppDownloadUrl();
		lockData.LOC_Param1 = getLOC_Param1();
		lockData.LOC_Value1 = getLOC_Value1();
		lockData.LOC_Param2 = getLOC_Param2();
		lockData.LOC_Value2 = getLOC_Value2();
		lockData.LOC_Param3 = getLOC_Param3();
		lockData.LOC_Value3 = getLOC_Value3();
		
		return lockData;
	}

	/**
	 * Writes the table only when hasChanges allows it, in this order: start marker, inherited
	 * basic data, each property with its starting default, recorded changes, end marker. The
	 * nested table reaches the parent only if it contains at least one data item.
	 */
	public void serializeV2(BinarySerializer parentSerializer, SerializeMethod serializeMethod, boolean wholeObject) {
		if (hasChanges(serializeMethod, wholeObject)) {
			BinarySerializer tableSerializer = new BinarySerializer();
			
			serializeV2StartTable(tableSerializer);
		
			serializeV2BasicTableData(tableSerializer, wholeObject);
			
			// Table specific data
	        serializeV2Data(tableSerializer, PropertyNumber.LOC_DEL_Id.ordinal(), getLOC_DEL_Id(), 0, wholeObject);
	        serializeV2Data(tableSerializer, PropertyNumber.LOC_ADR_Id.ordinal(), getLOC_ADR_Id(), 0, wholeObject);
	        serializeV2Data(tableSerializer, PropertyNumber.LOC_AppName.ordinal(), getLOC_AppName(), "", wholeObject);
	        serializeV2Data(tableSerializer, PropertyNumber.LOC_LockName.ordinal(), getLOC_LockName(), "", wholeObject);
	        serializeV2Data(tableSerializer, PropertyNumber.LOC_AppDownloadUrl.ordinal(), getLOC_AppDownloadUrl(), "", wholeObject);
	        serializeV2Data(tableSerializer, PropertyNumber.LOC_Param1.ordinal(), getLOC_Param1(), "",
				wholeObject);
	        serializeV2Data(tableSerializer, PropertyNumber.LOC_Value1.ordinal(), getLOC_Value1(), "",
				wholeObject);
	        serializeV2Data(tableSerializer, PropertyNumber.LOC_Param2.ordinal(), getLOC_Param2(), "",
				wholeObject);
	        serializeV2Data(tableSerializer, PropertyNumber.LOC_Value2.ordinal(), getLOC_Value2(), "",
				wholeObject);
	        serializeV2Data(tableSerializer, PropertyNumber.LOC_Param3.ordinal(), getLOC_Param3(), "",
				wholeObject);
	        serializeV2Data(tableSerializer, PropertyNumber.LOC_Value3.ordinal(), getLOC_Value3(), "",
				wholeObject);

	        // The date is the only property passed without a default value.
	        serializeV2Data(tableSerializer, PropertyNumber.LOC_CreateDate.ordinal(), getLOC_CreateDate(), wholeObject);
	        serializeV2Data(tableSerializer, PropertyNumber.Revoked.ordinal(), getRevoked(), false, wholeObject);
	    
	        serializeChanges(tableSerializer, serializeMethod);
			
			serializeV2EndTable(tableSerializer);
			if (tableSerializer.getDataItemsSerialized() > 0)
				parentSerializer.writeData(tableSerializer);
		}		
	}
	
	/**
	 * Maps a field id to its setter, so incoming values are tracked as changes just like local
	 * edits; for example, id 13 becomes setRevoked.
	 */
	@Override
	protected void deserializeV2(int fieldId, Object value) {
		// Out-of-range ids are skipped, and None matches no case.
		if (fieldId < PropertyNumber.values().length) {
			PropertyNumber pn = PropertyNumber.values()[fieldId];
			switch(pn) {
			case LOC_DEL_Id:
				setLOC_DEL_Id((Integer) value);
				break;
			case LOC_ADR_Id:
				setLOC_ADR_Id((Integer) value);
				break;
			case LOC_AppName:
				setLOC_AppName((String)value);
				break;
			case LOC_LockName:
				setLOC_LockName((String)value);
				break;
			case LOC_AppDownloadUrl:
				setLOC_AppDownloadUrl((String)value);
				break;
			case LOC_Param1:
				setLOC_Param1((String)value);
				break;
			case LOC_Value1:
				setLOC_Value1((String)value);
				break;
			case LOC_Param2:
				setLOC_Param2((String)value);
				break;
			case LOC_Value2:
				setLOC_Value2((String)value);
				break;
			case LOC_Param3:
				setLOC_Param3((String)value);
				break;
			case LOC_Value3:
				setLOC_Value3((String)value);
				break;
			// The raw value goes through Util.newNullDateIfNull before reaching the setter, unlike
			// the direct casts used for the other fields.
			case LOC_CreateDate:
				setLOC_CreateDate(Util.newNullDateIfNull(value));
				break;
			case Revoked:
				setRevoked((Boolean)value);
				break;
			}		
		}
	}
}
