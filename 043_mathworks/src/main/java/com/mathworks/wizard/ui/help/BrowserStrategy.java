package com.mathworks.wizard.ui.help;

import com.mathworks.instutil.ProcessExecutor;

import java.io.IOException;
import java.net.URI;

/**
 * Picks how a URI is opened; HelpModule chooses the implementation from the platform, and callers
 * only see IOException.
 */
interface BrowserStrategy
{
    /**
     * Attempt to browse to a specified {@code URI}.
     * Strategies should catch as many platform-specific exceptions as possible and
     * throw an {@link IOException} when no attempts are successful.
     *
     * @param uri the {@code URI}
     * @param executor a {@link ProcessExecutor} to open the {@code URI}
     * @throws IOException if the {@code URI} cannot be opened
     */
    void browse(URI uri, ProcessExecutor executor) throws IOException;
}
