package com.mathworks.mde.help;

import com.mathworks.jmi.Matlab;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mde.desk.MLMenuMergeTag;
import com.mathworks.mde.editor.EditorDesktop;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.help.HelpInfo;
import com.mathworks.mlwidgets.help.HelpPanel;
import com.mathworks.mlwidgets.html.HTMLRenderer;
import com.mathworks.mlwidgets.html.PageChangedListener;
import com.mathworks.mlwidgets.shortcuts.Shortcut;
import com.mathworks.mlwidgets.shortcuts.ShortcutEditor;
import com.mathworks.mlwidgets.shortcuts.ShortcutUtils;
import com.mathworks.mlwidgets.shortcuts.ShortcutsOrganizer;
import com.mathworks.mlwidgets.util.productinfo.ProductInfoUtils;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJCheckBoxMenuItem;
import com.mathworks.mwswing.MJFrame;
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
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.FocusManager;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

/**
 * Help browser application. This is the top-level container class for all help browser content.
 */
public class HelpBrowser extends DTClientBase {

    private static HelpBrowser sHelpBrowser;
    private static HelpBrowserBridge sHelpBrowserBridge;
    private HelpNavigator fNavigator;
    private HelpPanel fHelpPanel;
    private MJStatusBar fStatusBar;
    private MJSplitPane fSplitPane;
    private MJPanel fNavigatorPanel;
    private boolean fSelectFirstEntry = false;
    private MJCheckBoxMenuItem fShowHelpNavMenuItem;
    private int fPrevDividerLocation = -1;
    private Matlab fMatlab;
    private MJMenu fFavMenu;
    private MJMenuBar fMenu;
    private MJAbstractAction fNewFavAction;
    private MJAbstractAction fOrgFavAction;
    private MJAbstractAction fHelpLocatorAction;
    private ShowHelpNavigatorAction fShowNavAction;
    private boolean fFirstPageShown;
    private boolean fDontClearStatusBar = false;

    /**
     * This is the share of the width given to the navigator. In a 1000-pixel-wide pane, the
     * divider sits at 400 on the Mac and 330 elsewhere.
     */
    private static final float sNavigatorFraction = PlatformInfo.isMacintosh() ? .4f : .33f;

    /**
     * Utility method for testing.
     *
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        if (!Matlab.isMatlabAvailable()) {
            ProductInfoUtils.setStandaloneMatlabRoot("S:/A/matlab");
            new MJStartup();
        }
        HelpBrowser.showHelpBrowser(true);
    }

    /**
     * Gets the help panel
     *
     * @return HelpPanel the help panel
     */
    HelpPanel getHelpPanel() {
        return fHelpPanel;
    }

    /**
     * Synchronizes the contents tree with the current page.
     */
    void syncTOC() {
        fNavigator.syncTOC();
    }

    /**
     * Get the help browser's bridge instance.
     *
     * @return an HelpBrowserBridge.
     */
    static HelpBrowserBridge getHelpBrowserBridge() {
        // This ensures the browser exists before the bridge is built around it. The bridge is
        // created once and then reused.
        HelpBrowser.getInstance();
        if (sHelpBrowserBridge == null) {
            sHelpBrowserBridge = new HelpBrowserBridge(sHelpBrowser);
        }
        return sHelpBrowserBridge;
    }

    /**
     * Constructor. Allow this to only be constructed from within static class
     * methods of this class.
     */
    private HelpBrowser(boolean selectFirstEntryInContents) {
        super();

        // fMatlab stays null outside MATLAB, and favorite callbacks then do nothing.
        if (Matlab.isMatlabAvailable())
            fMatlab = new Matlab();

        // remember whether we should populate the contents tree with the first item selected
        // we need to remember this so that we can pass it to finishSetup when
        // addNotify is called
        fSelectFirstEntry = selectFirstEntryInContents;

        setLayout(new BorderLayout());
        setName("Help Browser");
        // The wait cursor stays until AddComponentsToUIThread finishes adding the UI.
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        // Save in static
        sHelpBrowser = this;

        String iconFileKey = "/com/mathworks/mwswing/resources/help48.gif";
        // Windows uses the 32-pixel icon; all other platforms use the 48-pixel one.
        if (PlatformInfo.isWindows()) {
            iconFileKey = "/com/mathworks/mwswing/resources/help32.gif";
        }
        setIcon(new ImageIcon(this.getClass().getResource(iconFileKey)));

        // Add the status bar
        fStatusBar = new MJStatusBar();
        fStatusBar.setName("Help Browser Status Bar");
        setStatusBar(fStatusBar);

        // With selectFirstEntryInContents true, setup waits until addNotify, so the stored flag
        // reaches the navigator at that time.
        if (!selectFirstEntryInContents) finishSetup();
    }

    private static Desktop getDesktop() {
        if (Matlab.isMatlabAvailable()) {
            return MLDesktop.getInstance();
        } else {
            return EditorDesktop.getInstance();
        }
    }

    /**
     * Notify frames to create their peers. Finish setup of stuff that needs to occur in the UI
     * thread.
     */
    public void addNotify() {
        super.addNotify();
        // fSplitPane is assigned only in finishSetup, so this check makes setup run exactly once.
        // It covers both the case where the constructor already ran it and repeated addNotify
        // calls when the browser is re-added to a hierarchy.
        if (fSplitPane == null) finishSetup();
    }

    /**
     * Finishes setup, either from constructor or from addNotify.
     */
    private void finishSetup() {
        fNavigator = new HelpNavigator(fSelectFirstEntry);

        DTTitleBar helpNavTitle = new DTTitleBar();
        helpNavTitle.setTitle(HelpUtils.getLocalizedString("hb.helpnavigator"));
        helpNavTitle.setCloseListener(new NavigatorCloseListener());
        fNavigatorPanel = new MJPanel(new BorderLayout());
        fNavigatorPanel.add(helpNavTitle, BorderLayout.NORTH);
        fNavigatorPanel.add(fNavigator, BorderLayout.CENTER);

        fSplitPane = new MJSplitPane(MJSplitPane.HORIZONTAL_SPLIT, true);
        fSplitPane.setDividerLocation(sNavigatorFraction);
        fSplitPane.setLeftComponent(fNavigatorPanel);

        // An empty placeholder holds the right side until showOrHideNavigator puts the help panel
        // there.
        fSplitPane.setRightComponent(new MJPanel());

        // The panel is created here but configured later on the event thread.
        fHelpPanel = new HelpPanel();

        // Contents population and UI assembly start from this thread. The constructor or addNotify
        // returns without waiting for the navigator to fill.
        FinishSetupThread finishSetupThread = new FinishSetupThread();
        finishSetupThread.start();
    }

    // Code that needs to run in a separate thread during startup.
    // GUI calls are handed over to AddComponentsToUIThread.
    private class FinishSetupThread extends Thread {
        public void run() {
            // populate the contents tree
            PopulateNavigatorThread populateNavigatorThread = new PopulateNavigatorThread();
            // Population runs concurrently with AddComponentsToUIThread, so the navigator may
            // still be filling after the browser is shown.
            populateNavigatorThread.start();

            // add stuff to the UI, on the UI thread
            SwingUtilities.invokeLater(new AddComponentsToUIThread());
        }
    }

    // Populates the navigator in its own thread.
    private class PopulateNavigatorThread extends Thread {
        public void run() {
            fNavigator.populate();
        }
    }

    // GUI operations that need to occur in the AWT thread.
    private class AddComponentsToUIThread implements Runnable {
        public void run() {
            fHelpPanel.setName("Help Panel");
            fHelpPanel.addToolbar();
            fHelpPanel.addAddressBox(true, HelpBrowserPrefs.getShowTitles());
            fHelpPanel.getHtmlBrowserPanel().addMouseOverLinkListener(new MouseOverLinkListener());
            // Passing true means nothing is removed first, since neither component has been added
            // yet.
            showOrHideNavigator(true);
            MLHelpServices.addNavigatorListener(new NavigatorListener());

            // createMenuBar must come after showOrHideNavigator(true). It reads the navigator
            // state to decide whether the show-navigator button goes on the toolbar.
            MJMenuBar theMenu = createMenuBar();

            setMenuBar(theMenu);
            validate();

            // This keeps the address box titles in line with the preference read in the line
            // above.
            Prefs.addListener(new HelpPrefsListener(), "HelpShowTitles");

            // Add a listener to the HTML browser. This listener will let us know when the
            // HTML renderer changes page, so that we can update the menu and status bar
            HTMLRenderer htmlRenderer = fHelpPanel.getHtmlBrowserPanel().getHTMLRenderer();
            // This is registered only after createMenuBar has run, so fNewFavAction already exists
            // when pageChanged dereferences it.
            htmlRenderer.addPageChangedListener(new MyPageChangedListener());

            // And we are done! Restore the original cursor.
            setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * Listen for page changes in the HTML browser.
     */
    private class MyPageChangedListener implements PageChangedListener {
        public void pageChanged(String title, String location) {
            // HTML from the editor shows up with a text:// location. In that case the
            // current location is used instead, if there is one.
            if (location.startsWith("text://")) {
                String myFileName = getCurrentLocation();
                if (myFileName != null) {
                    location = myFileName;  // we will use this instead of the location string
                }
            }

            // only open a favorite window for real pages, not HTML in the editor
            fNewFavAction.setEnabled(!location.startsWith("text://"));

            // check if this page is valid for the help location window
            if (fHelpLocatorAction != null) {
                // fHelpLocatorAction is null when the UI is Japanese, because no locator menu item
                // is created then.
                fHelpLocatorAction.setEnabled(isValidLocation(location, MLHelpServices.getDocRoot()));
            }
            // Mouse-over text is cleared on every page change unless it was set to stay.
            setStatusBar("");
        }
    }

    /**
     * @return True or false whether this Help Browser's current page is a valid location for
     *         the Help Locator Window
     */
    private boolean isValidLocation(String location, String docroot) {
        // The page must contain the docroot anywhere in its location and must not be
        // begin_here.html or nofunc.html. For example, with docroot "/doc",
        // "file:/doc/techdoc/ref/plot.html" is valid but "file:/doc/begin_here.html" is not.
        return (location.indexOf(docroot) != -1) && (!location.endsWith("/begin_here.html")) && (!location.endsWith("/nofunc.html"));
    }

    /**
     * Depending on a preference, shows either the help navigator or the html pane only.
     */
    private void showOrHideNavigator(boolean isInitialSetup) {
        if (MLHelpServices.isNavigatorShowing()) {
            // While the navigator is hidden, the help panel sits directly in this container. It is
            // taken out before being placed in the split pane, except on initial setup when
            // nothing has been added yet.
            if (!isInitialSetup) remove(fHelpPanel);
            fSplitPane.setRightComponent(fHelpPanel);
            add(fSplitPane, BorderLayout.CENTER);
            fSplitPane.setDividerLocation(fPrevDividerLocation);
        } else {
            // The pixel location is saved on hide and restored on the next show. Until the
            // navigator has been hidden once, fPrevDividerLocation stays -1.
            fPrevDividerLocation = fSplitPane.getDividerLocation();
            if (!isInitialSetup) remove(fSplitPane);
            // No constraint is given, so BorderLayout puts the panel in the center, replacing the
            // split pane.
            add(fHelpPanel);
        }

        // Both are null during the initial call from AddComponentsToUIThread, because the menu bar
        // is built after the navigator is first placed.
        if (fShowHelpNavMenuItem != null) fShowHelpNavMenuItem.setSelected(MLHelpServices.isNavigatorShowing());
        if (fShowNavAction != null) fShowNavAction.showOrHideNavButton();

        revalidate();
    }

    /**
     * Creates the main menu bar.
     */
    private MJMenuBar createMenuBar() {
        fMenu = new MJMenuBar();

        // File menu
        MJMenu fileMenu = new MJMenu();
        fMenu.add(fileMenu);
        DTMenuMergeTag.FILE.setTag(fileMenu);

        // Use the HTML renderer's print action.
        MJMenuItem printMenuItem = new MJMenuItem(fHelpPanel.getHtmlBrowserPanel().getHTMLRenderer().
            fPrintAction);
        DTMenuMergeTag.PRINT.setTag(printMenuItem);
        fileMenu.add(printMenuItem);

        // Edit menu
        MJMenu editMenu = new MJMenu();
        DTMenuMergeTag.EDIT.setTag(editMenu);
        fMenu.add(editMenu);

        MJMenuItem copyMenuItem = new MJMenuItem(fHelpPanel.getHtmlBrowserPanel().getHTMLRenderer().fCopyAction);
        DTMenuMergeTag.COPY.setTag(copyMenuItem);
        editMenu.add(copyMenuItem);

        MJMenuItem findMenuItem = new MJMenuItem(fHelpPanel.getHtmlBrowserPanel().getHTMLRenderer().fFindAction);
        MLMenuMergeTag.FIND.setTag(findMenuItem);
        editMenu.add(findMenuItem);

        // View menu
        MJMenu viewMenu = new MJMenu(MJUtilities.intlString("menu.View"));
        fMenu.add(viewMenu);

        fShowNavAction = new ShowHelpNavigatorAction();
        fShowHelpNavMenuItem = new MJCheckBoxMenuItem(fShowNavAction);
        fShowHelpNavMenuItem.setSelected(MLHelpServices.isNavigatorShowing());
        viewMenu.add(fShowHelpNavMenuItem);
        // The toolbar button exists only while the navigator is hidden, matching
        // showOrHideNavButton.
        if (!MLHelpServices.isNavigatorShowing())
            fHelpPanel.getHtmlBrowserPanel().addButtonToToolbar(fShowNavAction);
        viewMenu.addSeparator();
        viewMenu.add(new MJMenuItem(fHelpPanel.getHtmlBrowserPanel().getHTMLRenderer().fViewSourceAction));
        if (!HelpUtils.isJapanese()) {
            viewMenu.addSeparator();
            fHelpLocatorAction = new HelpLocatorAction();
            // The action stays disabled until the first page change checks the location.
            fHelpLocatorAction.setEnabled(false);
            viewMenu.add(new MJMenuItem(fHelpLocatorAction));
        }

        // Go menu
        MJMenu goMenu = new MJMenu(HelpUtils.getLocalizedString("menu.go"));
        fMenu.add(goMenu);
        goMenu.add(new MJMenuItem(fHelpPanel.getHtmlBrowserPanel().getHTMLRenderer().fGoBackAction));
        goMenu.add(new MJMenuItem(fHelpPanel.getHtmlBrowserPanel().getHTMLRenderer().fGoForwardAction));
        goMenu.add(new MJMenuItem(fHelpPanel.getHtmlBrowserPanel().getHTMLRenderer().fReloadAction));
        goMenu.addSeparator();
        goMenu.add(new MJMenuItem(fHelpPanel.getHtmlBrowserPanel().getHTMLRenderer().fEvalSelectionAction));

        // Favorites menu
        fFavMenu = new MJMenu(HelpUtils.getLocalizedString("menu.favorite"));
        fNewFavAction = new NewFavoriteAction();
        fOrgFavAction = new OrganizeFavoritesAction();
        // This needs both favorite actions created first, since they head the menu.
        addFavoritesToMenu();
        // Every change to the shortcuts rebuilds the favorites menu through ShortcutsListener.
        ShortcutUtils.addFavoritesListener(new ShortcutsListener());
        fMenu.add(fFavMenu);

        return fMenu;
    }

    /**
     * Fills the favorites menu with the actions and the help favorite shortcuts.
     */
    private void addFavoritesToMenu() {
        // New Favorite and Organize Favorites
        fFavMenu.add(fNewFavAction);
        fFavMenu.add(fOrgFavAction);
        fFavMenu.addSeparator();

        // A null result leaves only the two actions and the separator in the menu.
        Vector shortcuts = ShortcutUtils.getShortcutsByCategory(ShortcutUtils.getDefaultHelpCategoryName());
        if (shortcuts != null) {
            for (int i = 0; i < shortcuts.size(); i++) {
                final Shortcut sci = (Shortcut) shortcuts.elementAt(i);
                MJMenuItem mi = new MJMenuItem(new FavMenuAction(sci.getLabel(), sci.getCallback(), sci.getIcon()));
                fFavMenu.add(mi);
            }
        }
    }

    /**
     * @return the one and only HelpBrowser instance.
     */
    public static HelpBrowser getInstance() {
        // This is unsynchronized, but createHelpBrowser re-checks under its lock.
        if (sHelpBrowser == null)
            createHelpBrowser(false);
        return sHelpBrowser;
    }

    /**
     * Creates the (static) HelpBrowser instance.
     */
    static synchronized HelpBrowser createHelpBrowser(final boolean selectFirstEntryInContents) {
        // The null check is repeated under the class lock, so concurrent callers of getInstance
        // create only one browser.
        if (sHelpBrowser == null) {
            // The constructor must run on the event thread. From any other thread invokeAndWait
            // blocks until it has done so.
            if (SwingUtilities.isEventDispatchThread()) {
                sHelpBrowser = new HelpBrowser(selectFirstEntryInContents);
            } else {
                try {
                    SwingUtilities.invokeAndWait(new Runnable() {
                        public void run() {
                            sHelpBrowser = new HelpBrowser(selectFirstEntryInContents);
                        }
                    });
                } catch (Exception e) {
                    // If construction fails or the wait is interrupted, no instance is kept, and
                    // no desktop client is added below.
                    sHelpBrowser = null;
                }
            }

            if (sHelpBrowser != null) {
                // Registering with the desktop is deferred to a later event, after the instance
                // exists.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        final Desktop d = HelpBrowser.getDesktop();

                        DTLocation defaultLoc =
                            d.hasMainFrame() ? null : DTLocation.createExternal(10, 10, 800, 600);
                        d.addClient(sHelpBrowser, "Help", true, defaultLoc, true, null);
                    }
                });
            }
        }
        return sHelpBrowser;
    }

    /**
     * Invokes the stand-alone browser.
     */
    static void invoke() {
        HelpBrowser.showHelpBrowser(true);
    }

    /**
     * Shows a specified page and selects (if not already selected) the appropriate tab in the
     * contents tree.
     *
     * @param url             full url of the page to be shown, e.g.
     *                        "file:///c:/hlp/helpdesk.zip/help/techdoc/index.html"
     * @param title           title of the page to be shown
     * @param bringContentsForward whether or not to bring the contents tab forward
     */
    static void showHelpPage(String url, String title, boolean bringContentsForward) {

        // Create or show the help browser if necessary
        HelpBrowser.showHelpBrowser(false);

        sHelpBrowser.fHelpPanel.showHelpPage(url, title);
        if (bringContentsForward || sHelpBrowser.fNavigator.getForwardTabIndex() == 3) {
            sHelpBrowser.fNavigator.bringContentsTabForward();
        }
    }

    /**
     * Shows the help page for a specified mathworks product
     *
     * @param url
     * @param prodName
     */
    static void showHelpPageForFullProductName(String url, String prodName, boolean bringContentsForward) {

        // Create or show the help browser if necessary
        HelpBrowser.showHelpBrowser(false);

        sHelpBrowser.fHelpPanel.showHelpPageForFullProductName(url, prodName);
        if (bringContentsForward || sHelpBrowser.fNavigator.getForwardTabIndex() == 3) {
            sHelpBrowser.fNavigator.bringContentsTabForward();
        }
    }

    /**
     * sets the current location in the Help Browser
     *
     * @param url
     * @param bringContentsForward brings the contents tab forward if true
     */
    static void setCurrentLocation(String url, boolean bringContentsForward) {

        // Create or show the help browser if necessary
        HelpBrowser.showHelpBrowser(false);
        if (bringContentsForward) {
            sHelpBrowser.fNavigator.bringContentsTabForward();
        }
        sHelpBrowser.fHelpPanel.setCurrentLocation(url);
    }

    /**
     * set current location and highlights the given keywords
     *
     * @param url
     * @param keywords
     * @param bringContentsForward bring the contents forward if true
     */
    static void setCurrentLocationAndHighlightKeywords(String url, String[] keywords, boolean bringContentsForward) {
        // Create or show the help browser if necessary
        HelpBrowser.showHelpBrowser(false);
        if (bringContentsForward) {
            sHelpBrowser.fNavigator.bringContentsTabForward();
        }
        sHelpBrowser.fHelpPanel.setCurrentLocationAndHighlightKeywords(url, keywords);
    }

    /**
     * shows a specified page and highlights the given keywords
     *
     * @param url
     * @param title
     * @param keywords
     * @param bringContentsForward brings the contents forward if true
     */
    static void showHelpPageAndHighlightKeywords(String url, String title, String[] keywords,
        boolean bringContentsForward) {

        // Create or show the help browser if necessary
        HelpBrowser.showHelpBrowser(false);
        if (bringContentsForward) {
            sHelpBrowser.fNavigator.bringContentsTabForward();
        }
        sHelpBrowser.fHelpPanel.showHelpPageAndHighlightKeywords(url, title, keywords);
    }

    /**
     * Shows the page for a specified product.
     *
     * @param prodName
     * @return whether the product page is found
     */
    static boolean showProductPage(String prodName) {
        HelpBrowser.getInstance();
        boolean found = sHelpBrowser.fHelpPanel.showProductPage(prodName);
        // The panel is created first so the lookup can run. The browser is brought forward only
        // when the product page is found.
        if (found) {
            // Bring the HelpBrowser to the top
            HelpBrowser.showHelpBrowser(false);
            sHelpBrowser.fNavigator.bringContentsTabForward();
        }
        return found;
    }

    /**
     * shows a reference page for a given name
     *
     * @param name of the reference page
     * @return product name for a valid reference page. "-1" for an invalid reference page
     */
    static String showReferencePage(String name) {
        HelpBrowser.getInstance();
        String prod = sHelpBrowser.fHelpPanel.showReferencePage(name);
        // "-1" is the value returned for a name with no reference page. The browser is brought
        // forward only on success.
        if (!prod.equals("-1")) {
            // Bring the HelpBrowser to the top
            HelpBrowser.showHelpBrowser(false);
            sHelpBrowser.fNavigator.bringContentsTabForward();
        }
        return prod;
    }

    /**
     * Gets the current URL as known by the help browser's HTMLRenderer.
     */
    static String getCurrentLocation() {
        HelpBrowser.getInstance();
        return sHelpBrowser.fHelpPanel.getHtmlBrowserPanel().getHTMLRenderer().getCurrentLocation();
    }

    /**
     * returns a Matlab string that can be used to reproduce the current Help Browser page.
     */
    static String getCommandForCurrentHelpBrowserPage() {
        // This returns null rather than creating the browser when it has never been shown.
        if (sHelpBrowser == null) {
            return null;
        }

        String dataUrl = sHelpBrowser.fHelpPanel.getHtmlBrowserPanel().getHTMLRenderer().getCurrentFilename();

        // This is the fallback used when the file is not under a known product.
        String output = "helpview('" + dataUrl + "');";

        String relativePath = HelpInfo.getRelativePath(dataUrl);
        if (relativePath != null) {
            String prodName = HelpInfo.getProductNameForFilename(dataUrl);
            if (prodName != null) {
                String prodShortName = HelpInfo.getProductShortName(prodName);
                if (prodShortName != null) {
                    if (prodShortName.equals("matlab")) {
                        // matlab is techdoc for docroot
                        prodShortName = "techdoc";
                    }
                    // Each path segment becomes a separate fullfile argument. For example, product
                    // matlab with relative path "ref/plot.html" gives
                    // helpview(fullfile(docroot,'techdoc','ref','plot.html'));
                    relativePath = relativePath.replaceAll("/", "','");
                    output = "helpview(fullfile(docroot,'" + prodShortName + "','" + relativePath + "'));";
                }
            }
        }
        return output;
    }

    /**
     * Sets the HTML text to be displayed in the HTML renderer.
     *
     * @param htmlText
     */
    static void setHtmlText(String htmlText) {

        // Create or show the help browser if necessary
        HelpBrowser.showHelpBrowser(false);

        sHelpBrowser.fHelpPanel.setHtmlText(htmlText);
    }

    /**
     * Sets the HTML text to be displayed in the HTML renderer, with the demos tab in front.
     *
     * @param htmlText
     */
    static void setDemoText(String htmlText) {
        HelpBrowser.showHelpBrowser(false);

        // Tab should come forward
        sHelpBrowser.fNavigator.bringDemosTabForward();

        HelpBrowser.setHtmlText(htmlText);
    }

    /**
     * Sets the HTML text to be displayed in the HTML renderer, and highlights the specified
     * keywords.
     *
     * @param htmlText
     * @param keywords
     */
    static void setHtmlTextAndHighlightKeywords(String htmlText, String keywords[]) {

        // Create or show the help browser if necessary
        HelpBrowser.showHelpBrowser(false);
        sHelpBrowser.fHelpPanel.setHtmlTextAndHighlightKeywords(htmlText, keywords);
    }

    /**
     * Gets the HTML text currently being displayed in the HTML renderer.
     */
    static String getHtmlText() {
        return sHelpBrowser.fHelpPanel.getHtmlText();
    }

    /**
     * Show all demos.
     */
    static void showDemos() {
        // Empty category and product strings request all demos.
        HelpBrowser.showDemos("", "");
    }

    /**
     * Show demos from a given product.
     */
    static void showDemos(String prod) {
        HelpBrowser.showDemos("", prod);
    }

    /**
     * Show demos from a given category and product.
     */
    static void showDemos(String category, String prod) {
        // Create or show the help browser if necessary
        HelpBrowser.showHelpBrowser(false);

        // Show the navigator
        MLHelpServices.showNavigator();

        // Jump to the category/product
        sHelpBrowser.fNavigator.showDemosTab(category, prod);
    }

    /**
     * Refresh the demos tab.
     */
    private static void refreshDemosTab() {
        // Nothing to refresh if the browser was never created
        if (sHelpBrowser != null)
            sHelpBrowser.fNavigator.refreshDemosTab();
    }

    /**
     * Search for a given string in the documentation.
     */
    static void docSearch(String searchStr) {
        HelpBrowser.docSearch(searchStr, null);
    }

    /**
     * Search for a given string in the documentation.
     */
    static void docSearch(String searchStr, String[] products) {
        HelpBrowser.showHelpBrowser(false);
        // The search is posted to the event queue after the show request, so it runs only after
        // the browser has been created or shown. This holds whichever thread called.
        SwingUtilities.invokeLater(new DocSearchThread(searchStr, products));
    }

    public static void clearDocSearch() {
        // if the browser was never created there's no point in proceeding
        if (sHelpBrowser != null) {
            // Nothing happens if the browser was never created. Off the event thread, the clearing
            // is posted to it.
            if (SwingUtilities.isEventDispatchThread()) {
                sHelpBrowser.fNavigator.setSearchFieldText("");
                sHelpBrowser.fNavigator.clearDocSearch();
            } else {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        sHelpBrowser.fNavigator.setSearchFieldText("");
                        sHelpBrowser.fNavigator.clearDocSearch();
                    }
                });
            }
        }
    }

    /**
     * Performs the search on the event dispatch thread
     */
    private static class DocSearchThread implements Runnable {

        private String fSearchString;
        private String[] fProducts;

        private DocSearchThread(String searchString, String[] products) {
            fSearchString = searchString;
            fProducts = products;
        }

        /**
         * This runs on the event thread after the show request has been handled.
         */
        public void run() {
            sHelpBrowser.fNavigator.setSearchFieldText(fSearchString);
            sHelpBrowser.fNavigator.docSearch(fSearchString, fProducts);
        }
    }

    /**
     * Given a topic identifier display the topic and named top level collection. Does not parse
     * the topic argument because that parsing will be done in HelpPanel.displayTopic
     */
    static void displayTopic(String topic, String product, boolean bringContentsForward) {
        // Create or show the help browser if necessary
        HelpBrowser.showHelpBrowser(false);

        sHelpBrowser.fHelpPanel.displayTopic(topic, product);
        if (bringContentsForward || sHelpBrowser.fNavigator.getForwardTabIndex() == 3) {
            sHelpBrowser.fNavigator.bringContentsTabForward();
        }
    }

    /**
     * Listen for preference changes.
     * <p/>
     * Keeps the address box in sync with the show titles preference.
     */
    private class HelpPrefsListener implements PrefListener {
        public void prefChanged(PrefEvent prefEvent) {
            if ((prefEvent.getPrefKey()).equals("HelpShowTitles")) {
                fHelpPanel.getHtmlBrowserPanel().setShowTitlesInAddressBox(HelpBrowserPrefs.getShowTitles());
            }
        }
    }

    // ////////////////////////////////////////////////
    // //////     Code to support MDE desktop
    // ////////////////////////////////////////////////

    /**
     * If necessary creates and shows the single instance of the help browser, then moves it to
     * the front.
     */
    private static void showHelpBrowser(final boolean selectFirstEntryInContents) {
        // Off the event thread this waits until the work has run on the event thread, so the
        // browser exists when the caller continues.
        if (SwingUtilities.isEventDispatchThread()) {
            doShowHelpBrowser(selectFirstEntryInContents);
        } else {
            try {
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        doShowHelpBrowser(selectFirstEntryInContents);
                    }
                });
            } catch (Exception e) {
                // The browser is left as it was if the work fails or the wait is interrupted.
            }
        }
    }

    /**
     * Actually does the work of showing the help browser.
     */
    private static void doShowHelpBrowser(boolean selectFirstEntryInContents) {
        if (sHelpBrowser == null) {

            // Set the static variable to ensure only one Browser at a time.
            sHelpBrowser = HelpBrowser.createHelpBrowser(selectFirstEntryInContents);
        } else {
            // False is passed on the first show through this path and true on every later one.
            getDesktop().showClient(sHelpBrowser, null, sHelpBrowser.fFirstPageShown);
            sHelpBrowser.fFirstPageShown = true;
        }
    }

    /**
     * Sets the status bar text. Posted to the AWT thread.
     *
     * @param text the text to be shown in the status bar
     */
    void setStatusBar(String text) {
        setStatusBar(text, false);
    }

    /**
     * Sets the status bar text. Posted to the AWT thread.
     *
     * @param text the text to be shown in the status bar
     * @param dontClearStatusBar whether or not the status text should be kept when an
     *        empty text is set afterwards
     */
    void setStatusBar(final String text, final boolean dontClearStatusBar) {
        // This is always posted, even from the event thread, so the status bar and
        // fDontClearStatusBar are only touched on the event thread. text must be non-null.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {

                // An empty text clears the status bar, unless the last text
                // was set to stay.
                if (text.equals("")) {
                    if (!fDontClearStatusBar) {
                        fStatusBar.clearText();
                    }
                } else {
                    fStatusBar.setText(text);
                    // The keep flag changes only on non-empty text. A kept message therefore
                    // survives empty updates until another non-empty text replaces it.
                    fDontClearStatusBar = dontClearStatusBar;
                }
            }
        });
    }

    /**
     * Handles information about HTMLRenderer link mouse overs.
     */
    private class MouseOverLinkListener implements ActionListener {
        public void actionPerformed(ActionEvent anEvent) {
            if (fStatusBar != null) {
                // Status-bar events that are not link events are ignored; any other event's
                // command is shown as is.
                if (anEvent instanceof HTMLRenderer.StatusBarEvent) {
                    HTMLRenderer.StatusBarEvent be = ((HTMLRenderer.StatusBarEvent) anEvent);
                    if (be.isLinkEvent()) setStatusBar(anEvent.getActionCommand());
                } else setStatusBar(anEvent.getActionCommand());
            }
        }
    }

    /**
     * Handles show/hide of help navigator.
     */
    class ShowHelpNavigatorAction extends MJAbstractAction {
        public ShowHelpNavigatorAction() {
            super(HelpUtils.getLocalizedString("hb.menu.helpnavigator"), true);
            setButtonOnlyIcon(new ImageIcon(
                this.getClass().getResource("/com/mathworks/mlwidgets/help/resources/shownav.gif")));
            setComponentName("Help Navigator");
        }

        public void actionPerformed(ActionEvent anEvent) {
            // The view is not changed here. The toggle comes back through NavigatorListener, which
            // calls showOrHideNavigator.
            MLHelpServices.toggleNavigator();
        }

        private void showOrHideNavButton() {
            if (MLHelpServices.isNavigatorShowing())
                fHelpPanel.getHtmlBrowserPanel().removeButtonFromToolbar(this);
            else
                fHelpPanel.getHtmlBrowserPanel().addButtonToToolbar(this);
        }
    }

    /**
     * Handles user close of help navigator (by using DT title bar above it).
     */
    private class NavigatorCloseListener implements ActionListener {
        public void actionPerformed(ActionEvent anEvent) {
            MLHelpServices.hideNavigator();
        }
    }

    /**
     * Handles show/hide event from HelpNavigator callback.
     */
    private class NavigatorListener implements ActionListener {
        public void actionPerformed(ActionEvent anEvent) {
            // False is passed because the help panel or split pane is already in the container.
            showOrHideNavigator(false);
        }
    }

    private class FavMenuAction extends MJAbstractAction {
        private String fCallback;

        public FavMenuAction(String label, String callback, Icon icon) {
            super(label, icon);
            fCallback = callback;
        }

        public void actionPerformed(ActionEvent e) {
            // fMatlab is null when MATLAB is not available, and the favorite then does nothing.
            if (fMatlab != null) {
                fMatlab.evalConsoleOutput(fCallback);
            }
        }
    }
    
    private class NewFavoriteAction extends MJAbstractAction {
        public NewFavoriteAction() {
            super(HelpUtils.getLocalizedString("menu.favorite.new"));
        }

        public void actionPerformed(ActionEvent evt) {
            String dataUrl = fHelpPanel.getHtmlBrowserPanel().getHTMLRenderer().getCurrentFilename();

            // For example, a current file of "file:/doc/a.html" gives web('file:/doc/a.html',
            // '-helpbrowser').
            String callback = "web('" + String.valueOf(dataUrl).replaceAll("'", "''") + "', '-helpbrowser')";

            String title = getHelpPanel().getHtmlBrowserPanel().getHTMLRenderer().getCurrentPageTitle();

            ShortcutEditor.invoke(
                HelpUtils.getLocalizedString("favorites.editor"),
                title, callback,
                ShortcutUtils.getHelpIconString(),
                ShortcutUtils.getDefaultHelpCategoryName(),
                true);
        }
    }

    private class OrganizeFavoritesAction extends MJAbstractAction {
        public OrganizeFavoritesAction() {
            super(HelpUtils.getLocalizedString("menu.favorite.organize"));
        }

        public void actionPerformed(ActionEvent evt) {
            // The organizer is opened from a new thread, not the event thread. It is parented to
            // the browser's window, which is cast to Frame.
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    Frame parent = (Frame) SwingUtilities.windowForComponent(sHelpBrowser);
                    ShortcutsOrganizer.invoke(parent);
                }
            });
            thread.start();
        }
    }

    private class ShortcutsListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // The menu is emptied first so rebuilding does not duplicate entries.
            fFavMenu.removeAll();
            addFavoritesToMenu();

            // reset the menubar so the rebuilt favorites menu is used.
            sHelpBrowser.setMenuBar(fMenu);
        }
    }

    private class HelpLocatorAction extends MJAbstractAction {
        public HelpLocatorAction() {
            super(HelpUtils.getLocalizedString("helplocator.menu"));
        }

        public void actionPerformed(ActionEvent evt) {
            MJFrame helpBrowserInstance = (MJFrame) SwingUtilities.windowForComponent(sHelpBrowser);
            HelpLocator.invoke(helpBrowserInstance);
        }
    }

    /**
     * @see java.awt.Component#requestFocusInWindow()
     */
    public boolean requestFocusInWindow() {
        // Focus goes to the navigator while it is visible, and otherwise to the help panel. Only
        // before setup does it fall back to the default.
        if (fNavigator != null && fNavigator.isVisible()) {
            return fNavigator.requestFocusInWindow();

        } else if (fHelpPanel != null) {
            return fHelpPanel.requestFocusInWindow();
        }
        return super.requestFocusInWindow();
    }

    /**
     * @see java.awt.Component#requestFocus()
     */
    public void requestFocus() {
        super.requestFocus();
        // After the normal request, focus is redirected to the navigator or panel chosen by
        // requestFocusInWindow.
        requestFocusInWindow();
    }
    
    /**
     * @return true if the help browser's current focus owner is within its
     * component hierarchy.
     */
    boolean isFocusInBrowser() {
        final Component focusOwner =
                FocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
        // With no focus owner, the result is false.
        return isAncestorOf(focusOwner);
    }
}
