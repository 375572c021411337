/*
 * Declares a single no-argument callback, onFocus, for implementers to provide.
 */
package com.evvatro.driver;

public interface FragmentFocus {
    void onFocus();
}
