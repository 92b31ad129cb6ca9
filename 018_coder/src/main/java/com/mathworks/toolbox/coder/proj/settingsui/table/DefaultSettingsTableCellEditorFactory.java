package com.mathworks.toolbox.coder.proj.settingsui.table;

import com.mathworks.project.impl.model.Configuration;
import com.mathworks.project.impl.model.Param;
import com.mathworks.project.impl.settingsui.ParamUtils;
import com.mathworks.toolbox.coder.proj.table.PropertyTable;
import com.mathworks.toolbox.coder.proj.table.PropertyTableCellEditor;
import com.mathworks.toolbox.coder.proj.table.PropertyTableCellEditorFactory;

/**
 * Factory for creating widgets with which to edit the value
 * of a <tt>Param</tt> in a <tt>Configuration</tt>.
 *
 */
public class DefaultSettingsTableCellEditorFactory implements PropertyTableCellEditorFactory<Param> {

    private final Configuration fConfiguration;

    /**
     * Constructs a <tt>DefaultSettingsTableCellEditorFactory</tt>
     * to use with a property table whose properties are <tt>Param</tt>s
     * in a <tt>Configuration</tt>.
     *
     * @param config Configuration to edit.
     */
    public DefaultSettingsTableCellEditorFactory(final Configuration config) {
        fConfiguration = config;
    }

    /**
     * Returns a widget to customize a
     * property in a property table.  The widget is controlled by
     * a delegate <tt>PropertyTableCellEditor</tt> that will call
     * back to its delegate to load from or store into a model.
     *
     * @param table The table being edited from which to retrieve data.
     * @param row The row being edited, or <tt>-1</tt> if no row
     *            is being edited.
     * @param col The column being edited, or <tt>-1</tt> if no column
     *            is being edited.
     */
    public PropertyTableCellEditor<Param> createWidget(
            final PropertyTable<Param> table,
            final int row,
            final int col,
            final Param param) {

        // Finite types are handled before the switch, so the switch only sees open-ended types.
        if (param.getType().isFinite()) {
            return ComboBoxCellEditor.create(table, fConfiguration, param);
        }

        switch (param.getType()) {
            case FILE_LIST:
            case DIR_LIST:
            case STRING_LIST:
                return new ListCellEditor(table, fConfiguration, param);
            case FILE:
            case STRING:
                // A FILE or STRING param with more than one line gets a popup text area. Otherwise
                // it falls through to the INT/DECIMAL case, so adding a case here would change
                // which editor single-line strings get.
                if (ParamUtils.getStringParamLines(param) > 1) {
                    return new MultilineTextCellEditor(table, row, col, fConfiguration, param);
                }
                // Single-line values fall through to the simple editor.
            case INT:
            case DECIMAL:
                return SimpleCellEditor.create(table, fConfiguration, param);
            // Any other non-finite type is rejected rather than given a fallback editor.
            default:
                throw new IllegalArgumentException("Cannot create editing widget for "
                        + param.getKey() + " because " + param.getType() + " is not supported");
        }
    }

}
