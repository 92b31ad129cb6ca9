/*
 * Maps code entities (functions, function signatures, variables, expressions, build errors and
 * call sites) to text intervals in a stored snapshot of one file's code, and maps a caret position
 * back to the entities under it. The snapshot text is held in a document and parsed into an MTree,
 * which is cached per file. Each entity kind has an EntityManager that pairs a mapping strategy
 * with caches of intervals per file and of entities per snapshot position. Editor positions are
 * translated to snapshot positions through the view's StaleTextMapper before lookup, and snapshot
 * intervals are translated forward on return. takeCodeSnapshot must precede lookups, and reset()
 * and getFunctionNode read the editor view, so setEditorView has to come before them.
 */
package com.mathworks.toolbox.coder.app;

import com.mathworks.toolbox.coder.app.ide.EditorView;
import com.mathworks.toolbox.coder.model.BuildError;
import com.mathworks.toolbox.coder.model.CallTree;
import com.mathworks.toolbox.coder.model.CodableEntity;
import com.mathworks.toolbox.coder.model.DefaultVariable;
import com.mathworks.toolbox.coder.model.Expression;
import com.mathworks.toolbox.coder.model.Function;
import com.mathworks.toolbox.coder.model.FunctionSpecializationId;
import com.mathworks.toolbox.coder.model.FunctionUtils;
import com.mathworks.toolbox.coder.model.Interval;
import com.mathworks.toolbox.coder.model.UnifiedModel;
import com.mathworks.toolbox.coder.model.Variable;
import com.mathworks.toolbox.coder.screener.MTreeUtils;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.ReturnRunnable;
import com.mathworks.widgets.text.mcode.MLanguage;
import com.mathworks.widgets.text.mcode.MTree;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.text.BadLocationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.netbeans.editor.BaseDocument;

/**
 * Provides lookup of entities in a function scoped manner.  This allows positions in a code
 * snapshot to be translated to positions in the current editor view, despite edits.
 */
public final class FunctionScopedEntityLocator {

    private final EntityManager<BuildError> fErrorManager;
    private final EntityManager<Variable> fVariableManager;
    private final EntityManager<Function> fFunctionManager;
    private final EntityManager<Function> fSignatureManager;
    private final EntityManager<CallTree.CallSite> fCallSiteManager;
    /**
     * Holds all six managers in a fixed order (function, variable, expression, error, call site,
     * signature); getEntitiesAtPosition returns hits in this order and every broadcast through
     * runOnEntityManagers follows it.
     */
    private final List<EntityManager<? extends CodableEntity>> fEntityManagers;
    private final CoderAppModel fAppModel;
    /**
     * Snapshot text that every MTree node position and stored interval is measured against;
     * strategies always receive positions in this text, never editor positions.
     */
    private final BaseDocument fOriginalCode;
    /**
     * Function name text to FUNCTION node, filled lazily by getFunctionNode and cleared whenever
     * the snapshot or caches are reset; when two nodes share a name, the later one in the tree
     * wins.
     */
    private final Map<String, MTree.Node> fFunctionNodes;
    /**
     * Parse trees per file; takeCodeSnapshot reuses a cached tree for the function's file without
     * reparsing the new text, so a changed file needs reset(File) or reset() for its tree to be
     * rebuilt.
     */
    private final Map<File, MTree> fParseTreeCache;

    /**
     * Shared immutable marker stored for entities whose lookup found nothing, so later
     * getIntervals calls see a non-null cache entry and skip the strategy.
     */
    private static final Collection<Interval> EMPTY_COLLECTION = Collections.unmodifiableCollection(
        new LinkedList<Interval>());


    /**
     * Queried afresh on every error lookup; null when built through the single-argument
     * constructor until setErrorSource is called.
     */
    private ReturnRunnable<Collection<BuildError>> fErrorSource;
    private UnifiedModel fModel;
    private EditorView fEditorView;
    /**
     * Null until setEditorView; while null, positions and intervals pass through unchanged in both
     * directions.
     */
    private StaleTextMapper fTextMapper;

    /**
     * Function and parse tree of the current snapshot, both set only by takeCodeSnapshot; the tree
     * is what the strategies search for nodes.
     */
    private Function fCurrentFunction;
    private MTree fParseTree;

    /**
     * Orders functions by specialization id; a null id on the first side defers to the negated
     * comparison of the second, and two null ids compare equal. Because the TreeSet using this
     * treats equal results as duplicates, functions with equal ids collapse into one candidate.
     */
    private static final Comparator<Function> SPECIALIZATION_INDEX_SORTER = new Comparator<Function>() {

        @Override
        public int compare(final Function functionOne, final Function functionTwo) {
            FunctionSpecializationId specializationOne = functionOne.getSpecializationId();
            FunctionSpecializationId specializationTwo = functionTwo.getSpecializationId();
            return specializationOne != null ? specializationOne.compareTo(specializationTwo) :
                specializationTwo != null ? -specializationTwo.compareTo(specializationOne) :
                0;
        }
    };

    /**
     * Creates an entity locator which takes errors from the supplied source.
     *
     * @param errorSource source of build errors
     * @param model app model, or null
     * @param newModel unified model, or null
     */
    public FunctionScopedEntityLocator(@Nullable final ReturnRunnable<Collection<BuildError>> errorSource,
                                       @Nullable final CoderAppModel model,
                                       final UnifiedModel newModel) {
        fAppModel = model;
        // Empty document built with the M language editor kit class; it only holds the snapshot
        // text for position calculations.
        fOriginalCode = new BaseDocument(MLanguage.INSTANCE.createDefaultKit().getClass(), false);
        fFunctionNodes = new HashMap<String, MTree.Node>();
        fParseTreeCache = new HashMap<File, MTree>();

        fErrorSource = errorSource;
        fModel = newModel;
        // The boolean is requiresMapping: true here and for expressions, errors and call sites, so
        // intervals that no longer map to the current text are dropped; functions and signatures
        // pass false and fall back to snapshot positions instead.
        fVariableManager = new EntityManager<Variable>(new VariableEntityMappingStrategy(), true);
        EntityManager<Expression> expressionManager = new EntityManager<Expression>(
            new ExpressionEntityMappingStrategy(), true);
        fErrorManager = new EntityManager<BuildError>(
            new BuildErrorEntityMappingStrategy(), true);
        fFunctionManager = new EntityManager<Function>(new FunctionEntityMappingStrategy(), false);
        fSignatureManager = new EntityManager<Function>(new FunctionSignatureEntityMappingStrategy(),
                                                        false);
        fCallSiteManager = new EntityManager<CallTree.CallSite>(
            new CallSiteEntityMappingStrategy(), true);
        fEntityManagers = Arrays.asList(fFunctionManager,
                                        fVariableManager,
                                        expressionManager,
                                        fErrorManager,
                                        fCallSiteManager,
                                        fSignatureManager);
        // Starts from an empty snapshot with no function, so the tree is parsed from empty text,
        // not cached, and every manager gets a fresh interval map that isn't stored under any
        // file.
        takeCodeSnapshot(null, "");
    }

    /**
     * Creates an entity locator which takes errors from the supplied app model.
     *
     * @param appModel app model
     * @param newModel unified model
     */
    public FunctionScopedEntityLocator(final CoderAppModel appModel, final UnifiedModel newModel) {
        // Reads the app model on every call, so errors from later builds are seen without
        // replacing the source.
        this(new ReturnRunnable<Collection<BuildError>>() {
                 public Collection<BuildError> run() {
                     return appModel.getBuildErrors();
                 }
             }, appModel, newModel);
    }

    /**
     * Creates an entity locator without a error source.
     *
     * @param newModel unified model instance, or null
     */
    public FunctionScopedEntityLocator(@Nullable final UnifiedModel newModel) {
        // Without an app model, call-site lookups by position always return null.
        this(null, null, newModel);
    }

    /**
     * Broadcasts a per-manager action in the order of the manager list; used for context switches
     * and cache resets.
     */
    private void runOnEntityManagers(final ParameterRunnable<EntityManager<?>> handler) {
        for (EntityManager<?> manager : fEntityManagers) {
            handler.run(manager);
        }
    }

    /**
     * Sets the source for build errors to use.
     * @param newSource new source
     */
    public void setErrorSource(final ReturnRunnable<Collection<BuildError>> newSource) {
        // A null source is replaced with one returning an empty list, so the error strategy always
        // has something to iterate.
        ReturnRunnable<Collection<BuildError>> source = newSource;
        if (newSource == null) {
            source = new ReturnRunnable<Collection<BuildError>>() {
                public Collection<BuildError> run() {
                    return Collections.emptyList();
                }
            };
        }
        fErrorSource = source;        
        // Clears only the manager caches, since positions cached against the old source may hold
        // errors it no longer reports; the parse tree and snapshot are kept.
        reset(false);
    }
    
    /**
     * Sets the editor view to use.
     * @param newView new view
     */
    public void setEditorView(final EditorView newView) {
        fEditorView = newView;
        // The mapper comes from the view, so every later position translation follows that view's
        // edits.
        fTextMapper = newView.getTextMapper();

        if (newView.getCurrentFunction() != null) {
            refresh();
        }
    }

    /**
     * Translates an editor position to a snapshot position, or returns it unchanged when no mapper
     * is set.
     */
    private int mapToOriginal(final int currentPosition) {
        if (fTextMapper != null) {
            return fTextMapper.mapToOriginal(currentPosition);
        }
        return currentPosition;
    }
    
    /**
     * Takes a snapshot of code to be used for mapping.  All queries after this must be performed on
     * a file with the same position information.
     *
     * @param codeToCheck the code to map against in the future.
     */
    public void takeCodeSnapshot(@Nullable final Function currentFunction, final String codeToCheck) {

        try {
            // Replaces the whole document content; if the insert throws BadLocationException the
            // catch below swallows it and the remaining steps are skipped, leaving the function,
            // tree and managers as before.
            fOriginalCode.remove(0, fOriginalCode.getLength());
            fOriginalCode.insertString(0, codeToCheck, null);
            fCurrentFunction = currentFunction;
            // A cached tree is looked up by file only, so the text passed in is parsed only when
            // that file has no tree yet.
            fParseTree = currentFunction != null ? fParseTreeCache.get(currentFunction.getFile()) :
                null;
            if (fParseTree == null) {
                fParseTree = MTree.parse(codeToCheck, true);
                // A tree parsed with no current function isn't cached, because there is no file to
                // key it by.
                if (currentFunction != null) {
                    fParseTreeCache.put(currentFunction.getFile(), fParseTree);
                }
            }
            // Node positions come from the tree, so names mapped to nodes of the previous tree
            // must not survive a snapshot change.
            fFunctionNodes.clear();
            // Points each manager's active interval map at the map kept for this function's file,
            // creating and storing one on first use, or at a fresh unstored map when the function
            // is null.
            runOnEntityManagers(new ParameterRunnable<EntityManager<?>>() {
                public void run(final EntityManager<?> manager) {
                    manager.setContextFunction(fCurrentFunction);
                }
            });
        } catch (BadLocationException ex) {
        }
    }

    public void refresh() {

        if (fEditorView.getTextPane() != null) {
        }
    }

    /**
     * Invalidates cache for all associated lookups against a specific file.
     * @param path the file to invalidate
     */
    public void reset(final File path) {

        // Drops the tree and each manager's stored interval map for this path; the
        // entity-by-position caches are not cleared here.
        fParseTreeCache.remove(path);
        fFunctionNodes.clear();
        runOnEntityManagers(new ParameterRunnable<EntityManager<?>>() {
            public void run(final EntityManager<?> manager) {
                manager.reset(path);
            }
        });

        // Re-snapshots from the editor text after the managers dropped the file's map, so
        // setContextFunction stores a new empty map for it; when no function is current, the old
        // active map stays in use.
        if (fCurrentFunction != null) {
            takeCodeSnapshot(fCurrentFunction, fEditorView.getTextPane().getText());
        }
    }

    /**
     * Invalidates cache for all associated lookups.
     */
    public void reset() {
        reset(true);
    }

    /**
     * resetAll also clears the node map and tree cache; false only clears the managers, as
     * setErrorSource needs.
     */
    private void reset(final boolean resetAll) {
        if (resetAll) {
            fFunctionNodes.clear();
            fParseTreeCache.clear();
            // A new snapshot is taken from the view only when the snapshot's file and the view's
            // file differ or either function is missing; when both point at the same file the
            // snapshot text is kept and refresh is called.
            if (fCurrentFunction == null || fEditorView.getCurrentFunction() == null ||
                !fCurrentFunction.getFile().equals(fEditorView.getCurrentFunction().getFile())) {
                try {
                    fOriginalCode.remove(0, fOriginalCode.getLength());
                } catch (BadLocationException ex) {
                }
                fCurrentFunction = null;
                if (fEditorView.getTextPane() != null && fEditorView.getCurrentFunction() != null) {
                    takeCodeSnapshot(fEditorView.getCurrentFunction(),
                                     fEditorView.getTextPane().getText());
                }
            } else {
                refresh();
            }
        }

        // Managers are reset last, after any re-snapshot, so the active interval map afterward is
        // a fresh one not stored under any file.
        runOnEntityManagers(new ParameterRunnable<EntityManager<?>>() {
            public void run(final EntityManager<?> manager) {
                manager.reset();
            }
        });
    }

    /**
     * Retrieves the entities located at the current position.
     * @param position the position to search from
     * @return potentially multiple entities
     */
    public Collection<CodableEntity> getEntitiesAtPosition(final int position) {

        Collection<CodableEntity> stuff = new LinkedList<CodableEntity>();

        // Bounds are checked with the raw position against the snapshot length, before any
        // mapping; for a 10-character snapshot, position 10 returns an empty collection even if
        // managers could map it.
        if (position >= fOriginalCode.getLength() || position < 0) {
            return stuff;
        }
        
        // Each manager maps the position itself and contributes at most one entity, so the result
        // has zero to six entries.
        for (EntityManager<?> manager : fEntityManagers) {
            CodableEntity target = manager.getEntityAt(position);
            if (target != null) {
                stuff.add(target);
            }
        }
        return stuff;
    }

    /**
     * Retrieves the variable at the given position.
     *
     * @param position the position to search from
     *
     * @return the variable at the position, or null
     */
    public Variable getVariableAt(final int position) {
        return fVariableManager.getEntityAt(position);
    }

    /**
     * Retrieves the bounds of a function at a given location.
     *
     * @param target the function whose bounds should be retrieved.
     * @return the associated bounds.
     */
    public Interval getFunctionInterval(final Function target) {
        return fFunctionManager.getInterval(target);
    }

    /**
     * Retrieves the bounds of a function signature (name and parameters).
     *
     * @param target the function whose bounds should be retrieved.
     * @return the associated bounds.
     */
    public Interval getFunctionSignatureInterval(final Function target) {
        return fSignatureManager.getInterval(target);
    }

    /**
     * Retrieves the bounds of an error at a given location.
     *
     * @param error a build error.
     * @return the associated bounds.
     */
    public Interval getBuildErrorInterval(final BuildError error) {
        Interval errorInterval = fErrorManager.getInterval(error);
        // Falls back to the error's own range when no interval maps, e.g. position 40 and length 5
        // give [40, 45] without translation to current positions.
        return errorInterval != null ? errorInterval : new Interval(error.getPosition(),
                                                                    error.getPosition() +
                                                                    error.getLength());
    }

    /**
     * Gets all intervals associated with a variable within a function.
     *
     * @param target the variable
     * @return all intervals
     */ 
    public Collection<Interval> getVariableIntervals(final Variable target) {
        return fVariableManager.getIntervals(target);
    }

    /**
     * For a given function, returns the <code>FUNCTION</code> node in the file's MTree
     * describing its location.
     *
     * @param function the function to be found.
     * @param forceRebuild use true if cached data may be out of date (i.e. if the situation under
     * which <code>takeCodeSnapshot</code> was called may have changed.
     * @return the node spanning the function or null.
     */
    public MTree.Node getFunctionNode(final Function function, final boolean forceRebuild) {

        // Rebuilds the name map when it is empty or a rebuild is forced; the function strategy
        // always forces it, so every function interval lookup rescans the tree.
        if (fFunctionNodes.isEmpty() || forceRebuild) {
            fFunctionNodes.clear();

            MTree parseTree = fParseTree;
            // When the view has a load context that the mapper no longer accepts, the current
            // editor text is parsed instead of using the snapshot tree; that tree is used only for
            // this map and not stored.
            if (fEditorView.getLoadContext() != null &&
                !fTextMapper.isValid(fEditorView.getLoadContext())) {
                parseTree = MTree.parse(fEditorView.getTextPane().getText());
            }

            for (MTree.Node node : parseTree.findAsList(MTree.NodeType.FUNCTION)) {
                fFunctionNodes.put(node.getFunctionName().getText(), node);
            }
        }
        // The specialization name is tried before the plain name, so a node named after a
        // specialization wins over one named after the base function.
        if (fFunctionNodes.containsKey(function.getSpecializationName())) {
            return fFunctionNodes.get(function.getSpecializationName());
        }
        return fFunctionNodes.get(function.getName());
    }

    /**
     * Returns the interval associated with the specified site.
     *
     * @param callSite the callsite.
     * @return the interval
     */
    public Interval getCallSiteInterval(final CallTree.CallSite callSite) {
        return fCallSiteManager.getInterval(callSite);
    }

    private Interval getIntervalForNode(final MTree.Node node) {

        // Positions are measured against the snapshot document; a negative start or end means the
        // node couldn't be placed, and null is returned.
        int start = MTreeUtils.getMinimumPosition(node, fOriginalCode);
        int end = MTreeUtils.getMaximumPosition(node, fOriginalCode);
        return start >= 0 && end >= 0 ? new Interval(start, end) : null;
    }

    // May return null if no node is found at the position.
    private MTree.Node getNodeAtPosition(final int position) {
        // Searches the snapshot tree with a snapshot position, so callers must have mapped editor
        // positions first.
        return MTreeUtils.getNodeAtPosition(fParseTree, position, fOriginalCode, false);
    }

    private boolean isMTreeRelevant() {
        // Tree-based interval searches run only when the snapshot and the view are on the same
        // file; otherwise node positions would describe a different file.
        return fCurrentFunction != null && fEditorView != null &&
               fEditorView.getCurrentFunction() != null &&
               fEditorView.getCurrentFunction().getFile().equals(fCurrentFunction.getFile());
    }


    /**
     * findIntervals returns snapshot intervals for an entity, and getEntityAtPosition takes a
     * snapshot position; translation to and from editor positions is left to EntityManager.
     */
    private interface EntityMappingStrategy<T> {
        Collection<Interval> findIntervals(T entity);
        T getEntityAtPosition(int position);
    }


    private class VariableEntityMappingStrategy implements EntityMappingStrategy<Variable> {

        /**
         * Searches only inside the variable's own function node, taken from the cached name map
         * rather than a forced rebuild.
         */
        public Collection<Interval> findIntervals(final Variable variable) {

            Collection<Interval> intervals = new LinkedList<Interval>();
            if (isMTreeRelevant()) {
                MTree.Node node = getFunctionNode(variable.getFunction(), false);
                if (node != null) {
                    // The "~" name stands for a NOT node in the input arguments; only the first
                    // such argument is recorded, due to the break after it.
                    if (variable.getName().equals("~")) {
                        for (MTree.Node currentArg : node.getInputArguments()) {
                            if (currentArg.getType() == MTree.NodeType.NOT) {
                                Interval argInterval = getIntervalForNode(currentArg);
                                if (argInterval != null) {
                                    intervals.add(argInterval);
                                }
                                break;
                            }
                        }
                    } else {
                        // Collects every ID node marked as a variable with the same text anywhere
                        // in the function subtree, so each use and assignment gives one interval.
                        for (MTree.Node currentVariable : node.getSubtree()) {
                            if ((currentVariable.getType() == MTree.NodeType.ID) &&
                                (currentVariable.getAttribute() == MTree.Attribute.VARIABLE) &&
                                currentVariable.getText().equals(variable.getName())) {
                                Interval variableInterval = getIntervalForNode(currentVariable);
                                if (variableInterval != null) {
                                    intervals.add(variableInterval);
                                }
                            }
                        }
                    }
                }
            }
            return intervals;
        }

        public Variable getEntityAtPosition(final int position) {

            Variable result = null;
            // A variable is reported only inside a function known at that position, because the
            // new variable object needs its owning function.
            Function target = fFunctionManager.getEntityAt(position);

            if (target != null) {
                MTree.Node node = getNodeAtPosition(position);
                if (node != null) {
                    if (node.getType() == MTree.NodeType.ID &&
                        node.getAttribute() == MTree.Attribute.VARIABLE) {
                        // A new variable object is built per lookup from the node text; the
                        // manager caches it by position, so repeated queries at one position
                        // return the same object.
                        result = new DefaultVariable(target, node.getText());

                    } else if (node.getType() == MTree.NodeType.NOT) {
                        result = new DefaultVariable(target, "~");
                    }
                }
            }

            return result;
        }
    }


    private class ExpressionEntityMappingStrategy implements EntityMappingStrategy<Expression> {

        public Collection<Interval> findIntervals(final Expression expression) {

            // The expression's key is already its interval, so no tree search is needed.
            return Arrays.asList(expression.getKey());
        }

        public Expression getEntityAtPosition(final int position) {

            Expression result = null;
            Function target = fFunctionManager.getEntityAt(position);

            if (target != null) {
                if (fModel.hasExpressions(target)) {
                    // Picks the narrowest recorded expression of the enclosing function that
                    // contains the position.
                    result = fModel.getExpressions(target).getNarrowestLocation(position);
                }
            }
            return result;
        }
    }


    private class FunctionEntityMappingStrategy implements EntityMappingStrategy<Function> {

        public Collection<Interval> findIntervals(final Function function) {

            Collection<Interval> intervals = new LinkedList<Interval>();

            if (isMTreeRelevant()) {
                // Forces a rebuild of the name map, so the interval reflects the current tree or
                // current editor text on each lookup.
                MTree.Node node = getFunctionNode(function, true);
                if (node != null) {
                    MTree.Node intervalNode = intervalNodeFromFunctionNode(node);
                    if (intervalNode != null) {
                        Interval intervalForNode = getIntervalForNode(intervalNode);
                        // The start always comes from the whole FUNCTION node, while the end comes
                        // from the node chosen by the overridable hook, so both strategies share a
                        // start.
                        int functionStart = MTreeUtils.getMinimumPosition(node, fOriginalCode);

                        if (functionStart >= 0 && intervalForNode != null) {
                            intervals.add(new Interval(functionStart, intervalForNode.getEnd()));
                        }
                    }
                }
            }
            return intervals;
        }

        public Function getEntityAtPosition(final int position) {

            if (fCurrentFunction == null) {
                return null;
            }
            MTree.Node node = MTreeUtils.getNodeAtPosition(fParseTree, position, fOriginalCode,
                                                           false);
            if (node != null) {
                // Climbs from the node at the position to the nearest enclosing FUNCTION node, or
                // uses it directly when it is one.
                MTree.Node target = node.getType() == MTree.NodeType.FUNCTION ? node :
                    FunctionUtils.getParentOfType(node, MTree.NodeType.FUNCTION);
                if (target != null) {
                    String specializationName = target.getFunctionName().getText();
                    Collection<Function> related = fModel.getFunctionsByFile().get(
                        fCurrentFunction.getFile());
                    if (related != null) {
                        // An exact match on specialization name is preferred; only if none matches
                        // are functions with an equal plain name gathered.
                        for (Function function : related) {
                            if (function.getSpecializationName().equals(specializationName)) {
                                return function;
                            }
                        }
                        // Candidates matching by plain name are sorted by specialization id, and
                        // the lowest one is returned.
                        SortedSet<Function> relatedSet = new TreeSet<Function>(
                            SPECIALIZATION_INDEX_SORTER);
                        for (Function candidate : related) {
                            if (candidate.getName().equals(specializationName)) {
                                relatedSet.add(candidate);
                            }
                        }
                        if (!relatedSet.isEmpty()) {
                            return relatedSet.iterator().next();
                        }
                    }
                }
            }
            return null;
        }

        @Nullable
        MTree.Node intervalNodeFromFunctionNode(@NotNull final MTree.Node node) {
            return node;
        }
    }


    private class FunctionSignatureEntityMappingStrategy extends FunctionEntityMappingStrategy {

        @Nullable
        MTree.Node intervalNodeFromFunctionNode(@NotNull final MTree.Node node) {
            return node.getLeft();
        }
    }


    private class BuildErrorEntityMappingStrategy implements EntityMappingStrategy<BuildError> {

        public Collection<Interval> findIntervals(final BuildError error) {

            // The range is position to position plus length; the manager translates it to current
            // positions on return.
            return Arrays.asList(new Interval[] { new Interval(error.getPosition(), error
                .getPosition() + error.getLength()) });
        }

        public BuildError getEntityAtPosition(final int position) {

            // Scans the source's errors in order and returns the first whose half-open range holds
            // the position; position 12 and length 3 cover 12, 13 and 14 but not 15.
            for (BuildError error : fErrorSource.run()) {

                int start = error.getPosition();
                int end = start + error.getLength();

                if (position >= start && position < end) {
                    return error;
                }
            }
            return null;
        }
    }


    private class CallSiteEntityMappingStrategy implements EntityMappingStrategy<CallTree.CallSite> {

        public Collection<Interval> findIntervals(final CallTree.CallSite site) {

            if (fCurrentFunction == null) {
                return Collections.emptyList();
            }
            // Climbs from the node at the site's recorded position to its call node and reports
            // that node's range.
            MTree.Node node = FunctionUtils.getCallNode(MTreeUtils.getNodeAtPosition(
                fParseTree, site.getPosition(), fOriginalCode, false));

            if (node != null) {
                Interval interval = getIntervalForNode(node);
                if (interval != null) {
                    return Arrays.asList(new Interval[] { interval } );
                }
            }
            return Collections.emptyList();
        }

        public CallTree.CallSite getEntityAtPosition(final int position) {

            // Requires an app model with a call tree; otherwise no call site can be found.
            if (fAppModel != null && fAppModel.getCallTree() != null) {
                
                MTree.Node node = FunctionUtils.getCallNode(MTreeUtils.getNodeAtPosition(
                    fParseTree, position, fOriginalCode, false));
                if (node != null) {

                    Function target = fFunctionManager.getEntityAt(position);
                    if (target != null) {
                        Collection<CallTree.CallSite> sites = fAppModel.getCallTree()
                            .getCallSites(target);
                        Interval range = getIntervalForNode(node);

                        // Of the enclosing function's call sites inside the call node's range, the
                        // one with the greatest position is kept; with range [10, 30] and sites at
                        // 12 and 20, the site at 20 is returned.
                        if (sites != null && range != null) {
                            CallTree.CallSite closestSite = null;
                            for (CallTree.CallSite site : sites) {
                                if (range.contains(site.getPosition())) {
                                    if (closestSite == null ||
                                        site.getPosition() > closestSite.getPosition()) {
                                        closestSite = site;
                                    }
                                }
                            }
                            return closestSite;
                        }
                    }
                }
                return null;
            }
            return null;
        }
    }


    /**
     * Caches one entity kind: intervals are kept per file as snapshot positions and translated on
     * every read, and entities are cached by snapshot position.
     */
    private class EntityManager<T extends CodableEntity> {
        
        /**
         * Interval maps stored per file, so switching back to a file reuses its earlier results
         * until reset.
         */
        private final Map<File, Map<T, Collection<Interval>>> fCachedMaps;
        /**
         * Only non-null results are stored, so misses are recomputed on each query; this cache
         * isn't per file and is cleared only by reset().
         */
        private final Map<Integer, T> fEntityCache;
        private final EntityMappingStrategy<T> fEntityMappingStrategy;
        private final boolean fRequiresMapping;
        /**
         * The active map, either one stored in the per-file map or a fresh unstored one after a
         * reset or a null context.
         */
        private Map<T, Collection<Interval>> fCachedIntervals;

        EntityManager(final EntityMappingStrategy<T> strategy, final boolean requiresMapping) {
            fEntityMappingStrategy = strategy;
            fRequiresMapping = requiresMapping;
            fCachedMaps = new HashMap<File, Map<T, Collection<Interval>>>();
            fCachedIntervals = new HashMap<T, Collection<Interval>>();
            fEntityCache = new HashMap<Integer, T>();
        }

        /**
         * Full reset replaces the active map instead of clearing it, because that map may still be
         * referenced from a stored file entry.
         */
        void reset() {
            fCachedMaps.clear();
            fEntityCache.clear();
            fCachedIntervals = new HashMap<T, Collection<Interval>>();
        }

        void reset(final File path) {
            fCachedMaps.remove(path);
        }

        void setContextFunction(final Function function) {

            if (function == null) {
                fCachedIntervals = new HashMap<T, Collection<Interval>>();
            } else if (fCachedMaps.containsKey(function.getFile())) {
                fCachedIntervals = fCachedMaps.get(function.getFile());
            } else {
                fCachedIntervals = new HashMap<T, Collection<Interval>>();
                fCachedMaps.put(function.getFile(), fCachedIntervals);
            }
        }

        Interval getInterval(final T target) {
            // Returns the first translated interval, or null when none survives mapping.
            Collection<Interval> intervals = getIntervals(target);
            return !intervals.isEmpty() ? intervals.iterator().next() : null;
        }

        Collection<Interval> getIntervals(final T target) {

            Collection<Interval> found = fCachedIntervals.get(target);

            if (found == null) {
                found = fEntityMappingStrategy.findIntervals(target);
                // Null and empty results are both stored as the shared empty marker, so failed
                // lookups are not repeated until a reset.
                fCachedIntervals.put(target, found != null && !found.isEmpty() ? found :
                                                 EMPTY_COLLECTION);
            }

            // Translation is redone on each call and not cached, so intervals follow later edits
            // without the strategy being rerun.
            Collection<Interval> adjusted = new LinkedList<Interval>();
            if (found != null) {
                for (Interval originalInterval : found) {
                    Interval currentInterval = new Interval(
                        fTextMapper != null ? fTextMapper.mapToCurrent(originalInterval.getStart()) :
                            originalInterval.getStart(),
                        fTextMapper != null ? fTextMapper.mapToCurrent(originalInterval.getEnd()) :
                            originalInterval.getEnd()
                    );
                    // Only the start is checked: a negative start means the text was edited away;
                    // e.g. with start 50 mapping to -1, a variable interval is dropped while a
                    // function interval keeps its snapshot range.
                    if (currentInterval.getStart() >= 0) {
                        adjusted.add(currentInterval);
                    } else if (!fRequiresMapping) {
                        adjusted.add(originalInterval);
                    }
                }
            }
            return adjusted;
        }

        T getEntityAt(final int currentPosition) {

            T result = null;
            // The editor position is translated to the snapshot first, and anything outside the
            // snapshot length returns null without calling the strategy.
            int originalPosition = mapToOriginal(currentPosition);

            if (originalPosition >= 0 && originalPosition < fOriginalCode.getLength()) {

                if (fEntityCache.containsKey(originalPosition)) {
                    result = fEntityCache.get(originalPosition);
                } else {
                    result = fEntityMappingStrategy.getEntityAtPosition(originalPosition);
                    if (result != null) {
                        fEntityCache.put(originalPosition, result);
                    }
                }
            }

            return result;
        }
    }
}
