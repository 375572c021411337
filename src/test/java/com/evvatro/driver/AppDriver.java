package com.evvatro.driver;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.evvatro.driver.corefunctionality.syncdata.socket.SignalRService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Runs MainView under Robolectric against the stand-in server and does the host's part: it
 * creates and starts the services the app asks for, hands their binders to bindService, and runs
 * the main looper while the app's threads talk to the server.
 */
public class AppDriver
{
    public final StandInServer server;
    public ActivityController<MainView> controller;
    public MainView view;
    private final Application mApp = RuntimeEnvironment.getApplication();
    private final Map<Class<?>, ServiceController<? extends Service>> mServices = new HashMap<>();
    /** The apps started and not closed yet. */
    private static final List<AppDriver> sRunning = new ArrayList<>();

    public AppDriver(StandInServer server)
    {
        this.server = server;
    }

    /** The app's Connection settings, as a user types them in EditSettings. */
    public AppDriver pointAtServer(String path)
    {
        mApp.getSharedPreferences("Connection", Context.MODE_PRIVATE).edit()
                .putString("Server", "127.0.0.1").putString("Port", String.valueOf(server.getPort()))
                .putBoolean("Https", false).putString("Path", path).putString("SignalRConnectionString", "").commit();
        return this;
    }

    /** Starts MainView as the launcher does. */
    public MainView start()
    {
        sRunning.add(this);
        if (System.getenv("DRIVER_LOG") != null)
            org.robolectric.shadows.ShadowLog.stream = System.out;
        ShadowApplication lcApp = shadowOf(mApp);
        lcApp.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS,
                Manifest.permission.CAMERA);
        // A device's package carries its signing certificate (Util.isDebugMode reads it).
        try
        {
            android.content.pm.PackageInfo lcPackage = mApp.getPackageManager().getPackageInfo(mApp.getPackageName(),
                    android.content.pm.PackageManager.GET_PROVIDERS | android.content.pm.PackageManager.GET_META_DATA);
            lcPackage.signatures = new android.content.pm.Signature[] { new android.content.pm.Signature("3082") };
            shadowOf(mApp.getPackageManager()).installPackage(lcPackage);
            // FileProvider caches the roots it read, statically; each test has its own files directory.
            ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(androidx.core.content.FileProvider.class, "sCache")).clear();
        }
        catch (android.content.pm.PackageManager.NameNotFoundException e)
        {
            throw new AssertionError(e);
        }
        // CommunicationService is created when it is first started or bound; SignalRService when
        // the stored Path asks for it, with the intent MethodsSocketProxy.initSignalR binds with.
        shadowOf(mApp).setComponentNameAndServiceForBindServiceForIntent(new Intent().setClass(mApp, CommunicationService.class),
                new ComponentName(mApp, CommunicationService.class), new LocalBinder<CommunicationService>(null)
                {
                    @Override
                    public CommunicationService getService()
                    {
                        serviceRequests();
                        return (CommunicationService) created(CommunicationService.class).get();
                    }
                });
        android.content.SharedPreferences lcConnection = mApp.getSharedPreferences("Connection", Context.MODE_PRIVATE);
        if (!lcConnection.getString("Path", "").isEmpty())
        {
            Intent lcIntent = new Intent().setClass(mApp, SignalRService.class).putExtra("connectionString",
                    SignalRService.getConnectionString(lcConnection.getString("Server", null),
                            Integer.parseInt(lcConnection.getString("Port", "0")), lcConnection.getBoolean("Https", false),
                            lcConnection.getString("Path", ""), lcConnection.getString("SignalRConnectionString", "")));
            shadowOf(mApp).setComponentNameAndServiceForBindServiceForIntent(lcIntent,
                    new ComponentName(mApp, SignalRService.class), created(SignalRService.class).get().onBind(lcIntent));
        }
        controller = Robolectric.buildActivity(MainView.class, new Intent(Intent.ACTION_MAIN)).setup();
        view = controller.get();
        idle();
        return view;
    }

    /**
     * Closes MainView and the services, as leaving the app does; the lists' refresh threads end
     * with it (they share one barrier across all MainViews of the process).
     */
    public void close()
    {
        sRunning.remove(this);
        if (controller != null && !view.isDestroyed())
            controller.pause().stop().destroy();
        for (ServiceController<? extends Service> lcService : mServices.values())
            lcService.destroy();
        mServices.clear();
        listRunning();
        try
        {
            idle();
        }
        catch (NullPointerException e)
        {
            // An indicator update the screen posted just before it closed finds the service gone.
        }
    }

    /** Closes every app a test started and left running. */
    public static void closeAll()
    {
        for (AppDriver lcApp : new ArrayList<>(sRunning))
            lcApp.close();
    }

    /**
     * The intent of the screen last started for a result. Robolectric keeps one queue, newest first,
     * for all activities: the older requests are dropped.
     */
    public Intent lastStartedForResult()
    {
        Intent lcIntent = null;
        for (ShadowActivity.IntentForResult lcStarted; (lcStarted = shadowOf(mApp).getNextStartedActivityForResult()) != null; )
            lcIntent = lcIntent == null ? lcStarted.intent : lcIntent;
        if (lcIntent == null)
            throw new AssertionError("no screen started");
        return lcIntent;
    }

    /** Builds the screen last started for a result, as the system would. */
    @SuppressWarnings("unchecked")
    public <A extends Activity> A startedForResult()
    {
        idle();
        Intent lcIntent = lastStartedForResult();
        try
        {
            A lcScreen = (A) Robolectric.buildActivity(Class.forName(lcIntent.getComponent().getClassName()).asSubclass(Activity.class), lcIntent)
                    .setup().get();
            idle();
            return lcScreen;
        }
        catch (ClassNotFoundException e)
        {
            throw new AssertionError(e);
        }
    }

    /** Hands the result of a finished screen to the screen that started it. */
    public void returnResult(Activity from, Activity screen)
    {
        idle();
        if (!screen.isFinishing())
            throw new AssertionError(screen.getClass().getSimpleName() + " not finished");
        shadowOf(from).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
    }

    /** Types the account into the login dialog and presses the logon button. */
    public void logon(String user, String password)
    {
        Dialog lcDialog = ShadowDialog.getLatestDialog();
        ((EditText) lcDialog.findViewById(R.id.username)).setText(user);
        ((EditText) lcDialog.findViewById(R.id.password)).setText(password);
        lcDialog.findViewById(R.id.btnLogon).performClick();
        idle();
    }

    /** True once the tabs of a logged-on session are built. */
    public boolean hasTabs()
    {
        return tabs() != null && tabs().getCount() >= 4;
    }

    @SuppressWarnings("unchecked")
    public <S extends Service> S service(Class<S> cls)
    {
        ServiceController<? extends Service> lcController = mServices.get(cls);
        return lcController == null ? null : (S) lcController.get();
    }

    /** Runs the main looper and the host's service starts until the condition holds. */
    public void waitFor(String what, BooleanSupplier condition, long timeoutMillis)
    {
        long lcEnd = System.currentTimeMillis() + timeoutMillis;
        while (true)
        {
            idle();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > lcEnd)
                throw new AssertionError("timed out waiting for " + what);
            try
            {
                Thread.sleep(20);
            }
            catch (InterruptedException e)
            {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs what is due on the main looper, and starts the services the app asked to start. */
    public void idle()
    {
        for (int i = 0; i < 5; i++)
        {
            serviceRequests();
            ShadowLooper.idleMainLooper();
        }
    }

    /** Stops, then starts, the services the app asked to stop or start. */
    private void serviceRequests()
    {
        Intent lcIntent;
        while ((lcIntent = shadowOf(mApp).getNextStoppedService()) != null)
            if (mServices.containsKey(service(lcIntent)))
            {
                mServices.remove(service(lcIntent)).destroy();
                listRunning();
            }
        while ((lcIntent = shadowOf(mApp).getNextStartedService()) != null)
            created(service(lcIntent)).withIntent(lcIntent).startCommand(0, 1);
    }

    private static Class<? extends Service> service(Intent intent)
    {
        try
        {
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
        }
        catch (ClassNotFoundException e)
        {
            throw new AssertionError(e);
        }
    }

    /** The latest alert dialog that is showing, or null. */
    public static AlertDialog alert()
    {
        Dialog lcDialog = ShadowDialog.getLatestDialog();
        return (lcDialog instanceof AlertDialog && lcDialog.isShowing()) ? (AlertDialog) lcDialog : null;
    }

    public static CharSequence title(AlertDialog dialog)
    {
        return shadowOf(dialog).getTitle();
    }

    /** Taps the tab with that index. */
    public void selectTab(int tab)
    {
        ((android.widget.TabHost) view.findViewById(android.R.id.tabhost)).setCurrentTab(tab);
        idle();
    }

    /** Opens the tab and returns the rows it lists, as the texts of their views. */
    public java.util.List<String> rows(int tab)
    {
        java.util.List<String> lcRows = new java.util.ArrayList<>();
        selectTab(tab);
        androidx.fragment.app.Fragment lcFragment = tabs().getActiveFragment(tab);
        if (!(lcFragment instanceof androidx.fragment.app.ListFragment) || lcFragment.getView() == null)
            return lcRows;
        android.widget.ListView lcList = ((androidx.fragment.app.ListFragment) lcFragment).getListView();
        if (lcList.getAdapter() == null)
            return lcRows;
        for (int i = 0; i < lcList.getAdapter().getCount(); i++)
            lcRows.add(texts(lcList.getAdapter().getView(i, null, lcList)));
        return lcRows;
    }

    public TabsAdapter tabs()
    {
        return org.robolectric.util.ReflectionHelpers.getField(view, "mTabsAdapter");
    }

    /** The texts of a view tree, joined by " | ". */
    public static String texts(View view)
    {
        StringBuilder lcText = new StringBuilder();
        collect(view, lcText);
        return lcText.toString();
    }

    private static void collect(View view, StringBuilder text)
    {
        if (view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().length() > 0)
            text.append(text.length() > 0 ? " | " : "").append(((android.widget.TextView) view).getText());
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
                collect(((android.view.ViewGroup) view).getChildAt(i), text);
    }

    public static String text(View view)
    {
        return view == null ? null : ((android.widget.TextView) view).getText().toString();
    }

    /** The running instance of the service, created when it is first started or bound. */
    private ServiceController<? extends Service> created(Class<? extends Service> cls)
    {
        ServiceController<? extends Service> lcController = mServices.get(cls);
        if (lcController == null)
        {
            // In the map before onCreate, as the looper runs bind callbacks right after it.
            mServices.put(cls, lcController = Robolectric.buildService(cls));
            lcController.create();
            listRunning();
        }
        return lcController;
    }

    /** Lists the services that run, as a device does (ActivityManager.getRunningServices, read by Util.isMyServiceRunning). */
    private void listRunning()
    {
        List<ActivityManager.RunningServiceInfo> lcRunning = new ArrayList<>();
        for (Class<?> lcService : mServices.keySet())
        {
            ActivityManager.RunningServiceInfo lcInfo = new ActivityManager.RunningServiceInfo();
            lcInfo.service = new ComponentName(mApp, lcService.getName());
            lcRunning.add(lcInfo);
        }
        shadowOf((ActivityManager) mApp.getSystemService(Context.ACTIVITY_SERVICE)).setServices(lcRunning);
    }
}
