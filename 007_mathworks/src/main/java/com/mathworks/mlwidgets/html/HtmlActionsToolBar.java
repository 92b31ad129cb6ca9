/*
 * Builds a fixed toolbar from an HtmlActions source: navigation buttons, then print, then find.
 * Ids with no action get no button, and a separator comes before a group only if it and an earlier
 * group both produced buttons.
 */
package com.mathworks.mlwidgets.html;

import com.mathworks.html.HtmlActions;
import com.mathworks.html.StandardHtmlActionId;
import com.mathworks.mwswing.MJToolBar;

import javax.swing.Action;

/**
 * The back-forward bar contains only commands that act on this HTML component.
 */
public class HtmlActionsToolBar extends MJToolBar 
{
    private final HtmlActions fActions;

    public HtmlActionsToolBar(final HtmlActions actions)
    {
        fActions = actions;
        setFloatable(false);
        addToolBarButtons();
    }

    private void addToolBarButtons() 
    {
        boolean buttonAdded = addActions(false,
                StandardHtmlActionId.GO_BACK,
                StandardHtmlActionId.GO_FORWARD,
                StandardHtmlActionId.RELOAD,
                StandardHtmlActionId.HOME);
        // addActions is evaluated first, so it always runs, and the OR keeps the flag true once
        // any earlier group has added a button. If there are no navigation actions, PRINT goes in
        // with no separator and the flag turns true, so FIND gets a separator.
        buttonAdded = addActions(buttonAdded, StandardHtmlActionId.PRINT) || buttonAdded;
        addActions(buttonAdded, StandardHtmlActionId.FIND);
    }

    boolean addActions(final boolean needSeparator, StandardHtmlActionId... actionIds)
    {
        boolean result = false;
        for(StandardHtmlActionId action : actionIds)
        {
            Action addAction = getAction(action);
            if(addAction != null)
            {
                // The separator is added only before the first button of this call, never between
                // buttons of the same group.
                if(needSeparator && !result)
                {
                    addSeparator();
                }
                add(addAction);
                result = true;
            }
        }
        return result;
    }

    private Action getAction(final StandardHtmlActionId actionId)
    {
        return fActions.getBasicActions().get(actionId);
    }
}
