/*
 * Plain holder pairing a package's numeric id and package id text with a checked flag and a
 * dimensions description, all set by the constructor.
 */
package com.evvatro.driver.shipment;

public class DamagePackage {
    public int PAC_Id;
    public String PAC_PackageId;
    public boolean checked;
    public String PAC_DimensionsInfo;

    public DamagePackage(int pac_Id, String pac_PackageId, boolean checked, String pac_DimensionsInfo){
        PAC_Id = pac_Id;
        PAC_PackageId = pac_PackageId;
        this.checked = checked;
        PAC_DimensionsInfo = pac_DimensionsInfo;
    }
}
