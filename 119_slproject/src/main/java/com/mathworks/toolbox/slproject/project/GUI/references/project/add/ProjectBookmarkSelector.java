/*
 * Adapts the general file selector for choosing a project: the browse button gets a localized
 * label, the path field is read-only and see-through, and the file chooser gains a filter for
 * project files, so the location can only be set through the chooser.
 */
package com.mathworks.toolbox.slproject.project.GUI.references.project.add;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.toolbox.shared.computils.file.widgets.FileSelector;
import com.mathworks.toolbox.slproject.project.filemanagement.filters.ProjectFileExtensionFilter;
import com.mathworks.toolbox.slproject.resources.SlProjectResources;

import java.awt.Component;
import java.awt.event.ActionListener;

import javax.swing.JTextField;

public class ProjectBookmarkSelector extends FileSelector {
    public ProjectBookmarkSelector(Component parent) { super(parent); }

    /**
     * Sets only the button text; it is not marked as an override.
     */
    protected void configure(MJButton button) {
        button.setText(SlProjectResources.getString("ui.button.browse")); // NON-NLS: Resource path
    }

    @Override
    protected void configure(JTextField projectLocation) {
        super.configure(projectLocation);
        // Read-only, so a location can only come from the chooser, and the selector's listener is
        // the one place that records it.
        projectLocation.setEditable(false);
        projectLocation.setOpaque(false);
    }

    @Override
    protected void configure(MJFileChooserPerPlatform chooser) {
        super.configure(chooser);
        // The filter is added alongside the chooser's existing filters rather than replacing them.
        chooser.addChoosableFileFilter(new ProjectFileExtensionFilter());
    }

    @Override
    public void addActionListener(ActionListener listener) {
        super.addActionListener(listener);
    }
}
