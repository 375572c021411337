/*
 * Bundles shipments, a main and a sub POD type and a data container for one proof of delivery, and
 * formats the two types as one label.
 */
package com.evvatro.driver.data;

import com.evvatro.driver.scanning.ProofOfDelivery;
import com.evvatro.driver.syncdata.DataContainer;
import com.evvatro.driver.syncdata.Shipment;

import java.util.ArrayList;

public class ProofOfDeliveryData
{

  public ProofOfDeliveryData()
  {
    shipmentArrayList = new ArrayList<Shipment>();
  }

  public ArrayList<Shipment> shipmentArrayList;
  public ProofOfDelivery.PodType mainPodType;
  public ProofOfDelivery.PodType subPodType;
  public DataContainer dataContainer;
  

  /**
   * Joins whichever types are set: main and sub give "main / sub", a missing main gives " / sub",
   * and neither gives an empty string.
   */
  public String getPodTypeString()
  {
    StringBuilder result = new StringBuilder();

    if(mainPodType != null)
    {
      result.append(mainPodType.toString());
    }

    if(subPodType != null)
    {
      result.append(" / ");
      result.append(subPodType.toString());
    }

    return result.toString();
  }
}
