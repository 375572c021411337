/*
 * Holds one damage attachment: two synced ids, a file name and raw image bytes with change
 * tracking, plus local-only ids, a parent Shipment link and a Bitmap. Synced setters register a
 * change by PropertyNumber ordinal before storing, then flag the object as changed. serializeV2
 * writes the four synced properties into a nested table that is kept only if items were written,
 * and deserializeV2 routes received values back through those setters. The ACD ids, the Shipment
 * and the Bitmap have no PropertyNumber, so they never pass through serializeV2 or deserializeV2.
 */
package com.evvatro.driver.syncdata;

import android.graphics.Bitmap;

import com.evvatro.driver.data.ShipmentParent;

@SuppressWarnings({"unused"})
public class DamageAttachment extends SyncBase implements ShipmentParent {

  // Without an initializer this starts at 0, the same value serializeV2 passes as its default.
  protected int _DAA_DAM_Id;
  public void setDAA_DAM_Id(int value) {
    if (_DAA_DAM_Id != value) {
      registerChange(PropertyNumber.DAA_DAM_Id.ordinal(), value);
      _DAA_DAM_Id = value;
      this.setDataChanged(true);
    }
  }

  protected int _DAA_DEA_Id;
  public void setDAA_DEA_Id(int value) {
    if (_DAA_DEA_Id != value) {
      registerChange(PropertyNumber.DAA_DEA_Id.ordinal(), value);
      _DAA_DEA_Id = value;
      this.setDataChanged(true);
    }
  }

  // Both ACD fields start at 0 and have no PropertyNumber entry, so they stay on this object only.
  protected int _DAA_ACD_Id;
  protected int _DAA_ACD_OFF_Id;

  protected String _DAA_FileName = "";
  public void setDAA_FileName(String value) {
    // Null-aware comparison: null to null is no change, while null to "a" or "a" to null is one.
    // Unlike the setters in the other records, setting null twice registers nothing.
    if (_DAA_FileName == null ? value != null : !_DAA_FileName.equals(value)) {
      registerChange(PropertyNumber.DAA_FileName.ordinal(), value);
      _DAA_FileName = value;
      this.setDataChanged(true);
    }
  }

  protected byte[] _DAA_Image = null;
  public void setDAA_Image(byte[] value) {
    // Arrays are compared by reference, so a new array with the same bytes counts as a change.
    // Editing the stored array in place and passing it again does not count.
    if (_DAA_Image != value) {
      registerChange(PropertyNumber.DAA_Image.ordinal(), value);
      _DAA_Image = value;
      this.setDataChanged(true);
    }
  }

  public int getDAA_DAM_Id() {
    return _DAA_DAM_Id;
  }

  public int getDAA_DEA_Id() {
    return _DAA_DEA_Id;
  }

  public String getDAA_FileName() {
    return _DAA_FileName;
  }

  public byte[] getDAA_Image() {
    return _DAA_Image;
  }

  public int getDAA_Id() {
    return _XXX_Id;
  }

  public Table getTable() {
    return Table.DamageAttachment;
  }

  public void setDAA_Id(int value) {
    setXXX_Id(value);
  }

  // Local only: no change is registered for sync
  public void setDAA_ACD_OFF_Id(int value) {
    if (_DAA_ACD_OFF_Id != value) {
      _DAA_ACD_OFF_Id = value;
      this.setDataChanged(true);
    }
  }

  // Local only: no change is registered for sync
  public void setDAA_ACD_Id(int value) {
    if (_DAA_ACD_Id != value) {
      _DAA_ACD_Id = value;
      this.setDataChanged(true);
    }
  }

  public void serializeV2(BinarySerializer binarySerializer, SerializeMethod serializeMethod, boolean wholeObject) {
    if (hasChanges(serializeMethod, wholeObject)) {
      BinarySerializer tableBinarySerializer = new BinarySerializer();

      serializeV2StartTable(tableBinarySerializer);
      serializeV2BasicTableData(tableBinarySerializer, wholeObject);

      serializeV2Data(tableBinarySerializer, DamageAttachment.PropertyNumber.DAA_DAM_Id.ordinal(), this.getDAA_DAM_Id(), 0, wholeObject);
      serializeV2Data(tableBinarySerializer, DamageAttachment.PropertyNumber.DAA_DEA_Id.ordinal(), this.getDAA_DEA_Id(), 0, wholeObject);
      serializeV2Data(tableBinarySerializer, DamageAttachment.PropertyNumber.DAA_FileName.ordinal(), this.getDAA_FileName(), "", wholeObject);
      // The image's default is null rather than an empty array, matching the field's initial
      // value.
      serializeV2Data(tableBinarySerializer, DamageAttachment.PropertyNumber.DAA_Image.ordinal(), this.getDAA_Image(), null, wholeObject);

      serializeChanges(tableBinarySerializer, serializeMethod);

      serializeV2EndTable(tableBinarySerializer);

      if (tableBinarySerializer.getDataItemsSerialized() > 0)
        binarySerializer.writeData(tableBinarySerializer);
    }
  }

  private Shipment _mShipment;
  
  // With five constants, members 5 and above are skipped; the ACD ids can never arrive here.
  protected void deserializeV2(int binaryMember, Object binaryData) {
    if (binaryMember >= DamageAttachment.PropertyNumber.values().length)
      return;     // Unknown property number

    DamageAttachment.PropertyNumber property = DamageAttachment.PropertyNumber.values()[binaryMember];
    switch (property) {
      case None:
        break;

      case DAA_DAM_Id:
        this.setDAA_DAM_Id((Integer) binaryData);
        break;

      case DAA_DEA_Id:
        this.setDAA_DEA_Id((Integer) binaryData);
        break;

      case DAA_FileName:
        this.setDAA_FileName((String) binaryData);
        break;

      case DAA_Image:
        // The payload must already be a byte[]; any other type throws ClassCastException.
        this.setDAA_Image((byte[]) binaryData);
        break;

      default:
        break;
    }
  }

  public Shipment getShipment() {
    return _mShipment;
  }

  public void setShipment(Shipment shipment) {
    _mShipment = shipment;
  }

  // The ordinals 1 to 4 are the member numbers on the wire; add new constants only at the end.
  private enum PropertyNumber {
    None,
    DAA_DAM_Id,
    DAA_DEA_Id,
    DAA_FileName,
    DAA_Image;
  }

  // The Bitmap is held only on this object and is never serialized. Nothing here keeps it in step
  // with _DAA_Image, so callers must set both.
  private Bitmap bitmap;

  public Bitmap getBitmap() {
    return this.bitmap;
  }

  public void setBitmap(Bitmap value) {
    this.bitmap = value;
  }
}
