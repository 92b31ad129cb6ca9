/*
 * Presents the legacy fixed-point conversion as a NideAppModel by answering from a
 * ConversionModel, a FixedPointDataAdapter and a CodeCoverageModel. The conversion model serves as
 * the current model and supplies build errors and the call tree. The data adapter's entry points
 * serve as the input files, the active files and the entry-point files alike. There is no
 * inference model, screener model or message bus, and there are no output files.
 */
package com.mathworks.toolbox.coder.fixedpoint;

import com.mathworks.toolbox.coder.mb.MessageBus;
import com.mathworks.toolbox.coder.model.BuildError;
import com.mathworks.toolbox.coder.model.CallTree;
import com.mathworks.toolbox.coder.model.CodeCoverageModel;
import com.mathworks.toolbox.coder.model.InferenceModel;
import com.mathworks.toolbox.coder.model.UnifiedModel;
import com.mathworks.toolbox.coder.nide.NideAppModel;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.screener.ProjectScreenerModel;

import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class OldFixedPointNideAppModel implements NideAppModel {
    private final ConversionModel fConversionModel;
    private final FixedPointDataAdapter fDataAdapter;
    private final CodeCoverageModel fCoverageModel;

    OldFixedPointNideAppModel(final ConversionModel conversionModel,
                              final FixedPointDataAdapter dataAdapter,
                              final CodeCoverageModel coverageModel) {
        fConversionModel = conversionModel;
        fDataAdapter = dataAdapter;
        fCoverageModel = coverageModel;
    }

    @Override
    public void setCurrentUnifiedModel(final UnifiedModel model) {
        // Switching models is rejected, so the current model stays the conversion model for the
        // whole lifetime of this object.
        throw new UnsupportedOperationException("Not supported in old UI");
    }

    @Override
    public @Nullable InferenceModel getInferenceModel() {
        return null;
    }

    @Override
    public @Nullable ConversionModel getConversionModel() {
        return fConversionModel;
    }

    @Override public
    @NotNull UnifiedModel getCurrentModel() {
        return getConversionModel();
    }

    @Override
    public @Nullable ProjectScreenerModel getScreenerModel() {
        return null;
    }

    @Override
    public @Nullable CodeCoverageModel getCodeCoverageModel() {
        return fCoverageModel;
    }

    @Override
    public boolean isInputFileActive(File file) {
        // Every file counts as active, which matches getActiveInputFiles returning all input
        // files.
        return true;
    }

    @Override
    public @NotNull Set<File> getInputFiles() {
        return fDataAdapter.getEntryPoints();
    }

    @Override
    public @NotNull Set<File> getActiveInputFiles() {
        return getInputFiles();
    }

    @Override
    public @NotNull Set<File> getOutputFiles() {
        return Collections.emptySet();
    }

    @Override
    public @NotNull Set<File> getEntryPointFiles() {
        return getInputFiles();
    }

    @Override
    public @NotNull Collection<BuildError> getBuildErrors() {
        return fConversionModel.getErrors();
    }

    @Override
    public @Nullable CallTree getCallTree() {
        return fConversionModel.getCallTree();
    }

    @Override
    public String getAppTitle() {
        return CoderResources.getString("f2f.launch");
    }

    @Override
    public boolean isBuilt() {
        // Always reports itself built; no build state is tracked here.
        return true;
    }

    /**
     * Listeners are not stored, so callers never receive property change events from this model.
     */
    @Override
    public void addPropertyChangeListener(final PropertyChangeListener listener) {
        // ignored
    }

    @Override
    public void removePropertyChangeListener(final PropertyChangeListener listener) {
        // ignored
    }

    @Override
    public @Nullable MessageBus getMessageBus() {
        return null;
    }
}
