package com.mathworks.toolbox.distcomp.configui.properties;

import com.mathworks.mwswing.MJFormattedTextField;

import java.awt.Toolkit;
import java.text.ParseException;

import javax.swing.JFormattedTextField;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.DocumentFilter;

/**
 * A text field for integers and Inf. The field-specific behavior is in the
 * Formatter.
 */
public class FlintTextField extends MJFormattedTextField {
   
    /**
     * True once the document changes after the last setValue; commitEdit parses only then.
     */
    private boolean fIsEdited;
    private DocumentListener fEditListener;
    
    public FlintTextField() {
        super(new IntStringFormatter());
        setHorizontalAlignment(JTextField.RIGHT);
    }

   /**
    * Set an instance of Document whose contents are to be rendered and
    * maintained by the text field.  Whenever the new Document is set,
    * a DocumentListener is attached, so that it can track changes to the
    * various methods; it basic purpose is to allow the FlintTextField
    * to know whenever it is in an edited state.
    * A null Document will clear the contents of the text field. 
    */
    public void setDocument(Document doc) {

        //Remove old listener, if present
        if (getDocument() != null && fEditListener != null) {
            // Detach from the old document so its changes no longer mark this field edited.
            getDocument().removeDocumentListener(fEditListener);
        }
        super.setDocument(doc);
        if (doc == null) {
            return;
        }
        // One listener is reused across documents. fEditListener has no initializer, so a listener
        // created while the superclass constructor sets a document is kept.
        if (fEditListener == null) {
            fEditListener = new DocumentListener() {
                public void insertUpdate(DocumentEvent e) {
                    fIsEdited = true;
                }

                public void removeUpdate(DocumentEvent e) {
                    fIsEdited = true;
                }

                public void changedUpdate(DocumentEvent e) {
                    fIsEdited = true;
                }
            };
        }
        doc.addDocumentListener(fEditListener);
    }


    public void setValue(Object value) {
        // super.setValue rewrites the text and fires the listener, so the flag must be cleared
        // afterward.
        super.setValue(value);
        fIsEdited = false;
    }

    public void commitEdit() throws ParseException {
        // Unedited fields keep their set value instead of being reparsed from the text.
        if (fIsEdited) {
            super.commitEdit();
        }
    }


    static class IntStringFormatter extends JFormattedTextField.AbstractFormatter {
        
        IntStringFilter iIntStringFilter = new IntStringFilter();
        
        public Object stringToValue(String str) throws ParseException {
            // Values are strings: blank gives "", integers are normalised, e.g. " 007 " gives "7".
            if (str== null) return ""; //$NON-NLS-1$
            else {
                str = str.trim();
                if (str.length()== 0) {
                    return ""; //$NON-NLS-1$
                } else if (str.matches("\\D")) { //$NON-NLS-1$
                    return "inf"; //$NON-NLS-1$
                } else {
                    try {
                        Integer result = Integer.valueOf(str);
                        return result.toString();
                    } catch (NumberFormatException e) {
                        // Any other text that is not an int, including "inf" and out-of-range
                        // numbers such as "99999999999", becomes "inf".
                        return "inf"; //$NON-NLS-1$
                    }
                }
            }
        }

        public String valueToString(Object value) throws ParseException {
            return (value== null ? "" : value.toString()); //$NON-NLS-1$
        }
        
        protected DocumentFilter getDocumentFilter() {
            return iIntStringFilter;
        }
    }

    /*
     * A document filter that allows some characters that appear in strings 
     * representing integers and Inf.
     */
    static class IntStringFilter extends DocumentFilter {
        public void insertString(FilterBypass fb, int offset,
                String str, AttributeSet attr) 
            throws BadLocationException 
        {
            if (isValid(str)) {
                fb.insertString(offset, str, attr);
            } else {
                // Rejected input is dropped with a beep, leaving the document unchanged.
                Toolkit.getDefaultToolkit().beep();
            }
        }
        
        public void replace(FilterBypass fb, int offset, int length,
                String str, AttributeSet attrs) 
            throws BadLocationException 
        {
            if (isValid(str)) {
                fb.replace(offset, length, str, attrs);
            } else {
                Toolkit.getDefaultToolkit().beep();
            }
        }
        
        private boolean isValid(String s) {
            // Only digits and i, n, f in either case pass, so "Inf" can be typed. Order is not
            // checked: "nif" passes and is later read as "inf".
            String lc = s.toLowerCase();
            for (int i = 0; i < lc.length(); i++) {
                char c = lc.charAt(i);
                if (!Character.isDigit(c) && c != 'i' && c != 'n' && c != 'f') {
                    return false;
                }
            }
            return true;
        }
    }
}
