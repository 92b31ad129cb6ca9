/*
 * Defines the contract for one editable parameter control: getting and setting its value,
 * visibility and enabled state, refreshing and disposing it, registering change listeners, showing
 * a CoderTargetMessage on it and reporting a force-change flag.
 */
package com.mathworks.toolbox.coder.target.view;

import com.mathworks.toolbox.coder.target.CoderTargetMessage;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Interface to the selectable GUI widgets within a <code>CoderTargetView</code>.
 */
public interface ParameterWidget {
    void setValue(@Nullable Object value);

    @Nullable
    Object getValue();

    void setVisible(boolean visible);
    boolean isVisible();

    void setEnabled(boolean enabled);

    boolean isEnabled();

    void refresh();

    void dispose();


    void addParameterWidgetChangeListener(ParameterWidgetChangeListener parameterWidgetListener);
    void removeParameterWidgetChangerListener(ParameterWidgetChangeListener parameterWidgetListener);

    boolean isForceChange();
    void showMessage(@NotNull CoderTargetMessage message);
}
