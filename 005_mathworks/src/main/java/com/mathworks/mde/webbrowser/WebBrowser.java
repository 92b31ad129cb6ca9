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
 * The main code for the Web Browser.  Includes <code>main</code> routine 
 * for standalone use.
 * @see com.mathworks.mlwidgets.html.HTMLBrowserPanel
 * @see com.mathworks.mlwidgets.html.HTMLRenderer
 * @see com.mathworks.mde.webbrowser.WebPrefsPanel
 */
public class WebBrowser
	extends DTClientBase
{
	// ===================================================================
	// Class constants
	
	/* Resource bundle directory for this class */
	private static final String RESDIR = "com.mathworks.mde.webbrowser.resources.";

	// ===================================================================
	// Record of what browsers are instantiated
	
	private static Vector sBrowsers = new Vector();
	/**
	 * Holds the last created or activated browser; it is null before the first browser exists and
	 * after the last one closes.
	 */
	private static WebBrowser sActiveBrowser;

	// ===================================================================
	// Resource paths
	
	/* Resource bundle */
	static private ResourceBundle sRes = ResourceBundle.getBundle(RESDIR + "RES_WebBrowser");
	
	/**
	 * Both icons are loaded by the first browser built and then shared by every later one.
	 */
	private static Icon sIcon = null;
	private static Icon sIconSmall = null;

	// ===================================================================
	// Fields used by this class
	
	/* The Web Browser Panel */
	private HTMLBrowserPanel fBrowser;
	
	/* The Web Browser Status Bar */
	private MJStatusBar fStatusBar;

	// ===================================================================
	// Constructor
	
	/**
	 * Instantiates a WebBrowser (called by {@link #createBrowser} to make
	 * sure that the instantiation happens on the event dispatch thread).
	 * @param   toolbar         true if the browser should have a toolbar.
	 * @param   addressBox      true if the browser should have an address box.
	 */
	private WebBrowser(boolean toolbar, boolean addressBox)
	{
		// Construction runs on the event dispatch thread, because createBrowser is the only
		// caller.
		this.setLayout(new BorderLayout());
        this.setName("Web Browser");

        // Create browser panel
        fBrowser = new HTMLBrowserPanel();
        
        // Add toolbar
        if(toolbar)
        {
        	// The toolbar is bound to this browser's renderer, and the address box goes into it,
        	// so addressBox has no effect when toolbar is false.
        	HTMLBrowserToolbar htmlToolBar = new HTMLBrowserToolbar(fBrowser.getHTMLRenderer());
        	setToolBar (htmlToolBar);
        	if(addressBox)
        		fBrowser.addAddressBox(htmlToolBar,false);
        }
        
        // Add status bar
        fStatusBar = new MJStatusBar();
        fStatusBar.setName("HTML Status Bar");
        this.setStatusBar(fStatusBar);
        
        // Add listeners so that we can set the title of this browser whenever the
		// current location or title changes, and a listener to update the status
		// bar when mouse overs occur.
		fBrowser.getHTMLRenderer().addPageChangedListener(new MyPageChangedListener());
		fBrowser.getHTMLRenderer().addMouseOverLinkListener( new MyMouseOverLinkListener());

		// Add the browser to the global record of browser instances
		add(fBrowser, BorderLayout.CENTER);
		// A new browser becomes active right away, before the desktop reports any activation.
		sActiveBrowser = this;
        // Vector order is creation order; clientClosed relies on it to pick the last remaining
        // browser.
        sBrowsers.add(this);

        // Setup the browser
        setGroup(sRes.getString("webbrowser.group_name"));
		setBounds(10, 10, 600, 600);
		setMultipleInstances(true);
		putClientProperty(DTClientProperty.DONT_REOPEN, true);
		// The large icon file differs by platform: webicon32 on Windows, webicon48 elsewhere.
		if (sIcon==null) {
			String imageName = "/com/mathworks/mwswing/resources/webicon48.gif";
			if (PlatformInfo.isWindows()) {
				imageName = "/com/mathworks/mwswing/resources/webicon32.gif";
			}
			sIcon = new ImageIcon(getClass().getResource(imageName));
			sIconSmall = new ImageIcon(getClass().getResource("/com/mathworks/mwswing/resources/webicon.gif"));
		}
		setIcon(sIcon);
		setSmallIcon(sIconSmall);
		// The menu bar has to be built after fBrowser exists, because its items use the renderer's
		// actions.
		MJMenuBar menuBar = createMenuBar();
		setMenuBar(menuBar);

		// Show the browser on the desktop
		MLDesktop.getInstance().addClient(
			this, 
			sRes.getString("webbrowser.group_name"), 
			true, 
			null, 
			true, 
			new DTCL()
			);
	}

	// ===================================================================
	// Access to the active browser and methods to instantiate browsers
	
	/**
	 * Gets the last instantiated and/or activated HTML browser available.
	 * @return the active browser.
	 */
	public static WebBrowser getActiveBrowser() {
		return sActiveBrowser;
    }

	/**
     * Instantiates a browser.
     * @return   the instantiated browser.
     * @see      #createBrowser(boolean,boolean)
     */
	public static WebBrowser createBrowser() {
		return createBrowser(true,true);
	}
	
	/**
	 * Instantiates a WebBrowser (making sure that it is instantiated
	 * on the event dispatch thread).
     * @param   toolbar         true if the browser should have a toolbar.
	 * @param   addressBox      true if the browser should have an address box.
     * @return   the instantiated browser.
	 */
	public static WebBrowser createBrowser(boolean toolbar, boolean addressBox) {
		// On the event dispatch thread the browser is built directly; any other thread queues the
		// construction onto it.
		if (SwingUtilities.isEventDispatchThread()) {
			return new WebBrowser(toolbar,addressBox);
		}
		CreateBrowser createBrowser = new CreateBrowser(toolbar,addressBox);
		SynchronousInvokeUtility.queueSynchronousEvent(new SynchronousInvokeUtility.SynchronousEventAdapter(createBrowser));
		// iBrowser is read only after the synchronous queue call returns, and it holds whatever
		// run() built.
		return createBrowser.iBrowser;
    }

	/**
	 * Class used to create a WebBrowser using SynchronousInvokeUtility to
	 * make sure that the constructor is called on the event dispatch thread.
	 */
	private static class CreateBrowser implements Runnable {
		private boolean iWantToolbar;
		private boolean iWantAddressBox;
		/**
		 * Public so that createBrowser can read the result once run() has finished.
		 */
		public WebBrowser iBrowser;
		public CreateBrowser(boolean wantToolbar, boolean wantAddressBox)		{
			iWantToolbar = wantToolbar;
			iWantAddressBox = wantAddressBox;
		}
		public void run() {
			iBrowser = new WebBrowser(iWantToolbar,iWantAddressBox);
		}
	}

    // ===================================================================
	// Public access to the browser
	
	/**
     * Shows the browser and sets its current location.
     *
     * @param   location        URL or path to file.
     * @see     com.mathworks.mlwidgets.html.HTMLBrowserPanel#setCurrentLocation
     */
	public void setCurrentLocation(String location) {
		// Bring the browser to show location
		MLDesktop.getInstance().showClient(this, null, true);
		// Set the location
		fBrowser.setCurrentLocation(location);
	}

	/**
     * Returns the browser's current location.
     *
     * @return   String which corresponds to the location of the current page.
     * @see com.mathworks.mlwidgets.html.HTMLRenderer#getCurrentLocation
     */
	public String getCurrentLocation() {
		return fBrowser.getHTMLRenderer().getCurrentLocation();
    }
    
	/**
     * Renders the given text in the browser.
     *
     * @param   text        String to be rendered as HTML.
     * @see com.mathworks.mlwidgets.html.HTMLBrowserPanel#setHtmlText
     */
	public void setHtmlText(String text) {
		// Bring the browser to show html text
		MLDesktop.getInstance().showClient(this, null, true);
		// Set the html text
		fBrowser.setHtmlText(text);
	}

	/**
     * Returns the text that corresponds to <code>(x)html</code> of the current
     * document.
     *
     * @return the current (X)HTML text.
     * @see com.mathworks.mlwidgets.html.HTMLRenderer#getHtmlText
     */
	public String getHtmlText() {
		return fBrowser.getHTMLRenderer().getHtmlText();
    }
    
    // ===================================================================
	// Desktop listener
	
	private class DTCL extends DTClientAdapter
	{
		/* Called when this HTML browser window is closed */
		public void clientClosed(DTClientEvent e) {
			// Remove this window from the window record
			sBrowsers.remove(WebBrowser.this);
			// Tell the HTMLRenderer to dispose itself
			fBrowser.getHTMLRenderer().dispose();
			// If this window was the active window, make the most recent remaining
			// browser active, or set the active window to null if none remain.
			if (sActiveBrowser == WebBrowser.this) {
				// The closing browser is removed before a successor is chosen, so it cannot be
				// chosen again. The successor is the most recently created browser that remains,
				// not the most recently activated one.
				if (sBrowsers.size()>0) {
					sActiveBrowser = (WebBrowser)sBrowsers.elementAt(sBrowsers.size() - 1);
				} else {
					sActiveBrowser = null;
				}
			}
		}
		/* Called when this window is the active window */
		public void clientActivated(DTClientEvent e) {
			// Show that this window is the active window
			sActiveBrowser = WebBrowser.this;
		}
	}

	// ===================================================================
	// Page changed listener
	
	private class MyPageChangedListener implements PageChangedListener
	{
		/**
		 * Set the title of this window to the new title; untitled text pages
		 * get a default title.
		 * @see com.mathworks.mlwidgets.html.PageChangedListener#pageChanged
		 */
		public void pageChanged(String title, String url)
		{
			if(url.equals(title) && title.startsWith("text://") ) {
				title = HTMLUtils.sRes.getString("icecontainer.address_box_untitled");
			}
			setTitle(title);
		}
	}

	/**
	 * Shows the link under the mouse in the status bar.
	 */
	private class MyMouseOverLinkListener implements ActionListener
	{
		private String fText;	

		public void actionPerformed(ActionEvent e)
		{
			if(fStatusBar != null)
			{
				// The action command holds the link under the mouse; an empty string means the
				// mouse has left the link and the bar is cleared.
				fText = e.getActionCommand();

				// Must run on AWT event queue
				SwingUtilities.invokeLater(
				    new Runnable() {
					    public void run() {
						    // fText is read when this runnable runs, so it shows the newest value
						    // stored in the field.
						    if(fText.equals(""))
							    fStatusBar.clearText();
						    else
						    	fStatusBar.setText(fText);
					    }
				    }
			    );
			}
		}
	}

	// ===================================================================
	// The menu bar actions
	
	private static class PreferencesAction extends MJAbstractAction
	{
		PreferencesAction()
		{
			super(
			    ResourceBundle.getBundle("com.mathworks.mde.desk.resources.RES_Desktop").getString("menuitem.Preferences")
			    );
			setComponentName("Preferences");
			MLMenuMergeTag.PREFERENCES.setTag(this);
		}

		public void actionPerformed(ActionEvent e)
		{
			// Opens the preferences dialog on the web browser page, found by the same resource key
			// the panel uses.
			MLPrefsDialogServices.showPrefsDialog(WebPrefsPanel.sRes.getString("prefs.name"));
		}
	}

	// ===================================================================
	// The menu bar
	
	private MJMenuBar createMenuBar()
	{
		
		MJMenuBar mb = new MJMenuBar ();

		// File Menu
		MJMenu fm = new MJMenu();
		// File and Edit have no text of their own and carry only merge tags, while View and Go
		// take their labels from the resource bundle.
		mb.add (fm);
		DTMenuMergeTag.FILE.setTag (fm);
		MJMenuItem pm = new MJMenuItem (new PreferencesAction());
		// The Preferences merge tag is set on the item as well as on its action.
		MLMenuMergeTag.PREFERENCES.setTag(pm);
		fm.add (pm);
		MJMenuItem prm = new MJMenuItem (fBrowser.getHTMLRenderer().fPrintAction);
		DTMenuMergeTag.PRINT.setTag(prm);
		fm.add(prm);
		
		// Edit Menu
		MJMenu em = new MJMenu();
		DTMenuMergeTag.EDIT.setTag(em);
		mb.add (em);
		MJMenuItem cm = new MJMenuItem (fBrowser.getHTMLRenderer().fCopyAction);
		DTMenuMergeTag.COPY.setTag(cm);
		em.add(cm);
        MJMenuItem fm2 = new MJMenuItem (fBrowser.getHTMLRenderer().fFindAction);
		MLMenuMergeTag.FIND.setTag(fm2);
		em.add(fm2);

		// View Menu
		MJMenu vm = new MJMenu(sRes.getString("menu.view"));
		mb.add(vm);
		vm.add(new MJMenuItem(fBrowser.getHTMLRenderer().fViewSourceAction));

		// Go Menu
		MJMenu gm = new MJMenu(sRes.getString("menu.go"));
		mb.add(gm);
		gm.add(new MJMenuItem(fBrowser.getHTMLRenderer().fGoBackAction));
		gm.add(new MJMenuItem(fBrowser.getHTMLRenderer().fGoForwardAction));
		gm.add(new MJMenuItem(fBrowser.getHTMLRenderer().fReloadAction));
		gm.addSeparator();
		gm.add(new MJMenuItem(fBrowser.getHTMLRenderer().fEvalSelectionAction));

		return mb;
	}

	// ===================================================================
	// Main method for standalone use
	
	/**
	 * Routine to allow this class to be run outside of the MATLAB environment.
	 */
	public static void main (String[] args)
	{
		// Outside MATLAB an MJStartup is created before any browser is built.
		if(!Matlab.isMatlabAvailable()) {
		    new MJStartup();
		}
		WebBrowser br = WebBrowser.createBrowser();
		br.setCurrentLocation("http://www.mathworks.com");
	}

}
