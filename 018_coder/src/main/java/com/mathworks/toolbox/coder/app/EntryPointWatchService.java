package com.mathworks.toolbox.coder.app;

import com.mathworks.project.api.ValidationMessage;
import com.mathworks.project.impl.model.FileSetInstance;
import com.mathworks.toolbox.coder.app.ide.FileMonitor;
import com.mathworks.toolbox.coder.model.FunctionUtils;
import com.mathworks.toolbox.coder.plugin.EntryPoint;
import com.mathworks.toolbox.coder.plugin.Validator;
import com.mathworks.toolbox.coder.plugin.inputtypes.IDPUtils;
import com.mathworks.toolbox.coder.plugin.inputtypes.IdpStorage;
import com.mathworks.toolbox.coder.plugin.inputtypes.InputDataProperty;
import com.mathworks.toolbox.coder.util.ProxyEventDispatcher;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * File-monitoring around entry-point file set, parsing inputs as necessary.  Fires
 * events to inform of entry-point validity or change.
 */
public class EntryPointWatchService {

    private final FileSetInstance fFileSet;
    private final ProxyEventDispatcher<EntryPointObserver> fDispatcher;
    private final Map<File, EntryPointContext> fInputs;
    private final FileMonitor fFileMonitor;
    private final CoderAppModel fModel;

    private boolean fAllValid;

    /**
     * Must only be built with a model whose cleanup tasks run, since that is the only place the
     * listeners and the file monitor are released.
     */
    EntryPointWatchService(@NotNull FileSetInstance fileSet, @NotNull CoderAppModel model) {
        fModel = model;

        // Monitor entry-point file set
        fFileSet = fileSet;
        fFileMonitor = new FileMonitor();

        final PropertyChangeListener fileSetListener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                validateEntryPoints();
            }
        };

        fFileSet.addPropertyChangeListener(fileSetListener);

        // Route entry-point events to observers
        fInputs = new HashMap<File, EntryPointContext>();
        fDispatcher = new ProxyEventDispatcher<EntryPointObserver>(EntryPointObserver.class);

        // Listen for params that invalidate entry-points
        final String globalsKey = IdpStorage.getGlobalsParamKey(fModel.getConfiguration());
        final PropertyChangeListener paramListener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent event) {
                // Both the globals definition and the precondition switch feed areInputsSatisfied,
                // so either one can change overall validity without any file changing.
                if (event.getPropertyName().equals(globalsKey)
                        || event.getPropertyName().equals("param.UsePreconditions")) {
                    validateEntryPoints();
                }
            }
        };
        fModel.addPropertyChangeListener(paramListener);

        // Cleanup undoes every registration made here and disposes the monitor.
        fModel.addCleanupTask(new Runnable() {
            public void run() {
                fFileSet.removePropertyChangeListener(fileSetListener);
                fModel.removePropertyChangeListener(paramListener);
                fFileMonitor.dispose();
            }
        });

        fFileMonitor.addFileChangeObserver(new FileMonitor.FileChangeObserver() {
            public void fileChanged(@NotNull File file) {
                validateEntryPoints();
            }
        });

        // Must stay last: validation uses fInputs, fDispatcher and fFileMonitor, all assigned
        // above. Events fired here reach no one, because observers can only be added after
        // construction.
        validateEntryPoints();
    }

    /**
     * Brings fInputs in line with the file set, then fires events only after all state is updated.
     * Observers that call back into this service therefore see the new state. Events fire in
     * order: adds and input changes, then removals, then validity.
     */
    private void validateEntryPoints() {
        final List<Runnable> notifications = new LinkedList<Runnable>();

        // Snapshot taken before the loop so that files dropped from the set can be found
        // afterwards.
        final Set<File> oldFiles = new HashSet<File>(fInputs.keySet());
        for (final File file : fFileSet.getFiles()) {
            // Parse function
            List<String> inputs = parseEntryPoint(file);

            // Watch for file modification
            fFileMonitor.watchFile(file);

            // PLEASE don't change - used in event handler
            final File finalFile = file;
            // Generate notification, if any
            Runnable notification = null;
            EntryPointContext ctx = fInputs.get(file);
            // PLEASE don't change - used in event handler
            final EntryPointContext finalContext;
            // A newly seen file gets only an added event, never an inputs-changed event, even if
            // it has inputs.
            if (ctx == null) {
                finalContext = new EntryPointContext();
                fInputs.put(file, finalContext);
                notification = new Runnable() {
                    public void run() {
                        fDispatcher.getProxyDispatcher()
                            .entryPointAddedOrRemoved(finalFile, true);
                    }
                };
            } else if (!inputs.equals(ctx.getInputs())) {
                // PLEASE don't change - used in event handler
                final EntryPointContext context = ctx;
                final List<String> oldInputs = context.getInputs();
                // Fires when names or their order differ, since List.equals compares element by
                // element.
                notification = new Runnable() {
                    public void run() {
                        fDispatcher.getProxyDispatcher()
                            .entryPointInputsChanged(finalFile,
                                oldInputs, new LinkedList<String>(inputs));
                    }
                };
                finalContext = ctx;
            } else {
                // Unchanged inputs fire nothing, but setInputs still runs below.
                notification = null;
                finalContext = ctx;
            }

            // Update model
            finalContext.setInputs(inputs);
            if (notification != null) {
                notifications.add(notification);
            }
        }

        // What is left are files that were tracked but are no longer in the set.
        oldFiles.removeAll(fFileSet.getFiles());
        for (File file : oldFiles) {
            // PLEASE don't change - used in event handler
            final File removedFile = file;
            fFileMonitor.removeFile(file);
            notifications.add(new Runnable() {
                public void run() {
                    fDispatcher.getProxyDispatcher()
                        .entryPointAddedOrRemoved(removedFile, false);
                }
            });
            // Removed before areInputsSatisfied runs, so dropped files no longer count toward
            // validity.
            fInputs.remove(file);
        }

        // Validate inputs
        final boolean valid = areInputsSatisfied();
        // fAllValid starts false, so a first pass that finds everything valid fires true, while an
        // invalid first pass fires nothing.
        if (valid != fAllValid) {
            fAllValid = valid;
            notifications.add(new Runnable() {
                public void run() {
                    fDispatcher.getProxyDispatcher()
                        .entryPointsValidityChanged(valid);
                }
            });
        }

        // Fire all of the notifications
        for (Runnable notification : notifications) {
            notification.run();
        }
    }

    /**
     * Test whether all input data has been defined as a result of prior
     * entry-point, global, or precondition definitions.
     */
    private boolean areInputsSatisfied() {
        // Inputs are considered satisfied when preconditions are in use
        if (fModel.isUsingPreconditions()) {
            // Preconditions short-circuit every other check, including undefined globals.
            return true;
        }

        // Check for undefined globals
        final List<InputDataProperty> globals = IDPUtils.parseGlobals(fModel.getConfiguration(), null);
        for (InputDataProperty global : globals) {
            if (global.isUndefined()) {
                // One undefined global makes everything invalid, even when every input is a
                // placeholder.
                return false;
            }
        }

        // If any entry point has inputs other than the placeholder '~', run the validator
        boolean allPlaceholders = true;
        // An entry point with no inputs leaves allPlaceholders true, and so does an empty fInputs.
        for (EntryPointContext ctx : fInputs.values()) {
            final List<String> inputs = ctx.getInputs();
            for (String input : inputs) {
                if (!input.equals("~")) {
                    allPlaceholders = false;
                    break;
                }
            }
        }
        if (allPlaceholders) {
            // All entry-points have only placeholder inputs
            return true;
        }
        
        // Do final validation to rule out anything else
        final List<ValidationMessage> errors = new ArrayList<ValidationMessage>();
        // The validators append to errors; the result is valid only if nothing was appended.
        Validator.validateEntryPoints(fModel.getConfiguration(), errors);
        if (fModel.isUsingGlobalVariables()) {
            Validator.validateGlobals(fModel.getConfiguration(), errors);
        }
        return errors.isEmpty();
    }

    @NotNull
    private List<String> parseEntryPoint(@NotNull File file) {
        final EntryPoint ep = FunctionUtils.getEntryPoint(file);
        // A file with no entry point yields an empty list, which areInputsSatisfied treats like
        // all placeholders.
        return (ep != null ? ep.getInputNames() : new LinkedList<String>());
    }

    /**
     * With reevaluate true, observer events may fire synchronously before this returns.
     */
    public boolean isAllValid(boolean reevaluate) {
        if (reevaluate) {
            validateEntryPoints();
        }
        return fAllValid;
    }

    public boolean isAllValid() {
        return isAllValid(false);
    }

    public void addEntryPointObserver(@NotNull EntryPointObserver observer) {
        fDispatcher.addObserver(observer);
    }

    public void removeEntryPointObserver(@NotNull EntryPointObserver observer) {
        fDispatcher.removeObserver(observer);
    }

    /**
     * Gets a list of input names for an entry point file.  If the file is not already a
     * valid entry-point, the list will be empty.
     *
     * @param entryPointFile the entry-point file of interest
     * @param includeUnnamed true to include the placeholder for an unnamed input, false otherwise
     * @return input names
     */
    @NotNull
    public List<String> getEntryPointInputs(@NotNull File entryPointFile, boolean includeUnnamed) {
        // getInputs returns a fresh copy, so stripping '~' below never alters stored state. An
        // unknown file gives an empty list.
        final List<String> inputs = (fInputs.containsKey(entryPointFile) ?
                fInputs.get(entryPointFile).getInputs() : new LinkedList<String>());
        if (!includeUnnamed) {
            Iterator<String> iter = inputs.iterator();
            while (iter.hasNext()) {
                if (iter.next().equals("~")) {
                    iter.remove();
                }
            }
        }
        return inputs;
    }

    /**
     * Lists are copied on both set and get, so no caller shares the stored list.
     */
    private static class EntryPointContext {
        /** entry-point input names in the configuration order */
        private List<String> fInputs;
        /** true if function's args are defined, false otherwise  */
        private boolean fValid;

        EntryPointContext() {
            fInputs = new LinkedList<String>();
        }

        void setValid(boolean valid) {
            fValid = valid;
        }

        void setInputs(List<String> inputs) {
            fInputs = new LinkedList<String>(inputs);
        }

        List<String> getInputs() {
            return new ArrayList<String>(fInputs);
        }

        boolean isValid() {
            return fValid;
        }
    }

    /**
     * Callbacks run from inside validateEntryPoints, after fInputs and fAllValid have been
     * updated.
     */
    public static interface EntryPointObserver {
        public void entryPointInputsChanged(@NotNull File file, @NotNull List<String> oldInputs, @NotNull List<String> newInputs);
        public void entryPointAddedOrRemoved(@NotNull File file, boolean added);
        public void entryPointsValidityChanged(boolean allDefined);
    }

    public static abstract class EntryPointObserverAdapter implements EntryPointObserver {
        public void entryPointInputsChanged(@NotNull File file, @NotNull List<String> oldInputs, @NotNull List<String> newInputs) {
        }
        public void entryPointAddedOrRemoved(@NotNull File file, boolean added) {
        }
        public void entryPointsValidityChanged(boolean allDefined) {
        }
    }
}
