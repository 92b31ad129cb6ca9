/*
 * Edits the value of one tree item in a table, choosing the cell editor, renderer and header
 * layout from the item's kind and type when it is built. The table listens to its own focus, key
 * and mouse events, to its enclosing window and to a tabbed pane. These listeners keep selection
 * to a single cell and clear the row header's selection. When the "Comment" tab is chosen they
 * remember the cell being edited so editing can resume on the "Value" tab. Selection changes
 * recompute the color chooser's color for color fields, and a platform-specific Enter shortcut
 * calls applyChanges on the edit pane.
 */
package com.mathworks.toolbox.sl3d.editor.edit.table;

import com.mathworks.mwswing.MJTable;
import com.mathworks.toolbox.sl3d.editor.edit.ColorChooser;
import com.mathworks.toolbox.sl3d.editor.edit.FontSetter;
import com.mathworks.toolbox.sl3d.editor.edit.TreeItemEditPane;
import com.mathworks.toolbox.sl3d.editor.tree.item.TreeItem;
import com.mathworks.toolbox.sl3d.editor.tree.item.TreeItemField;
import com.mathworks.toolbox.sl3d.editor.tree.item.TreeItemRoute;
import com.mathworks.util.PlatformInfo;

import java.awt.Color;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.util.EventObject;

import javax.swing.AbstractAction;
import javax.swing.DefaultCellEditor;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class TreeItemTable extends MJTable implements WindowFocusListener,
	FocusListener, KeyListener, MouseListener, ChangeListener {

    protected TreeItemEditPane editPane = null;
    protected RowHeader rowHeader = null;
    protected TreeItemTableModel tv = null;
    protected TreeItem item = null;
    protected ColorChooser colorChooser = null;
    protected JScrollPane colorChooserPane = null;
    /**
     * Set in stateChanged when the "Comment" tab is chosen: true only if a cell was being edited
     * then. focusGained resets it to true, and mouseClicked resumes editing only while it is true.
     */
    private boolean shouldStartFocusedCellEditorOnValueTabClick = true;

    /**
     * Cell that was being edited when the "Comment" tab was chosen; -1 means none. mouseClicked
     * consumes the pair once and resets both to -1.
     */
    int lastEditingRow = -1;
    int lastEditingColumn = -1;

//  ********* Constructor ********

    public TreeItemTable(TreeItem item, TreeItemTableModel tv, TreeItemEditPane editPane) {
	super(tv);
	this.tv = tv;
	this.editPane = editPane;
	this.item = item;

	setSurrendersFocusOnKeystroke(true);
        putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
	setName(item.getName()+"_TreeItemTable");

	TableCellEditor cellEditor = null;
	// Routes and SFBool fields get a combo box editor; only the SFBool case drops the header, so
	// routes keep theirs.
	if(item instanceof TreeItemRoute ||
	    (item instanceof TreeItemField && item.getType().equals("SFBool"))){
	    if(!(item instanceof TreeItemRoute))
		setTableHeader(null);
	    cellEditor = new TreeItemTableCellComboBoxEditor(item);
	    setDefaultEditor(Object.class, cellEditor);
	}else{
	    
	    cellEditor = null;
	    // String fields get the wrapping text area editor; every other type uses the formatted
	    // editor.
	    if(item instanceof TreeItemField &&	(item.getType().equals("SFString") ||
		item.getType().equals("MFString"))){
		cellEditor = new TreeItemTableCellTextAreaEditor(item, this);
	    }else{
		cellEditor = new FormatedTreeItemTableCellEditor(item, this);
	    }
	    setDefaultEditor(Object.class, cellEditor);
	    // Multi-line fields get a monospaced row header and a fixed column order; single-value
	    // fields show no header at all.
	    if(item instanceof TreeItemField && ((TreeItemField)item).isMultiLineField()){
		rowHeader = new RowHeader(this);
		FontSetter.getFontSetter().setMonospacedFont(rowHeader, rowHeader.getFont().getSize());
		getTableHeader().setReorderingAllowed(false);
	    }else{
		setTableHeader(null);
	    }
	}
	

	TableCellRenderer cellRenderer = null;
	if(item instanceof TreeItemField && (item.getType().equals("SFString") ||
		item.getType().equals("MFString"))){
	    cellRenderer = new TreeItemTableCellTextAreaRenderer();
	}else{
	    cellRenderer = new DefaultTreeItemTableCellRenderer(item);
	}
	setDefaultRenderer(Object.class, cellRenderer);
	((DefaultCellEditor)cellEditor).setClickCountToStart(2);
	setRowSelectionAllowed(false);	
	JTableHeader header = getTableHeader();
	// Clicking the column header clears any row-header selection and returns focus to the table.
	if(rowHeader != null && header != null){
	    MouseAdapter mouseAdapter = new MouseAdapter() {
		public void mouseClicked(MouseEvent e) {
		    if(rowHeader != null)
		    	rowHeader.clearSelection();
		    requestFocusInWindow();
		}
	    };
	    header.addMouseListener(mouseAdapter);
	}
	
	KeyStroke kp = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
	KeyStroke kt = KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0);
	KeyStroke kst = KeyStroke.getKeyStroke("shift ENTER");
	// shift-enter behaves like tab
	getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(kst,
		    getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).get(kt));
	getInputMap(WHEN_FOCUSED).put(kst,
		    getInputMap(WHEN_FOCUSED).get(kt));
	
	addSubmitActionKeyStrokeToComponent(this);
	// The cast requires both possible renderers to be JComponents, so the submit shortcut also
	// works on the renderer.
	addSubmitActionKeyStrokeToComponent((JComponent) cellRenderer);
	
	addFocusListener(this);
	addMouseListener(this);
	addKeyListener(this);
    }
    
//  ********* Overrides for compatibility with row header *************
    public void setRowHeight(int row, int height) {
	super.setRowHeight(row, height);
	if(rowHeader != null)
	    rowHeader.setRowHeight(row, height);
    }
    
    /**
     * Registers on the top-level window so windowGainedFocus can refresh the toolbar. removeNotify
     * unregisters before calling super, while the ancestor can still be found.
     */
    public void addNotify() {
	super.addNotify();
	Window window = (Window)getTopLevelAncestor();
	if (window != null) {
	    window.addWindowFocusListener(this);
	}
    }
    
    public void removeNotify() {
	Window window = (Window)getTopLevelAncestor();
	if (window != null) {
		window.removeWindowFocusListener(this);
	}
	super.removeNotify();
    }
    
    public void windowGainedFocus(WindowEvent e) {
	// Toolbar buttons are enabled only while at least one row is selected.
	if(getSelectedRows().length > 0)
	    tv.updateTlbButtons(true);
	else
	    tv.updateTlbButtons(false);
    }
    
    public void windowLostFocus(WindowEvent e) {
    }

//  ************************** Cell Selection & Edition ***********************************
    public void focusGained(FocusEvent e) {
    	int row = getSelectedRow();
    	int col = getSelectedColumn();
	if((row!=-1 && col!=-1) && rowHeader!=null)
	    rowHeader.clearSelection();
	DefaultCellEditor dce = (DefaultCellEditor)getCellEditor();
	if(dce != null)
	    dce.getComponent().requestFocusInWindow();
	
	row = getSelectedRow();
    	col = getSelectedColumn();
    	if(row==-1 && col==-1){
    	    setRowSelectionAllowed(false);
    	    changeSelection(0,0,false,false);
    	}
    	shouldStartFocusedCellEditorOnValueTabClick = true;
    }
    
    public void focusLost(FocusEvent e) {
    }
    
 // Disable Multi selection
    public void keyPressed(KeyEvent e){
   	setRowSelectionAllowed(false);
   	if(rowHeader!=null)
	    rowHeader.clearSelection();
    }
    
    public void keyReleased(KeyEvent e){
    }
    
    public void keyTyped(KeyEvent e){
    }
    
 // Cell edition & selection management
    public void tableChanged(TableModelEvent e){
	int row[] = new int[0];
    	int rrow = -1;
	int rcol = -1;
	if(getRowSelectionAllowed())
	    row = getSelectedRows();
	else{
	    rrow = getSelectedRow();
	    rcol = getSelectedColumn();
	}

	super.tableChanged(e);

	if(getRowSelectionAllowed()){
	    try{
		for(int i = 0; i<row.length; i++)
		    addRowSelectionInterval(row[i], row[i]);
	    }catch(IllegalArgumentException iae){
	    }
	}else{
	    changeSelection(rrow, rcol, false, false);
	}
    	requestFocusInWindow();
    }

    /**
     * Each selection change passes the selected row on to the color chooser update.
     */
    public void valueChanged(ListSelectionEvent e){
	super.valueChanged(e);
	modifyColorChooserGUI(getSelectedRow());
    }

    /**
     * SFColor reads its three components from row 0; MFColor reads them from the given row. Each
     * string is parsed and clamped to [0,1], so "1.5" becomes 1.0. An MFColor with no row selected
     * shows the "no color" label. Any unparsable component shows the "not valid" label and returns
     * early.
     */
    protected void modifyColorChooserGUI(int row){
     if(item instanceof TreeItemField){
	    Color cl = null;
	    try{
	    	// A previous call may have left a label in the viewport, so the chooser is put back
	    	// first.
	    	if(colorChooserPane != null)
		    colorChooserPane.setViewportView(colorChooser);
	    	if(((TreeItemField)item).getType().equals("SFColor")){
		    cl = new Color(
			Math.max(0f,Math.min(1f,(new Float((String)tv.getValueAt(0,0))).floatValue())),
			Math.max(0f,Math.min(1f,(new Float((String)tv.getValueAt(0,1))).floatValue())),
			Math.max(0f,Math.min(1f,(new Float((String)tv.getValueAt(0,2))).floatValue())));
	    	}else if(((TreeItemField)item).getType().equals("MFColor")){
		    if(row!=-1){
	    	    cl = new Color(
			Math.max(0f,Math.min(1f,(new Float((String)tv.getValueAt(row,0))).floatValue())),
			Math.max(0f,Math.min(1f,(new Float((String)tv.getValueAt(row,1))).floatValue())),
			Math.max(0f,Math.min(1f,(new Float((String)tv.getValueAt(row,2))).floatValue())));
		    }else if(colorChooserPane != null){
			JLabel l = new JLabel(ColorChooser.NO_COLOR_SELECTED_LABEL, SwingConstants.CENTER);
			l.setName(ColorChooser.NO_COLOR_SELECTED_LABEL_NAME);
			colorChooserPane.setViewportView(l);
		    }
	    	}
	    }catch(NumberFormatException e){
		if(colorChooserPane != null){
			JLabel l = new JLabel(ColorChooser.COLOR_SELECTED_NOT_VALID_LABEL, SwingConstants.CENTER);
			l.setName(ColorChooser.COLOR_SELECTED_NOT_VALID_LABEL_NAME);
			colorChooserPane.setViewportView(l);
		}
		return;
	    }
	    // Text being typed in the edited cell overrides that column's component, so the chooser
	    // follows uncommitted input. For example, row values 0.2, 0.4, 0.6 with "0.9" being typed
	    // in column 1 give (0.2, 0.9, 0.6). Unparsable editor text keeps the row's color.
	    if(cl != null && colorChooser != null){
		int eRow = getEditingRow();
		int eCol = getEditingColumn();
		if(eRow!=-1 && eCol!=-1){
		    TableCellEditor tce = getCellEditor(eRow, eCol);
		    if(tce != null){
			try{
			    float f = Math.max(0f,Math.min(1f,Float.parseFloat((String)tce.getCellEditorValue())));
			    float fcolors[] = new float[4];
			    cl.getColorComponents(fcolors);
			    switch(eCol){
				case(0):
				    cl = new Color(f, fcolors[1], fcolors[2]);
				    break;
				case(1):
				    cl = new Color(fcolors[0], f, fcolors[2]);
				    break;
				case(2):
				    cl = new Color(fcolors[0], fcolors[1], f);
				    break;
			    }
			}catch(NumberFormatException ne){
			}
		    }
		}
		colorChooser.removeChangeListener();
		colorChooser.setColor(cl);
		colorChooser.addChangeListener();
	    }
	}
    }
    
    public JTable getRowHeader(){
	return rowHeader;
    }

    /**
     * Text field contents are fully selected, so typing replaces the value. In a text area the
     * caret is placed at the end with nothing selected.
     */
    public boolean editCellAt(int row, int column, java.util.EventObject e) {
	boolean result = super.editCellAt(row, column, e);
	java.awt.Component editor = getEditorComponent();
	if (editor instanceof JTextField)
	    ((JTextField)editor).selectAll();
	else if (editor instanceof JTextArea){
		JTextArea ta = (JTextArea)editor;
		ta.setSelectionStart(ta.getDocument().getLength());
		ta.setSelectionEnd(ta.getDocument().getLength());
	}
	return result;
    }
    
    /**
     * Binds meta-ENTER on Mac and control-ENTER elsewhere to applyChanges in both the focused and
     * ancestor input maps. It is applied to the table, its renderer and the text area editor.
     */
    public void addSubmitActionKeyStrokeToComponent(JComponent comp){
	
	final KeyStroke kpd;
	if(PlatformInfo.isMacintosh())
	    kpd = KeyStroke.getKeyStroke("meta ENTER");
	else
	    kpd = KeyStroke.getKeyStroke("control ENTER");
	comp.getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(kpd, SUBMIT_ACTION);
	comp.getInputMap(WHEN_FOCUSED).put(kpd, SUBMIT_ACTION);
	comp.getActionMap().put(SUBMIT_ACTION, new AbstractAction(){
	    public void actionPerformed(ActionEvent e) {
		editPane.applyChanges();
	    }
	});
    }
    
    public static final String SUBMIT_ACTION = "submitAction";
    
    // Make sure that when this panel is invoked by selecting new value tab
    // that cell editing should start. Call this directly after reselecting
    // the value tab, as the selection is made there, then the method
    // which reselects, will not know, if it is caused by the action
    // happening on selecting the value tab or not.
    public void mouseClicked(MouseEvent e) {
		
	// Acts only when the source is a tabbed pane whose selected title is "Value" and editing is
	// armed. The work is deferred with invokeLater so it runs after the tab switch has been
	// processed. The remembered cell is edited once and then forgotten; otherwise the currently
	// selected cell is edited.
	final JTabbedPane tpn;
	Object obj = e.getSource();
	tpn = (obj instanceof JTabbedPane) ? (JTabbedPane) obj : null;
	
	if ( (tpn != null) && (tpn.getTitleAt(tpn.getSelectedIndex()).equals("Value")) && shouldStartFocusedCellEditorOnValueTabClick ){	
		EventQueue.invokeLater(new Runnable(){
			public void run(){
				if(lastEditingRow != -1 && lastEditingColumn != -1){
					editCellAt(lastEditingRow, lastEditingColumn);
					lastEditingRow = -1;
					lastEditingColumn = -1;
				}else{
					int row = getSelectedRow();
					int col = getSelectedColumn();
					if(row != -1 && col != -1)
					    editCellAt(row, col);
				}
			}
		});
	}
	requestFocusInWindow();
    }
    
    public void mouseEntered(MouseEvent e){
    }
    
    public void mouseExited(MouseEvent e){
    }
    
    /**
     * A mouse press also forces single-cell selection and clears the row header.
     */
    public void mousePressed(MouseEvent e) {
	setRowSelectionAllowed(false);
	if(rowHeader != null)
	    rowHeader.clearSelection();
    }
    
    public void mouseReleased(MouseEvent e) {
    }
    

    
    
    /**
     * Choosing the "Comment" tab records the edited cell and arms editing only if a cell was being
     * edited. Every tab change applies pending changes.
     */
    public void stateChanged(ChangeEvent e) {

	if ( ((JTabbedPane) e.getSource()).getTitleAt(((JTabbedPane) e.getSource()).getSelectedIndex()).equals("Comment") ){
		setRowSelectionAllowed(false);
		lastEditingRow = getEditingRow();
		lastEditingColumn = getEditingColumn();
		if (lastEditingRow != -1 && lastEditingColumn != -1){
			shouldStartFocusedCellEditorOnValueTabClick = true;
		}else{
			shouldStartFocusedCellEditorOnValueTabClick = false;
		}
	}

	editPane.applyChanges();
    }

    /**
     * Until this is called, color updates only switch labels and never set a color.
     */
    public void registerColorChooserComponents(ColorChooser colorChooser, JScrollPane cchooserPane){
	this.colorChooser = colorChooser;
	colorChooserPane = cchooserPane;
    }
	
}
