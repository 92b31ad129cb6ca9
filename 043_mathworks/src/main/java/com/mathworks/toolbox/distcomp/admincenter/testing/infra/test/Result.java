package com.mathworks.toolbox.distcomp.admincenter.testing.infra.test;

import com.mathworks.toolbox.distcomp.sysadmin.testing.shared.ReturnStatus;
import com.mathworks.toolbox.distcomp.control.MDCSCommandResults;

import java.util.Collection;
import java.util.NoSuchElementException;
import java.util.Vector;

//
//	The result of the (resource-consuming) base tests.
//	The result object should also be accessible via the Test that corresponds to the RunnableTest 
//	that created it.
//
public abstract class Result implements MDCSCommandResults
{
	/**
	 * The exception that marked this Result as failed, if any.
	 */
	private Exception fFailure = null;
	
	/**
	 * List of informational messages.
	 */
	private Vector<String> fInfo = null;
	
	/**
	 * The reason why the test was skipped.
	 */
	private String fReason = null;
	
	/**
	 * The result status
	 */
	private ReturnStatus fStatus = null;
	
	/**
	 * List of warnings or ("not quite right but non-fatal") events.
	 */
	private Vector<String> fWarning = null;
	
	/**
	 * Creates a Result that isn't written to be successful yet.
	 */
	public Result()
	{
		// Created eagerly so add and get methods never meet a null list.
		fWarning = new Vector<String>();
		fInfo    = new Vector<String>();
	}
	
	/**
	 * Returns the Result's status
	 * @return
	 */
	ReturnStatus getReturnStatus()
	{
		return fStatus;
	}
		
	/**
	 * @return true, if this Result is marked as successful, false otherwise
	 */
	boolean isSuccessful()
	{
		// An unset status counts as unsuccessful.
		return (   
                   (fStatus == ReturnStatus.SUCCESS) 
                || (fStatus == ReturnStatus.INFO)
                || (fStatus == ReturnStatus.WARNING)
                );
	}
	
	/**
	 * @return true, if this Result is marked as 'skipped', false otherwise
	 */
	boolean isSkipped()
	{
		return (fStatus == ReturnStatus.SKIPPED);
	}
	
	/**
	 * Marks this Result as having successfully executed.
	 */
	void setSuccess()
	{
		setReturnStatus( ReturnStatus.SUCCESS );
	}
	
	void addInfo(String info)
	{
		fInfo.addElement(info);
		setReturnStatus( ReturnStatus.INFO );
	}
	
	Collection<String> getInfos()
	{
		// Returns the live Vector, not a copy; changes by callers show up in toString.
		return fInfo;
	}
	
	void addWarning(String warning)
	{
		fWarning.addElement(warning);
		setReturnStatus( ReturnStatus.WARNING );
	}
	
	Collection<String> getWarnings()
	{
		return fWarning;
	}
	
	/**
	 * Assign the Result an exception that was thrown when running the test and thus 
	 * mark the Result as unsuccessful 
	 * (because notification of arising exceptions should only be done by setFailure).
	 * @param failure
	 */
	void setFailure(Exception failure)
	{
		fFailure = failure;
		setReturnStatus( ReturnStatus.ERROR );
	}
	
	Exception getException()
	{
		return fFailure;
	}

	/**
	 * Marks the Result as skipped (with the given reason, in String format).
	 * @param reason The reason why no test ran for this Result
	 */
	void setSkipped(String reason)
	{
		fReason = reason;
		setReturnStatus( ReturnStatus.SKIPPED );
	}
	
	/**
	 * Sets the Result's status to one of the {@link ReturnStatus} codes. The status
	 * will not be modified if the highest-valued error currently recorded has a higher value than 
	 * the code being passed in. 
	 */
	private void setReturnStatus(ReturnStatus newStatus)
	{
		// The status only moves to a higher ordinal, and an equal one does not replace it. So once
		// ERROR or SKIPPED is set, it wins over later calls ranked lower.
		if (fStatus == null || newStatus.ordinal() > fStatus.ordinal())
		{
			fStatus = newStatus;
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		// A result whose status is not set yet has no text.
		if (fStatus == null)
		{
			return "";
		}
		switch(fStatus)
		{
			case SKIPPED:
				return fReason;
			case ERROR:
				// Expects fFailure to be non-null. Newlines are flattened only in the cause text,
				// not in the failure's own text.
				String result = fFailure.toString();
				Throwable throwable = fFailure.getCause();
				if (throwable != null)
				{
					result += " Cause: " + throwable.toString().replaceAll("\n", " ");
				}
				return result;
			case WARNING:
				try
				{
					// Shows only the latest warning. lastElement throws on an empty Vector, which
					// becomes "".
					return fWarning.lastElement();
				}
				catch (NoSuchElementException e)
				{
					return "";
				}	
			case INFO:
				try
				{
					return fInfo.lastElement();
				}
				catch (NoSuchElementException e)
				{
					return "";
				}
			default:
				return "";
		}
		
	}	
}
