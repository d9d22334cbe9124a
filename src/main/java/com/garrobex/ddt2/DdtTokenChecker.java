package com.garrobex.ddt2;

import android.os.ServiceManager;
import android.util.Log;

import com.garrobex.tokenservice.ITokenService;

/**
 * Class for checking if DDT token had been provisioned on device.
 * The class is checking for token only and if it had been found the user role is identified from the token payload.
 */
public class DdtTokenChecker {

    /**
     * CHECK_ENABLED, SKIP_ENABLED and LOG_ENABLED are compile-time switches. With CHECK_ENABLED
     * false the token service is never queried. With SKIP_ENABLED true the insecure-device
     * fallback is never taken.
     */
    private static final String LOG_TAG = DdtTokenChecker.class.getName();

    private static final boolean CHECK_ENABLED = true;
    private static final boolean SKIP_ENABLED = false;
    private static final boolean LOG_ENABLED = true;

    public static final String VENDOR_NAME = "BlackBerry";
    public static final String RELEASE_DATE = "2015-11-14 19:30:00";

    /* State and errors */
    public static final String NO_TOKEN_MARKER = "NO_DDT_TOKEN";
    public static final String INSECURE_NO_TOKEN_MARKER = "DDT_NO_TOKEN_INSECURE";

    /* Some of system props*/
    public static final String
                PROP_BOARD_PLATFORM = "ro.board.platform",
                PROP_BUILD_FLAVOR =   "ro.build.flavor",
                PROP_PRODUCTION_FLAG = "ro.boot.inproductionflag";

    /**
     * Static state shared by all callers. It starts as no token and role 4, and is overwritten
     * only by isDdtFeaturePermitted or markInsecureDevice. Nothing shown resets it to these
     * defaults.
     */
    private static String ddtTokenState = NO_TOKEN_MARKER;
    private static int userRole = 4; // End Customer
    private static String userRoleName = VENDOR_NAME;

    private static final String SFI_LAB_FLAVOR = "sfilab";

    private static final String DDT_TOKEN_NAME = "ddt.tkn";
    private static final String TOKEN_SERVICE_NAME = "TokenService";

    private DdtTokenChecker() {
    }

    /**
     * @param featureMask feature asking for the DDT token check (currently not evaluated)
     * @return true if DDT feature should be permitted :
     *         - ddt Token present - set user role
     *         - in case Token not found - check if device is secure.
     */
    public static boolean isDdtFeaturePermitted(int featureMask) {

        boolean isTokenPresent = false;
        boolean isSecure = false;
        String tokenPayload = null;

        if (CHECK_ENABLED) {
          // A missing service or a failing binder call lands in the catch with isTokenPresent
          // still false, so the method falls through to the insecure-device path instead of
          // throwing.
          try {
                ITokenService tokenService = ITokenService.Stub.asInterface(ServiceManager
                     .getService(TOKEN_SERVICE_NAME));
                // The service reports presence as an int, and only exactly 1 counts as present.
                isTokenPresent = (tokenService.isTokenPresent(DDT_TOKEN_NAME) == 1);
                if (isTokenPresent) {
                    tokenPayload = tokenService.getTokenPayload(DDT_TOKEN_NAME);
                }
            } catch (Throwable t) {
              Log.w(LOG_TAG, "isTokenPresent error: " + t.getMessage());
            }
            if (!isTokenPresent) {
                if (LOG_ENABLED) {
                    Log.d(LOG_TAG, "ddt token is absent");
                }

            }
            if (isTokenPresent) {
                // check user role
              if (tokenPayload == null) {
                    Log.e(LOG_TAG, "Token payload empty. Unable to determine user role.");
                    return false;
              }
              if (LOG_ENABLED) {
                  Log.d(LOG_TAG, "Token payload: " + tokenPayload);
              }

              // Substring matching is case-sensitive and checked in order, so a payload holding
              // both words gets role 1. Any payload without either word gets role 0.
              if (tokenPayload.contains("carrier")) {
                  userRole = 1;
                  userRoleName = getUserRoleName(userRole);
              } else if (tokenPayload.contains("ext")) {
                  userRole = 3;
                  userRoleName = getUserRoleName(userRole);
              } else {
                  // BB employee
                  userRole = 0;
                  userRoleName = VENDOR_NAME;
              }

            // Built from the role name with spaces turned into underscores, e.g. role 3 gives
            // "DDT_External_Beta_Tester".
            ddtTokenState = "DDT_" + getUserRoleName(userRole).replace(" ", "_");
              if (LOG_ENABLED) {
                  Log.d(LOG_TAG, "DDT Feature permitted for user role " + DdtTokenChecker.getUserRoleName(userRole));
              }
            }
        }
        // Token has not been found - an insecure device is permitted without it.
        if (!isTokenPresent) {
          // isSecure holds the result of markInsecureDevice, which is true when the device is not
          // secure. Only then is role 0 granted without a token. userRoleName keeps its previous
          // value here.
          if (!SKIP_ENABLED) {
            isSecure = markInsecureDevice();
            if (isSecure) {
              userRole = 0; // treated as BlackBerry employee
              isTokenPresent  = true;
           }
         }
        }
        // isDdtEnabled is checked last, so the role and state above are already updated even when
        // it returns false.
        return isTokenPresent && DeviceSystemUtils.isDdtEnabled();
   }

    /**
     * Marks the token state as insecure if the device is not secure.
     * @return true if the device is not secure.
     */
    private static boolean markInsecureDevice() {
        // A secure device leaves ddtTokenState unchanged.
        if (!DeviceSystemUtils.isDeviceSecure()) {
            if (LOG_ENABLED) {
                Log.d(LOG_TAG, "ddt token check ignored on insecure device");
            }
            ddtTokenState = INSECURE_NO_TOKEN_MARKER;
            return true;
        }
        return false;
    }


    /**
     * A zero mask is permitted for any role, even unknown ones. Otherwise each role needs one bit:
     * role 0 needs 1, role 1 needs 4, role 3 needs 2. Role 4 and all others are refused. E.g. mask
     * 5 passes roles 0 and 1 but not 3.
     */
    private static boolean isFeaturePermittedForRole(int featureMask, int role) {
        if (featureMask == 0) {
            if (LOG_ENABLED) {
                Log.d(LOG_TAG, "DDT Feature permitted for user role "
                        + DdtTokenChecker.getUserRoleName(role));
            }
            return true;
        }

        int expFeatureMask = -1;

        switch (role) {
            case 0:
                expFeatureMask = 1;
                break;

            case 1:
                expFeatureMask = 4;
                break;

            case 3:
                expFeatureMask = 2;
                break;

            default:
                // unknown user role detected or invalid role
                if (LOG_ENABLED) {
                    Log.e(LOG_TAG, "isUserRoleSupported() failed due to invalid role");
                }
            return false;
        }

        boolean result = ((featureMask & expFeatureMask) == expFeatureMask);
        if (LOG_ENABLED) {
            Log.d(LOG_TAG, "DDT feature permitted for user role "
                    + DdtTokenChecker.getUserRoleName(role)
                    + ((result) ? ": true" : ": false"));

        }
        return result;
    }

    /**
     * Parses the user role from the token payload and updates the user role name.
     */
    private static int parseUserRole(String tokenPayload) {
        int role = 1;
        if (tokenPayload.contains("carrier")) {
            userRoleName = getUserRoleName(1);
        } else if (tokenPayload.contains("ext")) {
            userRoleName = getUserRoleName(3);
            role = 3;
        } else {
            // BB employee
            userRoleName = VENDOR_NAME;
            role = 0;
        }
        return role;
    }


    /**
     * Roles 0, 1, 3 and 4 have names. Any other value, including 2, yields "Unknown".
     */
    public static String getUserRoleName(int role) {
        String name = "Unknown";
        switch (role) {
            case 0:
                name = "BlackBerry Employee";
                break;
            case 1:
                name = "Carrier Tester";
                break;
            case 3:
                name = "External Beta Tester";
                break;
            case 4:
                name = "End Customer";
                break;
            default:
                break; //just  marked unknown
        }
        return name;
    }


    /**
     * -1 means not yet checked, 0 not an sfilab flavor, 1 an sfilab flavor.
     */
    private static int sfiLabState = -1;

    /**
     * @return true for a special sfilab build or when the in-production boot flag is set.
     */
    public static boolean isInternalBuild() {
        // Only the flavor result is cached. The production flag is re-read on every call.
        if (sfiLabState == -1) { //checking for build/system type
          String buildFlavor = getBuildFlavor();
          // A null or empty flavor counts as not sfilab and is cached as 0.
          if (buildFlavor != null && buildFlavor.contains(SFI_LAB_FLAVOR)) {
                if (LOG_ENABLED) { Log.i(LOG_TAG, "Special sfilab build found"); }
                sfiLabState = 1;
            } else {
                sfiLabState = 0;
            }
        }
        return (sfiLabState == 1) || isProductionFlag();
    }

    private static String getBuildFlavor() {
        String buildFlavor = DeviceSystemUtils.get(PROP_BUILD_FLAVOR);
        // A missing flavor is only logged, and null or empty is still returned to the caller.
        if (buildFlavor == null || buildFlavor.isEmpty()) {
            if (LOG_ENABLED) { Log.e(LOG_TAG, PROP_BUILD_FLAVOR + " is not available"); }
        }
        return buildFlavor;
    }

    private static boolean isProductionFlag() {
        // An absent property reads as false.
        return DeviceSystemUtils.getBoolean(PROP_PRODUCTION_FLAG, false);
    }


}
