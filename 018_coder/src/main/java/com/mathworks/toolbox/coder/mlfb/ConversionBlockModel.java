package com.mathworks.toolbox.coder.mlfb;

import com.mathworks.toolbox.coder.mlfb.fpt.FptDataset;

import java.beans.PropertyChangeListener;
import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Interface for read-only versions of the {@link MultiTargetBlockMediator multi-target block model}.
 */
public interface ConversionBlockModel
{
    /**
     * Property that fires when the converted block changes.
     */
    String PROP_CONVERTED_BLOCK = "bm-converted-block";

    /**
     * Property that fires when the model name changes.
     */
    String PROP_MODEL_NAME = "bm-model-name";

    /**
     * Property that fires when the applied state changes.
     *
     * @see #isApplied()
     */
    String PROP_APPLIED = "bm-model-applied";



    /**
     * Gets the workflow block associated with this manager.
     *
     * @return the workflow block
     */
    @NotNull
    MlfbBlockInfo getBlockInfo();

    /**
     * Attempts to get the most recently converted block.
     *
     * @return the block or {@code {@linkplain Null}} if none was found/converted
     */
    @Nullable
    MlfbBlockInfo getConvertedBlockInfo();

    /**
     * Gets the metadata associated with the specified block ID.
     *
     * @param blockId the block ID
     * @return the block info
     */
    @NotNull
    MlfbBlockInfo getBlockInfo( @NotNull final BlockId blockId );

    /**
     * Gets the unique ID of the workflow block associated with this manager.
     *
     * @return the block ID
     */
    @NotNull
    BlockId getBlockId();

    /**
     * Gets the ID of the most recently targeted block. Note that this block may have been deleted
     * from the conversion subsystem (and the design) so you may need to check that this block
     * still exist before doing anything with it.
     *
     * @return the block ID or {@code {@linkplain Null}} if none was found or converted
     */
    @Nullable
    BlockId getConvertedBlockId();

    /**
     * Gets the latest CoderPlus proxy file for the user conversion subsystem block associated with
     * the given block ID. This includes applying any proxy modifications the user has made in the
     * block. If the latest file has not been regenerated with all of the changes, this method
     * will block until that's done.
     *
     * @return the proxy file or {@code {@linkplain Null}} if none exists
     */
    @Nullable
    File getProxyFile( @NotNull final BlockId blockId );

    /**
     * Gets the original CoderPlus proxy file for the user conversion subsystem block.
     *
     * @return the proxy file
     */
    @NotNull
    File getProxySourceFile();

    /**
     * Gets the latest compiled proxy file for the wrapper subsystem associate with this block
     * manager.
     *
     * @return the proxy file or {@code {@linkplain Null}} if none exists
     */
    @Nullable
    File getProxyOutputFile();

    /**
     * Attempts to get the workflow block that is bound to the given proxy file.
     *
     * @param file the source file
     * @return the workflow block metadata object or {@code {@linkplain Null}} if none was found
     */
    @Nullable
    MlfbBlockInfo getBoundBlockInfo( File file );

    /**
     * Gets the cached Fixed-point Tool data for the source block.
     *
     * @return the Fixed-point Tool data
     */
    @NotNull
    FptDataset getFixedPointToolDataset();

    /**
     * Gets whether or not this MATLAB block has been applied to the current Simulink model or not.
     * This must be done before code can be generated or code associated with a block can be
     * edited, etc.
     *
     * @return {@code true} if the block is applied, {@code false} otherwise
     */
    boolean isApplied();

    /**
     * Adds a change listener to this subsystem.
     *
     * @param l the listener
     * @see #PROP_MODEL_NAME
     * @see #PROP_CONVERTED_BLOCK
     */
    void addPropertyChangeListener( final PropertyChangeListener l );

    /**
     * Removes a previously added change listener.
     *
     * @param l the listener
     */
    void removePropertyChangeListener( final PropertyChangeListener l );
}
