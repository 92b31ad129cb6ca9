package com.mathworks.toolstrip.components.gallery.popupview;

import com.mathworks.mwswing.MJButton;
import com.mathworks.toolstrip.components.gallery.GalleryIcon;
import com.mathworks.toolstrip.components.gallery.model.GalleryModel;
import com.mathworks.toolstrip.components.gallery.model.Item;

/**
 * The star that marks an item a favorite; a click adds or removes the item through its
 * FavoriteAction.
 */
public class FavoriteButton extends MJButton {
    private Item fItem;

    public FavoriteButton() {
        this(false);
    }

    public FavoriteButton(boolean large) {
        setBorderPainted(false);
        setContentAreaFilled(false);
        setFocusable(false);
        setIcon(GalleryIcon.INACTIVE_FAVORITE_ICON.getIcon());
        setRolloverIcon(GalleryIcon.HOVER_STAR.getIcon());
        setPressedIcon(GalleryIcon.PRESSED_STAR.getIcon());
    }

    public FavoriteButton(Item item, GalleryModel model, Runnable animation, boolean large) {
        this(large);
        setItem(item);
        setAction(new FavoriteAction(item, model, animation));
        setHideActionText(true);
        setIcon(model.isFavorite(item) ? GalleryIcon.ACTIVE_FAVORITE_ICON.getIcon() : GalleryIcon.INACTIVE_FAVORITE_ICON.getIcon());
    }

    public Item getItem() {
        return fItem;
    }

    public void setItem(Item item) {
        fItem = item;
    }
}
