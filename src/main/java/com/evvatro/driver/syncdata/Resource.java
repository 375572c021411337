/*
 * Holds one row of the Resource table, gives it an ordering and a display string, and carries it
 * through the V2 binary sync format. Setters skip equal values; on a real change they call
 * registerChange, then store the value and raise the dirty flag. deserializeV2 feeds received
 * properties through those same setters. serializeV2 emits six named properties plus base data and
 * change records into a nested table, which is written out only when it is non-empty.
 */
package com.evvatro.driver.syncdata;

import android.text.TextUtils;

import com.evvatro.driver.IResource;

public class Resource extends SyncBase implements IResource {
	/**
	 * The ordinals are the wire property numbers: RES_Name is 1, RES_Active is 5 and RES_Driver is
	 * 8. RES_Username and RES_Password hold slots 6 and 7, so removing them would renumber
	 * RES_Driver.
	 */
	protected enum PropertyNumber {
		//@formatter:off
		None, 
		RES_Name, 
		RES_ShortId,
		RES_ExternalId,
		RES_ExternalSupplierId, 
		RES_Active,
		RES_Username,
		RES_Password,
		RES_Driver
		//@formatter:on
	}

	private String RES_Name = "";
	private String RES_ShortId = "";
	private String RES_ExternalId = "";
	private int RES_ExternalSupplierId;
	private boolean RES_Active = true;
	private boolean RES_Driver = true;
	public int RES_Id;
	public int OFF_Id;

	/**
	 * Orders by short id, then by name when the short ids are equal: (A1, Bob) sorts after (A1,
	 * Ann), and (A1, Zed) sorts before (B2, Ann). obj must be a Resource, or the cast throws
	 * ClassCastException.
	 */
	@Override
	public int compareTo(SyncBase obj) {
		if (this.RES_ShortId.equals(((Resource) obj).RES_ShortId)) {
			return this.RES_Name.compareTo(((Resource) obj).RES_Name);
		} else {
			return (this.RES_ShortId.compareTo(((Resource) obj).RES_ShortId));
		}
	}

	@Override
	public void adjustTimes(long offset) {
		// A resource has no times to adjust.
	}

	public boolean getRES_Active() {
		return RES_Active;
	}

	public boolean getRES_Driver() {
		return RES_Driver;
	}

	public String getRES_ExternalId() {
		return RES_ExternalId;
	}

	public int getRES_ExternalSupplierId() {
		return RES_ExternalSupplierId;
	}

	/**
	 * The id is read from the base class field _XXX_Id, not from a field of this class.
	 */
	public int getRES_Id() {
		return this._XXX_Id;
	}

	@Override
	public int getId() {
		return getRES_Id();
	}

	public String getRES_Name() {
		return RES_Name;
	}

	public String getRES_ShortId() {
		return RES_ShortId;
	}

	@Override
	public Table getTable() {
		return Table.Resource;
	}

	public void serializeV2(BinarySerializer binarySerializer, SerializeMethod serializeMethod, boolean wholeObject) {
		// The method returns without writing anything when the base class reports no changes for
		// this combination.
		if (!hasChanges(serializeMethod, wholeObject)) {
			return;
		}

		BinarySerializer bsTable = new BinarySerializer();
		serializeV2StartTable(bsTable);
		this.serializeV2BasicTableData(bsTable, wholeObject);
		this.serializeV2Data(bsTable, PropertyNumber.RES_Name.ordinal(), getRES_Name(), "", wholeObject);
		this.serializeV2Data(bsTable, PropertyNumber.RES_ShortId.ordinal(), getRES_ShortId(), "", wholeObject);
		this.serializeV2Data(bsTable, PropertyNumber.RES_ExternalId.ordinal(), getRES_ExternalId(), "", wholeObject);
		this.serializeV2Data(bsTable, PropertyNumber.RES_ExternalSupplierId.ordinal(), getRES_ExternalSupplierId(), 0, wholeObject);
		this.serializeV2Data(bsTable, PropertyNumber.RES_Active.ordinal(), getRES_Active(), true, wholeObject);
		this.serializeV2Data(bsTable, PropertyNumber.RES_Driver.ordinal(), getRES_Driver(), true, wholeObject);
		// Change records follow the plain properties, and then the table is closed.
		this.serializeChanges(bsTable, serializeMethod);
		serializeV2EndTable(bsTable);

		// An empty table is not copied into the outer serializer.
		if (bsTable.getDataItemsSerialized() > 0) {
			binarySerializer.writeData(bsTable);
		}
	}

	public void setRES_Active(boolean res_Active) {
		if (this.RES_Active != res_Active) {
			// registerChange is called while the old value is still in the field, and before the
			// dirty flag is set.
			this.registerChange(PropertyNumber.RES_Active.ordinal(), res_Active);
			this.RES_Active = res_Active;
			this.setDataChanged(true);
		}
	}

	public void setRES_Driver(boolean res_Driver) {
		if (this.RES_Driver != res_Driver) {
			this.registerChange(PropertyNumber.RES_Driver.ordinal(), res_Driver);
			this.RES_Driver = res_Driver;
			this.setDataChanged(true);
		}
	}

	public void setRES_ExternalId(String res_ExternalId) {
		// When the stored string is null this guard does not apply, so every call registers a
		// change, even one that passes null again.
		if ((this.RES_ExternalId != null) && this.RES_ExternalId.equals(res_ExternalId)) {
			return;
		}
		this.registerChange(PropertyNumber.RES_ExternalId.ordinal(), res_ExternalId);
		this.RES_ExternalId = res_ExternalId;
		this.setDataChanged(true);
	}

	public void setRES_ExternalSupplierId(int res_ExternalSupplierId) {
		if (this.RES_ExternalSupplierId != res_ExternalSupplierId) {
			this.registerChange(PropertyNumber.RES_ExternalSupplierId.ordinal(), res_ExternalSupplierId);
			this.RES_ExternalSupplierId = res_ExternalSupplierId;
			this.setDataChanged(true);
		}
	}

	public void setRES_Id(int id) {
		this.setXXX_Id(id);
	}

	public void setRES_Name(String res_Name) {
		if ((this.RES_Name != null) && this.RES_Name.equals(res_Name)) {
			return;
		}
		this.registerChange(PropertyNumber.RES_Name.ordinal(), res_Name);
		this.RES_Name = res_Name;
		this.setDataChanged(true);
	}

	public void setRES_ShortId(String res_ShortId) {
		if ((this.RES_ShortId != null) && this.RES_ShortId.equals(res_ShortId)) {
			return;
		}
		this.registerChange(PropertyNumber.RES_ShortId.ordinal(), res_ShortId);
		this.RES_ShortId = res_ShortId;
		this.setDataChanged(true);
	}

	@Override
	protected void deserializeV2(int propertyNumberOrdinal, Object data) {
		// Only the six properties that serializeV2 writes are applied. None, RES_Username,
		// RES_Password and numbers past the end of the enum are ignored.
		if (propertyNumberOrdinal < PropertyNumber.values().length) {
			switch (PropertyNumber.values()[propertyNumberOrdinal]) {
			case RES_Name:
				this.setRES_Name((String) data);
				break;
			case RES_ShortId:
				this.setRES_ShortId((String) data);
				break;
			case RES_ExternalId:
				this.setRES_ExternalId((String) data);
				break;
			case RES_ExternalSupplierId:
				this.setRES_ExternalSupplierId((Integer) data);
				break;
			case RES_Active:
				this.setRES_Active((Boolean) data);
				break;
			case RES_Driver:
				this.setRES_Driver((Boolean) data);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public String toString() {
		// The name is shown alone when it equals the short id ignoring case, or when the short id
		// is null or empty. Otherwise both are shown: name Truck with short id T7 gives "Truck
		// (T7)".
		if (this.getRES_Name().equalsIgnoreCase(this.getRES_ShortId()))
			return this.getRES_Name();
		if (TextUtils.isEmpty(this.getRES_ShortId()))
			return this.getRES_Name();

		return this.getRES_Name() + " (" + this.getRES_ShortId() + ")";
	}

}
