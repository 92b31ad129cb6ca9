/*
 * After the awaited evaluation completes, sets the breakpoint by evaluating a dbstop command,
 * handing the stored observer and 512 to eval. The enabled flag and the condition are folded into
 * a single 'if' clause.
 */
package com.mathworks.mde.editor.breakpoints;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.util.StringUtils;

class SetBPCompletionObserver extends BPCompletionObserver
{
    boolean fIsEnabled;
    String fCondition;
    CompletionObserver fObserver;

    /**
     * Handle the completion of the dbstop command
     */
    SetBPCompletionObserver(
                            int lineNo, int anonIndex, String filename, boolean isEnabled, String condition,
                            CompletionObserver observer, Matlab matlab)
    {
        super(lineNo, anonIndex, filename,  matlab);
        fIsEnabled = isEnabled;
        fCondition = condition;
        fObserver = observer;
    }

    public void completed(int completionStatus, Object result)
    {
        final String anonSpec = getAnonymousTag();
        String  cond = "";

        // A disabled breakpoint is expressed as a condition that is always false.
        if (!fIsEnabled) {
            // A disabled breakpoint with condition c is sent as false&&(c), which keeps the text
            // but never stops; without a condition it is sent as just false.
            if (fCondition != null && !fCondition.equals(""))
                cond = "', 'if', '" + StringUtils.quoteSingleQuotes("false&&(" + fCondition + ")");
            else
                cond = "', 'if', '" + StringUtils.quoteSingleQuotes("false");
        }
        else if (fCondition != null && !fCondition.equals("")) {
            cond = "', 'if', '" + StringUtils.quoteSingleQuotes(fCondition);
        }

        // File f.m, fLineNo 9, index 1, enabled, with condition x>0 gives dbstop ('f.m', '10@',
        // 'if', 'x>0'); the cond fragment closes and reopens the quoted arguments itself.
        fMatlab.eval("dbstop ('" + StringUtils.quoteSingleQuotes(fFilename) + "', '" + (fLineNo + 1) + anonSpec + cond + "')", fObserver, 512);
    }
}
