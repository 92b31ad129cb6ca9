package com.mathworks.mde.help;

import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.help.search.SearchCriteria;
import com.mathworks.mlwidgets.help.search.SearchException;
import com.mathworks.mlwidgets.help.search.SearchResults;
import com.mathworks.mwswing.MJSplitPane;
import com.mathworks.widgets.ClosablePanel;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

/**
 * Panel displaying search results from multiple search 
 * engines in a multi-pane split view. 
 */
class MultiSourceResultsPanel extends SearchResultsPanel
{
    /**
     * Always exactly two panels, the top and bottom of fSplitPane. The constructor reads only
     * indices 0 and 1 of its arrays, so each array must hold at least two entries.
     */
    private ClosableSearchResults[] fClosablePanels;
    private MJSplitPane fSplitPane = new MJSplitPane(MJSplitPane.VERTICAL_SPLIT);
    /**
     * Divider position as a fraction of the split pane height, used when both panels are open.
     */
    private double fUserDividerLocation = .50;

    /**
     * Constructor.
     * @param <code>rowTitles</code> - small heading denoting what the generated results
     * are for (keyword and phrase searching or matching file names).
     * @param <code>columnTitles</code> - additional column heading information.
     */
    MultiSourceResultsPanel(SingleSourceResultsPanel[] resultsPanel, String rowTitles[], String[] columnTitles)
    {
        fSplitPane = new MJSplitPane(MJSplitPane.VERTICAL_SPLIT);
        fClosablePanels = new MultiSourceResultsPanel.ClosableSearchResults[2];
        fClosablePanels[0] = new ClosableSearchResults(rowTitles[0], columnTitles[0], resultsPanel[0]);
        fClosablePanels[1] = new ClosableSearchResults(rowTitles[1], columnTitles[1], resultsPanel[1]);
        fSplitPane.setTopComponent(fClosablePanels[0]);
        fSplitPane.setBottomComponent(fClosablePanels[1]);
        // set intial divider location such that it will be sized proportionally
        fSplitPane.setDividerLocation(fUserDividerLocation);

        setDisplayComponent(fSplitPane);
        setName("Help Search Results List");
    }
    
    /**
     * Invokes the search panels (<code>fClosablePanels</code>) to search using
     * the specified criteria.
     * @param <code>rowNumber</code> index of row (or first row if no row) to activate
     * initially upon successful search results display.
     */
    public void doSearch(final SearchCriteria criteria, final int rowNumber)
    {
        // Saved before any panel is reopened, while the split pane still shows the user's layout.
        saveUserDividerLocation();
        // Panels the user closed stay closed; all others are laid out as open.
        doAdjustSplitPane(!fClosablePanels[0].isClosedByUser(), !fClosablePanels[1].isClosedByUser());

        // Reset titles, before processing clear, to prevent titles getting out of synch
        // if search initiated before previous search completes.

        // reset closable panels to not hidden by user
        // reset title on tab
        for (int k = 0; k < fClosablePanels.length; k++)
        {
            // Reopens panels that were closed only because a previous search found nothing, and
            // re-enables all of them.
            fClosablePanels[k].resetToUserState();
            fClosablePanels[k].resetTitle();
        }

        hideMessage();
        // clear out old results and set message indicating that
        // search is in progress
        for (ClosableSearchResults viewPanel : fClosablePanels)
        {
            viewPanel.getResultsPanel().clear();
            viewPanel.getResultsPanel().displayMessage(HelpUtils.getLocalizedString("search.search_in_progress"));
        }

        (new Thread()
        {
            // Searches run off the event thread, one engine after the other. Each panel's results
            // are posted as soon as its own search ends.
            public void run()
            {
                int totalFound = 0;
                for (int i = 0; i < fClosablePanels.length; i++)
                {
                    int found = doSynchronousSearch(criteria, fClosablePanels[i]);
                    totalFound += found;
                }
                final int totalResults = totalFound;
                // Queued after the display tasks posted by doSynchronousSearch, so results are
                // shown before a row is selected.
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        afterSearchComplete(totalResults, criteria, rowNumber);
                    }
                });
            }
        }).start();
    }

    /**
     * Sets the font used to display results.
     */
    public void setFont(Font font)
    {
        super.setFont(font);
        // Can run while fClosablePanels is still null, for example during superclass construction.
        if (fClosablePanels != null)
        {
            for (int i = 0; i < fClosablePanels.length; i++)
            {
                fClosablePanels[i].setFont(font);
            }
        }
    }

    /**
     * Sets whether or not font used to display doc title column list is anti-aliased.
     * @param <code>isAntialiased</code> <code>boolean</code> representing the desired
     * anti-alisaing state
     */
    public void setFontAntialiased(boolean isAntialiased)
    {
        if (fClosablePanels != null)
        {
            for (int i = 0; i < fClosablePanels.length; i++)
            {
                fClosablePanels[i].getResultsPanel().setFontAntialiased(isAntialiased);
            }
        }
    }

    /**
     * Ensures that display size adjusts to components within it.
     */
    public void doLayout()
    {
        if (fClosablePanels != null)
        {
            for (int i = 0; i < fClosablePanels.length; i++)
            {
                fClosablePanels[i].getResultsPanel().doLayout();
            }
        }
        super.doLayout();
    }

    /**
     * Sets the background .
     */
    public void setBackground(Color color)
    {
        super.setBackground(color);
        if (fSplitPane != null)
        {
            fSplitPane.setBackground(color);
        }
        if (fClosablePanels != null)
        {
            for (int i = 0; i < fClosablePanels.length; i++)
            {
                fClosablePanels[i].setBackground(color);
            }
        }
    }

    /**
     * Sets the foreground .
     */
    public void setForeground(Color color)
    {
        super.setForeground(color);
        if (fClosablePanels != null)
        {
            for (int i = 0; i < fClosablePanels.length; i++)
            {
                fClosablePanels[i].setForeground(color);
            }
        }
    }

    /**
     * Clears the display of results.
     */
    public void clear()
    {
        // There is no null guard here, so this must not be called before construction completes.
        for (int i = 0; i < fClosablePanels.length; i++)
        {
            // clear title - do this before clearing placeholders
            // to prevent null pointer due to null table
            fClosablePanels[i].resetTitle();
            fClosablePanels[i].getResultsPanel().clear();
        }
        repaint();
    }
    
    /**
     * Sets focus on the default component requested.
     */
    public boolean requestFocusInWindow()
    {
		if (fClosablePanels != null && fClosablePanels.length > 0)
		{
			// Focus goes to the top results panel rather than to the split pane.
			return fClosablePanels[0].getResultsPanel().requestFocusInWindow();
		}
		return super.requestFocusInWindow();
    }

    /**
     * This captures the user's preferred location for the divider between the
     * two search engine results panels.
     */
    private void saveUserDividerLocation()
    {
        double size = fSplitPane.getSize().getHeight();
        // Measured only when the pane is laid out and both panels are open; otherwise the previous
        // preference is kept. Example: a divider at 240 in a 600-pixel-high pane gives 0.4.
        if (size > 0 && fClosablePanels[0].isOpen() && fClosablePanels[1].isOpen())
        {
            fUserDividerLocation = fSplitPane.getDividerLocation() /
                size;
        }
    }

    /**
     * Saves the divider location, then adjusts the split pane to
     * which of the panels are open.
     */

    private void adjustSplitPane()
    {
        saveUserDividerLocation();
        // Deferred so that an open state changed by a button click or by a search has settled
        // first.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                if (fClosablePanels != null && fClosablePanels.length == 2)
                {
                    doAdjustSplitPane(fClosablePanels[0].isOpen(), fClosablePanels[1].isOpen());
                }
            }
        });
    }

    private void doAdjustSplitPane(boolean topOpen, boolean bottomOpen)
    {
        if (topOpen && bottomOpen)
        {
            // both tabs are open so restore user's preferred
            // location and turn on proportional resizing
            fSplitPane.setProportionalResizeEnabled(true);
            fSplitPane.setDividerLocation(fUserDividerLocation);
        }
        else
        {
            // either but not both tabs are open so turn off proportional
            // resizing and reset the preferred sizes. Expand the open
            // panel to accommodate the closed panel.
            fSplitPane.setProportionalResizeEnabled(false);
            // All extra space goes to the open panel: weight 1.0 gives it to the top, 0.0 to the
            // bottom.
            fSplitPane.setResizeWeight(topOpen? 1.0 : 0.0);
            fSplitPane.resetToPreferredSizes();
        }
    }

    /**
     * Closable panel holding the results of one search engine.
     */
    private class ClosableSearchResults extends ClosablePanel
    {
        private SingleSourceResultsPanel iResultsPanel;
        private boolean iClosedByUser = false;
        private String iBaseTitle;

        private ClosableSearchResults(String title, String text, SingleSourceResultsPanel resultsPanel)
        {
            super(title, text, resultsPanel);
            iBaseTitle = text;
            iResultsPanel = resultsPanel;

            // remember whether the user closed this panel
            final ClosablePanelButton button = getButton();
            button.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent event)
                {
                    // Only user clicks set this. Panels closed by displayResults are not marked,
                    // so resetToUserState reopens them.
                    iClosedByUser = !button.isSelected();
                    adjustSplitPane();
                }
            });
        }

        private void resetToUserState()
        {
            // if the user had closed this tab, don't change anything
            // otherwise, set state to opened and enabled.
            // this way, implementation can indicated that a tab is enabled but closed
            if (!isOpen() && !iClosedByUser)
            {
                setOpen(true);
            }
            // Always re-enabled, undoing the disable applied when a search found nothing.
            setEnabled(true);
        }

        private String getBaseTitle()
        {
            return iBaseTitle;
        }

        private void resetTitle()
        {
            setTitle(getBaseTitle());
        }

        /**
         * Colors and font are passed to the results panel only; the superclass methods are not
         * called.
         */
        public void setBackground(Color color)
        {
            if (iResultsPanel != null)
            {
                iResultsPanel.setBackground(color);
            }
        }

        public void setForeground(Color color)
        {
            if (iResultsPanel != null)
            {
                iResultsPanel.setForeground(color);
            }
        }

        public void setFont(Font font)
        {
            if (iResultsPanel != null)
            {
                iResultsPanel.setFont(font);
            }
        }

        private boolean isClosedByUser()
        {
            // True only while the panel is still closed. Reopening it ends the effect even though
            // iClosedByUser stays set.
            return (!isOpen() && iClosedByUser);
        }

        private SingleSourceResultsPanel  getResultsPanel()
        {
            return iResultsPanel;
        }
    }

    /**
     * Runs on the event thread after every panel's results have been posted.
     */
    private void afterSearchComplete(int totalResults, SearchCriteria criteria, int rowNumber)
    {
        if (totalResults == 0)
        {
            // When no panel has any hits, a help topic is shown instead of results.
            HelpBrowser.displayTopic(MLHelpServices.getMapfileName("matlab", "matlab_env_csh"),
                    "matlab_env_helpsearch_no_matches", false);
        }
        else
        {
            String[] searchStrings = buildSearchKeywords(criteria);
            boolean resultSelected = false;
            for (int i = 0; i < fClosablePanels.length; i++)
            {
                SingleSourceResultsPanel panel = fClosablePanels[i].getResultsPanel();
                panel.setKeywords(searchStrings);

                // only activate one row
                if (!resultSelected)
                {
                    // if our default is valid, activate that one
                    if (panel.getTable().getRowCount() > rowNumber)
                    {
                        panel.selectRow(rowNumber);
                        panel.sendSelectedResultToBrowser();
                        resultSelected = true;
                    }
                    // adjust activation location if no result is activated yet
                    else
                    {
                        // rowNumber counts across both panels. With rowNumber 5 and 3 rows in the
                        // top panel, row 2 of the bottom panel is selected.
                        rowNumber = rowNumber - panel.getTable().getRowCount();
                    }
                }
            }
            String statusStr = getStatusBarMessage(totalResults, criteria);
            statusStr = statusStr == null ? "" : statusStr;
            HelpBrowser.getInstance().setStatusBar(statusStr, true);
        }

        // Runs in both cases, so a panel closed for having no results gives its space to the
        // other.
        adjustSplitPane();

        //Set focus to the navigator window.
        MLHelpServices.showNavigator();
        revalidate();
        requestFocusInWindow();
    }

    /**
     * Runs on the search thread, and Swing updates are posted to the event thread. Returns 0 when
     * the engine throws SearchException.
     */
    final int doSynchronousSearch(final SearchCriteria criteria, final ClosableSearchResults closableResults)
    {
        int numResults = 0;
        try
        {
            final SearchResults results =
                closableResults.getResultsPanel().getSearchEngine().search(criteria);

            // now we know search string used so we can hightlight results
            final String[] searchStrings = buildSearchKeywords(criteria);
            closableResults.getResultsPanel().setKeywords(searchStrings);

            // display the results
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    displayResults(results, closableResults);
                }
            });

            // The count is read here on the search thread, and again by displayResults on the
            // event thread.
            numResults = results.getNumResults();
        }
        catch(final SearchException se)
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                      displayError(se, closableResults);
                }
            });
        }
        return numResults;
    }

    private void displayResults(SearchResults results, ClosableSearchResults closable)
    {
        // The title shows the count, e.g. the base title followed by " (12)".
        closable.setTitle(closable.getBaseTitle() + " ("+results.getNumResults() + ")");
        if(results.getNumResults() > 0)
        {
            closable.getResultsPanel().displayResults(results);
        }
        else
        {
            // An empty result closes and disables the panel without marking it as closed by the
            // user.
            closable.setOpen(false);
            closable.setEnabled(false);
        }
        closable.validate();
        // perform any after ui has been validated tasks.
        closable.getResultsPanel().afterResultsDisplay(results);
    }

    private void displayError(SearchException e, ClosableSearchResults closable)
    {
        closable.getResultsPanel().displayMessage(e);
    }
}
