/*
 * Creates popup views for a position in a source artifact, with a priority, and looks up the info
 * location there.
 */
package com.mathworks.toolbox.coder.nide;

public interface PopupViewFactory {
    int getViewPriority();

    PopupView createPopupView(final NideSourceArtifact artifact, final int position, final PopupContainer container);

    MappedInfoLocation<?> getContentForLocation(final NideSourceArtifact artifact, final int position);
}
