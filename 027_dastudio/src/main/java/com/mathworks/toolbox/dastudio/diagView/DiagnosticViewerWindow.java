/*
 * Builds and drives the diagnostic viewer frame: a five-column message table above a split pane
 * holding the selected message's source path and details, with Open, Help and Close buttons below.
 * Data comes from the viewer interface object. addDiagnosticMsgs turns its messages into a new
 * table model, and setTextArea fills the lower pane for one message. User actions go back to that
 * object through MatlabWorker tasks, and setMessageVisib and its siblings read its column flags to
 * hide or re-insert columns. The columnIndex array ties each logical column to its current view
 * position and must change with every column removal and insertion.
 */
package com.mathworks.toolbox.dastudio.diagView;

import com.mathworks.jmi.bean.UDDObject;
import com.mathworks.mwswing.MJCheckBoxMenuItem;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.SynchronousInvokeUtility;
import com.mathworks.mwt.MWUtils;
import com.mathworks.util.QueueEvent;
import com.mathworks.util.ResLoader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Table rows are 0-based here, but row numbers exchanged with the viewer object are 1-based, with
 * 0 meaning no selection.
 */
public class DiagnosticViewerWindow extends MJFrame {
    
  /**
   * Every menu, button and window label is looked up in this bundle by key.
   */
  private static ResourceBundle res = ResourceBundle.getBundle(
 "com.mathworks.toolbox.dastudio.diagView.resources.RES_diagViewer");

  /**
   * Used only to resolve image resources relative to this class's package. The class is loaded by
   * name on first use and cached in the static windowClass.
   */
  Class imageLoader = windowClass == null ?
			(windowClass = loadClass("com.mathworks.toolbox.dastudio.diagView.DiagnosticViewerWindow")) : windowClass;

  /**
   * True only while paint is running; exposed through isPainting.
   */
  private boolean painting = false;

  JTable viewerTable = new JTable();

  MLStyledTextLabel summaryText =
                    new MLStyledTextLabel("Summary:");
  private JLabel fullPathText = new JLabel();
  private JLabel fullPathIcon = new JLabel();
  private JButton closeButton = new JButton();
  private JButton openButton = new JButton();
  private JButton helpButton = new JButton();
 /**
  * Receives every row, visibility, help and close request from this window; addUDDDiagnosViewer
  * can replace it.
  */
 DiagnosticViewerInterface viewerUDD;
   

  private JMenu sizeMenu = new JMenu(res.
                         getString("diagView.table.fontSize"));
  private JMenu viewMenu = new JMenu(res.
                            getString("diagView.table.view"));
   private JMenuBar menuBar = new JMenuBar();

  
   /**
    * View position of each logical column: 0 icon, 1 message type, 2 source, 3 reported component,
    * 4 summary. A value of -1 marks a hidden column. The adjust helpers shift only entries above
    * 0, so the icon column stays at 0.
    */
   int[] columnIndex = new int[5];
   /**
    * Columns taken out of the table while hidden, kept so the same column objects can be added
    * back later.
    */
   TableColumn summaryColumn;
   TableColumn messageColumn;
   TableColumn reportColumn;
   TableColumn sourceColumn;

   /**
    * Six font size items. Each font action checks its own item and unchecks the other five, so
    * they behave as a single choice.
    */
   MJCheckBoxMenuItem defaultFontMenuItem = 
                       new MJCheckBoxMenuItem(res.
                        getString("diagView.window.defaultFont"),
                        true);
   MJCheckBoxMenuItem largestFontMenuItem = 
                       new MJCheckBoxMenuItem(res.
                        getString("diagView.window.largestFont"),
                        false);
   MJCheckBoxMenuItem largeFontMenuItem = 
                       new MJCheckBoxMenuItem(res.
                        getString("diagView.window.largeFont"),
                        false);
   MJCheckBoxMenuItem mediumFontMenuItem = 
                       new MJCheckBoxMenuItem(res.
                        getString("diagView.window.mediumFont"),
                        false);
   MJCheckBoxMenuItem smallFontMenuItem = 
                       new MJCheckBoxMenuItem(res.
                        getString("diagView.window.smallFont"),
                        false);
   MJCheckBoxMenuItem smallestFontMenuItem = 
                       new MJCheckBoxMenuItem(res.
                        getString("diagView.window.smallestFont"),
                        false);

  
  /**
   * Each optional column has a menu-bar item and a popup item. Both get the same action, and the
   * visibility methods check or uncheck both together.
   */
  MJCheckBoxMenuItem summaryMenuItem = new MJCheckBoxMenuItem(
                        res.getString("diagView.table.showSummary"), true);
  MJCheckBoxMenuItem summaryPopMenuItem = new MJCheckBoxMenuItem(
                        res.getString("diagView.table.showSummary"), true);
  MJCheckBoxMenuItem messageMenuItem = new MJCheckBoxMenuItem(
                        res.getString("diagView.table.showMessage"), true);
  MJCheckBoxMenuItem messagePopMenuItem = new MJCheckBoxMenuItem(
                        res.getString("diagView.table.showMessage"), true);
  MJCheckBoxMenuItem sourceMenuItem = new MJCheckBoxMenuItem(
                         res.getString("diagView.table.showSource"), true);
  MJCheckBoxMenuItem sourcePopMenuItem = new MJCheckBoxMenuItem(
                         res.getString("diagView.table.showSource"), true);
  MJCheckBoxMenuItem reportMenuItem = new MJCheckBoxMenuItem(
                      res.getString("diagView.table.showReported"), true);
  MJCheckBoxMenuItem reportPopMenuItem = new MJCheckBoxMenuItem(
                      res.getString("diagView.table.showReported"), true);
  private JPopupMenu viewPopupMenu = new JPopupMenu();
  private JScrollPane tablePane;
  private JSplitPane combinePane;


  /**
   * Cached class objects, filled on first use by the conditional expressions that call loadClass.
   */
  static Class windowClass;
  static Class imageIconClass;

   
    /**
     * Builds menus, table, lower pane and buttons, then centres the 600 by 400 frame on the
     * screen.
     */
    public DiagnosticViewerWindow(DiagnosticViewerInterface viewerUDD) {

       this.viewerUDD = viewerUDD;
       // Starts with every column shown at its own logical position.
       for( int i=0;i<columnIndex.length ;i++) {
           columnIndex[i] = i;
       }

       // Closing the frame from its title bar does nothing by itself; the request is handled by
       // WindowCloseListener.
       setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
       addWindowListener(new WindowCloseListener(this));
       viewerTable.setSelectionMode(
                   ListSelectionModel.SINGLE_SELECTION);
       ResLoader resLoader = new ResLoader(this);
       Image icon = resLoader.loadImage("resources/info.gif");
       setIconImage(icon);
       setTitle(res.getString("diagView.window.title"));
       getContentPane().setLayout(new GridBagLayout()); 
       getRootPane().setJMenuBar(menuBar);
       menuBar.add(viewMenu);
       menuBar.add(sizeMenu);
    
       // One action per column is shared by the menu-bar item and the popup item for that column.
       ShowSummaryAction summaryAction = new ShowSummaryAction(this,
                                               res.getString(
                                         "diagView.table.showSummary"));
       ShowMessageAction messageAction = new ShowMessageAction(this,
                                               res.getString(
                                         "diagView.table.showMessage"));
       ShowReportAction reportAction = new ShowReportAction(this,
                                               res.getString(
                            "diagView.table.showReported"));
       ShowSourceAction sourceAction = new ShowSourceAction(this,
                                               res.getString(
                             "diagView.table.showSource"));

       summaryMenuItem.setAction(summaryAction);
       summaryPopMenuItem.setAction(summaryAction);
       messageMenuItem.setAction(messageAction);
       messagePopMenuItem.setAction(messageAction);
       reportMenuItem.setAction(reportAction);
       reportPopMenuItem.setAction(reportAction);
       sourceMenuItem.setAction(sourceAction);
       sourcePopMenuItem.setAction(sourceAction);

       viewPopupMenu.add(messagePopMenuItem);
       viewMenu.add(messageMenuItem);
       viewPopupMenu.add(sourcePopMenuItem);
       viewMenu.add(sourceMenuItem);
       viewPopupMenu.add(reportPopMenuItem);
       viewMenu.add(reportMenuItem);
       viewPopupMenu.add(summaryPopMenuItem);
       viewMenu.add(summaryMenuItem);

       ShowDefaultFontAction defaultFontAction =
                           new ShowDefaultFontAction(this,
                                        res.getString(
                                         "diagView.window.defaultFont"));
       ShowLargestFontAction largestFontAction =
                           new ShowLargestFontAction(this,
                                        res.getString(
                                         "diagView.window.largestFont"));
       ShowLargeFontAction largeFontAction =
                           new ShowLargeFontAction(this,
                                        res.getString(
                                         "diagView.window.largeFont"));
        ShowMediumFontAction mediumFontAction =
                           new ShowMediumFontAction(this,
                                        res.getString(
                                         "diagView.window.mediumFont"));
       ShowSmallFontAction smallFontAction =
                           new ShowSmallFontAction(this,
                                        res.getString(
                                         "diagView.window.smallFont"));
       ShowSmallestFontAction smallestFontAction =
                           new ShowSmallestFontAction(this,
                                        res.getString(
                                         "diagView.window.smallestFont"));

       defaultFontMenuItem.setAction(defaultFontAction);
       largestFontMenuItem.setAction(largestFontAction);
       largeFontMenuItem.setAction(largeFontAction);
       mediumFontMenuItem.setAction(mediumFontAction);
       smallFontMenuItem.setAction(smallFontAction);
       smallestFontMenuItem.setAction(smallestFontAction);
      
       sizeMenu.add(defaultFontMenuItem);
       sizeMenu.add(largestFontMenuItem);
       sizeMenu.add(largeFontMenuItem);
       sizeMenu.add(mediumFontMenuItem);
       sizeMenu.add(smallFontMenuItem);
       sizeMenu.add(smallestFontMenuItem);
      
       summaryText.setBackground(getBackground());
       summaryText.setScrollOptions(2);
       summaryText.setSelectionTracking(true);
       

       DiagnosticViewerTableModel model = 
            new DiagnosticViewerTableModel(this);
       
       
       // Installs the initial empty model with set true and fromContents false. The getColumn(0)
       // to getColumn(4) calls below expect its five columns to be present by then.
       modifyDiagnosticViewerTableModel(model,true,false);
       model.addMouseListenerToHeaderInTable(viewerTable);
       
       // Single clicks, double clicks and key releases all report the table selection to the
       // viewer object.
       ClickHandler clickHandler = new ClickHandler(this);
       viewerTable.addMouseListener(clickHandler);

       
       KeyHandler keyHandler = new KeyHandler(this);
       viewerTable.addKeyListener(keyHandler);
      
       // Renderer registered for ImageIcon cells. A null value shows nothing, column 0 shows only
       // the icon, and other columns fall back to text. The icon is cleared there because one
       // label instance paints every cell.
       DefaultTableCellRenderer cellRenderer = new DefaultTableCellRenderer() {
                public Component getTableCellRendererComponent(
                            JTable table,
                            Object value,
                            boolean isSelected,
                            boolean hasFocus,
                            int row,
                            int column)
                {
                    if (value == null) {
                        setIcon(null);
                        setText(null);
                        return this;
                    }    
                  
                    if (column == 0) {
                        setIcon( (ImageIcon)value );
                        setText(null);
                        return this;
                    }
                    setIcon( null );

                    return super.getTableCellRendererComponent(
                               table, value, isSelected, hasFocus, row, column);
                }
      };

      viewerTable.setDefaultRenderer( imageIconClass == null ?
                               (imageIconClass = loadClass("javax.swing.ImageIcon")) : imageIconClass,
                                 cellRenderer);

      viewerTable.setShowGrid(false);
      // Automatic resizing is off; resizeAllColumns sets the widths itself whenever the pane is
      // resized.
      viewerTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
      viewerTable.setBorder(null);
      // columnIndex follows positions only through this class's own moves, so drag reordering by
      // the user would leave it out of step.
      viewerTable.getTableHeader().setReorderingAllowed( false );

      TableColumnModel cm = viewerTable.getColumnModel();
      TableColumn tempcol = cm.getColumn(0);
      TableColumn tempcol1 = cm.getColumn(1);
      TableColumn tempcol2 = cm.getColumn(2);
      TableColumn tempcol3 = cm.getColumn(3);
      TableColumn tempcol4 = cm.getColumn(4);
     
      // Don't let the icon column change
      tempcol.setMinWidth(22);
      tempcol.setMaxWidth(22);
      // Text columns keep at least 100 pixels and the summary column at least 220, the same widths
      // resizeAllColumns starts from.
      tempcol1.setMinWidth(100);
      tempcol2.setMinWidth(100);
      tempcol3.setMinWidth(100);
      tempcol4.setMinWidth(220);

      // Preferred size is fixed at 300 by 200. Painting first fills the whole pane with the table
      // background, so space below the last row and right of the last column matches the table.
      tablePane = new JScrollPane(viewerTable) {
              public Dimension getPreferredSize() {
                    return new Dimension(300, 200);
              }

              public void paint(Graphics g) {
                    g.setColor( viewerTable.getBackground() );
                    g.fillRect(0, 0, getSize().width, getSize().height);
                    super.paint(g);
              }
      };
      
      // Each resize refits the column widths to the new pane width before the table is refreshed.
      tablePane.addComponentListener(new ComponentAdapter() {
                public void componentResized(ComponentEvent e){
                       resizeAllColumns();
                       DiagnosticViewerTableModel model = (DiagnosticViewerTableModel)
                                                             viewerTable.getModel();
                       viewerTable.updateUI();
                } 
       });

      
      closeButton.setText(res.getString("diagView.window.closeButton"));
      
      // Clears any text selection, then asks the viewer object to become invisible. This listener
      // does not hide the frame itself.
      closeButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                    summaryText.clearSelection();
                    MatlabWorker m = new MatlabWorker() 
                    {
                           public Object construct()
                           {
                              DiagnosticViewerWindow.this.viewerUDD.setVisible(false);
                              return new Boolean(true);
                           }
                     };
                     m.start();
                }});

      helpButton.setText(res.getString("diagView.window.helpButton"));
      
      helpButton.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                    DiagnosticViewerWindow.this.viewerUDD.helpButton();
                }});

      
      openButton.setText(res.getString("diagView.window.openButton"));
      
      openButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                     // Converts to the 1-based numbering, so no selection is sent as row 0.
                     final int row = viewerTable.getSelectedRow()+1;
                     MatlabWorker m = new MatlabWorker() 
                     {
                         public Object construct()
                         {
                             DiagnosticViewerWindow.this.viewerUDD.setrowOpen(row);
                             return new Boolean(true);
                         }
                      };
                      m.start();
                }});


     // Zero vertical gap for the path row's FlowLayout.
     final short PAD_NONE = Short.reverseBytes((short) 0);
     // Path row: block icon followed by the full source name, left-aligned with 2 pixel horizontal
     // gaps.
     JPanel blockPanel = new JPanel();
     blockPanel.add(fullPathIcon);
     blockPanel.add(fullPathText);
     blockPanel.setLayout(new FlowLayout(FlowLayout.LEFT,2,PAD_NONE));

     JPanel mainPanel = new JPanel();
     mainPanel.setLayout(new BorderLayout());

     blockPanel.setBorder(
         new EtchedBorder(EtchedBorder.RAISED, Color.white,
                               new Color(148, 145, 140)));
     
     mainPanel.add(summaryText, BorderLayout.CENTER);
     mainPanel.add(blockPanel, BorderLayout.NORTH);

     tablePane.setPreferredSize(new Dimension(600, 200));
     blockPanel.setPreferredSize(new Dimension(550,20));
     summaryText.setSize(new Dimension(600, 200));
     
     
     tablePane.getViewport().setBackground(viewerTable.getBackground());
     
     
     
     this.setSize(600, 400);

     
     // Table on top, and the path and details pane below, in a vertical split. postVisible later
     // puts the divider at the middle.
     combinePane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, tablePane, mainPanel);
     combinePane.setBorder(null);
     // The split pane spans all three grid columns and takes all extra space in both directions.
     addComponent(getContentPane(), combinePane, 
                   0, 0, 1.0, 1.0, 3, 1, GridBagConstraints.BOTH, 
                   new Insets(3, 0, 3, 0), 
                   GridBagConstraints.NORTH);
     
     // Open gets all the horizontal weight and is anchored east, which pushes it and the Help and
     // Close buttons to the right edge of the button row.
     addComponent(getContentPane(), openButton, 
                   0, 1, 1.0, 0.0, 1, 1, GridBagConstraints.NONE,
                   new Insets(3, 0, 7, 3), 
                   GridBagConstraints.EAST);
     
     addComponent(getContentPane(), helpButton, 
                   1, 1, 0.0, 0.0, 1, 1, GridBagConstraints.NONE,
                   new Insets(3, 2, 7, 3), 
                   GridBagConstraints.EAST);
     
     addComponent(getContentPane(), closeButton, 
                   2, 1, 0.0, 0.0, 1, 1, GridBagConstraints.NONE,
                   new Insets(3, 0, 7, 0), 
                   GridBagConstraints.EAST);
      
      
      determineComponentLocation();
      
     
  }

    /**
     * Constructs the window on the AWT event thread. It builds it directly when already on that
     * thread; otherwise it uses a queued CreateEvent and reads that event's window straight after
     * queueing, so it relies on the event having run by then.
     */
    public static DiagnosticViewerWindow CreateDiagnosticViewerWindow(DiagnosticViewerInterface dvi)
    {
		Object obj = null;
		DiagnosticViewerWindow dv;
		if (MWUtils.isAWTEventQueueThread()) {
			dv = new DiagnosticViewerWindow(dvi);
		} else {
			DiagnosticViewerWindow.CreateEvent evt = DiagnosticViewerWindow.setWaitInvoke(dvi);
			dv = evt.getdv();
		}
		return dv;
    } 


    /**
     * Focus moves to the table, deferred with invokeLater when called off the event dispatch
     * thread.
     */
    public void requestFocus() 
    {
         
         if(SwingUtilities.isEventDispatchThread()) {
            viewerTable.requestFocus();
         } else {
             final Runnable r = new Runnable() {
                   public void run() {
                          viewerTable.requestFocus();
                   }};
             SwingUtilities. invokeLater(r);
         }
     }

    /**
     * Summary text switches to Monospaced at the table's current font size.
     */
    public void setMonospacedFontForTextArea() {
      Font tableFont = viewerTable.getFont();
      Font f = new Font("Monospaced", Font.PLAIN,
                    tableFont.getSize());
      summaryText.setFont(f);
    }  

    /**
     * Before painting, selects the first row when rows exist but none is selected, so a filled
     * table is shown with a selection. painting is true for the duration.
     */
    public void paint(Graphics g) 
    {
       painting = true;
      
       int rows = viewerTable.getRowCount();
       int rowSelected = viewerTable.getSelectedRow(); 

       if (rows > 0 && rowSelected < 0) {
          
           viewerTable.setRowSelectionInterval(0,0);
       }

       super.paint(g);
       painting = false;
    }

    public int getDividerLocation() {
        return combinePane.getDividerLocation();
    }

    public void setDividerLocation(double dividerLocation) {
        combinePane.setDividerLocation(dividerLocation);
    }
  
    /**
     * Puts the divider halfway between table and details.
     */
    public void postVisible() {
        combinePane.setDividerLocation(0.5);
    }

	/**
	 * Calls the frame's own setVisible, bypassing the override below. CreateEvent uses it to show
	 * the window on the event thread.
	 */
	public void superSetVisible(boolean b) {
			super.setVisible(b);
	}
 
    /**
     * Wraps obj in a CreateEvent and queues a synchronous event whose Swing-thread step dispatches
     * it. What dispatch does depends on obj's type. The event is returned so callers can read
     * getdv afterwards.
     */
    public static DiagnosticViewerWindow.CreateEvent setWaitInvoke(final Object obj) {
    	
		final Object lock = Thread.currentThread();
					   
		final DiagnosticViewerWindow.CreateEvent Evt = new DiagnosticViewerWindow.CreateEvent(obj);
		
		if (Evt == null) {
				return Evt;
		}    
		SynchronousInvokeUtility.SynchronousEvent synchEvent = new SynchronousInvokeUtility.SynchronousEvent() {
					public void executeOnSwingThread() {
						Evt.dispatch();
					}
	    };
		SynchronousInvokeUtility.queueSynchronousEvent(synchEvent);
		return Evt;
    }


    /**
     * Hiding disposes the frame, but only when it is currently visible, so repeated hides do
     * nothing. Showing happens on the event thread, either directly or through a queued
     * CreateEvent that calls superSetVisible(true).
     */
    public void setVisible(boolean b) 
    {
		if (!b) 
		{
			if (this.isVisible()) 
			{
				superSetVisible(b);
				dispose();
			}
		}
		else
		{
			if (MWUtils.isAWTEventQueueThread()) 
			{
				this.superSetVisible(b);
			}
			else 
			{	 
				DiagnosticViewerWindow.CreateEvent evt = DiagnosticViewerWindow.setWaitInvoke(this);
			}
		}
    }

   
    public Dimension getMinimumSize() 
    {
        return new Dimension(120, 120);
    }

    /**
     * Centres the current size on the screen. For example, a 1920 by 1080 screen and a 600 by 400
     * window give bounds at x 660, y 340.
     */
    public void determineComponentLocation()
    {
        Toolkit toolkit = getToolkit();         
        Dimension screenSize = toolkit.getScreenSize();
        Dimension winSize = this.getSize();
        this.setBounds(screenSize.width / 2 - winSize.width / 2,
                     screenSize.height / 2 - winSize.height / 2,
                     winSize.width, winSize.height);

    }


    public void addUDDDiagnosViewer(DiagnosticViewerInterface viewerUDD) 
    {
      this.viewerUDD = viewerUDD;
    }

    public DiagnosticViewerInterface getUDDDiagnosticViewer() 
    {
      return viewerUDD;
    }

    /**
     * Applies plain SansSerif at the given point size to the summary, the path label and the
     * table.
     */
    public void setFontSize(int fontSize) 
    {
      Font tableFont = viewerTable.getFont();
      Font f = new Font("SansSerif", Font.PLAIN, fontSize);
      summaryText.setFont(f);
      fullPathText.setFont(f);
      viewerTable.setFont(f);

    }

    /**
     * Returns 0 when nothing is selected, and 1 for table row 0.
     */
    public int getSelectedRow() 
    {
      return (viewerTable.getSelectedRow()+1);
    }

    /**
     * Takes a 1-based row, so row 3 selects table row 2.
     */
    public void setSelectedRow(int row) 
    {
      viewerTable.setRowSelectionInterval(row-1,row-1);  
    }
    
    public JTable getTable() 
    {
      return viewerTable;
    }

    public void setWrappingOption(boolean option) 
    {
      summaryText.setAutoWrap(option);
    }

    /**
     * Also disables Open; addDiagnosticMsgs enables it again.
     */
    public void setEmptyTextArea() 
    {
      fullPathIcon.setIcon(null);     
      fullPathText.setText("");
      summaryText.setText("");
      openButton.setEnabled(false);
    }

    /**
     * Shows one message: block icon and full source name in the path row, and its details in the
     * lower pane with any old selection cleared. Exceptions from the message getters pass to the
     * caller.
     */
    public void setTextArea(DiagnosticMsgInterface obj) throws Exception
    {
      DiagnosticMsgContentsInterface contents = (DiagnosticMsgContentsInterface)
                                 obj.getContents();
      ImageIcon icon=new ImageIcon(imageLoader.getResource("resources/block.gif"));
      
      String temp = "Source:";
      fullPathIcon.setIcon(icon);
      fullPathText.setText(obj.getSourceFullName());
      summaryText.setText(contents.getDetails());
      summaryText.setSelectionTracking(true);
      summaryText.clearSelection();

    }
    
    
     /**
      * Hidden columns are removed from the column model, so this counts only shown ones.
      */
     public int numVisibleColumns() 
     {
       TableColumnModel cm = viewerTable.getColumnModel();
       return cm.getColumnCount();
     }
    
     public boolean isPainting()
     {
         return painting;
     }
    
    public int numRows() 
    {
      int rows = viewerTable.getRowCount();
      return rows;
    }
    
    public String getFullPathTextString()
    {
      String temp = fullPathText.getText();
      return temp;
    }

    /**
     * Both indexes are 1-based and reduced by one before the model is read. With 3 rows, rowIndex
     * 3 reads model row 2 and rowIndex 4 returns null. Columns are model columns, so hidden ones
     * still count.
     */
    public Object getCellValue(int colIndex, int rowIndex)
    {
      DiagnosticViewerTableModel outerModel = (DiagnosticViewerTableModel) 
                   viewerTable.getModel();

       int rows = outerModel.getRowCount();
       int cols = outerModel.getColumnCount();
       if (rows < rowIndex || cols < colIndex) {
         return null;
       }
      Object temp = outerModel.getValueAt(rowIndex-1,colIndex-1);
      return temp;
      
    }

    public String getSummaryPanelTextString()
    {
      String temp = summaryText.getText();
      return temp;
    }
    
    /**
     * Reports a 1-based row to the viewer object. Nothing happens when it has no messages.
     */
    public void selectDiagnosticMsg(int rowIndex) 
    {
      DiagnosticViewerTableModel outerModel = (DiagnosticViewerTableModel) 
                                        viewerTable.getModel();
      if (viewerUDD.getMessages() == null) {
          return;
      }

      int indexOld = viewerUDD.getrowSelected();
      final int tempIndex = rowIndex;
      
      // When the row is already selected, setting 0 first makes the second call a change from 0
      // back to the row, not a repeat of the same value.
      if (indexOld != rowIndex) {
                        MatlabWorker m = new MatlabWorker() 
                        {
                             public Object construct()
                             {
                                viewerUDD.setrowSelected(tempIndex);
                                return new Boolean(true);
                             }
                         };
                        m.start();
       } else {
                     MatlabWorker m = new MatlabWorker() 
                     {
                           public Object construct()
                           {
                              viewerUDD.setrowSelected(0);
                              viewerUDD.setrowSelected(tempIndex);
                              return new Boolean(true);
                           }
                     };
                     m.start();
      }
    }

    /**
     * Rebuilds the table from the viewer object's messages in a new model. When getMessages
     * returns null, nothing changes, not even the Open button or columnIndex.
     */
    public void addDiagnosticMsgs() throws Exception
    {
      DiagnosticViewerTableModel model = 
               new DiagnosticViewerTableModel(this);

      
      UDDObject[] dsObjs = viewerUDD.getMessages();
     
      if (dsObjs == null) {
        return;
      }

      
      for (int i = 0; i < dsObjs.length; i ++) {
         
         DiagnosticMsgInterface obj = (DiagnosticMsgInterface) dsObjs[i];
         // Icon by type, ignoring case: error red, warning gray, log, info or diagnostic blue, and
         // any other type red.
         String typeBall = obj.getType();
         ImageIcon icon = null;
         if (typeBall.equalsIgnoreCase("error")) {
             icon = new ImageIcon(imageLoader.getResource("resources/nag_red.gif"));
         } else if (typeBall.equalsIgnoreCase("warning")) {
             icon = new ImageIcon(imageLoader.getResource("resources/grayball.gif"));
         } else if (typeBall.equalsIgnoreCase("log") || 
                    typeBall.equalsIgnoreCase("info") ||
                    typeBall.equalsIgnoreCase("diagnostic")) {
             icon = new ImageIcon(imageLoader.getResource("resources/nag_blue.gif"));
         } else {
             icon = new ImageIcon(imageLoader.getResource("resources/nag_red.gif"));
         }
         DiagnosticMsgContentsInterface contents =
                 (DiagnosticMsgContentsInterface) obj.getContents();
         // Second column text is the contents type and the message type joined by one space.
         String temp = new String(contents.getType()+" "+obj.getType());
         model.addRow(new Object[]{icon, temp, obj.getSourceName(),
                               obj.getComponent(), contents.getSummary()});
     }
     openButton.setEnabled(true);

     // Every column is visible again in the new model
     for( int i=0;i<columnIndex.length ;i++) {
        columnIndex[i] = i;
     }

     // Installs the filled model with set and fromContents both true.
     modifyDiagnosticViewerTableModel(model,true,true);
   }

  /**
   * Passes the current model with set false, which selects the two-argument runnable form.
   */
  public void removeAllMsgs()
  {
      modifyDiagnosticViewerTableModel(
                  (DiagnosticViewerTableModel) viewerTable.getModel(),false,false);
 
  }

  /**
   * Reads the four column flags through the worker, then in finished hides each column whose flag
   * is false. It never re-adds a column, so a true flag leaves a hidden column hidden.
   */
  public void synchronizeColumnVisib()
     {
        final boolean[] state = new boolean [5];
        MatlabWorker m = new MatlabWorker() 
        {
              public Object construct()
              {
                     state[1] = viewerUDD.getmessageVisible();
                     state[2] = viewerUDD.getsourceVisible();
                     state[3] = viewerUDD.getreportVisible();
                     state[4] = viewerUDD.getsummaryVisible();
                     return new Boolean(true);
              }
             public void finished()
             {
                 
                 // Logical column 0, the icon, is never hidden, so the loop starts at 1.
                 for( int i=1;i<5 ;i++) {
                     TableColumnModel tableColumnModel = 
                           viewerTable.getColumnModel(); 
                     if (!(state[i])) {
                         // Only columns still shown are removed; an entry of -1 is already hidden.
                         if (columnIndex[i] > 0) {
                             TableColumn columnOld = tableColumnModel.
                                          getColumn(columnIndex[i]);
                             storeHiddenColumn(i, columnOld);
                             viewerTable.removeColumn(columnOld);
                             adjustColumnIndicesAfterDeletion(i);
                             columnIndex[i] = -1;
                         }

                      }
                     resizeAllColumns();
                 
                 }
          }
        };
        m.start();
   }


 /**
  * Reads the message flag through the worker, then updates menus and the table in finished. Hiding
  * stores the column and marks it -1. Showing expects messageColumn to hold the column removed
  * earlier and puts it back at view position 1.
  */
 public void setMessageVisib()
     {
        MatlabWorker m = new MatlabWorker() 
        {
              public Object construct()
              {
                  boolean state = viewerUDD.getmessageVisible();
                  return new Boolean(state);
              }
          public void finished()
          {
              boolean state = ((Boolean)getValue()).booleanValue(); 
              TableColumnModel tableColumnModel = 
                               viewerTable.getColumnModel();
              if (!state) {
                     messageMenuItem.setState(false);
                     messagePopMenuItem.setState(false);
                     TableColumn columnOld = tableColumnModel.
                                              getColumn(columnIndex[1]);
                     messageColumn = columnOld;
                     viewerTable.removeColumn(columnOld);
                     // From {0,1,2,3,4} this gives {0,1,1,2,3}, and the next line makes it
                     // {0,-1,1,2,3}.
                     adjustColumnIndicesAfterDeletion(columnIndex[1]);
                     columnIndex[1] = -1;      
                     printColumnIndices();
              } else {
                     messageMenuItem.setState(true);
                     messagePopMenuItem.setState(true);
                     viewerTable.addColumn(messageColumn);
                     // addColumn appends, so the new column is last and is moved to position 1.
                     int index = tableColumnModel.getColumnCount()-1;
                     tableColumnModel.moveColumn(index,1);
                     // Called while columnIndex[1] is still -1, so the loop starts at logical 0.
                     // From {0,-1,1,2,3} it gives {0,-1,2,3,4}, and the next line makes it
                     // {0,1,2,3,4}.
                     adjustColumnIndicesAfterAddition(columnIndex[1],1);
                     columnIndex[1] = 1;
                     printColumnIndices();
              }
              resizeAllColumns();
          }
         };
         m.start();
   }

     /**
      * Same flow as setMessageVisib for logical column 2, but the column goes back just before the
      * next shown column after it.
      */
     public void setSourceVisib()
     {
        MatlabWorker m = new MatlabWorker() 
        {
             public Object construct()
             {
                 boolean state = viewerUDD.getsourceVisible();
                 return new Boolean(state);
             }
          public void finished() 
          {
              boolean state = ((Boolean)getValue()).booleanValue(); 
              TableColumnModel tableColumnModel = 
                 viewerTable.getColumnModel();
              if (!state) {
               sourceMenuItem.setState(false);
               sourcePopMenuItem.setState(false);
               TableColumn columnOld = tableColumnModel.
                                             getColumn(columnIndex[2]);
               sourceColumn = columnOld;
               viewerTable.removeColumn(columnOld);
               adjustColumnIndicesAfterDeletion(columnIndex[2]);
               columnIndex[2] = -1;
               printColumnIndices();
              } else {
               sourceMenuItem.setState(true);
               sourcePopMenuItem.setState(true);
               viewerTable.addColumn(sourceColumn);
               // From {0,1,-1,2,3}, the next shown column is report at 2, so source is moved from
               // the end to 2. The adjustment then gives {0,1,2,3,4}.
               int index = findIndexForColumnInsertion(2);
               columnIndex[2] = index;
               tableColumnModel.moveColumn(
                       tableColumnModel.getColumnCount()-1,columnIndex[2]);
               adjustColumnIndicesAfterAddition(columnIndex[2],2);
               printColumnIndices();
             
              }
             resizeAllColumns();
          }
        };
      m.start();
   }

     /**
      * Same flow as setSourceVisib for logical column 3, the reported component.
      */
     public void setReportedVisib() 
     {
        MatlabWorker m = new MatlabWorker() 
        {
              public Object construct()
              {
                  boolean state = viewerUDD.getreportVisible();
                  return new Boolean(state);
              }
           public void finished() 
           {
                  boolean state = ((Boolean)getValue()).booleanValue(); 
                  TableColumnModel tableColumnModel = 
                           viewerTable.getColumnModel();
                  if (!state) {
                       reportMenuItem.setState(false);
                       reportPopMenuItem.setState(false);
                       TableColumn columnOld = tableColumnModel.getColumn(columnIndex[3]);
                       reportColumn = columnOld;
                       viewerTable.removeColumn(columnOld);
                       adjustColumnIndicesAfterDeletion(columnIndex[3]);
                       columnIndex[3] = -1;
                       printColumnIndices();
                  } else {
                       reportMenuItem.setState(true);
                       reportPopMenuItem.setState(true);
                       viewerTable.addColumn(reportColumn);
                       int index = findIndexForColumnInsertion(3);
                       columnIndex[3] = index;
                       tableColumnModel.moveColumn(
                                   tableColumnModel.getColumnCount()-1,columnIndex[3]);
                       adjustColumnIndicesAfterAddition(columnIndex[3],3);
                       printColumnIndices();
              }
          resizeAllColumns();
          }
        };
        m.start();
   }

     /**
      * Summary is the last logical column, so showing it appends at the end and records that
      * position. Hiding it leaves no later entries to shift.
      */
     public void setSummaryVisib() 
     {
        MatlabWorker m = new MatlabWorker() 
        {
            public Object construct()
            {
                 boolean state = viewerUDD.getsummaryVisible();
                 return new Boolean(state);
            }
           public void finished()
           {
              boolean state = ((Boolean)getValue()).booleanValue(); 
              TableColumnModel tableColumnModel = 
                            viewerTable.getColumnModel();
              if (!state) {
                       summaryMenuItem.setState(false);
                       summaryPopMenuItem.setState(false);
                       TableColumn columnOld = tableColumnModel.
                                                getColumn(columnIndex[4]);
                       summaryColumn = columnOld;
                       viewerTable.removeColumn(columnOld);
                       adjustColumnIndicesAfterDeletion(4);
                       columnIndex[4] = -1;
                       printColumnIndices();
           } else {
              summaryMenuItem.setState(true);
              summaryPopMenuItem.setState(true);
              viewerTable.addColumn(summaryColumn);
              columnIndex[4] = tableColumnModel.getColumnCount()-1;
              printColumnIndices();
            }
            resizeAllColumns();
            
         }
        };
       m.start();
    }
  
  
    public JPopupMenu getVisibPopupMenu() 
    {
      return viewPopupMenu;
    }

    /**
     * Shifts shown columns after logical position ii down by one; the icon entry and hidden
     * entries stay as they are.
     */
    final void adjustColumnIndicesAfterDeletion(int ii)
    {
           for ( int j = ii+1; j < columnIndex.length; j++) {
             if (columnIndex[j] > 0) {
                 columnIndex[j] = columnIndex[j] - 1;
             }
           }
     }
    
    
     /**
      * Returns the view position of the first shown column after logical column ii. Callers add
      * the column before calling, so when none follows, count minus one is the new column's own
      * place at the end and the move leaves it there.
      */
     final int findIndexForColumnInsertion(int ii)
    {
           TableColumnModel tableColumnModel = viewerTable.getColumnModel();
           int index=-1;

           for( int j = ii+1; j < columnIndex.length; j++) {
                if (columnIndex[j] > 0) {
                        index = columnIndex[j];
                        break;
                 }
          }
          if (index == -1) {
              // There is not a next item so we insert it at the end
              index = tableColumnModel.getColumnCount()-1;
          }
          return index;
     }

    /**
     * Shifts shown entries after ii up by one, skipping the entry given as ignore, whose position
     * the caller sets itself.
     */
    final void adjustColumnIndicesAfterAddition(int ii,int ignore)
    {
    
          for ( int j = ii+1; j < columnIndex.length; j++ ) {
             if ((columnIndex[j] > 0) && (j != ignore)) {
                 columnIndex[j] = columnIndex[j] + 1;
             }
          }
    }

    /**
     * Keeps the column removed for logical index i so it can be re-added, and unchecks its menu
     * items.
     */
    private void storeHiddenColumn(int i, TableColumn column)
    {
        // Any other value of i changes nothing.
        if (i == 1) {
            messageColumn = column;
            messageMenuItem.setState(false);
            messagePopMenuItem.setState(false);
        } else if (i == 2) {
            sourceColumn = column;
            sourceMenuItem.setState(false);
            sourcePopMenuItem.setState(false);
        } else if (i == 3) {
            reportColumn = column;
            reportMenuItem.setState(false);
            reportPopMenuItem.setState(false);
        } else if (i == 4) {
            summaryColumn = column;
            summaryMenuItem.setState(false);
            summaryPopMenuItem.setState(false);
        }
    }

    final void printColumnIndices()
    {
    
         int i;

         for ( i = 0; i < columnIndex.length ; i++) {
        
         }
    }
    
    /**
     * The container must use GridBagLayout or the cast fails. A fresh constraints object is built
     * for each call, so no setting carries over.
     */
    private static void addComponent(Container container,
                                  Component component,
                                  int gridx, int gridy,
                                  double weightx, double weighty,
                                  int gridwidth, int gridheight,
                                  int fill, Insets insets, int anchor)
    {
       GridBagLayout gbl = (GridBagLayout) container.getLayout();
       GridBagConstraints gbc = new GridBagConstraints();
       gbc.gridx = gridx;
       gbc.gridy = gridy;
       gbc.gridwidth = gridwidth;
       gbc.gridheight = gridheight;
       gbc.weightx = weightx;
       gbc.weighty = weighty;
       gbc.fill = fill;
       gbc.insets = insets;
       gbc.anchor = anchor;
       container.add(component, gbc);
    }
    public void setTitleFromUDD(String newTitle) 
    {
       setTitle(newTitle);

    }

    /**
     * Carries one request to the event thread. dispatch builds a window for a viewer interface,
     * shows an existing window, or runs a DiagnosticViewerSetRunnable; any other object is
     * ignored.
     */
    static class CreateEvent extends QueueEvent
    {
        DiagnosticViewerWindow dv = null;
        boolean done;
        Object obj_in;

        CreateEvent(Object obj_in)
        {
           this.obj_in = obj_in;
        }
       
         DiagnosticViewerWindow getdv() 
         {
              return dv;
         }

        
        /**
         * Exceptions are printed and swallowed. done is set in finally, so isDone turns true even
         * after a failure.
         */
        public void dispatch()
        {
            
            try {
                if (obj_in instanceof DiagnosticViewerInterface) {
					dv = new DiagnosticViewerWindow((DiagnosticViewerInterface)obj_in);
                } else if (obj_in instanceof DiagnosticViewerWindow) { 
					((DiagnosticViewerWindow)obj_in).superSetVisible(true);
				} else if (obj_in instanceof DiagnosticViewerSetRunnable) {
					((DiagnosticViewerSetRunnable)obj_in).run();
				}
            } catch(Exception e) {
                System.out.println(e.getMessage());
                e.printStackTrace();
            }finally {
                done = true;
            }
        }
        
        boolean isDone()
        {
            return done;
        }
    }

    /**
     * Turns a missing class into NoClassDefFoundError, so callers need no checked-exception
     * handling.
     */
    static Class loadClass(String classname) {

	try {

	    return Class.forName(classname);

	} catch(ClassNotFoundException e) {

	    throw new NoClassDefFoundError(e.getMessage());

	}

    }


   /**
    * Picks the runnable: set with fromContents uses the four-argument form with true, set alone
    * uses it with false, and no set uses the two-argument form. It runs at once on the AWT event
    * thread, or is queued through setWaitInvoke otherwise. Any exception thrown while building or
    * running it is caught and dropped.
    */
   public void modifyDiagnosticViewerTableModel(final 
          DiagnosticViewerTableModel model,boolean set, boolean fromContents) 
   {
        try {
                    final DiagnosticViewerSetRunnable r;
                   if (set) {
                       if (fromContents) {
                            r = new DiagnosticViewerSetRunnable(this,viewerTable,model,true);
                       } else {
                            r = new DiagnosticViewerSetRunnable(this,viewerTable,model,false);
                       }
                   } else {
                       r = new DiagnosticViewerSetRunnable(this,model);
                   }
                   if (MWUtils.isAWTEventQueueThread()) {
                       r.run();
                   } else { 
                        DiagnosticViewerWindow.CreateEvent evt = DiagnosticViewerWindow.setWaitInvoke(r);
                   }
      } catch(Exception e) {
      
       }
   }


    /**
     * Resets each shown text column to 100 pixels, or 220 for summary, then lets the last shown
     * column absorb the difference from the pane width plus 50. With all shown and a 600 pixel
     * pane, the total is 640, so summary becomes 220 - 40 + 50 = 230. With an 800 pixel pane it
     * becomes 220 + 160 + 50 = 430.
     */
    public void resizeAllColumns() 
    {
	  
      Dimension rect2 = tablePane.getSize();
      int panewidth = rect2.width;
      TableColumnModel tableColumnModel = viewerTable.getColumnModel();
      int columnTotal = 5;
      TableColumn[] ts = new TableColumn[columnTotal];
      TableColumn t = tableColumnModel.getColumn(0);
      int[] widthOfCol = new int[columnTotal];
      int totalLength = 0;
      int last = 0;

      // A model with no columns leaves widths untouched.
      if (( (DefaultTableModel)viewerTable.getModel()).getColumnCount() <= 0) {
        return;
      }
      
      TableColumn tableColumnOne = tableColumnModel.getColumn(0);
      // Don't let icon column change
        tableColumnOne.setMinWidth(22);
        tableColumnOne.setMaxWidth(22);

      for (int i = 0; i < columnTotal; i++) {
         int hh = i;
         // Only shown text columns count. The icon entry is 0 and never passes this test, so its
         // width adds 0 to the total.
         if (columnIndex[i]>0) {
            ts[i] = tableColumnModel.getColumn(columnIndex[i]);
            if (i > 0) {
               if (i != 4) {
                  ts[i].setWidth(100);
               } else {
                  ts[i].setWidth(220);
               }
            }
            widthOfCol[i] = (ts[i].getWidth());
            t = ts[i];
            last = i;
        }
        totalLength = totalLength + widthOfCol[hh];
      }
     
      // t and last refer to the highest shown logical column, the summary unless that is hidden.
      if (panewidth > totalLength) {
        t.setWidth(widthOfCol[last]+(panewidth-totalLength) + 50);
      } else {
        int diff = (totalLength-panewidth);
        t.setWidth(widthOfCol[last]-diff + 50);
      }

      // With the new columns we need to reset the width
      viewerTable.sizeColumnsToFit(tableColumnModel.getColumnCount()-1);
    }
}
