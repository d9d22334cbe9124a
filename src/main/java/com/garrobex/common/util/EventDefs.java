package com.garrobex.common.util;

/**
 * Various definitions used to support Telemetry event logging
 */

public interface EventDefs {
  /**
   * The application ID.
   */
  String INFRASTRUCTURE_ID = "com_garrobex_infrastructure";

  /**
   * The error type associated with DDT events
   */
  enum ErrorType implements TelemetryLogger.ErrorKind {
    /**
     * Exception caught
     */
    EXCEPTION(0, "exception");

    /**
     * Lower-case name returned by toString.
     */
    private final String wireName;

    /**
     * The key is accepted but not stored.
     */
    ErrorType(final int key, final String name) {
      wireName = name;
    }

    @Override
    public String toString() {
      return wireName;
    }
  }

  /**
   * The syncing type associated with DDT events
   */
  enum SyncType implements TelemetryLogger.SyncKind {
    /**
     * Only one sync type is defined.
     */
    SYNC(0, "sync");

    private final String wireName;
    SyncType(final int key, final String name) {
      wireName = name;
    }

    @Override
    public String toString() {
      return wireName;
    }
  }

  /**
   * The module event type associated with DDT events
   */
  enum ModuleEvent implements TelemetryLogger.ModuleKind {
    /**
     * Only one module event is defined.
     */
    MOD_EXCHANGE(0, "modExchange");
    private final String wireName;
    ModuleEvent(final int key, final String name) {
      wireName = name;
    }

    @Override
    public String toString() {
      return wireName;
    }
  }
}
