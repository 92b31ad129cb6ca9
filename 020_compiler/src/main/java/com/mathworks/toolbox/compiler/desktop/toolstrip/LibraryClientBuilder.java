/*
 * Assembles the toolstrip for library targets: four editable sections, namely the shared file
 * section, the target, the exported functions and the runtime, plus a LibraryAuthoringPanel.
 */
package com.mathworks.toolbox.compiler.desktop.toolstrip;

import com.mathworks.deployment.desktop.toolstrip.ProjectToolstripSection;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.toolbox.compiler.desktop.DeploytoolAuthoringPanel;
import com.mathworks.toolbox.compiler.desktop.DeploytoolToolstripClient;
import com.mathworks.toolbox.compiler.desktop.LibraryAuthoringPanel;

import java.util.ArrayList;
import java.util.List;

public class LibraryClientBuilder extends AbstractDeploytoolClientBuilder {

    @Override
    public List<ProjectToolstripSection> createEditableSections(DeploytoolToolstripClient toolstripClient, Configuration config) {
        final List<ProjectToolstripSection> sections = new ArrayList<ProjectToolstripSection>();

        sections.add(createDeploytoolFileSection(toolstripClient));
        sections.add(new TargetToolstripSection(toolstripClient, config));
        sections.add(new ExportedFunctionsToolstripSection(toolstripClient, config));
        sections.add(new RuntimeToolstripSection(toolstripClient, config));

        return sections;
    }

    @Override
    public DeploytoolAuthoringPanel createAuthoringPanel(DeploytoolToolstripClient toolstripClient) {
        return new LibraryAuthoringPanel(toolstripClient);
    }
}
