/*
 * Describes a region inside one table cell, given by its row, column and shape, with bounds taken
 * from the shape. A press runs the optional click callback only when one was supplied, and the
 * hover flag is only stored here. Painting does nothing and the tooltip content is null, so
 * subclasses override paint and getToolTipContent to provide them.
 */
package com.mathworks.toolbox.coder.proj.table;

import com.mathworks.util.ParameterRunnable;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

/**
 * A painting and tool tip interface.
 */
public class VirtualComponent {
    private final int fRowIndex;
    private final int fColumnIndex;
    private final Shape fShape;

    private boolean fHovered;
    private ParameterRunnable<MouseEvent> fClickCallback;

    public VirtualComponent(int rowIndex, int columnIndex, Shape shape) {
        this(rowIndex, columnIndex, shape, null);
    }

    public VirtualComponent(int rowIndex, int columnIndex, Shape shape,
                            ParameterRunnable<MouseEvent> clickCallback) {
        fRowIndex = rowIndex;
        fColumnIndex = columnIndex;
        fShape = shape;
        fClickCallback = clickCallback;
    }

    /**
     * Without a callback the press is ignored.
     */
    public void mousePress(MouseEvent e) {
        if (isClickable()) {
            fClickCallback.run(e);
        }
    }

    public boolean isClickable() {
        return fClickCallback != null;
    }

    public void setHovered(boolean hovered) {
        fHovered = hovered;
    }

    public boolean isHovered() {
        return fHovered;
    }

    public JComponent getToolTipContent() {
        return null;
    }

    public Shape getShape() {
        return fShape;
    }

    public Rectangle getBounds() {
        return fShape.getBounds();
    }


    public void paint(Graphics2D g) {
    }

}
