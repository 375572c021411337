package com.evvatro.driver.corefunctionality.syncdata;

import com.evvatro.driver.corefunctionality.syncdata.socket.MethodsSocketProxy;
import com.evvatro.driver.corefunctionality.syncdata.socket.SynchronizeWorker;

import java.util.EventObject;

/**
* Queued EventObject that signals that the connection status has changed.
*/
public class ConnectionAndSyncStatusEventObject extends EventObject {

	/**
	 * Kept fixed because EventObject is Serializable.
	 */
	private static final long serialVersionUID = 6648253463786052779L;
	
	/**
	 * Connection status delivered to listeners of EventQueue.connectionOrSyncStatusChanged.
	 */
	public MethodsSocketProxy.ConnectionStatus ConnectionStatus;

	/**
	 * Sync status delivered to listeners of EventQueue.connectionOrSyncStatusChanged.
	 */
	public SynchronizeWorker.SyncStatus SyncStatus;

	public ConnectionAndSyncStatusEventObject(Object source, MethodsSocketProxy.ConnectionStatus connectionStatus,
			SynchronizeWorker.SyncStatus syncStatus) {
		super(source);

		this.ConnectionStatus = connectionStatus;
		this.SyncStatus = syncStatus;
	}
}
