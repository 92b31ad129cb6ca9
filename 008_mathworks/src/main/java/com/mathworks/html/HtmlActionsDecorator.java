/*
 * Turns HTML actions and a context-menu target into grouped actions.
 */
package com.mathworks.html;

public interface HtmlActionsDecorator {

    HtmlActionGroups getActionGroups(HtmlActions htmlActions, ContextMenuTargetData targetData);

}
