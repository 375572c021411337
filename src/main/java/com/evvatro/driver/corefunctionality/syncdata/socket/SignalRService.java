/*
 * Android service that is both bound and started and holds one SignalR hub connection, taking its
 * URL from the "connectionString" intent extra. Starting or binding only records that URL;
 * startSignalR builds the connection, reconnects from the closed callback, and turns the server's
 * "StartServerInitiatedSync" call into a broadcast within the package. send frames a payload with
 * a binary header, Base64-encodes it, invokes "SendToServer2", and parses the decoded reply. Each
 * frame is 0x40, a type byte, a 4-byte little-endian length, the payload and a closing 0x40, which
 * adds 7 bytes to the payload.
 */
package com.evvatro.driver.corefunctionality.syncdata.socket;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Base64;

import com.microsoft.signalr.HubConnection;
import com.microsoft.signalr.HubConnectionBuilder;
import com.microsoft.signalr.HubConnectionState;
import com.microsoft.signalr.OnClosedCallback;
import com.evvatro.driver.utility.CertTrust;
import com.evvatro.driver.utility.Util;

import event.ConnectionStatusEventObject;
import event.DataTransferEventObject;
import event.SimpleEventSource;

import io.reactivex.rxjava3.exceptions.UndeliverableException;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.CancellationException;

public class SignalRService extends Service {

    static {
        // Installs a process-wide RxJava error handler. It unwraps undeliverable errors, drops
        // cancellations and interrupts, and logs anything else at debug level, instead of handing
        // them to the thread's uncaught-exception handler.
        RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) throws Exception {
                if (e instanceof UndeliverableException) {
                    if (e.getCause() != null)
                        e = e.getCause();
                }
                if (e instanceof CancellationException || e instanceof InterruptedException) {
                    return;
                }
                Util.logDebug("RxJava undeliverable error: " + ((e != null) ? e.toString() : "null"));
            }
        });
    }

    /**
     * Set to CONNECTED after a successful start or reconnect and to DISCONNECTED in the closed
     * callback; isConnected reads it.
     */
    private HubConnectionState connectionState;
    public SimpleEventSource<ConnectionStatusEventObject> disconnected = new SimpleEventSource<>();
    /**
     * Static, so transfer events from every instance reach the same listeners.
     */
    public static SimpleEventSource<DataTransferEventObject> onDataTransfer = new SimpleEventSource<>();
    private final IBinder mBinder = new LocalBinder();


    private HubConnection mHubConnection;
    private boolean _serviceStarted;
    public boolean isServiceStarted() {
        return _serviceStarted;
    }
    private String _ConnectionString = "";
    private int _dataTransmitted;

    public static String getConnectionString(
            String httpAddress,
            int httpPort,
            boolean httpUseTls,
            String httpVirtualDirectory,
            String urlConnectCommand){
        if(TextUtils.isEmpty(urlConnectCommand))
            urlConnectCommand = (httpUseTls ? "https://" : "http://") +
                    httpAddress.replaceAll("\\s", "") +
                    (httpPort > 0 ? (":" + httpPort) : "") +
                    ("/" + httpVirtualDirectory.replaceAll("\\s", ""));

        if(!urlConnectCommand.endsWith("/"))
            urlConnectCommand += "/";

        return urlConnectCommand;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int res = super.onStartCommand(intent, flags, startId);
        // Android passes a null intent when it restarts a sticky service, so the last known string
        // is kept; a non-null intent must carry extras.
        String connectionString = (intent != null) ? intent.getExtras().getString("connectionString") : _ConnectionString;
        _ConnectionString = connectionString;
        // Neither starting nor binding connects; _serviceStarted becomes true only when
        // startSignalR succeeds.
        _serviceStarted = false;
        return res;
    }


    @Override
    public void onDestroy() {
        try {
            if (mHubConnection != null) {
                // The field is cleared before stopping, so the closed callback's identity check
                // fails and it does not reconnect.
                HubConnection connection = mHubConnection;
                mHubConnection = null;
                connection.stop().blockingAwait();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();

    }


    @Override
    public IBinder onBind(Intent intent) {
        String connectionString = intent.getExtras().getString("connectionString");
        _ConnectionString = connectionString;
        _serviceStarted = false;
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    public boolean isConnected() {
        return (mHubConnection != null) && (connectionState != HubConnectionState.DISCONNECTED);
    }

    public class LocalBinder extends Binder {
        public SignalRService getService() {
            return SignalRService.this;
        }
    }

    // region SignalR IMPL

    public void disconnect() {
        try {
            if (mHubConnection != null) {
                HubConnection connection = mHubConnection;
                mHubConnection = null;
                connection.stop().blockingAwait();
                _serviceStarted = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getDataTransmitted() {
        return _dataTransmitted;
    }

    public void setDataTransmitted(int dataTransmitted) {
        _dataTransmitted = dataTransmitted;
    }

    /**
     * Fires Up start and end events around the call. If there is no connected hub, the response
     * stays empty, decodes to zero bytes and parses as NoData. A Disconnect message returns null
     * before the end event fires.
     */
    public BinaryMessage send(BinaryMessage.MessageType messageType, byte[] data) {
        onDataTransfer.fireEvent(new DataTransferEventObject(this, DataTransferEventObject.Direction.Up, true));
        String strResponse = "";
        if (mHubConnection != null && mHubConnection.getConnectionState() == HubConnectionState.CONNECTED) {
            strResponse = mHubConnection.invoke(String.class, "SendToServer2", Base64.encodeToString(writeMessageWithBinaryHeader(messageType, data), Base64.NO_WRAP)).blockingGet();
        }

        if (messageType == BinaryMessage.MessageType.Disconnect)
            return null;

        byte[] resData = null;
        try {
            resData = Base64.decode(strResponse, Base64.NO_WRAP);
            // Counts the raw request payload plus the decoded reply including its framing; a
            // 10-byte payload and a 17-byte reply add 27.
            _dataTransmitted += data.length;
            _dataTransmitted += resData.length;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            onDataTransfer.fireEvent(new DataTransferEventObject(this, DataTransferEventObject.Direction.Up, false));
        }
        return parseBinaryHeader(resData);
    }

    public void startSignalR() {
        startSignalR(true);
    }

    /**
     * retryAfterCertTrust limits the process to one rebuild after CertTrust has handled a
     * certificate error.
     */
    private void startSignalR(boolean retryAfterCertTrust) {
        try {
            mHubConnection = HubConnectionBuilder
                    .create(_ConnectionString)
                    .setHttpClientBuilderCallback(builder -> CertTrust.configure(builder, _ConnectionString))
                    .build();
            // Captured so that the closed callback can tell whether it belongs to the current
            // connection.
            final HubConnection connection = mHubConnection;
            mHubConnection.onClosed(new OnClosedCallback() {
                @Override
                public void invoke(Exception e) {
                    try {
                        connectionState = HubConnectionState.DISCONNECTED;
                        disconnected.fireEvent(new ConnectionStatusEventObject(Util.applicationContext, MethodsSocketProxy.ConnectionStatus.Disconnected));
                        onDataTransfer.fireEvent(new DataTransferEventObject(this, DataTransferEventObject.Direction.None, false));

                        // Reconnects only if this connection is still current; disconnect and
                        // onDestroy null the field before stopping, so a deliberate stop is not
                        // undone.
                        if (mHubConnection == connection) {
                            connection.start().subscribe(() -> {
                                connectionState = HubConnectionState.CONNECTED;
                            }, error -> Util.logError(error.toString()));
                        }
                    } catch (Exception error) {

                    }
                }
            });

            // The handler takes no arguments and wraps the package-scoped broadcast in Down start
            // and end events.
            mHubConnection.on("StartServerInitiatedSync", () -> {
                onDataTransfer.fireEvent(new DataTransferEventObject(this, DataTransferEventObject.Direction.Down, true));
                Intent intent = new Intent("StartServerInitiatedSyncIntent");
                intent.setPackage(getPackageName());
                Util.applicationContext.sendBroadcast(intent);
                onDataTransfer.fireEvent(new DataTransferEventObject(this, DataTransferEventObject.Direction.Down, false));
            });


            try {
                mHubConnection.start().blockingAwait();
                connectionState = HubConnectionState.CONNECTED;
                _serviceStarted = true;
            } catch (Exception e) {
                Util.logError(e.toString());
                if (retryAfterCertTrust && CertTrust.handleCertError(e, _ConnectionString)) {
                    startSignalR(false);
                } else {
                    connectionState = HubConnectionState.DISCONNECTED;
                    _serviceStarted = false;
                    mHubConnection = null;
                }
            }
        } catch (Exception e) {
            _serviceStarted = false;
            mHubConnection = null;
        }
    }
    // endregion SignalR IMPL

    // region Parsing binary

    private byte[] writeMessageWithBinaryHeader(BinaryMessage.MessageType msgType, byte[] data) {
        // Example: type byte T with payload {0xAA, 0xBB} gives 40 T 02 00 00 00 AA BB 40, which is
        // 9 bytes; a null payload writes length 0 and no body.
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            int len = data != null ? data.length : 0;
            byte type = (byte) (msgType.getValue() & 0xFF);

            ByteBuffer b = ByteBuffer.allocate(4);
            b.order(ByteOrder.LITTLE_ENDIAN);
            byte[] result = b.putInt(len).array();

            os.write(0x40);
            os.write(type);
            os.write(result, 0, result.length);
            if (data != null)
                os.write(data, 0, data.length);
            os.write(0x40);

        } catch (Exception e) {
            Util.logError(e);
            return null;
        }
        return os.toByteArray();
    }

    private boolean isDataCorrupt(byte[] data) {
        // Anything shorter than the 6-byte header plus the closing marker cannot be a frame.
        if (data.length < 7)
            return true;

        return false;
    }

    private boolean isDataEmpty(byte[] data) {
        if (data == null || data.length == 0)
            return true;

        // Data counts as empty when it is null, zero-length, or does not start with the 0x40
        // marker.
        if (data[0] == (byte) 0x40)
            return false;

        return true;
    }

    private Integer previewSize(byte[] data) {
        try {
            if (isDataEmpty(data) || isDataCorrupt(data))
                return null;

            // Rebuilds the little-endian length from bytes 2 to 5, then adds the 7 framing bytes:
            // 02 00 00 00 gives 2 + 7 = 9.
            int len = ((data[5] & 0xFF) << 24) | (data[4] & 0xFF) << 16 | (data[3] & 0xFF) << 8 | data[2] & 0xFF;

            return len + 7;
        } catch (Exception e) {
            Util.logError(e);
            return null;
        }
    }

    private BinaryMessage parseBinaryHeader(byte[] data) {
        try {
            BinaryMessage bm = new BinaryMessage();

            if (isDataEmpty(data)) {
                bm.setMessageType(BinaryMessage.MessageType.NoData);
                return bm;
            }

            if (isDataCorrupt(data)) {
                bm.setMessageType(BinaryMessage.MessageType.Corrupt);
                return bm;
            }

            // The type byte is used as an ordinal into MessageType; an out-of-range or negative
            // value throws and ends in Corrupt through the catch.
            BinaryMessage.MessageType msgType = BinaryMessage.MessageType.values()[data[1]];
            bm.setMessageType(msgType);

            int size = previewSize(data);
            int count = data.length;
            // The whole frame must be present, with 0x40 at its last position; bytes after it are
            // ignored. For a 9-byte frame, size 9 checks data[8], then copies 2 bytes starting at
            // index 6.
            if (count >= size && (data[size - 1] == (byte) 0x40)) {
                size -= 7;
                byte[] res = new byte[size];
                System.arraycopy(data, 6, res, 0, size);
                bm.setData(res);
            } else {
                bm.setMessageType(BinaryMessage.MessageType.Corrupt);
            }

            return bm;
        } catch (Exception e) {
            // Any parsing exception is reported as a Corrupt message and never thrown to the
            // caller.
            Util.logError(e);
            BinaryMessage bm = new BinaryMessage();
            bm.setMessageType(BinaryMessage.MessageType.Corrupt);
            return bm;
        }
    }

    // endregion Parsing binary
}
