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
 * One tree serves as the renderer for every row of the tree column. It lays out the whole tree and
 * shifts it so the row being rendered shows.
 */
public class TreeTableCellRenderer extends MJTree implements TableCellRenderer
{
    protected int visibleRow;
    private MJTreeTable fTreeTable;

    public TreeTableCellRenderer(MJTreeTable tree, TreeModel model)
    {
        super(model);
        fTreeTable = tree;
    }

    public void updateUI()
    {
        super.updateUI();

        TreeCellRenderer tcr = getCellRenderer();
        if (tcr instanceof DefaultTreeCellRenderer) {
            DefaultTreeCellRenderer dtcr = (DefaultTreeCellRenderer)tcr;

            
            // Trees rendered in this context take over the table's selection colors.
            dtcr.setTextSelectionColor(UIManager.getColor("Table.selectionForeground"));
            dtcr.setBackgroundSelectionColor(UIManager.getColor("Table.selectionBackground"));
        }
    }

    public void setRowHeight(int rowHeight)
    {
        // Heights of 0 or less are ignored. The table is only updated when its height differs, so
        // a table that calls back here does not loop.
        if (rowHeight > 0) {
            super.setRowHeight(rowHeight);
            if (fTreeTable != null) {
                if (fTreeTable.getRowHeight() != rowHeight) {
                    fTreeTable.setRowHeight(getRowHeight());
                }
            }
        }
    }

    void fireTreeModelChanged()
    {
        firePropertyChange("model", null, treeModel);
    }

    // This method needs to be here to prevent the tree from gaining focus
    public void requestFocus()
    {
        fTreeTable.requestFocus();
    }
    
    public void setBounds(int x, int y, int w, int h)
    {
        // Keeps y at 0 and the height equal to the table's, so the full tree is laid out and
        // paint() can shift to any row.
        super.setBounds(x, 0, w, fTreeTable.getHeight());
    }

    /**
     * paint method must be overridden for the tree to paint the correct 
     * row in the table.
     */
    public void paint(Graphics g)
    {
        // the whole tree is painted, so shift it up to show the visible row
        g.translate(0, -visibleRow * getRowHeight());
        // For example, visibleRow 3 with a row height of 16 translates by -48.
        super.paint(g);
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
        if (isSelected) {
            setBackground(table.getSelectionBackground());
        }
        else {
            setBackground(table.getBackground());
        }

        // The same component is returned for every row; only this index changes what paint()
        // shows.
        visibleRow = row;
        return(this);
    }

    public void  expandAllNodes()
    {
        // getRowCount() is read again on each pass, so rows exposed by earlier expansions are
        // visited too.
        for (int i = 0; i < getRowCount(); i++)
        {
            expandRecursively(getPathForRow(i));
        }
    }
    
}
