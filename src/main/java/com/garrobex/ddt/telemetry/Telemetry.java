/*
 * Static entry point that owns the context, one DiagnosticsConnector and a map of TelemetryClient
 * agents keyed by user id. init must run first; it creates the default agent and the connector,
 * and a second init shuts the old agents down before replacing them. sendEvent routes each event
 * by its flag bits to the user's agent, to the diagnostics connector, or to both, and
 * isTelemetryEnabled decides whether consent allows the agent path. All public methods except
 * getDiagnosticsStatus are synchronized on the class.
 */
package com.garrobex.ddt.telemetry;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.UserHandle;
import android.provider.Settings;
import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/*
 * This class provides the main methods for initializing and
 * sending event data from your application.
 *
 */
public final class Telemetry {

	// User ID under which the default agent is registered
	private static final int DEFAULT_USER_ID = Integer.MAX_VALUE;
	private static final String CONSENT_ACCESSED_KEY = "bbry_telemetry_consent_accessed";

	/**
	 * Only init assigns this, setting it true; shutdown leaves it true.
	 */
	private static boolean initialized;
	private static Context context;
	private static final String BUILD_TYPE_USERDEBUG = "userdebug";
	private static final String BUILD_TYPE_ENG = "eng";
	private static final String UNKNOWN_BUILD_TYPE = "unknown";

	private static DiagnosticsConnector diagnostics = null;
	private static Map<Integer, TelemetryClient> agents = new HashMap<>();
	private static String buildType = UNKNOWN_BUILD_TYPE;

	private Telemetry() {
	}

	public static synchronized boolean init(@NonNull Context context, boolean managed) {
		if (context == null) {
			throw new NullPointerException("Context must not be null");
		}
		// save off the build type for use later
		Telemetry.buildType = Build.TYPE;
		if (Telemetry.context != null) {
			Logger.info("apiDDT", "Re-initializing, cleanup first");
			// shutdown clears the agents and the context but keeps diagnostics, which is replaced
			// below.
			Telemetry.shutdown();
		}

		Telemetry.context = context;
		Telemetry.initialized = true;
		diagnostics = new DiagnosticsConnector(Telemetry.context);
		TelemetryClient agent = new TelemetryClient(Telemetry.context);
		agent.init();
		Telemetry.agents.put(DEFAULT_USER_ID, agent);
		// The non-short-circuit OR calls both startAndBind and connect, so each is attempted; true
		// means at least one reported success.
		return agent.startAndBind() | diagnostics.connect();
	}

	public synchronized static boolean isReady() {
		return true;
	}

	/**
	 * Initializes the library with the given context.
	 *
	 * @param context Application context.
	 * @return Initialization status.
	 */
	public synchronized static boolean initialize(Context context) {
		return init(context, true);
	}


	protected static boolean isDebugBuild() {
		// True only for userdebug or eng builds, compared case-insensitively against the type
		// saved by init. Before init the type stays unknown, so this returns false.
		return BUILD_TYPE_USERDEBUG.equalsIgnoreCase(buildType) || BUILD_TYPE_ENG.equalsIgnoreCase(buildType);
	}

	public synchronized static void addUserAgent(UserHandle userHandle, TelemetryClient agent) {
		if (agent.isManaged()) {
			throw new IllegalStateException("addUserTelemetryAgent can only add unmanaged agents");
		}
		// Keyed by the handle's hashCode, the same key sendEventForUser uses, so a later agent for
		// an equal handle replaces the earlier one.
		agents.put(userHandle.hashCode(), agent);
	}

	/**
	 * Shutdown DDT library and clean up
	 */
	public synchronized static void shutdown() {
		Logger.info("apiDDT", "Shutting down apiDDT");
		// Removing through the iterator lets entries be dropped during the loop without a
		// ConcurrentModificationException.
		for (Iterator<Integer> i = agents.keySet().iterator(); i.hasNext(); ) {
			agents.get(i.next()).shutdown();
			i.remove();
		}
		// After this, isTelemetryEnabled returns false without consulting any agent, since context
		// is null while initialized stays true.
		Telemetry.context = null;
	}


	/**
	 * Sends an event to the DDT library for handling.
	 *
	 * @param attributes the Attributes that will be sent
	 * @return {@link ErrorCode}
	 */
	public synchronized static ErrorCode sendEvent(Attributes attributes) {
		// Send non-user specific events on the default non-managed profile
		return sendEventForUserId(attributes, DEFAULT_USER_ID);
	}

	/**
	 * Sends an event to the DDT library for handling for a specific user.
	 *
	 * @param attributes The Attributes that will be sent
	 * @param userHandle The target user handle
	 * @return {@link ErrorCode}
	 */
	public synchronized static ErrorCode sendEventForUser(Attributes attributes, UserHandle userHandle) {
		return sendEventForUserId(attributes, userHandle.hashCode());
	}

	/**
	 * Logs and returns the error for a null event
	 * @return {@link ErrorCode}
	 */
	private static ErrorCode reportNullEvent() {
		Logger.info("apiDDT", "Event is null. " + ErrorCode.EVENT_DATA_ERROR.getDescription());
		return ErrorCode.EVENT_DATA_ERROR;
	}

	private static void logMissingHandlers(int userId) {
		// Only logs; the caller still tries whichever handlers exist.
		if (agents == null || agents.get(userId) == null) {
			Logger.error("apiDDT", "Telemetry " + ErrorCode.EVENT_HANDLER_ERROR.getDescription() + " userId: " + userId);
		}
		if (diagnostics == null) {
			Logger.error("apiDDT", "Diagnostics " + ErrorCode.EVENT_HANDLER_ERROR.getDescription());
		}
	}

	private static ErrorCode sendToTelemetryAgent(TelemetryClient telemetry, Attributes event) {
		ErrorCode errorCode = ErrorCode.NO_ERROR;
		errorCode.setSource(ErrorCode.ErrorSource.TELEMETRY);
		// initialized is checked first, so isTelemetryEnabled, which throws before init, is only
		// reached after init; when not initialized, the event goes straight to the agent.
		if (Telemetry.initialized && !isTelemetryEnabled()) {
			if (Telemetry.initialized) {
				errorCode = ErrorCode.TELEMETRY_CONSENT_NOT_GRANTED;
				Logger.debug("apiDDT", "Telemetry Event not sent - " + errorCode.getDescription());
				errorCode.setSource(ErrorCode.ErrorSource.TELEMETRY);
			}
		}
		 else {
			errorCode = telemetry.sendEvent(event);
			if (errorCode.isError()) {
				Logger.error("apiDDT", "Failed to send Telemetry Event - " + errorCode.getDescription());
				errorCode.setSource(ErrorCode.ErrorSource.TELEMETRY);
			}
		}
		return errorCode;
	}

	private static ErrorCode sendDiagnosticsEvent(Attributes event) {
		ErrorCode errorCode;
		try {
			// Any Throwable from the connector, such as a failed unboxing of a details element,
			// becomes SEND_EVENT_ERROR.
			errorCode = diagnostics.sendEvent(event);
		}
		catch (Throwable t) {
			Logger.error("apiDDT", "Failed to send dianostics event"+t.toString());
			errorCode = ErrorCode.SEND_EVENT_ERROR;
		}
		if (errorCode.isError()) {
			Logger.error("apiDDT", "Failed to send dianostics event"+errorCode.getDescription());
			errorCode.setSource(ErrorCode.ErrorSource.DIAGNOSTICS);
		}
		else {
			Logger.info("apiDDT", "Done send diag event creator id " + null);
		}
		return errorCode;
	}
	/**
	 * An event can go to both the agent and diagnostics. A telemetry error returns before
	 * diagnostics is tried, and an event that matches neither path gives EVENT_DATA_ERROR.
	 */
	private synchronized static ErrorCode sendEventForUserId(Attributes attributes, int userId){
		ErrorCode errorCode = null;
		if (attributes == null) {
			errorCode = reportNullEvent();
		}
		else {
			logMissingHandlers(userId);

			TelemetryClient agent = agents == null? null: agents.get(userId);
			boolean handled = false;
			errorCode = ErrorCode.NO_ERROR;

			// The agent path needs bit 30 and an agent registered for this user id; a client that
			// is not send-enabled ends the call with SEND_SECURITY_EXCEPTION_ERROR.
			if (agent != null && attributes.isBit30Set()) {
				if (agent.isSendEnabled()) {
					errorCode = sendToTelemetryAgent(agent, attributes);
					if (errorCode.isError()) {
						return errorCode;
					}
					handled = true;
				} else {
					Logger.error("apiDDT", "Not authorized to send telemetry events");
					return ErrorCode.SEND_SECURITY_EXCEPTION_ERROR;
				}
			}

			// The diagnostics path does not depend on the user id; every user shares the one
			// connector.
			if (diagnostics != null && attributes.isBit31Set()) {
				errorCode = sendDiagnosticsEvent(attributes);
				if (errorCode.isError()) {
					return errorCode;
				}
				handled = true;
			}

			if (!handled) {
				Logger.info("apiDDT", "Event was not a valid handled Event: "+ErrorCode.EVENT_DATA_ERROR.getDescription());
				errorCode = ErrorCode.EVENT_DATA_ERROR;
			}
		}
		return errorCode;
	}

	/**
	 * @return Returns whether telemetry is enabled.
	 */
	public synchronized static boolean isTelemetryEnabled() {
		boolean result = false;
		if (!Telemetry.initialized) {
			throw new IllegalStateException("API only available for managed telemetry agents");
		}

		if(context == null){
			Logger.info("apiDDT", "init DDT to query status");
		}
		else{
			TelemetryClient agent = agents == null? null: agents.get(DEFAULT_USER_ID);
			if (agent != null) {
				// A rejected agent leaves the result false.
				if (!agent.isServiceRejected()) {
					int consentAccessed = Settings.Secure.getInt(context.getContentResolver(), CONSENT_ACCESSED_KEY, 0);
					boolean isManagedProfile;
					DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
					// A profile counts as managed when any active admin package is the profile
					// owner; no admins means unmanaged.
					List<ComponentName> adminList = devicePolicyManager.getActiveAdmins();
					if (adminList != null) {
						isManagedProfile = false;
						for (ComponentName componentName : adminList) {
							if (devicePolicyManager.isProfileOwnerApp(componentName.getPackageName())) {
								// an active admin is the profile owner
								isManagedProfile = true;
								break;
							}
						}
					}
					else {
						isManagedProfile = false;
					}

					// Managed profiles need the agent to allow them, plus consent once the
					// CONSENT_ACCESSED_KEY setting is 1; unmanaged profiles need consent only.
					if (isManagedProfile) {
						Logger.debug("apiDDT", "Checking if telemetry is enabled for a managed profile");
						if (consentAccessed == 1) {
							result = agent.isConsentGranted() && agent.isManagedProfileAllowed();
						}
						else {
							result = agent.isManagedProfileAllowed();
						}
					}
					else {
						Logger.debug("apiDDT", "Checking if telemetry is enabled for an un-managed profile");
						result = agent.isConsentGranted();
					}

				}
			} else {
				Logger.error("apiDDT", "There is no agent for the DEFAULT_USER");
			}
			Logger.debug("apiDDT", "Telemetry enabled = " + result);
		}
		return result;
	}

	/**
	 * Returns the state reported by the diagnostics service, or -1 when it is unavailable.
	 * @return status code
	 */
	public static int getDiagnosticsStatus(){
		// Not synchronized; returns -1 before init, since no connector exists yet.
		return diagnostics == null ? -1 : diagnostics.getStatus();
	}
}
