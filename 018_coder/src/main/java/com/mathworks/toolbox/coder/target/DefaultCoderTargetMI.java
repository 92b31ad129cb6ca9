/*
 * Sends requests to MATLAB and turns the replies into Java results for coder targets. Each public
 * operation packs a function name, an output count and arguments into an InvocationContext and
 * passes it with a response handler to the injected Invoker. The default Invoker runs an feval
 * through the MVM executor, captures printed and error output, and hands a Response to the handler
 * when the call completes. Registered-target queries convert the returned structs into templates
 * and a hardware registry, and callbacks forward their response to the request. Initial-value
 * queries fan one combined reply out to per-parameter handlers. Static flags shared by all
 * instances control debugging, echoing of MATLAB output, and the idle state that tracks
 * outstanding initial-value queries.
 */
package com.mathworks.toolbox.coder.target;

import com.mathworks.mvm.context.MvmContext;
import com.mathworks.mvm.exec.MatlabFevalRequest;
import com.mathworks.mvm.exec.MvmCancellationException;
import com.mathworks.mvm.exec.MvmExecutionException;
import com.mathworks.mvm.exec.MvmSwingWorker;
import com.mathworks.toolbox.coder.hardware.HardwareImplementationRegistry;
import com.mathworks.toolbox.coder.util.MessagingId;
import com.mathworks.util.ParameterRunnable;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Default concrete implementation of the {@link CoderTargetMI}.
 */
public final class DefaultCoderTargetMI implements CoderTargetMI {

    //~ Static Fields/Initializers -------------------------------------------------------------------------------------

    private static final Invoker SWING_INVOKER = new SwingInvoker();

    //~ Static state fields --------------------------------------------------------------------------------------------

    // Cleared while a query initial values invocation is in flight
    private static volatile boolean sIdle;
    /**
     * Guards sPendingQueries and the writes to sIdle so the count and the flag change together;
     * sIdle itself is volatile, so isIdle can read it without the lock.
     */
    private static final Object IDLE_LOCK = new Object();
    // Number of initial values queries still outstanding, guarded by IDLE_LOCK
    private static int sPendingQueries;
    /**
     * When true, later invocations echo MATLAB's printed and error output to standard output as
     * well as capturing it; it is read when each InvocationContext is built, so a change affects
     * only calls made afterwards.
     */
    private static volatile boolean sDumpOutput;
    /**
     * Turns on request logging and timing in SwingInvoker, and is copied into each context and
     * callback context built here at the moment it is built.
     */
    private static volatile boolean sDebugging;

    //~ Instance state fields ------------------------------------------------------------------------------------------

    private final Invoker fInvoker;

    //~ Constructors ---------------------------------------------------------------------------------------------------

    /**
     * Constructor for instantiating the MI using the application's primary MATLAB context.
     */
    public DefaultCoderTargetMI() {
        // Uses the one shared SwingInvoker, so all instances made this way send requests the same
        // way.
        this(SWING_INVOKER);
    }

    /**
     * Constructor to inject the {@link Invoker}.
     *
     * @param invoker the {@link Invoker} used for all MATLAB calls.
     */
    public DefaultCoderTargetMI(final @NotNull Invoker invoker) {
        // Any Invoker can be supplied here, so responses may come from something other than the
        // MVM executor.
        fInvoker = invoker;
    }

    //~ Methods --------------------------------------------------------------------------------------------------------

    public static void setDebuggingEnabled(final boolean debug) {
        sDebugging = debug;
    }

    public static void setDumpOutput(final boolean dump) {
        sDumpOutput = dump;
    }

    @Override
    public void applyMatlabFunction(final @NotNull String functionName,
                                    final int nlhs,
                                    final @NotNull ParameterRunnable<MatlabResponse> responseHandler,
                                    final @NotNull Object... args) {
        // Passes the caller's arguments straight through; the handler receives the raw
        // MatlabResponse with up to nlhs outputs.
        submitInvocationContext(new InvocationContext(functionName, "Invoking function '" + functionName + "'", nlhs, sDebugging, sDumpOutput, args),
                                responseHandler);
    }

    @Override
    public void queryRegisteredTargets(final boolean concrete,
                                       final @NotNull ParameterRunnable<RegistryResult> resultHandler,
                                       @Nullable Map<String, String> jCtParams) {
        // Calls emlcprivate with the ctGetRegisteredTargets subcommand and asks for three outputs,
        // read back below as 0 (target structs), 1 (per-target storage-key upgrade mappings) and 2
        // (the hardware implementation registry).
        submitInvocationContext(new InvocationContext("emlcprivate", "Getting list of registered targets", 3, sDebugging, sDumpOutput,
                    "ctGetRegisteredTargets",
                    concrete,
                    jCtParams),
                new ParameterRunnable<MatlabResponse>() {

                    @Override
                    public void run(final MatlabResponse response) {
                        final Object[] matlabTargets = (Object[]) response.getData(0);
                        // A missing first output yields an empty target list rather than a
                        // conversion.
                        final List<CoderTargetTemplate> targets = matlabTargets != null ? CoderTargetConversionUtils.convertTargetFromMatlabStructs(matlabTargets, true, sDebugging) : Collections.<CoderTargetTemplate>emptyList();

                        final List<CoderTargetTemplate> registeredTargets = new ArrayList<CoderTargetTemplate>(targets.size());

                        final Object[] matlabKeyUpgradeMappings = (Object[]) response.getData(1);

                        // Output 1 must line up index by index with the converted targets, because
                        // the loop reads mapping i for target i.
                        assert targets.size() == matlabKeyUpgradeMappings.length;

                        final Map<String, Map<String, String>> versionUpgradeMap = new HashMap<String, Map<String, String>>();
                        for (int i = 0; i < targets.size(); i++) {
                            final CoderTargetTemplate t = targets.get(i);
                            // Entries that are null or not a Map are skipped, so a target may have
                            // no upgrade mapping; each mapping is keyed by its target's id.
                            if (t != null && matlabKeyUpgradeMappings[i] != null && matlabKeyUpgradeMappings[i] instanceof Map) {
                                versionUpgradeMap.put(t.getId(), (Map<String, String>) matlabKeyUpgradeMappings[i]);
                            }
                            // Null targets are dropped only after their index has been used to
                            // pair mappings, so the result list can be shorter than the MATLAB
                            // array.
                            if (t != null) {
                                registeredTargets.add(t);
                            }
                        }

                        final Object[] matlabRegistry = (Object[]) response.getData(2);
                        // The registry is null when MATLAB returns nothing for it, which matches
                        // the nullable getter below.
                        final HardwareImplementationRegistry registry = matlabRegistry != null ? CoderTargetConversionUtils.convertHardwareImplementationFromMatlab(matlabRegistry) : null;

                        resultHandler.run(new RegistryResult() {
                            @Override
                            @NotNull
                            public List<CoderTargetTemplate> getTargetTemplates() {
                                return registeredTargets;
                            }

                            @Override
                            @Nullable
                            public HardwareImplementationRegistry getHardwareImplementationRegistry() {
                                return registry;
                            }

                            @Override
                            public Map<String, Map<String, String>> getStorageKeyUpgradeMappings() {
                                // Each call wraps the same map in a read-only view, so callers
                                // cannot change the mappings.
                                return Collections.unmodifiableMap(versionUpgradeMap);
                            }
                        });
                    }
                });
    }

    @Override
    public MessagingId applyCallback(final @NotNull CtParameter callback,
                                     final @NotNull CoderTarget target,
                                     final @NotNull CallbackRequest callbackRequest) {
        // The id's description names the callback and the hardware template id.
        final MessagingId id = MessagingId.next(createCallbackDescription(callback, target));

        // Create the view into the hardware
        final CtDataMap view = callbackRequest.getDataView();

        // Create the JavaCallbackContext to send to MATLAB
        final DefaultJavaCallbackContext context = new DefaultJavaCallbackContext(
                target,
                callback.getCallback(),
                callback,
                id,
                view,
                CallbackType.CHANGE,
                callback.isCallbackControllerMethod(),
                sDebugging);

        // Now submit the InvocationContext for execution
        final InvocationContext invocationContext = new InvocationContext(id,
                "emlcprivate", 2, sDebugging, sDumpOutput,
                "ctFireCallback",
                context,
                null);

        // The context reuses the id created above rather than a fresh one, so the id returned to
        // the caller matches the one in the callback context; ctFireCallback is asked for two
        // outputs and the whole response goes to callbackRequest.
        submitInvocationContext(invocationContext, new ParameterRunnable<MatlabResponse>() {
            public void run(final MatlabResponse response) {
                callbackRequest.receive(response);
            }
        });

        // Returned once submission returns; the response may arrive later through
        // callbackRequest.receive.
        return invocationContext.getMessagingId();
    }

    @Override
    public MessagingId queryInitialValues(final @NotNull CoderTarget target,
                                          final @NotNull CtDataMap view,
                                          final @NotNull InitialValuesRequest request) {
        // One id is shared by the combined request and every callback context built for it.
        final MessagingId messagingId = MessagingId.next("Querying for callback-based initial parameter values");
        final List<JavaCallbackContext> valueContexts = new LinkedList<JavaCallbackContext>();
        final List<JavaCallbackContext> auxiliaryContexts = new LinkedList<JavaCallbackContext>();
        // Keyed by context object; DefaultJavaCallbackContext does not override equals, so lookups
        // match the exact instances created in the loop.
        final Map<JavaCallbackContext, ParameterRunnable<Object>> handlerMap = new HashMap<JavaCallbackContext, ParameterRunnable<Object>>();

        // Build the list of contexts we need for each parameter and map each one to a handler to be run when
        // the values are retrieved
        for (final CtParameter parameter : request.getParameters()) {
            final Map<CtRawField, String> initializingCallbacks = request.getInitializingCallbacks(parameter);
            // Collects the normalized values for one parameter, keyed by field; each parameter
            // gets its own map, captured by its handlers.
            final EnumMap<CtRawField, Object> receivedValues = new EnumMap<CtRawField, Object>(CtRawField.class);

            for (final Map.Entry<CtRawField, String> entry : initializingCallbacks.entrySet()) {
                final List<JavaCallbackContext> contexts;
                final CallbackType type;
                // VALUE callbacks go to one list and every other field to the auxiliary list,
                // which is appended after it, so all VALUE callbacks are sent first.
                if (entry.getKey() == CtRawField.VALUE) {
                    contexts = valueContexts;
                    type = CallbackType.INITIAL_VALUE;
                } else {
                    contexts = auxiliaryContexts;
                    type = CallbackType.AUXILIARY;
                }
                final JavaCallbackContext jctx = new DefaultJavaCallbackContext(
                        target,
                        entry.getValue(),
                        parameter,
                        messagingId,
                        view,
                        type,
                        false,
                        sDebugging);
                contexts.add(jctx);

                handlerMap.put(jctx, new ParameterRunnable<Object>() {
                    @Override
                    public void run(Object value) {
                        // Keys come from the callbacks map, so each handler adds a distinct entry.
                        // Example: a parameter with a VALUE callback and one other initializing
                        // callback is passed to receive after the second of its two handlers runs.
                        receivedValues.put(entry.getKey(), normalizeType(value));

                        // Check if we've received all the values for this parameter
                        if (receivedValues.size() == initializingCallbacks.size()) {
                            // A parameter with no initializing callbacks adds no contexts, so
                            // receive is never called for it.
                            request.receive(parameter, receivedValues);
                        }
                    }
                });
            }
        }

        // Pack all the contexts into one
        valueContexts.addAll(auxiliaryContexts);

        // Build the context and submit it
        final InvocationContext context = new InvocationContext(messagingId,
                "emlcprivate", 1, sDebugging, sDumpOutput,
                "ctGetInitialValues",
                valueContexts.toArray());

        // Cleared before submitting and set again once no query is outstanding, so isIdle reports
        // false for as long as any query is outstanding.
        synchronized (IDLE_LOCK) {
            // Counting queries rather than using a single flag lets overlapping queries finish in
            // any order without marking the state idle too early.
            sPendingQueries++;
            sIdle = false;
        }
        final ParameterRunnable<MatlabResponse> responseHandler = new ParameterRunnable<MatlabResponse>() {
            @Override
            public void run(final MatlabResponse response) {
                try {
                    // Any failed code (cancelled, interrupted or failed) skips value handling, but
                    // the request is still finished, with false.
                    final boolean cancelled = response.isFailed();
                    if (!cancelled) {
                        // With nlhs 1, Response wraps the single result whole, so output 0 is the
                        // entire array of per-context values.
                        final Object[] outputs = (Object[]) response.getData(0);
                        assert outputs.length == handlerMap.size();
                        // Outputs are matched to contexts by position, so MATLAB must return one
                        // value per context in the order of the array sent, VALUE contexts first.
                        final Iterator<JavaCallbackContext> jctxIterator = valueContexts.iterator();
                        for (int i = 0; i < outputs.length; i++) {
                            final JavaCallbackContext currentContext = jctxIterator.next();
                            handlerMap.get(currentContext).run(outputs[i]);
                        }
                    }
                    // Runs after every per-parameter receive for this reply.
                    request.finished(!cancelled);
                } finally {
                    // Sits in finally so the pending count drops even if a handler or the request
                    // throws.
                    queryFinished();
                }
            }
        };
        try {
            // submitInvocationContext turns any Invoker exception into IllegalStateException,
            // which is the type the catch below expects.
            submitInvocationContext(context, responseHandler);
        } catch (final IllegalStateException e) {
            // The response handler never runs, so this query no longer counts as outstanding.
            queryFinished();
            throw e;
        }

        return messagingId;
    }

    // One initial values query is no longer outstanding; the idle flag comes back with the last one.
    private static void queryFinished() {
        synchronized (IDLE_LOCK) {
            // The flag returns only when the count reaches zero. Example: two queries in flight
            // take the count from 2 to 1 to 0, and only the second completion sets idle.
            if (--sPendingQueries == 0) {
                sIdle = true;
            }
        }
    }

    private void submitInvocationContext(final @NotNull InvocationContext invocationContext, ParameterRunnable<MatlabResponse> responseHandler) {
        try {
            // Invoker exceptions are rethrown unchecked, so callers need not declare them; the
            // original is kept as the cause.
            fInvoker.invoke(invocationContext, responseHandler);
        } catch (final Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String createCallbackDescription(final @NotNull CtParameter callback, final @NotNull CoderTarget target) {
        // Produces text of the form [Callback=name][Hardware=id] for the messaging id's
        // description.
        return "[Callback=" + callback.getCallback() + "]" +
               "[Hardware=" + target.getHardwareTemplate().getId() + "]";
    }

    /**
     * Used to normalize the values that are sent back from MATLAB.
     * <p/>
     * <ul>
     * <li>{@code double[]} arrays are assumed to be scalars and the first element is always used.</li>
     * <li>{@code boolean[]} arrays are assumed to be scalars and the first element is always used.</li>
     * <li>{@code int[]} arrays are assumed to be scalars and the first element is always used.</li>
     * <li>Instances of {@link String}, {@link Boolean} and {@link Number} are returned unchanged.</li>
     * <li>The MATLAB NULL value ({@link JavaCallbackContext#MATLAB_NULL}) is converted to
     * null ({@code null}).</li>
     * <li>Anything else is converted to its string form.</li>
     * </ul>
     *
     * @param o the object to check.
     * @return a normalized object representing the instance passed in.
     */
    private static @Nullable Object normalizeType(final @Nullable Object o) {
        // Null and the MATLAB null marker both become Java null, and they are checked first so the
        // marker never reaches the later branches.
        if (o == null || JavaCallbackContext.MATLAB_NULL.equals(o)) {
            return null;
        } else if (o instanceof String || o instanceof Boolean || o instanceof Number) {
            return o;
        } else if (o instanceof double[] && ((double[]) o).length > 0) {
            // NaN and the infinities also fail the whole-number test because their remainder is
            // NaN, so they come back unchanged.
            final Double d = ((double[]) o)[0];
            // Fractional values are kept as they are, e.g. 2.5. Whole values within the int range
            // go through intValue, so 3.0 stays 3.0; larger values such as 1e10 are kept as they are.
            return d % 1 != 0 || Math.abs(d) > Integer.MAX_VALUE ? d : (double) d.intValue();
        } else if (o instanceof boolean[] && ((boolean[]) o).length > 0) {
            return ((boolean[]) o)[0];
        } else if (o instanceof int[] && ((int[]) o).length > 0) {
            return ((int[]) o)[0];
        }
        // Empty arrays of the three handled kinds also end up here, because each array branch
        // needs a length above zero.
        return o.toString();
    }

    /**
     * Reads the volatile flag without taking IDLE_LOCK; the flag is false while any initial-values
     * query counted in sPendingQueries is outstanding.
     */
    public static boolean isIdle() {
        return sIdle;
    }

    /**
     * Runs one InvocationContext and delivers its MatlabResponse to the handler; anything thrown
     * here reaches callers wrapped in IllegalStateException.
     */
    public static interface Invoker {
        void invoke(final @NotNull InvocationContext invocationContext,
                    final @NotNull ParameterRunnable<MatlabResponse> responseHandler) throws Exception;
    }

    /**
     * Represents the details of a MATLAB request.
     */
    public static final class InvocationContext {

        /**
         * Shared empty array used when the args array is null, so getArgs never returns null.
         */
        private static final Object[] EMPTY_OBJECTS_ARRAY = new Object[0];
        private final MessagingId fMessagingId;
        private final String fFunctionName;
        private final Object[] fArgs;
        private final boolean fDebug;
        private final boolean fDumpOutput;
        private final int fNlhs;

        private InvocationContext(final @NotNull String function,
                                  final @Nullable String description,
                                  final int nlhs,
                                  final boolean debug,
                                  final boolean dumpOutput,
                                  final @Nullable Object... args) {
            // Creates a new MessagingId from the description; use the other constructor when the
            // id must match one already handed out.
            this(MessagingId.next(description), function, nlhs, debug, dumpOutput, args);
        }

        private InvocationContext(final @NotNull MessagingId messagingId,
                                  final @NotNull String function,
                                  final int nlhs,
                                  final boolean debug,
                                  final boolean dump,
                                  final @Nullable Object... args) {
            fDebug = debug;
            fDumpOutput = dump;
            fMessagingId = messagingId;
            fFunctionName = function;
            fNlhs = nlhs;
            // A null varargs array becomes empty, but null elements inside it, as in
            // applyCallback, are kept.
            fArgs = args != null ? args : EMPTY_OBJECTS_ARRAY;
        }

        public MessagingId getMessagingId() {
            return fMessagingId;
        }

        public String getFunctionName() {
            return fFunctionName;
        }

        public Object[] getArgs() {
            // Returns a copy, so changing the returned array does not alter the context.
            return Arrays.copyOf(fArgs, fArgs.length);
        }

        public int getNlhs() { return fNlhs; }

        public boolean isDumpOutput() {
            return fDumpOutput;
        }

        public boolean isDebug() { return fDebug; }
    }


    /**
     * MatlabResponse built by SwingInvoker from the worker's result, the captured output and any
     * exception.
     */
    private static class Response implements MatlabResponse {
        private final MessagingId fMessagingId;
        private final ResponseCode fResponseCode;
        private final Object[] fData;
        private final String fOutput;
        private final String fErrorOutput;
        private final Exception fException;

        Response(final @NotNull MessagingId messagingId,
                 final ResponseCode cancelled,
                 final int nlhs,
                 @Nullable final Object result,
                 @Nullable final String output,
                 @Nullable final String errorOutput,
                 @Nullable final Exception exception) {
            fOutput = output;
            fErrorOutput = errorOutput;

            // An exception may only come with a failed code.
            assert exception == null || cancelled.isFailed();

            fMessagingId = messagingId;
            fResponseCode = cancelled;
            fException = exception;

            // With one output, the result is wrapped whole even if it is an array. With more, an
            // Object[] result is cut or null-padded to nlhs entries; for example, two values for
            // nlhs 3 leave output 2 null. Any other shape leaves no data.
            if (nlhs == 1 && result != null) {
                fData = new Object[] { result };
            } else if (nlhs > 0 && result instanceof Object[]) {
                fData = Arrays.copyOf((Object[]) result, nlhs);
            } else {
                fData = null;
            }
        }

        @Override
        @Nullable
        public Object getData(final int outputIndex) {
            // Out-of-range indexes return null instead of throwing, and so does every index when
            // there is no data.
            return outputIndex < getOutputCount() && outputIndex >= 0 ? fData[outputIndex] : null;
        }

        @Override
        public int getOutputCount() {
            return fData != null ? fData.length : 0;
        }

        @Override
        public boolean isCancelled() {
            return fResponseCode == ResponseCode.CANCELLED;
        }

        @Override
        public boolean isFailed() {
            return fResponseCode.isFailed();
        }

        @Override
        public boolean isInterrupted() {
            return fResponseCode == ResponseCode.INTERRUPTED;
        }


        @Override
        @Nullable
        public Exception getException() {
            return fException;
        }

        @Override
        @Nullable
        public MessagingId getMessagingId() {
            return fMessagingId;
        }

        @Override
        @Nullable
        public String getOutput() {
            return fOutput;
        }

        @Override
        @Nullable
        public String getErrorOutput() {
            return fErrorOutput;
        }

    }

    public static enum ResponseCode {
        /**
         * SUCCESS is the only code that does not count as failed.
         */
        SUCCESS(false), CANCELLED(true), INTERRUPTED(true), FAILED(true);
        private final boolean fFailed;

        private ResponseCode(final boolean failed) {
            fFailed = failed;
        }

        boolean isFailed() {
            return fFailed;
        }
    }

    /**
     * Runs the invocation as an feval on the executor of the current MvmContext and reports back
     * through an MvmSwingWorker.
     */
    private static class SwingInvoker implements Invoker {
        public void invoke(final @NotNull InvocationContext invocationContext,
                           final @NotNull ParameterRunnable<MatlabResponse> responseHandler) throws Exception {
            // Separate writers capture printed and error output, so both can be returned in the
            // Response; the dump flag decides whether they are also echoed.
            final DoubleWriter output = new DoubleWriter(invocationContext.isDumpOutput());
            final DoubleWriter errorOutput = new DoubleWriter(invocationContext.isDumpOutput());
            final MatlabFevalRequest request = new MatlabFevalRequest(invocationContext.getFunctionName(), invocationContext.getNlhs(), output, errorOutput, invocationContext.getArgs());
            final long startTime;
            if (sDebugging) {
                System.out.format("Submitting MATLAB Request >>> %s\n", invocationContext.getMessagingId());
                startTime = System.nanoTime();
            } else {
                // The start time is needed only for the debug duration, so it stays zero
                // otherwise.
                startTime = 0;
            }
            final MvmSwingWorker<Object> worker = new MvmSwingWorker<Object>(MvmContext.get().getExecutor().submit(request)) {
                @Override
                protected void done() {
                    Object result = null;
                    ResponseCode responseCode;
                    Exception exception = null;

                    try {
                        // get() yields the feval result; cancellation and execution failures map
                        // to their codes and keep the exception for the response.
                        result = get();
                        responseCode = ResponseCode.SUCCESS;
                    } catch (MvmCancellationException e) {
                        responseCode = ResponseCode.CANCELLED;
                        exception = e;
                    } catch (MvmExecutionException e) {
                        responseCode = ResponseCode.FAILED;
                        exception = e;
                    }

                    // The duration is converted from nanoseconds to milliseconds by dividing by
                    // one million.
                    if (sDebugging) {
                        System.out.format("MATLAB Request Completed <<< id=%s, responseCode=%s, duration=%dms\n",
                                invocationContext.getMessagingId(),
                                !responseCode.isFailed(),
                                (System.nanoTime() - startTime) / 1000000);
                    }

                    // The writers' text is read here, after the call has completed, so it holds
                    // the output captured during the call.
                    responseHandler.run(new Response(invocationContext.getMessagingId(), responseCode, invocationContext.getNlhs(), result, output.getText(), errorOutput.getText(), exception));
                }
            };
            worker.runWhenReady();
        }
    }

    /**
     * Writer that keeps a copy of everything written and, when dumping, also forwards it to a
     * PrintWriter on standard output.
     */
    private static class DoubleWriter extends java.io.Writer {
        /**
         * One writer shared by every DoubleWriter; close() does not touch it, so later requests
         * can still write to it.
         */
        private final static Writer MATLAB_WRITER = new PrintWriter(System.out);
        private final StringWriter fStringWriter;
        private final boolean fDumpOutput;

        DoubleWriter(final boolean dump) {
            fDumpOutput = dump;
            fStringWriter = new StringWriter(1024); // 1k buffer
        }

        @Override
        public void write(@NotNull final char[] chars, final int i, final int i1) throws IOException {
            fStringWriter.write(chars, i, i1);
            if (fDumpOutput) {
                MATLAB_WRITER.write(chars, i, i1);
            }
        }

        @Override
        public void flush() throws IOException {
            fStringWriter.flush();
            if (fDumpOutput) {
                MATLAB_WRITER.flush();
            }
        }

        @Override
        public void close() throws IOException {
            fStringWriter.close();
        }

        @Nullable
        public String getText() {
            // Returns everything written so far as one string.
            return fStringWriter.toString();
        }
    }
}
