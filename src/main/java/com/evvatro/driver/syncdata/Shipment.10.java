package com.evvatro.driver.syncdata;

import android.content.res.Resources;
import android.os.Parcelable;

import com.evvatro.driver.Annotations;
import com.evvatro.driver.R;
import com.evvatro.driver.data.ObjectListWithParent;
import java.util.ArrayList;
import java.util.List;

public final class Shipment extends SyncBase implements Parcelable
{
    public enum ShipmentType
    {
        None(R.string.none),
        PointToPoint(R.string.pointToPoint),
        Pickup(R.string.shipmenttype_pickup),
        LineHaul(R.string.lineHaul),
        Delivery(R.string.shipmenttype_delivery);
		
		int mResId;
		
		ShipmentType(int resId)
		{
			mResId = resId;
		}
		
		public int getResId() { return mResId; }
		
		/**
		 * Names are returned in declaration order, so each array index equals ordinal().
		 */
		public static String[] valuesWithNames(Resources res)
		{
			List<String> result = new ArrayList<String>();
			
			for (ShipmentType item : ShipmentType.values())
				result.add(res.getString(item.getResId()));
			
			return result.toArray(new String[result.size()]);
		}
    }
	
	// Table property fields
	@Annotations.ChangeableProperty(resourceId = "sender", order = 103, maxLength = 50, nameSettingName = "SHI_SenderReference", getterMethodName = "getAddressFromAddrLine1", setterMethodName = "setAddressFromAddrLine1", ChangeType = ShipmentChangeValue.CET_ChangeElementType.ADR_AddrLine1)
    private Address _addressFrom;
	@Annotations.ChangeableProperty(resourceId = "receiver", order = 104, maxLength = 50, nameSettingName = "SHI_ReceiverReference", getterMethodName = "getAddressToAddrLine1", setterMethodName = "setAddressToAddrLine1", ChangeType = ShipmentChangeValue.CET_ChangeElementType.ADR_AddrLine1)
    private Address _addressTo;
    private boolean _SAS_Revoked;
    private boolean _SAS_RevokedConfirmed;
    private ObjectListWithParent<ShipmentStatus, Shipment> _shipmentStatus;
    private ShipmentStatus _currentStatus;
    private ShipmentType _shipmentType;
	private ObjectListWithParent<ShipmentStatusLog, Shipment> _shipmentStatusLog;
	private boolean _statusAccepted;
	private boolean _statusRejected;
	private boolean _statusConfirmed;
	private boolean _statusArrived;
	private boolean _statusPickup;
	private boolean _statusDelivery;
	private boolean _statusCompleted;
	private boolean _statusRevoked;

    private boolean calculateShipmentStatusInformation()
    {
    	// Flags are cleared first because the helper only ever sets them, so stale results would
    	// otherwise carry over. Revoked is copied straight from the SAS flag.
    	_statusAccepted = false;
    	_statusRejected = false;
    	_statusConfirmed = false;
    	_statusArrived = false;
    	_statusPickup = false;
    	_statusDelivery = false;
    	_statusCompleted = false;
    	
    	_statusRevoked = _SAS_Revoked;
    	
		if (_currentStatus != null)
		{
			int l_currentShsOrder = _currentStatus.getSHS_Order(); 
			
			calculateShipmentStatusInformation(_currentStatus, true);
			
			// Determine _statusArrived from the logged status updates below the current status.
			
			// First get the order of the last arrived status in the list
			int l_lastArrivedOrder = 0;
			// Keeps the order of the last arrived status in list order, not the highest order; it
			// stays 0 when no status is marked arrived.
			for (ShipmentStatus l_shipmentStatusItem : _shipmentStatus)
				if (l_shipmentStatusItem.getSHS_Arrived())
					l_lastArrivedOrder = l_shipmentStatusItem._SHS_Order;
			
			// Only non-deleted log entries count, each matched to its status by id. Statuses
			// ordered before the current one add all their flags. Others only set arrived, and
			// only when the last arrived status in the list is ordered below the current one.
			for (ShipmentStatusLog l_shipmentStatusLogItem : _shipmentStatusLog)
				if (!l_shipmentStatusLogItem.getSSL_Deleted())
					for (ShipmentStatus l_shipmentStatusItem : _shipmentStatus)
						if (l_shipmentStatusLogItem.getSSL_SHS_Id() == l_shipmentStatusItem.getSHS_Id())
							if (l_shipmentStatusItem.getSHS_Order() < l_currentShsOrder)
								calculateShipmentStatusInformation(l_shipmentStatusItem, true);
							else if (l_shipmentStatusItem.getSHS_Arrived()&& (l_lastArrivedOrder < l_currentShsOrder))
								_statusArrived = true;
			
			// Every status ordered before the current one raises confirmed, pickup and delivery
			// even without a log entry. Accepted and rejected come only from the current status or
			// from logged earlier ones.
			for (ShipmentStatus l_shipmentStatusItem : _shipmentStatus)
				if (l_currentShsOrder > l_shipmentStatusItem.getSHS_Order())
				{
					if (l_shipmentStatusItem.getSHS_Accepted())
						_statusConfirmed = true;
					if (l_shipmentStatusItem.getSHS_Rejected())
						_statusConfirmed = true;
					if (l_shipmentStatusItem.getSHS_Pickup())
						_statusPickup = true;
					if (l_shipmentStatusItem.getSHS_Delivery())
						_statusDelivery = true;
				}
		}
		
		if ( (this._SAS_Revoked) && (_statusConfirmed = this._SAS_RevokedConfirmed) )
			_statusCompleted = true;
		
    	return true;
    }
    
    /**
     * Sets flags and never clears them, leaving the reset to the caller. Arrived is only
     * considered when checkArrived is true. Always returns true.
     */
    private boolean calculateShipmentStatusInformation(ShipmentStatus p_shipmentStatus, boolean checkArrived)
    {
	    if ((checkArrived) && (p_shipmentStatus.getSHS_Arrived()))
		    _statusArrived = true;

	    if (p_shipmentStatus.getSHS_Accepted())
    	{
	    	_statusAccepted = true;
	    	_statusConfirmed = true;	// Accept is a confirmation
    	}
    	
	    if (p_shipmentStatus.getSHS_Rejected())
    	{
	    	_statusRejected = true;
	    	_statusConfirmed = true;	// Reject is a confirmation
    	}

	    if (p_shipmentStatus.getSHS_Pickup())
			_statusPickup = true;
		if (p_shipmentStatus.getSHS_Delivery())
			_statusDelivery = true;
		
		if (p_shipmentStatus.getSHS_Completed())	// Completed
			_statusCompleted = true;

	    return true;
    }

    /**
     * A hub id of 0 means no hub. Example: from hub 5 to hub 0 gives Delivery, and from 0 to 5
     * gives Pickup. A missing address falls back to PointToPoint.
     */
    private void calculateShipmentType()
    {
        if ( (_addressFrom == null) || (_addressTo == null) ) // check if address info is available at all
        	_shipmentType = ShipmentType.PointToPoint;
       	else if ( (_addressFrom.getADR_HUB_Id() == 0) && (_addressTo.getADR_HUB_Id() == 0) ) // check if no HUB addresses are used in shipment
        	_shipmentType = ShipmentType.PointToPoint;
        else if ( (_addressFrom.getADR_HUB_Id() != 0) && (_addressTo.getADR_HUB_Id() != 0) ) // check if HUB <-> HUB
        	_shipmentType = ShipmentType.LineHaul;
        else if (_addressFrom.getADR_HUB_Id() != 0) // check if HUB -> Customer
        	_shipmentType = ShipmentType.Delivery;
        else // Shipment is Customer -> HUB
        	_shipmentType = ShipmentType.Pickup;
    }
    
    /**
     * A pickup status needs a departure scan and a delivery status needs a non-departure scan, and
     * undone scans never count. With no current status this returns false.
     */
    private boolean isScanned()
    {
        ShipmentStatus l_currentShipmentStatus = getCurrentStatus();
        if (l_currentShipmentStatus == null)
            return false;

        for (ShipmentScan l_scan : getShipmentScans())
        {
            if ( (l_currentShipmentStatus.getSHS_Pickup()) && (l_scan.getSHL_Departure()) && (!l_scan.getSHL_Undo()) )
                return true;
            if ( (l_currentShipmentStatus.getSHS_Delivery()) && (!l_scan.getSHL_Departure()) && (!l_scan.getSHL_Undo()) )
                return true;
        }
        return false;
    }
    
 }
