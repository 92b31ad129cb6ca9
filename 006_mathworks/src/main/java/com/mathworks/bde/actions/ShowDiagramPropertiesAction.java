package com.mathworks.bde.actions;

import com.mathworks.bde.components.DiagramAppearancePanel;
import com.mathworks.bde.components.DiagramView;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/** Opens the appearance of the view's diagram in a dialog; the panel stops listening when it closes. */
public class ShowDiagramPropertiesAction extends BDEAbstractAction {
    private final DiagramView view;

    public ShowDiagramPropertiesAction(DiagramView view) {
        super("Diagram Properties...", view.getAppContext());
        this.view = view;
    }

    public void actionPerformed(ActionEvent e) {
        final DiagramAppearancePanel panel = new DiagramAppearancePanel(view);
        final JDialog dialog = new JDialog(SwingUtilities.getWindowAncestor(view), "Diagram Properties");
        dialog.getContentPane().add(panel, BorderLayout.CENTER);
        dialog.addWindowListener(new WindowAdapter() {
            public void windowClosed(WindowEvent evt) {
                panel.cleanup();
            }
        });
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        dialog.pack();
        dialog.setLocationRelativeTo(view);
        dialog.setVisible(true);
    }
}
