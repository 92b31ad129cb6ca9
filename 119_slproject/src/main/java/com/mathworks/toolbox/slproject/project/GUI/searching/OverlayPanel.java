/*
 * Starts a project search for the given text from outside the UI: it finds the project UI of the
 * first project root, wraps the text in a search action and fires that action later on the Swing
 * event thread.
 */
package com.mathworks.toolbox.slproject.project.GUI.searching;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.GUI.canvas.actions.SearchAction;
import com.mathworks.toolbox.slproject.project.GUI.projectui.ProjectUI;
import com.mathworks.toolbox.slproject.project.controlset.store.implementations.SingletonProjectStore;

import java.awt.event.ActionEvent;

import javax.swing.SwingUtilities;

public class OverlayPanel {
    private OverlayPanel() {}

    public static void open(String searchText) throws ProjectException {
        final ProjectUI projectUI = ProjectUI.findProjectUI(SingletonProjectStore.getFirstRoot().getProjectControlSet());
        final SearchAction searchAction = new SearchAction(projectUI, searchText);
        // The event carries nothing from the caller; its source, id and command are fixed values.
        final ActionEvent e = new ActionEvent(new Object(), 0, "string");

        // Lookup and action creation run on the calling thread, so their ProjectException reaches
        // the caller; only the action itself is deferred.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                searchAction.actionPerformed(e);
            }
        });
    }
}
