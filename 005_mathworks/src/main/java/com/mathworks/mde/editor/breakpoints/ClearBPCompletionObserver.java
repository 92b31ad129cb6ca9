/*
 * When the awaited evaluation completes, clears the breakpoint by sending a dbclear command to the
 * console, ignoring the completion status and result.
 */
package com.mathworks.mde.editor.breakpoints;

import com.mathworks.jmi.Matlab;
import com.mathworks.util.StringUtils;

class ClearBPCompletionObserver extends BPCompletionObserver
{
    /**
     * Handle the completion of the dbclear command
     */
    ClearBPCompletionObserver(int lineNo, int anonIndex, String filename, Matlab matlab)
    {
        super(lineNo, anonIndex, filename, matlab);
    }

    public void completed(int completionStatus, Object result)
    {
        final String anonSpec = getAnonymousTag();
        // The stored zero-based line is made one-based and followed by the anonymous suffix; file
        // a.m, fLineNo 4 and index 2 give dbclear ('a.m', '5@2').
        fMatlab.evalConsoleOutput("dbclear ('" + StringUtils.quoteSingleQuotes(fFilename) + "', '" + (fLineNo + 1) + anonSpec + "')");
    }
}
