/*
 * Attribute keys that EventFactory writes and DiagnosticsConnector reads from events.
 */
package com.garrobex.ddt.telemetry;

interface TelemetryKeys {
	String KEY_CMDS = "cmds";
	String KEY_DETAILS = "details";
	String KEY_EUID = "euid";
}
