/*
 * Builds the Action that opens a shipment sub-screen for the given class. Damage opens
 * DamagePropertiesSubList seeded with a new empty damage. AddServicesList opens itself, and any
 * other class yields null.
 */
package com.evvatro.driver.shipment;

import android.content.Context;
import android.content.Intent;

import com.evvatro.driver.Action;
import com.evvatro.driver.DefaultAction;
import com.evvatro.driver.OptionsItemBase;
import com.evvatro.driver.syncdata.ShipmentDamage;

import java.util.ArrayList;

public class ShipmentActionCreator {
	
	public static Action getAction(Context context, boolean isRequired, 
			Class<?> cls, String name, OptionsItemBase item) {
		
		Intent intent = null;	
		Action shipmentAction = null;
			
		if (cls == Damage.class) {
            Damage changeItem = new Damage(new ShipmentDamage(), null);
            changeItem.newInstance();
            intent = new Intent(context, DamagePropertiesSubList.class);
            // Static hand-off read by the sub-list; a later call replaces it before that screen
            // opens.
            DamagePropertiesSubList.changeableItem = changeItem;
			intent.putExtra("ShowDialogOnExit", false);
			ArrayList<Integer> pac_ids = new ArrayList<Integer>();
            // Passes a PAC id list holding the single value 0.
            pac_ids.add(0);
			intent.putIntegerArrayListExtra("PAC_Ids", pac_ids);

			shipmentAction = new DefaultAction(intent, item, name);
			// Only the damage action takes isRequired; the services action keeps the DefaultAction
			// default.
			shipmentAction.setRequired(isRequired);
		}		
		else if (cls == AddServicesList.class) {
			intent = new Intent(context, cls);
			intent.putExtra("ShowDialogOnExit", false);
			
			shipmentAction = new DefaultAction(intent, item, name);
		}
		
		// Null for any class other than the two handled above.
		return shipmentAction;		
	}
}
