package com.mathworks.mde.help;

import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.help.HelpInfo;
import com.mathworks.mlwidgets.help.HelpInfoItem;
import com.mathworks.mlwidgets.html.HTMLUtils;
import com.mathworks.mlwidgets.html.PageChangedListener;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTree;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Contents panel that lets user browse through Help contents, a hierarchical
 * list of entries showing the organization of products, chapters and pages in
 * the Help documentation.
 * <p>
 * Note that the order in which methods are called is very important in this
 * class.
 */
class Contents extends MJPanel {
    private MJTree fTree;
    private ContentsData fContentsData;
    private MJScrollPane fScrolledTree;
    /**
     * Cleared just before the browser is told to show a page chosen in the TOC, so the resulting
     * page change does not re-sync the tree. The listener sets it back after one event.
     */
    private boolean fSyncTOC = true;
    private boolean fIsShowing = false;
    /**
     * Last page name reported by the browser; a sync runs only when a new name differs from it.
     */
    private String fCurrentPage = "";

    /**
     * Shows the panel in a frame of its own and selects the first entry.
     */
    public static void main(String[] args) {
        Contents c = new Contents();
        HelpUtils.placeComponentInFrame(c);
        c.populate(true);
    }

    /**
     * Create Contents panel.
     */
    Contents() {
        super();
        setLayout(new BorderLayout());
        setName("Help Contents");
    }

    /*
     * Clear contents data.
     */
    void clear() {
        if (fContentsData != null) {
            fContentsData.clear();
        }
    }

    /**
     * Add contents data for all available product documentation. If parameter
     * selectFirstPage is true, the first entry is selected (details are shown
     * in the browser).
     * 
     * @param selectFirstPage
     */
    void populate(boolean selectFirstPage) {
        // fTree doubles as the "built" flag. The first call creates the model, tree, listeners and
        // scroll pane; later calls only reload data.
        if (fTree == null) {
            // create the data model
            fContentsData = new ContentsData();

            // Create the tree
            fTree = new MJTree();
            // fTree is already assigned, so the overridden setters below also pass these values to
            // the tree.
            setFont(HelpNavigator.getNavigatorFont());
            setBackground(HelpNavigator.getBackgroundColor());
            setForeground(HelpNavigator.getTextColor());
            fTree.setName("Help Contents Tree");
            fTree.getAccessibleContext().setAccessibleName("Help table of contents");

            // set the data model for the tree
            fTree.setModel(fContentsData.getTreeModel());
            fTree.setRootVisible(false);
            fTree.setShowsRootHandles(true);
            fTree.setCellViewerEnabled(true);

            // allow only one entry to be selected at a time
            fTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

            ContentsRenderer cr = new ContentsRenderer();
            // Row height comes from the renderer's preferred size, so all rows share one fixed
            // height.
            fTree.setRowHeight(cr.getPreferredSize().height);
            fTree.setCellRenderer(cr);
            fTree.setAntialiased(HelpNavigator.isFontAntialiased());
        
            fTree.addKeyListener(new ContentsKeyListener());
            fTree.addMouseListener(new ContentsMouseAdapter());
            fTree.addTreeExpansionListener(new ContentsTreeExpansionListener());

            // wrap the tree in a scroll pane
            fScrolledTree = new MJScrollPane(fTree);

            // add the listener that synchronizes the TOC with the page
            // displayed in the browser
            fPageChangedListener = new MyPageChangedListener();
            // Registered once, on the shared HelpBrowser's renderer, because this block runs only
            // on the first call.
            HelpBrowser.getInstance().getHelpPanel().getHtmlBrowserPanel().getHTMLRenderer().addPageChangedListener(
                    fPageChangedListener);

            // show the scrolled list
            SwingUtilities.invokeLater(new AddTreeToPanelThread());
        }
        // Runs on every call: data is loaded into the existing model, then the model is reloaded
        // so the tree shows it.
        fContentsData.populate();
        fContentsData.reloadModel();
        if (selectFirstPage) {
            SwingUtilities.invokeLater(new SelectFirstEntryThread());
        }
    }

    public void setFont(Font font) {
        super.setFont(font);
        if (fTree != null) {
            fTree.setFont(font);
        }
    }

    public void setFontAntialiased(boolean aa) {
        if (fTree != null) {
            fTree.setAntialiased(aa);
        }
    }

    public void setBackground(Color color) {
        super.setBackground(color);
        if (fTree != null) {
            fTree.setBackground(color);
            fTree.repaint();
        }
    }

    public void setForeground(Color color) {
        super.setForeground(color);
        if (fTree != null) {
            fTree.setForeground(color);
            fTree.repaint();
        }
    }

    /**
     * Need to know when contents are showing so we don't bother synchronizing
     * when not necessary.
     * 
     * @param shown
     */
    void setIsShowing(boolean shown) {
        fIsShowing = shown;
    }

    private class SelectFirstEntryThread implements Runnable {
        public void run() {
            selectFirstEntryMethod();
        }
    }

    private void selectFirstEntryMethod() {
        // Row 0 is the first visible entry because the root is hidden.
        fTree.setSelectionRow(0);

        // show corresponding help page
        showSelectedEntryInBrowser();
    }


    private class AddTreeToPanelThread implements Runnable {
        public void run() {
            add(fScrolledTree, BorderLayout.CENTER);
            validate();
        }
    }

    private class ContentsTreeExpansionListener implements TreeExpansionListener {
        public void treeCollapsed(TreeExpansionEvent treeExpansionEvent) {
            //NOOP
        }

        public void treeExpanded(TreeExpansionEvent event) {
            TreePath path = event.getPath();
            // select node (it's not selected automatically)
            fTree.setSelectionPath(path);
            DefaultMutableTreeNode expandedNode = (DefaultMutableTreeNode)path.getLastPathComponent();

            // expand node and add children if not already done
            if (expandedNode.getLevel() == 1 || expandedNode.getLevel() == 2) {
                // if these child nodes are still place holders, load them
                DefaultMutableTreeNode child = (DefaultMutableTreeNode)expandedNode.getChildAt(0);
                // Nodes at levels 1 and 2 load their children lazily; a first child labelled
                // "placeholder" marks them as not yet loaded.
                String label = fContentsData.getNodeLabel(child);
                if (label.equals("placeholder")) {
                    // load Chapters info
                    ContentsItem info = (ContentsItem)expandedNode.getUserObject();
    
                    // Loading is skipped for a product already loaded. Otherwise the path is
                    // expanded again after loading so the real children show.
                    if (!fContentsData.isProductLoaded(info.getProductName())) {
                        fContentsData.loadProductNodeInfo(expandedNode, true);
                        fTree.expandPath(path);
                    }
                }
            }
        }
    }

    //
    // ---------------------------- TREE RENDERER ---------------------
    //
    //Implement tree cell renderer
    private class ContentsRenderer extends DefaultTreeCellRenderer {

        ImageIcon myIcon = null;

        public Component getTreeCellRendererComponent(JTree myTree, Object value, boolean selected, boolean expanded,
                boolean leaf, int row, boolean hasFocus) {

            // The default renderer sets text, icon and selection colours first; this method then
            // overrides text, icon and the unselected colours.
            super.getTreeCellRendererComponent(myTree, value, selected, expanded, leaf, row, hasFocus);

            DefaultMutableTreeNode theNode = (DefaultMutableTreeNode)value;
            if (theNode.getUserObject() instanceof ContentsItem) {
                ContentsItem rootInfo = (ContentsItem)theNode.getUserObject();
                String label = rootInfo.getLabel();

                myIcon = rootInfo.getIcon();

                setText(label);
                setIcon(myIcon);

            } else {
                // Nodes without a ContentsItem, such as the hidden root, get a fixed label.
                setText("MathWorks Help");
            }
            setToolTipText(null); // No tool tips for now

            // Keep the selected code with foreground/background. Force
            // transparency when not selected so we don't see blue background
            // around entry.
            setOpaque(!selected);
            if (!selected) {
                setForeground(HelpNavigator.getTextColor());
                setBackground(HelpNavigator.getBackgroundColor());
            }
            return this;
        }
    }

    /**
     * Display help page for the selected table of contents item.
     */
    private void showSelectedEntryInBrowser() {

        // The path is read before the empty check but is only used after that check passes.
        TreePath selPath = fTree.getSelectionPath();
        if (fTree.isSelectionEmpty()) {
            return;
        }

        DefaultMutableTreeNode theNode = (DefaultMutableTreeNode)selPath.getLastPathComponent();

        // do not expand if clicked on doc node (leaf node)
        if ((theNode.getLevel() == 1 || theNode.getLevel() == 2) && !theNode.isLeaf()) {
            // expand node and add children if not already done
            DefaultMutableTreeNode child = (DefaultMutableTreeNode)theNode.getChildAt(0);
            // Same placeholder check as in treeExpanded, so selecting a product or chapter loads
            // its children even without expanding it.
            String label = fContentsData.getNodeLabel(child);
            if (label.equals("placeholder")) {
                // load Chapters info
                fContentsData.loadProductNodeInfo(theNode, true);
            }

        }
        String productName = null;
        // Path component 0 is the hidden root, 1 the level-1 node and 2 the level-2 node. Deeper
        // selections take the product name from the level-2 ancestor first. They fall back to the
        // level-1 ancestor when that name is null or empty.
        if (theNode.getLevel() > 1) {
            theNode = (DefaultMutableTreeNode)selPath.getPathComponent(2);
            ContentsItem info = (ContentsItem)theNode.getUserObject();
            productName = info.getProductName();
        }
        if (productName == null || productName.equals("")) {
            theNode = (DefaultMutableTreeNode)selPath.getPathComponent(1);
            ContentsItem info = (ContentsItem)theNode.getUserObject();
            productName = info.getProductName();
        }
        theNode = (DefaultMutableTreeNode)selPath.getLastPathComponent();
        ContentsItem info = (ContentsItem)theNode.getUserObject();
        String filename = info.getFilename();

        // If there is productname and not a full url, the synchronization
        // algorithm needs to be used, so temporarily disabled it.
        if (productName != null && !productName.equals("") && !(filename.startsWith("http:"))) {
            if (filename.startsWith("file:")) {
                /* Some chapter filenames may start in the wrong directory.
                 * Work around this by trying to match each directory of the
                 * filename with the short name of an installed product; on a
                 * match, use that product and the rest of the path.
                 */
                // Assume here that filename starts with "file:"
                int start = 5;
                // Scanning starts after "file:" (5 characters), and each directory name is
                // compared with installed short names. Example: "file:/x/y/p.html" with a product
                // short-named "y" checks "", "x", then "y". It then sends product "y" with
                // filename "p.html".
                boolean foundFilename = false;
                // Get Array of installed product help info
                HelpInfoItem [] itemArray = HelpInfo.getInstalledProductHelpInfo();
                // Start productnameToUse assuming would be in fullProductName
                String productnameToUse = HelpInfo.getProductShortName(productName);
                // compare each installed product name with every directory
                // name in the filename until a match is found.
                while (foundFilename == false && start < filename.length()) {
                    int index = filename.indexOf('/', start);
                    // The segment after the last '/' is never compared, so a bare file name cannot
                    // match a product.
                    if (index < 0) break;  // leaves loop if can't find '/' in filename
                        
                    if (index > 0) {
                        // remove the end of the filename.
                        String pathnameToCheck = filename.substring(start, index);
                        // skip '..' in the pathname
                        if (!pathnameToCheck.equals("..")) {
                            // loop through and try to find product with same shortName
                            for (int i = 0; i < itemArray.length; i++) {
                                String shortProductName = itemArray[i].getShortName();
                                if (shortProductName.equals(pathnameToCheck)) {
                                    productnameToUse = pathnameToCheck;
                                    // cut off the start of the filename up to
                                    // the matched directory
                                    filename = filename.substring(index+1);
                                    foundFilename = true;
                                    break;
                                }  //end if
                            } // end for
                        }
                    } // end if
                    // increment what we start from so next time use the next level
                    start = index+1;
                } //end while 
                // Without a match, the product's own short name and the full file: URL are used.
                fSyncTOC = false;   // already doing a sync, so don't do it!
                HelpBrowser.showHelpPage(productnameToUse, filename);
                if (!foundFilename) {
                    System.out.println("file not found.");
                }
            } else {
                fSyncTOC = false;
                HelpBrowser.showHelpPageForFullProductName(productName, filename);
            }
        } else {
            fSyncTOC = false;
            HelpBrowser.setCurrentLocation(filename);
        }
    }

    /**
     * Track page changes in the browser to synchronize TOC if necessary.
     */
    private class MyPageChangedListener implements PageChangedListener {
        public void pageChanged(String title, String pageName) {
            // A false flag means this change came from a TOC selection; it is consumed and
            // re-armed instead of syncing. Syncing also needs the panel to be showing and a page
            // name different from the last one.
            if (fSyncTOC) {
                if (fIsShowing && (fCurrentPage == null || !fCurrentPage.equals(pageName))) {
                    syncTOC(pageName);
                }
            } else {
                fSyncTOC = true;
            }
            // Updated on every event, including skipped ones, so staying on the same page never
            // triggers a sync.
            fCurrentPage = pageName;
        }
    }

    private MyPageChangedListener fPageChangedListener = null;

    /**
     * Synchronizes the TOC with the current location of the browser.
     */
    void syncTOC() {
        syncTOC(MLHelpServices.getCurrentLocation());
    }

    /**
     * Synchronizes the TOC with the file specified in the current location in
     * the browser. Called by MyPageChangedListener to sync the TOC.
     * <p>
     * The TOC is synchronized by searching for the node that corresponds to
     * the file containing the content. The algorithm is:
     * <p>
     * <ul>
     * <li> Synchronize to the file that is displayed in the browser. </li>
     * <li> If fails, extract any syncToFilePostFix from the page text. </li>
     * <li> If fails, done. </li>
     * </ul>
     * 
     * <p>
     * syncToFilePostFix comments start with <!-- SYNCHTO
     * 
     * @param fileName -
     *            file name with location name.
     */
    void syncTOC(String fileName) {
        if (HelpBrowserPrefs.getSyncTocEnabled() && fileName != null && 
                !(fileName.startsWith("text://"))) {
            SwingUtilities.invokeLater(new SyncTocThread(fileName));
        }
    }

    /**
     * Private class to perform actual synchronizing logic.
     */
    private class SyncTocThread implements Runnable {
        private String fFileName;

        /**
         * Create runnable to synch TOC. Note that all work is done in the
         * run() method.
         * 
         * @param fileName
         *            - with full path.
         */
        public SyncTocThread(String fileName) {
            fFileName = fileName;
        }

        /**
         * Implement Runnable interface.
         * <ul>
         * <li> Synchronize to the file that is displayed in the browser. </li>
         * <li> If fails, extract any syncToFilePostFix from the page text. </li>
         * <li> If fails, done. </li>
         * </ul>
         * 
         * <p>
         * syncToFilePostFix comments start with <!-- SYNCHTO
         */
        public void run() {
            
            // Load the product for that page if not already loaded
            String productName = HelpInfo.getProductNameForFilename(fFileName);           
            // The product's nodes must be in the tree before getNodeForFilename can find the page.
            if (productName != null && !fContentsData.isProductLoaded(productName)) {
                fContentsData.loadProductNodeInfo(productName);
            }
            
            String loc;
            // For pages with a relative path in a product, build the file
            // name from the product's help location.
            if (productName != null) {
                // A relative path is rebuilt on the product's help location, adding a '/'
                // separator when the location lacks one.
                loc = HelpInfo.getRelativePath(fFileName);
                if (loc != null) {
                    fFileName = HelpInfo.getHelpLocation(productName);
                    if (fFileName != null) {
                        if (!fFileName.endsWith("/")) {
                            fFileName += "/";
                        }
                        fFileName += HTMLUtils.getFilenameFromURL(loc);
                    }
                }
            }
            
            // if cannot sync, get the HTML text for the current page
            if (!syncToFile(fFileName)) {
                // get the syncToFilePostFix from the page text.
                String htmlText = HelpBrowser.getHtmlText();
                if (htmlText != null) {
                    // "<!-- SYNCHTO" is 12 characters; adding 13 also skips the character after
                    // it. Example: "<!-- SYNCHTO ch2.html -->" gives "ch2.html". That name is then
                    // resolved against the current file's directory.
                    int startingIndex = htmlText.indexOf("<!-- SYNCHTO");
                    if (startingIndex != -1) {
                        int endingIndex = htmlText.indexOf("-->", startingIndex - 1);
                        String posfix = htmlText.substring(startingIndex + 13, endingIndex).trim();
                        File f = new File(fFileName);
                        fFileName = f.getParent() + "/" + posfix;
                        fFileName = HTMLUtils.getFilenameFromURL(fFileName);
        
                        // if cannot sync, done
                        syncToFile(fFileName);
                    }
                }
            }
        }

        /**
         * Private method that walks the node tree looking for the specified
         * file, expanding the nodes as necessary, and selects the node.
         * 
         * @param fileNamePlusPath
         * @return true if a matching node was found and selected
         */
        private boolean syncToFile(String fileNamePlusPath) {
            // Returns true only when the model has a node for this exact name; that node is then
            // expanded, selected and scrolled into view.
            DefaultMutableTreeNode node = fContentsData.getNodeForFilename(fileNamePlusPath);

            // we found a tree node corresponding to the file
            if (node != null) {
                TreeNode[] treeNodes = node.getPath();
                TreePath path = new TreePath(treeNodes);

                if (path != null) {
                    fTree.expandPath(path);
                    fTree.setSelectionPath(path);
                    fTree.setSelectionRow(fTree.getRowForPath(path));

                    // Making sure the scrollbar is moved to the left if required.
                    Rectangle nodeBounds = fTree.getRowBounds(fTree.getRowForPath(path));
                    if (nodeBounds != null) {
                        // x is set to 0 so the view also scrolls fully left, not just to the row.
                        nodeBounds.x = 0;
                        fTree.scrollRectToVisible(nodeBounds);
                    }
                    return true;
                }
            }
            return false;
        }
    }

    //
    // ---------------------------- TREE LISTENERS
    // ---------------------------------------------
    //
    //Listen for ContentsItem keyboard events
    private class ContentsKeyListener extends KeyAdapter {
        /**
         * Handled on release, after the tree has moved the selection, so the browser shows the
         * newly selected entry.
         */
        public void keyReleased(KeyEvent event) {
            if (event.getKeyCode() == KeyEvent.VK_UP || event.getKeyCode() == KeyEvent.VK_DOWN
                    || event.getKeyCode() == KeyEvent.VK_LEFT || event.getKeyCode() == KeyEvent.VK_RIGHT
                    || event.getKeyCode() == KeyEvent.VK_PAGE_DOWN || event.getKeyCode() == KeyEvent.VK_PAGE_UP) {
                showSelectedEntryInBrowser();
            }
        }
    }

    // Listen for mouse events
    private class ContentsMouseAdapter extends MouseAdapter {

        private Point fLastClickPoint;

        /**
         * Shows the page for the current selection on press; popup-trigger presses are ignored.
         * The press point is kept for the release handler.
         */
        public void mousePressed(MouseEvent event) {
            if (event.isPopupTrigger() == false) {
                showSelectedEntryInBrowser();
            }
            fLastClickPoint = event.getPoint();
        }

        // Note: Do not put any expensive functionality in here, so the event
        // processing thread does not go out and tie up other code that is
        // calling MJTree methods.
        public void mouseReleased(MouseEvent event) {
            if (!event.isPopupTrigger()) {
                doStuff(event);
            }
        }

        private void doStuff(MouseEvent event) {
            if (event.getClickCount() == 2) {
                TreePath lastClickPath = fTree.getClosestPathForLocation(fLastClickPoint.x, fLastClickPoint.y);
                DefaultMutableTreeNode node = (DefaultMutableTreeNode)lastClickPath.getLastPathComponent();
                if ((node.getChildCount() > 0 && fTree.isExpanded(lastClickPath))
                        || (node.getChildCount() <= 0 && !fTree.isExpanded(lastClickPath))) {
                    //Don't need to know about this event
                }
            }
        }
    }
}
