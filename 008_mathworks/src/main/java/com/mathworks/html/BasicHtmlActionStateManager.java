package com.mathworks.html;

import java.util.Map;

import javax.swing.Action;

/**
 * Enables the back and forward actions of an HtmlPanel as its history allows.
 */
class BasicHtmlActionStateManager implements HtmlActionStateManager
{
    private final HtmlPanel fPanel;

    BasicHtmlActionStateManager(HtmlPanel panel)
    {
        fPanel = panel;
    }

    public void updateActionStates(HtmlActions htmlActions)
    {
        Map<StandardHtmlActionId, ? extends Action> actions = htmlActions.getBasicActions();
        setEnabled(actions.get(StandardHtmlActionId.GO_BACK), fPanel.canGoBack());
        setEnabled(actions.get(StandardHtmlActionId.GO_FORWARD), fPanel.canGoForward());
    }

    private static void setEnabled(Action action, boolean enabled)
    {
        if (action != null) {
            action.setEnabled(enabled);
        }
    }
}
