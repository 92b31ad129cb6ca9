package com.mathworks.mwswing.binding;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.KeyStroke;

/**
 * A class which encapsulates a set of key bindings that are customized from a default set. These
 * customizations may include global and/or component-specific bindings. They may also include
 * changes to follows-global information and the prioritization of bindings within the
 * {@linkplain KeyBindingManager keybinding system}.
 * 
 * Ultimately, a CustomKeyBindingSet is not useful without the default on which it was based, or a
 * clear understanding of how it has changed from its parent. To that end, the class provides some
 * accessor methods which are package-private.
 */
public final class CustomKeyBindingSet extends KeyBindingSet {
    /**
     * Global overrides per action. An entry replaces the parent's list entirely, and an empty list
     * means the action has no global bindings at all.
     */
    private Map<ActionData, List<KeyStrokeList>> fGlobalMap = new HashMap<ActionData, List<KeyStrokeList>>();
    /**
     * Per-context overrides keyed by context, then by action id. Missing entries fall through to
     * fParent.
     */
    private Map<ContextID, Map<ActionDataID, ModifiableCustomActionInfo>> fContextEntryMap =
            new HashMap<ContextID, Map<ActionDataID, ModifiableCustomActionInfo>>();
    private final DefaultKeyBindingSet fParent;
    /**
     * null marks "no key". Passing it to addGlobalBinding creates an empty entry, which hides the
     * parent's bindings and leaves the action unbound.
     */
    private static final KeyStrokeList EMPTY_KEYBINDING = null;
    /**
     * Listeners are held weakly, so registering does not keep them alive. Cleared references are
     * pruned on fire and on remove.
     */
    private final Set<WeakReference<ChangeListener>> fListeners = new HashSet<WeakReference<ChangeListener>>();
    private boolean fEventFiringSuspended = false;
    /**
     * Records that a change happened while suspended, so resumeEventFiring can send one catch-up
     * event.
     */
    private boolean fEventFiredWhileListenersSuspended = false;

    /**
     * Initializes an empty custom keybinding set based on the given default keybinding set.
     * 
     * @param name
     *            the name of the custom keybinding set
     * @param defaultBindingSet
     *            the default keybinding set on which to base this custom keybinding set
     * @param description
     *            a brief description of the custom set
     */
    public CustomKeyBindingSet(final String name, final KeyBindingSet defaultBindingSet, final String description) {
        this(name, defaultBindingSet, description, false);
    }

    /**
     * Initializes an empty custom keybinding set based on the default set, defining if the firing
     * of events should be suspended upon construction.
     * 
     * @param name
     *            the name of the custom keybinding set
     * @param defaultBindingSet
     *            the default keybinding set on which to base this custom keybinding set
     * @param description
     *            a brief description of the custom set
     * @param eventFiringSuspended
     *            {@code true} if this constructor should suspend the firing of events; otherwise
     *            {@code false}.
     */
    public CustomKeyBindingSet(final String name, final KeyBindingSet defaultBindingSet, final String description,
            final boolean eventFiringSuspended) {
        super(name, description, eventFiringSuspended);
        // When based on another custom set, the parent is shared but lists and infos are copied,
        // so later edits to either set do not affect the other. fParent is always a
        // DefaultKeyBindingSet, which keeps parent lookups one level deep.
        if(defaultBindingSet instanceof CustomKeyBindingSet) {
            final CustomKeyBindingSet actualDefault = (CustomKeyBindingSet) defaultBindingSet;
            fParent = actualDefault.fParent;

            fGlobalMap = new HashMap<ActionData, List<KeyStrokeList>>();
            for(final Map.Entry<ActionData, List<KeyStrokeList>> entry : actualDefault.fGlobalMap.entrySet()) {
                fGlobalMap.put(entry.getKey(), new LinkedList<KeyStrokeList>(entry.getValue()));
            }

            fContextEntryMap = new HashMap<ContextID, Map<ActionDataID, ModifiableCustomActionInfo>>();
            for(final Map.Entry<ContextID, Map<ActionDataID, ModifiableCustomActionInfo>> entry : actualDefault.fContextEntryMap
                    .entrySet()) {
                final Map<ActionDataID, ModifiableCustomActionInfo> actionMap = new HashMap<ActionDataID, ModifiableCustomActionInfo>();
                for(final Map.Entry<ActionDataID, ModifiableCustomActionInfo> actionEntry : entry.getValue().entrySet()) {
                    actionMap.put(actionEntry.getKey(), actionEntry.getValue().copy());
                }
                fContextEntryMap.put(entry.getKey(), actionMap);
            }
        } else {
            // Any other KeyBindingSet type fails this cast with ClassCastException.
            assert defaultBindingSet instanceof DefaultKeyBindingSet;
            fParent = (DefaultKeyBindingSet) defaultBindingSet;
        }
    }

    /**
     * With an existing override, removes from it and drops the override once it equals the
     * parent's list again. Otherwise it copies the effective bindings and writes an override only
     * if something was removed. An empty result is stored as an empty entry, so the action stays
     * unbound rather than reverting to the parent. An event fires even when nothing was removed.
     */
    public void removeGlobalBinding(final KeyStrokeList keysToRemove, final ActionData action) {
        List<KeyStrokeList> globalBindingsList = fGlobalMap.get(action);

        if(globalBindingsList != null) {
            final boolean removedStroke =
                    KeyStrokeUtils.removeAllBindingVariations(keysToRemove, globalBindingsList);
            if(removedStroke) {
                if(globalBindingsList.equals(fParent.getActionGlobalKeyBindings(action))) {
                    fGlobalMap.remove(action);
                }
            }
        } else {
            globalBindingsList = new LinkedList<KeyStrokeList>(getActionGlobalKeyBindings(action));
            final boolean removedStroke =
                    KeyStrokeUtils.removeAllBindingVariations(keysToRemove, globalBindingsList);
            if(removedStroke) {
                if(globalBindingsList.isEmpty()) {
                    addGlobalBinding(action, EMPTY_KEYBINDING);
                } else {
                    for(final KeyStrokeList keyStrokes : globalBindingsList) {
                        addGlobalBinding(action, keyStrokes);
                    }
                }
            }
        }

        fireChangeEvent();
    }

    /**
     * Adds the given global keybinding to the existing bindings for the action. These will be
     * prioritized after the default bindings.
     * 
     * @param action
     *            the action to be bound
     * @param keys
     *            the {@link KeyStroke}s that trigger the action
     */
    public void addGlobalBindingToExistingEntries(final ActionData action, final KeyStroke... keys) {
        // The parent's bindings are copied in first, so the new keys are appended after them
        // instead of replacing them.
        populateGlobalMapWithParentEntriesIfNecessary(action);
        addGlobalBinding(action, new KeyStrokeList(keys));
    }

    /**
     * Seeds an override from the effective bindings only when none exists. An existing override is
     * left untouched.
     */
    private void populateGlobalMapWithParentEntriesIfNecessary(final ActionData action) {
        if(fGlobalMap.get(action) == null) {
            fGlobalMap.put(action, new LinkedList<KeyStrokeList>(getActionGlobalKeyBindings(action)));
        }
    }

    /**
     * Adds global keybinding information to the custom keybinding set.
     * 
     * @param action
     *            the action to bind
     * @param keys
     *            the list of keys which when pressed, will trigger the action if no other bindings
     *            with higher priority are triggered. If no key list is provided, an empty entry
     *            will be created, disabling any other bindings for the action.
     */
    public void addGlobalBindings(final ActionData action, final List<KeyStrokeList> keys) {
        // null disables the action. An empty non-null list adds nothing, creates no entry and
        // fires no event.
        if(keys != null) {
            for(final KeyStrokeList key : keys) {
                addGlobalBinding(action, key);
            }
        } else {
            addGlobalBinding(action, EMPTY_KEYBINDING);
        }
    }

    /**
     * Adds a global binding for the action to be triggered by the given {@code KeyStrokeList}. If
     * the list is null, therefore, you are explicitly indicating that the action should be disabled
     * and should not be triggered by the keyboard.
     * 
     * @param action
     *            the action to bind
     * @param key
     *            the list of keys which when pressed, will trigger the action if no other bindings
     *            with higher priority are triggered.
     */
    public void addGlobalBinding(final ActionData action, final KeyStrokeList key) {
        // The entry is created even for EMPTY_KEYBINDING; that empty entry is what disables the
        // action.
        List<KeyStrokeList> bindings = fGlobalMap.get(action);
        if(bindings == null) {
            bindings = new LinkedList<KeyStrokeList>();
            fGlobalMap.put(action, bindings);
        }

        if(key != EMPTY_KEYBINDING) {
            KeyStrokeUtils.addAllBindingVariations(key, bindings);
        }
        fireChangeEvent();
    }

    /**
     * Prioritizes the global bindings for the action as dictated by the given list. All bindings
     * will be present in the new ordering but the first N values are indicated as having greater
     * precedence.
     * 
     * @param action
     *            the action whose priorities are to be set
     * @param prioritizedBindings
     *            the ordered list of bindings to put first among the global bindings for the
     *            action. The list must be a subset of the existing bindings
     * @return {@code true} if the list was reordered; otherwise {@code false}.
     * @exception IllegalArgumentException
     *                thrown if the list is null or if any of the entries in the list were not
     *                listed as global keybindings for the action
     */
    public boolean prioritizeGlobalBindings(final ActionData action, final List<KeyStrokeList> prioritizedBindings) {
        if(prioritizedBindings == null) {
            throw new IllegalArgumentException("The list of bindings passed in cannot be null.");
        }

        // getActionGlobalKeyBindings returns the override if present, else the parent's list, so
        // the subset check uses the effective bindings.
        if(!getActionGlobalKeyBindings(action).containsAll(prioritizedBindings)) {
            throw new IllegalArgumentException("The list of bindings supplied is not a subset of the existing global "
                    + "bindings for " + action.getName());
        }

        // An unchanged order creates no override and fires no event.
        if(getActionGlobalKeyBindings(action).equals(prioritizedBindings)) {
            return false;
        }

        // The override is seeded from the parent before it is reordered in place.
        populateGlobalMapWithParentEntriesIfNecessary(action);
        final List<KeyStrokeList> globalBindings = fGlobalMap.get(action);

        return reorderBindings(globalBindings, prioritizedBindings);
    }

    /**
     * Prioritizes the non-global bindings for the action/context pair as dictated by the given list.
     * The existing bindings must be a superset of this list. Any existing bindings not mentioned in
     * the list will follow after.
     * 
     * @param context
     *            the context in which the action resides (and to which the bindings belong)
     * @param action
     *            the action whose priorities are to be set
     * @param prioritizedBindings
     *            the ordered list of bindings to put first among the non-global bindings for the
     *            action/context. The list must be a subset of the existing bindings
     * @return true if the list was reordered; otherwise false.
     * @throws IllegalArgumentException
     *             if the list is null or any of the entries in the list are not reported by this
     *             keybinding set as non-global keybindings for the action/context
     */
    public boolean prioritizeCustomBindings(final Context context, final ActionData action,
            final List<KeyStrokeList> prioritizedBindings) {
        if(prioritizedBindings == null) {
            throw new IllegalArgumentException("The list of bindings passed in cannot be null.");
        }

        if(!getNonGlobalKeyBindings(context, action).containsAll(prioritizedBindings)) {
            throw new IllegalArgumentException("The list of bindings supplied is not a subset of the "
                    + "existing non-global  bindings for action '" + action.getName() + "' and context '"
                    + context.getName() + "'.");
        }

        final boolean wasReordered;

        final Map<ActionDataID, ModifiableCustomActionInfo> contextEntryMap = getContextInfo(context);
        // An existing override is reordered in place.
        if(contextEntryMap.get(action) != null) {
            final List<KeyStrokeList> keysToReorder = contextEntryMap.get(action).fLocalBindings;
            wasReordered = reorderBindings(keysToReorder, prioritizedBindings);
        } else {
            // Otherwise a copy of the parent's bindings is reordered. It is stored as an override,
            // with the current follows-global state, only if the order actually changed.
            final LinkedList<KeyStrokeList> parentBindings = new LinkedList<KeyStrokeList>(fParent
                    .getNonGlobalKeyBindings(context, action));
            wasReordered = reorderBindings(parentBindings, prioritizedBindings);
            if(wasReordered) {
                final boolean followsGlobal =
                        getFollowsContext(context, action).equals(Context.GLOBAL);
                setCustomKeyBindings(context, action, followsGlobal, parentBindings);
                fireChangeEvent();
            }
        }
        return wasReordered;
    }

    /**
     * Moves newBindings to the front in the given order; the rest keep their relative order.
     * Example: existing [A,B,C,D], new [C,A] gives [C,A,B,D]. existingBindings is changed in
     * place, so it must be a modifiable list owned by this set.
     */
    private boolean reorderBindings(final List<KeyStrokeList> existingBindings,
            final List<KeyStrokeList> newBindings) {
        assert (existingBindings != null) : ("There are no current bindings to prioritize");
        assert (existingBindings.containsAll(newBindings)) : ("The bindings to prioritize are not a subset "
                + "of the original bindings");
        if(existingBindings.equals(newBindings)) {
            return false;
        }
        existingBindings.removeAll(newBindings);
        final List<KeyStrokeList> lowerPriorityBindings = new ArrayList<KeyStrokeList>(existingBindings);
        existingBindings.clear();
        existingBindings.addAll(newBindings);
        existingBindings.addAll(lowerPriorityBindings);
        fireChangeEvent();
        return true;
    }

    /**
     * Drops global overrides that equal the parent's list, order included, so only real changes
     * remain. No event is fired. Removal goes through the iterator to avoid
     * ConcurrentModificationException.
     */
    public void removeGlobalParentDuplicates() {
        for(final Iterator<Map.Entry<ActionData, List<KeyStrokeList>>> mapIterator =
                fGlobalMap.entrySet().iterator(); mapIterator.hasNext();) {
            final Map.Entry<ActionData, List<KeyStrokeList>> entry = mapIterator.next();
            if(entry.getValue().equals(fParent.getActionGlobalKeyBindings(entry.getKey()))) {
                mapIterator.remove();
            }
        }
    }

    /**
     * Adds the given keybinding to trigger the given action in the given context.
     * 
     * @param ctxt
     *            the context in which the action occurs
     * @param id
     *            the action to bind
     * @param keys
     *            the {@code KeyStroke}s that will trigger the action
     */
    public void addCustomKeyBinding(final Context ctxt, final ActionDataID id, final KeyStroke... keys) {
        // Without an override, the parent's non-global bindings are copied, the key is appended if
        // missing, and the result is stored. The stored info's constructor adds binding
        // variations. With an override, the key is added and the entry is dropped if it now
        // matches the parent.
        final KeyStrokeList keyList = new KeyStrokeList(keys);
        final Map<ActionDataID, ModifiableCustomActionInfo> contextEntryMap = getContextInfo(ctxt);
        final ModifiableCustomActionInfo actionInfo = contextEntryMap.get(id);
        if(actionInfo == null) {
            final List<KeyStrokeList> bindingsCopy = new LinkedList<KeyStrokeList>(fParent.getNonGlobalKeyBindings(ctxt, id));
            if(!bindingsCopy.contains(keyList)) {
                bindingsCopy.add(keyList);
            }
            setCustomKeyBindings(ctxt, id, getFollowsContext(ctxt, id).equals(Context.GLOBAL), bindingsCopy);
        } else {
            actionInfo.addBindingAndEquivalentVariations(keyList);
            removeInfoIfNoCustom(contextEntryMap, actionInfo, ctxt, id);
        }
        fireChangeEvent();
    }

    /**
     * Removes the given keybinding from the given context.
     * 
     * @param keysToRemove
     *            the keystroke sequence to remove
     * @param ctxt
     *            the context from which to remove the keybinding
     * @param id
     *            the id of the action whose keybinding is being removed
     */
    public void removeCustomKeyBinding(final KeyStrokeList keysToRemove, final Context ctxt, final ActionDataID id) {
        // The exact keysToRemove must be present; then all of its variations are removed. If an
        // override exists but lacks the key, this throws even when the parent has it.
        final Map<ActionDataID, ModifiableCustomActionInfo> contextEntryMap = getContextInfo(ctxt);
        final ModifiableCustomActionInfo existingBindingsList = contextEntryMap.get(id);

        if(existingBindingsList != null && existingBindingsList.fLocalBindings.contains(keysToRemove)) {
            KeyStrokeUtils.removeAllBindingVariations(keysToRemove, existingBindingsList.fLocalBindings);
            removeInfoIfNoCustom(contextEntryMap, existingBindingsList, ctxt, id);
        } else if(existingBindingsList == null
                && fParent.getNonGlobalKeyBindings(ctxt, id).contains(keysToRemove)) {
            final LinkedList<KeyStrokeList> parentList = new LinkedList<KeyStrokeList>(fParent
                    .getNonGlobalKeyBindings(ctxt, id));
            KeyStrokeUtils.removeAllBindingVariations(keysToRemove, parentList);
            setCustomKeyBindings(ctxt, id, getFollowsContext(ctxt, id).equals(Context.GLOBAL), parentList);
        } else {
            throw new IllegalStateException("Incorrect binding asked to be removed.\nRequested action was " + id.getID()
                    + ". Requested context was " + ctxt.getName() + ".\n" + "Requested binding to remove: "
                    + KeyStrokeUtils.translateKeyStrokesToAscii(keysToRemove));
        }
        fireChangeEvent();
    }

    /**
     * Creates the per-context map on demand, so calling it leaves an empty map behind. Read-only
     * paths use fContextEntryMap directly instead.
     */
    private Map<ActionDataID, ModifiableCustomActionInfo> getContextInfo(final ContextID ctxt) {
        Map<ActionDataID, ModifiableCustomActionInfo> contextEntryMap = fContextEntryMap.get(ctxt);
        if(contextEntryMap == null) {
            contextEntryMap = new HashMap<ActionDataID, ModifiableCustomActionInfo>();
            fContextEntryMap.put(ctxt, contextEntryMap);
        }
        return contextEntryMap;
    }

    /**
     * Sets the custom keybindings within the context information for the action.
     * 
     * @param context
     *            the context to modify
     * @param actionID
     *            the ID of the action to modify
     * @param isFollowingGlobal
     *            true if this set of keybindings should follow the global keybindings in this set
     *            for the action; otherwise false.
     * @param keys
     *            the keybinding for the action in this context
     */
    public void setCustomKeyBindings(final ContextID context, final ActionDataID actionID,
            final boolean isFollowingGlobal, final List<KeyStrokeList> keys) {
        // Replaces any existing entry and fires no event; callers do. The keys are copied with
        // variations. A null list leaves the inherited empty list.
        final Map<ActionDataID, ModifiableCustomActionInfo> contextEntryMap = getContextInfo(context);
        contextEntryMap.put(actionID, new ModifiableCustomActionInfo(isFollowingGlobal, keys));
    }

    /**
     * Changes whether the custom context data for the given action in the given context follows the
     * global bindings or not.
     * 
     * @param context
     *            the context in which the information exists
     * @param id
     *            the action being referenced
     * @param followsGlobal
     *            true if the action should follow the global bindings in this context
     */
    public void changeFollowsGlobal(final Context context, final ActionDataID id, final boolean followsGlobal) {
        // Without an override, one is created only if the requested flag differs from the current
        // state, seeded with the parent's bindings. With an override, the flag is set and the
        // entry is dropped if it now matches the parent.
        final Map<ActionDataID, ModifiableCustomActionInfo> contextEntryMap = getContextInfo(context);
        final ModifiableCustomActionInfo actionInfo = contextEntryMap.get(id);
        if(actionInfo == null && followsGlobalContext(context, id) != followsGlobal) {
            final List<KeyStrokeList> parentBindings = fParent.getNonGlobalKeyBindings(context, id);
            final ModifiableCustomActionInfo newActionInfo = new ModifiableCustomActionInfo(followsGlobal, parentBindings);
            contextEntryMap.put(id, newActionInfo);
        } else if(actionInfo != null) {
            actionInfo.setFollowsGlobal(followsGlobal);
            removeInfoIfNoCustom(contextEntryMap, actionInfo, context, id);
        }
        fireChangeEvent();
    }

    private void removeInfoIfNoCustom(final Map<ActionDataID, ModifiableCustomActionInfo> contextEntryMap, final ModifiableCustomActionInfo actionInfo, final Context ctxt, final ActionDataID id) {
        if(actionInfo.hasNoCustomInfo(ctxt, id, fParent)) {
            contextEntryMap.remove(id);
        }
    }

    /**
     * Retrieves a {@code List} of the global {@linkplain KeyStroke}s for the given action, taken
     * from this set if customized here, otherwise from the parent set.
     * 
     * @param action
     *            the action of the keybinding
     */
    @Override
    public List<KeyStrokeList> getActionGlobalKeyBindings(final ActionData action) {
        // The unmodifiable view reflects later edits to the override.
        final List<KeyStrokeList> bindings = fGlobalMap.get(action);
        return (bindings != null) ? Collections.unmodifiableList(bindings) : fParent.getActionGlobalKeyBindings(action);
    }

    /**
     * Retrieves a {@code List} of the global {@linkplain KeyStroke}s for the given action with the
     * given context. If this action follows the global context, the global keybindings for the
     * action are returned; if it follows another component context, the bindings are taken from
     * that context.
     * 
     * @param context
     *            the context in which the keybinding occurs
     * @param action
     *            the action for which the keybindings were set
     * @return a {@code List} of the global {@linkplain KeyStroke}s for the given context
     */
    @Override
    public List<KeyStrokeList> getGlobalKeyBindings(final Context context, final ActionData action) {
        // An override decides alone: it yields the action's global bindings if it follows global,
        // otherwise none. Without one, the parent's follows data is used, and a followed component
        // context is resolved recursively through this set.
        final ModifiableCustomActionInfo info = getModifiableCustomActionInfo(context, action);
        if(info != null) {
            return (info.fFollowsGlobal) ? getActionGlobalKeyBindings(action) : Collections
                    .<KeyStrokeList> unmodifiableList(Collections.<KeyStrokeList> emptyList());
        }

        final List<KeyStrokeList> globalBindings = new LinkedList<KeyStrokeList>();
        final ContextActionData contextActionData = context.getContextAction(action);
        final Context currentContext = contextActionData.getFollowsContext(fParent);
        if(currentContext == Context.GLOBAL) {
            globalBindings.addAll(getActionGlobalKeyBindings(action));
        } else if(contextActionData.getFollowsComponentContext(fParent)) {
            globalBindings.addAll(getGlobalKeyBindings(currentContext, action));
        }

        return Collections.unmodifiableList(globalBindings);
    }

    @Override
    public List<KeyStrokeList> getNonGlobalKeyBindings(final Context ctxt, final ActionDataID id) {
        // Override bindings are returned as a copy. Following a component context recurses through
        // this set, so overrides in that context apply.
        final ModifiableCustomActionInfo info = getModifiableCustomActionInfo(ctxt, id);
        if(info != null) {
            final List<KeyStrokeList> nonGlobalBindings = new LinkedList<KeyStrokeList>();
            nonGlobalBindings.addAll(info.fLocalBindings);
            return Collections.unmodifiableList(nonGlobalBindings);
        }

        final ContextActionData contextActionData = ctxt.getContextAction(id);
        final Context currentContext = contextActionData.getFollowsContext(fParent);

        if(contextActionData.getFollowsComponentContext(fParent)) {
            final List<KeyStrokeList> nonGlobalBindings = new LinkedList<KeyStrokeList>();
            nonGlobalBindings.addAll(getNonGlobalKeyBindings(currentContext, id));
            return Collections.unmodifiableList(nonGlobalBindings);
        }

        return fParent.getNonGlobalKeyBindings(ctxt, id);
    }

    private ModifiableCustomActionInfo getModifiableCustomActionInfo(final Context ctxt, final ActionDataID id) {
        final Map<ActionDataID, ModifiableCustomActionInfo> actionMap = fContextEntryMap.get(ctxt);
        return (actionMap == null) ? null : actionMap.get(id);
    }

    @Override
    public boolean getFollowsComponentContext(final Context ctxt, final ActionDataID id) {
        return getFollowsContext(ctxt, id).supportsActions();
    }

    @Override
    public Context getFollowsContext(final Context ctxt, final ActionDataID id) {
        final Map<ActionDataID, ModifiableCustomActionInfo> actionMap = fContextEntryMap.get(ctxt);
        if(actionMap == null) {
            return fParent.getFollowsContext(ctxt, id);
        }

        final ModifiableCustomActionInfo info = actionMap.get(id);
        if(info != null) {
            // An override only records global or not, so it never follows a component context;
            // otherwise it yields NONE.
            return (info.fFollowsGlobal) ? Context.GLOBAL : Context.NONE;
        }

        return fParent.getFollowsContext(ctxt, id);
    }

    /**
     * Against a non-custom set, the result is equal only if that set is our parent and no
     * overrides remain; empty context maps are ignored. Against a custom set, infos are compared
     * field by field, since CustomActionInfo defines no equals. Here empty context maps do count.
     */
    public boolean isInfoEqual(final KeyBindingSet kbs) {
        if(!(kbs instanceof CustomKeyBindingSet)) {
            if(!fParent.equals(kbs)) {
                return false;
            }
            if(!fGlobalMap.isEmpty()) {
                return false;
            }
            for(final Map<ActionDataID, ModifiableCustomActionInfo> contextMap : fContextEntryMap.values()) {
                if(!contextMap.isEmpty()) {
                    return false;
                }
            }
            return true;
        }

        final CustomKeyBindingSet casted = (CustomKeyBindingSet) kbs;
        if(!casted.fParent.equals(fParent)) {
            return false;
        }
        if(!casted.fGlobalMap.equals(fGlobalMap)) {
            return false;
        }

        if(!casted.fContextEntryMap.keySet().equals(fContextEntryMap.keySet())) {
            return false;
        }
        for(final ContextID context : fContextEntryMap.keySet()) {
            final Map<ActionDataID, ModifiableCustomActionInfo> castedMap = casted.fContextEntryMap.get(context);
            final Map<ActionDataID, ModifiableCustomActionInfo> ctxtMap = fContextEntryMap.get(context);

            if(!castedMap.keySet().equals(ctxtMap.keySet())) {
                return false;
            }

            for(final ActionDataID action : ctxtMap.keySet()) {
                final ModifiableCustomActionInfo castedInfo = castedMap.get(action);
                final ModifiableCustomActionInfo ogInfo = ctxtMap.get(action);
                if(castedInfo.fFollowsGlobal != ogInfo.fFollowsGlobal) {
                    return false;
                }
                if(!castedInfo.fLocalBindings.equals(ogInfo.fLocalBindings)) {
                    return false;
                }
            }
        }
        return true;
    }

    public DefaultKeyBindingSet getParent() {
        return fParent;
    }

    Map<ActionData, List<KeyStrokeList>> getGlobalMap() {
        return Collections.unmodifiableMap(fGlobalMap);
    }

    /**
     * Returns a deep copy, so package callers cannot change this set's state through it.
     */
    Map<ContextID, Map<ActionDataID, CustomActionInfo>> getContextMap() {
        final Map<ContextID, Map<ActionDataID, CustomActionInfo>> copy =
                new HashMap<ContextID, Map<ActionDataID, CustomActionInfo>>();
        for(final ContextID ctxt : fContextEntryMap.keySet()) {
            final Map<ActionDataID, ModifiableCustomActionInfo> actionMapOG = fContextEntryMap.get(ctxt);
            final Map<ActionDataID, CustomActionInfo> actionMapCopy = new HashMap<ActionDataID, CustomActionInfo>();
            for(final ActionDataID action : actionMapOG.keySet()) {
                actionMapCopy.put(action, actionMapOG.get(action).copy());
            }
            copy.put(ctxt, actionMapCopy);
        }
        return Collections.unmodifiableMap(copy);
    }

    /**
     * Mutable info, changed only inside this class. A null list keeps the inherited empty list.
     */
    private static class ModifiableCustomActionInfo extends CustomActionInfo {
        private ModifiableCustomActionInfo(final boolean followsGlobal, final List<KeyStrokeList> keysList) {
            fFollowsGlobal = followsGlobal;
            if(keysList != null) {
                fLocalBindings = new LinkedList<KeyStrokeList>();
                for(final KeyStrokeList keys : keysList) {
                    addBindingAndEquivalentVariations(keys);
                }
            }
        }

        /**
         * Both the copy and the source hold their own lists afterwards.
         */
        private ModifiableCustomActionInfo copy() {
            return new ModifiableCustomActionInfo(isFollowingGlobal(), new LinkedList<KeyStrokeList>(fLocalBindings));
        }

        private void setFollowsGlobal(final boolean followsGlobal) {
            fFollowsGlobal = followsGlobal;
        }

        private void addBindingAndEquivalentVariations(final KeyStrokeList binding) {
            KeyStrokeUtils.addAllBindingVariations(binding, fLocalBindings);
        }
    }

    /**
     * An observer on a {@link CustomKeyBindingSet}. Only interested in the fact (not the mechanism)
     * that something within the {@code CustomKeyBindingSet} has changed.
     * 
     */
    public interface ChangeListener {
        /**
         * Callback for when changes occur within the set.
         * 
         */
        public void setChanged();
    }

    /**
     * A listener referenced only here may be collected and stop receiving events, so callers must
     * keep their own reference. Adding the same listener twice makes two entries, because
     * WeakReference compares by identity.
     */
    public void addChangeListener(final ChangeListener listener) {
        fListeners.add(new WeakReference<ChangeListener>(listener));
    }

    public void removeChangeListener(final ChangeListener listener) {
        // Removes every entry for this listener and also prunes cleared references.
        for (final Iterator<WeakReference<ChangeListener>> iterator = fListeners.iterator(); iterator.hasNext();) {
            final ChangeListener storedListener = iterator.next().get();
            if (storedListener == null || storedListener == listener) {
                iterator.remove();
            }
        }
    }

    /**
     * Events only signal that something changed. They are delivered synchronously on the calling
     * thread.
     */
    private void fireChangeEvent() {
        if(!fEventFiringSuspended) {
            for(final Iterator<WeakReference<ChangeListener>> iterator = fListeners.iterator(); iterator.hasNext();) {
                ChangeListener storedListener = iterator.next().get();
                if(storedListener == null) {
                    iterator.remove();
                } else {
                    storedListener.setChanged();
                }
            }
        } else {
            fEventFiredWhileListenersSuspended = true;
        }
    }

    public void suspendEventFiring() {
        fEventFiringSuspended = true;
    }

    /**
     * However many changes were suppressed, at most one event is sent.
     */
    public void resumeEventFiring() {
        fEventFiringSuspended = false;
        if(fEventFiredWhileListenersSuspended) {
            fireChangeEvent();
            fEventFiredWhileListenersSuspended = false;
        }
    }
}
