/*
 * Creates and opens project configurations for the app packaging target, identified by the key
 * target.mlapps. New configurations get their app name parameter seeded from the configuration
 * name, and auto-save is installed only on request. The validate helpers also run the target's
 * project-open code.
 */
package com.mathworks.toolbox.apps.services;

import com.mathworks.deployment.services.ProjectConfigurationFactory;
import com.mathworks.project.api.InvalidFormatException;
import com.mathworks.project.api.InvalidProjectException;
import com.mathworks.project.api.UnavailableTargetException;
import com.mathworks.project.impl.model.Configuration;
import com.mathworks.project.impl.model.ProjectManager;
import com.mathworks.project.impl.model.Target;
import com.mathworks.project.impl.plugin.PluginManager;

import java.io.File;

public class AppsProjectConfigurationFactory extends ProjectConfigurationFactory {
    public AppsProjectConfigurationFactory() {
    }

    public static Configuration createAppsProject(String fileLoc) {
        return createConfiguration(fileLoc, "target.mlapps");
    }

    public static Configuration openProject(String location)
            throws InvalidFormatException, UnavailableTargetException, InvalidProjectException {
        return openProject(location, "target.mlapps");
    }

    private static Configuration createConfiguration(String fileLoc, String targetKey) {
        return createConfiguration(fileLoc, targetKey, false);
    }

    /**
     * The project file is created at fileLoc with the target looked up by key. param.appname
     * starts equal to the configuration name, so it has a value from the start.
     */
    private static Configuration createConfiguration(String fileLoc, String targetKey, boolean bAutoSave) {
        File projFile = new File(fileLoc);
        Configuration config = ProjectManager.create(projFile, PluginManager.getTarget(targetKey)).getConfiguration();
        config.setParamAsString("param.appname", config.getName());
        
        if (bAutoSave) {
        	ProjectManager.installAutoSave(config.getProject());
        }
        
        return config;
    }

    /**
     * The target check always compares with target.mlapps, whatever targetKey is; targetKey only
     * chooses whose project-open code runs. When the check fails the method returns false without
     * running that code or installing auto-save.
     */
    public static boolean validateProjectTarget(Configuration configuration, String targetKey, boolean bAutoSave) {
        if (!configuration.getTargetKey().equals("target.mlapps")) {
            return false;
        }

        Target target = PluginManager.getTarget(targetKey);
        if (target.getProjectOpenCode() != null)
            target.getProjectOpenCode().evaluate(configuration.getProject(), true);
        
        if (bAutoSave) {
        	ProjectManager.installAutoSave(configuration.getProject());
        }
        
        return true;
    }
    
    /**
     * Opens with the app target and then validates. The boolean from validateProjectTarget is not
     * inspected, so the configuration is returned either way.
     */
    public static Configuration openAndValidateConfiguration(String location, String targetKey, 
    		boolean bAutoSave) throws UnavailableTargetException, 
            InvalidFormatException, InvalidProjectException {
    	Configuration configuration = openProject(location);
    	validateProjectTarget(configuration, targetKey, bAutoSave);
    	return configuration;
    }
}
