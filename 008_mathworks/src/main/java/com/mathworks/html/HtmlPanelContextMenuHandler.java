package com.mathworks.html;

import java.awt.Component;

import javax.swing.JPopupMenu;

/**
 * Shows the context menu of an HtmlPanel, built by the panel's context menu builder from its
 * actions and what was clicked; a panel without a builder shows none.
 */
public class HtmlPanelContextMenuHandler
{
    private final HtmlPanel fPanel;

    public HtmlPanelContextMenuHandler(HtmlPanel panel)
    {
        fPanel = panel;
    }

    public void showContextMenu(Component invoker, int x, int y, ContextMenuTargetData targetData)
    {
        HtmlContextMenuBuilder builder = fPanel.getContextMenuBuilder();
        if (builder == null) {
            return;
        }
        JPopupMenu menu = builder.buildContextMenu(fPanel.getActions(), targetData);
        if (menu != null && menu.getComponentCount() > 0) {
            menu.show(invoker, x, y);
        }
    }
}
