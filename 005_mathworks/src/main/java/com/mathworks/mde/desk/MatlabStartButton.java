package com.mathworks.mde.desk;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlwidgets.shortcuts.Category;
import com.mathworks.mlwidgets.shortcuts.Shortcut;
import com.mathworks.mlwidgets.shortcuts.ShortcutEditor;
import com.mathworks.mlwidgets.shortcuts.ShortcutUtils;
import com.mathworks.mlwidgets.shortcuts.ShortcutsOrganizer;
import com.mathworks.mlwidgets.util.productinfo.InfoListener;
import com.mathworks.mlwidgets.util.productinfo.Product;
import com.mathworks.mlwidgets.util.productinfo.ProductInfoUtils;
import com.mathworks.mlwidgets.util.productinfo.ProductItem;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJToggleButton;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.StringUtils;
import com.mathworks.widgets.PanelMenuItemUI;
import com.mathworks.widgets.PanelMenuUI;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;


/**
 * Toggle button that opens the Start menu above itself. The menu is built on the first press from
 * product info and shortcuts, then rebuilt on refresh. Each item runs its MATLAB callback string.
 */
public class MatlabStartButton extends MJToggleButton implements InfoListener
{

    // resource bundle for resource strings
    private static final ResourceBundle sRes = ResourceBundle.getBundle("com.mathworks.mde.desk.resources.RES_Desktop");
    
    // key name in fIconHashtable for the unknown icon
    private static final String UNKNOWN = "UNKNOWN";
    
    // paths to images that are static to all instances of MatlabStartButton
    private static final String sMLImagePath = "$toolbox/matlab/icons/matlabicon.gif";
    private static final String sSLImagePath = "$toolbox/simulink/simulink/simulinkicon.gif";
    private static final String sUnknownImagePath = "$toolbox/matlab/icons/unknownicon.gif";
    private static final String sGuiIconPath = "$toolbox/matlab/icons/figureicon.gif";
    private static final String sHelpImagePath = "$toolbox/matlab/icons/book_mat.gif";
    private static final String sDemoImagePath = "$toolbox/matlab/icons/demoicon.gif";
    private static final String sWebImagePath = "$toolbox/matlab/icons/webicon.gif";
    /**
     * Paths starting with $toolbox are resolved against the MATLAB root by loadIcon.
     */
    private static final String sProtoImagePath = "$toolbox/matlab/helptools/internal.gif";
    
    // it starts at 0 and increments once per menu item addition
    private static int sHashCounter = 0;
    /**
     * Static, yet reloaded by each constructor and each createMenu.
     */
    private static ImageIcon sUnknownIcon;
    
    // added icons for desktop tools
    private static final String sEditorImagePath = "/com/mathworks/mwswing/resources/editor16.gif";
    /**
     * Classpath resources, loaded with getResource rather than loadIcon.
     */
    private static final String sPrefImagePath = "/com/mathworks/mde/desk/resources/preferences.gif";
    private static final String sToolsImagePath = "/com/mathworks/mde/desk/resources/tools.gif";
    private static final String sFindImagePath = "/com/mathworks/mwswing/resources/find_files.gif";
    
    // Keep a static reference to the Matlab Start Button so we can notify
    // it when product information is updated.
    private static MatlabStartButton sButton;
    
    // The submenus are built lazily, the first time a submenu is displayed.
    // When sSubMenusInitialized==false, all of the submenus need to be built.
    // After that it stays true until the menu is recreated.
    private static boolean sSubMenusInitialized = false;
    
    // get root directory for Matlab
    private String fMatlabRoot = Matlab.matlabRoot();
    /**
     * The field initializer leaves this null, so the constructor always creates it.
     */
    private Matlab fMatlab = null;
    
    // the menu created onscreen
    private MJPopupMenu fMenu;
    
    private Font theFont;
    
    // This Hashtable holds all of the StartMenuItems (their labels and callbacks)

    private Hashtable fMenuItems;
    
    // This Hashtable will hold the menus that "wrap" each particular category
    // Hashtable key's will be categories as String's (i.e. toolbox), and items will be
    // MyWrappingMenu objects.

    private Hashtable fWrappingMenus;
    
    // These member variables help us keep track of whether the mouse is being pressed
    // or released, in order to determine the order of mouse/keyboard events that occur
    private boolean fPressed = false;
    
    
    private DeactivateHandler fDeactivateHandler;
    
    private boolean fMouseInBounds;
    
	/**
	* Constructs the start button; it stays disabled until MATLAB is ready.
	*/
    public MatlabStartButton()
    {
       super(sRes.getString("start.ButtonTitle"));
       // Static and overwritten by each new button. refresh, setStartButtonState and the inner
       // listeners act on it, so it must be set before setStartButtonState below.
       sButton = this;
       
       if(fMatlab == null)
            fMatlab = new Matlab();
       
       //create unknownIcon
       sUnknownIcon = loadIcon (sUnknownImagePath);
       // fIconHashtable and the category menus are field initializers declared further down. They
       // still run before this constructor body, so they are usable here.
       fIconHashtable.put (UNKNOWN, sUnknownIcon);
   
        // initialize Hashtable objects
        fMenuItems = new Hashtable(501);
      
        // set the icon
        setIcon(new ImageIcon(this.getClass().getResource("/com/mathworks/mde/desk/resources/matlab_small.gif")));
        
        // Stays disabled until the ready check below completes.
        setStartButtonState(false);
        
        // add toggle listener
        addItemListener(new MyItemListener());
        
        // An empty eval completes once MATLAB handles requests; its observer then enables the
        // button.
        fMatlab.eval("", new IsReadyCompletionObserver());
        
        // Set the font       
        theFont = getFont();
        String theLanguage=Locale.getDefault().getLanguage();
         
        // Japanese keeps the default weight; other locales get a bold copy at the same size.
        if(!theLanguage.equals("ja")) {
            theFont = new Font(theFont.getName(), Font.BOLD,theFont.getSize());
        }
        setFont(theFont);
        // end set the font
               
        setHorizontalTextPosition(SwingConstants.RIGHT);
        setMargin(new Insets(0, 0, 0, 0));
        
        setName("Matlab Start Button");
        getAccessibleContext().setAccessibleName("Matlab Start Button");
        
        // Field initializers, including fDropTargetListener = null below, run before the
        // constructor body, so this assignment is kept.
        fDropTargetListener = new DragListener();
        // Add a drop target so text can be dropped onto the button
        new DropTarget(MatlabStartButton.this, fDropTargetListener);
    }
    
	/**
	 * Product updates only rebuild the menu after the first press; before that, the press itself
	 * builds it.
	 */
	public void infoChanged(Product[] inProducts)
	{
	    // if the menu is visible, clear the current menu selection
	    if(fMenu != null && fMenu.isVisible())
	        MenuSelectionManager.defaultManager().clearSelectedPath();
        
        fProds = inProducts;
        if(fInitiallyPressed && fProds.length > 0)
        {

                // Order matters: createMenu empties and recreates the menus, then product items
                // fill them. The wait cursor set on the first press is cleared.
                createMenu();
                continueInitializingMenus();
                sSubMenusInitialized = true;
                setStartButtonState(true);
                sButton.setCursor(Cursor.getDefaultCursor());
                // if the user previously tried to press the menu button, we show it
                // now.  Otherwise, we just leave it off
                if (fPressPending) {
                    // True only when the first press found no products and was waiting for them.
                    showMenu();
                }
        }
	}//infoChanged()
    
    private void createMenu()
    {
        // If the menu is showing, clear the current menu selection
        if(fMenu != null && fMenu.isShowing())
        	MenuSelectionManager.defaultManager().clearSelectedPath();
    	
        // Reset so the first empty submenu opened afterwards runs continueInitializingMenus.
        sSubMenusInitialized = false;
        
        fMenu = new MJPopupMenu();
        
        // Clear the hashtables
        if(fWrappingMenus != null)
        {
	        // The category menus are fields reused across rebuilds, so their old items must be
	        // removed or they would pile up with each refresh.
	        Enumeration keys = fWrappingMenus.keys();
	        while(keys.hasMoreElements())
	        	((MyWrappingMenu)fWrappingMenus.get(keys.nextElement())).removeAll();
            fWrappingMenus.clear();
        }        
        if(fMenuItems != null)
            fMenuItems.clear();
        
        // createMenu runs on every refresh; the flag keeps the key and mouse listeners from being
        // added more than once.
        if(!fListenersEnabled)
        {
            addKeyListener(new MyKeyListener());
            addMouseListener(new MyMouseListener());
            fListenersEnabled = true;
        }
        // name the menu
        fMenu.setName("StartMainMenu");
        
        // Forces a heavyweight popup, which draws above heavyweight components sharing the window.
        fMenu.setLightWeightPopupEnabled(false);
        // add the popup menu listener
        fMenu.addPopupMenuListener(new MyPopupListener());
        
        // tools submenu
        MyWrappingMenu moreTools = new MyWrappingMenu(sRes.getString("start.DesktopTools"));
        moreTools.setName("start_DesktopMenu");
        moreTools.getAccessibleContext().setAccessibleName(sRes.getString("start.DesktopTools"));
        
        // set up the wrapping menus, in order of insertion into the main menu
        // 1) Matlab
        // 2) Toolboxes
        // 3) Simulink, blocksets
        // 4) Internal tools
        fMatlabMenu.setName("start_MatlabMenu");
        fMatlabMenu.getAccessibleContext().setAccessibleName(sRes.getString("start.Matlab"));
        fMatlabMenu.setIcon(loadIcon (sMLImagePath));
        
        fToolboxMenu.setName("start_toolboxMenu");
        fToolboxMenu.getAccessibleContext().setAccessibleName(sRes.getString("start.Toolboxes"));
        fToolboxMenu.setIcon(loadIcon (sMLImagePath));
        
        fSimulinkMenu.setName("start_simulinkMenu");
        fSimulinkMenu.getAccessibleContext().setAccessibleName(sRes.getString("start.Simulink"));
        fSimulinkMenu.setIcon(loadIcon (sSLImagePath));
        
        fBlocksetMenu.setName("start_blocksetMenu");
        fBlocksetMenu.getAccessibleContext().setAccessibleName(sRes.getString("start.Blocksets"));
        fBlocksetMenu.setIcon(loadIcon (sSLImagePath));
        
        fProtoMenu.setName("start_protoMenu");
        fProtoMenu.setIcon(loadIcon (sProtoImagePath));
        
        // Add Wrapping Menus to the tree nodes when necessary
        // Matlab, Toolboxes always in this order, Simulink, Blocksets, and any third party
        // categories on the end.
        Vector theCategories = ProductInfoUtils.getCategoriesWithDisplayItems();
        
        // the menu that wraps each category of products
        fWrappingMenus = new Hashtable(13);
        
        // These blocks set the order of categories in the menu. Each built-in category is removed
        // from the list, so the loop below sees only the rest. One listed without products stays
        // in the list and is skipped there as well.
        if(theCategories.contains("matlab") && ProductInfoUtils.areaContainsProducts("matlab"))
        {
            fMenu.add(fMatlabMenu);
            fWrappingMenus.put("matlab", fMatlabMenu);
            theCategories.removeElement("matlab");
        }
        if(theCategories.contains("toolbox") && ProductInfoUtils.areaContainsProducts("toolbox"))
        {
            fMenu.add(fToolboxMenu);
            fWrappingMenus.put("toolbox", fToolboxMenu);
            theCategories.removeElement("toolbox");
        }
        if(theCategories.contains("simulink") && ProductInfoUtils.areaContainsProducts("simulink"))
        {
            fMenu.add(fSimulinkMenu);
            fWrappingMenus.put("simulink", fSimulinkMenu);
            theCategories.removeElement("simulink");
        }
        if(theCategories.contains("blockset") && ProductInfoUtils.areaContainsProducts("blockset"))
        {
            fMenu.add(fBlocksetMenu);
            fWrappingMenus.put("blockset", fBlocksetMenu);
            theCategories.removeElement("blockset");
        }
        if(theCategories.contains("internal") && ProductInfoUtils.areaContainsProducts("internal"))
        {
            fMenu.add(fProtoMenu);
            fWrappingMenus.put("internal", fProtoMenu);
            theCategories.removeElement("internal");
            // Added before products are read, so this item stays first in the internal menu.
            addMenuItem(fProtoMenu, "Add MWTools to path", 
                "addpath([matlabroot filesep 'toolbox' filesep 'mwtools'])", sHashCounter, sUnknownIcon); 
        }
        // now the third party's (if any)
        for(Enumeration e2 = theCategories.elements(); e2.hasMoreElements();)
        {
            String category = (String)e2.nextElement();      
            if(ProductInfoUtils.areaContainsProducts(category))
            {
                MyWrappingMenu theCategoryMenu = new MyWrappingMenu(category);
                theCategoryMenu.setIcon(loadIcon (ProductInfoUtils.getIconLocationForCategory(category)));
                fMenu.add(theCategoryMenu);
                // Keys are lower case because continueInitializingMenus looks categories up
                // lower-cased.
                fWrappingMenus.put(category.toLowerCase(), theCategoryMenu);
            }
        }
        
        
        // New tools menu items
        fMenu.addSeparator();
        
        ImageIcon myIcon;
        
        myIcon = new ImageIcon(this.getClass().
            getResource(sToolsImagePath));
        ImageIcon pathIcon = loadIcon (sGuiIconPath);
        sUnknownIcon = loadIcon (sUnknownImagePath);
        
        
        
        
        // add favorites menu
        MyWrappingMenu shortcutsMenu = new MyWrappingMenu
                                     (sRes.getString("start.Shortcuts"));
		shortcutsMenu.setName("start_ShortcutsMenu");
        shortcutsMenu.getAccessibleContext().setAccessibleName(sRes.getString("start.Shortcuts"));
        shortcutsMenu.setIcon(new ImageIcon(this.getClass().getResource("/com/mathworks/mlwidgets/shortcuts/resources/shortcuts.gif")));
        fMenu.add(shortcutsMenu);
        
        fMenu.addSeparator();
        
        // tools menu
        moreTools.setIcon(myIcon);
        // Every item passes the current sHashCounter as its key and addMenuItem then increments
        // it. The counter is never reset, so keys stay unique across rebuilds too.
        addMenuItem(moreTools, "Command History", 
            "com.mathworks.mde.desk.MLDesktop.getInstance.showCommandHistory", sHashCounter, pathIcon);
               
        addMenuItem(moreTools, "Current Directory", "filebrowser", sHashCounter, pathIcon); 
        
	    ImageIcon myXMLIcon = new ImageIcon(this.getClass().
	            getResource("/com/mathworks/mde/desk/resources/viewxmlsrc.gif"));
        addMenuItem(moreTools, sRes.getString("start.srcViewer"),
            "com.mathworks.mde.desk.InfoXmlSourceViewer.invoke", sHashCounter, myXMLIcon);
               
	    ImageIcon myIcon2 = new ImageIcon(this.getClass().
	            getResource("/com/mathworks/mwswing/resources/editor16.gif"));
        addMenuItem(moreTools, sRes.getString("start.Editor"), "edit", sHashCounter, myIcon2);
        addMenuItem(moreTools, sRes.getString("start.Path"), "pathtool", sHashCounter, pathIcon);
        addMenuItem(moreTools, "Workspace", "workspace", sHashCounter, pathIcon);
        fMenu.add(moreTools);
        // web menu
        boolean isEdu = Matlab.isStudentVersion();
        
        ImageIcon webIcon = loadIcon(sWebImagePath);
        
        MyWrappingMenu moreWeb = new MyWrappingMenu(sRes.getString("start.Web"));
        moreWeb.setName("start_webMenu");
        moreWeb.getAccessibleContext().setAccessibleName(sRes.getString("start.Web"));
        moreWeb.setIcon(webIcon);
        addMenuItem(moreWeb, sRes.getString("menuitem.TheMathWorksWebSite"), 
                "web http://www.vendor.example/pl_homepage -browser;", sHashCounter, 
                webIcon);
        addMenuItem(moreWeb, sRes.getString("menuitem.Products"), 
                "web " + (Matlab.isStudentVersion() ? "http://www.vendor.example/pl_studentversion" : 
                "http://www.vendor.example/pl_products") + " -browser;", sHashCounter, webIcon);
        addMenuItem(moreWeb, sRes.getString("menuitem.Support"), 
                "web http://www.vendor.example/pl_support -browser;", sHashCounter, 
                webIcon);

        // Student versions get the student links; others get the account submenu and the update
        // check below.
        if (isEdu) {
            addMenuItem(moreWeb, sRes.getString("menuitem.StudentCenter"),                 
                    "web http://www.vendor.example/pl_studentcenter -browser;", sHashCounter, 
                    webIcon);
            addMenuItem(moreWeb, sRes.getString("menuitem.WebStore"), 
                    "web http://www.vendor.example/pl_store -browser;", sHashCounter, 
                    webIcon);
        } else {
            MyWrappingMenu account = new MyWrappingMenu(sRes.getString("menu.Account"));
            account.setIcon(webIcon);
            account.setName("start_accountMenu");
            addMenuItem(account, sRes.getString("menuitem.Login"), "web http://www.vendor.example/pl_accesslogin -browser;",
                    sHashCounter, webIcon);
            addMenuItem(account, sRes.getString("menuitem.Passcodes"), "web http://www.vendor.example/pl_passcode -browser;",
                    sHashCounter, webIcon);
            addMenuItem(account, sRes.getString("menuitem.Trials"), "web http://www.vendor.example/pl_trials -browser;",
                    sHashCounter, webIcon);
            moreWeb.add(account);
        }
        
        if (!isEdu) {
            addMenuItem(moreWeb, sRes.getString("menuitem.CheckForUpdates"), 
                    "com.mathworks.mde.updates.UpdateCheck.invoke(com.mathworks.mde.desk.MLDesktop.getInstance.getMainFrame);", sHashCounter, 
                    webIcon);
        }
        moreWeb.addSeparator();
        addMenuItem(moreWeb, sRes.getString("menuitem.MATLABCentral"), "web http://www.vendor.example/pl_mlc -browser;",
        	sHashCounter, webIcon);
        addMenuItem(moreWeb, sRes.getString("menuitem.MATLABFileExchange"), "web http://www.vendor.example/pl_fileexchange -browser;",
            	sHashCounter, webIcon);
        addMenuItem(moreWeb, sRes.getString("menuitem.MATLABNewsgroupAccess"), "web http://www.vendor.example/pl_newsreader -browser;",
            	sHashCounter, webIcon);
        addMenuItem(moreWeb, sRes.getString("menuitem.Newsletters"), "web http://www.vendor.example/pl_newsletters -browser;",
            	sHashCounter, webIcon);
        fMenu.add(moreWeb);

        
        // add Preferences menu item to main menu
	    myIcon = new ImageIcon(this.getClass().
	            getResource(sPrefImagePath));
        // These entries go straight on the popup, hence addPopupMenuItem.
        addPopupMenuItem(fMenu, sRes.getString("start.Prefs"), "preferences", sHashCounter, myIcon);
        // add Find Files menu item to main menu
	    myIcon = new ImageIcon(this.getClass().
	            getResource(sFindImagePath));
        addPopupMenuItem(fMenu, sRes.getString("menuitem.FindFiles"), "com.mathworks.mde.find.FindFiles.invoke",
            sHashCounter, myIcon);
        // add Help menu item to main menu
        myIcon = loadIcon(sHelpImagePath);
        addPopupMenuItem(fMenu, sRes.getString("start.Help"), "helpbrowser", sHashCounter, myIcon);
        // add Demos menu item to main menu
        myIcon = loadIcon (sDemoImagePath);
        addPopupMenuItem(fMenu, sRes.getString("start.Demos"), "demo", sHashCounter, myIcon);
    }//createMenu()
    
    
    private void continueInitializingMenus()
    {
        MyWrappingMenu wrappingMenu = null;
        String productName;
        String theCategory;
        boolean validItem = true;
        
        // Iterate through the products and populate the menus
        for (int i = 0; i < fProds.length; i++)
        {
        	// Products without a name or info file are skipped.
        	if( fProds[i] != null && 
        		fProds[i].getName() != null && 
        		fProds[i].getFilename() != null )
        	{
                theCategory = fProds[i].getCategory().toLowerCase();
                productName = fProds[i].getName();
                ProductItem[] displayItems = fProds[i].getItems();
                
                if(displayItems != null)
                {
                    // find the parent menu if necessary
                    if(fWrappingMenus.containsKey(theCategory))
                        wrappingMenu = (MyWrappingMenu)fWrappingMenus.get(theCategory);
                    
                    // create and name new menu
                    MyWrappingMenu productMenu = new MyWrappingMenu(productName);
                    productMenu.setName("start_" + productName);
                    // don't add productMenu to fMatlabMenu
                    if (!((productName.toLowerCase().equals("matlab")) || productName.toLowerCase().equals("simulink") ||
                            (productName.toLowerCase().equals("internal"))) && wrappingMenu != null)
                    {
                        wrappingMenu.add(productMenu);
                    }
                    // Relative icon locations are retried against the directory holding the
                    // product's info file.
                    File f = new File(fProds[i].getFilename());
                    productMenu.setIcon(loadIcon(
                    		fProds[i].getIconLoc(), f.getParent()));
                       
                    for(int j = 0; j < displayItems.length; j++)
                    {
                    	if(displayItems[j].getDependencies() != null)
                    	{
                            // handle dependencies if they exist
                    		String[] theDependencies = displayItems[j].getDependencies();
                            for(int k = 0; k < theDependencies.length; k++)
                            {
                                // Dependency names are trimmed and lower-cased before lookup; any
                                // one not installed drops the item.
                                if(!ProductInfoUtils.isProductInstalled(theDependencies[k].trim().toLowerCase()))
                                    validItem = false;
                            }
                    	}
                         
                        // see if the menu item is unsupported on this platform
                        if (displayItems[j].getUnsupportedPlatforms() != null)
                        {
                            String[] theUnsupportedPlatforms = displayItems[j].
                            	getUnsupportedPlatforms();
                            for(int k = 0; k < theUnsupportedPlatforms.length; k++)
                            {
                                String platform = theUnsupportedPlatforms[k].trim();
                                // handle pc and unix cases generally
                                boolean unsupported = false;
                                // Only "pc" and "unix" are recognized; any other entry never marks
                                // an item unsupported.
                                if (platform.equals("pc"))
                                	unsupported = PlatformInfo.isWindows();
                                else if (platform.equals("unix"))
                                	unsupported = PlatformInfo.isUnix();
                                if(unsupported)
                                    validItem = false;
                            }
                        }
                        
                        if(validItem)
                        {
                            if(productName.toLowerCase().equals("matlab"))  
                                addMenuItem(fMatlabMenu, displayItems[j].getLabel(), 
                                	displayItems[j].getCallback(), sHashCounter, 
                                	loadIcon(displayItems[j].getIconLocation(), f.getParent()));
                            else if(productName.toLowerCase().equals("simulink"))
                                addMenuItem(fSimulinkMenu, displayItems[j].getLabel(), 
                                	displayItems[j].getCallback(), sHashCounter, 
                                	loadIcon(displayItems[j].getIconLocation(), f.getParent()));
                            else if(productName.toLowerCase().equals("internal"))
                                addMenuItem(fProtoMenu, displayItems[j].getLabel(), 
                                	displayItems[j].getCallback(), sHashCounter, 
                                	loadIcon(displayItems[j].getIconLocation(), f.getParent()));
                            else
                                addMenuItem(productMenu, displayItems[j].getLabel(), 
                                	displayItems[j].getCallback(), sHashCounter, 
                                	loadIcon(displayItems[j].getIconLocation(), f.getParent()));
                        }        
                        // Reset per item so one rejected item does not hide the ones after it.
                        validItem = true;
                    }
                }
	        }
        }
    }//continueInitializingMenus()
    
	//--------------------------------------------------------------------------
	// Function:  addMenuItem
	
	private void addMenuItem(MJMenu inMenu, 
		                     final String inMenuItemName,
							 final String inCallback,
							 final int inHashNumber,
		                     ImageIcon inIcon) {
		// set fMenuItems
		fMenuItems.put( Integer.toString(inHashNumber), 
			new StartMenuItem(inMenuItemName, inCallback, null, null) );
		
		// add MyMenuItem
		MyMenuItem newMenuItem = 
			new MyMenuItem( new MyAction("  " + inMenuItemName, inHashNumber) );
		// The callback is stored under the decimal string of inHashNumber, which MyAction looks up
		// later. The name is the parent's name plus the label; an unnamed parent yields a name
		// starting with "null_".
		newMenuItem.setName(inMenu.getName() + "_" + inMenuItemName);
		newMenuItem.setIcon(inIcon);
		inMenu.add(newMenuItem);
		
		// increment sHashCounter
		sHashCounter++;
	}
	
	/**
	 * Same as addMenuItem, but for items placed directly on the popup.
	 */
	private void addPopupMenuItem(MJPopupMenu inMenu, 
		                     final String inMenuItemName,
							 final String inCallback,
							 final int inHashNumber,
		                     ImageIcon inIcon) {
		// set fMenuItems
		fMenuItems.put( Integer.toString(inHashNumber), 
			new StartMenuItem(inMenuItemName, inCallback, null, null) );
		
		// add MyMenuItem
		MyMenuItem newMenuItem = 
			new MyMenuItem( new MyAction("  " + inMenuItemName, inHashNumber) );
		newMenuItem.setName(inMenu.getName() + "_" + inMenuItemName);
		newMenuItem.setIcon(inIcon);
		inMenu.add(newMenuItem);
		
		// increment sHashCounter
		sHashCounter++;
	}
	//--

	private void setStartButtonState(boolean enabled) {
		// Swing components are changed on the event dispatch thread only; calls from other threads
		// queue the change.
		if ( SwingUtilities.isEventDispatchThread() ) {
			sButton.setEnabled(enabled);
		} else {			
			// we're not on the event dispatch thread, so...
			SwingUtilities.invokeLater(new SetButtonEnabledDispatch(enabled));
		}
	}
	
	// this class purely exists to update the MatlabStartButton in the context
	// of the Java Event Dispatch Thread
	private class SetButtonEnabledDispatch implements Runnable {
	    boolean fState;
		public SetButtonEnabledDispatch(boolean inState) {
			fState = inState;
		}
		public void run() {
			sButton.setEnabled(fState);
		}
	}
    
    /**
     * Fills the shortcuts menu: shortcuts and categories first, then a separator and the New and
     * Organize entries.
     */
    private void continueCreatingShortcutsMenu(MyWrappingMenu inManyWrappingMenu)
    {
        // add the top-level shortcuts and categories
        addShortcutsToNode(ShortcutUtils.getTopLevelItems(), inManyWrappingMenu, true);
        
        //separator
        inManyWrappingMenu.addSeparator();
        
        // New Shortcut menu item
        MyMenuItem newShortcutItem = new MyMenuItem(new NewFavoriteAction());
        newShortcutItem.setIcon(new ImageIcon(this.getClass().getResource(
           		"/com/mathworks/mlwidgets/shortcuts/resources/new_shortcut.gif")));
        inManyWrappingMenu.add(newShortcutItem);
        
        // Organize Shortcuts menu item
        MyMenuItem organizeFavsItem = new MyMenuItem(new OrganizeFavsAction());
         organizeFavsItem.setIcon(new ImageIcon(this.getClass().getResource(
           		"/com/mathworks/mlwidgets/shortcuts/resources/shortcut_organizer.gif")));
        inManyWrappingMenu.add(organizeFavsItem);
    }
    
    // Adds the shortcuts to the menu; each category gets its own submenu.
    // A category named like the top-level node is not added to the menu.
    // An empty list adds a single "Empty" item.
   private void addShortcutsToNode(Shortcut[] inShortcuts, MyWrappingMenu inWrappingMenu, boolean atTopLevel)
   {
   		int i;
        for(i = 0; i < inShortcuts.length; i++)
        {    	
            Shortcut currItem = inShortcuts[i];
            if (currItem instanceof Category)
            {
                MyWrappingMenu newMenu = new MyWrappingMenu(currItem.getLabel());
                newMenu.setIcon(currItem.getIcon());
                // categories other than the top-level node are added as submenus
                if(!currItem.getLabel().equals(ShortcutUtils.getTopLevelNodeName()))
                	inWrappingMenu.add(newMenu);
                
                // Each category's items are added recursively to that category's own menu.
                addShortcutsToNode((Shortcut[])(((Category)currItem).getItems().toArray(new Shortcut[0])), newMenu, true);
            }
            else
            {
                addMenuItem(inWrappingMenu, currItem.getLabel(), currItem.getCallback(), sHashCounter, currItem.getIcon());
            }
        }
        if (inShortcuts.length == 0)
            addMenuItem(inWrappingMenu, sRes.getString("start.Empty"), "", sHashCounter, null);
        
    }
    
    public static void refresh()
    {
        // Reparses product info only; the menu is not rebuilt here.
        refresh(true);
    }
    
	/**
	 * Allow this component access to the JPopupMenu so that the QE can simulate a menu
	 * click.
	 *
	 * @return returns the JPopupMenu
	 */
	public final Object getPopupForQE() {
	    // Null until the first press builds the menu.
	    return fMenu;
	}
    
    
    public void addNotify()
    {
        // A new handler per attach, removed again in removeNotify, so reattaching does not stack
        // window listeners.
        fDeactivateHandler = new DeactivateHandler();
        SwingUtilities.windowForComponent(MatlabStartButton.this).addWindowListener(fDeactivateHandler);
    	super.addNotify();
    }
    
    public void removeNotify()
    {
        SwingUtilities.windowForComponent(MatlabStartButton.this).removeWindowListener(fDeactivateHandler);
        fDeactivateHandler = null;
        super.removeNotify();
    }

     
    //////////////////////////////////////////////////////////////////////////////////////////
    ////////////// INNER CLASSES /////////////////////////////////////////////////////////////
    //////////////////////////////////////////////////////////////////////////////////////////
    
    private class MyAction extends AbstractAction
    {
        // Save command number to fetch callback later..
        int fCommandNumberKey;
        
        public MyAction(String label, int inCommandNumberKey)
        {
            super(label);
            fCommandNumberKey = inCommandNumberKey;
        }//constructor
        
        public void actionPerformed(ActionEvent e) {
            // doClick toggles the button off before the callback runs. setCursor and getParent
            // here are the button's, since AbstractAction has neither.
            sButton.doClick();
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            getParent().getParent().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            
            // The wait cursors set above are undone by CallbackCompletionObserver when the
            // evaluation completes.
            fMatlab.evalConsoleOutput( 
    				((StartMenuItem)fMenuItems.get(Integer.toString(fCommandNumberKey))).getCallback(), 
    				new CallbackCompletionObserver() );
        } //actionPerformed
    } //MyAction
    
    private class FavoritesChangedListener implements ActionListener
    {
        public void actionPerformed(ActionEvent e)
        {
            // Shortcut changes rebuild the menu without reparsing products.
            refresh(false);
        }
    }
    
    
    private ImageIcon loadIcon(String path) {
        return loadIcon(path, fMatlabRoot);
    }
    // icon retrieval
    private ImageIcon loadIcon(String inPath, String fallBackPath)
    {
        // With root /opt/ml and '/' as separator, "$toolbox/matlab/icons/demoicon.gif" has its '$'
        // replaced and becomes /opt/ml/toolbox/matlab/icons/demoicon.gif.
        String thePath = inPath; // request path
        // if it is a $toolbox request or $matlabroot
        if(thePath.startsWith("$toolbox"))
            thePath = fMatlabRoot + thePath.replace('$', java.io.File.separator.charAt(0));
        if(thePath.startsWith("$matlabroot"))
            thePath = fMatlabRoot + StringUtils.replaceAllStrings(thePath, "$matlabroot", java.io.File.separator);
            
        // cached icon
        if( fIconHashtable.containsKey( thePath ) )
            return (ImageIcon)fIconHashtable.get( thePath );
            
            
        // icon to be put in hashtable
        ImageIcon newIcon;
            
        // try to load the requested path
        newIcon = new ImageIcon(thePath);
        // Loaded icons are cached under the resolved path. A failed load is not cached, so it is
        // retried on the next request.
        if( newIcon.getImageLoadStatus() == MediaTracker.COMPLETE )
            fIconHashtable.put(thePath, newIcon);
        else 
        {
            // The fallback joins the second argument and the path with '/'. When both fail, the
            // unknown icon stored by the constructor is returned.
            thePath = fallBackPath + "/" + thePath;
            newIcon = new ImageIcon(thePath);
            if(newIcon.getImageLoadStatus() == MediaTracker.COMPLETE)
                fIconHashtable.put(thePath, newIcon);
            else
            	// the unknown icon
                return (ImageIcon)fIconHashtable.get (UNKNOWN);
        }//else
            
        return newIcon;    
    } //loadIcon
    
    
    // Hashtable where images are accessed via their path
    private Hashtable fIconHashtable = new Hashtable(233);
    
    /**
     * Created once per button and reused by every createMenu, which empties them first.
     */
    private MyWrappingMenu fMatlabMenu = new MyWrappingMenu(sRes.getString("start.Matlab"));
    private MyWrappingMenu fToolboxMenu = new MyWrappingMenu(sRes.getString("start.Toolboxes"));
    private MyWrappingMenu fSimulinkMenu = new MyWrappingMenu(sRes.getString("start.Simulink"));
    private MyWrappingMenu fBlocksetMenu = new MyWrappingMenu(sRes.getString("start.Blocksets"));
    private MyWrappingMenu fProtoMenu = new MyWrappingMenu("Internal Tools");
    
    private Product[] fProds;
    
    // This boolean keeps track of whether the user has clicked the button before let's
    // us know if the Products have been initialized
    private boolean fInitiallyPressed = false;
    
    // This boolean lets us know whether we've currently constructed key and mouse
    // listeners and added them yet
    private boolean fListenersEnabled = false;
    
    // This boolean lets us remember whether the user tried to press the button while
    // the product information was not yet available, so the menu can be shown once
    // it arrives.
    private boolean fPressPending = false;
    
    private class IsReadyCompletionObserver implements CompletionObserver
    {
        public IsReadyCompletionObserver() 
        {}
    
        /**
         * Enables the button once the empty eval from the constructor has run.
         */
        public void completed(int aHandle, Object aValue) 
        {
            setStartButtonState(true);
        }
    }

    private class CallbackCompletionObserver implements CompletionObserver
    {
        public CallbackCompletionObserver() 
        {}
    
        /**
         * setCursor and getParent refer to the button, matching the wait cursors set in MyAction.
         */
        public void completed(int aHandle, Object aValue) 
        {   
            // undo the hourglass
            setCursor(Cursor.getDefaultCursor());
		    getParent().getParent().setCursor(Cursor.getDefaultCursor());
        }
    }

    private class MyItemListener implements ItemListener
    {
        //ItemListener
        public void itemStateChanged(ItemEvent e)
        {
            // Runs once, on the first toggle, while fProds is still null.
            if(!fInitiallyPressed && fProds == null)
            {
                // The button was pushed.  Let's create the Start menu if this is the
                // first time the user has pushed the button.
                fInitiallyPressed = true;
                fProds = ProductInfoUtils.getAllProductsInfo();
                // If the Product Info is not initialized, we handle this special case
                // by showing the menu when the info is obtained
                fPressPending = fProds.length == 0;
                // begin listening for product information
                ProductInfoUtils.registerInfoListener(sButton);
                
                // the favorites listener
                ShortcutUtils.addFavoritesListener(new FavoritesChangedListener());
                
                sButton.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                if(fProds.length > 0)
    	        {
                    createMenu();
                    continueInitializingMenus();
                    sSubMenusInitialized = true;
                    setStartButtonState(true);
                    // undo the hourglass
                    sButton.setCursor(Cursor.getDefaultCursor());
                    showMenu();
                }            
            }
            
            // Shows the menu on later presses. After the first-press branch the menu is already
            // visible, so it is not shown twice.
            if(fInitiallyPressed && fMenu != null && !fMenu.isVisible() && isSelected()) {
                // In this case, the user has pressed the display button
                showMenu();
            }
            
        }//itemStateChanged
    }//MyItemListener


    //--------------------------------------------------------------------------
    // Function:  showMenu()
    //

    private void showMenu() {
        fPressPending = false;
        int x = getX();
        // show() takes coordinates in the button's space; subtracting the popup's preferred height
        // places it above, offset by the button's position in its parent.
        int y = getY() - fMenu.getPreferredSize().height;
        fMenu.show(MatlabStartButton.this, x, y);
        
        // if any product xml's failed to validate, warn the user
        warnAboutValidationErrors();
    }
        
    
    /**
     * Each product's validation errors are reported once; setResultsReported marks it done.
     */
    private void warnAboutValidationErrors() {
        String warning;
        for (int i=0; i<fProds.length; i++) {
            if ((fProds[i].getValidationErrors() != null) && (!fProds[i].resultsReported())) {
                // quotes are doubled so the text stays inside the MATLAB string
                String errors = fProds[i].getValidationErrorString();
                // Single quotes are doubled for the MATLAB string literal: it's becomes it''s.
                if (errors != null)
                    errors = errors.replace("'", "''");
                warning = "warning('MATLAB:infoXmlValidationError', '" + 
                    errors + "');";
                fMatlab.evalConsoleOutput(warning);
                fProds[i].setResultsReported(true);
            }
        }
    }
    
    private class MyMouseListener extends MouseAdapter
    {
        public void mousePressed(MouseEvent e)
        {
            // Tells the popup listener that a press on the button is under way, so that click does
            // the toggling.
            fPressed = true;
        }
        public void mouseReleased(MouseEvent e) {
        		fPressed = false;
        }
	}
	
    /**
     * true reparses product info without rebuilding; false rebuilds from the current products.
     * Nothing is rebuilt before a button exists.
     */
    private static void refresh(boolean inReparse)
    {
        // reparsing the products is only done when necessary
        if( inReparse )
            ProductInfoUtils.clearAndReparseProducts();

        // rebuild the menu when not reparsing
        if( sButton != null && !inReparse )
            sButton.createMenu();
    }
    
    private class MyKeyListener extends KeyAdapter {
        private int fLastKeyCode;
        public void keyPressed(KeyEvent e)
        {
            // KEY_TYPED events carry no key code, so the code from the preceding KEY_PRESSED is
            // kept for keyTyped.
            fLastKeyCode = e.getKeyCode();
        }
        
        public void keyTyped(KeyEvent e)
        {
            if(fMenu != null)
            {
                if(fLastKeyCode == KeyEvent.VK_ENTER)
                {
                    // When enter is typed, toggle the menu visibility state  
                    doClick();
                }
            }
        }//keyTyped
    }//KeyListener

    private void notifyMouseEntered(boolean inIn)
    {
        // Set by menu items and submenus on enter and exit; read when the popup hides and when the
        // window deactivates.
        fMouseInBounds = inIn;
    }
    
	/**
	 * {@inheritDoc}
	 *
	 * @return returns the minimum size
	 */
	public Dimension getMinimumSize()
    {
		Dimension d = super.getMinimumSize();
		
		// Four extra pixels of width. getPreferredSize returns this too, so layouts keep the
		// button at 21 pixels high.
		d.width += 4;
		// set height... hard coded
		d.height = 21;
		
		return d;
	} //getMinimumSize
	
	/**
	 * {@inheritDoc}
	 *
	 * @return returns the preferred size
	 */
	public Dimension getPreferredSize()
    {
		return getMinimumSize();
	} //getPreferredSize
	
    
   private class MyPopupListener implements PopupMenuListener
   {
       // Use the Popup listener to determine when the
       // menu is leaving and should stay down.
        public void popupMenuCanceled(PopupMenuEvent e) 
        {
        }
        public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
        {
            // When the popup closes with the pointer off the menu, the button is toggled off after
            // pending events. This is skipped while a press on the button is in progress, since
            // that click toggles it itself.
            if(!fMouseInBounds)
            {
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {    
                        if(!fPressed) sButton.doClick();
                    }
                });
            }
            // Cleared so the next close starts from outside the menu.
            fMouseInBounds = false;
        }//popupMenuWillBecomeInvisible
        
        public void popupMenuWillBecomeVisible(PopupMenuEvent e) 
        {
        }
	}

	private class MyMenuItem extends MJMenuItem implements MouseListener
	{
        public MyMenuItem(Action inAction)
        {
            super(inAction);
            // The item is its own mouse listener, feeding fMouseInBounds.
            addMouseListener(MyMenuItem.this);    
            setUI(new PanelMenuItemUI());
            setMargin( new Insets(2, 2, 2, 6) );
        }

		// MouseListener
  		public void mouseEntered(MouseEvent me)
        {
    		notifyMouseEntered(true);
        }//mouseEntered

  		public void mouseExited (MouseEvent me)
        {
    		notifyMouseEntered(false);
        }//mouseExited

  		public void mousePressed(MouseEvent me)
        {
  		}//mousePressed
  	
  		public void mouseClicked(MouseEvent me) {}

  		public void mouseReleased(MouseEvent me)
  		{
  		}//mouseReleased
        // End MouseListener
	}//class MyMenuItem
	
	private class MyWrappingMenu extends MJMenu implements MouseListener
	{
		// the height of the screen
		private final int screenHeight = 
			Toolkit.getDefaultToolkit().getScreenSize().height;
		/**
		 * Screen height is read once per menu; -1 means no display yet.
		 */
		private int fLastDesktopY = -1;
		
        public MyWrappingMenu()
        {
            super();
            addMouseListener(MyWrappingMenu.this);
            setUI(new PanelMenuUI());
            setMargin( new Insets(2, 2, 2, 6) );
        }
        public MyWrappingMenu(String title) 
        {
            super("  " + title);
            addMouseListener(MyWrappingMenu.this);
            setUI(new PanelMenuUI());
            setMargin( new Insets(2, 2, 2, 6) );
        } //constructor
		
		// MouseListener
  		public void mouseEntered(MouseEvent me)
        {
    		notifyMouseEntered(true);
        }//mouseEntered

  		public void mouseExited (MouseEvent me)
        {
    		notifyMouseEntered(false);
        }//mouseExited

  		public void mousePressed(MouseEvent me)
        {
  		}//mousePressed
  	
  		public void mouseClicked(MouseEvent me) {}

  		public void mouseReleased(MouseEvent me)
  		{
  		}//mouseReleased
        // End MouseListener
		
        // builds the submenus on first display and moves items that
        // don't fit on the screen into a "More" submenu
        public void setPopupMenuVisible(boolean inIn) 
        {
            Component[] menuComps;
            MyWrappingMenu extraMenu;
            
	            // The shortcuts menu is filled on its first open, and again after every rebuild,
	            // because createMenu makes a new, empty one.
	            if(getName() != null && getName().equals("start_ShortcutsMenu") && getItemCount() == 0)
	            {
	                // first-time shortcut menu expand
	                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	                continueCreatingShortcutsMenu(MyWrappingMenu.this);
	                setCursor(Cursor.getDefaultCursor());
	            }
	            else if(!sSubMenusInitialized && getItemCount() == 0)
	            {
	                // After createMenu resets the flag, the first empty submenu opened repopulates
	                // all product menus. The flag is set first, so later empty submenus skip this
	                // branch.
	                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	                sSubMenusInitialized = true;
	                continueInitializingMenus();
	                setCursor(Cursor.getDefaultCursor());
	            }
				Rectangle r = SwingUtilities.windowForComponent(
					MatlabStartButton.this).getBounds();
				
				// first pass!
				if (fLastDesktopY == -1) {
					// -1 marks the first display; recording the current bottom here keeps that
					// display from unwrapping.
					fLastDesktopY = r.y + r.height;
				}
	            // evaluate whether the menu has to be split
	            if(inIn)
	            {
	                JPopupMenu popupMenu = getPopupMenu();
	                int comp = getPopupMenu().getInvoker().getLocationOnScreen().y;
					int desktopY = r.y + r.height;
					// A moved or resized desktop window changes its bottom edge, so any earlier
					// split is undone before measuring again.
					if (desktopY != fLastDesktopY) {
						unwrapMenu(this);
					}
	                int compSize = popupMenu.getPreferredSize().height;
					fLastDesktopY = desktopY;
                    // comp is the invoker's top edge on screen; the popup fits below it when the
                    // rest of the screen is taller than its preferred height.
                    boolean noSplit = (screenHeight - comp) > compSize;
					// Splits only when the popup fits neither below nor above the invoker and
					// holds more items than the average row height allows above it.
					if (!noSplit && ((comp - compSize) < 0) &&  
                            (this.getItemCount() > ((this.getItemCount() != 0) ? (comp / (compSize / this.getItemCount())) : 0)))
                    {
                        // The split point is how many rows of average height fit above the button.
                        // With the button at screen y 600, a 1200-pixel popup and 40 items, each
                        // row averages 30 pixels and splitNumber is 600 / 30 = 20.
                        int splitNumber = ((getItemCount() != 0) ? (comp / (compSize / this.getItemCount())) : 0);
                        
                        // perform split
                        menuComps = MyWrappingMenu.this.getMenuComponents();
                        // get the label from the properites
                        String label = sRes.getString("start.More");
                        // add menu
                        extraMenu = new MyWrappingMenu(label);
                        
                        // the first items stay in this menu, the rest
                        // move into the "More" menu
                        for(int i = 0; i < (splitNumber - 1); i++)
                        {
			                // Adding a component the popup already holds moves it to the end. So
			                // items 0 to splitNumber-2 (19 in the example) end up ahead of the
			                // More menu appended next.
			                if(menuComps[i] instanceof MyWrappingMenu)
			                    popupMenu.add((MyWrappingMenu)menuComps[i]);
			                else if(menuComps[i] instanceof MyMenuItem)
			                    popupMenu.add((MyMenuItem)menuComps[i]);
		                    else if(menuComps[i] instanceof JPopupMenu.Separator)
		                        popupMenu.addSeparator();
                        }
                        popupMenu.add(extraMenu);
                        // Everything from index splitNumber-1 on moves into the More menu, which
                        // takes it out of this popup: in the example the last 21 of the 40 items.
                        for(int i = splitNumber - 1; i < menuComps.length; i++)
                        {
                            if(menuComps[i] instanceof MyWrappingMenu)
                                extraMenu.add((MyWrappingMenu)menuComps[i]);
                            else if(menuComps[i] instanceof MJMenu)  
                                extraMenu.add((MJMenu)menuComps[i]);
                            else if(menuComps[i] instanceof MyMenuItem)
                                extraMenu.add((MyMenuItem)menuComps[i]);
                            else if(menuComps[i] instanceof JPopupMenu.Separator)
                                extraMenu.addSeparator();
                        }
                    }//if
					popupMenu.setBounds(0, 0, 0, 0);
	            }//if
	            
                // The items may have just moved, so the menu and its popup are marked for layout
                // before it is shown.
                revalidate();
                getPopupMenu().invalidate();
	            super.setPopupMenuVisible(inIn);
        }//setPopupMenuVisible
		
		/**
		 * Undoes an earlier split. Nested submenus are re-added to the menu that held them, and
		 * the contents of a menu whose trimmed label equals the trimmed More label take its place.
		 */
		private void unwrapMenu(MyWrappingMenu inMenu) {
			Component[] components = inMenu.getMenuComponents();
			inMenu.removeAll();
			for (int i=0; i<components.length; i++) {
				if (components[i] instanceof MyWrappingMenu) { 					
					unwrapMenu((MyWrappingMenu)components[i]);					
					if (!((MyWrappingMenu)components[i]).getText().trim().equals
						(sRes.getString("start.More").trim())) {
						inMenu.add(components[i]);
					} else {
						Component[] moreComponents = ((MyWrappingMenu)components[i]).getMenuComponents();
						for (int j=0; j<moreComponents.length; j++)
							inMenu.add(moreComponents[j]);
					}
				}
				else {
					if (components[i] instanceof MyMenuItem)
						inMenu.add((MyMenuItem)components[i]);
					else if(components[i] instanceof JPopupMenu.Separator) 
						inMenu.addSeparator();
				}
			}
		}
	} // class MyWrappingMenu
    
    /**
     * Only the label and callback are read; addMenuItem stores null for icon and dependency.
     */
    private class StartMenuItem {
        private String fLabel;
        private String fCallback;
        private String fIcon;
        private String fDepen;
        public StartMenuItem( String inLabel, String inCallback, String inIcon, String inDependency )
        {
            fLabel = inLabel;
            fCallback = inCallback;
            fIcon = inIcon;
            fDepen = inDependency;
        } //constructor
        
        public String getLabel() { return fLabel; }
        public String getCallback() { return fCallback; }
        public String getIcon() { return fIcon; }
        public String getDependency() { return fDepen; }
        
    } // StartMenuItem

    class DragListener implements DropTargetListener {

        public void dragEnter(DropTargetDragEvent e) {
            // Drags of string or plain text are offered a copy; the drop itself accepts only
            // stringFlavor.
            if(e.isDataFlavorSupported(DataFlavor.stringFlavor) ||
                    e.isDataFlavorSupported(DataFlavor.plainTextFlavor)
             ) {       
                e.acceptDrag(DnDConstants.ACTION_COPY);
            } else {
                e.rejectDrag();
            }
        }//dragEnter
        
        public void dragExit(DropTargetEvent e) {
        }//dragExit
        
        public void dragOver(DropTargetDragEvent e) {
            if(e.isDataFlavorSupported(DataFlavor.stringFlavor) ||
                    e.isDataFlavorSupported(DataFlavor.plainTextFlavor)
            ) {       
                e.acceptDrag(DnDConstants.ACTION_COPY);
            } else {
                e.rejectDrag();
            }
        }//dragOver
        
 
        
        /**
         * The dropped text opens the shortcut editor; if reading it failed, null is passed
         * instead.
         */
        public void drop(DropTargetDropEvent e) {
            if(e.isDataFlavorSupported(DataFlavor.stringFlavor)) {    
                //accept drop in all cases
                e.acceptDrop(DnDConstants.ACTION_COPY);
                e.getCurrentDataFlavors();
                Transferable transferable = e.getTransferable();
                String transferData = null;
                try {
                    transferData = (String) transferable.getTransferData(DataFlavor.stringFlavor);
                } catch (UnsupportedFlavorException e1) {
                    e1.printStackTrace();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                e.dropComplete(transferData != null);
                ShortcutEditor.invoke("Add Shortcuts to Start Button", null, transferData, null, null);
            } else {
                e.rejectDrop();
            }
        }
        
        public void dropActionChanged(DropTargetDragEvent e) {
        }//dropActionChanged
    }//DragListener
    private DropTargetListener fDropTargetListener = null;
    
    private class DeactivateHandler extends WindowAdapter {
        public void windowDeactivated(WindowEvent e) {
            // Closes an open menu when the window loses focus, unless the pointer is over one of
            // its items.
            if(!fMouseInBounds && fMenu != null && fMenu.isVisible())
		    	MenuSelectionManager.defaultManager().clearSelectedPath();
        }
    }
    
    private class NewFavoriteAction extends AbstractAction 
    {
        public NewFavoriteAction() {
            super("  " + sRes.getString("start.AddShortcut"));
        }
        
        /**
         * doClick first toggles the button off, closing the menu.
         */
        public void actionPerformed(ActionEvent e) {
            // the editor is opened on a separate thread
            sButton.doClick();
	        new Thread(new Runnable() {
	            public void run() {
	                ShortcutEditor.invoke();
	            }
	        }).start();
        }// actionPerformed
    }
    
    private class OrganizeFavsAction extends AbstractAction 
    {
        public OrganizeFavsAction() {
            super("  " + sRes.getString("start.OrganizeShortcuts"));
        }
        
        /**
         * doClick first toggles the button off, closing the menu.
         */
        public void actionPerformed(ActionEvent e) {
            // the organizer is opened on a separate thread
	        sButton.doClick();
	        new Thread(new Runnable() {
	            public void run() {
	                ShortcutsOrganizer.invoke((Frame)SwingUtilities.windowForComponent(
	          		sButton));
	            }
	        }).start();

        }// actionPerformed
    }
    
}//class MatlabStartButton
