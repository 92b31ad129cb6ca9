package com.mathworks.toolbox.coder.widgets;

import com.mathworks.toolbox.coder.plugin.inputtypes.InputDataProperty;
import com.mathworks.toolbox.coder.proj.table.CellPaintContext;
import com.mathworks.toolbox.coder.proj.table.VirtualComponent;
import com.mathworks.util.ParameterRunnable;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;

import javax.swing.Icon;

/**
 * A type of {@code VirtualComponent} which paints as a button on a cell in the table
 * using a specified {@code javax.swing.Icon}
 */
public class CellActionButton extends VirtualComponent
{    
    private Icon fIcon;
    private CellPaintContext<InputDataProperty> fContext;
    
    /**
     * Creates a {@code VirtualComponent} representing a simple button visible on a table cell.
     * @param rowIndex The row index of the current cell in the table.
     * @param columnIndex The column index of the current cell in the table.
     * @param buttonShape The shape of the button. E.g. rectangle.
     * @param icon The icon to be painted at the top left corner of the button.
     */
    public CellActionButton(final int rowIndex,
            			    final int columnIndex,
                            final Shape buttonShape,
                            final Icon icon)
    {
        // This constructor passes a null action.
        this(rowIndex, columnIndex, buttonShape, icon, null);
    }

    /**
     * Creates a {@code VirtualComponent} representing a simple button visible on a table cell.
     * @param rowIndex The row index of the current cell in the table.
     * @param columnIndex The column index of the current cell in the table.
     * @param buttonShape The shape of the button. E.g. rectangle
     * @param icon The icon to be painted at the top left corner of the button.
     * @param action The action to be taken when this button is clicked. Can be {@code null}
     *               if no action is intended.
     */
    public CellActionButton(final int rowIndex,
            				final int columnIndex,
            				final Shape buttonShape,
            				final Icon icon,
            				final ParameterRunnable<MouseEvent> action)
    {
        super(rowIndex, columnIndex, buttonShape, action);
        fIcon = icon;
    }
    
    
    @Override
    public void paint(final Graphics2D g)
    {
        // The cast requires the shape to be a Rectangle2D.Double. Any other shape, including
        // java.awt.Rectangle, throws ClassCastException.
        Rectangle2D.Double buttonBounds = (Rectangle2D.Double)getShape();
        // The casts truncate toward zero, so an x of 3.7 paints at 3.
        int x = (int) buttonBounds.getX();
        int y = (int) buttonBounds.getY();
        // A null component is passed to paintIcon, so the icon must not depend on one. The icon is
        // not clipped to the button shape.
        fIcon.paintIcon(null, g, x, y);
    }
}
