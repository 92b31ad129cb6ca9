/*
 * Builds the help index tab: two rows of letter links and a search field above a tree table of
 * index entries, which are loaded one initial letter at a time on background threads. populate
 * starts a SetupThread that builds the widgets once and then loads 'a'. Typing a new first letter
 * or clicking a letter link calls loadNewLetter, which stops and joins any PopulateThread working
 * on another letter and then starts a new one. While a load runs, fBusy holds back match selection
 * and Enter handling through fPendingSearch and fPendingEnterKey, and setBusyState(false) replays
 * them. Choosing an entry by mouse or keyboard opens its help page in the help browser.
 */
package com.mathworks.mde.help;

import com.mathworks.jmi.Matlab;
import com.mathworks.mlwidgets.help.HelpInfo;
import com.mathworks.mlwidgets.help.HelpInfoItem;
import com.mathworks.mlwidgets.util.productinfo.ProductInfoUtils;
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
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.BorderFactory;
import javax.swing.JTree;
import javax.swing.LayoutFocusTraversalPolicy;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.plaf.metal.MetalTreeUI;
import javax.swing.text.Position;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;

/**
 * Panel shown as one tab of the help navigator; all tree, text field and busy state is shared
 * between the Swing thread and the setup and populate threads.
 */
class Index extends MJPanel implements HelpNavigatorTabItem {

    /**
     * Cursor type shown while the mouse is over an entry that has a help file.
     */
    public static final int DEFAULT_HOVER_CURSOR = Cursor.HAND_CURSOR;

    private IndexTable fTreeTable;
    private IndexData fIndexData;
    private IndexRenderer fNodeRenderer;
    private MJPanel fLinkButtonPanel;

    private MJScrollPane fScrolledTree;
    private PopulateThread fPopulateThread;
    private MJPanel fNorthPanel;
    private MJTextField fTextField;
    private IndexDocumentListener fDocumentListener;
    /**
     * Letter most recently handed to a PopulateThread; handleTextChange compares the typed first
     * character with it to choose between loading a letter and searching the loaded one.
     */
    private char fCurrentIndexLetter;
    /**
     * True from loadNewLetter until a populate thread finishes; while set, searches and Enter
     * presses are only recorded in the two pending flags below.
     */
    private boolean fBusy = false;
    private boolean fPendingSearch = false;
    private boolean fPendingEnterKey = false;
    private Cursor fHoverCursor = new Cursor(DEFAULT_HOVER_CURSOR);
    private Cursor fDefaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);
    /**
     * Set once a setup has been started, so repeated tab selections do not reload; clear resets it
     * so the next populate loads again.
     */
    private boolean fPopulated = false;

    /**
     * Standalone entry point that shows the index in its own frame; when not embedded, it first
     * sets a product root and runs the startup code.
     */
    public static void main(String[] args) {

        if (!Matlab.isMatlabAvailable()) {
            // only need to set standalone MATLAB root if not embedded MATLAB
            ProductInfoUtils.setStandaloneMatlabRoot("S:/A/matlab");
            new MJStartup();
        }
        Index instance = new Index();
        HelpUtils.placeComponentInFrame(instance);
        instance.populate();
    }

    /**
     * The panel is its own focus cycle root, and its policy names the search field as the default
     * component, so focus entering the tab lands in the field once it exists.
     */
    Index() {
        super();
        setLayout(new BorderLayout(3, 3));
        setName("Help Index");

        setFocusCycleRoot(true);

        setFocusTraversalPolicy(new LayoutFocusTraversalPolicy() {
            public Component getDefaultComponent(Container focusCycleRoot) {
                return fTextField;
            }
        });
    }

    /**
     * Empties the search field, which fires a document event with empty text that handleTextChange
     * ignores. It drops the loaded data and allows a fresh populate, then refreshes the tree
     * layout through expandAllNodes.
     */
    void clear() {
        if (fTextField != null) {
            fTextField.setText("");
        }
        if (fIndexData != null) {
            fIndexData.clear();
            fPopulated = false;
        }
        expandAllNodes();
    }

    /**
     * Starts the background setup at most once until clear runs; the flag is set right after the
     * thread starts, so a second call before setup ends does nothing.
     */
    void populate() {
        if (!fPopulated) {
            new SetupThread().start();
            fPopulated = true;
        }
    }

    public void tabSelected() {
        populate();
    }

    public void tabUnselected() {

    }

    /**
     * Runs setup off the Swing thread; the widgets are built only on the first run, when
     * fIndexData is still null, and every run, including one after clear, loads the letter a.
     */
    private class SetupThread extends Thread {

        // The purpose of this thread is to allow the GUI to be set up
        // but the entries for the index to be loaded in a background
        // thread
        public void run() {
            if (fIndexData == null) {
                fIndexData = new IndexData(); // Empty to start with...
                if (fLinkButtonPanel == null) {
                    createLinkButtonPanel();
                }

                // Create the tree table
                createTreeTable();
            }

            // Loads the first letter, then gives focus to the search field through
            // requestFocusInWindow on the Swing thread.
            loadNewLetter('a');
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    requestFocusInWindow();
                }
            });
        }
    }

    /**
     * Called on the setup thread, after createLinkButtonPanel has made fNorthPanel. The components
     * are configured here but added to the panel by AddToUIThread on the Swing thread. Row
     * selection is off, so highlighting and the entry that gets opened both follow the tree's own
     * selection.
     */
    private void createTreeTable() {
        // Create the tree table part
        fTreeTable = new IndexTable(fIndexData.getTreeModel());
        fTreeTable.setName("Help Index Tree");
        fTreeTable.getAccessibleContext().setAccessibleName("Help Index");

        // Gives the first column, which holds the entry tree, a preferred width of 200 pixels.
        fTreeTable.getColumn(fTreeTable.getColumnName(0)).setPreferredWidth(200);
        fTreeTable.getTree().setShowsRootHandles(false);
        // The listener vetoes every collapse, so the fully expanded tree stays expanded.
        fTreeTable.getTree().addTreeWillExpandListener(new IndexTreeWillExpandListener());

        fTreeTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);

        fTreeTable.addMouseListener(new IndexMouseAdapter());
        fTreeTable.addMouseMotionListener(new IndexMouseMotionAdapter());

        // Set the cell renderer on the tree
        fNodeRenderer = new IndexRenderer();

        fTreeTable.getTree().setCellRenderer(fNodeRenderer);
        fTreeTable.setRowSelectionAllowed(false);
        fTreeTable.setCellViewerEnabled(false);
        fTreeTable.setAntialiased(HelpNavigator.isFontAntialiased());

        fScrolledTree = new MJScrollPane(fTreeTable);

        // Put the GUI creation back into the UI thread
        SwingUtilities.invokeLater(new AddToUIThread());
    }

    /**
     * Passes the font on to the tree table, if it has been built, so the index rows follow the
     * panel font.
     */
    public void setFont(Font font) {
        super.setFont(font);
        if (fTreeTable != null) {
            fTreeTable.setFont(font);
        }
    }

    public void setFontAntialiased(boolean antiAliased) {
        if (fTreeTable != null) {
            fTreeTable.setAntialiased(antiAliased);
        }
    }

    /**
     * The viewport is coloured too, so the area below the last row matches the rows.
     */
    public void setBackground(Color color) {
        super.setBackground(color);
        // Some things may not yet have been allocated
        if (fTreeTable != null) {
            fScrolledTree.getViewport().setBackground(color);
            fTreeTable.setBackground(color);
            fTreeTable.repaint();
        }
    }

    public void setForeground(Color color) {
        super.setForeground(color);
        if (fTreeTable != null) {
            fTreeTable.setForeground(color);
            fTreeTable.repaint();
        }
    }

    /**
     * Tree UI whose leg painting does nothing, so no connecting lines are drawn between parent and
     * child rows.
     */
    private class MyTreeUI extends MetalTreeUI {
        protected void paintVerticalPartOfLeg() {
        }


        protected void paintHorizontalPartOfLeg() {
        }

    }


    /**
     * Applies the navigator font and colours and adds both halves of the panel; it must run after
     * createLinkButtonPanel and createTreeTable have set fNorthPanel and fScrolledTree.
     */
    private class AddToUIThread implements Runnable {
        public void run() {
            setFont(HelpNavigator.getNavigatorFont());
            setBackground(HelpNavigator.getBackgroundColor());
            setForeground(HelpNavigator.getTextColor());
            add(fScrolledTree, BorderLayout.CENTER);
            add(fNorthPanel, BorderLayout.NORTH);
            validate();
        }
    }

    /**
     * Lays out the letter links A to M and N to Z as two grid rows, and below them the search
     * label and field. It also creates fTextField, which the busy, search and focus code all use.
     */
    private void createLinkButtonPanel() {
        // Build up the link label
        HyperlinkLabel aToM = buildLinkLabel('A', 13);
        HyperlinkLabel nToZ = buildLinkLabel('N', 13);

        Font font = new Font("Sans Serif", Font.PLAIN, 10);
        aToM.setFont(font);
        nToZ.setFont(font);

        // Add to the GUI panel
        fLinkButtonPanel = new MJPanel(new GridLayout(2, 1));
        fLinkButtonPanel.setBorder(new EtchedBorder());

        fLinkButtonPanel.add(aToM);
        fLinkButtonPanel.add(nToZ);


        fTextField = new IndexTextField();
        fTextField.setName("IndextTextField");
        fTextField.getAccessibleContext().setAccessibleName(HelpUtils.getLocalizedString("index.searchfor"));

        // Put the two pieces northward together
        fNorthPanel = new MJPanel(new BorderLayout());
        fNorthPanel.add(fLinkButtonPanel, BorderLayout.CENTER);
        MJPanel insetsPanel = new MJPanel(new BorderLayout(2, 2));
        insetsPanel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        MJLabel searchFor = new MJLabel(HelpUtils.getLocalizedString("index.searchfor"));

        insetsPanel.add(searchFor, BorderLayout.WEST);
        insetsPanel.add(fTextField, BorderLayout.CENTER);
        fNorthPanel.add(insetsPanel, BorderLayout.SOUTH);
    }

    /**
     * Makes one link per letter and a pattern with one numbered placeholder per link, separated by
     * single spaces. For example, 3 cells give "{0} {1} {2}", with no space after the last.
     */
    private HyperlinkLabel buildLinkLabel(char startChar, int numCharCell) {
        HyperlinkLabel.HyperlinkItem[] links = new HyperlinkLabel.HyperlinkItem[numCharCell];
        StringBuffer labelPattern = new StringBuffer();
        for (int i = 0; i < numCharCell; i++) {
            // Builds consecutive letters, for example 'A' with 13 cells gives A to M. Each link
            // passes its character lowercased to loadNewLetter, as typed text is.
            char linkChar = (char) (startChar + i);
            Object userdata = String.valueOf(linkChar);
            LinkButtonActionListener listener = new LinkButtonActionListener(linkChar);
            links[i] = new HyperlinkLabel.HyperlinkItem(userdata.toString(), listener, userdata + " Link Button", userdata.toString());
            labelPattern.append("{").append(i).append("}");
            if (i < numCharCell - 1) {
                labelPattern.append(" ");
            }
        }

        return new HyperlinkLabel(labelPattern.toString(), links, 1);
    }

    /**
     * The document listener is kept in the shared field fDocumentListener so SetTextField can
     * detach it while the field's text is set by code.
     */
    private class IndexTextField extends MJTextField {
        public IndexTextField() {
            fDocumentListener = new IndexDocumentListener();
            getDocument().addDocumentListener(fDocumentListener);

            addActionListener(new MyActionListener());
        }

        /**
         * Enter in the search field opens the selected entry, or, during a load, marks it to be
         * opened when the load ends.
         */
        class MyActionListener implements ActionListener {
            public void actionPerformed(ActionEvent e) {
                if (fBusy) {
                    fPendingEnterKey = true;
                } else {
                    showSelectedEntryInBrowser();
                }
            }
        }
    }

    /**
     * Insert, remove and attribute changes all go through the same check of the field's current
     * text.
     */
    private class IndexDocumentListener implements DocumentListener {
        public void changedUpdate(DocumentEvent de) {
            handleTextChange();
        }

        public void insertUpdate(DocumentEvent de) {
            handleTextChange();
        }

        public void removeUpdate(DocumentEvent de) {
            handleTextChange();
        }

        /**
         * Only the lowercased first character picks the letter. If the current letter is 'p',
         * typing "plot" searches the loaded entries, while changing the text to "x" loads x. Empty
         * text changes nothing.
         */
        private void handleTextChange() {
            String text = fTextField.getText();
            if (text.length() > 0) {
                char newChar = text.toLowerCase().charAt(0);
                if (newChar != fCurrentIndexLetter) {
                    loadNewLetter(newChar);
                } else {
                    if (fBusy) {
                        fPendingSearch = true;
                    } else {
                        selectNextMatch();
                    }
                }
            }
        }
    }

    /**
     * Runs the search at once on the Swing thread and queues it there from any other thread.
     */
    private void selectNextMatch() {
        if (SwingUtilities.isEventDispatchThread()) {
            selectNextMatchMethod();
        } else {
            SwingUtilities.invokeLater(new SelectNextMatchMethodThread());
        }
    }

    /**
     * Finds the first tree row whose text starts with the lowercased search text and accepts only
     * level 1 nodes, the top-level entries. A deeper match moves the start past itself. For
     * example, a level 2 match at row 5 sets startingRow to 6, and a level 1 match found next at
     * row 8 is scrolled to and selected. The loop ends once a level 1 row is handled or
     * nextEntryLevel is set to -1.
     */
    private void selectNextMatchMethod() {
        if (fTreeTable.getRowCount() > 0) {
            MJTree tree = fTreeTable.getTree();
            int nextEntryLevel = 2;
            int startingRow = 0;
            while (nextEntryLevel > 1) {
                TreePath selectionPath = tree.getNextMatch(fTextField.getText().toLowerCase(), startingRow, Position.Bias.Forward);
                if (selectionPath != null) {
                    // Get the level
                    nextEntryLevel = ((DefaultMutableTreeNode) selectionPath.getLastPathComponent()).getLevel();
                    if (nextEntryLevel == 1) {
                        // Select the first level, scroll to visible
                        int newSelectionRow = tree.getRowForPath(selectionPath);
                        if (newSelectionRow != -1) {
                            // Scroll to the selection (right around the top)
                            Rectangle boundsToShow = fTreeTable.getCellRect(newSelectionRow, 0, true);
                            Rectangle visibleRect = fTreeTable.getVisibleRect();
                            // For a row at or below the top of the view, the rectangle is moved
                            // down by the view height minus one row. For example, with a view 300
                            // high, rows 20 high and the row at y 600, the rectangle spans 880 to
                            // 900, and scrolling its bottom into view puts the view top at 600, on
                            // the matched row.
                            if (boundsToShow.getY() >= visibleRect.getY()) {
                                // Extend the rectangle downward so the row ends up near the top
                                int windowSize = new Double(visibleRect.getHeight()).intValue();
                                int rowHeight = fTreeTable.getRowHeight();
                                boundsToShow = new Rectangle(boundsToShow.x,
                                        boundsToShow.y + windowSize - rowHeight,
                                        boundsToShow.width,
                                        boundsToShow.height);
                            }

                            fTreeTable.scrollRectToVisible(boundsToShow);

                            // Now, select the row -- this will cause it to be highlighted
                            tree.setSelectionRow(newSelectionRow);
                        } else {
                            // probably a filtered entry -- stop searching
                            nextEntryLevel = -1;
                        }
                    } else {
                        // Start search again at next row
                        int nextNodeRow = tree.getRowForPath(selectionPath);
                        // A match row before startingRow means the search wrapped back to the
                        // start, and a match on the last row leaves nothing below it; either case
                        // ends the loop without changing the selection.
                        if (nextNodeRow >= startingRow &&
                                nextNodeRow != fTreeTable.getRowCount() - 1) {
                            startingRow = nextNodeRow + 1;
                        } else {
                            // probably a filtered node -- stop searching
                            nextEntryLevel = -1;
                        }
                    }
                } else {
                    // No matches at all. Clear the selection and stop.
                    nextEntryLevel = -1;
                    // The selection is cleared here only when nothing matches at all.
                    tree.clearSelection();
                }
            }
        }
    }

    private class SelectNextMatchMethodThread implements Runnable {
        public void run() {
            selectNextMatchMethod();
        }
    }

    /**
     * Loads the letter of one link; the letter is lowercased so it compares equal to
     * fCurrentIndexLetter, which typed text sets from a lowercased character.
     */
    private class LinkButtonActionListener implements ActionListener {
        private char fLinkChar;

        public LinkButtonActionListener(char linkChar) {
            fLinkChar = linkChar;
        }

        public void actionPerformed(ActionEvent event) {
            loadNewLetter(Character.toLowerCase(fLinkChar));
        }
    }

    /**
     * Setting busy shows the wait cursor on the panel and the search field. Clearing it replays a
     * held-back search before a held-back Enter, so the Enter opens the entry that the search has
     * just selected.
     */
    private void setBusyState(boolean isBusy) {
        fBusy = isBusy;
        if (fBusy) {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            fTextField.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        } else {
            setCursor(Cursor.getDefaultCursor());
            fTextField.setCursor(Cursor.getDefaultCursor());
            if (fPendingSearch) {
                selectNextMatch();
                fPendingSearch = false;
            }
            if (fPendingEnterKey) {
                showSelectedEntryInBrowser();
                fPendingEnterKey = false;
            }
        }
    }

    /**
     * Loads the entries for one letter into fIndexData, expands the tree, then selects the match
     * and ends the busy state on the Swing thread.
     */
    private class PopulateThread extends Thread {
        private char fLetter;
        private boolean fStopRequested = false;

        public PopulateThread(char letter) {
            fLetter = letter;
        }

        public void run() {
            fStopRequested = false;
            // Set when the thread starts, so typing the same letter during the load counts as a
            // search and is held back until the load ends.
            fCurrentIndexLetter = fLetter;
            HelpInfoItem[] infoItemList = HelpInfo.getInstalledProductHelpInfo();
            // With no product help installed, nothing is loaded and only the busy state is
            // cleared.
            if (infoItemList != null && infoItemList.length > 0) {
                fIndexData.populate(infoItemList, fLetter);
                // A stopped load skips expansion and, in the queued task below, also skips
                // selection and leaves the busy state on for the thread that replaces it.
                if (!fStopRequested) {
                    expandAllNodes();
                }

                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        if (fStopRequested) {
                            return;
                        }
                        selectNextMatch();
                        setBusyState(false);
                    }
                });

            } else {
                setBusyState(false);
            }
        }

        /**
         * Marks this thread as stopped and asks the index data to stop its population as well.
         */
        public void requestStop() {
            fStopRequested = true;
            fIndexData.requestStop();
        }

        public char getLetter() {
            return fLetter;
        }

    }

    /**
     * Starts a load, or reuses a running load of the same letter. A running load of another letter
     * is stopped, and join blocks the caller until it has ended. The underline on the last opened
     * row is removed because row numbers change with the new entries.
     */
    private void loadNewLetter(char letter) {
        // Put up a busy cursor
        setBusyState(true);

        // Reset any highlighting that is going on
        fNodeRenderer.setDisplayedRow(-1);

        if (fPopulateThread != null) {
            if (fPopulateThread.isAlive()) {
                // Request the thread load a new letter
                if (fPopulateThread.getLetter() == letter) {
                    return; // We're already working on this letter
                }

                fPopulateThread.requestStop();
                try {
                    fPopulateThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        // After the join the old thread has ended, so a new thread for the requested letter is
        // started.
        if (fPopulateThread == null || !fPopulateThread.isAlive()) {
            fPopulateThread = new PopulateThread(letter);
            fPopulateThread.start();
        }
    }

    /**
     * Same thread rule as selectNextMatch: run now on the Swing thread, or else queue it there.
     */
    private void expandAllNodes() {
        if (SwingUtilities.isEventDispatchThread()) {
            expandAllNodesMethod();
        } else {
            SwingUtilities.invokeLater(new ExpandAllNodesThread());
        }
    }

    /**
     * Shows the root only while all nodes are expanded from the top, then hides it. The tree UI is
     * replaced on each call with MyTreeUI and its icons removed, so no lines or expand handles
     * appear. The row height comes from the renderer label, and at least 1 is passed because
     * IndexTable ignores smaller heights.
     */
    private void expandAllNodesMethod() {
        if (fTreeTable != null) {
            fTreeTable.getTree().setRootVisible(true);
            fTreeTable.getTree().scrollRowToVisible(0);
            fTreeTable.expandAllNodes();
            fTreeTable.getTree().setRootVisible(false);
            fTreeTable.getTree().putClientProperty("JTree.lineStyle", "None");
            fTreeTable.getTree().setUI(new MyTreeUI());
            BasicTreeUI ui = (BasicTreeUI) fTreeTable.getTree().getUI();
            ui.setExpandedIcon(null);
            ui.setCollapsedIcon(null);
            fTreeTable.setRowHeight(Math.max(fNodeRenderer.getPreferredSize().height, 1));
            fTreeTable.showCell(0, 0);
        }
    }

    private class ExpandAllNodesThread implements Runnable {
        public void run() {
            expandAllNodesMethod();
        }
    }

    /**
     * Draws every row with one shared SyntaxTextLabel, set up again on each call.
     */
    class IndexRenderer extends DefaultTreeCellRenderer {

        private SyntaxTextLabel fLabel;
        /**
         * Row of the entry last opened in the browser, which is drawn underlined; -1 means no row.
         */
        private int fDisplayedRow = -1;

        public IndexRenderer() {
            super();
            fLabel = new SyntaxTextLabel(-1);
        }

        /**
         * Repaints the whole table, because both the previous and the new underlined row must be
         * redrawn.
         */
        public void setDisplayedRow(int row) {
            fDisplayedRow = row;

            fTreeTable.repaint();
        }

        /**
         * The label's size sets the tree row height in expandAllNodesMethod.
         */
        public Dimension getPreferredSize() {
            return fLabel.getPreferredSize();
        }

        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
            IndexNode node = (IndexNode) value;

            // The root node has no IndexItem and gets a fixed label.
            if (!(node.getUserObject() instanceof IndexItem)) {
                fLabel.setText("MathWorks Help");  // root node
            } else {
                IndexItem item = (IndexItem) node.getUserObject();
                String text = item.toString();

                fLabel.setOpaque(true);
                fLabel.setText(text);
                fLabel.setFont(tree.getFont());
                fLabel.setBackground(HelpNavigator.getBackgroundColor());
                // Entries without a file are drawn as plain text with no underline. Entries with a
                // file use the first HTML colour preference, or red when selected while the
                // browser has focus and gray when selected otherwise.
                if (item.getFilename() == null) {
                    fLabel.setForeground(ColorPrefs.getTextColor());
                    fLabel.setUnderlined(false);
                } else {
                    if (sel) {
                        if (HelpBrowser.getInstance().isFocusInBrowser()) {
                            fLabel.setForeground(Color.red);
                        } else {
                            fLabel.setForeground(Color.gray);
                        }
                    } else {
                        fLabel.setForeground(ColorPrefs.getColorPref(ColorPrefs.HTML_CATEGORIES[0]));
                    }
                    if (fDisplayedRow == row) {
                        fLabel.setUnderlined(true);
                    } else {
                        fLabel.setUnderlined(false);
                    }
                }
            }

            return fLabel;
        }
    }

    /**
     * Keyboard path with x coordinate 0, used for Enter presses.
     */
    private void showSelectedEntryInBrowser() {
        showSelectedEntryInBrowser(0);
    }

    /**
     * Does nothing when the tree has no selection. Otherwise it underlines the row and puts the
     * entry's label in the search field, prefixed with its top-level parent for deeper entries,
     * for example "plot::axes". The help page opens only when a filename is found.
     */
    private void showSelectedEntryInBrowser(int mouseXCoord) {
        MJTree tree = fTreeTable.getTree();
        TreePath path = tree.getSelectionPath();
        if (tree.isSelectionEmpty()) {
            return;
        }

        DefaultMutableTreeNode candidateNode = (DefaultMutableTreeNode) path.getLastPathComponent();
        IndexItem item = (IndexItem) candidateNode.getUserObject();

        fNodeRenderer.setDisplayedRow(tree.getRowForPath(path));

        // Display name appears in the display line
        String label = item.getLabel();
        if (candidateNode.getLevel() > 1) {
            DefaultMutableTreeNode firstLevelParent = (DefaultMutableTreeNode) path.getPathComponent(1);
            IndexItem parentItem = (IndexItem) firstLevelParent.getUserObject();
            label = parentItem.getLabel() + "::" + label;
        }
        // Queued on the Swing thread; SetTextField detaches the document listener, so this text
        // starts no load or search.
        SwingUtilities.invokeLater(new SetTextField(label));

        // Now, view the help filename
        String filename = getFilenameForLocation(candidateNode, item, tree.getRowForPath(path), mouseXCoord);
        if (filename != null) {
            HelpBrowser.showHelpPage(HelpInfo.getProductShortName(item.getProductName()), filename, false);
        }
    }

    /**
     * Get the indexed item
     *
     * @param indexedEntry being displayed (this is needed for the entry number)
     * @param indexItem    that the node is trying to display
     * @param row          in the tree
     * @param xCoordinate  of the mouseclick
     * @return the help filename for the entry at that location, or null
     */
    private String getFilenameForLocation(DefaultMutableTreeNode indexedEntry, IndexItem indexItem, int row, int xCoordinate) {
        // For an item with more than one entry, the row is rendered as selected and the label is
        // asked for the text at the click's x offset from the row start. Text that parses as an
        // integer is read as a 1-based entry number, so "2" gives getFilename(1). Any other text,
        // or a row with no bounds, falls back to the item's default filename.
        String filename = null;
        if (indexItem.getNumEntries() > 1) {
            // We're going to figure out the char position -- this is quite a hack but if I could just
            // get the size of the elements then this would be far simpler
            MJTree tree = fTreeTable.getTree(); // Get the filename
            SyntaxTextLabel rendererComponent = (SyntaxTextLabel) fNodeRenderer.getTreeCellRendererComponent(tree, indexedEntry, true, true, indexedEntry.isLeaf(), row, false);
            Rectangle rowBounds = tree.getRowBounds(row);
            if (rowBounds != null) {
                String charLabelPos = rendererComponent.getCharAtPosition(xCoordinate - rowBounds.x, 0);
                // Get the integer at this point -- if it is a valid number
                try {
                    int index = new Integer(charLabelPos).intValue() - 1;
                    filename = indexItem.getFilename(index);
                } catch (NumberFormatException e) {
                    // Could be because the number wasn't clicked on, be it could
                    // be for some other reason. If we fail, use the standard filename
                    filename = indexItem.getFilename();
                }
            } else {
                filename = indexItem.getFilename();
            }
        } else {
            filename = indexItem.getFilename();
        }

        return filename;
    }

    /**
     * Sets the search field text without the document listener, so the shown label is not handled
     * as typed input; the listener is added back right after.
     */
    private class SetTextField implements Runnable {
        private String fText;

        public SetTextField(String text) {
            fText = text;
        }

        public void run() {
            fTextField.getDocument().removeDocumentListener(fDocumentListener);
            fTextField.setText(fText);
            fTextField.getDocument().addDocumentListener(fDocumentListener);
        }
    }


    /**
     * A press that is not a popup trigger opens the selected entry, and the press x coordinate
     * picks among several entries of one item.
     */
    private class IndexMouseAdapter extends MouseAdapter {
        public void mousePressed(MouseEvent me) {
            if (!me.isPopupTrigger()) {
                showSelectedEntryInBrowser(me.getX());
            }
        }
    }

    /**
     * Over a row whose item has a file, this shows the hand cursor and puts the filename for that
     * x position in the browser status bar. Anywhere else it restores the default cursor and
     * empties the status bar.
     */
    private class IndexMouseMotionAdapter extends MouseMotionAdapter {
        public void mouseMoved(MouseEvent e) {
            // If it is over a entry that has a clickable link then change the cursor here
            Point p = e.getPoint();
            int row = fTreeTable.getTree().getRowForLocation(p.x, p.y);
            if (row >= 0) {
                // If this is a location, then set the mouse to a hyperlink-style cursor
                Object objectAtRow = fTreeTable.getValueAt(row, 0);
                if (objectAtRow instanceof IndexNode) {
                    IndexNode indexNode = (IndexNode) objectAtRow;
                    IndexItem item = (IndexItem) indexNode.getUserObject();
                    String filename = item.getFilename();
                    if (filename != null) {
                        // Mouse over a location
                        setCursor(fHoverCursor);
                        // Get the filename for this location and place it in the status bar
                        filename = getFilenameForLocation(indexNode, item, row, p.x);
                        if (filename != null) {
                            HelpBrowser.getInstance().setStatusBar(filename);
                        }
                        // All done -- so don't use default cursor...
                        return;
                    }
                }
            }

            // If we made it here, use the default cursor
            setCursor(fDefaultCursor);
            HelpBrowser.getInstance().setStatusBar("");
        }

    }

    /**
     * Allows expansion and vetoes every collapse by throwing, so the tree cannot be folded.
     */
    private class IndexTreeWillExpandListener implements TreeWillExpandListener {
        public void treeWillExpand(TreeExpansionEvent event) {
            // OK
        }

        public void treeWillCollapse(TreeExpansionEvent event) throws ExpandVetoException {
            // Stop this
            throw new ExpandVetoException(event);
        }
    }

    /**
     * Tree table that opens the selected entry on Enter and keeps the
     * tree selection in sync with keyboard navigation
     */
    private class IndexTable extends MJTreeTable {
        /**
         * Tree table that opens the selected entry on Enter and copies the table row reached by
         * navigation keys into the tree selection.
         */
        public IndexTable(TreeTableModel treeTableModel) {
            super(treeTableModel);
        }

        /**
         * Heights below 1 are ignored. Valid heights are also set on the tree, so tree rows line
         * up with table rows.
         */
        public void setRowHeight(int rowHeight) {
            if (rowHeight >= 1) {
                super.setRowHeight(rowHeight);
                if (getTree() != null) {
                    getTree().setRowHeight(rowHeight);
                }
            }
        }

        /**
         * Enter is consumed here, so the table's own Enter handling does not run after the entry
         * is opened.
         */
        public void processKeyEvent(KeyEvent k) {
            // Step one:
            // If this is an enter key, view the current selection in the
            // target page.
            int code = k.getKeyCode();
            if (code == KeyEvent.VK_ENTER) {
                showSelectedEntryInBrowser();
                k.consume();
            } else {
                // Default processing
                super.processKeyEvent(k);

                // Now, see if the key change caused us to scroll
                if (code == KeyEvent.VK_UP ||
                        code == KeyEvent.VK_DOWN ||
                        code == KeyEvent.VK_LEFT ||
                        code == KeyEvent.VK_RIGHT ||
                        code == KeyEvent.VK_PAGE_DOWN ||
                        code == KeyEvent.VK_PAGE_UP) {
                    // The tree selection drives highlighting and is what
                    // showSelectedEntryInBrowser reads, so it is kept equal to the table row
                    // reached by the key.
                    MJTree tree = getTree();
                    tree.setSelectionRow(getSelectedRow());
                }
            }
        }
    }

    /**
     * Sends focus to the search field once it has been built, and to the panel before that.
     */
    public boolean requestFocusInWindow() {
        if (fTextField != null) {
            return fTextField.requestFocusInWindow();
        } else {
            return super.requestFocusInWindow();
        }
    }
}
