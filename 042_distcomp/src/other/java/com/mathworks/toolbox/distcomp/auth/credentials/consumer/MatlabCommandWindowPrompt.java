/*
 * Reads credential text from the user through the MATLAB command window, acting as the Prompt of a
 * TextualCredentialConsumer built by MatlabCredentialConsumerFactory when dialogs are not used.
 * The constructor needs a MATLAB reference from MatlabRefStore and throws NoMatlabRefException
 * when there is none, then opens MATLAB output and error streams for the consumer to write to.
 * prompt evaluates a MATLAB function through mtFevalConsoleOutput, turns any failure into
 * NoCredentialsEnteredException, and applies backspaces in the reply before returning its
 * characters.
 */
package com.mathworks.toolbox.distcomp.auth.credentials.consumer;

import com.mathworks.jmi.MatlabMCR;
import com.mathworks.mvm.helpers.MatlabPrintStreamManager;
import com.mathworks.toolbox.distcomp.auth.AuthErrorCode;
import com.mathworks.toolbox.distcomp.util.MatlabRefStore;

import java.io.OutputStream;

public final class MatlabCommandWindowPrompt
    implements TextualCredentialConsumer.Prompt {

    private static final String READ_PASSWORD_METHOD = "parallel.internal.readPassword";

    private final MatlabMCR fMatlab;
    private final OutputStream fMatlabOutStream;
    private final OutputStream fMatlabErrStream;

    public MatlabCommandWindowPrompt()
        throws ConsumerCreationException {
        fMatlab = MatlabRefStore.getMatlabRef();
        if (fMatlab == null) {
            throw new NoMatlabRefException();
        }
        // Both streams are created once here and the getters return the same objects on every
        // call.
        fMatlabOutStream = MatlabPrintStreamManager.createMatlabOutputStream();
        fMatlabErrStream = MatlabPrintStreamManager.createMatlabErrorStream();
    }

    @Override
    public OutputStream getOutputStream() {
        return fMatlabOutStream;
    }

    @Override
    public OutputStream getErrorStream() {
        return fMatlabErrStream;
    }

    @Override
    public char[] prompt(String msg, boolean echo)
        throws NoCredentialsEnteredException {

        Object[] args = {msg};
        int nargout = 1;

        final Object result;
        final String name;
        final Object[] feval_args;
        if (echo) {
            name = READ_PASSWORD_METHOD;
            feval_args = new Object[]{msg};
        }
        else {
            name = "input";
            feval_args = new Object[]{msg, "s"};
        }
        try {
            result = fMatlab.mtFevalConsoleOutput(name, feval_args, nargout);
        }
        catch (Exception cause) {
            throw new NoCredentialsEnteredException(null, cause);
        }
        // A result that is itself an Exception is reported the same way as a thrown one, with no
        // user identity.
        if (result instanceof Exception) {
            throw new NoCredentialsEnteredException(null, (Exception) result);
        }
        return canonicalise((String) result).toCharArray();
    }

    /**
     * Each backspace deletes the last kept character, so "ab\bc" yields "ac"; a backspace with
     * nothing before it is dropped.
     */
    private String canonicalise(String toCanonicalise) {
        StringBuilder canonical = new StringBuilder();
        final char[] chars = toCanonicalise.toCharArray();
        for (final char c : chars) {
            if (c == '\b') {
                if (canonical.length() > 0) {
                    canonical.deleteCharAt(canonical.length() - 1);
                }
            }
            else {
                canonical.append(c);
            }
        }
        return canonical.toString();
    }

    private static final class NoMatlabRefException
        extends ConsumerCreationException {
        private NoMatlabRefException() {
            super(AuthErrorCode.NoMatlabRef);
        }

        @Override
        protected Object[] getMessageArguments() {
            return new Object[0];
        }
    }
}
