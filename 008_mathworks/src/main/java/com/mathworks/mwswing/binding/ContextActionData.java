package com.mathworks.mwswing.binding;

import com.mathworks.util.InitializationHelper;
import com.mathworks.util.InitializeBeforeAccess;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Describes an ActionData object associated with a particular Context, together with the contexts it follows and the additional key
 * bindings it defines for each DefaultKeyBindingSetID. When no entry exists for a set in {@link #fAdditionalBindings} or
 * {@link #fFollowsContexts}, the 'Unspecified' values are used.
 * 
 */
final class ContextActionData implements InitializeBeforeAccess {
    /** Holds a reference to the Context that will handle this ActionData for the "unspecified" or "empty" DefaultKeyBindingSetID. */
    private Context fUnspecifiedFollowsContext;

    /** Contains all key bindings that need to be mapped to this ActionData for the "unspecified" or "empty" DefaultKeyBindingSetID. */
    private final List<KeyStrokeList> fUnspecifiedAdditionalBindings;

    /** Helper that will help us generate the key bindings. */
    private final ActionData fActionData;

    /**
     * Map whose keys are DefaultKeyBindingSetID and values are a Context that will handle the ActionData for the specified keybinding
     * set.
     */
    private final Map<String, Context> fFollowsContexts;

    /**
     * Contains additional key bindings that are specific to this Context and ActionData and the specified DefaultKeyBindingSetID.
     */
    private final Map<String, List<KeyStrokeList>> fAdditionalBindings;

    /**
     * Helper used to check if this object is still mutable (i.e., the construction phase is finished).
     */
    private final InitializeBeforeAccess fInitializationHelper;

    /**
     * Constructor.
     * 
     * @param actionData
     *            the ActionData described by this object
     */
    ContextActionData(final ActionData actionData) {
        // Every context action starts out following GLOBAL for both the unspecified set and EMPTY,
        // with no local bindings.
        fAdditionalBindings = new HashMap<String, List<KeyStrokeList>>();
        fFollowsContexts = new HashMap<String, Context>();
        fUnspecifiedAdditionalBindings = new LinkedList<KeyStrokeList>();
        fInitializationHelper = new InitializationHelper();

        assert actionData != null;
        fActionData = actionData;
        // By default, this context follows the GLOBAL context
        fUnspecifiedFollowsContext = Context.GLOBAL;

        // The empty set follows GLOBAL and has no additional bindings.
        fFollowsContexts.put(DefaultKeyBindingSet.EMPTY.getID(), Context.GLOBAL);
        // The EMPTY list is unmodifiable. setFollowsContext(EMPTY, ...) with an action-supporting
        // context therefore throws UnsupportedOperationException from clear(), and EMPTY is
        // expected to stay free of local bindings.
        fAdditionalBindings.put(DefaultKeyBindingSet.EMPTY.getID(), Collections.unmodifiableList(new LinkedList<KeyStrokeList>()));
    }

    /**
     * Returns the ActionData associated with this object.
     * 
     * @return the ActionData associated with this object
     */
    ActionData getAction() {
        return fActionData;
    }

    /**
     * Adds key bindings to the current ActionData. The associated Context must not follow a Context other than global for the same
     * keymap.
     * 
     * @param defaultSet
     *            set associated with these key strokes
     * @param binding
     *            adds <code>keyStrokes</code> to this action
     * @throws IllegalStateException
     *             if the context is following a context other than global or if already immutable
     */
    void addKeyBinding(final DefaultKeyBindingSetID defaultSet, final KeyStrokeList binding) throws IllegalStateException {
        assert defaultSet != null && binding != null;
        checkMutable();

        // no bindings can be added while following a context that supports actions
        if (getFollowsComponentContext(defaultSet, true)) {
            // Thrown when the context followed for this set, or the unspecified fallback, supports
            // actions. The lookup skips checkImmutable because this runs during the mutable phase,
            // where that check would throw.
            throw new IllegalStateException(fActionData + " is following a context other than global."
                    + "  No additional key bindings can be defined");
        }

        // The list for a set is created on its first binding. While it is absent, lookups for the
        // set fall back to the unspecified additional bindings.
        List<KeyStrokeList> list = fAdditionalBindings.get(defaultSet.getID());

        // Set the alternate bindings lazily.
        if (list == null) {
            list = new LinkedList<KeyStrokeList>();
            fAdditionalBindings.put(defaultSet.getID(), list);
        }

        KeyStrokeUtils.addAllBindingVariations(binding, list);
    }

    /**
     * Specifies the Context that can be followed when this Context can find no bindings that are assigned to this Context for
     * <code>defaultSet</code>.
     * 
     * @param defaultSet
     *            holds ID for the mapping between this Context and the respective Alternate Context for a built-in Keymap
     * @param followContext
     *            the name of the Context that this context will replace
     * @throws IllegalStateException
     *             if this object is already immutable
     */
    void setFollowsContext(final DefaultKeyBindingSetID defaultSet, final Context followContext) throws IllegalStateException {
        assert defaultSet != null && followContext != null;
        checkMutable();

        // A later call for the same set replaces the earlier followed context.
        fFollowsContexts.put(defaultSet.getID(), followContext);

        // If the described component supports keystroke bindings, then there is no need to persist them.
        if (followContext.supportsActions()) {
            // Bindings added for this set before the call are discarded, and any added afterwards
            // throw. The emptied entry stays in the map, so this set no longer falls back to the
            // unspecified bindings.
            final List<KeyStrokeList> bindings = fAdditionalBindings.get(defaultSet.getID());

            if (bindings != null) {
                bindings.clear();
            }

        }
    }

    /**
     * Adds key bindings to the current ActionData for the unspecified set. The unspecified followed Context must not support actions.
     * 
     * @param binding
     *            adds <code>keyStrokes</code> to this action
     * @throws IllegalStateException
     *             if already immutable or if following a context other than global
     */
    void addUnspecifiedBindings(final KeyStrokeList binding) throws IllegalStateException {
        assert binding != null;
        checkMutable();

        // no bindings can be added while following a context that supports actions
        if (fUnspecifiedFollowsContext.supportsActions()) {
            throw new IllegalStateException(fActionData + " is following a context other than global."
                    + "  No additional key bindings can be defined");
        }

        KeyStrokeUtils.addAllBindingVariations(binding, fUnspecifiedAdditionalBindings);
    }

    /**
     * Specifies the Context that can be followed when this Context can find no bindings that are assigned to this Context for the
     * unspecified set.
     * 
     * @param followContext
     *            the name of the Context that this context will replace
     * @throws IllegalStateException
     *             if this object is already immutable
     */
    void setUnspecifiedFollowsContext(final Context followContext) throws IllegalStateException {
        assert followContext != null;
        checkMutable();

        fUnspecifiedFollowsContext = followContext;

        // If the described component supports keystroke bindings, then there is no need to persist them.
        if (followContext.supportsActions()) {
            // Same rule as setFollowsContext: earlier unspecified bindings are dropped, and later
            // ones throw.
            fUnspecifiedAdditionalBindings.clear();

        }
    }

    /**
     * Helper method. Used to check the contextual validity of marking another DefaultKeyBindingSetID.
     * 
     * @param defaultSet
     *            holds ID for the mapping between this Context and the respective Alternate Context for a built-in Keymap
     * @param skipImmutableCheck
     *            if true, do not check for mutability
     * @return true if the Context that this Context follows supports actions
     */
    private boolean getFollowsComponentContext(final DefaultKeyBindingSetID defaultSet, final boolean skipImmutableCheck) {
        assert defaultSet != null;
        boolean result = false;
        // Falls back to the unspecified followed context when the set has no entry of its own.
        final Context context = privateGetFollowsContext(defaultSet, skipImmutableCheck);

        if (context != null) {
            result = context.supportsActions();

        }

        return result;
    }

    /**
     * Returns whether the Context followed for <code>defaultSet</code> supports actions.
     * 
     * @param defaultSet
     *            holds ID for the mapping between this Context and the respective Alternate Context for a built-in Keymap
     * @return true if the Context that this Context follows supports actions
     */
    boolean getFollowsComponentContext(final DefaultKeyBindingSetID defaultSet) throws IllegalStateException {
        // This public path requires the object to be frozen.
        return getFollowsComponentContext(defaultSet, false);
    }

    /**
     * Use to get the raw key strokes that this contianer will dispatch when <code>defaultSetID</code> is active. This method returns
     * only key strokes that aren't registered by global.
     * 
     * @param defaultSetID
     *            specifies the Context ID that will be used to locate key strokes
     * @return an unmodifiable list of KeyStrokeList objects associated with <code>defaultSetID</code>
     */
    List<KeyStrokeList> getNonGlobalKeyBindings(final DefaultKeyBindingSetID defaultSetID) throws IllegalStateException {
        assert defaultSetID != null;
        checkImmutable();

        final List<KeyStrokeList> result = new LinkedList<KeyStrokeList>();

        Context context = getFollowsContext(defaultSetID);

        if (context == null) {
            context = fUnspecifiedFollowsContext;
        }

        // GetAction() is already known to support this context
        if (context.supportsActions()) {
            // Recurses into the followed context's entry for the same action. That context must
            // list this action or IllegalStateException follows, and a chain of follows must not
            // loop back on itself.
            result.addAll(context.getContextAction(getAction()).getNonGlobalKeyBindings(defaultSetID));

        }

        // local bindings always supersede the parent
        List<KeyStrokeList> list = fAdditionalBindings.get(defaultSetID.getID());

        if (list == null) {
            list = fUnspecifiedAdditionalBindings;
        }

        result.addAll(list);

        return Collections.unmodifiableList(result);
    }

    /**
     * Use to get the raw key strokes that this contianer will dispatch when <code>defaultSet</code> is active.
     * 
     * @param defaultSetID
     *            specifies the Context ID that will be used to locate key strokes
     * @return an unmodifiable list of KeyStrokeList objects associated with <code>defaultSetID</code>
     */
    List<KeyStrokeList> getKeyBindings(final DefaultKeyBindingSetID defaultSetID) throws IllegalStateException {
        assert defaultSetID != null;
        checkImmutable();

        final List<KeyStrokeList> result = new LinkedList<KeyStrokeList>();

        Context context = getFollowsContext(defaultSetID);

        if (context == null) {
            context = fUnspecifiedFollowsContext;
        }

        // GetAction() is already known to support this context
        if (context.supportsActions()) {
            // An action-supporting followed context supplies the whole answer. Local bindings for
            // this set were already cleared by setFollowsContext.
            return context.getContextAction(getAction()).getKeyBindings(defaultSetID);
        }

        // GLOBAL must always supply the ActionData object
        if (context.equals(Context.GLOBAL)) {
            // Only GLOBAL contributes the ActionData's own bindings. For example, following GLOBAL
            // with action binding X and local binding Y gives [X, Y], while following NONE gives
            // only [Y].
            result.addAll(getAction().getBindings(defaultSetID));
        }

        // local bindings always supersede the parent
        result.addAll(getNonGlobalKeyBindings(defaultSetID));

        return Collections.unmodifiableList(result);
    }

    /**
     * Returns the Context that this context follows when looking for KeyStroke bindings that aren't specified here.
     * 
     * @param defaultSetID
     *            specifies the Context ID that will be used to resolve actions
     * @return the Context that this context follows when looking for KeyStroke bindings that aren't specified here
     */
    private Context privateGetFollowsContext(final DefaultKeyBindingSetID defaultSetID, boolean skipImmutableCheck) {
        assert defaultSetID != null;

        if (!skipImmutableCheck) {
            checkImmutable();
        }

        // A per-set entry wins over the unspecified one. EMPTY always has an entry, set to GLOBAL
        // by the constructor unless replaced later.
        Context result = fFollowsContexts.get(defaultSetID.getID());

        if (result == null) {
            result = fUnspecifiedFollowsContext;
        }

        return result;
    }

    /**
     * Returns the Context that this context follows when looking for KeyStroke bindings that aren't specified here.
     * 
     * @param defaultSetID
     *            specifies the Context ID that will be used to resolve actions
     * @return the Context that this context follows when looking for KeyStroke bindings that aren't specified here
     */
    Context getFollowsContext(final DefaultKeyBindingSetID defaultSetID) throws IllegalStateException {
        return privateGetFollowsContext(defaultSetID, false);
    }

    /** {@inheritDoc} */
    public void initializationFinished() {
        fInitializationHelper.initializationFinished();
    }

    /** {@inheritDoc} */
    public void checkMutable() throws IllegalStateException {
        fInitializationHelper.checkMutable();
    }

    /** {@inheritDoc} */
    public void checkImmutable() throws IllegalStateException {
        fInitializationHelper.checkImmutable();
    }

    /**
     * Returns true iff all data for the specified ContextActionData are completely equivalent.
     * 
     * @return true iff all data for the specified ContextActionData are completely equivalent.
     */
    static boolean areCompletelyEquivalent(final ContextActionData a, final ContextActionData b) {
        a.checkImmutable();
        b.checkImmutable();

        // The unspecified followed context is compared deeply, but the map of followed contexts is
        // compared through Context.equals, which looks at IDs only.
        final boolean result = Context.areCompletelyEquivalent(a.fUnspecifiedFollowsContext, b.fUnspecifiedFollowsContext)
                && a.fUnspecifiedAdditionalBindings.equals(b.fUnspecifiedAdditionalBindings)
                && ActionData.areCompletelyEquivalent(a.fActionData, b.fActionData)
                && a.fFollowsContexts.equals(b.fFollowsContexts)
                && a.fAdditionalBindings.equals(b.fAdditionalBindings);

        return result;
    }
}
