package com.mathworks.mlwidgets.help.search;

import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.help.HelpUtils;

/**
 * This class represents a generalized failure in a search operation. In most cases this will
 * be a failure of the underlying search engine. The invocation of the search operation may throw
 * this exception to notify other code of the failure. A search exception may carry a cause.
 * <br>
 * In addition, this class provides an optional topic key for context help about the problem.
 * If no explicit topic key is provided, a default one is used.
 *
 */
public abstract class SearchException extends Exception
{
    /**
     * Resource key of the localized default message.
     */
    private static String sDefaultMessageKey = "search.general_error";
    
    private String fTopicKey;

    /**
     * Construct a new exception with the default localized detail message.
     */
    protected SearchException()
    {
        // No topic key is stored, so getTopicKey returns the default key.
        this(HelpUtils.getLocalizedString(sDefaultMessageKey));
    }
    
    /**
     * Construct a new exception with the specified detail message.
     */
    protected SearchException(String msg)
    {
        this(msg, (String)null, null);
    }
    
    protected SearchException(String msg, String topicKey)
    {
        this(msg, topicKey, null);
    }

    /**
     * Construct a new exception with the specified cause. The detail message will be
     * the default localized message.
     * @param cause The cause of this exception.
     */
    protected SearchException(Throwable cause)
    {
        this(HelpUtils.getLocalizedString(sDefaultMessageKey), cause);
    }
    
    /**
     * Construct a new exception with the specified message and cause.
     * @param msg   Explicit detail message.
     * @param cause The cause of this exception.
     */
    protected SearchException(String msg, Throwable cause)
    {
        this(msg, null, cause);
    }
    
    /**
     * Construct a new exception with the specified message, topic key and cause.
     * @param msg      Explicit detail message.
     * @param topicKey The topic key for this exception
     * @param cause    The cause of this exception.
     */
    protected SearchException(String msg, String topicKey, Throwable cause)
    {
        super(msg, cause);
        fTopicKey = topicKey;
    }
    
    /**
     * Gets the map path for context help purposes.
     * @return The map path of the context help file.
     */
    public String getMapPath()
    {
        // Every search exception uses the same map file, whatever its topic key.
        return MLHelpServices.getMapfileName("matlab", "matlab_env_csh");
    }

    /**
     * @return the topic key associated with the error for context help purposes.
     */
    public String getTopicKey()
    {
        // Constructors that take no topic key leave it null, which falls back to the default here.
        if (fTopicKey != null)
        {
            return fTopicKey;
        }

        return getDefaultTopicKey();
    }

    /**
     * Fallback topic for errors that carry no specific key. Subclasses can reuse it.
     */
    protected static String getDefaultTopicKey()
    {
        return "matlab_env_helpsearch_unknown_error";
    }

}
