package com.mathworks.toolbox.database.gui;

import com.mathworks.fl.i18n.XMLMessageSystem;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

/** A custom tree cell renderer for the table nodes.  */
public class TableColRenderer implements TreeCellRenderer {
    
    /** Checkbox to use with the column nodes */
    private JCheckBox columnNodeRenderer = new JCheckBox();
    
    /** Tree cell renderer to use with the table nodes */
    private DefaultTreeCellRenderer tableNodeRenderer = new DefaultTreeCellRenderer();

    /**
     * Returns the columnNodeRenderer attribute
     */
    protected JCheckBox getColumnNodeRenderer() {
        // This is the same shared checkbox that is returned for every column cell.
        return columnNodeRenderer;
    }
    
    /** Used to retain the selected nodes state of the tree  */
    boolean stateChangedByUser = false;

    /** List of Names of tables which have columns enabled */
    private List<String> enabledTables = new ArrayList<String>();
    
    /**
     * These are read once from UIManager at construction; any of them may be null.
     */
    Color selectionBorderColor, selectionForeground, selectionBackground, textForeground, textBackground, disabledTextForeground;
    
    /*  This is the default constructor */
    public TableColRenderer() {
        Font fontValue;
        fontValue = UIManager.getFont("Tree.font");
        if (fontValue != null) {
            columnNodeRenderer.setFont(fontValue);
        }
        Boolean booleanValue = (Boolean) UIManager.get("Tree.drawsFocusBorderAroundIcon");
        // Focus is painted only when the key is Boolean true; a missing key counts as false.
        columnNodeRenderer.setFocusPainted((booleanValue != null) && booleanValue.booleanValue());
        selectionBorderColor = UIManager.getColor("Tree.selectionBorderColor");
        selectionForeground = UIManager.getColor("Tree.selectionForeground");
        selectionBackground = UIManager.getColor("Tree.selectionBackground");
        textForeground = UIManager.getColor("Tree.textForeground");
        textBackground = UIManager.getColor("Tree.textBackground");
        // A fixed light grey for disabled column text, independent of the look and feel.
        disabledTextForeground = new Color(200, 200, 200);
    }

    /**
     * Sets the appropriate renderer based on whether or not the node
     * is a leaf (i.e. column node,) or not (i.e. table node.)  The
     * column node renderer is an instance of a JCheckBox, while the
     * table node renderer is an instance of a JLabel (DefaultTreeCellRenderer)
     *
     * @param tree the tree that contains the node
     * @param value value to render
     * @param selected indicates whether this node is selected
     * @param expanded <code>true</code> if the node is expanded, <code>false</code> if otherwise
     * @param leaf <code>true</code> if the node is a leaf node, <code>false</code> if otherwise
     * @param row row index (0-based) to use when painting the node
     * @param hasFocus if true, the node will be drawn as if it has the input focus
     */
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
                                                  boolean expanded, boolean leaf, int row, boolean hasFocus) {
        
        Component returnValue;
        ResourceBundle fBundle = XMLMessageSystem.getBundle("database:dbgui");
        
        // One shared JCheckBox is returned for every leaf, so every property that varies must be
        // set on each call or it carries over from the previous cell.
        if (leaf) {
            String stringValue = tree.convertValueToText(value, selected, expanded, leaf, row, false);
            
            columnNodeRenderer.setForeground(textForeground);
            columnNodeRenderer.setBackground(textBackground);
            if (value != null && value instanceof DefaultMutableTreeNode) {
                // A column is enabled only when its parent table is listed. Here an empty list
                // disables every column, unlike DatabaseBrowserPanel, where an empty list enables
                // all.
                if (isParentEnabled((DefaultMutableTreeNode) value)) {
                    columnNodeRenderer.setEnabled(tree.isEnabled());                    
                    columnNodeRenderer.setToolTipText(fBundle.getString("ClickToSelect"));
                } else {                
                    columnNodeRenderer.setEnabled(false);
                    columnNodeRenderer.setForeground(disabledTextForeground);

                    /* A single empty string is used to indicate that selections are not supported */
                    if(enabledTables.size() == 1 && enabledTables.get(0).isEmpty()) {
                        String tooltipText = fBundle.getString("SelectionsNotSupported");
                        columnNodeRenderer.setToolTipText(tooltipText);    
                        
                    /* Change the tooltip to indicate what table to join */
                    } else {
                        String tableName = ((DefaultMutableTreeNode) value).getParent().toString();
                        String tooltipText = fBundle.getString("JoinToEnablePrefix") + tableName + fBundle.getString("JoinToEnablePostfix");
                        columnNodeRenderer.setToolTipText(tooltipText);    
                    }
                }
                
                columnNodeRenderer.setText(stringValue);
                columnNodeRenderer.setSelected(selected);
                // Italicize the "(All)" node.
                if (columnNodeRenderer.getFont() != null) {
                    // Only an exact "(All)" text is italic.
                    if(columnNodeRenderer.getText().equals("(All)")) {
                        columnNodeRenderer.setFont(columnNodeRenderer.getFont().deriveFont(Font.ITALIC));
                    } else {
                        columnNodeRenderer.setFont(columnNodeRenderer.getFont().deriveFont(Font.PLAIN));
                    }
                }
            }
            returnValue = columnNodeRenderer;
        } else {
            if ((value != null) && (value instanceof DefaultMutableTreeNode)) {
                Object userObject = (((DefaultMutableTreeNode) value).getUserObject());
                if ((userObject instanceof TableColTreeNode)) {
                    // A selected TableColTreeNode is drawn selected and expanded; this changes
                    // only the rendering, not the tree's real expansion.
                    if (((TableColTreeNode) userObject).isSelected()) {
                        selected = true;
                        expanded = true;
                    } else  {
                        selected = false;
                    }
                }
            }                 
            tableNodeRenderer.setToolTipText(fBundle.getString("ClickToExpand"));
            // The same icon is used for both open and closed tables.
            tableNodeRenderer.setClosedIcon(new ImageIcon(TableColRenderer.class.getResource("/com/mathworks/toolbox/database/resources/view_ts_16.png")));
            tableNodeRenderer.setOpenIcon(new ImageIcon(TableColRenderer.class.getResource("/com/mathworks/toolbox/database/resources/view_ts_16.png")));
            returnValue = tableNodeRenderer.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
        }
        return returnValue;
    }
    
    /**
     * @param enabledTables the enabledTables to set
     */
    public void setEnabledTables(String[] enabledTables) {
        // The names are copied. Unlike DatabaseBrowserPanel.setEnabledTables, a null array is not
        // accepted here.
        this.enabledTables.clear();
        this.enabledTables.addAll(Arrays.asList(enabledTables));
    }
    
    public boolean isParentEnabled(DefaultMutableTreeNode node)
    {
        // The parent's text must match a listed name exactly.
        String parent = node.getParent().toString();
        return enabledTables.contains(parent);
    }
}
