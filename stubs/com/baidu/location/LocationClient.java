/*
 * STAND-IN for the Baidu location SDK, which is not served here: a location client with no
 * positioning device behind it. start() and stop() only switch it on and off; it never produces a
 * fix by itself.
 *
 * Stand-in-only member (not in the real SDK), for tests:
 *   boolean deliverLocation(BDLocation fix)
 * hands the fix to every registered listener, synchronously on the calling thread (call it on the
 * main thread, as the app's listener touches the UI's storage and stops the client), but only
 * while the client is started; it returns whether the fix was delivered.
 */
package com.baidu.location;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option;
    private boolean started;

    public LocationClient(Context context) {
        // Nothing to bind to: there is no positioning service.
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    /** Stand-in only: see the comment at the top of this file. */
    public boolean deliverLocation(BDLocation fix) {
        if (!started) {
            return false;
        }
        // A listener may stop the client (the app does on its first usable fix), so iterate a copy.
        for (BDAbstractLocationListener l : new ArrayList<>(listeners)) {
            l.onReceiveLocation(fix);
        }
        return true;
    }
}
