/*
 * Wraps a text component as a label data editor that writes a value back only when the user
 * confirms. Typing shows Apply and Cancel controls; Apply converts the text through the data
 * handler and stores it on the file label on the project executor, while Cancel restores the value
 * last passed to setDataToEdit. The handler also turns stored values into display text, and
 * subclasses supply the text component and handler.
 */
package com.mathworks.toolbox.slproject.project.GUI.widgets.filemetadata.editor.implementations;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.shared.computils.widgets.LightOkCancelPanel;
import com.mathworks.toolbox.shared.computils.widgets.OkCancelPanel;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.GUI.widgets.filemetadata.editor.LabelDataEditor;
import com.mathworks.toolbox.slproject.project.metadata.label.FileLabel;
import com.mathworks.toolbox.slproject.project.metadata.label.data.LabelDataHandler;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

public class ConfirmingLabelDataEditor<T> implements LabelDataEditor<T> {

    protected final JPanel fMainPanel;
    protected final JTextComponent fEditComponent;
    private final OkCancelPanel fOkCancelPanel;
    private final LabelDataHandler<T> fLabelDataHandler;
    private final FileLabel fFileLabel;

    /**
     * The value most recently given to setDataToEdit, which Cancel returns to; Apply does not
     * change it.
     */
    private volatile T fLastGoodValue;

    public ConfirmingLabelDataEditor(final FileLabel label, final JTextComponent component,
                                     final LabelDataHandler<T> handler) {
        fFileLabel = label;
        fEditComponent = component;
        fEditComponent.setBorder(null);
        fLabelDataHandler = handler;

        fMainPanel = new MJPanel();
        fMainPanel.setOpaque(true);

        fOkCancelPanel = new LightOkCancelPanel(
            new ApplyAction(),
            new CancelAction(),
            SlProjectResources.getString("label.data.edit.string.apply")
        );
        // Controls start hidden and appear only once the document changes.
        hideControls();

        // Any insert, removal or attribute change shows the controls, including changes made by
        // setText.
        fEditComponent.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(final DocumentEvent documentEvent) {
                showControls();
            }

            @Override
            public void removeUpdate(final DocumentEvent documentEvent) {
                showControls();
            }

            @Override
            public void changedUpdate(final DocumentEvent documentEvent) {
                showControls();
            }
        });

        // layout is overridable and runs here, at the end of this constructor.
        layout();
    }

    protected void layout() {
        fMainPanel.setLayout(new BorderLayout());
        fMainPanel.add(fEditComponent, BorderLayout.CENTER);
        fMainPanel.add(fOkCancelPanel.getComponent(), BorderLayout.SOUTH);
    }

    protected void hideControls() {
        fOkCancelPanel.getComponent().setVisible(false);
        fMainPanel.revalidate();
        fMainPanel.repaint();
    }

    private void showControls() {
        fOkCancelPanel.getComponent().setVisible(true);
        fMainPanel.revalidate();
        fMainPanel.repaint();
    }

    @Override
    public Component getComponent() {
        return fMainPanel;
    }

    @Override
    public void setDataToEdit(final T data) {
        fLastGoodValue = data;
        fEditComponent.setText(fLabelDataHandler.display(data));
        // setText fires document events that show the controls, so they are hidden again here;
        // otherwise loading a value would look like an unsaved edit.
        hideControls();
        fEditComponent.updateUI();
    }

    /*
     * Actions
     */

    private class ApplyAction implements Runnable {
        @Override
        public void run() {
            // Controls are hidden at once on the event thread; conversion and the store happen
            // later on the project executor, and a ProjectException from either is shown against
            // the main panel.
            hideControls();
            ProjectExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        fFileLabel.setData(fLabelDataHandler.convertFromString(fEditComponent.getText()));
                    } catch (ProjectException e) {
                        ProjectExceptionHandler.handle(e, fMainPanel);
                    }
                }
            });
        }
    }

    private class CancelAction implements Runnable {
        @Override
        public void run() {
            // setDataToEdit resets the text to the last value and already hides the controls.
            setDataToEdit(fLastGoodValue);
            hideControls();
        }
    }

}
