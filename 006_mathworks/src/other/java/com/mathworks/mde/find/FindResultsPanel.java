/*
 * Shows file-search results in a sortable table of filename or full path, line number and matching
 * text, with an optional status area listing the directories searched; that area, the popup menu,
 * the copy keys and the update thread are built only when showStatus is true. Search code calls
 * addResult, possibly off the event thread, and rows wait in a locked cache until UpdateThread
 * moves them into CustomModel on the event thread and fires the insert. SortDecorator sits between
 * the table and CustomModel and maps view rows to model rows; header clicks re-sort it while
 * keeping the selection. Opening a row uses the full-path column and line number to open the file
 * in the editor, through a MATLAB command, or with the system opener, and completion observers
 * restore the cursor. Column widths are read from and saved to FindFilesPrefs.
 */
package com.mathworks.mde.find;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.MLEditorServices;
import com.mathworks.mwswing.MJCheckBoxMenuItem;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJSpinner;
import com.mathworks.mwswing.MJTable;
import com.mathworks.mwswing.datatransfer.MJClipboard;
import com.mathworks.mwswing.table.ListColorUtils;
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
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SpinnerListModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 *
 * This class displays the results of a file search
 */

public class FindResultsPanel extends MJPanel {
    /**
     * Model column indexes in CustomModel; the view shows only one of the filename and path
     * columns, in first position, so view indexes differ from these.
     */
    private static final int FILENAME_COLUMN = 0;
    private static final int PATH_COLUMN = 1;
    private static final int LINE_NUM_COLUMN = 2;

    /**
     * Open modes passed to OpenAction and openSelectedFiles.
     */
    private final static int OPEN = 0;
    private final static int OPEN_AS_TEXT = 1;
    private final static int OPEN_OUTSIDE_MATLAB = 2;

    private final static int HGAP = 4;

    private static ResourceBundle sRes;

    private MyTable fResultsTable;
    private CustomModel fCustomModel;

    private MJLabel fResults;

    private MJPanel fDirPanel;
    private TableColumn fFileTableColumn,
    				fPathTableColumn,
    				fLineNoColumn,
    				fResultColumn;

    private MJSpinner fDirectories;
    private SpinnerListModel fSpinnerModel;

    private MJScrollPane fScrollpane;

    private EntryRenderer fEntryRenderer;
    private MyCodeRenderer fCodeRenderer;

    private Matlab fMatlab;
    private MJPopupMenu fPopupMenu;
    private CopyAction fCopyAction;
    private JMenuItem fCopyMenuItem,
    				fOpenMenuItem;
    private MJCheckBoxMenuItem fShowFullPathMenuItem;

    private SortDecorator fSorter;
	/**
	 * Pixel width the text column has been widened to; it only grows, as rendered lines wider than
	 * it appear.
	 */
	private int fMaxLineLength = 400;
	private String[] fColumnHeaders = { FindFiles.sRes.getString("header.Filename"), FindFiles.sRes.getString("header.Filename"),
    							FindFiles.sRes.getString("header.Line"), FindFiles.sRes.getString("header.Text")};

	/**
	 * Saved widths parsed from the preference string: first (name or path) column, line column,
	 * text column; -1 means use the default.
	 */
	private int[] fColumnWidths = new int[3];
	/**
	 * Rows waiting to be published, shared between the caller of addResult and the event thread;
	 * every access locks on this list, and it becomes null once the update thread finishes, which
	 * isDoneAdding reports.
	 */
	private ArrayList fCachedToAdd = new ArrayList();
	private UpdateThread fUpdateThread;

	/**
	 * When true, publishChanges does not wait for the event queue to empty.
	 */
	private boolean fIsTesting = false;

    public FindResultsPanel(boolean showStatus) {
        sRes = ResourceBundle.getBundle("com.mathworks.mde.find.resources.RES_FindFiles");
        fMatlab = new Matlab();
        setLayout(new BorderLayout());

        // CustomModel removes this dummy row in its constructor, so the model starts empty with
        // four headers.
        String[][] data = {{"", "", "", ""}};
       	fCustomModel = new CustomModel(data, fColumnHeaders);
       	fResultsTable = new MyTable(fCustomModel);

		// The table was built on CustomModel only so it exists; setModel then swaps in the sorter,
		// so every table row index is a sorted row index.
		fSorter = new SortDecorator(fCustomModel);
        JTableHeader theHeader = fResultsTable.getTableHeader();
        theHeader.setDefaultRenderer(new SortedTableHeaderRenderer(theHeader.getDefaultRenderer()));
        fResultsTable.setModel(fSorter);

        fResultsTable.setName("ResultsTable");
        fResultsTable.getAccessibleContext().setAccessibleName(sRes.getString("acc.SearchResults"));

        ListColorUtils.setupForList(fResultsTable);
        fResultsTable.addMouseListener(new ResultsMouseAdapter());
        fResultsTable.setBackground(FindFiles.getBackgroundColor());
        fResultsTable.setForeground(FindFiles.getTextColor());

        fEntryRenderer = new EntryRenderer();
        fResultsTable.setDefaultRenderer(Object.class, fEntryRenderer);
        fCodeRenderer = new MyCodeRenderer(0);
        // All four model columns are still in view here, so view index 3 is the text column; it
        // gets the syntax renderer.
        fResultsTable.getColumnModel().getColumn(LINE_NUM_COLUMN + 1).setCellRenderer(fCodeRenderer);

        fFileTableColumn = fResultsTable.getColumnModel().getColumn(FILENAME_COLUMN);
		fPathTableColumn = fResultsTable.getColumnModel().getColumn(PATH_COLUMN);
		// The path column is kept in fPathTableColumn while out of view, so showFullPathnames can
		// add it back.
		fResultsTable.removeColumn(fPathTableColumn);

        fResultsTable.setCellViewerEnabled(true);
        fResultsTable.addKeyListener(new MyKeyListener());
        fResultsTable.getTableHeader().addMouseListener(new HeaderMouseAdapter());
        fScrollpane = new MJScrollPane(fResultsTable);
        fScrollpane.getViewport().setBackground(FindFiles.getBackgroundColor());
        fScrollpane.setName("ResultsScrollPane");
        add(fScrollpane, BorderLayout.CENTER);

        if (showStatus) {
			GridBagLayout gridbag = new GridBagLayout();
			GridBagConstraints c = new GridBagConstraints();

            MJPanel wrapper = new MJPanel(new GridLayout(2, 1));
            wrapper.setName("StatusPanel");
            Object[] args = {""};
            String searchingMessage = sRes.getString("msg.SearchingString");
            fResults = new MJLabel(MessageFormat.format(searchingMessage, args));
            fResults.setName("ResultsLabel");

			fCopyAction = new CopyAction();
			createPopupMenu();
			// These key bindings allow ctrl+c, ctrl+insert and alt+w to copy
   			fResultsTable.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK), "copy");
   			fResultsTable.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, InputEvent.CTRL_MASK), "copy");
   			fResultsTable.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_W, InputEvent.ALT_MASK), "copy");
   			fResultsTable.getActionMap().put("copy", fCopyAction);

   			// Ctrl+W runs the remove-tab action from FindFiles.
   			fResultsTable.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_W, InputEvent.CTRL_MASK), "closetab");
   			fResultsTable.getActionMap().put("closetab", FindFiles.getRemoveTabAction());

			c.gridx = 0;
			c.gridy = 0;
			c.anchor = GridBagConstraints.WEST;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.insets = new Insets(2, 2, 2, 2);

			fDirPanel = new MJPanel(gridbag);
			MJLabel dirLabel = new MJLabel(sRes.getString("label.Directoriessearched"));
			fSpinnerModel = new SpinnerListModel();
			fDirectories = new MJSpinner(fSpinnerModel);
			MySpinnerEditor listEditor = new MySpinnerEditor(fDirectories);
			fDirectories.setEditor(listEditor);
			fDirectories.setFont(fResults.getFont());
			listEditor.getTextField().setEditable(false);
			listEditor.getAccessibleContext().setAccessibleName(sRes.getString("label.Directoriessearched"));
			fDirectories.setName("DirsSearchedList");

			// Add the directories label to the grid-bag layout
			gridbag.setConstraints(dirLabel, c);
			fDirPanel.add(dirLabel);

			//  Add the directories spinner to the grid-bag layout
			c.gridx = 1;
			c.gridy = 0;
			c.anchor = GridBagConstraints.WEST;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.weightx = 1.0;
			gridbag.setConstraints(fDirectories, c);
			gridbag.setConstraints(fResults, c);
			fDirPanel.add(fDirectories);

			// The directory row starts hidden; getDirPanel gives callers access to it.
			fDirPanel.setVisible(false);
            wrapper.add(fResults);
            wrapper.add(fDirPanel);
            add(wrapper, BorderLayout.SOUTH);

            // Only this thread moves cached rows into the table, so a panel built without
            // showStatus never publishes addResult rows.
            fUpdateThread = new UpdateThread();
			fUpdateThread.start();
		}
		fResultsTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		fScrollpane.setHorizontalScrollBarPolicy(MJScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		if (FindFiles.isShowingFullPathnames()) {
			this.showFullPathnames(true);
		}
		// After the optional swap, view column 0 is the name or path, and columns 1 and 2 are the
		// line and text columns in either mode.
		fLineNoColumn = fResultsTable.getColumnModel().getColumn(1);
		fResultColumn = fResultsTable.getColumnModel().getColumn(2);

		// The preference holds three widths separated by semicolons; for example "150; 40; 350"
		// gives fColumnWidths {150, 40, 350}, with trim dropping the space after each separator.
		StringTokenizer tok = new StringTokenizer(FindFilesPrefs.getColumnSize(), ";");
		int i = 0;
		while (tok.hasMoreTokens()) {
			fColumnWidths[i++] = (new Integer(tok.nextToken().trim())).intValue();
		}

		// With a saved first width of -1 the filename column gets 150 px and the path column
		// copies it; otherwise both take the saved value.
		fFileTableColumn.setPreferredWidth(fColumnWidths[0] == -1 ? 150 : fColumnWidths[0]);
		fPathTableColumn.setPreferredWidth(fColumnWidths[0] == -1 ? fFileTableColumn.getPreferredWidth() : fColumnWidths[0]);

		// A saved -1 sizes the line column to its header.
		if (fColumnWidths[1] == -1) {
			fLineNoColumn.sizeWidthToFit();
		} else {
			fLineNoColumn.setPreferredWidth(fColumnWidths[1]);
		}

		fResultColumn.setPreferredWidth(fColumnWidths[2] == -1 ? 350 : fColumnWidths[2]);
		fResultsTable.setFont(FindFiles.getTextFont());
		fResultsTable.setAntialiased(FindFiles.getFontAntialiased());
		setTableRowHeight(FindFiles.getTextFont());

        // Column drags and resizes end with a mouse release on the header, so widths are saved
        // after each one.
        fResultsTable.getTableHeader().addMouseListener(new MouseAdapter() {
			public void mouseReleased(MouseEvent e) {
				saveColumnSize();
			}
		});
    }

    /**
     * Writes widths in the "a; b; c" form the constructor parses; the first comes from the path or
     * filename column, according to the full-path preference.
     */
    private void saveColumnSize() {
    	if (FindFilesPrefs.isShowFullPath()) {
			FindFilesPrefs.setColumnSize(""+fPathTableColumn.getWidth() + "; " +
							      fLineNoColumn.getWidth() + "; " + fResultColumn.getWidth());
		} else {
			FindFilesPrefs.setColumnSize(""+fFileTableColumn.getWidth() + "; " +
							      fLineNoColumn.getWidth() + "; " + fResultColumn.getWidth());
		}
    }

    /**
     * fOpenMenuItem is reassigned by each add, so it ends up holding the last open item added, and
     * that is the item enableDisableMenuItems enables or disables.
     */
    private void createPopupMenu() {
		fPopupMenu = new com.mathworks.mwswing.MJPopupMenu();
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
	 * Goes through UpdateThread.interrupt, which also sets its done flag, triggering the final
	 * publish and the column-size save.
	 */
	void interruptUpdateThread() {
		fUpdateThread.interrupt();
	}

	/**
	 * The row only enters the cache and appears after the update thread's next publish. On the
	 * first result, if the path column is not in view, the table switches to full path names.
	 */
	void addResult(String[] newRow, boolean firstResult) {
		if (firstResult && fResultsTable.convertColumnIndexToView(PATH_COLUMN) == -1) {
			this.showFullPathnames(true);
		}
		fCustomModel.addRowToCache(newRow);
	}

	/**
	 * Sets the preferred width of view column 2, the text column, since one of the name and path
	 * columns is always out of view; queued when the code renderer grows fMaxLineLength off the
	 * event thread.
	 */
	private class SetTextColumnWidth implements Runnable {
		int fWidth;

		public SetTextColumnWidth(int width) {
			fWidth = width;
		}

		public void run() {
			fResultsTable.getColumnModel().getColumn(LINE_NUM_COLUMN).setPreferredWidth(fWidth);
			fResultsTable.getColumnModel().getColumn(LINE_NUM_COLUMN).setPreferredWidth(fResultsTable.getColumnModel().getColumn(LINE_NUM_COLUMN).getPreferredWidth());
		}
	}

	public void setBackgroundColor(Color color) {
		fResultsTable.setBackground(color);
		fScrollpane.getViewport().setBackground(color);
	}

	public void setForegroundColor(Color color) {
		fResultsTable.setForeground(color);
	}

	public void setFontAntialiased(boolean doAA) {
		fResultsTable.setAntialiased(doAA);
	}

    /**
     * Row height is the font's line height plus one pixel; getGraphics returns null until the
     * table is displayable, and then the height stays as it was (18 px from MyTable at first).
     */
    void setTableRowHeight(Font font) {
    	fResultsTable.setFont(font);
		Graphics g = fResultsTable.getGraphics();
		if (g != null) {
			int rowHeight = g.getFontMetrics().getHeight() + 1;
			if (rowHeight != fResultsTable.getRowHeight()) {
				fResultsTable.setRowHeight(rowHeight);
			}
			g.dispose();
		}
	}

   /**
    * Swaps which of the filename and path columns is in view, using the saved first-column width;
    * addColumn appends at the end, so the final step moves the new column to the front. If the
    * table was sorted by the column being hidden, it is re-sorted by the one being shown, in the
    * same direction.
    */
   void showFullPathnames(boolean doSet) {
    	if (doSet) {
    		fPathTableColumn.setPreferredWidth(FindFilesPrefs.getFirstColumnSize());
    		fResultsTable.addColumn(fPathTableColumn);
    		fResultsTable.removeColumn(fFileTableColumn);
    		if (fSorter.getSortedColumn() == FILENAME_COLUMN)
    			fSorter.sort(PATH_COLUMN, fSorter.getSortDirection());
    	} else {
    		fFileTableColumn.setPreferredWidth(FindFilesPrefs.getFirstColumnSize());
    		fResultsTable.addColumn(fFileTableColumn);
    		fResultsTable.removeColumn(fPathTableColumn);
    		if (fSorter.getSortedColumn() == PATH_COLUMN)
    			fSorter.sort(FILENAME_COLUMN, fSorter.getSortDirection());
    	}
    	// move the newly added column to the 1st position
    	fResultsTable.getColumnModel().moveColumn(fResultsTable.getColumnModel().getColumnCount() - 1, 0);
    }

	MJLabel getResultsLabel() {
		return fResults;
	}

	MJSpinner getDirLabel() {
		return fDirectories;
	}

	/**
	 * A null or empty list leaves the spinner's current list in place.
	 */
	void setSpinnerList(List l) {
		if ((l != null) && (l.size() > 0))
			fSpinnerModel.setList(l);
	}

    MJPanel getDirPanel() {
    	return fDirPanel;
    }

    /**
     * Returns the sorter, so row indexes passed to it are sorted (view) rows.
     */
    TableModel getFindTableModel() {
    	return fSorter;
    }

	/**
	 * True for an empty table; otherwise compares the first cell of the filename column with the
	 * no-results message resource.
	 */
	private boolean isShowingNoResultsMsg() {
		if (fSorter.getRowCount() == 0)
			return true;
		return ((String)fSorter.getValueAt(0, 0) == sRes.getString("msg.NoResults"));
	}

	private void openSelectedFiles(int openType) {
		int[] selected = fResultsTable.getSelectedRows();
		if (!isShowingNoResultsMsg()) {
			// If nothing was selected, don't set the cursor to wait
			if (selected.length > 0) {
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				for (int i = 0; i < selected.length; i++) {
					String filename = (String) fSorter.getValueAt(selected[i], 1);
					String lineNo = fSorter.getValueAt(selected[i], 2).toString();
					Integer theLine = new Integer(1);
					boolean setLine = false;

					// if there is a line number to set to...
					if ((lineNo != null) && !lineNo.equals("")) {
						theLine = new Integer(lineNo);
						setLine = true;
					}

					File theFile = new File(filename);

					if (theFile.exists() && theFile.isFile() && fMatlab != null) {
						if (openType == OPEN_AS_TEXT) {
							// The editor call returns at once here, so the cursor is restored
							// right after it.
							MLEditorServices.openDocumentToLine(filename, theLine.intValue(), true, setLine);
							setCursor(Cursor.getDefaultCursor());
						} else if (openType == OPEN) {
							String command = "uiopen('" + StringUtils.quoteSingleQuotes(filename) + "',1)";
							// Only the last uiopen command gets an EvalObserver to restore the
							// cursor; with three rows selected, rows 0 and 1 are evaluated without
							// an observer and row 2 with one.
							if (i < selected.length - 1) {
								fMatlab.evalConsoleOutput(command);
							} else {
								fMatlab.evalConsoleOutput(command, new EvalObserver());
							}
						} else if (openType == OPEN_OUTSIDE_MATLAB) {
							if (PlatformInfo.isWindows()) {
								// quoteSingleQuotes keeps the path inside the MATLAB string
								// literal; each Windows open gets an observer that may restore the
								// cursor.
								String command = "winopen('" + StringUtils.quoteSingleQuotes(filename) + "')";
								fMatlab.eval(command, new EvalPCSysOpenObserver(true));
							}
							else if (PlatformInfo.isMacintosh()) {
								// escape single quotes so the file name stays one shell argument
								String[] d = {"open '" + filename.replace("'", "'\\''") + "'"};
								// Calls unix asking for two outputs; on success only the last
								// file's observer restores the cursor, while any failure restores
								// it at once and shows an error.
								fMatlab.feval("unix", d, 2, new FevalMacSysOpenObserver(i == (selected.length - 1)));
							}
						}
					}
				}
			}
		}
	}

    /**
     * The first click on a column sorts ascending, and a repeat click on the same column flips the
     * direction. Selected view rows are mapped to model rows before sorting and back afterwards,
     * so the same results stay selected.
     */
    class HeaderMouseAdapter extends java.awt.event.MouseAdapter {
		private int iLastSortByClick = -1;

		public HeaderMouseAdapter() {
		}

		public void mouseClicked(MouseEvent e) {
			int[] selected = fResultsTable.getSelectedRows();
			for (int i = 0; i < selected.length; i++) {
				selected[i] = fSorter.getRealIndexForRow(selected[i]);
			}

			TableColumnModel columnModel = fResultsTable.getColumnModel();
			// The click position maps to a view column and then to a model column, so sorting
			// works whichever of the name and path columns is shown.
			int viewColumn = columnModel.getColumnIndexAtX(e.getX());
			int column = fResultsTable.convertColumnIndexToModel(viewColumn);

			if (column != -1) {
				if (column != iLastSortByClick) {
					fSorter.sort(column, true);
				} else {
					fSorter.sort(column, !fSorter.getSortDirection());
				}

				iLastSortByClick = column;

				int[] newSelection = new int[selected.length];

				for (int i = 0; i < newSelection.length; i++) {
					newSelection[i] = fSorter.getRowForIndex(selected[i]);
				}

				if (SwingUtilities.isEventDispatchThread()) {
					setSelectedIndexes(newSelection);
				} else {
					SwingUtilities.invokeLater(new SetSelectionOnEventThread(newSelection));
				}
			}
		}
	}

	private class SetSelectionOnEventThread implements Runnable {
		int[] fIds;

		public SetSelectionOnEventThread(int[] ids) {
			fIds = ids;
		}

		public void run() {
			setSelectedIndexes(fIds);
		}
	}

    /**
     * The first valid entry replaces the selection and later ones extend it; entries of -1 or past
     * the last row are skipped. An identical selection is left alone, and each applied row scrolls
     * the first entry into view.
     */
    void setSelectedIndexes(int[] selected) {
		int[] curSelected = fResultsTable.getSelectedRows();

		if (Arrays.equals(curSelected, selected)) {
			// If selection hasn't changed, don't change it.
			return;
		} else {
			// Set the selected range
			for (int row = 0; row < selected.length; row++) {
				if (selected[row] != -1 && selected[row] < fResultsTable.getRowCount()) {
					if (row == 0) {
						fResultsTable.setRowSelectionInterval(selected[0], selected[0]);
					} else {
						fResultsTable.addRowSelectionInterval(selected[row], selected[row]);
					}
					// scroll selected file into view
					fResultsTable.scrollRectToVisible(fResultsTable.getCellRect(selected[0], 0, false));
				}
			}
		}
	}

    /**
     * Plain-text renderer for every column but the text column; font and colours are re-read on
     * each call, so changes apply without rebuilding it, and the background alternates by row
     * through ListColorUtils.
     */
    private class EntryRenderer extends MJLabel implements TableCellRenderer {
        public EntryRenderer() {
            super();
            setOpaque(true);
            setVerticalAlignment(SwingConstants.CENTER);
            setBorder(BorderFactory.createEmptyBorder(0,HGAP,0,0));
        }

        public Component getTableCellRendererComponent( JTable table,
                                                        Object value,
                                                        boolean isSelected,
                                                        boolean hasFocus,
                                                        int row,
                                                        int column) {
			setFont(FindFiles.getTextFont());
			setText( (String) value);
            Color alternateColor = ListColorUtils.getListAlternatingBackgroundColor(table, row, isSelected, table.hasFocus());
            Color textColor = ListColorUtils.getListForegroundColor(table, isSelected, table.hasFocus());
            setBackground(alternateColor);
            setForeground(textColor);
            setOpaque(true);
            setIcon(null);
            return this;
        }
    }

    /**
     * Renders the matching line with syntax colouring chosen by the row's file extension, and
     * widens the text column when a line is wider than any before it.
     */
    private class MyCodeRenderer extends SyntaxTextLabel implements TableCellRenderer {
        public MyCodeRenderer(int type) {
            super(type);
            setOpaque(true);
            setVerticalAlignment(SwingConstants.CENTER);
            setBorder(BorderFactory.createEmptyBorder(0,HGAP,0,0));
        }

        public Component getTableCellRendererComponent( JTable table,
                                                        Object value,
                                                        boolean isSelected,
                                                        boolean hasFocus,
                                                        int row,
                                                        int column) {
            // A null value returns the renderer still showing whatever it last drew.
            if (value == null) {
                return this;
            }

			setFont(FindFiles.getTextFont());
			setText((String) value, false);
            Color alternateColor = ListColorUtils.getListAlternatingBackgroundColor(table, row, isSelected, table.hasFocus());
            Color textColor = ListColorUtils.getListForegroundColor(table, isSelected, table.hasFocus());

            setBackground(alternateColor);
            setForeground(textColor);
            setOpaque(true);

            // Selected rows and unrecognised extensions use type -1; the checks are
            // case-sensitive, so an extension of "M" also gets -1.
            if (isSelected) {
                setSyntaxType(-1);
            }
            else if (getFileType(row).equals("m")) {
				setSyntaxType(0);
            }
            else if (getFileType(row).equals("c")) {
				setSyntaxType(2);
            }
            else if (getFileType(row).equals("java")) {
				setSyntaxType(1);
            }
            else if (getFileType(row).equals("html")) {
				setSyntaxType(3);
            }
			else {
                setSyntaxType(-1);
            }

			// For example, a line measuring 520 px exceeds the starting 400, so fMaxLineLength
			// becomes 520 and view column 2 is set to 520 px, directly on the event thread or
			// through SetTextColumnWidth otherwise.
			int width = getFontMetrics(getFont()).stringWidth(getText());
			if (width > fMaxLineLength) {
				fMaxLineLength = width;
				if (SwingUtilities.isEventDispatchThread()) {
					fResultsTable.getColumnModel().getColumn(LINE_NUM_COLUMN).setPreferredWidth(fMaxLineLength);
				} else {
					SwingUtilities.invokeLater(new SetTextColumnWidth(fMaxLineLength));
				}
			}
            return this;
        }

		/**
		 * The extension is everything after the first dot of the filename column, so "a.b.m" gives
		 * "b.m", which matches no type; a name with no dot gives "TXT". row is a sorter row.
		 */
		private String getFileType(int row) {
		   String fileType = "M";
		   String value = (String)fSorter.getValueAt(row, FILENAME_COLUMN);
		   if(value.indexOf(".") != -1) {
			   fileType = value.substring(value.indexOf(".")+1, value.length());
		   } else {
			   fileType = "TXT";
		   }
		   return fileType;
	    }
   }

    private class ResultsMouseAdapter extends MouseAdapter {
        public ResultsMouseAdapter() {
        }

        /**
         * Checked on press as well as release because Swing platforms differ in which event is the
         * popup trigger.
         */
        public void mousePressed(MouseEvent e) {
            showPopup(e);
        }

        public void mouseReleased(MouseEvent e) {
            // A double click opens only when the modifiers are exactly button 1, so double clicks
            // with a modifier key held do nothing.
            if (e.getClickCount() == 2 && e.getModifiers() == MouseEvent.BUTTON1_MASK) {
				openSelectedFiles(OPEN_AS_TEXT);
            } else if (e.isPopupTrigger()) {
				showPopup(e);
			}
        }

        void showPopup(MouseEvent e) {
			// Menu items are refreshed before the trigger check, so this happens on every press as
			// well.
			enableDisableMenuItems();
            if (e.isPopupTrigger()) {
                Object source = e.getSource();
                if (source instanceof Component) {
                    fPopupMenu.show((Component)source, e.getX(), e.getY());
                }
            }
        }
    }

	private void enableDisableMenuItems() {
		fOpenMenuItem.setEnabled(!isShowingNoResultsMsg() && (fResultsTable.getSelectedRowCount() > 0));
		fCopyMenuItem.setEnabled(fResultsTable.getSelectedRowCount() > 0);
	}

	class OpenAction extends AbstractAction {
		private int iOpenType;

		public OpenAction (String text, int openType) {
			super(text);
			iOpenType = openType;
		}

		public void actionPerformed(ActionEvent event) {
			openSelectedFiles(iOpenType);
		}
	}

	/**
	 * iSetCursor is true only for the last selected file.
	 */
	private class FevalMacSysOpenObserver implements CompletionObserver {
		private boolean iSetCursor = false;

		public FevalMacSysOpenObserver(boolean setCursor) {
			iSetCursor = setCursor;
		}

		/**
		 * The unix result is an array whose first element holds the status in a double array; a
		 * nonzero status is treated as a failed open.
		 */
		public void completed(int completionStatus, Object result) {
			Object[] objResult = (Object[])result;
			double[] outStatus = (double[])objResult[0];

			if (outStatus[0] != 0) {
				FindResultsPanel.this.setCursor(Cursor.getDefaultCursor());
				alertUser(sRes.getString("error.SysOpenFailed"), JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
			} else {
				if (iSetCursor)
					FindResultsPanel.this.setCursor(Cursor.getDefaultCursor());
			}
		}
	};

	private class EvalObserver implements CompletionObserver {
		public EvalObserver() {
		};

		/**
		 * Restores the cursor when the last uiopen finishes, whatever its status.
		 */
		public void completed(int evalStatus, Object result) {
			setCursor(Cursor.getDefaultCursor());
		}
	};


	private class EvalPCSysOpenObserver implements CompletionObserver {
		private boolean iSetCursor = false;

		public EvalPCSysOpenObserver(boolean setCursor) {
			iSetCursor = setCursor;
		}

		public void completed(int completionStatus, Object result) {
			// Execution status 1 or 2 counts as a failed open: the cursor is restored and an error
			// is shown; otherwise the cursor is restored only if iSetCursor.
			if ((Matlab.getExecutionStatus(completionStatus) == 2) ||
					(Matlab.getExecutionStatus(completionStatus) == 1)) {
				FindResultsPanel.this.setCursor(Cursor.getDefaultCursor());
				alertUser(sRes.getString("error.SysOpenFailed"), JOptionPane.DEFAULT_OPTION,
					JOptionPane.ERROR_MESSAGE);
			}
			else if (iSetCursor) {
				FindResultsPanel.this.setCursor(Cursor.getDefaultCursor());
			}
		}
	};

	/**
	 * Callers pass DEFAULT_OPTION and ignore the returned option, so here it serves as an error
	 * notice.
	 */
	private int alertUser(Object msg, int optionType, int messageType) {
		return MJOptionPane.showConfirmDialog(getParent(), msg, sRes.getString("title.FindFiles"), optionType, messageType);
	}

	class CopyAction extends AbstractAction {
		public CopyAction() {
			super(sRes.getString("popup.Copy"));
		}

		public void actionPerformed(ActionEvent event) {
			fResultsTable.copy();
		}
	}

	class ShowPathAction extends AbstractAction {
		public ShowPathAction() {
			super(sRes.getString("popup.ShowFullPathnames"));
		}

		// This code is run each time you check or uncheck the 'show full pathnames' box on the menu
		public void actionPerformed(ActionEvent e) {
			// Grab the pathnames checkbox from FindFiles
			FindFiles.MyCheckbox cb = FindFiles.getPathnamesCheckbox();
			boolean showingPathnames = cb.isSelected();
			showFullPathnames(!showingPathnames);
			// Set the checkbox used by the FindFiles class directly and force it to fire a state change
			cb.setSelected(!showingPathnames);
			cb.fireStateChanged();
		}
	};

	/**
	 * Enter is consumed on press and typed so the JTable Enter binding, which moves to the next
	 * row, does not run, since key listeners run before key bindings and consumed events skip
	 * them; release opens the selected rows as text.
	 */
	private class MyKeyListener implements KeyListener {

		public MyKeyListener() {
			super();
		}

		public void keyTyped(KeyEvent e) {
			if (e.getKeyCode() == KeyEvent.VK_ENTER) {
				e.consume();
			}
		}

		public void keyPressed(KeyEvent e) {
			if (e.getKeyCode() == KeyEvent.VK_ENTER) {
				e.consume();
			}
		}


		public void keyReleased(KeyEvent e) {
			if (e.getKeyCode() == KeyEvent.VK_ENTER) {
				openSelectedFiles(OPEN_AS_TEXT);
			}
			e.consume();
		}
	};

	/**
	 * Exposes CustomModel's rows in sorted order: indexes[viewRow] is the model row. Listener
	 * registration is forwarded to the real model, so events reach the table with model row
	 * numbers. Any change in row count makes allocate reset indexes to model order, so an existing
	 * sort is not kept when rows are published.
	 */
	class SortDecorator implements TableModel, TableModelListener {
		private CustomModel realModel;
		private int[] indexes;
		private boolean iSortDirection = true;
		private int iSortedColumn = -1;

		public SortDecorator (CustomModel realModel) {
			if (realModel == null) {
				throw new IllegalArgumentException("null models are not allowed");
			}
			this.realModel = realModel;
			this.realModel.addTableModelListener(this);
			allocate();
		}

		public boolean getSortDirection() {
			return iSortDirection;
		}

		public int getSortedColumn() {
			return iSortedColumn;
		}

		public Object getValueAt(int row, int column) {
			// The table can read rows before this decorator's tableChanged runs, since
			// AbstractTableModel notifies the listener added last first and the table registered
			// after this one; growing here keeps indexes long enough.
			if (realModel.getRowCount() > indexes.length) {
				allocate();
			}
			return realModel.getValueAt(indexes[row], column);
		}

		public int getRealIndexForRow(int row) {
			return indexes[row];
		}

		/**
		 * Linear search for the view row holding a model row; an unknown model row gives 0.
		 */
		public int getRowForIndex(int realRow) {
			for (int i = 0; i < indexes.length; i++) {
				if (indexes[i] == realRow) {
					return i;
				}
			}
			return 0;
		}

		public void setValueAt(Object value, int row, int column) {
			realModel.setValueAt(value, indexes[row], column);
			if (realModel.getRowCount() > indexes.length) {
				allocate();
			}
		}

        public void tableChanged(TableModelEvent e) {
            allocate();
        }

        /**
         * An exchange sort over indexes. compare(a, b) < 0 means model row a sorts after b, so the
         * ascending pass swaps when the earlier slot holds the later value; names "b","a" give
         * compare < 0 and become "a","b". The descending pass walks from the end and moves each
         * slot's smallest value to the back, so "a","b" becomes "b","a".
         */
        public void sort(int columnIndex, boolean ascending) {
			int max = getRowCount();
			iSortedColumn = columnIndex;
			iSortDirection = ascending;

			if (!ascending) {
				for (int i = max; i > 0; i--) {
					for (int j = (i - 1); j > 0; j--) {
						if (compare(indexes[i - 1], indexes[j - 1], columnIndex) < 0) {
							swap(j - 1, i - 1);
						}
					}
				}
			} else {
				for (int i = 0; i < max; i++) {
					for (int j = i + 1; j < max; j++) {
						if (compare(indexes[i], indexes[j], columnIndex) < 0) {
								swap(i, j);
						}
					}
				}
			}
		}

		public void swap(int i, int j) {
			int itmp = indexes[i];
			indexes[i] = indexes[j];
			indexes[j] = itmp;
		}

        /**
         * Text columns compare trimmed and lower-cased, the line column numerically. Ties on the
         * line or text column fall back to the filename, or the path when FindFiles shows full
         * pathnames; ties on the name or path fall back to the line number.
         */
        public int compare(int row1, int row2, int sortByColumnIndex) {
			Object firstValue = realModel.getValueAt(row1, sortByColumnIndex);
			Object secondValue = realModel.getValueAt(row2, sortByColumnIndex);
			int result = 0;

			if (sortByColumnIndex != LINE_NUM_COLUMN) {
				result = compareStrings(firstValue.toString(), secondValue.toString());
			} else {
				result = compareLineNumbers(realModel.getValueAt(row1, LINE_NUM_COLUMN), realModel.getValueAt(row2, LINE_NUM_COLUMN));
			}

			// if there was a tie
			if (result == 0 && sortByColumnIndex != FILENAME_COLUMN && sortByColumnIndex != PATH_COLUMN) {
				int sortIndex = FILENAME_COLUMN;
				if (FindFiles.isShowingFullPathnames())
					sortIndex = PATH_COLUMN;
				Object firstSort = realModel.getValueAt(row1, sortIndex);
				Object secondSort = realModel.getValueAt(row2, sortIndex);
				result = compareStrings(firstSort.toString(), secondSort.toString());
			} else {
				if (result == 0 && (sortByColumnIndex == FILENAME_COLUMN || sortByColumnIndex == PATH_COLUMN)) {
					result = compareLineNumbers(realModel.getValueAt(row1, LINE_NUM_COLUMN), realModel.getValueAt(row2, LINE_NUM_COLUMN));
				}
			}
			return (result);
		}

        private int compareStrings(String first, String second) {
            return second.trim().toLowerCase().compareTo(first.trim().toLowerCase());
        }

		/**
		 * Two non-empty line numbers compare as integers, reversed like compareStrings, so "10"
		 * sorts after "9". Otherwise the shorter string counts as later, so an ascending sort puts
		 * rows with a blank line number after rows with one.
		 */
		private int compareLineNumbers(Object firstO, Object secondO) {
			if (((String)firstO).length() != 0 && ((String)secondO).length() != 0) {
				Integer firstN = new Integer((String)firstO);
				Integer secondN = new Integer((String)secondO);
				return secondN.compareTo(firstN);
			} else {
				return (((String)firstO).length() < ((String)secondO).length() ? -1 : (((String)firstO).length() == ((String)secondO).length() ? 0 : 1));
			}
		}

        /**
         * Resets indexes to model order whenever its length differs from the row count; an equal
         * count keeps the current order.
         */
        private void allocate() {
			if ((indexes == null) || (indexes.length != getRowCount())) {
				indexes = new int[getRowCount()];
				for (int i = 0; i < indexes.length; i++) {
					indexes[i] = i;
				}
			}
		}

		public int getRowCount() {
			return realModel.getRowCount();
		}

		public int getColumnCount() {
			return realModel.getColumnCount();
		}

		public String getColumnName(int columnIndex) {
			return realModel.getColumnName(columnIndex);
		}

		public Class getColumnClass(int columnIndex) {
			return realModel.getColumnClass(columnIndex);
		}

		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return realModel.isCellEditable(rowIndex, columnIndex);
		}

		public void addTableModelListener(TableModelListener l) {
			realModel.addTableModelListener(l);
		}

		public void removeTableModelListener(TableModelListener l) {
			realModel.removeTableModelListener(l);
		}

		public void addRow(Object[] data) {
			realModel.addRow(data);
		}
	}

	// read-only model that buffers incoming rows until they are published
	class CustomModel extends DefaultTableModel {
		/**
		 * Removes the one dummy row the panel passes, leaving an empty model with the four column
		 * headers.
		 */
		public CustomModel(Object[][] data, Object[] columnNames) {
			super(data, columnNames);
			super.removeRow(0);
		}
		public boolean isCellEditable(int row, int col) {
			return false;
		}

		/**
		 * Stores the row as a Vector, the form dataVector holds, under the list lock.
		 */
		public void addRowToCache(Object[] newRow) {
			synchronized (fCachedToAdd) {
				fCachedToAdd.add(convertToVector(newRow));
			}
		}

		/**
		 * Appends straight to dataVector without firing events; UpdateThread fires rowsInserted
		 * for the new range on the event thread.
		 */
		public void addCachedRows() {
			synchronized (fCachedToAdd) {
				dataVector.addAll(fCachedToAdd);
				fCachedToAdd.clear();
			}
		}
	}

	private class MySpinnerEditor extends JSpinner.ListEditor {
		public MySpinnerEditor(JSpinner spinner) {
			super(spinner);
		}

		/**
		 * Each call clears the field's border and reapplies its accessible name.
		 */
		public JFormattedTextField getTextField() {
			JFormattedTextField tf = super.getTextField();
			tf.setBorder(null);
			tf.getAccessibleContext().setAccessibleName(sRes.getString("label.Directoriessearched"));
			return tf;
		}
	}

	private class MyTable extends MJTable implements SortedTable {
		public MyTable(TableModel model) {
			super(model);
			// Starting row height, kept until setTableRowHeight can measure the font.
			setRowHeight(18);
		}

		public int getSortColumn() {
			return fSorter.getSortedColumn();
		}

		/**
		 * 0 means ascending or unsorted, 1 means descending.
		 */
		public int getSortDirection() {
			if (fSorter.getSortedColumn() == -1)
				return 0;
			return (fSorter.getSortDirection() ? 0 : 1);
		}

		/**
		 * Copies selected rows as tab-separated visible columns in view order, rows joined by
		 * newlines with none after the last; two rows give "f.m\t3\tx = 1\ng.m\t7\ty = 2". On X
		 * Windows a non-empty copy also sets the primary selection.
		 */
		public void copy() {
			int[] selection = getSelectedRows();
			StringBuffer select = new StringBuffer();

			for (int row = 0; row < selection.length; row++) {
				for (int column = 0; column < getColumnModel().getColumnCount(); column++) {
					select.append(getValueAt(selection[row], column));
					if (column != getColumnModel().getColumnCount() - 1) {
						select.append("\t");
					}
				}
				if (row != selection.length - 1) {
					select.append("\n");
				}
 			}

			if (selection.length > 0 && PlatformInfo.isXWindows())
				MJClipboard.getMJClipboard().setXSelectionContents(select.toString());
			MJClipboard.getMJClipboard().setContents(select.toString(), null);
		}
	}

	/**
	 * Publishes cached rows about every 200 ms until interrupt() sets iDone; the final pass
	 * publishes the remaining rows and saves column widths.
	 */
	private class UpdateThread extends Thread {
		private Runnable iPublishRunnable;
		private boolean iDone = false;

		public UpdateThread() {
			iPublishRunnable = new Runnable() {
				public void run() {
					publishChangesOnEventDispatchingThread();
				}
			};
		}

		public void run() {
			while (!this.isInterrupted() && !iDone) {
				try {
					sleep(200);
					publishChanges();
				} catch (InterruptedException ie) {
				}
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

		/**
		 * Polls every 25 ms until the system event queue is empty, unless testing; an interrupt
		 * ends the wait at once. The model change itself is then queued for the event thread.
		 */
		private void publishChanges() {
			EventQueue q = Toolkit.getDefaultToolkit().getSystemEventQueue();

			// Wait until the event queue is empty, but stop waiting if interrupted
			while ((q.peekEvent() != null) && !fIsTesting) {
				try {
					sleep(25);
				} catch (InterruptedException ie) {
					break;
				}
			}

			SwingUtilities.invokeLater(iPublishRunnable);
		}

		/**
		 * Fires an insert for rows oldRowCount to the new last row; 10 rows plus 3 cached fire
		 * rows 10 to 12. After the final publish the cache is set to null, so any later queued
		 * publish does nothing and isDoneAdding returns true.
		 */
		private void publishChangesOnEventDispatchingThread() {
			int oldRowCount = fCustomModel.getRowCount();

			if (fCachedToAdd != null) {
				fCustomModel.addCachedRows();
				fCustomModel.fireTableRowsInserted(oldRowCount, fCustomModel.getRowCount() - 1);

				if (iDone) {
					synchronized (fCachedToAdd) {
						fCachedToAdd = null;
					}
				}
			}
		}
	}

	/** These methods are here for testing */
	JTable getTable() {
		return fResultsTable;
	}

	JSpinner getSpinner() {
		return fDirectories;
	}

	private void setIsUnittesting(boolean iTesting) {
		this.fIsTesting = iTesting;
	}

	private boolean isDoneAdding() {
		return fCachedToAdd == null;
	}

}
