/*
 * Editors for a single parameter cell that read and write the value through the project
 * configuration by parameter key. The create factory picks the variant: a parameter with a
 * validation rule always gets the rule-based editor, then INT and DECIMAL types get a bounded
 * numeric editor, FILE gets the path editor, and anything else gets the plain editor. loadData
 * fills the editor from the configuration and commitData writes it back; String data passes
 * through serializeText first, which the file variant overrides.
 */
package com.mathworks.toolbox.coder.proj.settingsui.table;

import com.mathworks.project.impl.model.Configuration;
import com.mathworks.project.impl.model.Param;
import com.mathworks.project.impl.model.ParamType;
import com.mathworks.project.impl.settingsui.ParamUtils;
import com.mathworks.project.impl.settingsui.validation.ValidationRule;
import com.mathworks.toolbox.coder.proj.table.AbstractSimpleCellEditor;
import com.mathworks.toolbox.coder.proj.table.PropertyTable;

import java.io.File;
import java.io.IOException;

/**
 * A {@code PropertyTableCellEditor} capable of editing simple string data, such as numeric values.
 */
public class SimpleCellEditor extends AbstractSimpleCellEditor<Param>
{
    private final Configuration fConfiguration;
    private final Param fParam;

    /**
     * Create a new cell editor.
     *
     * @param table         Associated table.
     * @param configuration Project configuration.
     * @param param         Parameter being edited.
     */
    public static SimpleCellEditor create(final PropertyTable<Param> table,
                                          final Configuration configuration,
                                          final Param param)
    {
        // The rule is checked before the type, so an INT parameter with a validation rule gets the
        // rule-based editor and no min/max bounds.
        if (param.getValidationRule() != null) {
            return new SimpleCellEditor(table, configuration, param, param.getValidationRule());
        }

        if (param.getType() == ParamType.INT || param.getType() == ParamType.DECIMAL) {
            // The decimal flag is true only for DECIMAL; the bounds and whether they are exclusive
            // come from the parameter through ParamUtils.
            return new SimpleCellEditor(table, configuration, param,
                                        (param.getType() == ParamType.DECIMAL),
                                        ParamUtils.getIntParamMin(param),
                                        ParamUtils.getIntParamMax(param),
                                        ParamUtils.getMinMaxExclusive(param));
        }

        // Only FILE parameters without a validation rule reach this branch.
        if (param.getType() == ParamType.FILE) {
            return new FileCellEditor(table, configuration, param);
        }

        return new SimpleCellEditor(table, configuration, param);
    }

    //
    // Constructors
    //

    private SimpleCellEditor(final PropertyTable<Param> table,
                             final Configuration configuration,
                             final Param param)
    {
        super(table, (param.getType() == ParamType.DECIMAL));

        fConfiguration = configuration;
        fParam = param;
    }

    private SimpleCellEditor(final PropertyTable<Param> table,
                             final Configuration configuration,
                             final Param param,
                             final ValidationRule rule)
    {
        super(table, rule);

        fConfiguration = configuration;
        fParam = param;
    }

    private SimpleCellEditor(final PropertyTable<Param> table,
                             final Configuration configuration,
                             final Param param,
                             final boolean useDecimalWhole,
                             final int minValue,
                             final int maxValue,
                             final boolean exclusive)
    {
        super(table, useDecimalWhole, minValue, maxValue, exclusive);

        fConfiguration = configuration;
        fParam = param;
    }

    //
    // AbstractSimpleCellEditor overrides
    //

    @Override
    public final void loadData(final Object node, final String suggestion)
    {
        // The node argument is not used; the value always comes from the configuration under the
        // key of the parameter given at construction.
        setData(fConfiguration.getParamAsObject(fParam.getKey()), suggestion);
    }

    @Override
    public final void commitData()
    {
        final Object rawData = getData();
        // Only String data goes through serializeText; any other object is stored unchanged.
        fConfiguration.setParamAsObject(fParam.getKey(), (rawData instanceof String) ? serializeText(getData().toString()) : rawData);
    }

    /**
     * Hook for subclasses; by default the text is stored exactly as typed.
     */
    protected Object serializeText(final String text)
    {
        return text;
    }

    //
    // File editor, for values that need to be canonicalized
    //

    private static class FileCellEditor extends SimpleCellEditor
    {
        FileCellEditor(final PropertyTable<Param> table,
                              final Configuration configuration,
                              final Param param)
        {
            super(table, configuration, param);
        }

        @Override
        protected Object serializeText(final String text) {
            // A null text is stored as null, not as a File.
            if (text == null) {
                return null;
            } else {
                File theFile = new File(text);
                // Relative paths are kept as typed; an absolute path is canonicalized, and if that
                // throws, the absolute File is kept as it was.
                if (theFile.isAbsolute()) {
                    try {
                        theFile = theFile.getCanonicalFile();
                    } catch (IOException e) { }
                }
                // The configuration receives a File object, not the String.
                return theFile;
            }
        }
    }

}
