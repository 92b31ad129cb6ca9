/*
 * Shows text in a read-only, transparent text area that acts as a label, and lets the text be
 * replaced later from any thread.
 */
package com.mathworks.toolbox.slproject.project.GUI.widgets.cmcustomizations;

import com.mathworks.cmlink.api.customization.CMLabel;
import com.mathworks.mwswing.MJTextArea;
import com.mathworks.widgets.ComponentBuilder;

import javax.swing.JComponent;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public class ProjectCMLabelWidget implements CMLabel, ComponentBuilder {
    private final JTextArea fLabel;

    ProjectCMLabelWidget(String text) {
        fLabel = new MJTextArea(text);
        fLabel.setEditable(false);
        fLabel.setOpaque(false);
    }

    public JComponent getComponent() {
        return fLabel;
    }

    /**
     * The new text is applied on the event thread through invokeLater, so it appears only after
     * this method has returned.
     */
    public void changeText(final String text) {
        SwingUtilities.invokeLater(
            new Runnable() {
                public void run() {
                    fLabel.setText(text);
                }
            }
        );
    }
}
