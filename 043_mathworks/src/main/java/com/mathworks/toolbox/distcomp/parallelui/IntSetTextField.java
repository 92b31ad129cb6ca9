/*
 * A formatted text field holds an IntSet. The formatter turns text into a value with IntSet's
 * string constructor and back with toString. Its document filter rejects any inserted or replacing
 * text that contains characters other than digits, spaces, commas, hyphens and colons; a rejected
 * edit beeps and leaves the document unchanged.
 */
package com.mathworks.toolbox.distcomp.parallelui;

import com.mathworks.mwswing.MJFormattedTextField;

import java.awt.Toolkit;
import java.text.ParseException;

import javax.swing.JFormattedTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * A formatted text field for entering an IntSet.
 */

class IntSetTextField extends MJFormattedTextField {

    IntSetTextField() {
        super(new IntSetFormatter());
    }

    static class IntSetFormatter
            extends JFormattedTextField.AbstractFormatter {

        /**
         * Swing gets this one filter instance each time it asks the formatter for a document
         * filter.
         */
        IntSetStringFilter iIntSetStringFilter = new IntSetStringFilter();

        /**
         * @param  text to be converted
         * @return Object the internal representation for the value
         */
        public Object stringToValue(String text) throws ParseException {
            // The filter only restricts characters, so input that is well formed character by
            // character but incomplete, such as "1-", can still arrive here.
            IntSet value = new IntSet(text);
            return value;
        }

        /**
         * @return String String form of the value
         */
        public String valueToString(Object value) throws ParseException {
            String text;
            // A null value shows as an empty field.
            if (value == null) {
                text = "";
            } else {
                text = ((IntSet)value).toString();
            }
            return text;
        }

        /**
         * @return DocumentFilter controlling the editing
         */
        protected DocumentFilter getDocumentFilter() {
            return iIntSetStringFilter;
        }
    }

    static class IntSetStringFilter extends DocumentFilter {

        public void insertString(FilterBypass bypass,
                                 int offset,
                                 String string,
                                 AttributeSet attributes
                                )
            throws BadLocationException {
            // Only the typed or pasted fragment is checked, not the text that results around it.
            if (isValid(string)) {
                bypass.insertString(offset, string, attributes);
            } else {
                Toolkit.getDefaultToolkit().beep();
            }
        }

        public void replace(FilterBypass bypass,
                            int offset,
                            int length,
                            String string,
                            AttributeSet attributes
                           )
            throws BadLocationException {
            if (isValid(string)) {
                bypass.replace(offset, length, string, attributes);
            } else {
                Toolkit.getDefaultToolkit().beep();
            }
        }

        private boolean isValid(String string) {
            boolean valid = true;
            // The loop stops at the first disallowed character. For example, "1,3-5" passes, "1a"
            // fails at 'a', and an empty string passes.
            for (int i = 0; i < string.length() && valid; i++) {
                char c = string.charAt(i);
                if (!(c == ' ' || c == ',' || c == '-' || c == ':' || Character.isDigit(c))) {
                    valid = false;
                }
            }
            return valid;
        }

    }




}
