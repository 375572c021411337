// Stand-in for Action of Microsoft's SignalR Java client (com.microsoft.signalr), which isn't served
// here: a handler for a hub call without arguments.
package com.microsoft.signalr;

public interface Action {
    void invoke();
}
