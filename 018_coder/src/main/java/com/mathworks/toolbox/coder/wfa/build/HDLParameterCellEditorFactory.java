/*
 * Builds the editors used when a property table cell holding several HDL parameters is edited. The
 * public factory method wraps an instance in a FauxColumnEditorFactory, and createMultipleWidgets
 * supplies one editor per parameter that the CellEditorValueContext returns for the row value and
 * column. createSingleEditor gives Boolean and enum parameters a combo box editor, and gives
 * Integer, Double and String parameters a text field editor. Every editor shares the context's key
 * collection. Loading reads the parameter's value for the first key, and committing writes the
 * edited value to each key in turn.
 */
package com.mathworks.toolbox.coder.wfa.build;

import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.project.impl.settingsui.validation.BasicTextValidator;
import com.mathworks.project.impl.settingsui.validation.NumericRule;
import com.mathworks.project.impl.settingsui.validation.ValidationRule;
import com.mathworks.toolbox.coder.proj.table.PropertyTable;
import com.mathworks.toolbox.coder.proj.table.PropertyTableCellEditor;
import com.mathworks.toolbox.coder.proj.table.PropertyTableCellEditorFactory;
import com.mathworks.toolbox.coder.proj.table.PropertyTablePainter;
import com.mathworks.toolbox.coder.proj.table.TextFieldUtils;
import com.mathworks.toolbox.coder.fixedpoint.HDLExtendedModel;
import com.mathworks.toolbox.coder.fixedpoint.HDLExtendedModel.HDLParameter;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.widgets.FauxColumnEditorFactory;
import com.mathworks.toolbox.coder.widgets.FauxColumnLayout;
import com.mathworks.util.PlatformInfo;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The constructor is private, so instances are only made through createEditorFactory.
 */
public final class HDLParameterCellEditorFactory<T> extends FauxColumnEditorFactory.MultiPropertyTableCellEditorFactory<T> {

    /**
     * Supplies both the parameters shown in each cell and the keys that every editor writes to.
     */
    private final CellEditorValueContext<T> fContext;

    @NotNull
    public static <T> PropertyTableCellEditorFactory<T> createEditorFactory(@NotNull final CellEditorValueContext<T> context) {
        // Callers receive the FauxColumnEditorFactory wrapper, not this class; this instance and
        // an EvenLayout are passed into it.
        return new FauxColumnEditorFactory<T>(new HDLParameterCellEditorFactory<T>(context), new FauxColumnLayout.EvenLayout());
    }

    private HDLParameterCellEditorFactory(@NotNull final CellEditorValueContext<T> context) {
        fContext = context;
    }

    @Override
    @NotNull
    protected List<PropertyTableCellEditor<T>> createMultipleWidgets(@NotNull final PropertyTable<T> table, final int row, final int column, @NotNull final T value) {

        // The row is not used, because the parameter list depends only on the value and the
        // column. An empty list gives an empty editor list.
        final List<HDLParameter<?>> params = fContext.getHDLParameters(value, column);

        final List<PropertyTableCellEditor<T>> cellEditors = new LinkedList<PropertyTableCellEditor<T>>();
        // Editors keep the same order as the parameters, one per parameter. An unsupported value
        // type throws from createSingleEditor and aborts the whole list.
        for (final HDLParameter<?> param : params) {
            cellEditors.add(createSingleEditor(param, table));
        }

        return cellEditors;
    }

    @NotNull
    @Override
    public PropertyTableCellEditor<T> createWidget(@NotNull final PropertyTable<T> table, final int row, final int column, @NotNull final T value) {
        // The list already belongs to this column, so a single editor edits its first parameter.
        final HDLParameter<?> paramToEdit = fContext.getHDLParameters(value, column).get(0);
        // An empty parameter list makes get(0) throw IndexOutOfBoundsException.
        return createSingleEditor(paramToEdit, table);
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    @NotNull
    private PropertyTableCellEditor<T> createSingleEditor(@NotNull final HDLParameter paramToEdit, @NotNull final PropertyTable<T> table) {

        // A raw variable lets the differently typed helper results be returned as
        // PropertyTableCellEditor<T> under the unchecked suppression.
        PropertyTableCellEditor result = null;

        // Integer, Double, Boolean and String need an exact class match. Any enum class is accepted
        // through isAssignableFrom. Every other value type reaches the exception below.
        if (paramToEdit.getValueType().equals(Integer.class)) {
            result = createIntegerEditor(table, paramToEdit);

        } else if (paramToEdit.getValueType().equals(String.class)) {
            result = createStringEditor(table, paramToEdit);

        } else if (paramToEdit.getValueType().equals(Double.class)) {
            result = createDoubleEditor(table, paramToEdit);

        } else if (paramToEdit.getValueType().equals(Boolean.class)) {
            result = createBooleanEditor(table, paramToEdit);

        } else if (Enum.class.isAssignableFrom(paramToEdit.getValueType())) {
            // For any enum type, its constants become the combo choices.
            result = createEnumEditorByClass(table, paramToEdit, paramToEdit.getValueType());

        }

        if (result == null) {
            // For example, a Long parameter gives the message "Unsupported HDLParameter valueType:
            // class java.lang.Long".
            throw new IllegalArgumentException(String.format("Unsupported HDLParameter valueType: %s", paramToEdit.getValueType()));
        }

        return result;
    }

    @NotNull
    private PropertyTableCellEditor<?> createStringEditor(@NotNull final PropertyTable<T> table, @NotNull final HDLParameter param) {
        // With no translator and no validation rule, the field's text is stored unchanged as a
        // String.
        return new TextFieldCellEditor<T>(param, fContext.getKeys(), table, null, null);
    }

    @NotNull
    private PropertyTableCellEditor<?> createIntegerEditor(@NotNull final PropertyTable<T> table, @NotNull final HDLParameter param) {
        return new TextFieldCellEditor<T>(
                param,
                fContext.getKeys(),
                table,
                new TextCellEditorTranslator() {

                    @NotNull
                    @Override
                    public Object parseValue(@NotNull final String s) throws Exception {
                        // Integer.parseInt throws NumberFormatException for text such as "3.5" or
                        // "abc". TextFieldCellEditor.commitSingleKey swallows it, so each key
                        // keeps its old value.
                        return Integer.parseInt(s);
                    }
                },
                new NumericRule(0, Integer.MAX_VALUE, false, new DecimalFormat())
        );
    }

    @NotNull
    private PropertyTableCellEditor<?> createDoubleEditor(@NotNull final PropertyTable<T> table, @NotNull final HDLParameter param) {
        return new TextFieldCellEditor<T>(
                param,
                fContext.getKeys(),
                table,
                new TextCellEditorTranslator() {

                    @NotNull
                    @Override
                    public Object parseValue(@NotNull final String s) throws Exception {
                        // Double.parseDouble ignores surrounding whitespace and accepts forms such
                        // as "1e3". A failure is handled the same way as for integers.
                        return Double.parseDouble(s);
                    }
                },
                new NumericRule(0, Integer.MAX_VALUE, true, new DecimalFormat())
        );
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    @NotNull
    private <V> PropertyTableCellEditor<?> createEnumEditor(@NotNull final PropertyTable<T> table, @NotNull final HDLParameter param, @NotNull final V... options) {
        // Arrays.asList keeps the order of the options, and that is also the order in which the
        // display strings are built for them.
        return new EnumeratedValueCellEditor(param, fContext.getKeys(), table, Arrays.asList(options));
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    @NotNull
    private PropertyTableCellEditor<Boolean> createBooleanEditor(@NotNull final PropertyTable<T> table, @NotNull final HDLParameter param) {
        // Boolean choices are listed with true first, then false.
        return new EnumeratedValueCellEditor(param, fContext.getKeys(), table, Arrays.asList(true, false));
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    @NotNull
    private PropertyTableCellEditor<?> createEnumEditorByClass(@NotNull final PropertyTable<T> table, @NotNull final HDLParameter param, @NotNull final Class<? extends Enum> enumClazz) {
        // getEnumConstants returns the constants in declaration order, and the array is passed on
        // as the varargs options.
        return createEnumEditor(table, param, enumClazz.getEnumConstants());
    }

    /**
     * @param <T>
     *     Key type.
     */
    public static interface CellEditorValueContext<T> {

        /**
         * Return set of keys to which this editor should provide/update values.
         */
        @NotNull
        Collection<?> getKeys();

        /**
         * Returns the parameters shown in the given column for the row's key. createWidget needs
         * at least one to be returned.
         */
        @NotNull
        List<HDLExtendedModel.HDLParameter<?>> getHDLParameters(@NotNull final T key, final int column);
    }

    /**
     * {@code TextCellEditorTranslator} converts text field input to the type used by {@code HDLParameters}.
     * For example, an integer translator would capture a user typed {@code "3"} in a text field and
     * convert it to an {@code Integer} value of {@code 3}.
     */
    private interface TextCellEditorTranslator {

        @NotNull
        Object parseValue(@NotNull final String input) throws Exception;
    }

    /**
     * Cell editor using combo box for selecting enumerated values. Backed by a {@link HDLParameter}.
     * Supports all types valid for a CoderParam: {@code Enum<?>, Boolean>}.
     *
     * @param <T>
     *     Settings type being edited.
     */
    private static class EnumeratedValueCellEditor<T> extends AbstractPropertyCellEditor<T> {

        @NotNull
        private final JComboBox<T> fComboBox;

        @SuppressWarnings({ "unchecked", "rawtypes" })
        EnumeratedValueCellEditor(@NotNull final HDLParameter hdlParam, @NotNull final Collection<Object> keys, @NotNull final PropertyTable<T> table, @NotNull final List<T> modelValues, @NotNull final List<String> displayStrings) {

            super(hdlParam, keys, table);

            // The model gets its own copy of the values list. The renderer below looks up strings
            // by the same positions.
            fComboBox = new MJComboBox(new ArrayList<T>(modelValues));
            fComboBox.setRenderer(new DefaultListCellRenderer() {
                @Override
                public Component getListCellRendererComponent(final JList<?> list, final Object value, final int index, final boolean isSelected, final boolean cellHasFocus) {
                    super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

                    // The table's font is used so the list matches the cells around it.
                    super.setFont(getTable().getFont());
                    // Text is taken by list position, so displayStrings must hold one entry per
                    // model value, in the same order. A negative index gives empty text.
                    super.setText((index >= 0) ? displayStrings.get(index) : "");
                    return this;
                }
            });

            if (keys.size() > 0) {
                final Object firstKey = keys.iterator().next();
                final Object currentValue = hdlParam.getValue(firstKey);
                // Selects the value held for the first key. This runs before the action listener
                // is added, so it does not end editing.
                fComboBox.setSelectedItem(currentValue);
            }

            // Stop editing as soon as a value is chosen.
            fComboBox.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(@NotNull final ActionEvent actionEvent) {
                    getTable().stopEditing(false /*commit*/);
                }
            });
        }

        @SuppressWarnings("rawtypes")
        EnumeratedValueCellEditor(@NotNull final HDLParameter hdlParam, @NotNull final Collection<Object> keys, @NotNull final PropertyTable<T> table, @NotNull final List<T> modelValues) {

            // The display strings are derived from the parameter, one for each model value.
            this(hdlParam, keys, table, modelValues, getDispStrings(hdlParam, modelValues));
        }

        @SuppressWarnings({ "unchecked", "rawtypes" })
        @NotNull
        private static <V> List<String> getDispStrings(@NotNull final HDLParameter p, @NotNull final Collection<V> values) {
            final List<String> dispStrings = new ArrayList<String>();
            for (V value : values) {
                final String displayKey = p.getValueDisplayKey(value);
                // A value with a display key shows its resource string; otherwise toString is
                // used. For example, true without a key shows as "true".
                dispStrings.add((displayKey != null) ? CoderResources.getString(displayKey) : value.toString());
            }
            return dispStrings;
        }

        @Override
        void loadData(@NotNull final Object value) {
            @SuppressWarnings({ "CastToConcreteClass", "unchecked" }) final T key = (T) value;
            // The cast is unchecked and erased, so no type check happens here.
            fComboBox.setSelectedItem(key);
        }

        @SuppressWarnings("unchecked")
        @Override
        void commitSingleKey(@NotNull final Object key) {
            // Writes the currently selected item for this key. commitData calls this once per key,
            // so every key receives the same choice.
            getParameter().performSetValue(key, fComboBox.getSelectedItem());
        }

        @NotNull
        @Override
        public JComponent getComponent() {
            return fComboBox;
        }
    }

    private static class TextFieldCellEditor<T> extends AbstractPropertyCellEditor<T> {

        @NotNull
        private final JTextField fComponent;

        @NotNull
        private final TextCellEditorTranslator fTranslator;

        /**
         * Construct a text field editor; without a translator the text is used as is.
         */
        @SuppressWarnings("rawtypes")
        TextFieldCellEditor(@NotNull final HDLParameter hdlParam, @NotNull final Collection<?> keys, @NotNull final PropertyTable<T> table, @Nullable final TextCellEditorTranslator translator, @Nullable final ValidationRule validationRule) {

            super(hdlParam, keys, table);

            fComponent = new MJTextField();
            fComponent.setFont(table.getFont());
            // Falling back to NO_TRANSLATION keeps fTranslator non-null, so commitSingleKey never
            // needs a null check on it.
            fTranslator = translator != null ? translator : NO_TRANSLATION;

            // On Macintosh only, losing focus ends table editing.
            if (PlatformInfo.isMacintosh()) {
                fComponent.addFocusListener(new FocusAdapter() {

                    @Override
                    public void focusLost(@NotNull final FocusEvent e) {
                        table.stopEditing(false /*commit*/);
                    }
                });
            }

            if (validationRule != null) {
                // The validator is created only for its effect on the field, and no reference to
                // it is kept.
                new BasicTextValidator(fComponent, validationRule);
            }

            // Commit and cancel keystrokes are installed for this table on the field.
            TextFieldUtils.installCommitAndCancelKeystrokes(table, fComponent);
        }

        @SuppressWarnings("unchecked")
        @Override
        void commitSingleKey(@NotNull final Object key) {
            try {
                // The text is parsed again for every key, so a bad entry fails the same way for
                // each key and none of them changes.
                final Object newValue = fTranslator.parseValue(fComponent.getText());
                // A translator result of null leaves this key's value untouched.
                if (newValue != null) {
                    getParameter().performSetValue(key, newValue);
                }

            } catch (@NotNull final Exception ex) {
                // Invalid input -- eat the exception.
            }
        }

        @Override
        void loadData(@Nullable final Object value) {
            // A null value clears the field instead of showing "null".
            fComponent.setText(value != null ? value.toString() : "");
        }

        /**
         * Static, so it is initialised at class load and is available to every constructor call.
         */
        private static final TextCellEditorTranslator NO_TRANSLATION = new TextCellEditorTranslator() {

            @NotNull
            @Override
            public Object parseValue(@NotNull final String input) {
                return input;
            }
        };

        @NotNull
        @Override
        public JComponent getComponent() {
            return fComponent;
        }
    }

    /**
     * Abstract base for HDLParameter-backed property cell editors.
     */
    @SuppressWarnings("rawtypes")
    private static abstract class AbstractPropertyCellEditor<T> implements PropertyTableCellEditor<T> {

        @NotNull
        private final HDLParameter fParameter;

        @NotNull
        private final PropertyTable<T> fTable;

        @NotNull
        private final Collection<?> fKeys;

        protected AbstractPropertyCellEditor(@NotNull final HDLParameter hdlParam, @NotNull final Collection<?> keys, @NotNull PropertyTable<T> table) {
            fParameter = hdlParam;
            // Keys are copied into a new list, so later changes to the caller's collection do not
            // change which keys get committed.
            fKeys = new LinkedList<Object>(keys);
            fTable = table;
        }

        @NotNull
        final HDLParameter getParameter() {
            return fParameter;
        }

        @NotNull
        final Collection<?> getKeys() {
            return fKeys;
        }

        @NotNull
        final PropertyTable<T> getTable() {
            return fTable;
        }

        /**
         * Receives the single value shared by all keys and shows it in the component.
         */
        abstract void loadData(@NotNull final Object value);

        /**
         * Writes the component's current value for one key. commitData invokes it for each key.
         */
        abstract void commitSingleKey(@NotNull final Object key);

        @Override
        public final void loadData(@NotNull final Object object, @Nullable final String propertyName) {

            // Anything other than an HDLParameter, or an empty key list, leaves the editor as it
            // is. propertyName is not used.
            if (object instanceof HDLParameter && !fKeys.isEmpty()) {
                final HDLParameter<?> hdlParam = (HDLParameter<?>) object;
                // The value here is the same for all, so any key will do.
                final Object commonValue = hdlParam.getValue(fKeys.iterator().next());
                loadData(commonValue);
            }
        }

        @Override
        public final void commitData() {
            // Commit for each key.
            for (@NotNull final Object key : getKeys()) {
                commitSingleKey(key);
            }
        }

        @Override
        public void activate() {
        }

        @Override
        public void dispose() {
        }
    }

    /**
     * Not currently used.
     */
    private class CompositeCellEditor implements PropertyTableCellEditor<T> {

        @NotNull
        private final Collection<PropertyTableCellEditor<T>> fEditors;

        @NotNull
        private final MJPanel fComponent;

        CompositeCellEditor(@NotNull final List<HDLParameter<?>> params, @NotNull final PropertyTable<T> table) {

            fEditors = new LinkedList<PropertyTableCellEditor<T>>();

            fComponent = new MJPanel() {

                // Used only for its grid line width in the layout below.
                private final PropertyTablePainter<T> fPainter = HDLTableUtils.createPropertyTablePainter();

                @Override
                @SuppressWarnings("NumericCastThatLosesPrecision")
                public void doLayout() {

                    final int inset = 1; // To allow the cell border to be visible.
                    // For example, a width of 302, three params and a grid width of 1 give (300 /
                    // 3) - 1 * 2 = 98 per cell, using integer division.
                    final int fakeCellWidth = (getWidth() - 2 * inset) / params.size() - fPainter.getGridLineWidth() * (params.size() - 1);
                    float currentCoordinate = 0;
                    final int fakeCellHeight = getHeight() - 2 * inset;

                    for (@NotNull final Component component : getComponents()) {
                        component.setBounds(Math.round(currentCoordinate), inset, Math.round(currentCoordinate + fakeCellWidth), fakeCellHeight);
                        // With those numbers, each next component starts 98 + 2 + 1 = 101 pixels
                        // further right.
                        currentCoordinate += (fakeCellWidth + 2 * inset + fPainter.getGridLineWidth());
                    }
                }
            };

            for (@NotNull final HDLParameter<?> param : params) {
                // Each child editor comes from createSingleEditor, and its component is added in
                // parameter order.
                final PropertyTableCellEditor<T> editor = createSingleEditor(param, table);
                fEditors.add(editor);
                fComponent.add(editor.getComponent());
            }
        }

        /**
         * The child editors are never loaded from here, so they keep the state their constructors
         * set.
         */
        @Override
        public void loadData(@NotNull final Object object, @Nullable final String propertyName) {
            // Do nothing.
        }

        @SuppressWarnings("unchecked")
        @Override
        public void commitData() {
            // Simply commit data for all cell editors.
            for (@NotNull final PropertyTableCellEditor<T> editor : fEditors) {
                editor.commitData();
            }
        }

        @NotNull
        @Override
        public JComponent getComponent() {
            return fComponent;
        }

        @Override
        public void activate() {
        }

        @Override
        public void dispose() {
        }
    }
}
