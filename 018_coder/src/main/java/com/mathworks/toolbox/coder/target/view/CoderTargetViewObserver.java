/*
 * Observer callbacks for a view's showing state and, keyed by parameter tag, for a widget's value,
 * visibility and enabled changes.
 */
package com.mathworks.toolbox.coder.target.view;

public interface CoderTargetViewObserver {
    void viewShowingChanged(boolean b);
    void widgetValueChanged(String parameterTag, Object oldValue, Object newValue);
    void widgetVisibilityChanged(String parameterTag, boolean b);
    void widgetEnabledChanged(String parameterTag, boolean b);
}
