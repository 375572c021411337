/*
 * Exercises the app's background work end to end, with the app talking to the server field
 * inherited from JobsTest. Each test drives the app through AppDriver and then checks what the
 * server received, what the app stored or what its views show. started and loggedOn bring the app
 * up, and fix, battery and preferences feed it device events and settings. AppDriver.idle or
 * waitFor lets the main looper and the app's threads catch up before each check. The push listener
 * test builds its listeners directly, without the app. The server setting and the default uncaught
 * exception handler that two tests change are put back in finally blocks.
 */
package com.evvatro.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evvatro.driver.corefunctionality.syncdata.socket.BinaryMessage;
import com.evvatro.driver.corefunctionality.syncdata.socket.MethodsSocketProxyThreadWorker;
import com.evvatro.driver.corefunctionality.syncdata.socket.ServerPushListener;
import com.evvatro.driver.corefunctionality.syncdata.socket.SignalRPushListner;
import com.evvatro.driver.data.Image;
import com.evvatro.driver.syncdata.DataContainer;
import com.evvatro.driver.syncdata.Setting;
import com.evvatro.driver.utility.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.function.Consumer;

import standin.Row;

/** The background jobs: the service, GPS positions, pushes, customer images, the dots, crash logging, scanner set-up. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest extends JobsTest
{
    /**
     * Column indexes into the POSITION rows the server received, read with Row.get in the GPS
     * tests.
     */
    private static final int POS_Longitude = 3, POS_Latitude = 4;
    /**
     * The table of the shipment customer rows and two of its columns, used to build rows with
     * Row.set and to change a row with server.change.
     */
    private static final int SHIPMENT_CUSTOMER = 53, CUS_CustomerName = 2, CUS_IMG_Id = 25;

    /**
     * An empty path leaves SignalR out. A non-empty one, such as "signalr", makes AppDriver also
     * create and bind SignalRService before MainView starts.
     */
    private AppDriver started(String path)
    {
        AppDriver lcApp = new AppDriver(server).pointAtServer(path);
        lcApp.start();
        return lcApp;
    }

    /**
     * Tab 3 listing "1004" is what these tests take as the first sync having finished. Without
     * that wait, a test could start checking positions or data the app does not have yet.
     */
    private AppDriver loggedOn(String path)
    {
        AppDriver lcApp = started(path);
        lcApp.logon("driver", "driver");
        lcApp.waitFor("the tabs", lcApp::hasTabs, 30000);
        lcApp.waitFor("the first sync", () -> String.join(";", lcApp.rows(3)).contains("1004"), 30000);
        return lcApp;
    }

    // ---- the service

    @Test
    public void theServiceRunsInTheForegroundAndARestartLogsOnWithTheStoredGuid()
    {
        AppDriver lcApp = loggedOn("");
        CommunicationService lcService = lcApp.service(CommunicationService.class);
        Notification lcNotification = shadowOf(lcService).getLastForegroundNotification();
        assertEquals(lcApp.view.getString(R.string.evvatro_is_running_in_background_title), shadowOf(lcNotification).getContentTitle());
        assertEquals(CommunicationService.GENERAL_CHANNEL, lcNotification.getChannelId());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size() > 0);

        // The system restarts a sticky service with a null intent: it logs on again by itself.
        String lcGuid = lcApp.view.getSharedPreferences("Credentials", Context.MODE_PRIVATE).getString("ACD_Guid", null);
        assertNotNull(lcGuid);
        // A second instance, built outside AppDriver, so it is not the one the app bound. Calling
        // onStartCommand with a null intent plays the system's restart, and the new instance must
        // log on by itself with the stored ACD_Guid, without the login dialog.
        ServiceController<CommunicationService> lcRestarted = Robolectric.buildService(CommunicationService.class).create();
        assertEquals(Service.START_STICKY, lcRestarted.get().onStartCommand(null, 0, 2));
        lcApp.waitFor("the logon after the restart", () -> lcRestarted.get().getLogonInformation() != null, 20000);
        assertEquals(lcGuid, lcRestarted.get().getLogonInformation().getACD_Guid());
        // Destroyed here because AppDriver.close only destroys the services AppDriver created.
        lcRestarted.destroy();
    }

    // ---- GPS positions

    @Test
    public void gpsPositionsReachTheServerAtThePositionUpdateInterval()
    {
        AppDriver lcApp = loggedOn("");
        int lcBefore = server.received(Row.POSITION).size();
        long lcNow = System.currentTimeMillis();
        // The interval is 60 s here, the default that 919 also reads. The fix at 0 s is sent, the
        // one at 30 s falls inside the interval and is dropped, and the one at 61 s is sent, so
        // exactly two positions arrive: the first one's latitude and the last one's longitude.
        fix(lcApp, 59.91, 10.75, lcNow, 10);
        fix(lcApp, 59.92, 10.76, lcNow + 30000, 10);
        fix(lcApp, 59.93, 10.77, lcNow + 61000, 10);
        List<Row> lcPositions = positionsSince(lcApp, lcBefore, 2);
        // compareTo rather than equals, because BigDecimal.equals also compares scale, so 59.91
        // and 59.910 would differ.
        assertEquals(0, new BigDecimal("59.91").compareTo((BigDecimal) lcPositions.get(0).get(POS_Latitude)));
        assertEquals(0, new BigDecimal("10.77").compareTo((BigDecimal) lcPositions.get(1).get(POS_Longitude)));
    }

    @Test
    public void theIntervalHasAFloorOfFiveSecondsAndAMuchMoreAccurateFixCountsWithinIt()
    {
        AppDriver lcApp = loggedOn("");
        server.setSetting("PositionUpdateInterval", "3");
        try
        {
            DataContainer lcData = lcApp.service(CommunicationService.class).getServerProxy().getDataContainer();
            // The fixes must be judged with the new interval, so the test waits until the changed
            // setting has reached the app's DataContainer.
            lcApp.waitFor("the new interval", () -> Setting.getInteger("PositionUpdateInterval", lcData.getSettings(), 60) == 3, 20000);
            int lcBefore = server.received(Row.POSITION).size();
            long lcNow = System.currentTimeMillis();
            // With the interval set to 3 s, the 5 s floor applies. The fix at 0 s is sent. The fix
            // at 4 s, just as inaccurate, is dropped. The fix at 4.5 s, accurate to 50 m instead
            // of 300 m, is sent inside the interval. The fix at 10 s comes 5.5 s after the last
            // one sent and is sent too. That makes three positions, the second being 59.3.
            fix(lcApp, 59.1, 10.1, lcNow, 300);
            fix(lcApp, 59.2, 10.2, lcNow + 4000, 300);
            fix(lcApp, 59.3, 10.3, lcNow + 4500, 50);
            fix(lcApp, 59.4, 10.4, lcNow + 10000, 50);
            List<Row> lcPositions = positionsSince(lcApp, lcBefore, 3);
            assertEquals(0, new BigDecimal("59.3").compareTo((BigDecimal) lcPositions.get(1).get(POS_Latitude)));
        }
        finally
        {
            // Restores the interval the other GPS tests expect.
            server.setSetting("PositionUpdateInterval", "60");
        }
    }

    @Test
    public void gpsAndTheWakeLockFollowThePreferencesAndTheBatteryThreshold()
    {
        // Written before the app starts, so the logged-on app begins with GPS off (no location
        // listener) while the wake lock is held.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("gpsEnabled", false).commit();
        AppDriver lcApp = loggedOn("");
        assertTrue(locationManager(lcApp).getLocationUpdateListeners().isEmpty());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        // The driver ticks GPS on and the wake lock off in the preferences.
        preferences(lcApp, settings ->
        {
            settings.findViewById(R.id.gpsCheckBox).performClick();
            settings.findViewById(R.id.wakeLockCheckBox).performClick();
            // Opens the battery threshold dialog. Its seek bar is set to 20, and btnYes confirms,
            // which gives the percentage the battery checks below test against.
            settings.findViewById(R.id.gpsLevelRelativeLayout).performClick();
            ((SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.levelSeekBar)).setProgress(20);
            ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        });
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals(1, locationManager(lcApp).getLocationUpdateListeners().size());
        int lcBefore = server.received(Row.POSITION).size();
        // One fix now gives one position at the server, which shows that the listener registered
        // by the changed preference delivers.
        fix(lcApp, 60.1, 11.1, System.currentTimeMillis(), 10);
        positionsSince(lcApp, lcBefore, 1);

        // Below the 20 % threshold GPS stays off, however often the battery reports; above it, it is on again.
        battery(lcApp, 15);
        assertTrue(locationManager(lcApp).getLocationUpdateListeners().isEmpty());
        battery(lcApp, 14);
        assertTrue(locationManager(lcApp).getLocationUpdateListeners().isEmpty());
        // Back above the threshold there is exactly one listener, so switching GPS back on
        // registers it once.
        battery(lcApp, 50);
        assertEquals(1, locationManager(lcApp).getLocationUpdateListeners().size());
    }

    @Test
    public void theGpsDotFollowsTheFix()
    {
        AppDriver lcApp = loggedOn("");
        fix(lcApp, 59.91, 10.75, System.currentTimeMillis(), 10);
        // The status callback is sent with no satellites in it, and the dot is checked after it.
        // The fix just given is fresh, so the dot is green.
        locationManager(lcApp).simulateGnssStatus(new GnssStatus.Builder().build());
        lcApp.idle();
        assertEquals(lcApp.view.getColor(R.color.green), color(lcApp, R.id.actionbar_gps));

        // On battery a fix older than a minute no longer counts.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
        locationManager(lcApp).simulateGnssStatus(new GnssStatus.Builder().build());
        lcApp.idle();
        assertEquals(lcApp.view.getColor(R.color.red), color(lcApp, R.id.actionbar_gps));
    }

    // ---- sync and pushes

    @Test
    public void aPushOverThePushSocketSyncsAndTheDataDotShowsTheTransfer()
    {
        AppDriver lcApp = loggedOn("");
        assertEquals(lcApp.view.getColor(R.color.green), color(lcApp, R.id.actionbar_data));
        server.addFreeTextMessage("Please call dispatch.");
        boolean lcTransferring = false;
        long lcEnd = System.currentTimeMillis() + 15000;
        // Runs one main-looper task at a time, not idle, because idle would run the whole transfer
        // through and the short yellow state would never be seen. The loop gives up after 15 s.
        while (!lcTransferring && System.currentTimeMillis() < lcEnd)
        {
            shadowOf(Looper.getMainLooper()).runOneTask();
            lcTransferring = color(lcApp, R.id.actionbar_data) == lcApp.view.getColor(R.color.yellow);
        }
        assertTrue(lcTransferring);
        // Far sooner than the forced sync interval (60 s): the push started the sync.
        lcApp.waitFor("the pushed message", () -> String.join(";", lcApp.rows(0)).contains("Please call dispatch."), 15000);
        // Once the message is listed, the transfer is over and the dot is green again.
        assertEquals(lcApp.view.getColor(R.color.green), color(lcApp, R.id.actionbar_data));
    }

    @Test
    public void aRefusedLogonShowsTheDataDotOffline()
    {
        AppDriver lcApp = started("");
        // The server refuses this password. The test waits for the alert with the
        // incorrect-credentials title, and the data dot must then be red.
        lcApp.logon("driver", "wrong");
        lcApp.waitFor("the refusal", () -> AppDriver.alert() != null
                && lcApp.view.getString(R.string.startup_incorrect_credentials_login_result).equals(AppDriver.title(AppDriver.alert())), 20000);
        assertEquals(lcApp.view.getColor(R.color.red), color(lcApp, R.id.actionbar_data));
    }

    @Test
    public void bothPushListenersStopAtOnceWhileWaitingBetweenConnectionAttempts() throws Exception
    {
        ServerPushListener lcSocket = new ServerPushListener();
        stopsAtOnce(lcSocket, lcRunning -> lcSocket.startServerPushListener("guid", 60, lcRunning));
        SignalRPushListner lcSignalR = new SignalRPushListner();
        stopsAtOnce(lcSignalR, lcRunning -> lcSignalR.startServerPushListener("guid", 60, lcRunning));
    }

    /** Starts the listener against a port nobody listens on, lets it reach its wait and stops it. */
    private static void stopsAtOnce(MethodsSocketProxyThreadWorker listener, Consumer<Semaphore> start) throws Exception
    {
        // A port taken from the system and freed at once, so nothing listens there. Each
        // connection attempt fails, and the listener goes into its wait between attempts.
        int lcClosedPort;
        try (ServerSocket lcSocket = new ServerSocket(0))
        {
            lcClosedPort = lcSocket.getLocalPort();
        }
        listener.initialize(RuntimeEnvironment.getApplication(), "127.0.0.1", lcClosedPort, false, "", "", "1.0.0");
        Semaphore lcRunning = new Semaphore(0);
        start.accept(lcRunning);
        // Blocks until the listener releases the semaphore it was started with, so the timing
        // below starts only once it runs.
        lcRunning.acquire();
        // Gives the listener time to fail a first attempt and reach its wait.
        Thread.sleep(1000);
        long lcStart = System.nanoTime();
        listener.stop(10);
        // stop must return within 5 s. The message names the listener class, so a failure shows
        // which of the two was slow.
        assertTrue(listener.getClass().getSimpleName(), System.nanoTime() - lcStart < Duration.ofSeconds(5).toNanos());
    }

    @Test
    public void inSignalRModeRequestsAndPushesGoOverTheHub()
    {
        AppDriver lcApp = loggedOn("signalr");
        // In SignalR mode the first sync still fills tab 1, with shipment 1001 as its first row,
        // so requests work over the hub.
        assertTrue(lcApp.rows(1).get(0).startsWith("1001"));
        server.addShipment("2001", "Fish Market", "Portville", "Sushi Bar", "Lakeside", "New", "PKG200101");
        // A shipment added at the server after logon must reach tab 1 within 15 s, carried by a
        // push over the hub.
        lcApp.waitFor("the pushed shipment", () -> String.join(";", lcApp.rows(1)).contains("2001"), 15000);
    }

    // ---- customer images

    @Test
    public void customerImagesAreDownloadedForTheLayouts()
    {
        // Both images exist at the server before logon, each with its name, data bytes, width and
        // height.
        server.addCustomerImage(77, "Harbour logo", new byte[] { 1, 2, 3 }, 120, 40);
        server.addCustomerImage(78, "Mill logo", new byte[] { 4, 5 }, 64, 64);
        AppDriver lcApp = loggedOn("");
        server.add(new Row(SHIPMENT_CUSTOMER).set(CUS_CustomerName, "Harbour Supplies").set(CUS_IMG_Id, 77));
        server.add(new Row(SHIPMENT_CUSTOMER).set(CUS_CustomerName, "Mill Bakery").set(CUS_IMG_Id, 78));
        // The server has no image 79: nothing is stored for it.
        Row lcTool = server.add(new Row(SHIPMENT_CUSTOMER).set(CUS_CustomerName, "Tool Depot").set(CUS_IMG_Id, 79));
        DataContainer lcData = lcApp.service(CommunicationService.class).getServerProxy().getDataContainer();
        // A one-element array, because the lambda cannot assign a local variable; it holds when
        // the next customer change is due.
        long[] lcNextChange = { System.currentTimeMillis() + 3000 };
        lcApp.waitFor("the images", () ->
        {
            if (lcData.customerImageExistsInDataContainer(77) && lcData.customerImageExistsInDataContainer(78))
                return true;
            // A customer arriving while an earlier fetch runs is skipped; the next customer change fetches it.
            if (System.currentTimeMillis() > lcNextChange[0])
            {
                lcNextChange[0] = System.currentTimeMillis() + 3000;
                // Writing the same name again is enough to count as a customer change. Every 3 s
                // another change is sent, until images 77 and 78 are both stored or 30 s pass.
                server.change(SHIPMENT_CUSTOMER, lcTool.id, CUS_CustomerName, "Tool Depot");
            }
            return false;
        }, 30000);
        Image lcImage = lcData.getCustomerImageWithId(77);
        assertEquals("Harbour logo", lcImage.IMG_Name);
        assertEquals(120, lcImage.IMG_Width);
        assertEquals("AQID", lcImage.IMG_Data);
        assertFalse(lcData.customerImageExistsInDataContainer(79));
        // One fetch at a time: an image is asked for once
        assertEquals(1, server.requests(BinaryMessage.MessageType.GetCustomerImage.ordinal()).stream().filter(r -> r[1].equals("77")).count());
    }

    // ---- crash logging

    @Test
    public void anUncaughtExceptionIsLoggedAndHandedOn() throws Exception
    {
        // Kept so that the finally block can put the platform's handler back for the tests that
        // follow.
        Thread.UncaughtExceptionHandler lcPlatform = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> lcHandedOn = new ArrayList<>();
        // Records what is handed on. It is set before the app starts, so the app's own handler,
        // installed during start, sits in front of it.
        Thread.setDefaultUncaughtExceptionHandler((thread, exception) -> lcHandedOn.add(exception));
        try
        {
            started("");
            Thread lcThread = new Thread(() ->
            {
                throw new IllegalStateException("printer thread failed");
            });
            lcThread.start();
            // After join, the thread has died and its uncaught exception has been handled, so the
            // log and the recorder can be checked.
            lcThread.join();
            assertTrue(ShadowLog.getLogsForTag(Util.TAG_EVVATRO_DRIVER).stream()
                    .anyMatch(item -> item.type == android.util.Log.ERROR && item.msg.contains("IllegalStateException: printer thread failed")));
            // Exactly one hand-on: the exception is logged and then passed to the previous
            // handler, once.
            assertEquals(1, lcHandedOn.size());
        }
        finally
        {
            Thread.setDefaultUncaughtExceptionHandler(lcPlatform);
        }
    }

    // ---- scanner set-up

    @Test
    public void onATc56TheDataWedgeProfileIsSetUpByBroadcastOnce()
    {
        ShadowBuild.setModel("TC56");
        AppDriver lcApp = started("");
        // Exactly one configuration broadcast on the first start. Its bundle names the profile and
        // the intent action that scans are delivered with.
        List<Intent> lcConfigs = broadcasts("com.symbol.datawedge.api.ACTION");
        assertEquals(1, lcConfigs.size());
        Bundle lcConfig = lcConfigs.get(0).getBundleExtra("com.symbol.datawedge.api.SET_CONFIG");
        assertEquals("Evvatro Driver", lcConfig.getString("PROFILE_NAME"));
        assertEquals("com.fleet101.k2.mobile.RECVR", lcConfig.getParcelableArrayList("PLUGIN_CONFIG", Bundle.class).get(0)
                .getBundle("PARAM_LIST").getString("intent_action"));
        assertTrue(lcApp.view.getSharedPreferences("Datawedge", Context.MODE_PRIVATE).getBoolean("ConfigurationDone", false));

        // The next start finds it done.
        lcApp.controller.pause().stop().restart().resume();
        // After the restart, the stored ConfigurationDone flag keeps the broadcast from being sent
        // again, so the count stays at one.
        assertEquals(1, broadcasts("com.symbol.datawedge.api.ACTION").size());
    }

    @Test
    public void onATc75TheDataWedgeProfileIsSetUpByBroadcastAndOnATc55ByTheAutoimportFile()
    {
        // Here the device name is set, not the model.
        ShadowBuild.setDevice("tc75");
        started("");
        assertEquals(1, broadcasts("com.symbol.datawedge.api.ACTION").size());
        // Closes the first app, so that the second start below is a fresh MainView.
        AppDriver.closeAll();

        // The TC55 gets its profile as a file in the DataWedge autoimport directory, not by broadcast.
        ShadowBuild.setDevice("TC55");
        // Clears the done flag and the recorded broadcasts, so the second start configures again
        // and any broadcast it sent would be the only one seen.
        RuntimeEnvironment.getApplication().getSharedPreferences("Datawedge", Context.MODE_PRIVATE).edit().clear().commit();
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        AppDriver lcApp = started("");
        assertTrue(broadcasts("com.symbol.datawedge.api.ACTION").isEmpty());
        assertTrue(lcApp.view.getSharedPreferences("Datawedge", Context.MODE_PRIVATE).getBoolean("ConfigurationDone", false));
    }

    @Test
    public void onAnFzN1TheProfileFileIsWrittenForThePanasonicReader() throws Exception
    {
        ShadowBuild.setModel("FZ-N1");
        AppDriver lcApp = started("");
        // The profile is written as a file on external storage and must match the raw resource
        // byte for byte.
        File lcProfile = new File(Environment.getExternalStorageDirectory(), "com.panasonic.mobile.barcodereader/EvvatroDriver.db");
        assertTrue(lcProfile.isFile());
        try (InputStream lcRaw = lcApp.view.getResources().openRawResource(R.raw.driverfzn1_2))
        {
            assertTrue(Arrays.equals(lcRaw.readAllBytes(), Files.readAllBytes(lcProfile.toPath())));
        }
        assertTrue(lcApp.view.getSharedPreferences("Datawedge", Context.MODE_PRIVATE).getBoolean("ConfigurationDone", false));
    }

    @Test
    public void onANewlandTheScanTabSendsTheScannerConfiguration()
    {
        ShadowBuild.setModel("NLS-NFT10");
        // Logs on fully, because the scanner configuration is sent from the scan tab, not at
        // start.
        loggedOn("");
        List<Intent> lcScanConfig = broadcasts("ACTION_BAR_SCANCFG");
        assertFalse(lcScanConfig.isEmpty());
        assertEquals(3, lcScanConfig.get(0).getIntExtra("EXTRA_SCAN_MODE", 0));
        // Besides the scan configuration, more than five barcode configuration broadcasts are
        // sent.
        assertTrue(broadcasts("ACTION_BARCODE_CFG").size() > 5);
    }

    // ---- helpers

    private static void fix(AppDriver app, double latitude, double longitude, long time, float accuracy)
    {
        Location lcLocation = new Location(LocationManager.GPS_PROVIDER);
        lcLocation.setLatitude(latitude);
        lcLocation.setLongitude(longitude);
        lcLocation.setTime(time);
        // A real fix carries the monotonic time too; it runs as far ahead as the fix's time.
        lcLocation.setElapsedRealtimeNanos((SystemClock.elapsedRealtime() + time - System.currentTimeMillis()) * 1000000L);
        lcLocation.setAccuracy(accuracy);
        locationManager(app).simulateLocation(lcLocation);
        // Lets the app take in the fix before the caller checks anything.
        app.idle();
    }

    private static org.robolectric.shadows.ShadowLocationManager locationManager(AppDriver app)
    {
        return shadowOf((LocationManager) app.view.getSystemService(Context.LOCATION_SERVICE));
    }

    /** Waits for that many positions after the first `before`, and that no more come with the next sync. */
    private static List<Row> positionsSince(AppDriver app, int before, int count)
    {
        // waitFor only waits for at least before + count rows, and the assertion after it then
        // requires exactly that many. Example: with before 5 and count 2, it waits for 7 rows and
        // fails if an eighth has arrived by then. The returned list holds only the new rows.
        app.waitFor(count + " positions at the server", () -> server.received(Row.POSITION).size() >= before + count, 20000);
        List<Row> lcAll = server.received(Row.POSITION);
        assertEquals(before + count, lcAll.size());
        return lcAll.subList(before, lcAll.size());
    }

    private static void battery(AppDriver app, int level)
    {
        // Sticky, so a receiver the app registers later still gets the latest level. With scale
        // 100, the level is a percentage.
        app.view.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100));
        app.idle();
    }

    private static int color(AppDriver app, int id)
    {
        // The dots are TextViews, and their state is read as the current text color, which the
        // tests compare with the green, yellow and red resource colors.
        return ((TextView) app.view.findViewById(id)).getCurrentTextColor();
    }

    private static List<Intent> broadcasts(String action)
    {
        List<Intent> lcFound = new ArrayList<>();
        // Broadcasts recorded since the app started pile up until they are cleared, as at 1143, so
        // counts include earlier starts in the same test.
        for (Intent lcIntent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
            if (action.equals(lcIntent.getAction()))
                lcFound.add(lcIntent);
        return lcFound;
    }

    /** Opens Preferences from the main menu, lets the driver change them, and returns to MainView. */
    private static void preferences(AppDriver app, Consumer<SettingsActivity> changes)
    {
        app.view.openPopUpMenu();
        PopupMenu lcPopup = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem lcItem = null;
        // Finds the menu item by its title; if several match, the last one wins.
        for (int i = 0; i < lcPopup.getMenu().size(); i++)
            if (app.view.getString(R.string.preferences).equals(lcPopup.getMenu().getItem(i).getTitle().toString()))
                lcItem = lcPopup.getMenu().getItem(i);
        shadowOf(lcPopup).getOnMenuItemClickListener().onMenuItemClick(lcItem);
        // The Settings screen is built from the very intent MainView started, so the result below
        // goes back with the same request.
        Intent lcIntent = shadowOf(app.view).getNextStartedActivityForResult().intent;
        ActivityController<SettingsActivity> lcSettings = Robolectric.buildActivity(SettingsActivity.class, lcIntent).setup();
        changes.accept(lcSettings.get());
        // Settings goes through pause, stop and destroy before its result is handed back, the
        // order in which a real return happens.
        lcSettings.pause().stop().destroy();
        // The result is canceled and carries no data, so MainView reacts only to the preferences
        // stored while Settings was open.
        shadowOf(app.view).receiveResult(lcIntent, Activity.RESULT_CANCELED, null);
        app.idle();
    }
}
