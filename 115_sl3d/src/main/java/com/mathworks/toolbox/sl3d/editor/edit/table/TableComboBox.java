/*
 * A combo box whose popup can be wider than the box itself, with a ComboListener attached only
 * while the box is part of a displayed hierarchy. getPopupSize returns the larger of popupWidth
 * and the current width, together with the current height. setColumn and setTreeItem forward to
 * the listener, so setComboListener must be called before either of them.
 */
package com.mathworks.toolbox.sl3d.editor.edit.table;

import com.mathworks.mwswing.MJComboBox;
import com.mathworks.toolbox.sl3d.editor.tree.item.TreeItem;

import java.awt.Dimension;

/**
 * for showing PopUp List of any width through overriding Swing JComboBox  
 */
class TableComboBox extends MJComboBox { 

    protected int popupWidth;
    ComboListener listener = null;

    public TableComboBox() { 
        super();
        setUI(new TableComboBoxUI());
        popupWidth = 0;
    } 

    public void setPopupWidth( int width ) { 
        popupWidth = width;
    } 

    public Dimension getPopupSize() { 
        Dimension size = getSize();

        // The stored popupWidth is raised to the box width and kept; for example, popupWidth 0
        // with a 120-pixel box returns 120 and stores 120.
        if (popupWidth < size.width) {
            popupWidth = size.width;
        }
        
        return new Dimension( popupWidth, size.height );
    } 
    
    public void setComboListener( ComboListener listener ) { 
        this.listener = listener;
    } 
    
    @Override
    public void addNotify() { 
        // The listener is added in addNotify and removed in removeNotify, so it receives
        // selections only while the box is displayed.
        addActionListener( listener );
        super.addNotify();
    } 

    @Override
    public void removeNotify() { 
        removeActionListener( listener );
        super.removeNotify();
    } 
    
    public void setColumn( int column ) { 
        listener.setColumn( column );
    } 
    
    public void setTreeItem( TreeItem item ) { 
        listener.setTreeItem( item );
    } 
} // End of TableComboBox
