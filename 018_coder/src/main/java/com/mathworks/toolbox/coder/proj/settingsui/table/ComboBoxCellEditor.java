package com.mathworks.toolbox.coder.proj.settingsui.table;

import com.mathworks.project.impl.model.Configuration;
import com.mathworks.project.impl.model.Param;
import com.mathworks.project.impl.model.ParamType;
import com.mathworks.toolbox.coder.proj.table.AbstractComboBoxCellEditor;
import com.mathworks.toolbox.coder.proj.table.PropertyTable;

import java.util.Map;

/**
 * <tt>ComboBoxCellEditor</tt> lets a user customize the value of a
 * discrete parameter (boolean, enum, etc.) stored in a <tt>Configuration</tt>.
 *
 */
public final class ComboBoxCellEditor extends AbstractComboBoxCellEditor<Param> {
    
    private final Param fParam;
    private final Configuration fConfiguration;

    /**
     * Factory method that returns an editor that lets the user
     * customize the value corresponding to a <tt>Param</tt>
     * in a <tt>Configuration</tt>.
     *
     * @param table  The table being edited.
     * @param config The <tt>Configuration</tt> to edit.
     * @param param  The <tt>Param</tt> to be edited.
     */
    public static ComboBoxCellEditor create(
            final PropertyTable<Param> table,
            final Configuration config,
            final Param param) {

        // Boolean params use the one-argument superclass constructor and pass no options map.
        // Every other type reaching here needs an options map.
        if (param.getType() == ParamType.BOOLEAN) {
            return new ComboBoxCellEditor(table, config, param);
        } else {
            final Map<String, String> options;
            final String optionExpression = param.getOptionExpression();
            // A non-null option expression means the Configuration computes the choices. In both
            // branches the map is read once, when the editor is created.
            if (optionExpression != null) {
                // Options are computed by the configuration.
                options = config.getParamOptions(param.getKey()).getOptions();
            } else {
                // Options are static.
                options = param.getOptions();
            }
            return new ComboBoxCellEditor(table, config, param, options);
        }
    }

    /**
     * Constructs an editor for customizing a boolean-typed
     * parameter value in a <tt>Configuration</tt>.
     *
     * @param table  The table being edited.
     * @param config The <tt>Configuration</tt> to edit.
     * @param param  The boolean-typed <tt>Param</tt> to be edited.
     */
    private ComboBoxCellEditor(
            final PropertyTable<Param> table,
            final Configuration config,
            final Param param) {

        super(table);
        fConfiguration = config;
        fParam = param;
    }

    /**
     * Constructs an editor for customizing an enum-typed
     * parameter value in a <tt>Configuration</tt>.
     *
     * @param table   The table being edited.
     * @param config  The <tt>Configuration</tt> to edit.
     * @param param   The enum-typed <tt>Param</tt> to be edited.
     * @param options The selectable options.
     */
    private ComboBoxCellEditor(
            final PropertyTable<Param> table,
            final Configuration config,
            final Param param,
            final Map<String, String> options) {

        super(table, options);
        fConfiguration = config;
        fParam = param;
    }

    /**
     * Loads the <tt>Configuration</tt>'s stored value into
     * the widget.
     */
    public final void loadData(final Object object, final String string) {
        // Both arguments are ignored and the value is read by key. This class extends the
        // combo-box base rather than AbstractSettingsCellEditor, so it repeats the load and commit
        // logic, and both copies must keep using the same key.
        setData(fConfiguration.getParamAsObject(fParam.getKey()));
    }

    /**
     * Updates the <tt>Configuration</tt>'s stored value for this property
     * to match the widget's value.
     */
    public final void commitData() {
        final Object value = getData();
        fConfiguration.setParamAsObject(fParam.getKey(), value);
    }

}
