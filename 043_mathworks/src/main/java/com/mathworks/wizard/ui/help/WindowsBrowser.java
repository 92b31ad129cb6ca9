/*
 * Opens a URI on Windows by running rundll32 with the URL file protocol handler, passing the URI
 * in double quotes.
 */
package com.mathworks.wizard.ui.help;

import com.mathworks.instutil.ProcessExecutor;

import java.io.IOException;
import java.net.URI;

final class WindowsBrowser implements BrowserStrategy
{
    @Override
    public void browse(URI uri, ProcessExecutor executor) throws IOException
    {
        executor.start(new String[] { "rundll32", "url.dll,FileProtocolHandler", "\"" + uri + "\"" });
    }

}
