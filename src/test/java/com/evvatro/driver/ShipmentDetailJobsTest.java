/*
 * Drives the app's shipment detail screen end to end and checks what each job of its ⋮ menu sends
 * to the server the tests run against. Each test seeds shipments and settings on `server`, logs on
 * through `loggedOn`, and opens the detail screen from the To do tab through `openDetail`. It then
 * walks the menu with `choose`, `tapRow`, `typeNumber` and `typeText`, and hands each screen's
 * result back to its caller with `AppDriver.returnResult`. Rows the app sent are read back through
 * `server.received`, `changeValue` and `shipmentOf`. Settings and the layout design are server
 * state that later tests see, so tests that change them put them back afterwards.
 */
package com.evvatro.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.evvatro.driver.scanning.ProofOfDelivery;
import com.evvatro.driver.shipment.AddServicesList;
import com.evvatro.driver.shipment.ChangeableItemsList;
import com.evvatro.driver.shipment.ChangeablePropertiesSubList;
import com.evvatro.driver.shipment.ChangesList;
import com.evvatro.driver.syncdata.Shipment;
import com.evvatro.driver.syncdata.ShipmentChangeValue.CET_ChangeElementType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import standin.Data;
import standin.Row;

/**
 * The shipment detail screen (ShipmentDetailViewPager) opened from a tapped row of the To do list,
 * and the jobs of its ⋮ menu, followed to what reaches the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ShipmentDetailJobsTest extends JobsTest
{
    /** Table numbers (SyncBase.Table ordinals) the stand-in's Row does not name. */
    private static final int SHIPMENT_ADD_SERVICE = 13, SHIPMENT_ADD_SERVICE_TYPE = 14, SHIPMENT_CHANGE = 16,
            SHIPMENT_CHANGE_VALUE = 17, SHIPMENT_PRICE_ITEM = 25;
    /** Column numbers (PropertyNumber ordinals) of the app's classes. */
    private static final int SHI_ExternalId = 56, SHI_Order = 68, SHI_EarliestPickUpDateTime = 133, SHI_WarnIfEarlyPickup = 152,
            ADR_Phone = 12, ADR_EmailAddress = 15, SAT_SHI_Id = 1, SAT_Name = 2, SHA_SAT_Id = 2, SHA_Number = 3, SHA_Descr = 5,
            SPI_SHI_Id = 1, SPI_Quantity = 3, SPI_Name = 17, SPI_ExternalId = 19, SPI_Active = 21,
            SPA_Quantity = 2, SPA_Weight = 3, SPA_Width = 6, SPA_Text = 14, SPA_PackageId = 17, SPA_ExternalId = 19,
            SCV_CET_Id = 2, SCV_SPI_Id = 4, SCV_Value = 5, SCV_SPA_Id = 6,
            DEA_Filename = 2, DEA_Comment = 3, DEA_AttachmentData = 5, DEA_FFT_Id = 6, DEA_Guid = 7,
            SHP_Name = 6;

    // ---- details

    @Test
    public void detailsShowTheDesignsRowsAndOpenMapDialerAndMail() throws IOException
    {
        // The sixth argument is the status the shipment starts in, and the last is the package id.
        // Address 2 is the one whose phone and email the test later finds under Receiver.
        Row lcShipment = server.addShipment("2011", "Farm Shop", "Hillcrest", "Deli Corner", "Lakeside", Data.ACCEPTED, "PKG201101");
        server.change(Row.ADDRESS, address(lcShipment, 2).id, ADR_EmailAddress, "orders@deli.example");
        server.change(Row.ADDRESS, address(lcShipment, 2).id, ADR_Phone, "+47 22 33 44 55");
        // The layout is read from the app's own raw resource and changed in one place only. The
        // regex finds the first row whose last item is PHONETO and appends a new row holding
        // EMAILTO right after it, so the receiver's email is shown and can be tapped.
        String lcDesign = new String(Files.readAllBytes(Paths.get("src/main/res/raw/layout_default.xml")), "UTF-8");
        server.setDesign(lcDesign.replaceFirst("(<item itemname=\"PHONETO\" />\\s*</row>)", "$1<row><item itemname=\"EMAILTO\" /></row>"));
        try
        {
            // The design is set before logon, so the first sync already carries it to the app.
            AppDriver lcApp = loggedOn();
            ShipmentDetailViewPager lcDetail = openDetail(lcApp, "2011");
            String lcTexts = AppDriver.texts(page(lcDetail));
            assertTrue(lcTexts, lcTexts.startsWith("2011 | Accepted | Customer | Farm Shop | Freight bill | FB2011 | Sender | Farm Shop | 1010 Hillcrest"));
            assertTrue(lcTexts, lcTexts.contains("Receiver | Deli Corner | 2020 Lakeside | +47 22 33 44 55 | orders@deli.example"));

            TextView lcAddress = textView(page(lcDetail), "Deli Corner");
            // A single ACTION_UP is enough to fire the address view's touch handling, which starts
            // a map view for the address.
            lcAddress.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
            Intent lcMap = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, lcMap.getAction());
            // `geo:0,0?q=` tells the map app to search for the query text rather than go to
            // coordinates, so only the query has to hold the receiver's place.
            assertTrue(lcMap.getDataString(), lcMap.getDataString().startsWith("geo:0,0?q=") && lcMap.getDataString().contains("Lakeside"));

            // The tel link carries the number with its spaces removed, while the view shows it
            // with spaces. `tapLink` also asserts that the text holds exactly one link.
            assertEquals("tel:+4722334455", tapLink(lcDetail, textView(page(lcDetail), "+47 22 33 44 55")).getDataString());
            assertEquals("mailto:orders@deli.example", tapLink(lcDetail, textView(page(lcDetail), "orders@deli.example")).getDataString());
        }
        finally
        {
            // The design is server state shared with later tests, so it is reset even when an
            // assertion fails.
            server.setDesign(null);
        }
    }

    // ---- status

    @Test
    public void nextStatusFromTheMenuGoesThroughTheActionDialogToTheServer()
    {
        Row lcShipment = server.addShipment("2021", "Farm Shop", "Hillcrest", "Deli", "Lakeside", Data.ACCEPTED, "PKG202101");
        // A price item with an external id gives the action dialog's Articles step an article to
        // edit. `priceItem` starts its quantity at 2, so saving 5 is a real change.
        server.addChild(Row.SHIPMENT, lcShipment.id, priceItem(lcShipment, "Pallet rent", "A-1"));
        AppDriver lcApp = loggedOn();
        ShipmentDetailViewPager lcDetail = openDetail(lcApp, "2021");
        // From Accepted, the first entry of the ⋮ menu is the next status.
        assertEquals(Data.PICKED_UP, menuTitles(lcDetail).get(0));
        choose(lcDetail, Data.PICKED_UP);
        ActionDialogActivity lcActions = lcApp.startedForResult();
        // The chosen status is read from a static field of the action dialog, because the intent's
        // contents are not checked here.
        assertEquals(Data.PICKED_UP, ActionDialogActivity.selectedStatus.getSHS_Name());

        // The flow's Articles step saves a quantity.
        tapRow(lcApp, lcActions.findViewById(R.id.listview_changes), "Articles");
        // `startedForResult` returns the activity the last tap launched for a result; here that is
        // the article list started from the dialog's Articles row.
        ChangeableItemsList lcList = lcApp.startedForResult();
        saveNumber(lcApp, lcList, "Pallet rent", "Quantity", "5");
        lcList.findViewById(R.id.btnBack).performClick();
        lcApp.returnResult(lcActions, lcList);
        // The sync the step started ends first: its reply carries the shipment and would undo a status set meanwhile.
        lcApp.service(CommunicationService.class).getServerProxy().Synchronize();

        // The positive button confirms the status. `returnResult` then gives the dialog's result
        // to the detail screen, which is what sends the status.
        lcActions.findViewById(R.id.button_positive).performClick();
        lcApp.returnResult(lcDetail, lcActions);
        // The status and the article change reach the server by separate syncs, so each is polled
        // on its own for up to 20 seconds.
        lcApp.waitFor("the status at the server", () -> Data.PICKED_UP.equals(server.shipmentStatus(lcShipment.id)), 20000);
        lcApp.waitFor("the quantity at the server", () -> changeValue(CET_ChangeElementType.SPI_Quantity) != null, 20000);
    }

    @Test
    public void earlyPickupWarnsFirstAndTheSubmenuRejects()
    {
        Row lcEarly = server.addShipment("2022", "Farm Shop", "Hillcrest", "Deli", "Lakeside", Data.ACCEPTED, "PKG202201");
        // The earliest pickup is set three hours ahead (3 × 3,600,000 ms), so picking up now is
        // always too early.
        Date lcEarliest = new Date(System.currentTimeMillis() + 3 * 3600000L);
        server.change(Row.SHIPMENT, lcEarly.id, SHI_WarnIfEarlyPickup, true);
        server.change(Row.SHIPMENT, lcEarly.id, SHI_Order, 1);
        server.change(Row.SHIPMENT, lcEarly.id, SHI_EarliestPickUpDateTime, lcEarliest);
        Row lcRejected = server.addShipment("2023", "Farm Shop", "Hillcrest", "Deli", "Lakeside", Data.ACCEPTED, "PKG202301");
        AppDriver lcApp = loggedOn();

        // The driver is too early: a warning with the earliest time, and OK goes on to the action dialog.
        ShipmentDetailViewPager lcDetail = openDetail(lcApp, "2022");
        // With the early warning on, choosing the next status shows a dialog before anything is
        // started.
        choose(lcDetail, Data.PICKED_UP);
        lcApp.idle();
        // `idle` lets queued UI work run first, so the warning is the latest dialog.
        Dialog lcWarning = ShadowDialog.getLatestDialog();
        String lcText = AppDriver.text(lcWarning.findViewById(R.id.tvEarlyWarningText));
        // The warning shows the earliest time formatted as `HH:mm` in the default time zone, the
        // same way the test formats it here.
        assertTrue(lcText, lcText.contains(new java.text.SimpleDateFormat("HH:mm").format(lcEarliest)));
        // No activity has started yet, so the action dialog waits for the warning's OK.
        assertNull(shadowOf(lcDetail).getNextStartedActivityForResult());
        lcWarning.findViewById(R.id.btnOk).performClick();
        ActionDialogActivity lcActions = lcApp.startedForResult();
        assertEquals(Data.PICKED_UP, ActionDialogActivity.selectedStatus.getSHS_Name());
        // Neutral and then the confirming alert leave the dialog. The server still holding
        // Accepted, checked at once, shows that nothing was sent.
        lcActions.findViewById(R.id.button_neutral).performClick();
        lcApp.idle();
        AppDriver.alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        lcApp.returnResult(lcDetail, lcActions);
        assertEquals(Data.ACCEPTED, server.shipmentStatus(lcEarly.id));

        // "Set status to" > Rejected skips the action dialog and tells dispatch.
        lcDetail.finish();
        lcDetail = openDetail(lcApp, "2023");
        // Submenu titles come back from `menuTitles` prefixed with " > ", so this checks that
        // these statuses sit in a submenu.
        assertTrue(menuTitles(lcDetail).containsAll(List.of(" > " + Data.ACCEPTED, " > " + Data.REJECTED, " > " + Data.DELIVERED)));
        choose(lcDetail, Data.REJECTED);
        // Rejection starts no activity, so the action dialog really is skipped.
        assertNull(shadowOf(lcDetail).getNextStartedActivityForResult());
        lcApp.waitFor("the rejection at the server", () -> Data.REJECTED.equals(server.shipmentStatus(lcRejected.id)), 20000);
        // The message to dispatch is told apart from other free texts by holding both the status
        // followed by ". " and the order number.
        lcApp.waitFor("the message to dispatch", () -> server.received(Row.FREE_TEXT_MESSAGE).stream()
                .anyMatch(m -> String.valueOf(m.get(Data.FTM_Text)).contains(Data.REJECTED + ". ") && String.valueOf(m.get(Data.FTM_Text)).contains("2023")), 20000);
    }

    // ---- proof of delivery

    @Test
    public void proofOfDeliveryFromTheMenuRegistersAPod()
    {
        // A shipment that is already picked up is used, so proof of delivery is offered.
        Row lcShipment = server.addShipment("2031", "Farm Shop", "Hillcrest", "Deli", "Lakeside", Data.PICKED_UP, "PKG203101");
        AppDriver lcApp = loggedOn();
        ShipmentDetailViewPager lcDetail = openDetail(lcApp, "2031");
        choose(lcDetail, "Proof of delivery");
        ProofOfDelivery lcPod = lcApp.startedForResult();
        // The POD screen takes its shipments from a static list; the first one has to be the
        // shipment opened.
        assertEquals(lcShipment.id, ProofOfDelivery.getShipmentList().get(0).getSHI_Id());
        tapRow(lcApp, lcPod.getListView(), "Name");
        typeText(lcApp, "Anna Andersen");
        lcPod.findViewById(R.id.btnSave).performClick();
        lcApp.returnResult(lcDetail, lcPod);
        // The POD is matched by the name typed, in the SHP_Name column.
        lcApp.waitFor("the POD at the server", () -> server.received(Row.SHIPMENT_POD).stream()
                .anyMatch(p -> "Anna Andersen".equals(p.get(SHP_Name))), 20000);
    }

    // ---- articles

    @Test
    public void articleQuantityReachesTheServerAsAChange()
    {
        Row lcShipment = server.addShipment("2041", "Farm Shop", "Hillcrest", "Deli", "Lakeside", Data.ACCEPTED, "PKG204101");
        Row lcItem = server.addChild(Row.SHIPMENT, lcShipment.id, priceItem(lcShipment, "Pallet rent", "A-1"));
        // The empty external id makes this article one the server has not confirmed.
        server.addChild(Row.SHIPMENT, lcShipment.id, priceItem(lcShipment, "Fuel surcharge", ""));
        AppDriver lcApp = loggedOn();
        ShipmentDetailViewPager lcDetail = openDetail(lcApp, "2041");
        choose(lcDetail, "Articles");
        ChangeableItemsList lcList = lcApp.startedForResult();
        // The list shows the two articles in the order they were added, and nothing else.
        assertEquals("Pallet rent | Fuel surcharge", AppDriver.texts(lcList.getListView()));

        // An article the server has not confirmed (no external id yet) does not open.
        tapRow(lcApp, lcList.getListView(), "Fuel surcharge");
        assertNull(shadowOf(lcList).getNextStartedActivityForResult());

        tapRow(lcApp, lcList.getListView(), "Pallet rent");
        ChangeablePropertiesSubList lcProperties = lcApp.startedForResult();
        // The properties screen's header is the article's name.
        assertEquals("Pallet rent", AppDriver.text(lcProperties.findViewById(R.id.header)));
        tapRow(lcApp, lcProperties.getListView(), "Quantity");
        typeNumber(lcApp, "5");
        lcProperties.findViewById(R.id.btnSave).performClick();
        lcApp.returnResult(lcList, lcProperties);
        // `changeValue` keeps the last matching row, so after the wait it returns the value this
        // save produced.
        lcApp.waitFor("the change at the server", () -> changeValue(CET_ChangeElementType.SPI_Quantity) != null, 20000);
        Row lcValue = changeValue(CET_ChangeElementType.SPI_Quantity);
        // The value arrives as text, and its SPI id links it to the article that was changed.
        assertEquals("5", String.valueOf(lcValue.get(SCV_Value)));
        assertEquals(lcItem.id, lcValue.get(SCV_SPI_Id));
    }

    @Test
    public void longPressRemovesAnArticleWithThePermission()
    {
        Row lcShipment = server.addShipment("2042", "Farm Shop", "Hillcrest", "Deli", "Lakeside", Data.ACCEPTED, "PKG204201");
        Row lcItem = server.addChild(Row.SHIPMENT, lcShipment.id, priceItem(lcShipment, "Crane hire", "A-2"));
        server.setSetting("DeletePriceItemPermission", "true");
        try
        {
            AppDriver lcApp = loggedOn();
            ShipmentDetailViewPager lcDetail = openDetail(lcApp, "2042");
            choose(lcDetail, "Articles");
            ChangeableItemsList lcList = lcApp.startedForResult();
            ListView lcView = lcList.getListView();
            // The long-press listener is called directly with a freshly built view of row 0, the
            // only article.
            lcView.getOnItemLongClickListener().onItemLongClick(lcView, lcView.getAdapter().getView(0, null, lcView), 0, 0);
            lcApp.idle();
            // The positive button of the confirmation alert removes the article. Removal goes out
            // as a change value of kind `SPI_Remove`, not as a deleted row.
            AppDriver.alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            lcApp.waitFor("the removal at the server", () -> changeValue(CET_ChangeElementType.SPI_Remove) != null, 20000);
            assertEquals(lcItem.id, changeValue(CET_ChangeElementType.SPI_Remove).get(SCV_SPI_Id));
        }
        finally
        {
            // The permission is switched back off even if the test fails, since the setting is
            // server state.
            server.setSetting("DeletePriceItemPermission", "false");
        }
    }

    // ---- packages

    @Test
    public void packagesAreChangedAndAdded()
    {
        Row lcShipment = server.addShipment("2051", "Farm Shop", "Hillcrest", "Deli", "Lakeside", Data.ACCEPTED);
        // The package gets a width of 0.8, so the 1.1 saved below is a change, and it has an
        // external id so it can be opened.
        Row lcPackage = server.addChild(Row.SHIPMENT, lcShipment.id, new Row(Row.SHIPMENT_PACKAGE).set(SPA_Quantity, 1)
                .set(SPA_Width, new BigDecimal("0.8")).set(SPA_Text, "Crate").set(SPA_PackageId, "PKG205101").set(SPA_ExternalId, "P-1"));
        AppDriver lcApp = loggedOn();
        ShipmentDetailViewPager lcDetail = openDetail(lcApp, "2051");
        choose(lcDetail, "Packages");
        ChangeableItemsList lcList = lcApp.startedForResult();
        assertTrue(AppDriver.texts(lcList.getListView()).startsWith("Package (PKG205101)"));

        // `saveNumber` opens the package row, edits Width and returns to the list, which sends one
        // change value of kind `SPA_Width`.
        saveNumber(lcApp, lcList, "Package (PKG205101)", "Width", "1.1");
        lcApp.waitFor("the change at the server", () -> changeValue(CET_ChangeElementType.SPA_Width) != null, 20000);
        assertEquals("1.1", String.valueOf(changeValue(CET_ChangeElementType.SPA_Width).get(SCV_Value)));
        assertEquals(lcPackage.id, changeValue(CET_ChangeElementType.SPA_Width).get(SCV_SPA_Id));

        // "+ Add new" opens an empty package; its weight and extra id go out with the new package.
        lcList.findViewById(R.id.tvAddNew).performClick();
        // "+ Add new" starts an empty properties screen whose header is the `new_package` string.
        ChangeablePropertiesSubList lcProperties = lcApp.startedForResult();
        assertEquals(lcList.getString(R.string.new_package), AppDriver.text(lcProperties.findViewById(R.id.header)));
        tapRow(lcApp, lcProperties.getListView(), "Weight");
        typeNumber(lcApp, "40");
        tapRow(lcApp, lcProperties.getListView(), "Extra ID 1");
        typeText(lcApp, "Gate 4");
        lcProperties.findViewById(R.id.btnSave).performClick();
        lcApp.returnResult(lcList, lcProperties);
        // A new package is sent as a whole `SHIPMENT_PACKAGE` row, not as change values. It is
        // matched by a weight equal to 40, compared by value so that scale does not matter.
        lcApp.waitFor("the new package at the server", () -> server.received(Row.SHIPMENT_PACKAGE).stream()
                .anyMatch(p -> new BigDecimal("40").compareTo((BigDecimal) p.get(SPA_Weight)) == 0), 20000);
        // The first package row with a weight is the new one, because the changed package is sent
        // as change values and not as a package row.
        Row lcNew = server.received(Row.SHIPMENT_PACKAGE).stream().filter(p -> p.get(SPA_Weight) != null).findFirst().get();
        assertEquals(1, lcNew.get(SPA_Quantity));
        assertEquals("Gate 4", lcNew.get(25));
        // Splitting on "Package" gives one part more than there are occurrences: "Package (A) |
        // Package (B)" gives 3 parts and so 2 packages, the old one and the new one.
        assertEquals(2, AppDriver.texts(lcList.getListView()).split("Package").length - 1);
    }

    // ---- attachments

    @Test
    public void attachmentsShowAnImageAndDownloadAFile()
    {
        Row lcShipment = server.addShipment("2061", "Farm Shop", "Hillcrest", "Deli", "Lakeside", Data.ACCEPTED, "PKG206101");
        server.change(Row.SHIPMENT, lcShipment.id, SHI_ExternalId, "E-2061");
        server.addChild(Row.SHIPMENT, lcShipment.id, new Row(Row.ATTACHMENT).set(DEA_Filename, "dock.jpg").set(DEA_Guid, "g-image"));
        server.addChild(Row.SHIPMENT, lcShipment.id, new Row(Row.ATTACHMENT).set(DEA_Filename, "manifest.pdf").set(DEA_Guid, "g-file"));
        server.setSetting("AttachmentsPermission", "true");
        // An empty base address stands for a server with no web address set.
        server.setSetting("InternetBaseAddress", "");
        AppDriver lcApp = loggedOn();

        // Without the server's web address the attachment cannot be fetched: a message, no screen.
        ShipmentDetailViewPager lcDetail = openDetail(lcApp, "2061");
        choose(lcDetail, "Attachments");
        ChangeableItemsList lcList = lcApp.startedForResult();
        // "+ Add new" is hidden on the attachments list.
        assertEquals(View.GONE, lcList.findViewById(R.id.tvAddNew).getVisibility());
        tapRow(lcApp, lcList.getListView(), "dock.jpg");
        // Tapping an attachment with no address gives the `settings_missing` toast and starts no
        // screen.
        assertEquals(lcList.getString(R.string.settings_missing), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(lcList).getNextStartedActivityForResult());
        lcList.finish();
        lcDetail.finish();

        // The new address reaches the app only with the next sync, so the test polls the app's
        // synced settings until it is not empty.
        server.setSetting("InternetBaseAddress", "https://portal.example");
        lcApp.waitFor("the address setting", () -> com.evvatro.driver.syncdata.Setting.getString("InternetBaseAddress",
                lcApp.service(CommunicationService.class).getServerProxy().getDataContainer().getSettings(), "").length() > 0, 20000);
        lcDetail = openDetail(lcApp, "2061");
        choose(lcDetail, "Attachments");
        lcList = lcApp.startedForResult();
        tapRow(lcApp, lcList.getListView(), "dock.jpg");
        AttachedFiles lcImage = lcApp.startedForResult();
        assertEquals("dock.jpg", AppDriver.text(lcImage.findViewById(R.id.attachedImageFileName)));
        // Glide keeps its request on the image view under its own tag id. The request's private
        // `model` field is the URL that was loaded.
        Object lcRequest = lcImage.findViewById(R.id.attachedImageView).getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
        // The URL is the base address followed by the report path, the attachment's guid as `Id`,
        // and `OFF_Id=1`.
        assertEquals("https://portal.example/Report/TTShowAttachment?Id=g-image&OFF_Id=1", ReflectionHelpers.getField(lcRequest, "model"));
        assertFalse(lcImage.isFinishing());

        tapRow(lcApp, lcList.getListView(), "manifest.pdf");
        AttachedFiles lcFile = lcApp.startedForResult();
        // For a file that is not an image, AttachedFiles hands the URL to the download manager and
        // finishes at once.
        assertTrue(lcFile.isFinishing());
        android.app.DownloadManager lcDownloads = (android.app.DownloadManager) lcFile.getSystemService(Activity.DOWNLOAD_SERVICE);
        // Exactly one download request is queued, for the file's URL.
        assertEquals(1, shadowOf(lcDownloads).getRequestCount());
        assertEquals("https://portal.example/Report/TTShowAttachment?Id=g-file&OFF_Id=1",
                shadowOf(shadowOf(lcDownloads).getRequest(0)).getUri().toString());
        assertEquals("Downloading manifest.pdf", ShadowToast.getTextOfLatestToast());
        // The permission is reset only when the test passes, because this line is not in a finally
        // block.
        server.setSetting("AttachmentsPermission", "false");
    }

    // ---- add image

    @Test
    public void anImageFromTheCameraWithACommentReachesTheServerAsAnImageAttachment() throws IOException
    {
        Row lcShipment = server.addShipment("2071", "Farm Shop", "Hillcrest", "Deli", "Lakeside", Data.ACCEPTED, "PKG207101");
        AppDriver lcApp = loggedOn();
        ShipmentDetailViewPager lcDetail = openDetail(lcApp, "2071");
        choose(lcDetail, "Add image");
        chooseItem(lcApp, lcDetail.getString(R.string.camera));

        // The camera app writes its photo where the app asked, and answers OK.
        ShadowActivity.IntentForResult lcCamera = shadowOf(lcDetail).getNextStartedActivityForResult();
        // The camera intent tells the camera where to write with `EXTRA_OUTPUT`. Only that URI's
        // last path segment is reused, as the file name inside the app's external pictures folder.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, lcCamera.intent.getAction());
        Uri lcOutput = lcCamera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The file is written where the app will look for it, and stands in for what a camera
        // would write.
        try (OutputStream lcOut = new FileOutputStream(new File(lcDetail.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES), lcOutput.getLastPathSegment())))
        {
            // A 40 × 30 bitmap compressed to JPEG at quality 90 gives a real, decodable image of
            // non-zero size.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, lcOut);
        }
        // The camera's reply carries no data, because the photo is already in the file.
        shadowOf(lcDetail).receiveResult(lcCamera.intent, Activity.RESULT_OK, null);
        lcApp.idle();

        // After the photo, the app asks for a comment in a dialog of its own, which is the latest
        // one.
        Dialog lcComment = ShadowDialog.getLatestDialog();
        ((EditText) lcComment.findViewById(R.id.inputText)).setText("Broken seal on arrival");
        lcComment.findViewById(R.id.btnSave).performClick();
        // The attachment is matched by shipment, using `shipmentOf` to look it up in the rows the
        // app sent.
        lcApp.waitFor("the image at the server", () -> server.received(Row.ATTACHMENT).stream()
                .anyMatch(a -> shipmentOf(a) == lcShipment.id), 20000);
        Row lcImage = server.received(Row.ATTACHMENT).stream().filter(a -> shipmentOf(a) == lcShipment.id).findFirst().get();
        // The file type id is the `Image` ordinal of the app's file type enum.
        assertEquals(Shipment.FFT_FileStorageFileType.Image.ordinal(), lcImage.get(DEA_FFT_Id));
        assertEquals("Broken seal on arrival", lcImage.get(DEA_Comment));
        // The file name sent is "image", not the name the camera file was given.
        assertEquals("image", lcImage.get(DEA_Filename));
        assertTrue(((byte[]) lcImage.get(DEA_AttachmentData)).length > 0);
    }

    @Test
    public void aGalleryImageIsSentUnlessDiscardedAndWithoutGalleryTheCameraOpensAtOnce() throws IOException
    {
        Row lcShipment = server.addShipment("2072", "Farm Shop", "Hillcrest", "Deli", "Lakeside", Data.ACCEPTED, "PKG207201");
        AppDriver lcApp = loggedOn();
        ShipmentDetailViewPager lcDetail = openDetail(lcApp, "2072");
        // The picture lives in the app's cache folder, so it can be handed to the app as a file
        // URI.
        File lcPicture = new File(lcDetail.getCacheDir(), "picked.jpg");
        try (OutputStream lcOut = new FileOutputStream(lcPicture))
        {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, lcOut);
        }

        // Cancel on the comment, then Cancel on "discard?": nothing is sent.
        pickFromGallery(lcApp, lcDetail, lcPicture);
        // The first Cancel is on the comment dialog. It opens a "discard?" dialog, whose Cancel
        // (the next line) discards the image.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
        lcApp.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
        lcApp.idle();

        // Cancel on the comment, then Save on "discard?": sent with the comment typed.
        pickFromGallery(lcApp, lcDetail, lcPicture);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.inputText)).setText("Pallet label");
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
        lcApp.idle();
        // This time Save on the "discard?" dialog sends the image, with the comment typed before
        // Cancel.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnSave).performClick();
        lcApp.waitFor("the image at the server", () -> server.received(Row.ATTACHMENT).stream()
                .anyMatch(a -> "Pallet label".equals(a.get(DEA_Comment))), 20000);
        // Exactly one attachment exists for this shipment, which proves the first, discarded image
        // was never sent.
        assertEquals(1, server.received(Row.ATTACHMENT).stream().filter(a -> shipmentOf(a) == lcShipment.id).count());

        // Once the gallery is forbidden, Add image goes straight to the camera without the choice.
        server.setSetting("GetPictureFromGalleryPermission", "false");
        try
        {
            // Defaulting to true makes the wait last until the synced setting really reads false.
            lcApp.waitFor("the gallery setting", () -> !com.evvatro.driver.syncdata.Setting.getBoolean("GetPictureFromGalleryPermission",
                    lcApp.service(CommunicationService.class).getServerProxy().getDataContainer().getSettings(), true), 20000);
            choose(lcDetail, "Add image");
            lcApp.idle();
            // No list dialog is shown; the camera intent is the first activity started.
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(lcDetail).getNextStartedActivityForResult().intent.getAction());
        }
        finally
        {
            // The gallery permission is set back to its default for later tests.
            server.setSetting("GetPictureFromGalleryPermission", "true");
        }
    }

    // ---- add service

    @Test
    public void aServiceWithQuantityAndDescriptionReachesTheServer()
    {
        Row lcShipment = server.addShipment("2081", "Farm Shop", "Hillcrest", "Deli", "Lakeside", Data.ACCEPTED, "PKG208101");
        // The shipment's only service type, linked to it by `SAT_SHI_Id`; it becomes the
        // preselected Type.
        Row lcType = server.addChild(Row.SHIPMENT, lcShipment.id, new Row(SHIPMENT_ADD_SERVICE_TYPE).set(SAT_SHI_Id, lcShipment.id).set(SAT_Name, "Waiting time"));
        AppDriver lcApp = loggedOn();
        ShipmentDetailViewPager lcDetail = openDetail(lcApp, "2081");
        choose(lcDetail, "Additional services");
        AddServicesList lcServices = lcApp.startedForResult();
        tapRow(lcApp, lcServices.getListView(), "Quantity");
        typeNumber(lcApp, "3");
        tapRow(lcApp, lcServices.getListView(), "Description");
        typeText(lcApp, "Waited at the gate");
        // The list shows label and value pairs in a fixed order: Type, Quantity and Description.
        assertEquals("Type | Waiting time | Quantity | 3 | Description | Waited at the gate", AppDriver.texts(lcServices.getListView()));
        lcServices.findViewById(R.id.btnSave).performClick();
        lcApp.returnResult(lcDetail, lcServices);
        lcApp.waitFor("the service at the server", () -> !server.received(SHIPMENT_ADD_SERVICE).isEmpty(), 20000);
        Row lcService = server.received(SHIPMENT_ADD_SERVICE).get(0);
        assertEquals(lcType.id, lcService.get(SHA_SAT_Id));
        // The number is compared by value as a BigDecimal, so "3" and "3.00" both pass whatever
        // type the server stored it as.
        assertEquals(0, new BigDecimal("3").compareTo(new BigDecimal(String.valueOf(lcService.get(SHA_Number)))));
        assertEquals("Waited at the gate", lcService.get(SHA_Descr));
        // The service arrives as a child of the shipment row the app sent.
        assertEquals(lcShipment.id, shipmentOf(lcService));
    }

    @Test
    public void withoutServiceTypesNothingCanBeSaved()
    {
        server.addShipment("2082", "Farm Shop", "Hillcrest", "Deli", "Lakeside", Data.ACCEPTED, "PKG208201");
        AppDriver lcApp = loggedOn();
        ShipmentDetailViewPager lcDetail = openDetail(lcApp, "2082");
        int lcBefore = server.received(SHIPMENT_ADD_SERVICE).size();
        choose(lcDetail, "Additional services");
        AddServicesList lcServices = lcApp.startedForResult();
        // With no types the Type row shows "-" and the quantity starts at 0.
        assertEquals("Type | - | Quantity | 0 | Description", AppDriver.texts(lcServices.getListView()));
        // Save is disabled because there is no type to save.
        assertFalse(lcServices.findViewById(R.id.btnSave).isEnabled());
        lcServices.finish();
        // Finishing without saving sets the result to canceled.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(lcServices).getResultCode());
        lcApp.returnResult(lcDetail, lcServices);
        // The static service stays null after a cancel, and the count below shows that no service
        // row went out.
        assertNull(AddServicesList.shipmentAddService);
        assertEquals(lcBefore, server.received(SHIPMENT_ADD_SERVICE).size());
    }

    // ---- changes

    @Test
    public void changesOfEachKindReachTheServerAsOneShipmentChange()
    {
        Row lcShipment = server.addShipment("2091", "Farm Shop", "Hillcrest", "Deli", "Lakeside", Data.ACCEPTED, "PKG209101");
        // Once one change permission of the shipment is set, the others are off unless set too.
        String[] lcPermissions = { "SHI_WeightPermission", "SHI_TimeMinutesPermission", "SHI_FreightBillPermission", "SHI_OrderDatePermission" };
        // The four permissions are set on the server before logon, so the first sync already has
        // them.
        for (String lcName : lcPermissions)
            server.setSetting(lcName, "true");
        try
        {
            AppDriver lcApp = loggedOn();
            ShipmentDetailViewPager lcDetail = openDetail(lcApp, "2091");
            choose(lcDetail, "Changes");
            ChangesList lcChanges = lcApp.startedForResult();
            // Save is disabled until a value really differs from the shipment's own.
            assertFalse(lcChanges.findViewById(R.id.btnSave).isEnabled());

            tapRow(lcApp, lcChanges.getListView(), "Weight");
            typeNumber(lcApp, "17.5");
            tapRow(lcApp, lcChanges.getListView(), "Time");
            // The time dialog holds two pickers. The second picker's text field is set directly,
            // and `typeNumber` fills the first one and presses OK.
            Dialog lcTime = ShadowDialog.getLatestDialog();
            ((EditText) ((ViewGroup) lcTime.findViewById(R.id.pref_num_picker2)).getChildAt(1)).setText("15");
            // The pickers hold 2 and 15, and the 135 checked later is 2 × 60 + 15 minutes.
            typeNumber(lcApp, "2");
            tapRow(lcApp, lcChanges.getListView(), "Freight bill");
            typeText(lcApp, "FB-2091-B");
            tapRow(lcApp, lcChanges.getListView(), "Order date");
            android.app.DatePickerDialog lcDate = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
            // `updateDate` takes a zero-based month, and only the year is checked in the value
            // sent.
            lcDate.updateDate(2027, 0, 15);
            lcDate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            lcApp.idle();
            assertTrue(lcChanges.findViewById(R.id.btnSave).isEnabled());
            lcChanges.findViewById(R.id.btnSave).performClick();
            lcApp.returnResult(lcDetail, lcChanges);

            lcApp.waitFor("the change at the server", () -> changeValue(CET_ChangeElementType.SHI_Weight) != null, 20000);
            Row lcChange = changeValue(CET_ChangeElementType.SHI_Weight);
            assertEquals("17.5", String.valueOf(lcChange.get(SCV_Value)));
            // The time is sent as a whole number of minutes.
            assertEquals("135", String.valueOf(changeValue(CET_ChangeElementType.SHI_TimeMinutes).get(SCV_Value)));
            assertEquals("FB-2091-B", changeValue(CET_ChangeElementType.SHI_FreightBill).get(SCV_Value));
            assertTrue(String.valueOf(changeValue(CET_ChangeElementType.SHI_OrderDate).get(SCV_Value)).contains("2027"));
            // All four values come under one shipment change row, found as the change with exactly
            // four children.
            Row lcShipmentChange = server.received(SHIPMENT_CHANGE).stream().filter(c -> c.children.size() == 4).findFirst().get();
            assertEquals(lcShipment.id, shipmentOf(lcShipmentChange));
        }
        finally
        {
            // All four permissions are turned off again, even if the test fails.
            for (String lcName : lcPermissions)
                server.setSetting(lcName, "false");
        }
    }

    @Test
    public void theSameValueIsNoChangeAndLeavingWithAChangeAsksFirst()
    {
        server.addShipment("2092", "Farm Shop", "Hillcrest", "Deli", "Lakeside", Data.ACCEPTED, "PKG209201");
        AppDriver lcApp = loggedOn();
        ShipmentDetailViewPager lcDetail = openDetail(lcApp, "2092");
        choose(lcDetail, "Changes");
        ChangesList lcChanges = lcApp.startedForResult();
        tapRow(lcApp, lcChanges.getListView(), "Goods type");
        typeText(lcApp, "General cargo");
        // Typing the value the shipment already has counts as no change, so Save stays disabled.
        assertFalse(lcChanges.findViewById(R.id.btnSave).isEnabled());

        tapRow(lcApp, lcChanges.getListView(), "Goods type");
        typeText(lcApp, "Frozen goods");
        // The back key ends in finish(), which ChangesList overrides (Robolectric's onBackPressed skips it).
        lcChanges.finish();
        // Because a change is pending, finish() shows a save question instead of finishing.
        lcApp.idle();
        assertFalse(lcChanges.isFinishing());
        assertEquals(lcChanges.getString(R.string.would_you_like_to_save_changes), AppDriver.title(AppDriver.alert()));
        // The negative button leaves without saving. The static change then stays null, so nothing
        // is sent.
        AppDriver.alert().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        lcApp.returnResult(lcDetail, lcChanges);
        assertNull(ChangesList.shipmentChange);
    }

    // ---- helpers

    private AppDriver loggedOn()
    {
        // A fresh app driver is used for each test, logged on as the test driver.
        AppDriver lcApp = new AppDriver(server).pointAtServer("");
        lcApp.start();
        lcApp.logon("driver", "driver");
        // The app is ready only once its tabs are shown after logon and the first sync.
        lcApp.waitFor("the tabs", lcApp::hasTabs, 30000);
        return lcApp;
    }

    /** Taps the order's row in the To do tab and starts the detail screen the tap asks for. */
    private static ShipmentDetailViewPager openDetail(AppDriver app, String orderId)
    {
        // Tab 2 is the To do list. Rows begin with the order number and a space, so "2011 " cannot
        // match an order such as "20110".
        app.waitFor("the row of " + orderId, () -> app.rows(2).stream().anyMatch(r -> r.startsWith(orderId + " ")), 30000);
        // The active fragment of tab 2 is a ListFragment, and its ListView is the one tapped.
        ListView lcList = ((androidx.fragment.app.ListFragment) app.tabs().getActiveFragment(2)).getListView();
        tapRow(app, lcList, orderId + " ");
        ShipmentDetailViewPager lcDetail = app.startedForResult();
        // The pager builds its pages after the activity starts, so `page` is polled until it
        // returns the current page.
        app.waitFor("the detail page", () -> page(lcDetail) != null, 10000);
        return lcDetail;
    }

    /** The page of the shipment on screen. */
    private static View page(ShipmentDetailViewPager detail)
    {
        // The pager's children can include decor views and pages cached on either side of the
        // current one.
        androidx.viewpager.widget.ViewPager lcPager = detail.findViewById(R.id.pager);
        for (int i = 0; i < lcPager.getChildCount(); i++)
        {
            View lcPage = lcPager.getChildAt(i);
            androidx.viewpager.widget.ViewPager.LayoutParams lcParams = (androidx.viewpager.widget.ViewPager.LayoutParams) lcPage.getLayoutParams();
            // A page's position is a private field of `ViewPager.LayoutParams`, read through
            // reflection. Decor views and children laid out before the adapter is set are skipped.
            if (!lcParams.isDecor && lcPager.getAdapter() != null
                    && ReflectionHelpers.<Integer>getField(lcParams, "position") == lcPager.getCurrentItem())
                return lcPage;
        }
        // Null means no page is laid out yet; `openDetail` waits on this.
        return null;
    }

    /**
     * Depth-first search for the first TextView whose whole text equals the given text. It returns
     * null when none is found.
     */
    private static TextView textView(View view, String text)
    {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text))
            return (TextView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                TextView lcFound = textView(((ViewGroup) view).getChildAt(i), text);
                if (lcFound != null)
                    return lcFound;
            }
        return null;
    }

    /** Taps the link the text carries and returns the intent it starts. */
    private static Intent tapLink(Activity activity, TextView view)
    {
        // Only `URLSpan` links are looked at, over the view's whole text.
        URLSpan[] lcLinks = ((Spanned) view.getText()).getSpans(0, view.length(), URLSpan.class);
        assertEquals(1, lcLinks.length);
        // Calling the span's `onClick` starts the intent its URL builds, which the shadow then
        // records.
        lcLinks[0].onClick(view);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Opens the ⋮ menu and lists its titles in order, each submenu's items right after their
     * parent with a " > " prefix.
     */
    private static List<String> menuTitles(ShipmentDetailViewPager detail)
    {
        detail.findViewById(R.id.menu_view).performClick();
        List<String> lcTitles = new ArrayList<>();
        // Robolectric's shadow keeps the last popup menu shown, which is the one the click just
        // opened.
        Menu lcMenu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        for (int i = 0; i < lcMenu.size(); i++)
        {
            lcTitles.add(String.valueOf(lcMenu.getItem(i).getTitle()));
            // Only one level of submenu is listed.
            if (lcMenu.getItem(i).hasSubMenu())
                for (int j = 0; j < lcMenu.getItem(i).getSubMenu().size(); j++)
                    lcTitles.add(" > " + lcMenu.getItem(i).getSubMenu().getItem(j).getTitle());
        }
        return lcTitles;
    }

    /** Opens the ⋮ menu and taps the item with that title (a submenu's items after the menu's own). */
    private static void choose(ShipmentDetailViewPager detail, String title)
    {
        detail.findViewById(R.id.menu_view).performClick();
        PopupMenu lcPopup = ShadowPopupMenu.getLatestPopupMenu();
        // A missing title fails the test here, with the title in the message.
        MenuItem lcItem = find(lcPopup.getMenu(), title);
        assertNotNull("menu item " + title, lcItem);
        // The menu's click listener is called directly, as a tap on that item would.
        shadowOf(lcPopup).getOnMenuItemClickListener().onMenuItemClick(lcItem);
    }

    /**
     * Looks at the menu's own plain items first and only then searches submenus depth-first, so a
     * plain item wins over a submenu item with the same title. It returns null when nothing
     * matches.
     */
    private static MenuItem find(Menu menu, String title)
    {
        for (int i = 0; i < menu.size(); i++)
            if (!menu.getItem(i).hasSubMenu() && title.contentEquals(menu.getItem(i).getTitle()))
                return menu.getItem(i);
        // `find` runs twice for the matching submenu, once to test and once to return the item;
        // both runs give the same result.
        for (int i = 0; i < menu.size(); i++)
            if (menu.getItem(i).hasSubMenu() && find(menu.getItem(i).getSubMenu(), title) != null)
                return find(menu.getItem(i).getSubMenu(), title);
        return null;
    }

    /** Taps an entry of the list dialog that is showing. */
    private static void chooseItem(AppDriver app, String item)
    {
        app.idle();
        AlertDialog lcDialog = AppDriver.alert();
        // The alert's list holds the choices, compared by their `String.valueOf` text.
        ListView lcItems = lcDialog.getListView();
        for (int i = 0; i < lcItems.getAdapter().getCount(); i++)
            if (item.equals(String.valueOf(lcItems.getAdapter().getItem(i))))
            {
                // The position is passed as the id too, since the list's item ids are not used
                // here.
                lcItems.performItemClick(lcItems.getAdapter().getView(i, null, lcItems), i, i);
                app.idle();
                return;
            }
        // No item with that text was found, so the test fails here.
        throw new AssertionError("no item " + item);
    }

    /** Add image > Gallery, and the picker answers with the picture. */
    private static void pickFromGallery(AppDriver app, ShipmentDetailViewPager detail, File picture)
    {
        choose(detail, "Add image");
        chooseItem(app, detail.getString(R.string.gallery));
        ShadowActivity.IntentForResult lcPicker = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, lcPicker.intent.getAction());
        assertEquals("image/*", lcPicker.intent.getType());
        // The picker replies with a file URI to the picture in the cache folder.
        shadowOf(detail).receiveResult(lcPicker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        app.idle();
    }

    /**
     * Taps the first row whose texts begin with the given text. Each row view is built fresh from
     * the adapter, so rows that are off screen are found too.
     */
    private static void tapRow(AppDriver app, ListView list, String text)
    {
        for (int i = 0; i < list.getAdapter().getCount(); i++)
        {
            View lcRow = list.getAdapter().getView(i, null, list);
            // The match is a prefix of the row's joined texts, so "Quantity" matches the row
            // "Quantity | 3".
            if (AppDriver.texts(lcRow).startsWith(text))
            {
                // The adapter's own item id is passed, as a real tap would pass it.
                list.performItemClick(lcRow, i, list.getAdapter().getItemId(i));
                app.idle();
                return;
            }
        }
        // The failure message lists the whole list's texts, so a wrong label can be seen.
        throw new AssertionError("no row " + text + " in " + AppDriver.texts(list));
    }

    /** Opens the list's item, types the number into its property and saves it back to the list. */
    private static void saveNumber(AppDriver app, ChangeableItemsList list, String item, String property, String number)
    {
        tapRow(app, list.getListView(), item);
        // The item's row starts a properties screen for a result; the property edit happens there.
        ChangeablePropertiesSubList lcProperties = app.startedForResult();
        tapRow(app, lcProperties.getListView(), property);
        typeNumber(app, number);
        lcProperties.findViewById(R.id.btnSave).performClick();
        // Returning the result to the list is what sends the saved value on.
        app.returnResult(list, lcProperties);
    }

    /** Types into the number picker dialog that is showing and presses its OK. */
    private static void typeNumber(AppDriver app, String number)
    {
        // The number dialog is taken as the latest one. The picker's child at index 1 is its text
        // field.
        AlertDialog lcDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) lcDialog.findViewById(R.id.pref_num_picker1)).getChildAt(1)).setText(number);
        lcDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        app.idle();
    }

    /** Types into the text dialog that is showing and presses its OK. */
    private static void typeText(AppDriver app, String text)
    {
        AlertDialog lcDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText lcEdit = lcDialog.findViewById(R.id.pref_text);
        // Text dialogs use either of two field ids, so `pref_text` is tried first and then `text`.
        if (lcEdit == null)
            lcEdit = lcDialog.findViewById(R.id.text);
        lcEdit.setText(text);
        lcDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        app.idle();
    }

    /**
     * Builds a price item for the shipment with quantity 2, the given name and external id, marked
     * active.
     */
    private static Row priceItem(Row shipment, String name, String externalId)
    {
        // An empty external id makes the article one the server has not confirmed, which the
        // article list will not open.
        return new Row(SHIPMENT_PRICE_ITEM).set(SPI_SHI_Id, shipment.id).set(SPI_Quantity, new BigDecimal("2")).set(SPI_Name, name)
                .set(SPI_ExternalId, externalId).set(SPI_Active, true);
    }

    /**
     * Finds the shipment's address whose `extraData` equals the given value. Value 2 gives the
     * receiver's address in the details test.
     */
    private static Row address(Row shipment, int fromOrTo)
    {
        // The first match wins.
        for (Row lcAddress : shipment.children(Row.ADDRESS))
            if (lcAddress.extraData == fromOrTo)
                return lcAddress;
        // No address with that value makes the test fail.
        throw new AssertionError("no address");
    }

    /** The latest change value of that kind the app sent. */
    private static Row changeValue(CET_ChangeElementType type)
    {
        // The kind is matched by the ordinal of `CET_ChangeElementType` in `SCV_CET_Id`. The last
        // match in received order wins, and null means none was sent yet.
        Row lcFound = null;
        // The rows are read again on every call, so polling with `waitFor` sees new arrivals.
        for (Row lcValue : server.received(SHIPMENT_CHANGE_VALUE))
            if (Integer.valueOf(type.ordinal()).equals(lcValue.get(SCV_CET_Id)))
                lcFound = lcValue;
        return lcFound;
    }

    /** The id of the shipment a received row came under. */
    private static int shipmentOf(Row row)
    {
        // Each received shipment's tree of children is searched for this exact row object.
        for (Row lcShipment : server.received(Row.SHIPMENT))
            if (contains(lcShipment, row))
                return lcShipment.id;
        // Zero means the row sits under no received shipment.
        return 0;
    }

    /**
     * Depth-first search of the parent's child tree, comparing rows by identity, not by equals.
     */
    private static boolean contains(Row parent, Row row)
    {
        // Each child is checked itself and then its own children.
        for (Row lcChild : parent.children)
            if (lcChild == row || contains(lcChild, row))
                return true;
        return false;
    }
}
