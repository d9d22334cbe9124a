package com.garrobex.ddt.config;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON Helper for command configure and configure_set.
 * 1) parseConfiguration - parse JSON to KEY-VALUE map.
 * 2) serializeConfiguration - serialize KEY-VALUE map to JSON.
 */
public final class ConfigJson {

    private ConfigJson(){
        // NOT USED
    }

    /**
     * Parse JSON response to the KEY-VALUE info.
     *
     * @param strConf JSON response in the string format
     * @return requested configuration
     * @throws ConfigException if the response is malformed or reports an error
     */
    public static HashMap<String, String> parseConfiguration(final String strConf) throws ConfigException{
        // An empty or null reply is rejected before any parsing, with an unchecked exception
        // rather than ConfigException.
        if( strConf == null || strConf.isEmpty() ) {
            throw new IllegalArgumentException("Illegal argument value.");
        }
        final JSONObject jsonResult;
        try {
            jsonResult = new JSONObject(strConf);
        } catch (JSONException e) {
            throw new ConfigException("Invalid parameter. Looks like not a JSON Object string.");
        }

        final ConfigResult ret_code = parseResult(jsonResult);
        // Any code other than 0 is treated as an error. A missing code field reads as -1 and is
        // also rejected.
        if( ret_code.errorCode != 0 ) {
            throw new ConfigException(String.format("Something wrong.\n"
                            + "ERROR_CODE: %d "
                            + "\n"
                            + "ERROR_MSG: %s",
                    ret_code.errorCode,
                    ret_code.errorMessage));
        }
        final HashMap<String, String> resultMap = new HashMap<>();
        try {
            final JSONArray values = jsonResult.getJSONArray(DdtConstants.CONFIGURATION_KEY);
            // The array is walked from the end. For a duplicate name, the entry nearest the front
            // wins because it is put last.
            for(int i = values.length()-1; i != -1; --i){
                // Entries that are not objects are skipped silently.
                final JSONObject item = values.optJSONObject(i);
                if( item != null ){
                    final String name = item.optString(DdtConstants.NAME_KEY);
                    // A missing value becomes an empty string. A missing name also reads as empty,
                    // so that entry is dropped below.
                    final String value = item.optString(DdtConstants.VALUE_KEY, "");
                    if( name != null && value != null && !name.isEmpty() ){
                        resultMap.put(name, value);
                    }
                }
            }
        } catch (JSONException e) {
            throw new ConfigException("Incorrect values in parameter: " + DdtConstants.CONFIGURATION_KEY);
        }
        return resultMap;
    }

    /**
     * Parse code and message of the command configure or configure_set.
     * @throws ConfigException if the ret_code entry is missing
     */
    private static ConfigResult parseResult(final JSONObject jsonResult) throws ConfigException {
        try {
            final JSONArray ret_array = jsonResult.getJSONArray(DdtConstants.RET_CODE_KEY);
            // Only the first element of ret_code is used. An empty array throws JSONException and
            // becomes ConfigException.
            final JSONObject ret_code = ret_array.getJSONObject(0);

            final ConfigResult result = new ConfigResult();

            result.errorCode    = ret_code.optInt(DdtConstants.CODE_KEY, -1);
            result.errorMessage = ret_code.optString(DdtConstants.MESSAGE_KEY);
            return result;
        } catch (JSONException e) {
            throw new ConfigException("Incorrect structure of JSON string.\n"
                    + "Don't have required parameter: "+DdtConstants.RET_CODE_KEY);
        }
    }

    /**
     * Serialize KEY-VALUE configuration information to the JSON.
     *
     * @param conf requested configuration
     * @return JSON request in the string format
     */
    public static String serializeConfiguration(final HashMap<String, String> conf){
        final JSONArray values = new JSONArray();
        // The array order follows HashMap iteration, so it is not the insertion order.
        for(String key : conf.keySet()){
            final JSONObject item = new JSONObject();
            try {
                item.put(DdtConstants.NAME_KEY, key);
                // A null value is put into the JSONObject as removal, so that item ends up with no
                // value field.
                item.put(DdtConstants.VALUE_KEY, conf.get(key));
                values.put(item);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        final JSONObject resultJson = new JSONObject();
        try {
            resultJson.put(DdtConstants.CONFIGURATION_KEY, values);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultJson.toString();
    }

    /**
     * Container for the configure and configure_set code and message.
     */
    private static class ConfigResult {
        int errorCode;
        String errorMessage;
    }

    /**
     * ConfigException for handle wrong values or structure in the JSON for the command configure and configure_set.
     */
    public static class ConfigException extends Exception{
        ConfigException(final String msg){
            super(msg);
        }
    }
}
