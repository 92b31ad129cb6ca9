/*
 * Displays items of type T from a GroupingTableModel as a tree table of collapsible groups, and
 * keeps the model's shared GroupingTableConfiguration in step with the view in both directions.
 * User actions write into the configuration: header clicks, column drags and resizes, and group
 * expansion. Configuration property changes then rebuild the column model, row heights, grid lines
 * and expansion state. Model refreshes run through a wrapper that mutes selection events and
 * restores the selection by item afterwards. Column width changes are collected and saved after a
 * one-second quiet period. Renames go through a handler that reselects the renamed item once the
 * model reports an update.
 */
package com.mathworks.widgets.grouptable;

import com.jidesoft.grid.CellSpan;
import com.jidesoft.grid.Row;
import com.jidesoft.grid.SpanModel;
import com.jidesoft.grid.TreeTable;
import com.jidesoft.plaf.basic.BasicCellSpanTableUI;
import com.jidesoft.swing.MultilineLabel;
import com.mathworks.common.icons.FileTypeIcon;
import com.mathworks.matlab.api.explorer.Status;
import com.mathworks.mwswing.AppearanceFocusDispatcher;
import com.mathworks.mwswing.AppearanceFocusEvent;
import com.mathworks.mwswing.AppearanceFocusListener;
import com.mathworks.mwswing.ColorUtils;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJCheckBoxMenuItem;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.MouseUtils;
import com.mathworks.mwswing.table.PlatformDelegatingHeaderRenderer;
import com.mathworks.mwswing.table.SortedTable;
import com.mathworks.mwswing.table.SortedTableHeaderRenderer;
import com.mathworks.util.Converter;
import com.mathworks.util.IconUtils;
import com.mathworks.util.ParameterRunnable;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.ResolutionUtils;
import com.mathworks.util.ThreadUtils;
import com.mathworks.util.tree.TreeUtils;
import com.mathworks.widgets.ClosableToolTipData;
import com.mathworks.widgets.WorkMonitor;
import com.mathworks.mwswing.desk.DTClientBase;
import com.mathworks.widgets.grouptable.transfer.ReceiveHandler;
import com.mathworks.widgets.grouptable.transfer.SendHandler;
import com.mathworks.widgets.grouptable.transfer.TransferController;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.MouseDragGestureRecognizer;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.font.FontRenderContext;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Semaphore;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Answers SortedTable queries from the configuration's sort settings; the superclass sorting is
 * switched off in the constructor, and header clicks change the sort through the configuration
 * instead.
 */
public class GroupingTable<T> extends TreeTable implements SortedTable
{
    private final GroupingTableModel<T> fModel;
	private final List<GroupingTableSelectionListener<T>> fSelectionListeners;
	private final TransferController<T> fTransferController;
    private ColumnActions<T> fColumnActions;
    private final AffordanceManager<T> fAffordanceManager;
    /**
     * Graphics of a 1x1 off-screen image; setupRenderer paints renderer components into it so they
     * compute their state without touching the screen.
     */
    private final Graphics fRendererSetupGraphics;
    private final DragToSelectHandler fDragToSelectHandler;
    private String fMessageText;
    private EditOnClickHandler<T> fEditOnClickHandler;
    /**
     * One-shot callback: DefaultEditHandler.rename runs it with the edited item after the next
     * successful edit and then clears it.
     */
    private ParameterRunnable<T> fRunAfterNextEdit;
    /**
     * Editors cached per column class, created lazily by getDefaultEditor and closed when editing
     * ends in setEditingRow(-1).
     */
    private final Map<Class<?>, PairingEditorWrapper> fEditors;
    /**
     * Drag gesture recognizer captured when it registers as a mouse listener; left-button drag
     * events are handed straight to it.
     */
    private MouseDragGestureRecognizer fDragListener;
    /**
     * Initialized as soon as the super constructor returns, so it is ready for setUI in the
     * constructor; the width listener installs it again later.
     */
    private final GroupingTableUI fUi = new GroupingTableUI();
    /**
     * Volatile because setOverflowMessageCreator may replace it while the overflow listener reads
     * it.
     */
    private volatile MessageFactory fOverflowMessageCreator;
    /**
     * Divisor for the width of "M" in the current font; a font whose "M" is exactly this wide
     * gives a width-estimate scale factor of 1.0.
     */
    private static final double WIDTH_ESTIMATE_BASE = 8.475586;
    private Timer fSaveConfigTimer;
    private static final int SAVE_DELAY = 1000; //milliseconds
    /**
     * Pending column widths awaiting the save timer; a later width for the same column replaces
     * the earlier one, and clearConfigTimer empties it.
     */
    private Map<GroupingTableColumn<T>, Integer> fColumnChangedMap;

	public GroupingTable(final GroupingTableModel<T> model)
    {
		// The super constructor can call overridden methods such as setFont before any field below
		// is assigned.
		super(model);
		setUI(fUi);
		// The populator gets its table reference before any listener below can make it refresh.
		model.getPopulator().setTable(this);
        model.setRenameHandler(new DefaultEditHandler());
        fSelectionListeners = new LinkedList<>();
        // Must be assigned before the install and wiring calls below, since all of them read the
        // model or its configuration through it.
        fModel = model;
        fEditors = new HashMap<>();
        fColumnChangedMap = new HashMap<>();

        fDragToSelectHandler = new DragToSelectHandler(this);
        fDragToSelectHandler.addChangeListener(new ChangeListener()
        {
            public void stateChanged(final ChangeEvent e)
            {
                // While a drag-select is in progress every change is swallowed. When it ends the
                // flag drops and listeners get one notification carrying the final selection.
                fSelectionEventsSuppressed = fDragToSelectHandler.isSelecting();
                fireSelectionListenersIfEnabled();
            }
        });

        fColumnActions = new ColumnActions<T>(fModel);
        fAffordanceManager = new AffordanceManager<T>(this);

        // 1x1 ARGB image whose Graphics serves only as a paint target for renderer setup.
        BufferedImage image = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        fRendererSetupGraphics = image.getGraphics();

        setShowHorizontalLines(false);
        setGridColor(ColorUtils.convertToCurrentColorScheme(new Color(239, 239, 239), UIManager.getColor("control")));
        setShowTreeLines(false);
        setAutoscrolls(true);
        getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // Default overflow text from the resources; setOverflowMessageCreator can replace it.
        fOverflowMessageCreator = new MessageFactory()
        {
            public String create()
            {
                return GroupingTableResources.getString("table.tooLarge");
            }
        };
        // Sorting is driven by the configuration through header clicks, not by the superclass.
        setSortable(false);
        fTransferController = new TransferController<T>(this);

        // Tables require these configurations to stay up to date with their
        // contents and the model.
        forwardSelectionEventOnSelectionChange();
        installSelectionPreservingRefreshWrapper();
        updateConfigurationOnExpandOrCollapse();
        // Attaches width listeners to the columns that exist now; columns added later are picked
        // up by the column model listener registered there.
        updateConfigurationOnColumnSizeChange();
        updateConfigurationOnColumnMove();
        updateGroupExpansionStateOnConfigurationChange();

        // Tables must do these things to stay visually up to date with their
        // contents and the model.
        showGroupHeaderMenuOnGroupRightClick();
        showTableHeaderMenuOnTableHeaderRightClick();
        setOrReverseSortOnTableHeaderClick();
        stopOrCancelEditingOnClickOut();
        stopOrCancelEditingOnGroupModeChange();
        repaintHeaderOnSortModeChange();
        fixDisplayOnVerticalAttributeChange();
        fixDisplayOnExpandOrCollapse();
        notifyWhenTooManyFiles();
        setupColumnModelWhenAddedToClient();
        showVerticalAttributesAsColumnsWhenWide();
        setupColumnModelOnVisibleColumnChange();
        // Both run once here to set the initial row heights and grid lines; the listeners above
        // only react to later changes.
        adjustRowHeight();
        adjustGridSetting();

        // The dispatcher reports focus changes to TableAppearanceFocusListener, which swaps the
        // selection colors.
        AppearanceFocusDispatcher dispatcher = new AppearanceFocusDispatcher();
        dispatcher.addAppearanceFocusListener(new TableAppearanceFocusListener());
        addFocusListener(dispatcher);
        // Computed here because a setFont call during the super constructor skipped it while
        // fModel was null.
        updateWidthEstimateScaleFactor();        

        installCheckBoxHandler();

        ToolTipSupport.install(this);
        
        // Scales the expand and collapse icons only when user-specified DPI scaling is on.
        if (ResolutionUtils.performingUserSpecifiedScaling()) {
            setCollapsedIcon(IconUtils.scaleForDPI(getCollapsedIcon()));
            setExpandedIcon(IconUtils.scaleForDPI(getExpandedIcon()));
        }

        //Turns off drawing of the vertical tree lines (tree toggle line connectors).
        this.putClientProperty("TreeTable.paintTreeLineOnTreeTable", false);

        //Turn off cell editor manager so that in-cell editors are never activated in response to KeyPress events being fired.
        setCellEditorManagerEnabled(false);        
    }

    /**
     * Replaces the column actions after disposing the old ones, so header menus built later
     * reflect the model's current columns.
     */
    public void updateColumnActions()
    {
        fColumnActions.dispose();
        fColumnActions = new ColumnActions<T>(fModel);
    }

	/**
	 * Teardown runs on the event dispatch thread. The save timer is cleared first so no pending
	 * width save writes into the model being disposed, and the GroupingTableUI is swapped for a
	 * plain cell-span UI.
	 */
	public void dispose()
	{
        MJUtilities.runOnEventDispatchThread(new Runnable(){
            public void run() {
                clearConfigTimer();
                getGroupingModel().dispose();
                ToolTipSupport.uninstall(GroupingTable.this);
                setUI(new BasicCellSpanTableUI());
                fDragToSelectHandler.dispose();
                if(fEditOnClickHandler != null)
                {
                    fEditOnClickHandler.destroy();
                }
            }
        });
	}
	
	/**
	 * Discards any pending widths without saving them and stops the timer. The timer's own action
	 * calls this after saving, and reset and dispose call it to drop unsaved changes.
	 */
	public void clearConfigTimer(){
        if (fSaveConfigTimer != null){
            fColumnChangedMap.clear();
            fSaveConfigTimer.stop();
            fSaveConfigTimer = null;
        }
	}
	
    @Override
    public void setFont(final Font font)
    {
        super.setFont(font);
        updateWidthEstimateScaleFactor();
    }

    /**
     * Scale factor = width of "M" in the current font / WIDTH_ESTIMATE_BASE. An "M" twice as wide
     * as the base gives 2.0, which doubles every scaled column width estimate used by
     * showVerticalAttributesAsColumnsIfWide.
     */
    public void updateWidthEstimateScaleFactor()
    {
        Font font = getFont();
        // setFont may run from the super constructor while fModel is still null; this guard skips
        // the update then.
        if (fModel != null && font != null) {
            // A render context with an identity transform, no antialiasing and fractional metrics,
            // so the measure does not depend on any screen Graphics.
            getConfiguration().setWidthEstimateScaleFactor(
                    font.getStringBounds("M",
                                         new FontRenderContext(null, false, true)).getWidth()
                            / WIDTH_ESTIMATE_BASE);
        }
    }

    public WorkMonitor getWorkMonitor()
    {
        return fModel.getWorkMonitor();
    }

    /**
	 * Sets the factory for the message shown when the table content overflows.
	 */
    public void setOverflowMessageCreator(final MessageFactory overflowMessageCreator)
    {
		fOverflowMessageCreator = overflowMessageCreator;
	}

    /**
     * Sets the text to display on a blank table. This text must be set to null if the table
     * needs to show content.
     */
    public void setMessageText(final String text)
    {
        MJUtilities.runOnEventDispatchThread(new Runnable()
        {
            public void run()
            {
                fMessageText = text;
                revalidate();
                repaint();
            }
        });
    }

    @Override
    public void paintComponent(final Graphics g)
    {
        // Message mode fills the background and paints a transparent multiline label into the top
        // of the table. The label is as wide as the table, so the horizontal offset is width/2 -
        // width/2 = 0 (for width 300: 150 - 150). The only shift is 8 pixels down, and it is
        // undone afterwards so the Graphics is returned unchanged.
        if(fMessageText != null)
        {
            g.setColor(getBackground());
            g.fillRect(0, 0, getWidth(), getHeight());
            final MultilineLabel label = new MultilineLabel();
            label.setText(fMessageText);
            label.setSize(getWidth(), getHeight());
            g.translate(getWidth() / 2 - label.getWidth() / 2, 8);
            label.setLocation(0, 0);
            label.setForeground(getForeground());
            label.setOpaque(false);
            label.paint(g);
            g.translate(-(getWidth() / 2 - label.getWidth() / 2), -8);
        }
        else
        {
            super.paintComponent(g);
            // Painted after the rows so the drag-select rectangle lies on top of them.
            fDragToSelectHandler.paintSelection(g);
        }
    }

    public DragToSelectHandler getDragToSelectHandler()
    {
        return fDragToSelectHandler;
    }

    /**
     * Starts a monitor task only when a monitor exists and the status has a label. The task is
     * finished when the status completes or is cancelled, so heavy and light work both end up
     * closed.
     */
    public void addToWorkMonitor(final Status status)
    {
        final WorkMonitor workMonitor = getWorkMonitor();
        if (workMonitor != null && status.getLabel() != null)
        {
            final WorkMonitor.Task task = workMonitor.startTask(status.getLabel(), status.isHeavy());

            status.addCompletionOrCancellationRunnable(new Runnable()
            {
                public void run()
                {
                    task.finished();
                }
            });
        }
    }

    /**
     * Order matters: pending widths are dropped, then the model is reset and refreshed through the
     * selection-preserving wrapper. The stored configuration is reloaded before the columns are
     * rebuilt from it, with widths not held constant.
     */
    public void reset()
    {
        clearConfigTimer();
        getGroupingModel().reset();
        getGroupingModel().refresh();
        getGroupingModel().getConfiguration().loadSerializer();
        setupColumnModel(false);
    }

	/**
	 * Communicates that the table is now on a client.
     */
    public void setAddedToClient()
    {
        fAddedToClient = true;
    }

    private void stopOrCancelEditingOnClickOut()
    {
        addMouseListener(new MouseAdapter()
        {
            @Override
            public void mousePressed(final MouseEvent e)
            {
                // A press inside the cell being edited is left to the editor. A press on any other
                // cell commits or cancels the edit and selects the pressed row.
                if (GroupingTable.this.isEditing())
                {
                    final int rowIndex = rowAtPoint(new Point(e.getX(), e.getY()));
                    final int colIndex = columnAtPoint(new Point(e.getX(), e.getY()));
                    final int row = getEditingRow();
                    final int col = getEditingColumn();

                    if (row != rowIndex || col != colIndex)
                    {
                        stopOrCancelEditing();
                        getSelectionModel().setSelectionInterval(rowIndex, rowIndex);
                    }
                }
            }
        });
    }

    private void stopOrCancelEditingOnGroupModeChange()
    {
        fModel.getConfiguration().addGroupingWillChangeListener(new ChangeListener()
        {

            public void stateChanged(final ChangeEvent e)
            {
                // Ends editing before the grouping changes, because regrouping moves rows out from
                // under the editor.
                stopOrCancelEditing();
            }
        });
    }

    private void notifyWhenTooManyFiles()
    {
        fModel.addOverflowListener(new ChangeListener(){
            public void stateChanged(final ChangeEvent e) {
                // The model's overflow state decides the table content: the factory's message
                // while overflowing, and normal rows (null text) otherwise.
                if(fModel.inOverflowState())
                {
                    setMessageText(fOverflowMessageCreator.create());
                }
                else
                {
                    setMessageText(null);
                }
            }

        });
    }

    private void updateGroupExpansionStateOnConfigurationChange()
    {
        // Brings the tree's expansion state in line with the configuration's "expanded-groups"
        // property.
        fModel.getConfiguration().addPropertyChangeListener("expanded-groups", new PropertyChangeListener(){

            public void propertyChange(final PropertyChangeEvent e) {
                MJUtilities.runOnEventDispatchThread(new Runnable(){
                    public void run() {
                        // Each expandRow changes row indices and the group-row map, so iteration
                        // starts over. Groups already matched now agree with the configuration and
                        // are skipped on later passes, so the loop ends once every group agrees.
                        for(Iterator<Map.Entry<Integer, Group<T>>> iterator =
                                getGroupingModel().getGroupRows().entrySet().iterator(); iterator.hasNext();){
                            Map.Entry<Integer, Group<T>> entry = iterator.next();
                            GroupingTableRow<T> rowObject = getRowAt(entry.getKey());
                            boolean supposedToBeExpanded = getConfiguration().isGroupExpanded(entry.getValue());
                            if (rowObject != null && supposedToBeExpanded != rowObject.isExpanded())
                            {
                                // This fires the tree expansion listener, which writes the same
                                // state back to the configuration.
                                expandRow(entry.getKey(), supposedToBeExpanded);
                                // Work around a flaw with concurrent iteration.
                                iterator = getGroupingModel().getGroupRows().entrySet().iterator();
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Stops or cancels editing depending on the result of the cell editor.
     */
    public void stopOrCancelEditing()
    {
        // Tries to commit first and falls back to cancelling only when the editor refuses the
        // current value.
        if (isEditing() && !getCellEditor().stopCellEditing())
        {
            getCellEditor().cancelCellEditing();
        }
    }

    private void repaintHeaderOnSortModeChange()
    {
        fModel.getConfiguration().addPropertyChangeListener(new PropertyChangeListener(){

            public void propertyChange(final PropertyChangeEvent e)
            {
                // Only the two sort properties change the header's sort indicator, so other
                // configuration changes do not repaint the header.
                if (e.getPropertyName().equals("sort-column")
                    || e.getPropertyName().equals("sort-descending"))
                {
                    getTableHeader().revalidate();
                    getTableHeader().repaint();
                }
            }
        });
    }

    /** 
     * Fixes the display of the table when the vertical attributes ({@link GroupingTableConfiguration#getVisibleVerticalAttributes()}) change in 
     * one of two ways:
     *  <ol>
     *   <li> The visible vertical attributes change.
     *   <li> The number of vertical attribute lines to display changes.
     */
    private void fixDisplayOnVerticalAttributeChange(){
        // One shared update for both triggers: row heights depend on how many vertical attribute
        // lines are shown.
        final Runnable updateDisplay = new Runnable()
        {
            public void run()
            {
                GroupingTable.this.adjustRowHeight();
                GroupingTable.this.revalidate();
                GroupingTable.this.repaint();
            }
        };

        getConfiguration().addPropertyChangeListener("visible-vertical-attributes", new PropertyChangeListener( ) {
            public void propertyChange(final PropertyChangeEvent e) {
                updateDisplay.run();
            }
        });

        getConfiguration().addVerticalAttributeDisplayChangeListener(new ChangeListener(){
            public void stateChanged(final ChangeEvent e) {
                updateDisplay.run();
               
            }
        });
    }

    private void fixDisplayOnExpandOrCollapse()
    {
        addTreeExpansionListener(new TreeExpansionListener()
        {
            // Expanding adds rows whose heights must be set. Collapsing only hides rows, so it
            // needs no update here.
            public void treeExpanded(final TreeExpansionEvent event)
            {
                adjustRowHeight();
            }
            public void treeCollapsed(final TreeExpansionEvent event)
            {
            }
        });
    }

    private void showGroupHeaderMenuOnGroupRightClick()
    {
        addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(final MouseEvent e)
            {
                // Any single click that is not a left click opens the menu, as long as it falls on
                // a group row.
                if (!MouseUtils.isDoubleClickEvent(e) && !SwingUtilities.isLeftMouseButton(e))
                {
                    final Map<Integer, Group<T>> groupRows = fModel.getGroupRows();
                    final Iterator i = groupRows.entrySet().iterator();

                    while (i.hasNext())
                    {
                        final Map.Entry<Integer, Group<T>> entry = (Map.Entry<Integer, Group<T>>) i.next();
                        Rectangle header = getCellRect(entry.getKey(), 0, true);
                        // The rectangle of column 0 is widened to the full table width, so a click
                        // anywhere across a group row counts as a hit.
                        header = new Rectangle((int)header.getX(), (int)header.getY(), getWidth(), (int)header.getHeight());

                        if (header.contains(e.getPoint()))
                        {
                            showGroupHeaderMenu(e.getPoint());
                            return;
                        }
                    }
                }
            }
        });
    }

    private void showTableHeaderMenuOnTableHeaderRightClick()
    {
        getTableHeader().addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseReleased(final MouseEvent e)
            {
                // Re-enables column dragging that showTableHeaderMenu turned off when the menu
                // opened.
                getTableHeader().setReorderingAllowed(true);
            }

            @Override
            public void mousePressed(final MouseEvent e)
            {
                // getColumnIndexAtX gives -1 past the last column, and the conversion keeps -1, so
                // presses on empty header space are ignored.
                final int columnIndex = convertColumnIndexToModel(
                    getColumnModel().getColumnIndexAtX(e.getX()));
                if (columnIndex != -1
                    && MJUtilities.isRightMouseButton(e))
                {
                    showTableHeaderMenu(e.getComponent(), e.getPoint());
                }
            }
        });
    }

    private void setOrReverseSortOnTableHeaderClick()
    {
        getTableHeader().addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(final MouseEvent e)
            {
                final int column = convertColumnIndexToModel(
                    getColumnModel().getColumnIndexAtX(e.getX()));
                if (column != -1
                    && SwingUtilities.isLeftMouseButton(e)
                    && !MJUtilities.isRightMouseButton(e))
                {
                    // The model index equals the column's position in the configuration's visible
                    // list, because setupColumnModel builds each TableColumn with that index.
                    // Clicking the current sort column reverses the direction; clicking any other
                    // column sorts by it.
                    getConfiguration().setSortColumnOrToggleDirection(
                        getConfiguration().getVisibleColumn(column));
                }
            }
        });
    }

    private void forwardSelectionEventOnSelectionChange()
    {
        getSelectionModel().addListSelectionListener(new ListSelectionListener(){

            public void valueChanged(final ListSelectionEvent e)
            {
                // Adjusting events are skipped, so restoreSelection's batch of changes, wrapped in
                // setValueIsAdjusting(true/false), reaches listeners as one event.
                if (!e.getValueIsAdjusting())
                {
                    fireSelectionListenersIfEnabled();
                }
            }
        });
    }

    private void fireSelectionListenersIfEnabled()
    {
        if (!fSelectionEventsSuppressed)
        {
            final List<T> selected = getSelectedItems();
            // Listeners are called on a copy, so a listener may add or remove listeners during
            // dispatch.
            final List<GroupingTableSelectionListener<T>> copy =
                new Vector<GroupingTableSelectionListener<T>>(fSelectionListeners);
            for (final GroupingTableSelectionListener<T> listener : copy)
            {
                listener.valueChanged(selected);
            }
        }
    }

    private void installSelectionPreservingRefreshWrapper()
    {
        getGroupingModel().setRefreshWrapper(new ParameterRunnable<Runnable>()
        {
            // Captures the selection three ways before refreshing: row indices, items, and the
            // anchor and lead items. Selection events stay muted during the refresh so listeners
            // never see the transient empty selection. Events are re-enabled before the selection
            // is restored, so the restored selection is what reaches listeners.
            public void run(final Runnable refresh)
            {
                fSelectionEventsSuppressed = true;
                final int[] lastSelectedRows = getSelectedRows();
                final int anchorIndex = getSelectionModel().getAnchorSelectionIndex();
                final int leadIndex = getSelectionModel().getLeadSelectionIndex();
                final T anchorItem = anchorIndex == -1 ? null : get(anchorIndex);
                final T leadItem = leadIndex == -1 ? null : get(leadIndex);
                final List<T> lastSelectedItems = getSelectedItems();
                refresh.run();
                adjustRowHeight();
                fSelectionEventsSuppressed = false;
                // With no rows left, an active editor has nothing to edit, so it is cancelled
                // rather than committed.
                if(getRowCount() == 0 && isEditing())
                {
                    getCellEditor().cancelCellEditing();
                }
                restoreSelection(anchorItem, leadItem, lastSelectedRows, lastSelectedItems);

            }
        });
    }

    private void setupColumnModelOnVisibleColumnChange(){
        fModel.getConfiguration().addPropertyChangeListener(new PropertyChangeListener(){

            public void propertyChange(final PropertyChangeEvent e){
                // Both properties change which columns exist or their order. The column model is
                // rebuilt only once the table is on a client, while grid lines are always
                // recomputed.
                if (e.getPropertyName().equals("visible-columns") || e.getPropertyName().equals("column-positions"))
                {
                    
                    if(fAddedToClient){
                        setupColumnModel(true);
                    }
                    adjustGridSetting();
                }
            }
        });
    }

    private void setupColumnModelWhenAddedToClient()
    {
        addComponentListener(new ComponentAdapter()
        {
            @Override
            public void componentResized(final ComponentEvent e)
            {
                // Fires on resize until the table sits inside a desktop client. The flag is set
                // first because setupColumnModel only restores and saves widths when it is true.
                // The listener then removes itself, so this setup happens once.
                final DTClientBase client =
                    TreeUtils.findAncestorComponent(GroupingTable.this, DTClientBase.class);
                if (client != null)
                {
                    //Set the added flag to true before re-creating the column model.
                    fAddedToClient = true;

                    setupColumnModel(true);

                    removeComponentListener(this);
                }
            }
        });
    }

    private void showVerticalAttributesAsColumnsIfWide(boolean keepWidthConstant)
    {
        // Sums the scaled width estimates of the visible columns, plus the first visible vertical
        // attribute that may be shown as a column. Only one attribute is considered per call.
        int totalWidthEstimate = 0;
        GroupingTableConfiguration<T> configuration = getConfiguration();

        for (final GroupingTableColumn<T> column : configuration.getVisibleColumns())
        {
            totalWidthEstimate += configuration.getScaledWidthEstimate(column);
        }

        VerticalAttribute<T> attributeToConvert = null;
        for (final VerticalAttribute<T> attribute : getConfiguration()
            .getVisibleVerticalAttributes())
        {
            if (attribute.shouldShowInColumnWhenWide())
            {
                attributeToConvert = attribute;
                totalWidthEstimate += configuration.getScaledWidthEstimate(attribute);
                break;
            }
        }

        // Example: columns estimated at 200 + 150 plus an attribute at 120 give 470. At width 450
        // the first visible column that came from a vertical attribute is turned back into an
        // attribute. At width 600 the attribute becomes a column. With no candidate attribute and
        // enough width, nothing changes.
        if (getWidth() <= totalWidthEstimate)
        {
            for (final GroupingTableColumn<T> column : getConfiguration().getVisibleColumns())
            {
                if (getConfiguration().isVerticalAttributeColumn(column))
                {
                    getConfiguration().convertToVerticalAttribute(column);
                    break;
                }
            }
        }
        else if (attributeToConvert != null)
        {
            getConfiguration().convertToColumn(attributeToConvert, keepWidthConstant);
        }
    }

    private void showVerticalAttributesAsColumnsWhenWide()
    {
        // Posted to the end of the event queue so width and configuration changes settle first. It
        // acts only once the table is on a client, so the call at construction has an effect only
        // if the flag is set by the time the posted task runs.
        final Runnable toggler = new Runnable()
        {
            public void run()
            {

                SwingUtilities.invokeLater(new Runnable(){
                    public void run() {
                        if(fAddedToClient){
                            showVerticalAttributesAsColumnsIfWide(true);
                        }
                    }
                });

            }
        };
        addComponentListener(new ComponentAdapter()
        {
            @Override
            public void componentResized(final ComponentEvent e)
            {
                toggler.run();
            }
        });
        getConfiguration().addPropertyChangeListener("visible-vertical-attributes",
            new PropertyChangeListener()
            {
                public void propertyChange(final PropertyChangeEvent evt)
                {
                    toggler.run();
                }
            });
        getConfiguration().addPropertyChangeListener("visible-columns", new PropertyChangeListener(){
            public void propertyChange(final PropertyChangeEvent evt)
            {
                toggler.run();
            }
        });

        toggler.run();
    }

    private void restoreSelection(final T anchorItem,
                                  final T leadItem,
                                  final int[] rows,
                                  final List<T> items)
    {
        MJUtilities.runOnEventDispatchThread(new Runnable()
        {
            public void run()
            {
                // Restores the selection as one adjusting batch. Items are found again by
                // rowIndexOf. If none remain, the first old row index that is still in range and
                // holds an item is selected. Failing that, the last row holding an item is
                // selected, but only if something was selected before. Group header rows hold no
                // item and are never chosen.
                getSelectionModel().setValueIsAdjusting(true);
                clearSelection();
                boolean foundSomething = false;
                if (items != null)
                {
                    for (final T next : items)
                    {
                        final int index = getGroupingModel().rowIndexOf(next);
                        if (index >= 0)
                        {
                            getSelectionModel().addSelectionInterval(index, index);
                            foundSomething = true;
                        }
                    }
                }
                if (!foundSomething && rows != null)
                {
                    for (final int i : rows)
                    {
                        if (i >= 0 && i < getRowCount() && get(i) != null)
                        {
                            getSelectionModel().setSelectionInterval(i, i);
                            foundSomething = true;
                            break;
                        }
                    }
                }
                // Example: rows 3 and 4 were selected, both items vanished and only 3 rows remain.
                // Neither old index is in range, so row 2 is selected if it holds an item.
                if (!foundSomething && rows != null && rows.length > 0)
                {
                    int i = getRowCount() - 1;
                    while (i >= 0 && get(i) == null)
                    {
                        i--;
                    }
                    if (i >= 0)
                    {
                        getSelectionModel().setSelectionInterval(i, i);
                    }
                }
                if (anchorItem != null)
                {
                    final int i = getGroupingModel().rowIndexOf(anchorItem);
                    if (i != -1)
                    {
                        getSelectionModel().setAnchorSelectionIndex(i);
                    }
                }
                if (leadItem != null)
                {
                    final int i = getGroupingModel().rowIndexOf(leadItem);
                    if (i != -1)
                    {
                        // moveLeadSelectionIndex moves the lead without changing which rows are
                        // selected, whereas setLeadSelectionIndex may extend or shrink the
                        // selection.
                        if (getSelectionModel() instanceof DefaultListSelectionModel)
                        {
                            ((DefaultListSelectionModel)getSelectionModel()).moveLeadSelectionIndex(i);
                        }
                        else
                        {
                            getSelectionModel().setLeadSelectionIndex(i);
                        }
                    }
                }
                getSelectionModel().setValueIsAdjusting(false);
            }
        });
    }

    private void updateConfigurationOnExpandOrCollapse()
    {
        addTreeExpansionListener(new TreeExpansionListener()
        {
            private void updateConfiguration(final TreeExpansionEvent event, final boolean expanded)
            {
                // Only group rows carry a group; expanding or collapsing other rows is not
                // recorded in the configuration.
                final Object lastPathComponent = event.getPath().getLastPathComponent();
                final GroupingTableRow<T> row = castToGroupingTableRow(lastPathComponent);
                if (row.getGroup() != null)
                {
                    getConfiguration().setExpanded(row.getGroup(), expanded);
                }
            }

            public void treeExpanded(final TreeExpansionEvent event)
            {
                updateConfiguration(event, true);
            }

            public void treeCollapsed(final TreeExpansionEvent event)
            {
                updateConfiguration(event, false);
            }
        });
    }

    private GroupingTableRow<T> castToGroupingTableRow(final Object object)
    {
        // Unchecked cast; every row in this table's model is a GroupingTableRow.
        return (GroupingTableRow<T>) object;
    }

    private void updateConfigurationOnColumnSizeChange(){
         
        // For each "width" change, the new width is copied into the preferred width so later
        // layouts keep it. For a known column, once on a client, the width is queued and a
        // one-second Swing timer is started or restarted. Example: a drag producing widths 100
        // through 140 within half a second leaves 140 queued, saved one second after the last
        // change.
        final PropertyChangeListener sizingPropertyListener = new PropertyChangeListener(){

            public void propertyChange(final PropertyChangeEvent evt){

                //If the width property is changing, we want to do a check to see if it is an actual user-changed width event.
                //If it is, add the data stored in this event to the change map.
                
                if (evt.getPropertyName().equals("width")){
                    
                    final TableColumn column = (TableColumn)evt.getSource();
                    column.setPreferredWidth((Integer)evt.getNewValue());
                    
                    final Object identifier = column.getIdentifier();
                    if (identifier != null && evt.getOldValue() != null && evt.getNewValue() != null){
                        
                        final GroupingTableColumn<T> c = getConfiguration().getColumnByKey(identifier.toString());
                        if (c != null && fAddedToClient){
                            
                            //Ensure that our ui is set one last time.
                            setUI(fUi);
                            
                            fColumnChangedMap.put(c, (Integer)evt.getNewValue());
                            
                            //Create the timer, or restart it if it already exists
                            if (fSaveConfigTimer == null){
                                fSaveConfigTimer = new Timer(SAVE_DELAY, new ActionListener() {
                                    public void actionPerformed(ActionEvent e) {
                                        
                                        //Save every recorded column size to the configuration.
                                        for(Map.Entry<GroupingTableColumn<T>, Integer> entry : fColumnChangedMap.entrySet() ){
                                            // Widths are saved only for columns the configuration
                                            // does not hold fixed; the timer is then stopped and
                                            // the queue emptied.
                                            getConfiguration().setColumnSizeIfNotFixed(entry.getKey(), entry.getValue());
                                        }
                                        
                                        clearConfigTimer();
                                    }
                                });
                                fSaveConfigTimer.start();
                            } else {
                                
                                //There is a timer currently.  Restart it.
                                fSaveConfigTimer.restart();
                                
                            }
                        }
                    }
                }
            }
            
        };
        
        
        // Mirrors the column model's order, so columnRemoved can still find the removed
        // TableColumn by its former index and detach the listener; the model no longer holds it at
        // that point.
        final List<TableColumn> list = new ArrayList<TableColumn>();
        for (int i = 0; i < getColumnModel().getColumnCount(); i++)
        {
            list.add(getColumnModel().getColumn(i));
            getColumnModel().getColumn(i).addPropertyChangeListener(sizingPropertyListener);
        }

        getColumnModel().addColumnModelListener(new TableColumnModelListener(){
            
            // Set while a disallowed move is being undone, so the undo's own columnMoved event is
            // not treated as a user move.
            private boolean iSuppressReaction;
            
            public void columnAdded(final TableColumnModelEvent e)
            {
                list.add(e.getToIndex(), getColumnModel().getColumn(e.getToIndex()));
                getColumnModel().getColumn(e.getToIndex()).addPropertyChangeListener(
                    sizingPropertyListener);
            }

            public void columnRemoved(final TableColumnModelEvent e)
            {
                final TableColumn column = list.get(e.getFromIndex());
                list.remove(e.getFromIndex());
                column.removePropertyChangeListener(sizingPropertyListener);
            }

            public void columnMoved(final TableColumnModelEvent e)
            {
                if (!iSuppressReaction)
                {
                    // A move into or out of the leading fixed-position columns is reverted and the
                    // header drag is dropped. Example: with one fixed column, moves from 0 to 2 or
                    // from 2 to 0 are undone. Other moves just keep the mirror list in order.
                    final int fixedPositionCount = getConfiguration().getFixedPositionColumnCount();
                    if (e.getFromIndex() < fixedPositionCount || e.getToIndex() < fixedPositionCount)
                    {
                        getTableHeader().setDraggedColumn(null);
                        iSuppressReaction = true;
                        // Undo this...
                        getColumnModel().moveColumn(e.getToIndex(), e.getFromIndex());
                        iSuppressReaction = false;
                    }
                    else
                    {
                        Collections.swap(list, e.getFromIndex(), e.getToIndex());
                    }
                }
            }

            public void columnMarginChanged(final ChangeEvent e)
            {
            }

            public void columnSelectionChanged(final ListSelectionEvent e)
            {
            }
        });
    }
    
    private void updateConfigurationOnColumnMove()
    {
        getColumnModel().addColumnModelListener(new TableColumnModelListener()
        {
            public void columnAdded(final TableColumnModelEvent e)
            {
            }

            public void columnRemoved(final TableColumnModelEvent e)
            {
            }

            public void columnMarginChanged(final ChangeEvent e)
            {
            }

            public void columnSelectionChanged(final ListSelectionEvent e)
            {
            }

            public void columnMoved(final TableColumnModelEvent e)
            {
                // Same-index events are ignored because they carry no change of order.
                if(e.getFromIndex()==e.getToIndex())
                {
                    return;
                }
                
                // Deferred so the column model has settled, including any undo of a fixed-column
                // move. The moved column is then read at its new index and its new neighbours in
                // the current layout are passed to the configuration.
                SwingUtilities.invokeLater(new Runnable(){
                    public void run()
                    {
                        final GroupingTableColumn<T> column =
                                getConfiguration().getColumnByKey((String)getColumnModel().getColumn(
                                                                         e.getToIndex()).
                                                                         getIdentifier());
                        final GroupingTableLayout<T> layout = getCurrentColumnLayout();
                        final GroupingTableColumn<T> prior = layout.getPriorColumn(column);
                        final GroupingTableColumn<T> next = layout.getNextColumn(column);
                        getConfiguration().moveColumn(column, prior, next);
                    }
                });
            }
        });

    }

    AffordanceManager<T> getAffordanceManager()
    {
        return fAffordanceManager;
    }

    void adjustGridSetting()
    {
        final List<GroupingTableColumn<T>> columns = getConfiguration().getVisibleColumns();
        // Vertical lines show only with no vertical attributes, outside high-contrast mode, and
        // with more than two columns, or exactly two that are not a pair. Example: two visible
        // columns where the second is column 0's pair give no lines. Horizontal lines are always
        // kept off.
        final boolean newShowVerticalLinesValue =
            getConfiguration().getVisibleVerticalAttributeCount() == 0
                && !MJUtilities.isHighContrast()
                && (columns.size() > 2 || (columns.size() == 2
                                           && getConfiguration().getPairedColumn(0) != columns.get(1)));
        final boolean changed = getShowHorizontalLines() || (getShowVerticalLines() != newShowVerticalLinesValue);
        // Revalidates and repaints only when a setting actually differs, because this runs after
        // every row height change.
        if (changed)
        {
            setShowHorizontalLines(false);
            setShowVerticalLines(newShowVerticalLinesValue);
            revalidate();
            repaint();
        }
    }

    void adjustRowHeight(final GroupingTableRow<T> row)
    {
        // Rows not in the model (index -1) are ignored.
        final int rowIndex = fModel.getRowIndex(row);
        if (rowIndex >= 0)
        {
            // Height = max(minimum row height, line height × lines). Example: line height 17,
            // minimum 17, and 3 lines give 51.
            setRowHeight(rowIndex,
                         Math.max(getMinimumRowHeight(), getLineHeight() * getLineCountInRow(row)));
            adjustGridSetting();
        }
    }

    public void adjustRowHeight()
    {
        final int lineHeight = getLineHeight();
        final int minimumRowHeight = getMinimumRowHeight();
        final int count = getRowCount();
        final int singleLineRowHeight = Math.max(minimumRowHeight, lineHeight);
        // With no vertical attributes every row has one line, so a single uniform height is set.
        // Otherwise each row is sized and only rows whose height differs are changed.
        if(getConfiguration().getVisibleVerticalAttributeCount() == 0)
        {
            setRowHeight(singleLineRowHeight);
        }
        else
        {
            for(int row = 0; row < count; row++)
            {
                final int expectedHeight = Math.max(minimumRowHeight, lineHeight * getLineCountInRow(row));
                if(getRowHeight(row) != expectedHeight)
                {
                    setRowHeight(row, expectedHeight);
                }
            }
        }
        adjustGridSetting();
    }

    int getLineCountInRow(final int row)
    {
        return getLineCountInRow(getRowAt(row));
    }

    int getLineCountInRow(final GroupingTableRow<T> row)
    {
        // One line for the item plus one per vertical attribute that is both loaded and visible.
        // Example: 1 loaded with 2 visible gives 2 lines; 3 loaded with 2 visible gives 3.
        return 1 + Math.min(row.getLoadedVerticalAttributeCount(),
            getConfiguration().getVisibleVerticalAttributeCount());
    }

    public int getLineHeight()
    {
        // Font height plus one pixel of spacing.
        return getFontMetrics(getFont()).getHeight() + 1;
    }

    int getMinimumRowHeight()
    {
        // The larger of one text line and the file-type icon height, both plus one pixel, so icons
        // never get clipped.
        int minimumLineHeight = FileTypeIcon.M.getIcon().getIconHeight() + 1;
        return Math.max(getFontMetrics(getFont()).getHeight() + 1, minimumLineHeight);
    }

    public GroupingTableLayout<T> getCurrentColumnLayout()
    {
        // Snapshot of the columns in current view order with their actual widths, looked up by
        // each TableColumn's key identifier.
        final GroupingTableLayout<T> result = new GroupingTableLayout<T>();
        for (int i = 0; i < getColumnModel().getColumnCount(); i++)
        {
            result.addColumn(
                getConfiguration().getColumnByKey(
                    (String)getColumnModel().getColumn(i).getIdentifier()),
                getColumnModel().getColumn(i).getWidth());
        }
        return result;
    }

    public GroupingTableConfiguration<T> getConfiguration()
    {
        return fModel.getConfiguration();
    }

	public void runAfterNextEdit(final ParameterRunnable<T> code)
	{
		// Set on the event dispatch thread; it replaces any callback not yet used.
		MJUtilities.runOnEventDispatchThread(new Runnable(){
            public void run()
			{
                fRunAfterNextEdit = code;
			}
		});
	}

	public void clearEdit()
	{
		fRunAfterNextEdit = null;
	}

	public int getHorizontalLegPosition(final int cellHeight)
    {
        // Half of the larger of font height + 2 and icon height + 1. Example: font 16 and icon 16
        // give max(18, 17) / 2 = 9.
        int fontHeight = getFontMetrics(getFont()).getHeight() + 2;
        int minimumLineHeight = (FileTypeIcon.M.getIcon().getIconHeight() + 1);
        return Math.max(fontHeight, minimumLineHeight) / 2;
    }

    public void addNotify()
    {
        // The column model is rebuilt every time the table joins a component hierarchy.
        super.addNotify();
        setupColumnModel(true);
    }

    public ColumnActions<T> getColumnActions()
    {
        return fColumnActions;
    }

    public void addSendHandler(final SendHandler<T> handler)
    {
        fTransferController.addSendHandler(handler);
    }

    public void addReceiveHandler(final ReceiveHandler<T> handler)
    {
        fTransferController.addReceiveHandler(handler);
    }

    /**
     * @return Returns the editorTextField.
     */
    public JTextField getEditorTextField()
    {
        // Only the editor cached for String columns is consulted, and that entry exists only after
        // getDefaultEditor has created it.
        return fEditors.get(String.class).getTextField();
    }

    /**
     * When editing ends, closes all cached editors.
     */
    public void setEditingRow(int aRow)
    {
      super.setEditingRow(aRow);
      // -1 means editing ended; every cached editor wrapper is then closed and the table redrawn.
      if(aRow == -1)
      {
        if (this.fEditors != null && !this.fEditors.isEmpty())
        {
          for (PairingEditorWrapper wrapper : this.fEditors.values())
          {
            wrapper.close();
          }
          revalidate();
          repaint();
        }
      }

    }

    @Override
    public synchronized void addMouseListener(final MouseListener listener)
    {
        super.addMouseListener(listener);
        // Drag support registers a MouseDragGestureRecognizer as a listener; keeping it lets
        // processMouseMotionEvent feed it directly.
        if (listener instanceof MouseDragGestureRecognizer)
        {
            fDragListener = (MouseDragGestureRecognizer)listener;
        }
    }

    @Override
    public synchronized void removeMouseListener(final MouseListener listener)
    {
        super.removeMouseListener(listener);
        if (listener == fDragListener)
        {
            fDragListener = null;
        }
    }

    @Override
    protected void processMouseMotionEvent(final MouseEvent e)
    {
        // Left-button drags go only to the recognizer. Other motion listeners, such as the check
        // box hover handler, do not receive those events.
        if (fDragListener != null && e.getID() == MouseEvent.MOUSE_DRAGGED && SwingUtilities.isLeftMouseButton(e))
        {
            fDragListener.mouseDragged(e);
        }
        else
        {
            super.processMouseMotionEvent(e);
        }
    }

    /**
     * Row pressed while a multi-row selection was locked, handed to the release handling; -1 means
     * none is pending.
     */
    private int fSuppressedIndex = -1;
    private boolean fSelectionEventsSuppressed;
    private boolean fAddedToClient;
    private Color fSaveSelectionBackground;
    private Color fSaveSelectionForeground;
    private boolean fIsSelectionLocked;

    //Selection changes are ignored while the selection is locked.
    @Override
    public void changeSelection(final int rowIndex,
                                final int columnIndex,
                                final boolean toggle,
                                final boolean extend)
    {
        // During a locked press, the selection change the superclass would make on mouse press is
        // dropped.
        if (!fIsSelectionLocked)
        {
            super.changeSelection(rowIndex, columnIndex, toggle, extend);
        }
    }

    @Override
    protected void processMouseEvent(final MouseEvent e)
    {
        if (fDragListener != null)
        {
            final int eventType = e.getID();
            if (eventType == MouseEvent.MOUSE_PRESSED)
            {
                // A left press on a row already in a multi-row selection locks the selection, so
                // the press does not collapse it before a possible drag of all selected rows. The
                // pressed row is kept so the release can still adjust the selection.
                final int index = rowAtPoint(new Point(e.getX(), e.getY()));
                final int modifiers = e.getModifiers();
                final boolean selected = isRowSelected(index);
                final boolean button1 = (modifiers & InputEvent.BUTTON1_MASK) != 0;
                fDragToSelectHandler.setPressedOnAlreadySelectedRow(selected);
                if (button1 && selected && getSelectedRows().length > 1)
                {
                    // Keep the multiple selection in case this starts a drag gesture
                    fIsSelectionLocked = true;
                    // Save the state from the mouse pressed, we may clobber it.
                    fSuppressedIndex = index;
                }
                else
                {
                    // Don't suppress just yet: clear from last time to be sure.
                    fSuppressedIndex = -1;
                }
            }
            else if (eventType == MouseEvent.MOUSE_RELEASED)
            {
                fDragToSelectHandler.setPressedOnAlreadySelectedRow(false);
                if (fSuppressedIndex != -1)
                {
                    // Record the release state, and maybe trim the selection
                    MJUtilities.handleMouseReleased(e, fSuppressedIndex, getSelectionModel());
                    fSuppressedIndex = -1;
                }
            }
        }
        // The lock lives only for the dispatch of this one event and is cleared whether or not it
        // was set.
        super.processMouseEvent(e);
        // Reset to default behavior.
        fIsSelectionLocked = false;
    }

    @Override
    public synchronized TableCellEditor getDefaultEditor(final Class<?> columnClass)
    {
        // Builds the editor lazily from a column of the requested type that has an editor; the
        // last such column in getAllColumns wins. The result is cached under the class, and null
        // is returned when no column matches.
        PairingEditorWrapper editor = fEditors.get(columnClass);
        if (editor == null)
        {
            for (final GroupingTableColumn<T> column : getConfiguration().getAllColumns())
            {
                if (column.getType().equals(columnClass) && column.getEditor() != null)
                {
                    editor = new PairingEditorWrapper(this, column.getEditor().createCellEditor(this));
                    fEditors.put(columnClass, editor);
                }
            }
        }
        return editor;
    }

    /**
     * Returns a single column, even if the editing column index belongs to
     * a pair. In that case, this is the first column, if it has an editor,
     * otherwise the second one.
     */
    public GroupingTableColumn<T> getActualEditingColumn()
    {
        // Not editing gives -1, which yields null unless the configuration reports a pair for it.
        final int column = convertColumnIndexToModel(getEditingColumn());
        final GroupingTablePair<T> pair = getConfiguration().getPair(column);
        if (pair != null)
        {
            return pair.getFirstColumn().getEditor() != null
                ? pair.getFirstColumn()
                : pair.getSecondColumn();
        }
        else
        {
            return column == -1 ? null : getConfiguration().getVisibleColumn(column);
        }
    }
    
    protected TableCellRenderer createCellRenderer()
    {
    	// The expander renderer wraps a GroupingTableCellRenderer; setupRenderer unwraps it again.
    	return new GroupingTableExpanderRenderer<T>(this);
    }

    /**
     * Return a boolean value that denotes whether the row is visible in the window.
     * @param row {@link GroupingTableRow}
     * @return boolean
     */
    public boolean isRowVisible(final GroupingTableRow<T> row)
    {
    	// The row's full column-0 cell rectangle must lie inside the visible area; a partly shown
    	// row counts as not visible.
    	int rowIndex = getRowIndex(row);
        Rectangle visibleRect = getVisibleRect();
        Rectangle cellRect = getCellRect(rowIndex, 0, true);
        return visibleRect.contains(cellRect);
    }

    public void setEditOnClickHandler(final EditOnClickHandler<T> handler)
    {
        fEditOnClickHandler = handler;
    }

    public EditOnClickHandler<T> getEditOnClickHandler()
    {
        return fEditOnClickHandler;
    }

    public boolean isRightOfIndentation(final Point p)
    {
        final int row = rowAtPoint(p);
        // True over empty space, or when x is past the row's indentation. Example: level 1 with
        // indent 16 needs x > 32.
        return row == -1 || p.getX() > (getRowAt(row).getLevel() + 1) * getIndent();
    }

    public GroupingTableModel<T> getGroupingModel()
    {
		return fModel;
	}

    public T getItem(final int row)
    {
        // Returns null for indices without a row and for rows without an item, such as group
        // headers.
        final Row rowObject = fModel.getRowAt(row);
        return rowObject == null ? null : fModel.getRowAt(row).getItem();
    }

    public void addSelectionListener(final GroupingTableSelectionListener<T> listener)
    {
        fSelectionListeners.add(listener);
    }

    public void removeSelectionListener(final GroupingTableSelectionListener<T> listener)
    {
        fSelectionListeners.remove(listener);
    }

    /**
     * @return A list of selected items. This list is never null but may be empty, and its
     *         elements are never null.
     */
    public List<T> getSelectedItems()
    {
        // Group header rows and other item-less rows are skipped, which is why elements are never
        // null.
        final List<T> result = new ArrayList<T>();
        final int[] selected = getSelectedRows();
        if (selected != null)
        {
            for (final int i : selected)
            {
                final GroupingTableRow<T> row = fModel.getRowAt(i);
                if (row != null && row.getItem() != null)
                {
                    result.add(row.getItem());
                }
            }
        }
        return result;
    }

    public int getSortColumn()
    {
        return getConfiguration().getSortColumnIndex();
    }

    public int getSortDirection()
    {
        // 1 means descending and 0 means ascending.
        return getConfiguration().isSortedDescending() ? 1 : 0;
    }

    /**
     * This method will return a cell span for a specific row {@link CellSpan}
     *
     * @param spanModel {@link SpanModel}
     * @param row int
     * @param column int
     * @return {@link CellSpan}
     */
    public CellSpan getCellSpanAt(final SpanModel spanModel, final int row, final int column)
    {
        // The span model argument is not consulted; both overloads ask the grouping model.
        return fModel.getCellSpanAt(row, column);
    }

    public CellSpan getCellSpanAt(final int row, final int column)
    {
        return fModel.getCellSpanAt(row, column);
    }

    @Override
    public GroupingTableRow<T> getRowAt(final int i)
    {
        // Narrows the superclass row to this table's row type.
        return castToGroupingTableRow(super.getRowAt(i));
    }

    /**
     * Get the item for the particular row.
     *
     * @param argRow int
     * @return The Thing that is inside this particular row.
     */
    public T get(final int argRow)
    {
        return getItem(argRow);
    }

    public NonRectangularCellRenderer setupRenderer(final int row, final int column)
    {
        return setupRenderer(row, column, false);
    }

    /**
     * To get some functions of the rendered cell, it is necessary to "paint" it into an off-screen buffer.
     * 
     * @param row int, row to render
     * @param column int, column to render
     * @param selected boolean, whether to render the cell in selected coloring
     */
    public NonRectangularCellRenderer setupRenderer(final int row, final int column, boolean selected)
    {
        // The renderer installed on a cell may be the expander wrapper, so the inner cell renderer
        // is taken from it. It is configured for the cell with focus set true and painted off
        // screen, so hit-testing queries such as allowToolTip see a laid-out component.
        final TableCellRenderer completeRenderer = getCellRenderer(row, column);
        GroupingTableCellRenderer<T> renderer;
        if (GroupingTableExpanderRenderer.class.isInstance(completeRenderer))
        {
            renderer =
                ((GroupingTableExpanderRenderer<T>)completeRenderer).getGroupingTableCellRenderer();
        }
        else
        {
            renderer = (GroupingTableCellRenderer<T>)completeRenderer;
        }
        final Component component =
            renderer.getTableCellRendererComponent(this, getValueAt(row, column),
                selected, true, row, column);
        component.paint(fRendererSetupGraphics);
        return renderer;
    }

    /**
     * Request tooltip data from the AffordanceManager, but only to the right of the row's
     * indentation. We do this by checking if the cell renderer thinks its grabbed the point.
     * 
     * @param e the mouse event for which the tooltip data is sought
     * @return tooltip data for that event, or null if there are no tooltips
     */
    protected ClosableToolTipData getToolTipData(final MouseEvent e)
    {
        // No tooltips over the indentation area.
        if (!isRightOfIndentation(e.getPoint()))
        {
            return null;
        }
        else
        {
            // Tooltips appear only where the cell renderer accepts the point. The point is made
            // cell-local, and in column 0 it is also shifted left past the indentation, (1 +
            // level) × indent. Example: cell at x 0, level 1, indent 16, mouse at x 50 gives 50 -
            // 0 - 32 = 18.
            final int row = rowAtPoint(e.getPoint());
            final int column = columnAtPoint(e.getPoint());
            if (row == -1 || column == -1)
            {
                return null;
            }
            else
            {
                final NonRectangularCellRenderer renderer = setupRenderer(row, column);
                final Rectangle cellRect = getCellRect(row, column, true);
                final Point p = e.getPoint();
                int iconIndent = 0;
                if (column < 1)
                {
                    iconIndent = 1 + getRowAt(row).getLevel();
                }
                p.setLocation(p.getX() - cellRect.getX() - iconIndent * getIndent(),
                              p.getY() - cellRect.getY());
                final boolean show = renderer.allowToolTip(p);
                if (!show)
                {
                    return null;
                }
            }

            final T item = getItem(row);
            if (item == null)
            {
                return null;
            }
            else
            {
                // Item-less rows and items without display effects show no tooltip. A tooltip for
                // the column's key takes precedence over the item's general tooltip.
                final DisplayEffects effects = fAffordanceManager.getEffects(item);
                if (effects == null)
                {
                    return null;
                }
                else
                {
                    final String columnKey =
                        (String)getColumnModel().getColumn(column).getIdentifier();
                    if (columnKey != null)
                    {
                        final ClosableToolTipData columnSpecific =
                            effects.getColumnSpecificToolTipData(columnKey);
                        if (columnSpecific != null)
                        {
                            return columnSpecific;
                        }
                    }
                    return effects.getToolTipData();
                }
            }
        }
    }

    /**
     * Checks if the table content's preferred height is smaller than the containing viewport's
     * height. If it is, the table will expand beyond the client's preferred height to fill the
     * viewport.
     */
    @Override
    public boolean getScrollableTracksViewportHeight()
    {
        // When the rows are shorter than the viewport, the table is stretched to fill it, so the
        // blank area below the rows is part of the table and receives its painting and mouse
        // events.
        final Container viewport = getParent();
        return viewport instanceof JViewport
        && getPreferredSize().height < viewport.getHeight();
    }

    public boolean canCut()
    {
        return fTransferController.canCut();
    }

    public boolean canCopy()
    {
        return fTransferController.canCopy();
    }

    public boolean canPaste()
    {
        return fTransferController.canPaste();
    }

    public void cut()
    {
        fTransferController.cut();
    }

    public void copy()
    {
        fTransferController.copy();
    }

    public void paste()
    {
        fTransferController.paste();
    }

    private List<Component> getGroupingMenuItems()
    {
        // One check box per distinct grouping-mode key across all columns; the first column
        // offering a key provides the item. The current mode's key is shown checked.
        final List<Component> result = new Vector<Component>();
        final Set<String> history = new TreeSet<String>();
        final GroupingMode<T> currentMode = getConfiguration().getGroupMode();
        for (final GroupingTableColumn<T> column : getConfiguration().getAllColumns())
        {
            for (final GroupingMode<T> mode : column.getGroupingModes())
            {
                if (history.add(mode.getKey()))
                {
                    final MJCheckBoxMenuItem item = new MJCheckBoxMenuItem(mode.getName());
                    if (currentMode != null && currentMode.getKey().equals(mode.getKey()))
                    {
                        item.setSelected(true);
                    }

                    // Items from the current grouping column ungroup when chosen; items from any
                    // other column switch grouping to that column and mode.
                    if (column == getConfiguration().getGroupColumn())
                    {
                        item.addActionListener(new ActionListener()
                        {
                            public void actionPerformed(final ActionEvent e)
                            {
                                getConfiguration().ungroup();
                            }
                        });
                    }
                    else
                    {
                        item.addActionListener(new ActionListener()
                        {
                            public void actionPerformed(final ActionEvent e)
                            {
                                getConfiguration().setGroupMode(column, mode);
                            }
                        });
                    }
                    result.add(item);
                }
            }
        }
        return result;
    }

    private void showGroupHeaderMenu(final Point point)
    {
        final MJPopupMenu menu = new MJPopupMenu();
        menu.add(new MJAbstractAction(GroupingTableResources.getString("table.collapseAllGroups"))
        {
            public void actionPerformed(final ActionEvent e)
            {
                // Collapsing and expanding act on both the tree and the configuration. Expanding
                // opens only the first level of the tree.
                collapseAll();
                getConfiguration().collapseAllGroups();
            }
        });
        menu.add(new MJAbstractAction(GroupingTableResources.getString("table.expandAllGroups"))
        {
            public void actionPerformed(final ActionEvent e)
            {
                expandFirstLevel();
                getConfiguration().expandAllGroups();
            }
        });
        menu.add(new MJAbstractAction(GroupingTableResources.getString("table.stopGrouping"))
        {
            public void actionPerformed(final ActionEvent e)
            {
                getConfiguration().ungroup();
            }
        });
        menu.addSeparator();
        for (final Component next : getGroupingMenuItems())
        {
            menu.add(next);
        }
        menu.show(this, (int)point.getX(), (int)point.getY());
    }

    private void showTableHeaderMenu(final Component parent, final Point point)
    {
        // Disable reordering while the menu is showing; it is re-enabled on mouse release.
        getTableHeader().setReorderingAllowed(false);
        // Clear any locked drag state
        getTableHeader().setDraggedColumn(null);
        final MJPopupMenu menu = new MJPopupMenu();
        menu.add(fColumnActions.createGroupingMenu());
        menu.addSeparator();
        fColumnActions.addShowItems(menu);
        menu.show(parent, (int)point.getX(), (int)point.getY());
    }

    private void installCheckBoxHandler()
    {
        addMouseMotionListener(new MouseMotionListener()
        {
            public void mouseDragged(final MouseEvent e)
            {
                mouseMoved(e);
            }

            public void mouseMoved(final MouseEvent e)
            {
                // Hovering over a Boolean cell starts editing it, so its check box editor is live
                // under the pointer and one click toggles it. Nothing starts while another column
                // is being edited.
                final Point point = e.getPoint();
                final int row = rowAtPoint(point);
                final int column = columnAtPoint(point);
                if (row >= 0 && column >= 0)
                {
                    final GroupingTableColumn<T> columnObject =
                        getConfiguration().getVisibleColumn(column);
                    if (columnObject.getType().equals(Boolean.class))
                    {
                        final int editingcolumn = getEditingColumn();
                        if (editingcolumn == column || editingcolumn == -1)
                        {
                            editCellAt(row, column);
                        }
                    }
                }
            }
        });
    }

    /**
     * This method will attach columns with headers from the data model
     * {@link GroupingTableModel} into the visual renderer {@link JTable}.
     */
    private void setupColumnModel(final boolean keepWidthConstant)
    {
        // Rebuilds all columns from the configuration. The order is kept by a LinkedHashMap, and
        // each TableColumn's model index is its position in the visible list. Old columns are
        // removed one by one, first saving the width of any that is no longer visible. Widths are
        // restored only once the table has a parent and is on a client. The new columns are added
        // and their widths saved, and the header drag is carried over if its column still exists.
        showVerticalAttributesAsColumnsIfWide(keepWidthConstant);
        // Clear the dragged column while the model is rebuilt, and restore it afterwards
        // if it still exists.
        final TableColumn draggedColumn = getTableHeader().getDraggedColumn();
        getTableHeader().setDraggedColumn(null);
        final Map<GroupingTableColumn<T>, TableColumn> columns =
            new LinkedHashMap<GroupingTableColumn<T>, TableColumn>();
        final List<GroupingTableColumn<T>> columnsInOrder = getConfiguration().getVisibleColumns();
        for (final GroupingTableColumn<T> column : columnsInOrder)
        {
            final TableColumn modelColumn = new TableColumn(columnsInOrder.indexOf(column));
            modelColumn.setIdentifier(column.getKey());
            columns.put(column, modelColumn);
            final TableCellRenderer renderer = column.getCellRenderer(true);
            if (renderer != null)
            {
                modelColumn.setCellRenderer(renderer);
            }

            // Columns may supply a special header renderer built on this plain platform renderer;
            // otherwise the sortable renderer is used.
            TableCellRenderer baseHeaderRenderer = new BaseRenderer(column);

            final TableCellRenderer headerRenderer = column.getSpecialHeaderRenderer(baseHeaderRenderer);
            if(headerRenderer != null)
            {
                modelColumn.setHeaderRenderer(headerRenderer);
            }
            else
            {
                modelColumn.setHeaderRenderer(new BaseSortableRenderer(column));
            }
        }
        while ( getColumnModel().getColumnCount() > 0)
        {
            final TableColumn column = getColumnModel().getColumn(0);

            if(column.getIdentifier()!=null)
            {
                //Update column size changes if necessary
                final GroupingTableColumn<T> c = getConfiguration().getColumnByKey(column.getIdentifier().toString());
                if (c!=null && !getConfiguration().isColumnVisible(c) && fAddedToClient){
                    getConfiguration().setColumnSizeIfNotFixed(c, column.getWidth());
                }
            }
            
            getColumnModel().removeColumn(column);
        }
        
        //getParent != null so that we can determine whether the table is connected to the ui by this point.
        if (getParent() != null && fAddedToClient){
            
            GroupingTableUtils.restoreColumnSizes(new Converter<String, Integer>()
            {
                public Integer convert(final String x)
                {
                    final FontRenderContext frc;
                    if (getGraphics() != null)
                    {
                        frc = ((Graphics2D)getGraphics()).getFontRenderContext();
                    }
                    else
                    {
                        frc = new FontRenderContext(null, false, false);
                    }
                    // Width estimate for restoring sizes: text width plus 10 pixels. Example: a
                    // header text 30 pixels wide gives 40.
                    return (int)getFont().getStringBounds(x, frc).getWidth() + 10;
                }
            }, getConfiguration(), columns);
        }
        for (final Map.Entry<GroupingTableColumn<T>, TableColumn> entry : columns.entrySet()){
            getColumnModel().addColumn(entry.getValue());
            if(fAddedToClient){
                getConfiguration().setColumnSizeIfNotFixed(entry.getKey(), entry.getValue().getPreferredWidth());
            }
        }
        if(draggedColumn != null && draggedColumn.getIdentifier() != null){
            GroupingTableColumn<T> column = getConfiguration().getColumnByKey((String) draggedColumn.getIdentifier());
            TableColumn tableColumn = columns.get(column);
            if(tableColumn != null)
            {
                getTableHeader().setDraggedColumn(tableColumn);
            }
        }
    }

    private class DefaultEditHandler implements GroupingTableModel.EditHandler<T>
    {
        /**
         * One permit, taken with tryAcquire: a rename that arrives while another is in progress is
         * dropped, not queued.
         */
        private final Semaphore iLock;
        private final ExecutorService executorService;

        private DefaultEditHandler()
        {
            iLock = new Semaphore(1);
            executorService =
                ThreadUtils.newSingleDaemonThreadExecutor("GroupingTable Rename Selector");
        }

        public void rename(final T item, final GroupingTableColumn<T> column, final String newName)
        {

            if (!iLock.tryAcquire())
            {
                return;
            }
            try
            {
                // The editor returns the renamed item, or null if nothing was renamed; only a
                // non-null result triggers the callback and reselection.
                final T result = column.getEditor().edit(GroupingTable.this, item, newName);
                if (result != null)
                {
                    if (fRunAfterNextEdit != null)
                    {
                        fRunAfterNextEdit.run(result);
                        fRunAfterNextEdit = null;
                    }

					SelectionAfterRenameTask selectionAfterRenameTask = new SelectionAfterRenameTask(
							result);

					// Each model UPDATE event posts the reselection task; the task removes this
					// listener once it has found and selected the row.
					TableModelListener listener = new TableModelListener() {
						public void tableChanged(TableModelEvent e) {
							if (e.getType() == TableModelEvent.UPDATE) {
								SwingUtilities.invokeLater(selectionAfterRenameTask);
							}
						}
					};

					// The task holds the listener before it is registered, so the first run that
					// succeeds can unregister it.
					selectionAfterRenameTask.setListenerToBeRemoved(listener);

					getGroupingModel().addTableModelListener(listener);
                }
            }
            finally
            {
                // The permit is released on the event dispatch thread after events already queued
                // are processed, so renames arriving before then are also dropped.
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        iLock.release();
                    }
                });
            }
        }
    }

    /*
     * Update the selection colors when the table loses or gains focus.
     */
    private class TableAppearanceFocusListener implements AppearanceFocusListener
    {
        public void appearanceFocusLost(final AppearanceFocusEvent e)
        {
            // A null saved color means nothing is saved. Repeated focus-lost events therefore keep
            // the original colors instead of overwriting them with the unfocused ones.
            if (fSaveSelectionBackground == null)
            {
                final Color saveBackground = getSelectionBackground();
                setSelectionBackground(ColorUtils.getUnfocusedSelectionBackgroundColor(GroupingTable.this));
                fSaveSelectionBackground = saveBackground;
            }

            if (fSaveSelectionForeground == null)
            {
                final Color saveForeground = getSelectionForeground();
                setSelectionForeground(ColorUtils.getUnfocusedSelectionForegroundColor(GroupingTable.this));
                fSaveSelectionForeground = saveForeground;
            }
            repaint();
        }

        public void appearanceFocusGained(final AppearanceFocusEvent e)
        {
            // Restores the saved colors and clears the saved fields, so the next focus loss saves
            // afresh.
            if (fSaveSelectionBackground != null)
            {
                final Color saveBackground = fSaveSelectionBackground;
                fSaveSelectionBackground = null;
                setSelectionBackground(saveBackground);
            }

            if (fSaveSelectionForeground != null)
            {
                final Color saveForeground = fSaveSelectionForeground;
                fSaveSelectionForeground = null;
                setSelectionForeground(saveForeground);
            }
            repaint();
        }

    }

    /**
     * Plain platform header showing only the column name, with its icon removed; it serves as the
     * base for columns with special header renderers.
     */
    private class BaseRenderer extends PlatformDelegatingHeaderRenderer
    {

        private final GroupingTableColumn<T> fColumn;

        BaseRenderer(final GroupingTableColumn<T> argColumn)
        {
            fColumn = argColumn;
        }

        protected void modifyRenderer(final Component comp, final JTable table,
            final Object value, final boolean selected, final boolean hasFocus, final int row, final int column)
        {
            if (comp instanceof JLabel)
            {
                doModification(fColumn, (JLabel)comp, true);
            }
        }
    }

    /**
     * Wraps the header's default renderer and keeps its sort indicator, then applies the column
     * name and padding.
     */
    private class BaseSortableRenderer extends SortedTableHeaderRenderer
    {

        private final GroupingTableColumn<T> fColumn;

        BaseSortableRenderer(final GroupingTableColumn<T> argColumn)
        {
            super(getTableHeader().getDefaultRenderer());
            fColumn = argColumn;
        }

        @Override
        protected void modifyRenderer(final Component comp,
                                      final JTable table,
                                      final Object value,
                                      final boolean selected,
                                      final boolean hasFocus,
                                      final int row,
                                      final int column)
        {
            super.modifyRenderer(comp, table, value, selected, hasFocus, row, column);
            if (comp instanceof JLabel)
            {
                doModification(fColumn, (JLabel)comp, false);
            }
        }
    }

    private void doModification(final GroupingTableColumn<T> column,
                                final JLabel columnHeader,
                                boolean nullifyIcon)
    {
        if (nullifyIcon)
        {
            columnHeader.setIcon(null);
        }

        // The header text always comes from the column, whatever value the header passes in.
        columnHeader.setText(column.getName());
        
        // Pad the header on the non-classic Windows appearance.
        if (PlatformInfo.isWindows() && !PlatformInfo.isWindowsClassicAppearance())
        {
        	columnHeader.setBorder(new EmptyBorder(4, 4, 4, 4));
        }
    }
    
    private final class SelectionAfterRenameTask implements Runnable {
        /**
         * Guards against queued runs after the row has been selected and the listener removed.
         */
        private boolean rowNotYetSelected = true;
        private final T newName;
        private TableModelListener listenerToBeRemoved;

        private SelectionAfterRenameTask(T name) {
            newName = name;
        }

        void setListenerToBeRemoved(TableModelListener listener) {
            listenerToBeRemoved = listener;
        }

        public void run() {
            if (rowNotYetSelected) {
                // Until the renamed item appears in the model, each run does nothing and the
                // listener stays registered.
                int index = getGroupingModel().rowIndexOf(newName);
                if (index >= 0) {
                    getSelectionModel().setSelectionInterval(index, index);
                    scrollRowToVisible(index);
                    getGroupingModel().removeTableModelListener(listenerToBeRemoved);
                    rowNotYetSelected = false;
                }
            }
        }
    }

    /**
     * Produces the message shown while the model is in its overflow state; create is called on
     * each overflow notification.
     */
    public static interface MessageFactory
    {

        public abstract String create();

    }
}
