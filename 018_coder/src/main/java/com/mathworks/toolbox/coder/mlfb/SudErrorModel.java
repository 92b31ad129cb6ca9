/*
 * Keeps, for every block of a conversion model and its converted counterpart, the build errors
 * reported by each error source. It also tells observers when a block's errors change, or when the
 * errors visible under the current source change. The constructor and the nested listener keep the
 * block map in step with the model. A context is added for each original block and each non-null
 * converted block, and it is dropped when the block is removed or its converted block is replaced.
 * Errors are read through a current source; when that source is null, the errors of every source
 * are merged.
 */
package com.mathworks.toolbox.coder.mlfb;

import com.mathworks.toolbox.coder.model.BuildError;
import com.mathworks.toolbox.coder.util.ProxyEventDispatcher;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tracks build results across a
 * {@link com.mathworks.toolbox.coder.mlfb.ConversionSudModel}.
 */
public final class SudErrorModel {

    // Essential state ===========================================================================

    private final Map<BlockId, BlockContext> fBlocks = new HashMap<>();

    private final ProxyEventDispatcher<ErrorModelObserver> fDispatcher =
        new ProxyEventDispatcher<>(ErrorModelObserver.class);


    // Other state ===============================================================================

    private ErrorSource fCurrentErrorSource;


    // Init ======================================================================================

    public SudErrorModel(@NotNull ConversionSudModel sudModel) {
        // One listener instance serves both as the model's block listener and as the property
        // listener on each block model, so blocks added later get the same wiring as the initial
        // blocks here.
        SudListenerImpl sudListener = new SudListenerImpl();
        for (ConversionBlockModel blockModel : sudModel.getBlockModels()) {
            addBlock(blockModel.getBlockInfo());
            addBlock(blockModel.getConvertedBlockInfo());
            blockModel.addPropertyChangeListener(sudListener);
        }
        sudModel.addSudListener(sudListener);
    }


    // Public ====================================================================================

    /**
     * Set multiple blocks' errors at once, notifying observers exactly once
     * of potential changes.
     */
    public void setErrors(@NotNull ErrorSource errorSource,
        @NotNull Map<BlockId, Collection<BuildError>> errors)
    {
        // Per-block notification is off inside the loop; the two events below fire once with every
        // key of the map, whether or not any block's errors actually changed.
        for (Map.Entry<BlockId, Collection<BuildError>> entry : errors.entrySet()) {
            setErrors(entry.getKey(), errorSource, entry.getValue(), false);
        }
        fDispatcher.getProxyDispatcher().blockErrorsChanged(errors.keySet());
        fDispatcher.getProxyDispatcher().currentErrorsChanged(errors.keySet());
    }

    public void setErrors(@NotNull BlockId blockId,
        @NotNull ErrorSource errorSource, @Nullable Collection<BuildError> errors)
    {
        setErrors(blockId, errorSource, errors, true);
    }

    private void setErrors(@NotNull BlockId blockId,
        @NotNull ErrorSource errorSource, @Nullable Collection<BuildError> errors,
        boolean notify)
    {
        // The check only runs with assertions enabled; otherwise an unknown block id fails with a
        // NullPointerException at the fBlocks lookup below.
        assertBlockExists(blockId);

        Set<BuildError> oldCurrentErrors = notify ? getCurrentErrors() : null;
        fBlocks.get(blockId).setErrors(errorSource, errors, notify);
    }

    /**
     * Passing null removes the source's entry from each block context, and notify is false, so
     * this method makes no observer callbacks.
     */
    public void clearErrors(@NotNull ErrorSource errorSource) {
        for (BlockContext context : fBlocks.values()) {
            context.setErrors(errorSource, null, false);
        }
    }

    public void setCurrentErrorSource(@Nullable ErrorSource errorSource) {
        if (!Objects.equals(fCurrentErrorSource, errorSource)) {
            // The merged set is captured before switching so observers are told only when the
            // visible errors really differ; for example, going from BUILD to null when only BUILD
            // errors exist yields the same set and fires nothing.
            Collection<BuildError> oldCurrentErrors = getCurrentErrors();
            fCurrentErrorSource = errorSource;
            if (!oldCurrentErrors.equals(getCurrentErrors())) {
                // The event lists every tracked block, since a source switch can affect any of
                // them.
                fDispatcher.getProxyDispatcher().currentErrorsChanged(fBlocks.keySet());
            }
        }
    }

    @NotNull
    public Set<BuildError> getCurrentErrors() {
        // The LinkedHashSet drops an error reported by two blocks or two sources; its order
        // follows the HashMap traversal of blocks, which is not a stable block order.
        Set<BuildError> currentErrors = new LinkedHashSet<>();
        for (Map.Entry<BlockId, BlockContext> entry : fBlocks.entrySet()) {
            BlockContext context = entry.getValue();
            currentErrors.addAll(context.getErrors(fCurrentErrorSource));
        }
        return currentErrors;
    }

    @NotNull
    public Collection<BuildError> getCurrentErrors(@NotNull BlockId blockId) {
        // An unknown block yields an empty list here; with no current source set, all sources are
        // merged.
        if (!fBlocks.containsKey(blockId)) {
            return Collections.emptyList();
        }
        else {
            // For a specific source, getErrors returns the context's stored list, so it is copied
            // to keep callers from changing internal state.
            return new LinkedList<>(fBlocks.get(blockId).getErrors(fCurrentErrorSource));
        }
    }

    // Helpers ===================================================================================

    private void assertBlockExists(@NotNull BlockId blockId) {
        assert fBlocks.containsKey(blockId);
    }

    private void addBlock(@Nullable MlfbBlockInfo blockInfo) {
        if (blockInfo != null) {
            // Adding an id that is already present replaces its context and discards the errors
            // recorded for it.
            fBlocks.put(blockInfo.getBlockId(), new BlockContext(blockInfo.getBlockId()));
        }
    }


    // Observers =================================================================================

    public void addErrorModelObserver(@NotNull ErrorModelObserver observer) {
        fDispatcher.addObserver(observer);
    }

    public void removeErrorModelObserver(@NotNull ErrorModelObserver observer) {
        fDispatcher.removeObserver(observer);
    }

    public static interface ErrorModelObserver {
        void currentErrorsChanged(@NotNull Set<BlockId> blocks);
        void blockErrorsChanged(@NotNull Set<BlockId> blocks);
    }


    // Types =====================================================================================

    /**
     * Per-block error context
     */
    private class BlockContext {

        private final BlockId fBlockId;
        /**
         * EnumMap iterates in ErrorSource declaration order, so merged lists put BUILD errors
         * first, then SIM, PROPOSE and APPLY; only non-empty lists are stored.
         */
        private final Map<ErrorSource, List<BuildError>> fErrors;

        BlockContext(@NotNull BlockId blockId) {
            fBlockId = blockId;
            fErrors = new EnumMap<>(ErrorSource.class);
        }

        void setErrors(@NotNull ErrorSource errorSource,
            @Nullable Collection<BuildError> errors, boolean notify)
        {
            // These snapshots stay valid after the update because a stored list is replaced or
            // removed, never changed in place.
            List<BuildError> oldCurrentErrors = getErrors(fCurrentErrorSource);
            List<BuildError> oldErrors = getErrors();

            // Null and empty are treated alike: the source's entry disappears, so containsKey
            // later reports false for it.
            if (errors == null || errors.isEmpty()) {
                fErrors.remove(errorSource);
            }
            else {
                fErrors.put(errorSource, new LinkedList<>(errors));
            }

            if (notify) {
                // Example: with current source BUILD and BUILD errors [e1], setting SIM to [e2]
                // changes the full list from [e1] to [e1, e2], so blockErrorsChanged fires; the
                // BUILD view stays [e1], so currentErrorsChanged does not.
                if (!getErrors().equals(oldErrors)) {
                    fDispatcher.getProxyDispatcher().blockErrorsChanged(Collections.singleton(fBlockId));
                }
                if (!oldCurrentErrors.equals(getErrors(fCurrentErrorSource))) {
                    fDispatcher.getProxyDispatcher().currentErrorsChanged(Collections.singleton(fBlockId));
                }
            }
        }

        @NotNull
        List<BuildError> getErrors(@Nullable ErrorSource errorSource) {
            // A null source means no filter, and a fresh merged list of every source is returned.
            if (errorSource == null) {
                return getErrors();
            }
            else {
                // Returns the stored list itself or the immutable empty list, so callers that need
                // to modify it must copy it.
                return fErrors.containsKey(errorSource) ? fErrors.get(errorSource) : Collections.<BuildError>emptyList();
            }
        }

        @NotNull
        List<BuildError> getErrors() {
            List<BuildError> allErrors = new LinkedList<>();
            for (List<BuildError> sourceErrors : fErrors.values()) {
                allErrors.addAll(sourceErrors);
            }
            return allErrors;
        }
    }

    /**
     * Declaration order matters because it sets the order of the merged error lists that
     * BlockContext builds.
     */
    public static enum ErrorSource {
        BUILD,
        SIM,
        PROPOSE,
        APPLY,
    }

    private class SudListenerImpl implements ConversionSudModel.SudListener, PropertyChangeListener {

        @Override
        public void sudBlockAdded(@NotNull ConversionBlockModel blockModel, boolean isMainProject) {
            addBlock(blockModel.getBlockInfo());
            addBlock(blockModel.getConvertedBlockInfo());
            blockModel.addPropertyChangeListener(this);
        }

        @Override
        public void sudBlockRemoved(@NotNull ConversionBlockModel blockModel, boolean isMainProject) {
            // Removing a block drops the contexts of both the block and its converted block, with
            // all their errors, and detaches this listener from the block model.
            fBlocks.remove(blockModel.getBlockInfo().getBlockId());
            MlfbBlockInfo convertedInfo = blockModel.getConvertedBlockInfo();
            if (convertedInfo != null) {
                fBlocks.remove(convertedInfo.getBlockId());
            }
            blockModel.removePropertyChangeListener(this);
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // A new converted block gets a fresh empty context; the errors recorded under the old
            // converted block id are discarded rather than carried over.
            if (evt.getPropertyName().equals("bm-converted-block")) {
                if (evt.getOldValue() != null) {
                    fBlocks.remove(((MlfbBlockInfo) evt.getOldValue()).getBlockId());
                }
                addBlock((MlfbBlockInfo) evt.getNewValue());
            }
        }
    }
}
