package com.evvatro.driver;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import standin.StandInServer;

/**
 * The start (README): the stand-in server, then MainView pointed at it; the account from the
 * command line (START_USER, START_PASSWORD) is typed into the login dialog. What the screens
 * show is saved under target/screens/, and the rows of each tab are printed. Not part of the
 * test run: scripts/start.sh runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp
{
    private static final String[] TABS = { "messages", "new", "todo", "done", "scan" };

    @Test
    public void start() throws Exception
    {
        StandInServer lcServer = new StandInServer();
        lcServer.start(0);
        System.out.println("stand-in server on 127.0.0.1:" + lcServer.getPort());
        try
        {
            AppDriver lcApp = new AppDriver(lcServer).pointAtServer("");
            lcApp.start();
            save(ShadowDialog.getLatestDialog(), "1-login");
            lcApp.logon(System.getenv("START_USER"), System.getenv("START_PASSWORD"));
            try
            {
                lcApp.waitFor("the tabs", lcApp::hasTabs, 30000);
            }
            catch (AssertionError e)
            {
                save(ShadowDialog.getLatestDialog(), "2-refused");
                System.out.println("Not logged on: " + AppDriver.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
                return;
            }
            lcApp.waitFor("the lists", () -> lcApp.rows(0).size() > 0 && lcApp.rows(1).size() + lcApp.rows(2).size() + lcApp.rows(3).size() > 0, 30000);
            // Robolectric's TabHost adds the tab indicators to the TabHost itself; a device's
            // TabHost has them in its TabWidget, where the screen shows them.
            android.widget.TabHost lcTabHost = lcApp.view.findViewById(android.R.id.tabhost);
            while (lcTabHost.getChildCount() > 1)
            {
                View lcIndicator = lcTabHost.getChildAt(1);
                lcTabHost.removeViewAt(1);
                lcTabHost.getTabWidget().addView(lcIndicator, new android.widget.LinearLayout.LayoutParams(0, -1, 1));
            }
            for (int i = 0; i < lcApp.tabs().getCount(); i++)
            {
                System.out.println("Tab " + TABS[i] + ":");
                for (String lcRow : lcApp.rows(i))
                    System.out.println("  " + lcRow);
                save(lcApp.view.getWindow().getDecorView(), (i + 2) + "-tab-" + TABS[i]);
            }
        }
        finally
        {
            lcServer.stop();
        }
    }

    private static void save(Dialog dialog, String name) throws IOException
    {
        if (dialog != null)
            save(dialog.getWindow().getDecorView(), name);
    }

    private static void save(View view, String name) throws IOException
    {
        // Time for the pager's scroll to the chosen page.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        View lcRoot = view.getRootView();
        // A full layout pass first, as the next frame would do.
        lcRoot.measure(View.MeasureSpec.makeMeasureSpec(lcRoot.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(lcRoot.getHeight(), View.MeasureSpec.EXACTLY));
        lcRoot.layout(lcRoot.getLeft(), lcRoot.getTop(), lcRoot.getRight(), lcRoot.getBottom());
        Bitmap lcBitmap = Bitmap.createBitmap(Math.max(1, lcRoot.getWidth()), Math.max(1, lcRoot.getHeight()), Bitmap.Config.ARGB_8888);
        lcRoot.draw(new Canvas(lcBitmap));
        File lcFile = new File("target/screens/" + name + ".png");
        lcFile.getParentFile().mkdirs();
        try (FileOutputStream lcOut = new FileOutputStream(lcFile))
        {
            lcBitmap.compress(Bitmap.CompressFormat.PNG, 100, lcOut);
        }
        System.out.println("saved " + lcFile);
    }
}
