package com.mathworks.toolbox.compiler.desktop.toolstrip;

import com.mathworks.deployment.desktop.toolstrip.ProjectToolstripSection;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.toolbox.compiler.desktop.DeploytoolAuthoringPanel;
import com.mathworks.toolbox.compiler.desktop.DeploytoolToolstripClient;

import java.util.List;

/**
 * Interface for all building of the different target-specific views, interaction, and content.
 */


public interface DeploytoolClientBuilder {
    /**
     * Create the configuration sections for this target.
     *
     * @param client the compiler client
     * @param config the configuration
     * @return the configuration section on the left side of the toolstrip
     */
    public List<ProjectToolstripSection> createEditableSections(DeploytoolToolstripClient client, Configuration config);

    
    /**
     * Create the settings section for this target.
     *
     * @param client the compiler client
     * @param config the configuration
     * @return the settings section on the right side of the toolstrip
     */
    public SettingsToolstripSection createSettingsSection(DeploytoolToolstripClient client, Configuration config);

    
    /**
     * Create the package section for this target
     *
     * @param client the compiler client
     * @return the package section on the right side of the toolstrip
     */
    public PackageToolstripSection createPackageSection(DeploytoolToolstripClient client);

    /**
     * Create a set of tools that are provided by default. Can be null
     * @param client the compiler client
     */
    public List<ProjectToolstripSection> createToolsSection(DeploytoolToolstripClient client);

    
    /**
     * Create the editor view for this target.
     *
     * @param client the compiler client
     * @return the editor view in the middle of the the window
     */
    public DeploytoolAuthoringPanel createAuthoringPanel(DeploytoolToolstripClient client);
    
    
    /**
     * A list of testing tools need to be provided by the builder for the particular target.
     * If null is returned, there is no "Tests" tab in the toolset.
     * @return the test tab builders, or null
     */
    public List<TestTabBuilder> getTestToolBuilders();

}
