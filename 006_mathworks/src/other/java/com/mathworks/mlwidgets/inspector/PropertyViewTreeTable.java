/*
 * Shows the properties of a set of objects as a tree-table: column 0 is a tree of property and
 * group names, and the other cells show the renderer or editor component supplied by each
 * IPropertyTreeTableNode. When the model reports an update, the constructor's listeners expand all
 * rows if grouping is on, stop any edit, drop cached name labels, refresh the view, refit the name
 * column and notify the PropertyView. Resizes and expand/collapse also refit the name column, and
 * tree selection is copied into the table's single-row selection. setObjects_MatlabThread passes
 * new objects to the model and then queues, on the Swing event thread, a restore of the table's
 * visibility.
 */
package com.mathworks.mlwidgets.inspector;

import com.mathworks.beans.editors.EditorManager;
import com.mathworks.jmi.NativeMatlab;
import com.mathworks.jmi.bean.UDDArrayEditor;
import com.mathworks.jmi.bean.UDDObject;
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
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.beans.PropertyEditorManager;
import java.lang.reflect.Array;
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

public class PropertyViewTreeTable extends MJTreeTable {
    public static final int NO_ITEM = -1;
    private PropertyTarget fTarget;
    /**
     * PropertyCell lookup keyed by boxed Integer, read by getCell; it starts empty at the end of
     * the constructor.
     */
    private Hashtable fCellsHash;
    private ObjectRegistry fRegistry;
    /**
     * Static, so the UDDObject array editor is registered once for all instances rather than once
     * per table.
     */
    private static boolean sUDDEditorsRegistered = false;

    private PropertyTreeTableModel fTreeTableModel;
    private PropertyView fPropertyView;
    private TreeTableCellRenderer fTree;
    private TreeRenderer fTreeRenderer;
    private PropertyViewTreeTable fThis;
    private DefaultTableCellRenderer fTableRenderer;

    /**
     * Each new instance overwrites these two static fields, so they refer to the most recently
     * constructed table and its tree.
     */
    public static TreeTableCellRenderer sDebugTree;
    public static PropertyViewTreeTable sDebugThis;

    protected PropertyViewTreeTable(PropertyView propertyView,
                                    PropertyTreeTableModel treetablemodel,
                                    ObjectRegistry objregistry) {
        super(treetablemodel);
        fPropertyView = propertyView;
        fThis = this;
        sDebugThis = this;

        final PropertyViewTreeTable table = this;

        // The cast assumes getTree returns a TreeTableCellRenderer; any other tree type throws
        // ClassCastException here.
        fTree = (TreeTableCellRenderer)getTree();
        sDebugTree = fTree;

        setName("InspectorTable");

        // A resize runs the full refresh, so the name column width is recomputed for the new size.
        table.addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent componentevent) {
                refreshTreeTable_EventThread();
            }
        });

        // The steps run in order: rows are expanded before the refresh, so the width pass measures
        // the expanded rows. The open edit is stopped so no editor from a replaced node stays
        // active. The label cache is cleared so names are rebuilt from the new nodes.
        treetablemodel.addInspectorUpdateListener(new TreeTableModelUpdateListener() {
            public void treeTableUpdated() {
                if (PropertyView.isPropertyGrouping()) {
                    // Walks from the last row upward, so rows inserted below an expanded row do
                    // not shift the indices still to be visited.
                    for (int i = fTree.getRowCount() - 1; i >= 0; --i)
                        fTree.expandRow(i);
                }

                if (table != null) {
                    TableCellEditor editor = table.getDefaultEditor(IPropertyTreeTableNode.class);
                    if (editor != null)
                        editor.stopCellEditing();
                }

                fTreeRenderer.clearCache();
                refreshTreeTable_EventThread();
                fPropertyView.fireInspectorUpdateEvent();
            }
        });

        // create the table renderer
        fTableRenderer = new DefaultTableCellRenderer() {
            // Selected or focused cells are drawn with the node's live editor from the default
            // editor below, so the highlighted row already shows the editing control. Other cells
            // use the node's renderer component with an empty border. A null value yields null.
            public Component getTableCellRendererComponent(JTable propertytable,
                                                           Object obj,
                                                           boolean selected,
                                                           boolean hasFocus,
                                                           int row,
                                                           int column) {
                JComponent ret = null;

                if (obj != null) {
                    if ((selected == true) || (hasFocus == true))
                        return propertytable.getDefaultEditor(IPropertyTreeTableNode.class)
                                .getTableCellEditorComponent(propertytable, obj, selected, row, column);
                    else {
                        ret = ((IPropertyTreeTableNode)obj).getRendererComponent();

                        if (ret != null)
                            ret.setBorder(BorderFactory.createEmptyBorder());
                    }
                }

                return ret;
            }
        };
        setDefaultRenderer(IPropertyTreeTableNode.class, fTableRenderer);

        // create the table cell editor
        DefaultCellEditor celleditor = new DefaultCellEditor(new JCheckBox("ignore")) {
            public Component getTableCellEditorComponent(JTable propertytable,
                                                         Object obj, boolean flag,
                                                         int rowindex, int columnindex) {
                JComponent component = null;

                if (obj != null) {
                    component = ((IPropertyTreeTableNode)obj).getEditorComponent();

                    if (component != null)
                        component.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
                }

                return component;
            }
        };
        // A click count of 0 means any click, including a single one, starts editing.
        celleditor.setClickCountToStart(0);

        // Registered under IPropertyTreeTableNode.class, so JTable uses this editor and the
        // renderer above for columns whose class is that type.
        setDefaultEditor(IPropertyTreeTableNode.class, celleditor);
        // Alpha 0 makes the table background transparent, so the column colors filled in paint
        // show behind the cells.
        setBackground(new Color(255, 255, 255, 0));
        table.setRowSelectionAllowed(true);
        table.setColumnSelectionAllowed(false);
        table.setDragEnabled(false);
        getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Tree and table share one row height so tree rows line up with table rows.
        fTree.setRowHeight(InspectorUIResources.getCellHeight());
        setRowHeight(InspectorUIResources.getCellHeight());
        fTree.setRootVisible(false);
        fTree.setShowsRootHandles(true);

        // Expanding or collapsing changes which rows exist and how deep they are indented, so the
        // name column is refitted.
        fTree.addTreeExpansionListener(new TreeExpansionListener() {
            public void treeExpanded(TreeExpansionEvent treeExpansionEvent) {
                updateColumnWidth_EventThread();
            }

            public void treeCollapsed(TreeExpansionEvent treeExpansionEvent) {
                updateColumnWidth_EventThread();
            }
        });

        TreeSelectionModel treeSelectionModel = fTree.getSelectionModel();
        treeSelectionModel.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

        // Copies the tree's selected row into the table selection so both views highlight the same
        // row.
        treeSelectionModel.addTreeSelectionListener(new TreeSelectionListener() {

            public void valueChanged(TreeSelectionEvent e) {
                final TreePath treepath = e.getPath();
                final int row = fTree.getRowForPath(treepath);
                table.getSelectionModel().setSelectionInterval(row, row);
            }
        });

        // Null icons leave only the expand handles and the name text in column 0.
        fTreeRenderer = new TreeRenderer(this);
        fTreeRenderer.setLeafIcon(null);
        fTreeRenderer.setOpenIcon(null);
        fTreeRenderer.setClosedIcon(null);
        fTree.setCellRenderer(fTreeRenderer);


        fTreeTableModel = treetablemodel;
        fRegistry = objregistry;

        EditorManager.init();

        if (!sUDDEditorsRegistered) {
            // Array.newInstance with length 0 is used just to obtain the UDDObject[] class, which
            // PropertyEditorManager maps to UDDArrayEditor.
            PropertyEditorManager.registerEditor(Array.newInstance(UDDObject.class, 0).getClass(), UDDArrayEditor.class);
            sUDDEditorsRegistered = true;
        }

        setFont(InspectorUIResources.NAME_COLUMN_FONT);
        fCellsHash = new Hashtable();
    }

    /**
     * Fits column 0 to the widest name: each visible row needs padding plus its indent x plus its
     * label's minimum width, and the configured width is the floor. Example: padding 10, indent 32
     * and label 80 give 122, which replaces a configured 100.
     */
    private void updateColumnWidth_EventThread() {
        if (fTree != null) {
            int namecolpad = InspectorUIResources.getNameColumnPadding();
            int namecolwidth = InspectorUIResources.getNameColumnWidth();
            TreeCellRenderer treecellrenderer = fTree.getCellRenderer();

            for (int i = 0; i < fTree.getRowCount(); ++i) {
                TreePath trpath = fTree.getPathForRow(i);
                Object obj = trpath.getLastPathComponent();
                // Renders each row unselected to measure it; with TreeRenderer this returns the
                // cached label, or creates and caches one.
                Component component1 = treecellrenderer.getTreeCellRendererComponent(fTree, obj, false, false, false, i, false);

                if (component1 instanceof MJLabel) {
                    MJLabel label = (MJLabel)component1;
                    Dimension dimension = label.getMinimumSize();
                    Rectangle pathBounds = fTree.getPathBounds(trpath);
                    int w = namecolpad + (int)pathBounds.getX() + (int)(dimension.getWidth());

                    if (w > namecolwidth) {
                        namecolwidth = w;
                    }
                }
            }

            // Min and max are set to the same value, which fixes column 0 at this width; the
            // remaining width goes to the value column.
            getColumnModel().getColumn(0).setMinWidth(namecolwidth);
            getColumnModel().getColumn(0).setMaxWidth(namecolwidth);
        }
    }

    /**
     * The column width is measured after the view update so it reads the current rows.
     */
    private void refreshTreeTable_EventThread() {
        if (PropertyView.DEBUG)
            System.out.println("refreshTreeTable_EventThread: refreshTreeTable_EventThread (start): " + PropertyView.debugGetSeconds());

        updateTreeTableView();
        updateColumnWidth_EventThread();

        if (PropertyView.DEBUG)
            System.out.println("refreshTreeTable_EventThread: refreshTreeTable_EventThread (end): " + PropertyView.debugGetSeconds());
    }

    /**
     * Ignores the column and the toggle flag and does not call super. A plain click selects only
     * row i, and an extend request leaves the selection unchanged.
     */
    public void changeSelection(int i, int k, boolean flag, boolean flag1) {
        // disable extended selection - treetable rows cannot be multiselected
        if (!flag1)
            getSelectionModel().setSelectionInterval(i, i);
    }

    /**
     * The tree column renderer switches to the look-and-feel table selection background when its
     * cell is selected, so it matches the selected value cell.
     */
    protected TreeTableCellRenderer createTreeTableCellRenderer(MJTreeTable mjTree, TreeTableModel treeModel) {
        return new TreeTableCellRenderer(mjTree, treeModel) {
            @Override
            public Component getTableCellRendererComponent(JTable jTable, Object o, boolean b, boolean b1, int i, int i1) {
                JComponent component = (JComponent) super.getTableCellRendererComponent(jTable, o, b, b1, i, i1);
                if (b == true)
                    setBackground(UIManager.getColor("Table.selectionBackground"));

                return component;
            }
        };
    }

    /**
     * Always true, so the table width follows the viewport and no horizontal scrolling occurs.
     */
    public boolean getScrollableTracksViewportWidth() {
        return true;
    }

    /**
     * Paints column backgrounds and row separators before the cells. The value color starts 2
     * pixels left of column 1 to overlap the name fill. White lines are drawn every row height
     * from y = 0, so a height of 65 with rows of 20 gives lines at 0, 20, 40 and 60. super.paint
     * then draws the cells over this.
     */
    public void paint(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;

        Dimension d = getSize();
        int rh = getRowHeight();
        int namecolwidth = getColumnModel().getColumn(0).getWidth();
        int valuecolwidth = getColumnModel().getColumn(1).getWidth();
        Color namecolcolor = InspectorUIResources.getNameColumnColor();
        Color valuecolcolor = InspectorUIResources.getValueColumnColor();

        g2.setColor(namecolcolor);
        g2.fillRect(0, -1, namecolwidth, d.height + 1);

        g2.setColor(valuecolcolor);
        g2.fillRect(namecolwidth - 2, -1, valuecolwidth + 2, d.height + 1);

        // draw white row separator lines
        for (int i = 0; i < d.height; i += rh) {
            g2.setColor(Color.white);
            g2.drawLine(0, i, d.width, i);
        }

        super.paint(g);
    }

    /**
     * The header exists only when property grouping is on; otherwise null is returned, so no
     * header is shown.
     */
    public JTableHeader getTableHeader() {
        if (PropertyView.isPropertyGrouping()) {
            return super.getTableHeader();
        }

        return null;
    }

    /**
     * Every cell reports editable, so the node editor is requested for any cell clicked.
     */
    public boolean isCellEditable(int row, int col) {
        return true;
    }

    PropertyTarget getTarget() {
        return fTarget;
    }

    public void setTarget(PropertyTarget target) {
        fTarget = target;
    }

    void setRegistry(ObjectRegistry registry) {
        this.fRegistry = registry;
    }

    ObjectRegistry getRegistry() {
        return fRegistry;
    }

    /**
     * Returns null when no cell is stored under index i.
     */
    private PropertyCell getCell(int i) {
        Integer integer = null;
        PropertyCell propertycell = (PropertyCell) fCellsHash.get(new Integer(i));

        return propertycell;
    }

    /**
     * Width is the sum of the configured column widths, and height counts only the tree's visible
     * rows. Example: 12 rows of height 20 give 240.
     */
    public Dimension getPreferredSize() {
        int width = InspectorUIResources.getNameColumnWidth() + InspectorUIResources.getValueColumnWidth();
        int height = fTree.getRowCount() * fTree.getRowHeight();

        return new Dimension(width, height);
    }

    /**
     * Must run on the MATLAB thread; the assertion checks this only when assertions are enabled.
     */
    void refreshValues_MatlabThread() {
        assert NativeMatlab.nativeIsMatlabThread();
        fTreeTableModel.refreshValues_MatlabThread();
    }

    PropertyTreeTableModel getTreeTableModel() {
        return fTreeTableModel;
    }

    /**
     * Null objects skip the model call, but the visibility restore is still queued. Exceptions
     * from the model are printed and not rethrown.
     */
    void setObjects_MatlabThread(final Object [] objects) {
        if (PropertyView.DEBUG)
            System.out.println("PropertyViewTreeTable: setObjects_MatlabThread: " + PropertyView.debugGetSeconds());

        // A table with no parent counts as not visible, so nothing is restored for it.
        final boolean final_was_visible = (getParent() == null) ? false : getParent().isVisible();

        try {
            if (objects != null) {
                if (final_was_visible && PlatformInfo.getAppearance() != 2) {
                    // NOP
                }
                if (fTreeTableModel != null)
                    fTreeTableModel.setObjects_AnyThread(this, objects);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Placed in finally so the restore is queued even when the model call throws. It runs
            // later on the event thread, after the model's work from this call.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    // restore visibility if the table was visible before the update
                    if (final_was_visible && !isVisible())
                        setVisible(true);
                }
            });
        }
    }

    /**
     * Keeps one MJLabel per node in a Hashtable keyed by the node object, so rows reuse labels
     * until clearCache runs on the next model update. Values that are not property nodes get a
     * fresh label on each call and are not cached.
     */
    class TreeRenderer extends DefaultTreeCellRenderer {
        private Hashtable fHash;
        MJTable fTable;

        TreeRenderer(MJTable table) {
            fHash = new Hashtable();
            fTable = table;
        }

        void clearCache() {
            if (fHash != null)
                fHash.clear();
        }

        public Component getTreeCellRendererComponent(JTree jTree, Object obj,
                                                      boolean flag, boolean flag1,
                                                      boolean flag2, int i,
                                                      boolean flag3) {
            JComponent component;

            if (obj instanceof IPropertyTreeTableNode == false) {
                return new MJLabel("test");
            } else {
                IPropertyTreeTableNode node = (IPropertyTreeTableNode)obj;

                Object obj1 = fHash.get(obj);
                component = null;

                if (obj1 instanceof JComponent) {
                    component = (JComponent)obj1;
                } else {
                    String nodeName = node.getName();
                    MJLabel label = new MJLabel(nodeName);
                    label.setOpaque(false);
                    fHash.put(obj, label);
                    component = label;
                }

                // The cached label is shared across calls, so its foreground is reset every time:
                // the selection color when the row is selected, the normal text color otherwise.
                if (flag) {
                    component.setForeground(UIManager.getColor("TextField.selectionForeground"));
                } else {
                    component.setForeground(UIManager.getColor("TextField.foreground"));
                }

                // Group nodes are drawn bold; deriving bold from an already bold font leaves it
                // bold, so repeated calls on a cached label are harmless.
                if (node instanceof PropertyGroupNode) {
                    component.setFont(component.getFont().deriveFont(Font.BOLD));
                }
            }

            return component;
        }
    }
}
