/*
 * Supplies a credential consumer with a text-based view: each constructor passes the config, and
 * optionally a model factory, to the superclass and keeps the Prompt. createView later passes that
 * same Prompt to every TextualView it builds.
 */
package com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer;

import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.model.AuthorizationModelFactory;
import com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer.view.TextualView;

import java.io.PrintStream;

public final class TextualCredentialConsumer extends CredentialConsumerImpl
{
    /**
     * The console I/O handed to the view: two streams for normal and error output, and prompt,
     * which returns the typed reply as a char array, takes an echo flag, and may throw
     * NoCredentialsEnteredException.
     */
    public interface Prompt
    {
        PrintStream getOutputStream();
        
        PrintStream getErrorStream();
        
        char[] prompt(String message, boolean echo) throws NoCredentialsEnteredException;
    }
    
    private final Prompt fPrompt;
    
    public TextualCredentialConsumer(Prompt prompt, CredentialConsumerConfig config)
        throws ConsumerCreationException
    {
        super(config);
        fPrompt = prompt;
    }
    
    public TextualCredentialConsumer(Prompt prompt, CredentialConsumerConfig config, AuthorizationModelFactory factory)
        throws ConsumerCreationException
    {
        super(config, factory);
        fPrompt = prompt;
    }
    
    protected TextualView createView(AuthorizationModelFactory factory, AuthorizationModelFactory.ModelSpec spec)
    {
        return new TextualView(fPrompt, factory, spec);
    }
}
