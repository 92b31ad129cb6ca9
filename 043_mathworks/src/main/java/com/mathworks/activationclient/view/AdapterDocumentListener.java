/*
 * Forwards edits in a Swing text component to a subclass through setAdapterField. Insert, remove
 * and attribute-change events all run the same check, which passes the text on only when it
 * differs from the last value passed.
 */
package com.mathworks.activationclient.view;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

public abstract class AdapterDocumentListener implements DocumentListener
{
    private final JTextComponent fTextField;
    private String fLastValue = "";

    public AdapterDocumentListener(final JTextComponent textField)
    {
        fTextField = textField;
    }

    public void insertUpdate(final DocumentEvent e)
    {
        verify();
    }

    public void removeUpdate(final DocumentEvent e)
    {
        verify();
    }

    public void changedUpdate(final DocumentEvent e)
    {
        verify();
    }
    
    private void verify()
    {
        String currentString = fTextField.getText();
        // The comparison ignores case, so changing "abc" to "ABC" is never forwarded and the
        // stored value stays "abc".
        if (!currentString.equalsIgnoreCase(fLastValue)) {
            setAdapterField(currentString);
            fLastValue = currentString;
        }
    }   
    
    protected abstract void setAdapterField(String currentString);
}
