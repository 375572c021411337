/*
 * Drives the driver app end to end under Robolectric against the `server` inherited from
 * `JobsTest`. It covers the shipment actions reached from a To do row's context menu or from the
 * detail screen's menu: give away, leave at terminal, print, add packages by scanning, damages,
 * loose items and a new order. Most tests seed the server, log on with `loggedOn`, wait for the
 * row, tap through dialogs with `choose`, `tapRow` and `enter`, and then check what the server
 * holds or received. Robolectric only records started activities, so `open` builds each requested
 * screen from its intent and notes its starter in `mStartedBy`. `returned` later hands that
 * screen's result back, so each screen opened by `open` needs a matching `returned`.
 */
package com.evvatro.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import android.Manifest;
import android.app.Activity;
import android.app.ListActivity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.evvatro.driver.corefunctionality.syncdata.socket.BinaryMessage;
import com.evvatro.driver.shipment.ChangeableItemsList;
import com.evvatro.driver.shipment.ChangeablePropertiesList;
import com.evvatro.driver.shipment.ChangeablePropertiesSubList;
import com.evvatro.driver.shipment.DamagePropertiesSubList;
import com.evvatro.driver.shipment.LooseItemPropertiesSubList;
import com.evvatro.driver.shipment.ShipmentDeliveryAtTerminal;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import standin.Data;
import standin.Row;

@RunWith(RobolectricTestRunner.class)
public class ShipmentActionJobsTest extends JobsTest
{
	/**
	 * Builds a fresh app on the shared server and logs on. It blocks for up to 30 s each until the
	 * tabs exist and tab 2, the list the tests use as To do, has at least two rows.
	 */
	private static AppDriver loggedOn()
	{
		AppDriver lcApp = new AppDriver(server).pointAtServer("");
		lcApp.start();
		lcApp.logon("driver", "driver");
		lcApp.waitFor("the tabs", lcApp::hasTabs, 30000);
		lcApp.waitFor("the lists", () -> lcApp.rows(2).size() >= 2, 30000);
		return lcApp;
	}

	/** Long-presses the row that shows the text on the tab; returns the context menu dialog. */
	private static Dialog longPress(AppDriver app, int tab, String rowText)
	{
		// Asserts that the row exists before any view work is done, so a missing shipment fails
		// with the list of rows rather than a null view.
		int lcPosition = position(app, tab, rowText);
		ListView lcList = ((androidx.fragment.app.ListFragment) app.tabs().getActiveFragment(tab)).getListView();
		// The list is measured and laid out very tall so that rows down to the wanted position
		// exist as children; getChildAt only reaches laid-out rows, hence the offset by the first
		// visible position.
		lcList.measure(0, 0);
		lcList.layout(0, 0, 480, 20000);
		View lcRow = lcList.getChildAt(lcPosition - lcList.getFirstVisiblePosition());
		lcRow.performLongClick();
		app.idle();
		// The context menu is taken as the most recent dialog, so nothing else may open a dialog
		// between the long click and this call.
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Scans every row and keeps the last one containing the text, so with two matches the later
	 * row wins; with none the assertion fails and shows the rows.
	 */
	private static int position(AppDriver app, int tab, String rowText)
	{
		java.util.List<String> lcRows = app.rows(tab);
		int lcPosition = -1;
		for (int i = 0; i < lcRows.size(); i++)
			if (lcRows.get(i).contains(rowText))
				lcPosition = i;
		assertTrue(rowText + " in " + lcRows, lcPosition >= 0);
		return lcPosition;
	}

	/** Taps the order's row on the To do tab and runs the detail screen the tap starts, once it shows the shipment. */
	private static ShipmentDetailViewPager openDetail(AppDriver app, String orderId)
	{
		int lcPosition = position(app, 2, orderId);
		ListView lcList = ((androidx.fragment.app.ListFragment) app.tabs().getActiveFragment(2)).getListView();
		// The click uses a freshly built adapter view for the position instead of a laid-out
		// child, so unlike longPress no layout is needed here.
		lcList.performItemClick(lcList.getAdapter().getView(lcPosition, null, lcList), lcPosition, lcList.getAdapter().getItemId(lcPosition));
		app.idle();
		ShipmentDetailViewPager lcDetail = open(app, app.view, ShipmentDetailViewPager.class);
		// The header must start with "#", the order id and a space; for "2201" the trailing space
		// keeps a header for "22010" from matching.
		app.waitFor("the detail of " + orderId, () -> AppDriver.text(lcDetail.findViewById(R.id.text)).startsWith("#" + orderId + " "), 10000);
		return lcDetail;
	}

	/** Opens the detail screen's menu and taps the item with the title. */
	private static void menu(AppDriver app, ShipmentDetailViewPager detail, int title)
	{
		// The tap on the menu view shows a PopupMenu; the item is fired through the shadow's click
		// listener, and titles are compared with contentEquals because they are CharSequences.
		detail.findViewById(R.id.menu_view).performClick();
		android.widget.PopupMenu lcPopup = ShadowPopupMenu.getLatestPopupMenu();
		for (int i = 0; i < lcPopup.getMenu().size(); i++)
			if (app.view.getString(title).contentEquals(lcPopup.getMenu().getItem(i).getTitle()))
			{
				shadowOf(lcPopup).getOnMenuItemClickListener().onMenuItemClick(lcPopup.getMenu().getItem(i));
				app.idle();
				return;
			}
		// Reached only when no item title equals the string, which names the missing title.
		throw new AssertionError(app.view.getString(title) + " not in the detail menu");
	}

	/** Taps the item of a list dialog (a context menu, a chooser) whose text starts with the title. */
	private static void choose(AppDriver app, Dialog dialog, String title)
	{
		// List dialogs built as AlertDialog expose their list directly; the custom chooser dialogs
		// keep theirs under R.id.listview, which is used otherwise.
		ListView lcList = dialog instanceof android.app.AlertDialog && ((android.app.AlertDialog) dialog).getListView() != null
				? ((android.app.AlertDialog) dialog).getListView() : dialog.findViewById(R.id.listview);
		for (int i = 0; i < lcList.getAdapter().getCount(); i++)
			if (String.valueOf(lcList.getAdapter().getItem(i)).startsWith(title))
			{
				lcList.performItemClick(lcList.getAdapter().getView(i, null, lcList), i, lcList.getAdapter().getItemId(i));
				app.idle();
				return;
			}
		// The failure message lists every text in the dialog to show what was offered instead.
		throw new AssertionError(title + " not in " + AppDriver.texts(dialog.getWindow().getDecorView()));
	}

	/** Waits until the tab lists a row with the text (the server pushes what it was given). */
	private static void waitForRow(AppDriver app, int tab, String text, boolean listed)
	{
		// Joining the rows and comparing the containment with `listed` lets one call wait either
		// for a row to appear or for it to go, for up to 30 s.
		app.waitFor(text + (listed ? " listed" : " gone"), () -> String.join(";", app.rows(tab)).contains(text) == listed, 30000);
	}

	/** Runs the screen the activity asked to start, as the system would. */
	private static <A extends Activity> A open(AppDriver app, Activity from, Class<A> screen)
	{
		// getNextStartedActivity consumes the recorded intent, so each started screen can be
		// opened only once and later calls see the next start.
		Intent lcIntent = shadowOf(from).getNextStartedActivity();
		assertNotNull(screen.getSimpleName() + " started", lcIntent);
		assertEquals(screen.getName(), lcIntent.getComponent().getClassName());
		// setup() takes the screen through create, start and resume, as the system would before
		// the test touches it.
		A lcScreen = Robolectric.buildActivity(screen, lcIntent).setup().get();
		// Remembers the starter and the exact intent so that returned can deliver the result with
		// that intent's request code.
		mStartedBy.put(lcScreen, new Object[] { from, lcIntent });
		app.idle();
		return lcScreen;
	}

	/** Once the screen finished, hands its result to the screen that started it. */
	private static void returned(AppDriver app, Activity screen)
	{
		// Needs a screen that open ran; it waits for the screen to finish itself, then delivers
		// its result code and result intent to the starter that open recorded.
		app.waitFor(screen.getClass().getSimpleName() + " to finish", screen::isFinishing, 20000);
		Object[] lcStart = mStartedBy.remove(screen);
		// receiveResult is given the original start intent so the starter's onActivityResult sees
		// the request code it asked with.
		shadowOf((Activity) lcStart[0]).receiveResult((Intent) lcStart[1], shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		app.idle();
	}

	/**
	 * Static and shared by all tests; open adds each screen it builds and returned removes it
	 * again. Activities are keys by identity.
	 */
	private static final java.util.Map<Activity, Object[]> mStartedBy = new java.util.HashMap<>();

	@Test
	public void giveAwayHandsTheShipmentToTheChosenDriver()
	{
		Row lcShipment = server.addShipment("2201", "Quay Stores", "Portville", "Hill Farm", "Hillcrest", Data.ACCEPTED, "PKG220101");
		AppDriver lcApp = loggedOn();
		waitForRow(lcApp, 2, "2201", true);

		// Picks Give away from the row's context menu, which replaces the menu with the driver
		// chooser.
		choose(lcApp, longPress(lcApp, 2, "2201"), lcApp.view.getString(R.string.give_away));
		Dialog lcChooser = ShadowDialog.getLatestDialog();
		// The chooser lists only the other driver, between its title and its Cancel and OK
		// buttons, joined by " | ".
		assertEquals(lcApp.view.getString(R.string.choose_driver) + " | Cora Colleague (CC) | Cancel | OK",
				AppDriver.texts(lcChooser.getWindow().getDecorView()));
		// OK stays disabled until a driver is selected.
		assertFalse(lcChooser.findViewById(R.id.btnChooseOk).isEnabled());
		choose(lcApp, lcChooser, "Cora");
		lcChooser.findViewById(R.id.btnChooseOk).performClick();

		// After the give-away the row leaves the To do list.
		waitForRow(lcApp, 2, "2201", false);
		// The shipment's resource becomes 2, the resource that the refusal test below deactivates
		// for the same driver; before the give-away it holds 1.
		assertEquals(2, held(lcShipment.id).get(Data.SHI_RES_Id));
		assertTrue(!lcChooser.isShowing());
	}

	@Test
	public void leaveAtTerminalSendsTheShipmentToTheChosenHub()
	{
		Row lcShipment = server.addShipment("2301", "Quay Stores", "Portville", "Hill Farm", "Hillcrest", Data.PICKED_UP, "PKG230101");
		AppDriver lcApp = loggedOn();
		waitForRow(lcApp, 2, "2301", true);

		choose(lcApp, longPress(lcApp, 2, "2301"), lcApp.view.getString(R.string.leave_at_terminal));
		Dialog lcChooser = ShadowDialog.getLatestDialog();
		assertEquals(lcApp.view.getString(R.string.choose_terminal) + " | Central terminal | Cancel | OK",
				AppDriver.texts(lcChooser.getWindow().getDecorView()));
		assertFalse(lcChooser.findViewById(R.id.btnChooseOk).isEnabled());
		choose(lcApp, lcChooser, "Central terminal");
		lcChooser.findViewById(R.id.btnChooseOk).performClick();
		lcApp.idle();

		// Choosing the terminal starts ShipmentDeliveryAtTerminal, which is run here and awaited
		// until it finishes.
		Activity lcScreen = open(lcApp, lcApp.view, ShipmentDeliveryAtTerminal.class);
		returned(lcApp, lcScreen);
		// Takes the first recorded request of that message type; field 1 carries the shipment id,
		// and field 3 is checked against "1".
		String[] lcRequest = server.requests(BinaryMessage.MessageType.ShipmentDeliveryAtTerminal.ordinal()).get(0);
		assertEquals(String.valueOf(lcShipment.id), lcRequest[1]);
		assertEquals("1", lcRequest[3]);
		waitForRow(lcApp, 2, "2301", false);
		// The server marks the shipment's assignment revoked once it has been left at the
		// terminal.
		assertEquals(Boolean.TRUE, held(lcShipment.id).get(Data.SAS_Revoked));
	}

	@Test
	public void printSendsTheLabelToTheBluetoothPrinterChosenInThePreferences() throws Exception
	{
		server.addShipment("2401", "Quay Stores", "Portville", "Hill Farm", "Hillcrest", Data.ACCEPTED, "PKG240101", "PKG240102");
		AppDriver lcApp = loggedOn();
		waitForRow(lcApp, 2, "2401", true);
		// A printer address under the `bluetoothPrinter` preference sends Print to Bluetooth
		// instead of downloading a document.
		PreferenceManager.getDefaultSharedPreferences(lcApp.view).edit().putString("bluetoothPrinter", PRINTER).commit();
		// The permission is granted in advance; without it Print asks for it first, as the
		// permission test below checks.
		shadowOf(lcApp.view.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);

		choose(lcApp, longPress(lcApp, 2, "2401"), lcApp.view.getString(R.string.print));

		// Blocks until the bytes written to the printer's socket end with the PRINT line.
		String lcLabel = printed(lcApp);
		assertTrue(lcLabel, lcLabel.startsWith("! "));
		assertTrue(lcLabel, lcLabel.contains(": 2401"));
		assertTrue(lcLabel, lcLabel.contains("Hill Farm"));
		// Both package codes of the shipment must appear on the label.
		assertTrue(lcLabel, lcLabel.contains("PKG240101") && lcLabel.contains("PKG240102"));
		assertTrue(lcLabel, lcLabel.endsWith("PRINT\r\n"));
	}

	@Test
	public void printWithoutAPrinterDownloadsTheChosenDocumentAndOpensIt() throws Exception
	{
		Row lcShipment = server.addShipment("2501", "Quay Stores", "Portville", "Hill Farm", "Hillcrest", Data.ACCEPTED, "PKG250101", "PKG250102");
		// Gives the order a GUID so that the document download has something to ask the server
		// for.
		server.change(Row.SHIPMENT, lcShipment.id, Data.SHI_OrderGuid, "guid-2501");
		// Points the app's web address at the test server, so the document request is served
		// locally.
		server.setSetting("InternetBaseAddress", "http://127.0.0.1:" + server.getPort() + "/web");
		AppDriver lcApp = loggedOn();
		waitForRow(lcApp, 2, "2501", true);

		choose(lcApp, longPress(lcApp, 2, "2501"), lcApp.view.getString(R.string.print));
		Dialog lcDocuments = ShadowDialog.getLatestDialog();
		// With no printer set, Print offers the freight bill and the package labels as a choice.
		assertEquals(lcApp.view.getString(R.string.freightbill) + " | " + lcApp.view.getString(R.string.package_labels),
				AppDriver.texts(lcDocuments.getWindow().getDecorView()));
		choose(lcApp, lcDocuments, lcApp.view.getString(R.string.package_labels));

		// The download runs in the background; the test polls until the app starts an activity to
		// show the file.
		lcApp.waitFor("the document to open", () -> shadowOf(lcApp.view).peekNextStartedActivity() != null, 20000);
		Intent lcChooser = shadowOf(lcApp.view).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, lcChooser.getAction());
		// The chooser wraps the view intent as its extra; the two-argument getParcelableExtra is
		// the typed form.
		Intent lcView = lcChooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
		assertEquals(Intent.ACTION_VIEW, lcView.getAction());
		assertEquals("application/pdf", lcView.getType());
		// The file is looked up in the app's external pictures directory under the last segment of
		// the view URI.
		java.io.File lcFile = new java.io.File(lcApp.view.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES), lcView.getData().getLastPathSegment());
		// ISO-8859-1 maps every byte to one char, so the binary PDF survives as a string for the
		// checks.
		String lcPdf = new String(java.nio.file.Files.readAllBytes(lcFile.toPath()), StandardCharsets.ISO_8859_1);
		// Two packages give a two-page document, each page naming one package.
		assertTrue(lcPdf, lcPdf.startsWith("%PDF") && lcPdf.contains("/Count 2"));
		assertTrue(lcPdf, lcPdf.contains("(Package PKG250101)") && lcPdf.contains("(Package PKG250102)"));
	}

	@Test
	public void addPackagesByScanningMakesTheScannedCodesPackagesOfTheShipment()
	{
		// Without this setting the context menu does not offer adding packages by scanning.
		server.setSetting("AddPackageByScanningPermission", "true");
		Row lcShipment = server.addShipment("2601", "Quay Stores", "Portville", "Hill Farm", "Hillcrest", Data.ACCEPTED, "PKG260101");
		AppDriver lcApp = loggedOn();
		waitForRow(lcApp, 2, "2601", true);

		choose(lcApp, longPress(lcApp, 2, "2601"), lcApp.view.getString(R.string.add_package_by_scanning));
		// The scan runs in the fragment of tab 4, which must be in add-package mode.
		ScannerListFragment lcScan = (ScannerListFragment) lcApp.tabs().getActiveFragment(4);
		assertTrue(lcScan.isInAddPackageToShipmentMode());
		EditText lcInput = lcScan.getView().findViewById(R.id.scan_input_edittext);
		for (String lcCode : new String[] { "NEW260102", "NEW260103" })
		{
			lcInput.setText(lcCode);
			// IME_ACTION_DONE submits the typed code as a scan, and each code is awaited in the
			// list before the next is typed.
			lcInput.onEditorAction(EditorInfo.IME_ACTION_DONE);
			lcApp.waitFor(lcCode + " listed", () -> AppDriver.texts(lcScan.getView()).contains(lcCode), 10000);
		}
		lcScan.getView().findViewById(R.id.endscanbtn).performClick();

		// The one original package plus the two scanned codes make three packages at the server.
		lcApp.waitFor("the packages at the server", () -> held(lcShipment.id).children(Row.SHIPMENT_PACKAGE).size() == 3, 30000);
		java.util.List<String> lcPackages = new java.util.ArrayList<>();
		for (Row lcPackage : held(lcShipment.id).children(Row.SHIPMENT_PACKAGE))
			lcPackages.add((String) lcPackage.get(Data.SPA_PackageId));
		assertTrue(lcPackages.toString(), lcPackages.containsAll(java.util.Arrays.asList("PKG260101", "NEW260102", "NEW260103")));
		assertTrue(!lcScan.isInAddPackageToShipmentMode());
		// Ending the scan leaves add-package mode and opens the shipment's detail screen, passing
		// its id as `SHI_Id`.
		Intent lcDetail = shadowOf(lcApp.view).getNextStartedActivity();
		assertEquals(ShipmentDetailViewPager.class.getName(), lcDetail.getComponent().getClassName());
		assertEquals(lcShipment.id, lcDetail.getIntExtra("SHI_Id", 0));
	}

	@Test
	public void damagesAreListedOpenedAndAddedToTheShipment()
	{
		server.add(new Row(DEFAULT_DAMAGE_TYPE).set(DDT_Name, "Dented").set(DDT_Active, true).set(DDT_AvailableInMobileDevice, true));
		Row lcShipment = server.addShipment("2701", "Quay Stores", "Portville", "Hill Farm", "Hillcrest", Data.ACCEPTED, "PKG270101");
		// The server assigns the damage type's id, so it is found again by its name.
		int lcType = server.held(DEFAULT_DAMAGE_TYPE).stream().filter(r -> "Dented".equals(r.get(DDT_Name))).findFirst().get().id;
		// Seeds one existing damage of that type on the shipment, so the list starts with one row.
		server.addChild(Row.SHIPMENT, lcShipment.id, new Row(SHIPMENT_DAMAGE).set(SDA_SHI_Id, lcShipment.id).set(SDA_DDT_Id, lcType)
				.set(SDA_Comment, "Corner crushed").set(SDA_ExternalId, "D1").set(SDA_Active, true).set(SDA_DDT_AvailableInMobile, true));
		AppDriver lcApp = loggedOn();
		waitForRow(lcApp, 2, "2701", true);

		choose(lcApp, longPress(lcApp, 2, "2701"), lcApp.view.getString(R.string.damages));
		ListActivity lcDamages = open(lcApp, lcApp.view, ChangeableItemsList.class);
		assertEquals(java.util.Arrays.asList("Dented"), rowNames(lcDamages.getListView()));

		tapRow(lcApp, lcDamages.getListView(), "Dented");
		ListActivity lcDamage = open(lcApp, lcDamages, DamagePropertiesSubList.class);
		assertEquals(lcApp.view.getString(R.string.damage), AppDriver.text(lcDamage.findViewById(R.id.header)));
		// Each row's texts are joined with " | ", so a property row reads as its label, a
		// separator and its value.
		assertTrue(rowTexts(lcDamage.getListView()).toString(), rowTexts(lcDamage.getListView()).contains("Comment | Corner crushed"));
		// Cancel closes the damage unchanged; returned hands the result back to the list.
		lcDamage.findViewById(R.id.btnCancel).performClick();
		returned(lcApp, lcDamage);

		lcDamages.findViewById(R.id.tvAddNew).performClick();
		lcDamage = open(lcApp, lcDamages, DamagePropertiesSubList.class);
		assertEquals(lcApp.view.getString(R.string.new_damage), AppDriver.text(lcDamage.findViewById(R.id.header)));
		// Save stays disabled while a new damage has no type.
		assertTrue(!lcDamage.findViewById(R.id.btnSave).isEnabled());
		tapRow(lcApp, lcDamage.getListView(), lcApp.view.getString(R.string.type));
		choose(lcApp, ShadowDialog.getLatestDialog(), "Dented");
		tapRow(lcApp, lcDamage.getListView(), lcApp.view.getString(R.string.comment));
		enter(lcApp, "Wet cardboard");
		lcDamage.findViewById(R.id.btnSave).performClick();
		returned(lcApp, lcDamage);

		// The existing damage plus the saved one give two rows.
		assertEquals(2, rowNames(lcDamages.getListView()).size());
		lcApp.waitFor("the damage at the server", () -> damageSent("Wet cardboard") != null, 30000);
		// The damage that reached the server carries the id of the chosen type.
		assertEquals(lcType, damageSent("Wet cardboard").get(SDA_DDT_Id));
	}

	@Test
	public void looseItemsGetATypeAndStartAndEndQuantities()
	{
		server.setSetting("LooseItemsPermission", "true");
		server.add(new Row(LOOSE_ITEM_TYPE).set(LIT_Name, "EUR pallet").set(LIT_Active, true));
		server.add(new Row(LOOSE_ITEM_TYPE).set(LIT_Name, "Cage").set(LIT_Active, true));
		server.addShipment("2801", "Quay Stores", "Portville", "Hill Farm", "Hillcrest", Data.ACCEPTED, "PKG280101");
		AppDriver lcApp = loggedOn();
		waitForRow(lcApp, 2, "2801", true);

		choose(lcApp, longPress(lcApp, 2, "2801"), lcApp.view.getString(R.string.loose_items));
		ListActivity lcItems = open(lcApp, lcApp.view, ChangeableItemsList.class);
		assertEquals(0, lcItems.getListView().getAdapter().getCount());
		// Each entry holds a type name, then the start and end quantities typed for it.
		for (Object[] lcItem : new Object[][] { { "EUR pallet", "3", "1" }, { "Cage", "2", "2" } })
		{
			lcItems.findViewById(R.id.tvAddNew).performClick();
			ListActivity lcItem2 = open(lcApp, lcItems, LooseItemPropertiesSubList.class);
			tapRow(lcApp, lcItem2.getListView(), lcApp.view.getString(R.string.type));
			choose(lcApp, ShadowDialog.getLatestDialog(), (String) lcItem[0]);
			tapRow(lcApp, lcItem2.getListView(), lcApp.view.getString(R.string.startingquantity));
			enter(lcApp, (String) lcItem[1]);
			tapRow(lcApp, lcItem2.getListView(), lcApp.view.getString(R.string.endingquantity));
			enter(lcApp, (String) lcItem[2]);
			lcItem2.findViewById(R.id.btnSave).performClick();
			returned(lcApp, lcItem2);
		}
		// The list shows the items by type name in the order they were added.
		assertEquals(java.util.Arrays.asList("EUR pallet", "Cage"), rowNames(lcItems.getListView()));
		lcItems.findViewById(R.id.btnBack).performClick();
		returned(lcApp, lcItems);

		// looseItemsSent renders each item as "start/end", so 3 and 1 give "3/1".
		lcApp.waitFor("the loose items at the server", () -> looseItemsSent().containsAll(java.util.Arrays.asList("3/1", "2/2")), 30000);
	}

	@Test
	public void aNewOrderWithItsPackagesIsSentAndARequiredEmptyFieldIsRefused()
	{
		// Makes a package's weight mandatory, so saving a package without it is refused.
		server.setSetting("SPA_WeightRequired", "true");
		AppDriver lcApp = loggedOn();
		lcApp.selectTab(2);
		lcApp.view.openPopUpMenu();
		android.widget.PopupMenu lcPopup = ShadowPopupMenu.getLatestPopupMenu();
		android.view.MenuItem lcCreate = null;
		for (int i = 0; i < lcPopup.getMenu().size(); i++)
			if (lcApp.view.getString(R.string.create_new_order).contentEquals(lcPopup.getMenu().getItem(i).getTitle()))
				lcCreate = lcPopup.getMenu().getItem(i);
		// The Create new order item is found by title and fired through the popup's listener, as
		// in menu.
		shadowOf(lcPopup).getOnMenuItemClickListener().onMenuItemClick(lcCreate);
		lcApp.idle();

		ListActivity lcOrder = open(lcApp, lcApp.view, ChangeablePropertiesList.class);
		tapRow(lcApp, lcOrder.getListView(), lcApp.view.getString(R.string.sender));
		enter(lcApp, "Mill Bakery");
		tapRow(lcApp, lcOrder.getListView(), lcApp.view.getString(R.string.receiver));
		enter(lcApp, "Corner Cafe");
		tapRow(lcApp, lcOrder.getListView(), lcApp.view.getString(R.string.freightbill));
		enter(lcApp, "FB2901");

		tapRow(lcApp, lcOrder.getListView(), lcApp.view.getString(R.string.packages));
		ListActivity lcPackages = open(lcApp, lcOrder, ChangeableItemsList.class);
		for (String lcId : new String[] { "PKG290101", "PKG290102" })
		{
			lcPackages.findViewById(R.id.tvAddNew).performClick();
			ListActivity lcPackage = open(lcApp, lcPackages, ChangeablePropertiesSubList.class);
			tapRow(lcApp, lcPackage.getListView(), lcApp.view.getString(R.string.package_id));
			enter(lcApp, lcId);
			// Only the first package, whose id ends in "1", tries saving before a weight is
			// entered.
			if (lcId.endsWith("1"))
			{
				// the required weight was left empty: refused, and the screen stays open
				lcPackage.findViewById(R.id.btnSave).performClick();
				lcApp.idle();
				assertEquals(lcApp.view.getString(R.string.you_need_to_enter) + " " + lcApp.view.getString(R.string.weight),
						AppDriver.title(AppDriver.alert()).toString());
				AppDriver.alert().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
				// After the refusal is acknowledged, the package screen is still open for the
				// weight.
				assertTrue(!lcPackage.isFinishing());
			}
			tapRow(lcApp, lcPackage.getListView(), lcApp.view.getString(R.string.weight));
			enter(lcApp, "12.5");
			lcPackage.findViewById(R.id.btnSave).performClick();
			returned(lcApp, lcPackage);
		}
		assertEquals(2, lcPackages.getListView().getAdapter().getCount());
		lcPackages.findViewById(R.id.btnBack).performClick();
		// The packages list must return before the order is saved, so that the order screen has
		// the packages it collected.
		returned(lcApp, lcPackages);
		lcOrder.findViewById(R.id.btnSave).performClick();
		returned(lcApp, lcOrder);

		lcApp.waitFor("the order at the server", () -> heldOrder("FB2901") != null
				&& heldOrder("FB2901").children(Row.SHIPMENT_PACKAGE).size() == 2, 30000);
		for (Row lcPackage : heldOrder("FB2901").children(Row.SHIPMENT_PACKAGE))
			assertEquals(0, new java.math.BigDecimal("12.5").compareTo((java.math.BigDecimal) lcPackage.get(Data.SPA_Weight)));
		// The new order appears on tab 1 under its sender's name.
		waitForRow(lcApp, 1, "Mill Bakery", true);
	}

	@Test
	public void terminalChooserCancelsRemembersTheMostUsedHubAndShowsARefusal()
	{
		server.addShipment("3001", "Quay Stores", "Portville", "Hill Farm", "Hillcrest", Data.PICKED_UP, "PKG300101");
		AppDriver lcApp = loggedOn();
		waitForRow(lcApp, 2, "3001", true);
		String lcLeave = lcApp.view.getString(R.string.leave_at_terminal);

		choose(lcApp, longPress(lcApp, 2, "3001"), lcLeave);
		// Cancel closes the chooser without starting the terminal delivery.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnChooseCancel).performClick();
		lcApp.idle();
		assertEquals(null, shadowOf(lcApp.view).peekNextStartedActivity());

		choose(lcApp, longPress(lcApp, 2, "3001"), lcLeave);
		choose(lcApp, ShadowDialog.getLatestDialog(), "Central terminal");
		ShadowDialog.getLatestDialog().findViewById(R.id.btnChooseOk).performClick();
		lcApp.idle();
		// The start is only consumed, not run, so the shipment stays picked up while the chooser
		// is checked again.
		Intent lcLeaveIntent = shadowOf(lcApp.view).getNextStartedActivity();

		choose(lcApp, longPress(lcApp, 2, "3001"), lcLeave);
		// After one use, the chooser lists the terminal under a most-used heading and again under
		// the all heading.
		assertEquals(String.join(" | ", lcApp.view.getString(R.string.choose_terminal), lcApp.view.getString(R.string.most_used),
				"Central terminal", lcApp.view.getString(R.string.all_capital), "Central terminal", "Cancel", "OK"),
				AppDriver.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
		ShadowDialog.getLatestDialog().findViewById(R.id.btnChooseCancel).performClick();

		// a hub the server does not know: it refuses, the screen says so and OK closes it
		lcLeaveIntent.putExtra("HUB_Id", 99);
		Activity lcScreen = Robolectric.buildActivity(ShipmentDeliveryAtTerminal.class, lcLeaveIntent).setup().get();
		// The refusal shows the failure layout and hides the please-wait layout.
		lcApp.waitFor("the refusal", () -> lcScreen.findViewById(R.id.omexFailedLinearLayout).getVisibility() == View.VISIBLE, 20000);
		assertEquals(View.GONE, lcScreen.findViewById(R.id.omexPleaseWaitLinearLayout).getVisibility());
		lcScreen.findViewById(R.id.btnOmexFailedOK).performClick();
		assertTrue(lcScreen.isFinishing());
		// The refused delivery leaves the shipment picked up at the server.
		assertEquals("Picked up", server.shipmentStatus(held("3001").id));
	}

	@Test
	public void printAsksForTheBluetoothPermissionFirstAndReportsADocumentTheServerLacks()
	{
		// The order has no packages, which affects what Print offers later.
		server.addShipment("3101", "Quay Stores", "Portville", "Hill Farm", "Hillcrest", Data.ACCEPTED);
		server.setSetting("InternetBaseAddress", "http://127.0.0.1:" + server.getPort() + "/web/");
		AppDriver lcApp = loggedOn();
		waitForRow(lcApp, 2, "3101", true);
		android.content.SharedPreferences lcPreferences = PreferenceManager.getDefaultSharedPreferences(lcApp.view);
		lcPreferences.edit().putString("bluetoothPrinter", PRINTER).commit();

		choose(lcApp, longPress(lcApp, 2, "3101"), lcApp.view.getString(R.string.print));
		// With a printer set but BLUETOOTH_CONNECT not granted, Print requests the permission
		// first.
		assertEquals(Manifest.permission.BLUETOOTH_CONNECT, shadowOf(lcApp.view).getLastRequestedPermission().requestedPermissions[0]);
		// Discards whatever start the permission request left, so it cannot be mistaken for a
		// document start below.
		shadowOf(lcApp.view).getNextStartedActivity();
		// No failure is reported while the permission is pending.
		assertEquals(null, ShadowToast.getLatestToast());

		// without a printer and without packages the freight bill is fetched at once; the server has none for the order
		lcPreferences.edit().remove("bluetoothPrinter").commit();
		choose(lcApp, longPress(lcApp, 2, "3101"), lcApp.view.getString(R.string.print));
		// A downloading dialog shows while the freight bill is fetched.
		assertEquals(lcApp.view.getString(R.string.downloading), AppDriver.title((android.app.AlertDialog) ShadowDialog.getLatestDialog()).toString());
		// The server has no document for the order, so the app reports that printing failed and
		// opens nothing.
		lcApp.waitFor("the failure", () -> lcApp.view.getString(R.string.failed_to_print).equals(ShadowToast.getTextOfLatestToast()), 20000);
		assertEquals(null, shadowOf(lcApp.view).peekNextStartedActivity());
	}

	@Test
	public void giveAwayTheServerRefusesKeepsTheChooserOpenForAnotherTry()
	{
		Row lcShipment = server.addShipment("3301", "Quay Stores", "Portville", "Hill Farm", "Hillcrest", Data.ACCEPTED, "PKG330101");
		AppDriver lcApp = loggedOn();
		waitForRow(lcApp, 2, "3301", true);
		choose(lcApp, longPress(lcApp, 2, "3301"), lcApp.view.getString(R.string.give_away));
		Dialog lcChooser = ShadowDialog.getLatestDialog();
		choose(lcApp, lcChooser, "Cora");

		// Cora is made inactive at the server after the chooser listed her: the server refuses her
		server.change(Row.RESOURCE, 2, Data.RES_Active, false);
		// The finally block reactivates the driver even if an assertion fails, since the server is
		// shared with the later tests.
		try
		{
			lcChooser.findViewById(R.id.btnChooseOk).performClick();
			// Waits until the latest alert is a new dialog rather than the chooser itself.
			lcApp.waitFor("the refusal", () -> AppDriver.alert() != lcChooser, 20000);
			assertEquals(lcApp.view.getString(R.string.assignment_failed), AppDriver.title(AppDriver.alert()).toString());
			AppDriver.alert().getButton(android.app.AlertDialog.BUTTON_NEUTRAL).performClick();
			assertTrue(lcChooser.isShowing());
			// After the refusal is acknowledged, the chooser is shown and enabled again, and the
			// shipment still belongs to resource 1.
			assertTrue(lcChooser.findViewById(R.id.btnChooseOk).isEnabled() && lcChooser.findViewById(R.id.listview).isEnabled());
			assertEquals(1, held(lcShipment.id).get(Data.SHI_RES_Id));
		}
		finally
		{
			server.change(Row.RESOURCE, 2, Data.RES_Active, true);
		}

		// The same chooser is used for the retry, which now succeeds.
		lcChooser.findViewById(R.id.btnChooseOk).performClick();
		waitForRow(lcApp, 2, "3301", false);
		assertEquals(2, held(lcShipment.id).get(Data.SHI_RES_Id));
		assertTrue(!lcChooser.isShowing());
	}

	@Test
	public void fromTheDetailMenuLeaveAtTerminalAndAddPackagesByScanningGoOnFromTheirScreens()
	{
		server.setSetting("AddPackageByScanningPermission", "true");
		Row lcLeft = server.addShipment("3201", "Quay Stores", "Portville", "Hill Farm", "Hillcrest", Data.PICKED_UP, "PKG320101");
		Row lcAdded = server.addShipment("3202", "Quay Stores", "Portville", "Hill Farm", "Hillcrest", Data.ACCEPTED, "PKG320201");
		AppDriver lcApp = loggedOn();
		waitForRow(lcApp, 2, "3201", true);
		waitForRow(lcApp, 2, "3202", true);

		// the detail screen starts the terminal delivery itself
		ShipmentDetailViewPager lcDetail = openDetail(lcApp, "3201");
		menu(lcApp, lcDetail, R.string.leave_at_terminal);
		Dialog lcChooser = ShadowDialog.getLatestDialog();
		choose(lcApp, lcChooser, "Central terminal");
		lcChooser.findViewById(R.id.btnChooseOk).performClick();
		lcApp.idle();
		// Here the detail screen, not the main view, starts the terminal delivery, so its shadow
		// holds the start.
		Intent lcLeave = shadowOf(lcDetail).getNextStartedActivity();
		assertEquals(ShipmentDeliveryAtTerminal.class.getName(), lcLeave.getComponent().getClassName());
		// Built directly rather than with open, so no returned follows; the screen finishes itself
		// once the server accepts.
		Activity lcScreen = Robolectric.buildActivity(ShipmentDeliveryAtTerminal.class, lcLeave).setup().get();
		lcApp.waitFor("the terminal delivery", lcScreen::isFinishing, 20000);
		waitForRow(lcApp, 2, "3201", false);
		assertEquals(Boolean.TRUE, held(lcLeft.id).get(Data.SAS_Revoked));
		// Back finishes the detail screen, and returned delivers its result to the main view.
		lcDetail.onBackPressed();
		returned(lcApp, lcDetail);

		// the detail screen hands the shipment back to the list, which starts the scan in add-package mode
		ShipmentDetailViewPager lcDetail2 = openDetail(lcApp, "3202");
		// The detail screen finishes with the request, and returned hands it to the list, which
		// starts the scan in add-package mode.
		menu(lcApp, lcDetail2, R.string.add_package_by_scanning);
		returned(lcApp, lcDetail2);
		ScannerListFragment lcScan = (ScannerListFragment) lcApp.tabs().getActiveFragment(4);
		lcApp.waitFor("the add-package scan", lcScan::isInAddPackageToShipmentMode, 10000);
		EditText lcInput = lcScan.getView().findViewById(R.id.scan_input_edittext);
		lcInput.setText("NEW320202");
		lcInput.onEditorAction(EditorInfo.IME_ACTION_DONE);
		lcApp.waitFor("NEW320202 listed", () -> AppDriver.texts(lcScan.getView()).contains("NEW320202"), 10000);
		lcScan.getView().findViewById(R.id.endscanbtn).performClick();
		// The original package plus the one scanned code make two packages.
		lcApp.waitFor("the package at the server", () -> held(lcAdded.id).children(Row.SHIPMENT_PACKAGE).size() == 2, 30000);
	}

	@Test
	public void fromTheDetailMenuDamagesAndLooseItemsReachTheServer()
	{
		server.setSetting("LooseItemsPermission", "true");
		server.add(new Row(DEFAULT_DAMAGE_TYPE).set(DDT_Name, "Scratched").set(DDT_Active, true).set(DDT_AvailableInMobileDevice, true));
		server.add(new Row(LOOSE_ITEM_TYPE).set(LIT_Name, "Roll cage").set(LIT_Active, true));
		server.addShipment("3401", "Quay Stores", "Portville", "Hill Farm", "Hillcrest", Data.ACCEPTED, "PKG340101");
		AppDriver lcApp = loggedOn();
		waitForRow(lcApp, 2, "3401", true);
		ShipmentDetailViewPager lcDetail = openDetail(lcApp, "3401");

		menu(lcApp, lcDetail, R.string.damages);
		// Opened from the detail screen, so the detail screen receives the list's result.
		ListActivity lcDamages = open(lcApp, lcDetail, ChangeableItemsList.class);
		lcDamages.findViewById(R.id.tvAddNew).performClick();
		ListActivity lcDamage = open(lcApp, lcDamages, DamagePropertiesSubList.class);
		tapRow(lcApp, lcDamage.getListView(), lcApp.view.getString(R.string.type));
		choose(lcApp, ShadowDialog.getLatestDialog(), "Scratched");
		tapRow(lcApp, lcDamage.getListView(), lcApp.view.getString(R.string.comment));
		enter(lcApp, "Torn wrap");
		lcDamage.findViewById(R.id.btnSave).performClick();
		returned(lcApp, lcDamage);
		lcDamages.findViewById(R.id.btnBack).performClick();
		returned(lcApp, lcDamages);
		lcApp.waitFor("the damage at the server", () -> damageSent("Torn wrap") != null, 30000);

		menu(lcApp, lcDetail, R.string.loose_items);
		ListActivity lcItems = open(lcApp, lcDetail, ChangeableItemsList.class);
		lcItems.findViewById(R.id.tvAddNew).performClick();
		ListActivity lcItem = open(lcApp, lcItems, LooseItemPropertiesSubList.class);
		tapRow(lcApp, lcItem.getListView(), lcApp.view.getString(R.string.type));
		choose(lcApp, ShadowDialog.getLatestDialog(), "Roll cage");
		tapRow(lcApp, lcItem.getListView(), lcApp.view.getString(R.string.startingquantity));
		enter(lcApp, "4");
		lcItem.findViewById(R.id.btnSave).performClick();
		returned(lcApp, lcItem);
		lcItems.findViewById(R.id.btnBack).performClick();
		returned(lcApp, lcItems);
		// The ending quantity is never entered, so it reads back as null and the item renders as
		// "4/null".
		lcApp.waitFor("the loose item at the server", () -> looseItemsSent().contains("4/null"), 30000);
	}

	// Tables and columns the stand-in's Row and Data do not name: SyncBase.Table and the PropertyNumber ordinals.
	private static final int DEFAULT_DAMAGE_TYPE = 3, SHIPMENT_DAMAGE = 18, LOOSE_ITEM = 45, LOOSE_ITEM_TYPE = 46;
	/**
	 * Column numbers passed to Row.set and Row.get for the table they are used with: DDT_ columns
	 * for DEFAULT_DAMAGE_TYPE rows, SDA_ for SHIPMENT_DAMAGE, LIT_ for LOOSE_ITEM_TYPE and DLB_
	 * for LOOSE_ITEM.
	 */
	private static final int DDT_Name = 1, DDT_Active = 5, DDT_AvailableInMobileDevice = 11;
	private static final int SDA_SHI_Id = 1, SDA_DDT_Id = 4, SDA_Comment = 9, SDA_ExternalId = 10, SDA_Active = 13,
			SDA_DDT_AvailableInMobile = 18;
	private static final int LIT_Name = 3, LIT_Active = 4;
	private static final int DLB_StartingQuantity = 4, DLB_EndingQuantity = 5;

	/**
	 * Returns the first damage row the app sent whose comment matches, or null while none has
	 * arrived, which the callers poll for.
	 */
	private static Row damageSent(String comment)
	{
		for (Row lcRow : server.received(SHIPMENT_DAMAGE))
			if (comment.equals(lcRow.get(SDA_Comment)))
				return lcRow;
		return null;
	}

	/** Start/end quantities of the loose items the app sent. */
	private static java.util.List<String> looseItemsSent()
	{
		// One "start/end" string per loose item row received; a quantity that is not set prints as
		// "null".
		java.util.List<String> lcSent = new java.util.ArrayList<>();
		for (Row lcRow : server.received(LOOSE_ITEM))
			lcSent.add(lcRow.get(DLB_StartingQuantity) + "/" + lcRow.get(DLB_EndingQuantity));
		return lcSent;
	}

	/**
	 * Returns the first shipment held by the server with that freight bill, or null when there is
	 * none.
	 */
	private static Row heldOrder(String freightBill)
	{
		for (Row lcRow : server.held(Row.SHIPMENT))
			if (freightBill.equals(lcRow.get(Data.SHI_FreightBill)))
				return lcRow;
		return null;
	}

	/** The texts of each row a list shows. */
	private static java.util.List<String> rowTexts(ListView list)
	{
		// getView with no view to reuse builds every row, including rows that would be off screen,
		// without laying out the list.
		java.util.List<String> lcRows = new java.util.ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			lcRows.add(AppDriver.texts(list.getAdapter().getView(i, null, list)));
		return lcRows;
	}

	/** The first texts of the rows a list shows. */
	private static java.util.List<String> rowNames(ListView list)
	{
		java.util.List<String> lcNames = new java.util.ArrayList<>();
		for (String lcRow : rowTexts(list))
			lcNames.add(lcRow.split(" \\| ")[0]);
		return lcNames;
	}

	/** Taps the row of a list whose first text is the name. */
	private static void tapRow(AppDriver app, ListView list, String name)
	{
		// Takes the first row whose name equals the text exactly; the assertion shows the names
		// when it is missing.
		int lcPosition = rowNames(list).indexOf(name);
		assertTrue(name + " in " + rowNames(list), lcPosition >= 0);
		list.performItemClick(list.getAdapter().getView(lcPosition, null, list), lcPosition, list.getAdapter().getItemId(lcPosition));
		app.idle();
	}

	/** Types the text into the field of the open dialog and presses its positive button. */
	private static void enter(AppDriver app, String text)
	{
		// Acts on the latest alert dialog, so the row tap before it must have opened the input
		// dialog.
		android.app.AlertDialog lcDialog = AppDriver.alert();
		EditText lcField = field(lcDialog.getWindow().getDecorView());
		lcField.setText(text);
		lcDialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		app.idle();
	}

	private static EditText field(View view)
	{
		// Searches depth first and returns the first EditText found, or null when the tree has
		// none.
		if (view instanceof EditText)
			return (EditText) view;
		if (view instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
			{
				EditText lcField = field(((android.view.ViewGroup) view).getChildAt(i));
				if (lcField != null)
					return lcField;
			}
		return null;
	}

	/**
	 * Stored under the `bluetoothPrinter` preference, and used by printed to find the socket the
	 * app writes to.
	 */
	private static final String PRINTER = "00:11:22:33:44:55";

	/** What reached the printer: the bytes written to the Bluetooth socket of the printer's address, up to PRINT. */
	private static String printed(AppDriver app) throws Exception
	{
		// Creates a socket for the printer's address and the given service UUID; the bytes written
		// to it are read through the shadow's output sink.
		BluetoothSocket lcSocket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(PRINTER)
				.createRfcommSocketToServiceRecord(java.util.UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
		java.io.InputStream lcSink = shadowOf(lcSocket).getOutputStreamSink();
		java.io.ByteArrayOutputStream lcBytes = new java.io.ByteArrayOutputStream();
		app.waitFor("the label", () ->
		{
			try
			{
				// Drains what is available on each poll into lcBytes, so the label builds up
				// across polls.
				while (lcSink.available() > 0)
					lcBytes.write(lcSink.read());
			}
			catch (java.io.IOException e)
			{
				// The lambda cannot throw checked exceptions, so a read failure is rethrown as an
				// AssertionError and fails the test.
				throw new AssertionError(e);
			}
			// The wait ends once the text ends with the PRINT line, which `printed` treats as the
			// end of the label.
			return lcBytes.toString(StandardCharsets.ISO_8859_1).endsWith("PRINT\r\n");
		}, 20000);
		return lcBytes.toString(StandardCharsets.ISO_8859_1);
	}

	/**
	 * Finds a shipment by its order id, such as "3001", or returns null when the server holds
	 * none.
	 */
	private static Row held(String orderId)
	{
		for (Row lcRow : server.held(Row.SHIPMENT))
			if (orderId.equals(lcRow.get(Data.SHI_OrderId)))
				return lcRow;
		return null;
	}

	/**
	 * Finds a shipment by the row id the server assigned, or returns null when there is none.
	 */
	private static Row held(int shipmentId)
	{
		for (Row lcRow : server.held(Row.SHIPMENT))
			if (lcRow.id == shipmentId)
				return lcRow;
		return null;
	}
}
