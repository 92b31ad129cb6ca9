/*
 * Shows the model's selectable files in a scrolling single-selection list and passes each non-null
 * selection to the shared FileSelectionModel, which notifies its listeners. The list is filled
 * only once, during construction.
 */
package com.mathworks.toolbox.shared.computils.widgets.fileselection;

import com.mathworks.mwswing.MJList;
import com.mathworks.mwswing.MJScrollPane;

import java.io.File;
import java.util.Collection;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class FileSelectorWidget {

    private final DefaultListModel<File> fFileListModel;
    private final MJList fFileList;
    private final JComponent fParentPanel;
    private final FileSelectionModel fFileSelectionModel;

    public FileSelectorWidget(FileSelectionModel fileSelectionModel) {
        fFileSelectionModel = fileSelectionModel;
        fFileListModel = new DefaultListModel<File>();
        fFileList = new MJList(fFileListModel);
        fFileList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        fFileList.setName("fileList");
        fParentPanel = new MJScrollPane(fFileList);
        // Added before setFiles runs, so preselecting a single file already reaches the model's
        // listeners.
        fFileList.addListSelectionListener(new ListSelectionListener() {

            @Override
            public void valueChanged(ListSelectionEvent listSelectionEvent) {
                File fileName = (File) fFileList.getSelectedValue();
                // The selected value is null while nothing is selected, and such events are not
                // forwarded.
                if (fileName != null) {
                    fFileSelectionModel.select(fileName);
                }
            }
        });
        setFiles();
    }

    /**
     * Changing the index fires the listener above, so the model is notified before the file at row
     * is returned.
     */
    public File select(int row) {
        fFileList.setSelectedIndex(row);
        return fFileListModel.get(row);
    }

    public JComponent getComponent() {
        return fParentPanel;
    }

    private void setFiles() {
        Collection<File> fileNames = fFileSelectionModel.getSelectableFiles();
        fFileListModel.removeAllElements();
        for (File fileName : fileNames) {
            fFileListModel.addElement(fileName);
        }
        // A lone file is selected at once, which notifies the model without any user action.
        if (fileNames.size() == 1) {
            fFileList.setSelectedIndex(0);
        }
    }
}
