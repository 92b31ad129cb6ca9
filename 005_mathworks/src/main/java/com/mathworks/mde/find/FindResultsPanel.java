/*
 * Shows search results as a sortable table of file name or full path, line number and matched
 * text, optionally with a status line and a spinner of searched directories. Callers pass rows to
 * addResult, which stores them in a locked cache. With a status panel, a background thread moves
 * the cached rows into the model on the event thread every 200 ms, once the event queue is idle.
 * SortDecorator sits between the table and CustomModel as an index permutation that header clicks
 * reorder, and every selection-based action reads rows through it: opening in the editor, opening
 * through a MATLAB command or the system, and copying. Column widths are read from FindFilesPrefs
 * at construction and written back after header clicks and when the update thread finishes.
 */
package com.mathworks.mde.find;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.MLEditorServices;
import com.mathworks.mwswing.AppearanceFocusDispatcher;
import com.mathworks.mwswing.AppearanceFocusEvent;
import com.mathworks.mwswing.AppearanceFocusListener;
import com.mathworks.mwswing.MJCheckBoxMenuItem;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJSpinner;
import com.mathworks.mwswing.MJTable;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.datatransfer.MJClipboard;
import com.mathworks.mwswing.table.SortedTable;
import com.mathworks.mwswing.table.SortedTableHeaderRenderer;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.StringUtils;
import com.mathworks.widgets.SyntaxTextLabel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JFormattedTextField;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SpinnerListModel;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class FindResultsPanel extends MJPanel {
    /**
     * Model column indices. The model always holds four columns (name, full path, line, text), but
     * the view shows only one of the two name columns at a time.
     */
    private final static int FILENAME_COLUMN = 0;
    private final static int PATH_COLUMN = 1;
    private final static int LINE_NUM_COLUMN = 2;
    
    /**
     * Open modes that OpenAction, the key listener and the mouse adapter pass to
     * openSelectedFiles.
     */
    private final static int OPEN = 0;
    private final static int OPEN_AS_TEXT = 1;
    private final static int OPEN_OUTSIDE_MATLAB = 2;

    /**
     * Left inset in pixels for cell text, shared by both renderers.
     */
    private final static int HGAP = 4;
    
    /**
     * Static, so all panels share it; each constructor reloads it before any label, action or menu
     * reads it.
     */
    private static ResourceBundle sRes;

    private MyTable fResultsTable;
    private CustomModel fCustomModel;
    private MJLabel fResults;
    private MJPanel fDirPanel;
    private TableColumn fFileTableColumn;
    private TableColumn fPathTableColumn;
    private TableColumn fLineNoColumn;
    private TableColumn fResultColumn;
    private MJSpinner fDirectories;
    private SpinnerListModel fSpinnerModel;;
    private MJScrollPane fScrollpane;
    private EntryRenderer fEntryRenderer;
    private MyCodeRenderer fCodeRenderer;
    private Matlab fMatlab;
    
    private MJPopupMenu fPopupMenu;
    private CopyAction fCopyAction;
    private JMenuItem fCopyMenuItem;
    private JMenuItem fOpenMenuItem;
    private MJCheckBoxMenuItem fShowFullPathMenuItem;
    
    /**
     * The model the table actually uses; the table's row indices are positions in this sorter's
     * permutation, not rows of fCustomModel.
     */
    private SortDecorator fSorter;
    /**
     * Widest rendered text width seen so far, in pixels. It starts at 400 and only grows, and it
     * drives the width of the text column.
     */
    private int fMaxLineLength = 400;

    /**
     * One header per model column, in model order.
     */
    private String[] fColumnHeaders = {FindFiles.sRes.getString("header.Filename"), 
			        FindFiles.sRes.getString("header.Filename"), 
			        FindFiles.sRes.getString("header.Line"), 
			        FindFiles.sRes.getString("header.Text")};
    /**
     * Saved widths for the visible name column, the line column and the text column; -1 in any
     * slot means use the default.
     */
    private int[] fColumnWidths = new int[3];

    /**
     * Rows waiting to enter the model, guarded by locking on the list itself. It becomes null
     * after the update thread's final publish, and publishing skips it from then on.
     */
    private ArrayList fCachedToAdd = new ArrayList();
    /**
     * Created and started only when the panel has a status area.
     */
    private UpdateThread fUpdateThread;
    
    /**
     * When true, publishChanges does not wait for the event queue to become empty.
     */
    private boolean fIsTesting = false;
    
    /**
     * With aStatusPanel true, the constructor also builds the status label, the directory spinner,
     * the popup menu, the copy and close-tab key bindings and the update thread; otherwise those
     * fields stay null.
     */
    public FindResultsPanel(boolean aStatusPanel)
    {
        sRes = ResourceBundle.getBundle("com.mathworks.mde.find.resources.RES_FindFiles");
                
        fMatlab = new Matlab();
        setLayout(new BorderLayout());
        // A one-row placeholder gives DefaultTableModel its four-column shape, and CustomModel
        // removes that row immediately.
        String[][] data = {{"", "", "", ""}};
        fCustomModel = new CustomModel(data, fColumnHeaders);
        
        fResultsTable = new MyTable(fCustomModel);
        
        // The sorter wraps the model before the table is switched to it, so every table row index
        // passes through the sorter's permutation.
        fSorter = new SortDecorator(fCustomModel);
        JTableHeader header = fResultsTable.getTableHeader();
        TableCellRenderer renderer = header.getDefaultRenderer();
        header.setDefaultRenderer(new SortedTableHeaderRenderer(renderer));
        
        fResultsTable.setModel(fSorter);
        fResultsTable.setName("ResultsTable");
        fResultsTable.getAccessibleContext().setAccessibleName(sRes.getString("acc.SearchResults"));
        fResultsTable.addMouseListener(new ResultsMouseAdapter());
        fResultsTable.setBackground(FindFiles.getBackgroundColor());
        fResultsTable.setForeground(FindFiles.getTextColor());
        fEntryRenderer = new EntryRenderer();
        // EntryRenderer becomes the default for every Object-typed column; the Object class is
        // looked up once and kept in the static objectClass.
        fResultsTable.setDefaultRenderer((objectClass == null) 
        		? objectClass = classForName("java.lang.Object") : objectClass, 
        		fEntryRenderer);
        fCodeRenderer = new MyCodeRenderer(0);
        // Model column 3 holds the matched text and is drawn with syntax colouring. This runs
        // before the path column is removed, so view index 3 still refers to it.
        fResultsTable.getColumnModel().getColumn(3).setCellRenderer(fCodeRenderer); 

        fFileTableColumn = fResultsTable.getColumnModel().getColumn(0);
        fPathTableColumn = fResultsTable.getColumnModel().getColumn(1);
        // The full path column starts hidden; showFullPathnames swaps it with the file name
        // column.
        fResultsTable.removeColumn(fPathTableColumn);
        
        fResultsTable.setCellViewerEnabled(true);
        fResultsTable.addKeyListener(new MyKeyListener());
        fResultsTable.getTableHeader().addMouseListener(new HeaderMouseAdapter());
        
        fScrollpane = new MJScrollPane(fResultsTable);
        fScrollpane.getViewport().setBackground(FindFiles.getBackgroundColor());
        fScrollpane.setName("ResultsScrollPane");
        add(fScrollpane, BorderLayout.CENTER);
        
        if (aStatusPanel)
        {
            GridBagLayout gridbag = new GridBagLayout();
            GridBagConstraints c = new GridBagConstraints();
            MJPanel jPanel = new MJPanel(new GridLayout(2,1));
            jPanel.setName("StatusPanel");
            Object[] args = {""};
            String str = sRes.getString("msg.SearchingString");
            fResults = new MJLabel(MessageFormat.format(str, args));
            fResults.setName("ResultsLabel");

            fCopyAction = new CopyAction();
            // createPopupMenu adds fCopyAction to the menu, so the action must exist first.
            createPopupMenu();
            
            // Ctrl+C, Ctrl+Insert and Alt+W all map to the same copy action.
            fResultsTable.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK), "copy");
            fResultsTable.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, InputEvent.CTRL_MASK), "copy");
            fResultsTable.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_W, InputEvent.ALT_MASK), "copy");
            fResultsTable.getActionMap().put("copy", fCopyAction);
            
            // Ctrl+W closes the results tab through the action that FindFiles supplies.
            fResultsTable.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_W, InputEvent.CTRL_MASK), "closetab");
            fResultsTable.getActionMap().put("closetab", FindFiles.getRemoveTabAction());
            
            c.gridx = 0;
            c.gridy = 0;
            c.anchor = GridBagConstraints.WEST;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.insets = new Insets(2, 2, 2, 2);
            fDirPanel = new MJPanel(gridbag);
            MJLabel lbl = new MJLabel(sRes.getString("label.Directoriessearched"));
            fSpinnerModel = new SpinnerListModel();
            fDirectories = new MJSpinner(fSpinnerModel);
            // The custom editor strips the text field border and names it for accessibility.
            MySpinnerEditor editor = new MySpinnerEditor(fDirectories);
            fDirectories.setEditor(editor);  
            fDirectories.setFont(fResults.getFont());
            ((JSpinner.ListEditor)fDirectories.getEditor()).getTextField().setEditable(false);
            fDirectories.getEditor().getAccessibleContext().
			setAccessibleName(sRes.getString("label.Directoriessearched")); 
            fDirectories.setName("DirsSearchedList");
            gridbag.setConstraints(lbl, c);
            fDirPanel.add(lbl);
            c.gridx = 1;
            c.gridy = 0;
            c.anchor = GridBagConstraints.WEST;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.weightx = 1;
            gridbag.setConstraints(fDirectories, c);
            gridbag.setConstraints(fResults, c);
            fDirPanel.add(fDirectories);
            // Stays hidden here; getDirPanel gives callers access to it.
            fDirPanel.setVisible(false);
            jPanel.add(fResults);
            jPanel.add(fDirPanel);
            add(jPanel, BorderLayout.SOUTH);
            
            fUpdateThread = new UpdateThread();
            // Polls the row cache from now until interruptUpdateThread is called.
            fUpdateThread.start();
        }
        
        // With auto-resize off, columns keep their preferred widths and a horizontal scrollbar
        // appears when they exceed the viewport.
        fResultsTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        fScrollpane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        if (FindFiles.isShowingFullPathnames())
            showFullPathnames(true);

        // View index 1 is the line number column whichever name column is visible, because
        // showFullPathnames always moves the name column to the front.
        fLineNoColumn = fResultsTable.getColumnModel().getColumn(PATH_COLUMN);
        fResultColumn = fResultsTable.getColumnModel().getColumn(2); 

        // The preference has the form "w0; w1; w2". Each token is trimmed and parsed with Integer,
        // so a non-numeric token throws, and more than three tokens overflow fColumnWidths.
        StringTokenizer st = new StringTokenizer(FindFilesPrefs.getColumnSize(), ";");
        
        int count = 0;
        while (st.hasMoreTokens())
        	{
        		fColumnWidths[count++] = new Integer(st.nextToken().trim()).intValue();
        	} 
        
        
        // The file name column and the full path column share the saved width at index 0.
        fFileTableColumn.
			setPreferredWidth((fColumnWidths[0]==-1) ? 150 : fColumnWidths[0]);
        fPathTableColumn.
			setPreferredWidth((fColumnWidths[0]==-1) ? fFileTableColumn.getPreferredWidth() :  fColumnWidths[0]);
        // A -1 for the line column sizes it to fit its header. For example, "200; -1; 500" gives
        // 200 to both name columns, a fitted line column and 500 to the text column, while "-1;
        // -1; -1" gives 150, a fitted column and 350.
        if (fColumnWidths[1] == -1)
        	fLineNoColumn.sizeWidthToFit();
        else
        	fLineNoColumn.setPreferredWidth(fColumnWidths[1]);
        fResultColumn.
			setPreferredWidth((fColumnWidths[2]==-1) ? 350 : fColumnWidths[2]);

        fResultsTable.setFont(FindFiles.getTextFont());
        fResultsTable.setAntialiased(FindFiles.getFontAntialiased());
        // This takes effect only once the table can supply Graphics; until then the row height
        // stays at 18.
        setTableRowHeight(FindFiles.getTextFont());
        
        // Widths are saved on every header mouse release, which also covers the end of a
        // drag-resize.
        fResultsTable.getTableHeader().addMouseListener(new MouseAdapter() {
                public void mouseReleased(MouseEvent aEvent) { saveColumnSize(); } 
            });                                        
    }
    
    /**
     * Writes the same "a; b; c" format that the constructor parses. The first width comes from
     * whichever name column the preference says is shown.
     */
    private void saveColumnSize() {
    	if (FindFilesPrefs.isShowFullPath())
    		FindFilesPrefs.setColumnSize(fPathTableColumn.getWidth() + 
					"; " + 
					fLineNoColumn.getWidth() + 
					"; " + 
					fResultColumn.getWidth());
    	else
        	FindFilesPrefs.setColumnSize(fFileTableColumn.getWidth() + 
					"; " + 
					fLineNoColumn.getWidth() + 
					"; " + 
					fResultColumn.getWidth());        		
    }
    
    /**
     * Builds the row popup: two or three open entries (the outside-MATLAB one is left out on X
     * Windows), copy, and a full-path toggle that starts in the FindFiles state. fOpenMenuItem is
     * reassigned on each add, so it ends up holding the last open entry, and that entry is the one
     * enableDisableMenuItems toggles.
     */
    private void createPopupMenu() {
        fPopupMenu = new MJPopupMenu();
        fOpenMenuItem = fPopupMenu.add(new OpenAction(sRes.getString("popup.Open"), OPEN));
        fOpenMenuItem = fPopupMenu.add(new OpenAction(sRes.getString("popup.OpenAsText"), OPEN_AS_TEXT));
        if (!PlatformInfo.isXWindows())
            fOpenMenuItem = fPopupMenu.add(new OpenAction(sRes.getString("popup.OpenOutside"), OPEN_OUTSIDE_MATLAB));
        fCopyMenuItem = fPopupMenu.add(fCopyAction);
        fPopupMenu.addSeparator();
        fShowFullPathMenuItem = new MJCheckBoxMenuItem(sRes.getString("popup.ShowFullPathnames"));
        fShowFullPathMenuItem.addActionListener(new ShowPathAction());
        fShowFullPathMenuItem.setState(FindFiles.isShowingFullPathnames());
        fPopupMenu.add(fShowFullPathMenuItem);
    }
    
    /**
     * Calls the overridden interrupt, which marks the thread done so that it flushes the cache and
     * saves the column widths before it exits.
     */
    void interruptUpdateThread() {
        fUpdateThread.interrupt();
    }
    
    /**
     * Rows are only cached here and appear in the table at the next publish. A view index of -1
     * means the path column is hidden, so a row that needs its full path switches the view first.
     */
    void addResult(String[] aResult, boolean aForceFullPath) {
        if (aForceFullPath && fResultsTable.convertColumnIndexToView(PATH_COLUMN) == -1)
            showFullPathnames(true);
        fCustomModel.addRowToCache(aResult);
    }
    
    public void setBackgroundColor(Color aColor) {
        fResultsTable.setBackground(aColor);
        fScrollpane.getViewport().setBackground(aColor);
    }
    
    public void setForegroundColor(Color aColor) {
        fResultsTable.setForeground(aColor);
    }
    
    public void setFontAntialiased(boolean aAntialiased) {
        fResultsTable.setAntialiased(aAntialiased);
    }
    
    /**
     * Row height is the font's line height plus one pixel. getGraphics returns null until the
     * table is displayable, and in that case the height is left unchanged.
     */
    void setTableRowHeight(Font aFont) {
        fResultsTable.setFont(aFont);
        Graphics g = fResultsTable.getGraphics();
        if (g != null) {
            int height = g.getFontMetrics().getHeight() + 1;
            if (height != fResultsTable.getRowHeight())
                fResultsTable.setRowHeight(height);    
            g.dispose();
        }
    }
    
    /**
     * Adds the wanted name column at the end, removes the other one, then moves the last column to
     * the front. Traced from [file, line, text]: adding path gives [file, line, text, path],
     * removing file gives [line, text, path], and the move gives [path, line, text].
     */
    void showFullPathnames(boolean aShow) {
        if (aShow) {
            fPathTableColumn.setPreferredWidth(FindFilesPrefs.getFirstColumnSize());
            fResultsTable.addColumn(fPathTableColumn);	   
            fResultsTable.removeColumn(fFileTableColumn);
            // An active sort on the hidden name column moves to the newly shown one and keeps its
            // direction.
            if (fSorter.getSortedColumn() == 0)
                fSorter.sort(1, fSorter.getSortDirection());
        }
        else {
            fFileTableColumn.setPreferredWidth(FindFilesPrefs.getFirstColumnSize());
            fResultsTable.addColumn(fFileTableColumn);
            fResultsTable.removeColumn(fPathTableColumn);
            
            if (fSorter.getSortedColumn() == 1)
                fSorter.sort(0, fSorter.getSortDirection());
        }

        fResultsTable.getColumnModel().moveColumn(fResultsTable.getColumnModel().getColumnCount() - 1, 0);
    }
    
    MJLabel getResultsLabel() {
        return fResults;
    }
    
    MJSpinner getDirLabel() {
        return fDirectories;
    }
    
    /**
     * A null or empty list is ignored, so the spinner keeps its previous entries.
     */
    void setSpinnerList(List aList) {
        if (aList != null && aList.size() > 0)
            fSpinnerModel.setList(aList);
    }
    
    MJPanel getDirPanel() {
        return fDirPanel;
    }
    
    /**
     * Returns the sorter, so row indices match the order the table shows.
     */
    TableModel getFindTableModel() {
        return fSorter;
    }
    
    /**
     * Compares references, so this is true only when row 0 holds the very string object the bundle
     * returns. An empty table counts as showing it, since it has nothing to open.
     */
    private boolean isShowingNoResultsMsg() {
    	if (fSorter.getRowCount() == 0)
    		return true;
    	Object msg = fSorter.getValueAt(0, 0);
    	return (msg == sRes.getString("msg.NoResults")); 
    }
    
    /**
     * Table rows equal sorter rows because the sorter is the table's model. Model column 1 (full
     * path) is used whichever name column is visible.
     */
    private void openSelectedFiles(int aOpenMode) {
        int[] selectedRows = fResultsTable.getSelectedRows();
        if (isShowingNoResultsMsg())
        	return;
        Object msg = fSorter.getValueAt(0, 0);
        
        // The wait cursor stays until the editor branch or a completion observer resets it.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        if (selectedRows.length > 0) {
            for (int i = 0; i < selectedRows.length; i++) {
                String fileName = (String)fSorter.getValueAt(selectedRows[i], 1);
                
                Object temp = fSorter.getValueAt(selectedRows[i], 2);
                String lineNo = temp.toString();
                Integer line = null;
                boolean lineChecked = true;
                if (lineNo == null || lineNo.equals("")) {
                    line = new Integer(1);
                    lineChecked = false;
                }
                else
                    line = new Integer(lineNo);
                File file = new File(fileName);
                // Paths that are missing or that name a directory are skipped without a message.
                if (!file.exists()) 
                    continue;
                if (!file.isFile()) 
                    continue;
                if (fMatlab != null) {
                    if (aOpenMode == OPEN_AS_TEXT) {
                        MLEditorServices.openDocumentToLine(fileName, line.intValue(), true, lineChecked);
                        setCursor(Cursor.getDefaultCursor());
                    }
                    else if (aOpenMode == OPEN) {
                        // Builds uiopen('<path>',1) with the path's single quotes escaped for a
                        // MATLAB string. Only the last file's command gets EvalObserver, which
                        // restores the cursor.
                        StringBuffer buffer = new StringBuffer("uiopen('");
                        buffer.append(StringUtils.quoteSingleQuotes(fileName));
                        buffer.append("',1)");
                        if (i < selectedRows.length - 1)
                            fMatlab.evalConsoleOutput(buffer.toString());
                        else
                            fMatlab.evalConsoleOutput(buffer.toString(), new EvalObserver());
                    }
                    else if (aOpenMode == OPEN_OUTSIDE_MATLAB) {
                        // On Windows, winopen runs once per file, and each observer restores the
                        // cursor.
                        if (PlatformInfo.isWindows()) {
                            StringBuffer buffer = new StringBuffer("winopen('");
                            buffer.append(StringUtils.quoteSingleQuotes(fileName));
                            buffer.append("')");
                            fMatlab.eval(buffer.toString(), new EvalPCSysOpenObserver(true));
                        }
                        else if (PlatformInfo.isMacintosh()) {
                            // Escape single quotes so the name stays one shell argument
                            String[] input = {"open '" +  fileName.replace("'", "'\\''") + "'"};
                            // unix is called with two outputs; only the observer for the last file
                            // restores the cursor on success.
                            fMatlab.feval("unix", input, 2, new FevalMacSysOpenObserver(i == selectedRows.length - 1));
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Does nothing when the selection already matches. The first entry replaces the selection and
     * later entries extend it; -1 and indices past the last row are skipped. After each accepted
     * entry, the view scrolls to the row of aIds[0].
     */
    void setSelectedIndexes(int[] aIds) {
        int[] oldIds = fResultsTable.getSelectedRows();

        if (Arrays.equals(oldIds, aIds))
            return;
            
        for (int i = 0; i < aIds.length; i++) {
            if (aIds[i] != -1 && aIds[i] < fResultsTable.getRowCount())  {
                if (i == 0)
                    fResultsTable.setRowSelectionInterval(aIds[0], aIds[0]);
                else
                    fResultsTable.addRowSelectionInterval(aIds[i], aIds[i]);
                Rectangle cellRect = fResultsTable.getCellRect(aIds[0], 0,false);
                fResultsTable.scrollRectToVisible(cellRect);
            }
        }
    }
    
    /**
     * Open is enabled only when there are real results and a selection; copy needs only a
     * selection.
     */
    private void enableDisableMenuItems() {
        fOpenMenuItem.setEnabled(!isShowingNoResultsMsg() && fResultsTable.getSelectedRowCount() > 0);
        fCopyMenuItem.setEnabled(fResultsTable.getSelectedRowCount() > 0);
    }
    
    /**
     * Shows a modal confirmation dialog over the parent container and returns the option the user
     * picked.
     */
    private int alertUser(Object aMsg, int aOptionType, int aMessageType) {
        return MJOptionPane.showConfirmDialog(getParent(),
					      aMsg, 
					      sRes.getString("title.FindFiles"), 
					      aOptionType, 
					      aMessageType);
    }
    
    JTable getTable() {
        return fResultsTable;
    }
    
    JSpinner getSpinner() {
        return fDirectories;
    }

    /**
     * When set, the update thread publishes without waiting for an idle event queue.
     */
    private void setIsUnittesting(boolean aTesting) {
        fIsTesting = aTesting;
    }
    
    /**
     * True once the update thread has published its final rows and dropped the cache.
     */
    private boolean isDoneAdding() {
        return fCachedToAdd == null;
    }
    
    /**
     * Base model that starts with four columns and no rows, with every cell read-only. Rows enter
     * only through the cache: addRowToCache is called by the search side, and addCachedRows runs
     * on the event thread.
     */
    class CustomModel extends DefaultTableModel {
        public CustomModel(Object[][] aData, Object[] aColumnNames) {
            super(aData, aColumnNames);
            // Removes the placeholder row that the constructor needed.
            super.removeRow(0);
        }
        
        public boolean isCellEditable(int aRow, int aColumn) {
            return false;
        }
        
        public void addRowToCache(Object[] aRowData) {
            synchronized (fCachedToAdd) {
                // Each row is stored as a Vector so it can be appended straight to dataVector.
                fCachedToAdd.add(convertToVector(aRowData));
            }
        }
        
        /**
         * Appends to dataVector directly, which fires no event, so the caller must fire the
         * insert; publishChangesOnEventDispatchingThread does this.
         */
        public void addCachedRows() {
            synchronized (fCachedToAdd) {
                dataVector.addAll(fCachedToAdd);
                fCachedToAdd.clear();
            } 
        }
    }
    
    /**
     * Shows realModel through indexes, a permutation in which view row r displays model row
     * indexes[r]. A change event from realModel, or a read that finds the model has grown,
     * rebuilds the permutation as the identity whenever its length differs, so newly added rows
     * return the view to model order. Listener registration passes straight through to realModel.
     */
    class SortDecorator implements TableModel, TableModelListener {
        private CustomModel realModel;
        private int[]       indexes;
        /**
         * true means ascending.
         */
        private boolean     iSortDirection = true;
        /**
         * -1 until the first sort.
         */
        private int         iSortedColumn = -1;
        
        public SortDecorator(CustomModel aModel) {
            if (aModel == null) {
                throw new IllegalArgumentException(
                    "null models are not allowed"
                );
            }
            this.realModel = aModel;
            realModel.addTableModelListener(this);
            allocate();
        }
        
        public boolean getSortDirection() {
            return iSortDirection;
        }
        
        public int getSortedColumn() {
            return iSortedColumn;
        }
        
        public Object getValueAt(int aRow, int aColumn) {
            if (realModel.getRowCount() > indexes.length)
                allocate();
            return realModel.getValueAt(indexes[aRow], aColumn);
        }
        
        /**
         * Maps a view row to its model row; header clicks use it to keep the selection across a
         * sort.
         */
        public int getRealIndexForRow(int aRow) {
            return indexes[aRow];
        }
        
        /**
         * Linear search for the view row that shows model row aIndex; returns 0 when none does.
         */
        public int getRowForIndex(int aIndex) {
            for (int i = 0; i < indexes.length; i++) {
                if (indexes[i] == aIndex)
                    return i;
            }
            return 0;
        }
        
        public void setValueAt(Object aValue, int aRow, int aColumn) {
            realModel.setValueAt(aValue, indexes[aRow], aColumn);
            if (realModel.getRowCount() > indexes.length)
                allocate();
        }
        
        public void tableChanged(TableModelEvent aEvent) {
            allocate();
        }

        /**
         * Exchange sort on the permutation, with a quadratic number of compares. compare uses a
         * reversed sense, so the ascending pass swaps whenever a later row belongs before position
         * i. Ascending on ["b","a"]: compare gives "a".compareTo("b") < 0, so the rows swap to
         * ["a","b"].
         */
        public void sort(int aColumn, boolean aAscending) {
            int count = getRowCount();
            iSortedColumn = aColumn;
            iSortDirection = aAscending;
            // The descending pass fills positions from the end: position i-1 receives the smallest
            // remaining value, which leaves the larger values in front.
            if (!aAscending) {
                for (int i=count; i>0; i--) {
                    for (int j=i-1; j>0; j--) {
                        if (compare(indexes[i-1], indexes[j-1], aColumn) < 0)
                            swap(j-1, i-1);
                    }
                }
                return;
            }
            for (int i=0; i<count; i++) {
                for (int j=i+1; j<count; j++) {
                    if (compare(indexes[i], indexes[j], aColumn) < 0)
                        swap(i, j);
                }
            }
        }

        public void swap(int aF, int aS) {
            int tmp = indexes[aF];
            indexes[aF] = indexes[aS];
            indexes[aS] = tmp;
        }
    

        /**
         * Negative means aRow2 should come before aRow1 in ascending order. A tie on the line or
         * text column falls back to the shown name column (file or full path, per FindFiles); a
         * tie on a name column falls back to the line number.
         */
        public int compare(int aRow1, int aRow2, int aColumn) {
            Object o1 = realModel.getValueAt(aRow1, aColumn);
            Object o2 = realModel.getValueAt(aRow2, aColumn);
            int result = 0;
            if (aColumn != LINE_NUM_COLUMN)
                result = compareStrings(o1.toString(), o2.toString());
            else
                result = compareLineNumbers(realModel.getValueAt(aRow1, LINE_NUM_COLUMN), realModel.getValueAt(aRow2, LINE_NUM_COLUMN));
            if (result == 0 && aColumn != FILENAME_COLUMN && aColumn != PATH_COLUMN) {
            	int col = 0;
            	if (FindFiles.isShowingFullPathnames())
            		col = 1;
                o1 = realModel.getValueAt(aRow1, col);
                o2 = realModel.getValueAt(aRow2, col);
                result = compareStrings(o1.toString(), o2.toString());
            }
            else if (result == 0 && (aColumn == FILENAME_COLUMN || aColumn == PATH_COLUMN)) {
                result = compareLineNumbers(realModel.getValueAt(aRow1, LINE_NUM_COLUMN), realModel.getValueAt(aRow2, LINE_NUM_COLUMN));
            }
            return result;
        }
        
        /**
         * Trimmed and case-insensitive, with the arguments reversed so the result is negative when
         * aS sorts first.
         */
        private int compareStrings(String aF, String aS) {
            return aS.trim().toLowerCase().compareTo(aF.trim().toLowerCase());
        }
        
        /**
         * Values are Strings. When either is blank, they are compared by length, so blank against
         * a number gives -1 or 1; traced through the ascending pass, this puts blank line numbers
         * after numbered ones. Numbers compare in reverse like strings, so rows 5 then 3 swap to
         * 3, 5. A non-numeric non-blank value throws NumberFormatException.
         */
        private int compareLineNumbers(Object aF, Object aS) {
            if (((String)aF).length() == 0 || ((String)aS).length() == 0) {
                if (((String)aF).length() < ((String)aS).length())
                    return -1;
                else if (((String)aF).length() == ((String)aS).length())
                    return 0;
                else
                    return 1;
            }
            
            Integer e = new Integer((String)aF);
            Integer r = new Integer((String)aS);
            return r.compareTo(e);
        }
        
        /**
         * Rebuilds indexes as the identity only when its length differs from the row count;
         * otherwise the current order is kept.
         */
        private void allocate() {
            if ((indexes == null)||(indexes.length != getRowCount())) {
                indexes = new int[getRowCount()];
            }
            else {
                return;
            }
            for (int i=indexes.length-1; i>=0; i--) {
                indexes[i] = i;
            }
        }
        
        public int getRowCount() {
            return realModel.getRowCount();
        }
        
        public int getColumnCount() {
            return realModel.getColumnCount();
        }
        
        public String getColumnName(int aColumn) {
            return realModel.getColumnName(aColumn);
        }
        
        public Class getColumnClass(int aColumn) {
            return realModel.getColumnClass(aColumn);
        }
        
        public boolean isCellEditable(int aRow, int aColumn) {
            return realModel.isCellEditable(aRow, aColumn);
        }
        
        public void addTableModelListener(TableModelListener aL) {
            realModel.addTableModelListener(aL);
        }
        
        public void removeTableModelListener(TableModelListener aL) {
            realModel.removeTableModelListener(aL);
        }
        
        public void addRow(Object[] aRow) {
            realModel.addRow(aRow);
        }
    }
    
    /**
     * Strips the text field's border and sets its accessible name each time the field is fetched.
     */
    private class MySpinnerEditor extends JSpinner.ListEditor {
        public MySpinnerEditor(JSpinner spinner) {
            super(spinner);
        }
        
        public JFormattedTextField getTextField() {
            JFormattedTextField t = super.getTextField();
            t.setBorder(null);
            t.getAccessibleContext().
				setAccessibleName(sRes.getString("label.Directoriessearched"));
            return t;
        }
    }

    private static Class objectClass;
    /**
     * Wraps Class.forName and turns a missing class into NoClassDefFoundError.
     */
    static Class classForName(String aClass) {
        try {
            return Class.forName(aClass);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    } 

    /**
     * Table that exposes the sorter's state through SortedTable and switches to secondary
     * selection colours when focus moves outside it.
     */
    private class MyTable extends MJTable implements SortedTable {
        private boolean fIsPrimaryFocusOwner = false;
        
        public MyTable(TableModel aModel) {
            super(aModel);
            // Default row height until setTableRowHeight can measure the font.
            setRowHeight(18);
            fIsPrimaryFocusOwner = true;
            AppearanceFocusDispatcher dispatcher = new AppearanceFocusDispatcher();
            dispatcher.addAppearanceFocusListener(new MyAppearanceFocusListener());
            addFocusListener(dispatcher);
        }
        
        public int getSortColumn() {
            return fSorter.getSortedColumn();
        }
        
        /**
         * Returns 0 for ascending or unsorted and 1 for descending.
         */
        public int getSortDirection() {
            if (fSorter.getSortedColumn() == -1)
                return 0;
            return (fSorter.getSortDirection()) ? 0 : 1;
        }
        
        private class MyAppearanceFocusListener implements AppearanceFocusListener {
            /**
             * Focus counts as lost only when the component gaining it is neither the table nor
             * inside it; the loop walks up the gaining component's parents looking for the table.
             */
            public void appearanceFocusLost(AppearanceFocusEvent aEvent) {
                Component lostComponent = aEvent.getFocusEvent().getComponent();
                Component gainedComponent = aEvent.getFocusEvent().getOppositeComponent();

                boolean match = false;
                while (!match && gainedComponent != null) {
                    match = gainedComponent.equals(lostComponent);
                    gainedComponent = gainedComponent.getParent();
                }
                if (!match)
                    setIsPrimaryFocusOwner(false);
            }

            public void appearanceFocusGained(AppearanceFocusEvent aEvent) {
                setIsPrimaryFocusOwner(true);
            }
        }
                
        /**
         * Switches between primary and secondary selection colours. The foreground is set through
         * super to get past the guard in setSelectionForeground.
         */
        private void setIsPrimaryFocusOwner(boolean aIsOwner) {
            if (aIsOwner) {
                setSelectionBackground(SystemColor.textHighlight);
                super.setSelectionForeground(SystemColor.textHighlightText);
            }
            else {
                setSelectionBackground(MJUtilities.getSecondarySelectionBackground(this));
                super.setSelectionForeground(MJUtilities.getSecondarySelectionForeground(this));
            }
            fIsPrimaryFocusOwner = aIsOwner;
        }
        
        /**
         * While the table is not the primary focus owner, outside calls are ignored so that the
         * secondary colour is not overwritten.
         */
        public void setSelectionForeground(Color aSelectionForeground) {
            if (fIsPrimaryFocusOwner)
                super.setSelectionForeground(aSelectionForeground); 
        }
        
        boolean getIsPrimaryFocusOwner() {
            return fIsPrimaryFocusOwner;
        }
        
        /**
         * Copies the selected rows as tab-separated visible columns in view order, with rows
         * joined by newlines and no trailing newline. On X Windows, a non-empty copy also goes to
         * the primary selection.
         */
        public void copy() {
            int[] indices = getSelectedRows();
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < indices.length; i++) {
                for (int j = 0; j < getColumnModel().getColumnCount(); j++) {
                    buffer.append(getValueAt(indices[i], j));
                    if (j != getColumnModel().getColumnCount() - 1)
                        buffer.append("\t");
                }
                if (i != indices.length - 1)
                    buffer.append("\n");
            }
            
            if (indices.length > 0 && PlatformInfo.isXWindows())
                MJClipboard.getMJClipboard().setXSelectionContents(buffer.toString());
            MJClipboard.getMJClipboard().setContents(buffer.toString(), null);
        }
    }
    
    /**
     * Every 200 ms it waits for the event queue to drain, then schedules a publish on the event
     * thread. interrupt marks it done, so the loop exits and a final publish and a width save
     * follow.
     */
    private class UpdateThread extends Thread {
        private boolean iDone = false;
        private Runnable iPublishRunnable;
        
        public UpdateThread() {
            iPublishRunnable = new Runnable() { public void run() { publishChangesOnEventDispatchingThread(); } };
        }
        
        public void run() {
            while (!isInterrupted() && !iDone) {
                try {
                    // An interrupt during sleep is swallowed; the loop condition then sees iDone
                    // and exits.
                    sleep(200);
                    publishChanges();
                } catch (InterruptedException ie) { }
            }
            if (iDone) {
                publishChanges();
                saveColumnSize();
            }
        }
        
        public void interrupt() {
            iDone = true;
            super.interrupt(); 
        }
        
        private void publishChanges() {
            EventQueue eq = Toolkit.getDefaultToolkit().getSystemEventQueue();
            // Waits in 25 ms steps while events are pending, so adding rows does not compete with
            // user input; an interrupt ends the wait.
            while (eq.peekEvent() != null && !fIsTesting) {
                try {
                    sleep(25);
                } catch (InterruptedException ie) { break; }
            }
            
            SwingUtilities.invokeLater(iPublishRunnable);
        }
        
        /**
         * Moves cached rows into the model and fires an insert over the new range; for example, 10
         * old rows plus 5 cached rows fire rows 10 to 14. After the final publish, the cache is
         * dropped under its own lock, which makes isDoneAdding true.
         */
        private void publishChangesOnEventDispatchingThread() {
            int oldCount = fCustomModel.getRowCount();
            if (fCachedToAdd != null) {
                fCustomModel.addCachedRows();
                fCustomModel.fireTableRowsInserted(oldCount, fCustomModel.getRowCount() - 1);
                if (iDone)
                    synchronized (fCachedToAdd) {
                        fCachedToAdd = null;
                    }
            }
        }
    }
    
    /**
     * Enter is consumed on key press and key typed, which keeps the table's own Enter binding from
     * acting. On release, Enter opens the selection as text. Every released key is consumed.
     */
    private class MyKeyListener implements KeyListener {
        public void keyTyped(KeyEvent aEvent) {
        	if (aEvent.getKeyCode() == KeyEvent.VK_ENTER)
				aEvent.consume();
        }
        public void keyPressed(KeyEvent aEvent) {
        	if (aEvent.getKeyCode() == KeyEvent.VK_ENTER)
				aEvent.consume();
        }
        public void keyReleased(KeyEvent aEvent) {
			if (aEvent.getKeyCode() == KeyEvent.VK_ENTER)
				openSelectedFiles(OPEN_AS_TEXT);
			aEvent.consume();
		}
    }
    
    /**
     * A single label reused for every plain cell, so its colours are reset on each call.
     */
    private class EntryRenderer extends MJLabel implements TableCellRenderer {
        public EntryRenderer() {
            super();
            setOpaque(true);
            setVerticalAlignment(MJLabel.CENTER);
            setBorder(BorderFactory.createEmptyBorder(0, FindResultsPanel.HGAP, 0, 0));
        }
        
        public Component getTableCellRendererComponent(JTable table, Object value,
                                                       boolean isSelected, boolean hasFocus,
                                                       int row, int column) {
            setFont(FindFiles.getTextFont());
            setText((String)value);
            Color bg = table.getBackground();
            Color fg = table.getForeground();

            setBackground(bg);
            setForeground(fg);
            setOpaque(true);
            

            // A focused selected cell uses the system highlight colours. Other selected cells take
            // the table's selection colours, which follow MyTable's primary or secondary state.
            if (isSelected) {
                if (hasFocus) {
                    setBackground(SystemColor.textHighlight);
                    setForeground(SystemColor.textHighlightText);
                }
                else {
                    setBackground(table.getSelectionBackground());
                    setForeground(table.getSelectionForeground());
                }
            }

            setIcon(null);
            return this;
        }
    }
    
    /**
     * Draws the matched text with syntax colouring chosen from the file's extension, and widens
     * the text column when a line is wider than any seen before.
     */
    private class MyCodeRenderer extends SyntaxTextLabel implements TableCellRenderer {
        
        public MyCodeRenderer(int aSyntaxType) {
            super(aSyntaxType);
            setOpaque(true);
            setVerticalAlignment(SyntaxTextLabel.CENTER);
            setBorder(BorderFactory.createEmptyBorder(0, FindResultsPanel.HGAP, 0, 0));
        }
        
        /**
         * The extension is everything after the first dot of the model column 0 name, so "a.b.m"
         * gives "b.m"; a name without a dot gives "TXT". The row is read through fSorter, matching
         * the table's rows.
         */
        private String getFileType(int aRow) {
            String fileName = (String) fSorter.getValueAt(aRow, 0);
            String fileType = "M";

            if (fileName.indexOf(".") != -1)
                fileType = fileName.substring(fileName.indexOf(".") + 1, fileName.length());
            else
                fileType = "TXT";
            
            return fileType;
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                       boolean hasFocus, int row, int column) {
            String str = (String)value;
            // A null value returns the renderer unchanged, still holding whatever it last drew.
            if (value == null)
                return this;
            setFont(FindFiles.getTextFont());
            setText(str);
            Color bg = table.getBackground();
            Color fg = table.getForeground();
            
            setBackground(bg);
            setForeground(fg);
            
            setOpaque(true);
            
            // Selected rows are drawn with syntax type -1. Otherwise the match is case-sensitive:
            // "m", "c", "java" and "html" select types 0, 2, 1 and 3, and anything else, including
            // "M", gets -1.
            if (isSelected) {
                setSyntaxType(-1);
                if (hasFocus) {
                    setBackground(SystemColor.textHighlight);
                    setForeground(SystemColor.textHighlightText);
                }
                else {
                    setBackground(table.getSelectionBackground());
                    setForeground(table.getSelectionForeground());
                }
            }else if (getFileType(row).equals("m"))
                setSyntaxType(0);
            else if (getFileType(row).equals("c"))
                setSyntaxType(2);
            else if (getFileType(row).equals("java"))
                setSyntaxType(1);
            else if (getFileType(row).equals("html"))
                setSyntaxType(3);
            else
                setSyntaxType(-1);
                        
            // The recorded maximum only grows, so the column never narrows as shorter lines are
            // drawn. View column 2 is the text column; off the event thread, the resize is queued
            // through SetTextColumnWidth.
            int strWidth = getFontMetrics(getFont()).stringWidth(getText());
    
            if (strWidth > fMaxLineLength) {
            	// Widen the text column to fit the longest line
                fMaxLineLength = strWidth;
                if (SwingUtilities.isEventDispatchThread()) 
                    fResultsTable.getColumnModel().getColumn(2).setPreferredWidth(fMaxLineLength);
                else 
                    SwingUtilities.invokeLater(new SetTextColumnWidth(fMaxLineLength));
            }
            
            return this;
        }
    }
    
    /**
     * Copies the current selection through MyTable.copy; it serves the popup item and the key
     * bindings.
     */
    class CopyAction extends AbstractAction {
        public CopyAction() {
            super(sRes.getString("popup.Copy"));
        }
        
        public void actionPerformed(ActionEvent aEvent) {
            fResultsTable.copy();
        }
    }
    
    /**
     * Toggles relative to the FindFiles checkbox rather than to this menu item, then flips the
     * checkbox and fires its state change so that its other listeners follow.
     */
    class ShowPathAction extends AbstractAction {
        public ShowPathAction() {
            super(sRes.getString("popup.ShowFullPathnames"));
        }
        
        public void actionPerformed(ActionEvent aEvent) {
            FindFiles.MyCheckbox fullPath = FindFiles.getPathnamesCheckbox();
            boolean selected = fullPath.isSelected();
            showFullPathnames(!selected);
            fullPath.setSelected(!selected);
            fullPath.fireStateChanged();
        }
    }
    
    class OpenAction extends AbstractAction {
        private int iOpenType;
        
        public OpenAction(String aText, int aOpenType) {
            super(aText);
            iOpenType = aOpenType;
        }
        
        public void actionPerformed(ActionEvent aEvent) {
            openSelectedFiles(iOpenType);
        }
    }
    
    /**
     * Restores the cursor once the last uiopen command has completed.
     */
    private class EvalObserver implements CompletionObserver {
        public void completed(int aRequestId, Object aReturnValue) {
            setCursor(Cursor.getDefaultCursor());
        }
    }
    
    private class EvalPCSysOpenObserver implements CompletionObserver {
        private boolean iSetCursor = false;
        
        public EvalPCSysOpenObserver(boolean aSetCursor) {
            iSetCursor = aSetCursor;
        }
        
        /**
         * Statuses 1 and 2 are treated as failure: the cursor is restored and an error dialog is
         * shown. Otherwise, the cursor is restored only if this observer was created to do so.
         */
        public void completed(int requestId, Object value) {
            if (com.mathworks.jmi.Matlab.getExecutionStatus(requestId) == 2 ||
                com.mathworks.jmi.Matlab.getExecutionStatus(requestId) == 1) {
                setCursor(Cursor.getDefaultCursor());
                alertUser(sRes.getString("error.SysOpenFailed"), JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
            }
            else if (iSetCursor)
                setCursor(Cursor.getDefaultCursor());
        }
    }
    
    private class FevalMacSysOpenObserver implements CompletionObserver {
        private boolean iSetCursor = false;
        
        public FevalMacSysOpenObserver(boolean aSetCursor) {
            iSetCursor = aSetCursor;
        }
        
        public void completed(int requestId, Object value) {
            // The first output of unix is a one-element double array, and any nonzero value is
            // treated as failure.
            if (((double[])((Object [])value)[0])[0] != 0) {
                setCursor(Cursor.getDefaultCursor());
                alertUser(sRes.getString("error.SysOpenFailed"), JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
            }
            else if (iSetCursor)
                setCursor(Cursor.getDefaultCursor());
        }
    }
    
    /**
     * Queued resize of the text column, used by the code renderer when it runs off the event
     * thread.
     */
    private class SetTextColumnWidth implements Runnable {
        int fWidth;
        
        public SetTextColumnWidth(int aWidth) {
            fWidth = aWidth;
        }

        public void run() {
            fResultsTable.getColumnModel().getColumn(2).setPreferredWidth(fWidth);
            fResultsTable.getColumnModel().getColumn(2).setPreferredWidth(fResultsTable.getColumnModel().getColumn(2).getPreferredWidth());
        }
    }
    
    private class ResultsMouseAdapter extends MouseAdapter {
        
        /**
         * The popup is checked on both press and release, because platforms differ in which event
         * is the popup trigger.
         */
        public void mousePressed(MouseEvent aEvent) {
            showPopup(aEvent);
        }
        
        public void mouseReleased(MouseEvent aEvent) {
            // Only a plain left double-click opens files; a double-click with any extra modifier
            // falls through to the popup check.
            if (aEvent.getClickCount() == 2 && aEvent.getModifiers() == InputEvent.BUTTON1_MASK)
                openSelectedFiles(OPEN_AS_TEXT);
            else if (aEvent.isPopupTrigger())
                showPopup(aEvent);
        }
        
        void showPopup(MouseEvent aEvent) {
            // Menu item states are refreshed on every press and release, before the trigger test.
            enableDisableMenuItems();
            if (aEvent.isPopupTrigger()) {
                Object source = aEvent.getSource();
                if (source instanceof Component)
                    fPopupMenu.show((Component)source, aEvent.getX(), aEvent.getY());
            }
        }
    }
    
    class HeaderMouseAdapter extends MouseAdapter {
        private int iLastSortByClick = -1;
        
        public HeaderMouseAdapter() {
        }
        
        /**
         * Keeps the selection across a re-sort by converting view rows to model rows before
         * sorting and back to view rows afterwards. A first click on a column sorts it ascending,
         * and a repeat click on the same column flips the direction.
         */
        public void mouseClicked(MouseEvent aEvent) {
            int[] selection = fResultsTable.getSelectedRows();
            for (int i = 0; i < selection.length; i++) {
                selection[i] = fSorter.getRealIndexForRow(selection[i]);
            }
            TableColumnModel model = fResultsTable.getColumnModel();
            // The clicked view column is converted to a model index, so sorting on the visible
            // name column uses model column 0 or 1.
            int index = model.getColumnIndexAtX(aEvent.getX());
            int modelIndex = fResultsTable.convertColumnIndexToModel(index);
            if (modelIndex != iLastSortByClick) {
                fSorter.sort(modelIndex, true);
            }
            else
                fSorter.sort(modelIndex, !fSorter.getSortDirection());

            iLastSortByClick = modelIndex;
                
            int[] rowSelection = new int[selection.length];
            for (int i = 0; i < rowSelection.length; i++) {
                rowSelection[i] = fSorter.getRowForIndex(selection[i]);
            }
            
            // Selection changes must run on the event thread, so off it they are queued.
            if (SwingUtilities.isEventDispatchThread())
                setSelectedIndexes(rowSelection);
            else
                SwingUtilities.invokeLater(new SetSelectionOnEventThread(rowSelection));
        }
    }
    
    /**
     * Carries a selection to apply later on the event thread.
     */
    private class SetSelectionOnEventThread implements Runnable {
        int[] fIds;
        
        public SetSelectionOnEventThread(int[] aIds) {
            fIds = aIds;
        }
        
        public void run() {
            setSelectedIndexes(fIds);
        }
    }
}
