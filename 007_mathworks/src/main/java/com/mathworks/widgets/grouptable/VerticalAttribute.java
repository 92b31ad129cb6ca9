package com.mathworks.widgets.grouptable;

import java.awt.Color;
import java.awt.Font;

import javax.swing.event.ChangeListener;

/**
 * In general, elements of the category column can show one or more vertically
 * oriented text cells.  This interface is used to fetch a single attribute of data
 * that will be displayed in one of these vertical text cells.
 *
 * @param <T> The type of data being displayed in the grouping table
 */
public interface VerticalAttribute<T> {

    String getKey();

    String getName();

    String getText(T object);

    Color getForegroundColor();

    Font getFont();

    /**
     * Decided per object, so some rows can show this attribute while collapsed and others not.
     */
    boolean shouldShowWhenCollapsed(T obj);

    boolean shouldShowInColumnWhenWide();

    void addDisplayChangeListener(ChangeListener listener);

    void removeDisplayChangeListener(ChangeListener listener);
}
