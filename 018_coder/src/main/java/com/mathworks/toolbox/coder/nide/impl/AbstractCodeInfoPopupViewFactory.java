/*
 * Turns a source position into a popup. createPopupView asks the code info model for the location
 * tree of the single info type given at construction, takes the narrowest location mapped at that
 * position, and passes it to the subclass's createPopupView. With no location there is no popup.
 */
package com.mathworks.toolbox.coder.nide.impl;

import com.mathworks.toolbox.coder.nide.CodeInfoModel;
import com.mathworks.toolbox.coder.nide.LocationTree;
import com.mathworks.toolbox.coder.nide.MappedInfoLocation;
import com.mathworks.toolbox.coder.nide.NideSourceArtifact;
import com.mathworks.toolbox.coder.nide.PopupContainer;
import com.mathworks.toolbox.coder.nide.PopupView;
import com.mathworks.toolbox.coder.nide.PopupViewFactory;

import java.util.List;

public abstract class AbstractCodeInfoPopupViewFactory<T> implements PopupViewFactory
{
    /**
     * Class token that picks which kind of info the model's location tree holds for each file.
     */
    private final Class<T> fInfoType;
    private final CodeInfoModel fInfoModel;

    public AbstractCodeInfoPopupViewFactory(CodeInfoModel infoModel, Class<T> infoType)
    {
        fInfoModel = infoModel;
        fInfoType = infoType;
    }

    @Override
    public PopupView createPopupView(NideSourceArtifact file,
                                     int position,
                                     PopupContainer container)
    {
        MappedInfoLocation<T> info = getContentForLocation(file, position);
        return info != null ? createPopupView(info) : null;
    }

    @Override
    public MappedInfoLocation<T> getContentForLocation(NideSourceArtifact file,
                                                       int position)
    {
        LocationTree<T> tree = fInfoModel.getLocations(file, fInfoType);
        return tree.getNarrowestLocationMapped(position);
    }

    @Override
    public int getViewPriority()
    {
        return 0;
    }

    /**
     * Takes the first location in the list's iteration order; an empty list makes next() throw
     * NoSuchElementException.
     */
    protected MappedInfoLocation<T> selectLocation(List<MappedInfoLocation<T>> locations)
    {
        return locations.iterator().next();
    }

    protected abstract PopupView createPopupView(MappedInfoLocation<T> location);
}
