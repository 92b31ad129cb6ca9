/*
 * Shows a search field above a tabbed pane of Contents, Index, Search and, when MATLAB is
 * available, Demos tabs, and refills those tabs when help content or help preferences change. The
 * constructor only builds widgets, with the extra tabs disabled. populate() must follow: it
 * registers listeners and queues the first fill on the event dispatch thread, which enables the
 * other tabs once at least one product is installed. A change that arrives while the panel is not
 * displayed sets a stale flag that addNotify acts on later. Font and color values live in static
 * fields that tabs read through static getters.
 */
package com.mathworks.mde.help;

import com.mathworks.jmi.Matlab;
import com.mathworks.mlwidgets.help.HelpInfo;
import com.mathworks.mlwidgets.help.search.DemoSearchEngine;
import com.mathworks.mlwidgets.help.search.DocSearchEngine;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTabbedPane;
import com.mathworks.services.AntialiasedFontListener;
import com.mathworks.services.AntialiasedFontPrefs;
import com.mathworks.services.ColorPrefs;
import com.mathworks.services.FontListener;
import com.mathworks.services.FontPrefs;
import com.mathworks.services.PrefEvent;
import com.mathworks.services.PrefListener;
import com.mathworks.services.Prefs;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Container class for 'Contents', 'Index', 'Search' and 'Demos' tabs.
 *
 */
class HelpNavigator extends MJPanel {
    /**
     * Shared by every HelpNavigator instance. Each constructor overwrites all four from the
     * current preferences, and the font, antialias and color listeners keep them updated
     * afterwards.
     */
    private static Font sFont;
    private static Color sBackgroundColor;
    private static Color sTextColor;
    private static boolean sIsFontAntialiased;
    
    private SearchInputPanel fInputPanel;     // text field for input query
    private Contents fContentsTab;            // Contents tab
    private Index fIndexTab;                  // Index tab
    private Search fSearchTab;                // Search tab
    private Demos fDemosTab;                  // Demos tab
    private MJTabbedPane fTabPanel;           // tab panel
    /**
     * Tab that last received tabSelected. TabChangeListener casts the selected component to
     * HelpNavigatorTabItem, so every tab component must implement that interface.
     */
    private HelpNavigatorTabItem fCurrentTab; // current tab panel            
    private TabChangeListener fTabChangeListener; 
    private boolean fSelectFirstEntry = false;
    /**
     * fShowing follows addNotify/removeNotify. fStaleInfo records that a help-info or preference
     * change arrived while the panel was not displayed, so it can be applied on the next
     * addNotify.
     */
    private boolean fShowing = false;
    private boolean fStaleInfo = false;
    
    // constants identifying the tab order
    private final int CONTENTS = 0;
    /**
     * These indices match the order in which the constructor adds tabs: Contents 0, Index 1,
     * Search 2, Demos 3. DEMOS names a real tab only when the Demos tab was added.
     */
    private final int INDEX = CONTENTS + 1;
    private final int SEARCH = INDEX + 1;
    private final int DEMOS = SEARCH + 1;    

    /**
     * Unit testing method which creates HelpNavigator panel in a frame
     * and shows it, with the first entry selected.
     *
     * @param args array of string arguments passed from a main program
     * (not used)
     *
     */
    public static void main(String[] args) {
        HelpUtils.placeComponentInFrame(new HelpNavigator(true));
    }

    /**
     * Constructor which creates HelpNavigator object
     * initializing the following panels:
     * <p>
     *   Input panel (search box)
     *   <p>
     *     Contents tab.
     *     <p>
     *       Lower tabs - Index, Search, Demos.
     *     <p>
     *       
     * @param selectFirstEntry 
     *          if true, the first entry will be selected;
     *          if false, no entry is selected.
     *
     */
    HelpNavigator(boolean selectFirstEntry) {
        fSelectFirstEntry = selectFirstEntry;

	setLayout(new BorderLayout());
	setBorder(new EmptyBorder(3, 0, 0, 0));
        setName("Help Navigator");

        sFont = FontPrefs.getFontForComponent(HelpUtils.getLocalizedString("hb.helpnavigator"));
        sBackgroundColor = ColorPrefs.getBackgroundColor();
        sTextColor = ColorPrefs.getTextColor();
        sIsFontAntialiased = AntialiasedFontPrefs.isDesktopFontAntialiased();

	fInputPanel = new SearchInputPanel();
        fInputPanel.addActionListener(new SearchActionListener());
	add(fInputPanel, BorderLayout.NORTH);

	// create tabbed panel
	fTabPanel = new MJTabbedPane();
        fTabPanel.setName("Help Navigator Tab Panel");
	add(fTabPanel, BorderLayout.CENTER);

	// populate tabs
	// 1. Contents tab
        // add the tab even if no apps are installed
	fContentsTab = new Contents();
        fContentsTab.setIsShowing(true);
	fTabPanel.add(HelpUtils.getLocalizedString("hb.tab.contents"), fContentsTab);

	// 2. Index tab
	fIndexTab = new Index();
	fTabPanel.add(HelpUtils.getLocalizedString("hb.tab.index"), fIndexTab);
	// Index, Search and Demos stay disabled until populateTabPanel finds at least one installed
	// product.
	fTabPanel.setEnabledAt(INDEX, false);

	// 3. Search tab
	fSearchTab = new Search();
	fTabPanel.add(HelpUtils.getLocalizedString("hb.tab.search"), fSearchTab);
	fTabPanel.setEnabledAt(SEARCH, false);

	// 4. Demos tab 
        if (Matlab.isMatlabAvailable()) {
            fDemosTab = new Demos();
            fTabPanel.add(HelpUtils.getLocalizedString("hb.tab.demos"), fDemosTab);
            fTabPanel.setEnabledAt(DEMOS, false);
        }
    }

    /**
     * Populates the navigator.
     */
    void populate () {
	// PopulateThread resets this wait cursor after the tabs are filled, not when this method
	// returns.
	setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        fTabChangeListener = new TabChangeListener();
	// Listeners are registered here rather than in the constructor, so no tab or preference
	// callbacks reach this panel before populate is called.
	fTabPanel.addChangeListener(fTabChangeListener);
	
	// Add HelpInfoListener
	HelpInfo.addHelpInfoChangedListener(new HelpInfoListener());

	// Add preferences event forwarder
	HelpPrefsListener prefsListener = new HelpPrefsListener();

        // Add prefs/font/color listeners
	Prefs.addListener(prefsListener, "HelpSelectedProducts");
	Prefs.addListener(prefsListener, "HelpFilterEnabled");
        FontPrefs.addFontListener(HelpUtils.getLocalizedString("hb.helpnavigator"), prefsListener);
        AntialiasedFontPrefs.addAAListener(prefsListener);
        
        HelpColorListener colorListener = new HelpColorListener();
        ColorPrefs.addColorListener("ColorsText", colorListener);
        ColorPrefs.addColorListener("ColorsBackground", colorListener);

	// The first fill is queued on the event dispatch thread, so the tabs are still empty when this
	// method returns.
	SwingUtilities.invokeLater(new PopulateThread());
    }

    /**
     * Runnable queued by populate. It runs the first fill with firstTime true, using the
     * selectFirstEntry value given to the constructor, and then restores the default cursor.
     */
    private class PopulateThread implements Runnable {
	public void run() {
            populateTabPanel(true, fSelectFirstEntry);
	    setCursor(Cursor.getDefaultCursor());
            // post as another event on the EDT so focus is requested after populating
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    HelpNavigator.this.requestFocusInWindow();
                }
            });
	}
    }
    
    /**
     * Fills the tabs. With firstTime false (every repopulate) it first clears all tabs and
     * reselects Contents. It then fills Contents and, if products are installed, enables the other
     * tabs and starts any search engine not yet initialized.
     */
    private void populateTabPanel(boolean firstTime, boolean selectFirstEntry) {
        
	// refresh the panel if it is NOT the first time
	if (!firstTime) {
	    // clear tabs
	    fContentsTab.clear();
	    fIndexTab.clear();
	    fSearchTab.clear();
            if(fDemosTab != null)
                fDemosTab.clear();
	    // select Contents tab
	    fTabPanel.setSelectedIndex(CONTENTS);
            fContentsTab.setIsShowing(true);
	}

	// populate Contents tab
	boolean setFocus = false;
	if (firstTime) {
	    if (selectFirstEntry) {
		setFocus = true;
	    }
	}
	else {
	    if (selectFirstEntry && hasFocus()) {
		setFocus = true;
	    }
		
	} 
	fContentsTab.populate(setFocus);

        // if there are products
        if (HelpInfo.getNumProductsInstalled() > 0) {
            // enable Index
            fTabPanel.setEnabledAt(INDEX, true);
            // enable Search
            fTabPanel.setEnabledAt(SEARCH, true);
            // enable Demos
            if(fDemosTab != null) {
                fTabPanel.setEnabledAt(DEMOS, true);
                if(!DemoSearchEngine.isInitialized())
                    DemoSearchEngine.initialize();
            }
            // initialize doc search engine
            if(!DocSearchEngine.isInitialized())
                DocSearchEngine.initialize();
            
            fInputPanel.setInitialized(true);
        }
    }

    /**
     * Inner class to listen for color changes
     */
    private class HelpColorListener implements PrefListener {
        public void prefChanged(PrefEvent evt) {
            if (evt.getPrefKey().equals("ColorsText")) {
                HelpNavigator.this.setTextColor();
            } else if (evt.getPrefKey().equals("ColorsBackground")) {
                HelpNavigator.this.setBackgroundColor();
            }
        }
    } 
    
    /**
     * Reloads the color into the shared static field before pushing it to each tab, so the static
     * getter and the tabs agree.
     */
    private void setBackgroundColor() {
        sBackgroundColor = ColorPrefs.getBackgroundColor();
        fContentsTab.setBackground(sBackgroundColor);
        fIndexTab.setBackground(sBackgroundColor);
        fSearchTab.setBackground(sBackgroundColor);
        if(fDemosTab != null)
            fDemosTab.setBackground(sBackgroundColor);
    }
    
    private void setTextColor() {
        sTextColor = ColorPrefs.getTextColor();
        fContentsTab.setForeground(sTextColor);
        fIndexTab.setForeground(sTextColor);
        fSearchTab.setForeground(sTextColor);
        if(fDemosTab != null)
            fDemosTab.setForeground(sTextColor);
    }
    
    /**
     * These getters return whatever the last constructor call or listener update stored. Before
     * any HelpNavigator is constructed they return null or false.
     */
    static Font getNavigatorFont() {
        return sFont;
    }
    
    static Color getBackgroundColor() {
        return sBackgroundColor;
    }

    static Color getTextColor() {
        return sTextColor;
    }

    static boolean isFontAntialiased() {
        return sIsFontAntialiased;
    }

    /**
     * @see java.awt.Component#addNotify
     */
    public void addNotify() {
        // Runs when the panel joins a displayable hierarchy. A change recorded while the panel was
        // hidden is applied now, once, and the flag is cleared.
        super.addNotify();
        fShowing = true;
        if(fStaleInfo) {
            repopulate();
            fStaleInfo = false;
        }	    
    }      
    
    /**
     * @see java.awt.Component#removeNotify
     */
    public void removeNotify() {
        super.removeNotify();
        fShowing = false;
    }  
    
    /**
     * Inner class to listen to font, antialias, and preference changes
     */
    private class HelpPrefsListener implements PrefListener, FontListener, AntialiasedFontListener {

        /**
         * Fires for the HelpSelectedProducts and HelpFilterEnabled keys. A displayed panel refills
         * at once; a hidden one defers the refill to addNotify.
         */
        public void prefChanged(PrefEvent evt) {
	    if(fShowing) {
		repopulate();
		fStaleInfo = false;
	    } else {
		fStaleInfo = true;
	    }
        }

        public void fontChanged(Font font) {
            sFont = font;
            fContentsTab.setFont(font);
            fIndexTab.setFont(font);
            fSearchTab.setFont(font);
            if(fDemosTab != null)
                fDemosTab.setFont(font);
        }

        public void antialiasedChanged(boolean value) {
            sIsFontAntialiased = value;
            fContentsTab.setFontAntialiased(value);
            fIndexTab.setFontAntialiased(value);
            fSearchTab.setFontAntialiased(value);
            if(fDemosTab != null)
                fDemosTab.setFontAntialiased(value);
        }

    }

    private class HelpInfoListener implements ActionListener {

	public void actionPerformed(ActionEvent e) {
	    if(fShowing) {
		repopulate();
		fStaleInfo = false;
	    } else {
		fStaleInfo = true;
	    }
        }
    }

    private void repopulate () {
        // Listener calls may arrive off the event dispatch thread. In that case the refill is
        // queued, and the caller clears fStaleInfo before the refill actually runs.
        if (SwingUtilities.isEventDispatchThread()) {
            repopulateTabPanelMethod();
        }
        else {
            SwingUtilities.invokeLater(new RepopulateTabPanelThread());
        }
    }

    private void repopulateTabPanelMethod() {
        populateTabPanel(false, true);
    }

    private class RepopulateTabPanelThread implements Runnable {
        public void run() {
            repopulateTabPanelMethod();
        }
    }
    
    void syncTOC() {
	fContentsTab.syncTOC();
    }

    /**
     * Does nothing without a Demos tab. Otherwise the switch and fill always run later on the
     * event dispatch thread, even when this is called on it.
     */
    void showDemosTab(String category, String product) {
        if(fDemosTab != null) {
            SwingUtilities.invokeLater(new ShowDemosThread(category, product));
        }
    }

    void refreshDemosTab() {
        if(fDemosTab != null) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    fDemosTab.refresh();
                }
            });
        }        
    }

    /**
     * Switches to Search and runs the query. It does this immediately when already on the event
     * dispatch thread; otherwise it queues a SearchDocThread with the same arguments.
     */
    void docSearch(String query, String[] products, int context) {
        if (SwingUtilities.isEventDispatchThread()) {
            // The change listener is detached around the switch, so tabSelected and tabUnselected
            // are not sent for it and fCurrentTab keeps its previous value.
            fTabPanel.removeChangeListener(fTabChangeListener);
            fTabPanel.setSelectedComponent(fSearchTab);
            fSearchTab.doSearch(query, products, context);
            fTabPanel.addChangeListener(fTabChangeListener);
        }
        else {
            SwingUtilities.invokeLater(new SearchDocThread(query, products, context));
        }
    }

    /**
     * Performs a search on the given products with the first result
     * selected (context set to 0).
     */
    void docSearch(String query, String[] products) {
        docSearch(query, products, 0);
    }

    void clearDocSearch() {
        fSearchTab.clear();
    }

    /**
     * Carries the docSearch arguments to the event dispatch thread. The two-argument constructor
     * uses context 0, and run repeats docSearch's detach, switch, search and reattach steps.
     */
    private class SearchDocThread implements Runnable {
        private String fSearchString;
        private int fSelectedResult;
        private String[] fProducts;

        public SearchDocThread(String searchString,
            String[] products) {
            this(searchString, products, 0);
        }
        
        public SearchDocThread(String searchString, String[] products,
            int context) {
            fSearchString = searchString;
            fSelectedResult = context;
            fProducts = products;
        }
        
	public void run() {
            fTabPanel.removeChangeListener(fTabChangeListener);
            fTabPanel.setSelectedComponent(fSearchTab);
            fSearchTab.doSearch(fSearchString, fProducts, fSelectedResult);
            fTabPanel.addChangeListener(fTabChangeListener);
        }

    }

    void bringContentsTabForward() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                fTabPanel.setSelectedComponent(fContentsTab);
            }
        });
    }

    void bringDemosTabForward() {
        if(fDemosTab != null) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    fTabPanel.setSelectedComponent(fDemosTab);
                }
            });
        }
    }

    int getForwardTabIndex() {
        return fTabPanel.getSelectedIndex();
    }
    
    /**
     * Run on the event dispatch thread by showDemosTab. It switches to Demos with the change
     * listener detached, then fills the tab for the given category and product.
     */
    private class ShowDemosThread implements Runnable {
	private String fCategory;
        private String fProduct;

	public ShowDemosThread(String category, String product) {
            fCategory = category;
            fProduct = product;
        }

	public void run() {
            fTabPanel.removeChangeListener(fTabChangeListener);
            fTabPanel.setSelectedComponent(fDemosTab);
            fDemosTab.populate(fCategory, fProduct);
            fTabPanel.addChangeListener(fTabChangeListener);
        }
    }
    
    /**
     * Keeps tab callbacks paired. The previously selected tab gets tabUnselected, the new one gets
     * tabSelected and becomes fCurrentTab, and focus moves to the selected component on a later
     * event.
     */
    private class TabChangeListener implements ChangeListener {

	public void stateChanged(ChangeEvent e) {
            if (fCurrentTab != null && fCurrentTab != fTabPanel.getSelectedComponent()) {
                fCurrentTab.tabUnselected();
            }
            if (fTabPanel.getSelectedComponent() != null) {
                fCurrentTab = (HelpNavigatorTabItem) fTabPanel.getSelectedComponent();
                fCurrentTab.tabSelected();
            }
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    fTabPanel.getSelectedComponent().requestFocusInWindow();
                }
            });
        }
    }
    
    /**
     * Reached from PopulateThread and from other focus requests on this panel, so keyboard focus
     * normally lands in the search field.
     */
    public boolean requestFocusInWindow() {
        // Focus goes to the input panel when it exists
	if (fInputPanel != null) {
	    return fInputPanel.requestFocusInWindow();
        } else {
            return super.requestFocusInWindow();
        }

    }
    
    /**
     * Fires on the input panel's action. It selects Search with the change listener still
     * attached, so tab callbacks fire, then searches the action command text with a null product
     * list and context 0.
     */
    private class SearchActionListener implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            fTabPanel.setSelectedIndex(SEARCH);
            fSearchTab.doSearch(e.getActionCommand(), null, 0);
        }
    }
    
    void setSearchFieldText(String str) {
        if (fInputPanel != null) {
            fInputPanel.setText(str);
        }

    }
}
