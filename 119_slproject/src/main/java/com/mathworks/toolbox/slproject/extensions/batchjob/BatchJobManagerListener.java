/*
 * Batch job listener that is also told when the file list, command or results change.
 */
package com.mathworks.toolbox.slproject.extensions.batchjob;

import com.mathworks.toolbox.slproject.extensions.batchjob.batchjob.BatchJobListener;

public interface BatchJobManagerListener extends BatchJobListener
{
	void fileListUpdated();
	void commandUpdated();
	void resultsUpdated();
}
