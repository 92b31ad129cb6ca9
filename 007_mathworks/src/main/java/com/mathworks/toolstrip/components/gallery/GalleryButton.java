package com.mathworks.toolstrip.components.gallery;

import com.mathworks.toolstrip.components.ButtonOrientation;
import com.mathworks.toolstrip.components.TSButton;
import com.mathworks.toolstrip.components.gallery.popupview.FavoriteButton;
import javax.swing.Action;

/**
 * A button of a gallery: its item's action, its label on up to the given number of lines, and
 * the favorite star shown over it in the popup.
 */
public class GalleryButton extends TSButton {
    private int fLabelLineCount = 2;
    private boolean fShowSelection;
    private boolean fScaleIcon;
    private FavoriteButton fFavoriteButton;

    public GalleryButton(Action action, ButtonOrientation orientation) {
        super(action);
        setOrientation(orientation);
        setName(action == null ? null : (String) action.getValue(Action.NAME));
    }

    public int getLabelLineCount() {
        return fLabelLineCount;
    }

    public void setLabelLineCount(int count) {
        fLabelLineCount = count;
    }

    /** Whether the button shows its action's selected state as pressed. */
    public boolean showSelection() {
        return fShowSelection;
    }

    public void setShowSelection(boolean show) {
        fShowSelection = show;
    }

    public boolean getScaleIcon() {
        return fScaleIcon;
    }

    public void setScaleIcon(boolean scale) {
        fScaleIcon = scale;
    }

    public FavoriteButton getFavoriteButton() {
        return fFavoriteButton;
    }

    /** Puts the star on the button; visible says whether it shows before the mouse comes over. */
    public void setFavoriteButton(FavoriteButton favoriteButton, boolean visible) {
        if (fFavoriteButton != null) {
            remove(fFavoriteButton);
        }
        fFavoriteButton = favoriteButton;
        if (favoriteButton != null) {
            add(favoriteButton);
            favoriteButton.setVisible(visible);
        }
    }

    @Override
    public String getUIClassID() {
        return "Toolstrip.GalleryButtonUI";
    }
}
