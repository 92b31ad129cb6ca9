/*
 * Builds the toggle button that opens a popup of product categories, desktop tools, web commands,
 * shortcuts, preferences, find files, help and demos. Each leaf entry stores a command string in a
 * table under a running number, and choosing it evaluates that string through the Matlab class
 * under a wait cursor. The first press fetches product info and builds the menu in two steps:
 * createMenu lays out the fixed structure and category submenus, and continueInitializingMenus
 * fills them from the product list. The shortcuts submenu is filled only when it is first opened,
 * and later product or favorites changes rebuild the menu through infoChanged and refresh. A
 * submenu too tall for the screen is split into a "More" submenu, and the split is undone when the
 * window's bottom edge moves; dropping text on the button opens the shortcut editor with that
 * text.
 */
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
import java.awt.Window;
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
 * This is the Matlab start button.
 */
public class MatlabStartButton extends MJToggleButton implements InfoListener {

    /**
     * Supplies every localized label and menu title used by the button and its menus.
     */
    private static final ResourceBundle sRes =
        ResourceBundle.getBundle("com.mathworks.mde.desk.resources.RES_Desktop");  // NON-NLS
    /**
     * Key under which the fallback icon sits in fIconHashtable; loadIcon returns that entry when
     * neither of its two load attempts completes.
     */
    private static final String UNKNOWN = "UNKNOWN"; //NON-NLS
    /**
     * Paths starting with $toolbox are resolved by loadIcon against the Matlab root, with each '$'
     * turned into the file separator. For example, root "/r" with "/" as separator gives
     * "/r/toolbox/matlab/icons/matlabicon.gif".
     */
    private static final String sMLImagePath = "$toolbox/matlab/icons/matlabicon.gif"; //NON-NLS
    private static final String sSLImagePath = "$toolbox/simulink/simulink/simulinkicon.gif"; //NON-NLS
    private static final String sUnknownImagePath = "$toolbox/matlab/icons/unknownicon.gif"; //NON-NLS
    private static final String sGuiIconPath = "$toolbox/matlab/icons/figureicon.gif"; //NON-NLS
    private static final String sHelpImagePath = "$toolbox/matlab/icons/book_mat.gif"; //NON-NLS
    private static final String sDemoImagePath = "$toolbox/matlab/icons/demoicon.gif"; //NON-NLS
    private static final String sWebImagePath = "$toolbox/matlab/icons/webicon.gif"; //NON-NLS
    private static final String sProtoImagePath = "$toolbox/matlab/helptools/internal.gif"; //NON-NLS
    /**
     * Next command number. addMenuItem and addPopupMenuItem file a callback under this value and
     * then increment it. It is static and is never reset when the menu is rebuilt, so numbers keep
     * rising while fMenuItems is cleared.
     */
    private static int sHashCounter = 0;
    private static ImageIcon sUnknownIcon;
    /**
     * These four paths are class-path resources loaded with getResource, not through loadIcon and
     * its cache.
     */
    private static final String sEditorImagePath = "/com/mathworks/mwswing/resources/editor16.gif"; //NON-NLS
    private static final String sPrefImagePath = "/com/mathworks/mde/desk/resources/preferences.gif"; //NON-NLS
    private static final  String sToolsImagePath = "/com/mathworks/mde/desk/resources/tools.gif";    //NON-NLS
    private static final String sFindImagePath = "/com/mathworks/mwswing/resources/find_files.gif";  //NON-NLS

    // The most recently created start button
    private static MatlabStartButton sButton = null;
    /**
     * Tells whether product submenus have been filled since the last createMenu. It is set before
     * filling starts, so MyWrappingMenu.setPopupMenuVisible does not start a second fill.
     */
    private static boolean sSubMenusInitialized = false;

    // utility vars
    private String fMatlabRoot = Matlab.matlabRoot();
    /**
     * Used for every evaluation: the readiness check in the constructor and the callbacks run by
     * MyAction.
     */
    private Matlab fMatlab = null;

    // Popup menu for the button
    private MJPopupMenu fMenu;
    /**
     * Maps the decimal string of a command number to the StartMenuItem holding its callback;
     * MyAction looks its number up here when clicked.
     */
    private Hashtable fMenuItems;
    /**
     * Maps lower-case category names to the top-level submenu for that category;
     * continueInitializingMenus finds each product's parent menu here.
     */
    private Hashtable fWrappingMenus;

    /**
     * True while a mouse button is held down on the start button; the popup listener checks it
     * before toggling the button off.
     */
    private boolean fPressed = false;
    /**
     * Registered on the enclosing window in addNotify and removed in removeNotify.
     */
    private DeactivateHandler fDeactivateHandler;
    /**
     * True while the pointer is over an entry of this button's menus; MyWrappingMenu and
     * MyMenuItem set it through notifyMouseEntered.
     */
    private boolean fMouseInBounds;

    // Main menu panels, declared here so we can add to them later on
    private MyWrappingMenu fMatlabMenu = new MyWrappingMenu(sRes.getString("start.Matlab")); //NON-NLS
    private MyWrappingMenu fToolboxMenu = new MyWrappingMenu(sRes.getString("start.Toolboxes")); //NON-NLS
    private MyWrappingMenu fSimulinkMenu = new MyWrappingMenu(sRes.getString("start.Simulink")); //NON-NLS
    private MyWrappingMenu fBlocksetMenu = new MyWrappingMenu(sRes.getString("start.Blocksets")); //NON-NLS
    private MyWrappingMenu fProtoMenu = new MyWrappingMenu("Internal Tools");   //NON-NLS
    /**
     * Latest product list, from the first press or from infoChanged. It stays null until the
     * button is first pressed.
     */
    private Product[] fProds;
    /**
     * Set on the first item state change; infoChanged builds the menu only after this is true.
     */
    private boolean fInitiallyPressed = false;
    /**
     * Ensures the key and mouse listeners are attached once, although createMenu runs on every
     * rebuild.
     */
    private boolean fListenersEnabled = false;
    /**
     * True when the first press found no products. When infoChanged later delivers a non-empty
     * list, the menu is shown without another press.
     */
    private boolean fPressPending = false;

    // Table to map file name to icon
    private Hashtable fIconHashtable = new Hashtable(233);

    /**
     * Kept in a field so the drop target set up in the constructor has a listener held by the
     * button.
     */
    private DropTargetListener fDropTargetListener = null;

    /**
     * The button starts disabled and the menu is not built here. Evaluating an empty command with
     * IsReadyCompletionObserver enables the button once the engine completes that request.
     */
    public MatlabStartButton() {
        super(sRes.getString("start.ButtonTitle"));

        // The static methods and the dispatch helpers act on sButton, so the most recently
        // constructed button is the one they enable and refresh.
        sButton = this;

        // The field starts null, so each button creates its own engine handle here.
        if (fMatlab == null) {
           fMatlab = new Matlab();
        }

        // Load the unknown icon.
        // Do not use resources for this so that we can install
        // it in the table as well
        sUnknownIcon = loadIcon(sUnknownImagePath);
        // Caching the fallback under UNKNOWN lets loadIcon hand it back without a further disk
        // lookup.
        fIconHashtable.put(UNKNOWN, sUnknownIcon);

        // Keep the menuItems information in the hash table
        fMenuItems = new Hashtable(501);

        // The button's own icon is a class-path resource, not a toolbox file.
        setIcon(new ImageIcon(getClass().getResource("/com/mathworks/mde/desk/resources/matlab_small_14.png"))); //NON-NLS

        // Stays disabled until the readiness evaluation below completes.
        setStartButtonState(false);
        addItemListener(new MyItemListener());

        // The empty command does no work itself; its completion is the signal that evaluation is
        // possible, which enables the button.
        fMatlab.eval("", new IsReadyCompletionObserver());

        // Bold text is applied for every default locale language except Japanese.
        if(!Locale.getDefault().getLanguage().equals("ja")) {setFont(getFont().deriveFont(Font.BOLD));};
        setHorizontalTextPosition(SwingConstants.RIGHT);
        setMargin(new Insets(0, 0, 0, 0));

        setName("Matlab Start Button");   //NON-NLS
        getAccessibleContext().setAccessibleName("Matlab Start Button");
        fDropTargetListener = new DragListener();
        // Registers the button as a drop target; DragListener accepts text and passes it to the
        // shortcut editor.
        new DropTarget(this, fDropTargetListener);
    }

    // Gets called whenever a change to the products that the button cares about occurs
    //
    @Override
    public void infoChanged(final Product[] aProds) {
        // The open popup is about to be replaced, so its selection path is cleared first to close
        // it.
        if (fMenu != null && fMenu.isVisible()) {
            MenuSelectionManager.defaultManager().clearSelectedPath();
        }

        // Track the new product list
        fProds = aProds;

        // Rebuilds only after the first press and only for a non-empty list; an empty list leaves
        // the current menu and enabled state as they are.
        if (fInitiallyPressed && fProds.length > 0) {

            createMenu();
            continueInitializingMenus();
            sSubMenusInitialized = true;

            setStartButtonState(true);
            sButton.setCursor(Cursor.getDefaultCursor());

            // Shows the menu the user asked for on a first press that found no products.
            if (fPressPending) {
                showMenu();
            }
        }
    }

    // Creates basic menu structure and inserts menu items that do not require full product info
    private void createMenu() {

        // Closes any popup still showing, since a new one replaces it below.
        if (fMenu != null && fMenu.isShowing()) {
            MenuSelectionManager.defaultManager().clearSelectedPath();
        }

        // Marks product submenus as unfilled, because the new popup's category menus start empty
        // until continueInitializingMenus runs.
        sSubMenusInitialized = false;
        fMenu = new MJPopupMenu();

        // fWrappingMenus means that we are refreshing the menu, and that these menus
        // need to be flushed, and new ones created (no need to create new hashtable though)
        if (fWrappingMenus != null) {
            // Removes the old items from each recorded category menu. Without this, the reused
            // fixed menus would keep the previous build's entries and show duplicates.
            final Enumeration enumeration = fWrappingMenus.keys();

            while (enumeration.hasMoreElements()) {
                ((MyWrappingMenu)fWrappingMenus.get(enumeration.nextElement())).removeAll();
            }

            fWrappingMenus.clear();
        }

        // reset the table
        if (fMenuItems != null) {
            // Drops the old callbacks. New items get higher numbers because sHashCounter is not
            // reset.
            fMenuItems.clear();
        }

        // Add the event listeners only once.

        if (!fListenersEnabled) {
            // Listeners are added here, not in the constructor, so Enter and mouse tracking start
            // with the first menu build.
            addKeyListener(new MyKeyListener());
            addMouseListener(new MyMouseListener());
            fListenersEnabled = true;
        }

        fMenu.setName("StartMainMenu"); //NON-NLS
        // Makes the popup always use a heavyweight window instead of drawing it inside the frame's
        // layered pane.
        fMenu.setLightWeightPopupEnabled(false);
        fMenu.addPopupMenuListener(new MyPopupListener());

        // The Desktop Tools menu is filled further down and placed after the Shortcuts menu.
        final MyWrappingMenu hi = new MyWrappingMenu(sRes.getString("start.DesktopTools")); //NON-NLS
        hi.setName("start_DesktopMenu"); //NON-NLS
        hi.getAccessibleContext().setAccessibleName(sRes.getString("start.DesktopTools"));
        fMatlabMenu.setName("start_MatlabMenu"); //NON-NLS
        fMatlabMenu.getAccessibleContext().setAccessibleName(sRes.getString("start.Matlab"));
        fMatlabMenu.setIcon(loadIcon(sMLImagePath));
        fToolboxMenu.setName("start_toolboxMenu"); //NON-NLS
        fToolboxMenu.getAccessibleContext().setAccessibleName(sRes.getString("start.Toolboxes"));
        fToolboxMenu.setIcon(loadIcon(sMLImagePath));
        fSimulinkMenu.setName("start_simulinkMenu"); //NON-NLS
        fSimulinkMenu.getAccessibleContext().setAccessibleName(sRes.getString("start.Simulink"));
        fSimulinkMenu.setIcon(loadIcon(sSLImagePath));
        fBlocksetMenu.setName("start_blocksetMenu"); //NON-NLS
        fBlocksetMenu.getAccessibleContext().setAccessibleName(sRes.getString("start.Blocksets"));
        fBlocksetMenu.setIcon(loadIcon(sSLImagePath));
        fProtoMenu.setName("start_protoMenu"); //NON-NLS
        fProtoMenu.setIcon(loadIcon(sProtoImagePath));

        // Each fixed category is removed from this vector once placed, so the loop further down
        // adds only the remaining categories. A fixed category is placed only if it has display
        // items and contains products.
        final Vector usedAreas = ProductInfoUtils.getCategoriesWithDisplayItems();
        // Replaced on each build after the old table was emptied above.
        fWrappingMenus = new Hashtable(13);

        // Start out with MATLAB, Toolboxes, Simulink and Blocksets
        if (usedAreas.contains("matlab") && ProductInfoUtils.areaContainsProducts("matlab")) { //NON-NLS
            // The fixed order on the popup is MATLAB, Toolboxes, Simulink, Blocksets, then
            // internal, then any other categories in vector order.
            fMenu.add(fMatlabMenu);
            fWrappingMenus.put("matlab", fMatlabMenu); //NON-NLS
            usedAreas.removeElement("matlab"); //NON-NLS
        }

        if (usedAreas.contains("toolbox") && ProductInfoUtils.areaContainsProducts("toolbox")) { //NON-NLS
            fMenu.add(fToolboxMenu);
            fWrappingMenus.put("toolbox", fToolboxMenu); //NON-NLS
            usedAreas.removeElement("toolbox"); //NON-NLS
        }

        if (usedAreas.contains("simulink") && ProductInfoUtils.areaContainsProducts("simulink")) { //NON-NLS
            fMenu.add(fSimulinkMenu);
            fWrappingMenus.put("simulink", fSimulinkMenu); //NON-NLS
            usedAreas.removeElement("simulink"); //NON-NLS
        }

        if (usedAreas.contains("blockset") && ProductInfoUtils.areaContainsProducts("blockset")) { //NON-NLS
            fMenu.add(fBlocksetMenu);
            fWrappingMenus.put("blockset", fBlocksetMenu); //NON-NLS
            usedAreas.removeElement("blockset"); //NON-NLS
        }

        // Internal category
        if (usedAreas.contains("internal") && ProductInfoUtils.areaContainsProducts("internal")) { //NON-NLS

            // Next do the Proto Tools menu
            fMenu.add(fProtoMenu);
            fWrappingMenus.put("internal", fProtoMenu); //NON-NLS
            usedAreas.removeElement("internal"); //NON-NLS

            // Put into the internal menu before product items, so it appears first there.
            addMenuItem(fProtoMenu, "Add MWTools to path", "addpath([matlabroot filesep 'toolbox' filesep 'mwtools'])", sHashCounter, sUnknownIcon); //NON-NLS
        }

        for (Enumeration e = usedAreas.elements(); e.hasMoreElements();) {
            final String name = (String)e.nextElement();

            if (ProductInfoUtils.areaContainsProducts(name)) {
                final String newMenuName = name;
                final MyWrappingMenu newMenu = new MyWrappingMenu(newMenuName);
                // The category's icon location is resolved and cached through loadIcon against the
                // Matlab root.
                newMenu.setIcon(loadIcon(ProductInfoUtils.getIconLocationForCategory(name)));

                fMenu.add(newMenu);
                // The menu title keeps the category's own case, but the key is lower-cased so the
                // lower-cased lookup in continueInitializingMenus finds it.
                fWrappingMenus.put(name.toLowerCase(), newMenu);
            }
        }

        // Separates the product category menus from the tools and web menus.
        fMenu.addSeparator();

        // Desktop menu

        // Initialize icons
        final  ImageIcon sToolsIcon = new ImageIcon(getClass().getResource(sToolsImagePath));
        final ImageIcon sGuiIcon =  loadIcon(sGuiIconPath);
        // Because this path was cached by the constructor, this returns the cached icon without
        // reading the file again.
        sUnknownIcon = loadIcon(sUnknownImagePath);

        // Create and insert Shortcuts menu
        final MyWrappingMenu shortsMenu = new MyWrappingMenu(sRes.getString("start.Shortcuts"));
        // This exact name, together with an item count of zero, makes
        // MyWrappingMenu.setPopupMenuVisible fill the shortcuts menu on first open. Renaming it
        // would leave the menu empty.
        shortsMenu.setName("start_ShortcutsMenu"); //NON-NLS
        shortsMenu.getAccessibleContext().setAccessibleName(sRes.getString("start.Shortcuts"));
        shortsMenu.setIcon(new ImageIcon(getClass().getResource("/com/mathworks/mlwidgets/shortcuts/resources/shortcuts.gif")));   //NON-NLS
        fMenu.add(shortsMenu);

        fMenu.addSeparator();

        // Create Desktop Tools menu
        hi.setIcon(sToolsIcon);
        // Each callback is a command string that MyAction later evaluates. Each addMenuItem call
        // takes the next command number.
        addMenuItem(hi, "Command History", "com.mathworks.mde.desk.MLDesktop.getInstance.showCommandHistory", sHashCounter, sGuiIcon);  //NON-NLS

        addMenuItem(hi, "Current Directory", "filebrowser", sHashCounter, sGuiIcon); //NON-NLS
        final ImageIcon sViewXMLSrcIcon = new ImageIcon(getClass().getResource("/com/mathworks/mde/desk/resources/viewxmlsrc.gif"));  //NON-NLS
        addMenuItem(hi, sRes.getString("start.srcViewer"), "com.mathworks.mde.desk.InfoXmlSourceViewer.invoke", sHashCounter, sViewXMLSrcIcon); //NON-NLS
        final ImageIcon sEditorIcon = new ImageIcon(getClass().getResource(sEditorImagePath));   //NON-NLS
        addMenuItem(hi, sRes.getString("start.Editor"), "edit", sHashCounter, sEditorIcon); //NON-NLS
        addMenuItem(hi, sRes.getString("start.Path"), "pathtool", sHashCounter, sGuiIcon);    //NON-NLS
        addMenuItem(hi, "Workspace", "workspace", sHashCounter, sGuiIcon);   //NON-NLS

        fMenu.add(hi);

        // The student flag decides which web entries are added: login, FAQ, center and store for
        // students, and the Account submenu plus update check for others.
        final boolean isStudentVersion = Matlab.isStudentVersion();

        // Web menu
        final ImageIcon sWebIcon = loadIcon(sWebImagePath);
        final MyWrappingMenu WebMenu = new MyWrappingMenu(sRes.getString("start.Web"));
        WebMenu.setName("start_webMenu"); //NON-NLS
        WebMenu.getAccessibleContext().setAccessibleName(sRes.getString("start.Web"));
        WebMenu.setIcon(sWebIcon);
        // Each web entry's callback is a web command with the -browser option, evaluated like any
        // other menu command.
        addMenuItem(WebMenu, sRes.getString("menuitem.TheMathWorksWebSite"), "web http://www.vendor.example/pl_homepage -browser;", sHashCounter, sWebIcon); //NON-NLS
        // log into
        if (isStudentVersion) {
          addMenuItem(WebMenu, sRes.getString("menuitem.StudentLogin"), "web http://www.vendor.example/pl_accesslogin -browser;", sHashCounter, sWebIcon); //NON-NLS
        }

        // Products
        addMenuItem(WebMenu, sRes.getString("menuitem.Products"), "web "+ (Matlab.isStudentVersion() ? "http://www.vendor.example/pl_studentversion" : "http://www.vendor.example/pl_products") + " -browser;", sHashCounter, sWebIcon); //NON-NLS

        // Support
        addMenuItem(WebMenu, sRes.getString("menuitem.Support"), "web http://www.vendor.example/pl_support -browser;", sHashCounter, sWebIcon); //NON-NLS

        // Training
        addMenuItem(WebMenu, sRes.getString("menuitem.Training"), "web http://www.vendor.example/pl_training -browser;", sHashCounter, sWebIcon); //NON-NLS

        // Students get three extra web entries here; other users get an Account submenu with
        // login, passcode and trial entries.
        if (isStudentVersion) {

          // Student FAQ
          addMenuItem(WebMenu, sRes.getString("menuitem.StudentFAQ"), "web http://www.vendor.example/pl_studentfaq -browser;", sHashCounter, sWebIcon); //NON-NLS

          // Student Center
          addMenuItem(WebMenu, sRes.getString("menuitem.StudentCenter"), "web http://www.vendor.example/pl_studentcenter -browser;", sHashCounter, sWebIcon); //NON-NLS

          // Web store
          addMenuItem(WebMenu, sRes.getString("menuitem.WebStore"), "web http://www.vendor.example/pl_store -browser;", sHashCounter, sWebIcon); //NON-NLS

        } else {

          // Create account sub-menu
          final MyWrappingMenu accountMenu = new MyWrappingMenu(sRes.getString("menu.Account"));
          // The Account submenu shares the web icon and is nested inside the Web menu.
          accountMenu.setIcon(sWebIcon);
          accountMenu.setName("start_accountMenu"); //NON-NLS

          // Log in
          addMenuItem(accountMenu, sRes.getString("menuitem.Login"), "web http://www.vendor.example/pl_accesslogin -browser;", sHashCounter, sWebIcon); //NON-NLS

          // Manage passcodes
          addMenuItem(accountMenu, sRes.getString("menuitem.Passcodes"), "web http://www.vendor.example/pl_passcode -browser;", sHashCounter, sWebIcon); //NON-NLS

          // Manage trials
          addMenuItem(accountMenu, sRes.getString("menuitem.Trials"), "web http://www.vendor.example/pl_trials -browser;", sHashCounter, sWebIcon); //NON-NLS

          // The Account submenu is added to the Web menu after its products, support and training
          // entries.
          WebMenu.add(accountMenu);
        }

        // Check for updates
        if(!isStudentVersion) {
          // Runs the update check against the desktop's main frame; it is offered only outside the
          // student version.
          addMenuItem(WebMenu, sRes.getString("menuitem.CheckForUpdates"), "com.mathworks.mde.updates.UpdateCheck.invoke(com.mathworks.mde.desk.MLDesktop.getInstance.getMainFrame);", sHashCounter, sWebIcon); //NON-NLS
        }

        // Separator
        WebMenu.addSeparator();

        // MATLAB Central web site
        addMenuItem(WebMenu, sRes.getString("menuitem.MATLABCentral"), "web http://www.vendor.example/pl_mlc -browser;", sHashCounter, sWebIcon); //NON-NLS

        // File exchange web site
        addMenuItem(WebMenu, sRes.getString("menuitem.MATLABFileExchange"), "web http://www.vendor.example/pl_fileexchange -browser;", sHashCounter, sWebIcon); //NON-NLS

        // MATLAB newsgroup access
        addMenuItem(WebMenu, sRes.getString("menuitem.MATLABNewsgroupAccess"), "web http://www.vendor.example/pl_newsreader -browser;", sHashCounter, sWebIcon); //NON-NLS

        // Newsletters web site
        addMenuItem(WebMenu, sRes.getString("menuitem.Newsletters"), "web http://www.vendor.example/pl_newsletters -browser;", sHashCounter, sWebIcon); //NON-NLS

        // The Web menu is added after Desktop Tools, followed by the top-level entries below.
        fMenu.add(WebMenu);

        // Preferences
        final ImageIcon sPrefIcon = new ImageIcon(getClass().getResource(sPrefImagePath)); //NON-NLS
        // addPopupMenuItem places these last four entries directly on the top-level popup instead
        // of inside a submenu.
        addPopupMenuItem(fMenu, sRes.getString("start.Prefs"), "preferences", sHashCounter, sPrefIcon); //NON-NLS

        // Find files menu item
        final ImageIcon sFindIcon =  new ImageIcon(getClass().getResource(sFindImagePath));
        addPopupMenuItem(fMenu, sRes.getString("menuitem.FindFiles"), "com.mathworks.mde.find.FindFiles.invoke", sHashCounter, sFindIcon); //NON-NLS

        // Help
        addPopupMenuItem(fMenu, sRes.getString("start.Help"), "helpbrowser", sHashCounter, loadIcon(sHelpImagePath)); //NON-NLS

        // Demos
        addPopupMenuItem(fMenu, sRes.getString("start.Demos"), "demo", sHashCounter, loadIcon(sDemoImagePath)); //NON-NLS
    }

    // Creates product submenus and inserts menu items using full product info
    private void continueInitializingMenus() {

        // Set before the work so that a submenu opened during filling does not start a second
        // fill.
        sSubMenusInitialized = true;
        MyWrappingMenu menu = null;

        // This is used to avoid adding menu items which have
        // unsupported platfrom or not installed product in the dependency.
        boolean foundDep = true;

        // Products with a null entry, name or filename are skipped, because the name becomes the
        // submenu title and the filename gives the icon search directory.
        for (int i = 0; i < fProds.length; i++) {
            if (fProds[i] == null
                    || fProds[i].getName() == null
                    || fProds[i].getFilename() == null) {
                continue;
            }

            // Lower-cased to match the keys in fWrappingMenus.
            final String menuName =  fProds[i].getCategory().toLowerCase();
            final String productDirectory = fProds[i].getName();
            final ProductItem[] productItems = fProds[i].getItems();

            // Make sure it is a valid Menu Prod;
            if (productItems == null) {
                // A product without an item array gets no submenu at all.
                continue;
            }

            // Add a new menu for the Product
            if (fWrappingMenus.containsKey(menuName)) {
                // Looks up the top-level menu for this product's category.
                menu = (MyWrappingMenu)fWrappingMenus.get(menuName);
            }

            // Each product gets its own submenu titled by its name, with the name also used in the
            // component name.
            final MyWrappingMenu newMenuPanel = new MyWrappingMenu(productDirectory);
            newMenuPanel.setName("start_" + productDirectory); //NON-NLS

            // Products named matlab, simulink or internal are not nested, and their items go
            // directly into the fixed menus below. Other products are attached only when a parent
            // menu was found.
            if (!(productDirectory.toLowerCase().equals("matlab")    || //NON-NLS
                  productDirectory.toLowerCase().equals("simulink")  || //NON-NLS
                  productDirectory.toLowerCase().equals("internal")) && //NON-NLS
                menu != null) {
                // Attached before its items are added; items added later still appear because they
                // go into the same menu object.
                menu.add(newMenuPanel);
            }

            // Add the Product's Items
            final File tempF = new File(fProds[i].getFilename());
            // loadIcon will load the icon if it does not exists in the hash table already.
            newMenuPanel.setIcon(loadIcon(fProds[i].getIconLoc(),
                                          tempF.getParent()));

            for (ProductItem productItem : productItems) {
                // An item is dropped when any listed dependency is not installed. Names are
                // trimmed and lower-cased before the check, so " Simulink" is looked up as
                // "simulink".
                if (productItem.getDependencies() != null) {
                    String[] depenArray = productItem.getDependencies();
                    for (int depIndex = 0; depIndex < depenArray.length; depIndex++) {

                        if (!ProductInfoUtils.isProductInstalled(depenArray[depIndex].trim().toLowerCase())) {
                            foundDep = false;
                        }
                    }
                }
                if (productItem.getUnsupportedPlatforms() != null) {
                    String[] unsupportedArray = productItem.getUnsupportedPlatforms();
                    for (int index = 0; index < unsupportedArray.length; index++) {
                        // Only "pc" and "unix" are recognized. For example, "pc" listed on Windows
                        // drops the item, and any other platform string is ignored.
                        String tempPlatform = unsupportedArray[index].trim();
                        boolean pcPlaform = false;
                        if (tempPlatform.equals("pc")) {
                            pcPlaform = PlatformInfo.isWindows();
                        } else if (tempPlatform.equals("unix")) {
                            pcPlaform = PlatformInfo.isUnix();
                        }
                        if (pcPlaform) {
                            foundDep = false;
                        }

                    }
                }

                // Items that passed both checks are added; items from matlab, simulink or internal
                // go to the fixed menus instead of the product's own submenu.
                if (foundDep) {
                    final String lowercaseProductDirectoryName = productDirectory.toLowerCase();
                    // If the productDirectory is matlab or simulink then we should add the item to
                    // that menu instead of a menu with the name of the productDirectory inside matlab or
                    // simulink.
                    if (lowercaseProductDirectoryName.equals("matlab")) { //NON-NLS
                        addMenuItem(fMatlabMenu, productItem.getLabel(), productItem.getCallback(),
                                    sHashCounter, loadIcon(productItem.getIconLocation(), tempF.getParent()));
                    } else if (lowercaseProductDirectoryName.equals("simulink")) { //NON-NLS
                        addMenuItem(fSimulinkMenu, productItem.getLabel(), productItem.getCallback(), sHashCounter,
                                    loadIcon(productItem.getIconLocation(), tempF.getParent()));
                    } else if (lowercaseProductDirectoryName.equals("internal")) { //NON-NLS
                        addMenuItem(fProtoMenu, productItem.getLabel(), productItem.getCallback(), sHashCounter,
                                    loadIcon(productItem.getIconLocation(), tempF.getParent()));
                    } else {
                        addMenuItem(newMenuPanel, productItem.getLabel(), productItem.getCallback(), sHashCounter,
                                    loadIcon(productItem.getIconLocation(), tempF.getParent()));
                    }
                }

                // Reset so each item is judged only by its own dependencies and platforms.
                foundDep = true;
            }
        }
    }


    /**
     * Files the callback under the decimal string of commandNumber and gives the item a MyAction
     * holding the same number, then advances the counter. Shown callers pass sHashCounter, so the
     * key is the counter's current value. For example, 7 stores "7", the action carries 7, and the
     * counter becomes 8. The label gets two leading spaces for padding, and the component name is
     * the parent's name plus "_" plus the label.
     */
    private void addMenuItem(MJMenu comp, String label, String callback,
                             int commandNumber, ImageIcon icon) {
        fMenuItems.put(Integer.toString(commandNumber),
                                    new StartMenuItem(label, callback, null, null));
        final MyMenuItem menuItem = new MyMenuItem(new MyAction("  " + label, commandNumber)); //NON-NLS
        menuItem.setName(comp.getName() + "_" + label);
        menuItem.setIcon(icon);
        comp.add(menuItem);
        sHashCounter++;
    }


    /**
     * Same filing and numbering as addMenuItem, but the item is placed directly on the top-level
     * popup.
     */
    private void addPopupMenuItem(MJPopupMenu comp, String label, String callback,
                                  int commandNumber, ImageIcon icon) {
        fMenuItems.put(Integer.toString(commandNumber),
                                    new StartMenuItem(label, callback, null, null));
        final MyMenuItem menuItem = new MyMenuItem(new MyAction("  " + label, commandNumber)); //NON-NLS
        menuItem.setName(comp.getName() + "_" + label);
        menuItem.setIcon(icon);
        comp.add(menuItem);
        sHashCounter++;
    }

    /**
     * Enables or disables sButton, not necessarily this instance. Off the event dispatch thread
     * the change is queued with invokeLater, so the caller may return before it takes effect.
     */
    private void setStartButtonState(boolean state){
        if (SwingUtilities.isEventDispatchThread()) {
            sButton.setEnabled(state);
        } else {
            SwingUtilities.invokeLater(new SetButtonEnabledDispatch(state));
        }
    }

    // Enables or disables the start button on the event dispatch thread.
    private class SetButtonEnabledDispatch implements Runnable {
        /**
         * Captured at construction so the queued run applies the state that was requested.
         */
        boolean fState;

        public SetButtonEnabledDispatch(boolean state) {
            fState = state;
        }

        public void run() {
            sButton.setEnabled(fState);
        }
    }

    /**
     * Fills the shortcuts menu from the top-level shortcut tree, then adds a separator followed by
     * the New Shortcut and Organize Shortcuts entries.
     */
    private void continueCreatingShortcutsMenu(final MyWrappingMenu menu) {
        addShortcutsToNode(ShortcutUtils.getTopLevelItems(), menu, true);
        menu.addSeparator();
        final MyMenuItem mi = new MyMenuItem(new NewFavoriteAction());
        mi.setIcon(new ImageIcon(getClass().getResource("/com/mathworks/mlwidgets/shortcuts/resources/new_shortcut.gif"))); //NON-NLS
        menu.add(mi);
        final MyMenuItem mi2 = new MyMenuItem(new OrganizeFavsAction());
        mi2.setIcon(new ImageIcon(getClass().getResource("/com/mathworks/mlwidgets/shortcuts/resources/shortcut_organizer.gif"))); //NON-NLS
        menu.add(mi2);
    }

    /**
     * Categories become nested submenus filled recursively, and plain shortcuts become command
     * items through addMenuItem. A category whose label equals the top-level node name is not
     * attached to current. An empty array produces a single placeholder item.
     */
    private void addShortcutsToNode(final Shortcut[] comesFirst, final MyWrappingMenu current, boolean recursive) {
        for (int i = 0; i < comesFirst.length; i++) {
            final Shortcut item = comesFirst[i];
            if (item instanceof Category) {
                final MyWrappingMenu thisMenu = new MyWrappingMenu(item.getLabel());
                thisMenu.setIcon(item.getIcon());
                if (!item.getLabel().equals(ShortcutUtils.getTopLevelNodeName())) {
                    current.add(thisMenu);
                }
                final Shortcut[] nextLevel =
                    (Shortcut[])((Category)item).getItems().toArray(new Shortcut[]{});
                addShortcutsToNode(nextLevel, thisMenu, true);
            } else {
                addMenuItem(current, item.getLabel(), item.getCallback(), sHashCounter, item.getIcon());
            }
        }

        // The placeholder's callback is an empty string, so clicking it evaluates an empty
        // command.
        if (comesFirst.length == 0) {
            addMenuItem(current, sRes.getString("start.Empty"), "", sHashCounter, null); //NON-NLS
        }
    }

    /**
     * Re-parses all product info; the menu itself is not rebuilt by this call.
     */
    public static void refresh() {
        refresh(true);
    }

    /**
     * Returns the current popup, or null before the first build.
     */
    public final Object getPopupForQE() {
        return fMenu;
    }

    // Listens for deactivation of the window containing this button
    public void addNotify() {
        // Requires the button to be inside a window when it is added, because windowForComponent's
        // result is used directly.
        fDeactivateHandler = new DeactivateHandler();
        SwingUtilities.windowForComponent(this).addWindowListener(fDeactivateHandler);
        super.addNotify();
    }

    /**
     * Removes the handler registered in addNotify from the same window.
     */
    public void removeNotify() {
        SwingUtilities.windowForComponent(this).removeWindowListener(fDeactivateHandler);
        fDeactivateHandler = null;
        super.removeNotify();
    }

    /**
     * Menu action that runs the callback filed under its command number.
     */
    private class MyAction extends AbstractAction {
        int fCommandNumberKey;

        public MyAction(String label, int commandNumberKey) {
            super(label);
            fCommandNumberKey = commandNumberKey;
        }

        /**
         * Toggles the button off, shows a wait cursor on the button and on its parent's parent,
         * and evaluates the callback with console output. CallbackCompletionObserver restores both
         * cursors when evaluation completes.
         */
        public void actionPerformed(ActionEvent event) {

                StartMenuItem xMenuItem = null;
                sButton.doClick();
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                getParent().getParent().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                // The number was filed by addMenuItem or addPopupMenuItem when this action was
                // created.
                xMenuItem = (StartMenuItem) fMenuItems.get(Integer.toString(fCommandNumberKey));

                fMatlab.evalConsoleOutput(xMenuItem.getCallback(), new CallbackCompletionObserver());
        }
    }

    /**
     * A favorites change rebuilds the menu without re-parsing product info.
     */
    private class FavoritesChangedListener implements ActionListener {
        public void actionPerformed(ActionEvent event) {
            MatlabStartButton.refresh(false);
        }
    }

    // This method loads the image icon according to the path specified.
    // Only one icon is loaded for an unique full path and stored in a table for later use.
    private ImageIcon loadIcon(String path) {
        // Uses the Matlab root as the directory for the relative fallback lookup.
        return loadIcon(path, fMatlabRoot);
    }

    /**
     * Expands $toolbox or $matlabroot against the Matlab root, then returns a cached icon for that
     * path if one exists. Otherwise it tries the path as given, then parentPath + "/" + path. A
     * successful load is cached under whichever string loaded, and if both attempts fail it
     * returns the UNKNOWN entry without caching anything. For example, "icon.gif" with parent "/p"
     * is tried as "icon.gif" and then as "/p/icon.gif".
     */
    private ImageIcon loadIcon(String path, String parentPath) {
        if (path.startsWith("$toolbox")) {
            path = fMatlabRoot + path.replace('$', File.separator.charAt(0));
        }
        if (path.startsWith("$matlabroot")) {
            path = fMatlabRoot + StringUtils.replaceAllStrings(path, "$matlabroot", File.separator);
        }

        if (fIconHashtable.containsKey(path)) {
            return (ImageIcon)fIconHashtable.get(path);
        }

        ImageIcon q = new ImageIcon(path);

        // COMPLETE means the image data finished loading; any other status is treated as a missing
        // file.
        if (q.getImageLoadStatus() == MediaTracker.COMPLETE) {
            fIconHashtable.put(path, q);
        } else {
            // Set the key to be the absoluted directory
            String key = parentPath + "/" + path;
            q = new ImageIcon(key);

            if (q.getImageLoadStatus() != MediaTracker.COMPLETE) {
                return (ImageIcon)fIconHashtable.get(UNKNOWN);
            }

            fIconHashtable.put(key, q);
        }

        return q;
    }


    // This notifies us whether the mouse is in the start
    // menu button
    private void notifyMouseEntered(boolean val) {
        // Called from the mouse listeners of MyWrappingMenu and MyMenuItem.
        fMouseInBounds = val;
    }


    /**
     * The first state change, while no product list is held yet, fetches all product info and
     * registers listeners for product and favorites changes. It then builds and shows the menu if
     * products exist, or marks the press as pending otherwise.
     */
    private class MyItemListener implements ItemListener {
        public void itemStateChanged(ItemEvent event) {

            if (!fInitiallyPressed && fProds == null) {
                fInitiallyPressed = true;
                fProds = ProductInfoUtils.getAllProductsInfo();

                // An empty list leaves the wait cursor on and the menu unbuilt until infoChanged
                // delivers products.
                fPressPending = (fProds.length == 0);
                ProductInfoUtils.registerInfoListener(sButton);
                ShortcutUtils.addFavoritesListener(new FavoritesChangedListener());
                sButton.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                if (fProds.length > 0) {
                    createMenu();
                    continueInitializingMenus();
                    sSubMenusInitialized = true;
                    setStartButtonState(true);
                    sButton.setCursor(Cursor.getDefaultCursor());
                    showMenu();
                }
            }
            // On later presses the menu opens when the button becomes selected and the popup is
            // not already visible; deselection is handled by the popup listener.
            if (fInitiallyPressed && fMenu != null && !fMenu.isVisible() && isSelected()) {
                showMenu();
            }
        }
    }

    /**
     * Opens the popup upward by subtracting its preferred height from the button's y. For example,
     * y 5 with a 300-pixel menu gives -295. It also clears any pending press.
     */
    private void showMenu() {
        fPressPending = false;
        final int x = getX();
        final int y = getY() - fMenu.getPreferredSize().height;

        fMenu.show(this, x, y);
    }

    /**
     * true re-parses product info only; false rebuilds the menu on the latest button, if one
     * exists, without re-parsing.
     */
    private static void refresh(boolean resetProducts) {
        if (resetProducts) {
            ProductInfoUtils.clearAndReparseProducts();
        }

        // only create menu without product info now if this
        // was triggered by a change to favorites
        if (sButton != null && !resetProducts) {
            sButton.createMenu();
        }
    }

    // Returns the minimum size.
    // Adds 4 pixels to the width and uses a fixed height.
    public Dimension getMinimumSize() {
        Dimension size = super.getMinimumSize();
        // For example, a super minimum of 80 by 24 becomes 84 by 21; the height is always 21,
        // whatever the font.
        size.width += 4;
        size.height = 21;
        return size;
    }

    /**
     * Preferred size is tied to the minimum, so layouts size the button only through
     * getMinimumSize.
     */
    public Dimension getPreferredSize() {
        return getMinimumSize();
    }

    /**
     * Holds the data filed for a command number. Shown callers set only the label and callback and
     * pass null for icon and dependency.
     */
    private class StartMenuItem {

        private String fLabel;
        private String fCallback;
        private String fIcon;
        private String fDepen;

        public StartMenuItem(String label, String callback, String icon, String depen) {
            fLabel = label;
            fCallback = callback;
            fIcon = icon;
            fDepen = depen;
        }

        public String getLabel() {
            return fLabel;
        }

        public String getCallback() {
            return fCallback;
        }

        public String getIcon() {
            return fIcon;
        }

        public String getDependency() {
            return fDepen;
        }
    }

    /**
     * Undoes the wait cursors set by MyAction once the evaluation finishes.
     */
    private class CallbackCompletionObserver implements CompletionObserver {
        public CallbackCompletionObserver() {
        }

        public void completed(int i, Object o) {
            setCursor(Cursor.getDefaultCursor());
            getParent().getParent().setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * Completes the readiness check begun in the constructor by enabling the button.
     */
    private class IsReadyCompletionObserver implements CompletionObserver {
        public IsReadyCompletionObserver() {
        }

        public void completed(int i, Object o) {
            setStartButtonState(true);
        }
    }

    private class MyPopupListener implements PopupMenuListener {
        public void popupMenuCanceled(PopupMenuEvent event) {}

        /**
         * When the popup closes while the pointer is not over one of its entries, the button is
         * toggled off afterwards, unless a mouse button is held on the start button. Queuing with
         * invokeLater lets the closing finish first. The flag is then reset so a stale value does
         * not affect the next close.
         */
        public void popupMenuWillBecomeInvisible(PopupMenuEvent event) {

            if (!fMouseInBounds) {

                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        if (!fPressed) {
                            sButton.doClick();
                        }
                    }
                });
            }

            // invalidate the mouse position
            fMouseInBounds = false;
        }

        public void popupMenuWillBecomeVisible(PopupMenuEvent event) {}
    }

    /**
     * Enter on the focused button toggles it once the menu exists; keyPressed records the key code
     * because keyTyped events carry no key code.
     */
    private class MyKeyListener extends KeyAdapter {
        private int fLastKeyCode;

        public void keyPressed(KeyEvent event) {
            fLastKeyCode = event.getKeyCode();
        }

        public void keyTyped(KeyEvent event) {
            if (fMenu != null && fLastKeyCode == KeyEvent.VK_ENTER) {
                doClick();
            }
        }
    }

    // Tracks whether the mouse button is held down on the start button.
    private class MyMouseListener extends MouseAdapter {
        /**
         * The flag is read by MyPopupListener so a press on the button itself is not also treated
         * as a close from outside.
         */
        public void mousePressed(MouseEvent event) {
            fPressed = true;
        }
        public void mouseReleased(MouseEvent event) {
            fPressed = false;
        }
    }

    /**
     * Submenu with the panel look that reports pointer entry and exit, fills itself lazily, and
     * splits into a "More" submenu when too tall for the screen.
     */
    private class MyWrappingMenu extends MJMenu implements MouseListener {
        /**
         * Screen height is read once, when the menu is created.
         */
        private final int screenHeight = Toolkit.getDefaultToolkit().getScreenSize().height;
        /**
         * Bottom edge of the button's window when this submenu was last opened; -1 means it has
         * not been opened yet.
         */
        private int fLastDesktopY = -1;

        /**
         * Same setup as the titled constructor, without a title.
         */
        public MyWrappingMenu() {

            addMouseListener(this);

            // Use the panel menu UI
            setUI(new PanelMenuUI());

            // Increase padding around text to make more attractive
            setMargin(new Insets(2, 2, 2, 6));
        }

        public MyWrappingMenu(String title) {

            // The two leading spaces pad the title; unwrapMenu trims text before comparing it with
            // the "More" label because of this.
            super("  " + title);
            addMouseListener(this);

            // Use the panel menu UI
            setUI(new PanelMenuUI());

            // Increase padding around text to make more attractive
            setMargin(new Insets(2, 2, 2, 6));
        }

        /**
         * Lets the popup listener and the deactivate handler tell that the pointer is inside the
         * menus.
         */
        public void mouseEntered(MouseEvent e) {
            notifyMouseEntered(true);
        }

        public void mouseExited(MouseEvent e) {
            notifyMouseEntered(false);
        }

        public void mousePressed(MouseEvent e) {}
        public void mouseClicked(MouseEvent e) {}
        public void mouseReleased(MouseEvent e) {}

        // Do more processing here to determine whether it should wrap or not
        public void setPopupMenuVisible(boolean visible) {

            // The shortcuts menu is filled the first time it is opened while empty.
            if (getName() != null && getName().equals("start_ShortcutsMenu") && getItemCount() == 0) {

                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                continueCreatingShortcutsMenu(this);
                setCursor(Cursor.getDefaultCursor());

            } else if (!sSubMenusInitialized && getItemCount() == 0) {

                // Any other empty menu opened before the product fill triggers that fill here,
                // with a wait cursor shown during it.
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                sSubMenusInitialized = true;
                continueInitializingMenus();
                setCursor(Cursor.getDefaultCursor());
            }

            // The window's bottom edge is compared across openings to detect a move or resize.
            final Window w = SwingUtilities.windowForComponent(MatlabStartButton.this);
            final Rectangle windowLoc = w.getBounds();

            if (fLastDesktopY == -1) {
                fLastDesktopY = windowLoc.y + windowLoc.height;
            }

            if (visible) {
                final JPopupMenu subMenu = getPopupMenu();
                // Screen y of this menu's own row, since this menu is the invoker of its popup.
                final int subMenuY = getPopupMenu().getInvoker().getLocationOnScreen().y;
                int desktopY = windowLoc.y + windowLoc.height;

                // invalidate all subwindows since location of desktop has changed
                if (desktopY != fLastDesktopY) {
                    // The window's bottom edge moved, so any earlier split is undone before
                    // measuring again.
                    unwrapMenu(this);
                }

                int subMenuHeight = subMenu.getPreferredSize().height;
                fLastDesktopY = desktopY;

                boolean tooLowToFit = false;

                // The popup does not fit between this row and the bottom of the screen.
                if ((screenHeight - subMenuY) <= subMenuHeight) {
                    tooLowToFit = true;
                }

                // A negative value means the popup is also taller than the space above this row.
                final int remaining = subMenuY - subMenuHeight;
                final int separatorSize;

                if (getItemCount() != 0) {
                    // Estimates how many rows fit above this row using the average row height. For
                    // example, row y 600 with a 1200-pixel popup of 60 items gives 20 pixels per
                    // row, so 30 rows.
                    separatorSize = subMenuY/(subMenuHeight/getItemCount());
                } else {
                    separatorSize = 0;
                }

                // Splits only when the popup fits neither below nor above and has more items than
                // that estimate.
                if (remaining < 0 && getItemCount() > separatorSize && tooLowToFit) {       // PLACE INTO MORE MENU

                    // Take the current children of the menu
                    final Component[] menuChildren = getMenuComponents();

                    // Need to split menu's components into two groups
                    final MyWrappingMenu newMenu = new MyWrappingMenu(sRes.getString("start.More"));

                    // First iterate over the children that fit
                    int i;
                    // Adding a component that is already a child moves it to the end. After both
                    // loops the popup holds the first separatorSize - 1 entries followed by the
                    // "More" submenu, which holds the rest; with an estimate of 30, that is 29
                    // entries and then More.
                    for (i = 0; i < separatorSize - 1; i++) {

                        if (menuChildren[i] instanceof MyWrappingMenu) {
                            subMenu.add((MyWrappingMenu)menuChildren[i]);
                        } else if (menuChildren[i] instanceof MyMenuItem) {
                            subMenu.add((MyMenuItem)menuChildren[i]);
                        } else if (menuChildren[i] instanceof JPopupMenu.Separator) {
                            subMenu.addSeparator();
                        }
                    }

                    // The "More" submenu goes after the entries that were kept.
                    subMenu.add(newMenu);

                    // Iterate over the remaining children
                    for (i = separatorSize - 1; i < menuChildren.length; i++) {

                        // Moving each remaining entry into newMenu also removes it from this
                        // popup.
                        if (menuChildren[i] instanceof MyWrappingMenu) {
                            newMenu.add((MyWrappingMenu)menuChildren[i]);
                        } else if (menuChildren[i] instanceof MJMenu) {
                            newMenu.add((MJMenu)menuChildren[i]);
                        } else if (menuChildren[i] instanceof MyMenuItem) {
                            newMenu.add((MyMenuItem)menuChildren[i]);
                        } else if (menuChildren[i] instanceof JPopupMenu.Separator) {
                            newMenu.addSeparator();
                        }
                    }
                }

                final int yAdjust = 0;
                subMenu.setBounds(0, yAdjust, 0, 0);
            }

            // Need to give the main menu an update tick, just after a submenu disappears to
            // remove the ghost footprint left behind
            revalidate();
            // Marks the popup's layout invalid before super shows or hides it.
            getPopupMenu().invalidate();
            super.setPopupMenuVisible(visible);
        }

        /**
         * Flattens a split menu recursively: all children are removed, then re-added in order. Any
         * child menu whose trimmed title equals the "More" label is replaced by its own
         * already-flattened children, and separators are re-created as new ones.
         */
        private void unwrapMenu(MyWrappingMenu menuToUnwrap) {

            final Component[] children = menuToUnwrap.getMenuComponents();
            menuToUnwrap.removeAll();

            for (int i = 0; i < children.length; i++) {

                if (children[i] instanceof MyWrappingMenu) {
                    unwrapMenu((MyWrappingMenu)children[i]);
                    // Titles carry two leading spaces from the constructor, so both sides are
                    // trimmed before comparing.
                    if (!((MyWrappingMenu)children[i]).getText().trim().equals(sRes.getString("start.More").trim())) {
                        menuToUnwrap.add(children[i]);
                    } else {
                        final Component[] moreChildren = ((MyWrappingMenu)children[i]).getMenuComponents();
                        for (int j = 0; j < moreChildren.length; j++) {
                            menuToUnwrap.add(moreChildren[j]);
                        }
                    }
                } else if (children[i] instanceof MyMenuItem) {
                    menuToUnwrap.add((MyMenuItem)children[i]);
                } else if (children[i] instanceof JPopupMenu.Separator) {
                    menuToUnwrap.addSeparator();
                }
            }
        }
    }

    /**
     * Menu item with the panel look that reports pointer entry and exit through
     * notifyMouseEntered.
     */
    private class MyMenuItem extends MJMenuItem implements MouseListener {
        public MyMenuItem(Action a) {
            super(a);
            addMouseListener(this);

            // Use the panel menu item UI
            setUI(new PanelMenuItemUI());

            // Increase padding around text to make more attractive
            setMargin(new Insets(2, 2, 2, 6));
        }

        public void mouseEntered(MouseEvent e) {
            notifyMouseEntered(true);
        }

        public void mouseExited(MouseEvent e) {
            notifyMouseEntered(false);
        }

        public void mousePressed(MouseEvent e) {}
        public void mouseClicked(MouseEvent e) {}
        public void mouseReleased(MouseEvent e) {}
    }

    private class DeactivateHandler extends WindowAdapter {

        /**
         * Closes the popup when the window loses activation, unless the pointer is over one of the
         * popup's entries.
         */
        public void windowDeactivated(WindowEvent e) {
            if (!fMouseInBounds && fMenu != null && fMenu.isVisible()) {
                MenuSelectionManager.defaultManager().clearSelectedPath();
            }
        }
    }
    /**
     * Toggles the button off, then opens the shortcut editor for a new shortcut.
     */
    private class NewFavoriteAction extends AbstractAction {
        public NewFavoriteAction() {
            super("  " + sRes.getString("start.AddShortcut"));   //NON-NLS
        }

        public void actionPerformed(ActionEvent e) {
            sButton.doClick();
            ShortcutEditor.invoke();
        }
    }

    /**
     * Toggles the button off, then opens the shortcuts organizer. The cast requires the button's
     * window to be a Frame.
     */
    private class OrganizeFavsAction extends AbstractAction {
        public OrganizeFavsAction() {
            super("  " + sRes.getString("start.OrganizeShortcuts")); //NON-NLS
        }

        public void actionPerformed(ActionEvent e) {
            sButton.doClick();
            ShortcutsOrganizer.invoke((Frame)SwingUtilities.windowForComponent(sButton));
        }
    }

    /**
     * Accepts copy drags that offer string or plain-text data. A drop is accepted only when it
     * offers stringFlavor.
     */
    class DragListener implements DropTargetListener {
        public void dragEnter(DropTargetDragEvent  event)  {
            if (event.isDataFlavorSupported(DataFlavor.stringFlavor) ||
                event.isDataFlavorSupported(DataFlavor.plainTextFlavor)) {
                event.acceptDrag(DnDConstants.ACTION_COPY);
            } else {
                event.rejectDrag();
            }
        }

        public void dragExit(DropTargetEvent event) {

        }

        public void dragOver(DropTargetDragEvent  event)  {
            if (event.isDataFlavorSupported(DataFlavor.stringFlavor) ||
                event.isDataFlavorSupported(DataFlavor.plainTextFlavor)) {
                event.acceptDrag(DnDConstants.ACTION_COPY);
            } else {
                event.rejectDrag();
            }
        }

        public void dropActionChanged(DropTargetDragEvent event) {

        }

        public void drop(DropTargetDropEvent event) {

            if (event.isDataFlavorSupported(DataFlavor.stringFlavor)) {
                event.acceptDrop(DnDConstants.ACTION_COPY);
                event.getCurrentDataFlavors();

                Transferable inflightTransferable = event.getTransferable();
                String badGuy = null;
                try {
                    badGuy = (String)inflightTransferable.getTransferData(DataFlavor.stringFlavor);
                } catch (UnsupportedFlavorException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Reports success only when the text was read. The editor opens afterwards either
                // way, possibly with null text.
                event.dropComplete(badGuy != null);

                // The dropped text is passed to the shortcut editor as the new shortcut's content,
                // with a fixed dialog title.
                ShortcutEditor.invoke("Add Shortcuts to Start Button", null,
                                     badGuy, null, null);
            } else {
                event.rejectDrop();
            }

        }

    }
}
