/*
 * Binds a text field to the shared entry point's name in both directions. Every edit of the
 * field's document writes the full text into the model with setName; updateView copies the model's
 * name back into the field. A flag stops updateView from touching the field while one of its own
 * document events is being handled, and an equality check skips setText when the text already
 * matches.
 */
package com.mathworks.toolbox.slproject.project.GUI.entrypoint.view;

import com.mathworks.mwswing.MJTextField;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;

/**
 * A widget that allows the user to modify the name of an entry point.
 */
public class EntryPointNameEditorWidget extends EntryPointViewWidget
{
    private final EventBroadcastingMutableEntryPoint fEntryPoint;
    private final JTextField fNameField;
    /**
     * True except while a document event is written into the model, so updateView does not call
     * setText on the field while that document may still be notifying listeners, which Swing
     * rejects.
     */
    private volatile boolean fRespondToUpdates = true;

    /**
     * Component name given to the text field so it can be found by name.
     */
    public static String ID = "ShortcutNameField";

    private EntryPointNameEditorWidget(EntryPointDataModel entryPointDataModel)
    {
        super(entryPointDataModel);
        fNameField = new MJTextField();
        fNameField.setName(ID);
        fEntryPoint = entryPointDataModel;

        handleEdits();
    }

    public static EntryPointNameEditorWidget newInstance(EntryPointDataModel entryPointDataModel)
    {
        EntryPointNameEditorWidget widget = new EntryPointNameEditorWidget(entryPointDataModel);
        widget.initialize();
        return widget;
    }

    private void handleEdits()
    {
        fNameField.getDocument().addDocumentListener(new DocumentListener()
        {
            public void insertUpdate(DocumentEvent e)
            {
                processDocumentEvent(e);
            }

            public void removeUpdate(DocumentEvent e)
            {
                processDocumentEvent(e);
            }

            public void changedUpdate(DocumentEvent e)
            {
                processDocumentEvent(e);
            }

            private void processDocumentEvent(DocumentEvent e)
            {

                try
                {
                    fRespondToUpdates = false;

                    // The whole document text is read on each event, not just the inserted or
                    // removed part, so the model always holds the full current name.
                    String textFromDocument = e.getDocument().getText(0, e.getDocument().getLength());
                    fEntryPoint.setName(textFromDocument);
                }
                catch (BadLocationException ex)
                {
                    ProjectExceptionHandler.logException(ex);
                }
                finally
                {
                    fRespondToUpdates = true;
                }
            }
        });
    }

    @Override
    protected void updateView()
    {
        if (!fRespondToUpdates)
            return;

        // Skipping equal text avoids a setText whose own document events would write the same name
        // back into the model again.
        if (fNameField.getText().equals(fEntryPoint.getName())) // No need to update
            return;
        fNameField.setText(fEntryPoint.getName());
    }


    public JComponent getComponent()
    {
        return fNameField;
    }
}
