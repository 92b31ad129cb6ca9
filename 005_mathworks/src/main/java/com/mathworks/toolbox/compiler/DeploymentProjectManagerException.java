package com.mathworks.toolbox.compiler;

/**
 * <p>Description: Used to signal exceptions in the DeploymentProjectManager Package. 
 * Mostly thrown during unexpected error conditions </p>
 * 
 */
public class DeploymentProjectManagerException extends Exception
{
    /**
     * Kept alongside the superclass message so that getMessage returns msg exactly. The
     * no-argument constructor supplies a generic default text.
     */
    private String message; /** System defined message */
    
    /**
     * Constructs a DeploymentProjectManagerException with a generic message
     */
    public DeploymentProjectManagerException()
    {
        this("Unknown error occured");
    }
    
    /**
     * Constructs a DeploymentProjectManagerException
     * @param msg System defined message
     */
    public DeploymentProjectManagerException(String msg)
    {
        super(msg);
        message=msg;
    }
    
    /**
     * @return The System defined message
     */
    public String getMessage()
    {
        return message;
    }
}
