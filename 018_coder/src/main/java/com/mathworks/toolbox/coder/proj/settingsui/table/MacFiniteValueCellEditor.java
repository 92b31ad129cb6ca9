package com.mathworks.toolbox.coder.proj.settingsui.table;

import com.mathworks.mwswing.MJCheckBoxMenuItem;
import com.mathworks.project.impl.BuiltInResources;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.project.impl.model.Param;
import com.mathworks.project.impl.model.ParamType;
import com.mathworks.toolbox.coder.proj.table.AbstractMacPopupCellEditor;
import com.mathworks.toolbox.coder.proj.table.PropertyTable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JMenuItem;

/**
 * <tt>MacFiniteValueCellEditor</tt> is the
 * Mac OS X-specific editor for single-valued parameters.  The editor offers
 * a menu item for each possible value and
 * checks the one that's currently selected.
 *
 */
public final class MacFiniteValueCellEditor extends AbstractMacPopupCellEditor<Param> {
    
    private final PropertyTable<Param> fTable;
    private final Configuration fConfiguration;
    private final Param fParam;

    /**
     * Constructs a <tt>MacFiniteValueCellEditor</tt> for the
     * cell at the specified row and column in the model.
     *
     * @param table  <tt>PropertyTable</tt> being edited.
     * @param row    The row being edited.
     * @param col    The column being edited.
     * @param config Configuration to edit.
     * @param param  Parameter to edit.
     */
    public MacFiniteValueCellEditor(
            final PropertyTable<Param> table,
            final int row,
            final int col,
            final Configuration config,
            final Param param) {

        super(table, row, col);
        fConfiguration = config;
        fTable = table;
        fParam = param;
    }

    /**
     * Creates a menu item for each possible value
     * of this parameter.
     */
    @Override
    protected java.util.List<JMenuItem> createFiniteValueItems() {
        // Each selected item writes to the Configuration at once from its listener rather than
        // through a commit step.
        final java.util.List<JMenuItem> menuItems = new LinkedList<JMenuItem>();
        fTable.getModel();
        // BOOLEAN yields exactly two items and ENUM one item per option. Any other type yields an
        // empty list.
        if (fParam.getType() == ParamType.BOOLEAN) {
            MJCheckBoxMenuItem trueItem = new MJCheckBoxMenuItem(BuiltInResources.getString("param.boolean.true"));
            // Item names embed the key, e.g. key "k" gives "value.k.true" and "value.k.false", so
            // items for different params never share a name.
            trueItem.setName("value." + fParam.getKey() + ".true");
            trueItem.setFont(fTable.getFont());
            // The check state is read when the items are built, so exactly one of the two is
            // checked.
            trueItem.setSelected(fConfiguration.getParamAsBoolean(fParam.getKey()));
            trueItem.addActionListener(new ActionListener() {
                public void actionPerformed(final ActionEvent event) {
                    fConfiguration.setParamAsBoolean(fParam.getKey(), true);
                }
            });

            MJCheckBoxMenuItem falseItem = new MJCheckBoxMenuItem(BuiltInResources.getString("param.boolean.false"));
            falseItem.setFont(fTable.getFont());
            falseItem.setName("value." + fParam.getKey() + ".false");
            falseItem.setSelected(!fConfiguration.getParamAsBoolean(fParam.getKey()));
            falseItem.addActionListener(new ActionListener() {
                public void actionPerformed(final ActionEvent ae) {
                    fConfiguration.setParamAsBoolean(fParam.getKey(), false);
                }
            });

            menuItems.add(trueItem);
            menuItems.add(falseItem);
        }

        else if (fParam.getType() == ParamType.ENUM) {
            final Map options;
            final String optionExpression = fParam.getOptionExpression();
            if (optionExpression != null) {
                // Options are computed by the configuration.
                options = fConfiguration.getParamOptions(fParam.getKey()).getOptions();
            } else {
                // Options are static.
                options = fParam.getOptions();
            }

            // Menu order follows the options map's iteration order.
            for (final Map.Entry<?, ?> option : (Set<Map.Entry>) options.entrySet()) {
                final JMenuItem mi = new MJCheckBoxMenuItem((String) option.getValue());
                mi.setName("option." + fParam.getKey() + "." + (String) option.getKey());
                mi.setFont(fTable.getFont());
                // The stored string must be non-null. An item is checked only when its option key
                // equals that string exactly.
                mi.setSelected(fConfiguration.getParamAsString(fParam.getKey()).equals(option.getKey()));
                mi.addActionListener(new ActionListener() {
                    public void actionPerformed(final ActionEvent event) {
                        // Each listener captures its own loop entry, so it always writes that
                        // item's key.
                        fConfiguration.setParamAsString(fParam.getKey(), (String) option.getKey());
                    }
                });

                menuItems.add(mi);
            }
        }

        return menuItems;
    }

    public String getParamKey() {
        return fParam.getKey();
    }

}
