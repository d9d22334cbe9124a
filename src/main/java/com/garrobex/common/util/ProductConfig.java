package com.garrobex.common.util;

public class ProductConfig {

  /**
   * Process-wide value, replaced by setProductName with no check, so null is accepted.
   */
  private static String productName = "UnifiedEmail";

  /**
   * Retrieve the product name
   *
   * @return product name
   */
  public static String getProductName() {
    return productName;
  }

  /**
   * Set the product name, used to override the default
   *
   * @param productName product identifier
   */
  public static void setProductName(String productName) {
    ProductConfig.productName = productName;
  }
}
