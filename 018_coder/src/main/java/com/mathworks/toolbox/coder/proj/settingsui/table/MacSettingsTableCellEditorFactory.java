package com.mathworks.toolbox.coder.proj.settingsui.table;

import com.mathworks.project.impl.model.Configuration;
import com.mathworks.project.impl.model.Param;
import com.mathworks.toolbox.coder.proj.table.PropertyTable;
import com.mathworks.toolbox.coder.proj.table.PropertyTableCellEditor;
import com.mathworks.toolbox.coder.proj.table.PropertyTableCellEditorFactory;

/**
 * <tt>MacSettingsTableCellEditorFactory</tt> creates Mac OS X-specific
 * cell editors for project parameters.
 *
 */
public final class MacSettingsTableCellEditorFactory implements PropertyTableCellEditorFactory<Param> {

    /**
     * This is assigned only in the constructor.
     */
    private Configuration fConfiguration;

    /**
     * Constructs a <tt>MacSettingsTableCellEditorFactory</tt>
     * to create cell editors for the given <tt>Configuration</tt>'s
     * parameters.
     *
     * @param config <tt>Configuration</tt> being edited.
     */
    public MacSettingsTableCellEditorFactory(final Configuration config) {
        fConfiguration = config;
    }

    /**
     * Returns a widget to customize a
     * property in a property table.  The widget is controlled by
     * a delegate <tt>PropertyTableCellEditor</tt> that will call
     * back to its delegate to load from or store into a model.
     * <p/>
     * For finite-valued properties, this method creates a
     * <tt>MacFiniteValueCellEditor</tt>.  Otherwise, it delegates
     * to a <tt>DefaultSettingsTableCellEditorFactory</tt>.
     *
     * @param table Table from which to retrieve data.
     * @param row   Row being edited, or <tt>-1</tt> if no row
     *              is being edited.
     * @param col   Column being edited, or <tt>-1</tt> if no column
     *              is being edited.
     */
    public PropertyTableCellEditor<Param> createWidget(
            final PropertyTable<Param> table,
            final int row,
            final int col,
            final Param param) {

        // Finite types get the popup-menu editor here, so the default factory's combo box is never
        // built on this path.
        if (param.getType().isFinite()) {
            return new MacFiniteValueCellEditor(table, row, col, fConfiguration, param);
        }

        // A new default factory per call holds only the same Configuration, so results match
        // reusing one. Unsupported types still throw IllegalArgumentException from it.
        final DefaultSettingsTableCellEditorFactory factory =
                new DefaultSettingsTableCellEditorFactory(fConfiguration);
        return factory.createWidget(table, row, col, param);
    }

}
