/*
 * Base for observers that run a breakpoint command once an earlier evaluation completes; it holds
 * the zero-based line, anonymous-function index, file name and engine handle that subclasses use
 * when building the command.
 */
package com.mathworks.mde.editor.breakpoints;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;

///////////////////////////////////////////////////////////
//   Package-only class used in the set and clear breakpoint actions
///////////////////////////////////////////////////////////
abstract class BPCompletionObserver implements CompletionObserver
{

    // MEMBERS
    int fLineNo;
    int fAnonymousIndex;
    String fFilename;
    Matlab fMatlab;

    // CONSTRUCTOR
    BPCompletionObserver(int lineNo, int anonIndex, String filename, Matlab matlab)
    {
        fLineNo = lineNo;
        fAnonymousIndex = anonIndex;
        fFilename = filename;
        fMatlab = matlab;
    }

    // HELP
    String getAnonymousTag() {
        // Index 0 or below gives an empty suffix, 1 gives "@", and larger values give "@" plus the
        // number, so 3 becomes "@3".
        String spec = "";
        if (fAnonymousIndex == 1) {
            spec = "@";
        } else if (fAnonymousIndex > 1) {
            spec = "@" + fAnonymousIndex;
        }
        return spec;
    }

}
