/*
 * Forms the abstract base for the fixed-point facet of a coder app, leaving conversion state,
 * build flags, view binding, simulation runs and listener registration to subclasses. It holds two
 * pieces of state itself: a restoration helper built from the app model's configuration when init
 * runs, and an optional map from string keys, named as models or blocks, to files. Until init has
 * run, getRestorationHelper returns null. A few hooks return fixed defaults that subclasses may
 * override.
 */
package com.mathworks.toolbox.coder.wfa.fixedpoint;

import com.mathworks.toolbox.coder.app.CoderApp;
import com.mathworks.toolbox.coder.app.CoderAppFacet;
import com.mathworks.toolbox.coder.app.FacetAttribute;
import com.mathworks.toolbox.coder.app.GenericArtifact;
import com.mathworks.toolbox.coder.app.TabbedOutputContext;
import com.mathworks.toolbox.coder.app.TestHarness;
import com.mathworks.toolbox.coder.fixedpoint.ConversionModel;
import com.mathworks.toolbox.coder.fixedpoint.FixedPointCustomizer;
import com.mathworks.toolbox.coder.fixedpoint.FixedPointCustomizerFactory;
import com.mathworks.toolbox.coder.fixedpoint.FixedPointDataAdapter;
import com.mathworks.toolbox.coder.fixedpoint.FixedPointRestorationHelper;
import com.mathworks.toolbox.coder.model.CodeCoverageModel;
import com.mathworks.util.ParameterRunnable;

import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class FixedPointAppFacet extends CoderAppFacet {

    public static final String ENABLED_PROPERTY = "fixed-point-enabled";

    /**
     * Null until setBlockToFiles is given a map; getBlockToFiles hides that null behind an empty
     * map.
     */
    private Map<String, File> fBlockToFiles;

    private FixedPointRestorationHelper fRestorationHelper;


    public FixedPointAppFacet(final GenericArtifact artifact,
                              final Map<FacetAttribute, Object> attrs) {
        super(artifact, attrs);
    }


    @Override
    protected void init(final CoderApp app) {
        super.init(app);
        // Created after super.init from the app's model configuration, and replaced on every init
        // call.
        fRestorationHelper = new FixedPointRestorationHelper(app.getModel().getConfiguration());
    }


    /**
     * Returns the helper for restoring fixed-point state.
     */
    public FixedPointRestorationHelper getRestorationHelper() {
        return fRestorationHelper;
    }


    /**
     * Returns whether the checksum of the user source files is up to date. Returns false by
     * default.
     */
    public boolean isUserSourceChecksumUpToDate() {
        return false;
    }

    public abstract void forceFixedPointInitialization();

    public abstract String generateFixedPointFilename(final String activityDescription);

    public abstract ConversionModel getConversionModel();

    public abstract boolean isInitiallyBuilt();

    public abstract void setInitiallyBuilt(final boolean initiallyBuilt);

    /**
     * This and the other package-private abstract methods can only be implemented in this package,
     * so any concrete subclass has to live here.
     */
    abstract void setConversionSuccessful(boolean conversionSuccessful);
    public abstract boolean isConversionSuccessful();

    public abstract boolean isConversionEnabled();

    public abstract void runSimulationInCheckForIssues(TestHarness.TestBenchContext context,
                                                       @Nullable String reportName,
                                                       TabbedOutputContext tabbedOutputContext,
                                                       CodeCoverageModel codeCoverageModel,
                                                       ParameterRunnable<Boolean> done,
                                                       boolean updateDataSet);

    public abstract void setConversionEnabled(boolean conversionEnabled);

    abstract boolean isAutomaticallyFireInitialBuild();

    public abstract void addPropertyChangeListener(PropertyChangeListener listener);

    public abstract void removePropertyChangeListener(PropertyChangeListener listener);

    public abstract File findFixPointPeer(File targetFile);

    @Nullable
    public abstract FixedPointView getBoundView();

    abstract void bind(FixedPointView view);

    @Nullable
    public abstract FixedPointDataAdapter getDataAdapter();

    abstract void setFixedPointOutput(@Nullable Set<File> fixedPointOutputs);

    abstract void viewActivated();

    abstract void viewDeactivated();


    @NotNull
    public abstract String getSerializedPartialProject();


    public abstract void addFixedPointParamListener(PropertyChangeListener listener);
    public abstract void removeFixedPointParamListener(PropertyChangeListener listener);


    /**
     * Flag that a rebuild of MEX files may be needed. Does nothing by default.
     */
    public void requestMexRebuild() {}


    /**
     * Returns an unmodifiable view of the model/block to file map, or an empty map if none is set.
     */
    @NotNull
    public Map<String, File> getBlockToFiles() {
        // The unmodifiable wrapper is a view, so later changes to the map handed to
        // setBlockToFiles still show through; while no map is set, an empty immutable map is
        // returned.
        return fBlockToFiles != null ? Collections.unmodifiableMap(fBlockToFiles)
                                     : Collections.<String, File>emptyMap();
    }


    /**
     * Sets the mapping of models or blocks to files (may be null).
     */
    public void setBlockToFiles(@Nullable final Map<String, File> blockToFiles) {
        // Stores the reference as given, without copying it; null clears the mapping.
        fBlockToFiles = blockToFiles;
    }


    /**
     * Returns the {@link FixedPointCustomizer}; the default customizer unless overridden.
     */
    @NotNull
    public FixedPointCustomizer getFixedPointCustomizer() {
        // Returns the factory's shared default instance.
        return FixedPointCustomizerFactory.DEFAULT_CUSTOMIZER;
    }

}
