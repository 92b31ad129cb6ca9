package com.mathworks.project.impl;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJList;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.project.impl.filesetui.FileSetEditor;
import com.mathworks.project.impl.model.FileSetInstance;
import com.mathworks.project.impl.model.Project;
import com.mathworks.project.impl.model.ProjectSectionDefinition;

import java.awt.BorderLayout;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/** Stand-in for the host's deployment project framework (SectionedProjectTab): a project tab of sections, one a file
 * set of the project's configuration, each listing the set's files as they change. */
public class SectionedProjectTab {
    private final MJPanel fPanel = new MJPanel();
    private final Map<String, SectionEditor> fEditors = new LinkedHashMap<String, SectionEditor>();

    public SectionedProjectTab(Object a0, Object a1, Object a2) {
        this(a0, a1, a2, true);
    }
    public SectionedProjectTab() {
    }
    @SuppressWarnings("unchecked")
    public SectionedProjectTab(Object a0, Object a1, Object a2, boolean a3) {
        fPanel.setLayout(new BoxLayout(fPanel, BoxLayout.Y_AXIS));
        for (ProjectSectionDefinition section : (List<ProjectSectionDefinition>) a2) {
            SectionEditor editor = new SectionEditor(section,
                    ((Project) a1).getConfiguration().getFileSet(section.getFileSetKey()));
            fEditors.put(section.getFileSetKey(), editor);
            fPanel.add(editor.getComponent());
        }
    }
    public void addSectionWithoutHeader(Object a0) { }
    public void dispose() {
        for (SectionEditor editor : fEditors.values()) {
            editor.dispose();
        }
    }
    public javax.swing.JComponent getComponent() { return fPanel; }
    public com.mathworks.project.impl.filesetui.FileSetEditor getFileSetEditor(Object a0) { return fEditors.get(a0); }
    /** Marks the file set's section busy (or not). */
    public void isBusy(String fileSetKey, boolean busy) {
        SectionEditor editor = fEditors.get(fileSetKey);
        if (editor != null) {
            editor.fList.setEnabled(!busy);
        }
    }

    /** A section: its file set's name over the list of its files. */
    private static final class SectionEditor extends FileSetEditor {
        private final MJPanel fSection = new MJPanel(new BorderLayout());
        private final DefaultListModel<File> fModel = new DefaultListModel<File>();
        private final MJList fList = new MJList(fModel);
        private final PropertyChangeListener fListener = e -> SwingUtilities.invokeLater(this::refresh);

        SectionEditor(ProjectSectionDefinition section, FileSetInstance fileSet) {
            setFileSet(fileSet);
            String title = BuiltInResources.getString(section.getKey());
            fSection.add(new MJLabel(title == null ? section.getKey() : title), BorderLayout.NORTH);
            fList.setName(section.getFileSetKey());
            fSection.add(fList, BorderLayout.CENTER);
            fileSet.addPropertyChangeListener(fListener);
            refresh();
        }

        private void refresh() {
            fModel.clear();
            for (File file : getFileSet().getFiles()) {
                fModel.addElement(file);
            }
        }

        @Override
        public JComponent getComponent() {
            return fSection;
        }

        void dispose() {
            getFileSet().removePropertyChangeListener(fListener);
        }
    }
}
