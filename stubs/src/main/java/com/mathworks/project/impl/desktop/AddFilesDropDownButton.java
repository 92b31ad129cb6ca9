package com.mathworks.project.impl.desktop;

import com.mathworks.project.impl.model.FileSetInstance;
import com.mathworks.project.impl.model.Project;
import com.mathworks.toolstrip.components.TSButton;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Collection;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Stand-in for the host's deployment project framework (AddFilesDropDownButton): a toolstrip
 * button whose menu lists the file sets of the client's project; choosing one lets the user pick
 * files and adds them to that set. Called members only.
 */
public class AddFilesDropDownButton {
    private final ProjectClient fClient;
    private final TSButton fButton;

    public AddFilesDropDownButton(ProjectClient client) {
        fClient = client;
        fButton = new TSButton("Add Files");
        fButton.setName("addFilesButton");
        fButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                createMenu().show(fButton, 0, fButton.getHeight());
            }
        });
    }

    public AddFilesDropDownButton() {
        this(null);
    }

    public JComponent getComponent() {
        return fButton;
    }

    private JPopupMenu createMenu() {
        JPopupMenu menu = new JPopupMenu();
        final Project project = fClient != null ? fClient.getProject() : null;
        Collection<String> keys = project != null ? project.getConfiguration().<Collection<String>>getFileSetKeys() : null;
        if (keys == null) {
            return menu;
        }
        for (final String key : keys) {
            JMenuItem item = new JMenuItem(key);
            item.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    JFileChooser chooser = new JFileChooser(project.getFile().getParentFile());
                    chooser.setMultiSelectionEnabled(true);
                    if (chooser.showOpenDialog(fButton) == JFileChooser.APPROVE_OPTION) {
                        FileSetInstance fileSet = project.getConfiguration().getFileSet(key);
                        for (File file : chooser.getSelectedFiles()) {
                            fileSet.add(file);
                        }
                    }
                }
            });
            menu.add(item);
        }
        return menu;
    }
}
