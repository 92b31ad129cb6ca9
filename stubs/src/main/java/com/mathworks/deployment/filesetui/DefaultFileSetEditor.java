package com.mathworks.deployment.filesetui;

import com.mathworks.deployment.model.FilesetChangedEvent;
import com.mathworks.project.impl.FileChooser;
import com.mathworks.project.impl.model.FileSetFilter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/* Stand-in for the host's deployment framework (not in any part): the list of a file set's files, with buttons
 * that add files (through a file chooser) and remove the chosen ones. */
public class DefaultFileSetEditor implements UIFilesetChangeListener {
    private final UIFileset fFileSet;
    private final FileSetFilter fFilter;
    private final DefaultListModel<File> fModel = new DefaultListModel<File>();
    private final JList<File> fList = new JList<File>(fModel);
    private final JPanel fPanel = new JPanel(new BorderLayout());
    private boolean fDisposed;

    public DefaultFileSetEditor(UIFileset fileSet, FileSetFilter filter) {
        fFileSet = fileSet;
        fFilter = filter;
        fList.setName("fileset.editor.list");
        JButton add = new JButton("+");
        add.setName("fileset.editor.add");
        add.addActionListener(e -> addFromChooser());
        JButton remove = new JButton("-");
        remove.setName("fileset.editor.remove");
        remove.addActionListener(e -> fFileSet.remove(fList.getSelectedValuesList()));
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEADING));
        buttons.add(add);
        buttons.add(remove);
        fPanel.add(new JScrollPane(fList), BorderLayout.CENTER);
        fPanel.add(buttons, BorderLayout.SOUTH);
        fFileSet.addUIFilesetChangeListener(this);
        refreshUI();
    }

    private void addFromChooser() {
        FileChooser chooser = FileChooser.create(fPanel, fFileSet.getDefinition() == null ? ""
                : fFileSet.getDefinition().getName(), new File(System.getProperty("user.dir")), false, fFilter);
        chooser.setMultiSelectionEnabled(true);
        File[] files = chooser.showOpenDialog();
        if (files != null) {
            Set<File> chosen = new LinkedHashSet<File>();
            for (File file : files) {
                chosen.add(file);
            }
            fFileSet.addUserInput(chosen);
        }
    }

    public Component getComponent() {
        return fPanel;
    }

    public void updateUIWithCurrentData(FilesetChangedEvent event) {
        if (!fDisposed) {
            refreshUI();
        }
    }

    /** Shows the file set's files as they are now. */
    public void refreshUI() {
        fModel.clear();
        for (File file : fFileSet.getFiles()) {
            fModel.addElement(file);
        }
    }

    /** Makes the given files the set's files. */
    public void setData(Set<File> files) {
        Set<File> old = new LinkedHashSet<File>(fFileSet.getFiles());
        old.removeAll(files);
        fFileSet.remove(old);
        fFileSet.addUserInput(files);
    }

    public Set<File> getData() {
        return fFileSet.getFiles();
    }

    public void setToolTip(String toolTip) {
        fList.setToolTipText(toolTip);
    }

    /** Stops showing the set's changes. */
    public void dispose() {
        fDisposed = true;
        fModel.clear();
    }
}
