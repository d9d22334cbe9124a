package com.garrobex.contract;

/**
 * This class holds constants used by Hub and Filter Provider
 * to filter the content of a filter table.
 */
public final class FilterContract {

	/**
	 * The filter path used by Filter Provider to take in all filtered data.
	 */
	public static final String FILTER_PATH = "filter";

	/**
	 * The column key used by Hub and Filter Provider to hold which database
	 * column to filter on in the filter provider.
	 */
	public static final String FILTER_COLUMN_KEY = "filterColumn";

	// Empty private constructor to prevent instantiation.
	private FilterContract() {

	}
}
