/*
 * Loads the bundled default layout into XmlParser behind a server design that has no sections,
 * then parses every layout. It also builds one shipment with a status, two addresses and two
 * packages, whose mapped values feed every check. The tests count the rows of each design and
 * render Summary and Expanded into real views, collecting their TextView texts with a recursive
 * walk. They also render Print as a CPCL label string. XmlParser is used through static calls, so
 * setUp must run init and parseLayout before any getDesign, getLayout or getCpclLayout call.
 */
package com.evvatro.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.evvatro.driver.syncdata.Address;
import com.evvatro.driver.syncdata.DataContainer;
import com.evvatro.driver.syncdata.Shipment;
import com.evvatro.driver.syncdata.ShipmentPackage;
import com.evvatro.driver.syncdata.ShipmentStatus;
import com.evvatro.driver.utility.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The bundled res/raw/layout_default.xml as MainView hands it to XmlParser: a server design without
 * sections of its own takes all six from it, and a shipment's values fill them.
 */
@RunWith(RobolectricTestRunner.class)
public class DefaultDesignTest
{
    private Activity mActivity;
    private DataContainer mDataContainer;
    private Shipment mShipment;
    /**
     * Shipment values grouped by value group. They are computed once in setUp from the shipment
     * and the empty DataContainer and shared by the layout and label calls.
     */
    private Map<Shipment.ValueGroup, List<Map<String, String>>> mValues;

    @Before
    public void setUp()
    {
        // A real activity supplies the resources and a context for building views. Util gets the
        // application context before XmlParser or the shipment mapping run.
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        Util.setApplicationContext(mActivity.getApplicationContext(), null);

        // The first argument is a server design with one named design and no sections. init's
        // boolean result is asserted so a failed load stops the test before any parsing.
        assertTrue(XmlParser.init("<layouts><designs><design designname=\"server\" /></designs></layouts>",
                mActivity.getResources().openRawResource(R.raw.layout_default)));
        // Every Layout value is parsed up front so each later lookup in the tests finds its
        // design.
        for (XmlParser.Layout lcLayout : XmlParser.Layout.values())
            XmlParser.parseLayout(lcLayout);

        mShipment = new Shipment();
        mShipment.setSHI_OrderId("1001");
        mShipment.setSHI_Customer("Acme");
        // The count of 2 matches the two ShipmentPackage rows added below; the summary's packages
        // text shows this number.
        mShipment.setSHI_Packages(2);
        ShipmentStatus lcStatus = new ShipmentStatus();
        lcStatus.setSHS_Name("Loaded");
        mShipment.setCurrentStatus(lcStatus);
        mShipment.setAddressFrom(address("Sender AB", "Storgatan 1", "Stockholm"));
        mShipment.setAddressTo(address("Receiver AB", "Hamngatan 2", "Malmo"));
        for (String lcPackageId : new String[] { "PKG-1", "PKG-2" })
        {
            ShipmentPackage lcPackage = new ShipmentPackage();
            lcPackage.setSPA_PackageId(lcPackageId);
            mShipment.getShipmentPackage().add(lcPackage);
        }

        // The same DataContainer is passed to getLayout later, so the mapping and the rendering
        // see the same data.
        mDataContainer = new DataContainer();
        mValues = mShipment.getMappedValues(mActivity.getResources(), mDataContainer);
    }

    private static Address address(String company, String line1, String city)
    {
        Address lcAddress = new Address();
        lcAddress.setADR_Company(company);
        lcAddress.setADR_AddrLine1(line1);
        lcAddress.setADR_City(city);
        return lcAddress;
    }

    @Test
    public void serverDesignWithoutSectionsTakesAllSixFromTheDefault()
    {
        assertTrue(XmlParser.isInitialized());
        // Empty customer, service-type and vehicle-type codes select the server design, and each
        // count is the number of rows that layout takes from the default. For example, Expanded
        // has 19, and its last row is the package row checked in the next test.
        assertEquals(5, XmlParser.getDesign(XmlParser.Layout.Summary, "", "", "").size());
        assertEquals(19, XmlParser.getDesign(XmlParser.Layout.Expanded, "", "", "").size());
        assertEquals(11, XmlParser.getDesign(XmlParser.Layout.Scan, "", "", "").size());
        assertEquals(12, XmlParser.getDesign(XmlParser.Layout.Print, "", "", "").size());
        assertEquals(15, XmlParser.getDesign(XmlParser.Layout.ScanDetail, "", "", "").size());
        assertEquals(3, XmlParser.getDesign(XmlParser.Layout.PodRows, "", "", "").size());
    }

    @Test
    public void shipmentFillsSummaryAndExpandedRows()
    {
        LinearLayout lcSummary = layout(XmlParser.Layout.Summary);
        // Child 0 of the returned LinearLayout is the TableLayout with one child per design row,
        // matching the 5 counted in the other test.
        assertEquals(5, ((TableLayout) lcSummary.getChildAt(0)).getChildCount());
        List<String> lcTexts = texts(lcSummary, new ArrayList<>());
        assertTrue(lcTexts.toString(), lcTexts.contains("1001"));
        assertTrue(lcTexts.toString(), lcTexts.contains("Loaded"));
        // An address line is the localized from or to label, a colon, then the company and the
        // first address line; city is not part of the summary text.
        assertTrue(lcTexts.toString(), lcTexts.contains(mActivity.getString(R.string.from) + ": Sender AB Storgatan 1"));
        assertTrue(lcTexts.toString(), lcTexts.contains(mActivity.getString(R.string.to) + ": Receiver AB Hamngatan 2"));
        assertTrue(lcTexts.toString(), lcTexts.contains(mActivity.getString(R.string.packages) + ": 2"));

        // the package row of the expanded design repeats once per package
        LinearLayout lcExpanded = layout(XmlParser.Layout.Expanded);
        TableLayout lcTable = (TableLayout) lcExpanded.getChildAt(0);
        assertEquals(19, lcTable.getChildCount());
        // Index 18 is the last of the 19 rows. It is the package row, rendered as a nested
        // TableLayout with one row per package, in the order the packages were added.
        TableLayout lcPackageRows = (TableLayout) lcTable.getChildAt(18);
        assertEquals(2, lcPackageRows.getChildCount());
        assertTrue(texts(lcPackageRows.getChildAt(0), new ArrayList<>()).contains("PKG-1"));
        assertTrue(texts(lcPackageRows.getChildAt(1), new ArrayList<>()).contains("PKG-2"));
        assertTrue(texts(lcExpanded, new ArrayList<>()).contains("Storgatan 1"));
    }

    @Test
    public void shipmentPrintsAsCpclLabel()
    {
        String lcLabel = XmlParser.getCpclLayout(mValues, XmlParser.Layout.Print, mShipment.getSHI_CustomerCode(),
                mShipment.getSHI_ServiceTypeCode(), mShipment.getSHI_VehicleTypeCode());

        // The label must open with the CPCL header, whose height field varies with the content, so
        // any digits are accepted there. (?s) lets the trailing .* run across the CRLF line ends
        // after the first TEXT command.
        assertTrue(lcLabel, lcLabel.matches("! 0 200 200 \\d+ 1\r\nENCODING ASCII\r\nSETMAG 0 0\r\nTEXT (?s).*"));
        assertTrue(lcLabel, lcLabel.endsWith("PRINT\r\n"));
        // The order number line is matched as a whole TEXT command with the localized label, so
        // its position on the label is pinned too.
        assertTrue(lcLabel, lcLabel.contains("TEXT 4 0 30 0 " + mActivity.getString(R.string.ordernumber) + ": 1001\r\n"));
        assertTrue(lcLabel, lcLabel.contains("\r\nLINE "));
        // The other lines are matched only by their endings, so their positions may move without
        // breaking the test.
        assertTrue(lcLabel, lcLabel.contains(" " + mActivity.getString(R.string.from) + ": Sender AB\r\n"));
        assertTrue(lcLabel, lcLabel.contains(" PKG-1\r\n"));
        assertTrue(lcLabel, lcLabel.contains(" PKG-2\r\n"));
    }

    private LinearLayout layout(XmlParser.Layout layout)
    {
        // The shipment's own customer, service-type and vehicle-type codes choose the design, the
        // same lookup getCpclLayout gets in the label test.
        return XmlParser.getLayout(mActivity, mValues, layout, mShipment.getSHI_CustomerCode(),
                mShipment.getSHI_ServiceTypeCode(), mShipment.getSHI_VehicleTypeCode(), mShipment, mDataContainer);
    }

    /**
     * Walks the views depth first and appends each TextView's text in child order to the given
     * list, which it returns. A TextView's own children are not visited, and a view that is
     * neither a TextView nor a ViewGroup adds nothing.
     */
    private static List<String> texts(View view, List<String> texts)
    {
        if (view instanceof TextView)
            texts.add(((TextView) view).getText().toString());
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts(((ViewGroup) view).getChildAt(i), texts);
        return texts;
    }
}
