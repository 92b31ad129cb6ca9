package com.mathworks.ddux;

/**
 * DduxResponse is an enumeration of the responses the DDUX service returns.
 */
public enum DduxResponse {
    SUCCESS,
    NOT_SUPPORTED,
    DDUX_NOT_ENABLED,
    REQUIRED_PROPERTY_BLANK,
    KEY_VALUES_EXCEED_LIMIT,
    MISSING_KEY_VALUE_PAIR,
    EXCEPTION_WAS_THROWN,
    EVENT_KEY_DISABLED,
    MESSAGE_TOO_BIG;

	/**
	 * This is the ordinal, so reordering or inserting constants changes the numbers.
	 */
	public int getValue() { return ordinal(); }
}
