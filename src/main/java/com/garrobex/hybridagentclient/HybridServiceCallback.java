package com.garrobex.hybridagentclient;

/**
 * A callback interface for notifying that the Hybrid Agent Service is connected or not.
 */
public interface HybridServiceCallback {

	/**
	 * Notifies that the Hybrid Agent Service is connected and ready to be used.
	 */
	void onServiceConnected();

	/**
	 * Notifies that the Hybrid Agent Service is disconnected.
	 */
	void onServiceDisconnected();
}
