/*
 * Wraps a ShipmentPriceItem so a price line can be shown and edited as a ChangeableItemsList item.
 * Most getters forward to the wrapped item. The display name falls back to the article name unless
 * setDisplayName overrides it, and a material site name is appended when present. setShipment
 * stores the shipment here and also pushes it into the wrapped item. A new price item may be
 * created only through canCreateNew(Shipment), and only when that shipment has an article that is
 * not revoked.
 */
package com.evvatro.driver.shipment;

import com.evvatro.driver.syncdata.DataContainer;
import com.evvatro.driver.syncdata.ShipmentArticle;
import com.evvatro.driver.syncdata.ShipmentPriceItem;

import java.util.List;

public class PriceItem implements ChangeableItemsList.ChangeableItem<ShipmentPriceItem> {
	private String mName = null;
	private boolean mIsVisible = true;
	private com.evvatro.driver.syncdata.Shipment mShipment = null;

    private ShipmentPriceItem mSpi;
    List<Object> mOptions;

    /**
     * Leaves mSpi and mOptions null, so the methods that read mSpi need the two-argument
     * constructor.
     */
    public PriceItem() {}
    public PriceItem(ShipmentPriceItem spi, List<Object> options) {
        mSpi = spi;
        mOptions = options;
	}

	/**
	 * getSpiId and getXXX_Id both return the SPI id of the wrapped item.
	 */
	@Override
	public int getSpiId()
	{
		return mSpi.getSPI_Id();
	}	
	
	@Override
	public int getXXX_Id() {
		return mSpi.getSPI_Id();
	}	
	
	@Override
	public String getExternalId() {
		return mSpi.getSPI_ExternalId();
	}
	
	@Override
	public String getExternalIdRequest() {
		return mSpi.getSPI_ExternalIdRequest();
	}

    @Override
    public boolean getActive() {
        return mSpi.getSPI_Active();
    }
	
	@Override
	public String getDisplayName() {
		// A null mName means no override was set, so the article name of the wrapped item is
		// shown.
		return (mName == null) ? mSpi.getArticleName() : mName;
	}
	
	@Override	
	public String getDisplayName(DataContainer dc) {
		// Example: name "Gravel" with site "North" gives "Gravel - North"; a null or empty site
		// name gives just "Gravel".
		String materialSiteName = mSpi.getMaterialSiteName(dc, mSpi.getSPI_MAS_Id());
        if ((materialSiteName != null) && (materialSiteName.length() > 0)) {
            return getDisplayName() + " - " + materialSiteName;
        }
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

    @Override
    public ShipmentPriceItem getObject() {
        return mSpi;
    }
    
    @Override    
    public List<Object> getOptionsList() {
    	return mOptions;    	
    }

    /**
     * Builds a fresh active item with null options, independent of this instance's state.
     */
    @Override
    public PriceItem newInstance() {
        ShipmentPriceItem spi = new ShipmentPriceItem();
        spi.setSPI_Active(true);
        return new PriceItem(spi, null);
    }

	@Override
	public boolean canCreateNew(DataContainer dc) {
		return false;
	}
	
	@Override
	public com.evvatro.driver.syncdata.Shipment getShipment() {
		return mShipment;
	}

	@Override
	public void setShipment(com.evvatro.driver.syncdata.Shipment shipment) {
		// Sets both this item and the wrapped item, so mSpi must not be null here.
		this.mShipment = shipment;
		this.mSpi.setShipment(shipment);
	}
	
	@Override
	public boolean canCreateNew(com.evvatro.driver.syncdata.Shipment shipment) {
		
		// Stops at the first article that is not revoked; an empty article list gives false.
		boolean canCreate = false;
		for (ShipmentArticle sa : shipment.getShipmentArticle()){                             		  
			if (!sa.getSAR_Revoked()){
				canCreate = true;
				break;
			}            		                    			
		}
		return canCreate;
	}

	/**
	 * The address, DLB and SPA ids are always 0, and both next-order flags are false, for price
	 * items.
	 */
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
