/*
 * Runs a single help browser as a desktop client, with a help navigator and an HTML help panel
 * side by side in a split pane. The static methods form a facade: most call showHelpBrowser to
 * create or raise the one instance held in sHelpBrowser, then forward the request to its HelpPanel
 * or HelpNavigator. Building the UI is split into steps. The constructor adds the client to the
 * desktop, and finishSetup runs either at once or on the first addNotify. A worker thread then
 * configures the help panel and starts navigator population. Finally an EDT task swaps the panel
 * in, installs the menu bar and registers listeners, so menu actions exist only after that task
 * has run.
 */
package com.mathworks.mde.help;

import com.mathworks.jmi.Matlab;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mde.desk.MLMenuMergeTag;
import com.mathworks.mde.editor.EditorDesktop;
import com.mathworks.mlwidgets.help.HelpInfo;
import com.mathworks.mlwidgets.help.HelpPanel;
import com.mathworks.mlwidgets.html.PageChangedListener;
import com.mathworks.mlwidgets.shortcuts.Shortcut;
import com.mathworks.mlwidgets.shortcuts.ShortcutEditor;
import com.mathworks.mlwidgets.shortcuts.ShortcutUtils;
import com.mathworks.mlwidgets.shortcuts.ShortcutsOrganizer;
import com.mathworks.mlwidgets.util.productinfo.ProductInfoUtils;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJCheckBoxMenuItem;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuBar;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJSplitPane;
import com.mathworks.mwswing.MJStartup;
import com.mathworks.mwswing.MJStatusBar;
import com.mathworks.mwswing.MJUtilities;
import com.mathworks.mwswing.desk.DTClientBase;
import com.mathworks.mwswing.desk.DTLocation;
import com.mathworks.mwswing.desk.DTMenuMergeTag;
import com.mathworks.mwswing.desk.DTTitleBar;
import com.mathworks.mwswing.desk.Desktop;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

/**
 * A desktop client that shows a help navigator next to an HTML help panel.
 */
public class HelpBrowser extends DTClientBase {
    private static HelpBrowser sHelpBrowser;
    private static HelpBrowserBridge sHelpBrowserBridge;
    
    private HelpNavigator fNavigator;
    private HelpPanel fHelpPanel;
    
    private MJStatusBar fStatusBar;	
    private MJSplitPane fSplitPane;
    private MJPanel fNavigatorPanel;
    /**
     * Passed to HelpNavigator when finishSetup runs; it also decides whether the constructor or
     * addNotify runs finishSetup.
     */
    private boolean fSelectFirstEntry = false;
    private MJCheckBoxMenuItem fShowHelpNavMenuItem;
    /**
     * Divider position saved when the navigator is hidden and restored when it is shown again.
     */
    private int fPrevDividerLocation = -1;
    /**
     * Stays null when MATLAB is not running, which turns favorite callbacks into no-ops.
     */
    private Matlab fMatlab;
    private MJMenu fFavMenu;
    private MJMenuBar fMenu;
    private MJAbstractAction fNewFavAction;
    private MJAbstractAction fOrgFavAction;
    private MJAbstractAction fShowNavAction;
	
	/**
	 * False until the first showClient call, which is passed this value before it is set to true.
	 */
	private boolean fFirstPageShown;
	/**
	 * Set by a status message posted with dontClearStatusBar true; while set, empty-string clears
	 * are ignored.
	 */
	private boolean fDontClearStatusBar = false;
    
    // Initial fraction of the overall width given to the navigator
    private static final float sNavigatorFraction = PlatformInfo.isMacintosh() ? 0.4f : 0.33f;
    
    public static void main(String[] args) {
		// Without MATLAB, sets the standalone root and starts Swing support before the browser is
		// shown with its first contents entry selected.
		if (!Matlab.isMatlabAvailable()) {
			ProductInfoUtils.setStandaloneMatlabRoot("S:/A/matlab");
			new MJStartup();
		}
        
        showHelpBrowser(true);
    }
    
    HelpPanel getHelpPanel() {
        return fHelpPanel;
    }
    
    void syncTOC() {
        fNavigator.syncTOC();
    }
    
    /**
     * Ensures the browser exists first, then builds the bridge lazily around that same instance.
     */
    static HelpBrowserBridge getHelpBrowserBridge() {
        getInstance();
        if (sHelpBrowserBridge == null) {
            sHelpBrowserBridge = new HelpBrowserBridge(sHelpBrowser);
        }
        return sHelpBrowserBridge;
    }
        
    /**
     * Create a HelpBrowser that provides a standalone documentation viewer.
     */
    private HelpBrowser(boolean selectFirstEntry) {
		// A Matlab connection is created only when MATLAB is running; fMatlab is otherwise left
		// null.
		if(Matlab.isMatlabAvailable())
			fMatlab = new Matlab();
		
        fSelectFirstEntry= selectFirstEntry;
		
		//initialize layout
		setLayout(new BorderLayout());
		
        setName("Help Browser");
        
		// The wait cursor set here is reset by AddComponentsToUIThread once the help panel and
		// menus are in place.
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				
        // Assigned before the desktop call below, so any static method reached during addClient
        // finds this instance and does not build a second one.
        sHelpBrowser = this;
        
        String resName = "/com/mathworks/mwswing/resources/help48.gif";
        if (PlatformInfo.isWindows()) {
            resName = "/com/mathworks/mwswing/resources/help32.gif";
        }
        setIcon(new ImageIcon(this.getClass().getResource(resName)));
        
        fStatusBar = new MJStatusBar();
        fStatusBar.setName("Help Browser Status Bar");
        setStatusBar(fStatusBar);
		
		// When selectFirstEntry is true, finishSetup is put off until addNotify, after the client
		// has been given a parent.
		if (!selectFirstEntry){
			finishSetup();
        }
        
        // Add to desktop
        Desktop desktop = getDesktop();
        // With no main desktop frame, the client opens in an external window at 10,10 sized 800 by
        // 600.
        desktop.addClient(this, 
                          "Help", 
                          true, 
                          desktop.hasMainFrame() ? null : DTLocation.createExternal(10,10,800,600), 
                          true, 
                          null);
	}
    
    
    private static Desktop getDesktop() {
        // Uses the MATLAB desktop when MATLAB runs and the editor desktop otherwise, so the
        // standalone main method still has a host.
        if (Matlab.isMatlabAvailable()){
            return MLDesktop.getInstance();
        }
        return EditorDesktop.getInstance();
    }
    
    /**
     * This is called after the component is reparented.
     */
    public void addNotify() {
        super.addNotify();
        
        // fSplitPane is set only by finishSetup, so this check stops a second setup when the
        // component is reparented again or was already set up in the constructor.
        if (fSplitPane == null) {
            finishSetup();
        }
    }

    private void finishSetup() {
        fNavigator = new HelpNavigator(fSelectFirstEntry);
        DTTitleBar navigatorTitleBar = new DTTitleBar();
        navigatorTitleBar.setTitle(HelpUtils.sRes.getString("hb.helpnavigator"));
        navigatorTitleBar.setCloseListener(new NavigatorCloseListener());
        fNavigatorPanel = new MJPanel(new BorderLayout());
        fNavigatorPanel.add(navigatorTitleBar, BorderLayout.NORTH);
        fNavigatorPanel.add(fNavigator, BorderLayout.CENTER);
        
        // Create the SplitPane
        fSplitPane = new MJSplitPane(JSplitPane.HORIZONTAL_SPLIT, true);
        // Until the worker threads finish, the right side holds an empty placeholder panel and the
        // navigator is not yet populated.
        add(fSplitPane, BorderLayout.CENTER);
        fSplitPane.setDividerLocation(sNavigatorFraction);	
        fSplitPane.setLeftComponent(fNavigatorPanel);
        fSplitPane.setRightComponent(new MJPanel());
        
        // Create the Help Panel
        fHelpPanel = new HelpPanel(true);
        
        //Start a non-edt thread for the finishing time consuming tasks
        new FinishSetupThread().start();
    }
    
    /**
     * Does the slower help-panel configuration off the EDT, starts navigator population in
     * parallel, and only then queues the UI swap, so the panel is configured before it is shown.
     */
    private class FinishSetupThread extends Thread{
        public void run(){
            new PopulateNavigatorThread().start();
            fHelpPanel.setName("Help Panel");
            fHelpPanel.addToolbar();
            fHelpPanel.addAddressBox(true, HelpBrowserPrefs.getShowTitles());
            fHelpPanel.getHtmlBrowserPanel().addMouseOverLinkListener(new MouseOverLinkListener());
            SwingUtilities.invokeLater(new AddComponentsToUIThread());
        }
    }
    
    private class AddComponentsToUIThread implements Runnable{
        public void run(){
            // The divider fraction is applied again because the right component is replaced here.
            fSplitPane.setDividerLocation(sNavigatorFraction);	
            fSplitPane.setRightComponent(fHelpPanel);
            MJMenuBar menuBar = createMenuBar();
            setMenuBar(menuBar);
            
            validate();						
            
            // Listens only to the HelpShowTitles key, matching the check in HelpPrefsListener.
            Prefs.addListener(new HelpPrefsListener(), "HelpShowTitles");
            
            // Registered after createMenuBar, because the listener uses fNewFavAction, which
            // createMenuBar creates.
            fHelpPanel.getHtmlBrowserPanel().getHTMLRenderer().addPageChangedListener(new MyPageChangedListener());
            setCursor(Cursor.getDefaultCursor());
        }
    }
    
    private class PopulateNavigatorThread extends Thread{
        public void run(){ 
            fNavigator.populate();
        }
    }
    private class MyPageChangedListener implements PageChangedListener{
        public void pageChanged(String title, String location) {
            fNewFavAction.setEnabled(!location.startsWith("text://"));
            setStatusBar("");
        }
    }
    
    /**
     * Hiding stores the divider position and puts the help panel alone in the center. Showing puts
     * it back as the split pane's right component and restores the stored divider. The menu check
     * box is kept in step with the state either way.
     */
    private void showNavigator(boolean on) {
        if (on) {
            remove(fHelpPanel);
            fSplitPane.setRightComponent(fHelpPanel);
            add(fSplitPane, BorderLayout.CENTER);
            fSplitPane.setDividerLocation(fPrevDividerLocation);
        }
        else {
            fPrevDividerLocation = fSplitPane.getDividerLocation();
            remove(fSplitPane);
            add(fHelpPanel);
        }
        fShowHelpNavMenuItem.setSelected(on);
        revalidate();
    }
    
    private MJMenuBar createMenuBar() {
        fMenu = new MJMenuBar();
        
        // File menu
        MJMenu fileMenu = new MJMenu();
		fMenu.add(fileMenu);
        // Merge tags let the desktop merge these menus and items with its own; the print, copy and
        // find items reuse the renderer's existing actions.
        DTMenuMergeTag.FILE.setTag(fileMenu);
           
        // Print
        MJMenuItem print = new MJMenuItem(fHelpPanel.getHtmlBrowserPanel().getHTMLRenderer().fPrintAction);
        DTMenuMergeTag.PRINT.setTag(print);
        fileMenu.add(print);
        
        // Edit menu
        MJMenu editMenu = new MJMenu();
        DTMenuMergeTag.EDIT.setTag(editMenu);
        fMenu.add(editMenu);
        
        // Copy
        MJMenuItem copy = new MJMenuItem(fHelpPanel.getHtmlBrowserPanel().getHTMLRenderer().fCopyAction);
        DTMenuMergeTag.COPY.setTag(copy);
        editMenu.add(copy);
        
        // Find
        MJMenuItem find = new MJMenuItem(fHelpPanel.getHtmlBrowserPanel().getHTMLRenderer().fFindAction);
        MLMenuMergeTag.FIND.setTag(find);
        editMenu.add(find);
        
        // View menu
        MJMenu viewMenu = new MJMenu(MJUtilities.intlString("menu.View"));
        fMenu.add(viewMenu);
        
        // Help Navigator
        fShowNavAction = new ShowHelpNavigatorAction();
        // A check box bound to ShowHelpNavigatorAction; showNavigator sets its selection to match
        // the navigator.
        fShowHelpNavMenuItem = new MJCheckBoxMenuItem(fShowNavAction);
        viewMenu.add(fShowHelpNavMenuItem);
        viewMenu.addSeparator();
        
        // View source
        MJMenuItem vs = new MJMenuItem(fHelpPanel.getHtmlBrowserPanel().getHTMLRenderer().fViewSourceAction);
        viewMenu.add(vs);
        
        // Go menu
        MJMenu goMenu = new MJMenu(HelpUtils.sRes.getString("menu.go"));
        fMenu.add(goMenu);
        
        // Add back
     	MJMenuItem back = new MJMenuItem(fHelpPanel.getHtmlBrowserPanel().getHTMLRenderer().fGoBackAction);
        goMenu.add(back);
        
        // Add forward
     	MJMenuItem forward = new MJMenuItem(fHelpPanel.getHtmlBrowserPanel().getHTMLRenderer().fGoForwardAction);
        goMenu.add(forward);
        
        // Add reload
     	MJMenuItem reload = new MJMenuItem(fHelpPanel.getHtmlBrowserPanel().getHTMLRenderer().fReloadAction);
        goMenu.add(reload);
        goMenu.addSeparator();
                
        // Evaluate selection
        MJMenuItem evalSelection = new MJMenuItem(fHelpPanel.getHtmlBrowserPanel().getHTMLRenderer().fEvalSelectionAction);
        goMenu.add(evalSelection);
                   
        // Favorites menu
        fFavMenu= new MJMenu(HelpUtils.sRes.getString("menu.favorite"));
        
        fNewFavAction= new NewFavoriteAction();
        fOrgFavAction= new OrganizeFavoritesAction();
        // Needs fNewFavAction and fOrgFavAction set first, because addFavoritesToMenu adds them at
        // the top of the menu.
        addFavoritesToMenu();
        
        // Rebuilds the favorites menu through ShortcutsListener whenever favorites change.
        ShortcutUtils.addFavoritesListener(new ShortcutsListener());
        
        fMenu.add(fFavMenu);
		return fMenu;
	}
    
    /**
     * Adds the New and Organize actions and a separator, then one item per shortcut in the default
     * help category. Each item evaluates that shortcut's callback. A null vector leaves only the
     * fixed entries.
     */
    private void addFavoritesToMenu() {
        MJMenu favMenu= fFavMenu;
        favMenu.add(fNewFavAction);
        favMenu.add(fOrgFavAction);
        favMenu.addSeparator();
        
        Vector allMenuFav = ShortcutUtils.getShortcutsByCategory(ShortcutUtils.getDefaultHelpCategoryName());
        if (allMenuFav != null) {
            for (int i=0; i<allMenuFav.size(); i++) {
                Shortcut temp = (Shortcut)allMenuFav.elementAt(i);
                MJMenuItem newItem = new MJMenuItem(new FavMenuAction(temp.getLabel(), temp.getCallback(), temp.getIcon()));
                favMenu.add(newItem);
            }
        }
    }
    
    //Routines for callers who do not need to see the implementation of their request
    
    /**
     * Returns the Help Browser, creating it if needed.
     * 
     */
    static public HelpBrowser getInstance() {
        // Creates the browser with the first contents entry selected when it does not exist yet;
        // it does not raise an existing window.
        if (sHelpBrowser == null) {
            HelpBrowser.createHelpBrowser(true);
        }
        return sHelpBrowser;
    }
    
    /**
     * Creates a help browser.
     *
     * @param selectFirstEntry If TRUE, selects the first item on the contents tab of the Help Browser.
     */
    static HelpBrowser createHelpBrowser(boolean selectFirstEntry) {
        // Has no effect when the instance exists, so the flag applies only to the first creation.
        if (sHelpBrowser == null) {
            sHelpBrowser = new HelpBrowser(selectFirstEntry);
        }
        return sHelpBrowser;
    }
    
    
    static void invoke() {
        showHelpBrowser(true);
    }
        
    static void showHelpPage(String filename, String title) {
        // Creating the browser with false skips selecting the first entry, so the requested page
        // is not replaced.
        showHelpBrowser(false);
        sHelpBrowser.fHelpPanel.showHelpPage(filename, title);
        
        // Brings the Contents tab forward only when the navigator's forward tab index is 3; any
        // other tab stays in front.
        if (sHelpBrowser.fNavigator.getForwardTabIndex() == 3) {
            sHelpBrowser.fNavigator.bringContentsTabForward();
        }
    }

    static void showHelpPageForFullProductName(String fullname, String title) {
        showHelpBrowser(false);
        sHelpBrowser.fHelpPanel.showHelpPageForFullProductName(fullname, title);
        
        if (sHelpBrowser.fNavigator.getForwardTabIndex() == 3) {
            sHelpBrowser.fNavigator.bringContentsTabForward();
        }
    }
    
    static void setCurrentLocation(String filename) {
        showHelpBrowser(false);
        sHelpBrowser.fHelpPanel.setCurrentLocation(filename);
    }
    
    static void setCurrentLocationAndHighlightKeywords(String filename, String[] keywords) {
        showHelpBrowser(false);
        sHelpBrowser.fHelpPanel.setCurrentLocationAndHighlightKeywords(filename, keywords);
    }
    
    static void showHelpPageAndHighlightKeywords(String filename, String title, String[] keywords) {
        showHelpBrowser(false);
        sHelpBrowser.fHelpPanel.showHelpPageAndHighlightKeywords(filename, title, keywords);
    }

    /**
     * The forms the search result panels call: bringContentsForward also brings the Contents tab
     * forward.
     */
    static void setCurrentLocationAndHighlightKeywords(String filename, String[] keywords, boolean bringContentsForward) {
        // The three-argument form shows the browser and sets the location; the Contents tab is
        // brought forward only afterwards.
        setCurrentLocationAndHighlightKeywords(filename, keywords);
        if (bringContentsForward) {
            sHelpBrowser.fNavigator.bringContentsTabForward();
        }
    }

    static void showHelpPageAndHighlightKeywords(String filename, String title, String[] keywords, boolean bringContentsForward) {
        showHelpPageAndHighlightKeywords(filename, title, keywords);
        if (bringContentsForward) {
            sHelpBrowser.fNavigator.bringContentsTabForward();
        }
    }
	
	static boolean showProductPage(String product) {
        // Creates the browser if needed but shows it only when the product page was found, so a
        // failed lookup leaves a hidden browser hidden.
        getInstance();
        boolean successful = sHelpBrowser.fHelpPanel.showProductPage(product);
        
        if (successful) {
            showHelpBrowser(false);
            sHelpBrowser.fNavigator.bringContentsTabForward();
        }
        
        return successful;
    }
	
	static String showReferencePage(String entityId) {
        getInstance();
        String currentPage = sHelpBrowser.fHelpPanel.showReferencePage(entityId);
        
		// A result of "-1" leaves the browser where it is; any other value shows it, and the value
		// is returned either way.
		if (!currentPage.equals("-1"))
            showHelpBrowser(false);

		return currentPage;
	}
       
    static String getCurrentLocation() {
        getInstance();
        return sHelpBrowser.fHelpPanel.getHtmlBrowserPanel().getHTMLRenderer().getCurrentLocation();
    }
    
    /**
     * Returns null when no browser exists. Otherwise it starts with helpview on the current file
     * name and, when HelpInfo gives a relative path, product name and short name, builds a docroot
     * form. For example, short name "matlab" with path "ref/plot.html" gives
     * helpview(fullfile(docroot,'techdoc','ref','plot.html'));.
     */
    static String getCommandForCurrentHelpBrowserPage() {
        if (sHelpBrowser == null) {
            return null;
        }
        
        String cmd = null;
        
        // Use the current file:/// URL to generate a command
        String currentPage = sHelpBrowser.fHelpPanel.getHtmlBrowserPanel().getHTMLRenderer().getCurrentFilename();
        if (cmd == null) {
            cmd = "helpview('" + currentPage + "');";
            
            // Now, try to build a docroot-relative command from the product
            // short name and the page's relative path, both from HelpInfo.
            String relativePath = HelpInfo.getRelativePath(currentPage);
            if (relativePath != null) {
                String productName = HelpInfo.getProductNameForFilename(currentPage);
                if (productName != null) {
                    productName = HelpInfo.getProductShortName(productName);
                    if (productName != null) {
                        // Use special handling for the core MATLAB product
                        if (productName.equals("matlab")) {
                            productName = "techdoc";
                        }
                        // Each path separator becomes a separate fullfile argument, so
                        // "a/b/c.html" becomes a','b','c.html inside the quotes.
                        relativePath = relativePath.replaceAll("/", "','");
                        cmd = "helpview(fullfile(docroot,'" + productName + "','" + relativePath + "'));";
                    }
                }
            }
        }
        
        return cmd;
    }
    
    /**
     * Displays an HTML string in the Help Viewer.
     *
     * @param javaString A Java string.
     * @see #getHtmlText
     */
    static void setHtmlText(String javaString) {
        // Shows or creates the browser first, so the HTML is set on an existing panel.
        showHelpBrowser(false);
        sHelpBrowser.fHelpPanel.setHtmlText(javaString);
    }
    
    /**
     * Returns the HTML associated with a&nbsp;Help Viewer page.
     * @see #setHtmlText
     */
    static String getHtmlText() {
        // Assumes the browser has already been created; unlike the other accessors it does not
        // create it.
        return sHelpBrowser.fHelpPanel.getHtmlText();
    }
    
	
	static void showDemos() {
		showDemos("", "");
	}

	static void showDemos(String productRoot) {
		showDemos("", productRoot);
	}
	
	
	static void showDemos(String demoFile, String productRoot) {		
		showHelpBrowser(false);

        //Make sure nav is out
        ShowHelpNavigatorAction action = (ShowHelpNavigatorAction)sHelpBrowser.fShowNavAction;
        
        // fShowNavAction exists only after the menu bar is built, hence the null check. Off the
        // EDT the toggle is queued, so the demos tab request below may run before the navigator is
        // visible.
        if (action != null && !action.isNavShowing()) {
            if (SwingUtilities.isEventDispatchThread()) {
                sHelpBrowser.fShowNavAction.actionPerformed(new ActionEvent(sHelpBrowser, ActionEvent.ACTION_PERFORMED, "showNav"));
            }
            else {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        sHelpBrowser.fShowNavAction.actionPerformed(new ActionEvent(sHelpBrowser, ActionEvent.ACTION_PERFORMED, "showNav"));
                    }
                });
            }
        }
		sHelpBrowser.fNavigator.showDemosTab(demoFile, productRoot);
	}
        
    private static void refreshDemosTab() {
		if (sHelpBrowser != null) {
            sHelpBrowser.fNavigator.refreshDemosTab();
        }
	}
       
    /** Shows the browser with its navigator, if the navigator was hidden. */
    static void showNavigator() {
        // Calls the action directly on the caller's thread, going through it so the menu check box
        // and toolbar button stay in step.
        showHelpBrowser(false);
        ShowHelpNavigatorAction action = (ShowHelpNavigatorAction)sHelpBrowser.fShowNavAction;
        if (action != null && !action.isNavShowing()) {
            action.actionPerformed(new ActionEvent(sHelpBrowser, ActionEvent.ACTION_PERFORMED, "showNav"));
        }
    }

    static void docSearch(String searchString) {
        showHelpBrowser(false);
        sHelpBrowser.fNavigator.docSearch(searchString);
    }
	
	static void displayTopic(String topic, String filter) {
		showHelpBrowser(false);
		sHelpBrowser.fHelpPanel.displayTopic(topic, filter);
        
        // As in showHelpPage, the Contents tab comes forward only when the navigator's forward tab
        // index is 3.
        if (sHelpBrowser.fNavigator.getForwardTabIndex() == 3) {
            sHelpBrowser.fNavigator.bringContentsTabForward();
        }
	}	

	static void displayTopic(String topic, String filter, boolean bringContentsForward) {
		displayTopic(topic, filter);
		if (bringContentsForward) {
			sHelpBrowser.fNavigator.bringContentsTabForward();
		}
	}
	
	private class HelpPrefsListener implements PrefListener{
        public void prefChanged(PrefEvent e){
            if (e.getPrefKey().equals("HelpShowTitles")){
                fHelpPanel.getHtmlBrowserPanel().setShowTitlesInAddressBox(HelpBrowserPrefs.getShowTitles());
            }
        }
    }
    
    /**
     * On first use the constructor adds the client to the desktop. Later calls ask the desktop to
     * show the existing client instead, passing false on the first such call and true afterwards.
     */
    static private HelpBrowser showHelpBrowser(boolean selectFirstEntry) {
        if (sHelpBrowser == null) {
            sHelpBrowser = new HelpBrowser(selectFirstEntry);
        }
        else {
            getDesktop().showClient(sHelpBrowser, null, sHelpBrowser.fFirstPageShown);
			sHelpBrowser.fFirstPageShown = true;
        }
        return sHelpBrowser;
    }
        
	void setStatusBar(String string) {
        setStatusBar(string, false);
    }
    
	/**
	 * Work is posted to the EDT, so callers on any thread may use it. A non-empty string is shown
	 * and sets the sticky flag from dontClearStatusBar. An empty string clears the bar only when
	 * no sticky message is set. For example, ("Busy", true) followed by ("") keeps "Busy", while a
	 * later ("Done") shows "Done" and clears the flag.
	 */
	void setStatusBar(final String string, final boolean dontClearStatusBar) {
        SwingUtilities.invokeLater(new Runnable() { public void run() {
        if (string.equals(""))
        {
            if (!fDontClearStatusBar)
                fStatusBar.clearText();
        }
        else 
        {
            fStatusBar.setText(string);
            fDontClearStatusBar = dontClearStatusBar;
        }
        }});
    }
    
    private class MouseOverLinkListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            if (fStatusBar != null) {
                // The event's action command carries the text shown for a link under the mouse;
                // the status bar may still be null early in setup.
                setStatusBar(e.getActionCommand());
            }
        }
    }
    
    class ShowHelpNavigatorAction extends MJAbstractAction {
        /**
         * Starts true because finishSetup lays out the navigator as visible, so the first action
         * hides it.
         */
        private boolean fNavShowing = true;
                
        public ShowHelpNavigatorAction() {
            super (HelpUtils.sRes.getString("hb.menu.helpnavigator"), true); 
            setButtonOnlyIcon(new ImageIcon(this.getClass().getResource("/com/mathworks/mlwidgets/help/resources/shownav.gif")));		
            setComponentName("Help Navigator"); 
        }
                
        public void actionPerformed(ActionEvent e) {
            fNavShowing = !fNavShowing;
            HelpBrowser.this.showNavigator(fNavShowing);
            // If the nav is showing, the toolbar button should NOT be showing.
            if (fNavShowing) {
                fHelpPanel.getHtmlBrowserPanel().removeButtonFromToolbar(this);
            }
            else {
                fHelpPanel.getHtmlBrowserPanel().addButtonToToolbar(this);
            }
        }
        
        public boolean isNavShowing() {
            return fNavShowing;
        }
    }
    
    private class NavigatorCloseListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // Goes through the shared action, not showNavigator(false), so the action's flag, the
            // menu check box and the toolbar button stay consistent.
            fShowNavAction.actionPerformed(new ActionEvent(this, 0, "hide"));
        }
    }    
    
	private class FavMenuAction extends MJAbstractAction {
        private String fCallback;
        
        public FavMenuAction(String label, String callBack, Icon icon) {
            super(label, icon);
            fCallback= callBack;
        }
        
        public void actionPerformed(ActionEvent e) {
            // Runs the favorite's callback in the MATLAB command window; in standalone mode
            // nothing happens.
            if (fMatlab != null)
                fMatlab.evalConsoleOutput(fCallback);
        }
    }
    
	private class NewFavoriteAction extends MJAbstractAction {
        
        public NewFavoriteAction() {
            super(HelpUtils.sRes.getString("menu.favorite.new"));
        }
        
        public void actionPerformed(ActionEvent e) {
            String currentPageFilename= fHelpPanel.getHtmlBrowserPanel().getHTMLRenderer().getCurrentFilename();
            // Single quotes in the file name are doubled for a MATLAB string literal, so it's.html
            // becomes it''s.html; String.valueOf turns a null file name into "null".
            String favoriteCommand= "web('" + String.valueOf(currentPageFilename).replaceAll("'", "''") + "', '-helpbrowser')";
            
            String currentPageTitle= getHelpPanel().getHtmlBrowserPanel().getHTMLRenderer().getCurrentPageTitle();
            ShortcutEditor.invoke(HelpUtils.sRes.getString("favorites.editor"),
                                   currentPageTitle,
                                   favoriteCommand,
                                   ShortcutUtils.getHelpIconString(),
                                   ShortcutUtils.getDefaultHelpCategoryName(),
                                   true);
        }
    }	
    
	private class OrganizeFavoritesAction extends MJAbstractAction {
        
        public OrganizeFavoritesAction() {
            super(HelpUtils.sRes.getString("menu.favorite.organize"));
        }
        
        public void actionPerformed(ActionEvent e) {
            // Opens the organizer on a new thread instead of the EDT, using the window that
            // contains the browser as its parent frame.
            Thread t= new Thread(new Runnable() {
                public void run() {
                    ShortcutsOrganizer.invoke((Frame)SwingUtilities.windowForComponent(sHelpBrowser));
                }
            });
            t.start();
        }
    }
    
    private class ShortcutsListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // Clears the menu and rebuilds it from the current shortcuts, including the fixed New
            // and Organize entries.
            fFavMenu.removeAll();
            addFavoritesToMenu();
            
            // Re-set the menu bar so the rebuilt favorites menu takes effect
            sHelpBrowser.setMenuBar(fMenu);
        }
    }
}
