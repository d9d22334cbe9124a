/*
 * Tests that NetworkReceiver turns connectivity broadcasts into calls on a NetworkListener. The
 * test registers the receiver for CONNECTIVITY_ACTION and sends two broadcasts: one with a
 * connected Wi-Fi NetworkInfo that is also the active network, and one with only a mobile network
 * type and no active network. After each broadcast it runs the main looper, then checks the
 * listener saw a details call followed by a state call for each.
 */
package com.garrobex.common.network;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkReceiverTest {
    @Test
    public void connectivityBroadcastReachesTheListener() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Calls are recorded as strings so order and arguments can be checked in one comparison.
        final List<String> calls = new ArrayList<>();
        NetworkReceiver receiver = new NetworkReceiver(app, new NetworkListener() {
            @Override
            public void onConnectionState(int state) {
                // The state arrives as an int; indexing NetworkInfo.State.values() with it maps it
                // back to a name, so it is treated as the enum ordinal.
                calls.add("state " + NetworkInfo.State.values()[state]);
            }

            @Override
            public void onConnectionDetails(int networkType, String extraInfo) {
                calls.add("details " + networkType + " " + extraInfo);
            }
        });
        // Registered by hand on the application, so broadcasts sent from the same application
        // reach it.
        app.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // A connected Wi-Fi network (type 1).
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // The quotes are part of the extra info string and are expected back unchanged.
        shadowOf(wifi).setExtraInfo("\"home\"");
        // The active network is set to the same Wi-Fi info the broadcast carries.
        shadowOf(cm).setActiveNetworkInfo(wifi);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra("networkInfo", wifi));
        // Broadcasts are delivered through the main looper, so it has to run before the calls are
        // recorded.
        shadowOf(Looper.getMainLooper()).idle();

        // With no active network and only a networkType extra, the receiver reports mobile (type
        // 0) with null extra info and a DISCONNECTED state.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra("networkType", ConnectivityManager.TYPE_MOBILE));
        shadowOf(Looper.getMainLooper()).idle();

        // Each broadcast gives a details call followed by a state call.
        List<String> expected = new ArrayList<>();
        expected.add("details 1 \"home\"");
        expected.add("state CONNECTED");
        expected.add("details 0 null");
        expected.add("state DISCONNECTED");
        assertEquals(expected, calls);
    }
}
