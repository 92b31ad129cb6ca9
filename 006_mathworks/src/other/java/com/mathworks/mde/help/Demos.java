/*
 * Shows a Swing tree of demos inside the help navigator and acts on what the user picks in it. On
 * first use or on refresh, the tree gets an intro node and a "scanning" placeholder. Once MATLAB
 * is ready, a loader asks MATLAB for every demos.xml on the path and for extra DOM documents, then
 * passes them to an event-thread task that builds the category nodes, hangs product subtrees under
 * them, prunes and merges those categories, then selects and syncs. Mouse, key and menu input all
 * go through executeCommand. A single action shows a demo, an HTML file, or HTML made by an XSL
 * transform of a demos.xml; a double action runs the demo's command in MATLAB or toggles
 * expansion. fNodeMap maps demo identifiers to tree nodes so the current demo can be scrolled into
 * view.
 */
package com.mathworks.mde.help;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mlwidgets.help.DemoInfoItem;
import com.mathworks.mlwidgets.help.DemoInfoUtils;
import com.mathworks.mlwidgets.help.DemoParser;
import com.mathworks.mlwidgets.help.DemoTreeItem;
import com.mathworks.mlwidgets.html.PageChangedListener;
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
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
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;

/**
 * The first instance constructed is kept in sProductPanel. The tree and its model are built lazily
 * by the first populate call, so fTree, fModel, fTopNode and the popup actions stay null until
 * then, and clear() can drop the tree again so that the next populate rebuilds it.
 */
class Demos extends MJPanel implements HelpNavigatorTabItem {
    private static final String sMLImagePath = "$toolbox/matlab/icons/matlabicon.gif";
    private static final String sSLImagePath = "$toolbox/simulink/simulink/simulinkicon.gif";
    private static final String sIntroImagePath = "$toolbox/matlab/icons/greencircleicon.gif";
    /**
     * Serves both as the intro node's label and as the default selection target; findItem matches
     * it by case-insensitive prefix, not by equality.
     */
    private static final String sIntroPageName = HelpUtils.getLocalizedString("demos.intro");
    private static final String sMatlabName = "MATLAB";
    private static final String sSimulinkName = "Simulink";
    private static final String sToolboxesName = HelpUtils.getLocalizedString("demos.toolboxes");
    private static final String sBlocksetsName = HelpUtils.getLocalizedString("demos.blocksets");

    /**
     * Invisible root that every top-level node hangs from; refresh empties it and the load
     * sequence refills it.
     */
    private DefaultMutableTreeNode fTopNode;
    /**
     * Kept in a field so that the finishing task, or the failure task in LoadDemosThread, can
     * remove this placeholder by identity.
     */
    private DefaultMutableTreeNode fScanningNode;
    /**
     * The toolboxes and blocksets category nodes receive products of type "toolbox" and
     * "blockset"; adjustNodes removes either one when it ends up with no children.
     */
    private DefaultMutableTreeNode fToolboxNode;
    private DefaultMutableTreeNode fBlocksetNode;
    /**
     * Synthetic category nodes made by createTopLevelNodes, as opposed to the two fields below,
     * which hold the product subtree whose own label equals sMatlabName or sSimulinkName;
     * adjustToplevelNode merges each real subtree into its category.
     */
    private DefaultMutableTreeNode fMatlabNode;
    private DefaultMutableTreeNode fSimulinkNode;
    private DefaultMutableTreeNode fRealMatlabNode;
    private DefaultMutableTreeNode fRealSimulinkNode;

    /**
     * Set only by the first constructor call and never reassigned here.
     */
    private static Demos sProductPanel = null;

    /**
     * Prefix for every built-in demos.xml, page and stylesheet path below.
     */
    private static String sMatlabRoot = Matlab.matlabRoot();

    private Matlab fMatlab = new Matlab();
    private MJTree fTree;
    private MJScrollPane fScrolledTree;
    private DefaultTreeModel fModel;

    /**
     * Set only when the MATLAB conversion call returns a Document or a Document array; any other
     * result leaves the previous value in place.
     */
    private Document[] fOldDemoDocuments; // documents returned by convertdemostodom

    private MJPopupMenu fPopupMenu;
    private RefreshAction fRefreshAction;
    private OpenAction fOpenAction;
    private EditAction fEditAction;
    private JMenuItem fOpenCloseMenu;
    private DemoParser fParser;

    /**
     * Read by MyPageChangedListener: while false, one page change skips syncing and sets it back
     * to true.
     */
    private boolean fSync = true;
    /**
     * Toggled by tabSelected and tabUnselected; page changes sync the tree only while this is
     * true.
     */
    private boolean fIsShowing = false;

    /**
     * Filled by createTreeNode, keyed by DemoUtils.getIdentifier; when two items share an
     * identifier, the node added later replaces the earlier one.
     */
    private Map<String, DefaultMutableTreeNode> fNodeMap = new HashMap<String, DefaultMutableTreeNode>();

    /**
     * One lazily created builder shared by processXmlFilename and createIndexFromXml, used both
     * for parsing and for making the generated stylesheet document.
     */
    private static DocumentBuilder documentBuilder = null;

    /**
     * The XSLT namespace URI that every element of the generated stylesheet is created in.
     */
    private static String sTransformNs = "http://www.w3.org/1999/XSL/Transform";
    
    /**
     * Creates the shared builder on first call and installs DemoErrorHandler, so parse problems
     * are printed instead of going to the default handler; later calls return the same instance.
     */
    private static DocumentBuilder getDocumentBuilder() {
        if (documentBuilder==null) {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            try {
                documentBuilder = factory.newDocumentBuilder();
            } catch (ParserConfigurationException pce) {
                pce.printStackTrace();
            }
            documentBuilder.setErrorHandler(new DemoErrorHandler());
        }
        return documentBuilder;
    }

    /**
     * Sets only the name, layout and demo parser; nothing is added to the panel until populate
     * builds the tree.
     */
    public Demos() {
        setName("Help Demos");
        if (sProductPanel == null) sProductPanel = this;

        setLayout(new BorderLayout());

        fParser = new DemoParser();
    }

    void populate() {
        populate(null, null, false);
    }

    void populate(String cat, String prod) {
        populate(cat, prod, false);
    }

    /**
     * Builds the tree if needed and reseeds it on first use or on refresh; otherwise it only
     * reselects. Example: the first call with (null, null) creates the tree, adds the intro and
     * scanning nodes and starts loading. A later call with ("", sIntroPageName) does nothing,
     * because the category is empty and the product is the intro page. A later call with (null,
     * "abc") queues makeSelection, which finds the category null and so restores the old selection
     * or falls back to the intro page.
     */
    private void populate(String selectedCategory, String selectedProduct, boolean refresh) {
        boolean initializeTree = false;

        if (fTree == null) {
            initializeTree = true;
            createDemoTree();
        }

        // Refresh discards all previous top-level nodes, including the categories, before the same
        // seeding used for a new tree.
        if (refresh) fTopNode.removeAllChildren();

        if (initializeTree || refresh) {
            // add first child, which is "getting started with matlab"
            fTopNode.add(new DefaultMutableTreeNode(new TopLevelDemoItem(sIntroPageName, sIntroImagePath,
                FileUtils.getLocalizedFilename(sMatlabRoot + "/toolbox/matlab/demos/demos.xml"), "html/getting_started.html")));
            // second child is "scanning for demos..."
            fScanningNode = new DefaultMutableTreeNode(new TopLevelDemoItem(HelpUtils.getLocalizedString("status.scanning"), sMLImagePath, "", ""));
            fTopNode.add(fScanningNode);
            // Reloading here makes the two placeholder nodes visible right away, before the
            // asynchronous load starts.
            fModel.reload();

            // The requested selection is carried through the load so it is applied only after the
            // real nodes exist.
            loadDemos(selectedCategory, selectedProduct);
        }
        else if (isNotEmpty(selectedCategory) || (selectedProduct!=null && !selectedProduct.equals(sIntroPageName))) {
            // The tree is already loaded, so the selection is queued without reloading the model.
            makeSelection(selectedCategory, selectedProduct, false);
        }
    }

    /**
     * Builds the tree, its listeners, popup menu and renderer, then places it in a scroll pane at
     * the panel's center. fTree is assigned first so that the overridden setFont, setBackground
     * and setForeground calls below also reach the tree.
     */
    private void createDemoTree() {
        fTree = new MJTree();
        fTree.setName("Demos Tree");
        fTree.getAccessibleContext().setAccessibleName("Help Demos");
        setFont(HelpNavigator.getNavigatorFont());
        setBackground(HelpNavigator.getBackgroundColor());
        setForeground(HelpNavigator.getTextColor());
        fTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        fTree.setRightSelectionEnabled(true);
        // The invisible root is hidden so the top-level nodes look like roots; MakeSelectionThread
        // turns root handles on once real content is loaded.
        fTree.setRootVisible(false);
        fTree.setShowsRootHandles(false);
        fTree.setCellViewerEnabled(true);

        // add the key listener to the tree
        fTree.addKeyListener(new ExplorerKeyListener());

        // add mouselistener for single and double clicks
        fTree.addMouseListener(new ExplorerMouseAdapter());
        // special listener to ensure that nodes that are expanded are selected
        fTree.addTreeExpansionListener(new RichsTreeExpansionListener());

        fTree.setAntialiased(HelpNavigator.isFontAntialiased());

        // add an invisible root on which the demos are hung

        fTopNode = new DefaultMutableTreeNode("invisible node");
        // fModel caches this model for the reload calls made after nodes are changed directly,
        // without model events.
        fTree.setModel(new DefaultTreeModel(fTopNode));
        fModel = (DefaultTreeModel) fTree.getModel();

        // Also creates fRefreshAction, which stays disabled until a load finishes or fails.
        createPopupMenu(); // special menu for demos

        DemosRenderer renderer = new DemosRenderer();
        // set the height of one row for efficiency - assume they're all
        // that big
        fTree.setRowHeight(renderer.getPreferredSize().height);
        // The row height was fixed from this renderer's preferred size before it was installed, so
        // every row gets that height.
        fTree.setCellRenderer(renderer);
        fScrolledTree = new MJScrollPane(fTree);
        fScrolledTree.setName("Demo Tree Scrollpane");
        add(fScrolledTree, BorderLayout.CENTER);
        validate();
    }

    /**
     * Each of these overrides updates the panel first and forwards to the tree only once it
     * exists; createDemoTree reapplies the navigator settings when it builds the tree.
     */
    public void setFont(Font font) {
        super.setFont(font);
        if (fTree != null) {
            fTree.setFont(font);
        }
    }

    /**
     * Has no effect before the tree exists; createDemoTree reads HelpNavigator.isFontAntialiased
     * itself at that point.
     */
    public void setFontAntialiased(boolean isAntialiased) {
        if (fTree != null) {
            fTree.setAntialiased(isAntialiased);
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
     * Schedules the load only when MATLAB is available; otherwise the scanning placeholder stays
     * and the refresh action stays disabled.
     */
    private void loadDemos(String selectedCategory, String selectedProduct) {
        if (fMatlab != null && Matlab.isMatlabAvailable())
            Matlab.whenMatlabReady(new LoadDemosThread(selectedCategory, selectedProduct));
    }

    /**
     * Marks the tab as showing before populating, so a selection made during populate can display
     * its page. The sync runs only when a current demo id is set.
     */
    public void tabSelected() {
        fIsShowing = true;
        populate(); // will repopulate only if necessary
        String demoId = DemoUtils.getCurrentDemoId();
        if (demoId!=null) syncDemos();
    }

    public void tabUnselected() {
        fIsShowing = false;
    }

    /**
     * Scheduled through Matlab.whenMatlabReady. It gathers data by calling MATLAB, and it makes
     * every tree change through invokeLater tasks, either FinishLoadThread or the failure task.
     */
    private class LoadDemosThread implements Runnable {
        private String fCategoryName;
        private String fProductName;

        public LoadDemosThread(String selectedCategory, String selectedProduct) {
            fCategoryName = selectedCategory;
            fProductName = selectedProduct;
        }

        public void run() {
            try {
                Vector demosToLoad = new Vector();
                // use "which" to get ALL demos.xml files on the path
                Object[] demoPaths = (Object[]) Matlab.mtFeval("which", new Object[]{"-all", "demos.xml"}, 1);
                for (int i = 0; i < demoPaths.length; i++) {
                    demosToLoad.addElement(FileUtils.getLocalizedFilename((String) demoPaths[i]));
                }
                // The conversion result may be one Document or an array of them; both forms are
                // normalized into the fOldDemoDocuments array.
                Object demosDoms = Matlab.mtFevalConsoleOutput("convertdemostodom", null, 1);

                if (demosDoms instanceof org.w3c.dom.Document) {
                    fOldDemoDocuments = new Document[1];
                    fOldDemoDocuments[0] = (Document) demosDoms;
                }
                else if (demosDoms instanceof org.w3c.dom.Document[]) {
                    fOldDemoDocuments = (Document[]) demosDoms;
                }

                // The wait cursor is cleared before the tree is built.
                DemoUtils.setWaitCursor(Demos.this,false);
                // The file list and the requested selection travel together to the event thread.
                SwingUtilities.invokeLater(new FinishLoadThread(demosToLoad, fCategoryName, fProductName));
            } catch (Exception ex) {
                ex.printStackTrace();
                // A failed load removes the placeholder and restores the cursor, refresh and panel.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        fTopNode.remove(fScanningNode);
                        fModel.reload();
                        DemoUtils.setWaitCursor(Demos.this,false);
                        fRefreshAction.setEnabled(true);
                        setEnabled(true);
                    }
                });
            }
        }
    }

    /**
     * Runs on the event thread, and the order of its steps matters. The placeholder is removed
     * first, because adjustNodes would not remove it: its label is none of the four category
     * names. The category nodes must exist before product nodes are routed into them. adjustNodes
     * needs fRealMatlabNode and fRealSimulinkNode, which are set while products are added.
     */
    private class FinishLoadThread implements Runnable {
        private Vector fXmlFiles;
        private String fCategoryName;
        private String fProductName;

        private FinishLoadThread(Vector demos, String category, String product) {
            fXmlFiles = demos;
            fCategoryName = category;
            fProductName = product;
        }

        public void run() {
            fTopNode.remove(fScanningNode);
            createTopLevelNodes();
            createProductNodes(fXmlFiles);
            // need to adjust things here
            adjustNodes();
            // Reloading is required because the nodes were added and moved directly on the node
            // objects, without firing model events.
            makeSelection(fCategoryName, fProductName, true);
            // The refresh action and the panel are enabled only now, which ends the disabled state
            // set by refresh().
            fRefreshAction.setEnabled(true);
            setEnabled(true);
            // Queued after the task posted by makeSelection, so the current demo is scrolled into
            // view only after the selection has been applied.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    syncDemos();
                }
            });
        }
    }

    /**
     * Defers the selection to a later event, so it runs after any node changes already queued.
     */
    private void makeSelection(String cat, String prod, boolean doReload) {
        // have to use an invokelater thread, because nodes may currently be
        // in the process of being added
        SwingUtilities.invokeLater(new MakeSelectionThread(cat, prod, doReload));
    }

    /**
     * Chooses the selection in this order: an explicit category and product, then the selection
     * that existed before, then the intro page.
     */
    private class MakeSelectionThread implements Runnable {
        private String fCategory;
        private String fProduct;
        private boolean fReloadModel;

        public MakeSelectionThread(String category, String product, boolean reloadModel) {
            fCategory = category;
            fProduct = product;
            fReloadModel = reloadModel;
        }

        public void run() {
            fTree.setShowsRootHandles(true);
            // Taken before any reload, because reloading the model rebuilds the tree's view and
            // the old path is restored from this value.
            TreePath oldSelection = fTree.getSelectionPath();
            // this makes sure the nodes show up for real
            if (fReloadModel) fModel.reload();
            // A non-null category and product must both be given. Example: refresh passes ("",
            // sIntroPageName), so selectProduct searches the top level for the intro node.
            if (fCategory != null && fProduct != null) {
                selectProduct(fCategory, fProduct);
            }
            else if (oldSelection != null) {
                fTree.setSelectionPath(oldSelection);
            }
            else {
                selectProduct("", sIntroPageName);
            }
        }
    }

    /**
     * Clears the selection, then finds the target. With an empty category, the product is searched
     * among the top-level nodes. Otherwise the category is found first, and expanded but not
     * selected, and the product is searched among its children. When nothing matches, the browser
     * is sent to the built-in nodemo page.
     */
    void selectProduct(String cat, String prod) {
        fTree.removeSelectionPath(fTree.getSelectionPath());
        DefaultMutableTreeNode ourNode = null;

        if (isNotEmpty(cat)) {
            DefaultMutableTreeNode catNode = findItem(fTopNode, cat, false);
            if (catNode != null) {
                ourNode = findItem(catNode, prod, true);
            }
        }
        else {
            ourNode = findItem(fTopNode, prod, true);
        }

        if (ourNode == null) {
            // oops, couldn't find it
            HelpBrowser.setCurrentLocation(FileUtils.getLocalizedFilename(sMatlabRoot +
                "/toolbox/matlab/demos/html/nodemo.html"), false);
        }

    }

    // return the node if you found it
    private DefaultMutableTreeNode findItem(DefaultMutableTreeNode parentNode, String item, boolean selectIt) {
        // Scans only the direct children, in order; the first one whose toString text starts with
        // the item, ignoring case, wins. Example: item "mat" matches a child labelled "MATLAB". An
        // empty item matches the first child.
        DefaultMutableTreeNode returnValue = null;

        for (int i = 0; i < parentNode.getChildCount(); i++) {
            DefaultMutableTreeNode aNode = (DefaultMutableTreeNode) parentNode.getChildAt(i);
            // case insensitive comparison
            if (aNode.toString().toLowerCase().startsWith(item.toLowerCase())) {
                // found it - now select it
                TreePath thePath = new TreePath(aNode.getPath());
                // The path is expanded even when selectIt is false, which is how a category opens
                // on the way to its product.
                fTree.expandPath(thePath);
                if (selectIt) {
                    fTree.setSelectionPath(thePath);
                    // Scrolls to the row index plus the child count, so the expanded children come
                    // into view too. Example: a node on row 3 with 5 children scrolls to row 8.
                    fTree.scrollRowToVisible(fTree.getRowForPath(thePath) + aNode.getChildCount());
                    Point curPoint = fScrolledTree.getViewport().getViewPosition();
                    // Keeps the vertical position but resets the horizontal scroll to the left
                    // edge.
                    fScrolledTree.getViewport().setViewPosition(new Point(0, curPoint.y));
                    // Displays the page, as a single click would, only while the panel is on
                    // screen.
                    if (isShowing()) executeCommand(1);
                }
                returnValue = aNode;
                break;
            }
        }
        return returnValue;
    }

    /**
     * Adds the four category nodes after the intro node, in a fixed order. The MATLAB and
     * sSimulinkName nodes use the nine-argument constructor with the icon and demos.xml path. The
     * toolboxes and blocksets nodes use the four-argument form with an HTML page relative to the
     * demos.xml.
     */
    private void createTopLevelNodes() {
        // demos 0 is matlab, 1 is a possible demo category "toolbox", 2 is
        // simulink, 3 is blockset(s)

        // the top node is Matlab
        fMatlabNode = new DefaultMutableTreeNode(new TopLevelDemoItem(sMatlabName, "", sMLImagePath, "",
                "", "", FileUtils.getLocalizedFilename(sMatlabRoot + FileUtils.fromJavaPath("/toolbox/matlab/demos/demos.xml")), "", ""));
        fTopNode.add(fMatlabNode);
        // Toolboxes node for the toolbox demos
        fToolboxNode = new DefaultMutableTreeNode(new TopLevelDemoItem(sToolboxesName, sMLImagePath,
                FileUtils.getLocalizedFilename(sMatlabRoot + "/toolbox/matlab/demos/demos.xml"), "html/toolboxes.html"));
        fTopNode.add(fToolboxNode);
        fSimulinkNode = new DefaultMutableTreeNode(new TopLevelDemoItem(sSimulinkName, "", sSLImagePath, "", "", "",
                FileUtils.getLocalizedFilename(sMatlabRoot + FileUtils.fromJavaPath("/toolbox/simulink/simdemos/demos.xml")), "", ""));
        fTopNode.add(fSimulinkNode);
        fBlocksetNode = new DefaultMutableTreeNode(new TopLevelDemoItem(sBlocksetsName, sSLImagePath,
                FileUtils.getLocalizedFilename(sMatlabRoot + "/toolbox/simulink/simdemos/demos.xml"), "html/blocksets.html"));
        fTopNode.add(fBlocksetNode);
    }

    /**
     * Adds the demos.xml files first, in the order "which" returned them, then each converted
     * document. The converted documents are processed with an empty file name and skip the
     * shouldShowDemo check that applies to files.
     */
    private void createProductNodes(Vector demos) {
        for (int i = 0; i < demos.size(); i++) {
            String filename = (String) demos.elementAt(i);
            processXmlFilename(filename);
        }
        // that is the end of the new demos.xml processing
        if (fOldDemoDocuments != null) {
            for (Document dom : fOldDemoDocuments) {
                addDemoItemToTree(fParser.processDocument("", dom));
            }
        }
    }

    /**
     * Parses one demos.xml, turns it into a demo item tree and adds that tree when
     * DemoInfoUtils.shouldShowDemo allows it. A file that is missing or fails to parse is reported
     * on standard output and skipped, so the remaining files still load; the reader is closed in
     * every case.
     */
    private void processXmlFilename(String filename) {
        File xmlFile = new File(filename);
        DemoTreeItem demoItem;
        DocumentBuilder parser = getDocumentBuilder();
        org.w3c.dom.Document doc;
        FileReader reader = null;
        try {
            reader = new FileReader(xmlFile);
            doc = parser.parse(new InputSource(reader));
            demoItem = fParser.processDocument(filename, doc);
            if (DemoInfoUtils.shouldShowDemo(demoItem)) {
                addDemoItemToTree(demoItem);
            }
        }
        catch (FileNotFoundException fnfe) {
            // The localized message takes the file name as its only argument.
            Object[] args = new Object[] {filename};
            String message = MessageFormat.format(HelpUtils.getLocalizedString("demos.filenotfound"), args);
            System.out.println(message);
        }
        catch (SAXParseException spe) {
            // this is not a problem with the demos.xml; it's a problem with one of the include files!!!
            System.out.println("Warning: In file " + filename + ", line " + spe.getLineNumber() + ", column " + spe.getColumnNumber()
                + ": "+ spe.getMessage());
        }
        catch (Exception ex) {
            ex.printStackTrace();
            System.out.println("Could not parse "  + filename);
        }
        finally {
            if (reader != null) {
                try {
                    reader.close();
                }
                catch (IOException ex) {
                    // Nothing more to do.
                }
            }
        }
    }

    /**
     * Routes a demo item tree by product type, ignoring case: "matlab", "toolbox", "simulink" and
     * "blockset" go into their category, sorted by label. A null or unknown type is appended
     * directly under the root, after the categories.
     */
    private void addDemoItemToTree(DemoTreeItem demoItem) {
        DefaultMutableTreeNode currTree = createTreeNode(demoItem);
        String productType = demoItem.getProductType();
        if (productType == null) {
            fTopNode.add(currTree);
        }
        else if (productType.toLowerCase().equals("matlab")) {
            if (demoItem.getLabel().equals(sMatlabName)) {
                // When several items carry this label, the last one added is the one adjustNodes
                // merges.
                fRealMatlabNode = currTree;
            }
            insertAlphabetically(fMatlabNode, currTree);
        }
        else if (productType.toLowerCase().equals("toolbox")) {
            insertAlphabetically(fToolboxNode, currTree);
        }

        else if (productType.toLowerCase().equals("simulink")) {
            if (demoItem.getLabel().equals(sSimulinkName)) {
                fRealSimulinkNode = currTree;
            }
            insertAlphabetically(fSimulinkNode, currTree);
        }
        else if (productType.toLowerCase().equals("blockset")) {
            insertAlphabetically(fBlocksetNode, currTree);
        }
        else {
            fTopNode.add(currTree);
        }
    }

    /**
     * Wraps the item and, recursively and depth first, all its children in tree nodes. Each item
     * that has a non-null identifier is registered in fNodeMap so that syncDemos can find it.
     */
    private DefaultMutableTreeNode createTreeNode(DemoTreeItem demoItem) {
        DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(demoItem);
        String identifier = DemoUtils.getIdentifier(demoItem);
        if(identifier!=null){
            fNodeMap.put(identifier, newNode);
        }
        List children = demoItem.getChildren();
        if (children != null) {
            for (Iterator i = children.iterator(); i.hasNext(); ) {
                DemoTreeItem currItem = (DemoTreeItem) i.next();
                DefaultMutableTreeNode currNode = createTreeNode(currItem);
                newNode.add(currNode);
            }
        }
        return newNode;
    }

    // some of the toplevel nodes need to be adjusted when they receive their products
    private void adjustNodes() {
        // go through the nodes - remove the empty toplevel nodes, and merge the
        // real MATLAB and Simulink product nodes into their toplevel nodes.
        // starting from the bottom makes it easier to get rid of them!

        for (int i = fTopNode.getChildCount() - 1; i >= 0; i--) {
            // Walks from the last child to the first, so removing index i does not shift the
            // children still to be visited.
            DefaultMutableTreeNode toplevel = (DefaultMutableTreeNode) fTopNode.getChildAt(i);
            DemoInfoItem demoItem = (DemoInfoItem) toplevel.getUserObject();

            // Only the four category labels are removed when they have no children; the intro node
            // and childless nodes of unknown type stay.
            if (toplevel.getChildCount() == 0) {
                // if it has no products/demos, get rid of it
                String nodeName = demoItem.getLabel();
                if (nodeName.equals(sMatlabName) || nodeName.equals(sSimulinkName) || nodeName.equals(sToolboxesName)
                        || nodeName.equals(sBlocksetsName)) {
                    fTopNode.remove(i);
                }
            }
            else if (demoItem.getLabel().equals(sMatlabName)) {
                // adjustToplevelNode receives i so a replacement node can be inserted at this same
                // position.
                adjustToplevelNode(i, toplevel, fRealMatlabNode, fMatlabNode);
            }
            else if (demoItem.getLabel().equals(sSimulinkName)) {
                adjustToplevelNode(i, toplevel, fRealSimulinkNode, fSimulinkNode);
            }
        }
    }

    /**
     * Merges the real product node into its category node; the callers pass the same node as
     * toplevel and nullNode. Example with one child: the real node is inserted at root index i and
     * the category is removed, so the product takes the category's place. Example with children
     * [X, real, Y] when real holds [A, B]: A and B are moved to the front, giving [A, B, X, real,
     * Y], then real is dropped, leaving [A, B, X, Y]. Nothing changes when realNode is null.
     */
    private void adjustToplevelNode(int i, DefaultMutableTreeNode toplevel, DefaultMutableTreeNode realNode, DefaultMutableTreeNode nullNode) {

        if (toplevel.getChildCount() == 1) {
            // its only child is the real node - put the real node in place of the toplevel node
            if (realNode != null) {
                // DefaultMutableTreeNode.insert first detaches the node from its current parent,
                // so the real node leaves the category here.
                fTopNode.insert(realNode, i);
                fTopNode.remove(nullNode);
            }
        }
        else {
            // it has other children too - move the children of the real node up
            // to the toplevel node and drop the real node
            if (realNode != null) {
                int insertIndex = 0;
                int numKids = realNode.getChildCount();
                // this for loop takes the first child of the real node numKids times and
                // inserts them, in order, at the front of the toplevel node.
                for (int j = 0; j < numKids; j++) {
                    // Each insert detaches the moved child from the real node, so index 0 always
                    // holds the next child to move.
                    nullNode.insert((DefaultMutableTreeNode) realNode.getChildAt(0), insertIndex++);
                }
                nullNode.remove(realNode);
            }
        }
    }

    // alphabetically insert the product
    private void insertAlphabetically(DefaultMutableTreeNode mainProd, DefaultMutableTreeNode curProd) {
        // Linear scan for the first child whose text is not less than the new one;
        // String.compareTo is case-sensitive. Example: children "Alpha" and "Gamma", inserting
        // "Beta", stops at index 1. An equal label is inserted before the existing one.
        if (mainProd.getChildCount() == 0) {
            mainProd.add(curProd);
        }
        else {
            int counter = 0;
            while (counter < mainProd.getChildCount() && mainProd.getChildAt(counter).toString().compareTo(curProd.toString()) < 0) {
                counter++;
            }
            mainProd.insert(curProd, counter);
        }
    }

    // false if a "student" or "nonstudent" dependency doesn't match this MATLAB
    private boolean isCorrectStudentStatus(String[] dependencies) {
        // Returns false at the first "student" or "nonstudent" entry that does not match
        // Matlab.isStudentVersion. Example: ["abc", "nonstudent"] on a student version gives
        // false. A null array, null entries and other dependencies leave it true.
        boolean status = true;
        // we need to differentiate between student and nonstudent, aka
        // commercial
        if (dependencies != null) {
            for (String dependency : dependencies) {
                if (dependency != null && dependency.length() > 0) {
                    if (dependency.equals("nonstudent")) {
                        status = !Matlab.isStudentVersion();
                    }
                    else if (dependency.equals("student")) {
                        status = Matlab.isStudentVersion();
                    }
                    // we don't care if node has any other type of dependency
                    if (!status) break;
                }
            }
        }
        return status;
    }

    private String[] getAllDependencies(Element node) {
        // you probably don't need more than 50 dependency statements in the xml
        String[] result = new String[50];
        int i = 0;
        NodeList deps = node.getElementsByTagName("dependency");

        for (int j = 0; j < deps.getLength(); j++) {
            Node currentDep = deps.item(j);
            if (currentDep != null) {
                result[i] = currentDep.getFirstChild().getNodeValue();
                i++;
            }
        }
        return result;
    }

    private void createPopupMenu() {
        // Builds the popup as open, edit and refresh separated by separators. fOpenCloseMenu keeps
        // the open item so its text can change between open, close and run-demo.
        fOpenAction = new OpenAction();
        fEditAction = new EditAction();
        fRefreshAction = new RefreshAction();
        MJPopupMenu.setDefaultLightWeightPopupEnabled(false);
        fPopupMenu = new MJPopupMenu();
        fOpenCloseMenu = fPopupMenu.add(fOpenAction);
        fPopupMenu.addSeparator();
        fPopupMenu.add(fEditAction);
        fPopupMenu.addSeparator();
        fPopupMenu.add(fRefreshAction);
        // Enabled again by FinishLoadThread or by the failure task in LoadDemosThread.
        fRefreshAction.setEnabled(false);
    }

    private void executeCommand(int clickCount) {
        // Acts on the current tree selection.
        executeCommand(clickCount, fTree.getSelectionPath());
    }

    /**
     * Performs a single or double action for the given path, but returns when the tree has no
     * selection. The page data come from the nearest node that has one, while the callback always
     * comes from the node that was clicked. Example: a parent with no file, description or xml
     * file takes its ancestor's page.
     */
    private void executeCommand(int clickCount, TreePath selectedRow) {
        if (fTree.isSelectionEmpty()) return;

        String textDescription, filename, callback, xmlFilename, type, source;
        boolean isLeaf;
        DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) selectedRow.getLastPathComponent();
        DemoInfoItem originalItem = (DemoInfoItem) selectedNode.getUserObject();
        isLeaf = selectedNode.getChildCount() == 0;
        DemoInfoItem currItem = originalItem;
        DefaultMutableTreeNode matchingNode = selectedNode;
        // for a non-leaf node without any page of its own, walk up to the nearest ancestor that has one
        while (!isLeaf && isEmptyOrNull(currItem.getFilename()) && isEmptyOrNull(currItem.getTextDescription())
                && isEmptyOrNull(currItem.getXmlFilename())) {
            matchingNode = (DefaultMutableTreeNode) matchingNode.getParent();
            // The walk ends quietly at the invisible root, whose user object is a String rather
            // than a DemoInfoItem.
            if (matchingNode == null) return;
            Object currNodeObj = matchingNode.getUserObject();
            if (!(currNodeObj instanceof DemoInfoItem)) return;
            currItem = (DemoInfoItem) currNodeObj;
        }

        filename = currItem.getFilename();
        textDescription = currItem.getTextDescription();
        callback = originalItem.getCallback();
        xmlFilename = currItem.getXmlFilename();
        type = currItem.getType();
        source = currItem.getSource();

        // single click - show the demo page
        if (clickCount == 1) {
            // A leaf is first shown through DemoUtils.displayDemo. When that fails, or for a
            // non-leaf, the choices in order are the HTML file, the index generated from the xml
            // file, and then the text description.
            boolean thisDemoWasShowed = false;
            // try to display leaf demos directly
            if (isLeaf) {
                thisDemoWasShowed = DemoUtils.displayDemo(currItem, callback, this);
            }
            // demo wasn't shown - fall back to original behavior
            if (!thisDemoWasShowed) {
                if (isNotEmpty(filename)) { // it's a real html file
                    HelpBrowser.setCurrentLocation(filename, false);
                }
                else if (isNotEmpty(xmlFilename)) {
                    createIndexFromXml(currItem, filename, selectedNode);
                }
                else {
                    HelpBrowser.setHtmlText(textDescription);
                }
            }
        }
        // button clicked twice - run or view
        else {
            // Runs the command for a leaf: a callback wins; otherwise an "M-file" source is opened
            // in the editor; otherwise the source itself is run. Example: empty callback, source
            // "abc", type "M-file" gives "edit abc". A non-leaf toggles its expansion.
            if (isLeaf) {
                String commandToRun = source;
                if (isNotEmpty(callback)) {
                    commandToRun = callback;
                }
                else if (isNotEmpty(source) && "M-file".equals(type)) {
                    commandToRun = "edit " + source;
                }
                DemoUtils.setWaitCursor(this,true);
                // The wait cursor set just above is cleared by ExplorerCompletionObserver when
                // MATLAB finishes evaluating the command.
                fMatlab.evalConsoleOutput(commandToRun, new ExplorerCompletionObserver());
            }
            else if (fTree.isExpanded(selectedRow)) {
                fTree.collapsePath(selectedRow);
            }
            else {
                fTree.expandPath(selectedRow);
            } // collapse or expand the row and kids
        }
    }

    /**
     * Does nothing when no current demo id is set or the id has no node; otherwise
     * HelpUtils.scrollToNode is given the viewport height to place the node.
     */
    private void syncDemos() {
        String currentDemoId = DemoUtils.getCurrentDemoId();
        if(currentDemoId!=null){
            DefaultMutableTreeNode nodeToSelect = fNodeMap.get(currentDemoId);
            if(nodeToSelect!=null){
                HelpUtils.scrollToNode(fTree, nodeToSelect, fScrolledTree.getViewport().getHeight());
            }
        }
    }

    /**
     * Turns a demos.xml into an HTML index page. It parses the file and removes demo items meant
     * for the other student or non-student version. It adds an m-file element next to each
     * callback that names a demo function. It then builds a stylesheet that imports demos.xsl and
     * defines localized variables, transforms the document, and shows the result as HTML in the
     * help browser.
     */
    private void createIndexFromXml(DemoInfoItem item, String filename, DefaultMutableTreeNode parent) {

        try {
            org.w3c.dom.Document doc = null;

            DocumentBuilder parser = getDocumentBuilder();
            // the file contained a pointer to an XML file
            String xmlFilename = item.getXmlFilename();
            File file = new File(xmlFilename);
            FileReader reader = null;
            try {
                reader = new FileReader(file);
                doc = parser.parse(new InputSource(reader));
            }
            catch (FileNotFoundException fnfe) {
                // A missing file or a parse error prints a message and returns; nothing is shown.
                Object[] args = new Object[] {file};
                String message = MessageFormat.format(HelpUtils.getLocalizedString("demos.filenotfound"), args);
                System.out.println(message);
                return;
            }
            catch (SAXParseException spe) {
                System.out.println("Could not parse " + xmlFilename);
                return;
            }
            finally {
                if (reader != null) {
                    // The reader is closed here even when a catch block has already returned.
                    reader.close();
                }
            }

            // before applying the stylesheet, need to remove demoitems that aren't for this department.
            // We need to test for "nonstudent" and "student," and remove if not the correct department type.
            // This is complicated by the fact that there can be multiple dependencies.
            // We shouldn't delete items that have other dependencies
            NodeList dItems = doc.getElementsByTagName("demoitem");

            // Iterates backwards because the NodeList from getElementsByTagName is live and
            // shrinks as items are removed.
            for (int i = dItems.getLength() - 1; i >= 0; i--) {
                Element currDemoNode = (Element) dItems.item(i);
                String[] dependencies = getAllDependencies(currDemoNode);

                if (!isCorrectStudentStatus(dependencies)) {
                    // Removing the element also removes everything nested in it.
                    currDemoNode.getParentNode().removeChild(currDemoNode);
                }
            }

            // handle the callback lines specially: if the callback names a demo function,
            // we want to insert the m-file link
            NodeList callbacks = doc.getElementsByTagName("callback");
            // Appending m-file elements does not change this callback list. Example: callback
            // "playshow('abcdemo')" adds <m-file>abcdemo</m-file> as the last child of the
            // callback's parent.
            for (int i = 0; i < callbacks.getLength(); i++) {
                String currCallback = callbacks.item(i).getFirstChild().getNodeValue();
                String mFileName = getDemoFuncNameFromCallback(currCallback);
                if (isNotEmpty(mFileName)) {
                    Element mFile = doc.createElement("m-file");
                    callbacks.item(i).getParentNode().appendChild(mFile);
                    mFile.appendChild(doc.createTextNode(mFileName));
                }
            }

            //
            // Start the XML/XSL transform
            //

            // This will be the xsl:stylesheet element in an
            // (as yet non-existent) stylesheet document
            Document xslStylesheet = null;
            // The generated stylesheet is a single xsl:stylesheet root, version 1.0, in the XSLT
            // namespace.
            Element root = null;

            // Create a DOM document that will serve as the stylesheet ...
            xslStylesheet = parser.newDocument();
            // which will have an xsl:stylesheet element
            root = xslStylesheet.createElementNS(sTransformNs, "stylesheet");

            root.setAttribute("version", "1.0");
            root.setAttribute("xmlns", sTransformNs);
            xslStylesheet.appendChild(root);

            // we always use the one in <matlabroot>/toolbox/matlab/demos/private
            Element xslImport = xslStylesheet.createElementNS(sTransformNs, "import");
            root.appendChild(xslImport);
            // The import is appended before any variable, since XSLT requires xsl:import to come
            // first in a stylesheet; the path is turned into a file URL so the transformer can
            // resolve it.
            xslImport.setAttribute("href", XMLUtils.filePathAsUrl(sMatlabRoot + "/toolbox/matlab/demos/private/demos.xsl"));

            // Add all our variables into the stylesheet
            addVariableToDom(xslStylesheet, "demosroot", getDemosroot(xmlFilename));
            addVariableToDom(xslStylesheet, "productlink", HelpUtils.getLocalizedString("demos.productlink"));

            addVariableToDom(xslStylesheet, "mfile", HelpUtils.getLocalizedString("demos.mfile"));
            addVariableToDom(xslStylesheet, "mfiledesc", HelpUtils.getLocalizedString("demos.mfiledesc"));
            addVariableToDom(xslStylesheet, "model", HelpUtils.getLocalizedString("demos.model"));
            addVariableToDom(xslStylesheet, "modeldesc", HelpUtils.getLocalizedString("demos.modeldesc"));

            addVariableToDom(xslStylesheet, "video", HelpUtils.getLocalizedString("demos.video"));
            addVariableToDom(xslStylesheet, "videodesc", HelpUtils.getLocalizedString("demos.videodesc"));

            addVariableToDom(xslStylesheet, "mgui", HelpUtils.getLocalizedString("demos.mgui"));
            addVariableToDom(xslStylesheet, "mguidesc", HelpUtils.getLocalizedString("demos.mguidesc"));

            addVariableToDom(xslStylesheet, "uses", HelpUtils.getLocalizedString("demos.uses"));

            // section and subsection labels from the product tree

            String section = "";
            String subsection = "";
            // Labels run from the clicked node upwards. Example: two labels [node, parent] make
            // the node's label the section. Three labels make the node the subsection and its
            // parent the section. Any other count leaves both empty.
            Vector labels = productTreeLabels(parent);
            if (labels.size() == 2)
                section = (String) labels.elementAt(0);
            if (labels.size() == 3) {
                subsection = (String) labels.elementAt(0);
                section = (String) labels.elementAt(1);
            }
            addVariableToDom(xslStylesheet, "section", section);
            addVariableToDom(xslStylesheet, "subsection", subsection);

            // Create a transformer from the stylesheet
            Transformer transformer = TransformerFactory.newInstance().newTransformer(new DOMSource(xslStylesheet));
            // Perform the transformation, sending the output to a String
            StringWriter output = new StringWriter();
            transformer.transform(new DOMSource(doc), new StreamResult(output));
            HelpBrowser.setHtmlText(output.toString());
        }
        catch (TransformerConfigurationException tce) {
            // Stylesheet setup errors print their message and location, and other failures print a
            // stack trace; in both cases the browser page is left unchanged.
            System.out.println(tce.getMessageAndLocation());
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Assumes the path ends with a separator followed by "demos.xml", ten characters in all.
     * Example: "/r/abc/ja/demos.xml" becomes "/r/abc/ja", and in a Japanese default locale it
     * becomes "/r/abc". Both separator styles are accepted.
     */
    private String getDemosroot(String xmlfile) {
        // strip the trailing separator and "demos.xml"
        String result = xmlfile.substring(0, xmlfile.length() - 10);

        // if it ends with /ja, then we don't need it
        if (Locale.getDefault().getLanguage().equals("ja")) {
            if (result.endsWith("\\ja") || result.endsWith("/ja")) {
                result = result.substring(0, result.length() - 3);
            }
        }
        return result;
    }

    // A general way to add strings into our stylesheet
    private void addVariableToDom(Document dom, String key, String value) {
        // Appends to the document's first child, which is the stylesheet root because it is the
        // only child added. Each call therefore adds the variable after the import and after
        // earlier variables. The value goes in a CDATA section, so markup characters in localized
        // text need no escaping.
        Element variable = dom.createElementNS(sTransformNs, "variable");
        // we never have to worry that xsl:variable has to come after xsl:param,
        // as there are no xsl:param elements
        dom.getFirstChild().appendChild(variable);
        variable.setAttribute("name", key);
        variable.appendChild(dom.createCDATASection(value));
    }

    /**
     * Returns an empty list when the node has no xml file. Otherwise the do-while always adds the
     * node's own label, then goes up while the ancestors share the same xml file. The invisible
     * root yields an empty file name, so the walk stops there at the latest.
     */
    private Vector productTreeLabels(DefaultMutableTreeNode parent) {
        Vector searchLabels = new Vector();

        // Note the xml filename of the original node (or get out if it is empty
        // altogether).
        String nodeXmlFilename = getXmlFilenameFromNode(parent);
        if (isEmptyOrNull(nodeXmlFilename))
            return (searchLabels);

        // Walk back up the tree, getting the labels of the nodes that
        // have the same xml file.
        DefaultMutableTreeNode localNode = parent;
        do {
            searchLabels.add(getLabelFromNode(localNode));
            localNode = (DefaultMutableTreeNode) localNode.getParent();
        } while (nodeXmlFilename.equals(getXmlFilenameFromNode(localNode)));

        return searchLabels;
    }

    /**
     * Gives an empty string both for a node without a DemoInfoItem and for an item without an xml
     * file, so callers can compare with equals.
     */
    private String getXmlFilenameFromNode(DefaultMutableTreeNode node) {
        // Return the xml filename associated with the given node (or the empty
        // string
        // if there is none)
        DemoInfoItem demo = getDemoItemFromNode(node);
        if (demo == null)
            return ("");
        else
            return (convertNullToEmpty(demo.getXmlFilename()));
    }

    private String getLabelFromNode(DefaultMutableTreeNode node) {
        // Return the node label associated with the given node (or the empty
        // string
        // if there is none)
        DemoInfoItem demo = getDemoItemFromNode(node);
        if (demo == null)
            return ("");
        else
            return (convertNullToEmpty(demo.getLabel()));
    }

    /**
     * Returns null for a null node, which is what getParent gives above the root, and for a node
     * whose user object is not a DemoInfoItem, such as the root's String.
     */
    private DemoInfoItem getDemoItemFromNode(DefaultMutableTreeNode node) {
        // Return the DemoInfoItem in a node (or null).
        if (node == null)
            return (null);
        Object nodeObj = node.getUserObject();
        if (nodeObj != null && nodeObj instanceof DemoInfoItem)
            return ((DemoInfoItem) nodeObj);
        else
            return (null);
    }

    private String convertNullToEmpty(String stringToClean) {
        // Make sure we don't process null strings
        if (stringToClean == null)
            return ("");
        else
            return (stringToClean);
    }

    /**
     * Prints each warning, error and fatal error to standard output.
     */
    private static class DemoErrorHandler implements ErrorHandler {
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
     * Selects every path that gets expanded, including the expansions made by findItem and
     * selectProduct; selecting a node does not run executeCommand.
     */
    private class RichsTreeExpansionListener implements TreeExpansionListener {
        public void treeCollapsed(TreeExpansionEvent event) {
            // intentionally does nothing
        }

        public void treeExpanded(TreeExpansionEvent event) {
            fTree.setSelectionPath(event.getPath());
        }

    }

    /**
     * Enter works like a double click. The navigation keys act on release, after the selection has
     * already moved, and then show the page of the new selection.
     */
    class ExplorerKeyListener extends KeyAdapter {
        public void keyPressed(KeyEvent ev) {
            if (ev.getKeyCode() == KeyEvent.VK_ENTER) executeCommand(2);
        }

        public void keyReleased(KeyEvent ev) {
            if (ev.getKeyCode() == KeyEvent.VK_UP || ev.getKeyCode() == KeyEvent.VK_DOWN || ev.getKeyCode() == KeyEvent.VK_LEFT
                    || ev.getKeyCode() == KeyEvent.VK_RIGHT || ev.getKeyCode() == KeyEvent.VK_PAGE_DOWN || ev.getKeyCode() == KeyEvent.VK_PAGE_UP) {
                executeCommand(1);
            }
        }
    }

    /**
     * A single press shows the page. Double clicks are handled on press on Unix and on release
     * elsewhere, because the two platforms order the press and release events differently.
     */
    private class ExplorerMouseAdapter extends MouseAdapter {
        private Point fLastClickPoint;

        public void mousePressed(MouseEvent ev) {
            if (ev.isPopupTrigger()) doContextMenuStuff(ev);
            else if (ev.getClickCount() == 1) executeCommand(1);
            // double clicking on UNIX throws mouseReleased after both
            // mousePressed events, Windows throws mouseReleased AFTER
            // second mousePressed event - solution: add the listener to
            // both mousePressed and mouseReleased - but differentiate
            // between the platforms
            if (PlatformInfo.isUnix()) doStuff(ev);
            // Stored after doStuff has run on Unix, so a double click there is resolved from the
            // point of the previous press.
            fLastClickPoint = ev.getPoint();
        }

        public void mouseReleased(MouseEvent ev) {
            if (ev.isPopupTrigger()) doContextMenuStuff(ev);
            else if (!PlatformInfo.isUnix()) doStuff(ev);
        }

        /**
         * Acts only on the second click. A node with children only updates the open/close menu
         * text; a leaf is run through executeCommand(2) on the path under the stored press point.
         */
        private void doStuff(MouseEvent ev) {
            // a click already happened, so we know it was on a node - but which one?

            if (ev.getClickCount() == 2) {
                // Takes the closest path, so a click beside the row's text still resolves to a
                // row.
                TreePath selectedPath = fTree.getClosestPathForLocation(fLastClickPoint.x, fLastClickPoint.y);
                // only nodes without kids run the command; for the others just update the menu text
                DefaultMutableTreeNode lastClickedNode = (DefaultMutableTreeNode) selectedPath.getLastPathComponent();
                if (lastClickedNode.getChildCount() > 0 && fTree.isExpanded(selectedPath)) {
                    fOpenCloseMenu.setText(HelpUtils.getLocalizedString("action.Close"));
                }
                else if (lastClickedNode.getChildCount() > 0 && !fTree.isExpanded(selectedPath)) {
                    fOpenCloseMenu.setText(HelpUtils.getLocalizedString("action.Open"));
                }
                else {
                    executeCommand(2, selectedPath);
                }
            }

        }

        /**
         * Sets up the popup for the current selection, then shows it. Edit is enabled only when
         * the item has an xml file. The open item reads Close or Open for a node with children, is
         * disabled for the lone scanning row and for the intro page, and reads Run Demo for other
         * leaves. Without a selection no menu appears.
         */
        private void doContextMenuStuff(MouseEvent ev) {

            // you didn't select anything, so reject the click
            if (fTree.isSelectionEmpty()) return;

            // Now correct the opencloseaction
            TreePath selectedRow = fTree.getSelectionPath();
            DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) selectedRow.getLastPathComponent();
            DemoInfoItem currItem = (DemoInfoItem) selectedNode.getUserObject();
            String xmlFilename = currItem.getXmlFilename();

            if (xmlFilename != null && xmlFilename.length() > 0) fEditAction.setEnabled(true);
            else fEditAction.setEnabled(false);

            if (selectedNode.getChildCount() > 0 && fTree.isExpanded(selectedRow)) {
                fOpenCloseMenu.setText(HelpUtils.getLocalizedString("action.Close"));
                fOpenAction.setEnabled(true);
            }
            else if (selectedNode.getChildCount() > 0 && !fTree.isExpanded(selectedRow)) {
                fOpenCloseMenu.setText(HelpUtils.getLocalizedString("action.Open"));
                fOpenAction.setEnabled(true);
            }
            // but if you got here, then the "open" really runs the demo
            // you're already scanning - don't let them try to launch the demo, it won't work
            else if (fTree.getRowCount() == 1 && currItem.getLabel().equals(HelpUtils.getLocalizedString("status.scanning"))) {
                fOpenAction.setEnabled(false);
            }
            // don't let them click on the first node
            else if (currItem.getLabel().equals(sIntroPageName)) {
                fOpenAction.setEnabled(false);
            }
            else {
                fOpenCloseMenu.setText(HelpUtils.getLocalizedString("action.RunDemo"));
                fOpenAction.setEnabled(true);
            }

            Object obj = ev.getSource();
            if (obj instanceof Component) {
                fPopupMenu.show((Component) obj, ev.getX(), ev.getY());
            }
        }
    }

    /**
     * Reduces a callback to a demo function name, or "" for web and playbackdemo callbacks; the
     * callback must not be null. Example: "playshow('abcdemo')" drops nine characters to
     * "'abcdemo')", loses its quotes and then its ")" to give "abcdemo". Similarly "sshow abc;"
     * gives "abc", and "abcdemo(1)" gives "abcdemo".
     */
    public static String getDemoFuncNameFromCallback(String callback) {
        // callbacks starting with web or playbackdemo name no demo function

        if (!callback.startsWith("web") && !callback.startsWith("playbackdemo")) {
            // remove the known launcher prefix and the quotes around its argument
            String[] prefixes = new String[] { "xpgallry", "xpmovie", "sshow", "playshow" };
            for (String prefix : prefixes) {
                if (callback.startsWith(prefix)) {
                    // Also skips the one character after the prefix, which is the space or opening
                    // parenthesis.
                    callback = callback.substring(prefix.length() + 1, callback.length());
                    callback = StringUtils.replaceAllStrings(callback, "'", "");
                }
            }
            // keep only the first word, up to any space or opening parenthesis
            if (callback.indexOf(" ") != -1) {
                callback = callback.substring(0, callback.indexOf(" "));
            }
            if (callback.indexOf("(") != -1) {
                callback = callback.substring(0, callback.indexOf("("));
            }

            // remove any closing parentheses, spaces, and semicolons
            callback = StringUtils.stripChar(callback, ' ');
            callback = StringUtils.stripChar(callback, ';');
            callback = StringUtils.stripChar(callback, ')');
        }
        else
            callback = "";

        return callback;
    }

    /**
     * Clears the wait cursor when MATLAB finishes the command, whatever the error code.
     */
    private class ExplorerCompletionObserver implements CompletionObserver {
        public ExplorerCompletionObserver() {
        } // default constructor

        public void completed(int errCode, Object errObj) {
            DemoUtils.setWaitCursor(Demos.this,false);
        }
    }
    
    /**
     * Removes the scroll pane and drops the tree, so the next populate call rebuilds it through
     * createDemoTree; the node fields keep their old values until then.
     */
    void clear() {
        if(fScrolledTree != null && fTree != null) {
            remove(fScrolledTree);
            fScrolledTree = null;
            fTree = null;
        }
    }
    
    /**
     * Disables the panel and shows the wait cursor until loading finishes. It clears the current
     * demo id, so the sync after loading does not jump, then reloads with the intro page selected.
     */
    void refresh() {
        setEnabled(false);
        DemoUtils.setWaitCursor(Demos.this,true);
        DemoUtils.setCurrentDemoId(null);
        populate("", sIntroPageName, true);
    }
    
    class RefreshAction extends AbstractAction {
        public RefreshAction() {
            super(HelpUtils.getLocalizedString("action.Refresh"));
        }

        public void actionPerformed(ActionEvent ev) {
            refresh(); // tree clears, reloads
        }
    }

    class OpenAction extends AbstractAction {
        public OpenAction() {
            super(HelpUtils.getLocalizedString("action.Open"));
        }

        /**
         * Uses the double-click behavior on the selection: it toggles a node with children and
         * runs a leaf.
         */
        public void actionPerformed(ActionEvent ev) {
            executeCommand(2);
        }
    }

    class EditAction extends AbstractAction {
        public EditAction() {
            super(HelpUtils.getLocalizedString("action.EditSource"));
        }

        /**
         * Opens the selected item's xml file in the MATLAB editor with a command such as
         * edit('/r/abc/demos.xml'). The path first goes through StringUtils.quoteSingleQuotes, and
         * ExplorerCompletionObserver clears the wait cursor afterwards.
         */
        public void actionPerformed(ActionEvent ev) {
            if (fTree.isSelectionEmpty()) return;
            String xmlFile;
            String cmd;

            TreePath selectedRow = fTree.getSelectionPath();
            DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) selectedRow.getLastPathComponent();
            DemoInfoItem currItem = (DemoInfoItem) selectedNode.getUserObject();
            DemoUtils.setWaitCursor(Demos.this,true);
            xmlFile = currItem.getXmlFilename();
            cmd = "edit('" + StringUtils.quoteSingleQuotes(xmlFile) + "')";
            fMatlab.evalConsoleOutput(cmd, new ExplorerCompletionObserver());
        }
    }

    // renders each demo node with its own label and icon
    private class DemosRenderer extends DefaultTreeCellRenderer {
        /**
         * A single renderer instance draws every row, so this field only holds the icon of the row
         * drawn most recently.
         */
        ImageIcon myIcon = null;

        public Component getTreeCellRendererComponent(final JTree tree, Object value, boolean selected, boolean expanded, boolean leaf,
                final int row, boolean hasFocus) {

            // The default renderer sets its state first; the text, icon and colors below then
            // override it.
            super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);

            DefaultMutableTreeNode renderNode = (DefaultMutableTreeNode) value;
            // Only the invisible root has a non-demo user object; every other node takes its label
            // and icon from its item.
            if (!(renderNode.getUserObject() instanceof DemoInfoItem)) {
                setText("MathWorks Help");
            }
            else {
                DemoTreeItem thisSection = (DemoTreeItem) renderNode.getUserObject();
                String nodeLabel = thisSection.getLabel();
                myIcon = thisSection.getIcon();
                setText(nodeLabel);
                setIcon(myIcon);
            }
            setToolTipText(null); // never show tooltips for demos
            // Non-opaque when selected, so the selection painting from the default renderer shows;
            // unselected rows use the navigator colors.
            setOpaque(!selected);
            if (!selected) {
                setForeground(HelpNavigator.getTextColor());
                setBackground(HelpNavigator.getBackgroundColor());
            }
            return this;
        }
    }

    public boolean requestFocusInWindow() {
        // Sends focus to the tree once it exists, otherwise to the panel.
        if (fTree!=null) return fTree.requestFocusInWindow();
        else return super.requestFocusInWindow();
    }

    // the top-level nodes have special names and icons - they are NOT pseudoproducts, nor products
    // they are either the intro page, Matlab, Simulink, Toolboxes, or Blocksets
    private class TopLevelDemoItem extends DemoTreeItem {
        /**
         * The nine-argument form sets every display field. The four-argument form sets only the
         * label, icon, xml file and relative page, leaving the rest at their DemoTreeItem
         * defaults.
         */
        public TopLevelDemoItem(String label, String product, String icon, String callback, String href, String desc, String xmlFilename, String type,
                String source) {
            setLabel(label);
            setProduct(product);
            setIconName(icon);
            setCallback(callback);
            setRelativeFilename(href);
            setTextDescription(desc);
            setXmlFilename(xmlFilename);
            setType(type);
            setSource(source);
        }

        public TopLevelDemoItem(String label, String icon, String xmlFilename, String href) {
            setLabel(label);
            setIconName(icon);
            setXmlFilename(xmlFilename);
            setRelativeFilename(href);
        }
    }
    
    private boolean isEmptyOrNull(String str){
        // Null and "" are treated alike by every page and xml-file check in this class.
        return(str == null || str.length() == 0);
    }

    private boolean isNotEmpty(String str){
        return !isEmptyOrNull(str);
    }
    
    private class MyPageChangedListener implements PageChangedListener {
        /**
         * Records the page as the current demo only when it is a known identifier, even while the
         * tab is hidden, so tabSelected can sync later. It syncs only when fSync is set, the tab
         * is showing and a current id exists; when fSync is false, it skips once and sets it back.
         */
        public void pageChanged(String cmd, String page) {
            if(fNodeMap.containsKey(page)){
                DemoUtils.setCurrentDemoId(page);
            }
            if(fSync){
                if(fIsShowing && DemoUtils.getCurrentDemoId()!=null){
                    syncDemos();
                }
            }else{
                fSync = true;
            }
        }
    }   
}
