/*
 * Event reporting a synchronization status from the sync worker to listeners.
 */
package event;

import com.evvatro.driver.corefunctionality.syncdata.socket.SynchronizeWorker;

import java.util.EventObject;

public class SyncStatusEventObject extends EventObject {
	private static final long serialVersionUID = 7588986480208011181L;
	private SynchronizeWorker.SyncStatus _syncStatus;
	
	public SyncStatusEventObject(Object source, SynchronizeWorker.SyncStatus syncStatus)
	{
		super(source);
		
		this._syncStatus = syncStatus;
	}
	
	public SynchronizeWorker.SyncStatus getSyncStatus() {
		return this._syncStatus;
	}
	
	/**
	 * Because the status is mutable, all listeners receiving the same instance see any replacement
	 * made by an earlier listener in the chain.
	 */
	public void setSyncStatus(SynchronizeWorker.SyncStatus syncStatus) {
		this._syncStatus = syncStatus;
	}
}
