/*
 * Adapts a ShipmentAttachment to the changeable-item interface of ChangeableItemsList, supplying
 * its display name, shipment link and visibility. Many of the interface methods return fixed
 * answers such as zero ids, no options and no extra name, so only the name, shipment and
 * visibility vary between instances.
 */
package com.evvatro.driver.shipment;

import com.evvatro.driver.R;
import com.evvatro.driver.syncdata.DataContainer;
import com.evvatro.driver.syncdata.ShipmentAttachment;
import com.evvatro.driver.syncdata.ShipmentPackage;
import com.evvatro.driver.utility.Util;

import java.util.List;

/**
 * Handles shipment attachments.
 */
public class Attachment implements ChangeableItemsList.ChangeableItem<ShipmentAttachment> {
    /**
     * Left null by the no-argument constructor, so methods that read it need an instance built
     * with the two-argument constructor.
     */
    private ShipmentAttachment mAttachment;


    List<Object> mOptions;
    /**
     * Explicit display name; while it is null, getDisplayName falls back to the attachment's file
     * name.
     */
    private String mName = null;
    private boolean mIsVisible = true;
    private com.evvatro.driver.syncdata.Shipment mShipment = null;

    public Attachment() {

    }

    public Attachment(ShipmentAttachment Attachment, List<Object> options) {

        mAttachment = Attachment;
        mOptions = options;
    }
    /**
     * Reads the external id from the shipment linked to the attachment, so that link must already
     * be set, for example through setShipment.
     */
    public String getExternalId() {
        return mAttachment.getShipment().getSHI_ExternalId();
    }

    public String getExternalIdRequest(){
        return "";
    }

    public ShipmentAttachment getObject() {
        return mAttachment;
    }

    /**
     * Picks the name in order: the name set by setDisplayName, then the attachment's file name,
     * and finally the localized generic attachment label when the file name is empty.
     */
    public String getDisplayName() {
        String attachment = Util.getApplicationContext().getString(R.string.attachment);
        if (mName == null) {
            if (mAttachment.getDEA_Filename().equals("") ) {
                return attachment;
            } else {
                return mAttachment.getDEA_Filename();
            }
        } else {
            return mName;
        }
    }

    public void setDisplayName(String name) {
        mName = name;
    }

    public String getDisplayName(DataContainer d) {
        return getDisplayName();
    }

    public String getDisplayExtraName(DataContainer d) {
        return null;
    }
    /**
     * Returns a wrapper around a fresh, empty ShipmentAttachment with no options, no shipment and
     * no explicit name.
     */
    public Attachment newInstance() {
        final ShipmentPackage shipmentPackage = new ShipmentPackage();
        final ShipmentAttachment mAttachment = new ShipmentAttachment();
        shipmentPackage.setSPA_Quantity(1);
        return new Attachment(mAttachment, null);
    }


    public com.evvatro.driver.syncdata.Shipment getShipment() {
        return mShipment;
    }

    /**
     * Stores the shipment both here and on the wrapped attachment, so getShipment and
     * getExternalId refer to the same shipment.
     */
    public void setShipment(com.evvatro.driver.syncdata.Shipment shipment) {
        mShipment = shipment;
        mAttachment.setShipment(shipment);
    }

    public boolean isVisible() {
        return mIsVisible;
    }

    public void setVisible(boolean visible) {
        mIsVisible = visible;
    }

    /**
     * New attachments can be created from a shipment but not from a DataContainer.
     */
    public boolean canCreateNew(DataContainer dataContainer) {
        return false;
    }

    public boolean canCreateNew(com.evvatro.driver.syncdata.Shipment shipment) {
        return true;
    }

    public boolean getActive() {
        return true;
    }

    public int getAdrId() {
       return 0;
    }

    public int getDLBId() {
        return 0;
    }

    public List<Object> getOptionsList() {
        return null;
    }

    public boolean isNextOrderPickUp() {
        return false;
    }

    public boolean iIsNextOrderDelivery() {
        return false;
    }

    public int getXXX_Id() {
        return 0;
    }

    public int getSpaId() {
        return 0;
    }

    public int getSpiId() {
        return 0;
    }

}
