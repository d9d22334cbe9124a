/*
 * Reports whether any active device admin's package is the profile owner, asking
 * DevicePolicyManager about each admin in turn and stopping at the first match.
 */
package com.garrobex.ddt.policy;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import java.util.List;

public final class ProfileOwnerUtils {

   private ProfileOwnerUtils () { }


   public static boolean hasProfileOwner(Context context) {

      boolean hasPO = false;

      DevicePolicyManager mgr = (DevicePolicyManager) (context
         .getSystemService(Context.DEVICE_POLICY_SERVICE));

      List<ComponentName> componentList = mgr.getActiveAdmins();


      // getActiveAdmins returns null when no admins are active, and that case yields false.
      if (componentList != null) {

         for (ComponentName componentName : componentList) {
            if (mgr.isProfileOwnerApp(componentName.getPackageName())) {
               hasPO = true;
               break;
            }
         }
      }


      return hasPO;
   }

}
