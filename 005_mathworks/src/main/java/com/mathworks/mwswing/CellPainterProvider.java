package com.mathworks.mwswing;

import java.awt.Component;

/**
 * A list, table or tree that can give the component that paints its cells, for CellViewer.
 */
public interface CellPainterProvider {
    Component getCellPainter();
}
