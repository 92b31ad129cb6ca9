package com.mathworks.project.impl.settingsui;

import com.mathworks.project.impl.model.Param;
import com.mathworks.project.impl.model.Project;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/* Stand-in for the host's deployment project framework (FileOrDirWidget): the path field of a file or folder
 * setting, with a button that browses for it; a relative path is taken from the project's folder. */
public class FileOrDirWidget extends AbstractParamWidget<File> {
    private final JTextField fField = new JTextField(30);
    private final JPanel fPanel = new JPanel(new BorderLayout());
    private final Project fProject;

    public FileOrDirWidget(Param param, Project project, boolean directory) {
        fProject = project;
        if (param != null) {
            fField.setName(param.getKey());
        }
        JButton browse = new JButton("...");
        browse.addActionListener(e -> {
            JFileChooser chooser = new JFileChooser(getData());
            chooser.setFileSelectionMode(directory ? JFileChooser.DIRECTORIES_ONLY : JFileChooser.FILES_ONLY);
            if (chooser.showOpenDialog(fPanel) == JFileChooser.APPROVE_OPTION) {
                setData(chooser.getSelectedFile());
            }
        });
        fField.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                fireListeners();
            }

            public void removeUpdate(DocumentEvent e) {
                fireListeners();
            }

            public void changedUpdate(DocumentEvent e) {
            }
        });
        fPanel.add(fField, BorderLayout.CENTER);
        fPanel.add(browse, BorderLayout.EAST);
    }

    public JTextField getField() {
        return fField;
    }

    public void setData(File data) {
        fField.setText(data == null ? "" : data.getPath());
    }

    /** The path in the field, against the project's folder where it is relative; null where the field is empty. */
    public File getData() {
        String text = fField.getText().trim();
        if (text.isEmpty()) {
            return null;
        }
        File file = new File(text);
        if (!file.isAbsolute() && fProject != null && fProject.getFile() != null) {
            file = new File(fProject.getFile().getParentFile(), text);
        }
        return file;
    }

    public Component getComponent() {
        return fPanel;
    }
}
