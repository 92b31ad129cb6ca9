package com.mathworks.mde.help;

import com.mathworks.mlwidgets.help.HelpInfo;
import com.mathworks.mlwidgets.help.HelpInfoItem;
import com.mathworks.util.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 *  Contains code for populating <code>IndexModel</code> using content
 *  of index files.
 */
class IndexData
{
    /**
     * Builds the index tree: one child of fTopNode per top-level index entry, kept in
     * case-insensitive label order across all product index files.
     */
    private IndexModel fModel;
    private IndexNode fTopNode;
    /**
     * Set by requestStop and cleared at the start of populate. It is checked after each index file
     * and after each XML child, so a stop leaves a partly filled tree.
     */
    private volatile boolean fStopRequested = false;

    /**
     * Constructor. Create initial data structure.
     */
    IndexData()
    {
        // The root item has an empty label. Populate and clear only remove its children, so fModel
        // stays bound to this same root.
        fTopNode = new IndexNode(new IndexItem("", "", "", true));
        fModel = new IndexModel(fTopNode);
    }

    /**
     * Access the index model.
     * @return The <code>IndexModel</code> instance.
     */
    IndexModel getTreeModel()
    {
        return fModel;
    }

    /**
     * Clear the index. Use this instead of <code>populate</code>
     * when populating the index is not desired.
     **/
    void clear()
    {
        if (fTopNode != null)
        {
            fTopNode.removeAllChildren();
        }
    }

    /**
     * Request that populating data this object is currently
     * engaged in be aborted. Use this whenever this class runs
     * in a background thread to allow that thread to be stopped
     * when the results of its operation are no longer wanted.
     **/
    void requestStop()
    {
        fStopRequested = true;
    }
    
    /**
     * Populate the index model using contents of the specified index files.
     **/
    void populate(HelpInfoItem[] helpTocItem, char prefix)
    {
        // Cleared first so that a stop requested during an earlier run does not cancel this one.
        fStopRequested = false;
        fTopNode.removeAllChildren();

        for (int i = 0; i < helpTocItem.length; i++)
        {
            try
            {
                String helpJarDir = helpTocItem[i].getHelpLoc();
                // An entry with an empty help location, or whose product is not to be shown, adds
                // nothing.
                if ((!helpJarDir.equals("")) && HelpInfo.shouldShowProduct(helpTocItem[i].getProductName()))
                {
                    String indexFilename = HelpUtils.getInputFilename(helpJarDir, "helpindex.xml", "helpindex.student.xml");
                    // A null name means this entry has no index file, so it is skipped.
                    if (indexFilename != null)
                    {
                        Document indexDocument = getDomDocument(indexFilename);
                        // Null when the file is missing or fails to parse.
                        if (indexDocument != null)
                        {
                            Element indexElement = indexDocument.getDocumentElement();

                            String helpJarFilename = helpJarDir + "help.jar";
                            if (!new File(helpJarFilename).exists())
                            {
                                helpJarFilename = helpJarDir;
                            }
                            String productName = helpTocItem[i].getProductName();

                            // Only top-level entries are filtered by the prefix character. Each
                            // file's entries are merged under the same root, with the product name
                            // shown by default.
                            addChildrenToModel(new Character(prefix).toString(),
                               indexElement, fTopNode, productName, true, helpJarDir, true);
                        }
                    }
                }
                // break out of populate method
                if (fStopRequested)
                {
                    return;
                }
            }
            catch (Exception x)
            {
                // A failure in one product's index is printed, and the loop goes on with the next
                // entry.
                x.printStackTrace();
            }
        }
    }
    
    /**
     * Recursively add items from <code>parentDomNode</code> and its children to the model.
     */
    private void addChildrenToModel(String prefix,  
                            Node parentDomNode,
                            IndexNode parentModelNode, 
                            String productName,
                            boolean showProductName,
                            String helpJarDir,
                            boolean startsWithPrefix)
    {
        // Process all the children of this XML element.
        NodeList indexItemNodes = parentDomNode.getChildNodes();
        boolean finished = false;
        // position holds the slot where the previous entry landed, so each insertion search starts
        // there instead of at 0. This relies on the file listing siblings in ascending
        // case-insensitive order. It restarts at 0 on every call, and so for every file.
        for (int i = 0, position = 0; i < indexItemNodes.getLength() && !finished; i++)
        {
            Node indexItemNode = indexItemNodes.item(i);

            // Add item to the index model
            if (indexItemNode.getNodeName().equals("indexitem") &&
                        indexItemNode.getFirstChild() != null)
            {
                NamedNodeMap indexItemAttrs = indexItemNode.getAttributes();
                if (indexItemAttrs != null)
                {
                    // The label is the trimmed value of the first child, which is expected to be
                    // the item's text. Any further child means nested entries (hasChildren).
                    String itemName = indexItemNode.getFirstChild().getNodeValue().trim();
                    String itemLink = null;
                    boolean hasChildren =
                        indexItemNode.getChildNodes().getLength() > 1;
                    
                    Node targetAttr = indexItemAttrs.getNamedItem("target");
                    if (targetAttr != null)
                    {
                        itemLink = targetAttr.getNodeValue();
                    }
                    else if (!hasChildren)
                    {
                        // No target, no children, so don't do anything
                        continue;
                    }

                    // optimize building the tree by checking
                    // to see if the item starts with the prefix
                    if (startsWithPrefix)
                    {
                        // if the current element is less than prefix,
                        // ignore it (but keep looking)
                        if (itemName.compareToIgnoreCase(prefix) < 0)
                        {
                            // Example with prefix "c": "abs" is skipped, "Cat" and "cos" are
                            // added, and "diff" ends the loop, since the file is taken to be
                            // sorted.
                            continue;
                        }
                        // if the current element no longer starts
                        // the letter we're looking for, quit
                        // (no more elements starting with that letter)
                        else if (!StringUtils.startsWith(itemName, prefix, 0, false))
                        {
                            // Stop adding items to model
                            finished = true;
                            break;
                        }
                    }
                    
                    // An entry without a link but with children does not
                    // show the product name.
                    boolean showProduct = showProductName;
                    if ((itemLink == null) && hasChildren)
                    {
                        showProduct = false;
                    }
                    
                    // create a node for the index item
                    IndexNode currentNode = new IndexNode(
                            new IndexItem(itemName, itemLink, productName, showProduct));
                    
                    // insertChild may return an existing node with the same label and product.
                    // Descendants are then attached under that merged node.
                    IndexNode parent = insertChild(parentModelNode, currentNode, position);
                    position = parent.getPosition();
                    
                    // Add descendants of this node to the model.
                    if (hasChildren)
                    {
                        // Children of a linked entry never show the product. Children of an
                        // unlinked entry inherit this level's setting.
                        showProduct = showProductName;
                        if (itemLink != null)
                        {
                            showProduct = false;
                        }
                        // startsWithPrefix is false below the top level, so every descendant of a
                        // kept entry is added.
                        addChildrenToModel(prefix, indexItemNode, parent, productName, showProduct, helpJarDir, false);
                    }
                }
            }
            // stop if requested
            if (fStopRequested)
            {
                // A stop ends this level, and each caller up the recursion stops at its next
                // check.
                break;
            }
        }
    }

    /**
     * Inserts pNode among parent's children in case-insensitive label order, scanning from pos.
     * Returns the node that now stands for the entry: pNode itself, or an existing sibling when
     * the entry was merged into it.
     */
    private IndexNode insertChild(IndexNode parent, IndexNode pNode, int pos)
    {
        int insertionLocation = pos;

        if (parent.getChildCount() != 0)
        {
            IndexNode nodeAtLocation = null;

            // look for an insertion (sorted order) position
            for ( ; insertionLocation < parent.getChildCount(); ++insertionLocation)
            {
                nodeAtLocation = (IndexNode)parent.getChildAt(insertionLocation);

                // Stops at the first child whose label is not less than the new one. A new label
                // equal to existing ones that is not merged therefore goes before them.
                if (pNode.getLabel().compareToIgnoreCase(nodeAtLocation.getLabel()) <= 0)
                    break;
            }

            // We found an item (nodeAtLocation) that pNode (the new item)
            // either comes before or is equal to (position-wise)
            if (nodeAtLocation != null)
            {
                // If the scan ran past the end, nodeAtLocation is the last child, whose label is
                // smaller, so the duplicate test below fails.
                IndexItem itemAtLocation = (IndexItem)nodeAtLocation.getUserObject();

                // if a duplicate entry is found, add pNode's target to TOC item
                if (pNode.getLabel().compareToIgnoreCase(itemAtLocation.getLabel()) == 0)
                {
                    // Same label: if the product matches too, merge the new
                    // item's target into the existing item.
                    IndexItem pNodeItem = (IndexItem)pNode.getUserObject();
                    if (pNode.getProduct().compareTo(nodeAtLocation.getProduct()) == 0)
                    {
                        itemAtLocation.addAdditionalFilename(pNodeItem.getFilename());
                        // A merged item shows its product even if the first copy hid it.
                        itemAtLocation.setShowProductName(true);
                        return nodeAtLocation;
                    }
                    else // does not match existing product so does not match existing left side item
                    {
                        // same label but different product: if neither has a
                        // target, keep the existing item and hide the product text
                        if ((itemAtLocation.getFilename() == null) &&
                                (pNodeItem.getFilename() == null))
                        {
                            // Two link-less entries with one label from different products
                            // collapse into one node with no product text, and their children are
                            // merged under it.
                            itemAtLocation.setShowProductName(false);
                            return nodeAtLocation;
                        }
                    }
                }
            }

            // A pos at or past the end, or a scan that ran off the end, appends.
            if (insertionLocation >= parent.getChildCount())
            {
                insertionLocation = parent.getChildCount();
                parent.add(pNode);
            }
            else
            {
                parent.insert(pNode, insertionLocation);
            }
        }
        else
        {
            parent.add(pNode);
            insertionLocation = 0;
        }

        // Recorded so the caller can resume its next search from this slot.
        pNode.setPosition(insertionLocation);
        return pNode;
    }

    /**
     * Shared by all calls and built once, on first use.
     */
    private static DocumentBuilder sDocBuilder;

    private static Document getDomDocument(String documentSource)
    {
        Document document = null;
        try
        {
            // create the document builder if it hasn't already been created
            if (sDocBuilder == null)
            {
                DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
                // don't resolve external entities
                docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                docBuilderFactory.setXIncludeAware(false);
                sDocBuilder = docBuilderFactory.newDocumentBuilder();
                // ignore warnings; errors abort parsing
                sDocBuilder.setErrorHandler(new ErrorHandler()
                {
                    public void warning(SAXParseException pException)
                    {
                        // no warnings
                        return;
                    }
                    public void error(SAXParseException pException)
                        throws SAXException
                    {
                        // Recoverable errors are thrown too, so any invalid document yields null
                        // rather than a partial tree.
                        throw pException;
                    }
                    public void fatalError(SAXParseException pException)
                        throws SAXException
                    {
                        throw pException;
                    }
                });
            }

            FileInputStream reader = null;
            try
            {
                // A missing file or a parse error leaves document null. Other failures are printed
                // below and also return null.
                reader = new FileInputStream(documentSource);
                document = sDocBuilder.parse(new InputSource(reader));
            }
            // catch missing file here, so we don't have to pre validate existence
            // we don't care about fatal SAX exceptions (very rare)
            catch (SAXParseException sx) {}
            catch (FileNotFoundException fnfx) {}
            finally
            {
                if (reader != null)
                    reader.close();
            }
        }
        // pass on other Exceptions - something bad happened!!
        catch (Exception x)
        {
            x.printStackTrace();
        }

        return document;
    }
}
