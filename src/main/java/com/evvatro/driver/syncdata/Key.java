/*
 * An identity for a SyncBase row, built from its OFF_Id, XXX_Id and IdentityId. Comparison and
 * equality use XXX_Id when both sides have a real one (neither 0 nor -1) and fall back to
 * IdentityId otherwise; OFF_Id never takes part.
 */
package com.evvatro.driver.syncdata;

import com.evvatro.driver.utility.Util;

public class Key implements Comparable<Key> {
	private int _OFF_Id, _XXX_Id, _IdentityId;
	
	public static Key valueOf(SyncBase syncBase) {
		return new Key(syncBase);
	}
	
	public Key(int OFF_Id, int XXX_Id, int IdentityId) {
		this._OFF_Id = OFF_Id;
		this._XXX_Id = XXX_Id;
		this._IdentityId = IdentityId;
	}
	
	public Key(SyncBase syncBase) {
		this._OFF_Id = syncBase.getOFF_Id();
		this._XXX_Id = syncBase.getXXX_Id();
		this._IdentityId = syncBase.getIdentityId();
	}
	
	/**
	 * For example, (XXX 5, Identity 9) against (XXX 0, Identity 9) falls back to the identities,
	 * so the result is 0 and the keys are equal.
	 */
	@Override
	public int compareTo(Key other) {
		if (other._XXX_Id != 0 && other._XXX_Id != -1 && this._XXX_Id != 0 && this._XXX_Id != -1) {
			return this._XXX_Id - other._XXX_Id;
		}
		else {
			return this._IdentityId - other._IdentityId;
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		
		if (obj == this)
			return true;
		
		// A SyncBase argument is wrapped in a Key, so a key can equal a row directly.
		if (obj instanceof Key) {
			return compareTo((Key) obj) == 0;
		}
		else if (obj instanceof SyncBase) {
			return compareTo(new Key((SyncBase)obj)) == 0;
		}
		return false;
	}

	public int getIdentityId() {
		return _IdentityId;
	}

	public int getOFF_Id() {
		return _OFF_Id;
	}
	
	public int getXXX_Id() {
		return _XXX_Id;
	}

	/**
	 * Logs an error on every call, then returns 17*23 plus the chosen id, e.g. IdentityId 7 with
	 * XXX_Id 0 gives 398.
	 */
	@Override
	public int hashCode() {
		Util.logError(new Exception("Key.hashCode shouldn't be used at all!"));
		final int prime = 17;
		int result = 23;
		if (this._XXX_Id == 0 || this._XXX_Id == -1) {	// reliable _XXX_Id is not assigned yet.
			result = prime * result + this._IdentityId;
	    }
		else {
			result = prime * result + this._XXX_Id;
		}
	    
	    return result;
	}
	
	public String toString() {
		return "OFF_Id " + _OFF_Id + ", XXX_Id " + _XXX_Id + ", IdentityId " + _IdentityId;
	}
}
