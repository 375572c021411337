/*
 * Plain holder for three timestamps, the server time and the dynamic and fixed sync times; each
 * setter stores the given Date reference as is, with no checks.
 */
package com.evvatro.driver.syncdata;

import java.util.Date;

public class SyncTimes {

    private Date _serverTime;
    private Date _dynamicSyncTime;
    private Date _fixedSyncTime;

    public Date getDynamicSyncTime() {
        return _dynamicSyncTime;
    }

    public Date getFixedSyncTime() {
        return _fixedSyncTime;
    }

    public void setDynamicSyncTime(Date value) {
        _dynamicSyncTime = value;
    }

    public void setFixedSyncTime(Date value) {
        _fixedSyncTime = value;
    }

    public void setServerTime(Date value) {
        _serverTime = value;
    }

    public Date getServerTime() {
        return _serverTime;
    }

}
