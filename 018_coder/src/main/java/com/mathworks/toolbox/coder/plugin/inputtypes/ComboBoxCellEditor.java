package com.mathworks.toolbox.coder.plugin.inputtypes;

import com.mathworks.mwswing.MJComboBox;
import com.mathworks.toolbox.coder.proj.table.AbstractComboBoxCellEditor;
import com.mathworks.toolbox.coder.proj.table.PropertyTable;
import com.mathworks.toolbox.coder.widgets.TooltipWindow;
import com.mathworks.toolbox.coder.widgets.TransparencySafeComboBox;
import com.mathworks.util.PlatformInfo;

import java.awt.Window;
import java.util.Map;

import javax.swing.SwingUtilities;

/**
 * Combo box cell editor for the PropertyTable.
 */
public final class ComboBoxCellEditor extends AbstractComboBoxCellEditor<PropertyBinder>
{
    private final InputDataProperty fProperty;
    private final IDPAttributes fAttributes;
    private final PropertyBinder fBinder;

    /**
     * Creates a new ComboBoxCellEditor.
     *
     * @param table     The table this cell editor belongs to.
     * @param property  The input data property from which to pull this cell
     *                  editor's current values.
     * @param attribs   The input data property attributes from which to pull
     *                  this cell editor's current data.
     * @param binder    The binder used to access this cell editor's data.
     */
    public ComboBoxCellEditor(final PropertyTable<PropertyBinder> table,
                              InputDataProperty property,
                              IDPAttributes attribs,
                              PropertyBinder binder)
    {
        // The editor's value type comes from the binder.
        super(table, binder.getType());
        fAttributes = attribs;
        fProperty = property;
        fBinder = binder;
    }

    @Override
    protected MJComboBox createComboBox(final PropertyTable<PropertyBinder> table,Map<?, String> resourceMap)
    {
        // On Windows, a table inside a TooltipWindow gets a TransparencySafeComboBox tied to that
        // window. If there is no window, or a different window type, the default combo box is
        // used.
        if (PlatformInfo.isWindows()) {
            Window tableWindow = SwingUtilities.<Window>windowForComponent(table.getComponent());
            if (tableWindow instanceof TooltipWindow) {
                return new TransparencySafeComboBox((TooltipWindow)tableWindow);
            }
        }
        return super.createComboBox(table, resourceMap);
    }

    @Override
    public void loadData(final Object row, final String column)
    {
        // The row and column are ignored; the value always comes from fAttributes through the
        // binder.
        setData(fBinder.getData(fAttributes));
    }

    @Override
    public void commitData()
    {
        // The value is written into fAttributes first, so the setAttributes call below passes the
        // updated attributes back to the property.
        fBinder.setData(fAttributes, getData());
        fProperty.setAttributes(fAttributes);
    }
}
