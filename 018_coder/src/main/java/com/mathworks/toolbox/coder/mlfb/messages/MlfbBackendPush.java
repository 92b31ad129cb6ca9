/*
 * Declares the push notifications a backend sends to an MLFB tool UI as MessagingMethod-annotated
 * callbacks, and every method's parameters list holds exactly one name per argument. Run events
 * carry string identifiers, fixed-point events carry a single new value, and notificationReceived
 * carries an open-ended data map. The nested adapter gives every callback an empty body, so an
 * observer overrides only the events it handles.
 */
package com.mathworks.toolbox.coder.mlfb.messages;

import com.mathworks.toolbox.coder.mb.MessagingMethod;
import com.mathworks.toolbox.coder.mlfb.BlockId;
import com.mathworks.toolbox.coder.mlfb.DefaultBlockId;
import com.mathworks.toolbox.coder.mlfb.impl.SimpleMlfbBlockInfo;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A generic set of MLFB tool notifications.
 *
 * This interface is implemented by the MLFB tool (typically a CodeView),
 * which observes the tool's backend (ex. an MtCodeViewBackend) in order
 * to respond to events like type proposal completion.
 *
 * NOTE: In general, new notifications should go in
 * <code>InternalCodeViewStateChange</code> (or some other more-specific
 * interface) instead of here.
 */
public interface MlfbBackendPush
{
    /**
     * Overrides all seventeen interface methods with empty bodies, so a subclass compiles after
     * overriding any subset. The class is abstract, so it has to be subclassed, for example
     * anonymously, before it can be created.
     */
    public static abstract class MlfbBackendPushAdapter implements MlfbBackendPush
    {
        @Override
        public void typesProposed(boolean success) { }
        @Override
        public void typesApplied(boolean success) { }
        @Override
        public void sudChanged(@Nullable SimpleMlfbBlockInfo newSUD) { }
        /**
         * The adapter names these parameters runId and selectedId, while the interface names them
         * prevRunId and newRunId; the message names are modelName and lastUpdatedRun.
         */
        @Override
        public void runLastUpdatedChanged(@NotNull String runId, @NotNull String selectedId) { }
        @Override
        public void runCreated(@NotNull String runId, @NotNull String selectedId) { }
        @Override
        public void runsDeleted(@NotNull String runId, @NotNull List<String> deletedRuns) { }

        /**
         * A null blockIds set is allowed here, matching the Nullable annotation on the interface
         * method.
         */
        @Override
        public void runUpdated(@NotNull String runId, @NotNull String selectedId, @Nullable Set<BlockId> blockIds) { }

        /**
         * The first of the three strings travels under the message name modelName, and the next
         * two under oldName and name.
         */
        @Override
        public void runRenamed(@NotNull String oldRunId, @NotNull String newRunId, @NotNull String selectedId) { }
        @Override
        public void runTypeProposalsChanged(@NotNull String runId, @NotNull String selectedId, boolean hasTypeProposals) { }
        @Override
        public void outputVariantChanged(@NotNull DefaultBlockId origSid, @Nullable SimpleMlfbBlockInfo newInfo, @Nullable String newCode) { }
        /**
         * Parameter order follows the interface method: function, variable, specialization,
         * proposed type, then the user-request flag.
         */
        @Override
        public void fptProposedTypeAnnotated(@NotNull String functionId, @NotNull String varName, int varSpecialization, @Nullable String proposedType, boolean userRequest) { }
        @Override
        public void fptWordLengthChanged(int newWordLength) { }
        @Override
        public void fptFractionLengthChanged(int newFractionLength) { }
        @Override
        public void fptProposeSignednessChanged(boolean newProposeSignedness) { }
        @Override
        public void fptProposeWordLengthChanged(boolean newProposeWordLength) { }
        @Override
        public void fptSafetyMarginChanged(double newSafetyMargin) { }
        /**
         * The data map may be null, so an override must check it before reading entries.
         */
        @Override
        public void notificationReceived(@NotNull String type, @NotNull String sid, @Nullable Map<String, Object> data) { }
    }

    /**
     * Notifies the interested UI that the backend has finished proposing
     * types to variables.
     */
    @MessagingMethod(parameters = { "success" })
    void typesProposed(boolean success);

    /**
     * Notifies the interested UI that the backend has finished applying
     * types to variables.
     */
    @MessagingMethod(parameters = { "success" })
    void typesApplied(boolean success);

    /**
     * A null newSUD is allowed, so a listener must handle the case where no block info accompanies
     * the change.
     */
    @MessagingMethod(parameters = { "sudInfo" })
    void sudChanged(@Nullable SimpleMlfbBlockInfo newSUD);

    @MessagingMethod(parameters = { "modelName", "lastUpdatedRun" })
    void runLastUpdatedChanged(@NotNull String prevRunId, @NotNull String newRunId);

    @MessagingMethod(parameters = { "modelName", "runName" })
    void runCreated(@NotNull String prevRunId, @NotNull String newRunId);

    /**
     * All deleted runs arrive together in one list under the message name runNames rather than as
     * one message per run.
     */
    @MessagingMethod(parameters = { "modelName", "runNames" })
    void runsDeleted(@NotNull String prevRunId, @NotNull List<String> deletedRuns);

    /**
     * The optional set of block IDs is sent under the name ids; a listener must accept null for
     * it.
     */
    @MessagingMethod(parameters = { "modelName", "runName", "ids" })
    void runUpdated(@NotNull String prevRunId, @NotNull String newRunId, @Nullable Set<BlockId> blockIds);

    @MessagingMethod(parameters = { "modelName", "oldName", "name" })
    void runRenamed(@NotNull String prevRunId, @NotNull String oldRunId, @NotNull String newRunId);

    /**
     * The boolean argument is sent under the message name hasProposals.
     */
    @MessagingMethod(parameters = { "modelName", "runName", "hasProposals" })
    void runTypeProposalsChanged(@NotNull String prevRunId, @NotNull String selectedRunId, boolean loadSuccess);

    /**
     * Unlike most methods here, the original block ID is typed as DefaultBlockId rather than
     * BlockId; the new info and code may each be null.
     */
    @MessagingMethod(parameters = { "origId", "outputInfo", "outputCode" })
    void outputVariantChanged(@NotNull DefaultBlockId origSid, @Nullable SimpleMlfbBlockInfo newInfo, @Nullable String newCode);

    @MessagingMethod(parameters = { "wordLength" })
    void fptWordLengthChanged(int newWordLength);

    @MessagingMethod(parameters = { "fractionLength" })
    void fptFractionLengthChanged(int newFractionLength);

    @MessagingMethod(parameters = { "proposeSignedness" })
    void fptProposeSignednessChanged(boolean newProposeSignedness);

    /**
     * Sent under the shortened message name proposeWordLen.
     */
    @MessagingMethod(parameters = { "proposeWordLen" })
    void fptProposeWordLengthChanged(boolean newProposeWordLength);

    @MessagingMethod(parameters = { "safetyMargin" })
    void fptSafetyMarginChanged(double safetyMargin);

    /**
     * The final flag is sent as userTriggered, and a null proposedType is allowed.
     */
    @MessagingMethod(parameters = { "functionId", "varName", "varSpecialization", "proposedType", "userTriggered" })
    void fptProposedTypeAnnotated(@NotNull String functionId,
                                  @NotNull String varName,
                                  int varSpecialization,
                                  @Nullable String proposedType,
                                  boolean userRequest);

    /**
     * Generic channel keyed by a notification type string and a block identifier; any extra
     * payload arrives as a possibly null map of named values.
     */
    @MessagingMethod(parameters = { "type", "sid", "data" })
    void notificationReceived(@NotNull String notificationId, @NotNull String blockId, @Nullable Map<String, Object> data);
}
