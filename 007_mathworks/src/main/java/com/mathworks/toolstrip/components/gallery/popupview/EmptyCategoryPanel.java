package com.mathworks.toolstrip.components.gallery.popupview;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.toolstrip.accessories.Resources;
import com.mathworks.toolstrip.components.gallery.GalleryOptions;
import com.mathworks.toolstrip.components.gallery.model.Category;
import com.mathworks.toolstrip.components.gallery.model.GalleryModel;
import com.mathworks.toolstrip.components.gallery.model.Item;
import com.mathworks.toolstrip.plaf.ToolstripTheme;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ActionListener;

/**
 * The panel that is displayed for a popup view category that has no items
 * to display.
 */
public class EmptyCategoryPanel extends CategoryContentPanel {

    /**
     * Constructor.
     */
    EmptyCategoryPanel(final CategorizedView view, final Category category,
                       final GalleryModel model, final GallerySelectionModel selectionModel,
                       final GalleryOptions options, final ItemDragListener itemDragListener,
                       final Runnable favoritesAnimation) {
        super(view, category, model, selectionModel, options, itemDragListener, favoritesAnimation);
        // FlowLayout centers the single label.
        setLayout(new FlowLayout());
        // The placeholder is shown in italics with the disabled text color.
        final MJLabel label = new MJLabel(Resources.getString("message.EmptyCategory")); //$NON-NLS-1$
        label.setFont(label.getFont().deriveFont(Font.ITALIC));
        label.setForeground(ToolstripTheme.getInstance().getButtonDisabledTextColor());
        add(label);
    }

    /**
     * Sets the listener for the "PopupClose" action.
     */
    void setCloseListener(final ActionListener l) {
        // nothing to do
    }

    /**
     * Returns the index into the list of this category's items where new items
     * would be inserted if dropped at "point". For empty categories, this is
     * always the first index.
     */
    int getDropIndex(final Point point) {
        // Dropping anywhere inserts the item as the first item, since the category has none.
        return 0;
    }

    /**
     * Does nothing (there are no items for a drop target to be indicated).
     */
    void drawDropIndicator(final Graphics2D g,
                           final int dragDx, final int dragDy,
                           final int index) {
    }

    /**
     * Returns null
     */
    Item getItemAtPoint(final Point point) {
        // There are no items, so no point maps to one.
        return null;
    }

    /**
     * Does nothing.
     */
    public void dispose() {
    }

    @Override
    Component getComponentForItem(Item item) {
        // There are no item components to return.
        return null;
    }
}
