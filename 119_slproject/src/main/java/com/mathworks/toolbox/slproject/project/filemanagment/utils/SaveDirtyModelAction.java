/*
 * Save action that tries the OSGi-provided saving handlers first and the built-in MATLAB saving
 * handler last, collected once when constructed.
 */
package com.mathworks.toolbox.slproject.project.filemanagment.utils;

import com.mathworks.toolbox.slproject.project.extensions.customization.osgi.OsgiFileSavingHandlerProvider;
import com.mathworks.toolbox.slproject.project.filemanagment.handlers.FileHandler;
import com.mathworks.toolbox.slproject.project.filemanagment.handlers.MatlabChangesSavingHandler;

import java.util.ArrayList;
import java.util.Collection;

public class SaveDirtyModelAction extends AbstractFileManagementAction
{
    public SaveDirtyModelAction()
    {
        super(getChangesSavingHandlers());
    }

    private static Collection<FileHandler> getChangesSavingHandlers()
    {
        final Collection<FileHandler> fileHandlers = new ArrayList<FileHandler>();
        fileHandlers.addAll(OsgiFileSavingHandlerProvider.getInstance().provide());
        // Being last, it only gets files no provided handler accepted; since it accepts every
        // missing file, such files stop here.
        fileHandlers.add(new MatlabChangesSavingHandler());
        return fileHandlers;
    }
}
