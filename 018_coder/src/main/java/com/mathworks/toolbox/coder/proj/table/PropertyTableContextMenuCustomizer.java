package com.mathworks.toolbox.coder.proj.table;

import com.mathworks.mwswing.MJPopupMenu;

/**
 * Provides capability to customize item/column-specific context menus.
 */
public interface PropertyTableContextMenuCustomizer {
    /**
     * If appropriate, add items to {@code menu} that should appear in its default state.
     *
     * @param menu The menu to customize. Items added to this menu will appear in the
     *             default state when the menu is opened.
     * @param row The index of the {@link PropertyTable} row on which the menu was invoked.
     * @param column The index of the {@link PropertyTable} column on which the menu was
     *               invoked.
     */
    public void customize(MJPopupMenu menu, int row, int column);
}
