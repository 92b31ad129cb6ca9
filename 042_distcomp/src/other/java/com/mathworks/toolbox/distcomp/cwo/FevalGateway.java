/*
 * Deserializes a byte array into a function name, an error handler and arguments, then runs that
 * function as a MATLAB feval request on a single daemon background thread, so the caller returns
 * without waiting for the result. The same writer stack, wrapping standard output, is handed to
 * the request twice and is also prepended as the function's first argument. The background runner
 * submits the request to the MVM executor held by MatlabRefStore and waits for it. Any failure is
 * logged and turned into a message for the error handler.
 */
package com.mathworks.toolbox.distcomp.cwo;

import com.mathworks.mvm.exec.FutureResult;
import com.mathworks.mvm.exec.MatlabFevalRequest;
import com.mathworks.mvm.exec.MvmExecutionException;
import com.mathworks.toolbox.distcomp.util.ArraySerializer;
import com.mathworks.toolbox.distcomp.util.MatlabRefStore;
import com.mathworks.toolbox.distcomp.worker.matlab.PackageInfo;
import com.mathworks.toolbox.parallel.pctutil.concurrent.NamedThreadFactory;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 *  When using the Connection Worker Option, this class reflects a feval
 *  call into MATLAB and logs errors.
 */
public class FevalGateway {
    
    private FevalGateway() { }

    public static void feval(byte[] args) throws Exception {
        // The serialized array must hold the function name first and the handler second, or the
        // casts below throw ClassCastException. The list is copied into a LinkedList because the
        // fixed-size list from Arrays.asList would reject remove.
        List<Object> l = createLinkedList(ArraySerializer.deserialize(args));
        final String function = (String) l.remove(0);
        final FevalErrorHandler fevalErrorHandler = (FevalErrorHandler) l.remove(0);
        feval(function, fevalErrorHandler, l);
    }
    
    public static void feval(final String function,
                             final FevalErrorHandler fevalErrorHandler,
                             List<Object> args) {
        
        final WriterStack out = new WriterStack();
        out.pushWriter(new OutputStreamWriter(System.out, Charset.defaultCharset()));
        
        // This mutates the caller's list; for example, arguments [a, b] become [out, a, b].
        args.add(0, out);
        
        final MatlabFevalRequest fevalRequest =
              new MatlabFevalRequest(function, 0, out, out, args.toArray());
                
        // Make sure that MatlabFevalRequest doesn't hang us
        ExecutorService executorService = Executors.newSingleThreadExecutor(
            NamedThreadFactory.createDaemonThreadFactory(
                    FevalGateway.class.getSimpleName() + " executorService-", Log.LOGGER)
        );
        // A fresh single-thread executor is made per call, so concurrent calls each get their own
        // daemon thread.
        executorService.execute(new FevalRunner(fevalRequest, function, fevalErrorHandler));
        // Shutdown still lets the queued runner finish but refuses new tasks. Because the thread
        // is a daemon, a hung request cannot keep the JVM alive.
        executorService.shutdown();
    }
    
    private static class FevalRunner implements Runnable {

        private String fFunction;
        private FevalErrorHandler fFevalErrorHandler;
        private MatlabFevalRequest fMatlabFevalRequest;

        public FevalRunner(MatlabFevalRequest matlabFevalRequest, String function, FevalErrorHandler fevalErrorHandler) {
            fFunction = function;
            fFevalErrorHandler = fevalErrorHandler;
            fMatlabFevalRequest = matlabFevalRequest;
        }
        
        @Override
        public void run() {
            PackageInfo.LOGGER.log(DistcompLevel.TWO, "FevalGateway: Calling " + fFunction);
            FutureResult result = MatlabRefStore.getMVMRef().getExecutor().submit(fMatlabFevalRequest);
            
            try {
                // This blocks only the background thread until MATLAB finishes, and the returned
                // value is discarded.
                result.get();
            } catch (MvmExecutionException matlabFevalRequestErr) {
                handleMvmExecutionException(matlabFevalRequestErr, fFevalErrorHandler);
            } catch (Throwable requestErr) {
                // Any other failure while waiting is logged with its stack trace, but the handler
                // receives only its message.
                PackageInfo.LOGGER.log(DistcompLevel.ONE,
                        "Error submitting fevalRequest: ", requestErr);
                fFevalErrorHandler.handleError("Error submitting fevalRequest: " + 
                        requestErr.getMessage());
            }
        }
        
        private void handleMvmExecutionException(MvmExecutionException matlabFevalRequestErr, FevalErrorHandler fFevalErrorHandler) {
            String error = "Error submitting fevalRequest: ";
            
            // A cause raised inside MATLAB takes precedence over the MVM cause. If neither is
            // present, the handler receives only the prefix.
            if (matlabFevalRequestErr.getCause() != null) {
                PackageInfo.LOGGER.log(DistcompLevel.ONE,
                        "Error submitting fevalRequest (cause inside MATLAB): ", matlabFevalRequestErr.getCause());
                error += matlabFevalRequestErr.getCause().getMessage() + System.getProperty("line.separator");
            } else if (matlabFevalRequestErr.getMvmCause() != null) {
                PackageInfo.LOGGER.log(DistcompLevel.ONE,
                        "Error submitting fevalRequest (cause outside MATLAB): "
                            + matlabFevalRequestErr.getMvmCause().getMessage());
                error += matlabFevalRequestErr.getMvmCause().getMessage() + System.getProperty("line.separator");

                // Each stack frame of the MVM cause is logged separately and appended to the
                // message on its own line.
                for (StackTraceElement element : matlabFevalRequestErr.getMvmCause().getStackTrace()) {
                    PackageInfo.LOGGER.log(DistcompLevel.ONE,
                            "Stack trace: " + element.toString());                            
                    error += element.toString() + System.getProperty("line.separator"); 
                }
            }
            
            fFevalErrorHandler.handleError(error);
        }
    }

    /**
     * Returns a mutable copy so callers can remove and insert elements.
     */
    private static <T> List<T> createLinkedList(T[] arguments) {
        return new LinkedList<T>(Arrays.asList(arguments));
    }

}
