/*
 * Test tab whose configuration, run and close sections all come from a TestTabBuilder.
 * initializeToolstrip creates and adds the three sections in that order. It must run before
 * setTestingMode or dispose, because both pass the call on to each section through these fields.
 * dispose then disposes the tab itself.
 */
package com.mathworks.toolbox.compiler.desktop.toolstrip;

import com.mathworks.mwswing.MJUtilities;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.toolbox.compiler.CompilerResourceUtils;
import com.mathworks.toolbox.compiler.desktop.DeploytoolToolstripClient;

/**
 * Tab for testing a deployed configuration.
 * 
 * Defers to the test tab builder to set up the configuration,
 * run and close sections.
 */
public class DeploymentTestTab extends DeploytoolTestTab {

    private DeploytoolToolstripClient fClient;
    private TestToolstripSection fConfigSection;
    private TestToolstripSection fRunSection;
    private TestToolstripSection fCloseSection;
    
    public DeploymentTestTab(final String id, final DeploytoolToolstripClient dClient){
        super(id, MJUtilities.exciseMnemonic(CompilerResourceUtils.getString("toolstrip.test")));
        fClient = dClient;
    }
    
    public void initializeToolstrip(TestTabBuilder tBuilder, final Configuration config){
        // The configuration section is created and added first, so it sits leftmost; the run and
        // close sections follow in tab order.
        fConfigSection = tBuilder.createTestConfigurationSectionAndCreateController(fClient, config);
        getModel().add(fConfigSection);

        fRunSection = tBuilder.createRunTestSection(fClient);
        getModel().add(fRunSection);

        fCloseSection = tBuilder.createCloseSection(fClient);
        getModel().add(fCloseSection);

    }

    
    @Override
    public void setTestingMode(final boolean mode){
        // Each section decides for itself what the mode means; CloseTestTabSection ignores it.
        fConfigSection.setTestingMode(mode);
        fRunSection.setTestingMode(mode);
        fCloseSection.setTestingMode(mode);
    }

    @Override
    public void dispose(){
        // The sections are disposed in creation order before the tab itself.
        fConfigSection.dispose();
        fRunSection.dispose();
        fCloseSection.dispose();
        super.dispose();
    }


}
