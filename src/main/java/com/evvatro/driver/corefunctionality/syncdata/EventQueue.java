package com.evvatro.driver.corefunctionality.syncdata;

import com.evvatro.driver.corefunctionality.syncdata.socket.MethodsSocketProxy;
import com.evvatro.driver.corefunctionality.syncdata.socket.SynchronizeWorker;
import com.evvatro.driver.syncdata.DataChange;
import com.evvatro.driver.syncdata.SyncBase;
import com.evvatro.driver.utility.GenericQueue;
import com.evvatro.driver.utility.Util;

import event.ChangeListEventObject;
import event.SimpleEventSource;

import java.util.EventObject;
import java.util.List;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Basic functionality to support queued EventObject firing. Signalling is done via a auto reset event on events
 * into the queue.
 */
public class EventQueue implements Runnable {

    
    GenericQueue<EventObject> _eventQueue = new GenericQueue<EventObject>();
    volatile boolean _stoppedSignaled = false;
    volatile boolean _threadWorkerRunning = false;
    /**
     * The worker thread awaits this two-party barrier. signalWorker() either trips it or leaves it
     * broken, so the worker's next await returns at once.
     */
    CyclicBarrier _autoResetEvent = new CyclicBarrier(2);
    volatile Thread _thread;
    
    
    public EventQueue() {
    }
    
    
	/**
	 * Clear the queue and signal the worker thread to stop, without waiting for it.
	 * 
	 * @return always true
	 */
	public boolean Disable() {
		// Pending events are discarded, not fired.
		_eventQueue.clear();
		_stoppedSignaled = true;
		signalWorker();
		return true;
	}
		
	/**
	 * Queue a connection or sync status change
	 * 
	 * @param newConnectionStatus the new connection status
	 * @param syncStatus the new sync status
	 */
	public void QueueOnConnectionStatusChanged(MethodsSocketProxy.ConnectionStatus newConnectionStatus, SynchronizeWorker.SyncStatus syncStatus) {
		// Once stop is signalled, new events are dropped rather than queued.
		if (_stoppedSignaled)
			return;

		_eventQueue.enqueue(new ConnectionAndSyncStatusEventObject(this, newConnectionStatus, syncStatus));
		signalWorker();

	}

	/**
	 * Signal a queue entry
	 * 
	 * @param syncBases
	 * @param dataChanges
	 */
	public void QueueOnDataUpdated(List<SyncBase> syncBases, List<DataChange> dataChanges) {

		if (_stoppedSignaled)
			return;

		_eventQueue.enqueue(new ChangeListEventObject(this, syncBases, dataChanges));

		signalWorker();

	}
	
	@Override
	public void run() {
		_threadWorkerRunning = true;
		while (!_stoppedSignaled) {
			// Reset before draining so a barrier broken by an earlier signal can be awaited again
			// instead of failing at once.
			_autoResetEvent.reset();
			while (_eventQueue.size() > 0 && _thread == Thread.currentThread()) {
				FireEvent(_eventQueue.dequeue());
			}
			if (_thread != Thread.currentThread())
				break;
			try {
				// Ends when a queuing call or Stop signals the barrier (or with BrokenBarrierException
				// if the signal came first), or after 10 seconds. Either way the loop rechecks the stop flag and drains
				// again.
				_autoResetEvent.await(10L, TimeUnit.SECONDS);
			} catch (InterruptedException ex) {
				Util.logError(ex);
			} catch (BrokenBarrierException ex) {
				Util.logError(ex);
			} catch (TimeoutException ex) {
				Util.logError(ex);
			}
		}

		if (_thread == Thread.currentThread())
			_threadWorkerRunning = false;

	}
	
	/**
	 * The stop flag is cleared before the thread starts so its loop does not exit at once.
	 */
	public void Start() {
		_stoppedSignaled = false;

		_thread = new Thread(this);
		_thread.setName("Event Queue");
		_thread.start();
	}

	/**
	 * Stop the Event Queue
	 */
	public boolean Stop(int timeoutSeconds) {
		// clear the pending queue
		_eventQueue.clear();
		_stoppedSignaled = true;

		// Immediately wake the thread
		signalWorker();

		long waitStartTicks = System.nanoTime();
		while (_threadWorkerRunning) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException ex) {
				Util.logError(ex);
			}
			// Polls every 50 ms. For example, timeoutSeconds 5 gives up after 5,000,000,000 ns and
			// returns false while the worker may still be running.
			if (Math.abs((System.nanoTime() - waitStartTicks)) >timeoutSeconds*1000000000L)
				return false;
		}
		if (_threadWorkerRunning)
		{
			_thread=null;
		}
		return true;
	}
	
	/**
	 * Wake the worker: trips the barrier if the worker is waiting, otherwise leaves it broken so
	 * the worker's next await returns at once.
	 */
	private void signalWorker() {
		try {
			_autoResetEvent.await(0L, TimeUnit.NANOSECONDS);
		} catch (InterruptedException ex) {
			Thread.currentThread().interrupt();
		} catch (BrokenBarrierException ex) {
			// Already broken, so the worker will not block.
		} catch (TimeoutException ex) {
			// The barrier is now broken, so the worker will not block.
		}
	}

	/**
	 * Fire a single event
	 * 
	 * @param eventObject
	 */
	@SuppressWarnings("unchecked")
	private void FireEvent(Object eventObject) {
        // A failing listener is only logged, so the worker keeps draining the queue.
        try
        {
            if (eventObject instanceof ConnectionAndSyncStatusEventObject) {
                onConnectionOrSyncStatusChanged((ConnectionAndSyncStatusEventObject)eventObject);
            }
            else if(eventObject instanceof  ChangeListEventObject){
                onDataUpdated((ChangeListEventObject)eventObject);
            }
        }
        catch (Exception ex)
        {
            Util.logError(ex);
        }

    }
	
	public SimpleEventSource dateUpdated = new SimpleEventSource();

	public SimpleEventSource connectionOrSyncStatusChanged = new SimpleEventSource();
    /**
     * Event that is fired when the connection or sync status has changed
     *
     * @param connectionAndSyncStatusEventObject
     */
    protected void onConnectionOrSyncStatusChanged(ConnectionAndSyncStatusEventObject connectionAndSyncStatusEventObject) {
        connectionOrSyncStatusChanged.fireEvent(connectionAndSyncStatusEventObject);

    }

    protected void onDataUpdated(ChangeListEventObject changeListEventObject)
    {
    	dateUpdated.fireEvent(changeListEventObject);
    }
}
