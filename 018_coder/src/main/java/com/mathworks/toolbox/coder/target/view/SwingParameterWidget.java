package com.mathworks.toolbox.coder.target.view;

import com.mathworks.toolbox.coder.app.HintPopupFrame;
import com.mathworks.toolbox.coder.target.CoderTargetMessage;
import com.mathworks.toolbox.coder.target.CtParameter;
import com.mathworks.toolbox.coder.util.ProxyEventDispatcher;
import com.mathworks.util.ReturnRunnable;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The {@code SwingParameterWidget} class is a {@code ParameterWidget} backed by a Swing
 * {@code Component}.  It is meant to be created and used on the event dispatch thread.
 */
public abstract class SwingParameterWidget<T extends Component> implements ParameterWidget {
    /**
     * The component is created once in the constructor and never replaced, so listeners added
     * there stay attached for the life of the widget.
     */
    private final CtParameter fParameter;
    private final T fComponent;

    private final ProxyEventDispatcher<ParameterWidgetChangeListener> fEventDispatcher;
    private final boolean fRequiresLabel;
    /**
     * Both flags are fixed from the parameter at construction. When one is true, setVisible or
     * setEnabled can never turn that state on.
     */
    private final boolean fPermanentlyHidden;
    private final boolean fPermanentlyDisabled;

    private Component fVisibilityComponent, fEnabledComponent;
    private SwingTargetViewStrategy fParentView;
    private HintPopupFrame fMessagePopup;

    /**
     * Volatile so that a value set by setForceChange is seen by whichever thread later reads
     * isForceChange.
     */
    private volatile boolean fForceChange;
    private boolean fEnabled, fVisible;

    /**
     * Creates a new {@code SwingParameterWidget} that requires a label.
     *
     * @param parameter the parameter with which the new widget should be associated on the
     * client interface.
     */
    protected SwingParameterWidget(@NotNull CtParameter parameter) {
        this(parameter, true);
    }

    /**
     * Creates a new {@link SwingParameterWidget}.
     *
     * @param parameter the {@link CtParameter} backing this widget.
     *
     * @param requiresLabel whether the client interface requires the new widget to be labeled
     * when it is added to the interface.
     */
    protected SwingParameterWidget(@NotNull CtParameter parameter, boolean requiresLabel) {
        fParameter = parameter;
        fRequiresLabel = requiresLabel;
        // createComponent runs from this constructor, before any subclass field initializers or
        // constructor body. It can rely on fParameter and fRequiresLabel, which are assigned
        // above, but not on subclass state.
        fComponent = createComponent();
        fEventDispatcher = new ProxyEventDispatcher<ParameterWidgetChangeListener>(
            ParameterWidgetChangeListener.class);
        fEnabled = true;
        fVisible = true;
        // Only an explicit FALSE makes the parameter permanently disabled or hidden. TRUE or null
        // leaves it adjustable at run time.
        fPermanentlyDisabled = Boolean.FALSE.equals(fParameter.isEnabled());
        fPermanentlyHidden = Boolean.FALSE.equals(fParameter.isVisible());

        fComponent.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Any change of the component's accessible state is reported as an ENABLED change,
                // even if enabled did not actually flip. Listeners that cache state must filter
                // repeats themselves.
                if (evt.getPropertyName().equals("AccessibleState")) {
                    fireChange(ParameterWidgetChange.ENABLED);
                }
            }
        });
        fComponent.addHierarchyListener(new HierarchyListener() {
            @Override
            public void hierarchyChanged(HierarchyEvent e) {
                // SHOWING_CHANGED also fires when an ancestor is shown or hidden. A separate
                // visibility component therefore still yields VISIBILITY events through
                // fComponent.
                if (fComponent.equals(fComponent) && (e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) > 0L) {
                    fireChange(ParameterWidgetChange.VISIBILITY);
                }
            }
        });
        
        // Applies the permanent flags to the new component. fEnabled and fVisible start true, so
        // the result depends only on the parameter. No parent view is set yet, so the parent's
        // state plays no part here.
        setEnabled(fEnabled);
        setVisible(fVisible);
    }

    /**
     * Notifies registered observers that the value of this {@code SwingParameterWidget} has changed.
     */
    protected final void fireValueChanged() {
        fireChange(ParameterWidgetChange.VALUE);
    }

    /**
     * Notifies registered observers of the specified change in this widget's state.
     *
     * @param change the type of change to be associated with this notification.
     */
    protected final void fireChange(ParameterWidgetChange change) {
        //Close any active popup before notifying listeners of the change.
        closeMessagePopup();
        fEventDispatcher.getProxyDispatcher().parameterWidgetChanged(this, change);
    }

    /**
     * Sets the parent view to which this {@code SwingParameterWidget} belongs.  This is useful in
     * determining the actual value of this widget's {@code enabled} property within the context of
     * its view.
     *
     * @param parentView the parent {@code SwingTargetViewStrategy}, or {@code null}.
     */
    public final void setParentView(@Nullable SwingTargetViewStrategy parentView) {
        fParentView = parentView;
    }

    /**
     * Sets the enabled state of the component that determines enabled.
     */
    private void refreshEnabled() {
        // The effective enabled state is the widget's own flag AND the parent view's state. With
        // no parent view, only the flag counts.
        determineEnabledComponent().setEnabled(fEnabled && (fParentView == null || fParentView.isEnabled()));
    }

    /**
     * Sets the value returned by {@link #isForceChange()}.
     *
     * @param value whether changes should be forced.
     */
    protected void setForceChange(boolean value) {
        fForceChange = value;
    }

    /**
     * Returns the Swing {@code Component} represented by this {@code SwingParameterWidget}.
     *
     * @return the {@code Component} represented by this {@code SwingParameterWidget}.
     */
    @NotNull
    public final T getComponent() {
        return fComponent;
    }

    /**
     * Returns the parameter that backs this widget.
     *
     * @return a non-{@code null} parameter.
     */
    @NotNull
    public final CtParameter getParameter() {
        return fParameter;
    }

    /** {@inheritDoc} */
    @Override
    public void setVisible(boolean visible) {
        // fVisible stores the effective state, so isVisible reports false for a permanently hidden
        // widget even after setVisible(true).
        fVisible = !fPermanentlyHidden && visible;
        //Set visibility for the component that determines visibility.
        determineVisibilityComponent().setVisible(fVisible);
        //Set component's visibility regardless to ensure that visibility events are thrown.
        fComponent.setVisible(fVisible);
    }

    /** {@inheritDoc} */
    @Override
    public boolean isVisible() {
        return fVisible;
    }

    /** {@inheritDoc} */
    @Override
    public void setEnabled(boolean enabled) {
        // As with visibility, permanently disabled wins over the requested state.
        fEnabled = !fPermanentlyDisabled && enabled;
        //Set state for the component that determines enabled state.
        refreshEnabled();
    }

    /** {@inheritDoc} */
    @Override
    public boolean isEnabled() {
        // Reads fComponent rather than the enabled component. When a separate enabled component is
        // set, this reflects fComponent's own state, which refreshEnabled does not change.
        return fComponent.isEnabled();
    }

    /** {@inheritDoc} */
    @Override
    public void refresh() {
        // Re-evaluates enabled so that a change in the parent view's enabled state reaches this
        // widget.
        refreshEnabled();
        getComponent().revalidate();
        getComponent().repaint();
    }

    /** {@inheritDoc} */
    @Override
    public void addParameterWidgetChangeListener(ParameterWidgetChangeListener widgetListener) {
        fEventDispatcher.addObserver(widgetListener);
    }

    /** {@inheritDoc} */
    @Override
    public void removeParameterWidgetChangerListener(ParameterWidgetChangeListener widgetListener) {
        fEventDispatcher.removeObserver(widgetListener);
    }

    /**
     * Query whether this widget should be labeled, if its parent component supports labels.
     *
     * @return whether this widget requires a label if its parent component supports them; the value {@code true} is
     * used by default.
     */
    public boolean isRequiresLabel() {
        return fRequiresLabel;
    }

    /**
     * Handles needed cleanup within this widget.
     */
    @Override
    public void dispose() {
        // Base behavior merely accomplishes the minimal cleanup; subclasses may have their own
        // cleanup to perform.
        closeMessagePopup();
        // With no parent view, later enabled refreshes ignore the former parent's state.
        setParentView(null);
    }

    /** {@inheritDoc} */
    @Override
    public boolean isForceChange() {
        return fForceChange;
    }

    /**
     * Sets the component that determines visibility and reapplies the current visibility.
     *
     * @param component the component that determines visibility, or {@code null} to use the widget's own component.
     */
    public void setVisibilityComponent(@Nullable Component component) {
        // Reapplying visibility makes the newly set component take the current state at once.
        fVisibilityComponent = component; setVisible(fVisible);
    }

    /**
     * The component that determines enabled state. If an enabled component has been explicitly
     * set, then that is the component that determines enabled, otherwise the default component has
     * enabled determined by itself.
     *
     * @param component the component that determines enabled state, or {@code null} to use the widget's own component.
     */
    public void setEnabledComponent(@Nullable Component component) {
        // Only stored here. The new component takes effect on the next setEnabled or refresh.
        fEnabledComponent = component; 
    }

    public void setName(String name) {
        fComponent.setName(name);
    }

    @Nullable
    public Component getVisibilityComponent() {
        return fVisibilityComponent;
    }

    @Nullable
    public Component getEnabledComponent() {
        return fEnabledComponent;
    }

    /**
     * Determine the visibility component. If a visibility component has been explicitly set, then
     * that is the component that determines visibility, otherwise the default component has
     * visibility determined by itself.
     *
     * @return the visibility component
     */
    @NotNull
    private Component determineVisibilityComponent() {
        return getVisibilityComponent() != null ? getVisibilityComponent() : fComponent;
    }

    /**
     * Determine the enabled component. If an enabled component has been explicitly set, then
     * that is the component that determines enabled, otherwise the default component has
     * enabled determined by itself.
     *
     * @return the enabled component
     */
    @NotNull
    private Component determineEnabledComponent() {
        return getEnabledComponent() != null ? getEnabledComponent() : fComponent;
    }

    /**
     * Causes a message to be displayed in a popup next to this widget, using the icon of the
     * message's type (i.e., {@link CoderTargetMessage#getMessageType()}).
     *
     * @param message a non-{@code null}, well-structured message to be displayed.
     */
    @Override
    public void showMessage(@NotNull CoderTargetMessage message) {
        closeMessagePopup(); //Ensure that we don't reuse the same popup.
        final String text = message.getText();
        // getWindowAncestor returns null while the component is not yet inside a window.
        fMessagePopup = new HintPopupFrame(
            SwingUtilities.getWindowAncestor(getComponent()), //Parent window
            getComponent(),                                      //Parent component
            text,                                                //Message text
            message.getMessageType().getIcon(),                  //Icon
            true,
            false,
            HintPopupFrame.ClosePolicy.ANY,                      //Close policy
            new ReturnRunnable<Point>() {
                @Override public Point run() {  //Positioner
                    // Anchors at the horizontal midpoint of the component. For example, a width of
                    // 120 gives x = 60 before the point is converted to screen coordinates.
                    final Point point = new Point(getComponent().getWidth() / 2, 0);
                    SwingUtilities.convertPointToScreen(point, getComponent());
                    return point;
                }
            });
    }

    /**
     * Closes any currently-associated message popup.
     */
    private void closeMessagePopup() {
        if (fMessagePopup != null) {
            fMessagePopup.close();
            // Clearing the reference makes a second close a no-op.
            fMessagePopup = null;
        }
    }

    /**
     * Called exactly once, from the SwingParameterWidget constructor, before the subclass is
     * initialized. It must return a non-null component.
     */
    @NotNull
    protected abstract T createComponent();
}
