// Stand-in for ToughpadApiListener of Panasonic's Toughpad SDK (com.panasonic.toughpad.android.api),
// which can't be had here: told when the API is ready and when it is gone.
package com.panasonic.toughpad.android.api;

public interface ToughpadApiListener {
    void onApiConnected(int version);

    void onApiDisconnected();
}
