/*
 * Logs every uncaught exception through Util.logError, then passes it on to the default handler
 * that was installed when this object was constructed.
 */
package com.evvatro.driver;

import com.evvatro.driver.utility.Util;

public class CustomExceptionHandler implements java.lang.Thread.UncaughtExceptionHandler 
{
    private Thread.UncaughtExceptionHandler defaultUEH;
    
    public CustomExceptionHandler()
    {
        this.defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
    }
 
    public void uncaughtException(Thread thread, Throwable exception) 
    {
    	Util.logError(exception);
    	
    	defaultUEH.uncaughtException(thread, exception);
    }
}
