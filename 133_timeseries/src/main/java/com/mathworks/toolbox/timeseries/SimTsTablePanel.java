/*
 * Shows a vertical, scrollable stack of collapsible sections, each holding a three-column string
 * table built from row data. Four vectors (pages, titles, arrow buttons and tables) are kept
 * index-aligned, so one index selects a section's panel, title, toggle and table, and every add or
 * remove changes all four together. The section whose title equals lastTableName is the live
 * section. addTable, addRowToTable and removeRowFromTable check whether the last title matches it,
 * then append a section, insert one before it, or edit its model. Public mutators re-post
 * themselves to the event dispatch thread when called from another thread.
 */
package com.mathworks.toolbox.timeseries;

import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTable;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.table.TableColumn;

public class SimTsTablePanel extends MJPanel {
    /**
     * Page components in display order; the entry at index i belongs with fPageTitles, fPageArrows
     * and fTables at i.
     */
    private Vector fPages = new Vector();
    private Vector fPageTitles = new Vector();
    private Vector fPageArrows = new Vector();
    private Vector fTables = new Vector();
    private static final String resStr = "com.mathworks.toolbox.timeseries.resources.TS_Dialogs";
    private static final String key = "simtspanel.";
    private ResourceBundle resources = ResourceBundle.getBundle(resStr);
    public MJPanel fInnerPanel;
    public MJScrollPane fScrollPane;
    /**
     * Localized title that marks the live section, the one addRowToTable appends to and
     * removeRowFromTable removes from.
     */
    private String lastTableName = resources.getString(key + "Unpackedts");

    /**
     * strNames and values are parallel: values[i] must be a String[][] of rows for the section
     * titled strNames[i].
     */
    public SimTsTablePanel(final String[] strNames, final Object[] values){
	super();
	setLayout(new java.awt.GridLayout(1,1));	
	fInnerPanel = new MJPanel();
	fInnerPanel.setLayout(new BoxLayout(fInnerPanel, BoxLayout.Y_AXIS));
	
	fScrollPane = new MJScrollPane(fInnerPanel,MJScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, MJScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
	add(fScrollPane);
	// The loop count comes from strNames, so values must have at least as many elements, each
	// castable to String[][].
	int lengthOfValues = strNames.length;	
	MJPanel ISpanel = null;
	for( int i = 0; i < lengthOfValues; i++){
	    String[][] pageData = (String[][]) values[i];
	    ISpanel = createNewTable(strNames[i], pageData, -1);
	    addPage(strNames[i], ISpanel, -1);
	    // The page just added sits at index i, so it is opened at once and every initial section
	    // starts expanded.
	    openPage(i);
	}
	revalidate();
    }
    
    /**
     * Builds the table for one section and returns its wrapper panel, which the caller then passes
     * to addPage. Index -1 appends the table to fTables, and any other value inserts it there. The
     * caller must use the matching position in addPage so the four vectors stay aligned.
     */
    public MJPanel createNewTable(final String name, final String [][] valuesToAdd, int index){
	String columnTitles[] = {resources.getString(key + "Name"), resources.getString(key + "TimeVector"), resources.getString(key + "BlockPath")};
	
	SimTableModel dataModel = new SimTableModel(valuesToAdd, columnTitles);
	final MJTable table = new MJTable(dataModel);
	//disable selection listener on columns 
	table.setColumnSelectionAllowed(false);
	table.setRowHeight(20);
	//reordering of columns is disabled
	table.getTableHeader().setReorderingAllowed(false);
	//have to set width of blockpath so there can be a scrollbar for horizontal direction	
	table.getColumnModel().getColumn(2).setPreferredWidth(356);
	final MJScrollPane scrollPane = new MJScrollPane(table, MJScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, MJScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
	// Keeps the computed preferred width but fixes the visible height at 100 pixels, so each
	// section shows a short table that scrolls.
	double tableWidth = table.getPreferredScrollableViewportSize().getWidth();
	table.setPreferredScrollableViewportSize(new java.awt.Dimension((int) tableWidth, 100));
	setBlockPathColumn(table.getColumnModel().getColumn(2));
	if(index == -1)
	    fTables.add(table);
	else
	    fTables.add(index, table);

	MJPanel ISPanel = new MJPanel(new BorderLayout());
	ISPanel.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
	ISPanel.add(scrollPane);	
	return ISPanel;
    }

   
   
    /**
     * Puts the page under a PaletteArrowButton header inside a bordered section panel. Index -1
     * appends the section to fInnerPanel and to the three lists, and any other value inserts it at
     * that position.
     */
    public void addPage(final String name, final JComponent page, int index) {
	PaletteArrowButton b = new PaletteArrowButton(page, name);
	MJPanel arrowPanel = new MJPanel(new BorderLayout());
	arrowPanel.add(b, BorderLayout.CENTER);	
	arrowPanel.setBorder(BorderFactory.createEtchedBorder());
	MJPanel sectionalPanel =  new MJPanel(new BorderLayout());
	sectionalPanel.setBorder(BorderFactory.createEmptyBorder(4,2,4,2));
	sectionalPanel.add(arrowPanel, BorderLayout.NORTH);
	sectionalPanel.add(page,       BorderLayout.CENTER);
	if(index ==-1){
	    fInnerPanel.add(sectionalPanel);
	    fPages.add(page);
	    fPageTitles.add(name);
	    fPageArrows.add(b);
	}
	else{
	    // Every child of fInnerPanel is a section added here, so a list index is also its position
	    // among the panel's children.
	    fInnerPanel.add(sectionalPanel, index);
	    fPages.add(index, page);
	    fPageTitles.add(index, name);
	    fPageArrows.add(index, b);
	}	
    }

    public Vector getTables(){
	return fTables;
    }
    public Vector getPageTitles(){
	return fPageTitles;
    }
    /**
     * Selecting the arrow goes through PaletteArrowButton.setSelected, which shows the page and
     * switches to the down arrow.
     */
    public void openPage( final int whichOne ) {
	((PaletteArrowButton)fPageArrows.get(whichOne)).setSelected(true);
    }

    /**
     * If the last title is renamed away from lastTableName, the next addRowToTable starts a new
     * live section instead of extending this one.
     */
    public void setPageTitle( final int whichOne , String title) {
	((PaletteArrowButton)fPageArrows.get(whichOne)).setText(title);
	fPageTitles.setElementAt(title, whichOne);
    }

    /**
     * Hides the arrow and the page but keeps their list entries, so the indices of the other
     * sections do not shift.
     */
    public void hidePage( final int whichOne ) {
	((PaletteArrowButton)fPageArrows.get(whichOne)).setVisible(false);
	((JComponent)fPages.get(whichOne)).setVisible(false);
    }
    
    public void addTable(final String nameToAdd, final String [][] valuesToAdd)
    {
	if (!javax.swing.SwingUtilities.isEventDispatchThread()) {
	    javax.swing.SwingUtilities.invokeLater(new Runnable() {
		public void run() {
		    addTable(nameToAdd, valuesToAdd);
		}
	    });
	    return;
	}
	
	// With titles [A, B], the else branch is skipped: the new table is appended at index 2 and
	// opened there. With titles [A, live], the else branch gives index 1, so the titles become [A,
	// new, live] and the live section stays last.
	if(fPageTitles.isEmpty() || !((String)fPageTitles.lastElement()).equals(lastTableName)){
	    int tableIndexToAdd = -1;
	    int page = fPages.size();
	    int index = page;
	    // createNewTable adds to fTables and updatePage to the page lists, both on the event thread.
	    updatePage(nameToAdd, createNewTable(nameToAdd, valuesToAdd, tableIndexToAdd), tableIndexToAdd, index);
	}else{
	    int tableIndexToAdd = fPages.size();
	    int index = tableIndexToAdd -1;	
	    updatePage(nameToAdd, createNewTable(nameToAdd, valuesToAdd, index), index, index);
	}

    }

    
    /**
     * iAdd is the position passed to addPage, -1 meaning append, and iOpen is the index opened
     * afterwards. Both branches run the same steps, on the event thread.
     */
    private void updatePage(final String newName, final MJPanel newPanel, final int iAdd,final int iOpen){

	if (javax.swing.SwingUtilities.isEventDispatchThread()) {
	    addPage(newName, newPanel, iAdd);	    
	    openPage(iOpen);
	    revalidate();
	    repaint();
        }else {
            javax.swing.SwingUtilities.invokeLater(new Runnable() {
		public void run() {
		    addPage(newName, newPanel, iAdd);
		    openPage(iOpen);
		    revalidate();
		    repaint();
	     
		}
	    });
	}
       
    }
    /**
     * Removes only the first section whose title matches, dropping the same index from all four
     * vectors. If nothing matches, the layout is still revalidated.
     */
    public void removeTable(final String nameToRemove){
	if (!javax.swing.SwingUtilities.isEventDispatchThread()) {
	    javax.swing.SwingUtilities.invokeLater(new Runnable() {
		public void run() {
		    removeTable(nameToRemove);
		}
	    });
	    return;
	}
	for( int i = 0; i < fPageTitles.size(); i++){
	    if(((String)fPageTitles.elementAt(i)).equals(nameToRemove)){
		// The page's parent is the section panel built by addPage, so removing it also removes the
		// arrow header.
		fInnerPanel.remove(((MJPanel) fPages.elementAt(i)).getParent());
		fPages.removeElementAt(i);
		fPageTitles.removeElementAt(i);
		fPageArrows.removeElementAt(i);
		fTables.removeElementAt(i);
		break;
	    }	    
	}
	revalidate();
	repaint();
    }
    /**
     * When there is no live section, this creates one through addTable whose only row is RowData.
     * Otherwise it appends RowData to the model of the last table.
     */
    public void addRowToTable(final String[] RowData){
	if (!javax.swing.SwingUtilities.isEventDispatchThread()) {
	    javax.swing.SwingUtilities.invokeLater(new Runnable() {
		public void run() {
		    addRowToTable(RowData);
		}
	    });
	    return;
	}
	
	if(fPageTitles.isEmpty() || !((String)fPageTitles.lastElement()).equals(lastTableName)){
	    String[][] rd = new String[1][3];
	    rd[0]=RowData;
	    addTable(lastTableName, rd);
	}else{
	    final SimTableModel myTableModel = (SimTableModel) ((MJTable)fTables.lastElement()).getModel();
	    if (javax.swing.SwingUtilities.isEventDispatchThread()) {
		myTableModel.addRow( RowData );
	    }else {
		javax.swing.SwingUtilities.invokeLater(new Runnable() {
		    public void run() {
			myTableModel.addRow( RowData );
		    }
		});
	    }
	}
    }
    /**
     * Acts only on the live section. It removes the first row whose column 0 equals blockPath and
     * leaves the table unchanged if no row matches.
     */
    public void removeRowFromTable(final String blockPath){	
	if (!javax.swing.SwingUtilities.isEventDispatchThread()) {
	    javax.swing.SwingUtilities.invokeLater(new Runnable() {
		public void run() {
		    removeRowFromTable(blockPath);
		}
	    });
	    return;
	}

	if(fPageTitles.isEmpty() || !((String) fPageTitles.lastElement()).equals(lastTableName)){
	    return;
	}
	final SimTableModel myTableModel = (SimTableModel) ((MJTable)fTables.lastElement()).getModel();
	int row;
	for( row = 0; row < myTableModel.getRowCount(); row++){
	    if(((String)myTableModel.getValueAt(row,0)).equals(blockPath)){
		myTableModel.removeRow(row);
		break;
	    }
	}

	revalidate();
	repaint();
    }
    public String getTableName(int index){
	// An index past the end yields null; a negative index is not caught here and makes elementAt
	// throw.
	if(index < fPageTitles.size()){
	    return (String) fPageTitles.elementAt(index);
	}else{
	    return null;
	}
    }

    protected ImageIcon makeImage(String filename) {
	// A relative name is resolved against this class's package, so images are looked up in its
	// resources subfolder.
	java.net.URL imgURL = this.getClass().getResource("resources/" + filename);
	    return new ImageIcon(imgURL);       
    }	
    /**
     * Installs a BlockPathRenderer carrying the localized tooltip on the given column.
     */
    public void setBlockPathColumn(TableColumn col){
	//Need to initialize the CellRenderer for blockpath column	
	BlockPathRenderer blockPathRenderer = new BlockPathRenderer();
	blockPathRenderer.setToolTipText(resources.getString(key + "BlkpathToolTip"));
	col.setCellRenderer(blockPathRenderer);
	
    }


   

    /**
     * A check box used as the collapsible header of a section; its selected state drives the
     * page's visibility and its icon.
     */
    class PaletteArrowButton
	extends MJCheckBox
    {	
	public PaletteArrowButton( final JComponent pageToHide, final String text) {
	    super(text);
	    this.pageToHide = pageToHide;
	    rightArrow = makeImage("medium-right-arrow.gif");
	    downArrow = makeImage("medium-down-arrow.gif");
	    setFocusPainted(false);
	    setBorderPainted(false);
	    setIcon(rightArrow);
	    setMargin(new Insets(0,0,0,0));
	    setName(text);
	    addActionListener(arrowBtnLsnr);
	} 

	/**
	 * Any change of selection made through this method also shows or hides the page and swaps the
	 * arrow icon to match.
	 */
	public void setSelected( boolean state ) {
	    super.setSelected( state );
	    pageToHide.revalidate();
	    pageToHide.setVisible( state );
	    setIcon( state?downArrow:rightArrow );
	}

	private JComponent pageToHide;
	private ImageIcon rightArrow;
	private ImageIcon downArrow;

	/**
	 * A click toggles the button model directly without calling the overridden setSelected, so
	 * this listener re-applies the current state to update the page and icon.
	 */
	protected ActionListener arrowBtnLsnr = 
	    new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		setSelected(isSelected());
	    }
	};	
    }   
}
