/*
 * Logs on to the class-wide StandInServer with a wrong password, waits for the refusal dialog and
 * closes it, then logs on with the right one. It then checks the four server shipments are spread
 * over the tabs: 1001 on tab 1, 1002 and 1003 on tab 2, and 1004 on tab 3.
 */
package com.evvatro.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class LogonTest extends JobsTest
{
    @Test
    public void wrongPasswordIsRefusedAndTheRightOneListsTheServersShipments()
    {
        AppDriver lcApp = new AppDriver(server).pointAtServer("");
        lcApp.start();
        lcApp.logon("driver", "wrong");
        // The alert is matched by its title against the incorrect-credentials string, so an
        // unrelated dialog does not end the wait.
        lcApp.waitFor("the refusal", () -> AppDriver.alert() != null
                && lcApp.view.getString(R.string.startup_incorrect_credentials_login_result).equals(AppDriver.title(AppDriver.alert())), 20000);
        // The neutral button closes the refusal, and idling lets the dialog go before the second
        // logon.
        AppDriver.alert().getButton(android.app.AlertDialog.BUTTON_NEUTRAL).performClick();
        lcApp.idle();

        lcApp.logon("driver", "driver");
        lcApp.waitFor("the tabs", lcApp::hasTabs, 30000);
        // Waits for a total of 4 rows across tabs 1 to 3, since the lists fill separately; the
        // checks below then look at each tab.
        lcApp.waitFor("the lists", () -> lcApp.rows(1).size() + lcApp.rows(2).size() + lcApp.rows(3).size() == 4, 30000);
        assertEquals(1, lcApp.rows(1).size());
        assertTrue(lcApp.rows(1).get(0).startsWith("1001 | New"));
        assertEquals(2, lcApp.rows(2).size());
        assertTrue(String.join(";", lcApp.rows(2)).contains("1002 | Accepted"));
        assertTrue(String.join(";", lcApp.rows(2)).contains("1003 | Picked up"));
        assertTrue(lcApp.rows(3).get(0).startsWith("1004 | Delivered"));
    }
}
