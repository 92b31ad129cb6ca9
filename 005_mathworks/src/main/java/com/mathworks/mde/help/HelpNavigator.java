package com.mathworks.mde.help;

import com.mathworks.jmi.Matlab;
import com.mathworks.mlwidgets.help.HelpInfo;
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
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A single panel consisting of the Contents tab, Index tab, Search tab, and
 * Demos tab used in the left side of the HelpBrowser and in the Help main
 * window.
 */
class HelpNavigator extends MJPanel
{
    private Contents fContentsTab;
    private Index fIndexTab;
    private Search fSearchTab;
    private Demos fDemosTab;
    private MJTabbedPane fTabPanel;
    private TabChangeListener fTabChangeListener;
    // TRUE causes the first Topic and first Demo category to be selected and
    // displayed in the Contents and Demos tabs when HelpNavigator is populated.
    // FALSE results in no displays.
    private boolean fSelectFirstEntry = false;
    // used to determine whether HelpNavigator is showing
    private boolean fShowing = false;
    // used to determine whether is data is stale
    private boolean fStaleInfo = false;

    /**
     * These are static, so the last navigator constructed, or the last font or colour change, sets
     * them for every caller of the static getters below.
     */
    private static Font sFont;
    private static Color sBackgroundColor;
    private static Color sTextColor;
    private static boolean sIsFontAntialiased;

    /**
     * These indices follow the order in which the constructor adds the tabs: Contents 0, Index 1,
     * Search 2, Demos 3. If the add calls are reordered, setEnabledAt and setSelectedIndex will
     * act on the wrong tab.
     */
    private final int CONTENTS = 0;
    private final int INDEX = 1;
    private final int SEARCH = 2;
    private final int DEMOS = 3;

    public static void main(String[] args)
    {
        HelpUtils.placeComponentInFrame(new HelpNavigator(true));
    }

    /**
     * HelpNavigator constructor
     * @param selectFirstEntry A boolean value that if true, selects a topic in
     * the contents tab and selects a demo in the demos tab.
     */
    HelpNavigator(boolean selectFirstEntry)
    {
        fSelectFirstEntry = selectFirstEntry;

        setLayout(new BorderLayout());

        setName("Help Navigator");
        // Uses the same "hb.helpnavigator" key that populate() uses when it registers the font
        // listener.
        sFont = FontPrefs.getFontForComponent(HelpUtils.sRes.getString("hb.helpnavigator"));
        sBackgroundColor = ColorPrefs.getBackgroundColor();
        sTextColor = ColorPrefs.getTextColor();
        sIsFontAntialiased = AntialiasedFontPrefs.isDesktopFontAntialiased();

        fTabPanel = new MJTabbedPane();
        fTabPanel.setName("Help Navigator Tab Panel");
        add(fTabPanel, BorderLayout.CENTER);
        fContentsTab = new Contents();
        // Contents is the selected tab at first and no change event fires for it, so it is marked
        // as showing here.
        fContentsTab.setIsShowing(true);
        fTabPanel.add(HelpUtils.sRes.getString("hb.tab.contents"), fContentsTab);
        fIndexTab = new Index();
        fTabPanel.add(HelpUtils.sRes.getString("hb.tab.index"), fIndexTab);
        // Index, Search and Demos stay disabled until populateTabPanel finds at least one
        // installed product.
        fTabPanel.setEnabledAt(INDEX, false);

        fSearchTab = new Search();
        fTabPanel.add(HelpUtils.sRes.getString("hb.tab.search"), fSearchTab);
        fTabPanel.setEnabledAt(SEARCH, false);

        // The Demos tab is only available when MATLAB is available
        if (Matlab.isMatlabAvailable())
        {
            // Without MATLAB, fDemosTab stays null and no tab exists at index DEMOS, which is why
            // every use of fDemosTab checks for null.
            fDemosTab = new Demos();
            fTabPanel.add(HelpUtils.sRes.getString("hb.tab.demos"), fDemosTab);
            fTabPanel.setEnabledAt(DEMOS, false);
        }
    }

    /**
     * Populates the HelpNavigator.
     */
    void populate()
    {
        // The wait cursor is reset at the end of PopulateThread, after the Contents tab has been
        // filled.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        // Kept in a field so that the search and demo runnables can detach it while they switch
        // tabs themselves.
        fTabChangeListener = new TabChangeListener();
        fTabPanel.addChangeListener(fTabChangeListener);
        HelpInfo.addHelpInfoChangedListener(new HelpInfoListener());

        // Add listeners for product filters, fonts and colors.
        HelpPrefsListener hpl = new HelpPrefsListener();
        // A change to either filter key triggers a repopulate, or marks the data as stale while
        // the panel is hidden.
        Prefs.addListener(hpl, "HelpSelectedProducts");
        Prefs.addListener(hpl, "HelpFilterEnabled");
        FontPrefs.addFontListener(HelpUtils.sRes.getString("hb.helpnavigator"),
                                  hpl);
        AntialiasedFontPrefs.addAAListener(hpl);

        HelpColorListener hcl = new HelpColorListener();
        ColorPrefs.addColorListener("ColorsText", hcl);
        ColorPrefs.addColorListener("ColorsBackground", hcl);

        // Tab filling runs later on the event dispatch thread, so populate() returns before the
        // tabs are filled.
        SwingUtilities.invokeLater(new PopulateThread());
    }

    /**
     * Runnable Class to perform the help navigator panel initialization on
     * the Java event dispatch thread.
     */
    private class PopulateThread implements Runnable
    {
        public void run()
        {
            populateTabPanel(true, fSelectFirstEntry);
            setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * Performs the work of populating the tab panel.
     * @param initialPopulation true on the first population, false on a repopulation
     * @param selectFirstEntry whether to select the first entry in the Contents tab
     */
    private void populateTabPanel(boolean initialPopulation,
                                  boolean selectFirstEntry)
    {
        // Tab Panel needs to be cleared only if method is performing a
        // non-initial population. The first time the method runs there is
        // nothing to be cleared.
        if (!initialPopulation)
        {
            fContentsTab.clear();
            fIndexTab.clear();
            fSearchTab.clear();
            // setSelectedIndex fires no change event when Contents is already selected, so the
            // showing flag is set directly.
            fTabPanel.setSelectedIndex(CONTENTS);
            fContentsTab.setIsShowing(true);            
        }

        // Determine whether to display the first entry.
        boolean showFirstEntry = false;
        if (initialPopulation)
        {
            // On the first population the caller's flag alone decides.
            showFirstEntry = selectFirstEntry ? true : false;
        }
        else  // The only other time this should be performed if product
              // filters have changed.
        {
            // On repopulation the flag is not enough; this panel must also hold keyboard focus.
            showFirstEntry = (selectFirstEntry && hasFocus()) ? true : false;
        }
        // Populate the Contents tab.
        fContentsTab.populate(showFirstEntry);

        // Enable Index, Search, and Demos if products are installed.
        if (HelpInfo.getNumProductsInstalled() > 0)
        {
            fTabPanel.setEnabledAt(INDEX, true);
            fTabPanel.setEnabledAt(SEARCH, true);
            // May be null in Help standalone mode.
            if (fDemosTab != null)
            {
                fTabPanel.setEnabledAt(DEMOS, true);
            }
            // Start reading the products' search indexes for the Search tab.
            if (!DocSearchEngine.isInitialized())
                DocSearchEngine.initialize();
        }
    }

    private class HelpColorListener implements PrefListener
    {
        public void prefChanged(PrefEvent templ)
        {
            // Only the two keys registered in populate() are handled; any other key is ignored.
            if (templ.getPrefKey().equals("ColorsText"))
            {
                setTextColor();
            }
            else if (templ.getPrefKey().equals("ColorsBackground"))
            {
                setBackgroundColor();
            }
        }
    }

    private void setBackgroundColor()
    {
        // The static value is refreshed too, so getBackgroundColor() matches what the tabs were
        // given.
        sBackgroundColor = ColorPrefs.getBackgroundColor();
        fContentsTab.setBackground(sBackgroundColor);
        fIndexTab.setBackground(sBackgroundColor);
        fSearchTab.setBackground(sBackgroundColor);
        // May be null in Help standalone mode.
        if (fDemosTab != null)
        {
            fDemosTab.setBackground(sBackgroundColor);
        }
    }

    private void setTextColor()
    {
        sTextColor = ColorPrefs.getTextColor();
        fContentsTab.setForeground(sTextColor);
        fIndexTab.setForeground(sTextColor);
        fSearchTab.setForeground(sTextColor);
        // May be null in Help standalone mode.
        if (fDemosTab != null)
        {
            fDemosTab.setForeground(sTextColor);
        }
    }

    /**
     * Get the help navigator font
     * @return the help navigator font.
     */
    static Font getNavigatorFont()
    {
        return sFont;
    }

    /**
     * Gets the Help navigator panel background color.
     * @return the background color for the help navigator panel
     */
    static Color getBackgroundColor()
    {
        return sBackgroundColor;
    }

    /**
     * Gets the Help navigator panel text color.
     * @return the text color for the help navigator panel
     */
    static Color getTextColor()
    {
        return sTextColor;
    }

    /**
     * Returns value of current desktop font antialiasing preference.
     * @return true if desktop font antialiasing is on, false otherwise
     */
    static boolean isFontAntialiased()
    {
        return sIsFontAntialiased;
    }

    /**
     * Used to track if the HelpNavigator is showing.
     */
    @Override
    public void addNotify()
    {
        super.addNotify();
        // Changes that arrived while the panel was hidden are applied now that it is back in a
        // component hierarchy.
        fShowing = true;
        if (fStaleInfo)
        {
            repopulate();
            fStaleInfo = false;
        }
    }

    /**
     * Used to track if the HelpNavigator is showing.
     */
    public void removeNotify()
    {
        super.removeNotify();
        fShowing = false;
    }

    /**
     * Listener that updates the Tab list whenever changes to settings are made
     * in the preferences panel or when filtering changes.
     */
    private class HelpPrefsListener implements PrefListener,
                                               FontListener,
                                               AntialiasedFontListener
    {
        /**
         * Update the Tab list if the user saves preferences or if another visor
         * selects/deselects products causing a change in filter prefs.
         */
        public void prefChanged(PrefEvent templ)
        {
            // While hidden, only the stale flag is set, so several changes lead to a single
            // repopulate in addNotify.
            if (fShowing)
            {
                repopulate();
                fStaleInfo = false;
            }
            else
            {
                fStaleInfo = true;
            }
        }

        /**
         * Update the Help Browser when the navigator font preference is changed.
         */
        public void fontChanged(Font newFont)
        {
            // The static font is updated as well, so getNavigatorFont() returns the new font.
            sFont = newFont;
            fContentsTab.setFont(newFont);
            fIndexTab.setFont(newFont);
            fSearchTab.setFont(newFont);
            if (fDemosTab != null)
            {
                fDemosTab.setFont(newFont);
            }
        }

        public void antialiasedChanged(boolean newValue)
        {
            sIsFontAntialiased = newValue;
            fContentsTab.setFontAntialiased(newValue);
            fIndexTab.setFontAntialiased(newValue);
            fSearchTab.setFontAntialiased(newValue);
            if (fDemosTab != null)
            {
                fDemosTab.setFontAntialiased(newValue);
            }
        }
    }

    /**
     * Listener that updates the Tab list when products are installed or
     * uninstalled.
     */
    private class HelpInfoListener implements ActionListener
    {
        /**
         * Update the Tab list when products are installed or uninstalled.
         */
        public void actionPerformed(ActionEvent e)
        {
            if (fShowing)
            {
                repopulate();
                fStaleInfo = false;
            }
            else
            {
                fStaleInfo = true;
            }
        }
    }

    /**
     * Preference and product listeners may fire on other threads, and Swing components must only
     * be touched on the event dispatch thread.
     */
    private void repopulate()
    {
        // Run contents tab repopulate on event dispatch thread.
        if (SwingUtilities.isEventDispatchThread())
        {
            repopulateTabPanelMethod();
        }
        else
        {
            SwingUtilities.invokeLater(new RepopulateTabPanelThread());
        }
    }

    private void repopulateTabPanelMethod()
    {
        // Always a repopulation, so whether the first entry is selected also depends on focus.
        populateTabPanel(false, true);
    }

    /**
     * Runnable Class to perform the TabPanel initialization on the Java
     * event dispatch thread at the end of the processing.
     */
    private class RepopulateTabPanelThread implements Runnable
    {
        public void run()
        {
            repopulateTabPanelMethod();
        }
    }

    /**
     * Display location of current topic in contents panel in the Table of Contents.
     */
    void syncTOC()
    {
        fContentsTab.syncTOC();
    }

    /** Shows the Demos tab and then shows the specified category and product demo. */
    void showDemosTab(final String category, final String product)
    {
        if (fDemosTab != null)
        {
            // Does nothing when there is no Demos tab.
            SwingUtilities.invokeLater(new ShowDemosThread(category, product));
        }
    }

    /** Refreshes the demos result. */
    void refreshDemosTab()
    {
        if (fDemosTab != null)
        {
            SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        fDemosTab.refresh();
                    }
                });
        }
    }

    /** Searches the documentation for the given string. */
    void docSearch(String searchString)
    {
        // Select the Search tab and run the search on the event dispatch thread
        SwingUtilities.invokeLater(new SearchDocThread(searchString));
    }

    /**
     * Runnable Class to perform the search on the Java
     * event dispatch thread at the end of the processing.
     */
    private class SearchDocThread implements Runnable
    {
        private String fSearchString;

        public SearchDocThread(String searchString)
        {
            fSearchString = searchString;
        }

        public void run()
        {
          // The listener is detached so that selecting the tab neither runs fSearchTab.populate()
          // on top of doSearch nor clears the Contents showing flag. It is re-added afterwards.
          fTabPanel.removeChangeListener(fTabChangeListener);
          fTabPanel.setSelectedComponent(fSearchTab);
          fSearchTab.doSearch(fSearchString);
          fTabPanel.addChangeListener(fTabChangeListener);
        }
    }

    /** Bring the contents tab forward, does not refresh data. */
    void bringContentsTabForward()
    {
        SwingUtilities.invokeLater(new BringContentsTabForwardThread());
    }

    /** Returns the visible tab. */
    int getForwardTabIndex()
    {
        // The returned value matches the CONTENTS to DEMOS constants.
        return fTabPanel.getSelectedIndex();
    }

    /**
     * Runnable Class to perform the forward bringing of the Contents tab on the Java
     * event dispatch thread at the end of the processing.
     */
    private class BringContentsTabForwardThread implements Runnable
    {
        public void run()
        {
            fTabPanel.setSelectedComponent(fContentsTab);
        }
    }

    /**
     * Runnable Class to perform the showing of the demos tab on the Java
     * event dispatch thread at the end of the processing.
     */
    private class ShowDemosThread implements Runnable
    {
        private String fCategory;
        private String fProduct;

        public ShowDemosThread(String category, String product)
        {
            fCategory = category;
            fProduct = product;
        }

        public void run()
        {
            // Detached so that the category and product populate runs instead of the no-argument
            // populate() from the listener.
            fTabPanel.removeChangeListener(fTabChangeListener);
            fTabPanel.setSelectedComponent(fDemosTab);
            fDemosTab.populate(fCategory, fProduct);
            fTabPanel.addChangeListener(fTabChangeListener);
        }
    }

    /**
     * Listener that listens for a tab change and populates the tab with the new
     * content that should be displayed.
     */
    private class TabChangeListener implements ChangeListener
    {
        /**
         * Called when a tab change occurs.
         */
        public void stateChanged(ChangeEvent event)
        {
            // Contents returns early: it resyncs the TOC and stays marked as showing. Every other
            // tab clears that flag after populating.
            if (fTabPanel.getSelectedComponent() == fContentsTab)
            {
                fContentsTab.setIsShowing(true);
                fContentsTab.syncTOC();
                return;
            }
            else if (fTabPanel.getSelectedComponent() == fIndexTab)
            {
                fIndexTab.populate();
            }
            else if (fTabPanel.getSelectedComponent() == fSearchTab)
            {
                fSearchTab.populate();
            }
            else if ((fDemosTab != null) &&
                     (fTabPanel.getSelectedComponent() == fDemosTab))  // Needed for standalone Help.
            {
                fDemosTab.populate();
            }
            fContentsTab.setIsShowing(false);
        }
    }
}
