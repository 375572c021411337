package com.evvatro.driver.syncdata;

import android.content.res.Resources;
import android.os.Parcelable;

import com.evvatro.driver.Annotations;
import com.evvatro.driver.R;
import com.evvatro.driver.data.ObjectListWithParent;
import com.evvatro.driver.utility.Util;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 
 * Presents a delivery order - a shipment.
 * 
 */

public final class Shipment extends SyncBase implements Parcelable {

	@Annotations.ChangeableProperty(order = 109, getterMethodName = "getShipmentPackage", setterMethodName = "none", nameSettingName = "SHI_Packages", resourceId = "packages")
	private ObjectListWithParent<ShipmentPackage, Shipment> _shipmentPackage;
	private ObjectListWithParent<ShipmentPriceItem, Shipment> _shipmentPriceItem;
	private ObjectListWithParent<ShipmentDamage, Shipment> _shipmentDamage;
	private ObjectListWithParent<ShipmentAddService, Shipment> _shipmentAddService;
	private ObjectListWithParent<ShipmentPod,Shipment> _shipmentPod;
	private ObjectListWithParent<ShipmentAddServiceType, Shipment> _shipmentAddServiceType;
	private ObjectListWithParent<ShipmentAttachment, Shipment> _shipmentAttachment;
	private ObjectListWithParent<ContainerItem, Shipment> _containerItem;
	private ObjectListWithParent<LooseItem, Shipment> _looseItem;
	private ObjectListWithParent<Lock, Shipment> _Lock;

	/**
	 * toString returns the stored text rather than the constant name, e.g. ATTATCHMENT gives
	 * "Attatchment".
	 */
	public enum ValueGroup {
		ADDSERVICE("AddService"), PACKAGE("Package"), DAMAGE("Damage"), PRICEITEM("PriceItem"), POD(
						"Pod"), SHIPMENTSPECIFIC("ShipmentSpecific"), ATTATCHMENT("Attatchment"), CONTAINERITEM(
						"ContainerItem"), LOOSEITEM("LooseItem"), LOCK("Lock");

		String name;

		private ValueGroup(String name) {
			this.name = name;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	/**
	 * The declaration order is significant because ordinal() of these constants is compared with
	 * stored TTY ids in getMappedValues.
	 */
	public enum TTY_TimeType {
		Fallback, ManualEdit, OpeningHours, ServiceTypeTime, AutoDispatchTime
	}
	
	/**
	 * Builds the placeholder values for this shipment, keyed by group, with one key/value map per
	 * item that passes its group's filter. A group whose items all fail the filter is left out of
	 * the result rather than mapped to an empty list. SHIPMENTSPECIFIC is the exception: it is
	 * always present and holds exactly one map. Each call returns a new map and sets the data
	 * container on this shipment first.
	 */
	public Map<ValueGroup, List<Map<String, String>>> getMappedValues(Resources res, DataContainer dc) {
		Map<ValueGroup, List<Map<String, String>>> map = new HashMap<ValueGroup, List<Map<String, String>>>();
		setDataContainer(dc);

		Map<String, String> m;
		// This is a 24-hour "HH:mm" pattern in the default locale, shared by every time field.
		// Dates use the default date instance, so their format follows the device locale.
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());

		for (ShipmentAddService sas : _shipmentAddService) {
			if (sas.getSHA_Active() && !sas.getSHA_SCA_Rejected(dc)) {
				// The list is created on the first item that passes the filter. This is what keeps
				// a group with no qualifying items absent from the result.
				if (!map.containsKey(ValueGroup.ADDSERVICE)) {
					map.put(ValueGroup.ADDSERVICE, new ArrayList<Map<String, String>>());
				}
				if(sas.getSHA_Active()){
					ShipmentAddServiceType sast = null;
					for(ShipmentAddServiceType type:_shipmentAddServiceType){
						// A type id of 0 never matches. An add service pointing at id 0 gets no
						// ADDSERVICE.NAME key, and neither does one whose type id is not in the
						// list.
						if(sas.getSHA_SAT_Id() == type.getSAT_Id() && type.getSAT_Id()!=0){
							sast = type;
							break;
						}
					}
					m = new HashMap<String, String>();
					map.get(ValueGroup.ADDSERVICE).add(m);
					m.put("ADDSERVICE.QUANTITY", Util.getDecimalString(sas.getSHA_Number()));
					// Only the CR LF pair is removed, so a lone CR or LF stays in the text.
					// "A\r\nB" becomes "AB", whereas the POD name below turns it into "A B".
					m.put("ADDSERVICE.CODE", sas.getSHA_Code().replace("\r\n", ""));
					if(sast!=null){
						m.put("ADDSERVICE.NAME", sast.getSAT_Name().replace("\r\n", "") );
					}
					m.put("ADDSERVICE.DESCR", sas.getSHA_Descr().replace("\r\n", ""));
				}
			}
		}

		for (ShipmentPackage spa : _shipmentPackage) {
			// Parent and data container are attached before the filter and the getters below run
			// on the package. The same order is kept for price items and loose items.
			spa.setShipment(this);
			spa.setDataContainer(dc);
			if (!spa.getSPA_Revoked() && !spa.getSPA_Abandoned() && !spa.getSPA_SCA_Rejected(dc)) {
				if (!map.containsKey(ValueGroup.PACKAGE)) {
					map.put(ValueGroup.PACKAGE, new ArrayList<Map<String, String>>());
				}
	
				m = new HashMap<String, String>();
				map.get(ValueGroup.PACKAGE).add(m);
				m.put("PACKAGE.QUANTITY", Util.getIntegerString(spa.getSPA_Quantity()));
				m.put("PACKAGE.WEIGHT", Util.getDecimalString(spa.getSPA_Weight()));
				m.put("PACKAGE.VOLUME", Util.getDecimalString(spa.getSPA_Volume()));
				m.put("PACKAGE.LOADMETER", Util.getDecimalString(spa.getSPA_LoadMeter()));
				m.put("PACKAGE.WIDTH", Util.getDecimalString(spa.getSPA_Width()));
				m.put("PACKAGE.HEIGHT", Util.getDecimalString(spa.getSPA_Height()));
				m.put("PACKAGE.DEPTH", Util.getDecimalString(spa.getSPA_Depth()));
				m.put("PACKAGE.AREA", Util.getDecimalString(spa.getSPA_Area()));				
				m.put("PACKAGE.EXTRADIMENSION1", Util.getDecimalString(spa.getSPA_ExtraDimension1()));
				m.put("PACKAGE.EXTRADIMENSION2", Util.getDecimalString(spa.getSPA_ExtraDimension2()));
				m.put("PACKAGE.EXTRADIMENSION3", Util.getDecimalString(spa.getSPA_ExtraDimension3()));
				m.put("PACKAGE.EXTRADIMENSION4", Util.getDecimalString(spa.getSPA_ExtraDimension4()));
				m.put("PACKAGE.EXTRADIMENSION5", Util.getDecimalString(spa.getSPA_ExtraDimension5()));
				m.put("PACKAGE.EXTRAID1", getString(spa.getSPA_ExtraId1()));
				m.put("PACKAGE.EXTRAID2", getString(spa.getSPA_ExtraId2()));
				m.put("PACKAGE.EXTRAID3", getString(spa.getSPA_ExtraId3()));
				m.put("PACKAGE.EXTRAID4", getString(spa.getSPA_ExtraId4()));
				m.put("PACKAGE.EXTRAID5", getString(spa.getSPA_ExtraId5()));
				m.put("PACKAGE.TEXT", getString(spa.getSPA_Text()));
				m.put("PACKAGE.PACKAGETYPE", getString(spa.getSPA_PackageType()));
				m.put("PACKAGE.GOODSTYPE", getString(spa.getSPA_GoodsType()));
				m.put("PACKAGE.PACKAGEID", getString(spa.getSPA_PackageId()));
				
				// The value is the text "YES" or "NO", not a boolean.
				m.put("PACKAGE.SCANNED", spa.isScanned()?"YES":"NO");
				m.put("PACKAGE.ABANDONED", spa.getSPA_Abandoned()?"ABANDONED":"");
			}
		}

		for (ShipmentDamage sda : _shipmentDamage) {
			// A damage is listed only when it is active, available in the mobile, and not
			// rejected.
			if (sda.getSDA_Active() && sda.getSDA_DDT_AvailableInMobile() && !sda.getSPI_SDA_Rejected(dc)) {
				if (!map.containsKey(ValueGroup.DAMAGE)) {
					map.put(ValueGroup.DAMAGE, new ArrayList<Map<String, String>>());
				}
				m = new HashMap<String, String>();
				map.get(ValueGroup.DAMAGE).add(m);
				if (sda.getSDA_Comment() != null) {
					m.put("DAMAGE.COMMENT", sda.getSDA_Comment());
				}
				// An id of 0 means no reference, and the key is left out. A lookup that finds
				// nothing in the data container also leaves the key out. Lookups use (office id,
				// id, 0) as the key.
				if (sda.getSDA_DDT_Id() != 0) {
					DefaultDamageType ddt = (DefaultDamageType) dc.getDefaultDamageTypes().get(
									new Key(sda.getOFF_Id(), sda.getSDA_DDT_Id(), 0));
					if(ddt!=null){
						m.put("DAMAGE.TYPE", ddt.getDDT_Name());
					}
				}
				if (sda.getSDA_DAE_Id() != 0) {
					DamageEvent dae = (DamageEvent) dc.getDamageEvents().get(
									new Key(sda.getOFF_Id(), sda.getSDA_DAE_Id(), 0));
					if(dae!=null){
						m.put("DAMAGE.EVENT", dae.getDAE_Name());
					}
				}
				if (sda.getSDA_DAR_Id() != 0) {
					DamageReason dar = (DamageReason) dc.getDamageReasons().get(
									new Key(sda.getOFF_Id(), sda.getSDA_DAR_Id(), 0));
					if(dar!=null){
						m.put("DAMAGE.REASON", dar.getDAR_Name());
					}
				}

				// Vehicle and resource lookups need both their office id and their id to be
				// non-zero. Unlike the damage lookups above, they use their own office id.
				if (sda.getSDA_VHC_OFF_Id() != 0 && sda.getSDA_VHC_Id() != 0) {
					Vehicle vhc = (Vehicle) dc.getVehicles().get(
									new Key(sda.getSDA_VHC_OFF_Id(), sda.getSDA_VHC_Id(), 0));
					if(vhc!=null){
						m.put("DAMAGE.VEHICLE", vhc.getVHC_Number());
						m.put("DAMAGE.VEHICLENAME", vhc.getVHC_Name());
					}
				}
				if (sda.getSDA_RES_OFF_Id() != 0 && sda.getSDA_RES_Id() != 0) {
					Resource res1 = (Resource) dc.getResources().get(
									new Key(sda.getSDA_RES_OFF_Id(), sda.getSDA_RES_Id(), 0));
					if(res1!=null){
						m.put("DAMAGE.RESOURCE", res1.getRES_ShortId());
						m.put("DAMAGE.RESOURCENAME", res1.getRES_Name());
					}
				}
			}
		}

		for (ShipmentPriceItem spi : _shipmentPriceItem) {
			spi.setShipment(this);
			spi.setDataContainer(dc);
			if (spi.getSPI_Active() && !spi.getSPI_SCA_Rejected(dc)) {
				if (!map.containsKey(ValueGroup.PRICEITEM)) {
					map.put(ValueGroup.PRICEITEM, new ArrayList<Map<String, String>>());
				}
				m = new HashMap<String, String>();
				map.get(ValueGroup.PRICEITEM).add(m);

				m.put("PRICEITEM.QUANTITY", Util.getDecimalString(spi.getSPI_Quantity()));
				m.put("PRICEITEM.UNIT1QUANTITY", Util.getDecimalString(spi.getSPI_Unit1Quantity()));
				m.put("PRICEITEM.UNIT2QUANTITY", Util.getDecimalString(spi.getSPI_Unit2Quantity()));
				m.put("PRICEITEM.UNIT1NAME", spi.getSPI_Unit1Name().replace("\r\n", ""));
				m.put("PRICEITEM.UNIT2NAME", spi.getSPI_Unit2Name().replace("\r\n", ""));
				m.put("PRICEITEM.EXTRAID1", spi.getSPI_ExtraId1().replace("\r\n", ""));
				m.put("PRICEITEM.EXTRAID2", spi.getSPI_ExtraId2().replace("\r\n", ""));
				m.put("PRICEITEM.EXTRAID3", spi.getSPI_ExtraId3().replace("\r\n", ""));
				m.put("PRICEITEM.EXTRAID4", spi.getSPI_ExtraId4().replace("\r\n", ""));
				m.put("PRICEITEM.EXTRAID5", spi.getSPI_ExtraId5().replace("\r\n", ""));
				m.put("PRICEITEM.EXTRAID6", spi.getSPI_ExtraId6().replace("\r\n", ""));
				m.put("PRICEITEM.EXTRAID7", spi.getSPI_ExtraId7().replace("\r\n", ""));
				m.put("PRICEITEM.EXTRAID8", spi.getSPI_ExtraId8().replace("\r\n", ""));
				m.put("PRICEITEM.CODE", spi.getSPI_Code().replace("\r\n", ""));
				m.put("PRICEITEM.NAME", spi.getSPI_Name().replace("\r\n", ""));
				m.put("PRICEITEM.DESCR", spi.getSPI_Descr().replace("\r\n", ""));

				m.put("PRICEITEM.MATERIALSITE", spi.getMaterialSiteName(dc,null));
			}
		}
	
		// Attachments are filtered on revocation only; no rejection check is made.
		for(ShipmentAttachment sa:_shipmentAttachment){
			if(sa.getDEA_Revoked()){
				continue;
			}
			if (!map.containsKey(ValueGroup.ATTATCHMENT)) {
				map.put(ValueGroup.ATTATCHMENT, new ArrayList<Map<String, String>>());
			}
			m = new HashMap<String, String>();
			map.get(ValueGroup.ATTATCHMENT).add(m);
			m.put("ATTATCHMENT.FILENAME", sa.getDEA_Filename().replace("\r\n", ""));
			m.put("ATTATCHMENT.COMMENT", sa.getDEA_Comment().replace("\r\n", ""));
		}
			
		for(ContainerItem coi:_containerItem){
			// A container item needs an active container and a non-revoked item.
			if(coi.getCON_Active() && !coi.getCOI_Revoked()){
				if (!map.containsKey(ValueGroup.CONTAINERITEM)) {
					map.put(ValueGroup.CONTAINERITEM, new ArrayList<Map<String, String>>());
				}
				m = new HashMap<String, String>();
				map.get(ValueGroup.CONTAINERITEM).add(m);
				m.put("CONTAINERITEM.TYPENAME", coi.getCOT_Name().replace("\r\n", ""));
				m.put("CONTAINERITEM.TYPEDESC", coi.getCOT_Descr().replace("\r\n", ""));
				m.put("CONTAINERITEM.TYPECODE", coi.getCOT_Code().replace("\r\n", ""));
				m.put("CONTAINERITEM.CONTAINERNAME", coi.getCON_Name().replace("\r\n", ""));
				m.put("CONTAINERITEM.CONTAINERCODE", coi.getCON_Code().replace("\r\n", ""));
				m.put("CONTAINERITEM.CONTAINERCOMPANY", coi.getCON_Company().replace("\r\n", ""));
				m.put("CONTAINERITEM.CONTAINERADDRLINE1", coi.getCON_AddrLine1().replace("\r\n", ""));
				m.put("CONTAINERITEM.CONTAINERADDRLINE2", coi.getCON_AddrLine2().replace("\r\n", ""));
				m.put("CONTAINERITEM.CONTAINERADDRLINE3", coi.getCON_AddrLine3().replace("\r\n", ""));
				m.put("CONTAINERITEM.CONTAINERSTREET", coi.getCON_Street().replace("\r\n", ""));
				m.put("CONTAINERITEM.CONTAINERSTREETNO", coi.getCON_StreetNo().replace("\r\n", ""));
				m.put("CONTAINERITEM.CONTAINERZIPCODE", coi.getCON_ZipCode().replace("\r\n", ""));
				m.put("CONTAINERITEM.CONTAINERCITY", coi.getCON_City().replace("\r\n", ""));				
			}
		}
		
		for (LooseItem dlb : _looseItem) {
			dlb.setShipment(this);
			dlb.setDataContainer(dc);
			if (!dlb.getRevoked() && !dlb.getDLB_SCA_Rejected(dc)) {
				if (!map.containsKey(ValueGroup.LOOSEITEM)) {
					map.put(ValueGroup.LOOSEITEM, new ArrayList<Map<String, String>>());
				}
				
				// The setting is read once per qualifying loose item. When it is missing it
				// defaults to false, and it is passed to both quantity getters.
				boolean changedDirectly = Setting.getBoolean("ShowChangedValueDirectlyInApp", dc.getSettings(), false);
								
				m = new HashMap<String, String>();
				map.get(ValueGroup.LOOSEITEM).add(m);
				m.put("LOOSEITEM.NAME", dlb.getLIT_Name().replace("\r\n", ""));
				m.put("LOOSEITEM.DESCR", dlb.getLIT_Descr().replace("\r\n", ""));
				m.put("LOOSEITEM.STARTINGQUANTITY", Util.getIntegerString(dlb.getDLB_StartingQuantity(changedDirectly)));
				m.put("LOOSEITEM.ENDINGQUANTITY",  Util.getIntegerString(dlb.getDLB_EndingQuantity(changedDirectly)));
			}			
		}		
		
		for(Lock lo:_Lock){
			if(lo.getRevoked()){
				continue;
			}
			if (!map.containsKey(ValueGroup.LOCK)) {
				map.put(ValueGroup.LOCK, new ArrayList<Map<String, String>>());
			}
			
			m = new HashMap<String, String>();
			map.get(ValueGroup.LOCK).add(m);
			
			m.put("LOCK.NAME", lo.getLOC_LockName());
		}
		
		// POD entries are not filtered. Each one adds a map, and a map stays empty when date, time
		// and name are all null.
		for(ShipmentPod pod : _shipmentPod){
			if (!map.containsKey(ValueGroup.POD)) {
				map.put(ValueGroup.POD, new ArrayList<Map<String, String>>());
			}
			
			m = new HashMap<String, String>();
			map.get(ValueGroup.POD).add(m);
			
			if(pod.getSHP_Date()!=null)	m.put("POD.DATE", SimpleDateFormat.getDateInstance().format(pod.getSHP_Date()));
			if(pod.getSHP_Time()!=null)	m.put("POD.TIME", sdf.format(pod.getSHP_Time()));
			// Here CR LF is replaced by a space instead of being removed, so the words of a
			// multi-line name stay apart.
			if(pod.getSHP_Name()!=null)	m.put("POD.NAME", pod.getSHP_Name().replace("\r\n", " "));			
		}
		
		// This group is always created, so callers can read its single map without checking for
		// the key.
		if (!map.containsKey(ValueGroup.SHIPMENTSPECIFIC)) {
			map.put(ValueGroup.SHIPMENTSPECIFIC, new ArrayList<Map<String, String>>());
		}

		m = new HashMap<String, String>();
		map.get(ValueGroup.SHIPMENTSPECIFIC).add(m);
		// The literal separators are exposed as values under the keys COMMA and DOT.
		m.put("COMMA", ",");
		m.put("DOT", ".");
		// A revoked shipment shows the localized "revoked" text instead of the status name.
		// Neither is written when there is no current status.
		if (getCurrentStatus() != null) {
			m.put("CURRENTSTATUS", isSAS_Revoked() ? res.getString(R.string.revoked)
							: getCurrentStatus().getSHS_Name());
		}
		if (getNextStatus() != null) {
			m.put("NEXTSTATUS", getNextStatus().getSHS_Name());
		}
		// A date must be non-null and must also pass Util.isNullDate before it is formatted.
		if (getSHI_OrderDate() != null && Util.isNullDate(getSHI_OrderDate()) == false) {
			m.put("ORDERDATE", SimpleDateFormat.getDateInstance().format(getSHI_OrderDate()));
		}
		// When the shipment date is null or a null date, the order date is used in its place. The
		// key is missing only if both are unusable.
		if (getSHI_ShipmentDate() != null && Util.isNullDate(getSHI_ShipmentDate()) == false){
			m.put("SHIPMENTDATE", SimpleDateFormat.getDateInstance().format(getSHI_ShipmentDate()));
		} else if(getSHI_OrderDate() != null && Util.isNullDate(getSHI_OrderDate()) == false){
			m.put("SHIPMENTDATE", SimpleDateFormat.getDateInstance().format(getSHI_OrderDate()));
		}
		
		// Each TTY id is compared with the ordinal of TTY_TimeType, so Fallback must stay first
		// (ordinal 0). Reordering the enum changes which stored ids count as set. Date and time
		// have separate TTY ids but read the same DateTime value, so the date can be shown while
		// the time stays blank, or the reverse.
		if(getSHI_EarliestPickUpDateTTY_Id() != TTY_TimeType.Fallback.ordinal()){
			m.put("EARLIESTPICKUPDATE", SimpleDateFormat.getDateInstance().format(getSHI_EarliestPickUpDateTime()));
		}else{
			// Unset values are written as a single space, not an empty string or a missing key.
			// Callers get a key for every time field whether or not it is set.
			m.put("EARLIESTPICKUPDATE", " ");
		}
		
		if(getSHI_EarliestPickUpTimeTTY_Id() != TTY_TimeType.Fallback.ordinal()){
			m.put("EARLIESTPICKUPTIME", sdf.format(getSHI_EarliestPickUpDateTime()));
		}else{
			m.put("EARLIESTPICKUPTIME", " ");
		}
		
		// When the time is not set, date and time are blanked together. They are always both
		// present or both a single space.
		if (getSHI_EstimatedPickupTime() != null && Util.isNullDate(getSHI_EstimatedPickupTime()) == false){
			m.put("ESTIMATEDPICKUPDATE", SimpleDateFormat.getDateInstance().format(getSHI_EstimatedPickupTime()));
			m.put("ESTIMATEDPICKUPTIME", sdf.format(getSHI_EstimatedPickupTime()));
		}else{
			m.put("ESTIMATEDPICKUPDATE", " ");
			m.put("ESTIMATEDPICKUPTIME", " ");
		}
				
		if (getSHI_AutomaticEstimatedPickupTime() != null && Util.isNullDate(getSHI_AutomaticEstimatedPickupTime()) == false){
			m.put("AUTOMATICESTIMATEDPICKUPDATE", SimpleDateFormat.getDateInstance().format(getSHI_AutomaticEstimatedPickupTime()));
			m.put("AUTOMATICESTIMATEDPICKUPTIME", sdf.format(getSHI_AutomaticEstimatedPickupTime()));
		}else{
			m.put("AUTOMATICESTIMATEDPICKUPDATE", " ");
			m.put("AUTOMATICESTIMATEDPICKUPTIME", " ");
		}
		if (getSHI_AutomaticEstimatedDeliveryTime() != null && Util.isNullDate(getSHI_AutomaticEstimatedDeliveryTime()) == false){
			m.put("AUTOMATICESTIMATEDDELIVERYDATE", SimpleDateFormat.getDateInstance().format(getSHI_AutomaticEstimatedDeliveryTime()));
			m.put("AUTOMATICESTIMATEDDELIVERYTIME", sdf.format(getSHI_AutomaticEstimatedDeliveryTime()));
		}else{
			m.put("AUTOMATICESTIMATEDDELIVERYDATE", " ");
			m.put("AUTOMATICESTIMATEDDELIVERYTIME", " ");
		}

		
		// PICKUPDATE and LATESTPICKUPDATE always carry the same value, and DELIVERYDATE and
		// LATESTDELIVERYDATE likewise. The same holds for the matching time keys.
		if(getSHI_LatestPickUpDateTTY_Id() != TTY_TimeType.Fallback.ordinal()){
			m.put("PICKUPDATE", SimpleDateFormat.getDateInstance().format(getSHI_LatestPickUpDateTime()));
			m.put("LATESTPICKUPDATE", SimpleDateFormat.getDateInstance().format(getSHI_LatestPickUpDateTime()));
		}else{
			m.put("PICKUPDATE", " ");
			m.put("LATESTPICKUPDATE", " ");
		}
		
		if(getSHI_LatestPickUpTimeTTY_Id() != TTY_TimeType.Fallback.ordinal()){
			m.put("PICKUPTIME", sdf.format(getSHI_LatestPickUpDateTime()));
			m.put("LATESTPICKUPTIME", sdf.format(getSHI_LatestPickUpDateTime()));
		}else{
			m.put("PICKUPTIME", " ");
			m.put("LATESTPICKUPTIME", " ");
		}
		
		if(getSHI_EarliestDeliveryDateTTY_Id() != TTY_TimeType.Fallback.ordinal()){
			m.put("EARLIESTDELIVERYDATE", SimpleDateFormat.getDateInstance().format(getSHI_EarliestDeliveryDateTime()));
		}else{
			m.put("EARLIESTDELIVERYDATE", " ");
		}
		
		if(getSHI_EarliestDeliveryTimeTTY_Id() != TTY_TimeType.Fallback.ordinal()){
			m.put("EARLIESTDELIVERYTIME", sdf.format(getSHI_EarliestDeliveryDateTime()));
		}else{
			m.put("EARLIESTDELIVERYTIME", " ");
		}
		
		if (getSHI_LastDepartureScanTime() != null && Util.isNullDate(getSHI_LastDepartureScanTime()) == false){
			
			m.put("LASTSHIPMENTDEPARTURESCANDATE", SimpleDateFormat.getDateInstance().format(getSHI_LastDepartureScanTime()));
			m.put("LASTSHIPMENTDEPARTURESCANTIME", sdf.format(getSHI_LastDepartureScanTime()));
		}else{
			m.put("LASTSHIPMENTDEPARTURESCANDATE", " ");
			m.put("LASTSHIPMENTDEPARTURESCANTIME", " ");
		}
			
		if(getSHI_LatestDeliveryDateTTY_Id() != TTY_TimeType.Fallback.ordinal()){
			m.put("DELIVERYDATE", SimpleDateFormat.getDateInstance().format(getSHI_LatestDeliveryDateTime()));
			m.put("LATESTDELIVERYDATE", SimpleDateFormat.getDateInstance().format(getSHI_LatestDeliveryDateTime()));
		}else{
			m.put("DELIVERYDATE", " ");
			m.put("LATESTDELIVERYDATE", " ");
		}
						
		if(getSHI_LatestDeliveryTimeTTY_Id() != TTY_TimeType.Fallback.ordinal()){
			m.put("DELIVERYTIME", sdf.format(getSHI_LatestDeliveryDateTime()));
			m.put("LATESTDELIVERYTIME", sdf.format(getSHI_LatestDeliveryDateTime()));		
		}else{
			m.put("DELIVERYTIME", " ");
			m.put("LATESTDELIVERYTIME", " ");
		}
		if (getSHI_EstimatedDeliveryTime() != null && Util.isNullDate(getSHI_EstimatedDeliveryTime()) == false){
			m.put("ESTIMATEDDELIVERYDATE", SimpleDateFormat.getDateInstance().format(getSHI_EstimatedDeliveryTime()));
			m.put("ESTIMATEDDELIVERYTIME", sdf.format(getSHI_EstimatedDeliveryTime()));
		}else{
			m.put("ESTIMATEDDELIVERYDATE", " ");
			m.put("ESTIMATEDDELIVERYTIME", " ");
		}
		int addressIndex = dc.getAddressIndex(getSHI_OrderId());
		// An index of 0 or 9999 leaves ADDRESSINDEX out. Any other value is written as its decimal
		// text.
		if(addressIndex!=0 && addressIndex!=9999){
			m.put("ADDRESSINDEX",String.valueOf(addressIndex));
		}
		
		// Getter results go in unchanged. HashMap accepts null values, so these keys can map to
		// null instead of being left out.
		m.put("ROUTENAME", getSHI_RouteName());
		m.put("DELEXTERNALID", getSHI_DEL_ExternalId());
		m.put("CUSTOMER",getSHI_Customer());	
		m.put("CUSTOMERCODE",getSHI_CustomerCode());
		m.put("CUSTOMERREFERENCE", getSHI_CustomerReference());
		m.put("CUSTOMERREFERENCEPHONE", getSHI_CustomerReferencePhone());
		m.put("CUSTOMERREFERENCEMOBILEPHONE", getSHI_CustomerReferenceMobilePhone());
		m.put("CUSTOMERNUMBER", getSHI_CustomerNumber());
		m.put("CUSTOMERPHONE1", getSHI_CustomerPhone1());
		m.put("CUSTOMERPHONE2", getSHI_CustomerPhone2());		
		ShipmentCustomer sc = dc.getShipmentCustomerWithId(getSHI_CustomerId());
		// The logotype key is written only when a customer with this id is found in the data
		// container.
		if(sc!=null){
			m.put("CUSTOMERLOGOTYPE", String.valueOf(sc.getCUS_IMG_Id()));			
		}
		m.put("SERVICETYPE",getSHI_ServiceType());
		m.put("SERVICETYPECODE",getSHI_ServiceTypeCode());
		m.put("VEHICLETYPE",getSHI_VehicleType());
		m.put("VEHICLETYPECODE",getSHI_VehicleTypeCode());
		m.put("PRODUCTS",getSHI_Products());
		m.put("FREIGHTBILL",getSHI_FreightBill());
		m.put("PROJECTNUMBER",getSHI_ProjectNumber());
		m.put("CUSTOMERPROJECT",getSHI_CustomerProject());
		m.put("CUSTOMERPROJECTDESCR",getSHI_CustomerProjectDescr());
		m.put("CUSTOMERPROJECTCODE",getSHI_CustomerProjectCode());
		
		
		m.put("GOODSTYPE",getSHI_GoodsType());
		m.put("SENDERREFERENCE",getSHI_SenderReference());
		m.put("RECEIVERREFERENCE", getSHI_ReceiverReference());
		// The same minute value is given twice: once as a decimal and once in hour-and-minute
		// form.
		m.put("TIMEMINUTES",Util.getDecimalString(getSHI_TimeMinutes()));
		m.put("TIMEHOURMINUTES",Util.getTimeHourAndMinutesString(getSHI_TimeMinutes()));
		
		m.put("DISTANCEKM",Util.getDecimalString(getSHI_DistanceKM()));
		// An explicit value wins whenever it is non-null, even if it is zero. The calculated value
		// is used only when the explicit one is null.
		m.put("VOLUME",Util.getDecimalString(getSHI_Volume()==null?getSHI_CalculatedVolume():getSHI_Volume()));
		m.put("AREA",Util.getDecimalString(getSHI_Area()==null?getSHI_CalculatedArea():getSHI_Area()));
		m.put("LOADMETER",Util.getDecimalString(getSHI_LoadMeter()==null?getSHI_CalculatedLoadMeter():getSHI_LoadMeter()));
		m.put("WEIGHT",Util.getDecimalString(getSHI_Weight()==null?getSHI_CalculatedWeight():getSHI_Weight()));
		m.put("EXTRADIMENSION1",Util.getDecimalString(getSHI_ExtraDimension1()==null?getSHI_CalculatedExtraDimension1():getSHI_ExtraDimension1()));
		m.put("EXTRADIMENSION2",Util.getDecimalString(getSHI_ExtraDimension2()==null?getSHI_CalculatedExtraDimension2():getSHI_ExtraDimension2()));
		m.put("EXTRADIMENSION3",Util.getDecimalString(getSHI_ExtraDimension3()==null?getSHI_CalculatedExtraDimension3():getSHI_ExtraDimension3()));
		m.put("EXTRADIMENSION4",Util.getDecimalString(getSHI_ExtraDimension4()==null?getSHI_CalculatedExtraDimension4():getSHI_ExtraDimension4()));
		m.put("EXTRADIMENSION5",Util.getDecimalString(getSHI_ExtraDimension5()==null?getSHI_CalculatedExtraDimension5():getSHI_ExtraDimension5()));
		
		// The value here is the literal text of the key name, not a count.
		m.put("SCANNEDPACKAGES","SCANNEDPACKAGES");
		// PACKAGESTOTAL counts every package row, including revoked, abandoned and rejected ones.
		// It can therefore be larger than the number of maps in the PACKAGE group.
		m.put("PACKAGESTOTAL",Util.getIntegerString( getShipmentPackage().size()));
		// A stored package count of 0 falls back to the calculated count. For example, 0 stored
		// and 3 calculated gives "3", while 2 stored gives "2" whatever is calculated.
		m.put("PACKAGES",Util.getIntegerString(getSHI_Packages()!=0?getSHI_Packages():getSHI_CalculatedPackages()));
		
		m.put("EXTERNALMESSAGE",getSHI_ExternalMessage());
		m.put("EXTRAID1",getSHI_ExtraId1());
		m.put("EXTRAID2",getSHI_ExtraId2());
		m.put("EXTRAID3",getSHI_ExtraId3());
		m.put("EXTRAID4",getSHI_ExtraId4());
		m.put("EXTRAID5",getSHI_ExtraId5());
		m.put("MESSAGE",getSHI_Message());
		m.put("MESSAGEEXTRA", getSHI_MessageExtra());
		m.put("SENDERINSTRUCTION",getSHI_SenderInstruction());
		m.put("DRIVERMESSAGE",getSHI_DriverMessage());
		
		m.put("TRAILERNAME", getSHI_TrailerName());
		m.put("TRAILERNUMBER", getSHI_TrailerNumber());
		m.put("TRAILERREGNR", getSHI_TrailerRegNr());
		m.put("TRAILERSUPPLIER", getSHI_TrailerSupplier());
		
		// Address keys are added only when that address exists. Without it, none of the group's
		// keys are present.
		if (getAddressFrom() != null) {
			m.put("ADDRESSFROMLATITUDE", getAddressFrom().getADR_Latitude().toString());
			m.put("ADDRESSFROMLONGITUDE", getAddressFrom().getADR_Longitude().toString());
			m.put("ADDRESSFROMSTRING", getAddressFrom().toStringForGoogleMaps());
			m.put("ADDRESSFROM", getAddressFrom().getADR_AddrLine1());
			m.put("ADDRESS2FROM", getAddressFrom().getADR_AddrLine2());
			m.put("ADDRESS3FROM", getAddressFrom().getADR_AddrLine3());
			m.put("COMPANYFROM", getAddressFrom().getADR_Company());
			m.put("STREETFROM", getAddressFrom().getADR_Street());
			m.put("STREETNOFROM", getAddressFrom().getADR_StreetNo());
			m.put("ZIPCODEFROM", getAddressFrom().getADR_ZipCode());
			m.put("CITYFROM", getAddressFrom().getADR_City());
			m.put("FAXFROM", getAddressFrom().getADR_Fax());
			m.put("EMAILFROM", getAddressFrom().getADR_EmailAddress());
			m.put("ZONEFROM", getAddressFrom().getADR_Zone());
			m.put("ENTRECODEFROM", getAddressFrom().getADR_EntreCode());
			m.put("PHONEFROM", getAddressFrom().getADR_Phone());
			m.put("DRIVERMESSAGEFROM", getAddressFrom().getADR_DriverMessage());
			m.put("ADDRESSINFOFROM", getAddressFrom().getADR_Info());
			m.put("COUNTRYFROM", getAddressFrom().getADR_Country());
			m.put("STATEFROM", getAddressFrom().getADR_State());
			m.put("ADDRESSHUBNAMEFROM", getAddressFrom().getADR_HUB_Name());
			m.put("ADDRESSHUBTEXTFROM", getAddressFrom().getADR_HUB_Text());
		}
		if (getAddressTo() != null) {
			m.put("ADDRESSTOLATITUDE", getAddressTo().getADR_Latitude().toString());
			m.put("ADDRESSTOLONGITUDE", getAddressTo().getADR_Longitude().toString());
			m.put("ADDRESSTOSTRING", getAddressTo().toStringForGoogleMaps());
			m.put("ADDRESSTO", getAddressTo().getADR_AddrLine1());
			m.put("ADDRESS2TO", getAddressTo().getADR_AddrLine2());
			m.put("ADDRESS3TO", getAddressTo().getADR_AddrLine3());
			m.put("COMPANYTO", getAddressTo().getADR_Company());
			m.put("STREETTO", getAddressTo().getADR_Street());
			m.put("STREETNOTO", getAddressTo().getADR_StreetNo());
			m.put("ZIPCODETO", getAddressTo().getADR_ZipCode());
			m.put("CITYTO", getAddressTo().getADR_City());
			m.put("FAXTO", getAddressTo().getADR_Fax());
			m.put("EMAILTO", getAddressTo().getADR_EmailAddress());
			m.put("ZONETO", getAddressTo().getADR_Zone());
			m.put("ENTRECODETO", getAddressTo().getADR_EntreCode());
			m.put("PHONETO", getAddressTo().getADR_Phone());
			m.put("DRIVERMESSAGETO", getAddressTo().getADR_DriverMessage());
			m.put("ADDRESSINFOTO", getAddressTo().getADR_Info());
			m.put("COUNTRYTO", getAddressTo().getADR_Country());
			m.put("STATETO", getAddressTo().getADR_State());
			m.put("ADDRESSHUBNAMETO", getAddressTo().getADR_HUB_Name());
			m.put("ADDRESSHUBTEXTTO", getAddressTo().getADR_HUB_Text());
		}

		if (getDeliveryAddressFrom() != null) {
			m.put("DELIVERYADDRESSFROMCOMPANY", getDeliveryAddressFrom().getADR_Company());
			m.put("DELIVERYADDRESSFROM", getDeliveryAddressFrom().getADR_AddrLine1());
			m.put("DELIVERYADDRESS2FROM", getDeliveryAddressFrom().getADR_AddrLine2());
			m.put("DELIVERYADDRESS3FROM", getDeliveryAddressFrom().getADR_AddrLine3());
			m.put("DELIVERYSTREETFROM", getDeliveryAddressFrom().getADR_Street());
			m.put("DELIVERYSTREETNOFROM", getDeliveryAddressFrom().getADR_StreetNo());
			m.put("DELIVERYZIPCODEFROM", getDeliveryAddressFrom().getADR_ZipCode());
			m.put("DELIVERYCITYFROM", getDeliveryAddressFrom().getADR_City());
			m.put("DELIVERYFAXFROM", getDeliveryAddressFrom().getADR_Fax());
			m.put("DELIVERYEMAILFROM", getDeliveryAddressFrom().getADR_EmailAddress());
			m.put("DELIVERYZONEFROM", getDeliveryAddressFrom().getADR_Zone());
			m.put("DELIVERYENTRECODEFROM", getDeliveryAddressFrom().getADR_EntreCode());
			m.put("DELIVERYPHONEFROM", getDeliveryAddressFrom().getADR_Phone());
			m.put("DELIVERYDRIVERMESSAGEFROM", getDeliveryAddressFrom().getADR_DriverMessage());
			m.put("DELIVERYADDRESSINFOFROM", getDeliveryAddressFrom().getADR_Info());
			m.put("DELIVERYADDRESSCOUNTRYFROM", getDeliveryAddressFrom().getADR_Country());
			m.put("DELIVERYADDRESSSTATEFROM", getDeliveryAddressFrom().getADR_State());
			m.put("DELIVERYADDRESSHUBNAMEFROM", getDeliveryAddressFrom().getADR_HUB_Name());
			m.put("DELIVERYADDRESSHUBTEXTFROM", getDeliveryAddressFrom().getADR_HUB_Text());
		}
		if (getDeliveryAddressTo() != null) {
			m.put("DELIVERYADDRESSTOCOMPANY", getDeliveryAddressTo().getADR_Company());
			m.put("DELIVERYADDRESSTO", getDeliveryAddressTo().getADR_AddrLine1());
			m.put("DELIVERYADDRESS2TO", getDeliveryAddressTo().getADR_AddrLine2());
			m.put("DELIVERYADDRESS3TO", getDeliveryAddressTo().getADR_AddrLine3());
			m.put("DELIVERYSTREETTO", getDeliveryAddressTo().getADR_Street());
			m.put("DELIVERYSTREETNOTO", getDeliveryAddressTo().getADR_StreetNo());
			m.put("DELIVERYZIPCODETO", getDeliveryAddressTo().getADR_ZipCode());
			m.put("DELIVERYCITYTO", getDeliveryAddressTo().getADR_City());
			m.put("DELIVERYFAXTO", getDeliveryAddressTo().getADR_Fax());
			m.put("DELIVERYEMAILTO", getDeliveryAddressTo().getADR_EmailAddress());
			m.put("DELIVERYZONETO", getDeliveryAddressTo().getADR_Zone());
			m.put("DELIVERYENTRECODETO", getDeliveryAddressTo().getADR_EntreCode());
			m.put("DELIVERYPHONETO", getDeliveryAddressTo().getADR_Phone());
			m.put("DELIVERYDRIVERMESSAGETO", getDeliveryAddressTo().getADR_DriverMessage());
			m.put("DELIVERYADDRESSINFOTO", getDeliveryAddressTo().getADR_Info());
			m.put("DELIVERYADDRESSCOUNTRYTO", getDeliveryAddressTo().getADR_Country());
			m.put("DELIVERYADDRESSSTATETO", getDeliveryAddressTo().getADR_State());
			m.put("DELIVERYADDRESSHUBNAMETO", getDeliveryAddressTo().getADR_HUB_Name());
			m.put("DELIVERYADDRESSHUBTEXTTO", getDeliveryAddressTo().getADR_HUB_Text());
		}

		m.put("EXTERNALID",getSHI_ExternalId());
		m.put("ORDERID",getSHI_OrderId());
		m.put("ORDERGUID",getSHI_OrderGuid());
		m.put("ORDERPRICE",getSHI_OrderPrice());
		m.put("ORDERRECEIVER",getSHI_OrderReceiver());
		m.put("DELIVERYOPTIONS",getSHI_DeliveryOptions());
		m.put("DELIVERYOPTIONNAMES",getSHI_DeliveryOptionNames());

		
		m.put("SHIPMENTID", getSHI_ShipmentId());
		// The shipment type comes from a string resource, so it is localized by the given
		// Resources.
		m.put("SHIPMENTTYPE", res.getString(getShipmentType().getResId()));
		m.put("SCANNED", this.isScanned()?"YES":"NO");
		m.put("ADDSERVICECOUNT", String.valueOf(getAddServiceCount()));
	
		m.put("PACKAGECOUNT", String.valueOf(getPackageCount()));
		m.put("PODPACKAGECOUNT", getPodPackageCount());
		m.put("DAMAGECOUNT", String.valueOf(getDamageCount()));
		m.put("PRICEITEMCOUNT", String.valueOf(getPriceItemCount()));
		m.put("PODCOUNT", String.valueOf(getPODCount()));
		m.put("ATTATCHMENTCOUNT", String.valueOf(getAttatchmentCount()));
		m.put("CONTAINERITEMCOUNT", String.valueOf(getContainerItemCount()));
		m.put("LOOSEITEMCOUNT", String.valueOf(getLooseItemCount()));
		m.put("LOCKCOUNT", String.valueOf(getLockCount()));
	 
		// Trail fields are written only for a positive id, and id, name and code are written
		// together.
		if(getSHI_TRA_Id()>0){
			m.put("SHIPMENTTRAILID",String.valueOf( getSHI_TRA_Id()));
			m.put("SHIPMENTTRAILNAME", getSHI_TRA_Name());
			m.put("SHIPMENTTRAILCODE", getSHI_TRA_Code());
		}
		
		if(getDEL_TRA_Id()>0){
			m.put("DELIVERYTRAILID", String.valueOf(getDEL_TRA_Id()));
			m.put("DELIVERYTRAILNAME", getDEL_TRA_Name());
			m.put("DELIVERYTRAILCODE", getDEL_TRA_Code());
		}
		
		// This key is always written with an empty string.
		m.put("ALLOWDELIVERYNOTHOME", "");
				
		return map;
	}
	
	

}
