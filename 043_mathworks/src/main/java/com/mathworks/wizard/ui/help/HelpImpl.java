/*
 * Turns a help key into a local file URI and hands it to the injected browser strategy. The key is
 * looked up in the resource bundle to get a file name, which is resolved against the source path.
 * Launch failures go to the exception handler, so callers of showHelp and displayURI never receive
 * an IOException.
 */
package com.mathworks.wizard.ui.help;

import com.google.inject.Inject;
import com.mathworks.instutil.ProcessExecutor;
import com.mathworks.wizard.ExceptionHandler;
import com.mathworks.wizard.SourcePathProvider;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ResourceBundle;

final class HelpImpl implements Help
{
    private final SourcePathProvider provider;
    private final ResourceBundle resources;
    private final BrowserStrategy browserStrategy;
    private final ExceptionHandler exHandler;
    private final ProcessExecutor executor;

    @Inject
    HelpImpl (SourcePathProvider provider,
              ResourceBundle resources,
              BrowserStrategy browserStrategy,
              ExceptionHandler exHandler,
              ProcessExecutor executor)
    {
        this.provider = provider;
        this.resources = resources;
        this.browserStrategy = browserStrategy;
        this.exHandler = exHandler;
        this.executor = executor;
    }

    @Override
    public URI getHelpURI (String key)
    {
        // For example, source path /opt/src and bundle value help/index.html give
        // file:/opt/src/help/index.html; a key absent from the bundle makes getString throw
        // MissingResourceException.
        return new File(provider.getSourcePath(), resources.getString(key)).toURI();
    }

    @Override
    public void showHelp (String key)
    {
        displayURI(getHelpURI(key));
    }

    @Override
    public void displayURI (URI uri)
    {
        try
        {
            browserStrategy.browse(uri, executor);
        }
        catch (IOException ioe)
        {
            exHandler.handleException(ioe);
        }
    }
}
