package com.jidesoft.grid;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JTable;

/*
 * Stand-in for the commercial JIDE Grids class com.jidesoft.grid.TreeExpandablePanel, which no registry serves
 * (jide-oss on Maven Central lacks the grid package). Called members only, written from the
 * grouping table's calls: a cell of the tree column: the row's handle at its level's indent, then the actual renderer's component.
 */
public class TreeExpandablePanel extends JPanel {
    protected JTable _table;
    protected Row _node;
    private boolean _selected;

    public TreeExpandablePanel(JTable table) {
        super(new BorderLayout());
        _table = table;
        setOpaque(true);
    }

    void setup(Row node, Component actual, boolean selected, boolean focused) {
        _node = node;
        _selected = selected;
        removeAll();
        int indent = _table instanceof TreeTable ? ((TreeTable) _table).getIndent() : 16;
        int level = node == null ? 0 : node.getLevel();
        setBorder(BorderFactory.createEmptyBorder(0, (level + 1) * indent, 0, 0));
        setBackground(actual.getBackground());
        add(actual, BorderLayout.CENTER);
    }

    public boolean isSelected() {
        return _selected;
    }

    @Override
    protected void paintComponent(Graphics g) {
        paintBackground(g);
        if (_node instanceof Expandable && ((Expandable) _node).isExpandable() && _table instanceof TreeTable) {
            TreeTable tree = (TreeTable) _table;
            Icon icon = ((Expandable) _node).isExpanded() ? tree.getExpandedIcon() : tree.getCollapsedIcon();
            if (icon != null) {
                int x = _node.getLevel() * tree.getIndent() + (tree.getIndent() - icon.getIconWidth()) / 2;
                icon.paintIcon(this, g, x, (getHeight() - icon.getIconHeight()) / 2);
            }
        }
    }

    @Override
    public void paint(Graphics g) {
        super.paint(g);
        paintFocus(g);
    }

    public void paintBackground(Graphics g) {
        g.setColor(getBackground());
        g.fillRect(0, 0, getWidth(), getHeight());
    }

    protected void paintFocus(Graphics g) {
    }
}
