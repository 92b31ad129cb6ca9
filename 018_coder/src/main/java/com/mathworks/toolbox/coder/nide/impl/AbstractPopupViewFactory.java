/*
 * Does the same lookup as the code info factory but with a settable view priority. A position is
 * resolved through the model's location tree for one type to the narrowest mapped location, and
 * the subclass builds the popup view from it; no location gives a null view.
 */
package com.mathworks.toolbox.coder.nide.impl;

import com.mathworks.toolbox.coder.nide.CodeInfoModel;
import com.mathworks.toolbox.coder.nide.LocationTree;
import com.mathworks.toolbox.coder.nide.MappedInfoLocation;
import com.mathworks.toolbox.coder.nide.NideSourceArtifact;
import com.mathworks.toolbox.coder.nide.PopupContainer;
import com.mathworks.toolbox.coder.nide.PopupView;
import com.mathworks.toolbox.coder.nide.PopupViewFactory;

public abstract class AbstractPopupViewFactory<T> implements PopupViewFactory
{
    private final CodeInfoModel fCodeInfoModel;
    private final Class<T> fLocationType;
    /**
     * Returned as-is by getViewPriority; the two-argument constructor sets it to zero.
     */
    private final int fViewPriority;

    protected AbstractPopupViewFactory(final CodeInfoModel codeInfoModel,
                                       final Class<T> locationType,
                                       final int viewPriority)
    {
        fCodeInfoModel = codeInfoModel;
        fLocationType = locationType;
        fViewPriority = viewPriority;
    }

    /**
     * Takes its arguments in the reverse order of the main constructor, type first, and defaults
     * the priority to zero.
     */
    protected AbstractPopupViewFactory(final Class<T> locationType,
                                       final CodeInfoModel codeInfoModel)
    {
        this(codeInfoModel, locationType, 0);
    }

    @Override
    public int getViewPriority()
    {
        return fViewPriority;
    }

    @Override
    public PopupView createPopupView(final NideSourceArtifact artifact,
                                     final int position,
                                     final PopupContainer container)
    {
        final MappedInfoLocation<T> location = getContentForLocation(artifact, position);
        // Null when no location of the type covers the position, so no popup view is made.
        return location != null ? createPopupView(location) : null;
    }

    @Override
    public MappedInfoLocation<T> getContentForLocation(final NideSourceArtifact artifact,
                                                       final int position)
    {
        final LocationTree<T> locationTree =
            fCodeInfoModel.getLocations(artifact, fLocationType);
        return locationTree.getNarrowestLocationMapped(position);
    }

    protected abstract PopupView createPopupView(MappedInfoLocation<T> location);
}
