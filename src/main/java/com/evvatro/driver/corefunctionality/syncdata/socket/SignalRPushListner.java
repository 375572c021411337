/*
 * Listener with the same start and stop mechanics as ServerPushListener: startServerPushListener
 * sets the guid, interval and semaphore and starts a thread, and run releases the semaphore once
 * it is running. run itself never contacts the proxy and never fires serverPush. It only waits out
 * the interval on the barrier, over and over, until stop is signalled or _thread changes.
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

public class SignalRPushListner extends MethodsSocketProxyThreadWorker{
	private CyclicBarrier _resetEvent = new CyclicBarrier(2);
	private Semaphore _threadRunning;
	boolean  connected = false;

	
	public SimpleEventSource<EventObject> serverPush = new SimpleEventSource<>();
	
	@Override
	public void run() {
		Thread thisThread = Thread.currentThread();
		_threadWorkerRunning = true;
		// This releases the caller waiting on the semaphore; it needs startServerPushListener to
		// have supplied the semaphore first.
		_threadRunning.release();

		
		while(!_stopSignaled && _thread == thisThread){
			// Each pass resets the barrier, then waits. The wait either times out after the
			// interval or breaks early when stop resets the barrier, and both cases just lead back
			// to the loop condition.
			_resetEvent.reset();
			try {
                _resetEvent.await(_establishConnectionAttemptIntervalSeconds, TimeUnit.SECONDS);
            } catch (InterruptedException error) {
                Util.logError(error);
            } catch (BrokenBarrierException error) {
                Util.logDebug(error);
            } catch (TimeoutException error) {
                Util.logDebug(error);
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
