package com.mathworks.mwswing.binding;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Contexts represent a location inside a Window that a KeyBinding works. For example, the code view portion of the editor would be
 * represented with one Context.
 * 
 * <p>
 * Make sure to keep the hashcode of the context in sync with <code>equals()</code>. A Context is assumed to track the ID of the Context
 * and nothing else.
 * </p>
 */
public final class Context extends AbstractNamedUniqueID implements ContextID, Comparable<Context> {
    /** Catch-all context that is supported by all other known Contexts. */
    public static final Context GLOBAL;

    /** Invalid context. */
    public static final Context NONE;

    /**
     * Contains the ContextActionData objects that describe bindings and semantics for all Actions that should be active when this
     * Context is receiving focus.
     */
    private Collection<ContextActionData> fSupportedActions = Collections.emptyList();

    /**
     * Holds true if the current context supports actions.
     */
    private final boolean fSupportsActions;

    static {
        // GLOBAL and NONE do not support actions. Every action query on them throws
        // UnsupportedOperationException.
        GLOBAL = new Context("Global", "Global", false);
        NONE = new Context("None", "None", false);
    }

    /**
     * Constructor for contexts that support actions. Package private.
     * 
     * @param id
     *            unique ID for the context
     * @param name
     *            the (potentially non-unique) name associated with the context
     * @param supportedActions
     *            cannot be null; all Actions must be instances of ContextActionData
     */
    Context(final String id, final String name, final Collection<ContextActionData> supportedActions) {
        // Contexts built through this constructor always support actions, even when the collection
        // is empty.
        this(id, name, true, supportedActions);
    }

    /**
     * Constructs a context with no supported actions.
     * 
     * @param id
     *            the unique ID associated with the context
     * @param name
     *            the (potentially non-unique) name associated with the context
     */
    private Context(final String id, final String name) {
        // This goes through the action-supporting constructor. The context therefore supports
        // actions but has none, so isSupportedAction returns false instead of throwing.
        this(id, name, Collections.<ContextActionData> emptyList());
    }

    /**
     * Constructor used by {@link Context#GLOBAL}, {@link Context#NONE} only.
     * 
     * @param id
     *            the unique ID associated with the context
     * @param name
     *            the (potentially non-unique) name associated with the context
     * @param supportsActions
     *            true if this context supports certain actions.
     */
    private Context(final String id, final String name, final boolean supportsActions) {
        // Passes false for supportsActions. This is only valid with an empty collection, as the
        // assertion in the base constructor enforces.
        this(id, name, supportsActions, Collections.<ContextActionData> emptyList());
    }

    /**
     * Base constructor used by the other constructors.
     * 
     * @param id
     *            the unique ID associated with the context
     * @param name
     *            the (potentially non-unique) name associated with the context
     * @param supportsActions
     *            true, iff the context supports connection with Actions
     * @param supportedActions
     *            a non-null Collection of ContextActionData objects that describe all actionable items that this Context supports
     */
    private Context(final String id, final String name, final boolean supportsActions, //
            final Collection<ContextActionData> supportedActions) {
        super(id, name);
        fSupportsActions = supportsActions;
        assert supportedActions != null : "List of supported actions must be non-null (can be empty though).";
        // A context that does not support actions must carry no actions.
        assert fSupportsActions || supportedActions.isEmpty();
        // create a new list to make sure that nothing can ever modify this list
        fSupportedActions = new LinkedList<ContextActionData>(supportedActions);
    }

    /**
     * Returns whether this Context supports a particular action.
     * 
     * @param id
     *            the ID of an ActionData
     * @return true iff this Context supports the action
     * @throws UnsupportedOperationException
     *             if this context doesn't support actions
     */
    public boolean isSupportedAction(final ActionDataID id) throws UnsupportedOperationException {
        // This is a linear scan of the supported actions. It throws rather than returning false
        // when the context does not support actions.
        return (privateGetContextAction(id) != null);
    }

    /**
     * Helper method.
     * 
     * @return null iff this Context doesn't support a particular Action otherwise returns the associated <code>ContextActionData</code>.
     * @throws UnsupportedOperationException
     *             if this context doesn't support actions
     */
    private ContextActionData privateGetContextAction(final ActionDataID id) {
        checkSupportedOp();

        ContextActionData result = null;

        for (final ContextActionData currData : fSupportedActions) {
            // Matches by ID string, so any ActionDataID with the same ID finds the entry. The
            // first match wins if IDs repeat.
            if (currData.getAction().getID().equals(id.getID())) {
                result = currData;
                break;
            }
        }

        return result;
    }

    /**
     * Returns the list of supported actions. The returned list is unmodifiable.
     * 
     * @return the list of supported actions.
     */
    public Collection<ContextActionData> getSupportedActions() {
        return Collections.unmodifiableCollection(fSupportedActions);
    }

    /**
     * Returns the ContextActionData equivalent of the input ActionData that is associated with this Context.
     * 
     * @param id
     *            the ID of an ActionData that will be looked up
     * @throws IllegalStateException
     *             if this context doesn't specify an ContextActionData for the requested ActionDataID
     * @throws UnsupportedOperationException
     *             if this context doesn't support actions
     */
    public ContextActionData getContextAction(final ActionDataID id) throws UnsupportedOperationException, IllegalStateException {
        final ContextActionData result = privateGetContextAction(id);
        if (result == null) {
            // The message uses the inherited toString, which shows the ID and name.
            throw new IllegalStateException("Context '" + this + "' does not support ActionData '" + id + "'.");
        }

        return result;
    }

    /**
     * Get the key bindings that are associated with <code>action</code> when this component is also used with the specified default key
     * binding ID.
     * 
     * @param action
     *            contains unique ID that is used to look up keybindings
     * @param defaultKeyBindID
     *            an ID used to specify which keymap to use when finding <code>action</code>
     * @return the keybindings associated with Action for the given default Keymap
     * @throws UnsupportedOperationException
     *             if this context doesn't support actions
     * @throws IllegalStateException
     *             if <code>action</code> is not directly associated with this Context
     */
    public List<KeyStrokeList> getKeyBindings(final ActionDataID action, final DefaultKeyBindingSetID defaultKeyBindID)
            throws UnsupportedOperationException, IllegalStateException {
        // Checked first, so a context without action support reports UnsupportedOperationException
        // before any missing-action IllegalStateException.
        checkSupportedOp();
        // The ContextActionData must be frozen, otherwise it throws IllegalStateException.
        return getContextAction(action).getKeyBindings(defaultKeyBindID);
    }

    /**
     * Helper method.
     * 
     * @throws UnsupportedOperationException
     *             if this context doesn't support actions
     */
    private void checkSupportedOp() throws UnsupportedOperationException {
        if (!supportsActions()) {
            throw new UnsupportedOperationException("Operation not supported for context " + this);
        }
    }

    /**
     * Returns true iff this component can associate actions with its keybindings.
     * 
     * @return true iff this component can associate actions with its keybindings
     */
    public boolean supportsActions() {
        return fSupportsActions;
    }

    @Override
    public boolean equals(final Object obj) {
        boolean ans = false;

        // Equality uses the ID only; the name and actions are ignored. hashCode must stay in step
        // with this.
        if (!(obj instanceof Context)) {
            ans = false;
        } else {
            ans = ((Context) obj).getID().equals(getID());
        }

        return ans;
    }

    @Override
    public int hashCode() {
        // For example, 629 plus the ID's hash, the same scheme ActionData uses.
        int result = 17;
        result = (result * 37) + getID().hashCode();
        return result;

    }

    /**
     * Returns true iff all data for the specified Contexts are completely equivalent. ContextActionData (i.e. SupportedActions) and ID
     * used in equivalency tests.
     * 
     * @return true iff all data for the specified Contexts are completely equivalent
     */
    static boolean areCompletelyEquivalent(final Context a, final Context b) {
        // Deep comparison: ID, name, action support and, pairwise in iteration order, each
        // ContextActionData.
        boolean ans = a.getID().equals(b.getID()) && a.getName().equals(b.getName())
                && a.supportsActions() == b.supportsActions() && a.fSupportedActions.size() == b.fSupportedActions.size();

        if (ans && (a.fSupportedActions.size() == b.fSupportedActions.size())) {
            final Iterator<ContextActionData> fields = a.fSupportedActions.iterator();
            final Iterator<ContextActionData> others = b.fSupportedActions.iterator();

            // Stops at the first pair that is not equivalent. Comparing followed contexts recurses
            // back into Context.
            while (fields.hasNext() && ans) {
                ans = ContextActionData.areCompletelyEquivalent(fields.next(), others.next());
            }
        }

        return ans;
    }

    /** {@inheritDoc} */
    @Override
    public int compareTo(final Context obj) {
        // Ordering is by name while equals is by ID. Two contexts that share a name compare as 0
        // even when they are not equal, so a sorted set would keep only one of them.
        return getName().compareTo(obj.getName());
    }
}
