package com.mathworks.toolbox.distcomp.admincenter.services.view;

import com.mathworks.toolbox.distcomp.admincenter.services.model.Hostname;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * In order to get the tooltip in the table, we need to get the renderer for the
 * point, the component for the renderer and then use the given point to
 * ask the component for its tooltip. If we need this functionality in some other
 * table, then pull it into a base class that sub-classes can use. They will need
 * to implement {@code getToolTipText(MouseEvent)} and call this method there.
 */
public class TableTooltipUtil {

    
    /**
     * Get the tooltip text for the specified event and table.
     * If a {@link JComponent} exists for the point which has a tooltip (via 
     * {@link JComponent#getToolTipText(MouseEvent)}), then this is provided.  
     */
    public static String getTooltip(final JTable table, final MouseEvent event) {
        
        String tip = null;
        final Point p = event.getPoint();
        // Both methods return -1 when the point lies outside the table's cells, and then only the
        // table-level tooltip is used.
        final int hitColumnIndex = table.columnAtPoint(p);
        final int hitRowIndex = table.rowAtPoint(p);

        if (hitColumnIndex != -1 &&
                hitRowIndex != -1) {
            // prepareRenderer returns the component set up with this cell's value, so its tooltip
            // and preferred size match what is drawn.
            final TableCellRenderer renderer = table.getCellRenderer(hitRowIndex, hitColumnIndex);
            final Component component =
                table.prepareRenderer(renderer, hitRowIndex, hitColumnIndex);

            //First search for component to have a tooltip, and use that.
            //Otherwise we'll use the jtable tooltip text.
            
            final Rectangle cellBounds = table.getCellRect(hitRowIndex, hitColumnIndex, false);
            if (component instanceof JComponent) {
                // Turns table coordinates into cell-local ones. A point (130, 45) in a cell at
                // (100, 32) becomes (30, 13).
                p.translate(-cellBounds.x, -cellBounds.y);
                final MouseEvent newEvent = new MouseEvent(
                        component,
                        event.getID(),
                        event.getWhen(),
                        event.getModifiers(),
                        p.x,
                        p.y,
                        event.getClickCount(),
                        event.isPopupTrigger());
    
                // The component sees an event at the same place within the cell, so it can give a
                // position-dependent tooltip.
                tip = ((JComponent)component).getToolTipText(newEvent);
            }
            
            //If it is not shown, then show the full text
            if (tip == null && 
                    cellBounds.width < component.getPreferredSize().width) {
                
                // Reached only when the renderer gave no tooltip and the cell is narrower than the
                // component's preferred width, so the full value serves as the tip.
                Object val = table.getValueAt(hitRowIndex, hitColumnIndex);
                if (val instanceof Hostname) {
                    // Hostname values are turned into display text by HostnameRenderer rather than
                    // by their toString.
                    val = HostnameRenderer.getDisplayHostname((Hostname)val, true);
                }
                
                tip = (val == null) ? null : val.toString(); 
            }
        }

        // If the component did not provide a tooltip, then use the jtable one
        if (tip == null) {
            // Also used when the point misses every cell, or when the cell value is null.
            tip = table.getToolTipText();
        }
        return tip;
    }
}
