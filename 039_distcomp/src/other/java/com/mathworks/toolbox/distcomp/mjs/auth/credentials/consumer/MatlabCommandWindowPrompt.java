/*
 * Implements the text prompt used by TextualCredentialConsumer by calling functions in the host
 * session's command window. Construction needs a stored session reference, and it opens output and
 * error streams to that window. prompt picks either a masked password reader or input with the 's'
 * option and evaluates it. It turns any failure into NoCredentialsEnteredException and strips
 * backspace edits from the returned text.
 */
package com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer;

import com.mathworks.jmi.MatlabMCR;
import com.mathworks.mvm.helpers.MatlabPrintStreamManager;
import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.util.MatlabRefStore;

import java.io.PrintStream;

public final class MatlabCommandWindowPrompt
    implements TextualCredentialConsumer.Prompt {

    private static final String READ_PASSWORD_METHOD =
        "parallel.internal.readPassword";

    private final PrintStream fMatlabOutStream;
    private final PrintStream fMatlabErrStream;
    
    public MatlabCommandWindowPrompt()
        throws ConsumerCreationException {
        // Without a session reference there is nothing to evaluate in, so construction fails with
        // NoMatlabRefException.
        if (MatlabRefStore.getMatlabRef() == null) {
            throw new NoMatlabRefException();
        } else {
            fMatlabOutStream = MatlabPrintStreamManager.createMatlabOutputStream();
            fMatlabErrStream = MatlabPrintStreamManager.createMatlabErrorStream();
        }
    }

    public PrintStream getOutputStream() {
        return fMatlabOutStream;
    }

    public PrintStream getErrorStream() {
        return fMatlabErrStream;
    }

    public char[] prompt(final String message, final boolean masked)
        throws NoCredentialsEnteredException {
        final Object[] args;
        final String method;

        // Masked input goes to the password reader with the message only. Plain input calls
        // input(message, 's'), which returns the typed text as a string.
        if (masked) {
            args = new Object[] {
                message,
            };
            method = READ_PASSWORD_METHOD;
        } else {
            args = new Object[] {
                message,
                "s"
            };
            method = "input";
        }

        final Object result;
        try {
            // Asks for one return value.
            result = MatlabMCR.mtFevalConsoleOutput(method, args, 1);
        } catch (Exception e) {
            // No user is known at this point, so the exception carries the no-user message.
            throw new NoCredentialsEnteredException(null, e);
        }
        // A returned Exception object counts as a failure, the same as a thrown one.
        if (result instanceof Exception) {
            throw new NoCredentialsEnteredException(null, (Throwable) result);
        } else {
            return canonicalise((String) result).toCharArray();
        }
    }
    
    /**
     * Applies backspaces to the text. Each backspace deletes the last kept character, and a
     * backspace with nothing before it is dropped. For example, a, b, backspace, c gives ac.
     */
    private String canonicalise(final String s) {
        final StringBuilder builder = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '\b') {
                if (builder.length() > 0) {
                    builder.deleteCharAt(builder.length() - 1);
                }
            } else {
                builder.append(c);
            }
        }
        return builder.toString();
    }

    private static final class NoMatlabRefException
        extends ConsumerCreationException {

        private final BaseMsgID fBaseMsgID =
            new mjs.NoMatlabRef();

        protected BaseMsgID getFilledMessage() {
            return fBaseMsgID;
        }

        protected BaseMsgID getFilledLocalizedMessage() {
            return fBaseMsgID;
        }
    }
}
