/*
 * Panel for the help search tab that runs a search and hosts the shared SearchResultsPanel. The
 * results panel is added lazily by populate, and each search builds a SearchCriteria, parses the
 * query into its expression and passes the criteria to the results panel. After a search with a
 * non-blank query while MATLAB is available, a link is added at the bottom that asks MATLAB to
 * open the same query in the online documentation search. The font and colour setters forward to
 * the results panel only once populate has added it.
 */
package com.mathworks.mde.help;

import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.help.search.OnlineSearchStringVisitor;
import com.mathworks.mlwidgets.help.search.SearchCriteria;
import com.mathworks.mlwidgets.help.search.SearchException;
import com.mathworks.mlwidgets.help.search.SearchExpressionBuilder;
import com.mathworks.mlwidgets.help.search.SearchStringParseException;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.widgets.HyperlinkLabel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;

import javax.swing.BorderFactory;

public class Search extends MJPanel implements HelpNavigatorTabItem
{
    /**
     * One instance shared by every Search panel, used to run the web command when the link is
     * clicked.
     */
    static private Matlab sMatlab = new Matlab();
    
    private SearchResultsPanel fSearchResultsPanel;
    /**
     * Null whenever no link is on display; clear and handleTechSupportPanel remove and reset it.
     */
    private HyperlinkLabel fTechSupportPanel = null;
    
    public static void main(String[] args)
    {
        Search search = new Search();
        HelpUtils.placeComponentInFrame(search);
        search.populate();
    }

    Search()
    {
        super();
        setLayout(new BorderLayout(3,3));
        setName("Help Search");
    }

    void clear()
    {
        // Both checks let clear run before populate or when no link is shown.
        if (fSearchResultsPanel != null)
        {
            fSearchResultsPanel.clear();
        }

        if (fTechSupportPanel != null)
        {
            remove(fTechSupportPanel);
            fTechSupportPanel = null;
        }
        
        HelpBrowser.getInstance().setStatusBar("");
    }
    
    /**
     * Add the SearchResultsPanel if it's not added yet.
     */
    void populate()
    {
        // Runs its setup only once. The field is assigned before the setters are called, so the
        // overridden setters below forward the styles to the results panel.
        if (fSearchResultsPanel == null)
        {
            fSearchResultsPanel = SearchResultsPanel.getInstance();
            setFont(HelpNavigator.getNavigatorFont());
            setFontAntialiased(HelpNavigator.isFontAntialiased());
            setBackground(HelpNavigator.getBackgroundColor());
            setForeground(HelpNavigator.getTextColor());
            add(fSearchResultsPanel, BorderLayout.CENTER);
        }
    }
    
    void doSearch(String searchString, String[] foldersToSearch, int initializationMode)
    {
        // populate must run first because search dereferences fSearchResultsPanel.
        populate();
        search(searchString, foldersToSearch, initializationMode);
        
        // If necessary go to the help search topic.

        if (searchString.equals(""))
        {
            HelpBrowser.displayTopic(
                MLHelpServices.getMapfileName("matlab", "matlab_env"),
                "matlabenvironment_search", false);
        }
    }

    public void tabSelected()
    {
        populate();
    }
    
    public void tabUnselected()
    {
    }

    /**
     * Perform the search.
     */
    private void search(String searchString, String[] foldersToSearch, int initializationMode)
    {
        setBusyState(true);

        SearchCriteria searchCriteria = new SearchCriteria();
        searchCriteria.setSearchString(searchString);

        // A null list leaves the criteria's products unset, so no product restriction is added
        // here.
        if (foldersToSearch != null)
        {
            searchCriteria.setProducts(foldersToSearch);
        }
        
        try
        {
            // Parses the query into the criteria's expression; the link listener later walks that
            // same expression.
            SearchExpressionBuilder.buildExpression(searchString, searchCriteria);
        }
        catch (SearchStringParseException exception)
        {
            // On a parse failure the old link is removed, the error is shown, its help topic is
            // opened and the cursor is restored. The search and link step are then skipped.
            clear(); // Clear old text from results canvas.
            fSearchResultsPanel.displayMessage(exception.getMessage());
            HelpBrowser.displayTopic(exception.getMapPath(), exception.getTopicKey(), false);
            setBusyState(false);
            return;
        }
        
        fSearchResultsPanel.doSearch(searchCriteria, initializationMode);
        // The wait cursor is cleared once the results panel's doSearch returns.
        setBusyState(false);

        handleTechSupportPanel(searchCriteria);
    }

    private void handleTechSupportPanel(SearchCriteria searchCriteria)
    {
        String searchString = searchCriteria.getSearchString();
        // Blank or whitespace-only queries, or MATLAB being unavailable, lead to the removal
        // branch below instead.
        boolean searchStringPresent = searchString != null && searchString.trim().length() > 0;
        boolean showOnlineDocumentationLink = searchStringPresent && Matlab.isMatlabAvailable();

        if (showOnlineDocumentationLink)
        {
            // Shorten long search strings shown in the link text.
            
            if (searchString.length() > 40)
            {
                // A 50-character query becomes its first 40 characters plus "...", which is 43
                // characters.
                searchString = searchString.substring(0, 40).concat("...");
            }

            Object[] messageArguments = new Object[]{searchString};
            String techSupportMessage = MessageFormat.format(
                HelpUtils.getLocalizedString("search.tech_support_message"), messageArguments);
            
            // Removes any previous link so that only one occupies the south area.
            if (fTechSupportPanel != null)
            {
                remove(fTechSupportPanel);
            }
            
            // The listener keeps this search's criteria, so clicking the link repeats this query
            // even after later edits.
            fTechSupportPanel = new HyperlinkLabel(techSupportMessage,
                1, new TechSupportActionListener(searchCriteria),
                techSupportMessage, "TechSupportLink", true);
            fTechSupportPanel.setBorder(BorderFactory.createEmptyBorder(2, 0, 2, 0));
            add(fTechSupportPanel, BorderLayout.SOUTH);
            revalidate();
        }
        
        else if (fTechSupportPanel != null)
        {
            remove(fTechSupportPanel);
            // Besides removing the link, the status bar is set to a single space.
            HelpBrowser.getInstance().setStatusBar(" ");
            fTechSupportPanel = null;
            revalidate();
        }
    }

    private class TechSupportActionListener implements ActionListener
    {
        private SearchCriteria fCriteria;

        private TechSupportActionListener(SearchCriteria criteria)
        {
            fCriteria = criteria;
        }
        
        public void actionPerformed(ActionEvent event)
        {
            try
            {
                // Perform search on the online documentation
                
                if (fCriteria != null)
                {
                    OnlineSearchStringVisitor strVisitor = new OnlineSearchStringVisitor();
                    // The visitor turns the parsed expression into the query text for the online
                    // search.
                    fCriteria.getExpression().accept(strVisitor);
                    String searchString = strVisitor.getSearchString();
                    String urlStr = "http://docsearch.example/search/ice.cgi?query=" + searchString;
                    // Double single quotes so the URL stays inside the MATLAB string literal.
                    sMatlab.evalConsoleOutput("web('" + urlStr.replace("'", "''") + "', '-browser');");
                }
                else
                {
                    System.err.println("Could not perform online documentation search.");
                }
            }
            catch (SearchException e)
            {
                System.err.println("Could not perform online documentation search.");
            }
        }
    }
    
    public void setFont(Font font)
    {
        super.setFont(font);

        if (fSearchResultsPanel != null)
        {
            fSearchResultsPanel.setFont(font);
        }
    }

    public void setFontAntialiased(boolean fontAntialiased)
    {
        if (fSearchResultsPanel != null)
        {
            fSearchResultsPanel.setFontAntialiased(fontAntialiased);
        }
    }

    /**
     * Unlike setFont, this and setForeground do not call super, so only the results panel changes
     * colour.
     */
    public void setBackground(Color background)
    {
        if (fSearchResultsPanel != null)
        {
            fSearchResultsPanel.setBackground(background);
        }
    }

    public void setForeground(Color color)
    {
        if (fSearchResultsPanel != null)
        {
            fSearchResultsPanel.setForeground(color);
        }
    }

    private void setBusyState(boolean isBusy)
    {

        if (isBusy)
        {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        }
        else
        {
            setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * Focus goes to the results panel once it exists, and to this panel before that.
     */
    public boolean requestFocusInWindow()
    {
        if (fSearchResultsPanel != null)
        {
            return fSearchResultsPanel.requestFocusInWindow();
        }
        else
        {
            return super.requestFocusInWindow();
        }
    }    
}
