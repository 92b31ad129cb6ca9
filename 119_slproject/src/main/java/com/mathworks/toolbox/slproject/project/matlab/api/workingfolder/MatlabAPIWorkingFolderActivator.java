package com.mathworks.toolbox.slproject.project.matlab.api.workingfolder;

import com.mathworks.toolbox.slproject.project.workingfolder.api.WorkingFolder;

/**
 * This class interface is used to define the API for adjusting the view of a
 * working folder in a Simulink project.
 */
public interface MatlabAPIWorkingFolderActivator {

    /**
     * The method is used to determine whether an activator applies to a given working folder.
     *
     * @param workingFolder The parameter to check if an activator applies to it.
     * @return TRUE if an activator applies to the working folder, FALSE otherwise.
     */
    public boolean handle(WorkingFolder workingFolder);

    /**
     * The name of the MATLAB API property where the representation of this working folder file
     * will be exposed.
     *
     * @return The name of a property corresponding to the working folder.
     */
    String getMatlabAPIPropertyName();

    /**
     * The method is used to apply customizations to a parameter file.
     *
     * @param workingFolder The parameter for decoration.
     * @param openProjectTask TRUE if the decorator will be applied after opening a Simulink project.
     * @return An object to decorate the existing working folder file with a custom view.
     */
    WorkingFolder applyNotSpecifiedValueDecorator(WorkingFolder workingFolder, boolean openProjectTask);
}
