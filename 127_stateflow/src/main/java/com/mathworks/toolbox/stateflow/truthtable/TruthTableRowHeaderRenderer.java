package com.mathworks.toolbox.stateflow.truthtable;

import java.awt.Color;
import java.awt.Component;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

/**
 * Draws row headers in the table header's colors and font, with at most one row in red. Each
 * header's tool tip comes from a neighbouring data cell.
 */
class TruthTableRowHeaderRenderer extends JLabel
    implements TableCellRenderer
{
    /** rowColor stores the index of the row whose header is drawn
      * in red; (-1) indicates no row being drawn
      **/
    int rowColor = -1;
    /** This determines the offset for getting tool tip text.  The tool tip
      * code needs this because the numbering of predicate table columns and value
      * table model columns is offset.
      **/
    int columnToolTipOffset = 0;
    /** This determines which resource is used for the empty
      * tool tip of the TableCellRenderer.
      **/
    boolean isConditionTable = false;
    private static ResourceBundle res = ResourceBundle.getBundle("com.mathworks.toolbox.stateflow.truthtable.resources.RES_truthTable");

    TruthTableRowHeaderRenderer() {
        // Opaque, so the background set on each render is actually painted.
        setOpaque(true);
        setBorder(UIManager.getBorder("TableHeader.cellBorder"));
        setHorizontalAlignment(SwingConstants.CENTER);
    }

    public Component getTableCellRendererComponent(JTable table,
                                                   Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int row,
                                                   int column) {
        JTableHeader th;
        // displays the value of the header
        th = table.getTableHeader();
        // Rows are never negative, so a rowColor of -1 leaves every header in the normal color.
        if (row != rowColor) {
            setForeground(th.getForeground());
        }
        else {
            setForeground(Color.red);
        }
        setBackground(th.getBackground());
        setFont(th.getFont());

        //  Changes the tool tip for the row headers.  This is particularly
        //  needed for the condition column because a predicate can be a
        //  function call.
        Object toolTipObj = table.getValueAt(row,column+columnToolTipOffset);
        // The tool tip text is read from column plus columnToolTipOffset. Newlines are replaced so
        // a multi-line cell fits on one line.
        if (toolTipObj != null) {
            setToolTipText(toolTipObj.toString().replace('\n', ' '));
        }
        else if (isConditionTable) {
            setToolTipText(res.getString("truthTable.ConditionRowHeaderEmptyToolTip"));
        }
        else {  // description table
            setToolTipText(res.getString("truthTable.DescriptionRowHeaderEmptyToolTip"));
        }
        // value is cast to String, so the header column must hold strings or null.
        setText((String)value);
        return this;
    }
    // This will set the row drawn in red in the row header.  -1 means no row
    public void setRowColor(int rowNumber) {
        rowColor = rowNumber;
    }
    // Sets the offset used to display the tool tip
    public void setColumnToolTipOffset(int toolOffset) {
        columnToolTipOffset = toolOffset;
    }
    // Sets whether this is the condition table
    public void setConditionTable(boolean value) {
        isConditionTable = value;
    }
}
