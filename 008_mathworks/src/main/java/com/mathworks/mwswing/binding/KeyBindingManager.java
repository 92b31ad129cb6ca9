package com.mathworks.mwswing.binding;

import com.mathworks.mwswing.ExtendedAction;
import com.mathworks.mwswing.ExtendedInputMap;
import com.mathworks.mwswing.MInputMap;
import com.mathworks.util.Log;
import com.mathworks.util.PlatformInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;

/**
 * This class is used to register supported actions and contexts
 * in both the MATLAB Desktop, as well as each JVM component. Current KeyBinding Set
 * is also updated via the current KeyBinding Manager. Listeners can be added
 * and removed to receive notification if KeyBindings change for any action/context
 * combination.
 */
public final class KeyBindingManager implements KeyBindingManagerRegistry {
    
    private final Map<String, ActionData> fActionMap = new HashMap<String, ActionData>();
    private final Map<String, Context> fContextMap = new HashMap<String, Context>();
    private final Map<String, CustomKeyBindingSet> fCustomKeyBindingSetMap = new HashMap<String, CustomKeyBindingSet>();
    private Collection<DefaultKeyBindingSet> fDefaultSetsForPlatform = DefaultKeyBindingSet.getDefaultKeyBindingSets();

    private KeyBindingSet fCurrentSet;

    private final Map<String, ContextReader> fContextReaderMap = new HashMap<String, ContextReader>();
    private final Map<ContextActionData, Collection<WeakReference<KeyBindingManagerListener>>> fListeners = new HashMap<ContextActionData, Collection<WeakReference<KeyBindingManagerListener>>>();
        // Number of times we have called addListener. Used for garbage collecting/expunging weak references from fListeners,
        // every 1000 times.
    private int fNumberOfAddListenerCalls = 0;
    
    public static DefaultKeyBindingSet getDefaultSetForPlatform() {
        // Mac is tested before Windows. Every other platform gets EMACS.
        return PlatformInfo.isMacintosh() ? DefaultKeyBindingSet.MAC : 
                PlatformInfo.isWindows() ? DefaultKeyBindingSet.WINDOWS : DefaultKeyBindingSet.EMACS;
    }
    
    {
        // This runs before any constructor body, so a manager always starts with a current set.
        fCurrentSet = getDefaultSetForPlatform();
    }
    
    /**
     * Parses the given <pre>InputStream</pre> as a list of actions in an xml file
     * that is desired to be registered with the KeyBindingManager so that the set
     * of supported actions may be editable in the Keyboard customization UI. These
     * actions will then be added to the set of all supported actions in all non null
     * contexts.
     * @param in
     * @throws ReadWriteException
     */
    public void parseAndRegisterActions(final InputStream in) throws ReadWriteException {
        final ActionDataReader reader = new ActionDataReader(in, this);
        // A duplicate action throws partway through, and the actions added before it stay
        // registered.
        for (final ActionData data : reader.getActions()) {
            addAction(data);
        }
    }

    /**
     * Parses the given <pre>InputStream</pre> as an xml file specifying the list of
     * supported actions for that context. Also includes the list of contexts that override
     * that context. It is also necessary to run parseAndRegisterActions prior to parsing
     * the context so that it knows the superset of actions that it may register.
     * @param in
     * @throws ReadWriteException
     */
    public synchronized void parseAndRegisterContexts(final InputStream in) throws ReadWriteException {
        final ContextReader reader = new ContextReader(in, this);
        final Context context = reader.getContext();
        addContext(context);
        // The reader is kept per context for getActionsWithTag. If addContext throws on a
        // duplicate ID, the reader is not stored.
        fContextReaderMap.put(context.getID(), reader);
    }
    
    /**
     * Parses the given <pre>InputStream</pre> to load a custom KeyBinding Set.
     * @param id 
     * @param name
     * @param in
     * @throws ReadWriteException
     */
    public void parseAndRegisterCustomKeyBindingSet(final String id, final String name, final InputStream in) throws ReadWriteException {
        addCustomKeyBindingSet(new CustomKeyBindingSetReader(name, id, in, this).getKeyBindingSet());
    }

    public void parseAndRegisterCustomKeyBindingSet(final File file) throws ReadWriteException, FileNotFoundException {
        addCustomKeyBindingSet(CustomKeyBindingSetUtils.readFromFile(file, this));
    }

    public void parseAndRegisterModifiedDefaultSet(final File file) throws ReadWriteException, FileNotFoundException {
        final CustomKeyBindingSet keyBindingSet = CustomKeyBindingSetUtils.readFromFile(file, this);
        // This is checked only when assertions are enabled.
        assert keyBindingSet.isModifiedDefault() : "Modified default set does not have modified flag set to true: " + file.getAbsolutePath();
        addCustomKeyBindingSet(keyBindingSet);
    }

    public void setDefaultKeyBindingSetsForPlatform(final Collection<DefaultKeyBindingSet> defaultSets) {
        assert getDefaultKeyBindingSets().containsAll(defaultSets) : "The default sets specified must be a subset of all available default sets";
        // This is a read-only view over the caller's collection, not a copy.
        fDefaultSetsForPlatform = Collections.unmodifiableCollection(defaultSets);
    }

    /**
     * Registers the given custom KeyBinding Set with the KeyBindingManager globally.
     * @param keyBindingSet
     */
    public synchronized void addCustomKeyBindingSet(final CustomKeyBindingSet keyBindingSet) {
        // A duplicate ID throws IllegalStateException and keeps the set already registered.
        if (fCustomKeyBindingSetMap.containsKey(keyBindingSet.getID())) {
            throwError("Custom key set " + keyBindingSet + " is already registered.");
        }
        fCustomKeyBindingSetMap.put(keyBindingSet.getID(), keyBindingSet);
    }

    public synchronized void removeCustomKeyBindingSet(final String id) {
        fCustomKeyBindingSetMap.remove(id);
    }

    public synchronized void updateCustomKeyBindingSet(final CustomKeyBindingSet keyBindingSet) {
        final String id = keyBindingSet.getID();
        if (!containsCustomKeyBindingSet(id)) {
            throw new IllegalArgumentException("There is no currently registered set with ID " + id);
        }
        // The replaced instance is captured before removal, so the code can tell whether it was
        // the current set. Removal must come before the add, because the add throws on a duplicate
        // ID.
        final KeyBindingSet currentKeyBindingSet = getKeyBindingSet(id);
        removeCustomKeyBindingSet(id);
        addCustomKeyBindingSet(keyBindingSet);
        if (getCurrentKeyBindingSet() == currentKeyBindingSet) {
            // Switching to the new instance makes setCurrentKeyBindingSet compare the old and new
            // bindings and notify the listeners.
            setCurrentKeyBindingSet(id);
        }
    }

    public synchronized boolean containsCustomKeyBindingSet(final String id) {
        return fCustomKeyBindingSetMap.containsKey(id);
    }

    public synchronized void addAction(final ActionData actionData) {
        if (fActionMap.containsKey(actionData.getID())) {
            throwError("ActionData " + actionData + " is already registered.");
        }
        fActionMap.put(actionData.getID(), actionData);
    }
    
    public synchronized void addContext(final Context context) {
        if (fContextMap.containsKey(context.getID())) {
            throwError("Context " + context + " is already registered.");
        }
        fContextMap.put(context.getID(), context);
    }
    
    @Override
    public synchronized Context getContext(final String id) {
        // GLOBAL and NONE are resolved here and are never looked up in fContextMap. A null id
        // throws NullPointerException.
        if (id.equals(Context.GLOBAL.getID())) {
            return Context.GLOBAL;
        }
        if (id.equals(Context.NONE.getID())) {
            return Context.NONE;
        }
        final Context context = fContextMap.get(id);
        if (context == null) {
            throwError("Context " + id + " is not a supported Context.");
        }
        return context;
    }
    
    @Override
    public synchronized boolean containsContext(final String id) {
        // A null id returns false instead of throwing.
        return id != null && (id.equals(Context.GLOBAL.getID()) || id.equals(Context.NONE.getID()) || fContextMap.containsKey(id));
    }

    public synchronized Collection<ActionData> getActions() {
        // This is a snapshot copy, so later registrations do not appear in it. Its order is the
        // unspecified HashMap order.
        return Collections.unmodifiableList(new LinkedList<ActionData>(fActionMap.values()));
    }

    public synchronized Collection<ActionData> getNonHiddenActions() {
        final List<ActionData> list = new LinkedList<ActionData>();
        for (final ActionData data : fActionMap.values()) {
            if (!data.isHidden()) {
                list.add(data);
            }
        }
        return Collections.unmodifiableList(list);
    }
    
    @Override
    public synchronized ActionData getActionData(final String id) {
        final ActionData actionData = fActionMap.get(id);
        if (actionData == null) {
            throwError("ActionData " + id + " is not a registered ActionData.");
        }
        return actionData;
    }
    
    @Override
    public synchronized boolean containsAction(final String id) {
        return id != null && fActionMap.containsKey(id);
    }
    
    public Collection<Context> getContextsWithAction(final ActionDataID actionData) {
        // Only contexts in fContextMap are checked, never GLOBAL or NONE.
        final Collection<Context> contexts = getContexts();
        final List<Context> list = new LinkedList<Context>();
        for (final Context context : contexts) {
            if (context.isSupportedAction(actionData)) {
                list.add(context);
            }
        }
        return Collections.unmodifiableList(list);
    }
    
    public synchronized Collection<Context> getContexts() {
        return Collections.unmodifiableList(new LinkedList<Context>(fContextMap.values()));
    }
    
    public synchronized Collection<KeyBindingSet> getCustomKeyBindingSets() {
        return Collections.unmodifiableList(new LinkedList<KeyBindingSet>(fCustomKeyBindingSetMap.values()));
    }
    
    public Collection<DefaultKeyBindingSet> getDefaultKeyBindingSets() {
        return DefaultKeyBindingSet.getDefaultKeyBindingSets();
    }

    public Collection<DefaultKeyBindingSet> getDefaultKeyBindingSetsForPlatform() {
        return fDefaultSetsForPlatform;
    }

    public Collection<KeyBindingSet> getAllSetsForPlatform() {
        final Collection<KeyBindingSet> allSets = new LinkedList<KeyBindingSet>();
        allSets.addAll(getDefaultKeyBindingSetsForPlatform());
        allSets.addAll(getCustomKeyBindingSets());
        return Collections.unmodifiableCollection(allSets);
    }

    @Override
    public synchronized KeyBindingSet getKeyBindingSet(final String setId) {
        // A custom set whose ID matches a default set takes precedence over the default.
        return fCustomKeyBindingSetMap.containsKey(setId) ? fCustomKeyBindingSetMap.get(setId) : getDefaultKeyBindingSet(setId);
    }
    
    private synchronized boolean setCustomKeyBindingSet(final String setId) {
        final boolean isSet = fCustomKeyBindingSetMap.containsKey(setId);
        if (isSet) {
            setCurrentKeyBindingSet(setId);
        }
        return isSet;
    }

    public synchronized void setCurrentKeyBindingSet(final String setId) {
        final KeyBindingSet oldSet = fCurrentSet;
        // getKeyBindingSet throws IllegalStateException for an unknown ID before the assignment,
        // so a bad ID leaves the current set unchanged and fires no events.
        fCurrentSet = getKeyBindingSet(setId);
        
        // Must loop through all actions because we don't know which things have changed.
    	// Events are only fired where the new and old bindings differ.
    	for (final ActionData actionData : getActions()) {
            for (final Context context : getContextsWithAction(actionData)) {
                final Collection<WeakReference<KeyBindingManagerListener>> listeners = getRegisteredListeners(actionData, context);
                // Only pairs that ever had a listener registered are compared. A collection
                // emptied by expunging is still non-null and still gets compared.
                if (listeners != null) {
              
                    final List<KeyStrokeList> newBindings = fCurrentSet.getKeyBindings(context, actionData);
                    final List<KeyStrokeList> oldBindings = oldSet == null ? null : oldSet.getKeyBindings(context, actionData);
                    
                    // When there was no previous set, oldBindings is null and equals returns
                    // false, so every listened pair is notified. newBindings must be non-null
                    // here.
                    if (!newBindings.equals(oldBindings)) {
                        fireEvent(listeners, actionData, context, oldBindings, newBindings);
                        
                      // Also notify other actions whose bindings are unchanged but share a removed binding
                      checkUnchangedAssignmentsAndFireEventsIfNecessary(oldBindings, newBindings, actionData, context, oldSet); 
                    }
                }
            }
        }
    }
    
    /**
     * Called when keybindings may be unchanged for some actions, but may have changed (been stolen) by others.
     * Used to notify listeners for those unchanged actions.
     */
    private void checkUnchangedAssignmentsAndFireEventsIfNecessary(List<KeyStrokeList> oldBindings, List<KeyStrokeList> newBindings, ActionData actionData,
            Context context, KeyBindingSet oldSet) {
        // Are there any assignments that went away?
        // This can only possibly happen if oldBindings is not null, in which case there must have been an oldSet. 
        if (oldBindings != null) {
            // Bindings that the old set held and the new one dropped. For example, old [Ctrl+C,
            // Ctrl+Insert] and new [Ctrl+C] leave [Ctrl+Insert].
            List<KeyStrokeList> removedBindings = new ArrayList<KeyStrokeList>(oldBindings);
            removedBindings.removeAll(newBindings);
            if (removedBindings.size() > 0) {
                // Need to run through other actions to see if they had a binding that used to be
                // in the oldBindings but is no longer in newBindings.
                for (ContextActionData otherContextAction : context.getSupportedActions()) {
                    final ActionData otherAction = otherContextAction.getAction();
                    
                    if (otherAction.equals(actionData)) {
                        continue; // we already fired an event for this one, processing first was sufficient.
                    }
                    // The key is the ContextActionData from the context's supported actions, which
                    // must match the key stored by addListener.
                    Collection<WeakReference<KeyBindingManagerListener>> otherListenersNoGC = fListeners.get(otherContextAction);
                    if (otherListenersNoGC != null) { // no listeners registered for this action
                        assert oldSet != null : "If we had non-null old keybindings, then oldSet must be non-null";
                        // oldSet is non-null here, because non-null oldBindings could only come
                        // from it.
                        List<KeyStrokeList> otherOldBindings = oldSet.getKeyBindings(context, otherAction);
                        // The following condition checks to see if otherOldBindings contains any of the binding removed
                        // from the first item.
                        if (containsAny(removedBindings, otherOldBindings)) {
                            // Fire an event if the new bindings are the same as old; if they differ,
                            // an event has already been fired for that action.
                            List<KeyStrokeList> otherNewBindings = fCurrentSet.getKeyBindings(context, otherAction);
                            if (otherOldBindings.equals(otherNewBindings)) {
                                // The same list is passed as old and new, so listeners of an
                                // action whose own bindings did not change still learn that a
                                // keystroke it shared was taken away.
                                fireEvent(otherListenersNoGC, otherAction, context, otherOldBindings, otherOldBindings);
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Checks to see if thingsToLookForInThisList has any of the items in it in the bindingList
     */
    private static boolean containsAny(List<KeyStrokeList> thingsToLookForInThisList, List<KeyStrokeList> bindingList) {
        // Returns on the first shared binding. An empty first list gives false.
        for (KeyStrokeList aBinding : thingsToLookForInThisList) {
            if (bindingList.contains(aBinding)) {
                return true;
            }
        }
        return false;
    }
    
    private static void fireEvent(
            final Collection<WeakReference<KeyBindingManagerListener>> listeners, final ActionData actionData,
            final Context context, final List<KeyStrokeList> oldKeyBindings, final List<KeyStrokeList> newKeyBindings) {
        // The loop iterates over a copy, so a listener that adds or removes listeners during its
        // callback does not disturb the live collection. Cleared references are skipped.
        List<WeakReference<KeyBindingManagerListener>> listenersCopy = new LinkedList<WeakReference<KeyBindingManagerListener>>(listeners); 
        for (Iterator<WeakReference<KeyBindingManagerListener>> iterator = listenersCopy.iterator(); iterator.hasNext();) {
            final KeyBindingManagerListener listener = iterator.next().get();
            if (listener != null) {
                listener.keyBindingChanged(actionData.getID(), context.getID(), oldKeyBindings, newKeyBindings);
            }
        }
    }

    public synchronized KeyBindingSet getCurrentKeyBindingSet() {
        return fCurrentSet;
    }

    @Override
    public DefaultKeyBindingSet getDefaultKeyBindingSet(final String id) {
        for (final DefaultKeyBindingSet keyBindingSet : getDefaultKeyBindingSets()) {
            if (keyBindingSet.getID().equals(id)) {
                return keyBindingSet;
            }
        }
        // EMPTY resolves here even when it is not among getDefaultKeyBindingSets.
        if (id.equals(DefaultKeyBindingSet.EMPTY.getID())) {
            return DefaultKeyBindingSet.EMPTY;
        }
        throwError("Set " + id + " is not a registered KeyBinding Set.");
        // This line is never reached, because throwError always throws.
        return null;
    }
    
    public synchronized void addListener(final String actionId, final String contextId, final KeyBindingManagerListener listener) {
        final Context context = getContext(contextId);
        final ActionData data = getActionData(actionId);
        
        final ContextActionData contextActionData = context.getContextAction(data);
        
        Collection<WeakReference<KeyBindingManagerListener>> listeners = getRegisteredListeners(data, context);
        if (listeners == null) {
            listeners = new LinkedList<WeakReference<KeyBindingManagerListener>>();
            // The key comes from context.getContextAction, the same lookup getRegisteredListeners
            // uses, so later reads find this collection.
            fListeners.put(contextActionData, listeners);
        }
        listeners.add(new WeakReference<KeyBindingManagerListener>(listener));
        // The new listener is told the current bindings at once, with null as the old bindings to
        // mark first registration. This happens while the manager lock is held.
        listener.keyBindingChanged(data.getID(), context.getID(), null, fCurrentSet.getKeyBindings(context, data));
        fNumberOfAddListenerCalls++;
        // The sweep runs on every 1000th call: the 1000th, the 2000th, and so on. It removes
        // cleared references but keeps their keys, even when their collections end up empty.
        if (fNumberOfAddListenerCalls % 1000 == 0 ) {
            expungeNullKeyBindingManagerListener();
        }
    }

    public Collection<WeakReference<KeyBindingManagerListener>> getRegisteredListeners(
            final ActionData actionData, final Context context) {

        ContextActionData contextActionData = context.getContextAction(actionData);
        Collection<WeakReference<KeyBindingManagerListener>> listeners = fListeners.get(contextActionData);
        return listeners;
    }

    private void expungeNullKeyBindingManagerListener() {
        for (Iterator<ContextActionData> iter = fListeners.keySet().iterator(); iter.hasNext();) {
            ContextActionData contextActionData = iter.next();
            Collection<WeakReference<KeyBindingManagerListener>> listeners = fListeners.get(contextActionData);
            for (Iterator<WeakReference<KeyBindingManagerListener>> listenersIter = listeners.iterator(); listenersIter.hasNext();) {
                WeakReference<KeyBindingManagerListener> weakRef = listenersIter.next();
                if (weakRef.get() == null) {
                    listenersIter.remove();
                }
            }
        }
    }

    public synchronized void removeListener(final String actionId, final String contextId, final KeyBindingManagerListener listener) {
        final ActionData actionData = getActionData(actionId);
        final Context context = getContext(contextId); 
        final Collection<WeakReference<KeyBindingManagerListener>> listeners = getRegisteredListeners(actionData, context);
        removeListener(listener, listeners);
    }

    public synchronized void removeListenerFromAllActions(final KeyBindingManagerListener listener) {
        // Each matching listener is removed from every pair, but the pair's collection stays in
        // the map.
        for (Map.Entry<ContextActionData, Collection<WeakReference<KeyBindingManagerListener>>> entry : fListeners.entrySet()) {
            Collection<WeakReference<KeyBindingManagerListener>> listeners = entry.getValue();
            removeListener(listener, listeners);
        }
    }

    private static void removeListener(final KeyBindingManagerListener listener,
            final Collection<WeakReference<KeyBindingManagerListener>> listeners) {
        if (listeners != null) {
            for (Iterator<WeakReference<KeyBindingManagerListener>> listenersIter = listeners.iterator(); listenersIter.hasNext();) {
                WeakReference<KeyBindingManagerListener> listenerWeak = listenersIter.next();
                KeyBindingManagerListener l = listenerWeak.get();
                // Listeners are matched by identity, and only the first match is removed. A
                // listener added twice for the same pair stays registered once.
                if (l == listener) {
                    listenersIter.remove();
                    break;
                }
            }
        }
    }
    
    /**
     * Only registrations are cleared. Listeners, context readers and the current set are kept.
     */
    synchronized void clearAll() {
        fActionMap.clear();
        fContextMap.clear();
        fCustomKeyBindingSetMap.clear();
    }

    public synchronized Collection<String> getActionsWithTag(final String contextId, final String tag) {
        final ContextReader reader = fContextReaderMap.get(contextId);
        if (reader == null) {
            // Contexts added directly through addContext have no reader, so asking for their tags
            // throws.
            throwError("Context '" + contextId + "' has not been registered with its xml file.");
        }
        return reader.getActionsWithTag(tag);
    }
    
    /**
     * The message is logged before the exception is thrown.
     */
    private static void throwError(final String message) throws IllegalStateException {
        Log.printLn(message);
        throw new IllegalStateException(message);
    }

    /**
     * Adds the given Action to the given ActionMap under its action ID and
     * all alternate IDs.
     *
     * @param action
     * @param actionMap
     */
    public void addToActionMap(final ExtendedAction action, final ActionMap actionMap) {
        // Checked here so an unregistered action gives IllegalArgumentException instead of
        // getActionData's IllegalStateException.
        if (!containsAction(action.getActionID())) {
            throw new IllegalArgumentException("Action '" + action.getName() + "' is not registered.");
        }
        actionMap.put(action.getActionID(), action);
        // Every alternate ID maps to the same action instance.
        for (final String alternateId : getActionData(action.getActionID()).getAlternateIDs()) {
            actionMap.put(alternateId, action);
        }
    }
    
    /**
     * Removes the given Action from the given ActionMap under its action ID and
     * all alternate IDs.
     *
     * @param action
     * @param actionMap
     */
    public void removeFromActionMap(final ExtendedAction action, final  ActionMap actionMap) {
        if (!containsAction(action.getActionID())) {
            throw new IllegalArgumentException("Action '" + action.getName() + "' is not registered.");
        }
        actionMap.remove(action.getActionID());
        for (final String alternateId : getActionData(action.getActionID()).getAlternateIDs()) {
            actionMap.remove(alternateId);
        }
    }

    /**
     * Add the KeyBindings for this action and context to the component, ensure the action is in
     * the component's ActionMap, and register the component with this KeyBindingManager.
     * @param component 
     * @param whichInputMap The type of map (as defined in InputMap): WHEN_FOCUSED,
     * 		WHEN_IN_FOCUSED_WINDOW, etc.
     * @param action
     */
    public void addKeyBindings(final JComponent component, final int whichInputMap, final ExtendedAction action) {
        final InputMap inputMap = component.getInputMap(whichInputMap);
        final ExtendedInputMap extendedInputMap;
        if (inputMap instanceof ExtendedInputMap) {
            extendedInputMap = (ExtendedInputMap) inputMap;
        } else {
            // The existing map becomes the parent, so bindings already in it keep working. Later
            // calls find the ExtendedInputMap and reuse it instead of wrapping again.
            final MInputMap newInputMap = new MInputMap();
            newInputMap.setParent(inputMap);
            component.setInputMap(whichInputMap, newInputMap);
            extendedInputMap = newInputMap;
        }
        // The action map entry is added before the bindings, so the keystrokes pushed next resolve
        // to this action.
        addToActionMap(action, component.getActionMap());
        addKeyBindings(action, extendedInputMap);
    }

    public void addKeyBindings(final ExtendedAction action, final ExtendedInputMap map) {
        // Both the action ID and its context ID must be registered.
        if (!containsActionAndContext(action)) {
            throw new IllegalArgumentException("Action '" + action.getName() + "' is not registered.");
        }
        addKeyBindings(action.getContextID(), action.getActionID(), map);
    }
    
    public void addKeyBindings(final String contextId, final String actionId, final ExtendedInputMap map) {
        // The map itself becomes the listener. addListener immediately pushes the current bindings
        // into it and keeps it updated on set changes.
        addListener(actionId, contextId, map);
    }

    public void addKeyBindingsWithTag(final String contextId, final String tag, final ExtendedInputMap map) {
        for (final String actionId : getActionsWithTag(contextId, tag)) {
            addKeyBindings(contextId, actionId, map);
        }
    }

    public void clearKeyBindings(final String contextId, final String actionId, final ExtendedInputMap map) {
        removeListener(actionId, contextId, map);
        // After unregistering, the current bindings are passed as old and null as new.
        map.keyBindingChanged(actionId, contextId, getCurrentKeyBindingSet().getKeyBindings(getContext(contextId), getActionData(actionId)), null);
    }

    public void clearAllKeyBindings(final ExtendedInputMap map) {
        removeListenerFromAllActions(map);
        map.clearSequences();
        map.clear();
    }

    public void addKeyBindingAndActionInfo(final String contextId, final String actionId, final ExtendedAction action) {
        addActionInfoOnly(contextId, actionId, action);
        // The action itself listens, so its accelerators follow the current set.
        addListener(actionId, contextId, action);
    }

    public void addActionInfoOnly(final String contextId, final String actionId, final ExtendedAction action) {
        final ActionData actionData = getActionData(actionId);
        action.addActionInfo(contextId, actionId, actionData.getLabel(), actionData.getTooltip(), actionData.getIcon());
    }

    public void clearKeyBinding(final ExtendedAction action) {
        final String actionId = action.getActionID();
        assert actionId != null : "No action ID has been set on this action";
        final String contextId = action.getContextID();
        assert contextId != null : "No context has been set on this action";
        removeListener(actionId, contextId, action);
        // Removing the listener fires no event, so the accelerators are cleared here directly.
        action.setAccelerator(null);
        action.setAcceleratorSequence(null);
    }
    
    public synchronized boolean containsActionAndContext(final Action action) {
        return action instanceof ExtendedAction &&
               containsAction(((ExtendedAction) action).getActionID()) &&
               containsContext(((ExtendedAction) action).getContextID());
    }
    
    public synchronized boolean isActionSupportedByContext(final String contextName, final String actionId) {
        // The contains checks come first, so getContext and getActionData are never reached with
        // unknown IDs and do not throw.
        return containsContext(contextName) && containsAction(actionId) && getContext(contextName).isSupportedAction(getActionData(actionId));
    }
    
    /**
     * Return a list of Conflict containing conflicting key bindings and the  Action IDs 
     * and Context IDs where these bindings apply.
     * @param keysToCheck the key strokes to check for conflicting bindings.
     * @return List<Conflict> objects containing the conflicting bindings and the Action ID and Context ID.
     */
    public synchronized List<Conflict> getAllKeyBindingConflicts(final KeyBindingSet set, final KeyStrokeList keysToCheck) {
        final List<Conflict> result = new ArrayList<Conflict>();
        // Hidden actions are never reported as conflicts.
        for (final ActionData action : getNonHiddenActions()) {
            for (final Context context : getContextsWithAction(action)) {
                final List<KeyStrokeList> bindings = set.getKeyBindings(context, action);
                for (final KeyStrokeList binding : bindings) {
                    if (bindingsStartWithSameEntries(binding, keysToCheck)) {
                        result.add(new Conflict(binding, action, context));
                    }
                }
            }
        }
        return result;
    }
    
    private static boolean bindingsStartWithSameEntries(final KeyStrokeList binding1, final KeyStrokeList binding2) {
        // If the lengths are equal, binding2 counts as longer and binding1 as shorter.
        final KeyStrokeList longer = binding1.getKeyStrokes().size() > binding2.getKeyStrokes().size() ? binding1 : binding2;
        final KeyStrokeList shorter = longer == binding1 ? binding2 : binding1;
        // This checks for a conflict when the shorter sequence is a prefix of the longer one.
        // [Ctrl+X] against [Ctrl+X, Ctrl+S] conflicts. [Ctrl+S] against [Ctrl+X, Ctrl+S] does not,
        // because the index is 1. Equal lengths conflict only when the sequences are equal. An
        // empty sequence conflicts with everything, since indexOfSubList returns 0.
        return Collections.indexOfSubList(longer.getKeyStrokes(), shorter.getKeyStrokes()) == 0;
    }
    
    /**
     * Data object containing the conflicting KeyStrokeList and the actionId and contextId for the action
     * the current key bindings conflicts with. 
     */
    public static class Conflict {
        private final KeyStrokeList fBinding;
        private final ActionData fAction;
        private final Context fContext;

        private Conflict(final KeyStrokeList binding, final ActionData action, final Context context) {
            fBinding = binding;
            fAction = action;
            fContext = context;
        }
        
        public KeyStrokeList getBinding() {
            return fBinding;
        }
        
        public ActionData getAction() {
            return fAction;
        }
        
        public Context getContext() {
            return fContext;
        }
    }
}
