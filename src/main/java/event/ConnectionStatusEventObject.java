/*
 * Immutable event reporting a socket connection status to listeners; the status is fixed at
 * construction and only readable afterwards.
 */
package event;

import com.evvatro.driver.corefunctionality.syncdata.socket.MethodsSocketProxy;

import java.util.EventObject;

public class ConnectionStatusEventObject extends EventObject {
	private static final long serialVersionUID = 2351782740262285112L;
	/**
	 * May be null if the sender passes null, since the constructor does no check.
	 */
	private MethodsSocketProxy.ConnectionStatus _connectionStatus;
	
	public ConnectionStatusEventObject(Object source, MethodsSocketProxy.ConnectionStatus connectionStatus)
	{
		super(source);
		
		this._connectionStatus = connectionStatus;
	}
	
	public MethodsSocketProxy.ConnectionStatus getConnectionStatus() {
		return this._connectionStatus;
	}
}
