/*
 * Builds the Swing tree model behind a help contents pane and fills it lazily. populate creates a
 * top node holding a "begin here" page, one node per shown top-level product with its add-on
 * products beneath, and a support page. Each product node starts with a "placeholder" child so it
 * can be expanded before its contents exist. loadProductNodeInfo later reads the product's
 * helptoc.xml, swaps the placeholder for the table-of-contents nodes and records the product as
 * loaded. Each node is also registered by file path in a lookup table that getNodeForFilename
 * reads, and model reloads are routed to the Swing event thread.
 */
package com.mathworks.mde.help;

import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.help.HelpInfo;
import com.mathworks.mlwidgets.help.HelpInfoItem;
import com.mathworks.mlwidgets.html.HTMLUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

class ContentsData {
    /**
     * Created on first use and shared by all instances.
     */
    private static DocumentBuilder sDocBuilder;
    private DefaultMutableTreeNode fTopNode = new DefaultMutableTreeNode("Top Level");
    private DefaultTreeModel fModel = new DefaultTreeModel(fTopNode);


    /**
     * Maps a product name to its help info, for top-level products and add-ons alike, including
     * products that get no node.
     */
    private Map fHelpInfoByProdName;
    /**
     * Holds the ContentsItem objects whose table of contents has been read with removeChildren
     * set.
     */
    private Set fLoadedProducts;

    /**
     * Maps a product name to the list of tree nodes for it; a name gains another node each time it
     * is repeated.
     */
    private Map fNodesByProdName;
    /**
     * Maps a file path to the first tree node registered for it; null until the first
     * registration.
     */
    private Hashtable fHashtable;


    /**
     * Carries a node to reloadModelMethod when a reload has to be posted to the event thread.
     */
    private class ReloadModelThread implements Runnable {

        private DefaultMutableTreeNode fNode;

        public ReloadModelThread(DefaultMutableTreeNode aNode) {
            fNode = aNode;
        }

        public void run() {
            reloadModelMethod(fNode);
        }
    }

    DefaultTreeModel getTreeModel() {
        return fModel;
    }

    /**
     * Each collection is null until populate runs, hence the guards; the emptied top node is then
     * reloaded.
     */
    void clear() {
        if (fLoadedProducts != null) {
            fLoadedProducts.clear();
        }
        if (fNodesByProdName != null) {
            fNodesByProdName.clear();
        }
        if (fHelpInfoByProdName != null) {
            fHelpInfoByProdName.clear();
        }
        if (fHashtable != null) {
            fHashtable.clear();
        }
        if (fTopNode != null) {
            fTopNode.removeAllChildren();
            reloadModel();
        }
    }

    /**
     * Recreates the maps and the set, so state from an earlier run is dropped even without clear.
     */
    void populate() {
        fLoadedProducts = new HashSet();
        fNodesByProdName = new HashMap();
        fHelpInfoByProdName = new HashMap();

        if (fTopNode != null) {
            fTopNode.removeAllChildren();
        }
        String docrootDir = MLHelpServices.getDocRoot() + File.separator;
        String helptoc = HelpUtils.getInputFilename(docrootDir, "begin_here.html", "begin_here.student.html");

        if (helptoc != null) {
            DefaultMutableTreeNode node = new DefaultMutableTreeNode(new ContentsItem(HelpUtils.getLocalizedString("contents.begin_here"), "$toolbox/matlab/icons/greencircleicon.gif", helptoc, "", null));
            fTopNode.add(node);

            // Keys use forward slashes so lookups match whatever the platform separator is.
            addNodeToHashTable(node, helptoc.replace('\\', '/'));
        }
        HelpInfoItem items[] = HelpInfo.getInstalledProductHelpInfo();

        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                HelpInfoItem item = items[i];

                // Every top-level item is recorded, but a node is made only when the product
                // should be shown and has a help location.
                if (item != null && item.isToplevel()) {
                    fHelpInfoByProdName.put(item.getProductName(), item);

                    String prodName = item.getProductName();
                    if (HelpInfo.shouldShowProduct(prodName)) {
                        if (!item.getHelpLoc().equals("")) {
                            String iconLoc = item.getHelpIconLoc();

                            ContentsItem contentsItem = new ContentsItem(prodName,
                                iconLoc, "", prodName, null);
                            DefaultMutableTreeNode topProd = new DefaultMutableTreeNode(contentsItem);
                            fTopNode.add(topProd);

                            List prodNodeList = (List) fNodesByProdName.get(prodName);
                            if (prodNodeList == null) {
                                prodNodeList = new ArrayList();
                                fNodesByProdName.put(prodName, prodNodeList);
                            }
                            prodNodeList.add(topProd);

                            // Gives the collapsed node a child so it can be expanded;
                            // loadProductNodeInfo removes it when the real contents arrive.
                            topProd.add(new DefaultMutableTreeNode(new ContentsItem(
                                "placeholder",
                                null, "", "", null)));

                            HelpInfoItem itemAddons[] = item.getHelpAddons();
                            if (itemAddons != null) {
                                for (int j = 0; j < itemAddons.length; j++) {
                                    HelpInfoItem addon = itemAddons[j];
                                    // Top-level entries among the add-ons are skipped. The rest
                                    // hang under the product with their parent set to the
                                    // product's item, so loading and load checks go through the
                                    // product first.
                                    if (!addon.isToplevel()) {
                                        String addonName = addon.getProductName();
                                        fHelpInfoByProdName.put(addonName, addon);

                                        ContentsItem addonItem = new ContentsItem(addonName,
                                            "$toolbox/matlab/icons/pagesicon.gif",
                                            "",
                                            addon.getProductName(),
                                            null);
                                        addonItem.setParent(contentsItem);
                                        DefaultMutableTreeNode addonNode = new DefaultMutableTreeNode(addonItem);
                                        topProd.add(addonNode);

                                        List addonNodeList = (List) fNodesByProdName.get(addonName);
                                        if (addonNodeList == null) {
                                            addonNodeList = new ArrayList();
                                            fNodesByProdName.put(addonName, addonNodeList);
                                        }
                                        addonNodeList.add(addonNode);

                                        addonNode.add(new DefaultMutableTreeNode(new ContentsItem("placeholder", null, "", "", null)));            
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // The support page is added, and the model reloaded, only when the product list is
            // non-null.
            String supportFile = docrootDir + "support" + File.separator + "support.html";

            if (new File(supportFile).exists()) {
                DefaultMutableTreeNode node = new DefaultMutableTreeNode(new ContentsItem(HelpUtils.getLocalizedString("contents.support"), "$toolbox/matlab/icons/webicon.gif", supportFile, "", null));
                fTopNode.add(node);
                addNodeToHashTable(node, supportFile.replace('\\', '/'));
            }
            reloadModel();
        }
    }

    /**
     * True only if the name has nodes and each node's item, along with its parent chain, is
     * loaded; an unknown name gives false. Nodes whose user object is not a ContentsItem are
     * passed over.
     */
    boolean isProductLoaded(String prodName) {
        List nodeList = (List) fNodesByProdName.get(prodName);
        if (nodeList != null) {
            Iterator it = nodeList.iterator();
            while (it.hasNext()) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) it.next();

                if (node.getUserObject() instanceof ContentsItem) {
                    if (!isProductLoaded((ContentsItem) node.getUserObject())) {
                        return false;
                    }
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * An add-on counts as loaded only if its parent product is loaded too; an item without a
     * parent depends only on the set.
     */
    boolean isProductLoaded(ContentsItem item) {
        // Is the product's parent or the product itself not loaded?
        ContentsItem parent = item.getParent();
        if (parent != null) {
            if (!isProductLoaded(parent)) {
                return false;
            }
        }
        return fLoadedProducts.contains(item);
    }

    /**
     * For every node of this name, the parent product is loaded first if needed, so an add-on's
     * tree is filled after the product's own contents.
     */
    void loadProductNodeInfo(String prodName) {
        List nodeList = (List) fNodesByProdName.get(prodName);
        if (nodeList != null) {

            Iterator it = nodeList.iterator();
            while (it.hasNext()) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) it.next();

                if (node.getUserObject() instanceof ContentsItem) {
                    ContentsItem item = (ContentsItem) node.getUserObject();

                    // Load the product's parent before loading the product
                    ContentsItem parentItem = item.getParent();
                    if (parentItem != null && !isProductLoaded(parentItem.getProductName())) {
                        loadProductNodeInfo(parentItem.getProductName());
                    }
                    if (item.getProductName().equals(prodName)) {
                        loadProductNodeInfo(node, true);
                    }
                }
            }
        }
    }

    String getNodeLabel(DefaultMutableTreeNode node) {
        String retval = "";

        if (node.getUserObject() instanceof ContentsItem) {
            retval = ((ContentsItem) node.getUserObject()).getLabel();
        }
        return retval;
    }

    /**
     * With removeChildren set, the placeholder is removed through the model and the remaining
     * children (the add-on nodes) are detached. The table of contents is then added with full
     * recursion and the detached nodes are appended after it, so add-ons follow the product's own
     * pages. Without removeChildren, only the node's own file name and XML node are set: no
     * children are added, the item is not marked loaded and no reload happens. Nothing is read
     * when the product has no help info or an empty help location.
     */
    void loadProductNodeInfo(DefaultMutableTreeNode node, boolean removeChildren) {
        if (node.getUserObject() instanceof ContentsItem) {
            ContentsItem item = (ContentsItem) node.getUserObject();
            String prodName = item.getProductName();

            String basePath = "";
            Vector childVector = null;

            HelpInfoItem info = (HelpInfoItem)fHelpInfoByProdName.get(prodName);
            if (info != null) {
                basePath = info.getHelpLoc();
                if (removeChildren) {
                    // Expects the node to have a child, as populate gives every product node one.
                    DefaultMutableTreeNode child = (DefaultMutableTreeNode) node.getChildAt(0);
                    if (getNodeLabel(child).equals("placeholder")) {
                        // Removing through the model fires the removal event for listeners; the
                        // remaining children are then detached directly.
                        getTreeModel().removeNodeFromParent(child);
                    }

                    if (node.getChildCount() > 0) {
                        for (int i = 0; i < node.getChildCount(); i++) {
                            if (childVector == null) {
                                childVector = new Vector();
                            }

                            childVector.addElement(node.getChildAt(i));
                        }

                        node.removeAllChildren();
                    }

                    // Marked loaded before the file is read, so a failed parse still counts as
                    // loaded.
                    fLoadedProducts.add(item);
                }
            }

            if (!basePath.equals("")) {
                try {
                    String tocfile = HelpUtils.getInputFilename(basePath, "helptoc.xml", "helptoc.student.xml");

                    if (tocfile != null) {
                        Document doc = getDomDocument(tocfile);

                        if (doc != null) {
                            Node rootNode = doc.getDocumentElement();
                            // Setting ignoreNodeName to true makes each top-level tocitem describe
                            // the product node itself rather than a new child.
                            addChildrenToModel(rootNode, node, prodName, basePath, removeChildren, true);
                        }
                    }
                } catch (Exception e) {
                    // Errors are printed and otherwise ignored; the detached children are still
                    // restored below.
                    e.printStackTrace();
                }
            }

            if (childVector != null) {
                for (int i = 0; i < childVector.size(); i++) {
                    node.add((DefaultMutableTreeNode) childVector.elementAt(i));
                }
            }
            if (removeChildren) {
                // Refreshes only the loaded subtree.
                reloadModel(node);
            }
        }
    }

    void reloadModel() {
        reloadModel(null);
    }

    /**
     * On the event thread the reload runs at once; otherwise it is queued. A null node reloads the
     * whole model.
     */
    private void reloadModel(DefaultMutableTreeNode node) {

        if (SwingUtilities.isEventDispatchThread()) {
            reloadModelMethod(node);
        } else {
            SwingUtilities.invokeLater(new ReloadModelThread(node));
        }
    }

    private void reloadModelMethod(DefaultMutableTreeNode node) {
        if (node == null) {
            fModel.reload();
        } else {
            fModel.reload(node);
        }

    }

    /**
     * Handles each "tocitem" child that has content and attributes. The label is the trimmed text
     * of its first child, and the target and image come from attributes. With ignoreNodeName, the
     * existing treeNode takes the target and XML node; otherwise a new child node is added. Nested
     * entries are built with a null product name and with ignoreNodeName false.
     */
    private void addChildrenToModel(Node node,
                                    DefaultMutableTreeNode treeNode,
                                    String prodName,
                                    String basePath,
                                    boolean recurse,
                                    boolean ignoreNodeName) {
        NodeList children = node.getChildNodes();

        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);

            if (child.getNodeName().equals("tocitem")) {
                if (child.getFirstChild() != null) {
                    NamedNodeMap attrs = child.getAttributes();

                    if (attrs != null) {
                        String label = child.getFirstChild().getNodeValue().trim();
                        String target = "";
                        String imagePath = null;

                        Node targetNode = attrs.getNamedItem("target");
                        if (targetNode != null) {
                            target = targetNode.getNodeValue();
                        }

                        Node imageNode = attrs.getNamedItem("image");
                        if (imageNode != null) {
                            imagePath = imageNode.getNodeValue();
                        } else if (treeNode == fTopNode) {
                            imagePath = "$toolbox/matlab/icons/book_mat.gif";
                        }

                        DefaultMutableTreeNode subNode = null;

                        if (ignoreNodeName) {
                            if (treeNode.getUserObject() instanceof ContentsItem) {
                                ContentsItem item = (ContentsItem) treeNode.getUserObject();

                                item.setFilename(target);
                                item.setXmlNode(child);
                                subNode = treeNode;
                            }
                        } else {
                            subNode = new DefaultMutableTreeNode(new ContentsItem(label, imagePath, target, prodName, child));
                            treeNode.add(subNode);
                        }

                        // A basePath of "doc/prod" gets a "/" so the key is "doc/prod/" followed
                        // by the file name taken from the target; an empty basePath gives a key
                        // starting with "/".
                        String bPath = basePath;
                        if (!basePath.endsWith("/")) {
                            bPath = bPath + "/";
                        }
                        addNodeToHashTable(subNode, bPath + HTMLUtils.getFilenameFromURL(target));

                        if (recurse) {
                            addChildrenToModel(child, subNode, null, basePath, true, false);
                        }
                    }
                }
            }
        }
    }

    /**
     * An existing key is never overwritten, so the first node registered for a path wins; 1009 is
     * the initial capacity.
     */
    private void addNodeToHashTable(DefaultMutableTreeNode node, String url) {
        if (fHashtable == null) {
            fHashtable = new Hashtable(1009);
        }
        if (!fHashtable.containsKey(url)) {
            fHashtable.put(url, node);
        }
    }

    /**
     * Returns null before any node is registered or when the path is unknown; the key must be in
     * the same form used at registration.
     */
    DefaultMutableTreeNode getNodeForFilename(String filename) {
        if (fHashtable == null) {
            return null;
        } else {
            return (DefaultMutableTreeNode) fHashtable.get(filename);
        }
    }

    /**
     * Builds the children from the XML node stored in the item with an empty base path, then
     * reloads the node directly on the calling thread.
     */
    void addChildrenToModel(DefaultMutableTreeNode node) {
        if (node.getUserObject() instanceof ContentsItem) {
            ContentsItem item = (ContentsItem) node.getUserObject();
            addChildrenToModel(item.getNode(), node, null, "", true, false);
        }
        fModel.reload(node);
    }

    /**
     * Returns null when the file is missing, after printing the position of a parse error, or
     * after printing any other failure.
     */
    private static Document getDomDocument(String path) {
        Document doc = null;

        try {
            if (sDocBuilder == null) {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                // Do not resolve external entities or load external DTDs
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                sDocBuilder = factory.newDocumentBuilder();
                // Errors and fatal errors are rethrown so that parse fails instead of returning a
                // partial document; warnings are dropped.
                sDocBuilder.setErrorHandler(new ErrorHandler() {

                    public void warning(SAXParseException e) {
                        // Ignore warnings
                    }

                    public void error(SAXParseException e) throws SAXException {
                        throw e;
                    }

                    public void fatalError(SAXParseException e) throws SAXException {
                        throw e;
                    }
                });
            }
            FileReader reader = null;
            try {
                reader = new FileReader(path);
                doc = sDocBuilder.parse(new InputSource(reader));
            } catch (SAXParseException err) {
                System.out.println("Warning: In file " + path + ", line " +
                    err.getLineNumber() + ", column " + err.getColumnNumber() +
                    ": " + err.getMessage());
            } catch (FileNotFoundException e) {
            } finally {
                if (reader != null) {
                    reader.close();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return doc;
    }

}
