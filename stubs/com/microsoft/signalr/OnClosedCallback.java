// Stand-in for OnClosedCallback of Microsoft's SignalR Java client (com.microsoft.signalr): told
// when a started connection is lost; exception says why, or is null.
package com.microsoft.signalr;

public interface OnClosedCallback {
    void invoke(Exception exception);
}
