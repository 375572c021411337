/*
 * Wraps the binding to the local CommunicationService so callers can reach its server proxy, logon
 * information and last known location. doBindService stores the listeners and asks the system to
 * bind with BIND_AUTO_CREATE. When the connection arrives, onServiceConnected attaches those
 * listeners, starts the server proxy and fires serviceConnected. The accessors return null until
 * then. doUnbindService detaches the listeners, unbinds and resets the connection-event source.
 */
package com.evvatro.driver;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.os.IBinder;
import android.util.Log;

import com.evvatro.driver.corefunctionality.syncdata.ServerProxy;
import com.evvatro.driver.corefunctionality.syncdata.data.LogonInformation;

import event.ChangeListEventObject;
import event.ConnectionStatusEventObject;
import event.SimpleEventListener;
import event.SimpleEventSource;

import java.util.EventObject;

public class CommunicationBinding
{
    private CommunicationService          mBoundService;
    private boolean                       mIsBound;
    private Context                       mContext;
    /**
     * Handlers waiting for the service connection; doUnbindService replaces this source with a
     * fresh one, which drops them.
     */
    private SimpleEventSource<EventObject> serviceConnected = new SimpleEventSource<EventObject>();
    private SimpleEventListener<ChangeListEventObject> newChangesListener;
    private SimpleEventListener<ConnectionStatusEventObject> onConnectionChangeListener;
    private ServiceConnection mConnection = new ServiceConnection()
    {
        public void onServiceConnected(ComponentName className, IBinder service)
        {
            // Casts the binder to LocalBinder, which only works when the service runs in this
            // process; any other binder throws ClassCastException.
            mBoundService = (CommunicationService) ((LocalBinder) service).getService();

            // Listeners from the most recent doBindService are registered before startServerProxy
            // runs, and serviceConnected fires only after both steps.
            mBoundService.addNewChangesListener(newChangesListener);
            mBoundService.addConnectionChangedListener(onConnectionChangeListener);
            mBoundService.startServerProxy();
            
            serviceConnected.fireEvent(new EventObject(this));

        }

        public void onServiceDisconnected(ComponentName className)
        {
            // This is called when the connection with the service has been
            // unexpectedly disconnected.
            mBoundService = null;
        }
    };
    
    /**
     * Null until onServiceConnected has run, and again after the service disconnects.
     */
    public ServerProxy getServerProxy() {
        if(mBoundService == null){
            return null;
        }
        return mBoundService.getServerProxy();
    }
    
    public LogonInformation getLogonInformation() {
        if(mBoundService == null){
            return null;
        }
        return mBoundService.getLogonInformation();
    }
    
    public Location getLastKnownLocation() {
		if(mBoundService == null){
            return null;
        }
		return mBoundService.getLastKnownLocation();
	}

    /**
     * Passes null for every listener, which also replaces change listeners stored by an earlier
     * bind.
     */
    public void doBindService(Context cntxt) {

       doBindService(cntxt, null, null, null);
    }
   
   /**
    * The change listeners replace any earlier ones, while connection handlers accumulate in
    * serviceConnected until doUnbindService.
    */
   public void doBindService(Context cntxt, SimpleEventListener<EventObject> handler, SimpleEventListener<ChangeListEventObject> newChanges, SimpleEventListener<ConnectionStatusEventObject> onConnectionChanged) {

       mContext = cntxt;
       newChangesListener = newChanges;
       onConnectionChangeListener = onConnectionChanged;
       if(handler != null)
           serviceConnected.addListener(handler);
       // mIsBound reflects only whether bindService accepted the request; the service itself
       // arrives later through mConnection.
       if (mContext.bindService(new Intent()
                        .setClass(mContext, CommunicationService.class), mConnection,
                                    Context.BIND_AUTO_CREATE)) {
           mIsBound = true;
       }
       // counter is bind calls minus unbind calls, and the log records the caller taken from stack
       // frame [1].
       counter++;
       Log.e("Service", counter + "Service bound (" + mIsBound + ") from: "+new Exception().getStackTrace()[1]);
   }

   private int counter =0;
   
    /**
     * The counter drops even when nothing is bound, and listeners are removed from the service
     * only if it is connected.
     */
    public void doUnbindService() {
        counter--;
        Log.e("Service", counter + " Service unbound (" + mIsBound + ") from: "+new Exception().getStackTrace()[1]);
        if (mIsBound) {

            if(mBoundService != null){
                mBoundService.removeListener(onConnectionChangeListener, CommunicationService.MSG_REMOVE_CONNECTION_CHANGES_LISTENER);
                mBoundService.removeListener(newChangesListener, CommunicationService.MSG_REMOVE_NEW_CHANGES_LISTENER);
            }
            // Detach our existing connection.
            mContext.unbindService(mConnection);
            mIsBound = false;
        }
        // Runs whether or not a binding existed, so every handler added before this call is
        // discarded.
        serviceConnected = new SimpleEventSource<EventObject>();
    }

    /**
     * Both checks are needed because bindService can succeed before onServiceConnected sets
     * mBoundService.
     */
    public boolean isBound(){
        return (mIsBound &&(mBoundService != null));
    }

    /**
     * Needs a connected service; mBoundService is null before onServiceConnected has run.
     */
    public void loadPreferences(Context context)
    {
        mBoundService.loadPreferences(context);
    }


}
