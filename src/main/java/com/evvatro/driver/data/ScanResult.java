/*
 * Carries the outcome of one scan: a result Type, an undo flag, package and freight-bill scan ids,
 * per-delivery results, and customer POD and timing settings, all set and read through plain
 * accessors. getDisplayResult narrows a single-delivery find to that delivery's own result. The
 * date setters parse incoming strings as UTC. The nested Type enum ties each result to a string
 * resource and a numeric protocol id.
 */
package com.evvatro.driver.data;

import android.content.res.Resources;

import com.evvatro.driver.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class ScanResult 
{
	/**
	 * Starts null, so setResult must be called before getDisplayResult, whose switch on a null
	 * enum throws NullPointerException.
	 */
	private Type _Result;
	private boolean _Undo;
	private List<Integer> _PackageScanIds = new ArrayList<Integer>();
	private List<Integer> _FreightBillScanIds = new ArrayList<Integer>();
	private List<ScanResultDelivery> _Deliveries = new ArrayList<ScanResultDelivery>();
	private int _k2UFS_Id;
	private int _k2UPS_Id;

	private boolean     _PodNameAlwaysOptional   = false;
	private boolean     _PodRemarkAlwaysOptional  = false;
	private boolean     _PodCommentAlwaysOptional  = false;
	private boolean     _PodLockMainPodType = false;
	private boolean     _PodPictureAlwaysOptional = false;
	private boolean     _PodSignatureAlwaysOptional = false;
	private boolean     _CUS_ForceDelayReasonOnDelay = false;
	private boolean     _CUS_ForceDamageOnDelay = false;
	private int         _PodCustomerDefaultPODType = 0;
	private boolean     _WarnIfEarlyPickup = false;
	/**
	 * Both times default to the epoch, the same value ParseStringToDate returns when neither
	 * format matches, so the epoch also marks an unparsed time.
	 */
	private Date        _SHI_EarliestPickupTime = new Date(Long.valueOf(0));
	private Date        _SHI_LatestDeliveryTime = new Date(Long.valueOf(0));
	
	public List<ScanResultDelivery> getDeliveries() {
		return _Deliveries;
	}
	public List<Integer> getFreightBillScanIds() {
		return _FreightBillScanIds;
	}
	/**
	 * FoundOne and FoundMisplaced show the only delivery's own result; with zero or several
	 * deliveries they show Empty, e.g. FoundOne with two deliveries yields Empty.
	 */
	public Type getDisplayResult() {
		Type result = Type.Empty;
		
		switch (getResult()) {
		case FoundOne:
		case FoundMisplaced:
			if(getDeliveries().size() == 1) {
				result = getDeliveries().get(0).getResult();
			}
			break;
			
		case FoundMultiple:
		case FoundNone:
		case Pending:
		case TimedOut:
		case Error:
		case Duplicate:
		case Empty:
			// Every other type is shown as is.
			result = getResult();
			break;
		}
		
		return result;
	}
	public int getK2UFS_Id() {
		return _k2UFS_Id;
	}
	public int getK2UPS_Id() {
		return _k2UPS_Id;
	}
	public List<Integer> getPackageScanIds() {
		return _PackageScanIds;
	}
	public Type getResult() {
		return _Result;
	}
	public boolean getUndo() {
		return _Undo;
	}
	public boolean getPodNameAlwaysOptional()             { return _PodNameAlwaysOptional;}
	public boolean getPodSignatureAlwaysOptional()        { return _PodSignatureAlwaysOptional;}
	public boolean getPodRemarkAlwaysOptional()           { return _PodRemarkAlwaysOptional;}
	public boolean getPodCommentAlwaysOptional()          { return _PodCommentAlwaysOptional;}
	public boolean getPodPictureAlwaysOptional()          { return _PodPictureAlwaysOptional;}
	public boolean getPodLockMainPodType()                { return _PodLockMainPodType;}
	public int getPodCustomerDefaultPODType()             { return _PodCustomerDefaultPODType;}
	/**
	 * These getters autobox the primitive fields to Boolean, so they never return null.
	 */
	public Boolean getCUS_ForceDelayReasonOnDelay()       { return this._CUS_ForceDelayReasonOnDelay; }
	public Boolean getCUS_ForceDamageOnDelay()            { return this._CUS_ForceDamageOnDelay; }
	public Date getSHI_EarliestPickupTime()               { return _SHI_EarliestPickupTime; }
	public Boolean getWarnIfEarlyPickup()                 { return this._WarnIfEarlyPickup; }
	public Date getSHI_LatestDeliveryTime()               { return this._SHI_LatestDeliveryTime; }
		
	/**
	 * Setters store the given lists themselves, so later changes by the caller show through the
	 * getters.
	 */
	public void setDeliveries(List<ScanResultDelivery> deliveries) {
		_Deliveries = deliveries;
	}
	public void setFreightBillIds(List<Integer> freightBillIds) {
		_FreightBillScanIds = freightBillIds;
	}
	public void setK2UFS_Id(int k2UFS_Id) {
		_k2UFS_Id = k2UFS_Id;
	}
	public void setK2UPS_Id(int k2UPS_Id) {
		_k2UPS_Id = k2UPS_Id;
	}
	public void setPackageScanIds(List<Integer> packageScanIds) {
		_PackageScanIds = packageScanIds;
	}
	public void setResult(Type result) {
		_Result = result;
	}
	public void setUndo(boolean undo) {
		_Undo = undo;
	}
	public void setPodNameAlwaysOptional(boolean podNameAlwaysOptional)         { _PodNameAlwaysOptional = podNameAlwaysOptional;}
	public void setPodSignatureAlwaysOptional(boolean podSignatureAlwaysOptional) { _PodSignatureAlwaysOptional = podSignatureAlwaysOptional;}
	public void setPodRemarkAlwaysOptional(boolean podRemarkAlwaysOptional)           { _PodRemarkAlwaysOptional = podRemarkAlwaysOptional;}
	public void setPodLockMainPodType       (boolean podLockMainPodType)               { _PodLockMainPodType = podLockMainPodType;}
	public void setPodCommentAlwaysOptional(boolean podCommentAlwaysOptional)          { _PodCommentAlwaysOptional = podCommentAlwaysOptional;}
	public void setPodPictureAlwaysOptional(boolean podPictureAlwaysOptional)          { _PodPictureAlwaysOptional = podPictureAlwaysOptional;}
	public void setPodCustomerDefaultPODType(int podCustomerDefaultPODType)            { _PodCustomerDefaultPODType = podCustomerDefaultPODType;}
	public void setCUS_ForceDelayReasonOnDelay(boolean CUS_ForceDelayReasonOnDelay) { this._CUS_ForceDelayReasonOnDelay = CUS_ForceDelayReasonOnDelay; }
	public void setCUS_ForceDamageOnDelay(boolean CUS_ForceDamageOnDelay)  { this._CUS_ForceDamageOnDelay = CUS_ForceDamageOnDelay; }
	/**
	 * Both time setters parse the incoming string via ParseStringToDate; text matching neither
	 * format leaves the epoch.
	 */
	public void setSHI_LatestDeliveryTime(String SHI_LatestDeliveryTime)   { this._SHI_LatestDeliveryTime = ParseStringToDate((SHI_LatestDeliveryTime)); }
	public void setWarnIfEarlyPickup(boolean warnIfEarlyPickup)              { this._WarnIfEarlyPickup = warnIfEarlyPickup; }
	public void setSHI_EarliestPickupTime(String SHI_EarliestPickupTime)   { this._SHI_EarliestPickupTime = ParseStringToDate((SHI_EarliestPickupTime)); }
	

	// Parses a UTC date in either of two formats, falls back to the epoch
	private Date ParseStringToDate(String stringToConvertToDate){
	  
    Date date=new Date(0);
	  try
    {
      // Tries the year-first pattern first and the month/day/year pattern only after a
      // ParseException; parse reads from the start of the string, so trailing text such as seconds
      // is ignored.
      SimpleDateFormat dateFormat =
          new SimpleDateFormat("yyyy-MM-dd HH:mm");
      // Both patterns are read in UTC, so the stored Date does not depend on the device time zone.
      dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
      date = dateFormat.parse(stringToConvertToDate);
    }
    catch (ParseException e)
    {
      try
      {
        SimpleDateFormat dateFormat =
            new SimpleDateFormat("MM/dd/yyyy HH:mm");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        date = dateFormat.parse(stringToConvertToDate);
      }
      catch (ParseException e1)
      {
      }

    }
	  return date;
	}
	
	/**
	 * Declaration order differs from protocol ids, so ordinal() cannot stand in for getProtocolId:
	 * Pending has ordinal 1 but protocol id 5.
	 */
	public enum Type {
		Empty		   (R.string.emtpy_string, 0),
		Pending        (R.string.pending, 5),
		TimedOut       (R.string.timed_out, 6),
		Error          (R.string.error, 7),
		FoundNone      (R.string.found_none, 4),
		FoundOne       (R.string.found_one, 1),
		FoundMultiple  (R.string.found_multiple, 2),
		FoundMisplaced (R.string.found_misplaced, 3),
		Duplicate      (R.string.duplicate, 8);
 
		/**
		 * String resource id used by toString(Resources) for the displayed label.
		 */
		private int mNameId;
		private int mProtocolId;
		
		Type (int nameId, int protocolId) {
			mNameId = nameId;
			mProtocolId = protocolId;
		}
		
		/**
		 * Resolves the label from resources at call time, so it follows the current locale; the
		 * plain toString still returns the constant name.
		 */
		public String toString(Resources r) {
			return r.getString(mNameId);
		}
		
		public int getProtocolId() {
			return mProtocolId;
		}
		
		/**
		 * Linear search over all constants; an unknown id, e.g. 9, falls back to Error, whose own
		 * id is 7, so callers cannot tell the two apart.
		 */
		public static Type getTypeForProtocolId(int id) {
			Type result = Error;
			
			for (Type type: Type.values()) {
				if (type.getProtocolId() == id) {
					return type;
				}
			}
			
			return result;
		}
		
	}
}
