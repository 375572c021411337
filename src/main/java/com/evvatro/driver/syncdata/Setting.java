/*
 * Holds one named configuration entry (name, value, description, external id, active flag) that is
 * synchronized with the binary V2 format, plus static helpers that look entries up by name in an
 * ObjectList and convert their text value. Keys are built from the nested enums, whose toString
 * adds a type suffix such as "Permission" or "Order" to either the constant name or an attached
 * change-element type. The setters record each real change through registerChange and mark the
 * object dirty, and serializeV2 later writes those fields and changes under the Setting table.
 * Lookups skip inactive entries, and when nothing matches the caller's default is returned.
 */
package com.evvatro.driver.syncdata;

import com.evvatro.driver.data.ObjectList;
import com.evvatro.driver.syncdata.ShipmentChangeValue.CET_ChangeElementType;

public class Setting extends SyncBase {
	/**
	 * Each constant names a permission key; the string used for lookup is toString, not name(), so
	 * it carries the "Permission" suffix.
	 */
	public enum Permission { 
		SetArbitraryStatus, ProofOfDelivery, Articles, AddService, Changes, GiveAway, ShipmentDeliveryAtTerminal, Print, CreateNewOrder, Synchronize, 
		WorkingTimes, SetMultipleStatus, Scan, Preferences, ChangeElement, Packages, Damages, ChangeSecondaryResource, AddImage, AddPackageByScanning, 
		AllowAllPodTypesOnMultipleSetStatus, Query, PrintAssignmentList, Filter, Sort, DeletePriceItem, LooseItems, FreightBillScanning, PackageScanning,
		ScanScanCommentArrival, ScanScanCommentDeparture, ScanScanCommentDelivery, ScanScanCommentPickup, SMSSignature, SetStatusPickedUpInShipmentList,
		SetStatusDeliveredInShipmentList, ManualStatusChangePickUp, ManualStatusChangeDelivery, SetArbitraryStatusNewTab, SetArbitraryStatusToDoTab,
		SetArbitraryStatusDoneTab, GetPictureFromGallery, SaveSort, Attachments, OneScanRow;

		Permission() {
		}		
		
	    CET_ChangeElementType mCet = null;
	    
		/**
		 * Stores the type on the constant itself and returns that same constant, so the type stays
		 * in effect for every later toString of this constant until ofType is called again.
		 */
		public Permission ofType(CET_ChangeElementType cet) {
			mCet = cet;
			return this;
		}
		
	    @Override 
	    public String toString() { 
	        // With no type set, ProofOfDelivery gives "ProofOfDeliveryPermission"; with a type
	        // set, the type's string replaces the constant name before the suffix.
	        return (mCet != null ? mCet.toString() : super.toString()) + "Permission";
	    }
	}
	public enum Editable { 
		ChangeElement;

		Editable() {
		}		
		
	    CET_ChangeElementType mCet = null;
	    
		public Editable ofType(CET_ChangeElementType cet) {
			mCet = cet;
			return this;
		}
		
	    @Override 
	    public String toString() { 
	        return (mCet != null ? mCet.toString() : super.toString()) + "Editable";
	    }
	}
	public enum Required { 
		ChangeElement;

		Required() {
		}		
		
	    CET_ChangeElementType mCet = null;
	    
		public Required ofType(CET_ChangeElementType cet) {
			mCet = cet;
			return this;
		}
		
	    @Override 
	    public String toString() { 
	        return (mCet != null ? mCet.toString() : super.toString()) + "Required";
	    }
	}
	public enum Order { 
		SetArbitraryStatus, ProofOfDelivery, Articles, AddService, Changes, Packages, Damages, Print, AddImage, AddPackageByScanning,
		GiveAway, ShipmentDeliveryAtTerminal, CreateNewOrder, Sort, Filter, SecondaryResource, WorkingTimes, Synchronize, ChooseStatus, Settings, Exit, LooseItems, Attachments;

		Order() {
		}		
		
	    CET_ChangeElementType mCet = null;
	    
		public Order ofType(CET_ChangeElementType cet) {
			mCet = cet;
			return this;
		}
		
	    @Override 
	    public String toString() { 
	        return (mCet != null ? mCet.toString() : super.toString()) + "Order";
	    }
	}
	public enum AttributeName { 
		ChangeElement;

		AttributeName() {
		}		
		
	    CET_ChangeElementType mCet = null;
	    
		public AttributeName ofType(CET_ChangeElementType cet) {
			mCet = cet;
			return this;
		}
		
	    @Override 
	    public String toString() { 
	        // The suffix here is "Name", so getString(CET_ChangeElementType, ...) looks up the
	        // type's string followed by "Name".
	        return (mCet != null ? mCet.toString() : super.toString()) + "Name";
	    }
	}
	
	public enum Basic {
		IncludeConsignments, IncludeConsignmentChildren, PodCommentName, PodCommentEnabled, PodRemarkEnabled
	}
	
	public int getId() {
		return getSET_Id();
	}
	
	@Override
	public String toString() {
		return getSET_Name();
	}

	/**
	 * Ordinals are the property numbers in the serialized data (SET_Name is 1, SET_Active is 5),
	 * so reordering or inserting constants changes what deserializeV2 reads and serializeV2
	 * writes; None takes ordinal 0.
	 */
	protected enum PropertyNumber {
		None, SET_Name, SET_Value, SET_Descr, SET_ExternalId, SET_Active;
	}

	protected String _SET_Name = "";
	protected String _SET_Value = "";
	protected String _SET_Descr = "";
	protected String _SET_ExternalId = "";	
	protected boolean _SET_Active = true;
	
	@Override
	public void adjustTimes(long diffMs) {
		// Settings hold no times to adjust
	}

	@Override
	public int compareTo(SyncBase o) {
		Setting s = (Setting)o;			
		// Case-sensitive ordering by name; the cast throws ClassCastException when the other
		// object is not a Setting.
		return _SET_Name.compareTo(s._SET_Name);
	}

	@Override
	protected void deserializeV2(int propertyNumber, Object propertyValue) {
		// Numbers past the enum's range are ignored, and so is 0 (None), since the switch has no
		// case for it.
		if (propertyNumber < PropertyNumber.values().length) {
			switch (PropertyNumber.values()[propertyNumber]) {
			case SET_Active: setSET_Active((Boolean)propertyValue); break;
			case SET_ExternalId: setSET_ExternalId((String)propertyValue); break;
			case SET_Name: setSET_Name((String)propertyValue); break;
			case SET_Value: setSET_Value((String)propertyValue); break;
			case SET_Descr: setSET_Descr((String)propertyValue); break;
			}
		}
	}	

	@Override
	public Table getTable() {
		return Table.Setting;
	}
	
	public boolean getSET_Active() {
		return _SET_Active;
	}

	public String getSET_ExternalId() {
		return _SET_ExternalId;
	}

	public int getSET_Id() {
		return _XXX_Id;
	}

	public String getSET_Name() {
		return _SET_Name;
	}

	public String getSET_Value() {
		return _SET_Value;
	}
	
	public String getSET_Descr() {
		return _SET_Descr;
	}

	public void serializeV2(BinarySerializer vs, SerializeMethod method, boolean wholeObject) {
		// Returns without output when hasChanges reports nothing to send for this method and
		// wholeObject flag.
		if (!hasChanges(method, wholeObject))
			return;
		
		// Writes into a separate serializer so that the table is copied into vs only when at least
		// one data item was produced.
		BinarySerializer bs = new BinarySerializer();
		
		serializeV2StartTable(bs);
		serializeV2BasicTableData(bs, wholeObject);
		serializeV2Data(bs, PropertyNumber.SET_Name.ordinal(), getSET_Name(), "", wholeObject);
		serializeV2Data(bs, PropertyNumber.SET_Value.ordinal(), getSET_Value(), "", wholeObject);
		serializeV2Data(bs, PropertyNumber.SET_Descr.ordinal(), getSET_Descr(), "", wholeObject);
		serializeV2Data(bs, PropertyNumber.SET_ExternalId.ordinal(), getSET_ExternalId(), "", wholeObject);
		// The active flag goes out boxed, with true passed as its default, matching the field's
		// initial value.
		serializeV2Data(bs, PropertyNumber.SET_Active.ordinal(), Boolean.valueOf(getSET_Active()), Boolean.valueOf(true), wholeObject);

		serializeChanges(bs, method);			
		serializeV2EndTable(bs);
		
		if (bs.getDataItemsSerialized() > 0)
			vs.writeData(bs);
	}
	
	public void setSET_Active(boolean active) {
		// The change is registered before the field is updated, and only when the value differs,
		// so setting the same value twice records one change.
		if (_SET_Active != active) {
			registerChange(PropertyNumber.SET_Active.ordinal(), active);
			_SET_Active = active;
			setDataChanged(true);
		}
	}

	public void setSET_ExternalId(String externalId) {
		// A null current value always counts as a change; with "" stored, passing null also
		// registers a change because "".equals(null) is false.
		if (_SET_ExternalId == null || !_SET_ExternalId.equals(externalId)) {
			registerChange(PropertyNumber.SET_ExternalId.ordinal(), externalId);
			_SET_ExternalId = externalId;
			setDataChanged(true);
		}
	}

	public void setSET_Id(int id) {
		setXXX_Id(id);
	}
	
	public void setSET_Name(String name) {
		if (_SET_Name == null || !_SET_Name.equals(name)) {
			registerChange(PropertyNumber.SET_Name.ordinal(), name);
			_SET_Name = name;
			setDataChanged(true);
		}
	}

	public void setSET_Value(String value) {
		if (_SET_Value == null || !_SET_Value.equals(value)) {
			registerChange(PropertyNumber.SET_Value.ordinal(), value);
			_SET_Value = value;
			setDataChanged(true);
		}
	}
	
	public void setSET_Descr(String value) {
		if (_SET_Descr == null || !_SET_Descr.equals(value)) {
			registerChange(PropertyNumber.SET_Descr.ordinal(), value);
			_SET_Descr = value;
			setDataChanged(true);
		}
	}
	
	/**
	 * Scans the whole list without stopping, so if several active entries share the name, the last
	 * one in list order wins; inactive entries are never returned.
	 */
	public static Setting get(String name, ObjectList<Setting> settings) {
		Setting value = null;
		for (Setting s : settings)
			if (s.getSET_Active() && s.getSET_Name().equals(name))
				value = s;
		return value;
	}
	/**
	 * Value "12" gives 12; a missing entry, a null value or text such as "abc" returns
	 * defaultValue, since the parse exception is swallowed.
	 */
	public static int getInteger(Object name, ObjectList<Setting> settings, int defaultValue) {
		Setting setting = Setting.get(name.toString(), settings);
		if (setting != null)
			try {
				return Integer.parseInt(setting.getSET_Value());
			}
			catch (Exception ex) {
			}
		return defaultValue;
	}
	/**
	 * A non-null service-type flag on the shipment decides the result; only null falls through to
	 * the AddPackageByScanningPermission setting.
	 */
	public static boolean getAddPackageWithScanningPermission(Shipment shipment, DataContainer dc) {
		Boolean result = shipment.getSHI_ServiceTypeAllowAddPackage();
		if (result != null)
			return result; // The shipment's service type overrides the setting
		return getBoolean(Setting.Permission.AddPackageByScanning, dc.getSettings(), false); // Fall back to the setting when unknown
	}
	/**
	 * Boolean.parseBoolean is true only for "true" in any case, so a present entry with "yes"
	 * returns false, not defaultValue; the default applies only when no active entry matches.
	 */
	public static boolean getBoolean(Object name, ObjectList<Setting> settings, boolean defaultValue) {
		Setting setting = Setting.get(name.toString(), settings);
		if (setting != null)
			return Boolean.parseBoolean(setting.getSET_Value());
		return defaultValue;
	}
	public static String getString(Object name, ObjectList<Setting> settings, String defaultValue) {
		Setting setting = Setting.get(name.toString(), settings);
		if (setting != null)
			return setting.getSET_Value();
		return defaultValue;
	}
	public static String getString(CET_ChangeElementType cet, ObjectList<Setting> settings, String defaultValue) {
		Setting setting = Setting.get(Setting.AttributeName.ChangeElement.ofType(cet).toString(), settings);
		if (setting != null)
			return setting.getSET_Value();
		return defaultValue;
	}		
	
	/**
	 * A null startsWith checks every change-element type; otherwise only types whose string begins
	 * with the prefix. The key is the same one Permission.ChangeElement.ofType(cet) produces, and
	 * the first active match returns true.
	 */
	public static boolean anyChangeElementPermissionExists(String startsWith, DataContainer dc) {
		ObjectList<Setting> settings = dc.getSettings();
		for (CET_ChangeElementType cet : CET_ChangeElementType.values()) {
			if (startsWith != null && !cet.toString().startsWith(startsWith))
				continue;
			Setting setting = Setting.get(cet.toString() + "Permission".intern(), settings);
			if (setting != null)
				return true;
		}
		return false;
		
	}
	/**
	 * Works like the permission check, but with the "Order" suffix used by Order.ofType(cet).
	 */
	public static boolean anyChangeElementOrderingExists(String startsWith, DataContainer dc) {
		ObjectList<Setting> settings = dc.getSettings();
		for (CET_ChangeElementType cet : CET_ChangeElementType.values()) {
			if (startsWith != null && !cet.toString().startsWith(startsWith))
				continue;
			Setting setting = Setting.get(cet.toString() + "Order".intern(), settings);
			if (setting != null)
				return true;
		}
		return false;
	}
}
