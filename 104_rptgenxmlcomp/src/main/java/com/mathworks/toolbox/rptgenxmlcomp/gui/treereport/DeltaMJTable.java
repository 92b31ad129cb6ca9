/*
 * Shows the parameters of the nodes selected in a left and a right tree as a three-column,
 * read-only table: left value, parameter name, right value. Each rebuild pairs the two nodes'
 * visible parameters by name, sorts the pairs and writes them into the default table model;
 * listeners on both trees' models and selections trigger that rebuild. Rows are sized to fit
 * wrapped, multi-line values, and the name column is painted in a colour chosen by the node
 * painter for the selected difference. A search highlight, kept as one cell plus a string, is
 * drawn by the renderers, and a right-click menu offers a compare-as-text action for the row.
 */
package com.mathworks.toolbox.rptgenxmlcomp.gui.treereport;

import com.mathworks.comparisons.difference.DifferenceSet;
import com.mathworks.comparisons.difference.two.TwoSourceDifference;
import com.mathworks.comparisons.gui.report.GUIUtil;
import com.mathworks.comparisons.log.SingletonComparisonLogger;
import com.mathworks.mwswing.ChildAction;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJTable;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightNode;
import com.mathworks.toolbox.rptgenxmlcomp.comparison.node.LightweightParameter;
import com.mathworks.toolbox.rptgenxmlcomp.gui.LocalUtils;
import com.mathworks.toolbox.rptgenxmlcomp.gui.ResourceManager;
import com.mathworks.toolbox.rptgenxmlcomp.gui.node.NodeGUIUtils;
import com.mathworks.toolbox.rptgenxmlcomp.gui.node.NodePainter;
import com.mathworks.toolbox.shared.computils.types.Retriever;
import com.mathworks.util.Pair;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.BadLocationException;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class DeltaMJTable extends MJTable
{
    /**
     * Column indexes into both the model and the column model; the header does not allow
     * reordering, so the two always agree.
     */
    private static final int LEFT_COLUMN = 0;
    private static final int CENTER_COLUMN = 1;
    private static final int RIGHT_COLUMN = 2;

    private static final String TABLE_NAME = "XMLCompParameterTable";
    private static final Comparator<TableEntry> TABLE_ENTRY_COMPARATOR = new TableEntryComparator();

    private final DeltaMJTree<TwoSourceDifference<LightweightNode>> fLeftTree;
    private final DeltaMJTree<TwoSourceDifference<LightweightNode>> fRightTree;
    private final Retriever<DifferenceSet<LightweightNode, TwoSourceDifference<LightweightNode>>> fDifferenceRetriever;

    /**
     * Cell to highlight, with x as the column and y as the row; (-1, -1) matches no cell, so
     * nothing is highlighted.
     */
    private Point fCell = new Point(-1, -1);
    private String fHighlightString;
    private MJPopupMenu fPopupMenu;
    private Action fCompareAsTextAction;
    private NodePainter<TwoSourceDifference<LightweightNode>> fNodePainter;

    public DeltaMJTable(final DeltaMJTree<TwoSourceDifference<LightweightNode>> leftTree,
                        final DeltaMJTree<TwoSourceDifference<LightweightNode>> rightTree,
                        final Retriever<DifferenceSet<LightweightNode, TwoSourceDifference<LightweightNode>>> differenceRetriever)
    {
        // The two value columns have empty titles, and only the centre column gets a resource
        // title.
        super(new DefaultTableModel(new String[] { "", ResourceManager.getString("xmlcomptable.centercolumntitle"), "" }, 0)
        {
            /**
             * Returns false so that the cells can not be edited
             */
            @Override
            public boolean isCellEditable(final int row, final int column)
            {
                return false;
            }
        });

        fLeftTree = leftTree;
        fRightTree = rightTree;
        fDifferenceRetriever = differenceRetriever;

        setCellViewerEnabled(false);

        setName(TABLE_NAME);
        setRowSelectionAllowed(true);
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The left and right columns get separate renderer instances, because each renderer keeps
        // its own document and border state.
        initializeCellRenderer(LEFT_COLUMN, getValueCellRenderer());
        initializeCellRenderer(CENTER_COLUMN, getParameterCellRenderer());
        initializeCellRenderer(RIGHT_COLUMN, getValueCellRenderer());
        modifyTableHeaders();

        // Tree listeners are added last, after the renderers and headers are in place, because any
        // later tree event rebuilds the table.
        addFocusListener(new TableFocusListener());
        addMouseListener(new PopupListener());
        addTreeListeners(leftTree, rightTree);
    }

    public void clearTable()
    {
        ((DefaultTableModel) getModel()).setRowCount(0);
    }

    /**
     * Row heights depend on column widths through line wrapping, so they are recomputed whenever a
     * column is resized.
     */
    @Override
    public void columnMarginChanged(final ChangeEvent changeEvent)
    {
        super.columnMarginChanged(changeEvent);
        adjustRowHeight();
    }

    /**
     * Entries are regenerated from the current tree selections, so the index matches a model row
     * only while the selection is unchanged since the last rebuild. An out-of-range index throws,
     * unlike getParameterPair, which returns null.
     */
    public TableEntry getTableEntry(final int tableRowIndex)
    {
        final List<TableEntry> tableEntries = generateTableEntries();
        return tableEntries.get(tableRowIndex);
    }

    /**
     * The first pass paints the table normally, and the loop then fills each visible centre cell
     * with the colour that getRowBackground sets. The second pass runs with opacity turned off, so
     * cell contents are drawn over those fills without the background being cleared again. The
     * centre renderer is itself non-opaque, so the fill shows through. When there is no selected
     * difference, the fill uses whatever colour the graphics context already holds.
     */
    @Override
    public void paintComponent(final Graphics graphics)
    {
        super.paintComponent(graphics);
        final Rectangle visibleRect = getVisibleRect();
        final int rowCount = getRowCount();

        for (int row = 0; row < rowCount; ++row)
        {
            final Rectangle cellRect = getCellRect(row, CENTER_COLUMN, true);
            if (cellRect.intersects(visibleRect))
            {
                getRowBackground((Graphics2D) graphics, row).fill(cellRect);
            }
        }

        setOpaque(false);
        super.paintComponent(graphics);
        setOpaque(true);
    }

    public void refresh()
    {
        populateTable();
    }

    public void removeHighlight()
    {
        // A null node makes getCellToHighlight return (-1, -1), which clears the highlighted cell.
        setHighlight(null, "", "", false);
        repaint();
    }

    public void setCompareAsTextAction(final Action action)
    {
        fCompareAsTextAction = action;
    }

    /**
     * The cell is located first and then scrolled into view, so the match is visible before the
     * repaint shows its highlight. The fourth argument reaches getCellToHighlight as its
     * column-choosing flag.
     */
    public void setHighlight(final Object node,
                             final String name,
                             final String highlightText,
                             final boolean matchCase)
    {
        fCell = getCellToHighlight(node, name, matchCase);
        fHighlightString = highlightText;
        scrollRectToVisible(getCellRect(fCell.y, fCell.x, true));
        repaint();
    }

    public void setNodePainter(final NodePainter<TwoSourceDifference<LightweightNode>> nodePainter)
    {
        fNodePainter = nodePainter;
    }

    /**
     * Every model change, including each row added during populateTable, recomputes all row
     * heights.
     */
    @Override
    public void tableChanged(final TableModelEvent event)
    {
        super.tableChanged(event);
        adjustRowHeight();
    }

    /**
     * Creates a popup menu and populates it with menu items specific to the node
     * that is currently selected. This method can be overriden to create and
     * populate a popup menu differently.
     *
     * @param menu the menu to populate
     * @param parameters the left and right parameters of the selected row
     * @return popup menu
     */
    protected MJPopupMenu buildPopupMenu(final MJPopupMenu menu,
                                         final Pair<LightweightParameter, LightweightParameter> parameters)
    {
        // The shared action is wrapped in a child action so that each menu gets its own item,
        // while the action behaviour stays that of fCompareAsTextAction.
        final Action action = new ChildAction(fCompareAsTextAction);
        final JMenuItem menuItem = new MJMenuItem(action);

        menuItem.setName("CompareAsTextMenuItem");
        menuItem.setText(ResourceManager.getString("parameter.table.context.menu.compare"));
        menu.add(menuItem);

        return menu;
    }

    protected LightweightNode getLeftNode()
    {
        return fLeftTree.getSelectedNode();
    }

    protected LightweightNode getRightNode()
    {
        return fRightTree.getSelectedNode();
    }

    protected TableCellRenderer getParameterCellRenderer()
    {
        return new ParameterCellRenderer();
    }

    /**
     * Returns null for an empty table or an index outside 0 to size-1, so callers such as the
     * renderers and the popup listener can pass any row.
     */
    protected TableEntry getParameterPair(final int nRow)
    {
        final List<TableEntry> parameterPairs = generateTableEntries();

        if (parameterPairs.isEmpty() || (nRow < 0) || (nRow >= parameterPairs.size()))
        {
            return null;
        }

        int n = 0;
        for (final TableEntry pair : parameterPairs)
        {
            if (n == nRow)
            {
                return pair;
            }
            n++;
        }

        return null;
    }

    protected Collection<TableEntry> getTableParameters()
    {
        return new ArrayList<>(generateTableEntries());
    }

    protected TableCellRenderer getValueCellRenderer()
    {
        return new ValueCellRenderer();
    }

    /**
     * Each left parameter is paired with the right parameter of the same name, and that right
     * parameter is removed from the right collection. What remains on the right therefore becomes
     * right-only entries with a null left side. A left parameter with no match gets a null right
     * side. With duplicate names, each left parameter takes the first remaining right match.
     * Removal goes through the iterator of the collection that getVisibleParameters returns, so
     * that collection must support removal.
     */
    private List<TableEntry> generateTableEntries()
    {
        final List<TableEntry> parameters = new ArrayList<>();
        final Collection<LightweightParameter> leftParameters
            = NodeGUIUtils.getVisibleParameters(fLeftTree.getSelectedNode());

        final Collection<LightweightParameter> rightParameters
            = NodeGUIUtils.getVisibleParameters(fRightTree.getSelectedNode());

        for(final LightweightParameter leftParam : leftParameters)
        {
            final String name = leftParam.getName();
            final LightweightParameter rightParam = getAndRemoveParameter(rightParameters, name);
            parameters.add(new TableEntry(name, leftParam, rightParam));
        }

        for(final LightweightParameter rightParam : rightParameters)
        {
            parameters.add(new TableEntry(rightParam.getName(), null, rightParam));
        }

        // Sorting here keeps every caller's row numbering consistent, because each caller
        // regenerates the list the same way.
        Collections.sort(parameters, TABLE_ENTRY_COMPARATOR);
        return parameters;
    }

    private void populateTable()
    {
        final List<TableEntry> tableEntries = generateTableEntries();
        final DefaultTableModel model = (DefaultTableModel) getModel();
        // Existing rows are dropped first, so each rebuild replaces the contents rather than
        // appending to them.
        model.setRowCount(0);

        for(final TableEntry entry : tableEntries)
        {
            final String leftParam = truncateString(entry.getLeftParameter() == null ? null : entry.getLeftParameter().getValue());
            final String rightParam = truncateString(entry.getRightParameter() == null ? null : entry.getRightParameter().getValue());
            // The name column prefers the left parameter's display string, then the right
            // parameter's, and only uses the raw entry name when both sides are null.
            final String paramName = entry.getLeftParameter() != null  ? entry.getLeftParameter().getDisplayString() : (entry.getRightParameter() != null ? entry.getRightParameter().getDisplayString() : entry.getName());
            model.addRow(new String[] { leftParam, paramName, rightParam });
        }
    }

    private void addTreeListeners(final JTree leftTree, final JTree rightTree)
    {
        leftTree.getModel().addTreeModelListener(new TableTreeModelListener());
        rightTree.getModel().addTreeModelListener(new TableTreeModelListener());
        leftTree.addTreeSelectionListener(new TableTreeSelectionListener());
        rightTree.addTreeSelectionListener(new TableTreeSelectionListener());
    }

    /**
     * The height of each row is the largest of the heights its left and right cells need, and
     * never less than one font line. The centre column is skipped. For each cell the text is split
     * on newline or carriage return, and each piece takes ceil(width / columnWidth) lines. An
     * empty piece still counts as one line, because its width is raised to 1. For example, with a
     * font height of 16 and a column 100 wide, the pieces "abc" (width 20) and a 250-wide line
     * need 1 + 3 = 4 lines, so the height is 4 * 16 + 3 = 67.
     */
    private void adjustRowHeight()
    {
        for (int row = 0; row < getRowCount(); ++row)
        {
            int rowHeight = getFontMetrics(getFont()).getHeight();
            for (int column = 0; column < getColumnCount(); ++column)
            {
                if (column == 1)
                {
                    continue;
                }
                String text = (String) getValueAt(row, column);

                // Cells whose parameter is missing on that side hold null, which is measured as an
                // empty string.
                if (text == null)
                {
                    text = "";
                }

                final int columnWidth = getColumnModel().getColumn(column).getWidth();
                int currentRowHeight = 0;
                for (final String line : text.split("\\n|\\r"))
                {
                    currentRowHeight += (int) Math.ceil((double) Math.max(getFontMetrics(getFont())
                                                                               .stringWidth(line), 1) / columnWidth);
                }

                rowHeight = Math.max(rowHeight, currentRowHeight * getFontMetrics(getFont()).getHeight() + 3);
            }
            setRowHeight(row, rowHeight);
        }
    }

    /**
     * Only the first parameter with the given name is removed. Null is returned when no parameter
     * has that name.
     */
    private static LightweightParameter getAndRemoveParameter(final Iterable<LightweightParameter> parameters,
                                                              final String paramName)
    {
        LightweightParameter foundParameter = null;

        final Iterator<LightweightParameter> iterator = parameters.iterator();
        while(iterator.hasNext())
        {
            final LightweightParameter param = iterator.next();
            if(param.getName().equals(paramName))
            {
                foundParameter = param;
                iterator.remove();
                break;
            }
        }

        return foundParameter;
    }

    /**
     * The row is the first one whose centre text equals the name. If no row matches, the row stays
     * 0, the default for Point. When the flag is false the centre column is chosen. Otherwise the
     * column depends on which tree's selected node equals the given node, and it stays 0 if
     * neither does.
     */
    private Point getCellToHighlight(final Object node,
                                     final String parameterName,
                                     final boolean usingNode)
    {
        final Point cell = new Point();

        if (node == null)
        {
            cell.x = -1;
            cell.y = -1;
            return cell;
        }

        for (int i = 0; i < getModel().getRowCount(); ++i)
        {
            if (getValueAt(i, CENTER_COLUMN).equals(parameterName))
            {
                cell.y = i;
                break;
            }
        }

        if (!usingNode)
        {
            cell.x = CENTER_COLUMN;
        }
        else if (node.equals(fLeftTree.getSelectedNode()))
        {
            cell.x = LEFT_COLUMN;
        }
        else if (node.equals(fRightTree.getSelectedNode()))
        {
            cell.x = RIGHT_COLUMN;
        }

        return cell;
    }

    /**
     * The row's colour comes from the node painter, keyed on the entry name in the same sorted
     * list that filled the model. The graphics object is returned so the caller can fill with it
     * directly.
     */
    private Graphics2D getRowBackground(final Graphics2D graphics,
                                        final int row)
    {
        final TwoSourceDifference difference = getSelectedDifference();
        if (difference == null)
        {
            return graphics;
        }

        int n = 0;
        for (final TableEntry pair : generateTableEntries())
        {
            if (n == row)
            {
                graphics.setColor(fNodePainter.getParameterColor(difference, pair.getName()));
                break;
            }
            n++;
        }

        return graphics;
    }

    private void initializeCellRenderer(final int column, final TableCellRenderer cellRenderer)
    {
        getColumnModel().getColumn(column).setCellRenderer(cellRenderer);
    }

    private boolean isCellToHighlight(final int row, final int col)
    {
        return (row == fCell.y) && (col == fCell.x);
    }

    private void modifyTableHeaders()
    {
        final JTableHeader tableHeader = getTableHeader();
        final JLabel labelRenderer = (JLabel)tableHeader.getDefaultRenderer();
        labelRenderer.setHorizontalAlignment(SwingConstants.CENTER);
        tableHeader.setReorderingAllowed(false);
    }

    /**
     * Values of 400 or more characters keep their first 400 characters, followed by " ... ", a
     * line break and a formatted note with the remaining count. For example, a 1000-character
     * value ends with a note built from 600. A value of exactly 400 characters is also cut, with a
     * count of 0. Null passes through unchanged.
     */
    private static String truncateString(final String toTruncate)
    {
        // size at which strings are truncated
        final int TRUNCATE_UI_STRING_SIZE = 400;

        String strippedString =  toTruncate;

        if (strippedString != null && strippedString.length() >= TRUNCATE_UI_STRING_SIZE)
        {
            strippedString = strippedString.substring(0, TRUNCATE_UI_STRING_SIZE);

            strippedString += " ... " + System.getProperty("line.separator") + ResourceManager.format(
                "xmlcomptable.truncated",
                toTruncate.length() - TRUNCATE_UI_STRING_SIZE);
        }
        return strippedString;
    }

    /**
     * The left selection is used when there is one; otherwise the difference is looked up for the
     * right tree's selected node.
     */
    private TwoSourceDifference<LightweightNode> getSelectedDifference()
    {
        final DifferenceSet<LightweightNode, TwoSourceDifference<LightweightNode>> differences = fDifferenceRetriever.get();
        final LightweightNode leftNode = fLeftTree.getSelectedNode();

        if (leftNode != null)
        {
            return differences.getDifferenceForSnippet(leftNode);
        }

        return differences.getDifferenceForSnippet(fRightTree.getSelectedNode());
    }

    /**
     * Renders the centre name column as non-opaque, centred text, so the colour filled in by
     * paintComponent stays visible.
     */
    private class ParameterCellRenderer extends DefaultTableCellRenderer
    {
        protected ParameterCellRenderer()
        {
            setHorizontalAlignment(SwingConstants.CENTER);
            setOpaque(false);
        }

        @Override
        public Component getTableCellRendererComponent(final JTable table,
                                                       final Object value,
                                                       final boolean isSelected,
                                                       final boolean hasFocus,
                                                       final int row,
                                                       final int column)
        {
            // On the selected row only the top and bottom edges are drawn here. The value
            // renderers add the outer sides, so together they form one box around the row.
            if(getSelectedRow() == row)
            {
                setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, Color.BLACK));
            }
            else
            {
                setBorder(null);
            }

            setFont(table.getFont());
            setText((String) value);

            // The cell is highlighted only when it matches the stored cell, and the HTML markup
            // replaces the plain text set just above.
            if(isCellToHighlight(row, column))
            {
                highlightText((String)value, row, column);
            }

            // Without a selected difference no colour is stored, so the renderer keeps whatever
            // colour property it had from earlier rows.
            if (getSelectedDifference() == null)
            {
                return this;
            }

            final String nodeColorName = getParameterColorString(row);
            putClientProperty("XMLParameterBackgroundColor",
                              fNodePainter.getParameterColor(getSelectedDifference(), nodeColorName));

            return this;
        }

        /**
         * Rows with no table entry fall back to the key "NotVisible" when asking the painter for a
         * colour.
         */
        private String getParameterColorString(final int row)
        {
            String nodeColorName = "NotVisible";
            final TableEntry pair = getParameterPair(row);

            if (pair != null)
            {
                nodeColorName = pair.getName();
            }
            return nodeColorName;
        }

        private void highlightText(final String text, final int row, final int column)
        {
            setText(LocalUtils.highlightStringHTML(fHighlightString, text));
            ((AbstractTableModel)DeltaMJTable.this.getModel()).fireTableCellUpdated(row, column);
        }
    }

    /**
     * Both press and release are checked because the platform decides which of the two mouse
     * events is the popup trigger.
     */
    private class PopupListener extends MouseAdapter
    {
        @Override
        public void mousePressed(final MouseEvent event)
        {
            executeAction(event);
        }

        @Override
        public void mouseReleased(final MouseEvent event)
        {
            executeAction(event);
        }

        private void executeAction(final MouseEvent event)
        {
            if (event.isPopupTrigger())
            {
                final int row = rowAtPoint(event.getPoint());

                if(row != -1)
                {
                    // The row under the pointer is selected first, so getSelectedRow below refers
                    // to the row that was clicked.
                    getSelectionModel().setSelectionInterval(row, row);
                    requestFocus();

                    final TableEntry pair = getParameterPair(getSelectedRow());
                    if (pair == null)
                    {
                        return;
                    }

                    final Pair<LightweightParameter, LightweightParameter> selectedParams
                        = new Pair<>(pair.getLeftParameter(), pair.getRightParameter());

                    // A new menu is built on every trigger and kept in fPopupMenu, so the focus
                    // listener can tell whether a menu is currently open.
                    fPopupMenu = buildPopupMenu(new MJPopupMenu(), selectedParams);
                    fPopupMenu.show(event.getComponent(), event.getX(), event.getY());
                }
            }
        }
    }

    private class TableFocusListener extends FocusAdapter
    {
        @Override
        public void focusLost(final FocusEvent e)
        {
            // The selection is cleared only when a popup has been built and is not showing. Focus
            // moving into an open popup therefore keeps the row selected while its action runs.
            if (fPopupMenu != null && !fPopupMenu.isShowing())
            {
                getSelectionModel().clearSelection();
            }
        }
    }

    /**
     * Renders the value columns in an editor pane that uses a styled document, so a highlighted
     * match can carry its own colours inside otherwise plain text.
     */
    private class ValueCellRenderer extends JEditorPane implements TableCellRenderer
    {
        private final MutableAttributeSet fDefaultAttributeSet;
        private final MutableAttributeSet fHighlightAttributeSet;

        protected ValueCellRenderer()
        {
            setEditable(false);

            fDefaultAttributeSet = createDefaultAttributeSet();
            fHighlightAttributeSet = createHighlightAttributeSet();
            // The editor kit and document are taken from a text pane, which gives a styled
            // document; the per-range attributes in highlightText depend on that.
            setEditorKit(new JTextPane().getEditorKit());
            setDocument(new JTextPane().getStyledDocument());
        }

        @Override
        public Component getTableCellRendererComponent(final JTable table,
                                                       final Object value,
                                                       final boolean isSelected,
                                                       final boolean hasFocus,
                                                       final int row,
                                                       final int column)
        {
            if(DeltaMJTable.this.getSelectedRow() == row)
            {
                if(column == LEFT_COLUMN)
                {
                    setBorder(BorderFactory.createMatteBorder(1, 1, 1, 0, Color.BLACK));
                }
                else if(column == RIGHT_COLUMN)
                {
                    setBorder(BorderFactory.createMatteBorder(1, 0, 1, 1, Color.BLACK));
                }
            }
            else
            {
                // Rows that are not selected get a border of the same width in the background
                // colour, so the cell insets, and with them the text layout, stay the same whether
                // or not the row is selected.
                if (column == LEFT_COLUMN)
                {
                    setBorder(BorderFactory.createMatteBorder(1, 1, 1, 0, getBackground()));
                }
                else if (column == RIGHT_COLUMN)
                {
                    setBorder(BorderFactory.createMatteBorder(1, 0, 1, 1, getBackground()));
                }
            }

            setFont(table.getFont());

            final String text = (String)value;
            setText(text);

            if(isCellToHighlight(row, column))
            {
                highlightText(text, row, column);
            }

            return this;
        }

        /**
         * The document is emptied and the text is inserted with the default attributes, so any
         * highlight left over from an earlier cell rendered with this shared component is removed.
         */
        @Override
        public void setText(final String text)
        {
            super.setText("");
            try
            {
                getDocument().insertString(0, text, fDefaultAttributeSet);
            }
            catch(final BadLocationException ex)
            {
                log(Level.WARNING, ex);
            }
        }

        /**
         * Rendering calls setFont for every cell, and returning early for an unchanged font avoids
         * recomputing every row height each time. The null checks are needed because the
         * superclass constructor can call setFont before these fields are assigned.
         */
        @Override
        public void setFont(final Font font)
        {
            if (font.equals(getFont()))
            {
                return;
            }

            super.setFont(font);
            if (fDefaultAttributeSet != null)
            {
                StyleConstants.setFontFamily(fDefaultAttributeSet, font.getFamily());
                StyleConstants.setFontSize(fDefaultAttributeSet, font.getSize());
            }
            if (fHighlightAttributeSet != null)
            {
                StyleConstants.setFontFamily(fHighlightAttributeSet, font.getFamily());
                StyleConstants.setFontSize(fHighlightAttributeSet, font.getSize());
            }
            DeltaMJTable.this.adjustRowHeight();
        }

        /**
         * Matches are found case-insensitively, with newlines turned into spaces. Each match range
         * is removed and inserted again with the highlight attributes, using the text found at the
         * first match. A replacement keeps the same length, so the later indexes stay valid.
         */
        private void highlightText(final String text, final int row, final int column)
        {
            final Collection<Integer> indexes
                = (Collection) getSubstringIndexes(GUIUtil.replaceNewlineCharactersWithSpaces(text
                                                          .toLowerCase(getLocale())),
                                                   GUIUtil.replaceNewlineCharactersWithSpaces(fHighlightString
                                                          .toLowerCase(getLocale())));

            if (!indexes.isEmpty())
            {
                final String foundWord = text.substring(indexes.iterator().next(),
                                                        indexes.iterator().next() + fHighlightString.length());

                for(final int i : indexes)
                {
                    try
                    {
                        getDocument().remove(i, fHighlightString.length());
                        getDocument().insertString(i, foundWord, fHighlightAttributeSet);
                    }
                    catch(final BadLocationException ex)
                    {
                        log(Level.WARNING, ex);
                    }
                }

                ((AbstractTableModel)DeltaMJTable.this.getModel()).fireTableCellUpdated(row, column);
            }
        }

        /**
         * Collects the start of each non-overlapping match by resuming the search just past the
         * previous match. For example, in "aaaa" the substring "aa" gives 0 and 2.
         */
        private Collection<Integer> getSubstringIndexes(final String text, final String subString)
        {
            final Collection<Integer> indexes = new ArrayList<>();
            int nIndex = 0;

            while(nIndex != -1)
            {
                nIndex = text.indexOf(subString, nIndex);
                if(nIndex >= 0)
                {
                    indexes.add(nIndex);
                    nIndex += subString.length();
                }
            }

            return indexes;
        }

        private MutableAttributeSet createDefaultAttributeSet()
        {
            final MutableAttributeSet attributeSet = new SimpleAttributeSet();
            StyleConstants.setForeground(attributeSet, getForeground());
            StyleConstants.setBackground(attributeSet, getBackground());
            return attributeSet;
        }

        /**
         * Matches use the pane's selection colours, so a highlighted match looks like selected
         * text.
         */
        private MutableAttributeSet createHighlightAttributeSet()
        {
            final MutableAttributeSet attributeSet = new SimpleAttributeSet();
            StyleConstants.setForeground(attributeSet, getSelectedTextColor());
            StyleConstants.setBackground(attributeSet, getSelectionColor());
            return attributeSet;
        }
    }

    /**
     * Logs the exception through the shared comparison logger.
     */
    private void log(final Level level, final Throwable ex)
    {
        SingletonComparisonLogger.getInstance().log(Level.WARNING, ex);
    }

    /**
     * Any structural or content change in either tree's model rebuilds the table from the current
     * selections.
     */
    private class TableTreeModelListener implements TreeModelListener
    {
        @Override
        public void treeStructureChanged(final TreeModelEvent treeModelEvent)
        {
            update();
        }

        @Override
        public void treeNodesChanged(final TreeModelEvent treeModelEvent)
        {
            update();
        }

        @Override
        public void treeNodesInserted(final TreeModelEvent treeModelEvent)
        {
            update();
        }

        @Override
        public void treeNodesRemoved(final TreeModelEvent treeModelEvent)
        {
            update();
        }

        private void update()
        {
            refresh();
            repaint();
        }
    }

    private class TableTreeSelectionListener implements TreeSelectionListener
    {
        @Override
        public void valueChanged(final TreeSelectionEvent treeSelectionEvent)
        {
            // A new selection in either tree clears the rows and refills them from the two
            // selected nodes' parameters.
            clearTable();
            populateTable();
        }
    }
}
