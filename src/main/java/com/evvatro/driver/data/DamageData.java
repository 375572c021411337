/*
 * Serializable value holder for one damage record; the constructor copies five strings into public
 * fields unchanged.
 */
package com.evvatro.driver.data;

import java.io.Serializable;

public class DamageData  implements Serializable {

	public DamageData(String del_id,String damagetypename, String damagereasonname,String damageacclaimname, String damagecomment)
	{
		DEL_Id = del_id;
		DamageTypeName = damagetypename;
		DamageReasonName = damagereasonname;
		// The damageacclaimname argument lands in DamageEventName.
		DamageEventName = damageacclaimname;
		DamageComment = damagecomment;
	}
	
	public String DEL_Id;
	public String DamageComment;
	public String DamageTypeName;
	public String DamageEventName;
	public String DamageReasonName;


	
}
