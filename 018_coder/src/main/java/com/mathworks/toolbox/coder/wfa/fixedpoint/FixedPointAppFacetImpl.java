/*
 * Tracks the state of the floating-point to fixed-point conversion step for a CoderApp and
 * connects it to the app model, the advisor's step model and a bound FixedPointView. init creates
 * the customizer, conversion model and data adapter, then registers app-model listeners that
 * recompute the enabled flag, rebuild the data adapter when the generic artifact changes, and
 * leave fixed-point mode when the GPU artifact is chosen. Simulation runs and entry-point handling
 * need a view passed to bind, and the entry-point observer is attached only between viewActivated
 * and viewDeactivated. Output files from setFixedPointOutput are pushed to the app model only
 * while the view is active, and a successful conversion rebuilds the fixed-point source set on the
 * event dispatch thread.
 */
package com.mathworks.toolbox.coder.wfa.fixedpoint;

import com.mathworks.matlab.api.explorer.FileLocation;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.toolbox.coder.app.CoderApp;
import com.mathworks.toolbox.coder.app.EntryPointWatchService;
import com.mathworks.toolbox.coder.app.FacetAttribute;
import com.mathworks.toolbox.coder.app.GenericArtifact;
import com.mathworks.toolbox.coder.app.SourceSet;
import com.mathworks.toolbox.coder.app.TabbedOutputContext;
import com.mathworks.toolbox.coder.app.TestHarness;
import com.mathworks.toolbox.coder.fixedpoint.ConversionModel;
import com.mathworks.toolbox.coder.fixedpoint.FixedPointController;
import com.mathworks.toolbox.coder.fixedpoint.FixedPointCustomizer;
import com.mathworks.toolbox.coder.fixedpoint.FixedPointCustomizerFactory;
import com.mathworks.toolbox.coder.fixedpoint.FixedPointDataAdapter;
import com.mathworks.toolbox.coder.fixedpoint.FixedPointDataAdapterFactory;
import com.mathworks.toolbox.coder.fixedpoint.NumericConversionMode;
import com.mathworks.toolbox.coder.mi.ConversionUtils;
import com.mathworks.toolbox.coder.model.CodeCoverageModel;
import com.mathworks.toolbox.coder.model.CoderFileSupport;
import com.mathworks.toolbox.coder.model.SourceCodeChecksum;
import com.mathworks.toolbox.coder.wfa.CoderStepModel;
import com.mathworks.util.ParameterRunnable;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * GUI facet for the floating-point to fixed-point conversion activity.
 */
public final class FixedPointAppFacetImpl extends FixedPointAppFacet {
    /**
     * Shared by all instances and filled by the static block below, before any constructor passes
     * it to the superclass.
     */
    private static final Map<FacetAttribute, Object> ATTRIBUTES = new EnumMap<FacetAttribute, Object>(FacetAttribute.class);
    @Override
    public void forceFixedPointInitialization() {
      // The step view returned by the advisor is discarded; the call is made only for its effect
      // on the conversion step.
      getApp().getAdvisor().forcefullyGetStepView(CoderStepModel.CONVERT_TO_FIXED_POINT_STEP);
    }
    /** The entry point observer. */
    private final EntryPointWatchService.EntryPointObserver fEntryPointObserver;
    /**
     * A TreeSet keeps the files sorted and without duplicates; the contents survive while the view
     * is inactive so viewActivated can publish them again.
     */
    private final Set<File> fOutputFiles = new TreeSet<File>();

    static {
        ATTRIBUTES.put(FacetAttribute.SUPPORTS_GLOBALS, true);
        ATTRIBUTES.put(FacetAttribute.SUPPORTS_MULTIPLE_ENTRYPOINTS, true);
    }

    /**
     * Carries the "fixed-point-enabled" events fired by updateEnabledState to listeners added
     * through addPropertyChangeListener.
     */
    private final PropertyChangeSupport fChangeSupport = new PropertyChangeSupport(this);

    /**
     * Created once in init from the customizer and never replaced.
     */
    private ConversionModel fConversionModel;
    private FixedPointCustomizer fCustomizer;
    /**
     * Replaced by updateDataAdapter whenever the generic artifact changes; null until init runs,
     * which setConversionEnabled checks for.
     */
    private FixedPointDataAdapter fDataAdapter;
    /**
     * Null until bind is called; runSimulationInCheckForIssues throws while it is null, and the
     * other users test for null first.
     */
    private FixedPointView fView;
    private FixedPointStateSynchronizer fSynchronizer;
    private boolean fInitiallyBuilt;
    private boolean fConversionSucceeded;
    /**
     * Last value of isConversionEnabled, used as the old value of the next "fixed-point-enabled"
     * event.
     */
    private boolean fEnabled;

    /**
     * Constructs a new <tt>FixedPointAppFacetImpl</tt>.
     */
    public FixedPointAppFacetImpl() {
        super(GenericArtifact.FIXED_POINT, ATTRIBUTES);
        // Both callbacks go to processEntryPointChange; the observer is attached and detached by
        // viewActivated and viewDeactivated.
        fEntryPointObserver = new EntryPointWatchService.EntryPointObserverAdapter() {
            @Override
            public void entryPointAddedOrRemoved(File file, boolean adding) {
                processEntryPointChange();
            }

            @Override
            public void entryPointInputsChanged(File file, List<String> oldDefs, List<String> newDefs) {
                processEntryPointChange();
            }
        };
    }

    @Override
    protected void init(CoderApp app) {
        super.init(app);

        // The customizer must exist before the conversion model, which is built from it.
        fCustomizer = FixedPointCustomizerFactory.getInstance(app);

        fConversionModel = new ConversionModel(fCustomizer);
        // The data adapter is created before the listeners and before setConversionEnabled below,
        // because setConversionEnabled returns early while the adapter is null.
        updateDataAdapter();
        updateEnabledState();

        app.getModel().addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Any of these three properties can change the result of isConversionEnabled, so
                // each one triggers a recompute.
                if (evt.getPropertyName().equals("numeric-conversion-mode") ||
                        evt.getPropertyName().equals("fixed-point-step-enabled") ||
                        evt.getPropertyName().equals("active-source-set")) {
                    updateEnabledState();
                }
            }
        });

        app.getModel().addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent e) {
                // Auto-skip follows the negation of the step-enabled flag, so a disabled
                // conversion step is skipped.
                if (e.getPropertyName().equals("fixed-point-step-enabled") ||
                        e.getPropertyName().equals("generic-artifact")) {
                    // Auto-skip the conversion step if it is not enabled
                    getApp().getAdvisor().getModel().setAutoSkip(CoderStepModel.CONVERT_TO_FIXED_POINT_STEP, !getAppModel().isFixedPointStepEnabled());

                    if (e.getPropertyName().equals("generic-artifact")) {
                        updateDataAdapter();
                        // Switching to FIXED_POINT turns conversion on, but switching to any other
                        // artifact does not turn it off here.
                        if (e.getNewValue() == GenericArtifact.FIXED_POINT) {
                            setConversionEnabled(true);
                        }
                    }

                    // The global facet system needs to have a chance to recompute if
                    // multiple entry-points are allowed or not.
                    getApp().getModel().fireFacetAttributeUpdated(FacetAttribute.SUPPORTS_MULTIPLE_ENTRYPOINTS);
                }
            }
        });

        app.getModel().addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Fires only when the artifact changes to GPU while the adapter is in FIXED_POINT
                // mode; it then leaves fixed-point mode and disables the step.
                if (evt.getPropertyName().equals("generic-artifact") &&
                         getApp().getModel().getGenericArtifact() == GenericArtifact.GPU &&
                        getDataAdapter().getNumericConversionMode() == NumericConversionMode.FIXED_POINT) {
                    // When targeting GPU code, disable fixed-point mode and disable the
                    // conversion step (in case it was enabled).
                    setConversionEnabled(false);
                    getApp().getModel().setFixedPointStepEnabled(false);
                }
            }
        });

        // The application should automatically be in fixed-point mode if we're
        // targeting the FIXED_POINT generic artifact.
        if (app.getModel().getGenericArtifact() == GenericArtifact.FIXED_POINT) {
            // A project opened with the FIXED_POINT artifact starts in fixed-point mode without
            // waiting for a property change.
            setConversionEnabled(true);
            app.getModel().setFixedPointStepEnabled(true);
        }

        // Establish synchronization between FixedPointView/PopUp model and the Application Model
        fSynchronizer = new FixedPointStateSynchronizer(app, getDataAdapter());
    }

    private void updateEnabledState() {
        // The old value is captured before recomputing; PropertyChangeSupport fires nothing when
        // old and new are equal, so repeated calls with no change are silent.
        boolean wasEnabled = fEnabled;
        fEnabled = isConversionEnabled();

        // While the fixed-point step is enabled, save any information that is tied to
        // the fixed point project
        if (getAppModel().isFixedPointStepEnabled()) {
            // State is saved only while the step is enabled; a disabled step leaves the last saved
            // state in place.
            getApp().getBulkGuiState().setFixedPointState(getRestorationHelper().
                getStateSaveContext());
        }

        fChangeSupport.firePropertyChange("fixed-point-enabled", wasEnabled, fEnabled);
    }

    private void updateDataAdapter() {
        // A new adapter is built from the current configuration each time; the old instance is
        // dropped.
        fDataAdapter = FixedPointDataAdapterFactory.create(getApp().getModel().getConfiguration());
    }

    @Override
    public String generateFixedPointFilename(String baseName) {
        // The name is the base name followed by the adapter's generated-file suffix, so base name
        // "filter" with suffix S gives "filterS".
        return baseName + getDataAdapter().getGeneratedFileSuffix();
    }

    @Override
    public ConversionModel getConversionModel() {
        return fConversionModel;
    }

    @Override
    public boolean isInitiallyBuilt() {
        return fInitiallyBuilt;
    }

    @Override
    public void setInitiallyBuilt(boolean initiallyBuilt) {
        fInitiallyBuilt = initiallyBuilt;
    }

    @Override
    void setConversionSuccessful(final boolean conversionSucceeded) {
        // The flag is stored before refreshCompletion so the step's completion check sees the new
        // result.
        fConversionSucceeded = conversionSucceeded;
        getApp().getAdvisor().getModel().refreshCompletion(CoderStepModel.CONVERT_TO_FIXED_POINT_STEP);

        // updateFixedPointSourceSet asserts it runs on the event dispatch thread, so the call is
        // moved there.
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            @Override
            public void run() {
                updateFixedPointSourceSet(conversionSucceeded);
            }
        });
    }

    @Override
    public boolean isConversionSuccessful() {
        return fConversionSucceeded;
    }

    @Override
    public boolean isConversionEnabled() {
        // Any one condition is enough: the FIXED_POINT artifact, the fixed-point source set being
        // the active input set, or the step flag being on.
        return getApp().getModel().getGenericArtifact() == GenericArtifact.FIXED_POINT ||
            getAppModel().getActiveInputSourceSet().equals(getAppModel().getFixedPointSourceSet()) ||
            getAppModel().isFixedPointStepEnabled();
    }

    @Override
    public void runSimulationInCheckForIssues(final TestHarness.TestBenchContext testBenchContext,
                                              @Nullable final String testCode,
                                              final TabbedOutputContext outputContext,
                                              final CodeCoverageModel coverageModel,
                                              final ParameterRunnable<Boolean> handler,
                                              final boolean restore) {
      // All the work, including the null check on the view, runs on the event dispatch thread.
      MJUtilities.runOnEventDispatchThread(new Runnable() {
        @Override
        public void run() {
          if (fView == null) {
            throw new IllegalStateException("A FixedPointView has either not been initialized or not been bound.");
          }
          // The controller's current output context is saved so the finisher can put it back once
          // the simulation ends.
          final TabbedOutputContext origOutputContext = fView.getFixedPointController()
                                                             .getOutputContext();
          // This will be the way we get run back in the EDT.
          final ParameterRunnable finisher = new ParameterRunnable<Boolean>() {
            @Override
            public void run(final Boolean passed) {
              MJUtilities.runOnEventDispatchThread(new Runnable() {
                @Override
                public void run() {
                  // Order in the finisher: restore the output context, reset the conversion table,
                  // report the result to the caller, then record the log.
                  fView.getFixedPointController().setOutputContext(origOutputContext);
                  ConversionUtils.resetEntireTable();
                  handler.run(passed);

                  // In a restore run no new log is recorded; otherwise the text of the
                  // "runSimulation" log widget is marked as the check-for-issues result.
                  if (!restore) {
                    assert outputContext.getLogWidget("runSimulation") != null;
                    getRestorationHelper().markCheckForIssues(outputContext.getLogWidget("runSimulation").getText());
                  }
                }
              });
            }
          };
            // From here until the finisher runs, simulation output goes to the caller's context.
            fView.getFixedPointController().setOutputContext(outputContext);
            // The context asks the controller to skip result handling and MEX validation and marks
            // the run as the check-for-issues step, with coverage collected into the caller's
            // model.
            FixedPointController.SimulationContext simulationContext =
                new FixedPointController.SimulationContext() {
                    @Override
                    @NotNull
                    public List<File> getTestFiles() {
                        assert testBenchContext.getConfig().getTestBenchFile() != null;
                        // The list always holds exactly one file, the configured test bench.
                        return Arrays.asList(testBenchContext.getConfig().getTestBenchFile());
                    }

                    @Override
                    public boolean isSynthetic() {
                        return testBenchContext.isSynthetic();
                    }

                    @Nullable
                    @Override
                    public String getCodeIfSynthetic() {
                        // Test code is returned only for a synthetic test bench; otherwise null.
                        return isSynthetic() ? testCode : null;
                    }

                    @Override
                    protected boolean isHandleResults() {
                        return false;
                    }

                    @Override
                    protected boolean isValidateMex() {
                        return false;
                    }

                    @Override
                    protected boolean isCheckForIssuesStep() {
                        return true;
                    }

                    @Override
                    protected CodeCoverageModel getCoverageModel() {
                        return coverageModel;
                    }
                };

            // restore replays a stored check-for-issues result through the same finisher instead
            // of running a new simulation.
            if (restore) {
                fView.getFixedPointController().restoreCheckForIssues(simulationContext,
                  finisher);
            } else {
                // The success runnable passes true and the error runnable passes false to the
                // finisher, so the caller's handler gets one Boolean either way.
                fView.getFixedPointController().runSimulation(
                    simulationContext,
                    // OK
                    new Runnable() {
                      @Override
                      public void run() {
                        finisher.run(true);
                      }
                    },
                    // Error
                    new Runnable() {
                      @Override
                      public void run() {
                        finisher.run(false);
                      }
                    }
                );
            }
        }
      });
    }

    @Override
    public void setConversionEnabled(boolean enabled) {
        final FixedPointDataAdapter dataAdapter = getDataAdapter();
        // Null only before init has built the adapter.
        if (dataAdapter == null) {
            // This method can be called before initialization has finished; the call
            // is ignored in that case.
            return;
        }
        // Enabling always sets FIXED_POINT; disabling changes only a FIXED_POINT mode back to NONE
        // and leaves any other mode as it is.
        if (enabled) {
            dataAdapter.setNumericConversionMode(NumericConversionMode.FIXED_POINT);
        } else if (dataAdapter.getNumericConversionMode() ==
                NumericConversionMode.FIXED_POINT) {
            // If we were in fixed-point mode, then revert to floating-point mode.
            dataAdapter.setNumericConversionMode(NumericConversionMode.NONE);
        }
    }

    @Override
    boolean isAutomaticallyFireInitialBuild() {
        return true;
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        fChangeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        fChangeSupport.removePropertyChangeListener(listener);
    }

    @Override
    public File findFixPointPeer(File file) {
        // Returns null for files that are not MATLAB sources and when no fixed-point source set is
        // registered.
        if (!CoderFileSupport.isMatlabSourceFile(file)) {
            return null;
        }
        SourceSet fixedPointSourceSet = getAppModel().getFixedPointSourceSet();
        if (fixedPointSourceSet == null) {
            return null;
        }
        String name = new FileLocation(file).getNameBeforeDot();
        // A null suffix becomes an empty string, so the second alternative of the pattern then
        // matches the plain name followed by ".m".
        String suffix = fDataAdapter.getGeneratedFileSuffix() != null ? fDataAdapter.getGeneratedFileSuffix()
                                                                      : "";
        // For "filter.m" and suffix S, the pattern matches "filter_" followed by one or more
        // characters then ".m", or "filterS.m".
        Pattern wrapperPattern = Pattern.compile(name + "((_.+)|(" + Pattern.quote(suffix) + "))\\.m");
        for (File fpFile  : fixedPointSourceSet.getFiles()) {
            // Names containing "_wrapper" are skipped even when they match; the first remaining
            // match in the set's iteration order is returned.
            if (wrapperPattern.matcher(fpFile.getName()).matches() && !(fpFile.getName().contains("_wrapper"))) {
                return fpFile;
            }
        }
        return null;
    }

    @Override
    void bind(FixedPointView view) {
        // A later call replaces the previously bound view.
        fView = view;
    }

    @Override
    @Nullable
    public FixedPointView getBoundView() {
        return fView;
    }

    @Override
    @Nullable
    public FixedPointDataAdapter getDataAdapter() {
        return fDataAdapter;
    }

    @Override
    public boolean isUserSourceChecksumUpToDate() {
        String checksumXml = fDataAdapter.getUserSourceChecksumXml();
        SourceCodeChecksum sourceChecksum = SourceCodeChecksum.fromXml(checksumXml);
        // Missing or unreadable checksum XML counts as out of date.
        if (sourceChecksum == null) {
            return false;
        }

        // The checksum is recomputed over the same files the stored one lists, so the two are
        // equal only if none of those files changed.
        SourceCodeChecksum currentChecksum =
            SourceCodeChecksum.fromFiles(fDataAdapter.getConfiguration(), sourceChecksum.getFiles());
        return currentChecksum.equals(sourceChecksum);
    }

    @Override
    @NotNull
    public FixedPointCustomizer getFixedPointCustomizer() {
        return fCustomizer;
    }

    private void updateFixedPointSourceSet(boolean conversionSucceeded) {
        // Caller must be on the event dispatch thread; setConversionSuccessful arranges this.
        assert MJUtilities.isEventDispatchThread();

        // Find the set of files in the output folder that correspond to our primary source files
        // (which are created during the conversion process, and thus belong to the fixed-point
        // project).
        Set<File> fixedPointFiles = new LinkedHashSet<File>();
        // Expected base names are each primary file's name plus the suffix: primary "a.m" and
        // "b.m" give "aS" and "bS" for suffix S.
        Set<String> possibleFileNames = new HashSet<String>();
        String suffix = fDataAdapter.getGeneratedFileSuffix();
        for (File sourceFile : getAppModel().getPrimarySourceSet().getFiles()) {
            String sourceFileName = new FileLocation(sourceFile).getNameBeforeDot();
            possibleFileNames.add(sourceFileName + suffix);
        }
        // Only MATLAB source output files whose base name is expected are kept, in output-file
        // order thanks to the LinkedHashSet.
        for (File outputFile : getAppModel().getOutputFiles()) {
            if (CoderFileSupport.isMatlabSourceFile(outputFile)) {
                String outputFileName = new FileLocation(outputFile).getNameBeforeDot();

                if (possibleFileNames.contains(outputFileName)) {
                    fixedPointFiles.add(outputFile);
                }
            }
        }

        // Register or update the fixed-point project so that these files will be navigatable
        if (conversionSucceeded) {
            // The set is registered only after success, but an already registered set gets its
            // files replaced even after a failed conversion.
            getAppModel().registerFixedPointSourceSet();
        }
        if (getAppModel().getFixedPointSourceSet() != null) {
          getAppModel().getFixedPointSourceSet().setFiles(fixedPointFiles);
        }
    }

    @Override
    void setFixedPointOutput(@Nullable Set<File> files) {
        // Clearing first means a null argument leaves the stored set empty.
        fOutputFiles.clear();
        if (files != null) {
            fOutputFiles.addAll(files);
        }

        // The app model sees the files at once only when a bound, active view exists and the
        // customizer manages output files; otherwise viewActivated publishes them later.
        if (fView != null && fView.isActive() && fCustomizer.isManageOutputFiles()) {
            getAppModel().setOutputFiles(fOutputFiles);
        }
    }

    @Override
    void viewActivated() {
        // Attaching the observer here means entry-point changes are handled only while the view is
        // active.
        getApp().getModel().getEntryPointWatcher().addEntryPointObserver(fEntryPointObserver);
        if (fCustomizer.isManageOutputFiles()) {
            getAppModel().setOutputFiles(fOutputFiles);
        }
        // Re-enables a view that processEntryPointChange left disabled.
        fView.setGlobalDisable(false);
    }

    @Override
    void viewDeactivated() {
        getApp().getModel().getEntryPointWatcher().removeEntryPointObserver(fEntryPointObserver);
        if (fCustomizer.isManageOutputFiles()) {
          // Passing null clears the app's output files while the fixed-point view is not shown.
          getAppModel().setOutputFiles(null);
        }
    }

    @Override
    @NotNull
    public String getSerializedPartialProject() {
        // The synchronizer exists only after init, so this and the listener methods below must not
        // run earlier.
        assert (fSynchronizer != null);

        return fSynchronizer.getSerializedPartialProject();
    }

    @Override
    public void requestMexRebuild() {
        // Requests made while no view is bound or the view is inactive are dropped.
        if (fView != null && fView.isActive()) {
            fView.requestFloatingPointRebuild();
        }
    }

    @Override
    public void addFixedPointParamListener(PropertyChangeListener listener) {
        assert (fSynchronizer != null);

        fSynchronizer.addFixedPointSettingsListener(listener);
    }

    @Override
    public void removeFixedPointParamListener(PropertyChangeListener listener) {
        assert (fSynchronizer != null);

        fSynchronizer.removeFixedPointSettingsListener(listener);
    }

    private void processEntryPointChange() {
        // Acts only with a bound view, a customizer that requires input types, and the conversion
        // step as the current step.
        if (fView == null || !fCustomizer.isRequiresInputTypes() || !getApp().getAdvisor().getModel().getCurrentStep().equals(CoderStepModel.CONVERT_TO_FIXED_POINT_STEP)) {
            return;
        }
        // If the user agrees, the view stays disabled and is re-enabled on the next
        // viewActivated; otherwise it is re-enabled right after the dialog.
        fView.setGlobalDisable(true);
        // The view is disabled before the dialog so the user cannot act on it while answering.
        boolean shouldModifyModel = fView.showEntryPointAlteredDialog();
        if (shouldModifyModel) {
            // Moves back to the input-types step with the view still disabled; the next
            // viewActivated enables it again.
            getApp().getAdvisor().getModel().setCurrentStep(CoderStepModel.DEFINE_INPUT_TYPES_STEP, false);
        } else {
            fView.setGlobalDisable(false);
        }
    }
}
