/*
 * Builds a Swing popup menu from HTML actions and context-menu target data.
 */
package com.mathworks.html;

import javax.swing.JPopupMenu;

public interface HtmlContextMenuBuilder
{
    JPopupMenu buildContextMenu(HtmlActions htmlActions, ContextMenuTargetData targetData);
}
