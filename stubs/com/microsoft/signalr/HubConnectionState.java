// Stand-in for HubConnectionState of Microsoft's SignalR Java client (com.microsoft.signalr).
package com.microsoft.signalr;

public enum HubConnectionState {
    CONNECTED,
    CONNECTING,
    DISCONNECTED
}
