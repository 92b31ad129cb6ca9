package com.mathworks.toolbox.coder.mlfb;

import com.mathworks.toolbox.coder.fixedpoint.FixedPointDataAdapter;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Contains arguments for backend data receiver requests.
 */
public final class BackendDataArgs {

    private final String fRunName;
    private final BlockId fSudId;
    private final BlockId fBlockId;
    private final List<BlockId> fAllIds;
    private final FixedPointDataAdapter fDataAdapter;
    private final Set<BackendDataKey> fDataKeys;
    private final int fCodeViewId;
    private final long fRequestId;

    /**
     * Immutable bundle of the inputs to one backend data request. Only the run name may be null;
     * every other reference argument is expected to be non-null.
     */
    public BackendDataArgs(@NotNull BlockId sudId,
                           @Nullable String runName,
                           @NotNull BlockId blockId,
                           @NotNull List<BlockId> allIds,
                           @NotNull Set<BackendDataKey> dataKeys,
                           @NotNull FixedPointDataAdapter dataAdapter,
                           int codeViewId,
                           long requestId) {
        fSudId = sudId;
        fRunName = runName;
        fBlockId = blockId;
        fDataAdapter = dataAdapter;
        fCodeViewId = codeViewId;
        fRequestId = requestId;
        // The key set and the ID list are wrapped as read-only views, so callers of the getters
        // cannot modify them. The views still reflect later changes made through the collections
        // the caller passed in.
        fDataKeys = Collections.unmodifiableSet(dataKeys);
        fAllIds = Collections.unmodifiableList(allIds);
    }

    /**
     * Gets the id of the SUD.
     *
     * @return the block id of the SUD
     */
    @NotNull
    public BlockId getSudId() {
        return fSudId;
    }

    /**
     * Get the block id of the block whose data is being requested.
     *
     * @return the block id
     */
    @NotNull
    public BlockId getBlockId() {
        return fBlockId;
    }

    /**
     * Get the name of the run to use.
     *
     * @return the run name
     */
    @Nullable
    public String getRunName() {
        return fRunName;
    }

    /**
     * Get all conversion block IDs that are configured under the SUD.
     *
     * @return all block IDs configured under the SUD
     */
    @Nullable
    public List<BlockId> getAllIds() {
        return fAllIds;
    }

    /**
     * Gets the ID of the data pull request.
     *
     * @return the request ID.
     */
    public long getRequestId() {
        return fRequestId;
    }

    /**
     * Get the data adapter for this request.
     *
     * @return the data adapter
     */
    @NotNull
    public FixedPointDataAdapter getDataAdapter() {
        return fDataAdapter;
    }

    /**
     * Get a set of keys indicating what pieces of data need to be refreshed.
     *
     * @return the set of data keys
     */
    @NotNull
    public Set<BackendDataKey> getDataKeys() {
        return fDataKeys;
    }

    /**
     * Gets the ID of the code view which this data request is for.
     *
     * @return the code view ID
     */
    public int getCodeViewId() {
        return fCodeViewId;
    }
}
