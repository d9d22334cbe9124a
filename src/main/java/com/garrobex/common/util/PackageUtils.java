package com.garrobex.common.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.annotation.NonNull;

/**
 * Package-related utilities.
 */
public final class PackageUtils
{

  /**
   * Log tag.
   */
  private static final String LOG_TAG = "PackageUtils";

  /** No constructor. */
  private PackageUtils()
  {
    // Do nothing
  }

  /**
   * Returns whether an Android package is installed on this device.
   * @param context                  The application context
   * @param name                     The Android package name
   * @return                         {@code true} if the package name is
   *                                 installed; {@code false} otherwise.
   */
  public static boolean isPackageInstalled(@NonNull final Context context, @NonNull final String name)
  {
    final PackageManager pm = context.getPackageManager();
    boolean result;

    try {
      result = pm.getPackageInfo(name, PackageManager.GET_META_DATA) != null;
    } catch (PackageManager.NameNotFoundException e) {
      result = false;
    }

    return result;
  }

  /**
   * Returns a package name from a URI.
   * @param intent        Intent with a data URI containing the package name
   * @return              The package name parsed from the intent or null
   *                      if not present
   */
  public static String getPackageName(@NonNull final Intent intent)
  {
    final Uri data = intent.getData();
    return data != null ? data.getSchemeSpecificPart() : null;
  }

}
