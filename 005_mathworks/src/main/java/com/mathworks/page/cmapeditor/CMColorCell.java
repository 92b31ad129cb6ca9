package com.mathworks.page.cmapeditor;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.Shape;

/**
 * One colour of the colormap as the editor draws it: a cell of the cell row, with its index in the
 * colormap and whether it is selected.
 */
public class CMColorCell {
    private final Rectangle fShape;
    private final int fCellindex;
    private Color fColor;
    private boolean fSelected;

    public CMColorCell(int x, int y, int width, int height, int cellindex, Color color) {
        fShape = new Rectangle(x, y, width, height);
        fCellindex = cellindex;
        fColor = color;
    }

    public Color getColor() {
        return fColor;
    }

    public void setColor(Color color) {
        fColor = color;
    }

    public Shape getShape() {
        return fShape;
    }

    public Rectangle getBounds() {
        return fShape.getBounds();
    }

    public int getCellindex() {
        return fCellindex;
    }

    public int getIndex() {
        return fCellindex;
    }

    public boolean isSelected() {
        return fSelected;
    }

    public void setSelected(boolean selected) {
        fSelected = selected;
    }
}
