// Stand-in for HubConnection of Microsoft's SignalR Java client (com.microsoft.signalr), which isn't
// served here: a connection to a SignalR hub on OkHttp's WebSocket with the JSON hub protocol
// (negotiate, handshake, invocations and their completions, calls from the hub, ping, close).
package com.microsoft.signalr;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.subjects.CompletableSubject;
import io.reactivex.rxjava3.subjects.SingleSubject;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public class HubConnection {

    /**
     * Ends every record of the JSON hub protocol.
     */
    private static final String RECORD_SEPARATOR = "\u001e";
    private static final String HANDSHAKE = "{\"protocol\":\"json\",\"version\":1}" + RECORD_SEPARATOR;
    private static final String PING = "{\"type\":6}" + RECORD_SEPARATOR;

    private static final int TYPE_INVOCATION = 1;
    private static final int TYPE_COMPLETION = 3;
    private static final int TYPE_PING = 6;
    private static final int TYPE_CLOSE = 7;

    private final String mUrl;
    private final OkHttpClient mHttpClient;
    private final Gson mGson = new Gson();
    private final Map<String, List<Action>> mHandlers = new ConcurrentHashMap<>();
    private final List<OnClosedCallback> mOnClosedCallbacks = new CopyOnWriteArrayList<>();
    private final Map<String, Invocation<?>> mInvocations = new ConcurrentHashMap<>();
    private final AtomicInteger mLastInvocationId = new AtomicInteger();

    private volatile HubConnectionState mState = HubConnectionState.DISCONNECTED;
    private volatile WebSocket mWebSocket;
    private CompletableSubject mStarted;

    HubConnection(String url, OkHttpClient httpClient) {
        mUrl = url;
        mHttpClient = httpClient;
    }

    public HubConnectionState getConnectionState() {
        return mState;
    }

    /**
     * The callback hears when a started connection is lost; stop() does not call it.
     */
    public void onClosed(OnClosedCallback callback) {
        mOnClosedCallbacks.add(callback);
    }

    /**
     * The action runs, on the connection's thread, each time the hub calls target.
     */
    public void on(String target, Action action) {
        mHandlers.computeIfAbsent(target, key -> new CopyOnWriteArrayList<>()).add(action);
    }

    /**
     * Starts connecting at once; the Completable completes when the hub has accepted the handshake.
     * While a start is under way or done, the same Completable is returned.
     */
    public synchronized Completable start() {
        if (mState != HubConnectionState.DISCONNECTED) {
            return mStarted;
        }
        mState = HubConnectionState.CONNECTING;
        CompletableSubject started = CompletableSubject.create();
        mStarted = started;

        HttpUrl negotiateUrl = HttpUrl.get(mUrl).newBuilder()
                .addPathSegment("negotiate")
                .addQueryParameter("negotiateVersion", "1")
                .build();
        Request request = new Request.Builder().url(negotiateUrl).post(RequestBody.create(new byte[0])).build();
        mHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                failStart(started, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (response) {
                    if (!response.isSuccessful()) {
                        throw new IOException("Negotiate failed with HTTP " + response.code());
                    }
                    JsonObject negotiation = JsonParser.parseString(response.body().string()).getAsJsonObject();
                    String id = (negotiation.has("connectionToken") ? negotiation.get("connectionToken") : negotiation.get("connectionId")).getAsString();
                    connect(started, HttpUrl.get(mUrl).newBuilder().addQueryParameter("id", id).build());
                } catch (Exception e) {
                    failStart(started, e);
                }
            }
        });
        return started;
    }

    /**
     * Closes the connection; the running start and the invocations still waiting fail.
     */
    public Completable stop() {
        WebSocket webSocket;
        CompletableSubject started;
        synchronized (this) {
            webSocket = mWebSocket;
            started = mStarted;
            mWebSocket = null;
            mState = HubConnectionState.DISCONNECTED;
        }
        if (webSocket != null) {
            webSocket.close(1000, null);
        }
        if (started != null) {
            end(started, new CancellationException("The connection was stopped"), false);
        }
        return Completable.complete();
    }

    /**
     * Calls the hub method with the arguments; the Single gives its result as returnType.
     */
    public <T> Single<T> invoke(Class<T> returnType, String method, Object... args) {
        WebSocket webSocket = mWebSocket;
        if (mState != HubConnectionState.CONNECTED || webSocket == null) {
            return Single.error(new IllegalStateException("The connection is not active"));
        }
        String invocationId = String.valueOf(mLastInvocationId.incrementAndGet());
        Invocation<T> invocation = new Invocation<>(returnType);
        mInvocations.put(invocationId, invocation);

        JsonObject message = new JsonObject();
        message.addProperty("type", TYPE_INVOCATION);
        message.addProperty("invocationId", invocationId);
        message.addProperty("target", method);
        message.add("arguments", mGson.toJsonTree(args));
        if (!webSocket.send(message + RECORD_SEPARATOR)) {
            mInvocations.remove(invocationId);
            return Single.error(new IOException("The connection is closing"));
        }
        return invocation.mResult;
    }

    private synchronized void connect(CompletableSubject started, HttpUrl url) {
        // Nothing to do when stop() came meanwhile.
        if (started == mStarted && mState == HubConnectionState.CONNECTING) {
            mWebSocket = mHttpClient.newWebSocket(new Request.Builder().url(url).build(), new Listener(started));
        }
    }

    private synchronized boolean isCurrent(WebSocket webSocket) {
        return webSocket == mWebSocket;
    }

    private void failStart(CompletableSubject started, Exception error) {
        synchronized (this) {
            if (started != mStarted || mState != HubConnectionState.CONNECTING) {
                return;
            }
            mState = HubConnectionState.DISCONNECTED;
        }
        started.onError(error);
    }

    private void connected(WebSocket webSocket, CompletableSubject started) {
        synchronized (this) {
            if (webSocket != mWebSocket) {
                return;
            }
            mState = HubConnectionState.CONNECTED;
        }
        started.onComplete();
    }

    /**
     * The socket ended without stop(): before the handshake the start fails, after it the
     * onClosed callbacks are told.
     */
    private void lost(WebSocket webSocket, Exception error) {
        CompletableSubject started;
        synchronized (this) {
            if (webSocket != mWebSocket) {
                return;
            }
            mWebSocket = null;
            mState = HubConnectionState.DISCONNECTED;
            started = mStarted;
        }
        webSocket.close(1000, null);
        end(started, error, true);
    }

    private void end(CompletableSubject started, Exception error, boolean lost) {
        Exception failure = (error != null) ? error : new IOException("The connection was closed");
        for (String invocationId : mInvocations.keySet()) {
            Invocation<?> invocation = mInvocations.remove(invocationId);
            if (invocation != null) {
                invocation.mResult.onError(failure);
            }
        }
        if (!started.hasComplete()) {
            if (!started.hasThrowable()) {
                started.onError(failure);
            }
        } else if (lost) {
            for (OnClosedCallback callback : mOnClosedCallbacks) {
                callback.invoke(error);
            }
        }
    }

    private static final class Invocation<T> {
        private final Class<T> mType;
        private final SingleSubject<T> mResult = SingleSubject.create();

        Invocation(Class<T> type) {
            mType = type;
        }

        void complete(Gson gson, JsonObject completion) {
            if (completion.has("error")) {
                mResult.onError(new RuntimeException(completion.get("error").getAsString()));
                return;
            }
            T result = gson.fromJson(completion.get("result"), mType);
            if (result == null) {
                mResult.onError(new NoSuchElementException("The hub method returned no result"));
            } else {
                mResult.onSuccess(result);
            }
        }
    }

    /**
     * Reads one socket's records; the first answers the handshake.
     */
    private final class Listener extends WebSocketListener {
        private final CompletableSubject mStart;
        private final StringBuilder mReceived = new StringBuilder();
        private boolean mHandshakeDone;

        Listener(CompletableSubject start) {
            mStart = start;
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            if (isCurrent(webSocket)) {
                webSocket.send(HANDSHAKE);
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            if (!isCurrent(webSocket)) {
                return;
            }
            // A message may hold several records, and a record may span messages.
            mReceived.append(text);
            int end;
            while ((end = mReceived.indexOf(RECORD_SEPARATOR)) >= 0) {
                String record = mReceived.substring(0, end);
                mReceived.delete(0, end + 1);
                onRecord(webSocket, JsonParser.parseString(record).getAsJsonObject());
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            lost(webSocket, new IOException("The hub closed the connection (" + code + " " + reason + ")"));
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            lost(webSocket, (t instanceof Exception) ? (Exception) t : new Exception(t));
        }

        private void onRecord(WebSocket webSocket, JsonObject message) {
            if (!mHandshakeDone) {
                if (message.has("error")) {
                    lost(webSocket, new IOException("The hub refused the handshake: " + message.get("error").getAsString()));
                } else {
                    mHandshakeDone = true;
                    connected(webSocket, mStart);
                }
                return;
            }
            switch (message.get("type").getAsInt()) {
                case TYPE_INVOCATION:
                    List<Action> actions = mHandlers.get(message.get("target").getAsString());
                    if (actions != null) {
                        for (Action action : actions) {
                            action.invoke();
                        }
                    }
                    break;
                case TYPE_COMPLETION:
                    Invocation<?> invocation = mInvocations.remove(message.get("invocationId").getAsString());
                    if (invocation != null) {
                        invocation.complete(mGson, message);
                    }
                    break;
                case TYPE_PING:
                    // Answering each ping keeps the hub from timing the client out.
                    webSocket.send(PING);
                    break;
                case TYPE_CLOSE:
                    lost(webSocket, message.has("error") ? new IOException("The hub closed the connection: " + message.get("error").getAsString()) : null);
                    break;
                default:
                    break;
            }
        }
    }
}
