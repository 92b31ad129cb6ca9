package com.mathworks.toolbox.simulink.lookuptable;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJCornerGrip;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuBar;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJSplitPane;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

public class LUT extends MJFrame implements ActionListener, ItemListener, TreeSelectionListener, PropertyChangeListener, CompletionObserver {
  /*
  ** Define all private member variables used to uniquely identify
  ** the swing component in each panel.
  */
  /** Screen size, used to center the editor */
  private static Dimension sScreenDim = new Dimension(Toolkit.getDefaultToolkit().getScreenSize());
  /* This is used globally by blocks' preference option */
  private static Object[][] sDefaultBlksList = null;
  private static Object[][] sBlksList = null;
  private static boolean sDefaultBlksListUsed = true;
  /** This is the name of the currently selected LUT block */
  private static String sSelectedBlockName = null;
  private static boolean sLoadingData = false;
  /*
  ** Panel handles.
  */
  /** This is the panel with the models combobox and the open button */
  private MJPanel fMdlListPane = new MJPanel(new BorderLayout(5,5));
  /** This is the panel that contains the LUT block tree on it */
  private MJPanel fLeftPanel = new MJPanel(new GridBagLayout());
  /** This splits the left panel from the data split pane.
  */
  private MJSplitPane fMainSplitPane = new MJSplitPane() {
      public int getOrientation() {
          return JSplitPane.HORIZONTAL_SPLIT;
      }
      public boolean isOneTouchExpandable() { return true; }

      public boolean isContinuousLayout() { return true; }

      public String getName(){ return "MainSplitPane"; }
  };
  /* This is an inner MJPanel class for holding
   * LUTDimensionSelectTable
   */
  class DimSelPane extends MJPanel {
      DimSelPane(LayoutManager layoutManager) {
          super(layoutManager);
      }
      // overwrite setBorder() to change the position of the title string
      public void setBorder(String title) {
          super.setBorder(BorderFactory.createTitledBorder(
                     BorderFactory.createEmptyBorder(0,0,0,0),
                     title,
                     TitledBorder.LEFT, TitledBorder.TOP));
      }

      public String getName(){ return "DimensionSelectPanel"; }
  }
  /** This panel contains dimension selection table an on it */
  DimSelPane fDimSelPanel = new DimSelPane(new GridBagLayout());

  /* This is an inner MJSplitPane class that is used to
  ** make the subclass of the split pane create an
  ** uneven split between the data table
  ** and dimension selector.
  */
  class DataSplitPane extends MJSplitPane {
      public int getOrientation() { return JSplitPane.VERTICAL_SPLIT; }
      public boolean isOneTouchExpandable() { return true; }
      public boolean isContinuousLayout() { return true; }
      /**
       * The data table side gets 85% of any extra height when the split pane grows, and the
       * dimension selector gets the rest.
       */
      public double getResizeWeight() { return .85; }
  }
  /** This is the split pane that has the data table panel and the dim sel panel */
  DataSplitPane fDataSplitPane = new DataSplitPane();
    /**
  * This is the Models combobox that allows the user to select
  * a model that has LUT blocks in it.
  */
  private LUTComboBox fModelsPopup = new LUTComboBox() {
      public String getToolTipText() {
          return LUTResourceBundle.getString("tooltip.modelsPopup");
      }
      public java.lang.String getName(){ return "ModelListCombobox"; }

      // A new renderer and icon are created on every call.
      public ListCellRenderer getRenderer(){
          LUTModelListComboBoxRenderer renderer=new LUTModelListComboBoxRenderer();
          renderer.setIcon(new ImageIcon(Toolkit.getDefaultToolkit().getImage(getClass().getResource("/com/mathworks/mwswing/resources/simulinkicon.gif"))) );
          return renderer;
      }
  };
  /** This is the Open button that allows users to open and load data from other model */
  private LUTToolBarButton fOpenButton = new LUTToolBarButton(
                          "fileOpenButton",
                          LUTResourceBundle.getString("tooltip.fileOpenButton"),
                          new ImageIcon(Toolkit.getDefaultToolkit().getImage(getClass().getResource("resources/open.gif"))));
  /**
  ** This is the tree that has the list of LUT table. The selected
  ** one gets sent off to the parser to be processed.
  */
  private LUTTree fBlksListTree = new LUTTree();
  private MJPopupMenu fTreePopup = new MJPopupMenu();
  private MJMenuItem fTreeMenuItem = new MJMenuItem(LUTResourceBundle.getString("menu.treeMenuItem"));
  /** inner class here for panel for data table */
    class DataTablePanel extends MJScrollPane  {
       public DataTablePanel() {
            super();
        }
        // overwrite setBorder() to change the position of the title string
        public void setBorder(final String borderTitle) {
            // The border is set on the event dispatch thread, after this call returns.
            SwingUtilities.invokeLater(
                new Runnable() {
                    public void run() {
                        DataTablePanel.super.setBorder(
                            BorderFactory.createTitledBorder(
                                BorderFactory.createEmptyBorder(0,0,0,0),
                                borderTitle,
                                TitledBorder.LEFT, TitledBorder.TOP));
                    }
                }
            );
        }
        public String getName(){ return "DataTablePanel"; }
    };
    /** This is the scroll pane that the data table is on (top) */
    private DataTablePanel fDataTablePanel = new DataTablePanel();
  /** This is the data table on the top of the data split pane. */
    private LUTTable fDataTable = new LUTTable(this) {
        // Allow cell to be select and then edit data on certain row&column
        public boolean isCellSelected(int row, int column) {
            // A cell counts as selected when its whole row or column is selected, so highlighting
            // covers full rows and columns.
            return (isRowSelected(row) || isColumnSelected(column));
        }
        public boolean getColumnSelectionAllowed() { return false; }
        public boolean getRowSelectionAllowed() { return false; }

        public String toString() { return "DataTable"; }
    };
  /** This is the dimension selector table on the bottom part of the split pane. */
    private LUTDimensionSelectorTable fDimSelTable = new LUTDimensionSelectorTable() {
        public boolean isDoubleBuffered() { return true;}
        public String getToolTipText() {
            return LUTResourceBundle.getString("tooltip.dimSel");
        }
        public int getAutoResizeMode() { return JTable.AUTO_RESIZE_ALL_COLUMNS; }

        public String getName(){ return "DimensionSelector"; }

        public String toString() { return "DimensionSelector"; }
        public boolean getCellSelectionEnabled() { return true; }
        public boolean getColumnSelectionAllowed() { return true; }
        public boolean getRowSelectionAllowed() { return false; }
    };
  /**
  ** This is the transpose checkbox that is used to transpose the data
  ** when two independent variables are being displayed.
  */
  private MJCheckBox fTransposeChx = new LUTCheckBox(LUTResourceBundle.getString("label.transpose"));
    /*
     * Datatype promotion boxes for data table, row breakpoint and column
     * breakpoint.
     */
    /** This combobox allows the user to choose the data type;
    ** selection changes are applied on the event dispatch thread.
    */
    class LUTDataTypeComboBox extends MJComboBox  {
        public LUTDataTypeComboBox() {
            super(LUTUtility.tokenize(LUTResourceBundle.getString("label.datatype"), "|"));
        }
        /**
         * The selection is deferred to the event dispatch thread. getSelectedItem right after this
         * call still returns the old item. When the selection actually changes, the combo box
         * fires an action event, which reaches actionPerformed as a data cast command.
         */
        public void setSelectedItem(final Object anItem) {
            SwingUtilities.invokeLater(
                new Runnable() {
                    public void run() {
                        LUTDataTypeComboBox.super.setSelectedItem(anItem);
                    }
                }
            );
        }
    }
  private LUTDataTypeComboBox fTableDTPopup = new LUTDataTypeComboBox();
  private LUTDataTypeComboBox fRowBPDTPopup = new LUTDataTypeComboBox();
  private LUTDataTypeComboBox fColBPDTPopup = new LUTDataTypeComboBox();
  /*
  **    Menu bar on top of the dialog
  */
  private MJMenuBar fMenu = new MJMenuBar();
  /*
  ** File menu items.
  */
  private MJMenu fMenuFile = new MJMenu(LUTResourceBundle.getString("menu.file"));
  private MJMenuItem fMenuOpen = new MJMenuItem(LUTResourceBundle.getString("menu.fileOpen")){
    public KeyStroke getAccelerator(){
      // On other platforms no accelerator is returned, so this item has no keyboard shortcut
      // there.
      return PlatformInfo.isVersion2() ? KeyStroke.getKeyStroke(KeyEvent.VK_O, ActionEvent.CTRL_MASK) : null;
    }
  };
    private MJMenuItem fMenuUpdate = new MJMenuItem(LUTResourceBundle.getString("menu.fileUpdate")){
        public KeyStroke getAccelerator(){
            return PlatformInfo.isVersion2() ? KeyStroke.getKeyStroke(KeyEvent.VK_U, ActionEvent.CTRL_MASK) : null;
    }
     public String getName(){ return "UpdateMenu"; }
  };
    private MJMenuItem fMenuReload = new MJMenuItem(LUTResourceBundle.getString("menu.fileReload")) {
        public KeyStroke getAccelerator() {
            return PlatformInfo.isVersion2() ? KeyStroke.getKeyStroke(KeyEvent.VK_R, ActionEvent.CTRL_MASK) : null;
    }
     public String getName(){ return "ReloadMenu"; }
  };
  private MJMenuItem fMenuExport = new MJMenuItem(LUTResourceBundle.getString("menu.fileExport"));
  private MJMenuItem fMenuPrint = new MJMenuItem(LUTResourceBundle.getString("menu.filePrint"));
  private MJMenuItem fMenuPref = new MJMenuItem(LUTResourceBundle.getString("menu.filePref"));
  private MJMenuItem fMenuClose = new MJMenuItem(LUTResourceBundle.getString("menu.fileClose")){
        public KeyStroke getAccelerator(){
            return PlatformInfo.isVersion2() ? KeyStroke.getKeyStroke(KeyEvent.VK_W, ActionEvent.CTRL_MASK) : null;
        }
    };
    /*
  ** Plots menu items.
  */
  private MJMenu fMenuPlots = new MJMenu(LUTResourceBundle.getString("menu.plot"));
  private MJMenuItem fMenuLinearPlot = new MJMenuItem(LUTResourceBundle.getString("menu.plotLinear")){
    public KeyStroke getAccelerator(){
      return PlatformInfo.isVersion2() ? KeyStroke.getKeyStroke(KeyEvent.VK_L, ActionEvent.CTRL_MASK) : null;
    }
      public String getName(){ return "LinearPlotMenu"; }
  };
  private MJMenuItem fMenuMeshPlot = new MJMenuItem(LUTResourceBundle.getString("menu.plotMesh")){
    public KeyStroke getAccelerator(){
      return PlatformInfo.isVersion2() ? KeyStroke.getKeyStroke(KeyEvent.VK_M, ActionEvent.CTRL_MASK) : null;
    }
      public String getName(){ return "MeshPlotMenu"; }
  };
  /*
  ** Edit menu items.
  */
  private MJMenu fMenuEdit = new MJMenu(LUTResourceBundle.getString("menu.edit"));
  private MJMenuItem fMenuAddRow = new MJMenuItem(LUTResourceBundle.getString("menu.addRow"));
  private MJMenuItem fMenuAddCol = new MJMenuItem(LUTResourceBundle.getString("menu.addCol"));
  private MJMenuItem fMenuRmRow = new MJMenuItem(LUTResourceBundle.getString("menu.rmRow"));
  private MJMenuItem fMenuRmCol = new MJMenuItem(LUTResourceBundle.getString("menu.rmCol"));
  private MJMenuItem fMenuRedTab = new MJMenuItem(LUTResourceBundle.getString("menu.reduceTable"));
  private MJMenuItem fMenuDesign = new MJMenuItem(LUTResourceBundle.getString("menu.design"));
  /*
  ** Help menu items.
  */
  private MJMenu fMenuHelp = new MJMenu(LUTResourceBundle.getString("menu.help"));
  private MJMenuItem fMenuLUTHelp = new MJMenuItem(LUTResourceBundle.getString("menu.helpLUT")) {
    public KeyStroke getAccelerator() {
      return PlatformInfo.isVersion2() ? KeyStroke.getKeyStroke(KeyEvent.VK_H, ActionEvent.CTRL_MASK) : null;
    }
  };
  private MJMenuItem fMenuSLHelp = new MJMenuItem(LUTResourceBundle.getString("menu.helpSL"));
  private MJMenuItem fMenuDemo = new MJMenuItem(LUTResourceBundle.getString("menu.demo"));
  /**
  * This is the toolbar on the top of the LUT GUI
  */
  private MJToolBar fToolBar = new MJToolBar() {
    public boolean isFloatable() {  return false; }
  };
    private LUTToolBarButton fUpdateButton = new LUTToolBarButton(
                            LUTResourceBundle.getString("toolbar.update"),
                            LUTResourceBundle.getString("menu.fileUpdate"),
                            new ImageIcon(Toolkit.getDefaultToolkit().getImage(getClass().getResource("resources/update.gif"))));
    private LUTToolBarButton fReloadButton = new LUTToolBarButton(
                            LUTResourceBundle.getString("toolbar.reload"),
                            LUTResourceBundle.getString("menu.fileReload"),
                            new ImageIcon(Toolkit.getDefaultToolkit().getImage(getClass().getResource("resources/reload.gif"))));

    private LUTToolBarButton fAddRowButton = new LUTToolBarButton(
                            LUTResourceBundle.getString("toolbar.addrow"),
                            LUTResourceBundle.getString("tooltip.addrow"),
                            new ImageIcon(Toolkit.getDefaultToolkit().getImage(getClass().getResource("resources/lutaddrow.gif"))));
    private LUTToolBarButton fAddColButton = new LUTToolBarButton(
                            LUTResourceBundle.getString("toolbar.addcol"),
                            LUTResourceBundle.getString("tooltip.addcol"),
                            new ImageIcon(Toolkit.getDefaultToolkit().getImage(getClass().getResource("resources/lutaddcol.gif"))));
    private LUTToolBarButton fRemoveRowButton = new LUTToolBarButton(
                            LUTResourceBundle.getString("toolbar.removerow"),
                            LUTResourceBundle.getString("tooltip.removerow"),
                            new ImageIcon(Toolkit.getDefaultToolkit().getImage(getClass().getResource("resources/lutremoverow.gif"))));
    private LUTToolBarButton fRemoveColButton = new LUTToolBarButton(
                            LUTResourceBundle.getString("toolbar.removecol"),
                            LUTResourceBundle.getString("tooltip.removecol"),
                            new ImageIcon(Toolkit.getDefaultToolkit().getImage(getClass().getResource("resources/lutremovecol.gif"))));
    private LUTToolBarButton fDesignerButton = new LUTToolBarButton(
                            LUTResourceBundle.getString("toolbar.designer"),
                            LUTResourceBundle.getString("tooltip.designer"),
                            new ImageIcon(Toolkit.getDefaultToolkit().getImage(getClass().getResource("resources/lutd.gif"))));
  private LUTToolBarButton fLinearPlotButton = new LUTToolBarButton(
                          LUTResourceBundle.getString("toolbar.linear"),
                          LUTResourceBundle.getString("tooltip.linearPlot"),
                          new ImageIcon(Toolkit.getDefaultToolkit().getImage(getClass().getResource("resources/lplot.gif"))));
  private LUTToolBarButton fMeshPlotButton = new LUTToolBarButton(
                          LUTResourceBundle.getString("toolbar.mesh"),
                          LUTResourceBundle.getString("tooltip.meshPlot"),
                          new ImageIcon(Toolkit.getDefaultToolkit().getImage(getClass().getResource("resources/mplot.gif"))));

    /*
    ** indicate if the LUT Designer dialog is working or not, we
    ** only want to make one and only one, working Designer dialog
    ** available to the user to modify the table.
    */
    private static boolean sDesignerDialogShown = false;
    private LUTDesignerDialog fDesigner = null;
    /*
    ** indicate if the LUT block list in Preference dialog is working or not, we
    ** only want to make one and only one, working Preference dialog
    ** available to the user to see and add block.
    */
    private static boolean sBlockPrefDialogShown = false;
    private LUTBlockPrefDialog fPref = null;
    private MJPanel fSouthPanel;
    private MJCornerGrip fCornerGrip;
    private boolean sLUTFrameVisible;

    /**
     * Handle of the currently selected block; -1.0 when none is set.
     */
    private double sBlockHandle = -1.0;
    /*
    ** Non-interactive tester self-flagged for automated test.
    */
    private boolean sTestMode = false;

  private void createToolBar() {
    fToolBar.add(fUpdateButton);
    fToolBar.add(fReloadButton);
    fToolBar.addSeparator();
    fToolBar.add(fAddRowButton);
    fToolBar.add(fRemoveRowButton);
    fToolBar.add(fAddColButton);
    fToolBar.add(fRemoveColButton);
    fToolBar.addSeparator();
    fToolBar.add(fLinearPlotButton);
    fToolBar.add(fMeshPlotButton);
    fToolBar.addSeparator();
    fToolBar.add(fDesignerButton);
    fUpdateButton.addActionListener(this);
    fReloadButton.addActionListener(this);
    fAddRowButton.addActionListener(this);
    fRemoveRowButton.addActionListener(this);
    fAddColButton.addActionListener(this);
    fRemoveColButton.addActionListener(this);
    fLinearPlotButton.addActionListener(this);
    fMeshPlotButton.addActionListener(this);
    fDesignerButton.addActionListener(this);

    // setting all the button to have mouse over appearance
    fUpdateButton.setFlyOverAppearance(true);
    fReloadButton.setFlyOverAppearance(true);
    fAddRowButton.setFlyOverAppearance(true);
    fRemoveRowButton.setFlyOverAppearance(true);
    fAddColButton.setFlyOverAppearance(true);
    fRemoveColButton.setFlyOverAppearance(true);
    fLinearPlotButton.setFlyOverAppearance(true);
    fMeshPlotButton.setFlyOverAppearance(true);
    fDesignerButton.setFlyOverAppearance(true);
    // setting margin for each button.
    fUpdateButton.setMargin(new Insets(1,1,1,1));
    fReloadButton.setMargin(new Insets(1,1,1,1));
    fAddRowButton.setMargin(new Insets(1,1,1,1));
    fRemoveRowButton.setMargin(new Insets(1,1,1,1));
    fAddColButton.setMargin(new Insets(1,1,1,1));
    fRemoveColButton.setMargin(new Insets(1,1,1,1));
    fLinearPlotButton.setMargin(new Insets(1,1,1,1));
    fMeshPlotButton.setMargin(new Insets(1,1,1,1));
    fDesignerButton.setMargin(new Insets(1,1,1,1));
  }

    private void createMenuItems() {

    /*
    ** create File menu, and its sub-menucommands
    ** and shortcut keys.
    */
    fMenuFile.setMnemonic('F');
    fMenu.add(fMenuFile);

    fMenuOpen.setMnemonic('O');
    fMenuFile.add(fMenuOpen);
    fMenuFile.addSeparator();

        // Update starts disabled and is enabled only by propertyChange once table data changes.
        fMenuUpdate.setEnabled(false);
        fMenuUpdate.setMnemonic('U');
        fMenuFile.add(fMenuUpdate);

        fMenuReload.setEnabled(false);
    fMenuReload.setMnemonic('R');
    fMenuFile.add(fMenuReload);
    fMenuFile.addSeparator();

    fMenuExport.setEnabled(false);
    fMenuExport.setMnemonic('E');
    fMenuFile.add(fMenuExport);

    fMenuPrint.setMnemonic('P');
    fMenuFile.add(fMenuPrint);
    fMenuFile.addSeparator();

    fMenuPref.setMnemonic('g');
    fMenuFile.add(fMenuPref);
    fMenuFile.addSeparator();

    fMenuClose.setMnemonic('C');
    fMenuFile.add(fMenuClose);

    /*
    ** create Edit menu, and its sub-menucommands
    ** and shortcut keys.
    */
    fMenuEdit.setMnemonic('E');
    fMenu.add(fMenuEdit);

    fMenuEdit.add(fMenuAddRow);
    fMenuEdit.add(fMenuAddCol);
    fMenuEdit.add(fMenuRmRow);
    fMenuEdit.add(fMenuRmCol);
    fMenuEdit.addSeparator();

    fMenuEdit.add(fMenuDesign);
        fMenuDesign.setEnabled(true);

    /*
    ** create Plots menu, and its sub-menucommands
    ** and shortcut keys.
    */
    fMenuPlots.setMnemonic('P');
    fMenu.add(fMenuPlots);

    fMenuLinearPlot.setMnemonic('L');
    fMenuLinearPlot.setEnabled(false);
    fMenuMeshPlot.setMnemonic('M');
    fMenuMeshPlot.setEnabled(false);
    fMenuPlots.add(fMenuLinearPlot);
    fMenuPlots.add(fMenuMeshPlot);

    /**
    * this part is to create the help menu and its
    * menu commands.
    */
    fMenuHelp.setMnemonic('H');
    fMenu.add(fMenuHelp);
    fMenuLUTHelp.setMnemonic('H');
    fMenuSLHelp.setMnemonic('S');
    fMenuDemo.setMnemonic('D');
    fMenuHelp.add(fMenuLUTHelp);
    fMenuHelp.add(fMenuSLHelp);
    fMenuHelp.addSeparator();
    fMenuHelp.add(fMenuDemo);
    // The menu bar is placed in the content pane's north slot instead of being set as the frame's
    // menu bar.
    getContentPane().add(fMenu, BorderLayout.NORTH);
  }

  private void addAllListeners() {
    fModelsPopup.addItemListener(this);
     /*
      ** the dialog is a heavyweight container,
      ** we need to prepare for components
      ** events.
      */
    this.addWindowListener(new WindowAdapter() {
        public void windowActivated(WindowEvent windowevent) {
          fireLUTEvent(new LUTEvent("doWindowActivatedCallback", windowevent));
        }
        public void windowIconified(WindowEvent windowevent) {
          fireLUTEvent(new LUTEvent("doWindowIconifiedCallback", windowevent));
        }
        public void windowClosing(WindowEvent windowevent) {
                        // Closing the frame first disposes an open designer dialog and clears its
                        // handle and flag. Only then are listeners told to close.
                        // DO_NOTHING_ON_CLOSE means the frame itself stays up unless a listener
                        // closes it.
                        if (LUT.this.isLUTDesignerDialogShown() && LUT.this.fDesigner != null) {
                            LUT.this.fDesigner.dispose();
                            LUT.this.setDesignerDialog(null);
                            LUT.this.setLUTDesignerDialogShown(false);
                        }

          fireLUTEvent(new LUTEvent("doClose", windowevent));
        }
      });
      this.addComponentListener(new ComponentAdapter() {
          public void componentResized(ComponentEvent e) {
        }
      });
      /*
       ** Now, we add each component listeners
       ** to it based on the component type.
       */

      fTableDTPopup.addActionListener(this);
      fRowBPDTPopup.addActionListener(this);
      fColBPDTPopup.addActionListener(this);

      fOpenButton.addActionListener(this);
      fMenuOpen.addActionListener(this);
      fMenuUpdate.addActionListener(this);
      fMenuReload.addActionListener(this);
      fMenuPrint.addActionListener(this);
      fMenuPref.addActionListener(this);
      fMenuLinearPlot.addActionListener(this);
      fMenuMeshPlot.addActionListener(this);
      fMenuClose.addActionListener(this);
      fMenuLUTHelp.addActionListener(this);
      fMenuSLHelp.addActionListener(this);
      fMenuDemo.addActionListener(this);
      fMenuDesign.addActionListener(this);
      fMenuAddRow.addActionListener(this);
      fMenuAddCol.addActionListener(this);
      fMenuRmRow.addActionListener(this);
      fMenuRmCol.addActionListener(this);
      fBlksListTree.addTreeSelectionListener(this);
      // add listener onto data table so when user edits data table cell
      // Update button enabled
      fDataTable.addPropertyChangeListener(this);
  }

public LUT() {
    /*
    ** set the wait cursor over dialog while loading
    */
    setCursor(new Cursor(Cursor.WAIT_CURSOR));
    /*
    ** initilize the icon image that comes along with dialog
    */
    setSmallIconImage(null);

    pack();

    /*
    ** initilize the geometry of entire GUI. Setting the dialog
    ** to be 750(w pixel) X 500(h pixel), centered on the screen
    ** when it fits.
    */
    setSize(750, 500);

    // The window is centered only when the screen is at least 750 by 500. Otherwise the default
    // location is kept. On a 1280 by 1024 screen it is placed at (265, 262).
    if (sScreenDim.width >= 750 && sScreenDim.height >= 500)
        setLocation((sScreenDim.width - 750) / 2, (sScreenDim.height - 500) / 2);

    /*
    ** Control let he handle the close event.
    */
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

    createToolBar();
    //-----------------------------------------------------
    // Models list panel
    //-----------------------------------------------------
    LUTUtility.addComponent( fLeftPanel,
                            new MJLabel(LUTResourceBundle.getString("label.models")),
                            0, 0, 0, 0,
                            1, 1,
                            GridBagConstraints.NONE,
                            new Insets(5,5,0,0),
                            GridBagConstraints.NORTHWEST);
    // Setting the text registers the combo box with the tooltip manager, so the overridden
    // getToolTipText is actually asked for a tip.
    fModelsPopup.setToolTipText(fModelsPopup.getToolTipText());
    fMdlListPane.add(fModelsPopup, BorderLayout.CENTER);
    fOpenButton.setFlyOverAppearance(true);
    fMdlListPane.add(fOpenButton, BorderLayout.EAST);
    fLeftPanel.setBorder(new EmptyBorder(0, 0, 0, 0));
    LUTUtility.addComponent(fLeftPanel,
                            fMdlListPane,
                            0, 1, 1, 0,
                            1, 1,
                            GridBagConstraints.HORIZONTAL,
                            new Insets(0,5,0,0),
                            GridBagConstraints.NORTHWEST);
    //-----------------------------------------------------
    // Tree panel
    //-----------------------------------------------------
    LUTUtility.addComponent(fLeftPanel,
                            new MJLabel(LUTResourceBundle.getString("label.blocks")),
                            0, 2, 0, 0,
                            1, 1,
                            GridBagConstraints.NONE,
                            new Insets(5,5,0,0),
                            GridBagConstraints.NORTHWEST);
   /*
    ** Render tree view nodes with a custom renderer
    ** for the models and their LUT blocks.
    */
    fBlksListTree.setToolTipText(fBlksListTree.getToolTipText());
    fBlksListTree.setCellRenderer(new LUTBlockListTreeRenderer());
    /* Add the popup menu onto the tree component */
    fTreePopup.add(fTreeMenuItem);
    fTreeMenuItem.addActionListener(this);
    fTreePopup.setInvoker(fBlksListTree);
    fBlksListTree.addMouseListener(new MouseAdapter() {
        // For Windows PopupTrigger happens on mouse-
        // pressed events
        public void mousePressed(MouseEvent e) {
            maybeShowPopup(e);
        }
        // For Unix PopupTrigger happens on mouse-releases
        public void mouseReleased(MouseEvent e) {
            maybeShowPopup(e);
        }

        private void maybeShowPopup(MouseEvent e) {
            if (e.isPopupTrigger()) {
                fTreePopup.show(e.getComponent(),
                           e.getX(), e.getY());
            }
        }
    });
    LUTUtility.addComponent(fLeftPanel,
                            new MJScrollPane(fBlksListTree),
                            0, 3, 1, 1,
                            1, 1,
                            GridBagConstraints.BOTH,
                            new Insets(0,5,0,0),
                            GridBagConstraints.SOUTH);
    fMainSplitPane.setLeftComponent(fLeftPanel);
    if (fDataTable.getTableMode() == 1)
      fDataTable.getColumnModel().getColumn(0).setMinWidth(150);
        MJPanel dataDTPanel = new MJPanel(new BorderLayout());
    MJPanel dataDTboxes = new MJPanel(new FlowLayout(FlowLayout.LEFT));
    MJLabel dtTable = new MJLabel(LUTResourceBundle.getString("label.tabledtprompt"));
    MJLabel dtRow = new MJLabel(LUTResourceBundle.getString("label.rowbpdtprompt"));
    MJLabel dtCol = new MJLabel(LUTResourceBundle.getString("label.colbpdtprompt"));
    dataDTboxes.add(dtRow);
    dataDTboxes.add(fRowBPDTPopup);
    dataDTboxes.add(dtCol);
    dataDTboxes.add(fColBPDTPopup);
    dataDTboxes.add(dtTable);
    dataDTboxes.add(fTableDTPopup);
    dataDTPanel.add(dataDTboxes, BorderLayout.SOUTH);
    fDataTablePanel.setViewportView(fDataTable);
    dataDTPanel.add(fDataTablePanel, BorderLayout.CENTER);
    fDataSplitPane.setTopComponent(dataDTPanel);
    LUTDefaultTableModel dataModel = new LUTDefaultTableModel();
    fDimSelTable.getTableHeader().setReorderingAllowed(false);
    fDimSelTable.setModel(dataModel);
    fDimSelTable.setBackground(this.getBackground());
    fDimSelTable.setToolTipText(fDimSelTable.getToolTipText());
    // Row height is scaled by 1.3 and then truncated. A height of 16 becomes 20.
    fDimSelTable.setRowHeight((int) (fDimSelTable.getRowHeight()*1.3));
    fDimSelPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(),
    LUTResourceBundle.getString("label.dimSel"),
    TitledBorder.LEFT,
    TitledBorder.TOP));
    LUTUtility.addComponent(fDimSelPanel,
                          fDimSelTable,
                          0, 0, 1, 0,
                          1, 1,
                          GridBagConstraints.HORIZONTAL,
                          new Insets(0,0,0,0),
                          GridBagConstraints.NORTHWEST);
    LUTUtility.addComponent(fDimSelPanel,
                          fTransposeChx,
                          0, 1, 0, 1,
                          1, 1,
                          GridBagConstraints.NONE,
                          new Insets(0,0,0,0),
                          GridBagConstraints.NORTHWEST);
    fTransposeChx.setName("TransposeCheckbox");
    fTransposeChx.addActionListener(this);
    fDataSplitPane.setBottomComponent(fDimSelPanel);
    // start the data table panel with an empty title
    fDataTablePanel.setBorder("");
    fMainSplitPane.setRightComponent(fDataSplitPane);
    createMenuItems();
    MJPanel centralPanel = new MJPanel(new BorderLayout(5,5));
    centralPanel.add(fToolBar, BorderLayout.NORTH);
    centralPanel.add(fMainSplitPane, BorderLayout.CENTER);

        fSouthPanel = new MJPanel(new BorderLayout());
        fCornerGrip = new MJCornerGrip();
        fSouthPanel.add(fCornerGrip, BorderLayout.EAST);
        centralPanel.add(fSouthPanel, BorderLayout.SOUTH);

    getContentPane().add(centralPanel, BorderLayout.CENTER);
    addAllListeners();
    //
    // re-set back from our private custom cursor to default cursor..
    //
    setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }

    /*
    ** This methods handle all the action events
    ** that are generated from all the components
    ** that exists on this dialog by triggering
    ** the user implemented method.
    */
    public void actionPerformed(ActionEvent e) {
    String cmd = null;
    Object src = e.getSource();
    if (src == fOpenButton || src == fMenuOpen)
        cmd = "doFileOpenMouseClicked";
            else if (src ==  fMenuUpdate || src == fUpdateButton) {
        // to assure the cell being edited will get updated first
        if (fDataTable.isEditing()) {
            fDataTable.getCellEditor().stopCellEditing();
        }
        cmd = "doSendData";
    }
    else if (src == fMenuReload || src == fReloadButton)
        cmd = "doLoadData";
    else if (src == fMenuPrint)
        cmd = "doPrint";
    else if (src == fMenuLinearPlot || src == fLinearPlotButton)
        cmd = "doPlot";
    else if (src == fMenuMeshPlot || src == fMeshPlotButton)
        cmd = "doMesh";
    else if (src == fMenuClose)
        cmd = "doClose";
    else if (src == fMenuLUTHelp)
        cmd = "doLUTHelp";
    else if (src == fMenuSLHelp)
        cmd = "doSLHelp";
    else if (src == fMenuDemo)
        cmd = "doDemos";
    else if (src == fTreeMenuItem)
        cmd = "doGotoBlock";
    else if (src == fTransposeChx) {
        // the dimension selector must have content before checkbox can be active
        if (fDimSelTable.getRowCount() > 0 && fDimSelTable.getColumnCount()>0)
            cmd = "doUpdateTranspose";
        else
            fTransposeChx.setSelected(false);
    }
    else if (src == fMenuAddCol || src == fAddColButton){
        /*
        ** Only add column when user table having at least one column
        */
        if (fDataTable.getColumnCount() > 0) {
          DefaultTableModel dataModel = (DefaultTableModel) fDataTable.getModel();
        /*
        ** Always add the new column at the end of the table
        */
          TableColumn tb = new TableColumn(dataModel.getColumnCount());
          // Turning off auto-creation keeps dataModel.addColumn from rebuilding the column model
          // from the model. A rebuild would replace the TableColumn added by hand below. The throw
          // makes sure the flag really took effect before the columns are managed manually.
          fDataTable.setAutoCreateColumnsFromModel(false);
          if (fDataTable.getAutoCreateColumnsFromModel() != false)
              throw new IllegalStateException();
                    // The header is built from the view column count before the column is added. A
                    // table showing 3 columns gets a new header "(2)".
                    String colHeader = new StringBuffer().append("(").append(String.valueOf(fDataTable.getColumnCount()-1)).append(")").toString();
          tb.setHeaderValue(colHeader);
          /*
          ** and add new column to table as well as the model
          **
          */
          fDataTable.addColumn(tb);
          // Every existing row gets "0" in the new column, so the model stays rectangular.
          Object[] obj = new Object[fDataTable.getRowCount()];
          for (int i = 0; i < fDataTable.getRowCount(); i++)
              obj[i] = "0";
          dataModel.addColumn(colHeader.toString(), obj);
        }
    }
    else if (src == fMenuRmCol || src == fRemoveColButton) {
      /*
      ** Remove the last column when a column is selected.
      */
        if (fDataTable.getSelectedColumn() != -1) {
             // A selected column only enables the removal. The column removed is always the last
             // view column, not the selected one.
             int colIndex = fDataTable.getColumnCount()-1;
             /*
             ** remove the column from the column model and its data
             ** from the table model, then shift the model indices of
             ** the remaining columns.
             */
             LUTDefaultTableModel dataModel = (LUTDefaultTableModel) fDataTable.getModel();
             TableColumn tb = fDataTable.getColumnModel().getColumn(colIndex);
             int modelIndex = tb.getModelIndex();
             Vector dv = dataModel.getDataVector();
             Vector cv = dataModel.getColumnIdentifiers();
             fDataTable.removeColumn(tb);
             // The column is removed from both the identifiers and every row vector at the same
             // model index. This keeps headers and data aligned before the model is reset.
             cv.removeElementAt(modelIndex);
             for (int i= 0; i < dv.size(); i++)
                 ((Vector)dv.get(i)).removeElementAt(modelIndex);
             dataModel.setDataVector(dv,cv);
             // View columns whose model index is above the removed one shift down by one, so each
             // still reads its own data. Removing model index 2 of 4 turns index 3 into 2. The
             // removed column has already left the column model, so ">=" touches only the
             // remaining columns.
             for (Enumeration enumtion = fDataTable.getColumnModel().getColumns(); enumtion.hasMoreElements();) {
             TableColumn column = (TableColumn)enumtion.nextElement();
             if(column.getModelIndex() >= modelIndex)
                 column.setModelIndex(column.getModelIndex() - 1);
             }
      dataModel.fireTableStructureChanged();
        }
    }
    else if (src == fMenuAddRow || src == fAddRowButton){
      // Rows are only added to a table that already has at least one row. Column 0 holds the row
      // label, and the other cells start at "0".
      if (fDataTable.getRowCount() > 0) {
        Object[] obj = new Object[fDataTable.getColumnCount()];
        for (int i = 1; i < fDataTable.getColumnCount(); i++)
            obj[i] = "0";
                // The label uses the row count before the add, so it equals the new row's index. A
                // table with 4 rows gets a fifth row labelled "(4)".
                obj[0] = new StringBuffer().append("(").append(String.valueOf(fDataTable.getRowCount())).append(")").toString();
        ((DefaultTableModel) fDataTable.getModel()).addRow(obj);
        fDataTable.changeSelection(fDataTable.getRowCount()-1, 0, false, false);
        ((DefaultTableModel) fDataTable.getModel()).fireTableStructureChanged();
      }
    }
    else if (src == fMenuRmRow || src == fRemoveRowButton){
      if (fDataTable.getRowCount() > 0 && fDataTable.getSelectedRow() > -1) {
        int rowIndex = fDataTable.getSelectedRow();
        ((DefaultTableModel) fDataTable.getModel()).removeRow(rowIndex);
        // Selection moves to the row that took the removed row's place. When the last row was
        // removed, no new selection is made.
        if (rowIndex < fDataTable.getRowCount())
          fDataTable.changeSelection(rowIndex, 0, false, false);
        // Labels are rewritten from the removed index down so they stay consecutive. Removing row
        // 1 of 4 relabels the two remaining later rows "(1)" and "(2)".
        for (int i = rowIndex; i < fDataTable.getRowCount(); i++)
                    ((DefaultTableModel) fDataTable.getModel()).setValueAt(new StringBuffer().append("(").append(String.valueOf(i)).append(")").toString(), i, 0);
        ((DefaultTableModel) fDataTable.getModel()).fireTableStructureChanged();
        fDataTable.repaint();
      }
    }
    else if (src == fMenuPref){
            cmd = null;
            try {
                // The shown flag is static, so every LUT frame shares it. At most one preference
                // dialog is created and later requests just show the existing one. If creating or
                // showing fails, the Pref menu is re-enabled.
                if (!isLUTBlockPrefDialogShown()) {
                    fPref = new LUTBlockPrefDialog(this, LUTResourceBundle.getString("title.pref"), false);
                    setLUTBlockPrefDialogShown(true);
                } else {
                    if (fPref != null)
                        fPref.show();
                    setLUTBlockPrefDialogShown(true);
                }
            } catch (Exception excp) {
                excp.printStackTrace();
                fMenuPref.setEnabled(true);
            }
    }
    else if (src == fMenuDesign || src == fDesignerButton || src == fMenuRedTab) {
        cmd = null;
        // set current cursor to wait cursor
        setCursor(new Cursor(Cursor.WAIT_CURSOR));
        try {
            // The designer dialog is built once and then reused. On reuse only its input table is
            // refreshed from the current data table. setDesignerDialog keeps the shown flag equal
            // to "dialog is not null".
            if (!isLUTDesignerDialogShown()) {
                fDesigner = new LUTDesignerDialog(this, new StringBuffer().append(LUTResourceBundle.getString("title.designer")).append(getSelectedBlockStr()).toString());
                fDesigner.setSmallIconImage(null);
                fDesigner.initializeDialog(fDimSelTable.getNumberOfDimension(), 0, 0, 1);
                fDesigner.initializeInputTable(fDataTable);
                setDesignerDialog(fDesigner);
            } else {
              if (fDesigner != null) {
                fDesigner.initializeInputTable(fDataTable);
                    fDesigner.setVisible(true);
              }
                setDesignerDialog(fDesigner);
            }
        } catch (Exception excp) {
            // Exceptions are caught here so the cursor below is always restored to the default
            // after a failure.
            excp.printStackTrace();
        }
        // restore the default cursor
        setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }
    else if (src == fTableDTPopup)
        cmd = "doDataCastTable";
    else if (src == fRowBPDTPopup)
        cmd = "doDataCastRowBP";
    else if (src == fColBPDTPopup)
        cmd = "doDataCastColumnBP";
    // A null cmd means the action was handled locally or ignored, so listeners are not notified.
    if (cmd != null)
        fireLUTEvent(new LUTEvent(cmd, e));
    }

  /*
  ** This method presents modal dialog that asks user
  ** to confirm if they want to accept the
  ** new value, ignore it (which turns back to old value),
  * or cancel which brings him back to the editing.
  *
  * @return the index of the chosen option, or 0 when
  *         no cell is being edited.
  */
  public int close() {
    // The returned value is the chosen option index: 0 yes, 1 no, 2 cancel, or
    // JOptionPane.CLOSED_OPTION if the prompt is dismissed. When no cell is being edited,
    // YES_OPTION (0) is returned with no prompt.
    if (fDataTable.isEditing()) {
      new MJOptionPane();
      /*
      ** Prompt dialog asks user if the user wants to save the value.
      */
      Object [] buttonOptionNames = new Object[3];
               buttonOptionNames[0] = LUTResourceBundle.getString("msg.yes");
               buttonOptionNames[1] = LUTResourceBundle.getString("msg.no");
               buttonOptionNames[2] = LUTResourceBundle.getString("msg.cancel");
               int dialogButton = MJOptionPane.showOptionDialog(this,
                    new StringBuffer().append(LUTResourceBundle.getString("msg.close1")).append("\n").append(LUTResourceBundle.getString("msg.close2")).toString(),
                            LUTResourceBundle.getString("title.lut"),
                            JOptionPane.YES_NO_CANCEL_OPTION,
                            JOptionPane.QUESTION_MESSAGE,
                            null,
                            buttonOptionNames,
                            buttonOptionNames[0]);
      /*
      ** Try to stop the editing the cell after clicking
      ** any button.
      **
      */
      fDataTable.getCellEditor().stopCellEditing();
      return dialogButton;
    }
    return JOptionPane.YES_OPTION;
  }

  /**
   * JComboBox sends one item event for the deselected item and one for the selected item. A single
   * model change therefore fires "doMdlListActionPerformed" twice.
   */
  public void itemStateChanged(ItemEvent e) {
    String cmd = null;
    Object src = e.getSource();
    if (src == fModelsPopup) {
      cmd = "doMdlListActionPerformed";
    }
    if (cmd != null)
      fireLUTEvent(new LUTEvent(cmd, e));
  }

  public void propertyChange(PropertyChangeEvent evt) {
    // Any "TableDataChanged" property from the data table enables Update. Nothing here disables it
    // again.
    if (evt.getPropertyName().equals("TableDataChanged")) {
        fMenuUpdate.setEnabled(true);
    }
  }
    public void valueChanged(TreeSelectionEvent treeselectionevent) {
        fireLUTEvent(new LUTEvent("doTreeValueChanged", treeselectionevent));
    }

  /**
   * To check if the default table for the preference dialog is used.
   */
  public boolean isDefaultBlksListPrefUsed() {
    return sDefaultBlksListUsed;
  }

  /**
   * To set the variable if default table for preference dialog should be used.
   */
  public void setUseDefaultBlksListPref(boolean onlyLoadDefault) {
    sDefaultBlksListUsed = onlyLoadDefault;
  }

    /**
     * Set the list of blocks that is used by the preference dialog.
     * @param blockList selected list of blocks to be saved for preference dialog.
     */
    public void setBlksListPrefData(Object[][] blockList) {
        setBlksListPrefData(blockList, false);
    }

    /**
     * Set a copy of the list of blocks that is used by the preference dialog.
     *
     * @param blockList selected list of blocks to be saved for preference dialog
     * @param defaultList true stores the list as the default list of blocks,
     * false as the current list.
     */
    public void setBlksListPrefData(Object[][] blockList, boolean defaultList) {
        // Both targets are static, so the stored list is seen by every LUT frame.
        if (defaultList) {
          this.sDefaultBlksList = this.createList(blockList);
        } else {
          this.sBlksList = this.createList(blockList);
        }
    }

    /**
   * Whenever the preference table is resetted, we want to reset the
   * preference data in LUT case. Copy the table's values into sBlksList.
   */
    public void setBlksListPrefData(LUTConfigureTable pref) {
        // A null table clears the current list. Otherwise the list is rebuilt cell by cell from
        // the table's current values.
        if (pref != null) {
            int nRow = pref.getRowCount();
            int nCol = pref.getColumnCount();
            this.sBlksList = new Object[nRow][nCol];
            for (int i= 0; i< nRow; i++)
                for (int j = 0; j < nCol; j++)
                    this.sBlksList[i][j] = pref.getValueAt(i, j);
        } else {
            this.sBlksList = null;
        }
    }

    /**
     * Makes a new array of the same shape, but the elements are the same objects. The width comes
     * from list[0]. An empty outer array throws ArrayIndexOutOfBoundsException. Shorter later rows
     * throw too, and longer ones are cut to that width.
     */
    private Object[][] createList(Object[][] list) {
        if (list != null) {
            Object[][] newList = new Object[list.length][list[0].length];
           for (int i = 0; i < list.length; i++)
            for (int j = 0; j < list[0].length; j++)
               newList[i][j] = list[i][j];
            return newList;
        }
        return null;
    }

  /**
   * Get the list of blocks that is filled up by the preference dialog.
   */
  public Object[][] getBlksListPrefData() {
    return this.sBlksList;
  }

  /**
   * Get the default list of blocks.
   * @return Object[][] default list of blocks.
   */
  public Object[][] getDefaultBlksListPrefData() {
    return this.sDefaultBlksList;
  }

  /**
    * Clears the tables when no block is selected.
    */
    public void selectBlock(Object selectedTreeNode) {
        // Only a null node has an effect. The dimension selector is reset only if it has content,
        // and the data table is always reset. Mesh plot and Reload are disabled afterward.
        if (selectedTreeNode == null) {
          if (this.fDimSelTable.getRowCount() > 0 || this.fDimSelTable.getColumnCount() > 0) {
                this.fDimSelTable.setLUTTableModel(new LUTDefaultTableModel());
          }
           this.fDataTable.setLUTTableModel(new LUTDefaultTableModel());
        this.fMenuMeshPlot.setEnabled(false);
        this.fMenuReload.setEnabled(false);
        }
    }

  public void setLUTDesignerDialogShown(boolean isShown) {
    this.sDesignerDialogShown = isShown;
  }
  public boolean isLUTDesignerDialogShown() {
    return this.sDesignerDialogShown;
  }
  public void setLUTBlockPrefDialogShown(boolean isShown) {
    this.sBlockPrefDialogShown = isShown;
  }
  private boolean isLUTBlockPrefDialogShown() {
    return this.sBlockPrefDialogShown;
  }

  /**
  * get the models combobox
  */
  public LUTComboBox getModelsPopup() {
    return fModelsPopup;
  }

  /**
  * get the tree list
  */
  public LUTTree getBlksListTree() {
    return fBlksListTree;
  }

  /**
  * get the 2D array table
  */
  public LUTTable getDataTable() {
    return fDataTable;
  }
  /**
  * get the row and col bp table
  */
  public LUTDimensionSelectorTable getDimSelTable() {
    return fDimSelTable;
  }
  /**
  * get the transposed checkbox
  */
  public MJCheckBox getTransposeChx() {
    return fTransposeChx;
  }
  /**
  * get the table' data type box
  */
  public MJComboBox getTableDTPopup() {
    return fTableDTPopup;
  }
  /**
  * get the row breakpoint data type box
  */
  public MJComboBox getRowBPDTPopup() {
    return fRowBPDTPopup;
  }
  /**
  * get the column breakpoint data type box
  */
  public MJComboBox getColBPDTPopup() {
    return fColBPDTPopup;
  }

   /**
  * get the update menu
  */
  public MJMenuItem getMenuUpdate() {
    return fMenuUpdate;
  }

     /**
  * get the reload menu
  */
  public MJMenuItem getMenuReload() {
    return fMenuReload;
  }

    public MJMenuItem getMenuPref() {
        return fMenuPref;
    }
    /**
  * get the linear  plot menu
  */
  public MJMenuItem getMenuLinearPlot() {
    return fMenuLinearPlot;
  }
 /**
  * get the mesh plot menu
  */
  public MJMenuItem getMenuMeshPlot() {
    return fMenuMeshPlot;
  }

  /*
    * get the main split pane
    */
    public MJSplitPane getMainSplitPane() {
      return this.fMainSplitPane;
    }
    /*
    * get the data table scroll pane
    */
    public MJScrollPane getDataTablePanel() {
      return this.fDataTablePanel;
    }
    /**
    * get the dimension selector panel
    */
    public DimSelPane getDimSelPanel() {
      return this.fDimSelPanel;
    }
    /**
    * get designer dialog handle
    */
    public LUTDesignerDialog getDesignerDialog() {
      return this.fDesigner;
    }
    /**
    * set designer dialog handle
    */
    public void setDesignerDialog(LUTDesignerDialog dialog) {
      this.fDesigner = dialog;
      setLUTDesignerDialogShown(dialog != null);
    }
    /**
    * set title of dialog
    */
    public void setTitle(String title) {
        // The given string is stored as the selected block name. A null title shows only the
        // "title.lut" resource, and anything else is appended to it.
        setSelectedBlockStr(title);
        if (getSelectedBlockStr() != null) {
            super.setTitle(new StringBuffer().append(LUTResourceBundle.getString("title.lut")).append(this.getSelectedBlockStr()).toString());
        } else {
            super.setTitle(LUTResourceBundle.getString("title.lut"));
        }
    }
    /**
    * get the selected saved away block string information
    */
    public String getSelectedBlockStr() {
      return sSelectedBlockName;
    }
    /**
    * set current selected block string information.
    */
    private void setSelectedBlockStr(String name) {
      this.sSelectedBlockName = name;
    }
    /**
     * Get current block handle that the user selected
     * @return selected block's handle
     */
    public double getCurrentBlockHandle() {
      return sBlockHandle;
    }
    /**
     * Set current block handle that the user selected
     */
    public void setCurrentBlockHandle(double blkHandle) {
      this.sBlockHandle = blkHandle;
    }

    /*
    ** Let GUI know if it's running in test mode.
    */
    public void setTestMode(boolean toTest) {
        sTestMode = toTest;
    }

    public boolean isTestMode() {
        return sTestMode;
    }

    public java.lang.String getName() {
        return "LUTEditorFrame";
    }

  public boolean isLoadingData() {
    return sLoadingData;
  }

  public void setLoadData(boolean status) {
           sLoadingData = status;
    }

    /* 
     * Writes the cell values returned from MATLAB into the data table,
     * offset according to the axis they belong to.
    */
    public void completed(int commandNumber, Object result) {
        // Writes the cell strings sent back from MATLAB into the data table. returnValues[0] must
        // hold one entry per row and returnValues[1] must hold the axis name. A result that is not
        // an Object[] is ignored. An unknown axis leaves both offsets at 0.
        if (result instanceof Object[]) {
          Object[] returnValues = (Object[])result;
          Object[] cellData = (Object[])returnValues[0];
          String axis = (String)returnValues[1];
          int rowOffset = 0;
          int colOffset = 0;
          // The offsets shift each value past the header cells for its axis. With "table",
          // cellData[0][0] lands at row 1, column 2. With "column" it lands at row 0, column 2.
          // With "row" it lands at row 1, column 1.
          if (axis.compareTo("row") == 0) {
                    rowOffset = 1;
                    colOffset = 1;
          } else if (axis.compareTo("column") == 0) {
                    rowOffset = 0;
                    colOffset = 2;
          } else if (axis.compareTo("table") == 0) {
                    rowOffset = 1;
                    colOffset = 2;
          }
          for (int i = 0; i < cellData.length; i++) {
          if (cellData[i] instanceof Object[]) {
              // Only Object[] entries are written. Each must actually be a String[], or the cast
              // throws ClassCastException. Other entries are skipped, but they still use up their
              // row index i.
              String[] values = ((String[])cellData[i]);
              for (int j = 0; j < values.length; j++) {
                fDataTable.setValueAtFromMATLAB(values[j], i+rowOffset, j+colOffset);
              }
            }
          }
          // Stopping the editor after the writes keeps an open cell editor from leaving a stale
          // value over the newly set data. The stop is queued on the event dispatch thread.
          stopTableCellEditing();
        }
        return;
    }
    
    /**
     * To make sure data table changes is synchronized with model by stopping the cell editing.
     */
    public void stopTableCellEditing() {
      SwingUtilities.invokeLater(
        new Runnable() {
          public void run() {
              if (fDataTable.getCellEditor() != null)
                fDataTable.getCellEditor().stopCellEditing();
          }
        }
      );
    } 
    
    /**
     * The visibility change runs at once on the event dispatch thread. From any other thread it is
     * queued, so it has not happened yet when this returns.
     */
    public void setVisible(final boolean val) {
    Runnable r = new Runnable() {
        public void run() {
        LUT.super.setVisible(val);
        }
    };
    if (SwingUtilities.isEventDispatchThread()) {
        r.run();
    } else {
        SwingUtilities.invokeLater(r);
     }
    }

    /**
     * handles all for LUT events
     */
    public class LUTEvent{
        public String type;
        public Object event;

        public LUTEvent(String evtType, Object eventObj) {
            this.type = evtType;
            this.event = eventObj;
        }
    }

  /**
  * Event listener implementation
  */
    public interface LUTListener{
      void lut (LUTEvent e);
    }

    /**
     * Transient, so registered listeners are not carried through serialization.
     */
    private transient Vector fLUTListeners;

    /**
     * Removes the specified LUT listener.
     */
    public synchronized void removeLUTListener(LUTListener l) {
        // The list is copied only when the listener is actually present. Removing an unknown or
        // null-list listener does nothing.
        if (fLUTListeners != null && fLUTListeners.contains(l)) {
        Vector v = (Vector) fLUTListeners.clone();
        v.removeElement(l);
        fLUTListeners = v;
        }
    }

    /**
     * Adds the specified LUT listener.
     */
    public synchronized void addLUTListener(LUTListener l) {
        // Copy-on-write: a new Vector replaces the old one instead of being modified, so
        // fireLUTEvent never sees a list mid-change. Adding a listener that is already registered
        // does nothing.
        Vector v = fLUTListeners == null ? new Vector(2) : (Vector) fLUTListeners.clone();
        if (!v.contains(l)) {
            v.addElement(l);
            fLUTListeners = v;
        }
    }

    /**
     * Notifies all registered listeners of the event.
     */
    protected void fireLUTEvent(LUTEvent e) {
        if (fLUTListeners != null) {
          // Iterating over a copy lets a listener add or remove listeners during dispatch without
          // affecting this round.
          Vector listeners = (Vector) fLUTListeners.clone();
          int count = listeners.size();
          for (int i = 0; i < count; i++)
            ((LUTListener) listeners.elementAt(i)).lut(e);
        }
    }

    /**
     * The icon is loaded from the resource on every call.
     */
    public Image getIconImage() {
        return Toolkit.getDefaultToolkit().getImage(getClass().getResource("/com/mathworks/mwswing/resources/simulinkicon.gif"));
    }
    
    /**
     * The enabled states are applied later on the event dispatch thread. The plot items follow
     * val. Reload follows whether the data table has rows when the runnable runs, not when it is
     * queued.
     */
    public void updateToolbarStates(final boolean val) {
      SwingUtilities.invokeLater( new Runnable() {
        public void run() {
          fMenuLinearPlot.setEnabled(val);
          fLinearPlotButton.setEnabled(val);
          fMenuMeshPlot.setEnabled(val);
          fMeshPlotButton.setEnabled(val);
          fMenuReload.setEnabled((fDataTable.getRowCount() > 0));
      fReloadButton.setEnabled((fDataTable.getRowCount() > 0));
        }
      });
    }
    
    class LUTCheckBox extends MJCheckBox {
        public LUTCheckBox(String text) {
            super(text);
        }
        /**
         * The selection is deferred, so isSelected right after this call still returns the old
         * state.
         */
        public void setSelected(final boolean selected) {
            SwingUtilities.invokeLater(
            new Runnable() {
                public void run() {
                    LUTCheckBox.super.setSelected(selected);
                }
            }
            );
        }
    }


}
