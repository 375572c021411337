/*
 * Accepts shipment and package scans and decides how each is handled: offline scans are matched
 * against locally loaded shipments, and online scans are queued for a background worker thread
 * that resolves them through the socket proxy. Every handled scan is passed to the shipment
 * handler and added to the completed list, sync objects are built from that list, and
 * synchronization is triggered when anything new was stored. The caller thread and the worker
 * share the pending queue, the completed list and a barrier that wakes the worker. The constructor
 * starts a batch-creation thread, and every online lookup joins it first so the batch id is set
 * before use.
 */
package com.evvatro.driver.scanning;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.evvatro.driver.CommunicationBinding;
import com.evvatro.driver.ScannerListFragment;
import com.evvatro.driver.ScannerListFragment.ScanDirection;
import com.evvatro.driver.ScannerListFragment.ScanTypes;
import com.evvatro.driver.corefunctionality.syncdata.socket.MethodsSocketProxy;
import com.evvatro.driver.corefunctionality.syncdata.socket.ServerProxyWorker;
import com.evvatro.driver.data.ScanResult;
import com.evvatro.driver.data.ScanResult.Type;
import com.evvatro.driver.data.ScanResultDelivery;
import com.evvatro.driver.syncdata.DefaultStatusType;
import com.evvatro.driver.syncdata.ShipmentPackage;
import com.evvatro.driver.utility.Util;

import event.SimpleEventSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * The Runnable body is the worker loop; the worker thread is created lazily by the first queued
 * online scan, not by the constructor.
 */
public class ScanHandler implements Runnable {
	private enum Result {Success, Failure}

	private SoundManager mSoundManager;
	private Context mContext;
	/**
	 * Fired from a short-lived thread after a 500 ms delay, so listeners are not called on the
	 * thread that produced the update.
	 */
	public SimpleEventSource<ScanDataEventObject> scanDataUpdated = new SimpleEventSource<>();
	/**
	 * Fired synchronously on the worker thread; a listener chooses a shipment by setting it on the
	 * event object.
	 */
	public SimpleEventSource<ShipmentListEventObject> shipmentSelectionOnline = new SimpleEventSource<>();
	private SimpleEventSource<ShipmentAndPackageListEventObject> shipmentSelectionOffline = new SimpleEventSource<>();

	/**
	 * The worker loop exits as soon as this no longer refers to the running thread, so clearing it
	 * ends the current worker and lets a later scan start a new one.
	 */
	private volatile Thread _thread;
	private volatile boolean _threadStopped = false;
	/**
	 * Only the worker ever waits here, so its wait ends either after the 5 s timeout or when
	 * another thread calls reset, which breaks the wait with BrokenBarrierException.
	 */
	private CyclicBarrier _autoReset = new CyclicBarrier(2); //Used to wake up the processing thread when new scan data comes in
	
	/**
	 * Filled by queueScan on the caller's thread and drained by the worker thread.
	 */
	private Queue<ScanData> _pendingScans = new ConcurrentLinkedQueue<>();
	/**
	 * Holds every scan that reached handleNewOnlineOrOfflineScan, so undo scans can cancel them
	 * and sync objects can be rebuilt from them; iteration must hold the list's lock.
	 */
	private List<ScanData> _completedScans = Collections.synchronizedList(new ArrayList<ScanData>());

	// information
	private CommunicationBinding mBinding;
	private ServerProxyWorker _spw;
    private MethodsSocketProxy _methodsSocketProxy;
    private ScannerListFragment.ScanDirection mScanDirection;
    private Integer mDST_Id, mHUB_Id;
    private int mOFF_Id, mVHC_OFF_Id, mVHC_Id, mRES_OFF_Id, mRES_Id;
    /**
     * Written by the batch thread and read only after joining it, or by printRequest.
     */
    private int mBatchId;
    private Thread mBatchThread;
    private ShipmentHandler mShipmentAndPackageInformation;

	/**
	 * Loads shipments, builds the proxy worker and sounds, then creates the server batch on its
	 * own thread because that call uses the socket.
	 */
	public ScanHandler(Context context, CommunicationBinding binding, ScannerListFragment.ScanDirection scanDirection, Integer DST_Id, Integer HUB_Id, int OFF_Id, int VHC_OFF_Id, int VHC_Id, int RES_OFF_Id, int RES_Id) {
		mBinding = binding;
		mContext = context;
		mScanDirection = scanDirection;
		mDST_Id = DST_Id;
		mHUB_Id = HUB_Id;
		mOFF_Id = OFF_Id;
		mVHC_OFF_Id = VHC_OFF_Id;
		mVHC_Id = VHC_Id;
		mRES_OFF_Id = RES_OFF_Id;
		mRES_Id = RES_Id;
		mShipmentAndPackageInformation = new ShipmentHandler(this);
		mShipmentAndPackageInformation.loadShipments();
		initConnection();
		initSoundManager();
		mBatchThread = new Thread(() -> {
			// this uses the socket, so must run in background
			mBatchId = _methodsSocketProxy.createNewBatch(mOFF_Id);
		});
		mBatchThread.start();
	}

	private void initConnection() {
		// Missing server and port entries stay null, HTTPS defaults to false, and path and SignalR
		// string default to "".
		SharedPreferences prefs = mContext.getSharedPreferences("Connection", Context.MODE_PRIVATE);
		String serverAddress = prefs.getString("Server", null);
		String portNumber = prefs.getString("Port", null);
		boolean useHttps = prefs.getBoolean("Https", false);
		String path = prefs.getString("Path", "");
		String signalRConnectionString = prefs.getString("SignalRConnectionString", "");

		// create the proxy worker
		_spw = mBinding.getServerProxy().createServerProxyWorker(serverAddress, portNumber, useHttps, path, signalRConnectionString);
        _methodsSocketProxy = _spw.getMethodSocketProxy();
	}
	
	private void initSoundManager() {
		mSoundManager = SoundManager.getInstance();
		SoundManager.initSounds(mContext);
		SoundManager.loadSounds();
	}

	/**
	 * Releases the sound resources held statically by SoundManager when this handler is collected.
	 */
	@Override
	protected void finalize() throws Throwable {
		SoundManager.cleanup();
		mSoundManager = null;
		super.finalize();
	}
	
	private static boolean isOfflineAndFoundNone(boolean isUsingOnlineFeaturesCurrently, ScanData scanData) {
		return !isUsingOnlineFeaturesCurrently && scanData.getScanResult() == Type.FoundNone;
	}
	
	private static boolean isOnlineAndFoundNone(boolean isUsingOnlineFeaturesCurrently, ScanData scanData) {
		return isUsingOnlineFeaturesCurrently && scanData.getScanResult() == Type.FoundNone;
	}
	
	/**
	 * Example: online with FoundNone gives false; offline always gives true, whatever the result.
	 */
	private static boolean isOfflineOrFoundResult(boolean isUsingOnlineFeaturesCurrently, ScanData scanData) {
		return !isUsingOnlineFeaturesCurrently || scanData.getScanResult() != Type.FoundNone;
	}
	
	/**
	 * Lets every completed scan create and store its sync objects.
	 * @return true if at least one completed scan created sync objects
	 */
	private boolean createSyncObjectsAndStoreLocally(boolean isPODAlwaysOptional) {
		boolean results = false;
		synchronized (_completedScans) {
			for (ScanData scanData : _completedScans) {
				if (scanData.createSyncObjectsAndStoreLocally(this, isPODAlwaysOptional)) {
					results = true;
				}
			}
		}
		return results;
	}

	public CommunicationBinding getBinding() {
		return mBinding;
	}

    private Integer getDST_Id() {
        return mDST_Id;
    }

	public Integer getHUB_Id() {
		return mHUB_Id;
	}

	public ScannerListFragment.ScanDirection getScanType() {
		return mScanDirection;
	}

    /**
     * Use this method to introduce new scans of data. Online scans are queued for the worker thread,
     * offline scans are matched against the locally loaded shipments.
     */
	public ScanData incomingScan(ScanTypes scanType, boolean useOnlineData, String scanTextOrRegEx, boolean isUndoScan, String comment) {
		
		//An undo scan cancels all earlier matching scans, both pending and completed:
		if (isUndoScan) {
			// Pending and completed scans are copied into one list so both can be searched in a
			// single loop.
			List<ScanData> combinedCompletedAndPending = new ArrayList<>();
			combinedCompletedAndPending.addAll(_pendingScans);
			combinedCompletedAndPending.addAll(_completedScans);
			for(ScanData scanData : combinedCompletedAndPending) {
				if (scanData.getScanType() == scanType && scanData.getScanText().equals(scanTextOrRegEx) && scanData.isUndoScan() == false) {
					scanData.setCancelled(true);
				}
			}
		}

        ScanData offlineScanToProcess = null;
        if (useOnlineData) {
        	if (isFinalDeliveryScan()) {
				offlineScanToProcess = offlineIncomingScan(scanType, scanTextOrRegEx, isUndoScan, useOnlineData, comment);
			}

            if (offlineScanToProcess == null || offlineScanToProcess.getScanResult() == Type.FoundNone) {
    			return onlineIncomingScan(scanType, scanTextOrRegEx, isUndoScan, comment);
            }
			return offlineScanToProcess;
		}
		else {
			return offlineIncomingScan(scanType, scanTextOrRegEx, isUndoScan, useOnlineData, comment);
		}
	}
	
	public boolean isDeparture() {
		// Pickup counts as a departure, matching the isDepart flag sent to the server in
		// handleOnlineScan.
		return mScanDirection == ScanDirection.Departure || mScanDirection == ScanDirection.Pickup;
	}

	@Override
	public void run() {
		//Main scan-and-forward handler thread body
		while(!_threadStopped && _thread == Thread.currentThread()) {
			//Process all pending scans:
			_autoReset.reset();
			while(_pendingScans.size() > 0) {
				ScanData scanData = _pendingScans.poll();
				
				if (handleOnlineScan(scanData) != Result.Success) {
					// With a connection the failed scan only gets its retry count raised and a
					// notification; without one it is marked as an error and redone offline.
					if (mBinding.getServerProxy().isConnectedAndLoggedOn()) {
						scanData.incrementServerTransferRetryCount();

						onScanDataUpdated(scanData);
						
						_pendingScans.remove(scanData);
						continue;
					} else {
						scanData.setScanResult(Type.Error);
						if (scanData.getOnlineDeliveryOrPackage() != null) {
							scanData.getOnlineDeliveryOrPackage().setResult(Type.Error);
						}

						//Fire online scan data updated event in order to make the fragment change the scan result:
						onScanDataUpdated(scanData);

						//Without a server connection, fall back to offline processing:
						ScanData offlineScanDataEquivalent = offlineIncomingScan(scanData.getScanType(), scanData.getScanText(), scanData.isUndoScan(), false, scanData.getScanComment());
						if (offlineScanDataEquivalent != null) {
							onScanDataUpdated(offlineScanDataEquivalent);
						}
					}
				}
			}

			//Wait for the next reset to occur, or for the timeout to be reached:
			try {
				// All three exceptions just return to the loop, so the queue is checked again at
				// least every 5 seconds.
				_autoReset.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Util.logVerbose(e);
			} catch (BrokenBarrierException e) {
				Util.logVerbose(e);
			} catch (TimeoutException e) {
				Util.logVerbose(e);
			}
		}
	}
	
	public void stop() {
		stopThreadWorker();
		// Stopping the worker first lets its loop end while the proxy worker is shut down.
		_spw.stop(5);
	}
	
	/**
	 * Stores a handled scan as completed and triggers synchronization when new sync objects were created.
	 * @return null when a final delivery scan found nothing, otherwise the given scan
	 */
	private ScanData handleNewOnlineOrOfflineScan(ScanData scanData, boolean donePROCESSINGOnline, boolean podExpectedButOptional) {
		if (scanData == null) {
			return null;
		}

		// For final delivery scans both branches drop a FoundNone scan, whether online or offline;
		// for other scan kinds it falls through and is recorded.
		if (isOfflineAndFoundNone(donePROCESSINGOnline, scanData)) {
			if (this.isFinalDeliveryScan()) {
				scanData.setCancelled(true);
				_completedScans.remove(scanData);
				return null; //will cause the GUI not to display this scan...
			}
            else if (isEndpointPickupScan()) {
                // no special handling
            }
            else if (isTerminalArrivalScan()) {
                // no special handling
            }
            else if (isTerminalDepartureScan()) {
                // no special handling
            }
		} else if (isOnlineAndFoundNone(donePROCESSINGOnline, scanData)) {
			if (this.isFinalDeliveryScan()) {
				scanData.setCancelled(true);
				_completedScans.remove(scanData);
				return null; //will cause the GUI not to display this scan...
			}
		}

		//Add to list, so it can be found for offline undo operations or prepared for sync later:
		mShipmentAndPackageInformation.handleScan(scanData);
		_completedScans.add(scanData);
		// Sync objects are rebuilt from the whole completed list, and synchronization runs only
		// when at least one scan stored something.
		if (createSyncObjectsAndStoreLocally(!podExpectedButOptional)) {
			mBinding.getServerProxy().triggerSynchronization();
		}

		// A delivery blocked by another resource gets the same alert sound and vibration as a
		// failed scan.
		if (scanData.getOnlineDeliveryOrPackage() != null && scanData.getOnlineDeliveryOrPackage().getOtherResourceBlocking()) {
			PlaySoundAndVibrate();
		}
		return scanData;
	}

	private void PlaySoundAndVibrate() 
	{
		// Sounds are loaded again if the manager has already been cleared by finalize.
		if(mSoundManager == null)
			initSoundManager();

		final float SOUND_VOLUME = 1.0f;
		SoundManager.playSound(3, SOUND_VOLUME);
        final long VIBRATION_TIME = 1500l;
		// Plays sound 3 at full volume and vibrates for 1500 ms.
		SoundManager.playVibator(mContext, VIBRATION_TIME);
	}

	/**
	 * Returns Success when the scan was recorded as handled and Failure on a null result,
	 * TimedOut, Error or any exception. A null result and an exception set the scan to Error,
	 * while TimedOut and Error results leave its scan result unchanged. Listeners are notified in
	 * every case.
	 */
	private Result handleOnlineScan(ScanData scanData)
	{
		boolean addedToList = false;
		ScanResultDelivery delivery = null;

		try {
			boolean isDepart = false;
			switch (mScanDirection) {
				case Departure:
				case Pickup:
					isDepart = true;
					break;
				default:
					break;
			}

            Location lastKnownLocation = mBinding.getLastKnownLocation();
            // Waits for the constructor's batch thread so mBatchId holds the server batch; an
            // interruption here ends in the catch below as an error.
            mBatchThread.join();

			// Without a known location the coordinates are sent as 0, 0.
			ScanResult result = _methodsSocketProxy.onlineScanFindAndUpdate(scanData.getScanType(), isDepart, mOFF_Id, mHUB_Id, mVHC_OFF_Id, mVHC_Id, mRES_OFF_Id, mRES_Id, scanData.getScanText(), scanData.isUndoScan(), lastKnownLocation != null ? lastKnownLocation.getLatitude() : 0, lastKnownLocation != null ? lastKnownLocation.getLongitude() : 0, mBatchId, scanData.getScanComment());

			if(result == null) {
				PlaySoundAndVibrate();
				scanData.setScanResult(Type.Error);
			} else {
				//Every result except errors and timeouts counts as a handled scan
				switch (result.getResult()) {
					case TimedOut:
                        PlaySoundAndVibrate();
						break;
					case Error:
						PlaySoundAndVibrate();
						break;
					case FoundOne:
					case FoundMisplaced:
						// Only the first delivery is used; with an empty list the scan keeps its
						// data but still counts as handled.
						if (result.getDeliveries().size() > 0) {
							scanData.setScanResult(result.getDeliveries().get(0).getResult());
							scanData.setOnlineDeliveryOrPackage(result.getDeliveries().get(0));
							scanData.setOnlinePackageScans(result.getPackageScanIds());
							scanData.setOnlineFreightBillScans(result.getFreightBillScanIds());
							scanData.setPodNameAlwaysOptional(result.getPodNameAlwaysOptional());
							scanData.setPodRemarkAlwaysOptional(result.getPodRemarkAlwaysOptional());
							scanData.setPodCommentAlwaysOptional(result.getPodCommentAlwaysOptional());
							scanData.setPodPictureAlwaysOptional(result.getPodPictureAlwaysOptional());
							scanData.setPodSignatureAlwaysOptional(result.getPodSignatureAlwaysOptional());
							scanData.setCustomerDefaultPODType(result.getPodCustomerDefaultPODType());
							scanData.setPodLockMainPodType(result.getPodLockMainPodType());
							scanData.setCUS_ForceDelayReasonOnDelay(result.getCUS_ForceDelayReasonOnDelay());
							scanData.setCUS_ForceDamageOnDelay(result.getCUS_ForceDamageOnDelay());
							scanData.setSHI_LatestDeliveryTime(result.getSHI_LatestDeliveryTime());
							scanData.setSHI_EarliestPickupTime(result.getSHI_EarliestPickupTime());
                            scanData.setWarnIfEarlyPickup(result.getWarnIfEarlyPickup());

							scanData.setk2SHI_Id(result.getDeliveries().get(0).getK2SHI_Id());
						}
						addedToList = true;
						break;
					case FoundNone:
						PlaySoundAndVibrate();
						scanData.setScanResult(Type.FoundNone);

						if (result.getDeliveries().size() > 0) {
							//If we have some deliveries listed, use the first one as the basis for the result:
							scanData.setOnlineDeliveryOrPackage(result.getDeliveries().get(0));
						}

						// Clears any package and freight bill scan ids so a FoundNone scan carries
						// none.
						scanData.setOnlinePackageScans(null);
						scanData.setOnlineFreightBillScans(null);

                        scanData.setk2UPS_Id(result.getK2UPS_Id());
                        scanData.setk2UFS_Id(result.getK2UFS_Id());
						addedToList = true;
						break;
					case FoundMultiple:
						PlaySoundAndVibrate();
						// show dialog for the user to choose
						delivery = onShipmentSelectionOnline(result.getDeliveries());
						scanData.setOnlineDeliveryOrPackage(delivery);

						// if the shipment is selected, update the delivery and package ids
						if(scanData.getOnlineDeliveryOrPackage() != null) {
							if (scanData.getScanType() == ScannerListFragment.ScanTypes.Package)
							{
								// Package scans update the chosen package, and any other scan type
								// updates the chosen delivery.
								scanData.setOnlinePackageScans(_methodsSocketProxy.onlineScanUpdateSpecificPackage(isDepart, scanData.getOnlineDeliveryOrPackage().getK2OFF_Id(), scanData.getOnlineDeliveryOrPackage().getK2PAC_Id(), mOFF_Id, mHUB_Id, mVHC_OFF_Id, mVHC_Id, mRES_OFF_Id, mRES_Id, scanData.isUndoScan(), mBatchId));
								// mark the package as scanned
								delivery.setPackageAsScanned(scanData.getOnlineDeliveryOrPackage().getK2PAC_Id());
							}
							else
							{
								scanData.setOnlineFreightBillScans(_methodsSocketProxy.onlineScanUpdateSpecificDelivery(isDepart, scanData.getOnlineDeliveryOrPackage().getK2OFF_Id(), scanData.getOnlineDeliveryOrPackage().getK2DEL_Id(), mOFF_Id, mHUB_Id, mVHC_OFF_Id, mVHC_Id, mRES_OFF_Id, mRES_Id, scanData.isUndoScan(), mBatchId));
							}
							scanData.setScanResult(Type.FoundOne);
							scanData.setk2SHI_Id(delivery.getK2SHI_Id());
						} else {
							scanData.setScanResult(Type.FoundMultiple);
						}
						addedToList = true;
						break;
					default:
						addedToList = true;
						break;
				}
			}
			if(addedToList) {
                handleNewOnlineOrOfflineScan(scanData, true, true);
			}
		} catch(Exception ex) {
			// An exception also turns a scan that was already recorded into a Failure, because
			// addedToList is reset.
			if(scanData != null) {
				scanData.setScanResult(Type.Error);
			}
			addedToList = false;
			Util.logError(ex);
		}
		try {
			onScanDataUpdated(scanData);
		} catch(Exception ex) {
			Util.logError(ex);			
		}

		return addedToList ? Result.Success : Result.Failure;
	}

    private boolean isEndpointPickupScan()
    {
        // A null hub id counts as 0; for example, hub null with direction Pickup gives an endpoint
        // pickup, while hub 7 with Pickup does not.
        return (mHUB_Id == null ? 0 : mHUB_Id) == 0 && mScanDirection == ScanDirection.Pickup;
    }

    private boolean isFinalDeliveryScan()
    {
        return (mHUB_Id == null ? 0 : mHUB_Id) == 0 && mScanDirection == ScanDirection.Delivery;
    }

    private boolean isTerminalArrivalScan()
    {
        return (mHUB_Id == null ? 0 : mHUB_Id) != 0 && mScanDirection == ScanDirection.Arrival;
    }

    private boolean isTerminalDepartureScan()
    {
        return (mHUB_Id == null ? 0 : mHUB_Id) != 0 && mScanDirection == ScanDirection.Departure;
    }

	/**
	 * Matches a scan against the locally loaded shipments. When online features are used, the scan is queued for online processing instead.
	 * @return the handled or queued scan data, or null if the scan was dropped
	 */
	private ScanData offlineIncomingScan(ScanTypes scanType, String scanTextOrRegEx, boolean isUndo, boolean isAlsoUsingOnlineFeatures, String comment) {
		ScanData scanData = new ScanData(scanType, mScanDirection, false, scanTextOrRegEx, isUndo, comment);
		
		//Handle shipment scan aspects:
        List<ShipmentAndPackage> possibleShipments = new ArrayList<>();
		if (scanData.getScanType() == ScannerListFragment.ScanTypes.Shipment) {
			// Reloading here lets the match see scans recorded since the handler was built.
			mShipmentAndPackageInformation.loadShipments();

			for (ShipmentScanStatus shipmentStatus : mShipmentAndPackageInformation.getShipments()) {
				if (shipmentStatus.getShipment() != null && shipmentStatus.getShipment().getSHI_FreightBillOrg().equalsIgnoreCase(scanTextOrRegEx)) {
					possibleShipments.add(new ShipmentAndPackage(shipmentStatus.getShipment()));
				}
			}
		}
		else if (scanData.getScanType() == ScannerListFragment.ScanTypes.Package) {
			mShipmentAndPackageInformation.loadShipments();
			for (ShipmentScanStatus shipmentStatus : mShipmentAndPackageInformation.getShipments()) {
				if (shipmentStatus.getShipment() != null) {
					for (ShipmentPackage sp : shipmentStatus.getShipment().getThisShipmentAndItsConsignmentShipmentPackages(mBinding.getServerProxy().getDataContainer().getShipments())) {
						if (sp.getSPA_Abandoned()) {
							continue;
						}
						if (sp.getSPA_PackageId().equalsIgnoreCase(scanTextOrRegEx))
						{
							possibleShipments.add(new ShipmentAndPackage(shipmentStatus.getShipment(), sp));
							break;
						}
					}
				}
			}
		}

		if (isAlsoUsingOnlineFeatures) {
			// With online features the local match is discarded and a new online scan is queued
			// instead.
			return onlineIncomingScan(scanType, scanTextOrRegEx, isUndo, comment);
		}
		else {
			if (possibleShipments.size() != 1) {
				PlaySoundAndVibrate();
				scanData.setScanResult(Type.FoundNone);
			}
			else {
				scanData.setScanResult(Type.FoundOne);
				scanData.setShipment(possibleShipments.get(0).getShipment());

				if (scanData.getScanType() == ScannerListFragment.ScanTypes.Package) {
					scanData.setPackage(possibleShipments.get(0).getPackage());
				}
			}

            ScanData result = null;
            if (isOfflineOrFoundResult(isAlsoUsingOnlineFeatures, scanData)) {
				result = handleNewOnlineOrOfflineScan(scanData, isAlsoUsingOnlineFeatures, getScanShipmentTypeRequiresPod());
            }
			// A failure while notifying is only logged, and the handled scan is still returned.
			if (result != null) {
				try {
					onScanDataUpdated(result);		
					return result;
				} catch (Exception e) {
					Util.logError(e);
				}
			}
			return result;
		}
	}

	/**
	 * Final delivery scans always need POD; otherwise the POD flag of the default status type
	 * whose id equals mDST_Id decides, and a null id or no matching type means no POD.
	 */
	private boolean getScanShipmentTypeRequiresPod() {
		if (isFinalDeliveryScan()) {
			return true;
		} else if (getDST_Id() == null) {
			return false;
		} else {
			for (DefaultStatusType status : getBinding().getServerProxy().getDataContainer().getDefaultStatusTypes()) {
				if (status.getDST_Id() == getDST_Id().intValue()) {
					return status.getDST_Pod();
				}
			}
		}
		return false;
	}
	
	private ScanData onlineIncomingScan(ScanTypes scanType, String scanTextOrRegEx, boolean isUndo, String comment) {
		//The scan is processed asynchronously by the worker thread
        return queueScan(scanType, scanTextOrRegEx, isUndo, comment);
	}
	
	/**
	 * Queues a scan for online processing and makes sure the worker thread is running.
	 * @return the queued scan data
	 */
	private ScanData queueScan(ScanTypes scanType, String scanTextOrRegEx, boolean isUndo, String comment) {
		// The true flag marks this as an online scan, unlike the false used by
		// offlineIncomingScan.
		ScanData theScan = new ScanData(scanType, mScanDirection, true, scanTextOrRegEx, isUndo, comment);
		_pendingScans.add(theScan);
		// Breaks the worker's barrier wait so it drains the queue without waiting for its 5 s
		// timeout.
		_autoReset.reset(); //wake thread to make it check for new scan data
		startThreadWorkerIfNotAlreadyStarted();

		return theScan;
	}

	private void startThreadWorkerIfNotAlreadyStarted() {
		if(_thread == null) {
			_threadStopped = false;
			_thread = new Thread(this);
			_thread.setName("ScanHandlerThreadWorker");
			_thread.start();
		}
	}
	
	private void stopThreadWorker() {
		// Setting the flag and clearing _thread both make the loop condition fail, and the reset
		// ends the worker's current wait.
		_threadStopped = true;
		_autoReset.reset(); //ensure that the thread wakes up
		_thread = null;
	}

	protected void onScanDataUpdated(final ScanData scanData) {
		try {
			if (scanDataUpdated != null) {
				// The event's source is this anonymous Runnable, not the ScanHandler.
				Thread th = new Thread(new Runnable() {
					@Override
					public void run()
					{
						// short delay before notifying the listeners
						try
						{
							Thread.sleep(500);
						} catch(InterruptedException e)
						{
							Util.logVerbose(e);
						}
						scanDataUpdated.fireEvent(new ScanDataEventObject(this, scanData));
					}
				});
				th.start();
			}
		}
		catch (Exception e)
		{
			Util.logError(e);
		}
	}

	/**
	 * Listeners run on the calling thread; the result is whatever a listener set on the event, or
	 * null with no listener or after an exception.
	 */
	protected ScanResultDelivery onShipmentSelectionOnline(List<ScanResultDelivery> shipments) {
		try {
			ShipmentListEventObject event = new ShipmentListEventObject(this, shipments);
			if (shipmentSelectionOnline != null) {
				shipmentSelectionOnline.fireEvent(event);
				return event.getSelectedShipment();
			}
		}
		catch (Exception e) {
			Util.logError(e);
		}
		return null;
	}

    public boolean printRequest() {
        // Requests an assignment list for this office, resource, vehicle, hub and batch; true when
        // the proxy returns a positive value.
        return _methodsSocketProxy.printRequest(mOFF_Id, 0, mOFF_Id, mRES_Id, mVHC_Id, 0, mHUB_Id, 0 , new int[0], 0, 0, 0, mBatchId, "", MethodsSocketProxy.PrintRequestType.AssignmentList) > 0;
    }
}
