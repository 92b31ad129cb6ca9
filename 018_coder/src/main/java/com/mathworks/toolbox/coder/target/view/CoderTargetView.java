package com.mathworks.toolbox.coder.target.view;

import com.mathworks.toolbox.coder.target.CoderTarget;
import com.mathworks.toolbox.coder.target.CoderTargetMessage;
import com.mathworks.util.ParameterRunnable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Interface to the View portion of the MVC paradigm.
 */
public interface CoderTargetView {

    /**
     * Check whether this view has been initialized by a view provider.
     *
     * @return true if this view has been initialized, false otherwise
     */
    boolean isInitialized();

    /**
     * Perform the given action as soon as the view is initialized by the provider. If the view is
     * already initialized, the action is performed immediately. The action will only be performed
     * one time, either upon initialization or immediately if already initialized.
     *
     * @param action action to perform when the view is initialized
     * @return this view
     */
    CoderTargetView whenInitialized(ParameterRunnable<SwingTargetView> action);

    /**
     * The target this view shows the parameters of.
     */
    CoderTarget getHardware();

    // Parameter Navigation
    void showParameterWidget(String tag);
    /**
     * In DdgSwingTargetViewStrategy, an unknown group key leaves the parameter area empty rather
     * than failing.
     */
    void showParameterGroup(String groupKey);
    /**
     * parameterTag may be null; message must not be.
     */
    void showMessage(@Nullable String parameterTag, @NotNull CoderTargetMessage message);

    // Parameter Widgets
    /**
     * Get the value of the widget corresponding to the given {@code parameterTag}.
     *
     * @param parameterTag parameter tag of the widget
     * @return value of the widget
     * @throws java.lang.IllegalArgumentException if the given parameter tag does not exist
     */
    @Nullable
    Object getWidgetValue(String parameterTag);
    /**
     * The value may be null; the counterpart of getWidgetValue for the same tag.
     */
    void setWidgetValue(String parameterTag, @Nullable Object value);
    void setWidgetEnabled(String parameterTag, boolean b);
    void setWidgetVisible(String parameterTag, boolean b);

    // Configuration
    void setVisible(boolean b);
    void setBusy(boolean b);
    void setEnabled(boolean b);

    // Parameter Refresh
    void refreshParameter(String tag);
    /**
     * Group keys are the ones the target's parameter info supplies.
     */
    void refreshGroup(String groupKey);
    void refreshAll();

    void dispose();

    // Observers
    void addCoderTargetViewObserver(CoderTargetViewObserver observer);
    /**
     * Only removes an observer that was added earlier.
     */
    void removeCoderTargetViewObserver(CoderTargetViewObserver observer);
}
