/*
 * Drives the driver app's main screen under Robolectric against an in-process test server and
 * checks the three shipment tabs: their rows, colours, badges, sorting, filtering, status changes,
 * rejects, revokes and the detail pager. Each test seeds shipments or settings on the static
 * server inherited from JobsTest and logs on through loggedOn. It then works the UI through the
 * private helpers, which select a tab, scroll a row into view, long-press it for the context menu,
 * tap action-bar popup items, or fill in the sort and action dialogs. Finally it polls with
 * waitFor until the server holds the expected status, message or change rows. Tests that change a
 * setting put it back in finally, because the same server serves every later test. Rows are found
 * by order id, either in the " | "-joined texts from AppDriver.rows or in the adapter's Shipment
 * items.
 */
package com.evvatro.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import androidx.viewpager.widget.ViewPager;

import com.evvatro.driver.syncdata.Shipment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.Data;
import standin.Row;

/**
 * The shipment list jobs (tabs New, To do, Done) from MainView against the stand-in server: the
 * lists, sorting, filtering, status changes on one, all and selected shipments, rejects, revoked
 * shipments and the detail pager.
 */
@RunWith(RobolectricTestRunner.class)
public class ShipmentListJobsTest extends JobsTest
{
    /**
     * Tab indexes passed to selectTab, rows and tabs(). NEW to DONE is a contiguous range, which
     * the badge loop in the first test walks.
     */
    private static final int NEW = 1, TODO = 2, DONE = 3;
    // Table numbers (SyncBase.Table ordinals) and column numbers (property numbers) the app sends
    private static final int ADR_HUB_Id = 1, SHIPMENT_CHANGE = 16, SCH_SHI_Id = 1, SHIPMENT_CHANGE_VALUE = 17, SCV_Value = 5;

    // ---- one test a job

    @Test
    public void eachTabListsItsShipmentsInTheirColoursWithBadgesAndShowsWhatTheServerPushes()
    {
        // Logs on before seeding, so these shipments reach the app while it runs rather than in
        // its first load.
        AppDriver lcApp = loggedOn();
        server.addShipment("1201", "Alder Farm", "Northby", "Birch Shop", "Southby", Data.NEW, "P1201");
        server.addShipment("1202", "Cedar Mill", "Northby", "Dune Bar", "Southby", Data.ACCEPTED, "P1202");
        server.addShipment("1203", "Elm Works", "Northby", "Fir Hall", "Southby", Data.PICKED_UP, "P1203");
        server.addShipment("1204", "Gum Store", "Northby", "Hazel Inn", "Southby", Data.DELIVERED, "P1204");
        server.addShipment("1205", "Ivy Yard", "Northby", "Juniper Ltd", "Southby", Data.REJECTED, "P1205");
        // Only 1205, the last one added, is waited for. The asserts below read the other rows at
        // once.
        lcApp.waitFor("the pushed shipments", () -> row(lcApp, DONE, "1205") != null, 20000);

        // The whole row text must match. Pickup and delivery times may have anything before a
        // final HH:mm, and the sender name appears a second time before the package count. The row
        // itself is the failure message, so a mismatch shows the real text.
        assertTrue(row(lcApp, NEW, "1201"), row(lcApp, NEW, "1201").matches("1201 \\| New \\| From:  Alder Farm \\| Northby \\| To:  Birch Shop \\| Southby"
                + " \\| Pickup time: .+ \\d\\d:\\d\\d \\| Delivery time: .+ \\d\\d:\\d\\d \\| Alder Farm \\| Packages: 1"));
        // A New shipment is listed only on New, and row returns null for a tab that does not list
        // it.
        assertNull(row(lcApp, TODO, "1201"));
        assertTrue(row(lcApp, TODO, "1202").startsWith("1202 | Accepted"));
        assertTrue(row(lcApp, TODO, "1203").startsWith("1203 | Picked up"));
        assertTrue(row(lcApp, DONE, "1204").startsWith("1204 | Delivered"));
        assertTrue(row(lcApp, DONE, "1205").startsWith("1205 | Rejected"));
        // Background colours are ARGB ints read from each row's ColorDrawable. The rejected row's
        // value is also the one a revoked row gets in a later test.
        assertEquals(0xFFF0E442, colour(lcApp, NEW, "1201"));
        assertEquals(0xFF00FFFF, colour(lcApp, TODO, "1202"));
        assertEquals(0xFFFFFFFF, colour(lcApp, TODO, "1203"));
        assertEquals(0xFF009E73, colour(lcApp, DONE, "1204"));
        assertEquals(0xFFD55E00, colour(lcApp, DONE, "1205"));
        // Each badge must equal its tab's row count. A hidden badge reads as "0", so an empty tab
        // also passes.
        for (int lcTab = NEW; lcTab <= DONE; lcTab++)
            assertEquals(String.valueOf(lcApp.rows(lcTab).size()), badge(lcApp, lcTab));
    }

    @Test
    public void sortDialogOrdersTheListsByTheChosenTypeAndDirection()
    {
        // Seeded before logon so both arrive in the first load. Their receivers, Zulu Zone and
        // Alpha Arms, make ascending order differ from the order they were added.
        server.addShipment("1211", "Kite Co", "Northby", "Zulu Zone", "Southby", Data.ACCEPTED, "P1211");
        server.addShipment("1212", "Lark Co", "Northby", "Alpha Arms", "Southby", Data.ACCEPTED, "P1212");
        AppDriver lcApp = loggedOn();

        sort(lcApp, "Receiver name");
        List<String> lcNames = receivers(lcApp, TODO);
        List<String> lcSorted = new ArrayList<>(lcNames);
        // sort(null) puts the copy in natural String order, and the app's list must already be in
        // that order.
        lcSorted.sort(null);
        assertEquals(lcSorted, lcNames);

        // A second tap on the same type turns its direction
        sort(lcApp, "Receiver name", "Receiver name");
        // lcSorted is still ascending from above, so reversing it gives the expected descending
        // list.
        lcSorted.sort(java.util.Collections.reverseOrder());
        assertEquals(lcSorted, receivers(lcApp, TODO));
    }

    @Test
    public void manualSortKeepsTheDraggedOrderAndDoneSortingSendsTheAddressIndexes()
    {
        // Lets manual sorting be saved. It is reset in finally because the server outlives this
        // test.
        server.setSetting("SaveSortPermission", "true");
        try
        {
            server.addShipment("1221", "Moss Co", "Northby", "Nook", "Southby", Data.ACCEPTED, "P1221");
            AppDriver lcApp = loggedOn();
            sort(lcApp, "Manual");
            // In Manual mode the menu holds only "Done sorting". popupItems leaves the popup open,
            // so it is dismissed before the drag.
            assertEquals(List.of("Done sorting"), popupItems(lcApp));
            escapePopup();

            List<String> lcBefore = orderIds(lcApp, TODO);
            // Swaps the first two rows. Only 1221 is added here, so the second row must come from
            // what the server already holds.
            drag(lcApp, TODO, 0, 1);
            List<String> lcAfter = orderIds(lcApp, TODO);
            assertEquals(lcBefore.get(0), lcAfter.get(1));
            assertEquals(lcBefore.get(1), lcAfter.get(0));

            // Counts the change rows already received, so the sublist below takes exactly the ones
            // Done sorting sends.
            int lcSent = server.received(SHIPMENT_CHANGE).size();
            popup(lcApp, "Done sorting");
            // Expects one SHIPMENT_CHANGE per listed shipment. For example, with 5 earlier changes
            // and 3 rows it waits for at least 8.
            lcApp.waitFor("the address indexes", () -> server.received(SHIPMENT_CHANGE).size() >= lcSent + lcAfter.size(), 20000);
            // Each shipment of the list gets its place in it as address index, From and To
            for (Row lcChange : server.received(SHIPMENT_CHANGE).subList(lcSent, lcSent + lcAfter.size()))
            {
                // Maps the change's shipment id back to its order id through held, then to its
                // 1-based place in the list, so the first row must carry 1.
                int lcIndex = orderIds(lcApp, TODO).indexOf(held((Integer) lcChange.get(SCH_SHI_Id)).get(Data.SHI_OrderId)) + 1;
                // Each change carries exactly two values, the From and To address index, and both
                // must equal that place.
                assertEquals(2, lcChange.children(SHIPMENT_CHANGE_VALUE).size());
                for (Row lcValue : lcChange.children(SHIPMENT_CHANGE_VALUE))
                    assertEquals(String.valueOf(lcIndex), String.valueOf(lcValue.get(SCV_Value)));
            }
            // The order stays after sorting ends and the lists reload
            assertEquals(lcAfter, orderIds(lcApp, TODO));
            // Once sorting is done the item is gone. This popupItems call also leaves the popup
            // open.
            assertFalse(popupItems(lcApp).contains("Done sorting"));
        }
        finally
        {
            server.setSetting("SaveSortPermission", "false");
        }
    }

    @Test
    public void filterShowsOnlyShipmentsOfTheChosenType()
    {
        server.addShipment("1231", "Oak Co", "Northby", "Pine Co", "Southby", Data.ACCEPTED, "P1231");
        // The address rows of 1232 whose extraData is 2 get ADR_HUB_Id set to 1. 1231 gets no hub,
        // so only 1232 must pass the "Pickup to terminal" filter.
        Row lcToTerminal = server.addShipment("1232", "Quail Co", "Northby", "Central terminal", "Southby", Data.ACCEPTED, "P1232");
        for (Row lcAddress : lcToTerminal.children(Row.ADDRESS))
            if (lcAddress.extraData == 2)
                server.change(Row.ADDRESS, lcAddress.id, ADR_HUB_Id, 1);
        AppDriver lcApp = loggedOn();
        lcApp.selectTab(TODO);

        popup(lcApp, "Filter");
        // The Filter popup item opens a list dialog, which is the latest dialog here.
        choose(lcApp, latestDialog(), "Pickup to terminal");
        assertEquals(List.of("1232"), orderIds(lcApp, TODO));

        popup(lcApp, "Filter");
        choose(lcApp, latestDialog(), "No filter");
        // containsAll rather than equals, since To do may also list shipments the server already
        // held.
        assertTrue(orderIds(lcApp, TODO).containsAll(List.of("1231", "1232")));
    }

    @Test
    public void nextStatusOnOneShipmentAcceptsAndPickupCompletesOnTheActionDialogsSave()
    {
        // The returned Row's id is the server-side shipment id that shipmentStatus and held look
        // up.
        Row lcShipment = server.addShipment("1241", "Rye Co", "Northby", "Sage Co", "Southby", Data.NEW, "P1241");
        AppDriver lcApp = loggedOn();

        // Accepted on a New shipment goes to the server straight away, with no dialog.
        choose(lcApp, longPress(lcApp, NEW, "1241"), "Accepted");
        waitForStatus(lcApp, lcShipment, Data.ACCEPTED);
        // The row must change tabs: present on To do and gone from New.
        lcApp.waitFor("1241 on To do", () -> row(lcApp, TODO, "1241") != null && row(lcApp, NEW, "1241") == null, 20000);

        choose(lcApp, longPress(lcApp, TODO, "1241"), "Picked up");
        // Picked up starts ActionDialogActivity for a result instead. Until it is saved, the
        // server keeps Accepted, as the next assert checks.
        ActionDialogActivity lcDialog = lcApp.startedForResult();
        assertEquals(Data.ACCEPTED, server.shipmentStatus(lcShipment.id));
        lcDialog.findViewById(R.id.button_positive).performClick();
        // Hands the saved dialog's result back to the main view. Only after that is Picked up
        // expected on the server.
        lcApp.returnResult(lcApp.view, lcDialog);
        waitForStatus(lcApp, lcShipment, Data.PICKED_UP);
        lcApp.waitFor("1241 picked up", () -> row(lcApp, TODO, "1241").startsWith("1241 | Picked up"), 20000);
    }

    @Test
    public void nextStatusOnAllSetsEveryShipmentWithTheSameNextStatus()
    {
        Row lcFirst = server.addShipment("1251", "Teal Co", "Northby", "Umber Co", "Southby", Data.NEW, "P1251");
        Row lcSecond = server.addShipment("1252", "Vale Co", "Northby", "Wren Co", "Southby", Data.NEW, "P1252");
        // Already picked up, so its next status differs from that of the two New shipments.
        Row lcPickedUp = server.addShipment("1253", "Yew Co", "Northby", "Zinc Co", "Southby", Data.PICKED_UP, "P1253");
        AppDriver lcApp = loggedOn();

        // An "(all)" item applies the status to every shipment whose next status is the same, here
        // both New ones.
        choose(lcApp, longPress(lcApp, NEW, "1251"), "Accepted (all)");
        waitForStatus(lcApp, lcFirst, Data.ACCEPTED);
        waitForStatus(lcApp, lcSecond, Data.ACCEPTED);
        lcApp.waitFor("the accepted ones on To do", () -> row(lcApp, TODO, "1252") != null, 20000);

        // Long-pressing either accepted shipment works, since both now share Picked up as their
        // next status.
        choose(lcApp, longPress(lcApp, TODO, "1252"), "Picked up (all)");
        ActionDialogActivity lcDialog = lcApp.startedForResult();
        lcDialog.findViewById(R.id.button_positive).performClick();
        lcApp.returnResult(lcApp.view, lcDialog);
        waitForStatus(lcApp, lcFirst, Data.PICKED_UP);
        waitForStatus(lcApp, lcSecond, Data.PICKED_UP);
        // One already picked up has another next status and is left alone
        assertEquals(Data.PICKED_UP, server.shipmentStatus(lcPickedUp.id));
    }

    @Test
    public void selectionModeSetsTheChosenStatusOnTheCheckedShipmentsAndCancelLeavesIt()
    {
        Row lcFirst = server.addShipment("1261", "Ash Co", "Northby", "Bay Co", "Southby", Data.ACCEPTED, "P1261");
        Row lcSecond = server.addShipment("1262", "Cove Co", "Northby", "Dell Co", "Southby", Data.ACCEPTED, "P1262");
        Row lcUnchecked = server.addShipment("1263", "Edge Co", "Northby", "Fern Co", "Southby", Data.ACCEPTED, "P1263");
        AppDriver lcApp = loggedOn();

        lcApp.selectTab(TODO);
        // "Set status to" enters selection mode, which shows a checkbox on each row.
        popup(lcApp, "Set status to");
        assertEquals(View.VISIBLE, rowView(lcApp, TODO, "1261").findViewById(R.id.checkbox).getVisibility());
        // In selection mode a tap checks the row instead of opening its details.
        tap(lcApp, TODO, "1261");
        tap(lcApp, TODO, "1262");
        AlertDialog lcMenu = longPress(lcApp, TODO, "1261");
        // In selection mode the context menu lists every manual status, not only the pressed row's
        // next one.
        assertEquals(List.of("Accepted", "Rejected", "Picked up", "Delivered", "Give away", "Leave at terminal"), items(lcMenu));
        choose(lcApp, lcMenu, "Picked up");
        ActionDialogActivity lcDialog = lcApp.startedForResult();
        lcDialog.findViewById(R.id.button_positive).performClick();
        lcApp.returnResult(lcApp.view, lcDialog);
        waitForStatus(lcApp, lcFirst, Data.PICKED_UP);
        waitForStatus(lcApp, lcSecond, Data.PICKED_UP);
        // The unchecked shipment stays Accepted. Its hidden checkbox shows that selection mode
        // ended after the save.
        assertEquals(Data.ACCEPTED, server.shipmentStatus(lcUnchecked.id));
        assertEquals(View.GONE, rowView(lcApp, TODO, "1263").findViewById(R.id.checkbox).getVisibility());

        // In selection mode the menu offers only Cancel, which leaves it
        popup(lcApp, "Set status to");
        // Back in selection mode, the popup holds only Cancel.
        assertEquals(List.of("Cancel"), popupItems(lcApp));
        escapePopup();
        // The popup that popupItems opened was dismissed above. Cancel then leaves selection mode,
        // which brings back the checkbox-free rows and the "Set status to" item.
        popup(lcApp, "Cancel");
        assertEquals(View.GONE, rowView(lcApp, TODO, "1263").findViewById(R.id.checkbox).getVisibility());
        assertTrue(popupItems(lcApp).contains("Set status to"));
    }

    @Test
    public void rejectOneSendsTheRejectAndItsMessage()
    {
        Row lcShipment = server.addShipment("1271", "Gale Co", "Northby", "Hill Co", "Southby", Data.NEW, "P1271");
        AppDriver lcApp = loggedOn();

        choose(lcApp, longPress(lcApp, NEW, "1271"), "Rejected");
        waitForStatus(lcApp, lcShipment, Data.REJECTED);
        // A reject without a reason still sends a free-text message naming the order number.
        assertTrue(messages().contains("Rejected. Order number: 1271"));
        lcApp.waitFor("1271 on Done", () -> row(lcApp, DONE, "1271") != null && row(lcApp, NEW, "1271") == null, 20000);
    }

    @Test
    public void rejectAllAsksForTheReasonTheSettingDemands()
    {
        // Demands a reason on reject. It is reset in finally for the shared server.
        server.setSetting("ForceReasonWhenRejectingShipment", "true");
        try
        {
            Row lcFirst = server.addShipment("1272", "Iris Co", "Northby", "Jade Co", "Southby", Data.NEW, "P1272");
            Row lcSecond = server.addShipment("1273", "Kelp Co", "Northby", "Lime Co", "Southby", Data.NEW, "P1273");
            AppDriver lcApp = loggedOn();

            choose(lcApp, longPress(lcApp, NEW, "1272"), "Rejected (all)");
            // With the setting on, "Rejected (all)" opens a reason dialog before anything is sent.
            AlertDialog lcReason = latestDialog();
            assertEquals("Enter reason", AppDriver.title(lcReason).toString());
            EditText lcInput = findEditText(lcReason.getWindow().getDecorView());
            // The positive button stays disabled for empty and for whitespace-only text, and is
            // enabled only once real text is entered.
            assertFalse(lcReason.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
            lcInput.setText("   ");
            assertFalse(lcReason.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
            lcInput.setText("Road closed");
            // The reason is appended to each shipment's message after its order number.
            lcReason.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            lcApp.idle();

            waitForStatus(lcApp, lcFirst, Data.REJECTED);
            waitForStatus(lcApp, lcSecond, Data.REJECTED);
            // Waits for 1273's message only, then checks 1272's at once.
            lcApp.waitFor("the messages", () -> messages().contains("Rejected. Order number: 1273. Road closed"), 20000);
            assertTrue(messages().contains("Rejected. Order number: 1272. Road closed"));
        }
        finally
        {
            server.setSetting("ForceReasonWhenRejectingShipment", "false");
        }
    }

    @Test
    public void confirmRevokedTakesTheShipmentOffTheList()
    {
        Row lcShipment = server.addShipment("1281", "Mint Co", "Northby", "Nut Co", "Southby", Data.ACCEPTED, "P1281");
        AppDriver lcApp = loggedOn();
        lcApp.waitFor("1281 on To do", () -> row(lcApp, TODO, "1281") != null, 20000);

        // Revoking an accepted shipment on the server moves its row from To do back to New, with
        // the same colour as a rejected row.
        server.change(Row.SHIPMENT, lcShipment.id, Data.SAS_Revoked, true);
        lcApp.waitFor("1281 on New", () -> row(lcApp, NEW, "1281") != null && row(lcApp, TODO, "1281") == null, 20000);
        assertEquals(0xFFD55E00, colour(lcApp, NEW, "1281"));

        AlertDialog lcMenu = longPress(lcApp, NEW, "1281");
        // A revoked shipment's menu offers only the two confirm items.
        assertEquals(List.of("Confirm revoked", "Confirm revoked (all)"), items(lcMenu));
        choose(lcApp, lcMenu, "Confirm revoked");
        // held reads the server's copy of the shipment. Confirming must set SAS_RevokedConfirmed
        // to true there.
        lcApp.waitFor("the confirmation on the server", () -> Boolean.TRUE.equals(held(lcShipment.id).get(Data.SAS_RevokedConfirmed)), 20000);
        lcApp.waitFor("1281 off the lists", () -> row(lcApp, NEW, "1281") == null, 20000);
    }

    @Test
    public void tappingARowOpensItsDetailsAndASwipeShowsTheNext()
    {
        AppDriver lcApp = loggedOn();
        // No shipment is added, so this relies on To do already holding at least two.
        List<String> lcOrderIds = orderIds(lcApp, TODO);
        assertTrue(lcOrderIds.size() >= 2);

        tap(lcApp, TODO, lcOrderIds.get(0));
        ShipmentDetailViewPager lcDetail = lcApp.startedForResult();
        // Tapping the first row opens the pager at position 0.
        assertEquals(0, lcDetail.getIntent().getIntExtra("Position", -1));
        lcApp.waitFor("the title", () -> AppDriver.text(lcDetail.findViewById(R.id.text)).length() > 0, 20000);
        // The title reads "#<order id> (<1-based position>/<count>)", for example "#1202 (1/4)"
        // for the first of four rows.
        assertEquals("#" + lcOrderIds.get(0) + " (1/" + lcOrderIds.size() + ")", AppDriver.text(lcDetail.findViewById(R.id.text)));

        ViewPager lcPager = lcDetail.findViewById(R.id.pager);
        lcPager.beginFakeDrag();
        // A drag to the left of 80% of the pager's width is far enough that the pager settles on
        // the next page after endFakeDrag.
        lcPager.fakeDragBy(-lcPager.getWidth() * 0.8f);
        lcPager.endFakeDrag();
        lcApp.idle();
        assertEquals("#" + lcOrderIds.get(1) + " (2/" + lcOrderIds.size() + ")", AppDriver.text(lcDetail.findViewById(R.id.text)));
    }

    // ---- the rules these jobs rest on

    @Test
    public void statusItemsFollowTheStateAndThePermissions()
    {
        server.addShipment("1291", "Opal Co", "Northby", "Pearl Co", "Southby", Data.NEW, "P1291");
        server.addShipment("1292", "Quartz Co", "Northby", "Ruby Co", "Southby", Data.PICKED_UP, "P1292");
        server.addShipment("1293", "Slate Co", "Northby", "Topaz Co", "Southby", Data.REJECTED, "P1293");
        AppDriver lcApp = loggedOn();

        // Delivery is never set on all at once; a rejected shipment offers nothing, so no menu opens
        AlertDialog lcMenu = longPressAndEscape(lcApp, TODO, "1292");
        // For a picked-up shipment, Delivered has no "(all)" variant, while Give away has one.
        assertEquals(List.of("Delivered", "Give away", "Give away (all)", "Leave at terminal", "Print", "Damages", "Set status to"), items(lcMenu));
        // assertSame shows that the latest dialog is still 1292's menu, so long-pressing the
        // rejected row opened no new one.
        assertSame(lcMenu, longPressAndEscape(lcApp, DONE, "1293"));

        server.setSetting("ManualStatusChangeDeliveryPermission", "false");
        server.setSetting("SetMultipleStatusPermission", "false");
        try
        {
            // The changed settings reach the app only after a while, so the menu is reopened and
            // cancelled until Delivered is gone.
            lcApp.waitFor("the settings", () -> !items(longPressAndEscape(lcApp, TODO, "1292")).contains("Delivered"), 20000);
            // Without the multiple-status permission, every "(all)" item disappears from the menu.
            assertEquals(List.of("Accepted", "Rejected", "Give away"), items(longPressAndEscape(lcApp, NEW, "1291")));
        }
        finally
        {
            // Both permissions are put back to true for the later tests.
            server.setSetting("ManualStatusChangeDeliveryPermission", "true");
            server.setSetting("SetMultipleStatusPermission", "true");
        }
    }

    @Test
    public void sortByLatestDeliveryTimeAndByStatus()
    {
        long lcNow = System.currentTimeMillis();
        Row lcLate = server.addShipment("1295", "Umber Co", "Northby", "Violet Co", "Southby", Data.ACCEPTED, "P1295");
        Row lcEarly = server.addShipment("1296", "Wheat Co", "Northby", "Xenon Co", "Southby", Data.PICKED_UP, "P1296");
        // 3600000 ms is one hour, so 1295 is due nine hours after now and 1296 nine hours before.
        // The test expects them at the two ends of the list.
        server.change(Row.SHIPMENT, lcLate.id, Data.SHI_LatestDeliveryDateTime, new Date(lcNow + 9 * 3600000L));
        server.change(Row.SHIPMENT, lcEarly.id, Data.SHI_LatestDeliveryDateTime, new Date(lcNow - 9 * 3600000L));
        AppDriver lcApp = loggedOn();

        sort(lcApp, "Latest delivery time");
        List<String> lcOrderIds = orderIds(lcApp, TODO);
        assertEquals("1296", lcOrderIds.get(0));
        assertEquals("1295", lcOrderIds.get(lcOrderIds.size() - 1));

        // By status: the order of the default status types, Accepted (20) before Picked up (30)
        sort(lcApp, "Status");
        List<String> lcStatuses = new ArrayList<>();
        for (String lcRow : lcApp.rows(TODO))
            lcStatuses.add(lcRow.split(" \\| ")[1]);
        // Picked up must start right after the last Accepted row. For example, [Accepted,
        // Accepted, Picked up] gives 1 + 1 = 2.
        assertEquals(lcStatuses.lastIndexOf("Accepted") + 1, lcStatuses.indexOf("Picked up"));
    }

    @Test
    public void rejectWithoutAReasonSendsNoMessageWhenTheSettingSaysSo()
    {
        // Reset in finally for the shared server.
        server.setSetting("SendRejectMessageWithoutReason", "false");
        try
        {
            Row lcShipment = server.addShipment("1297", "Yarrow Co", "Northby", "Zest Co", "Southby", Data.NEW, "P1297");
            AppDriver lcApp = loggedOn();
            choose(lcApp, longPress(lcApp, NEW, "1297"), "Rejected");
            waitForStatus(lcApp, lcShipment, Data.REJECTED);
            // Joining all messages lets one contains check cover every text sent.
            assertFalse(String.join(";", messages()).contains("1297"));
        }
        finally
        {
            server.setSetting("SendRejectMessageWithoutReason", "true");
        }
    }

    // ---- driving the app

    private static AppDriver loggedOn()
    {
        AppDriver lcApp = new AppDriver(server).pointAtServer("");
        lcApp.start();
        lcApp.logon("driver", "driver");
        // Logon reaches the tabs only after server round trips, so the test polls for them for up
        // to 30 s.
        lcApp.waitFor("the tabs", lcApp::hasTabs, 30000);
        // The lists count as loaded once New or To do has a row. A server with neither would make
        // this time out.
        lcApp.waitFor("the lists", () -> lcApp.rows(NEW).size() + lcApp.rows(TODO).size() > 0, 30000);
        return lcApp;
    }

    /**
     * The tab is selected first so that its fragment is the active one. That fragment must be a
     * ListFragment.
     */
    private static ListView list(AppDriver app, int tab)
    {
        app.selectTab(tab);
        return ((androidx.fragment.app.ListFragment) app.tabs().getActiveFragment(tab)).getListView();
    }

    /**
     * Reads the adapter's Shipment items in list order, including rows that are scrolled off
     * screen.
     */
    private static List<Shipment> shipments(AppDriver app, int tab)
    {
        ListView lcList = list(app, tab);
        List<Shipment> lcShipments = new ArrayList<>();
        for (int i = 0; i < lcList.getAdapter().getCount(); i++)
            lcShipments.add((Shipment) lcList.getAdapter().getItem(i));
        return lcShipments;
    }

    private static List<String> orderIds(AppDriver app, int tab)
    {
        List<String> lcOrderIds = new ArrayList<>();
        for (Shipment lcShipment : shipments(app, tab))
            lcOrderIds.add(lcShipment.getSHI_OrderId());
        return lcOrderIds;
    }

    private static List<String> receivers(AppDriver app, int tab)
    {
        List<String> lcNames = new ArrayList<>();
        for (Shipment lcShipment : shipments(app, tab))
            lcNames.add(lcShipment.getAddressTo().getADR_AddrLine1());
        return lcNames;
    }

    /** Scrolls the row of the shipment with the order id into view and returns it. */
    private static View rowView(AppDriver app, int tab, String orderId)
    {
        // The position comes from adapter order. The assert fails with the order id and tab when
        // the id is absent.
        int lcPosition = orderIds(app, tab).indexOf(orderId);
        assertTrue("no row " + orderId + " on tab " + tab, lcPosition >= 0);
        ListView lcList = list(app, tab);
        // setSelection scrolls the row on screen, and idling the looper lets layout run. The child
        // index is position minus first visible position, so position 12 with 10 first visible
        // gives child 2.
        lcList.setSelection(lcPosition);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return lcList.getChildAt(lcPosition - lcList.getFirstVisiblePosition());
    }

    /** The texts of the row that shows the order id on the tab, or null. */
    private static String row(AppDriver app, int tab, String orderId)
    {
        // Matches the prefix "<order id> |", so order id 12 does not match a row starting "1201
        // |".
        for (String lcRow : app.rows(tab))
            if (lcRow.startsWith(orderId + " |"))
                return lcRow;
        return null;
    }

    private static int colour(AppDriver app, int tab, String orderId)
    {
        // Casts the root view's background to ColorDrawable, so any other background type fails
        // the test with a ClassCastException.
        return ((ColorDrawable) rowView(app, tab, orderId).findViewById(R.id.root).getBackground()).getColor();
    }

    /** The count on the tab's badge; "0" when the badge is hidden. */
    private static String badge(AppDriver app, int tab)
    {
        // The badge view is a private field of the tab object, read by reflection.
        View lcBadge = ReflectionHelpers.getField(app.tabs().getTabs().get(tab), "badge");
        return lcBadge.getVisibility() == View.VISIBLE ? AppDriver.text(lcBadge) : "0";
    }

    private static void tap(AppDriver app, int tab, String orderId)
    {
        View lcRow = rowView(app, tab, orderId);
        ListView lcList = list(app, tab);
        int lcPosition = lcList.getPositionForView(lcRow);
        // Passes the position and item id that a real tap would pass to the list's item-click
        // listener.
        lcList.performItemClick(lcRow, lcPosition, lcList.getItemIdAtPosition(lcPosition));
        app.idle();
    }

    /** Long-presses the row of the shipment with the order id and returns the context menu. */
    private static AlertDialog longPress(AppDriver app, int tab, String orderId)
    {
        rowView(app, tab, orderId).performLongClick();
        app.idle();
        // Returns the last dialog shown. If the long-press opened none, this is an older dialog,
        // which statusItemsFollowTheStateAndThePermissions relies on.
        return latestDialog();
    }

    /** Long-presses the row, then closes the context menu as the back key does, and returns it. */
    private static AlertDialog longPressAndEscape(AppDriver app, int tab, String orderId)
    {
        AlertDialog lcMenu = longPress(app, tab, orderId);
        // cancel rather than dismiss mimics the back key.
        lcMenu.cancel();
        app.idle();
        return lcMenu;
    }

    private static void escapePopup()
    {
        ShadowPopupMenu.getLatestPopupMenu().dismiss();
    }

    /** Drags a row by the finger from one list position onto another. */
    private static void drag(AppDriver app, int tab, int from, int to)
    {
        ListView lcList = list(app, tab);
        // Scrolls to the top so that child index equals list position. Both the from and to rows
        // must be on screen.
        lcList.setSelection(0);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        View lcFrom = lcList.getChildAt(from), lcTo = lcList.getChildAt(to);
        long lcTime = SystemClock.uptimeMillis();
        // Down 5 px below the top of the source row, a move onto the target row 100 ms later, then
        // up 100 ms after that, all 10 px from the left edge.
        lcList.dispatchTouchEvent(MotionEvent.obtain(lcTime, lcTime, MotionEvent.ACTION_DOWN, 10, lcFrom.getTop() + 5, 0));
        lcList.dispatchTouchEvent(MotionEvent.obtain(lcTime, lcTime + 100, MotionEvent.ACTION_MOVE, 10, lcTo.getTop() + 5, 0));
        lcList.dispatchTouchEvent(MotionEvent.obtain(lcTime, lcTime + 200, MotionEvent.ACTION_UP, 10, lcTo.getTop() + 5, 0));
        app.idle();
    }

    private static AlertDialog latestDialog()
    {
        // ShadowDialog records the last dialog shown. The cast assumes it is an AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static EditText findEditText(View view)
    {
        // A depth-first search in child order that returns the first EditText found, or null if
        // there is none.
        if (view instanceof EditText)
            return (EditText) view;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
            {
                EditText lcFound = findEditText(((android.view.ViewGroup) view).getChildAt(i));
                if (lcFound != null)
                    return lcFound;
            }
        return null;
    }

    private static List<String> items(AlertDialog menu)
    {
        List<String> lcItems = new ArrayList<>();
        for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++)
            lcItems.add(String.valueOf(menu.getListView().getAdapter().getItem(i)));
        return lcItems;
    }

    /** Taps the item of a context menu or list dialog. */
    private static void choose(AppDriver app, AlertDialog menu, String item)
    {
        int lcIndex = items(menu).indexOf(item);
        // On failure the message lists the items the menu does hold.
        assertTrue(item + " in " + items(menu), lcIndex >= 0);
        shadowOf(menu).clickOnItem(lcIndex);
        app.idle();
    }

    /** Opens the action bar's menu on the current tab. */
    private static PopupMenu openPopup(AppDriver app)
    {
        // Clicking mainmenu_view opens a PopupMenu, which ShadowPopupMenu then reports as the
        // latest.
        app.view.findViewById(R.id.mainmenu_view).performClick();
        app.idle();
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    private static List<String> popupItems(AppDriver app)
    {
        // Leaves the popup open, so callers that go on with other UI dismiss it first.
        Menu lcMenu = openPopup(app).getMenu();
        List<String> lcItems = new ArrayList<>();
        for (int i = 0; i < lcMenu.size(); i++)
            lcItems.add(lcMenu.getItem(i).getTitle().toString());
        return lcItems;
    }

    private static void popup(AppDriver app, String item)
    {
        PopupMenu lcPopup = openPopup(app);
        for (int i = 0; i < lcPopup.getMenu().size(); i++)
        {
            MenuItem lcItem = lcPopup.getMenu().getItem(i);
            if (lcItem.getTitle().toString().equals(item))
            {
                // Calls the popup's click listener directly with the matching item, then dismisses
                // the popup as a real item tap would.
                shadowOf(lcPopup).getOnMenuItemClickListener().onMenuItemClick(lcItem);
                lcPopup.dismiss();
                app.idle();
                return;
            }
        }
        // An unknown title fails the test and leaves the popup open.
        throw new AssertionError(item + " not in the menu");
    }

    /** Sort from the menu: taps the sort types in the dialog, then Save unless the dialog closed itself. */
    private static void sort(AppDriver app, String... types)
    {
        popup(app, "Sort");
        // The Sort item starts SortDialogActivity for a result.
        SortDialogActivity lcDialog = app.startedForResult();
        ListView lcList = lcDialog.findViewById(android.R.id.list);
        for (String lcType : types)
            for (int i = 0; i < lcList.getAdapter().getCount(); i++)
                if (lcDialog.getString(((com.evvatro.driver.shipment.ShipmentComparator.SortType) lcList.getAdapter().getItem(i)).getResName()).equals(lcType))
                {
                    lcList.setSelection(i);
                    ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                    // The child index is offset by the first visible position, as in rowView.
                    lcList.performItemClick(lcList.getChildAt(i - lcList.getFirstVisiblePosition()), i, i);
                    ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                }
        // Some taps finish the dialog by themselves, so Save is pressed only when the dialog is
        // still open. The result is returned either way.
        if (!lcDialog.isFinishing())
            lcDialog.findViewById(R.id.button_positive).performClick();
        app.returnResult(app.view, lcDialog);
    }

    private static void waitForStatus(AppDriver app, Row shipment, String status)
    {
        // The wait's description names the order id and the status, which labels a timeout.
        app.waitFor(shipment.get(Data.SHI_OrderId) + " " + status + " on the server", () -> status.equals(server.shipmentStatus(shipment.id)), 20000);
    }

    private static Row held(int shipmentId)
    {
        // Searches the server's held shipments linearly by id and fails the test when none
        // matches.
        for (Row lcShipment : server.held(Row.SHIPMENT))
            if (lcShipment.id == shipmentId)
                return lcShipment;
        throw new AssertionError("no shipment " + shipmentId);
    }

    /** The texts of the free-text messages the app sent. */
    private static List<String> messages()
    {
        List<String> lcTexts = new ArrayList<>();
        // Each message's text is read from its FTM_Text column.
        for (Row lcMessage : server.received(Row.FREE_TEXT_MESSAGE))
            lcTexts.add(String.valueOf(lcMessage.get(Data.FTM_Text)));
        return lcTexts;
    }
}
