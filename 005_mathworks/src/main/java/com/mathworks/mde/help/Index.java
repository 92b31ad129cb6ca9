package com.mathworks.mde.help;

import com.mathworks.mlwidgets.help.HelpInfo;
import com.mathworks.mlwidgets.help.HelpInfoItem;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJStartup;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwswing.MJTree;
import com.mathworks.mwswing.MJTreeTable;
import com.mathworks.mwswing.TreeTableModel;
import com.mathworks.services.ColorPrefs;
import com.mathworks.widgets.HyperlinkLabel;
import com.mathworks.widgets.SyntaxTextLabel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.plaf.metal.MetalTreeUI;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;

//----------------------------------------------------------------------------------------
//  A tree view of all the index topics for all installed products.
//----------------------------------------------------------------------------------------

class Index extends MJPanel
{

    /**
     * Cursor type used to build fHoverCursor, which is shown over entries that link to a page.
     */
    public static final int DEFAULT_HOVER_CURSOR = Cursor.HAND_CURSOR;

    private IndexTable fTreeTable;
    private IndexData fIndexData;
    private IndexRenderer fNodeRenderer;
    /**
     * One label per letter A to Z, filled by createLinkButtonPanel.
     */
    private MJLabel[] fLinks = new MJLabel[26];
    private MJPanel fLinkButtonPanel;
    private MJScrollPane fScrolledTree;
    private PopulateThread fPopulateThread;
    private MJPanel fNorthPanel;
    private MJTextField fTextField;
    /**
     * The letter whose section is loaded or loading. PopulateThread sets it as soon as it starts,
     * and keyReleased compares it with the first typed character.
     */
    private char fCurrentIndexLetter;
    /**
     * While fBusy is true, searches and Enter presses are only recorded in the two pending flags;
     * setBusyState(false) replays them.
     */
    private boolean fBusy = false;
    private boolean fPendingSearch = false;
    private boolean fPendingEnterKey = false;
    private Cursor fHoverCursor = new Cursor(DEFAULT_HOVER_CURSOR);
    private Cursor fDefaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);
    /**
     * Guards populate(). clear() resets it so the next populate() loads again.
     */
    private boolean fPopulated = false;

    //-----------------------------------------------------------------------
    // testing
    //-----------------------------------------------------------------------

    public static void main(String[] args)
    {
        // For a standalone test run, a root directory is set and MJStartup is created before any
        // component is built.
        if (!com.mathworks.jmi.Matlab.isMatlabAvailable())  {
            com.mathworks.mlwidgets.util.productinfo.ProductInfoUtils.
                    setStandaloneMatlabRoot("S:/A/matlab");
            new MJStartup();
        }
        Index index = new Index();
        HelpUtils.placeComponentInFrame(index);
        index.populate();
    }

    //------------------------------------------------------------------------
    // Public  methods
    //------------------------------------------------------------------------

    Index() {
        super();
        setLayout(new BorderLayout(3,3));
        setName("Help Index");
    }

    //------------------------------------------------------------------------
    // Clear the search field and the index data.
    //------------------------------------------------------------------------

    void clear()
    {
        if(fTextField!=null) fTextField.setText("");

        if (fIndexData != null) {
            fIndexData.clear();
            // Lets the next populate() start a new load.
            fPopulated = false;
        }
        expandAllNodes();
    }

    //------------------------------------------------------------------------
    // Populate the tree.  This can take a while, so run it in its own thread.
    //------------------------------------------------------------------------

    void populate()
    {
        // The load runs on its own thread because it can be slow. Later calls do nothing until
        // clear() resets the flag.
        if (!fPopulated) {
            new SetupThread().start();
            fPopulated = true;
        }
    }

    private class SetupThread extends Thread
    {
        public void run()
        {
            // Data and components are created only on the first run. After clear(), the existing
            // ones are reused and only the letter is reloaded.
            if (fIndexData == null) {
                fIndexData = new IndexData();

                // The link panel must exist before createTreeTable runs. The AddToUIThread posted
                // there adds fNorthPanel, which is built here.
                if (fLinkButtonPanel == null) createLinkButtonPanel();
                createTreeTable();
            }

            // Currently, at the beginning, we only want to populate with the 'a' index section
            loadNewLetter('a');
        }
    }

    //------------------------------------------------------------------------
    // Create the component hierarchy.
    //------------------------------------------------------------------------

    private void createTreeTable()
    {
        fTreeTable = new IndexTable(fIndexData.getTreeModel());

        fTreeTable.setName("Help Index Tree");
        fTreeTable.getAccessibleContext().setAccessibleName("Help Index");

        // Set the width of Column 0, so we don't see column 1.
        fTreeTable.getColumn(fTreeTable.getColumnName(0)).setPreferredWidth(200);

        // Don't show the root handles.
        fTreeTable.getTree().setShowsRootHandles(false);

        // Veto tree collapse
        fTreeTable.getTree().addTreeWillExpandListener(new IndexTreeWillExpandListener());

        // Single interval selection.
        fTreeTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);

        // Listen for clicks and mouse location.
        fTreeTable.addMouseListener(new IndexMouseAdapter());
        fTreeTable.addMouseMotionListener(new IndexMouseMotionAdapter());

        // This will render the word blocks with appropriate colors.
        fNodeRenderer = new IndexRenderer();
        // Kept in a field because expandAllNodesMethod takes the row height from its preferred
        // size. showSelectedEntryInBrowser also records the displayed row in it.
        fTreeTable.getTree().setCellRenderer(fNodeRenderer);

        // Do not show the row selection; it doesn't look very good
        // and it's inconsistent with navigational history behavior.
        fTreeTable.setRowSelectionAllowed(false);

        // Disable cell viewer; some info isn't shown properly.
        fTreeTable.setCellViewerEnabled(false);

        // Make sure antialiasing is enabled if that's what the user wants.
        fTreeTable.setAntialiased(HelpNavigator.isFontAntialiased());

        // Place the tree inside a scroll pane.
        fScrolledTree = new MJScrollPane(fTreeTable);

        // Use user-specified help browser font and color.
        this.setFont(HelpNavigator.getNavigatorFont());
        // These calls reach the overrides below, which use fScrolledTree once fTreeTable is set.
        // The scroll pane must therefore be created before them.
        this.setBackground(HelpNavigator.getBackgroundColor());
        this.setForeground(HelpNavigator.getTextColor());

        // Add the components to the panel (on the EDT).
        SwingUtilities.invokeLater(new AddToUIThread());
            }

    //-------------------------------------------------------------------------------
    // Handle changes in: user-specified font, background, and foreground colors.
    //-------------------------------------------------------------------------------

    public void setFont(Font font) {
        super.setFont(font);
        // fTreeTable stays null until the setup thread creates it; until then only the panel gets
        // the font.
        if(fTreeTable!=null) fTreeTable.setFont(font);
    }

    public void setFontAntialiased(boolean b)
    {
        if(fTreeTable!=null) fTreeTable.setAntialiased(b);
    }

    public void setBackground(Color color) {
        super.setBackground(color);

      // fScrolledTree is assigned right after fTreeTable, and createTreeTable calls this only
      // after both exist.
      if( fTreeTable!=null )
       {
          fScrolledTree.getViewport().setBackground(color);

          fTreeTable.setBackground(color);
          fTreeTable.repaint();
       }

    }

    public void setForeground(Color color) {
        super.setForeground(color);

        if( fTreeTable!=null )
       {
           fTreeTable.setForeground(color);
           fTreeTable.repaint();
       }


    }

    //-------------------------------------------------------------------------------
    // Remove the tree handles from the MetalTreeUI.
    //-------------------------------------------------------------------------------
    private class MyTreeUI extends MetalTreeUI
    {
        protected void paintVerticalPartOfLeg(){;}
        protected void paintHorizontalPartOfLeg(){;}
    }


    //-------------------------------------------------------------------------------
    // Add components to index panel.  This MUST run on the EDT!
    //-------------------------------------------------------------------------------

    private class AddToUIThread implements Runnable
    {
        /**
         * Posted from createTreeTable, which runs on SetupThread, so the panels are added on the
         * EDT. validate lays out the new children.
         */
        public void run()
        {
            add(fScrolledTree,BorderLayout.CENTER);
            add(fNorthPanel,BorderLayout.NORTH);
            validate();
        }
    }


    //-------------------------------------------------------------------------------
    // Create the link buttons and textfield.
    //-------------------------------------------------------------------------------
    private void createLinkButtonPanel()
    {
        // Holds the individual label links.
        // 1st row and 2nd row with slightly different formatting.
        HyperlinkLabel firstRowLabel = new HyperlinkLabel(1);
        HyperlinkLabel secondRowLabel = new HyperlinkLabel(1);

        Font font = new Font("Sans Serif",Font.PLAIN,10);

        // Loop to add link buttons to labels.
        for (int ii = 0; ii < 26; ii++) {

            // 65 + ii gives 'A' to 'Z', so letter buttons hold uppercase characters; their
            // listener lowercases them before loadNewLetter, as typed text is lowercased first.
            Character character = new Character((char)(65 + ii));
            String letter = character.toString();

            // Indices 0 to 12 (A to M) go on the first row and 13 to 25 (N to Z) on the second. A
            // space follows every letter except the last of each row, M and Z.
            if (ii <= 12) {
                   // Add to first row link labels.
                fLinks[ii] =
                    firstRowLabel.appendLinkedText(letter, new LinkButtonActionListener(character.charValue()), letter, letter + " Link Button" );
                if (ii < 12)
                    firstRowLabel.appendUnlinkedText(" ");
            }
            else  {
                // Add to second row link labels.
                fLinks[ii] =
                    secondRowLabel.appendLinkedText(letter, new LinkButtonActionListener(character.charValue()),letter, letter + " Link Button" );
                if (ii < 25)
                    secondRowLabel.appendUnlinkedText(" ");
            }
            fLinks[ii].setFont(font);
        }

        // One grid row per label, so both rows get equal height.
        fLinkButtonPanel = new MJPanel(new GridLayout(2,1));
        fLinkButtonPanel.setBorder(new EtchedBorder());

        fLinkButtonPanel.add(firstRowLabel);
        fLinkButtonPanel.add(secondRowLabel);

        fTextField = new IndexTextField();
        fTextField.setName("IndextTextField");
        // Uses the same resource string as the visible label beside the field.
        fTextField.getAccessibleContext().setAccessibleName(HelpUtils.sRes.getString("index.searchfor"));

        fNorthPanel = new MJPanel(new BorderLayout());

        fNorthPanel.add(fLinkButtonPanel,BorderLayout.CENTER);

        MJPanel panel = new MJPanel(new BorderLayout(2,2));
        panel.setBorder(javax.swing.BorderFactory.createEmptyBorder(2,2,2,2));
        panel.add(new MJLabel(HelpUtils.sRes.getString("index.searchfor")), BorderLayout.WEST);
        panel.add(fTextField, BorderLayout.CENTER);

        fNorthPanel.add(panel, BorderLayout.SOUTH);
    }

    //-------------------------------------------------------------------------------
    // A subclass of MJTextField that highlights the
    // topic whose index entry starts with the search text.
    //-------------------------------------------------------------------------------

    private class IndexTextField extends MJTextField
    {
        public IndexTextField() {
            addKeyListener(new MyKeyListener());
            addActionListener(new MyActionListener());
        }

        class MyKeyListener extends KeyAdapter {
            public void keyReleased(KeyEvent e) {
                // An empty field maps to section 'a'; otherwise the lowercased first character
                // picks the section.
                char letter = 'a';
                if (getText().length() > 0)
                    letter = getText().toLowerCase().charAt(0);
                // A new first letter starts a load of that section; the same letter searches
                // within the section already loaded.
                if (letter != fCurrentIndexLetter) {
                    loadNewLetter(letter);
                }
                else {
                    // A search during a load is deferred; setBusyState(false) runs it when the
                    // load ends.
                    if (fBusy)
                        fPendingSearch = true;
                    else
                        selectNextMatch();
                }
            }
        }

        class MyActionListener implements ActionListener  {

            public void actionPerformed(ActionEvent e) {
                // An Enter during a load is remembered. It is handled after the load, or when a
                // deferred search selects a top-level topic.
                if (fBusy)  {
                    fPendingEnterKey = true;
                }
                else
                    showSelectedEntryInBrowser();
            }
        }
    }
    //-------------------------------------------------------------------------------
    // Select the next node that starts with the search string.
    //-------------------------------------------------------------------------------

    private void selectNextMatch()  {
        // use SwingUtilities.invokeLater if we are not on the EDT
        if (SwingUtilities.isEventDispatchThread())
            selectNextMatchMethod();
        else
            SwingUtilities.invokeLater(new SelectNextMatchMethodThread());
    }

    private void selectNextMatchMethod()
    {
        // getNextMatch does a case-insensitive prefix match and wraps past the last row. The loop
        // keeps searching after each sub-entry hit and ends on a top-level hit, on no hit, or on a
        // wrapped or last-row hit.
        if (fTreeTable.getRowCount() > 0 ) {
            MJTree tree = fTreeTable.getTree();
            // Any value above 1 enters the loop; a level-1 hit or -1 ends it.
            int nextIndex = 2;
            int index = 0;

            while (nextIndex > 1)  {
                // the following call is *not* case-sensitive
                TreePath path = tree.getNextMatch(fTextField.getText().toLowerCase(), index, javax.swing.text.Position.Bias.Forward);

                if (path != null) {
                    DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
                    nextIndex = node.getLevel();

                    // Only output top-level index topics.
                    if (nextIndex == 1) {
                        int row = tree.getRowForPath(path);
                        if (row != -1) {
                            Rectangle firstCellRect = fTreeTable.getCellRect(row, 0, true);
                            // Worked example: a match at y=400 with visible height 300 and row
                            // height 20 gives a target at y=680. Scrolling down until 680 to 700
                            // is visible puts the view at 400 to 700, so the match becomes the
                            // first visible row.
                            int displayHeight = new Double(fTreeTable.getVisibleRect().getHeight()).intValue();
                            int rowHeight = fTreeTable.getRowHeight();

                            // We want the root of the cell row to be on the bottom of the display, not the top little less.
                            Rectangle startingCellRect = new Rectangle (firstCellRect.x, firstCellRect.y+displayHeight-rowHeight,
                                                firstCellRect.width, firstCellRect.height);
                            fTreeTable.scrollRectToVisible(startingCellRect);

                            // Set the selection row
                            tree.setSelectionRow(row);
                        }
                        else
                            nextIndex = -1;  // we will quit loop

                        // An Enter pressed during a load opens the top-level match just selected.
                        if (fPendingEnterKey) {
                            showSelectedEntryInBrowser();
                            fPendingEnterKey = false;
                        }
                    }
                    else {
                        int row = tree.getRowForPath(path);
                        // A row below index means the search wrapped to the top, and a hit on the
                        // last row leaves nothing further; either way the loop ends.
                        if ((row >= index) && (row != fTreeTable.getRowCount()-1))
                            index = row+1;
                        else
                            nextIndex = -1;  // we will quit loop
                    }
                }
                else {
                    nextIndex = -1;  // we will quit loop
                    // No entry starts with the text, so nothing stays selected.
                    tree.clearSelection();
                }
            }
        }
    }
    //---------------------------------------------------------------------
    // This class handles the SwingUtilities.invokeLater callback for the selectNextMatch method so
    // that it is executed on the EDT.
    //---------------------------------------------------------------------
    private class SelectNextMatchMethodThread implements Runnable {
        public void run() {
            selectNextMatchMethod();
        }
    }

    //-------------------------------------------------------------------------------
    // Respond to letter button clicks.
    //-------------------------------------------------------------------------------
    private class LinkButtonActionListener implements ActionListener
    {
        private char fLinkChar;

        public LinkButtonActionListener(char linkChar) {
            fLinkChar = linkChar;
        }

        public void actionPerformed(ActionEvent e) {
             loadNewLetter(Character.toLowerCase(fLinkChar));
        }
    }


    //-------------------------------------------------------------------------------
    // Maintain the busy state of the tree (while it is loading).
    //-------------------------------------------------------------------------------
    private void setBusyState(final boolean busy)
    {
        // Called from PopulateThread and run on the EDT, where the listeners read the flags. A
        // pending search wins over a pending Enter. The Enter flag
        // then stays set, and selectNextMatchMethod handles it after selecting a top-level match.
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    setBusyState(busy);
                }
            });
            return;
        }
        fBusy = busy;
        if (busy) {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            fTextField.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        }
        else {
            setCursor(Cursor.getDefaultCursor());
            fTextField.setCursor(Cursor.getDefaultCursor());
            if (fPendingSearch) {
                selectNextMatch();
                fPendingSearch = false;
            }
            else if (fPendingEnterKey) {
                showSelectedEntryInBrowser();
                fPendingEnterKey = false;
            }
        }
    }

    //-------------------------------------------------------------------------------
    // Run the time-consuming IndexData populate method in a separate thread.
    //-------------------------------------------------------------------------------
    private class PopulateThread extends Thread
    {
        private char fLetter;
        private volatile boolean fStopRequested = false;

        public PopulateThread(char letter) {
            fLetter = letter;
        }

        public void run() {
            // Set before loading, so further keystrokes with the same first letter search instead
            // of starting another load.
            fStopRequested = false;
            fCurrentIndexLetter = fLetter;

            HelpInfoItem[] helpInfo = HelpInfo.getInstalledProductHelpInfo();

            // With no installed help, nothing is loaded and the busy state is never set.
            if (helpInfo != null && helpInfo.length > 0) {
                setBusyState(true);
                fIndexData.populate(helpInfo, fLetter);

                // Only expand the nodes if we didn't have a stop request.
                if (!fStopRequested)
                    expandAllNodes();
                // After a stop the load that replaces this one clears the busy state, so deferred
                // searches and Enter presses run on its tree.
                if (!fStopRequested)
                    setBusyState(false);
            }
        }

        public void requestStop() {
            // The flag makes run skip expanding the tree; the request is also passed to
            // fIndexData.
            fStopRequested = true;
            fIndexData.requestStop();
        }

        public char getLetter() {
            return fLetter;
        }
    }

    //-------------------------------------------------------------------------------
    // Handles request to load a new start letter (clicked on button or typed into a text
    // field).
    //-------------------------------------------------------------------------------
    private void loadNewLetter(char letter)
    {
        // If we're still loading another letter, then stop
        if (fPopulateThread != null && fPopulateThread.isAlive() && fPopulateThread.getLetter() != letter) {
            // Another letter's load is stopped and joined, which blocks the caller until it ends.
            // A load of the same letter is left running, and no new thread starts.
            fPopulateThread.requestStop();
            try
            {
                fPopulateThread.join();     // Wait for it to finish
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
        // If join was interrupted and the old thread is still alive, no new load starts.
        if (fPopulateThread == null || !fPopulateThread.isAlive()) {
            fNodeRenderer.setDisplayedRow(-1);
            fPopulateThread = new PopulateThread(letter);
            fPopulateThread.start();        // Start populating
        }
    }


    //-------------------------------------------------------------------------------
    // Expand all the top level tree nodes so we can see all the links.
    // Also, turn off the root so that top-level nodes can't be collapsed.
    // Also, turn off the tree "handles"
    // MUST run on EDT
    //-------------------------------------------------------------------------------
    private void expandAllNodes()  {
        // use SwingUtilities.invokeLater if we are not on the EDT
        if (SwingUtilities.isEventDispatchThread())
            expandAllNodesMethod();
        else
            SwingUtilities.invokeLater(new ExpandAllNodesThread());
    }

    private void expandAllNodesMethod()
    {
        if (fTreeTable != null) {
            // The root is shown only while scrolling to row 0 and expanding, and is hidden again
            // afterwards.
            fTreeTable.getTree().setRootVisible(true);
            fTreeTable.getTree().scrollRowToVisible(0);

            fTreeTable.expandAllNodes();

            fTreeTable.getTree().setRootVisible(false);

            // The line style, the new UI and the row height below are reapplied on every call.
            fTreeTable.getTree().putClientProperty("JTree.lineStyle", "None");

            // Turn off the tree handles.
            fTreeTable.getTree().setUI(new MyTreeUI());
            // MyTreeUI extends MetalTreeUI, so the cast to BasicTreeUI holds. Null icons hide the
            // expand and collapse icons.
            BasicTreeUI ui = (BasicTreeUI)fTreeTable.getTree().getUI();
            ui.setExpandedIcon(null);
            ui.setCollapsedIcon(null);
            // Reset all because they depend on font and stuff.
            fTreeTable.setRowHeight(Math.max(fNodeRenderer.getPreferredSize().height, 1));
            fTreeTable.showCell(0,0);           // Scroll to top
        }
    }

    //---------------------------------------------------------------------
    // This class handles the SwingUtilities.invokeLater callback for the expandAllNodes method so
    // that it is executed on the EDT.
    //---------------------------------------------------------------------
    private class ExpandAllNodesThread implements Runnable {
        public void run() {
            expandAllNodesMethod();
        }
    }

    //---------------------------------------------------------------------
    // Implements cell rendering for the MJTree.
    // Wordblocks that have more than one index entry link are "marked"
    // with superscript numbers (linking to the appropriate index entries).
    // The entry last displayed in the browser is underlined.
    // Colored appropriately.
    //---------------------------------------------------------------------

    class IndexRenderer extends DefaultTreeCellRenderer
    {
        /**
         * One label is reused for every cell. A property not set in a branch keeps its value from
         * the previous cell painted.
         */
        private SyntaxTextLabel fLabel;     // All the work is done in there!
        /**
         * A row number, not a node: within a section, the underline stays on the same row
         * position; loading a section clears it.
         */
        private int fDisplayedRow = -1;     // Stores row # of selected node being displayed in browser.

        public IndexRenderer()
        {
            fLabel = new SyntaxTextLabel(-1);
        }

        public void setDisplayedRow(int row)
        {
            fDisplayedRow = row;
            fTreeTable.repaint();
        }

        public Dimension getPreferredSize()
        {
            return fLabel.getPreferredSize();
        }

        public Component getTreeCellRendererComponent(JTree tree,Object value,boolean selected,boolean expanded,boolean leaf,int row, boolean hasFocus)
        {
            IndexNode node = (IndexNode)value;

            // Handle root node
            if (!(node.getUserObject() instanceof IndexItem)) {
                // The root's user object is not an IndexItem, and only its text is set.
                fLabel.setText("MathWorks Help");   //hardcoded here
            }
            else {
                IndexItem indexItem = (IndexItem)node.getUserObject();
                String htmlInfo = indexItem.toString();

                // Set the contents, font, and colors.

                fLabel.setOpaque(true);
                fLabel.setText(htmlInfo);
                fLabel.setFont(tree.getFont());
                fLabel.setBackground(HelpNavigator.getBackgroundColor());

                // Entries without a filename use the plain text colour and are never underlined.
                if (indexItem.getFilename() == null) {
                    // Non-selectable.
                    fLabel.setForeground(ColorPrefs.getTextColor());
                    fLabel.setUnderlined(false);
                }
                else {
                    // Selected linked entries are red; the others use the first HTML category
                    // colour.
                    if (selected)
                        fLabel.setForeground(Color.red);
                    else
                        fLabel.setForeground(ColorPrefs.getColorPref(ColorPrefs.HTML_CATEGORIES[0]));

                    // Add an underline if this node was last displayed.
                    if (fDisplayedRow == row)
                        fLabel.setUnderlined(true);
                    else
                        fLabel.setUnderlined(false);
                }
            }
            return fLabel;
        }
    }

    //---------------------------------------------------------------------
    // Go to the filename corresponding to the super/subscript number.
    //---------------------------------------------------------------------
    private void showSelectedEntryInBrowser()
    {
        showSelectedEntryInBrowser(0);
    }
    //---------------------------------------------------------------------
    // Go to the filename corresponding to the super/subscript number.
    //---------------------------------------------------------------------
    private void showSelectedEntryInBrowser(int xlocation)
    {
        MJTree tree = fTreeTable.getTree();
        TreePath path = tree.getSelectionPath();

        // getSelectionPath returns null in this case, so this check must come before any use of
        // path.
        if (tree.isSelectionEmpty()) return;

        DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
        // The cast assumes the selected node is not the root.
        IndexItem indexItem = (IndexItem)node.getUserObject();

        // Remember what we are displaying
        fNodeRenderer.setDisplayedRow(tree.getRowForPath(path));

        // Set the search field to the label of the top-level node,
        // plus "::" plus the label of the current selection.
        String displayedLabel = indexItem.getLabel();
        int level = node.getLevel();
        // For example, selecting "colors" under top-level "plot" shows "plot::colors". invokeLater
        // defers the text update to the EDT.
        if (level > 1) {
            DefaultMutableTreeNode topNode = (DefaultMutableTreeNode)path.getPathComponent(1);
            IndexItem topIndexItem = (IndexItem)topNode.getUserObject();
            displayedLabel = topIndexItem.getLabel() + "::" + displayedLabel;
        }
        SwingUtilities.invokeLater(new SetTextField(displayedLabel));

        // Keyboard callers pass xlocation 0. No page opens when no filename results.
        String filename = getFilenameForLocation(node, indexItem, tree.getRowForPath(path), xlocation);
        if (filename != null)
            HelpBrowser.showHelpPage(HelpInfo.getProductShortName(indexItem.getProductName()),
                                    filename);
    }
    private String getFilenameForLocation(DefaultMutableTreeNode node, IndexItem indexItem, int row, int xlocation) {
        String filename = null;
        if (indexItem.getNumEntries() > 1) {
            // Get the chracter at location xlocation
            MJTree tree = fTreeTable.getTree();
            IndexRenderer  renderer = fNodeRenderer;
            // Renders the node into the shared label to hit-test it. The row's left edge is
            // subtracted to make x relative to the row.
            SyntaxTextLabel label = (SyntaxTextLabel)renderer.getTreeCellRendererComponent( tree, node,true,true,node.isLeaf(),row,false);
            Rectangle r = tree.getRowBounds(row);
            String superscriptLabel = label.getCharAtPosition(xlocation-r.x, 0);
            try {
                // Superscripts are 1-based: "2" selects entry index 1. A null or non-numeric
                // result throws NumberFormatException and falls back to the default filename.
                filename = indexItem.getFilename(new Integer(superscriptLabel).intValue()-1);
            }
            catch (NumberFormatException nx) {
                // Must have been other letters geting hit
                filename = indexItem.getFilename();
            }
        }
        else {
            // use the default filename
            filename = indexItem.getFilename();
        }
        return filename;
    }
    //---------------------------------------------------------------------
    // This class handles the SwingUtilities.invokeLater callback for the showSelectedEntryInBrowser method so
    // that it is executed on the EDT.
    //---------------------------------------------------------------------
    private class SetTextField implements Runnable {
        private String fText;

        public SetTextField(String text) {
            fText = text;
        }
        public void run() {
            fTextField.setText(fText);
        }
    }

      //-------------------------------------------------------------------------------
    // Handle mouse clicks in the tree.
    //-------------------------------------------------------------------------------
    private class IndexMouseAdapter extends MouseAdapter
    {
        public void mousePressed(MouseEvent e)
        {
            // Popup-trigger presses open nothing; the press x picks a superscript.
            if (! e.isPopupTrigger()) {
                showSelectedEntryInBrowser(e.getX());
            }
        }
    }

    //-------------------------------------------------------------------------------
    // Handle mouse movement in the tree (for setting custom cursors, etc.).
    //-------------------------------------------------------------------------------
    private class IndexMouseMotionAdapter extends MouseMotionAdapter
    {
        public void mouseMoved(MouseEvent e)
        {
            Point p = e.getPoint();
            JTree tree = fTreeTable.getTree();

            // Find row.
            int row = tree.getRowForLocation(p.x, p.y);
            if (row >= 0) {
                Object value = fTreeTable.getValueAt(row, 0);
                if (value instanceof IndexNode) {
                    IndexNode node = (IndexNode)value;
                    IndexItem indexItem = (IndexItem)node.getUserObject();

                    // Only entries with a filename get the hover cursor and a status bar target;
                    // everything else falls through to the defaults.
                    if (indexItem.getFilename() != null) {
                        // Show the hover cursor and the target file, also over the super/subscripts.
                        setCursor(fHoverCursor);
                        String filename = getFilenameForLocation(node, indexItem, row, p.x);
                        if (filename != null) {
                            HelpBrowser.getInstance().setStatusBar(filename);
                        }
                        return;
                    }
                }
            }
            
            // Default behavior
            setCursor(fDefaultCursor);
            HelpBrowser.getInstance().setStatusBar("");
        }
    }
    private class IndexTreeWillExpandListener implements TreeWillExpandListener
    {
        public void treeWillExpand(TreeExpansionEvent e) {}

        /**
         * Every collapse is vetoed, so the expanded topics stay open; expansion is still allowed.
         */
        public void treeWillCollapse(TreeExpansionEvent e)
        throws ExpandVetoException
        {
            // Veto collapsing
            throw new ExpandVetoException(e);
        }
    }

    //-------------------------------------------------------------------------------
    // Special MJTreeTable, needed so displayable row height can be adjusted.
    // This will ensure that the tree handles and nodes "walk" down the tree table.
    // Also, implements selection of a top-level topic with the Enter key.
    //-------------------------------------------------------------------------------

    private class IndexTable extends MJTreeTable
    {
        public IndexTable(TreeTableModel treeTableModel)
        {
            super(treeTableModel);
        }

        public void setRowHeight(int rowHeight)
        {
            // Heights below 1 are ignored because JTable rejects them. The tree gets the same
            // height so its rows line up with the table rows; the tree may not exist yet when this
            // runs.
            if (rowHeight >= 1) {
                super.setRowHeight(rowHeight);
                if (getTree() != null)
                    getTree().setRowHeight(rowHeight);
            }
        }

        public void processKeyEvent(KeyEvent e)
        {
            int keyCode = e.getKeyCode();

            // The Enter key is the "mouse click".
            if ((keyCode == KeyEvent.VK_ENTER))  {
                // Enter is consumed and never reaches the table, so JTable's own Enter handling
                // does not move the selection.
                showSelectedEntryInBrowser();
                e.consume();
                return;
            }
            super.processKeyEvent(e);

            // Autoselect the next row.
            if ((keyCode == KeyEvent.VK_UP) || (keyCode == KeyEvent.VK_DOWN)
                    || (keyCode == KeyEvent.VK_LEFT) || (keyCode == KeyEvent.VK_RIGHT)
                        || (keyCode == KeyEvent.VK_PAGE_DOWN) || (keyCode == KeyEvent.VK_PAGE_UP))  {
                // Copies the table's row into the tree selection, which showSelectedEntryInBrowser
                // reads.
                getTree().setSelectionRow(getSelectedRow());
            }
        }
    }
}
