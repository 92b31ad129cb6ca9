package com.mathworks.mde.help;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.html.HTMLUtils;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTree;
import com.mathworks.util.FileUtils;
import com.mathworks.util.PlatformInfo;
import com.mathworks.util.StringUtils;
import com.mathworks.xml.XMLUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;

/**
 * <p> Title: Demos.java </p>
 * <p> Description: This class implements a panel containing a tree for demos.
 */

class Demos extends MJPanel
{
    // Image paths, relative to $toolbox.
    private static final String sMLImagePath = "$toolbox/matlab/icons/matlabicon.gif";
    private static final String sSLImagePath = "$toolbox/simulink/simulink/simulinkicon.gif";
    private static final String sDemoImagePath = "$toolbox/matlab/icons/demoicon.gif";
    private static final String sFolderImagePath = "$toolbox/matlab/icons/foldericon.gif";
    private static final String sIntroImagePath = "$toolbox/matlab/icons/greencircleicon.gif";
    private static final String sIntroPageName = HelpUtils.sRes.getString("demos.intro");

    private static final String sMatlabName = "MATLAB";
    private static final String sSimulinkName = "Simulink";

    // Strings for top level tree nodes.
    private static final String sToolboxesName = HelpUtils.sRes.getString("demos.toolboxes");
    private static final String sBlocksetsName = HelpUtils.sRes.getString("demos.blocksets");

    // Namespace for XSL.
    private static String sTransformNs = "http://www.w3.org/1999/XSL/Transform";

    // Tree nodes, used for correct tree reconstruction.
    private DefaultMutableTreeNode fTopNode;
    private DefaultMutableTreeNode fScanningNode;
    private DefaultMutableTreeNode fToolboxNode;
    private DefaultMutableTreeNode fBlocksetNode;
    private DefaultMutableTreeNode fMatlabNode;
    private DefaultMutableTreeNode fSimulinkNode;
    private DefaultMutableTreeNode fRealMatlabNode;
    private DefaultMutableTreeNode fRealSimulinkNode;

    private static Demos sProductPanel = null;
    private static String sFileSep = System.getProperty("file.separator");
    private static String sMatlabRoot = Matlab.matlabRoot();
    private Matlab fMatlab = new Matlab();
    private MJTree fTree;
    private MJScrollPane fScrolledTree;
    private DefaultTreeModel fModel;
    private DemosRenderer fNodeRenderer;
    private Document[] fOldDemoDocuments;

    private MJPopupMenu fPopupMenu;
    private RefreshAction fRefreshAction;
    private OpenAction fOpenAction;
    private EditAction fEditAction;
    private JMenuItem fOpenCloseMenu;

    private static DocumentBuilder documentBuilder = null;

    private static DocumentBuilder getDocumentBuilder()
    {
        // A single builder is created lazily and shared by all parses, with its own error handler.
        if (documentBuilder == null) {
            DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            try {
                // Do not resolve external entities or external DTDs.
                docFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                docFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                docFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            } catch (ParserConfigurationException ex) {
                // Keep the parser defaults if these features are not supported.
            }
            try {
                documentBuilder = docFactory.newDocumentBuilder();
            } catch (ParserConfigurationException ex) {
                ex.printStackTrace();
            }
            documentBuilder.setErrorHandler(new DemoErrorHandler());
        }
        return documentBuilder;
    }

    /**
     * Create the panel with a tree but do not load the real demos yet. This allows for a quick creating
     * of the Help Navigator but the <code>populate</code> method below must be invoked to fill in the tree and
     * read the demos.xml files.
     */
    public Demos()
    {
        setName("Help Demos");

        // Only the first instance created is kept in sProductPanel.
        if (sProductPanel == null) {
            sProductPanel = this;
        }

        setLayout(new BorderLayout());
    }

    /**
     * Creates the demo tree if needed and loads the demos, or selects the intro page.
     */
    void populate()
    {
        populate("", sIntroPageName, false); // show Getting Started page and select top of tree
    }

    /**
     * Creates the demo tree if needed and loads the demos, or selects the given category and product.
     */
    void populate(String category, String product)
    {
        populate(category, product, false); // jump to particular node
    }

    /**
     * Fills the tree when it is first created or when <code>loadPageAfterDelete</code> is set (refresh);
     * otherwise only selects the given category and product.
     */
    private void populate(String category, String product, boolean loadPageAfterDelete)
    {
        boolean treeCreated = false;

        if (fTree == null) {
            treeCreated = true;
            createDemoTree();
        }

        if (loadPageAfterDelete) {
            // clear the demos on each pass or the demos will just continue to grow
            fTopNode.removeAllChildren();
        }

        // The tree is filled only on first creation or on refresh. Later calls just select a node,
        // and the plain intro request does nothing at all.
        if (treeCreated || loadPageAfterDelete) {
            // Top level nodes.
            fTopNode.add(new DefaultMutableTreeNode(
                             new DemoItem(sIntroPageName,
                                          sIntroImagePath,
                                          FileUtils.getLocalizedFilename(sMatlabRoot +
                                                                         "/toolbox/matlab/demos/html/getting_started.html"))));
            fScanningNode = new DefaultMutableTreeNode(new DemoItem(HelpUtils.sRes.getString("status.scanning"),
                                                                    sMLImagePath,
                                                                    ""));
            fTopNode.add(fScanningNode);
            // The reload makes the intro and "scanning" placeholder visible while the demos are
            // read in the background.
            fModel.reload();

            // Read the demos.
            loadDemos(category, product);
        } else {
            if (!(category.equals("") && product.equals(sIntroPageName))) {
                makeSelection(category, product, false);
            }
        }
    }

    private void createDemoTree()
    {
        fTree = new MJTree();
        fTree.setName("Demos Tree"); // for tests
        fTree.getAccessibleContext().setAccessibleName("Help Demos");
        setFont(HelpNavigator.getNavigatorFont());
        setBackground(HelpNavigator.getBackgroundColor());
        setForeground(HelpNavigator.getTextColor());

        fTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        fTree.setRightSelectionEnabled(true);
        fTree.setRootVisible(false);
        fTree.setShowsRootHandles(false); // set to true later when requested
        fTree.setCellViewerEnabled(true);
        fTree.addKeyListener(new ExplorerKeyListener());
        fTree.addMouseListener(new ExplorerMouseAdapter());
        fTree.addTreeExpansionListener(new RichsTreeExpansionListener());
        fTree.setAntialiased(HelpNavigator.isFontAntialiased());

        fTopNode = new DefaultMutableTreeNode("invisible node");
        fTree.setModel(new DefaultTreeModel(fTopNode));
        fModel = (DefaultTreeModel)fTree.getModel();

        // Create the popup menu for the tree
        createPopupMenu();

        fNodeRenderer = new DemosRenderer();
        // The row height is taken from the renderer before any node is rendered, so all rows share
        // one height.
        fTree.setRowHeight(fNodeRenderer.getPreferredSize().height);
        fTree.setCellRenderer(fNodeRenderer);

        // Put the tree in a scroll pane and add to our panel.
        fScrolledTree = new MJScrollPane(fTree);
        fScrolledTree.setName("Demo Tree Scrollpane");
        add(fScrolledTree, BorderLayout.CENTER);
        validate();
    }

    /**
     * Calls <code>setFont</code> for the panel and the tree.
     */
    public void setFont(Font font)
    {
        super.setFont(font);
        // This can run before the tree exists, for example while the panel is still being
        // constructed, hence the null check.
        if (fTree != null) {
            fTree.setFont(font);
        }
    }

    /**
     * Specifies whether fonts should be antialiased.
     */
    public void setFontAntialiased(boolean antialias)
    {
        if (fTree != null) {
            fTree.setAntialiased(antialias);
        }
    }

    /**
     * Calls <code>setBackground</code> for the panel and the tree, and repaint the tree.
     */
    public void setBackground(Color bg)
    {
        super.setBackground(bg);
        if (fTree != null) {
            fTree.setBackground(bg);
            fTree.repaint();
        }
    }

    /**
     * Calls <code>setForeground</code> for the panel and the tree, and repaint the tree.
     */
    public void setForeground(Color fg)
    {
        super.setForeground(fg);
        if (fTree != null) {
            fTree.setForeground(fg);
            fTree.repaint();
        }
    }

    /**
     * Schedules loading of the demos once MATLAB is ready, if MATLAB is available.
     */
    private void loadDemos(String category, String product)
    {
        if ((fMatlab != null) && Matlab.isMatlabAvailable()) {
            // Loading runs when MATLAB is ready, so nothing is read if MATLAB is unavailable. The
            // tree then keeps only the intro and scanning nodes.
            Matlab.whenMatlabReady(new LoadDemosThread(category, product));
        }
    }

    // Finds all demos.xml files and the converted demo documents through MATLAB and builds the tree.
    private class LoadDemosThread implements Runnable
    {
        private String fCategoryName;
        private String fProductName;

        public LoadDemosThread(String categoryName, String productName)
        {
            fCategoryName = categoryName;
            fProductName = productName;
        }

        public void run()
        {
            try {
                final Vector v = new Vector();
                Object[] arg = new Object[2];
                arg[0] = "-all";
                arg[1] = "demos.xml";
                // Asks MATLAB for every demos.xml on its path. Each result is assumed to be a
                // String.
                Object[] results = (Object[])Matlab.mtFeval("which", arg, 1);

                // Localize each file name.
                int i;
                for (i = 0; i < results.length; i++) {
                    v.addElement(FileUtils.getLocalizedFilename((String)results[i]));
                }

                Object docs = Matlab.mtFevalConsoleOutput("convertdemostodom", null, 1);

                // MATLAB returns either one Document or an array. Any other result leaves the
                // previously loaded documents in place.
                if (docs instanceof Document) {
                    fOldDemoDocuments = new Document[1];
                    fOldDemoDocuments[0] = (Document)docs;
                } else if (docs instanceof Document[]) {
                    fOldDemoDocuments = (Document[])docs;
                }

                // Tree reading is done, so turn off the wait cursor.
                setWaitCursor(false);

                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        try {
                            // Order matters: the placeholder nodes must exist before product nodes are sorted
                            // into them, and adjustNodes needs the real product nodes found during that pass.
                            fTopNode.remove(fScanningNode);
                            createTopLevelNodes();
                            createProductNodes(v);

                            // Adjust the nodes so no empty tree nodes appear.
                            adjustNodes();
                            // The reload flag is true because the nodes were changed without notifying the
                            // model.
                            makeSelection(fCategoryName, fProductName, true);

                            // Refresh stays disabled until the first load completes; createPopupMenu starts it
                            // disabled.
                            fRefreshAction.setEnabled(true);
                            setEnabled(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                            endFailedLoad();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        endFailedLoad();
                    }
                });
            }
        }
    }

    // Removes the scanning placeholder and restores the cursor, refresh and panel after a failed load.
    // Runs on the EDT.
    private void endFailedLoad()
    {
        if (fScanningNode != null && fScanningNode.getParent() == fTopNode) {
            fTopNode.remove(fScanningNode);
        }
        fModel.reload();
        setWaitCursor(false);
        fRefreshAction.setEnabled(true);
        setEnabled(true);
    }

    /**
     * Selects the node identified by the given parameters on the EDT. <code>categoryName</code>
     * can be either the product name or the toolbox name. <code>productName</code> is the specific product window
     * to be seen. Finally, <code>reload</code> tells us if we should reload the tree model from scratch.
     */
    private void makeSelection(String categoryName, String productName, boolean reload)
    {
        // Because this can be called from a non-EDT we have to invoke it on the EDT, ie later.
        SwingUtilities.invokeLater(new MakeSelectionThread(categoryName, productName, reload));
    }

    private class MakeSelectionThread implements Runnable
    {
        private String fCategory;
        private String fProduct;
        private boolean fReloadModel;

        public MakeSelectionThread(String category, String product, boolean reloadModel)
        {
            fCategory = category;
            fProduct = product;
            fReloadModel = reloadModel;
        }

        public void run()
        {
            // Root handles are turned on only here, once the real tree has been built.
            fTree.setShowsRootHandles(true);
            TreePath currentSelection = fTree.getSelectionPath();
            // Reloading the model can drop the current selection, so the selection is captured
            // before the reload and restored if no target was given.
            if (fReloadModel) {
                fModel.reload();
            }
            if (fCategory == null || fProduct == null) {
                // Maintain the current selection since no category or product was specified.
                fTree.setSelectionPath(currentSelection);
            } else {
                selectProduct(fCategory, fProduct);
            }
        }
    }

    /**
     * Selects the node of the demo product given, searching within the category if one is given.
     * If no matching node is found, the nodemo page is shown.
     */
    void selectProduct(String categoryName, String productName)
    {
        // Unselect what is currently selected.
        fTree.removeSelectionPath(fTree.getSelectionPath());

        DefaultMutableTreeNode found = null;

        // First find the matching category and then the product.
        if (!categoryName.equals("")) {
            // Find the category.
            DefaultMutableTreeNode categoryNode = findItem(fTopNode, categoryName, false);

            // Search in the found category for the product.
            if (categoryNode != null) {
                found = findItem(categoryNode, productName, true);
            }
        } else {
            found = findItem(fTopNode, productName, true);
        }

        // We could not find the node, so show the nodemo file.
        if (found == null) {
            HelpBrowser.setCurrentLocation(FileUtils.getLocalizedFilename(sMatlabRoot +
                                                                          "/toolbox/matlab/demos/html/nodemo.html"));
        }
    }

    /**
     * Find a child node whose name starts with the given name, ignoring case, and expand it. If
     * <code>select</code> is set, it is also selected and scrolled to.
     */
    private DefaultMutableTreeNode findItem(DefaultMutableTreeNode searchNode, String name, boolean select)
    {
        DefaultMutableTreeNode foundNode = null;
        for (int i = 0; i < searchNode.getChildCount(); i++) {
            DefaultMutableTreeNode ft = (DefaultMutableTreeNode)searchNode.getChildAt(i);
            // This is a case-insensitive prefix match, so "sim" matches "Simulink". The first
            // matching child in tree order wins.
            int pos = ft.toString().toLowerCase().startsWith(name.toLowerCase()) ?
                0 : (-1);
            if (pos != -1) {
                TreePath foundPath = new TreePath(ft.getPath());
                // Expanding fires the expansion listener, which selects the path. A category
                // search with select false still changes the selection if the node was collapsed.
                fTree.expandPath(foundPath);  // Must do this before scrolling to row
                if (select) {
                    fTree.setSelectionPath(foundPath);
                    // Scrolling past the node by its child count brings the newly expanded
                    // children into view too. The next lines then reset the horizontal offset to
                    // 0.
                    fTree.scrollRowToVisible(fTree.getRowForPath(foundPath) + ft.getChildCount());
                    Point p = fScrolledTree.getViewport().getViewPosition();
                    fScrolledTree.getViewport().setViewPosition(new Point(0, p.y));

                    // Following the link only while the panel is visible avoids loading pages into
                    // the browser for a hidden navigator.
                    if (this.isShowing()) {
                        executeCommand(kFollowLink);  // single action
                    }
                }
                foundNode = ft;
                break;
            }
        }
        return foundNode;
    }

    /**
     * Create the top level nodes for MATLAB, Toolboxes, Simulink, and Blocksets.
     */
    private void createTopLevelNodes()
    {
        // Create top level nodes that will contain all demos in the XML files with type "matlab".
        fMatlabNode = new DefaultMutableTreeNode(
            new DemoItem(sMatlabName,
                         "",
                         sMLImagePath,
                         "",
                         "",
                         "",
                         FileUtils.getLocalizedFilename(sMatlabRoot +
                                                        FileUtils.fromJavaPath("/toolbox/matlab/demos/demos.xml")),
                         "",
                         ""));
        fTopNode.add(fMatlabNode);

        // Create top level nodes that will contain all demos in the XML files with type "toolbox".
        fToolboxNode = new DefaultMutableTreeNode(
            new DemoItem(sToolboxesName,
                         sMLImagePath,
                         FileUtils.getLocalizedFilename(sMatlabRoot +
                                                        "/toolbox/matlab/demos/html/toolboxes.html")));
        fTopNode.add(fToolboxNode);

        // Create  top level nodes that will contain all demos in the XML files with type "simulink".
        fSimulinkNode = new DefaultMutableTreeNode(
            new DemoItem(sSimulinkName,
                         "",
                         sSLImagePath,
                         "",
                         "",
                         "",
                         FileUtils.getLocalizedFilename(sMatlabRoot +
                                                        FileUtils.fromJavaPath("/toolbox/simulink/simdemos/demos.xml")),
                         "",
                         ""));
        fTopNode.add(fSimulinkNode);

        // Create top level nodes that will contain all demos in the XML files with type "blockset".
        fBlocksetNode = new DefaultMutableTreeNode(
            new DemoItem(sBlocksetsName,
                         sSLImagePath,
                         FileUtils.getLocalizedFilename(sMatlabRoot + "/toolbox/simulink/simdemos/html/blocksets.html")));
        fTopNode.add(fBlocksetNode);
    }

    /**
     * Given a list of XML filenames, create the nodes on the tree, followed by the nodes of the
     * documents converted by MATLAB.
     */
    private void createProductNodes(Vector xmlFiles)
    {
        int i;
        //add demos from the demos.xml files
        for (i = 0; i < xmlFiles.size(); i++) {
            processXmlFilename((String)xmlFiles.elementAt(i));
        }
        //add demos from the documents converted by MATLAB
        if (fOldDemoDocuments == null) {
            return;
        }

        for (i = 0; i < fOldDemoDocuments.length; i++) {
            // Converted documents have no xml file, so they are processed with an empty filename.
            processDocument("", fOldDemoDocuments[i]);
        }
    }

    /**
     * Parse one XML file into a Document and call processDocument().
     */
    private void processXmlFilename(String filename)
    {
        File file = new File(filename);
        DocumentBuilder db = getDocumentBuilder();
        FileReader reader = null;
        try {
            // Put the contents of the XML file into a Document.
            reader = new FileReader(file);
            Document myDoc = db.parse(new InputSource(reader));
            // A failing file is reported on the console, and the remaining files are still
            // processed.
            processDocument(filename, myDoc);
        } catch (FileNotFoundException ex) {
            Object[] makeErr = { filename };
            String msg = MessageFormat.format(HelpUtils.sRes.getString("demos.filenotfound"), makeErr);
            System.out.println(msg);
        } catch (SAXParseException ex) {
            System.out.println("Warning: In file " + filename + ", line " + ex.getLineNumber() + ", column " +
                               ex.getColumnNumber() + ": " + ex.getMessage());
        } catch (Exception ex) {
            ex.printStackTrace();
            System.out.println("Could not parse " + filename);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ex) {
                    // Nothing more to do.
                }
            }
        }
    }

    /**
     * Removes the MATLAB, Simulink, Toolboxes and Blocksets top level nodes if they have no children.
     * For MATLAB and Simulink, if the node has only one child the real product node replaces it;
     * otherwise the children of the real product node are moved into it.
     */
    private void adjustNodes()
    {
        // Go backwards through the tree so removing nodes does not shift the remaining indices.
        for (int i = fTopNode.getChildCount() - 1; i >= 0; i--) {
            // Get node at top of tree's level.
            DefaultMutableTreeNode parent = (DefaultMutableTreeNode)fTopNode.getChildAt(i);
            DemoItem parentDemoItem = (DemoItem)parent.getUserObject();

            if (parent.getChildCount() == 0) {
                String label = parentDemoItem.getLabel();

                // If we didn't find anything under a top level node, then remove it.
                if (label.equals(sMatlabName) || label.equals(sSimulinkName) ||
                    label.equals(sToolboxesName) || label.equals(sBlocksetsName)) {
                    fTopNode.remove(i);
                    continue;
                }
            }

            if (parentDemoItem.getLabel().equals(sMatlabName)) {
                adjustToplevelNode(i, parent, fRealMatlabNode, fMatlabNode);
            } else if (parentDemoItem.getLabel().equals(sSimulinkName)) {
                adjustToplevelNode(i, parent, fRealSimulinkNode, fSimulinkNode);
            }
        }
    }

    private void adjustToplevelNode(int topLevelIndex,
                                    DefaultMutableTreeNode topLevelNode,
                                    DefaultMutableTreeNode toplevelRealNode,
                                    DefaultMutableTreeNode toplevelPlaceholder)
    {
        // A single child means the placeholder holds only the real product node, so the real node
        // takes the placeholder's place. With more children, the real node's children are moved up
        // into the placeholder instead. Nothing happens if no real node was found.
        if (topLevelNode.getChildCount() == 1) {
            if (toplevelRealNode != null) {
                // Inserting the real node moves it out of the placeholder and puts it at the
                // placeholder's old index, pushing the placeholder one place down. The placeholder
                // is then removed by reference, not by index.
                fTopNode.insert(toplevelRealNode, topLevelIndex);
                fTopNode.remove(toplevelPlaceholder);
            }
        } else if (toplevelRealNode != null) {
            int insertIndex = 0;
            int kids = toplevelRealNode.getChildCount();

            // The child count is captured first because each insert moves the child out of the
            // real node. Each pass therefore takes child 0 again. The children land at the front
            // of the placeholder in their original order.
            for (int i = 0; i < kids; i++) {
                toplevelPlaceholder.insert((DefaultMutableTreeNode)toplevelRealNode.getChildAt(0),
                                           insertIndex++);
            }
            toplevelPlaceholder.remove(toplevelRealNode);
        }
    }

    /**
     * Process the DOM document. <code>filename</code> is given to be used as part of a relative path and to
     * guarantee file existence.
     */
    private void processDocument(String filename, Document myDoc)
    {
        Element docElem = myDoc.getDocumentElement();

        // Create the node for the top level of the tree to be shown (demosection or demoitem).
        DefaultMutableTreeNode topNode = createParentNode(null, docElem, filename);

        // This will check for demosection and demoitem, add a new child level to the tree for
        // any demosection found, and add all the demoitem for that level.
        addDemoItemsToTree(filename, docElem, topNode);
    }

    /**
     * Creates the node for a document root or demosection and adds it under <code>parentNode</code>,
     * or, if there is no parent, under the top level node matching its type.
     */
    private DefaultMutableTreeNode createParentNode(DefaultMutableTreeNode parentNode, Element docElem, String filename)
    {
        String demoName = getFirstChildName(docElem, "name");
        // A demosection has no name element, so its label is used instead.
        if (demoName == null || demoName.equals("")) {
            // "demosection"
            demoName = getFirstChildName(docElem, "label");
        }

        String type = getFirstChildName(docElem, "type");
        String demoIcon = getFirstChildName(docElem, "icon");

        String outerDescNode = "";
        String demoDescription = "";
        // This searches all descendants in document order, not only direct children.
        Element descElement = (Element)docElem.getElementsByTagName("description").item(0);

        if (descElement != null) {
            String s = descElement.getAttribute("source");
            // A missing or "text" source means inline text. Any other source is treated as a file
            // to be resolved when the node is clicked.
            if (s.equals("") || s.equals("text")) {
                // It is a text description, so there will be text to get out.
                Node desc = descElement.getFirstChild();
                if (desc != null) {
                    String tempDesc = desc.getNodeValue();

                    if (tempDesc != null) { // It is possible to have a zero length string.
                        demoDescription = tempDesc;
                    }
                }
            } else {
                // Either html or URL so store a description file name and the click will resolve it.
                outerDescNode = getDescriptionFilename(filename, docElem);
            }
        }

        // Assign the default folder icon if there is none.
        if (demoIcon.equals("")) {
            demoIcon = sFolderImagePath;
        }

        DefaultMutableTreeNode demoNode = new DefaultMutableTreeNode(
            new DemoItem(demoName,
                         demoName,
                         demoIcon,
                         "",
                         outerDescNode,
                         demoDescription,
                         filename,
                         "",
                         ""));

        // If there is no parentNode then it must be a toplevel node.
        if (parentNode != null) {
            // The parent will already have a string representing the outer node so use that value.
            String parentProduct = ((DemoItem)parentNode.getUserObject()).getProduct();
            // A section inherits its parent's product when the parent has one, so every item below
            // a product shows that product in demowin.
            if (!parentProduct.equals("")) {
                ((DemoItem)demoNode.getUserObject()).setProduct(parentProduct);
            }

            parentNode.add(demoNode);
        } else {
            // Type matching ignores case. A document with an unknown or missing type is added
            // directly under the invisible root.
            if (type.toLowerCase().equals("matlab")) {
                // See if this is the real MATLAB or if it is a false tree demosection level.
                if (demoName.equals(sMatlabName)) {
                    fRealMatlabNode = demoNode;
                }

                insertAlphabetically(fMatlabNode, demoNode);
            } else if (type.toLowerCase().equals("toolbox")) {
                insertAlphabetically(fToolboxNode, demoNode);
            } else if (type.toLowerCase().equals("simulink")) {
                // See if this is the real Simulink or if it is a false tree demosection level.
                if (demoName.equals(sSimulinkName)) {
                    fRealSimulinkNode = demoNode;
                }

                insertAlphabetically(fSimulinkNode, demoNode);
            } else if (type.toLowerCase().equals("blockset")) {
                insertAlphabetically(fBlocksetNode, demoNode);
            } else {
                fTopNode.add(demoNode);
            }
        }

        return demoNode;
    }

    /**
     * Insert child into parent alphabetically.
     */
    private void insertAlphabetically(DefaultMutableTreeNode parent, DefaultMutableTreeNode child)
    {
        // If it is the first child, just add it.
        if (parent.getChildCount() == 0) {
            parent.add(child);
        } else {
            // Place in an alphabetically sorted parent.
            int index = 0;
            while (index < parent.getChildCount()) {
                // compareTo is case-sensitive, so uppercase labels sort before lowercase ones. A
                // child is placed before the first existing label that is equal or greater, so
                // equal labels end up newest first.
                if (parent.getChildAt(index).toString().compareTo(child.toString()) < 0) {
                    index++;
                } else {
                    break;
                }
            }
            parent.insert(child, index);
        }
    }

    /**
     * Determines if the demo item is correct for the student status. If return value is false then
     * don't add this node.
     */
    private boolean isCorrectStudentStatus(String[] dependencies)
    {
        // A null array, or one holding only null or empty entries, passes. Unknown entries are
        // ignored. Checking stops at the first unmet entry, so an item listing both "student" and
        // "nonstudent" is always rejected.
        boolean studentConditionMet = true;

        if (dependencies != null) {
            for (int i = 0; i < dependencies.length; i++) {
                if (dependencies[i] == null || dependencies[i].length() <= 0) {
                    continue;
                }
                if (dependencies[i].equals("nonstudent")) {
                    studentConditionMet = !Matlab.isStudentVersion();
                } else if (dependencies[i].equals("student")) {
                    studentConditionMet = Matlab.isStudentVersion();
                }

                if (!studentConditionMet) {
                    break;
                }
            }
        }

        return studentConditionMet;
    }

    /**
     * Returns the description file named in the element, resolved relative to the xml file path
     * (see <code>getAbsolutePath</code>), or "" if there is none.
     */
    private String getDescriptionFilename(String filename, Element demoNode)
    {
        // This will be a demosection node, check for a description.
        String descriptionName = getFirstChildName(demoNode, "description");

        if (!descriptionName.equals("")) {
            descriptionName = getAbsolutePath(filename, descriptionName);
        }

        return descriptionName;
    }

    /**
     * Parse the document for demoitem tags and add them to the tree. We walk the children rather than
     * use getElementsByTagName because we need only the demoitem items under the current node
     * in their document order.
     */
    private void addDemoItemsToTree(String xmlFilename, Element currentNode, DefaultMutableTreeNode parentNode)
    {
        for (Node demo = currentNode.getFirstChild(); demo != null; demo = demo.getNextSibling()) {
            if ("demosection".equals(demo.getNodeName())) {
                DefaultMutableTreeNode topNode = createParentNode(parentNode, (Element)demo, xmlFilename);
                addDemoItemsToTree(xmlFilename, (Element)demo, topNode);
            } else if ("demoitem".equals(demo.getNodeName())) {
                addDemoItemToTree((Element)demo, xmlFilename, parentNode);
            }
        }
    }

    /**
     * Adds a demoitem element as a node under <code>parentNode</code>.
     */
    private void addDemoItemToTree(Element demo, String xmlFilename, DefaultMutableTreeNode parentNode)
    {
        String demoName = getFirstChildName(demo, "label");

        String demoIcon = getFirstChildName(demo, "icon");
        String demoCallback = getFirstChildName(demo, "callback");
        String demoFile = getFirstChildName(demo, "file");

        String demoType = getFirstChildName(demo, "type");
        String demoSource = getFirstChildName(demo, "source");

        String[] demoDependency = getAllDependencies(demo);

        // Default icon.
        if (demoIcon.equals("")) {
            demoIcon = sDemoImagePath;
        }

        // Relative demo files are resolved against the xml file's directory before the node is
        // built.
        if (!demoFile.equals("")) {
            demoFile = getAbsolutePath(xmlFilename, demoFile);
        }

        // If the student status will cause the demo to not be visible, then we can just return.
        if (!isCorrectStudentStatus(demoDependency)) {
            return;
        }

        String product = ((DemoItem)parentNode.getUserObject()).getProduct();

        DefaultMutableTreeNode demoNode = new DefaultMutableTreeNode(
            new DemoItem(demoName,
                         product,
                         null,
                         demoCallback,
                         demoFile,
                         "",
                         xmlFilename,
                         demoType,
                         demoSource));

        parentNode.add(demoNode);
    }

    /**
     * Resolve <code>relativeFilePath</code> against the directory of the demos.xml file. It is returned
     * as is if <code>xmlFilePath</code> is null or if it starts with $docroot or http://.
     */
    private String getAbsolutePath(String xmlFilePath, String relativeFilePath)
    {
        if (xmlFilePath != null) {
            // If the demo file is under the docroot or if it is a URL don't add a relative path.
            if (relativeFilePath.startsWith("$docroot") || relativeFilePath.startsWith("http://")) {
                // Do nothing.
            } else {
                File tempFile = new File(xmlFilePath);
                String parentPath = tempFile.getParent(); // This should be the directory
                String language = Locale.getDefault().getLanguage();

                // Chop the /language part of the path if it is not the default language.
                if (!language.equals("en")) {
                    String languagePart = sFileSep + language;
                    if (parentPath.endsWith(languagePart)) {
                        // The trailing separator is kept. For example, "/x/demos/ja" (11
                        // characters) with "/ja" (3) becomes substring(0, 9), which is
                        // "/x/demos/". This only runs when the default language is not "en".
                        parentPath = parentPath.substring(0, parentPath.length() - languagePart.length() + 1);
                    }
                }

                String tmpString = "";

                // Check to see if it ends in "#something". Standard java.io.File doesn't take this into
                // consideration.
                String filePart = HTMLUtils.getFilenameFromURL(relativeFilePath);
                // When the file part differs from the input, the text from the last '#' onward is
                // put back after localizing. For example, "a.html#s2" keeps "#s2".
                if (!relativeFilePath.equals(filePart)) {
                    int loc = relativeFilePath.lastIndexOf("#");
                    if (loc != -1) {
                        tmpString = relativeFilePath.substring(loc);
                    }
                }
                relativeFilePath =
                    FileUtils.getLocalizedFilename(parentPath + sFileSep + filePart).concat(tmpString);
            }
        }
        return relativeFilePath;
    }

    /**
     * Given a parent node as input and elementName <code>demo</code> parse through the DOM
     * structure looking for the first tag of <code>elementName</code>.  If not found "" is returned.
     */
    private String getFirstChildName(Element demo, String elementName)
    {
        String result = "";

        boolean notFound = true;
        // Only direct children are searched, and only the first match counts. Its value is the
        // value of that element's first child node, so text split by a comment or an element
        // yields only the first piece. A non-text first child yields null.
        for (Node tempNode = demo.getFirstChild(); notFound && tempNode != null; tempNode = tempNode.getNextSibling()) {
            if (elementName.equals(tempNode.getNodeName())) {
                // tempNode is the "outer" node with, e.g., <label>
                Node valueNode = tempNode.getFirstChild();
                if (valueNode == null) {
                    // If the data is missing it is still resolved into a zero length string even if <label/>
                    // is used.
                    result = "";
                } else {
                    result = valueNode.getNodeValue();
                }

                // We found a match so stop searching.
                notFound = false;
            }
        }
        return result;
    }

    /**
     * Returns all the dependency entries as String[].
     */
    private String[] getAllDependencies(Element demo)
    {
        // Room for up to 50 dependencies.
        String[] dependencies = new String[50];
        int count = 0;
        NodeList dependencyNodes = demo.getElementsByTagName("dependency");

        for (int i = 0; i < dependencyNodes.getLength(); i++) {
            Node dependency = dependencyNodes.item(i);
            if (dependency != null) {
                dependencies[count] = dependency.getFirstChild().getNodeValue();
                count++;
            }
        }

        return dependencies;
    }

    /**
     * Creates the popup menu that shows up when the right mouse button is pressed over the tree.
     */
    private void createPopupMenu()
    {
        // Create actions for opening, editing the source, and refreshing.
        fOpenAction = new OpenAction();
        fEditAction = new EditAction();
        fRefreshAction = new RefreshAction();

        // Create the popup menu and add the actions to it.
        MJPopupMenu.setDefaultLightWeightPopupEnabled(false);
        fPopupMenu = new MJPopupMenu();
        fOpenCloseMenu = fPopupMenu.add(fOpenAction);
        fPopupMenu.addSeparator();
        fPopupMenu.add(fEditAction);
        fPopupMenu.addSeparator();
        fPopupMenu.add(fRefreshAction);

        fRefreshAction.setEnabled(false);
    }

    private final static int kFollowLink = 1;
    private final static int kOpen = 2;
    /**
     * Depending on the <code>option</code> follow the link or open the page/demo.
     */
    private void executeCommand(int option)
    {
        executeCommand(option, fTree.getSelectionPath());
    }

    private void executeCommand(int option, TreePath selPath)
    {
        if (fTree.isSelectionEmpty()) {
            return;
        }

        DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode)selPath.getLastPathComponent();
        DefaultMutableTreeNode currentNode = selectedNode;
        DemoItem selectedDemo = (DemoItem)selectedNode.getUserObject();
        boolean leafNode = (selectedNode.getChildCount() == 0);

        // Walk up the tree until we find a node that actually contains a demo or a file that is
        // to be shown.
        DemoItem demoToShow = selectedDemo;
        Object currentObject;

        // A non-leaf with no file, text or xml file is only a grouping level. Walk up to the
        // nearest ancestor that has one of them. The callback used below still comes from the
        // selected node, not from that ancestor.
        while (!leafNode && demoToShow.getFilename().equals("") && demoToShow.getTextDescription().equals("") &&
               demoToShow.getXmlFilename().equals("")) {
            currentNode = (DefaultMutableTreeNode)currentNode.getParent();

            // If we pass the top of the tree then just return.
            if (currentNode == null) {
                return;
            }

            // If we fall off the tree then return.
            currentObject = currentNode.getUserObject();
            // The root holds a plain String, not a DemoItem, so reaching it means nothing can be
            // shown.
            if (!(currentObject instanceof DemoItem)) {
                return;
            }

            demoToShow = (DemoItem)currentObject;
        }

        String label = demoToShow.getLabel();
        String filename = demoToShow.getFilename(); // Want to display this file
        String textDescription = demoToShow.getTextDescription(); // or this text
        String product = demoToShow.getProduct();
        String callback = selectedDemo.getCallback(); // MATLAB function to call
        String xmlFileName = demoToShow.getXmlFilename();
        String type = demoToShow.getType();
        String source = demoToShow.getSource();

        if (option == kFollowLink) {
            // Only demoitem nodes carry a type. Sections and top-level nodes are created with "",
            // so they always take the else branch.
            if (!("".equals(type))) {
                if (!("".equals(filename))) {
                    HelpBrowser.setCurrentLocation(filename);
                } else {
                    if ("M-file".equals(type)) {
                        // For example, xml file "/r/x/demos.xml" with source "foo" gives
                        // "/r/x/html/foo.html".
                        String demosroot = getDemosroot(xmlFileName);
                        // Falls through to demowin for other types, preferring the callback over
                        // the source when both are set.
                        HelpBrowser.setCurrentLocation(demosroot + "/html/" + source + ".html");
                    } else {
                        String typeOutput = source;
                        if (!"".equals(callback)) {
                            typeOutput = callback;
                        }
                        setWaitCursor(true);
                        fMatlab.fevalConsoleOutput("demowin",
                                                   new Object[] { typeOutput, product,
                                                                  label, "", "" },
                                                   0, new ExplorerCompletionObserver());
                    }
                }
            } else {
                // A leaf with a callback but no type is run through demowin. Its file, if any, is
                // read and passed both as text and as a URL.
                if (leafNode && !callback.equals("")) {
                    setWaitCursor(true);

                    if (!filename.equals("")) {
                        textDescription = readFileIntoDescription(filename); // Searches docroot if need be
                    }

                    String pathToFile = "";
                    if (!filename.equals("")) {
                        pathToFile = XMLUtils.filePathAsUrl(filename);
                    }

                    fMatlab.fevalConsoleOutput("demowin",
                                               new Object[] { callback, product, label, textDescription, pathToFile },
                                               0, new ExplorerCompletionObserver());
                } else {
                    // This is the xml file that must be dealt with instead of
                    // only a section or demo item node somewhere down the tree.
                    if (!xmlFileName.equals("") && filename.equals("")) {
                        createIndexFromXml(demoToShow, filename, selectedNode, label);
                    } else {
                        if (!filename.equals("")) {
                            HelpBrowser.setCurrentLocation(filename);
                        } else {
                            HelpBrowser.setHtmlText(textDescription);
                        }
                    }
                }
            }
        } else {
            // The open command runs a leaf's callback first. Otherwise it edits the source for an
            // M-file, or evaluates the source as given. Non-leaf nodes just toggle expansion.
            if (leafNode) {
                String evalString = source;

                if (!callback.equals("")) {
                    evalString = callback;
                } else if (!("".equals(source)) && "M-file".equals(type)) {
                    evalString = "edit " + source;
                }

                // The wait cursor set here is cleared by ExplorerCompletionObserver when MATLAB
                // finishes.
                setWaitCursor(true);
                fMatlab.evalConsoleOutput(evalString, new ExplorerCompletionObserver());
            } else if (fTree.isExpanded(selPath)) {
                fTree.collapsePath(selPath);
            } else {
                fTree.expandPath(selPath);
            }
        }
    }

    /**
     * Read in the XML file of the demo, remove the demos that do not fit the student status, add m-file
     * entries for the callbacks, and create an XSL document that translates the XML into HTML in the
     * context of demosroot, the messages and the section; then show the result.
     */
    private void createIndexFromXml(DemoItem demoToShow, String filename, DefaultMutableTreeNode selectedNode,
                                    String label)
    {
        try {
            Object result = null;
            DocumentBuilder db = getDocumentBuilder();

            // Get the filename that will be used in the index page context path.
            String fname = demoToShow.getXmlFilename();

            File file = new File(fname);
            Document xmlDoc;
            FileReader reader = null;
            try {
                reader = new FileReader(file);
                xmlDoc = db.parse(new InputSource(reader));
            } catch (FileNotFoundException e) {
                Object[] makeErr = { file };
                String msg = MessageFormat.format(HelpUtils.sRes.getString("demos.filenotfound"), makeErr);
                System.out.println(msg);
                return;
            } catch (SAXParseException e) {
                System.out.println("Could not parse " + fname);
                return;
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        // Nothing more to do.
                    }
                }
            }

            // Cycle through the list and remove all demos that are not for this type of license.
            NodeList demoItems = xmlDoc.getElementsByTagName("demoitem");
            // getElementsByTagName returns a live list, so removing an element shrinks it. Walking
            // from the last index down keeps the remaining indices valid.
            for (int i = demoItems.getLength() - 1; i >= 0; i--) {
                Element demo = (Element)demoItems.item(i);

                if (!isCorrectStudentStatus(getAllDependencies(demo))) {
                    demo.getParentNode().removeChild(demo);
                }
            }

            // Put genericized filenames into callbacks.
            demoItems = xmlDoc.getElementsByTagName("callback");

            for (int i = 0; i < demoItems.getLength(); i++) {
                // For each callback with a demo function name add a new m-file node after it.
                String curStr = demoItems.item(i).getFirstChild().getNodeValue();
                String newStr = getDemoFuncNameFromCallback(curStr);

                if (!newStr.equals("")) {
                    // Add to end of parent.
                    Element mfileNode = xmlDoc.createElement("m-file");
                    Node parentNode = demoItems.item(i).getParentNode();
                    parentNode.appendChild(mfileNode);

                    Text textNode = xmlDoc.createTextNode(newStr);
                    mfileNode.appendChild(textNode);
                }
            }

            Document xsl = db.newDocument();

            // Create a transform element. This will provide the root of our stylesheet
            Element rootElement = xsl.createElementNS(sTransformNs, "stylesheet");
            rootElement.setAttribute("version", "1.0");
            rootElement.setAttribute("xmlns", sTransformNs);
            xsl.appendChild(rootElement);

            // Add a single import element to the XSL document that imports demos.xsl.
            Element importElement = xsl.createElementNS(sTransformNs, "import");
            rootElement.appendChild(importElement);
            importElement.setAttribute("href", XMLUtils.filePathAsUrl(sMatlabRoot +
                                                                      "/toolbox/matlab/demos/private/demos.xsl"));

            // Add the demosroot that this tree node is a part of and where each demo will be shown
            // in help browser.
            addVariableToDom(xsl, "demosroot", getDemosroot(fname));

            addVariableToDom(xsl, "productlink", HelpUtils.sRes.getString("demos.productlink"));

            // Add all of the user messages from the resource bundle.
            addVariableToDom(xsl, "mfile", HelpUtils.sRes.getString("demos.mfile"));
            addVariableToDom(xsl, "mfiledesc", HelpUtils.sRes.getString("demos.mfiledesc"));
            addVariableToDom(xsl, "model", HelpUtils.sRes.getString("demos.model"));
            addVariableToDom(xsl, "modeldesc", HelpUtils.sRes.getString("demos.modeldesc"));
            addVariableToDom(xsl, "video", HelpUtils.sRes.getString("demos.video"));
            addVariableToDom(xsl, "videodesc", HelpUtils.sRes.getString("demos.videodesc"));
            addVariableToDom(xsl, "mgui", HelpUtils.sRes.getString("demos.mgui"));
            addVariableToDom(xsl, "mguidesc", HelpUtils.sRes.getString("demos.mguidesc"));
            addVariableToDom(xsl, "uses", HelpUtils.sRes.getString("demos.uses"));

            // The section is set only when the node is not the root of its xml file, so the
            // stylesheet can limit the page to that section.
            String showProduct = determineSection(selectedNode, label);
            addVariableToDom(xsl, "section", showProduct);

            // Transformer.
            TransformerFactory tFactory = TransformerFactory.newInstance();
            Transformer xslTransformer = tFactory.newTransformer(new DOMSource(xsl));
            StringWriter htmlString = new StringWriter();
            xslTransformer.transform(new DOMSource(xmlDoc),
                                     new StreamResult(htmlString));

            HelpBrowser.setHtmlText(htmlString.toString());
        } catch (TransformerConfigurationException e) {
            System.out.println(e.getMessageAndLocation());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Get the path to demosroot based on <code>fname</code>.
     */
    private String getDemosroot(String fname)
    {
        // The 10 is the length of "/demos.xml". For example, "/r/toolbox/x/demos.xml" becomes
        // "/r/toolbox/x". The path must end in that name, or other characters are cut.
        String demosroot = fname.substring(0, fname.length() - 10); // strip the trailing /demos.xml

        // Drop the ja directory if the locale is Japanese and the path ends in \ja or /ja
        String currentLanguage = Locale.getDefault().getLanguage();
        if (currentLanguage.equals("ja")) {
            if (demosroot.endsWith("\\ja") || demosroot.endsWith("/ja")) {
                // This removes the 3 characters of "/ja" or "\ja", so "/r/x/ja" becomes "/r/x".
                demosroot = demosroot.substring(0, demosroot.length() - 3);
            }
        }

        return demosroot;
    }

    private void addVariableToDom(Document xsl, String variable, String messageString)
    {
        Element variableNode = xsl.createElementNS(sTransformNs, "variable");
        xsl.getFirstChild().appendChild(variableNode);
        variableNode.setAttribute("name", variable);
        // Each value goes into a CDATA section, so resource text containing markup characters is
        // passed to the stylesheet as literal text.
        variableNode.appendChild(xsl.createCDATASection(messageString));
    }

    /**
     * Returns <code>label</code> if the selected node has the same xml file as its parent, which indicates
     * that it is not the root of the file; otherwise returns "".
     */
    private String determineSection(DefaultMutableTreeNode selectedNode, String label)
    {
        String sectionLabel = "";

        String fixedXmlfilename = ((DemoItem)selectedNode.getUserObject()).getXmlFilename();

        DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode)selectedNode.getParent();

        Object parentUserObject = parentNode.getUserObject();
        if (parentUserObject != null && parentUserObject instanceof DemoItem) {
            String parentXmlfilename = ((DemoItem)parentUserObject).getXmlFilename();

            // A node from the same xml file as its parent is a section inside that file, not the
            // file's root.
            if (fixedXmlfilename.equals(parentXmlfilename)) {
                sectionLabel = label;
            }
        }
        return sectionLabel;
    }

    /**
     * Read the contents of <code>filename</code> and return it. If not found then return a string
     * saying file not found. If filename starts with $docroot then translate that into the full
     * absolute path name.
     */
    private String readFileIntoDescription(String filename)
    {
        boolean useDocrootPrefix = false;

        // "$docroot" (8 characters) is replaced by the doc root. A missing file under the docroot
        // produces a link to the help error page, and any other missing file produces a message
        // naming it.
        if (filename.startsWith("$docroot")) {
            filename = resolveDocrootPrefix(filename);
            useDocrootPrefix = true;
        }

        String htmlText = "";

        File file = new File(filename);

        if (file.exists()) {
            htmlText = FileUtils.getFileContents(filename);
        } else if (useDocrootPrefix) {
            Object[] makeErr = { "file:/" + getHelpErrPage() };
            String errorPage = "<p><p>" +
                HelpUtils.sRes.getString("demos.cantfinddemoinhelp") + "<p>";
            String msg = MessageFormat.format(errorPage, makeErr);

            htmlText = msg; // just output the message
        } else {
            Object[] makeErr = { filename };
            String errorPage = "<p><p>" +
                HelpUtils.sRes.getString("demos.cantfinddemo") + "<p>";
            String msg = MessageFormat.format(errorPage, makeErr);

            htmlText = msg; // just output the message
        }
        return htmlText;
    }

    // Path of the help error page.
    private String getHelpErrPage()
    {
        return Matlab.matlabRoot() + "/toolbox/local/helperr.html";
    }

    private static String resolveDocrootPrefix(String filename)
    {
        String tmp = MLHelpServices.getDocRoot() + "/";

        return tmp + filename.substring("$docroot".length());
    }

    private static class DemoErrorHandler implements ErrorHandler
    {
        public void error(SAXParseException exception) {
            System.out.println(exception.getLocalizedMessage());
        }

        public void fatalError(SAXParseException exception) {
            System.out.println(exception.getLocalizedMessage());
        }

        public void warning(SAXParseException exception) {
            System.out.println(exception.getLocalizedMessage());
        }
    }

    /**
     * Selects a node when it is expanded.
     */
    private class RichsTreeExpansionListener implements TreeExpansionListener
    {
        public void treeCollapsed(TreeExpansionEvent event) { }

        public void treeExpanded(TreeExpansionEvent event) {
            // Expanding a node also selects it.
            fTree.setSelectionPath(event.getPath());
        }
    }

    //Listeners for the nodes in this demos panel
    class ExplorerKeyListener extends KeyAdapter
    {
        public void keyPressed(KeyEvent e)
        {
            // Enter opens or toggles the selected node, while navigation keys only follow the link
            // of the node they move to.
            if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                executeCommand(kOpen);
            }
        }

        public void keyReleased(KeyEvent e)
        {
            // Follow the link of the newly selected node after a navigation key.
            if (e.getKeyCode() == KeyEvent.VK_UP || e.getKeyCode() == KeyEvent.VK_DOWN ||
                e.getKeyCode() == KeyEvent.VK_LEFT || e.getKeyCode() == KeyEvent.VK_RIGHT ||
                e.getKeyCode() == KeyEvent.VK_PAGE_DOWN || e.getKeyCode() == KeyEvent.VK_PAGE_UP) {
                executeCommand(kFollowLink);
            }
        }
    }

    private class ExplorerMouseAdapter extends MouseAdapter
    {
        private Point fLastClickPoint;

        public void mousePressed(MouseEvent e)
        {
            // The popup trigger comes on press on some platforms and on release on others, so both
            // handlers check for it.
            if (e.isPopupTrigger()) {
                doContextMenuStuff(e);
            } else {
                if (e.getClickCount() == 1) {
                    executeCommand(kFollowLink);
                }
            }

            // On Unix, a double click is handled on press; on other platforms, on release. On
            // press it runs before fLastClickPoint is updated, so it uses the previous press,
            // which for a double click is the first click.
            if (PlatformInfo.isUnix()) {
                doStuff(e);
            }
            fLastClickPoint = e.getPoint();
        }

        public void mouseReleased(MouseEvent e)
        {
            if (e.isPopupTrigger()) {
                doContextMenuStuff(e);
            } else {
                // We see this as an open event on PCs.
                if (!PlatformInfo.isUnix()) {
                    doStuff(e);
                }
            }
        }

        private void doStuff(MouseEvent e)
        {
            if (e.getClickCount() == 2) {
                // Use the location of the last press.
                TreePath selectionPath = fTree.getClosestPathForLocation(fLastClickPoint.x, fLastClickPoint.y);
                DefaultMutableTreeNode node = (DefaultMutableTreeNode)selectionPath.getLastPathComponent();

                // For a parent node, a double click only relabels the menu entry; only leaves are
                // opened.
                if ((node.getChildCount() > 0) && fTree.isExpanded(selectionPath)) {
                    fOpenCloseMenu.setText(HelpUtils.sRes.getString("action.Close"));
                } else if ((node.getChildCount() > 0) && !fTree.isExpanded(selectionPath)) {
                    fOpenCloseMenu.setText(HelpUtils.sRes.getString("action.Open"));
                } else {
                    executeCommand(kOpen, selectionPath);
                }
            }
        }

        // Show the popup menu for the selected node with Open/Close or Run Demo, Edit Source and Refresh.
        private void doContextMenuStuff(MouseEvent e)
        {
            if (fTree.isSelectionEmpty()) {
                return;
            }

            TreePath selectionPath = fTree.getSelectionPath();
            DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode)selectionPath.getLastPathComponent();
            DemoItem selectedDemo = (DemoItem)selectedNode.getUserObject();
            String xmlFile = selectedDemo.getXmlFilename();

            // Only let 'Edit Source' work if we have a defined source for this node.
            fEditAction.setEnabled(xmlFile != null && xmlFile.length() > 0);

            // If we have children, then we show this popup either saying "Open" or "Closed".
            if ((selectedNode.getChildCount() > 0) && fTree.isExpanded(selectionPath)) {
                fOpenCloseMenu.setText(HelpUtils.sRes.getString("action.Close")); // the tree is "open" so close it
                fOpenAction.setEnabled(true);
            } else if ((selectedNode.getChildCount() > 0) && !fTree.isExpanded(selectionPath)) {
                fOpenCloseMenu.setText(HelpUtils.sRes.getString("action.Open"));
                fOpenAction.setEnabled(true);
            } else if (fTree.getRowCount() == 1 &&
                       selectedDemo.getLabel().equals(HelpUtils.sRes.getString("status.scanning"))) {
                // Disable the run demo feature while scanning.
                fOpenAction.setEnabled(false);
            } else if (selectedDemo.getLabel().equals(sIntroPageName)) {
                fOpenAction.setEnabled(false);
            } else {
                fOpenCloseMenu.setText(HelpUtils.sRes.getString("action.RunDemo"));
                fOpenAction.setEnabled(true);
            }

            Object theButton = e.getSource();
            if (theButton instanceof Component) {
                fPopupMenu.show((Component)theButton, e.getX(), e.getY());
            }
        }
    }


    /**
     * Set the wait cursor on or off. Off the EDT, the change is posted to the EDT.
     */
    public void setWaitCursor(boolean state)
    {
        // Cursor changes are made only on the EDT. Calls from MATLAB threads are posted there.
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new CursorHandler(state));
        } else {
            Cursor cursor;
            if (state) {
                cursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
            } else {
                cursor = Cursor.getDefaultCursor();
            }
            setCursor(cursor);
        }
    }

    private class CursorHandler implements Runnable
    {
        private boolean fOn;

        public CursorHandler(boolean on)  {
            this.fOn = on;
        }

        public void run()  {
            setWaitCursor(fOn);
        }
    }

    // Extracts the m-function name from a callback. Callbacks starting with web or playbackdemo
    // give an empty string.
    public static String getDemoFuncNameFromCallback(String oldStr)
    {
        // Any callback starting with these letters counts, so "website..." also yields "".
        if (oldStr.startsWith("web") || oldStr.startsWith("playbackdemo")) {
            return "";
        } else {
            // Strip these function names and their quotes off to get the demo name.
            String[] tmpArray = { "xpgallry", "xpmovie", "sshow", "playshow" };

            for (int j = 0; j < tmpArray.length; j++) {
                if (oldStr.startsWith(tmpArray[j])) {
                    // This assumes one separator character after the function name. For example,
                    // "sshow('x')" becomes "'x')", then "x)" after the quotes are removed, and
                    // finally "x" once the ')' is stripped. "foo(1)" becomes "foo".
                    oldStr = oldStr.substring(tmpArray[j].length() + 1, oldStr.length());
                    oldStr = StringUtils.replaceAllStrings(oldStr, "'", "");
                }
            }

            // Keep only the part before the first space.
            if (oldStr.indexOf(" ") != -1) {
                oldStr = oldStr.substring(0, oldStr.indexOf(" "));
            }

            // Keep only the part before the first parenthesis.
            if (oldStr.indexOf("(") != -1) {
                oldStr = oldStr.substring(0, oldStr.indexOf("("));
            }

            oldStr = StringUtils.stripChar(oldStr, ' ');
            oldStr = StringUtils.stripChar(oldStr, ';');
            oldStr = StringUtils.stripChar(oldStr, ')');
        }
        return oldStr;
    }

    private class ExplorerCompletionObserver implements CompletionObserver
    {
        public ExplorerCompletionObserver() {
        }

        public void completed(int code, Object retval) {
            setWaitCursor(false);
        }
    }

    void refresh()
    {
        // The panel is disabled and shows the wait cursor while the tree is rebuilt; the cursor is
        // cleared when loading finishes.
        setEnabled(false);
        setWaitCursor(true);
        populate("", sIntroPageName, true);
    }

    class RefreshAction extends AbstractAction
    {
        public RefreshAction() {
            super(HelpUtils.sRes.getString("action.Refresh"));
        }

        public void actionPerformed(ActionEvent e) {
            refresh();
        }
    }

    class OpenAction extends AbstractAction
    {
        public OpenAction() {
            super(HelpUtils.sRes.getString("action.Open"));
        }

        public void actionPerformed(ActionEvent e) {
            executeCommand(kOpen);
        }
    }

    class EditAction extends AbstractAction
    {
        public EditAction() {
            super(HelpUtils.sRes.getString("action.EditSource"));
        }

        public void actionPerformed(ActionEvent e) {
            if (fTree.isSelectionEmpty()) {
                return;
            }

            TreePath selectionPath = fTree.getSelectionPath();
            DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode)selectionPath.getLastPathComponent();
            DemoItem selectedDemo = (DemoItem)selectedNode.getUserObject();

            String xmlFileName = selectedDemo.getXmlFilename();
            setWaitCursor(true);
            // Single quotes in the path are quoted so it stays one MATLAB string literal.
            fMatlab.evalConsoleOutput("edit('" + StringUtils.quoteSingleQuotes(xmlFileName) + "')",
                                      new ExplorerCompletionObserver());
        }
    }

    private class DemosRenderer extends DefaultTreeCellRenderer
    {
        ImageIcon myIcon = null;

        public Component getTreeCellRendererComponent(JTree tree,
                                                      Object value,
                                                      boolean sel,
                                                      boolean expanded,
                                                      boolean leaf,
                                                      int row,
                                                      boolean hasFocus)
        {
            super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

            DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
            if (!(node.getUserObject() instanceof DemoItem)) {
                setText("Example Help"); // shouldn't happen
            } else {
                // TreeNode really has a DemoItem.
                DemoItem item = (DemoItem)node.getUserObject();
                String label = item.getLabel();
                myIcon = item.getIcon();

                setText(label);
                setIcon(myIcon);
            }

            // Always set the tooltip to null or it shows up where one was already put.
            setToolTipText(null);
            // Selected rows are left non-opaque so the default selection painting shows.
            // Unselected rows take the navigator colors.
            setOpaque(sel ? false : true);
            if (!sel) {
                setForeground(HelpNavigator.getTextColor());
                setBackground(HelpNavigator.getBackgroundColor());
            }
            return this;
        }
    }
}
