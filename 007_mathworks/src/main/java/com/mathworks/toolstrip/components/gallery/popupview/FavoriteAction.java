package com.mathworks.toolstrip.components.gallery.popupview;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolstrip.components.gallery.GalleryResources;
import com.mathworks.toolstrip.components.gallery.model.GalleryModel;
import com.mathworks.toolstrip.components.gallery.model.Item;
import java.awt.event.ActionEvent;

/**
 * Adds an item to the favorites, or removes it when it is one; with an animation, the animation
 * moves the item and changes the model.
 */
public class FavoriteAction extends MJAbstractAction {
    private final Item fItem;
    private final GalleryModel fModel;
    private final Runnable fAnimation;

    public FavoriteAction(Item item, GalleryModel model) {
        this(item, model, null);
    }

    public FavoriteAction(Item item, GalleryModel model, Runnable animation) {
        super(GalleryResources.getString(model.isFavorite(item) ? "favorite.remove.menuitem" : "favorite.add.menuitem"));
        fItem = item;
        fModel = model;
        fAnimation = animation;
        setTip(GalleryResources.getString(model.isFavorite(item) ? "favorite.remove.tooltip" : "favorite.add.tooltip"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        boolean add = !fModel.isFavorite(fItem);
        if (fAnimation instanceof CategorizedView.FavoriteAnimation) {
            ((CategorizedView.FavoriteAnimation) fAnimation).setItem(fItem);
            ((CategorizedView.FavoriteAnimation) fAnimation).setMoveTo(add);
            fAnimation.run();
        } else if (add) {
            fModel.addToFavorites(fItem);
        } else {
            fModel.removeFromFavorites(fItem);
        }
    }
}
