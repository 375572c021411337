/*
 * Holds one row of the ResourceStatusLog table: a status type, resource and vehicle ids, an
 * outgoing flag, a phone number, zone data and three dates. The row is synced in the V2 binary
 * format. Most setters skip equal values; otherwise they call registerChange, store the value and
 * raise the dirty flag, and deserializeV2 routes received properties through them. serializeV2
 * writes ten properties into a nested table and sends the status type as its ordinal in
 * RST_ResourceStatusType. adjustTimes shifts the log time once by an offset.
 */
package com.evvatro.driver.syncdata;

import android.content.res.Resources;

import com.evvatro.driver.R;
import com.evvatro.driver.utility.Util;

import java.util.Date;

public class ResourceStatusLog extends SyncBase {
	/**
	 * The ordinals are the wire property numbers, from RSL_RES_Id as 1 to RSL_LogTime as 10. Their
	 * order must stay fixed for serializeV2 and deserializeV2 to agree.
	 */
	private enum PropertyNumber {
		//@formatter:off
		None, 
		RSL_RES_Id, 
		RSL_RST_Id,
		RSL_VHC_Id,
		RSL_Outgoing,
		RSL_PhoneNumber,
		RSL_Zone,
		RSL_ZoneEntryTime,
		RSL_ZoneQueuePosition,
		RSL_EmptyTime,
		RSL_LogTime
		//@formatter:on
	}

	private int _RSL_RES_Id;
	private RST_ResourceStatusType _RSL_RST_Id;
	private int _RSL_VHC_Id;
	private boolean _RSL_Outgoing = false;
	private String _RSL_PhoneNumber = "";
	private String _RSL_Zone = "";
	private Date _RSL_ZoneEntryTime;
	private int _RSL_ZoneQueuePosition;
	private Date _RSL_EmptyTime;
	private Date _RSL_LogTime;
	/**
	 * The two ACD fields have no PropertyNumber, so serializeV2 never sends them and deserializeV2
	 * never sets them. Their setters only raise the dirty flag and do not call registerChange.
	 */
	private int _RSL_ACD_Id;
	private int _RSL_ACD_OFF_Id;

	@Override
	public void adjustTimes(long offset) {
		// The hasAdjustedTimes flag makes the shift happen once per object, so a repeated call
		// leaves the time alone. Only the log time is shifted; the zone entry and empty times are
		// not.
		if (!this.hasAdjustedTimes()) {
			// The shift goes through setRSL_LogTime, so a shifted value that differs from the old
			// one is also registered as a change and marks the object dirty.
			this.setRSL_LogTime(Util.addMillisToDate(offset, this.getRSL_LogTime()));
			this.setAdjustedTimes(true);
		}
	}

	public int getRSL_ACD_Id() {
		return _RSL_ACD_Id;
	}

	public int getRSL_ACD_OFF_Id() {
		return _RSL_ACD_OFF_Id;
	}

	public Date getRSL_EmptyTime() {
		return _RSL_EmptyTime;
	}

	public int getRSL_Id() {
		return this._XXX_Id;
	}

	public Date getRSL_LogTime() {
		return _RSL_LogTime;
	}

	public boolean getRSL_Outgoing() {
		return _RSL_Outgoing;
	}

	public String getRSL_PhoneNumber() {
		return _RSL_PhoneNumber;
	}

	public int getRSL_RES_Id() {
		return _RSL_RES_Id;
	}

	public RST_ResourceStatusType getRSL_RST_Id() {
		return _RSL_RST_Id;
	}

	public int getRSL_VHC_Id() {
		return _RSL_VHC_Id;
	}

	public String getRSL_Zone() {
		return _RSL_Zone;
	}

	public Date getRSL_ZoneEntryTime() {
		return _RSL_ZoneEntryTime;
	}

	public int getRSL_ZoneQueuePosition() {
		return _RSL_ZoneQueuePosition;
	}

	@Override
	public Table getTable() {
		return Table.ResourceStatusLog;
	}

	public void serializeV2(BinarySerializer binarySerializer, SerializeMethod serializeMethod, boolean wholeObject) {
		if (!hasChanges(serializeMethod, wholeObject)) {
			return;
		}

		BinarySerializer bsTable = new BinarySerializer();
		serializeV2StartTable(bsTable);
		this.serializeV2BasicTableData(bsTable, wholeObject);
		this.serializeV2Data(bsTable, PropertyNumber.RSL_RES_Id.ordinal(), getRSL_RES_Id(), 0, wholeObject);
		// The status type is sent as its enum ordinal, with 0 (None) as the default. deserializeV2
		// turns it back with values()[n], so the order of RST_ResourceStatusType is part of the
		// format.
		this.serializeV2Data(bsTable, PropertyNumber.RSL_RST_Id.ordinal(), getRSL_RST_Id().ordinal(), 0, wholeObject);
		this.serializeV2Data(bsTable, PropertyNumber.RSL_VHC_Id.ordinal(), getRSL_VHC_Id(), 0, wholeObject);
		this.serializeV2Data(bsTable, PropertyNumber.RSL_Outgoing.ordinal(), getRSL_Outgoing(), false, wholeObject);
		this.serializeV2Data(bsTable, PropertyNumber.RSL_PhoneNumber.ordinal(), getRSL_PhoneNumber(), "", wholeObject);
		this.serializeV2Data(bsTable, PropertyNumber.RSL_Zone.ordinal(), getRSL_Zone(), "", wholeObject);
		// Dates use the serializeV2Data overload that takes no default value.
		this.serializeV2Data(bsTable, PropertyNumber.RSL_ZoneEntryTime.ordinal(), getRSL_ZoneEntryTime(), wholeObject);
		this.serializeV2Data(bsTable, PropertyNumber.RSL_ZoneQueuePosition.ordinal(), getRSL_ZoneQueuePosition(), 0, wholeObject);
		this.serializeV2Data(bsTable, PropertyNumber.RSL_EmptyTime.ordinal(), getRSL_EmptyTime(), wholeObject);
		this.serializeV2Data(bsTable, PropertyNumber.RSL_LogTime.ordinal(), getRSL_LogTime(), wholeObject);
		this.serializeChanges(bsTable, serializeMethod);
		serializeV2EndTable(bsTable);

		if (bsTable.getDataItemsSerialized() > 0) {
			binarySerializer.writeData(bsTable);
		}
	}

	public void setRSL_ACD_Id(int rsl_ACD_Id) {
		if (this._RSL_ACD_Id != rsl_ACD_Id) {
			this._RSL_ACD_Id = rsl_ACD_Id;
			this.setDataChanged(true);
		}
	}

	public void setRSL_ACD_OFF_Id(int rsl_ACD_OFF_Id) {
		if (this._RSL_ACD_OFF_Id != rsl_ACD_OFF_Id) {
			this._RSL_ACD_OFF_Id = rsl_ACD_OFF_Id;
			this.setDataChanged(true);
		}
	}

	public void setRSL_EmptyTime(Date rsl_EmptyTime) {
		if ((this._RSL_EmptyTime != null) && this._RSL_EmptyTime.equals(rsl_EmptyTime)) {
			return;
		}
		this.registerChange(PropertyNumber.RSL_EmptyTime.ordinal(), rsl_EmptyTime);
		this._RSL_EmptyTime = rsl_EmptyTime;
		this.setDataChanged(true);
	}

	public void setRSL_Id(int id) {
		// This setter assigns _XXX_Id directly. It does not go through setXXX_Id as setRES_Id
		// does, and it raises no dirty flag.
		this._XXX_Id = id;
	}

	public void setRSL_LogTime(Date rsl_LogTime) {
		if ((this._RSL_LogTime != null) && this._RSL_LogTime.equals(rsl_LogTime)) {
			return;
		}
		this.registerChange(PropertyNumber.RSL_LogTime.ordinal(), rsl_LogTime);
		this._RSL_LogTime = rsl_LogTime;
		this.setDataChanged(true);
	}

	public void setRSL_Outgoing(boolean rsl_Outgoing) {
		if (this._RSL_Outgoing != rsl_Outgoing) {
			this.registerChange(PropertyNumber.RSL_Outgoing.ordinal(), rsl_Outgoing);
			this._RSL_Outgoing = rsl_Outgoing;
			this.setDataChanged(true);
		}
	}

	public void setRSL_PhoneNumber(String rsl_PhoneNumber) {
		if ((this._RSL_PhoneNumber != null) && this._RSL_PhoneNumber.equals(rsl_PhoneNumber)) {
			return;
		}
		this.registerChange(PropertyNumber.RSL_PhoneNumber.ordinal(), rsl_PhoneNumber);
		this._RSL_PhoneNumber = rsl_PhoneNumber;
		this.setDataChanged(true);
	}

	public void setRSL_RES_Id(int rsl_RES_Id) {
		if (this._RSL_RES_Id != rsl_RES_Id) {
			this.registerChange(PropertyNumber.RSL_RES_Id.ordinal(), rsl_RES_Id);
			this._RSL_RES_Id = rsl_RES_Id;
			this.setDataChanged(true);
		}
	}

	public void setRSL_RST_Id(RST_ResourceStatusType rsl_RST_Id) {
		// Enum values are compared by identity. While the stored type is null the guard never
		// returns early, so the first assignment always registers a change, even one that passes
		// null.
		if ((this._RSL_RST_Id != null) && (this._RSL_RST_Id == rsl_RST_Id)) {
			return;
		}
		this.registerChange(PropertyNumber.RSL_RST_Id.ordinal(), rsl_RST_Id);
		this._RSL_RST_Id = rsl_RST_Id;
		this.setDataChanged(true);
	}

	public void setRSL_VHC_Id(int rsl_VHC_Id) {
		if (this._RSL_VHC_Id != rsl_VHC_Id) {
			this.registerChange(PropertyNumber.RSL_VHC_Id.ordinal(), rsl_VHC_Id);
			this._RSL_VHC_Id = rsl_VHC_Id;
			this.setDataChanged(true);
		}
	}

	public void setRSL_Zone(String rsl_Zone) {
		if ((this._RSL_Zone != null) && this._RSL_Zone.equals(rsl_Zone)) {
			return;
		}
		this.registerChange(PropertyNumber.RSL_Zone.ordinal(), rsl_Zone);
		this._RSL_Zone = rsl_Zone;
		this.setDataChanged(true);
	}

	public void setRSL_ZoneEntryTime(Date rsl_ZoneEntryTime) {
		if ((this._RSL_ZoneEntryTime != null) && this._RSL_ZoneEntryTime.equals(rsl_ZoneEntryTime)) {
			return;
		}
		this.registerChange(PropertyNumber.RSL_ZoneEntryTime.ordinal(), rsl_ZoneEntryTime);
		this._RSL_ZoneEntryTime = rsl_ZoneEntryTime;
		this.setDataChanged(true);
	}

	public void setRSL_ZoneQueuePosition(int rsl_ZoneQueuePosition) {
		if (this._RSL_ZoneQueuePosition != rsl_ZoneQueuePosition) {
			this.registerChange(PropertyNumber.RSL_ZoneQueuePosition.ordinal(), rsl_ZoneQueuePosition);
			this._RSL_ZoneQueuePosition = rsl_ZoneQueuePosition;
			this.setDataChanged(true);
		}
	}

	@Override
	protected void deserializeV2(int propertyNumberOrdinal, Object data) {
		if (propertyNumberOrdinal < PropertyNumber.values().length) {
			switch (PropertyNumber.values()[propertyNumberOrdinal]) {
			case RSL_RES_Id:
				this.setRSL_RES_Id((Integer) data);
				break;
			case RSL_RST_Id:
				// The integer is an index into RST_ResourceStatusType.values(), the inverse of the
				// ordinal written by serializeV2. An index of 8 or more throws
				// ArrayIndexOutOfBoundsException.
				this.setRSL_RST_Id(RST_ResourceStatusType.values()[(Integer) data]);
				break;
			case RSL_VHC_Id:
				this.setRSL_VHC_Id((Integer) data);
				break;
			case RSL_Outgoing:
				this.setRSL_Outgoing((Boolean) data);
				break;
			case RSL_PhoneNumber:
				this.setRSL_PhoneNumber((String) data);
				break;
			case RSL_Zone:
				this.setRSL_Zone((String) data);
				break;
			case RSL_ZoneEntryTime:
				// Date properties pass through Util.newNullDateIfNull before reaching the setter,
				// instead of the plain casts used for the other types.
				this.setRSL_ZoneEntryTime(Util.newNullDateIfNull(data));
				break;
			case RSL_ZoneQueuePosition:
				this.setRSL_ZoneQueuePosition((Integer) data);
				break;
			case RSL_EmptyTime:
				this.setRSL_EmptyTime(Util.newNullDateIfNull(data));
				break;
			case RSL_LogTime:
				this.setRSL_LogTime(Util.newNullDateIfNull(data));
				break;
			default:
				break;
			}
		}
	}

	@Override
	public String toString() {
		String entry = "";

		// Builds a one-line debug string holding _OFF_Id, the identity id, _XXX_Id, the resource
		// id, the vehicle id and the status type name, ending in a newline.
		entry += "OFF_Id: " + this._OFF_Id + " IdId: " + this.getIdentityId() + " XXX_Id: " + this._XXX_Id + " RES_Id: " + this._RSL_RES_Id + " VHC_Id: " + this._RSL_VHC_Id
				+ " Type: " + this._RSL_RST_Id + "\n";

		return entry;
	}

	/**
	 * Each status type carries a color resource id, and StartWork, EndLunch and EndBreak share
	 * green. The ordinal is what serializeV2 sends, from None as 0 to ChangeSecondaryResource as
	 * 7, so new types must go at the end to keep the existing numbers.
	 */
	public enum RST_ResourceStatusType {
		None(R.color.white), StartWork(R.color.green), EndWork(R.color.grey), StartLunch(R.color.blue), EndLunch(R.color.green), StartBreak(R.color.red), EndBreak(
				R.color.green), ChangeSecondaryResource(R.color.white);

		private int mColorResId;

		private RST_ResourceStatusType(int colorResId) {
			mColorResId = colorResId;
		}

		/**
		 * The stored resource id is resolved against the given Resources on every call, and
		 * nothing is cached.
		 */
		public int getColor(Resources res) {
			return res.getColor(mColorResId);
		}
	}
}
