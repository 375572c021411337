/*
 * Checks two things against a logged-on MainView driven through AppDriver, using a StandInServer
 * whose clock is pushed ahead. First, a simulated GPS fix must reach the server stamped with the
 * server's time rather than the device's. Second, moving the server clock a day forward must empty
 * the Delivered tab and drop the greeting message. Each test gets a fresh server in startServer.
 * The app and the server are torn down in stop, so a shifted clock never carries over into another
 * test.
 */
package com.evvatro.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

import standin.Row;
import standin.StandInServer;

/** Sync both ways: the server's clock sets the app's, and a new server day runs the daily cleanup (a server per test: its clock moves). */
@RunWith(RobolectricTestRunner.class)
public class BackgroundSyncJobsTest
{
    /**
     * Index of the field in a received POSITION row that the test reads as a Date, giving the time
     * the app stamped on the fix.
     */
    private static final int POS_Time = 8;

    private StandInServer mServer;
    private AppDriver mApp;

    @Before
    public void startServer() throws Exception
    {
        mServer = new StandInServer();
        mServer.start(0);
    }

    @After
    public void stop()
    {
        // The app is only torn down when the test got as far as building it. The activity goes
        // through pause, stop and destroy, then idles so queued work finishes before the server
        // stops.
        if (mApp != null && mApp.controller != null)
        {
            mApp.controller.pause().stop().destroy();
            mApp.idle();
        }
        mServer.stop();
    }

    private AppDriver loggedOn()
    {
        mApp = new AppDriver(mServer).pointAtServer("");
        mApp.start();
        mApp.logon("driver", "driver");
        mApp.waitFor("the tabs", mApp::hasTabs, 30000);
        // Order 1004 showing on tab 3 proves the first sync delivered rows, so the clock changes
        // below act on an already synced app.
        mApp.waitFor("the first sync", () -> String.join(";", mApp.rows(3)).contains("1004"), 30000);
        return mApp;
    }

    @Test
    public void theServersClockSetsTheAppsTimeAndANewServerDayRunsTheDailyCleanup()
    {
        // One hour ahead. The fix below is stamped with the device's current time, so only a time
        // corrected by the server clock lands in the accepted window of 3500000 to 3700000 ms, the
        // hour give or take 100 seconds.
        mServer.setClockOffset(3600000L);
        AppDriver lcApp = loggedOn();
        fix(lcApp, System.currentTimeMillis());
        lcApp.waitFor("the position", () -> mServer.received(Row.POSITION).size() == 1, 20000);
        long lcLate = ((Date) mServer.received(Row.POSITION).get(0).get(POS_Time)).getTime() - System.currentTimeMillis();
        assertTrue("position time " + lcLate + " ms from now", lcLate > 3500000L && lcLate < 3700000L);

        // The server's next sync falls on the next day: delivered shipments and old messages go, open shipments stay.
        mServer.setClockOffset(24 * 3600000L);
        mServer.setSetting("PositionUpdateInterval", "60");
        lcApp.waitFor("the cleanup", () -> lcApp.rows(3).isEmpty(), 20000);
        assertFalse(String.join(";", lcApp.rows(0)).contains("Good morning"));
        // The two open shipments on tab 2 must survive the cleanup.
        assertEquals(2, lcApp.rows(2).size());
    }

    /**
     * Feeds one GPS fix at 59.91, 10.75 with the given time through the Robolectric
     * LocationManager shadow. It then idles so the app's location handling runs before the caller
     * starts waiting on the server.
     */
    private static void fix(AppDriver app, long time)
    {
        Location lcLocation = new Location(LocationManager.GPS_PROVIDER);
        lcLocation.setLatitude(59.91);
        lcLocation.setLongitude(10.75);
        lcLocation.setTime(time);
        shadowOf((LocationManager) app.view.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(lcLocation);
        app.idle();
    }
}
