/*
 * Adapts a ShipmentDamage record to the ChangeableItem interface so the generic change lists can
 * show and edit damages. Its ids come from the damage id, and its plain display name is an
 * override set through setDisplayName or else the record's damage name. The data-container variant
 * builds a label from the damage type, event and reason found by id, gated by permission settings,
 * and attaches each found record to the ShipmentDamage while doing so. Members about pickup,
 * delivery, addresses and packages return fixed defaults.
 */
package com.evvatro.driver.shipment;

import com.evvatro.driver.syncdata.DamageEvent;
import com.evvatro.driver.syncdata.DamageReason;
import com.evvatro.driver.syncdata.DataContainer;
import com.evvatro.driver.syncdata.DefaultDamageType;
import com.evvatro.driver.syncdata.Setting;
import com.evvatro.driver.syncdata.ShipmentDamage;

import java.util.List;

public class Damage implements ChangeableItemsList.ChangeableItem<ShipmentDamage> {
    private String mName = null;
    private boolean mIsVisible = true;
    private com.evvatro.driver.syncdata.Shipment mShipment = null;

    private ShipmentDamage mSda;

    List<Object> mOptions;

    public Damage() {
        super();
    }

    public Damage(ShipmentDamage sda, List<Object> options) {
        mSda = sda;
        mOptions = options;
    }

    @Override
    public int getSpiId() {
        // Both getSpiId and getXXX_Id return the damage id.
        return mSda.getSDA_Id();
    }

    @Override
    public int getXXX_Id() {
        return mSda.getSDA_Id();
    }

    @Override
    public String getExternalId() {
        return mSda.getSDA_ExternalId();
    }

    @Override
    public String getExternalIdRequest() {
        return "";
    }

    @Override
    public boolean getActive() {
        return mSda.getSDA_Active();
    }

    @Override
    public String getDisplayName() {
        if (mName == null) {
            return mSda.getDamageName();
        }
        return mName;
    }

    @Override
    public String getDisplayName(DataContainer dataContainer) {
        // Example: type "Dent", event "Loading" and reason "Forklift" with both permissions on
        // gives "Dent - Loading - Forklift". With no matching type the label starts empty, giving
        // " - Loading" when only an event matches.
        String displayName ="";
        for(DefaultDamageType defaultDamageType : dataContainer.getDefaultDamageTypes()){
            if(defaultDamageType.getDDT_Id() == mSda.getSDA_DDT_Id()){
                // Building the label also sets the matched type, event and reason on the record
                // itself.
                mSda.setDamageType(defaultDamageType);
                displayName = defaultDamageType.getDDT_Name();
            }
        }
        // The reason is only looked up inside this branch, so turning off the event permission
        // drops the reason too; both settings are read with true as the default.
        if(Setting.getBoolean("DAM_DAE_IdPermission", dataContainer.getSettings(), true)){
            for(DamageEvent damageEvent : dataContainer.getDamageEvents()){
                if(damageEvent.getDAE_Id() == mSda.getSDA_DAE_Id()){
                    mSda.setDamageEvent(damageEvent);
                    displayName+= " - " + damageEvent.getDAE_Name();
                }
            }
            if(Setting.getBoolean("DAM_DAR_IdPermission", dataContainer.getSettings(), true)){
                for(DamageReason damageReason : dataContainer.getDamageReasons()){
                    if(damageReason.getDAR_Id() == mSda.getSDA_DAR_Id()){
                        mSda.setDamageReason(damageReason);
                        displayName+= " - " + damageReason.getDAR_Name();
                    }
                }
            }
        }
        return displayName;
    }

    @Override
    public void setDisplayName(String name) {
        mName = name;
    }

    @Override
    public ShipmentDamage getObject() {
        return mSda;
    }

    @Override
    public List<Object> getOptionsList() {
        return mOptions;
    }

    @Override
    public Damage newInstance() {
        // New damages start active with no options list; the shipment is attached later through
        // setShipment.
        ShipmentDamage sda = new ShipmentDamage();
        sda.setSDA_Active(true);
        return new Damage(sda, null);
    }

    @Override
    public com.evvatro.driver.syncdata.Shipment getShipment() {
        return mShipment;
    }

    @Override
    public void setShipment(com.evvatro.driver.syncdata.Shipment shipment) {
        mShipment = shipment;
        // Keeps the wrapper and the wrapped record on the same shipment.
        mSda.setShipment(shipment);
    }

    @Override
    public boolean canCreateNew(DataContainer dataContainer) {
        // A new damage may be created only if at least one default damage type is active; an empty
        // type list gives false.
        for(DefaultDamageType defaultDamageType : dataContainer.getDefaultDamageTypes() ) {
            if (defaultDamageType.getDDT_Active()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isVisible() { return mIsVisible; }

    @Override
    public void setVisible(boolean visible) {
        mIsVisible = visible;
    }

    @Override
    public String getDisplayExtraName(DataContainer dataContainer) {
        String extraInfo = "";

        // The comment is shown only when DAM_CommentPermission allows it, read with true as the
        // default; otherwise the extra text is empty.
        if(Setting.getBoolean("DAM_CommentPermission", dataContainer.getSettings(), true)){
            extraInfo = mSda.getSDA_Comment();
        }
        return extraInfo;
    }

    @Override
    public boolean isNextOrderPickUp() {
        return false;
    }

    @Override
    public boolean iIsNextOrderDelivery() {
        return false;
    }

    @Override
    public int getAdrId() {
        return 0;
    }

    @Override
    public int getDLBId() {
        return 0;
    }

    @Override
    public int getSpaId() {
        return 0;
    }

    @Override
    public boolean canCreateNew(com.evvatro.driver.syncdata.Shipment shipment) {
        return false;
    }
}
