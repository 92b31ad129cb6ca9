package com.mathworks.toolbox.coder.proj.table;

import javax.swing.JComponent;

/**
 * Encapsulates the in-place editor "wrapper" used in conjunction with a property table.  It
 * insulates the various cell editors used by the property table to receive all the state data
 * necessary to activate an editor for a cell, as well as to store the committed data back into the
 * original model.  It exposes a single component on which an editor is installed as necessary.  The
 * property table only displays one instance of this component at a time in its cell editor
 * "hot spot".
 * <p/>
 * All communication between the property table and an editor widget occurs via this interface.
 * In the course of normal editing operation, the property table calls {@link #loadData}
 * (whenever the cell becomes editable), {@link #activate} (after a cell's editor widget is
 * installed in the hot spot), {@link #commitData} (after an editing session is concluded), and
 * {@link #dispose} (just prior to the widget being hidden).
 *
 * @see PropertyTableCellEditorFactory
 */
public interface PropertyTableCellEditor<T> {

    /**
     * Load all the data necessary to begin an editing session.
     *
     * @param value the data object for the cell being edited, as passed by the property table
     * @param text  the rendered representation of the object (String)
     */
    void loadData(Object value, String text);

    /**
     * Store any data collected during an editing session.
     */
    void commitData();

    /**
     * Retrieve the component for this editor session.  Normally, the property table uses such a
     * component to populate the "editor slot" for all cell editing operations, though some cell
     * editor types may choose to subvert this behavior in favor or a more direct interaction model.
     */
    JComponent getComponent();

    /**
     * The property table calls this method each time it installs a fresh {@code PropertyTableCellEditor}
     * in the visible table.  In response, such an editor implementation should, as necessary,
     * pass the keyboard focus to the component returned by {@link #getComponent}.
     */
    void activate();

    /**
     * Called, at least once, once during the lifetime of a {@code PropertyTableCellEditor}
     * instance, just before the editor's component is rendered invisible (when an editing session
     * is concluded).  At this point these obsolete state variables may be cleaned up.  Note that
     * the JVM may continue to hold a reference to the object indefinitely after this method is
     * called.
     */
    void dispose();

}
