package com.garrobex.ddt.telemetry;

import android.content.ContentProviderClient;
import android.content.Context;
import android.os.Bundle;

import com.garrobex.ddt.policy.ProfileOwnerUtils;
import com.garrobex.ddt.queue.BoundedFifoQueue;

import org.json.JSONObject;

/**
 * Client of the device's telemetry agent, a content provider reached through
 * ContentProviderClient.call. Events go to it as the JSON of their attributes (the form
 * TelemetryEvent.fromJson reads); while the agent cannot be reached they wait in a bounded queue
 * and go out ahead of the next event that reaches it.
 */
public class TelemetryClient {

	private static final String LOG_TAG = "apiDDT";

	public static final String AGENT_AUTHORITY = "com.garrobex.ddt.telemetry.agent";
	/** Returns a Bundle with the KEY_* flags below. */
	public static final String METHOD_GET_STATE = "getState";
	/** Takes the event JSON as arg; a non-null Bundle means the agent took it. */
	public static final String METHOD_SEND_EVENT = "sendEvent";
	public static final String KEY_CONSENT_GRANTED = "consent_granted";
	public static final String KEY_MANAGED_PROFILE_ALLOWED = "managed_profile_allowed";
	public static final String KEY_SEND_ENABLED = "send_enabled";

	private static final int QUEUE_CAPACITY = 100;

	private final Context context;
	/**
	 * Event JSON waits here, oldest first, while the agent cannot be reached; at most
	 * QUEUE_CAPACITY entries are held.
	 */
	private final BoundedFifoQueue<String> pending = new BoundedFifoQueue<>(QUEUE_CAPACITY);
	private ContentProviderClient agent;
	private boolean managed;
	private boolean serviceRejected;

	public TelemetryClient(Context context) {
		this.context = context;
	}

	/**
	 * Clears any earlier rejection and drops queued events; the managed flag is read only here.
	 */
	public void init() {
		managed = ProfileOwnerUtils.hasProfileOwner(context);
		serviceRejected = false;
		pending.clear();
	}

	/**
	 * @return true when the agent is reachable
	 */
	public synchronized boolean startAndBind() {
		if (agent == null) {
			// An unstable client keeps this process alive if the agent dies; later calls on it
			// then throw, which the catch blocks below handle.
			agent = context.getContentResolver().acquireUnstableContentProviderClient(AGENT_AUTHORITY);
			if (agent == null) {
				Logger.info(LOG_TAG, "Telemetry agent not available");
			}
		}
		return agent != null;
	}

	public boolean isManaged() {
		return managed;
	}

	public synchronized void shutdown() {
		if (agent != null) {
			agent.close();
			agent = null;
		}
		pending.clear();
	}

	public synchronized ErrorCode sendEvent(Attributes attributes) {
		String json = new JSONObject(attributes.getAttributes()).toString();
		if (!startAndBind()) {
			pending.offer(json);
			return ErrorCode.EVENT_QUEUED;
		}
		try {
			// Queued events go first so the agent receives them in order. The loop stops at the
			// first one refused and leaves it at the head for the next send.
			while (!pending.isEmpty()) {
				if (agent.call(METHOD_SEND_EVENT, pending.peek(), null) == null) {
					break;
				}
				pending.poll();
			}
			// The new event is sent even when a queued one was refused; if the agent refuses it,
			// it is reported as an error and not queued.
			return agent.call(METHOD_SEND_EVENT, json, null) != null ? ErrorCode.NO_ERROR : ErrorCode.SEND_EVENT_ERROR;
		} catch (SecurityException e) {
			Logger.error(LOG_TAG, "Telemetry agent refused the event", e);
			// The rejection sticks until init, so isSendEnabled stays false.
			serviceRejected = true;
			return ErrorCode.SEND_SECURITY_EXCEPTION_ERROR;
		} catch (Exception e) {
			// the agent went away: keep the event for the next send
			Logger.error(LOG_TAG, "Telemetry agent not reachable", e);
			// The dead client is dropped so the next startAndBind acquires a fresh one.
			agent.close();
			agent = null;
			pending.offer(json);
			return ErrorCode.EVENT_QUEUED;
		}
	}

	public boolean isSendEnabled() {
		return !serviceRejected && getFlag(KEY_SEND_ENABLED);
	}

	public boolean isServiceRejected() {
		return serviceRejected;
	}

	public boolean isConsentGranted() {
		return getFlag(KEY_CONSENT_GRANTED);
	}

	public boolean isManagedProfileAllowed() {
		return getFlag(KEY_MANAGED_PROFILE_ALLOWED);
	}

	/** Asks the agent; false when it cannot be reached. */
	private synchronized boolean getFlag(String key) {
		if (!startAndBind()) {
			return false;
		}
		try {
			// Each flag query asks the agent for its whole state again.
			Bundle state = agent.call(METHOD_GET_STATE, null, null);
			return state != null && state.getBoolean(key, false);
		} catch (SecurityException e) {
			Logger.error(LOG_TAG, "Telemetry agent refused this app", e);
			serviceRejected = true;
		} catch (Exception e) {
			Logger.error(LOG_TAG, "Telemetry agent not reachable", e);
			agent.close();
			agent = null;
		}
		return false;
	}
}
