/*
 * Wraps one editable attribute of a ChangeableItem's underlying object and reaches it through
 * reflected getter and setter methods. An edit is first held as a pending value in mNewValue and
 * is written to the object only when setValue is called with TargetObject.Underlying. isChanged
 * compares the pending value with what the getter currently returns, or reports a completed write.
 * The shown name starts from a fixed name, can be replaced by a per-object name method, and is
 * then looked up in the settings by change element type. Properties sort by explicit order first,
 * then by name.
 */
package com.evvatro.driver.shipment;

import com.evvatro.driver.data.ObjectList;
import com.evvatro.driver.syncdata.DataContainer;
import com.evvatro.driver.syncdata.MaterialSitePriceCollectionCalculation;
import com.evvatro.driver.syncdata.Setting;
import com.evvatro.driver.syncdata.ShipmentChangeValue;
import com.evvatro.driver.syncdata.ShipmentPriceItem;
import com.evvatro.driver.syncdata.SyncBase;
import com.evvatro.driver.utility.Util;

import java.lang.reflect.Method;
import java.util.List;

public class ChangeableProperty implements Comparable<ChangeableProperty> {

    /**
     * Intermediate keeps the value as a pending edit in mNewValue; Underlying writes it straight
     * into the item's object through the setter.
     */
    public enum TargetObject {Underlying, Intermediate};

    private String mName;
    private ShipmentChangeValue.CET_ChangeElementType mCet;
    /**
     * Set after a successful write to the underlying object, or through setChanged, so isChanged
     * stays true even though no pending value remains.
     */
    private boolean hasChanged = false;
    private ChangeableItemsList.ChangeableItem<?> mChangeableItem;
    private List<Object> mOptionsList;
    private Object mNewValue;
    private Method mGetter;
    private Method mSetter;
    private Class<?> cls;
    private boolean mIsRequired = false;
    private Integer mOrder = null;
    private boolean mIsImage = false;
    private boolean mIsEnabled = true;
    private boolean mIsVisible = true;
    /**
     * Optional no-argument method invoked on the item's object; a non-empty String result replaces
     * mName in getName.
     */
    private Method mMethodPropertyName = null;
    private String mResourceId = "";
    private DataContainer mDataContainer;
    private ObjectList<Setting> mSettings;
    private int mMaxLength;

    public ChangeableProperty(String name, ChangeableItemsList.ChangeableItem<?> changeableItem
            , List<Object> optionsList,
                              ShipmentChangeValue.CET_ChangeElementType cet,
                              Method getter,
                              Method setter,
                              Class<?> cls,
                              Integer order,
                              boolean isImage,
                              boolean isEnabled,
                              boolean isRequired,
                              Method m,
                              DataContainer dataContainer,
                              String resourceId,
                              int maxLength)

    {
        mName = name;
        mCet = cet;
        mChangeableItem = changeableItem;
        mOptionsList = optionsList;
        mGetter = getter;
        mSetter = setter;
        this.cls = cls;
        // An order of 0 is stored as null, meaning no explicit order, so compareTo puts it after
        // ordered properties and falls back to the name among unordered ones.
        mOrder = order == 0 ? null : order;
        mIsImage = isImage;
        mIsEnabled = isEnabled;
        mIsRequired = isRequired;
        mMethodPropertyName = m;
        mDataContainer = dataContainer;
        // Settings are read once here, so dataContainer must be non-null when the property is
        // built.
        mSettings = mDataContainer.getSettings();
        mResourceId = resourceId;
        mMaxLength = maxLength;
    }

    public boolean isImage() { return mIsImage; }

    public boolean isEditable() {
        // An enabled property is always editable; a disabled one is still editable while the
        // item's id is 0.
        return (mIsEnabled || mChangeableItem.getXXX_Id() == 0);
    }

    public Class<?> getDataType() {
        return cls;
    }

    /**
     * Falls back to mName when the name method is absent, returns an empty string or fails; any
     * exception, including a null result reaching length(), is logged and the fixed name kept. The
     * chosen name is then passed as the fallback to the setting lookup for this change element
     * type.
     */
    public String getName() {
        String name = mName;
        if (mMethodPropertyName != null){
            try {
                String c1 = (String) mMethodPropertyName.invoke(mChangeableItem.getObject());
                if (c1.length() > 0) {
                    name = c1;
                }
            } catch (Exception e1) {
                Util.logError(e1);
            }
        }
        name = Setting.getString(Setting.AttributeName.ChangeElement.ofType(mCet), mSettings, name);
        return name;
    }

    /**
     * The object must be a ShipmentPriceItem with a shipment; any other type or a null shipment
     * throws, and 0 is returned instead.
     */
    public int getPLI_Id() {
        try {
            return ((ShipmentPriceItem) mChangeableItem.getObject()).getShipment().getSHI_PLI_Id();
        } catch (Exception e) {
            return 0;
        }
    }

    public int getPLI_Id_Parent() {
        try {
            return ((ShipmentPriceItem) mChangeableItem.getObject()).getShipment().getSHI_PLI_Id_Parent();
        } catch (Exception e) {
            return 0;
        }
    }

    public int getMaxLength() {
        return mMaxLength;
    }

    public Method getGetter() { return mGetter; }

    public Method getSetter() { return mSetter;  }

    public String getResourceId() { return mResourceId; }

    /**
     * A two-parameter getter receives the data container and the pending value, so it can format
     * the edit in progress; getValue passes null there instead. Getter failures are logged and
     * give null.
     */
    public Object getDisplayValue() {
        Object result = null;
        try {
            if (mGetter.getParameterTypes().length == 2) {
                result = mGetter.invoke(mChangeableItem.getObject(), mDataContainer, mNewValue);
            } else {
                result = mGetter.invoke(mChangeableItem.getObject());
            }
        } catch (Exception e) {
            Util.logError(e);
        }
        // An image property reports the marker "OK" whenever a value exists, not the image itself.
        if (isImage() && result != null) { return "OK"; }
        return result;
    }

    public List<MaterialSitePriceCollectionCalculation> getMaterialSitePriceCollectionCalculations() {
        return mDataContainer.getMaterialSitePriceCollectionCalculations();
    }

    public Object getValue() {
        Object result = null;
        try {
            if (mGetter.getParameterTypes().length == 2) {
                // Passing null as the pending value makes the getter report what the object holds
                // now, ignoring any unsaved edit.
                result = mGetter.invoke(mChangeableItem.getObject(), mDataContainer, null);
            } else {
                result = mGetter.invoke(mChangeableItem.getObject());
            }
        } catch (Exception e) {
            Util.logError(e);
        }
        if (isImage() && result != null) { return "OK"; }
        return result;
    }

    public Object getNewValue() {
        return mNewValue;
    }

    public void setValue(Object value) {
        setValue(value, TargetObject.Intermediate); //Standaard intermediate
    }

    public void setValue(Object value, TargetObject targetObject) {
        if (targetObject == TargetObject.Intermediate) { //Standaard intermediate
            // A value equal to the current one clears the pending edit, so isChanged falls back to
            // false for it.
            if (getValue() != null && getValue().equals(value)) {
                mNewValue = null;
            } else {
                if (value instanceof SyncBase) {
                    // A SyncBase value is kept as its XXX id, so the pending value is the id and
                    // not the record.
                    mNewValue = ((SyncBase) value).getXXX_Id();
                } else {
                    mNewValue = value;
                }
            }
        } else if (targetObject == TargetObject.Underlying) {
            try {
                // The object's field changes at once; if the setter throws, the error is logged
                // and hasChanged stays unchanged.
                mSetter.invoke(mChangeableItem.getObject(), value);
                hasChanged = true;
            } catch (Exception e) {
                Util.logError(e);
            }
        }
    }

    /**
     * A null pending value never counts as a change on its own. Example: current 5 and pending 5
     * gives false; current null and pending "x" gives true; current 5 and pending 7 gives true.
     */
    public boolean isChanged() {
        return hasChanged
                || (getValue() == null && mNewValue != null)
                || ((getValue() != null && mNewValue != null) && (!getValue().equals(mNewValue)));
    }

    public boolean isVisible() { return mIsVisible; }

    public void setVisible(boolean visible) {
        mIsVisible = visible;
    }

    public ShipmentChangeValue.CET_ChangeElementType getChangeType() {
        return mCet;
    }

    /**
     * Compares by order when both sides have one; a side with an order sorts before one without,
     * and two sides without an order compare by name.
     */
    @Override
    public int compareTo(ChangeableProperty o) {
        if (this.getOrder() != null && o.getOrder() != null) {
            return this.getOrder().compareTo(o.getOrder());
        } else if (this.getOrder() != null) {
            return -1;
        } else if (o.getOrder() != null) {
            return 1;
        } else {
            return this.getName().compareTo(o.getName());
        }
    }

    public Integer getOrder(){
        return mOrder;
    }

    public List<Object> getOptionsList() {
        return mOptionsList;
    }

    public void setRequired(boolean required) {
        mIsRequired = required;
    }

    public boolean isRequired() {
        return mIsRequired;
    }

    public ChangeableItemsList.ChangeableItem<?> getItem() {return mChangeableItem;}

    /**
     * Overrides the write flag directly; clearing it leaves isChanged depending only on the
     * pending value.
     */
    public void setChanged(boolean b) {
        hasChanged = b;
    }

    public boolean hasValue() {
        return getValue() != null;
    }
}
