/*
 * An integer spinner whose inclusive range from minimum to maximum is extended by one extra
 * special value, shown as a label string instead of a number. In step order the special value sits
 * one step below the minimum. The constructor installs the model before the editor, because the
 * editor reads that model from the spinner to build its formatter and size its field. The
 * formatter converts text in both directions. It empties the label while the field has focus and
 * restores it when focus is lost, and a document listener greys the text whenever the label is
 * showing.
 */
package com.mathworks.toolbox.distcomp.ui.profile;

import com.mathworks.mwswing.MJSpinner;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.ParseException;

import javax.swing.AbstractSpinnerModel;
import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.DefaultFormatter;
import javax.swing.text.DefaultFormatterFactory;

public class MSpecialValueSpinner extends MJSpinner {
    
    /**
     * Lower bound on the text field width in columns; the editor uses the larger of this and the
     * width computed from the special label.
     */
    private static int MINIMUM_COLUMNS = 6;
    /**
     * Normal foreground colour, read once at class load from a fresh formatted text field; it
     * restores ordinary text colour after the greyed label is replaced.
     */
    private static Color ENABLED_TEXT_COLOR = new JFormattedTextField().getForeground();
    
    public MSpecialValueSpinner(final Integer value,
                                final Integer minValue,
                                final Integer maxValue,
                                final Integer specialValue,
                                final String specialValueString) {
        super();
        // Must precede setEditor: the editor constructor casts spinner.getModel() to the special
        // model type, and that cast would fail against the default model.
        setModel(new MSpecialValueSpinnerModel(value, minValue, maxValue, specialValue, specialValueString));
        setEditor(new MSpecialValueSpinnerEditor(this));
        setRequestFocusEnabled(false);
    }
    
    /**
     * Step order is special, min, min+1, ..., max. Example with min 1, max 4, special 0: the
     * previous value of 1 is 0, the next value of 0 is 1, and the next value of 4 is null.
     */
    public class MSpecialValueSpinnerModel extends AbstractSpinnerModel {
        /**
         * Declared as Object, but setValue only stores Integers that pass isAllowedValue; the
         * constructor's initial value is stored without that check.
         */
        private Object fValue;
        private Integer fMinValue;
        private Integer fMaxValue;
        private Object fSpecialValue;
        private String fSpecialValueString;
        
        public MSpecialValueSpinnerModel(final Object value,
                                         final Integer minValue,
                                         final Integer maxValue,
                                         final Object specialValue,
                                         final String specialValueString) {
            fValue = value;
            fMinValue = minValue;
            fMaxValue = maxValue;
            fSpecialValue = specialValue;
            fSpecialValueString = specialValueString;
        }
        
        public Integer getMinValue() {
            return fMinValue;
        }
        
        public Integer getMaxValue() {
            return fMaxValue;
        }
        
        public Object getSpecialValue() {
            return fSpecialValue;
        }
        
        public String getSpecialValueString() {
            return fSpecialValueString;
        }
        
        public boolean isSetToSpecialValue() {
            // Needs a non-null current value, since equals is called on it.
            return fValue.equals(fSpecialValue);
        }
        
        /**
         * Accepts an Integer inside the inclusive range, or one equal to the special value. With
         * min 1, max 10 and special 0, the values 0 and 7 pass while -1 and 11 fail; null and
         * non-Integers fail.
         */
        private boolean isAllowedValue(final Object obj) {
            if (obj == null || !(obj instanceof Integer)) {
                return false;
            }
            final Integer value = (Integer)obj;
            return (
                (value.compareTo(fMinValue) >= 0 && value.compareTo(fMaxValue) <= 0)
                || obj.equals(fSpecialValue)
            );                
        }

        @Override
        public Object getValue() {
            return fValue;
        }

        @Override
        public void setValue(Object value) {
            // Sanity check.
            if (!isAllowedValue(value)) {
                // Out-of-range input is rejected here, not clamped; the formatter does its own
                // clamping of large typed values before committing.
                throw new IllegalArgumentException("illegal value");
            }
            
            // Update the model and fire a change event.
            if (!value.equals(fValue)) {
                // The cast holds because isAllowedValue has already confirmed an Integer; the
                // event fires only on an actual change, so re-setting the same value notifies no
                // listeners.
                fValue = (Integer)value;
                fireStateChanged();
            }
        }

        @Override
        public Object getNextValue() {
            // Get the next value in the range, if possible.
            if (fValue.equals(fSpecialValue)) {
                // Stepping up from the special value jumps straight to the minimum, whatever the
                // special value's numeric distance from it.
                return fMinValue;
            } else if (fValue.equals(fMaxValue)) {
                return null;
            } else {
                // Returning null instead of a value tells JSpinner there is no next step, so the
                // up arrow has no effect at the top of the range.
                final Integer next = (Integer)fValue + 1;
                if (next.compareTo(fMaxValue) > 0) {
                    return null;
                } else {
                    return next;
                }
            }            
        }

        @Override
        public Object getPreviousValue() {
            // Get the previous value in the range, if possible.
            if (fValue.equals(fSpecialValue)) {
                return null;
            } else if (fValue.equals(fMinValue)) {
                // Stepping down from the minimum lands on the special value, which is the bottom
                // of the step order.
                return fSpecialValue;
            } else {
                final Integer previous = (Integer)fValue - 1;
                if (previous.compareTo(fMinValue) < 0) {
                    return null;
                } else {
                    return previous;
                }
            }               
        }
        
    }
    
    /**
     * Replaces the default text field setup with the special formatter, right alignment and a
     * width that fits the special label.
     */
    public class MSpecialValueSpinnerEditor extends DefaultEditor {
        public MSpecialValueSpinnerEditor(final JSpinner spinner) {
            super(spinner);
            
            final MSpecialValueSpinnerModel spinnerModel = (MSpecialValueSpinnerModel)spinner.getModel();
            final JFormattedTextField formattedTextField = getTextField();
            
            // Set up our custom formatter.
            final MSpecialValueSpinnerFormatter formatter = new MSpecialValueSpinnerFormatter(spinnerModel, formattedTextField);
            formatter.setOverwriteMode(false);            
            formattedTextField.setEditable(true);
            // Wrapping the single formatter in a factory makes the field use it for both display
            // and editing.
            formattedTextField.setFormatterFactory(new DefaultFormatterFactory(formatter));
            formattedTextField.setHorizontalAlignment(JFormattedTextField.RIGHT);
            
            // Set the minimum number of columns. The size of the widget will be the
            // maximum of the computed and specified values.
            final FontMetrics metrics = formattedTextField.getFontMetrics(formattedTextField.getFont());
            // The width of "m" serves as the pixel size of one column.
            final double averageCharacterWidth = metrics.stringWidth("m");
            // Example: a label 30 pixels wide with an "m" 8 pixels wide gives 30/8 = 3.75, plus
            // 0.5 is 4.25, rounded up to 5 columns; the maximum with 6 then yields 6.
            final int calculatedColumns = (int)Math.ceil(
                (metrics.stringWidth(spinnerModel.getSpecialValueString()) / averageCharacterWidth) + 0.5
            );
            formattedTextField.setColumns(Math.max(calculatedColumns, MINIMUM_COLUMNS));            
        }        
    }
    
    /**
     * Parses typed text against the model's range and special label, and keeps the field's text
     * and colour consistent as focus and content change.
     */
    public class MSpecialValueSpinnerFormatter extends DefaultFormatter {
        private final MSpecialValueSpinnerModel fSpinnerModel;
        private final JFormattedTextField fFormattedTextField;
        
        public MSpecialValueSpinnerFormatter(
            final MSpecialValueSpinnerModel spinnerModel,
            final JFormattedTextField formattedTextField
        ) {
            super();
            
            fSpinnerModel = spinnerModel;
            // The listeners below are registered on the field that was passed in. With invalid
            // edits disallowed, each keystroke is run through stringToValue, and text that throws
            // ParseException is refused.
            fFormattedTextField = formattedTextField;
            
            // Reject invalid edits as they are typed.
            setAllowsInvalid(false);
            
            // Set up focus handlers.
            // Mangle the text field appropriately when focus changes to/from the special value.
            fFormattedTextField.addFocusListener(new FocusListener() {

                @Override
                public void focusGained(FocusEvent e) {
                    // Clear the special value text, if present.
                    if (fSpinnerModel.isSetToSpecialValue()) {
                        // Empty text parses back to the special value, so clearing the field here
                        // leaves the model unchanged.
                        fFormattedTextField.setText("");
                    }
                }

                @Override
                public void focusLost(FocusEvent e) {
                    // Attempt to commit the formatted edit to the model.
                    // If this fails, we silently ignore this, and the edits appear to be discarded.
                    try {
                        // On ParseException the model keeps its previous value, and the field is
                        // reformatted from that value.
                        fFormattedTextField.commitEdit();
                    } catch (ParseException ex) {
                    }
                    
                    // Update the text field if the special value is selected.
                    if (
                        fSpinnerModel.isSetToSpecialValue()
                        && !isShowingSpecialValueString()
                    ) {
                        // If the commit left the special value in place (for example from empty
                        // text), the label is put back. The check is case-insensitive, so text
                        // that differs from the label only in case is left as it is.
                        fFormattedTextField.setText(fSpinnerModel.getSpecialValueString());
                    }                    
                }
                
            });
            
            // Modify text colour appropriately.
            // Note we gray out the special value.
            fFormattedTextField.getDocument().addDocumentListener(new DocumentListener() {

                @Override
                public void insertUpdate(DocumentEvent e) {
                    updateTextColour();
                }

                @Override
                public void removeUpdate(DocumentEvent e) {
                    updateTextColour();
                }

                @Override
                public void changedUpdate(DocumentEvent e) {
                    updateTextColour();
                }
                
                
                // Greys the text only while the field shows the special label; any other content
                // uses the stored normal colour.
                private void updateTextColour() {
                    final Color currentColour = fFormattedTextField.getForeground();
                    final Color expectedColour = (
                        isShowingSpecialValueString() ?
                        fFormattedTextField.getDisabledTextColor()
                        : ENABLED_TEXT_COLOR
                    );            
                    // Sets the colour only when it differs, so a keystroke that keeps the same
                    // state triggers no foreground change.
                    if (!currentColour.equals(expectedColour)) {
                        fFormattedTextField.setForeground(expectedColour);
                    }                    
                }
                
            });
        }

        @Override
        public Object stringToValue(final String text) throws ParseException {
            // Try to parse the string back into an integer.
            // Also support the special value specifier.
            if (
                text == null
                || text.isEmpty()
                || text.equals(fSpinnerModel.getSpecialValueString())
            ) {
                // Null, empty and the exact label all map to the special value. This match is
                // case-sensitive, unlike isShowingSpecialValueString.
                return fSpinnerModel.getSpecialValue();
            } else {                
                Integer parsedValue = null;
                try {
                    // Text that is not a whole number in int range raises NumberFormatException,
                    // which is rethrown as ParseException at offset 0.
                    parsedValue = Integer.parseInt(text);
                } catch (NumberFormatException ex) {
                    throw new ParseException("Value not an integer", 0);
                }
                if (fSpinnerModel.isAllowedValue(parsedValue)) {
                    // Example with min 1 and max 10: "7" returns 7, and "12" goes to the next
                    // branch and returns 10.
                    return parsedValue;
                } else if (parsedValue.compareTo(fSpinnerModel.getMaxValue()) > 0) {
                    // Handle values that are too large as a special case.
                    // Intent here is to bound the parsed value to the maximum value.
                    return fSpinnerModel.getMaxValue();
                } else {
                    // Numbers below the minimum, other than the special value, end up here; while
                    // typing, that keystroke is refused.
                    throw new ParseException("Integer " + parsedValue + " is not an allowed value", 0);
                }
            }
        }

        @Override
        public String valueToString(final Object value) throws ParseException {
            // Return an empty string if the field is focused and the current value
            // equals the special value.
            if (value.equals(fSpinnerModel.getSpecialValue())) {
                // Returns the empty text while focused, matching focusGained, and the label
                // otherwise; all other values use Integer.toString.
                return fFormattedTextField.hasFocus() ? "" : fSpinnerModel.getSpecialValueString();
            } else {
                return value.toString();
            }
        }
        
        private boolean isShowingSpecialValueString() {
            // Case-insensitive, so a label typed in different case also counts as showing the
            // special value for colouring and for the focus-lost check.
            return fFormattedTextField.getText().equalsIgnoreCase(fSpinnerModel.getSpecialValueString());
        }
        
    }
    
}
