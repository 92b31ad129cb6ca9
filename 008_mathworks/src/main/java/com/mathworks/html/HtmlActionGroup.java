/*
 * Named set of actions keyed by string. The constructor copies the given map into a LinkedHashMap,
 * so insertion order is kept and later changes to the caller's map do not reach the group.
 */
package com.mathworks.html;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.Action;

public class HtmlActionGroup {
    private final String fName;
    private final Map<String, Action> fActions;

    public HtmlActionGroup(final String actionGroupName, final Map<String, ? extends Action> actions) {
        assert actionGroupName != null && actions != null;
        fName = actionGroupName;
        fActions = new LinkedHashMap<String, Action>();
        fActions.putAll(actions);
    }

    public String getName() {
        return fName;
    }

    public Map<String, Action> getAllActions() {
        return Collections.unmodifiableMap(fActions);
    }

    public Collection<String> getActionKeys() {
        // Unlike getAllActions, this returns the live key set, so removing a key through it
        // removes that action from the group.
        return fActions.keySet();
    }

    public Action getCustomAction(final String key) {
        return fActions.get(key);
    }
}
