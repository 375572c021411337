// Stand-in for Action1 of Microsoft's SignalR Java client (com.microsoft.signalr): a callback with
// one argument.
package com.microsoft.signalr;

public interface Action1<T> {
    void invoke(T param);
}
