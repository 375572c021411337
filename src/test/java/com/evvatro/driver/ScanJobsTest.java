/*
 * Drives the app's scan tab end to end under Robolectric against the server shared through
 * JobsTest. Each test logs on through AppDriver, picks a direction and a scan type on the tab's
 * grids, and then scans. A scan arrives as typed text, a camera result, a device intent, a
 * broadcast or key events. The test then checks the coloured rows in the list and the requests the
 * server recorded. Because the server outlives each test, settings are reset before every test,
 * order numbers come from a static counter and the delivery status row is added only once. Most
 * checks poll through await, which idles the main looper between reads, because scan lookups reach
 * the server asynchronously.
 */
package com.evvatro.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.evvatro.driver.scanning.SoundManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import standin.Data;
import standin.Row;
import standin.StandInServer;

/** The scan tab from MainView against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ScanJobsTest extends JobsTest
{
    /** Message types of the online scan requests (BinaryMessage.MessageType ordinals). */
    static final int FIND_AND_UPDATE = 12, UPDATE_SPECIFIC_DELIVERY = 13, UPDATE_SPECIFIC_PACKAGE = 14, PRINT_REQUEST = 23,
            CREATE_SCAN_BATCH = 24;
    /**
     * All four row colours use alpha 192. waitForRows compares the newest row's background with
     * these values exactly, so a colour changed in the app must be changed here too.
     */
    static final int ROW_FOUND = Color.argb(192, 0, 158, 115), ROW_PARTLY_SCANNED = Color.argb(192, 155, 221, 255),
            ROW_REJECTED = Color.argb(192, 213, 94, 0), ROW_MULTIPLE = Color.argb(192, 0, 255, 255);
    /**
     * Setting names and values alternate, and defaultPermissions reads them two at a time. These
     * pairs are the baseline every test starts from; a test that needs another value sets it
     * before calling loggedOn.
     */
    private static final String[] PERMISSIONS = { "ScanScanCommentPickupPermission", "false", "PackageScanningPermission", "true",
            "FreightBillScanningPermission", "true", "PrintAssignmentListPermission", "false", "OneScanRowPermission", "false", "AddPackageByScanningPermission", "false" };

    /**
     * Shared by every test in the run and pre-incremented, so the first order is "2101". Unique
     * order numbers keep one test's package ids from matching shipments another test left on the
     * shared server.
     */
    private static int sNextOrder = 2100;

    /**
     * Set by loggedOn. Every helper that reads the scan tab goes through it, so each test must log
     * on before using them.
     */
    AppDriver mApp;

    /**
     * Runs before each test. The server keeps settings between tests, so without this reset a
     * permission flipped by one test would leak into the next.
     */
    @Before
    public void defaultPermissions()
    {
        // An earlier test's scan may have left the tabs locked (a static of the app).
        TabsAdapter.mPageLocked = false;
        // Steps by two over the name/value pairs. An odd-length array would fail on the last
        // index.
        for (int i = 0; i < PERMISSIONS.length; i += 2)
            server.setSetting(PERMISSIONS[i], PERMISSIONS[i + 1]);
    }

    // ---- the choices before scanning

    @Test
    public void directionsAreTheShownTextsAndPreviousRepeatsTheLastChoice()
    {
        // The scan tab must be active before the grids can be read, and loggedOn selects it.
        loggedOn();
        // selectScanDirection matches the tapped text against these strings.
        assertEquals(List.of(string(R.string.pickup), string(R.string.delivery), string(R.string.terminal_arrival),
                string(R.string.terminal_departure)), choices(R.id.gvScanningDirection));
        // Before any scan has ended there is no previous choice to offer.
        assertFalse(visible(R.id.btnSelectPrevious));

        choose(R.id.gvScanningDirection, string(R.string.delivery));
        // Choosing a delivery skips the terminal choice and goes straight to the
        // freight-bill/package grid.
        assertEquals(List.of(string(R.string.multiple_freightbills), string(R.string.multiple_packages)), choices(R.id.gvFreightBillOrPackage));
        // Back from the type choice (no terminal for a delivery) goes to the directions.
        back();
        // Back from the type grid returns to the direction grid without a terminal dialog, because
        // a delivery has no terminal.
        assertTrue(visible(R.id.gvScanningDirection));
        choose(R.id.gvScanningDirection, string(R.string.delivery));
        choose(R.id.gvFreightBillOrPackage, string(R.string.multiple_freightbills));
        // The summary line joins the direction and type texts with a comma.
        assertEquals("Delivery, freight bills", selectedChoices());
        // While scanning, back is ignored.
        back();
        // The input field still being visible after back shows that scanning was not left.
        assertTrue(visible(R.id.scan_input_edittext));
        // Ending the scan records the choice that btnSelectPrevious offers next.
        endScan();

        // Back at the directions, "previous" offers the last choice and starts scanning with it.
        assertTrue(visible(R.id.btnSelectPrevious));
        // The button's label repeats the last summary, so the test can check it before clicking.
        Button lcPrevious = scanTab().getView().findViewById(R.id.btnSelectPrevious);
        assertEquals("Delivery, freight bills", lcPrevious.getText().toString());
        lcPrevious.performClick();
        // The click only posts work, so the looper is idled before the tab is read.
        mApp.idle();
        assertEquals("Delivery, freight bills", selectedChoices());
        assertTrue(visible(R.id.scan_input_edittext));
        // Starting from "previous" goes straight to scanning; the direction grid is hidden.
        assertFalse(visible(R.id.gvScanningDirection));
    }

    @Test
    public void terminalIsChosenFromNearestMostUsedOrAll()
    {
        // A second active terminal with coordinates is needed so that the list can show both a
        // nearest entry and an ALL section.
        server.add(new Row(Row.HUB).set(Data.HUB_Code, "NT").set(Data.HUB_Name, "North terminal").set(Data.HUB_Active, true)
                .set(Data.HUB_AvailableInMobileDevice, true).set(Data.HUB_Latitude, new BigDecimal("63.43"))
                .set(Data.HUB_Longitude, new BigDecimal("10.39")));
        // The order is created before logon so that the device receives it in its first sync.
        String lcOrder = newShipment(1);
        loggedOn();
        // The hub list arrives asynchronously after logon; the choices below depend on it.
        await("two terminals", () -> hubCount() == 2, 20000);
        // The GPS puts the driver about 100 m from the central terminal.
        Location lcHere = new Location(LocationManager.GPS_PROVIDER);
        lcHere.setLatitude(59.9109);
        lcHere.setLongitude(10.75);
        lcHere.setAccuracy(5);
        lcHere.setTime(System.currentTimeMillis());
        // Pushes the fix through the shadow location manager, so the app receives it as if the GPS
        // had reported it.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(lcHere);
        // The location callback runs on the looper, so idling lets the app store the fix before
        // the dialog is built.
        mApp.idle();

        choose(R.id.gvScanningDirection, string(R.string.terminal_arrival));
        // The dialog shows a header row for each section, a distance on the nearest terminal, and
        // then every terminal under ALL.
        assertEquals(List.of("Nearest", "Central terminal 100 m", "ALL", "Central terminal", "North terminal"), hubChoices());
        // Cancel goes back to the directions.
        AppDriver.alert().findViewById(R.id.btnChooseCancel).performClick();
        mApp.idle();
        assertTrue(visible(R.id.gvScanningDirection));

        choose(R.id.gvScanningDirection, string(R.string.terminal_departure));
        // chooseHub picks the last match, which is the entry in the ALL section.
        chooseHub("North terminal");
        assertTrue(visible(R.id.gvFreightBillOrPackage));
        // Back from the type choice opens the terminal choice again, now with the most used terminal.
        back();
        // After one use, a "Most used" section appears between "Nearest" and "ALL". "North
        // terminal" is listed twice, once under each section.
        assertEquals(List.of("Nearest", "Central terminal 100 m", "Most used", "North terminal", "ALL", "Central terminal",
                "North terminal"), hubChoices());
        chooseHub("North terminal");
        choose(R.id.gvFreightBillOrPackage, string(R.string.multiple_packages));
        assertEquals("Terminal departure, North terminal, packages", selectedChoices());
        // Scans sent before the batch exists would carry no batch id, so the test waits for it.
        batchCreated();

        String lcHubId = String.valueOf(hubId("North terminal"));
        // Package ids follow the pattern from newShipment: "PKG", the order number, then a
        // two-digit index.
        scanText("PKG" + lcOrder + "01");
        await("the scan at the server", () -> lastScan("PKG" + lcOrder + "01") != null, 10000);
        String[] lcScan = lastScan("PKG" + lcOrder + "01");
        // The test expects the chosen terminal's id in field 3 of the scan request.
        assertEquals(lcHubId, lcScan[3]);
        assertEquals("1", lcScan[1]);
    }

    @Test
    public void onlyOneAllowedScanTypeIsChosenWithoutAsking()
    {
        // With package scanning off, freight bills remain the only allowed type.
        server.setSetting("PackageScanningPermission", "false");
        loggedOn();
        choose(R.id.gvScanningDirection, string(R.string.pickup));
        // The type grid is skipped, and the summary below shows the type was chosen without
        // asking.
        assertFalse(visible(R.id.gvFreightBillOrPackage));
        assertEquals("Pickup, freight bills", selectedChoices());
    }

    @Test
    public void scanCommentIsSentWithEachScan()
    {
        // Turns on the comment step that pickup scans pass through before the first scan.
        server.setSetting("ScanScanCommentPickupPermission", "true");
        String lcOrder = newShipment(1);
        loggedOn();
        choose(R.id.gvScanningDirection, string(R.string.pickup));
        choose(R.id.gvFreightBillOrPackage, string(R.string.multiple_freightbills));
        // While the comment is pending, the summary line shows the comment prompt instead of the
        // choices.
        assertEquals(string(R.string.scanscancomment), selectedChoices());
        assertEquals(List.of("Save", "Skip", "Clear", string(R.string.startscanner)), choices(R.id.gvSelectScanComment));

        // Save with an empty field stays on the comment.
        choose(R.id.gvSelectScanComment, "Save");
        // An empty comment is not accepted, so the comment grid stays.
        assertTrue(visible(R.id.gvSelectScanComment));
        // A scanned (here: typed and entered) comment lands in the field.
        scanText("Ramp 4");
        assertEquals("Ramp 4", input().getText().toString());
        choose(R.id.gvSelectScanComment, "Save");
        assertEquals("Pickup, freight bills", selectedChoices());
        batchCreated();

        scanText("FB" + lcOrder);
        await("the scan at the server", () -> lastScan("FB" + lcOrder) != null, 10000);
        // The test expects the comment in field 13 of each scan request.
        assertEquals("Ramp 4", lastScan("FB" + lcOrder)[13]);
    }

    // ---- scanning

    @Test
    public void typedScansAreLookedUpAtTheServerAndColouredByResult()
    {
        // Two packages allow the first scan to leave the shipment only partly scanned.
        String lcOrder = newShipment(2);
        loggedOn();
        startScan(R.string.pickup, R.string.multiple_packages);
        scanText("PKG" + lcOrder + "01");
        // With one of two packages scanned, the row takes the partly-scanned colour.
        waitForRows(1, ROW_PARTLY_SCANNED);
        // The row text shows the count as scanned/total, here "1/2".
        await("1 of 2 packages scanned", () -> rows().get(0).contains("1/2"), 10000);

        scanText("NOSUCHPACKAGE");
        // An unknown id still adds a row, coloured as rejected.
        waitForRows(2, ROW_REJECTED);
        // Index 0 is the newest row, because the list shows the latest scan at the top.
        assertTrue(rows().get(0), rows().get(0).contains("NOSUCHPACKAGE"));

        scanText("PKG" + lcOrder + "02");
        // The second package completes the shipment, so the newest row is coloured as found.
        waitForRows(3, ROW_FOUND);
        String[] lcScan = lastScan("PKG" + lcOrder + "02");
        assertEquals("1", lcScan[0]);
        assertEquals("1", lcScan[1]);
        // The test expects "0" in field 9 for a normal scan; the undo tests expect "1" there
        // afterwards.
        assertEquals("0", lcScan[9]);
        // Confirms that the scan batch was created at the server before the scans.
        assertFalse(requests(CREATE_SCAN_BATCH).isEmpty());
    }

    @Test
    public void aRepeatedScanWarnsWithSoundAndVibration()
    {
        String lcOrder = newShipment(1);
        loggedOn();
        startScan(R.string.delivery, R.string.multiple_freightbills);
        scanText("FB" + lcOrder);
        waitForRows(1, ROW_FOUND);
        // Resets the sound manager before the repeat; the pool read afterwards is checked for the
        // alarm.
        SoundManager.cleanup();
        // The repeat differs only in letter case, yet the test expects the already-scanned
        // warning, so the comparison ignores case.
        scanText("fb" + lcOrder);
        await("the warning", () -> ShadowToast.getLatestToast() != null, 10000);
        // The toast text echoes the id as it was typed, here in lower case.
        assertEquals("Freight bill fb" + lcOrder + " is already scanned",
                AppDriver.text(ShadowToast.getLatestToast().getView().findViewById(R.id.tvErrorText)));
        // The pool is a private static field, so it is read by reflection; renaming it breaks this
        // test.
        android.media.SoundPool lcSounds = ReflectionHelpers.getStaticField(SoundManager.class, "mSoundPool");
        assertTrue(shadowOf(lcSounds).wasResourcePlayed(R.raw.scanalarm));
        // The repeated-scan warning is expected to vibrate for 1500 ms.
        assertEquals(1500, shadowOf((android.os.Vibrator) mApp.view.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void theCameraScreensResultIsScannedAndTheCameraReopens()
    {
        String lcOrder = newShipment(1);
        loggedOn();
        startScan(R.string.pickup, R.string.multiple_packages);
        // On a device without a built-in scanner, the camera button is shown and the camera starts
        // on its own.
        assertTrue(visible(R.id.startcamerabtn));
        // The first started-for-result intent is the camera that scanning opened.
        Intent lcCamera = shadowOf(mApp.view).getNextStartedActivityForResult().intent;
        assertEquals(BarcodeScannerActivity.class.getName(), lcCamera.getComponent().getClassName());
        // The result has spaces around the id. A found row and a request for the trimmed id show
        // that surrounding whitespace is dropped.
        shadowOf(mApp.view).receiveResult(lcCamera, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", " PKG" + lcOrder + "01 "));
        mApp.idle();
        waitForRows(1, ROW_FOUND);
        assertNotNull(lastScan("PKG" + lcOrder + "01"));
        // The camera opens again for the next barcode.
        assertEquals(BarcodeScannerActivity.class.getName(),
                shadowOf(mApp.view).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void offlineScansAreMatchedAgainstTheShipmentsOnTheDevice() throws Exception
    {
        // A private server is started on a free port so that stopping it leaves the shared server
        // running for the other tests.
        StandInServer lcServer = new StandInServer();
        lcServer.start(0);
        StandInServer lcShared = server;
        // Redirects the shared field so that loggedOn and its helpers use the private server.
        server = lcServer;
        try
        {
            loggedOn();
            // Stopping the server forces the app onto the data it already synced.
            lcServer.stop();
            // The tab is only used once the proxy has left the logged-on state, so the scans below
            // go the offline route.
            await("the connection lost", () -> mApp.service(CommunicationService.class).getServerProxy().getConnectionStatus()
                    != com.evvatro.driver.corefunctionality.syncdata.socket.MethodsSocketProxy.ConnectionStatus.ConnectedAndLoggedOn, 30000);
            choose(R.id.gvScanningDirection, string(R.string.pickup));
            choose(R.id.gvFreightBillOrPackage, string(R.string.multiple_packages));
            scanText("PKG100301");
            waitForRows(1, ROW_FOUND);
            // The offline match still shows shipment data held on the device, here a name from
            // that shipment.
            assertTrue(rows().get(0), rows().get(0).contains("Tool Depot"));
            scanText("PKG999999");
            // An id not held on the device is rejected offline as well.
            waitForRows(2, ROW_REJECTED);
        }
        finally
        {
            // Restores the shared server even when an assertion fails, otherwise the tests that
            // follow would use the stopped one.
            server = lcShared;
        }
    }

    @Test
    public void aPackageFoundInTwoShipmentsIsUpdatedForTheOneChosen()
    {
        String lcOrder = newShipment(1);
        // Pre-increments the shared counter so the second order cannot collide with any other
        // order.
        String lcOther = String.valueOf(++sNextOrder);
        // Gives the second shipment the very package id of the first, so one scan matches both.
        server.addShipment(lcOther, "Second Sender", "Hillcrest", "Receiver " + lcOther, "Lakeside", Data.ACCEPTED, "PKG" + lcOrder + "01");
        loggedOn();
        startScan(R.string.pickup, R.string.multiple_packages);
        scanText("PKG" + lcOrder + "01");
        // The choice is an AlertDialog with a list. Earlier dialogs may still be the latest for a
        // moment, so every condition is checked.
        await("the choice", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog() instanceof AlertDialog && ((AlertDialog) ShadowDialog.getLatestDialog()).getListView() != null, 10000);
        ListView lcChoices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(2, lcChoices.getAdapter().getCount());
        // Position 1 picks the second shipment. Both position and id are passed so the click
        // listener sees a real item click.
        lcChoices.performItemClick(lcChoices.getAdapter().getView(1, null, lcChoices), 1, 1);
        mApp.idle();
        waitForRows(1, ROW_FOUND);
        // Exactly one request updates the chosen package, instead of the generic find-and-update.
        assertEquals(1, requests(UPDATE_SPECIFIC_PACKAGE).size());
    }

    // ---- the device routes of scans

    @Test
    public void zebraDataWedgeIntentsAreScannedWithoutTheGs1Prefix()
    {
        String lcOrder = newShipment(1);
        // ShadowBuild sets the model that the app checks to pick its scan route; this model
        // receives scans as intents.
        ShadowBuild.setModel("TC56");
        loggedOn();
        startScan(R.string.pickup, R.string.multiple_packages);
        // On this model the camera button is hidden, because the device scans by itself.
        assertFalse(visible(R.id.startcamerabtn));
        // Delivered through newIntent, as the scanner's intent would reach the running activity.
        mApp.controller.newIntent(new Intent("com.fleet101.k2.mobile.RECVR")
                .putExtra("com.motorolasolutions.emdk.datawedge.data_string", "00PKG" + lcOrder + "01")
                .putExtra("com.motorolasolutions.emdk.datawedge.label_type", "LABEL-TYPE-EAN128"));
        mApp.idle();
        waitForRows(1, ROW_FOUND);
        // The data has two extra leading characters, yet the request carries the bare package id.
        assertNotNull(lastScan("PKG" + lcOrder + "01"));
    }

    @Test
    public void panasonicFzN1IntentsAreScannedAndTheFieldIsCleared()
    {
        String lcOrder = newShipment(1);
        ShadowBuild.setModel("FZ-N1");
        loggedOn();
        startScan(R.string.delivery, R.string.multiple_freightbills);
        // Half-typed text in the field must not end up in the scan or stay behind afterwards.
        input().setText("half typed");
        mApp.controller.newIntent(new Intent("com.fleet101.k2.mobile.RECVR")
                .putExtra("com.panasonic.mobile.barcodereader.data_string", "FB" + lcOrder));
        mApp.idle();
        waitForRows(1, ROW_FOUND);
        // The intent route clears the field after the scan.
        assertEquals("", input().getText().toString());
    }

    @Test
    public void memor10BroadcastsAreScannedAndTheFieldIsReadOnly()
    {
        String lcOrder = newShipment(1);
        // On this model the field is read-only, so scans arrive only by broadcast.
        ShadowBuild.setModel("Memor 10");
        loggedOn();
        startScan(R.string.pickup, R.string.multiple_packages);
        assertFalse(input().isEnabled());
        // The action and the category must both match for the app's receiver to get the broadcast.
        mApp.view.sendBroadcast(new Intent("com.datalogic.decodewedge.decode_action").addCategory("com.datalogic.decodewedge.decode_category")
                .putExtra("com.datalogic.decode.intentwedge.barcode_string", "PKG" + lcOrder + "01"));
        mApp.idle();
        waitForRows(1, ROW_FOUND);
    }

    @Test
    public void newlandNft10BroadcastsAreScanned()
    {
        String lcOrder = newShipment(1);
        ShadowBuild.setModel("NLS-NFT10");
        loggedOn();
        startScan(R.string.pickup, R.string.multiple_packages);
        // This model sends its result in a broadcast with the barcode in one extra.
        mApp.view.sendBroadcast(new Intent("nlscan.action.SCANNER_RESULT").putExtra("SCAN_BARCODE1", "PKG" + lcOrder + "01"));
        mApp.idle();
        waitForRows(1, ROW_FOUND);
    }

    @Test
    public void honeywellDecodeManagerReadsOnTheScanKey()
    {
        String lcOrder = newShipment(1);
        // Sets the device name rather than the model; this route is chosen by device.
        ShadowBuild.setDevice("D7800");
        loggedOn();
        startScan(R.string.pickup, R.string.multiple_freightbills);
        // Queues a decode in the library's decode manager, which the app reads when the scan key
        // is pressed.
        com.honeywell.decodemanager.DecodeManager.scan("FB" + lcOrder);
        // A key down with scan code 148 triggers the read; the row must appear before the key is
        // released.
        mApp.view.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_UNKNOWN, 0, 0, 0, 148));
        await("the decoded scan", () -> rowViews().size() == 1, 15000);
        // The key up follows the down, as a real press would.
        mApp.view.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_UNKNOWN, 0, 0, 0, 148));
        waitForRows(1, ROW_FOUND);
        // Waits until the scan is handed to the list, so that ending the scan has it to work on.
        reported(1);

        // Ending the scan releases the decoder; the next scan gets it again.
        endScan();
        // Starting again through "previous" must acquire the decoder anew.
        scanTab().getView().findViewById(R.id.btnSelectPrevious).performClick();
        mApp.idle();
        batchCreated();
        com.honeywell.decodemanager.DecodeManager.scan("FB" + lcOrder);
        // The second read uses scan code 87 and still decodes.
        mApp.view.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_UNKNOWN, 0, 0, 0, 87));
        // Two find-and-update requests for the same text prove that the second press reached the
        // server too, while the list shows only the new scan's row.
        await("the second decoded scan", () -> rowViews().size() == 1
                && requests(FIND_AND_UPDATE).stream().filter(r -> r[8].equals("FB" + lcOrder)).count() == 2, 15000);
    }

    @Test
    public void panasonicToughpadReaderIsScannedWithoutTheGs1Prefix()
    {
        String lcOrder = newShipment(1);
        // Set by device name, this selects the reader-manager route.
        ShadowBuild.setDevice("FZ-X1A");
        loggedOn();
        startScan(R.string.pickup, R.string.multiple_packages);
        // The reader's scan returns true when it delivered the data. The leading characters before
        // "PKG" are expected to be dropped.
        assertTrue(com.panasonic.toughpad.android.api.barcode.BarcodeReaderManager.getBarcodeReaders().get(0).scan("]C100PKG" + lcOrder + "01"));
        mApp.idle();
        waitForRows(1, ROW_FOUND);
    }

    @Test
    public void honeywellAidcReaderIsScannedWithoutTheGs1Prefix()
    {
        String lcOrder = newShipment(1);
        // This model uses the reader that MainView keeps in a static field.
        ShadowBuild.setModel("CT50");
        loggedOn();
        startScan(R.string.delivery, R.string.multiple_freightbills);
        // The leading characters before "FB" must be removed for the freight bill to be found.
        assertTrue(MainView.barcodeReader.scan("]C1401FB" + lcOrder));
        mApp.idle();
        waitForRows(1, ROW_FOUND);
    }

    @Test
    public void aKeyboardWedgeScannerTypesIntoTheFocusedField()
    {
        String lcOrder = newShipment(1);
        // Saved with commit, not apply, so the preference is on disk before the app starts reading
        // it.
        android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("bluetoothScannerEnabled", true).commit();
        loggedOn();
        startScan(R.string.pickup, R.string.multiple_packages);
        // The keyboard route depends on the scan field holding focus when scanning starts.
        assertTrue(input().hasFocus());
        for (char lcKey : ("PKG" + lcOrder + "01").toCharArray())
            mApp.view.dispatchKeyEvent(new KeyEvent(0, String.valueOf(lcKey), 0, 0));
        // Enter ends the barcode, as a keyboard scanner sends it.
        mApp.view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        mApp.idle();
        waitForRows(1, ROW_FOUND);
        // Focus returns to the field after each scan, so the next scan types into it as well.
        assertTrue(input().hasFocus());
    }

    // ---- the row menu

    @Test
    public void undoOnAnOrderRowLetsTheDriverChooseThePackage()
    {
        // With one row per order, an order row can hold several packages, so undo must ask which
        // one.
        server.setSetting("OneScanRowPermission", "true");
        String lcOrder = newShipment(2);
        loggedOn();
        startScan(R.string.pickup, R.string.multiple_packages);
        scanText("PKG" + lcOrder + "01");
        waitForRows(1, ROW_PARTLY_SCANNED);
        // The row menu works on what was reported to the list, so the test waits for the report.
        reported(1);

        Dialog lcMenu = longPressRow(0);
        // The menu title carries the order's id at the server, not the order number.
        assertEquals(string(R.string.ordernumber) + " " + shipmentIdAtServer(lcOrder), String.valueOf(shadowOf(lcMenu).getTitle()));
        chooseMenuItem(lcMenu, string(R.string.undo_scanning));
        // The packages scanned here are offered, the one not scanned is not.
        ListView lcList = ShadowDialog.getLatestDialog().findViewById(R.id.undopackagelist);
        // One entry: package 01 was scanned, and package 02 was not.
        assertEquals(1, lcList.getAdapter().getCount());
        assertTrue(AppDriver.texts(lcList.getAdapter().getView(0, null, lcList)).contains("PKG" + lcOrder + "01"));
        lcList.performItemClick(lcList.getAdapter().getView(0, null, lcList), 0, 0);
        mApp.idle();
        // The undo shows as a new find-and-update for the same text with field 9 set to "1".
        await("the undo at the server", () -> "1".equals(lastScan("PKG" + lcOrder + "01")[9]), 15000);
    }

    @Test
    public void withOneScanRowTheOrdersPackagesShareItsRow()
    {
        server.setSetting("OneScanRowPermission", "true");
        String lcOrder = newShipment(2);
        loggedOn();
        startScan(R.string.pickup, R.string.multiple_packages);
        scanText("PKG" + lcOrder + "01");
        waitForRows(1, ROW_PARTLY_SCANNED);
        reported(1);
        scanText("PKG" + lcOrder + "02");
        // The report count rises to 2 while the list keeps one row.
        reported(2);
        // One row only, now coloured as found because both packages are scanned.
        waitForRows(1, ROW_FOUND);
    }

    @Test
    public void rowMenuUndoesShowsMoreAndRegistersDamage()
    {
        String lcOrder = newShipment(1);
        loggedOn();
        // The damage check below compares against the device's shipment id, so the shipment must
        // be on the device before scanning.
        await("the shipment on the device", () -> shipmentId(lcOrder) != 0, 20000);
        startScan(R.string.pickup, R.string.multiple_freightbills);
        scanText("FB" + lcOrder);
        waitForRows(1, ROW_FOUND);

        Dialog lcMenu = longPressRow(0);
        // For a freight bill row, the menu offers exactly these four items, in this order.
        assertEquals(List.of(string(R.string.undo_scanning), string(R.string.more_information), string(R.string.damage),
                string(R.string.change_package_dimensions)), menuItems(lcMenu));
        chooseMenuItem(lcMenu, string(R.string.more_information));
        String lcMore = AppDriver.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // The more-information dialog shows the freight bill and the receiver's name.
        assertTrue(lcMore, lcMore.contains("FB" + lcOrder) && lcMore.contains("Receiver " + lcOrder));
        // Dismissed so that the next long press opens a fresh menu as the latest dialog.
        ShadowDialog.getLatestDialog().dismiss();

        chooseMenuItem(longPressRow(0), string(R.string.damage));
        // nextStartedForResult skips camera intents queued by scanning on the way to the damage
        // screen.
        Intent lcDamage = nextStartedForResult(com.evvatro.driver.shipment.DamagePropertiesSubList.class);
        // An OK result with no data is enough for the app to send the damage.
        shadowOf(mApp.view).receiveResult(lcDamage, Activity.RESULT_OK, null);
        mApp.idle();
        // The server records a ScanDamage row whose field 1 is the device's shipment id.
        await("the damage at the server", () -> server.received(com.evvatro.driver.syncdata.SyncBase.Table.ScanDamage.ordinal()).stream()
                .anyMatch(r -> Integer.valueOf(shipmentId(lcOrder)).equals(r.get(1))), 20000);

        chooseMenuItem(longPressRow(0), string(R.string.change_package_dimensions));
        Intent lcPackages = nextStartedForResult(com.evvatro.driver.shipment.ChangeableItemsList.class);
        // The dimensions screen is opened with the packages title.
        assertEquals(R.string.packages, lcPackages.getIntExtra("Title", 0));

        chooseMenuItem(longPressRow(0), string(R.string.undo_scanning));
        await("the undo at the server", () -> "1".equals(lastScan("FB" + lcOrder)[9]), 15000);
        // After the undo, the row leaves the list.
        await("the row gone", () -> rowViews().isEmpty(), 15000);
    }

    // ---- ending the scan

    @Test
    public void endingWithUnscannedPackagesWarnsAndOffersDamage()
    {
        String lcOrder = newShipment(2);
        loggedOn();
        startScan(R.string.pickup, R.string.multiple_packages);
        scanText("PKG" + lcOrder + "01");
        waitForRows(1, ROW_PARTLY_SCANNED);
        reported(1);

        // With package 02 unscanned, ending opens a warning instead of ending at once.
        endScan();
        Dialog lcWarning = ShadowDialog.getLatestDialog();
        String lcText = AppDriver.texts(lcWarning.getWindow().getDecorView());
        // The warning lists only the unscanned package.
        assertTrue(lcText, lcText.contains("PKG" + lcOrder + "02") && !lcText.contains("PKG" + lcOrder + "01"));
        // No: scanning goes on.
        lcWarning.findViewById(R.id.btnNo).performClick();
        mApp.idle();
        assertTrue(visible(R.id.scan_input_edittext));

        endScan();
        lcWarning = ShadowDialog.getLatestDialog();
        ListView lcOrders = lcWarning.findViewById(R.id.items_listview);
        // Each order row in the warning has its own damage button.
        lcOrders.getAdapter().getView(0, null, lcOrders).findViewById(R.id.btnDamage).performClick();
        mApp.idle();
        Intent lcDamage = nextStartedForResult(com.evvatro.driver.shipment.DamagePropertiesSubList.class);
        // The damage screen receives the id of the single unscanned package.
        assertEquals(1, lcDamage.getIntegerArrayListExtra("PAC_Ids").size());

        // Yes ends the scan despite the warning, empties the list and returns to the directions.
        lcWarning.findViewById(R.id.btnYes).performClick();
        mApp.idle();
        assertTrue(visible(R.id.gvScanningDirection));
        assertTrue(rowViews().isEmpty());
    }

    @Test
    public void departureEndsWithTheAssignmentListPrintedOnTheServer()
    {
        // Turning on the print permission makes the end of a departure scan ask about printing.
        server.setSetting("PrintAssignmentListPermission", "true");
        String lcOrder = newShipment(1);
        loggedOn();
        choose(R.id.gvScanningDirection, string(R.string.terminal_departure));
        chooseHub("Central terminal");
        choose(R.id.gvFreightBillOrPackage, string(R.string.multiple_freightbills));
        batchCreated();
        scanText("FB" + lcOrder);
        waitForRows(1, ROW_FOUND);
        reported(1);

        endScan();
        AlertDialog lcPrint = AppDriver.alert();
        assertEquals(string(R.string.print_assignment_list), AppDriver.text(lcPrint.findViewById(R.id.tvYesNoHeader)));
        // Counted before the click because the shared server keeps requests from earlier tests.
        int lcBefore = requests(PRINT_REQUEST).size();
        lcPrint.findViewById(R.id.btnYesNoChooseOk).performClick();
        // The request must arrive and the dialog must close.
        await("the print request", () -> requests(PRINT_REQUEST).size() == lcBefore + 1 && !lcPrint.isShowing(), 15000);
        String[] lcRequest = requests(PRINT_REQUEST).get(lcBefore);
        // The print request has 14 fields; the last carries the print type's ordinal.
        assertEquals(14, lcRequest.length);
        assertEquals(String.valueOf(com.evvatro.driver.corefunctionality.syncdata.socket.MethodsSocketProxy.PrintRequestType.AssignmentList.ordinal()),
                lcRequest[13]);
        assertTrue(visible(R.id.gvScanningDirection));
    }

    @Test
    public void deliveryEndsInTheActionDialog()
    {
        // Adds the delivery status row that the end of a delivery scan reads.
        deliveryStatus();
        String lcOrder = newShipment(1);
        loggedOn();
        startScan(R.string.delivery, R.string.multiple_freightbills);
        scanText("FB" + lcOrder);
        waitForRows(1, ROW_FOUND);
        reported(1);

        endScan();
        // Ending a delivery scan starts the action screen, not the directions.
        Intent lcActions = nextStartedForResult(ActionDialogActivity.class);
        // The intent is launched by hand in its own activity, because Robolectric does not start
        // activities from an intent.
        ActionDialogActivity lcScreen = Robolectric.buildActivity(ActionDialogActivity.class, lcActions).setup().get();
        ListView lcList = lcScreen.findViewById(R.id.listview_changes);
        // The first action listed is proof of delivery.
        assertEquals(string(R.string.proof_of_delivery), AppDriver.texts(lcList.getAdapter().getView(0, null, lcList)));
        // "Continue scanning" goes back to the scan.
        assertTrue(lcScreen.findViewById(R.id.button_continue).isShown());
        lcScreen.findViewById(R.id.button_positive).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(lcScreen).getResultCode());
        // Hands the screen's result back to MainView, as the system would on finish.
        shadowOf(mApp.view).receiveResult(lcActions, Activity.RESULT_OK, shadowOf(lcScreen).getResultIntent());
        mApp.idle();
        assertTrue(visible(R.id.gvScanningDirection));
        assertTrue(rowViews().isEmpty());
    }

    // ---- add-package mode

    @Test
    public void addPackageModeAddsTheScannedPackagesToTheShipment()
    {
        // Enables the "add package by scanning" menu item on shipment rows.
        server.setSetting("AddPackageByScanningPermission", "true");
        String lcOrder = newShipment(1);
        loggedOn();
        // The shipment must be on the device before its row can be long-pressed.
        await("the shipment on the device", () -> shipmentId(lcOrder) != 0, 20000);
        chooseMenuItem(longPressShipment(lcOrder), string(R.string.add_package_by_scanning));
        // The menu item switches to the scan tab, index 4.
        assertEquals(4, ((android.widget.TabHost) mApp.view.findViewById(android.R.id.tabhost)).getCurrentTab());
        // With the camera, the first start only tells how to start it.
        assertEquals("Press the camera button to start scanning", AppDriver.texts(ShadowToast.getLatestToast().getView()));
        scanText("NEW" + lcOrder + "A");
        scanText("NEW" + lcOrder + "B");
        waitForRows(2, ROW_FOUND);
        // Scanning a package already added in this session is rejected.
        scanText("NEW" + lcOrder + "B");
        waitForRows(3, ROW_REJECTED);

        endScan();
        // Ending add-package mode opens the shipment's detail screen, not the directions.
        Intent lcDetail = shadowOf(mApp.view).getNextStartedActivity();
        assertEquals(ShipmentDetailViewPager.class.getName(), lcDetail.getComponent().getClassName());
        assertEquals(shipmentId(lcOrder), lcDetail.getIntExtra("SHI_Id", 0));
        // The server ends up holding the original package and both new ones.
        await("the packages at the server", () -> serverPackages(lcOrder).containsAll(
                List.of("PKG" + lcOrder + "01", "NEW" + lcOrder + "A", "NEW" + lcOrder + "B")), 20000);
    }

    // ---- helpers

    AppDriver loggedOn()
    {
        // A new AppDriver per test means a fresh app instance, pointed at whatever server the
        // field holds at the moment, including the private one in the offline test.
        mApp = new AppDriver(server).pointAtServer("");
        mApp.start();
        mApp.logon("driver", "driver");
        // Five tabs mean the main view finished building after logon.
        await("the tabs", () -> mApp.hasTabs() && mApp.tabs().getCount() == 5, 60000);
        // Waits until the device holds at least as many shipments as the server, so lookups done
        // on the device find this test's order.
        await("the shipments", () -> mApp.service(CommunicationService.class).getServerProxy().getDataContainer().getShipments().size()
                >= server.held(Row.SHIPMENT).size(), 60000);
        // Index 4 is the scan tab, which scanTab and every view helper read.
        mApp.selectTab(4);
        return mApp;
    }

    /** Like AppDriver.waitFor, polling less often (each poll draws the rows again). */
    void await(String what, java.util.function.BooleanSupplier condition, long timeoutMillis)
    {
        // Polls every 200 ms and idles the looper before each check; for example, a 15000 ms
        // timeout allows about 75 polls. The deadline is checked after the condition, so a
        // condition that becomes true at the last poll still passes.
        long lcEnd = System.currentTimeMillis() + timeoutMillis;
        while (true)
        {
            mApp.idle();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > lcEnd)
                throw new AssertionError("timed out waiting for " + what);
            try
            {
                Thread.sleep(200);
            }
            catch (InterruptedException e)
            {
                // Rethrown as a test failure rather than swallowed, so an interrupted run fails
                // instead of spinning.
                throw new AssertionError(e);
            }
        }
    }

    /** Adds a shipment (picked up) with that many packages "PKG<order>01"...; returns its order id. */
    static String newShipment(int packages)
    {
        // Pre-increment gives the new order its number; for example, with 2 packages after a start
        // of 2100, the ids are PKG210101 and PKG210102.
        String lcOrder = String.valueOf(++sNextOrder);
        String[] lcPackages = new String[packages];
        for (int i = 0; i < packages; i++)
            lcPackages[i] = String.format("PKG%s%02d", lcOrder, i + 1);
        // The shipment starts as picked up, with fixed sender and receiver towns; the names carry
        // the order number so rows can be told apart.
        server.addShipment(lcOrder, "Sender " + lcOrder, "Portville", "Receiver " + lcOrder, "Riverton", Data.PICKED_UP, lcPackages);
        return lcOrder;
    }

    String string(int id)
    {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    ScannerListFragment scanTab()
    {
        // The cast fails if tab 4 ever holds another fragment.
        return (ScannerListFragment) mApp.tabs().getActiveFragment(4);
    }

    boolean visible(int id)
    {
        // Throws if the view is not in the tab's layout; a view that is only gone or invisible
        // returns false.
        return scanTab().getView().findViewById(id).getVisibility() == View.VISIBLE;
    }

    EditText input()
    {
        return scanTab().getView().findViewById(R.id.scan_input_edittext);
    }

    String selectedChoices()
    {
        return AppDriver.text(scanTab().getView().findViewById(R.id.tvSelectedChoices));
    }

    /**
     * A hidden grid yields an empty list, so a test can show that a step was skipped.
     */
    List<String> choices(int gridId)
    {
        GridView lcGrid = scanTab().getView().findViewById(gridId);
        List<String> lcTexts = new ArrayList<>();
        if (lcGrid.getVisibility() != View.VISIBLE)
            return lcTexts;
        ListAdapter lcAdapter = lcGrid.getAdapter();
        for (int i = 0; i < lcAdapter.getCount(); i++)
            lcTexts.add(AppDriver.text(lcAdapter.getView(i, null, lcGrid)));
        return lcTexts;
    }

    void choose(int gridId, String text)
    {
        GridView lcGrid = scanTab().getView().findViewById(gridId);
        // indexOf takes the first cell with that exact text, and the assertion lists every choice
        // when none matches.
        int lcPosition = choices(gridId).indexOf(text);
        assertTrue(text + " in " + choices(gridId), lcPosition >= 0);
        // The id passed is 0, because the grid's click handler is expected to go by position and
        // text.
        lcGrid.performItemClick(lcGrid.getAdapter().getView(lcPosition, null, lcGrid), lcPosition, 0);
        mApp.idle();
    }

    void startScan(int direction, int type)
    {
        choose(R.id.gvScanningDirection, string(direction));
        choose(R.id.gvFreightBillOrPackage, string(type));
        assertTrue(visible(R.id.scan_input_edittext));
        // Every test that starts a scan this way also waits for the batch.
        batchCreated();
    }

    /** Waits until the scan handler has its batch from the server, as it has long before a driver's first scan. */
    void batchCreated()
    {
        // mBatchId is private, so it is read by reflection; 0 means the server has not yet
        // answered the batch request.
        await("the scan batch", () -> (int) ReflectionHelpers.getField(scanTab().mScanHandler, "mBatchId") != 0, 15000);
    }

    /** Waits until the handler has reported that many scans to the list (what ending the scan works on). */
    void reported(int count)
    {
        // Reads the private list mUnprocessedShipments from the adapter by reflection; a rename
        // breaks every test that waits on reports.
        await(count + " scans reported", () -> ((List<?>) ReflectionHelpers.getField(scanTab().getListAdapter(), "mUnprocessedShipments")).size()
                == count, 15000);
    }

    /** Types the text into the scan field and presses Enter. */
    void scanText(String text)
    {
        // Setting the text and then sending Enter mimics a scanner that types and submits.
        input().setText(text);
        // Only a key down is sent.
        input().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        mApp.idle();
    }

    void endScan()
    {
        scanTab().getView().findViewById(R.id.endscanbtn).performClick();
        mApp.idle();
    }

    void back()
    {
        // Goes through the back dispatcher, so registered callbacks decide what back does.
        mApp.view.getOnBackPressedDispatcher().onBackPressed();
        mApp.idle();
    }

    List<View> rowViews()
    {
        // Rows come from the adapter, newest first, so index 0 is the latest scan.
        ListView lcList = scanTab().getListView();
        List<View> lcRows = new ArrayList<>();
        for (int i = 0; i < lcList.getAdapter().getCount(); i++)
            lcRows.add(lcList.getAdapter().getView(i, null, lcList));
        return lcRows;
    }

    List<String> rows()
    {
        List<String> lcRows = new ArrayList<>();
        for (View lcRow : rowViews())
            lcRows.add(AppDriver.texts(lcRow));
        return lcRows;
    }

    static int colour(View row)
    {
        // Reads the default colour of the GradientDrawable behind each row's root view; a row with
        // another kind of background throws ClassCastException.
        return ((GradientDrawable) row.findViewById(R.id.root).getBackground()).getColor().getDefaultColor();
    }

    /** Waits until the list has that many rows and the newest has the colour. */
    void waitForRows(int count, int newestColour)
    {
        try
        {
            await(count + " rows, the newest coloured " + Integer.toHexString(newestColour), () ->
            {
                List<View> lcRows = rowViews();
                // Both the count and the newest row's colour must match in the same poll.
                return lcRows.size() == count && colour(lcRows.get(0)) == newestColour;
            }, 15000);
        }
        catch (AssertionError e)
        {
            List<String> lcColours = new ArrayList<>();
            for (View lcRow : rowViews())
                lcColours.add(Integer.toHexString(colour(lcRow)));
            // On timeout, every row's text and hex colour are appended to the message, so a wrong
            // state shows at once.
            throw new AssertionError(e.getMessage() + "; rows " + rows() + " coloured " + lcColours, e);
        }
    }

    static List<String[]> requests(int type)
    {
        // Each request is recorded by the server as an array of string fields, kept in order of
        // arrival.
        return server.requests(type);
    }

    /** The latest online scan request of that text, or null. */
    static String[] lastScan(String text)
    {
        String[] lcLast = null;
        // Keeps overwriting on each match, so the result is the last of those requests in arrival
        // order; field 8 holds the scanned text.
        for (String[] lcScan : requests(FIND_AND_UPDATE))
            if (lcScan[8].equals(text))
                lcLast = lcScan;
        return lcLast;
    }

    int hubCount()
    {
        return mApp.service(CommunicationService.class).getServerProxy().getDataContainer().getHubs().size();
    }

    int hubId(String name)
    {
        // Matches the name exactly and returns the first such hub's id; 0 means no hub of that
        // name is on the device.
        for (com.evvatro.driver.syncdata.Hub lcHub : mApp.service(CommunicationService.class).getServerProxy().getDataContainer().getHubs())
            if (name.equals(lcHub.getHUB_Name()))
                return lcHub.getHUB_Id();
        return 0;
    }

    List<String> hubChoices()
    {
        // Reads the list of the dialog showing now, including section header rows.
        ListView lcList = AppDriver.alert().findViewById(R.id.listview);
        List<String> lcTexts = new ArrayList<>();
        for (int i = 0; i < lcList.getAdapter().getCount(); i++)
            lcTexts.add(AppDriver.texts(lcList.getAdapter().getView(i, null, lcList)));
        return lcTexts;
    }

    void chooseHub(String name)
    {
        Dialog lcDialog = AppDriver.alert();
        ListView lcList = lcDialog.findViewById(R.id.listview);
        // lastIndexOf selects the last occurrence; in the terminal test, "North terminal" sits at
        // positions 3 and 6, and 6 is the one under ALL.
        int lcPosition = hubChoices().lastIndexOf(name);
        lcList.performItemClick(lcList.getAdapter().getView(lcPosition, null, lcList), lcPosition, 0);
        // Clicking the item only selects it; OK confirms the choice.
        lcDialog.findViewById(R.id.btnChooseOk).performClick();
        mApp.idle();
    }

    /** Long-presses the scan row at the position; returns the context menu. */
    Dialog longPressRow(int position)
    {
        return longPress(scanTab().getListView(), position);
    }

    /** Long-presses the row of the order on the "To do" tab; returns the context menu. */
    Dialog longPressShipment(String order)
    {
        // Tab 2 is "To do"; a row is matched when its text starts with the order number.
        List<String> lcRows = mApp.rows(2);
        for (int i = 0; i < lcRows.size(); i++)
            if (lcRows.get(i).startsWith(order))
                return longPress(((androidx.fragment.app.ListFragment) mApp.tabs().getActiveFragment(2)).getListView(), i);
        throw new AssertionError(order + " not in " + lcRows);
    }

    Dialog longPress(ListView list, int position)
    {
        // Measures and lays the list out tall enough that it creates child views; without layout,
        // getChildAt returns null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        // The child index is offset by the first visible position, because children exist only for
        // visible rows.
        list.getChildAt(position - list.getFirstVisiblePosition()).performLongClick();
        mApp.idle();
        return ShadowDialog.getLatestDialog();
    }

    static List<String> menuItems(Dialog menu)
    {
        ListView lcList = ((AlertDialog) menu).getListView();
        List<String> lcItems = new ArrayList<>();
        for (int i = 0; i < lcList.getAdapter().getCount(); i++)
            lcItems.add(String.valueOf(lcList.getAdapter().getItem(i)));
        return lcItems;
    }

    void chooseMenuItem(Dialog menu, String title)
    {
        ListView lcList = ((AlertDialog) menu).getListView();
        int lcPosition = menuItems(menu).indexOf(title);
        assertTrue(title + " in " + menuItems(menu), lcPosition >= 0);
        // Passes the adapter's real item id, because menu listeners may depend on it.
        lcList.performItemClick(lcList.getAdapter().getView(lcPosition, null, lcList), lcPosition, lcList.getAdapter().getItemId(lcPosition));
        mApp.idle();
    }

    /** The next screen MainView started for a result of that class (camera screens on the way are passed over). */
    Intent nextStartedForResult(Class<?> screen)
    {
        org.robolectric.shadows.ShadowActivity.IntentForResult lcStarted;
        // Drains the queue up to the match; camera intents passed over are consumed, so later
        // calls do not see them.
        while ((lcStarted = shadowOf(mApp.view).getNextStartedActivityForResult()) != null)
            if (screen.getName().equals(lcStarted.intent.getComponent().getClassName()))
                return lcStarted.intent;
        throw new AssertionError(screen.getSimpleName() + " was not started");
    }

    static int shipmentIdAtServer(String order)
    {
        // Looks up the shipment row held by the server; 0 when the order is absent, and tests then
        // fail on the mismatch.
        for (Row lcShipment : server.held(Row.SHIPMENT))
            if (order.equals(lcShipment.get(Data.SHI_OrderId)))
                return lcShipment.id;
        return 0;
    }

    int shipmentId(String order)
    {
        // Reads the device's copy, so 0 means the shipment has not synced yet, which the tests
        // await.
        for (com.evvatro.driver.syncdata.Shipment lcShipment : mApp.service(CommunicationService.class).getServerProxy().getDataContainer().getShipments())
            if (order.equals(lcShipment.getSHI_OrderId()))
                return lcShipment.getSHI_Id();
        return 0;
    }

    /** The package ids the server holds for the order. */
    static List<String> serverPackages(String order)
    {
        List<String> lcPackages = new ArrayList<>();
        // String.valueOf turns a missing package id into "null" instead of throwing.
        for (Row lcShipment : server.held(Row.SHIPMENT))
            if (order.equals(lcShipment.get(Data.SHI_OrderId)))
                for (Row lcPackage : lcShipment.children(Row.SHIPMENT_PACKAGE))
                    lcPackages.add(String.valueOf(lcPackage.get(Data.SPA_PackageId)));
        return lcPackages;
    }

    /**
     * Static so that the row is added once for the whole run on the shared server.
     */
    private static boolean sDeliveryStatus;

    /** The server's status type for delivery (DST_Delivery), which the end of a delivery scan reads. */
    static void deliveryStatus()
    {
        // A second call adds nothing, since the server already holds the row.
        if (sDeliveryStatus)
            return;
        sDeliveryStatus = true;
        // Each field is set by index; the strings give the status code and name.
        server.add(new Row(Row.DEFAULT_STATUS_TYPE).set(5, true).set(6, true).set(12, false).set(13, "DELIVERED").set(14, "Delivered")
                .set(17, 40));
    }
}
