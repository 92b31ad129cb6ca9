/*
 * Shows the properties of a set of objects as a two-column tree-table: the left column is a tree
 * of property names and the right column shows and edits values through components that each node
 * supplies. Model updates, resizes and tree expansion or collapse all lead back to one refresh
 * path, which re-lays out the view and sets the name column to a fixed width that fits the widest
 * visible label. A model update also expands rows when grouping is on, stops any open edit, drops
 * cached name labels and then notifies the owning PropertyView. Tree selection is copied into the
 * table's single-row selection. New objects arrive through setObjects_MatlabThread and go to the
 * model.
 */
package com.mathworks.mlwidgets.inspector;

import com.mathworks.beans.editors.EditorManager;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJTable;
import com.mathworks.mwswing.MJTreeTable;
import com.mathworks.mwswing.TreeTableCellRenderer;
import com.mathworks.mwswing.TreeTableModel;
import com.mathworks.services.ObjectRegistry;
import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.beans.PropertyEditorManager;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class PropertyViewTreeTable extends MJTreeTable
{

    public static final int NO_ITEM = -1;
    
    private PropertyTarget fTarget;

    /**
     * Maps an Integer row index to a PropertyCell; getCell reads it.
     */
    private Hashtable fCellsHash;

    private ObjectRegistry fRegistry;

    /**
     * Static, so the array editor registration in the constructor runs only for the first table
     * built in this JVM, whatever the number of instances.
     */
    private static boolean sUDDEditorsRegistered = false;

    private PropertyTreeTableModel fTreeTableModel;

    private PropertyView fPropertyView;

    private TreeTableCellRenderer fTree;

    /**
     * Caches one name label per node; the model update listener clears it so changed names are
     * rebuilt.
     */
    private TreeRenderer fTreeRenderer;

    private PropertyViewTreeTable fThis;
    
    private DefaultTableCellRenderer fTableRenderer;
    
    /**
     * Both debug references are overwritten by every constructor call, so they point at the most
     * recently built table.
     */
    public static TreeTableCellRenderer sDebugTree;
    public static PropertyViewTreeTable sDebugThis;
    
    protected PropertyViewTreeTable(PropertyView pv, PropertyTreeTableModel model, 
                                 ObjectRegistry rEntry)
    {
        super(model);
        
        fPropertyView = pv;
        fThis = this;

        sDebugThis = this;

        // Final alias of this for the anonymous listeners and renderers below, where a bare this
        // would mean the anonymous object.
        final PropertyViewTreeTable table = this;

        // Read after super(model) returns, because the tree is only available once the base
        // tree-table has been built.
        fTree = (TreeTableCellRenderer) this.getTree();
        sDebugTree = fTree;

        this.setName("InspectorTable");

        // A resize can change the layout, so the view and the name column width are recomputed.
        addComponentListener(new ComponentAdapter() {
                public void componentResized(ComponentEvent ce) {
                    refreshTreeTable_EventThread();
                }

            });
        

        // The order matters: rows are expanded first so the width pass sees them, the edit is
        // stopped so a stale editor component is not left on screen, and the label cache is
        // cleared before refresh re-renders names.
        model.addInspectorUpdateListener(new TreeTableModelUpdateListener() {
                public void treeTableUpdated() {
                    if (PropertyView.isPropertyGrouping()) {
                        // Goes from the last row down because expanding row i inserts its children
                        // below i. This keeps the indices of rows not yet visited unchanged, and
                        // it means that rows added during this loop are not expanded by it.
                        for (int i = fTree.getRowCount() - 1; i >= 0; i--) {
                            fTree.expandRow(i);
                        }
                    }

                    if (table != null) {
                        /**
                           Stop any edit in progress when the
                           treeTableModel updates.
                        */
                        Class ICellEditorClass = IPropertyTreeTableNode.class;
                        // Returns the editor installed further down for IPropertyTreeTableNode
                        // values, so its stopCellEditing ends the edit in progress.
                        TableCellEditor cellEditor = 
                            table.getDefaultEditor(ICellEditorClass);
                        if (cellEditor != null) {
                            cellEditor.stopCellEditing();
                        }
                    }
                    
                    fTreeRenderer.clearCache();

                    refreshTreeTable_EventThread();

                    fPropertyView.fireInspectorUpdateEvent();
                }
                
            });
        

        // Renders the value column. A selected or focused row shows the node's live editor
        // component, so the user interacts with it straight away. Other rows show the node's
        // renderer component with its border removed. A null value yields a null component.
        fTableRenderer = new DefaultTableCellRenderer() {
                public Component getTableCellRendererComponent(JTable table,
                                                               Object value,
                                                               boolean isSelected,
                                                               boolean hasFocus,
                                                               int row,
                                                               int column)
                {
                    JComponent c = null;

                    if (value != null)
                    {
                        if (isSelected || hasFocus) {
                            // For a selected row the editor's component is returned in place of
                            // the renderer, with the same row and column.
                            TableCellEditor editor = table.getDefaultEditor(IPropertyTreeTableNode.class);
                            return editor.getTableCellEditorComponent(table, value, isSelected, row, column);
                        }

                        IPropertyTreeTableNode node = (IPropertyTreeTableNode)value;

                            c = node.getRendererComponent();

                            if (c != null) {
                                c.setBorder(BorderFactory.createEmptyBorder());
                            }
                        }

                    return c;
                }
                
            };        

        Class ICellRendererClass = IPropertyTreeTableNode.class;
        table.setDefaultRenderer(ICellRendererClass, 
                                    fTableRenderer);
        
        // getTableCellEditorComponent is overridden to return the node's own editor component with
        // a light gray line border, so the checkbox passed to the constructor is not what the
        // table shows.
        DefaultCellEditor editor = new DefaultCellEditor(new JCheckBox("ignore")) {
                public Component getTableCellEditorComponent(JTable table,
                                                                 Object value,
                                                                 boolean isSelected,
                                                                 int row,
                                                                 int column)
                {
                    JComponent c = null;

                    if (value != null)
                    {
                        IPropertyTreeTableNode node = (IPropertyTreeTableNode)value;

                            c = node.getEditorComponent();

                        if (c != null) {
                            c.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
                        }
                    }

                    return c;
                }
            };
        
        // DefaultCellEditor starts editing on a mouse event when its click count is at least this
        // value, so with 0 any mouse event starts an edit.
        editor.setClickCountToStart(0);

        Class ICellEditorClass = IPropertyTreeTableNode.class;
        table.setDefaultEditor(ICellEditorClass, editor);

        // Alpha 0 makes the table background fully transparent, so the column colours painted in
        // paint show through behind the cells.
        this.setBackground(new Color(255, 255, 255, 0));
        table.setRowSelectionAllowed(true);
        table.setColumnSelectionAllowed(false);

        table.setDragEnabled(false);
        this.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // The tree and table row heights are set to the same value so that tree rows line up with
        // table rows.
        fTree.setRowHeight(InspectorUIResources.getCellHeight());

        table.setRowHeight(InspectorUIResources.getCellHeight());

        // With the root hidden its children become the top-level rows, and root handles give those
        // rows expand and collapse toggles.
        fTree.setRootVisible(false);
        
        fTree.setShowsRootHandles(true);
        
        /*
          Recompute the name column width when nodes
          expand or collapse.
        */
        fTree.addTreeExpansionListener(new TreeExpansionListener() {

                public void treeExpanded(TreeExpansionEvent tee) {
                    updateColumnWidth_EventThread();
                }
                
                public void treeCollapsed(TreeExpansionEvent tee) {
                    updateColumnWidth_EventThread();
                }
                
            });
        
        TreeSelectionModel selModel = fTree.getSelectionModel();
        selModel.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

        // Copies the tree's selected path into the table's row selection, using the row index the
        // tree reports for that path.
        selModel.addTreeSelectionListener(new TreeSelectionListener() {

                public void valueChanged(TreeSelectionEvent tse) {

                    TreePath path = tse.getPath();
                    int row = fTree.getRowForPath(path);

                    table.getSelectionModel().setSelectionInterval(row, row);
                }
                
            });
            
        /*
          Set a particular rendering model.
        */

        fTreeRenderer =
            table.new TreeRenderer(table);

        // All three icons are cleared so that name labels are drawn as text only.
        fTreeRenderer.setLeafIcon(null);
        fTreeRenderer.setOpenIcon(null);
        fTreeRenderer.setClosedIcon(null);
        fTree.setCellRenderer(fTreeRenderer);
            
        fTreeTableModel = model;
        fRegistry = rEntry;
                
	/*
	  Init the beans editors.
	*/
	EditorManager.init();

	// Array.newInstance(cls, 0).getClass() yields the array type of the loaded class, so the
	// editor is registered for arrays of it. The two Class objects are loaded by name once and
	// kept in the static fields at the bottom of the class.
	if (!sUDDEditorsRegistered) {
	    PropertyEditorManager.registerEditor
		(java.lang.reflect.Array.newInstance
                 (udsObjectClass == null ? (udsObjectClass = classForName("com.mathworks.jmi.bean.UDDObject")) : udsObjectClass,
                     0).getClass(),
                 udsArrayEditorClass == null ? (udsArrayEditorClass = classForName("com.mathworks.jmi.bean.UDDArrayEditor")) : udsArrayEditorClass);

            sUDDEditorsRegistered = true;
        }

        this.setFont(InspectorUIResources.NAME_COLUMN_FONT);

        fCellsHash = new Hashtable();
    }

    /**
     * The configured name width acts as the minimum. Each visible row's label is rendered
     * unselected and measured as padding plus the row's indent x plus the label's minimum width.
     * For example, padding 10, x 32 and label 80 give 122, which beats a configured 100. Min and
     * max are set to the result, so the user cannot resize the column.
     */
    private void updateColumnWidth_EventThread() {
        
        if (fTree != null) {
            int padding = InspectorUIResources.getNameColumnPadding();
            int maxWidth = InspectorUIResources.getNameColumnWidth();
            TreeCellRenderer renderer = fTree.getCellRenderer();
            for  (int i=0; i < fTree.getRowCount(); i++) {
                TreePath path = fTree.getPathForRow(i);
                       
                Object object = path.getLastPathComponent();
                
                Component c = renderer.getTreeCellRendererComponent(fTree, object, false, false, false, i, false);
                // Only MJLabel results are measured; rows whose renderer returns another component
                // do not widen the column.
                if (c instanceof MJLabel) {
                    Dimension d = ((MJLabel)c).getMinimumSize();
                    
                    int totalWidth = padding +
                            (int)fTree.getPathBounds(path).getX() + (int)d.getWidth();
                    
                    if (totalWidth > maxWidth) {
                        maxWidth = totalWidth;
                    }
                }
            }
            getColumnModel().getColumn(0).setMinWidth(maxWidth);
            getColumnModel().getColumn(0).setMaxWidth(maxWidth);

        }
    }

    /**
     * The layout update runs first so that the width pass reads row bounds for the current tree
     * state.
     */
    private void refreshTreeTable_EventThread() {

        if (PropertyView.DEBUG) {
            System.out.println("refreshTreeTable_EventThread: refreshTreeTable_EventThread (start): " + 
                               PropertyView.debugGetSeconds());
        }

        updateTreeTableView();

        updateColumnWidth_EventThread();

        if (PropertyView.DEBUG) {
            System.out.println("refreshTreeTable_EventThread: refreshTreeTable_EventThread (end): " + 
                               PropertyView.debugGetSeconds());
        }
    }

    /**
     * Overridden to keep one row selected. The column and toggle arguments are ignored, and an
     * extend request leaves the selection unchanged.
     */
    public void changeSelection(final int row,
                                final int col,
                                final boolean toggle,
                                final boolean extend) {

        if (!extend) {
            this.getSelectionModel().setSelectionInterval(row, row);                
        }
    }
                    
    /** 
     * This method is overidden so we can set our own CellRenderer
     */
    protected TreeTableCellRenderer createTreeTableCellRenderer(final MJTreeTable treeTable,
                                                                final TreeTableModel treeTableModel)
    {

        // Wraps the tree renderer so that a selected row's name cell uses the table selection
        // background and matches the value column.
        return new TreeTableCellRenderer(treeTable, treeTableModel) {
                public Component getTableCellRendererComponent(final JTable table,
                                                                final Object value,
                                                                final boolean isSelected,
                                                                final boolean hasFocus,
                                                                final int row,
                                                                final int column) {

                    JComponent jComp = (JComponent) super.getTableCellRendererComponent(table, value, 
                                                                                        isSelected, hasFocus,
                                                                                        row, column);
                    if (isSelected) {
                        setBackground(UIManager.getColor("Table.selectionBackground"));
                    }
                    
                    
                    return jComp;
                }
            };
    }
    
    /**
     * Always true, so the table is stretched to the viewport width and never scrolls horizontally.
     */
    public boolean getScrollableTracksViewportWidth() {
        return true;
    }
    
    
    
    /**
     * Background painting happens before super.paint so that the transparent cells draw on top of
     * it.
     */
    public void paint(final Graphics graphics)
    {
        Graphics2D g2 = (Graphics2D) graphics;
        Dimension size = getSize();
        int nRowHeight = getRowHeight();
        int nLeftTableWidth = getColumnModel().getColumn(
                                                         0).getWidth();
        
        int nRightTableWidth = getColumnModel().getColumn(
                                                          1).getWidth();
        
        Color colorLeftBackground = InspectorUIResources.getNameColumnColor();

        Color colorRightBackground = InspectorUIResources.getValueColumnColor();

        g2.setColor(colorLeftBackground);
        // The fills start at y -1 with height +1 so the top edge is covered as well.
        g2.fillRect(0, -1, nLeftTableWidth, size.height+1);
        
        g2.setColor(colorRightBackground);
        // The value fill starts 2 pixels inside the name column and is 2 pixels wider, which
        // covers any gap at the column border.
        g2.fillRect(nLeftTableWidth-2, -1, nRightTableWidth+2, size.height+1);

        // Draws a white line every row height, so with 20-pixel rows lines fall at 0, 20, 40 and
        // so on, down the whole height.
        for (int nRow = 0; nRow < size.height; nRow += nRowHeight)
        {
            g2.setColor(Color.white);
            g2.drawLine(0, nRow, size.width, nRow);
        }

        super.paint(graphics);
    }

    /**
     * Without grouping the header is null, so an enclosing JScrollPane shows no column header.
     */
    public JTableHeader getTableHeader()
    {
        if (PropertyView.isPropertyGrouping()) {
            return super.getTableHeader();
        } else {
            return null;
        }
    }

    public boolean isCellEditable(final int row, final int column)
    {
        return true;
    }

    PropertyTarget getTarget()
    {
        return fTarget;
    }

    public void setTarget(final PropertyTarget target)
    {
        fTarget = target;
    }

    void setRegistry(final ObjectRegistry rEntry)
    {
        fRegistry = rEntry;
    }

    ObjectRegistry getRegistry()
    {
        return fRegistry;
    }

    /**
     * Returns null for a row with no stored cell.
     */
    private PropertyCell getCell(final int row)
    {
        Object obj = null;
        return (PropertyCell)fCellsHash.get(new Integer(row));
    }

    /**
     * The width is the sum of the configured column widths and ignores the widened name column.
     * The height is visible rows times tree row height, so 12 rows of 20 pixels give 240.
     */
    public Dimension getPreferredSize()
    {
        int nRowHeight = fTree.getRowCount() *
            fTree.getRowHeight();
        return 
            new Dimension(InspectorUIResources.getNameColumnWidth() + InspectorUIResources.getValueColumnWidth(), 
                          nRowHeight);
    }

    class TreeRenderer extends DefaultTreeCellRenderer {

        /**
         * Keyed by node, so a node's label is built once and reused across renders until
         * clearCache runs.
         */
        private Hashtable fHash = new Hashtable();

        MJTable fTable;

        TreeRenderer(final MJTable table) {
            super();
            
            fTable = table;
        }

        void clearCache() {
            if (fHash != null) {
                fHash.clear();
            }
        }
                    
        public Component getTreeCellRendererComponent(final JTree tree,
                                                      final Object value,
                                                      final boolean sel,
                                                      final boolean expanded,
                                                      final boolean leaf,
                                                      final int row,
                                                      final boolean hasFocus)
        {
            
            JComponent jc;

            // Values that are not property nodes get a new label on every call, and that label is
            // not cached.
            if (!(value instanceof IPropertyTreeTableNode)) {
                return new MJLabel("test");
            }

            IPropertyTreeTableNode node = (IPropertyTreeTableNode)value;
    
            Object obj = null;
            obj = fHash.get(value);
                
            if (obj instanceof JComponent) {
                jc = (JComponent)obj;
            } else {
                String str = node.getName();
                jc = new MJLabel(str);
                jc.setOpaque(false);
                fHash.put(value, jc);
            }
                
            // The foreground is set on every call because the same cached label serves both
            // selected and unselected renders.
            if (sel) {
                jc.setForeground(UIManager.getColor("TextField.selectionForeground"));
            } else {
                jc.setForeground(UIManager.getColor("TextField.foreground"));
            }
            
            // The bold font is derived from the label's current font, so a cached group label that
            // is already bold stays bold.
            if (node instanceof PropertyGroupNode) {
                Font f = jc.getFont();
                f = f.deriveFont(Font.BOLD);
                jc.setFont(f);
            }
                
            return jc;
        }

    }

    /**
     * Must be called on the MATLAB thread; the assertion only checks this when assertions are
     * enabled.
     */
    void refreshValues_MatlabThread() {

	assert NativeMatlab.nativeIsMatlabThread();

	fTreeTableModel.refreshValues_MatlabThread();
    }

    public void setObjects_MatlabThread(final Object[] objects) {

	if (PropertyView.DEBUG) {
	    System.out.println("PropertyViewTreeTable: setObjects_MatlabThread: " + 
			       PropertyView.debugGetSeconds());
	}

        // The parent's visibility is recorded before the model changes so that the finally block
        // can restore it.
        boolean visible = (getParent() == null) ? false : getParent().isVisible();
        
        try {
            if (objects != null) {

		if (visible && PlatformInfo.getAppearance() != 2) {

		}

                // A null objects array or a null model leaves the model unchanged, but the finally
                // block still runs.
                if (fTreeTableModel != null) {
                    fTreeTableModel.setObjects_AnyThread(this, objects);
		}
            }

        } catch (Exception e) {
            // Exceptions are printed and not rethrown, so the caller never sees a failure from the
            // model update.
            e.printStackTrace();
        } finally {
            
            final boolean wasVisible = visible;
            
            // Runs later on the Swing event thread and shows the table again only if its parent
            // was visible at the start and the table is now hidden.
            SwingUtilities.invokeLater(new Runnable() {
                    
                    public void run() {
                        if (wasVisible && !isVisible()) {
                            setVisible(true);
                        }
                    }
                    
                });
        }
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so it can
     * be called inline in the registration expression.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    
    /**
     * Filled the first time the constructor needs them and reused after that.
     */
    static Class udsObjectClass;
    static Class udsArrayEditorClass; 
}
