/*
 * Base for workers that each own one MethodsSocketProxy and run their loop on a separate thread.
 * initialize builds a fresh proxy, first unhooking and disconnecting any earlier one, and re-fires
 * the proxy's status changes through connectionStatusChanged with this worker as the source. The
 * getters fall back to Disconnected or 0 until initialize has run. stop raises the shared stop
 * flag, resets the four barriers, disconnects the proxy, then polls the four running flags that
 * subclasses set from their threads, giving up after the timeout.
 */
package com.evvatro.driver.corefunctionality.syncdata.socket;

import android.content.Context;

import com.evvatro.driver.utility.Util;

import event.ConnectionStatusEventObject;
import event.SimpleEventListener;
import event.SimpleEventSource;

import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.concurrent.CyclicBarrier;

public abstract class MethodsSocketProxyThreadWorker implements Runnable {
	/**
	 * Nanoseconds per second, used to turn stop's timeout in seconds into a nanoTime span.
	 */
	protected static final long _NANOSECOND = 1000000000L;
	
	protected Context _context;
	protected MethodsSocketProxy _msp;

	protected String _ACD_Guid;
	protected int _establishConnectionAttemptIntervalSeconds = 30;
	/**
	 * 30 * 10 gives a default of 300 seconds.
	 */
	protected int _forcedSyncIntervalSeconds = 30 * 10;

	protected volatile boolean _stopSignaled = false;
	protected volatile Thread _thread;
	protected volatile Thread _saveToFileThread;
	protected volatile Thread _readTimeoutThread;
	protected volatile Thread _writeTimeoutThread;
	protected volatile boolean _threadWorkerRunning = false;
	protected volatile boolean _saveToFileThreadWorkerRunning = false;
	protected volatile boolean _readTimeoutThreadWorkerRunning = false;
	protected volatile boolean _writeTimeoutThreadWorkerRunning = false;
	/**
	 * Two-party barriers that serve as wake-up signals: reset() breaks any thread waiting on them
	 * with BrokenBarrierException, so it goes back and checks the stop flag.
	 */
	protected CyclicBarrier _synchronizeResetEvent = new CyclicBarrier(2);
	protected CyclicBarrier _saveToFileResetEvent = new CyclicBarrier(2);
	protected CyclicBarrier _readTimeoutResetEvent = new CyclicBarrier(2);
	protected CyclicBarrier _writeTimeoutResetEvent = new CyclicBarrier(2);

	/**
	 * Kept in a field so that initialize can remove this exact listener instance from a proxy it
	 * is replacing.
	 */
	private SimpleEventListener<ConnectionStatusEventObject> connectionStatuslistener = (eventObject) -> onConnectionStatusChanged(eventObject.getConnectionStatus());

	public SimpleEventSource<ConnectionStatusEventObject> connectionStatusChanged = new SimpleEventSource<ConnectionStatusEventObject>();

	public MethodsSocketProxy.ConnectionStatus getConnectionStatus(){
		if(_msp == null)
			return MethodsSocketProxy.ConnectionStatus.Disconnected;

		return _msp.getConnectionStatus();
	}

	public int getDataTransmitted(){
		if(_msp == null)
			return 0;

		return _msp.getDataTransmitted();
	}

	public int getEstablishConnectionAttemptIntervalSeconds(){
		return _establishConnectionAttemptIntervalSeconds;
	}

	public int getSafetySyncIntervalSeconds(){
		return _forcedSyncIntervalSeconds;
	}

	public void initialize(
			Context context,
			String hostAddress,
			int hostPort,
			boolean useEncryption,
			String httpVirtualDirectory,
			String urlConnectCommand,
			String connectionStringProperty){
		_context = context;

		// Re-initializing unhooks and disconnects the previous proxy, so it stops firing status
		// events into this worker.
		if(_msp != null){
			_msp.connectionStatusChanged.removeListener(connectionStatuslistener);
			_msp.disconnect();
		}

		_msp = new MethodsSocketProxy(
				context,
				hostAddress,
				hostPort,
				useEncryption,
				httpVirtualDirectory,
				urlConnectCommand,
				connectionStringProperty);

		_msp.connectionStatusChanged.addListener(connectionStatuslistener);

		// The guid starts cleared; startServerPushListener in the subclasses sets it before the
		// worker thread starts.
		_msp.setACD_Guid(null);
	}

	public void setDataTransmitted(int dataTransmitted){
		if(_msp != null)
			_msp.setDataTransmitted(dataTransmitted);
	}

	public void setEstablishConnectionAttemptIntervalSeconds(int establishConnectionAttemptIntervalSeconds){
		_establishConnectionAttemptIntervalSeconds = establishConnectionAttemptIntervalSeconds;
	}

	public void setSafetySyncIntervalSeconds(int forcedSyncIntervalSeconds){
		_forcedSyncIntervalSeconds = forcedSyncIntervalSeconds;
	}

	/**
	 * The base start does nothing and reports success; ServerProxyWorker calls it right after
	 * initialize.
	 */
	protected boolean start(){
		return true;
	}

	/**
	 * Returns true whether or not the workers finished inside the timeout.
	 */
	public boolean stop(int timeoutSeconds){
		_stopSignaled = true;
		_synchronizeResetEvent.reset();
		_saveToFileResetEvent.reset();
		_readTimeoutResetEvent.reset();
		_writeTimeoutResetEvent.reset();

		if(_msp != null)
			_msp.disconnect();

		// Holds the start timestamp. With timeoutSeconds 5 the loop stops after 5 * 1,000,000,000
		// ns, which is about 100 polls of 50 ms; the long multiplier keeps the product from
		// overflowing int.
		long elapsedNanoSeconds = System.nanoTime();

		while(
				_threadWorkerRunning ||
						_saveToFileThreadWorkerRunning ||
						_readTimeoutThreadWorkerRunning ||
						_writeTimeoutThreadWorkerRunning){
			try{
				Thread.sleep(50);
			} catch(InterruptedException e){
				// An interrupt is only logged, and polling goes on until the flags clear or the
				// time is up.
				Util.logError(e);
			}

			if(Math.abs(System.nanoTime() - elapsedNanoSeconds) > timeoutSeconds * _NANOSECOND){
				break;
			}
		}

		// The subclass loops run only while _thread equals their own thread, so clearing the
		// reference makes a worker that is still running leave on its next check.
		if(_threadWorkerRunning){
			_thread = null;
		}

		if(_saveToFileThreadWorkerRunning){
			_saveToFileThread = null;
		}

		if(_readTimeoutThreadWorkerRunning){
			_readTimeoutThread = null;
		}

		if(_writeTimeoutThreadWorkerRunning){
			_writeTimeoutThread = null;
		}

		return true;
	}

	/**
	 * Requires initialize first, because _msp is used here without a null check.
	 */
	public boolean verifyConnection(boolean showErrorStatus) throws SocketException, UnknownHostException{
		return _msp.verifyConnection(showErrorStatus);
	}

	/**
	 * Re-fires the proxy's status with this worker as the event source.
	 */
	protected void onConnectionStatusChanged(MethodsSocketProxy.ConnectionStatus connectionStatus){
		connectionStatusChanged.fireEvent(new ConnectionStatusEventObject(this, connectionStatus));
	}
}
