/*
 * Holds one conversion unit: an original block with its proxy source file, and an optional
 * converted block bound to a proxy output file. Lookups by file or by block id map each side of
 * this pair to its partner, and return the converted side only once it is set. Changes to the
 * converted block or the applied flag must happen on the event dispatch thread. Each change
 * updates editor file bindings where needed and notifies property change listeners.
 */
package com.mathworks.toolbox.coder.mlfb.impl;

import com.mathworks.mwswing.MJUtilities;
import com.mathworks.toolbox.coder.app.ide.DesktopDocumentBinder;
import com.mathworks.toolbox.coder.mlfb.BlockId;
import com.mathworks.toolbox.coder.mlfb.ConversionBlockModel;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class ConversionBlockModelImpl implements ConversionBlockModel {
    private final SimpleMlfbBlockInfo fBlockInfo;
    private final File fProxyFile;
    private final File fProxyOutputFile;
    private final FptDatasetImpl fDataset;
    private final PropertyChangeSupport fPropertyChangeSupport;
    /**
     * Volatile because it changes after construction while getters may run on other threads. It is
     * null until a converted block exists.
     */
    private volatile SimpleMlfbBlockInfo fConvertedBlockInfo;
    private volatile boolean fApplied;

    ConversionBlockModelImpl(@NotNull final SimpleMlfbBlockInfo blockInfo,
                             @NotNull final File mlfbFile,
                             @Nullable final SimpleMlfbBlockInfo convertedInfo,
                             @NotNull final File mexFile,
                             @NotNull final FptDatasetImpl dataset)
    {
        fBlockInfo = blockInfo;
        fConvertedBlockInfo = convertedInfo;
        fProxyOutputFile = mexFile;
        fProxyFile = mlfbFile;
        fDataset = dataset;
        fPropertyChangeSupport = new PropertyChangeSupport(this);
    }

    @Override
    @NotNull
    public SimpleMlfbBlockInfo getBlockInfo() {
        return fBlockInfo;
    }

    @Override
    @Nullable
    public SimpleMlfbBlockInfo getBoundBlockInfo(final File file) {
        // Matches by File.equals, which compares abstract path names. The output file maps to the
        // converted info even while that info is still null, and any other file yields null.
        return file.equals(getProxySourceFile()) ? getBlockInfo() :
               file.equals(getProxyOutputFile()) ? getConvertedBlockInfo() : null;
    }

    @Override
    @NotNull
    public File getProxySourceFile() {
        return fProxyFile;
    }

    @Override
    @Nullable
    public SimpleMlfbBlockInfo getConvertedBlockInfo() {
        return fConvertedBlockInfo;
    }

    @Override
    @NotNull
    public SimpleMlfbBlockInfo getBlockInfo(@NotNull BlockId blockId) {
        // Unlike getProxyFile, which returns null for an unknown block id, this method throws
        // IllegalArgumentException.
        if (getBlockId().equals(blockId)) {
            return getBlockInfo();
        } else if (getConvertedBlockId() != null && getConvertedBlockId().equals(blockId)) {
            return getConvertedBlockInfo();
        } else {
            throw new IllegalArgumentException("Not a block associated with this conversion " +
                                               "unit: " + blockId);
        }
    }

    @Override
    @NotNull
    public BlockId getBlockId() {
        return getBlockInfo().getBlockId();
    }

    @Override
    @Nullable
    public BlockId getConvertedBlockId() {
        // Reads the volatile field once so that the null check and the dereference see the same
        // value.
        final SimpleSimulinkBlockInfo convertedInfo  = getConvertedBlockInfo();
        return convertedInfo != null ? convertedInfo.getBlockId() : null;
    }

    @Nullable
    @Override
    public File getProxyFile(@NotNull BlockId blockId) {
        if (getBlockInfo().getBlockId().equals(blockId)) {
            return getProxySourceFile();
        } else if (getConvertedBlockInfo() != null && getConvertedBlockInfo().getBlockId().equals(blockId)) {
            return getProxyOutputFile();
        } else {
            return null;
        }
    }

    @Override
    @NotNull
    public File getProxyOutputFile() {
        return fProxyOutputFile;
    }

    public void setConvertedBlockInfo(final SimpleMlfbBlockInfo convertedInfo) {
        MJUtilities.assertEventDispatchThread();
        // The old binding is dissociated before the new one is associated, so the output file ends
        // up bound only to the new block's function id. Passing null just clears the binding.
        final SimpleMlfbBlockInfo oldConvertedBlock = fConvertedBlockInfo;
        fConvertedBlockInfo = convertedInfo;
        if (oldConvertedBlock != null) {
            DesktopDocumentBinder.getInstance().emlDissociateFile(getProxyOutputFile());
        }
        if (fConvertedBlockInfo != null) {
            DesktopDocumentBinder.getInstance().emlAssociateFile(getProxyOutputFile(),
                    fConvertedBlockInfo.getFunctionId());
        }
        // PropertyChangeSupport skips the event when old and new values are equal and non-null,
        // but the rebinding above still runs.
        fPropertyChangeSupport.firePropertyChange("bm-converted-block", oldConvertedBlock,
                convertedInfo);
    }

    @Override
    @NotNull
    public FptDatasetImpl getFixedPointToolDataset() {
        return fDataset;
    }

    @Override
    public boolean isApplied() {
        return fApplied;
    }
    public void setApplied(final boolean applied) {
        MJUtilities.assertEventDispatchThread();
        final boolean wasApplied = fApplied;
        fApplied = applied;
        // Setting the same value twice fires only the first change, because boolean property
        // events are dropped when the old and new values match.
        fPropertyChangeSupport.firePropertyChange("bm-model-applied", wasApplied, applied);
    }

    @Override
    public void addPropertyChangeListener(final PropertyChangeListener listener) {
        fPropertyChangeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(final PropertyChangeListener listener) {
        fPropertyChangeSupport.removePropertyChangeListener(listener);
    }
}
