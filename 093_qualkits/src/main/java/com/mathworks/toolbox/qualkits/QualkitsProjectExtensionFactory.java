/*
 * Creates the project extensions for qualkits, giving a top-level project one QualkitsExtension
 * and any other project none.
 */
package com.mathworks.toolbox.qualkits;

import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.project.ProjectManagementSet;
import com.mathworks.toolbox.slproject.project.controlset.ProjectControlSet;
import com.mathworks.toolbox.slproject.project.extensions.ProjectExtension;
import com.mathworks.toolbox.slproject.project.extensions.ProjectExtensionFactory;

import java.util.ArrayList;
import java.util.List;

public class QualkitsProjectExtensionFactory implements ProjectExtensionFactory {

    @Override
    public List<ProjectExtension> create(ProjectManagementSet managementSet, ExceptionHandler eh) throws ProjectException {
        final List<ProjectExtension> list = new ArrayList<ProjectExtension>();
        // The cast presumes the management set is a ProjectControlSet; any other type throws
        // ClassCastException.
        final ProjectControlSet controls = (ProjectControlSet) managementSet;
        if (controls.isTopLevel()) {
            list.add(new QualkitsExtension(managementSet));
        }
        // The list is never null; a project that is not top-level gets an empty list.
        return list;
    }
}
