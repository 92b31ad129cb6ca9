/*
 * Adds tree-style grouping to a JTable driven by a Glazed Lists TreeList. The private constructor,
 * reached only through the two install factories, wraps each column's renderer so that rows with
 * children draw as full-width title rows with an expand or collapse icon. It also adds a mouse
 * listener that toggles a parent row on a left click and a key listener that collapses or expands
 * the nearest group with the left and right arrows. The returned object keeps the table, tree list
 * and listeners until uninstall detaches the listeners.
 */
package com.mathworks.widgets.glazedlists;

import ca.odell.glazedlists.TreeList;
import ca.odell.glazedlists.swing.TreeNodeData;
import ca.odell.glazedlists.swing.TreeTableNodeDataRenderer;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.TableUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class GlazedTableSupport {

    private MouseAdapter fListener;
    private JTable fTable;
    private KeyListener fKeyListener;
    private TreeList<?> fTreeList;

    private GlazedTableSupport(final JTable table, final TreeList<?> treeList, final TableCellRenderer customTitleRowRenderer) {
        fTable = table;
        fTreeList = treeList;

        // Only the columns present at install time are wrapped; a null column renderer is replaced
        // by a DefaultTableCellRenderer so the wrapper always has something to delegate leaf rows
        // to.
        for (int i = 0; i < table.getColumnCount(); i++) {
            TableCellRenderer currRenderer = table.getColumnModel().getColumn(i).getCellRenderer();
            if (currRenderer == null) {
                currRenderer = new DefaultTableCellRenderer();
            }
            fTable.getColumnModel().getColumn(i).setCellRenderer(new GroupingTableRenderer(currRenderer, treeList, customTitleRowRenderer));
        }

        Dimension intercellSpacing = fTable.getIntercellSpacing();
        // Horizontal spacing drops to zero while the vertical spacing is kept, so the title panels
        // of neighbouring columns meet without gaps.
        fTable.setIntercellSpacing(new Dimension(0, intercellSpacing.height));

        fListener = new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                if (e.getButton() == MouseEvent.BUTTON1) {
                    // don't toggle expansion if this click was
                    // over a button - e.g. a custom expand/collapse
                    // widget
                    if (SwingUtilities.getDeepestComponentAt(fTable, e.getPoint().x, e.getPoint().y) instanceof AbstractButton) {
                        return;
                    }

                    int row = table.rowAtPoint(e.getPoint());

                    // rowAtPoint returns -1 below the last row, and the guard skips that case.
                    if (row >= 0 && treeList.getAllowsChildren(row)) {
                        // toggle the expansion of this parent row
                        treeList.toggleExpanded(row);
                    }
                }
            }
        };

        fKeyListener = new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                final int keyCode = e.getKeyCode();

                // Multi-row and empty selections are ignored. The event is never consumed, so the
                // table still handles the same arrow key itself.
                if (fTable.getSelectedRowCount() == 1) {

                    int selectedRow = fTable.getSelectedRow();

                    // When single selections include group titles, up/down
                    // arrow keys select the group title, so keep stepping
                    // back until we get back to a node with children (i.e. a
                    // expandable node). If we're at the top level, it is fine
                    // since that is the lowest index group.
                    while(selectedRow >= 0 && !fTreeList.hasChildren(selectedRow)) {
                        // Walks up to the nearest row with children. If no group title exists
                        // at or above the selected row, the key is left to the table.
                        selectedRow--;
                    }
                    if (selectedRow < 0) {
                        return;
                    }

                    // For example, with a group title at row 3 and leaf row 5 selected, the walk
                    // stops at 3, and LEFT collapses that group.
                    if (keyCode == KeyEvent.VK_LEFT) {
                        fTreeList.setExpanded(selectedRow, false);
                    }
                    else if (keyCode == KeyEvent.VK_RIGHT) {
                        fTreeList.setExpanded(selectedRow, true);
                    }
                }
            }
        };

        fTable.addMouseListener(fListener);
        fTable.addKeyListener(fKeyListener);
    }

    /**
     * Only the two listeners are removed. The GroupingTableRenderer wrappers set on the columns
     * stay in place.
     */
    public void uninstall() {
        fTable.removeMouseListener(fListener);
        fTable.removeKeyListener(fKeyListener);
        fListener = null;
        fTable = null;
        fKeyListener = null;
        fTreeList = null;
    }

    /**
     * Title rows get the built-in bold label.
     */
    public static GlazedTableSupport install(JTable table, TreeList<?> treeList) {
        return new GlazedTableSupport(table, treeList, null);
    }

    /**
     * titleRowRenderer draws the title content beside the icon; null gives the same bold label as
     * the two-argument form.
     */
    public static GlazedTableSupport install(JTable table, TreeList<?> treeList, TableCellRenderer titleRowRenderer) {
        return new GlazedTableSupport(table, treeList, titleRowRenderer);
    }

    /**
     * Chooses per row between a title panel and the wrapped renderer, using the tree list's
     * hasChildren for the same row index the table passes in.
     */
    private static class GroupingTableRenderer implements TreeTableNodeDataRenderer {

        private final TableCellRenderer fDelegate;
        private final TreeList<?> fList;
        private final TableCellRenderer fCustomTitleRenderer;

        private GroupingTableRenderer(TableCellRenderer delegate, TreeList<?> treeList, final TableCellRenderer customTitleRenderer) {
            fDelegate = delegate;
            fList = treeList;
            fCustomTitleRenderer = customTitleRenderer;
        }

        @Override
        public void setTreeNodeData(TreeNodeData treeNodeData) {
            // no-op.  We don't use any node data.
        }

        @Override
        public Component getTableCellRendererComponent(JTable table,
                                                       Object value,
                                                       boolean isSelected,
                                                       boolean hasFocus,
                                                       int row,
                                                       int column) {

            if (fList.hasChildren(row)) {
                // A new panel is built on every call, carrying the row's current expanded state so
                // the icon matches it.
                return new TitleRowRenderer(table,
                                            value,
                                            isSelected,
                                            hasFocus,
                                            row,
                                            column,
                                            fList.isExpanded(row),
                                            fCustomTitleRenderer);
            } else {
                return fDelegate.getTableCellRendererComponent(table,
                                                               value,
                                                               isSelected,
                                                               hasFocus,
                                                               row,
                                                               column);
            }
        }
    }

    // Used for rendering title rows
    private static class TitleRowRenderer extends MJPanel {
        private TitleRowRenderer(JTable table,
                                 Object value,
                                 boolean isSelected,
                                 boolean hasFocus,
                                 int row,
                                 int column,
                                 boolean isExpanded,
                                 final TableCellRenderer customRenderer) {

            setOpaque(true);

            Icon icon;
            if (isExpanded) {
                icon = UIManager.getIcon("Tree.expandedIcon");
            } else {
                icon = UIManager.getIcon("Tree.collapsedIcon");
            }

            setBorder(BorderFactory.createEmptyBorder());
            setPreferredSize(new Dimension(table.getWidth(), getHeight()));

            int x = TableUtils.getXForColumn(table, column);
            // The first column width is the negated x offset of the rendered column. For example,
            // a column starting at x=120 gives "-120px, 2dlu, p, p:grow", with the icon in column
            // 3 and the text filling column 4.
            setLayout(new FormLayout(-x + "px, 2dlu, p, p:grow", "p"));

            MJLabel iconLabel = new MJLabel(icon);
            iconLabel.setOpaque(false);
            iconLabel.setVerticalAlignment(SwingConstants.CENTER);

            add(iconLabel, new CellConstraints("3, 1, center, center"));

            // The panel counts as selected when either the cell flag or the table's row selection
            // says so.
            boolean titleRowSelected = isSelected || table.isRowSelected(row);

            if(customRenderer != null) {
                Component rendererComponent
                        = customRenderer.getTableCellRendererComponent(table, value, titleRowSelected, hasFocus, row, column);
                add(rendererComponent, new CellConstraints("4, 1, fill, fill"));
            }

            else {
                // The default title text is read from the table model at row and column, not from
                // the value argument.
                MJLabel label = new MJLabel(table.getModel().getValueAt(row, column).toString());

                // Make bold
                Font font = label.getFont();
                font = font.deriveFont(Font.BOLD);
                label.setFont(font);

                label.setOpaque(false);
                add(label, new CellConstraints("4, 1, fill, fill"));
            }

            // This colour is what paintComponent fills with.
            setBackground(titleRowSelected ? table.getSelectionBackground() : table.getBackground());
        }

        @Override
        protected void paintComponent(Graphics g) {
            Graphics2D g2d = (Graphics2D) g;
            Paint origPaint = g2d.getPaint();
            Rectangle rectToFill = new Rectangle(0, 0, this.getWidth(), this.getHeight());
            g2d.setPaint(this.getBackground());
            g2d.fill(rectToFill);
            g2d.setPaint(origPaint);
        }
    }
}
