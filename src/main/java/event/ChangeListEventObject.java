/*
 * Event that delivers a batch of synchronized objects together with the data changes recorded
 * during deserialization. It also carries a flag saying whether new incoming shipments exist.
 * Every field can be replaced after construction, so listeners receiving one shared instance see
 * any change an earlier listener makes.
 */
package event;

import com.evvatro.driver.syncdata.DataChange;
import com.evvatro.driver.syncdata.SyncBase;

import java.util.EventObject;
import java.util.List;

public class ChangeListEventObject extends EventObject {
	private static final long serialVersionUID = -1045092723447883890L;
	private List<SyncBase> _changes;
	private List<DataChange> _dataChangesDuringDeserialize;
	private boolean _newIncomingShipmentsExists = false;
	
	public ChangeListEventObject(Object source, List<SyncBase> changes, List<DataChange> dataChangesDuringDeserialize)
	{
		// Callers that omit the shipment flag get false.
		this(source, changes, dataChangesDuringDeserialize, false);
	}
	
	public ChangeListEventObject(Object source, List<SyncBase> changes, List<DataChange> dataChangesDuringDeserialize, boolean newIncomingShipmentsExists)
	{
		super(source);
		// Both lists are stored exactly as passed, not copied, so later edits by the sender show
		// through the getters.
		this._changes = changes;
		this._dataChangesDuringDeserialize = dataChangesDuringDeserialize;
		this._newIncomingShipmentsExists = newIncomingShipmentsExists;
	}
	
	public List<SyncBase> getChanges() {
		return this._changes;
	}
	
	public List<DataChange> getDataChangesDuringDeserialize() {
		return this._dataChangesDuringDeserialize;
	}
	
	public void setChanges(List<SyncBase> changes) {
		this._changes = changes;
	}
	
	public void setDataChangesDuringDeserialize(List<DataChange> dataChangesDuringDeserialize) {
		this._dataChangesDuringDeserialize = dataChangesDuringDeserialize;
	}

	public void setNewIncomingShipmentsExists(boolean newIncomingShipmentsExists) {
		_newIncomingShipmentsExists = newIncomingShipmentsExists;
	}
	
	/**
	 * Reads the flag set by the four-argument constructor or by setNewIncomingShipmentsExists.
	 */
	public boolean newIncomingShipmentsExists() {
		return _newIncomingShipmentsExists;
	}
}
