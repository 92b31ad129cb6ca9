package com.mathworks.toolbox.coder.wfa.build;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.toolbox.coder.fixedpoint.AbstractEditableCodePopupContentView;
import com.mathworks.toolbox.coder.fixedpoint.HDLExtendedModel;
import com.mathworks.toolbox.coder.model.Function;
import com.mathworks.toolbox.coder.model.FunctionScopedKey;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.util.ParameterRunnable;

import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.MissingResourceException;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicComboBoxRenderer;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * An editable code popup content view for HDL parameters.
 */
public final class HDLCodePopupContentView extends AbstractEditableCodePopupContentView {

    /**
     * Pushes model changes into the open editor, but only for the key in fCurrentKey and only
     * while fCurrentDelegate is set.
     */
    private final HDLExtendedModel.HDLParameterObserver fParamUpdater;

    /**
     * Holds the delegates of the most recently built panel only. It is cleared on every rebuild,
     * so focus checks never reach widgets from an earlier key.
     */
    private final Map<HDLExtendedModel.HDLParameter, ParameterDelegate> fAllDelegates;

    private final HDLExtendedModel fModel;

    // State used for controlling rendering and updates
    private ParameterDelegate fCurrentDelegate;

    private FunctionScopedKey<?> fCurrentKey;

    /**
     * The panel last returned. It is checked for focus as well as its editors, because a committed
     * text field hands focus to this panel.
     */
    private Component fLastWidget;

    public HDLCodePopupContentView(HDLExtendedModel model) {
        super(true, true);
        fModel = model;
        fAllDelegates = new HashMap<HDLExtendedModel.HDLParameter, ParameterDelegate>();
        fParamUpdater = new HDLExtendedModel.HDLParameterObserver() {
            public void hdlParameterChanged(
                    HDLExtendedModel.HDLParameter<?> param,
                    Object key) {
                // Changes for other variables or functions are ignored. Both fields must be set
                // before any update reaches a component.
                if (fCurrentDelegate != null && fCurrentKey != null && fCurrentKey.equals(key)) {
                    fCurrentDelegate.updateComponent(param.getValue(key));
                }
            }
        };
    }

    @Override
    protected JComponent doContentWidgetUpdate(FunctionScopedKey key, Function fcn) {

        final Collection<HDLExtendedModel.HDLParameter<?>> hdlParams;
        final Object value;
        // A variable key takes precedence over the function. The chosen object is also the key
        // every delegate reads and writes values under.
        if (key != null) {
            hdlParams = fModel.getHDLParameters(key);
            value = key;
        } else {
            hdlParams = fModel.getHDLParameters(fcn);
            value = fcn;
        }

        // This is the corner case where a variable doesn't have any associated parameters.
        if (hdlParams.size() == 0) {
            // Returning null means no content widget is shown for this key.
            return null;
        }

        // Layout the panel with as many rows as parameters.
        // The GridBag is laid out as 2 columns, labels on the left and the fields/combos on the right
        final MJPanel panel = new MJPanel(new GridBagLayout());
        // The panel must be focusable so a text field can hand focus to it after a commit (see
        // doLeaving) while the view still counts as focused.
        panel.setFocusable(true);

        fLastWidget = panel;

        final HDLTableUtils.GridBagFormBuilder formBuilder = new HDLTableUtils.GridBagFormBuilder(panel)
                .constrain("fill", GridBagConstraints.HORIZONTAL).withColumnWeights(2.0, 1.0)
                .constrain("ipadx", 2).constrain("ipady", 2).withInsets(new Insets(6, 6, 6, 6));


        // Cleared before rebuilding so delegates from the previous key neither hold focus nor
        // receive updates.
        fAllDelegates.clear();
        for (HDLExtendedModel.HDLParameter param : hdlParams) {
            final ParameterDelegate delegate = getDelegate(param, value);
            // Parameters whose value type has no delegate get no row.
            if (delegate != null) {
                // Set values and update the component
                final MJLabel label = new MJLabel(HDLExtendedModel.getDisplayString(param), SwingConstants.LEFT);
                label.setFont(label.getFont().deriveFont(Font.BOLD));

                // Each add fills one column, label then editor, and nextRow starts the next pair.
                formBuilder.add(label, "anchor " + GridBagConstraints.WEST).
                        add(delegate.getComponent(), "anchor " + GridBagConstraints.EAST).nextRow();
                fAllDelegates.put(param, delegate);
            }
        }

        return panel;
    }

    @Override
    public boolean isContentViewFocused() {
        for (ParameterDelegate delegate : fAllDelegates.values()) {
            if (delegate.isFocused()) {
                return true;
            }
        }
        return fLastWidget != null && fLastWidget.hasFocus();
    }

    /**
     * Dispatch method creating the delegate for the current parameter. Each delegate will create
     * a UI component for a specific type of parameter.
     */
    private ParameterDelegate getDelegate(HDLExtendedModel.HDLParameter<?> param, Object key) {
        // Boolean and Integer must match exactly, while any enum type is accepted. All other types
        // return null and are left out of the panel.
        if (param.getValueType().equals(Boolean.class)) {
            return createBooleanDelegate(param, key);
        } else if (param.getValueType().equals(Integer.class)) {
            return new IntegerParameterDelegate(param, key);
        } else if (Enum.class.isAssignableFrom(param.getValueType())) {
            return createEnumDelegate(param, key);
        } else {
            return null;
        }
    }

    private ParameterDelegate createBooleanDelegate(HDLExtendedModel.HDLParameter<?> param, Object key) {
        // The combo lists TRUE before FALSE.
        return new ComboBoxDelegate<Boolean>(param, key, (Boolean) param.getDefaultValue(),
                Boolean.TRUE, Boolean.FALSE);
    }

    private ParameterDelegate createEnumDelegate(HDLExtendedModel.HDLParameter<?> param, Object key) {
        // The combo entries are the constants of the parameter's enum type
        final Class<?> type = param.getValueType();
        // This only checks that the default belongs to the enum type when assertions are enabled.
        assert type.isInstance(param.getDefaultValue());

        // A raw constructor is needed because the enum type is known only at runtime as Class<?>.
        @SuppressWarnings({"unchecked", "rawtypes"})
        ComboBoxDelegate<?> delegate = new ComboBoxDelegate(param, key, param.getDefaultValue(), (Object[]) type.getEnumConstants());
        return delegate;
    }

    /**
     * Delegate for pop up editor components for HDL parameters. Used to create and show components,
     * as well as display/prompt values.
     */
    private interface ParameterDelegate {
        /**
         * Get the UI component this delegate will use to control the current value dimension parameter
         */
        public JComponent getComponent();

        /**
         * Update the visual representation of the value stored in the value dimension parameter
         */
        public void updateComponent(Object value);

        /**
         * Called by the enclosing pop up code view. Will return true if this delegate is holding
         * focus for the views components.
         */
        public boolean isFocused();
    }

    /**
     * Editor for integer parameters: updates a filtered text field and fires commit requests
     * for the entered value.
     */
    private class IntegerParameterDelegate implements ParameterDelegate {

        // Parameter of this delegate, used by update methods.
        private final HDLExtendedModel.HDLParameter<?> fParam;

        // The key of this delegate, see comment for param.
        private final Object fKey;

        /**
         * Text restored when the field is left empty or Escape is pressed.
         */
        private String fPreviousText;

        // Text field that only accepts digits
        private MJTextField fTextField;

        IntegerParameterDelegate(HDLExtendedModel.HDLParameter<?> param, Object key) {
            fParam = param;
            fKey = key;
        }

        @Override
        public JComponent getComponent() {
            // The field is built once and reused, so the listeners below are attached only on the
            // first call.
            if (fTextField != null) {
                return fTextField;
            }
            fTextField = new MJTextField(fParam.getValue(fKey).toString());
            // Filtering only applies to an AbstractDocument. Any other document accepts all text.
            if (fTextField.getDocument() instanceof AbstractDocument) {
                ((AbstractDocument) fTextField.getDocument()).setDocumentFilter(new DocumentFilter() {
                    // The whole inserted string must be digits. Pasting "12a" inserts nothing, a
                    // minus sign is rejected, and an empty replacement (a deletion) is allowed.
                    private static final String DIGIT_REGEX = "^[\\d]*+$";

                    @Override
                    public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr) throws BadLocationException {
                        if (text.matches(DIGIT_REGEX)) {
                            super.insertString(fb, offset, text, attr);
                        }
                    }

                    @Override
                    public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
                        if (text.matches(DIGIT_REGEX)) {
                            super.replace(fb, offset, length, text, attrs);
                        }
                    }
                });
            }

            // Facilitate restoring a previous value for the text field if we leave it empty
            fTextField.addFocusListener(new FocusAdapter() {
                @Override
                public void focusGained(FocusEvent e) {
                    // Entering clears the field and keeps the old text in fPreviousText for
                    // restoring.
                    doEntering();
                }

                @Override
                public void focusLost(FocusEvent e) {
                    doLeaving();
                }
            });

            // Handle enter key presses, which need to be converted to a commit event
            fTextField.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Enter follows the same path as losing focus: empty text is restored, and
                    // anything else is committed.
                    doLeaving();
                }
            });

            fTextField.addKeyListener(new KeyAdapter() {
                public void keyPressed(KeyEvent e) {
                    // Restores the text shown before the field was entered or last updated.
                    if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                        if (fPreviousText != null) {
                            fTextField.setText(fPreviousText);
                        }
                    }
                }
            });
            return fTextField;
        }

        @Override
        public void updateComponent(Object value) {
            // Keeps the shown text as the fallback for an empty edit. getComponent must already
            // have been called, because fTextField is created there.
            fPreviousText = fTextField.getText();
            fTextField.setText(value.toString());
        }

        private void doEntering() {
            fPreviousText = fTextField.getText();
            fTextField.setText("");
        }

        private void doLeaving() {
            // Whitespace-only text counts as empty: the previous text comes back and no commit is
            // fired.
            if (fTextField.getText().trim().isEmpty()) {
                fTextField.setText(fPreviousText);
            } else {
                doFireCommit();
                // Focus moves to the parent panel, so the field is left once its value is
                // committed.
                fTextField.getParent().requestFocusInWindow();
            }
        }

        @Override
        public boolean isFocused() {
            return fTextField.hasFocus();
        }

        private void doFireCommit() {
            pushCommitRequest(new CommitContext() {
                @Override
                public String getValue() {
                    return fTextField.getText();
                }

                @Override
                public Object getKey() {
                    // The field itself serves as the commit key for every request from this
                    // editor.
                    return fTextField;
                }

                @Override
                public ParameterRunnable<String> getParameterRunnable() {
                    return new ParameterRunnable<String>() {
                        @Override
                        public void run(String value) {
                            // The digit filter means only non-negative digit strings reach
                            // parseInt.
                            try {
                                fParam.performSetValue(fKey, Integer.parseInt(value));
                            } catch (NumberFormatException e) {
                                // Out of int range; show the current value again
                                fTextField.setText(fParam.getValue(fKey).toString());
                            }
                        }
                    };
                }
            });
        }
    }

    /**
     * Child editor class for creating dropdowns, using the parameter's display keys for
     * localized names of the values.
     */
    private class ComboBoxDelegate<T> implements ParameterDelegate {

        private final T fDefaultValue;

        private final DefaultComboBoxModel<T> fComboModel;

        // Parameter of this delegate, used by update methods.
        private final HDLExtendedModel.HDLParameter<?> fParameter;

        // The key of this delegate, see comment for param.
        private final Object fKey;

        private JComboBox<T> fCombo;

        /**
         * values become the combo entries in the given order.
         */
        ComboBoxDelegate(HDLExtendedModel.HDLParameter<?> param, Object key, T defaultVal, T... values) {
            fDefaultValue = defaultVal != null ? defaultVal : null;
            fParameter = param;
            fKey = key;
            fComboModel = new DefaultComboBoxModel<T>(values);
        }

        @Override
        public JComponent getComponent() {
            if (fCombo == null) {
                fCombo = (JComboBox<T>) createTransparencySafeComboBox();
                fCombo.setModel(fComboModel);
                fCombo.setRenderer(new BasicComboBoxRenderer() {
                    @Override
                    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                        // The base renderer sets the default text and colors. The text is replaced
                        // below only when a localized name exists.
                        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                        if (value != null) {
                            final String valueDisplayKey = fParameter.getValueDisplayKey(value);
                            if (valueDisplayKey != null) {
                                try {
                                    // A display key without a resource entry keeps the default
                                    // text.
                                    setText(CoderResources.getString(valueDisplayKey));
                                } catch (MissingResourceException e) {
                                    // No localized name; keep the default text
                                }
                            }
                        }
                        return this;
                    }
                });
                // The initial selection comes from the model's current value, not the default, and
                // is skipped when there is no default.
                if (fDefaultValue != null) {
                    fCombo.setSelectedItem(fParameter.getValue(fKey));
                }
                // Fire a commit request whenever the selection changes
                fCombo.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        pushCommitRequest(new CommitContext() {
                            @Override
                            public String getValue() {
                                // The value is committed as the item's toString and parsed back in
                                // run below.
                                return fCombo.getSelectedItem().toString();
                            }

                            @Override
                            public Object getKey() {
                                return fCombo;
                            }

                            @Override
                            public ParameterRunnable<String> getParameterRunnable() {
                                return new ParameterRunnable<String>() {
                                    @Override
                                    public void run(String value) {
                                        // The committed text is matched back to the combo entry
                                        // whose toString it is.
                                        for (int i = 0; i < fComboModel.getSize(); i++) {
                                            final T item = fComboModel.getElementAt(i);
                                            if (item != null && item.toString().equals(value)) {
                                                fParameter.performSetValue(fKey, item);
                                                return;
                                            }
                                        }
                                    }
                                };
                            }
                        });
                    }
                });
            }

            return fCombo;
        }

        @Override
        public void updateComponent(Object value) {
            // Updates made before the combo exists are dropped, and getComponent later reads the
            // model value instead.
            if (fCombo != null) {
                fCombo.setSelectedItem(value);
            }
        }

        @Override
        public boolean isFocused() {
            // An open drop-down list counts as focused even when the combo itself lacks focus.
            return fCombo != null && (fCombo.hasFocus() || fCombo.isPopupVisible());
        }
    }
}
