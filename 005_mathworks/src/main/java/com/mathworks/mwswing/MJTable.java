package com.mathworks.mwswing;

import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.MouseDragGestureRecognizer;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

import javax.accessibility.Accessible;
import javax.accessibility.AccessibleContext;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.plaf.basic.BasicTableUI;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * MATLAB extension of the JTable class.
 *
 */

public class MJTable extends JTable implements CellPainterProvider, Antialiasable
{
    protected boolean fRightSelectionEnabled;
    protected boolean fMiddleSelectionEnabled;
    protected boolean fHorizontalAutoScrollEnabled;
    
    // CellViewer support.  Row and column of the cell the viewer tracks;
    // -1 when there is none.
    protected CellViewer fCellViewer;
    protected int fViewerRow = -1, fViewerColumn = -1;
    
    // Used to suppress judgement on selection until the motion is done.
    protected int fSuppressedIndex = -1;
    protected MouseDragGestureRecognizer fDragRecognizer;
    private TableModelListener fModelChangeListener;
    private TableModelListener fModelSafetyListener;
    private ListSelectionListener fSelectionSafetyListener;
    private TableColumnModelListener fColumnSafetyListener;
    private boolean fDragListening;

    private boolean fIsCellViewerEnabled;
    private boolean fIsSelectionLocked;
    
    private boolean fSelectionAppearanceReflectsFocus = true;
    private Color fSaveSelectionBackground;
    private Color fSaveSelectionForeground;
    private boolean fAntialiased;
    private static Dimension sCellViewerOffset = new Dimension();
    private MouseListener fBasicUIMouseListener;
    private MouseMotionListener fBasicUIMouseMotionListener;

    private static AccessibleContext sAccessFailureContext;
    
    // This forwarder is shared by all instances.
    private static AppearanceFocusDispatcher sAppearanceFocusDispatcher = new AppearanceFocusDispatcher();
    
    static {
        // Handle appearance/focus management for selections.
        sAppearanceFocusDispatcher.addAppearanceFocusListener(new TableAppearanceFocusListener());
    }

    public MJTable() {
        super();
        initialize();
    }

    public MJTable(TableModel dm) {
        super(dm);
        initialize();
    }
    
    public MJTable(TableModel dm, TableColumnModel cm) {
        super(dm, cm);
        initialize();
    }
        
    public MJTable(TableModel dm, TableColumnModel cm, ListSelectionModel sm) {
        super(dm, cm, sm);
        initialize();
    }
    
    public MJTable(int numRows, int numColumns) {
        super(numRows, numColumns);
        initialize();
    }

    public MJTable(Vector rowData, Vector columnNames) {
        super(rowData, columnNames);
        initialize();
    }

    public MJTable(Object[][] rowData, Object[] columnNames) {
        super(rowData, columnNames);
        initialize();
    }

    private void initialize() {
        addSelfListeners();
        repairInputMap();
        // Motif LaF requires a better cell renderer for JTable
        if(UIManager.getLookAndFeel().getClass().getName().equals("com.sun.java.swing.plaf.motif.MotifLookAndFeel")) {
            // Boolean.class is looked up once and cached in booleanClass.
            setDefaultRenderer((booleanClass == null) ? (booleanClass = classForName("java.lang.Boolean")) : booleanClass, new MotifBooleanRenderer());
        }
    }

    /**
     * Add hooks to ourselves for reacting to class-specific things.
     */
    private void addSelfListeners() {
        LocalMouseListener ml = new LocalMouseListener();
        addMouseListener(ml);
        addMouseMotionListener(ml);

        // Do we need to track Focus?
        if (fSelectionAppearanceReflectsFocus)
            addFocusListener(sAppearanceFocusDispatcher);

        fModelChangeListener = new ModelChangeListener();
        getModel().addTableModelListener(fModelChangeListener);
        
        // Enforce threading policy, if turned on.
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

    /**
     * On the Mac, fix the input map to have a useful clone of up/down using return/shift-return.
     */
    private void repairInputMap() {
        if(PlatformInfo.isMacintosh()) {
            // On the Mac, Return and Shift-Return move to the next and previous row.
            InputMap map = getInputMap();
            map.put(KeyStroke.getKeyStroke("ENTER"), "selectNextRowCell");
            map.put(KeyStroke.getKeyStroke("shift ENTER"), "selectPreviousRowCell");
        }
    }

    /**
     * Enables/disables the ability to use the right mouse button to select table cells.
     */
    public void setRightSelectionEnabled(boolean rightSelectionEnabled) {
        this.fRightSelectionEnabled = rightSelectionEnabled;
    }
    
    /**
     * Returns <code>true</code> if the right mouse button is used to select cells, otherwise
     * <code>false</code>.
     */
    public boolean isRightSelectionEnabled() {
        return fRightSelectionEnabled;
    }

    /**
     * Enables/disables the ability to use the middle mouse button to select table cells.
     */
    public void setMiddleSelectionEnabled(boolean middleSelectionEnabled) {
        this.fMiddleSelectionEnabled = middleSelectionEnabled;
    }
    
    /**
     * Returns <code>true</code> if the middle mouse button is used to select cells, otherwise
     * <code>false</code>.
     */
    public boolean isMiddleSelectionEnabled() {
        return fMiddleSelectionEnabled;
    }
    
    /**
     * Enables/disables horizontal auto scrolling when the selection changes.
     */
    public void setHorizontalAutoScrollEnabled(boolean horizontalAutoScrollEnabled) {
        this.fHorizontalAutoScrollEnabled = horizontalAutoScrollEnabled;
    }
    
    /**
     * Returns <code>true</code> if horizontal auto scroll is turned on, otherwise
     * <code>false</code>.
     * <p>
     * When it is off, a selection change only scrolls the table vertically.
     */
    public boolean isHorizontalAutoScrollEnabled() {
    	return fHorizontalAutoScrollEnabled;
    }
    
    /**
     * Enables/disables dynamic cell content viewer.
     */
    public void setCellViewerEnabled(boolean b) {

    	// If state is unchanged then leave everything alone. 
    	if (b == fIsCellViewerEnabled) {
    		return;
    	}

    	// Enable is about to be turned ON; ensure that viewer is present. 
    	if(b && fCellViewer == null) {
    		fCellViewer = CellViewer.getInstance();
    	}

    	// Enabled is about to be turned OFF; ensure that
    	// any CellViewer still being used is cleaned up. 
    	if (!b && fCellViewer != null) {
    		// Only a pending or showing viewer that belongs to this table is cancelled or hidden.
    		if (fCellViewer.isShowPending(this)) {
    			fCellViewer.cancelShow();
    		}
    		else if (fCellViewer.isShowing(this)) {
    			fCellViewer.hide();
    		}
    	}

    	// Set Cell Viewer enable state. 
    	fIsCellViewerEnabled = b;
    }
    
    /**
     * Returns true if dynamic cell viewing is enabled, false otherwise.
     */
    public boolean isCellViewerEnabled() {
    	return fIsCellViewerEnabled;
    }
    
    /**
     * Turn on auto use of primary/secondary colors when selection goes in/out of focus
     */
    public void setSelectionAppearanceReflectsFocus(boolean b) {
        // Do we need to change anything?
        if (b && !fSelectionAppearanceReflectsFocus) {
            addFocusListener(sAppearanceFocusDispatcher);
        } else if (!b && fSelectionAppearanceReflectsFocus) {
            removeFocusListener(sAppearanceFocusDispatcher);
        }
        fSelectionAppearanceReflectsFocus = b;
    }
    
    /** Shows the selection in the secondary colors, as when the table has lost the focus. */
    public void useUnfocusedSelectionColors() {
        if (fSaveSelectionBackground == null) {
            Color primary = getSelectionBackground();
            Color textPrimary = getSelectionForeground();
            setSelectionBackground(MJUtilities.getSecondarySelectionBackground(this));
            setSelectionForeground(MJUtilities.getSecondarySelectionForeground(this));
            fSaveSelectionBackground = primary;
            fSaveSelectionForeground = textPrimary;
            repaint();
        }
    }

    /** Shows the selection in the primary colors again, as when the table has the focus. */
    public void useFocusedSelectionColors() {
        if (fSaveSelectionBackground != null) {
            Color color = fSaveSelectionBackground;
            fSaveSelectionBackground = null;
            setSelectionBackground(color);
            color = fSaveSelectionForeground;
            fSaveSelectionForeground = null;
            setSelectionForeground(color);
            repaint();
        }
    }

    /**
     * Returns true if selection colors reflect focus, false otherwise.
     */
    public boolean selectionAppearanceReflectsFocus() {
        return fSelectionAppearanceReflectsFocus;
    }
    
    /**
     * Override in order to keep the internal table model listener in sync.
     */
    public void setModel(TableModel model) {
        
        // Pull, set, and reset listener.
        if (fModelChangeListener != null) {
            // JTable's own constructors call setModel, setColumnModel and setSelectionModel before
            // this class's fields are set, so the listener fields are still null then and these
            // guards skip the move. The old model must be detached before super.setModel, because
            // afterwards getModel() returns the new one. A null model leaves the listener
            // detached.
            getModel().removeTableModelListener(fModelChangeListener);
            if (model != null) {
                model.addTableModelListener(fModelChangeListener);
            }
        }
        
        if (fModelSafetyListener != null) {
            getModel().removeTableModelListener(fModelSafetyListener);
            if (model != null) {
                model.addTableModelListener(fModelSafetyListener);
            }            
        }
        
        super.setModel(model);
    }
    
    /**
     * Overridden to move the selection safety listener, if present, to the new model.
     */
    public void setSelectionModel(ListSelectionModel newModel) {
        // newModel must be non-null whenever the safety listener is installed. The listener moves
        // before super runs, while getSelectionModel() still returns the old model.
        if (fSelectionSafetyListener != null) {
            getSelectionModel().removeListSelectionListener(fSelectionSafetyListener);
            newModel.addListSelectionListener(fSelectionSafetyListener);
        }
        super.setSelectionModel(newModel);
    }
    
    /**
     * Overridden to move the column safety listener, if present, to the new model.
     */
    public void setColumnModel(TableColumnModel columnModel) {
        // This has the same rule as setSelectionModel: columnModel must be non-null when the
        // listener is installed, and the move happens before super replaces the model.
        if (fColumnSafetyListener != null) {
            getColumnModel().removeColumnModelListener(fColumnSafetyListener);
            columnModel.addColumnModelListener(fColumnSafetyListener);
        }
        super.setColumnModel(columnModel);
    }
    
    /**
     * Override in order to turn off scrolling, that way we only scroll
     * up/down, and not on all four axes.
     */
    public void changeSelection(int rowIndex, int columnIndex, boolean toggle, boolean extend) {
        // This flag is set only inside processMouseEvent, for a Mac popup trigger on an already
        // selected cell. While it is set, every selection change is dropped, whatever its source.
        if (fIsSelectionLocked) return;

        if(fHorizontalAutoScrollEnabled) {
            super.changeSelection(rowIndex, columnIndex, toggle, extend);
        } else {
            // Autoscroll is turned off around super.changeSelection so the superclass does not
            // scroll in both directions. It is turned back on only if it was on before.
            boolean auto = getAutoscrolls();
            if (auto) {
                setAutoscrolls(false);
            }
            super.changeSelection(rowIndex, columnIndex, toggle, extend);

            if (auto) {
                setAutoscrolls(true);
                // The target rectangle takes the visible x and width, so only the vertical
                // position can change. For example, with a visible x of 200 and width of 300, a
                // cell at x=600 becomes a rectangle at x=200 with width 300, so the view stays at
                // the same horizontal place.
                Rectangle rect = getCellRect(rowIndex, columnIndex, false);
                if (rect != null) {
                    Rectangle propRect = getVisibleRect();
                    rect.x = propRect.x;
                    rect.width = propRect.width;
                    scrollRectToVisible(rect);
                }
            }
        }
    }

    /**
     * Overridden to ignore a selected row beyond the model's row count.
     */
    public int getSelectedRow() {
        // A selection index at or beyond the model's row count is reported as no selection (-1).
        // With 5 model rows, a selected row 7 gives -1.
        int row = super.getSelectedRow();
        int rowCount = getModel().getRowCount();
        return (row < rowCount) ? row : -1;
    }

    /**
     * Overridden to drop selected rows beyond the model's row count.
     */
    public int[] getSelectedRows() {
        int [] array = super.getSelectedRows();
        int rowCount = getModel().getRowCount();
        int eliminated = 0;
        // -1 marks the dropped entries, since super.getSelectedRows never returns a negative
        // index. Order is kept. For example, {1, 4, 7} with a row count of 5 becomes {1, 4}. If
        // nothing is dropped, the array from super is returned as it is.
        for(int i=0; i<array.length; i++) {
            if(array[i] >= rowCount) {
                array[i] = -1;
                eliminated++;
            }
        }
        if(eliminated > 0) {
            int [] keeper = array;
            array = new int[array.length-eliminated];
            int next = 0;
            for(int i=0; i<keeper.length; i++) {
                if(keeper[i] != -1) {
                    array[next++] = keeper[i];
                }
            }
        }
        return array;
    }
    
    /**
     * Enables/disables font antialiasing.
     * @param b If true, this component will render text with anti-aliased font.
     */
    public void setAntialiased(boolean b) {
        if (fAntialiased != b) {
            fAntialiased = b;
            repaint();
        }
    }
    
    /**
     * Determines whether font antialiasing is enabled.
     * @return true if font antialiasing is enabled, false otherwise. 
     */
    public boolean isAntialiased() {
        return fAntialiased;
    }
    
    /**
     * Paints the table.
     * @param g Graphics
     */
    public void paint(Graphics g) {
        // Antialiasing is switched on only if the Graphics does not already have it, and is
        // switched back off afterwards, so the Graphics is left as it was given. The cast requires
        // a Graphics2D.
        if (fAntialiased && !GraphicsUtils.isTextAntialiased((Graphics2D) g)) {
            GraphicsUtils.setTextAntialiased((Graphics2D) g, true);
            super.paint(g);
            GraphicsUtils.setTextAntialiased((Graphics2D) g, false);
        }
        else {
            super.paint(g);
        }
    }
    
    /**
     * Overridden to fill the empty area to the right of the column header,
     * if enabled.
     */
    protected void configureEnclosingScrollPane() {
        super.configureEnclosingScrollPane();
        if(fFillEmptyColumnHeader) {
            fillEmptyColumnHeader();
        }
    }

    /**
     * Overridden to undo the filling of the empty area to the right of the
     * column header, if enabled.
     */
    protected void unconfigureEnclosingScrollPane() {
        // Unfilling must happen before super.unconfigureEnclosingScrollPane, while the table is
        // still inside the scroll pane it reaches through getParent.
        if(fFillEmptyColumnHeader) {
            unfillEmptyColumnHeader();
        }
        super.unconfigureEnclosingScrollPane();
    }

    private JPanel fColumnHeaderPanel;
    private boolean fFillEmptyColumnHeader;

    /**
     * Enables or disables the empty area filler.
     */
    public void setFillEmptyColumnHeader(boolean b) {
        // fill and unfill run only on a real change. Outside a scroll pane they do nothing, and
        // configureEnclosingScrollPane fills later from the stored flag.
        if(b != fFillEmptyColumnHeader) {
            if(b) {
                fillEmptyColumnHeader();
            } else {
                unfillEmptyColumnHeader();
            }
        }
        fFillEmptyColumnHeader = b;
    }
    
    /**
     * Determine if the empty area filler is being used.
     */
    public boolean getFillEmptyColumnHeader() {
        return fFillEmptyColumnHeader;
    }
    
    /**
     * Fill column header with a more attractive empty column header.
     */
    private void fillEmptyColumnHeader() {
        Container grandpa, parent = getParent();

        if(parent instanceof JViewport) {
            grandpa = parent.getParent();

            JTableHeader header = getTableHeader();
            if(header != null && grandpa instanceof JScrollPane) {
                if(fColumnHeaderPanel == null) {
                    fColumnHeaderPanel = new JPanel(new BorderLayout());
                }
                JScrollPane scrollPane = (JScrollPane) grandpa;
                // The panel is emptied before the header is added again, so repeated calls never
                // stack a second filler or a second copy of the header.
                fColumnHeaderPanel.removeAll();
                fColumnHeaderPanel.add(header, BorderLayout.WEST);
                fColumnHeaderPanel.add(new FinalEmptyColumnHeader(), BorderLayout.CENTER);
                scrollPane.setColumnHeaderView(fColumnHeaderPanel);
            }
        }
    }

    /**
     * Undo the act of filling the empty header area.
     */
    private void unfillEmptyColumnHeader() {
        Container grandpa, parent = getParent();

        if(parent instanceof JViewport) {
            grandpa = parent.getParent();

            if(grandpa instanceof JScrollPane) {
                JScrollPane scrollPane = (JScrollPane) grandpa;
                // The header is taken out of the panel before it goes back as the column header
                // view. The panel is dropped and built again on the next fill.
                if(fColumnHeaderPanel != null) {
                    fColumnHeaderPanel.removeAll();
                    fColumnHeaderPanel = null;
                    scrollPane.setColumnHeaderView(getTableHeader());
                }
            }
        }
    }

    /**
     * Implementing to expose the currently active cell painter.
     */
    public Component getCellPainter() {
        // A viewer row of -1 means no cell is being tracked.
        if(fViewerRow == -1) return null;
        return getCellPainter(fViewerRow, fViewerColumn);
    }

    /**
     * Return the currently-installed renderer for the given cell.
     */
    protected Component getCellPainter(int row, int column) {
        TableColumnModel cm = getColumnModel();
        // The column is a view index. The value is read from the model through the column's model
        // index.
        int modelIndex = cm.getColumn(column).getModelIndex();
        TableCellRenderer r = getCellRenderer(row, column);
        return r.getTableCellRendererComponent(this,
                                               getModel().getValueAt(row, modelIndex),
                                               isCellSelected(row, column),
                                               false, // TBD whether or not cell has focus, should be? 
                                               row,
                                               column);
    }

    /**
     * Return an offset for the requested cell's cell viewer.  The default is
     * no offset; the returned Dimension is shared.
     */
    protected Dimension getCellViewerOffset(int row, int column) {
        // The same static Dimension is reset and returned on every call, so callers must not keep
        // it or change it.
        sCellViewerOffset.width = 0;
        sCellViewerOffset.height = 0;
        return sCellViewerOffset;
    }

    /**
     * Single point for configuration each time a show request is processed.
     */
    protected boolean shouldShowCellViewer(int row, int column) {
        Rectangle visible = getVisibleRect();
        Rectangle bounds = getCellRect(row, column, false);
        Component painter = getCellPainter(row, column);
        // Painters that are not a JLabel are treated as left-aligned. The same rule is applied in
        // mouseMoved.
        return CellViewer.shouldShow(visible,
                                     bounds,
                                     painter.getPreferredSize(),
                                     (painter instanceof JLabel)
                                        ? ((JLabel) painter).getHorizontalAlignment()
                                        : JLabel.LEFT);
    }

    /**
     * Do we constrain the popup to the cell height?
     */
    protected boolean constrainViewerToCellHeight() {
        return true;
    }

    /**
     * Enable this component to be used in Drag & Drop processing.
     */
    public void enableDragHandling(boolean b) {
        fDragListening = b;
    }

    /**
     * Override to trap MouseListeners and prepare to send a MouseEvent as part of 
     * event handling.
     */
    public void addMouseListener(MouseListener ml) {
        super.addMouseListener(ml);
        if(ml instanceof MouseDragGestureRecognizer) {
            fDragRecognizer = (MouseDragGestureRecognizer) ml;
        }
        if(ml instanceof BasicTableUI.MouseInputHandler) {
            fBasicUIMouseListener = ml;
        }
    }
    
    /**
     * Override to trap MouseMotionListeners work properly as part of Drag and Drop
     */
    public void addMouseMotionListener(MouseMotionListener ml) {
        super.addMouseMotionListener(ml);
        if(ml instanceof BasicTableUI.MouseInputHandler) {
            fBasicUIMouseMotionListener = ml;
        }
    }
    
    /**
     * Overridden to make sure we keep track of things correctly.
     */
    public void removeMouseListener(MouseListener ml) {
        super.removeMouseListener(ml);
        // Removing the recognizer also drops any held-back press.
        if(ml == fDragRecognizer) {
            fDragRecognizer = null;
            fSuppressedIndex = -1;
        }
    }

    /**
     * When drag handling is enabled, left-button drags go straight to the
     * drag recognizer; everything else is processed normally.
     */
    protected void processMouseMotionEvent(MouseEvent e) {
        // If pieces are missing, just forward on.
        if(fDragRecognizer == null || !fDragListening) {
            super.processMouseMotionEvent(e);
            return;
        }

        // If the event is a drag (while button down) and the event
        // is from the Left Mouse button, allow drag handling.
        if(e.getID() == MouseEvent.MOUSE_DRAGGED && SwingUtilities.isLeftMouseButton(e)) {
            fDragRecognizer.mouseDragged(e);
        } else {
            super.processMouseMotionEvent(e);
        }
    }

    /**
     * Overridden to add cell viewer, drag and Mac popup handling.
     */
    protected void processMouseEvent(MouseEvent e) {
    	
    	// A click right after the CellViewer was clicked counts as a multi-click.
    	if (fIsCellViewerEnabled && fCellViewer.wasJustClicked(this)) {
        	// If the CellViewer is shown and then a single-click,
        	// a double-click, or a drag interpret as a multi-click.
            // Bump the mouse click count here.
        	if (e.getID() == MouseEvent.MOUSE_PRESSED ||
        		e.getID() == MouseEvent.MOUSE_RELEASED ||
        		e.getID() == MouseEvent.MOUSE_CLICKED) {
                e = new MouseEvent(e.getComponent(),
                                   e.getID(),
                                   e.getWhen(),
                                   e.getModifiers(),
                                   e.getX(),
                                   e.getY(),
                                   e.getClickCount() + 1,
                                   e.isPopupTrigger(),
                                   e.getButton());
        	}
        }

    	// Drag listeners processing.
    	if(fDragRecognizer != null && fDragListening) {
            int id = e.getID();
            if(id == MouseEvent.MOUSE_PRESSED) {
                // Before passing this MouseEvent through we'll see if there
                // is an existing multi-selection is in place.  If that is the
                // case, then perform the drag handling, otherwise, just move
                // along.
                int item = rowAtPoint(new Point(e.getX(), e.getY()));
                // A left press on a row inside a multi-row selection goes only to the drag
                // recognizer, and the method returns before super.processMouseEvent. The table
                // never sees the press, so it cannot collapse the selection to that single row
                // before a drag starts. The row is kept in fSuppressedIndex so the matching
                // release can apply the deferred selection change.
                if(((e.getModifiers() & InputEvent.BUTTON1_MASK) != 0) &&
                   getSelectedRows().length > 1 &&
                   isRowSelected(item)) {
                    // Go ahead & start the drag handling
                    fDragRecognizer.mousePressed(e);
                    // Make sure we remember...
                    fSuppressedIndex = item;
                    return;
                } else {
                    fSuppressedIndex = -1;
                }
            }
            else if(id == MouseEvent.MOUSE_RELEASED && fSuppressedIndex != -1) {
                // The release completes the press that was held back. The index is cleared so that
                // a later release without a suppressed press goes through untouched.
                MJUtilities.handleMouseReleased(e, fSuppressedIndex, getSelectionModel());
                fSuppressedIndex = -1;
            }
        }        

        // On the Mac, a popup trigger on an already selected cell should not change
        // the selection, but the event must still reach the listeners in case there
        // is a popup menu.
        if(PlatformInfo.isMacintosh() && e.isPopupTrigger() && SwingUtilities.isLeftMouseButton(e) && !e.isShiftDown()
           && getSelectionModel().getSelectionMode() != ListSelectionModel.SINGLE_SELECTION) {
            Point p = e.getPoint();
            int row = rowAtPoint(p);
            int col = columnAtPoint(p);
            fIsSelectionLocked = row != -1 && col != -1 && isCellSelected(row, col);
        }
        super.processMouseEvent(e);
        fIsSelectionLocked = false;
    }

    /**
     * Handle properly auto-edit properties, especially on Mac.  Ugly but appears
     * to be the only way to go.
     */
    protected boolean processKeyBinding(KeyStroke keystroke, KeyEvent event, int status, boolean pressed) {
        if(event != null) {
            int code = event.getKeyCode();

            // If a key binding is made for an "unknown" code it is almost certainly one of our
            // User-defined behaviors.  Examples of these are Copy Cell Visible Data and Paste.

            if((code == KeyEvent.VK_UNDEFINED || (PlatformInfo.isMacintosh() && code == 157 && event.getModifiers() == 4)) &&
               status == JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT && isFocusOwner() &&
               event.getID() == KeyEvent.KEY_PRESSED) {
                // This hack is used to get keybindings for stuff like Copy to work, but we have
                // to prevent JTable from grabbing control of editing.
                Boolean autoEditValue = (Boolean) getClientProperty("JTable.autoStartsEdit");
                // The saved value, which may be null, is put back after the binding runs. This
                // applies only to key presses handled at WHEN_ANCESTOR_OF_FOCUSED_COMPONENT while
                // this table owns focus. Other key events take the normal path below.
                putClientProperty("JTable.autoStartsEdit", Boolean.FALSE);
                boolean retval = super.processKeyBinding(keystroke, event, status, pressed);
                putClientProperty("JTable.autoStartsEdit", autoEditValue);
                return retval;
            }
        }
        return super.processKeyBinding(keystroke, event, status, pressed);
    }

    /**
     * Overridden in order to tweak what happens when we turn drag on.
     */
    public void setDragEnabled(boolean b) {
        super.setDragEnabled(b);
        if(b) {
            // Put the BasicTableUI mouse listeners back in front.
            if(fBasicUIMouseListener != null) {
                // super.setDragEnabled may reorder the mouse listeners, so the BasicTableUI
                // handlers recorded in addMouseListener are moved back to the front. These
                // handlers are the only reason those fields exist.
                removeMouseListener(fBasicUIMouseListener);
                MJUtilities.addFirstMouseListener(this, fBasicUIMouseListener);
            }
            if(fBasicUIMouseMotionListener != null) {
                removeMouseMotionListener(fBasicUIMouseMotionListener);
                MJUtilities.addFirstMouseMotionListener(this, fBasicUIMouseMotionListener);
            }
        }
    }

    /** The text that assistive technologies read for each cell, in place of the renderer's. */
    public void setAccessibleTextProvider(com.mathworks.mwswing.table.AccessibleTextProvider provider) {
        fAccessibleTextProvider = provider;
    }

    private com.mathworks.mwswing.table.AccessibleTextProvider fAccessibleTextProvider;

    private class ProvidedTextAccessibleTable extends AccessibleJTable {
        public Accessible getAccessibleAt(Point p) {
            return named(super.getAccessibleAt(p), rowAtPoint(p), columnAtPoint(p));
        }

        public Accessible getAccessibleChild(int index) {
            if (index < 0 || index >= getAccessibleChildrenCount()) {
                return super.getAccessibleChild(index);
            }
            return named(super.getAccessibleChild(index), getAccessibleRowAtIndex(index),
                         getAccessibleColumnAtIndex(index));
        }

        private Accessible named(Accessible cell, int row, int column) {
            if (cell != null && row >= 0 && column >= 0 && cell.getAccessibleContext() != null) {
                cell.getAccessibleContext().setAccessibleName(
                    fAccessibleTextProvider.getAccessibleText(row, column));
            }
            return cell;
        }
    }

    /**
     * For MJTables which need accessibility, provide an AccessibleJTable.  Otherwise,
     * provide an object which is slightly nicer than a failed exception.
     */
    public AccessibleContext getAccessibleContext() {
        // With a text provider, each cell's accessible name is the provider's text for it.
        if (fAccessibleTextProvider != null) {
            if (!(accessibleContext instanceof ProvidedTextAccessibleTable)) {
                accessibleContext = new ProvidedTextAccessibleTable();
            }
            return accessibleContext;
        }
        // Tables with more than 16 columns get one failure context shared by every MJTable. Its
        // accessible parent is reset on each call, so it always reflects the table that asked for
        // it most recently.
        if(getColumnCount() <= 16) {
            return super.getAccessibleContext();
        }

        if(sAccessFailureContext == null) {
            MJLabel failureParent = new MJLabel("Sorry, this is a table which is too large to be properly handled by screen readers.");
            sAccessFailureContext = failureParent.getAccessibleContext();
        }

        // Set the AccessibleParent to null or our parent to make it be as close to
        // what the real MJTable would have looked like.
        Container c = getParent();
        if(c instanceof Accessible) {
            sAccessFailureContext.setAccessibleParent((Accessible) c);
        } else {
            sAccessFailureContext.setAccessibleParent(null);
        }
        return sAccessFailureContext;
    }
    
    static Class booleanClass;
    
    /**
     * A missing class is turned into NoClassDefFoundError, which is unchecked, so callers need no
     * try block.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch(ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Swaps the selection colors between primary and secondary as the
     * appearance focus changes.  Shared by all tables.
     */
    static class TableAppearanceFocusListener implements AppearanceFocusListener {
        /** Called whenever the component has become inactive. */
        public void appearanceFocusLost(AppearanceFocusEvent event) {
            // Perform primary/secondary on the component.
            if (event.getComponent() instanceof MJTable) {
                MJTable lTable = (MJTable) event.getComponent();
                if (lTable.fSaveSelectionBackground != null) return;
                // The saved colors stay null while the secondary colors are being installed, and
                // are stored only afterwards.
                lTable.fSaveSelectionBackground = null;
                lTable.fSaveSelectionForeground = null;
                Color primary = lTable.getSelectionBackground();
                Color textPrimary = lTable.getSelectionForeground();
                lTable.setSelectionBackground(MJUtilities.getSecondarySelectionBackground(lTable));
                lTable.setSelectionForeground(MJUtilities.getSecondarySelectionForeground(lTable));
                lTable.fSaveSelectionBackground = primary;
                lTable.fSaveSelectionForeground = textPrimary;
                lTable.repaint();
            }
        }

        /** Called whenever the Component has become active. */
        public void appearanceFocusGained(AppearanceFocusEvent event) {
            // Restore primary.  If any are null this must be ignored.
            if (event.getComponent() instanceof MJTable) {
                MJTable lTable = (MJTable) event.getComponent();
                // Each color is restored only if one was saved, and it is cleared first. A focus
                // gain without a previous loss therefore only repaints.
                if (lTable.fSaveSelectionBackground != null) {
                    Color color = lTable.fSaveSelectionBackground;
                    lTable.fSaveSelectionBackground = null;
                    lTable.setSelectionBackground(color);
                }
                if (lTable.fSaveSelectionForeground != null) {
                    Color color = lTable.fSaveSelectionForeground;
                    lTable.fSaveSelectionForeground = null;
                    lTable.setSelectionForeground(color);
                }
                lTable.repaint();
            }
        }
    }

    /**
     * This class is here to enforce good threading behavior on our tables.
     * Almost all actions on tables should be done from the Swing thread.
     */
    private class ModelSafetyListener implements TableModelListener {
        public void tableChanged(TableModelEvent e) {
            // The event-thread check applies only while the table is showing. Tables that are off
            // screen may be changed from any thread.
            if(isShowing()) MJUtilities.assertIsEventThread();
        }
    }

    private class SelectionSafetyListener implements ListSelectionListener {
        public void valueChanged(ListSelectionEvent e) {
            if(isShowing()) MJUtilities.assertIsEventThread();
        }
    }

    private class ColumnSafetyListener implements TableColumnModelListener {
        public void columnAdded(TableColumnModelEvent e) {
            if(isShowing()) MJUtilities.assertIsEventThread();
        }
        public void columnRemoved(TableColumnModelEvent e) {
            if(isShowing()) MJUtilities.assertIsEventThread();
        }
        public void columnMoved(TableColumnModelEvent e) {
            if(isShowing()) MJUtilities.assertIsEventThread();
        }
        public void columnMarginChanged(ChangeEvent e) {
            if(isShowing()) MJUtilities.assertIsEventThread();
        }
        public void columnSelectionChanged(ListSelectionEvent e) {
            if(isShowing()) MJUtilities.assertIsEventThread();
        }            
    }

    /**
     * Cancels or hides this table's cell viewer whenever the table model changes.
     */
    private class ModelChangeListener implements TableModelListener {
        public void tableChanged(TableModelEvent e) {
            // Any model change hides or cancels this table's viewer, because the cell it shows may
            // no longer hold the same value.
            if (fIsCellViewerEnabled) {
                if(fCellViewer.isShowPending(MJTable.this)) {
                    fCellViewer.cancelShow();
                } else if(fCellViewer.isShowing(MJTable.this)) {
                    fCellViewer.hide();
                }
            }
        }
    }

    /**
     * Captures all local feedback needed to process mouse changes and take action.
     */
    private class LocalMouseListener extends MouseInputAdapter {
        Point fLastMousePoint;
        public LocalMouseListener() {
            super();
        }

        /**
         * Deals with mousePressed events in the table.  Special work needs to be done for the
         * right and middle mouse buttons to properly maintain selection state.
         */
        public void mousePressed(MouseEvent e) {
            // Cancel any CellViewer that is in the middle
            // of delay start.
            if(fIsCellViewerEnabled && fCellViewer.isShowPending()) {
                fCellViewer.cancelShow();
            }

            // A disabled table still cancels a pending viewer, but does not change the selection.
            if(isEnabled() == false) return;

            if((fRightSelectionEnabled && SwingUtilities.isRightMouseButton(e)) ||
               (fMiddleSelectionEnabled && SwingUtilities.isMiddleMouseButton(e))) {
                int row = rowAtPoint(e.getPoint());
                int col = columnAtPoint(e.getPoint());
                // Pressing on a cell that is already selected keeps the existing selection, so a
                // right or middle press does not break up a multi-cell selection.
                if ((row != -1) && (col != -1) && (!isCellSelected(row, col))) {
                    // Trigger the change selection.
                    changeSelection(row, col, e.isControlDown(), e.isShiftDown());
                }
            }
        }

        /**
         * Shows, moves or hides the cell viewer as the mouse moves over the cells.
         */
        public void mouseMoved(MouseEvent e) {
        	
            if (!fIsCellViewerEnabled)
            	return;
            
            // Quick equality check. 
            Point newPoint = e.getPoint();
            int newRow = rowAtPoint(newPoint);
            int newColumn = columnAtPoint(newPoint);

            // If we have moved outside the currently viewed cell.
            if (newRow != fViewerRow || newColumn != fViewerColumn) {
            	
            	// Cancel the pending CellViewer show if 
            	// there is one. 
                if(fCellViewer.isShowPending()) {
                    fCellViewer.cancelShow();
                }

            	// If we have exited, cancel a showing viewer.
            	if(newRow == -1 || newColumn == -1) {
                    if(fCellViewer.isShowing(MJTable.this)) {
                        fCellViewer.hide();
                    }
            	}

            	// New cell contains a display worthy component.
            	else if (shouldShowCellViewer(newRow, newColumn)) {
            		// Extract cell values needed for viewing. 
            		Component cellPainter = getCellPainter(newRow, newColumn);
            		Dimension cellPainterSize = cellPainter.getPreferredSize();
            		Rectangle cellRect = MJTable.this.getCellRect(newRow, newColumn, false);
            		Dimension cellViewerOffset = getCellViewerOffset(newRow, newColumn);
            		int cellPainterAlign = (cellPainter instanceof JLabel)
            		? ((JLabel) cellPainter).getHorizontalAlignment()
            		: JLabel.LEFT;

            		// Force the painter to be cell size.
            		if(constrainViewerToCellHeight()) {
            			// The viewer's height is forced to the cell's height, while the width
            			// stays the painter's preferred width.
            			cellPainterSize.height = cellRect.height;
            		}

            		// Track the mouse position which initiated this show.
            		fLastMousePoint = newPoint;

            		// Get the CellViewer ready to go.
                    fCellViewer.show(MJTable.this,
                                     cellPainterSize,
                                     cellRect,
                                     cellPainterAlign,
                                     cellViewerOffset,
                                     newPoint);
                }
            	
            	// Not moving to a new cell that needs the cell viewer,
            	// hide it. 
            	else {
                    if(fCellViewer.isShowing(MJTable.this)) {
                        fCellViewer.hide();
                    }
            	}
            	// The new cell is recorded even when it is -1, meaning outside every cell, so
            	// leaving and re-entering counts as a cell change.
            	fViewerRow = newRow;
            	fViewerColumn = newColumn;
            }
            
            // Moving inside the same cell.
            else {
            	// Track the mouse position
            	if (fLastMousePoint != null) {
            		fLastMousePoint.setLocation(newPoint.x, newPoint.y);
            	}
            }
        }

        /**
         * Overridden to hide the content viewer when it's gone.
         */
        public void mouseExited(MouseEvent e) {
            if (fIsCellViewerEnabled) {
            	// Hide a showing viewer. 
            	if(fCellViewer.isShowPending()) {
            		fCellViewer.cancelShow();
            	}
            	// While the viewer is showing, it handles the exit and the tracked cell is kept.
            	// Otherwise the state is reset.
            	if (fCellViewer.isShowing(MJTable.this)) {
            		fCellViewer.mouseExitedClient();
            	}
            	// Not currently showing the viewer, just teardown state.
            	else {
            		fViewerColumn = fViewerRow = -1;
            	}
            }
        }

        /**
         * Resets the viewer state unless the viewer was recently shown, and treats the
         * event as a move unless the left or right mouse button is down.
         */
        public void mouseEntered(MouseEvent e) {
            // If the viewer was not recently shown, initialize the state.
            if(fIsCellViewerEnabled && fCellViewer.wasRecentlyShown(MJTable.this) == false) {
                // If the viewer was shown recently, the tracked cell is kept, so coming back into
                // the same cell does not start a new show.
                fViewerRow = fViewerColumn = -1;
            }
            // if the mouse was pressed we'll just absorb this.
            if(SwingUtilities.isLeftMouseButton(e) || SwingUtilities.isRightMouseButton(e)) {
                return;
            }
            mouseMoved(e);
        }
    }

    /**
     * Paints a header cell in the empty area to the right of the column header.
     */
    private class FinalEmptyColumnHeader extends MJComponent {
        public FinalEmptyColumnHeader() {
            super();
            setOpaque(true);
        }

        public void paint(Graphics g) {
            // Link to the real table, then to the real header.  Paint that!
            TableCellRenderer rend = getTableHeader().getDefaultRenderer();
            // Render on no column: a negative index that renderers with a row sorter don't look up,
            // and that, unlike -1, matches no cleared sort column or rollover column.
            Component c = rend.getTableCellRendererComponent(MJTable.this, null, false, false, -1, Integer.MIN_VALUE);
            // Now paint it where it needs to go...
            Rectangle bounds = SwingUtilities.convertRectangle(getTableHeader(),
                                                               getTableHeader().getBounds(),
                                                               this);
            // The header's y and height are kept, while x and width come from this filler, so the
            // filler lines up with the real header row.
            bounds.x = 0;
            bounds.width = getWidth();
            SwingUtilities.paintComponent(g, c, this, bounds);
        }
    }

    static class MotifBooleanRenderer extends MJCheckBox implements TableCellRenderer {
        public MotifBooleanRenderer() {
            super();
            setHorizontalAlignment( JLabel.CENTER );
        }
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            Color fg, bg;
            if(isSelected){
                fg = table.getSelectionForeground();
                bg = table.getSelectionBackground();
            } else {
                fg = table.getForeground();
                bg = table.getBackground();
            }
            setForeground(fg);
            // A plain white background is replaced by the look and feel's "control" color. A null
            // value shows as unchecked. Any value that is not a Boolean throws ClassCastException.
            setBackground(bg.equals(Color.white) ? UIManager.getColor("control") : bg);
            boolean boolvalue = (value == null ) ? false : ((Boolean) value).booleanValue();
            setSelected(boolvalue);
            return this;
        }
    }
}
