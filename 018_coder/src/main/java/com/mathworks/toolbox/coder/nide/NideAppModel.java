package com.mathworks.toolbox.coder.nide;

import com.mathworks.toolbox.coder.fixedpoint.ConversionModel;
import com.mathworks.toolbox.coder.mb.MessageBus;
import com.mathworks.toolbox.coder.model.BuildError;
import com.mathworks.toolbox.coder.model.CallTree;
import com.mathworks.toolbox.coder.model.CodeCoverageModel;
import com.mathworks.toolbox.coder.model.InferenceModel;
import com.mathworks.toolbox.coder.model.UnifiedModel;
import com.mathworks.toolbox.coder.screener.ProjectScreenerModel;

import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.Collection;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The primary data model managed by the coder IDE app.
 */
public interface NideAppModel {
    /**
     * These are the property names carried by events sent to listeners added through
     * addPropertyChangeListener. Listeners match on these strings, so they must stay distinct.
     */
    String PROP_INPUT_FILES = "ideappmodel-input-files";
    String PROP_ACTIVE_INPUT_FILES = "ideappmodel-input-files-active";
    String PROP_ENTRY_POINT_FILES = "ideappmodel-entrypoint-files";
    String PROP_ERRORS = "ideappmodel-errors";
    String PROP_CALL_TREE = "ideappmodel-calltree";
    String PROP_OUTPUT_FILES = "ideappmodel-outputfiles";
    String PROP_BUILT = "ideappmodel-built";
    String PROP_COVERAGE = "ideappmodel-coverage-model";
    String PROP_CURRENT_UNIFIED_MODEL = "ideappmodel-current-unified-model";

    void setCurrentUnifiedModel(UnifiedModel model);

    /**
     * These may return null. getCurrentModel is the only model accessor declared non-null.
     */
    @Nullable InferenceModel getInferenceModel();

    @Nullable ConversionModel getConversionModel();

    @NotNull UnifiedModel getCurrentModel();

    @Nullable ProjectScreenerModel getScreenerModel();

    @Nullable CodeCoverageModel getCodeCoverageModel();

    @Nullable MessageBus getMessageBus();

    /**
     * Returns true if the specified file has been specified as an entry-point
     * for code-generation.
     */
    boolean isInputFileActive(File file);

    /**
     * Returns the set of all input files of the project.
     */
    @NotNull Set<File> getInputFiles();

    /**
     * Returns the set of all input files of the project enabled to be used as entry points.
     */
    @NotNull Set<File> getActiveInputFiles();

    /**
     * Returns the set of output MATLAB files.
     */
    @NotNull Set<File> getOutputFiles();

    /**
     * Returns the set of entry-point source files.
     */
    @NotNull Set<File> getEntryPointFiles();

    /**
     * Returns the latest set of build errors, or an empty collection if no
     * errors occur during build.
     */
    @NotNull Collection<BuildError> getBuildErrors();

    /**
     * Returns the latest call-tree summarizing code-generation inference results.
     */
    @Nullable CallTree getCallTree();

    /**
     * Get the display title for this application.
     */
    String getAppTitle();

    /**
     * Returns true if this application has been built at least once.
     */
    boolean isBuilt();

    /**
     * Listeners receive events named by the PROP_ constants above.
     */
    void addPropertyChangeListener(PropertyChangeListener listener);

    void removePropertyChangeListener(PropertyChangeListener listener);
}
