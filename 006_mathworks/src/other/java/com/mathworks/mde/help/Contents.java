/*
 * Builds and drives a help table-of-contents tree whose rows open pages in the shared HelpBrowser,
 * and which follows pages opened elsewhere. On first use, populate creates the tree, its
 * ContentsData model and its listeners, and it reloads the data on every call. A product subtree
 * holds a placeholder child until that subtree is expanded, selected or synced to. Key releases
 * and mouse presses show the selected row's page, while the browser's page-changed events move the
 * selection to the page shown. Before navigating, the tree clears fSyncTOC so that the page change
 * it causes is not synced back, and fCollapsing stops a mouse press that follows a collapse from
 * opening a page.
 */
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
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/** shows tree of help topics */
class Contents extends MJPanel implements HelpNavigatorTabItem {
    private MJTree         fTree;
    private ContentsData   fContentsData;
    private MJScrollPane   fScrolledTree;
    /**
     * True lets the next page change resync the tree. The tree sets it to false before its own
     * navigations, and the listener then consumes that one event and sets it back to true.
     */
    private boolean        fSyncTOC = true;
    /**
     * Set by tab selection; pages are synced only while the tab is showing.
     */
    private boolean        fIsShowing = false;
    /**
     * URL of the last page-changed event, used to skip repeated events for the same page.
     */
    private String fCurrentPage = "";
    private MyPageChangedListener fPageChangedListener = null;
    /**
     * Set when a node collapses and cleared on the next key release or mouse press.
     */
    private boolean fCollapsing = false;


    /**
     * Standalone view: places the panel in a frame and fills it, selecting the first entry.
     */
    public static void main(String[] arg) {
        Contents c = new Contents();
        HelpUtils.placeComponentInFrame(c);
        c.populate(true);
    }

    //================================================================
    //===============   Contents() - constructor   ====================
    //================================================================
    Contents() {
        setLayout(new BorderLayout());

        setName("Help Contents");
    }

    //================================================================
    //========================   clear()   ===========================
    //================================================================
    void clear() {
        // Before the first populate there is nothing to clear.
        if (fContentsData != null) {
            fContentsData.clear();
        }
    }

    //================================================================
    //=======================   populate()   =========================
    //================================================================
    void populate(boolean selectFirstEntry) {
        // Only the first call builds the tree; every call refills and reloads the data.
        if (fTree == null) {
            fContentsData = new ContentsData();

            fTree = new MJTree();
            // These calls come after fTree exists, so the overrides below pass the font and colors
            // on to the tree.
            setFont(HelpNavigator.getNavigatorFont());
            setBackground(HelpNavigator.getBackgroundColor());
            setForeground(HelpNavigator.getTextColor());

            fTree.setName("Help Contents Tree");
            fTree.getAccessibleContext().setAccessibleName("Help table of contents");
            fTree.setModel(fContentsData.getTreeModel());
            // With the root hidden and root handles shown, top-level entries are level-1 nodes and
            // row 0 is the first of them.
            fTree.setRootVisible(false);
            fTree.setShowsRootHandles(true);
            fTree.setCellViewerEnabled(true);
            fTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

            ContentsRenderer cr = new ContentsRenderer();
            // The row height is fixed once, from a renderer's preferred size.
            fTree.setRowHeight(cr.getPreferredSize().height);
            fTree.setCellRenderer(cr);

            fTree.setAntialiased(HelpNavigator.isFontAntialiased());

            fTree.addKeyListener(new ContentsKeyListener());
            fTree.addMouseListener(new ContentsMouseAdapter());
            fTree.addTreeExpansionListener(new ContentsTreeExpansionListener());

            fScrolledTree = new MJScrollPane(fTree);

            fPageChangedListener = new MyPageChangedListener();
            // Listens to the shared HelpBrowser so that pages opened elsewhere can select their
            // entry.
            HelpBrowser.getInstance().getHelpPanel().getHtmlBrowserPanel().getHTMLRenderer().addPageChangedListener(fPageChangedListener);

            // add the tree to the panel later on the event dispatch thread
            SwingUtilities.invokeLater(new AddTreeToPanelThread());
        }

        // The data is refilled on every call, including after clear().
        fContentsData.populate();
        fContentsData.reloadModel();

        if (selectFirstEntry) {
            // On the first call this is queued after AddTreeToPanelThread, so the event queue adds
            // the tree before the first row is selected and shown.
            SwingUtilities.invokeLater(new SelectFirstEntryThread());
        }
    }

    /**
     * Before the tree exists, only the panel is changed; afterwards the styling is passed on to
     * the tree as well.
     */
    public void setFont(Font font) {
        super.setFont(font);
        if (fTree != null)
            fTree.setFont(font);
    }

    public void setFontAntialiased(boolean state) {
        if (fTree != null) {
            fTree.setAntialiased(state);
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
     * Once the tree is built, focus goes to it so that keyboard navigation works at once.
     */
    public boolean requestFocusInWindow() {
        if (fTree != null) {
            return fTree.requestFocusInWindow();
        }
        else {
            return super.requestFocusInWindow();
        }
    }


    void setIsShowing(boolean isShowing) {
        fIsShowing = isShowing;
    }

    /**
     * Because the root is hidden, row 0 is the first top-level entry; selecting it also opens its
     * page.
     */
    private void selectFirstEntryMethod() {
        // Selects the first row of the tree and shows it.
        fTree.setSelectionRow(0);
        showSelectedEntryInBrowser();
    }

    //================================================================
    //======================= tabSelected() - public =================
    //================================================================
    public void tabSelected() {
        // Switching to this tab brings the tree in line with the page already shown.
        setIsShowing(true);
        syncTOC();
    }
    public void tabUnselected() {
        setIsShowing(false);
    }

    //================================================================
    //================== SelectFirstEntryThread - inner class ===========
    //================================================================
    private class SelectFirstEntryThread implements Runnable {
        public void run() {
            selectFirstEntryMethod();
        }
    }

    //================================================================
    //================== AddTreeToPanelThread - inner class ===========
    //================================================================
    private class AddTreeToPanelThread implements Runnable {
        /**
         * Runs on the event thread; validate lays out the newly added scroll pane.
         */
        public void run() {
            add(fScrolledTree, BorderLayout.CENTER);
            validate();
        }
    }

    //================================================================
    //=================  ContentsTreeExpansionListener ==============
    //================================================================
    private class ContentsTreeExpansionListener implements TreeExpansionListener {
        public void treeCollapsed(TreeExpansionEvent e) {
            // Flags the collapse so the mouse press handler does not open a page for it.
            fCollapsing = true;
        }

        public void treeExpanded(TreeExpansionEvent e) {
            // Expanding a node also selects it.
            TreePath selectedEntry = e.getPath();
            fTree.setSelectionPath(selectedEntry);
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)selectedEntry.getLastPathComponent();

            // only do the following for nodes at the second and third levels
            if (node.getLevel() == 1 || node.getLevel() == 2) {

                // if it's the placeholder, call loadProductNodeInfo()
                DefaultMutableTreeNode theChild = (DefaultMutableTreeNode)node.getChildAt(0);
                // Reads the first child, which an expanded node has. Only a placeholder child
                // under a product that is not yet loaded triggers loading.
                if (fContentsData.getNodeLabel(theChild).equals("placeholder")) {
                    ContentsItem item = (ContentsItem)node.getUserObject();
                    if (!fContentsData.isProductLoaded(item)) {
                        fContentsData.loadProductNodeInfo(node, true);
                        // Expanded again so the newly loaded children show in place of the
                        // placeholder.
                        fTree.expandPath(selectedEntry);
                    }
                }
            }
        }
    }  // end of ContentsTreeExpansionListener

    //================================================================
    //=================  ContentsRenderer  ==============
    //================================================================
    private class ContentsRenderer extends DefaultTreeCellRenderer {
        /**
         * Reused across calls; holds the icon of the last item rendered.
         */
        ImageIcon myIcon = null;

        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
                                                      boolean expanded, boolean leaf, int row,
                                                      boolean hasFocus) {
            super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

            DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
            // Nodes without a ContentsItem, such as the hidden root, get a fixed label.
            if (!(node.getUserObject() instanceof ContentsItem)) {
                String msg = "MathWorks Help";
                setText(msg);            // for nodes without a ContentsItem
            }
            else {
                ContentsItem ci = (ContentsItem)node.getUserObject();

                String displayMsg = ci.getLabel();
                myIcon = ci.getIcon();

                setText(displayMsg);
                setIcon(myIcon);
            }
            setToolTipText(null); //no tool tips

            // Unselected cells are painted opaque in the navigator colors, while selected cells
            // keep the default renderer's selection look.
            setOpaque(!sel);
            if (!sel) {
                setForeground(HelpNavigator.getTextColor());
                setBackground(HelpNavigator.getBackgroundColor());
            }
            return this;
        }
    }  // end of ContentsRenderer

    //================================================================
    //============== showSelectedEntryInBrowser() ============
    //================================================================
    private void showSelectedEntryInBrowser() {
        // Does nothing when no row is selected.
        TreePath selectedEntry = fTree.getSelectionPath();
        if (fTree.isSelectionEmpty()) {
            return;
        }
        DefaultMutableTreeNode theNode = (DefaultMutableTreeNode)selectedEntry.getLastPathComponent();

        //  check for the placeholder: if we're at the second or third level, and it's open, and the first child
        //  is the placeholder, then do the real expansion
        if ((theNode.getLevel() == 1 || theNode.getLevel() == 2) && !theNode.isLeaf()) {
            // Selecting a product node that has not been loaded replaces its placeholder with the
            // real children, as expansion does.
            DefaultMutableTreeNode theChild = (DefaultMutableTreeNode)theNode.getChildAt(0);
            if (fContentsData.getNodeLabel(theChild).equals("placeholder")) {
                fContentsData.loadProductNodeInfo(theNode, true);
            }
        }
        String productName = null;
        // Path component 0 is the hidden root, 1 the top-level entry and 2 the second-level entry;
        // below level 1, the second-level entry's product name is preferred.
        if (theNode.getLevel() > 1) {
            // take the product from the third path component
            DefaultMutableTreeNode secondNode = (DefaultMutableTreeNode)selectedEntry.getPathComponent(2);
            ContentsItem ci = (ContentsItem)secondNode.getUserObject();
            productName = ci.getProductName();
        }

        // otherwise fall back to the product of the top-level node
        if ((productName == null) || (productName.equals("")))
        {
            // Used when the node is top-level or its second-level ancestor has no product name.
            DefaultMutableTreeNode firstNode = (DefaultMutableTreeNode)selectedEntry.getPathComponent(1);
            ContentsItem ci = (ContentsItem)firstNode.getUserObject();
            productName = ci.getProductName();
        }

        // once we have the product, invoke the helpbrowser to display the page
        ContentsItem ci = (ContentsItem)theNode.getUserObject();
        String filename = ci.getFilename();

        // Pages with no product, or whose file name starts with http:, are opened by location with
        // syncing suppressed.
        if ((productName != null) && (!productName.equals("")) && (!filename.startsWith("http:"))) {
            // For a target within the page already shown, syncing stays on so the tree follows the
            // resulting page change.
            if( isAnchorOnCurrentPage(productName, filename) ) {
                fSyncTOC = true;
                HelpBrowser.showHelpPageForFullProductName(productName, filename, false);
            } else {
                // file: URLs: look for an installed product's short name in the path
                if (filename.startsWith("file:")) {
                    String shortname = null;
                    boolean found = false;
                    HelpInfoItem[] list = HelpInfo.getInstalledProductHelpInfo();
                    shortname = HelpInfo.getProductShortName(productName);
                    // Scanning starts after the five characters of the file: prefix and moves one
                    // path segment at a time.
                    int head = 5;
                    int tail = 0;

                    // Each segment between slashes, except "..", is compared with the short names
                    // of installed products. The first match becomes the product and the rest of
                    // the path becomes the file name. Example: for file:/d/prod/f.html, where prod
                    // is an installed short name, the segments checked are empty, then d, then
                    // prod, giving shortname prod and filename f.html. With no match, the short
                    // name from productName and the unchanged filename are used.
                    while (!found && head < filename.length()) {
                        tail = filename.indexOf('/', head);
                        if (tail < 0) {
                            break;
                        }
                        if (tail > 0) {
                            String test = filename.substring(head, tail);
                            if (!test.equals("..")) {
                                for (int i = 0; i < list.length; i++) {
                                    if (list[i].getShortName().equals(test)) {
                                        shortname = test;
                                        filename = filename.substring(tail + 1);
                                        found = true;
                                        break;
                                    }
                                }
                            }
                        }
                        head = tail + 1;
                    }
                    // The tree chose this page, so the coming page change is not synced back.
                    fSyncTOC = false;
                    HelpBrowser.showHelpPage(shortname, filename, false);
                    if (!found) {
                        System.out.println("file not found.");
                    }
                    // Returns so that the general call below is not also made.
                    return;
                }

                fSyncTOC = false;
                HelpBrowser.showHelpPageForFullProductName(productName, filename, false);
            }
        } else {
            fSyncTOC = false;
            HelpBrowser.setCurrentLocation(filename, false);
        }
    }

    private boolean isAnchorOnCurrentPage(String productName, String filename) {
        // False when the browser has no current location.
        String currentLocation = HelpBrowser.getCurrentLocation();
        if (currentLocation != null) {
            // The full URL is the product prefix plus the entry's file name; getFilenameFromURL of
            // it is tested as a prefix of the current location.
            String fullURLName = HelpInfo.getPrefixForProductName(productName) + filename;
            return currentLocation.startsWith(HTMLUtils.getFilenameFromURL(fullURLName));
        } else {
            return false;
        }
    }

    private class MyPageChangedListener implements PageChangedListener {
        public void pageChanged(String title, String url) {
            if (fSyncTOC) {
                // skip repeated events for the same page
                if (fIsShowing && (fCurrentPage == null || !fCurrentPage.equals(url))) {
                    syncTOC(url);
                }
            } else {
                // This event came from the tree's own navigation, so it is skipped and syncing is
                // turned back on.
                fSyncTOC = true;
            }
            // Recorded in both branches, so a repeat of a page the tree opened is also skipped.
            fCurrentPage = url;
        }
    }

    void syncTOC() {
        // Blank or missing locations are ignored.
        String currentLocation = MLHelpServices.getCurrentLocation();
        if (currentLocation != null && currentLocation.trim().length() > 0) {
            syncTOC(currentLocation);
        }
    }

    void syncTOC(String filename) {
        if (HelpBrowserPrefs.getSyncTocEnabled()) {

            if (filename != null) {
                if (!filename.startsWith("text://")) {
                    SwingUtilities.invokeLater(new SyncTocThread(filename));
                }
            }
        }
    }

    private class SyncTocThread implements Runnable {
        private String fFilename = null;

        private SyncTocThread(String filename) {
            fFilename = filename;
        }

        public void run() {
            // load the product's contents if not yet loaded
            String productName = HelpInfo.getProductNameForFilename(fFilename);

            if (productName != null && !fContentsData.isProductLoaded(productName)) {
                fContentsData.loadProductNodeInfo(productName);
            }

            if (productName != null) {
                // Rewrites the name as the product's help location followed by getFilenameFromURL
                // of the relative path, adding a slash between them when missing; a null relative
                // path leaves the name unchanged.
                String relFileName = HelpInfo.getRelativePath(fFilename);
                if (relFileName != null) {
                    fFilename = HelpInfo.getHelpLocation(productName);
                    if (fFilename != null) {
                        if (!fFilename.endsWith("/")) {
                            fFilename = fFilename + "/";
                        }
                        fFilename = fFilename + HTMLUtils.getFilenameFromURL(relFileName);
                    }
                }
            } else {
                fFilename = HTMLUtils.getFilenameFromURL(fFilename);
            }

            // When no node matches, a SYNCHTO comment in the page can name another file to sync
            // to.
            if (!syncToFile(fFilename)) {
                // fall back to a SYNCHTO marker in the page
                String html = HelpBrowser.getHtmlText();
                if (html != null) {
                    int indx = html.indexOf("<!-- SYNCHTO");
                    if (indx != -1) {
                        // Skips the 12-character marker plus one more character and takes the text
                        // up to the closing -->, trimmed. Example: <!-- SYNCHTO b.html --> gives
                        // b.html, which is then resolved against the directory of fFilename.
                        String res = html.substring(indx+13,html.indexOf("-->",indx-1)).trim();
                        File file = new File(fFilename);
                        res = file.getParent() + "/" + res;
                        res = HTMLUtils.getFilenameFromURL(res);
                        syncToFile(res);
                    }
                }
            }
        }

        /**
         * Scrolls the tree to the node for the file, passing the visible viewport height, and
         * returns false when no node matches.
         */
        private boolean syncToFile(String filename) {
            DefaultMutableTreeNode target = null;
            target = fContentsData.getNodeForFilename(filename);
            if (target == null) {
                return false;
            }
            HelpUtils.scrollToNode(fTree, target, fScrolledTree.getViewport().getHeight());
            return true;
        }

    }  // end of SyncTocThread

    //================================================================
    //============== ContentsKeyListener - inner class ===============
    //================================================================
    private class ContentsKeyListener extends KeyAdapter {
        public void keyReleased(KeyEvent e) {
            // The tree has already moved the selection for an arrow or page key, so the newly
            // selected row's page is shown.
            if (e.getKeyCode() == KeyEvent.VK_UP || e.getKeyCode() == KeyEvent.VK_DOWN
                || e.getKeyCode() == KeyEvent.VK_LEFT || e.getKeyCode() == KeyEvent.VK_RIGHT
                || e.getKeyCode() == KeyEvent.VK_PAGE_DOWN || e.getKeyCode() == KeyEvent.VK_PAGE_UP) {
                showSelectedEntryInBrowser();
            }

            // Any key release clears the collapse flag.
            fCollapsing = false;
        }
    }  // end of ContentsKeyListener

    //================================================================
    //================ ContentsMouseAdapter - inner class ===========
    //================================================================
    private class ContentsMouseAdapter extends MouseAdapter {
        private Point fLastClickPoint;

        public void mousePressed(MouseEvent e) {
            // Popup triggers and presses right after a collapse do not open a page; the flag is
            // then cleared for the next press.
            if (!(e.isPopupTrigger()) && !fCollapsing) {
                showSelectedEntryInBrowser();
            }
            fLastClickPoint = e.getPoint();

            fCollapsing = false;
        }

        public void mouseReleased(MouseEvent e) {
            if (!e.isPopupTrigger()) {
                doStuff(e);
            }
        }

        private void doStuff (MouseEvent e) {
            if (e.getClickCount() == 2) {
                TreePath selectedNode = fTree.getClosestPathForLocation(fLastClickPoint.x, fLastClickPoint.y);
                DefaultMutableTreeNode theNode = (DefaultMutableTreeNode)selectedNode.getLastPathComponent();
            }
        }
    }  // end of ContentsMouseAdapter
}  // end of Contents
