package com.mathworks.mde.liveeditor;

import com.mathworks.mwswing.MJAbstractAction;

import java.util.HashMap;
import java.util.Map;

/*
 * Stand-in for the host live editor's action registry com.mathworks.mde.liveeditor.ActionManager: the
 * live editor's actions by their ids. The live editor is not in this build, so none are registered.
 * Called members only.
 */
public class ActionManager {
    private final Map<String, MJAbstractAction> fActions = new HashMap<String, MJAbstractAction>();

    /** The action registered under the id, or null. */
    public MJAbstractAction getAction(String id) {
        return fActions.get(id);
    }
}
