/*
 * Result codes shared by the telemetry and diagnostics paths, each holding a numeric code, a
 * description and the set of sources it applies to. Each constant is a single shared instance, so
 * setDescription and setSource change what every later holder of that constant sees.
 */
package com.garrobex.ddt.telemetry;

import java.util.EnumSet;

/**This class contains {@link ErrorCode} data that indicates the errors that occurred
 */
public enum ErrorCode {

	EVENT_QUEUED (2, "Event Queued"),
	NO_ERROR (0, "No error"),
	SEND_EVENT_ERROR (-1, "An error occurred attempting to send an event to the Service"),
	BIND_TO_SERVICE_ERROR (-2, "Failed to bind to the Service"),
	SEND_REMOTE_EXCEPTION_ERROR (-3, "Remote Exception occurred during sending event"),
	EVENT_DATA_ERROR (-4, "Invalid Event data"),
	EVENT_HANDLER_ERROR (-5, "Event Handler not instantiated"),
	SEND_SECURITY_EXCEPTION_ERROR (-6, "Security Exception occurred during sending event"),
	TELEMETRY_CONSENT_NOT_GRANTED(-7, "Telemetry consent has not been granted"),
	INVALID (-8, "Invalid error");

	public enum ErrorSource {DIAGNOSTICS, TELEMETRY}

	private int code;
	private EnumSet sources;
	private String description;

	ErrorCode(int code, String description) {
		this.code = code;
		// Every constant starts with all sources; setSource narrows the set to one.
		sources = EnumSet.allOf(ErrorSource.class);
		this.description = description;
	}

	public int getCode() {
		return code;
	}

	public boolean isError() {
		// Only negative codes count as errors, so EVENT_QUEUED (2) and NO_ERROR (0) do not.
		return code < 0;
	}

	public String getDescription(){
		return description;
	}

	public boolean hasSource(ErrorSource source) {
		return sources.contains(source);
	}

	void setDescription(String description){
		if(description != null) {
			this.description = description;
		}
	}

	void setSource(ErrorSource source){
		sources = EnumSet.noneOf(ErrorSource.class);
		sources.add(source);
	}

	/**
	 * Maps a numeric code back to the current description of its constant. -8 and any unlisted
	 * value, such as 1, fall to INVALID. The text for 0 reflects any setDescription call on
	 * NO_ERROR, such as a record result.
	 */
	public static String getDescriptionForCode(int code) {
		String value;
		switch (code) {
		case -7:
			value = ErrorCode.TELEMETRY_CONSENT_NOT_GRANTED.getDescription();
			break;
		case -6:
			value = ErrorCode.SEND_SECURITY_EXCEPTION_ERROR.getDescription();
			break;
		case -5:
			value = ErrorCode.EVENT_HANDLER_ERROR.getDescription();
			break;
		case -4:
			value = ErrorCode.EVENT_DATA_ERROR.getDescription();
			break;
		case -3:
			value = ErrorCode.SEND_REMOTE_EXCEPTION_ERROR.getDescription();
			break;
		case -2:
			value = ErrorCode.BIND_TO_SERVICE_ERROR.getDescription();
			break;
		case -1:
			value = ErrorCode.SEND_EVENT_ERROR.getDescription();
			break;
		case 0:
			value = ErrorCode.NO_ERROR.getDescription();
			break;
		case 2:
			value = ErrorCode.EVENT_QUEUED.getDescription();
			break;
		default:
			value = ErrorCode.INVALID.getDescription();
		}
		return value;
	}
}
