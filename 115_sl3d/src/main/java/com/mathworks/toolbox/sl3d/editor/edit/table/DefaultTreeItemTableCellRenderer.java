package com.mathworks.toolbox.sl3d.editor.edit.table;

import com.mathworks.toolbox.sl3d.editor.edit.FontSetter;
import com.mathworks.toolbox.sl3d.editor.tree.item.TreeItem;
import com.mathworks.toolbox.sl3d.editor.tree.item.TreeItemField;
import com.mathworks.toolbox.sl3d.editor.tree.item.TreeItemRoute;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Overriding Swing TableCellRenderer to change background color for different cell selection states.
 * Default, selected, unselected cells. Unselected can have 'OK' or 'NOT-OK' (pink) status, based
 * on type and format of value.
 */
class DefaultTreeItemTableCellRenderer extends DefaultTableCellRenderer {

    /**
     * Fixed at construction, so the font rule applies to every cell this renderer draws.
     */
    TreeItem item = null;

    public DefaultTreeItemTableCellRenderer( TreeItem item ) {
        super();
        this.item = item;
    }

    public Component
    getTableCellRendererComponent( JTable table, Object value, 
                                   boolean isSelected, boolean hasFocus, 
                                   int row, int column) 
    {
        JComponent c = ( JComponent )super.getTableCellRendererComponent( table, value, isSelected, hasFocus, row, column );
        
        // Field values use a monospaced font, except for routes and SFBool fields.
        if ( ! ( item instanceof TreeItemRoute ) &&
             ( item instanceof TreeItemField ) ) {
            
            if ( ! ((TreeItemField)item).getType().equals( "SFBool" ) ) { 

                // Only the font family changes; the current size is kept.
                FontSetter.getFontSetter().setMonospacedFont( c, c.getFont().getSize() );
            } 
        } 
        
        // Both branches set background and foreground, so every cell ends up with look-and-feel
        // colours or pink.
        if ( isSelected ) { 
            c.setBackground(  ( Color ) UIManager.getDefaults().get( "Table.selectionBackground" ) );
            c.setForeground(  ( Color ) UIManager.getDefaults().get( "Table.selectionForeground" ) );
        } 
        else { 
            Color color = ( Color ) UIManager.getDefaults().get( "Table.background" );
            
            // Assumes the table's model is a TreeItemTableModel. Invalid values show pink only
            // when unselected; selected cells always use the selection colours.
            if( ! ( ( TreeItemTableModel )table.getModel() ).isValueAtOK(row, column) ) { 
                color = Color.PINK;
            } 
            
            c.setBackground( color );
            c.setForeground( ( Color ) UIManager.getDefaults().get( "Table.foreground" ) );
        }
        return c;
    }
} // End of DefaultTreeItemTableCellRenderer
