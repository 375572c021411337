/*
 * Plain data holder with public fields: a numeric id, a package id string and a dimensions string.
 */
package com.evvatro.driver;

public class CompactPackage {

	public int PAC_Id;	
	public String PAC_PackageId;
	public String PAC_DimensionsString;
	
	public CompactPackage(int pacId, String pacPackageId, String pacDimensionsString) {
		this.PAC_Id = pacId;
		this.PAC_PackageId = pacPackageId;
		this.PAC_DimensionsString =  pacDimensionsString;		
	}



	
};
