/*
 * Tiled view area for the editor. It starts as a 1×1 grid and listens to its own grid events. When
 * tiles merge, it passes the command "updateViewPaneGUI" to fTree.callMatlabAsynchronously. Tile
 * rectangles are clamped to non-negative sizes. setGridSize removes the components of vanishing
 * tiles before the grid is resized.
 */
package com.mathworks.toolbox.sl3d.editor;

import com.mathworks.mwswing.MJTiledPane;
import com.mathworks.toolbox.sl3d.editor.tree.SceneTree;

import java.awt.Dimension;
import java.awt.Rectangle;

public class TiledPane extends MJTiledPane implements MJTiledPane.GridListener {
    SceneTree fTree;
    
    public TiledPane(SceneTree tree) {
        super(new Dimension(1, 1));
        fTree = tree;
        setName("Editor_TiledPane");
        
        addGridListener(this);
    }

    protected Rectangle getTilePixelRect(int n) {
        Rectangle r = super.getTilePixelRect(n);
        // A negative width or height becomes 0.
        r.setSize((int) Math.max(0.0, r.getWidth()),
                (int) Math.max(0.0, r.getHeight()));
        return r;
    }

    public void gridSizeChanged(MJTiledPane sender, Dimension oldSize, Dimension newSize) { }

    public void tilesMerged(MJTiledPane sender, int n, int m) {
        fTree.callMatlabAsynchronously(new Object[] { "updateViewPaneGUI" }, true);
    }

    public void tileSplit(MJTiledPane sender, int n, int m) { }
    
    public void setGridSize(Dimension d) {
        Dimension oldSize = getGridSize();
        
        // Only slots present in the old grid but absent from the new one are removed. For example,
        // shrinking from 2×2 to 1×2 removes indices 2 and 3.
        for (int i = 0; i < fComponents.length; i++) {
            if (i >= d.getWidth() * d.getHeight()
                    && i < oldSize.getWidth() * oldSize.getHeight()
                    && fComponents[i] != null) {
                remove(fComponents[i]);
            }
        }
        
        super.setGridSize(d);
    }
}
