package com.mathworks.toolstrip.factory;

import com.mathworks.util.Pair;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.swing.AbstractButton;
import javax.swing.Action;

/**
 * Points the common tools of a toolstrip at the context (document, client) that is active: the
 * factory registers the buttons of those tools, the frame injects the actions of the active
 * context (each named for the common tool it stands for) and restores the buttons' own actions
 * when the context goes; menus and lists get the contributions of the context's tool sets.
 */
public class ContextTargetingManager {
    private final Map<String, List<AbstractButton>> fButtons = new HashMap<String, List<AbstractButton>>();
    private final Map<AbstractButton, Action> fOwnActions = new HashMap<AbstractButton, Action>();
    private final Map<String, Action> fInjected = new HashMap<String, Action>();
    private final List<TSToolSet> fContextToolSets = new ArrayList<TSToolSet>();

    public void register(String toolName, AbstractButton button) {
        List<AbstractButton> buttons = fButtons.get(toolName);
        if (buttons == null) {
            buttons = new ArrayList<AbstractButton>();
            fButtons.put(toolName, buttons);
        }
        buttons.add(button);
        Action injected = fInjected.get(toolName);
        if (injected != null) {
            target(button, injected);
        }
    }

    public void unregister(String toolName, AbstractButton button) {
        List<AbstractButton> buttons = fButtons.get(toolName);
        if (buttons != null) {
            buttons.remove(button);
        }
        Action own = fOwnActions.remove(button);
        if (own != null) {
            button.setAction(own);
        }
    }

    /** Points the registered buttons of each named action's tool at that action. */
    public void inject(List<Action> actions) {
        if (actions == null) {
            return;
        }
        for (Action action : actions) {
            String toolName = getToolName(action);
            if (toolName == null) {
                continue;
            }
            fInjected.put(toolName, action);
            List<AbstractButton> buttons = fButtons.get(toolName);
            if (buttons != null) {
                for (AbstractButton button : buttons) {
                    target(button, action);
                }
            }
        }
    }

    /** Gives every button back its own action and forgets the context's actions. */
    public void restore() {
        fInjected.clear();
        for (Map.Entry<AbstractButton, Action> e : fOwnActions.entrySet()) {
            e.getKey().setAction(e.getValue());
        }
        fOwnActions.clear();
    }

    /** The tool sets of the active context, whose contributions menus and lists take in. */
    public void setContextToolSets(List toolSets) {
        fContextToolSets.clear();
        if (toolSets != null) {
            for (Object toolSet : toolSets) {
                fContextToolSets.add((TSToolSet) toolSet);
            }
        }
    }

    /** The tool with the contributions of the active context, and the tool sets that define them. */
    public Pair<TSToolSetContents.Tool, Map<String, TSToolSet>> contributeTo(TSToolSetContents.Tool tool, Map<String, TSToolSet> toolSetMap) {
        Map<String, TSToolSet> map = new LinkedHashMap<String, TSToolSet>(toolSetMap);
        for (TSToolSet toolSet : fContextToolSets) {
            if (!map.containsKey(toolSet.getName())) {
                map.put(toolSet.getName(), toolSet);
            }
        }
        return new Pair<TSToolSetContents.Tool, Map<String, TSToolSet>>(tool, map);
    }

    /** The action of the active context for a common tool, or the given action. */
    public Action getContextualAction(String toolName, Action action) {
        Action injected = fInjected.get(toolName);
        return injected != null ? injected : action;
    }

    private void target(AbstractButton button, Action action) {
        if (!fOwnActions.containsKey(button)) {
            fOwnActions.put(button, button.getAction());
        }
        button.setAction(action);
    }

    /** Names the common tool that an action stands for, so the active context can target it. */
    public static void setToolName(Action action, String toolName) {
        action.putValue(ContextTargetingManager.class.getName(), toolName);
    }

    /** The common tool that an action stands for, or null. */
    public static String getToolName(Action action) {
        Object name = action.getValue(ContextTargetingManager.class.getName());
        return name instanceof String ? (String) name : null;
    }
}
