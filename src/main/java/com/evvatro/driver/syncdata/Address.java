/*
 * Holds one synchronised address record, tagged From, To or Undetermined and linked to a Shipment,
 * and converts it to and from the V2 binary property stream. Each setter that changes a value
 * raises the inherited dirty flag, and most also pass the PropertyNumber ordinal and the new value
 * to registerChange. serializeV2 reads every property back through the getters into a scratch
 * BinarySerializer and copies that into the caller's serializer only when something was counted.
 * deserializeV2 maps an incoming property number back to the matching setter, so received values
 * pass through the same change tracking as local edits.
 */
package com.evvatro.driver.syncdata;

import com.evvatro.driver.data.ShipmentParent;

import java.math.BigDecimal;

public class Address extends SyncBase implements ShipmentParent {
    /**
     * These two ids have no PropertyNumber entry, so their setters only raise the dirty flag and
     * serializeV2 never writes them.
     */
    protected int _ADR_ACD_Id;
    protected int _ADR_ACD_OFF_Id;
    /**
     * The initial values of the fields below (0, "" and BigDecimal.ZERO) are the same defaults
     * that serializeV2 passes beside each property.
     */
    protected int _ADR_HUB_Id = 0;
    protected int _ADR_COU_Id = 0;

    protected String _ADR_AddrLine1 = "";
    protected String _ADR_AddrLine2 = "";
    protected String _ADR_AddrLine3 = "";
    protected String _ADR_Company = "";
    protected String _ADR_Street = "";
    protected String _ADR_StreetNo = "";
    protected String _ADR_ZipCode = "";
    protected String _ADR_City = "";
    protected String _ADR_State = "";
    protected String _ADR_EntreCode = "";
    protected String _ADR_Phone = "";
    protected String _ADR_Fax = "";
    protected String _ADR_Zone = "";
    protected String _ADR_EmailAddress = "";
    protected String _ADR_DriverMessage = "";
    protected String _ADR_Info = "";
    protected String _ADR_ExternalId = "";
    protected String _ADR_Country = "";
    protected String _ADR_HUB_Name = "";
    protected String _ADR_HUB_Text = "";

    protected BigDecimal _ADR_Longitude = BigDecimal.ZERO;
    protected BigDecimal _ADR_Latitude = BigDecimal.ZERO;
    /**
     * Back reference to the owning Shipment; setShipment stores it without marking a change, and
     * it is not part of the serialized data.
     */
    private Shipment _shipment;

    /**
     * Only the ordinal is serialized (Undetermined 0, From 1, To 2), and deserializeV2 indexes
     * values() with it, so the constants must keep their order.
     */
    public enum AddressType {
        Undetermined,
        From,
        To
    }

    protected AddressType _type = AddressType.Undetermined;

    /**
     * Each ordinal is the property number used on the wire by both serializeV2 and deserializeV2:
     * None is 0, ADR_HUB_Id 1, ADR_Latitude 19, Type 21, ADR_HUB_Text 25. Inserting or reordering
     * a constant shifts every later number on both paths, so new properties belong at the end.
     */
    public enum PropertyNumber {
        None,
        ADR_HUB_Id,
        ADR_AddrLine1,
        ADR_AddrLine2,
        ADR_AddrLine3,
        ADR_Company,
        ADR_Street,
        ADR_StreetNo,
        ADR_ZipCode,
        ADR_City,
        ADR_State,
        ADR_EntreCode,
        ADR_Phone,
        ADR_Fax,
        ADR_Zone,
        ADR_EmailAddress,
        ADR_DriverMessage,
        ADR_Info,
        ADR_Longitude,
        ADR_Latitude,
        ADR_ExternalId,
        Type,
        ADR_Country,
        ADR_COU_Id,
        ADR_HUB_Name,
        ADR_HUB_Text
    }


    public int getADR_ACD_Id() {
        return _ADR_ACD_Id;
    }

    public int getADR_ACD_OFF_Id() {
        return _ADR_ACD_OFF_Id;
    }

    public int getADR_COU_Id() {
        return _ADR_COU_Id;
    }

    public String getADR_AddrLine1() {
        return _ADR_AddrLine1;
    }

    public String getADR_AddrLine2() {
        return _ADR_AddrLine2;
    }

    public String getADR_AddrLine3() {
        return _ADR_AddrLine3;
    }

    public String getADR_City() {
        return _ADR_City;
    }

    public String getADR_Company() {
        return _ADR_Company;
    }

    public String getADR_DriverMessage() {
        return _ADR_DriverMessage;
    }

    public String getADR_EmailAddress() {
        return _ADR_EmailAddress;
    }

    public String getADR_EntreCode() {
        return _ADR_EntreCode;
    }

    public String getADR_ExternalId() {
        return _ADR_ExternalId;
    }

    public String getADR_Fax() {
        return _ADR_Fax;
    }

    public int getADR_HUB_Id() {
        return _ADR_HUB_Id;
    }

    /**
     * The record id lives in the inherited _XXX_Id field, not in a field of this class.
     */
    public int getADR_Id() {
        return _XXX_Id;
    }

    public String getADR_Info() {
        return _ADR_Info;
    }

    public BigDecimal getADR_Latitude() {
        return _ADR_Latitude;
    }

    public BigDecimal getADR_Longitude() {
        return _ADR_Longitude;
    }

    public String getADR_Phone() {
        return _ADR_Phone;
    }

    public String getADR_State() {
        return _ADR_State;
    }

    public String getADR_Street() {
        return _ADR_Street;
    }

    public String getADR_StreetNo() {
        return _ADR_StreetNo;
    }

    public String getADR_ZipCode() {
        return _ADR_ZipCode;
    }

    public String getADR_Zone() {
        return _ADR_Zone;
    }

    public String getADR_Country() {
        return _ADR_Country;
    }

    public String getADR_HUB_Name() {
        return _ADR_HUB_Name;
    }

    public String getADR_HUB_Text() {
        return _ADR_HUB_Text;
    }

    @Override
    public Shipment getShipment() {
        return _shipment;
    }

    @Override
    public Table getTable() {
        return Table.Address;
    }

    /**
     * Returned as Enum<AddressType> to match the setType parameter; serializeV2 sends its ordinal.
     */
    public Enum<AddressType> getType() {
        return _type;
    }

    /**
     * Writes this address as one table block into serializer, but only when hasChanges reports
     * something for this serializeMethod or wholeObject.
     */
    public void serializeV2(BinarySerializer serializer, SerializeMethod serializeMethod, boolean wholeObject) {
        // A scratch serializer keeps the table start, properties and table end together, so the
        // caller receives either the whole block or nothing.
        BinarySerializer tmpSerializer = new BinarySerializer();
        if (!hasChanges(serializeMethod, wholeObject)) {
            return;
        }
        // Start marker and base-class data come first, then the address properties, then the
        // change records, then the end marker.
        serializeV2StartTable(tmpSerializer);
        serializeV2BasicTableData(tmpSerializer, wholeObject);
        // Each value is tagged with its own ordinal, so writing DriverMessage and Info after
        // Latitude here does not change their numbers.
        serializeV2Data(tmpSerializer, PropertyNumber.ADR_HUB_Id.ordinal(), getADR_HUB_Id(), 0, wholeObject);
        serializeV2Data(tmpSerializer, PropertyNumber.ADR_AddrLine1.ordinal(), getADR_AddrLine1(), "", wholeObject);
        serializeV2Data(tmpSerializer, PropertyNumber.ADR_AddrLine2.ordinal(), getADR_AddrLine2(), "", wholeObject);
        serializeV2Data(tmpSerializer, PropertyNumber.ADR_AddrLine3.ordinal(), getADR_AddrLine3(), "", wholeObject);
        serializeV2Data(tmpSerializer, PropertyNumber.ADR_Company.ordinal(), getADR_Company(), "", wholeObject);
        serializeV2Data(tmpSerializer, PropertyNumber.ADR_Street.ordinal(), getADR_Street(), "", wholeObject);
        serializeV2Data(tmpSerializer, PropertyNumber.ADR_StreetNo.ordinal(), getADR_StreetNo(), "", wholeObject);
        serializeV2Data(tmpSerializer, PropertyNumber.ADR_ZipCode.ordinal(), getADR_ZipCode(), "", wholeObject);
        serializeV2Data(tmpSerializer, PropertyNumber.ADR_City.ordinal(), getADR_City(), "", wholeObject);
        serializeV2Data(tmpSerializer, PropertyNumber.ADR_State.ordinal(), getADR_State(), "", wholeObject);
        serializeV2Data(tmpSerializer, PropertyNumber.ADR_EntreCode.ordinal(), getADR_EntreCode(), "", wholeObject);
        serializeV2Data(tmpSerializer, PropertyNumber.ADR_Phone.ordinal(), getADR_Phone(), "", wholeObject);
        serializeV2Data(tmpSerializer, PropertyNumber.ADR_Fax.ordinal(), getADR_Fax(), "", wholeObject);
        serializeV2Data(tmpSerializer, PropertyNumber.ADR_Zone.ordinal(), getADR_Zone(), "", wholeObject);
        serializeV2Data(tmpSerializer, PropertyNumber.ADR_EmailAddress.ordinal(), getADR_EmailAddress(), "", wholeObject);
        serializeV2Data(tmpSerializer, PropertyNumber.ADR_Longitude.ordinal(), getADR_Longitude(), BigDecimal.ZERO, wholeObject, false);
        serializeV2Data(tmpSerializer, PropertyNumber.ADR_Latitude.ordinal(), getADR_Latitude(), BigDecimal.ZERO, wholeObject, false);
        serializeV2Data(tmpSerializer, PropertyNumber.ADR_DriverMessage.ordinal(), getADR_DriverMessage(), "", wholeObject);
        serializeV2Data(tmpSerializer, PropertyNumber.ADR_Info.ordinal(), getADR_Info(), "", wholeObject);
        serializeV2Data(tmpSerializer, PropertyNumber.ADR_ExternalId.ordinal(), getADR_ExternalId(), "", wholeObject);
        // Type goes out as its ordinal, with default 0 matching Undetermined, the initial value of
        // _type.
        serializeV2Data(tmpSerializer, PropertyNumber.Type.ordinal(), getType().ordinal(), 0, wholeObject);
        serializeV2Data(tmpSerializer, PropertyNumber.ADR_Country.ordinal(), getADR_Country(), "", wholeObject);
        serializeV2Data(tmpSerializer, PropertyNumber.ADR_COU_Id.ordinal(), getADR_COU_Id(), 0, wholeObject);
        serializeV2Data(tmpSerializer, PropertyNumber.ADR_HUB_Name.ordinal(), getADR_HUB_Name(), "", wholeObject);
        serializeV2Data(tmpSerializer, PropertyNumber.ADR_HUB_Text.ordinal(), getADR_HUB_Text(), "", wholeObject);

        // serializeChanges runs after the properties and before serializeV2EndTable, so whatever
        // it writes stays inside this table block.
        serializeChanges(tmpSerializer, serializeMethod);
        serializeV2EndTable(tmpSerializer);

        // writeData adds the scratch serializer's item count to the caller's, so an empty block
        // neither adds bytes nor raises the count.
        if (tmpSerializer.getDataItemsSerialized() > 0) {
            serializer.writeData(tmpSerializer);
        }
    }

    /**
     * No registerChange here because ACD ids have no property number; only the dirty flag records
     * the edit.
     */
    public void setADR_ACD_Id(int aADR_ACD_Id) {
        if (_ADR_ACD_Id != aADR_ACD_Id) {
            _ADR_ACD_Id = aADR_ACD_Id;
            setDataChanged(true);
        }
    }

    public void setADR_COU_Id(int aADR_COU_Id) {
        if (_ADR_COU_Id != aADR_COU_Id) {
            _ADR_COU_Id = aADR_COU_Id;
            setDataChanged(true);
        }
    }

    public void setADR_ACD_OFF_Id(int aADR_ACD_OFF_Id) {
        if (_ADR_ACD_OFF_Id != aADR_ACD_OFF_Id) {
            _ADR_ACD_OFF_Id = aADR_ACD_OFF_Id;
            setDataChanged(true);
        }
    }

    /**
     * All String setters follow this pattern. A null current value, or one not equal to the new
     * value, counts as a change. registerChange is called while the field still holds the old
     * value, then the field is overwritten and the record is flagged dirty. Setting an equal value
     * does nothing, so repeated sets are free.
     */
    public void setADR_AddrLine1(String aADR_AddrLine1) {
        if (_ADR_AddrLine1 == null || !_ADR_AddrLine1.equals(aADR_AddrLine1)) {
            registerChange(PropertyNumber.ADR_AddrLine1.ordinal(), aADR_AddrLine1);
            _ADR_AddrLine1 = aADR_AddrLine1;
            setDataChanged(true);
        }
    }

    public void setADR_AddrLine2(String aADR_AddrLine2) {
        if (_ADR_AddrLine2 == null || !_ADR_AddrLine2.equals(aADR_AddrLine2)) {
            registerChange(PropertyNumber.ADR_AddrLine2.ordinal(), aADR_AddrLine2);
            _ADR_AddrLine2 = aADR_AddrLine2;
            setDataChanged(true);
        }
    }

    public void setADR_AddrLine3(String aADR_AddrLine3) {
        if (_ADR_AddrLine3 == null || !_ADR_AddrLine3.equals(aADR_AddrLine3)) {
            registerChange(PropertyNumber.ADR_AddrLine3.ordinal(), aADR_AddrLine3);
            _ADR_AddrLine3 = aADR_AddrLine3;
            setDataChanged(true);
        }
    }

    public void setADR_City(String aADR_City) {
        if (_ADR_City == null || !_ADR_City.equals(aADR_City)) {
            registerChange(PropertyNumber.ADR_City.ordinal(), aADR_City);
            _ADR_City = aADR_City;
            setDataChanged(true);
        }
    }

    public void setADR_Company(String aADR_Company) {
        if (_ADR_Company == null || !_ADR_Company.equals(aADR_Company)) {
            registerChange(PropertyNumber.ADR_Company.ordinal(), aADR_Company);
            _ADR_Company = aADR_Company;
            setDataChanged(true);
        }
    }

    public void setADR_DriverMessage(String aADR_DriverMessage) {
        if (_ADR_DriverMessage == null || !_ADR_DriverMessage.equals(aADR_DriverMessage)) {
            registerChange(PropertyNumber.ADR_DriverMessage.ordinal(), aADR_DriverMessage);
            _ADR_DriverMessage = aADR_DriverMessage;
            setDataChanged(true);
        }
    }

    public void setADR_EmailAddress(String aADR_EmailAddress) {
        if (_ADR_EmailAddress == null || !_ADR_EmailAddress.equals(aADR_EmailAddress)) {
            registerChange(PropertyNumber.ADR_EmailAddress.ordinal(), aADR_EmailAddress);
            _ADR_EmailAddress = aADR_EmailAddress;
            setDataChanged(true);
        }
    }

    public void setADR_EntreCode(String aADR_EntreCode) {
        if (_ADR_EntreCode == null || !_ADR_EntreCode.equals(aADR_EntreCode)) {
            registerChange(PropertyNumber.ADR_EntreCode.ordinal(), aADR_EntreCode);
            _ADR_EntreCode = aADR_EntreCode;
            setDataChanged(true);
        }
    }

    public void setADR_ExternalId(String aADR_ExternalId) {
        if (_ADR_ExternalId == null || !_ADR_ExternalId.equals(aADR_ExternalId)) {
            registerChange(PropertyNumber.ADR_ExternalId.ordinal(), aADR_ExternalId);
            _ADR_ExternalId = aADR_ExternalId;
            setDataChanged(true);
        }
    }

    public void setADR_Fax(String aADR_Fax) {
        if (_ADR_Fax == null || !_ADR_Fax.equals(aADR_Fax)) {
            registerChange(PropertyNumber.ADR_Fax.ordinal(), aADR_Fax);
            _ADR_Fax = aADR_Fax;
            setDataChanged(true);
        }
    }

    /**
     * Unlike the ACD ids, the hub id has a property number, so its changes are also passed to
     * registerChange.
     */
    public void setADR_HUB_Id(int aADR_HUB_Id) {
        if (_ADR_HUB_Id != aADR_HUB_Id) {
            registerChange(PropertyNumber.ADR_HUB_Id.ordinal(), aADR_HUB_Id);
            _ADR_HUB_Id = aADR_HUB_Id;
            setDataChanged(true);
        }
    }

    /**
     * Assigns the inherited id directly, without registerChange or the dirty flag, so changing the
     * id alone does not make the record count as changed.
     */
    public void setADR_Id(int aADR_Id) {
        _XXX_Id = aADR_Id;
    }

    public void setADR_Info(String aADR_Info) {
        if (_ADR_Info == null || !_ADR_Info.equals(aADR_Info)) {
            registerChange(PropertyNumber.ADR_Info.ordinal(), aADR_Info);
            _ADR_Info = aADR_Info;
            setDataChanged(true);
        }
    }

    /**
     * BigDecimal.equals also compares scale, so replacing 52.1 with 52.10 counts as a change and
     * is registered even though the values are numerically equal.
     */
    public void setADR_Latitude(BigDecimal aADR_Latitude) {
        if (_ADR_Latitude == null || !_ADR_Latitude.equals(aADR_Latitude)) {
            registerChange(PropertyNumber.ADR_Latitude.ordinal(), aADR_Latitude);
            _ADR_Latitude = aADR_Latitude;
            setDataChanged(true);
        }
    }

    public void setADR_Longitude(BigDecimal aADR_Longitude) {
        if (_ADR_Longitude == null || !_ADR_Longitude.equals(aADR_Longitude)) {
            registerChange(PropertyNumber.ADR_Longitude.ordinal(), aADR_Longitude);
            _ADR_Longitude = aADR_Longitude;
            setDataChanged(true);
        }
    }

    public void setADR_Phone(String aADR_Phone) {
        if (_ADR_Phone == null || !_ADR_Phone.equals(aADR_Phone)) {
            registerChange(PropertyNumber.ADR_Phone.ordinal(), aADR_Phone);
            _ADR_Phone = aADR_Phone;
            setDataChanged(true);
        }
    }

    public void setADR_State(String aADR_State) {
        if (_ADR_State == null || !_ADR_State.equals(aADR_State)) {
            registerChange(PropertyNumber.ADR_State.ordinal(), aADR_State);
            _ADR_State = aADR_State;
            setDataChanged(true);
        }
    }

    public void setADR_Street(String aADR_Street) {
        if (_ADR_Street == null || !_ADR_Street.equals(aADR_Street)) {
            registerChange(PropertyNumber.ADR_Street.ordinal(), aADR_Street);
            _ADR_Street = aADR_Street;
            setDataChanged(true);
        }
    }

    public void setADR_StreetNo(String aADR_StreetNo) {
        if (_ADR_StreetNo == null || !_ADR_StreetNo.equals(aADR_StreetNo)) {
            registerChange(PropertyNumber.ADR_StreetNo.ordinal(), aADR_StreetNo);
            _ADR_StreetNo = aADR_StreetNo;
            setDataChanged(true);
        }
    }

    public void setADR_ZipCode(String aADR_ZipCode) {
        if (_ADR_ZipCode == null || !_ADR_ZipCode.equals(aADR_ZipCode)) {
            registerChange(PropertyNumber.ADR_ZipCode.ordinal(), aADR_ZipCode);
            _ADR_ZipCode = aADR_ZipCode;
            setDataChanged(true);
        }
    }

    public void setADR_Zone(String aADR_Zone) {
        if (_ADR_Zone == null || !_ADR_Zone.equals(aADR_Zone)) {
            registerChange(PropertyNumber.ADR_Zone.ordinal(), aADR_Zone);
            _ADR_Zone = aADR_Zone;
            setDataChanged(true);
        }
    }

    public void setADR_Country(String aADR_Country) {
        if (_ADR_Country == null || !_ADR_Country.equals(aADR_Country)) {
            registerChange(PropertyNumber.ADR_Country.ordinal(), aADR_Country);
            _ADR_Country = aADR_Country;
            setDataChanged(true);
        }
    }

    public void setADR_HUB_Name(String aADR_HUB_Name) {
        if (_ADR_HUB_Name == null || !_ADR_HUB_Name.equals(aADR_HUB_Name)) {
            registerChange(PropertyNumber.ADR_HUB_Name.ordinal(), aADR_HUB_Name);
            _ADR_HUB_Name = aADR_HUB_Name;
            setDataChanged(true);
        }
    }

    public void setADR_HUB_Text(String aADR_HUB_Text) {
        if (_ADR_HUB_Text == null || !_ADR_HUB_Text.equals(aADR_HUB_Text)) {
            registerChange(PropertyNumber.ADR_HUB_Text.ordinal(), aADR_HUB_Text);
            _ADR_HUB_Text = aADR_HUB_Text;
            setDataChanged(true);
        }
    }

    /**
     * Only links the parent object. The dirty flag is left untouched because the shipment is not
     * serialized with the address.
     */
    @Override
    public void setShipment(Shipment shipment) {
        _shipment = shipment;
    }

    /**
     * Same change test as the String setters, but the argument must really be an AddressType,
     * because it is cast before being stored.
     */
    public void setType(Enum<AddressType> aType) {
        if (_type == null || !_type.equals(aType)) {
            registerChange(PropertyNumber.Type.ordinal(), aType);
            _type = (AddressType) aType;
            setDataChanged(true);
        }
        // Runs on every call, even when the type is unchanged, so _extraData always follows the
        // last type set; for example, To stores 2.
        _extraData = aType.ordinal();
    }

    @Override
    protected SyncBase deserializeV2GetOrCreateChildObject(TableData childTable, int extraData, int operation) {
        return null;
    }


    @Override
    public void adjustTimes(long timeOffset) {
    }

    @Override
    protected void deserializeV2(int propertyNumber, Object value) {
        if (propertyNumber < PropertyNumber.values().length) {
            switch (PropertyNumber.values()[propertyNumber]) {
                case ADR_HUB_Id:
                    setADR_HUB_Id((int) value);
                    break;
                case ADR_AddrLine1:
                    setADR_AddrLine1((String) value);
                    break;
                case ADR_AddrLine2:
                    setADR_AddrLine2((String) value);
                    break;
                case ADR_AddrLine3:
                    setADR_AddrLine3((String) value);
                    break;
                case ADR_Company:
                    setADR_Company((String) value);
                    break;
                case ADR_Street:
                    setADR_Street((String) value);
                    break;
                case ADR_StreetNo:
                    setADR_StreetNo((String) value);
                    break;
                case ADR_ZipCode:
                    setADR_ZipCode((String) value);
                    break;
                case ADR_City:
                    setADR_City((String) value);
                    break;
                case ADR_State:
                    setADR_State((String) value);
                    break;
                case ADR_EntreCode:
                    setADR_EntreCode((String) value);
                    break;
                case ADR_Phone:
                    setADR_Phone((String) value);
                    break;
                case ADR_Fax:
                    setADR_Fax((String) value);
                    break;
                case ADR_Zone:
                    setADR_Zone((String) value);
                    break;
                case ADR_EmailAddress:
                    setADR_EmailAddress((String) value);
                    break;
                case ADR_DriverMessage:
                    setADR_DriverMessage((String) value);
                    break;
                case ADR_Info:
                    setADR_Info((String) value);
                    break;
                case ADR_Longitude:
                    setADR_Longitude((BigDecimal) value);
                    break;
                case ADR_Latitude:
                    setADR_Latitude((BigDecimal) value);
                    break;
                case ADR_ExternalId:
                    setADR_ExternalId((String) value);
                    break;
                case Type:
                    // The int value indexes AddressType.values(); for example, property 21 with
                    // value 2 calls setType(To), which also sets _extraData to 2.
                    setType(AddressType.values()[(int) value]);
                    break;
                case ADR_Country:
                    setADR_Country((String) value);
                    break;
                case ADR_COU_Id:
                    setADR_COU_Id((int) value);
                    break;
                case ADR_HUB_Name:
                    setADR_HUB_Name((String) value);
                    break;
                case ADR_HUB_Text:
                    setADR_HUB_Text((String) value);
                    break;
            }
        }
    }

    @Override
    public String toString() {
        return getADR_Street() + " " + getADR_StreetNo() + ", " + getADR_ZipCode() + " " + getADR_City();
    }

    /**
     * Builds exactly the same text as toString, so changing one format does not change the other.
     */
    public String toStringForGoogleMaps() {
        return getADR_Street() + " " + getADR_StreetNo() + ", " + getADR_ZipCode() + " " + getADR_City();
    }

}
