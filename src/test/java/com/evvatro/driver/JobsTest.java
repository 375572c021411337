package com.evvatro.driver;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;

import standin.StandInServer;

/**
 * Job tests against one stand-in server started for the class. The apps a test starts are closed
 * after it: the shipment lists' refresh threads of every MainView share one static barrier.
 */
public abstract class JobsTest
{
    static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception
    {
        server = new StandInServer();
        server.start(0);
    }

    @AfterClass
    public static void stopServer()
    {
        server.stop();
    }

    @After
    public void closeApps()
    {
        AppDriver.closeAll();
    }
}
