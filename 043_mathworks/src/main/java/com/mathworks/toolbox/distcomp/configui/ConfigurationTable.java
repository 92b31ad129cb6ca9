/*
 * Shows configurations in a single-selection, sortable Swing table inside a scroll pane, and
 * provides actions that delete, duplicate, export, open, undo and redo them. Every change is sent
 * asynchronously through the UIToMATLAB singleton. Each request carries a UIUpdater whose updateUI
 * does one of four things: reloads rows, moves the default flag, shows an error, or tells
 * registered ConfigurationChangeListeners to refresh. The name of the chosen configuration is kept
 * in fSelectedConfig and published as the "selectedConfig" property. That name is also used to
 * restore the selection after a sort or a programmatic clear. The constructor is private, so
 * callers obtain the one shared object through instance().
 */
package com.mathworks.toolbox.distcomp.configui;

import com.mathworks.mwswing.DefaultSortableTable;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.table.ListColorUtils;
import com.mathworks.toolbox.distcomp.configui.validation.ValidationModel;
import com.mathworks.toolbox.distcomp.configui.validation.ValidationStatus;
import com.mathworks.toolbox.distcomp.configurations.ConfigUndoAction;
import com.mathworks.toolbox.distcomp.configurations.ConfigUndoStateListener;
import com.mathworks.toolbox.distcomp.configurations.ConfigurationChangeListener;
import com.mathworks.util.FileUtils;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.text.MessageFormat;
import java.util.Comparator;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;

import javax.swing.AbstractCellEditor;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * Table listing the configurations shown by the Configuration Manager.
 * 
 * This class provides APIs that are used to add configuration information
 * to the table as well as to set the default configuration. 
 */

public class ConfigurationTable
{
    /**
     * Property name used both to register listeners and to fire changes in setSelectedConfig, so
     * the two uses stay in step.
     */
    private static final String SELECTED_CONFIG_PROPERTY = "selectedConfig";
    public static final int NUM_COLUMNS = 4;
    
    /**
     * Extra pixels added to each header's preferred width in setColumnSize before the minimum
     * width is applied.
     */
    private static final int COLUMN_MARGIN = 20;	
    
    /**
     * Bundle that supplies every visible label, tooltip and message, and the localized name of the
     * local configuration; ResourceBundle.getString throws MissingResourceException for an absent
     * key.
     */
    private static final ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.toolbox.distcomp.configui.resources.RES_configui"); //$NON-NLS-1$

    /**
     * Column indexes are enum ordinals, so reordering ConfigTableCols moves these indexes too;
     * header reordering is switched off in the constructor, which keeps view and model column
     * positions the same.
     */
    private static final int CURRENT_CONFIG_COLUMN = ConfigurationTableModel.ConfigTableCols.CONFIG_DEFAULT_COL.ordinal();

    private static final int CONFIG_NAME_COLUMN    = ConfigurationTableModel.ConfigTableCols.CONFIG_NAME_COL.ordinal();

    private static final int CONFIG_TYPE_COLUMN    = ConfigurationTableModel.ConfigTableCols.CONFIG_TYPE_COL.ordinal();

    private static final int CONFIG_DESC_COLUMN    = ConfigurationTableModel.ConfigTableCols.CONFIG_DESC_COL.ordinal();

    private static final int CONFIG_VALID_COLUMN   = ConfigurationTableModel.ConfigTableCols.CONFIG_VALID_COL.ordinal();

    /**
     * Created on demand by instance().
     */
    private static ConfigurationTable sConfigTable;
    
    /**
     * Owns the rows; it is read directly once a view row has been converted to a model index.
     */
    private ConfigurationTableModel fTableModel;
    /**
     * Assigned near the end of the constructor; every action and listener reaches the table
     * through this field.
     */
    private SortableTable fTable;
    /**
     * Each action starts disabled; updateActions and the stateChange callbacks toggle them later.
     */
    private DeleteAction fDeleteAction = new DeleteAction();
    private DuplicateAction fDuplicateAction = new DuplicateAction();
    private ExportAction fExportAction = new ExportAction();
    private PropertiesAction fPropertiesAction = new PropertiesAction();
    private UndoAction fUndoAction = new UndoAction();
    private RedoAction fRedoAction = new RedoAction();
    private UndoAllAction fUndoAllAction = new UndoAllAction();
    private RedoAllAction fRedoAllAction = new RedoAllAction();
    private MouseListener fTableMouseHandler = new TableMouseHandler();
    private MJScrollPane fScrollPane;
    /**
     * Holds only ConfigurationChangeListeners, which fireConfigurationChanged walks after undo,
     * redo and delete requests complete.
     */
    private EventListenerList fListenerList = new EventListenerList();
    /**
     * Name of the configuration last selected, or null. It survives changes to view rows: the
     * sorting listener and the clearSelection override both use it to select the same
     * configuration again.
     */
    private String fSelectedConfig;

    private final PropertyChangeSupport fChangeSupport = new PropertyChangeSupport(this);

    /**
     * True only while a click on empty table space clears the selection; this stops the
     * clearSelection override from selecting fSelectedConfig again.
     */
    private boolean fClearingSelection;
    
    /**
     * Listeners receive PropertyChangeEvents whose old and new values are configuration names or
     * null.
     */
    void addSelectedConfigChangeListener(PropertyChangeListener listener) {
        fChangeSupport.addPropertyChangeListener(SELECTED_CONFIG_PROPERTY, listener);
    }

    void removeSelectedConfigChangeListener(PropertyChangeListener listener) {
        fChangeSupport.removePropertyChangeListener(SELECTED_CONFIG_PROPERTY, listener);
    }

    ValidationModel getValidationModel(String configName)
    {
        return fTableModel.getValidationModel(configName);
    }

    Action getDeleteAction()
    {
        return fDeleteAction;
    }

    Action getDuplicateAction()
    {
        return fDuplicateAction;
    }

    Action getPropertiesAction()
    {
        return fPropertiesAction;
    }

    Action getExportAction()
    {
        return fExportAction;
    }

    Action getUndoAction()
    {
        return fUndoAction;
    }

    Action getRedoAction()
    {
        return fRedoAction;
    }

    Action getUndoAllAction()
    {
        return fUndoAllAction;
    }

    Action getRedoAllAction()
    {
        return fRedoAllAction;
    }

    /**
     * The undo and redo actions are also undo-state listeners; handing them out lets whoever owns
     * the undo history update their labels and enabled state.
     */
    ConfigUndoStateListener getUndoAllListener()
    {
        return fUndoAllAction;
    }

    ConfigUndoStateListener getRedoAllListener()
    {
        return fRedoAllAction;
    }

    ConfigUndoStateListener getUndoListener()
    {
        return fUndoAction;
    }

    ConfigUndoStateListener getRedoListener()
    {
        return fRedoAction;
    }

    void addConfigurationChangeListener(ConfigurationChangeListener listener)
    {
        fListenerList.add(ConfigurationChangeListener.class, listener);
    }

    void removeConfigurationChangeListener(ConfigurationChangeListener listener)
    {
        fListenerList.remove(ConfigurationChangeListener.class, listener);
    }

    /**
     * Builds the table on the first call and returns that same object on every later call.
     */
    static ConfigurationTable instance()
    {
        if (sConfigTable == null) {
            sConfigTable = new ConfigurationTable();
        }
        return sConfigTable;
    }

    /**
     * Callers place the scroll pane rather than the bare table, so the header and scrolling come
     * with it.
     */
    JComponent getComponent()
    {
        return fScrollPane;
    }

    void addToTable(BasicConfigurationInfo metaInf)
    {
        // Checked only when the JVM runs with assertions enabled.
        assert (EventQueue.isDispatchThread()) : "Must be on dispatch thread"; //$NON-NLS-1$
        
        // Appends one row through the model; the selection and the default flag are not touched.
        fTableModel.addRow(metaInf);
    }

    /**
     * Requests a new default configuration asynchronously. The wait cursor is set at once. The
     * same uiTask is passed as both the success and the error callback, so after either a
     * BasicConfigurationInfo[] result or an Exception result, any open cell edit is stopped and
     * the normal cursor returns.
     */
    void setAsDefaultConfig(final String newDefault)
    {
        assert (EventQueue.isDispatchThread()) : "Must be on dispatch thread"; //$NON-NLS-1$
        
        fTable.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        Callable<Object> uiTask = new Callable<Object>() {
            public Object call() throws Exception {
                if (fTable.getCellEditor() != null) {
                    fTable.getCellEditor().stopCellEditing();
                }
                fTable.setCursor(Cursor.getDefaultCursor());
                return null;
            }
        };
        UIToMATLAB.instance().asyncSetDefaultConfig(getTableDefaultConfigUpdater(uiTask, uiTask), newDefault);
    }

    /**
     * Reads every configuration asynchronously and replaces all rows. uiTask runs only after a
     * successful read; a failed read changes nothing, because no error callback is passed.
     */
    void initializeTable(Callable<Object> uiTask)
    {
        UIToMATLAB.instance().asyncReadAllConfig(getTableInitUpdater(uiTask, null));
    }

    /**
     * Builds the callback for a full reload. An array result replaces all rows and then runs
     * callToUpdateUI. An Exception result runs onErrUpdateUI if one was given. A result of any
     * other type does nothing. Exceptions thrown by either callback are swallowed.
     */
    private UIUpdater<Object> getTableInitUpdater(final Callable<Object> callToUpdateUI, final Callable<Object> onErrUpdateUI)
    {
        return new UIUpdater<Object>() {

            public void updateUI(Object result)
            {
                if (result instanceof BasicConfigurationInfo[]) {
                    BasicConfigurationInfo[] confInf = (BasicConfigurationInfo[]) result;
                    
                    // Clearing the stored name first leaves the clearSelection override nothing to
                    // restore while rows are replaced, and listeners see the selection drop to
                    // null.
                    setSelectedConfig(null);
                    fTableModel.replaceRows(confInf);
                    try{
                        callToUpdateUI.call();
                    } catch (Exception e) {
                        // Ignored.
                    }            
                }
                else if (result instanceof Exception) {
                    if (onErrUpdateUI != null)
                    {
                        try{
                            onErrUpdateUI.call();
                        } catch (Exception e) {
                            // Ignored.
                        }            
                    }
                }
            }
        }; 
    }

    /**
     * Works like getTableInitUpdater but keeps the rows and only moves the default flag: each
     * element reporting isDefaultConfig passes its name to the model's setDefaultConfig. An array
     * with no default element makes no such call.
     */
    private UIUpdater<Object> getTableDefaultConfigUpdater(final Callable<Object> callToUpdateUI, final Callable<Object> onErrUpdateUI)
    {
        return new UIUpdater<Object>() {

            public void updateUI(Object result)
            {
                if (result instanceof BasicConfigurationInfo[]) {
                    BasicConfigurationInfo[] confInf = (BasicConfigurationInfo[]) result;

                    // Only the default config is updated; the rows are not repopulated.
                    for (BasicConfigurationInfo cofIn : confInf) {
                        if (cofIn.isDefaultConfig()) {
                            fTableModel.setDefaultConfig(cofIn.getName());
                        }
                    }
                    try{
                        callToUpdateUI.call();
                    } catch (Exception e) {
                        // Ignored.
                    }            
                }
                else if (result instanceof Exception) {
                    if (onErrUpdateUI != null)
                    {
                        try{
                            onErrUpdateUI.call();
                        } catch (Exception e) {
                            // Ignored.
                        }            
                    }
                }
            }
        }; 
    }


    /**
     * Public form of the lookup; it always clears before searching.
     */
    void selectConfig(String confName)
    {
    	selectConfig(confName, true);
    }
    
    /**
     * Scans rows from the top and selects the first row whose name column equals confName;
     * setSelectionInterval replaces any existing selection. With clear set, the table's
     * clearSelection runs first, and through the selection-model override it may reselect
     * fSelectedConfig. A null or unmatched confName then leaves that state as it is. The override
     * calls this method with clear false, so the two do not recurse.
     */
    private void selectConfig(String confName, boolean clear)
    {
        if (clear) {
        	fTable.clearSelection();
        }
        
        if (confName == null) {
            return;
        }
        for (int row = 0; row < fTable.getRowCount(); row++) {
            // The loop's row index is used against fTable.getModel().
            String configName = (String) fTable.getModel().getValueAt(row, ConfigurationTableModel.ConfigTableCols.CONFIG_NAME_COL.ordinal());
            if (confName.equals(configName)) {
                fTable.getSelectionModel().setSelectionInterval(row, row);
                return;
            }
        }
    }

    /**
     * A single radio button paints every cell of the default column. Each call sets colors and
     * selection afresh for that row, so nothing carries from one cell to the next.
     */
    static class RadioButtonRenderer extends MJRadioButton implements TableCellRenderer 
    {
        public RadioButtonRenderer()
        {
            setHorizontalAlignment(SwingConstants.CENTER);
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) 
        {
            // Colors follow table.hasFocus() rather than the hasFocus argument, so all cells of a
            // row share the same focus coloring.
            setForeground(ListColorUtils.getListForegroundColor(table, isSelected, table.hasFocus()));
            setBackground(ListColorUtils.getListAlternatingBackgroundColor(table, row, isSelected, table.hasFocus()));
            // A null value or FALSE paints an empty button.
            setSelected((value != null && ((Boolean) value).booleanValue()));
            return this;
        }
    }
    
    /**
     * Edits the default column with its own renderer instance; a click on the button requests that
     * row's configuration as the new default through setAsDefaultConfig.
     */
    private class RadioButtonEditor extends AbstractCellEditor implements TableCellEditor
    {
        private RadioButtonRenderer m_renderer = new RadioButtonRenderer();

        public RadioButtonEditor()
        {
            // A button in a ButtonGroup cannot be unselected by clicking it again, so every click
            // leaves it selected and passes the isSelected test below.
            ButtonGroup group = new ButtonGroup();
            group.add(m_renderer);
            // Clicking the button does not take keyboard focus from the table.
            m_renderer.setFocusable(false);
            m_renderer.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) 
                {
                    if (m_renderer.isSelected()) 
                    {
                        setCurrentEditRowToDefault();
                    }
                }
            });
        }
        
        /**
         * Finds the row being edited and sends its name to setAsDefaultConfig. An editing row
         * outside 0 to rowCount-1, such as -1 when no edit is active, returns without sending a
         * request.
         */
        private void setCurrentEditRowToDefault()
        {
            int editingRow = fTable.getEditingRow();
            if (editingRow < 0 || editingRow >= fTable.getRowCount()) {
                return;
            }
            int nameColumn = ConfigurationTableModel.ConfigTableCols.CONFIG_NAME_COL.ordinal();
            String configName = (String) fTable.getModel().getValueAt(editingRow, nameColumn);
            setAsDefaultConfig(configName);
        }

        @Override
        public Object getCellEditorValue() 
        {
            // Reports the button state as the edited value; because grouping keeps the button
            // selected, this is TRUE after any click.
            return new Boolean(m_renderer.isSelected());
        }

        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, 
            boolean isSelected, int row, int column) 
        {
            // Forces selected and focused painting, so the cell under edit looks like part of the
            // selected row.
            return m_renderer.getTableCellRendererComponent(table, value, true, true, row, column);
        }
    }

    /**
     * Builds the model, table, comparators, renderers, editor and listeners, then wraps the table.
     * fTable is assigned only near the end. The listeners created here read fTable only when
     * events arrive later. initializeScrollPane must run after the assignment because it wraps
     * fTable.
     */
    private ConfigurationTable()
    {		
        // Create the table model		
        fTableModel = new ConfigurationTableModel();

        // Create the table
        final SortableTable table = new SortableTable(fTableModel);
        // Custom selection model: clearSelection drops the selection, then selects fSelectedConfig
        // again if three things hold: the name is set, it is still in the model (getNameIndex is
        // not negative), and fClearingSelection is false. As a result, only a click on empty space
        // really deselects.
        table.setSelectionModel(new DefaultListSelectionModel() 
        {
            // Keep the selected configuration selected unless the user cleared it
            public void clearSelection()
            {
                super.clearSelection();
                if (!fClearingSelection && fSelectedConfig != null
                    && fTableModel.getNameIndex(fSelectedConfig) >= 0)
                {
                    selectConfig(fSelectedConfig, false);
                }
            }
        });
        // The actions all read getSelectedRow, so each acts on exactly one configuration.
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setRowSelectionAllowed(true);
        table.setColumnSelectionAllowed(false);
        table.setCellViewerEnabled(true);
        table.getTableHeader().setReorderingAllowed(false);

        table.setName("ConfigTable"); //$NON-NLS-1$
        table.getAccessibleContext().setAccessibleName(sRes.getString("table.acc.desc"));
        table.getTableHeader().setToolTipText(sRes.getString("table.headertooltip"));
        
        // Set the custom column comparators for the various columns of the table
        table.setColumnComparator(CURRENT_CONFIG_COLUMN, new BooleanComparator());
        table.setColumnComparator(CONFIG_NAME_COLUMN, new StringComparator());
        table.setColumnComparator(CONFIG_TYPE_COLUMN, new StringComparator());
        table.setColumnComparator(CONFIG_DESC_COLUMN, new StringComparator());
        // Validation statuses use ConfigValidationComparator, which places nulls first.
        table.setColumnComparator(CONFIG_VALID_COLUMN, new ConfigValidationComparator());
        table.sortByColumn(CONFIG_NAME_COLUMN, 0);
        
        // Each column's preferred width is the header renderer's width for its title plus
        // COLUMN_MARGIN, raised to the minimum given here. For example, a 60-pixel name header
        // gives 80, which is raised to 200; a 150-pixel type header gives 170, which stays above
        // its 120 minimum.
        TableCellRenderer renderer = table.getTableHeader().getDefaultRenderer();
        TableColumn column = table.getColumnModel().getColumn(CURRENT_CONFIG_COLUMN);
        setColumnSize(column, table, renderer, 30);
        column = table.getColumnModel().getColumn(CONFIG_NAME_COLUMN);
        setColumnSize(column, table, renderer, 200);
        column = table.getColumnModel().getColumn(CONFIG_VALID_COLUMN);
        setColumnSize(column, table, renderer, 70);
        column = table.getColumnModel().getColumn(CONFIG_TYPE_COLUMN);
        setColumnSize(column, table, renderer, 120);
        column = table.getColumnModel().getColumn(CONFIG_DESC_COLUMN);
        setColumnSize(column, table, renderer, 300);
        
		ListColorUtils.setupForList(table);
		ListColorUtils.installListRenderer(table);

        // Set the custom renderer and editor for the default configuration column
        table.getColumnModel().getColumn(CURRENT_CONFIG_COLUMN).setCellRenderer(
                new RadioButtonRenderer());
        RadioButtonEditor defaultConfigEditor = new RadioButtonEditor();
        table.getColumnModel().getColumn(CURRENT_CONFIG_COLUMN).setCellEditor(
                defaultConfigEditor);
        table.addMouseListener(fTableMouseHandler);
        // Action enablement is refreshed on every selection event. The stored name changes only
        // once getValueIsAdjusting is false, so a mouse drag updates fSelectedConfig once, when it
        // ends.
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) 
            {
                updateActions();
                int row = fTable.getSelectedRow();
                if (!e.getValueIsAdjusting()) 
                {
                    if (row >= 0)
                    {
                        int column = CONFIG_NAME_COLUMN;
                        TableModel model = fTable.getModel();
                        // The view row from getSelectedRow is read through fTable.getModel().
                        String selectedConfig = (String) model.getValueAt(row, column);
                        setSelectedConfig(selectedConfig);
                    }
                    else
                    {
                        setSelectedConfig(null);
                    }
                }
            }
        });
    	// A sort moves rows, so after each sorting change the stored configuration is looked up
    	// again by name and selected at its new position.
    	table.addSortingChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent event)
            {
                if (fSelectedConfig != null)
                {
                	selectConfig(fSelectedConfig);
                }
            }
        });


        // Set the renderer for the validation column.
        int validColName = ConfigurationTableModel.ConfigTableCols.CONFIG_VALID_COL.ordinal();
        // Validation cells get a renderer built around this table.
        table.getColumnModel().getColumn(validColName).setCellRenderer(new ConfigValidatorRenderer(table));

        // Record the newly created JTable in the class
        fTable = table;

        // Record the scroll pane containing the table. 
        fScrollPane = initializeScrollPane();
    }

    /**
     * Measures the column title by asking the header renderer for its component, with no selection
     * or focus and with row and column -1; the result is raised to minWidth if smaller.
     */
    private void setColumnSize(TableColumn column, DefaultSortableTable table, TableCellRenderer renderer, int minWidth)
    {
        Component comp =
            renderer.getTableCellRendererComponent(table, column.getHeaderValue(), false, false, -1, -1);
        int width = comp.getPreferredSize().width;
        width += COLUMN_MARGIN;
        column.setPreferredWidth(width < minWidth ? minWidth : width);
    }
    
    /**
     * Compares against the localized local-configuration name from the bundle, so the check
     * follows the bundle in use.
     */
    private boolean isLocalConfig(String configName)
    {
        return configName.equals(sRes.getString("name.LocalConfig"));
    }

    /**
     * Notifies each registered ConfigurationChangeListener in turn; getListeners returns a new
     * array, so a listener that adds or removes itself during the loop does not change this pass.
     */
    private void fireConfigurationChanged()
    {
        ConfigurationChangeListener[] confChangeListener = fListenerList.getListeners(ConfigurationChangeListener.class);
        for (ConfigurationChangeListener listener : confChangeListener) {
            listener.configurationChanged();
        }
    }

    /**
     * Delete, duplicate, properties and export all need a selected row; undo and redo are enabled
     * through stateChange instead.
     */
    private void updateActions()
    {
        boolean selection = fTable.getSelectedRowCount() > 0;
        fDeleteAction.setEnabled(selection);
        fDuplicateAction.setEnabled(selection);
        fPropertiesAction.setEnabled(selection);
        fExportAction.setEnabled(selection);
    }

    /**
     * Builds a new menu on each popup from the shared action objects, so each item shows the
     * enabled state set by updateActions.
     */
    private void showPopupMenu(Point point)
    {
        MJPopupMenu menu = new MJPopupMenu();
        menu.add(fDeleteAction);
        menu.add(fDuplicateAction);
        menu.addSeparator();
        menu.add(fExportAction);
        menu.addSeparator();
        menu.add(fPropertiesAction);
        int x = (int) point.getX();
        int y = (int) point.getY();
        menu.setLocation(x, y);
        menu.setEnabled(true);
        menu.show(fTable, x, y);
    }

    /**
     * The mouse handler is also attached to the scroll pane, so clicks in the empty area below the
     * rows reach it too. The viewport takes the table background so that area matches the table.
     */
    private MJScrollPane initializeScrollPane()
    {
        MJScrollPane scrollPane = new MJScrollPane(fTable);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollPane.addMouseListener(fTableMouseHandler);
        scrollPane.setName("ConfigTablePane"); //$NON-NLS-1$
        scrollPane.getViewport().setBackground(fTable.getBackground());
        return scrollPane;
    }

    /**
     * Undoes the last configuration change. stateChange sets its label and enabled state;
     * actionPerformed sends asyncUndo, and its updater notifies ConfigurationChangeListeners
     * whatever the result.
     */
    public class UndoAction extends MJAbstractAction implements ConfigUndoStateListener
    {           
        UndoAction()
        {
            // Starts disabled with an empty suffix until the first stateChange arrives.
            setName(MessageFormat.format(sRes.getString("action.UndoSelection"), ""));
            setEnabled(false);
        }

        public void actionPerformed(ActionEvent ae)
        {
            UIToMATLAB.instance().asyncUndo(new UIUpdater<Object>() {

                public void updateUI(Object result)
                {
                    fireConfigurationChanged();
                }
            });
        }
        
        /**
         * NO_UNDOREDO disables the action and drops the suffix. Any other value enables it and
         * passes the undo name in parentheses to the label pattern; for example, undoName "Delete"
         * is passed as " (Delete)".
         */
        public void stateChange(ConfigUndoAction undoAction, String undoName,
                                ConfigUndoAction redoAction, String redoName)
        {
            if(undoAction == ConfigUndoAction.NO_UNDOREDO)
            {
                setName(MessageFormat.format(sRes.getString("action.UndoSelection"), ""));
                setEnabled(false);
            }
            else
            {
                String name = " (" + undoName + ")";
                setName(MessageFormat.format(sRes.getString("action.UndoSelection"), name));
                setEnabled(true);
            }
        }
    }
    
    /**
     * Reads the redo half of each stateChange and sends asyncRedo, notifying
     * ConfigurationChangeListeners when the reply arrives.
     */
    public class RedoAction extends MJAbstractAction implements ConfigUndoStateListener
    {
        RedoAction()
        {
            setName(MessageFormat.format(sRes.getString("action.RedoSelection"), ""));
            setEnabled(false);
        }

        public void actionPerformed(ActionEvent ae)
        {
            UIToMATLAB.instance().asyncRedo(new UIUpdater<Object>() {
                public void updateUI(Object result)
                {
                    fireConfigurationChanged();
                }
            });
        }

        public void stateChange(ConfigUndoAction undoAction, String undoName,
                                ConfigUndoAction redoAction, String redoName)
        {
            // NO_UNDOREDO for redo disables the action and clears the suffix; otherwise redoName
            // is shown in parentheses.
            if(redoAction == ConfigUndoAction.NO_UNDOREDO)
            {
                setName(MessageFormat.format(sRes.getString("action.RedoSelection"), ""));
                setEnabled(false);
            }
            else
            {
                String name = " (" + redoName + ")";
                setName(MessageFormat.format(sRes.getString("action.RedoSelection"), name));
                setEnabled(true);
            }
        }
    }

    /**
     * Has a fixed label; stateChange only toggles enabled from the undo half. actionPerformed
     * sends asyncUndo and notifies listeners on reply.
     */
    public class UndoAllAction extends MJAbstractAction implements ConfigUndoStateListener
    {
        UndoAllAction()
        {
            super(sRes.getString("action.UndoAllSelection"));
            setEnabled(false);
        }

        public void actionPerformed(ActionEvent ae)
        {
            UIToMATLAB.instance().asyncUndo(new UIUpdater<Object>() {

                public void updateUI(Object result)
                {
                    fireConfigurationChanged();
                }
            });
        }
        
        public void stateChange(ConfigUndoAction undoAction, String undoName,
                                ConfigUndoAction redoAction, String redoName)
        {
            if(undoAction == ConfigUndoAction.NO_UNDOREDO)
            {
                setEnabled(false);
            }
            else
            {
                setEnabled(true);
            }
        }
    }
    
    /**
     * Has a fixed label; stateChange only toggles enabled from the redo half. actionPerformed
     * sends asyncRedo and notifies listeners on reply.
     */
    public class RedoAllAction extends MJAbstractAction implements ConfigUndoStateListener
    {
        RedoAllAction()
        {
            super(sRes.getString("action.RedoAllSelection"));
            setEnabled(false);
        }

        public void actionPerformed(ActionEvent ae)
        {
            UIToMATLAB.instance().asyncRedo(new UIUpdater<Object>() {

                public void updateUI(Object result)
                {
                    fireConfigurationChanged();
                }
            });
        }
        
        public void stateChange(ConfigUndoAction undoAction, String undoName,
                                ConfigUndoAction redoAction, String redoName)
        {
            if(redoAction == ConfigUndoAction.NO_UNDOREDO)
            {
                setEnabled(false);
            }
            else
            {
                setEnabled(true);
            }
        }
    }

    /**
     * Exports the selected configuration to a file the user picks. The suggested file name is the
     * configuration name with non-word characters removed, plus ".mat"; for example, "my config-1"
     * becomes "myconfig1.mat".
     */
    private class ExportAction extends MJAbstractAction
    {
        /**
         * Serves only as the parent of the save dialog and is never added to a container here.
         */
        private MJButton iExportButton;
        
        ExportAction()
        {
            super(sRes.getString("action.ExportSelection"));
            iExportButton = new MJButton(sRes.getString("action.Export")); //$NON-NLS-1$
            setEnabled(false);
        }

        public void actionPerformed(ActionEvent actionevent)
        {
            int row = fTable.getSelectedRow();
            if (row < 0) 
            {
                return;
            }
            int nameColumn = CONFIG_NAME_COLUMN;
            TableModel model = fTable.getModel();
            final String configName = (String) model.getValueAt(row, nameColumn);
            String tempFileName = convertToASCIIWord(configName);
            if (tempFileName == null || tempFileName.equals("")) 
            {
                // When no word characters remain, the name becomes "tp", then a random whole
                // number from 0 to 10000 from rounding Math.random() * 10000, then ".mat".
                tempFileName = "tp" + Math.round(Math.random() * 10000) + ".mat"; //$NON-NLS-1$ //$NON-NLS-2$
            }
            else 
            {
                tempFileName = tempFileName + ".mat"; //$NON-NLS-1$
            }
            ConfigFileChooser filechooser = new ConfigFileChooser();
            filechooser.setSelectedFile(new File(tempFileName));
            filechooser.setDialogTitle(sRes.getString("title.ChooseExportFile")); //$NON-NLS-1$
            filechooser.showSaveDialog(iExportButton);
            // Only the approve state continues; any other state ends silently.
            if(filechooser.getState() == JFileChooser.APPROVE_OPTION) 
            {
                if(filechooser.getSelectedFile() == null)
                {
                    // A missing file shows an error and stops before any export request is sent.
                    String errMessage = MessageFormat.format(sRes.getString("message.EmptyConfigFileName"), new Object[] {});
                    MJOptionPane.showMessageDialog(fTable, errMessage, sRes.getString("title.ChooseExportFile"), JOptionPane.ERROR_MESSAGE);
                    return;
                }
                else
                { 
                    // The call to normalize pathname takes care of making 
                    // the slash in windows as forward slashes and vice versa
                    final String fullFilename = FileUtils.normalizePathname(filechooser.getSelectedFile().getAbsolutePath());
                    // The path is normalized first. The export runs asynchronously, and only an
                    // Exception result produces a message naming the target path; success shows
                    // nothing.
                    UIToMATLAB.instance().asyncExportConfigToFile(new UIUpdater<Object>(){

                        public void updateUI(Object result)
                        {
                            if (result instanceof Exception)
                            {
                                String errMessage = MessageFormat.format(sRes.getString("message.FailedToSave"), fullFilename);
                                MJOptionPane.showMessageDialog(fTable, errMessage, sRes.getString("title.ChooseExportFile"), JOptionPane.ERROR_MESSAGE);
                                return;
                            }
                        }}, configName, fullFilename);

                }
            }
        }
    }

    /**
     * Opens the configuration dialog for the selected row; without a selection, nothing happens.
     */
    private class PropertiesAction extends MJAbstractAction
    {
        PropertiesAction()
        {
            super(sRes.getString("action.PropertiesSelection"));
            setEnabled(false);
        }

        public void actionPerformed(ActionEvent actionevent)
        {
            int row = fTable.getSelectedRow();
            if (row > -1) {
                int column = CONFIG_NAME_COLUMN;
                TableModel model = fTable.getModel();
                String configurationName = (String) model.getValueAt(row, column);
                ConfigurationManagerUI.launchConfigDialog(configurationName);
            }
        }
    }

    /**
     * Duplicates through asyncCloneConfig. The updater receives the copy's name, reloads every row
     * and then selects the copy, because a row can be selected only once it exists in the table.
     */
    private class DuplicateAction extends MJAbstractAction
    {
        DuplicateAction()
        {
            super(sRes.getString("action.DuplicateSelection")); //$NON-NLS-1$
            setEnabled(false);
        }

        public void actionPerformed(ActionEvent actionevent)
        {
            final int row = fTable.getSelectedRow();
            if (row < 0) {
                return;
            }
            int column = CONFIG_NAME_COLUMN;
            TableModel model = fTable.getModel();
            String configName = (String) model.getValueAt(row, column);
            UIToMATLAB.instance().asyncCloneConfig(new UIUpdater<String>(){

                public void updateUI(final String newConfigName)
                {
                    // Select the new copy once the table has been reloaded.
                    Callable<Object> selectUI = new Callable<Object>(){
                        public Object call()
                        {
                            selectConfig(newConfigName);
                            return null;
                        }
                    };
                    // selectUI runs only after the reload succeeds; a failed reload leaves the
                    // copy unselected.
                    initializeTable(selectUI);
                }
            }, configName);
        }
    }

    /**
     * Asks for confirmation, then removes the selected configuration. The table is not reloaded
     * here; only ConfigurationChangeListeners are told once the removal replies.
     */
    private class DeleteAction extends MJAbstractAction
    {
        DeleteAction()
        {
            super(sRes.getString("action.DeleteSelection")); //$NON-NLS-1$
            setEnabled(false);
        }

        public void actionPerformed(ActionEvent actionevent)
        {
            int row = fTable.getSelectedRow();
            if (row > -1) {
                // An edit on the row being deleted is cancelled, so nothing is written back to
                // that row. An edit on another row is stopped, which commits it, before the dialog
                // opens.
                int editRow = fTable.getEditingRow();
                if (editRow == row) {
                    fTable.getCellEditor().cancelCellEditing();
                }
                else if (editRow >= 0) {
                    fTable.getCellEditor().stopCellEditing();
                }

                int column = CONFIG_NAME_COLUMN;
                TableModel model = fTable.getModel();
                final String configToBeDeleted = (String) model.getValueAt(row, column);
                Object[] messageArgs = new Object[] {configToBeDeleted};
                int ok;
                
                // The local configuration gets its own warning text. Both branches show the same
                // yes/no dialog, and only YES sends the removal.
                if (isLocalConfig(configToBeDeleted)) 
                {
                    String message = MessageFormat.format(sRes.getString("message.DeleteLocalConfig"), messageArgs); //$NON-NLS-1$
                    ok = MJOptionPane.showConfirmDialog(fTable, message, sRes.getString("title.DeleteConfig"), JOptionPane.YES_NO_OPTION); //$NON-NLS-1$
                }
                else
                {
                    String message = MessageFormat.format(sRes.getString("message.ConfirmDelete"), messageArgs); //$NON-NLS-1$
                    ok = MJOptionPane.showConfirmDialog(fTable, message, sRes.getString("title.DeleteConfig"), JOptionPane.YES_NO_OPTION); //$NON-NLS-1$
                }
                
                if (ok == JOptionPane.YES_OPTION) {
                    UIToMATLAB.instance().asyncRemoveConfig(new UIUpdater<Object>() 
                    {
    
                        public void updateUI(Object o)
                        {
                            fireConfigurationChanged();
                        }
    
                    }, configToBeDeleted);
                }
            }
        }
    }

    /**
     * Shared by the table and its scroll pane. Popups are checked on both press and release
     * because platforms report isPopupTrigger on different ones. Plain clicks clear the selection,
     * are ignored, or open the properties dialog.
     */
    private class TableMouseHandler extends MouseAdapter
    {
        public void mousePressed(MouseEvent event)
        {
            checkContextTrigger(event);
        }

        public void mouseReleased(MouseEvent event)
        {
            checkContextTrigger(event);
        }

        /**
         * A popup trigger outside any row clears the selection, and the override may restore it
         * since fClearingSelection stays false. A trigger in the default column is ignored.
         * Otherwise the row under the pointer is selected before the menu shows, so the actions
         * act on that row, and the event is consumed.
         */
        private void checkContextTrigger(MouseEvent event) {
            if (event.isPopupTrigger()) {
                Point eventPoint = event.getPoint();
                int row = fTable.rowAtPoint(eventPoint);
                int column = fTable.columnAtPoint(eventPoint);
                if (row < 0) {
                    fTable.clearSelection();
                    return;
                }
                // Ignore the radio button column.
                if (column == CURRENT_CONFIG_COLUMN) {
                    return;
                }
                fTable.setRowSelectionInterval(row, row);
                showPopupMenu(eventPoint);
                event.consume();
            }            
        }

        /**
         * A click outside any row really clears the selection, because fClearingSelection is
         * raised around the call. Clicks in the default column are left to the radio button
         * editor. A left-button click with a count of two or more opens the configuration dialog.
         */
        public void mouseClicked(MouseEvent mouseEvent)
        {
            Point eventPoint = mouseEvent.getPoint();
            int row = fTable.rowAtPoint(eventPoint);
            int column = fTable.columnAtPoint(eventPoint);
            if (row < 0) 
            {
                fClearingSelection = true;
                fTable.clearSelection();
                fClearingSelection = false;
                return;
            }
            else if (column == CURRENT_CONFIG_COLUMN)
            {
            	// Ignore the radio button column
                return;
            }
            else if (mouseEvent.getButton() == MouseEvent.BUTTON1 && mouseEvent.getClickCount() >= 2) 
            {
                mouseEvent.consume();
                // Converts the view row to a model row before reading fTableModel directly,
                // because sorting makes the two differ; SortableTable returns negative rows
                // unchanged, so the > -1 test holds.
                int modelIndex = fTable.convertRowIndexToUnderlyingModel(row);
                if (modelIndex > -1)
                {
                    String configurationName = (String) fTableModel.getValueAt(modelIndex, CONFIG_NAME_COLUMN);
                    ConfigurationManagerUI.launchConfigDialog(configurationName);
                }
            }
        }
    }

    /**
     * Stores the name and fires SELECTED_CONFIG_PROPERTY. PropertyChangeSupport sends nothing when
     * old and new values are equal and non-null, so reselecting the same name is silent.
     */
    private void setSelectedConfig(String s)
    {
        String previous = fSelectedConfig;
        fSelectedConfig = s;
        fChangeSupport.firePropertyChange(SELECTED_CONFIG_PROPERTY, previous, fSelectedConfig);
    }

    /**
     * Table subclass that ends an edit when focus leaves the table and keeps negative row indexes
     * unchanged during conversion.
     */
    class SortableTable extends DefaultSortableTable
    {
        public SortableTable(ConfigurationTableModel model)
        {
            super(model);
            putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        }

        /**
         * A -1 from rowAtPoint is returned as is rather than passed to the parent's conversion.
         */
        protected int convertRowIndexToUnderlyingModel(int rowIndex)
        {
            // Don't want -1 index to be converted into something else
            if (rowIndex < 0) 
            {
                return rowIndex;
            }
            return super.convertRowIndexToUnderlyingModel(rowIndex);
        }
    }

    /**
     * Nulls sort before any status, and two nulls are equal; otherwise ValidationStatus's own
     * ordering decides.
     */
    private static class ConfigValidationComparator implements Comparator<ValidationStatus>
    {
        public int compare(ValidationStatus o1, ValidationStatus o2)
        {
            if (o1 == null && o2 == null) {
                return 0;
            }
            else if (o1 == null) {
                return -1;
            }
            else if (o2 == null) {
                return 1;
            }
            else
                return o1.compareTo(o2);
        }
    }
    
    /**
     * Nulls sort first. Non-null values use String.compareTo, which compares UTF-16 code units and
     * is case-sensitive, so "Zeta" sorts before "alpha".
     */
    private static class StringComparator implements Comparator
    {
        public int compare(Object o1, Object o2)
        {
            if (o1 == null && o2 == null)
            {
                return 0;
            }
            if (o1 == null)
            {
                return -1;
            }
            if (o2 == null)
            {
                return 1;
            }
            return ((String) o1).compareTo((String) o2);
        }
    }

    /**
     * Null counts as FALSE. Since FALSE compares below TRUE, an ascending sort puts the default
     * row last.
     */
    private static class BooleanComparator implements Comparator
    {
        public int compare(Object o1, Object o2)
        {
            Boolean b1 = o1 == null ? Boolean.FALSE : (Boolean)o1;
            Boolean b2 = o2 == null ? Boolean.FALSE : (Boolean)o2;
            return b1.compareTo(b2);
        }
    }
    
    /**
     * Splits on \W (any character other than a-z, A-Z, 0-9 and _) and joins the pieces, which
     * removes those characters. For example, "my config (2)" becomes "myconfig2", and a name with
     * no word characters gives an empty string.
     */
    private String convertToASCIIWord(String str)
    {
        String convertedStr = "";
        String[] strArray = str.split("\\W");
        for (String s : strArray)
        {
            convertedStr = convertedStr + s;
        }
        return convertedStr;
    }
}
