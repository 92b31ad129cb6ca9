package com.mathworks.mwswing;

import java.awt.Component;
import java.awt.Dimension;

/**
 * A customization point for MJTable tooltip management of cells whose contents
 * might extend beyond their column boundaries.  Classes implementing this 
 * interface will be responsible for providing application specific logic for
 * the CellViewer
 * 
 *
 * @param <T> Either a JTable or a JTree depending on the specific implementation
 */
public interface CellViewerCustomizer<T> 
{
    /*
     * Return TRUE if the CellViewer should be shown, false otherwise or if the
     * viewer shouldn't be shown for some reason.
     */
    public boolean shouldShowCellViewer(T eventSource);
    
    /*
     * Return the component that will be used to paint the specified event source.
     */
    public Component getCellPainter(T eventSource);
    
    /*
     * Return the correct offset that should be used in order to display
     * the CellViewer.
     */
    public Dimension getCellViewerOffset(T eventSource);

    /*
     * Ability to constrain the height of the popup for CellViewer
     */
    public boolean constrainViewerToCellHeight();
}
