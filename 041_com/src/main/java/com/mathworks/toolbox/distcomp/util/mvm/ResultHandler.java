package com.mathworks.toolbox.distcomp.util.mvm;

/**
 * Used to handle the results and exceptions that could take place while asynchronously evaluating some MATLAB action
 * via {@link AbstractMatlabCmd#runAsync(ResultHandler)}.
 *
 * Subclasses override {@link #handleException(Exception, boolean)} and {@link #handleResponse(Object)} to
 * obtain the response from the evaluation and perform some further action. This further action need not be MATLAB-related.
 * By default responses are ignored and exceptions are printed.
 *
 * When an exception is caught by the MVM (indicating bad MATLAB code for example),
 * {@link #handleException(Exception, boolean)} is called along with a flag specifying that the exception was
 * thrown by the MVM
 *
 * @param <T> the type of the evaluation result
 */
public class ResultHandler<T> {

    /**
     * The default ignores the response.
     */
    protected void handleResponse(final T response) {

    }

    /**
     * fromMvm is true when MATLAB evaluation failed and e is the MVM's cause, and false for other
     * failures such as interruption. The default prints to standard error.
     */
    protected void handleException(final Exception e, final boolean fromMvm) {
        e.printStackTrace();
    }
}
