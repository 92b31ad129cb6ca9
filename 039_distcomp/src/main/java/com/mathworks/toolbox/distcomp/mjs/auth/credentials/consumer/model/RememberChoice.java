/*
 * Remember options offered by RememberChoiceInput; only ALWAYS is flagged as needing the client
 * password cache, and the input uses that flag to hide it when caching is not allowed.
 */
package com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.model;

public enum RememberChoice implements Choice
{
    TEMPORARY, SESSION, ALWAYS(true);
    
    private final boolean fRequiresAllowClientPasswordCache;
    
    RememberChoice(boolean allow)
    {
        fRequiresAllowClientPasswordCache = allow;
    }
    
    RememberChoice()
    {
        this(false);
    }
    
    public boolean requiresAllowClientPasswordCache()
    {
        return fRequiresAllowClientPasswordCache;
    }
}
