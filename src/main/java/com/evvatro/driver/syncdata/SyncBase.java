/*
 * Base class for synchronized data objects: it records which properties changed and converts
 * itself to and from two formats, a tagged binary stream of nested tables and a text format
 * delimited by marker characters. Changes are kept in maps keyed by property number, where key 0
 * means the whole object changed; setters such as setOFF_Id feed these maps through
 * registerChange, and the serializeV2Data overloads read them to decide which columns to write.
 * Binary input is first parsed into a TableData tree by the private deserializeV2 and then turned
 * into objects by deserializeV2CreateObjects, which calls protected hooks that subclasses override
 * to apply columns and create children. A binary stream is read as a StartTable header, then
 * columns and nested tables, then EndTable, and one EndData record carrying two sync times closes
 * it. Text input goes through parse, ObjectData and FieldData, and deserializeId applies the
 * identity fields.
 */
package com.evvatro.driver.syncdata;

import com.evvatro.driver.data.ShipmentParent;
import com.evvatro.driver.utility.Convert;
import com.evvatro.driver.utility.Util;

import event.SimpleEventSource;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EventObject;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Ordering and equality both go through getKey, so two instances with equal keys are equal
 * whatever their other state.
 */
public class SyncBase implements Comparable<SyncBase> {
    /**
     * Counters shared by every instance in the process; in this class only serializeId increments
     * the two serialize counters, and nothing here resets any of them.
     */
    protected static int _deserializeItemCount;
    protected static int _serializeItemCount;
    protected static int _totalDeserializeItemCount;
    protected static int _totalSerializeItemCount;
    /**
     * Written and read as the ContainsData text field; deserializeId clears it first and sets it
     * again only from that field, except for File input, which forces true.
     */
    public boolean mContainsData = true;
    /**
     * Fired by setDataChanged(true), with this object as the event source.
     */
    public SimpleEventSource<EventObject> dataUpdated = new SimpleEventSource();
    /**
     * Text-format Response flag; when reading FromServer data it is ignored and left false.
     */
    public boolean mResponse = false;
    /**
     * Last identity id handed out by the constructor, so the first instance gets 1; setIdentityId
     * can later overwrite an instance's id without touching this counter.
     */
    private static int __maxIdentityId = 0;
    /**
     * Pending changes keyed by property number. Key 0 marks a whole-object change, and while it is
     * present per-property entries are not added, so the map then holds only that one entry.
     */
    private HashMap<Integer, DataChange> _changes = new HashMap();
    /**
     * Snapshot of _changes taken by clearChanges in the
     * DefaultAndMoveExistingToChangesDuringLastDeserilize mode, readable through
     * getChanges(DuringLastDeserialization).
     */
    private HashMap<Integer, DataChange> _changesDuringLastDeserialization = new HashMap();
    private boolean _confirmed = false;
    private boolean _dataChanged = true;
    /**
     * Per-property changes, recorded even while a whole-object change sits in _changes; a
     * property-0 change does not clear this map.
     */
    private HashMap<Integer, DataChange> _detailedChanges = new HashMap();
    private HashMap<Integer, DataChange> _detailedChangesDuringLastDeserialization = new HashMap();
    /**
     * Time of the last call to checkForLastSerilizeTimeAndSetTime that returned true; null until
     * the first call.
     */
    private Date _lastSerializeTime;
    private boolean _notInDatabase = false;
    private boolean _syncRequired = true;
    protected boolean _adjustedTimes = true;
    protected boolean _childrenSerializedToFile = false;
    /**
     * While true, registerChange and addChange record nothing, and registerChange returns null.
     */
    protected boolean _dontRegisterChanges = false;
    protected int _extraData;
    protected int _OFF_Id;
    /**
     * Consulted by hasChanges for FileDiff: an object not yet written to file counts as changed.
     */
    protected boolean _serializedToFile = false;
    /**
     * Returned by getTable and written as the table index in binary headers; nothing in this class
     * assigns it, so it stays null unless a subclass sets it.
     */
    protected Table _table;
    protected int _XXX_Id;
    private int __identityId;

    /**
     * Every new object starts with a whole-object change (property 0), so its first serialization
     * writes all non-default columns; it also takes the next identity id.
     */
    public SyncBase() {
        // getTable() runs here before any subclass constructor body, so the change records
        // whatever table is available at that moment.
        this._changes.put(Integer.valueOf(0), new DataChange(this, getTable(), 0, null));

        this.__identityId = (++__maxIdentityId);
    }

    public static int getDeserializeItemCount() {
        return _deserializeItemCount;
    }

    public static int getSerializeItemCount() {
        return _serializeItemCount;
    }

    public static int getTotalDeserializeItemCount() {
        return _totalDeserializeItemCount;
    }

    public static int getTotalSerializeItemCount() {
        return _totalSerializeItemCount;
    }

    /**
     * Applies the same rules as registerChange to a change that is already built, as when changes
     * are replayed from file: property 0 replaces all pending changes, and any other number goes
     * to _detailedChanges, and to _changes only when no whole-object change is pending.
     */
    public void addChange(DataChange dataChange) {
        if (this._dontRegisterChanges) {
            return;
        }
        if (dataChange.getPropertyNumber() == 0) {
            this._changes.clear();
            this._changes.put(Integer.valueOf(dataChange.getPropertyNumber()), dataChange);
        } else {
            if (!this._changes.containsKey(Integer.valueOf(0))) {
                this._changes.put(Integer.valueOf(dataChange.getPropertyNumber()), dataChange);
            }

            this._detailedChanges.put(Integer.valueOf(dataChange.getPropertyNumber()), dataChange);
        }
    }

    public void adjustTimes(long ms) {
    }

    /**
     * Default clears both pending maps, Detailed clears only _detailedChanges, and
     * DuringLastDeserialization clears only the snapshot maps.
     * DefaultAndMoveExistingToChangesDuringLastDeserilize replaces the snapshots with the current
     * pending maps and then empties the pending maps.
     */
    public void clearChanges(TypeOfClearChanges typeOfClearChanges, boolean clearNonPersistedData) {
        if (typeOfClearChanges == TypeOfClearChanges.DuringLastDeserialization) {
            this._changesDuringLastDeserialization.clear();
            this._detailedChangesDuringLastDeserialization.clear();
        } else if (typeOfClearChanges == TypeOfClearChanges.DefaultAndMoveExistingToChangesDuringLastDeserilize) {
            this._changesDuringLastDeserialization.clear();
            this._detailedChangesDuringLastDeserialization.clear();

            // Entries are copied into the snapshot maps first, so they stay readable after the
            // pending maps are cleared below.
            for (int i : this._changes.keySet()) {
                this._changesDuringLastDeserialization.put(Integer.valueOf(i), this._changes.get(Integer.valueOf(i)));
            }

            for (int i : this._detailedChanges.keySet()) {
                this._detailedChangesDuringLastDeserialization.put(Integer.valueOf(i), this._detailedChanges.get(Integer.valueOf(i)));
            }

            this._changes.clear();
            this._detailedChanges.clear();
        } else if (typeOfClearChanges == TypeOfClearChanges.Detailed) {
            this._detailedChanges.clear();
        } else {
            this._changes.clear();
            this._detailedChanges.clear();
        }
    }

    /**
     * Objects of different subclasses are equal when their keys are equal, since after the
     * SyncBase type check only compareTo decides.
     */
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof SyncBase)) {
            return false;
        }
        return compareTo((SyncBase) obj) == 0;
    }

    /**
     * Delegates to Key.compareTo; equals relies on this returning 0 for matching keys.
     */
    public int compareTo(SyncBase p) {
        return getKey().compareTo(p.getKey());
    }

    /**
     * Applies the identity fields of one text-format object. The flags are reset first, so a field
     * missing from the text reads as false, which matches addField omitting false booleans and
     * zero ints when writing.
     */
    public void deserializeId(ObjectData objectData, SerializeMethod serializeMethod) {
        this.mResponse = false;
        this.mContainsData = false;

        // SyncRequired stays false unless File input carries the field.
        setSyncRequired(false);
        setConfirmed(false);

        for (FieldData fieldData : objectData.Fields) {
            switch ( fieldData.Code ) {
            // From the server the Response field is ignored, keeping the false set above.
            case Response:
                if (serializeMethod == SerializeMethod.FromServer) {
                    this.mResponse = false;
                } else {
                    this.mResponse = getBoolean(fieldData.Value);
                }
                break;

            case ContainsData:
                // Objects read from a local file always count as carrying data.
                if (serializeMethod == SerializeMethod.File) {
                    this.mContainsData = true;
                } else {
                    this.mContainsData = getBoolean(fieldData.Value);
                }
                break;

            case IdentityId:
                // IdentityId goes through setIdentityId, which registers no change; the OFF_Id and
                // XXX_Id setters register one whenever the value differs.
                setIdentityId(getInt(fieldData.Value));
                break;

            case OFF_Id:
                setOFF_Id(getInt(fieldData.Value));
                break;

            case Confirmed:
                setConfirmed(getBoolean(fieldData.Value));
                break;

            case SyncRequired:
                // Only File input restores the stored flag. Server input forces false, and other
                // methods keep the false set at the start.
                if (serializeMethod == SerializeMethod.File)
                    setSyncRequired(getBoolean(fieldData.Value));
                else if (serializeMethod == SerializeMethod.FromServer) {
                    setSyncRequired(false);
                }
                break;

            case XXX_Id:
                setXXX_Id(getInt(fieldData.Value));
            }
        }
    }

    /**
     * Works in two passes: it parses the bytes into a TableData tree and then builds objects from
     * that tree. It returns null when parsing ends without an EndData record or when object
     * creation fails; position is shared with the caller and is left after the last byte read.
     */
    public SyncTimes deserializeV2(byte[] data, AtomicInteger position, SerializeMethod serializeMethod, ArrayList<SyncBase> dataObjects, int off_Id, int xxx_Id) {
        TableData tableData = new TableData();

        SyncTimes syncTimes = deserializeV2(tableData, data, position, serializeMethod);

        // Null here means the data ran out, an error was logged, or an EndTable closed the top
        // level before EndData.
        if (syncTimes == null) {
            return null;
        }

        if (!deserializeV2CreateObjects(tableData, serializeMethod, dataObjects, off_Id, xxx_Id)) {
            return null;
        }

        return syncTimes;
    }

    /**
     * Applies this table's columns to this object, then walks the child tables, getting each child
     * from deserializeV2GetOrCreateChildObject and recursing into it. Each child that has columns
     * is appended to dataObjects in depth-first order, with a parent before its own children.
     * Always returns true.
     */
    public boolean deserializeV2CreateObjects(TableData tableData, SerializeMethod serializeMethod, ArrayList<SyncBase> dataObjects, int off_Id, int xxx_Id) {
        // What the server sends is transferred, as deserializeId clears it for the text format.
        if (serializeMethod == SerializeMethod.FromServer)
            setSyncRequired(false);
        for (ColumnData columnData : tableData.Columns) {
            // Property numbers below 250 belong to the subclass. Numbers 250 to 252 carry the
            // shared OFF_Id, XXX_Id and identity id, which deserializeV2BasicTableData handles. An
            // ArrayIndexOutOfBoundsException from the subclass hook is logged, and the remaining
            // columns still load.
            if (columnData.getPropertyNumber() < 250) {
                try {
                    deserializeV2(columnData.getPropertyNumber(), columnData.getValue());
                } catch (ArrayIndexOutOfBoundsException e) {
                    Util.logError(e);
                }
            } else {
                deserializeV2BasicTableData(columnData.getPropertyNumber(), columnData.getValue());
            }
        }

        for (TableData childTableData : tableData.Tables) {
            // DataChange tables are replayed below as pending changes of their parent, and None
            // marks a table index that was out of range.
            if ((childTableData.getTable() != Table.DataChange) && (childTableData.getTable() != Table.None)) {
                SyncBase p = deserializeV2GetOrCreateChildObject(childTableData, off_Id, xxx_Id);

                // A child with no columns is still looked up and recursed into, but it is not
                // reported in dataObjects.
                if ((p != null) && (childTableData.Columns.size() > 0)) {
                    dataObjects.add(p);
                }

                if (p != null) {
                    p.deserializeV2CreateObjects(childTableData, serializeMethod, dataObjects, off_Id, xxx_Id);

                    boolean deserializeManyToMany = true;

                    // From the server, a child carrying only key columns (>= 250) is not added
                    if (serializeMethod == SerializeMethod.FromServer) {
                        deserializeManyToMany = false;

                        for (ColumnData column : childTableData.Columns) {
                            if (column.getPropertyNumber() < 250) {
                                deserializeManyToMany = true;

                                break;
                            }
                        }
                    }

                    if (deserializeManyToMany) {
                        deserializeV2AddChildObject(childTableData, p, serializeMethod, dataObjects);
                    }

                    // Loading the columns went through setters that register changes, so those
                    // changes are cleared here. For File input, the pending changes saved by
                    // serializeChanges are then restored from the child's DataChange tables. For
                    // other input, the changes made while loading are kept as the snapshot for
                    // getChanges(DuringLastDeserialization).
                    if (serializeMethod == SerializeMethod.File) {
                        p.clearChanges(TypeOfClearChanges.Default, false);

                        for (TableData child2TableData : childTableData.Tables) {
                            if (child2TableData.getTable() == Table.DataChange) {
                                deserializeChange(p, child2TableData, serializeMethod);
                            }
                        }

                    } else {
                        p.clearChanges(TypeOfClearChanges.DefaultAndMoveExistingToChangesDuringLastDeserilize, false);
                    }
                }
            }
        }

        return true;
    }

    /**
     * Each call returns a new list over the chosen map's values, while the DataChange objects
     * themselves stay shared with the maps. SerializeAttemptMade filters _changes by
     * wasSerializeAttemptMade; Default and any other value return all of _changes.
     */
    public List<DataChange> getChanges(TypeOfChanges changeType, boolean withoutKeysChanges) {
        if (changeType == TypeOfChanges.DuringLastDeserialization) {
            return new ArrayList(this._changesDuringLastDeserialization.values());
        }

        if (changeType == TypeOfChanges.SerializeAttemptMade) {
            ArrayList<DataChange> changes = new ArrayList();

            for (DataChange c : this._changes.values()) {
                if (c.wasSerializeAttemptMade()) {
                    changes.add(c);
                }
            }

            return changes;
        }
        if (changeType == TypeOfChanges.Detailed) {
            return new ArrayList(this._detailedChanges.values());
        }

        if (changeType == TypeOfChanges.DetailedDuringLastDeserialization) {
            return new ArrayList(this._detailedChangesDuringLastDeserialization.values());
        }

        return new ArrayList(this._changes.values());
    }

    public boolean getChildrenSerializedToFile() {
        return this._childrenSerializedToFile;
    }

    public boolean getDataChanged() {
        return this._dataChanged;
    }

    public int getExtraData() {
        return this._extraData;
    }

    public int getIdentityId() {
        return this.__identityId;
    }

    /**
     * Builds a fresh Key from this object on each call; compareTo and equals use it.
     */
    public Key getKey() {
        return new Key(this);
    }

    public int getOFF_Id() {
        return this._OFF_Id;
    }

    public boolean getSerializedToFile() {
        return this._serializedToFile;
    }

    public Table getTable() {
        return this._table;
    }

    public int getXXX_Id() {
        return this._XXX_Id;
    }

    public boolean hasAdjustedTimes() {
        return this._adjustedTimes;
    }

    /**
     * For FileDiff the answer depends only on whether the object was already written to file;
     * every other method reports pending changes or the caller's isTouched flag.
     */
    public boolean hasChanges(SerializeMethod serializeMethod, boolean isTouched) {
        switch (serializeMethod) {
        case FileDiff:
            return !this._serializedToFile;
        }

        return (this._changes.size() > 0) || (isTouched);
    }

    public boolean isConfirmed() {
        return this._confirmed;
    }

    public boolean isNotInDatabase() {
        return this._notInDatabase;
    }

    public boolean isSyncRequired() {
        return this._syncRequired;
    }

    /**
     * Records a change to propertyNumber with its new value. Example: after registerChange(0,
     * null), a later registerChange(5, x) lands only in _detailedChanges, and _changes keeps its
     * single whole-object entry until it is cleared.
     */
    public DataChange registerChange(int propertyNumber, Object value) {
        if (this._dontRegisterChanges) {
            return null;
        }

        DataChange dataChange = new DataChange(this, getTable(), propertyNumber, value);

        if (propertyNumber == 0) {
            this._changes.clear();
            this._changes.put(Integer.valueOf(propertyNumber), dataChange);
        } else {
            if (!this._changes.containsKey(Integer.valueOf(0))) {
                this._changes.put(Integer.valueOf(propertyNumber), dataChange);
            }
            this._detailedChanges.put(Integer.valueOf(propertyNumber), dataChange);
        }

        return dataChange;
    }

    public void setAdjustedTimes(boolean adjustedTimes) {
        this._adjustedTimes = adjustedTimes;
    }

    public void setChildrenSerializedToFile(boolean childrenSerializedToFile) {
        this._childrenSerializedToFile = childrenSerializedToFile;
    }

    public void setConfirmed(boolean confirmed) {
        this._confirmed = confirmed;
    }

    public void setDataChanged(boolean dataChanged) {
        this._dataChanged = dataChanged;

        // Only a true value notifies listeners; resetting to false raises no event.
        if (dataChanged) {
            onDataChanged();
        }
    }

    public void setExtraData(int extraData) {
        this._extraData = extraData;
    }

    /**
     * Zero parts of the key are ignored, so an existing id is kept. OFF_Id and XXX_Id are assigned
     * directly, without registering a change or firing dataUpdated, unlike setOFF_Id and
     * setXXX_Id.
     */
    public void setIdentityFromKey(Key key) {
        if (key.getOFF_Id() != 0) {
            this._OFF_Id = key.getOFF_Id();
        }

        if (key.getXXX_Id() != 0) {
            this._XXX_Id = key.getXXX_Id();
        }

        if (key.getIdentityId() != 0) {
            setIdentityId(key.getIdentityId());
        }
    }

    public void setIdentityId(int identityId) {
        this.__identityId = identityId;
    }

    public void setNotInDatabase(boolean notInDatabase) {
        this._notInDatabase = notInDatabase;
    }

    /**
     * Property number 250 is the OFF_Id column, written by serializeV2BasicTableData and read back
     * by deserializeV2BasicTableData. Setting the same value again records nothing and fires no
     * event.
     */
    public void setOFF_Id(int off_Id) {
        if ((this._OFF_Id != off_Id)) {
            registerChange(250, off_Id);

            this._OFF_Id = off_Id;
            setDataChanged(true);
        }
    }

    /**
     * Marking a ShipmentParent as not yet written also clears the childrenSerializedToFile flag of
     * its shipment, when it has one.
     */
    public void setSerializedToFile(boolean serialized) {
        this._serializedToFile = serialized;

        if (!serialized) {
            if ((this instanceof ShipmentParent)) {
                ShipmentParent shipmentParent = (ShipmentParent) this;

                if (shipmentParent.getShipment()!= null) {
                    shipmentParent.getShipment().setChildrenSerializedToFile(false);
                }
            }
        }
    }

    public void setSyncRequired(boolean syncRequired) {
        this._syncRequired = syncRequired;
    }

    /**
     * Property number 251 pairs with the XXX_Id column; as with setOFF_Id, an unchanged value
     * records nothing.
     */
    public void setXXX_Id(int xxx_Id) {
        if ((this._XXX_Id != xxx_Id)) {
            registerChange(251, xxx_Id);

            this._XXX_Id = xxx_Id;
            setDataChanged(true);
        }
    }

    /**
     * Reads records into tableData until EndTable or EndData. A StartTable record adds a child
     * table and recurses; that recursion returns at the child's EndTable, and this loop then goes
     * on with the parent's next record. Only EndData yields a result. Any exception, such as
     * reading past the array or meeting a type byte outside BinaryDataType, is logged and gives
     * null.
     */
    private SyncTimes deserializeV2(TableData tableData, byte[] data, AtomicInteger position, SerializeMethod serializeMethod) {
        if (data == null) {
            return null;
        }
        try {
            while (position.get() < data.length) {
                // The type byte indexes BinaryDataType by ordinal, so the enum order must match
                // the writer's.
                BinaryDataType binaryDataType = BinaryDataType.values()[data[position.getAndIncrement()]];

                switch ( binaryDataType ) {
                case StartTable:
                    TableData childTableData = deserializeV2Table(data, position);

                    tableData.Tables.add(childTableData);

                    deserializeV2(childTableData, data, position, serializeMethod);
                    break;

                case EndTable:
                    deserializeV2EndTable(data, position);

                    // Control returns to the parent's loop; at the top level this means no sync
                    // times.
                    return null;

                case EndData:
                    return deserializeV2EndData(data, position);

                default:
                    AtomicInteger propertyNumber = new AtomicInteger();

                    Object value = deserializeV2Data(binaryDataType, data, position, propertyNumber);

                    tableData.Columns.add(new ColumnData(propertyNumber.get(), value));
                }
            }
        } catch (Exception ex) {
            Util.logError(ex);
        }

        return null;
    }

    /**
     * Reads the two 8-byte values that serializeV2EndData writes after the EndData byte, dynamic
     * sync time first and fixed second. A value of 0 becomes null, and any other value is
     * converted by Util.
     */
    private SyncTimes deserializeV2EndData(byte[] data, AtomicInteger position) {
        SyncTimes syncTimes = new SyncTimes();

        long dateTicks = Convert.toLong(data, position.getAndAdd(8));
        long dateTicks2 = Convert.toLong(data, position.getAndAdd(8));

        if (dateTicks == 0L) {
            syncTimes.setDynamicSyncTime(null);
        } else {
            syncTimes.setDynamicSyncTime(Util.dateFromCSharpDateTimeTicks(dateTicks));
            Util.logDebug("deserializeV2EndData " + syncTimes.getDynamicSyncTime().toString());
        }

        if (dateTicks2 == 0L) {
            syncTimes.setFixedSyncTime(null);
        } else {
            syncTimes.setFixedSyncTime(Util.dateFromCSharpDateTimeTicks(dateTicks2));
            Util.logDebug("deserializeV2EndData " + syncTimes.getFixedSyncTime().toString());
        }

        return syncTimes;
    }

    /**
     * Skips the table index byte that serializeV2EndTable writes after the EndTable marker; its
     * value is not checked.
     */
    private void deserializeV2EndTable(byte[] data, AtomicInteger position) {
        position.incrementAndGet();
    }

    // Header layout: table, byte count, identity id, OFF_Id, XXX_Id, extra data, confirmed
    private TableData deserializeV2Table(byte[] data, AtomicInteger position) {
        Table table = Table.None;

        TableData tableData = new TableData();

        // Reads through a local offset and leaves position untouched until the end, so the
        // declared byte count alone decides where the next record starts.
        int offset = position.get();
        try {
            // An index outside Table, including one from a negative signed byte, leaves
            // Table.None, which deserializeV2CreateObjects skips.
            table = Table.values()[data[offset]];
        } catch (ArrayIndexOutOfBoundsException e) {
            // unknown table index: keep Table.None
        }
        offset++;

        int expectedBytes = data[offset];
        offset++;

        int identityId = Convert.toInt(data, offset);
        offset += 4;

        int off_Id = Convert.toInt(data, offset);
        offset += 4;

        int xxx_Id = Convert.toInt(data, offset);
        offset += 4;

        int extraData = data[offset];
        offset++;

        boolean confirmed = data[offset] == 1;

        tableData.setTable(table);
        // The Key is built in the order off_Id, xxx_Id, identityId, which differs from the order
        // the ids appear in the header.
        tableData.setKey(new Key(off_Id, xxx_Id, identityId));
        tableData.setConfirmed(confirmed);
        tableData.setExtraData(extraData);

        // Steps over the table byte, the count byte and the counted bytes; with the 14 written by
        // serializeV2StartTable, position moves 16 bytes.
        position.addAndGet(expectedBytes + 2);

        return tableData;
    }

    private void onDataChanged() {
        this.dataUpdated.fireEvent(new EventObject(this));
    }

    /**
     * Writes the header that deserializeV2Table reads. The count 14 covers the three 4-byte ids
     * plus the extraData and confirmed bytes (4+4+4+1+1).
     */
    private void serializeV2StartTable(Table table, BinarySerializer binarySerializer) {
        binarySerializer.writeData(Convert.toByte(BinaryDataType.StartTable.ordinal()));

        binarySerializer.writeData(Convert.toByte(table.ordinal()));

        binarySerializer.writeData(Convert.toByte(14));

        binarySerializer.writeData(Convert.getBytes(getIdentityId()));

        binarySerializer.writeData(Convert.getBytes(getOFF_Id()));

        binarySerializer.writeData(Convert.getBytes(getXXX_Id()));

        binarySerializer.writeData(Convert.toByte(getExtraData()));

        binarySerializer.writeData(Convert.toByte(isConfirmed()));
    }

    /**
     * Each addField overload writes StartField, code, SeparateField, value and EndField, and skips
     * any value that reads back as a default: zero, false, a null date, or an empty or null
     * string.
     */
    protected void addField(StringBuffer targetString, String code, BigDecimal value) {
        // BigDecimal.equals compares scale, so a value such as 0.00 does not equal ZERO and is
        // written.
        if (!value.equals(BigDecimal.ZERO)) {
            targetString.append(FieldMarker.StartField.getValue());
            targetString.append(code);
            targetString.append(FieldMarker.SeparateField.getValue());
            targetString.append(value.toString());
            targetString.append(FieldMarker.EndField.getValue());
        }
    }

    protected void addField(StringBuffer targetString, String code, boolean value) {
        if (value) {
            targetString.append(FieldMarker.StartField.getValue());
            targetString.append(code);
            targetString.append(FieldMarker.SeparateField.getValue());
            // True is written as 1, the only text that getBoolean accepts as true.
            targetString.append("1");
            targetString.append(FieldMarker.EndField.getValue());
        }
    }

    protected void addField(StringBuffer targetString, String code, Date value) {
        if (!Util.isNullDate(value)) {
            targetString.append(FieldMarker.StartField.getValue());
            targetString.append(code);
            targetString.append(FieldMarker.SeparateField.getValue());
            // Dates are written as a tick count, which getDate parses back with Long.valueOf.
            targetString.append(String.valueOf(Util.dateToCSharpDateTimeTicks(value)));
            targetString.append(FieldMarker.EndField.getValue());
        }
    }

    protected void addField(StringBuffer targetString, String code, int value) {
        if (value != 0) {
            targetString.append(FieldMarker.StartField.getValue());
            targetString.append(code);
            targetString.append(FieldMarker.SeparateField.getValue());
            targetString.append(String.valueOf(value));
            targetString.append(FieldMarker.EndField.getValue());
        }
    }

    protected void addField(StringBuffer targetString, String code, String value) {
        if ((value != null) && (!value.equals(""))) {
            targetString.append(FieldMarker.StartField.getValue());
            targetString.append(code);
            targetString.append(FieldMarker.SeparateField.getValue());
            targetString.append(value);
            targetString.append(FieldMarker.EndField.getValue());
        }
    }

    /**
     * Acts as a throttle: it returns true on the first call and afterwards at most once per 60
     * seconds, restarting the interval each time it returns true. Example: calls at 0 s, 30 s and
     * 61 s return true, false, true.
     */
    protected boolean checkForLastSerilizeTimeAndSetTime() {
        if ( this._lastSerializeTime == null) {
            this._lastSerializeTime = new Date();

            return true;
        }

        Date crtTime = new Date();

        long diffInMilliseconds = crtTime.getTime() - this._lastSerializeTime.getTime();
        if (diffInMilliseconds < 60000L) {
            return false;
        }

        this._lastSerializeTime = new Date();

        return true;
    }

    /**
     * Rebuilds one pending change from a DataChange table written by serializeChanges and adds it
     * to p. A missing PropertyNumber column leaves 0, which addChange treats as a whole-object
     * change, and a missing Value column leaves null.
     */
    protected void deserializeChange(SyncBase p, TableData changeTableData, SerializeMethod serializeMethod) {
        if (serializeMethod != SerializeMethod.File) {
            return;
        }

        int propertyNumber = 0;
        Object value = null;

        for (ColumnData columnData : changeTableData.Columns) {
            // Column property numbers index DataChangePropertyNumbers by ordinal: 0 is the
            // property number and 1 is the value.
            switch ( DataChangePropertyNumbers.values()[columnData.getPropertyNumber()] ) {
            case PropertyNumber:
                propertyNumber = ((Integer) columnData.getValue()).intValue();
                break;

            case Value:
                value = columnData.getValue();
            }
        }

        p.addChange(new DataChange(p, p.getTable(), propertyNumber, value));
    }

    /**
     * Hook for subclass columns numbered below 250; it is empty here, so the base class ignores
     * them.
     */
    protected void deserializeV2(int propertyNumber, Object value) {
    }

    /**
     * Hook called for each child that carries non-key data; here it attaches nothing and returns
     * false.
     */
    protected boolean deserializeV2AddChildObject(TableData tableData, SyncBase childDataObject, SerializeMethod serializeMethod, ArrayList<SyncBase> dataObjects) {
        return false;
    }

    /**
     * Handles the key columns 250 (OFF_Id), 251 (XXX_Id) and 252 (identity id) and ignores any
     * other number. Values are unboxed as Integer, which matches the Int32 decoding.
     */
    protected void deserializeV2BasicTableData(int propertyNumber, Object objectValue) {
        switch ( propertyNumber ) {
        case 250:
            setOFF_Id(((Integer) objectValue).intValue());
            break;

        case 251:
            setXXX_Id(((Integer) objectValue).intValue());
            break;

        case 252:
            setIdentityId(((Integer) objectValue).intValue());
        }
    }

    /**
     * Hook that returns the object for a child table; returning null, as here, skips that child
     * and its whole subtree.
     */
    protected SyncBase deserializeV2GetOrCreateChildObject(TableData tableData, int off_Id, int xxx_Id) {
        return null;
    }

    /**
     * Reads one column after its type byte: a single property-number byte, then the payload, and
     * position ends past both. Types without a case here, including the null markers, return null
     * after only the property byte is consumed.
     */
    protected Object deserializeV2Data(BinaryDataType binaryDataType, byte[] data, AtomicInteger position, AtomicInteger propertyNumber) {
        propertyNumber.set(Convert.singleByteToInt(data, position.getAndAdd(1)));
        int value;
        switch ( binaryDataType ) {
        case String:
            // A string carries a 2-byte length followed by that many bytes, which matches the
            // String branch of serializeV2Data.
            short length = Convert.toShort(data, position.getAndAdd(2));
            try {
                return Convert.toString(data, position.getAndAdd(length), length);
            } catch (UnsupportedEncodingException e) {
                Util.logError(e);
            }

            return "";

        case Bool:
            return data[position.getAndAdd(1)] == 1;

        case Int32:
            return Convert.toInt(data, position.getAndAdd(4));

        case DecimalInt16Decimals:
            // The layout is a scale byte followed by the unscaled integer, and the value is
            // divided by ten once per decimal. Example: scale 2 and unscaled 1250 give 1250/10/10
            // = 12.5.
            int decimals = data[position.get()];
            BigDecimal decimalValue = new BigDecimal(Convert.toShort(data, position.addAndGet(1)));
            for (value = 0; value < decimals; value++) {
                decimalValue = decimalValue.divide(BigDecimal.TEN);
            }
            // addAndGet(1) above already stepped over the scale byte, so only the 2 integer bytes
            // remain to skip.
            position.addAndGet(2);

            return decimalValue;

        case DecimalInt16NoDecimals:
            return new BigDecimal(Convert.toShort(data, position.getAndAdd(2)));

        case DecimalInt32Decimals:
            decimals = data[position.get()];
            decimalValue = new BigDecimal(Convert.toInt(data, position.addAndGet(1)));
            for (value = 0; value < decimals; value++) {
                decimalValue = decimalValue.divide(BigDecimal.TEN);
            }
            position.addAndGet(4);

            return decimalValue;

        case DecimalInt32NoDecimals:
            return new BigDecimal(Convert.toInt(data, position.getAndAdd(4)));

        case DecimalInt64Decimals:
            decimals = data[position.get()];
            decimalValue = new BigDecimal(Convert.toLong(data, position.addAndGet(1)));
            for (value = 0; value < decimals; value++) {
                decimalValue = decimalValue.divide(BigDecimal.TEN);
            }
            position.addAndGet(8);

            return decimalValue;

        case DecimalInt64NoDecimals:
            return new BigDecimal(Convert.toLong(data, position.getAndAdd(8)));

        case DateTime:
            int dateIndex = Convert.toInt(data, position.getAndAdd(4));

            // Integer.MIN_VALUE is treated as an invalid date from the server and read as null.
            if (dateIndex == -2147483648) {
                Util.logError("NewDate() sent incorrectly from server");

                return null;
            }

            return Util.dateFromCSharpDateTimeSecondsFrom20000101(dateIndex);
        }

        return null;
    }

    protected void endObject(StringBuffer targetString) {
        targetString.append(FieldMarker.EndObject.getValue());
    }

    /**
     * Only the exact text 1 counts as true; serializeId never writes false booleans, so absent
     * fields read as false.
     */
    protected boolean getBoolean(String data) {
        return data.equals("1");
    }

    protected Date getDate(String data) {
        return Util.dateFromCSharpDateTimeTicks(Long.valueOf(data));
    }

    protected BigDecimal getDecimal(String data) {
        return new BigDecimal(data);
    }

    /**
     * Integer.valueOf throws NumberFormatException on text that is not a whole number.
     */
    protected int getInt(String data) {
        return Integer.valueOf(data);
    }

    /**
     * Splits the text into consecutive top-level objects and stops at the first one that
     * ObjectData.parse cannot complete, dropping that incomplete object. An empty string gives an
     * empty array.
     */
    protected ObjectData[] parse(String data) {
        ArrayList<ObjectData> objects = new ArrayList();

        AtomicInteger position = new AtomicInteger(0);

        if (!data.equals("")) {
            char[] array = data.toCharArray();

            ObjectData objectData = new ObjectData();
            while (objectData.parse(data, array, position)) {
                objects.add(objectData);

                objectData = new ObjectData();
            }
        }

        return objects.toArray(new ObjectData[objects.size()]);
    }

    /**
     * Writes each pending change as its own DataChange table, and only for File output, so that
     * deserializeV2CreateObjects can restore the pending changes after a reload. A value of any
     * type other than Boolean, BigDecimal, Integer, String or Date gets no Value column.
     */
    protected void serializeChanges(BinarySerializer serializer, SerializeMethod serializeMethod) {
        if (serializeMethod != SerializeMethod.File) {
            return;
        }

        for (DataChange change : this._changes.values()) {
            BinarySerializer local = new BinarySerializer();

            serializeV2StartTable(Table.DataChange, local);
            // The column is forced, but its default of 0 still suppresses it: a whole-object
            // change writes no PropertyNumber column, and deserializeChange falls back to 0 when
            // reading.
            serializeV2Data(local, DataChangePropertyNumbers.PropertyNumber.ordinal(), Integer.valueOf(change.getPropertyNumber()), Integer.valueOf(0), true);

            if ((change.getValue() instanceof Boolean)) {
                serializeV2Data(local, DataChangePropertyNumbers.Value.ordinal(), (Boolean) change.getValue(), Boolean.valueOf(false), true);
            } else if ((change.getValue() instanceof BigDecimal)) {
                serializeV2Data(local, DataChangePropertyNumbers.Value.ordinal(), (BigDecimal) change.getValue(), BigDecimal.ZERO, true, false);
            } else if ((change.getValue() instanceof Integer)) {
                serializeV2Data(local, DataChangePropertyNumbers.Value.ordinal(), (Integer) change.getValue(), Integer.valueOf(0), true);
            } else if ((change.getValue() instanceof String)) {
                serializeV2Data(local, DataChangePropertyNumbers.Value.ordinal(), (String) change.getValue(), "", true);
            } else if ((change.getValue() instanceof Date)) {
                serializeV2Data(local, DataChangePropertyNumbers.Value.ordinal(), (Date) change.getValue(), true);
            }

            // The trailing byte written here is this object's table index, not DataChange; the
            // reader skips it without checking.
            serializeV2EndTable(local);

            serializer.add(local);
        }
    }

    /**
     * Writes the identity fields under codes formed from CodeType ordinals, with addField omitting
     * false flags and zero ids, then increments the serialize counters.
     */
    protected void serializeId(StringBuffer targetString) {
        addField(targetString, String.valueOf(SyncBase.CodeType.Response.ordinal()), this.mResponse);
        addField(targetString, String.valueOf(SyncBase.CodeType.ContainsData.ordinal()), this.mContainsData);
        addField(targetString, String.valueOf(SyncBase.CodeType.SyncRequired.ordinal()), isSyncRequired());
        addField(targetString, String.valueOf(SyncBase.CodeType.IdentityId.ordinal()), getIdentityId());
        addField(targetString, String.valueOf(SyncBase.CodeType.OFF_Id.ordinal()), getOFF_Id());
        addField(targetString, String.valueOf(SyncBase.CodeType.XXX_Id.ordinal()), getXXX_Id());
        addField(targetString, String.valueOf(SyncBase.CodeType.Confirmed.ordinal()), isConfirmed());

        if (this.mContainsData) {
            _serializeItemCount += 1;
        }

        _totalSerializeItemCount += 1;
    }

    /**
     * Writes the key columns 250 and 251, the numbers under which setOFF_Id and setXXX_Id register
     * changes. The identity id, read as column 252, is not written here; it travels in the table
     * header.
     */
    protected void serializeV2BasicTableData(BinarySerializer serializer, boolean force) {
        serializeV2Data(serializer, 250, Integer.valueOf(getOFF_Id()), Integer.valueOf(1), force);
        serializeV2Data(serializer, 251, Integer.valueOf(getXXX_Id()), Integer.valueOf(0), force);
    }

    /**
     * The check at the top is shared by the serializeV2Data overloads. Without force and without a
     * pending whole-object change, a column is written only if its property number is in _changes,
     * and then even a null is written as a null marker. In the other cases, null and default
     * values are skipped. Each column written bumps the serializer's data item count.
     */
    protected void serializeV2Data(BinarySerializer serializer, int propertyNumber, BigDecimal value, BigDecimal defaultValue, boolean force, boolean roundFloats) {
        if ((!force) && (!this._changes.containsKey(Integer.valueOf(0)))) {
            if (!this._changes.containsKey(Integer.valueOf(propertyNumber))) {
                return;
            }
        } else if ((value == null) || (value.equals(defaultValue))) {
            return;
        }
        if (value == null) {
            serializer.writeData(Convert.toByte(BinaryDataType.DecimalNull.ordinal()));
            serializer.writeData(Convert.toByte(propertyNumber));
        } else {
            BigDecimal value2 = value;

            // Rounding to six significant digits can give a negative scale, which is reset to 0 so
            // the unscaled value stays a plain integer. Example: 1234567.89 rounds to 1.23457E+6
            // (scale -1), becomes 1234570 and is written as DecimalInt32NoDecimals.
            if (roundFloats) {
                value2 = value2.round(new MathContext(6));
                if (value2.scale() < 0) {
                    value2 = value2.setScale(0);
                }
            }

            int significantDecimals = value2.scale();

            // The smallest integer width that holds the unscaled value is chosen, with a scale
            // byte only when the scale is positive. Example: 12.50 has unscaled value 1250 and
            // scale 2, so it is written as DecimalInt16Decimals with scale byte 2 and the short
            // 1250.
            long longValue = value2.unscaledValue().longValue();
            if ((longValue >= -32768L) && (longValue <= 32767L)) {
                if (significantDecimals > 0) {
                    serializer.writeData(Convert.toByte(BinaryDataType.DecimalInt16Decimals.ordinal()));
                    serializer.writeData(Convert.toByte(propertyNumber));
                    serializer.writeData(Convert.toByte(significantDecimals));
                    serializer.writeData(Convert.getBytes((short) (int) longValue));
                } else {
                    serializer.writeData(Convert.toByte(BinaryDataType.DecimalInt16NoDecimals.ordinal()));
                    serializer.writeData(Convert.toByte(propertyNumber));
                    serializer.writeData(Convert.getBytes((short) (int) longValue));
                }
            } else if ((longValue >= -2147483648L) && (longValue <= 2147483647L)) {
                if (significantDecimals > 0) {
                    serializer.writeData(Convert.toByte(BinaryDataType.DecimalInt32Decimals.ordinal()));
                    serializer.writeData(Convert.toByte(propertyNumber));
                    serializer.writeData(Convert.toByte(significantDecimals));
                    serializer.writeData(Convert.getBytes((int) longValue));
                } else {
                    serializer.writeData(Convert.toByte(BinaryDataType.DecimalInt32NoDecimals.ordinal()));
                    serializer.writeData(Convert.toByte(propertyNumber));
                    serializer.writeData(Convert.getBytes((int) longValue));
                }
            } else if (significantDecimals > 0) {
                serializer.writeData(Convert.toByte(BinaryDataType.DecimalInt64Decimals.ordinal()));
                serializer.writeData(Convert.toByte(propertyNumber));
                serializer.writeData(Convert.toByte(significantDecimals));
                serializer.writeData(Convert.getBytes(longValue));
            } else {
                serializer.writeData(Convert.toByte(BinaryDataType.DecimalInt64NoDecimals.ordinal()));
                serializer.writeData(Convert.toByte(propertyNumber));
                serializer.writeData(Convert.getBytes(longValue));
            }
        }

        serializer.incrementDataItemsSerialized();
    }

    /**
     * Unlike the other overloads, this one writes a property listed in _detailedChanges even while
     * a whole-object change is pending and even when the value equals the default, because that
     * case takes the first branch.
     */
    protected void serializeV2Data(BinarySerializer serializer, int propertyNumber, Boolean value, Boolean defaultValue, boolean force) {
        if ((!force) && (!this._changes.containsKey(Integer.valueOf(0)) || this._detailedChanges.containsKey(Integer.valueOf(propertyNumber)))) {
            if ((!this._changes.containsKey(Integer.valueOf(propertyNumber))) && (!this._detailedChanges.containsKey(Integer.valueOf(propertyNumber))))
                return;
        }
        else if ((value == null) || (value.equals(defaultValue))) {
            return;
        }
        if (value == null) {
            serializer.writeData(Convert.toByte(BinaryDataType.BoolNull.ordinal()));
            serializer.writeData(Convert.toByte(propertyNumber));
        } else {
            serializer.writeData(Convert.toByte(BinaryDataType.Bool.ordinal()));
            serializer.writeData(Convert.toByte(propertyNumber));
            serializer.writeData(Convert.toByte(value.booleanValue()));
        }

        serializer.incrementDataItemsSerialized();
    }

    /**
     * This overload has no default to compare against, so in the forced or whole-object case only
     * null is skipped.
     */
    protected void serializeV2Data(BinarySerializer serializer, int propertyNumber, Date value, boolean force) {
        if ((!force) && (!this._changes.containsKey(Integer.valueOf(0)))) {
            if (!this._changes.containsKey(Integer.valueOf(propertyNumber))) {
                return;
            }
        }
        else if (value == null) {
            return;
        }
        if (value == null) {
            serializer.writeData(Convert.toByte(BinaryDataType.DateTimeNull.ordinal()));
            serializer.writeData(Convert.toByte(propertyNumber));
        } else {
            Calendar dateTime = new GregorianCalendar();
            dateTime.setTime(value);

            // Dates flagged by Util.isNullDate are sent as Util.year2000DefaultTimeZone instead of
            // their own value.
            if (Util.isNullDate(value)) {
                dateTime.setTime(Util.year2000DefaultTimeZone);
            }

            int ticks = Util.dateToCSharpDateTimeSecondsFrom20000101(dateTime);

            Util.logInformation("serializeV2Data " + dateTime.getTime().toGMTString() + " " + ticks);

            serializer.writeData(Convert.toByte(BinaryDataType.DateTime.ordinal()));
            serializer.writeData(Convert.toByte(propertyNumber));
            serializer.writeData(Convert.getBytes(ticks));
        }

        serializer.incrementDataItemsSerialized();
    }

    protected void serializeV2Data(BinarySerializer serializer, int propertyNumber, Integer value, Integer defaultValue, boolean force) {
        if ((!force) && (!this._changes.containsKey(Integer.valueOf(0)))) {
            if (!this._changes.containsKey(Integer.valueOf(propertyNumber))) {
                return;
            }
        }
        else if ((value == null) || (value.equals(defaultValue))) {
            return;
        }
        if (value == null) {
            serializer.writeData(Convert.toByte(BinaryDataType.Int32Null.ordinal()));
            serializer.writeData(Convert.toByte(propertyNumber));
        } else {
            serializer.writeData(Convert.toByte(BinaryDataType.Int32.ordinal()));
            serializer.writeData(Convert.toByte(propertyNumber));
            serializer.writeData(Convert.getBytes(value.intValue()));
        }

        serializer.incrementDataItemsSerialized();
    }

    /**
     * Null is treated as empty, so it is never written as a null marker and is skipped whenever
     * the default is empty. The length prefix is the UTF-8 byte count, which the String case of
     * deserializeV2Data reads back.
     */
    protected void serializeV2Data(BinarySerializer serializer, int propertyNumber, String value, String defaultValue, boolean force) {
        if (value == null) {
            value = "";
        }
        if ((!force) && (!this._changes.containsKey(Integer.valueOf(0)))) {
            if (!this._changes.containsKey(Integer.valueOf(propertyNumber))) {
                return;
            }
        }
        else if (value.equals(defaultValue)) {
            return;
        }
        try {
            byte[] bytes = value.getBytes("UTF8");
            short length = (short) bytes.length;

            serializer.writeData(Convert.toByte(BinaryDataType.String.ordinal()));
            serializer.writeData(Convert.toByte(propertyNumber));
            serializer.writeData(Convert.getBytes(length));
            serializer.writeData(bytes);
        } catch (UnsupportedEncodingException e) {
            Util.logError(e);
        }

        serializer.incrementDataItemsSerialized();
    }

    /**
     * Writes a type byte, the property byte, the length from Convert.getBytes(int) and then the
     * raw bytes.
     */
    protected void serializeV2Data(BinarySerializer serializer, int propertyNumber, byte[] value, byte[] defaultValue, boolean force) {
        if ((!force) && (!this._changes.containsKey(Integer.valueOf(0)))) {
            if (!this._changes.containsKey(Integer.valueOf(propertyNumber))) {
                return;
            }
        }
        else if ((value == null) || (value.equals(defaultValue))) {
            return;
        }
        if (value == null) {
            value = new byte[0];
        }
        int length = value.length;

        serializer.writeData(Convert.toByte(BinaryDataType.ByteArray.ordinal()));
        serializer.writeData(Convert.toByte(propertyNumber));
        serializer.writeData(Convert.getBytes(length));
        serializer.writeData(value);

        serializer.incrementDataItemsSerialized();
    }

    /**
     * Closes the stream with the EndData byte, then the dynamic and fixed sync times as 8-byte
     * tick values, with 0 standing for null, matching deserializeV2EndData.
     */
    protected void serializeV2EndData(BinarySerializer serializer, Date dynamicSyncTime, Date fixedSyncTime) {
        serializer.writeData(Convert.toByte(BinaryDataType.EndData.ordinal()));

        if (dynamicSyncTime == null) {
            serializer.writeData(Convert.getBytes(0L));
        } else {
            long dateTicks = Util.dateToCSharpDateTimeTicks(dynamicSyncTime);

            serializer.writeData(Convert.getBytes(dateTicks));

            Util.logDebug("serializeV2EndData " + dynamicSyncTime.toGMTString() + " " + dateTicks);
        }

        if (fixedSyncTime == null) {
            serializer.writeData(Convert.getBytes(0L));
        } else {
            long dateTicks = Util.dateToCSharpDateTimeTicks(fixedSyncTime);

            serializer.writeData(Convert.getBytes(Util.dateToCSharpDateTimeTicks(fixedSyncTime)));

            Util.logDebug("serializeV2EndData " + fixedSyncTime.toGMTString() + " " + dateTicks);
        }
    }

    /**
     * Writes the EndTable byte followed by this object's table index, which deserializeV2EndTable
     * skips.
     */
    protected void serializeV2EndTable(BinarySerializer serializer) {
        serializer.writeData(Convert.toByte(BinaryDataType.EndTable.ordinal()));

        serializer.writeData(Convert.toByte(getTable().ordinal()));
    }

    protected void serializeV2StartTable(BinarySerializer serializer) {
        serializeV2StartTable(getTable(), serializer);
    }

    /**
     * Writes an object header in the text format: StartObject marker, name, EndHeader marker,
     * which ObjectData.ParseHeader reads back.
     */
    protected void startObject(StringBuffer targetString, String name) {
        targetString.append(FieldMarker.StartObject.getValue());
        targetString.append(name);
        targetString.append(FieldMarker.EndHeader.getValue());
    }

    /**
     * Builds a plain SyncBase that carries only the key's nonzero ids; since equality goes through
     * keys, it compares equal to any object whose key compares equal. It still starts with a
     * whole-object change and uses up an identity id before the key overrides it.
     */
    public static SyncBase fromKey(Key key) {
        SyncBase p = new SyncBase();

        p.setIdentityFromKey(key);

        return p;
    }

    /**
     * Ordinals are the type bytes written to and read from the stream, so reordering or inserting
     * entries breaks existing data.
     */
    public static enum BinaryDataType {
        None,

        StartTable, EndTable, EndData, String, Int32, DateTime, Bool, DecimalNull, Int32Null, BoolNull, DateTimeNull, DecimalInt16Decimals, DecimalInt16NoDecimals, DecimalInt32Decimals, DecimalInt32NoDecimals, DecimalInt64Decimals, DecimalInt64NoDecimals, StringNull, ByteArray;
    }

    /**
     * One decoded column: its property number and the value returned by deserializeV2Data.
     */
    public class ColumnData {
        private int _propertyNumber;
        private Object _value;

        public ColumnData(int propertyNumber, Object value) {
            this._propertyNumber = propertyNumber;
            this._value = value;
        }

        public int getPropertyNumber() {
            return this._propertyNumber;
        }

        public Object getValue() {
            return this._value;
        }

        public void setPropertyNumber(int value) {
            this._propertyNumber = value;
        }

        public void setValue(Object value) {
            this._value = value;
        }
    }

    /**
     * One code/value pair of the text format.
     */
    public class FieldData {
        public SyncBase.CodeType Code;
        public String Value;

        public FieldData() {
        }

        /**
         * Starts with position on a StartField marker and scans forward. A SeparateField marker
         * ends the code, which CodeType.valueOf resolves by name, and an EndField marker ends the
         * value and leaves position just after it. Returns false if the text runs out first.
         * Example: marker at 0, code at 1, separator at 2, value at 3 and end at 4 give Code from
         * index 1, Value from index 3 and position 5.
         */
        public boolean parse(String data, char[] dataCharArray, AtomicInteger position) {
            int crtPos = position.get();
            int beginFieldStringPos = 1 + position.get();
            int beginDataPos = 1 + position.get();
            int endDataPos = 0;

            while (crtPos + 1 < dataCharArray.length) {
                crtPos++;

                position.set(crtPos);

                SyncBase.FieldMarker marker = toFieldMarker(dataCharArray[crtPos], SyncBase.FieldMarker.EndField, SyncBase.FieldMarker.SeparateField);

                if (marker != null) switch ( marker ) {
                case EndField:
                    endDataPos = crtPos;

                    this.Value = data.substring(beginDataPos, endDataPos);

                    position.set(1 + crtPos);

                    return true;

                case SeparateField:
                    endDataPos = crtPos;

                    this.Code = SyncBase.CodeType.valueOf(data.substring(beginFieldStringPos, endDataPos));

                    beginDataPos = 1 + crtPos;
                }
            }

            return false;
        }
    }

    /**
     * One object of the text format: its header name, its fields and any nested objects.
     */
    public class ObjectData {
        public ArrayList<SyncBase.FieldData> Fields = new ArrayList();
        public String Name;
        public ArrayList<SyncBase.ObjectData> Objects = new ArrayList();

        public ObjectData() {
        }

        /**
         * Expects position on a StartObject marker. After the header it dispatches on marker
         * characters, skipping any other character, and recurses for nested objects. It returns
         * true at EndObject with position just past it, and false at the end of the text,
         * including when position already starts there.
         */
        public boolean parse(String data, char[] dataCharArray, AtomicInteger position) {
            int arrPos = position.get();

            if (arrPos >= dataCharArray.length) {
                return false;
            }
            this.Name = ParseHeader(data, dataCharArray, position);
            arrPos = position.get();
            while (arrPos < dataCharArray.length) {
                SyncBase.FieldMarker marker = toFieldMarker(dataCharArray[arrPos], SyncBase.FieldMarker.StartObject, SyncBase.FieldMarker.StartField, SyncBase.FieldMarker.EndObject);

                if (marker == null) {
                    position.incrementAndGet();
                } else switch ( marker ) {
                case StartObject:
                    SyncBase.ObjectData objectData = new SyncBase.ObjectData();

                    if (objectData.parse(data, dataCharArray, position)) {
                        this.Objects.add(objectData);
                    }
                    break;

                case StartField:
                    SyncBase.FieldData fieldData = new SyncBase.FieldData();
                    if (fieldData.parse(data, dataCharArray, position)) {
                        this.Fields.add(fieldData);
                    }
                    break;

                case EndObject:
                    position.incrementAndGet();
                    return true;
                default:
                    position.incrementAndGet();
                }

                arrPos = position.get();
            }

            return false;
        }

        /**
         * Returns the name between the StartObject marker at position and the next EndHeader
         * marker, leaving position after EndHeader. Example: marker at 0, name at 1 and 2, and
         * EndHeader at 3 give substring(1, 3) and position 4.
         */
        private String ParseHeader(String data, char[] dataCharArray, AtomicInteger position) {
            int arrPos = position.get();

            int headerBeginPos = 1 + position.get();
            int headerEndPos = 0;

            while (arrPos + 1 < dataCharArray.length && dataCharArray[arrPos + 1] != SyncBase.FieldMarker.EndHeader.getValue()) {
                arrPos++;

                headerEndPos++;
            }

            arrPos += 2;
            position.set(arrPos);

            return data.substring(headerBeginPos, headerBeginPos + headerEndPos);
        }
    }

    /**
     * Each marker is one char whose code is given as a hex string and parsed with
     * Integer.parseInt(value, 16).
     */
    private static enum FieldMarker {
        EndField("A2"), EndHeader("AB"), EndObject("BB"), SeparateField("BF"), StartField("BF"), StartObject("A1");

        private char _value;

        private FieldMarker(String value) {
            this._value = ((char) Integer.parseInt(value, 16));
        }

        public char getValue() {
            return this._value;
        }
    }

    /**
     * Returns the first of the given markers whose character matches value, or null.
     */
    private static FieldMarker toFieldMarker(char value, FieldMarker... markers) {
        for (FieldMarker marker : markers) {
            if (marker.getValue() == value) {
                return marker;
            }
        }
        return null;
    }

    /**
     * Ordinals serve as the column property numbers inside DataChange tables.
     */
    private static enum DataChangePropertyNumbers {
        PropertyNumber, Value;
    }

    /**
     * Ordinals form the field codes written by serializeId, so reordering the entries changes
     * those codes.
     */
    public static enum CodeType {
        Confirmed, ContainsData, IdentityId, OFF_Id, Response, SyncRequired, XXX_Id;
    }

    /**
     * Chooses the direction and target of a conversion. deserializeId and
     * deserializeV2CreateObjects branch on FromServer and File, serializeChanges and
     * deserializeChange act only for File, and hasChanges handles FileDiff on its own.
     */
    public static enum SerializeMethod {
        None, FromServer, ToServer, File, FileDiff;
    }

    /**
     * Ordinals are the table bytes in binary headers and after EndTable, so new entries have to go
     * at the end to keep existing data readable.
     */
    public enum Table {
        None, Address, Customer, DefaultDamageType, DefaultPodType, DefaultStatusType, FreeTextMessage, Hub, LogData, Position, Resource, ResourceStatusLog, Shipment, ShipmentAddService, ShipmentAddServiceType, ShipmentArticle, ShipmentChange, ShipmentChangeValue, ShipmentDamage, ShipmentPackage, ShipmentPackagePod, ShipmentPackageScan, ShipmentPod, ShipmentPodSuggestion, ShipmentPodType, ShipmentPriceItem, ShipmentScan, ShipmentStatus, ShipmentStatusLog, UnknownPackageScan, UnknownShipmentScan, Vehicle, DataChange, Setting, ShipmentProject, ShipmentQuery, ShipmentAnswer, MaterialSite, Attachment, MaterialSitePriceCollectionCalculation, DamageEvent, DamageReason, DamageTypeEvent, DamageEventReason, ContainerItem, LooseItem, LooseItemType, TimeFailureReason, TimeFailureExplanation, ScanDamage, Lock, DamageAttachment,

        ShipmentDamagePackage, ShipmentCustomer, Query, ScanQueryAnswer, Office;
    }

    /**
     * Selects which change map getChanges copies.
     */
    public enum TypeOfChanges {
        Default, DuringLastDeserialization, SerializeAttemptMade, Detailed, DetailedDuringLastDeserialization;
    }

    /**
     * Selects which maps clearChanges empties or moves.
     */
    public enum TypeOfClearChanges {
        Default, DefaultAndMoveExistingToChangesDuringLastDeserilize, DuringLastDeserialization, Detailed;
    }

    /**
     * Node of the tree built by the private deserializeV2: the header read by deserializeV2Table,
     * plus the columns and child tables that follow it up to its EndTable.
     */
    public class TableData {
        public ArrayList<ColumnData> Columns = new ArrayList();
        public ArrayList<TableData> Tables = new ArrayList();
        private boolean _exists;
        private int _extraData;
        private Key _key;
        private SyncBase.Table _table;
        private boolean confirmed;

        public TableData() {
        }

        public boolean getConfirmed() {
            return this.confirmed;
        }

        public boolean getExists() {
            return this._exists;
        }

        public int getExtraData() {
            return this._extraData;
        }

        public Key getKey() {
            return this._key;
        }

        public SyncBase.Table getTable() {
            return this._table;
        }

        public void setConfirmed(boolean value) {
            this.confirmed = value;
        }

        public void setExists(boolean value) {
            this._exists = value;
        }

        public void setExtraData(int value) {
            this._extraData = value;
        }

        public void setKey(Key value) {
            this._key = value;
        }

        public void setTable(SyncBase.Table value) {
            this._table = value;
        }
    }
}
