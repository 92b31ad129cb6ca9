/*
 * Project exception for batch job failures whose text is looked up in the batch job resources by
 * key, optionally with parameters or the cause's localized message, and which keeps the key with
 * it. The cause-only form uses the cause's message and passes no key.
 */
package com.mathworks.toolbox.slproject.extensions.batchjob;

import com.mathworks.toolbox.slproject.Exceptions.ProjectException;
import com.mathworks.toolbox.slproject.extensions.batchjob.resources.BatchJobResources;

public class BatchJobExtensionException extends ProjectException
{
	public BatchJobExtensionException(String messageKey)
	{
		super(BatchJobResources.getString(messageKey), messageKey);
	}

	public BatchJobExtensionException(String messageKey, String... parameter)
	{
		super(BatchJobResources.getString(messageKey, parameter), messageKey);
	}

	public BatchJobExtensionException(Throwable cause)
	{
		super(cause.getMessage(), cause, null);
	}

	public BatchJobExtensionException(String messageKey, Throwable cause)
	{
		super(BatchJobResources.getString(messageKey, cause.getLocalizedMessage()), cause, messageKey);
	}
}
