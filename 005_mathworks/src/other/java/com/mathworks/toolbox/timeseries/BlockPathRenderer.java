/*
 * Renders a table cell as a blue, underlined label inside a single-cell panel, and returns that
 * same panel for every cell it draws. Because the one panel is reused for every cell, each call
 * resets the label text, the accessible name and both colors from the cell's value and selection
 * state.
 */
package com.mathworks.toolbox.timeseries;

import com.mathworks.mwswing.MJLabel;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.SystemColor;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class BlockPathRenderer extends JPanel implements TableCellRenderer {
    public MJLabel fLabel = new MJLabel();
    // ---------------------------------------------------------------
    // PUBLIC: Constructors
    // ---------------------------------------------------------------
    public BlockPathRenderer() {
       super(new GridLayout(1,1));
       add(fLabel);
    }
    // ---------------------------------------------------------------
    public Component getTableCellRendererComponent(JTable table, Object value,
                                                  boolean isSelected, boolean hasFocus, int row, int column) {
        String sval = "";
        if (value!=null) {
            // The HTML wrapper underlines the text, while the accessible name gets the plain
            // string. A null value gives an empty label and an empty accessible name.
            sval = ("<html><u>"+value.toString()+"</html>");
            getAccessibleContext().setAccessibleName(value.toString());
        } else
            getAccessibleContext().setAccessibleName(sval);
        fLabel.setText(sval);
        
        if (SystemColor.controlDkShadow.getRGB()==Color.white.getRGB()) {
            this.setBackground(SystemColor.controlDkShadow);
        }
        // Both colors are set on every call because the panel is shared, so colors left from a
        // selected row would otherwise carry over to the next cell.
        if (isSelected) {
            this.setBackground(SystemColor.textHighlight);
            fLabel.setForeground(SystemColor.textHighlightText);
        } else {
            this.setBackground(SystemColor.text);
            fLabel.setForeground(Color.blue);
        }
        return this;
    }
    // ---------------------------------------------------------------
    
}
