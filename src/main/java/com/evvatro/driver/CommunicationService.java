/*
 * Keeps a foreground Android service running that owns a ServerProxy, logs it on to the server,
 * reports GPS fixes to it and turns its data changes into shipment and message notifications.
 * onCreate starts a background HandlerThread with a NewServiceHandler on it. Public methods such
 * as startServerProxy and the listener add and remove calls only queue Messages, and handleMessage
 * carries them out on that thread. The handler also owns location updates, a battery receiver that
 * switches GPS off below a threshold, a wake lock and a Timer that repeats notifications.
 * Connection settings and credentials are read when the handler is built; user options are read in
 * loadPreferences, which must run after the handler exists because it reschedules the timer and
 * rechecks GPS and the wake lock.
 */
package com.evvatro.driver;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.evvatro.driver.corefunctionality.syncdata.ServerProxy;
import com.evvatro.driver.corefunctionality.syncdata.data.LogonInformation;
import com.evvatro.driver.corefunctionality.syncdata.socket.MethodsSocketProxy;
import com.evvatro.driver.data.ObjectList;
import com.evvatro.driver.syncdata.FreeTextMessage;
import com.evvatro.driver.syncdata.Setting;
import com.evvatro.driver.syncdata.Shipment;
import com.evvatro.driver.syncdata.SyncBase;
import com.evvatro.driver.utility.Util;

import event.ChangeListEventObject;
import event.ConnectionStatusEventObject;
import event.SimpleEventListener;
import event.SimpleEventSource;

import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Clients reach the instance through the LocalBinder returned by onBind. Every method that sends
 * to mServiceHandler needs onCreate to have run first, because the handler is created there.
 */
public class CommunicationService extends Service{

    /**
     * Name of the SharedPreferences file that holds the server, port, https, path and SignalR keys
     * below. The BaseServiceHandler constructor reads them once, so a change takes effect only
     * when a new handler is built.
     */
    public static final String PREFERENCES_CONNECTION = "Connection";
    public static final String PREFERENCES_SERVER = "Server";
    public static final String PREFERENCES_PORT = "Port";
    public static final String PREFERENCES_HTTPS = "Https";

    /**
     * A non-empty path or SignalR string makes the handler use the SignalR communication type
     * instead of Socket.
     */
    public static final String PREFERENCES_PATH = "Path";
    public static final String PREFERENCES_SIGNALR_URL = "SignalRConnectionString";

    /**
     * The fixed notification ids are negative, while each message notification uses its message
     * id, which the mark-as-read receiver only handles when it is above zero.
     * NOTIFICATION_ID_MESSAGE is the group summary, NOTIFICATION_ID_SHIPMENT the shipment notice
     * and NOTIFICATION_ID_GENERAL the foreground notice.
     */
    public static final int NOTIFICATION_ID_MESSAGE = -1000;
    public static final int NOTIFICATION_ID_SHIPMENT = -2000;
    public static final int NOTIFICATION_ID_GENERAL = -3000;


    /**
     * Channel ids registered in createNotificationChannels; on API 26 and later, a notification
     * built for a channel id that was never created is not shown.
     */
    public static final String NEW_MESSAGE_CHANNEL = "messagechannel";
    public static final String ORDER_UPDATE_CHANNEL = "orderupdatechannel";
    public static final String GENERAL_CHANNEL = "generalchannel";

    /**
     * Actions set on the MainView content intents. The action is part of a PendingIntent's
     * identity, so the shipment and message intents stay separate even though both use request
     * code 0.
     */
    public static final String ACTION_GO_TO_MESSAGEFRAGMENT = "GoToMessageFragment";
    public static final String ACTION_GO_TO_NEWFRAGMENT = "GoToNewFragment";
    /**
     * Group key shared by the per-message notifications and their summary, so the system bundles
     * them together.
     */
    private final String GROUP_KEY_FTM  = "com.evvatro.driver.ftm";

    /**
     * Order matters here. The HandlerThread must be started before its looper is taken,
     * startForeground must follow soon after the service starts, and the handler must exist before
     * loadPreferences, which calls into it.
     */
    @Override
    public void onCreate() {

        // Start up the thread running the service.
        mHandlerThread = new HandlerThread("CommunicationService", Process.THREAD_PRIORITY_BACKGROUND);
        mHandlerThread.start();

        createNotificationChannels();
        mServiceNotification = createServiceNotification();
        // Util.createNotification may return null; this bare fallback with FLAG_NO_CLEAR still
        // lets startForeground go ahead.
        if (mServiceNotification == null) {
            mServiceNotification = new Notification(0, null, System.currentTimeMillis());
            mServiceNotification.flags |= Notification.FLAG_NO_CLEAR;
        }


        // From API 34 a foreground service needs a type. The location type is used only when fine
        // location is granted, because claiming it without that permission makes startForeground
        // throw a SecurityException.
        if (Build.VERSION.SDK_INT >= 34) {
            boolean hasPermission = true;
            try {

                hasPermission = ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

            } catch (Exception ex) {

                // A failing permission check counts as denied, which selects the special-use type.
                hasPermission = false;

            }

            if (hasPermission)
                startForeground(NOTIFICATION_ID_GENERAL, mServiceNotification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
            else
                startForeground(NOTIFICATION_ID_GENERAL, mServiceNotification, ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE);

        } else
            startForeground(NOTIFICATION_ID_GENERAL, mServiceNotification);

        // Get the service looper and create a new messagehandler instance wrapping the looper
        mServiceLooper = mHandlerThread.getLooper();

        // All queued Messages run on mHandlerThread. The handler's constructor also reads the
        // connection preferences, builds the ServerProxy and starts the notification timer.
        mServiceHandler = new NewServiceHandler(mServiceLooper);

        // Reads the user options and, through the handler, reschedules the timer and applies the
        // GPS and wake-lock settings.
        loadPreferences(this.getBaseContext());

            /*
            == Notification receiver ==
             */
        intentFilter = new IntentFilter("com.evvatro.driver.markasread");
        // Handles the mark-as-read broadcast. It finds the message with the given id, counts the
        // other outgoing unconfirmed messages, confirms the match and removes its notification. It
        // also removes the group summary when no other unconfirmed message is left. Example: with
        // messages 7 and 9 both unconfirmed, id 7 gives a count of 1, so only notification 7 is
        // cancelled.
        broadcastReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                if (intent != null){

                    // A missing extra yields 0, which the check below ignores.
                    int ftm_id = intent.getIntExtra("ftm_id", 0);

                    if (ftm_id > 0){

                        FreeTextMessage currentFTM = null;
                        int unconfirmedCount = 0; //nr unconfirmed messages
                        for (FreeTextMessage curMessage : getServerProxy().getDataContainer().getFreeTextMessages()){

                           // The matched message is left out of the count, so a count of zero
                           // means it was the last one waiting.
                           if (curMessage.getFTM_Id() == ftm_id)
                                currentFTM = curMessage;
                           else {
                               if (curMessage.getFTM_Outgoing() && curMessage.getFTM_Confirmed() == false)
                                    unconfirmedCount++;
                           }
                        }

                        // An id with no matching message changes nothing, not even its
                        // notification.
                        if (currentFTM != null) {
                            getServerProxy().setFreeTextMessageConfirmed(currentFTM);
                            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                            notificationManager.cancel(ftm_id);

                            if (unconfirmedCount == 0) //cancel summary
                                notificationManager.cancel(NOTIFICATION_ID_MESSAGE);
                        }
                    }
                }
            }
        };

        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            this.registerReceiver(broadcastReceiver,intentFilter, RECEIVER_NOT_EXPORTED);
        else
            this.registerReceiver(broadcastReceiver,intentFilter);

        removeNotificationFilter = new IntentFilter("com.evvatro.driver.removenotitication");
        // Cancels the notification whose id is in the "id" extra; a missing extra cancels id 0.
        removeNotificationReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                if (intent != null){

                    NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancel(intent.getIntExtra("id", 0));
                }
            }
        };

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            this.registerReceiver(removeNotificationReceiver,removeNotificationFilter, RECEIVER_NOT_EXPORTED);
        else
            this.registerReceiver(removeNotificationReceiver,removeNotificationFilter);
    }

    /**
     * Builds the ongoing foreground notice that opens MainView; the flags keep it from being
     * cleared.
     */
    private Notification createServiceNotification()  {

        Intent notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(""), getApplicationContext(), MainView.class);
        return Util.createNotification(this, notificationIntent, Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR);

    }

    /**
     * Runs on every onCreate. Re-creating an existing channel id does not reset it: vibration,
     * lights and sound keep the settings the channel was first created with.
     */
    private void createNotificationChannels() {
        // Create the NotificationChannel, but only on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            int importance;
            CharSequence name;
            String description;
            NotificationChannel channel;
            NotificationManager notificationManager = getSystemService(NotificationManager.class);

            /*
            == message channel ==
             */
            importance = NotificationManager.IMPORTANCE_DEFAULT;
            name= getString(R.string.new_message_channel_name);
             channel = new NotificationChannel(NEW_MESSAGE_CHANNEL, name, importance);
            channel.enableVibration(true);
            channel.enableLights(true);

            notificationManager.createNotificationChannel(channel);

            /*
            == general channel ==
             */
            importance = NotificationManager.IMPORTANCE_LOW;
            name = getString(R.string.general_channel_name);
            description = getString(R.string.general_channel_description);
            channel = new NotificationChannel(GENERAL_CHANNEL, name, importance);
            channel.setDescription(description);
            // With no sound set, notifications posted on the low-importance general channel play
            // nothing.
            channel.setSound(null, null);

            notificationManager.createNotificationChannel(channel);

            /*
            == Order Update channel ==
             */
            importance = NotificationManager.IMPORTANCE_DEFAULT;
            name= getString(R.string.new_order_channel_name);
            channel = new NotificationChannel(ORDER_UPDATE_CHANNEL, name, importance);
            channel.enableVibration(true);
            channel.enableLights(true);

            notificationManager.createNotificationChannel(channel);

        }
    }
    /**
     * Notifies the driver of what waits for him. The shipment notification counts the new and the
     * revoked, unconfirmed shipments and is posted when hasNew is true or a revoked, unconfirmed
     * shipment is among items; with none waiting it is removed. The unconfirmed incoming messages
     * among items are posted as message notifications.
     */
    final void fireNotifications(boolean hasNew, List<? extends SyncBase> items) {

        // The counts come from every shipment in the data container, not just the changed items,
        // so the notice shows all shipments that still need attention. Example: if one shipment
        // needs attention and is revoked and unconfirmed, and two others need attention, then
        // revoked is 1 and new is 2.
        int newShipments = 0;
        int revokedShipments = 0;
        ObjectList<Shipment> shipments = getServerProxy().getDataContainer().getShipments();
        synchronized (shipments) {
            for (Shipment shipment : shipments) {
                if (shipment.isUserAttentionRequired()) {
                    if (shipment.isRevokedAndNotConfirmed())
                        revokedShipments++;
                    else
                        newShipments++;
                }
            }
        }

        ObjectList<FreeTextMessage> freeTextMessages = new ObjectList<>(FreeTextMessage.class);
        // Only the changed items decide hasNew and which messages are posted. Locking items keeps
        // the walk consistent with writers that lock the same list.
        synchronized (items) {
            for (SyncBase item : items) {
                if (item instanceof Shipment && ((Shipment) item).isRevokedAndNotConfirmed())
                    hasNew = true;
                else if (item instanceof FreeTextMessage && ((FreeTextMessage) item).getFTM_Outgoing() && !((FreeTextMessage) item).getFTM_Confirmed())
                    freeTextMessages.add((FreeTextMessage) item);
            }
        }

        // When nothing is waiting, the shipment notice is removed. Otherwise
        // fireShipmentNotification posts it only when hasNew is true, so a change without new
        // items leaves the existing notice as it is.
        if (newShipments + revokedShipments > 0)
            fireShipmentNotification(hasNew, newShipments, revokedShipments);
        else
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID_SHIPMENT);

        if (freeTextMessages.size() > 0)
            fireNewMessageNotification(freeTextMessages);
    }

    /**
     * The title is R.string.shipment followed by ":" and then the count and the singular or plural
     * word for each non-zero count. Example: 2 new and 1 revoked gives shipment + ": 2 " +
     * new_plural + " 1 " + revoked_singular. When hasNew is false, nothing is posted or cancelled.
     */
    final void fireShipmentNotification(boolean hasNew, int newShipments, int revokedShipments) {

        Bitmap bm = Util.getmLargeIconBitmap();
        if (hasNew) {

            // Creates an explicit intent for an Activity in your app
            Intent resultIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(""), getApplicationContext(), MainView.class);
            // CLEAR_TOP with SINGLE_TOP reuses a running MainView at the top, which then receives
            // the intent through onNewIntent instead of being created again.
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            resultIntent.setAction(CommunicationService.ACTION_GO_TO_NEWFRAGMENT);

            PendingIntent resultPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, resultIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

            String newAndRevokedShipmentsMessage = getString(R.string.shipment) + ":";

            if (newShipments > 0)
                newAndRevokedShipmentsMessage += " " + newShipments + " " + (newShipments > 1 ? getString(R.string.new_plural) : getString(R.string.new_singular));

            if (revokedShipments > 0)  {
                newAndRevokedShipmentsMessage += " " + revokedShipments + " " + (revokedShipments > 1 ? getString(R.string.revoked_plural) : getString(R.string.revoked_singular));
            }

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), ORDER_UPDATE_CHANNEL)
                    .setContentTitle(newAndRevokedShipmentsMessage)
                    .setContentText(getString(R.string.evvatro_is_running_in_background_desc))
                    .setContentIntent(resultPendingIntent)
                    .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                    .setAutoCancel(false);

            notificationBuilder.setSmallIcon(R.drawable.opterdrivericon_foreground);
            notificationBuilder.setColor(getApplicationContext().getResources().getColor(R.color.optergreen));
            notificationBuilder.setCategory(Notification.CATEGORY_ALARM);

            if (bm != null)
                notificationBuilder.setLargeIcon(bm);

            Notification newMessageNotification = notificationBuilder.build();
            // Assigning flags replaces every flag the builder set with FLAG_NO_CLEAR alone, so
            // Clear all leaves this notice in place.
            newMessageNotification.flags = Notification.FLAG_NO_CLEAR;

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null)
                notificationManager.notify(NOTIFICATION_ID_SHIPMENT, newMessageNotification);
        }
    }

    /**
     * Posts one notification per message, keyed by its FTM id so that posting again replaces it
     * rather than adding a duplicate, and then the group summary under NOTIFICATION_ID_MESSAGE.
     * With GROUP_ALERT_SUMMARY only the summary sounds and vibrates, so a batch of messages alerts
     * once.
     */
    final void fireNewMessageNotification(ObjectList<FreeTextMessage> freeTextMessages) {

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), NEW_MESSAGE_CHANNEL)
                .setContentTitle("")
                .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                .setGroup(GROUP_KEY_FTM)
                .setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_SUMMARY)
                .setGroupSummary(true)
                .setAutoCancel(false);

        notificationBuilder.setSmallIcon(R.drawable.opterdrivericon_foreground);
        notificationBuilder.setColor(getApplicationContext().getResources().getColor(R.color.optergreen));
        notificationBuilder.setCategory(Notification.CATEGORY_ALARM);

        Notification newMessageNotification = notificationBuilder.build();

        NotificationManagerCompat notificationManager =  NotificationManagerCompat.from(getApplicationContext());

        //Post one notification per message:
        for (int i =0; i < freeTextMessages.size(); i++){

            // Without POST_NOTIFICATIONS the method returns at once, posting neither the remaining
            // messages nor the summary.
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            notificationManager.notify(freeTextMessages.get(i).getFTM_Id(), getFreeTextMessageNotification(freeTextMessages.get(i)));
        }


        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        notificationManager.notify(NOTIFICATION_ID_MESSAGE, newMessageNotification);

    }

    /**
     * Builds the notification for one message. Tapping it opens MainView with the message action,
     * and its mark-as-read button starts BackgroundIntentService with the message id.
     */
    private Notification getFreeTextMessageNotification(FreeTextMessage ftm) {

        final Bitmap bm = Util.getmLargeIconBitmap();

        final Intent resultIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(""), getApplicationContext(), MainView.class);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        resultIntent.setAction(CommunicationService.ACTION_GO_TO_MESSAGEFRAGMENT);

        PendingIntent resultPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, resultIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        Intent intent = new Intent(getApplicationContext(), BackgroundIntentService.class);
        // PendingIntent identity ignores extras, so the action carries the message id. This keeps
        // each message's button separate despite the shared request code 0. Example: id 42 gives
        // "com.evvatro.driver.markasread42".
        intent.setAction("com.evvatro.driver.markasread" + ftm.getFTM_Id());
        intent.putExtra("ftm_id", ftm.getFTM_Id());

        // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with the same action before
        // creating this one, so a button left in an older notification for the same message no
        // longer fires.
        PendingIntent pIntent = PendingIntent.getService(getApplicationContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), NEW_MESSAGE_CHANNEL)
                .setContentTitle(ftm.getFTM_FTM_FirstAndLastName())
                .setContentText(ftm.getFTM_Text())
                .addAction(R.mipmap.opterdrivericon, getString(R.string.mark_as_read), pIntent)
                .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                .setGroup(GROUP_KEY_FTM)
                .setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_SUMMARY)
                .setAutoCancel(false)
                .setContentIntent(resultPendingIntent);

        notificationBuilder.setSmallIcon(R.drawable.opterdrivericon_foreground);
        notificationBuilder.setColor(getApplicationContext().getResources().getColor(R.color.optergreen));
        notificationBuilder.setCategory(Notification.CATEGORY_ALARM);


        if (bm != null)
            notificationBuilder.setLargeIcon(bm);


        Notification notification = notificationBuilder.build();
        // As with the shipment notice, the builder's flags are replaced by FLAG_NO_CLEAR alone.
        notification.flags = Notification.FLAG_NO_CLEAR;

        return notification;
    }

    /**
     * The handler is shut down first, so the timer, GPS, wake lock and proxy stop before the
     * looper quits; quit drops any messages still queued.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        mServiceHandler.shutdown();

        mHandlerThread.quit();

        // Tell the user we stopped.
        NotificationManager notificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(R.string.local_service_notification);

        Log.e("Service", "CommunicationService.onDestroy");

        try {
            // Both receivers were registered in onCreate on this service's context; an
            // IllegalArgumentException from unregistering is ignored.
            this.unregisterReceiver(broadcastReceiver);
            this.unregisterReceiver(removeNotificationReceiver);
        } catch (IllegalArgumentException e) {}

        if (Util.isDebugMode(this, CommunicationService.class))
            Toast.makeText(this, "service done", Toast.LENGTH_SHORT).show();
    }

    /**
     * Each start queues a START_ID message so that the handler records the newest startId, which
     * stop later hands to stopSelfResult.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Util.setApplicationContext(getApplicationContext(), null);

        // For each start request, send a message to start a job and deliver the
        // start ID so we know which request we're stopping when we finish the job
        Message msg = mServiceHandler.obtainMessage();
        msg.arg1 = START_ID;
        msg.arg2 = startId;

        if (Util.isDebugMode(this, CommunicationService.class))
            Toast.makeText(this, "service starting", Toast.LENGTH_SHORT).show();

        mServiceHandler.sendMessage(msg);

        // The system passes a null intent when it restarts a START_STICKY service after killing
        // it, so the proxy is started again without a client asking; runOnce keeps this to one
        // start per instance.
        if (intent == null)
            startServerProxy();

        // If we get killed, after returning from here, restart
        return START_STICKY;
    }

    /**
     * Values placed in Message.arg1 and dispatched by handleMessage. START_ID is checked on its
     * own and only records arg2 as the start id.
     */
    static final int MSG_ADD_LISTENER = 0;
    static final int MSG_REMOVE_NEW_CHANGES_LISTENER = 1;
    static final int MSG_REMOVE_CONNECTION_CHANGES_LISTENER = 2;
    static final int MSG_START_SERVERPROXY = 3;
    static final int MSG_ADD_SERVERPROXY_STARTED_LISTENER = 4;
    private static final int START_ID = 5;

    private Looper mServiceLooper;
    private BaseServiceHandler mServiceHandler;
    private HandlerThread mHandlerThread;

    private Notification mServiceNotification;
    private static final int NEW_DATA_NOTIFICATION_ID = -4000;

    //Settings
    private int mGpsThreshold;
    private boolean mGpsEnabled;
    private boolean mWakeLockEnabled;
    /**
     * Unit for the notificationInterval preference, chosen by index into
     * SettingsActivity.Interval.values().
     */
    private SettingsActivity.Interval mNotificationIntervalUnit;
    boolean mHideFutureShipments;
    boolean mHideLockedShipments;


    public CommunicationService() {

    }
    /**
     * Connection and credential values read from SharedPreferences in the BaseServiceHandler
     * constructor. ACD_Guid is replaced after each logon: by the new value on success and by null
     * on failure.
     */
    String server;
    String port;
    boolean https;

    String path;
    String completeSignalRString;

    String username;
    String password;
    String ACD_Guid;

    /**
     * Guards startServerProxy. It is never reset, so one service instance starts the proxy at most
     * once.
     */
    boolean runOnce = false;
    SharedPreferences credentialsPrefs;
    SharedPreferences connectionPrefs;

    /**
     * The change is queued to the handler thread rather than made here, so it applies in order
     * with other queued work, such as a pending proxy start.
     */
    public void addNewChangesListener(SimpleEventListener<ChangeListEventObject> onNewChanges){
        Message msg = mServiceHandler.obtainMessage();
        msg.arg1 = MSG_ADD_LISTENER;
        msg.obj = onNewChanges;
        mServiceHandler.sendMessage(msg);
    }

    /**
     * messageCode is used directly as the message code, so pass MSG_REMOVE_NEW_CHANGES_LISTENER or
     * MSG_REMOVE_CONNECTION_CHANGES_LISTENER. MSG_ADD_LISTENER (0) would add the listener instead
     * of removing it.
     */
    public void removeListener(SimpleEventListener<?> listener, int messageCode){
        Message msg = mServiceHandler.obtainMessage();
        msg.arg1 = messageCode;
        msg.obj = listener;
        mServiceHandler.sendMessage(msg);
    }

    /**
     * handleMessage adds this listener to onConnectedChanged. If the proxy is already logged on,
     * it calls the listener at once with the current status, so a late subscriber does not have to
     * wait for the next change.
     */
    public void addConnectionChangedListener(SimpleEventListener<ConnectionStatusEventObject> connectionChanged) {

        Message msg = mServiceHandler.obtainMessage();
        msg.arg1 = MSG_ADD_SERVERPROXY_STARTED_LISTENER;
        msg.obj = connectionChanged;
        mServiceHandler.sendMessage(msg);

    }

    /**
     * synchronized makes the check and set of runOnce atomic when onStartCommand and a bound
     * client call this at the same time.
     */
    public synchronized void startServerProxy(){
        if (runOnce)
            return;

        runOnce = true;
        Message msg = mServiceHandler.obtainMessage();
        msg.arg1 = MSG_START_SERVERPROXY;
        msg.obj = this;
        mServiceHandler.sendMessage(msg);
    }

    /**
     * The handler's mServerProxy is final and is built in the handler's constructor, so this
     * returns a non-null proxy once onCreate has run.
     */
    public synchronized ServerProxy getServerProxy(){
        return mServiceHandler.getServerProxy();
    }

    @Override
    public IBinder onBind(Intent arg0) {
        Log.e("Service", "Service bound from: " + new Exception().getStackTrace()[1]);
        return new LocalBinder<CommunicationService>(this);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.e("Service", "Service unbound from: " + new Exception().getStackTrace()[1]);
        return super.onUnbind(intent);
    }

    /**
     * mCurrentLogonInformation is written on the handler thread after a successful logon and may
     * be read from any thread, so both sides go through this lock. It stays null until the first
     * success.
     */
    private Object mLogonInformationLock = new Object();
    private LogonInformation mCurrentLogonInformation = null;

    public LogonInformation getLogonInformation() {

        synchronized (mLogonInformationLock) {
            return mCurrentLogonInformation;
        }
    }

    /**
     * Runs on mHandlerThread and owns everything tied to the server session: the ServerProxy,
     * location updates, battery monitoring, the wake lock and the notification timer. Subclasses
     * supply enableGps and disableGps. It also writes the outer service's credential and
     * connection fields.
     */
    abstract class BaseServiceHandler extends Handler {
        protected final Context mApplicationContext;
        protected final ServerProxy mServerProxy;
        protected LocationManager mLocationManager;

        protected PowerManager.WakeLock mWakeLock;

        protected int mStartId;
        protected Location mLastKnownLocation = null;
        protected long mLastLocationMillis;

        /**
         * In milliseconds. It is also the window that isBetterOrNewerLocation uses, and
         * onNewChanges updates it from the PositionUpdateInterval setting.
         */
        protected int mPositionUpdateInterval = 60 * 1000;

        /**
         * mLastLocationMillis is updated for every fix, whether accepted or not, and the GNSS
         * callback uses it to judge whether a fix is recent. Only fixes that
         * isBetterOrNewerLocation accepts are sent to the server and stored in mLastKnownLocation.
         */
        protected LocationListener mLocationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                long utc = location.getTime();
                mLastLocationMillis = SystemClock.elapsedRealtime();

                if (LocationHandler.isBetterOrNewerLocation(location, mLastKnownLocation, mPositionUpdateInterval)) {
                    //Send position to the server
                    CommunicationService.this.mServiceHandler.getServerProxy().registerGpsPosition(location);
                    mLastKnownLocation = location;
                    Util.logInformation("Position was better than the last one.");
                }

            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {

            }

            @Override
            public void onProviderEnabled(String provider) {

            }

            @Override
            public void onProviderDisabled(String provider) {

            }
        };
        /**
         * Level and scale from the last ACTION_BATTERY_CHANGED broadcast. Both stay 0 until one
         * arrives, and the scale > 0 test in checkGps then keeps GPS on.
         */
        private float level;
        private float scale;

        /**
         * ACTION_BATTERY_CHANGED is sticky, so registering delivers the current state right away
         * and then each change. Because no Handler is given, onReceive, and with it checkGps, runs
         * on the main thread.
         */
        private BroadcastReceiver powerSourceChangedReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                int temp = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
                int voltage  = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);
                Util.logDebug("Battery level is " + level + "/" + scale + ", temp is " + temp + ", voltage is " + voltage);
                checkGps();

                boolean connectedToPower = Util.isConnectedToPowerSource(intent);
                // isConnectedToPowerSource starts as null, so the first broadcast always records
                // the state; later broadcasts update it only when it changes.
                if (isConnectedToPowerSource == null || connectedToPower != isConnectedToPowerSource.booleanValue()) {
                    isConnectedToPowerSource = connectedToPower;
                    if (Util.isDebugMode(mApplicationContext, CommunicationService.class))
                        Toast.makeText(mApplicationContext, "Power connected: " + isConnectedToPowerSource, Toast.LENGTH_SHORT).show();
                }
                Util.logInformation("Power connected: " + isConnectedToPowerSource);
            }
        };
        protected Boolean isConnectedToPowerSource = null;
        /**
         * The interval last passed to enableGps, or -1 while GPS is off; the -1 makes the next
         * checkGps enable GPS again.
         */
        private long mInterval = -1;

        /**
         * Runs inside onCreate before loadPreferences, so the scheduleNotificationTimer call here
         * uses the default mNotificationIntervalMillis until loadPreferences reschedules it.
         */
        public BaseServiceHandler(Looper looper) {
            super(looper);

            mApplicationContext = CommunicationService.this.getApplicationContext();
            mApplicationContext.registerReceiver(powerSourceChangedReceiver, new IntentFilter( Intent.ACTION_BATTERY_CHANGED));

            connectionPrefs = mApplicationContext.getSharedPreferences(PREFERENCES_CONNECTION, Context.MODE_PRIVATE);
            credentialsPrefs = mApplicationContext.getSharedPreferences("Credentials", Context.MODE_PRIVATE);

            username = credentialsPrefs.getString("Username",null);
            password = credentialsPrefs.getString("Password",null);
            ACD_Guid = credentialsPrefs.getString("ACD_Guid",null);

            server = connectionPrefs.getString(PREFERENCES_SERVER,null);
            port = connectionPrefs.getString(PREFERENCES_PORT,null);
            https = connectionPrefs.getBoolean(PREFERENCES_HTTPS,false);
            path = connectionPrefs.getString(PREFERENCES_PATH, "");
            completeSignalRString = connectionPrefs.getString(PREFERENCES_SIGNALR_URL, "");

            ServerProxy.CommunicationType ct = ServerProxy.CommunicationType.Socket;

            // If both values are empty, Socket is kept; a non-empty value in either one selects
            // SignalR.
            if (!TextUtils.isEmpty(path) || !TextUtils.isEmpty(completeSignalRString))
                ct = ServerProxy.CommunicationType.SignalR;

            mServerProxy = new ServerProxy(mApplicationContext, ct);

            // The handler subscribes its own onNewChanges, so settings and notifications are
            // refreshed on every change list whether or not a client is listening.
            mServerProxy.newChangesSource.addListener(onNewChanges);
            mLocationManager = (LocationManager)mApplicationContext.getSystemService(Context.LOCATION_SERVICE);

            scheduleNotificationTimer();

            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // Created but not acquired here; checkWakeLock acquires or releases it according to
            // the wakeLockEnabled preference.
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,  "LocationManagerService");

        }

        /**
         * The casts of msg.obj are unchecked, so a sender must pair each code with a listener of
         * the matching event type. A mismatch fails only later, when an event is delivered.
         */
        @Override
        public void handleMessage(Message msg) {

            if (msg.arg1 == START_ID)  {
                mStartId = msg.arg2;
            }

            if (msg.arg1 == MSG_ADD_LISTENER && msg.obj != null){

                mServerProxy.newChangesSource.addListener((SimpleEventListener<ChangeListEventObject>) msg.obj);
            }
            else if (msg.arg1 == MSG_REMOVE_CONNECTION_CHANGES_LISTENER && msg.obj != null){

                onConnectedChanged.removeListener((SimpleEventListener<ConnectionStatusEventObject>) msg.obj);
            }
            else if (msg.arg1 == MSG_REMOVE_NEW_CHANGES_LISTENER && msg.obj != null){

                boolean isRemoved = mServerProxy.newChangesSource.removeListener((SimpleEventListener<ChangeListEventObject>)msg.obj);
                Log.e("Service", "New changes listener removed: " + isRemoved);
                Log.e("Service", "New changes listener count: " + mServerProxy.newChangesSource.getListenersCount());
            }
            else if (msg.arg1 == MSG_ADD_SERVERPROXY_STARTED_LISTENER && msg.obj != null){

                SimpleEventListener<ConnectionStatusEventObject> connectionChanged = (SimpleEventListener<ConnectionStatusEventObject>) msg.obj;
                onConnectedChanged.addListener(connectionChanged);

                if (mServerProxy.isConnectedAndLoggedOn())
                    connectionChanged.handleEvent(new ConnectionStatusEventObject(this, mServerProxy.getConnectionStatus()));
            }
            else if (msg.arg1 == MSG_START_SERVERPROXY){

                // The outcome is held in result. It starts as Disconnected with reason Unknown,
                // gets a more specific reason on each failure path, and is replaced by
                // ChooseSecondaryResource only after a successful logon.
                try {
                    Util.logInformation("Starting Server proxy " + msg.obj);

                    MethodsSocketProxy.ConnectionStatus result = MethodsSocketProxy.ConnectionStatus.Disconnected.setReason(MethodsSocketProxy.ConnectionStatus.Reason.Unknown);
                    boolean haveCredentials = (username != null && password != null);
                    boolean haveACD_GUID = (ACD_Guid != null);

                    // A missing server or port fails without contacting anything; otherwise a
                    // stored ACD_Guid, or a username with a password, is needed.
                    if (server == null || port == null) {
                        result.reason = MethodsSocketProxy.ConnectionStatus.Reason.NoServerSetting;
                    } else if (haveACD_GUID || haveCredentials) {


                        //Do the logon to server
                        mServerProxy.initialize(server, port, https, path, completeSignalRString);

                        LogonInformation logonInformation = new LogonInformation();
                        // A stored ACD_Guid takes precedence: the saved LogonInformation is
                        // reloaded and sent with it. Otherwise the username and password are used,
                        // after any saved logon data is cleared.
                        if (!TextUtils.isEmpty(ACD_Guid)) {

                            logonInformation = logonInformation.load(credentialsPrefs);
                            logonInformation = mServerProxy.logon(ACD_Guid, logonInformation);

                        } else if (username != null && password != null){

                            LogonInformation.clear(mApplicationContext);
                            logonInformation = mServerProxy.logon(username, password, "");
                        }

                        // Any result other than success clears the saved logon data and forgets
                        // ACD_Guid, so the next attempt falls back to the username and password.
                        // Only WrongPassword sets IncorrectCredentials; other failures keep reason
                        // Unknown.
                        if (logonInformation.getResult() != LogonInformation.LogonResult.Success) {
                            LogonInformation.clear(mApplicationContext);
                            ACD_Guid = null;
                            if (logonInformation.getResult() == LogonInformation.LogonResult.WrongPassword)
                                result.reason = MethodsSocketProxy.ConnectionStatus.Reason.IncorrectCredentials;
                        } else {
                            // On success, the logon data is saved, published for
                            // getLogonInformation and its ACD_Guid kept, and then the connection
                            // listeners are told.
                            logonInformation.store(mApplicationContext);
                            synchronized (mLogonInformationLock) {
                                mCurrentLogonInformation = logonInformation;
                            }
                            ACD_Guid = logonInformation.getACD_Guid();
                            result = MethodsSocketProxy.ConnectionStatus.ChooseSecondaryResource;
                            onConnectedChanged.fireEvent(new ConnectionStatusEventObject(this, result));
                        }
                    } else {
                        result.reason = MethodsSocketProxy.ConnectionStatus.Reason.IncorrectCredentials;
                    }

                    // Compares declaration order in the enum. Any status declared before
                    // ConnectedAndLoggedOn counts as a failure and stops the service, so the
                    // success path depends on ChooseSecondaryResource being declared at or after
                    // it.
                    if (result.ordinal() < MethodsSocketProxy.ConnectionStatus.ConnectedAndLoggedOn.ordinal()) {
                        //We failed to connect or logon
                        stop(result.reason);
                    } else {
                        if (Util.isDebugMode(mApplicationContext, CommunicationService.class))
                            Toast.makeText(mApplicationContext, "remote service started", Toast.LENGTH_SHORT).show();
                    }
                } catch (SocketException ex) {
                    Util.logDebug(ex);
                    stop(MethodsSocketProxy.ConnectionStatus.Reason.SocketProblem);
                } catch (UnknownHostException e) {
                    Util.logDebug(e);
                    stop(MethodsSocketProxy.ConnectionStatus.Reason.SocketProblem);
                } catch (Exception ex) {
                    Util.logError(ex);
                    stop(MethodsSocketProxy.ConnectionStatus.Reason.Unknown);
                }
            }
        }

        /*
                == Service Connected ==
                 */
        SimpleEventSource<ConnectionStatusEventObject> onConnectedChanged = new SimpleEventSource<>();

        /**
         * Called by the ServerProxy for each change list. The PositionUpdateInterval setting is in
         * seconds with 60 as the default, and it is turned into milliseconds with a floor of 5 s.
         * Example: 3 gives 3000, which is raised to 5000, while 120 gives 120000.
         */
        SimpleEventListener<ChangeListEventObject> onNewChanges = new SimpleEventListener<ChangeListEventObject>() {
            @Override
            public void handleEvent(ChangeListEventObject ce) {

                mPositionUpdateInterval = Setting.getInteger("PositionUpdateInterval", CommunicationService.this.mServiceHandler.getServerProxy().getDataContainer().getSettings(), 60) * 1000;

                if (mPositionUpdateInterval < 5000)
                    mPositionUpdateInterval = 5000;

                fireNotifications(ce.newIncomingShipmentsExists(), ce.getChanges());
            }
        };

        /**
         * GPS is off when it is disabled in settings or when the battery percentage is below
         * mGpsThreshold. Example: level 15, scale 100 and threshold 20 give 15 < 20, so GPS stops;
         * at level 25 it runs. Level and scale are floats, so the division keeps fractions. When
         * GPS is on, the interval is always 0 and enableGps is called only if mInterval differs,
         * so repeated battery broadcasts do not register the listener again.
         */
        public void checkGps() {

            if  (!mGpsEnabled) {

                disableGps();
                mInterval = -1;
            } else {

                long interval = 0;
                if (level != -1 && scale > 0 && (level/scale)* 100 < mGpsThreshold) {
                    disableGps();
                    mInterval = -1;
                } else {
                    if (interval != mInterval) {
                        mInterval = interval;
                        enableGps(mInterval);
                    }
                }
            }
        }

        private Timer mNotificationTimer;

        protected abstract void disableGps();
        protected abstract void enableGps(long interval);


        public ServerProxy getServerProxy(){
            synchronized (mServerProxy) {
                return mServerProxy;
            }
        }

        /**
         * A cancelled Timer cannot be reused, so each call builds a new one. This runs from the
         * constructor and again from loadPreferences. The timer thread is not a daemon. Every
         * notification interval it notifies again of the shipments and messages still waiting.
         */
        void scheduleNotificationTimer() {

            if (mNotificationTimer != null)
                mNotificationTimer.cancel();

            mNotificationTimer = new Timer("Notification Timer", false);
            // The first run comes one interval after scheduling, not at once. Timer.schedule
            // throws IllegalArgumentException if mNotificationIntervalMillis is zero or negative.
            mNotificationTimer.schedule(new TimerTask() {
                                            @Override
                                            public void run() {
                                                // Runs on the timer's own thread with hasNew set to
                                                // true. So each interval the shipment notice is
                                                // posted again while shipments are waiting, and
                                                // every message that fireNotifications selects from
                                                // the container is posted again.
                                                fireNotifications(true, getServerProxy().getDataContainer().getFreeTextMessages());
                                            }
                                        },
                    mNotificationIntervalMillis,
                    mNotificationIntervalMillis);
        }

        /**
         * Set by the GNSS status callback in NewServiceHandler.
         */
        protected boolean isGPSFix;

        /**
         * Undoes what the constructor, checkGps and checkWakeLock set up: the timer, GPS, the wake
         * lock and the battery receiver.
         */
        protected void shutdown()
        {
            mNotificationTimer.cancel();

            NotificationManager notificationManager = (NotificationManager)CommunicationService.this.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(NEW_DATA_NOTIFICATION_ID);

            disableGps();

            if (mWakeLock.isHeld())
                mWakeLock.release();

            try {
                mApplicationContext.unregisterReceiver(powerSourceChangedReceiver);
                mApplicationContext.unregisterReceiver(broadcastReceiver);
            } catch (IllegalArgumentException e) {}

            // mServerProxy.stop(15) runs on its own thread so that the caller does not block on
            // it. The caller may be the main thread in onDestroy or the handler thread in stop.
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    mServerProxy.stop(15);
                }
            });
            t.setName("Shutdown server proxy");
            t.start();
        }

        /**
         * acquire is given no timeout, so the lock stays held until the preference is turned off
         * or shutdown releases it. The isHeld checks keep acquires and releases paired, because a
         * wake lock is reference counted by default.
         */
        public void checkWakeLock() {

            if (mWakeLockEnabled){
                if (!mWakeLock.isHeld())
                    mWakeLock.acquire();
            } else if (!mWakeLockEnabled) {

                if (mWakeLock.isHeld())
                    mWakeLock.release();
            }
        }

        /**
         * Null until the location listener accepts its first fix.
         */
        public Location getLastKnownLocation() {

            return mLastKnownLocation;
        }

        /**
         * Used after a failed start. It shuts the session down, tells the connection listeners the
         * Disconnected reason and then asks the service to stop. stopSelfResult succeeds only for
         * the latest start id, so a start request that arrives in the meantime keeps the service
         * running; stopForeground(true) removes the foreground notice either way.
         */
        public void stop(MethodsSocketProxy.ConnectionStatus.Reason reason) {

            shutdown();

            if (Util.isDebugMode(mApplicationContext, CommunicationService.class))
                Toast.makeText(mApplicationContext, "remote service stopped", Toast.LENGTH_SHORT).show();
            onConnectedChanged.fireEvent(new ConnectionStatusEventObject(this, MethodsSocketProxy.ConnectionStatus.Disconnected.setReason(reason)));
            CommunicationService.this.stopSelfResult(mStartId);

            CommunicationService.this.stopForeground(true);
        }
    }

    /**
     * Implements enableGps and disableGps with LocationManager and a GNSS status callback. Its own
     * LocationListener methods are empty; fixes go to mLocationListener, which is the listener
     * that enableGps registers.
     */
    private final class NewServiceHandler extends BaseServiceHandler implements LocationListener  {

        /**
         * Turns satellite status updates into PositionFixed, PositionLowAccuracy or PositionNone
         * events on onConnectedChanged.
         */
        GnssStatus.Callback mGnssStatusCallback = new GnssStatus.Callback() {
            @Override
            public void onStarted() {
                super.onStarted();
            }

            @Override
            public void onStopped() {
                super.onStopped();
            }

            @Override
            public void onFirstFix(int ttffMillis) {
                super.onFirstFix(ttffMillis);
                isGPSFix = true;
            }

            @Override
            public void onSatelliteStatusChanged(GnssStatus status) {
                super.onSatelliteStatusChanged(status);

                // A fix counts as current if the last location arrived within 3 s while on
                // external power, or within 60 s on battery. Example: on battery, a location 45 s
                // old keeps isGPSFix true; on power it turns false. With no location yet, the
                // value set by onFirstFix stays.
                if  (mLastKnownLocation != null) {
                    long diff = SystemClock.elapsedRealtime() - mLastLocationMillis;
                    isGPSFix = (diff < (Util.isConnectedToPowerSource(mApplicationContext) == true ? 3*1000 : 60 * 1000));
                }

                // PositionFixed needs a current fix from the GPS provider. Otherwise, a non-GPS
                // location under a minute old gives low accuracy and anything else gives none. A
                // current fix from another provider fires nothing.
                if (isGPSFix)  {
                    if (mLastKnownLocation != null && mLastKnownLocation.getProvider().equals(LocationManager.GPS_PROVIDER)) {
                        onConnectedChanged.fireEvent(new ConnectionStatusEventObject(this, MethodsSocketProxy.ConnectionStatus.PositionFixed));
                    }
                } else {
                    if (SystemClock.elapsedRealtime() - mLastLocationMillis < LocationHandler.ONE_MINUTE &&  mLastKnownLocation != null && !mLastKnownLocation.getProvider().equals(LocationManager.GPS_PROVIDER) ) {
                        onConnectedChanged.fireEvent(new ConnectionStatusEventObject(this, MethodsSocketProxy.ConnectionStatus.PositionLowAccuracy));
                    } else {
                        onConnectedChanged.fireEvent(new ConnectionStatusEventObject(this, MethodsSocketProxy.ConnectionStatus.PositionNone));
                    }
                }
            }
        };

        NewServiceHandler(Looper looper) {
            super(looper);
        }

        /**
         * Stops location updates and satellite status. It is called from checkGps and shutdown,
         * including when GPS was never enabled.
         */
        protected void disableGps() {

            LocationHandler.detachListeners(mLocationManager, mLocationListener);

            mLocationManager.unregisterGnssStatusCallback(mGnssStatusCallback);
        }

        /**
         * Detaches first, so the listener never holds two update requests. The GNSS callback is
         * registered only with fine location, and attachLocationManager checks that permission
         * again itself. Any exception is only logged.
         */
        protected void enableGps(long interval) {

            try {
                LocationHandler.detachListeners(mLocationManager, mLocationListener);

                boolean hasPermission = ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

                if (hasPermission) {

                    mLocationManager.registerGnssStatusCallback(mGnssStatusCallback);
                }
                LocationHandler.attachLocationManager(mLocationManager, mLocationListener, interval);

            } catch (Exception e)  {
                Util.logError(e.toString());
            }
        }

        @Override
        public void onLocationChanged(Location location) {

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    }

    /**
     * Static helpers that judge incoming fixes and register or remove the location listener.
     */
    private static final class LocationHandler {


        public static final long ONE_MINUTE = 60 * 1000;
        /** Determines whether one Location reading is better than the current Location fix
         * @param location  The new Location that you want to evaluate
         * @param currentBestLocation  The current Location fix, to which you want to compare the new one
         */
        @SuppressLint("MissingPermission")
        public static boolean isBetterOrNewerLocation(Location location, Location currentBestLocation, int interval) {

            if (currentBestLocation == null) {
                // A new location is always better than no location
                return true;
            }

            // Worked example with interval 60000: a fix 90 s later in both wall and elapsed time
            // gives a timeDelta of 90000, which passes the check below, is significantly newer and
            // is accepted.
            long timeDelta = location.getTime() - currentBestLocation.getTime();
            boolean isSignificantlyNewer = timeDelta > interval;
            boolean isSignificantlyOlder = timeDelta < -interval;
            // Reject timestamps implausibly far ahead of the current fix, measured against the
            // monotonic time that actually passed between the two fixes plus one interval.
            long elapsedDelta = (location.getElapsedRealtimeNanos() - currentBestLocation.getElapsedRealtimeNanos()) / 1000000;
            // Example: timeDelta is 200000 but only 90000 ms of elapsed time passed; 200000 >
            // 150000, so the fix is refused even though it looks newer.
            if (timeDelta > elapsedDelta + interval) {
                return false;
            }

            // If it's been more than a gps interval since the current location, use the new location
            if (isSignificantlyNewer)
                return true;
                // If the new location is more than a gps interval older, it must be worse
            else if (isSignificantlyOlder)
                return false;

            // Check whether the new location fix is more or less accurate
            float accuracyDelta =(int) (currentBestLocation.getAccuracy() - location.getAccuracy());

            // Only accept a clearly more accurate fix
            if (accuracyDelta > 200) {
                // Accuracy is a radius in meters, so smaller is better, and the cast drops
                // fractions. Example: current 300 m and new 50 m give 250, which is accepted;
                // current 150 m gives 100 and the new fix is refused. Within the window, a fix
                // that is equally or only slightly more accurate is never accepted.
                return true;
            }
            return false;
        }

        /**
         * Requests updates only from GPS_PROVIDER with a minimum distance of 0, so the interval
         * alone throttles them; an interval of 0, as checkGps passes, asks for fixes as often as
         * the provider delivers. Without fine location nothing is requested, but the attach is
         * still logged.
         */
        @SuppressLint("MissingPermission")
        private static void attachLocationManager(LocationManager mgr, LocationListener locationListener, long interval) {

            try {
                boolean hasPermission = ActivityCompat.checkSelfPermission(Util.getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

                if (hasPermission)
                    mgr.requestLocationUpdates(LocationManager.GPS_PROVIDER, interval, 0f, locationListener);

            } catch (Exception e) {
                Util.logError(e);
            }
            Util.logInformation("Attached location listener with interval: " + interval);
        }

        /**
         * An IllegalArgumentException from removeUpdates is logged and not rethrown, so callers
         * need not handle it.
         */
        public static void detachListeners(LocationManager mgr, LocationListener locationListener)  {
            try {
                mgr.removeUpdates(locationListener);
            } catch (IllegalArgumentException e) {
                Util.logError(e);
            }
            Util.logDebug("Detached location listeners");
        }
    }

    /**
     * Called from onCreate, and being public it can be called again later; each call rebuilds the
     * timer and rechecks GPS and the wake lock with the values just read.
     */
    public void loadPreferences(Context context) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        mGpsEnabled = prefs.getBoolean("gpsEnabled",true);
        mGpsThreshold = prefs.getInt("gpsBatterLevel",0);
        mHideFutureShipments = prefs.getBoolean("hideFutureShipments",false);
        mHideLockedShipments = prefs.getBoolean("hideLockedShipments",false);
        // The stored int is an index into SettingsActivity.Interval.values(); an index outside
        // that array throws ArrayIndexOutOfBoundsException.
        mNotificationIntervalUnit = SettingsActivity.Interval.values()[prefs.getInt("notificationIntervalUnit",0)];
        mWakeLockEnabled = prefs.getBoolean("wakeLockEnabled",true);

        int interval = 1;

        // Converts notificationInterval to milliseconds; the default amount is 10 for seconds and
        // 1 for minutes or hours. Example: Minutes with 5 gives 300000. The int product overflows
        // above 596 hours, and 0 gives a period that Timer.schedule rejects. Any other unit keeps
        // the previous mNotificationIntervalMillis.
        switch (mNotificationIntervalUnit) {
            case Seconds:
                interval = prefs.getInt("notificationInterval",10);
                mNotificationIntervalMillis = interval * (1000);
                break;
            case Minutes:
                interval = prefs.getInt("notificationInterval",1);
                mNotificationIntervalMillis = interval * (1000 * 60);
                break;
            case Hours:
                interval = prefs.getInt("notificationInterval",1);
                mNotificationIntervalMillis = interval * (1000 * 60 * 60);
                break;
            default:
                break;
        }

        // Must come after the interval update so that the new timer uses it.
        mServiceHandler.scheduleNotificationTimer();
        mServiceHandler.checkGps();
        mServiceHandler.checkWakeLock();
    }

    public Location getLastKnownLocation() {

        return mServiceHandler.getLastKnownLocation();
    }
    /**
     * Period in effect before loadPreferences runs, used when the handler constructor first
     * schedules the timer: 10001 ms.
     */
    int mNotificationIntervalMillis = 10000 + 1;

    private IntentFilter intentFilter;
    private BroadcastReceiver broadcastReceiver;
    private BroadcastReceiver removeNotificationReceiver;
    private IntentFilter removeNotificationFilter;

}
