package com.mathworks.toolbox.coder.target.view;

/**
 * Listener interface for changes to the selectable GUI widgets within a <code>CoderTargetView</code>.
 */
public interface ParameterWidgetChangeListener {
    /**
     * Receives the widget that changed and the kind of change.
     */
    void parameterWidgetChanged(ParameterWidget widget, ParameterWidgetChange change);
}
