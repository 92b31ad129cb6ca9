/*
 * Keeps an insertion-ordered map from replacement keys to entries, and each entry holds a
 * replacement strategy plus flags for whether the user added it and whether it is set locally. A
 * screener bridge supplies the names of unsupported functions. When the bridge signals a change,
 * work moves to the Swing event thread: non-user entries are added for newly required functions,
 * and invalid non-user entries left from the previous pass are dropped. Each mutation is announced
 * through a proxy observer, and an adapter observer turns these events into ChangeEvents for plain
 * change listeners. Models form a parent-child tree in which children register with their parent,
 * take its bridge when they have none, and copy values in either direction through applyFromParent
 * and applyToParent.
 */
package com.mathworks.toolbox.coder.fixedpoint.replace;

import com.mathworks.mwswing.MJUtilities;
import com.mathworks.project.api.XmlReader;
import com.mathworks.project.api.XmlWriter;
import com.mathworks.toolbox.coder.fixedpoint.FixedPointDataAdapter;
import com.mathworks.toolbox.coder.plugin.CoderResources;
import com.mathworks.toolbox.coder.plugin.Utilities;
import com.mathworks.toolbox.coder.screener.ProjectScreenerModel;
import com.mathworks.toolbox.coder.screener.ScreenerTarget;
import com.mathworks.toolbox.coder.util.ProxyEventDispatcher;
import com.mathworks.util.MulticastChangeListener;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A data model for functions that require replacement.
 */
public final class FunctionReplacementsModel {
    /**
     * Insertion order is kept, so getAllReplacementKeys(true), serialize and applyAll walk keys in
     * the order they were added.
     */
    private final Map<ReplacementKey, ModelEntry> fEntries;
    /**
     * Mutations are batched by switching this dispatcher off with setEventDispatchingEnabled and
     * switching it back on afterwards.
     */
    private final ProxyEventDispatcher<ModelObserver> fDispatcher;
    private final ModelObserver fProxyObserver;
    private final MulticastChangeListener fMulticastChangeListener;
    /**
     * Unsupported names seen on the last screener pass. They are compared with the bridge's
     * current set to detect changes, and reused on the next pass to find stale entries.
     */
    private final Set<String> fPrevRequiresReplacement;
    private final ChangeListener fScreenerListener;
    private final FunctionReplacementsModel fParent;
    private final List<FunctionReplacementsModel> fChildren;

    /**
     * May be null. In that case the model reports no required functions and no replacement sites.
     */
    private ScreenerBridge fScreenerBridge;
    private ModelObserver fParentListener;
    /**
     * Never null after construction, because setSerializer swaps null for the default serializer.
     */
    private ReplacementSerializer fSerializer;
    /**
     * Resource ID of the latest error, or null. Each emitError overwrites it and consumeError
     * clears it.
     */
    private String fError;

    public FunctionReplacementsModel(@NotNull FixedPointDataAdapter dataAdapter,
                                     @Nullable FunctionReplacementsModel parent)
    {
        // Builds a new fixed-point screener model from the adapter's configuration and wraps it in
        // a real bridge.
        this(createRealScreenerBridge(new ProjectScreenerModel(dataAdapter.getConfiguration(), ScreenerTarget.FIXED_POINT)), parent);
    }

    public FunctionReplacementsModel(@Nullable FunctionReplacementsModel parent) {
        // The cast picks the bridge constructor. A null bridge falls back to the parent's bridge,
        // if any.
        this((ScreenerBridge)null, parent);
    }

    public FunctionReplacementsModel(@Nullable ScreenerBridge screenerBridge,
                                     @Nullable FunctionReplacementsModel parent)
    {
        fParent = parent;
        // Change events may arrive off the Swing thread, so the check and the update run on the
        // event dispatch thread. They run only when the bridge has data and its unsupported set
        // differs from the last snapshot.
        fScreenerListener = new ChangeListener() {
            public void stateChanged(final ChangeEvent changeEvent) {
                MJUtilities.runOnEventDispatchThread(new Runnable() {
                    @Override
                    public void run() {
                        if (screenerResultsHaveChanged()) {
                            updateModelForScreener();
                        }
                    }
                });
            }
        };

        // fChildren must exist before setScreenerBridge, which walks it. render is false because
        // fEntries and the dispatcher are not created yet at this point.
        fChildren = new LinkedList<>();
        setScreenerBridge(screenerBridge != null ? screenerBridge : (fParent != null ? fParent.fScreenerBridge : null), false);
        fEntries = new LinkedHashMap<>();
        fPrevRequiresReplacement = new HashSet<>();
        fDispatcher = new ProxyEventDispatcher<>(ModelObserver.class);
        fProxyObserver = fDispatcher.getProxyDispatcher();
        fMulticastChangeListener = new MulticastChangeListener();
        // Joining the parent's child list lets bridges propagate down to this model. The parent
        // listener is registered as an internal observer on the parent.
        if (fParent != null) {
            fParent.fChildren.add(this);
            fParentListener = new ParentModelListener();
            fParent.addInternalModelObserver(fParentListener);
        }
        // Turns every add, remove, remap and update event into a ChangeEvent on
        // fMulticastChangeListener.
        addModelObserver(createListenerAdapter());
        setSerializer(null);
    }

    /**
     * Applies all values in the parent model into this model
     * @param override {@code true} if all values in the parent model shall be copied into this model overriding existing
     *                 values, {@code false} if this model shall receive only those values from the parent model that
     *                 are missing.
     */
    public void applyFromParent(boolean override) {
        if (fParent != null) {
            applyAll(fParent, this, override);
        }
    }

    /**
     * Applies all values in this model into the parent model
     * @param overwrite {@code true} if all values in this model shall be copied into the parent model overriding existing
     *                 values, {@code false} if the parent model shall receive only those values from this model that
     *                 are missing.
     */
    public void applyToParent(boolean overwrite) {
        if (fParent != null) {
            applyAll(this, fParent, overwrite);
        }
    }

    /**
     * Walks every key of left, inherited entries included, and applies each one to right.
     */
    private static void applyAll(@NotNull FunctionReplacementsModel left, @NotNull FunctionReplacementsModel right, boolean override) {
        for (ReplacementKey replacementKey : left.getAllReplacementKeys()) {
            applySingle(left, right, replacementKey, override);
        }
    }

    /**
     * There are three cases. If override is set and the target has the key, the strategy is
     * replaced and the target's user-added flag is kept. If the target lacks the key, it is added
     * and its user-added flag is derived from the target's own screener. If the target has the key
     * and override is off, nothing changes.
     */
    private static void applySingle(@NotNull FunctionReplacementsModel from, @NotNull FunctionReplacementsModel to, @NotNull ReplacementKey key, boolean override) {
        boolean toHasValue = to.hasFunctionReplacement(key);
        if (override && toHasValue) {
            to.setFunctionReplacementStrategy(key, from.getFunctionReplacement(key));
        } else if (!toHasValue) {
            to.addFunctionReplacement(key, from.getFunctionReplacement(key));
        }
    }

    /**
     * The listener is removed from the old bridge before it is added to the new one, so only the
     * current bridge drives updates. With render true the entries are reconciled with the new
     * bridge at once. The bridge then passes down recursively to children that have none, while
     * children that already have a bridge keep theirs.
     */
    public void setScreenerBridge(@Nullable ScreenerBridge screenerBridge, boolean render) {
        if (fScreenerBridge != null) {
            fScreenerBridge.removeChangeListener(fScreenerListener);
        }
        fScreenerBridge = screenerBridge;
        if (fScreenerBridge != null) {
            fScreenerBridge.addChangeListener(fScreenerListener);
        }
        if (render) {
            updateModelForScreener();
        }
        if (fScreenerBridge != null) {
            // Propagate bridge to children that do not have one.
            for (FunctionReplacementsModel child : fChildren) {
                if (child.fScreenerBridge == null) {
                    child.setScreenerBridge(fScreenerBridge, render);
                }
            }
        }
    }

    public void setScreener(FixedPointDataAdapter dataAdapter) {
        setScreenerBridge(createRealScreenerBridge(new ProjectScreenerModel(dataAdapter.getConfiguration(), ScreenerTarget.FIXED_POINT)), true);
    }

    public void setScreener(ProjectScreenerModel screenerModel) {
        setScreenerBridge(createRealScreenerBridge(screenerModel), true);
    }

    /**
     * For a real bridge, disposing it disposes the wrapped ProjectScreenerModel. The model then
     * leaves its parent's child list and observers.
     */
    public void dispose() {
        if (fScreenerBridge != null) {
            fScreenerBridge.dispose();
        }
        if (fParent != null) {
            fParent.fChildren.remove(this);
            fParent.removeModelObserver(fParentListener);
        }
    }

    @NotNull
    private static ScreenerBridge createDummyScreenerBridge() {
        return new ScreenerBridge() {

            @NotNull
            @Override
            public Set<String> getUnsupportedFunctions() {
                return Collections.emptySet();
            }

            @Override
            public boolean hasData() {
                return false;
            }

            @Override
            public void addChangeListener(ChangeListener listener) {

            }

            @Override
            public void removeChangeListener(ChangeListener listener) {

            }

            @Override
            protected void dispose() {

            }

            @Override
            @Nullable
            public Set<FunctionReplacementSite> getReplacementSites() {
                return null;
            }
        };
    }

    @NotNull
    private static ScreenerBridge createRealScreenerBridge(final ProjectScreenerModel fScreenerModel) {
        return new ScreenerBridge() {
            @NotNull
            public Set<String> getUnsupportedFunctions() {
                return hasData() ? fScreenerModel.getReportModel().getFunctionsByImpact().keySet() : new HashSet<String>();
            }

            public boolean hasData() {
                return fScreenerModel.getReportModel() != null;
            }

            public void addChangeListener(ChangeListener changeListener) {
                fScreenerModel.addChangeListener(changeListener);
            }

            public void removeChangeListener(ChangeListener changeListener) {
                fScreenerModel.removeChangeListener(changeListener);
            }

            @Nullable
            @Override
            public Set<FunctionReplacementSite> getReplacementSites() {
                return null;
            }

            @Override
            protected void dispose() {
                fScreenerModel.dispose();
            }
        };
    }

    public void addModelObserver(ModelObserver modelObserver) {
        fDispatcher.addObserver(modelObserver);
    }

    /**
     * Uses the two-argument addObserver with true. A child calls this on its parent.
     */
    private void addInternalModelObserver(ModelObserver modelObserver) {
        fDispatcher.addObserver(modelObserver, true);
    }

    public void removeModelObserver(ModelObserver modelObserver) {
        fDispatcher.removeObserver(modelObserver);
    }

    public void addChangeListener(ChangeListener changeListener) {
        fMulticastChangeListener.addChangeListener(changeListener);
    }

    public void removeChangeListener(ChangeListener changeListener) {
        fMulticastChangeListener.removeChangeListener(changeListener);
    }

    @NotNull
    public Set<ReplacementKey> getAllReplacementKeys() {
        return getAllReplacementKeys(true);
    }

    @NotNull
    public Set<ReplacementKey> getAllReplacementKeys(boolean all) {
        if (all) {
            return new LinkedHashSet<>(fEntries.keySet());
        } else {
            Set<ReplacementKey> result = new HashSet<>();
            for (Map.Entry<ReplacementKey, ModelEntry> ee : fEntries.entrySet()) {
                if (ee.getValue().isLocal())
                    result.add(ee.getKey());
            }
            return result;
        }
    }

    @Nullable
    public FunctionReplacementStrategy getFunctionReplacement(String requiredReplacementName) {
        // Null or blank text parses to null, which yields a null result. Other text is trimmed
        // into a FunctionReplacementKey.
        ReplacementKey key = ReplacementKey.parse(requiredReplacementName);
        return key != null ? getFunctionReplacement(key) : null;
    }

    @Nullable
    public FunctionReplacementStrategy getFunctionReplacement(ReplacementKey key) {
        return getFunctionReplacement(key, true);
    }

    @Nullable
    private FunctionReplacementStrategy getFunctionReplacement(ReplacementKey key, boolean allowInherited) {
        // allowInherited true accepts any stored entry. false accepts only entries whose isLocal
        // holds.
        return hasFunctionReplacement(key, allowInherited) ? fEntries.get(key).getReplacementStrategy() : null;
    }

    public boolean isUserAdded(ReplacementKey key) {
        // True only when the entry exists, is local (flag set and strategy valid), and was created
        // as user-added.
        return hasFunctionReplacement(key) && isLocallySpecified(key) && fEntries.get(key).isUserAdded();
    }

    /**
     * This invalidation is silent, so observers get modelInvalidated but change listeners get no
     * event.
     */
    private void clear() {
        fEntries.clear();
        fPrevRequiresReplacement.clear();
        invalidate(true);
    }

    public boolean hasFunctionReplacement(String functionName) {
        ReplacementKey key = ReplacementKey.parse(functionName);
        // Checks presence only, so inherited and invalid entries count as replaced.
        return key != null && fEntries.containsKey(key);
    }

    public boolean hasFunctionReplacement(ReplacementKey key) {
        return hasFunctionReplacement(key, true);
    }

    private boolean hasFunctionReplacement(ReplacementKey key, boolean allowInherited) {
        // A null key gives false. Local checks use ModelEntry.isLocal, which is false for an
        // invalid strategy even when the local flag was stored.
        return key != null && fEntries.containsKey(key) && (allowInherited || fEntries.get(key).isLocal());
    }

    public boolean isLocallySpecified(ReplacementKey key) {
        return hasFunctionReplacement(key, false);
    }

    public boolean isInherited(ReplacementKey key) {
        // True for entries stored as non-local and also for local entries whose strategy is
        // currently invalid.
        return hasFunctionReplacement(key, true) && !hasFunctionReplacement(key, false);
    }

    public boolean hasParent() {
        return fParent != null;
    }

    public boolean hasLocallyDefined() {
        return !getAllReplacementKeys(false).isEmpty();
    }

    @NotNull
    public Set<String> getRequiresReplacement() {
        // Without a bridge the dummy bridge's empty set is returned.
        return fScreenerBridge != null ? fScreenerBridge.getUnsupportedFunctions() : createDummyScreenerBridge().getUnsupportedFunctions();
    }

    @NotNull
    public Set<String> getUnmet() {
        Set<String> result = new LinkedHashSet<>();
        for (String requiredName : getRequiresReplacement()) {
            if (!hasFunctionReplacement(requiredName))
                result.add(requiredName);
        }
        return result;
    }

    @Nullable
    public Set<FunctionReplacementSite> getReplacementSites() {
        return fScreenerBridge != null ? fScreenerBridge.getReplacementSites() : null;
    }

    public void load(XmlReader reader) {
        // Dispatching stays off while entries are rebuilt, so observers do not see each add. Each
        // deserialized entry is user-added unless the bridge marks its display string unsupported.
        // The screener pass then reconciles the loaded entries, and a final silent invalidation
        // asks observers to refresh.
        setEventDispatchingEnabled(false);
        clear();
        for (Map.Entry<ReplacementKey, FunctionReplacementStrategy> entry : fSerializer.deserialize(reader).entrySet()) {
            addFunctionReplacement(entry.getKey(), entry.getValue());
        }
        updateModelForScreener();
        setEventDispatchingEnabled(true);
        invalidate(true);
    }

    public void serialize(XmlWriter writer) {
        // Every entry is written in insertion order, including inherited ones and ones with
        // invalid strategies.
        Map<ReplacementKey, FunctionReplacementStrategy> map = new LinkedHashMap<>();
        for (Map.Entry<ReplacementKey, ModelEntry> entry : fEntries.entrySet()) {
            map.put(entry.getKey(), entry.getValue().getReplacementStrategy());
        }
        fSerializer.serialize(map, writer);
    }

    /**
     * Replaces an existing key in this model with a new key, without changing the associated strategy.
     *
     * If the key previously was in use the proxy observer is notified so that it can attempt to sync the view.
     *
     * @param oldKey The old key which shall be remapped.
     * @param newKey The new key to be associated with the same strategy that {@code oldKey} is associated with.
     * @return {@code true} if the remap was performed, {@code false} otherwise.
     */
    boolean replaceExistingKey(ReplacementKey oldKey, ReplacementKey newKey) {
        boolean mutator = false;
        // A remap needs three things: oldKey is present, the keys differ, and the old entry is
        // user-added. Otherwise nothing changes and observers receive a failed remap.
        if (fEntries.containsKey(oldKey) && Utilities.areValuesDifferent(oldKey, newKey) && fEntries.get(oldKey).isUserAdded()) {
            if (newKey == null) {
                // A null new key turns the remap into a removal, which returns before any remap
                // event is sent.
                return removeFunctionReplacement(oldKey);
            }
            else if (fEntries.containsKey(newKey)) {
                emitError("f2f.functionReplacement.error.functionAlreadyReplaced");
            }
            else {
                // The entry is captured before removal so its strategy and user-added flag carry
                // over. The re-added entry is always marked local, and both steps happen with
                // dispatching off.
                ModelEntry entry = fEntries.get(oldKey);
                setEventDispatchingEnabled(false);
                mutator = doRemoveFunctionReplacement(oldKey, false);
                if (mutator) {
                    addFunctionReplacement(newKey, entry.getReplacementStrategy(), entry.isUserAdded(), true);
                }
                setEventDispatchingEnabled(true);
                if (!mutator) {
                    emitError("f2f.functionReplacement.error.functionReplacementRequired");
                }
            }
        }
        // Observers get the remap event in every path except the null-key removal, with failure
        // true when nothing moved.
        fProxyObserver.functionReplacementRemapped(oldKey, newKey, !mutator);
        return mutator;
    }

    boolean removeFunctionReplacement(ReplacementKey key) {
        return doRemoveFunctionReplacement(key, true);
    }

    private boolean doRemoveFunctionReplacement(ReplacementKey key, boolean checkRequired) {
        // A missing key returns true and sends no event. When checkRequired is true, a
        // screener-required entry (not user-added) is kept and an error is recorded. On removal
        // the entry stops listening to its strategy. The removed event reports failure when the
        // entry was kept.
        boolean mutator = true;
        if (hasFunctionReplacement(key)) {
            ModelEntry entry = fEntries.get(key);
            if (!entry.isUserAdded() && checkRequired) {
                emitError("f2f.functionReplacement.error.functionReplacementRequired");
                mutator = false;
            }
            else {
                entry.dispose();
                fEntries.remove(key);
            }
            fProxyObserver.functionReplacementRemoved(key, entry.getReplacementStrategy(), !mutator);
        }
        return mutator;
    }

    boolean addFunctionReplacement(ReplacementKey key) {
        // A function key that the screener lists as unsupported is added as not user-added, and
        // any other key is added as user-added.
        return addFunctionReplacement(key, !(FunctionReplacementKey.isFunctionReplacement(key) && isScreenerRequiredReplacement(key)));
    }

    boolean addFunctionReplacement(ReplacementKey key, boolean userAdded) {
        // The new entry starts local, with an empty user-defined strategy.
        return addFunctionReplacement(key, new FunctionReplacementStrategies.UserDefined(""), userAdded, true);
    }

    boolean addFunctionReplacement(ReplacementKey key, FunctionReplacementStrategy strategy) {
        return addFunctionReplacement(key, strategy, !isScreenerRequiredReplacement(key), true);
    }

    /**
     * For an existing key, a strategy of the same replacement type records an error, while a
     * different type swaps the strategy in place. Either way the method returns false and the add
     * event is flagged as a failure. A new key is stored with the given flags.
     */
    private boolean addFunctionReplacement(@NotNull ReplacementKey key, @NotNull FunctionReplacementStrategy strategy, boolean userAdded, boolean local) {
        boolean mutator = true;
        if (fEntries.containsKey(key)) {
            if (fEntries.get(key).getReplacementStrategy().getFunctionReplacementType() == strategy.getFunctionReplacementType()) {
                emitError("f2f.functionReplacement.error.functionAlreadyReplaced");
            }
            else {
                setFunctionReplacementStrategy(key, strategy);
            }
            mutator = false;

        } else {
            fEntries.put(key, new ModelEntry(key, strategy, userAdded, local));
        }
        fProxyObserver.functionReplacementAdded(key, strategy, !mutator);
        return mutator;
    }

    /**
     * Set the functionReplacement strategy for a given entry.
     */
    void setFunctionReplacementStrategy(ReplacementKey key, FunctionReplacementStrategy strategy) {
        // Passing false keeps the entry's local flag as it was, so callers of this overload never
        // make an inherited entry local.
        setFunctionReplacementStrategy(key, strategy, false);
    }

    private void setFunctionReplacementStrategy(ReplacementKey key, FunctionReplacementStrategy strategy, boolean local) {
        // The strategy is replaced by a removal and a re-add, so the old strategy's listener is
        // detached and observers see a removal then an add. userAdded is kept and local stays set
        // if it was already set. A missing key is ignored.
        if (hasFunctionReplacement(key)) {
            ModelEntry entry = fEntries.get(key);
            doRemoveFunctionReplacement(key, false);
            addFunctionReplacement(key, strategy, entry.isUserAdded(), local || entry.isLocal());
        }
    }

    String consumeError() {
        // Returns the localized text for the stored ID exactly once, then clears it. Returns null
        // when no error is pending.
        String functionName = fError;
        fError = null;
        return functionName != null ? CoderResources.getString(functionName) : null;
    }

    public void setSerializer(@Nullable ReplacementSerializer serializer) {
        if (serializer == null) {
            serializer = new DefaultReplacementSerializer();
        }
        fSerializer = serializer;
    }

    private boolean isScreenerRequiredReplacement(ReplacementKey key) {
        // Matches the key's display string against the bridge's unsupported names. Returns false
        // when there is no bridge.
        return fScreenerBridge != null && fScreenerBridge.isUnsupported(key.getDisplayString());
    }

    private void setEventDispatchingEnabled(boolean enabled) {
        fDispatcher.setEnabled(enabled);
    }

    private void emitError(String errorID) {
        fError = errorID;
    }

    private boolean screenerResultsHaveChanged() {
        return  fScreenerBridge != null &&
                fScreenerBridge.hasData() &&
                !fScreenerBridge.getUnsupportedFunctions().equals(fPrevRequiresReplacement);
    }

    /**
     * Updates the model with the least amount of disturbance.
     *
     * The purpose of this method is to update the model with unsupported functions found during a screener pass.
     */
    private void updateModelForScreener() {
        // Without a bridge the set is empty, so the pass only removes stale entries.
        Set<String> unsupportedFunctions = fScreenerBridge != null ? fScreenerBridge.getUnsupportedFunctions() : new HashSet<String>();

        // Clean up after previous functions required replacement, but only those that have an invalid strategy and
        // are not user added
        for (String name : fPrevRequiresReplacement) {
            FunctionReplacementKey key = new FunctionReplacementKey(name);
            if (hasFunctionReplacement(key) && !getFunctionReplacement(key).isValid() && !isUserAdded(key)) {
                 doRemoveFunctionReplacement(key, false);
            }
        }
        // The snapshot is replaced before additions, so the next change check compares against
        // this pass.
        fPrevRequiresReplacement.clear();
        fPrevRequiresReplacement.addAll(unsupportedFunctions);

        // Per-entry events are suppressed here. A single invalidation with a ChangeEvent follows
        // if anything was added or re-created.
        setEventDispatchingEnabled(false);
        boolean mutator = false;
        for (String name : unsupportedFunctions) {
            FunctionReplacementKey key = new FunctionReplacementKey(name);
            ModelEntry entry = fEntries.get(key);
            // A user-added entry for a function that is now required is re-created as not
            // user-added, keeping its strategy and local flag. The null entry for a missing key is
            // never dereferenced because the && stops first.
            if (hasFunctionReplacement(key) && entry.isUserAdded()) {
                FunctionReplacementStrategy strategy = entry.getReplacementStrategy();
                removeFunctionReplacement(key);
                addFunctionReplacement(key, strategy, false, entry.isLocal());
                mutator = true;
            }
            else if (!hasFunctionReplacement(key)) {
                // A missing required function gets an entry with an empty user-defined strategy
                // that is not user-added but is local.
                addFunctionReplacement(key, false);
                mutator = true;
            }
        }
        // Re-enable the event dispatching and notify the listeners if any entry was added or replaced
        setEventDispatchingEnabled(true);
        if (mutator) {
            invalidate(false);
        }
    }

    private void invalidate(boolean silent) {
        // Observers always receive modelInvalidated. silent only decides whether change listeners
        // also get a ChangeEvent.
        fProxyObserver.modelInvalidated();
        if (!silent)
            fMulticastChangeListener.stateChanged(new ChangeEvent(this));
    }

    private ModelObserver createListenerAdapter() {
        // modelInvalidated is ignored here, so a ChangeEvent for invalidation comes only from
        // invalidate(false).
        return new ModelObserver() {
            @Override
            public void functionReplacementRemapped(ReplacementKey oldKey, ReplacementKey newKey, boolean failure) {
                onChange();
            }

            @Override
            public void functionReplacementRemoved(ReplacementKey key, FunctionReplacementStrategy strategy, boolean failure) {
                onChange();
            }

            @Override
            public void functionReplacementAdded(ReplacementKey key, FunctionReplacementStrategy strategy, boolean failure) {
                onChange();
            }

            @Override
            public void functionReplacementUpdated(ReplacementKey key, FunctionReplacementStrategy strategy, boolean failure) {
                onChange();
            }

            @Override
            public void modelInvalidated() { }

            private void onChange() {
                fMulticastChangeListener.stateChanged(new ChangeEvent(FunctionReplacementsModel.this));
            }
        };
    }

    public static ReplacementSerializer createDefaultSerializer() {
        return new DefaultReplacementSerializer();
    }

    /**
     * Holds one key's strategy and flags. The user-added flag is fixed at creation, and the entry
     * listens to its strategy so property changes are reported as updates.
     */
    private class ModelEntry implements PropertyChangeListener {

        private final boolean fUserAdded;
        private final ReplacementKey fKey;

        private FunctionReplacementStrategy fReplacementStrategy;
        private boolean fLocal;

        private ModelEntry(@NotNull ReplacementKey key, @Nullable FunctionReplacementStrategy strategy, boolean userAdded, boolean local) {
            fKey = key;
            fUserAdded = userAdded;
            fLocal = local;
            setReplacementStrategy(strategy);
        }

        FunctionReplacementStrategy getReplacementStrategy() {
            return fReplacementStrategy;
        }

        /**
         * The old strategy's listener is detached before the new one is attached. The new strategy
         * must be non-null, since it is dereferenced immediately.
         */
        void setReplacementStrategy(FunctionReplacementStrategy strategy) {
            if (fReplacementStrategy != null) {
                dispose();
            }
            fReplacementStrategy = strategy;
            fReplacementStrategy.addPropertyChangeListener(this);
        }

        boolean isUserAdded() {
            return fUserAdded;
        }

        boolean isLocal() {
            // Local requires both the stored flag and a valid strategy, so an entry whose strategy
            // becomes invalid reads as inherited.
            return fLocal && fReplacementStrategy != null && fReplacementStrategy.isValid();
        }

        void dispose() {
            fReplacementStrategy.removePropertyChangeListener(this);
        }

        public void propertyChange(PropertyChangeEvent evt) {
            // Any property change on the strategy goes to observers as a non-failed update for
            // this key.
            fProxyObserver.functionReplacementUpdated(fKey, fReplacementStrategy, false);
        }
    }

    private class ParentModelListener implements ModelObserver {
        @Override
        public void functionReplacementRemapped(ReplacementKey oldKey, ReplacementKey newKey, boolean failure) { }

        @Override
        public void functionReplacementRemoved(ReplacementKey key, FunctionReplacementStrategy value, boolean failure) {
            if (!isScreenerRequiredReplacement(key)) {
                runIfInherited(key, new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        }

        @Override
        public void functionReplacementAdded(ReplacementKey key, FunctionReplacementStrategy value, boolean failure) {
            if (isScreenerRequiredReplacement(key) && !isLocallySpecified(key)) {
            }
        }

        @Override
        public void functionReplacementUpdated(ReplacementKey key, FunctionReplacementStrategy value, boolean failure) {
            runIfInherited(key, new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        @Override
        public void modelInvalidated() {
            fDispatcher.getProxyDispatcher().modelInvalidated();
        }

        private void runIfInherited(@NotNull ReplacementKey key, @NotNull Runnable runnable) {
            // The runnable runs only when this model holds the key and the entry is not local.
            ModelEntry entry = fEntries.get(key);
            if (entry != null && !entry.isLocal()) {
                runnable.run();
            }
        }
    }

    /**
     * Supplies screener results to the model. isUnsupported is an exact string match against
     * getUnsupportedFunctions.
     */
    public static abstract class ScreenerBridge {

        public boolean isUnsupported(String displayName) {
            return getUnsupportedFunctions().contains(displayName);
        }

        @NotNull
        public abstract Set<String> getUnsupportedFunctions();

        @Nullable
        public abstract Set<FunctionReplacementSite> getReplacementSites();

        public abstract void addChangeListener(ChangeListener changeListener);

        public abstract void removeChangeListener(ChangeListener changeListener);

        public abstract boolean hasData();

        protected abstract void dispose();

    }

    /**
     * In each callback, failure is true when the requested change was not applied.
     */
    public interface ModelObserver {
        void functionReplacementRemapped(ReplacementKey oldKey, ReplacementKey newKey, boolean failure);
        void functionReplacementRemoved(ReplacementKey key, FunctionReplacementStrategy value, boolean failure);
        void functionReplacementAdded(ReplacementKey key, FunctionReplacementStrategy value, boolean failure);
        void functionReplacementUpdated(ReplacementKey key, FunctionReplacementStrategy value, boolean failure);
        void modelInvalidated();
    }

}
