/*
 * Builds the action groups for a browser's menus. It first copies any custom groups that the
 * HtmlActions supplies, then appends navigation, find and view-source groups picked out of the
 * basic action map. Each of those groups is built by createActionGroup, which looks up the
 * requested ids in order and keeps only the ones present.
 */
package com.mathworks.html;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.Action;

/**
 * Categorizes the actions in {@link HtmlActions#getBasicActions} into individual action groups
 * (navigation, find and page actions) and adds them after the groups from
 * {@link HtmlActions#getCustomActionGroups}.
 */
public class DefaultHtmlActionsDecorator implements HtmlActionsDecorator {
    /**
     * Names given to the groups this class builds; protected so subclasses can reuse them.
     */
    protected static final String NAV_ACTIONS = "NavActions";
    protected static final String FIND_ACTIONS = "FindActions";
    protected static final String COPY_ACTIONS = "CopyActions";
    protected static final String FILE_ACTIONS = "FileActions";
    protected static final String PAGE_ACTIONS = "PageActions";

    @Override
    public HtmlActionGroups getActionGroups(HtmlActions actions, ContextMenuTargetData targetData) {
        HtmlActionGroups actionGroups = new HtmlActionGroups();

        HtmlActionGroups customGroups = actions.getCustomActionGroups();
        if (customGroups != null) {
            actionGroups.addAllCustomActionGroups(customGroups);
        }

        // A null group is ignored by addCustomActionGroup, so the result is the custom groups,
        // then navigation, find and page, each only if it was built.
        actionGroups.addCustomActionGroup(createNavActionGroup(actions));
        actionGroups.addCustomActionGroup(createFindActionGroup(actions));
        actionGroups.addCustomActionGroup(createPageActionGroup(actions));

        return actionGroups;
    }

    protected HtmlActionGroup createNavActionGroup(HtmlActions actions) {
        Map<String, ? extends Action> actionGroup = createActionGroup(actions,
                StandardHtmlActionId.GO_BACK, StandardHtmlActionId.GO_FORWARD, StandardHtmlActionId.RELOAD);
        // Null only when the HtmlActions has no basic actions at all; a basic map lacking all
        // three ids still yields an empty, non-null group.
        return (actionGroup == null) ? null : new HtmlActionGroup(NAV_ACTIONS, actionGroup);
    }

    protected HtmlActionGroup createFindActionGroup(HtmlActions actions) {
        Map<String, ? extends Action> actionGroup = createActionGroup(actions, StandardHtmlActionId.FIND);
        return (actionGroup == null) ? null : new HtmlActionGroup(FIND_ACTIONS, actionGroup);
    }

    protected HtmlActionGroup createPageActionGroup(HtmlActions actions) {
        Map<String, ? extends Action> actionGroup = createActionGroup(actions, StandardHtmlActionId.VIEW_SOURCE);
        return (actionGroup == null) ? null : new HtmlActionGroup(PAGE_ACTIONS, actionGroup);
    }

    /**
     * Returns a LinkedHashMap keyed by each id's toString, in the order the ids were passed,
     * skipping ids with no action. For example, GO_BACK, GO_FORWARD and RELOAD with only RELOAD
     * present gives a one-entry map. Returns null when the basic map is null or empty.
     */
    protected static Map<String, ? extends Action> createActionGroup(HtmlActions actions, StandardHtmlActionId... actionIds) {
        Map<StandardHtmlActionId, ? extends Action> basicActions = actions.getBasicActions();
        if (basicActions != null && !basicActions.isEmpty()) {
            Map<String, Action> actionGroup = new LinkedHashMap<String, Action>();
            for (StandardHtmlActionId actionId : actionIds) {
                Action action = basicActions.get(actionId);
                if (action != null) {
                    actionGroup.put(actionId.toString(), action);
                }
            }
            return actionGroup;
        }
        return null;
    }
}
