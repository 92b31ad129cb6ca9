package com.mathworks.toolbox.compiler.desktop.toolstrip;

import com.mathworks.project.impl.model.Configuration;
import com.mathworks.toolbox.compiler.desktop.DeploymentTestPanel;
import com.mathworks.toolbox.compiler.desktop.DeploytoolToolstripClient;

import javax.swing.Icon;

/**
 * An interface for constructing a testing tab from the toolstrip for a particular deploytool client type.
 */
public interface TestTabBuilder {

    /** 
     * Get the label that will be allocated to this tab.
     * 
     * @return A string label which will show above this tab in the toolstrip.
     */
    public String getToolLabel();

    /**
     * Get the name identified for this tab.
     * 
     * @return A string name for recording this tab in the toolstrip.
     */
    public String getToolButtonName();

    /**
     * Get the icon that will be allocated to this tab.
     * 
     * @return An icon which will be displayed by the Run button.
     */
    public Icon getToolIcon();

    /**
     * Get the tooltip to display on the Run button
     * 
     * @return The tooltip on the Run button of this tab
     */
    public String getToolButtonTooltip();

    /**
     * Get the name of this test tab builder.
     * 
     * @return The name of this test tab builder
     */
    public String getName();

    /**
     * Constructs the main testing pane, which contains the wired version of the 
     * application for a particular deploytool target.
     * 
     * @return the test panel component for the deploytool figure or null if no test panel is to be built.
     */
    public DeploymentTestPanel createDeploymentTestPanel();

    /**
     * Constructs the configuration section for testing toolstrip.
     * 
     * @return testing configuration section, or null if no testing tab section is to be built.
     */
    public TestToolstripSection createTestConfigurationSectionAndCreateController(DeploytoolToolstripClient client, Configuration config);

    /**
     * Constructs the run section for the testing tab.
     * @return run section, or null if no run section is to be built.
     */
    public TestToolstripSection createRunTestSection(DeploytoolToolstripClient client);

    /**
     * Constructs the section for closing the testing tab.
     * 
     * @return A Close section for use with the testing tab or null if no Close section is to be built.
     */
    public TestToolstripSection createCloseSection(DeploytoolToolstripClient client);
}
