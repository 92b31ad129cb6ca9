/*
 * Decorates a new-file template so that, after the content is written through a transaction, the
 * new file is added to the project. The add happens only when the file's parent folder is in the
 * project and the file itself is not yet. On the Swing event thread the add is handed to the
 * project executor and this call returns without waiting. On any other thread it runs inline, so
 * its failures reach the caller as an IOException.
 */
package com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.templates;

import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystemTransaction;
import com.mathworks.matlab.api.explorer.NewFileTemplate;
import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.Exceptions.ProjectExceptionHandler;
import com.mathworks.toolbox.slproject.project.ProjectManager;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.concurrent.Callable;

import javax.swing.SwingUtilities;

public class ProjectNewFileTemplate extends NewFileTemplateDecorator
{
    /**
     * Project that is asked about membership and that receives the new file.
     */
    private final ProjectManager fProjectManager;

    public ProjectNewFileTemplate(final ProjectManager project, final NewFileTemplate newFileTemplate)
    {
        super(newFileTemplate);
        fProjectManager = project;
    }

    @Override
    public void writeDefaultContent(final FileSystemTransaction transaction, final FileLocation location) throws IOException
    {
        // Content is written first, so the file exists by the time the add step checks
        // targetFile.exists().
        super.writeDefaultContent(transaction, location);
        final Callable<Void> addFileCommand = createAddToProjectCommand(location);
        // Keeps project work off the event thread; the result of the submitted command is not
        // waited on or checked here.
        if (SwingUtilities.isEventDispatchThread()) {
            ProjectExecutor.getInstance().submit(addFileCommand);
        }else {
            try{
                addFileCommand.call();
            } catch(final IOException e) {
                throw e;
            } catch(final Exception e) {
                ProjectExceptionHandler.logException(e);
                throw new IOException(e);
            }
        }
    }

    private Callable<Void> createAddToProjectCommand(final FileLocation fileLocation)
    {
        return new Callable<Void>() {

            @Override
            public Void call() throws Exception
            {
                final File targetFile = fileLocation.toFile();
                final File parentDirectory = targetFile.getParentFile();
                // A file created in a folder outside the project is left alone, and the command
                // returns at once.
                if(!fProjectManager.isFileInProject(parentDirectory)){
                    return null;
                }
                if(targetFile.exists()){
                    try {                        
                        // isFile is true only when the file is not yet in the project, so a file
                        // already tracked is not added a second time.
                        boolean isFile = !fProjectManager.isFileInProject(targetFile);
                        if(isFile) {
                            fProjectManager.add(Collections.singleton(targetFile));
                        }
                    } catch (final ProjectException e) {
                        throw e;
                    }
                }
                return null;
            }
        };
    }
}
