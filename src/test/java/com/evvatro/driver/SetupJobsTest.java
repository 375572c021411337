/*
 * Robolectric tests that drive MainView through AppDriver against a local test server, covering
 * connection setup (configuration screen, QR code, XML file, deep link), logon, self-signed
 * certificates, the GPS prompt, choosing a vehicle or driver, forced update, logout, working
 * times, preferences and the popup menu. Each test starts the app through the start or loggedOn
 * helpers, acts on views and dialogs, and checks results in three places: what the server
 * received, what the screens show, and what the app wrote to the "Connection" and "Credentials"
 * preference files. Dialogs are found by a view id only they contain, and menus are walked by
 * title, submenus included. Most tests share the inherited server field, and those that change its
 * settings set them back afterwards. Tests that must stop the server run their own instance
 * instead.
 */
package com.evvatro.driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.evvatro.driver.syncdata.ResourceStatusLog;
import com.evvatro.driver.utility.CertTrust;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLHandshakeException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import standin.Data;
import standin.Row;
import standin.StandInServer;

/** The set-up jobs and the popup menu, each run from MainView against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SetupJobsTest extends JobsTest
{
    /** Shipment.PropertyNumber.SHI_Locked. */
    private static final int SHI_Locked = 60;

    // ---- the connection

    @Test
    public void firstStartOpensTheConfigurationWhereTheConnectionIsTypedInThenTheLoginFollows()
    {
        // start(null) keeps the stored connection; with nothing stored, MainView first asks for
        // ConfigurationActivity for a result, and that request is the one read next.
        AppDriver lcApp = start(null);
        ShadowActivity.IntentForResult lcRequest = shadowOf(lcApp.view).getNextStartedActivityForResult();
        assertEquals(ConfigurationActivity.class.getName(), lcRequest.intent.getComponent().getClassName());
        // The configuration screen is built from the exact intent MainView sent, so it sees the
        // same extras; edit_settings being visible marks the editable mode, which the logo test
        // shows hidden.
        ActivityController<ConfigurationActivity> lcConfiguration = Robolectric.buildActivity(ConfigurationActivity.class, lcRequest.intent).setup();
        ConfigurationActivity lcScreen = lcConfiguration.get();
        assertEquals(View.VISIBLE, lcScreen.findViewById(R.id.edit_settings).getVisibility());

        // OK with no server stored is refused
        lcScreen.findViewById(R.id.btnOk).performClick();
        // With no server stored, OK only shows a toast and the screen must stay open.
        assertEquals(lcScreen.getString(R.string.no_server_or_port_specified), ShadowToast.getTextOfLatestToast());
        assertFalse(lcScreen.isFinishing());

        // The edit button starts EditSettings; the test builds that activity from the screen's
        // next started intent.
        lcScreen.findViewById(R.id.edit_settings).performClick();
        EditSettings lcEditor = Robolectric.buildActivity(EditSettings.class, shadowOf(lcScreen).getNextStartedActivity()).setup().get();
        ((EditText) lcEditor.findViewById(R.id.etServer)).setText("127.0.0.1");
        ((EditText) lcEditor.findViewById(R.id.etPort)).setText(String.valueOf(server.getPort()));
        // Choosing the https radio button before saving is what makes the stored Https flag true,
        // checked just below.
        lcEditor.findViewById(R.id.rbHttps).performClick();
        lcEditor.findViewById(R.id.btnEditSave).performClick();
        assertTrue(lcEditor.isFinishing());
        assertTrue(connection().getBoolean("Https", false));

        // Edited again, back to http; the configuration screen shows what was stored
        lcEditor = Robolectric.buildActivity(EditSettings.class).setup().get();
        // A freshly built editor reads the stored connection back, so the https button comes up
        // already checked.
        assertTrue(((android.widget.RadioButton) lcEditor.findViewById(R.id.rbHttps)).isChecked());
        lcEditor.findViewById(R.id.rbHttp).performClick();
        lcEditor.findViewById(R.id.btnEditSave).performClick();
        // Pausing and resuming makes the configuration screen refresh its text views from storage;
        // the port view then reads the port followed by the scheme label in brackets.
        lcConfiguration.pause().resume();
        assertEquals("127.0.0.1", AppDriver.text(lcScreen.findViewById(R.id.serverTv)));
        assertEquals(server.getPort() + " (" + lcScreen.getString(R.string.http) + ")", AppDriver.text(lcScreen.findViewById(R.id.portTv)));

        lcScreen.findViewById(R.id.btnOk).performClick();
        assertTrue(lcScreen.isFinishing());
        // returnResult hands the configuration screen's result to MainView, which then shows the
        // login dialog that logon fills in.
        lcApp.returnResult(lcApp.view, lcScreen);
        lcApp.logon("driver", "driver");
        // waitFor polls until the condition holds or 30000 ms pass.
        lcApp.waitFor("the tabs", lcApp::hasTabs, 30000);
    }

    /**
     * The QR route stores a connection only when the code's path carries both a server and a port.
     */
    @Test
    public void aScannedQrCodeSetsTheConnection()
    {
        AppDriver lcApp = start(null);
        // startedForResult gives the activity MainView started for a result, here the
        // configuration screen.
        ConfigurationActivity lcScreen = lcApp.startedForResult();

        // A code without a port stores nothing
        scanQr(lcScreen, "https://setup.example/server/127.0.0.1/https/false");
        // The empty default means no server was stored at all by the portless code.
        assertEquals("", connection().getString("Server", ""));

        Intent lcScanner = scanQr(lcScreen, "https://setup.example/server/127.0.0.1/port/" + server.getPort() + "/https/false");
        assertEquals(BarcodeScannerActivity.class.getName(), lcScanner.getComponent().getClassName());
        // The scanner intent asks for QR codes only, passed as the format's ordinal in the
        // "barcodeFormats" list.
        assertEquals(BarcodeFormat.QR_CODE.ordinal(), (int) lcScanner.getIntegerArrayListExtra("barcodeFormats").get(0));
        assertEquals("127.0.0.1", AppDriver.text(lcScreen.findViewById(R.id.serverTv)));
        // Straight after a scan the port view shows the bare port, with no scheme label.
        assertEquals(String.valueOf(server.getPort()), AppDriver.text(lcScreen.findViewById(R.id.portTv)));

        lcScreen.findViewById(R.id.btnOk).performClick();
        lcApp.returnResult(lcApp.view, lcScreen);
        lcApp.logon("driver", "driver");
        lcApp.waitFor("the tabs", lcApp::hasTabs, 30000);
    }

    /**
     * The file route needs a path tag; with it, server, port, https and path are all stored from
     * the XML.
     */
    @Test
    public void anXmlFileChosenInThePickerSetsTheConnection()
    {
        AppDriver lcApp = start(null);
        ConfigurationActivity lcScreen = lcApp.startedForResult();

        // A file without a path tag stores nothing
        pickFile(lcScreen, "<server>127.0.0.1</server><port>9</port><https>false</https>");
        // The port stays unstored even though the first file had a port tag, since that file
        // lacked a path.
        assertEquals("", connection().getString("Port", ""));

        pickFile(lcScreen, "<connection>\n<server>127.0.0.1</server>\n<port>" + server.getPort()
                + "</port>\n<https>true</https>\n<path>hub</path>\n</connection>");
        assertEquals("127.0.0.1", connection().getString("Server", null));
        assertEquals(String.valueOf(server.getPort()), connection().getString("Port", null));
        // The text "true" in the https tag is stored as the boolean true.
        assertTrue(connection().getBoolean("Https", false));
        assertEquals("hub", connection().getString("Path", null));
        lcScreen.findViewById(R.id.btnOk).performClick();
        lcApp.returnResult(lcApp.view, lcScreen);
        // After OK the login dialog shows, found by its logon button.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btnLogon));
    }

    /**
     * A deep link asks before replacing the connection; accepting it also wipes the credentials
     * and closes the app.
     */
    @Test
    public void aDeepLinkAsksThenStoresTheNewConnectionAndCloses()
    {
        AppDriver lcApp = start("");
        Uri lcLink = Uri.parse("https://deeplink.example/server/10.0.0.7/port/8123/https/true/path/hub");

        // Cancel keeps the stored connection and goes on to the login
        openLink(lcApp, lcLink);
        // The question shows the full link text as its message.
        assertEquals(lcLink.toString(), shadowOf(AppDriver.alert()).getMessage().toString());
        AppDriver.alert().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        lcApp.idle();
        // Cancel leaves the server that start("") stored.
        assertEquals("127.0.0.1", connection().getString("Server", null));

        // A planted session GUID lets the accept path show that credentials are cleared.
        credentials().edit().putString("ACD_Guid", "remembered").commit();
        openLink(lcApp, lcLink);
        AppDriver.alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        lcApp.idle();
        // Accepting shows a second alert with the new-settings message before anything closes.
        assertEquals(lcApp.view.getString(R.string.new_settings_message), shadowOf(AppDriver.alert()).getMessage().toString());
        assertEquals("10.0.0.7", connection().getString("Server", null));
        assertEquals("8123", connection().getString("Port", null));
        assertTrue(connection().getBoolean("Https", false));
        assertEquals("hub", connection().getString("Path", null));
        assertNull(credentials().getString("ACD_Guid", null));
        // The neutral button of that second alert finishes MainView, so the next start uses the
        // new connection.
        AppDriver.alert().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        lcApp.idle();
        assertTrue(lcApp.view.isFinishing());
    }

    /**
     * Opened from the logo after logon, the configuration is view only.
     */
    @Test
    public void theLogoOpensTheConfigurationToViewOnly()
    {
        AppDriver lcApp = loggedOn();
        lcApp.view.findViewById(R.id.actionbar_home_logo).performClick();
        Intent lcIntent = shadowOf(lcApp.view).getNextStartedActivityForResult().intent;
        ConfigurationActivity lcScreen = Robolectric.buildActivity(ConfigurationActivity.class, lcIntent).setup().get();
        // The QR, search and edit buttons are all hidden, so nothing can be changed from here.
        assertEquals(View.GONE, lcScreen.findViewById(R.id.qrButton).getVisibility());
        assertEquals(View.GONE, lcScreen.findViewById(R.id.searchButton).getVisibility());
        assertEquals(View.GONE, lcScreen.findViewById(R.id.edit_settings).getVisibility());
        assertEquals(String.valueOf(server.getPort()) + " (" + lcScreen.getString(R.string.http) + ")",
                AppDriver.text(lcScreen.findViewById(R.id.portTv)));
    }

    // ---- log on

    @Test
    public void aRememberedLogonLogsOnAgainWithItsGuid()
    {
        // Checking remember before logon is what makes the app keep the session GUID afterwards.
        AppDriver lcApp = start("");
        Dialog lcLogin = ShadowDialog.getLatestDialog();
        ((android.widget.CheckBox) lcLogin.findViewById(R.id.remember)).setChecked(true);
        lcApp.logon("driver", "driver");
        lcApp.waitFor("the tabs", lcApp::hasTabs, 30000);
        String lcGuid = credentials().getString("ACD_Guid", null);
        // A remembered logon must leave a GUID in the credentials file.
        assertNotNull(lcGuid);

        // After MainView is destroyed, start(null) reaches the tabs with no login typed, and the
        // GUID is unchanged, so the same session is used again.
        restart(lcApp);
        AppDriver lcAgain = start(null);
        lcAgain.waitFor("the tabs", lcAgain::hasTabs, 30000);
        assertEquals(lcGuid, credentials().getString("ACD_Guid", null));
    }

    /**
     * A remembered GUID the server does not know is cleared, the app closes, and the next start
     * asks for the login.
     */
    @Test
    public void aStoredGuidTheServerRejectsIsClearedAndTheNextStartAsksForTheLogin()
    {
        // Seeds a remembered logon whose GUID the server never issued.
        credentials().edit().putString("ACD_Guid", "unknown-session").putString("Username", "driver")
                .putString("Password", "driver").putBoolean("RememberLogin", true).commit();
        AppDriver lcApp = start("");
        lcApp.waitFor("the stored guid cleared", () -> credentials().getString("ACD_Guid", null) == null, 30000);
        // The app finishes itself instead of showing the tabs.
        lcApp.waitFor("the app to close", lcApp.view::isFinishing, 30000);
        assertFalse(lcApp.hasTabs());

        // Started again, it asks for the login, with the remembered user name
        restart(lcApp);
        start(null);
        // The login dialog comes back prefilled with the remembered user name.
        assertEquals("driver", ((EditText) loginDialog().findViewById(R.id.username)).getText().toString());
    }

    // ---- a self-signed certificate

    @Test
    public void theServersSelfSignedCertificateIsTrustedOnlyWhenTheUserSaysSo() throws Exception
    {
        // startTls opens a TLS listener with the keystore and its password "standin", and returns
        // its port.
        int lcTlsPort = server.startTls(selfSignedKeystore(), "standin");
        // Points the stored connection at that listener over https with path "signalr".
        connection().edit().putString("Server", "127.0.0.1").putString("Port", String.valueOf(lcTlsPort))
                .putBoolean("Https", true).putString("Path", "signalr").commit();
        AppDriver lcApp = start(null);

        // Cancel goes back to the login
        lcApp.logon("driver", "driver");
        lcApp.waitFor("the trust prompt", () -> certPrompt() != null, 30000);
        // The trust prompt names the host whose certificate it shows.
        assertTrue(AppDriver.text(certPrompt().findViewById(R.id.tvCertMessage)).contains("127.0.0.1"));
        certPrompt().findViewById(R.id.btnCertCancel).performClick();
        // Declining the certificate leads back to the login dialog, with no tabs.
        lcApp.waitFor("the login", () -> loginDialog() != null, 30000);
        assertFalse(lcApp.hasTabs());
        // The declined service's server proxy stops on a thread of its own, which may still prompt; the next logon waits for it.
        lcApp.waitFor("the declined proxy stopped", () -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> "Shutdown server proxy".equals(t.getName())), 30000);

        ((EditText) loginDialog().findViewById(R.id.username)).setText("driver");
        ((EditText) loginDialog().findViewById(R.id.password)).setText("driver");
        // The second logon prompts again, so declining was not remembered.
        loginDialog().findViewById(R.id.btnLogon).performClick();
        lcApp.waitFor("the trust prompt", () -> certPrompt() != null, 30000);
        // Trusting the certificate lets the logon finish and the lists load.
        certPrompt().findViewById(R.id.btnCertTrust).performClick();
        lcApp.waitFor("the tabs", lcApp::hasTabs, 30000);
        lcApp.waitFor("the lists", () -> lcApp.rows(1).size() > 0, 30000);

        // Another certificate for the trusted host, as a party in between would present, is refused
        String lcOther = "https://127.0.0.1:" + server.startTls(selfSignedKeystore(), "standin") + "/signalr";
        OkHttpClient.Builder lcClient = new OkHttpClient.Builder();
        // CertTrust.configure sets up the OkHttp builder for that URL; the handshake is expected
        // to fail, showing that trust follows the certificate seen, not the host alone.
        CertTrust.configure(lcClient, lcOther);
        assertThrows(SSLHandshakeException.class, () -> lcClient.build().newCall(new Request.Builder().url(lcOther).build()).execute());
    }

    // ---- GPS off

    @Test
    public void withGpsOffTheAppAsksBeforeStartingAndNoStartsAnyway()
    {
        AppDriver lcApp = start("");
        // GPS is switched off on the shadow LocationManager before logon, so the app must ask
        // first.
        shadowOf((LocationManager) lcApp.view.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        lcApp.logon("driver", "driver");
        assertEquals(lcApp.view.getString(R.string.gps_disabled_would_you_like_to_enable_it), shadowOf(AppDriver.alert()).getMessage().toString());

        // Yes opens the location settings; back from them with GPS still off, the question comes again
        AppDriver.alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        lcApp.idle();
        // The Yes button asks for the system's location settings for a result.
        ShadowActivity.IntentForResult lcSettings = shadowOf(lcApp.view).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, lcSettings.intent.getAction());
        // Returning canceled with GPS still off brings the same question back.
        shadowOf(lcApp.view).receiveResult(lcSettings.intent, Activity.RESULT_CANCELED, null);
        lcApp.idle();
        assertEquals(lcApp.view.getString(R.string.gps_disabled_would_you_like_to_enable_it), shadowOf(AppDriver.alert()).getMessage().toString());
        // No CommunicationService runs while the question is open.
        assertNull(lcApp.service(CommunicationService.class));

        // No goes on without GPS, and the logon still reaches the tabs.
        AppDriver.alert().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        lcApp.waitFor("the tabs", lcApp::hasTabs, 30000);
    }

    // ---- choose a vehicle or a driver

    @Test
    public void aLogonThatLeavesTheVehicleOpenAsksForOneAndStartsWorkWithIt()
    {
        // The first flag makes the server leave the choice open at logon; the second is false
        // here, giving the vehicle chooser, while true gives the driver chooser.
        server.setChooseAtLogon(true, false);
        try
        {
            AppDriver lcApp = start("");
            // Counts the status rows already received, so only rows sent after this logon are
            // searched.
            int lcSent = server.received(Row.RESOURCE_STATUS_LOG).size();
            lcApp.logon("driver", "driver");
            lcApp.waitFor("the vehicle chooser", () -> chooser() != null, 30000);
            assertEquals(lcApp.view.getString(R.string.choose_vehicle), AppDriver.text(chooser().findViewById(R.id.tvHeader)));
            // Both buttons stay disabled until a row is picked, so the chooser cannot be left
            // empty.
            assertFalse(chooser().findViewById(R.id.btnChooseCancel).isEnabled());
            assertFalse(chooser().findViewById(R.id.btnChooseOk).isEnabled());
            chooseRow(chooser(), "Van 2");
            chooser().findViewById(R.id.btnChooseOk).performClick();
            lcApp.waitFor("the tabs", lcApp::hasTabs, 30000);
            // Looks past the earlier rows for a StartWork status carrying vehicle id 2, the one
            // chosen.
            lcApp.waitFor("StartWork with the chosen vehicle", () -> server.received(Row.RESOURCE_STATUS_LOG).stream().skip(lcSent)
                    .anyMatch(r -> Integer.valueOf(2).equals(r.get(Data.RSL_VHC_Id))
                            && Integer.valueOf(ResourceStatusLog.RST_ResourceStatusType.StartWork.ordinal()).equals(r.get(Data.RSL_RST_Id))), 30000);
            // The chosen vehicle id is kept in the credentials file.
            assertEquals(2, credentials().getInt("VHC_Id", 0));
        }
        finally
        {
            // Reset in finally so later tests log on without a chooser even if this one fails.
            server.setChooseAtLogon(false, false);
        }
    }

    /**
     * With both flags set the server leaves the driver open, and the chosen driver's resource id
     * is stored.
     */
    @Test
    public void onAVehicleDeviceTheDriverIsChosen()
    {
        server.setChooseAtLogon(true, true);
        try
        {
            AppDriver lcApp = start("");
            lcApp.logon("driver", "driver");
            lcApp.waitFor("the driver chooser", () -> chooser() != null, 30000);
            assertEquals(lcApp.view.getString(R.string.choose_driver), AppDriver.text(chooser().findViewById(R.id.tvHeader)));
            chooseRow(chooser(), "Cora Colleague");
            chooser().findViewById(R.id.btnChooseOk).performClick();
            lcApp.waitFor("the tabs", lcApp::hasTabs, 30000);
            // The chosen driver row carries resource id 2, which the credentials file must hold.
            assertEquals(2, credentials().getInt("RES_Id", 0));
        }
        finally
        {
            server.setChooseAtLogon(false, false);
        }
    }

    // ---- forced update

    @Test
    public void aNewerTargetVersionForcesTheUpdate()
    {
        // A target version above the app's makes the logon end in an update prompt.
        server.setUpdateTargetVersion("9.0.0");
        try
        {
            AppDriver lcApp = start("");
            lcApp.logon("driver", "driver");
            lcApp.waitFor("the update prompt", () -> AppDriver.alert() != null
                    && lcApp.view.getString(R.string.update_required).equals(AppDriver.title(AppDriver.alert()).toString()), 30000);
            // The prompt cannot be dismissed, so the update is forced.
            assertFalse(shadowOf(AppDriver.alert()).isCancelable());
            AppDriver.alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            lcApp.idle();
            // The positive button opens a view intent for the Play Store package, whose data ends
            // with this app's package id.
            Intent lcMarket = shadowOf(lcApp.view).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, lcMarket.getAction());
            assertEquals("com.android.vending", lcMarket.getPackage());
            assertTrue(lcMarket.getData().toString().endsWith("id=" + lcApp.view.getPackageName()));
            // MainView finishes after sending the user to the store, and never shows the tabs.
            assertTrue(lcApp.view.isFinishing());
            assertFalse(lcApp.hasTabs());
        }
        finally
        {
            // Put back to the target version the other tests run with.
            server.setUpdateTargetVersion("2.0.3");
        }
    }

    // ---- log out

    @Test
    public void logoutFromTheMenuSendsEndWorkAndClearsTheCredentials()
    {
        AppDriver lcApp = loggedOn();
        // Rows sent before the logout are skipped when looking for EndWork.
        int lcSent = server.received(Row.RESOURCE_STATUS_LOG).size();
        choose(popup(lcApp), lcApp.view.getString(R.string.logout));
        lcApp.waitFor("the logout question", () -> AppDriver.alert() != null
                && lcApp.view.getString(R.string.logout_q).equals(AppDriver.title(AppDriver.alert()).toString()), 30000);
        // Confirming the question logs out: MainView closes, the GUID is cleared and EndWork
        // reaches the server.
        AppDriver.alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        lcApp.waitFor("the app to close", lcApp.view::isFinishing, 30000);
        assertNull(credentials().getString("ACD_Guid", null));
        lcApp.waitFor("EndWork at the server", () -> statusesSince(lcSent).contains(ResourceStatusLog.RST_ResourceStatusType.EndWork.ordinal()), 30000);
    }

    /**
     * The back key raises the same logout question, and cancelling it keeps the session.
     */
    @Test
    public void theBackKeyAsksBeforeLoggingOutAndCancelStaysLoggedOn()
    {
        AppDriver lcApp = loggedOn();
        // Back presses go through the dispatcher, as the system sends them.
        lcApp.view.getOnBackPressedDispatcher().onBackPressed();
        lcApp.waitFor("the logout question", () -> AppDriver.alert() != null
                && lcApp.view.getString(R.string.logout_q).equals(AppDriver.title(AppDriver.alert()).toString()), 30000);
        AppDriver.alert().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        lcApp.idle();
        assertFalse(lcApp.view.isFinishing());
        // The GUID survives because the cancelled question logged nothing out.
        assertNotNull(credentials().getString("ACD_Guid", null));
    }

    // ---- working times

    @Test
    public void workingTimesReachTheServerAndTheMenuOffersOnlyWhatFollows()
    {
        AppDriver lcApp = loggedOn();
        String lcWorkingTimes = lcApp.view.getString(R.string.working_times);
        // While working, the submenu offers starting a break or lunch, nothing else.
        assertEquals(List.of(lcApp.view.getString(R.string.start_break), lcApp.view.getString(R.string.start_lunch)),
                titles(item(popup(lcApp), lcWorkingTimes).getSubMenu()));

        int lcSent = server.received(Row.RESOURCE_STATUS_LOG).size();
        choose(popup(lcApp), lcApp.view.getString(R.string.start_break));
        lcApp.waitFor("StartBreak at the server", () -> statusesSince(lcSent).contains(ResourceStatusLog.RST_ResourceStatusType.StartBreak.ordinal()), 30000);
        // The action bar title colour shows the state: red for a break, green for working, blue
        // for lunch.
        lcApp.waitFor("the title in the break colour", () -> titleColour(lcApp) == lcApp.view.getColor(R.color.red), 30000);
        // During a break only ending it is offered.
        assertEquals(List.of(lcApp.view.getString(R.string.end_break)), titles(item(popup(lcApp), lcWorkingTimes).getSubMenu()));

        choose(popup(lcApp), lcApp.view.getString(R.string.end_break));
        lcApp.waitFor("EndBreak at the server", () -> statusesSince(lcSent).contains(ResourceStatusLog.RST_ResourceStatusType.EndBreak.ordinal()), 30000);
        lcApp.waitFor("the title in the working colour", () -> titleColour(lcApp) == lcApp.view.getColor(R.color.green), 30000);

        choose(popup(lcApp), lcApp.view.getString(R.string.start_lunch));
        lcApp.waitFor("StartLunch at the server", () -> statusesSince(lcSent).contains(ResourceStatusLog.RST_ResourceStatusType.StartLunch.ordinal()), 30000);
        lcApp.waitFor("the title in the lunch colour", () -> titleColour(lcApp) == lcApp.view.getColor(R.color.blue), 30000);
        // During lunch only ending lunch is offered.
        assertEquals(List.of(lcApp.view.getString(R.string.end_lunch)), titles(item(popup(lcApp), lcWorkingTimes).getSubMenu()));
    }

    // ---- preferences

    @Test
    public void preferencesAreStoredAndTakeEffect()
    {
        AppDriver lcApp = loggedOn();
        LocationManager lcLocation = (LocationManager) lcApp.view.getSystemService(Context.LOCATION_SERVICE);
        // By default a GPS listener is registered and a wake lock is held after logon.
        assertFalse(shadowOf(lcLocation).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        choose(popup(lcApp), lcApp.view.getString(R.string.preferences));
        SettingsActivity lcSettings = lcApp.startedForResult();
        // Each click flips one check box: GPS off, wake lock off, Bluetooth scanner on.
        lcSettings.findViewById(R.id.gpsCheckBox).performClick();
        lcSettings.findViewById(R.id.wakeLockCheckBox).performClick();
        lcSettings.findViewById(R.id.btscannerCheckBox).performClick();
        lcSettings.findViewById(R.id.btnBack).performClick();
        // Returning from the screen applies the choices at once, without a new logon.
        lcApp.returnResult(lcApp.view, lcSettings);

        assertTrue(shadowOf(lcLocation).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        // Util.getScanner now reports the Bluetooth scanner type.
        assertEquals(com.evvatro.driver.scanning.scanner.Scanner.ScannerType.BluetoothScanner, com.evvatro.driver.utility.Util.getScanner());

        // Opened again, the screen shows what was stored
        lcSettings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertFalse(((android.widget.CheckBox) lcSettings.findViewById(R.id.gpsCheckBox)).isChecked());
        assertTrue(((android.widget.CheckBox) lcSettings.findViewById(R.id.btscannerCheckBox)).isChecked());
    }

    /**
     * The hide-future and hide-locked preferences take matching shipments off the lists.
     */
    @Test
    public void hidingFutureAndLockedShipmentsTakesThemOffTheLists()
    {
        Row lcFuture = server.addShipment("2501", "Quay Stores", "Portville", "Hill Farm", "Hillcrest", Data.NEW, "PKG250101");
        // Moves the shipment date three days ahead: 3 * 86400000 ms is 259,200,000 ms.
        server.change(Row.SHIPMENT, lcFuture.id, Data.SHI_ShipmentDate, new java.util.Date(System.currentTimeMillis() + 3 * 86400000L));
        Row lcLocked = server.addShipment("2502", "Quay Stores", "Portville", "Hill Farm", "Hillcrest", Data.ACCEPTED, "PKG250201");
        // Sets the locked property, id SHI_Locked, to true on the second shipment.
        server.change(Row.SHIPMENT, lcLocked.id, SHI_Locked, true);
        AppDriver lcApp = loggedOn();
        // A NEW shipment lists on tab 1 and an ACCEPTED one on tab 2; both must show before the
        // filters go on.
        lcApp.waitFor("both listed", () -> String.join(";", lcApp.rows(1)).contains("2501") && String.join(";", lcApp.rows(2)).contains("2502"), 30000);

        choose(popup(lcApp), lcApp.view.getString(R.string.preferences));
        SettingsActivity lcSettings = lcApp.startedForResult();
        lcSettings.findViewById(R.id.futureCheckBox).performClick();
        lcSettings.findViewById(R.id.lockedCheckBox).performClick();
        lcSettings.findViewById(R.id.btnBack).performClick();
        lcApp.returnResult(lcApp.view, lcSettings);

        lcApp.waitFor("both hidden", () -> !String.join(";", lcApp.rows(1)).contains("2501") && !String.join(";", lcApp.rows(2)).contains("2502"), 30000);
        // Shipment 1002 remains on tab 2, so the list was filtered rather than emptied.
        assertTrue(String.join(";", lcApp.rows(2)).contains("1002"));
    }

    /**
     * Checks the row styling and that each of three setting dialogs stores its value only on Yes.
     */
    @Test
    public void theGpsBatteryLevelNotificationIntervalAndPrinterAreStoredFromTheirDialogs()
    {
        SharedPreferences lcPrefs = android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // The permission and one bonded device give the printer dialog an item to pick.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setBondedDevices(
                java.util.Set.of(org.robolectric.shadows.ShadowBluetoothDevice.newInstance("00:11:22:33:44:55")));
        SettingsActivity lcSettings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        // The three rows read like the check boxes' titles
        android.widget.TextView lcCheckBox = lcSettings.findViewById(R.id.gpsCheckBox);
        // The first child of each row is its title; it must match a check box's text size and
        // colour.
        for (int lcRow : new int[] { R.id.gpsLevelRelativeLayout, R.id.notificationRelativeLayout, R.id.btprinterRelativeLayout })
        {
            android.widget.TextView lcTitle = (android.widget.TextView) ((android.view.ViewGroup) lcSettings.findViewById(lcRow)).getChildAt(0);
            assertEquals(lcCheckBox.getTextSize(), lcTitle.getTextSize(), 0);
            // Colours are compared as hex strings so a failure reads clearly.
            assertEquals(Integer.toHexString(lcCheckBox.getCurrentTextColor()), Integer.toHexString(lcTitle.getCurrentTextColor()));
        }

        // No leaves the level as it was; Yes stores it
        lcSettings.findViewById(R.id.gpsLevelRelativeLayout).performClick();
        ((android.widget.SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.levelSeekBar)).setProgress(30);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnNo).performClick();
        // No discards the moved seek bar, leaving the preference at its 0 default.
        assertEquals(0, lcPrefs.getInt("gpsBatterLevel", 0));
        lcSettings.findViewById(R.id.gpsLevelRelativeLayout).performClick();
        ((android.widget.SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.levelSeekBar)).setProgress(30);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        assertEquals(30, lcPrefs.getInt("gpsBatterLevel", 0));

        lcSettings.findViewById(R.id.notificationRelativeLayout).performClick();
        ((android.widget.Spinner) ShadowDialog.getLatestDialog().findViewById(R.id.entitySpinner)).setSelection(1);
        ((android.widget.SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.timeSeekBar)).setProgress(5);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        assertEquals(SettingsActivity.Interval.Minutes.ordinal(), lcPrefs.getInt("notificationIntervalUnit", 0));
        assertEquals(5, lcPrefs.getInt("notificationInterval", 0));

        lcSettings.findViewById(R.id.btprinterRelativeLayout).performClick();
        // Item 0 is the one bonded device, and its address is stored as the printer.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        assertEquals("00:11:22:33:44:55", lcPrefs.getString("bluetoothPrinter", ""));
    }

    // ---- the popup menu

    @Test
    public void thePopupMenuFollowsTheServersPermissionsAndOrder()
    {
        // Tab 2 offers every item, in this order, under the server's default settings.
        AppDriver lcApp = loggedOn();
        assertEquals(List.of(lcApp.view.getString(R.string.create_new_order), lcApp.view.getString(R.string.sort),
                lcApp.view.getString(R.string.filter), lcApp.view.getString(R.string.working_times),
                lcApp.view.getString(R.string.set_status_to), lcApp.view.getString(R.string.preferences),
                lcApp.view.getString(R.string.logout)), titles(popup(lcApp, 2).getMenu()));
        // The New tab offers no "set status to" unless the server allows it
        assertFalse(titles(popup(lcApp, 1).getMenu()).contains(lcApp.view.getString(R.string.set_status_to)));

        // Turns off sort and preferences and moves exit and filter to the top by order 1 and 2.
        server.setSetting("SortPermission", "false");
        server.setSetting("PreferencesPermission", "false");
        server.setSetting("ExitOrder", "1");
        server.setSetting("FilterOrder", "2");
        // Seven items minus the two turned off leaves five once the settings reach the app.
        lcApp.waitFor("the settings", () -> titles(popup(lcApp, 2).getMenu()).size() == 5, 30000);
        assertEquals(List.of(lcApp.view.getString(R.string.logout), lcApp.view.getString(R.string.filter),
                lcApp.view.getString(R.string.create_new_order), lcApp.view.getString(R.string.working_times),
                lcApp.view.getString(R.string.set_status_to)), titles(popup(lcApp, 2).getMenu()));
        // Sets the four settings back after the check.
        server.setSetting("SortPermission", "true");
        server.setSetting("PreferencesPermission", "true");
        server.setSetting("ExitOrder", "99");
        server.setSetting("FilterOrder", "99");
    }

    // ---- the rules these jobs rest on

    @Test
    public void connectionSettingsNeedAServerAndANumericPortAndReplaceTheCredentials()
    {
        // start(null) brings up MainView so its static connection methods have an app to store
        // into.
        start(null);
        credentials().edit().putString("ACD_Guid", "session").putString("Username", "driver").commit();
        // Each URI lacks a usable server or numeric port: a word for the port, no server, a server
        // key with no value, a port key with no value.
        assertFalse(MainView.getConnectionProperties(Uri.parse("https://x.example/server/h1/port/http")));
        assertFalse(MainView.getConnectionProperties(Uri.parse("https://x.example/port/8080/https/true")));
        assertFalse(MainView.getConnectionProperties(Uri.parse("https://x.example/port/8080/server")));
        assertFalse(MainView.getConnectionProperties(Uri.parse("https://x.example/server/h1/port")));
        // An empty server is refused the same way.
        assertFalse(MainView.setConnectionProperties("", "8080", "true", ""));
        assertNull(connection().getString("Server", null));
        // A refused connection leaves the credentials as they were.
        assertEquals("session", credentials().getString("ACD_Guid", null));

        // Keys in any case, any order; https only for "true"
        assertTrue(MainView.getConnectionProperties(Uri.parse("https://x.example/PATH/api/Port/8080/SERVER/h1/https/yes")));
        assertEquals("h1", connection().getString("Server", null));
        assertEquals("8080", connection().getString("Port", null));
        assertEquals("api", connection().getString("Path", null));
        assertFalse(connection().getBoolean("Https", true));
        // An accepted connection empties the credentials file entirely.
        assertTrue(credentials().getAll().isEmpty());
        // "TRUE" in capitals counts as true.
        assertTrue(MainView.setConnectionProperties("h2", "443", "TRUE", ""));
        assertTrue(connection().getBoolean("Https", false));
    }

    /**
     * Logon starts nothing unless both user name and password are filled in.
     */
    @Test
    public void theLoginNeedsBothUserNameAndPassword()
    {
        AppDriver lcApp = start("");
        lcApp.logon("driver", "");
        assertNull(lcApp.service(CommunicationService.class));
        // The login dialog stays on screen after the refused attempt.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        lcApp.logon("", "driver");
        assertNull(lcApp.service(CommunicationService.class));
        // The refused attempts store no user name either.
        assertNull(credentials().getString("Username", null));
    }

    /**
     * When the logout sync cannot reach the server, a warning asks before logging out anyway.
     */
    @Test
    public void logoutWithChangesTheServerCannotTakeWarnsFirst() throws Exception
    {
        // Its own server instance on port 0, so it can be stopped without touching the shared one.
        StandInServer lcServer = new StandInServer();
        lcServer.start(0);
        AppDriver lcApp = new AppDriver(lcServer).pointAtServer("");
        lcApp.start();
        lcApp.logon("driver", "driver");
        lcApp.waitFor("the tabs", lcApp::hasTabs, 30000);
        lcServer.stop();

        choose(popup(lcApp), lcApp.view.getString(R.string.logout));
        // The warning, found by its Yes button, may take up to 60000 ms while the sync fails.
        lcApp.waitFor("the warning", () -> showing(R.id.btnYes) != null, 60000);
        // No keeps the app running and logged on.
        showing(R.id.btnYes).findViewById(R.id.btnNo).performClick();
        lcApp.idle();
        assertFalse(lcApp.view.isFinishing());

        choose(popup(lcApp), lcApp.view.getString(R.string.logout));
        lcApp.waitFor("the warning", () -> showing(R.id.btnYes) != null, 60000);
        // Yes logs out anyway: MainView closes and the GUID is cleared.
        showing(R.id.btnYes).findViewById(R.id.btnYes).performClick();
        lcApp.waitFor("the app to close", lcApp.view::isFinishing, 30000);
        assertNull(credentials().getString("ACD_Guid", null));
    }

    /**
     * A sync whose reply was lost is fetched again, and the rows it delivered are not sent a
     * second time.
     */
    @Test
    public void aLogoutSyncWhoseReplyWasLostFetchesItAgainAndSendsNothingTwice() throws Exception
    {
        StandInServer lcServer = new StandInServer();
        // Keeps the chosen port so the server can come back on the same one.
        int lcPort = lcServer.start(0);
        AppDriver lcApp = new AppDriver(lcServer).pointAtServer("");
        lcApp.start();
        lcApp.logon("driver", "driver");
        lcApp.waitFor("the tabs", lcApp::hasTabs, 30000);
        // A position made while the server can't be reached waits on the device.
        lcServer.stop();
        // A GPS fix with the current time is made while offline, so it is queued on the device.
        android.location.Location lcFix = new android.location.Location(LocationManager.GPS_PROVIDER);
        lcFix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) lcApp.view.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(lcFix);
        lcApp.idle();
        // The server returns on the same port before the logout.
        lcServer.start(lcPort);

        // The logout sync delivers it, but its reply is lost: the warning
        lcServer.loseNextSyncReply();
        choose(popup(lcApp), lcApp.view.getString(R.string.logout));
        lcApp.waitFor("the warning", () -> showing(R.id.btnYes) != null, 60000);
        showing(R.id.btnYes).findViewById(R.id.btnNo).performClick();
        lcApp.idle();
        // The position did arrive exactly once despite the warning.
        assertEquals(1, lcServer.received(Row.POSITION).size());

        // The next logout sync asks for the lost reply and then has nothing left to send
        choose(popup(lcApp), lcApp.view.getString(R.string.logout));
        // This time the normal logout question shows, so the sync succeeded; String.valueOf copes
        // with a missing title.
        lcApp.waitFor("the confirmation", () -> AppDriver.alert() != null
                && lcApp.view.getString(R.string.logout_q).equals(String.valueOf(AppDriver.title(AppDriver.alert()))), 60000);
        // Still one position row: the lost reply was fetched and nothing was sent twice.
        assertEquals(1, lcServer.received(Row.POSITION).size());
        lcServer.stop();
    }

    /**
     * An EndWork status coming from the server leaves only StartWork on offer, and without the
     * permission the submenu goes.
     */
    @Test
    public void afterEndWorkTheWorkingTimesOfferOnlyStartWork()
    {
        AppDriver lcApp = loggedOn();
        // Adds an outgoing EndWork status for resource 1 and vehicle 1 at the server, for the app
        // to pick up by sync.
        server.add(new Row(Row.RESOURCE_STATUS_LOG).set(Data.RSL_RES_Id, 1).set(Data.RSL_VHC_Id, 1)
                .set(Data.RSL_RST_Id, ResourceStatusLog.RST_ResourceStatusType.EndWork.ordinal()).set(Data.RSL_Outgoing, true)
                .set(Data.RSL_LogTime, new java.util.Date()));
        String lcWorkingTimes = lcApp.view.getString(R.string.working_times);
        lcApp.waitFor("only StartWork", () -> List.of(lcApp.view.getString(R.string.start_work))
                .equals(titles(item(popup(lcApp), lcWorkingTimes).getSubMenu())), 30000);
        // Grey is the title colour after end of work.
        lcApp.waitFor("the title in the end-of-work colour", () -> titleColour(lcApp) == lcApp.view.getColor(R.color.grey), 30000);

        // Without the permission the submenu is gone
        server.setSetting("WorkingTimesPermission", "false");
        // With the permission off the working-times item is gone, so item returns null.
        lcApp.waitFor("no working times", () -> item(popup(lcApp), lcWorkingTimes) == null, 30000);
        // The permission is set back for later tests.
        server.setSetting("WorkingTimesPermission", "true");
    }

    // ---- helpers

    /** Starts MainView as the launcher does, pointed at the stand-in server by this Path (null: as stored). */
    private AppDriver start(String path)
    {
        // A null path skips pointAtServer and leaves whatever connection is stored; any other
        // path, even "", points the app at the server first.
        AppDriver lcApp = new AppDriver(server);
        if (path != null)
            lcApp.pointAtServer(path);
        lcApp.start();
        return lcApp;
    }

    /**
     * Logs on and waits for both the tabs and a first row on tab 1, so tests start from loaded
     * lists.
     */
    private AppDriver loggedOn()
    {
        AppDriver lcApp = start("");
        lcApp.logon("driver", "driver");
        lcApp.waitFor("the tabs", lcApp::hasTabs, 30000);
        lcApp.waitFor("the lists", () -> lcApp.rows(1).size() > 0, 30000);
        return lcApp;
    }

    private static SharedPreferences connection()
    {
        // The app's private "Connection" preferences, read directly to see what it stored.
        return RuntimeEnvironment.getApplication().getSharedPreferences("Connection", Context.MODE_PRIVATE);
    }

    private static SharedPreferences credentials()
    {
        // The app's private "Credentials" preferences, holding the session GUID, user name and
        // chosen ids.
        return RuntimeEnvironment.getApplication().getSharedPreferences("Credentials", Context.MODE_PRIVATE);
    }

    /** Taps the QR button, lets the camera screen decode the text and hands its result back; returns its intent. */
    private static Intent scanQr(ConfigurationActivity screen, String text)
    {
        // The QR button asks for the scanner for a result; the test runs it and feeds its result
        // back.
        screen.findViewById(R.id.qrButton).performClick();
        ShadowActivity.IntentForResult lcRequest = shadowOf(screen).getNextStartedActivityForResult();
        BarcodeScannerActivity lcScanner = Robolectric.buildActivity(BarcodeScannerActivity.class, lcRequest.intent).setup().get();
        lcScanner.handleResult(new Result(text, null, null, BarcodeFormat.QR_CODE));
        // The scanner's own result code and intent are handed to the configuration screen as its
        // reply.
        shadowOf(screen).receiveResult(lcRequest.intent, shadowOf(lcScanner).getResultCode(), shadowOf(lcScanner).getResultIntent());
        return lcRequest.intent;
    }

    /** Taps the search button and picks a text file with this content in the document picker. */
    private static void pickFile(ConfigurationActivity screen, String content)
    {
        screen.findViewById(R.id.searchButton).performClick();
        ShadowActivity.IntentForResult lcRequest = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, lcRequest.intent.getAction());
        // The URI ends in the content's hash, so two different picks register two separate
        // streams.
        Uri lcFile = Uri.parse("content://com.android.providers.downloads.documents/document/" + content.hashCode());
        shadowOf(screen.getContentResolver()).registerInputStream(lcFile, new ByteArrayInputStream(content.getBytes(StandardCharsets.UTF_8)));
        // RESULT_OK with the file URI in its data, as the picker replies.
        shadowOf(screen).receiveResult(lcRequest.intent, Activity.RESULT_OK, new Intent().setData(lcFile));
    }

    /** The dialog that lists vehicles or drivers to choose from, when it shows. */
    private static Dialog chooser()
    {
        // The chooser is recognized by its OK button; null while it is not showing.
        return showing(R.id.btnChooseOk);
    }

    /** Taps the last row of the chooser whose text contains this. */
    private static void chooseRow(Dialog chooser, String text)
    {
        android.widget.ListView lcList = chooser.findViewById(R.id.listview);
        // The loop keeps overwriting lcRow, so the last match wins; with no match it stays -1 and
        // the assertion fails naming the text.
        int lcRow = -1;
        for (int i = 0; i < lcList.getAdapter().getCount(); i++)
            if (AppDriver.texts(lcList.getAdapter().getView(i, null, lcList)).contains(text))
                lcRow = i;
        assertTrue(text + " is listed", lcRow >= 0);
        // The click passes a fresh row view, with the position also used as the id.
        lcList.performItemClick(lcList.getAdapter().getView(lcRow, null, lcList), lcRow, lcRow);
    }

    /** The login dialog, when it shows (maybe under another dialog). */
    private static Dialog loginDialog()
    {
        return showing(R.id.btnLogon);
    }

    /** The certificate trust prompt, when it shows. */
    private static Dialog certPrompt()
    {
        return showing(R.id.btnCertTrust);
    }

    /** The dialog that shows with a view of this id, or null. */
    private static Dialog showing(int id)
    {
        // Dialogs are told apart by a view only they contain; shown ones that have since closed
        // are skipped.
        for (Dialog lcDialog : ShadowDialog.getShownDialogs())
            if (lcDialog.isShowing() && lcDialog.findViewById(id) != null)
                return lcDialog;
        return null;
    }

    /** A keystore with a self-signed certificate for 127.0.0.1, made by the JDK's keytool. */
    private static Path selfSignedKeystore() throws Exception
    {
        // A new temporary directory for each call, so each keystore and key pair is fresh.
        Path lcKeystore = Files.createTempDirectory("standin-tls").resolve("standin.p12");
        Process lcKeytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-storetype", "PKCS12",
                "-keystore", lcKeystore.toString(), "-storepass", "standin", "-keypass", "standin")
                .redirectErrorStream(true).start();
        // Reading all output before waitFor keeps keytool from blocking on a full pipe; the output
        // becomes the failure message if the exit code is not 0.
        String lcOutput = new String(lcKeytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(lcOutput, 0, lcKeytool.waitFor());
        return lcKeystore;
    }

    /** The user taps a link while MainView runs    /** The user taps a link while MainView runs: it comes back with the link's intent. */
    private static void openLink(AppDriver app, Uri link)
    {
        // Pause, new intent, resume delivers the link to the running MainView the way the system
        // does.
        app.controller.pause().newIntent(new Intent(Intent.ACTION_VIEW, link)).resume();
        app.idle();
    }

    /** Closes MainView as the system does, so the next start begins afresh. */
    private static void restart(AppDriver app)
    {
        // The full pause, stop, destroy sequence lets the next start build a new MainView.
        app.controller.pause().stop().destroy();
        app.idle();
    }

    /** Opens the popup menu from the action bar's menu button on the current tab. */
    private static PopupMenu popup(AppDriver app)
    {
        // The action bar menu button opens the popup; the shadow hands back the latest one.
        app.view.findViewById(R.id.mainmenu_view).performClick();
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    private static PopupMenu popup(AppDriver app, int tab)
    {
        // The tab is selected first because the menu's items depend on the current tab.
        app.selectTab(tab);
        return popup(app);
    }

    private static List<String> titles(Menu menu)
    {
        // Titles come back in menu order, which the menu tests compare exactly.
        List<String> lcTitles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++)
            lcTitles.add(menu.getItem(i).getTitle().toString());
        return lcTitles;
    }

    /** The item with this title in the menu or one of its submenus. */
    private static MenuItem item(PopupMenu popup, String title)
    {
        return item(popup.getMenu(), title);
    }

    private static MenuItem item(Menu menu, String title)
    {
        // Depth first: an item's own title is checked before its submenu, and the first match
        // wins.
        for (int i = 0; i < menu.size(); i++)
        {
            MenuItem lcItem = menu.getItem(i);
            if (title.equals(lcItem.getTitle().toString()))
                return lcItem;
            // A matching submenu is searched once to test and once more to return its item.
            if (lcItem.hasSubMenu() && item(lcItem.getSubMenu(), title) != null)
                return item(lcItem.getSubMenu(), title);
        }
        return null;
    }

    /** Taps the item with this title, in the menu or a submenu. */
    private static void choose(PopupMenu popup, String title)
    {
        // Calls the popup's listener directly with the found item, as a tap would.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item(popup, title));
    }

    /** The status types of the ResourceStatusLog rows the app sent after the first `from`. */
    private static List<Integer> statusesSince(int from)
    {
        // from is a count taken earlier; with 5 rows then and 7 now, only the last 2 rows' status
        // types are returned.
        List<Integer> lcStatuses = new ArrayList<>();
        List<Row> lcRows = server.received(Row.RESOURCE_STATUS_LOG);
        for (Row lcRow : lcRows.subList(from, lcRows.size()))
            lcStatuses.add((Integer) lcRow.get(Data.RSL_RST_Id));
        return lcStatuses;
    }

    private static int titleColour(AppDriver app)
    {
        // The action bar title's text colour, which the working-times tests use to read the state.
        return ((TextView) app.view.findViewById(R.id.actionbar_title)).getCurrentTextColor();
    }
}
