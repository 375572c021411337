/*
 * Drives MainView through Robolectric against the server inherited from JobsTest. Each test seeds
 * rows on the server and logs on with loggedOn, then long-presses a shipment to pick its next
 * status with setNextStatus. It works the actions of the resulting ActionDialogActivity and polls
 * the server until the status and the sent child rows arrive. Screens started for a result are
 * taken with AppDriver.startedForResult, and their results are handed back with
 * AppDriver.returnResult, always child screen first and then its parent. Table and column numbers
 * are enum ordinals, read by the constants below and by prop through reflection.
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
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.evvatro.driver.shipment.DamagePropertiesSubList;
import com.evvatro.driver.syncdata.Shipment;
import com.evvatro.driver.syncdata.ShipmentChangeValue;
import com.evvatro.driver.syncdata.ShipmentDamage;
import com.evvatro.driver.syncdata.SyncBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import standin.Data;
import standin.Row;

/**
 * The status action flow from MainView against the stand-in server: long-press a shipment, set its
 * next status, work the actions of ActionDialogActivity and follow what reaches the server.
 */
@RunWith(RobolectricTestRunner.class)
public class StatusActionFlowTest extends JobsTest
{
    /**
     * Ordinals of SyncBase.Table, used as the table numbers of new rows, of children lookups and
     * of the server's received lists; they follow the enum's declaration order, so reordering that
     * enum silently shifts every one of them.
     */
    private static final int DEFAULT_DAMAGE_TYPE = SyncBase.Table.DefaultDamageType.ordinal(),
            SHIPMENT_CHANGE = SyncBase.Table.ShipmentChange.ordinal(), SHIPMENT_CHANGE_VALUE = SyncBase.Table.ShipmentChangeValue.ordinal(),
            SHIPMENT_DAMAGE = SyncBase.Table.ShipmentDamage.ordinal(), SHIPMENT_QUERY = SyncBase.Table.ShipmentQuery.ordinal(),
            SHIPMENT_ANSWER = SyncBase.Table.ShipmentAnswer.ordinal(), TIME_FAILURE_REASON = SyncBase.Table.TimeFailureReason.ordinal(),
            LOCK = SyncBase.Table.Lock.ordinal(), DAMAGE_ATTACHMENT = SyncBase.Table.DamageAttachment.ordinal(),
            SHIPMENT_DAMAGE_PACKAGE = SyncBase.Table.ShipmentDamagePackage.ordinal(), SHIPMENT_CUSTOMER = SyncBase.Table.ShipmentCustomer.ordinal();

    /** The app of the running test. */
    private static AppDriver app;

    /**
     * Checks that leaving the action dialog with its neutral button changes nothing: the
     * incomplete alert is confirmed, the dialog's result goes back to MainView, and the shipment
     * stays picked up both on the server and in tab 2.
     */
    @Test
    public void cancellingTheActionDialogLeavesTheStatusAndSaveWaitsForTheRequiredProofOfDelivery()
    {
        Row shipment = server.addShipment("1301", "Seed Store", "Portville", "Farm Shop", "Riverton", Data.PICKED_UP, "PKG130101");
        AppDriver app = loggedOn(true);
        Activity dialog = setNextStatus(app, 2, "1301", "Delivered");
        assertTrue(actionTexts(dialog).containsAll(List.of("Proof of delivery", "Additional services", "Articles", "Changes", "Damage")));
        // With proof of delivery offered and none registered yet, Save is expected to start
        // disabled.
        assertFalse(dialog.findViewById(R.id.button_positive).isEnabled());

        dialog.findViewById(R.id.button_neutral).performClick();
        app.idle();
        // The neutral button does not close the dialog at once; it raises an alert titled with the
        // incomplete string, whose positive button lets the dialog finish.
        assertEquals(app.view.getString(R.string.incomplete), AppDriver.title(AppDriver.alert()));
        AppDriver.alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dialog was started from the main view, so its result goes to app.view and not to a
        // parent action screen.
        app.returnResult(app.view, dialog);
        assertEquals(Data.PICKED_UP, server.shipmentStatus(shipment.id));
        // Rows of tab 2 begin with the order id and the status name, so this prefix shows the list
        // still holds the old status.
        assertTrue(app.rows(2).stream().anyMatch(row -> row.startsWith("1301 | Picked up")));
    }

    /**
     * Fills every field of the proof of delivery, saves it with the status and then reads the
     * ShipmentPod row the app sent back off the server.
     */
    @Test
    public void proofOfDeliveryWithSuggestedNameRemarkCommentCountAndPhotoIsRegisteredWithTheStatus() throws Exception
    {
        // Turned on before logon, so the form offers the Image row that the row list below ends
        // with.
        server.setSetting("PodPictureEnabled", "true");
        Row shipment = server.addShipment("1302", "Seed Store", "Portville", "Farm Shop", "Riverton", Data.PICKED_UP, "PKG130201", "PKG130202");
        // A pod suggestion row hung under the shipment; it becomes the entry the name dialog's
        // spinner offers.
        server.addChild(Row.SHIPMENT, shipment.id, new Row(SyncBase.Table.ShipmentPodSuggestion.ordinal()).set(prop("ShipmentPodSuggestion", "SPS_SHI_Id"), shipment.id)
                .set(prop("ShipmentPodSuggestion", "SPS_Name"), "Rita Receiver"));
        AppDriver app = loggedOn(true);
        Activity dialog = setNextStatus(app, 2, "1302", "Delivered");
        Activity pod = openAction(app, dialog, "Proof of delivery");

        clickRow(app, pod, "Name");
        // Held in a local, because after the spinner click the next AppDriver.alert call is used
        // for the spinner's choice list.
        AlertDialog nameDialog = AppDriver.alert();
        nameDialog.findViewById(R.id.spinner).performClick();
        app.idle();
        clickItem(app, AppDriver.alert(), "Rita Receiver");
        // Picking the suggestion fills the text field of the name dialog that is still open.
        assertEquals("Rita Receiver", AppDriver.text(nameDialog.findViewById(R.id.text)));
        nameDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        app.idle();
        typeInto(app, pod, "Remark", "Left at the back door");
        typeInto(app, pod, "Comment", "Gate code 1234");
        // The number dialog's text field is the second child of its picker container; typing 2
        // there and pressing OK sets the count.
        clickRow(app, pod, "Number of packages");
        ((EditText) ((ViewGroup) AppDriver.alert().findViewById(R.id.pref_num_picker1)).getChildAt(1)).setText("2");
        AppDriver.alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        app.idle();
        clickRow(app, pod, "Image");
        takePhoto(app, pod);
        // The form's rows in order, each label and value joined by " | "; an unset subtype shows
        // "-", and the image row carries no value text.
        assertEquals(List.of("Type | Signed", "Subtype | -", "Signature", "Name in block letters | Rita Receiver", "Remark | Left at the back door",
                "Comment | Gate code 1234", "Number of packages | 2", "Image"), rowTexts(pod));
        saveAll(app, dialog, pod);

        // Sync runs in the background, so the server is polled for up to 60 seconds; the sent
        // ShipmentPod row is only read once the status has arrived.
        app.waitFor("the delivery", () -> Data.DELIVERED.equals(server.shipmentStatus(shipment.id)), 60000);
        Row sent = received(Row.SHIPMENT_POD, shipment.id);
        assertEquals("Rita Receiver", sent.get(prop("ShipmentPod", "SHP_Name")));
        assertEquals("Left at the back door", sent.get(prop("ShipmentPod", "SHP_Descr")));
        assertEquals("Gate code 1234", sent.get(prop("ShipmentPod", "SHP_Comment")));
        // The count arrives as an integer, so it is compared as 2 and not as the typed text.
        assertEquals(2, sent.get(prop("ShipmentPod", "SHP_PackageCount")));
        // Only the presence of image bytes is checked, not their content.
        assertTrue(((byte[]) sent.get(prop("ShipmentPod", "SHP_Image"))).length > 0);
    }

    /**
     * Links the shipment to a customer with legal text, draws a signature on the paint screen and
     * checks the coordinates sent in the ShipmentPod row.
     */
    @Test
    public void drawnSignatureIsShownWithTheShipmentAndTheCustomersTextAndSavedIntoTheProofOfDelivery()
    {
        // A customer row keyed by its customer id; the shipment points at it through
        // SHI_CustomerId set below.
        server.add(new Row(SHIPMENT_CUSTOMER).set(prop("ShipmentCustomer", "CUS_CustomerId"), "C-LEGAL")
                .set(prop("ShipmentCustomer", "CUS_CustomerName"), "Legal Ltd")
                .set(prop("ShipmentCustomer", "CUS_PodLegalInformation"), "Goods received in good order."));
        Row shipment = server.addShipment("1303", "Seed Store", "Portville", "Farm Shop", "Riverton", Data.PICKED_UP, "PKG130301");
        server.change(Row.SHIPMENT, shipment.id, prop("Shipment", "SHI_CustomerId"), "C-LEGAL");
        AppDriver app = loggedOn(true);
        Activity dialog = setNextStatus(app, 2, "1303", "Delivered");
        Activity pod = openAction(app, dialog, "Proof of delivery");
        clickRow(app, pod, "Signature");
        // The Signature row starts the drawing screen for a result, with the pod screen as its
        // parent.
        Activity paint = app.startedForResult();
        // The drawing screen lists the shipment's details, its order id among them.
        assertTrue(AppDriver.texts(paint.findViewById(R.id.podInfoListView)).contains("1303"));
        // The customer text button opens a dialog holding the customer's legal text.
        paint.findViewById(R.id.btnCusPodText).performClick();
        app.idle();
        assertTrue(AppDriver.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Goods received in good order."));
        // Closed before drawing, so the paint screen is back in front for the touches.
        ShadowDialog.getLatestDialog().dismiss();

        drawAndSave(app, pod, paint);
        saveAll(app, dialog, pod);

        app.waitFor("the delivery", () -> Data.DELIVERED.equals(server.shipmentStatus(shipment.id)), 60000);
        // The signature travels as one comma-separated text of coordinates.
        String signature = (String) received(Row.SHIPMENT_POD, shipment.id).get(prop("ShipmentPod", "SHP_Signature"));
        // A stroke starts with -1,-1; the lift ends it where the finger last moved.
        assertEquals("-1,-1,10,20,10,20,30,40", signature);
    }

    /**
     * Saves a drawn signature, returns to the action dialog, opens the proof of delivery a second
     * time and saves it untouched; the sent signature must still be the drawn one.
     */
    @Test
    public void aProofOfDeliveryOpenedAgainKeepsTheSignatureItSaved()
    {
        Row shipment = server.addShipment("1312", "Seed Store", "Portville", "Farm Shop", "Riverton", Data.PICKED_UP, "PKG131201");
        AppDriver app = loggedOn(true);
        Activity dialog = setNextStatus(app, 2, "1312", "Delivered");
        Activity pod = openAction(app, dialog, "Proof of delivery");
        clickRow(app, pod, "Signature");
        Activity paint = app.startedForResult();
        drawAndSave(app, pod, paint);
        // The first save hands the pod result to the dialog; the pod screen opened next is a new
        // instance.
        pod.findViewById(R.id.btnSave).performClick();
        app.returnResult(dialog, pod);
        // Saving the reopened form without drawing would send no signature unless the form
        // reloaded the one saved before.
        saveAll(app, dialog, openAction(app, dialog, "Proof of delivery"));

        app.waitFor("the delivery", () -> Data.DELIVERED.equals(server.shipmentStatus(shipment.id)), 60000);
        assertEquals("-1,-1,10,20,10,20,30,40", received(Row.SHIPMENT_POD, shipment.id).get(prop("ShipmentPod", "SHP_Signature")));
    }

    /**
     * Sends the signing link by SMS: a too-short number keeps OK disabled, and a full one starts a
     * send intent carrying the number and the tracking link.
     */
    @Test
    public void smsSignatureSendsTheSigningLinkToTheReceiversPhoneOnceTheNumberIsLongEnough()
    {
        server.setSetting("SMSSignaturePermission", "true");
        server.setSetting("InternetBaseAddress", "https://track.example/");
        Row shipment = server.addShipment("1304", "Seed Store", "Portville", "Farm Shop", "Riverton", Data.PICKED_UP, "PKG130401");
        server.change(Row.SHIPMENT, shipment.id, prop("Shipment", "SHI_OrderGuid"), "G-1304");
        // Proof of delivery is switched off here; the SMS signature action is offered without it.
        AppDriver app = loggedOn(false);
        Activity dialog = setNextStatus(app, 2, "1304", "Delivered");
        Activity sms = openAction(app, dialog, "SMS signature");
        AlertDialog number = AppDriver.alert();
        // The dialog's custom view holds the number field as its first child, prefilled with the
        // phone number seeded with the shipment.
        EditText phone = (EditText) ((ViewGroup) number.findViewById(android.R.id.custom)).getChildAt(0);
        assertEquals("+47 555 2020", phone.getText().toString());
        // Four digits with spaces around them are too short, so OK stays disabled.
        phone.setText(" 1234 ");
        assertFalse(number.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        phone.setText("+4799887766");
        number.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        app.idle();

        // The SMS goes out with a plain start, not one for a result, so it is read from the
        // started queue.
        Intent send = lastStarted();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("+4799887766", send.getStringExtra("address"));
        // The body is built from the InternetBaseAddress setting, then TT/?keyword=, the order
        // guid G-1304, then &showSearch=false.
        assertEquals("https://track.example/TT/?keyword=G-1304&showSearch=false", send.getStringExtra("sms_body"));
        // The SMS screen finishes itself once the message is handed off.
        assertTrue(sms.isFinishing());
    }

    /**
     * Checks that the freight bill check refuses a wrong length, a wrong check digit and a letter,
     * and that a scanned number that differs from the stored one is sent as a shipment change.
     */
    @Test
    public void freightBillCheckRefusesWrongLengthAndCheckDigitAndTurnsAScannedDifferingNumberIntoAShipmentChange()
    {
        // Customer rules: check on delivery, forced, Modulus10 check digit, 11 digits long.
        server.add(new Row(SHIPMENT_CUSTOMER).set(prop("ShipmentCustomer", "CUS_CustomerId"), "C-FB")
                .set(prop("ShipmentCustomer", "CUS_FreightBillCheckDelivery"), true)
                .set(prop("ShipmentCustomer", "CUS_ForceFreightBillCheckDelivery"), true)
                .set(prop("ShipmentCustomer", "CUS_CDC_Id_FreightBillCheckMobile"), Shipment.CDC_CheckDigitCalculation.Modulus10.ordinal())
                .set(prop("ShipmentCustomer", "CUS_FreightBillNumberLength"), 11));
        Row shipment = server.addShipment("1305", "Seed Store", "Portville", "Farm Shop", "Riverton", Data.PICKED_UP, "PKG130501");
        server.change(Row.SHIPMENT, shipment.id, prop("Shipment", "SHI_CustomerId"), "C-FB");
        AppDriver app = loggedOn(false);
        Activity dialog = setNextStatus(app, 2, "1305", "Delivered");
        // The forced check keeps Save disabled until the check has been passed.
        assertFalse(dialog.findViewById(R.id.button_positive).isEnabled());
        Activity check = openAction(app, dialog, "Check freight bill number");
        EditText number = check.findViewById(R.id.etCheckFreightBill);
        assertEquals("", number.getText().toString());
        // Each typed value with the name of the error string it must show: 10 digits fall short of
        // the 11 set, 12 are too many, 11 digits with a wrong check digit fail Modulus10, and a
        // letter fails the numeric check.
        String[][] refused = { { "7992739871", "value_to_short" }, { "799273987130", "value_to_long" },
                { "79927398710", "value_not_valid" }, { "7992739871X", "value_not_numeric" } };
        for (String[] typed : refused)
        {
            number.setText(typed[0]);
            // The typed value is the assert message, so a failure names the input that slipped
            // through.
            assertFalse(typed[0], check.findViewById(R.id.btnChooseOk).isEnabled());
            assertEquals(typed[0], string(check, typed[1]), AppDriver.text(check.findViewById(R.id.tvCheckFreightBillError)));
        }
        check.findViewById(R.id.ibCheckFreightBillScan).performClick();
        Intent scan = app.lastStartedForResult();
        assertEquals(BarcodeScannerActivity.class.getName(), scan.getComponent().getClassName());
        // The scanner's reply is delivered straight to the check screen through its shadow, with
        // the number in the SCAN_RESULT extra; this number passes length and check digit, so OK
        // becomes enabled.
        shadowOf(check).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "79927398713"));
        assertTrue(check.findViewById(R.id.btnChooseOk).isEnabled());
        check.findViewById(R.id.btnChooseOk).performClick();
        app.returnResult(dialog, check);
        save(app, dialog);

        app.waitFor("the delivery", () -> Data.DELIVERED.equals(server.shipmentStatus(shipment.id)), 60000);
        // The scanned number is sent as exactly one SHI_FreightBill change value.
        assertEquals(List.of("79927398713"), changeValues(shipment.id, "SHI_FreightBill"));
    }

    /**
     * Two required queries, one yes/no and one free text, must both be answered before Save is
     * enabled, and both answers must reach the server.
     */
    @Test
    public void requiredQueriesAreAnsweredYesAndInTextAndTheAnswersReachTheServer()
    {
        Row shipment = server.addShipment("1306", "Seed Store", "Portville", "Farm Shop", "Riverton", Data.PICKED_UP, "PKG130601");
        // SHQ_IsBoolean 1 makes a yes/no query; the next row, with 0, is a free text query; both
        // are asked on delivery.
        server.addChild(Row.SHIPMENT, shipment.id, new Row(SHIPMENT_QUERY).set(prop("ShipmentQuery", "SHQ_SHI_Id"), shipment.id)
                .set(prop("ShipmentQuery", "SHQ_Question"), "Was the gate locked?").set(prop("ShipmentQuery", "SHQ_IsBoolean"), 1)
                .set(prop("ShipmentQuery", "SHQ_AskOnDelivery"), true));
        server.addChild(Row.SHIPMENT, shipment.id, new Row(SHIPMENT_QUERY).set(prop("ShipmentQuery", "SHQ_SHI_Id"), shipment.id)
                .set(prop("ShipmentQuery", "SHQ_Question"), "Who took the goods?").set(prop("ShipmentQuery", "SHQ_IsBoolean"), 0)
                .set(prop("ShipmentQuery", "SHQ_AskOnDelivery"), true));
        AppDriver app = loggedOn(false);
        Activity dialog = setNextStatus(app, 2, "1306", "Delivered");
        // Unanswered queries keep the action dialog's Save disabled.
        assertFalse(dialog.findViewById(R.id.button_positive).isEnabled());
        Activity queries = openAction(app, dialog, "Query");
        // A yes/no query shows its Yes and No boxes; an unanswered text query shows "-".
        assertEquals(List.of("Was the gate locked? | Yes | No", "Who took the goods? | -"), rowTexts(queries));
        assertFalse(queries.findViewById(R.id.btnSave).isEnabled());
        ListView list = queries.findViewById(android.R.id.list);
        // The list isn't laid out, so the first row's view is built by the adapter and its Yes box
        // clicked there.
        list.getAdapter().getView(0, null, list).findViewById(R.id.checkboxYes).performClick();
        typeInto(app, queries, "Who took the goods?", "The neighbour");
        assertEquals(List.of("Was the gate locked? | Yes | No", "Who took the goods? | The neighbour"), rowTexts(queries));
        queries.findViewById(R.id.btnSave).performClick();
        app.returnResult(dialog, queries);
        save(app, dialog);

        app.waitFor("the delivery", () -> Data.DELIVERED.equals(server.shipmentStatus(shipment.id)), 60000);
        List<String> answers = new ArrayList<>();
        // Each answer becomes "boolean/text"; the unused half prints as null.
        for (Row answer : server.received(SHIPMENT_ANSWER))
            answers.add(answer.get(prop("ShipmentAnswer", "SHR_BooleanAnswer")) + "/" + answer.get(prop("ShipmentAnswer", "SHR_StringAnswer")));
        // containsAll leaves the order of the received answers open.
        assertTrue(answers.toString(), answers.containsAll(List.of("true/null", "null/The neighbour")));
    }

    /**
     * A late shipment whose customer forces a delay reason keeps Save disabled until a reason and
     * comment are saved; both then reach the server as shipment changes.
     */
    @Test
    public void aLateDeliveryForACustomerWhoRequiresItForcesADelayReasonThatReachesTheServer()
    {
        Row reason = new Row(TIME_FAILURE_REASON).set(prop("TimeFailureReason", "TFR_Name"), "Traffic jam")
                .set(prop("TimeFailureReason", "TFR_Active"), true).set(prop("TimeFailureReason", "TFR_AvailableInMobileDevice"), true);
        // A fixed id, so the SHI_TFR_Id value sent later can be compared as "4701".
        reason.id = 4701;
        server.add(reason);
        Row shipment = server.addShipment("1307", "Seed Store", "Portville", "Farm Shop", "Riverton", Data.PICKED_UP, "PKG130701");
        late(shipment);
        // Together with late() above, this makes the delay reason required.
        server.change(Row.SHIPMENT, shipment.id, prop("Shipment", "SHI_CustomerForceDelayReasonOnDelay"), true);
        AppDriver app = loggedOn(false);
        Activity dialog = setNextStatus(app, 2, "1307", "Delivered");
        assertFalse(dialog.findViewById(R.id.button_positive).isEnabled());
        Activity delay = openAction(app, dialog, "Delay reason");
        // The delay screen's Save is disabled until the comment is typed.
        assertFalse(delay.findViewById(R.id.btnSave).isEnabled());
        typeInto(app, delay, string(delay, "delay_comment"), "Road closed at the bridge");
        // No reason is tapped; the first row already shows the only reason offered.
        assertTrue(rowTexts(delay).toString(), rowTexts(delay).get(0).contains("Traffic jam"));
        delay.findViewById(R.id.btnSave).performClick();
        app.returnResult(dialog, delay);
        save(app, dialog);

        app.waitFor("the delivery", () -> Data.DELIVERED.equals(server.shipmentStatus(shipment.id)), 60000);
        // Both values come back as text, since changeValues turns each stored value into a string.
        assertEquals(List.of("Road closed at the bridge"), changeValues(shipment.id, "SHI_TimeFailureComment"));
        assertEquals(List.of("4701"), changeValues(shipment.id, "SHI_TFR_Id"));
    }

    /**
     * Registers a damage with a type, comment, one package and a photo, after an unreadable
     * gallery pick and a screen rotation, and checks the damage row and its children sent to the
     * server.
     */
    @Test
    public void aDamageWithTypeCommentPackageAndPhotoIsRegisteredWithTheDelivery() throws Exception
    {
        Row type = new Row(DEFAULT_DAMAGE_TYPE).set(prop("DefaultDamageType", "DDT_Name"), "Dented").set(prop("DefaultDamageType", "DDT_Active"), true);
        // Fixed id 301, compared with the SDA_DDT_Id the app sends.
        type.id = 301;
        server.add(type);
        Row shipment = server.addShipment("1308", "Seed Store", "Portville", "Farm Shop", "Riverton", Data.PICKED_UP, "PKG130801", "PKG130802");
        AppDriver app = loggedOn(false);
        Activity dialog = setNextStatus(app, 2, "1308", "Delivered");
        Activity damage = openAction(app, dialog, "Damage");
        // Save stays disabled while the damage has nothing set.
        assertFalse(damage.findViewById(R.id.btnSave).isEnabled());
        // A picked picture that can't be read adds no attachment
        clickRow(app, damage, string(damage, "image"));
        clickItem(app, AppDriver.alert(), "Gallery");
        // The file is never created, so the returned Uri points at nothing to read.
        File gone = new File(damage.getCacheDir(), "gone.jpg");
        shadowOf(damage).receiveResult(app.lastStartedForResult(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gone)));
        app.idle();
        clickRow(app, damage, string(damage, "image"));
        takePhoto(app, damage);
        // Turned, the screen shows the same photo, which is still drawable
        ActivityController<Activity> turned = ReflectionHelpers.getField(shadowOf(damage), "controller");
        // The shadow keeps its ActivityController in a private field read by reflection above;
        // recreate runs the destroy and create of a rotation, and the new activity replaces damage
        // for the rest of the test.
        damage = turned.recreate().get();
        app.idle();
        // The damage being edited is reached through the static
        // DamagePropertiesSubList.changeableItem, which outlives the recreate; its first
        // attachment's bitmap must still be usable.
        assertFalse(((ShipmentDamage) DamagePropertiesSubList.changeableItem.getObject()).DamageAttachments.get(0).getBitmap().isRecycled());
        clickRow(app, damage, string(damage, "type"));
        clickItem(app, AppDriver.alert(), "Dented");
        clickRow(app, damage, string(damage, "comment"));
        ((EditText) AppDriver.alert().findViewById(R.id.pref_text)).setText("Corner crushed");
        AppDriver.alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        app.idle();
        // A package ticked and the dialog left with back stays unticked
        damage.findViewById(R.id.choosePackageLinearLayout).performClick();
        app.idle();
        ListView packages = ShadowDialog.getLatestDialog().findViewById(R.id.pkglistview);
        // Package 0 is ticked and then dropped by leaving with back; package 1 is ticked and kept
        // with OK.
        packages.getAdapter().getView(0, null, packages).findViewById(R.id.chkPackage).performClick();
        ShadowDialog.getLatestDialog().onBackPressed();
        app.idle();
        damage.findViewById(R.id.choosePackageLinearLayout).performClick();
        app.idle();
        packages = ShadowDialog.getLatestDialog().findViewById(R.id.pkglistview);
        packages.getAdapter().getView(1, null, packages).findViewById(R.id.chkPackage).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        damage.findViewById(R.id.btnSave).performClick();
        app.returnResult(dialog, damage);
        save(app, dialog);

        app.waitFor("the delivery", () -> Data.DELIVERED.equals(server.shipmentStatus(shipment.id)), 60000);
        Row sent = received(SHIPMENT_DAMAGE, shipment.id);
        assertEquals(301, sent.get(prop("ShipmentDamage", "SDA_DDT_Id")));
        assertEquals("Corner crushed", sent.get(prop("ShipmentDamage", "SDA_Comment")));
        // One attachment: the gallery pick added none, the photo one.
        assertEquals(1, sent.children(DAMAGE_ATTACHMENT).size());
        assertTrue(((byte[]) sent.children(DAMAGE_ATTACHMENT).get(0).get(prop("DamageAttachment", "DAA_Image"))).length > 0);
        // Only the package confirmed with OK is sent.
        assertEquals(1, sent.children(SHIPMENT_DAMAGE_PACKAGE).size());
    }

    /**
     * Two picked-up shipments are checked in selection mode, one of them late with a customer who
     * forces a damage; both must be delivered once the damage is saved.
     */
    @Test
    public void checkedShipmentsWithALateOneWhoseCustomerRequiresADamageAreSetOnceTheDamageIsSaved()
    {
        Row type = new Row(DEFAULT_DAMAGE_TYPE).set(prop("DefaultDamageType", "DDT_Name"), "Scratched").set(prop("DefaultDamageType", "DDT_Active"), true);
        type.id = 302;
        server.add(type);
        Row late = server.addShipment("1313", "Seed Store", "Portville", "Farm Shop", "Riverton", Data.PICKED_UP, "PKG131301");
        Row other = server.addShipment("1314", "Seed Store", "Portville", "Farm Shop", "Riverton", Data.PICKED_UP, "PKG131401");
        late(late);
        // Together with late() above, this makes a damage required on delivery.
        server.change(Row.SHIPMENT, late.id, prop("Shipment", "SHI_CustomerForceDamageOnDelay"), true);
        AppDriver app = loggedOn(false);
        // The main menu's set-status item turns the lists to selection mode; its listener is
        // called through the popup's shadow with the item whose title matches.
        app.view.findViewById(R.id.mainmenu_view).performClick();
        app.idle();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < menu.getMenu().size(); i++)
            if (menu.getMenu().getItem(i).getTitle().toString().equals(app.view.getString(R.string.set_status_to)))
                shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(i));
        app.idle();
        check(app, 2, "1313");
        check(app, 2, "1314");
        // The status is picked from the late shipment's menu; with both shipments checked, the
        // wait below expects both of them delivered.
        Activity dialog = setNextStatus(app, 2, "1313", "Delivered");
        // Save stays disabled until the required damage exists.
        assertFalse(dialog.findViewById(R.id.button_positive).isEnabled());
        Activity damage = openAction(app, dialog, "Damage");
        clickRow(app, damage, string(damage, "type"));
        clickItem(app, AppDriver.alert(), "Scratched");
        damage.findViewById(R.id.btnSave).performClick();
        app.returnResult(dialog, damage);
        save(app, dialog);

        // Both statuses are polled together, up to 60 seconds.
        app.waitFor("both deliveries", () -> Data.DELIVERED.equals(server.shipmentStatus(late.id))
                && Data.DELIVERED.equals(server.shipmentStatus(other.id)), 60000);
        assertEquals(302, received(SHIPMENT_DAMAGE, late.id).get(prop("ShipmentDamage", "SDA_DDT_Id")));
    }

    /**
     * Two locks on the delivery address: one whose app is installed is started with its
     * parameters, and one whose app is missing offers its download link.
     */
    @Test
    public void unlockingALockStartsTheLockAppWithItsParametersOrOffersItsDownload()
    {
        Row shipment = server.addShipment("1309", "Seed Store", "Portville", "Farm Shop", "Riverton", Data.PICKED_UP, "PKG130901");
        int to = 0;
        // The locks point at the shipment's address whose extraData is 2; to stays 0 if none
        // matches.
        for (Row address : shipment.children(Row.ADDRESS))
            if (address.extraData == 2)
                to = address.id;
        // Only com.example.lock is registered below; com.example.gate stays missing.
        lock(shipment.id, to, "Front door", "com.example.lock");
        lock(shipment.id, to, "Back gate", "com.example.gate");
        ComponentName lockApp = new ComponentName("com.example.lock", "com.example.lock.Unlock");
        PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
        // An activity with a MAIN/LAUNCHER filter lets the package manager find a launchable
        // activity for the lock app's package.
        shadowOf(packages).addActivityIfNotPresent(lockApp);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(packages).addIntentFilterForActivity(lockApp, launcher);
        AppDriver app = loggedOn(false);
        Activity dialog = setNextStatus(app, 2, "1309", "Delivered");
        assertTrue(actionTexts(dialog).containsAll(List.of("Unlock Front door", "Unlock Back gate")));

        // The action starts a handler screen, which in turn starts the lock app for a result.
        Activity handler = openAction(app, dialog, "Unlock Front door");
        Intent unlock = app.lastStartedForResult();
        assertEquals("com.example.lock", unlock.getPackage());
        // The lock's param/value pairs arrive as string extras: door carries D-<shipment id>, code
        // carries sesame.
        assertEquals("D-" + shipment.id, unlock.getStringExtra("door"));
        assertEquals("sesame", unlock.getStringExtra("code"));
        // An OK reply from the lock app makes the handler finish itself.
        shadowOf(handler).receiveResult(unlock, Activity.RESULT_OK, null);
        assertTrue(handler.isFinishing());
        app.returnResult(dialog, handler);

        // With no app installed for this lock, the handler shows the lock_app_missing alert
        // instead.
        Activity missing = openAction(app, dialog, "Unlock Back gate");
        assertEquals(string(missing, "lock_app_missing"), AppDriver.title(AppDriver.alert()));
        AppDriver.alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        app.idle();
        // Its positive button starts a plain view intent at the lock's download URL.
        Intent download = lastStarted();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("https://apps.example/com.example.gate", download.getDataString());
    }

    /**
     * A shipment whose earliest pickup lies three hours ahead raises a warning with that time when
     * Picked up is chosen, and the action dialog starts only after the warning's OK.
     */
    @Test
    public void anEarlyPickupIsWarnedAboutBeforeTheActionDialogOpens()
    {
        // Accepted, so Picked up is the status offered in the menu.
        Row shipment = server.addShipment("1310", "Seed Store", "Portville", "Farm Shop", "Riverton", Data.ACCEPTED, "PKG131001");
        server.change(Row.SHIPMENT, shipment.id, prop("Shipment", "SHI_WarnIfEarlyPickup"), true);
        server.change(Row.SHIPMENT, shipment.id, prop("Shipment", "SHI_Order"), 1);
        // Three hours on, in milliseconds: 3 * 3600000 = 10800000.
        Date earliest = new Date(System.currentTimeMillis() + 3 * 3600000L);
        server.change(Row.SHIPMENT, shipment.id, prop("Shipment", "SHI_EarliestPickUpDateTime"), earliest);
        AppDriver app = loggedOn(false);
        openContextMenu(app, 2, "1310");
        clickItem(app, (AlertDialog) ShadowDialog.getLatestDialog(), "Picked up");
        AlertDialog warning = AppDriver.alert();
        // The warning shows the earliest time in HH:mm of the default locale.
        assertTrue(AppDriver.texts(warning.getWindow().getDecorView()).contains(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(earliest)));
        // Nothing has been started for a result while the warning is up.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivityForResult());
        warning.findViewById(R.id.btnOk).performClick();
        app.idle();
        Activity dialog = app.startedForResult();
        assertTrue(dialog instanceof ActionDialogActivity);
        // No action is required for the pickup, so Save is enabled at once.
        save(app, dialog);
        app.waitFor("the pickup", () -> Data.PICKED_UP.equals(server.shipmentStatus(shipment.id)), 60000);
    }

    /**
     * Works four actions inside one status flow (a service quantity, the weight, an article
     * quantity and a loose item's ending quantity) and checks each one's value on the server.
     */
    @Test
    public void anAdditionalServiceAndAChangedWeightFromInsideTheFlowReachTheServer()
    {
        Row shipment = server.addShipment("1311", "Seed Store", "Portville", "Farm Shop", "Riverton", Data.PICKED_UP, "PKG131101");
        // One service type, one price item and one loose item with its type, all hung under the
        // shipment.
        server.addChild(Row.SHIPMENT, shipment.id, new Row(SyncBase.Table.ShipmentAddServiceType.ordinal())
                .set(prop("ShipmentAddServiceType", "SAT_SHI_Id"), shipment.id).set(prop("ShipmentAddServiceType", "SAT_Name"), "Waiting time"));
        server.addChild(Row.SHIPMENT, shipment.id, new Row(SyncBase.Table.ShipmentPriceItem.ordinal()).set(prop("ShipmentPriceItem", "SPI_SHI_Id"), shipment.id)
                .set(prop("ShipmentPriceItem", "SPI_Name"), "Pallet rent").set(prop("ShipmentPriceItem", "SPI_ExternalId"), "A-1")
                .set(prop("ShipmentPriceItem", "SPI_Active"), true));
        Row type = server.add(new Row(SyncBase.Table.LooseItemType.ordinal()).set(prop("LooseItemType", "LIT_Name"), "Roll cage")
                .set(prop("LooseItemType", "LIT_Active"), true));
        server.addChild(Row.SHIPMENT, shipment.id, new Row(SyncBase.Table.LooseItem.ordinal()).set(prop("LooseItem", "DLB_DEL_Id"), shipment.id)
                .set(prop("LooseItem", "DLB_LIT_Id"), type.id).set(prop("LooseItem", "LIT_Name"), "Roll cage")
                .set(prop("LooseItem", "DLB_ExternalId"), "L-1").set(prop("LooseItem", "DLB_Active"), true));
        // Turned on before logon so the Loose items action is offered; it is turned off again at
        // the end of the test.
        server.setSetting("LooseItemsPermission", "true");
        AppDriver app = loggedOn(false);
        Activity dialog = setNextStatus(app, 2, "1311", "Delivered");
        Activity services = openAction(app, dialog, "Additional services");
        // A new service row starts with the single type, quantity 0 and no description.
        assertEquals(List.of("Type | Waiting time", "Quantity | 0", "Description"), rowTexts(services));
        clickRow(app, services, string(services, "quantity"));
        ((EditText) ((ViewGroup) AppDriver.alert().findViewById(R.id.pref_num_picker1)).getChildAt(1)).setText("3");
        AppDriver.alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        app.idle();
        services.findViewById(R.id.btnSave).performClick();
        app.returnResult(dialog, services);
        Activity changes = openAction(app, dialog, "Changes");
        // The weight seeded with the shipment.
        assertEquals("Weight | 12.5", rowTexts(changes).get(0));
        // Typed with a decimal comma; the change value checked below reads 20.5.
        clickRow(app, changes, "Weight");
        ((EditText) ((ViewGroup) AppDriver.alert().findViewById(R.id.pref_num_picker1)).getChildAt(1)).setText("20,5");
        AppDriver.alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        app.idle();
        changes.findViewById(R.id.btnSave).performClick();
        app.returnResult(dialog, changes);
        // An article's quantity, then a loose item's ending quantity: each step's change is recorded once.
        for (String[] step : new String[][] { { "Articles", "Pallet rent", "Quantity", "4" }, { "Loose items", "Roll cage", string(dialog, "endingquantity"), "7" } })
        {
            // Each step opens the list action, taps the item row, sets one quantity in the item
            // screen, saves it and backs out to the dialog, returning every result to its own
            // parent.
            Activity items = openAction(app, dialog, step[0]);
            clickRow(app, items, step[1]);
            Activity item = app.startedForResult();
            clickRow(app, item, step[2]);
            ((EditText) ((ViewGroup) AppDriver.alert().findViewById(R.id.pref_num_picker1)).getChildAt(1)).setText(step[3]);
            AppDriver.alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            app.idle();
            item.findViewById(R.id.btnSave).performClick();
            app.returnResult(items, item);
            items.findViewById(R.id.btnBack).performClick();
            app.returnResult(dialog, items);
        }
        // The sync the steps started ends first: its reply carries the shipment and would undo a status set meanwhile.
        app.service(CommunicationService.class).getServerProxy().Synchronize();
        // Only after that sync has ended is the status saved.
        save(app, dialog);

        app.waitFor("the delivery", () -> Data.DELIVERED.equals(server.shipmentStatus(shipment.id)), 60000);
        Row service = received(SyncBase.Table.ShipmentAddService.ordinal(), shipment.id);
        // The service count arrives as a BigDecimal, so it is compared through intValue.
        assertEquals(3, ((java.math.BigDecimal) service.get(prop("ShipmentAddService", "SHA_Number"))).intValue());
        assertEquals(List.of("20.5"), changeValues(shipment.id, "SHI_Weight"));
        // This change is polled for on its own, up to 30 seconds, since the delivered status is no
        // proof it has been sent.
        app.waitFor("the loose item's ending quantity", () -> changeValues(shipment.id, "DLB_EndingQuantitiy").equals(List.of("7")), 30000);
        assertEquals(List.of("4"), changeValues(shipment.id, "SPI_Quantity"));
        // LooseItemsPermission is set back to false after the checks.
        server.setSetting("LooseItemsPermission", "false");
    }

    // ---- helpers

    /** Logs on, with proof of delivery offered in the action dialog or not. */
    private static AppDriver loggedOn(boolean pod)
    {
        // Set before start, so the first sync brings the setting along.
        server.setSetting("ProofOfDeliveryPermission", String.valueOf(pod));
        // Stored in the static field before the lambdas below read it; each call replaces the
        // driver held there.
        app = new AppDriver(server).pointAtServer("");
        app.start();
        app.logon("driver", "driver");
        app.waitFor("the tabs", app::hasTabs, 90000);
        // Waits until tab 2 lists at least two rows, up to 90 seconds.
        app.waitFor("the lists", () -> app.rows(2).size() >= 2, 90000);
        return app;
    }

    /** Long-presses the tab's row of that order, which opens its menu. */
    private static void openContextMenu(AppDriver app, int tab, String orderId)
    {
        // Found from the row texts before layout; laidOut then gives every row a child view, so
        // the child index equals the position.
        int position = position(app, tab, orderId);
        ListView list = laidOut(app, tab);
        list.showContextMenuForChild(list.getChildAt(position));
        app.idle();
    }

    /** Taps the shipment's row, which checks it in selection mode. */
    private static void check(AppDriver app, int tab, String orderId)
    {
        int position = position(app, tab, orderId);
        ListView list = laidOut(app, tab);
        // Item id from the adapter, as a real tap would pass it.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        app.idle();
    }

    /**
     * Returns the index of the last row in the tab that begins with the order id and a space; the
     * space keeps "130" from matching "1301 | Picked up". Fails with the rows listed when none
     * matches.
     */
    private static int position(AppDriver app, int tab, String orderId)
    {
        List<String> rows = app.rows(tab);
        int position = -1;
        for (int i = 0; i < rows.size(); i++)
            if (rows.get(i).startsWith(orderId + " "))
                position = i;
        assertTrue(orderId + " in " + rows, position >= 0);
        return position;
    }

    private static ListView laidOut(AppDriver app, int tab)
    {
        ListView list = ((androidx.fragment.app.ListFragment) app.tabs().getActiveFragment(tab)).getListView();
        // Tall enough that every row of the list has its view.
        list.measure(0, 0);
        // measure(0, 0) passes UNSPECIFIED specs; the 480 by 20000 px frame then gives every row a
        // child view.
        list.layout(0, 0, 480, 20000);
        return list;
    }

    /** Long-presses the row, picks the menu item and returns the action dialog it opens. */
    private static Activity setNextStatus(AppDriver app, int tab, String orderId, String item)
    {
        openContextMenu(app, tab, orderId);
        clickItem(app, (AlertDialog) ShadowDialog.getLatestDialog(), item);
        // The menu item starts the action dialog for a result.
        Activity dialog = app.startedForResult();
        assertTrue(dialog instanceof ActionDialogActivity);
        return dialog;
    }

    /** Saves the action dialog and hands its result to MainView. */
    private static void save(AppDriver app, Activity dialog)
    {
        // Asserted before the click, so a disabled Save fails here with a name instead of silently
        // doing nothing.
        assertTrue("Save enabled", dialog.findViewById(R.id.button_positive).isEnabled());
        dialog.findViewById(R.id.button_positive).performClick();
        app.returnResult(app.view, dialog);
    }

    /** Saves the proof of delivery, then the action dialog. */
    private static void saveAll(AppDriver app, Activity dialog, Activity pod)
    {
        // The pod result reaches the dialog before the dialog itself is saved.
        pod.findViewById(R.id.btnSave).performClick();
        app.returnResult(dialog, pod);
        save(app, dialog);
    }

    /** Picks Camera in the image choice that is showing; the camera writes a photo to the file behind EXTRA_OUTPUT. */
    private static void takePhoto(AppDriver app, Activity activity) throws Exception
    {
        clickItem(app, AppDriver.alert(), "Camera");
        Intent camera = app.lastStartedForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Only the last path segment is used: the photo is written under that name into the
        // activity's external pictures directory.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class);
        File photo = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment());
        try (OutputStream out = new FileOutputStream(photo))
        {
            // A blank 40 by 30 JPEG, enough for the app to read and attach.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The reply carries no data; the app reads the file it named itself.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        app.idle();
    }

    /** Draws one stroke from 10,20 over 30,40 to 50,60 and saves the signature into the proof of delivery. */
    private static void drawAndSave(AppDriver app, Activity pod, Activity paint)
    {
        View drawing = paint.findViewById(R.id.draw_view);
        touch(drawing, MotionEvent.ACTION_DOWN, 10, 20);
        touch(drawing, MotionEvent.ACTION_MOVE, 30, 40);
        touch(drawing, MotionEvent.ACTION_UP, 50, 60);
        paint.findViewById(R.id.btnSave).performClick();
        app.returnResult(pod, paint);
    }

    private static void touch(View view, int action, float x, float y)
    {
        // Down time and event time 0, meta state 0; the event goes back to the pool once
        // dispatched.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Makes the held shipment late: its latest delivery time (set by hand) lies an hour back. */
    private static void late(Row shipment)
    {
        // Both time types are marked ManualEdit and the latest delivery set one hour back (3600000
        // ms).
        server.change(Row.SHIPMENT, shipment.id, prop("Shipment", "SHI_LatestDeliveryDateTTY_Id"), Shipment.TTY_TimeType.ManualEdit.ordinal());
        server.change(Row.SHIPMENT, shipment.id, prop("Shipment", "SHI_LatestDeliveryTimeTTY_Id"), Shipment.TTY_TimeType.ManualEdit.ordinal());
        server.change(Row.SHIPMENT, shipment.id, prop("Shipment", "SHI_LatestDeliveryDateTime"), new Date(System.currentTimeMillis() - 3600000L));
    }

    private static void lock(int shipmentId, int addressId, String name, String app)
    {
        // The lock app's download URL is the fixed base plus the app name; two param/value pairs
        // become the unlock intent's extras.
        server.addChild(Row.SHIPMENT, shipmentId, new Row(LOCK).set(prop("Lock", "LOC_DEL_Id"), shipmentId)
                .set(prop("Lock", "LOC_ADR_Id"), addressId).set(prop("Lock", "LOC_LockName"), name).set(prop("Lock", "LOC_AppName"), app)
                .set(prop("Lock", "LOC_AppDownloadUrl"), "https://apps.example/" + app)
                .set(prop("Lock", "LOC_Param1"), "door").set(prop("Lock", "LOC_Value1"), "D-" + shipmentId)
                .set(prop("Lock", "LOC_Param2"), "code").set(prop("Lock", "LOC_Value2"), "sesame"));
    }

    /** The values of that change element in the shipment changes the app sent for the shipment. */
    private static List<String> changeValues(int shipmentId, String element)
    {
        // Walks every received copy of the shipment, its change rows and their values, keeping
        // those whose element id is the ordinal of the named CET_ChangeElementType; an unknown
        // name throws from valueOf.
        List<String> values = new ArrayList<>();
        for (Row shipment : server.received(Row.SHIPMENT))
            if (shipment.id == shipmentId)
                for (Row change : shipment.children(SHIPMENT_CHANGE))
                    for (Row value : change.children(SHIPMENT_CHANGE_VALUE))
                        if (Integer.valueOf(ShipmentChangeValue.CET_ChangeElementType.valueOf(element).ordinal())
                                .equals(value.get(prop("ShipmentChangeValue", "SCV_CET_Id"))))
                            values.add(String.valueOf(value.get(prop("ShipmentChangeValue", "SCV_Value"))));
        return values;
    }

    private static String string(Activity activity, String name)
    {
        // getIdentifier gives 0 for an unknown name, and getString then throws
        // Resources.NotFoundException.
        return activity.getString(activity.getResources().getIdentifier(name, "string", activity.getPackageName()));
    }

    /** Taps the dialog's action with that name and returns the screen it starts. */
    private static Activity openAction(AppDriver app, Activity dialog, String name)
    {
        clickRow(app, dialog, name);
        // The screen started by the tap is returned; its result must later be handed back to
        // dialog.
        return app.startedForResult();
    }

    /** The latest screen started; the older ones are dropped (Robolectric keeps one queue, newest first, for all activities). */
    private static Intent lastStarted()
    {
        Intent last = null;
        // Each call takes the next intent off the queue; the first one is kept and the rest are
        // drained, so later calls start from an empty queue.
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
            last = last == null ? started : last;
        assertNotNull("a started screen", last);
        return last;
    }

    /** Clicks the row of the activity's list whose texts contain the text. */
    private static void clickRow(AppDriver app, Activity activity, String text)
    {
        // Action dialogs hold their actions in listview_changes; other screens use the platform
        // list.
        ListView list = activity.findViewById(R.id.listview_changes) != null ? activity.findViewById(R.id.listview_changes)
                : activity.findViewById(android.R.id.list);
        List<String> rows = texts(list);
        for (int i = 0; i < rows.size(); i++)
            if (rows.get(i).startsWith(text))
            {
                // The row view is built by the adapter and position doubles as the id; the first
                // row whose text begins with text wins.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                app.idle();
                return;
            }
        // Lists the row texts when nothing matches.
        throw new AssertionError(text + " not in " + rows);
    }

    private static List<String> rowTexts(Activity activity)
    {
        // Row texts of the screen's platform list.
        return texts(activity.findViewById(android.R.id.list));
    }

    private static List<String> actionTexts(Activity dialog)
    {
        // Action names of the dialog's listview_changes list.
        return texts(dialog.findViewById(R.id.listview_changes));
    }

    /** Clicks the item of a list dialog (menus, spinners, choices). */
    private static void clickItem(AppDriver app, AlertDialog dialog, String text)
    {
        ListView items = dialog.getListView();
        // Matched exactly through indexOf, unlike clickRow's prefix match.
        int index = texts(items).indexOf(text);
        assertTrue(text + " in " + texts(items), index >= 0);
        items.performItemClick(items.getAdapter().getView(index, null, items), index, index);
        app.idle();
    }

    /** Opens a text row, types the text and presses OK. */
    private static void typeInto(AppDriver app, Activity activity, String row, String text)
    {
        clickRow(app, activity, row);
        // The text dialog opened by the row, whose field has the id text.
        AlertDialog dialog = AppDriver.alert();
        ((EditText) dialog.findViewById(R.id.text)).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        app.idle();
    }

    /** The row of that table the app sent for the shipment (its child or the shipment's own child). */
    private static Row received(int table, int shipmentId)
    {
        // The first received copy of the shipment that has children of that table gives its first
        // such child.
        for (Row shipment : server.received(Row.SHIPMENT))
            if (shipment.id == shipmentId && !shipment.children(table).isEmpty())
                return shipment.children(table).get(0);
        // The message includes everything received, to show what came instead.
        throw new AssertionError("no table " + table + " for " + shipmentId + " in " + server.received());
    }

    /** The column number of a property: the ordinal of the syncdata class's PropertyNumber constant. */
    private static int prop(String table, String name)
    {
        try
        {
            // The nested PropertyNumber enum is loaded by its binary name with $, and the
            // constant's ordinal is the column number.
            Class<?> numbers = Class.forName("com.evvatro.driver.syncdata." + table + "$PropertyNumber");
            for (Object constant : numbers.getEnumConstants())
                if (((Enum<?>) constant).name().equals(name))
                    return ((Enum<?>) constant).ordinal();
        }
        catch (ClassNotFoundException e)
        {
            // An unknown table name fails the test.
            throw new AssertionError(e);
        }
        // Reached when the table exists but has no constant of that name.
        throw new AssertionError(table + "." + name);
    }

    private static List<String> texts(ListView list)
    {
        List<String> texts = new ArrayList<>();
        // Each position's view is built by the adapter without layout, and AppDriver.texts joins
        // its texts.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            texts.add(AppDriver.texts(list.getAdapter().getView(i, null, list)));
        return texts;
    }
}
