package com.mathworks.toolstrip.factory;

import com.mathworks.util.Pair;
import java.util.Map;
import javax.swing.AbstractButton;
import javax.swing.Action;

/**
 * Points the common tools of a toolstrip at the context (document, client) that is active: the
 * factory registers the buttons of those tools, and asks for the contributions of the active
 * context to menus and lists.
 */
public interface ContextTargetingManager {
    void register(String toolName, AbstractButton button);

    void unregister(String toolName, AbstractButton button);

    /** The tool with the contributions of the active context, and the tool sets that define them. */
    Pair<TSToolSetContents.Tool, Map<String, TSToolSet>> contributeTo(TSToolSetContents.Tool tool, Map<String, TSToolSet> toolSetMap);

    /** The action of the active context for a common tool, or the given action. */
    Action getContextualAction(String toolName, Action action);

    /** Names the common tool that an action stands for, so the active context can target it. */
    static void setToolName(Action action, String toolName) {
        action.putValue(ContextTargetingManager.class.getName(), toolName);
    }
}
