package com.mathworks.toolbox.distcomp.ui.widget;

import static com.mathworks.toolbox.distcomp.ui.widget.DimensionConstants.INTEGERVIEW_UI_WIDTH;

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
 * This is an editor for one whole-number Double or inf. The formatter converts between text and
 * value, and its filter screens every keystroke.
 */
public final class IntegerView extends ConfigurablePropertyView {
        //Widget specific fields
        private final MJFormattedTextField fIntegerTextField;
        
        //Constant identifiers.
        //TODO: Move inf constant into a resource bundle so we can localize this.
        private static final String INF = "inf";
        /**
         * This sentinel means "no value". stringToValue returns this exact object, which is what
         * lets valueToString match it by identity.
         */
        private static final String EMPTY_VALUE = "";
    
        public IntegerView(Property p, String fieldName) {
            super(p);
            
            //Create the JTextField and update the UI with its current property value.
            this.fIntegerTextField = createIntegerTextField(fieldName);
            // setValue on the formatted field renders the value through valueToString and commits
            // nothing to the property.
            this.updateUI(this.getProperty().getValue());
            
            //Add to MGridBagPanel.
            addLine(this.addUseDefaultOverlayDecorator(this.fIntegerTextField, fieldName), 8);
            
            //Should only create the defaultValuedecorator if there is actually a default value for this property.
            if (this.getProperty().getPropertyInfo().hasDefaultString()) {
                addLine(this.createDefaultValueDecorator());
            }
        }
    
        private MJFormattedTextField createIntegerTextField(String name) {
            final MJFormattedTextField tmsTextField = new MJFormattedTextField(new IntegerStringFormatter());

            // Set our UI element's dimension
            tmsTextField.setMinimumSize(new Dimension(INTEGERVIEW_UI_WIDTH, (int) tmsTextField.getPreferredSize().getHeight()));
            tmsTextField.setMaximumSize(new Dimension(INTEGERVIEW_UI_WIDTH, (int) tmsTextField.getPreferredSize().getHeight()));
            tmsTextField.setSize(new Dimension(INTEGERVIEW_UI_WIDTH, (int) tmsTextField.getPreferredSize().getHeight()));
            tmsTextField.setPreferredSize(new Dimension(INTEGERVIEW_UI_WIDTH, (int) tmsTextField.getPreferredSize().getHeight()));
            
            // Install listeners that will tell the property to evaluate the
            // String when the user has finished typing it.
            tmsTextField.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    commitEdit();
                    
                    // Move the focus away from the text field once the value is committed.
                    tmsTextField.getParent().requestFocus();
                }
            });
            
            tmsTextField.addFocusListener(new ClickAwayFocusListener(tmsTextField,
                    new Runnable() {
                        public void run() {
                            commitEdit();
                        }
                    }));
            
            tmsTextField.addContextMenu(new GlassPaneTextContextMenu());
            
            tmsTextField.setName(name); 
            return tmsTextField;
        }
        
        /**
         * Update the ConfigurablePropertyView with a new Property value.
         */
        public void updateUI(Object value) {
            // A DefaultValue or null is displayed as empty text.
            this.fIntegerTextField.setValue(value);
        }
    
        /**
         * Commit the value being displayed in the JTextBox
         */
        public void commitEdit() {
            try {
                // This parses the current text through stringToValue. Text that does not parse
                // throws ParseException and never reaches the property.
                this.fIntegerTextField.commitEdit();
                
                Object value = this.fIntegerTextField.getValue();
                Property p = this.getProperty();
                
                if (EMPTY_VALUE.equals(value)) {
                    p.unsetValue();
                } else {
                    p.setValue(value);
                }
            } catch (ParseException e) {
                // Text that does not parse is discarded and the property value is shown again.
                this.updateUI(this.getProperty().getValue());
            }
        }
    
        private static class IntegerStringFormatter extends JFormattedTextField.AbstractFormatter {
            
            private IntStringFilter fIntStringFilter = new IntStringFilter();
            
            @Override   
            public Object stringToValue(String s) throws ParseException {
                Double d;
                
                // Null or whitespace-only text maps to the sentinel, which leads to unsetValue.
                if (s == null) {
                    return EMPTY_VALUE;
                } else {
                    s = s.trim();
                    
                    if (s.length() == 0) {
                        return EMPTY_VALUE;
                    }
                }
                
                try {
                    // Double.valueOf does not accept "inf", so that word reaches the catch and
                    // becomes infinity. Any other unparseable text is rejected.
                    d = Double.valueOf(s);
                } catch(NumberFormatException nfe) {
                    if (!INF.equals(s)) {
                        throw new ParseException(s, 0);
                    }
                    d = Double.POSITIVE_INFINITY;
                }
                
                return d;
            }
            
            @Override
            public String valueToString(Object value) throws ParseException {
                String numStr;
                
                // The sentinel is matched by identity, relying on stringToValue returning this
                // same constant.
                if (value == null || value instanceof DefaultValue || value == EMPTY_VALUE) {
                    numStr = EMPTY_VALUE;
                } else {
                    if (value.equals(Double.POSITIVE_INFINITY)) {
                        numStr = INF;
                    } else {
                        NumberFormat nf = NumberFormat.getNumberInstance();
                        nf.setParseIntegerOnly(true);
                        nf.setGroupingUsed(false);
                        // Grouping is off, so 4096.0 shows as "4096".
                        numStr = nf.format(value);
                    }
                }
                
                return numStr;
            }
                    
            @Override
            protected DocumentFilter getDocumentFilter() {
                
                // Supplying the filter here makes it screen every insert and replace in the
                // field's document.
                return fIntStringFilter;
            }
        }
    
        /**
         * Document filter that accepts any sequence of digits between 0 and 9 for
         * integer values, or inf as a string value.
         */
        private static class IntStringFilter extends DocumentFilter {
            @Override
            public void insertString(FilterBypass fb, int offset, String string,
                    AttributeSet attr) throws BadLocationException {
                String text = fb.getDocument().getText(0, fb.getDocument().getLength());
                
                // Accepted text is anything Integer.parseInt accepts, e.g. "7", "007" or a pasted
                // "123". It is inserted at the start, into an empty document, or when the current
                // text already parses as an int.
                if (isDigit(string) && (offset == 0 || (text.length() == 0) || (isDigit(text)))) {
                    fb.insertString(offset, string, attr);
                } else if (INF.startsWith(string) && (text.length() == 0)) {
                    fb.insertString(offset, INF, attr);
                } else {
                    // Rejected input leaves the document unchanged and only sounds a beep.
                    Toolkit.getDefaultToolkit().beep();
                }    
            }
        
            @Override
            public void replace(FilterBypass fb, int offset, int length, String string, AttributeSet attr) throws BadLocationException {
                String text = fb.getDocument().getText(0, fb.getDocument().getLength());
                
                // This applies the same rule as insertString for typing over a selection. The
                // selected range is replaced by the accepted text.
                if(isDigit(string) && (offset == 0 || (text.length() == 0) || (isDigit(text)))) {
                    //Is digit.
                    fb.replace(offset, length, string, attr);
                } else if (INF.startsWith(string) && (length == text.length())) {
                    // The selected range, which must be the whole text, is replaced by the full
                    // word "inf", not by the typed prefix.
                    fb.replace(offset, length, INF, attr);
                } else {
                    Toolkit.getDefaultToolkit().beep();
                }
            }
            
            /**
             * Is this String a digit. Intended for how we are using this class we
             * can safely assume that everything coming in is just a string digit.
             */
            private static boolean isDigit(String string) {
                // This accepts signs and leading zeros, such as "-5" or "+5", but rejects values
                // beyond the int range.
                try {
                    Integer.parseInt(string);
                } catch(NumberFormatException nfe) {
                    return false;
                }
                return true;
            }
        }
}
