/*
 * Covers free-text messages and the notifications CommunicationService posts for new and revoked
 * shipments and new messages, driving a logged-on MainView through AppDriver against the
 * class-wide StandInServer. Helpers find rows in the Messages tab's ListView, send text through
 * the compose box, and read what the server received or holds. Others replay a notification's
 * content intent into the activity and pick items from a shipment row's long-press menu.
 * Notification state is read through Robolectric's ShadowNotificationManager. The interval
 * preferences are written before logon, or written and then reloaded into the running service
 * through loadPreferences.
 */
package com.evvatro.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.evvatro.driver.syncdata.FreeTextMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.List;

import standin.Data;
import standin.Row;

/**
 * Messages and the notifications of new and revoked shipments and new messages, driven
 * from MainView against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest extends JobsTest
{
    /**
     * Logs on and waits until tab 3 has rows, so the first sync is over before a test adds server
     * data.
     */
    private AppDriver loggedOn()
    {
        AppDriver lcApp = new AppDriver(server).pointAtServer("");
        lcApp.start();
        lcApp.logon("driver", "driver");
        lcApp.waitFor("the tabs", lcApp::hasTabs, 30000);
        lcApp.waitFor("the first sync", () -> lcApp.rows(3).size() > 0, 30000);
        return lcApp;
    }

    /** The notification interval the driver chooses in the preferences (unit 0 seconds, 1 minutes, 2 hours). */
    private static void chooseInterval(int interval, int unit)
    {
        // commit writes synchronously, so the values are stored before the app or the service next
        // reads them.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("notificationInterval", interval).putInt("notificationIntervalUnit", unit).commit();
    }

    private static NotificationManager manager()
    {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static ShadowNotificationManager notifications()
    {
        return shadowOf(manager());
    }

    /**
     * Returns null when no notification with that id is posted, otherwise its content title as a
     * string.
     */
    private static String title(int id)
    {
        Notification lcNotification = notifications().getNotification(id);
        return lcNotification == null ? null : String.valueOf(shadowOf(lcNotification).getContentTitle());
    }

    private static ListView messageList(AppDriver app)
    {
        // Tab 0 is selected first so its ListFragment is the active one and its list view can be
        // fetched.
        app.selectTab(0);
        return ((androidx.fragment.app.ListFragment) app.tabs().getActiveFragment(0)).getListView();
    }

    /** The position of the message with that text in the Messages tab, or -1. */
    private static int message(AppDriver app, String text)
    {
        ListView lcList = messageList(app);
        // Compares the exact text of each FreeTextMessage in the adapter, and the first match
        // wins.
        for (int i = 0; i < lcList.getAdapter().getCount(); i++)
            if (text.equals(((FreeTextMessage) lcList.getAdapter().getItem(i)).getFTM_Text()))
                return i;
        return -1;
    }

    private static void tapMessage(AppDriver app, String text)
    {
        int lcPosition = message(app, text);
        ListView lcList = messageList(app);
        // The row view for the click is built from the adapter at that position, and the position
        // also serves as the item id.
        lcList.performItemClick(lcList.getAdapter().getView(lcPosition, null, lcList), lcPosition, lcPosition);
        app.idle();
    }

    private static void send(AppDriver app, String text)
    {
        ((EditText) app.view.findViewById(R.id.edit_text_out)).setText(text);
        // The send button takes whatever the compose box holds; idling lets the click's work run
        // before the caller checks.
        app.view.findViewById(R.id.button_send).performClick();
        app.idle();
    }

    /** The rows of the messages the app sent with that text. */
    private static List<Row> sent(String text)
    {
        List<Row> lcRows = new ArrayList<>();
        // Filters every free-text message the server received by exact text, so a message sent
        // twice shows up as two rows.
        for (Row lcRow : server.received(Row.FREE_TEXT_MESSAGE))
            if (text.equals(lcRow.get(Data.FTM_Text)))
                lcRows.add(lcRow);
        return lcRows;
    }

    private static boolean confirmedAtServer(Row message)
    {
        // Looks in the rows the server holds rather than those it received, since confirming
        // changes the held message. An id not found counts as unconfirmed.
        for (Row lcRow : server.held(Row.FREE_TEXT_MESSAGE))
            if (lcRow.id == message.id)
                return Boolean.TRUE.equals(lcRow.get(Data.FTM_Confirmed));
        return false;
    }

    /** Delivers the intent a tap on the notification starts, as the system does to the running singleTop MainView. */
    private static void tap(AppDriver app, Notification notification)
    {
        Intent lcIntent = shadowOf(notification.contentIntent).getSavedIntent();
        // The saved intent is what the PendingIntent would fire. It is handed in between pause and
        // resume, so onNewIntent and the resume after it both see it.
        app.controller.pause().newIntent(lcIntent).resume();
        app.idle();
    }

    private static int currentTab(AppDriver app)
    {
        return ((TabHost) app.view.findViewById(android.R.id.tabhost)).getCurrentTab();
    }

    private static AlertDialog longPress(AppDriver app, int tab, String orderId)
    {
        // Rows are matched by their "orderId |" prefix among the list's current children only. The
        // menu is the latest dialog shown after the long click, and a missing row fails the test.
        app.selectTab(tab);
        ListView lcList = ((androidx.fragment.app.ListFragment) app.tabs().getActiveFragment(tab)).getListView();
        for (int i = 0; i < lcList.getChildCount(); i++)
        {
            if (AppDriver.texts(lcList.getChildAt(i)).startsWith(orderId + " |"))
            {
                lcList.getChildAt(i).performLongClick();
                app.idle();
                return (AlertDialog) ShadowDialog.getLatestDialog();
            }
        }
        throw new AssertionError("no row " + orderId);
    }

    private static void choose(AppDriver app, AlertDialog menu, String item)
    {
        List<String> lcItems = new ArrayList<>();
        // Collects the menu's item strings so a missing item fails with the whole list in the
        // message; the click then goes by index.
        for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++)
            lcItems.add(String.valueOf(menu.getListView().getAdapter().getItem(i)));
        assertTrue(item + " in " + lcItems, lcItems.contains(item));
        shadowOf(menu).clickOnItem(lcItems.indexOf(item));
        app.idle();
    }

    private static boolean hasRow(AppDriver app, int tab, String orderId)
    {
        // Matching the prefix with " |" keeps an order id from matching a longer one that starts
        // with it, for example 2201 against 22010.
        for (String lcRow : app.rows(tab))
            if (lcRow.startsWith(orderId + " |"))
                return true;
        return false;
    }

    // ---- the jobs

    @Test
    public void theHistoryShowsASentMessageReachesTheServerAndAPushedOneShows()
    {
        AppDriver lcApp = loggedOn();
        lcApp.waitFor("the history", () -> message(lcApp, "Good morning! Four shipments are waiting for you.") >= 0, 20000);

        // A message of only spaces is not sent: the compose box keeps it, and the server receives
        // neither it nor an empty text.
        send(lcApp, "   ");
        assertEquals("   ", ((EditText) lcApp.view.findViewById(R.id.edit_text_out)).getText().toString());
        send(lcApp, "On my way");
        // A real send empties the compose box.
        assertEquals("", ((EditText) lcApp.view.findViewById(R.id.edit_text_out)).getText().toString());
        lcApp.waitFor("the message at the server", () -> sent("On my way").size() == 1, 20000);
        // The row the server received from the app does not have FTM_Outgoing set to true.
        assertFalse(Boolean.TRUE.equals(sent("On my way").get(0).get(Data.FTM_Outgoing)));
        assertTrue(sent("").isEmpty() && sent("   ").isEmpty());
        lcApp.waitFor("the sent message in the list", () -> message(lcApp, "On my way") >= 0, 20000);

        // A message added at the server reaches the list through a later sync, without any action
        // in the app.
        server.addFreeTextMessage("Gate 4 is free");
        lcApp.waitFor("the pushed message in the list", () -> message(lcApp, "Gate 4 is free") >= 0, 20000);
    }

    @Test
    public void tappingAReceivedMessageMarksItRead()
    {
        AppDriver lcApp = loggedOn();
        Row lcMessage = server.addFreeTextMessage("Load at gate 2");
        send(lcApp, "Gate 2 is busy");
        lcApp.waitFor("both messages", () -> message(lcApp, "Load at gate 2") >= 0 && message(lcApp, "Gate 2 is busy") >= 0, 20000);

        // Each row is as tall as its text: the time on one line at the left, "Not confirmed" at the right.
        ListView lcList = messageList(lcApp);
        for (String lcText : new String[] { "Load at gate 2", "Gate 2 is busy" })
        {
            View lcRow = lcList.getAdapter().getView(message(lcApp, lcText), null, lcList);
            // Measured at the list's width with unbounded height so the row can grow with its
            // text; layout then gives the children the positions the checks compare.
            lcRow.measure(View.MeasureSpec.makeMeasureSpec(lcList.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            lcRow.layout(0, 0, lcRow.getMeasuredWidth(), lcRow.getMeasuredHeight());
            TextView lcTime = lcRow.findViewById(R.id.time);
            View lcRead = lcRow.findViewById(R.id.messagereadtv);
            assertEquals(lcText, 1, lcTime.getLineCount());
            assertTrue(lcText, lcRow.findViewById(R.id.messagetext).getTop() >= lcTime.getBottom());
            // The read label may be hidden, so its position is only checked when it is visible.
            assertTrue(lcText, lcRead.getVisibility() != View.VISIBLE || lcRead.getLeft() >= lcTime.getRight() && lcRead.getRight() == lcRow.getWidth() - lcRow.getPaddingRight());
        }

        // The driver's own message has nothing to confirm.
        tapMessage(lcApp, "Gate 2 is busy");
        // Tapping the server's message confirms it at the server and removes its notification,
        // which is posted under the message row's id.
        tapMessage(lcApp, "Load at gate 2");
        lcApp.waitFor("the confirmation at the server", () -> confirmedAtServer(lcMessage), 20000);
        lcApp.waitFor("its notification gone", () -> notifications().getNotification(lcMessage.id) == null, 20000);
        // Every sent copy is checked, so a duplicate send would have to stay unconfirmed too.
        for (Row lcSent : sent("Gate 2 is busy"))
            assertFalse(Boolean.TRUE.equals(lcSent.get(Data.FTM_Confirmed)));
    }

    @Test
    public void markAsReadOnTheNotificationMarksTheMessageRead() throws Exception
    {
        AppDriver lcApp = loggedOn();
        Row lcMessage = server.addFreeTextMessage("Call the office");
        lcApp.waitFor("its notification", () -> notifications().getNotification(lcMessage.id) != null, 20000);
        Notification lcNotification = notifications().getNotification(lcMessage.id);
        assertEquals("Call the office", String.valueOf(shadowOf(lcNotification).getContentText()));
        // The first action of a message notification is the mark-as-read button with the localized
        // label.
        assertEquals(lcApp.view.getString(R.string.mark_as_read), String.valueOf(lcNotification.actions[0].title));

        // Sending the action's PendingIntent is what pressing the button does; the activity is not
        // brought forward.
        lcNotification.actions[0].actionIntent.send();
        lcApp.waitFor("the confirmation at the server", () -> confirmedAtServer(lcMessage), 20000);
        lcApp.waitFor("its notification gone", () -> notifications().getNotification(lcMessage.id) == null, 20000);
        // The list entry itself must turn confirmed, so the app's own copy is updated, not only
        // the server's.
        lcApp.waitFor("the message shown as read", () -> ((FreeTextMessage) messageList(lcApp).getAdapter()
                .getItem(message(lcApp, "Call the office"))).getFTM_Confirmed(), 20000);
    }

    @Test
    public void aNewShipmentNotifiesTheDriverAndTappingTheNotificationsOpensTheNewOrTheMessagesTab()
    {
        AppDriver lcApp = loggedOn();
        // Tab 3 is selected so a later switch to tab 1 can only come from the notification tap.
        lcApp.selectTab(3);
        server.addShipment("2101", "Alpha", "A-town", "Beta", "B-town", Data.NEW, "P1");
        lcApp.waitFor("2101 on the New tab", () -> hasRow(lcApp, 1, "2101"), 20000);
        int lcNew = lcApp.rows(1).size();
        // The title counts every row on the New tab, so the expected text is built from that
        // count. For example, three listed rows give "Shipments: 3 new".
        lcApp.waitFor("the shipment notification", () -> ("Shipments: " + lcNew + " new").equals(title(CommunicationService.NOTIFICATION_ID_SHIPMENT)), 20000);
        // Back on tab 3 before the tap, so the tab change below shows the tap's effect.
        lcApp.selectTab(3);

        tap(lcApp, notifications().getNotification(CommunicationService.NOTIFICATION_ID_SHIPMENT));
        // A shipment notification opens tab 1; a message notification opens tab 0 below.
        assertEquals(1, currentTab(lcApp));

        Row lcMessage = server.addFreeTextMessage("Where are you?");
        lcApp.waitFor("the message notification", () -> notifications().getNotification(lcMessage.id) != null, 20000);
        tap(lcApp, notifications().getNotification(lcMessage.id));
        assertEquals(0, currentTab(lcApp));

        // The tab is opened once: a later resume keeps the tab the driver goes to.
        lcApp.selectTab(2);
        lcApp.controller.pause().resume();
        lcApp.idle();
        assertEquals(2, currentTab(lcApp));

        // With MainView closed, the tap starts a new one, which opens the Messages tab once its tabs are built.
        Row lcLater = server.addFreeTextMessage("Are you on your way?");
        lcApp.waitFor("its notification", () -> notifications().getNotification(lcLater.id) != null, 20000);
        Intent lcIntent = shadowOf(notifications().getNotification(lcLater.id).contentIntent).getSavedIntent();
        lcApp.controller.pause().stop().destroy();
        lcApp.idle();
        // Builds a fresh MainView from the saved intent, as a tap with no running activity starts
        // one. controller and view are replaced so the helpers use the new activity.
        lcApp.controller = Robolectric.buildActivity(MainView.class, lcIntent).setup();
        lcApp.view = lcApp.controller.get();
        lcApp.waitFor("the tabs", lcApp::hasTabs, 30000);
        assertEquals(0, currentTab(lcApp));
    }

    // ---- the rules they rest on

    @Test
    public void revokedShipmentsAreCountedApartFromNewOnesUntilTheDriverConfirmsThem()
    {
        // A one-second interval, so changes to the shipment notification show within the waits.
        chooseInterval(1, 0);
        AppDriver lcApp = loggedOn();
        Row lcShipment = server.addShipment("2201", "Gamma", "G-town", "Delta", "D-town", Data.NEW, "P1");
        server.addShipment("2202", "Gamma", "G-town", "Delta", "D-town", Data.NEW, "P1");
        lcApp.waitFor("2201 and 2202 on the New tab", () -> hasRow(lcApp, 1, "2201") && hasRow(lcApp, 1, "2202"), 20000);
        // The count is taken after both new rows appear, so it includes them.
        int lcNew = lcApp.rows(1).size();

        // Setting SAS_Revoked on 2201 at the server moves it from the new count to the revoked
        // count. With 3 new rows, for example, the title becomes "Shipments: 2 new 1 revoked".
        server.change(Row.SHIPMENT, lcShipment.id, Data.SAS_Revoked, true);
        lcApp.waitFor("the revocation counted", () -> ("Shipments: " + (lcNew - 1) + " new 1 revoked").equals(title(CommunicationService.NOTIFICATION_ID_SHIPMENT)), 20000);

        // Confirming the revocation from the row's long-press menu drops the revoked part of the
        // title, while the new count stays at lcNew - 1.
        choose(lcApp, longPress(lcApp, 1, "2201"), lcApp.view.getString(R.string.confirm_revoke));
        lcApp.waitFor("the revocation confirmed", () -> ("Shipments: " + (lcNew - 1) + " new").equals(title(CommunicationService.NOTIFICATION_ID_SHIPMENT)), 20000);
    }

    @Test
    public void theNotificationsRepeatAtTheChosenIntervalAndStopOnceAllIsConfirmed() throws Exception
    {
        chooseInterval(1, 0);
        AppDriver lcApp = loggedOn();
        server.addShipment("2301", "Epsilon", "E-town", "Zeta", "Z-town", Data.NEW, "P1");
        lcApp.waitFor("the shipment notification", () -> title(CommunicationService.NOTIFICATION_ID_SHIPMENT) != null, 20000);
        // The notification is cancelled from outside. Its return within 3 s shows the service
        // reposts it on the one-second interval.
        manager().cancel(CommunicationService.NOTIFICATION_ID_SHIPMENT);
        lcApp.waitFor("the repeat a second later", () -> title(CommunicationService.NOTIFICATION_ID_SHIPMENT) != null, 3000);

        // A minute between notifications: none within seconds.
        chooseInterval(1, 1);
        // Makes the running service read the changed preference now, before the next cancel.
        lcApp.service(CommunicationService.class).loadPreferences(lcApp.view);
        manager().cancel(CommunicationService.NOTIFICATION_ID_SHIPMENT);
        // 2.5 s is far below the one-minute interval, so nothing should be reposted in that time.
        Thread.sleep(2500);
        lcApp.idle();
        assertNull(title(CommunicationService.NOTIFICATION_ID_SHIPMENT));

        // Once every new shipment is accepted, the notification goes and does not come back.
        chooseInterval(1, 0);
        lcApp.service(CommunicationService.class).loadPreferences(lcApp.view);
        lcApp.waitFor("the repeat", () -> title(CommunicationService.NOTIFICATION_ID_SHIPMENT) != null, 3000);
        // The order id is the text before the first " | " of the first row on the New tab.
        String lcFirst = lcApp.rows(1).get(0).split(" \\| ")[0];
        // The menu item joins the next status with the set-for-all string, moving every New
        // shipment on at once.
        choose(lcApp, longPress(lcApp, 1, lcFirst), "Accepted " + lcApp.view.getString(R.string.set_next_status_all));
        lcApp.waitFor("the New tab empty", () -> lcApp.rows(1).isEmpty(), 20000);
        lcApp.waitFor("the notification gone", () -> title(CommunicationService.NOTIFICATION_ID_SHIPMENT) == null, 3000);
        // Waiting past two one-second intervals shows the notification is not reposted once
        // nothing new is left.
        Thread.sleep(2500);
        lcApp.idle();
        assertNull(title(CommunicationService.NOTIFICATION_ID_SHIPMENT));
    }

    @Test
    public void messageNotificationsAreGroupedUnderOneSummaryThatGoesWithTheLastOneRead() throws Exception
    {
        AppDriver lcApp = loggedOn();
        Row lcFirst = server.addFreeTextMessage("First of two");
        Row lcSecond = server.addFreeTextMessage("Second of two");
        lcApp.waitFor("both notifications", () -> notifications().getNotification(lcFirst.id) != null
                && notifications().getNotification(lcSecond.id) != null, 20000);
        // The summary has its own fixed id while each message notification uses its row id, and
        // all three share one group.
        Notification lcSummary = notifications().getNotification(CommunicationService.NOTIFICATION_ID_MESSAGE);
        assertNotNull(lcSummary);
        assertTrue((lcSummary.flags & Notification.FLAG_GROUP_SUMMARY) != 0);
        assertEquals(lcSummary.getGroup(), notifications().getNotification(lcFirst.id).getGroup());
        assertEquals(lcSummary.getGroup(), notifications().getNotification(lcSecond.id).getGroup());

        List<PendingIntent> lcMarkAsRead = new ArrayList<>();
        // Collects the mark-as-read intent of every notification on the new-message channel that
        // has actions.
        for (Notification lcNotification : notifications().getAllNotifications())
            if (CommunicationService.NEW_MESSAGE_CHANNEL.equals(lcNotification.getChannelId()) && lcNotification.actions != null)
                lcMarkAsRead.add(lcNotification.actions[0].actionIntent);
        // Reading one of the messages leaves the summary up; reading the rest below removes it.
        lcMarkAsRead.remove(lcMarkAsRead.size() - 1).send();
        // The wait ends when the number of actionable message notifications has dropped to the
        // number of intents still held.
        lcApp.waitFor("one read", () -> notifications().getAllNotifications().stream()
                .filter(n -> CommunicationService.NEW_MESSAGE_CHANNEL.equals(n.getChannelId()) && n.actions != null).count() == lcMarkAsRead.size(), 20000);
        assertNotNull(notifications().getNotification(CommunicationService.NOTIFICATION_ID_MESSAGE));

        for (PendingIntent lcIntent : lcMarkAsRead)
            lcIntent.send();
        lcApp.waitFor("the summary gone", () -> notifications().getNotification(CommunicationService.NOTIFICATION_ID_MESSAGE) == null, 20000);
        lcApp.waitFor("both read at the server", () -> confirmedAtServer(lcFirst) && confirmedAtServer(lcSecond), 20000);
    }

    @Test
    public void theRemoveNotificationIntentRemovesThatNotificationAndAMarkAsReadWithoutAnIdIsIgnored()
    {
        // Unit 2 is hours, so the shipment notification is not reposted during the test.
        chooseInterval(1, 2);
        AppDriver lcApp = loggedOn();
        server.addShipment("2401", "Eta", "E-town", "Theta", "T-town", Data.NEW, "P1");
        lcApp.waitFor("the shipment notification", () -> title(CommunicationService.NOTIFICATION_ID_SHIPMENT) != null, 20000);
        // Counted first so the check below shows exactly one notification goes.
        int lcBefore = notifications().size();

        // A mark-as-read intent with no id extra; the size check below shows it removes no
        // notification.
        lcApp.view.startService(new Intent(BackgroundIntentService.MARK_AS_READ_INTENT).setClass(lcApp.view, BackgroundIntentService.class));
        // The action is the remove-notification action with the shipment notification's id
        // appended, and the id also travels as the "id" extra.
        lcApp.view.startService(new Intent(BackgroundIntentService.REMOVE_NOTIFICATION_INTENT + CommunicationService.NOTIFICATION_ID_SHIPMENT)
                .setClass(lcApp.view, BackgroundIntentService.class).putExtra("id", CommunicationService.NOTIFICATION_ID_SHIPMENT));
        lcApp.waitFor("the shipment notification removed", () -> title(CommunicationService.NOTIFICATION_ID_SHIPMENT) == null, 20000);
        assertEquals(lcBefore - 1, notifications().size());
    }
}
