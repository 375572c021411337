/*
 * Worker with an empty run, so it has no loop of its own. It exposes the proxy built by the base
 * initialize and calls start immediately afterwards, which the base class implements as a no-op
 * that returns true.
 */
package com.evvatro.driver.corefunctionality.syncdata.socket;

import android.content.Context;

public class ServerProxyWorker extends MethodsSocketProxyThreadWorker {

    @Override
    public void run() {

    }

    public MethodsSocketProxy getMethodSocketProxy() {
        return _msp;
    }

    @Override
    public void initialize(
            Context context,
            String hostAddress,
            int hostPort,
            boolean useEncryption,
            String httpVirtualDirectory,
            String urlConnectCommand,
            String connectionStringProperty) {
        super.initialize(context,
                hostAddress,
                hostPort,
                useEncryption,
                httpVirtualDirectory,
                urlConnectCommand,
                connectionStringProperty);
        start();
    }
}
