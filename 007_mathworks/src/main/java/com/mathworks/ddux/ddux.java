package com.mathworks.ddux;

/**
 * The kinds of user-interface elements and events that UIEventLog records.
 */
public class ddux {
    private ddux() {
    }

    /**
     * Logs the data of a usage event. The parameters are checked; no usage data is collected in
     * this build, so a well-formed event is answered as not enabled.
     */
    public static DduxResponse logDduxData(DduxRequest request, DduxData data, DduxOption option) {
        if (request == null || data == null || isBlank(request.getEventKey())
                || isBlank(request.getProduct()) || isBlank(request.getAppComponent())) {
            return DduxResponse.REQUIRED_PROPERTY_BLANK;
        }
        if (data.getKeyValues().isEmpty()) {
            return DduxResponse.MISSING_KEY_VALUE_PAIR;
        }
        if (option != null && option.getVerifyParametersOnly()) {
            return DduxResponse.SUCCESS;
        }
        return DduxResponse.DDUX_NOT_ENABLED;
    }

    /**
     * Logs a user's action on an element of a tool. The parameters are checked; no usage data is collected in this
     * build, so a well-formed event is answered as not enabled.
     */
    public static DduxResponse logUIEvent(String product, String scope, String elementId, ElementType elementType,
                                          EventType eventType, java.util.Map<String, String> data) {
        if (isBlank(product) || isBlank(scope) || isBlank(elementId) || elementType == null || eventType == null) {
            return DduxResponse.REQUIRED_PROPERTY_BLANK;
        }
        return DduxResponse.DDUX_NOT_ENABLED;
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    public enum ElementType {
        BUTTON, PANEL
    }

    public enum EventType {
        CLICK, COLUMN_SORT, SELECTION_CHANGED, SET_DESCRIPTION, SET_UNITS
    }
}
