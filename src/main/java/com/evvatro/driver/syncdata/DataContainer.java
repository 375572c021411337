/*
 * Holds the driver app's synchronized data set in memory, one typed list per table, and acts as
 * the root object of the binary sync format. Incoming bytes go through deserializeV2. For each
 * record, deserializeV2GetOrCreateChildObject finds an existing object by key or builds a new one,
 * and deserializeV2AddChildObject then inserts new objects into the matching list. Outgoing data
 * flows the other way: serializeV2 walks the lists in a fixed order and ends with the two stored
 * sync times, while getChanges and clearChanges walk the same driver-side lists to collect or
 * reset pending changes. The sync times sent are whatever the last receive with updateSyncTimes
 * set stored, or null before any.
 */
package com.evvatro.driver.syncdata;

import android.os.Environment;

import com.evvatro.driver.data.Image;
import com.evvatro.driver.data.ObjectList;
import com.evvatro.driver.utility.Util;

import event.ChangeListEventObject;
import event.SimpleEventListener;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Root of the sync object tree: it is a SyncBase itself but has no table and no time fields of its
 * own, and everything it carries lives in the child lists below.
 */
public final class DataContainer extends SyncBase {

	// MARK: - Private members
    private ResourceStatusLog _latestResourceStatusLog = null;

    // MARK: - Protected members
    protected ObjectList<ShipmentAddServiceType> _addServiceTypes;
    /**
     * Driver-side tables, from here down to the scan query answers, are the lists that getChanges,
     * clearChanges and serializeV2 walk with the dynamic-dataset flag. Each ObjectList is typed by
     * class and is looked up by record key in deserializeV2GetOrCreateChildObject, where
     * contains(fromKey(key)) decides between reusing an object and creating one.
     */
    protected ObjectList<Shipment> _shipments = new ObjectList<>(Shipment.class);
    protected ObjectList<ShipmentCustomer> _shipmentCustomers = new ObjectList<>(ShipmentCustomer.class);
    protected ObjectList<FreeTextMessage> _freeTextMessages = new ObjectList<>(FreeTextMessage.class);
    protected ObjectList<ShipmentChange> _shipmentChanges = new ObjectList<>(ShipmentChange.class);
    protected ObjectList<Position> _positions = new ObjectList<>(Position.class);
    protected ObjectList<LogData> _logData = new ObjectList<>(LogData.class);
    protected ObjectList<ResourceStatusLog> _resourceStatusLog = new ObjectList<>(ResourceStatusLog.class);
    protected ObjectList<UnknownPackageScan> _unknownPackageScans = new ObjectList<>(UnknownPackageScan.class);
    protected ObjectList<UnknownShipmentScan> _unknownShipmentScans = new ObjectList<>(UnknownShipmentScan.class);
    protected ObjectList<ShipmentScan> _shipmentScans = new ObjectList<>(ShipmentScan.class);
    protected ObjectList<ShipmentPackageScan> _shipmentPackageScans = new ObjectList<>(ShipmentPackageScan.class);
    protected ObjectList<ShipmentPod> _scanPods = new ObjectList<>(ShipmentPod.class);
    protected ObjectList<TimeFailureExplanation> _timeFailureExplanations = new ObjectList<>(TimeFailureExplanation.class);
    protected ObjectList<ScanDamage> _scanDamages = new ObjectList<>(ScanDamage.class);
    protected ObjectList<ScanQueryAnswer> _scanQueryAnswer = new ObjectList<>(ScanQueryAnswer.class);
    /**
     * Images enter only through addToCustomerImages and are read by id. Every access to this list
     * shown here is synchronized on it, and no sync, clear or serialize path reads it.
     */
    protected ObjectList<Image> _customerImages = new ObjectList<>(Image.class);
    /**
     * Reference tables from here down are filled during deserialization and written by serializeV2
     * only for the FromServer, File and FileDiff methods, using the fixed-dataset flag; getChanges
     * and clearChanges never visit them. Settings and queries are filled and read but are not
     * written by serializeV2.
     */
    protected ObjectList<DefaultStatusType> _defaultStatusTypeList = new ObjectList<>(DefaultStatusType.class);
    protected ObjectList<Hub> _hubs = new ObjectList<>(Hub.class);
    protected ObjectList<MaterialSite> _materialSites = new ObjectList<>(MaterialSite.class);
    protected ObjectList<MaterialSitePriceCollectionCalculation> _materialSitePriceCollectionCalculations = new ObjectList<>(MaterialSitePriceCollectionCalculation.class);
    protected ObjectList<DefaultPodType> _defaultPodTypes = new ObjectList<>(DefaultPodType.class);
    protected ObjectList<DefaultDamageType> _defaultDamageTypes = new ObjectList<>(DefaultDamageType.class);
    protected ObjectList<DamageEvent> _damageEvents = new ObjectList<>(DamageEvent.class);
    protected ObjectList<DamageReason> _damageReasons = new ObjectList<>(DamageReason.class);
    protected ObjectList<DamageTypeEvent> _damageTypeEvents = new ObjectList<>(DamageTypeEvent.class);
    protected ObjectList<DamageEventReason> _damageEventReasons = new ObjectList<>(DamageEventReason.class);
    protected ObjectList<Office> _offices = new ObjectList<>(Office.class);
    protected ObjectList<Vehicle> _vehicles = new ObjectList<>(Vehicle.class);
    protected ObjectList<Resource> _resources = new ObjectList<>(Resource.class);
    protected ObjectList<Customer> _customers = new ObjectList<>(Customer.class);
    protected ObjectList<Setting> _settings = new ObjectList<>(Setting.class);
    protected ObjectList<Query> _queries = new ObjectList<>(Query.class);
    protected ObjectList<LooseItemType> _looseItemTypes = new ObjectList<>(LooseItemType.class);
    protected ObjectList<TimeFailureReason> _timeFailureReasons = new ObjectList<>(TimeFailureReason.class);

    /**
     * Event callback created in the constructor. It forwards each ChangeListEventObject to
     * onNewChanges, which writes only an information log line.
     */
    public SimpleEventListener<ChangeListEventObject> newChangesListener;

    /**
     * Created empty in the constructor and never reassigned in this class, so the getter hands out
     * the live list itself and callers that add or remove through it change the container's state
     * directly, with no locking.
     */
    private List<ShipmentPackageScan> mPendingPackageScans;

    public List<ShipmentPackageScan> getPendingPackageScans() {
        return mPendingPackageScans;
    }

    /**
     * Same ownership rule as the pending package scans: one live ArrayList created in the
     * constructor and returned as is by the getter.
     */
    private List<ShipmentScan> mPendingShipmentScans;

    public List<ShipmentScan> getPendingShipmentScans() {
        return mPendingShipmentScans;
    }

    /**
     * Stored by deserializeV2 when updateSyncTimes is true and read back by serializeV2 and
     * serializeV2TimesOnly(SerializeMethod). Both stay null until the first such receive.
     */
    protected Date _previousDynamicSyncTime;
    protected Date _previousFixedSyncTime;

    /**
     * Only the two pending-scan lists and the listener are built here; the table lists are already
     * created by their field initializers.
     */
    public DataContainer() {
        mPendingShipmentScans = new ArrayList<ShipmentScan>();
        mPendingPackageScans = new ArrayList<ShipmentPackageScan>();
        
        // The lambda captures this, so any holder of the listener also keeps the container
        // reachable.
        newChangesListener = (SimpleEventListener<ChangeListEventObject>) event -> onNewChanges(event);
    }
    
	/**
	 * Resets pending changes on the container and, when clearChildren is set, on every object in
	 * the driver-side lists; reference lists are never visited. Each list is first copied into an
	 * ArrayList so the loops run over a fixed snapshot. The loops for shipments, shipment
	 * customers, free-text messages, shipment changes, time failure explanations, scan damages and
	 * scan query answers hold that list's monitor, while the other eight lists are walked without
	 * a lock. option and clearChildren are passed unchanged to every child.
	 */
	@Override
	public void clearChanges(SyncBase.TypeOfClearChanges option, boolean clearChildren) {
		// The container's own change state is cleared first, whatever clearChildren is.
		super.clearChanges(option, clearChildren);
        if (clearChildren) {
			// Snapshots are taken before any lock is acquired. An item added to a live list after
			// this point is not cleared in this call, and one removed afterwards is still cleared.
			ArrayList<Shipment> shipmentslist = new ArrayList<>(_shipments);
			ArrayList<ShipmentCustomer> shipmentCustomersList = new ArrayList<>(_shipmentCustomers);
			ArrayList<FreeTextMessage> freeTextMessagesList = new ArrayList<>(_freeTextMessages);
			ArrayList<ShipmentChange> shipmentChangesList = new ArrayList<>(_shipmentChanges);
			ArrayList<Position> positionsList = new ArrayList<>(_positions);
			ArrayList<LogData> logDataList = new ArrayList<>(_logData);
			ArrayList<ResourceStatusLog> resourceStatusLogList = new ArrayList<>(_resourceStatusLog);
			ArrayList<UnknownPackageScan> unknownPackageScansList = new ArrayList<>(_unknownPackageScans);
			ArrayList<UnknownShipmentScan> unknownShipmentScansList = new ArrayList<>(_unknownShipmentScans);
			ArrayList<ShipmentScan> shipmentScansList = new ArrayList<>(_shipmentScans);
			ArrayList<ShipmentPackageScan> shipmentPackageScansList = new ArrayList<>(_shipmentPackageScans);
			ArrayList<ShipmentPod> scanPodsList = new ArrayList<>(_scanPods);
			ArrayList<TimeFailureExplanation> timeFailureExplanationsList = new ArrayList<>(_timeFailureExplanations);
			ArrayList<ScanDamage> scanDamagesList = new ArrayList<>(_scanDamages);
			ArrayList<ScanQueryAnswer> scanQueryAnswerList = new ArrayList<>(_scanQueryAnswer);

            // Holding the list's monitor keeps out other code that synchronizes on _shipments,
            // such as dailyCleanup and the deserialization lookup, while the shipments reset their
            // changes.
            synchronized (_shipments) {
                for (Shipment shipment : shipmentslist) {
                    shipment.clearChanges(option, clearChildren);
                }
			}
			
            synchronized (_shipmentCustomers) {
                for (ShipmentCustomer shipmentCustomer : shipmentCustomersList) {
                    shipmentCustomer.clearChanges(option, clearChildren);
                }
			}
			
            synchronized (_freeTextMessages) {
                for (FreeTextMessage freeTextMessage : freeTextMessagesList) {
                    freeTextMessage.clearChanges(option, clearChildren);
                }
			}

            synchronized (_shipmentChanges) {
                for (ShipmentChange shipmentChange : shipmentChangesList) {
                    shipmentChange.clearChanges(option, clearChildren);
                }
			}

            synchronized (_timeFailureExplanations) {
                for (TimeFailureExplanation tfe : timeFailureExplanationsList) {
                    tfe.clearChanges(option, clearChildren);
                }
			}

            synchronized (_scanDamages) {
                for (ScanDamage sd : scanDamagesList) {
                    sd.clearChanges(option, clearChildren);
                }
			}

            synchronized (_scanQueryAnswer) {
                for (ScanQueryAnswer sqa : scanQueryAnswerList) {
                    sqa.clearChanges(option, clearChildren);
                }
			}
			
            // From here the lists are walked without a lock; a concurrent edit to a live list
            // cannot disturb these loops because they iterate the snapshot.
            for (Position position : positionsList) {
                position.clearChanges(option, clearChildren);
            }

            for (LogData logData : logDataList) {
                logData.clearChanges(option, clearChildren);
            }

            for (ResourceStatusLog resourceStatusLog : resourceStatusLogList) {
                resourceStatusLog.clearChanges(option, clearChildren);
            }

            for (UnknownPackageScan unknownPackageScan : unknownPackageScansList) {
                unknownPackageScan.clearChanges(option, clearChildren);
            }

            for (UnknownShipmentScan unknownShipmentScan : unknownShipmentScansList) {
                unknownShipmentScan.clearChanges(option, clearChildren);
            }

            for (ShipmentPackageScan shipmentPackageScan : shipmentPackageScansList) {
                shipmentPackageScan.clearChanges(option, clearChildren);
            }

            for (ShipmentScan shipmentScan : shipmentScansList) {
                shipmentScan.clearChanges(option, clearChildren);
            }

            for (ShipmentPod shipmentPod : scanPodsList) {
                shipmentPod.clearChanges(option, clearChildren);
            }
        }
	}

	/**
	 * Removes each LogData found in the given mixed list from _logData, skipping entries of any
	 * other SyncBase type. An empty argument changes nothing.
	 */
	public void clearLogData(ArrayList<SyncBase> logData) {
        for (SyncBase item : logData) {
            if (item instanceof LogData) {
                LogData ld = (LogData)item;
                // The argument is typed LogData, so this removes that object rather than an
                // element at an index.
                _logData.remove(ld);
            }
        }
	}

	/**
	 * Same filter-and-remove pass as clearLogData, for Position entries and the _positions list.
	 */
	public void clearPositions(ArrayList<SyncBase> positions) {
        for (SyncBase item : positions) {
            if (item instanceof Position) {
                Position pos = (Position)item;
                _positions.remove(pos);
            }
        }
	}

	/**
	 * Each position, log record, free-text message and shipment decides through its own
	 * dailyCleanup, given thisMorning, whether it is stale; those returning true are removed. No
	 * other list is pruned here, and only the message and shipment passes run under their list's
	 * lock.
	 */
	public void dailyCleanup(Date thisMorning) {
        // Walking from the last index down means a removal only shifts elements already visited.
        // With three items and the middle one stale, idx 2 is kept, idx 1 is removed so the old
        // idx 2 moves to 1, and idx 0 is still checked next.
        for (int idx = _positions.size() - 1; idx >= 0; idx--) {
            if (_positions.get(idx).dailyCleanup(thisMorning)) {
                _positions.remove(idx);
            }
        }

        for (int idx = _logData.size() - 1; idx >= 0; idx--) {
            if (_logData.get(idx).dailyCleanup(thisMorning)) {
                _logData.remove(idx);
            }
        }
		
        synchronized (_freeTextMessages) {
            for (int idx = _freeTextMessages.size() - 1; idx >= 0; idx--) {
                if (_freeTextMessages.get(idx).dailyCleanup(thisMorning)) {
                    _freeTextMessages.remove(idx);
                }
            }
		}

        synchronized (_shipments) {
            for (int idx = _shipments.size() - 1; idx >= 0; idx--) {
                if (_shipments.get(idx).dailyCleanup(thisMorning)) {
                    _shipments.remove(idx);
                }
            }
		}
	}

	/**
	 * Parses a received buffer from its start through the inherited deserializeV2 overload,
	 * passing method, changedObjects and the two acd values straight through. It returns the
	 * SyncTimes that overload produces, or null.
	 */
	public SyncTimes deserializeV2(byte[] data, SyncBase.SerializeMethod method, ArrayList<SyncBase> changedObjects, int acdOfficeId, int acdId, boolean updateSyncTimes) {
        // The AtomicInteger is a mutable read position the overload can advance; starting it at 0
        // means parsing begins at the first byte of data.
        SyncTimes syncTimes = deserializeV2(data, new AtomicInteger(0), method, changedObjects, acdOfficeId, acdId);

        // A null result leaves both stored sync times untouched.
        if (syncTimes == null) return null;

        // Update current sync times only if requested
        if (updateSyncTimes) {
            // Both times are replaced together from the same SyncTimes, so the stored dynamic and
            // fixed times always come from one receive.
            _previousDynamicSyncTime = syncTimes.getDynamicSyncTime();
            _previousFixedSyncTime = syncTimes.getFixedSyncTime();
        }

        return syncTimes;
	}

	/**
	 * A narrower form of getChanges that visits only the resource status logs, concatenating their
	 * changes in list order. The snapshot copy keeps the loop independent of concurrent edits to
	 * the live list.
	 */
	public ArrayList<DataChange> getResourceStatusLogChanges(TypeOfChanges changeType, boolean onlySyncItems) {
        ArrayList<DataChange> dc = new ArrayList<DataChange>();

		ArrayList<ResourceStatusLog> rslList = new ArrayList<>(_resourceStatusLog);

        for (ResourceStatusLog rsl : rslList) {
            dc.addAll(rsl.getChanges(changeType, onlySyncItems));
        }

        return dc;
	}

	/**
	 * Builds the outgoing change list by concatenating each driver-side child's getChanges result
	 * in a fixed order: shipments, shipment customers, free-text messages, shipment changes, time
	 * failure explanations, scan damages and scan query answers. These are followed by positions,
	 * log data, resource status logs, unknown package and shipment scans, package scans, shipment
	 * scans and ShipmentPod items. Nothing comes from the container itself or from reference
	 * lists. When onlySyncItems is false, the snapshots are still built but the result is always
	 * an empty list.
	 */
	@Override
	public ArrayList<DataChange> getChanges(TypeOfChanges changeType, boolean onlySyncItems) {
        ArrayList<DataChange> dc = new ArrayList<DataChange>();

        // Now find changes that aren't on the DataContainer itself
		ArrayList<Shipment> shipmentsList = new ArrayList<>(this._shipments);
		ArrayList<ShipmentCustomer> shipmentCustomersList = new ArrayList<>(this._shipmentCustomers);
		ArrayList<FreeTextMessage> freeTextMessagesList = new ArrayList<>(this._freeTextMessages);
		ArrayList<ShipmentChange> shipmentChangesList = new ArrayList<>(this._shipmentChanges);
		ArrayList<Position> positionsList = new ArrayList<>(this._positions);
		ArrayList<LogData> logDataList = new ArrayList<>(this._logData);
		ArrayList<ResourceStatusLog> resourceStatusLogList = new ArrayList<>(this._resourceStatusLog);
		ArrayList<UnknownPackageScan> unknownPackageScansList = new ArrayList<>(this._unknownPackageScans);
		ArrayList<UnknownShipmentScan> unknownShipmentScansList = new ArrayList<>(this._unknownShipmentScans);
		ArrayList<ShipmentScan> shipmentScansList = new ArrayList<>(this._shipmentScans);
		ArrayList<ShipmentPackageScan> shipmentPackageScansList = new ArrayList<>(this._shipmentPackageScans);
		ArrayList<ShipmentPod> scanPodsList = new ArrayList<>(this._scanPods);
		ArrayList<TimeFailureExplanation> timeFailureExplanationsList = new ArrayList<>(this._timeFailureExplanations);
		ArrayList<ScanDamage> scanDamagesList = new ArrayList<>(this._scanDamages);
		ArrayList<ScanQueryAnswer> scanQueryAnswerList = new ArrayList<>(this._scanQueryAnswer);

        if (onlySyncItems) {		
            // Same locking pattern as clearChanges: snapshot first, then the monitor is held for
            // the first seven lists only.
            synchronized (this._shipments) {
                for (Shipment shipment : shipmentsList) {
                    dc.addAll(shipment.getChanges(changeType, onlySyncItems));
                }
			}

            synchronized (this._shipmentCustomers) {
                for (ShipmentCustomer shipmentCustomer : shipmentCustomersList) {
                    dc.addAll(shipmentCustomer.getChanges(changeType, onlySyncItems));
                }
			}

            synchronized (this._freeTextMessages) {
                for (FreeTextMessage freeTextMessage : freeTextMessagesList) {
                    dc.addAll(freeTextMessage.getChanges(changeType, onlySyncItems));
                }
            }

            synchronized (this._shipmentChanges) {
                for (ShipmentChange shipmentChange : shipmentChangesList) {
                    dc.addAll(shipmentChange.getChanges(changeType, onlySyncItems));
                }
			}

            synchronized (this._timeFailureExplanations) {
                for (TimeFailureExplanation tfe : timeFailureExplanationsList) {
                    dc.addAll(tfe.getChanges(changeType, onlySyncItems));
                }
			}

            synchronized (this._scanDamages) {
                for (ScanDamage sd : scanDamagesList) {
                    dc.addAll(sd.getChanges(changeType, onlySyncItems));
                }
			}

            synchronized (this._scanQueryAnswer) {
                for (ScanQueryAnswer sqa : scanQueryAnswerList) {
                    dc.addAll(sqa.getChanges(changeType, onlySyncItems));
                }
			}
				
            // The remaining lists are read from their snapshots without a lock.
            for (Position position : positionsList) {
                dc.addAll(position.getChanges(changeType, onlySyncItems));
            }

            for (LogData logData : logDataList) {
                dc.addAll(logData.getChanges(changeType, onlySyncItems));
            }

            for (ResourceStatusLog resourceStatusLog : resourceStatusLogList) {
                dc.addAll(resourceStatusLog.getChanges(changeType, onlySyncItems));
            }

            for (UnknownPackageScan unknownPackageScan : unknownPackageScansList) {
                dc.addAll(unknownPackageScan.getChanges(changeType, onlySyncItems));
            }

            for (UnknownShipmentScan unknownShipmentScan : unknownShipmentScansList) {
                dc.addAll(unknownShipmentScan.getChanges(changeType, onlySyncItems));
            }			

            for (ShipmentPackageScan shipmentPackageScan : shipmentPackageScansList) {
                dc.addAll(shipmentPackageScan.getChanges(changeType, onlySyncItems));
            }

            for (ShipmentScan shipmentScan : shipmentScansList) {
                dc.addAll(shipmentScan.getChanges(changeType, onlySyncItems));
            }

            for (ShipmentPod shipmentPod : scanPodsList) {
                dc.addAll(shipmentPod.getChanges(changeType, onlySyncItems));
            }
        }

        return dc;
	}

	/**
	 * The plain getters from here return the live lists themselves, so callers see later updates
	 * and any edits they make change the container.
	 */
	public ObjectList<Customer> getCustomers() {
        return _customers;
	}

	public ObjectList<Setting> getSettings() {
        return _settings;
    }

    public ObjectList<Query> getQueries() {
        return _queries;
	}

    /**
     * Sorts the stored list in place and returns the live list. The new order is therefore also
     * what getDefaultDamageTypeActiveItems and serializeV2 later see. Items added after a call are
     * not reordered until the next call, and the sort runs without a lock.
     */
    public ObjectList<DefaultDamageType> getDefaultDamageTypes() {
        // Always sort the default damage types, when it's being called
        Collections.sort(_defaultDamageTypes, (o1, o2) -> Integer.valueOf(o1.getDDT_Order()).compareTo(o2.getDDT_Order()));

        return _defaultDamageTypes;
	}

	public ObjectList<DamageEvent> getDamageEvents() {
        return _damageEvents;
	}

	public ObjectList<DamageReason> getDamageReasons() {
        return _damageReasons;
	}

	/**
	 * Returns a new list of the damage type events whose DTE_DAT_Id equals damageTypeId and whose
	 * DTE_DAE_Id matches the DAE_Id of some entry in _damageEvents. An id with no matches yields
	 * an empty list, never null. The check is a nested scan, so its cost grows with the product of
	 * the two list sizes.
	 */
	public ObjectList<DamageTypeEvent> getDamageTypeEventsForDamageType(int damageTypeId) {
        ObjectList<DamageTypeEvent> damageTypeEvents = new ObjectList<>(DamageTypeEvent.class);

        // Get all DamageTypeEvents
        for (DamageTypeEvent dte : _damageTypeEvents) {
            if (dte.getDTE_DAT_Id() == damageTypeId) {
                // For example, damageTypeId 4 with events (DAT 4, DAE 10) and (DAT 4, DAE 11),
                // while _damageEvents holds only DAE_Id 10, gives a one-element result holding the
                // first event.
                int damageEventId = dte.getDTE_DAE_Id();

                // Check that the reference still exist in our list of DamageEvent.
                // If one is referenced by a damage type, but not listed as a Damage Event, it is old and the sync data was not cleared.
                // If we ever get this corrupt data, it's no use to provide this DamageTypeEvent, since it points towards a non existing DamageEvent
                for (DamageEvent de : _damageEvents) {
                    if (de.getDAE_Id() == damageEventId) {
                        damageTypeEvents.add(dte);
                        // Stopping at the first matching DamageEvent means duplicates in
                        // _damageEvents cannot add the same type event twice.
                        break;
                    }
                }
            }
        }

        return damageTypeEvents;
	}

	/**
	 * Same filter-and-join one level down. It keeps reasons whose DER_DAE_Id equals damageEventId
	 * and whose DER_DAR_Id exists as a DAR_Id in _damageReasons, and returns a fresh list that is
	 * empty when nothing matches.
	 */
	public ObjectList<DamageEventReason> getDamageEventReasonsForDamageEvent(int damageEventId) {
        ObjectList<DamageEventReason> damageEventReasons = new ObjectList<>(DamageEventReason.class);

        // Get all DamageEventReason
        for (DamageEventReason der : _damageEventReasons) {
            if (der.getDER_DAE_Id() == damageEventId) {
                int damageReasonId = der.getDER_DAR_Id();

                // Check that the reference still exist in our list of DamageReason.
                // If one is referenced by a damage event, but not listed as a Damage Reason, it is old and the sync data was not cleared.
                // If we ever get this corrupt data, it's no use to provide this DamageEventReason, since it points towards a non existing DamageReason
                for (DamageReason dr : _damageReasons) {
                    if (dr.getDAR_Id() == damageReasonId) {
                        damageEventReasons.add(der);
                        break;
                    }
                }
            }
        }

        return damageEventReasons;
	}

    /**
     * Returns a new list holding only types with DDT_Active set, in the live list's current order.
     * It does not sort, so the order depends on whether getDefaultDamageTypes has run since the
     * last addition.
     */
    public ObjectList<DefaultDamageType> getDefaultDamageTypeActiveItems() {
        // Copy DDT which are active
        ObjectList<DefaultDamageType> activeItems = new ObjectList<>(DefaultDamageType.class);

        for (DefaultDamageType item : _defaultDamageTypes) {
            if (item.getDDT_Active()) {
                activeItems.add(item);
            }
        }
        return activeItems;
    }

    /**
     * Unlike most getters here, this one filters: inactive loose item types never reach the
     * caller, the full list is not exposed, and each call returns a fresh list.
     */
    public ObjectList<LooseItemType> getLooseItemTypes() {
        // Copy Loose items which are active
        ObjectList<LooseItemType> activeItems = new ObjectList<>(LooseItemType.class);

        for (LooseItemType item : _looseItemTypes) {
            if (item.getLIT_Active()) {
                activeItems.add(item);
            }
        }
        return activeItems;
    }

    /**
     * Returns only active time failure reasons as a new list in stored order; no getter exposes
     * the unfiltered list.
     */
    public ObjectList<TimeFailureReason> getTimeFailureReasons() {
        // Copy TFR which are active
        ObjectList<TimeFailureReason> activeItems = new ObjectList<>(TimeFailureReason.class);
        for (TimeFailureReason item : _timeFailureReasons) {
            if (item.getTFR_Active()) {
                activeItems.add(item);
            }
        }
        return activeItems;
    }

    /**
     * Active-only copy of the material sites; the unfiltered live list stays available through
     * getMaterialSites.
     */
    public ObjectList<MaterialSite> getMaterialSiteActiveItems() {
        // Copy MSA which are active
        ObjectList<MaterialSite> activeItems = new ObjectList<>(MaterialSite.class);

        for (MaterialSite item : _materialSites) {
            if (item.getMAS_Active()) {
                activeItems.add(item);
            }
        }

        return activeItems;
    }

	public ObjectList<DefaultPodType> getDefaultPodTypes() {
        return _defaultPodTypes;
	}

    public ObjectList<DefaultStatusType> getDefaultStatusTypes() {
        return _defaultStatusTypeList;
	}

	public ObjectList<FreeTextMessage> getFreeTextMessages() {
        return _freeTextMessages;
	}

	public ObjectList<ShipmentChange> getShipmentChanges() {
        return _shipmentChanges;
	}

	public ObjectList<TimeFailureExplanation> getTimeFailureExplanations() {
        return _timeFailureExplanations;
	}
	
	public ObjectList<ScanDamage> getScanDamages() {
        return _scanDamages;
	}

	public ObjectList<ScanQueryAnswer> getScanQueryAnswer() {
        return _scanQueryAnswer;
	}
	
	public ObjectList<Hub> getHubs() {
        return _hubs;
	}

    public ObjectList<MaterialSite> getMaterialSites() {
        return _materialSites;
	}

    public ObjectList<MaterialSitePriceCollectionCalculation> getMaterialSitePriceCollectionCalculations() {
        return _materialSitePriceCollectionCalculations;
	}

    /**
     * Never returns null. Before any outgoing log has been stored, each call builds a new
     * ResourceStatusLog with status type None that is not kept, so changes a caller makes to it
     * are lost. getLatestResourceStatusLogOrNull tells the two cases apart.
     */
    public ResourceStatusLog getLatestResourceStatusLog() {
        ResourceStatusLog latest = _latestResourceStatusLog;
        if (latest == null) {
            latest = new ResourceStatusLog();
            latest.setRSL_RST_Id(ResourceStatusLog.RST_ResourceStatusType.None);
        }
        return latest;
	}

    /**
     * Raw access to the stored latest log, which is null until setLatestResourceLog has run once.
     */
    public ResourceStatusLog getLatestResourceStatusLogOrNull() {
        return _latestResourceStatusLog;
	}

	public ObjectList<LogData> getLogData() {
        return _logData;
	}

    public ObjectList<Position> getPositions() {
        return _positions;
	}

    public Date getPreviousDynamicSyncTime() {
        return _previousDynamicSyncTime;
	}

	public Date getPreviousFixedSyncTime() {
        return _previousFixedSyncTime;
	}

	public ObjectList<Resource> getResources() {
        return _resources;
	}

	public ObjectList<ResourceStatusLog> getResourceStatusLog() {
        return _resourceStatusLog;
	}

	public ObjectList<ShipmentPod> getScanPods() {
        return _scanPods;
	}

    public ObjectList<ShipmentPackageScan> getShipmentPackageScans() {
        return _shipmentPackageScans;
	}

    public ObjectList<Shipment> getShipments() {
        return _shipments;
	}

    /**
     * Linear scan of the live shipment list for the first shipment matching both office id and
     * shipment id, returning null when none matches. The scan does not take the _shipments lock.
     */
    public Shipment getShipment(int officeId, int shipmentId) {
        ObjectList<Shipment> items = getShipments();
        Shipment retObj = null;

        for (Shipment item : items) {
            if (item.getOFF_Id() == officeId && item.getSHI_Id() == shipmentId) {
                retObj = item;
                break;
            }
        }

        return retObj;
	}

	/**
	 * Adds the image unless one with the same IMG_Id is already present, which keeps ids unique in
	 * the list; a null image is ignored. The duplicate check and the add happen under one lock, so
	 * two threads adding the same id cannot both succeed.
	 */
	public void addToCustomerImages(Image image) {
        synchronized (_customerImages) {
            if (image != null) {
                boolean addImage = true;

                for (Image img :_customerImages) {
                    if (img.IMG_Id == image.IMG_Id) {
                        addImage = false;
                        break;
                    }
				}

                if (addImage) {
                    _customerImages.add(image);
                }
            }
		}
	}

	/**
	 * Lock-protected linear search by IMG_Id; an empty list gives false.
	 */
	public boolean customerImageExistsInDataContainer(int imageId) {
        boolean exists = false;

        synchronized (_customerImages) {
            for (Image img :_customerImages) {
                if (img.IMG_Id == imageId) {
                    exists = true;
                    break;
                }
            }
		}

        return exists;
	}

	/**
	 * Returns the first image with the given IMG_Id, or null. The lock is released before
	 * returning, and the result is the shared instance held in the list.
	 */
	public Image getCustomerImageWithId(int imageId) {
        Image theImage = null;

        synchronized (_customerImages) {
            for (Image img : _customerImages) {
                if (img.IMG_Id == imageId) {
                    theImage = img;
                    break;
                }
            }
		}

        return theImage;
	}
	
	public ObjectList<ShipmentCustomer> getShipmentCustomers() {
        return _shipmentCustomers;
	}

    /**
     * Case-insensitive match on CUS_CustomerId, where the first hit wins: asking for "ab12" finds
     * a customer stored as "AB12". Returns null if none matches.
     */
    public ShipmentCustomer getShipmentCustomerWithId(String customerId) {
        ShipmentCustomer theCustomer = null;

        synchronized (_shipmentCustomers) {
            for (ShipmentCustomer sc : _shipmentCustomers) {
                if (sc.getCUS_CustomerId().equalsIgnoreCase(customerId)) {
                    theCustomer = sc;
                    break;
                }
            }
		}

        return theCustomer;
	}
	
	/**
	 * Groups shipments by SHI_OrderId, then appends each group's shipments sorted by SHI_Order.
	 * The sequence within a group is defined, but the order in which groups follow each other
	 * comes from HashMap iteration and is unspecified. The result is a new list, and the stored
	 * shipment list keeps its order.
	 */
	public ObjectList<Shipment> getShipmentsSortedByDelivery() {
        ObjectList<Shipment> sortedShipments = new ObjectList<>(Shipment.class);
        // generate the driver orders and get all shipments for each driver order
        HashMap<String, EvvatroOrder> evvatroOrders = new HashMap<>();

        for (Shipment item : _shipments) {
            // Shipments sharing an order id go into one group. Because each group keys its
            // shipments by SHI_Id, two shipments with the same SHI_Id in one order leave only the
            // later one in the result.
            if (evvatroOrders.containsKey(item.getSHI_OrderId())) {
                // the evvatro order number already exists, add this delivery to it
                EvvatroOrder order = evvatroOrders.get(item.getSHI_OrderId());
                order.AddShipment(item);
            } else {
                // evvatro order number doesn't exist. We create new and add first delivery
                EvvatroOrder order = new EvvatroOrder(item);
                evvatroOrders.put(item.getSHI_OrderId(), order);
            }
        }

        // Sort all shipments based on delivery order and add them to the sorted list
        for (EvvatroOrder order : evvatroOrders.values()) {
            ArrayList<Shipment> items = order.GetSortedShipments();
            sortedShipments.addAll(items);
        }

        return sortedShipments;
	}

	/**
	 * Returns the order ids of shipments whose status lies in the arrived-to-delivery window,
	 * ranked by address index ascending. The destination index is used when useDestinationIndex is
	 * set, otherwise getAddressIndex. Shipments outside the window, rejected ones, and those whose
	 * index is 0 or 9999 are left out. If an order id appears on several shipments, the last one
	 * seen sets its index. Any exception is logged and null is returned instead of a list.
	 */
	public ArrayList<String> getShipmentsSortedByAddressIndex(boolean useDestinationIndex) {
        Map<String, Integer> addressIndexWithOrderId = new HashMap<>();
        ArrayList<String> RetVal = null;

        try {
            for (Shipment item : _shipments) {
                // defaulting to address index 0 - someting is wrong with the shipment, it doesn't have an address index!
                int index = 0;

                // if the current shipment status is between arrived and completed (but not rejected) consider it
                item.setCurrentStatusOrder();

                // The window is half-open. With arrived order 3 and delivery order 5, a current
                // order of 3 or 4 qualifies while 2 and 5 do not; a rejected current status is
                // excluded even inside the window. The current status order is refreshed on every
                // shipment just before this check, whether or not it qualifies.
                if (item.getCurrentStatusOrder() < item.getDeliveryStatusOrder() && item.getCurrentStatusOrder() >= item.getArrivedStatusOrder() && !item.getCurrentStatus()._SHS_Rejected) {
                    if (useDestinationIndex) {
                        index = item.getSHI_AddressIndexTo();
                    } else {
                        index = item.getAddressIndex();
                    }
                }

                // Max index is left out of the list
                if (index == 9999) {
                    // Mapping 9999 to 0 sends it through the same exclusion as a missing index in
                    // the check that follows.
                    index = 0;
                }

                if (index != 0) {
                    addressIndexWithOrderId.put(item.getSHI_OrderId(), index);
                }
            }

            // For example, orders A with index 3, B with 1 and C with 3 come out as B, then A and
            // C in their HashMap order, because the sort compares values only and is stable.
            Map<String, Integer> map = sortByValue(addressIndexWithOrderId);

            // The ranking is a fresh ArrayList of keys, so changing it does not affect the
            // shipments.
            ArrayList<String> keyList = new ArrayList<>(map.keySet());
            RetVal = keyList;
        } catch (Exception ex) {
            Util.logError(ex);
        }

		return RetVal;
	}

	/**
	 * Returns a LinkedHashMap whose insertion order follows the values ascending. Keys are already
	 * unique, so nothing is merged, and ties keep the input map's iteration order because
	 * Collections.sort is stable.
	 */
	private static Map<String, Integer> sortByValue(Map<String, Integer> shipments) {
        // Convert Map to List
        List<Map.Entry<String, Integer>> list = new LinkedList<>(shipments.entrySet());

        Collections.sort(list, new Comparator<Map.Entry<String, Integer>>() {
            @Override
            public int compare(Map.Entry<String, Integer> obj1, Map.Entry<String, Integer> obj2) {
                return (obj1.getValue()).compareTo(obj2.getValue());
            }
        });

        // Convert sorted map back to a Map 
        Map<String, Integer> sortedMap = new LinkedHashMap<>();
        for (Map.Entry<String, Integer> entry : list) {
            sortedMap.put(entry.getKey(), entry.getValue());
        }

        return sortedMap;
    }

    /**
     * Converts an order number into its 1-based rank in getShipmentsSortedByAddressIndex(false),
     * matching case-insensitively; 0 means not ranked. With the ranking [B, A] and orderNo "a",
     * the result is 2. The loop does not stop at a hit, so if two ids differ only by case the
     * later rank wins. When the ranking is null, the size call throws, the catch logs it and 0 is
     * returned.
     */
    public int getAddressIndex(String orderNo) {
        int RetVal = 0;
        try {
            ArrayList<String> sortedList = getShipmentsSortedByAddressIndex(false);
            for (int i = 0; i < sortedList.size(); i++) {
                if (sortedList.get(i).equalsIgnoreCase(orderNo)) {
                    RetVal = i + 1;
                }
            }
        } catch (Exception ex) {
            Util.logError(ex);
        }
        return RetVal;
	}

	public ObjectList<ShipmentScan> getShipmentScans() {
        return _shipmentScans;
	}

	public ObjectList<UnknownPackageScan> getUnknownPackageScans() {
        return _unknownPackageScans;
	}

	public ObjectList<UnknownShipmentScan> getUnknownShipmentScans() {
        return _unknownShipmentScans;
	}

	public ObjectList<Vehicle> getVehicles() {
        return _vehicles;
	}
	
	/**
	 * Serializes the driver-side data with both dataset flags false and ends with the stored sync
	 * times. With method File, FromServer or FileDiff, the reference tables are written too.
	 */
	public BinarySerializer serializeV2(SyncBase.SerializeMethod method) {
        // Serialize all data, but only actual changes for data not modifyable by the Driver App
        return serializeV2(false,
                           false,
                           method,
                           this._previousDynamicSyncTime,
                           this._previousFixedSyncTime);
	}
	
    /**
     * Produces a buffer holding only the end block written by serializeV2EndData for the given
     * times, with no table records.
     */
    public BinarySerializer serializeV2TimesOnly(Date dynamicSyncTime, Date fixedSyncTime) {
        BinarySerializer ba = new BinarySerializer();

        // Add the end data to the byte array
        serializeV2EndData(ba, dynamicSyncTime, fixedSyncTime);

        return ba;
    }

    /**
     * Sends the sync times stored by the last receive that had updateSyncTimes set.
     */
    public BinarySerializer serializeV2TimesOnly(SyncBase.SerializeMethod method) {
        return serializeV2TimesOnly(_previousDynamicSyncTime, _previousFixedSyncTime);
    }

    /**
     * Handler behind newChangesListener; it writes one information line and changes no state.
     */
    private void onNewChanges(ChangeListEventObject changes) {
        Util.logInformation("DataContainer: Receiving new data.");
    }

    /**
     * Writes records in a fixed order. First come the driver-side lists with
     * serializeDynamicDataset; then, only for FromServer, File and FileDiff, the reference lists
     * with serializeFixedDataset; and last the end block with the two times. The end block is
     * appended even when every list is empty. Settings, queries and customer images are not
     * written here.
     */
    private BinarySerializer serializeV2(boolean serializeDynamicDataset,
            boolean serializeFixedDataset,
            SyncBase.SerializeMethod method,
            Date dynamicSyncTime,
            Date fixedSyncTime) {
        Util.logDebug("Entering DataContainer.serializeV2");
        Util.logDebug("Include dynamic: " + serializeDynamicDataset + ", include fixed: " + serializeFixedDataset + ", method: " + method);

        BinarySerializer ba = new BinarySerializer();

        // Now find changes that aren't on the DataContainer itself
        ArrayList<Shipment> shipmentsList = new ArrayList<>();
        ArrayList<ShipmentCustomer> shipmentCustomersList = new ArrayList<>();
        ArrayList<FreeTextMessage> freeTextMessagesList = new ArrayList<>();
        ArrayList<ShipmentChange> shipmentChangesList = new ArrayList<>();
        ArrayList<TimeFailureExplanation> timeFailureExplanationsList = new ArrayList<>();
        ArrayList<ScanDamage> scanDamagesList = new ArrayList<>();
        ArrayList<ScanQueryAnswer> scanQueryAnswer = new ArrayList<>();
        ArrayList<Position> positionsList = new ArrayList<>();
        ArrayList<LogData> logDataList = new ArrayList<>();
        ArrayList<ResourceStatusLog> resourceStatusLogList = new ArrayList<>();
        ArrayList<UnknownPackageScan> unknownPackageScansList = new ArrayList<>();
        ArrayList<UnknownShipmentScan> unknownShipmentScansList = new ArrayList<>();
        ArrayList<ShipmentScan> shipmentScansList = new ArrayList<>();
        ArrayList<ShipmentPackageScan> shipmentPackageScansList = new ArrayList<>();
        ArrayList<ShipmentPod> scanPodsList = new ArrayList<>();

        // The snapshots are filled before any lock is held, as in getChanges, so the set of
        // driver-side objects written is fixed at this moment even if the lists change during
        // writing.
        shipmentsList.addAll(this._shipments);
        shipmentCustomersList.addAll(this._shipmentCustomers);
        freeTextMessagesList.addAll(this._freeTextMessages);
        shipmentChangesList.addAll(this._shipmentChanges);
        timeFailureExplanationsList.addAll(this._timeFailureExplanations);
        scanDamagesList.addAll(this._scanDamages);
        scanQueryAnswer.addAll(this._scanQueryAnswer);
        positionsList.addAll(this._positions);
        logDataList.addAll(this._logData);
        resourceStatusLogList.addAll(this._resourceStatusLog);
        unknownPackageScansList.addAll(this._unknownPackageScans);
        unknownShipmentScansList.addAll(this._unknownShipmentScans);
        shipmentScansList.addAll(this._shipmentScans);
        shipmentPackageScansList.addAll(this._shipmentPackageScans);
        scanPodsList.addAll(this._scanPods);

        // Shipments are the only records given both dataset flags; every other driver-side record
        // gets only serializeDynamicDataset.
        synchronized (this._shipments) {
            for (Shipment shipment : shipmentsList) {
                shipment.serializeV2(ba, serializeDynamicDataset, serializeFixedDataset, method);
            }
        }

        synchronized (this._shipmentCustomers) {
            for (ShipmentCustomer shipmentCustomer : shipmentCustomersList) {
                shipmentCustomer.serializeV2(ba, method, serializeDynamicDataset);
            }
        }

        synchronized (this._freeTextMessages) {
            for (FreeTextMessage freeTextMessage : freeTextMessagesList) {
                freeTextMessage.serializeV2(ba, method, serializeDynamicDataset);
            }
        }

        synchronized (this._shipmentChanges) {
            for (ShipmentChange shipmentChange : shipmentChangesList) {
                shipmentChange.serializeV2(ba, method, serializeDynamicDataset);
            }
        }

        synchronized (this._timeFailureExplanations) {
            for (TimeFailureExplanation tfe : timeFailureExplanationsList) {
                tfe.serializeV2(ba, method, serializeDynamicDataset);
            }
        }

        synchronized (this._scanDamages) {
            for (ScanDamage sd : scanDamagesList) {
                sd.serializeV2(ba, method, serializeDynamicDataset);
            }
        }

        synchronized (this._scanQueryAnswer) {
            for (ScanQueryAnswer sqa : scanQueryAnswer) {
                sqa.serializeV2(ba, method, serializeDynamicDataset);
            }
        }

        // As in getChanges, the lists from here on are written from their snapshots without a
        // lock.
        for (Position position : positionsList) {
            position.serializeV2(ba, method, serializeDynamicDataset);
        }

        for (LogData logData : logDataList) {
            logData.serializeV2(ba, method, serializeDynamicDataset);
        }

        for (ResourceStatusLog resourceStatusLog : resourceStatusLogList) {
            resourceStatusLog.serializeV2(ba, method, serializeDynamicDataset);
        }

        for (UnknownPackageScan unknownPackageScan : unknownPackageScansList) {
            unknownPackageScan.serializeV2(ba, method, serializeDynamicDataset);
        }

        for (UnknownShipmentScan unknownShipmentScan : unknownShipmentScansList) {
            unknownShipmentScan.serializeV2(ba, method, serializeDynamicDataset);
        }

        for (ShipmentPackageScan shipmentPackageScan : shipmentPackageScansList) {
            shipmentPackageScan.serializeV2(ba, method, serializeDynamicDataset);
        }

        for (ShipmentScan shipmentScan : shipmentScansList) {
            shipmentScan.serializeV2(ba, method, serializeDynamicDataset);
        }

        for (ShipmentPod shipmentPod : scanPodsList) {
            shipmentPod.serializeV2(ba, method, serializeDynamicDataset);
        }

        // Reference tables are written straight from the live lists, without snapshots or locks,
        // so no other thread may modify them while this runs.
        if (method == SerializeMethod.FromServer || method == SerializeMethod.File || method == SerializeMethod.FileDiff) {
            // Serialize all data also from all synced tables
            for (DefaultStatusType defaultStatusType : _defaultStatusTypeList) {
                defaultStatusType.serializeV2(ba, method, serializeFixedDataset);
            }

            for (Hub hub : _hubs) {
                hub.serializeV2(ba, method, serializeFixedDataset);
            }

            for (MaterialSite materialSite : _materialSites) {
                materialSite.serializeV2(ba, method, serializeFixedDataset);
            }

            for (MaterialSitePriceCollectionCalculation mat :_materialSitePriceCollectionCalculations) {
                mat.serializeV2(ba, method, serializeFixedDataset);
            }

            for (DefaultPodType dpt : _defaultPodTypes) {
                dpt.serializeV2(ba, method, serializeFixedDataset);
            }

            for (DefaultDamageType ddt : _defaultDamageTypes) {
                ddt.serializeV2(ba, method, serializeFixedDataset);
            }

            for (DamageEvent de :_damageEvents) {
                de.serializeV2(ba, method, serializeFixedDataset);
            }

            for (DamageReason dr : _damageReasons) {
                dr.serializeV2(ba, method, serializeFixedDataset);
            }

            for (DamageTypeEvent dte :_damageTypeEvents) {
                dte.serializeV2(ba, method, serializeFixedDataset);
            }

            for (DamageEventReason der : _damageEventReasons) {
                der.serializeV2(ba, method, serializeFixedDataset);
            }

            for (Office office : _offices) {
                office.serializeV2(ba, method, serializeFixedDataset);
            }

            for (LooseItemType lit : _looseItemTypes) {
                lit.serializeV2(ba, method, serializeFixedDataset);
            }

            for (TimeFailureReason tfr : _timeFailureReasons) {
                tfr.serializeV2(ba, method, serializeFixedDataset);
            }

            for (Vehicle vehicle : _vehicles) {
                vehicle.serializeV2(ba, method, serializeFixedDataset);
            }

            for (Resource resource : _resources) {
                resource.serializeV2(ba, method, serializeFixedDataset);
            }

            for (Customer customer :_customers) {
                customer.serializeV2(ba, method, serializeFixedDataset);
            }
        }

		// Add the end data to the byte array
        serializeV2EndData(ba, dynamicSyncTime, fixedSyncTime);

        return ba;
    }

    // MARK: - SyncBase Implementation
    @Override
    public Table getTable() {
        // DataContainer isn't a table
        return null;
    }

    /**
     * The adjustment is not forwarded to any child list, so a call on the container leaves every
     * child's times unchanged.
     */
    @Override
    public void adjustTimes(long timeAdjustment) {
        // DataContainer doesn't have any actual data
    }

    /**
     * Resolves one incoming record to an object: either an existing entry in its table's list,
     * found by key, or a new object whose identity is set from the key. The result is recorded
     * with tableData.setExists, which deserializeV2AddChildObject later reads to decide whether to
     * insert. New objects are not added to any list here. Driver-side tables other than shipment
     * customers, time failure explanations, scan damages and scan query answers also stamp
     * newAcdOfficeId and newAcdId on new objects.
     */
    @Override
    protected SyncBase deserializeV2GetOrCreateChildObject(TableData tableData, int newAcdOfficeId, int newAcdId) {
        boolean exists;

        switch (tableData.getTable()) {
            case Shipment:
                synchronized (_shipments) {
                    // fromKey builds the lookup form of the key for contains, while get takes the
                    // raw key; both must identify the same record for the existing branch to
                    // return the right object.
                    if (_shipments.contains(fromKey(tableData.getKey()))) {
                        exists = true;
                        Shipment shipment = _shipments.get(tableData.getKey());

                        // on new and incoming shipments we delete all existing packages from the local db, there might be some in the db from before
                        if (shipment.getSHI_Id() == 0) {
                            shipment.getShipmentPackage().clear();
                        }

                        // The identity is reapplied from the key even for a shipment that was
                        // found.
                        shipment.setIdentityFromKey(tableData.getKey());
                        tableData.setExists(exists);
                        return shipment;
                    } else {
                        // we didn't find that particular driver order delivery, let's make a new one and tell it is a new incoming one
                        tableData.setExists(false);
                        Shipment shipment = new Shipment();

                        // Only shipments absent from the list at this point are marked as new
                        // incoming; found shipments take the other branch and keep whatever flag
                        // they had.
                        shipment.setNewIncomingShipment(true);
                        shipment.setIdentityFromKey(tableData.getKey());
                        shipment.setSHI_ACD_OFF_Id(newAcdOfficeId);
                        shipment.setSHI_ACD_Id(newAcdId);
                        return shipment;
                    }
                }
            case FreeTextMessage:
                synchronized (_freeTextMessages) {
                    if (_freeTextMessages.contains(fromKey(tableData.getKey()))) {
                        tableData.setExists(true);
                        return _freeTextMessages.get(tableData.getKey());
                    } else {
                        // Free-text messages are the only table that logs a miss; the other tables
                        // create new objects silently.
                        Util.logInformation("FreeTextMessage wasn't found (key): " + tableData.getKey().toString());

                        tableData.setExists(false);
                        FreeTextMessage freeTextMessage = new FreeTextMessage();

                        freeTextMessage.setIdentityFromKey(tableData.getKey());

                        // Set office and acd information from what we got in Form
                        freeTextMessage.setFTM_ACD_OFF_Id(newAcdOfficeId);
                        freeTextMessage.setFTM_ACD_Id(newAcdId);
                        return freeTextMessage;
                    }
                }
            case ShipmentCustomer:
                synchronized (_shipmentCustomers) {
                    if (_shipmentCustomers.contains(fromKey(tableData.getKey()))) {
                        tableData.setExists(true);
                        return _shipmentCustomers.get(tableData.getKey());
                    } else {
                        tableData.setExists(false);
                        ShipmentCustomer shipmentCustomer = new ShipmentCustomer();

                        shipmentCustomer.setIdentityFromKey(tableData.getKey());
                        return shipmentCustomer;
                    }
                }
            case ShipmentChange:
                synchronized (_shipmentChanges) {
                    if (_shipmentChanges.contains(fromKey(tableData.getKey()))) {
                        tableData.setExists(true);
                        return _shipmentChanges.get(tableData.getKey());
                    } else {
                        tableData.setExists(false);
                        ShipmentChange shipmentChange = new ShipmentChange();

                        shipmentChange.setIdentityFromKey(tableData.getKey());

                        // Set office and acd information from what we got in Form
                        shipmentChange.setSCH_ACD_OFF_Id(newAcdOfficeId);
                        shipmentChange.setSCH_ACD_Id(newAcdId);
                        return shipmentChange;
                    }
                }
            case TimeFailureExplanation:
                synchronized (_timeFailureExplanations) {
                    if (_timeFailureExplanations.contains(fromKey(tableData.getKey()))) {
                        tableData.setExists(true);
                        return _timeFailureExplanations.get(tableData.getKey());
                    } else {
                        tableData.setExists(false);
                        TimeFailureExplanation timeFailureExplanation = new TimeFailureExplanation();

                        timeFailureExplanation.setIdentityFromKey(tableData.getKey());
                        return timeFailureExplanation;
                    }
                }
            case ScanDamage:
                synchronized (_scanDamages) {
                    if (_scanDamages.contains(fromKey(tableData.getKey()))) {
                        tableData.setExists(true);
                        return _scanDamages.get(tableData.getKey());
                    } else {
                        tableData.setExists(false);
                        ScanDamage scanDamage = new ScanDamage();

                        scanDamage.setIdentityFromKey(tableData.getKey());
                        return scanDamage;
                    }
                }
            case ScanQueryAnswer:
                synchronized (_scanQueryAnswer) {
                    if (_scanQueryAnswer.contains(fromKey(tableData.getKey()))) {
                        tableData.setExists(true);
                        return _scanQueryAnswer.get(tableData.getKey());
                    } else {
                        tableData.setExists(false);
                        ScanQueryAnswer scanQueryAnswer = new ScanQueryAnswer();

                        scanQueryAnswer.setIdentityFromKey(tableData.getKey());
                        return scanQueryAnswer;
                    }
                }
            case Position:
                // From here on the lookups run without a lock, unlike the cases above, which
                // synchronize on their list.
                if (_positions.contains(fromKey(tableData.getKey()))) {
                    tableData.setExists(true);
                    return _positions.get(tableData.getKey());
                } else {
                    tableData.setExists(false);
                    Position position = new Position();

                    position.setIdentityFromKey(tableData.getKey());

                    // Set office and acd information from what we got in Form
                    position.setPOS_ACD_OFF_Id(newAcdOfficeId);
                    position.setPOS_ACD_Id(newAcdId);
                    return position;
                }
            case LogData:
                if (_logData.contains(fromKey(tableData.getKey()))) {
                    tableData.setExists(true);
                    return _logData.get(tableData.getKey());
                } else {
                    tableData.setExists(false);
                    LogData logData = new LogData();

                    logData.setIdentityFromKey(tableData.getKey());

                    // Set office and acd information from what we got in Form
                    logData.setLDA_ACD_OFF_Id(newAcdOfficeId);
                    logData.setLDA_ACD_Id(newAcdId);
                    return logData;
                }
            case ResourceStatusLog:
                if (_resourceStatusLog.contains(fromKey(tableData.getKey()))) {
                    tableData.setExists(true);
                    return _resourceStatusLog.get(tableData.getKey());
                } else {
                    tableData.setExists(false);
                    ResourceStatusLog resourceStatusLog = new ResourceStatusLog();

                    resourceStatusLog.setIdentityFromKey(tableData.getKey());

                    // Set office and acd information from what we got in Form
                    resourceStatusLog.setRSL_ACD_OFF_Id(newAcdOfficeId);
                    resourceStatusLog.setRSL_ACD_Id(newAcdId);
                    return resourceStatusLog;
                }
            case UnknownPackageScan:
                if (_unknownPackageScans.contains(fromKey(tableData.getKey()))) {
                    tableData.setExists(true);
                    return _unknownPackageScans.get(tableData.getKey());
                } else {
                    tableData.setExists(false);
                    UnknownPackageScan unknownPackageScan = new UnknownPackageScan();

                    unknownPackageScan.setIdentityFromKey(tableData.getKey());

                    // Set office and acd information from what we got in Form
                    unknownPackageScan.setUPS_ACD_OFF_Id(newAcdOfficeId);
                    unknownPackageScan.setUPS_ACD_Id(newAcdId);
                    return unknownPackageScan;
                }
            case UnknownShipmentScan:
                if (_unknownShipmentScans.contains(fromKey(tableData.getKey()))) {
                    tableData.setExists(true);
                    return _unknownShipmentScans.get(tableData.getKey());
                } else {
                    tableData.setExists(false);
                    UnknownShipmentScan unknownShipmentScan = new UnknownShipmentScan();

                    unknownShipmentScan.setIdentityFromKey(tableData.getKey());

                    // Set office and acd information from what we got in Form
                    unknownShipmentScan.setUSS_ACD_OFF_Id(newAcdOfficeId);
                    unknownShipmentScan.setUSS_ACD_Id(newAcdId);
                    return unknownShipmentScan;
                }
            case ShipmentScan:
                if (_shipmentScans.contains(fromKey(tableData.getKey()))) {
                    tableData.setExists(true);
                    return _shipmentScans.get(tableData.getKey());
                } else {
                    tableData.setExists(false);
                    ShipmentScan shipmentScan = new ShipmentScan();

                    shipmentScan.setIdentityFromKey(tableData.getKey());

                    // Set office and acd information from what we got in Form
                    shipmentScan.setSHL_ACD_OFF_Id(newAcdOfficeId);
                    shipmentScan.setSHL_ACD_Id(newAcdId);
                    return shipmentScan;
                }
            case ShipmentPackageScan:
                if (_shipmentPackageScans.contains(fromKey(tableData.getKey()))) {
                    tableData.setExists(true);
                    return _shipmentPackageScans.get(tableData.getKey());
                } else {
                    tableData.setExists(false);
                    ShipmentPackageScan shipmentPackageScan = new ShipmentPackageScan();

                    shipmentPackageScan.setIdentityFromKey(tableData.getKey());

                    // Set office and acd information from what we got in Form
                    shipmentPackageScan.setSPL_ACD_OFF_Id(newAcdOfficeId);
                    shipmentPackageScan.setSPL_ACD_Id(newAcdId);
                    return shipmentPackageScan;
                }
            case ShipmentPod:
                if (_scanPods.contains(fromKey(tableData.getKey()))) {
                    tableData.setExists(true);
                    return _scanPods.get(tableData.getKey());
                } else {
                    tableData.setExists(false);
                    ShipmentPod shipmentPod = new ShipmentPod();

                    shipmentPod.setIdentityFromKey(tableData.getKey());

                    // Set office and acd information from what we got in Form
                    shipmentPod.setSHP_ACD_OFF_Id(newAcdOfficeId);
                    shipmentPod.setSHP_ACD_Id(newAcdId);
                    return shipmentPod;
                }
            // New reference objects get only their identity from the key, with no office or acd
            // stamping.
            case DefaultStatusType:
                if (_defaultStatusTypeList.contains(fromKey(tableData.getKey()))) {
                    tableData.setExists(true);
                    return _defaultStatusTypeList.get(tableData.getKey());
                } else {
                    tableData.setExists(false);
                    DefaultStatusType defaultStatusType = new DefaultStatusType();

                    defaultStatusType.setIdentityFromKey(tableData.getKey());
                    return defaultStatusType;
                }
            case Hub:
                if (_hubs.contains(fromKey(tableData.getKey()))) {
                    tableData.setExists(true);
                    return _hubs.get(tableData.getKey());
                } else {
                    tableData.setExists(false);
                    Hub hub = new Hub();
					
                    hub.setIdentityFromKey(tableData.getKey());
                    return hub;
                }			
            case MaterialSite:
                if (_materialSites.contains(fromKey(tableData.getKey()))) {
                    tableData.setExists(true);
                    return _materialSites.get(tableData.getKey());
                } else {
                    tableData.setExists(false);
                    MaterialSite materialSite = new MaterialSite();

                    materialSite.setIdentityFromKey(tableData.getKey());
                    return materialSite;
                }
            case MaterialSitePriceCollectionCalculation:
                if (_materialSitePriceCollectionCalculations.contains(fromKey(tableData.getKey()))) {
                    tableData.setExists(true);
                    return _materialSitePriceCollectionCalculations.get(tableData.getKey());
                } else {
                    tableData.setExists(false);
                    MaterialSitePriceCollectionCalculation materialSitePriceCollectionCalculation = new MaterialSitePriceCollectionCalculation();

                    materialSitePriceCollectionCalculation.setIdentityFromKey(tableData.getKey());
                    return materialSitePriceCollectionCalculation;
                }
            case DefaultPodType:
                if (_defaultPodTypes.contains(fromKey(tableData.getKey()))) {
                    tableData.setExists(true);
                    return _defaultPodTypes.get(tableData.getKey());
                } else {
                    tableData.setExists(false);
                    DefaultPodType defaultPodType = new DefaultPodType();

                    defaultPodType.setIdentityFromKey(tableData.getKey());
                    return defaultPodType;
                }
            case DefaultDamageType:
                if (_defaultDamageTypes.contains(fromKey(tableData.getKey()))) {
                    tableData.setExists(true);
                    return _defaultDamageTypes.get(tableData.getKey());
                } else {
                    tableData.setExists(false);
                    DefaultDamageType defaultDamageType = new DefaultDamageType();

                    defaultDamageType.setIdentityFromKey(tableData.getKey());
                    return defaultDamageType;
                }
            case DamageEvent:
                if (_damageEvents.contains(fromKey(tableData.getKey()))) {
                    tableData.setExists(true);
                    return _damageEvents.get(tableData.getKey());
                } else {
                    tableData.setExists(false);
                    DamageEvent damageEvent = new DamageEvent();

                    damageEvent.setIdentityFromKey(tableData.getKey());
                    return damageEvent;
                }
            case DamageReason:
                if (_damageReasons.contains(fromKey(tableData.getKey()))) {
                    tableData.setExists(true);
                    return _damageReasons.get(tableData.getKey());
                } else {
                    tableData.setExists(false);
                    DamageReason damageReason = new DamageReason();

                    damageReason.setIdentityFromKey(tableData.getKey());
                    return damageReason;
                }
            case DamageTypeEvent:
                if (_damageTypeEvents.contains(fromKey(tableData.getKey()))) {
                    tableData.setExists(true);
                    return _damageTypeEvents.get(tableData.getKey());
                } else {
                    tableData.setExists(false);
                    DamageTypeEvent damageTypeEvent = new DamageTypeEvent();

                    damageTypeEvent.setIdentityFromKey(tableData.getKey());
                    return damageTypeEvent;
                }
            case DamageEventReason:
                if (_damageEventReasons.contains(fromKey(tableData.getKey()))) {
                    tableData.setExists(true);
                    return _damageEventReasons.get(tableData.getKey());
                } else {
                    tableData.setExists(false);
                    DamageEventReason damageEventReason = new DamageEventReason();

                    damageEventReason.setIdentityFromKey(tableData.getKey());
                    return damageEventReason;
                }
            case Office:
                if (_offices.contains(fromKey(tableData.getKey()))) {
                    tableData.setExists(true);
                    return _offices.get(tableData.getKey());
                } else {
                    tableData.setExists(false);
                    Office office = new Office();

                    office.setIdentityFromKey(tableData.getKey());
                    return office;
                }
            case Vehicle:
                if (_vehicles.contains(fromKey(tableData.getKey()))) {
                    tableData.setExists(true);
                    return _vehicles.get(tableData.getKey());
                } else {
                    tableData.setExists(false);
                    Vehicle vehicle = new Vehicle();

                    vehicle.setIdentityFromKey(tableData.getKey());
                    return vehicle;
                }
            case Resource:
                if (_resources.contains(fromKey(tableData.getKey()))) {
                    tableData.setExists(true);
                    return _resources.get(tableData.getKey());
                } else {
                    tableData.setExists(false);
                    Resource resource = new Resource();

                    resource.setIdentityFromKey(tableData.getKey());
                    return resource;
                }
            case Customer:
                if (_customers.contains(fromKey(tableData.getKey()))) {
                    tableData.setExists(true);
                    return _customers.get(tableData.getKey());
                } else {
                    tableData.setExists(false);
                    Customer customer = new Customer();

                    customer.setIdentityFromKey(tableData.getKey());
                    return customer;
                }
            case Setting:
                if (_settings.contains(fromKey(tableData.getKey()))) {
                    tableData.setExists(true);
                    return _settings.get(tableData.getKey());
                } else {
                    tableData.setExists(false);
                    Setting setting = new Setting();

                    setting.setIdentityFromKey(tableData.getKey());
                    return setting;
                }
            case Query:
                if (_queries.contains(fromKey(tableData.getKey()))) {
                    tableData.setExists(true);
                    return _queries.get(tableData.getKey());
                } else {
                    tableData.setExists(false);
                    Query query = new Query();

                    query.setIdentityFromKey(tableData.getKey());
                    return query;
                }
            case LooseItemType:
                if (_looseItemTypes.contains(fromKey(tableData.getKey()))) {
                    tableData.setExists(true);
                    return _looseItemTypes.get(tableData.getKey());
                } else {
                    tableData.setExists(false);
                    LooseItemType looseItemType = new LooseItemType();

                    looseItemType.setIdentityFromKey(tableData.getKey());
                    return looseItemType;
                }
            case TimeFailureReason:
                if (_timeFailureReasons.contains(fromKey(tableData.getKey()))) {
                    tableData.setExists(true);
                    return _timeFailureReasons.get(tableData.getKey());
                } else {
                    tableData.setExists(false);
                    TimeFailureReason timeFailureReason = new TimeFailureReason();

                    timeFailureReason.setIdentityFromKey(tableData.getKey());
                    return timeFailureReason;
                }
        }

        // Any table without a case above yields null.
        return null;
    }

    /**
     * Inserts a resolved object into its list. Shipments are handled first and return true when
     * accepted, and any other object that already existed returns true at once. A new non-shipment
     * object is added to the list matching its type, has its exists flag set, and the method then
     * returns false. New resource status logs with RSL_Outgoing set also become the latest log.
     */
    @Override
    protected boolean deserializeV2AddChildObject(TableData tableData, SyncBase object, SyncBase.SerializeMethod method, ArrayList<SyncBase> changedObjects) {
        if (object instanceof Shipment) {
            Shipment shipment = (Shipment)object;

            // The status check runs before insertion and before pending scans are connected, so a
            // rejected server shipment is neither added nor connected. If it already existed, it
            // stays in the list, since only insertion is skipped. File and FileDiff input never
            // takes this early return.
            if (method == SerializeMethod.FromServer && shipment.getShipmentStatus().size() == 0) {
                // For shipments from server, we'll only add them if they haven't been cleared (= no shipment statuses)
                return false;
            }

            if (method == SerializeMethod.FromServer) {
                // When deserializing data from the server, connect all pending scans
                connectPendingShipmentScans(shipment);
            }

            // Found shipments are not added again, but they still go through the package loop
            // below.
            if (tableData.getExists() == false) {
                _shipments.add(shipment);
                tableData.setExists(true);
            }

            // Also handle pending scans for any packages that have been added
            for(SyncBase changedObject : changedObjects) {
                if (changedObject instanceof ShipmentPackage) {
                    ShipmentPackage theShipmentPackage = (ShipmentPackage)changedObject;

                    connectPendingPackageScans(theShipmentPackage);
                }
            }

            return true;
        }

        // Exists here means deserializeV2GetOrCreateChildObject found the object in a list, or it
        // was already inserted, so nothing more is done for it.
        if (tableData.getExists()) {
            // Everything was fine, object already exists
            return true;
        }

        // The checks below are independent ifs. An object matching none of them is stored nowhere
        // and still returns false.
        if (object instanceof ShipmentCustomer) {
            ShipmentCustomer shipmentCustomer = (ShipmentCustomer)object;
            _shipmentCustomers.add(shipmentCustomer);
            tableData.setExists(true);
        }

        if (object instanceof FreeTextMessage) {
            FreeTextMessage freeTextMessage = (FreeTextMessage)object;
            _freeTextMessages.add(freeTextMessage);
            tableData.setExists(true);
        }

        if (object instanceof ShipmentChange) {
            ShipmentChange ht = (ShipmentChange)object;
            _shipmentChanges.add(ht);
            tableData.setExists(true);
        }

        if (object instanceof TimeFailureExplanation) {
            TimeFailureExplanation tfe = (TimeFailureExplanation)object;
            _timeFailureExplanations.add(tfe);
            tableData.setExists(true);
        }

        if (object instanceof ScanDamage) {
            ScanDamage sd = (ScanDamage)object;
            _scanDamages.add(sd);
            tableData.setExists(true);
        }

        if (object instanceof ScanQueryAnswer) {
            ScanQueryAnswer sqa = (ScanQueryAnswer)object;
            _scanQueryAnswer.add(sqa);
            tableData.setExists(true);
        }

        if (object instanceof Position) {
            Position position = (Position)object;
            _positions.add(position);
            tableData.setExists(true);
        }

        if (object instanceof LogData) {
            LogData logData = (LogData)object;
            _logData.add(logData);
            tableData.setExists(true);
        }

        if (object instanceof ResourceStatusLog) {
            ResourceStatusLog resourceStatusLog = (ResourceStatusLog)object;
            // The log goes into the list before it is merged below, so the list holds the same
            // instance that ends up filled in.
            _resourceStatusLog.add(resourceStatusLog);
            tableData.setExists(true);
			
            // If the resource status log is outgoing, this is the resource's latest status log object
            if (resourceStatusLog.getRSL_Outgoing()) {
                setLatestResourceLog(resourceStatusLog);
            }
        }

        if (object instanceof UnknownPackageScan) {
            UnknownPackageScan unknownPackageScan = (UnknownPackageScan)object;
            _unknownPackageScans.add(unknownPackageScan);
            tableData.setExists(true);
        }

        if (object instanceof UnknownShipmentScan) {
            UnknownShipmentScan unknownShipmentScan = (UnknownShipmentScan)object;
            _unknownShipmentScans.add(unknownShipmentScan);
            tableData.setExists(true);
        }

        if (object instanceof ShipmentScan) {
            ShipmentScan shipmentScan = (ShipmentScan)object;
            _shipmentScans.add(shipmentScan);
            tableData.setExists(true);
        }

        if (object instanceof ShipmentPackageScan) {
            ShipmentPackageScan shipmentPackageScan = (ShipmentPackageScan)object;
            _shipmentPackageScans.add(shipmentPackageScan);
            tableData.setExists(true);
        }

        if (object instanceof ShipmentPod) {
            ShipmentPod shipmentPod = (ShipmentPod)object;
            _scanPods.add(shipmentPod);
            tableData.setExists(true);
        }

        if (object instanceof DefaultStatusType) {
            DefaultStatusType defaultStatusType = (DefaultStatusType)object;
            _defaultStatusTypeList.add(defaultStatusType);
            tableData.setExists(true);
        }

        if (object instanceof Hub) {
            Hub hub = (Hub)object;
            _hubs.add(hub);
            tableData.setExists(true);
        }

        if (object instanceof MaterialSite) {
            MaterialSite materialSite = (MaterialSite)object;
            _materialSites.add(materialSite);
            tableData.setExists(true);
        }

        if (object instanceof MaterialSitePriceCollectionCalculation) {
            MaterialSitePriceCollectionCalculation materialSitePriceCollectionCalculation = (MaterialSitePriceCollectionCalculation)object;
            _materialSitePriceCollectionCalculations.add(materialSitePriceCollectionCalculation);
            tableData.setExists(true);
        }

        if (object instanceof DefaultPodType) {
            DefaultPodType defaultPodType = (DefaultPodType)object;
            _defaultPodTypes.add(defaultPodType);
            tableData.setExists(true);
        }

        if (object instanceof DefaultDamageType) {
            DefaultDamageType defaultDamageType = (DefaultDamageType)object;
            // Appended at the end; getDefaultDamageTypes restores DDT_Order on its next call.
            _defaultDamageTypes.add(defaultDamageType);
            tableData.setExists(true);
        }

        if (object instanceof DamageEvent) {
            DamageEvent damageEvent = (DamageEvent)object;
            _damageEvents.add(damageEvent);
            tableData.setExists(true);
        }

        if (object instanceof DamageReason) {
            DamageReason damageReason = (DamageReason)object;
            _damageReasons.add(damageReason);
            tableData.setExists(true);
        }

        if (object instanceof DamageTypeEvent) {
            DamageTypeEvent damageTypeEvent = (DamageTypeEvent)object;
            _damageTypeEvents.add(damageTypeEvent);
            tableData.setExists(true);
        }

        if (object instanceof DamageEventReason) {
            DamageEventReason damageEventReason = (DamageEventReason)object;
            _damageEventReasons.add(damageEventReason);
            tableData.setExists(true);
        }

        if (object instanceof Office) {
            Office obj = (Office)object;
            _offices.add(obj);
            tableData.setExists(true);
        }

        if (object instanceof LooseItemType) {
            LooseItemType obj = (LooseItemType)object;
            _looseItemTypes.add(obj);
            tableData.setExists(true);
        }

        if (object instanceof TimeFailureReason) {
            TimeFailureReason obj = (TimeFailureReason)object;
            _timeFailureReasons.add(obj);
            tableData.setExists(true);
        }

        if (object instanceof Vehicle) {
            Vehicle obj = (Vehicle)object;
            _vehicles.add(obj);
            tableData.setExists(true);
        }

        if (object instanceof Resource) {
            Resource obj = (Resource)object;
            _resources.add(obj);
            tableData.setExists(true);
        }

        if (object instanceof Customer) {
            Customer obj = (Customer)object;
            _customers.add(obj);
            tableData.setExists(true);
        }

        if (object instanceof Setting) {
            Setting obj = (Setting)object;
            _settings.add(obj);
            tableData.setExists(true);
        }

        if (object instanceof Query) {
            Query obj = (Query)object;
            _queries.add(obj);
            tableData.setExists(true);
        }

        return false;
    }

    /**
     * Every property id and value is ignored here.
     */
    @Override
    protected void deserializeV2(int propertyId, Object obj) {
    }

    private void connectPendingShipmentScans(Shipment shipment) {
    }

    private void connectPendingPackageScans(ShipmentPackage shipmentPackage) {
    }

    /**
     * Merges the new outgoing log with the previous latest one, then stores it. Each field left
     * empty in the new log takes the previous log's value, where empty means 0 for int fields and
     * null for reference fields; fields the new log does set win. The new log object itself is
     * modified, and it is the same instance just added to _resourceStatusLog. For example, a
     * previous zone queue position of 3 and a new log with none leaves the new log with 3.
     */
    private void setLatestResourceLog(ResourceStatusLog resourceStatusLog) {
        // Before the first log arrives the field is null, so an empty log supplies the defaults.
        ResourceStatusLog latestResourceStatusLog = _latestResourceStatusLog != null ? _latestResourceStatusLog : new ResourceStatusLog();

        // Make sure to check if some values are changed, since we need to remember the previous resource status log values
        resourceStatusLog.setRSL_ACD_Id(getValueOrDefault(resourceStatusLog.getRSL_ACD_Id(), latestResourceStatusLog.getRSL_ACD_Id()));
        resourceStatusLog.setRSL_ACD_OFF_Id(getValueOrDefault(resourceStatusLog.getRSL_ACD_OFF_Id(), latestResourceStatusLog.getRSL_ACD_OFF_Id()));
        resourceStatusLog.setRSL_EmptyTime(getValueOrDefault(resourceStatusLog.getRSL_EmptyTime(), latestResourceStatusLog.getRSL_EmptyTime()));
        resourceStatusLog.setRSL_Id(getValueOrDefault(resourceStatusLog.getRSL_Id(), latestResourceStatusLog.getRSL_Id()));
        resourceStatusLog.setRSL_LogTime(getValueOrDefault(resourceStatusLog.getRSL_LogTime(), latestResourceStatusLog.getRSL_LogTime()));
        resourceStatusLog.setRSL_Outgoing(getValueOrDefault(resourceStatusLog.getRSL_Outgoing(), latestResourceStatusLog.getRSL_Outgoing()));
        resourceStatusLog.setRSL_PhoneNumber(getValueOrDefault(resourceStatusLog.getRSL_PhoneNumber(), latestResourceStatusLog.getRSL_PhoneNumber()));
        resourceStatusLog.setRSL_RES_Id(getValueOrDefault(resourceStatusLog.getRSL_RES_Id(), latestResourceStatusLog.getRSL_RES_Id()));
        resourceStatusLog.setRSL_RST_Id(getValueOrDefault(resourceStatusLog.getRSL_RST_Id(), latestResourceStatusLog.getRSL_RST_Id()));
        resourceStatusLog.setRSL_VHC_Id(getValueOrDefault(resourceStatusLog.getRSL_VHC_Id(), latestResourceStatusLog.getRSL_VHC_Id()));
        resourceStatusLog.setRSL_Zone(getValueOrDefault(resourceStatusLog.getRSL_Zone(), latestResourceStatusLog.getRSL_Zone()));
        resourceStatusLog.setRSL_ZoneEntryTime(getValueOrDefault(resourceStatusLog.getRSL_ZoneEntryTime(), latestResourceStatusLog.getRSL_ZoneEntryTime()));
        resourceStatusLog.setRSL_ZoneQueuePosition(getValueOrDefault(resourceStatusLog.getRSL_ZoneQueuePosition(), latestResourceStatusLog.getRSL_ZoneQueuePosition()));
        // The merged log replaces the previous one, so the next merge starts from this filled-in
        // state. For example, log 1 sets zone A, log 2 leaves zone empty and gets A, and log 3
        // sets B.
        _latestResourceStatusLog = resourceStatusLog;
    }

    /**
     * Generic overload: null falls back to the default, and any non-null value is kept as is.
     */
    private <T> T getValueOrDefault(T value, T defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        return value;
    }

    /**
     * Java picks this overload over the generic one for int arguments. It treats 0 as unset, so a
     * real 0 can never replace a non-zero previous value: value 0 with default 7 gives 7, while
     * value 5 with default 7 gives 5.
     */
    private int getValueOrDefault(int value, int defaultValue) {
        if (value == 0) {
            return defaultValue;
        }
        return value;
    }

    /**
     * Writes the full container to the given name in the device's public Downloads directory,
     * overwriting any file with that name; reference tables are included because method File
     * selects them in serializeV2. Any exception, from serialization or I/O, returns false without
     * logging. Try-with-resources closes the stream in either case.
     */
    public boolean SaveToFile(String filename) {
        try {
            BinarySerializer ba = this.serializeV2(SyncBase.SerializeMethod.File);

            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), filename);
            try (FileOutputStream os = new FileOutputStream(file)) {
                os.write(ba.getBinaryData());
            }
        } catch (Exception ex) {
            return false;
        }

        return true;
    }

    /**
     * Groups the shipments of one order id for getShipmentsSortedByDelivery. The TreeMap keys
     * shipments by SHI_Id, so adding a second shipment with an existing SHI_Id replaces the first.
     */
    private class EvvatroOrder {
        private Map<Integer, Shipment> shipmentMap = new TreeMap<>();

        public EvvatroOrder(Shipment item) {
            shipmentMap.put(item.getSHI_Id(), item);
        }

        public void AddShipment(Shipment item) {
            shipmentMap.put(item.getSHI_Id(), item);
        }

        /**
         * Returns a new list sorted by SHI_Order ascending. Values leave the TreeMap in SHI_Id
         * order and the sort is stable, so equal SHI_Order values stay in SHI_Id order. For
         * example, ids 5 (order 2), 3 (order 2) and 9 (order 1) come out as 9, 3, 5.
         */
        public ArrayList<Shipment> GetSortedShipments() {
            ArrayList<Shipment> list = new ArrayList<>(shipmentMap.values());

            // The three-way comparison returns -1, 0 or 1 directly, so no difference of two orders
            // is computed and no overflow can occur.
            Collections.sort(list, (o1, o2) -> {
                if (o1.getSHI_Order() > o2.getSHI_Order()) {
                    return 1;
                } else if (o1.getSHI_Order() < o2.getSHI_Order()) {
                    return -1;
                }
                return 0;
            });
            return list;
        }
    }
}
