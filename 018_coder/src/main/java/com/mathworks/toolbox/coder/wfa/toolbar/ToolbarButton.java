package com.mathworks.toolbox.coder.wfa.toolbar;

import java.awt.Cursor;
import java.awt.Graphics2D;
import java.beans.PropertyChangeListener;

import javax.swing.ButtonModel;

/**
 * Common interface for buttons displayed in a toolbar.
 * <p/>
 * Default configuration and painting are provided by {@link ToolbarUtils}.
 */
public interface ToolbarButton {

    /**
     * Paints the content of the button.
     */
    void paintContent(Graphics2D g2);

    /**
     * @return The model of the button containing the rollover and armed states
     */
    ButtonModel getModel();

    /**
     * ToolbarUtils reads size and enabled state to paint. Enabled also chooses between hand and
     * default cursor.
     */
    int getWidth();

    int getHeight();

    boolean isEnabled();

    Cursor getCursor();

    void setCursor(Cursor cursor);

    void addPropertyChangeListener(PropertyChangeListener listener);

    void removePropertyChangeListener(PropertyChangeListener listener);
}
