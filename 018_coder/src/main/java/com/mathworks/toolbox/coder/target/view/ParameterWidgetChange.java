package com.mathworks.toolbox.coder.target.view;

/**
 * Enumeration of the possible parameter widget change categories that could be reported to a
 * <code>ParameterWidgetChangeListener</code>.
 */
public enum ParameterWidgetChange {
    /**
     * Tells a listener which property of the widget changed: its value, enabled state or
     * visibility.
     */
    VALUE,
    ENABLED,
    VISIBILITY;
}
