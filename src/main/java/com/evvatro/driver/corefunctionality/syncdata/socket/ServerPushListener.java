/*
 * Background listener that keeps a server-push subscription open on the proxy and raises
 * serverPush. startServerPushListener sets the guid, the retry interval and a semaphore, then
 * starts the thread. run releases that semaphore once it is running, so the caller can wait for
 * startup. The loop subscribes while the proxy is not logged on, or is logged on without a
 * subscription, then reads push data. It waits the retry interval only while the proxy is below
 * ConnectedAndLoggedOn, and it ends once stop is signalled or _thread no longer points at it.
 */
package com.evvatro.driver.corefunctionality.syncdata.socket;

import com.evvatro.driver.utility.Util;

import event.SimpleEventSource;

import java.util.EventObject;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class ServerPushListener extends MethodsSocketProxyThreadWorker{
	/**
	 * Nothing else ever awaits this two-party barrier, so it works as a timed sleep that stop can
	 * cut short by resetting it.
	 */
	private CyclicBarrier _resetEvent = new CyclicBarrier(2);
	private Semaphore _threadRunning;
	
	public SimpleEventSource<EventObject> serverPush = new SimpleEventSource<>();
	
	@Override
	public void run() {
		boolean firstLoop = true;
		boolean subscribed = false;
		Thread thisThread = Thread.currentThread();
		_threadWorkerRunning = true;
		// _threadRunning must have been set by startServerPushListener, or this call fails on
		// null.
		_threadRunning.release();
		
		while(!_stopSignaled && _thread == thisThread){
			_resetEvent.reset();
			try{
				int status = _msp.getConnectionStatus().ordinal();
				int loggedOn = MethodsSocketProxy.ConnectionStatus.ConnectedAndLoggedOn.ordinal();
				// The ordinal comparison depends on the declaration order of ConnectionStatus,
				// with every state below ConnectedAndLoggedOn meaning not yet logged on.
				if(status < loggedOn || (status == loggedOn && !subscribed)){
					subscribed = _msp.subscribeToServerPush();
					// A push event fires on each successful subscribe except the one on the first
					// pass.
					if(subscribed && !firstLoop)
						onServerPush();
					
					firstLoop = false;
				}
				
				if(subscribed){
					String pushNotification = _msp.waitForServerPushData();
					
					if(pushNotification != null && pushNotification.startsWith("PUSH"))
						onServerPush();
				}
			} catch(Exception error){
				// Any failure from the proxy calls is logged at debug level, and the loop carries
				// on.
				Util.logDebug(error);
			}
			
			// Wait before the next connection attempt while not logged on
			if(_msp.getConnectionStatus().ordinal() < MethodsSocketProxy.ConnectionStatus.ConnectedAndLoggedOn.ordinal()){
				try{
					// Ends with TimeoutException after the interval, or with
					// BrokenBarrierException when stop resets the barrier.
					_resetEvent.await(_establishConnectionAttemptIntervalSeconds, TimeUnit.SECONDS);
				} catch(InterruptedException error){
					Util.logError(error);
				} catch(BrokenBarrierException error){
					Util.logDebug(error);
				} catch(TimeoutException error){
					Util.logDebug(error);
				}
			}
		}
		_threadWorkerRunning = false;
	}
	
	/**
	 * Also ends this listener's own wait between attempts, once the stop flag is set.
	 */
	@Override
	public boolean stop(int timeoutSeconds){
		_stopSignaled = true;
		_resetEvent.reset();
		return super.stop(timeoutSeconds);
	}

	public void startServerPushListener(String acdGuid, int establishConnectionAttemptIntervalSeconds, Semaphore threadRunning){
		_msp.setACD_Guid(acdGuid);
		_threadRunning = threadRunning;
		_establishConnectionAttemptIntervalSeconds = establishConnectionAttemptIntervalSeconds;
		
		_stopSignaled = false;
		_thread = new Thread(this);
		_thread.setName("ServerPushListenerThreadWorker");
		_thread.start();
	}
	
	protected void onServerPush(){
		serverPush.fireEvent(new EventObject(this));
	}
}
