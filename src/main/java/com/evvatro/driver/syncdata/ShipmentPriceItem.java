/*
 * Holds one price line of a shipment as a syncable record, where each synced field has a
 * PropertyNumber whose ordinal is its key on the wire. Setters skip equal values; otherwise they
 * call registerChange with that key, store the value and mark the record dirty. deserializeV2
 * feeds incoming values through those same setters. serializeV2 writes the keyed fields into a
 * nested table and passes it on only if something was written. Some getters return a pending edit
 * from the first unhandled shipment change aimed at this item, once setDataContainer has been
 * called and the ShowChangedValueDirectlyInApp setting is on.
 */
package com.evvatro.driver.syncdata;

import android.text.TextUtils;

import com.evvatro.driver.Annotations;
import com.evvatro.driver.data.ShipmentParent;
import com.evvatro.driver.utility.Util;

import java.math.BigDecimal;

public class ShipmentPriceItem extends SyncBase implements ShipmentParent {

	/**
	 * Parent shipment, set through setShipment. It is not serialized; getArticleName uses it to
	 * find the article list.
	 */
	private Shipment		_Shipment;

	/**
	 * The two ACD fields below only mark the record dirty when set. They have no PropertyNumber,
	 * so serializeV2 never writes them and deserializeV2 never fills them.
	 */
	protected int 		_SPI_ACD_Id;
	protected int 		_SPI_ACD_OFF_Id;
	protected boolean 	_SPI_Active;

	/**
	 * The annotation names the getter, setter, setter argument type and options source used to
	 * edit this field, and marks it editable but not required.
	 */
	@Annotations.ChangeableProperty(
			resourceId = "materialSite",
			ChangeType = ShipmentChangeValue.CET_ChangeElementType.SPI_MAS_Id,
			getterMethodName = "getMaterialSiteName",
			setterMethodName = "setMaterialSite",
			setterMethodType = MaterialSite.class,
			optionsList = "DataContainer.getMaterialSiteActiveItems",
			isEditable = true, isRequired = false)
	protected int 		_SPI_MAS_Id;

	/**
	 * Unlike the material site, the article is required and not editable through this annotation;
	 * it is changed via setArticle.
	 */
	@Annotations.ChangeableProperty(
			resourceId = "article",
			ChangeType = ShipmentChangeValue.CET_ChangeElementType.SPI_SAR_Id,
			getterMethodName = "getArticleName",
			setterMethodName = "setArticle",
			setterMethodType = ShipmentArticle.class,
			optionsList = "Shipment.getShipmentArticleActiveItems",
			isEditable = false, isRequired = true)
	protected int 		_SPI_SAR_Id;
	/**
	 * Has no ChangeableProperty annotation, so it is not offered for editing, but it is still
	 * synced under its PropertyNumber.
	 */
	protected int 		_SPI_SHI_Id;

	@Annotations.ChangeableProperty(
			resourceId = "quantity",
			ChangeType = ShipmentChangeValue.CET_ChangeElementType.SPI_Quantity)
	protected BigDecimal 	_SPI_Quantity;

	/**
	 * getterPropertyName points at the unit name getter, so this quantity is shown together with
	 * the name from getSPI_Unit1Name.
	 */
	@Annotations.ChangeableProperty(
			resourceId = "unit1_quantity",
			ChangeType = ShipmentChangeValue.CET_ChangeElementType.SPI_Unit1Quantity,
			getterPropertyName = "getSPI_Unit1Name")
	protected BigDecimal 	_SPI_Unit1Quantity;

	@Annotations.ChangeableProperty(
			resourceId = "unit2_quantity",
			ChangeType = ShipmentChangeValue.CET_ChangeElementType.SPI_Unit2Quantity,
			getterPropertyName = "getSPI_Unit2Name")
	protected BigDecimal 	_SPI_Unit2Quantity;

	/**
	 * String fields start as "" rather than null, so the null checks in the setters only matter
	 * after a null has been stored.
	 */
	protected String 		_SPI_Code = "";
	protected String 		_SPI_Unit1Name = "";
	protected String 		_SPI_Unit2Name = "";

	@Annotations.ChangeableProperty(
			resourceId = "description",
			ChangeType = ShipmentChangeValue.CET_ChangeElementType.SPI_Descr,
			maxLength = 1000)
	protected String 		_SPI_Descr = "";

	@Annotations.ChangeableProperty(
			resourceId = "extra_id1",
			ChangeType = ShipmentChangeValue.CET_ChangeElementType.SPI_ExtraId1,
			maxLength = 50)
	protected String 		_SPI_ExtraId1 = "";

	@Annotations.ChangeableProperty(
			resourceId = "extra_id2",
			ChangeType = ShipmentChangeValue.CET_ChangeElementType.SPI_ExtraId2,
			maxLength = 50)
	protected String 		_SPI_ExtraId2 = "";

	@Annotations.ChangeableProperty(
			resourceId = "extra_id3",
			ChangeType = ShipmentChangeValue.CET_ChangeElementType.SPI_ExtraId3,
			maxLength = 50)
	protected String 		_SPI_ExtraId3 = "";

	@Annotations.ChangeableProperty(
			resourceId = "extra_id4",
			ChangeType = ShipmentChangeValue.CET_ChangeElementType.SPI_ExtraId4,
			maxLength = 50)
	protected String 		_SPI_ExtraId4 = "";

	@Annotations.ChangeableProperty(
			resourceId = "extra_id5",
			ChangeType = ShipmentChangeValue.CET_ChangeElementType.SPI_ExtraId5,
			maxLength = 50)
	protected String 		_SPI_ExtraId5 = "";

	@Annotations.ChangeableProperty(
			resourceId = "extra_id6",
			ChangeType = ShipmentChangeValue.CET_ChangeElementType.SPI_ExtraId6,
			maxLength = 50)
	protected String 		_SPI_ExtraId6 = "";

	@Annotations.ChangeableProperty(
			resourceId = "extra_id7",
			ChangeType = ShipmentChangeValue.CET_ChangeElementType.SPI_ExtraId7,
			maxLength = 50)
	protected String 		_SPI_ExtraId7 = "";

	@Annotations.ChangeableProperty(
			resourceId = "extra_id8",
			ChangeType = ShipmentChangeValue.CET_ChangeElementType.SPI_ExtraId8,
			maxLength = 50)
	protected String 		_SPI_ExtraId8 = "";

	protected String 		_SPI_Name = "";
	protected String 		_SPI_ExternalId = "";
	protected String 		_SPI_ExternalIdRequest = "";
	/**
	 * Source of settings and shipment changes for the pending-edit overlay; while it is null,
	 * every overlaid getter returns the stored field.
	 */
	private DataContainer dataContainer;

	/**
	 * Never serialized. When non-null, it takes precedence over _SPI_Unit1Name in
	 * getSPI_Unit1Name.
	 */
	private String mUnit1Name = null;  // set when an article is set
	private String mUnit2Name = null;  // set when an article is set

	/**
	 * Ordinals are the property keys used by serializeV2, registerChange and deserializeV2, with
	 * None holding 0. Inserting or reordering constants shifts every later ordinal, so keys
	 * already written would then map to other fields.
	 */
	private enum PropertyNumber {
		None

		,SPI_SHI_Id

		,SPI_SAR_Id
		,SPI_Quantity

		,SPI_Unit1Quantity
		,SPI_Unit2Quantity

		,SPI_Unit1Name
		,SPI_Unit2Name

		,SPI_ExtraId1
		,SPI_ExtraId2
		,SPI_ExtraId3
		,SPI_ExtraId4
		,SPI_ExtraId5
		,SPI_ExtraId6
		,SPI_ExtraId7
		,SPI_ExtraId8

		,SPI_Code
		,SPI_Name
		,SPI_Descr
		,SPI_ExternalId
		,SPI_ExternalIdRequest
		,SPI_Active

		,SPI_MAS_Id
	};

	/**
	 * Copies the article id and description through their setters, so both are registered as
	 * changes. The unit names go only into the unsynced cache fields, leaving _SPI_Unit1Name and
	 * _SPI_Unit2Name as they were.
	 */
	public void setArticle(ShipmentArticle aArticle) {
		setSPI_SAR_Id(aArticle.getSAR_Id());
		mUnit1Name = aArticle.getSAR_Unit1Name();
		mUnit2Name = aArticle.getSAR_Unit2Name();
		setSPI_Descr(aArticle.getSAR_Descr());
	}

	public void setDataContainer(DataContainer dataContainer) {
		this.dataContainer = dataContainer;
	}

	/**
	 * Falls back to defaultValue when there is no pending value or when converting it to text
	 * throws.
	 */
	private String getShipmentChangeString(int changeType, String defaultValue){
		Object result = getUnhandledShipmentChangeDisplayValue(changeType);
		if(result == null) return defaultValue;

		try{
			return result.toString();
		}catch(Exception ex){
		}

		return defaultValue;
	}

	/**
	 * A pending value that Util.getBigDecimal cannot convert is ignored, and the stored field is
	 * returned instead.
	 */
	private BigDecimal getBigDecimalChangedUnhandledValue(int changeType, BigDecimal defaultValue){
		Object result = getUnhandledShipmentChangeDisplayValue(changeType);
		if(result == null) return defaultValue;

		try{
			return Util.getBigDecimal(result);
		} catch(Exception ex) {
			return defaultValue;
		}
	}

	private int getIntChangedUnhandledValue(int changeType, int defaultValue){
		Object result = getUnhandledShipmentChangeDisplayValue(changeType);
		if(result == null) return defaultValue;

		try{
			return Util.getInteger(result);
		} catch(Exception ex) {
			return defaultValue;
		}

	}

	/**
	 * Scans changes in list order, skipping handled ones. The first value whose item id equals
	 * getSPI_Id and whose element type equals changeType wins, so later unhandled edits to the
	 * same element are not seen.
	 */
	private Object getUnhandledShipmentChangeDisplayValue(int changeType){
		if(dataContainer == null) return null;
		// The overlay is off unless this setting is present and true; false is the default when it
		// is missing.
		if(!Setting.getBoolean("ShowChangedValueDirectlyInApp", dataContainer.getSettings(), false)) return null;

		for(ShipmentChange aChange : dataContainer.getShipmentChanges()){
			if(aChange.getSCH_Handled()) continue;
			
			for(ShipmentChangeValue aChangeValue : aChange.getShipmentChangeValues()){
				if(aChangeValue.getSCV_SPI_Id()!= getSPI_Id()) continue;
				if(aChangeValue.getSCV_CET_Id() != changeType) continue;
				
				return aChangeValue.getSCV_Value();
			}
		}
		
		return null;
	}

	/**
	 * Stores only the site id; the site name is looked up again by getMaterialSiteName.
	 */
	public void setMaterialSite(MaterialSite aMaterialSite) {
		setSPI_MAS_Id(aMaterialSite.getMAS_Id());
	}

	@Override
	public Shipment getShipment(){
		return _Shipment;
	}
	
	public int getSPI_ACD_Id(){
		return _SPI_ACD_Id;
	}
	
	public int getSPI_ACD_OFF_Id(){
		return _SPI_ACD_OFF_Id;
	}
	
	public boolean getSPI_Active(){
		return _SPI_Active;
	}

	/**
	 * Returns false at once if the item already has an external id. Otherwise it returns true when
	 * any handled change has a PIT id equal to this item's id, and false when none does.
	 */
	public boolean getSPI_SCA_Rejected(DataContainer dataContainer){
		if(!TextUtils.isEmpty(_SPI_ExternalId)) return false;

		for(ShipmentChange change : dataContainer.getShipmentChanges()){
			if(change.getSCH_Handled()){
				if(change.getSCH_PIT_Id() == getSPI_Id()){
					return true;
				}
			}
		}
		return false;
	}

	public String getSPI_Code(){
		return _SPI_Code;
	}
	public String getSPI_Descr(){
		// Returns the pending description if the overlay finds one, else the stored field. The
		// same pattern is used by the ExtraId, quantity and material site getters.
		return getShipmentChangeString(Shipment.SCE_ShipmentChangeElement.PIT_Descr.ordinal(), _SPI_Descr);
	}
	public String getSPI_ExternalId(){
		return _SPI_ExternalId;
	}
	
	public String getSPI_ExternalIdRequest(){
		return _SPI_ExternalIdRequest;
	}
	
	public String getSPI_ExtraId1(){
		return getShipmentChangeString(Shipment.SCE_ShipmentChangeElement.PIT_ExtraId1.ordinal(), _SPI_ExtraId1);
	}
	public String getSPI_ExtraId2(){
		return getShipmentChangeString(Shipment.SCE_ShipmentChangeElement.PIT_ExtraId2.ordinal(), _SPI_ExtraId2);
	}
	public String getSPI_ExtraId3(){
		return getShipmentChangeString(Shipment.SCE_ShipmentChangeElement.PIT_ExtraId3.ordinal(), _SPI_ExtraId3);
	}
	public String getSPI_ExtraId4(){
		return getShipmentChangeString(Shipment.SCE_ShipmentChangeElement.PIT_ExtraId4.ordinal(), _SPI_ExtraId4);
	}
	public String getSPI_ExtraId5(){
		return getShipmentChangeString(Shipment.SCE_ShipmentChangeElement.PIT_ExtraId5.ordinal(), _SPI_ExtraId5);
	}
	public String getSPI_ExtraId6(){
		return getShipmentChangeString(Shipment.SCE_ShipmentChangeElement.PIT_ExtraId6.ordinal(), _SPI_ExtraId6);
	}
	public String getSPI_ExtraId7(){
		return getShipmentChangeString(Shipment.SCE_ShipmentChangeElement.PIT_ExtraId7.ordinal(), _SPI_ExtraId7);
	}
	public String getSPI_ExtraId8(){
		return getShipmentChangeString(Shipment.SCE_ShipmentChangeElement.PIT_ExtraId8.ordinal(), _SPI_ExtraId8);
	}
	
	/**
	 * The id is kept in the inherited _XXX_Id field, not in a field of this class.
	 */
	public int getSPI_Id(){
		return _XXX_Id;
	}
	/**
	 * Maps a null name to "", so callers such as getArticleName always get a non-null string.
	 */
	public String getSPI_Name(){
		try{
			if(_SPI_Name == null) return "";
			return _SPI_Name;
		}catch(NullPointerException ex){
			return "";
		}
	}
	
	public BigDecimal getSPI_Quantity(){
		return getBigDecimalChangedUnhandledValue(Shipment.SCE_ShipmentChangeElement.PIT_Quantity.ordinal(), _SPI_Quantity);
	}
	
	public int getSPI_SAR_Id(){
		return _SPI_SAR_Id;
	}

	public int getSPI_MAS_Id(){
		// The pending value is converted with Util.getInteger; if conversion fails, the stored id
		// is returned. getMaterialSiteName relies on this getter when no id is passed.
		return getIntChangedUnhandledValue(Shipment.SCE_ShipmentChangeElement.PIT_MAS_Id.ordinal(), _SPI_MAS_Id);
	}

	public int getSPI_SHI_Id(){
		return _SPI_SHI_Id;
	}
	
	/**
	 * Prefers the name cached by setArticle, so after setArticle the displayed unit can differ
	 * from the synced _SPI_Unit1Name.
	 */
	public String getSPI_Unit1Name(){
		if(mUnit1Name != null) return mUnit1Name;
		return _SPI_Unit1Name;
	}
	public BigDecimal getSPI_Unit1Quantity(){
		return getBigDecimalChangedUnhandledValue(Shipment.SCE_ShipmentChangeElement.PIT_Unit1Quantity.ordinal(), _SPI_Unit1Quantity);
	}
	
	public String getSPI_Unit2Name(){
		if(mUnit2Name != null) return mUnit2Name;
		return _SPI_Unit2Name;
	}
	public BigDecimal getSPI_Unit2Quantity(){
		return getBigDecimalChangedUnhandledValue(Shipment.SCE_ShipmentChangeElement.PIT_Unit2Quantity.ordinal(), _SPI_Unit2Quantity);
	}
	
	@Override
	public Table getTable() {
		return Table.ShipmentPriceItem;
	}

	
	/**
	 * Nothing is written unless hasChanges reports something to send for this mode. Each field
	 * goes through serializeV2Data with its ordinal as key and a default value, and the
	 * wholeObject flag is passed through.
	 */
	public void serializeV2(BinarySerializer serializer, SerializeMethod sendMode, boolean wholeObject) {
		if (!hasChanges(sendMode, wholeObject)){
			return;
		}
		// The fields go into a separate serializer so that an empty table can be dropped instead
		// of being appended to the caller's stream.
		BinarySerializer serializerTable = new BinarySerializer();
		serializeV2StartTable(serializerTable);
		serializeV2BasicTableData(serializerTable, wholeObject);
		serializeV2Data(serializerTable, PropertyNumber.SPI_SHI_Id.ordinal(), Integer.valueOf(_SPI_SHI_Id), Integer.valueOf(0), wholeObject);
		serializeV2Data(serializerTable, PropertyNumber.SPI_SAR_Id.ordinal(), Integer.valueOf(_SPI_SAR_Id), Integer.valueOf(0), wholeObject);
		serializeV2Data(serializerTable, PropertyNumber.SPI_MAS_Id.ordinal(), Integer.valueOf(_SPI_MAS_Id), Integer.valueOf(0), wholeObject);
		serializeV2Data(serializerTable, PropertyNumber.SPI_Quantity.ordinal(), _SPI_Quantity, BigDecimal.ZERO, wholeObject, false);
		serializeV2Data(serializerTable, PropertyNumber.SPI_Unit1Quantity.ordinal(), _SPI_Unit1Quantity, BigDecimal.ZERO, wholeObject, false);
		serializeV2Data(serializerTable, PropertyNumber.SPI_Unit2Quantity.ordinal(), _SPI_Unit2Quantity, BigDecimal.ZERO, wholeObject, false);
		serializeV2Data(serializerTable, PropertyNumber.SPI_Unit1Name.ordinal(), _SPI_Unit1Name, "", wholeObject);
		serializeV2Data(serializerTable, PropertyNumber.SPI_Unit2Name.ordinal(), _SPI_Unit2Name, "", wholeObject);
		serializeV2Data(serializerTable, PropertyNumber.SPI_ExtraId1.ordinal(), _SPI_ExtraId1, "", wholeObject);
		serializeV2Data(serializerTable, PropertyNumber.SPI_ExtraId2.ordinal(), _SPI_ExtraId2, "", wholeObject);
		serializeV2Data(serializerTable, PropertyNumber.SPI_ExtraId3.ordinal(), _SPI_ExtraId3, "", wholeObject);
		serializeV2Data(serializerTable, PropertyNumber.SPI_ExtraId4.ordinal(), _SPI_ExtraId4, "", wholeObject);
		serializeV2Data(serializerTable, PropertyNumber.SPI_ExtraId5.ordinal(), _SPI_ExtraId5, "", wholeObject);
		serializeV2Data(serializerTable, PropertyNumber.SPI_ExtraId6.ordinal(), _SPI_ExtraId6, "", wholeObject);
		serializeV2Data(serializerTable, PropertyNumber.SPI_ExtraId7.ordinal(), _SPI_ExtraId7, "", wholeObject);
		serializeV2Data(serializerTable, PropertyNumber.SPI_ExtraId8.ordinal(), _SPI_ExtraId8, "", wholeObject);
		serializeV2Data(serializerTable, PropertyNumber.SPI_Code.ordinal(), _SPI_Code, "", wholeObject);
		serializeV2Data(serializerTable, PropertyNumber.SPI_Name.ordinal(), _SPI_Name, "", wholeObject);
		serializeV2Data(serializerTable, PropertyNumber.SPI_Descr.ordinal(), _SPI_Descr, "", wholeObject);
		serializeV2Data(serializerTable, PropertyNumber.SPI_ExternalId.ordinal(), _SPI_ExternalId, "", wholeObject);
		serializeV2Data(serializerTable, PropertyNumber.SPI_ExternalIdRequest.ordinal(), _SPI_ExternalIdRequest, "", wholeObject);
		serializeV2Data(serializerTable, PropertyNumber.SPI_Active.ordinal(), Boolean.valueOf(_SPI_Active), Boolean.valueOf(false), wholeObject);

		// Pending registered changes are written after the field values, before the table is
		// closed.
		serializeChanges(serializerTable, sendMode);

		serializeV2EndTable(serializerTable);

		// Appends the table only if at least one data item was written; for example, when every
		// field call wrote nothing, the caller's serializer stays unchanged.
		if (serializerTable.getDataItemsSerialized() > 0){
			serializer.writeData(serializerTable);
		}
	}

	@Override
	public void setShipment(Shipment aParent){
		_Shipment = aParent;
	}
	/**
	 * Changes here call setDataChanged but not registerChange, unlike the synced setters below.
	 */
	public void setSPI_ACD_Id(int aValue){
		if (_SPI_ACD_Id != aValue){
			_SPI_ACD_Id = aValue;
			setDataChanged(true);
		}
	}
	public void setSPI_ACD_OFF_Id(int aValue){
		if (_SPI_ACD_OFF_Id != aValue){
			_SPI_ACD_OFF_Id = aValue;
			setDataChanged(true);
		}
	}
	public void setSPI_Active(boolean aValue){
		if (_SPI_Active != aValue){
			registerChange(PropertyNumber.SPI_Active.ordinal(), aValue);
			_SPI_Active = aValue;
			setDataChanged(true);
		}
	}
	/**
	 * Equality is checked with equals. If the stored value is null, the method registers a change
	 * and marks the record dirty even when aValue is also null.
	 */
	public void setSPI_Code(String aValue){
		if(_SPI_Code != null && _SPI_Code.equals(aValue)) return;

		registerChange(PropertyNumber.SPI_Code.ordinal(), aValue);
		_SPI_Code = aValue;
		setDataChanged(true);
	}
	public void setSPI_Descr(String aValue){
		if(_SPI_Descr != null && _SPI_Descr.equals(aValue)) return;
		registerChange(PropertyNumber.SPI_Descr.ordinal(), aValue);
		_SPI_Descr = aValue;
		setDataChanged(true);
	}

	public void setSPI_ExternalId(String aValue){
		if(_SPI_ExternalId != null && _SPI_ExternalId.equals(aValue)) return;
		registerChange(PropertyNumber.SPI_ExternalId.ordinal(), aValue);
		_SPI_ExternalId = aValue;
		setDataChanged(true);
	}
	
	public void setSPI_ExternalIdRequest(String aValue){
		if(_SPI_ExternalIdRequest != null && _SPI_ExternalIdRequest.equals(aValue)) return;
		registerChange(PropertyNumber.SPI_ExternalIdRequest.ordinal(), aValue);
		_SPI_ExternalIdRequest = aValue;
		setDataChanged(true);
	}
	
	public void setSPI_ExtraId1(String aValue){
		if(_SPI_ExtraId1 != null && _SPI_ExtraId1.equals(aValue)) return;
		registerChange(PropertyNumber.SPI_ExtraId1.ordinal(), aValue);
		_SPI_ExtraId1 = aValue;
		setDataChanged(true);
	}
	public void setSPI_ExtraId2(String aValue){
		if(_SPI_ExtraId2 != null && _SPI_ExtraId2.equals(aValue)) return;
		registerChange(PropertyNumber.SPI_ExtraId2.ordinal(), aValue);
		_SPI_ExtraId2 = aValue;
		setDataChanged(true);
	}
	public void setSPI_ExtraId3(String aValue){
		if(_SPI_ExtraId3 != null && _SPI_ExtraId3.equals(aValue)) return;
		registerChange(PropertyNumber.SPI_ExtraId3.ordinal(), aValue);
		_SPI_ExtraId3 = aValue;
		setDataChanged(true);
	}
	public void setSPI_ExtraId4(String aValue){
		if(_SPI_ExtraId4 != null && _SPI_ExtraId4.equals(aValue)) return;
		registerChange(PropertyNumber.SPI_ExtraId4.ordinal(), aValue);
		_SPI_ExtraId4 = aValue;
		setDataChanged(true);
	}
	public void setSPI_ExtraId5(String aValue){
		if(_SPI_ExtraId5 != null && _SPI_ExtraId5.equals(aValue)) return;
		registerChange(PropertyNumber.SPI_ExtraId5.ordinal(), aValue);
		_SPI_ExtraId5 = aValue;
		setDataChanged(true);
	}
	public void setSPI_ExtraId6(String aValue){
		if(_SPI_ExtraId6 != null && _SPI_ExtraId6.equals(aValue)) return;
		registerChange(PropertyNumber.SPI_ExtraId6.ordinal(), aValue);
		_SPI_ExtraId6 = aValue;
		setDataChanged(true);
	}
	public void setSPI_ExtraId7(String aValue){
		if(_SPI_ExtraId7 != null && _SPI_ExtraId7.equals(aValue)) return;
		registerChange(PropertyNumber.SPI_ExtraId7.ordinal(), aValue);
		_SPI_ExtraId7 = aValue;
		setDataChanged(true);
	}
	public void setSPI_ExtraId8(String aValue){
		if(_SPI_ExtraId8 != null && _SPI_ExtraId8.equals(aValue)) return;
		registerChange(PropertyNumber.SPI_ExtraId8.ordinal(), aValue);
		_SPI_ExtraId8 = aValue;
		setDataChanged(true);
	}
	
	public void setSPI_Id(int aValue){
		setXXX_Id(aValue);
	}
	public void setSPI_Name(String aValue){
		if(_SPI_Name != null && _SPI_Name.equals(aValue)) return;
		registerChange(PropertyNumber.SPI_Name.ordinal(), aValue);
		_SPI_Name = aValue;
		setDataChanged(true);
	}
	/**
	 * BigDecimal.equals also compares scale, so replacing 1.0 with 1.00 counts as a change, and
	 * registerChange and setDataChanged both run.
	 */
	public void setSPI_Quantity(BigDecimal aValue){
		if(_SPI_Quantity != null  && _SPI_Quantity.equals(aValue)) return;
		registerChange(PropertyNumber.SPI_Quantity.ordinal(), aValue);
		_SPI_Quantity = aValue;
		setDataChanged(true);
	}
	/**
	 * Int setters compare with != and register the new value under the ordinal of the matching
	 * PropertyNumber.
	 */
	public void setSPI_SAR_Id(int aValue){
		if (_SPI_SAR_Id != aValue){
			registerChange(PropertyNumber.SPI_SAR_Id.ordinal(), aValue);
			_SPI_SAR_Id = aValue;
			setDataChanged(true);
		}
	}

	public void setSPI_MAS_Id(int aValue){
		if (_SPI_MAS_Id != aValue){
			registerChange(PropertyNumber.SPI_MAS_Id.ordinal(), aValue);
			_SPI_MAS_Id = aValue;
			setDataChanged(true);
		}
	}

	public void setSPI_SHI_Id(int aValue){
		if (_SPI_SHI_Id != aValue){
			registerChange(PropertyNumber.SPI_SHI_Id.ordinal(), aValue);
			_SPI_SHI_Id = aValue;
			setDataChanged(true);
		}
	}

	public void setSPI_Unit1Name(String aValue){
		if(_SPI_Unit1Name != null && _SPI_Unit1Name.equals(aValue)) return;
		registerChange(PropertyNumber.SPI_Unit1Name.ordinal(), aValue);
		_SPI_Unit1Name = aValue;
		setDataChanged(true);
	}
	public void setSPI_Unit1Quantity(BigDecimal aValue){
		if(_SPI_Unit1Quantity != null && _SPI_Unit1Quantity.equals(aValue)) return;
		registerChange(PropertyNumber.SPI_Unit1Quantity.ordinal(), aValue);
		_SPI_Unit1Quantity = aValue;
		setDataChanged(true);
	}

	public void setSPI_Unit2Name(String aValue){
		if(_SPI_Unit2Name != null && _SPI_Unit2Name.equals(aValue)) return;
		registerChange(PropertyNumber.SPI_Unit2Name.ordinal(), aValue);
		_SPI_Unit2Name = aValue;
		setDataChanged(true);
	}
	public void setSPI_Unit2Quantity(BigDecimal aValue){
		if(_SPI_Unit2Quantity != null && _SPI_Unit2Quantity.equals(aValue)) return;
		registerChange(PropertyNumber.SPI_Unit2Quantity.ordinal(), aValue);
		_SPI_Unit2Quantity = aValue;
		setDataChanged(true);
	}

	/**
	 * loopCount is treated as a PropertyNumber ordinal. Values past the last constant are ignored,
	 * as are None and any constant without a case.
	 */
	@Override
	protected void deserializeV2(int loopCount, Object value){
		if (loopCount >= PropertyNumber.values().length){
			return;
		}
		PropertyNumber propertyNumber = PropertyNumber.values()[loopCount];
		switch(propertyNumber){
		case SPI_SHI_Id:
			// Incoming values go through the public setters, so a value that differs from the
			// current one is also registered as a change and marks the record dirty.
			setSPI_SHI_Id((Integer)value);
			break;
		case SPI_SAR_Id:
			setSPI_SAR_Id((Integer)value);
			break;
		case SPI_MAS_Id:
			setSPI_MAS_Id((Integer)value);
			break;
		case SPI_Quantity:
			setSPI_Quantity((BigDecimal) value);
			break;
		case SPI_Unit1Quantity:
			setSPI_Unit1Quantity((BigDecimal) value);
			break;
		case SPI_Unit2Quantity:
			setSPI_Unit2Quantity((BigDecimal) value);
			break;
		case SPI_Unit1Name:
			setSPI_Unit1Name((String) value);
			break;
		case SPI_Unit2Name:
			setSPI_Unit2Name((String) value);
			break;
		case SPI_ExtraId1:
			setSPI_ExtraId1((String) value);
			break;
		case SPI_ExtraId2:
			setSPI_ExtraId2((String) value);
			break;
		case SPI_ExtraId3:
			setSPI_ExtraId3((String) value);
			break;
		case SPI_ExtraId4:
			setSPI_ExtraId4((String) value);
			break;
		case SPI_ExtraId5:
			setSPI_ExtraId5((String) value);
			break;
		case SPI_ExtraId6:
			setSPI_ExtraId6((String) value);
			break;
		case SPI_ExtraId7:
			setSPI_ExtraId7((String) value);
			break;
		case SPI_ExtraId8:
			setSPI_ExtraId8((String) value);
			break;
		case SPI_Code:
			setSPI_Code((String) value);
			break;
		case SPI_Name:
			setSPI_Name((String) value);
			break;
		case SPI_Descr:
			setSPI_Descr((String) value);
			break;
		case SPI_ExternalId:
			setSPI_ExternalId((String) value);
			break;
		case SPI_ExternalIdRequest:
			setSPI_ExternalIdRequest((String) value);
			break;
		case SPI_Active:
			setSPI_Active((Boolean) value);
			break;
		default:
			break;

		}
	}


	/**
	 * Looks up the article with the same id in the parent shipment's article list. If there is no
	 * parent or no match, it returns the item's own name.
	 */
	public String getArticleName(){
		if(_Shipment != null){
			for(ShipmentArticle anArticle : _Shipment.getShipmentArticle()){
				if(anArticle.getSAR_Id() == getSPI_SAR_Id())
					return anArticle.getSAR_Name();
			}
		}

		return getSPI_Name();
	}
	
	public String getMaterialSiteName(DataContainer dataContainer, Object aId){
		// A null aId means the current material site id, including any pending overlay value;
		// otherwise aId must be an Integer.
		int id = aId == null ? getSPI_MAS_Id() : (Integer)aId;
		for(MaterialSite aMAS : dataContainer.getMaterialSites()){
			if(aMAS.getMAS_Id() == id){
				return aMAS.getMAS_Name();
			}
		}

		// An id with no matching site, such as 0 when no site has that id, yields an empty name.
		return "";
	}

	@Override
	public void adjustTimes(long aTimeOffset) {
	}
}
