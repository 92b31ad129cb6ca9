package com.mathworks.toolstrip.components.gallery.popupview;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolstrip.components.gallery.GalleryOptions;
import com.mathworks.toolstrip.components.gallery.GalleryOptions.PopupViewType;
import com.mathworks.toolstrip.components.gallery.model.ActionsProvider;
import com.mathworks.toolstrip.components.gallery.model.Category;
import com.mathworks.toolstrip.components.gallery.model.GalleryModel;
import com.mathworks.toolstrip.components.gallery.popupview.CategoryContentPanel.ItemDragListener;
import com.mathworks.toolstrip.plaf.ToolstripTheme;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

/**
 * Model of panel visually representing a single category in a {@link GalleryPopup}.
 */
public final class CategoryPanel {
    
    /**
     * Kept so the copy constructor can rebuild an equivalent panel.
     */
    private final CategorizedView fView;
    private final Category fCategory;
    private final GalleryModel fModel;
    private final GallerySelectionModel fSelectionModel;
    private final GalleryOptions fOptions;
    private final int fPreferredWidth;
    private final Dimension fItemSize;
    private final Dimension fIconSize;
    private final boolean fMenuBehavior;
    private final boolean fMinimalHeader;
    private final int fCategoryIndex;

    private final MJPanel fComponent;
    private CategoryContentPanel fContent;
    private CategoryHeader fHeader;
    
    private PopupViewType fViewType;

    private ActionListener fCloseListener;
    private ItemDragListener fItemDragListener;
    private Runnable fFavoritesAnimation;

    /**
     * Constructor.
     * @param view View that contains this panel (and may display others).
     * @param category Category described by this panel.
     * @param model Model of the gallery being displayed.
     * @param selectionModel Selection details.
     * @param options Display options.
     * @param actionsProvider Provider of actions associated with the category, if any.
     * @param viewType View type for this panel.
     * @param listener Listener for drag and drop events, or <code>null</code> if not supported.
     * @param favoritesAnimation Animation for favorites.
     * @param preferredWidth Preferred width for this panel, in pixels.
     * @param cellSize Cell size, in pixels, of the icon cells.
     * @param iconSize Size of the icons, in pixels.
     * @param menuBehavior If <code>true</code>, items in this panel should behave
     * like a menu.
     * @param minimalHeader If <code>true</code>, a minimal header is used.
     * @param index Index of the category, for alternate styling of background.
     */
    CategoryPanel(final CategorizedView view,
                  final Category category,
                  final GalleryModel model,
                  final GallerySelectionModel selectionModel,
                  final GalleryOptions options,
                  final ActionsProvider actionsProvider,
                  final PopupViewType viewType,
                  final ItemDragListener listener,
                  final Runnable favoritesAnimation,
                  final int preferredWidth,
                  final Dimension cellSize,
                  final Dimension iconSize,
                  final boolean menuBehavior,
                  final boolean minimalHeader,
                  final int index) {
        fView = view;
        fCategory = category;
        fModel = model;
        fSelectionModel = selectionModel;
        fOptions = options;
        fViewType = viewType;
        fPreferredWidth = preferredWidth;
        fItemSize = cellSize;
        fIconSize = iconSize;
        fMenuBehavior = menuBehavior;
        fMinimalHeader = minimalHeader;
        fCategoryIndex = index;
        fItemDragListener = listener;
        fFavoritesAnimation = favoritesAnimation;

        // The header sits in NORTH and the content panel in CENTER.
        fComponent = new MJPanel(new BorderLayout());
        // The name is "Category_" plus the category name, so the component can be found by name.
        fComponent.setName("Category_" + category.getName());

        // Build the header panel for this category.
        fHeader = new CategoryHeader(category,
                fMinimalHeader || viewType == PopupViewType.ICON,
                actionsProvider);
        fComponent.add(fHeader.getComponent(), BorderLayout.NORTH);

        // Add the content panel.
        addContentPanel(viewType);
    }

    /**
     * Creates a copy of the specified panel without an actions provider and
     * without a drag listener.
     */
    CategoryPanel(final CategoryPanel panel) {
        // Builds new components instead of sharing them. A null drag listener means a list content
        // panel creates no DragDetector. The close listener is not copied.
        this(panel.fView,
                panel.fCategory,
                panel.fModel,
                panel.fSelectionModel,
                panel.fOptions,
                null,
                panel.fViewType,
                null,
                panel.fFavoritesAnimation,
                panel.fPreferredWidth,
                panel.fItemSize,
                panel.fIconSize,
                panel.fMenuBehavior,
                panel.fMinimalHeader,
                panel.fCategoryIndex);
    }

    /**
     * Constructs and adds the content panel.
     */
    private void addContentPanel(final PopupViewType type) {
        // An empty category gets a panel showing a placeholder message.
        if (fModel.getItems(fCategory).isEmpty()) {
            // Whether the category is empty is checked only when the content panel is built. This
            // class never revisits that choice.
            fContent = new EmptyCategoryPanel(
                    fView,
                    fCategory,
                    fModel,
                    fSelectionModel,
                    fOptions,
                    fItemDragListener,
                    fFavoritesAnimation);
        } else if (type == PopupViewType.LIST || type == PopupViewType.COMPACT_LIST) {
            // List views use the non-selected background for every category.
            fComponent.setBackground(ToolstripTheme.getInstance().getGalleryNonSelectedBackgroundColor());
            fContent = new CategoryListPanel(
                    fView,
                    fCategory,
                    fModel,
                    fSelectionModel,
                    fOptions,
                    fItemDragListener,
                    fFavoritesAnimation,
                    fIconSize,
                    fMenuBehavior);
        } else {
            // Icon views alternate backgrounds by index: even indices such as 0 and 2 use the
            // non-selected color, odd ones the alternate color.
            fComponent.setBackground(fCategoryIndex % 2 == 0 ?
                    ToolstripTheme.getInstance().getGalleryNonSelectedBackgroundColor() :
                    ToolstripTheme.getInstance().getGalleryAlternateBackgroundColor());
            fContent = new CategoryIconPanel(
                    fView,
                    fCategory,
                    fModel,
                    fSelectionModel,
                    fOptions,
                    fItemDragListener,
                    fFavoritesAnimation,
                    fPreferredWidth,
                    fItemSize);
        }
        if (fCloseListener != null) {
            fContent.setCloseListener(fCloseListener);
        }
        // A non-opaque content panel lets fComponent's background show through.
        fContent.setOpaque(false);
        fComponent.add(fContent, BorderLayout.CENTER);
    }

    /**
     * Sets the listener for the "PopupClose" action.
     */
    void setCloseListener(final ActionListener l) {
        fCloseListener = l;
        // fContent is always set by the constructor, so it is never null here.
        fContent.setCloseListener(l);
    }

    /**
     * Disposes only the header and content. fComponent stays as it is.
     */
    void dispose() {
       fHeader.dispose();
       fContent.dispose();
    }

    public JComponent getComponent() {
        return fComponent;
    }

    CategoryHeader getHeader() {
        return fHeader;
    }

    public CategoryContentPanel getContentPanel() {
        return fContent;
    }

    /**
     * Returns the Category represented by this panel.
     */
    Category getCategory() {
        return fCategory;
    }
    
}
