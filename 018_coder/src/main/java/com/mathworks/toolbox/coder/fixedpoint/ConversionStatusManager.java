package com.mathworks.toolbox.coder.fixedpoint;

import com.mathworks.mwswing.MJUtilities;
import com.mathworks.toolbox.coder.model.Function;
import com.mathworks.util.FileSystemListener;
import com.mathworks.util.FileSystemUtils;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.RequestQueue;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.lang.reflect.Field;

import javax.swing.SwingUtilities;

/**
 * {@code ConversionStatusManager} tracks the up-to-date state of fixed-point conversion as
 * variables and functions are added or removed to the proposed conversion, and as source
 * files are created, deleted, and modified.
 * <p/>
 * The {@link ConversionModel}'s conversion state is examined against the {@link
 * FixedPointDataAdapter}'s current state. If these conflict, the manager infers the current
 * status of fixed-point conversion.
 * <p/>
 * The status consists of several separate aspects, represented by the absence or presence of
 * several boolean properties:
 * <table>
 * <thead>
 * <tr><th>Property</th><th>Value when true</th><th>Description</th></tr>
 * </thead>
 * <tbody>
 * <tr>
 * <td>{@link #NEEDS_ENTRY_POINTS_PROPERTY}</td>
 * <td>no entry points specified</td>
 * <td>The user has not declared any entry points in this project.</td>
 * </tr>
 * <tr>
 * <td>{@link #SOURCE_CODE_OUTDATED_PROPERTY}</td>
 * <td>source has changed</td>
 * <td>Functions or other project files provided in the source code paths list have been
 * modified, but the change has not yet influenced the analysis results.</td>
 * </tr>
 * <tr>
 * <td>{@link #NEEDS_TYPES_PROPERTY}</td>
 * <td>variables unspecified</td>
 * <td>Entry-point function(s) or other configuration options have been updated and
 * require new inferences to be performed.</td>
 * </tr>
 * <tr>
 * <td>{@link #NEEDS_VALIDATION_PROPERTY}</td>
 * <td>process types outdated</td>
 * <td>The analysis results used to create the currently-cached proposed types are no
 * longer applicable. This may occur when an earlier step marks the data as being outdated.
 * </td>
 * </tr>
 * <tr>
 * <td>{@link #NEEDS_STATIC_ANALYSIS_RERUN_PROPERTY}</td>
 * <td>static analysis results outdated</td>
 * <td>Static analysis results found in the {@code FixedPointDataAdapter}'s static analysis
 * file is missing or not in sync with the design ranges found in {@code ConversionModel}.
 * </td>
 * </tr>
 * <tr>
 * <td>{@link #PENDING_CHECK_PROPERTY}</td>
 * <td>processing</td>
 * <td><b>Read-only</b>, indicating if the conversion system is performing background
 * processing to check the state of the proposed conversion. Modifying this property
 * directly will have no effect.</td>
 * </tr>
 * </tbody>
 * </table>
 * <p/>
 * Note that the above statuses are not mutually-exclusive; for example {@link
 * #NEEDS_VALIDATION_PROPERTY} may be true while {@link #SOURCE_CODE_OUTDATED_PROPERTY} is
 * also true.
 * <p/>
 * Clients may register as {@link PropertyChangeListener}s, receiving events when any state
 * property value changes.
 * <p/>
 * The listener adds actions to a {@link RequestQueue} where they are executed
 * asynchronously and in sequence. This ensures that values of the independent factors
 * influencing status remain consistent throughout the evaluation procedure, and also
 * ensures that all events broadcast to the listeners are sequential.
 */
public final class ConversionStatusManager {
    
    // Low-level data sources.
    private final FixedPointDataAdapter fData;
    private final ConversionModel fConversionModel;
    
    // UI/reporting attributes.
    private PropertyChangeSupport fPropertySupport;
    
    // Processing-related attributes.
    private volatile String fCurrentSourceCodeChecksum;
    private final RequestQueue fRequestQueue;
    
    // State attributes and listeners.
    private volatile State fState;
    private final FileSystemListener fFileSystemListener;
    private final PropertyChangeListener fConfigurationListener;
    private final PropertyChangeListener fModelListener;

    // Properties.
    public static final String NEEDS_ENTRY_POINTS_PROPERTY = "NeedsEntryPoints";
    public static final String SOURCE_CODE_OUTDATED_PROPERTY = "SourceCodeOutdated";
    public static final String NEEDS_TYPES_PROPERTY = "NeedsTypes";
    public static final String NEEDS_VALIDATION_PROPERTY = "NeedsValidation";
    public static final String CONVERSION_ENABLED_PROPERTY = "ConversionEnabled";
    public static final String NEEDS_STATIC_ANALYSIS_RERUN_PROPERTY = "NeedsStaticAnalysisRerun";
    public static final String PENDING_CHECK_PROPERTY = "PendingCheck";

    ////////////////////////////////////////////////////////////////////////////////////////
    // Constructor.
    ////////////////////////////////////////////////////////////////////////////////////////

    public ConversionStatusManager(FixedPointDataAdapter data, ConversionModel model) {
        fData = data;
        fConversionModel = model;
        fState = new State();
        // Requests run one at a time in submission order, so reads of the source checksum queued
        // after an update always see the updated value.
        fRequestQueue = new RequestQueue("Float-to-fixed ConversionstatusManager");
        fPropertySupport = new PropertyChangeSupport(this);

        // File-system listener.
        fFileSystemListener = new FileSystemListener() {
            public void fileCreated(final File file) {
                // Not monitored.
            }

            public void fileMoved(final File oldFile, final File newFile) {
                // A move matters if either the old or the new location is relevant.
                if (isPossiblyRelevant(oldFile) || isPossiblyRelevant(newFile)) {
                    // The checksum update is queued before refresh() queues its read of the
                    // checksum, so that read sees the post-change value.
                    updateCurrentSourceCodeChecksum();
                    refresh();
                }
            }

            public void fileDeleted(final File file) {
                if (isPossiblyRelevant(file)) {
                    updateCurrentSourceCodeChecksum();
                    refresh();
                }
            }

            public void fileChanged(final File file) {
                if (isPossiblyRelevant(file)) {
                    updateCurrentSourceCodeChecksum();
                    refresh();
                }
            }
        };

        // Configuration listener.
        fConfigurationListener = new PropertyChangeListener() {
            public void propertyChange(final PropertyChangeEvent event) {
                // && binds tighter than ||, so the entry-point file-set check applies only to
                // "files" events; mode and overflow-detection changes refresh whatever their
                // source.
                if (fData.isConversionModeChange(event)
                        // If user changes overflow-detection settings.
                        || event.getPropertyName().equals(fData.getOverflowDetectionKey())
                        // If user changes list of entry points in the project.
                        || event.getPropertyName().equals("files")
                                && event.getSource().equals(
                                        fData.getConfiguration().getFileSet(
                                                "fileset.entrypoints"))) {
                    // The listener may be called off the EDT; refresh() reads model and
                    // configuration state, so it is moved onto the EDT.
                    MJUtilities.runOnEventDispatchThread(new Runnable() {
                        public void run() {
                            refresh();
                        }
                    });
                }
            }
        };

        // Model listener.
        fModelListener = new PropertyChangeListener() {
            public void propertyChange(final PropertyChangeEvent event) {
                // Only design-range and derived-range properties affect the static analysis
                // checksum; all other model events are ignored.
                if (event.getPropertyName().startsWith("DesignRange:")
                        || event.getPropertyName().startsWith("DerivedRanges")) {
                    MJUtilities.runOnEventDispatchThread(new Runnable() {
                        public void run() {
                            refreshStaticAnalysisStatus();
                        }
                    });
                }
            }
        };

        // refresh() publishes a brand-new State that clears needsStaticAnalysisRerun, so the
        // static analysis status is computed after it.
        refresh();
        refreshStaticAnalysisStatus();
        
        // Register for notifications.
        FileSystemUtils.getFileSystemNotifier().addFileSystemListener(fFileSystemListener);
        fData.getConfiguration().addPropertyChangeListener(fConfigurationListener);
        fConversionModel.addPropertyChangeListener(fModelListener);
    }

    ////////////////////////////////////////////////////////////////////////////////////////
    // Request-processing.
    ////////////////////////////////////////////////////////////////////////////////////////

    /** Reads the current source-code checksum on this object's RequestQueue thread and
        passes it to the given continuation on the EDT. */
    private void getCurrentSourceCodeChecksum(final ParameterRunnable<String> continuation) {
        // Lazily seeds the checksum; the update is queued ahead of the read below, so the first
        // read is not stale.
        if (fCurrentSourceCodeChecksum == null) {
            updateCurrentSourceCodeChecksum();
        }
        // Reading on the queue thread orders this read after every checksum update already queued.
        fRequestQueue.request(new Runnable() {
            public void run() {
                // May be null when the model has no variable names.
                final String result = fCurrentSourceCodeChecksum;
                // The continuation is always deferred to a later EDT turn, even when called from
                // the EDT.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        continuation.run(result);
                    }
                });
            }
        });
    }

    ////////////////////////////////////////////////////////////////////////////////////////
    // Notification methods.
    ////////////////////////////////////////////////////////////////////////////////////////

    /** Updates the current source-code checksum value. */
    private void updateCurrentSourceCodeChecksum() {
        fRequestQueue.request(new Runnable() {
            public void run() {
                // Null means no variable names are available, not an unchanged checksum.
                fCurrentSourceCodeChecksum =
                    fConversionModel.hasVariableNames() ?
                        fConversionModel.generateSourceCodeChecksum() :
                        null;
            }
        });
    }

    ////////////////////////////////////////////////////////////////////////////////////////
    // Finalization.
    ////////////////////////////////////////////////////////////////////////////////////////

    public void dispose() {
        FileSystemUtils.getFileSystemNotifier().removeFileSystemListener(fFileSystemListener);
        fData.getConfiguration().removePropertyChangeListener(fConfigurationListener);
        fConversionModel.removeChangeListener(fModelListener);
        // After dispose, listener registration becomes a no-op and changeState() still swaps the
        // state but fires no events.
        fPropertySupport = null;
    }

    ////////////////////////////////////////////////////////////////////////////////////////
    // Server interface.
    ////////////////////////////////////////////////////////////////////////////////////////

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        if (fPropertySupport != null) {
            fPropertySupport.addPropertyChangeListener(listener);
        }
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        if (fPropertySupport != null) {
            fPropertySupport.removePropertyChangeListener(listener);
        }
    }

    /** Indicates whether the async thread is performing background processing to check the
        conversion status. */
    public boolean hasPendingCheck() {
        return fState.pendingCheck;
    }

    /** Indicates whether the user has not specified any entry-point functions to
        propose types for. */
    public boolean needsEntryPoints() {
        return fState.needsEntryPoints;
    }

    /** Indicates whether recently-modified source code affects existing proposal results. */
    public boolean isSourceCodeOutdated() {
        return fState.sourceCodeOutdated;
    }

    /** Indicates whether the user has not specified all required types. */
    public boolean needsTypes() {
        return fState.needsTypes;
    }

    /** Indicates whether the process types has not been completed for the currently
        configured analysis results. */
    public boolean needsValidation() {
        return fState.needsValidation;
    }

    /** Indicates whether design range changes are not in sync with marshaled static analysis. */
    public boolean needsStaticAnalysisRerun() {
        return fState.needsStaticAnalysisRerun;
    }

    /** Indicates whether automation is enabled. */
    public boolean isConversionEnabled() {
        return fState.conversionEnabled;
    }

    ////////////////////////////////////////////////////////////////////////////////////////
    // Notification methods.
    ////////////////////////////////////////////////////////////////////////////////////////

    /** Compares static analysis checksums to determine if a re-analysis is needed. */
    public void refreshStaticAnalysisStatus() {
        String lastMarshalledChecksum = fData.getStaticAnalysisChecksum();

        // Update state.
        State state = fState.clone();
        // Never true on Macintosh. A null or empty stored checksum is treated as nothing to
        // compare against, so no rerun is flagged.
        state.needsStaticAnalysisRerun = !PlatformInfo.isMacintosh() && (null != lastMarshalledChecksum)
                && !lastMarshalledChecksum.isEmpty()
                && !fConversionModel.generateDesignRangeChecksum().equals(lastMarshalledChecksum);
        changeState(state);
    }

    /** Completes automation state changes. Updates relevant stored-checksum values,
        clears outdated-state and validation. */
    public void validationSucceeded() {
        // The outer request means the checksum read is queued after any checksum work requested
        // before this call, including updates queued by file events.
        fRequestQueue.request(new Runnable() {
            public void run() {
                // Get source-code checksum and a new runnable.
                getCurrentSourceCodeChecksum(new ParameterRunnable<String>() {
                    public void run(String sourceChecksum) {
                        // The stored source checksum and the validation checksum come from the
                        // same value, so a later refresh() that finds the same source computes an
                        // equal types checksum and reports no validation needed.
                        fData.setSourceCodeChecksum(sourceChecksum);
                        fData.setValidationChecksum(
                        		fConversionModel.generateTypesChecksum(sourceChecksum));

                        // Update validation state.
                        State state = fState.clone();
                        state.sourceCodeOutdated = false;
                        state.needsValidation = false;
                        changeState(state);
                    }
                });
            }
        });
    }

    /** Aborts automation state changes. Replaces the stored validation checksum with an
        arbitrary value and marks validation as needed. */
    public void validationFailed() {
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                // Generate an arbitrary test-value for the validation checksum.
                fData.setValidationChecksum(Double.toString(Math.random()));

                // Update validation state.
                State state = fState.clone();
                state.needsValidation = true;
                changeState(state);
            }
        });
    }

    /** To be invoked on the EDT when types have been computed and updated in the
        model. */
    public void typesChanged(final boolean computed) {
        // Generate current source-code and validation-state checksum.
        getCurrentSourceCodeChecksum(new ParameterRunnable<String>() {
            public void run(String sourceChecksum) {
                // Compare checksums with cached values.
                State state = fState.clone();
                // Only computed types advance the stored source checksum; otherwise
                // sourceCodeOutdated keeps its previous value.
                if (computed) {
                    fData.setSourceCodeChecksum(sourceChecksum);
                    state.sourceCodeOutdated = false;
                }
                String cachedChecksum = fData.getValidationChecksum();
                // Null when the source checksum is null; compareChecksum() treats a null stored
                // value as equal to it.
                String newChecksum = generateValidationChecksum(sourceChecksum);
                state.needsTypes = !fConversionModel.hasAllProposedTypes();
                state.needsValidation = !compareChecksum(cachedChecksum, newChecksum);

                changeState(state);
            }
        });
    }

    /** Generate a standard checksum for validation-state. */
    void generateValidationChecksum(final ParameterRunnable<String> receiver) {
        getCurrentSourceCodeChecksum(new ParameterRunnable<String>() {
            public void run(String checksum) {
                // Unlike the private overload, a null checksum becomes "", so the receiver is
                // always given a types checksum.
                receiver.run(generateValidationChecksum(checksum == null ? "" : checksum));
            }
        });
    }

    /** Generate a standard checksum for validation-state. */
    private String generateValidationChecksum(final String sourceChecksum) {
    	// A null source checksum indicates missing validation data.
    	return (sourceChecksum != null) ? fConversionModel.generateTypesChecksum(sourceChecksum) : null;
    }

    /** Refreshes the proposed-conversion state, estimating factors that may have been
        missed by the other notification methods. */
    public void refresh() {
        // A fresh State rather than a clone: every flag not set below, including
        // needsStaticAnalysisRerun and pendingCheck, becomes false.
        State state = new State();
        state.conversionEnabled = fData.isModeAutomatic();

        // If automation is enabled, determine whether additional user action is needed.
        if (fData.isModeAutomatic()) {
            // Checks run in priority order: missing entry points, then missing types, then
            // checksums; each earlier outcome leaves the later flags false.
            if (fData.getEntryPoints().isEmpty()) {
                state.needsEntryPoints = true;
                changeState(state);
            } else if (!fConversionModel.hasVariableNames()
                    || !fConversionModel.hasAllProposedTypes()) {
                state.needsTypes = true;
                changeState(state);
            } else {
                // pendingCheck is published before the asynchronous comparison; the State built in
                // the continuation has it false again.
                state.pendingCheck = true;
                changeState(state);
                getCurrentSourceCodeChecksum(new ParameterRunnable<String>() {
                    public void run(String sourceChecksum) {
                        // Update the current state.
                        State state = new State();
                        // Read again because the mode may have changed while the checksum request
                        // was queued.
                        state.conversionEnabled = fData.isModeAutomatic();
                        state.needsStaticAnalysisRerun = fState.needsStaticAnalysisRerun;
                        if (sourceChecksum != null) {
                            String cachedChecksum = fData.getSourceCodeChecksum();
                            
                            // The source code is outdated only if a checksum was
                            // previously stored and it differs from the current one.
                            state.sourceCodeOutdated = cachedChecksum != null
                                    && !compareChecksum(cachedChecksum, sourceChecksum);
                            
                            // Check cached types validation for new configuration.
                            String validationChecksum = fData.getValidationChecksum();
                            String newTypesChecksum = generateValidationChecksum(sourceChecksum);
                            state.needsValidation =
                                    !compareChecksum(validationChecksum, newTypesChecksum);

                            changeState(state);
                        }
                    }
                });
            }
        } else {
            // Manual mode publishes an all-false state, including conversionEnabled.
            changeState(state);
        }
    }

    /** Compares checksum strings, returning true if equal or both null. */
    private static boolean compareChecksum(String lastSourceChecksum, String currentSourceChecksum) {
        // A null compared with a non-null value is unequal; for example, a stored validation
        // checksum with a null new checksum means validation is needed.
        return ((lastSourceChecksum == null && currentSourceChecksum == null)
                || (lastSourceChecksum != null && currentSourceChecksum != null
                    && lastSourceChecksum.equals(currentSourceChecksum)));
    }

    /** Is a given change to the indicated file worth reprocessing? */
    private boolean isPossiblyRelevant(File file) {
        // With no variable names there is no function list to match against, so every file event
        // triggers a refresh.
        if (!fConversionModel.hasVariableNames()) {
            // Without variable names, any file might be relevant.
            return true;
        }

        // If the file was previously contributing to the proposed types, it's relevant.
        for (Function fn : fConversionModel.getFunctions()) {
            // File.equals compares path names, not canonical files, so a differently spelled path
            // to the same file does not match.
            if (fn.getFile().equals(file)) {
                return true;
            }
        }
        
        return false;
    }

    /** Change the type-proposal state, firing events on property changes. */
    private void changeState(final State newState) {
        // State swaps and events always happen on the EDT, so listeners receive them there, in the
        // order the changes were made.
        MJUtilities.runOnEventDispatchThread(new Runnable() {
            public void run() {
                // Fire events.
                State oldState = fState;
                // The new state is installed before firing, so listeners that call the getters see
                // the new values.
                fState = newState;
                if (fPropertySupport != null) {
                    // Boolean firePropertyChange fires only when the old and new values differ, so
                    // unchanged flags produce no event.
                    fPropertySupport.firePropertyChange(CONVERSION_ENABLED_PROPERTY,
                            oldState.conversionEnabled, newState.conversionEnabled);
                    fPropertySupport.firePropertyChange(NEEDS_ENTRY_POINTS_PROPERTY,
                            oldState.needsEntryPoints, newState.needsEntryPoints);
                    fPropertySupport.firePropertyChange(SOURCE_CODE_OUTDATED_PROPERTY,
                            oldState.sourceCodeOutdated, newState.sourceCodeOutdated);
                    fPropertySupport.firePropertyChange(NEEDS_TYPES_PROPERTY,
                            oldState.needsTypes, newState.needsTypes);
                    fPropertySupport.firePropertyChange(NEEDS_VALIDATION_PROPERTY,
                            oldState.needsValidation, newState.needsValidation);
                    fPropertySupport.firePropertyChange(NEEDS_STATIC_ANALYSIS_RERUN_PROPERTY,
                            oldState.needsStaticAnalysisRerun, newState.needsStaticAnalysisRerun);
                    fPropertySupport.firePropertyChange(PENDING_CHECK_PROPERTY,
                            oldState.pendingCheck, newState.pendingCheck);
                }
            }
        });
    }

    ////////////////////////////////////////////////////////////////////////////////////////
    // State record.
    ////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Current state of proposed type-inferences.
     */
    private class State implements Cloneable {
        boolean conversionEnabled;
        boolean needsEntryPoints;
        boolean sourceCodeOutdated;
        boolean needsTypes;
        boolean needsValidation;
        boolean needsStaticAnalysisRerun;
        boolean pendingCheck;

        /**
         * A shallow copy is enough because every field is a primitive boolean.
         */
        public State clone() {
            try {
                return (State) super.clone();
            } catch (final Exception e) {
                // This class is Cloneable, so the call above should not throw.
                throw new IllegalStateException();
            }
        }

        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("(");
            boolean set = false;
            // For an inner class the declared fields include the synthetic outer-instance
            // reference; getBoolean throws on it, and the empty catch skips it.
            for (Field f : getClass().getDeclaredFields()) {
                try {
                    if (f.getBoolean(this)) {
                        set = true;
                        sb.append(f.getName()).append(", ");

                    }
                } catch (Exception e) {
                }
            }
            if (set) {
                // Strips the trailing ", "; a state with no flags set prints "()".
                sb.setLength(sb.length() - 2);
            }
            sb.append(")");
            return sb.toString();
        }
    }

    public String toString() {
        return fState.toString();
    }
}
