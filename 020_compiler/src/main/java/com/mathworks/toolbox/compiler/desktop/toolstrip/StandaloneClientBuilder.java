/*
 * Builds the stand-alone client's toolstrip: a fresh list of editable sections (file, target type,
 * main file, runtime) in that order, and a standalone authoring panel tied to the given client.
 */
package com.mathworks.toolbox.compiler.desktop.toolstrip;

import com.mathworks.deployment.desktop.toolstrip.ProjectToolstripSection;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.toolbox.compiler.desktop.DeploytoolAuthoringPanel;
import com.mathworks.toolbox.compiler.desktop.DeploytoolToolstripClient;
import com.mathworks.toolbox.compiler.desktop.StandaloneAuthoringPanel;

import java.util.ArrayList;
import java.util.List;

/**
 * A builder for the stand-alone Deploytool client.
 */
public class StandaloneClientBuilder extends AbstractDeploytoolClientBuilder {

    @Override
    public List<ProjectToolstripSection> createEditableSections(final DeploytoolToolstripClient client,
                                                                final Configuration config) {
        final List<ProjectToolstripSection> sections = new ArrayList<ProjectToolstripSection>();
        sections.add(createDeploytoolFileSection(client));
        // The target section falls back to the default target list when the configured target type
        // is empty or isn't a registered subtarget.
        sections.add(new TargetToolstripSection(client, config));
        sections.add(new MainFileToolstripSection(client, config));
        // The runtime section reads the web and packaged runtime params and the package and
        // resources file sets from config, and re-estimates sizes whenever those file sets change.
        sections.add(new RuntimeToolstripSection(client, config));
        return sections;
    }

    @Override
    public DeploytoolAuthoringPanel createAuthoringPanel(final DeploytoolToolstripClient client) {
        return new StandaloneAuthoringPanel(client);
    }
}
