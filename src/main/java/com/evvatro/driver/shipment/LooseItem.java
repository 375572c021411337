/*
 * Adapts a syncdata LooseItem record to ChangeableItem, using its DLB id for both getXXX_Id and
 * getDLBId and its item name as display name unless overridden. Two flags given at construction
 * report whether the next order is a pickup or a delivery. The extra name shows the first address
 * lines of the assigned shipment's from and to addresses. Both canCreateNew overloads return
 * false, so the editor never offers to create one, although newInstance can still build a blank
 * record.
 */
package com.evvatro.driver.shipment;

import com.evvatro.driver.R;
import com.evvatro.driver.syncdata.DataContainer;
import com.evvatro.driver.utility.Util;

import java.util.List;

public class LooseItem implements ChangeableItemsList.ChangeableItem<com.evvatro.driver.syncdata.LooseItem> {
    private com.evvatro.driver.syncdata.Shipment mShipment = null;
    private String mName = null;
    private boolean mIsVisible = true;
    private boolean mNextStatusPickup;
    private boolean mNextStatusDelivery;

    private com.evvatro.driver.syncdata.LooseItem mLit;

    List<Object> mOptions;

    /**
     * Leaves mLit null, so every method that reads the record needs an instance built with the
     * other constructor.
     */
    @SuppressWarnings("unused")
    public LooseItem() {
    }

    public LooseItem(com.evvatro.driver.syncdata.LooseItem lit, List<Object> options, boolean iNextOrderPickup, boolean iNextOrderDelivery) {
        mLit = lit;
        mOptions = options;
        mNextStatusPickup = iNextOrderPickup;
        mNextStatusDelivery = iNextOrderDelivery;
    }

    @Override
    public com.evvatro.driver.syncdata.Shipment getShipment() {
        return mShipment;
    }

    @Override
    public void setShipment(com.evvatro.driver.syncdata.Shipment shipment) {
        mShipment = shipment;
        // Keeps the wrapper and the wrapped record on the same shipment.
        mLit.setShipment(shipment);
    }

    @Override
    public int getXXX_Id() {
        return mLit.getDLB_Id();
    }

    @Override
    public int getDLBId() {
        return mLit.getDLB_Id();
    }

    @Override
    public String getExternalId() {
        return mLit.getDLB_ExternalId();
    }

    @Override
    public String getExternalIdRequest() {
        return "";
    }

    @Override
    public boolean getActive() {
        return mLit.getDLB_Active();
    }

    @Override
    public com.evvatro.driver.syncdata.LooseItem getObject() {
        return mLit;
    }

    @Override
    public String getDisplayName() {
        if (mName == null) {
            return mLit.getLIT_Name();
        }
        return mName;
    }

    @Override
    public String getDisplayName(DataContainer dataContainer) {
        return getDisplayName();
    }

    @Override
    public String getDisplayExtraName(DataContainer dataContainer) {
        String extraInfo = "";
        // Stays empty until setShipment has been called; both addresses must be present, shown as
        // the localized from and to labels each followed by the first address line.
        if (mShipment != null) {
            extraInfo = Util.getApplicationContext().getString(R.string.from) + ": " +
                    mShipment.getAddressFrom().getADR_AddrLine1() +
                    " " + Util.getApplicationContext().getString(R.string.to) + ": " +
                    mShipment.getAddressTo().getADR_AddrLine1();
        }
        return extraInfo;
    }

    @Override
    public void setDisplayName(String name) {
        mName = name;
    }

    @Override
    public int getSpiId() {
        return 0;
    }

    @Override
    public int getSpaId() {
        return 0;
    }

    @Override
    public List<Object> getOptionsList() {
        return mOptions;
    }

    @Override
    public LooseItem newInstance() {
        // A new loose item starts active with zero starting and ending quantities, no options and
        // both next-order flags false.
        com.evvatro.driver.syncdata.LooseItem li = new com.evvatro.driver.syncdata.LooseItem();
        li.setDLB_StartingQuantity(0);
        li.setDLB_EndingQuantity(0);
        li.setDLB_Active(true);
        return new LooseItem(li, null, false, false);
    }

    @Override
    public boolean isVisible() { return mIsVisible; }

    @Override
    public void setVisible(boolean visible) {
        mIsVisible = visible;
    }

    @Override
    public boolean isNextOrderPickUp() {
        return mNextStatusPickup;
    }

    @Override
    public boolean iIsNextOrderDelivery() {
        return mNextStatusDelivery;
    }

    @Override
    public boolean canCreateNew(DataContainer dataContainer) {
        return false;
    }

    @Override
    public boolean canCreateNew(com.evvatro.driver.syncdata.Shipment shipment) {
        return false;
    }

    @Override
    public int getAdrId() {
        return 0;
    }
}
