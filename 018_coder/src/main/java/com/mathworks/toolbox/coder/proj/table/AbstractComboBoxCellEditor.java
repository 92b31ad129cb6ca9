/*
 * Presents a fixed set of values in a combo box for editing a property table cell. Each option
 * value is wrapped in a Selector whose toString gives the display text. The same Selector is
 * stored in a map keyed by value, so setData can select it and getData can unwrap the chosen one.
 * Escape and Enter end the edit while the list is shut, and a popup listener added on the first
 * setData call commits the value whenever the list hides.
 */
package com.mathworks.toolbox.coder.proj.table;

import com.mathworks.mwswing.MJComboBox;
import com.mathworks.project.impl.BuiltInResources;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * {@link PropertyTableCellEditor} implementation which displays a combo-box.
 *
 * @param <T> The row data type.
 *
 */
public abstract class AbstractComboBoxCellEditor<T>
    implements PropertyTableCellEditor<T>
{
    private final MJComboBox fComponent;
    private final PropertyTable<T> fTable;
    /**
     * Maps each option value to its Selector; it is built from the options map, so keys are unique
     * and lookups rely on the values' equals and hashCode.
     */
    private final Map<Object,Selector> fSelectors;
    /**
     * Guards the popup listener so that repeated setData calls add it only once.
     */
    private boolean fAddedCommitListener;

    public AbstractComboBoxCellEditor(final PropertyTable<T> table)
    {
        // With no type given, the options are the two booleans, with false listed before true.
        this(table, createBooleanOptions());
    }

    public AbstractComboBoxCellEditor(final PropertyTable<T> table,
                                      final Class<?> type)
    {
        this(table, createOptions(type));
    }
    
    public AbstractComboBoxCellEditor(final PropertyTable<T> table,
                                      final Map<?,String> options)
    {
        // createComboBox runs before fTable and fSelectors are set, so an override should work
        // from its parameters rather than those fields.
        fComponent = createComboBox(table, options);
        fComponent.setName(table.getName() + ".comboBoxEditor");
        fSelectors = new HashMap<Object, Selector>();

        fTable = table;
        fComponent.setFont(fTable.getFont());
        fComponent.addKeyListener(new KeyAdapter() {
            public void keyPressed(final KeyEvent event)
            {
                // While the popup is closed, Escape and Enter end the edit and
                // hand the focus back to the table.
                if (event.getKeyCode() == KeyEvent.VK_ESCAPE && !fComponent.isPopupVisible()) {
                    // Escape passes true to stopEditing and Enter passes false; while the popup is
                    // open, both keys are left to the combo box.
                    fTable.stopEditing(true);
                    fTable.requestFocus();
                }
                else if (event.getKeyCode() == KeyEvent.VK_ENTER && !fComponent.isPopupVisible()){
                    fTable.stopEditing(false);
                    fTable.requestFocus();
                }
            }
        });

        // Items are added in the map's iteration order, so the LinkedHashMaps built below keep
        // their insertion order in the list.
        for (final Map.Entry<?,String> entry : options.entrySet()) {
            final Selector selector = new Selector(entry.getKey(), entry.getValue());
            fSelectors.put(selector.getValue(), selector);
            fComponent.addItem(selector);
        }
    }

    @Override
    public void dispose()
    {
    }

    protected MJComboBox createComboBox(final PropertyTable<T> table, final Map<?, String> options)
    {
        return new MJComboBox();
    }

    @Override
    public void activate()
    {
        // Activation opens the list straight away.
        fComponent.showPopup();
    }

    @Override
    public JComponent getComponent()
    {
        return fComponent;
    }

    @SuppressWarnings({ "AutoBoxing", "AutoUnboxing" })
    private static Map<Object, String> createBooleanOptions()
    {
        final Map<Object, String> options = new LinkedHashMap<Object, String>();
        // The LinkedHashMap keeps false ahead of true; the keys are autoboxed Booleans, so setData
        // can find them with a Boolean value.
        options.put(false, BuiltInResources.getString("param.boolean.false"));
        options.put(true, BuiltInResources.getString("param.boolean.true"));
        return options;
    }

    private static Map<Object,String> createOptions(final Class<?> type)
    {
        if (type == Boolean.class || type == Boolean.TYPE) {
            return createBooleanOptions();
        }

        // Any type other than Boolean or boolean must be an enum here, because getEnumConstants
        // returns null for other classes.
        return createEnumOptions(type);
    }
    
    private static Map<Object,String> createEnumOptions(final Class<?> type)
    {
        final Map<Object,String> options = new LinkedHashMap<Object, String>();
        for (final Object value : type.getEnumConstants()) {
            // Enum constants are shown by their toString text, in declaration order.
            options.put(value, value.toString());
        }
        return options;
    }
    
    public void setData(final Object data)
    {
        // A value that is not among the options leaves the current selection as it is.
        final Selector selector = fSelectors.get(data);
        if (selector != null) {
            fComponent.setSelectedItem(selector);
        }

        if (!fAddedCommitListener) {
            fAddedCommitListener = true;

            fComponent.addPopupMenuListener(new PopupMenuListener() {
                @Override
                public void popupMenuWillBecomeVisible(final PopupMenuEvent event)
                {
                }

                @Override
                public void popupMenuWillBecomeInvisible(final PopupMenuEvent event)
                {
                    // Commits the selected item each time the popup is about to hide.
                    fTable.commitEditedValue();
                }

                @Override
                public void popupMenuCanceled(final PopupMenuEvent event)
                {
                }
            });
        }
    }

    public Object getData()
    {
        // Every item added is a Selector, so the cast holds; when nothing is selected the result
        // is null.
        final Selector selector = (Selector)fComponent.getSelectedItem();
        return (selector == null) ? null : selector.getValue();
    }

    private static class Selector
    {
        private final Object fValue;

        private final String fText;

        Selector(final Object value, final String text)
        {
            fValue = value;
            fText = text;
        }

        public Object getValue()
        {
            return fValue;
        }

        public String getText()
        {
            return fText;
        }

        @Override
        public String toString()
        {
            return fText;
        }
    }
}
