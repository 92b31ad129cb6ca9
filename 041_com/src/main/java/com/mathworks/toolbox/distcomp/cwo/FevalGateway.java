/*
 * Runs a named MATLAB function on a background daemon thread and reports any failure as a text
 * message to an error handler. The byte-array entry point deserializes a list, takes the function
 * name and handler from its front, and passes the rest as arguments to the list overload. That
 * overload builds a request for zero outputs and hands it to a new single-thread executor.
 * FevalRunner submits the request to the stored MVM executor and waits for it, so callers return
 * before the function finishes.
 */
package com.mathworks.toolbox.distcomp.cwo;

import com.mathworks.mvm.exec.FutureResult;
import com.mathworks.mvm.exec.MatlabFevalRequest;
import com.mathworks.mvm.exec.MvmExecutionException;
import com.mathworks.toolbox.distcomp.util.ArraySerializer;
import com.mathworks.toolbox.distcomp.util.MatlabRefStore;
import com.mathworks.toolbox.parallel.pctutil.concurrent.NamedThreadFactory;
import com.mathworks.toolbox.parallel.pctutil.logging.DistcompLevel;

import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FevalGateway {

    private FevalGateway() {
    }

    /**
     * Execution entry point for communicating with MATLAB
     *
     * @param paramsBytes serialized array of {functionName, FevalErrorHandler, parameters...}
     * @throws Exception from deserialization
     */
    public static void feval(byte[] paramsBytes) throws Exception {
        // Copies into a LinkedList because the fixed-size list from Arrays.asList would reject the
        // remove calls below.
        List<Object> args = createLinkedList(ArraySerializer.deserialize(paramsBytes));
        // Both removes take index 0, so their order matters: for {"f", h, 1, 2} the name is "f",
        // the handler is h and the arguments are [1, 2]. A wrong type at either position throws
        // ClassCastException.
        String functionName = (String) args.remove(0);
        FevalErrorHandler fevalErrorHandler = (FevalErrorHandler) args.remove(0);
        feval(functionName, fevalErrorHandler, args);
    }

    /**
     * Submits a feval job to MATLAB and processes the returned future.
     *
     * @param functionName         the name of the function to feval in MATLAB
     * @param fevalErrorHandler    the handler to handle errors
     * @param args                 a representation of the args
     */
    public static void feval(String functionName, FevalErrorHandler fevalErrorHandler, List<Object> args) {

        //API values
        Object[] fevalInput = args.toArray();
        // Asks for no output values, so only completion or failure is observed.
        int nargout = 0;

        //Spawn new writer and MatlabFevalRequest
        OutputStreamWriter osw = new OutputStreamWriter(System.out, Charset.forName("UTF-8"));
        // One writer serves as both output and error writer, so both streams of the function reach
        // System.out as UTF-8.
        MatlabFevalRequest fevalRequest = new MatlabFevalRequest(functionName, nargout, osw, osw, fevalInput);

        //Spawns new thread
        ExecutorService executorService =
                Executors.newSingleThreadExecutor(NamedThreadFactory.createDaemonThreadFactory(FevalGateway.class.getSimpleName() + " executorService-", Log.LOGGER));
        // Each call creates its own executor, so concurrent calls run on separate threads.
        executorService.execute(new FevalRunner(fevalRequest, functionName, fevalErrorHandler));
        // shutdown still lets the queued runner execute and then lets the thread end. feval itself
        // returns without waiting for MATLAB.
        executorService.shutdown();
    }

    /**
     * Execute request on MVM
     */
    private static class FevalRunner implements Runnable {

        private String fFunction;
        private FevalErrorHandler fFevalErrorHandler;
        private MatlabFevalRequest fMatlabFevalRequest;

        public FevalRunner(MatlabFevalRequest matlabFevalRequest, String function, FevalErrorHandler fevalErrorHandler) {
            fFunction = function;
            fFevalErrorHandler = fevalErrorHandler;
            fMatlabFevalRequest = matlabFevalRequest;
        }

        public void run() {
            String startMessage = "FevalGateway: Calling " + fFunction;
            Log.LOGGER.log(DistcompLevel.TWO, startMessage);
            FutureResult result = MatlabRefStore.getMVMRef().getExecutor().submit(fMatlabFevalRequest);
            try {
                // get blocks only this worker thread until MATLAB finishes. An
                // MvmExecutionException gets detailed handling, and any other Throwable is
                // reported with its message.
                result.get();
            } catch (MvmExecutionException mvmExe) {
                handleMvmExecutionException(mvmExe, fFevalErrorHandler);
            } catch (Throwable ex) {
                String errorMessage = "Error submitting fevalRequest: ";
                Log.LOGGER.log(DistcompLevel.ONE, errorMessage, ex);
                fFevalErrorHandler.handleError(errorMessage + ex.getMessage());
            }
        }

        /**
         * Prefers the Java cause. Only when that is absent does it use the MVM cause and append
         * each of its stack frames on its own line. With neither cause, the handler receives just
         * the fixed prefix.
         */
        private void handleMvmExecutionException(MvmExecutionException mvmExe, FevalErrorHandler fevalErrorHandler) {
            String errorMessage = "Error submitting fevalRequest: ";
            if (mvmExe.getCause() != null) {
                Log.LOGGER.log(DistcompLevel.ONE, "Error submitting fevalRequest (cause inside MATLAB): ", mvmExe.getCause());
                errorMessage += mvmExe.getCause().getMessage() + System.getProperty("line.separator");
            } else if (mvmExe.getMvmCause() != null) {
                Log.LOGGER.log(DistcompLevel.ONE, "Error submitting fevalRequest (cause outside MATLAB): " + mvmExe.getMvmCause().getMessage());
                errorMessage += mvmExe.getMvmCause().getMessage() + System.getProperty("line.separator");
                for (StackTraceElement stackTraceElement : mvmExe.getMvmCause().getStackTrace()) {
                    Log.LOGGER.log(DistcompLevel.ONE, "Stack trace: " + stackTraceElement.toString());
                    errorMessage += stackTraceElement.toString() + System.getProperty("line.separator");
                }
            }
            fevalErrorHandler.handleError(errorMessage);
        }
    }

    /**
     * Returns a mutable list so elements can be removed from it.
     */
    private static <T> List<T> createLinkedList(T t[]) {
        return new LinkedList<T>(Arrays.asList(t));
    }

}
