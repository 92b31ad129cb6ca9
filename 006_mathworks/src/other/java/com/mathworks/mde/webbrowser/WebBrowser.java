package com.mathworks.mde.webbrowser;

import com.mathworks.jmi.Matlab;
import com.mathworks.mde.desk.MLDesktop;
import com.mathworks.mde.desk.MLMenuMergeTag;
import com.mathworks.mlservices.MLPrefsDialogServices;
import com.mathworks.mlwidgets.html.HTMLBrowserPanel;
import com.mathworks.mlwidgets.html.HTMLBrowserToolbar;
import com.mathworks.mlwidgets.html.HTMLUtils;
import com.mathworks.mlwidgets.html.PageChangedListener;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuBar;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJStartup;
import com.mathworks.mwswing.MJStatusBar;
import com.mathworks.mwswing.SynchronousInvokeUtility;
import com.mathworks.mwswing.desk.DTClientAdapter;
import com.mathworks.mwswing.desk.DTClientBase;
import com.mathworks.mwswing.desk.DTClientEvent;
import com.mathworks.mwswing.desk.DTClientProperty;
import com.mathworks.mwswing.desk.DTMenuMergeTag;
import com.mathworks.util.PlatformInfo;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

/**
 * This is a simple web browser implemented in Java, hosted as a client in the MATLAB desktop.
 */
public class WebBrowser extends DTClientBase
{
    private static final String RESDIR = "com.mathworks.mde.webbrowser.resources.";   //$NON-NLS-1$
    private static ResourceBundle sRes = ResourceBundle.getBundle(RESDIR+"RES_WebBrowser"); //$NON-NLS-1$
    /**
     * This holds the open browsers in creation order. When the active browser closes, the last
     * element becomes the new active one.
     */
    private static Vector sBrowsers = new Vector();
    private static Icon sIcon = null;
    private static Icon sIconSmall = null;
    /**
     * This is the most recently created or activated browser. It is null once every browser has
     * closed.
     */
    private static WebBrowser sActiveBrowser;

    private HTMLBrowserPanel fBrowser;
    private MJStatusBar fStatusBar;

    private static String sWebGroupName = "Web Browser"; //$NON-NLS-1$

    /**
     * Create a Web Browser client
     * @param wantToolbar true iff you want the Web Browser to be displayed with a toolbar featuring buttons
     *              to trigger the defined actions, such as Back, Forward, Reload, etc.
     * @param wantAddressBox true iff you want the address box in the toolbar
     */
    private WebBrowser( boolean wantToolbar, boolean wantAddressBox )
    {

        setLayout(new BorderLayout());
        setName(sWebGroupName);

        fBrowser = new HTMLBrowserPanel();

        if (wantToolbar) {
            HTMLBrowserToolbar toolbar = new HTMLBrowserToolbar(fBrowser.getHTMLRenderer());
            // The address box is added only when there is a toolbar to hold it.
            setToolBar(toolbar);
            if (wantAddressBox) {
                fBrowser.addAddressBox(toolbar,false);
            }
        }

        fStatusBar = new MJStatusBar();
        fStatusBar.setName("HTML Status Bar");
        setStatusBar(fStatusBar);

        // install a change listener on the HTMLControls for to monitor for changes to the location
        // so the we can update the title of the Web Browser docked client.
        fBrowser.getHTMLRenderer().addPageChangedListener(new MyPageChangedListener());
        fBrowser.getHTMLRenderer().addMouseOverLinkListener(new MyMouseOverLinkListener());
        add(fBrowser,BorderLayout.CENTER);

        // make it as the active browser.
        sActiveBrowser = this;
        // The browser is registered and made active before it is added to the desktop. Its DTCL
        // listener removes it again on close.
        sBrowsers.add(this);

        setGroup(sWebGroupName);
        setBounds(10,10,600,600);
        // DONT_REOPEN is set on the next line, so a closed browser is not restored.
        setMultipleInstances(true);
        //We don't want to persist this client if it gets closed.
        this.putClientProperty(DTClientProperty.DONT_REOPEN, Boolean.TRUE);

        // The icons are loaded once, by the first browser created, and shared by all later ones.
        // Windows gets the 32 px large icon, and other platforms get the 48 px one.
        if (sIcon==null) {
            String iconResource = "/com/mathworks/mwswing/resources/webicon48.gif";
            if (PlatformInfo.isWindows()) {
                iconResource = "/com/mathworks/mwswing/resources/webicon32.gif";
            }
            sIcon = new ImageIcon(this.getClass().getResource(iconResource));
            sIconSmall = new ImageIcon(this.getClass().getResource("/com/mathworks/mwswing/resources/webicon.gif"));
        }
        setIcon(sIcon);
        setSmallIcon(sIconSmall);

        setMenuBar(createMenuBar());

        // The client is added last, after its toolbar, status bar, icons and menus are set.
        MLDesktop.getInstance().addClient(this, sWebGroupName, true, null, true, new DTCL() );
    }

    /**
     * Method getActiveBrowser
     *
     * @return the active Web Browser among the non closed ones.
     */
    public static WebBrowser getActiveBrowser()
    {
        // This may return null when no browser is open.
        return sActiveBrowser;
    }

    public static WebBrowser createBrowser()
    {
        return createBrowser(true,true);
    }


    /**
     *  Create a new web browser in the matlab desktop
     * @param wantToolbar  Should the browser have a toolbar? This cannot be changed later,
     *                     so it should be set correctly to begin with.
     * @param wantAddressBox Should the toolbar have an address box? Will be ignored if wantToolbar is false.
     * @return The newly created WebBrowser
     */
    public static WebBrowser createBrowser( boolean wantToolbar,
                                            boolean wantAddressBox )
    {
        // If we are on the EDT thread operations are safe and simple.
        if (SwingUtilities.isEventDispatchThread()) {
            return new WebBrowser(wantToolbar,wantAddressBox);
        }
        else {
            //
            // WebBrowser instances are only created on the EDT thread.
            // If we are somewhere else then create the object on the EDT thread and return it
            //
            CreateBrowser cb = new CreateBrowser(wantToolbar,wantAddressBox);
            // cb.iBrowser is read right after this call, so the result depends on run() having
            // completed on the EDT by then.
            SynchronousInvokeUtility.queueSynchronousEvent(new SynchronousInvokeUtility.SynchronousEventAdapter(cb));
            return cb.iBrowser;
        }
    }

    private static class CreateBrowser implements Runnable
    {
        private boolean iWantToolbar;
        private boolean iWantAddressBox;
        /**
         * This is written on the EDT by run() and read by the thread that called createBrowser.
         */
        public WebBrowser iBrowser;
        public CreateBrowser(boolean wantToolbar, boolean wantAddressBox)
        {
            iWantToolbar = wantToolbar;
            iWantAddressBox = wantAddressBox;
        }
        public void run()
        {
            iBrowser = new WebBrowser(iWantToolbar,iWantAddressBox);
        }
    }


    /**
     * Set the current location that should be browsed by this Browser, and show this client
     * in the desktop.
     * @param url The URL for this browser to browse.
     */
    public void setCurrentLocation(String url)
    {
        // The client is shown before the location is set. setHtmlText follows the same order.
        MLDesktop.getInstance().showClient( this, null, true );
        // only set attribute in the browser panel
        fBrowser.setCurrentLocation( url );
    }

    /**
     * Returns the current location of this web browser instance.
     *
     * @return the current location in the form of an URL formatted as a <code>String</code>.
     */
    public String getCurrentLocation()
    {
        return fBrowser.getHTMLRenderer().getCurrentLocation();
    }

    /**
     * Method setHtmlText
     *
     * @param htmlCode a <code>String</code> containing HTML code corresponding to the contents to display in the
     * browser.
     */
    public void setHtmlText( String htmlCode )
    {
        MLDesktop.getInstance().showClient( this, null, true );
        fBrowser.setHtmlText( htmlCode );
    }

    /**
     * Method getHtmlText
     *
     * @return a <code>String</code> containing the HTML text corresponding to the text displayed in the HTML browser
     */
    public String getHtmlText()
    {
        return fBrowser.getHTMLRenderer().getHtmlText();
    }

    private class DTCL extends DTClientAdapter
    {
        public void clientClosed( DTClientEvent event )
        {
            // This browser is removed first so that the fallback below cannot pick it again.
            sBrowsers.remove(WebBrowser.this);
            fBrowser.getHTMLRenderer().dispose();
            if (sActiveBrowser == WebBrowser.this) {
                if (sBrowsers.size() > 0) {
                    // The fallback is the last browser in creation order, not the one activated
                    // most recently.
                    sActiveBrowser = (WebBrowser) sBrowsers.elementAt(sBrowsers.size()-1);
                }
                else {
                    sActiveBrowser = null;
                }
            }
        }

        public void clientActivated( DTClientEvent event )
        {
            sActiveBrowser = WebBrowser.this;
        }
    }

    private class MyPageChangedListener implements PageChangedListener
    {
        public void pageChanged( String location, String title )
        {
            String address = location;
            if ((title.equals(location)) && (address.startsWith("text://"))) {
                address = HTMLUtils.sRes.getString("icecontainer.address_box_untitled");
            }

            setTitle(address);
        }
    }

    private class MyMouseOverLinkListener implements ActionListener
    {
        private String fText;

        public void actionPerformed(ActionEvent event)
        {
            if (fStatusBar != null) {
                // The status bar update is deferred to the EDT. An empty action command clears the
                // bar instead of showing an empty string.
                fText = event.getActionCommand();
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        if (fText.equals("")) {
                            fStatusBar.clearText();
                        }
                        else {
                            fStatusBar.setText(fText);
                        }
                    }
                });
            }
        }
    }

    /**
     * Prefs action.
     */
    private static class PreferencesAction extends MJAbstractAction {
        PreferencesAction() {
            super(ResourceBundle.getBundle("com.mathworks.mde.desk.resources.RES_Desktop").
                    getString("menuitem.Preferences"));
            this.setComponentName("Preferences");
            // The PREFERENCES tag is set on the action here and on its menu item in createMenuBar.
            MLMenuMergeTag.PREFERENCES.setTag(this);
        }
        public void actionPerformed(ActionEvent e) {
            MLPrefsDialogServices.showPrefsDialog(WebPrefsPanel.sRes.getString("prefs.name"));
        }
    }

    /**
     * Method createMenuBar
     *
     * @return a <code>MJMenuBar</code> instance
     */
    private MJMenuBar createMenuBar()
    {
        MJMenuBar menuBar = new MJMenuBar();

        MJMenu file = new MJMenu();
        menuBar.add(file);
        // The File and Edit menus and several items carry merge tags. The View and Go menus and
        // their items carry none.
        DTMenuMergeTag.FILE.setTag(file);

        MJMenuItem prefs = new MJMenuItem(new PreferencesAction());
        MLMenuMergeTag.PREFERENCES.setTag(prefs);
        file.add(prefs);

        MJMenuItem print = new MJMenuItem(fBrowser.getHTMLRenderer().fPrintAction);
        DTMenuMergeTag.PRINT.setTag(print);
        file.add(print);

        MJMenu edit = new MJMenu();
        DTMenuMergeTag.EDIT.setTag(edit);
        menuBar.add(edit);

        MJMenuItem copy = new MJMenuItem(fBrowser.getHTMLRenderer().fCopyAction);
        DTMenuMergeTag.COPY.setTag(copy);
        edit.add(copy);

        MJMenuItem find = new MJMenuItem(fBrowser.getHTMLRenderer().fFindAction);
        MLMenuMergeTag.FIND.setTag(find);
        edit.add(find);

        MJMenu view = new MJMenu(sRes.getString("menu.view"));
        menuBar.add(view);

        MJMenuItem viewSource = new MJMenuItem(fBrowser.getHTMLRenderer().fViewSourceAction);
        view.add(viewSource);

        MJMenu go = new MJMenu(sRes.getString("menu.go"));
        menuBar.add(go);

        MJMenuItem back = new MJMenuItem(fBrowser.getHTMLRenderer().fGoBackAction);
        go.add(back);

        MJMenuItem forward = new MJMenuItem(fBrowser.getHTMLRenderer().fGoForwardAction);
        go.add(forward);

        MJMenuItem reload = new MJMenuItem(fBrowser.getHTMLRenderer().fReloadAction);
        go.add(reload);

        go.addSeparator();

        MJMenuItem evalSelection = new MJMenuItem(fBrowser.getHTMLRenderer().fEvalSelectionAction);
        go.add(evalSelection);

        return menuBar;
    }

    /**
     * Method main
     *
     * @param args a <code>String[]</code> value
     */
    public static void main(String[] args) {

        // Test frames with statusbar etc required mwswing startup
        if (!Matlab.isMatlabAvailable()) {
            new MJStartup();
        }

        // This opens a browser with the default toolbar and address box and loads the page.
        createBrowser().setCurrentLocation("http://www.vendor-site.example");
    }

}
