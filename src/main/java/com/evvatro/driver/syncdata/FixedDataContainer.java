/*
 * Holds synced reference data in maps keyed by Key: customers, damage, POD and status types, hubs,
 * material sites, resources, vehicles and additional service types. It also holds the time of the
 * previous sync. The getters return the live maps, so callers fill and read them in place rather
 * than through copies. clear empties eight of these maps and stamps the sync time with the current
 * moment.
 */
package com.evvatro.driver.syncdata;

import java.util.Date;
import java.util.HashMap;

public class FixedDataContainer extends SyncBase {
    protected HashMap<Key, Customer> _customers = new HashMap<Key, Customer>();
    protected HashMap<Key, DefaultDamageType> _defaultDamageTypes = new HashMap<Key, DefaultDamageType>();
    protected HashMap<Key, DefaultPodType> _defaultPodTypes = new HashMap<Key, DefaultPodType>();
    protected HashMap<Key, DefaultStatusType> _defaultStatusTypeList = new HashMap<Key, DefaultStatusType>();
    protected HashMap<Key, Hub> _hubs = new HashMap<Key, Hub>();
    protected HashMap<Key, MaterialSite> _materialSites = new HashMap<Key, MaterialSite>();
    /**
     * Null until setPrevSyncTime or clear assigns it.
     */
    protected Date _prevSyncTime;
    protected HashMap<Key, Resource> _resources = new HashMap<Key, Resource>();

    protected HashMap<Key, ShipmentAddServiceType> _addServiceTypes;

    protected HashMap<Key, Vehicle> _vehicles = new HashMap<Key, Vehicle>();

    public boolean clear() {
        _defaultStatusTypeList.clear();
        _hubs.clear();
        _materialSites.clear();
        _defaultPodTypes.clear();
        _defaultDamageTypes.clear();
        _vehicles.clear();
        _resources.clear();
        _customers.clear();

        // After a clear, getPrevSyncTime returns the moment of the clear, not an earlier time or
        // null.
        _prevSyncTime = new Date();
        // The method has no failing path, so it returns true every time.
        return true;
    }

    /**
     * Changes made through this map are seen by every holder of this container, since no copy is
     * made.
     */
    public HashMap<Key, Customer> getCustomers() {
        return _customers;
    }

    public HashMap<Key, DefaultDamageType> getDefaultDamageTypes() {
        return _defaultDamageTypes;
    }

    public HashMap<Key, DefaultPodType> getDefaultPodTypes() {
        return _defaultPodTypes;
    }

    public HashMap<Key, DefaultStatusType> getDefaultStatusTypes() {
        return _defaultStatusTypeList;
    }

    public HashMap<Key, Hub> getHubs() {
        return _hubs;
    }

    public HashMap<Key, MaterialSite> getMaterialSites() {
        return _materialSites;
    }

    public Date getPrevSyncTime() {
        return _prevSyncTime;
    }

    public HashMap<Key, Resource> getResources() {
        return _resources;
    }

    @Override
    public Table getTable() {
        // Table.None marks that this container maps to no table of its own.
        return Table.None;
    }

    public HashMap<Key, Vehicle> getVehicles() {
        return _vehicles;
    }

    public BinarySerializer serializeV2(boolean includeHistoric, boolean includeMeta, Date prevSyncTime) {
        return new BinarySerializer();
    }

    /**
     * Stores the given reference as it is. A later clear overwrites it with a new Date.
     */
    public void setPrevSyncTime(Date prevSyncTime) {
        _prevSyncTime = prevSyncTime;
    }

    @Override
    public void adjustTimes(long timeOffset) {
    }

    @Override
    protected void deserializeV2(int version, Object value) {
    }
}
