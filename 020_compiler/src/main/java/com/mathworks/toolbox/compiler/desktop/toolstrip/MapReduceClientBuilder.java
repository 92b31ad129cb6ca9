/*
 * Assembles the toolstrip for map-reduce targets: the file section, map file, reduce file,
 * datastore file and output types, in that order. It also supplies a package section that runs a
 * HadoopPackageAction and a MapReduceAuthoringPanel.
 */
package com.mathworks.toolbox.compiler.desktop.toolstrip;

import com.mathworks.deployment.desktop.toolstrip.ProjectToolstripSection;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.toolbox.compiler.HadoopPackageAction;
import com.mathworks.toolbox.compiler.desktop.DeploytoolAuthoringPanel;
import com.mathworks.toolbox.compiler.desktop.DeploytoolToolstripClient;
import com.mathworks.toolbox.compiler.desktop.MapReduceAuthoringPanel;

import java.util.ArrayList;
import java.util.List;

public class MapReduceClientBuilder extends AbstractDeploytoolClientBuilder {

    @Override
    public List<ProjectToolstripSection> createEditableSections(DeploytoolToolstripClient toolstripClient, Configuration config) {
        final List<ProjectToolstripSection> sections = new ArrayList<ProjectToolstripSection>();

        // The shared file section is always first, followed by the mapper and reducer sections,
        // which each hold one file.
        sections.add(createDeploytoolFileSection(toolstripClient));

        sections.add(new MapFileToolstripSection(toolstripClient, config));

        sections.add(new ReduceFileToolstripSection(toolstripClient, config));

        sections.add(new DatastoreFileToolstripSection(toolstripClient, config));

        sections.add(new OutputTypesToolstripSection(toolstripClient, config));

        return sections;
    }

    @Override
    public PackageToolstripSection createPackageSection(DeploytoolToolstripClient toolstripClient) {
        // Replaces the inherited package section so that the Package button triggers the Hadoop
        // packaging action, built here with a null second argument.
        return new PackageToolstripSection(toolstripClient, new HadoopPackageAction(toolstripClient, null));
    }

    @Override
    public DeploytoolAuthoringPanel createAuthoringPanel(DeploytoolToolstripClient toolstripClient) {
        return new MapReduceAuthoringPanel(toolstripClient);
    }
}
