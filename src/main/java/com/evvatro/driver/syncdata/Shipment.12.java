package com.evvatro.driver.syncdata;
import android.os.Parcelable;

import com.evvatro.driver.Annotations;
import com.evvatro.driver.ScannerListFragment;
import com.evvatro.driver.data.ObjectListWithParent;
import com.evvatro.driver.utility.Util;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class Shipment extends SyncBase implements Parcelable {

    private int _SHI_ADR_Id_From;
    private int _SHI_ADR_Id_To;
    private int _SHI_ADR_Id_DeliveryFrom;
    private int _SHI_ADR_Id_DeliveryTo;
    private String _SHI_ConsignmentExternalId = "";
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
     * The getter and setter are named by strings, so renaming those methods is not checked by the
     * compiler. "none" is given here as the setter name for the package list.
     */
    @Annotations.ChangeableProperty(nameSettingName = "SHI_Packages", getterMethodName = "getShipmentPackage", setterMethodName = "none", resourceId = "packages", order = 109)
    private ObjectListWithParent<ShipmentPackage, Shipment> _shipmentPackage;
    private ObjectListWithParent<ShipmentPriceItem, Shipment> _shipmentPriceItem;
    private ObjectListWithParent<ShipmentArticle, Shipment> _shipmentArticle;
    private ObjectListWithParent<ShipmentProject, Shipment> _shipmentProject;
    private ObjectListWithParent<ShipmentAttachment, Shipment> _shipmentAttachment;
    private ObjectListWithParent<ContainerItem, Shipment> _containerItem;
    private ObjectListWithParent<LooseItem, Shipment> _looseItem;
    private ObjectListWithParent<Lock, Shipment> _Lock;
    @Annotations.ChangeableProperty(nameSettingName = "SHI_ReceiverReference", resourceId = "receiver", order = 104, getterMethodName = "getAddressToAddrLine1", setterMethodName = "setAddressToAddrLine1", maxLength = 50, ChangeType = ShipmentChangeValue.CET_ChangeElementType.ADR_AddrLine1)
    private Address _addressTo;
    @Annotations.ChangeableProperty(nameSettingName = "SHI_SenderReference", resourceId = "sender", order = 103, getterMethodName = "getAddressFromAddrLine1", setterMethodName = "setAddressFromAddrLine1", maxLength = 50, ChangeType = ShipmentChangeValue.CET_ChangeElementType.ADR_AddrLine1)
    private Address _addressFrom;
    private Address _deliveryAddressTo;
    private Address _deliveryAddressFrom;
    private DataContainer dataContainer;

    private int _scannedPodPackages;
    private boolean _SAS_Revoked;

    /**
     * Returns the child object a row of table data belongs to. If this shipment already holds one
     * with the row's key, that object is returned and td is marked as existing. Otherwise a new
     * object is built with the row's identity and td is marked as not existing. New children are
     * not added to any list here. Returns null for a table not listed below, and for an address
     * whose id matches none of the four address ids.
     */
    @Override
    protected SyncBase deserializeV2GetOrCreateChildObject(TableData td, int offId, int acdId) {
        switch (td.getTable()) {
            case Address:
                // An address id of 0 is not compared with the stored ids. The extra data says
                // whether the row is the From or the To address. Any other extra data falls
                // through to null.
                if (td.getKey().getXXX_Id() == 0) {
                    if (td.getExtraData() == Address.AddressType.From.ordinal()) {
                        if (_addressFrom != null) {
                            td.setExists(true);
                            return _addressFrom;
                        }

                        td.setExists(true);
                        _addressFrom = new Address();
                        _addressFrom.setIdentityFromKey(td.getKey());
                        _addressFrom.setADR_ACD_OFF_Id(offId);
                        _addressFrom.setADR_ACD_Id(acdId);
                        // With no id to compare, the delivery From address is the same object as
                        // the From address, so an edit through either field shows in both.
                        _deliveryAddressFrom = _addressFrom;
                        return _addressFrom;
                    }
                    if (td.getExtraData() == Address.AddressType.To.ordinal()) {
                        if (_addressTo != null) {
                            td.setExists(true);
                            return _addressTo;
                        }

                        td.setExists(false);
                        _addressTo = new Address();
                        _addressTo.setIdentityFromKey(td.getKey());
                        _addressTo.setADR_ACD_OFF_Id(offId);
                        _addressTo.setADR_ACD_Id(acdId);
                        // Same sharing as for From: the delivery To address becomes this very
                        // instance.
                        _deliveryAddressTo = _addressTo;
                        return _addressTo;
                    }
                } else if (td.getKey().getXXX_Id() == getSHI_ADR_Id_From()) {

                    if (_addressFrom != null) {
                        td.setExists(true);
                        return _addressFrom;
                    }

                    td.setExists(false);
                    _addressFrom = new Address();
                    _addressFrom.setIdentityFromKey(td.getKey());
                    _addressFrom.setADR_ACD_OFF_Id(offId);
                    _addressFrom.setADR_ACD_Id(acdId);
                    // The delivery address shares this instance only when the two stored ids are
                    // equal. Otherwise it gets its own object in a later call.
                    if (_SHI_ADR_Id_From == _SHI_ADR_Id_DeliveryFrom)
                        _deliveryAddressFrom = _addressFrom;

                    return _addressFrom;
                } else if (td.getKey().getXXX_Id() == getSHI_ADR_Id_To()) {
                    if (_addressTo != null) {
                        td.setExists(true);
                        return _addressTo;
                    }

                    td.setExists(false);
                    _addressTo = new Address();
                    _addressTo.setIdentityFromKey(td.getKey());
                    _addressTo.setADR_ACD_OFF_Id(offId);
                    _addressTo.setADR_ACD_Id(acdId);
                    if (_SHI_ADR_Id_To == _SHI_ADR_Id_DeliveryTo)
                        _deliveryAddressTo = _addressTo;

                    return _addressTo;
                } else if (td.getKey().getXXX_Id() == getSHI_ADR_Id_DeliveryFrom()) {
                    if ((td.getKey().getXXX_Id() == getSHI_ADR_Id_From()) && (_deliveryAddressFrom != null)) {
                        td.setExists(true);
                        return _deliveryAddressFrom;
                    }

                    // Every call that reaches this point builds a new object and replaces whatever
                    // _deliveryAddressFrom held before.
                    td.setExists(false);
                    _deliveryAddressFrom = new Address();
                    _deliveryAddressFrom.setIdentityFromKey(td.getKey());
                    _deliveryAddressFrom.setADR_ACD_OFF_Id(offId);
                    _deliveryAddressFrom.setADR_ACD_Id(acdId);
                    return _deliveryAddressFrom;
                } else if (td.getKey().getXXX_Id() == getSHI_ADR_Id_DeliveryTo()) {
                    if ((td.getKey().getXXX_Id() == getSHI_ADR_Id_To()) && (_deliveryAddressTo != null)) {
                        td.setExists(true);
                        return _deliveryAddressTo;
                    }

                    // Every call that reaches this point builds a new object and replaces whatever
                    // _deliveryAddressTo held before.
                    td.setExists(false);
                    _deliveryAddressTo = new Address();
                    _deliveryAddressTo.setIdentityFromKey(td.getKey());
                    _deliveryAddressTo.setADR_ACD_OFF_Id(offId);
                    _deliveryAddressTo.setADR_ACD_Id(acdId);
                    return _deliveryAddressTo;
                }
                break;
            case ShipmentPodType:
                // The child cases below follow one pattern: look the key up in the matching list,
                // reuse the object if found, otherwise build a detached one. Only some types also
                // get the office and ACD ids, and only when newly built.
                if (_shipmentPodType.contains(fromKey(td.getKey()))) {
                    td.setExists(true);
                    return _shipmentPodType.get(td.getKey());
                } else {
                    td.setExists(false);
                    ShipmentPodType shipmentPodType = new ShipmentPodType();
                    shipmentPodType.setIdentityFromKey(td.getKey());

                    return shipmentPodType;
                }
            case ShipmentPodSuggestion:
                if (_shipmentPodSuggestion.contains(fromKey(td.getKey()))) {
                    td.setExists(true);
                    return _shipmentPodSuggestion.get(td.getKey());
                } else {
                    td.setExists(false);
                    ShipmentPodSuggestion shipmentPodSuggestion = new ShipmentPodSuggestion();
                    shipmentPodSuggestion.setIdentityFromKey(td.getKey());
                    return shipmentPodSuggestion;
                }
            case ShipmentPod:
                if (_shipmentPod.contains(fromKey(td.getKey()))) {
                    td.setExists(true);
                    ShipmentPod shipmentPod = _shipmentPod.get(td.getKey());
                    // An existing POD has its pending changes cleared before it is reused, so the
                    // incoming row is applied to a clean object. Other existing children are
                    // returned as they are.
                    shipmentPod.clearChanges(TypeOfClearChanges.Default, true);
                    return shipmentPod;
                } else {
                    td.setExists(false);
                    ShipmentPod shipmentPod = new ShipmentPod();
                    shipmentPod.setIdentityFromKey(td.getKey());
                    shipmentPod.setSHP_ACD_OFF_Id(offId);
                    shipmentPod.setSHP_ACD_Id(acdId);
                    return shipmentPod;
                }
            case ShipmentQuery:
                if (_shipmentQuery.contains(fromKey(td.getKey()))) {
                    td.setExists(true);
                    return _shipmentQuery.get(td.getKey());
                } else {
                    td.setExists(false);
                    ShipmentQuery shipmentQuery = new ShipmentQuery();
                    shipmentQuery.setIdentityFromKey(td.getKey());
                    return shipmentQuery;
                }
            case ShipmentAddServiceType:
                if (_shipmentAddServiceType.contains(fromKey(td.getKey()))) {
                    td.setExists(true);
                    return _shipmentAddServiceType.get(td.getKey());
                } else {
                    td.setExists(false);
                    ShipmentAddServiceType shipmentAddServiceType = new ShipmentAddServiceType();
                    shipmentAddServiceType.setIdentityFromKey(td.getKey());

                    return shipmentAddServiceType;
                }
            case ShipmentAddService:
                if (_shipmentAddService.contains(fromKey(td.getKey()))) {
                    td.setExists(true);
                    return _shipmentAddService.get(td.getKey());
                } else {
                    td.setExists(false);
                    ShipmentAddService shipmentAddService = new ShipmentAddService();
                    shipmentAddService.setIdentityFromKey(td.getKey());
                    shipmentAddService.setSHA_ACD_OFF_Id(offId);
                    shipmentAddService.setSHA_ACD_Id(acdId);
                    return shipmentAddService;
                }
            case ShipmentDamage:
                if (_shipmentDamage.contains(fromKey(td.getKey()))) {
                    td.setExists(true);
                    return _shipmentDamage.get(td.getKey());
                } else {
                    td.setExists(false);
                    ShipmentDamage shipmentDamage = new ShipmentDamage();
                    shipmentDamage.setIdentityFromKey(td.getKey());
                    shipmentDamage.setSDA_ACD_OFF_Id(offId);
                    shipmentDamage.setSDA_ACD_Id(acdId);
                    return shipmentDamage;
                }
            case ShipmentStatus:
                if (_shipmentStatus.contains(fromKey(td.getKey()))) {
                    td.setExists(true);
                    return _shipmentStatus.get(td.getKey());
                } else {
                    td.setExists(false);
                    ShipmentStatus shipmentStatus = new ShipmentStatus();
                    shipmentStatus.setIdentityFromKey(td.getKey());
                    return shipmentStatus;
                }
            case ShipmentStatusLog:
                if (_shipmentStatusLog.contains(fromKey(td.getKey()))) {
                    td.setExists(true);
                    return _shipmentStatusLog.get(td.getKey());
                } else {
                    td.setExists(false);
                    ShipmentStatusLog shipmentStatusLog = new ShipmentStatusLog();
                    shipmentStatusLog.setIdentityFromKey(td.getKey());
                    shipmentStatusLog.setSSL_ACD_OFF_Id(offId);
                    shipmentStatusLog.setSSL_ACD_Id(acdId);
                    return shipmentStatusLog;
                }
            case ShipmentChange:
                if (_shipmentChange.contains(fromKey(td.getKey()))) {
                    td.setExists(true);
                    return _shipmentChange.get(td.getKey());
                } else {
                    td.setExists(false);
                    ShipmentChange shipmentChange = new ShipmentChange();
                    shipmentChange.setIdentityFromKey(td.getKey());
                    shipmentChange.setSCH_ACD_OFF_Id(offId);
                    shipmentChange.setSCH_ACD_Id(acdId);
                    return shipmentChange;
                }
            case ShipmentPackage:
                if (_shipmentPackage.contains(fromKey(td.getKey()))) {
                    td.setExists(true);
                    return _shipmentPackage.get(td.getKey());
                } else {
                    td.setExists(false);
                    ShipmentPackage shipmentPackage = new ShipmentPackage();
                    shipmentPackage.setIdentityFromKey(td.getKey());
                    shipmentPackage.setSPA_ACD_OFF_Id(offId);
                    shipmentPackage.setSPA_ACD_Id(acdId);
                    return shipmentPackage;
                }
            case ShipmentArticle:
                if (_shipmentArticle.contains(fromKey(td.getKey()))) {
                    td.setExists(true);
                    return _shipmentArticle.get(td.getKey());
                } else {
                    td.setExists(false);
                    ShipmentArticle shipmentArticle = new ShipmentArticle();
                    shipmentArticle.setIdentityFromKey(td.getKey());
                    return shipmentArticle;
                }
            case ShipmentPriceItem:
                if (_shipmentPriceItem.contains(fromKey(td.getKey()))) {
                    td.setExists(true);
                    return _shipmentPriceItem.get(td.getKey());
                } else {
                    td.setExists(false);
                    ShipmentPriceItem shipmentPriceItem = new ShipmentPriceItem();
                    shipmentPriceItem.setIdentityFromKey(td.getKey());
                    shipmentPriceItem.setSPI_ACD_OFF_Id(offId);
                    shipmentPriceItem.setSPI_ACD_Id(acdId);
                    return shipmentPriceItem;
                }
            case ShipmentProject:
                if (_shipmentProject.contains(fromKey(td.getKey()))) {
                    td.setExists(true);
                    return _shipmentProject.get(td.getKey());
                } else {
                    td.setExists(false);
                    ShipmentProject shipmentProject = new ShipmentProject();
                    shipmentProject.setIdentityFromKey(td.getKey());
                    return shipmentProject;
                }
            case Attachment:
                if (_shipmentAttachment.contains(fromKey(td.getKey()))) {
                    td.setExists(true);
                    return _shipmentAttachment.get(td.getKey());
                } else {
                    td.setExists(false);
                    ShipmentAttachment shipmentAttachment = new ShipmentAttachment();
                    shipmentAttachment.setIdentityFromKey(td.getKey());
                    return shipmentAttachment;
                }
            case ContainerItem:
                if (_containerItem.contains(fromKey(td.getKey()))) {
                    td.setExists(true);
                    return _containerItem.get(td.getKey());
                } else {
                    td.setExists(false);
                    ContainerItem containerItem = new ContainerItem();
                    containerItem.setIdentityFromKey(td.getKey());
                    return containerItem;
                }
            case LooseItem:
                if (_looseItem.contains(fromKey(td.getKey()))) {
                    td.setExists(true);
                    return _looseItem.get(td.getKey());
                } else {
                    td.setExists(false);
                    LooseItem looseItem = new LooseItem();
                    looseItem.setIdentityFromKey(td.getKey());
                    return looseItem;
                }
            case Lock:
                if (_Lock.contains(fromKey(td.getKey()))) {
                    td.setExists(true);
                    return _Lock.get(td.getKey());
                } else {
                    td.setExists(false);
                    Lock Lock = new Lock();
                    Lock.setIdentityFromKey(td.getKey());
                    return Lock;
                }
        }

        return null;
    }


    /**
     * True when the shipment may be dropped: it must be old for the given date and have all data
     * transferred, and it must also be revoked or have a completed current status. A null current
     * status with no revocation keeps it.
     */
    public boolean dailyCleanup(Date date) {
        if (isOld(date) && allDataTransferred()) {
            if (_SAS_Revoked)
                return true;
            if (this.getCurrentStatus() != null && this.getCurrentStatus().getSHS_Completed())
                return true;
        }
        return false;
    }

    /**
     * An empty external id means the shipment is not part of a consignment.
     */
    public boolean isConsignmentChild() {
        return !_SHI_ConsignmentExternalId.equals("");
    }

    /**
     * Falls back to the order date when no shipment date is set. Only the date parts are compared,
     * so a shipment later on the same day is not future. A shipment dated the 5th checked on the
     * 4th is future; checked on the 5th it is not.
     */
    public boolean isFuture(Date date) {
        Date shipmentDate = getSHI_ShipmentDate();
        if (Util.isNullDate(shipmentDate)) {
            shipmentDate = getSHI_OrderDate();
        }
        if (Util.getDatePart(shipmentDate).after(Util.getDatePart(date)))
            return true;
        else
            return false;
    }

    /**
     * Returns the first default that is not revoked, in list order, or null if there is none.
     */
    public ShipmentPodType getDefaultShipmentPodType() {
        for (ShipmentPodType spt : getShipmentPodType()) {
            if (!spt.getSPT_Revoked() && spt.getSPT_Default()) {
                return spt;
            }
        }
        return null;
    }

    /**
     * A query counts only if the status has queries enabled and the query is asked at that stage:
     * pickup queries on pickup statuses, delivery queries on delivery statuses. One matching query
     * is enough.
     */
    public boolean hasQueriesToAnswer(ShipmentStatus ss) {
        boolean onPickup;
        boolean onDelivery;

        for (ShipmentQuery sq : getShipmentQuery()) {
            // These two flags depend only on the status and are the same on every pass.
            boolean inPickup = ss.getSHS_Pickup() && ss.getSHS_QueryEnabled();
            boolean inDelivery = ss.getSHS_Delivery() && ss.getSHS_QueryEnabled();

            onPickup = sq.getSHQ_AskOnPickup() && inPickup;
            onDelivery = sq.getSHQ_AskOnDelivery() && inDelivery;

            if (onPickup || onDelivery)
                return true;
        }

        return false;
    }

    /**
     * Pickup and Departure scans select queries asked on pickup. Arrival and Delivery scans select
     * those asked on delivery. Any other direction yields an empty list. The result holds query
     * ids and is never null.
     */
    public List<Integer> hasQueriesToAnswerScan(ScannerListFragment.ScanDirection scanDirectionType) {
        List<Integer> sqFilterList = new ArrayList<>();
        boolean onPickup;
        boolean onDelivery;
        boolean inPickup = scanDirectionType == ScannerListFragment.ScanDirection.Pickup
                || scanDirectionType == ScannerListFragment.ScanDirection.Departure;
        boolean inDelivery = scanDirectionType == ScannerListFragment.ScanDirection.Arrival
                || scanDirectionType == ScannerListFragment.ScanDirection.Delivery;

        for (ShipmentQuery sq : getShipmentQuery()) {
            onPickup = sq.getSHQ_AskOnPickup() && inPickup;
            onDelivery = sq.getSHQ_AskOnDelivery() && inDelivery;

            if (onPickup || onDelivery)
                sqFilterList.add(sq.getSHQ_Id());
        }

        return sqFilterList;
    }

    private int getAddServiceCount() {
        int serviceCount = 0;
        for (ShipmentAddService service : _shipmentAddService) {
            if (service.getSHA_Active()) {
                if (!service.getSHA_SCA_Rejected(dataContainer)) {
                    serviceCount++;
                }
            }
        }
        return serviceCount;
    }

    /**
     * Sums package quantities, skipping revoked, abandoned and rejected packages. A package with
     * no quantity counts as 1. Quantities 3 and null plus a revoked 5 give 4.
     */
    private int getPackageCount() {
        int packages = 0;
        for (ShipmentPackage sp : _shipmentPackage) {
            if (!sp.getSPA_Revoked() && !sp.getSPA_Abandoned() && !sp.getSPA_SCA_Rejected(dataContainer)) {
                if (sp != null && sp.getSPA_Quantity() != null)
                    packages += sp.getSPA_Quantity().intValue();
                else
                    packages += 1;
            }
        }

        return packages;
    }

    /**
     * Always starts again from 0, so a null or empty list leaves the count at 0. An id with no
     * matching package adds nothing.
     */
    public void setScannedPodPackageCount(List<Integer> spaIds) {
        _scannedPodPackages = 0;
        if (spaIds != null && spaIds.size() > 0) {
            for (int spaId : spaIds) {
                ShipmentPackage shipmentPackage = getShipmentPackage(spaId);
                _scannedPodPackages = _scannedPodPackages + ((shipmentPackage == null) ? 0 : shipmentPackage._SPA_Quantity.intValue());
            }
        }
    }

    /**
     * Empty string when there are no countable packages. "5" when none have been scanned. "2 / 5"
     * when 2 of 5 have been scanned.
     */
    private String getPodPackageCount() {
        String podPackageCount = "";
        int packageCount = getPackageCount();
        if (packageCount > 0) {
            if (_scannedPodPackages > 0)
                podPackageCount = _scannedPodPackages + " / " + packageCount;
            else
                podPackageCount = String.valueOf(packageCount);
        }

        return podPackageCount;
    }

    /**
     * Only active damages of a type shown on mobile that are not rejected are counted.
     */
    private int getDamageCount() {
        int damages = 0;
        for (ShipmentDamage sd : _shipmentDamage) {
            if (sd.getSDA_Active() && sd.getSDA_DDT_AvailableInMobile()) {
                if (!sd.getSPI_SDA_Rejected(dataContainer)) {
                    damages += 1;
                }
            }
        }

        return damages;
    }

    private int getPriceItemCount() {
        int pricing = 0;
        for (ShipmentPriceItem spi : _shipmentPriceItem) {
            if (spi.getSPI_Active() && !spi.getSPI_SCA_Rejected(dataContainer)) {
                pricing += 1;
            }
        }
        return pricing;
    }

    /**
     * Every POD counts, with no revoked or rejected filter.
     */
    private int getPODCount() {
        int podCount = 0;
        for (ShipmentPod pod : _shipmentPod) {
            podCount += 1;
        }
        return podCount;
    }

    /**
     * Revoked attachments are left out.
     */
    private int getAttatchmentCount() {
        int attachments = 0;
        for (ShipmentAttachment att : _shipmentAttachment) {
            if (!att.getDEA_Revoked()) {
                attachments += 1;
            }
        }
        return attachments;
    }

    /**
     * Counts items whose container is active and which are not revoked themselves.
     */
    private int getContainerItemCount() {
        int container = 0;
        for (ContainerItem ci : _containerItem) {
            if (ci.getCON_Active() && !ci.getCOI_Revoked()) {
                container += 1;
            }
        }
        return container;
    }

    /**
     * Revoked and rejected loose items are left out.
     */
    private int getLooseItemCount() {
        int looseItems = 0;
        for (LooseItem li : _looseItem) {
            if (!li.getRevoked() && !li.getDLB_SCA_Rejected(dataContainer))
                looseItems += 1;

        }
        return looseItems;
    }

    /**
     * Revoked locks are left out.
     */
    private int getLockCount() {
        int locks = 0;
        for (Lock lo : _Lock) {
            if (!lo.getRevoked()) {
                locks += 1;
            }
        }
        return locks;
    }
}
