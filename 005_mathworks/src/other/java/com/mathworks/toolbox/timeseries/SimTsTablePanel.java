package com.mathworks.toolbox.timeseries;

import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTable;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;

/**
* Panel showing the signals within the
* simulation object being logged, one collapsible table per log.
*/
public class SimTsTablePanel extends MJPanel
{
    /**
     * These four vectors run in parallel: index i in each refers to the same page, and
     * fInnerPanel's children follow the same order. Every insert or removal must touch all of them
     * at the same index.
     */
    private Vector fPages = new Vector();                        // vector of palette pages
    private Vector fPageTitles = new Vector();                   // vector of palette page titles
    private Vector fPageArrows = new Vector();                   // collection of arrow buttons
    private Vector fTables = new Vector();                   // collection of tables
    private static final String resStr = "com.mathworks.toolbox.timeseries.resources.TS_Dialogs";
    private static final String key = "simtspanel.";
    private ResourceBundle resources = ResourceBundle.getBundle(resStr);

    //public internal JPanel where everything is built upon
    public MJPanel fInnerPanel;
    public MJScrollPane fScrollPane;
    private String lastTableName = resources.getString(key+"Unpackedts");


    /**
	 * Constructor arguments are the table titles and, for each title,
	 * the rows of the table to display.
	 */
    public SimTsTablePanel(String[] names, Object[] data)
    {

        setLayout(new GridLayout(1, 1));

        fInnerPanel = new MJPanel();
        fInnerPanel.setLayout(new BoxLayout(fInnerPanel, BoxLayout.Y_AXIS));
        fScrollPane = new MJScrollPane(fInnerPanel,
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        add(fScrollPane);

        //iterate over all the cell arrays in data() which each represents a
        //table to display
        int length = names.length;
        for (int i = 0; i < length; i++) {
            // Each data[i] must be a String[][], and data must be at least as long as names.
            String[][] tableData = (String[][])(data[i]);
            //build the table
            MJPanel table = createNewTable(names[i],tableData,-1);
            //add the table to the fInnerPanel
            addPage(names[i], table,-1);
            //open the table as default
            openPage(i);
        }

        revalidate();
    }




    //creates a new table panel
    public MJPanel createNewTable(String logName,String[][] panelData,int panelNumber)
    {

        String[] columnNames = {resources.getString(key+"Name"),
                                resources.getString(key+"TimeVector"),
                                resources.getString(key+"BlockPath")
                               };

        SimTableModel myModel= new SimTableModel(panelData, columnNames);
        MJTable myTable = new MJTable(myModel);

        JTable jt = myTable;
        jt.setColumnSelectionAllowed(false);

        //set the height of the rows
        jt.setRowHeight(20);

        //set the reordering of the columns
        jt.getTableHeader().setReorderingAllowed(false);

        //set the width of the third column of the table
        jt.getColumnModel().getColumn(2).setPreferredWidth(356);

        JScrollPane  myTableSP = new MJScrollPane(myTable,JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);


        // Keeps the natural width but fixes the viewport height at 100 pixels, which is 5 rows at
        // the 20-pixel row height.
        int fWidth= (int)myTable.getPreferredScrollableViewportSize().getWidth();
        myTable.setPreferredScrollableViewportSize(new Dimension(fWidth,100));
        setBlockPathColumn(jt.getColumnModel().getColumn(2));

        // -1 appends. Any other value inserts and shifts later tables, so it must match the index
        // given to addPage.
        if (panelNumber ==-1)
            fTables.add(myTable);
        else
            fTables.add(panelNumber,myTable);

        MJPanel newPnl=new MJPanel(new BorderLayout());
        newPnl.setBorder(BorderFactory.createEmptyBorder(0,0,0,0));
        newPnl.add(myTableSP);
        return newPnl;
    }

    /**Adds a page to the palette.
    */
    public void addPage(String title, JComponent pageToHide,int panelNumber)
    {
        PaletteArrowButton button = new PaletteArrowButton(pageToHide, title);

        MJPanel buttonContainer = new MJPanel(new BorderLayout());
        buttonContainer.add(button, BorderLayout.CENTER);
        buttonContainer.setBorder(BorderFactory.createEtchedBorder());

        MJPanel container = new MJPanel(new BorderLayout());
        container.setBorder(BorderFactory.createEmptyBorder(4, 2, 4, 2));
        container.add(buttonContainer, BorderLayout.NORTH);
        container.add(pageToHide, BorderLayout.CENTER);

        if (panelNumber ==-1){
            fInnerPanel.add(container);
            fPages.add(pageToHide);
            fPageTitles.add(title);
            fPageArrows.add(button);
        }
        else {
            fInnerPanel.add(container,panelNumber);
            fPages.add(panelNumber,pageToHide);
            fPageTitles.add(panelNumber,title);
            fPageArrows.add(panelNumber,button);
        }

    }

    //gets the table vector fTables
    public Vector getTables()
    {
        return fTables;
    }


    public Vector getPageTitles()
    {
        return fPageTitles;
    }

    /**
	 * Opens the given page.
	 */
    public void openPage(int page)
    {
        ((PaletteArrowButton) fPageArrows.get(page)).setSelected(true);
    }

    public void setPageTitle(int pageNumber,String pageTitle)
    {
        ((PaletteArrowButton) fPageArrows.get(pageNumber)).setText(pageTitle);
        fPageTitles.setElementAt(pageTitle, pageNumber);
    }

    public void hidePage(int page)
    {
        ((PaletteArrowButton) fPageArrows.get(page)).setVisible(false);
        ((JComponent) fPages.get(page)).setVisible(false);
    }


    //public function to add table
    public void addTable(final String name,final String[][] data)
    {
        if (!SwingUtilities.isEventDispatchThread())
        {
            SwingUtilities.invokeLater(new Runnable()
                                       {
                                           public void run(){
                                               addTable(name, data);
                                           }
                                       });
            return;
        }
        int pageNumber = 0;

        // The page titled lastTableName is kept last, so a new table is inserted at size-1, just
        // before it. With 3 pages whose last is the unpacked table, the new table takes index 2,
        // the unpacked table moves to 3, and index 2 is opened.
        if ((!fPageTitles.isEmpty())&&(((String)fPageTitles.lastElement()).equals(lastTableName)))
        {
            //the last page holds the unpacked table, so the new table
            //is inserted just before it
            pageNumber = fPages.size();
            // fTables changes here and fPages, fPageTitles and fPageArrows change in updatePage,
            // both on the event dispatch thread.
            MJPanel newPnl = createNewTable(name,data, pageNumber-1);
            //add page
            updatePage(name,newPnl, pageNumber -1, pageNumber-1);
        }
        else
        {
            //add a new page

            //creates a new panel containing the added Table
            MJPanel newPnl = createNewTable(name,data,-1);
            //add page
            updatePage(name,newPnl, -1, fPages.size());
        }
    }


    //adds the given table page and opens it on the event dispatch thread
    private void updatePage(final String newName,final MJPanel newPanel, final int iAdd, final int iOpen)
    {
        // Components are only changed on the event dispatch thread. A caller already on it sees
        // the page added when this returns.
        if (SwingUtilities.isEventDispatchThread())
        {
            addPage(newName, newPanel, iAdd);
            openPage(iOpen);
            //re-layout the SimTsTablePanel with the new Table
            revalidate();
            repaint();
        }
        else
            SwingUtilities.invokeLater(new Runnable()
                                       {
                                           public void run(){
                                               addPage(newName, newPanel, iAdd);
                                               openPage(iOpen);
                                               //re-layout the SimTsTablePanel with the new Table
                                               revalidate();
                                               repaint();
                                           }
                                       });
    }

    public void removeTable(final String name)
    {
        if (!SwingUtilities.isEventDispatchThread())
        {
            SwingUtilities.invokeLater(new Runnable()
                                       {
                                           public void run(){
                                               removeTable(name);
                                           }
                                       });
            return;
        }
        // Only the first page with a matching title is removed. An unknown name removes nothing
        // but still re-lays out.
        for (int i=0;i<fPageTitles.size();i++)
        {
            if (((String)fPageTitles.elementAt(i)).equals(name))
            {
                MJPanel currPnl=(MJPanel) fPages.elementAt(i);
                // The page's parent is the container built by addPage, so removing it also removes
                // the arrow button.
                MJPanel tblPnl=(MJPanel)currPnl.getParent();

                fInnerPanel.remove(tblPnl);
                fPages.removeElementAt(i);
                fPageTitles.removeElementAt(i);
                fPageArrows.removeElementAt(i);
                fTables.removeElementAt(i);
                break;
            }
        }

        //re-layout the SimTsTablePanel with the removed Table
        revalidate();
        repaint();
    }



    public void addRowToTable(final String[] RowData)
    {
        if (!SwingUtilities.isEventDispatchThread())
        {
            SwingUtilities.invokeLater(new Runnable()
                                       {
                                           public void run()
                                           {
                                               addRowToTable(RowData);
                                           }
                                       });
            return;
        }

        // Rows go straight into the unpacked table only while it is the last page. Otherwise that
        // table is created, with this row as its only row.
        if ((!fPageTitles.isEmpty()) && ((String)fPageTitles.lastElement()).equals(lastTableName))
        {
            //get the last table which is the table we want to modify
            //then update the table model
            MJTable currTbl=(MJTable)fTables.lastElement();
            final SimTableModel myTableModel = (SimTableModel) currTbl.getModel();
            if (SwingUtilities.isEventDispatchThread())
            {
                myTableModel.addRow(RowData);
            }
            else
                SwingUtilities.invokeLater(new Runnable()
                                           {
                                               public void run()
                                               {
                                                   myTableModel.addRow(RowData);
                                               }
                                           });
        }
        else
        {
            String[][] panelData=new String[1][3];
            // RowData supplies the whole first row, so it should hold one value per column (3).
            panelData[0] = RowData;

            addTable(lastTableName, panelData);
        }


    }


    public void removeRowFromTable(final String rowName)
    {
        if (!SwingUtilities.isEventDispatchThread())
        {
            SwingUtilities.invokeLater(new Runnable()
                                       {
                                           public void run(){
                                               removeRowFromTable(rowName);
                                           }
                                       });
            return;
        }
        // Needs at least one page, since lastElement throws on an empty vector.
        String currTitle = (String)fPageTitles.lastElement();
        //checks if the current table is internal signal logging
        if(currTitle.equals(lastTableName))
        {
            MJTable currTbl=(MJTable)fTables.lastElement();
            SimTableModel myTableModel = (SimTableModel) currTbl.getModel();

            // Only the first row whose column-0 name matches is removed. The model is changed on
            // the event dispatch thread.
            for (int i=0;i<myTableModel.getRowCount();i++)
            {
                String currRowName = (String) myTableModel.getValueAt(i,0);
                if (currRowName.equals(rowName))
                {
                    myTableModel.removeRow(i);
                    break;
                }
            }

            //re-layout the SimTsTablePanel with the removed row
            revalidate();
            repaint();
        }
    }

    public String getTableName(int pageNumber)
    {
        String tableName = null;
        // A page number at or past the end gives null.
        if (pageNumber < fPageTitles.size())
            tableName = (String) fPageTitles.elementAt(pageNumber);

        return tableName;
    }



    class PaletteArrowButton extends MJCheckBox
    {
        private JComponent pageToHide;
        private ImageIcon rightArrow;
        private ImageIcon downArrow;

        public PaletteArrowButton(JComponent pageToHide, String title)
        {
            super(title);
            this.pageToHide = pageToHide;
            rightArrow = makeImage("medium-right-arrow.gif");
            downArrow = makeImage("medium-down-arrow.gif");
            setFocusPainted(false);
            setBorderPainted(false);
            setIcon(rightArrow);
            setMargin(new Insets(0, 0, 0, 0));

            setName(title);
            addActionListener(arrowBtnLsnr);
        }

        /**
         * Opening shows the page with a down arrow, and closing hides it with a right arrow.
         */
        public void setSelected(boolean isSelected)
        {
            super.setSelected(isSelected);
            pageToHide.revalidate();
            pageToHide.setVisible(isSelected);
            setIcon(isSelected ? downArrow : rightArrow);
        }

        protected ActionListener arrowBtnLsnr = new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // The click has already toggled the selection. Re-applying it updates the page's
                // visibility and the arrow icon.
                setSelected(isSelected());
            }
        };
    }

    /**
    	* Make icon - loads the named image from the resources directory
    	*/
	 protected ImageIcon makeImage(String imageName) {
	
	    StringBuffer fullResourceName = new StringBuffer();
	    fullResourceName.append("resources/").append(imageName);

	    // The path is resolved relative to this class's package.
	    return new ImageIcon(this.getClass().getResource(fullResourceName.toString()));

	  }

    //sets the renderer of the block path column
    public void setBlockPathColumn(TableColumn column)
    {
        //Set up tool tips for the block path cells.
        BlockPathRenderer renderer =
            new BlockPathRenderer();
        renderer.setToolTipText(resources.getString(key+"BlkpathToolTip"));
        column.setCellRenderer(renderer);
    }


}
