/*
 * Holds the logon state of one session and mirrors it to and from the private "Credentials"
 * shared-preferences file. load reads every stored key through the setters and returns the same
 * instance, store writes the same keys back and commits synchronously, and clear resets the id
 * keys and session id, or wipes the file when remember-login is off. Name, number and external
 * supplier id are kept under VHC_ keys or RES_ keys depending on the vehicle-device flag, so that
 * flag must be set before they are stored or read. The version name lives in a static field on
 * Util rather than here, so every instance shares it.
 */
package com.evvatro.driver.corefunctionality.syncdata.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.evvatro.driver.utility.Util;

public class LogonInformation 
{
	/* Shared preference file. */
	public final static String PREFERENCES_CREDENTIALS = "Credentials";
	
	/* Shared preference fields. */
	public final static String PREFERENCES_SESSION_ID = "ACD_Guid";
	public final static String PREFERENCES_USERNAME = "Username";
	public final static String PREFERENCES_PASSWORD = "Password";
	public final static String PREFERENCES_REMEMBER_LOGIN = "RememberLogin";
		
	/**
	 * Because a SharedPreferences commit applies clear() before any puts on the same editor, when
	 * remember-login is false the file ends up holding only the seven zeroed id keys, and
	 * username, password, the flag and all other keys are removed. When it is true, only those ids
	 * and the session id change.
	 */
	public static void clear(Context context) 
	{
		SharedPreferences settings = context.getSharedPreferences(
				LogonInformation.PREFERENCES_CREDENTIALS, Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("OFF_Id", 0);
		editor.putInt("RES_OFF_Id", 0);
		editor.putInt("RES_Id", 0);
		editor.putInt("VHC_OFF_Id", 0);
		editor.putInt("VHC_Id", 0);
		editor.putInt("VHC_ExternalSupplierId", 0);
		editor.putInt("RES_ExternalSupplierId", 0);
		// Putting null removes the key, so a later load gives a null session id.
		editor.putString(PREFERENCES_SESSION_ID, null);
		
		// Read from the file as last committed, not from the pending edits; a missing key counts
		// as false.
		boolean rememberLogin = settings.getBoolean(PREFERENCES_REMEMBER_LOGIN, false);
		if(!rememberLogin)
			editor.clear();
		
		// commit writes synchronously and returns false on failure; the failure is only logged, so
		// callers cannot detect it.
		if (!editor.commit())
			Util.logError("StartCommunication.Logon: Error clearing preferences.");
	}

	/*
	 * Logon information
	 */
	private int _ACD_OFF_Id;
	public int getACD_OFF_Id(){return _ACD_OFF_Id;}
	/**
	 * Starts as an empty string, but load replaces it with null when no session id is stored.
	 */
	private String _ACD_Guid="";
	public String getACD_Guid(){return _ACD_Guid;}
	public void setACD_Guid(String value) {
		_ACD_Guid = value;
	}
	
	public int  getACD_Id() {
		return _ACD_Id;
	}
	public void setACD_Id(int value) {
		_ACD_Id = value;
	}
	private int _ACD_Id;
	
	private int _ExternalSupplierId;
	public int getExternalSupplierId(){return _ExternalSupplierId;}
	
	private String _Name;
	public String getName(){return _Name;}
	
	private String _Number;
	public String getNumber(){return _Number;}
	
	/**
	 * Like _ACD_Id, _OFF_Major and _OFF_Minor, this is neither stored nor loaded, so it lasts only
	 * as long as this instance.
	 */
	private int _OFF_Build;
	public int getOFF_Build(){return _OFF_Build;} 
	
	private boolean _OFF_ChooseVehicle;
	public boolean isOFF_ChooseVehicle(){return _OFF_ChooseVehicle;}
	
	private boolean _OFF_ChooseVehicleIfSupplier;
	public boolean isOFF_ChooseVehicleIfSupplier(){return _OFF_ChooseVehicleIfSupplier;}
	
	private boolean _OFF_ChooseVehicleIfSupplierOptional;
	public boolean isOFF_ChooseVehicleIfSupplierOptional(){return _OFF_ChooseVehicleIfSupplierOptional;}
	
	private boolean _OFF_ChooseVehicleOptional;
	public boolean isOFF_ChooseVehicleOptional(){return _OFF_ChooseVehicleOptional;}
	
	/**
	 * Defaults to true, the same default load uses when the key is missing.
	 */
	private boolean _OFF_ScanPermission = true;
	public boolean hasOFF_ScanPermission(){return _OFF_ScanPermission;}
	public void setOFF_ScanPermission(boolean value){_OFF_ScanPermission = value;}
		
	private int _OFF_Major; 
	public int getOFF_Major(){return _OFF_Major;}
	
	private int _OFF_Minor;
	public int getOFF_Minor(){return _OFF_Minor;}
	
	private boolean _OFF_ShowOnlySuppliersVehicles;
	public boolean isOFF_ShowOnlySuppliersVehicles(){return _OFF_ShowOnlySuppliersVehicles;}
	
	private int _RES_Id;
	public int getRES_Id(){return _RES_Id;}
	
	private int _RES_OFF_Id;
	public int getRES_OFF_Id(){return _RES_OFF_Id;}
	
	private boolean _VehicleDevice;
	public boolean isVehicleDevice(){return _VehicleDevice;}
	
	/**
	 * Three states: null when nothing or an empty string was stored, otherwise the parsed true or
	 * false.
	 */
	private Boolean _AssignToVehicle;
	public Boolean getAssignToVehicle() {
		return _AssignToVehicle;
	}
	
	private Boolean _AssignToDriver;
	public Boolean getAssignToDriver() {
		return _AssignToDriver;
	}

	
	private int _VHC_OFF_Id;
	public int getVHC_OFF_Id(){return _VHC_OFF_Id;}
	
	private int _VHC_Id;
	public int getVHC_Id(){return _VHC_Id;}
	
	/**
	 * Stays Error until setResult is called; it is not persisted.
	 */
	private LogonResult _result = LogonResult.Error;
	public LogonResult getResult(){return _result;}
	
	// Load logon information from application shared preferences.
	public LogonInformation load(SharedPreferences settings) {

		
		// Missing keys fall back to these defaults: 0 for ids, false for flags, null for the
		// session and assignment strings, "" for the version and true for scan permission.
		setACD_OFF_Id(settings.getInt("OFF_Id", 0));
		setACD_Guid(settings.getString(PREFERENCES_SESSION_ID, null));
		setRES_OFF_Id(settings.getInt("RES_OFF_Id", 0));
		setRES_Id(settings.getInt("RES_Id", 0));
		setVHC_OFF_Id(settings.getInt("VHC_OFF_Id", 0));
		setVHC_Id(settings.getInt("VHC_Id", 0));
		setOFF_ChooseVehicle(settings.getBoolean("OFF_ChooseVehicle", false));
		setOFF_ChooseVehicleIfSupplier(settings.getBoolean("OFF_ChooseVehicleIfSupplier", false));
		setOFF_ShowOnlySuppliersVehicles(settings.getBoolean("OFF_ShowOnlySuppliersVehicles", false));
		setOFF_ChooseVehicleOptional(settings.getBoolean("OFF_ChooseVehicleOptional", false));
		setOFF_ChooseVehicleIfSupplierOptional(settings.getBoolean("OFF_ChooseVehicleIfSupplierOptional", false));
		setVehicleDevice(settings.getBoolean("MOT_VehicleDevice", false));
		setAssignToVehicle(settings.getString("AssignToVehicle", null));
		setAssignToDriver(settings.getString("AssignToDriver", null));
		// Writes the static version on Util, so loading any instance changes it for the whole
		// process.
		setK2_VersionName(settings.getString("K2_VersionName", ""));
		setOFF_ScanPermission(settings.getBoolean("OFF_ScanPermission", true));
		
		// For example, with MOT_VehicleDevice true, VHC_Name becomes getName() even if a RES_Name
		// is also stored.
		if(isVehicleDevice())
		{
			setName(settings.getString("VHC_Name", null));
			setNumber(settings.getString("VHC_Number", null));
			setExternalSupplierId(settings.getInt("VHC_ExternalSupplierId", 0));
		}
		else
		{
			setName(settings.getString("RES_Name", null));
			setNumber(settings.getString("RES_Number", null));
			setExternalSupplierId(settings.getInt("RES_ExternalSupplierId", 0));
		}
		
		// Returning this lets creation and loading chain, as in new
		// LogonInformation().load(settings).
		return this;
	}

	// Set properties - do not forget to store.
	public void setACD_OFF_Id(int value) {
		_ACD_OFF_Id = value;
	}
	public void setExternalSupplierId(int valuse) {
		_ExternalSupplierId = valuse;
	}
	public void setName(String value) {
		this._Name = value;
	}
	public void setNumber(String value) {
		this._Number = value;
	}
	/**
	 * Keeps nothing on this object and has no matching getter here; store reads the static value
	 * back.
	 */
	public void setK2_VersionName(String value) {
		Util.EvvatroVersion = value;
	}
	public void setOFF_Build(int _OFF_Build) {
		this._OFF_Build = _OFF_Build;
	}
	public void setOFF_ChooseVehicle(boolean _OFF_ChooseVehicle) {
		this._OFF_ChooseVehicle = _OFF_ChooseVehicle;
	}
	public void setOFF_ChooseVehicleIfSupplier(boolean _OFF_ChooseVehicleIfSupplier) {
		this._OFF_ChooseVehicleIfSupplier = _OFF_ChooseVehicleIfSupplier;
	}
	public void setOFF_ChooseVehicleIfSupplierOptional(boolean _OFF_ChooseVehicleIfSupplierOptional) {
		this._OFF_ChooseVehicleIfSupplierOptional = _OFF_ChooseVehicleIfSupplierOptional;
	}
	public void setOFF_ChooseVehicleOptional(boolean _OFF_ChooseVehicleOptional) {
		this._OFF_ChooseVehicleOptional = _OFF_ChooseVehicleOptional;
	}
	public void setOFF_Major(int _OFF_Major) {
		this._OFF_Major = _OFF_Major;
	}
	public void setOFF_Minor(int _OFF_Minor) {
		this._OFF_Minor = _OFF_Minor;
	}
	public void setOFF_ShowOnlySuppliersVehicles(boolean _OFF_ShowOnlySuppliersVehicles) {
		this._OFF_ShowOnlySuppliersVehicles = _OFF_ShowOnlySuppliersVehicles;
	}
	public void setRES_Id(int _RES_Id) {
		this._RES_Id = _RES_Id;
	}
	public void setRES_OFF_Id(int _RES_OFF_Id) {
		this._RES_OFF_Id = _RES_OFF_Id;
	}
	public void setResult(LogonResult _result) {
		this._result = _result;
	}
	public void setVehicleDevice(boolean _VehicleDevice) {
		this._VehicleDevice = _VehicleDevice;
	}
	/**
	 * Boolean.valueOf gives true only for "true" in any case; other non-empty text such as "1"
	 * gives false, while null or "" give null.
	 */
	public void setAssignToVehicle(String value){
		if(TextUtils.isEmpty(value)){
			_AssignToVehicle = null;
		} else {
			_AssignToVehicle = Boolean.valueOf(value);
		}
	}
	public void setAssignToDriver(String value){
		if(TextUtils.isEmpty(value)){
			_AssignToDriver = null;
		} else {
			_AssignToDriver = Boolean.valueOf(value);
		}
	}
	
	public void setVHC_Id(int _VHC_Id) {
		this._VHC_Id = _VHC_Id;
	}
	public void setVHC_OFF_Id(int _VHC_OFF_Id) {
		this._VHC_OFF_Id = _VHC_OFF_Id;
	}

	// Store application shared settings.
	public void store(Context _context)
	{
		// Opens the same private file that clear uses.
		store(_context.getSharedPreferences(
				LogonInformation.PREFERENCES_CREDENTIALS, Context.MODE_PRIVATE));
	}

	public void store(SharedPreferences settings)
	{
		SharedPreferences.Editor preferenceEditor = settings.edit();
		preferenceEditor.putInt("OFF_Id", this.getACD_OFF_Id());
		// A null session id removes the key rather than storing text.
		preferenceEditor.putString(PREFERENCES_SESSION_ID, this.getACD_Guid());
		preferenceEditor.putInt("RES_OFF_Id", this.getRES_OFF_Id());
		preferenceEditor.putInt("RES_Id", this.getRES_Id());
		preferenceEditor.putInt("VHC_OFF_Id", this.getVHC_OFF_Id());
		preferenceEditor.putInt("VHC_Id", this.getVHC_Id());
		preferenceEditor.putBoolean("OFF_ChooseVehicle", this.isOFF_ChooseVehicle());
		preferenceEditor.putBoolean("OFF_ChooseVehicleIfSupplier", this.isOFF_ChooseVehicleIfSupplier());
		preferenceEditor.putBoolean("OFF_ShowOnlySuppliersVehicles", this.isOFF_ShowOnlySuppliersVehicles());
		preferenceEditor.putBoolean("OFF_ChooseVehicleOptional", this.isOFF_ChooseVehicleOptional());
		preferenceEditor.putBoolean("OFF_ChooseVehicleIfSupplierOptional", this.isOFF_ChooseVehicleIfSupplierOptional());
		preferenceEditor.putBoolean("MOT_VehicleDevice", this.isVehicleDevice());
		// A null flag removes the key, so load reads it back as null; otherwise "true" or "false"
		// is stored, which setAssignToVehicle parses back to the same value.
		preferenceEditor.putString("AssignToVehicle", this.getAssignToVehicle() == null?null:this.getAssignToVehicle().toString());
		preferenceEditor.putString("AssignToDriver", this.getAssignToDriver() == null?null:this.getAssignToDriver().toString());
		preferenceEditor.putString("K2_VersionName", Util.EvvatroVersion);
		preferenceEditor.putBoolean("OFF_ScanPermission", this.hasOFF_ScanPermission());
		// Only one of the two key sets is written; the other keeps whatever it held before.
		if(isVehicleDevice())
		{
			preferenceEditor.putString("VHC_Name", getName());
			preferenceEditor.putString("VHC_Number", getNumber());
			preferenceEditor.putInt("VHC_ExternalSupplierId", getExternalSupplierId());
		}
		else
		{
			preferenceEditor.putString("RES_Name", getName());
			preferenceEditor.putString("RES_Number", getNumber());
			preferenceEditor.putInt("RES_ExternalSupplierId", getExternalSupplierId());
		}

		if (!preferenceEditor.commit())
			Util.logError("StartCommunication.Logon: Error saving preferences.");
	}

	

	// Logon result from server.
	public enum LogonResult
	{
		Error,
		WrongPassword,
		Success,
		UpdateSoftware,
		ErrorConnecting
	}

}
