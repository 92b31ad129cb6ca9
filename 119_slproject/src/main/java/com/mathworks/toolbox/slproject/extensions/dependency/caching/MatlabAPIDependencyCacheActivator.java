/*
 * Connects the dependency cache setting to the MATLAB API working-folder mechanism. It claims any
 * working folder whose key equals DependencyCacheFile.KEY and exposes that key as the property
 * name. It also wraps the folder in a decorator whose value for an unspecified setting is null.
 */
package com.mathworks.toolbox.slproject.extensions.dependency.caching;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.matlab.api.workingfolder.MatlabAPIWorkingFolderActivator;
import com.mathworks.toolbox.slproject.project.matlab.api.workingfolder.WorkingFolderNotSpecifiedValueDecorator;
import com.mathworks.toolbox.slproject.project.workingfolder.api.WorkingFolder;

import java.io.File;

public class MatlabAPIDependencyCacheActivator implements MatlabAPIWorkingFolderActivator{

    @Override
    public boolean handle(WorkingFolder workingFolder) {
        return workingFolder.getKey().equals(DependencyCacheFile.KEY);
    }

    @Override
    public String getMatlabAPIPropertyName() {
        return DependencyCacheFile.KEY;
    }

    @Override
    public WorkingFolder applyNotSpecifiedValueDecorator(WorkingFolder workingFolder, boolean useDefaults) {
        return new DependencyCacheFileDefaultValue(workingFolder);
    }
 
    private class DependencyCacheFileDefaultValue extends WorkingFolderNotSpecifiedValueDecorator{

        public DependencyCacheFileDefaultValue(WorkingFolder decoratedWorkingFolder) {
            super(decoratedWorkingFolder);
        }

        /**
         * The decorator supplies null, not DependencyCacheFile's default path, as the value when
         * the setting is left unspecified.
         */
        @Override
        protected File getNotSpecifiedValue() throws ProjectException {
            return null;
        }
        
        
    }
}
