/*
 * Decides which environment customizations are active for one project. Every registered
 * customization is a candidate, and a setting stored through the project's customization manager
 * overrides the customization's own default. The manager is fetched from the project on each call
 * rather than kept.
 */
package com.mathworks.toolbox.slproject.project.matlab.environment.extension;

import com.mathworks.toolbox.shared.computils.collections.ListFilter;
import com.mathworks.toolbox.shared.computils.collections.ListTransformer;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.extensions.customization.EnvironmentCustomization;
import com.mathworks.toolbox.slproject.project.extensions.customization.osgi.OsgiEnvironmentCustomizations;

import java.util.Collection;

public class ProjectEnvironmentCustomizationList {

	private final ProjectManager fProject;

    public ProjectEnvironmentCustomizationList(final ProjectManager project) {
        fProject = project;
    }
    
    public boolean isActive(final EnvironmentCustomization customization) throws ProjectException {
        final EnvironmentCustomizationManager manager = fProject.getEnvironmentCustomizationManager();
        final boolean defaultValue = customization.isActiveByDefault(fProject);
        
        final Boolean value = manager.isEnabled(customization);
        // A null from the manager means nothing is stored; for example, default true with stored
        // "false" gives false, and with nothing stored gives true.
        return value == null ? defaultValue : value;
    }

    public void setActive(final EnvironmentCustomization customization, final boolean isActive) throws ProjectException {
    	final EnvironmentCustomizationManager manager = fProject.getEnvironmentCustomizationManager();
        manager.setEnabled(customization, isActive);
    }

    public Collection<EnvironmentCustomization> getActiveCustomizations() throws ProjectException {
        // Keeps the customizations for which isActive is true; a ProjectException from any of them
        // propagates out of this method.
        return ListTransformer.transform(getAllCustomizations(), new ListFilter<EnvironmentCustomization,ProjectException>() {
            @Override public boolean accept(final EnvironmentCustomization customization) throws ProjectException {
                return isActive(customization);
            }
        });

    }

    public Collection<EnvironmentCustomization> getAllCustomizations() {
    	return OsgiEnvironmentCustomizations.getInstance().getProviders();
    }

	
}
