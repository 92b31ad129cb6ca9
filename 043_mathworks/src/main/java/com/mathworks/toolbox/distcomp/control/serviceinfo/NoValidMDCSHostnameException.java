package com.mathworks.toolbox.distcomp.control.serviceinfo;

/**
 * Thrown by ServiceInfo.getMDCSHostName when no MDCS host name was recorded, as for an
 * unknown-status MDCS. ServiceInfo.toString catches it and prints "(unknown)".
 */
public class NoValidMDCSHostnameException extends Exception
{
    /**
     * Creates a new instance of <code>NoValidMDCSHostnameException</code> without detail message.
     */
    public NoValidMDCSHostnameException()
    {
    }

	/**
	 * Constructs an instance of <code>NoValidMDCSHostnameException</code> with the specified detail message.
	 * @param message the detail message.
	 */
	public NoValidMDCSHostnameException(String message)
	{
		super(message);
	}
    
	/**
	 * Constructs an instance of <code>NoValidMDCSHostnameException</code> with the specified detail message and cause inside.
	 * @param message the detail message.
     * @param cause the cause
	 */
	public NoValidMDCSHostnameException(final String message, final Throwable cause)
	{
		super(message, cause);
	}
    
    /**
	 * Constructs an instance of <code>NoValidMDCSHostnameException</code> with the specified cause inside.
     * @param cause the cause
	 */
	public NoValidMDCSHostnameException(final Throwable cause)
	{
		super(cause);
	}
}
