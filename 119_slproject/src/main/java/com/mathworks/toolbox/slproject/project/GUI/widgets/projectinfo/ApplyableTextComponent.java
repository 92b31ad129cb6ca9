/*
 * Ties a Swing text component to a stored string, reports every edit to listeners, and writes the
 * entered text back only when it differs from the last value loaded. Subclasses supply
 * getStoredValue and storeValue. updateStoredValue reads the stored value, records it as the known
 * value, and then puts it into the field on the Swing thread. apply compares the field text with
 * that known value and stores the text only if the two differ.
 */
package com.mathworks.toolbox.slproject.project.GUI.widgets.projectinfo;

import com.mathworks.toolbox.cmlinkutils.widgets.apply.BroadcastingApplyable;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;

import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

public abstract class ApplyableTextComponent extends BroadcastingApplyable<ProjectException>
{
    private final JTextComponent fTextArea;
    /**
     * Last value read by updateStoredValue, with null turned into "", and the baseline for
     * hasChanges. It is volatile because it is written on whichever thread calls updateStoredValue
     * and read on other threads.
     */
    private volatile String fKnownValue = "";

    public ApplyableTextComponent(JTextComponent textArea)
    {
        fTextArea = textArea;
        // The listener is attached here so that every insert, remove or attribute change in the
        // document calls broadcastChange, letting listeners re-check hasChanges.
        respondToEdits();
    }

    protected abstract String getStoredValue() throws ProjectException;

    protected abstract void storeValue(String value) throws ProjectException;

    private void respondToEdits()
    {
        fTextArea.getDocument().addDocumentListener(new DocumentListener()
        {
            public void insertUpdate(DocumentEvent documentEvent)
            {
                broadcastUpdates();
            }

            public void removeUpdate(DocumentEvent documentEvent)
            {
                broadcastUpdates();
            }

            public void changedUpdate(DocumentEvent documentEvent)
            {
                broadcastUpdates();
            }

            private void broadcastUpdates()
            {
                ApplyableTextComponent.this.broadcastChange();
            }
        });
    }

    @Override
    public boolean hasChanges()
    {
        // For example, if the known value is "abc" and the field holds "abd", this returns true; a
        // null field text counts as "".
        return !getEnteredText().equals(fKnownValue);
    }

    private String getEnteredText()
    {
        return deNull(fTextArea.getText());
    }

    private static String deNull(final String value)
    {
        return (value == null) ? "" : value;
    }

    public void apply() throws ProjectException
    {
        // apply does not update fKnownValue, so after storing, hasChanges keeps returning true
        // until updateStoredValue runs again.
        if (hasChanges()) {
            storeValue(getEnteredText());
        }
    }

    public void updateStoredValue()
    {
        try {
            final String value = getStoredValue();
            // The known value is set at once on the calling thread, but setText is deferred to the
            // event dispatch thread. broadcastChange is called after setText, so listeners see the
            // field and the known value already equal.
            fKnownValue = deNull(value);

            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    fTextArea.setText(deNull(value));
                    broadcastChange();
                }
            });
        } catch (ProjectException ex) {
            // On a read failure the error is reported with the text area as its component, and
            // both the field and the known value are left as they were.
            ProjectExceptionHandler.handle(ex, fTextArea);
        }
    }
}
