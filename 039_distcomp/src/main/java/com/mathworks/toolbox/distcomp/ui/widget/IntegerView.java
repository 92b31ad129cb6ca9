/*
 * Shows one integer-valued Property in a fixed-width formatted text field and writes edits back to
 * it. Typed or pasted text first passes through IntStringFilter, which lets in only whole numbers
 * and, if allowed, the word "inf". IntegerStringFormatter turns text into a Double, positive
 * infinity or the empty-string marker, and turns values back into text. commitEdit runs on Enter
 * and through the ClickAwayFocusListener: it parses the text, unsets the property for an empty
 * field, and shows the stored value again when parsing fails.
 */
package com.mathworks.toolbox.distcomp.ui.widget;

import com.mathworks.mwswing.MJFormattedTextField;
import com.mathworks.toolbox.distcomp.ui.ClickAwayFocusListener;
import com.mathworks.toolbox.distcomp.ui.model.DefaultValue;
import com.mathworks.toolbox.distcomp.ui.model.Property;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.JFormattedTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * A view for a Property object that is interpreted as an integer value.
 */
public final class IntegerView extends ConfigurablePropertyView {
    /**
     * Built once in the constructor; the formatter and document filter installed on it fix which
     * text it accepts.
     */
    private final MJFormattedTextField fIntegerTextField;
    /**
     * Text shown for positive infinity, and the only non-numeric word that stringToValue accepts.
     */
    private static final String INF = "inf";
    /**
     * Marker for a blank field. stringToValue returns this same constant, so valueToString's
     * identity check (o == EMPTY_VALUE) matches it and commitEdit can tell a blank field apart
     * from a number.
     */
    private static final String EMPTY_VALUE = "";

    public IntegerView(Property property, String propertyName) {
        // Zero and "inf" are both allowed by default.
        this(property, propertyName, true, true);
    }

    public IntegerView(Property property, String propertyName, boolean allowZero, boolean allowInf) {
        super(property);

        fIntegerTextField = createIntegerTextField(propertyName, allowZero, allowInf);
        // The field must exist before updateUI can show the property's current value in it.
        updateUI(getProperty().getValue());

        addLine(addUseDefaultOverlayDecorator(fIntegerTextField, propertyName), 8);
        if (getProperty().getPropertyInfo().hasDefaultString()) {
            addLine(createDefaultValueDecorator());
        }
    }

    private MJFormattedTextField createIntegerTextField(String propertyName, boolean allowZero, boolean allowInf) {
        // The formatter carries the zero and inf flags down to its IntStringFilter.
        final IntegerStringFormatter formatter = new IntegerStringFormatter(allowZero, allowInf);
        final MJFormattedTextField textField = new MJFormattedTextField(formatter);
        // Keeps the field's natural height but pins all four sizes to one width, so layouts can
        // neither stretch nor shrink it.
        final int height = (int) textField.getPreferredSize().getHeight();
        textField.setMinimumSize(new Dimension(DimensionConstants.INTEGERVIEW_UI_WIDTH, height));
        textField.setMaximumSize(new Dimension(DimensionConstants.INTEGERVIEW_UI_WIDTH, height));
        textField.setSize(new Dimension(DimensionConstants.INTEGERVIEW_UI_WIDTH, height));
        textField.setPreferredSize(new Dimension(DimensionConstants.INTEGERVIEW_UI_WIDTH, height));

        textField.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                commitEdit();
                // Moving focus to the parent after Enter takes the caret out of the field once the
                // value is committed.
                textField.getParent().requestFocus();
            }
        });
        textField.addFocusListener(new ClickAwayFocusListener(textField, new Runnable() {
            @Override
            public void run() {
                commitEdit();
            }
        }));
        textField.addContextMenu(new GlassPaneTextContextMenu());
        textField.setName(propertyName);
        return textField;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void updateUI(Object value) {
        fIntegerTextField.setValue(value);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void commitEdit() {
        try {
            // Text that does not parse throws ParseException and never reaches the property.
            fIntegerTextField.commitEdit();
            // After a successful commitEdit, getValue holds what stringToValue returned: a Double,
            // positive infinity or EMPTY_VALUE.
            Object newValue = fIntegerTextField.getValue();
            Property property = getProperty();
            // A blank field unsets the property instead of storing an empty string.
            if (EMPTY_VALUE.equals(newValue)) {
                property.unsetValue();
            } else {
                property.setValue(newValue);
            }
        } catch (ParseException pe) {
            // Text that does not parse is discarded and the property value is shown again.
            updateUI(getProperty().getValue());
        }
    }

    private static class IntegerStringFormatter extends JFormattedTextField.AbstractFormatter {
        private IntStringFilter fIntStringFilter;

        public IntegerStringFormatter(boolean allowZero, boolean allowInf) {
            this.fIntStringFilter = new IntStringFilter(allowZero, allowInf);
        }

        @Override
        public Object stringToValue(String s) throws ParseException {
            if (s == null) {
                // A null or blank string gives EMPTY_VALUE, which commitEdit treats as unset.
                return EMPTY_VALUE;
            }
            final String trimmedText = s.trim();
            if (trimmedText.length() == 0) {
                return EMPTY_VALUE;
            }

            try {
                // Every accepted number becomes a Double, for example "  42 " is trimmed and gives
                // 42.0.
                return Double.valueOf(trimmedText);
            } catch (NumberFormatException e) {
                // "inf" is taken as infinity; any other text that is not a number is rejected.
                if (!INF.equals(trimmedText)) {
                    throw new ParseException(trimmedText, 0);
                }
                return Double.POSITIVE_INFINITY;
            }
        }

        @Override
        public String valueToString(Object o) throws ParseException {
            // Null, DefaultValue and the blank marker all show as an empty field.
            if (o == null || o instanceof DefaultValue || o == EMPTY_VALUE) {
                return EMPTY_VALUE;
            } else if (o.equals(Double.POSITIVE_INFINITY)) {
                return INF;
            } else {
                NumberFormat format = NumberFormat.getNumberInstance();
                format.setParseIntegerOnly(true);
                // With grouping off, 12345 shows as "12345" and not with a separator, so the
                // filter can parse the text again as an int.
                format.setGroupingUsed(false);
                return format.format(o);
            }
        }

        @Override
        protected DocumentFilter getDocumentFilter() {
            // JFormattedTextField installs this filter on its document when the formatter is
            // installed, so every typed or pasted character passes through IntStringFilter.
            return fIntStringFilter;
        }
    }

    private static class IntStringFilter extends DocumentFilter {
        private final boolean fAllowInf;
        private final boolean fAllowZero;

        public IntStringFilter(boolean allowZero, boolean allowInf) {
            fAllowZero = allowZero;
            fAllowInf = allowInf;
        }

        @Override
        public void insertString(FilterBypass filterBypass, int offset, String string, AttributeSet attrSet)
                throws BadLocationException {
            // Numbers are accepted if they are allowed on their own at the start or in an empty field,
            // or if the current text is already an allowed number.
            // "inf" is completed when typed into an empty field.
            final String currentText = filterBypass.getDocument().getText(0, filterBypass.getDocument().getLength());
            // Example with zero disallowed: typing "0" into an empty field fails all three tests
            // and beeps, while typing "0" after "5" passes because "5" is allowed, giving "50".
            // The check looks at the text before the insert, not after it.
            if (isDigit(string)
                    && (offset == 0 && isAllowedNumber(string)
                        || currentText.length() == 0 && isAllowedNumber(string)
                        || isAllowedNumber(currentText))) {
                filterBypass.insertString(offset, string, attrSet);
            } else if (fAllowInf && INF.startsWith(string) && currentText.length() == 0) {
                filterBypass.insertString(offset, INF, attrSet);
            } else {
                Toolkit.getDefaultToolkit().beep();
            }
        }

        @Override
        public void replace(FilterBypass filterBypass, int offset, int length, String string, AttributeSet attrSet)
                throws BadLocationException {
            final String currentText = filterBypass.getDocument().getText(0, filterBypass.getDocument().getLength());
            if (isDigit(string)
                    && (offset == 0 && isAllowedNumber(string)
                        || currentText.length() == 0 && isAllowedNumber(string)
                        || isAllowedNumber(currentText))) {
                filterBypass.replace(offset, length, string, attrSet);
            } else if (fAllowInf && INF.startsWith(string) && length == currentText.length()) {
                filterBypass.replace(offset, length, INF, attrSet);
            } else {
                Toolkit.getDefaultToolkit().beep();
            }
        }

        // True if the string parses as an int.
        private static boolean isDigit(String string) {
            try {
                // Integer.parseInt also takes a leading sign, and it fails for text outside the
                // int range, for example "3000000000".
                Integer.parseInt(string);
            } catch (NumberFormatException e) {
                return false;
            }

            return true;
        }

        private boolean isAllowedNumber(String string) {
            try {
                Integer number = Integer.parseInt(string);
                // Zero is turned away only when fAllowZero is false; any other int parses as
                // allowed.
                return fAllowZero || number != 0;
            } catch (NumberFormatException e) {
                return false;
            }
        }
    };
}
