package com.garrobex.ddt.config;

import android.util.Log;

import com.garrobex.ddt.DiagnosticsClient;
import com.garrobex.ddt.IDiagnosticService;

import java.util.HashMap;

/**
 * This class provides configuration parameters from DDT
 */
public final class ConfigParams {

    /**
     * Whether to perform logging at all
     */
    private static final boolean ENABLE_LOGGING = true;

    /**
     * Force enable all debug logs for this class
     */
    private static final boolean ENABLE_DEBUG_LOGS = true;

    /**
     * Force enable all trace logs for this class
     */
    private static final boolean ENABLE_TRACE_LOGS = false;

    /**
     * TAG which associated with current class.
     */
    private final static String TAG = ConfigParams.class.getSimpleName();

    /**
     * Make this class not instantiable and extendable.
     */
    private ConfigParams() {
        //NOT USED
    }

    /**
     * Set configuration parameter to value.
     * @param param Configuration parameter
     * @param value Parameter value
     * @return true if the parameter was set
     */
    public static boolean setParam(final String param,
                                final String value){
        boolean result = false;

		// here we should to query DDT
        final IDiagnosticService diagService = DiagnosticsClient.getService();

        if (diagService != null) {
            final HashMap<String, String> conf = new HashMap<>();
            conf.put(param, value);
            final String strToExecute = ConfigJson.serializeConfiguration(conf);

            try {
                // The reply is parsed only to check ret_code. The returned map is ignored, and any
                // parse or remote failure makes the result false.
                ConfigJson.parseConfiguration(diagService.getValueFor(String.format("configure_set %s", strToExecute)));
                result = true;
            } catch (Exception e) {
                // On failure, only the value is logged, not the parameter name.
                if(ENABLE_LOGGING) Log.e(TAG, "Can not set param " + value, e);
                e.printStackTrace();
            }
        } else {
            if(ENABLE_LOGGING) Log.e(TAG, "Cannot get diagnostics service");
        }
        return result;
    }

    /**
     * Get configuration parameter value.
     *
     * @param param	Configuration parameter name
     * @param defVal	Default value for the parameter
     * @return the parameter value, or defVal if it is not available
     */
    public static String getParam(final String param,
                                  final String defVal) {

        String resultValue = defVal;

        final IDiagnosticService diagService = DiagnosticsClient.getService();

        // get value
        if (diagService != null) {

            try {
                // The full configuration is fetched and parsed on every call, and only one key is
                // then picked out.
                final HashMap<String, String> result = ConfigJson.parseConfiguration(diagService.getValueFor("configure"));
                // A key that is absent leaves defVal in place. Any failure in the service or the
                // parsing also returns defVal.
                if( result.containsKey(param) && result.get(param)!= null ) {
                    resultValue = result.get(param);
                    Log.d(TAG, "getParam(); param: " + param + " value: " + resultValue);
                }
            } catch (Exception e) {
                Log.e(TAG, "Cannot retrieve param " + param, e);
            }
        } else {
            Log.e(TAG, "Cannot get diagnostics service");
        }

        return resultValue;
    }


}
