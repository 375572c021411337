/*
 * Runs a background thread that sends locally recorded driver data (positions, status logs, proofs
 * of delivery, messages, scan results) to a server and merges the server's reply into one shared
 * DataContainer. Register and set methods build records stamped with server-adjusted time, add
 * them to the container and mostly call triggerSynchronization, which wakes the loop in run. Each
 * pass of run calls the private synchronize, which sends resource status changes, retries
 * attempted changes, aligns timestamps with the server clock and then sends the rest, raising
 * new-change and sync-status events. startSynchronizeWorker must create the thread, which blocks
 * before its first sync until resume clears the pause flag. The remaining public methods call the
 * socket proxy directly.
 */
package com.evvatro.driver.corefunctionality.syncdata.socket;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Build;

import com.evvatro.driver.ScannerListFragment;
import com.evvatro.driver.corefunctionality.syncdata.data.LogonInformation;
import com.evvatro.driver.corefunctionality.syncdata.data.VersionInformation;
import com.evvatro.driver.data.ObjectList;
import com.evvatro.driver.data.ScanResult;
import com.evvatro.driver.scanning.ScanData;
import com.evvatro.driver.syncdata.BinarySerializer;
import com.evvatro.driver.syncdata.DataChange;
import com.evvatro.driver.syncdata.DataContainer;
import com.evvatro.driver.syncdata.FreeTextMessage;
import com.evvatro.driver.syncdata.Position;
import com.evvatro.driver.syncdata.ResourceStatusLog;
import com.evvatro.driver.syncdata.ScanDamage;
import com.evvatro.driver.syncdata.ScanQueryAnswer;
import com.evvatro.driver.syncdata.Setting;
import com.evvatro.driver.syncdata.Shipment;
import com.evvatro.driver.syncdata.ShipmentAnswer;
import com.evvatro.driver.syncdata.ShipmentDamage;
import com.evvatro.driver.syncdata.ShipmentPackage;
import com.evvatro.driver.syncdata.ShipmentPackagePod;
import com.evvatro.driver.syncdata.ShipmentPod;
import com.evvatro.driver.syncdata.ShipmentPodType;
import com.evvatro.driver.syncdata.ShipmentStatus;
import com.evvatro.driver.syncdata.ShipmentStatusLog;
import com.evvatro.driver.syncdata.SyncBase;
import com.evvatro.driver.syncdata.SyncTimes;
import com.evvatro.driver.syncdata.TimeFailureExplanation;
import com.evvatro.driver.utility.Util;

import event.ChangeListEventObject;
import event.SimpleEventSource;
import event.SyncStatusEventObject;

import java.math.BigDecimal;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Drives the inherited _msp proxy, _thread, _stopSignaled and reset events; the class is itself
 * the Runnable handed to its own thread.
 */
public class SynchronizeWorker extends MethodsSocketProxyThreadWorker {

    /**
     * Holds all synced objects and pending changes. Every register method adds to it, and both
     * synchronize methods serialize from it and deserialize into it; getDataContainer hands out
     * this single instance.
     */
    private final DataContainer _dataContainer = new DataContainer();
    /**
     * Released once by run when the thread starts, so whoever passed it to startSynchronizeWorker
     * can wait until the worker is running.
     */
    private Semaphore _threadRunning;
    /**
     * Milliseconds of local clock minus server clock, set by updateAdjustedTime after each full
     * sync and null until the first server time arrives. Example: local 10:00:05 against server
     * 10:00:00 gives 5000.
     */
    private Long _timeDifference;
    /**
     * Tells run whether to call synchronize on its next pass; triggerSynchronization and
     * waitUntilToldOrTimeout set it to true, and run overwrites it with each sync result.
     */
    private boolean _performSynchronization = true;
    // Only one synchronize at a time
    private boolean _syncInProgress = false;
    /**
     * Set by startNewSyncAndWaitForSyncToComplete and cleared when synchronize begins;
     * waitForSyncToStart polls it. It starts true, so a wait for start before the first sync lasts
     * until that sync runs.
     */
    private boolean _waitForSyncOperationRequested = true;
    /**
     * Last announced status; setSyncStatus compares against it so listeners hear only real
     * changes.
     */
    private SyncStatus syncStatus = SyncStatus.None;

    public DataContainer getDataContainer() {
        return _dataContainer;
    }

    /* ******************************************************
     * Events
     * **************************************************** */
    public SimpleEventSource<ChangeListEventObject> newChangesEventSource = new SimpleEventSource<ChangeListEventObject>();
    public SimpleEventSource<SyncStatusEventObject> syncStatusChangedEventSource = new SimpleEventSource<SyncStatusEventObject>();

    /**
     * Subscribes the data container to this worker's new-changes event, so every change batch
     * raised by onNewChanges also reaches the container.
     */
    public SynchronizeWorker() {
        this.newChangesEventSource.addListener(this._dataContainer.newChangesListener);
    }

    /**
     * Called by the two-argument synchronize only when at least one object changed; the
     * new-incoming flag is gathered before post-sync tasks reset it on the shipments.
     */
    protected void onNewChanges(final List<SyncBase> objects, final List<DataChange> changes, final boolean containsNewIncomingShipment) {
        this.newChangesEventSource.fireEvent(new ChangeListEventObject(this, objects, changes, containsNewIncomingShipment));
    }

    protected void onSyncStatusChanged(SyncStatus status) {
        this.syncStatusChangedEventSource.fireEvent(new SyncStatusEventObject(this, status));
    }

    /**
     * True once a full sync has returned a server time; until then new records carry local time
     * and are flagged as unadjusted.
     */
    public boolean adjustedTimeExists() {
        return _timeDifference != null;
    }

    public String getACD_Guid() {
        return _ACD_Guid;
    }

    /**
     * Estimates server time by subtracting the stored difference from local time. With a
     * difference of 5000 ms and a local clock of 10:10:05 it returns 10:10:00; with no difference
     * yet it returns plain local time.
     */
    public Date getAdjustedTime() {
        Date now = new Date();
        if (_timeDifference == null)
            return now;
        else
            return new Date(now.getTime() - _timeDifference);
    }

    /**
     * This getter and the ones down to getUpdateTargetVersion pass straight to the socket proxy
     * and return its answer.
     */
    public String getDesign() {
        return this._msp.getDesign();
    }

    public String getEmployees() {
        return this._msp.getEmployees();
    }

    public String getVehicles() {
        return this._msp.getVehicles();
    }

    public String getCustomerImage(int customerId, int customerImageId) {
        return this._msp.getCustomerImage(customerId, customerImageId);
    }

    public VersionInformation getOptionalUpdateTargetVersion() {
        return this._msp.getOptionalUpdateTargetVersion();
    }

    public VersionInformation getUpdateTargetVersion() {
        return this._msp.getUpdateTargetVersion();
    }

    /**
     * Starts true, so a freshly started thread blocks in run until resume is called. Guarded by
     * mSyncLock, which is also the monitor run waits on.
     */
    private Boolean mPause = true;
    private final Object mSyncLock = new Object();

    /**
     * Sets the flag under the lock, so run stops at its next pause check; a sync already running
     * is not interrupted. The server broadcast receiver registered by resume is removed here.
     */
    public void pause() {
        synchronized (this.mSyncLock) {
            mPause = true;
                this._context.unregisterReceiver(this.startSyncronizeReceiver);
        }
    }

    /**
     * Inside the lock the order of notifyAll and clearing the flag does not matter, because the
     * woken thread cannot recheck mPause until this block exits. Resetting the sync event also
     * wakes a worker waiting in waitUntilToldOrTimeout. A new receiver is created on each call,
     * and registration errors are only logged.
     */
    public void resume() {
        synchronized (this.mSyncLock) {
            mSyncLock.notifyAll();
            mPause = false;
            this._synchronizeResetEvent.reset();
            try {
                IntentFilter filter = new IntentFilter(startSyncronizeName);
                this.startSyncronizeReceiver = new StartSyncronizeReceiver();
                // From Android O the overload taking flags is used, marking the receiver as not
                // exported.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    this._context.registerReceiver(this.startSyncronizeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
                }
                else
                    _context.registerReceiver(this.startSyncronizeReceiver, filter);
            }catch (Exception ex) {
                Util.logError(ex);
            }
        }
    }

    /**
     * Logs on a user
     * @param validationGuid ID for user to logon
     * @param phoneNumber Phone number
     * @return Log on information. If validation failed, null is returned
     */
    public LogonInformation logon(String validationGuid, String phoneNumber) {
        // On success the returned ACD_Guid becomes this worker's identity for later calls; a null
        // result keeps the earlier one.
        LogonInformation logonInformation = this._msp.logon(validationGuid, phoneNumber);
        if (logonInformation != null) {
            this._ACD_Guid = logonInformation.getACD_Guid();
        }
        return logonInformation;
    }

    /**
     * Positions are dropped until a server time is known, so every stored position already carries
     * adjusted time and is never shifted later by adjustTimes.
     */
    public void registerGpsPosition(Location newLocation) {
        if (!this.adjustedTimeExists()) return;

        Position position = new Position();
        position.setPOS_Time(this.getAdjustedTime());
        position.setAdjustedTimes(this.adjustedTimeExists());
        position.setPOS_Longitude(BigDecimal.valueOf(newLocation.getLongitude()));
        position.setPOS_Latitude(BigDecimal.valueOf(newLocation.getLatitude()));
        position.setPOS_Altitude(BigDecimal.valueOf(newLocation.getAltitude()));
        position.setPOS_Direction(BigDecimal.valueOf(newLocation.getBearing()));
        // Example: 10 m/s is stored as 36.
        position.setPOS_Speed(BigDecimal.valueOf(newLocation.getSpeed() * 3.6)); // Converts from meters per second to km/h
        this.getDataContainer().getPositions().add(position);
        this.triggerSynchronization();
    }

    @Override
    public void run() {

        // Captures the current thread so the loop ends when startSynchronizeWorker replaces
        // _thread with a new one, as well as on a stop signal.
        Thread thisThread = Thread.currentThread();
        this._threadWorkerRunning = true;
        // Tells the starter that the worker thread is running.
        this._threadRunning.release();
        while (!this._stopSignaled && this._thread == thisThread) {

            // Resets the event at the top of every pass so the wait later in this pass starts from
            // a fresh state.
            this._synchronizeResetEvent.reset();

            // Pause activties
            // Blocks until resume() clears the pause flag. An interrupt is only logged, and the
            // pass then goes on to sync.
            synchronized (mSyncLock) {
                while (mPause == true) {
                    try {
                        mSyncLock.wait();
                    } catch (InterruptedException e) {
                        Util.logDebug(e);
                        break;
                    }
                }
            }

            // Synchronize with server
            if (this._performSynchronization) {
                try {
                    // The result decides whether the next pass syncs: false skips syncing until
                    // waitUntilToldOrTimeout sets the flag again, while an exception leaves the
                    // flag as it was.
                    this._performSynchronization = this.synchronize(true);
                } catch (Exception ex) {
                    Util.logDebug(ex);
                }
            }
            // When triggerSynchronization ran while nothing waited on the event, for example
            // during the sync just finished, syncQueued is set and the wait below is skipped so
            // the new data goes out on the next pass.
            Util.logDebug("SYNC WAITING");

            // Wait until new dynamic data is created (trigger synchronize) or the time interval (times out); whatever comes first
            if (!syncQueued) {
                // Without a logged-on connection the connection-attempt interval is used instead
                // of the forced sync interval.
                if (this._msp.getConnectionStatus().compareTo(MethodsSocketProxy.ConnectionStatus.ConnectedAndLoggedOn) == 0) // No sync attempt no sync trigger until we have a ACD_Guid (logged on)
                    this.waitUntilToldOrTimeout(this._forcedSyncIntervalSeconds);
                else
                    this.waitUntilToldOrTimeout(this._establishConnectionAttemptIntervalSeconds);
                Util.logDebug("SYNC WAITING DONE");
            }

            // Cleared after every pass, so one queued trigger skips at most one wait.
            syncQueued = false;
        }
        this._threadWorkerRunning = false;
    }

    /**
     * Revoked shipments are only confirmed, not advanced; otherwise the next status, if any, is
     * applied without its own trigger, and a single trigger follows only when save is set and
     * something changed.
     */
    public void setNextStatus(Shipment shipment, boolean update, boolean save) {

        ShipmentStatus status = shipment.getNextStatus();
        boolean updated = false;
        if (shipment.isSAS_Revoked()) {
            updated = acceptRevokedShipment(shipment);
        } else if (status != null) {
            updated = this.setShipmentStatus(shipment, status, false);
        }

        if (save && updated) {
            this.triggerSynchronization();
        }
    }

    /**
     * Returns true only on the first confirmation; a shipment that is not revoked or is already
     * confirmed yields false, so setNextStatus triggers no sync for it.
     */
    private static boolean acceptRevokedShipment(Shipment shipment) {
        boolean updated = false;

        if (shipment.isSAS_Revoked() && !shipment.isSAS_RevokedConfirmed()) {
            shipment.setSAS_RevokedConfirmed(true);
            // Flags the shipment for the next sync.
            shipment.setSyncRequired(true);
            shipment.clearCache();
            return true;
        }

        return updated;
    }

    /**
     * The log is stamped with adjusted time when known; otherwise it is flagged unadjusted, and
     * the private synchronize later pulls a server time and shifts it with adjustTimes before
     * sending it.
     */
    public void setResourceStatus(int officeId, ResourceStatusLog.RST_ResourceStatusType resourceStatusType, int resourceId, int vehicleId, String phoneNumber, boolean synchronize) {

        ResourceStatusLog resourceStatusLog = new ResourceStatusLog();
        resourceStatusLog.setOFF_Id(officeId);
        resourceStatusLog.setRSL_RST_Id(resourceStatusType);
        resourceStatusLog.setRSL_RES_Id(resourceId);
        resourceStatusLog.setRSL_VHC_Id(vehicleId);
        resourceStatusLog.setRSL_Outgoing(false);
        resourceStatusLog.setRSL_LogTime(this.getAdjustedTime());
        resourceStatusLog.setAdjustedTimes(this.adjustedTimeExists());
        resourceStatusLog.setRSL_PhoneNumber(phoneNumber);
        this.getDataContainer().getResourceStatusLog().add(resourceStatusLog);

        if (synchronize) {
            this.triggerSynchronization();
        }
    }

    /**
     * Returns false only for a null status, otherwise true. The status is applied to the shipment
     * and a log entry carrying the shipment id is appended for the next sync; save decides whether
     * that sync is triggered now.
     */
    public boolean setShipmentStatus(Shipment shipment, ShipmentStatus status, boolean save) {
        if (status == null)
            return false;

        ShipmentStatusLog shipmentStatusLog = new ShipmentStatusLog();
        shipmentStatusLog.setSSL_LogTime(this.getAdjustedTime());
        shipmentStatusLog.setAdjustedTimes(this.adjustedTimeExists());
        shipmentStatusLog.setSSL_SHS_Id(status.getSHS_Id());

        shipment.setCurrentStatus(status);
        shipment.getShipmentStatusLog().add(shipmentStatusLog);
        shipment.setSHI_SHS_Id(status.getSHS_Id());
        shipment.clearCache();
        shipmentStatusLog.setSSL_SHI_Id(shipment.getSHI_Id());

        if (save) {
            this.triggerSynchronization();
        }
        return true;
    }

    /**
     * Runs three bounded waits in order: any current sync finishing, the worker picking up the new
     * request, and that sync finishing. Each wait gets the full limit, so with 10 seconds the call
     * can take about 30; false means a wait timed out, not that the sync failed.
     */
    public boolean startNewSyncAndWaitForSyncToComplete(int maxSecondsToWaitPerCheck) {
        if (!this.waitForSyncToComplete(maxSecondsToWaitPerCheck)) return false;

        // Set before triggering, so waitForSyncToStart cannot see a false left by the previous
        // sync.
        _waitForSyncOperationRequested = true;
        this.triggerSynchronization();
        if (!this.waitForSyncToStart(maxSecondsToWaitPerCheck)) return false;
        // For a more deterministic behavior, wait for to end also
        if (!this.waitForSyncToComplete(maxSecondsToWaitPerCheck)) return false;

        return true;
    }

    /**
     * Must be called before synchronize(String) or any wait, since it creates the thread; the new
     * thread then blocks in run until resume clears the pause flag. Calling it again replaces
     * _thread, which ends the earlier loop at its next check.
     */
    public void startSynchronizeWorker(String ACD_Guid,
                                       int establishConnectionAttemptIntervalSeconds,
                                       int forcedSyncIntervalSeconds,
                                       boolean performSynchronization,
                                       Semaphore threadRunningSemaphore) {

        this._ACD_Guid = ACD_Guid;
        this._msp.setACD_Guid(ACD_Guid);

        this._threadRunning = threadRunningSemaphore;
        this._forcedSyncIntervalSeconds = forcedSyncIntervalSeconds;
        this._establishConnectionAttemptIntervalSeconds = establishConnectionAttemptIntervalSeconds;
        this._performSynchronization = performSynchronization;
        this._stopSignaled = false;
        this._thread = new Thread(this);
        this._thread.setName("SynchronizeThreadWorker");
        this._thread.start();
    }

    /**
     * Runs one sync on the calling thread without the resource status step; the method lock on the
     * private synchronize keeps it from overlapping the worker's own pass. Returns false when the
     * worker thread was never started.
     */
    public boolean synchronize(String ACD_Guid) {

        this._ACD_Guid = ACD_Guid;
        this._msp.setACD_Guid(ACD_Guid);

        if (this._thread == null) {// Worker not started
            return false;
        }

        return this.synchronize(false);
    }

    /**
     * Callable from any thread: asks for a save, marks a sync as wanted and wakes the worker.
     */
    public void triggerSynchronization() {

        Util.logInformation("NEW DATA TO SYNC");

        // Make sure the services saves the data to disk ASAP (or at least when convenient)
        this.signalSaveDataToFile();

        // This will start a new synchronization:
        this._performSynchronization = true;
        // Wake up if sleeping:
        if (this._synchronizeResetEvent.getNumberWaiting() == 0) {
            // Nothing waits on the event, so the reset below would go unnoticed; syncQueued makes
            // run skip its next wait instead.
            syncQueued = true;
        }

        Util.logDebug("Before synchronizeResetEvent.reset()");
        // Resetting wakes a worker blocked in waitUntilToldOrTimeout, which logs that it was
        // triggered by reset.
        this._synchronizeResetEvent.reset();
        Util.logDebug("After synchronizeResetEvent.reset()");
    }

    /**
     * Unlike logon, stores the passed ACD_Guid only when the server returns version information;
     * socket errors propagate to the caller.
     */
    public VersionInformation verifyLogon(String ACD_Guid) throws SocketException, UnknownHostException {
        VersionInformation versionInformation = this._msp.verifyLogon(ACD_Guid);
        if (versionInformation != null) {
            this._ACD_Guid = ACD_Guid;
        }
        return versionInformation;
    }

    /**
     * Polls _syncInProgress every 50 ms. Returns true at once when no sync runs, and false once
     * elapsed time exceeds maxSecondsToWait scaled by _NANOSECOND; an interrupt is logged and
     * polling goes on.
     */
    public boolean waitForSyncToComplete(int maxSecondsToWait) {
        long startTime = System.nanoTime();
        while (this._syncInProgress) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Util.logError(e);
            }
            long difference = Math.abs(System.nanoTime() - startTime);
            if (difference > maxSecondsToWait * _NANOSECOND)
                return false;
        }

        return true;
    }

    /**
     * Polls the request flag the same way and returns true once synchronize has started and
     * cleared it.
     */
    public boolean waitForSyncToStart(int maxSecondsToWait) {
        long startTime = System.nanoTime();
        while (this._waitForSyncOperationRequested) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Util.logError(e);
            }
            long difference = Math.abs(System.nanoTime() - startTime);
            if (difference > maxSecondsToWait * _NANOSECOND)
                return false;
        }

        return true;
    }

    /**
     * Shifts each changed object still stamped with local time by minus the stored difference,
     * turning local time into server time. With a difference of 5000 ms, a record stamped 10:00:05
     * local becomes 10:00:00. Objects already flagged adjusted and changes without an object are
     * left alone.
     */
    private void adjustTimes(List<DataChange> dataChanges) {
        if (this._timeDifference == null) {
            return;
        } else {
            long timeDifference = this._timeDifference; // Prevent changes in setting during time adjustment

            for (DataChange dataChange : dataChanges) {
                if (dataChange.getDataObject() != null &&
                        !dataChange.getDataObject().hasAdjustedTimes()) {
                    dataChange.getDataObject().adjustTimes(-timeDifference);
                }

            }
        }
    }

    /**
     * Runs after each non-position sync: refreshes the clock difference from the server's dynamic
     * sync time, runs daily cleanup when that time falls on a later date than the previous sync
     * (for example 23:50 one day, then 00:10 the next), and post-processes every changed shipment.
     */
    private void performExtraAfterSyncTasks(SyncTimes syncTimes,
                                            List<SyncBase> changedBaseObjects, Date previousDynamicSyncTime) {
        this.updateAdjustedTime(syncTimes.getDynamicSyncTime());

        // Daily cleanup: run when the date has changed since the previous sync
        if (previousDynamicSyncTime != null && syncTimes.getDynamicSyncTime() != null &&
                Util.getDatePart(syncTimes.getDynamicSyncTime()).compareTo(
                        Util.getDatePart(previousDynamicSyncTime)) > 0) {
            this._dataContainer.dailyCleanup(syncTimes.getDynamicSyncTime());
        }

        for (SyncBase changedBaseObject : changedBaseObjects) {
            Shipment shipment = null;
            if (changedBaseObject instanceof Shipment)
                shipment = (Shipment)changedBaseObject;

            if (shipment != null) {
                shipment.clearCache();
                // A shipment restored after a revoke counts as newly incoming again, so it gets
                // the arrived handling below.
                if (shipment.isUnrevoked()) {
                    shipment.setNewIncomingShipment(true);
                    shipment.setUnrevoked(false);
                }
                sendMessageArrivedIfNotAlreadyExists(shipment);
            }
        }
    }

    /**
     * Adds an arrived status log only for a shipment newly received in this sync that has not
     * already arrived, and clears the new-incoming flag in every case. Example: statuses Loaded
     * (order 1), Arrived (order 2, id 7), Delivered (order 3); a current order of 1 or 2 logs id
     * 7, while 3 adds nothing.
     */
    private void sendMessageArrivedIfNotAlreadyExists(Shipment shipment) {
        if (!shipment.isNewIncomingShipment() || shipment.getStatusArrived()) {
            // We don't like to add message on update os existing shipments
            shipment.setNewIncomingShipment(false);
            return;
        }

        // Find first status with arrived flag
        ShipmentStatus shipmentStatusArrived = null;
        for (ShipmentStatus shipmentStatus : shipment.getShipmentStatus()) {
            if (shipmentStatus.getSHS_Arrived()) {
                shipmentStatusArrived = shipmentStatus;
                break;
            }
        }

        // Without a current status, clear the cache so it is looked up again
        if (shipment.getCurrentStatus() == null) {
            shipment.clearCache();
        }

        // A zero arrived id or a missing current status also means no log is added.
        if (shipmentStatusArrived != null &&
                shipmentStatusArrived.getSHS_Id() != 0 &&
                shipment.getCurrentStatus() != null &&
                shipment.getCurrentStatus().getSHS_Order() <= shipmentStatusArrived.getSHS_Order()) { // Only if we have not already exceeded arrived

            ShipmentStatusLog shipmentStatusLog = new ShipmentStatusLog();
            shipmentStatusLog.setSSL_LogTime(this.getAdjustedTime());
            shipmentStatusLog.setAdjustedTimes(this.adjustedTimeExists());
            shipmentStatusLog.setSSL_SHS_Id(shipmentStatusArrived.getSHS_Id());
            shipment.getShipmentStatusLog().add(shipmentStatusLog);

            // This runs inside a sync pass, so the trigger queues another pass that uploads the
            // new log.
            this.triggerSynchronization();
        }
        // Reseting should be done post adding the message
        shipment.setNewIncomingShipment(false);
    }

    /**
     * Fires only on a change, so two failed syncs in a row produce one ServerSyncFailed event.
     */
    private void setSyncStatus(SyncStatus status) {
        if (syncStatus != status) {
            syncStatus = status;
            onSyncStatusChanged(status);
        }
    }

    /* ******************************************************
     * Save data to file enum
     * **************************************************** */
    protected enum SaveDataToFileSignals {
        None,
        SaveNow,
        SaveWhenConvenient
    }

    /* ******************************************************
     * Save/Load data for shutdown or re-start
     * **************************************************** */
    protected SaveDataToFileSignals _saveDataToFile = SaveDataToFileSignals.None;

    /**
     * Requests a save when convenient and resets the save event, waking whatever waits on it.
     */
    private void signalSaveDataToFile() {
        this._saveDataToFile = SynchronizeWorker.SaveDataToFileSignals.SaveWhenConvenient;
        this._saveToFileResetEvent.reset();
    }

    /* ******************************************************
     * Synchronization
     * **************************************************** */
    private synchronized boolean synchronize(boolean ensureMstInfoUpdated) {
        // The method lock already serializes callers on different threads; this check only logs
        // when _syncInProgress is still set and does not stop the sync.
        if (this._syncInProgress) {
            Util.logError("Synchronize is called before another is finished");
        }

        boolean success;
        try {
            // Flags are set before any sending, so waitForSyncToStart returns as soon as this
            // point is reached and waitForSyncToComplete waits until finally clears
            // _syncInProgress.
            this.setSyncStatus(SynchronizeWorker.SyncStatus.Started);
            this._syncInProgress = true;
            this._waitForSyncOperationRequested = false;
            if (ensureMstInfoUpdated) {
                // Send pending resource status log changes first
                List<DataChange> dataChanges = this._dataContainer.getResourceStatusLogChanges(SyncBase.TypeOfChanges.Default, true);
                // Marks these changes as attempted, the state the attempted-changes step below
                // reads.
                for (DataChange dataChange : dataChanges) {
                    dataChange.setSerializeAttemptMade(true);
                }
                // A failure ends the pass before other data is sent. Like the other early returns
                // it leaves the status at Started, while finally still clears _syncInProgress.
                success = this.synchronize(false, false);
                if (!success) {
                    return false;
                }
            } else {
                success = true;
            }

            // Count changes already attempted once with property number 0
            int attemptedWithPropertyZero = 0;
            // Changes already marked attempted; if any has property number 0, a times-only sync
            // through synchronizeMissingResponse goes first, and its failure ends the pass.
            List<DataChange> attemptedChanges = this._dataContainer.getChanges(SyncBase.TypeOfChanges.SerializeAttemptMade, true);
            for (DataChange change : attemptedChanges) {
                if (change.getPropertyNumber() == 0)
                    attemptedWithPropertyZero++;
            }
            if (attemptedWithPropertyZero > 0) {
                success = this.synchronize(true, false);
            }
            if (!success) {
                return false;
            }

            // REGISTER OBJECTS TIME
            List<DataChange> dataChanges = this._dataContainer.getChanges(SyncBase.TypeOfChanges.Default, true);
            // With no changes there is nothing to adjust, but the full sync below still runs to
            // pull server data.
            if (dataChanges.size() > 0) {

                if (this.adjustedTimeExists()) {
                    this.adjustTimes(dataChanges);

                } else {
                    // Without a known server time, unadjusted records first cause a times-only
                    // sync whose reply sets the difference; the changes are then fetched again and
                    // shifted. If that sync fails or still gives no time, the pass ends with
                    // false.
                    if (this.unAdjustedTimesExists(dataChanges)) {
                        success = this.synchronize(false, true);
                        if (success && this.adjustedTimeExists()) {
                            dataChanges = this._dataContainer.getChanges(SyncBase.TypeOfChanges.Default, true);
                            this.adjustTimes(dataChanges);
                        } else {
                            return false;
                        }
                    }
                }

            }

            // When reach this point, it should only be pure normal changes.
            // REGISTER CHANGES
            for (DataChange dataChange : dataChanges) {
                // Every change about to go out is marked attempted, the state the earlier counting
                // step reads on a later pass.
                dataChange.setSerializeAttemptMade(true);
            }

            success &= this.synchronize(false, false);

            if (success) {
                this.setSyncStatus(SynchronizeWorker.SyncStatus.ServerSyncSuccessful);
            } else {
                this.setSyncStatus(SynchronizeWorker.SyncStatus.ServerSyncFailed);
            }
        } catch (Exception ex) {
            // Any exception counts as a failed server sync and returns false.
            Util.logError(ex);
            this.setSyncStatus(SynchronizeWorker.SyncStatus.ServerSyncFailed);
            return false;
        } finally {
            this._syncInProgress = false;
        }

        return success;
    }

    /**
     * One round trip. registerPosition sends times only through synchronizeMissingResponse,
     * pullAdjustedTime sends times only through synchronize, and otherwise the full serialized
     * container goes through synchronize. A null reply, a reply without times or any exception
     * returns false.
     */
    private boolean synchronize(boolean registerPosition, boolean pullAdjustedTime) {
        try {

            // Read before deserializing, so the value from the previous sync is kept for the date
            // comparison in performExtraAfterSyncTasks.
            Date previousDynamicSyncTime = this._dataContainer.getPreviousDynamicSyncTime();

            Util.logInformation("SYNC START ----------------------------------------------------");

            ArrayList<SyncBase> changedBaseObjects = new ArrayList<SyncBase>();

            byte[] resultData;
            if (registerPosition) {
                // Serialize times only, send and retrieve (byte[]) response
                BinarySerializer binarySerializer = this._dataContainer.serializeV2TimesOnly(SyncBase.SerializeMethod.ToServer);
                resultData = this._msp.synchronizeMissingResponse(binarySerializer.getBinaryData());
            } else {
                // Serialize, send and retrieve (byte[]) response
                BinarySerializer binarySerializer = pullAdjustedTime ?
                        this._dataContainer.serializeV2TimesOnly(SyncBase.SerializeMethod.ToServer) :
                        this._dataContainer.serializeV2(SyncBase.SerializeMethod.ToServer);
                resultData = this._msp.synchronize(binarySerializer.getBinaryData());
            }

            if (resultData == null) {
                Util.logInformation("SYNC FAILED ----------------------------------------------------");
                return false;
            }

            // Deserialize ((byte[])response
            this._dataContainer.clearChanges(SyncBase.TypeOfClearChanges.DuringLastDeserialization, true);
            // Changes from the previous deserialization are cleared first, so the query after
            // deserializing returns only this reply's changes. The last argument is false for
            // times-only position syncs.
            SyncTimes syncTimes = this._dataContainer.deserializeV2(resultData, SyncBase.SerializeMethod.FromServer, changedBaseObjects, 0, 0, !registerPosition);

            // Get update related info early, as they might get removed in post sync operations
            boolean containsNewIncomingShipment = false;
            ObjectList<Shipment> shipments = this._dataContainer.getShipments();
            // Iterates under the list's own lock, shutting out any other code that synchronizes on
            // it.
            synchronized (shipments) {
                for (Shipment shipment : shipments) {
                    if (shipment.isNewIncomingShipment()) {
                        containsNewIncomingShipment = true;
                        break;
                    }
                }
            }


            // The shipment scan above runs even when the reply carries no times.
            if (syncTimes == null) {
                Util.logInformation("SYNC FAILED ----------------------------------------------------");
                return false;
            }

            // Times-only position replies skip the clock update, daily cleanup and shipment
            // handling.
            if (!registerPosition)
                this.performExtraAfterSyncTasks(syncTimes, changedBaseObjects, previousDynamicSyncTime);

            // List of DataChange objects representing the changes actually done during deserialization
            List<DataChange> dataChanges = this._dataContainer.getChanges(SyncBase.TypeOfChanges.DuringLastDeserialization, true);
            // Remove positions and log data handled by this sync
            this._dataContainer.clearPositions(changedBaseObjects);
            this._dataContainer.clearLogData(changedBaseObjects);

            // Listeners, the data container among them, hear only about syncs that changed at
            // least one object.
            if (changedBaseObjects.size() > 0) {
                this.onNewChanges(changedBaseObjects, dataChanges, containsNewIncomingShipment);
            }

            Util.logInformation("SYNC DONE ----------------------------------------------------");
            for (SyncBase changedBaseObject : changedBaseObjects) {
                if (changedBaseObject != null) {
                    Util.logDebug(changedBaseObject.getClass().getName());
                }
            }
            return true; // Successfull
        } catch (Exception ex) {
            Util.logError(ex);
            return false;
        }
    }


    /**
     * Are there any unadjusted objects in List
     * @param list List items to search for non-adjusted items in
     * @return True if at least one object with hasAdjustedTimes() == false
     */
    private boolean unAdjustedTimesExists(List<DataChange> list) {
        for (DataChange item : list) {
            // Changes without a data object are skipped.
            if (item.getDataObject() != null && !item.getDataObject().hasAdjustedTimes()) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null server time keeps the previous difference. Example: local now 12:00:03 and server
     * 12:00:00 give 3000 ms, which getAdjustedTime then subtracts.
     */
    private void updateAdjustedTime(Date serverTime) {
        if (serverTime == null) return;
        Date now = new Date();
        this._timeDifference = now.getTime() - serverTime.getTime();
        Util.logDebug("updateAdjustedTime.timeDifference " + this._timeDifference);
    }

    /**
     * Wait timeout seconds or until a synchronize request is given
     *
     * @param timeout in seconds
     */
    private void waitUntilToldOrTimeout(int timeout) {
        // Sets the flag first, so however the wait ends, by reset, timeout or interrupt, the next
        // pass syncs. All three outcomes are only logged.
        try {
            this._performSynchronization = true;
            Util.logDebug("Before synchronizeResetEvent.await()");
            this._synchronizeResetEvent.await(timeout, TimeUnit.SECONDS);
            Util.logDebug("After synchronizeResetEvent.await()");
        } catch (InterruptedException e) {
            Util.logDebug(e);
        } catch (BrokenBarrierException e) {
            Util.logDebug("SynchronizeWorker was triggered by reset.");
        } catch (TimeoutException e) {
            Util.logDebug("SynchronizeWorker was triggered by timeout.");
        }
    }

    /**
     * Office, resource and vehicle come from the latest resource status log rather than from
     * parameters; the shipment link is optional.
     */
    public void sendFreeTextMessage(String message, Shipment shipment, boolean save) {
        FreeTextMessage freeTextMessage = new FreeTextMessage();
        ResourceStatusLog lastRsl = this.getDataContainer().getLatestResourceStatusLog();

        freeTextMessage.setOFF_Id(lastRsl.getRSL_ACD_OFF_Id());
        freeTextMessage.setFTM_RES_Id(lastRsl.getRSL_RES_Id());
        freeTextMessage.setFTM_VHC_Id(lastRsl.getRSL_VHC_Id());
        freeTextMessage.setFTM_Text(message);
        freeTextMessage.setFTM_Outgoing(false);

        if (shipment != null) {
            freeTextMessage.setFTM_SHI_Id(shipment.getSHI_Id());
        }

        freeTextMessage.setFTM_Created(this.getAdjustedTime());
        freeTextMessage.setAdjustedTimes(this.adjustedTimeExists());
        this.getDataContainer().getFreeTextMessages().add(freeTextMessage);

        if (save) {
            this.triggerSynchronization();
        }
    }

    /**
     * Resource and vehicle come from the latest resource status log and office from the parameter;
     * this record gets no timestamp here, and a sync is always triggered.
     */
    public void registerTimeFailureExplanation(int officeId, int shipmentId, int timeFailureReasonId, String comment) {
        TimeFailureExplanation timeFailureExplanation = new TimeFailureExplanation();
        ResourceStatusLog latestResourceStatusLog = this._dataContainer.getLatestResourceStatusLog();
        timeFailureExplanation.setOFF_Id(officeId);
        timeFailureExplanation.setTFE_RES_Id(latestResourceStatusLog.getRSL_RES_Id());
        timeFailureExplanation.setTFE_VHC_Id(latestResourceStatusLog.getRSL_VHC_Id());
        timeFailureExplanation.setTFE_SHI_Id(shipmentId);
        timeFailureExplanation.setTFE_TFR_Id(timeFailureReasonId);
        timeFailureExplanation.setTFE_Comment(comment);
        this._dataContainer.getTimeFailureExplanations().add(timeFailureExplanation);
        this.triggerSynchronization();
    }

    /**
     * Copies the damage into a scan damage with package id 0, and with both vehicle and resource
     * office ids taken from the latest resource status log's office.
     */
    public void registerDamageFromScanning(int officeId, int shipmentId, ShipmentDamage shipmentDamage) {
        ResourceStatusLog latestResourceStatusLog = this._dataContainer.getLatestResourceStatusLog();

        ScanDamage scanDamage = new ScanDamage();
        scanDamage.setSCD_SHI_Id(shipmentId);
        scanDamage.setOFF_Id(officeId);
        scanDamage.setSCD_VHC_Id(latestResourceStatusLog.getRSL_VHC_Id());
        scanDamage.setSCD_RES_Id(latestResourceStatusLog.getRSL_RES_Id());
        scanDamage.setSCD_VHC_OFF_Id(latestResourceStatusLog.getOFF_Id());
        scanDamage.setSCD_RES_OFF_Id(latestResourceStatusLog.getOFF_Id());
        scanDamage.setSCD_SPA_Id(0);
        scanDamage.setSCD_DDT_Id(shipmentDamage.getSDA_DDT_Id());
        scanDamage.setSCD_DAE_Id(shipmentDamage.getSDA_DAE_Id());
        scanDamage.setSCD_DAR_Id(shipmentDamage.getSDA_DAR_Id());
        // Copy all damageAttachments to the new damage
        scanDamage.DamageAttachments = shipmentDamage.DamageAttachments;
        // Assigning these fields shares the same attachment and package list objects with the
        // source damage, so a change to one list shows in both.
        scanDamage.DamagePackages = shipmentDamage.DamagePackages;

        scanDamage.setSCD_Image(shipmentDamage.getSDA_Image());
        scanDamage.setSCD_Comment(shipmentDamage.getSDA_Comment());
        scanDamage.setSCD_Latitude(shipmentDamage.getSDA_Latitude());
        scanDamage.setSCD_Longitude(shipmentDamage.getSDA_Longitude());
        this._dataContainer.getScanDamages().add(scanDamage);

        this.triggerSynchronization();
    }

    /**
     * Office, shipment and question come from the answer; resource and vehicle come from the
     * latest resource status log. The answer itself is not changed.
     */
    public void registerShipmentAnswerFromScanning(ShipmentAnswer shipmentAnswer) {
        ResourceStatusLog latestResourceStatusLog = this._dataContainer.getLatestResourceStatusLog();

        ScanQueryAnswer scanQueryAnswer = new ScanQueryAnswer();

        scanQueryAnswer.setOFF_Id(shipmentAnswer.getOFF_Id());
        scanQueryAnswer.setSQA_Changed(shipmentAnswer.getSHR_Changed());
        scanQueryAnswer.setSQA_Latitude(shipmentAnswer.getSHR_Latitude());
        scanQueryAnswer.setSQA_Longitude(shipmentAnswer.getSHR_Longitude());
        scanQueryAnswer.setSQA_BooleanAnswer(shipmentAnswer.getSHR_BooleanAnswer());
        scanQueryAnswer.setSQA_StringAnswer(shipmentAnswer.getSHR_StringAnswer());
        scanQueryAnswer.setSQA_RES_Id(latestResourceStatusLog.getRSL_RES_Id());
        scanQueryAnswer.setSQA_SHI_Id(shipmentAnswer.getSHR_SHI_Id());
        scanQueryAnswer.setSQA_SHQ_Id(shipmentAnswer.getSHR_SHQ_Id());
        scanQueryAnswer.setSQA_VHC_Id(latestResourceStatusLog.getRSL_VHC_Id());
        this._dataContainer.getScanQueryAnswer().add(scanQueryAnswer);

        this.triggerSynchronization();
    }

    /**
     * Builds a scan-based pod using the adjusted time as both date and time, adds it to the
     * container's scan pods and moves each scan's results onto it before triggering a sync.
     */
    public void registerPod(int officeId, int shipmentPodTypeId, int shipmentPodTypeSubId, int destinationTypeId, int destinationTypeSubId, String name, String descr, String comment, String signature, List<ScanData> scanDatas, Location lastLocation, byte[] imageByteArray) {
        Date now = this.getAdjustedTime();

        ShipmentPod pod = new ShipmentPod();
        pod.setOFF_Id(officeId);
        pod.setSHP_SPT_Id(shipmentPodTypeId);
        pod.setSHP_SPT_Id_Sub(shipmentPodTypeSubId);
        pod.setSHP_DPT_Id(destinationTypeId);
        pod.setSHP_DPT_Id_Sub(destinationTypeSubId);
        pod.setSHP_Date(now);
        pod.setSHP_Time(now);

        pod.setAdjustedTimes(this.adjustedTimeExists());
        pod.setSHP_Name(name);
        pod.setSHP_Descr(descr);
        pod.setSHP_Comment(comment);
        pod.setSHP_Signature(signature);
        pod.setImage(imageByteArray);

        BigDecimal latitude = BigDecimal.ZERO;
        BigDecimal longitude = BigDecimal.ZERO;
        // The coordinates are kept only when the fix time is later than adjusted now minus
        // ScanPositionTimeLimit minutes (default 10). Otherwise they stay zero.
        if (lastLocation != null) {
            Calendar limit = Calendar.getInstance();
            limit.setTime(this.getAdjustedTime());
            limit.add(Calendar.MINUTE, -Setting.getInteger("ScanPositionTimeLimit", this._dataContainer.getSettings(), 10));
            Date positionDate = new Date(lastLocation.getTime());
            if (positionDate.after(limit.getTime())) {
                latitude = new BigDecimal(lastLocation.getLatitude());
                longitude = new BigDecimal(lastLocation.getLongitude());
            }
        }
        pod.setSHP_Latitude(latitude);
        pod.setSHP_Longitude(longitude);

        // Added before the scans are attached; later additions still show, because the container
        // holds this same pod object.
        this._dataContainer.getScanPods().add(pod);
        if (scanDatas != null) {
            for (ScanData scanData : scanDatas) {
                if (scanData.getShipmentPackageScan() != null) {
                    pod.ShipmentPackageScans.add(scanData.getShipmentPackageScan());
                }
                if (scanData.getShipmentScan() != null) {
                    pod.ShipmentScans.add(scanData.getShipmentScan());
                }
                if (scanData.getUnknownShipmentScan() != null) {
                    pod.UnknownShipmentScans.add(scanData.getUnknownShipmentScan());
                }
                if (scanData.getUnknownPackageScan() != null) {
                    pod.UnknownPackageScans.add(scanData.getUnknownPackageScan());
                }
                // This has to be the last thing done with a scan.
                // If it is done earlier associations have not happened yet
                scanData.AttachDamageToShipmentIfPossible(true);
                // Move any damages to the Pod
                List<ShipmentDamage> damages = new ArrayList<ShipmentDamage>();
                damages.addAll(scanData.Damages);
                // Damages are copied out and the source list cleared, so each damage ends up on
                // the pod and no longer on the scan.
                scanData.Damages.clear();
                for (ShipmentDamage shipmentDamage : damages) {
                    pod.Damages.add(shipmentDamage);
                }
            }
        }

        this.triggerSynchronization();
    }

    /**
     * Builds a pod for one shipment and links it to every package of that shipment. It goes into
     * the shipment's own pod list; unlike the scan overload, no office is set and no sync is
     * triggered.
     */
    public void registerPod(Shipment shipment, ShipmentPodType shipmentPodtype, String signature, String name, int packageCount, String descr, String comment, Location lastLocation) {
        ShipmentPod pod = new ShipmentPod();
        Date now = this.getAdjustedTime();

        pod.setSHP_SPT_Id(shipmentPodtype.getSPT_Id());
        // Destination type is not handled, so it is set to empty
        pod.setSHP_DPT_Id(0);
        pod.setSHP_Date(now);
        pod.setSHP_Time(now);
        pod.setAdjustedTimes(this.adjustedTimeExists());
        pod.setSHP_Name(name);
        pod.setSHP_Descr(descr);
        pod.setSHP_Comment(comment);
        pod.setSHP_Signature(signature);
        pod.setSHP_PackageCount(packageCount);

        BigDecimal latitude = BigDecimal.ZERO;
        BigDecimal longitude = BigDecimal.ZERO;
        // Example with the default limit of 10 minutes: adjusted now 12:00 gives a limit of 11:50,
        // so a fix from 11:55 is kept and one from 11:45 leaves both coordinates zero.
        if (lastLocation != null) {
            Calendar limit = Calendar.getInstance();
            limit.setTime(this.getAdjustedTime());
            limit.add(Calendar.MINUTE, -Setting.getInteger("ScanPositionTimeLimit", this._dataContainer.getSettings(), 10));
            Date positionDate = new Date(lastLocation.getTime());
            if (positionDate.after(limit.getTime())) {
                latitude = new BigDecimal(lastLocation.getLatitude());
                longitude = new BigDecimal(lastLocation.getLongitude());
            }
        }
        pod.setSHP_Latitude(latitude);
        pod.setSHP_Longitude(longitude);

        for (ShipmentPackage shipmentPackage : shipment.getShipmentPackage()) {
            ShipmentPackagePod shipmentPackagePod = new ShipmentPackagePod();
            shipmentPackagePod.setShipmentPackage(shipmentPackage);
            shipmentPackagePod.setShipmentPod(pod);
            shipmentPackagePod.setSPP_SPA_Id(shipmentPackage.getSPA_Id());
            pod.ShipmentPackagePods.add(shipmentPackagePod);
        }

        shipment.getShipmentPod().add(pod);
    }

    /**
     * Fills in a pod prepared by the caller with adjusted time and checked coordinates, then links
     * it to each package; other pod fields stay as the caller set them, and no sync is triggered.
     */
    public void registerPod(Shipment shipment, ShipmentPod shipmentPod, Location lastLocation) {
        Date now = this.getAdjustedTime();

        shipmentPod.setSHP_Date(now);
        shipmentPod.setSHP_Time(now);
        shipmentPod.setAdjustedTimes(this.adjustedTimeExists());

        BigDecimal latitude = BigDecimal.ZERO;
        BigDecimal longitude = BigDecimal.ZERO;
        if (lastLocation != null) {
            Calendar limit = Calendar.getInstance();
            limit.setTime(this.getAdjustedTime());
            limit.add(Calendar.MINUTE, -Setting.getInteger("ScanPositionTimeLimit", this._dataContainer.getSettings(), 10));
            Date positionDate = new Date(lastLocation.getTime());
            if (positionDate.after(limit.getTime())) {
                latitude = new BigDecimal(lastLocation.getLatitude());
                longitude = new BigDecimal(lastLocation.getLongitude());
            }
        }
        shipmentPod.setSHP_Latitude(latitude);
        shipmentPod.setSHP_Longitude(longitude);

        for (ShipmentPackage shipmentPackage : shipment.getShipmentPackage()) {
            ShipmentPackagePod shipmentPackagePod = new ShipmentPackagePod();
            shipmentPackagePod.setShipmentPackage(shipmentPackage);
            shipmentPackagePod.setShipmentPod(shipmentPod);
            shipmentPackagePod.setSPP_SPA_Id(shipmentPackage.getSPA_Id());
            shipmentPod.ShipmentPackagePods.add(shipmentPackagePod);
        }

        shipment.getShipmentPod().add(shipmentPod);
    }

    /**
     * Uses the logon's office, resource and vehicle with an empty phone number, and always
     * triggers a sync.
     */
    public void setResourceStatus(LogonInformation logonInformation, ResourceStatusLog.RST_ResourceStatusType resourceStatusType) {
        this.setResourceStatus(logonInformation.getACD_OFF_Id(), resourceStatusType, logonInformation.getRES_Id(), logonInformation.getVHC_Id(), "", true);
    }

    /**
     * This and the following methods call the socket proxy directly and return its answer; their
     * data bypasses the data container and the sync loop.
     */
    public boolean assignShipmentToResource(List<Shipment> shipments, int resourceId, int vehicleId, int shipmentBatchId, int importVolumeStatusId) {
        return this._msp.assignShipmentToResource(shipments, resourceId, vehicleId, shipmentBatchId, importVolumeStatusId);
    }

    public boolean shipmentDeliveryAtTerminal(List<Shipment> shipments, int resourceId, int vehicleId, int terminalId, int terminalSubId, int importVolumeStatusId) {
        return this._msp.shipmentDeliveryAtTerminal(shipments, resourceId, vehicleId, terminalId, terminalSubId, importVolumeStatusId);
    }

    public int createNewBatch(int packageCount) {
        return this._msp.createNewBatch(packageCount);
    }

    public int printRequest(int officeId,int documentType, int spA_Id, int scC_SHI_Id, int sHP_Id, int resourceId, int vehicleId, int printerId, int[] value, int printedcopies, int pickedIndex, int ticketLabel, int templorprinted, final String text, MethodsSocketProxy.PrintRequestType typeOfRequest)   {
        return this._msp.printRequest(officeId, documentType, spA_Id, scC_SHI_Id, sHP_Id, resourceId, vehicleId, printerId, value, printedcopies, pickedIndex, ticketLabel, templorprinted, text, typeOfRequest);
    }

    public ScanResult onlineScanFindAndUpdate(ScannerListFragment.ScanTypes scanTypes, boolean updateExisting,
                                              int officeId, int resID, int vehicleId, int scC_SHI_Id, int scC_SPA_Id, int scC_DDT_Id, final String barcode,
                                              boolean hasAdjustedPosition, double latitude, double longitude, int scanIndentifyType, final String Comment) {
        return this._msp.onlineScanFindAndUpdate(scanTypes, updateExisting, officeId, resID, vehicleId, scC_SHI_Id, scC_SPA_Id, scC_DDT_Id, barcode, hasAdjustedPosition, latitude, longitude, scanIndentifyType, Comment);
    }

    public List<Integer> onlineScanUpdateSpecificDelivery(boolean updateExisting,
                                          int officeId, int resID, int vehicleId, int scC_SHI_Id, int shipmentOrderId, int scC_SPA_Id, int scanIndentifyType, int qScanNumberFrom, boolean continuous,
                                          int QScanNumberTo) {
        return this._msp.onlineScanUpdateSpecificDelivery(updateExisting, officeId, resID, vehicleId, scC_SHI_Id, shipmentOrderId, scC_SPA_Id, scanIndentifyType, qScanNumberFrom, continuous, QScanNumberTo);
    }

    public List<Integer> onlineScanUpdateSpecificPackage(boolean updateExisting,
                                                         int officeId, int resID, int vehicleId, int scC_SHI_Id, int scC_SPA_Id, int shipmentOrderId, int scanIndentifyType, int qScanNumberFrom, boolean continuous,
                                                         int QScanNumberTo) {
        return this._msp.onlineScanUpdateSpecificPackage(updateExisting, officeId, resID, vehicleId, scC_SHI_Id, scC_SPA_Id, shipmentOrderId, scanIndentifyType, qScanNumberFrom, continuous, QScanNumberTo);
    }

    public boolean registerDeliveryAttachment(int shipmentOrderId, int sDA_SHI_Id, byte[] sDA_Image, String sDA_Comment, String fileName, int sDA_AttachmentType, int sDA_Sequence, int sDA_DPT_Id) {
        return this._msp.registerDeliveryAttachment(shipmentOrderId, sDA_SHI_Id, sDA_Image, sDA_Comment, fileName, sDA_AttachmentType, sDA_Sequence, sDA_DPT_Id);
    }

    /* ******************************************************
     * Properties & Enums
     * **************************************************** */
    public enum SyncStatus {
        None,
        Started,
        ServerSyncSuccessful,
        ServerSyncFailed,
        LocalSyncSuccessful,
        LocalSyncFailed
    }

    /**
     * Set by triggerSynchronization when nothing waits on the reset event, and cleared by run
     * after each pass.
     */
    boolean syncQueued = false;

    /**
     * Registered by resume and removed by pause; any broadcast carrying the start action triggers
     * a sync.
     */
    public class StartSyncronizeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            SynchronizeWorker.this.triggerSynchronization();
        }
    }

    /**
     * Intent action that the filter built in resume listens for.
     */
    private static final String startSyncronizeName = "StartServerInitiatedSyncIntent";
    private StartSyncronizeReceiver startSyncronizeReceiver;
}
