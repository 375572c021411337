/*
 * Holds the outcome of one delivery scan: sender and receiver address parts, customer, references,
 * numeric ids, calculated and package-level measures, the result type, the delivery's package list
 * and a list of query ids. Callers fill it through setters and read it through getters, and most
 * members are plain storage. The package list is the shared state the logic works on: getPackage
 * looks a package up by id, setPackageAsScanned flags matches, getDamagePackages converts the
 * list, and completed builds a status string from it together with the result type and _SPA_Id.
 * setQueryIds parses comma-separated text into the id list.
 */
package com.evvatro.driver.data;

import android.content.res.Resources;
import android.text.TextUtils;

import com.evvatro.driver.R;
import com.evvatro.driver.shipment.DamagePackage;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ScanResultDelivery {

    /*******************
     * Members
     *******************/
    private String _ADR_AddrLine1From;
    private String _ADR_AddrLine1To;
    private String _ADR_CityFrom;
    private String _ADR_CityTo;
    private String _ADR_StreetTo;
    private String _ADR_StreetFrom;
    private String _ADR_StreetNoTo;
    private String _ADR_StreetNoFrom;
    private String _ADR_ZipCodeTo;
    private String _ADR_ZipCodeFrom;
    private String _ADR_EntreCodeTo;
    private String _ADR_EntreCodeFrom;
    private String _ADR_PhoneTo;
    private String _ADR_PhoneFrom;
    private String _CUS_CustomerName;
    private String _CUS_CustomerNumber;
    /**
     * Primitive, so it defaults to false, and getDEL_RequireAddressUpdate boxes it into a Boolean
     * that is never null.
     */
    private boolean _DEL_RequireAddressUpdate;
    /**
     * Kept boxed and returned unchanged by its getter, so callers can get null when it was never
     * set.
     */
    private Boolean _CreditedToOtherResource;
    private String _CreditedToOtherResourceResource;
    /**
     * Both flags may be null; their getters map null to false, so an unset flag reads as neither
     * warning nor blocking.
     */
    private Boolean _OtherResourceWarning;
    private Boolean _OtherResourceBlocking;
    private String _DEL_FreightBill;
    private String _DEL_ReceiverReference;
    private String _DEL_SenderReference;
    private int _K2OFF_Id;
    private int _K2DEL_Id;
    private int _K2PAC_Id;
    private int _K2SHI_Id;
    private String _PAC_PackageId;
    /**
     * Starts as an empty list so lookups and completed work before setPackages is called;
     * setPackages replaces this reference with the caller's list rather than copying into it.
     */
    private List<ScanResultDeliveryPackage> _Packages = new ArrayList<>();
    /**
     * Null until setResult is called; completed only reports counts when this is FoundOne or
     * FoundMisplaced.
     */
    private ScanResult.Type _Result;
    private int _SHI_Id;
    /**
     * Read by completed: zero there selects the plain package count instead of a
     * counted-out-of-total figure.
     */
    private int _SPA_Id;
    /**
     * These measures and the package measures below have no default and stay null until set; their
     * getters return them as is, so callers must handle null.
     */
    private BigDecimal _DEL_CalculatedVolume;
    private BigDecimal _DEL_CalculatedArea;
    private BigDecimal _DEL_CalculatedLoadMeter;
    private BigDecimal _DEL_CalculatedWeight;
    private BigDecimal _PAC_Weight;
    private BigDecimal _PAC_LoadMeter;
    private BigDecimal _PAC_Depth;
    private BigDecimal _PAC_Width;
    private BigDecimal _PAC_Height;
    private Integer _PAC_Quantity;
    private BigDecimal _PAC_Volume;
    private BigDecimal _PAC_Area;
    private String _PAC_AlertMessage;
    /**
     * Filled only by setQueryIds, which appends, so repeated calls accumulate ids.
     */
    private List<Integer> _QueryIds = new ArrayList<>();

    /*******************
     * Interface
     *******************/
    // Getters
    public String getADR_AddrLine1From() {
        return _ADR_AddrLine1From;
    }

    public String getADR_AddrLine1To() {
        return _ADR_AddrLine1To;
    }

    public String getADR_CityFrom() {
        return _ADR_CityFrom;
    }

    public String getADR_CityTo() {
        return _ADR_CityTo;
    }

    public String getADR_StreetTo() {
        return _ADR_StreetTo;
    }

    public String getADR_StreetFrom() {
        return _ADR_StreetFrom;
    }

    public String getADR_StreetNoTo() {
        return _ADR_StreetNoTo;
    }

    public String getADR_StreetNoFrom() {
        return _ADR_StreetNoFrom;
    }

    public String getADR_ZipCodeTo() {
        return _ADR_ZipCodeTo;
    }

    public String getADR_ZipCodeFrom() {
        return _ADR_ZipCodeFrom;
    }

    public String getADR_EntreCodeTo() {
        return _ADR_EntreCodeTo;
    }

    public String getADR_EntreCodeFrom() {
        return _ADR_EntreCodeFrom;
    }

    public String getADR_PhoneTo() {
        return _ADR_PhoneTo;
    }

    public String getADR_PhoneFrom() {
        return _ADR_PhoneFrom;
    }

    public String getCUS_CustomerName() {
        return _CUS_CustomerName;
    }

    public String getCUS_CustomerNumber() {
        return _CUS_CustomerNumber;
    }

    /**
     * Returns the boxed primitive field, so the result is never null.
     */
    public Boolean getDEL_RequireAddressUpdate() {
        return _DEL_RequireAddressUpdate;
    }

    public Boolean getCreditedToOtherResource() {
        return _CreditedToOtherResource;
    }

    public boolean getOtherResourceWarning() {
        return _OtherResourceWarning != null && _OtherResourceWarning;
    }

    public boolean getOtherResourceBlocking() {
        return _OtherResourceBlocking != null && _OtherResourceBlocking;
    }

    public String getCreditedToOtherResourceResource() {
        return _CreditedToOtherResourceResource;
    }

    public String getDEL_FreightBill() {
        return _DEL_FreightBill;
    }

    public String getDEL_ReceiverReference() {
        return _DEL_ReceiverReference;
    }

    public String getDEL_SenderReference() {
        return _DEL_SenderReference;
    }

    public int getK2OFF_Id() {
        return _K2OFF_Id;
    }

    public int getK2DEL_Id() {
        return _K2DEL_Id;
    }

    public int getK2PAC_Id() {
        return _K2PAC_Id;
    }

    public int getK2SHI_Id() {
        return _K2SHI_Id;
    }

    public String getPAC_PackageId() {
        return _PAC_PackageId;
    }

    /**
     * Returns the stored list itself, so changes made by the caller show up in this object and in
     * completed.
     */
    public List<ScanResultDeliveryPackage> getPackages() {
        return _Packages;
    }

    /**
     * Linear search that returns the first package whose id matches, or null when none does; with
     * duplicate ids, later entries are never returned.
     */
    public ScanResultDeliveryPackage getPackage(int k2PACId) {
        for (ScanResultDeliveryPackage r : _Packages) {
            if (r.getK2PAC_Id() == k2PACId) {
                return r;
            }
        }
        return null;
    }

    /**
     * Returns null, not an empty list, when there are no packages. Each package becomes a
     * DamagePackage built from its id, package id and dimension text, with false as the third
     * argument; the dimension text is "" when unset, since
     * ScanResultDeliveryPackage.getDimensionsString maps null to "".
     */
    public List<DamagePackage> getDamagePackages() {
        // Check if empty
        if ((_Packages == null) || (_Packages.size() == 0)) {
            return null;
        }

        // Convert package to damage package
        List<DamagePackage> result = new ArrayList<>();
        for (ScanResultDeliveryPackage r : _Packages) {
            result.add(new DamagePackage(r.getK2PAC_Id(), r.getPAC_PackageId(), false, r.getDimensionsString()));
        }

        return result;
    }

    /**
     * Flags every package with the given id, not just the first, and does nothing when no id
     * matches; the flag is stored on the package objects held in the list.
     */
    public void setPackageAsScanned(int k2PACId) {
        for (ScanResultDeliveryPackage r : _Packages) {
            if (r.getK2PAC_Id() == k2PACId) {
                // Set as scanned
                r.setScannedHere(true);
            }
        }
    }

    public ScanResult.Type getResult() {
        return _Result;
    }

    public int getSHI_Id() {
        return _SHI_Id;
    }

    public int getSPA_Id() {
        return _SPA_Id;
    }

    public BigDecimal getDEL_CalculatedVolume() {
        return _DEL_CalculatedVolume;
    }

    public BigDecimal getDEL_CalculatedArea() {
        return _DEL_CalculatedArea;
    }

    public BigDecimal getDEL_CalculatedLoadMeter() {
        return _DEL_CalculatedLoadMeter;
    }

    public BigDecimal getDEL_CalculatedWeight() {
        return _DEL_CalculatedWeight;
    }

    public BigDecimal getPAC_Weight() {
        return _PAC_Weight;
    }

    public BigDecimal getPAC_LoadMeter() {
        return _PAC_LoadMeter;
    }

    public BigDecimal getPAC_Depth() {
        return _PAC_Depth;
    }

    public BigDecimal getPAC_Width() {
        return _PAC_Width;
    }

    public BigDecimal getPAC_Height() {
        return _PAC_Height;
    }

    public Integer getPAC_Quantity() {
        return _PAC_Quantity;
    }

    public BigDecimal getPAC_Volume() {
        return _PAC_Volume;
    }

    public BigDecimal getPAC_Area() {
        return _PAC_Area;
    }

    public String getPAC_AlertMessage() {
        return _PAC_AlertMessage;
    }

    /**
     * Returns the live list, so callers see ids added by later setQueryIds calls.
     */
    public List<Integer> getQueryIds() {
        return _QueryIds;
    }

    // Setters
    public void setADR_AddrLine1From(String value) {
        _ADR_AddrLine1From = value;
    }

    public void setADR_AddrLine1To(String value) {
        _ADR_AddrLine1To = value;
    }

    public void setADR_CityFrom(String value) {
        _ADR_CityFrom = value;
    }

    public void setADR_CityTo(String value) {
        _ADR_CityTo = value;
    }

    public void setCUS_CustomerName(String value) {
        _CUS_CustomerName = value;
    }

    public void setCUS_CustomerNumber(String value) {
        _CUS_CustomerNumber = value;
    }

    public void setADR_StreetFrom(String value) {
        _ADR_StreetFrom = value;
    }

    public void setADR_StreetNoFrom(String value) {
        _ADR_StreetNoFrom = value;
    }

    public void setADR_ZipCodeFrom(String value) {
        _ADR_ZipCodeFrom = value;
    }

    public void setADR_EntreCodeFrom(String value) {
        _ADR_EntreCodeFrom = value;
    }

    public void setADR_PhoneFrom(String value) {
        _ADR_PhoneFrom = value;
    }

    public void setADR_StreetTo(String value) {
        _ADR_StreetTo = value;
    }

    public void setADR_StreetNoTo(String value) {
        _ADR_StreetNoTo = value;
    }

    public void setADR_ZipCodeTo(String value) {
        _ADR_ZipCodeTo = value;
    }

    public void setADR_EntreCodeTo(String value) {
        _ADR_EntreCodeTo = value;
    }

    public void setADR_PhoneTo(String value) {
        _ADR_PhoneTo = value;
    }

    public void setDEL_RequireAddressUpdate(boolean value) {
        _DEL_RequireAddressUpdate = value;
    }

    public void setCreditedToOtherResource(Boolean value) {
        _CreditedToOtherResource = value;
    }

    public void setCreditedToOtherResourceResource(String value) {
        _CreditedToOtherResourceResource = value;
    }

    public void setOtherResourceWarning(Boolean value) {
        _OtherResourceWarning = value;
    }

    public void setOtherResourceBlocking(Boolean value) {
        _OtherResourceBlocking = value;
    }

    public void setDEL_FreightBill(String value) {
        _DEL_FreightBill = value;
    }

    public void setDEL_ReceiverReference(String value) {
        _DEL_ReceiverReference = value;
    }

    public void setDEL_SenderReference(String value) {
        _DEL_SenderReference = value;
    }

    public void setK2OFF_Id(int value) {
        _K2OFF_Id = value;
    }

    public void setK2DEL_Id(int value) {
        _K2DEL_Id = value;
    }

    public void setK2PAC_Id(int value) {
        _K2PAC_Id = value;
    }

    public void setK2SHI_Id(int value) {
        _K2SHI_Id = value;
    }

    public void setPAC_PackageId(String value) {
        _PAC_PackageId = value;
    }

    // Set ScanResultDeliveryPackage
    public void setPackages(List<ScanResultDeliveryPackage> value) {
        _Packages = value;
    }

    public void setResult(ScanResult.Type value) {
        _Result = value;
    }

    public void setSHI_Id(int value) {
        _SHI_Id = value;
    }

    public void setSPA_Id(int value) {
        _SPA_Id = value;
    }

    public void setDEL_CalculatedVolume(BigDecimal value) {
        _DEL_CalculatedVolume = value;
    }

    public void setDEL_CalculatedArea(BigDecimal value) {
        _DEL_CalculatedArea = value;
    }

    public void setDEL_CalculatedLoadMeter(BigDecimal value) {
        _DEL_CalculatedLoadMeter = value;
    }

    public void setDEL_CalculatedWeight(BigDecimal value) {
        _DEL_CalculatedWeight = value;
    }

    public void setPAC_Weight(BigDecimal value) {
        _PAC_Weight = value;
    }

    public void setPAC_LoadMeter(BigDecimal value) {
        _PAC_LoadMeter = value;
    }

    public void setPAC_Depth(BigDecimal value) {
        _PAC_Depth = value;
    }

    public void setPAC_Width(BigDecimal value) {
        _PAC_Width = value;
    }

    public void setPAC_Height(BigDecimal value) {
        _PAC_Height = value;
    }

    public void setPAC_Quantity(Integer value) {
        _PAC_Quantity = value;
    }

    public void setPAC_Volume(BigDecimal value) {
        _PAC_Volume = value;
    }

    public void setPAC_Area(BigDecimal value) {
        _PAC_Area = value;
    }

    public void setPAC_AlertMessage(String value) {
        _PAC_AlertMessage = value;
    }

    /**
     * Appends to the existing ids without clearing them; null or empty text leaves the list
     * unchanged. Each comma-separated piece is parsed with Integer.parseInt, and pieces that fail
     * to parse or are zero or negative are dropped. Example: "3,abc,0, 7,5" adds 3 and 5, because
     * "abc" throws NumberFormatException, " 7" also throws since it contains a space, and 0 fails
     * the positive check.
     */
    public void setQueryIds(String value) {
        if (!TextUtils.isEmpty(value)) {
            for (String i : value.split(",")) {
                try {
                    int result = Integer.parseInt(i);
                    if (result > 0) {
                        _QueryIds.add(result);
                    }
                } catch (NumberFormatException e) {
                    // Do nothing
                }
            }
        }
    }

    // Get a string with the package status of this delivery: the number of
    // packages, or how many of them are in the given list out of the total.
    public String completed(Resources res, List<Integer> packagesIds) {

        // Words to use
        String separator = res.getString(R.string.package_scanlist);

        // Don't show anything for misscans and situations that shouldn't happen
        if ((_Result != ScanResult.Type.FoundOne) && (_Result != ScanResult.Type.FoundMisplaced)) {
            // Also covers a null result, since null equals neither type.
            return "";
        }

        // Check for unique
        if (getSPA_Id() == 0) {
            // Zero _SPA_Id means only the total is shown, with the separator text appended
            // directly and no space between; for example, 4 packages give "4" followed by the
            // separator.
            return _Packages.size() + separator;
        }

        // Count how many in the list we should unload.
        int count = 0;
        // Counts packages whose id appears in packagesIds, boxing the int id for contains.
        // Example: package ids 10, 11 and 12 with packagesIds [11, 12, 99] give count 2 and the
        // result "2/3 " followed by the separator.
        for (ScanResultDeliveryPackage p : _Packages) {
            if (packagesIds.contains(p.getK2PAC_Id())) {
                count++;
            }
        }

        // Return total
        return count + "/" + _Packages.size() + " " + separator;
    }

    /**
     * Two lines joined by the system line separator; an unset address line appears as the text
     * "null" through string concatenation.
     */
    @Override
    public String toString() {
        return "From: " + getADR_AddrLine1From() + System.getProperty("line.separator") + "To: " + getADR_AddrLine1To();
    }
}
