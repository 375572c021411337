/*
 * Keeps a customer's code, name, external id and active flag with change tracking, and moves them
 * through the binary sync format the same way as the other sync records. A setter registers a
 * change by PropertyNumber ordinal only when the value differs. serializeV2 writes the four
 * properties into a nested table and forwards it only when items were written. deserializeV2 feeds
 * received values back through the setters. The id lives in the base's _XXX_Id, and customers
 * compare by a single string made of code and name.
 */
package com.evvatro.driver.syncdata;

@SuppressWarnings({"unused"})
public class Customer extends SyncBase {

  protected String _CUS_CustomerCode = "";
  public void setCUS_CustomerCode(String value) {
    if (_CUS_CustomerCode == null || !_CUS_CustomerCode.equals(value)) {
      registerChange(PropertyNumber.CUS_CustomerCode.ordinal(), value);
      _CUS_CustomerCode = value;
      this.setDataChanged(true);
    }
  }

  protected String _CUS_Name = "";
  public void setCUS_Name(String value) {
    if (_CUS_Name == null || !_CUS_Name.equals(value)) {
      registerChange(PropertyNumber.CUS_Name.ordinal(), value);
      _CUS_Name = value;
      this.setDataChanged(true);
    }
  }

  protected String _CUS_ExternalId = "";
  public void setCUS_ExternalId(String value) {
    if (_CUS_ExternalId == null || !_CUS_ExternalId.equals(value)) {
      registerChange(PropertyNumber.CUS_ExternalId.ordinal(), value);
      _CUS_ExternalId = value;
      this.setDataChanged(true);
    }
  }
  
  // Unlike the text fields, this starts as true, and serializeV2 passes true as its default to
  // match.
  protected boolean _CUS_Active = true;
  public void setCUS_Active(boolean value) {
    if (_CUS_Active != value) {
      registerChange(PropertyNumber.CUS_Active.ordinal(), value);
      _CUS_Active = value;
      this.setDataChanged(true);
    }
  }

  public boolean getCUS_Active() {
    return _CUS_Active;
  }

  public String getCUS_CustomerCode() {
    return _CUS_CustomerCode;
  }

  public String getCUS_ExternalId() {
    return _CUS_ExternalId;
  }

  // Read straight from the base's _XXX_Id; setCUS_Id writes it through setXXX_Id.
  public int getCUS_Id() {
    return _XXX_Id;
  }

  public String getCUS_Name() {
    return _CUS_Name;
  }

  public Table getTable() {
    return Table.Customer;
  }

  public void setCUS_Id(int value) {
    setXXX_Id(value);
  }

  // Customer has no time fields, so there is nothing for the offset to shift.
  public void adjustTimes(long offsetInMs) {
  }

  public void serializeV2(BinarySerializer binarySerializer, SerializeMethod serializeMethod, boolean wholeObject) {
    if (hasChanges(serializeMethod, wholeObject)) {
      BinarySerializer tableBinarySerializer = new BinarySerializer();

      serializeV2StartTable(tableBinarySerializer);
      serializeV2BasicTableData(tableBinarySerializer, wholeObject);

      serializeV2Data(tableBinarySerializer, PropertyNumber.CUS_CustomerCode.ordinal(), this.getCUS_CustomerCode(), "", wholeObject);
      serializeV2Data(tableBinarySerializer, PropertyNumber.CUS_Name.ordinal(), this.getCUS_Name(), "", wholeObject);
      serializeV2Data(tableBinarySerializer, PropertyNumber.CUS_ExternalId.ordinal(), this.getCUS_ExternalId(), "", wholeObject);
      // The default here is true, matching _CUS_Active's initializer; it is the only non-empty
      // default in this class.
      serializeV2Data(tableBinarySerializer, PropertyNumber.CUS_Active.ordinal(), this.getCUS_Active(), true, wholeObject);
      
      serializeChanges(tableBinarySerializer, serializeMethod);

      serializeV2EndTable(tableBinarySerializer);

      if (tableBinarySerializer.getDataItemsSerialized() > 0)
        binarySerializer.writeData(tableBinarySerializer);
    }
  }

  // With five constants, members 5 and above are skipped, and member 0 (None) falls through to
  // default and does nothing.
  protected void deserializeV2(int binaryMember, Object binaryData) {
    if (binaryMember >= Customer.PropertyNumber.values().length)
      return;     // Unknown property number

    Customer.PropertyNumber property = Customer.PropertyNumber.values()[binaryMember];
    switch (property) {
      case CUS_CustomerCode:
        this.setCUS_CustomerCode((String)binaryData);
      break;
      case CUS_ExternalId :
        this.setCUS_ExternalId((String)binaryData);
      break;
      case CUS_Active :
        this.setCUS_Active((Boolean)binaryData);
        break;
      case CUS_Name:
        this.setCUS_Name((String)binaryData);
      break;
      case None :
      default:
      break;
    }
  }

  // Compares one string built from code, a space and name, so the code decides first and the space
  // separates it from the name. For example, "A1 Zeta" sorts before "A10 Alpha" because ' ' (32)
  // is lower than '0' (48). Passing a SyncBase that is not a Customer throws ClassCastException,
  // and a null field takes part as the text "null".
  public int compareTo(SyncBase other) {
    Customer otherCustomer = (Customer) other;
    String codeAndName = _CUS_CustomerCode + " " + _CUS_Name;
    String otherCodeAndName = otherCustomer._CUS_CustomerCode + " " + otherCustomer._CUS_Name;
    return codeAndName.compareTo(otherCodeAndName);
  }

  // Constant order sets the member numbers on the wire, 1 to 4 after None; only append new
  // constants.
  private enum PropertyNumber {
    None,
    CUS_CustomerCode,
    CUS_Name,
    CUS_ExternalId,
    CUS_Active;
  }
}
