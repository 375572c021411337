/*
 * A Binder that holds its service only through a weak reference, so getService returns null once
 * the service has been collected.
 */
package com.evvatro.driver;

import android.os.Binder;

import java.lang.ref.WeakReference;

public class LocalBinder<S> extends Binder {
    private WeakReference<S> mService;

    public LocalBinder(S service) {
        mService = new WeakReference<S>(service);
    }

    public S getService() {
        return mService.get();
    }
}
