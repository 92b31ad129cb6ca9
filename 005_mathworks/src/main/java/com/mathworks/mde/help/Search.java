package com.mathworks.mde.help;

import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.help.HelpInfo;
import com.mathworks.mlwidgets.help.HelpInfoItem;
import com.mathworks.mlwidgets.help.search.SearchCriteria;
import com.mathworks.mlwidgets.help.search.SearchExpressionBuilder;
import com.mathworks.mlwidgets.help.search.SearchStringParseException;
import com.mathworks.mlwidgets.help.search.lucene.LuceneDocSearchConstants;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.util.StringUtils;
import com.mathworks.widgets.HyperlinkLabel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.SwingConstants;

/**
 * Help browser search pane. The input panel sits on top and the result list in the centre. A
 * technical support link sits at the bottom, and it exists only after a non-empty search.
 */
class Search extends MJPanel
{
    private static Matlab sMatlab = new Matlab();
    private SearchFileList fSearchFileList;
    // Lists the hits of the products' Lucene indexes; made on the first search that finds one
    private SearchResultsPanel fSearchResultsPanel;
    // The string last sent to fSearchResultsPanel
    private String fDocSearchString = "";
    private SearchInputPanel fInputPanel;
    private MJLabel fTechSupportLink = null;
    private HyperlinkLabel fTechSupportPanel = null;

    public static void main (String[] args)
    {
        Search search = new Search ();
        HelpUtils.placeComponentInFrame (search);
        search.populate ();
    }

    Search ()
    {
	setLayout (new BorderLayout (3, 3));
	setName ("Help Search");
    }

    /**
     * Closes the databases before clearing the list. Drops the support link so the next non-empty
     * search builds a new one.
     */
    void clear ()
    {
	closeDatabases ();
        if (fSearchFileList != null)
	    fSearchFileList.clear ();
        if (fSearchResultsPanel != null)
            fSearchResultsPanel.clear ();
        if (fTechSupportPanel != null) {
	    remove (fTechSupportPanel);
	    fTechSupportPanel = null;
	} // end if
	HelpBrowser.getInstance ().setStatusBar ("");
    } // end clear

    /**
     * Builds the child panels once, and later calls return at once. The file list must exist
     * before the font and color setters run, because they only forward to it.
     */
    void populate ()
    {
	if (fInputPanel != null)
	    return;
	fInputPanel = new SearchInputPanel ();
	fInputPanel.addActionListener (new SearchActionListener ());
        fSearchFileList = new SearchFileList ();
	setFont (HelpNavigator.getNavigatorFont ());
	setFontAntialiased (HelpNavigator.isFontAntialiased ());
	setBackground (HelpNavigator.getBackgroundColor ());
	setForeground (HelpNavigator.getTextColor ());
	add (fInputPanel, BorderLayout.NORTH);
	add (fSearchFileList, BorderLayout.CENTER);
    }

    /**
     * Builds the pane on first use, so this may be called before populate. An empty string still
     * runs a search, which removes any support link, and then opens the search environment topic.
     */
    void doSearch (String searchString)
    {
        if (fInputPanel == null)
            populate ();
        fInputPanel.setText (searchString);
        search (searchString);
        // For an empty search string, show the search environment topic
        if (searchString.equals ("")) {
	    HelpBrowser.displayTopic (MLHelpServices.getMapfileName ("matlab", "matlab_env"), "matlabenvironment_search");
	}
    }

    private class SearchActionListener implements ActionListener
    {
	public void actionPerformed (ActionEvent event)
	{
            search (event.getActionCommand ());
	}
    }

    // Runs the search in the file list, then updates the technical support link:
    //  for an empty search the link is removed if present
    //  otherwise the link shows the (shortened) search string
    private void search (String searchString)
    {
	setBusyState (true);
        if (hasDocSearchIndex ())
            searchDocIndex (searchString);
        else {
            showResults (fSearchFileList);
            fSearchFileList.doSearch (searchString);
        }
        setBusyState (false);

	String resultsText = "";
	// Cuts the query for the link text only, so a 50-character query shows as its first 40
	// characters plus "...", 43 in all. The file list has already searched the full string.
	if (searchString.length () > 40)
            searchString = searchString.substring (0, 40).concat ("...");
	if (!searchString.equals ("")) {
	    Object[] javaBuiltinArgs = { searchString };
	    resultsText = MessageFormat.format (HelpUtils.sRes.getString ("search.tech_support_message"), javaBuiltinArgs);
	} // end if

	// The link panel is created on the first non-empty search, relabelled on later ones and
	// removed on an empty one. fTechSupportLink is only read while fTechSupportPanel is set.
	if (fTechSupportPanel == null) {
	    if (!searchString.equals ("")) {
		fTechSupportPanel = new HyperlinkLabel (1);
		fTechSupportPanel.setBorder (BorderFactory.createEmptyBorder (2, 0, 2, 0));
		fTechSupportLink = fTechSupportPanel.appendLinkedText (resultsText, new TechSupportActionListener (), true, resultsText, "TechSupportLink");
		fTechSupportLink.setHorizontalAlignment (SwingConstants.CENTER);
		add (fTechSupportPanel, BorderLayout.SOUTH);
		revalidate ();
	    }
	}
	else {
	    if (searchString.equals ("")) {
		remove (fTechSupportPanel);
                HelpBrowser.getInstance ().setStatusBar (" ");
		fTechSupportPanel = null;
	    }
	    else
		fTechSupportLink.setText (resultsText);
	    revalidate ();
	} // end if
    }

    /**
     * True when a product shown in the browser has the Lucene index that LuceneDocIndexer writes
     * in its documentation folder; the search then goes to the DocSearchEngine, else to the
     * products' helpsearch.db.
     */
    private static boolean hasDocSearchIndex ()
    {
        HelpInfoItem[] products = HelpInfo.getInstalledProductHelpInfo ();
        for (int i = 0; i < products.length; i++) {
            String helpLoc = products[i].getHelpLoc ();
            if (helpLoc.length () > 0 && HelpInfo.shouldShowProduct (products[i].getProductName ())
                    && new File (helpLoc, LuceneDocSearchConstants.INDEX_DIRECTORY).isDirectory ())
                return true;
        }
        return false;
    }

    private void searchDocIndex (String searchString)
    {
        fDocSearchString = searchString.trim ();
        if (fSearchResultsPanel == null) {
            fSearchResultsPanel = SearchResultsPanel.getInstance ();
            fSearchResultsPanel.setFont (getFont ());
            fSearchResultsPanel.setFontAntialiased (HelpNavigator.isFontAntialiased ());
            fSearchResultsPanel.setBackground (HelpNavigator.getBackgroundColor ());
            fSearchResultsPanel.setForeground (HelpNavigator.getTextColor ());
        }
        showResults (fSearchResultsPanel);
        SearchCriteria criteria = new SearchCriteria ();
        criteria.setSearchString (searchString);
        try {
            SearchExpressionBuilder.buildExpression (searchString, criteria);
        }
        catch (SearchStringParseException e) {
            fSearchResultsPanel.clear ();
            fSearchResultsPanel.displayMessage (e.getMessage ());
            return;
        }
        fSearchResultsPanel.doSearch (criteria, 0);
    }

    /** Puts the given result list in the centre, in place of the other one. */
    private void showResults (MJPanel results)
    {
        if (results.getParent () != this) {
            remove (results == fSearchFileList ? fSearchResultsPanel : fSearchFileList);
            add (results, BorderLayout.CENTER);
            revalidate ();
            repaint ();
        }
    }

    private class TechSupportActionListener implements ActionListener
    {
	public void actionPerformed (ActionEvent event)
	{
	    // Builds the query from the file list's parsed word string, or from the typed text when
	    // the index results are shown. Example:
	    // "fft  plot OR  bode" becomes "fft%20AND%20plot%20OR%20bode".
	    String parsedSearchString = (fSearchResultsPanel != null && fSearchResultsPanel.getParent () == Search.this)
		? fDocSearchString : fSearchFileList.getSearchWordString ();
	    // Remove excessive whitespace to avoid "%20%20"
	    while (parsedSearchString.indexOf ("  ") != -1)
		parsedSearchString = StringUtils.replaceAllStrings (parsedSearchString, "  ", " ");

	    // Escape out space characters for the CGI
	    parsedSearchString = StringUtils.replaceAllStrings (parsedSearchString, " ", "%20");

	    // Make explicit all boolean operations (that is, that the default is "AND")
	    // We use %20 as a space placeholder
	    String spaceString = "%20";
	    String andString = spaceString + "AND" + spaceString;
	    String orString = spaceString + "OR" + spaceString;
	    String notString = spaceString + "NOT" + spaceString;

	    // The next %20 lookup starts at andIndex, just past the last operator handled, so an
	    // inserted %20AND%20 is never scanned again. AND and NOT have the same length, so the NOT
	    // length serves both.
	    int andIndex = 0;
	    int spaceIndex = parsedSearchString.indexOf (spaceString, 0);
	    while (spaceIndex != -1) {
		// Look at the space and up to three characters after it
		String checkString = parsedSearchString.substring (spaceIndex, Math.min (spaceIndex + 6, parsedSearchString.length ()));
		if (checkString.indexOf ("AND") != -1 || checkString.indexOf ("OR") != -1 || checkString.indexOf ("NOT") != -1) {
		    if (checkString.indexOf ("OR") != -1)
			andIndex = spaceIndex + orString.length ();
		    else
			andIndex = spaceIndex + notString.length ();
		} // end if
		else {
		    String firstPart = parsedSearchString.substring (0, spaceIndex);
		    String lastPart = parsedSearchString.substring (spaceIndex + spaceString.length (), parsedSearchString.length ());
		    parsedSearchString = firstPart.concat (andString).concat (lastPart);
		    andIndex = spaceIndex + andString.length ();
		} // end if
		spaceIndex = parsedSearchString.indexOf (spaceString, andIndex);
	    } // end while
	    // Escape quotes so the search string cannot end the MATLAB string literal
	    parsedSearchString = StringUtils.replaceAllStrings (parsedSearchString, "'", "%27");
            String URL = "http://search.example/search/ice.cgi?query=" + parsedSearchString;
            sMatlab.evalConsoleOutput ("web('" + URL + "', '-browser');");
	}
    }

    /**
     * The null check covers calls made before populate creates the file list.
     */
    public void setFont (Font font)
    {
        super.setFont (font);
        if (fSearchFileList != null)
            fSearchFileList.setFont (font);
        if (fSearchResultsPanel != null)
            fSearchResultsPanel.setFont (font);
    }

    /**
     * Antialiasing, background and foreground go only to the file list, and do nothing before
     * populate.
     */
    public void setFontAntialiased (boolean antialiasingOn)
    {
        if (fSearchFileList != null)
            fSearchFileList.setFontAntialiased (antialiasingOn);
        if (fSearchResultsPanel != null)
            fSearchResultsPanel.setFontAntialiased (antialiasingOn);
    }

    public void setBackground (Color color)
    {
        if (fSearchFileList != null)
            fSearchFileList.setBackground (color);
        if (fSearchResultsPanel != null)
            fSearchResultsPanel.setBackground (color);
    }

    public void setForeground (Color color)
    {
        if (fSearchFileList != null)
            fSearchFileList.setForeground (color);
        if (fSearchResultsPanel != null)
            fSearchResultsPanel.setForeground (color);
    }

    void closeDatabases ()
    {
	if (fSearchFileList != null)
	    fSearchFileList.closeDatabases ();
    } // end closeDatabases

    private void setBusyState (boolean busyOn)
    {
	if (busyOn)
	    setCursor (Cursor.getPredefinedCursor (Cursor.WAIT_CURSOR));
	else
	    setCursor (Cursor.getDefaultCursor ());
    }

}
