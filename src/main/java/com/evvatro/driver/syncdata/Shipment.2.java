package com.evvatro.driver.syncdata;
import android.os.Parcelable;

import com.evvatro.driver.Annotations;
import com.evvatro.driver.data.ObjectListWithParent;
import java.util.ArrayList;
import java.util.Date;

public final class Shipment  extends SyncBase implements Parcelable {

    private Date _currentStatusTime;
    private ShipmentStatus _currentStatus;
    private boolean _dontRegisterChanges;

    private int _driverSortOrder;

    private Address _deliveryAddressFrom;
    private Address _deliveryAddressTo;

    public enum StatusAddressType {
        Pickup,
        Delivery
    }

    // current status address
    private StatusAddressType _currentStatusAddressType;
    private int _currentStatusAddressIndex; // index of the related pickup or delivery address

    @Annotations.ChangeableProperty(ChangeType = ShipmentChangeValue.CET_ChangeElementType.ADR_AddrLine1, order = 103,nameSettingName="SHI_SenderReference", resourceId = "sender", getterMethodName = "getAddressFromAddrLine1", setterMethodName = "setAddressFromAddrLine1", maxLength = 50)
    private Address _addressFrom;

    @Annotations.ChangeableProperty(ChangeType = ShipmentChangeValue.CET_ChangeElementType.ADR_AddrLine1, order = 104,nameSettingName="SHI_ReceiverReference", resourceId = "receiver", getterMethodName = "getAddressToAddrLine1", setterMethodName = "setAddressToAddrLine1", maxLength = 50)
    private Address _addressTo;


    private ObjectListWithParent<ShipmentAddService, Shipment> _shipmentAddService;

    private ObjectListWithParent<ShipmentDamage, Shipment> _shipmentDamage;

    private ObjectListWithParent<ShipmentAddServiceType, Shipment> _shipmentAddServiceType;

    private ObjectListWithParent<ShipmentPod, Shipment> _shipmentPod;

    private ObjectListWithParent<ShipmentQuery, Shipment> _shipmentQuery;

    private ObjectListWithParent<ShipmentPodType, Shipment> _shipmentPodType;
    private ObjectListWithParent<ShipmentPodSuggestion, Shipment> _shipmentPodSuggestion;

    private ObjectListWithParent<ShipmentStatus, Shipment> _shipmentStatus;

    private ObjectListWithParent<ShipmentStatusLog, Shipment> _shipmentStatusLog;

    private ObjectListWithParent<ShipmentChange, Shipment> _shipmentChange;

    /**
     * Packages can be listed as a changeable property but have no setter, so this entry is
     * read-only.
     */
    @Annotations.ChangeableProperty(getterMethodName = "getShipmentPackage", nameSettingName = "SHI_Packages", order = 109,resourceId = "packages", setterMethodName = "none")
    private ObjectListWithParent<ShipmentPackage, Shipment> _shipmentPackage;

    private ObjectListWithParent<ShipmentPriceItem, Shipment> _shipmentPriceItem;

    private ObjectListWithParent<ShipmentArticle, Shipment> _shipmentArticle;

    private ObjectListWithParent<ShipmentProject, Shipment> _shipmentProject;

    private ObjectListWithParent<ShipmentAttachment, Shipment> _shipmentAttachment;

    private ObjectListWithParent<ContainerItem, Shipment> _containerItem;

    private ObjectListWithParent<LooseItem, Shipment> _looseItem;

    private ObjectListWithParent<Lock, Shipment> _Lock;

    /**
     * Force pod on delivery
     * Getter which finds the correct value
     */
    public boolean getForcePODOnTerminalDelivery() {
        // With no destination hub, POD is never forced.
        Hub hub = getHubTo();
        if (hub != null) {
            return hub._HUB_ForcePODOnArrival;
        }
        return false;
    }

    /**
     * Optional pod on delivery
     * Getter which finds the correct value
     */
    public boolean getOptionalPODOnTerminalDelivery() {
        // With no destination hub, POD is never optional.
        Hub hub = getHubTo();
        if (hub != null) {
            return hub._HUB_OptionalPODOnArrival;
        }
        return false;
    }


    public ShipmentPackage getShipmentPackage(String barcode) {
        for (ShipmentPackage shpa : _shipmentPackage) {
            // The match ignores case, and the first matching package wins. A null barcode throws
            // here unless the package list is empty; no match returns null.
            if (barcode.equalsIgnoreCase(shpa.getSPA_PackageId())) {
                return shpa;
            }
        }
        return null;
    }

    public ShipmentPackage getShipmentPackage(int packageId) {
        for (ShipmentPackage shpa : _shipmentPackage) {
            // The first package whose SPA id matches is returned; no match returns null.
            if (packageId == shpa.getSPA_Id()) {
                return shpa;
            }
        }
        return null;
    }

    /**
     * Adds a query to the shipment
     * @param query the query to ask on pickup and delivery
     */
    public void addQuery(Query query) {
        // Every added query is asked on both pickup and delivery, whatever the source query says.
        ShipmentQuery sQ = new ShipmentQuery();
        // The query's own id becomes the shipment query id, so adding the same query twice gives
        // two entries with the same id.
        sQ.setSHQ_Id(query._XXX_Id);
        sQ.setOFF_Id(query.getOFF_Id());
        sQ.setSHQ_SHI_Id(getSHI_Id());
        sQ.setSHQ_AskOnPickup(true);
        sQ.setSHQ_AskOnDelivery(true);
        sQ.setSHQ_Question(query.getQUE_Question());
        // The boolean answer flag is stored as 1 or 0.
        sQ.setSHQ_IsBoolean(query.getQUE_BooleanAnswer() ? 1 : 0);
        // The back reference is set before the query joins the list, so the entry is never in the
        // list without its parent.
        sQ.setShipment(this);
        _shipmentQuery.add(sQ);

    }

    /**
     * Fills a list of all the DataChanges
     * @param changes what type of object to look for
     * @param resetRowChanged passed on to each object; the linked objects are only included when true
     * @return list of DataChanges
     */
    @Override
    public ArrayList<DataChange> getChanges(final TypeOfChanges changes, boolean resetRowChanged) {
        ArrayList<DataChange> returnList = new ArrayList<DataChange>();
        returnList.addAll(super.getChanges(changes, resetRowChanged));

        // With resetRowChanged false, only the shipment's own changes from the base class are
        // returned.
        if (resetRowChanged) {

            if (_addressFrom != null) {
                returnList.addAll(_addressFrom.getChanges(changes, resetRowChanged));
            }
            if (_addressTo != null) {
                returnList.addAll(_addressTo.getChanges(changes, resetRowChanged));
            }
            // Delivery addresses are included only when they differ from the plain from/to
            // addresses, so a shared or equal address does not report its changes twice.
            if (_deliveryAddressFrom != null && _deliveryAddressFrom.equals(_addressFrom) == false) {
                returnList.addAll(_deliveryAddressFrom.getChanges(changes, resetRowChanged));
            }
            if (_deliveryAddressTo != null && _deliveryAddressTo.equals(_addressTo) == false) {
                returnList.addAll(_deliveryAddressTo.getChanges(changes, resetRowChanged));
            }

            // The order of these loops sets the order of the returned changes: addresses first,
            // then each child list, with locks last.
            for (ShipmentAddService aShipmentAddService : _shipmentAddService) {
                ArrayList<DataChange> d = aShipmentAddService.getChanges(changes, resetRowChanged);
                returnList.addAll(d);
            }
            for (ShipmentDamage aShipmentDamage : _shipmentDamage) {
                ArrayList<DataChange> d = aShipmentDamage.getChanges(changes, resetRowChanged);
                returnList.addAll(d);
            }

            for (ShipmentStatusLog aShipmentStatusLog : _shipmentStatusLog) {
                ArrayList<DataChange> d = aShipmentStatusLog.getChanges(changes, resetRowChanged);
                returnList.addAll(d);
            }

            for (ShipmentChange aShipmentChange : _shipmentChange) {
                ArrayList<DataChange> d = aShipmentChange.getChanges(changes, resetRowChanged);
                returnList.addAll(d);
            }

            for (ShipmentPackage aShipmentPackage : _shipmentPackage) {
                ArrayList<DataChange> d = aShipmentPackage.getChanges(changes, resetRowChanged);
                returnList.addAll(d);
            }
            for (ShipmentPod aShipmentPod : _shipmentPod) {
                ArrayList<DataChange> d = aShipmentPod.getChanges(changes, resetRowChanged);
                returnList.addAll(d);
            }
            for (ShipmentQuery aShipmentQuery : _shipmentQuery) {
                ArrayList<DataChange> d = aShipmentQuery.getChanges(changes, resetRowChanged);
                returnList.addAll(d);
            }
            for (ShipmentPriceItem aShipmentPriceItem : _shipmentPriceItem) {
                ArrayList<DataChange> d = aShipmentPriceItem.getChanges(changes, resetRowChanged);
                returnList.addAll(d);
            }
            for (ShipmentAddServiceType aShipmentAddServiceType : _shipmentAddServiceType) {
                ArrayList<DataChange> d = aShipmentAddServiceType.getChanges(changes, resetRowChanged);
                returnList.addAll(d);
            }
            for (ShipmentArticle aShipmentArticle : _shipmentArticle) {
                ArrayList<DataChange> d = aShipmentArticle.getChanges(changes, resetRowChanged);
                returnList.addAll(d);
            }
            for (ShipmentPodType aShipmentPodType : _shipmentPodType) {
                ArrayList<DataChange> d = aShipmentPodType.getChanges(changes, resetRowChanged);
                returnList.addAll(d);
            }
            for (ShipmentPodSuggestion aShipmentPodSuggestion : _shipmentPodSuggestion) {
                ArrayList<DataChange> d = aShipmentPodSuggestion.getChanges(changes, resetRowChanged);
                returnList.addAll(d);
            }
            for (ShipmentStatus aShipmentStatus : _shipmentStatus) {
                ArrayList<DataChange> d = aShipmentStatus.getChanges(changes, resetRowChanged);
                returnList.addAll(d);
            }
            for (ShipmentProject aShipmentProject : _shipmentProject) {
                ArrayList<DataChange> d = aShipmentProject.getChanges(changes, resetRowChanged);
                returnList.addAll(d);
            }
            for (ShipmentAttachment aShipmentAttachment : _shipmentAttachment) {
                ArrayList<DataChange> d = aShipmentAttachment.getChanges(changes, resetRowChanged);
                returnList.addAll(d);
            }
            for (ContainerItem aContainerItem : _containerItem) {
                ArrayList<DataChange> d = aContainerItem.getChanges(changes, resetRowChanged);
                returnList.addAll(d);
            }
            for (LooseItem aLooseItem : _looseItem) {
                ArrayList<DataChange> d = aLooseItem.getChanges(changes, resetRowChanged);
                returnList.addAll(d);
            }


            for (Lock lock : _Lock) {
                    ArrayList<DataChange> d = lock.getChanges(changes, resetRowChanged);
                    returnList.addAll(d);
            }
        }
        return returnList;
    }

    public ShipmentStatus getCurrentStatus() {
        return _currentStatus;
    }

    public int getCurrentStatusAddressIndex() {
        return _currentStatusAddressIndex;
    }

    public StatusAddressType getCurrentStatusAddressType() {
        return _currentStatusAddressType;
    }

    public Date getCurrentStatusTime() {
        return _currentStatusTime;
    }

    public Address getDeliveryAddressFrom() {
        return _deliveryAddressFrom;
    }

    public Address getDeliveryAddressTo() {
        return _deliveryAddressTo;
    }

    public boolean getDontRegisterChanges() {
        return _dontRegisterChanges;
    }

    public int getDriverSortOrder() {
        return _driverSortOrder;
    }

}
