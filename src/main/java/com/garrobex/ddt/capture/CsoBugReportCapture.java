/*
 * Takes args of the form incident/address, validates them and stores each value as a configuration
 * entry through the diagnostic service. Each value becomes a one-entry map, which ConfigJson
 * serializes and which is sent as a "configure_set" command.
 */
package com.garrobex.ddt.capture;

import android.util.Log;

import com.garrobex.ddt.IDiagnosticService;
import com.garrobex.ddt.DiagnosticsClient;
import com.garrobex.ddt.config.ConfigJson;

import java.util.HashMap;

public class CsoBugReportCapture extends CaptureTask<String> {
	private static final String LOG_TAG = CsoBugReportCapture.class.getName();
	
	private static final boolean ENABLE_DEBUG = true;
	private static final boolean ENABLE_VERBOSE = true;
	private static final boolean ENABLE_TRACE = false;
	
	public CsoBugReportCapture(String schema) {
		super(schema);
	}

	@Override
	public void run() {
		String rawArgs[] = args.split("/");
		if (rawArgs.length != 2) {
			Log.e(LOG_TAG, "Incorrect parameters for CSO Bug Report capture.");
			return;
		}
		
		final String incindentNumber = rawArgs[0];
		final String emailAddress = rawArgs[1];
		
		if (incindentNumber == null || incindentNumber.isEmpty() || 
				emailAddress == null || emailAddress.isEmpty()) {
			Log.e(LOG_TAG, "Incorrect parameters for CSO Bug Report capture.");
			return;
		}
		
		// The && stops after a failed first write, so the address is sent only once the incident
		// number was accepted; the result stays null either way.
		if (applyConfigValue("cso_incident_number", incindentNumber) &&
				applyConfigValue("cso_email_address", emailAddress)) {
			setResult(null);
		}
	}
	
	private static boolean applyConfigValue(String param, String value) {
		IDiagnosticService service = DiagnosticsClient.getService();
		// A missing service, or any exception from the call, counts as failure.
		if(service != null){
			String params;
			HashMap<String, String> configMap = new HashMap<String, String>();
			configMap.put(param, value);
			params = ConfigJson.serializeConfiguration(configMap) ;
			
			try {
				service.getValueFor(String.format("configure_set %s", params));
				return true;
			} catch (Exception e) {
				Log.e(LOG_TAG, String.format("Can not turn [%s] feature DDT.", value), e);
				return false;
			}
		}
		
		return false;
	}	
}
