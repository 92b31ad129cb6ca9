package com.mathworks.toolstrip.components.gallery.view;

import com.mathworks.toolstrip.components.gallery.model.Item;
import javax.swing.JPopupMenu;

/**
 * Adds entries to the context menu of a gallery item.
 */
public interface ItemPopupMenuCustomizer {
    void customize(JPopupMenu menu, Item item);
}
