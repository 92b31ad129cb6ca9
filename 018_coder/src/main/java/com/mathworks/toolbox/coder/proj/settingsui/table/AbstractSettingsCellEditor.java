package com.mathworks.toolbox.coder.proj.settingsui.table;

import com.mathworks.project.impl.model.Configuration;
import com.mathworks.project.impl.model.Param;
import com.mathworks.toolbox.coder.proj.table.PropertyTableCellEditor;

/**
 * Base class for settings cell editors that load and store a <tt>Param</tt>'s
 * value in a <tt>Configuration</tt>.
 *
 */
public abstract class AbstractSettingsCellEditor implements PropertyTableCellEditor<Param> {
    
    private final Configuration fConfiguration;
    private final Param fParam;

    /**
     * Constructs an <tt>AbstractSettingsCellEditor</tt>.
     *
     * @param config The <tt>Configuration</tt> associated with the property table.
     * @param param  The <tt>Param</tt> to be edited.
     */
    public AbstractSettingsCellEditor(Configuration config, Param param) {
        fConfiguration = config;
        fParam = param;
    }

    /**
     * Loads the <tt>Configuration</tt>'s stored value into
     * the widget.
     */
    public final void loadData(final Object object, final String string) {
        // The first argument is ignored and the value is read again from the Configuration by key,
        // so the widget always shows the stored value, not the table's cell value.
        final Object currentValue = fConfiguration.getParamAsObject(fParam.getKey());
        setData(currentValue, string);
    }

    /**
     * Updates the <tt>Configuration</tt>'s stored value for this property
     * to match the widget's value.
     */
    public final void commitData() {
        final Object value = getData();
        // This writes under the same key that loadData reads, so loading and then committing with
        // no edit stores the value that was read.
        fConfiguration.setParamAsObject(fParam.getKey(), value);
    }

    protected abstract void setData(final Object data, final String property);

    protected abstract Object getData();

}
