// Stand-in for HubConnectionBuilder of Microsoft's SignalR Java client (com.microsoft.signalr):
// builds a HubConnection to a hub URL on an OkHttpClient the caller may configure.
package com.microsoft.signalr;

import okhttp3.OkHttpClient;

public class HubConnectionBuilder {

    private final String mUrl;
    private Action1<OkHttpClient.Builder> mHttpClientBuilderCallback;

    private HubConnectionBuilder(String url) {
        mUrl = url;
    }

    public static HubConnectionBuilder create(String url) {
        return new HubConnectionBuilder(url);
    }

    public HubConnectionBuilder setHttpClientBuilderCallback(Action1<OkHttpClient.Builder> callback) {
        mHttpClientBuilderCallback = callback;
        return this;
    }

    public HubConnection build() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        if (mHttpClientBuilderCallback != null) {
            mHttpClientBuilderCallback.invoke(builder);
        }
        return new HubConnection(mUrl, builder.build());
    }
}
