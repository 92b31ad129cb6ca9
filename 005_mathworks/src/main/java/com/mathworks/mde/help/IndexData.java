/*
 * Builds a sorted index tree of help entries for one starting letter from each product's
 * helpindex.xml file. populate parses each file with getDomDocument, walks its indexitem elements
 * with addChildrenToModel, and places each entry through insertChild, which merges repeated
 * labels. fStartPos is shared between those two methods as the position where the next sorted
 * search begins. Another thread can set fStopRequested through requestStop to end a build early;
 * populate clears that flag when it starts.
 */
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

class IndexData
{
    private IndexNode fTopNode;
    private IndexModel fModel;
    /**
     * Index among the current parent's children where insertChild starts scanning;
     * addChildrenToModel resets it to 0 per call and restores it around recursion.
     */
    private int fStartPos;
    private static DocumentBuilder sDocBuilder;
    /**
     * Volatile so a stop set from another thread is seen by the loops in populate and
     * addChildrenToModel, which check it after each product and each element.
     */
    private volatile boolean fStopRequested = false;

    IndexData()
    {
        // The root item gets an empty filename, which IndexItem does not store, so the root has no
        // target.
        fTopNode = new IndexNode(new IndexItem("", "", "", true));
        fModel = new IndexModel(fTopNode);
    }

    IndexModel getTreeModel()
    {
        return fModel;
    }

    /**
     * Empties the tree but keeps the root, so the model returned by getTreeModel stays the same
     * object.
     */
    void clear()
    {
        if (fTopNode != null)
            fTopNode.removeAllChildren();
    }

    void requestStop()
    {
        fStopRequested = true;
    }

    void populate(HelpInfoItem [] helpInfo, char prefixChar)
    {
        // Reset here, so a requestStop made before populate begins has no effect.
        fStopRequested = false;
        fTopNode.removeAllChildren();
        String prefix = new Character(prefixChar).toString();
        // Each product is handled in its own try block: a failure is printed and the loop moves on
        // to the next product.
        for (int i = 0; i < helpInfo.length; i++)
        {
            try
            {
                String helpLoc = helpInfo[i].getHelpLoc();
                // Products with an empty help location, or that HelpInfo.shouldShowProduct
                // rejects, add nothing.
                if (!helpLoc.equals(""))
                {
                    if (HelpInfo.shouldShowProduct(helpInfo[i].getProductName()))
                    {
                        // A null result from getInputFilename skips the product.
                        String filename = HelpUtils.getInputFilename(helpLoc,
                                                                     "helpindex.xml",
                                                                     "helpindex.student.xml");
                        if (filename != null)
                        {
                            Document doc = getDomDocument(filename);
                            if (doc != null)
                            {
                                Element root = doc.getDocumentElement();
                                String jarName = helpLoc + "help.jar";
                                String hLoc;
                                if (!new File(jarName).exists())
                                {
                                    hLoc = helpLoc;
                                }
                                String productName = helpInfo[i].getProductName();
                                // Top-level call: product names are shown and trimming to the
                                // prefix letter is on.
                                addChildrenToModel(prefix, root, fTopNode, productName, true, helpLoc, true);
                            }
                        }
                    }
                }
                if (fStopRequested)
                    break;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }


    private void addChildrenToModel(String prefix, Node node, IndexNode topic, String productName, boolean showProductName, String helpLoc, boolean canTrimStart)
    {
        // Only indexitem children that have a first child and attributes are used; the label is
        // that first child's text, trimmed, and more than one child node marks the entry as having
        // sub-items.
        NodeList nodeList = node.getChildNodes();
        boolean done = false;
        int i = 0;
        // Each call starts its sorted search at the parent's first child.
        fStartPos = 0;
        while (i < nodeList.getLength() && !done)
        {
            Node subNode = nodeList.item(i);
            if (subNode.getNodeName().equals("indexitem"))
	    {
            	if (subNode.getFirstChild() != null)
		{
		    NamedNodeMap attrs = subNode.getAttributes();
		    if (attrs != null)
		    {
		    	String label = subNode.getFirstChild().getNodeValue().trim();
			int num = subNode.getChildNodes().getLength();
			boolean hasSubItems = (num > 1);
			String target = null;
			Node t = attrs.getNamedItem("target");
			if (t != null)
			{
			    target = t.getNodeValue();
			}
			else if (!hasSubItems)
			{
			    // An entry with no target and no sub-items points nowhere and is dropped.
			    i++;
			    continue;
			}
			// if we're trimming and this one does not start with the
			// prefix letter, then skip it, the assumption is that
			// all the letters that match the prefix are together
			// and sorted so no point continuing once we find one
			// that doesn't match
			if (canTrimStart && label.compareToIgnoreCase(prefix) < 0)
			{
			    i++;
			    continue;
			}
			// Example with prefix c: apple sorts before c and was skipped above, cat passes both
			// checks and is added, and dog ends the loop, so nothing after it in this file is
			// read.
			if (canTrimStart && !StringUtils.startsWith(label,
								    prefix,
								    0,
								    false))
			{
			    done = true;
			    break;
			}
			// An entry with sub-items but no target is a heading, so its product name is hidden;
			// its children show product names only when the parent showed it and had no target.
			boolean showItemProductName = showProductName;
			if (target == null && hasSubItems)
			    showItemProductName = false;
			IndexItem item = new IndexItem(label,
						       target,
						       productName,
						       showItemProductName);
			IndexNode currNode = insertChild(topic, new IndexNode(item));
			if (hasSubItems)
			{
			    // The recursive call resets fStartPos for the child list, so the position in this
			    // list is saved and restored around it.
			    int savedStartPos = fStartPos;
			    addChildrenToModel(prefix, subNode, currNode,
					       productName, showProductName && (target == null), helpLoc, false);
			    fStartPos = savedStartPos;
			}
		    }
		}
	    }
            // Checked after every element, so a stop request ends this level and then, through the
            // same check, each enclosing level and populate.
            if (fStopRequested)
                break;
            i++;
        }
    }

    /**
     * Places newChild among topic's children in case-insensitive label order, scanning forward
     * from fStartPos, and returns the node that now holds the entry, which may be an existing one.
     */
    private IndexNode insertChild(IndexNode topic, IndexNode newChild)
    {
        int i = fStartPos;
        // An empty parent takes the child directly; the next search then starts at 1.
        if (topic.getChildCount() == 0)
        {
            topic.add(newChild);
            i = 1;
        }
        else
        {
            IndexNode oldChild = null;
            // Stops at the first child whose label is not smaller than the new one, or at the end
            // of the list.
            while (i < topic.getChildCount())
            {
                oldChild = (IndexNode) topic.getChildAt(i);
                if (newChild.getLabel().compareToIgnoreCase(oldChild.getLabel()) > 0)
		{
		    i++;
                }
                else
		{
                    break;
                }
            }
            // Example: children alpha, beta, delta with fStartPos 0 and new label Cat: the scan
            // passes alpha and beta and stops at delta with i 2, the labels differ, Cat is
            // inserted at 2 and fStartPos becomes 2.
            if (oldChild != null)
            {
                IndexItem oldItem = (IndexItem)oldChild.getUserObject();
                // if this one matches an existing entry just add the filename
                // of the new one to the existing item's filename list
                if (newChild.getLabel().compareToIgnoreCase(oldItem.getLabel()) == 0)
                {
                    IndexItem newItem = (IndexItem)newChild.getUserObject();
                    // Same label and same product: the new target is added to the existing item,
                    // which then shows one numbered entry per target, and no node is inserted.
                    if (newChild.getProduct().compareTo(oldChild.getProduct()) == 0)
                    {
                        oldItem.addAdditionalFilename(newItem.getFilename());
                        oldItem.setShowProductName(true);
                        // The next search starts one position earlier, but not below 0.
                        if (i > 0)
                            i--;
                        fStartPos = i;
                        return oldChild;
                    }
                    else if (oldItem.getFilename() == null && newItem.getFilename() == null)
                    {
                        oldItem.setShowProductName(false);
                        if (i > 0)
                            i--;
                        fStartPos = i;
                        return oldChild;
                    }
                }
            }
            // If the scan ran off the end, or fStartPos was already past it, the child is
            // appended.
            if (i >= topic.getChildCount())
                topic.add(newChild);
            else
                topic.insert(newChild, i);
        }
        fStartPos = i;
        return newChild;
    }

    /**
     * Returns null when the file is missing or not well-formed, and also, after printing the
     * trace, on any other failure.
     */
    private static Document getDomDocument(String filename)
    {
        Document doc = null;
        try
        {
            // The builder is created once and kept in a static field for every later parse.
            if (sDocBuilder == null)
            {
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                // External entities are not resolved.
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                sDocBuilder = dbf.newDocumentBuilder();
                // Warnings are ignored, while errors and fatal errors are thrown so parsing stops
                // on them.
                sDocBuilder.setErrorHandler(new ErrorHandler()
                {
                    public void warning(SAXParseException exception) {  }
                    public void error(SAXParseException exception) throws SAXException { throw exception; }
                    public void fatalError(SAXParseException exception) throws SAXException { throw exception; }
                });
            }
            InputSource in = null;
            FileInputStream reader = null;
            try
            {
                reader = new FileInputStream(filename);
                in = new InputSource(reader);
                doc = sDocBuilder.parse(in);
            }
            // Skip files that are not well-formed.
            catch (SAXParseException e) { }
            // Skip files that are missing.
            catch (FileNotFoundException e) { }
            finally
            {
                // The stream is closed whether parsing succeeded or not; a failure to close is
                // printed by the outer catch.
                if (reader != null)
                    reader.close();
            }
        }
        catch (Exception ioe)
        {
            ioe.printStackTrace();
        }
        return doc;
    }
}
