/*
 * Keeps the GUI's code-info providers in step with whichever UnifiedModel the NideAppModel holds
 * as current. A listener on that model turns each named model change into a fireChange on the one
 * matching support object. A second listener, on the app model, moves that listener to a newly
 * current model and then refreshes every support. Each support answers queries for one artifact by
 * finding that artifact's variables, expressions, call sites, errors or potential differences in
 * the current model. A map from name to functions groups all functions that share a name; it is
 * rebuilt at construction, on KeyTree changes and on a model switch.
 */
package com.mathworks.toolbox.coder.nide.impl;

import com.mathworks.toolbox.coder.model.BuildError;
import com.mathworks.toolbox.coder.model.CallTree;
import com.mathworks.toolbox.coder.model.Expression;
import com.mathworks.toolbox.coder.model.Function;
import com.mathworks.toolbox.coder.model.FunctionUtils;
import com.mathworks.toolbox.coder.model.Interval;
import com.mathworks.toolbox.coder.model.PotentialDifference;
import com.mathworks.toolbox.coder.model.UnifiedModel;
import com.mathworks.toolbox.coder.model.Variable;
import com.mathworks.toolbox.coder.nide.AbstractCodeInfoSupport;
import com.mathworks.toolbox.coder.nide.CodeInfoLocation;
import com.mathworks.toolbox.coder.nide.NideAppModel;
import com.mathworks.toolbox.coder.nide.NideSourceArtifact;
import com.mathworks.util.Converter;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * This class provides a bridge between the GUI and the UnifiedModel, allowing GUI
 * components to selectively be notified of changes to the UnifiedModel and
 * receive requests about code information.
 */
public final class CoderNideModelBridge {
    private final NideAppModel fAppModel;
    private final AbstractCodeInfoSupport<Variable> fVariableSupport;
    private final AbstractCodeInfoSupport<BuildError> fErrorSupport;
    private final AbstractCodeInfoSupport<Expression> fExpressionSupport;
    private final AbstractCodeInfoSupport<CallTree.CallSite> fCallSiteSupport;
    private final AbstractCodeInfoSupport<PotentialDifference> fCodegenMessageSupport;
    /**
     * Holds all five supports in creation order, so a model switch can notify each of them in one
     * loop.
     */
    private final Collection<AbstractCodeInfoSupport<?>> fAllInfoSupports;
    /**
     * Maps a function name to every Function of the current model with that name; only
     * rebuildSpecializationMap clears and refills it, and getFunctionsByName reads it.
     */
    private final Map<String, Set<Function>> fSpecializedFunctions;

    /**
     * Kept in a field so the same listener instance can be attached to each model that becomes
     * current.
     */
    private final PropertyChangeListener fModelChangeListener;

    public CoderNideModelBridge(NideAppModel appModel) {
        fAppModel = appModel;

        fModelChangeListener = createUnifiedModelChangeListener();
        fSpecializedFunctions = new HashMap<String, Set<Function>>();

        // Start listening on the current UnifiedModel.
        fAppModel.getCurrentModel().addPropertyChangeListener(fModelChangeListener);

        // Listen for changes to which UnifiedModel is current.
        fAppModel.addPropertyChangeListener(createAppModelChangeListener());

        // Create support objects for various types of code info.
        fAllInfoSupports = Arrays.asList(new AbstractCodeInfoSupport<?>[] {
            fVariableSupport = new VariableInfoSupport(),
            fErrorSupport = new ErrorInfoSupport(),
            fExpressionSupport = new ExpressionInfoSupport(),
            fCallSiteSupport = new CallSiteInfoSupport(),
            fCodegenMessageSupport = new PotentialDifferenceSupport()
        });

        // Fills the name map from the model that is current at construction, so lookups work
        // before any KeyTree or model-switch event arrives.
        rebuildSpecializationMap();
    }

    /**
     * Gets the list of all functions with the given <tt>name</tt>.
     *
     * @param name
     * @return a non-null (possibly empty) set of functions
     */
    @NotNull Set<Function> getFunctionsByName(String name) {
        // Wraps the stored set read-only so callers cannot change the shared map; a name with no
        // entry gives the empty set instead of null.
        return fSpecializedFunctions.containsKey(name)
            ? Collections.unmodifiableSet(fSpecializedFunctions.get(name))
            : Collections.<Function>emptySet();
    }

    /** Returns the set of functions contained in a given source artifact. */
    Set<Function> resolveFunctionsFromArtifact(NideSourceArtifact artifact) {
        // A non-file artifact skips the search and returns this set empty.
        Set<Function> functions = new HashSet<Function>();
        if (artifact.isFile()) {
            UnifiedModel model = getUnifiedModel();
            // Walks from the current model down its chain of derived models and stops at the first
            // one whose file list contains the artifact's file; if none does, the set stays empty.
            while (model != null) {
                if (model.getFiles().contains(artifact.getFile())) {
                    Collection<Function> fileFunctions = model.getFunctionsByFile().get(artifact.getFile());
                    if (fileFunctions != null) {
                        functions.addAll(fileFunctions);
                    }
                    // Setting model to null ends the walk, so functions come from one model only,
                    // even if a later derived model also lists the file.
                    model = null;
                } else {
                    model = model.getDerivedModel();
                }
            }
        }
        return functions;
    }

    /** Returns the current UnifiedModel. */
    UnifiedModel getUnifiedModel() {
        return fAppModel.getCurrentModel();
    }

    /** Gets the variable support object associated with this bridge. */
    public AbstractCodeInfoSupport<Variable> getVariableSupport() {
        return fVariableSupport;
    }

    /** Gets the error support object associated with this bridge. */
    public AbstractCodeInfoSupport<BuildError> getErrorSupport() {
        return fErrorSupport;
    }

    /** Gets the expression support object associated with this bridge. */
    public AbstractCodeInfoSupport<Expression> getExpressionSupport() {
        return fExpressionSupport;
    }

    /** Gets the call site support object associated with this bridge. */
    public AbstractCodeInfoSupport<CallTree.CallSite> getCallSiteSupport() {
        return fCallSiteSupport;
    }

    /** Gets the potential difference support object associated with this bridge. */
    public AbstractCodeInfoSupport<PotentialDifference> getPotentialDifferenceSupport() {
        return fCodegenMessageSupport;
    }
    
    /**
     * Returns a listener that will forward changes to the UnifiedModel to the GUI.
     */
    private PropertyChangeListener createUnifiedModelChangeListener() {
        return new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Variable kind and name changes both refresh only the variable support; property
                // names not listed here, including any about potential differences, are ignored.
                if (evt.getPropertyName().equals("VariableKinds") ||
                    evt.getPropertyName().equals("VariableNames")) {
                    fVariableSupport.fireChange();
                } else if (evt.getPropertyName().equals("CallTree")) {
                    fCallSiteSupport.fireChange();
                } else if (evt.getPropertyName().equals("ExpressionPosition")) {
                    fExpressionSupport.fireChange();
                } else if (evt.getPropertyName().equals("BuildErrors")) {
                    fErrorSupport.fireChange();
                } else if (evt.getPropertyName().equals("KeyTree")) {
                    // The name map is rebuilt before the variable support fires, so listeners that
                    // look up functions by name during the change see the new grouping.
                    rebuildSpecializationMap();
                    fVariableSupport.fireChange();
                }
            }
        };
    }

    /**
     * Regroups every function of the current model by name; for example, two functions both named
     * foo end up in one set of two under the key foo. Clearing first drops names that no longer
     * occur.
     */
    private void rebuildSpecializationMap() {
        fSpecializedFunctions.clear();
        for (Function function : getUnifiedModel().getFunctions()) {
            Set<Function> functions = fSpecializedFunctions.get(function.getName());
            if (functions == null) {
                functions = new HashSet<Function>();
                fSpecializedFunctions.put(function.getName(), functions);
            }
            functions.add(function);
        }
    }

    /**
     * Returns a listener that will detect when the current {@link UnifiedModel}
     * changes and then hook up the model change listener appropriately.
     */
    private PropertyChangeListener createAppModelChangeListener() {
        return new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Only the switch of the current unified model is handled; every other app-model
                // property is ignored.
                if (evt.getPropertyName().equals("ideappmodel-current-unified-model")) {
                    if (evt.getOldValue() != null) {
                        ((UnifiedModel) evt.getOldValue()).removeChangeListener(fModelChangeListener);
                    }

                    // A null new value leaves the name map as it was built for the previous model.
                    if (evt.getNewValue() != null) {
                        ((UnifiedModel) evt.getNewValue()).addPropertyChangeListener(fModelChangeListener);
                        rebuildSpecializationMap();
                    }

                    // Runs on every switch, including a switch to a null model, so each support
                    // notifies its listeners once per switch.
                    fireAllInfoSupportsChanged();
                }
            }
        };
    }

    /**
     * Fires an info support change to all created info supports.
     */
    private void fireAllInfoSupportsChanged() {
        for (AbstractCodeInfoSupport<?> support : fAllInfoSupports) {
            support.fireChange();
        }
    }

    /**
     * Implementation of {@link CodeInfoUtilities.AbstractVariableInfoSupport}.
     */
    private class VariableInfoSupport extends CodeInfoUtilities.AbstractVariableInfoSupport {
        /**
         * Collects the variables of each function in the artifact's file. When the model has field
         * natures, it also adds the fields of each variable that has one, so those fields are
         * located the same way as plain variables.
         */
        @Override
        protected Collection<Variable> getVariables(NideSourceArtifact artifact) {
            Collection<Variable> entities = new LinkedList<Variable>();

            for (Function function : resolveFunctionsFromArtifact(artifact)) {
                Collection<Variable> vars = getUnifiedModel().getVariables(function);
                entities.addAll(vars);

                // The model-wide check comes before the per-variable loop, so a model without
                // field natures skips that loop entirely.
                if (getUnifiedModel().hasFieldNatures()) {
                    for (Variable var : vars) {
                        if (getUnifiedModel().hasFieldNature(var)) {
                            entities.addAll(getUnifiedModel().getFieldNature(var).getFields());
                        }
                    }
                }
            }

            return entities;
        }
    }

    /**
     * Implementation of {@link CodeInfoUtilities.AbstractExpressionCodeInfoSupport}.
     */
    private class ExpressionInfoSupport extends CodeInfoUtilities.AbstractExpressionCodeInfoSupport {
        @Override
        protected Collection<Expression> getExpressions(NideSourceArtifact artifact) {
            Collection<Expression> expressions = new LinkedList<Expression>();

            // Functions that have no expressions in the model are skipped rather than queried; the
            // result lists the locations of each remaining function in turn.
            for (Function function : resolveFunctionsFromArtifact(artifact)) {
                if (getUnifiedModel().hasExpressions(function)) {
                    expressions.addAll(getUnifiedModel().getExpressions(function).getLocations());
                }
            }

            return expressions;
        }
    }

    /**
     * Call-site support; unlike the other supports, it returns a map from each call site to its
     * source interval.
     */
    private class CallSiteInfoSupport extends CodeInfoUtilities.AbstractCallSiteInfoSupport {
        @Override
        protected Map<CallTree.CallSite, Interval> getCallSites(@NotNull NideSourceArtifact artifact) {
            final Map<CallTree.CallSite, Interval> callSiteLocations = new HashMap<CallTree.CallSite, Interval>();
            // With no call tree, the returned map stays empty.
            if (getUnifiedModel().getCallTree() != null) {

                for (CallTree.CallSite callSite : getUnifiedModel().getCallTree().getAllCallSites()) {
                    Function enclosingFunction = callSite.getEnclosingFunction();
                    // Call sites are matched by the file of their enclosing function rather than
                    // through resolveFunctionsFromArtifact, so every call site in the tree is
                    // scanned for each artifact.
                    if (!enclosingFunction.getFile().equals(artifact.getFile())) {
                        continue;
                    }

                    // The interval is computed from the artifact's source at the call site's
                    // position; sites for which this returns null are left out of the map.
                    final Interval callSiteInterval = FunctionUtils.getCallSiteIntervalFromSource(artifact, callSite.getPosition());

                    if (callSiteInterval != null) {
                        callSiteLocations.put(callSite, callSiteInterval);
                    }
                }
            }
            return callSiteLocations;
        }
    }


    /**
     * Implementation of {@link CodeInfoUtilities.AbstractBuildErrorInfoSupport}.
     */
    private class ErrorInfoSupport extends CodeInfoUtilities.AbstractBuildErrorInfoSupport {

        @Override
        @Nullable
        protected Collection<BuildError> getBuildErrors(NideSourceArtifact artifact) {
            // Errors without a function are dropped, and so is every error for a non-file
            // artifact. Despite the Nullable mark, this method returns a list, which is empty when
            // the model has no errors.
            final Collection<BuildError> errors = new LinkedList<BuildError>();
            final Collection<BuildError> buildErrors = getUnifiedModel().getErrors();
            if (buildErrors != null) {
                for (final BuildError error : buildErrors) {
                    if (error.getFunction() != null && artifact.isFile() &&
                            error.getFunction().getFile().equals(artifact.getFile())) {
                        errors.add(error);
                    }
                }
            }
            return errors;
        }

    }

    /**
     * Potential-difference support, built directly on AbstractCodeInfoSupport rather than on a
     * CodeInfoUtilities base; the model change listener never fires it, so it notifies only on a
     * model switch.
     */
    private class PotentialDifferenceSupport extends AbstractCodeInfoSupport<PotentialDifference> {

        PotentialDifferenceSupport() {
            super(false);
        }

        @Override
        @NotNull
        public Class<PotentialDifference> getInfoType() {
            return PotentialDifference.class;
        }

        @Override
        @Nullable
        public Set<CodeInfoLocation<PotentialDifference>> getCodeInfoLocations(NideSourceArtifact artifact) {

            // Keeps only those potential differences whose function lives in the artifact's file;
            // a non-file artifact keeps none.
            Collection<PotentialDifference> potentialDiffs = getUnifiedModel().getPotentialDifferences();
            Collection<PotentialDifference> diffsForArtifact = new LinkedList<PotentialDifference>();
            for(PotentialDifference diff : potentialDiffs) {
                if (artifact.isFile() && diff.getFunction().getFile().equals(artifact.getFile())) {
                    diffsForArtifact.add(diff);
                }
            }

            // Each difference becomes an interval from its start position to its start plus its
            // length; for example, position 40 and length 6 give Interval(40, 46). That interval
            // goes to convertToInfoLocations along with the artifact.
            return convertToInfoLocations(diffsForArtifact, artifact, new Converter<PotentialDifference, Interval>() {
                @Override
                public Interval convert(PotentialDifference diff) {
                    return new Interval(diff.getPosition(), diff.getPosition() + diff.getLength());
                }
            });

        }

    }

}
