package com.mathworks.mwswing;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;

/**
 * This is a wrapper class takes a MJTree and 
 * implements the TableCellRender interface.
 *
 */
public class TreeTableCellRenderer extends MJTree implements TableCellRenderer {
    
    /** Last table/tree row asked to renderer */
    protected int visibleRow;

    private MJTreeTable fTreeTable;

    /**
     * @param treeTable the tree table this renderer belongs to
     * @param model default tree model for the tree
     */
    public TreeTableCellRenderer(MJTreeTable treeTable, TreeModel model) {
        super(model);
        fTreeTable = treeTable;
    }

    public void updateUI() {
        super.updateUI();
        // Selection colours are taken from the table so that tree cells match the table's selected
        // rows. They are reapplied on every look-and-feel change.
        TreeCellRenderer tcr = getCellRenderer();
        if (tcr instanceof DefaultTreeCellRenderer) {
            DefaultTreeCellRenderer renderer = (DefaultTreeCellRenderer)tcr;

            renderer.setTextSelectionColor(UIManager.getColor("Table.selectionForeground"));
            renderer.setBackgroundSelectionColor(UIManager.getColor("Table.selectionBackground"));
        }
    }

    /**
     * Sets the row height if it is positive and keeps the tree table's
     * row height in step.
     * @param rowHeight new row height
     */
    public void setRowHeight(int rowHeight){
        // Non-positive heights are ignored. The table is updated only when its height differs, so
        // an equal value is not pushed again.
        if (rowHeight > 0) {
            super.setRowHeight(rowHeight);
            if (fTreeTable != null) {
                if (fTreeTable.getRowHeight() != rowHeight) {
                    fTreeTable.setRowHeight(getRowHeight());
                }
            }
        }
    }
    
    /**
     * Provides the TreeTableCellRenderer access to the protected method 
     * <code>firePropertyChange</code> from the <code>JComponent</code> class. 
     * This enables the <code>TreeTableCellRenderer</code> to signal to the 
     * <code>MJTreeTable</code> that the model has been changed with 
     * <code>PropertyChangeEvents</code>.
     */
    void fireTreeModelChanged() {
        // The old value is null, so the event fires even if the same model is passed again.
        // PropertyChangeSupport only skips events whose old and new values are equal and non-null.
        firePropertyChange("model", null, treeModel);
    }
 
    /**
     * Override the default request focus method to ensure that the 
     * focus is gained by the MJTreeTable and not the JTree.
     */
    public void requestFocus() {
        // fTreeTable must be non-null here and in setBounds; only setRowHeight checks it.
        fTreeTable.requestFocus();
    }

    /**
     * @see java.awt.Component.setBounds
     */
    public void setBounds(int x, int y, int w, int h) {
        // The tree is always placed at y 0 and spans the full table height. paint then shifts it
        // so that only the current row shows in the cell.
        super.setBounds(x, 0, w, fTreeTable.getHeight());
    }

     /**
      * @see java.awt.Component.paint
      */
    public void paint(Graphics g) {
        // This shifts the tree up so the requested row lands in the cell. For example, row 3 with
        // height 16 translates by -48.
        g.translate(0, -visibleRow * getRowHeight());
        super.paint(g);
    }

   /**
    *
    * @see javax.swing.table.TableCellRenderer.getTableCellRendererComponent
    */
    public Component getTableCellRendererComponent(JTable table,
                                                   Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int row,
                                                   int column) {
        if (isSelected) {
            setBackground(table.getSelectionBackground());
        } else {
            setBackground(table.getBackground());
        }

        // One component serves every cell, so the row is stored here for the paint call that
        // follows.
        visibleRow = row;
        return this;
    }

    /**
     * Expands all the nodes in a <code>TreeTableCellRenderer</code>.
     */
    public void expandAllNodes() {
        // getRowCount is re-read on every pass, so rows revealed by expansion are visited too.
        for (int i=0; i<getRowCount(); i++) {
            expandRecursively(getPathForRow(i));
        }
    }
}
