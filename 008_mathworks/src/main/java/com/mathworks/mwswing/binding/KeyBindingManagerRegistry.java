/*
 * Package-private lookups of actions, contexts and key binding sets by ID; KeyBindingManager
 * implements them and throws IllegalStateException for unknown IDs.
 */
package com.mathworks.mwswing.binding;

// internal only
interface KeyBindingManagerRegistry {
    public ActionData getActionData(final String id);
    public boolean containsAction(String actionId);
    public Context getContext(String contextId);
    public boolean containsContext(String contextId);
    /**
     * In KeyBindingManager, a registered custom set wins over a default set with the same ID.
     */
    public KeyBindingSet getKeyBindingSet(String setId);
    DefaultKeyBindingSet getDefaultKeyBindingSet(final String id);
}
