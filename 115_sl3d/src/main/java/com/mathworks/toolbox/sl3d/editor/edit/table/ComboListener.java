/*
 * Reacts to a selection in a TableComboBox. When the item set through setTreeItem is a
 * TreeItemRoute, it passes the selected entry's text to matlabLoadEventFields, with true for
 * column 0 and false for column 2, and then ends the owning editor's editing whatever the item or
 * column. setColumn and setTreeItem have to be called before the combo fires, because
 * actionPerformed reads both fields.
 */
package com.mathworks.toolbox.sl3d.editor.edit.table;

import com.mathworks.toolbox.sl3d.editor.tree.item.TreeItem;
import com.mathworks.toolbox.sl3d.editor.tree.item.TreeItemRoute;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ComboListener implements ActionListener { 
    
    int column;
    TreeItem item = null;
    TreeItemTableCellComboBoxEditor editor = null;

    public ComboListener( TreeItemTableCellComboBoxEditor editor ) {
        this.editor = editor;
    }
    
    public void actionPerformed(ActionEvent e) { 

        String event_name = ( (TableComboBox) e.getSource() ).getSelectedItem().toString(); 
        
        if ( item instanceof TreeItemRoute ) { 

            TreeItemRoute item = (TreeItemRoute)this.item;
            
            // Other columns, such as 1, load nothing, but editing is still stopped below.
            switch ( this.column ) { 
                
                case 0: item.matlabLoadEventFields( event_name, true  );
                        break;
                case 2: item.matlabLoadEventFields( event_name, false );
                        break;
            } 
        } 
        
        editor.fireEditingStopped();
    } 
    
    public void setColumn( int column ) { 
        this.column = column;
    } 
    
    public void setTreeItem( TreeItem item ) { 
        this.item = item;
    } 
} // End of ComboListener
