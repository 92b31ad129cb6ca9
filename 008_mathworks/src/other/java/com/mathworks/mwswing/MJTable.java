package com.mathworks.mwswing;

import com.mathworks.mwswing.table.AccessibleTextProvider;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.MouseDragGestureRecognizer;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleContext;
import javax.accessibility.AccessibleText;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * {@code MJTable} is a {@code JTable} with optional right/middle-button selection
 * and optional suppression of horizontal auto-scrolling.
 * <p>
 * 
 * Eg.,
 * 
 * <PRE>
 * 
 *     MJTable table = new MJTable();
 *     table.setModel(someTableModel);
 *     table.setRightSelectionEnabled(true);
 *     
 * </PRE>
 * <p>
 * {@code MJTable} supports a cell viewer that displays an alternate cell renderer floating over the active cell.
 * 
 * <PRE>
 * 
 *     table.setCellViewerEnabled(true);
 * 
 * </PRE>
 * For more information on cell viewers, see {@link CellViewerCustomizer}.
 * If {@code MJTable} is bound within a {@link javax.swing.JScrollPane}, the column header space to the right
 * of the last column may be filled with an empty header.
 * 
 * <PRE>
 * 
 *     table.setFillEmptyColumnHeader(true);
 * 
 * </PRE>
 * 
 * <p>
 * {@code MJTable} also supports an "unfocused" selection appearance: when the table loses focus its
 * selection colors switch to the unfocused selection colors, and they are restored when focus is gained.
 * <p>
 */

public class MJTable extends JTable implements CellViewerCustomizer<TableCell> {
    private boolean fRightSelectionEnabled;
    private boolean fMiddleSelectionEnabled;
    private boolean fHorizontalAutoScrollEnabled;
    private CellViewerUtils.Context fCellViewerContext;
    /**
     * The row whose selection change is held back until release. -1 means none.
     */
    private int fSuppressedIndex = -1;
    private MouseDragGestureRecognizer fDragRecognizer;
    private CellViewerCustomizer<TableCell> fDefaultCellViewerCustomizer;
    private TableModelListener fModelSafetyListener;
    private ListSelectionListener fSelectionSafetyListener;
    private TableColumnModelListener fColumnSafetyListener;
    private boolean fDragListening;
    private boolean fIsSelectionLocked;
    // by default the selection appearance reflects whether the table has focus
    private boolean fSelectionAppearanceReflectsFocus = true;
    /**
     * Non-null only while unfocused colors are shown. It holds the focused color to restore.
     */
    private Color fSaveSelectionBackground;
    private Color fSaveSelectionForeground;
    private boolean fAutoRowHeightResizing = true;

    // Bogus context to safely handle very large tables
    private static AccessibleContext sAccessFailureContext;

    // For changing selection color based on focus
    private static final AppearanceFocusDispatcher sAppearanceFocusDispatcher = new AppearanceFocusDispatcher();
    static {
        // One dispatcher and one listener serve every MJTable. The listener acts only on MJTable
        // components and switches that table's colors.
        sAppearanceFocusDispatcher.addAppearanceFocusListener(new TableAppearanceFocusListener());
    }
    private JPanel fColumnHeaderPanel;
    private boolean fFillEmptyColumnHeader;
    private AccessibleTextProvider fAccessibleTextProvider;
    
    /**
     * Constructs a {@code MJTable} using a default {@code TableModel}.
     */
    public MJTable() {
        super();
        initialize();
    }

    /**
     * Constructs a {@code MJTable} using the specified {@code TableModel}.
     * @param model The {@code TableModel} to use.
     */
    public MJTable(TableModel model) {
        super(model);
        initialize();
    }

    /**
     * Constructs a {@code MJTable} using the specified {@code TableModel} and column model.
     * @param model The {@code TableModel} to use.
     * @param columnModel The column model to use.
     */
    public MJTable(TableModel model, TableColumnModel columnModel) {
        super(model, columnModel);
        initialize();
    }

    /**
     * Constructs a {@code MJTable} using the specified {@code TableModel}, column model, and selection model.
     * @param model The {@code TableModel} to use.
     * @param columnModel The column model to use.
     * @param selectionModel The selection model to use.
     */
    public MJTable(TableModel model, TableColumnModel columnModel, ListSelectionModel selectionModel) {
        super(model, columnModel, selectionModel);
        initialize();
    }

    /**
     * Constructs a {@code MJTable} with the specified number of rows and columns.
     * @param numRows number of rows
     * @param numColumns number of columns
     */
    public MJTable(int numRows, int numColumns) {
        super(numRows, numColumns);
        initialize();
    }

    /**
     * Constructs a {@code MJTable} using the specified data and column headers.
     * @param data data for the table
     * @param columns column header for the table
     */
    public MJTable(Vector<?> data, Vector<?> columns) {
        super(data, columns);
        initialize();
    }

    /**
     * Constructs a {@code MJTable} using the specified data and column headers.
     * @param data data for the table
     * @param columns column header for the table
     */
    public MJTable(Object[][] data, Object[] columns) {
        super(data, columns);
        initialize();
    }

    private void initialize() {
        fDefaultCellViewerCustomizer = new DefaultTableCellViewerCustomizer(this);
        addSelfListeners();
        repairInputMap();
        TableUtils.adjustRowHeight(this);
        // A new table starts without focus, so it starts with the unfocused selection colors.
        // Focus gained switches them back through the shared dispatcher.
        if (selectionAppearanceReflectsFocus()) {
            useUnfocusedSelectionColors();
        }
    }

    private void addSelfListeners() {
        LocalMouseListener listener = new LocalMouseListener();
        addMouseListener(listener);
        addMouseMotionListener(listener);
        if (selectionAppearanceReflectsFocus()) {
            addFocusListener (sAppearanceFocusDispatcher);
        }
        // The safety listeners exist only when threading checks are on at construction time. The
        // model setters rely on this to decide whether to move them.
        if (MJUtilities.threadingChecksEnabled()) {
            fModelSafetyListener = new ModelSafetyListener();
            fSelectionSafetyListener = new SelectionSafetyListener();
            fColumnSafetyListener = new ColumnSafetyListener();

            getModel().addTableModelListener(fModelSafetyListener);
            getSelectionModel().addListSelectionListener(fSelectionSafetyListener);
            getColumnModel().addColumnModelListener(fColumnSafetyListener);
            addPropertyChangeListener(new PropertySafetyListener(this));
        }
    }

    private void repairInputMap() {
        if (PlatformInfo.isMacintosh()) {
            InputMap inputMap = getInputMap();
            // On the Mac, Enter and Shift-Enter move to the next and previous row.
            inputMap.put(KeyStroke.getKeyStroke("ENTER"), "selectNextRowCell");
            inputMap.put(KeyStroke.getKeyStroke("shift ENTER"), "selectPreviousRowCell");
        }
    }

    /**
     * Turns on or off right-button selection capability.
     * 
     * @param aState
     *            Pass {@code true} to use to enable right-button selection, else {@code false} to disable.
     */
    public void setRightSelectionEnabled(boolean aState) {
        fRightSelectionEnabled = aState;
    }

    /**
     * Returns {@code true} if right-button selection is currently enabled, else {@code false}.
     */
    public boolean isRightSelectionEnabled() {
        return fRightSelectionEnabled;
    }

    /**
     * Turns on or off middle-button selection capability.
     * 
     * @param aState
     *            Pass {@code true} to use to enable middle-button selection, else {@code false} to disable.
     */
    public void setMiddleSelectionEnabled(boolean aState) {
        fMiddleSelectionEnabled = aState;
    }

    /**
     * Returns {@code true} if middle-button selection is currently enabled, else {@code false}.
     */
    public boolean isMiddleSelectionEnabled() {
        return fMiddleSelectionEnabled;
    }

    /**
     * Turns on or off horizontal auto-scrolling capability.
     * When enabled, use {@link #setAutoscrolls} to activate/deactivate vertical auto-scrolling.
     * 
     * @param aState
     *            Pass {@code true} to use to enable horizontal auto-scrolling, else {@code false} to disable.
     */
    public void setHorizontalAutoScrollEnabled(boolean aState) {
        fHorizontalAutoScrollEnabled = aState;
    }

    /**
     * Returns {@code true} if horizontal auto-scrolling is currently enabled, else {@code false}.
     */
    public boolean isHorizontalAutoScrollEnabled() {
        return fHorizontalAutoScrollEnabled;
    }

    /**
     * Installs/uninstalls the table cell viewer.
     * If enabled, the viewer consists of an essentially independent table cell renderer displayed
     * over the active cell.
     * 
     * @param on
     *            Pass {@code true} to use to enable the viewer, else {@code false} to disable it.
     * 
     * @see CellViewerCustomizer
     */
    public void setCellViewerEnabled(boolean on) {
        // Installing or uninstalling happens only on a real change. A non-null context is what
        // marks the viewer as enabled.
        if (on && fCellViewerContext == null) {
            fCellViewerContext = CellViewerUtils.installCellViewer(this);
        } else if (!on && fCellViewerContext != null) {
            fCellViewerContext.uninstall();
            fCellViewerContext = null;
        }
    }

    /**
     * Returns {@code true} if the table cell viewer is enabled, otherwise {@code false}.
     * 
     * @see #setCellViewerEnabled(boolean)
     */
    public boolean isCellViewerEnabled() {
        return fCellViewerContext != null;
    }

    /**
     * Sets whether the selection appearance reflects focus, i.e. uses an "unfocused" appearance while
     * the table does not have focus.
     * 
     * @param areUnfocused
     *            true to use an "unfocused" appearance while unfocused
     */
    public void setSelectionAppearanceReflectsFocus(boolean areUnfocused) {
        // The shared focus dispatcher is added or removed only on a real change, so it is never
        // registered twice. Turning the feature off also restores the focused colors, so the table
        // does not stay in the unfocused look.
        if (areUnfocused == true && (!selectionAppearanceReflectsFocus())) {
            addFocusListener (sAppearanceFocusDispatcher);
        } else if (areUnfocused == false && (selectionAppearanceReflectsFocus())) {
            removeFocusListener(sAppearanceFocusDispatcher);
            useFocusedSelectionColors();
        }
        this.fSelectionAppearanceReflectsFocus = areUnfocused;
    }

    /**
     * Returns whether the selection appearance reflects focus.
     * 
     * @return true if the view uses an "unfocused" appearance while unfocused
     */
    public boolean selectionAppearanceReflectsFocus() {
        return fSelectionAppearanceReflectsFocus;
    }

    @Override
    public void setModel(TableModel model) {
        // The safety listeners are non-null only when threading checks were enabled in initialize.
        // The JTable constructor calls these setters before initialize runs, when the fields are
        // still null, so nothing is moved then. The listener moves to the new model before the
        // swap.
        if (fModelSafetyListener != null) {
            getModel().removeTableModelListener(fModelSafetyListener);
            if (model != null) {
                model.addTableModelListener(fModelSafetyListener);
            }
        }
        super.setModel(model);
    }

    @Override
    public void setSelectionModel(ListSelectionModel model) {
        // The listener follows the selection model, so threading checks keep covering whichever
        // model is installed.
        if (fSelectionSafetyListener != null) {
            getSelectionModel().removeListSelectionListener(fSelectionSafetyListener);
            model.addListSelectionListener(fSelectionSafetyListener);
        }
        super.setSelectionModel(model);
    }

    @Override
    public void setColumnModel(TableColumnModel model) {
        if (fColumnSafetyListener != null) {
            getColumnModel().removeColumnModelListener(fColumnSafetyListener);
            model.addColumnModelListener(fColumnSafetyListener);
        }
        super.setColumnModel(model);
    }

    /**
     * Overridden from JTable.changeSelection to suppress automatic horizontal scrolling if/when
     * horizontal auto-scroll is turned off. If horizontal auto-scroll is enabled,
     * does the same as the super.changeSelection().
     */
    @Override
    public void changeSelection(int rowIndex, int columnIndex, boolean toggle, boolean extend) {
        // Suppress this while the selection is locked
        if (fIsSelectionLocked) {
            return;
        }
        
        // With horizontal auto-scroll off, autoscrolls is switched off around the JTable call so
        // that it does not scroll at all. The vertical part is then redone by hand. If autoscrolls
        // was already false, no scrolling happens either way.
        if (fHorizontalAutoScrollEnabled) {
            super.changeSelection(rowIndex, columnIndex, toggle, extend);
        } else {
            boolean autoScrollPreference = getAutoscrolls();
            if (autoScrollPreference) {
                setAutoscrolls(false);
            }
            super.changeSelection(rowIndex, columnIndex, toggle, extend);
            if (autoScrollPreference) {
                setAutoscrolls(true);
                Rectangle r = getCellRect(rowIndex, columnIndex, false);
                if (r != null) {
                    Rectangle visRect = getVisibleRect();
                    // Keep the cell's vertical span but take the x and width of the current
                    // visible area, so only vertical scrolling can occur. For example, cell
                    // (x=800, y=320) with visible x=0, width=400 becomes the rectangle (0, 320,
                    // 400, cell height).
                    r.x = visRect.x;
                    r.width = visRect.width;
                    scrollRectToVisible(r);
                }
            }
        }
    }

    /**
     * Overridden to take account of any change in the model size since the last selection was established.
     * The JTable maintains its own model of which rows are selected; this internal model is not necessarily updated
     * before a call here, so we cross-check against the active model to filter out selected indexes that no longer exist.
     */
    @Override
    public int getSelectedRow() {
        int rowAt = super.getSelectedRow();
        // JTable returns the lowest selected index. If even that is past the model's last row, no
        // listed row still exists.
        return (rowAt < getModel().getRowCount()) ? rowAt : -1;
    }

    /**
     * Overridden to readjust the row height when the font changes.
     */
    @Override
    public void setFont(Font font) {
        super.setFont(font);
        // Any setFont call made from JTable's constructor sees this field still false, because its
        // initializer has not run yet. That is why initialize adjusts the row height itself.
        if (fAutoRowHeightResizing) {
            TableUtils.adjustRowHeight(this);
        }
    }

    /**
     * Turns off automatic row height adjustment.
     */
    public void disableAutoRowHeightResizing() {
        this.fAutoRowHeightResizing = false;
    }

    /**
     * Overridden to take account of any change in the model size since the last selection was established.
     * The JTable maintains its own model of which rows are selected; this internal model is not necessarily updated
     * before a call here, so we cross-check against the active model to filter out selected indexes that no longer exist.
     */
    @Override
    public int[] getSelectedRows() {
        // Rows at or beyond the model's row count are dropped. For example, selection {1, 4, 7}
        // with 5 model rows gives {1, 4}. Selected indexes are never negative, so -1 can mark
        // culled slots. When nothing is culled, the array from JTable is returned as is.
        int[] selected = super.getSelectedRows();
        int rowCount = getModel().getRowCount();

        // Filter here
        int culled = 0;
        for (int i = 0; i < selected.length; i++) {
            if (selected[i] >= rowCount) {
                selected[i] = -1;
                culled++;
            }
        }

        // Copy if necessary
        if (culled > 0) {
            int[] old = selected;
            selected = new int[old.length - culled];
            int index = 0;
            for (int i = 0; i < old.length; i++) {
                if (old[i] != -1) {
                    selected[index++] = old[i];
                }
            }
        }

        return selected;
    }

    @Override
    protected void configureEnclosingScrollPane() {
        // JTable installs its header first, then it is wrapped with the filler.
        super.configureEnclosingScrollPane();
        if (getFillEmptyColumnHeader()) {
            fillEmptyColumnHeader();
        }
    }

    @Override
    protected void unconfigureEnclosingScrollPane() {
        // The wrapper is removed before JTable detaches its header from the scroll pane.
        if (getFillEmptyColumnHeader()) {
            unfillEmptyColumnHeader();
        }
        super.unconfigureEnclosingScrollPane();
    }

    /**
     * Controls whether the column header space to the right of the last column is filled with an empty header.
     * Only has an effect while the table is in a scroll pane.
     * 
     * @param fillHeader
     *            {@code true} to fill the empty column header space, or {@code false} to leave it empty.
     */
    public void setFillEmptyColumnHeader(boolean fillHeader) {
        // Fill or unfill runs only on a change. The field is set afterwards, so it still holds the
        // old value during the call.
        if (fillHeader != getFillEmptyColumnHeader()) {
            if (fillHeader) {
                fillEmptyColumnHeader();
            } else {
                unfillEmptyColumnHeader();
            }
        }
        fFillEmptyColumnHeader = fillHeader;
    }

    /**
     * Returns {@code true} if the column header space to the right of the last column is filled with an empty header.
     */
    public boolean getFillEmptyColumnHeader() {
        return fFillEmptyColumnHeader;
    }

    private void fillEmptyColumnHeader() {
        Container parent = getParent();
        // This only works while the table is the view of a JScrollPane's viewport. Otherwise it
        // does nothing.
        if (parent instanceof JViewport) {
            parent = parent.getParent();
            JTableHeader header = getTableHeader();
            if (header != null && parent instanceof JScrollPane) {
                if (fColumnHeaderPanel == null) {
                    fColumnHeaderPanel = new JPanel(new BorderLayout());
                }
                JScrollPane scrollPane = (JScrollPane) parent;
                fColumnHeaderPanel.removeAll();
                // The real header sits at the west side at its preferred width, and the blank
                // filler takes the remaining width to the right. The panel is reused while it
                // exists.
                fColumnHeaderPanel.add(header, BorderLayout.WEST);
                fColumnHeaderPanel.add(new FinalEmptyColumnHeader(), BorderLayout.CENTER);
                scrollPane.setColumnHeaderView(fColumnHeaderPanel);
            }
        }
    }

    private void unfillEmptyColumnHeader() {
        Container parent = getParent();
        if (parent instanceof JViewport) {
            parent = parent.getParent();
            if (parent instanceof JScrollPane) {
                ((JScrollPane) parent).setColumnHeaderView(getTableHeader());
                if (fColumnHeaderPanel != null) {
                    fColumnHeaderPanel.removeAll();
                    fColumnHeaderPanel = null;
                }
            }
        }
    }

    private class FinalEmptyColumnHeader extends MJComponent {
        FinalEmptyColumnHeader() {
            setOpaque(true);
        }

        public void paint(Graphics graphics) {
            // The header's default renderer paints a blank cell: null value, row -1, column
            // Integer.MIN_VALUE, a negative index that names no column and, unlike -1, matches
            // no cleared sort column or rollover column. It is painted at the table header's
            // height, starting at x 0 and spanning this filler's full width.
            Component renderer = getTableHeader().getDefaultRenderer().getTableCellRendererComponent(MJTable.this, null,
                    false, false, -1, Integer.MIN_VALUE);
            Rectangle r = SwingUtilities.convertRectangle(MJTable.this.getTableHeader(), MJTable.this.getTableHeader()
                    .getBounds(), (FinalEmptyColumnHeader) this);
            r.x = 0;
            r.width = FinalEmptyColumnHeader.this.getWidth();
            SwingUtilities.paintComponent(graphics, renderer, (FinalEmptyColumnHeader) this, r);
        }
    };

    private class LocalMouseListener extends MouseInputAdapter {
        public void mousePressed(MouseEvent event) {
            if (!isEnabled()) {
                return;
            }
            // Select the cell under a right/middle click unless it is already selected.
            if ((isRightSelectionEnabled() && MJUtilities.isRightMouseButton(event))
                    || (isMiddleSelectionEnabled() && SwingUtilities.isMiddleMouseButton(event))) {
                int rowIndex = rowAtPoint(event.getPoint());
                int columnIndex = columnAtPoint(event.getPoint());
                if (rowIndex != -1 && columnIndex != -1) {
                    // A right or middle click on an already selected cell leaves the selection
                    // unchanged, so a multi-cell selection survives the click. Otherwise control
                    // toggles and shift extends, as with the left button.
                    if (!isCellSelected(rowIndex, columnIndex)) {
                        changeSelection(rowIndex, columnIndex, event.isControlDown(), event.isShiftDown());
                    }
                }
            }
        }
    }

    private class ModelSafetyListener implements TableModelListener {
        public void tableChanged(TableModelEvent tableModelEvent) {
            // Threading is asserted only while the table is showing. Changes to a model of a table
            // that is not on screen are not checked.
            if (isShowing()) {
                MJUtilities.assertIsEventThread();
            }
        }
    }

    private class SelectionSafetyListener implements ListSelectionListener {
        public void valueChanged(ListSelectionEvent listSelectionEvent) {
            if (isShowing()) {
                MJUtilities.assertIsEventThread();
            }
        }
    }

    private class ColumnSafetyListener implements TableColumnModelListener {
        public void columnAdded(TableColumnModelEvent tableColumnModelEvent) {
            if (isShowing()) {
                MJUtilities.assertIsEventThread();
            }
        }

        public void columnRemoved(TableColumnModelEvent tableColumnModelEvent) {
            if (isShowing()) {
                MJUtilities.assertIsEventThread();
            }
        }

        public void columnMoved(TableColumnModelEvent tableColumnModelEvent) {
            if (isShowing()) {
                MJUtilities.assertIsEventThread();
            }
        }

        public void columnMarginChanged(ChangeEvent changeEvent) {
            if (isShowing()) {
                MJUtilities.assertIsEventThread();
            }
        }

        public void columnSelectionChanged(ListSelectionEvent listSelectionEvent) {
            if (isShowing()) {
                MJUtilities.assertIsEventThread();
            }
        }
    }

    /**
     * Set an alternate selection background set to signal that this view does not have focus.
     */

    public void useUnfocusedSelectionColors() {
        // A color is saved only when none is saved yet, so repeated calls never overwrite the
        // focused color with the unfocused one. A non-null saved color means the unfocused colors
        // are in use.
        if (fSaveSelectionBackground == null) {
            Color currentColor = getSelectionBackground();
            setSelectionBackground(ColorUtils.getUnfocusedSelectionBackgroundColor(this));
            fSaveSelectionBackground = currentColor;
        }
        if (fSaveSelectionForeground == null) {
            Color currentColor = getSelectionForeground();
            setSelectionForeground(ColorUtils.getUnfocusedSelectionForegroundColor(this));
            fSaveSelectionForeground = currentColor;
        }
        repaint();
    }

    /**
     * Restore the standard "focused" selection background and foreground.
     */
    public void useFocusedSelectionColors() {
        if (fSaveSelectionBackground != null) {
            // The saved field is cleared before the restore, so a later
            // useUnfocusedSelectionColors saves the restored color again.
            Color colorToRestore = fSaveSelectionBackground;
            fSaveSelectionBackground = null;
            setSelectionBackground(colorToRestore);
        }
        if (fSaveSelectionForeground != null) {
            Color colorToRestore = fSaveSelectionForeground;
            fSaveSelectionForeground = null;
            setSelectionForeground(colorToRestore);
        }
        repaint();
    }

    /**
     * Toggles an {@code MJTable} between unfocused and focused selection colors.
     */
    private static class TableAppearanceFocusListener implements AppearanceFocusListener {
        public void appearanceFocusLost(AppearanceFocusEvent e) {
            if (e.getComponent() instanceof MJTable) {
                ((MJTable) e.getComponent()).useUnfocusedSelectionColors();
            }
        }

        public void appearanceFocusGained(AppearanceFocusEvent e) {
            if (e.getComponent() instanceof MJTable) {
                ((MJTable) e.getComponent()).useFocusedSelectionColors();
            }
        }
    }

    /**
     * Gets the preferred component for the specified table cell. The implemention of this method allows subclasses
     * fine grained control over the component used for painting, on a cell-by-cell basis.
     * 
     * @param e
     *            a not-null table cell
     * @return the component used to paint the cell
     */
    public Component getCellPainter(TableCell e) {
        // The cell viewer methods delegate to the default customizer. Subclasses override them to
        // vary the viewer per cell.
        return fDefaultCellViewerCustomizer.getCellPainter(e);
    }

    /**
     * Gets the offset of the cell viewer for the specified table cell. The implementation of this method allows
     * subclasses fine
     * grained control over the location of the cell viewer component, on a cell-by-cell basis.
     * 
     * @param e
     *            a not-null table cell
     * @return the offset of the cell viewer
     */
    public Dimension getCellViewerOffset(TableCell e) {
        return fDefaultCellViewerCustomizer.getCellViewerOffset(e);
    }

    /**
     * Returns whether the cell viewer should be shown. The implementation of this method allows subclasses
     * fine grained control over the visibility of the viewer, on a cell-by-cell basis.
     * 
     * @param e
     *            a not-null table cell
     * @return {@code true} if the cell viewer should be shown
     */
    public boolean shouldShowCellViewer(TableCell e) {
        return fDefaultCellViewerCustomizer.shouldShowCellViewer(e);
    }

    /**
     * Returns whether the cell viewers preferred height will be limited to the cells height.
     */
    public boolean constrainViewerToCellHeight() {
        return fDefaultCellViewerCustomizer.constrainViewerToCellHeight();
    }

    /**
     * Enables/disables supplied drag-recognition mouse listener.
     * If enabled, the active selection is retained if/when the press/release occurs within the bounds of the
     * current selected rows.
     * 
     * @param copy
     *            {@code true} to enable drag handling, else {@code false}.
     */
    public void enableDragHandling(boolean copy) {
        fDragListening = copy;
    }

    public synchronized void addMouseListener(MouseListener l) {
        super.addMouseListener(l);
        // Only the most recently added drag gesture recognizer is tracked. Drag handling needs
        // both this recognizer and enableDragHandling(true).
        if (l instanceof MouseDragGestureRecognizer) {
            fDragRecognizer = (MouseDragGestureRecognizer) l;
        }
    }

    public synchronized void removeMouseListener(MouseListener l) {
        super.removeMouseListener(l);
        /* clean the reference if we know that */
        if (l == fDragRecognizer) {
            fDragRecognizer = null;
            fSuppressedIndex = -1;
        }
    }

    /**
     * Specify a new {@link AccessibleTextProvider} to use to acquire accessible text/information.
     */
    public void setAccessibleTextProvider(AccessibleTextProvider provider) {
        fAccessibleTextProvider = provider;
    }

    protected void processMouseMotionEvent(MouseEvent e) {
        // While drag handling is enabled and a recognizer is known, left-button drags skip
        // JTable's own motion handling, so dragging does not extend or move the selection.
        if (fDragRecognizer != null && fDragListening && (e.getID() == MouseEvent.MOUSE_DRAGGED)
                && SwingUtilities.isLeftMouseButton(e)) {
            // Left-button drags go straight to the drag recognizer.
            fDragRecognizer.mouseDragged(e);
        } else {
            super.processMouseMotionEvent(e);
        }
    }

    protected void processMouseEvent(MouseEvent mouseEvent) {
        processMouseEventImpl(mouseEvent);
    }

    public final void processMouseEventImpl(MouseEvent mouseEvent) {
        if (fCellViewerContext != null) {
            // The cell viewer may adjust the event first, so every hit test below uses the
            // adjusted event.
            mouseEvent = fCellViewerContext.adjustMouseEvent(mouseEvent);
        }

        if (fDragRecognizer != null && fDragListening) {
            int eventID = mouseEvent.getID();
            if (eventID == MouseEvent.MOUSE_PRESSED) {
                Point point = new Point(mouseEvent.getX(), mouseEvent.getY());
                int rowIndex = rowAtPoint(point);
                // Keep a multi-row selection when the left button is pressed on one of its rows
                if (((mouseEvent.getModifiers() & InputEvent.BUTTON1_MASK) != 0) && getSelectedRows().length > 1
                        && isRowSelected(rowIndex)) {
                    fIsSelectionLocked = true;
                    fSuppressedIndex = rowIndex;
                } else {
                    fSuppressedIndex = -1;
                }
            } else if (eventID == MouseEvent.MOUSE_RELEASED && fSuppressedIndex != -1) {
                // The remembered row goes to MJUtilities.handleMouseReleased and is then cleared,
                // so each locked press is handled at most once on release.
                MJUtilities.handleMouseReleased(mouseEvent, fSuppressedIndex, getSelectionModel());
                fSuppressedIndex = -1;
            }
        }

        // On the Mac, a left-button popup trigger on a selected cell of a
        // non-single selection must not change the selection.
        if (PlatformInfo.isMacintosh() && mouseEvent.isPopupTrigger() && SwingUtilities.isLeftMouseButton(mouseEvent)
                && !mouseEvent.isShiftDown() && getSelectionModel().getSelectionMode() != 0) {
            Point point = mouseEvent.getPoint();
            int rowIndex = rowAtPoint(point);
            int columnIndex = columnAtPoint(point);
            fIsSelectionLocked = (rowIndex != -1 && columnIndex != -1 && isCellSelected(rowIndex, columnIndex));
        }
        super.processMouseEvent(mouseEvent);
        // The lock only lasts for the dispatch of one mouse event. changeSelection ignores every
        // call while it is set.
        fIsSelectionLocked = false;
    }

    protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
        // mayAutoStartEdit reads the event, so a null event goes straight to JTable.
        if (e == null) {
            return super.processKeyBinding(ks, e, condition, pressed);
        }
        if (condition == JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT && isFocusOwner()
                && e.getID() == KeyEvent.KEY_PRESSED && !mayAutoStartEdit(ks, e, condition, pressed)) {
            // This applies to keystrokes routed through the ancestor input map while the table
            // itself owns focus. JTable's "JTable.autoStartsEdit" client property is forced off
            // for this one dispatch, then set back to its previous value, which may be null.
            Boolean disableAutoStartEdit = (Boolean) getClientProperty("JTable.autoStartsEdit");
            putClientProperty("JTable.autoStartsEdit", Boolean.FALSE);
            boolean result = super.processKeyBinding(ks, e, condition, pressed);
            putClientProperty("JTable.autoStartsEdit", disableAutoStartEdit);
            return result;
        }
        return super.processKeyBinding(ks, e, condition, pressed);
    }

    /**
     * Override this method if you don't want certain keyPressed events to start editing when a cell's CellEditor is
     * available.
     * By default we don't start editing for a VK_UNDEFINED, caps lock, num lock, navigation or tab keyCode,
     * nor for the Meta key on the Mac.
     * 
     * @return {@code true} if the key event may start editing
     */
    protected boolean mayAutoStartEdit(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {
        int keyCode = e.getKeyCode();
        // Meta on the Mac is excluded only when META_MASK is the only modifier. Navigation, tab,
        // lock keys and undefined key codes never start editing.
        return (keyCode != 0 && // VK_UNDEFINED
                e.getKeyCode() != KeyEvent.VK_CAPS_LOCK && e.getKeyCode() != KeyEvent.VK_NUM_LOCK &&
                (!PlatformInfo.isMacintosh() || keyCode != KeyEvent.VK_META || e.getModifiers() != InputEvent.META_MASK) &&
                e.getKeyCode() != KeyEvent.VK_DOWN && e.getKeyCode() != KeyEvent.VK_UP
                && e.getKeyCode() != KeyEvent.VK_LEFT && e.getKeyCode() != KeyEvent.VK_RIGHT
                && e.getKeyCode() != KeyEvent.VK_PAGE_DOWN && e.getKeyCode() != KeyEvent.VK_PAGE_UP
                && e.getKeyCode() != KeyEvent.VK_HOME && e.getKeyCode() != KeyEvent.VK_END
                && e.getKeyCode() != KeyEvent.VK_TAB);
    }

    public AccessibleContext getAccessibleContext() {
        // Tables with up to 16 columns get their own cached context. Wider tables all share one
        // static context that only carries a message for screen readers.
        if (getColumnCount() <= 16) {
            if (accessibleContext == null) {
                accessibleContext = new ExtAccessibleJTable();
            }
            return accessibleContext;
        } else {
            // When the table is too large to be properly handled by a screen reader, expose a message instead
            if (sAccessFailureContext == null) {
                MJLabel label = new MJLabel("Sorry, this is a table which is too large to be properly handled by screen readers.");
                sAccessFailureContext = label.getAccessibleContext();
            }

            // We may have a static context, but we can reset the parent at any time
            Container container = getParent();
            if (container instanceof Accessible) {
                sAccessFailureContext.setAccessibleParent((Accessible) container);
            } else {
                sAccessFailureContext.setAccessibleParent(null);
            }
            return sAccessFailureContext;
        }
    }

    private class ExtAccessibleJTable extends JTable.AccessibleJTable {
        public Accessible getAccessibleAt(Point p) {
            // Without a text provider, JTable's own accessible children are used unchanged. With
            // one, a new cell object is built on every request and nothing is cached.
            if (fAccessibleTextProvider == null) {
                return super.getAccessibleAt(p);
            }
            int column = columnAtPoint(p);
            int row = rowAtPoint(p);
            if (column != -1 && row != -1) {
                Accessible accessible = createAccessibleCell(row, column);
                return accessible;
            }
            return super.getAccessibleAt(p);
        }

        public Accessible getAccessibleChild(int index) {
            if (fAccessibleTextProvider == null) {
                return super.getAccessibleChild(index);
            }
            if (index >= 0 && index < getAccessibleChildrenCount()) {
                int row = getAccessibleRowAtIndex(index);
                int col = getAccessibleColumnAtIndex(index);
                Accessible accessible = createAccessibleCell(row, col);
                return accessible;
            }
            return super.getAccessibleChild(index);
        }

        private Accessible createAccessibleCell(int row, int col) {
 
            // get the renderer for the column, falling back to the default renderer
            TableCellRenderer r = getColumnModel().getColumn(col).getCellRenderer();
            if (r == null) {
                Class c = getColumnClass(col);
                r = getDefaultRenderer(c);
            }

            // get the component that draws the column
            Component component = r.getTableCellRendererComponent(MJTable.this, null, false, false, row, col);

            // get the text for this cell as provided by the supplied AccessibleTextProvider
            String text = fAccessibleTextProvider.getAccessibleText(row, col);

            Accessible accessible = new ExtAccessibleJTableCell(MJTable.this, row, col, getAccessibleIndexAt(row, col),
                    component, text);
            return accessible;
        }

        private class ExtAccessibleJTableCell extends JTable.AccessibleJTable.AccessibleJTableCell {
            private final Component iComponent;
            private final String iText;

            ExtAccessibleJTableCell(JTable table, int r, int c, int index, Component component, String text) {
                super(table, r, c, index);
                iComponent = component;
                iText = text;
            }

            public AccessibleText getAccessibleText() {
                // The renderer component may be shared by many cells, so its accessible name is
                // set to this cell's text each time the text is requested.
                iComponent.getAccessibleContext().setAccessibleName(iText);
                return iComponent.getAccessibleContext().getAccessibleText();
            }
        }
    }

}
