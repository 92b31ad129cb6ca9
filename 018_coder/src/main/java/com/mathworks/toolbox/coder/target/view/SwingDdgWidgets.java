/*
 * Maps a CtParameter's widget type to a concrete SwingParameterWidget and defines those widgets: a
 * combo box filled from the parameter's entries, text fields and areas that commit like cell
 * editors and convert text back to the stored value's type, checkbox and radio toggles that read
 * booleans or the number 1, a push button that only signals clicks, and a label placeholder.
 * Widgets report user changes through fireValueChanged. toDisplayValue and toDisplayNumber turn
 * stored values into the text shown by the text widgets.
 */
package com.mathworks.toolbox.coder.target.view;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.toolbox.coder.target.CtEchoMode;
import com.mathworks.toolbox.coder.target.CtParameter;
import com.mathworks.toolbox.coder.target.StorageType;
import com.mathworks.toolbox.coder.widgets.Widgets;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Objects;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.text.JTextComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * SwingDdgWidgets is a static definition library for all of the parameter
 * widgets available to Swing hardware registration DDGs.
 */
public final class SwingDdgWidgets {

    private SwingDdgWidgets() {}

    /**
     * Builds an appropriate display value for the given storage value. The storage value
     * is an arbitrary object, usually type {@link StorageType}.
     * NOTE widgets should adhere to this if necessary to maintain consistency in
     * displaying data.
     */
    @NotNull
    private static String toDisplayValue(@Nullable Object val) {
        // Numbers go through toDisplayNumber, other objects use toString, and null becomes an
        // empty string, so a text widget set to null shows no text.
        if (val instanceof Number) {
            return toDisplayNumber((Number)val);
        } else if (val != null) {
            return val.toString();
        } else {
            return "";
        }
    }

    /**
     * Builds an appropriate display value for the given number. Doubles that are whole
     * numbers are displayed as longs to maintain precision under large values that
     * would otherwise be displayed as an exponential.
     * NOTE do not use this utility for tables, etc. that may require a parseable number.
     */
    @NotNull
    private static String toDisplayNumber(@NotNull Number num) {
        // A remainder of zero after dividing by 1 means a whole number: 10000000.0 shows as
        // 10000000 instead of 1.0E7, while 2.5 keeps its decimal form. NaN and the infinities give
        // a NaN remainder and take the double branch.
        if (num.doubleValue() % 1 == 0) {
            return Long.toString(num.longValue());
        } else {
            return Double.toString(num.doubleValue());
        }
    }

    /**
     * Builds the appropriate parameter widget for the given parameter based on the
     * parameter's widget type.
     */
    @NotNull
    public static SwingParameterWidget<?> createParameterWidget(CtParameter parameter) {
        switch(parameter.getWidgetType()) {
            case COMBO_BOX:
                return new ComboBoxParameterWidget(parameter);
            case TEXT_FIELD:
                return new TextFieldParameterWidget(parameter);
            case TEXT_AREA:
                return new TextAreaParameterWidget(parameter);
            case CHECKBOX:
                // Checkboxes built here belong to no button group, so each toggles independently.
                return new CheckboxParameterWidget(parameter, null);
            case BUTTON:
                return new PushButtonParameterWidget(parameter);
            // Any other widget type fails when the widget is built, and the message names the
            // type's getDdgValue result and the parameter tag.
            default:
                throw new IllegalArgumentException(String.format(
                        "Unsupported widget type '%s' for parameter '%s'",
                        parameter.getWidgetType().getDdgValue(), parameter.getTag()));
        }
    }

    /**********************************
     * Parameter widget definitions
     **********************************/

    private static class ComboBoxParameterWidget extends SwingParameterWidget<JComboBox<String>> {

        ComboBoxParameterWidget(CtParameter parameter) {
            super(parameter);
            // The items are the parameter's entries, in their given order.
            getComponent().setModel(new DefaultComboBoxModel<String>(parameter.getEntries().toArray(
                    new String[parameter.getEntries().size()])));
            // JComboBox calls an ItemListener for both the deselected and the newly selected item,
            // so only the selection event reaches fireValueChanged.
            getComponent().addItemListener(new ItemListener() {
                public void itemStateChanged(final ItemEvent e) {
                    if (e.getStateChange() == ItemEvent.SELECTED) {
                        fireValueChanged();
                    }
                }
            });
        }

        @NotNull
        @Override
        protected JComboBox<String> createComponent() {
            return new MJComboBox();
        }

        /**
         * While the combo box is not editable, a value that is not among the entries leaves the
         * selection unchanged. A value that changes the selection raises the item event and
         * therefore fireValueChanged.
         */
        public void setValue(Object value) {
            getComponent().setSelectedItem(value);
        }

        /**
         * Returns the selected entry String, or null when the model is empty.
         */
        public Object getValue() {
            return getComponent().getSelectedItem();
        }
    }

    private static abstract class AbstractTextComponentParameterWidget<T extends JTextComponent> extends SwingParameterWidget<T> {
        /**
         * Field initializers run after the superclass constructor, so this reads the component's
         * initial text; fValueType is still null at that point, so the value is the raw String.
         */
        private Object fPriorValue = getValue();
        /**
         * Holds the type of the most recent non-null value passed to setValue; while it is null,
         * getValue returns the raw text.
         */
        private StorageType fValueType;

        AbstractTextComponentParameterWidget(@NotNull CtParameter parameter) {
            super(parameter);
            Widgets.behaveAsCellEditor(getComponent(), true, new Widgets.FauxEditorStrategy() {
                public void onCommitOrCancel(boolean isCommit) {
                    // A commit compares the converted text with the last known value and notifies
                    // only on a difference; a cancel restores that value and hands focus to the
                    // parent.
                    if (isCommit) {
                        onTextChanged();
                    }
                    else {
                        setValue(fPriorValue);
                        if (getComponent().getParent() != null) {
                            getComponent().getParent().requestFocusInWindow();
                        }
                    }
                }

                // Events coming from the text component itself are not actionable; any other
                // source is.
                public boolean isActionableSource(Component source) {
                    return !getComponent().equals(source);
                }

                // Every change is treated as a commit, and cleanup on activation is turned off.
                public boolean isTreatAsCommit(Component changedComp) {
                    return true;
                }

                public boolean isCleanupOnActivation() {
                    return false;
                }
            });
        }

        private void onTextChanged() {
            Object value = getValue();
            // Objects.equals handles null on either side; editing the text and then restoring the
            // original fires nothing.
            if (!Objects.equals(value, fPriorValue)) {
                fPriorValue = value;
                fireValueChanged();
            }
        }

        /**
         * Assign the type of the given value as the type of this text component's value
         * unless the given value is null.
         */
        public void setValue(@Nullable Object value) {
            // A set value also becomes the baseline for cancel and for change comparison, and this
            // method itself does not call fireValueChanged.
            fPriorValue = value;
            // A null value keeps the previously recorded type, so later text still converts to
            // that type.
            if (value != null) {
                fValueType = StorageType.fromValue(value);
            }
            getComponent().setText(toDisplayValue(value));
        }

        @Nullable
        public Object getValue() {
            if (fValueType != null) {
                return StorageType.asType(getComponent().getText(), fValueType);
            } else {
                return getComponent().getText();
            }
        }
    }

    private static class TextFieldParameterWidget extends AbstractTextComponentParameterWidget<JTextField> {
        TextFieldParameterWidget(CtParameter parameter) {
            super(parameter);
        }

        @NotNull
        @Override
        protected JTextField createComponent() {
            // Password-echo parameters get a JPasswordField, which masks typed characters; both
            // kinds of field are 15 columns wide.
            return getParameter().getEchoMode() == CtEchoMode.PASSWORD ? new JPasswordField(15) : new MJTextField(15);
        }
    }

    private static class TextAreaParameterWidget extends AbstractTextComponentParameterWidget<JTextArea> {
        TextAreaParameterWidget(@NotNull CtParameter parameter) {
            super(parameter);
        }

        @NotNull
        @Override
        protected JTextArea createComponent() {
            return new MJTextArea();
        }
    }

    private static class PlaceholderParameterWidget extends SwingParameterWidget<JLabel> {
        PlaceholderParameterWidget(@NotNull CtParameter parameter) {
            super(parameter);
        }

        @NotNull
        @Override
        protected JLabel createComponent() {
            // The component is created before any value is known, so it starts as the display
            // label plus a trailing space.
            return new MJLabel(createText(null));
        }

        /**
         * Null shows only the label and a space; other values are appended with toString, not
         * toDisplayValue, so 3.0 shows as 3.0 here.
         */
        public void setValue(@Nullable Object val) {
            getComponent().setText(createText(val != null ? val.toString() : ""));
        }

        @Nullable
        public Object getValue() {
            // The placeholder has no editable value, so getValue always returns null whatever
            // setValue received.
            return null;
        }

        private String createText(@Nullable String placeholder) {
            return getParameter().getDisplayLabel() + " " + (placeholder != null ? placeholder : "");
        }
    }

    private static abstract class AbstractToggleButtonParameterWidget<T extends JToggleButton> extends SwingParameterWidget<T> {
        AbstractToggleButtonParameterWidget(@NotNull CtParameter parameter, @Nullable ButtonGroup buttonGroup) {
            super(parameter, false);
            // A non-null group makes the buttons in it mutually exclusive.
            if (buttonGroup != null)
                buttonGroup.add(getComponent());
            // ActionEvents come from user clicks; setSelected in setValue does not fire one, so
            // programmatic changes are not reported.
            getComponent().addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    fireValueChanged();
                }
            });
        }

        public void setValue(@Nullable Object value) {
            // Selected when the text parses as true ignoring case, or when the value is a Number
            // equal to 1: "TRUE" and 1 select it, while 2, "1" and null do not.
            getComponent().setSelected(value != null && (Boolean.parseBoolean(value.toString()) || (value instanceof Number && ((Number)value).doubleValue() == 1.0)));
        }

        @Nullable
        public Object getValue() {
            // Always returns a Boolean, never null.
            return getComponent().isSelected();
        }
    }

    private static class CheckboxParameterWidget extends AbstractToggleButtonParameterWidget<JCheckBox> {
        CheckboxParameterWidget(@NotNull CtParameter parameter, @Nullable ButtonGroup buttonGroup) {
            super(parameter, buttonGroup);
        }

        @NotNull
        @Override
        protected JCheckBox createComponent() {
            return new MJCheckBox(getParameter().getDisplayLabel());
        }
    }

    private static class RadioButtonParameterWidget extends AbstractToggleButtonParameterWidget<JRadioButton> {
        RadioButtonParameterWidget(@NotNull CtParameter parameter, @Nullable ButtonGroup buttonGroup) {
            super(parameter, buttonGroup);
        }

        @NotNull
        @Override
        protected JRadioButton createComponent() {
            return new MJRadioButton(getParameter().getDisplayLabel());
        }
    }

    private static class PushButtonParameterWidget extends SwingParameterWidget<JButton> {
        PushButtonParameterWidget(@NotNull CtParameter parameter) {
            super(parameter, false);
            // The button has no value and getValue stays null, so comparing old and new values
            // would show no change; the button is marked force-change, and each click still fires
            // a value change.
            setForceChange(true);
            getComponent().addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    fireValueChanged();
                }
            });
        }

        @NotNull
        @Override
        protected JButton createComponent() {
            return new MJButton(getParameter().getDisplayLabel());
        }

        /**
         * Ignored: the button carries no value.
         */
        public void setValue(@Nullable Object value) {

        }

        @Nullable
        public Object getValue() {
            return null;
        }
    }
}
