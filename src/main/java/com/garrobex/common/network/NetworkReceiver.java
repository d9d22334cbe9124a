/*
 * Turns connectivity-change broadcasts into NetworkListener callbacks. On a connected active
 * network it reports the network type, plus the extra info of the intent's NetworkInfo for Wi-Fi,
 * then the CONNECTED ordinal. With no active network, or one that is DISCONNECTED, it reports the
 * intent's networkType extra (or -1) with no extra info, then the DISCONNECTED ordinal. Other
 * states, such as connecting, produce no callback, and details always arrive before state.
 */
package com.garrobex.common.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.RequiresPermission;
import android.text.TextUtils;

public class NetworkReceiver
  extends BroadcastReceiver
{
  /**
   * Static, so the ConnectivityManager fetched by the first constructor is reused by every later
   * instance.
   */
  static ConnectivityManager connectivityManager;
  private NetworkListener listener;
  
  public NetworkReceiver(Context context, NetworkListener listener)
  {
    if (connectivityManager == null) {
      connectivityManager = 
        (ConnectivityManager)context.getSystemService("connectivity");
    }
    this.listener = listener;
  }
  
  @RequiresPermission("android.permission.ACCESS_NETWORK_STATE")
  public void onReceive(Context context, Intent intent)
  {
    if (TextUtils.equals(intent.getAction(), "android.net.conn.CONNECTIVITY_CHANGE"))
    {
      NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
      if ((activeNetworkInfo != null) && (activeNetworkInfo.isConnected()))
      {
        String extraInfo = null;
        if (ConnectivityManager.TYPE_WIFI == activeNetworkInfo.getType())
        {
          NetworkInfo networkInfo = 
            intent.getParcelableExtra("networkInfo");
          if (networkInfo.isConnected()) {
            extraInfo = networkInfo.getExtraInfo();
          }
        }
        final int networkType = activeNetworkInfo.getType();
        listener.onConnectionDetails(networkType, extraInfo);
        listener.onConnectionState(NetworkInfo.State.CONNECTED.ordinal());
      }
      else
      {
        if ((activeNetworkInfo == null) || (activeNetworkInfo.getState() == NetworkInfo.State.DISCONNECTED))
        {
          int networkType = intent.getIntExtra("networkType", -1);
          listener.onConnectionDetails(networkType, null);
          listener.onConnectionState(NetworkInfo.State.DISCONNECTED.ordinal());
        }
      }
    }
  }
}
