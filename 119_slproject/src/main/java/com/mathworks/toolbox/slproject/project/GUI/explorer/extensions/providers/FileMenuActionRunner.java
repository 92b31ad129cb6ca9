package com.mathworks.toolbox.slproject.project.GUI.explorer.extensions.providers;

import com.mathworks.matlab.api.explorer.ActionInput;
import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.matlab.api.explorer.FileSystemEntry;
import com.mathworks.matlab.api.explorer.Status;
import com.mathworks.matlab.api.explorer.StatusRunnable;
import com.mathworks.toolbox.shared.computils.exceptions.ExceptionHandler;
import com.mathworks.toolbox.slproject.project.util.threads.ProjectExecutor;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Simple implementation of a {@code StatusRunnable} to run a {@link FileMenuAction}.
 * File menu action is an abstraction to manipulate files and projects.
 */
public final class FileMenuActionRunner implements StatusRunnable<ActionInput>
{
	/** The action to operate on the selected file system entries. */
	private final FileMenuAction   fAction;
	
	/** Handle any exception that occurs when running the runnable */
	private final ExceptionHandler fExceptionHandler;
	
	/**
	 * Constructor that stores the file action to run upon the selection.
	 * @param action action to run upon the selected file.
	 * @param exceptionHandler to handle any exceptions.
	 */
	public FileMenuActionRunner( FileMenuAction   action,
			                     ExceptionHandler exceptionHandler )
	{
		fAction           = action;
        fExceptionHandler = exceptionHandler;
	}
				
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Status run(ActionInput input)
	{
		// The selection is filtered on the calling thread. Entries the action rejects are silently
		// dropped, so run may receive an empty collection.
		final List<FileSystemEntry> selection = input.getSelection();
		final Collection<File> filesToActOn   = new ArrayList<File>();
		
		for( final FileSystemEntry entry : selection ) {
		    FileLocation location = entry.getLocation();		    
		    if (fAction.accept(entry)) {
		    	filesToActOn.add( location.toFile() );
		    }
		}
		
		final Status status = new Status();
		
		// The work runs on the project executor, so this method returns before it finishes.
		// Callers follow progress through the returned Status.
		ProjectExecutor.getInstance().execute(
		        new Runnable()
		        {
		            public void run()
		            {
		                try {
		                    fAction.run( filesToActOn );
		                } catch (Exception e) {
		                    fExceptionHandler.handle(e);
		                } finally {
		                    // The status is marked completed whether the action succeeds or
		                    // throws, after any exception has been handled, so it never stays
		                    // pending.
		                    status.markCompleted();
		                }
		            }
		        });
		
		return status;
	}
}
