/*
 * Share-dialog panel that picks an export profile and, when the project has references, whether to
 * archive them, then turns those choices into a ProjectExport. The constructor reads the project's
 * references once, and that answer sets both the initial state of the ArchiveReferencesFilter and
 * whether the checkbox is visible. The checkbox writes straight into that same filter.
 * createProjectExport adds the filter, followed by the filters generated from the selected
 * profile. Construction is marked for the event thread, while createProjectExport must run off it.
 */
package com.mathworks.toolbox.slproject.project.GUI.canvas.export;

import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.shared.computils.confinement.ThreadCheck;
import com.mathworks.toolbox.shared.computils.confinement.predicates.NotEDT;
import com.mathworks.toolbox.shared.computils.confinement.predicates.OnlyEDT;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.archiving.ProjectExport;
import com.mathworks.toolbox.slproject.project.archiving.exportfilters.ArchiveReferencesFilter;
import com.mathworks.toolbox.slproject.project.archiving.exportfilters.factory.ExportFilterSetGenerator;
import com.mathworks.toolbox.slproject.project.sharing.api.r15a.ShareExtension;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class ExportProfileComponent implements ShareProjectComponentHandler.Component {

    /**
     * Supplies the profile choice and its own widget; the selected profile is read only when an
     * export is created.
     */
    private final ExportProfileSelector fExportProfileSelector;
    private final JCheckBox fArchiveReferencesSelector;

    /**
     * One filter instance is updated by the checkbox and added to every export this panel creates,
     * so each export shares its current state.
     */
    private final ArchiveReferencesFilter fArchiveReferencesFilter;
    private final JLabel fExportProfileLabel;

    private final ProjectManagementSet fProjectSet;
    private final JComponent fComponent;

    @ThreadCheck(access = OnlyEDT.class)
    public ExportProfileComponent(ProjectManagementSet projectSet, ShareExtension.FormManager formManager,
            ShareExtension.Form exportForm) {
        fProjectSet = projectSet;
        // fProjectSet must be assigned before this call because projectHasReferences reads it. The
        // filter must exist before the checkbox, which reads its initial selection from it.
        boolean hasReferences = projectHasReferences();

        fArchiveReferencesFilter = new ArchiveReferencesFilter(hasReferences);
        fArchiveReferencesSelector = createArchiveReferencesCheckbox(hasReferences);
        fExportProfileSelector = new ExportProfileSelector(formManager, fProjectSet, exportForm);
        fExportProfileLabel =
            new MJLabel(SlProjectResources.getString("interface.project.shareComponents.ExportProfile.selected"));
        fComponent = createComponent();
    }

    /**
     * May not be called from the EDT.
     *
     * @return may throw ProjectException if it cannot read the selected export profile.
     */
    @ThreadCheck(access = NotEDT.class)
    public ProjectExport createProjectExport() throws ProjectException {
        // The references filter goes in first, then the profile's filters. A ProjectException from
        // reading the profile propagates, and no export is returned.
        ProjectExport export = new ProjectExport();
        export.addExportFilter(fArchiveReferencesFilter);
        handleSelectedProfile(export);

        return export;
    }

    private boolean projectHasReferences() {
        try {
            // True only when the reference list is non-empty; any exception while reading it falls
            // through to false.
            return !(fProjectSet.getProjectManager().getProjectReferenceManager().getReferences().isEmpty());
        } catch (Exception e) {
            // An unreadable reference list is treated as having no references
            ProjectExceptionHandler.logException(e);
        }
        return false;
    }

    /**
     * The visible flag hides the checkbox for projects without references. Its initial tick
     * follows the filter, not the flag.
     */
    private JCheckBox createArchiveReferencesCheckbox(boolean visible) {
        final JCheckBox checkBox = new MJCheckBox();
        checkBox.setName("ExportProfileComponent.referencesCheckbox");
        checkBox.setText(SlProjectResources
            .getString("interface.project.shareComponents.ExportProfile.includeReferencesCheckbox"));
        checkBox.setSelected(fArchiveReferencesFilter.areReferencesArchived());
        checkBox.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Copies the new tick state into the filter on each click.
                fArchiveReferencesFilter.setArchiveReferences(checkBox.isSelected());
            }
        });
        checkBox.setOpaque(false);
        checkBox.setVisible(visible);
        return checkBox;
    }

    private void handleSelectedProfile(ProjectExport export) throws ProjectException {
        export.addExportFilters(ExportFilterSetGenerator.generateFiltersFrom(fExportProfileSelector.getSelectedProfile()));
    }

    private JComponent createComponent() {
        MJPanel panel = new MJPanel();
        panel.setOpaque(false);

        GroupLayout groupLayout = new GroupLayout(panel);
        panel.setLayout(groupLayout);
        groupLayout.setAutoCreateGaps(true);
        // The label and profile selector share one row, centred vertically, with the checkbox on
        // the row below.
        groupLayout.setHorizontalGroup(
                groupLayout.createParallelGroup()
                        .addGroup(groupLayout.createSequentialGroup()
                                        .addComponent(fExportProfileLabel)
                                        .addComponent(fExportProfileSelector.getComponent())
                        )
                        .addComponent(fArchiveReferencesSelector)
        );
        groupLayout.setVerticalGroup(
                groupLayout.createSequentialGroup()
                        .addGroup(groupLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                        .addComponent(fExportProfileLabel)
                                        .addComponent(fExportProfileSelector.getComponent())
                        )
                        .addComponent(fArchiveReferencesSelector)
        );

        return panel;
    }

    @Override
    public JComponent getComponent() {
        return fComponent;
    }

    @Override
    public void setEnabled(boolean enabled) {
        fExportProfileSelector.getComponent().setEnabled(enabled);
        fArchiveReferencesSelector.setEnabled(enabled);
    }

    @Override
    public void dispose() {
    }

}
