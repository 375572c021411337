/*
 * Adapts an ObjectListWithParent to the ChangeableItem interface so that a whole list can stand in
 * a collection of changeable items. Real state is limited to the wrapped list, the options passed
 * in, a display name, a visibility flag and a shipment reference. Every identifier, external-id
 * and next-order query returns a fixed value, and so do the create and active checks.
 */
package com.evvatro.driver.shipment;

import com.evvatro.driver.data.ObjectListWithParent;
import com.evvatro.driver.syncdata.DataContainer;
import com.evvatro.driver.syncdata.SyncBase;

import java.util.List;

/**
 * Wraps an ObjectListWithParent as a changeable item.
 */
public class ListOfObjects<T> implements ChangeableItemsList.ChangeableItem<ObjectListWithParent<T, ? extends SyncBase>> {
    /**
     * Held exactly as handed to the constructor. Nothing in this class copies or changes it.
     */
    List<Object> mOptions;

    private String mName = null;
    private boolean mIsVisible = true;

    private com.evvatro.driver.syncdata.Shipment mShipment = null;

    private ObjectListWithParent<T, ? extends SyncBase> mList;

    /**
     * Neither argument is checked. Until the setters run, the name is null, the item is visible
     * and no shipment is attached.
     */
    public ListOfObjects(ObjectListWithParent<T, ? extends SyncBase> list, List<Object> options) {
        mList = list;
        mOptions = options;
    }

    /**
     * Ignores the container and uses the no-argument form, so both overloads give the same text.
     */
    public String getDisplayName(DataContainer bc) {
        return getDisplayName();
    }

    public String getDisplayExtraName(DataContainer bc) {
        return "";
    }

    /**
     * This overload and the DataContainer one both return false, so no new entry can be created
     * from this item.
     */
    public boolean canCreateNew(com.evvatro.driver.syncdata.Shipment s) {
        return false;
    }

    public boolean canCreateNew(DataContainer bc) {
        return false;
    }

    public boolean isVisible() {
        return mIsVisible;
    }

    public void setVisible(boolean isVisible) {
        mIsVisible = isVisible;
    }

    /**
     * Returns the same list instance the constructor received.
     */
    public ObjectListWithParent<T, ? extends SyncBase> getObject() {
        return mList;
    }

    public String getExternalIdRequest() {
        return "";
    }

    public String getExternalId() {
        return "";
    }

    public int getDLBId() {
        return 0;
    }

    public int getXXX_Id() {
        return 0;
    }

    public int getSpiId() {
        return 0;
    }

    public int getAdrId() {
        return 0;
    }

    public int getSpaId() {
        return 0;
    }

    public boolean isNextOrderPickUp() {
        return false;
    }

    public boolean iIsNextOrderDelivery() {
        return false;
    }

    public boolean getActive() {
        return true;
    }

    @Override
    public String getDisplayName() {
        // A null name, including before any setDisplayName call, comes back as an empty string, so
        // callers need no null check.
        return mName != null ? mName : "";
    }

    @Override
    public void setDisplayName(String name) {
        mName = name;
    }

    @Override
    public com.evvatro.driver.syncdata.Shipment getShipment() {
        return mShipment;
    }

    @Override
    public void setShipment(com.evvatro.driver.syncdata.Shipment shipment) {
        mShipment = shipment;
    }

    public List<Object> getOptionsList() {
        return null;
    }

    @Override
    public ListOfObjects<T> newInstance() {
        return null;
    }
}
