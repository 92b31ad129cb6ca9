package com.mathworks.mwswing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableCellEditor;
import javax.swing.tree.DefaultTreeSelectionModel;

/**
 * MJTreeTable is a Tree-Table combination class.
 */

public class MJTreeTable extends MJTable{

    /** Welded tree which is used to directly render the tree*/
    protected TreeTableCellRenderer fTree;

    /**
     * @param treeTableModel - the model for the tree table
     */
    public MJTreeTable(TreeTableModel treeTableModel){
        super();

        // Create the tree. It will be used as a renderer and editor.
        // 
        fTree = createTreeTableCellRenderer(this,treeTableModel);

        // Install a tableModel representing the visible rows in the tree.
        super.setModel(new TreeTableModelAdapter(treeTableModel, fTree));

        // Force the JTable and JTree to share their row selection models.
        fTree.setSelectionModel(new DefaultTreeSelectionModel() {
            {
                // The table uses the tree selection model's list selection model.
                setSelectionModel(listSelectionModel);
            }
        });

        // Make the tree and table row heights the same.
        fTree.setRowHeight(getRowHeight());

        // Install the tree editor renderer and editor.
        setDefaultRenderer(TreeTableModel.class, fTree);
        setDefaultEditor(TreeTableModel.class, new TreeTableCellEditor());

        // With no grid and no spacing, cells touch, so the tree drawn in its column lines up row
        // for row.
        setShowGrid(false);
        setIntercellSpacing(new Dimension(0, 0));
    }

    /**
     * Returns -1 while the tree column is being edited, otherwise the
     * row being edited.
     *
     * @return the row being edited
     */

    public int getEditingRow() {
        return (editingColumn >= 0 && getColumnClass(editingColumn) == TreeTableModel.class) ? 
                -1: editingRow;
    }

    /**
     *  Set the font. Also set the font of the tree.
     */
    public void setFont(Font font) {
        super.setFont(font);
        // The null check covers calls made during the superclass constructor, before fTree is
        // assigned.
        if (fTree != null) {
            fTree.setFont(font);
        }
    }

    /**
     * Sets the color of the tree.
     */
    public void setBackground(Color color) {
        super.setBackground(color);
        if (fTree != null) {
            fTree.setBackground(color);
        }
    }

    /**
     * Set the color of the tree
     */
    public void setForeground(Color color) {
        super.setForeground(color);
        if (fTree != null) {
            fTree.setForeground(color);
        }
    }

    /**
     * Get the tree in the treetable
     */
    public MJTree getTree() {
        return fTree;
    }

    /** Expands all nodes of the tree */
    public void expandAllNodes() {
        fTree.expandAllNodes();
    }

    public final void updateTreeTableView() {
        // The tree is refreshed first. The table event then makes the table re-read every row
        // through the adapter built on that tree.
        fTree.fireTreeModelChanged();
        tableChanged(new TableModelEvent(getModel()));
        repaint();
    }
  
    /**
     * Scroll the table so that the given cell coordinates are
     * visible.
     * @param row - the row index of the cell
     * @param column - the column index of the cell
     */
    public void showCell(int row, int column) {
        // Includes intercell spacing in the rectangle scrolled into view.
        Rectangle rect = getCellRect(row, column, true);
        scrollRectToVisible(rect);
    }

    /** Creates the TreeTableCellRenderer */
    protected TreeTableCellRenderer createTreeTableCellRenderer (
            MJTreeTable treeTable, TreeTableModel treeTableModel) {
        // Runs from the constructor, so an override runs before its own subclass's fields are
        // initialized.
        return new TreeTableCellRenderer(treeTable,treeTableModel);
    }
    
    /** 
     * TreeTableCellEditor implementation.
     * Component returned is the JTree.
     */   
    public class TreeTableCellEditor 
        extends AbstractTreeTableCellEditor 
        implements TableCellEditor {
        
        /**
         * @param _table JTreeTable that is asking the editor to edit; can be null
         * @param _value the value of the cell to be edited; 
         *               can be null
         * @param _isSelected true if the cell is to be rendered with highlighting
         * @param _row the row of the cell being edited
         * @param _column the column of the cell being edited
         * @return the tree used for editing
         */
        public Component getTableCellEditorComponent(JTable _table, Object _value, 
            boolean _isSelected, int _row, int _column) {
            // The same tree instance serves as renderer and editor, so edits in the tree column go
            // straight to the tree.
            return fTree;
        } // end getTableCellEditorComponent
    } // end TreeTableCellEditor
} // end MJTreeTable
