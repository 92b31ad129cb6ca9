/*
 * A singleton desktop for the instrument-control browser that holds the treeview, detailview and
 * help panels as clients. openDesktop builds the instance if needed, registers it with the window
 * registry and creates the main frame through the createMainFrame, createMenuBar and createToolBar
 * factory methods. The inner menu bar builds the File, View, Tools, Desktop, Window and Help
 * menus. File and Tools merge in items from the treeview panel only after initialize has set
 * isClientsReady on a later event-queue pass and refreshed the bar. close tears the panels down
 * and clears the singleton, so the next openDesktop builds a fresh instance.
 */
package com.mathworks.toolbox.instrument.browser;

import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.GlobalCursor;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.desk.DTClient;
import com.mathworks.mwswing.desk.DTFrame;
import com.mathworks.mwswing.desk.DTGroup;
import com.mathworks.mwswing.desk.DTLayoutLibrary;
import com.mathworks.mwswing.desk.DTMenu;
import com.mathworks.mwswing.desk.DTMenuBar;
import com.mathworks.mwswing.desk.DTMenuMergeTag;
import com.mathworks.mwswing.desk.DTMultipleClientFrame;
import com.mathworks.mwswing.desk.DTToolBar;
import com.mathworks.mwswing.desk.DTWindowRegistry;
import com.mathworks.mwswing.desk.Desktop;
import com.mathworks.toolbox.instrument.guiutil.ToolboxDemoRunnable;
import com.mathworks.toolbox.instrument.guiutil.ToolboxHelpRunnable;
import com.mathworks.toolbox.testmeas.guiutil.AboutWindow;
import com.mathworks.toolbox.testmeas.util.Print;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/** 
 * <p>
 * Maintains the main desktop class for the instrument-control browser.
 */

public class ICTBrowserDesktop extends Desktop
{
	/** Identifier used for storing action information with Swing components. */
   public static final String ACTION = "ACTION";

   /** Action for showing hardware tree nodes. */
   private static final int SHOW_HARDWARE = 2;

   /** Action for showing instrument object nodes. */
   private static final int SHOW_INSTRUMENT_OBJECT = 3;

   /** Action for showing instrument driver nodes. */
   private static final int SHOW_INSTRUMENT_DRIVER = 4;
   
   /** Indicate whether hardware tree nodes are shown. */
   private boolean showHardware = true;
   
   /** Indicate whether instrument object nodes are shown. */
   private boolean showInstrumentObjects = true;
   
   /** Indicate whether instrument driver nodes are shown. */
   private boolean showInstrumentDrivers = true;       
   
   /** Resource file for the desktop */
   public static ResourceBundle sBrowserResources = ResourceBundle.getBundle("com.mathworks.toolbox.instrument.browser.resources.RES_DESKTOP");
   
   /*Instance of the desktop*/
   private static ICTBrowserDesktop sInstance;
	//make sure we use the singleton

    private ICTBrowserDesktop() 
	 {
		 // The title comes from the resource bundle. The constructor is private, so instances come
		 // only from openDesktop or getInstance.
		 super(sBrowserResources.getString("Desktop.Title"), false);	
	 }

	 // Actions
	private Action fDesktopHelpAction = new DesktopHelpAction();
	private Action fDemosAction = new DemosAction();
	private Action fICTHelpAction = new ICTHelpAction();
	private Action fAboutAction = new AboutAction();
	public Action fPrintAction = new PrintAction();
	private Action fPrintDetailViewAction = new PrintDetailViewAction();
	private Action fCollapsAllAction = new CollapseAllAction();
	private Action fExpandAllAction = new ExpandAllAction();
	public Action fScanHWAction = new ScanAllHardware();
    
	/**
	 * This is set only by createMainFrame, so updateMenubar and initialize need the main frame to
	 * exist first.
	 */
	private ICTDTMultipleClientFrame dtframe = null;

   private JMenu fileMenu = null;
   private JMenu viewMenu = null;
   /**
    * This holds the node items last fetched from the treeview panel, and it stays null until the
    * clients are ready.
    */
   private JMenu extraToolsMenu = null; //additional menuitems for tools menu (from clients)
   private JMenu dynamicFileMenu = null; //additional menuitems for file menu (from clients)
   
   /** 
    * Indicates whether toolbox clients have been created and added.
    */
   public boolean isClientsReady = false;
   
    /**
	 * <p>Display the main desktop
	 */
	 public static synchronized void openDesktop() {

		// A new frame is opened when there is no instance, or when an instance exists but its main
		// frame is gone; in that second case the instance is reused rather than rebuilt.
		if (sInstance == null || !sInstance.hasMainFrame()) {
			boolean wasNull = sInstance == null;
			if (wasNull) {
				sInstance = new ICTBrowserDesktop();
			}
            
            // The activator added here is removed again in close, so every open is paired with one
            // removal.
            DTWindowRegistry.getInstance().addActivator(sInstance);
            getInstance().initMainFrame(false, true);
          }	
		}
	 
	/**
	* <p>Override to release resources associated with <code>this</code> and then invoke super's close method
	*/
	public void close(boolean force) {
       // Before closing, the detail panel's title is reset, the panel is shown and the treeview is
       // selected, so the frame closes in that state.
       ICTDetailviewPanel.getInstance().updateTitle("Instrument Control Toolbox");
       this.showClient(ICTDetailviewPanel.getInstance(),null, false);
		this.setClientSelected(ICTTreeviewPanel.getInstance(), true);

		super.close(force);
		DTWindowRegistry.getInstance().removeActivator(this);
    
		// A failure in the treeview cleanup only prints the save-error message, so the detail and
		// help panels are still cleaned up after it.
		try {
			ICTTreeviewPanel.cleanup();	
		} catch(Exception e){System.out.println(sBrowserResources.getString("Desktop.SaveError"));}
		ICTDetailviewPanel.cleanup();
		HelpPanel.cleanup();
        // This locks the class, the same lock the static synchronized methods use, so clearing the
        // instance cannot interleave with openDesktop or getInstance.
        synchronized(ICTBrowserDesktop.class) {
            sInstance = null;
        }
        // After this the instance is not reused, because sInstance is already null and the next
        // request builds a new desktop.
        fPrintDetailViewAction = null;
        fICTHelpAction = null;
        fAboutAction = null;
        fPrintAction = null;
        fCollapsAllAction = null;
        fExpandAllAction = null;
        fScanHWAction = null;
	}

 protected DTToolBar createToolBar(DTFrame frame) {
     final DTToolBar bar = new ICTDesktopToolbar(this, frame);
     bar.setName("ICTTreeViewTB"); //$NON-NLS-1$
     return bar;
   }

 protected DTMenuBar createMenuBar(final DTFrame frame, final DTClient client, final DTGroup group) {
     return new ICTBrowserMenuBar(this, frame, client, group);
   }

 protected DTMultipleClientFrame createMainFrame() {
     // The frame is kept in a field so that later menu refreshes can reach it.
     dtframe = new ICTDTMultipleClientFrame(this, fDTName, null, null, true);
     return dtframe;
   }

   public void updateMenubar() {
   dtframe.refreshMenubar();
   }

   @Override
   protected boolean restoreLayout(final InputStream inputStream) throws IOException {
        // The saved layout may show the detail view. It is hidden again when the selected tree
        // node is a two-panel node.
        final boolean result = super.restoreLayout(inputStream);
        if (ICTTreeviewPanel.getInstance().isTwoPanelNodeSelected()) {
            // hide the detail view when a two-panel node is selected 
            getInstance().hideClient(ICTDetailviewPanel.getInstance());
        }
        return result;
    }

    public void initialize() {

        // The detail view starts hidden. update in ICTBrowserTreeDetail shows it once a node
        // supplies a panel.
        this.hideClient(ICTDetailviewPanel.getInstance());

        // The flag is set and the menus are refreshed on a later event-queue pass. The rebuilt
        // bar's createFileMenu and createToolsMenu then see isClientsReady as true and merge in
        // the client items.
        EventQueue.invokeLater(new Runnable() {
            public void run() {
            isClientsReady = true;
            dtframe.refreshMenubar();
            }
        });
       
    }

   /**
    * The bar listens to its own File and View menus and acts as the action listener for the three
    * View check boxes.
    */
   private class ICTBrowserMenuBar extends DTMenuBar implements MenuListener, ActionListener {
       private JMenu fOwnViewMenu;
       public ICTBrowserMenuBar(final Desktop desktop, final DTFrame frame, final DTClient client, final DTGroup group) {
         super(desktop, frame, client, group);
     }

      public void menuSelected(MenuEvent ev) {       
        
      // The menu is matched by its displayed title, ignoring case. File items are refreshed by the
      // treeview panel just before the menu opens.
      if(((JMenu) ev.getSource()).getText().equalsIgnoreCase("File"))
             ICTTreeviewPanel.getInstance().updateMenuItems((JMenu)ev.getSource());
      if(((JMenu) ev.getSource()).getText().equalsIgnoreCase("View"))
             updateViewMenuItems();
      }
      
       /**
     * Update the check box items of the View menu to reflect the
     * currently shown node kinds.
     */
    private void updateViewMenuItems() {

     // Index 2 is the instrument submenu, because Collapse All and Expand All take indexes 0 and
     // 1. Inside it, the check boxes are in the order Hardware, Objects, Drivers, as added in
     // createViewMenu.
     JMenu viewMenu = (JMenu) fOwnViewMenu.getMenuComponent(2);
     JCheckBoxMenuItem mi = (JCheckBoxMenuItem) viewMenu.getMenuComponent(0);
     mi.setSelected(showHardware);
	 mi = (JCheckBoxMenuItem) viewMenu.getMenuComponent(1);
	 mi.setSelected(showInstrumentObjects);
	 mi = (JCheckBoxMenuItem) viewMenu.getMenuComponent(2);
	 mi.setSelected(showInstrumentDrivers);
    }

      public void menuCanceled(MenuEvent ev) {}

      public void menuDeselected(MenuEvent ev) {}

    /**
     * Handle menu actions.
     *
     * @param event menu selection event
     */
    public void actionPerformed(final ActionEvent event) {
		 // The treeview panel gets every event before the local flags are updated.
		 ICTTreeviewPanel.getInstance().processEvent(event);

        // Only the three View check boxes register this listener, and each one carries an Integer
        // ACTION code, so the unboxing always finds a value.
        switch ((Integer) ((JComponent) event.getSource()).getClientProperty(ACTION)) {
            case SHOW_HARDWARE:
				    showHardware = ((JCheckBoxMenuItem) event.getSource()).isSelected();
  				 break;
            case SHOW_INSTRUMENT_OBJECT:
		         showInstrumentObjects = ((JCheckBoxMenuItem) event.getSource()).isSelected();
                break;
            case SHOW_INSTRUMENT_DRIVER:
	            showInstrumentDrivers = ((JCheckBoxMenuItem) event.getSource()).isSelected();
               break;
			default:		    
		}
    }

     /**
      * The menus are added in this order: File, View, Tools, then Desktop if there is a main
      * frame, then Window and Help.
      */
     protected void populate() {

    // Add File menu
          fileMenu = createFileMenu();
          // Listening here lets menuSelected refresh the File items each time the menu opens.
          fileMenu.addMenuListener(this);
          add(fileMenu);

    // Add View menu
          viewMenu = createViewMenu();
          // The View menu is kept so updateViewMenuItems can reach its check boxes by index.
          fOwnViewMenu = viewMenu;
          viewMenu.addMenuListener(this);
          add(viewMenu);

     // add Tools menu
          add(createToolsMenu());
	 
           // The desktop menu is added only for the main frame, or once the desktop has a main
           // frame.
           if (fFrame.isMainFrame() || fDesktop.hasMainFrame()) {
            add(fFrame.getDesktopMenu());
          }
          add(fFrame.getWindowMenu());
          add(new HelpMenu());
       
     }

     protected JMenu createFileMenu()
	 {
         // The File merge tag marks this menu as the desktop's File menu.
         MJMenu fileMenu = new DTMenu(Desktop.getString(null, "menu.File"));
         DTMenuMergeTag.FILE.setTag(fileMenu);

       // Before the clients are ready, the menu holds only the two print items, a separator and
       // Exit.
       if(isClientsReady)
       {
            dynamicFileMenu = ICTTreeviewPanel.getInstance().getDynamicFileMenu();
            appendNodeMenuItems(fileMenu, dynamicFileMenu);
        }

         fileMenu.add(fPrintAction);
          fileMenu.add(fPrintDetailViewAction);

         fileMenu.addSeparator();
         // fExitAction is inherited from Desktop.
         fileMenu.add(fExitAction);

      return fileMenu; 
    }
       
    // insert the node menu's items at the top of menu
    private void appendNodeMenuItems(final JMenu menu, final JMenu nodeMenu) {
        // A client without node items leaves the menu unchanged.
        if (nodeMenu == null) {
            return;
        }

        // Items are read from last to first, and each is inserted at index 0, so the original
        // order is kept above the existing items. For example, [A, B, separator] inserts the
        // separator, then B, then A, giving A, B, separator, Print and so on.
        for (int i = nodeMenu.getItemCount() - 1; i >= 0; i--) {
            final JMenuItem item = nodeMenu.getItem(i);
            if (item != null) {
                menu.insert(item, 0);
            } else {
                // getItem returns null for entries that are not menu items, such as separators, so
                // a separator is inserted in their place.
                menu.insertSeparator(0);
            }
        }
    }

     private JMenu createViewMenu() {
          MJMenu menu = new DTMenu("View");
          menu.add(fCollapsAllAction);
          menu.add(fExpandAllAction);
          
          JMenu instrumentMenu = new JMenu("Instrument Control Toolbox");
          menu.add(instrumentMenu);

      // All three boxes start checked, which matches the initial true value of the three show
      // flags.
      JCheckBoxMenuItem item = new JCheckBoxMenuItem("Hardware", true);
      item.putClientProperty(ACTION, new Integer(SHOW_HARDWARE));
      item.addActionListener(this);

      JCheckBoxMenuItem item2 = new JCheckBoxMenuItem("Instrument Objects", true);
      item2.putClientProperty(ACTION, new Integer(SHOW_INSTRUMENT_OBJECT));
      item2.addActionListener(this);

      JCheckBoxMenuItem item3 = new JCheckBoxMenuItem("Instrument Drivers", true);
      item3.putClientProperty(ACTION, new Integer(SHOW_INSTRUMENT_DRIVER));
      item3.addActionListener(this);

      instrumentMenu.add(item);
      instrumentMenu.add(item2);
		instrumentMenu.add(item3);	
      return menu;
      }

    private JMenu createToolsMenu() {
           MJMenu menu = new DTMenu("Tools");
           // Scan All Hardware always comes first. Client tools, once ready, are inserted above it
           // by appendNodeMenuItems.
           menu.add(fScanHWAction);

        if(isClientsReady) //components to be created by clients
        {
            extraToolsMenu = ICTTreeviewPanel.getInstance().getToolsMenu();
            appendNodeMenuItems(menu, extraToolsMenu);
        }

         return menu; 
       }
       
    private class HelpMenu extends DTMenu {
        HelpMenu() {
                super(sBrowserResources.getString("Desktop.Menu.Help"));
           // The Help merge tag marks this as the desktop's Help menu.
           DTMenuMergeTag.HELP.setTag(this);           
      }
       /**
        * The menu is filled when DTMenu calls populate: toolbox help, a separator, then About.
        */
       protected void populate() {
          add(fICTHelpAction);                      
          addSeparator(); 
          add(fAboutAction);
        }
      }
    }

	private class DemosAction extends MJAbstractAction {
		  public DemosAction() {
			  super(sBrowserResources.getString("Desktop.Menu.Help.Demos"));
			setComponentName("Demos");
		  }
		 public void actionPerformed(ActionEvent e) {
            // The demo runnable is passed to Matlab.whenMatlabReady instead of being run directly.
            Matlab.whenMatlabReady(new ToolboxDemoRunnable());
		  }
	}

	private class DesktopHelpAction extends MJAbstractAction {
		  public DesktopHelpAction() {
			  super(sBrowserResources.getString("Desktop.Menu.Help.DesktopHelp"));
			setComponentName("DesktopHelp");
		  }
		 public void actionPerformed(ActionEvent e) {
			System.out.println("help");
		  }
	}

	private class ICTHelpAction extends MJAbstractAction {
		  public ICTHelpAction() {
			  super(sBrowserResources.getString("Desktop.Menu.Help.ToolboxHelp"));
			setComponentName("ToolboxHelp");
		  }
		 public void actionPerformed(ActionEvent e) {
           // The toolbox help runnable is passed to Matlab.whenMatlabReady in the same way.
           Matlab.whenMatlabReady(new ToolboxHelpRunnable());
		  }
	}

	private class AboutAction extends MJAbstractAction {
		  public AboutAction() {
			  super(sBrowserResources.getString("Desktop.Menu.Help.About"));
			setComponentName("About");
		  }
		 public void actionPerformed(ActionEvent e) {
			 // The About window is parented to the current main frame.
			 new AboutWindow(1, ICTBrowserDesktop.getInstance().getMainFrame());
		  }
	}

   private class PrintAction extends MJAbstractAction {
          public PrintAction() {
              super(sBrowserResources.getString("Desktop.Menu.File.Print"));
              setComponentName("DesktopHelp");
          }
      public void actionPerformed(final ActionEvent e) {
			// This prints the whole main frame.
			new Print(ICTBrowserDesktop.getInstance().getMainFrame()).print();
        }
    }
                  
   private class PrintDetailViewAction extends MJAbstractAction {
      public PrintDetailViewAction() {
          super(sBrowserResources.getString("Desktop.Menu.File.PrintDetailView"));
           setComponentName("DesktopHelp");
     }
      public void actionPerformed(final ActionEvent e) {
	    Print print = new Print(ICTBrowserDesktop.getInstance().getMainFrame()); 
		// This action narrows the print to the detail view panel, whereas PrintAction prints the
		// whole frame.
		print.setComponentToPrint(ICTDetailviewPanel.getInstance());
        print.print();
	    }
    }

	private class CollapseAllAction extends MJAbstractAction {
		  public CollapseAllAction() {
			  super(sBrowserResources.getString("Desktop.Menu.View.CollapseAll"));
			  setComponentName("View");
		  }
		 public void actionPerformed(ActionEvent e) {
			// Collapsing is delegated to the treeview panel singleton.
			ICTTreeviewPanel.getInstance().collapseTree();
		  }
	}

	private class ExpandAllAction extends MJAbstractAction {
		  public ExpandAllAction() {
			  super(sBrowserResources.getString("Desktop.Menu.View.ExpandAll"));
			setComponentName("View");
		  }
		 public void actionPerformed(ActionEvent e) {
			ICTTreeviewPanel.getInstance().expandTree();
		  }
	}
                  
	private class ScanAllHardware extends MJAbstractAction {
		  public ScanAllHardware() {
			  super(sBrowserResources.getString("Desktop.Menu.Tools.ScanAllHardware"));
			  setComponentName("Tools");
		  }
		 public void actionPerformed(ActionEvent e) {
			// The scan is a refresh of the treeview panel.
			ICTTreeviewPanel.getInstance().refresh();	
		  }
	}

       /**
        * This creates the instance lazily but builds no frame. Only openDesktop calls
        * initMainFrame.
        */
       public static synchronized ICTBrowserDesktop getInstance() {
         if (sInstance == null) {
           sInstance = new ICTBrowserDesktop();
         }
         return sInstance;
       }

       /**
        * Unlike getInstance, this never creates the desktop.
        */
       public static synchronized boolean hasInstance() {
         return sInstance != null;
       }

       /**
        * true shows the wait cursor over the main frame and false clears it.
        */
       public synchronized void enableGlassPane(final boolean bOpenDesktop) {
         if (bOpenDesktop) {
           GlobalCursor.setWait(this.getMainFrame());
         } else {
           GlobalCursor.clear(this.getMainFrame());
         }
       }

       protected DTLayoutLibrary getLayoutLibrary() {
         // The field is checked before the super call so that the initial factory layout is added
         // only when no library existed before this call. Later calls find it in place and add
         // nothing.
         boolean isLayoutLibraryNull = fLayoutLibrary == null ? true : false;
         DTLayoutLibrary layoutLibrary = super.getLayoutLibrary();
        
         if (isLayoutLibraryNull) { 
           layoutLibrary.addFactoryLayout(
             sBrowserResources.getString("Desktop.InitialLayout"),
             ICTBrowserDesktop.class.getResource("resources/InitialLayout.xml")
           );
         }
         return layoutLibrary;
       }

      public void setDefaultDesktop() {
          URL initialLayout = ICTBrowserDesktop.class.getResource("resources/InitialLayout.xml");
            try {
              // When the layout resource is missing, the three panels are added as plain clients.
              // Otherwise the layout XML is restored, which also hides the detail view if a
              // two-panel node is selected.
              if (initialLayout == null) {
                  this.addClient(ICTDetailviewPanel.getInstance(), sBrowserResources.getString("InstrumentDetailviewPanel.title")); 
                  this.addClient(ICTTreeviewPanel.getInstance(), sBrowserResources.getString("InstrumentTreeviewPanel.title"));
                  this.addClient(HelpPanel.getInstance(), sBrowserResources.getString("HelpPanel.title"));
              } else {
                  InputStream inputStream = initialLayout.openStream();
				this.restoreLayout(inputStream);
                    inputStream.close();
                }
            } catch (IOException exception) {
                // An I/O failure while reading the layout only prints a message, so the desktop
                // continues without a restored layout.
                System.out.println(sBrowserResources.getString("Desktop.InitialLayoutError"));
            }
        }
     } //end Desktop class
