package com.mathworks.toolbox.coder.fixedpoint;

import com.mathworks.project.impl.model.Configuration;
import com.mathworks.toolbox.coder.mi.FpRestorationResult;
import com.mathworks.toolbox.coder.plugin.Utilities;
import com.mathworks.toolbox.coder.wfa.build.CodeGenerationUtils;
import com.mathworks.util.ParameterRunnable;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.regex.Pattern;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/***********************************************************
 * Helper and accessor class for caching mechanism in Fixed-Point Tool
 ***********************************************************/
public final class FixedPointRestorationHelper {

    //-----------------------------------------------------------------------------------------------------------------
    // Constants
    //-----------------------------------------------------------------------------------------------------------------
    //cached JAXB context to reduce overhead with marshalling/unmarshalling context objects
    private static final JAXBContext JAXB_CONTEXT;

    /**
     * Used only for NONE when no handler is registered for it.
     */
    private static final RestorationHandler NO_OP_RESTORATION_HANDLER = createNoOpRestorationHandler();

    //project keys for target configuration
    private static final String KEY_LAST_SIM_CONTEXT = "var.lastSimContext";
    private static final String KEY_LAST_VERIFICATION_CONTEXT = "var.lastVerifyContext";
    private static final String KEY_LAST_ACTION = "var.lastFixedPointAction";

    private static final String LAST_ACTION_OPTION_PREFIX = "option.fixedPointAction.";

    /**
     * The constructor rejects a configuration lacking any of these keys. The later
     * getParamAsString reads of the last-action and context keys rely on that check.
     */
    private static final Set<String> REQUIRED_PARAMS = Utilities.constantSet(new String[]{
            KEY_LAST_ACTION,
            KEY_LAST_SIM_CONTEXT,
            KEY_LAST_VERIFICATION_CONTEXT,
            "var.snapshotChecksum",
            "param.fpUserFileChecksum",
            "param.fpDataRoot"
    });

    static {
        // A JAXB failure here makes class initialization fail. The helper is unusable without the
        // context.
        try {
            //static initializer to avoid repeated calls of the JAXBContext constructor.
            JAXB_CONTEXT = JAXBContext.newInstance(JaxbSimulationContext.class);
        } catch (JAXBException jaxbException) {
            throw new IllegalStateException(jaxbException);
        }
    }

    //constants
    private final Configuration fConfiguration;
    private final FpStateSaveContext fStateContext;

    //helper mappings
    private final Map<RestorablePhase, RestorationHandler> fRestorationHandlers;
    private final Map<RestorablePhase, String> fLogs;

    //-----------------------------------------------------------------------------------------------------------------
    // Variables
    //-----------------------------------------------------------------------------------------------------------------
    private FpRestorationResult fLoadedResult;

    //-----------------------------------------------------------------------------------------------------------------
    /**
     * Creates a new fixed-point restoration helper for the specified target {@code configuration}.
     *
     * @param configuration the target configuration
     */
    public FixedPointRestorationHelper(Configuration configuration) {
        // Throws IllegalArgumentException before any field is set when a required parameter key is
        // missing.
        assertCompatibleConfiguration(configuration);

        fConfiguration = configuration;

        //the logs are kept in a synchronized map
        fRestorationHandlers = new EnumMap<RestorablePhase, RestorationHandler>(RestorablePhase.class);
        // Logs are read through getStateSaveContext, possibly from other threads, so that map is
        // synchronized. The handler map is a plain EnumMap.
        fLogs = Collections.synchronizedMap(new EnumMap<RestorablePhase, String>(RestorablePhase.class));

        //fStateContext instance can be stored privately as it is final but always fetches new information.
        fStateContext = new FpStateSaveContextImpl();
    }


    //-----------------------------------------------------------------------------------------------------------------
    // Registration Methods
    //-----------------------------------------------------------------------------------------------------------------

    /**
     * Registers a new {@link RestorationHandler}, which handles the restoration of operations based on the provided
     * {@code phases}.
     *
     * @param handler handles the restoration of the specified {@code phases}
     * @param phases  specifies for which phases the {@code handler} handles the restoration
     */
    void registerRestorationHandler(RestorationHandler handler, RestorablePhase... phases) {
        for (RestorablePhase phase : phases) {
            // A later registration for the same phase replaces the earlier handler. One handler
            // may serve several phases.
            fRestorationHandlers.put(phase, handler);
        }
    }

    //-----------------------------------------------------------------------------------------------------------------
    // Restoration Methods
    //-----------------------------------------------------------------------------------------------------------------

    /**
     * Determines if cache restoration data is available and passes the result to the {@code continuation} callback.
     */
    public void preload(final ParameterRunnable<Boolean> continuation) {
        loadCachedData(true, new ParameterRunnable<RestorationContext>() {
            @Override
            public void run(RestorationContext context) {
                // true only when the backend result is marked as restored. preload always uses the
                // initializing backend call.
                continuation.run(context != null);
            }
        });
    }

    /**
     * Convenience method for restoring data for the SIMULATION, DERIVED_RANGE, CONVERSION and VERIFICATION phases.
     */
    public void restoreFixedPointPhases() {
        restoreFixedPointPhases(false);
    }

    /**
     * Convenience method for restoring data for the SIMULATION, DERIVED_RANGE, CONVERSION and VERIFICATION phases.
     *
     * @param initialize if {@code true} attempts to bootstrap the GUI
     */
    public void restoreFixedPointPhases(boolean initialize) {
        restore(initialize, RestorablePhase.SIMULATION, RestorablePhase.DERIVED_RANGE, RestorablePhase.CONVERSION,
                RestorablePhase.VERIFICATION);
    }

    /**
     * Starts the {@link RestorationHandler} handling of the cache restorations and the process of populating the
     * relevant Fixed-Point Tool data with cached results data.
     *
     * @param phases the phases to restore. If no phases are supplied, the restoration targets all available phases.
     */
    public void restore(RestorablePhase... phases) {
        restore(false, phases);
    }

    /**
     * Starts the {@link RestorationHandler} handling of the cache restorations and the process of populating the
     * relevant Fixed-Point Tool data with cached results data.
     *
     * @param initialize if {@code true} attempts to bootstrap the GUI
     * @param phases     the phases to restore. If no phases are supplied, the restoration targets all available
     *                   phases.
     */
    public void restore(boolean initialize, RestorablePhase... phases) {
        final RestorablePhase restoredPhase = phaseFromParamValue(fConfiguration.getParamAsString(KEY_LAST_ACTION));
        final EnumSet<RestorablePhase> onlyPhases;
        // A null or empty varargs array means all phases, NONE included.
        if (phases == null || phases.length == 0) {
            onlyPhases = EnumSet.allOf(RestorablePhase.class);
        } else {
            onlyPhases = EnumSet.noneOf(RestorablePhase.class);
            for (RestorablePhase phase : phases) {
                onlyPhases.add(phase);
            }
        }

        final RestorablePhase finalLastPhase;
        // Stop at the recorded last action when the caller asked for it. Otherwise take the
        // highest enum ordinal in the filter, since EnumSet iterates in ordinal order. For
        // example, phases SIMULATION and CONVERSION with last action "verify" give CONVERSION.
        if (onlyPhases.contains(restoredPhase)) {
            finalLastPhase = restoredPhase;
        } else {
            //use last enum ordinal
            finalLastPhase = new ArrayList<RestorablePhase>(onlyPhases).get(onlyPhases.size() - 1);
        }
        // NONE is reached when the recorded action is "none" or unknown and NONE is in the filter,
        // which allOf always includes. No cached data is loaded then. A handler registered for
        // NONE is still called with null data and last set to true, and its result is ignored.
        if (finalLastPhase == RestorablePhase.NONE) {
            //simply do nothing and return
            getRestorationHandlerForPhase(RestorablePhase.NONE).restore(RestorablePhase.NONE, null, null, true,
                    new ParameterRunnable<Boolean>() {
                        @Override
                        public void run(Boolean aBoolean) {
                            //no op
                        }
                    });
        } else {
            loadCachedData(initialize, new ParameterRunnable<RestorationContext>() {
                @Override
                public void run(final RestorationContext context) {
                    if (context == null) {
                        return;     //nothing to do
                    }

                    //load the results data into the purview data model in a chain of successive handler calls
                    restoreUsingData(finalLastPhase, context, onlyPhases);
                }
            });
        }
    }

    //-----------------------------------------------------------------------------------------------------------------

    /**
     * Populates the Fixed-Point Tool based on the loaded {@link FpRestorationResult} but restricted to the subset of
     * {@code phases}. Otherwise all available phases are used.
     *
     * @param lastPhase      the last phase, which represents the stopping criteria for the caching.
     * @param context        the restoration context
     * @param onlyTheseNotNone a filter of the phases to restore.
     */
    private void restoreUsingData(final RestorablePhase lastPhase, final RestorationContext context,
                                  EnumSet<RestorablePhase> onlyTheseNotNone) {
        assert lastPhase != RestorablePhase.NONE;
        final Set<RestorablePhase> availablePhases;
        // EnumSet.copyOf throws on an empty plain collection, so an empty key set needs the
        // empty-set branch. removeAll on that empty set then has nothing to remove.
        if (!context.getSupportedPhases().isEmpty()) {
            availablePhases = EnumSet.copyOf(context.getSupportedPhases());
        } else {
            availablePhases = Collections.emptySet();
        }

        //remove all unwanted phases
        availablePhases.removeAll(EnumSet.complementOf(onlyTheseNotNone));

        // Unwanted phases are dropped first. The complement of the filter removes every phase
        // outside it, so only cached phases the caller asked for can reach the queue.
        final Queue<RestorablePhase> processingQueue = createProcessingQueue(lastPhase, availablePhases);
        if (processingQueue.isEmpty()) {
            return;     //nothing to do
        }

        //create request chain of operations as successive callbacks to the respective restore methods of the
        //registered phases in regular processing order.
        final Queue<Runnable> executionChain = new LinkedList<Runnable>();
        // One runnable per queued phase, in queue order. Each one looks up its handler only when
        // it runs. A phase without a registered handler (other than NONE) therefore throws only
        // once the chain reaches it, after earlier phases were already restored.
        for (final RestorablePhase phase : processingQueue) {
            executionChain.add(new Runnable() {
                @Override
                public void run() {

                    // The head of executionChain is always the runnable currently running, because
                    // a runnable only starts after its predecessor was polled. This identity check
                    // (Runnable.equals is this.equals here) guards against a callback starting a
                    // runnable out of turn.
                    assert !executionChain.isEmpty() && equals(executionChain.peek());

                    final Runnable self = this;

                    //hook log into model appropriately
                    String log = context.getLog(phase);
                    updateLog(phase, log);

                    //call the restore method of the registered handler. If successful, activate the next restoration
                    //request in the chain. If it fails end the restoration sequence
                    getRestorationHandlerForPhase(phase).restore(
                            phase, context.getData(phase), log, executionChain.size() == 1,
                            new ParameterRunnable<Boolean>() {
                                @Override
                                public void run(Boolean restorationSuccessful) {
                                    // Move on only when the handler reports success and this
                                    // runnable is still the head. A false result, or a second
                                    // callback for the same step, leaves the queue alone. On false
                                    // the remaining runnables stay queued and never run, so the
                                    // restoration sequence simply stops.
                                    if (restorationSuccessful && self.equals(executionChain.peek())) {
                                        executionChain.poll();
                                        if (!executionChain.isEmpty()) {
                                            executionChain.peek().run();
                                        }
                                    }
                                }
                            }
                    );
                }
            });
        }

        //initiate the restoration chain
        executionChain.peek().run();
    }

    //-----------------------------------------------------------------------------------------------------------------

    /**
     * Gets the {@link RestorationHandler} registered for the give {@code phase}.
     *
     * @param phase specifies the phase for which the handler handles the restoration
     * @return the stored handler
     * @throws IllegalStateException if a stored handler for the specified {@code phase} cannot be found
     */
    @NotNull
    final RestorationHandler getRestorationHandlerForPhase(RestorablePhase phase) {
        RestorationHandler handler = fRestorationHandlers.get(phase);

        if (handler == null) {
            // Only NONE falls back to the no-op handler. Every other phase must have been
            // registered before restoration reaches it.
            if (phase != RestorablePhase.NONE) {
                throw new IllegalStateException(String.format(
                        "Restoration handler for phase '%s' not registered.", phase));
            }
            handler = NO_OP_RESTORATION_HANDLER;
        }

        return handler;

    }

    /**
     * Obtains the results from an earlier fixed-point operation.
     *
     * @param initialize {@code true} whether the GUI should be bootstrapped under specified conditions
     */
    private void loadCachedData(boolean initialize, final ParameterRunnable<RestorationContext> continuation) {

        final ParameterRunnable<FpRestorationResult> routine = new ParameterRunnable<FpRestorationResult>() {
            @Override
            public void run(FpRestorationResult result) {
                // The continuation gets null when the backend reports nothing restored. Callers
                // treat null as no cached data.
                continuation.run(result.isRestored() ? new RestorationContext(result) : null);
            }
        };

        // The first backend result is kept for the life of this helper. Later calls reuse it
        // whatever initialize says, so only the first call decides between initAndRestore and
        // restoreSingleton.
        if (fLoadedResult == null) {
            CodeGenerationUtils.runFunctionWithSingleOutput(
                    "coder.internal.F2FGuiCallbackManager." + (initialize ? "initAndRestore" : "restoreSingleton"),
                    new ParameterRunnable<Object>() {
                        @Override
                        public void run(Object dataObject) {
                            fLoadedResult = new FpRestorationResult(dataObject);
                            routine.run(fLoadedResult);
                        }
                    },
                    initialize ? new Object[]{fConfiguration} : new Object[0]
            );
        } else {
            routine.run(fLoadedResult);
        }
    }

    /**
     * Determines if previous results for the specified {@code phase} are available.
     *
     * @param phase phase whose previous results should be checked for availability.
     * @return {@code true} if previous results are available, {@code false} otherwise
     */
    public boolean hasCachedResults(RestorablePhase phase) {
        // false until loadCachedData has stored a backend result, even if the backend holds data.
        return fLoadedResult != null && phase.extractData(fLoadedResult) != null;
    }

    /**
     * Gets the last used simulation context (configuration). Returns {@code null} if no simulation context has been
     * run.
     */
    @Nullable
    FixedPointController.SimulationContext getLastSimulationContext() {
        return unmarhsalFromParam(KEY_LAST_SIM_CONTEXT);
    }

    /**
     * Gets the last used verification simulation context (configuration). Returns {@code null} if no verification
     * simulation context has been run.
     */
    FixedPointController.SimulationContext getLastVerificationContext() {
        return unmarhsalFromParam(KEY_LAST_VERIFICATION_CONTEXT);
    }

    /**
     * Updates the model to indicate that the simulation data are outdated.
     *
     * @param context the new simulation context (configuration)
     */
    void markSimulationAsMostRecent(FixedPointController.SimulationContext context, @Nullable String log) {
        setMostRecent(RestorablePhase.SIMULATION, log);
        marshalAndStore(KEY_LAST_SIM_CONTEXT, context);
    }

    /**
     * Sets an internal flag which marks the range data as outdated.
     *
     * @param log the log of the derived range data.
     */
    void markDerivedRangeAsMostRecent(@Nullable String log) {
        setMostRecent(RestorablePhase.DERIVED_RANGE, log);
    }

    /**
     * Sets an internal flag which marks the conversion data as now outdated and sets the corresponding field.
     *
     * @param log the log of the conversion data.
     */
    void markConversionAsMostRecent(@Nullable String log) {
        setMostRecent(RestorablePhase.CONVERSION, log);
    }

    /**
     * Sets an internal flag which marks the verification data as now outdated and sets the corresponding field.
     */
    void markVerificationAsMostRecent(List<File> tests, boolean synthetic, @Nullable String log) {
        setMostRecent(RestorablePhase.VERIFICATION, log);
        // The verification context records the tests and the synthetic flag with an empty code
        // string.
        marshalAndStore(KEY_LAST_VERIFICATION_CONTEXT, new JaxbSimulationContext(tests, "", synthetic));
    }

    /**
     * Sets an internal flag which marks the simulation data for the Check for issues action as outdated. This value has
     * no influence on the flag that denotes the overall status of the simulation data.
     */
    public void markCheckForIssues(@Nullable String log) {
        // Only the CHECK_FOR_ISSUES_SIM log changes. The last-action parameter is left untouched.
        updateLog(RestorablePhase.CHECK_FOR_ISSUES_SIM, log);
    }

    /**
     * Stores the last action and adjusts the model as most recent.
     *
     * @param action the phase to store; {@link RestorablePhase#NONE} if {@code null}
     */
    private void setMostRecent(@Nullable RestorablePhase action, @Nullable String log) {
        final RestorablePhase tmpAction = action != null ? action : RestorablePhase.NONE;
        // The stored value is the prefix plus the phase token, for example
        // "option.fixedPointAction.convert" for CONVERSION. phaseFromParamValue reverses it, and a
        // null action is stored as "option.fixedPointAction.none".
        fConfiguration.setParamAsString(KEY_LAST_ACTION, LAST_ACTION_OPTION_PREFIX + tmpAction);
        updateLog(tmpAction, log);

    }

    //does not check if the key exists
    final void updateLog(RestorablePhase action, @Nullable String newLog) {
        // A null log removes the entry. Because the state context treats a present entry as
        // outdated, passing null also clears the outdated flag for that phase.
        if (newLog != null) {
            fLogs.put(action, newLog);
        } else {
            fLogs.remove(action);
        }

    }

    //-----------------------------------------------------------------------------------------------------------------

    /**
     * Unmarshalls a {@link FixedPointController.SimulationContext} object based on the flat parameter value stored in
     * the project file under the given {@code paramKey}. If the key cannot be found or the marshaled data are not of
     * type {@link FixedPointController.SimulationContext}, returns {@code null}
     */
    private FixedPointController.SimulationContext unmarhsalFromParam(String paramKey) {
        String paramValue = fConfiguration.getParamAsString(paramKey);
        if (paramValue != null && !paramValue.isEmpty()) {
            try {
                // A new unmarshaller is made per call because JAXB unmarshallers are not
                // thread-safe, unlike the shared context. Malformed XML becomes an
                // IllegalStateException. A null or empty parameter yields null without parsing.
                final Object context = JAXB_CONTEXT.createUnmarshaller().unmarshal(new StringReader(paramValue));
                // The context knows only JaxbSimulationContext, so any other root object is
                // reported as null.
                return context instanceof FixedPointController.SimulationContext ?
                        (FixedPointController.SimulationContext) context : null;
            } catch (JAXBException jaxbException) {
                throw new IllegalStateException(jaxbException);
            }
        }

        return null;
    }

    /**
     * Writes a {@link FixedPointController.SimulationContext} object to string and stores the result as a flat
     * parameter
     * into the project file using {@code paramKey}.
     */
    private void marshalAndStore(String paramKey, FixedPointController.SimulationContext context) {
        StringWriter writer = new StringWriter(1024);
        try {
            // The context is always re-wrapped in JaxbSimulationContext, the only class the JAXB
            // context can marshal, even when it already is one. The parameter is written only
            // after marshalling succeeds.
            JAXB_CONTEXT.createMarshaller().marshal(new JaxbSimulationContext(context), writer);
            fConfiguration.setParamAsString(paramKey, writer.toString());
        } catch (JAXBException jaxbException) {
            //marshalling error
            throw new IllegalStateException(jaxbException);
        }
    }

    //-----------------------------------------------------------------------------------------------------------------

    /**
     * Gets the live {@link FpStateSaveContext} representing the latest model state for the respective target.
     */
    @NotNull
    public FpStateSaveContext getStateSaveContext() {
        return fStateContext;
    }

    //-----------------------------------------------------------------------------------------------------------------

    /*
     * Converts an option string to the respective phase option
     */
    @NotNull
    private static RestorablePhase phaseFromParamValue(String paramValue) {
        //strip the option token prefix
        final String optionToken = paramValue.replaceFirst(Pattern.quote(LAST_ACTION_OPTION_PREFIX), "");
        // Matching uses the option token from toString, not the enum name. Changing a token makes
        // previously stored values resolve to NONE.
        for (RestorablePhase action : RestorablePhase.values()) {
            if (action.toString().equals(optionToken)) {
                return action;
            }
        }

        //unknown option token
        return RestorablePhase.NONE;
    }

    /**
     * Creates an ordered queue of restoration tasks restricted to the phases with available data.
     */
    private static Queue<RestorablePhase> createProcessingQueue(RestorablePhase lastPhase,
                                                                Set<RestorablePhase> availableData) {
        assert lastPhase != RestorablePhase.NONE;
        final LinkedList<RestorablePhase> processingQueue = new LinkedList<RestorablePhase>();
        // Apart from CHECK_FOR_ISSUES_SIM, all available phases up to and including lastPhase are
        // queued in enum order. CHECK_FOR_ISSUES_SIM as the last action
        // queues only itself, even when no data for it is cached.
        if (lastPhase != RestorablePhase.CHECK_FOR_ISSUES_SIM) {
            //add the available phases in enum order
            for (RestorablePhase phase : RestorablePhase.values()) {
                if (phase != RestorablePhase.NONE && availableData.contains(phase)
                        && phase.compareTo(lastPhase) <= 0) {
                    processingQueue.add(phase);
                }
            }

            //make sure the last phase is also the last one processed
            if (availableData.contains(lastPhase) && processingQueue.getLast() != lastPhase) {
                // Appending lastPhase makes its handler run after every other phase, with last set
                // to true. With lastPhase CONVERSION and data for SIMULATION, CONVERSION and
                // VERIFICATION, the queue is SIMULATION, CONVERSION. The
                // && keeps getLast off an empty queue. An empty queue is only possible when
                // lastPhase is not available, and then nothing is appended.
                processingQueue.add(lastPhase);
            }
        } else {
            processingQueue.add(RestorablePhase.CHECK_FOR_ISSUES_SIM);
        }

        return processingQueue;
    }

    //-----------------------------------------------------------------------------------------------------------------
    // Helper Methods
    //-----------------------------------------------------------------------------------------------------------------
    private static EnumMap<RestorablePhase, Object> mapAvailableData(FpRestorationResult result) {
        final EnumMap<RestorablePhase, Object> dataMap = new EnumMap<RestorablePhase, Object>(RestorablePhase.class);
        for (RestorablePhase phase : RestorablePhase.values()) {
            final Object rawData = phase.extractData(result);
            if (rawData != null) {
                dataMap.put(phase, rawData);
            }
        }

        return dataMap;
    }

    /**
     * Reports success at once, so a chain containing NONE would continue past it.
     */
    private static RestorationHandler createNoOpRestorationHandler() {
        return new RestorationHandler() {
            @Override
            public void restore(RestorablePhase phase, @Nullable Object data, String log, boolean isLast,
                                ParameterRunnable<Boolean> callback) {
                //no op
                callback.run(true);
            }
        };
    }

    private static void assertCompatibleConfiguration(Configuration configuration) {
        if (!configuration.getParamKeys().containsAll(REQUIRED_PARAMS)) {
            throw new IllegalArgumentException(String.format(
                    "The target '%s' is missing parameters required for F2F state restoration.",
                    configuration.getTargetKey())
            );
        }
    }

    //-----------------------------------------------------------------------------------------------------------------
    // Helper class definitions
    //-----------------------------------------------------------------------------------------------------------------

    /**
     * Represents a phase for which the results cached by the GUI backend can be accessed and read back for
     * restoring the GUI at the appropriate stage.
     */
    public enum RestorablePhase {

        /**
         * Indicates that no results should be restored.
         */
        NONE("none") {
            @Nullable
            @Override
            Object extractData(@NotNull FpRestorationResult result) {
                return null;
            }

            @Nullable
            @Override
            String extractLog(@NotNull FpRestorationResult result) {
                return null;
            }
        },

        /**
         * Indicates that results from the SIMULATION phase should be restored.
         */
        SIMULATION("sim") {
            @Nullable
            @Override
            Object extractData(@NotNull FpRestorationResult result) {
                return result.getSimulationData();
            }

            @Nullable
            @Override
            String extractLog(@NotNull FpRestorationResult result) {
                return result.getSimulationLog();
            }
        },

        /**
         * Indicates that results from the DERIVED RANGE phase should be restored.
         */
        DERIVED_RANGE("derive") {
            @Nullable
            @Override
            Object extractData(@NotNull FpRestorationResult result) {
                return result.getDerivedRangeData();
            }

            @Nullable
            @Override
            String extractLog(@NotNull FpRestorationResult result) {
                return result.getDerivedRangeLog();
            }
        },

        /**
         * Indicates that results from the CONVERSION phase should be restored.
         */
        CONVERSION("convert") {
            @Nullable
            @Override
            Object extractData(@NotNull FpRestorationResult result) {
                return result.getConversionData();
            }

            @Nullable
            @Override
            String extractLog(@NotNull FpRestorationResult result) {
                return result.getConversionLog();
            }
        },

        /**
         * Indicates that results from the VERIFICATION phase should be restored.
         */
        VERIFICATION("verify") {
            @Nullable
            @Override
            Object extractData(@NotNull FpRestorationResult result) {
                return result.getVerificationData();
            }

            @Nullable
            @Override
            String extractLog(@NotNull FpRestorationResult result) {
                return result.getVerificationLog();
            }
        },

        /**
         * Indicates that results from the CHECK FOR ISSUES phase should be restored.
         */
        CHECK_FOR_ISSUES_SIM("check") {
            @Nullable
            @Override
            Object extractData(@NotNull FpRestorationResult result) {
                return result.getCheckIssuesData();
            }

            @Nullable
            @Override
            String extractLog(@NotNull FpRestorationResult result) {
                return result.getCheckIssuesLog();
            }
        };

        private final String fOptionToken;

        RestorablePhase(String token) {
            fOptionToken = token;
        }

        @Override
        public String toString() {
            // The token is also the persisted value of the last action parameter, so toString must
            // stay in step with phaseFromParamValue.
            return fOptionToken;
        }

        @Nullable
        abstract Object extractData(@NotNull FpRestorationResult result);

        @Nullable
        abstract String extractLog(@NotNull FpRestorationResult result);
    }

    /**
     * Callback interface for handling the restoration of an operation.
     */
    interface RestorationHandler {

        /**
         * Handles the restoration of the specified {@code phase} and supplies the necessary {@code data}.
         *
         * @param phase    containing the respective data.
         * @param data     provides the data required to restore an operation; can be {@code null}.
         * @param log      the log of the simulation restoration
         * @param last     indicates whether {@code phase} is the last phase being restored
         * @param callback receives {@code true} if the restoration has been successful; {@code false} otherwise
         */
        void restore(RestorablePhase phase, @Nullable Object data, @Nullable String log, boolean last,
                     ParameterRunnable<Boolean> callback);
    }

    /**
     * JAXB convenience class used to serialize a {@link FixedPointController.SimulationContext} to XML.
     */
    @XmlRootElement(name = "SimulationContext")
    @XmlAccessorType(XmlAccessType.NONE)
    public static final class JaxbSimulationContext extends FixedPointController.SimulationContext {

        /**
         * With XmlAccessType.NONE only the annotated fields below are written to or read from XML.
         */
        @XmlElementWrapper(name = "testFiles")
        @XmlElement(name = "file")
        @XmlJavaTypeAdapter(CodeGenerationUtils.FileTypeAdapter.class)
        private List<File> fTestFiles = new LinkedList<File>();

        @XmlElement(name = "syntheticCode")
        private String fSynethicCode;

        @XmlElement(name = "synthetic")
        private boolean fSynthetic;

        /**
         * Creates an empty simulation context. Required for JAXB.
         */
        public JaxbSimulationContext() {
            //nothing
        }

        /**
         * Creates a new wrapper for the given {@code context}.
         */
        JaxbSimulationContext(FixedPointController.SimulationContext context) {
            // Copies the values out of the given context, so later changes to it do not affect
            // what is marshalled.
            this(context.getTestFiles(), context.getCodeIfSynthetic(), context.isSynthetic());
        }

        /**
         * Creates a new simulation context for the given parameters.
         */
        JaxbSimulationContext(List<File> tests, String code, boolean isDefaultCodePreference) {
            fTestFiles.addAll(tests);
            fSynethicCode = code;
            fSynthetic = isDefaultCodePreference;
        }

        /**
         * Returns a collection of the test files.
         *
         * @return the list of new test file locations
         */
        @Override
        @NotNull
        public List<File> getTestFiles() {
            // Returns a copy so callers cannot change the serialized list.
            return new ArrayList<File>(fTestFiles);
        }

        /**
         * Determines if the synthethic code is the active default.
         *
         * @return {@code true} if synthetic code is the default; {@code false} otherwise
         */
        @Override
        public boolean isSynthetic() {
            return fSynthetic;
        }

        /**
         * Gets the synthetic code field, if {@link #isSynthetic()} returns {@code true}
         *
         * @see #isSynthetic()
         */
        @Override
        @Nullable
        public String getCodeIfSynthetic() {
            return fSynethicCode;
        }

    }

    /**
     * Represents a context container containing all quasi-static information about the last fixed-point operation.
     */
    public interface FpStateSaveContext {

        /**
         * Gets a copy of the last applied simulation log, or {@code null} if the log is empty.
         */
        String getSimulationLog();

        /**
         * Gets a copy of the last applied derived range log, or {@code null} if the log is empty.
         */
        String getDerivedRangeLog();

        /**
         * Gets a copy of the last applied conversion log, or {@code null} if the log is empty.
         */
        String getConversionLog();

        /**
         * Gets a copy of the last applied verification log, or {@code null} if the log is empty.
         */
        String getVerificationLog();

        /**
         * Gets a copy of the last applied Check for issues simulation log, or {@code null} if the log is empty.
         */
        String getCheckForIssuesLog();

        /**
         * Determines if the simulation log represents an outdated value.
         *
         * @return {@code true} if data are outdated; {@code false} otherwise
         */
        boolean isSimulationLogOutdated();

        /**
         * Determines if the derive range log represents an outdated value.
         *
         * @return {@code true} if data are outdated; {@code false} otherwise
         */
        boolean isDerivedRangesLogOutdated();

        /**
         * Determines if the conversion log represents an outdated value.
         *
         * @return {@code true} if data are outdated; {@code false} otherwise
         */
        boolean isConversionLogOutdated();

        /**
         * Determines if the verification log represents an outdated value.
         *
         * @return {@code true} if data are outdated; {@code false} otherwise
         */
        boolean isVerificationLogOutdated();

        /**
         * Determines if the Check for Issues simulation simulation log represents an outdated value.
         *
         * @return {@code true} if data are outdated; {@code false} otherwise
         */
        boolean isCheckForIssuesLogOutdated();

    }

    /***********************************************************
     * Auxiliary bundle class representing a restoration context for the cached results data
     ***********************************************************/
    static class RestorationContext {

        private final FpRestorationResult fResult;
        private final EnumMap<RestorablePhase, Object> fSupportedPhases;

        RestorationContext(FpRestorationResult result) {
            fResult = result;
            // The map only holds phases whose extracted data is non-null, so NONE never appears
            // and getData returns null for uncached phases.
            fSupportedPhases = mapAvailableData(result);
        }

        /**
         * Gets the subset of supported phases for which data exist in the cache.
         */
        Set<RestorablePhase> getSupportedPhases() {
            // A live key-set view of the EnumMap, in enum order.
            return fSupportedPhases.keySet();
        }

        /**
         * Gets the data object associated with cached results from the specified {@code phase}. Returns {@code null} is
         * no results are available for the respective phase, i.e. not cached.
         */
        Object getData(RestorablePhase phase) {
            return fSupportedPhases.get(phase);
        }

        /**
         * Gets the last known log for the respective {@code phase} or {@code null} if the phase does not exist in the
         * results cache.
         */
        @Nullable
        String getLog(RestorablePhase phase) {
            return phase.extractLog(fResult);
        }

        /**
         * Determines whether the restoration of the saved data was successful.
         */
        public boolean isRestored() {
            return fResult.isRestored();
        }
    }

    //-----------------------------------------------------------------------------------------------------------------
    // Helper class implementation/instantiation
    //-----------------------------------------------------------------------------------------------------------------

    /*
     * Fixed-Point Tool dependent lightweight wrapper of an fixed-point operation context used to supply the necessary
     * configuration information.
     */
    private class FpStateSaveContextImpl implements FpStateSaveContext {
        FpStateSaveContextImpl() {
        }

        @Override
        public String getSimulationLog() {
            return fLogs.get(RestorablePhase.SIMULATION);
        }

        @Override
        public String getDerivedRangeLog() {
            return fLogs.get(RestorablePhase.DERIVED_RANGE);
        }

        @Override
        public String getConversionLog() {
            return fLogs.get(RestorablePhase.CONVERSION);
        }

        @Override
        public String getVerificationLog() {
            return fLogs.get(RestorablePhase.VERIFICATION);
        }

        @Override
        public String getCheckForIssuesLog() {
            return fLogs.get(RestorablePhase.CHECK_FOR_ISSUES_SIM);
        }

        /**
         * A phase counts as outdated exactly when a log entry is present. This holds for every
         * is...Outdated method below.
         */
        @Override
        public boolean isSimulationLogOutdated() {
            return fLogs.containsKey(RestorablePhase.SIMULATION);
        }

        @Override
        public boolean isDerivedRangesLogOutdated() {
            return fLogs.containsKey(RestorablePhase.DERIVED_RANGE);
        }

        @Override
        public boolean isConversionLogOutdated() {
            return fLogs.containsKey(RestorablePhase.CONVERSION);
        }

        @Override
        public boolean isVerificationLogOutdated() {
            return fLogs.containsKey(RestorablePhase.VERIFICATION);
        }

        @Override
        public boolean isCheckForIssuesLogOutdated() {
            return fLogs.containsKey(RestorablePhase.CHECK_FOR_ISSUES_SIM);
        }
    }
}
