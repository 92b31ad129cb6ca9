package com.mathworks.mwswing.binding;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * <ol>
 * <li><strong> Context: </strong> This set of key bindings applies to all components in a given context; that context
 * may or may not inherit from another context, which gives an implicit hierarchy.</li>
 * <li><strong> Bindings: </strong> KeyStrokes to ActionDatas. See clarifications below regarding global versus 
 * non-global bindings.</li>
 *
 * </ol>
 *
 * Clarifications: A GLOBAL binding is defined as any KeyStroke / ActionData pair that appears in a KeyBindingSet
 * in the hierarchy for which {@link #getFollowsComponentContext(Context, ActionDataID)} returns
 * <tt>false</tt>.
 */
public abstract class KeyBindingSet extends AbstractNamedUniqueID {
    /**
     * True if this set has been modified from the default.
     **/
    private final boolean fIsModifiedDefault;

    /**
     * Sets created through this constructor are never marked as modified from the default.
     */
    protected KeyBindingSet(String pName, String pID) {
        this(pName, pID, false);
    }

    /**
     * The modified-default flag is fixed at construction and cannot change afterwards.
     */
    protected KeyBindingSet(String pName, String pID, boolean isModifiedDefault) {
        super(pName, pID);
        fIsModifiedDefault = isModifiedDefault;
    }

    public boolean isModifiedDefault() {
        return fIsModifiedDefault;
    }

    /**
     * GLOBAL. Returns all global (non-context specific) key bindings for a given data, without respect to other
     * layers in this hierarchy.
     *
     * @param pActionData ActionData instance being asked after
     * @return set of "global" key/strokes.
     */
    public abstract List<KeyStrokeList> getActionGlobalKeyBindings(ActionData pActionData);

    /**
     * This is a merged list of the global and non-global bindings for a given component. 
     *
     * @param pContext context being checked for bindings
     * @param pActionDataID ActionData for lookup
     * @return merged, unmodifiable key bindings. Will not be null.
     */
    public final List<KeyStrokeList> getKeyBindings(Context pContext,
                                                    ActionData pActionDataID) {
        // Global bindings come first, then non-global ones. Each call builds a fresh list, and
        // callers receive only an unmodifiable view of it.
        List<KeyStrokeList> allBindings = new LinkedList<KeyStrokeList>();
        // addAll throws on null, so implementations of both abstract getters must return a list,
        // even if it is empty.
        allBindings.addAll(getGlobalKeyBindings(pContext, pActionDataID));
        // The ActionData argument is passed where an ActionDataID is expected, so ActionData must
        // be assignable to ActionDataID.
        allBindings.addAll(getNonGlobalKeyBindings(pContext, pActionDataID));
        return Collections.unmodifiableList(allBindings);
    }

    /**
     * NON-Global. Returns the KeyStroke sets to a given ActionData, for a Component existing in a
     * particular Context.
     *
     * @param pContext context being checked for bindings
     * @param pActionDataID ActionDataID for lookup
     * @return list of key strokes
     */
    public abstract List<KeyStrokeList> getNonGlobalKeyBindings(Context pContext, ActionDataID pActionDataID);

    /**
     * GLOBAL.  Returns the KeyStroke sets at a given level in the hierarchy.
     *
     * @param pContext context being checked for bindings
     * @param pActionData Action data for lookup
     * @return bindings within this "level".
     */
    public abstract List<KeyStrokeList> getGlobalKeyBindings(Context pContext, ActionData pActionData);

    /**
     * Which Context do key bindings at this level of the hierarchy "follow" for this ActionDataID.<br><br>
     *
     * IE, for KeyBindings used by a Component in Context A, what Context does this KeyBindingSet fall back to
     * if those bindings are not found in Context A?
     *
     * @param pContext context being checked for bindings
     * @param pActionDataID ActionDataID for lookup
     * @return follow context, may be the same as pContext.
     */
    public abstract Context getFollowsContext(Context pContext, ActionDataID pActionDataID);

    /**
     * True if the context followed for this ActionDataID is the global context.
     *
     * @param pContext context being checked for a global context reference
     * @param pActionDataID ActionDataID for lookup
     * @return whether the follow context is {@link Context#GLOBAL}.
     */
    public final boolean followsGlobalContext(Context pContext, ActionDataID pActionDataID) {
        // Calling equals on Context.GLOBAL makes a null follow context yield false rather than
        // throwing.
        return Context.GLOBAL.equals(getFollowsContext(pContext, pActionDataID));
    }

    /**
     * True if key bindings for this action only apply to components of the given context.
     *
     * @param pContext context being checked
     * @param pActionDataID ActionDataID for lookup
     * @return whether the bindings follow the component context.
     */
    public abstract boolean getFollowsComponentContext(Context pContext, ActionDataID pActionDataID);
}
