/*
 * Declares one callback that logs a UI event with product details and string key/value pairs.
 */
package com.mathworks.ddux;

import java.util.Map;

public interface UIEventLog {

	public void logUIEvent(String productID, String className, String productVersion, ddux.ElementType type, ddux.EventType event, Map<String, String> keyValues);

}
