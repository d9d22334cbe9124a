package com.garrobex.common.network;

import android.support.annotation.Nullable;

/**
 * Receives connectivity changes in the form that NetworkReceiver works out from the connectivity
 * broadcast.
 */
public abstract interface NetworkListener
{
  /**
   * state is the ordinal of the NetworkInfo.State the receiver worked out (CONNECTED or DISCONNECTED).
   */
  public abstract void onConnectionState(int state);
  
  /**
   * extraInfo may be null when the network reports none or the extra is not read.
   */
  public abstract void onConnectionDetails(int networkType, @Nullable String extraInfo);
}
