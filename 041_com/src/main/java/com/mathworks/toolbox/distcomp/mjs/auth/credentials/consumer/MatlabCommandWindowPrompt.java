package com.mathworks.toolbox.distcomp.mjs.auth.credentials.consumer;

import com.mathworks.mvm.exec.DequeueMode;
import com.mathworks.mvm.exec.MatlabFevalRequest;
import com.mathworks.mvm.helpers.MatlabPrintStreamManager;
import com.mathworks.resource_core.BaseMsgID;
import com.mathworks.resources.parallel.cluster.mjs;
import com.mathworks.toolbox.distcomp.util.MatlabRefStore;

import java.io.PrintStream;

/**
 * Prompts the MATLAB Command Window for a value with or without echo.
 */
public final class MatlabCommandWindowPrompt implements TextualCredentialConsumer.Prompt {

    /*
     * The name of the MATLAB M-file to call in order to read a
     * password from the MATLAB Command Window with echo turned off.
     */
    private static final String READ_PASSWORD_METHOD =
        "parallel.internal.readPasswordJava";

    /*
     * The name of the MATLAB M-file to call in order to read generic
     * input from the MATLAB Command Window.
     */
    private static final String READ_INPUT_METHOD =
        "parallel.internal.readInput";

    /**
     * Queue the MATLAB call is submitted to.
     */
    private static final String JAVA_QUEUE = "JavaQueue";

    private final PrintStream fMatlabOutStream;
    private final PrintStream fMatlabErrStream;

    /**
     * Creates a {@code MatlabCommandWindowPrompt} that will send output to the
     * MATLAB Command Window.
     */
    public MatlabCommandWindowPrompt() throws ConsumerCreationException {
        // Fails at construction when there is no MATLAB session reference, rather than on the
        // first prompt.
        if (MatlabRefStore.getMVMRef() == null) {
            throw new NoMatlabRefException();
        }

        fMatlabOutStream = MatlabPrintStreamManager.createMatlabOutputStream();
        fMatlabErrStream = MatlabPrintStreamManager.createMatlabErrorStream();
    }

    @Override
    public PrintStream getOutputStream() {
        return fMatlabOutStream;
    }

    @Override
    public PrintStream getErrorStream() {
        return fMatlabErrStream;
    }

    /**
     * Prints the message to the MATLAB Command Window by calling a MATLAB function,
     * and returns the response.
     *
     * @param message the message to prompt with (may be empty)
     * @param echoOff true if the response should not be echoed, or false if it should
     * @return the user response in MATLAB Command Window
     * @throws NoCredentialsEnteredException if the user refused to enter a credential
     */
    @Override
    public char[] prompt(final String message, final boolean echoOff)
        throws NoCredentialsEnteredException {

        // Read the response from the user.
        final String inputMethod;
        final Object[] arguments;
        // Both branches pass the message as the only argument; only the MATLAB function called
        // differs.
        if (echoOff) {
            inputMethod = READ_PASSWORD_METHOD;
            arguments = new Object[] {message};
        } else {
            inputMethod = READ_INPUT_METHOD;
            arguments = new Object[] {message};
        }

        final Object result;
        try {
            final MatlabFevalRequest request =  new MatlabFevalRequest(inputMethod, 1, arguments);
            // get() blocks this thread until MATLAB has produced the response.
            result = MatlabRefStore.getMVMRef().getExecutor().submit(request, DequeueMode.PPE,  JAVA_QUEUE).get();
        } catch (Exception e) {
            // Any failure to run the prompt counts as no credentials entered. No user is known
            // here, so the identity is null.
            throw new NoCredentialsEnteredException(null, e);
        }
        // The MATLAB call can hand back an exception as its result instead of throwing it; it is
        // treated the same way.
        if (result instanceof Exception) {
            throw new NoCredentialsEnteredException(null, (Throwable) result);
        }

        /*
         * Apply any backspaces in the response before handing back the characters.
         */
        return canonicalise((String) result).toCharArray();
    }

    /**
     * Each backspace removes the character before it, and a leading backspace with nothing to
     * remove is dropped. For example "ab\bc" becomes "ac" and "\b\bx" becomes "x".
     */
    private String canonicalise(final String result) {
        /* Process each character. */
        final StringBuilder builder = new StringBuilder();
        for (final char ch : result.toCharArray()) {
            if (ch == '\b') {
                if (builder.length() > 0) {
                    builder.deleteCharAt(builder.length() - 1);
                }
            } else {
                builder.append(ch);
            }
        }

        return builder.toString();
    }

    /**
     * Raised when no MATLAB session reference exists to prompt through.
     */
    private static final class NoMatlabRefException extends ConsumerCreationException {
        private final BaseMsgID fBaseMsgID = new mjs.NoMatlabRef();

        @Override
        protected BaseMsgID getFilledMessage() {
            return fBaseMsgID;
        }

        @Override
        protected BaseMsgID getFilledLocalizedMessage() {
            return fBaseMsgID;
        }
    }
}
