package com.mathworks.mde.filebrowser;
import com.mathworks.mlwidgets.mlservices.scc.SccFileProvider;
import com.mathworks.mwswing.Antialiasable;
import com.mathworks.mwswing.AppearanceFocusDispatcher;
import com.mathworks.mwswing.AppearanceFocusEvent;
import com.mathworks.mwswing.AppearanceFocusListener;
import com.mathworks.mwswing.CellViewer;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTable;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.border.DashedBorder;
import com.mathworks.mwswing.datatransfer.AutoScroller;
import com.mathworks.mwswing.table.SortedTable;
import com.mathworks.util.PlatformInfo;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.Autoscroll;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.util.Date;

import javax.accessibility.AccessibleContext;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListSelectionModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.TransferHandler;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;
import javax.swing.text.JTextComponent;

public class FileView extends MJPanel
    implements FileViewInterface, SccFileProvider, ClipboardOwner
{
    // Static

    private static FileViewTableModel sFileTableModel;

    // PROTECTED

    protected static Color MAC_BACKGROUND_COLOR;
    protected static Color EDITING_BORDER;

    // ----------------------------------------

    private int fCurrentEditOperation;

    // Whether this view owns the current clipboard contents; only then is the
    // action recorded at export time used for a paste.
    private boolean fIsClipboardOwner = false;

    private FileViewSortDecorator fSorter;

    /**
     * -1 means no row or column.
     */
    private int fDropFolderRow = -1;
    private int fCurrentlyEditingRow = -1;

    private int fCurrentlyEditingCol = -1;

    private class FileListTable extends MJTable implements SortedTable, Autoscroll
    {
	private int fSortedColumn = -1;

	private boolean fEditing = false;

	// for use with the CellViewer:
	private Font fFont;

	private MyCellEditor fEditor;

	// Selected rows get a secondary background color on the Mac while the table isn't focused
	private boolean fIsPrimaryFocusOwner = false;

	// for AutoScrolling during d&d exports:
	private AutoScroller fAutoscroller = null;

	private MJLabel fCellPainter;

	public FileListTable(TableModel model)
	{
	    super(model);

	    // Kept in step by setFont, since renderers and editors apply this font to the shared
	    // labels.
	    fFont = getFont();

	    setRowHeight(18);

	    setRightSelectionEnabled(true);
	    setCellSelectionEnabled(true);

	    setDefaultRenderer(Object.class, new MyCellRenderer());

	    // Set the default editor for Object.class to our own custom cell editor:
	    fEditor = new MyCellEditor(new MJTextField());
	    // Every Object-typed cell shares this one editor, so its text field is reused across
	    // edits.
	    setDefaultEditor(Object.class, fEditor);

	    setShowGrid(false);

	    getSelectionModel().addListSelectionListener(new SelectionRecorder());

	    final ListSelectionModel colSelectionModel = new DefaultListSelectionModel() {

		public void removeSelectionInterval(int index0, int index1) {
		    // A single column is not deselected while rows are selected;
		    // ranges and negative indices are passed on unchanged.
		    if (index0 >= 0 && index0 == index1 && getSelectedRowCount() >= 1) return;
		    super.removeSelectionInterval(index0, index1);
		}

	    };
	    getColumnModel().setSelectionModel(colSelectionModel);
	    colSelectionModel.addListSelectionListener(new ColumnSelectionRecorder());

	    addMouseListener(new MouseL());

	    // The table starts out drawn as the primary focus owner.
	    fIsPrimaryFocusOwner = true;

	    AppearanceFocusDispatcher disp = new AppearanceFocusDispatcher();
	    disp.addAppearanceFocusListener(new MyAppearanceFocusListener());
	    addFocusListener(disp);

	    // Autoscroll moves vertically by one row and horizontally by the width of an 'n' in the
	    // table font.
	    fAutoscroller = new AutoScroller(this) {

		    public int getAutoscrollRowHeight() {
			return FileListTable.this.getRowHeight();
		    }

		    public int getAutoscrollColumnWidth() {
			return FileListTable.this.getFontMetrics(FileListTable.this.getFont()).charWidth('n');
		    }

		};

	}  // constructor

	public void setFont(Font font) {
	    super.setFont(font);
	    initCellPainter();
	    fCellPainter.setFont(font);
	    fFont = font;
	}


	/**
	 * Renders the cells of the table; the name column also shows the file's icon.
	 */
	public class MyCellRenderer implements TableCellRenderer {

	    MJLabel cellLabel = new MJLabel();

	    JPanel panel      = new JPanel();
	    MJLabel col0CellLabel = new MJLabel();
	    MJLabel iconLabel = new MJLabel();
	    JPanel westSelectionPanel = new JPanel();
	    IconPanel iconPanel = new IconPanel();	    

	    Dimension d;

	    public MyCellRenderer() {
		panel.setLayout(new BorderLayout());
		iconPanel.setLayout(new BorderLayout());
		westSelectionPanel.setLayout(new BorderLayout());

		panel.add(Box.createHorizontalStrut(1), BorderLayout.WEST);
		panel.add(westSelectionPanel, BorderLayout.CENTER);
		westSelectionPanel.add(col0CellLabel, BorderLayout.WEST);
		iconPanel.add(iconLabel, BorderLayout.WEST);
		iconPanel.add(panel, BorderLayout.CENTER);
	    }

	    public Component getTableCellRendererComponent(JTable table,
			      Object objValue, boolean isSelected, boolean hasFocus,
						   int row, int column) {

                if    (column == fColumnOrder[0])
		    return buildColumn0Cell(table, objValue, isSelected,
						hasFocus, row, column, col0CellLabel);
		else
		    return buildCell(table, objValue, isSelected,
						hasFocus, row, column, cellLabel);
	    }

	    private Component buildCell(JTable table, Object objValue, boolean isSelected,
			      boolean hasFocus, int row, int column, MJLabel cellLabel) {

		Color cellBgColor = getTableBackgroundColor(table, row);
		Color cellFgColor = table.getForeground();
		String text = (objValue == null) ? "" : objValue.toString();
		cellLabel.setText(text, false);
		cellLabel.setBackground(cellBgColor);
		cellLabel.setForeground(cellFgColor);

		cellLabel.setBorder(BorderFactory.createEmptyBorder(1, 2, 1, 6));
		cellLabel.setOpaque(true);

		cellLabel.setFont(fFont);

		if     (!PlatformInfo.isMacintosh()) {

		    // The drop-target folder is highlighted in the name column just like a selected cell.
		    if (isSelected || (row == fDropFolderRow && column == fColumnOrder[0])) {
			if (hasFocus) {
                            cellLabel.setBackground(SystemColor.textHighlight);
                            cellLabel.setForeground(SystemColor.textHighlightText);
                            cellLabel.setBorder(BorderFactory.createCompoundBorder(
                                    new DashedBorder(SystemColor.textHighlight, new Color(247, 219, 148)),
                                    BorderFactory.createEmptyBorder(0, 1, 0, 5)));
			} else {
                            cellLabel.setBackground(table.getSelectionBackground());
                            cellLabel.setForeground(table.getSelectionForeground());
			}
		    } else if (hasFocus) {
                        cellLabel.setBorder(BorderFactory.createCompoundBorder(
                                new DashedBorder(SystemColor.textText, cellBgColor),
                                BorderFactory.createEmptyBorder(0, 1, 0, 5)));
		    }
		}

		// The column at fColumnOrder[2] is right-aligned. All others are left-aligned, since the
		// label is shared and keeps its last alignment.
		if (column == fColumnOrder[2]) {
		    cellLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		} else {
		    cellLabel.setHorizontalAlignment(SwingConstants.LEFT);
		}
		
		return cellLabel;
	    }

	    private Component buildColumn0Cell(JTable table, Object objValue, boolean isSelected,
			      boolean hasFocus, int row, int column, MJLabel cellLabel) {

		// The label is reused for every row. Clearing the width clamped by the previous row makes
		// getPreferredSize below report this row's own text.
		cellLabel.setPreferredSize(null);
                MJLabel theLabel = (MJLabel)buildCell(table, objValue, isSelected,
			         hasFocus, row, column, cellLabel);

		Color cellBgColor = getTableBackgroundColor(table, row);

		Icon icon = null;
		String fileName = (String) fSorter.getValueAt(row, 0);
		if (fileName != null) {
		    icon = fSorter.getIconAt(row);
		    // Selected icons are recolored everywhere except on the Mac.
		    if (isSelected && !PlatformInfo.isMacintosh()) {
			icon = createSelectedIcon(icon);
		    }
		}

		// Put the icon and the "normal" cell renderer within the panel that contains
		// the icon panel within a panel that has a background color.
		panel.setBackground(cellBgColor);
		iconPanel.setBackground(cellBgColor);
                iconLabel.setBackground(cellBgColor);
                iconLabel.setIcon(icon);
		westSelectionPanel.setBackground(cellBgColor);

                // The icon panel takes its accessibility from the MJLabel of the cell,
                // so the pair of panels appears as one cell. The label's preferred width
                // is bounded by the column width less the space used by the icon.
                int extraLeft = 0;
                if (icon != null) extraLeft = 16;
                d = theLabel.getPreferredSize();
                // The width is clamped to the column minus the icon. For example, a 100 px column
                // with an icon allows at most 84 px, and text preferring 60 px keeps 60.
                theLabel.setPreferredSize(new Dimension(
	                    Math.min(table.getColumnModel().getColumn(column).getWidth() - extraLeft, d.width), d.height));
                iconPanel.setAccessibleContextSource(theLabel);

                // Now assemble all the data from the cells within this row
                // to make the name of the row for accessibility
                String rowName = theLabel.getText();
                // The row name joins the non-empty values of the other columns with their headers,
                // so a name "a" and a value "v" under header "H" give "a, H v". These values must
                // be Strings or the cast fails.
                for (int i = 1; i < table.getColumnModel().getColumnCount(); i++) {
                    if (fSorter.getValueAt(row, i) != null && ((String)fSorter.getValueAt(row, i)).length() > 0) {
                        rowName = rowName + ", "
                                          + table.getColumnModel().getColumn(i).getHeaderValue()
                                          + " "
                                          + fSorter.getValueAt(row, i);
                    }
                }
                theLabel.getAccessibleContext().setAccessibleName(rowName);

		return iconPanel;
	    }

	    /*
	     * Get the cell background color; on the Mac selected rows get a selection color.
	     */
	    private Color getTableBackgroundColor(JTable fileListTable, int row) {
		Color backgroundColor = fileListTable.getBackground();
		// Only on the Mac does the background itself show selection. It uses the secondary color
		// while the table lacks primary focus.
		if (PlatformInfo.isMacintosh() && fileListTable.getSelectionModel().isSelectedIndex(row)) {

		    if (fIsPrimaryFocusOwner) {
			backgroundColor = MAC_BACKGROUND_COLOR;
		    } else {
			backgroundColor = MJUtilities.getSecondarySelectionBackground(fileListTable);
		    }
		}

		return backgroundColor;
	    }

            // Class to put an accessibility handle on a JPanel which is presenting both an icon and a cell.
            class IconPanel extends MJPanel {
                private Component fComp; // The component whose accessibility context we'll return

                // Call this with the component whose accessibility context this panel should
                // represent.
                void setAccessibleContextSource(Component comp) {
                    fComp = comp;
                }

                // Return the source component's accessible context
                public AccessibleContext getAccessibleContext() {
                    // This depends on setAccessibleContextSource having been called, which happens
                    // on every render of the name column.
                    return fComp.getAccessibleContext();
                }
            }
        }

	/*
	 * A (table) CellEditor class for editing directory entries (file renaming).
	 */
	public class MyCellEditor extends DefaultCellEditor {

	    // the text field being edited
	    private MJTextField fTheField;

	    public MyCellEditor(MJTextField aNewField) {
		super(aNewField);
		fTheField = aNewField;

		final boolean isOldMac = PlatformInfo.isMacintosh() && !PlatformInfo.isMacOSX_2();
		final int borderWidth = isOldMac ? 2 : 1;
		final int paddingLeft  = isOldMac ? 1 : 4;
		final int paddingRight = isOldMac ? 1 : 13;

		// The empty border shrinks as the line thickens, so the vertical inset is always 2 px in
		// total: a 1 px line plus 1 px padding, or a 2 px line plus none.
		fTheField.setBorder(BorderFactory.createCompoundBorder(
                    BorderFactory.createLineBorder(EDITING_BORDER, borderWidth),
                    BorderFactory.createEmptyBorder(2 - borderWidth, paddingLeft, 2 - borderWidth, paddingRight)));

                fTheField.addFocusListener( new FocusListener() {
		     public void focusGained(FocusEvent event) {
			 ((JTextComponent)event.getSource()).selectAll();
		     }
		     public void focusLost(FocusEvent e) {
			 // Leaving the field commits the edit, except during edit operation 13 or while an
			 // alert is showing.
			 if (fEditing && fCurrentEditOperation != 13 && !fAlerting) {
			     stopCellEditing();
			 }
		     }
		 } );
	    }

	    void settheText(String aNewString){
		fTheField.setText(aNewString);
	    }

	    public Component getTableCellEditorComponent(JTable table, Object aValue, boolean isSelected,
				      int row, int column) {

		// get a reference to the icon - if this is the first column
		Icon icon = null;

		if (column == fColumnOrder[0]) {
		    String fileName = (String) fSorter.getValueAt(row, 0);
		    if (fileName != null) {
			icon = fSorter.getIconAt(row);
		    }
		}

		Color cellBgColor = table.getBackground();
		if (PlatformInfo.isMacintosh() && !PlatformInfo.isMacOSX_2()) {  /*MAC*/
		    cellBgColor = MAC_BACKGROUND_COLOR;
                }

		Component theJComponent = super.getTableCellEditorComponent(table, aValue, isSelected, row, column);
		// The edit field is always white, whatever the row background.
		theJComponent.setBackground(Color.white);
		theJComponent.setFont(fFont);
		if (theJComponent instanceof Antialiasable)
		    ((Antialiasable)theJComponent).setAntialiased(isAntialiased());

		JPanel cellPanel = new JPanel();
		cellPanel.setLayout(new BorderLayout());

		cellPanel.setBackground(cellBgColor);

		JPanel iconPanel = new JPanel();
		iconPanel.setLayout(new BorderLayout());

		final MJLabel iconLabel = new MJLabel();
		iconLabel.setBackground(cellBgColor);

		// Only the name column shows an icon in the editor.
		final Icon selectedIcon = column == fColumnOrder[0] ? createSelectedIcon(icon) : null;
		iconLabel.setIcon(selectedIcon);

		iconLabel.setOpaque(true);

		cellPanel.add(theJComponent, BorderLayout.CENTER);

		iconPanel.add(iconLabel, BorderLayout.WEST);
		iconPanel.add(cellPanel, BorderLayout.CENTER);

		return iconPanel;
	    }

	    /**
	     * This fires editingStopped, not editingCanceled, then clears the state that marks a cell
	     * as editable.
	     */
	    public void cancelCellEditing() {
		fireEditingStopped();
		fCurrentlyEditingRow = -1;
		fCurrentlyEditingCol = -1;
		fEditing = false;
	    }

	    /*
	     * Commits the trimmed new name; an empty name refreshes the directory instead.
	     */
	    public boolean stopCellEditing() {

		// The row is copied before fireEditingStopped, because the table's removeEditor override
		// calls cancelCellEditing, which resets fCurrentlyEditingRow to -1 before editCommitted
		// could read it.
		String priorName = fCurrentFilename;
		String newName   = null;
		int editingRow = fCurrentlyEditingRow;
		boolean success  = true;

		// trim whitespace before committing the edit and before fireEditingStopped()
		// so that the text in the edit box changes immediately

		newName = ((String)getCellEditorValue()).trim();

		settheText(newName);
		fireEditingStopped();

		// An empty name leaves success true, so the table update, selection and state reset below
		// still run after the refresh.
		if (!newName.equals("")) {
		    success = editCommitted(newName, editingRow);
		} else {
		    refreshDirectory(true, true);
		}

		if (success) {
		    sFileTableModel.fireTableDataChanged();         // update the table
		    selectFilename(newName);                        // select the file corresponding to contents of editable box

		    // a renamed model file has its model closed
		    if (priorName.indexOf(".mdl") != -1) closeModelSystem(priorName);

		    fEditing = false;
		    fCurrentlyEditingRow = -1;
		    fCurrentlyEditingCol = -1;
		}

		return success;
	    }

	}

	// ----------------------------------------------------------------------------------

	public boolean isEditing() {
	    return fEditing;
	}
   	/*
	 * A class for receiving updates whenever the selected rows change.
	 */
	class SelectionRecorder implements ListSelectionListener {
	    public void valueChanged(ListSelectionEvent evt) {
		fLastSelectedRows = getSelectedRows();
		fLastDateSelectionChanged = new Date();
		updateCommentBlock();
		enableEditCommands();
	    }
	}

	class ColumnSelectionRecorder implements ListSelectionListener {
	    public void valueChanged(ListSelectionEvent evt) {
		// Only the final event of a column selection gesture records the anchor column. Row
		// changes are recorded on every event.
		if (!evt.getValueIsAdjusting()) {
		    fLastAnchorColumn = getColumnModel().getSelectionModel().getAnchorSelectionIndex();
		    fLastDateSelectionChanged = new Date();
		}
	    }
	}

	public void setSortedColumn(int column) {
	    fSortedColumn = column;
	}
	public int getSortColumn(){
	    return fSortedColumn;
	}

	// For sorting support: 0 when the sorter sorts in its primary direction, 1 otherwise
	public int getSortDirection() {   
	    // Returns 0 when the sorter reports true and 1 otherwise.
	    if (fSorter.getSortDirection())
		return 0;
	    return 1;
	}

	/**
	 * The editor is read before super.removeEditor, which clears the table's cell editor.
	 * Cancelling it afterwards resets the editing row, column and flag, so isCellEditable goes
	 * false again.
	 */
	public void removeEditor() {
	    TableCellEditor editor = getCellEditor();
	    super.removeEditor();
	    if (editor != null) editor.cancelCellEditing();

	    stopFilenameEditing();
	}

	private void setTableRowHeight() {
	    Graphics g = getGraphics();  // hook to get the FontMetrics.
	    if (g == null) return;

	    // The row height is never below 17 px. For example, an ascent of 12 and a descent of 4
	    // give 17, not 16.
	    int cellHeight = Math.max((g.getFontMetrics().getMaxAscent() + g.getFontMetrics().getMaxDescent()), 17);
	    if (cellHeight != getRowHeight() ) {
		setRowHeight(cellHeight);
	    }

	    // getGraphics returns a new context, so it is released here.
	    g.dispose();
	}

	private class MyAppearanceFocusListener implements AppearanceFocusListener {
		 public void appearanceFocusLost(AppearanceFocusEvent evt){
		     // Only lose the primary focus appearance when focus moves outside the component
		     Component originalFocusOwner = evt.getFocusEvent().getComponent();
		     Component parentOfFocusOwner = evt.getFocusEvent().getOppositeComponent();
		     boolean equal = false;
		     // This walks up from the component that received focus. If it is the table or lies
		     // inside it, such as the editor field, the primary focus appearance is kept. A null
		     // opposite component always loses it.
		     while (!equal && parentOfFocusOwner != null) {
			 equal = parentOfFocusOwner.equals(originalFocusOwner);
			 parentOfFocusOwner = parentOfFocusOwner.getParent() ;
		     }
		     if (!equal) {
			 setIsPrimaryFocusOwner(false);
		     }
		 }
		 public void appearanceFocusGained(AppearanceFocusEvent evt) {
		     setIsPrimaryFocusOwner(true);
		 }
	}

	public Component getCellPainter(int row, int column) {
	    initCellPainter();
	    Object value = getValueAt(row, column);
	    fCellPainter.setText( (value == null) ? "" : value.toString() );
	    return fCellPainter;
	}

	private void initCellPainter() {
	    if (fCellPainter == null) {
		fCellPainter = new MJLabel();
		// The painter is created lazily because setFont, setForeground and setBackground can run
		// from the superclass constructor before any field is set.
		fCellPainter.setBackground(getBackground());
		fCellPainter.setForeground(getForeground());
		fCellPainter.setFont(getFont());
		fCellPainter.setBorder(BorderFactory.createEmptyBorder(0,3,0,3));
	    }
	}

	public void setForeground(Color color) {
	    super.setForeground(color);
	    // this method can be called during the super constructor, before the painter exists
	    initCellPainter();
	    fCellPainter.setForeground(color);
	}

	public void setBackground(Color color) {
	    super.setBackground(color);
	    // this method can be called during the super constructor, before the painter exists
	    initCellPainter();
	    fCellPainter.setBackground(color);
	}

	public boolean shouldShowCellViewer(int row, int col) {
	    Rectangle visible = getVisibleRect();
	    Rectangle cell = getCellRect(row, col, false);
	    Dimension superPorcelain = getCellPainter(row, col).getPreferredSize();
            int preferredCellWidth = superPorcelain.width;
            int preferredCellHeight = superPorcelain.height;
            // The name column needs 16 px more for its icon, plus 1 px for every column.
            int preferredColWidth = 1 + (col == fColumnOrder[0] ? 16 : 0);
                                                     // column 0 also holds the icon
            return CellViewer.shouldShow(visible, cell,
                                         new Dimension(preferredCellWidth
                                                       + preferredColWidth,
                                                       preferredCellHeight));
	}

	protected Dimension getCellViewerOffset(int row, int column){
            Dimension superPorcelain = super.getCellViewerOffset(row, column);
	    // Viewer text in the name column starts after the 16 px icon. Other columns are shifted 1
	    // px left.
	    if (column == fColumnOrder[0])
		superPorcelain.width = 16;
	    else
		superPorcelain.width = superPorcelain.width - 1;

	    return superPorcelain;
	}

	public boolean isCellEditable(int row, int column) {
	    // Only the one cell explicitly marked for renaming is editable. Clicks and typing never
	    // start an edit on any other cell.
	    return (fCurrentlyEditingRow == row && fCurrentlyEditingCol == column);
	}

	// --------------------------------------
	
	public void changeSelection(int row, int col, boolean toggle, boolean extend) {

	    // Only the name column takes a normal selection change. On the Mac a click elsewhere
	    // selects the name cell of that row. On other platforms the selection is cleared, keeping
	    // the anchor row and moving the anchor column to the name column.
	    if (col == fColumnOrder[0]) {

		super.changeSelection(row, col, toggle, extend);

	    } else if (PlatformInfo.isMacintosh()) {

	        // Change selected cell to column 0.
	        super.changeSelection(row, fColumnOrder[0], toggle, extend);

            } else {

	        ListSelectionModel rowSelector = getSelectionModel();
	        // save a copy of the anchor so we don't lose that record
	        int anchorRow = rowSelector.getAnchorSelectionIndex();

	        clearSelection();

                // restore the anchor, with column 0 as the anchor column
	        rowSelector.setAnchorSelectionIndex(anchorRow);
	        ListSelectionModel colSelector = getColumnModel().getSelectionModel();
	        colSelector.setAnchorSelectionIndex(fColumnOrder[0]);
	    }
	}

    }  // class FileListTable

    class FBDefaultTransferHandler extends TransferHandler {

	// the action of the last successful export to the clipboard
	private int fCurrentAction;

	public void exportToClipboard(JComponent comp, Clipboard clip, int action)
	{
	    boolean clipboardCopySuccess = false;
	    Transferable dataToTransfer = null;
	    try {
		// Get the files to transfer
		File[] files = getSelectedFilesForEditOperation();
		dataToTransfer = addFilesToClipboard(files);
		clipboardCopySuccess = true;
		// The action is recorded only after the files were placed on the clipboard, so a failed
		// export keeps the previous action.
		fCurrentAction = action;
	    } catch (Exception passTheBuck) {
		// a failed export is reported through exportDone with no data
	    }

	    if (clipboardCopySuccess) {
		exportDone(comp, dataToTransfer, action);
	    } else {
		// On failure exportDone receives no data and the NONE action.
		exportDone(comp, null, NONE);
	    }
	}

         public void exportDone(JComponent source, Transferable data, int action)
	{

	}

	private void setCurrentAction(boolean copy) {
	    if (copy) {
		fCurrentAction = COPY;
	    } else {
		fCurrentAction = MOVE;
	    }
	}
	public boolean importData(JComponent comp, Transferable tr)
	{
	    // A paste uses the recorded copy or move action only for contents this view exported. Any
	    // other file list is copied.
	    int action = fCurrentAction;
	    // the recorded action only applies to contents this view put on the clipboard;
	    // otherwise the files are copied
	    if (!fIsClipboardOwner) action = COPY;

	    // Only a javaFileListFlavor payload is accepted. Anything else returns false without
	    // pasting.
	    if (getFlavor(tr.getTransferDataFlavors()) != null) {
		pasteFromClipboard(action);
		return true;
	    }

	    return false;
	}

	private DataFlavor getFlavor(DataFlavor[] flavors) {
	    if (flavors != null) {
		for (int i = 0; i < flavors.length; i++) {
		    if (flavors[i].equals(DataFlavor.javaFileListFlavor)) return flavors[i];
		}
	    } else return null;
	    return null;
	}

    }

    /**
     * Maps logical columns to view columns. The name column is fColumnOrder[0].
     */
    private int fColumnOrder[] = {0, 1, 2, 3, 4};
    private String fCurrentFilename;

    private boolean fAlerting = false; // while set, losing focus doesn't stop the cell editing

}  // FileView class
