package com.mathworks.toolstrip.components.gallery;

import com.google.common.base.Preconditions;

import java.util.EnumSet;

import javax.swing.JComponent;

/**
 * GalleryOptions is a collection of customization options for a gallery. This is a fluent-style
 * builder class: each setter changes this instance and returns it, so the statement
 * new GalleryOptions().setRowCount(2).setColumnWidth(3.0f)
 * returns GalleryOptions with rowCount and columnWidth set to 2 and 3.0f respectively.
 *
 */
public class GalleryOptions {
    /**
     * Provides a mechanism for configuring the view styles used when a gallery is shown as a
     * popup. To use a different popup view, call setPopupViews on a GalleryOptions object,
     * passing this enum as argument.
     */
    public enum PopupViewType {
        /** List view. */
        LIST,

        /** Compact list view. */
        COMPACT_LIST,

        /** Icon view. */
        ICON,

        /** Browse view. */
        BROWSE,

        /** No popup view. */
        NONE
    }

    /**
     * Provides a mechanism for configuring the method of movement
     */
    public enum MoveOption {
        /** Show no move arrows */
        NONE, 
        /** Allow item movement only within the Favorites */
        WITHIN_FAVORITES, 
        /** Allow item movement only between category member items */
        WITHIN_CATEGORIES, 
        /** Allow item movement between Favorites and category member items */
        ACROSS_CATEGORIES }


    private int fRowCount;
    private int fLabelLineCount;
    private float fColumnWidth;
    private int fMinColumnCount;
    private int fMaxColumnCount;
    private EnumSet<PopupViewType> fPopupViews;
    private PopupViewType fInitialPopupView;
    private boolean fEnableSearch;
    private boolean fMultiSelectPopup;
    private boolean fShowOnlyFavoritesOnToolstrip;
    private boolean fShareModel;
    private boolean fSupportFavorites;
    private boolean fShowFavoritesCategory;
    private boolean fShowCloseButton;
    private boolean fShowSelection;
    private boolean fShowEmptyCategories;
    private boolean fIconScalingEnabled;
    private boolean fCategoryMoveEnabled;

    private MoveOption fItemMoveOption;
    private JComponent fPopupExtension;

    /**
     * Contains the layout options specific to a given gallery. Includes number of rows, columns,
     * and text lines. Includes popup options for multi select, search, and custom popup extensions.
     * Default settings are
     * rowCount = 1,
     * lineCount = 0,
     * columnWidth = 1,
     * minColumnCount = 1,
     * popupView = {ICON, LIST},
     * initialPopupView = ICON,
     * enableSearch = true,
     * multiSelectPopup = false.
     */
    public GalleryOptions() {
        // Defaults not listed above: the maximum column count is Integer.MAX_VALUE; favorites are
        // supported and their category shown; the close button is shown; icon scaling and category
        // moves are on. Items move within favorites; selection and empty categories are hidden;
        // there is no popup extension.
        fRowCount = 1;
        fLabelLineCount = 0;
        fColumnWidth = 1f;
        fMinColumnCount = 1;
        fMaxColumnCount = Integer.MAX_VALUE;
        // getPopupViews returns this set itself, not a copy, so changes made through the getter
        // change these options.
        fPopupViews = EnumSet.of(PopupViewType.ICON, PopupViewType.LIST);
        fInitialPopupView = PopupViewType.ICON;
        fEnableSearch = true;
        fMultiSelectPopup = false;
        fShowOnlyFavoritesOnToolstrip = false;
        fShareModel = false;
        fSupportFavorites = true;
        fShowFavoritesCategory = true;
        fShowCloseButton = true;
        fShowSelection = false;
        fShowEmptyCategories = false;
        fIconScalingEnabled  = true;
        fCategoryMoveEnabled = true;
        fItemMoveOption = MoveOption.WITHIN_FAVORITES;
    }

    /**
     * Sets the number of rows to display in the gallery. rowCount must be in the range [1,3].
     * Default is 1 row.
     */
    public GalleryOptions setRowCount(int rowCount) {
        // Accepted values are 1 to 3; 0 or 4 throws IllegalArgumentException. The message template
        // has no %s, so Guava appends the value in brackets, e.g. "requested [4]".
        Preconditions.checkArgument(rowCount > 0, "A gallery must display at least one row, requested ", rowCount);
        Preconditions.checkArgument(rowCount <= 3, "A gallery cannot display more than two rows, requested ", rowCount);
        fRowCount = rowCount;
        return this;
    }

    /**
     * Sets the number of lines used for gallery text, at most two. Default is zero lines.
     */
    public GalleryOptions setLabelLineCount(int lineCount) {
        // Only the upper bound of 2 is checked.
        Preconditions.checkArgument(lineCount <= 2,
                                    "A gallery cannot display more than two label lines, requested ", lineCount);
        fLabelLineCount = lineCount;
        return this;
    }

    /**
     * Defines the column width. Default is 1f.
     */
    public GalleryOptions setColumnWidth(float columnWidth) {
        // No check is made, so zero or negative widths are stored.
        fColumnWidth = columnWidth;
        return this;
    }

    /**
     * Defines the minimum column count in a gallery. Must be at least one.
     */
    public GalleryOptions setMinColumnCount(int minColumnCount) {
        // Minimum and maximum are checked separately; nothing here keeps the minimum at or below
        // the maximum.
        Preconditions.checkArgument(minColumnCount > 0, "A gallery must display at least one column, specified ", minColumnCount);
        fMinColumnCount = minColumnCount;
        return this;
    }

    /**
     * Defines the maximum column count in a gallery. Must be at least one. Default is
     * Integer.MAX_VALUE.
     */
    public GalleryOptions setMaxColumnCount(int maxColumnCount) {
        Preconditions.checkArgument(maxColumnCount > 0, "A gallery must display at least one column, specified ", maxColumnCount);
        fMaxColumnCount = maxColumnCount;
        return this;
    }

    /**
     * Sets the popup view options
     */
    public GalleryOptions setPopupViews(EnumSet<PopupViewType> popupViews) {
        // The caller's set is stored by reference; null is accepted and later returned by
        // getPopupViews.
        fPopupViews = popupViews;
        return this;
    }

    /**
     * Sets the view used when a gallery's popup is opened.
     */
    public GalleryOptions setInitialPopupView(PopupViewType initialPopupView) {
        // Not checked against the popup view set; the default ICON is in the default set.
        fInitialPopupView = initialPopupView;
        return this;
    }

    /**
     * Enables/Disables the search function.
     */
    public GalleryOptions setEnableSearch(boolean enable) {
        fEnableSearch = enable;
        return this;
    }

    /**
     * Enables/Disables the multi-select popup.
     */
    public GalleryOptions setMultiSelectPopup(boolean enable) {
        fMultiSelectPopup = enable;
        return this;
    }

    /**
     * Sets whether only the favorites are shown on the toolstrip.
     */
    public GalleryOptions setShowOnlyFavoritesOnToolstrip(boolean favoritesOnly) {
        fShowOnlyFavoritesOnToolstrip = favoritesOnly;
        return this;
    }

    /**
     * Sets whether the model is shared.
     */
    public GalleryOptions setShareModel(boolean subscribe) {
        fShareModel = subscribe;
        return this;
    }

    /**
     * Configures whether favoriting functionality is supported by a gallery.
     */
    public GalleryOptions setSupportFavorites(boolean favoritesSupported) {
        fSupportFavorites = favoritesSupported;
        return this;
    }

    /**
     * Configures whether the favorites category is shown in a gallery popup.
     */
    public GalleryOptions setShowFavoritesCategory(boolean showFavoritesCategory) {
        fShowFavoritesCategory = showFavoritesCategory;
        return this;
    }

    /**
     * Configures whether the close button is shown in a gallery popup.
     */
    public GalleryOptions setShowCloseButton(boolean showCloseButton) {
        fShowCloseButton = showCloseButton;
        return this;
    }

    /**
     * Configures whether selected items from gallery popups should appear selected in the 
     * toolstrip.
     */
    public GalleryOptions setShowSelection(boolean showSelection) {
        fShowSelection = showSelection;
        return this;
    }

    /**
     * Configures whether to include categories in a gallery popup even if they are empty.
     */
    public GalleryOptions setShowEmptyCategories(boolean showEmpty) {
        fShowEmptyCategories = showEmpty;
        return this;
    }

    /**
     * Configures whether icon scaling is enabled.
     */
    public GalleryOptions setIconScalingEnabled(final boolean iconScalingEnabled) {
        fIconScalingEnabled = iconScalingEnabled;
        return this;
    }

    /**
     * Configures whether moving categories is enabled.
     */
    public GalleryOptions setCategoryMoveEnabled(final boolean categoryMoveEnabled) {
        fCategoryMoveEnabled = categoryMoveEnabled;
        return this;
    }
    
    /**
     * Sets the method of moving items
     */
    public GalleryOptions setMoveOption(MoveOption moveOption) {
        // Null is accepted and returned by getMoveOption.
        fItemMoveOption = moveOption;
        return this;
    }
    
    /**
     * Configures the extension for the gallery popup.
     */
    public GalleryOptions setPopupExtenson(JComponent popupExtension) {
        // Null is accepted, which is also the default.
        fPopupExtension = popupExtension;
        return this;
    }

    /**
     * Retrieves the number of rows that a gallery will try to show.
     */
    public int getRowCount() {
        return fRowCount;
    }

    /**
     * Retrieves the number of text lines a gallery will try to show.
     */
    public int getLabelLineCount() {
        return fLabelLineCount;
    }

    /**
     * Retrieves the gallery's proposed column width.
     */
    public float getColumnWidth() {
        return fColumnWidth;
    }

    /**
     * Retrieves the gallery's desired minimum column count.
     */
    public int getMinColumnCount() {
        return fMinColumnCount;
    }

    /**
     * Retrieves the gallery's desired maximum column count.
     */
    public int getMaxColumnCount() {
        return fMaxColumnCount;
    }

    /**
     * Retrieve the set of view popup options.
     */
    public EnumSet<PopupViewType> getPopupViews() {
        return fPopupViews;
    }

    /**
     * Retrieve the initial popup view type.
     */
    public PopupViewType getInitialPopupView() {
        return fInitialPopupView;
    }

    /**
     * Indicates if searching is enabled in gallery popup.
     */
    public boolean getEnableSearch() {
        return fEnableSearch;
    }

    /**
     * Retrieves the multi-select popup enable value.
     */
    public boolean getMultiSelectPopup() {
        return fMultiSelectPopup;
    }

    /**
     * Returns whether only the favorites are shown on the toolstrip.
     */
    public boolean showOnlyFavoritesOnToolstrip() {
        return fShowOnlyFavoritesOnToolstrip;
    }

    /**
     * Returns whether the model is shared.
     */
    public boolean shareModel() {
        return fShareModel;
    }

    /**
     * Indicates whether favoriting functionality is supported by a gallery.
     */
    public boolean supportFavorites() {
        return fSupportFavorites;
    }

    /**
     * Indicates whether the favorites category is shown in a gallery popup.
     */
    public boolean showFavoritesCategory() {
        return fShowFavoritesCategory;
    }

    /**
     * Indicates whether the close button is shown in a gallery popup.
     */
    public boolean showCloseButton() {
        return fShowCloseButton;
    }

    /**
     * Indicates whether selected items in a gallery popup should appear selected in the toolstrip.
     */
    public boolean showSelection() {
        return fShowSelection;
    }

    /**
     * Indicates whether to include empty categories in a gallery popup.
     */
    public boolean showEmptyCategories() {
        return fShowEmptyCategories;
    }

    /**
     * Indicates whether icon scaling is enabled for a gallery.
     */
    public boolean iconScalingEnabled() {
        return fIconScalingEnabled;
    }

    /**
     * Indicates whether moving categories is enabled for a gallery.
     */
    public boolean categoryMoveEnabled() {
        return fCategoryMoveEnabled;
    }
    
    /**
     * Returns the method of moving allowed by this gallery
     */
    public MoveOption getMoveOption() {
        return fItemMoveOption;
    }
    
    /**
     * Returns the extension for the Popup.
     */
    public JComponent getPopupExtension() {
        return fPopupExtension;
    }
}
