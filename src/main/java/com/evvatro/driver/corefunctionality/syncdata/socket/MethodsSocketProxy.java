/*
 * Sends requests to a remote server and parses its replies, over one of two transports picked in
 * the constructor: a raw binary socket (ExtendedSocket) when no SignalR URL and no key are given,
 * otherwise a bound SignalR Android service shared through static fields. Requests go through the
 * synchronized send method. It first calls verifyConnection to connect and, when asked, to restore
 * the logon by replaying the stored ACD_Guid through verifyLogon. It then sends a typed
 * BinaryMessage and accepts a reply only if the reply has the same type. Payloads and most replies
 * are newline-separated UTF-8 text, while scan replies are lines of tab-separated fields keyed by
 * a leading tag. Logon state is kept per instance for the socket and in a static flag for SignalR,
 * and each change of it fires connectionStatusChanged.
 */
package com.evvatro.driver.corefunctionality.syncdata.socket;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Base64;

import com.evvatro.driver.ScannerListFragment;
import com.evvatro.driver.corefunctionality.syncdata.ServerProxy;
import com.evvatro.driver.corefunctionality.syncdata.data.LogonInformation;
import com.evvatro.driver.corefunctionality.syncdata.data.VersionInformation;
import com.evvatro.driver.corefunctionality.syncdata.socket.BinaryMessage.MessageType;
import com.evvatro.driver.data.ScanResult;
import com.evvatro.driver.data.ScanResultDelivery;
import com.evvatro.driver.data.ScanResultDeliveryPackage;
import com.evvatro.driver.syncdata.Shipment;
import com.evvatro.driver.utility.Connectivity;
import com.evvatro.driver.utility.Util;

import event.ConnectionStatusEventObject;
import event.SimpleEventListener;
import event.SimpleEventSource;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import static com.evvatro.driver.corefunctionality.syncdata.socket.BinaryMessage.MessageType.AssignShipmentToAnotherResource;
import static com.evvatro.driver.corefunctionality.syncdata.socket.BinaryMessage.MessageType.CreateScanBatch;
import static com.evvatro.driver.corefunctionality.syncdata.socket.BinaryMessage.MessageType.Disconnect;
import static com.evvatro.driver.corefunctionality.syncdata.socket.BinaryMessage.MessageType.Logon;
import static com.evvatro.driver.corefunctionality.syncdata.socket.BinaryMessage.MessageType.OnlineScanFindAndUpdate;
import static com.evvatro.driver.corefunctionality.syncdata.socket.BinaryMessage.MessageType.OnlineScanUpdateSpecificDelivery;
import static com.evvatro.driver.corefunctionality.syncdata.socket.BinaryMessage.MessageType.OnlineScanUpdateSpecificPackage;
import static com.evvatro.driver.corefunctionality.syncdata.socket.BinaryMessage.MessageType.PrintRequest;
import static com.evvatro.driver.corefunctionality.syncdata.socket.BinaryMessage.MessageType.RegisterDeliveryAttachment;
import static com.evvatro.driver.corefunctionality.syncdata.socket.BinaryMessage.MessageType.ServerNotificationPush;
import static com.evvatro.driver.corefunctionality.syncdata.socket.BinaryMessage.MessageType.ShipmentDeliveryAtTerminal;
import static com.evvatro.driver.corefunctionality.syncdata.socket.BinaryMessage.MessageType.Synchronize;
import static com.evvatro.driver.corefunctionality.syncdata.socket.BinaryMessage.MessageType.SynchronizeMissingResponse;
import static com.evvatro.driver.corefunctionality.syncdata.socket.BinaryMessage.MessageType.VerifyLogon;

@SuppressWarnings("deprecation")
public class MethodsSocketProxy {

    /**
     * Client version parts sent with every Logon and VerifyLogon payload. They stay "0" when the
     * constructor gets a null version or one with fewer than three dot-separated parts.
     */
    private String _major = "0";
    private String _minor = "0";
    private String _build = "0";

    /**
     * Session value taken from field 3 of a logon reply or confirmed by verifyLogon.
     * verifyConnection replays it to log on again without credentials, and an empty or null value
     * means no silent re-logon is possible.
     */
    private String _ACD_Guid;
    private Context _context;
    private ServerProxy.CommunicationType _comType;
    /**
     * Used only in Socket mode. It is null in SignalR mode, where all traffic goes through the
     * static mSignalRService instead.
     */
    private ExtendedSocket _extendedSocket;

    /**
     * Fired with the current ConnectionStatus on disconnects, on logon flag changes and on failed
     * logon verification.
     */
    public SimpleEventSource<ConnectionStatusEventObject> connectionStatusChanged = new SimpleEventSource<>();

    /**
     * Static, so every SignalR-mode instance shares one logon state, matching the single shared
     * service. The socket flag below belongs to its own instance and connection.
     */
    private static boolean _isSignalRLoggedOn;
    private boolean _isSocketLoggedOn;
    /**
     * Attached to the disconnected event of whichever transport this instance uses, so a
     * transport-level drop is republished through connectionStatusChanged.
     */
    private SimpleEventListener<ConnectionStatusEventObject> disconnectedListener = object -> onConnectionStatusChanged(object.getConnectionStatus());
    /**
     * Set to true in onServiceConnected. It is cleared by onServiceDisconnected and unBindSignalR,
     * and initSignalR checks it to avoid binding again.
     */
    public static boolean mSignalRServiceBound = false;
    /**
     * Static reference filled by onServiceConnected. It stays null until the asynchronous bind
     * started by initSignalR completes.
     */
    private static SignalRService mSignalRService = null;
    /**
     * One static connection object is used for both bindService and unbindService, because Android
     * unbinds by the same ServiceConnection instance that was passed when binding.
     */
    private static final ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The service is bound; keep a reference to it and start SignalR
            // on a background thread.
            mSignalRService = ((SignalRService.LocalBinder) service).getService();
            mSignalRServiceBound = true;

            // ServiceConnection callbacks arrive on the main thread, so the connection start is
            // moved off it to avoid blocking the UI.
            Thread t = new Thread(mSignalRService::startSignalR);
            t.start();
        }

        public void onServiceDisconnected(ComponentName className) {
            // Only the flag is cleared; mSignalRService keeps pointing at the last service object.
            mSignalRServiceBound = false;
        }
    };

    /**
     * Device description appended to Logon and VerifyLogon payloads, for example "13 (SDK 33)"
     * followed by manufacturer and model. It contains its own newline, so it fills two lines of
     * the newline-separated payload, and the Android id follows as the next line.
     */
    private static final String _SYSTEM_INFORMATION =
            android.os.Build.VERSION.RELEASE +
                    " (SDK " +
                    android.os.Build.VERSION.SDK_INT + ")" +
                    "\n" +
                    android.os.Build.MANUFACTURER +
                    " " +
                    android.os.Build.MODEL;

    /**
     * Sent to the server by printRequest as its ordinal, so the position of each constant is part
     * of the wire format: None is 0 and AssignmentList is 4.
     */
    public enum PrintRequestType
    {
        None,
        PackageLabel,
        FreightBill,
        SortLabel,
        AssignmentList
    }

    /**
     * getConnectionStatus returns only the first four constants, in increasing order of readiness.
     * logon and verifyLogon compare ordinals against ConnectedAndLoggedOn, so that order must be
     * kept.
     */
    public enum ConnectionStatus
    {
        Disconnected,
        InternetConnectionEstablished,
        Connected,
        ConnectedAndLoggedOn,
        ChooseSecondaryResource,

        PositionFixed,
        PositionNone,
        PositionLowAccuracy;

        /**
         * Extra detail a caller can attach with setReason; nothing in this class sets a reason.
         */
        public static enum Reason
        {
            Unknown,
            SocketProblem,
            IncorrectCredentials,
            NoServerSetting
        }

        /**
         * Enum constants are singletons, so the reason stored here stays on that constant for
         * every later user of it until it is set again.
         */
        public ConnectionStatus setReason(Reason reason) {
            this.reason = reason;
            return this;
        }

        public Reason reason = Reason.Unknown;
    }

    /**
     * Splits clientVersion on dots: "4.2.17" gives major 4, minor 2, build 17, and "4" gives major
     * 4 with minor and build left at "0". Parts beyond the third are ignored.
     */
    public MethodsSocketProxy(Context context, String host, int port, boolean secure, String signalrUrl, String signalrKey, String clientVersion){
        _context = context;

        if(clientVersion != null){
            String[] arr = clientVersion.split("\\.");
            if(arr.length > 0){
                _major = arr[0];
            }
            if(arr.length > 1){
                _minor = arr[1];
            }
            if(arr.length > 2){
                _build = arr[2];
            }
        }

        // is SignalR configured?
        if(TextUtils.isEmpty(signalrUrl) && TextUtils.isEmpty(signalrKey))
        {
            // The socket transport is chosen only when both URL and key are empty. This matches
            // initSignalR, which binds the service when either one is present.
            _extendedSocket = new ExtendedSocket(host, port);
            _extendedSocket.disconnected.addListener(disconnectedListener);
            _comType = ServerProxy.CommunicationType.Socket;
            // Socket mode clears the shared static service reference, so a later SignalR-mode
            // instance depends on a new onServiceConnected to fill it again.
            mSignalRService = null;
            return;
        }

        _comType = ServerProxy.CommunicationType.SignalR;
        _extendedSocket = null;
        // The service may not be bound yet, since binding is asynchronous. In that case no
        // disconnected listener is attached by this constructor.
        if(mSignalRService != null) {
            mSignalRService.disconnected.addListener(disconnectedListener);
            // The service is already bound but its SignalR connection is not running, so it is
            // restarted here on the calling thread.
            if (mSignalRServiceBound && !mSignalRService.isServiceStarted()) {
                mSignalRService.startSignalR();
            }
        }
    }

    /**
     * Starts an asynchronous bind with BIND_AUTO_CREATE and passes the connection string as the
     * "connectionString" extra. mSignalRService becomes usable only after onServiceConnected runs,
     * so SignalR-mode sends before that point find no service.
     */
    public static void initSignalR(Context context, String host, int port, boolean secure, String signalr, String signalrKey){
        if(!TextUtils.isEmpty(signalr) || !TextUtils.isEmpty(signalrKey)) {
            if(!mSignalRServiceBound){

                Intent intent = new Intent();
                intent.setClass(context, SignalRService.class);
                String connectionString = SignalRService.getConnectionString(host, port, secure, signalr, signalrKey);
                intent.putExtra("connectionString", connectionString);
                context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * The bound flag is cleared here directly, because Android does not call onServiceDisconnected
     * for a deliberate unbind.
     */
    public static void unBindSignalR(Context context){
        if(mSignalRServiceBound) {
            Intent intent = new Intent();
            intent.setClass(context, SignalRService.class);
            context.unbindService(mConnection);
            mSignalRServiceBound = false;
        }
    }

    public void disconnect()
    {
        // The Disconnect message uses checkLogon false, so no re-logon is attempted just to say
        // goodbye. In socket mode send returns right after writing a Disconnect, without waiting
        // for a reply.
        if (_comType == ServerProxy.CommunicationType.Socket && _extendedSocket != null && _extendedSocket.isConnected())
        {
            try {
                send(Disconnect, "".getBytes("UTF-8"), false, 20);
                _extendedSocket.disconnect();
            } catch (Exception e) {
                Util.logError(e);
            }
        }
        else if (_comType == ServerProxy.CommunicationType.SignalR && mSignalRService != null && mSignalRService.isConnected())
        {
            try {
                send(Disconnect, "".getBytes("UTF-8"), false, 20);
                mSignalRService.disconnect();
            } catch (Exception e) {
                Util.logError(e);
            }
        }

        // Runs whether or not a transport was connected. The status event therefore fires once, or
        // twice when the logon flag was set and setIsLoggedOn reports the change as well.
        setIsLoggedOn(false);
        onConnectionStatusChanged(getConnectionStatus());
    }

    public String getACD_Guid(){
        return _ACD_Guid;
    }

    /**
     * Checks run from least to most ready. No active network gives Disconnected. A network with a
     * disconnected transport gives InternetConnectionEstablished. A connected transport without
     * logon gives Connected. When the transport object is missing, the middle check is skipped and
     * only the logon flag decides.
     */
    @SuppressWarnings("incomplete-switch")
    public ConnectionStatus getConnectionStatus()
    {
        if (!isNetworkAvailable())
            return ConnectionStatus.Disconnected;

        if (
                (_comType == ServerProxy.CommunicationType.SignalR && mSignalRService != null && !mSignalRService.isConnected()) ||
                        (_comType == ServerProxy.CommunicationType.Socket && _extendedSocket != null && !_extendedSocket.isConnected()))
            return ConnectionStatus.InternetConnectionEstablished;

        if (!isLoggedOn())
            return ConnectionStatus.Connected;

        return ConnectionStatus.ConnectedAndLoggedOn;
    }

    public int getDataTransmitted()
    {
        // Returns the counter of the active transport, or 0 when that transport object does not
        // exist.
        if (_comType == ServerProxy.CommunicationType.SignalR && mSignalRService != null){
            return mSignalRService.getDataTransmitted();
        }
        else if (_comType == ServerProxy.CommunicationType.Socket && _extendedSocket != null){
            return _extendedSocket.getDataTransmitted();
        }
        return 0;
    }

    /**
     * Returns null when send yields no matching reply and "" when an exception is caught, so
     * callers can tell a missing answer from a failure.
     */
    public String getDesign() {
        try {
            BinaryMessage bi = send(MessageType.GetDesign, "".getBytes("UTF-8"), true, 60);
            if(bi == null) {
                return null;
            }
            return bi.getDataString();
        } catch (Exception e) {
            Util.logError(e);
        }
        return "";
    }

    /**
     * Same request-and-reply pattern as getDesign: an empty payload, a logon check and a 60 second
     * wait, with null for no reply and "" on exceptions.
     */
    public String getEmployees() {
        try {
            BinaryMessage bi = send(MessageType.GetEmployees, "".getBytes("UTF-8"), true, 60);
            if(bi == null) {
                return null;
            }
            return bi.getDataString();
        } catch (Exception e) {
            Util.logError(e);
        }
        return "";
    }

    /**
     * Same pattern as getDesign, with null for no matching reply and "" when an exception was
     * logged.
     */
    public String getVehicles() {
        try {
            BinaryMessage bi = send(MessageType.GetVehicles, "".getBytes("UTF-8"), true, 60);
            if(bi == null) {
                return null;
            }
            return bi.getDataString();
        } catch (Exception e) {
            Util.logError(e);
        }
        return "";
    }

    public String getCustomerImage(int customerId, int imageId) {

        try {
            // Payload has two lines, for example customer 12 and image 3 give "12\n3".
            String sendData = customerId + "\n" + imageId;
            BinaryMessage bi = send(MessageType.GetCustomerImage, sendData.getBytes("UTF-8"), true, 60);
            if(bi == null) {
                return null;
            }
            return bi.getDataString();
        } catch (Exception e) {
            Util.logError(e);
        }
        return "";
    }

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public boolean isLoggedOn(){

        // Reads the static flag in SignalR mode and the per-instance flag in socket mode, so
        // SignalR logon state is seen by all instances.
        if (_comType == ServerProxy.CommunicationType.SignalR) {
            return MethodsSocketProxy._isSignalRLoggedOn;
        } else{
            return _isSocketLoggedOn;
        }
    }
    /**
     * Changes the flag without firing an event. setIsLoggedOn is the variant that also notifies
     * listeners.
     */
    private void setIsLoggedOnValue(boolean value){
        if (_comType == ServerProxy.CommunicationType.SignalR) {
            MethodsSocketProxy._isSignalRLoggedOn = value;
        } else{
            _isSocketLoggedOn = value;
        }
    }

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public boolean isNetworkAvailable()
    {
        // Any active network counts, even one that is still connecting, because only a null
        // NetworkInfo is treated as unavailable.
        ConnectivityManager connectivityManager = (ConnectivityManager)  _context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }

    public VersionInformation getUpdateTargetVersion()
    {
        try {
            VersionInformation result = new VersionInformation();

            BinaryMessage bi = send(MessageType.GetUpdateTargetVersion, "".getBytes("UTF-8"), true, 20);
            if(bi == null) {
                return null;
            }

            String[] arr = bi.getDataString().split("\n");
            if(arr.length < 6) {
                return null;
            }

            result.setMajor(Integer.valueOf(arr[3]));
            result.setMinor(Integer.valueOf(arr[4]));
            result.setBuild(Integer.valueOf(arr[5]));
            return result;
        } catch (Exception e) {
            Util.logError(e);
        }
        return null;
    }

    public VersionInformation getOptionalUpdateTargetVersion()
    {
        try {
            VersionInformation result = new VersionInformation();

            BinaryMessage bi = send(MessageType.GetOptionalUpdateTargetVersion, "".getBytes("UTF-8"), true, 20);
            if(bi == null) {
                return null;
            }

            String[] arr = bi.getDataString().split("\n");
            if(arr.length < 6) {
                return null;
            }

            result.setMajor(Integer.valueOf(arr[3]));
            result.setMinor(Integer.valueOf(arr[4]));
            result.setBuild(Integer.valueOf(arr[5]));
            return result;
        } catch (Exception e) {
            Util.logError(e);
        }
        return null;
    }

    public LogonInformation logon(String driverName, String password)
    {
        LogonInformation result = new LogonInformation();
        result.setK2_VersionName("");
        result.setOFF_ScanPermission(true);


        try {
            // Payload lines are name, password, major, minor, build, the two-line system
            // information and the Android id. Credentials containing a newline would shift every
            // later field.
            String data = driverName + "\n" +
                    password + "\n" +_major + "\n" + _minor + "\n" + _build + "\n" + _SYSTEM_INFORMATION + "\n" + Util.getUniqueAndroidId();
            // checkLogon is false because there is no session yet. A true value would make
            // verifyConnection try to replay an old ACD_Guid first.
            BinaryMessage bi = send(Logon, data.getBytes("UTF-8"), false, 20);
            if(bi == null) {
                return null;
            }

            String[] arr = bi.getDataString().split("\n");
            if(arr.length < 16) {
                return null;
            }

            // Maps each reply line by position to a LogonInformation property. A non-integer in a
            // numeric position throws, and the catch below then returns the partly filled result
            // rather than null.
            for (int i = 0; i < arr.length; i++) {
                switch(i){
                    case 0:
                        result.setACD_OFF_Id(Integer.parseInt(arr[i]));
                        break;
                    case 1:
                        result.setRES_Id(Integer.parseInt(arr[i]));
                        break;
                    case 2:
                        result.setName(arr[i]);
                        break;
                    case 3:
                        result.setACD_Guid(arr[i]);
                        break;
                    case 4:
                        result.setVHC_Id(Integer.parseInt(arr[i]));
                        break;
                    case 5:
                        result.setOFF_ChooseVehicle(Boolean.parseBoolean(arr[i]));
                        break;
                    case 6:
                        result.setOFF_Major(Integer.parseInt(arr[i]));
                        break;
                    case 7:
                        result.setOFF_Minor(Integer.parseInt(arr[i]));
                        break;
                    case 8:
                        result.setOFF_Build(Integer.parseInt(arr[i]));
                        break;
                    case 9:
                        result.setOFF_ChooseVehicleIfSupplier(Boolean.parseBoolean(arr[i]));
                        break;
                    case 10:
                        result.setOFF_ShowOnlySuppliersVehicles(Boolean.parseBoolean(arr[i]));
                        break;
                    case 11:
                        result.setNumber(arr[i]);
                        break;
                    case 12:
                        result.setExternalSupplierId(Integer.parseInt(arr[i]));
                        break;
                    case 13:
                        result.setVehicleDevice(Boolean.parseBoolean(arr[i]));
                        break;
                    case 14:
                        result.setOFF_ChooseVehicleOptional(Boolean.parseBoolean(arr[i]));
                        break;
                    case 15:
                        result.setOFF_ChooseVehicleIfSupplierOptional(Boolean.parseBoolean(arr[i]));
                        break;
                    case 16:
                        result.setK2_VersionName(arr[i]);
                        break;
                    case 17:
                        result.setOFF_ScanPermission(Boolean.parseBoolean(arr[i]));
                        break;
                    case 18:
                        result.setAssignToVehicle(arr[i]);
                        break;
                    case 19:
                        result.setAssignToDriver(arr[i]);
                }
            }

            // The resource and vehicle are given the logon's ACD_OFF_Id only when their own ids
            // are non-zero.
            if (result.getRES_Id() != 0)
                result.setRES_OFF_Id(result.getACD_OFF_Id());
            if (result.getVHC_Id() != 0)
                result.setVHC_OFF_Id(result.getACD_OFF_Id());

            _ACD_Guid = result.getACD_Guid();

            // True in every state except ConnectedAndLoggedOn. setIsLoggedOn then raises the flag
            // and fires a status event only if the flag actually changes.
            if (getConnectionStatus().ordinal() < MethodsSocketProxy.ConnectionStatus.ConnectedAndLoggedOn.ordinal()) {
                setIsLoggedOn(true);
            }

        } catch (Exception e) {
            Util.logError(e);
        }
        return result;
    }

    public void setACD_Guid(String value){
        _ACD_Guid = value;
    }

    public void setDataTransmitted(int nDataTransmitted)
    {
        if(_comType == ServerProxy.CommunicationType.Socket && _extendedSocket != null) {
            _extendedSocket.setDataTransmitted(nDataTransmitted);
        }
        else if (_comType == ServerProxy.CommunicationType.SignalR && mSignalRService != null){
            mSignalRService.setDataTransmitted(nDataTransmitted);
        }
    }

    public boolean subscribeToServerPush()
    {
        try {
            // Return true for SignalR so callers treat push as available without sending anything.
            if (_comType == ServerProxy.CommunicationType.SignalR)
            {
                // not a problem for SignalR
                return true;
            }

            byte[] b = "".getBytes("UTF-8");
            // In socket mode the server confirms the subscription by replying with exactly
            // "NOTIFICATION"; any other text gives false.
            BinaryMessage bi = send(ServerNotificationPush, b, true, 20);
            if(bi == null) {
                return false;
            }
            return bi.getDataString().equals("NOTIFICATION");

        }catch (UnknownHostException e){
            Util.logInformation(e);
        }catch (SocketTimeoutException e){
            Util.logInformation(e);
        }catch (SocketException e){
            Util.logInformation(e);
        }catch (Exception e) {
            Util.logError(e);
        }
        return false;
    }

    public byte[] synchronize(byte[] data){

        try {
            // 300 seconds timeout, tripled on slow connections
            int factor = (Connectivity.isConnectedFast(_context) ? 1 : 3);

            // The timeout is 300 seconds on a fast connection and 900 on a slow one.
            BinaryMessage bi = send(Synchronize, data, true, 300 * factor);

            if(bi == null) {
                return null;
            }
            return bi.getData();

        } catch (IOException e) {
            Util.logInformation(e);
        }
        return null;
    }

    public byte[] synchronizeMissingResponse(byte[] data){

        try {
            // Unlike synchronize, this request uses a fixed 60 second timeout. All exceptions end
            // in null, with network ones logged as information.
            BinaryMessage bi = send(SynchronizeMissingResponse, data, true, 60);
            if(bi == null) {
                return null;
            }
            return bi.getData();

        }catch (SocketTimeoutException e){
            Util.logInformation(e);
        }catch (SocketException e){
            Util.logInformation(e);
        }catch (UnknownHostException e){
            Util.logInformation(e);
        }catch (Exception e) {
            Util.logError(e);
        }
        return null;
    }

    /**
     * Without checkLogon it returns true once a connection attempt has been made, whatever its
     * outcome. With checkLogon it returns true for a connected and logged-on transport. Otherwise
     * it replays _ACD_Guid through verifyLogon and returns whether that succeeded, and gives false
     * when no guid is stored. verifyLogon sends with checkLogon false, so the nested
     * verifyConnection call does not try to log on again.
     */
    public boolean verifyConnection(boolean checkLogon) throws SocketException, UnknownHostException
    {
        // Records whether this call itself opened the socket. With checkLogon the returned value
        // is decided by the logon checks below.
        boolean result = false;

        try {

            if (_comType == ServerProxy.CommunicationType.SignalR)
            {
                if (!mSignalRService.isConnected())
                    mSignalRService.startSignalR();
            }
            else if (_comType == ServerProxy.CommunicationType.Socket && !_extendedSocket.isConnected())
            {
                // connectSocketAndSetItToBinary waits up to 20 seconds. Its result is kept but
                // replaced by the logon outcome further down when checkLogon is set.
                result = _extendedSocket.connectSocketAndSetItToBinary(20);
            }

        } catch (SocketException e) {
            // Socket and unknown-host errors are passed to the caller, while other IO errors are
            // only logged and the logon checks still run.
            throw e;
        } catch (UnknownHostException e) {
            throw e;
        } catch (IOException e) {
            Util.logError(e);
        }

            if (!checkLogon)
                return true;

            if (_comType == ServerProxy.CommunicationType.SignalR)
            {
                if (mSignalRService.isConnected() && isLoggedOn())
                    return true;
            }
            else if (_comType == ServerProxy.CommunicationType.Socket)
            {
                if (_extendedSocket.isConnected() && isLoggedOn())
                    return true;
            }

            boolean logon = false;

            if (_ACD_Guid != null && !_ACD_Guid.equals(""))
            {
                // A non-null version means the server accepted the stored session.
                VersionInformation vi = verifyLogon(_ACD_Guid);
                if (vi == null){
                    logon = false;
                }else{
                    logon = true;
                    // verifyLogon has normally raised the flag with an event already. This sets it
                    // silently in case the status check inside verifyLogon skipped it.
                    if (!isLoggedOn()) {
                        setIsLoggedOnValue(true);
                    }
                }
            }

            result = logon;
        return result;
    }

    public VersionInformation verifyLogon(String acd_Guid) throws SocketException, UnknownHostException
    {
        VersionInformation result = new VersionInformation();

        // Payload lines are the guid, major, minor, build, the two-line system information and the
        // Android id, the same tail as logon without credentials.
        String data = acd_Guid + "\n" + _major + "\n" + _minor + "\n" + _build + "\n" +_SYSTEM_INFORMATION + "\n" + Util.getUniqueAndroidId();
        BinaryMessage bi = null;
        try {
            bi = send(VerifyLogon, data.getBytes("UTF-8"), false, 20);
            if(bi == null) {
                return null;
            }
        } catch (SocketException e) {
            throw e;
        } catch (UnknownHostException e) {
            throw e;
        } catch (IOException e) {
            Util.logError(e);
            onConnectionStatusChanged(getConnectionStatus());
            return null;
        }

        String[] arr = bi.getDataString().split("\n");
        // The reply needs four lines: a result flag, then major, minor and build.
        if(arr.length < 4) {
            return null;
        }

        // A first line of "0" means the server rejected the guid; any other value is taken as
        // success.
        if (arr[0].equals("0")) {
            return null; // Logon failed
        }

        result.setMajor(Integer.parseInt(arr[1]));
        result.setMinor(Integer.parseInt(arr[2]));
        result.setBuild(Integer.parseInt(arr[3]));

        // The guid is stored only after the server accepted it, so verifyConnection can reuse it
        // later.
        _ACD_Guid = acd_Guid;

        // Raises the logon flag and notifies listeners, unless the status already reports
        // ConnectedAndLoggedOn.
        if (getConnectionStatus().ordinal() < ConnectionStatus.ConnectedAndLoggedOn.ordinal()) {
            setIsLoggedOn(true);
        }

        return result;
    }

    public String waitForServerPushData()
    {
        try {
            // Returns "" for SignalR and null in socket mode when nothing arrives, so callers can
            // tell the two apart.
            if (_comType == ServerProxy.CommunicationType.SignalR)
            {
                // SignalR needs no more refresh calls! works automatically!
                return "";
            }

            if (verifyConnection(true))
            {
                // Blocks for up to 360 seconds waiting for an unsolicited message, outside send
                // and its synchronized lock.
                BinaryMessage bi = _extendedSocket.receive(360);
                // Error-type messages clear the logon flag or disconnect before the type check
                // below turns them into null.
                checkMessageForErrorCodes(bi);
                if (bi.getMessageType() == MessageType.ServerNotificationPush)
                {
                    Util.logInformation("waitForServerPushData received: " + bi.getDataString());
                    return bi.getDataString();
                }
            }

        } catch (Exception e) {
            Util.logInformation(e);
        }
        return null;
    }

    /**
     * NotLoggedOn only clears the logon flag, so the next send with checkLogon replays the guid.
     * Error, NoData and Corrupt drop the connection. Other types pass through unchanged.
     */
    private void checkMessageForErrorCodes(BinaryMessage bi){

        switch(bi.getMessageType()){
            case NotLoggedOn:
                setIsLoggedOn(false);
                break;
            case Error:
            case NoData:
            case Corrupt:
                // Calls disconnect, which itself calls send. That works while send holds its lock
                // because Java synchronized locks are reentrant for the same thread.
                disconnect();
                break;
        }
    }

    private void onConnectionStatusChanged(ConnectionStatus con)
    {
        connectionStatusChanged.fireEvent(new ConnectionStatusEventObject(this, con));
    }

    /**
     * Synchronized so that only one request and its reply are on the connection at a time, which
     * keeps each reply paired with its request. Returns null when the transport fails to send,
     * after a Disconnect, or when the reply type differs from the request type. Error replies are
     * handled before that type check.
     */
    private synchronized BinaryMessage send(MessageType messageType, byte[] messageData, boolean checkLogon, int timeoutSeconds) throws IOException {

        verifyConnection(checkLogon);
        BinaryMessage bi = null;

        if (_comType == ServerProxy.CommunicationType.SignalR)
        {
            // The SignalR service returns the reply directly, so timeoutSeconds is used only by
            // the socket path.
            bi = mSignalRService.send(messageType, messageData);
            if (bi == null) return null;
        }
        else if (_comType == ServerProxy.CommunicationType.Socket)
        {
            if (!_extendedSocket.send(messageType, messageData))
                return null;
            // No reply is awaited for a Disconnect, because the server is expected to close the
            // connection.
            if (messageType == MessageType.Disconnect)
                return null;
            bi = _extendedSocket.receive(timeoutSeconds);
        }


        if(bi != null){
            checkMessageForErrorCodes(bi);
            // Error replies such as NotLoggedOn differ from the request type and so are returned
            // as null, after checkMessageForErrorCodes has acted on them.
            if(bi.getMessageType() != messageType) {
                return null;
            }
        }

        return bi;
    }


    /**
     * Fires connectionStatusChanged only when the flag really changes, so repeated calls with the
     * same value stay silent.
     */
    private void setIsLoggedOn(boolean value)
    {
        if (isLoggedOn() != value){
            setIsLoggedOnValue(value);
            onConnectionStatusChanged(getConnectionStatus());
        }
    }


    /**
     * Sends one message per shipment. Each payload has the shipment's OFF_Id and SHI_Id, then the
     * target resource and round, then the source resource and round. Failed items do not stop the
     * loop. Returns true only if every reply is "1", so an empty list gives true.
     */
    public boolean assignShipmentToResource(List<Shipment> shipmentIdList, Integer socketProxyResourceIdFrom, Integer socketProxyRoundIdFrom, Integer socketProxyResourceIdTo, Integer socketProxyRoundIdTo)
    {
        boolean returnBool = true;
        List<String> sendList = new ArrayList<>();
        for(Shipment shipment : shipmentIdList){
            // All shipment payloads are built before any is sent. A null id parameter therefore
            // throws here, outside the per-item try, before any request goes out.
            sendList.add(shipment.getOFF_Id() + "\n" +
                    shipment.getSHI_Id() + "\n" +
                    socketProxyResourceIdTo.toString() + "\n" +
                    socketProxyRoundIdTo.toString() + "\n" +
                    socketProxyResourceIdFrom.toString() + "\n" +
                    socketProxyRoundIdFrom.toString());
        }

        for(String data : sendList){
            try {
                BinaryMessage bi = send(AssignShipmentToAnotherResource, data.getBytes("UTF-8"), true, 20);
                if(bi == null) {
                    returnBool = false;
                    continue;
                }
                String response = bi.getDataString();
                if(!response.equals("1"))
                    returnBool = false;
            } catch (Exception e) {
                Util.logError(e);
                returnBool = false;
            }
        }
        return returnBool;
    }

    /**
     * Sends one message per shipment and returns true only if every reply is "1", so an empty list
     * gives true.
     */
    public boolean shipmentDeliveryAtTerminal(List<Shipment> shipmentIdList, Integer superTerminalId, Integer K2SPT_ID, Integer externalSupplierId, Integer GardenZone_Id, Integer controlStationZone_Id)
    {
        boolean returnBool = true;
        List<String> sendList = new ArrayList<>();
        for(Shipment shipment : shipmentIdList){
            // Payload order differs from the parameter order: GardenZone_Id and
            // controlStationZone_Id come before externalSupplierId, and that id is last.
            sendList.add(shipment.getOFF_Id() + "\n" +
                    shipment.getSHI_Id() + "\n" +
                    superTerminalId.toString() + "\n" +
                    K2SPT_ID.toString() + "\n" +
                    GardenZone_Id.toString() + "\n" +
                    controlStationZone_Id.toString() + "\n" +
                    externalSupplierId.toString());
        }

        for(String data : sendList){
            try {
                BinaryMessage bi = send(ShipmentDeliveryAtTerminal, data.getBytes("UTF-8"), true, 20);
                if(bi == null) {
                    returnBool = false;
                    continue;
                }
                String response = bi.getDataString();
                if(!response.equals("1"))
                    returnBool = false;
            } catch (Exception e) {
                Util.logError(e);
                returnBool = false;
            }
        }
        return returnBool;
    }

    /**
     * Returns true only when the server replies "1"; no reply, another reply or any exception
     * gives false.
     */
    public boolean registerDeliveryAttachment(Integer attachmentId, Integer deliveryId, byte[] data, String externalFileName, String extension, Integer packageId, Integer hubId, Integer shipmentId)
    {
        try {
            // NO_WRAP keeps the Base64 text on one line, because a line break would split it
            // across the newline-separated fields. packageId is sent last even though it comes
            // earlier in the parameters.
            String sendData = attachmentId.toString() + "\n" +
                    deliveryId.toString() + "\n" +
                    Base64.encodeToString(data, Base64.NO_WRAP) + "\n" +
                    externalFileName + "\n" +
                    extension + "\n" +
                    hubId.toString() + "\n" +
                    shipmentId.toString() + "\n" +
                    packageId.toString();


            BinaryMessage bi = send(RegisterDeliveryAttachment, sendData.getBytes("UTF-8"), true, 20);

            if(bi == null){
                return false;
            }

            String response = bi.getDataString();
            return response.equals("1");

        } catch (Exception e) {
            Util.logError(e);
        }
        return false;
    }

    /**
     * The server replies with a batch number in plain text. No reply, a non-numeric reply or any
     * exception gives 0.
     */
    public int createNewBatch(int batchId)
    {
        try {
            String sendData = String.valueOf(batchId);
            BinaryMessage bi = send(CreateScanBatch, sendData.getBytes("UTF-8"), true, 30);
            if(bi == null) {
                return 0;
            }
            String response = bi.getDataString();
            return Integer.parseInt(response);
        } catch (Exception e) {
            Util.logError(e);
        }
        return 0;
    }

    public int printRequest(int K2OFF_Id, int K2DEL_Id, int K2SHI_Id, int K2PAC_Id, int K2RES_Id, int HubId, int noOfLabels, int externalPrinterId, int[] K2PAC_IdList, int x, int y, int printerLabelStyle, int mode, String layout, PrintRequestType printRequestType)
    {
        try {
            // Fourteen fixed lines end with the request type's ordinal, and one line per
            // K2PAC_IdList entry follows. For example FreightBill with list {5, 9} ends the
            // payload with "2\n5\n9". An empty list adds nothing.
            String sendData = K2OFF_Id + "\n" +
                    K2DEL_Id + "\n" +
                    K2SHI_Id + "\n" +
                    K2PAC_Id + "\n" +
                    K2RES_Id + "\n" +
                    HubId + "\n" +
                    noOfLabels + "\n" +
                    externalPrinterId + "\n" +
                    x + "\n" +
                    y + "\n" +
                    printerLabelStyle + "\n" +
                    mode + "\n" +
                    layout + "\n" +
                    printRequestType.ordinal();

            for(int listItem : K2PAC_IdList) {
                sendData += "\n" + listItem;
            }

            BinaryMessage bi = send(PrintRequest, sendData.getBytes("UTF-8"), true, 30);
            if(bi == null) {
                return 0;
            }

            String response = bi.getDataString();
            // The reply is parsed as an integer. No reply or a non-numeric reply gives 0.
            return Integer.parseInt(response);

        } catch (Exception e) {
            Util.logError(e);
        }
        return 0;
    }

    public ScanResult onlineScanFindAndUpdate(ScannerListFragment.ScanTypes scanType, boolean departure, int OFF_Id, int HUB_Id, int VHC_OFF_Id, int VHC_Id, int RES_OFF_Id, int RES_Id, String scanInput, boolean undo, double latitude, double longitude, int batchId, String remark)
    {
        try {
            // scanInput has its newlines removed so that it stays one positional field. The remark
            // comes last and is not altered.
            String sendData = scanType.ordinal() + "\n" +
                    Util.getBoolString(departure) + "\n" +
                    OFF_Id + "\n" +
                    HUB_Id + "\n" +
                    VHC_OFF_Id + "\n" +
                    VHC_Id + "\n" +
                    RES_OFF_Id + "\n" +
                    RES_Id + "\n" +
                    scanInput.replace("\n", "") + "\n" +
                    Util.getBoolString(undo) + "\n" +
                    String.valueOf(latitude) + "\n" +
                    String.valueOf(longitude) + "\n" +
                    batchId+ "\n" +
                    remark;


            // A 30 second wait is used for this request, and the tagged reply lines are decoded by
            // parseScanDataResult.
            BinaryMessage bi = send(OnlineScanFindAndUpdate, sendData.getBytes("UTF-8"), true, 30);

            if(bi == null) {
                return null;
            }
            return parseScanDataResult(bi.getDataString());

        } catch (Exception e) {
            Util.logError(e);
        }
        return null;
    }

    /**
     * Splits the reply into lines (LF or CRLF) and each line into tab fields whose first field is
     * a tag. R sets the result type, UNDO marks undo, UPS and UFS set ids, DEL starts a delivery,
     * PSS adds a package to the latest delivery, and PSC and FBS collect ids. The result stays
     * Error when no R line arrives. Any exception outside the per-field guards returns null.
     */
    private ScanResult parseScanDataResult(String value)
    {
        try {
            ScanResult result = new ScanResult();
            result.setResult(ScanResult.Type.Error);
            String[] args = value.split("\\r?\\n");
            ScanResultDelivery sd = null;

            for (String arg : args) {

                if (arg.equals(""))
                    continue;

                String[] argsHelper = arg.split("\\t");
                // Lines with fewer than two fields are skipped, so a bare "UNDO" line has no
                // effect and only a line such as "UNDO\t1" marks the result as undo.
                if (argsHelper.length < 2)
                    continue;
                if (argsHelper[0].equals("R"))
                    result.setResult(ScanResult.Type.getTypeForProtocolId(Util.integerOrZero(argsHelper[1])));
                else if (argsHelper[0].equals("UNDO"))
                    result.setUndo(true);
                else if (argsHelper[0].equals("UPS"))
                    result.setK2UPS_Id(Util.integerOrZero(argsHelper[1]));
                else if (argsHelper[0].equals("UFS"))
                    result.setK2UFS_Id(Util.integerOrZero(argsHelper[1]));
                else if (argsHelper[0].equals("DEL")) {
                    // Each DEL line adds a new delivery and becomes the target for the PSS lines
                    // after it.
                    sd = new ScanResultDelivery();
                    // Fields are read by position from 1 to 58. A shorter line leaves later
                    // properties unset, and extra fields are ignored.
                    for (int i = 1; i < argsHelper.length; i++) {
                        // a field that fails to parse is skipped
                        try {
                            if (i == 1) {
                                sd.setResult(ScanResult.Type.getTypeForProtocolId(Util.integerOrZero(argsHelper[1])));
                            }else if (i == 2) {
                                sd.setK2OFF_Id(Util.integerOrZero(argsHelper[2]));
                            }else if (i == 3) {
                                sd.setK2DEL_Id(Util.integerOrZero(argsHelper[3]));
                            }else if (i == 4) {
                                sd.setK2SHI_Id(Util.integerOrZero(argsHelper[4]));
                            } else if (i == 5) {
                                sd.setK2PAC_Id(Util.integerOrZero(argsHelper[5]));
                            } else if (i == 6) {
                                sd.setSHI_Id(Util.integerOrZero(argsHelper[6]));
                            } else if (i == 7) {
                                sd.setSPA_Id(Util.integerOrZero(argsHelper[7]));
                            } else if (i == 8) {
                                sd.setDEL_FreightBill(argsHelper[8]);
                            } else if (i == 9) {
                                sd.setPAC_PackageId(argsHelper[9]);
                            } else if (i == 10) {
                                sd.setADR_AddrLine1To(argsHelper[10]);
                            } else if (i == 11) {
                                sd.setADR_CityTo(argsHelper[11]);
                            } else if (i == 12) {
                                sd.setADR_AddrLine1From(argsHelper[12]);
                            } else if (i == 13) {
                                sd.setADR_CityFrom(argsHelper[13]);
                            } else if (i == 14) {
                                sd.setDEL_ReceiverReference(argsHelper[14]);
                            } else if (i == 15) {
                                // An empty field gives null rather than false, so "not sent" stays
                                // separate from an explicit false.
                                sd.setCreditedToOtherResource(argsHelper[15].equals("") ? null : Boolean.parseBoolean(argsHelper[15]));
                            } else if (i == 16) {
                                sd.setCreditedToOtherResourceResource(argsHelper[16]);
                            } else if (i == 17) {
                                sd.setPAC_AlertMessage(argsHelper[17]);
                            } else if (i == 18) {
                                // These POD and customer options are stored on the result, not on
                                // the delivery, so with several DEL lines the last one that sets
                                // them wins.
                                result.setPodNameAlwaysOptional(argsHelper[18].equals("") ? null : Boolean.parseBoolean(argsHelper[18]));
                            } else if (i == 19) {
                                result.setPodRemarkAlwaysOptional(argsHelper[19].equals("") ? null : Boolean.parseBoolean(argsHelper[19]));
                            } else if (i == 20) {
                                result.setPodSignatureAlwaysOptional(argsHelper[20].equals("") ? null : Boolean.parseBoolean(argsHelper[20]));
                            } else if (i == 21) {
                                sd.setADR_StreetFrom(argsHelper[21]);
                            } else if (i == 22) {
                                sd.setADR_StreetNoFrom(argsHelper[22]);
                            } else if (i == 23) {
                                sd.setADR_ZipCodeFrom(argsHelper[23]);
                            } else if (i == 24) {
                                sd.setADR_EntreCodeFrom(argsHelper[24]);
                            } else if (i == 25) {
                                sd.setADR_PhoneFrom(argsHelper[25]);
                            } else if (i == 26) {
                                sd.setADR_StreetTo(argsHelper[26]);
                            } else if (i == 27) {
                                sd.setADR_StreetNoTo(argsHelper[27]);
                            } else if (i == 28) {
                                sd.setADR_ZipCodeTo(argsHelper[28]);
                            } else if (i == 29) {
                                sd.setADR_EntreCodeTo(argsHelper[29]);
                            } else if (i == 30) {
                                sd.setADR_PhoneTo(argsHelper[30]);
                            } else if (i == 31) {
                                sd.setDEL_RequireAddressUpdate(Boolean.parseBoolean(argsHelper[31]));
                            } else if (i == 32) {
                                result.setPodCustomerDefaultPODType(Util.integerOrZero(argsHelper[32]));
                            } else if (i == 33) {
                                sd.setCUS_CustomerName(argsHelper[33]);
                            } else if (i == 34) {
                                sd.setCUS_CustomerNumber(argsHelper[34]);
                            } else if (i == 35) {
                                sd.setDEL_SenderReference(argsHelper[35]);
                            } else if (i == 36) {
                                // Accepts a comma decimal separator: "12,5" becomes 12.5. An empty
                                // field throws and leaves the property unset.
                                sd.setDEL_CalculatedVolume(new BigDecimal(argsHelper[36].replace(",", ".")));
                            } else if (i == 37) {
                                sd.setDEL_CalculatedArea(new BigDecimal(argsHelper[37].replace(",", ".")));
                            } else if (i == 38) {
                                sd.setDEL_CalculatedLoadMeter(new BigDecimal(argsHelper[38].replace(",", ".")));
                            } else if (i == 39) {
                                sd.setDEL_CalculatedWeight(new BigDecimal(argsHelper[39].replace(",", ".")));
                            } else if (i == 40) {
                                sd.setPAC_Weight(new BigDecimal(argsHelper[40].replace(",", ".")));
                            } else if (i == 41) {
                                sd.setPAC_LoadMeter(new BigDecimal(argsHelper[41].replace(",", ".")));
                            } else if (i == 42) {
                                sd.setPAC_Depth(new BigDecimal(argsHelper[42].replace(",", ".")));
                            } else if (i == 43) {
                                sd.setPAC_Width(new BigDecimal(argsHelper[43].replace(",", ".")));
                            } else if (i == 44) {
                                sd.setPAC_Height(new BigDecimal(argsHelper[44].replace(",", ".")));
                            } else if (i == 45) {
                                // Integer.valueOf throws on an empty or non-numeric field, which
                                // leaves the quantity unset.
                                sd.setPAC_Quantity(Integer.valueOf(argsHelper[45]));
                            } else if (i == 46) {
                                sd.setPAC_Volume(new BigDecimal(argsHelper[46].replace(",", ".")));
                            } else if (i == 47) {
                                result.setCUS_ForceDelayReasonOnDelay(Boolean.parseBoolean(argsHelper[47]));
                            } else if (i == 48) {
                                result.setCUS_ForceDamageOnDelay(Boolean.parseBoolean(argsHelper[48]));
                            } else if (i == 49) {
                                result.setSHI_LatestDeliveryTime(argsHelper[49]);
                            } else if (i == 50) {
                                sd.setOtherResourceWarning(Boolean.parseBoolean(argsHelper[50]));
                            } else if (i == 51) {
                                sd.setOtherResourceBlocking(Boolean.parseBoolean(argsHelper[51]));
                            } else if (i == 52) {
                                result.setPodPictureAlwaysOptional(argsHelper[52].equals("") ? null : Boolean.parseBoolean(argsHelper[52]));
                            } else if (i == 53) {
                                sd.setPAC_Area(new BigDecimal(argsHelper[53].replace(",", ".")));
                            } else if (i == 54) {
                                result.setPodCommentAlwaysOptional(argsHelper[54].equals("") ? null : Boolean.parseBoolean(argsHelper[54]));
                            } else if (i == 55) {
                                // An empty field gives false here, unlike the nullable POD
                                // options.
                                result.setPodLockMainPodType(argsHelper[55].equals("") ? false : Boolean.parseBoolean(argsHelper[55]));
                            } else if (i == 56) {
                                sd.setQueryIds(argsHelper[56]);
                            } else if (i == 57) {
                                result.setWarnIfEarlyPickup(Boolean.parseBoolean(argsHelper[57]));
                            } else if (i == 58) {
                                result.setSHI_EarliestPickupTime(argsHelper[58]);
                            }
                        } catch (Exception e) {
                        }
                    }
                    // The delivery is added even when none of its fields parsed.
                    result.getDeliveries().add(sd);
                } else if (argsHelper[0].equals("PSS")) {
                    // A PSS line before any DEL line is dropped because there is no delivery to
                    // attach it to.
                    if (sd != null) {
                        ScanResultDeliveryPackage sp = new ScanResultDeliveryPackage();

                        for (int i = 1; i < argsHelper.length; i++) {
                            try {
                                if (i == 1) {
                                    sp.setK2OFF_Id(Util.integerOrZero(argsHelper[1]));
                                } else if (i == 2) {
                                    sp.setK2PAC_Id(Util.integerOrZero(argsHelper[2]));
                                } else if (i == 3) {
                                    // Any count above 0 counts as scanned here; 0 or an unparsable
                                    // value means not scanned here.
                                    sp.setScannedHere(Util.integerOrZero(argsHelper[3]) > 0);
                                } else if (i == 4) {
                                    sp.setPAC_PackageId(argsHelper[4]);
                                } else if (i == 5) {
                                    // field 5 is not used
                                } else if (i == 6) {
                                    try {
                                        sp.setScanTime(argsHelper[6]);
                                    } catch (Exception e) {
                                    }
                                } else if (i == 7) {
                                    try {
                                        sp.setDepature(Boolean.parseBoolean(argsHelper[7]));
                                    } catch (Exception e) {
                                    }
                                } else if (i == 8) {
                                    try {
                                        sp.setHubName(argsHelper[8]);
                                    } catch (Exception e) {
                                    }
                                } else if (i == 9) {
                                    try {
                                        sp.setResource(argsHelper[9]);
                                    } catch (Exception e) {
                                    }
                                } else if (i == 10) {
                                    try {
                                        sp.setDimensionsString(argsHelper[10]);
                                    } catch (Exception e) {
                                    }
                                } else if (i == 11) {
                                    try {
                                        sp.setCommentString(argsHelper[11]);
                                    } catch (Exception e) {
                                    }
                                }
                            } catch (Exception e) {

                            }

                        }
                        sd.getPackages().add(sp);
                    }
                } else if (argsHelper[0].equals("PSC")) {
                    // PSC and FBS lines each add one id, and a non-numeric id is stored as 0 by
                    // integerOrZero.
                    result.getPackageScanIds().add(Util.integerOrZero(argsHelper[1]));
                }else if (argsHelper[0].equals("FBS")) {
                    result.getFreightBillScanIds().add(Util.integerOrZero(argsHelper[1]));
                }
            }

            return result;

        } catch (Exception e) {
            Util.logError(e);
        }
        return null;
    }

    public List<Integer> onlineScanUpdateSpecificDelivery(boolean departure, int K2OFF_Id, int K2DEL_Id, int OFF_Id, int HUB_Id, int VHC_OFF_Id, int VHC_Id, int RES_OFF_Id, int RES_Id, boolean undo, int batchId)
    {
        try {
            // Payload lines: departure flag, K2OFF_Id, K2DEL_Id, then the office, hub, vehicle and
            // resource ids, the undo flag and the batch id.
            String sendData = Util.getBoolString(departure) + "\n" +
                    K2OFF_Id + "\n" +
                    K2DEL_Id + "\n" +
                    OFF_Id + "\n" +
                    HUB_Id + "\n" +
                    VHC_OFF_Id + "\n" +
                    VHC_Id + "\n" +
                    RES_OFF_Id + "\n" +
                    RES_Id + "\n" +
                    Util.getBoolString(undo) + "\n" +
                    batchId;

            BinaryMessage bi = send(OnlineScanUpdateSpecificDelivery, sendData.getBytes("UTF-8"), true, 30);
            if(bi == null) {
                return null;
            }
            // Returns only the ids from FBS lines. Null means there was no matching reply or an
            // exception was logged.
            return parseOnlineScanUpdateSpecificDeliveryResult(bi.getDataString());

        } catch (Exception e) {
            Util.logError(e);
        }
        return null;
    }

    /**
     * Collects the id of every FBS line in reply order and skips empty lines, lines with fewer
     * than two fields, UNDO lines and every other tag. A reply without FBS lines gives an empty
     * list.
     */
    private List<Integer> parseOnlineScanUpdateSpecificDeliveryResult(String value)
    {
        String[] args = value.split("\\r?\\n");
        List<Integer> returnList = new ArrayList<>();
        for (String arg : args) {
            if(arg.equals(""))
                continue;

            String[] argsHelper = arg.split("\\t");
            if(argsHelper.length < 2)
                continue;
            if (argsHelper[0].equals("UNDO"))
            {
                // UNDO lines are ignored here
            }
            else if (argsHelper[0].equals("FBS"))
                returnList.add(Util.integerOrZero(argsHelper[1]));
        }
        return returnList;
    }

    public List<Integer> onlineScanUpdateSpecificPackage(boolean departure, int K2OFF_Id, int K2PAC_Id, int OFF_Id, int HUB_Id, int VHC_OFF_Id, int VHC_Id, int RES_OFF_Id, int RES_Id, boolean undo, int batchId)
    {
        try {
            // Same layout as onlineScanUpdateSpecificDelivery, with K2PAC_Id in the third line
            // instead of K2DEL_Id.
            String sendData = Util.getBoolString(departure) + "\n" +
                    K2OFF_Id + "\n" +
                    K2PAC_Id + "\n" +
                    OFF_Id + "\n" +
                    HUB_Id + "\n" +
                    VHC_OFF_Id + "\n" +
                    VHC_Id + "\n" +
                    RES_OFF_Id + "\n" +
                    RES_Id + "\n" +
                    Util.getBoolString(undo) + "\n" +
                    batchId;

            BinaryMessage bi = send(OnlineScanUpdateSpecificPackage, sendData.getBytes("UTF-8"), true, 30);
            if(bi == null) {
                return null;
            }
            // Returns only the ids from PSC lines. Null means there was no matching reply or an
            // exception was logged.
            return getOnlineScanUpdateSpecificPackageResult(bi.getDataString());

        } catch (Exception e) {
            Util.logError(e);
        }
        return null;
    }

    /**
     * Works like parseOnlineScanUpdateSpecificDeliveryResult but collects PSC ids instead of FBS
     * ids, so the reply "PSC\t7\nFBS\t3" gives the list [7].
     */
    private List<Integer> getOnlineScanUpdateSpecificPackageResult(String value)
    {
        String[] args = value.split("\\r?\\n");
        List<Integer> returnList = new ArrayList<>();
        for (String arg : args) {
            if(arg.equals(""))
                continue;

            String[] argsHelper = arg.split("\\t");
            if(argsHelper.length < 2)
                continue;
            if (argsHelper[0].equals("UNDO"))
            {
                // UNDO lines are ignored here
            }
            else if (argsHelper[0].equals("PSC"))
                returnList.add(Util.integerOrZero(argsHelper[1]));
        }
        return returnList;
    }
}
