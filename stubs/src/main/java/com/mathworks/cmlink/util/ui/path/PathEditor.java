package com.mathworks.cmlink.util.ui.path;

import com.mathworks.cmlink.util.history.RepositoryPathHistoryProvider;
import com.mathworks.cmlink.util.path.RepositoryPathModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

/*
 * Stand-in for the host's source-control link library (not in any part): an editable field for a
 * repository path, kept in step with a path model, that offers the paths used before with the
 * source-control system named by its key.
 */
public class PathEditor {

    private final RepositoryPathModel fModel;
    private final JComboBox<String> fComboBox = new JComboBox<>();
    private final JTextComponent fText;
    private boolean fUpdating;

    public PathEditor(RepositoryPathModel model, String key) {
        fModel = model;
        fComboBox.setEditable(true);
        fComboBox.setName("repositoryPathEditor");
        fText = (JTextComponent) fComboBox.getEditor().getEditorComponent();
        setKey(key);
        fText.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) { toModel(); }
            public void removeUpdate(DocumentEvent e) { toModel(); }
            public void changedUpdate(DocumentEvent e) { toModel(); }
        });
        fComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) { toModel(); }
        });
        model.addListener((newPath, newValue) -> {
            if (!fUpdating && !newPath.equals(fText.getText())) {
                fText.setText(newPath);
            }
        });
    }

    private void toModel() {
        fUpdating = true;
        try {
            fModel.setPath(fText.getText());
        } finally {
            fUpdating = false;
        }
    }

    public void setKey(String key) {
        String text = fText.getText();
        fComboBox.setModel(new DefaultComboBoxModel<>(
                RepositoryPathHistoryProvider.getInstance().getHistory(key).getPaths().toArray(new String[0])));
        fText.setText(text);
    }

    public void setEnabled(boolean enabled) {
        fComboBox.setEnabled(enabled);
    }

    public JComponent getComponent() {
        return fComboBox;
    }
}
