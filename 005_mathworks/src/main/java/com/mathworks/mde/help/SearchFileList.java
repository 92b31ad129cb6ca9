package com.mathworks.mde.help;

import com.mathworks.mlwidgets.help.HelpInfo;
import com.mathworks.mlwidgets.help.HelpInfoItem;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTable;
import com.mathworks.mwswing.table.SortedTable;
import com.mathworks.mwswing.table.SortedTableHeaderRenderer;
import com.mathworks.util.StringUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * This class is used to display a list of help documents which match a search term
 * (either a single word or a string of words/boolean operators).  These documents
 * are shown in a flat list.
 */
class SearchFileList extends MJPanel
{
    // Search results table
    private FileListTable fTable;
    // Table model 
    private SearchFileDataModel fTableModel;
    // Table sort decorator
    private SortDecorator fSorter;
    // Thread which performs the sorting
    private SortThread fSortThread;
    // This flag is set to true if the sort needs to be stopped for any reason
    private volatile boolean fStopSortRequested = false;
    // Search keywords used in the search
    private String[] fSearchKeywords = null;
    // This is the displayed version of the search term (boolean operators at beginning and or end removed)
    private String fSearchWordString;

    // Search results table model row counters
    private int fTitleEqualsPos;
    private int fLowercaseTitleStartsWithPos;
    private int fTitleStartsWithPos;
    private int fAllTitleMatchPos;
    private int fPartialTitleMatchPos;
    private int fSecondColumnTitleMatchPos;

    private MJScrollPane fScrollPane;
    // Current table row height, -1 until it has been set
    private int fRowHeight = -1;

    // Keep track of the status of the search databases
    private static boolean sDatabasesOpen = false;
    // Store a Vector of the open search databases, one for each installed product
    private static Vector sSearchDatabases = new Vector();

    /**
     * Create a SearchFileList.  The constructor only sets up the table and its 
     * data sources.  To populate the table, call the doSearch method.
     */
    SearchFileList()
    {
        // Initialize this
        this.setLayout(new BorderLayout());
        this.setName("Help Search Results List");
 
        // Create the table model
        fTableModel = new SearchFileDataModel();
        fTable = new FileListTable();

        // Set up a sorter for the table and set it as its model
        fSorter = new SortDecorator(fTableModel);
        // The table reads through the decorator, so header sorting reorders the view without
        // moving rows in fTableModel. Row numbers taken from the table must be mapped back with
        // getSortedRowNumber.
        fTable.setModel(fSorter);
        fTable.setName("Help Search Results Table");
        fTable.getAccessibleContext().setAccessibleName("Help Search");

        // Other table characteristics
        fTable.setShowGrid(false);
        fTable.setCellViewerEnabled(true);

        // Add the listener
        fTable.addMouseListener(new ResultsListMouseAdapter());
        fTable.addKeyListener(new ResultsListKeyListener());
       
        // Add a header mouse listener to change the column headers' cursors
        fTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        SortedTableHeaderRenderer headerRenderer = new SortedTableHeaderRenderer();
        fTable.getTableHeader().setDefaultRenderer(headerRenderer);
        fTable.getTableHeader().addMouseListener(new HeaderMouseAdapter());
       
        // Get the scroll pane for the table, and set white background
        fScrollPane = new MJScrollPane(fTable);
        fScrollPane.getViewport().setBackground(Color.white);

        // Finally, set up the columns widths
        setDefaultColumnWidths();
       
        // Add the table with its scroll pane to the Panel
        add(fScrollPane, BorderLayout.CENTER);
    }
  
    /**
     * Sets the font for this object and the table.
     * @param font The new font object to use for the table.
     */
    public void setFont(Font font)
    {
        super.setFont(font);
        // Swing can call this from the superclass constructor, before fTable exists. The same
        // holds for the color setters below.
        if (fTable != null)
        {
            fTable.setFont(font);
            setTableRowHeight();
        }
    }

    /**
     * Sets the font antialiased for the table.
     * @param antialias  A boolean value indicating whether or not to antialias the font.
     */
    public void setFontAntialiased(boolean antialias)
    {
        if (fTable != null)
        {
            fTable.setAntialiased(antialias);
        }
    }

    /**
     * Calls the parent's doLayout() method, and determines if the row height should be set.
     */
    public void doLayout()
    {
        super.doLayout();
        // getGraphics returns null until the panel is displayable, so the height is retried on
        // each layout until it has been set once.
        if (fRowHeight == -1)
        {
            setTableRowHeight();
        }
    }

    /**
     * sets the height of the table rows based on the font height
     */
    private void setTableRowHeight()
    {
        // Measures with the panel's own font, which setFont keeps equal to the table's. Example: a
        // font height of 15 gives rows of 16 pixels.
        Graphics graphics = getGraphics();
       
        if (graphics != null)
        {
            // +1 pixel height to leave white space between rows
            int fontHeight = graphics.getFontMetrics().getHeight() + 1;
           
            // Skips re-laying out the table when the font height has not changed.
            if (fRowHeight != fontHeight)
            {
                fTable.setRowHeight(fontHeight);
                fRowHeight = fontHeight;
            }
            
            // A Graphics object obtained from getGraphics must be released by the caller.
            graphics.dispose();
        }       
    }
  
    /**
     * Sets the background of the table and its scroll pane.
     * @param color The new background color to use.
     */
    public void setBackground(Color color)
    {
        // sets the background of the panel
        super.setBackground(color);
        if (fTable != null)
        {
            // sets the background of the table
            fTable.setBackground(color);
            // sets the background of the scroll pane
            fScrollPane.getViewport().setBackground(color);
        }
    }
       
    /**
     * Sets the foreground color of the search file list table.
     * @param color The new foreground color to use for the table.
     */
    public void setForeground(Color color)
    {
        super.setForeground(color);
        if (fTable != null)
        {
            fTable.setForeground(color);
        }
    }

    /**
     * Clear out the search file list.  This clears out the table to prepare
     * for displaying new results.
     */
    void clear()
    {
        // With -1, isColumnSelected is false for every column, since the rows added next are in
        // rank order rather than sorted order.
        fTable.setSortedColumn(-1);

        // If a sort thread is running, stop it
        if (fSortThread != null && fSortThread.isAlive())
        {
            // Sets the flag that sort() polls, then waits for the thread so that no sort is still
            // reading rows when the model is emptied below.
            fStopSortRequested = true;

            try
            {
                // Wait for the sort to stop
                fSortThread.join();
            }
            catch (InterruptedException ie)
            {
                ie.printStackTrace();
            }
        }

        // Only rows are removed here. The rank counters are reset in startNewSearch, which must
        // run before ranked inserts, or their positions can exceed the row count.
        fTableModel.removeAllItems();
        this.repaint();
    }

    /**
     * Get the number of items in the list.
     * @return The number of items in the list.
     */
    int getItemCount()
    {
        return fSorter.getRowCount();
    }
   
    /**
     * Add a new item to the end of the list.
     * @param newItemTitle The title of the new item.
     * @param newItemLocation The location of the new item.
     * @param newItemProductName The product name of the new item.
     * @param newItemFilename The filename of the new item.
     */
    void addItem(String newItemTitle, 
                 String newItemLocation, 
                 String newItemProductName, 
                 String newItemFilename)
    {
        insertItem(newItemTitle, newItemLocation, newItemProductName, newItemFilename, fSorter.getRowCount());
    }

    /**
     * Insert a new item in the list at a given row
     * @param newItemTitle The title of the new item
     * @param newItemSection The section which the item is part of
     * @param newItemProductName The product name of the new item.
     * @param newItemFilename The filename of the new item
     * @param position The position where the new item will be inserted in the list
     */
    private void insertItem(String newItemTitle, 
                            String newItemSection, 
                            String newItemProductName, 
                            String newItemFilename, 
                            int position)
    {
        // Convert some HTML-escaped characters into unicode for more readable results
        if (newItemTitle.indexOf('&') != -1)
        {
            // Only strings containing '&' can hold an entity, so other strings skip the
            // replacements.
            newItemTitle = convertSymbolsToUnicode(newItemTitle);
        }

        if (newItemSection.indexOf('&') != -1)
        {
            newItemSection = convertSymbolsToUnicode(newItemSection);
        }

        fTableModel.insertItem(newItemTitle, newItemSection, newItemProductName, newItemFilename, position);
    }
        
    /**
     * Perform some simple replacements of escaped symbols with unicode characters.
     */
    private String convertSymbolsToUnicode(String inputString)
    {
        // "&amp;" is replaced after "&gt;" and "&lt;", so a double-escaped "&amp;lt;" ends as the
        // literal text "&lt;" rather than "<". The patterns contain no regex metacharacters, so
        // replaceAll matches them literally.
        String outputString = inputString.replaceAll("&reg;", "\u00AE")
                                         .replaceAll("&#174;", "\u00AE")
                                         .replaceAll("&trade;", "\u2122")
                                         .replaceAll("&#8482;", "\u2122")
                                         .replaceAll("&copy;", "\u00A9")
                                         .replaceAll("&#169;", "\u00A9")
                                         .replaceAll("&gt;", ">")
                                         .replaceAll("&#62;", ">")
                                         .replaceAll("&lt;", "<")
                                         .replaceAll("&#60;", "<")
                                         .replaceAll("&amp;", "&")
                                         .replaceAll("&#38;", "&")
                                         .replaceAll("&micro;", "\u00B5")
                                         .replaceAll("&#181;", "\u00B5")
                                         .replaceAll("&eacute;", "\u00E9")
                                         .replaceAll("&#233;", "\u00E9");
        return outputString;
    }

    /**
     * Reset the row counters for the table list, since we're starting a new search.
     */
    void startNewSearch ()
    {
    	// Must run before the first addHitsToModel of a search, because the counters are row
    	// positions and must not exceed the row count.
    	fTitleEqualsPos = 0;
    	fLowercaseTitleStartsWithPos = 0;
        fTitleStartsWithPos = 0;
        fAllTitleMatchPos = 0;
        fPartialTitleMatchPos = 0;
        fSecondColumnTitleMatchPos = 0;

        clear();
    }

    /**
     * Add search hit information to the data model.
     * @param productName The product name for this information
     * @param fileName The filename for this information
     * @param entries The search hits
     * @param keywords The keywords in the search string (may be any case)
     * @param lowercaseKeywords The lowercase keywords in the search string
     * @return The number of hits that were added
     */
    int addHitsToModel(String productName, String fileName, String[] entries, String[] keywords, String[] lowercaseKeywords)
    {
        // Results are kept in ranked blocks, in this order: exact title match; title starting with
        // the keyword as typed in lower case; title starting with it ignoring case; all words in
        // the title; some words in the title; words only in the section column; then everything
        // else appended at the end. Each position counter holds the end row of its block, so a
        // counter never exceeds the one after it. Inserting into a block shifts every later block
        // down one row, which is why each branch also increments every counter after its own.
        // Example: an exact hit on an empty list goes to row 0 and sets all six counters to 1. A
        // partial hit then goes to row 1, giving counters 1,1,1,1,2,2. A second exact hit goes to
        // row 1 and pushes the partial hit to row 2.
        String firstTitle = "";
        String secondTitle = "";
        String thirdTitle = "";
        String tempSecondTitle = "";
        String tertiaryTitle = "";
        
        int searchHits = 0;
        int entryCount = 0;

        // Store the current keywords for highlighting when the results are displayed
        fSearchKeywords = new String[lowercaseKeywords.length];
        // Copied for highlighting in the browser. Each call overwrites the previous copy, and
        // doSearch passes the same keywords for every database.
        for (int i = 0; i < lowercaseKeywords.length; i++)
        {
            fSearchKeywords[i] = lowercaseKeywords[i];
        }
        
        // Check to see if a null array was passed
        if (entries != null)
        {
            while (entryCount < entries.length)
            {
                // Entries have the form filename::first::second::third. An entry missing any field
                // yields an empty third title and is skipped below.
                firstTitle = getFirstTitleFromEntry(entries[entryCount]);
                secondTitle = getSecondTitleFromEntry(entries[entryCount]);
                thirdTitle = getThirdTitleFromEntry(entries[entryCount]);
               
                // The 3rd title is the HTML title associated with the document; if the third
                // is the same as the second, the first title is shown with the third title.
                // Otherwise, the second title is used.
                if (thirdTitle.equals(secondTitle))
                {
                    tempSecondTitle = firstTitle;
                }
                else
                {
                    tempSecondTitle = secondTitle;
                }
               
                // Entries without a third title are neither shown nor counted.
                if (!thirdTitle.equals(""))
                {
                    // Add the good hit
                    int position = fSorter.getRowCount();
                    
                    // Ranking depends on how the third title matches the
                    // search keywords
                    tertiaryTitle = thirdTitle.toLowerCase();
                    // Check if it's a perfect match
                    if (hitSeemsRelevant(true, tertiaryTitle, keywords))
                    {
                        position = fTitleEqualsPos++;
                        fLowercaseTitleStartsWithPos++;
                        fTitleStartsWithPos++;
                        fAllTitleMatchPos++;
                        fPartialTitleMatchPos++;
                        fSecondColumnTitleMatchPos++;
                    } // It is not a perfect match, but is it close?
                    else if (hitSeemsRelevant(false, thirdTitle, keywords))
                    {
                        // The title in its original case starts with the lower-cased keyword. This
                        // is possible only for a one-word search.
                        position = fLowercaseTitleStartsWithPos++;
                        fTitleStartsWithPos++;
                        fAllTitleMatchPos++;
                        fPartialTitleMatchPos++;
                        fSecondColumnTitleMatchPos++;
                    }
                    else if (!hitSeemsRelevant(false, tertiaryTitle, keywords))
                    {
                        // Reached only when the lower-cased title does not start with the keyword,
                        // which includes every search of more than one word.
                        boolean allFound = true;
                        boolean oneFound = false;
                        boolean matchFound = false;
        
                        // Otherwise, check if any words match
                        for (int j = 0; j < keywords.length; j++)
                        {
                            if (tertiaryTitle.indexOf(keywords[j].toLowerCase()) == -1)
                            {
                                allFound = false;
                            }
                            else
                            {
                                oneFound = true;
                            }
                        }
        
                        // Section titles are searched only when no word appears in the title, so a
                        // hit found there ranks below every title match.
                        if (!oneFound)
                        {
                            // If no hits were found in the heading level title, look to the section titles
                            // Check if any words match the second column title
                            for (int j = 0; j < keywords.length; j++)
                            {
                                if (tempSecondTitle.toLowerCase().indexOf(keywords[j].toLowerCase()) != -1)
                                {
                                    matchFound = true;
                                    break;
                                }
                            } 
                        }
                        else
                        {   
                            if (allFound)
                            {
                                // All keywords matched, which bumps it up to the all level
                                position = fAllTitleMatchPos++;
                                fPartialTitleMatchPos++;
                                fSecondColumnTitleMatchPos++;
                            }
                            else if (oneFound)
                            {
                                position = fPartialTitleMatchPos++;
                                fSecondColumnTitleMatchPos++;
                            }
                        }
                        if (matchFound)
                        {
                            // Last ranked block, so no later counter needs shifting.
                            position = fSecondColumnTitleMatchPos++;
                        }  
                    }
                    else
                    {
                        // The lowercase title starts with the keyword
                        position = fTitleStartsWithPos++;
                        // The lower-cased title starts with the keyword, but the title in its
                        // original case does not.
                        fAllTitleMatchPos++;
                        fPartialTitleMatchPos++;
                        fSecondColumnTitleMatchPos++;
                    }
                    // Unmatched hits still have the row count as their position, so they are
                    // appended after all ranked blocks.
                    insertItem(thirdTitle, tempSecondTitle, productName, getFilenameFromEntry(entries[entryCount]), position);
                    searchHits++;
                }
                
                entryCount++;
            }
        }
        return searchHits;
    }
    /*
     * Determines if the resulting match is a good hit based on comparing the
     * hit result to the keywords.  This is only successful with single word matches.
     *  
     * @param testStartsWith If true, it checks for an exact match; otherwise it checks
     *                       whether the value starts with the keyword
     * @param comparisonString The value to test
     * @param keywords Keyword search array
     * @return true if title seems relevant
     */
    private boolean hitSeemsRelevant(boolean testStartsWith, String comparisonString, String[] keywords)
    {
        // Only useful for 1 word search strings
        if (keywords.length == 1)
        {
            // Only a search of exactly one word can match. The keyword is lowered here; the exact
            // test expects comparisonString already in lower case.
            if (testStartsWith)
            {
                // Check for an exact match
                if (comparisonString.compareTo(keywords[0].toLowerCase()) == 0)
                {
                    return true;
                }
            }
            else
            {
                // Allow for trailing characters
                if (comparisonString.startsWith(keywords[0].toLowerCase()))
                {
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * Set the column widths to their default values.
     */
    private void setDefaultColumnWidths()
    {
        // Needs the three model columns, so this must run after setModel.
        TableColumn column1 = fTable.getColumnModel().getColumn(0);
        TableColumn column2 = fTable.getColumnModel().getColumn(1);
        TableColumn column3 = fTable.getColumnModel().getColumn(2);
        
        // With auto-resize off these widths are kept as set, 600 pixels in all. The scroll pane
        // scrolls horizontally when the panel is narrower.
        column1.setPreferredWidth(200);
        column2.setPreferredWidth(200);
        column3.setPreferredWidth(200);
    }

    /**
     * Get just the filename from entry
     * @param value a record name from the file
     * @return the just part that indicates the filename
     */
    private String getFilenameFromEntry(String value)
    {
        // Example: "./a/b.html::Intro::Setup::Getting Started" gives "a/b.html". Without any "::"
        // the filename is "".
        int jumpLoc = value.indexOf("::");
        if (jumpLoc > -1)
        {
            String fileName = value.substring(0, jumpLoc);
           
            // Remove leading "./" if present
            if (fileName.startsWith("./"))
            {
                fileName = fileName.substring(2);
            }
            return fileName;
        }
        else
        {
            return "";          
        }
    }


    /**
     * Get just the first title from the entry record
     * @param value A string of the entry record
     * @return The new string containing only the first title
     */
    private String getFirstTitleFromEntry(String value)
    {
        String firstTitle = "";
        int jumpLoc1 = value.indexOf("::");
        int jumpLoc2 = value.indexOf("::", jumpLoc1 + 2);
        // jumpLoc1 > 0 requires a non-empty filename, and the second test requires a non-empty
        // first title. For the example above this returns "Intro".
        if (jumpLoc1 > 0 && jumpLoc2 > jumpLoc1 + 2)
        {
            firstTitle = value.substring(jumpLoc1 + 2, jumpLoc2).trim();         
        }

        return firstTitle;
    }
    
    /**
     * Get just the second title from the entry record
     * @param value A string of the entry record
     * @return The new string containing only the second title
     */
    private String getSecondTitleFromEntry(String value)
    {
        String secondTitle = "";
       
        int jumpLoc1 = value.indexOf("::");
        int jumpLoc2 = value.indexOf("::", jumpLoc1 + 2);
        if (jumpLoc1 > 0 && jumpLoc2 > jumpLoc1 + 2)
        {
            // Returns "" when the filename or first title is empty. For the example this gives
            // "Setup".
            int jumpLoc3 = value.indexOf("::", jumpLoc2 + 2);
            if (jumpLoc3 > -1)
            {
                secondTitle = value.substring(jumpLoc2 + 2, jumpLoc3).trim();         
            }
        }
        return secondTitle;
    }

    /**
     * Get just the third title from the entry record
     * @param value A string of the entry record
     * @return The new string containing only the third title
     */
    private String getThirdTitleFromEntry(String value)
    {
        String thirdTitle = "";
       
        int jumpLoc1 = value.indexOf("::");
        int jumpLoc2 = value.indexOf("::", jumpLoc1 + 1);
        if (jumpLoc1 > 0 && jumpLoc2 > jumpLoc1 + 2)
        {
            int jumpLoc3 = value.indexOf("::", jumpLoc2 + 1);
            if (jumpLoc2 > -1 && jumpLoc3 > jumpLoc2 + 2)
            {
                // Text after the third "::", trimmed. The result is "" unless the filename, first
                // and second titles are all non-empty. For the example this gives "Getting
                // Started".
                thirdTitle = value.substring(jumpLoc3 + 2).trim();         
            }
        }
        return thirdTitle;
    }

    /**
     * Take the file that is selected in the search results file list and send it
     * off to the help browser.  A keyword list is also packed along with the file
     * to indicate search hits to be highlighted in the file, for each keyword 
     * originally searched for.
     */
    private void sendSelectedFileToBrowser()
    {
        // Nothing is opened when no row is selected.
        if (fTable.getSelectedRow() < 0)
        {
            return;
        }
        String selectedFileName = fTableModel.getFilename(fSorter.getSortedRowNumber(fTable.getSelectedRow()));
        // Get the product name for this result
        String productName = fTableModel.getProductName(fSorter.getSortedRowNumber(fTable.getSelectedRow()));
        // If the product name is not blank...
        if (!productName.equals(""))
        {
            // Status rows are added with an empty product name, so selecting one opens nothing.
            HelpBrowser.showHelpPageAndHighlightKeywords(HelpInfo.getProductShortName(productName), selectedFileName, fSearchKeywords);
        }
    }

    /**
     * This class handles mouse events
     */
    private class ResultsListMouseAdapter extends MouseAdapter
    {
        /**
         * Listen for a pressed event on the search result table and process accordingly
         *
         * @param event The event generated by the search result table
         */
        public void mousePressed(MouseEvent event)
        {
            // check to make sure event is not a popup trigger
            if (!event.isPopupTrigger())
            {
                // Popup-trigger presses are ignored so a context click does not open a page.
                sendSelectedFileToBrowser();
            }
        }
    }
    
    /**
     * This class handles key events 
     */
    private class ResultsListKeyListener extends KeyAdapter
    {
        /**
         * Listen for a keyReleased event on the search result table and process accordingly
         *
         * @param event The event generated by the search result table
         */
        public void keyReleased(KeyEvent event)
        {
            // make sure event is arrow up, arrow down, arrow left, arrow right, page down, page up, or enter key
            if ((event.getKeyCode() == KeyEvent.VK_UP) || (event.getKeyCode() == KeyEvent.VK_DOWN) || (event.getKeyCode() == KeyEvent.VK_LEFT) 
                    || (event.getKeyCode() == KeyEvent.VK_RIGHT) || (event.getKeyCode() == KeyEvent.VK_PAGE_DOWN) ||
                        (event.getKeyCode() == KeyEvent.VK_PAGE_UP) || (event.getKeyCode() == KeyEvent.VK_ENTER))
            {
                // Handles the release, after the table has moved the selection on key press, so
                // the newly selected row is sent.
                sendSelectedFileToBrowser();
            }
        }
    }

    /***********************************************************************************
     ** Database calls
     ***********************************************************************************/

    /**
     * Get the search databases installed for all products
     */
    void openDatabases()
    {
        HelpInfoItem[] htmlHelpInfoItem;
        String fileName;
        String helpLocation;
        String productName;
        SearchDatabase searchDB = null;
        String statusString = "";

        // Check to see if databases are already open
        if (!sDatabasesOpen)
        {
            // Start with a clean set of lists and status message
            clear();
            // Shown while the databases open, then replaced by the final status row below.
            addItem(HelpUtils.sRes.getString("search.opening_db"), "",  "", "");
            sSearchDatabases.removeAllElements();

            // Get all installed products
            htmlHelpInfoItem = HelpInfo.getInstalledProductHelpInfo();
  
            // Go through each product to find its help path
            for (int i = 0; i < htmlHelpInfoItem.length; i++)
            {
                // Get this product's help path
                helpLocation = htmlHelpInfoItem[i].getHelpLoc();

                if (!helpLocation.equals(""))
                {
                    productName = htmlHelpInfoItem[i].getProductName();

                    if (HelpInfo.shouldShowProduct(productName))
                    {
                        // Get the file's full filename
                        fileName = HelpUtils.getInputFilename(helpLocation, "helpsearch.db", "helpsearch.student.db");

                        if (fileName != null)
                        {
                            // Create a new search database object
                            searchDB = new SearchDatabase(fileName, productName);

                            // Open the database
                            if (searchDB != null)
                            {
                                searchDB.open();
                            }

                            // If the database was successfully opened (its file is valid), add it to the Vector
                            if ((searchDB != null) && (searchDB.getFile() != null))
                            {
                                // Kept only when open() left a file; other databases are dropped
                                // without a message.
                                sSearchDatabases.addElement(searchDB);
                            }
                        }
                    }
                }
            }

            // Set the status string to default value
            statusString = HelpUtils.sRes.getString("search.no_db_found");

            // Set this flag to alert to subsequent checks that the databases are opened
            if (sSearchDatabases.size() > 0)
            {
                // The flag stays false when nothing was found, so the next call tries again.
                sDatabasesOpen = true;
                statusString = "";
            }

            // Display the status message
            clear();
            // On success this adds an empty row, which doSearch removes through startNewSearch
            // before adding results.
            addItem(statusString, "",  "", "");
        }
    }

    /**
     * Close all of the search databases.
     */
    void closeDatabases()
    {
        // Only attempt to close the databases if they are open
        if (sDatabasesOpen)
        {
            // Loop through all currently open databases and close them
            for (int i = 0; i < sSearchDatabases.size(); i++)
            {
                SearchDatabase searchDB = (SearchDatabase)sSearchDatabases.elementAt(i);
    
                if (searchDB != null)
                {
                    searchDB.close();
                }
            }
            sSearchDatabases.removeAllElements();
            // The database list and flag are static, so this closes the databases for every
            // SearchFileList.
            sDatabasesOpen = false;
        }
    }

    /**
     * Search the databases based on the search parameters.
     * @param searchString The string of search terms
     */
    void doSearch(String searchString)
    {
        String statusString;
        String productName;
        String fileName;
        String[] foundDBEntries;
        SearchDatabase searchDB;
        int lowercaseIndex = 0;
        int totalSearchHits;    // The total number of results given for this search
        String[] anyCaseWords;      // This stores the search strings
        String[] lowercaseWords;        // This stores the all-lowercase search strings
        boolean booleanOpFound = false; // True while removing operators from middle of statement

        // If the search string is blank, go back to the post-opening databases state
        if (searchString.equals(""))
        {
            // Clears rows only; the counters are reset by the next non-empty search.
            clear();
            return;
        }
        
        // Need to make sure that database are opened
        openDatabases();
        // If the search databases can't be opened exit
        if (sSearchDatabases.size() == 0)
        {
            clear();
            addItem(HelpUtils.sRes.getString("search.no_db_found"), "",  "", "");
            return;
        }

        // Initialize the search file hits list
        startNewSearch();
        totalSearchHits = 0;
        Vector searchWords = new Vector();
        String temp_search_string = "";
        // Space separated list of the words passed to the databases
        String searchWordList = "";

        // Replace all forward slashes with AND operators
        temp_search_string = StringUtils.replaceAllStrings(searchString.trim(), "/", " AND ");

        // Split the search string into words
        int index = temp_search_string.indexOf(' ');
        // Splits on spaces, trimming after each word so runs of spaces produce no empty words.
        // "an", "the", "of" in any case and one-character words are dropped. Operators count only
        // in upper case. Example: "the plot/axes OR OR grid" yields the words plot, AND, axes, OR,
        // grid and searchWordList "plot AND axes OR grid ".
        while (index != -1)
        {
            String word = temp_search_string.substring(0, index);

            // remove short words
            if (word.toLowerCase().equals("an") || word.toLowerCase().equals("the") || word.toLowerCase().equals("of") 
                || word.length() == 1)
            {
                // The continue leaves booleanOpFound unchanged, so in "plot AND a AND axes" the
                // second AND still counts as a repeat and is dropped.
                temp_search_string = temp_search_string.substring(index + 1).trim();
                index = temp_search_string.indexOf(' ');
                continue;
            }
            index = temp_search_string.indexOf(' ');

            // skip boolean ops following one another
            if ((isBoolean(word) && !booleanOpFound) || !isBoolean(word))
            {
                if (index != -1)
                {
                    // add the word to the search term in written order
                    searchWords.addElement(word);
                    searchWordList += word + " ";
                }
            }
            
            // A leading operator is kept in searchWords; only repeats are dropped.
            booleanOpFound = isBoolean(word);
            temp_search_string = temp_search_string.substring(index + 1).trim();
            index = temp_search_string.indexOf(' ');
        }
        // add the last word
        if (!temp_search_string.trim().toLowerCase().equals("an") && !temp_search_string.trim().toLowerCase().equals("the")
            && !temp_search_string.trim().toLowerCase().equals("of")
            && temp_search_string.trim().length() != 1)
        {
            // last thing in the list should not be a boolean operator or short word
            if (!isBoolean(temp_search_string.trim()))
            {
                // A trailing operator or short word is dropped.
                searchWords.addElement(temp_search_string.trim());
                searchWordList += temp_search_string.trim() + " ";
            }
        }

        // initialize search arrays
        int sWordsSize = searchWords.size();
        anyCaseWords = new String[sWordsSize];
        int searchKeywordCount = 0;
        // count the number of index words.  this excludes the boolean op's. we have to have this count
        // before array initalizing because java refuses to resize arrays
        for (int i = 0; i < sWordsSize; i++)
        {
            String sWord = (String)searchWords.elementAt(i);
            // Counts words without operators so lowercaseWords can be sized exactly, while
            // anyCaseWords keeps the operators. For the example: 5 words, 3 keywords.
            if (!isBoolean(sWord) && !sWord.equals(""))
            {
                searchKeywordCount++;
            }
            anyCaseWords[i] = sWord;
        }
        lowercaseWords = new String[searchKeywordCount];

        String friendlyParseString = new String("");
        // Add the non-boolean words to the lowercase search array
        for (int i = 0; i < sWordsSize; i++)
        {
            String sWord = (String)searchWords.elementAt(i);
            // Skip boolean ops
            if (!isBoolean(sWord) && !sWord.equals(""))
            {
                lowercaseWords[lowercaseIndex++] = sWord.toLowerCase();
                friendlyParseString += " OR " + sWord.toLowerCase();
            }
        }

        // Go through each opened search database and check for search data
        for (int j = 0; j < sSearchDatabases.size(); j++)
        {
            // Ranked blocks span all databases, since the counters are reset only once per search.
            searchDB = (SearchDatabase)sSearchDatabases.elementAt(j);

            productName = searchDB.getProductName();
            // updateWordList receives the space-separated list with its operators and trailing
            // space.
            fileName = searchDB.getFilename();
            // Returns current data allowing for boolean ops
            foundDBEntries = searchDB.updateWordList(searchWordList);

            // If the word list came back non-empty, update the search hits list
            if (foundDBEntries.length > 0)
            {
                // Add all hits from this results this record
                totalSearchHits += addHitsToModel(productName, fileName, foundDBEntries, anyCaseWords, lowercaseWords);
            }
        }
        
        // If no results were found, add the "no matches" label
        if (totalSearchHits == 0)
        {
            // Added after ranking, so it is the only row.
            addItem(HelpUtils.sRes.getString("search.no_matches_found"), "",  "", "");
        }

        // Create friendly search string and remove leading and trailing boolean operators
        boolean skipFriendlyBoolean = false;
        // Rebuilds the displayed term from anyCaseWords: words in lower case, an implicit AND
        // between adjacent words, and repeated or final operators dropped. Example: plot, axes,
        // OR, grid gives "plot AND axes OR grid".
        fSearchWordString = "";
        for (int j = 0; j < anyCaseWords.length; j++)
        {
            if (isBoolean(anyCaseWords[j]) && j != anyCaseWords.length - 1)
            {
                // check for leading or consecutive boolean ops
                if (j > 0 && !skipFriendlyBoolean)
                {
                    if (anyCaseWords[j].equals("AND"))
                    {
                        fSearchWordString += " AND ";
                    }
                    else if (anyCaseWords[j].equals("OR"))
                    {
                        fSearchWordString += " OR ";
                    }
                    else if (anyCaseWords[j].equals("NOT"))
                    {
                        fSearchWordString += " NOT ";
                    }
                    // Suppresses both the implicit AND before the next word and any operator
                    // directly after this one.
                    skipFriendlyBoolean = true;
                }
            }
            else if (!isBoolean(anyCaseWords[j]) || j != anyCaseWords.length - 1)
            {
                // Add default boolean operator
                if (!skipFriendlyBoolean && j > 0)
                {
                    fSearchWordString += " AND ";
                }
                fSearchWordString += anyCaseWords[j].toLowerCase();
                skipFriendlyBoolean = false;
            }
        }

        // Create a status message stating how many results were found and what the search parameters were
        String wordPlural;
        // Operators are counted too, so "plot OR grid" reports "words".
        if (anyCaseWords.length > 1)
        {
            wordPlural = "words";
        }
        else
        {
            wordPlural = "word";
        }

        // Empty when every word was filtered out, as with "the of".
        if (fSearchWordString.length() <= 0)
        {
            statusString = HelpUtils.sRes.getString("search.hit_invalid");
        }
        else
        {
            String[] msg_args = {String.valueOf(totalSearchHits), wordPlural, fSearchWordString};
            // The message arguments are the hit count, "word" or "words", and the displayed term,
            // in that order.
            statusString = MessageFormat.format(HelpUtils.sRes.getString("search.hit_message"), msg_args);
        }

        HelpBrowser.getInstance().setStatusBar(statusString, true);

        // Need to set the initial selection to the first entry
        if (fTable.getRowCount() > 0)
        {
            // Selects the top-ranked row and opens it. A status row opens nothing, since its
            // product name is empty.
            fTable.clearSelection();
            fTable.addRowSelectionInterval(0, 0);
            sendSelectedFileToBrowser();
        }
    }

    /**
     * @return fSearchWordString
     */
    String getSearchWordString()
    {
        return fSearchWordString;
    }

    private boolean isBoolean(String s)
    {
        // Operators are case-sensitive; "and" is treated as a keyword.
        if (s.equals("AND") || s.equals("OR") || s.equals("NOT"))
        {
            return true;
        }
        return false;
    }

    /***********************************************************************************
     ** Table classes
     ***********************************************************************************/

    /**
     * Table for displaying a search result.
     */
    private class FileListTable extends MJTable implements SortedTable
    {
        // The index of the sorted column
        private int fSortedColumn = -1;       

        /**
         * The following methods track the sorted column for the SortedTable interface
         */
        public boolean isColumnSelected(int columnIndex)
        {
            // Compares in model coordinates, so the mark follows a column the user has dragged.
            return convertColumnIndexToModel(columnIndex) == fSortedColumn;
        }

        public void setSortedColumn(int columnNumber)
        {
            fSortedColumn = columnNumber;
        }

        public int getSortColumn()
        {
            return fSortedColumn;
        }

        public int getSortDirection()
        {
            // Only one direction exists, the ascending order produced by sort.
            return 0;
        }
    }

    /**
     * The TableModel for the table which will be sorted.
     */
    private class SearchFileDataModel extends AbstractTableModel
    {
        Vector fData = new Vector();
        
        // Column names
        String[] fColumnNames = {"Title", "Section", "Product"};
                             
        public boolean isCellEditable(int row, int column)
        {
            return false;
        }

        public int getColumnCount()
        {
            return 3;
        }
   
        public int getRowCount()
        { 
            return fData.size();
        }

        public String getColumnName(int columnIndex)
        {
            return(fColumnNames[columnIndex]);
        }

        public String getFilename(int rowIndex)
        {
            // rowIndex is a model row; view rows must go through getSortedRowNumber first.
            return ((SearchItem)fData.elementAt(rowIndex)).getFilename(); 
        }

        public String getProductName(int rowIndex)
        {
            return ((SearchItem)fData.elementAt(rowIndex)).getProductName(); 
        }

        public Object getValueAt(int row, int column)
        {
            return ((SearchItem)fData.elementAt(row)).getDisplayedData()[column]; 
        }
        
        /**
         * Insert an item into the list at a given position
         * @param sourceSetHeader The HTML title
         * @param sectionName The nearest section title
         * @param productName The product name
         * @param fileName The file name
         * @param position The position where in the table the item should be inserted
         */
        public void insertItem(String sourceSetHeader, String sectionName, String productName, String fileName, int position)
        {
            SearchItem listItem = new SearchItem(sourceSetHeader, sectionName, productName, fileName);
            // position must lie between 0 and the row count, or Vector throws.
            fData.insertElementAt(listItem, position);
            // Fires a full change on every insert, which also resets any sort held by the
            // decorator.
            fireTableDataChanged ();
        }

        /**
         * Remove all items from the table and the model
         */
        public void removeAllItems()
        {
            fData.removeAllElements();
            fireTableDataChanged ();
        }

        private class SearchItem
        {
            private String[] fDisplayedData;
            private String fFilename;

            public SearchItem(String sourceSetHeader, String sectionName, String productName, String fileName)
            {
                fDisplayedData = new String[3];

                fDisplayedData[0] = sourceSetHeader;
                fDisplayedData[1] = sectionName;
                fDisplayedData[2] = productName;
                fFilename = fileName;
            }

            public String[] getDisplayedData()
            {
                return fDisplayedData;
            }
            
            public String getFilename()
            {
                return fFilename;
            }
        
            public String getProductName()
            {
                // Column 2 doubles as the product name used to open pages.
                return fDisplayedData[2];
            }
        }
    }

    /*
     * The SortDecorator takes as input the unsorted table model and builds an index for sorting
     * the model. It maps the indices of the sorted rows to the indices of the unsorted rows.
     * SortDecorator is also a TableModel. It maps calls to getValueAt to the real model using
     * the sorted indices.
     */
    private class SortDecorator implements TableModel, TableModelListener
    {
        // The base model being sorted
        private SearchFileDataModel realModel;

        // An index into realModel indicating the sorted rows.  indexes(0) will 
        // equal the row in realModel that is first in sort order.
        private int[] indexes;

        public SortDecorator(SearchFileDataModel realModel) 
        {
            if (realModel == null)
            {
                throw new IllegalArgumentException("null models are not allowed");
            }

            this.realModel = realModel;
            this.realModel.addTableModelListener(this);
            allocate();
        }

        public int getSortedRowNumber(int i)
        {
            if (i >= 0)
            {
                // Maps a view row to a model row. A negative row, meaning no selection, yields row
                // 0.
                return indexes[i];
            }
            else
            {
                return 0;
            }
        }

        public Object getValueAt(int aRow, int aColumn)
        {
            // AbstractTableModel notifies listeners in reverse order of registration. This
            // decorator registered on the real model before the table did, so the table can ask
            // for values after a row was inserted but before tableChanged has rebuilt indexes.
            // Growing the index array here covers that gap.
            if (realModel.getRowCount() > indexes.length)
            {
                allocate();
	    }
            return realModel.getValueAt(indexes[aRow], aColumn);
        }

        public void setValueAt(Object aValue, int aRow, int aColumn)
        {
            realModel.setValueAt(aValue, indexes[aRow], aColumn);
            if (realModel.getRowCount() > indexes.length)
            {
                allocate();
            }
        }

        public void tableChanged(TableModelEvent event)
        {
            // Any change in the real model, including each single insert, resets the mapping to
            // identity, so a finished sort is lost as soon as rows are added or cleared.
            allocate();
        }

        /**
         * Given a column of the table, it will sort the values in that column.
         * Note that the actual data is not being sorted; only the indexes
         * are changed around.
         * @param column The current column
         */
        public void sort(int column)
        {
            // The stop flag is checked before every comparison so clear() can end this quadratic
            // sort within one step. A stopped sort leaves indexes only partly reordered.
            int rows = getRowCount();

            // For each row, swap it around with the cell that should be in that row
            for (int i = 0; i < rows; i++)
            {
                // Check to see if a sort stop has been requested
                if (fStopSortRequested)
                {
                    return;
                }

                for (int j = i + 1; j < rows; j++)
                { 
                    // Check to see if a sort stop has been requested
                    if (fStopSortRequested)
                    {
                        return;
                    }

                    // If the next item has a lower order, swap values
                    if (compare(indexes[i], indexes[j], column) < 0)
                    {
                        // compare is negative when the value at j orders before the value at i, so
                        // this exchange sort leaves the column in ascending, case-insensitive
                        // order. Example: "beta" at i and "Alpha" at j are swapped, giving Alpha,
                        // beta. Rows with equal values may change relative order.
                        swap(i, j);
                    }
                }
            }
        }

        public void swap(int i, int j)
        {
            int tmp = indexes[i];
            indexes[i] = indexes[j];
            indexes[j] = tmp;
        }

        /**
         * Compares the values of rows i and j in the given column, ignoring case.
         * Returns -1 if the value of row j orders before the value of row i, 1 if after, 0 if equal.
         */
        public int compare(int i,int j, int column)
        {
            Object tempValue = realModel.getValueAt(i, column);

            // Check if the current value is greater than the next value, ignoring case
            int compareValue = realModel.getValueAt(j, column).toString().toLowerCase().compareTo(tempValue.toString().toLowerCase());
            // Set fit so that it will be 0 if compareValue is 0, -1 if a value is less than 0, and 1 if it's greater
            int fit = (compareValue < 0 ? -1 : ((compareValue > 0) ? 1 : 0));
            return fit;
        }

        private void allocate()
        {
            // Identity mapping: view row n shows model row n.
            indexes = new int[getRowCount()];
            for (int i=0; i < indexes.length; i++)
            {
                indexes[i] = i;
            }
        }

        // The following methods merely delegate their function to the real model
        public int getRowCount()
        {
            return realModel.getRowCount();
        }
       
        public int getColumnCount()
        {
            return realModel.getColumnCount();
        }
       
        public String getColumnName(int aColumn)
        {
            return realModel.getColumnName(aColumn);
        }
       
        public Class getColumnClass(int aColumn)
        {
            return realModel.getColumnClass(aColumn);
        }
       
        public boolean isCellEditable(int row, int column)
        {
            return realModel.isCellEditable(row, column);
        }

        public void addTableModelListener(TableModelListener l)
        {
            realModel.addTableModelListener(l);
        }

        public void removeTableModelListener(TableModelListener l)
        {
            realModel.removeTableModelListener(l);
        }
    }
   
    /**
     * This class listens for clicks on the table column headers and sorts
     * the clicked column.
     */
    class HeaderMouseAdapter extends MouseAdapter
    {
        public HeaderMouseAdapter()
        {
        }

        public void mouseClicked(MouseEvent event)
        {
            // Only one sort runs at a time; a header click during a sort beeps and is ignored.
            if (fSortThread != null && fSortThread.isAlive())
            {
                Toolkit.getDefaultToolkit().beep();
                return;
            }
     
            TableColumnModel defaultColumnModel = fTable.getColumnModel();

            int viewColumn = defaultColumnModel.getColumnIndexAtX(event.getX());
            int column = fTable.convertColumnIndexToModel(viewColumn);
            fTable.setSortedColumn(column);
            sort(column);
        }
    }

    /*
     * Uses a User Thread to run the sorting
     */
    private class SortThread extends Thread
    {
        private int column = 0;
       
        public SortThread(int columnIndex)
        {
            column = columnIndex;
        }
       
        public void run()
        {
            // Resetting the flag here rather than in clear() keeps a stop request in force until
            // the next sort begins.
            fStopSortRequested = false;
          
            // Sort the column
            fSorter.sort(column);
                
            // Set the cursor back once sort is complete
            setCursor(Cursor.getDefaultCursor());  
            // Runs after a normal finish and after a stop request alike, since sort() returns in
            // both cases.
            fTable.getTableHeader().setCursor(Cursor.getDefaultCursor());
            fTable.repaint();
        }
    }
   
    /**
     * Calls sort from a different thread so as to be able to interrupt it.
     */
    private void sort(int column)
    {
        if (fSortThread != null && fSortThread.isAlive())
        {
            Toolkit.getDefaultToolkit().beep();
            return;
        }

        // The wait cursor stays until SortThread.run restores it.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        fTable.getTableHeader().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    
        if (fSortThread == null || !fSortThread.isAlive()) 
        {
            fSortThread = new SortThread(column);
            fSortThread.start();
        }
    }
}
