/*
 * Holds the state of one barcode scan: its type, direction, text and comment, the lookup result,
 * any matched local shipment and package or online delivery result, and per-customer
 * proof-of-delivery flags. A lookup fills in the result and matches through setters.
 * createSyncObjectsAndStoreLocally then turns the scan into one of four scan records and links it
 * to its package or shipment, or to a pending list, and can also add it to the data container for
 * sync. For display, getMappedValues builds string maps grouped by ValueGroup, and getTableRows
 * turns those maps into TableRows using XML cell elements. Most getters read the online result
 * first and fall back to the local shipment.
 */
package com.evvatro.driver.scanning;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.widget.TableRow;
import android.widget.TextView;

import com.evvatro.driver.CommunicationBinding;
import com.evvatro.driver.MainView;
import com.evvatro.driver.R;
import com.evvatro.driver.ScannerListFragment;
import com.evvatro.driver.ScannerListFragment.ScanDirection;
import com.evvatro.driver.ScannerListFragment.ScanTypes;
import com.evvatro.driver.XmlParser;
import com.evvatro.driver.data.ScanResult;
import com.evvatro.driver.data.ScanResultDelivery;
import com.evvatro.driver.data.ScanResultDeliveryPackage;
import com.evvatro.driver.syncdata.DataContainer;
import com.evvatro.driver.syncdata.ResourceStatusLog;
import com.evvatro.driver.syncdata.Setting;
import com.evvatro.driver.syncdata.Shipment;
import com.evvatro.driver.syncdata.Shipment.ValueGroup;
import com.evvatro.driver.syncdata.ShipmentDamage;
import com.evvatro.driver.syncdata.ShipmentPackage;
import com.evvatro.driver.syncdata.ShipmentPackageScan;
import com.evvatro.driver.syncdata.ShipmentScan;
import com.evvatro.driver.syncdata.UnknownPackageScan;
import com.evvatro.driver.syncdata.UnknownShipmentScan;
import com.evvatro.driver.utility.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * An instance starts with a Pending result and a scan time taken at construction. Every later
 * change, such as the result, the matches or the created records, comes through setters or
 * createSyncObjectsAndStoreLocally.
 */
public class ScanData {

	private ScannerListFragment.ScanDirection _ScanDirection;
	private ScannerListFragment.ScanTypes _ScanType;
	/**
	 * When true, the records created by createSyncObjectsAndStoreLocally get an external id built
	 * from the online scan ids or the k2 ids.
	 */
	private boolean _Online;
	private String _ScanText;
	private String _ScanComment;
	/**
	 * Copied into the Undo flag of whichever scan record createSyncObjectsAndStoreLocally builds.
	 */
	private boolean _IsUndoScan;
	private boolean _Cancelled;
	private Shipment _Shipment;
	private ShipmentPackage _Package;
	private ShipmentPackageScan _ShipmentPackageScan;
	private UnknownPackageScan _UnknownPackageScan;
	private ShipmentScan _ShipmentScan;
	private UnknownShipmentScan _UnknownShipmentScan;
	/**
	 * Starts as Pending. It decides which of the four record kinds
	 * createSyncObjectsAndStoreLocally builds and which keys getMappedValues fills.
	 */
	private ScanResult.Type _ScanResult;
	/**
	 * When non-null, this online result takes precedence over _Shipment and _Package in nearly
	 * every getter below. Setting it therefore switches the displayed data source.
	 */
	private ScanResultDelivery _OnlineDeliveryOrPackage;
	/**
	 * Only changed by incrementServerTransferRetryCount and setServerTransferRetryCount. This
	 * class never reads it except through its getter.
	 */
	private int _ServerTransferRetryCount = 0;
	/**
	 * Set to true by createSyncObjectsAndStoreLocally whenever it adds a record to the data
	 * container, which happens only when storeLocally is true.
	 */
	private boolean _ObjectsAddedToDataContainerForSync;
	/**
	 * Only the first element is read, as the scan id inside the external id of a found package
	 * scan while online.
	 */
	private List<Integer> _OnlinePackageScans;
	/**
	 * Only the first element is read, as the scan id inside the external id of a found shipment
	 * scan while online.
	 */
	private List<Integer> _OnlineFreightBillScans;	
	/**
	 * Damages recorded for this scan that have not yet been moved onto the shipment.
	 * AttachDamageToShipmentIfPossible stamps ids on them and can move them.
	 */
	public List<ShipmentDamage> Damages = new ArrayList<ShipmentDamage>();
	/**
	 * Taken from the device clock once, in the constructor. The scan records instead use the
	 * server proxy's adjusted time for their log times.
	 */
	private Date mScanTime;
	/**
	 * Stored and returned here only. Unlike the two ids below, it is not used to build any record.
	 */
	private int _k2SHI_Id;
	/**
	 * Combined with the logon office id to form the external id of an unknown package scan created
	 * online.
	 */
	private int _k2UPS_Id;
	/**
	 * Combined with the logon office id to form the external id of an unknown shipment scan
	 * created online.
	 */
	private int _k2UFS_Id;
	
	/**
	 * The POD flags below default to false and are only stored and returned by this class.
	 */
	private boolean _PodNameAlwaysOptional;
	private boolean _PodRemarkAlwaysOptional;
	private boolean _PodCommentAlwaysOptional;
	private boolean _PodPictureAlwaysOptional;
	private boolean _PodSignatureAlwaysOptional;
	private boolean _PodLockMainPodType;
	private boolean _CUS_ForceDamageOnDelay;
	private boolean _CUS_ForceDelayReasonOnDelay;
	private int _CustomerDefaultPODType;
	/**
	 * Defaults to the epoch, which isTimeAfterLatestDeliveryTime treats as having no usable latest
	 * delivery time.
	 */
	private Date _SHI_LatestDeliveryTime;	
	private boolean _WarnIfEarlyPickup;
	/**
	 * Defaults to the epoch. It is only stored and returned here.
	 */
	private Date _SHI_EarliestPickupTime;

	/**
	 * The result starts as Pending and the scan time is captured now. All customer-specific flags
	 * and times are reset to neutral defaults until the caller sets them.
	 */
	public ScanData(ScannerListFragment.ScanTypes scanType, ScannerListFragment.ScanDirection scanDirection,
            boolean online, String scanText, boolean isUndoScan, String scanComment){
		_ScanDirection = scanDirection;
		_ScanType = scanType;
		_Online = online;
		_ScanText = scanText;
		_ScanComment = scanComment;
		_ScanResult = ScanResult.Type.Pending;
		_IsUndoScan = isUndoScan;
		// The scan time is fixed at construction, so it records when the ScanData was created, not
		// when records are later built from it.
		mScanTime = Calendar.getInstance().getTime();
		
		_PodNameAlwaysOptional = false;
		_PodRemarkAlwaysOptional = false;
		_PodCommentAlwaysOptional = false;
		_PodPictureAlwaysOptional = false;
		_PodSignatureAlwaysOptional = false;
		_PodLockMainPodType = false;
		_CUS_ForceDamageOnDelay = false;
		_CUS_ForceDelayReasonOnDelay = false;
		_CustomerDefaultPODType = 0;
		// An epoch date is earlier than five years before any recent time, so the check in
		// isTimeAfterLatestDeliveryTime reports false until a real time is set.
		_SHI_LatestDeliveryTime = new Date(0);
		
		_WarnIfEarlyPickup = false;
		_SHI_EarliestPickupTime = new Date(0);

	}
	/**
	 * True if a damage is linked to the shipment.
	 */
	public boolean AttachDamageToShipmentIfPossible(boolean linkToShipment){
		boolean result = false;
		// The loop walks a copy because it may remove entries from Damages. Removing from the list
		// being iterated would throw ConcurrentModificationException.
		List<ShipmentDamage> list = new ArrayList<ShipmentDamage>();
		list.addAll(Damages);
		for(ShipmentDamage damage : list){
			// External ids are stamped only for nonzero k2 ids. A zero package or shipment id
			// leaves that field of the damage untouched.
			if (getOnlineDeliveryOrPackage() != null){
				if (getOnlineDeliveryOrPackage().getK2PAC_Id() != 0){
					damage.setSDA_ExternalPackageId(Util.getKeyFromId(getOnlineDeliveryOrPackage().getK2OFF_Id(), getOnlineDeliveryOrPackage().getK2PAC_Id()));
				}
				if (getOnlineDeliveryOrPackage().getK2SHI_Id() != 0){
					damage.setSDA_ExternalShipmentId(Util.getKeyFromId(getOnlineDeliveryOrPackage().getK2OFF_Id(), getOnlineDeliveryOrPackage().getK2SHI_Id()));
				}
			}
			// Local package and shipment ids are stamped whenever the objects exist, whether or
			// not the damage is moved.
			if (getPackage() != null){
				damage.setSDA_SPA_Id(getPackage().getSPA_Id());
			}
			if (getShipment() != null){
				damage.setSDA_SHI_Id(getShipment().getSHI_Id());
			}
			// When linkToShipment is true and a shipment exists, every damage is moved onto the
			// shipment and the result is true. Otherwise all damages stay in Damages with their
			// ids filled in, and the result is false.
			if (linkToShipment && getShipment() != null){
				getShipment().getShipmentDamage().add(damage);
				Damages.remove(damage);
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * Builds at most one scan record per kind for this scan: a ShipmentPackageScan or
	 * UnknownPackageScan for package scans, and a ShipmentScan or UnknownShipmentScan otherwise.
	 * It builds one only for FoundOne or FoundNone, and returns false for any other result or when
	 * that record already exists. The record is kept on this object even when storeLocally is
	 * false. The result is true only when a record was created and also added to the data
	 * container.
	 */
	public boolean createSyncObjectsAndStoreLocally(ScanHandler scanHandler, boolean storeLocally){
		
		CommunicationBinding bnd = scanHandler.getBinding();
		
		// Both the resource and the vehicle fields of each record take their office id from this
		// single latest status log. The rest of the method reads it without a null check.
		ResourceStatusLog latestResourceStatusLog = bnd.getServerProxy().getDataContainer().getLatestResourceStatusLog();
		int acdOff_Id = bnd.getLogonInformation().getACD_OFF_Id();
		
		// Only the Package type takes this branch. Shipment and any other type fall to the else
		// branch, which builds shipment records.
		if (getScanType() == ScannerListFragment.ScanTypes.Package){
			if (getScanResult() == ScanResult.Type.FoundOne){
				// This guard makes repeated calls idempotent: a second call for the same found
				// package builds nothing and returns false.
				if (_ShipmentPackageScan != null) return false;
				ShipmentPackageScan packageScan = new ShipmentPackageScan();					
				
				// _Package may be null here, for example when only an online result matched. The
				// attachment step further down handles that case.
				packageScan.setShipmentPackage(_Package);

				packageScan.setOFF_Id(acdOff_Id);

				packageScan.setSPL_Departure(scanHandler.isDeparture());

				packageScan.setSPL_Undo(isUndoScan());

				// A null hub id from the handler is stored as 0.
				packageScan.setSPL_HUB_Id(scanHandler.getHUB_Id() == null ? 0 : scanHandler.getHUB_Id());

				packageScan.setSPL_RES_OFF_Id(latestResourceStatusLog.getOFF_Id());
				packageScan.setSPL_RES_Id(latestResourceStatusLog.getRSL_RES_Id());

				packageScan.setSPL_VHC_OFF_Id(latestResourceStatusLog.getOFF_Id());
				packageScan.setSPL_VHC_Id(latestResourceStatusLog.getRSL_VHC_Id());

				// The log time comes from the server proxy's adjusted clock. The flag records
				// whether such an adjustment existed when the record was built.
				packageScan.setSPL_LogTime(bnd.getServerProxy().getAdjustedTime());
				packageScan.setAdjustedTimes(bnd.getServerProxy().adjustedTimeExists());

				packageScan.setSPL_Comment(_ScanComment);
				
				// The local package id wins. The online result's SPA id is used only when there is
				// no local package or its id is 0, and the field stays unset if both are missing.
				if (_Package != null && _Package.getSPA_Id() != 0){
					packageScan.setSPL_SPA_Id(_Package.getSPA_Id());
				} else if (getOnlineDeliveryOrPackage() != null && getOnlineDeliveryOrPackage().getSPA_Id() != 0){
					packageScan.setSPL_SPA_Id(getOnlineDeliveryOrPackage().getSPA_Id());
				}
				
				// Online scans take their external id from the logon office id and the first
				// online package scan id. With no ids in the list, the external id stays unset.
				if (_Online) {					
					if (getOnlinePackageScans() != null && getOnlinePackageScans().size() > 0) {
						packageScan.setSPL_ExternalId(Util.getKeyFromId(acdOff_Id, _OnlinePackageScans.get(0)));
					}
				}
				
				// A record with a local package is appended to that package's scan list and the
				// package's scan status cache is cleared. Without a package but with an online
				// result, the record instead goes to the pending package scans, keyed by the
				// online package's external id.
				if (packageScan.getShipmentPackage() != null ){
					packageScan.getShipmentPackage().getPackageScans().add(packageScan);
					packageScan.getShipmentPackage().clearScanStatusCache(true);
				} else if (getOnlineDeliveryOrPackage() != null) {
					packageScan.setExternalPackageId(Util.getKeyFromId(getOnlineDeliveryOrPackage().getK2OFF_Id(), getOnlineDeliveryOrPackage().getK2PAC_Id()));
					bnd.getServerProxy().getDataContainer().getPendingPackageScans().add(packageScan);
				}

				// The record is saved on this object before the storeLocally check, so
				// getShipmentPackageScan returns it even when nothing was added for sync.
				setShipmentPackageScan(packageScan);
				
				if (storeLocally) {					
					setObjectsAddedToDataContainerForSync(true);
					bnd.getServerProxy().getDataContainer().getShipmentPackageScans().add(packageScan);
				}
			} else if (getScanResult() == ScanResult.Type.FoundNone) {
				if (_UnknownPackageScan != null) return false;
				UnknownPackageScan packageScan = new UnknownPackageScan();
				
				packageScan.setOFF_Id(acdOff_Id);

				packageScan.setUPS_Departure(scanHandler.isDeparture());

				packageScan.setUPS_Undo(isUndoScan());

				packageScan.setUPS_HUB_Id(scanHandler.getHUB_Id() == null ? 0 : scanHandler.getHUB_Id());

				packageScan.setUPS_RES_OFF_Id(latestResourceStatusLog.getOFF_Id());
				packageScan.setUPS_RES_Id(latestResourceStatusLog.getRSL_RES_Id());

				packageScan.setUPS_VHC_OFF_Id(latestResourceStatusLog.getOFF_Id());
				packageScan.setUPS_VHC_Id(latestResourceStatusLog.getRSL_VHC_Id());
				
				// The departure flag was already set from isDeparture. This overrides it to true
				// whenever the handler's scan type compares equal to ScanDirection.Departure.
				if (scanHandler.getScanType() != null && scanHandler.getScanType() == ScanDirection.Departure){
					packageScan.setUPS_Departure(true);
				}

				packageScan.setUPS_PackageId(_ScanText);

				packageScan.setUPS_LogTime(bnd.getServerProxy().getAdjustedTime());

				packageScan.setUPS_Comment(_ScanComment);

				packageScan.setAdjustedTimes(bnd.getServerProxy().adjustedTimeExists());
				
				if (_Online) {
					packageScan.setUPS_ExternalId(Util.getKeyFromId(acdOff_Id, getk2UPS_Id()));
				}

				// Assigned straight to the field. Unlike the found case, an unknown record is not
				// linked to any package or pending list.
				_UnknownPackageScan = packageScan;
				
				if (storeLocally) {					
					setObjectsAddedToDataContainerForSync(true);
					bnd.getServerProxy().getDataContainer().getUnknownPackageScans().add(packageScan);
				}
			} else return false;
		} else {
			// A freight bill scan mirrors the package branch, using the SHL fields and attaching
			// to the shipment instead of a package.
			if (getScanResult() == ScanResult.Type.FoundOne){
				if (_ShipmentScan != null) return false;
				ShipmentScan shipmentScan = new ShipmentScan();

				shipmentScan.setShipment(_Shipment);

				shipmentScan.setOFF_Id(acdOff_Id);

				shipmentScan.setSHL_Departure(scanHandler.isDeparture());

				shipmentScan.setSHL_Undo(isUndoScan());

				shipmentScan.setSHL_HUB_Id(scanHandler.getHUB_Id() == null ? 0 : scanHandler.getHUB_Id());

				shipmentScan.setSHL_RES_OFF_Id(latestResourceStatusLog.getOFF_Id());
				shipmentScan.setSHL_RES_Id(latestResourceStatusLog.getRSL_RES_Id());

				shipmentScan.setSHL_VHC_OFF_Id(latestResourceStatusLog.getOFF_Id());
				shipmentScan.setSHL_VHC_Id(latestResourceStatusLog.getRSL_VHC_Id());

				shipmentScan.setSHL_LogTime(bnd.getServerProxy().getAdjustedTime());
				shipmentScan.setAdjustedTimes(bnd.getServerProxy().adjustedTimeExists());

				shipmentScan.setSHL_Comment(_ScanComment);
				
				// Without a local shipment or with SHI id 0, the SHI id of the record stays unset.
				// No online fallback is tried here, unlike the package branch.
				if (_Shipment != null && _Shipment.getSHI_Id() != 0){
					shipmentScan.setSHL_SHI_Id(_Shipment.getSHI_Id());
				}
				
				// Requires online mode and at least one online freight bill scan id. The first id
				// becomes the scan part of the external id.
				if (_Online && _OnlineFreightBillScans != null && _OnlineFreightBillScans.size() > 0) {					
					shipmentScan.setSHL_ExternalId(Util.getKeyFromId(acdOff_Id, _OnlineFreightBillScans.get(0)));
				}
				
				// A record with a shipment joins that shipment's scan list and its scan status
				// cache is cleared. Otherwise it is queued as a pending shipment scan under the
				// online shipment's external id, if an online result exists.
				if (shipmentScan.getShipment() != null){
					shipmentScan.getShipment().getShipmentScans().add(shipmentScan);
					shipmentScan.getShipment().clearScanStatusCache(true);
				} else if (getOnlineDeliveryOrPackage() != null) {
					shipmentScan.setExternalShipmentId(Util.getKeyFromId(getOnlineDeliveryOrPackage().getK2OFF_Id(), getOnlineDeliveryOrPackage().getK2SHI_Id()));
					bnd.getServerProxy().getDataContainer().getPendingShipmentScans().add(shipmentScan);
				}

				_ShipmentScan = shipmentScan;
				
				if (storeLocally) {
					setObjectsAddedToDataContainerForSync(true);
					bnd.getServerProxy().getDataContainer().getShipmentScans().add(shipmentScan);
				}
			} else if (getScanResult() == ScanResult.Type.FoundNone){
				if (_UnknownShipmentScan != null) return false;
				UnknownShipmentScan shipmentScan = new UnknownShipmentScan();
				
				shipmentScan.setOFF_Id(acdOff_Id);

				shipmentScan.setUSS_Departure(scanHandler.isDeparture());

				shipmentScan.setUSS_Undo(isUndoScan());

				shipmentScan.setUSS_HUB_Id(scanHandler.getHUB_Id() == null ? 0 : scanHandler.getHUB_Id());

				shipmentScan.setUSS_RES_OFF_Id(latestResourceStatusLog.getOFF_Id());
				shipmentScan.setUSS_RES_Id(latestResourceStatusLog.getRSL_RES_Id());

				shipmentScan.setUSS_VHC_OFF_Id(latestResourceStatusLog.getOFF_Id());
				shipmentScan.setUSS_VHC_Id(latestResourceStatusLog.getRSL_VHC_Id());
				
				if (scanHandler.getScanType() != null && scanHandler.getScanType() == ScanDirection.Departure){
					shipmentScan.setUSS_Departure(true);
				}

				shipmentScan.setUSS_FreightBill(getScanText());

				shipmentScan.setUSS_Comment(_ScanComment);
				
				shipmentScan.setUSS_LogTime(bnd.getServerProxy().getAdjustedTime());
				
				shipmentScan.setAdjustedTimes(bnd.getServerProxy().adjustedTimeExists());
				
				if (_Online){
					shipmentScan.setUSS_ExternalId(Util.getKeyFromId(acdOff_Id, getk2UFS_Id()));
				}

				_UnknownShipmentScan = shipmentScan;
					
				if (storeLocally) {
					setObjectsAddedToDataContainerForSync(true);
					bnd.getServerProxy().getDataContainer().getUnknownShipmentScans().add(shipmentScan);
				}
			} else return false;
		}
		// With storeLocally false, the result is false even when a record was just built and
		// linked. Callers can check the record getters to tell the two cases apart.
		if (storeLocally)
			return true;
		else
			return false;
	}

	public boolean getCancelled(){
		return _Cancelled;
	}

	/**
	 * Every listed result type is passed through unchanged, and any type not listed maps to Empty.
	 * Adding a new result type therefore needs a case here to be shown as itself.
	 */
	public ScanResult.Type getDisplayResult() {
		ScanResult.Type result = ScanResult.Type.Empty;
		
		switch (getScanResult()) {
			case FoundOne:
			case Duplicate:
			case TimedOut:
			case Error:
			case FoundMisplaced:
			case FoundMultiple:
			case FoundNone:
			case Pending:
			case Empty:
				result = getScanResult();
				break;
		}
		
		return result;
	}

	public  int getk2UFS_Id(){
		return _k2UFS_Id;
	}
	
	public int getk2UPS_Id(){
		return _k2UPS_Id;
	}

	public int getk2SHI_Id(){
		return _k2SHI_Id;
	}
	
	public boolean getPodNameAlwaysOptional(){ return _PodNameAlwaysOptional; }
	public boolean getPodSignatureAlwaysOptional(){ return _PodSignatureAlwaysOptional; }
	public boolean getPodRemarkAlwaysOptional(){ return _PodRemarkAlwaysOptional; }
	public boolean getPodPictureAlwaysOptional(){ return _PodPictureAlwaysOptional; }
	public boolean getPodCommentAlwaysOptional(){ return _PodCommentAlwaysOptional; }
	public boolean getPodLockMainPodType(){ return _PodLockMainPodType; }
	public int getCustomerDefaultPODType() {return _CustomerDefaultPODType; }
	public Boolean getCUS_ForceDelayReasonOnDelay(){return _CUS_ForceDelayReasonOnDelay;}
	public Boolean getCUS_ForceDamageOnDelay(){return _CUS_ForceDamageOnDelay;}
	/**
	 * Moves the given time back five years and uses that as a sanity floor. A latest delivery time
	 * that is null, a null date, or not after the floor gives false. Otherwise the result is
	 * whether the time falls after it. Example: with a latest time one hour before the given time,
	 * the result is true. With a latest time six years before, or one hour after, the result is
	 * false.
	 */
	public boolean isTimeAfterLatestDeliveryTime(Date time){
		Calendar cal = Calendar.getInstance();
		cal.setTime(time);
		cal.add(Calendar.YEAR, -5);
		if (_SHI_LatestDeliveryTime == null || Util.isNullDate(_SHI_LatestDeliveryTime) || !_SHI_LatestDeliveryTime.after(cal.getTime())){
			return false;	//no usable latest delivery time
		} else {
			return time.after(_SHI_LatestDeliveryTime);
		}
	}
	public Date getSHI_EarliestPickupTime() {return _SHI_EarliestPickupTime;}
	public boolean getWarnIfEarlyPickup(){return _WarnIfEarlyPickup;}
	
	/**
	 * Builds display rows for one table section. childNodes are the cell elements of a row
	 * template, and each map in the selected value group yields one TableRow holding one TextView
	 * per non-empty cell value. A row that contains any PACKAGE. cell is followed by a thin white
	 * splitter row. Any exception stops the build, is logged, and the rows finished so far are
	 * returned.
	 */
	public ArrayList<TableRow> getTableRows(Map<ValueGroup, List<Map<String, String>>> mappedValues, NodeList childNodes, DataContainer dataContainer, Resources resources, Activity activity) {
		
		if (getShipment() != null){
			// The shipment needs the data container before the row values are resolved. Calling
			// this method with a null dataContainer may therefore change the shipment's container.
			getShipment().setDataContainer(dataContainer);
		}
		
		ArrayList<TableRow> tableRows = new ArrayList<TableRow>();
		try {
			// Only the first cell's itemname decides which value group the whole template reads
			// from.
			Element firstCellElement  = (Element)(childNodes.item(0));
			
			String firstCellItemName = firstCellElement.getAttribute("itemname");
			
			Util.logDebug(firstCellItemName);
			
			// Example: "PACKAGE.STATUS" splits into "PACKAGE" and "STATUS", so the group is
			// ValueGroup.PACKAGE. A name with no dot selects the SHIPMENTSPECIFIC group.
			String[] valueGroupString = firstCellItemName == null ? null : firstCellItemName.split("\\.");
			
			List<Map<String, String>> rowDataValues = null;
			
			if (valueGroupString != null && valueGroupString.length > 1){
				ValueGroup vg;
				try {
					// A prefix that is not a ValueGroup constant throws IllegalArgumentException.
					// It is only logged, so rowDataValues stays null and an empty list is
					// returned.
					vg = ValueGroup.valueOf(valueGroupString[0]);
					rowDataValues = mappedValues.get(vg);
				} catch (IllegalArgumentException ex){
					Util.logDebug(ex);
				}
			} else {
				rowDataValues = mappedValues.get(ValueGroup.SHIPMENTSPECIFIC);
			}

			if (rowDataValues != null) {
					
				// Each map in the group becomes one TableRow. The PACKAGE group from
				// getMappedValues holds one map per package, while SHIPMENTSPECIFIC holds a single
				// map.
				for (Map<String, String> rowData : rowDataValues) {
					TableRow newTableRow = new TableRow(activity);
					TableRow packageSplitterTableRow = null;
					for (int i = 0; i < childNodes.getLength(); i++) {
						Element e  = (Element)(childNodes.item(i));
						String itemName = e.getAttribute("itemname");
						// The cell text is resolved from this row's map by the cell's itemname.
						// Attributes that are absent come back as empty strings from getAttribute,
						// which the checks below rely on.
						String value = XmlParser.parseContent(itemName,
		            			rowData);
						
						String width  = e.getAttribute("width");
						String font  = e.getAttribute("font");
						String size = e.getAttribute("size");
						String multiline = e.getAttribute("multiline");
						String color = e.getAttribute("color");
						String bgColor = e.getAttribute("bgcolor");						
						
						// A color of 0 means unset. A color that is not defined, or that
						// Color.parseColor rejects, stays 0, so a color that parses to exactly 0
						// is treated the same as no color.
						int textColor = 0;
						int bgColorValue = 0;

						if (XmlParser.isDefinedColor(color)){
							try {
								textColor = Color.parseColor(color);
							} catch (Exception ex){
								//ignore
							}
						}
						if (XmlParser.isDefinedColor(bgColor)){
							try {
								bgColorValue = Color.parseColor(bgColor);
							} catch (Exception ex){
								//ignore
							}
						}
						
						// The cell is single line unless the multiline attribute is non-empty and
						// parses as true. Example: "true" gives multiline, while "", "yes" and
						// "false" all give a single line.
						boolean singleLine = !(!multiline.equals("") && Boolean.parseBoolean(multiline));
						
						// Cells with empty text are skipped entirely. A template row whose cells
						// are all empty produces no TableRow.
						if (value.length() > 0) { 
							TextView newTextCell = new TextView(activity);
							if (value == null) {
								value = "";
							}
							
							// Carriage returns are removed so that CRLF text breaks only on the
							// newline.
							value = value.replace("\r", "");
							
							//the package id is stored as the row tag
							
							if (Setting.getBoolean(Setting.Permission.OneScanRow, dataContainer.getSettings(), false)){
								if (_ScanType == ScanTypes.Package && itemName.contains("PACKAGE.STATUS")){
									Context context = Util.getApplicationContext();
									// The status is matched by substring against the localized
									// strings, so a status containing the found_one text gets the
									// first tint. Any other status, including an empty one, gets
									// the last tint.
									if (value.contains(context.getString(R.string.found_one))){
										newTableRow.setBackgroundColor(Color.argb(192, 0, 158, 115));
									} else if (value.contains(context.getString(R.string.found_misplaced))){
										newTableRow.setBackgroundColor(Color.argb(192, 240, 228, 66)); 
									} else {
										newTableRow.setBackgroundColor(Color.argb(192, 155, 221, 255));
									}
								}
								if (itemName.contains("PACKAGE.")){
									String packageIdString = rowData.get("PACKAGE.PACID");
									
									// The package id comes from the PACKAGE.PACID key of the row
									// map. A missing, empty, non-numeric, zero or negative value
									// leaves the row untagged.
									if (!TextUtils.isEmpty(packageIdString)){
										int packageId = 0;
										
										try {
											packageId = Integer.parseInt(packageIdString);
										} catch (Exception ex){
											//ignore
										}
										
										if (packageId > 0){
											newTableRow.setTag(packageId);										
										}
									}									
								}
							}
							
							// The color string is parsed again here. This succeeds because a
							// nonzero textColor means it already parsed once above.
							if (textColor != 0){
								newTextCell.setTextColor(Color.parseColor(color));
							} else {
								newTextCell.setTextColor(Color.BLACK);
							}
							
							// An explicit bgcolor runs after the status tint above, so it
							// overrides that tint for the whole row.
							if (bgColorValue != 0) {
								newTableRow.setBackgroundColor(Color
										.parseColor(bgColor));
							}

							// Without a size attribute, the text size is 20 when the font starts
							// with LARGE and 14 otherwise. Example: "LARGEBOLD" gives size 20 in
							// bold.
							if (size.equals("")) {
								newTextCell.setTextSize(font.startsWith("LARGE") ? 20
										: 14);
							} else {
								// A size that is not an integer throws here, which ends the whole
								// build through the outer catch.
								newTextCell.setTextSize(Integer.parseInt(size));
							}

							if (font.endsWith("BOLD")) {

								newTextCell.setTypeface(null, Typeface.BOLD);
							}

							// A width attribute is used as a layout weight with zero base width,
							// so cells share the row in proportion. Example: widths 1 and 3 give a
							// quarter and three quarters.
							if (!width.equals("")) {
								int columnWidth = Integer.parseInt(width);
								newTextCell
										.setLayoutParams(new TableRow.LayoutParams(
												0,
												TableRow.LayoutParams.WRAP_CONTENT,
												columnWidth));
							} else {
								newTextCell
										.setLayoutParams(new TableRow.LayoutParams(
												TableRow.LayoutParams.WRAP_CONTENT,
												TableRow.LayoutParams.WRAP_CONTENT));
							}
							
							newTextCell.setText(value);
													
							// Single-line cells are cut with a trailing ellipsis instead of
							// wrapping.
							if (singleLine) {
								newTextCell.setSingleLine(singleLine);
								newTextCell.setEllipsize(TextUtils.TruncateAt.END);
							}
							newTableRow.addView(newTextCell);
							
							// The splitter row is rebuilt for every PACKAGE. cell, but only the
							// last one built is kept for this row.
							if (itemName.contains("PACKAGE.")){
								packageSplitterTableRow = new TableRow(activity);
								TextView splitterView = new TextView(activity);
								splitterView.setLayoutParams(new TableRow.LayoutParams(
										TableRow.LayoutParams.MATCH_PARENT,
										2));
								splitterView.setBackgroundColor(Color.WHITE);
								packageSplitterTableRow.setBackgroundColor(Color.WHITE);
								packageSplitterTableRow.setLayoutParams(new TableRow.LayoutParams(
												TableRow.LayoutParams.MATCH_PARENT,
												2));
								packageSplitterTableRow.addView(splitterView);
							}							
						}
					}
					
					// A row is added only if it got at least one cell, and its splitter, if any,
					// goes directly after it.
					if (newTableRow.getChildCount() > 0){
						tableRows.add(newTableRow);
						if (packageSplitterTableRow != null){
							tableRows.add(packageSplitterTableRow);
						}
					}
				}
			}
		} catch (Exception e){
			Util.logError(e);
		}		
		return tableRows;
	}
	
	/**
	 * Finds the details for the different views, the actual delivery, shipment, or package belong to the scan data
	 * @param resources - The resources for getting the strings
	 * @param dataContainer - The data container for getting the address index of the shipment
	 * @param scannedPackageIds - The ids of the packages scanned so far
	 */
	public Map<ValueGroup, List<Map<String, String>>> getMappedValues(Resources resources, DataContainer dataContainer, List<Integer> scannedPackageIds){

		// The SHIPMENTSPECIFIC group always exists and holds exactly one map, values. Every
		// shipment-level key below goes into that map.
		Map<ValueGroup, List<Map<String, String>>> mappedValues = new HashMap<ValueGroup, List<Map<String, String>>>();
		
		Map<String, String> values = new HashMap<String, String>();

		mappedValues.put(ValueGroup.SHIPMENTSPECIFIC, new ArrayList<Map<String, String>>());
		mappedValues.get(ValueGroup.SHIPMENTSPECIFIC).add(values);
		
		// The permission is read from a static field of MainView here, whereas getTableRows reads
		// the OneScanRow setting from the data container.
		boolean oneScanLine = MainView.OneScanRowPermission;

		// Non-match results only show the status line and the raw scanned text. FoundOne and
		// FoundMisplaced fill the full detail set.
		switch (getScanResult()) {
			case Duplicate:
			case TimedOut:
			case Empty:
			case Error:
			case FoundMultiple:
			case FoundNone:				
			case Pending:	
				// STATUS is put twice in this case. The second put writes the same composed text,
				// so the final value is unchanged.
				values.put("STATUS", getScanType().toString(resources) + " - " + getScanDirection().toString(resources) + " - " + getDisplayResult().toString(resources));
				switch ( getScanType() )
				{
					case Package:
					{
						// Here the key holds only the raw scan text with no label. The fallback
						// branch near the end prefixes a label instead.
						values.put("PACKAGEID", getScanText());
						break;
					}
					case Shipment:
					{
						values.put("FREIGHTBILL", getScanText());
						break;
					}
				}
				values.put("STATUS", getScanType().toString(resources) + " - " + getScanDirection().toString(resources) + " - " + getDisplayResult().toString(resources));
				break;
			// For a match, shipment-level values come from the getters below, which prefer the
			// online result and fall back to the local shipment or an empty string.
			case FoundOne:
			case FoundMisplaced:
				values.put("STATUS",
						getScanType().toString(resources) + " - "
								+ getScanDirection().toString(resources) + " - "
								+ getDisplayResult().toString(resources));

				values.put("FREIGHTBILLTITLE", resources.getString(R.string.freightbill)+": ");
				values.put("PACKAGEIDTITLE", resources.getString(R.string.package_id)+": ");
				values.put("ADDRESSFROMTITLE", resources.getString(R.string.from)+": ");
				values.put("ADDRESSTOTITLE", resources.getString(R.string.to)+": ");
				values.put("ORDERIDTITLE", resources.getString(R.string.ordernumber)+": ");
				values.put("CUSTOMERTITLE", resources.getString(R.string.customer)+": ");
				values.put("SENDERREFERENCETITLE", resources.getString(R.string.sender_reference)+": ");
				values.put("RECEIVERREFERENCETITLE", resources.getString(R.string.receiver_reference)+": ");

				values.put("FREIGHTBILL", getFreightBill());
				values.put("ADDRESSFROM", getAddressFromLine1());
				values.put("STREETFROM", getADR_StreetFrom());
				values.put("STREETNOFROM", getADR_StreetNoFrom());
				values.put("ZIPCODEFROM", getADR_ZipCodeFrom());
				values.put("CITYFROM", getADR_CityFrom());
				values.put("DELIVERYPHONEFROM", getADR_PhoneFrom());
				values.put("ADDRESSTO", getAddressToLine1());
				values.put("STREETTO", getADR_StreetTo());
				values.put("CITYTO", getADR_CityTo());
				values.put("STREETNOTO", getADR_StreetNoTo());
				values.put("ZIPCODETO", getADR_ZipCodeTo());
				values.put("DELIVERYPHONETO", getADR_PhoneTo());
				values.put("CUSTOMER", getCUS_CustomerName());
				values.put("CUSTOMERNUMBER", getCUS_CustomerNumber());
				values.put("SENDERREFERENCE", getDEL_SenderReference());
				values.put("RECEIVERREFERENCE", getDEL_ReceiverReference());
				values.put("ORDERID", getDEL_Id());
				values.put("VOLUME", getDEL_CalculatedVolume());
				values.put("LOADMETER", getDEL_CalculatedLoadMeter());
				values.put("WEIGHT", getDEL_CalculatedWeight());
				values.put("AREA", getDEL_CalculatedArea());

				values.put("PACKAGEID", getPAC_PackageId());
				// Example: two of five local packages already scanned gives "2/5 " followed by the
				// scanlist text.
				values.put("PACKAGECOUNT", completed(resources, scannedPackageIds));
				// Blocking is checked first, so when both blocking and warning are set only the
				// block keys are written. CREDITEDTOOTHERRESOURCE is filled in either case.
				if (getOnlineDeliveryOrPackage() != null && getOnlineDeliveryOrPackage().getOtherResourceBlocking()) {
					values.put(
							"CREDITEDTOOTHERRESOURCEBLOCK",
							resources.getString(R.string.credited_to_other_resource_block));
					values.put(
							"CREDITEDTOOTHERRESOURCE",
							resources.getString(R.string.credited_to_other_resource)
									+ " "
									+ getOnlineDeliveryOrPackage()
											.getCreditedToOtherResourceResource());
				} else if (getOnlineDeliveryOrPackage() != null
						&& getOnlineDeliveryOrPackage().getOtherResourceWarning()) {
					values.put(
							"CREDITEDTOOTHERRESOURCEWARNING",
							resources.getString(R.string.credited_to_other_resource_warning));
					values.put(
							"CREDITEDTOOTHERRESOURCE",
							resources.getString(R.string.credited_to_other_resource)
									+ " "
									+ getOnlineDeliveryOrPackage()
											.getCreditedToOtherResourceResource());
				}
				// The stop position is added only for a local shipment found in the sorted list.
				// The title key and the value key are added together or not at all.
				String nextOrder = getStopXOfTotal(dataContainer);
				if (!TextUtils.isEmpty(nextOrder)){
					values.put("ADDRESSINDEXTITLE", resources.getString(R.string.nextorder)+" ");
					values.put("ADDRESSINDEX", nextOrder);
				}
								
				// Online results carry their own package measures and list. Each package becomes
				// one map in the PACKAGE group, created lazily when the first package appears.
				if (getOnlineDeliveryOrPackage() != null){
					values.put("PACKAGEWEIGHT", Util.getDecimalString(_OnlineDeliveryOrPackage.getPAC_Weight()));
					values.put("PACKAGELOADMETER", Util.getDecimalString(_OnlineDeliveryOrPackage.getPAC_LoadMeter()));
					values.put("PACKAGEDEPTH", Util.getDecimalString(_OnlineDeliveryOrPackage.getPAC_Depth()));
					values.put("PACKAGEWIDTH", Util.getDecimalString(_OnlineDeliveryOrPackage.getPAC_Width()));
					values.put("PACKAGEHEIGHT", Util.getDecimalString(_OnlineDeliveryOrPackage.getPAC_Height()));
					values.put("PACKAGEQUANTITY", Util.getIntegerString(_OnlineDeliveryOrPackage.getPAC_Quantity()));
					values.put("PACKAGEVOLUME", Util.getDecimalString(_OnlineDeliveryOrPackage.getPAC_Volume()));
					values.put("PACKAGEAREA", Util.getDecimalString(_OnlineDeliveryOrPackage.getPAC_Area()));

					for(int i = 0; i < _OnlineDeliveryOrPackage.getPackages().size(); i++) {
						if(!mappedValues.containsKey(ValueGroup.PACKAGE))
							mappedValues.put(ValueGroup.PACKAGE, new ArrayList<Map<String, String>>());
						Map<String, String> packageDataValues = new HashMap<String, String>();
						mappedValues.get(ValueGroup.PACKAGE).add(packageDataValues);

						ScanResultDeliveryPackage resultPackage = _OnlineDeliveryOrPackage.getPackages().get(i);

						if (resultPackage != null){
							// A package scanned here with a scan time shows the overall online
							// result. One scanned here without a time shows found_one. Otherwise
							// the departure flag and hub name choose between loaded, departure,
							// delivered and arrival. A package with no scan time that was not
							// scanned here gets no status key.
							if (resultPackage.isScannedHere() && !resultPackage.getScanTime().isEmpty()) {
								packageDataValues.put("PACKAGE.STATUS", _OnlineDeliveryOrPackage.getResult().toString(resources));
							} else {								
								Context context = Util.getApplicationContext();
								
								if (resultPackage.isScannedHere() && resultPackage.getScanTime().isEmpty()){
									packageDataValues.put("PACKAGE.STATUS", context.getString(R.string.found_one));											
								} else if (resultPackage.isDepature() && !resultPackage.getScanTime().isEmpty()) {
									if (TextUtils.isEmpty(resultPackage.getHubName())) {
										packageDataValues.put("PACKAGE.STATUS", context.getString(R.string.loaded));
									} else {
										packageDataValues.put("PACKAGE.STATUS", context.getString(R.string.departure));
									}
								} else if (!resultPackage.isDepature() && !resultPackage.getScanTime().isEmpty()) {
									if (TextUtils.isEmpty(resultPackage.getHubName())) {
										packageDataValues.put("PACKAGE.STATUS", context.getString(R.string.delivered));
									} else {
										packageDataValues.put("PACKAGE.STATUS", context.getString(R.string.arrival));
									}
								}

							}

							packageDataValues.put("PACKAGE.PACKAGEID", resultPackage.getPAC_PackageId());
							packageDataValues.put("PACKAGE.SCANTIME", resultPackage.getScanTime());
							packageDataValues.put("PACKAGE.HUBNAME", resultPackage.getHubName());
							packageDataValues.put("PACKAGE.RESOURCE", resultPackage.getResource());
							packageDataValues.put("PACKAGE.DIMENSIONS", resultPackage.getDimensionsString());
							packageDataValues.put("PACKAGE.SCANCOMMENT", resultPackage.getCommentString());
							packageDataValues.put("PACKAGE.PACID", String.valueOf(resultPackage.getK2PAC_Id()));
						}

					}					
				} else if (getShipment() != null) {					
					// The local branch runs only when a package with a non-empty package id was
					// matched. A shipment match without a package adds nothing more.
					if (getPackage() != null && getPackage().getSPA_PackageId() != null && getPackage().getSPA_PackageId().length() > 0) {

						// With one-row scanning, every package of the shipment is listed in the
						// PACKAGE group. Its status is found_one if its SPA id is among
						// scannedPackageIds, and empty otherwise.
						if (oneScanLine){
							for(ShipmentPackage sPackage : getShipment().getShipmentPackage()) {
								if(!mappedValues.containsKey(ValueGroup.PACKAGE)){
									mappedValues.put(ValueGroup.PACKAGE, new ArrayList<Map<String, String>>());
								}
								Map<String, String> packageValues = new HashMap<String, String>();
								mappedValues.get(ValueGroup.PACKAGE).add(packageValues);

								packageValues.put("PACKAGE.PACKAGEID", sPackage.getSPA_PackageId());
								packageValues.put("PACKAGE.STATUS", (scannedPackageIds.contains(sPackage.getSPA_Id()) ? resources.getString(R.string.found_one) : ""));
								packageValues.put("PACKAGE.DIMENSIONS", sPackage.getSPA_ListDetails(dataContainer));
								packageValues.put("PACKAGE.PACID", String.valueOf(sPackage.getSPA_Id()));	
							}
						}
						// Overwrites the earlier PACKAGEID value with a labeled form, for example
						// "Package id: ABC", rather than the bare id.
						values.put("PACKAGEID", resources.getString(R.string.package_id)+": " + getPackage().getSPA_PackageId());

						// The package is looked up again on the shipment by its package id. If
						// that lookup finds nothing, the measure keys are left out.
						ShipmentPackage packageRead = getShipment().getShipmentPackage(getPackage().getSPA_PackageId());

						if (packageRead != null){
							values.put("PACKAGEWEIGHT", Util.getDecimalString(packageRead.getSPA_Weight()));
							values.put("PACKAGELOADMETER", Util.getDecimalString(packageRead.getSPA_LoadMeter()));
							values.put("PACKAGEDEPTH", Util.getDecimalString(packageRead.getSPA_Depth()));
							values.put("PACKAGEAREA", Util.getDecimalString(packageRead.getSPA_Area()));
							values.put("PACKAGEWIDTH", Util.getDecimalString(packageRead.getSPA_Width()));
							values.put("PACKAGEHEIGHT", Util.getDecimalString(packageRead.getSPA_Height()));
							values.put("PACKAGEQUANTITY", Util.getIntegerString(packageRead.getSPA_Quantity()));
							values.put("PACKAGEVOLUME", Util.getDecimalString(packageRead.getSPA_Volume()));
						}

						// This break leaves the outer switch. It has the same effect as reaching
						// the end, since no case follows.
						break;
					}
				} else {

					values.put("STATUS",
							getScanType().toString(resources) + " - " + getScanDirection().toString(resources) + " - "
									+ getDisplayResult().toString(resources));
					if (_ScanType == ScanTypes.Package) {
						values.put("PACKAGEID", resources.getString(R.string.package_id)+": " + getScanText());
						break;
					}
					if (_ScanType == ScanTypes.Shipment) {
						values.put("FREIGHTBILL", resources.getString(R.string.freightbill)+": " + getScanText());
					}
				}
		}
		
		return mappedValues;
	}
	
	private ScanDirection getScanDirection() {
		return _ScanDirection;
	}

	public boolean getObjectsAddedToDataContainerForSync(){
		return _ObjectsAddedToDataContainerForSync;
	}

	public boolean getOnline(){
		return _Online;
	}

	public ScanResultDelivery getOnlineDeliveryOrPackage(){
		return _OnlineDeliveryOrPackage;
	}

	/**
	 * Online results compute their own count. Locally, a count appears only for a found or
	 * misplaced scan whose shipment has packages, and every other case gives an empty string.
	 */
	private String completed(Resources resources, List<Integer> scannedPackageIds) {
		String retVal = "";
		String t = resources.getString(R.string.package_scanlist);
		Shipment shipment = getShipment();

		if (_OnlineDeliveryOrPackage != null) { return _OnlineDeliveryOrPackage.completed(resources, scannedPackageIds); }

		if ((getScanResult() == ScanResult.Type.FoundOne || getScanResult() == ScanResult.Type.FoundMisplaced)) {

			if (shipment != null) {
				if (shipment.getShipmentPackage().size() != 0) {

					int numberOfPackages = 0;

					for (ShipmentPackage shipmentPackage : shipment.getShipmentPackage()) {
						if (scannedPackageIds.contains(shipmentPackage.getSPA_Id()))
							++numberOfPackages;
					}

					// Counts the shipment packages whose SPA id is in scannedPackageIds. Example:
					// with ids 7 and 9 scanned out of packages 7, 8 and 9, the text is "2/3 "
					// followed by the scanlist text.
					retVal = numberOfPackages + "/" + shipment.getShipmentPackage().size() + " " + t;
				}
			}

		}
		return retVal;
	}
	/**
	 * Like the address, customer, reference and measure getters below, this reads the online
	 * result first and the local shipment second, and returns an empty string when there is
	 * neither.
	 */
	public String getAddressFromLine1() {
		
		if (_OnlineDeliveryOrPackage != null) {
			return _OnlineDeliveryOrPackage.getADR_AddrLine1From();
		} else if (_Shipment != null){
			return _Shipment.getAddressFrom().getADR_AddrLine1();
		}

		return "";
	}

	public String getAddressToLine1() {
		
		if (_OnlineDeliveryOrPackage != null) {
			return _OnlineDeliveryOrPackage.getADR_AddrLine1To();
		} else if (_Shipment != null){
			return _Shipment.getAddressTo().getADR_AddrLine1();
		}

		return "";
	}
	/**
	 * The local package id is returned only when a shipment is also set. A package without a
	 * shipment gives an empty string.
	 */
	public String getPAC_PackageId(){
		if (_OnlineDeliveryOrPackage != null){ return _OnlineDeliveryOrPackage.getPAC_PackageId(); }
		if (_Shipment != null){
		 if (getPackage() == null) {
			return "";
		 } else {
			return getPackage().getSPA_PackageId();
		  }
		}else{
		return "";
		}
	}
	/**
	 * Street, zip code, customer and reference values pass through Util.addSpaceToString. Street
	 * number, city and phone values are returned as they are.
	 */
	public String getADR_StreetFrom() {
		
		if (_OnlineDeliveryOrPackage != null) {
			return Util.addSpaceToString(_OnlineDeliveryOrPackage.getADR_StreetFrom());
		} else if (_Shipment != null){
			return Util.addSpaceToString(_Shipment.getAddressFrom().getADR_Street());
		}

		return "";
	}

	public String getADR_StreetNoFrom() {		
		if (_OnlineDeliveryOrPackage != null) {
			return _OnlineDeliveryOrPackage.getADR_StreetNoFrom();
		} else if (_Shipment != null){
			return _Shipment.getAddressFrom().getADR_StreetNo();
		}

		return "";
	}

	public String getADR_ZipCodeFrom() {
		
		if (_OnlineDeliveryOrPackage != null) {
			return Util.addSpaceToString(_OnlineDeliveryOrPackage.getADR_ZipCodeFrom());
		} else if (_Shipment != null){
			return Util.addSpaceToString(_Shipment.getAddressFrom().getADR_ZipCode());
		}

		return "";
	}

	public String getADR_CityFrom() {
		
		if (_OnlineDeliveryOrPackage != null) {
			return _OnlineDeliveryOrPackage.getADR_CityFrom();
		} else if (_Shipment != null){
			return _Shipment.getAddressFrom().getADR_City();
		}

		return "";
	}

	public String getADR_PhoneFrom() {		
		if (_OnlineDeliveryOrPackage != null) {
			return _OnlineDeliveryOrPackage.getADR_PhoneFrom();
		} else if (_Shipment != null){
			return _Shipment.getAddressFrom().getADR_Phone();
		}

		return "";
	}

	public String getADR_StreetTo() {
		
		if (_OnlineDeliveryOrPackage != null) {
			return Util.addSpaceToString(_OnlineDeliveryOrPackage.getADR_StreetTo());
		} else if (_Shipment != null){
			return Util.addSpaceToString(_Shipment.getAddressTo().getADR_Street());
		}

		return "";
	}

	public String getADR_CityTo() {
		
		if (_OnlineDeliveryOrPackage != null) {
			return _OnlineDeliveryOrPackage.getADR_CityTo();
		} else if (_Shipment != null){
			return _Shipment.getAddressTo().getADR_City();
		}

		return "";
	}

	public String getADR_StreetNoTo() {
		
		if (_OnlineDeliveryOrPackage != null) {
			return _OnlineDeliveryOrPackage.getADR_StreetNoTo();
		} else if (_Shipment != null){
			return _Shipment.getAddressTo().getADR_StreetNo();
		}

		return "";
	}

	public String getADR_ZipCodeTo() {
		
		if (_OnlineDeliveryOrPackage != null) {
			return Util.addSpaceToString(_OnlineDeliveryOrPackage.getADR_ZipCodeTo());
		} else if (_Shipment != null){
			return Util.addSpaceToString(_Shipment.getAddressTo().getADR_ZipCode());
		}

		return "";
	}

	public String getADR_PhoneTo() {
		
		if (_OnlineDeliveryOrPackage != null) {
			return _OnlineDeliveryOrPackage.getADR_PhoneTo();
		} else if (_Shipment != null){
			return _Shipment.getAddressTo().getADR_Phone();
		}

		return "";
	}

	public String getCUS_CustomerName() {		
		if (_OnlineDeliveryOrPackage != null) {
			return Util.addSpaceToString(_OnlineDeliveryOrPackage.getCUS_CustomerName());
		} else if (_Shipment != null){
			return Util.addSpaceToString(_Shipment.getSHI_Customer());
		}

		return "";
	}

	public String getCUS_CustomerNumber() {
		
		if (_OnlineDeliveryOrPackage != null) {
			return Util.addSpaceToString(_OnlineDeliveryOrPackage.getCUS_CustomerNumber());
		} else if (_Shipment != null){
			return Util.addSpaceToString(_Shipment.getSHI_CustomerNumber());
		}

		return "";
	}

	public String getDEL_SenderReference() {
		
		if (_OnlineDeliveryOrPackage != null) {
			return Util.addSpaceToString(_OnlineDeliveryOrPackage.getDEL_SenderReference());
		} else if (_Shipment != null){
			return Util.addSpaceToString(_Shipment.getSHI_SenderReferenceOrg());
		}

		return "";
	}

	public String getDEL_ReceiverReference() {
		
		if (_OnlineDeliveryOrPackage != null) {
			return Util.addSpaceToString(_OnlineDeliveryOrPackage.getDEL_ReceiverReference());
		} else if (_Shipment != null){
			return Util.addSpaceToString(_Shipment.getSHI_ReceiverReferenceOrg());
		}

		return "";
	}

	/**
	 * Online, the order id is the k2 delivery id as a decimal string. Locally, it is the
	 * shipment's order id. getOrdernumber below returns the same value.
	 */
	public String getDEL_Id() {

		if (_OnlineDeliveryOrPackage != null){
			return Integer.toString(_OnlineDeliveryOrPackage.getK2DEL_Id());
		} else if (_Shipment != null){
			return _Shipment.getSHI_OrderId();
		}

		return "";
	}

	public String getDEL_CalculatedVolume() {
		if (_OnlineDeliveryOrPackage != null) {
			return Util.getDecimalString(_OnlineDeliveryOrPackage.getDEL_CalculatedVolume());
		} else if (_Shipment != null){
			return Util.getDecimalString(_Shipment.getSHI_CalculatedVolume());
		}

		return "";
	}

	public String getDEL_CalculatedLoadMeter() {
		
		if (_OnlineDeliveryOrPackage != null) {
			return Util.getDecimalString(_OnlineDeliveryOrPackage.getDEL_CalculatedLoadMeter());
		} else if (_Shipment != null){
			return Util.getDecimalString(_Shipment.getSHI_CalculatedLoadMeter());
		}

		return "";
	}

	public String getDEL_CalculatedWeight() {
		
		if (_OnlineDeliveryOrPackage != null) {
			return Util.getDecimalString(_OnlineDeliveryOrPackage.getDEL_CalculatedWeight());
		} else if (_Shipment != null){
			return Util.getDecimalString(_Shipment.getSHI_CalculatedWeight());
		}

		return "";
	}

	public String getDEL_CalculatedArea() {
		
		if (_OnlineDeliveryOrPackage != null) {
			return Util.getDecimalString(_OnlineDeliveryOrPackage.getDEL_CalculatedArea());
		} else if (_Shipment != null){
			return Util.getDecimalString(_Shipment.getSHI_CalculatedArea());
		}

		return "";
	}
	
	public String getFreightBill() {
		
		if (_OnlineDeliveryOrPackage != null) {
			return _OnlineDeliveryOrPackage.getDEL_FreightBill();
		} else if (_Shipment != null){
			return _Shipment.getSHI_FreightBill();
		}

		return "";
	}

	/**
	 * With a shipment set and no online result, this reads _Package directly, so a package must
	 * also be set in that case.
	 */
	public String getPackageAlertMessage() {
		
		if (_OnlineDeliveryOrPackage != null) {
			return _OnlineDeliveryOrPackage.getPAC_AlertMessage();
		} else if (_Shipment != null){
			return _Package.getSPA_AlertMessage();
		}

		return "";
	}

	public String getPackageId() {
		
		if (_OnlineDeliveryOrPackage != null) {
			return _OnlineDeliveryOrPackage.getPAC_PackageId();
		} else if (_Shipment != null){
			return _Package.getSPA_PackageId();
		}

		return "";
	}

	/**
	 * Despite the name, both branches return an SPA id: the online result's or the local
	 * package's. With neither source, the result is 0.
	 */
	public int getPAC_Id() {
		
		if (_OnlineDeliveryOrPackage != null) {
			return _OnlineDeliveryOrPackage.getSPA_Id();
		} else if (_Shipment != null){
			return _Package.getSPA_Id();
		}

		return 0;
	}

	public String getOrdernumber() {
		
		if (_OnlineDeliveryOrPackage != null){
			return Integer.toString(_OnlineDeliveryOrPackage.getK2DEL_Id());
		} else if (_Shipment != null){
			return _Shipment.getSHI_OrderId();
		}

		return "";
	}

	/**
	 * Returns "position/total" of this shipment's order id in the list of shipments sorted by
	 * address index. It returns an empty string when there is no shipment, the list is empty, or
	 * the id is absent.
	 */
	public String getStopXOfTotal(DataContainer dataContainer) {
		
		if (_Shipment != null){
			_Shipment.setDataContainer(dataContainer);
			ArrayList<String> orderedShipmentIds = dataContainer.getShipmentsSortedByAddressIndex(true);

			if (orderedShipmentIds != null && orderedShipmentIds.size() > 0){				
				// The membership test is an exact match, while the loop below compares ignoring
				// case.
				if (orderedShipmentIds.contains(_Shipment.getSHI_OrderId())){
					int index = 0;
					// The loop keeps scanning after a hit, so the last matching entry sets the
					// position. Example: order id "B" in the list A, B, C gives "2/3".
					for (int i = 0; i < orderedShipmentIds.size(); i++){
						if (orderedShipmentIds.get(i).equalsIgnoreCase(_Shipment.getSHI_OrderId())){
							index = i + 1;
						}
					}

					return String.valueOf(index) + "/" + String.valueOf(orderedShipmentIds.size());

				}

			}
		}
		return "";
	}

	public int getSHI_Id() {
		
		if (_OnlineDeliveryOrPackage != null){
			return _OnlineDeliveryOrPackage.getSHI_Id();
		} else if (_Shipment != null) {
			return _Shipment.getSHI_Id();
		}

		return 0;
	}

	public int getOFF_Id() {
		
		if (_OnlineDeliveryOrPackage != null){
			return _OnlineDeliveryOrPackage.getK2OFF_Id();
		} else if (_Shipment != null){
			return _Shipment.getOFF_Id();
		}

		return 0;
	}

	/**
	 * Open query ids for this scan. A local shipment is asked with this scan's direction, and with
	 * neither source a new empty list is returned.
	 */
	public List<Integer> getQueries() {
		
		if (_OnlineDeliveryOrPackage != null){
			return _OnlineDeliveryOrPackage.getQueryIds();
		} else if (_Shipment != null){
			return _Shipment.hasQueriesToAnswerScan(_ScanDirection);
		}
		return new ArrayList<Integer>();
	}
	public List<Integer> getOnlineFreightBillScans(){return _OnlineFreightBillScans;}
	public List<Integer> getOnlinePackageScans(){return _OnlinePackageScans;}
	public ShipmentPackage getPackage(){
		return _Package;
	}
	
	public ScanResult.Type getScanResult(){
		return _ScanResult;
	}

	/**
	 * Reports the online lookup's own result when one exists, which may differ from the result set
	 * on this object.
	 */
	public ScanResult.Type getScanResultFromOnlineDeliveryOrPackageDataIfExists(){
		if (getOnlineDeliveryOrPackage() != null){
			return getOnlineDeliveryOrPackage().getResult();
		} else {
			return _ScanResult;
		}
	}

	public String getScanText(){
		return _ScanText;
	}
	
	public String getScanComment() {
		return _ScanComment;
	}
	public Date getScanTime() {
		return mScanTime;
	}

	public ScanTypes getScanType(){
		return _ScanType;
	}
	public int getServerTransferRetryCount(){
		return _ServerTransferRetryCount;
	}

	/**
	 * Without an online result, the key is built from zero office and zero shipment ids rather
	 * than returned as empty.
	 */
	public String getSHI_ExternalId(){
		if (getOnlineDeliveryOrPackage() == null){
			return Util.getKeyFromId(0, 0);
		} else {
			return Util.getKeyFromId(getOnlineDeliveryOrPackage().getK2OFF_Id(), getOnlineDeliveryOrPackage().getK2SHI_Id());
		}
	}

	public Shipment getShipment(){
		return _Shipment;
	}
	
	public ShipmentPackageScan getShipmentPackageScan(){
		return _ShipmentPackageScan;
	}
	public ShipmentScan getShipmentScan(){
		return _ShipmentScan;
	}
	/**
	 * Empty for freight bill scans or when there is no online result. Otherwise the key comes from
	 * the online office and package ids.
	 */
	public String getSPA_ExternalId(){
		if (getOnlineDeliveryOrPackage() != null && getScanType() != ScanTypes.Shipment){
			return Util.getKeyFromId(getOnlineDeliveryOrPackage().getK2OFF_Id(), getOnlineDeliveryOrPackage().getK2PAC_Id());
		} else {
			return "";
		}
	}

	public UnknownPackageScan getUnknownPackageScan(){
		return _UnknownPackageScan;
	}
	public UnknownShipmentScan getUnknownShipmentScan(){
		return _UnknownShipmentScan;
	}

	/**
	 * Increments by one with no upper bound, and is not synchronized.
	 */
	public void incrementServerTransferRetryCount(){
		_ServerTransferRetryCount++;
	}

	public boolean isUndoScan(){
		return _IsUndoScan;
	}

	public void setCancelled(boolean value){
		_Cancelled = value;
	}
	public void setIsUndoScan(boolean value){
		_IsUndoScan = value;
	}
	public  void setk2UFS_Id(int value){
		_k2UFS_Id = value;
	}
	public void setk2UPS_Id(int value){
		_k2UPS_Id = value;
	}	
	public void setk2SHI_Id(int value){
		_k2SHI_Id = value;
	}
	
	public void setPodNameAlwaysOptional(boolean value){
		_PodNameAlwaysOptional = value; }
	public void setPodSignatureAlwaysOptional(boolean value){
		_PodSignatureAlwaysOptional = value; }
	public void setPodRemarkAlwaysOptional(boolean value){
		_PodRemarkAlwaysOptional = value; }
	public void setPodCommentAlwaysOptional(boolean value){
		_PodCommentAlwaysOptional = value; }
	public void setPodPictureAlwaysOptional(boolean value){
		_PodPictureAlwaysOptional = value; }
	public void setPodLockMainPodType(boolean value){
		_PodLockMainPodType = value; }
	public void setCustomerDefaultPODType(int customerDefaultPODType) { this._CustomerDefaultPODType = customerDefaultPODType;}
	public void setCUS_ForceDelayReasonOnDelay(boolean value){
		_CUS_ForceDelayReasonOnDelay = value;}
	public void setCUS_ForceDamageOnDelay(boolean value){
		_CUS_ForceDamageOnDelay = value;}
	public void setWarnIfEarlyPickup(boolean value){ _WarnIfEarlyPickup = value; }
	public void setSHI_EarliestPickupTime(Date time) {_SHI_EarliestPickupTime = time;}
	public void setSHI_LatestDeliveryTime(Date time){_SHI_LatestDeliveryTime = time;}
	
	public void setObjectsAddedToDataContainerForSync(boolean value){
		_ObjectsAddedToDataContainerForSync = value;
	}

	public void setOnline(boolean value){
		_Online = value;
	}

	/**
	 * Setting a non-null value switches almost every display getter to the online data. It also
	 * changes how createSyncObjectsAndStoreLocally links records that have no local match.
	 */
	public void setOnlineDeliveryOrPackage(ScanResultDelivery value){
		_OnlineDeliveryOrPackage = value;
	}

	public void setOnlineFreightBillScans(List<Integer> scannedShipments){
		_OnlineFreightBillScans = scannedShipments;
	}

	public void setOnlinePackageScans(List<Integer> scannedPackages){
		_OnlinePackageScans = scannedPackages;
	}

	public void setPackage(ShipmentPackage value){
		_Package = value;
	}
	/**
	 * Set the result before calling createSyncObjectsAndStoreLocally or getMappedValues. Both
	 * methods branch on it and do little for results other than a match or a miss.
	 */
	public void setScanResult(ScanResult.Type value){
		_ScanResult = value;
	}
	public void setScanText(String value){
		_ScanText = value;
	}

	public void setScanComment(String value) {
		_ScanComment = value;
	}
	
	public void setScanType(ScanTypes value){
		_ScanType = value;
	}
	public void setServerTransferRetryCount(int value){
		_ServerTransferRetryCount = value;
	}
	public void setShipment(Shipment value){
		_Shipment = value;
	}
	public void setShipmentPackageScan(ShipmentPackageScan value){
		_ShipmentPackageScan = value;
	}
	public void setShipmentScan(ShipmentScan value){
		_ShipmentScan = value;
	}

	public void setUnknownPackageScan(UnknownPackageScan value){
		_UnknownPackageScan = value;
	}
	public void setUnknownShipmentScan(UnknownShipmentScan value){
		_UnknownShipmentScan = value;
	}

}
