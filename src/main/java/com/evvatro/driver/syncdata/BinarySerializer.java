/*
 * Collects serialized bytes in an in-memory ByteArrayOutputStream, together with a separate count
 * of data items. Child serializers are filled on their own and merged into a parent through add or
 * writeData, which append the child's bytes and raise the parent's count. Address.serializeV2
 * checks that count before merging.
 */
package com.evvatro.driver.syncdata;

import com.evvatro.driver.utility.Util;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

public class BinarySerializer {
    private int _dataItemsSerialized;
    ByteArrayOutputStream _ms = new ByteArrayOutputStream();

    /**
     * Counts the merged child as exactly one item, however many it holds, unlike
     * writeData(BinarySerializer).
     */
    public void add(BinarySerializer tempSerializer) {
        writeData(tempSerializer.getBinaryData());
        _dataItemsSerialized++;
    }

    public void addIfContainsSerializedItems(BinarySerializer textSerializer) {
        if(textSerializer != null && textSerializer.getDataItemsSerialized() > 0){
            add(textSerializer);
        }
    }

    public byte[] getBinaryData() {
        return _ms.toByteArray();
    }

    public int getDataItemsSerialized() {
        return _dataItemsSerialized;
    }

    public void incrementDataItemsSerialized() {
        _dataItemsSerialized++;
    }

    public void setDataItemsSerialized(int aDataItemsSerialized) {
        _dataItemsSerialized = aDataItemsSerialized;
    }

    /**
     * Decodes the buffer as UTF-8 and returns null only when that charset name is rejected.
     */
    public char[] toCharArray() {
        try {
            return new String(_ms.toByteArray(),"UTF8").toCharArray();
        } catch (UnsupportedEncodingException e) {
            Util.logError(e);
        }
        return null;
    }

    public void writeData(BinarySerializer binarySerializer) {
        writeData(binarySerializer.getBinaryData());
        _dataItemsSerialized += binarySerializer.getDataItemsSerialized();
    }

    /**
     * Raw byte writes leave the item count unchanged.
     */
    public void writeData(byte aCb) {
        _ms.write(aCb);
    }

    public void writeData(byte[] bytesToWrite) {
        if(bytesToWrite.length == 0) return;
        _ms.write(bytesToWrite,0,bytesToWrite.length);
    }
}
