package com.mathworks.toolbox.coder.nide.impl;

import com.mathworks.toolbox.coder.fixedpoint.ConversionModel;
import com.mathworks.toolbox.coder.mb.MessageBus;
import com.mathworks.toolbox.coder.model.AppModel;
import com.mathworks.toolbox.coder.model.BuildError;
import com.mathworks.toolbox.coder.model.CallTree;
import com.mathworks.toolbox.coder.model.CodeCoverageModel;
import com.mathworks.toolbox.coder.model.InferenceModel;
import com.mathworks.toolbox.coder.model.UnifiedModel;
import com.mathworks.toolbox.coder.nide.NideAppModel;
import com.mathworks.toolbox.coder.screener.ProjectScreenerModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CoderNideAppModel implements NideAppModel {

    private final PropertyChangeSupport fChangeSupport;

    private final AppModel fAppModel;

    private final ConversionModel fConversionModel;

    private final Set<File> fInputFiles;

    private final Set<File> fActiveInputFiles;

    private final Set<File> fOutputFiles;

    private final Set<File> fEntryPointFiles;

    private final PropertyChangeListener fUnifiedListener;

    private UnifiedModel fCurrentModel;

    private CodeCoverageModel fCoverageModel;

    private Set<File> fScreenerFiles;

    private boolean fBuilt;

    private boolean fUseScreenerFiles;

    private boolean fUseActiveFiles;

    public CoderNideAppModel(AppModel model,
                             @Nullable ConversionModel conversionModel,
                             UnifiedModel currentModel) {
        // Active input files default to those stored on the AppModel.
        this(model, conversionModel, currentModel, model.getActiveInputFiles());
    }

    public CoderNideAppModel(AppModel appModel,
                             @Nullable ConversionModel conversionModel,
                             UnifiedModel currentModel,
                             Set<File> activeInputFiles) {
        fAppModel = appModel;
        fCurrentModel = currentModel;
        fConversionModel = conversionModel;

        fChangeSupport = new PropertyChangeSupport(this);
        fInputFiles = new HashSet<>();
        fActiveInputFiles = new HashSet<>();
        fOutputFiles = new HashSet<>();
        fEntryPointFiles = new HashSet<>();

        fUseScreenerFiles = true;
        // Start in all-inputs-active mode, see getActiveInputFiles.
        fUseActiveFiles = false;

        fAppModel.getEntryPointFileSet().addPropertyChangeListener(createPropertyChangeListener());
        fAppModel.getScreenerModel().addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent event) {
                // Refresh the cache first, because getInputFiles reads fScreenerFiles when it
                // builds the new value. The old value passed is the input set as it was before
                // the refresh.
                Set<File> previousFiles = new HashSet<>(getInputFiles());
                fScreenerFiles = getScreenerFiles();
                fireInputFilesChanged(previousFiles);
            }
        });

        // Listen for any changes to the build so we can re-fire them.
        fUnifiedListener = createUnifiedListener();
        fCurrentModel.addPropertyChangeListener(fUnifiedListener);

        // Fallback order for the initial input files: screener files first, then the given active
        // files, then the entry-point files. The first non-empty source wins, and only that one is
        // copied into fInputFiles.
        Set<File> additionalFiles = getScreenerFiles();
        if (additionalFiles.isEmpty()) {
            // If no additional files, use the given active input files instead.
            additionalFiles = new LinkedHashSet<>(activeInputFiles);
            if (additionalFiles.isEmpty()) {
                // If still empty, use entrypoint files.
                additionalFiles = fAppModel.getEntryPointFiles();
            }
        }
        fInputFiles.addAll(additionalFiles);
    }

    /**
     * Configure whether the input file list is expanded with the files found by the screener.
     *
     * @param useScreenerFiles {@code true} if the input file list should be expanded
     */
    public void setUseScreenerFiles(boolean useScreenerFiles) {
        // Take the snapshot before flipping the flag, because getInputFiles depends on
        // fUseScreenerFiles. Taking it afterwards would make the old and new values match.
        Set<File> previouslyUsedFiles = getInputFiles();
        fUseScreenerFiles = useScreenerFiles;
        fireInputFilesChanged(previouslyUsedFiles);
    }

    public boolean isUseScreenerFiles() {
        return fUseScreenerFiles;
    }

    public void setUseActiveFiles(boolean useActiveFiles) {
        fUseActiveFiles = useActiveFiles;
    }

    /**
     * Return a PropertyChangeListener for Build and Call Tree events
     */
    private PropertyChangeListener createUnifiedListener() {
        return new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent pce) {
                // Translate the unified model's property names into this model's own names, so
                // listeners need not subscribe to each unified model. All other properties are
                // ignored.
                if (pce.getPropertyName().equals("BuildErrors")) {
                    fChangeSupport.firePropertyChange("ideappmodel-errors",
                                                      pce.getOldValue(), pce.getNewValue());
                } else if (pce.getPropertyName().equals("CallTree")) {
                    fChangeSupport.firePropertyChange("ideappmodel-calltree",
                                                      pce.getOldValue(), pce.getNewValue());
                }
            }
        };
    }

    private PropertyChangeListener createPropertyChangeListener() {
        return new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent event) {
                // Only the "files" property of the entry-point file set is forwarded. Its old and
                // new values are passed through unchanged.
                if (event.getPropertyName().equals("files")) {
                    fChangeSupport.firePropertyChange("ideappmodel-entrypoint-files", event.getOldValue(), event.getNewValue());
                }
            }
        };
    }

    /**
     * Set of non-MathWorks files from the code screener
     *
     * @return Set of File instances
     */
    private Set<File> getScreenerFiles() {
        // Empty when there is no screener model or it has no report yet.
        return (getScreenerModel() == null || getScreenerModel().getReportModel() == null) ? Collections.<File>emptySet() : getScreenerModel().getReportModel().getNonMathWorksFiles();
    }

    /**
     * Update active input files based on current input files and fire an active files change event
     */
    private void validateActiveFiles() {
        Set<File> oldActiveFiles = new HashSet<>(fActiveInputFiles);
        Set<File> inputFiles = getInputFiles();
        Iterator<File> i = fActiveInputFiles.iterator();
        while (i.hasNext()) {
            if (!inputFiles.contains(i.next())) {
                i.remove();
            }
        }

        // Always report that the active files changed.
        fChangeSupport.firePropertyChange("ideappmodel-input-files-active", oldActiveFiles,
                                          fActiveInputFiles);
    }

    /**
     * Set if a build has been previously performed for this model
     *
     * @param built {@code true} if a build has been executed
     */
    public void setBuilt(boolean built) {
        final boolean old = fBuilt;
        fBuilt = built;
        // PropertyChangeSupport drops the event when old and new are equal, so setting the same
        // value twice notifies only once.
        fChangeSupport.firePropertyChange("ideappmodel-built", old, fBuilt);
    }

    /**
     * Specify output files to associate with this model
     *
     * @param outputFiles File paths
     */
    public void setOutputFiles(Set<File> outputFiles) {
        final Set<File> oldFiles = new HashSet<>(fOutputFiles);

        // Remove all old output files.
        fOutputFiles.clear();

        // Add in new files.
        fOutputFiles.addAll(outputFiles);

        // The new value handed to listeners wraps the caller's set, not the internal copy in
        // fOutputFiles.
        fChangeSupport.firePropertyChange("ideappmodel-outputfiles",
                                          oldFiles,
                                          Collections.unmodifiableSet(outputFiles));
    }

    /**
     * Set input files
     *
     * @param inputFiles Set of File instances
     */
    public void setInputFiles(Set<File> inputFiles) {
        final Set<File> oldFiles = new HashSet<>(fInputFiles);
        fInputFiles.clear();
        fInputFiles.addAll(inputFiles);
        // Prune the active files before firing the input change, so input listeners already see an
        // active set contained in the new inputs. Pruning checks against getInputFiles, so
        // screener files also count as inputs.
        validateActiveFiles();

        fireInputFilesChanged(oldFiles);
    }

    private void fireInputFilesChanged(Set<File> oldFiles) {
        // never give full access to internal state -> return unmodifiable Set
        fChangeSupport.firePropertyChange("ideappmodel-input-files", oldFiles,
                                          Collections.unmodifiableSet(getInputFiles()));
    }

    /**
     * Set the active input files. Note that only files that are part of the input files selection can be made active.
     * In case a file in the list of files passed to set active is not contained in the set of input files, that file
     * will be ignored.
     *
     * @param inputFiles Set of File instances
     */
    public void setActiveInputFiles(Set<File> inputFiles) {
        final Set<File> oldFiles = new HashSet<>(fActiveInputFiles);
        fActiveInputFiles.clear();
        for (File activeFile : inputFiles) {
            // Membership is checked against fInputFiles only, so a file known only through the
            // screener is dropped here even though validateActiveFiles would keep it.
            if (fInputFiles.contains(activeFile)) {
                fActiveInputFiles.add(activeFile);
            }
        }

        // Note that we are firing the unmodifiable version of the new set of active files.
        fChangeSupport.firePropertyChange("ideappmodel-input-files-active", oldFiles,
                                          Collections.unmodifiableSet(fActiveInputFiles));
    }

    /**
     * Set the current unified model and fire events as needed.
     *
     * @param model UnifiedModel instance
     */
    @Override
    public void setCurrentUnifiedModel(UnifiedModel model) {
        if (fCurrentModel != null) {
            fCurrentModel.removeChangeListener(fUnifiedListener);
        }

        final UnifiedModel oldModel = fCurrentModel;
        fCurrentModel = model;
        // A null model is allowed here; then no listener is attached and getCallTree returns null.
        if (fCurrentModel != null) {
            fCurrentModel.addPropertyChangeListener(fUnifiedListener);
        }

        fChangeSupport.firePropertyChange("ideappmodel-current-unified-model",
                                          oldModel, fCurrentModel);
    }

    public void setCoverageModel(CodeCoverageModel model) {
        final CodeCoverageModel oldModel = fCoverageModel;
        fCoverageModel = model;
        // A null old value makes PropertyChangeSupport fire even when the same model is set again.
        fChangeSupport.firePropertyChange(new PropertyChangeEvent(this, "ideappmodel-coverage-model", null, fCoverageModel));
    }

    /**
     * Get the inference model used by this model
     *
     * @return InferenceModel instance; may be {@code null}
     */
    @Override
    @Nullable
    public InferenceModel getInferenceModel() {
        return fAppModel.getInferenceModel();
    }

    /**
     * Get the conversion model for this model (if one exists)
     *
     * @return ConversionModel instance; may be {@code null} if one does not exist for this model
     */
    @Override
    @Nullable
    public ConversionModel getConversionModel() {
        return fConversionModel;
    }

    /**
     * Get the current model for the application; this is either inference or build
     *
     * @return UnifiedModel instance; this will never be null
     */
    @Override
    @NotNull
    public UnifiedModel getCurrentModel() {
        return fCurrentModel;
    }

    /**
     * Get the associated screener model (if one is associated)
     *
     * @return ProjectScreenerModel instance; may be {@code null} if one is not associated/created
     */
    @Override
    @Nullable
    public ProjectScreenerModel getScreenerModel() {
        return fAppModel.getScreenerModel();
    }

    /**
     * Determine whether the given file is an active input file
     *
     * @return {@code true} if the file is active
     */
    @Override
    public boolean isInputFileActive(File file) {
        return fActiveInputFiles.contains(file);
    }

    @Override
    @NotNull
    public Set<File> getInputFiles() {

        Set<File> files = new HashSet<>(fInputFiles.size());
        // Screener files are merged only while the flag is on and a screener event has set
        // fScreenerFiles. The constructor never sets that field, so before the first screener
        // change this branch is skipped. For example, screener {a} and input {b} give {a, b}.
        if (fUseScreenerFiles && fScreenerFiles != null && !fScreenerFiles.isEmpty()) {
            files.addAll(fScreenerFiles);
            files.addAll(fInputFiles);
        } else {
            // This branch returns a read-only view of the live fInputFiles rather than a copy, so
            // later setInputFiles calls show through it.
            files = fInputFiles;
        }

        // never give full access to internal state -> return unmodifiable Set
        return Collections.unmodifiableSet(files);
    }

    @Override
    @NotNull
    public Set<File> getActiveInputFiles() {
        // Until setUseActiveFiles(true) is called, every input file, including merged screener
        // files, is reported as active. The explicit active set is ignored.
        return Collections.unmodifiableSet(fUseActiveFiles ? fActiveInputFiles : getInputFiles());
    }

    @Override
    @NotNull
    public Set<File> getOutputFiles() {
        return Collections.unmodifiableSet(fOutputFiles);
    }

    @Override
    @NotNull
    public Set<File> getEntryPointFiles() {
        return fAppModel.getEntryPointFiles();
    }

    /**
     * Get the errors for the application
     *
     * @return Collection of BuildError instances; will never be {@code null}
     */
    @Override
    @NotNull
    public Collection<BuildError> getBuildErrors() {
        // Return a copy so callers cannot alter the model's error collection. A missing model or
        // missing error list yields an empty list.
        return (fCurrentModel == null || fCurrentModel.getErrors() == null) ? Collections.<BuildError>emptyList() : new ArrayList<>(fCurrentModel.getErrors());
    }

    /**
     * Get the call-tree obtained for the current model
     *
     * @return CallTree instance or {@code null} if none exists
     */
    @Override
    @Nullable
    public CallTree getCallTree() {
        return fCurrentModel != null ? fCurrentModel.getCallTree() : null;
    }

    /**
     * Get coverage data for the model
     *
     * @return CodeCoverageModel instance; null if none is available.
     */
    @Override
    @Nullable
    public CodeCoverageModel getCodeCoverageModel() {
        return fCoverageModel;
    }

    /**
     * Determine if a build has been performed for this project
     *
     * @return {@code true} if a build has been performed
     */
    @Override
    public boolean isBuilt() {
        return fBuilt;
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener pcl) {
        fChangeSupport.addPropertyChangeListener(pcl);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener pcl) {
        fChangeSupport.removePropertyChangeListener(pcl);
    }

    @Override
    public String getAppTitle() {
        return fAppModel.getAppTitle();
    }

    @Override
    @Nullable
    public MessageBus getMessageBus() {
        return fAppModel.getMessageBus();
    }
}
