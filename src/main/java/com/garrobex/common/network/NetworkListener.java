package com.garrobex.common.network;

import android.support.annotation.Nullable;

/**
 * Receives connectivity changes in the form that NetworkReceiver works out from the connectivity
 * broadcast.
 */
public abstract interface NetworkListener
{
  /**
   * The meaning of state values is set by the implementer; this interface does not constrain them.
   */
  public abstract void onConnectionState(int state);
  
  /**
   * extraInfo may be null when the network reports none or the extra is not read.
   */
  public abstract void onConnectionDetails(int networkType, @Nullable String extraInfo);
}
