package com.mathworks.deployment.desktop.toolstrip;

import com.mathworks.project.impl.BuiltInResources;
import com.mathworks.project.impl.desktop.ProjectClient;
import com.mathworks.toolstrip.components.TSButton;
import com.mathworks.toolstrip.sections.FlowToolstripSection;

import javax.swing.event.ChangeListener;

/* Stand-in for the host's deployment framework (not in any part): the File section of a project tool's toolstrip,
 * holding the tool's New button; it has nothing of the project to package. */
public class FileToolstripSection extends FlowToolstripSection implements ProjectToolstripSection {
    private final TSButton fNewButton;

    public FileToolstripSection(ProjectClient client, String name, TSButton newButton) {
        super(name, BuiltInResources.getString("toolstrip.file"));
        fNewButton = newButton;
        add(newButton);
    }

    public boolean readyForPackage() {
        return true;
    }

    public void addChangeListener(ChangeListener listener) {
    }

    public void enableAction(boolean enable) {
        fNewButton.setEnabled(enable);
    }

    public void dispose() {
    }
}
