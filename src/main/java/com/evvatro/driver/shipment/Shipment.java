/*
 * Adapts a syncdata Shipment to the ChangeableItem interface. The display name is empty until set,
 * creation is always allowed, the item is always active, and getOptionsList returns null. Id
 * getters other than getXXX_Id return 0. createNewOrder builds a blank order whose from and to
 * addresses also serve as its delivery addresses, each tagged with its type.
 */
package com.evvatro.driver.shipment;

import com.evvatro.driver.syncdata.Address;
import com.evvatro.driver.syncdata.DataContainer;

import java.util.List;

public class Shipment implements ChangeableItemsList.ChangeableItem<com.evvatro.driver.syncdata.Shipment>{
    private String mName = null;
	private boolean mIsVisible = true;

    private com.evvatro.driver.syncdata.Shipment mShipment;
    List<Object> mOptions;

    public Shipment(com.evvatro.driver.syncdata.Shipment shipment, List<Object> options) {
        mShipment = shipment;
        mOptions = options;
    }

    @Override
    public String getExternalId() {
        return mShipment.getSHI_ExternalId();
    }
	
	@Override
	public String getExternalIdRequest() {
		return "";
	}

    @Override
    public com.evvatro.driver.syncdata.Shipment getObject() {
        return mShipment;
    }
    
	@Override
	public String getDisplayName() {
		// A null mName gives an empty string, never null.
		return (mName == null) ? "" : mName;
	}
		
	@Override	
	public String getDisplayName(DataContainer dc) {
		return getDisplayName();
	}
	
	@Override	
	public boolean isVisible() {
		return mIsVisible;
	}
	
	@Override	
	public void setVisible(boolean visible) {
		mIsVisible = visible;
	}

    @Override
    public String getDisplayExtraName(DataContainer dc) {
        return "";
    }

    @Override
    public void setDisplayName(String name) {
		mName = name;
	}

    /**
     * Sets the SMT id to 4 and creates new from and to addresses. The delivery addresses are set
     * from getAddressFrom and getAddressTo, and each address type is set afterwards through the
     * getters.
     */
    public static com.evvatro.driver.syncdata.Shipment createNewOrder() {
        com.evvatro.driver.syncdata.Shipment newShipment = new com.evvatro.driver.syncdata.Shipment();

        newShipment.setSHI_SMT_Id(4);
        newShipment.setAddressFrom(new Address());
        newShipment.setAddressTo(new Address());
        newShipment.setDeliveryAddressFrom(newShipment.getAddressFrom());
		newShipment.setDeliveryAddressTo(newShipment.getAddressTo());
        newShipment.getAddressFrom().setType(Address.AddressType.From);
        newShipment.getAddressTo().setType(Address.AddressType.To);
        return newShipment;
    }

    @Override
    public Shipment newInstance() {
        // Uses a bare Shipment, not createNewOrder, so the new item has no addresses or SMT id.
        return new Shipment(new com.evvatro.driver.syncdata.Shipment(), null);
    }

    @Override
    public com.evvatro.driver.syncdata.Shipment getShipment() {
        return mShipment;
    }

    @Override
    public void setShipment(com.evvatro.driver.syncdata.Shipment shipment) {
        // Unlike PriceItem, only this wrapper is updated; no nested item is touched.
        this.mShipment = shipment;
    }

	@Override
	public int getXXX_Id() {
		// Returns the SHI id of the wrapped shipment.
		return mShipment.getSHI_Id();
	}

	@Override
	public boolean canCreateNew(DataContainer dc) {
		return true;
	}

	@Override
	public boolean canCreateNew(com.evvatro.driver.syncdata.Shipment shipment) {
		return true;
	}

	@Override
    public boolean getActive() {
        return true;
    }
	
	@Override
	public List<Object> getOptionsList() {
		return null;
	}

	@Override
	public int getSpiId() {
		return 0;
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
	public boolean iIsNextOrderDelivery() {
		return false;
	}

	@Override
	public boolean isNextOrderPickUp() {
		return false;
	}

}
