/*
 * Contract for a batch job manager: it holds a job's command, options and file list, runs the job,
 * exposes the results and a terminator, and notifies registered listeners.
 */
package com.mathworks.toolbox.slproject.extensions.batchjob;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.extensions.batchjob.batchjob.BatchJobOption;
import com.mathworks.toolbox.slproject.extensions.batchjob.batchjob.BatchJobResults;
import com.mathworks.toolbox.slproject.project.util.termination.TriggerablePollTerminator;

import java.io.File;
import java.util.Collection;

public interface BatchJobManager
{
	void run() throws ProjectException;

	BatchJobResults getResults();
	/**
	 * The cancel button in BatchJobProgress calls terminate on this terminator.
	 */
	TriggerablePollTerminator getTerminator();

	String getCommand();
	void setCommand(String command);

	Collection<File> getFiles();
	boolean isFileIncluded(File file);

	void addFiles(Collection<File> files);
	void removeFiles(Collection<File> files);

	void setFiles(Collection<File> inFiles);

	String getOption(BatchJobOption targetOption);
	void setOption(BatchJobOption option, String value);

	void addListener(BatchJobManagerListener batchJobManagerListener);
	void removeListener(BatchJobManagerListener batchJobManagerListener);
}
