package com.evvatro.driver.syncdata;
import android.os.Parcelable;
import android.text.TextUtils;
import com.evvatro.driver.R;
import com.evvatro.driver.utility.Util;

/**
 * Holds one shipment's synced data. It can evaluate rule conditions against its own fields, counts
 * and addresses.
 */
public final class Shipment extends SyncBase implements Parcelable {
    /**
     * In this class it is read only by the ADDRESSINDEX operand, which looks up this shipment's
     * position by its order id.
     */
    private DataContainer dataContainer;

    /**
     * Evaluates one condition of the form leftOperand, compare, rightOperand against this
     * shipment. The left operand names a shipment value and is matched without regard to case. The
     * value is handed to one of four helpers: string, integer, BigDecimal or boolean comparison.
     * The helper is picked by the operand, not by the text of the right operand. If any argument
     * is null or empty, or the operand name is unknown, the method returns true rather than false.
     */
    public boolean isConditionFulFilled(String leftOperand, String compare, String rightOperand) {
        // An empty or null argument skips every branch and falls through to the final return true.
        // A half-filled condition therefore passes instead of blocking.
        if (!TextUtils.isEmpty(leftOperand) && !TextUtils.isEmpty(compare) && !TextUtils.isEmpty(rightOperand)) {
            // Each branch tests for an exact, case-insensitive match. Because of that, operands
            // that share a prefix, such as ADDRESSFROM and ADDRESSFROMSTRING, cannot shadow each
            // other, and the order of the branches does not change the result.
            if (leftOperand.equalsIgnoreCase("CURRENTSTATUS")) {
                // A revoked shipment reports the localized "revoked" text from the app resources
                // instead of its status name. A rule matching a revoked shipment must therefore
                // use the translated text for the device's current language. The status name is
                // used only when the shipment is not revoked.
                return conditionStringEqual(compare, isSAS_Revoked() ? Util.getApplicationContext().getString(R.string.revoked) : getCurrentStatus().getSHS_Name(), rightOperand);
            } else if (leftOperand.equalsIgnoreCase("NEXTSTATUS")) {
                return conditionStringEqual(compare, getNextStatus().getSHS_Name(), rightOperand);
            } else if (leftOperand.equalsIgnoreCase("ADDSERVICECOUNT")) {
                // Count operands go through the integer comparison helper, so the right operand is
                // read as a number rather than compared as text.
                return conditionIsLessMoreOrEqual(compare, getAddServiceCount(), rightOperand);
            } else if (leftOperand.equalsIgnoreCase("PACKAGECOUNT")) {
                return conditionIsLessMoreOrEqual(compare, getPackageCount(), rightOperand);
            } else if (leftOperand.equalsIgnoreCase("DAMAGECOUNT")) {
                return conditionIsLessMoreOrEqual(compare, getDamageCount(), rightOperand);
            } else if (leftOperand.equalsIgnoreCase("PRICEITEMCOUNT")) {
                return conditionIsLessMoreOrEqual(compare, getPriceItemCount(), rightOperand);
            } else if (leftOperand.equalsIgnoreCase("PODCOUNT")) {
                return conditionIsLessMoreOrEqual(compare, getPODCount(), rightOperand);
            } else if (leftOperand.equalsIgnoreCase("ATTATCHMENTCOUNT")) {
                return conditionIsLessMoreOrEqual(compare, getAttatchmentCount(), rightOperand);
            } else if (leftOperand.equalsIgnoreCase("CONTAINERITEMCOUNT")) {
                return conditionIsLessMoreOrEqual(compare, getContainerItemCount(), rightOperand);
            } else if (leftOperand.equalsIgnoreCase("LOOSEITEMCOUNT")) {
                return conditionIsLessMoreOrEqual(compare, getLooseItemCount(), rightOperand);
            } else if (leftOperand.equalsIgnoreCase("LOCKCOUNT")) {
                return conditionIsLessMoreOrEqual(compare, getLockCount(), rightOperand);
            } else if (leftOperand.equalsIgnoreCase("ADDRESSINDEX")) {
                // The index comes from the data container, keyed by this shipment's order id, not
                // from a field of the shipment itself.
                return conditionIsLessMoreOrEqual(compare, dataContainer.getAddressIndex(getSHI_OrderId()), rightOperand);
            } else if (leftOperand.equalsIgnoreCase("COMMA")) {
                // The left value is the fixed literal ",", not a shipment field. The result
                // depends only on compare and the right operand.
                return conditionStringEqual(compare, ",", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("DOT")) {
                // The left value is the fixed literal ".", as with COMMA above.
                return conditionStringEqual(compare, ".", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("ROUTENAME")) {
                // A null field is turned into "" before the comparison. A rule can then test a
                // missing value against an empty right operand, and the string helper is not
                // handed null by these branches.
                return conditionStringEqual(compare, getSHI_RouteName() != null ? getSHI_RouteName() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("DELEXTERNALID")) {
                return conditionStringEqual(compare, getSHI_DEL_ExternalId() != null ? getSHI_DEL_ExternalId() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("CUSTOMER")) {
                return conditionStringEqual(compare, getSHI_Customer() != null ? getSHI_Customer() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("CUSTOMERCODE")) {
                return conditionStringEqual(compare, getSHI_CustomerCode() != null ? getSHI_CustomerCode() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("CUSTOMERREFERENCE")) {
                return conditionStringEqual(compare, getSHI_CustomerReference() != null ? getSHI_CustomerReference() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("CUSTOMERREFERENCEPHONE")) {
                return conditionStringEqual(compare, getSHI_CustomerReferencePhone() != null ? getSHI_CustomerReferencePhone() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("CUSTOMERREFERENCEMOBILEPHONE")) {
                return conditionStringEqual(compare, getSHI_CustomerReferenceMobilePhone() != null ? getSHI_CustomerReferenceMobilePhone() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("CUSTOMERNUMBER")) {
                return conditionStringEqual(compare, getSHI_CustomerNumber() != null ? getSHI_CustomerNumber() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("CUSTOMERPHONE1")) {
                return conditionStringEqual(compare, getSHI_CustomerPhone1() != null ? getSHI_CustomerPhone1() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("CUSTOMERPHONE2")) {
                return conditionStringEqual(compare, getSHI_CustomerPhone2() != null ? getSHI_CustomerPhone2() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("SERVICETYPE")) {
                return conditionStringEqual(compare, getSHI_ServiceType() != null ? getSHI_ServiceType() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("SERVICETYPECODE")) {
                return conditionStringEqual(compare, getSHI_ServiceTypeCode() != null ? getSHI_ServiceTypeCode() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("VEHICLETYPE")) {
                return conditionStringEqual(compare, getSHI_VehicleType() != null ? getSHI_VehicleType() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("VEHICLETYPECODE")) {
                return conditionStringEqual(compare, getSHI_VehicleTypeCode() != null ? getSHI_VehicleTypeCode() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("PRODUCTS")) {
                return conditionStringEqual(compare, getSHI_Products() != null ? getSHI_Products() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("FREIGHTBILL")) {
                return conditionStringEqual(compare, getSHI_FreightBill() != null ? getSHI_FreightBill() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("PROJECTNUMBER")) {
                return conditionStringEqual(compare, getSHI_ProjectNumber() != null ? getSHI_ProjectNumber() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("CUSTOMERPROJECT")) {
                return conditionStringEqual(compare, getSHI_CustomerProject() != null ? getSHI_CustomerProject() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("CUSTOMERPROJECTDESCR")) {
                return conditionStringEqual(compare, getSHI_CustomerProjectDescr() != null ? getSHI_CustomerProjectDescr() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("CUSTOMERPROJECTCODE")) {
                return conditionStringEqual(compare, getSHI_CustomerProjectCode() != null ? getSHI_CustomerProjectCode() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("GOODSTYPE")) {
                return conditionStringEqual(compare, getSHI_GoodsType() != null ? getSHI_GoodsType() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("SENDERREFERENCE")) {
                return conditionStringEqual(compare, getSHI_SenderReference() != null ? getSHI_SenderReference() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("RECEIVERREFERENCE")) {
                return conditionStringEqual(compare, getSHI_ReceiverReference() != null ? getSHI_ReceiverReference() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("TIMEMINUTES")) {
                // Compared as BigDecimal, not as text, so "30" and "30.0" can compare as the same
                // amount depending on the helper.
                return conditionBigDecimal(compare, getSHI_TimeMinutes(), rightOperand);
            } else if (leftOperand.equalsIgnoreCase("TIMEHOURMINUTES")) {
                // This operand reads the same minutes value as TIMEMINUTES. Its right operand is
                // therefore compared against minutes, not against an hours-and-minutes form.
                return conditionBigDecimal(compare, getSHI_TimeMinutes(), rightOperand);
            } else if (leftOperand.equalsIgnoreCase("DISTANCEKM")) {
                return conditionBigDecimal(compare, getSHI_DistanceKM(), rightOperand);
            } else if (leftOperand.equalsIgnoreCase("VOLUME")) {
                // An explicitly set volume takes precedence. The calculated volume is used only
                // when the explicit value is null. For example, explicit null and calculated 2.5
                // compares 2.5, while explicit 0 and calculated 2.5 compares 0. The same fallback
                // rule applies to area, load meter, weight and the five extra dimensions below.
                return conditionBigDecimal(compare, getSHI_Volume() == null ? getSHI_CalculatedVolume() : getSHI_Volume(), rightOperand);
            } else if (leftOperand.equalsIgnoreCase("AREA")) {
                return conditionBigDecimal(compare, getSHI_Area() == null ? getSHI_CalculatedArea() : getSHI_Area(), rightOperand);
            } else if (leftOperand.equalsIgnoreCase("LOADMETER")) {
                return conditionBigDecimal(compare, getSHI_LoadMeter() == null ? getSHI_CalculatedLoadMeter() : getSHI_LoadMeter(), rightOperand);
            } else if (leftOperand.equalsIgnoreCase("WEIGHT")) {
                return conditionBigDecimal(compare, getSHI_Weight() == null ? getSHI_CalculatedWeight() : getSHI_Weight(), rightOperand);
            } else if (leftOperand.equalsIgnoreCase("EXTRADIMENSION1")) {
                return conditionBigDecimal(compare, getSHI_ExtraDimension1() == null ? getSHI_CalculatedExtraDimension1() : getSHI_ExtraDimension1(), rightOperand);
            } else if (leftOperand.equalsIgnoreCase("EXTRADIMENSION2")) {
                return conditionBigDecimal(compare, getSHI_ExtraDimension2() == null ? getSHI_CalculatedExtraDimension2() : getSHI_ExtraDimension2(), rightOperand);
            } else if (leftOperand.equalsIgnoreCase("EXTRADIMENSION3")) {
                return conditionBigDecimal(compare, getSHI_ExtraDimension3() == null ? getSHI_CalculatedExtraDimension3() : getSHI_ExtraDimension3(), rightOperand);
            } else if (leftOperand.equalsIgnoreCase("EXTRADIMENSION4")) {
                return conditionBigDecimal(compare, getSHI_ExtraDimension4() == null ? getSHI_CalculatedExtraDimension4() : getSHI_ExtraDimension4(), rightOperand);
            } else if (leftOperand.equalsIgnoreCase("EXTRADIMENSION5")) {
                return conditionBigDecimal(compare, getSHI_ExtraDimension5() == null ? getSHI_CalculatedExtraDimension5() : getSHI_ExtraDimension5(), rightOperand);
            } else if (leftOperand.equalsIgnoreCase("PACKAGESTOTAL")) {
                // Counts the package entries actually attached to the shipment. This differs from
                // PACKAGES, which reads the stored package number.
                return conditionIsLessMoreOrEqual(compare, getShipmentPackage().size(), rightOperand);
            } else if (leftOperand.equalsIgnoreCase("PACKAGES")) {
                // Unlike the measures above, the fallback here triggers on 0, not on null. For
                // example, SHI_Packages 0 with a calculated value of 3 compares 3. A stored zero
                // can therefore never be compared while a calculated value exists.
                return conditionIsLessMoreOrEqual(compare, getSHI_Packages() == 0 ? getSHI_CalculatedPackages() : getSHI_Packages(), rightOperand);
            } else if (leftOperand.equalsIgnoreCase("EXTERNALMESSAGE")) {
                return conditionStringEqual(compare, getSHI_ExternalMessage() != null ? getSHI_ExternalMessage() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("EXTRAID1")) {
                return conditionStringEqual(compare, getSHI_ExtraId1() != null ? getSHI_ExtraId1() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("EXTRAID2")) {
                return conditionStringEqual(compare, getSHI_ExtraId2() != null ? getSHI_ExtraId2() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("EXTRAID3")) {
                return conditionStringEqual(compare, getSHI_ExtraId3() != null ? getSHI_ExtraId3() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("EXTRAID4")) {
                return conditionStringEqual(compare, getSHI_ExtraId4() != null ? getSHI_ExtraId4() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("EXTRAID5")) {
                return conditionStringEqual(compare, getSHI_ExtraId5() != null ? getSHI_ExtraId5() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("MESSAGE")) {
                return conditionStringEqual(compare, getSHI_Message() != null ? getSHI_Message() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("MESSAGEEXTRA")) {
                return conditionStringEqual(compare, getSHI_MessageExtra() != null ? getSHI_MessageExtra() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("SENDERINSTRUCTION")) {
                return conditionStringEqual(compare, getSHI_SenderInstruction() != null ? getSHI_SenderInstruction() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("DRIVERMESSAGE")) {
                return conditionStringEqual(compare, getSHI_DriverMessage() != null ? getSHI_DriverMessage() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("TRAILERNAME")) {
                return conditionStringEqual(compare, getSHI_TrailerName() != null ? getSHI_TrailerName() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("TRAILERNUMBER")) {
                return conditionStringEqual(compare, getSHI_TrailerNumber() != null ? getSHI_TrailerNumber() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("TRAILERREGNR")) {
                return conditionStringEqual(compare, getSHI_TrailerRegNr() != null ? getSHI_TrailerRegNr() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("TRAILERSUPPLIER")) {
                return conditionStringEqual(compare, getSHI_TrailerSupplier() != null ? getSHI_TrailerSupplier() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("ADDRESSFROMLATITUDE")) {
                // The coordinate is compared as its string form, not numerically. The right
                // operand must match that exact text, including the number of decimals.
                return conditionStringEqual(compare, getAddressFrom() != null ? getAddressFrom().getADR_Latitude().toString() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("ADDRESSFROMLONGITUDE")) {
                return conditionStringEqual(compare, getAddressFrom() != null ? getAddressFrom().getADR_Longitude().toString() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("ADDRESSFROMSTRING")) {
                // Compares the whole address in the single-line form also used to build the map
                // query. Any change in how that string is assembled changes which rules match.
                return conditionStringEqual(compare, getAddressFrom() != null ? getAddressFrom().toStringForGoogleMaps() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("ADDRESSFROM")) {
                return conditionStringEqual(compare, getAddressFrom() != null ? getAddressFrom().getADR_AddrLine1() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("ADDRESS2FROM")) {
                return conditionStringEqual(compare, getAddressFrom() != null ? getAddressFrom().getADR_AddrLine2() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("ADDRESS3FROM")) {
                return conditionStringEqual(compare, getAddressFrom() != null ? getAddressFrom().getADR_AddrLine3() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("COMPANYFROM")) {
                return conditionStringEqual(compare, getAddressFrom() != null ? getAddressFrom().getADR_Company() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("STREETFROM")) {
                return conditionStringEqual(compare, getAddressFrom() != null ? getAddressFrom().getADR_Street() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("STREETNOFROM")) {
                return conditionStringEqual(compare, getAddressFrom() != null ? getAddressFrom().getADR_StreetNo() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("ZIPCODEFROM")) {
                return conditionStringEqual(compare, getAddressFrom() != null ? getAddressFrom().getADR_ZipCode() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("CITYFROM")) {
                return conditionStringEqual(compare, getAddressFrom() != null ? getAddressFrom().getADR_City() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("FAXFROM")) {
                return conditionStringEqual(compare, getAddressFrom() != null ? getAddressFrom().getADR_Fax() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("EMAILFROM")) {
                return conditionStringEqual(compare, getAddressFrom() != null ? getAddressFrom().getADR_EmailAddress() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("ZONEFROM")) {
                return conditionStringEqual(compare, getAddressFrom() != null ? getAddressFrom().getADR_Zone() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("ENTRECODEFROM")) {
                return conditionStringEqual(compare, getAddressFrom() != null ? getAddressFrom().getADR_EntreCode() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("PHONEFROM")) {
                return conditionStringEqual(compare, getAddressFrom() != null ? getAddressFrom().getADR_Phone() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("DRIVERMESSAGEFROM")) {
                return conditionStringEqual(compare, getAddressFrom() != null ? getAddressFrom().getADR_DriverMessage() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("ADDRESSINFOFROM")) {
                return conditionStringEqual(compare, getAddressFrom() != null ? getAddressFrom().getADR_Info() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("COUNTRYFROM")) {
                return conditionStringEqual(compare, getAddressFrom() != null ? getAddressFrom().getADR_Country() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("STATEFROM")) {
                return conditionStringEqual(compare, getAddressFrom() != null ? getAddressFrom().getADR_State() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("ADDRESSTOLATITUDE")) {
                return conditionStringEqual(compare, getAddressTo() != null ? getAddressTo().getADR_Latitude().toString() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("ADDRESSTOLONGITUDE")) {
                return conditionStringEqual(compare, getAddressTo() != null ? getAddressTo().getADR_Longitude().toString() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("ADDRESSTOSTRING")) {
                return conditionStringEqual(compare, getAddressTo() != null ? getAddressTo().toStringForGoogleMaps() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("ADDRESSTO")) {
                return conditionStringEqual(compare, getAddressTo() != null ? getAddressTo().getADR_AddrLine1() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("ADDRESS2TO")) {
                return conditionStringEqual(compare, getAddressTo() != null ? getAddressTo().getADR_AddrLine2() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("ADDRESS3TO")) {
                return conditionStringEqual(compare, getAddressTo() != null ? getAddressTo().getADR_AddrLine3() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("COMPANYTO")) {
                return conditionStringEqual(compare, getAddressTo() != null ? getAddressTo().getADR_Company() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("STREETTO")) {
                return conditionStringEqual(compare, getAddressTo() != null ? getAddressTo().getADR_Street() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("STREETNOTO")) {
                return conditionStringEqual(compare, getAddressTo() != null ? getAddressTo().getADR_StreetNo() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("ZIPCODETO")) {
                return conditionStringEqual(compare, getAddressTo() != null ? getAddressTo().getADR_ZipCode() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("CITYTO")) {
                return conditionStringEqual(compare, getAddressTo() != null ? getAddressTo().getADR_City() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("FAXTO")) {
                return conditionStringEqual(compare, getAddressTo() != null ? getAddressTo().getADR_Fax() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("EMAILTO")) {
                return conditionStringEqual(compare, getAddressTo() != null ? getAddressTo().getADR_EmailAddress() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("ZONETO")) {
                return conditionStringEqual(compare, getAddressTo() != null ? getAddressTo().getADR_Zone() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("ENTRECODETO")) {
                return conditionStringEqual(compare, getAddressTo() != null ? getAddressTo().getADR_EntreCode() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("PHONETO")) {
                return conditionStringEqual(compare, getAddressTo() != null ? getAddressTo().getADR_Phone() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("DRIVERMESSAGETO")) {
                return conditionStringEqual(compare, getAddressTo() != null ? getAddressTo().getADR_DriverMessage() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("ADDRESSINFOTO")) {
                return conditionStringEqual(compare, getAddressTo() != null ? getAddressTo().getADR_Info() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("COUNTRYTO")) {
                return conditionStringEqual(compare, getAddressTo() != null ? getAddressTo().getADR_Country() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("STATETO")) {
                return conditionStringEqual(compare, getAddressTo() != null ? getAddressTo().getADR_State() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("DELIVERYADDRESSFROMCOMPANY")) {
                return conditionStringEqual(compare, getDeliveryAddressFrom() != null ? getDeliveryAddressFrom().getADR_Company() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("DELIVERYADDRESSFROM")) {
                return conditionStringEqual(compare, getDeliveryAddressFrom() != null ? getDeliveryAddressFrom().getADR_AddrLine1() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("DELIVERYADDRESS2FROM")) {
                return conditionStringEqual(compare, getDeliveryAddressFrom() != null ? getDeliveryAddressFrom().getADR_AddrLine2() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("DELIVERYADDRESS3FROM")) {
                return conditionStringEqual(compare, getDeliveryAddressFrom() != null ? getDeliveryAddressFrom().getADR_AddrLine3() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("DELIVERYSTREETFROM")) {
                return conditionStringEqual(compare, getDeliveryAddressFrom() != null ? getDeliveryAddressFrom().getADR_Street() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("DELIVERYSTREETNOFROM")) {
                return conditionStringEqual(compare, getDeliveryAddressFrom() != null ? getDeliveryAddressFrom().getADR_StreetNo() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("DELIVERYZIPCODEFROM")) {
                return conditionStringEqual(compare, getDeliveryAddressFrom() != null ? getDeliveryAddressFrom().getADR_ZipCode() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("DELIVERYCITYFROM")) {
                return conditionStringEqual(compare, getDeliveryAddressFrom() != null ? getDeliveryAddressFrom().getADR_City() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("DELIVERYFAXFROM")) {
                return conditionStringEqual(compare, getDeliveryAddressFrom() != null ? getDeliveryAddressFrom().getADR_Fax() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("DELIVERYEMAILFROM")) {
                return conditionStringEqual(compare, getDeliveryAddressFrom() != null ? getDeliveryAddressFrom().getADR_EmailAddress() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("DELIVERYZONEFROM")) {
                return conditionStringEqual(compare, getDeliveryAddressFrom() != null ? getDeliveryAddressFrom().getADR_Zone() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("DELIVERYENTRECODEFROM")) {
                return conditionStringEqual(compare, getDeliveryAddressFrom() != null ? getDeliveryAddressFrom().getADR_EntreCode() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("DELIVERYPHONEFROM")) {
                return conditionStringEqual(compare, getDeliveryAddressFrom() != null ? getDeliveryAddressFrom().getADR_Phone() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("DELIVERYDRIVERMESSAGEFROM")) {
                return conditionStringEqual(compare, getDeliveryAddressFrom() != null ? getDeliveryAddressFrom().getADR_DriverMessage() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("DELIVERYADDRESSINFOFROM")) {
                return conditionStringEqual(compare, getDeliveryAddressFrom() != null ? getDeliveryAddressFrom().getADR_Info() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("DELIVERYADDRESSCOUNTRYFROM")) {
                return conditionStringEqual(compare, getDeliveryAddressFrom() != null ? getDeliveryAddressFrom().getADR_Country() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("DELIVERYADDRESSSTATEFROM")) {
                return conditionStringEqual(compare, getDeliveryAddressFrom() != null ? getDeliveryAddressFrom().getADR_State() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("DELIVERYADDRESSTOCOMPANY")) {
                return conditionStringEqual(compare, getDeliveryAddressTo() != null ? getDeliveryAddressTo().getADR_Company() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("DELIVERYADDRESSTO")) {
                return conditionStringEqual(compare, getDeliveryAddressTo() != null ? getDeliveryAddressTo().getADR_AddrLine1() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("DELIVERYADDRESS2TO")) {
                return conditionStringEqual(compare, getDeliveryAddressTo() != null ? getDeliveryAddressTo().getADR_AddrLine2() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("DELIVERYADDRESS3TO")) {
                return conditionStringEqual(compare, getDeliveryAddressTo() != null ? getDeliveryAddressTo().getADR_AddrLine3() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("DELIVERYSTREETTO")) {
                return conditionStringEqual(compare, getDeliveryAddressTo() != null ? getDeliveryAddressTo().getADR_Street() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("DELIVERYSTREETNOTO")) {
                return conditionStringEqual(compare, getDeliveryAddressTo() != null ? getDeliveryAddressTo().getADR_StreetNo() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("DELIVERYZIPCODETO")) {
                return conditionStringEqual(compare, getDeliveryAddressTo() != null ? getDeliveryAddressTo().getADR_ZipCode() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("DELIVERYCITYTO")) {
                return conditionStringEqual(compare, getDeliveryAddressTo() != null ? getDeliveryAddressTo().getADR_City() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("DELIVERYFAXTO")) {
                return conditionStringEqual(compare, getDeliveryAddressTo() != null ? getDeliveryAddressTo().getADR_Fax() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("DELIVERYEMAILTO")) {
                return conditionStringEqual(compare, getDeliveryAddressTo() != null ? getDeliveryAddressTo().getADR_EmailAddress() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("DELIVERYZONETO")) {
                return conditionStringEqual(compare, getDeliveryAddressTo() != null ? getDeliveryAddressTo().getADR_Zone() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("DELIVERYENTRECODETO")) {
                return conditionStringEqual(compare, getDeliveryAddressTo() != null ? getDeliveryAddressTo().getADR_EntreCode() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("DELIVERYPHONETO")) {
                return conditionStringEqual(compare, getDeliveryAddressTo() != null ? getDeliveryAddressTo().getADR_Phone() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("DELIVERYDRIVERMESSAGETO")) {
                return conditionStringEqual(compare, getDeliveryAddressTo() != null ? getDeliveryAddressTo().getADR_DriverMessage() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("DELIVERYADDRESSINFOTO")) {
                return conditionStringEqual(compare, getDeliveryAddressTo() != null ? getDeliveryAddressTo().getADR_Info() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("DELIVERYADDRESSCOUNTRYTO")) {
                return conditionStringEqual(compare, getDeliveryAddressTo() != null ? getDeliveryAddressTo().getADR_Country() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("DELIVERYADDRESSSTATETO")) {
                return conditionStringEqual(compare, getDeliveryAddressTo() != null ? getDeliveryAddressTo().getADR_State() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("PODPACKAGECOUNT")) {
                return conditionStringEqual(compare, getPodPackageCount(), rightOperand);
            } else if (leftOperand.equalsIgnoreCase("EXTERNALID")) {
                return conditionStringEqual(compare, getSHI_ExternalId(), rightOperand);
            } else if (leftOperand.equalsIgnoreCase("ORDERID")) {
                return conditionStringEqual(compare, getSHI_OrderId(), rightOperand);
            } else if (leftOperand.equalsIgnoreCase("ORDERGUID")) {
                return conditionStringEqual(compare, getSHI_OrderGuid(), rightOperand);
            } else if (leftOperand.equalsIgnoreCase("ORDERPRICE")) {
                return conditionStringEqual(compare, getSHI_OrderPrice(), rightOperand);
            } else if (leftOperand.equalsIgnoreCase("ORDERRECEIVER")) {
                return conditionStringEqual(compare, getSHI_OrderReceiver(), rightOperand);
            } else if (leftOperand.equalsIgnoreCase("DELIVERYOPTIONS")) {
                return conditionStringEqual(compare, getSHI_DeliveryOptions(), rightOperand);
            } else if (leftOperand.equalsIgnoreCase("DELIVERYOPTIONNAMES")) {
                return conditionStringEqual(compare, getSHI_DeliveryOptionNames(), rightOperand);
            } else if (leftOperand.equalsIgnoreCase("SHIPMENTID")) {
                return conditionStringEqual(compare, getSHI_ShipmentId(), rightOperand);
            } else if (leftOperand.equalsIgnoreCase("SHIPMENTTYPE")) {
                return conditionStringEqual(compare, getShipmentType().toString(), rightOperand);
            } else if (leftOperand.equalsIgnoreCase("ALLOWDELIVERYNOTHOME")) {
                return conditionBoolean(compare, getSHI_AllowDeliveryNotHome(), rightOperand);
            } else if (leftOperand.equalsIgnoreCase("SHIPMENTTRAILID")) {
                return conditionIsLessMoreOrEqual(compare, getSHI_TRA_Id(), rightOperand);
            } else if (leftOperand.equalsIgnoreCase("DELIVERYTRAILID")) {
                return conditionIsLessMoreOrEqual(compare, getDEL_TRA_Id(), rightOperand);
            } else if (leftOperand.equalsIgnoreCase("SHIPMENTTRAILNAME")) {
                return conditionStringEqual(compare, getSHI_TRA_Name(), rightOperand);
            } else if (leftOperand.equalsIgnoreCase("DELIVERYTRAILNAME")) {
                return conditionStringEqual(compare, getDEL_TRA_Name(), rightOperand);
            } else if (leftOperand.equalsIgnoreCase("SHIPMENTTRAILCODE")) {
                return conditionStringEqual(compare, getSHI_TRA_Code(), rightOperand);
            } else if (leftOperand.equalsIgnoreCase("DELIVERYTRAILCODE")) {
                return conditionStringEqual(compare, getDEL_TRA_Code(), rightOperand);
            } else if (leftOperand.equalsIgnoreCase("SHI_LatestDeliveryDateTTY_Id")) {
                return conditionIsLessMoreOrEqual(compare, getSHI_LatestDeliveryDateTTY_Id(), rightOperand);
            } else if (leftOperand.equalsIgnoreCase("SHI_LatestDeliveryTimeTTY_Id")) {
                return conditionIsLessMoreOrEqual(compare, getSHI_LatestDeliveryTimeTTY_Id(), rightOperand);
            } else if (leftOperand.equalsIgnoreCase("SHI_EarliestDeliveryTimeTTY_Id")) {
                return conditionIsLessMoreOrEqual(compare, getSHI_EarliestDeliveryTimeTTY_Id(), rightOperand);
            } else if (leftOperand.equalsIgnoreCase("SHI_EarliestDeliveryDateTTY_Id")) {
                return conditionIsLessMoreOrEqual(compare, getSHI_EarliestDeliveryDateTTY_Id(), rightOperand);
            } else if (leftOperand.equalsIgnoreCase("SHI_LatestPickUpDateTTY_Id")) {
                return conditionIsLessMoreOrEqual(compare, getSHI_LatestPickUpDateTTY_Id(), rightOperand);
            } else if (leftOperand.equalsIgnoreCase("SHI_LatestPickUpTimeTTY_Id")) {
                return conditionIsLessMoreOrEqual(compare, getSHI_LatestPickUpTimeTTY_Id(), rightOperand);
            } else if (leftOperand.equalsIgnoreCase("SHI_EarliestPickUpDateTTY_Id")) {
                return conditionIsLessMoreOrEqual(compare, getSHI_EarliestPickUpDateTTY_Id(), rightOperand);
            } else if (leftOperand.equalsIgnoreCase("SHI_EarliestPickUpTimeTTY_Id")) {
                return conditionIsLessMoreOrEqual(compare, getSHI_EarliestPickUpTimeTTY_Id(), rightOperand);
            } else if (leftOperand.equalsIgnoreCase("DELIVERYADDRESSHUBNAMETO")) {
                return conditionStringEqual(compare, getDeliveryAddressTo() != null ? getDeliveryAddressTo().getADR_HUB_Name() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("DELIVERYADDRESSHUBNAMEFROM")) {
                return conditionStringEqual(compare, getDeliveryAddressFrom() != null ? getDeliveryAddressFrom().getADR_HUB_Name() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("ADDRESSHUBNAMETO")) {
                return conditionStringEqual(compare, getAddressTo() != null ? getAddressTo().getADR_HUB_Name() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("ADDRESSHUBNAMEFROM")) {
                return conditionStringEqual(compare, getAddressFrom() != null ? getAddressFrom().getADR_HUB_Name() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("DELIVERYADDRESSHUBTEXTTO")) {
                return conditionStringEqual(compare, getDeliveryAddressTo() != null ? getDeliveryAddressTo().getADR_HUB_Text() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("DELIVERYADDRESSHUBTEXTFROM")) {
                return conditionStringEqual(compare, getDeliveryAddressFrom() != null ? getDeliveryAddressFrom().getADR_HUB_Text() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("ADDRESSHUBTEXTTO")) {
                return conditionStringEqual(compare, getAddressTo() != null ? getAddressTo().getADR_HUB_Text() : "", rightOperand);
            } else if (leftOperand.equalsIgnoreCase("ADDRESSHUBTEXTFROM")) {
                return conditionStringEqual(compare, getAddressFrom() != null ? getAddressFrom().getADR_HUB_Text() : "", rightOperand);
            }
        }
        // Reached when an argument is empty or the left operand matches no known name. A
        // misspelled operand therefore makes its condition always pass instead of failing.
        return true;
    }

}
