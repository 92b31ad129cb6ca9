package com.mathworks.toolbox.coder.nwfa;

import java.awt.Component;

import javax.swing.JComponent;

/**
 * Abstract {@code JComponent}-like base for toolbar components, exposing the actual
 * implementation as a {@code Component} instance through {@code getComponent()}.
 */
public abstract class ToolbarComponent
{
    /**
     * These keys are stored as client properties on the component through setProperty.
     */
    public static final String SELECTION_INDICATOR_COLOR_PROPERTY        = "selection-indicator-color";
    public static final String SELECTION_INDICATOR_BORDER_COLOR_PROPERTY = "selection-indicator-border-color";
    public static final String SELECTION_INDIACTOR_BORDER_THICKNESS_PROPERTY = "selection-indicator-border-thickness";

    /**
     * Defaults to false until setPrimary is called.
     */
    private boolean fPrimary;

    ToolbarComponent()
    {
    }

    /**
     * Gets the {@link Component} that will be installed to the parent view's toolbar.
     */
    public abstract Component getComponent();

    /**
     * Sets the visibility of the underlying component.
     */
    public void setVisible(boolean visible)
    {
        // Requires getComponent() to return a non-null component.
        getComponent().setVisible(visible);
    }

    boolean isPrimary()
    {
        return fPrimary;
    }

    /**
     * Sets whether or not this component's contents might receive special handling.
     *
     * @param primary {@code true} if the contents should be specially handled, {@code false} if it
     *        should be handled as a regular toolbar button.
     */
    void setPrimary(boolean primary)
    {
        fPrimary = primary;
    }

    /**
     * Returns whether this view is currently "selected", if applicable.
     *
     * @return {@code true} if selected, {@code false} otherwise.
     *
     * @see #setProperty(String, Object)
     */
    public boolean isSelected()
    {
        // Returns false by default; subclasses that track selection override this.
        return false;
    }

    /**
     * Sets a component property that controls its visual appearance.
     *
     * @param property the name of the property to set, or {@code null}.
     *
     * @param value the value to set for the {@code property} or {@code null}.  For the
     *        {@link #SELECTION_INDICATOR_COLOR_PROPERTY}, {@code value} should be a
     *        {@link java.awt.Color}.  For the {@link #SELECTION_INDICATOR_BORDER_COLOR_PROPERTY},
     *        {@code value} should be a {@link java.awt.Color}.  For the
     *        {@link #SELECTION_INDIACTOR_BORDER_THICKNESS_PROPERTY}, {@code value} should be an
     *        {@code Integer}.
     */
    public void setProperty(String property, Object value)
    {
        // Only a JComponent holds client properties; for any other Component this call does
        // nothing. A null value removes the property.
        if (getComponent() instanceof JComponent) {
            ((JComponent) getComponent()).putClientProperty(property, value);
        }
    }

    /**
     * Performs any necessary action to draw the user's attention towards this button
     * within the toolbar; little or no-op necessary for most components.
     */
    public abstract void drawAttention();

    /**
     * Removes forcible "focus" on this UI component until the next time the user
     * interacts with it.
     */
    public abstract void stopDrawingAttention();
}
