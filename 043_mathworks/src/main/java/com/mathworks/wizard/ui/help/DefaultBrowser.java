/*
 * Opens a URI on non-Windows systems by trying a fixed list of browser launch commands in order,
 * with the URI string added as the last argument. The first command whose start call returns
 * normally ends the search. If every command throws IOException, the last of those exceptions is
 * rethrown.
 */
package com.mathworks.wizard.ui.help;

import com.mathworks.instutil.ProcessExecutor;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class DefaultBrowser implements BrowserStrategy
{
    /**
     * Each row is a command prefix; the URI is appended to a copy of it, so a row of three words
     * gives a four-element command.
     */
    private static final String[][] BROWSER_COMMANDS =
        {
            { "firefox" },
            { "mozilla" },
            { "netscape" },
            { "open", "-a", "safari" },
            { "opera" },
            { "konquerer" }
        };

    @Override
    public void browse (URI uri, ProcessExecutor executor) throws IOException
    {
        IOException lastException = null;
        boolean uriAdded = false;

        for (String[] cmd: BROWSER_COMMANDS)
        {
            List<String> argList = new ArrayList<>();
            argList.addAll(Arrays.asList(cmd));
            argList.add(uri.toString());
            try
            {
                executor.start(argList.toArray(new String[argList.size()]));
                uriAdded = true;
                break;
            }
            catch (IOException e)
            {
                lastException = e;
            }
        }
        // Reaching here means all six commands failed, and each failure set lastException, so the
        // rethrown value is never null.
        if (uriAdded == false)
        {
            throw lastException;
        }
    }

}
