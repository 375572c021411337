package com.evvatro.driver.data;

import com.evvatro.driver.syncdata.Shipment;
import com.evvatro.driver.syncdata.ShipmentChange;
import com.evvatro.driver.syncdata.ShipmentChangeValue;
import com.evvatro.driver.syncdata.ShipmentPod;

import java.util.List;

/**
 * This class is used to create a List and keep track if the list has changed by Adding or Removing items.
 * 
 * If you create a Parent - Child object relationship with this ObjectList all thats need to be done is to override Add in the parent class and
 * set the parent of the child object, if the child object needs to be set.
 */
public class ObjectListWithParent<E, P> extends ObjectList<E>
{
	private static final long serialVersionUID = -8335823525964083005L;
	private P _parent = null;

	public ObjectListWithParent(Class<E> clazz, P parent) 
	{
		super(clazz);
		this._class = clazz;
		this._parent = parent;
	}

	/*
	 * Sets the parent on the added child before adding it to the list.
	 */
	@Override 
	public boolean add(E object) 
	{
		// The parent is set before super.add, so observers notified by the add already see the
		// child linked. Only this single-element add sets a parent; addAll and add(int, E) do not.
		setParent(object);
		return super.add(object);
	}

	public List<E> getObjectItems()
    {
      return this.toList();
    }
	
	
	
	/**
	 * The parent's runtime type picks the branch. For a Shipment parent, children that are not
	 * ShipmentParent are added unlinked. The ShipmentPod and ShipmentChange branches cast without
	 * checking, so a child of another type throws ClassCastException.
	 */
	private void setParent(E object) 
	{
	  if(_parent instanceof Shipment)
		{
			if (object instanceof ShipmentParent)
			{
			  ShipmentParent sObject = ((ShipmentParent) object)  ; 
			  sObject.setShipment((Shipment)_parent);
				sObject.getShipment().setChildrenSerializedToFile(false);
			}						
		}	
		else if(_parent instanceof ShipmentPod)
		{
      ShipmentPodParent sPod = ((ShipmentPodParent) object);
      // A null child passes the cast and is added without a parent.
      if (sPod != null)
      {
        sPod.setShipmentPod((ShipmentPod) _parent);
        sPod.getShipmentPod().setChildrenSerializedToFile(false);
        if (sPod.getShipmentPod().getShipment() != null)
        {
          sPod.getShipmentPod().getShipment().setChildrenSerializedToFile(false);
        }
      }
		}
	  else if (_parent instanceof ShipmentChange)
	  {
      ShipmentChangeValue shipmentDataObject = ((ShipmentChangeValue) object);
      if (shipmentDataObject != null)
      {
        shipmentDataObject.setShipmentChange((ShipmentChange) _parent);
        // The child's shipment is copied from the change and may be null. The null check below
        // guards only the flag reset.
        shipmentDataObject.setShipment(shipmentDataObject.getShipmentChange().getShipment());
        shipmentDataObject.getShipmentChange().setChildrenSerializedToFile(false);
        if (shipmentDataObject.getShipmentChange().getShipment() != null)
        {
          shipmentDataObject.getShipmentChange().getShipment().setChildrenSerializedToFile(false);
        }
      }
	  }
		
	}

	@Override
	public String toString()
	{
		// Gives only the element count, e.g. "3" for three children.
		return String.valueOf(this.size());
	}



}
