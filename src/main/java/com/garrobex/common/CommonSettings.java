/*
 * Holds one shared constant: a default retry limit of three.
 */
package com.garrobex.common;

public class CommonSettings {
    public static final int DEFAULT_RETRY_LIMIT = 3;
}
