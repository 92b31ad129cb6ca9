package com.mathworks.toolbox.compiler;

import com.mathworks.deployment.desktop.FileAnalysisServiceClient;
import com.mathworks.project.impl.model.Project;
import com.mathworks.project.impl.model.ProjectManager;
import com.mathworks.toolbox.compiler.plugin.HadoopConfigFileWriter;
import com.mathworks.util.ReturnRunnable;

import java.awt.Component;
import java.awt.event.ActionEvent;

/**
 * HadoopPackageAction extends EZDeployPackageAction to provide
 * special handling for packaging Hadoop targets
 * 
 */
public class HadoopPackageAction extends EZDeployPackageAction {

    public HadoopPackageAction(final FileAnalysisServiceClient client,
                               final ReturnRunnable<Component> parentProvider) {
        super(client, parentProvider);
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        final Project project = getClient().getProject();
        
        if (project == null) {
            return;
        }
      
        // The Hadoop config file is written from the configuration, so pending edits must be saved
        // first.
        ProjectManager.waitForSave(project);
        
        // Hadoop targets have special handling to ensure that the
        // HadoopConfigFile is up to date before packaging occurs
        HadoopConfigFileWriter.forceUpdate(project.getConfiguration());
        
        // The superclass validates settings only after this point, so the config file is rewritten
        // even if packaging then stops on invalid settings.
        super.actionPerformed(e);
    }
}
