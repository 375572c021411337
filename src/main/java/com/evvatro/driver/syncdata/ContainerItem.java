/*
 * Keeps one synced record made of ids, text and flag fields under the COI, CON and COT prefixes,
 * and moves it to and from the binary sync format. Each setter stores a value only when it differs
 * from the current one. Before storing, it registers the change under the property's
 * PropertyNumber ordinal, and afterwards it marks the object as changed. serializeV2 writes every
 * property into a nested table serializer and copies that table into the caller's serializer only
 * if something was written. deserializeV2 maps an incoming member number back to a PropertyNumber
 * and passes the payload through the same setters, so received values are tracked like local
 * edits.
 */
package com.evvatro.driver.syncdata;

@SuppressWarnings({"unused"})
public class ContainerItem extends SyncBase {

  private Shipment _Shipment;

  protected int _COI_Id = 0;
  // Unlike the other setters, this one does not compare or call registerChange itself; it hands
  // the value to the base's setXXX_Id.
  public void setCOI_Id(int value) { setXXX_Id(value); }
  
  // updateable
  protected int _COI_DEL_Id = 0;
  // Int setters compare with !=, so setting the same number again does nothing: with _COI_DEL_Id
  // at 5, setCOI_DEL_Id(5) registers nothing and leaves the changed flag alone, while
  // setCOI_DEL_Id(6) registers ordinal 2 with value 6.
  public void setCOI_DEL_Id(int value) {
    if (_COI_DEL_Id != value) {
      // registerChange is called before the assignment, while the field still holds the previous
      // value.
      registerChange(PropertyNumber.COI_DEL_Id.ordinal(), value);
      _COI_DEL_Id = value;
      this.setDataChanged(true);
    }
  }

  // updateable
  protected int _COI_COT_Id = 0;
  public void setCOI_COT_Id(int value) {
    if (_COI_COT_Id != value) {
      registerChange(PropertyNumber.COI_COT_Id.ordinal(), value);
      _COI_COT_Id = value;
      this.setDataChanged(true);
    }
  }

  // updateable
  protected int _COI_CON_Id = 0;
  public void setCOI_CON_Id(int value) {
    if (_COI_CON_Id != value) {
      registerChange(PropertyNumber.COI_CON_Id.ordinal(), value);
      _COI_CON_Id = value;
      this.setDataChanged(true);
    }
  }

  // updateable
  protected int _CON_COU_Id = 0;
  public void setCON_COU_Id(int value) {
    if (_CON_COU_Id != value) {
      registerChange(PropertyNumber.CON_COU_Id.ordinal(), value);
      _CON_COU_Id = value;
      this.setDataChanged(true);
    }
  }

  // updateable
  protected String _CON_Name = "";
  // String setters treat a null current value as always different, so a field holding null
  // registers a change even when null is set again. A non-null field set to null also counts as a
  // change because equals(null) is false. With _CON_Name at "North", setCON_Name("North") does
  // nothing.
  public void setCON_Name(String value) {
    if (_CON_Name == null || !_CON_Name.equals(value)) {
      registerChange(PropertyNumber.CON_Name.ordinal(), value);
      _CON_Name = value;
      this.setDataChanged(true);
    }
  }

  // updateable
  protected String _CON_Code = "";
  public void setCON_Code(String value) {
    if (_CON_Code == null || !_CON_Code.equals(value)) {
      registerChange(PropertyNumber.CON_Code.ordinal(), value);
      _CON_Code = value;
      this.setDataChanged(true);
    }
  }

  // updateable
  protected String _CON_Company = "";
  public void setCON_Company(String value) {
    if (_CON_Company == null || !_CON_Company.equals(value)) {
      registerChange(PropertyNumber.CON_Company.ordinal(), value);
      _CON_Company = value;
      this.setDataChanged(true);
    }
  }

  // updateable
  protected String _CON_AddrLine1 = "";
  public void setCON_AddrLine1(String value) {
    if (_CON_AddrLine1 == null || !_CON_AddrLine1.equals(value)) {
      registerChange(PropertyNumber.CON_AddrLine1.ordinal(), value);
      _CON_AddrLine1 = value;
      this.setDataChanged(true);
    }
  }

  // updateable
  protected String _CON_AddrLine2 = "";
  public void setCON_AddrLine2(String value) {
    if (_CON_AddrLine2 == null || !_CON_AddrLine2.equals(value)) {
      registerChange(PropertyNumber.CON_AddrLine2.ordinal(), value);
      _CON_AddrLine2 = value;
      this.setDataChanged(true);
    }
  }

  // updateable
  protected String _CON_AddrLine3 = "";
  public void setCON_AddrLine3(String value) {
    if (_CON_AddrLine3 == null || !_CON_AddrLine3.equals(value)) {
      registerChange(PropertyNumber.CON_AddrLine3.ordinal(), value);
      _CON_AddrLine3 = value;
      this.setDataChanged(true);
    }
  }

  // updateable
  protected String _CON_Street = "";
  public void setCON_Street(String value) {
    if (_CON_Street == null || !_CON_Street.equals(value)) {
      registerChange(PropertyNumber.CON_Street.ordinal(), value);
      _CON_Street = value;
      this.setDataChanged(true);
    }
  }

  // updateable
  protected String _CON_StreetNo = "";
  public void setCON_StreetNo(String value) {
    if (_CON_StreetNo == null || !_CON_StreetNo.equals(value)) {
      registerChange(PropertyNumber.CON_StreetNo.ordinal(), value);
      _CON_StreetNo = value;
      this.setDataChanged(true);
    }
  }

  // updateable
  protected String _CON_ZipCode = "";
  public void setCON_ZipCode(String value) {
    if (_CON_ZipCode == null || !_CON_ZipCode.equals(value)) {
      registerChange(PropertyNumber.CON_ZipCode.ordinal(), value);
      _CON_ZipCode = value;
      this.setDataChanged(true);
    }
  }

  // updateable
  protected String _CON_City = "";
  public void setCON_City(String value) {
    if (_CON_City == null || !_CON_City.equals(value)) {
      registerChange(PropertyNumber.CON_City.ordinal(), value);
      _CON_City = value;
      this.setDataChanged(true);
    }
  }

  // updateable
  protected boolean _CON_Active = false;
  // Boolean setters follow the same compare, register, assign and flag order, so toggling false to
  // true and back calls registerChange twice.
  public void setCON_Active(boolean value) {
    if (_CON_Active != value) {
      registerChange(PropertyNumber.CON_Active.ordinal(), value);
      _CON_Active = value;
      this.setDataChanged(true);
    }
  }

  // updateable
  protected int _COT_Order = 0;
  // COT_Order is an int property like the ids and is tracked the same way, under ordinal 17.
  public void setCOT_Order(int value) {
    if (_COT_Order != value) {
      registerChange(PropertyNumber.COT_Order.ordinal(), value);
      _COT_Order = value;
      this.setDataChanged(true);
    }
  }

  // updateable
  protected String _COT_Name = "";
  public void setCOT_Name(String value) {
    if (_COT_Name == null || !_COT_Name.equals(value)) {
      registerChange(PropertyNumber.COT_Name.ordinal(), value);
      _COT_Name = value;
      this.setDataChanged(true);
    }
  }

  // updateable
  protected String _COT_Code = "";
  public void setCOT_Code(String value) {
    if (_COT_Code == null || !_COT_Code.equals(value)) {
      registerChange(PropertyNumber.COT_Code.ordinal(), value);
      _COT_Code = value;
      this.setDataChanged(true);
    }
  }

  // updateable
  protected String _COT_Descr = "";
  public void setCOT_Descr(String value) {
    if (_COT_Descr == null || !_COT_Descr.equals(value)) {
      registerChange(PropertyNumber.COT_Descr.ordinal(), value);
      _COT_Descr = value;
      this.setDataChanged(true);
    }
  }

  // updateable
  protected boolean _COI_Revoked = false;
  // COI_Revoked is the last PropertyNumber constant, ordinal 21, and the last property written by
  // serializeV2.
  public void setCOI_Revoked(boolean value) {
    if (_COI_Revoked != value) {
      registerChange(PropertyNumber.COI_Revoked.ordinal(), value);
      _COI_Revoked = value;
      this.setDataChanged(true);
    }
  }

  public int getCOI_Id() {
    return _COI_Id;
  }

  public int getCOI_DEL_Id() {
    return _COI_DEL_Id;
  }

  public int getCOI_COT_Id() {
    return _COI_COT_Id;
  }

  public int getCOI_CON_Id() {
    return _COI_CON_Id;
  }

  public int getCON_COU_Id() {
    return _CON_COU_Id;
  }

  public String getCON_Name() {
    return _CON_Name;
  }

  public String getCON_Code() {
    return _CON_Code;
  }

  public String getCON_Company() {
    return _CON_Company;
  }

  public String getCON_AddrLine1() {
    return _CON_AddrLine1;
  }

  public String getCON_AddrLine2() {
    return _CON_AddrLine2;
  }

  public String getCON_AddrLine3() {
    return _CON_AddrLine3;
  }

  public String getCON_Street() {
    return _CON_Street;
  }

  public String getCON_StreetNo() {
    return _CON_StreetNo;
  }

  public String getCON_ZipCode() {
    return _CON_ZipCode;
  }

  public String getCON_City() {
    return _CON_City;
  }

  public boolean getCON_Active() {
    return _CON_Active;
  }

  public int getCOT_Order() {
    return _COT_Order;
  }

  public String getCOT_Name() {
    return _COT_Name;
  }

  public String getCOT_Code() {
    return _COT_Code;
  }

  public String getCOT_Descr() {
    return _COT_Descr;
  }

  public boolean getCOI_Revoked() {
    return _COI_Revoked;
  }

  //#region Serialize
  public void serializeV2(BinarySerializer binarySerializer, SerializeMethod serializeMethod, boolean wholeObject) {
    // Nothing at all is written when there are no changes for this serialize method and wholeObject
    // flag.
    if (hasChanges(serializeMethod, wholeObject)) {
      // A separate serializer collects this table's output so that an empty table can be dropped
      // instead of being written into the caller's stream.
      BinarySerializer tableBinarySerializer = new BinarySerializer();

      // The sequence start, base data, properties, changes, end is the layout this method
      // produces; moving a call changes the byte layout.
      serializeV2StartTable(tableBinarySerializer);
      serializeV2BasicTableData(tableBinarySerializer, wholeObject);

      // Each call passes the property's ordinal as its member number, the current value, a default
      // that matches the field's initializer (0, "" or false) and wholeObject; if an initializer
      // changes, change the default here to match.
      serializeV2Data(tableBinarySerializer, ContainerItem.PropertyNumber.COI_Id.ordinal(), this.getCOI_Id(), 0, wholeObject); // Id
      serializeV2Data(tableBinarySerializer, ContainerItem.PropertyNumber.COI_DEL_Id.ordinal(), this.getCOI_DEL_Id(), 0, wholeObject);
      serializeV2Data(tableBinarySerializer, ContainerItem.PropertyNumber.COI_COT_Id.ordinal(), this.getCOI_COT_Id(), 0, wholeObject);
      serializeV2Data(tableBinarySerializer, ContainerItem.PropertyNumber.COI_CON_Id.ordinal(), this.getCOI_CON_Id(), 0, wholeObject);
      serializeV2Data(tableBinarySerializer, ContainerItem.PropertyNumber.CON_COU_Id.ordinal(), this.getCON_COU_Id(), 0, wholeObject);
      serializeV2Data(tableBinarySerializer, ContainerItem.PropertyNumber.CON_Name.ordinal(), this.getCON_Name(), "", wholeObject);
      serializeV2Data(tableBinarySerializer, ContainerItem.PropertyNumber.CON_Code.ordinal(), this.getCON_Code(), "", wholeObject);
      serializeV2Data(tableBinarySerializer, ContainerItem.PropertyNumber.CON_Company.ordinal(), this.getCON_Company(), "", wholeObject);
      serializeV2Data(tableBinarySerializer, ContainerItem.PropertyNumber.CON_AddrLine1.ordinal(), this.getCON_AddrLine1(), "", wholeObject);
      serializeV2Data(tableBinarySerializer, ContainerItem.PropertyNumber.CON_AddrLine2.ordinal(), this.getCON_AddrLine2(), "", wholeObject);
      serializeV2Data(tableBinarySerializer, ContainerItem.PropertyNumber.CON_AddrLine3.ordinal(), this.getCON_AddrLine3(), "", wholeObject);
      serializeV2Data(tableBinarySerializer, ContainerItem.PropertyNumber.CON_Street.ordinal(), this.getCON_Street(), "", wholeObject);
      serializeV2Data(tableBinarySerializer, ContainerItem.PropertyNumber.CON_StreetNo.ordinal(), this.getCON_StreetNo(), "", wholeObject);
      serializeV2Data(tableBinarySerializer, ContainerItem.PropertyNumber.CON_ZipCode.ordinal(), this.getCON_ZipCode(), "", wholeObject);
      serializeV2Data(tableBinarySerializer, ContainerItem.PropertyNumber.CON_City.ordinal(), this.getCON_City(), "", wholeObject);
      // Both boolean properties pass false, the value their fields start with.
      serializeV2Data(tableBinarySerializer, ContainerItem.PropertyNumber.CON_Active.ordinal(), this.getCON_Active(), false, wholeObject);
      serializeV2Data(tableBinarySerializer, ContainerItem.PropertyNumber.COT_Order.ordinal(), this.getCOT_Order(), 0, wholeObject);
      serializeV2Data(tableBinarySerializer, ContainerItem.PropertyNumber.COT_Name.ordinal(), this.getCOT_Name(), "", wholeObject);
      serializeV2Data(tableBinarySerializer, ContainerItem.PropertyNumber.COT_Code.ordinal(), this.getCOT_Code(), "", wholeObject);
      serializeV2Data(tableBinarySerializer, ContainerItem.PropertyNumber.COT_Descr.ordinal(), this.getCOT_Descr(), "", wholeObject);
      serializeV2Data(tableBinarySerializer, ContainerItem.PropertyNumber.COI_Revoked.ordinal(), this.getCOI_Revoked(), false, wholeObject);

      // Only serializeChanges receives serializeMethod; the property calls above depend on
      // wholeObject alone.
      serializeChanges(tableBinarySerializer, serializeMethod);

      serializeV2EndTable(tableBinarySerializer);

      // If the nested serializer counted zero items, the table is discarded and binarySerializer
      // is left untouched even though hasChanges was true.
      if (tableBinarySerializer.getDataItemsSerialized() > 0)
        binarySerializer.writeData(tableBinarySerializer);
    }
  }
  //#endregion

  public Table getTable() {
    return Table.ContainerItem;
  }

  //#region Deserialize
  @Override
  protected void deserializeV2(int binaryMember, Object binaryData) {
    // Only the upper bound is checked. With 22 constants, member 22 or higher is skipped, so a
    // member number this class does not know is ignored rather than failing.
    if (binaryMember >= ContainerItem.PropertyNumber.values().length)
      return;     // Unknown property number

    // The member number is used directly as the ordinal, so 6 selects CON_Name and 21 selects
    // COI_Revoked.
    ContainerItem.PropertyNumber property = ContainerItem.PropertyNumber.values()[binaryMember];
    // Each case casts to the type its setter takes. A payload of another type throws
    // ClassCastException, and a null for an Integer or Boolean property throws
    // NullPointerException on unboxing.
    switch (property) {
      // None is ordinal 0 and carries no data. Because every other case goes through the public
      // setters, a differing incoming value is registered and flags the object as changed, exactly
      // like a local edit.
      case None:
        break;

      case CON_Active:
        this.setCON_Active((Boolean) binaryData);
        break;

      case CON_AddrLine1:
        this.setCON_AddrLine1((String) binaryData);
        break;

      case CON_AddrLine2:
        this.setCON_AddrLine2((String) binaryData);
        break;

      case CON_AddrLine3:
        this.setCON_AddrLine3((String) binaryData);
        break;

      case CON_City:
        this.setCON_City((String) binaryData);
        break;

      case CON_COU_Id:
        this.setCON_COU_Id((Integer) binaryData);
        break;

      case CON_Code:
        this.setCON_Code((String) binaryData);
        break;

      case CON_Company:
        this.setCON_Company((String) binaryData);
        break;

      case CON_Name:
        this.setCON_Name((String) binaryData);
        break;

      case CON_StreetNo:
        this.setCON_StreetNo((String) binaryData);
        break;

      case CON_Street:
        this.setCON_Street((String) binaryData);
        break;

      case CON_ZipCode:
        this.setCON_ZipCode((String) binaryData);
        break;

      case COI_COT_Id:
        this.setCOI_COT_Id((Integer) binaryData);
        break;

      case COT_Order:
        this.setCOT_Order((Integer) binaryData);
        break;

      case COI_CON_Id:
        this.setCOI_CON_Id((Integer) binaryData);
        break;

      case COI_DEL_Id:
        this.setCOI_DEL_Id((Integer) binaryData);
        break;

      case COT_Code:
        this.setCOT_Code((String) binaryData);
        break;

      case COT_Descr:
        this.setCOT_Descr((String) binaryData);
        break;

      // COI_Id arrives through setCOI_Id and so reaches setXXX_Id, not the comparing setter
      // pattern.
      case COI_Id:
        this.setCOI_Id((Integer) binaryData);
        break;

      case COT_Name:
        this.setCOT_Name((String) binaryData);
        break;

      case COI_Revoked:
        this.setCOI_Revoked((Boolean) binaryData);
        break;

      default:
        break;
    }
  }
  //#endregion

  @Override
  public String toString() {
    // Shows only the COT name as display text, which can be "" when it was never set.
    return this._COT_Name;
  }

  // The order of the constants fixes the member numbers used by both serializeV2 and
  // deserializeV2. None holds 0, so inserting a constant anywhere but at the end renumbers every
  // later property.
  private enum PropertyNumber {
    None,
    COI_Id,
    COI_DEL_Id,
    COI_COT_Id,
    COI_CON_Id,
    CON_COU_Id,
    CON_Name,
    CON_Code,
    CON_Company,
    CON_AddrLine1,
    CON_AddrLine2,
    CON_AddrLine3,
    CON_Street,
    CON_StreetNo,
    CON_ZipCode,
    CON_City,
    CON_Active,
    COT_Order,
    COT_Name,
    COT_Code,
    COT_Descr,
    COI_Revoked;
  }
}
