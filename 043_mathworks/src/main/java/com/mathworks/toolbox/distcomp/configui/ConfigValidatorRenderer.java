package com.mathworks.toolbox.distcomp.configui;

import com.mathworks.mwswing.table.ListColorUtils;
import com.mathworks.toolbox.distcomp.configui.validation.ValidationStatus;

import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Image;
import java.awt.image.ImageObserver;
import java.util.HashMap;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * A Table Cell Renderer that renders an icon corresponding to the {@link ValidationStatus}. The
 * implementation handles animated icons, and will correctly handle {@link JTable} instances that
 * reuse renderers for multiple cells simultaneously.
 */
class ConfigValidatorRenderer extends ValidationStatusComponent implements TableCellRenderer
{
    /**
     * A record of the cells that currently show an animated status icon, mapped to that icon.
     */
    private final HashMap<Cell, ImageIcon> fAnimatedCells;
    
    /** The JTable that this renderer is initialized with. */
    private JTable fTable;
    
    /**
     * Construct a new instance of this renderer, supporting the specified JTable.
     * 
     * @param table
     */
    public ConfigValidatorRenderer( final JTable table )
    {
        // No border is used for JTable cell rendering.
        super(false);
        
        // Keyed by Cell value, not by component. This matters because one renderer instance draws
        // every cell of the column.
        fAnimatedCells = new HashMap<Cell, ImageIcon>();
        
        fTable = table;
        setOpaque( true );
        // Only animated icons get an observer. Each observer holds its own icon, so a frame update
        // repaints only the cells showing that icon.
        for( ValidationStatus status : ValidationStatus.values() )
        {
            if( isIconAnimated( status ) )
            {
                final ImageIcon icon = this.getIcon(status);
                // Frame updates for this icon now come to AnimationObserver rather than to
                // whatever component last painted it.
                icon.setImageObserver(new AnimationObserver(icon));
            }
        }
    }
    
    public Component getTableCellRendererComponent( final JTable table, final Object value,
                                                    final boolean isSelected, final boolean hasFocus,
                                                    final int row, final int column )
    {
        // Cell rectangles are repainted on fTable, so rendering another table would repaint the
        // wrong component.
        assert ( table == fTable ) : "Cannot be used to render a different JTable.";
        
        final ValidationStatus status = (ValidationStatus) value;
        this.setStatus( status );
        
        // Each render records or clears its cell. The map therefore follows the last status
        // painted in each cell, and a cell that turns static stops being repainted.
        final Cell cell = new Cell( row, column );
        if( isIconAnimated( (ValidationStatus) value ) )
        {
            fAnimatedCells.put( cell, getIcon( status ) );
        } else {
            fAnimatedCells.remove( cell );
        }
        
        // Focus for the colors is the table's, not the cell's hasFocus argument.
        final Color fg = ListColorUtils.getListForegroundColor( table, isSelected, table.hasFocus() );
        setForeground( fg );
        
        final Color bg = ListColorUtils.getListAlternatingBackgroundColor( table, row, isSelected, table.hasFocus() );
        setBackground( bg );
        
        // The same component is returned for every cell and restyled on each call.
        return this;
    }
    
    /**
     * Triggers a repaint of the cells that show the specified {@link ImageIcon}.
     * 
     * @param icon image
     */
    private void repaintAnimatedCells( final ImageIcon icon )
    {
        // fAnimatedCells is used only on the EDT. Rendering runs there, and imageUpdate moves its
        // work there with invokeLater.
        assert ( EventQueue.isDispatchThread() ) : "Must be run within the Dispatch Thread.";
        
        for( Cell cell : fAnimatedCells.keySet() )
        {
            // If the cell doesn't show this icon then don't repaint it.
            if( icon != fAnimatedCells.get( cell ) )
            {
                continue;
            }
            // Repaint the cell bounds.
            fTable.repaint( fTable.getCellRect( cell.fRow, cell.fCol, false ) );
        }
    }
    
    /**
     * A cell coordinate, accessible to this enclosing class.
     */
    private static class Cell
    {
        private final int fRow;
        private final int fCol;
        
        public Cell( final int row, final int col )
        {
            fRow = row;
            fCol = col;
        }
        
        /**
         * This agrees with equals, since equal cells have equal row and column. Cells with the
         * same row plus column collide: (1,2) and (2,1) both give 48, and equals tells them apart.
         */
        @Override
        public int hashCode()
        {
            // Just a simple arithmetic operation.
            return (fRow + fCol) << 4;
        }
        
        @Override
        public boolean equals( final Object obj )
        {
            if( this == obj )
            {
                return true;
            }
            if( null == obj || !(obj instanceof Cell) )
            {
                return false;
            }
            final Cell that = (Cell) obj;
            return (this.fRow==that.fRow) && (this.fCol==that.fCol);
        }
    }
    
    /**
     * An image observer that detects changes to loaded icons, and repaints only the cells that use
     * the icon.
     */
    private class AnimationObserver implements ImageObserver
    {
        /** The icon that we're observing */
        private final ImageIcon fIcon;
        
        /**
         * Construct a new {@link AnimationObserver} on the specified image.
         * 
         * @param icon
         */
        public AnimationObserver( final ImageIcon icon )
        {
            fIcon = icon;
        }
        
        /**
         * This can be called on an image loading thread rather than the EDT.
         */
        public boolean imageUpdate( final Image img, final int infoflags, final int x, final int y,
                                    final int width, final int height )
        {
            // ALLBITS or FRAMEBITS flags
            if( (infoflags & (FRAMEBITS|ALLBITS)) != 0 )
            {
                // Generate a Runnable that repaints the animated cells in the reference to the
                // current ImageIcon.
                final Runnable runnable = new Runnable()
                {
                    public void run()
                    {
                        repaintAnimatedCells( fIcon );
                    }
                };
                // If this happened within the Event Dispatch Thread then we can go ahead and
                // repaint. Otherwise we should schedule this repaint to happen in the EDT.
                if( !EventQueue.isDispatchThread() )
                {
                    // The repaint is queued so that fAnimatedCells and the Swing calls are only
                    // touched on the EDT.
                    EventQueue.invokeLater( runnable );
                } else {
                    runnable.run();
                }
            }
            // Stop receiving updates once the image is aborted or complete.
            return ( infoflags & (ABORT|ALLBITS) ) == 0;
        }
    }    
}
