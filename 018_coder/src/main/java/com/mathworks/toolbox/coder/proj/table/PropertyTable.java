/*
 * Shows a tree-structured property table whose rows the code paints itself on a null-layout panel
 * inside a scroll pane, rather than through JTable rendering. A hidden proxy JTable supplies only
 * the column header and the column model, and that model's divider locations define every cell
 * rectangle. Rows have a fixed pitch of line height plus grid line height, so hit testing is a
 * division. Mouse and key events drive row selection through SelectionModel, expand and collapse
 * through the model, and editing through a factory-made editor component placed over the cell.
 * Swing timers animate expanders, highlighters, data changes and folding of the last column, which
 * swaps in a temporary column model returned by getActiveColumnModel.
 */
package com.mathworks.toolbox.coder.proj.table;

import com.mathworks.mwswing.ComponentUtils;
import com.mathworks.mwswing.FontSize;
import com.mathworks.mwswing.FontUtils;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.project.api.ProjectComponent;
import com.mathworks.project.impl.ProjectGUI;
import com.mathworks.project.impl.util.StringUtils;
import com.mathworks.toolbox.coder.proj.textfield.FormatTip;
import com.mathworks.toolbox.coder.proj.textfield.FormattedTextField;
import com.mathworks.toolbox.coder.util.InternalUtilities;
import com.mathworks.util.Converter;
import com.mathworks.util.Holder;
import com.mathworks.util.Pair;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.Predicate;
import com.mathworks.util.RequestFilter;
import com.mathworks.util.tree.TreeUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JTable;
import javax.swing.RootPaneContainer;
import javax.swing.RowSorter;
import javax.swing.ScrollPaneConstants;
import javax.swing.Scrollable;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.ToolTipManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.RowSorterEvent;
import javax.swing.event.RowSorterListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.text.JTextComponent;

/**
 * The component handed out as ProjectComponent is the scroll pane; the painted rows live in the
 * inner TableComponent, and most state below is shared between its paint and event code and the
 * outer methods.
 */
public final class PropertyTable<T> implements ProjectComponent {

    private final PropertyTableModel<T> fModel;
    private final PropertyTablePainter<T> fPainter;
    private final PropertyTableCellEditorFactory<T> fCellEditorFactory;
    private final TableComponent fTable;
    private final PropertyTableColumnModel<T> fColumnModel;
    /**
     * Maps each highlighter to its fade phase from 0.0 (invisible) to 1.0 (fully shown);
     * LinkedHashMap keeps the order in which highlighters were added.
     */
    private final Map<PropertyTableHighlighter<T>,Double> fHighlighters;
    /**
     * Pending animated data changes stepped by fDataChangeTimer; the timer exists only while this
     * list is not empty.
     */
    private final List<DataChange> fDataChanges;
    private final JTableHeader fHeader;
    private final MJScrollPane fScrollPane;
    private final VirtualComponentManager fVirtualComponentManager;
    private final List<PropertyTableEventListener> fEventListeners;
    private final PropertyChangeListener fFocusOwnerListener;
    private final KeyboardFocusManager fKeyboardFocusManager;
    private final SelectionModel fSelectionModel;
    private Timer fDataChangeTimer;
    private PropertyTableContextMenuCustomizer fContextMenuCustomizer;
    private CellPredicate fDefaultPredicate;
    private ParameterRunnable<Integer> fDeleteHandler;
    private ParameterRunnable<T> fClickAction;
    /**
     * Never displayed itself: only its header is placed in the scroll pane, and its column model
     * is the table's column model. foldInLastColumn replaces it with one that has one fewer
     * column.
     */
    private JTable fProxyTable;
    private boolean fSortable;
    private boolean fVetoStopEditing;
    private boolean fDividerLocationsInitialized;
    private boolean fFoldInLastColumnWhenInitialized;
    private boolean fAllowSelectingExpandableRows;
    /**
     * When false, expandable rows at nest level 0 are not drawn with the selection-allowed flag
     * even if fAllowSelectingExpandableRows is set.
     */
    private boolean fAllowSelectingExpandableRoots = true;
    private boolean fKeepEditorAlive;
    private boolean fAutoSelectEditableCell;
    private boolean fEnabled = true;
    private boolean fNotifyingStructureChanged;
    private boolean fRowAsExpander;
    /**
     * One weight per divider, that is the column count minus one; each is the fraction of table
     * width given to that column when dividers are first placed, and the last column takes the
     * rest.
     */
    private double[] fColumnWeights;
    /**
     * Row whose expander is held down on Mac between press and release, or -1; the painter draws
     * it pressed.
     */
    private int fPressedExpanderRow = -1;
    /**
     * Current frame of the expander animation, running between 0 (expanded) and the painter's
     * collapsed phase index.
     */
    private int fMovingExpanderPhase;
    private int fMovingExpanderRow = -1;
    /**
     * Divider under the last mouse press, or -1 when the press was not within one pixel of a
     * divider; column dragging acts only when it is not -1.
     */
    private int fCurrentDividerIndex = -1;
    /**
     * Pixels added to the scroll pane's preferred width; negative while the last column is folded
     * in, 0 when shown.
     */
    private int fScrollPaneAdjustment;
    /**
     * Incremented by each new scroll pane animation so timers started earlier see a different
     * value and stop.
     */
    private int fActiveAdjustmentIndex;
    /**
     * Row height in pixels without the grid line, from font metrics plus padding; the row pitch is
     * this plus the painter's grid line height.
     */
    private Integer fLastLineHeight;
    private Integer fPreferredWidth;
    /**
     * Row count last used for the preferred height; paintComponent resyncs it when the model's
     * count differs.
     */
    private Integer fLastLineCount;
    private PropertyTableCellEditor<T> fCurrentCellEditor;
    private T fCurrentEditingValue;
    private int fCurrentEditingRow;
    private int fCurrentEditingColumn;
    private int fLeftDragLimit;
    private int fRightDragLimit;
    private boolean fPreferToShowAllRows;
    /**
     * Non-null only while the last column is folded in; getActiveColumnModel then returns it in
     * place of fColumnModel.
     */
    private PropertyTableColumnModel<T> fTemporaryColumnModel;
    private boolean fOverrideStopEditingOnFocusLost;
    private ParameterRunnable<KeyEvent> fCopyAction;
    private ParameterRunnable<KeyEvent> fPasteAction;
    /**
     * Set by dispose; volatile so a read on any thread sees the write.
     */
    private volatile boolean fDisposed;
    private boolean fPaintOuterGridlines;

    /**
     * Fully transparent so the scroll pane and viewport let the parent's background show through.
     */
    private static final Color TRANSPARENT_COLOR = new Color(0, 0, 0, 0);
    public static final String CELL_EDITOR_DIALOG = "PropertyTable-cell-editor-dialog";
    private static final int MIN_WIDTH = 100;

    public static final String TABLE_CLIENT_PROPERTY = "PropertyTable.Table";
    /**
     * Matches the inner TableComponent, whose TABLE_CLIENT_PROPERTY client property refers back to
     * the owning PropertyTable.
     */
    public static final Predicate<Component> COMPONENT_PREDICATE = TreeUtils.instanceOf(PropertyTable.TableComponent.class);

    /**
     * Uses a factory that returns null for every cell, so startEditing returns without creating an
     * editor and no cell becomes editable.
     */
    public PropertyTable(PropertyTableModel<T> model) {
        this(model, new PropertyTableCellEditorFactory<T>() {
            public PropertyTableCellEditor<T> createWidget(PropertyTable<T> propertyTable,
                                                           int row,
                                                           int column,
                                                           T groupName) {
                return null;
            }
        });
    }

    public PropertyTable(PropertyTableModel<T> model, PropertyTableCellEditorFactory<T> widgetFactory) {
        this(model, widgetFactory, true);
    }

    public PropertyTable(PropertyTableModel<T> model,
                         PropertyTableCellEditorFactory<T> widgetFactory,
                         boolean supportMatlabColorAndFontPrefs) {
        this(model, widgetFactory, supportMatlabColorAndFontPrefs, null);
    }

    /**
     * Builds the table; order matters because the column model and virtual component manager need
     * fTable, and initializeMetrics must set fLastLineHeight before any geometry method runs.
     */
    public PropertyTable(PropertyTableModel<T> model,
                         PropertyTableCellEditorFactory<T> widgetFactory,
                         boolean supportMatlabColorAndFontPrefs,
                         PropertyTablePainter<T> painter) {

        fModel = model;
        // Selection asks isRowSelectable, so primary group header rows cannot be selected through
        // the selection model.
        fSelectionModel = new SelectionModel(new Predicate<Integer>() {
            public boolean accept(Integer anArg) {
                return isRowSelectable(anArg);
            }
        });
        fDataChanges = new ArrayList<DataChange>();
        // A null painter selects the Mac painter on Macintosh and the default painter, honouring
        // the color and font preference flag, elsewhere.
        if (painter == null) {
            fPainter = PlatformInfo.isMacintosh() ?
                       new MacPropertyTablePainter<T>() :
                       new DefaultPropertyTablePainter<T>(supportMatlabColorAndFontPrefs);
        } else {
            fPainter = painter;
        }
        fCellEditorFactory = widgetFactory;
        fAutoSelectEditableCell = true;
        fTable = new TableComponent();
        fHighlighters = new LinkedHashMap<PropertyTableHighlighter<T>, Double>();
        fColumnModel = new PropertyTableColumnModel<T>(this, fModel.getColumns(),
                                                       Collections.<Integer, String>emptyMap(), fTable);
        fVirtualComponentManager = new VirtualComponentManager(fTable);

        initializeMetrics();
        setRowAsExpander(true);

        // Column auto-creation is turned off so installing fColumnModel is not overwritten; the
        // proxy's header then becomes the visible header.
        fProxyTable = createProxyTable();
        fProxyTable.setAutoCreateColumnsFromModel(false);
        fProxyTable.setColumnModel(fColumnModel);
        fHeader = fProxyTable.getTableHeader();
        fColumnModel.setHeader(fHeader);
        // Header popups open on press on Mac and on click elsewhere, matching each platform's
        // popup trigger timing; only single non-left clicks count.
        fHeader.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (!PlatformInfo.isMacintosh()) {
                    handleMenu(e);
                }
            }
            public void mousePressed(MouseEvent e) {
                if (PlatformInfo.isMacintosh()) {
                    handleMenu(e);
                }
            }

            private void handleMenu(MouseEvent e) {
                if (e.getClickCount() == 1 && !SwingUtilities.isLeftMouseButton(e) && fContextMenuCustomizer != null) {
                    // Row -1 is passed to the customizer to mark the menu as a header menu; the
                    // menu is shown only if the customizer added items.
                    int column = getColumnAtPoint(e.getPoint());

                    MJPopupMenu menu = new MJPopupMenu();
                    menu.setName(PROPERTY_TABLE_CONTEXT_MENU);
                    int itemCount = menu.getComponentCount();
                    fContextMenuCustomizer.customize(menu, -1, column);
                    if (menu.getComponentCount() > itemCount) {
                        menu.show(fHeader, e.getX(), e.getY());
                    }
                }
            }
        });
        // Every divider starts with weight 1/columnCount; with 3 columns the two weights are 1/3
        // each and the last column gets the remaining third.
        fColumnWeights = new double[fModel.getColumnCount() - 1];
        Arrays.fill(fColumnWeights, 1.0/fModel.getColumnCount());
        // Preferred width includes fScrollPaneAdjustment so folding the last column in and out
        // animates the pane's width.
        fScrollPane = new MJScrollPane(fTable) {
            public Dimension getPreferredSize() {
                Dimension size = super.getPreferredSize();
                return new Dimension((int) (size.getWidth() + fScrollPaneAdjustment), (int) size.getHeight());
            }

            public Color getBackground() {
                return TRANSPARENT_COLOR;
            }
        };
        fScrollPane.setOpaque(false);
        fScrollPane.getViewport().setOpaque(false);
        fScrollPane.getViewport().setBackground(TRANSPARENT_COLOR);
        fScrollPane.setBorder(null);
        fScrollPane.setColumnHeaderView(fHeader);
        fScrollPane.setCorner(ScrollPaneConstants.UPPER_RIGHT_CORNER, new CornerComponent());

        fEventListeners = new LinkedList<PropertyTableEventListener>();
        fKeyboardFocusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        // Registered only while editing. When focus moves outside the table, editor, FormatTip or
        // editor dialog, it waits 500 ms and checks again, so brief focus moves do not end
        // editing; then it commits without pulling focus back.
        fFocusOwnerListener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                if (isFocusOutOfTable()) {
                    Timer timer = new Timer(500, new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            if (!fOverrideStopEditingOnFocusLost && isFocusOutOfTable() && !fKeepEditorAlive && (!fVetoStopEditing)) {
                                stopEditing(false, false);
                                fTable.revalidate();
                                fTable.repaint();
                            }
                        }
                    });
                    timer.setRepeats(false);
                    timer.start();
                }
            }
        };

        // Mouse press drives expanding, virtual components, links, selection and, off Mac,
        // starting an edit.
        fTable.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                // Focus is taken first so key navigation works after any click.
                fTable.requestFocus();
                int row = getRowAtPoint(e.getPoint());
                int column = getColumnAtPoint(e.getPoint());
                Component link = null;

                if (row >= 0 && row < fModel.getRowCount()) {
                    // Off Mac the toggle happens on press; on Mac the press only shows the pressed
                    // state and mouseReleased performs the toggle.
                    if (isOnExpander(e.getPoint(), row)) {
                        if (PlatformInfo.isMacintosh()) {
                            fPressedExpanderRow = row;
                            fTable.revalidate();
                            fTable.repaint();
                        } else {
                            startExpandOrCollapse(row);
                        }
                    } else if (!fVirtualComponentManager.mousePressed(row, column, e)) {
                        // Presses inside an enabled link's bounds are forwarded to the link and
                        // end handling here, leaving the selection unchanged.
                        if (row >= 0 && column >= 0 && (link = fModel.getColumnLink(row, column)) != null && link.isEnabled() &&
                                link.getBounds().contains(e.getPoint())) {
                            link.dispatchEvent(e);
                            return;
                        }
                        // With grid lines drawn, a press within one pixel of a divider is left to
                        // column dragging and does not change selection or editing.
                        if (isRowSelectable(row) && (fPainter.getGridLineWidth() == 0 || getDividerIndex(e.getX()) == -1)) {
                            // Pressing a different cell commits the open editor before the
                            // selection moves.
                            if (fCurrentCellEditor != null && (row != fCurrentEditingRow || column != fCurrentEditingColumn)) {
                                stopEditing(false);
                            }
                            // A non-left press keeps a multi-row selection so a context menu can
                            // act on it; with at most one row selected it selects the pressed row.
                            if (e.getButton() != MouseEvent.BUTTON1) {
                                if (fSelectionModel.getSelectedRowCount() <= 1) {
                                    fSelectionModel.select(row);
                                }
                            } else {
                                fSelectionModel.mousePressed(row, isControlDown(e), e.isShiftDown());
                            }
                            if (!PlatformInfo.isMacintosh() &&
                                e.getButton() == MouseEvent.BUTTON1 && !isControlDown(e) && !e.isShiftDown()) {
                                // If the pressed column is not editable and auto-select is on, the
                                // next column is tried, so a press on the name in column 0 of a
                                // row edits column 1.
                                int editingColumn = column;
                                if (!fModel.isCellEditable(row, editingColumn) && fAutoSelectEditableCell) {
                                    editingColumn++;
                                }
                                if (column >= 0 && editingColumn < getActiveColumnModel().getColumnCount() &&
                                    isCellEditable(row, editingColumn)) {

                                    // The click point is converted to screen coordinates for
                                    // editors that react to where they were clicked.
                                    Point clickPoint = e.getPoint();
                                    SwingUtilities.convertPointToScreen(clickPoint, (Component)e.getSource());
                                    startEditing(row, editingColumn, clickPoint, false);
                                }
                            }
                        }
                    }
                }

                // If mac, show the value dropdown in the appropriate cell.
                if (PlatformInfo.isMacintosh() && e.getButton() == MouseEvent.BUTTON1) {
                    showMacValueDropdownIfApplicable(row, getColumnAtPoint(e.getPoint()));
                } else if (PlatformInfo.isMacintosh() && e.getClickCount() == 1 && fContextMenuCustomizer != null && row > -1 && column > -1) {
                    handleContextMenu(e, row, column);
                }
            }

            // Completes the Mac expander gesture begun in mousePressed: clears the pressed look
            // and toggles the row.
            public void mouseReleased(MouseEvent e) {
                int row = getRowAtPoint(e.getPoint());
               
                if (PlatformInfo.isMacintosh() && row >= 0 && row < fModel.getRowCount()) {
                    if (isOnExpander(e.getPoint(), row)) {
                        fPressedExpanderRow = -1;
                        fTable.revalidate();
                        fTable.repaint();
                        startExpandOrCollapse(row);
                    }
                }
            }

            public void mouseClicked(MouseEvent e) {
                int row = getRowAtPoint(e.getPoint());
                int column = getColumnAtPoint(e.getPoint());

                // Link clicks were already dispatched to the link on press, so clicks inside its
                // bounds are ignored here.
                if (row >= 0 && column >= 0 && fModel.getColumnLink(row, column) != null &&
                        fModel.getColumnLink(row, column).getBounds().contains(e.getPoint())) {
                    return;
                }

                // On Mac editing starts on double-click rather than on press.
                if (row >= 0  && PlatformInfo.isMacintosh() &&
                    e.getClickCount() == 2 && isCellEditable(row, column)) {

                    Point clickPoint = e.getPoint();
                    SwingUtilities.convertPointToScreen(clickPoint, (Component)e.getSource());
                    startEditing(row, column, clickPoint, false);

                } else if (!PlatformInfo.isMacintosh() &&
                e.getClickCount() == 1 && !SwingUtilities.isLeftMouseButton(e) && fContextMenuCustomizer != null &&
                row > -1 && column > -1) {
                    handleContextMenu(e, row, column);
                } else if (e.getClickCount() == 1 && SwingUtilities.isLeftMouseButton(e) && fClickAction != null && 
                        row >= 0 && !fModel.isPrimaryGroupHeader(row) && column >= 0) {
                    fClickAction.run(fModel.getValue(row, column));
                }
            }

            // Builds a fresh named popup each time and shows it only if the customizer added at
            // least one item.
            private void handleContextMenu(MouseEvent e, int row, int column) {
                MJPopupMenu menu = new MJPopupMenu();
                menu.setName(PROPERTY_TABLE_CONTEXT_MENU);
                int itemCount = menu.getComponentCount();
                fContextMenuCustomizer.customize(menu, row, column);
                if (menu.getComponentCount() > itemCount) {
                    menu.show(fTable, e.getX(), e.getY());
                }
            }
        });
        fTable.setFocusable(true);

        // Divider dragging exists only when the painter draws vertical grid lines, since the lines
        // are the drag handles.
        if (fPainter.getGridLineWidth() > 0) {
            addColumnDragSupport(fTable);
        }

        addVirtualComponentSupport(fTable);

        // Model changes call request on this filter; its runnable refreshes the table and the
        // current project client's component on the event dispatch thread.
        final RequestFilter updateTable = new RequestFilter(new Runnable() {
            public void run() {
                MJUtilities.runOnEventDispatchThread(new Runnable() {
                    public void run() {
                        fTable.revalidate();
                        fTable.repaint();
                        if (ProjectGUI.getInstance().getCurrentClient() != null) {
                            ProjectGUI.getInstance().getCurrentClient().getComponent().revalidate();
                            ProjectGUI.getInstance().getCurrentClient().getComponent().repaint();
                        }
                    }
                });
            }
        });

        // The flag is set around the selection update so the selection listener does not scroll to
        // the focused row during a structure change.
        fModel.addTableModelEventListener(new PropertyTableModelEventListener() {
            public void tableChanged(PropertyTableModelEvent event) {
                fNotifyingStructureChanged = true;
                fSelectionModel.structureChanged(event);
                fNotifyingStructureChanged = false;
            }
        });
        // Row count changes alter the preferred height, so fLastLineCount is updated and
        // preferredSize fired for the scroll pane to pick up the new size.
        fModel.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent changeEvent) {
                fVirtualComponentManager.reset();

                Dimension oldSize = fTable.getPreferredSize();
                fLastLineCount = fModel.getRowCount();
                fTable.firePropertyChange("preferredSize", oldSize, fTable.getPreferredSize());
                updateTable.request();
            }
        });
        // Cell rectangles depend on the table width, so an open editor is repositioned after every
        // resize.
        fTable.addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                fVirtualComponentManager.reset();

                if (fCurrentCellEditor != null) {
                    updateCellEditorBounds();
                    fTable.revalidate();
                    fTable.repaint();
                }
            }
        });
        fTable.addFocusListener(new FocusListener() {
            public void focusGained(FocusEvent focusEvent) {
                fTable.revalidate();
                fTable.repaint();
            }

            public void focusLost(FocusEvent focusEvent) {
                fTable.revalidate();
                fTable.repaint();
            }
        });
        // When the table stops showing, an open editor is closed and its changes are discarded.
        fTable.addHierarchyListener(new HierarchyListener() {
            public void hierarchyChanged(HierarchyEvent e) {
                if ((HierarchyEvent.SHOWING_CHANGED & e.getChangeFlags()) > 0) {
                    if (isEditing()) {
                        if (!e.getChanged().isShowing()) {
                            stopEditing(true);
                        }
                    }
                }
            }
        });
        // Keeps the focused row visible after selection changes, except those caused by model
        // structure changes.
        fSelectionModel.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent changeEvent) {
                int lastSelected = fSelectionModel.getFocusedRow();
                if (!fNotifyingStructureChanged && lastSelected >= 0 && lastSelected < fModel.getRowCount()) {
                    fTable.scrollRectToVisible(PropertyTable.this.getRowRect(lastSelected));
                }

                fTable.revalidate();
                fTable.repaint();
            }
        });
        // Default clipboard actions copy or paste through a short-lived editor on column 1;
        // setClipboardActions can replace them.
        fCopyAction = new ParameterRunnable<KeyEvent>() {
            public void run(KeyEvent event) {
                delegateCopyOrPasteToEditor(event);
            }
        };
        fPasteAction = new ParameterRunnable<KeyEvent>() {
            public void run(KeyEvent event) {
                delegateCopyOrPasteToEditor(event);
            }
        };

        // Registration makes Swing ask TableComponent.getToolTipText for per-cell tooltips.
        ToolTipManager.sharedInstance().registerComponent(fTable);

        fTable.putClientProperty("supportsMatlabColorAndFontPrefs", supportMatlabColorAndFontPrefs);
    }

    public void setName(String name) {
        fTable.setName(name);
    }

    public String getName() {
        return fTable.getName();
    }

    /**
     * Column 0 editors start after the expander: at nest level 1 they are inset 16 px, otherwise
     * they start at the right edge of the painter's expander rect. Example: cell x 0 width 120
     * with expander x 20 width 12 gives editor x 32 width 88.
     */
    public void updateCellEditorBounds() {
        fVirtualComponentManager.reset();

        if (fCurrentCellEditor == null) {
            return;
        }

        Rectangle2D cellRect = getCellRect(fCurrentEditingRow, fCurrentEditingColumn);
        if (fCurrentEditingColumn == 0) {
            if (fModel.getNestLevel(fCurrentEditingRow) == 1) {
                cellRect.setRect(cellRect.getX() + 16, cellRect.getY(), cellRect.getWidth() - 16, cellRect.getHeight());
            } else {
                MutablePaintContext<T> context = createPaintContext(fCurrentEditingRow);
                Rectangle2D expanderRect = fPainter.getExpanderRect(context.getRowContext());
                cellRect.setRect(expanderRect.getX() + expanderRect.getWidth(), cellRect.getY(),
                                 (cellRect.getX() + cellRect.getWidth()) - (expanderRect.getX() + expanderRect.getWidth()),
                                 cellRect.getHeight());
            }
        }
        if (fCurrentCellEditor.getComponent() != null) {
            fCurrentCellEditor.getComponent().setBounds((int) cellRect.getX(), (int) cellRect.getY(),
                                                        (int) cellRect.getWidth(), (int) cellRect.getHeight());
            fCurrentCellEditor.getComponent().revalidate();
        }
    }

    public void setClipboardActions(ParameterRunnable<KeyEvent> copyAction, ParameterRunnable<KeyEvent> pasteAction) {
        fCopyAction = copyAction;
        fPasteAction = pasteAction;
    }

    public void setContextMenuCustomizer(PropertyTableContextMenuCustomizer customizer) {
        fContextMenuCustomizer = customizer;
    }

    /**
     * Cells for which the predicate returns false, and whose value is non-null, are painted as
     * non-default.
     */
    public void setDefaultPredicate(CellPredicate defaultPredicate) {
        fDefaultPredicate = defaultPredicate;
    }

    public CellPredicate getDefaultPredicate() {
        return fDefaultPredicate;
    }

    /**
     * The handler receives one row index per selected row, adjusted for rows already deleted (see
     * processKeyEvent).
     */
    public void setDeleteHandler(ParameterRunnable<Integer> deleteHandler) {
        fDeleteHandler = deleteHandler;
    }
    
    public void setClickAction(ParameterRunnable<T> clickHandler) {
        fClickAction = clickHandler;
    }

    /**
     * The row sorter is created once on the proxy table; header clicks change its sort keys, and
     * the first key's column and direction are passed on to the model's sort.
     */
    public void setSortable(boolean sortable) {
        fSortable = sortable;
        if (sortable && fProxyTable.getRowSorter() == null) {
            fProxyTable.setAutoCreateRowSorter(sortable);
            fProxyTable.getRowSorter().addRowSorterListener(new RowSorterListener() {
                public void sorterChanged(RowSorterEvent e) {
                    List<? extends RowSorter.SortKey> keys = fProxyTable.getRowSorter().getSortKeys();
                    if (keys != null && !keys.isEmpty()) {
                        fModel.sort(keys.get(0).getColumn(),
                                    keys.get(0).getSortOrder() == SortOrder.DESCENDING, true);
                    }
                }
            });
        }
    }

    /**
     * Header text is set on both models so it survives folding the last column in and out.
     */
    public void setColumnHeaderText(int columnIndex, String text) {
        fColumnModel.setHeaderText(columnIndex, text);
        if (fTemporaryColumnModel != null) {
            fTemporaryColumnModel.setHeaderText(columnIndex, text);            
        }
    }

    public void setAllowSelectingExpandableRows(boolean allowSelectingExpandableRows) {
        fAllowSelectingExpandableRows = allowSelectingExpandableRows;
    }

    public void setAllowSelectingExpandableRoots(boolean allowSelectingExpandableRoots) {
        fAllowSelectingExpandableRoots = allowSelectingExpandableRoots;
    }

    /**
     * When true, a click anywhere in column 0 of an expandable, non-selectable row toggles it, not
     * just the expander icon.
     */
    public void setRowAsExpander(boolean rowAsExpander) {
        fRowAsExpander = rowAsExpander;
    }

    /**
     * Row height is ascent plus descent plus 6 px on Linux or 5 px elsewhere. Preferred width
     * sums, per column, the larger of the header text width (times 3.2 for column 0, 2.5 for
     * others) and every cell's text width, with a floor of 350. Example: a 30 px column 0 header
     * needs at least 96 px.
     */
    private void initializeMetrics() {
        fPreferredWidth = 0;

        // A 1x1 image gives a Graphics to measure with before the table is displayed.
        Graphics2D g2 = (Graphics2D) (new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB)).getGraphics();
        g2.setFont(getTableFont());
        FontMetrics metrics = g2.getFontMetrics();

        int padScale = PlatformInfo.isLinux() ? 6 : 5; 
        fLastLineHeight = metrics.getAscent() + metrics.getDescent() + padScale;
        fLastLineCount = fModel.getRowCount();
        for (int column = 0; column < fModel.getColumnCount(); column++) {
            int width = (int) (metrics.getStringBounds(fModel.getColumnName(column), g2).getWidth() * (column == 0 ? 3.2 : 2.5));
            for (int row = 0; row < fModel.getRowCount(); row++) {
                width = Math.max(width, (int) metrics.getStringBounds(fModel.getColumnText(row, column), g2).getWidth());
            }
            fPreferredWidth += width;
        }

        fPreferredWidth = Math.max(350, fPreferredWidth);
        g2.dispose();
    }

    /**
     * Children occupy the half-open range starting at rowIndex + 1: a row 4 with 3 children gives
     * childrenStart 5 and childrenEnd 8, and a childless row gets -1 for both.
     */
    private MutablePaintContext<T> createPaintContext(int rowIndex) {
        MutablePaintContext<T> context = new MutablePaintContext<T>();
        context.rowIndex = rowIndex;
        context.totalRowCount = fModel.getRowCount();
        context.nestLevel = fModel.getNestLevel(rowIndex);
        context.rowRect = getRowRect(rowIndex);
        context.component = fTable;
        context.isExpandable = fModel.isExpandable(rowIndex);
        if (context.isExpandable) {
            context.isExpanded = fModel.isExpanded(rowIndex);
        }

        int childCount = fModel.getNumberOfChildren(rowIndex, true);
        if (childCount > 0) {
            context.childrenStart = rowIndex + 1;
            context.childrenEnd = context.childrenStart + childCount;
        } else {
            context.childrenStart = context.childrenEnd = -1;
        }

        // The row is the last sibling when it is the final row or the next row has a different
        // nest level.
        context.isLastSibling = (rowIndex + 1) == fModel.getRowCount() || fModel.getNestLevel(rowIndex + 1) != context.nestLevel;
        context.rootLevel = context.nestLevel != 1 || fModel.getNode(rowIndex).getParent() != null;
        return context;
    }
    
    public void setAutoSelectEditableCell(boolean autoSelect) {
        fAutoSelectEditableCell = autoSelect;
    }

    /**
     * Keeps the editor open when focus leaves; startEditing resets it to false, so it must be set
     * after each edit starts.
     */
    public void setKeepEditorAlive(boolean keepEditorAlive) {
        fKeepEditorAlive = keepEditorAlive;
    }

    public boolean isKeepingEditorAlive() {
        return fKeepEditorAlive;
    }

    public void setEnabled(boolean enabled) {
        fEnabled = enabled;
    }

    public boolean isEnabled() {
        return fEnabled;
    }

    /**
     * A cell counts as enabled only when both the whole table and the model cell are enabled.
     */
    public boolean isEnabled(int row, int column) {
        return fEnabled && fModel.isEnabled(row, column);
    }

    public boolean isCellEditable(int row, int column) {
        return isEnabled(row, column) && fModel.isCellEditable(row, column);
    }

    public void setSearchText(String text) {
        // All child components are removed first, which takes any editor component out of the
        // table before the rows are filtered.
        fTable.removeAll();
        fModel.setSearchText(text);
        fTable.revalidate();
        fTable.repaint();
    }

    public void setHeaderVisible(boolean visible) {
        fScrollPane.setColumnHeaderView(visible ? fHeader : null);
    }

    public void setNoStretch(boolean noStretch) {
        fTable.putClientProperty("SettingsTable.NoStretch", noStretch);
    }

    /**
     * Only valid before dividers are first placed on the first reshape. Missing weights default to
     * 1/columnCount, and all are divided by the sum over every column, last included. Example with
     * 3 columns and weights {2, 1}: sum is 2 + 1 + 1/3 = 3.33, giving 0.6 and 0.3, leaving 0.1 for
     * the last column.
     */
    public void setColumnWeights(double[] weights) {
        if (fDividerLocationsInitialized) {
            throw new IllegalStateException("The column weights must be set at initialization time");
        }
        double reference = 1.0/fColumnModel.getColumnCount();
        double sum = 0;
        for (int n = 0; n < fColumnModel.getColumnCount(); n++) {
            sum += (n < weights.length ? weights[n] : reference);
        }

        for (int n = 0; n < fColumnWeights.length; n++) {
            fColumnWeights[n] = (n < weights.length ? weights[n] : reference)/sum;
        }
    }

    /**
     * Fades the highlighter in from phase 0 to 1 in 0.1 steps, or shows it at once when the table
     * is not showing.
     */
    public void addHighlighter(PropertyTableHighlighter<T> highlighter) {
        animateHighlighterTransition(highlighter, true, false);
    }

    public void removeHighlighter(PropertyTableHighlighter<T> highlighter) {
        animateHighlighterTransition(highlighter, false, false);
    }

    /**
     * With both present, the old highlighter fades out to about 0.6 and is dropped while the new
     * one fades in from 0.5, giving a shorter cross-fade; an old one not yet fully shown is
     * dropped at once.
     */
    public void swapHighlighter(PropertyTableHighlighter<T> oldHighlighter,
                                PropertyTableHighlighter<T> newHighlighter) {
        if (oldHighlighter == null) {
            addHighlighter(newHighlighter);
        } else if (newHighlighter == null) {
            removeHighlighter(oldHighlighter);
        } else {
            animateHighlighterTransition(oldHighlighter, false, true);
            animateHighlighterTransition(newHighlighter, true, true);
        }
    }

    public PropertyTableModel<T> getModel() {
        return fModel;
    }

    public JComponent getComponent() {
        return fScrollPane;
    }

    public void setScrollingSupported(boolean supported) {
        if (supported) {
            fScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
            fScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        } else {
            fScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
            fScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        }
    }

    public Component getTableComponent() {
        return fTable;
    }

    public PropertyTablePainter<T> getPainter() {
        return fPainter;
    }

    public void repaint() {
        fTable.revalidate();
        fTable.repaint();
    }

    /**
     * Releases the tooltip registration, the model, any open editor and the focus listener, and
     * marks the table disposed.
     */
    public void dispose() {
        ToolTipManager.sharedInstance().unregisterComponent(fTable);
        fModel.dispose();
        if (fCurrentCellEditor != null) {
            fCurrentCellEditor.dispose();
        }

        fContextMenuCustomizer = null;
        fDefaultPredicate = null;
        fKeyboardFocusManager.removePropertyChangeListener("focusOwner", fFocusOwnerListener);
        fDisposed = true;
    }

    public boolean isDisposed() {
        return fDisposed;
    }

    /**
     * Rows have a fixed pitch: with line height 20 and grid height 1, y 45 maps to 45 / 21 = row
     * 2. Points below the last row return -1.
     */
    public int getRowAtPoint(Point point) {
        int row = (int) (point.getY()/(fLastLineHeight + fPainter.getGridLineHeight()));
        return row >= fModel.getRowCount() ? -1 : row;
    }

    public int getColumnAtPoint(Point point) {
        return getActiveColumnModel().getColumnIndexAtX((int) point.getX());
    }

    public boolean isRowVisible(int row) {
        return fTable.getVisibleRect().contains(getRowRect(row));
    }

    public void scrollRowToVisible(int row) {
        fTable.scrollRectToVisible(getRowRect(row));
    }

    public boolean isRowSelectable(int row) {
       return !fModel.isPrimaryGroupHeader(row);
    }

    public void clearSelection() {
        fSelectionModel.clearSelection();
    }

    public SelectionModel getSelectionModel() {
        return fSelectionModel;
    }

    /**
     * Rows whose value in the given column is null are left out, so the result can be shorter than
     * the selection.
     */
    public List<T> getSelectedValues(int column) {
        List<T> values = new LinkedList<T>();
        for (int row : fSelectionModel.getSelectedRows()) {
            T data = fModel.getValue(row, column);
            if (data != null) {
                values.add(data);
            }
        }
        return values;
    }

    /**
     * Height excludes the grid line below the row; width is the full table width.
     */
    public Rectangle getRowRect(int row) {
        return new Rectangle(0, row * (fPainter.getGridLineHeight() + fLastLineHeight),
                             fTable.getWidth(), fLastLineHeight);
    }

    public Rectangle getVisibleRect() {
        return fTable.getVisibleRect();
    }

    /**
     * Column 0 runs from x 0 to divider 0; other columns start past the previous divider and grid
     * line, and the last runs to the table's right edge. Example: dividers 100 and 200, grid width
     * 1, width 300 gives column 1 x 102 width 100 and column 2 x 202 width 98.
     */
    public Rectangle getCellRect(int row, int column) {
        Rectangle rect = getRowRect(row);
        if (column == 0) {
            rect.width = getActiveColumnModel().getDividerLocation(0);
        } else {
            int lineDelta = 1 + fPainter.getGridLineWidth();
            rect.x = getActiveColumnModel().getDividerLocation(column - 1) + lineDelta;
            if (column < getActiveColumnModel().getColumnCount() - 1) {
                rect.width = getActiveColumnModel().getDividerLocation(column) - rect.x + lineDelta;
            } else {
                rect.width = fTable.getWidth() - rect.x;
            }
        }
        return rect;
    }

    public boolean isPaintOuterGridlines() {
        return fPaintOuterGridlines;
    }

    public void setPaintOuterGridlines(boolean paintOuterGridlines) {
        fPaintOuterGridlines = paintOuterGridlines;
    }

    /**
     * The menu is placed at the divider before the column and at the top of the row.
     */
    public void showPopupMenu(JPopupMenu menu, int row, int column) {
        Rectangle2D rowRect = getRowRect(row);
        menu.show(fTable, getActiveColumnModel().getDividerLocation(column - 1), (int) rowRect.getY());
    }

    public void convertPointToScreen(Point point) {
        SwingUtilities.convertPointToScreen(point, fTable);
    }

    /**
     * The adjustment equals minus the last column's width: width 400, adjustment 0 and last
     * divider 300 give -100. Immediate mode waits until the table has a width and dividers are
     * placed; initializeDividerLocationsIfNecessary then calls back.
     */
    public void foldInLastColumn(boolean immediate) {
        int adjustment = -(fTable.getWidth() - fScrollPaneAdjustment - fColumnModel.getDividerLocation(fModel.getColumnCount() - 2));
        if (immediate) {
            if (fTable.getWidth() == 0 || !fDividerLocationsInitialized) {
                fFoldInLastColumnWhenInitialized = true;
                return;
            }

            fScrollPaneAdjustment = adjustment;
            fScrollPane.revalidate();
            fScrollPane.repaint();
            ((JComponent) fScrollPane.getParent()).revalidate();
            fScrollPane.getParent().repaint();
        } else {
            animateScrollPaneAdjustment(adjustment);
        }

        // A temporary model of all but the last column takes over the divider locations, and a new
        // proxy table supplies its header; the animation in foldOutLastColumn restores the main
        // model once it reaches 0.
        List<PropertyTableColumn<T>> columns = fModel.getColumns();
        columns.remove(columns.size() - 1);
        fTemporaryColumnModel = new PropertyTableColumnModel<T>(this, columns,
                                                                fColumnModel.getExplicitHeaderText(), fTable);
        for (int column = 0; column < columns.size() - 1; column++) {
            fTemporaryColumnModel.setDividerLocation(column, fColumnModel.getDividerLocation(column));
        }
        fProxyTable = new JTable(1, columns.size());
        fProxyTable.setAutoCreateColumnsFromModel(false);
        if (fSortable) {
            fProxyTable.setAutoCreateRowSorter(true);
        }
        fProxyTable.setColumnModel(fTemporaryColumnModel);
        JTableHeader header = fProxyTable.getTableHeader();
        fProxyTable.setTableHeader(fProxyTable.getTableHeader());
        fTemporaryColumnModel.setHeader(header);
        fScrollPane.setColumnHeaderView(header);
    }

    /**
     * The proxy's header shows the column's header value as its tooltip, so truncated header text
     * can be read.
     */
    private JTable createProxyTable() {
        return new JTable(1, fModel.getColumnCount()) {
            protected JTableHeader createDefaultTableHeader() {
                return new JTableHeader(columnModel) {
                    public String getToolTipText(MouseEvent e) {
                        int index;

                        if ((index = columnAtPoint(e.getPoint())) != -1) {
                            return (String) columnModel.getColumn(index).getHeaderValue();
                        }

                        return super.getToolTipText(e);
                    }
                };
            }
        };
    }

    public void foldOutLastColumn() {
        animateScrollPaneAdjustment(0);
    }

    /**
     * Snapshots every cell's text, runs the change, and records cells whose text differs; only
     * rows that existed before the change are compared. The stepper then runs and the change is
     * queued for a 50 ms timer that fades the affected cells out and back in.
     */
    public void animateDataChange(Runnable aChange, Runnable aDataStepper) {
        Set<Pair<Integer,Integer>> affectedCells = new HashSet<Pair<Integer,Integer>>();
        String[][] before = new String[fModel.getRowCount()][fModel.getColumnCount()];
        for (int nx = 0; nx < before.length; nx++) {
            for (int ny = 0; ny < before[nx].length; ny++) {
                before[nx][ny] = fModel.getColumnText(nx, ny);
            }
        }

        aChange.run();

        for (int nx = 0; nx < before.length; nx++) {
            for (int ny = 0; ny < before[nx].length; ny++) {
                if (!fModel.getColumnText(nx, ny).equals(before[nx][ny])) {
                    affectedCells.add(new Pair<Integer,Integer>(nx, ny));
                }
            }
        }
        aDataStepper.run();

        fDataChanges.add(new DataChange(aChange, affectedCells));
        if (fDataChangeTimer == null) {
            fDataChangeTimer = new Timer(50, new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    for (DataChange change : new ArrayList<DataChange>(fDataChanges)) {
                        if (change.step()) {
                            fTable.revalidate();
                            fTable.repaint();
                        } else {
                            fDataChanges.remove(change);
                        }
                    }
                    if (fDataChanges.isEmpty()) {
                        fDataChangeTimer.stop();
                        fDataChangeTimer = null;
                    }
                }
            });
            fDataChangeTimer.start();
        }
    }

    /**
     * The first queued change that affects the cell supplies its phase; unaffected cells report
     * 1.0, meaning no fade.
     */
    public double getDataChangePhase(int row, int column) {
        for (DataChange change : fDataChanges) {
            if (change.isAffected(row, column)) {
                return change.getPhase();
            }
        }
        return 1.0;
    }

    /**
     * Phase starts at 0.9 and falls by 0.1 per tick; once it reaches 0 the changer runs a second
     * time and the phase rises from 0.1 until it reaches 1.0, when step returns false and the
     * change is dropped.
     */
    private class DataChange {
        private final Runnable fChanger;
        private final Set<Pair<Integer, Integer>> fAffectedCells;
        private double fPhase;
        private double fIncrement;

        DataChange(Runnable changer, Set<Pair<Integer, Integer>> affectedCells) {
            fChanger = changer;
            fAffectedCells = affectedCells;
            fPhase = 0.9;
            fIncrement = -0.1;
        }

        public boolean step() {
            fPhase += fIncrement;
            if (fPhase <= 0) {
                fChanger.run();
                fIncrement = 0.1;
                fPhase = 0.1;
            }

            return fPhase < 1.0;
        }

        public double getPhase() {
            return fPhase;
        }

        public boolean isAffected(int row, int column) {
            return fAffectedCells.contains(new Pair<Integer,Integer>(row, column));
        }
    }

    public void setPreferToShowAllRows(boolean preferToShowAllRows) {
        fPreferToShowAllRows = preferToShowAllRows;
    }

    public boolean isEditor(Component component) {
        return fCurrentCellEditor != null && ComponentUtils.isChild(component, fCurrentCellEditor.getComponent());
    }

    public boolean isEditing() {
        return fCurrentCellEditor != null;
    }

    public T getEditingValue() {
        return fCurrentEditingValue;
    }

    public void startEditing(int row, int column, boolean inWizard) {
        startEditing(row, column, null, inWizard);
    }

    /**
     * A null value means the cell has nothing to edit. If an editor is open it is committed first,
     * and editability is checked again because the commit can change the model.
     */
    public void startEditing(final int row, final int column, final Point point, final boolean inWizard) {
        fOverrideStopEditingOnFocusLost = false;
        fKeepEditorAlive = false;

        T value = fModel.getValue(row, column);
        if (value == null) {
            return;
        }
        if (fCurrentCellEditor != null) {
            stopEditing(false);
            if (!isCellEditable(row, column)) {
                return;
            }
        }

        PropertyTableCellEditor<T> cellEditor = fCellEditorFactory.createWidget(this, row, column, value);
        if (cellEditor == null) {
            return;
        }
        // Click-sensitive editors receive the screen point of the click, or null when editing
        // starts from the keyboard.
        if (cellEditor instanceof ClickSensitiveCellEditor) {
            ((ClickSensitiveCellEditor) cellEditor).setInitialClickPoint(point);
        }
        // Blocks the focus-loss listener from stopping the edit until the delayed timer below has
        // moved focus into the editor.
        fVetoStopEditing = true;
        cellEditor.loadData(value, fModel.getColumnText(row, column));
        fCurrentEditingValue = value;
        fCurrentEditingRow = row;
        fCurrentEditingColumn = column;
        fCurrentCellEditor = cellEditor;

        // The null-layout table holds only the editor component, placed by updateCellEditorBounds.
        fTable.removeAll();
        getCellRect(row, column);
        if (fCurrentCellEditor.getComponent() != null) {
            fTable.add(fCurrentCellEditor.getComponent());
            updateCellEditorBounds();
            fTable.revalidate();
            fTable.repaint();
            // Focus is requested 50 ms later, after the component has been laid out; the editor is
            // then activated except in wizard mode.
            Timer timer = new Timer(50, new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    if (fCurrentCellEditor != null) {
                        fCurrentCellEditor.getComponent().requestFocus();
                        fOverrideStopEditingOnFocusLost = false;
                        fVetoStopEditing = false;
                        if (!inWizard) {
                            fCurrentCellEditor.activate();
                        }
                    }
                }
            });
            timer.setRepeats(false);
            timer.start();
        } else {
            fVetoStopEditing = false;
        }

        // Removing before adding avoids registering the focus listener twice when one edit follows
        // another.
        fKeyboardFocusManager.removePropertyChangeListener("focusOwner", fFocusOwnerListener);
        fKeyboardFocusManager.addPropertyChangeListener("focusOwner", fFocusOwnerListener);

        fireTableEvent(PropertyTableEvent.EDITING_STARTED);
    }

    public void commitEditedValue() {
        if (fCurrentCellEditor != null) {
            fCurrentCellEditor.commitData();
            fTable.revalidate();
            fTable.repaint();
        }
    }

    public void stopEditing(boolean ignoreChanges) {
        stopEditing(ignoreChanges, true);
    }

    /**
     * EDITING_STOPPED is fired before the value is committed and the editor removed, so listeners
     * still see the editing state.
     */
    public void stopEditing(boolean ignoreChanges, boolean requestFocus) {
        if (fCurrentCellEditor != null) {
            fireTableEvent(PropertyTableEvent.EDITING_STOPPED);

            if (InternalUtilities.isPrintDebugStack()) {
                StringWriter sw = new StringWriter(1024);
                new IllegalStateException().printStackTrace(new PrintWriter(sw));
                // The exception class name is stripped so the printed text shows only the call
                // stack.
                String cleanStack = sw.toString().replaceAll("java\\.lang\\.IllegalStateException\\s*", "");
                System.out.println("Stack for PropertyTable.stopEditing:\n" + cleanStack);
            }

            if (!ignoreChanges) {
                commitEditedValue();
            }

            fTable.removeAll();
            fTable.revalidate();
            fTable.repaint();

            // Checked again because the listeners notified above and commitData run first; a
            // nested stopEditing from them would already have disposed and cleared the editor.
            if (fCurrentCellEditor != null) {
                fCurrentCellEditor.dispose();
            }

            fCurrentCellEditor = null;
            fKeyboardFocusManager.removePropertyChangeListener("focusOwner", fFocusOwnerListener);

            if (requestFocus) {
                fTable.requestFocus();
            }
        }
    }

    /**
     * Listeners are called in the order they were added.
     */
    private void fireTableEvent(PropertyTableEvent event) {
        for (PropertyTableEventListener listener : fEventListeners) {
            listener.tableChanged(event);
        }
    }

    public void addEventListener(PropertyTableEventListener listener) {
        fEventListeners.add(listener);
    }

    public void setOverrideStopEditingOnFocusLost(boolean overrideStopEditingOnFocusLost) {
        fOverrideStopEditingOnFocusLost = overrideStopEditingOnFocusLost;
    }

    public Font getFont() {
        return getTableFont();
    }

    public void requestFocus() {
        fTable.requestFocus();
    }

    /**
     * Uses the system UI font at 11 pt on Mac and 12 pt elsewhere; measuring, painting and
     * tooltips all use it.
     */
    public static Font getTableFont() {
        return FontUtils.getSystemUIFont().deriveFont(FontSize.createFromPointSize(PlatformInfo.isMacintosh() ? 11 : 12).getJavaSize());
    }

    /**
     * Fills the corner above the vertical scroll bar with an empty, non-opaque header cell so the
     * header looks continuous.
     */
    private static class CornerComponent extends MJPanel {
        CornerComponent() {
            setLayout(new BorderLayout(0, 0));

            JComponent corner = (JComponent) new JTableHeader().getDefaultRenderer().
                getTableCellRendererComponent(null, "", false, false, -1, 0);
            corner.setOpaque(false);
            add(corner, BorderLayout.CENTER);
        }
    }

    public PropertyTableColumnModel<T> getActiveColumnModel() {
        return fTemporaryColumnModel == null ?
               fColumnModel :
               fTemporaryColumnModel;
    }

    /**
     * Uses the permanent focus owner, else the focus owner. Focus counts as inside when it is in a
     * FormatTip window, this table's editor dialog, the table component or the editor; with no
     * focus owner the result is false.
     */
    private boolean isFocusOutOfTable() {
        Component component = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
        if (component == null) {
            component = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
        }
        return component != null &&
               !FormatTip.isInstance(SwingUtilities.windowForComponent(component)) &&
               !isCellEditorDialog(SwingUtilities.windowForComponent(component)) &&
               !ComponentUtils.isChild(component, fTable) &&
               (fCurrentCellEditor == null || 
                !ComponentUtils.isChild(component, fCurrentCellEditor.getComponent()));
    }

    /**
     * A dialog belongs to this table when its content pane's CELL_EDITOR_DIALOG client property is
     * this PropertyTable.
     */
    private boolean isCellEditorDialog(Window aWindow) {
        if (!(aWindow instanceof JDialog)) {
            return false;
        } else {
            // We may have a cell editor dialog that's a child to this property table.
            Container contentPane = ((RootPaneContainer) aWindow).getContentPane();
            if (contentPane instanceof JComponent) {
                return (((JComponent) contentPane).getClientProperty(PropertyTable.CELL_EDITOR_DIALOG) == this);
            } else {
                return false;
            }
        }
    }

    /**
     * Every 20 ms the step grows by 1.5 times from 2 px, clamped at the target: toward -100 the
     * value runs -2, -5, -9, -15, -25, -40, -62, -96, then -100. The step's sign comes from the
     * target's sign, so a target of 0 always steps upward.
     */
    private void animateScrollPaneAdjustment(final int adjustment) {
        final Holder<Timer> timer = new Holder<Timer>();
        final int adjustmentIndex = ++fActiveAdjustmentIndex;
        timer.set(new Timer(20, new ActionListener() {
            private double iIncrement = adjustment < 0 ? -2 : 2;

            public void actionPerformed(ActionEvent actionEvent) {
                if (fActiveAdjustmentIndex != adjustmentIndex) {
                    timer.get().stop();
                } else {
                    fScrollPaneAdjustment += iIncrement;
                    iIncrement *= 1.5;
                    fScrollPaneAdjustment = adjustment < 0 ?
                                            Math.max(adjustment, fScrollPaneAdjustment) :
                                            Math.min(adjustment, fScrollPaneAdjustment);
                    ((JComponent) fScrollPane.getParent()).revalidate();
                    fScrollPane.getParent().repaint();
                    if (fScrollPaneAdjustment == adjustment) {
                        timer.get().stop();
                        // Reaching 0 ends a fold-out: divider locations are copied back from the
                        // temporary model, which is disposed, and the main column model and header
                        // are restored.
                        if (adjustment == 0) {
                            if (fTemporaryColumnModel != null) {
                                for (int column = 0; column < fModel.getColumnCount() - 2; column++) {
                                    fColumnModel.setDividerLocation(column, fTemporaryColumnModel.getDividerLocation(column));
                                }
                                fTemporaryColumnModel.dispose();
                                fTemporaryColumnModel = null;
                            }
                            fProxyTable.setColumnModel(fColumnModel);
                            fProxyTable.setTableHeader(fHeader);                            
                            fScrollPane.setColumnHeaderView(fHeader);
                        }
                    }
                }
            }
        }));
        timer.get().setRepeats(true);
        timer.get().start();
    }

    /**
     * Any open edit is committed first. Painters with fewer than two collapsed phases toggle on a
     * later event; otherwise the phase steps every 10 ms, for example collapsing with index 4 goes
     * 1, 2, 3, 4, and the model changes only at the end.
     */
    private void startExpandOrCollapse(final int row) {
        if (row < 0) {
            return;
        }

        if (isEditing()) {
            stopEditing(false);
        }

        if (fPainter.getCollapsedPhaseIndex() < 2) {
            final int rowIndex = row;

            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    fModel.setExpanded(rowIndex, !fModel.isExpanded(rowIndex));
                    fTable.revalidate();
                    fTable.repaint();
                }
            });
        } else {
            fMovingExpanderPhase = fModel.isExpanded(row) ? 0 : fPainter.getCollapsedPhaseIndex();
            fMovingExpanderRow = row;

            final int increment = fMovingExpanderPhase == 0 ? 1 : -1;
            final Holder<Timer> timer = new Holder<Timer>();

            timer.set(new Timer(10, new ActionListener() {
                public void actionPerformed(ActionEvent actionEvent) {
                    fMovingExpanderPhase += increment;

                    fTable.revalidate();
                    fTable.repaint();

                    if (fMovingExpanderPhase == 0 || fMovingExpanderPhase == fPainter.getCollapsedPhaseIndex()) {
                        fModel.setExpanded(fMovingExpanderRow, fMovingExpanderPhase == 0);
                        fMovingExpanderRow = -1;
                        timer.get().stop();
                    }
                }
            }));

            timer.get().setRepeats(true);
            timer.get().start();
        }
    }

    /**
     * Adding starts at 0 or 0.5. Removing a highlighter not fully shown drops it at once; adding
     * while the table is not showing jumps to 1.0. Otherwise a 50 ms timer moves the phase 0.1 per
     * tick within 0 to 1 and stops at 1.0 when adding, at 0 when removing, or at 0.6 or less on
     * the half removal of a swap.
     */
    private void animateHighlighterTransition(final PropertyTableHighlighter<T> highlighter,
                                              final boolean add,
                                              final boolean half) {
        if (add) {
            fHighlighters.put(highlighter, half ? 0.5 : 0.0);
        }
        if (!add && fHighlighters.get(highlighter) != null && (fHighlighters.get(highlighter) < 1.0)) {
            fHighlighters.remove(highlighter);
            return;
        }
        if (add && !fTable.isShowing()) {
            fHighlighters.put(highlighter, 1.0);
            fTable.revalidate();
            fTable.repaint();
            return;
        }

        final Holder<Timer> timer = new Holder<Timer>();
        final double increment = add ? 0.1 : -0.1;
        timer.set(new Timer(50, new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                Double current = fHighlighters.get(highlighter);
                // A missing entry means the highlighter was removed by another transition, so this
                // timer stops.
                if (current == null) {
                    timer.get().stop();
                } else {
                    Double phase = Math.max(0.0, Math.min(1.0, current + increment));

                    fHighlighters.put(highlighter, phase);
                    if ((phase <= 0.6 && !add && half) || (phase == 0.0 && !add) || (add && (phase >= 1.0))) {
                        timer.get().stop();
                        if (!add) {
                            fHighlighters.remove(highlighter);
                        }
                    } else {
                        fTable.revalidate();
                        fTable.repaint();
                    }
                }
            }
        }));
        timer.get().start();
    }

    /**
     * Non-expandable rows never count. With fRowAsExpander on a non-selectable row the whole
     * column 0 cell counts; otherwise only the part of the painter's expander rect inside that
     * cell. Without columns the row rect stands in for the cell.
     */
    private boolean isOnExpander(Point point, int row) {
        if (row >= fModel.getRowCount()) {
            return false;
        } else {
            MutablePaintContext<T> context = createPaintContext(row);
            Rectangle2D cell = getActiveColumnModel().getColumnCount() > 0 ? getCellRect(row, 0) : context.rowRect;

            return fModel.isExpandable(row) && (fRowAsExpander && !isRowSelectable(row) ?
                    cell.contains(point) :
                    (fPainter.getExpanderRect(context.getRowContext()).createIntersection(cell).contains(point)));
        }
    }

    public VirtualComponentManager getVirtualComponentManager() {
        return fVirtualComponentManager;
    }

    private static final String PROPERTY_TABLE_CONTEXT_MENU = "PropertyTable.contextMenu";

    /**
     * Uses a null layout because only the editor component is added, with explicit bounds. It
     * tracks the viewport's width but not its height, so it scrolls vertically only.
     */
    private class TableComponent extends MJPanel implements Scrollable {

        TableComponent() {
            setLayout(null);
            setName("PropertyTable");
            putClientProperty(PropertyTable.TABLE_CLIENT_PROPERTY, PropertyTable.this);
            setOpaque(false);
        }

        /**
         * A tooltip appears only when the painter reports that the cell's text does not fit; the
         * text is then word-wrapped as HTML at 75 characters.
         */
        public String getToolTipText(MouseEvent event) {
            Point point = event.getPoint();
            if (point != null) {
                int row = getRowAtPoint(point);
                int column = getColumnAtPoint(point);

                if (row >= 0 && column >= 0) {
                    String text = fModel.getColumnText(row, column);
                    if (text != null && !text.isEmpty()) {
                        Rectangle cellRect = getCellRect(row, column);
                        MutablePaintContext<T> context = createPaintContext(row);
                        Graphics2D g2 = (new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB)).createGraphics();
                        g2.setFont(getTableFont());
                        context.columnIndex = column;
                        context.column = fModel.getColumn(column);
                        context.graphics = g2;
                        context.cellRect = cellRect;
                        context.link = fModel.getColumnLink(row, column);
                        context.text = text;
                        context.isFiniteValue = fModel.isCellEditable(row, column) && fModel.isFinite(row, column);

                        try {
                            if (!fPainter.canFitText(context.getRowContext(), context.getCellContext())) {
                                return StringUtils.createWordWrappedHtml(text, 75);
                            }
                        } finally {
                            g2.dispose();
                        }
                    }
                }
            }
            return null;
        }

        /**
         * Made public so the model change listener in the enclosing class can fire preferredSize
         * on this component.
         */
        public void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
            super.firePropertyChange(propertyName, oldValue, newValue);
        }

        /**
         * Height is row pitch times row count, with at least one row; width 0 is fine because the
         * viewport width is tracked.
         */
        public Dimension getPreferredSize() {
            return new Dimension(0, (fLastLineHeight + fPainter.getGridLineHeight()) * Math.max(1, fLastLineCount));
        }

        /**
         * Counts rows fully visible from the row onward in the given direction; if none are, as
         * when the focused row is scrolled away, counts rows fitting the viewport height. With
         * line height 20 and viewport height 105 the fallback gives 5, ignoring grid lines.
         */
        private int getPageCount(int row, int increment) {
            int count = 0;
            Rectangle viewport = getVisibleRect();

            for (int nr = row + increment; nr >= 0 && nr < fModel.getRowCount() &&
                                          viewport.contains(getRowRect(nr)); nr += increment) {
                count++;
            }
            if (count == 0) {
                int rows = 0;
                int y = 0;

                for (int nr = row + increment; nr >= 0 && nr < fModel.getRowCount(); nr += increment) {
                    Rectangle rect = getRowRect(nr);
                    if (y + rect.height > viewport.height) {
                        return rows;
                    } else {
                        y += rect.height;
                        rows++;
                    }
                }

                return rows;
            }

            return count;
        }

        /**
         * Navigation keys pass a signed row delta to the selection model and skip super. Home
         * sends minus the focused row, reaching row 0; End reaches the last row, so focused row 3
         * of 10 gives +6.
         */
        protected void processKeyEvent(KeyEvent e) {
            if (e.getID() == KeyEvent.KEY_PRESSED) {
                if (e.getKeyCode() == KeyEvent.VK_A && isControlDown(e)) {
                    fSelectionModel.selectAll(fModel.getRowCount());
                    return;
                } else if (e.getKeyCode() == KeyEvent.VK_PAGE_UP) {
                    int count = getPageCount(fSelectionModel.getFocusedRow(), -1);
                    fSelectionModel.navigationKeyPressed(fModel.getRowCount(), -count, isControlDown(e), e.isShiftDown());
                    return;
                } else if (e.getKeyCode() == KeyEvent.VK_PAGE_DOWN) {
                    int count = getPageCount(fSelectionModel.getFocusedRow(), 1);
                    fSelectionModel.navigationKeyPressed(fModel.getRowCount(), count, isControlDown(e), e.isShiftDown());
                    return;
                } else if (e.getKeyCode() == KeyEvent.VK_UP) {
                    fSelectionModel.navigationKeyPressed(fModel.getRowCount(), -1, isControlDown(e), e.isShiftDown());
                    return;
                } else if (e.getKeyCode() == KeyEvent.VK_DOWN) {
                    fSelectionModel.navigationKeyPressed(fModel.getRowCount(), 1, isControlDown(e), e.isShiftDown());
                    return;
                } else if (e.getKeyCode() == KeyEvent.VK_HOME) {
                    fSelectionModel.navigationKeyPressed(fModel.getRowCount(), -fSelectionModel.getFocusedRow(), isControlDown(e), e.isShiftDown());
                    return;
                } else if (e.getKeyCode() == KeyEvent.VK_END) {
                    fSelectionModel.navigationKeyPressed(fModel.getRowCount(), fModel.getRowCount() - 1 - fSelectionModel.getFocusedRow(), isControlDown(e), e.isShiftDown());
                    return;
                } else if (PlatformInfo.isMacintosh() && e.getKeyCode() == KeyEvent.VK_SPACE && fSelectionModel.getSelectedRowCount() == 1) {
                    showMacValueDropdownIfApplicable(fSelectionModel.getSelectedRow(), 1);
                } else if (PlatformInfo.isMacintosh() && e.getKeyCode() == KeyEvent.VK_ENTER && fSelectionModel.getSelectedRowCount() == 1) {
                    startMacEditingIfNoDropdown(fSelectionModel.getSelectedRow(), 1);
                } else if (!PlatformInfo.isMacintosh() && fSelectionModel.getSelectedRowCount() == 1 &&
                           (e.getKeyCode() == KeyEvent.VK_SPACE || e.getKeyCode() == KeyEvent.VK_F2)) {
                    // Space or F2 edits the first editable column from column 1 onward.
                    for (int column = 1; column < getActiveColumnModel().getColumnCount(); column++) {
                        if (isCellEditable(fSelectionModel.getSelectedRow(), column)) {
                            startEditing(fSelectionModel.getSelectedRow(), column, false);
                            break;
                        }
                    }
                    super.processKeyEvent(e);
                    return;
                } else if ((e.getKeyCode() == KeyEvent.VK_C || e.getKeyCode() == KeyEvent.VK_V) &&
                           (e.getModifiers() & Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()) != 0) {
                    if (e.getKeyCode() == KeyEvent.VK_C) {
                        fCopyAction.run(e);
                    } else {
                        fPasteAction.run(e);
                    }
                } else if (e.getKeyCode() == KeyEvent.VK_LEFT && fSelectionModel.getSelectedRowCount() == 1 &&
                           fModel.isExpandable(fSelectionModel.getSelectedRow())) {
                    fModel.setExpanded(fSelectionModel.getSelectedRow(), false);
                    fTable.revalidate();
                    fTable.repaint();
                } else if (e.getKeyCode() == KeyEvent.VK_RIGHT && fSelectionModel.getSelectedRowCount() == 1 &&
                           fModel.isExpandable(fSelectionModel.getSelectedRow())) {
                    fModel.setExpanded(fSelectionModel.getSelectedRow(), true);
                    fTable.revalidate();
                    fTable.repaint();
                } else if (e.getKeyCode() == KeyEvent.VK_DELETE && fDeleteHandler != null) {
                    // Each deletion that shrinks the row count shifts later indices down by one:
                    // with rows 2 and 5 selected in ascending order, deleting 2 makes the handler
                    // receive 4 for the second row.
                    int rowDelta = 0;
                    for (int row : fSelectionModel.getSelectedRows()) {
                       int initialNumberOfRows = fModel.getRowCount();
                       fDeleteHandler.run(row - rowDelta);
                       rowDelta += fModel.getRowCount() == initialNumberOfRows ? 0 : 1;
                    }
                }
            }
            super.processKeyEvent(e);
        }

        /**
         * Widths under MIN_WIDTH (100) collapse the component to zero size; usable widths
         * recompute metrics and place dividers the first time.
         */
        public void reshape(int x, int y, int width, int height) {
            if (width >= MIN_WIDTH) {
                super.reshape(x, y, width, height);
                initializeMetrics();
                initializeDividerLocationsIfNecessary();
            } else {
                super.reshape(x, y, 0, 0);
            }
        }

        /**
         * While a divider is being dragged (the header has a resizing column), the main model's
         * divider at index columnCount - 1 is set to the current width.
         */
        public void doLayout() {
            super.doLayout();
            PropertyTableColumnModel columnModel = fTemporaryColumnModel != null ?
                                                   fTemporaryColumnModel :
                                                   fColumnModel;
            if (columnModel.getColumnCount() > 0) {
                TableColumn resizingColumn = fProxyTable.getTableHeader().getResizingColumn();
                if (resizingColumn != null) {
                    fColumnModel.setDividerLocation(columnModel.getColumnCount() - 1, getWidth());
                }
            }
        }

        /**
         * Paints every row from the model; rows above the clip (with 10 px slack) are skipped but
         * still advance y and the non-header row counter, and the loop stops at the first row
         * below the clip.
         */
        public void paintComponent(Graphics g) {
            Rectangle clip = g.getClipBounds();
            if (clip == null) {
                clip = getBounds();
            }

            Graphics2D g2 = (Graphics2D) g;
            g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g2.setFont(getTableFont());

            if (fLastLineCount == 0) {
                // Paint the background when there are no rows.
                g2.setColor(fScrollPane.getViewport().getBackground());
                g2.fillRect(0, 0, getWidth(), getHeight());
            }

            // A changed row count found while painting updates fLastLineCount and relayouts so the
            // preferred height follows.
            if (fLastLineCount != fModel.getRowCount()) {
                fLastLineCount = fModel.getRowCount();
                revalidate();
                repaint();
            }

            int y = 0;
            int markedRow = 0;
            List<Runnable> runnables = new LinkedList<Runnable>();
            for (int row = 0; row < fModel.getRowCount(); row++) {
                final MutablePaintContext<T> context = createPaintContext(row);
                context.graphics = g2;
                context.matchesSearch = fModel.matchesSearch(row);
                context.searchText = fModel.getSearchText();
                context.columnCount = getActiveColumnModel().getColumnCount();

                if (context.rowRect.getY() + context.rowRect.getHeight() < clip.y - 10) {
                    y += fLastLineHeight + fPainter.getGridLineHeight();
                    markedRow += fModel.isPrimaryGroupHeader(row) ? 0 : 1;
                } else if (context.rowRect.getY() > clip.getY() + clip.getHeight() + 10) {
                    break;
                } else {
                    context.isSelected = fSelectionModel.isSelected(row) && !fModel.isPrimaryGroupHeader(row);
                    context.isSelectingExpandableRowsAllowed = fAllowSelectingExpandableRows &&
                                                               (context.nestLevel > 0 || fAllowSelectingExpandableRoots);

                    context.highlighters = fHighlighters;
                    // Lets the painter get cell rectangles for this row on demand.
                    context.cellRects = new Converter<Integer, Rectangle2D>() {
                        public Rectangle2D convert(Integer aColumn) {
                            return getCellRect(context.rowIndex, aColumn);
                        }
                    };
                    // The painter returns the background color it used; decorators receive it to
                    // match the row.
                    Color bc;
                    if (fModel.isPrimaryGroupHeader(row)) {
                        bc = fPainter.paintGroupBackground(context.getRowContext());
                    } else if (context.isSelected) {
                        // A selected row draws as focused while the table has focus or an editor
                        // is open, since focus is then inside the editor.
                        context.isFocused = hasFocus() || fCurrentCellEditor != null;
                        context.value = fModel.getValue(row, 0);
                        context.markedRowIndex = markedRow++;
                        bc = fPainter.paintSelectedBackground(context.getRowContext());
                    } else {
                        context.value = fModel.getValue(row, 0);
                        context.markedRowIndex = markedRow++;
                        bc = fPainter.paintNormalBackground(context.getRowContext());
                    }

                    // Paint expander button.
                    Rectangle savedClip = context.graphics.getClipBounds();
                    if (context.isExpandable) {
                        context.isExpanded = fModel.isExpanded(row);
                        context.isPressed = row == fPressedExpanderRow;
                        int phase = fModel.isExpanded(row) ? 0 : fPainter.getCollapsedPhaseIndex();
                        if (row == fMovingExpanderRow) {
                            phase = fMovingExpanderPhase;
                        }
                        context.expansionPhase = phase;
                        // Compute the clip for the expander.
                        if (getActiveColumnModel().getColumnCount() > 0) {
                            // The expander is clipped to column 0 so it cannot draw into the next
                            // column.
                            context.graphics.setClip(getCellRect(row, 0).createIntersection(savedClip));
                        }
                        fPainter.paintExpander(context.getRowContext());
                        context.graphics.setClip(savedClip);
                    }

                    final boolean expandableAndRoot = context.isExpandable && context.nestLevel == 0;
                    // The separator below a row uses root styling when this row or the next is an
                    // expandable root.
                    boolean nextExpandableAndRoot = row + 1 < fModel.getRowCount() && fModel.isExpandable(row + 1) &&
                                                    fModel.getNestLevel(row + 1) == 0;

                    if (isPaintOuterGridlines())
                    {
                        // Paint top border.
                        if (row == 0) {
                            fPainter.paintGridLine(context.getRowContext(), g2,
                                                   new Rectangle2D.Double(0, y,
                                                 context.getRowContext().getRowRect().getWidth(),
                                                 fPainter.getGridLineHeight()),
                                                   expandableAndRoot);
                        }

                        // Paint left divider.
                        fPainter.paintGridLine(context.getRowContext(), g2,
                                               new Rectangle2D.Double(0, y, fPainter.getGridLineWidth(),
                                                                      context.rowRect.getHeight()),
                                               expandableAndRoot);
                    }

                    
                    for (int column = 0; column < getActiveColumnModel().getColumnCount(); column++) {
                        context.value = fModel.getValue(row, column);
                        final JComponent link = fModel.getColumnLink(row, column);
                        context.link = link;
                        context.columnIndex = column;
                        context.highlighters = fHighlighters;
                        context.lineHeight = fLastLineHeight;
                        context.isLeaf = fModel.isLeaf(row);
                        context.isDisabled = !PropertyTable.this.isEnabled(row, column) && !fModel.isPrimaryGroupHeader(row);
                        context.isNonDefault = context.value != null && fDefaultPredicate != null && !fDefaultPredicate.accept(row, column);
                        context.cellRect = getCellRect(row, column);
                        context.isFiniteValue = fModel.isCellEditable(row, column) && fModel.isFinite(row, column);
                        context.text = fModel.getColumnText(row, column);
                        context.dataChangePhase = getDataChangePhase(row, column);
                        context.column = fModel.getColumn(column);
                        Color textColor = fPainter.getTextColor(context.getRowContext(), context.getCellContext());

                        // Each cell's text is clipped to its own rectangle within the paint clip.
                        final Rectangle2D cellRect = context.cellRect.createIntersection(savedClip);
                        g2.setClip(cellRect);
                        PropertyTableDecorator decorator = fModel.getColumnDecorator(column);
                        if (decorator == null || decorator.shouldPaintText(context.value)) {
                            textColor = fPainter.paintText(context.getRowContext(), context.getCellContext());
                        }

                        // Links of disabled cells are moved to zero bounds so press and hover
                        // tests inside them fail.
                        if (context.isDisabled && link != null) {
                            link.setBounds(0, 0, 0, 0);
                        }

                        if (decorator != null) {
                            // Decorations get the whole paint clip, then the cell clip is restored
                            // for the grid line.
                            g2.setClip(savedClip);
                            decorator.paintDecoration(context.getCellContext(), g2, fVirtualComponentManager, bc, textColor);
                            g2.setClip(cellRect);
                        }
                        // Paint divider between cells.
                        Rectangle2D.Double cellBorder=
                            new Rectangle2D.Double(context.cellRect.getX() + context.cellRect.getWidth() - fPainter.getGridLineWidth(),
                                                   y, fPainter.getGridLineWidth(), context.cellRect.getHeight());

                        // Vertical dividers are drawn only on leaf rows, and after the last column
                        // only when outer grid lines are on.
                        if (context.getRowContext().isLeaf() &&
                                (isPaintOuterGridlines() || column + 1 < getActiveColumnModel().getColumnCount()))
                        {
                            fPainter.paintGridLine(context.getRowContext(), g2, cellBorder, expandableAndRoot);
                        }
                    }

                    context.graphics.setClip(savedClip);
                    final int nextY = y + fLastLineHeight;

                    if (isPaintOuterGridlines() || (row + 1 < fModel.getRowCount()))
                    {
                        Rectangle2D.Double sep = new Rectangle2D.Double(0, nextY,
                                                                        context.rowRect.getWidth(),
                                                                        fPainter.getGridLineHeight());
                        fPainter.paintGridLine(context.getRowContext(), g2, sep, nextExpandableAndRoot || expandableAndRoot);
                    }

                    y = nextY + fPainter.getGridLineHeight();
                    // Deferred painter code is collected and run after all rows so it draws on top
                    // of later rows.
                    if (context.deferredCode != null) {
                        runnables.add(context.deferredCode);
                    }
                }
            }

            for (Runnable runnable : runnables) {
                runnable.run();
            }
        }

        /**
         * Shows between 1 and 8 rows, or every row when preferred; with 20 rows and pitch 21 that
         * is 168 px high.
         */
        public Dimension getPreferredScrollableViewportSize() {
            if (fLastLineHeight != null) {
                int rows = Math.max(1, Math.min(8, fLastLineCount));
                if (fPreferToShowAllRows) {
                    rows = fLastLineCount;
                }

                return new Dimension(fPreferredWidth, (fLastLineHeight + fPainter.getGridLineHeight()) * rows);
            } else {
                return new Dimension(0, 0);
            }
        }

        /**
         * One unit scroll moves exactly one row pitch.
         */
        public int getScrollableUnitIncrement(Rectangle rectangle, int orientation, int direction) {
            return fLastLineHeight + fPainter.getGridLineHeight();
        }

        /**
         * A vertical page keeps half a line of overlap; a horizontal page keeps 5 px.
         */
        public int getScrollableBlockIncrement(Rectangle rectangle, int orientation, int direction) {
            return orientation == JScrollBar.VERTICAL ?
                   (int) (rectangle.getHeight() - fLastLineHeight / 2) :
                   (int) (rectangle.getWidth() - 5.0);
        }

        public boolean getScrollableTracksViewportWidth() {
            return true;
        }

        public boolean getScrollableTracksViewportHeight() {
            return false;
        }
    }

    /**
     * On Mac, editing from a press or Space happens only for editable cells with a finite set of
     * values, which show as dropdowns.
     */
    private void showMacValueDropdownIfApplicable(int row, int column) {
        if (!isCellEditable(row, column) || !fModel.isFinite(row, column)) {
            return;
        }

        startEditing(row, column, false);
    }

    /**
     * Command stands in for Control on Mac.
     */
    private boolean isControlDown(InputEvent event) {
        return (PlatformInfo.isMacintosh() && event.isMetaDown()) ||
               (!PlatformInfo.isMacintosh() && event.isControlDown());
    }

    /**
     * The complement of showMacValueDropdownIfApplicable: Enter edits only editable, non-finite
     * cells that have a value.
     */
    private void startMacEditingIfNoDropdown(int row, int column) {
        if (!isCellEditable(row, column) || fModel.isFinite(row, column) || fModel.getValue(row,column) == null) {
            return;
        }

        startEditing(row, column, false);
    }

    /**
     * A press on a divider bounds the drag at 10 px inside the neighbouring dividers, or 32 px
     * from the left and 16 px from the right edge. With dividers 100 and 200 in a 300 px table,
     * divider 0 moves between 32 and 190. The header's resizing column marks the drag for
     * doLayout.
     */
    private void addColumnDragSupport(final JComponent component) {
        component.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                fCurrentDividerIndex = getDividerIndex(e.getX());
                fLeftDragLimit = 32;
                fRightDragLimit = component.getWidth() - 16;
                if (fCurrentDividerIndex > 0) {
                    fLeftDragLimit = getActiveColumnModel().getDividerLocation(fCurrentDividerIndex - 1) + 10;
                }
                if (fCurrentDividerIndex >= 0 && fCurrentDividerIndex < getActiveColumnModel().getColumnCount() - 2) {
                    fRightDragLimit = getActiveColumnModel().getDividerLocation(fCurrentDividerIndex + 1) - 10;
                }
                fProxyTable.getTableHeader().setResizingColumn(fCurrentDividerIndex >= 0 ? getActiveColumnModel().getColumn(fCurrentDividerIndex) : null);
            }

            public void mouseReleased(MouseEvent mouseEvent) {
                fProxyTable.getTableHeader().setResizingColumn(null);
            }
        });
        component.addMouseMotionListener(new MouseMotionListener() {
            public void mouseDragged(MouseEvent e) {
                // The dragged column's width becomes the distance from the previous divider, or
                // from 0: dragging divider 0 to x 150 makes column 0 150 px wide.
                if (fCurrentDividerIndex != -1 && e.getX() >= fLeftDragLimit && e.getX() <= fRightDragLimit) {
                    int bounds = fCurrentDividerIndex > 0 ?
                                 getActiveColumnModel().getDividerLocation(fCurrentDividerIndex - 1) :
                                 0;
                    fProxyTable.getTableHeader().getResizingColumn().setWidth(e.getX() - bounds);
                    fTable.revalidate();
                    fTable.repaint();
                    component.revalidate();
                    component.repaint();
                }
            }

            // Cursor priority: resize over a divider, then the link's cursor over a link, then a
            // hand over an expander, else the default.
            public void mouseMoved(MouseEvent e) {
                if (getDividerIndex(e.getX()) > -1) {
                    component.setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
                } else {
                    int row = getRowAtPoint(e.getPoint());
                    int column = getColumnAtPoint(e.getPoint());
                    boolean foundLink = false;

                    if (row > -1 && column > -1 && fModel.getColumnLink(row, column) != null) {
                        JComponent link = fModel.getColumnLink(row, column);
                        if (link.getBounds().contains(e.getX(), e.getY())) {
                            component.setCursor(link.getCursor());
                            foundLink = true;
                        }
                    }

                    if (!foundLink) {
                        component.setCursor(isOnExpander(e.getPoint(),
                                                         getRowAtPoint(e.getPoint())) ? Cursor.getPredefinedCursor(Cursor.HAND_CURSOR) :
                                                                                        Cursor.getDefaultCursor());
                    }
                }
            }
        });
    }

    /**
     * Needs exactly one selected row with an editable column 1. A throwaway editor is loaded with
     * the value, all of its text selected and the key event dispatched to its text component, so
     * copy and paste act on the whole value; paste is then committed and the editor disposed.
     */
    private void delegateCopyOrPasteToEditor(KeyEvent event) {
        if (!isCellEditable(fSelectionModel.getSelectedRow(), 1) || fSelectionModel.getSelectedRowCount() != 1) {
            return;
        }

        int row = fSelectionModel.getSelectedRow();
        T value = fModel.getValue(row, 1);
        if (value == null) {
            return;
        }

        PropertyTableCellEditor<T> editor = fCellEditorFactory.createWidget(this, row, 1, value);
        if (editor == null) {
            return;
        }
        editor.loadData(value, fModel.getColumnText(row, 1));
        Component component = TreeUtils.findComponent(editor.getComponent(), JTextComponent.class);

        if (component == null) {
            FormattedTextField.TextComponent formattedComponent =
                    TreeUtils.findComponent(editor.getComponent(),
                                                                               FormattedTextField.TextComponent.class);
            if (formattedComponent != null) {
                formattedComponent.getOwner().selectAll();
                component = formattedComponent;
            }
        } else {
            ((JTextComponent) component).selectAll();
        }

        if (component != null) {
            component.dispatchEvent(event);
        }

        if (event.getKeyCode() == KeyEvent.VK_V) {
            editor.commitData();
        }

        editor.dispose();
    }

    /**
     * A divider is hit within one pixel either side: a divider at 100 matches x 99 to 101. The
     * last column has no divider.
     */
    private int getDividerIndex(int x) {
        PropertyTableColumnModel activeColumnModel = getActiveColumnModel();
        for (int index  = 0; index < activeColumnModel.getColumnCount() - 1; index++) {
            if (x >= activeColumnModel.getDividerLocation(index) - 1 &&
                x <= activeColumnModel.getDividerLocation(index) + 1) {
                return index;
            }
        }
        return -1;
    }


    /**
     * Mouse moves are forwarded with row and column only when virtual components exist, sparing
     * hit testing otherwise.
     */
    private void addVirtualComponentSupport(JComponent component) {
        component.addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseMoved(MouseEvent event) {
                if (fVirtualComponentManager.hasAnyComponents()) {
                    int row = getRowAtPoint(event.getPoint());
                    int column = getColumnAtPoint(event.getPoint());
                    fVirtualComponentManager.mouseMove(row, column, event.getPoint());
                }
            }
        });
    }


    /**
     * Dividers are cumulative weight times width: width 600 with weights 1/3 and 1/3 gives 200 and
     * 400. This runs once; a fold-in requested earlier runs afterward on a later event.
     */
    private void initializeDividerLocationsIfNecessary() {
        if (!fDividerLocationsInitialized) {
            for (int column = 0; column < fModel.getColumnCount() - 1; column++) {
                getActiveColumnModel().setDividerLocation(column,
                                                          (int) (fTable.getWidth() * fColumnWeights[column] +
                                                                 (column == 0 ? 0 : getActiveColumnModel().getDividerLocation(column - 1))));
            }
            fDividerLocationsInitialized = true;

            if (fFoldInLastColumnWhenInitialized) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        foldInLastColumn(true);
                    }
                });
            }

            fTable.revalidate();
            fTable.repaint();
            fHeader.revalidate();
            fHeader.repaint();
        }
    }
}
