package com.mathworks.toolbox.coder.target.view;

import com.mathworks.toolbox.coder.target.CoderTarget;

import java.awt.Component;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This interface allows for the flexible assembling of {@link CoderTargetView} implementations.
 * The strategy will be provided a reference to the target hardware for which it is the interface.
 * It is then responsible for making available to the caller a non-{@code null} {@link
 * ParameterWidget} for each parameter.
 */
public interface SwingTargetViewStrategy {
    /**
     * This method will be invoked by a caller prior to accessing any other method defined by this
     * {@code SwingTargetViewStrategy}.
     *
     * @param hardware the underlying {@link CoderTarget}.
     */
    void init(@Nullable CoderTarget hardware);

    /**
     * Returns the Swing {@code Component} that represents the target view.
     *
     * @return the non-{@code null} {@code Component} view.
     */
    @NotNull
    Component getComponent();

    /**
     * Returns whether the target UI is enabled.  This is used to determine the actual enabled state of
     * each parameter widget.
     *
     * @return {@code true} if the target UI is enabled; {@code false} otherwise.
     */
    boolean isEnabled();

    /**
     * Returns a {@link ParameterWidget} for the parameter with the specified tag, which the
     * {@link SwingTargetView} wraps for thread-safe access.
     *
     * @param parameter the tag of the parameter for which to return a widget.
     *
     * @return a non-{@code null} parameter widget.
     */
    @NotNull
    ParameterWidget getParameterWidget(String parameter);

    /**
     * Called by SwingTargetView on the event dispatch thread to display the widget for the given
     * tag.
     */
    void swingShowParameterWidget(String parameterTag);

    /**
     * Called by SwingTargetView on the event dispatch thread to display the given parameter group.
     */
    void swingShowParameterGroup(String parameterGroup);

    /**
     * Sets whether the selected target UI is busy.
     *
     * @param isBusy whether the selected target UI is busy.
     */
    void swingSetBusy(boolean isBusy);

    /**
     * Enables or disables this {@link SwingTargetViewStrategy}.
     *
     * @param isEnabled the new enabled state of this {@link SwingTargetViewStrategy}.
     */
    void swingSetEnabled(boolean isEnabled);

    /**
     * Sets the visible state of the client interface represented by this {@code
     * SwingTargetViewStrategy}, which controls whether the associated controls are visible.
     *
     * @param toBeVisible the state for this client interface.
     */
    void swingSetVisible(boolean toBeVisible);

    /**
     * Refreshes the context.
     */
    void refreshContext();

    /**
     * Invoked on the event dispatch thread when the owning SwingTargetView is disposed. The view
     * itself performs no other cleanup.
     */
    void dispose();
}
