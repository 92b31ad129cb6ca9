package com.mathworks.toolbox.distcomp.util;

import com.mathworks.mvm.context.MvmContext;
import com.mathworks.mvm.exec.FutureFevalResult;
import com.mathworks.mvm.exec.MatlabFevalRequest;
import com.mathworks.mvm.exec.MvmExecutionException;

import java.io.Writer;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

/**
 * MatlabMvmWorker facilitates deferred execution, watching for completion, and handling
 * results and failures of MATLAB function calls. It functions very similarly to a
 * {@link javax.swing.SwingWorker}.
 * <p>
 * To create a worker, subclass MatlabMvmWorker, and implement the {handleResponse},
 * and {handleException} callbacks.  The first method is called on the EDT with
 * the result of the MATLAB function invocation. The second is called on the EDT with
 * any exception.
 * <p>
 * By default, MatlabMvmWorker discards any output from MATLAB. To see MATLAB output,
 * withOutputWriter() and withErrorWriter() should be called.
 * <code>
 * MatlabMvmWorker&lt;String[]&gt; gdw = new MatlabMvmWorker<String[]>( "whos" ) {
 *    <p>
 *    public void handleResponse( String[] results ) {
 *      // handle ''results'' on the EDT
 *    }
 *    <p>
 *    public void handleException( Exception e, boolean fromMVM ) {
 *      // handle ''e'' on the EDT
 *    }
 * }.withErrorWriter( new PrintWriter( System.err ) )
 *     .withOutputWriter( new PrintWriter( System.out ) )
 *     .start();
 * </code>
 *
 */
public abstract class MatlabMvmWorker<T> {
    private final String fFunctionName;
    private Integer fOutputCount;
    private Writer fOutputWriter;
    private Writer fErrorWriter;
    private Object[] fArguments;
    private long fTimeout;

    private static final Object[] NO_ARGUMENTS = new Object[] {  };
    /**
     * showOutput passes this null to both writers in place of NULL_WRITER. How null is treated is
     * left to MatlabFevalRequest.
     */
    private static final Writer DEFAULT_WRITER = null;

    /**
     * Create a new MatlabMvmWorker which executes a named function.
     * @param functionName Name of function to be called.
     */
    public MatlabMvmWorker( String functionName ) {
        fFunctionName = functionName;
        // Zero outputs by default, so handleResponse gets whatever a zero-output feval returns
        // unless withOutputCount is called.
        fOutputCount = 0;
        fOutputWriter = MatlabFevalRequest.NULL_WRITER;
        fErrorWriter  = MatlabFevalRequest.NULL_WRITER;
        fArguments = NO_ARGUMENTS;
        fTimeout = 0;
    }

    public String getFunctionName() {
        return fFunctionName;
    }
    
    /** show MATLAB output -- sets both output and error writers to the default writer */
    public MatlabMvmWorker<T> showOutput() {
        return this.withOutputWriter(DEFAULT_WRITER)
                   .withErrorWriter(DEFAULT_WRITER);
    }

    /** set # of MATLAB outputs -- default is zero */
    public MatlabMvmWorker<T> withOutputCount( int outputCount ) {
        fOutputCount = outputCount;
        return this;
    }

    /** set stdout writer -- default is no output */
    public MatlabMvmWorker<T> withOutputWriter( Writer outputWriter ) {
        fOutputWriter = outputWriter;
        return this;
    }

    /** set stderr writer -- default is no output */
    public MatlabMvmWorker<T> withErrorWriter( Writer errorWriter ) {
        fErrorWriter = errorWriter;
        return this;
    }

    /**
     * set arguments -- default is no arguments.
     */
    public MatlabMvmWorker<T> withArguments( Object... arguments ) {
        // The array is cloned, so changing the caller's array after this call does not alter the
        // arguments sent by start().
        fArguments = arguments.clone();
        return this;
    }

    /**
     * The timeout is in seconds. Zero or a negative value means get() waits without limit.
     */
    public MatlabMvmWorker<T> withTimeout( long timeout ) {
        fTimeout = timeout;
        return this;
    }

    /**
     * Start the request going.
     */
    @SuppressWarnings("unchecked")
    public void start() {
        // Submit the feval asynchronously; the result is handed to the EDT when it completes
        final FutureFevalResult evaluationResult =
            MvmContext.get().getExecutor().submit(
                new MatlabFevalRequest( fFunctionName,
                                        fOutputCount,
                                        fOutputWriter,
                                        fErrorWriter,
                                        fArguments ) );

        // This callback runs on whichever thread completes the future. That is why every handler
        // call below is re-posted to the EDT with invokeLater.
        evaluationResult.runWhenDone( new Runnable() {
            public void run() {
                try {
                    final Object outputs = ( fTimeout > 0 )
                        ? evaluationResult.get( fTimeout, TimeUnit.SECONDS )
                        : evaluationResult.get();

                    SwingUtilities.invokeLater( new Runnable() {
                        public void run() {
                            // The cast is unchecked. If T does not match the real output type, the
                            // ClassCastException is thrown on the EDT and is not routed to
                            // handleException.
                            handleResponse( (T) outputs );
                        }
                    } );}
                catch( final MvmExecutionException ex ) {
                    SwingUtilities.invokeLater( new Runnable() {
                        public void run() {
                            handleException( ex.getMvmCause(), true );
                        }
                    } );}
                catch( final Exception e ) {
                    SwingUtilities.invokeLater( new Runnable() {
                        public void run() {
                            handleException( e, false );
                        }
                    } );
                }
            }
        } );
    }

    /**
     * Handle the result of the MATLAB call. Guaranteed to be called on the EDT.
     */
    protected abstract void handleResponse( T responseFromMatlab );

    /**
     * Handle exceptions generated by MATLAB.
     * Guaranteed to be called on the EDT.
     *
     * @param exception The exception thrown by MATLAB running the function.
     *  This may happen for a number of reasons including compile-time errors,
     *  run-time errors, and user interruption. Note it will <em>not</em> be the
     *  wrapping MvmExecutionException.
     * @param fromMVM True if the exception originated in the MVM, the usual
     *  case. False if another exception, such as a timeout, occurred while
     *  waiting for the result.
     */
    protected abstract void handleException( Exception exception, boolean fromMVM );
}
