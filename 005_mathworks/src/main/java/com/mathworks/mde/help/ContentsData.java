package com.mathworks.mde.help;

import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.help.HelpInfo;
import com.mathworks.mlwidgets.help.HelpInfoItem;
import com.mathworks.mlwidgets.html.HTMLUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

//
// A private utility class that contains the code used to manage all the data
// used on the Contents tab.
//
class ContentsData
{
    /**
     * Root of the tree. Its user object is a plain String, and every child added by populate holds
     * a ContentsItem.
     */
    private DefaultMutableTreeNode fTopNode;
    private DefaultTreeModel fModel;
    private HelpInfoItem [] fHelpInfo;
    /**
     * Maps a path with forward slashes to its tree node. The first node registered for a path is
     * kept, and later ones are ignored.
     */
    private Hashtable fHashtable;
    /**
     * Names of products whose helptoc XML has been read. It is null until populate runs.
     */
    private Vector fLoadedProducts;
    /**
     * Shared by every instance. It is created on the first parse and reused for every later file.
     */
    private static DocumentBuilder sDocBuilder;

    //
    // A simple constructor.
    //
    ContentsData()
    {
        fTopNode = new DefaultMutableTreeNode("Top Level");
        fModel = new DefaultTreeModel(fTopNode);
    }


    //
    // Get a pointer to the underlying model.
    //
    DefaultTreeModel getTreeModel()
    {
        return fModel;
    }


    //
    // Clear out the tree model and reset it to a clean state.
    //
    void clear()
    {
        // These fields stay null until populate or the first registration, so each one is checked
        // first.
        if (fLoadedProducts != null)
            fLoadedProducts.removeAllElements();

        if (fHashtable != null)
            fHashtable.clear();

        if (fTopNode != null)
        {
            fTopNode.removeAllChildren();
            reloadModel();
        }
    }

    void populate()
    {
        DefaultMutableTreeNode n;
        HelpInfoItem hii;
        HelpInfoItem [] kids;

        //
        // To the treemodel, add the top-level nodes that will expand to the
        // rest of the content, but only load in enough so that the user can
        // expand them. All the rest of the content will be loaded on an
        // as-needed basis.
        //

        // Initialize the variables.  fTopNode should already have been created
        // in the constructor.
        fLoadedProducts = new Vector();

        // Removing the old children first keeps a repeated populate from adding the top-level
        // nodes twice.
        if (fTopNode != null)
            fTopNode.removeAllChildren();

        // Check for begin_here.html.
        String inputFilename;
        String docRoot = MLHelpServices.getDocRoot() + File.separator;
        // A null result skips the Begin Here node.
        inputFilename = HelpUtils.getInputFilename(docRoot, "begin_here.html", "begin_here.student.html");
        if (inputFilename != null)
        {
            n = new DefaultMutableTreeNode
                (new ContentsItem
	         (HelpUtils.sRes.getString("contents.begin_here"),
                  "$toolbox/matlab/icons/greencircleicon.gif",
                  inputFilename, "", null));
            fTopNode.add(n);
            // Technically, we haven't yet loaded the begin_here.html doc into the
            // treemodel, but we'll need to use the information gleaned about it
            // when searching for the corresponding node in the treemodel, so
            // register the doc with the hashtable.
            addNodeToHashTable(n, inputFilename.replace('\\', '/'));
        }

        // Add a top-level node for each top-level doc.
        fHelpInfo = HelpInfo.getInstalledProductHelpInfo();
        // Returning here skips the product nodes, the support node and the model reload.
        if (fHelpInfo == null)
            return;

        for (int i = 0; i < fHelpInfo.length; i++)
        {
            hii = fHelpInfo[i];
            // Only top-level items get a node here. Addons are attached under their parent product
            // below.
            if (hii == null  ||  !hii.isToplevel())
                continue;

            String productName = hii.getProductName();
            if (!HelpInfo.shouldShowProduct(productName))
                continue;

            String helpLoc = hii.getHelpLoc();
            // Products without a help location get no node, so loadProductNodeInfo always finds a
            // location for the nodes made here.
            if(helpLoc.equals(""))
                continue;

            String icon = hii.getHelpIconLoc();
	    // The filename stays empty until the product's XML is loaded. loadProductNodeInfo(String)
	    // finds this node by its product name.
	    n = new DefaultMutableTreeNode(new ContentsItem(productName, icon, "", productName, null));
            // The placeholder child added next makes the node expandable. loadProductNodeInfo
            // removes it by its "placeholder" label.
            fTopNode.add(n);

            // Always add a placeholder node underneath.
            n.add(new DefaultMutableTreeNode(new ContentsItem("placeholder", null, "", "", null)));

            // If addons are being used, add their product
            // directories, one for each top-level addon doc.
            kids = hii.getHelpAddons();

            if (kids != null)
            {
                for (int j = 0; j < kids.length; j++)
                {
                    // This reuses hii, because the outer item is not needed after this point.
                    hii = kids[j];
                    // Top-level addons are skipped here because the outer loop already gives them
                    // their own node.
                    if (hii.isToplevel())
                        continue;

                    // Add a top-level node for the directory of this addon.
		    DefaultMutableTreeNode addNode = new DefaultMutableTreeNode(new ContentsItem(hii.getProductName(), "$toolbox/matlab/icons/pagesicon.gif", "", hii.getProductName(), null));
                    n.add(addNode);

                    // Always add a placeholder node underneath.
                    addNode.add(new DefaultMutableTreeNode(new ContentsItem("placeholder", null, "", "", null)));
                }
            } // if
        } // for

	String filename = docRoot + "support" + File.separator + "support.html"; 
	File f = new File( filename );
	if ( f.exists() ) {
	    n = new DefaultMutableTreeNode(new ContentsItem(HelpUtils.sRes.getString("contents.support"),
							    "$toolbox/matlab/icons/webicon.gif",
							    filename, "", null));
	    fTopNode.add(n);
	    // Technically, we haven't yet loaded the support.html doc into the
	    // treemodel, but we'll need to use the information gleaned about it
	    // when searching for the corresponding node in the treemodel, so
	    // register the doc with the hashtable.
	    addNodeToHashTable(n, filename.replace('\\', '/'));
        }
        
        // Listeners are told the whole tree changed.
        reloadModel();
    }


    //
    // Check if info for this product has already been loaded into the model.
    //
    boolean isProductLoaded(String productName)
    {
        // This is a linear scan, and the name must match exactly.
        for (int i = 0 ; i < fLoadedProducts.size() ; i++)
        {
            if (productName.equals((String) fLoadedProducts.elementAt(i)))
                return true;
        }

        return false;
    }


    //
    // Load the info from the XML file for this product into the model.
    //
    void loadProductNodeInfo(String prod)
    {
        // Only direct children of the root are searched. Begin Here and support nodes carry an
        // empty product name, so they match only an empty prod.
        for (int i = 0; i < fTopNode.getChildCount(); i++)
        {
            DefaultMutableTreeNode n =
                (DefaultMutableTreeNode)fTopNode.getChildAt(i);

            if (!(n.getUserObject() instanceof ContentsItem))
                continue;

            if (((ContentsItem)n.getUserObject()).getProductName().equals(prod))
            {
                // Passing true removes the placeholder, records the product as loaded and fires a
                // reload.
                loadProductNodeInfo(n, true);
                return;
            }
        }

    }


    //
    // Get the label for the given node.
    //
    String getNodeLabel(DefaultMutableTreeNode n)
    {
        String label = "";

        if (n.getUserObject() instanceof ContentsItem)
            label = ((ContentsItem) n.getUserObject()).getLabel();

        return label;
    }


    //
    // Load the info from the XML file for this product into the model.
    //
    void loadProductNodeInfo(DefaultMutableTreeNode node, boolean reload)
    {
        // Nodes without a ContentsItem, such as the root, have nothing to load.
        if (!(node.getUserObject() instanceof ContentsItem))
            return;

        DefaultMutableTreeNode placeholder;
        Document doc;
        String prod = ((ContentsItem)node.getUserObject()).getProductName();
        String fileLoc = "";
        String inputFilename;
        String productName;
        Vector badChildren = null;

        // Get the pathname of the XML file for this product.
        for (int i = 0; i < fHelpInfo.length; i++)
        {
            // The first matching entry wins. If none matches, fileLoc stays empty and the method
            // returns below.
            productName =  fHelpInfo[i].getProductName();
            if (productName.equals(prod))
            {
                fileLoc = fHelpInfo[i].getHelpLoc();

                // With reload, node must have at least one child, because getChildAt(0) throws on
                // a leaf.
                if (reload)
                {
                    // Remove the place holder node. and record
                    // information that this product has been loaded.
                    placeholder = (DefaultMutableTreeNode)node.getChildAt(0);

                    // The first child is removed only if it is the placeholder. Otherwise it is
                    // real content and is kept below.
                    if (getNodeLabel(placeholder).equals("placeholder"))
                        getTreeModel().removeNodeFromParent(placeholder);

                    // If this node has any children (i.e., if it is already
                    // completely loaded), then record them so they can be
		    // removed from the parent and reinserted later.
		    if (node.getChildCount() > 0)
		    {
			// Existing children, such as the addon nodes from populate, are saved here and
			// re-added after the XML entries so they follow them.
			for (int j = 0;  j < node.getChildCount(); j++)
			{
			    if (badChildren == null)
			    {
				badChildren = new Vector();
			    }
			    badChildren.add(node.getChildAt(j));
			}
			
			// The children are cleared now so the XML entries are added first.
			node.removeAllChildren();
		    }
		    
                    // The product is marked loaded before its XML is read, so a later failure
                    // still leaves it recorded.
                    fLoadedProducts.addElement(productName);
                }

                break;
            }
        }

        // This is reached with no matching product, or with one whose location is empty.
        if (fileLoc.equals(""))
            return;

        try
        {
            inputFilename = HelpUtils.getInputFilename(fileLoc,
                                                       "helptoc.xml",
                                                       "helptoc.student.xml");

            if (inputFilename == null)
                return;

            // Null when the file is missing or fails to parse.
            doc = getDomDocument(inputFilename);

            if (doc != null)
            {
                // With updateNode true, node itself takes the target and XML node of each
                // top-level tocitem, and the last one wins. Children are built only when reload is
                // true.
                addChildrenToModel(doc.getDocumentElement(),
                                   node, prod, fileLoc, reload, true);
            }
        }
        catch (Exception e)
        {
            // Failures are printed and swallowed. The product stays recorded as loaded.
            e.printStackTrace();
        }
        finally
        {
		// If there were any children stored in badChildren, then go ahead
		// and re-populate them, also when the XML is missing or fails.
		if (badChildren != null)
		{
		    for (int i = 0; i < badChildren.size(); i++)
		    {
			// Saved children go back in their original order, after the new XML entries.
			node.add((DefaultMutableTreeNode) badChildren.elementAt(i));
		    }
		}
		
                // Without reload, the node is updated but no model event is fired here.
                if (reload)
		    reloadModel(node);
        }
    }



    //
    // Invoke reloadModelMethod(), but simply pass in a null parameter,
    // indicating the root should be reloaded.
    //
    void reloadModel()
    {
        reloadModel(null);
    }


    //
    // Do some thread checking before invoking reloadModelMethod().  If
    // this method isn't being invoked from the AWT thread, use invokeLater()
    // to call it from within the AWT thread.
    //
    private void reloadModel(final DefaultMutableTreeNode node)
    {
        // Swing tree models must be changed on the event dispatch thread. Off that thread the
        // reload is queued, so it may happen after this method returns.
        if (SwingUtilities.isEventDispatchThread())
        {
            reloadModelMethod(node);
        }
        else
        {
            SwingUtilities.invokeLater(new ReloadModelThread(node));
        }
    }


    /**
     * Carries the node to the event dispatch thread. A null node means the whole tree.
     */
    private class ReloadModelThread implements Runnable
    {
        private DefaultMutableTreeNode fNode;

        public ReloadModelThread(DefaultMutableTreeNode n)
        {
            fNode = n;
        }

        public void run()
        {
            reloadModelMethod(fNode);
        }
    }


    //
    // Simply take the passed in node and call DefaultTreeModel's
    // reload(node) method with it.  If no node is passed in, call
    // DefaultTreeModel's reload() method.
    //
    private void reloadModelMethod(DefaultMutableTreeNode node)
    {
        // Null reloads from the root.
        if (node == null)
            fModel.reload();
        else
            fModel.reload(node);
    }


    //
    // Recursively walk the DOM document and add them to the treemodel.
    //
    private void addChildrenToModel(Node n,
                                    DefaultMutableTreeNode model,
                                    String prod, String loc,
                                    boolean recurse, boolean updateNode)
    {
        // Only "tocitem" elements are used. Text nodes and other elements are skipped, and nested
        // items are reached only through recursion.
        NodeList nl = n.getChildNodes();
        Node c;

        for (int i = 0; i < nl.getLength(); i++)
        {
            c = nl.item(i);

            if (c.getNodeName().equals("tocitem"))
            {
                // A tocitem with no child has no label text, so it is skipped along with its whole
                // subtree.
                if (c.getFirstChild() == null)
                    continue;

                //
                // Get the title and filename.
                //
                NamedNodeMap attributes = c.getAttributes();

                if (attributes == null)
                    continue;

                // The label is the trimmed first child's value. For example, "\n  Getting Started
                // " becomes "Getting Started".
                String label = c.getFirstChild().getNodeValue().trim();
                String filename = "";
                String image = null;

                // Without a target, the filename stays "".
                Node node = attributes.getNamedItem("target");
                if (node != null)
                    filename = node.getNodeValue();

                node = attributes.getNamedItem("image");
                if (node != null)
                    image = node.getNodeValue();
                else if (model == fTopNode)
                    image = "$toolbox/matlab/icons/book_mat.gif";

                //
                // Create the new model node and add to the model.
		// This is only done if we're not simply trying to
                // update the model node which was passed in.
                //
                DefaultMutableTreeNode newModel = null;
                // In update mode no node is created. The passed node absorbs the tocitem instead.
                if (updateNode)
                {
                    if (model.getUserObject() instanceof ContentsItem)
		    {
                        ContentsItem ci = (ContentsItem)model.getUserObject();
                        ci.setFilename(filename);
                        ci.setXmlNode(c);
                        newModel = model;
		    }
                }
                else
                {
                    newModel = new DefaultMutableTreeNode(new ContentsItem(label, image, filename, prod, c));
                    model.add(newModel);
                }
                String modLoc = loc;
                // This ensures exactly one slash is added. For example, loc "/doc/a" and "x.html"
                // give "/doc/a/x.html", and "/doc/a/" gives the same key.
                if (!loc.endsWith("/"))
                    modLoc = modLoc + "/";

                // A parent is registered before its children, so when several tocitems share a
                // file, the earliest in document order keeps the key.
                addNodeToHashTable(newModel, modLoc + HTMLUtils.getFilenameFromURL(filename));

                if (recurse)
                {
                    // Nested items get a null product name, always recurse and always create new
                    // nodes.
                    addChildrenToModel(c, newModel, null, loc, true, false);
                }
            }
        }
    }


    //
    // Add the node and the filename to the hashtable.
    //
    private void addNodeToHashTable(DefaultMutableTreeNode n, String filename)
    {
        // Created lazily with an initial capacity of 1009.
        if (fHashtable == null)
            fHashtable = new Hashtable(1009);

        // The first registration wins, so begin_here and support stay mapped to their top-level
        // nodes.
        if (!fHashtable.containsKey(filename))
            fHashtable.put(filename, n);
    }


    //
    // Get the node corresponding to this filename, if there is one.
    //
    DefaultMutableTreeNode getNodeForFilename(String filename)
    {
        // Returns null before anything has been registered.
        if (fHashtable == null)
            return null;

        return (DefaultMutableTreeNode) fHashtable.get(filename);
    }


    //
    // Walk the DOM document and add it to the treemodel.  The model
    // that gets passed in should correspond to the place in the current
    // treemodel where the info is to be placed.
    //
    void addChildrenToModel(DefaultMutableTreeNode model)
    {
        // Expands from the XML node stored in the item. With loc "", keys are "/" plus the file
        // name.
        if (model.getUserObject() instanceof ContentsItem)
        {
            addChildrenToModel(((ContentsItem)model.getUserObject()).getNode(), model, null, "", true, false);
        }

        // This calls fModel.reload directly rather than through the thread check, so callers
        // should be on the event dispatch thread.
        fModel.reload(model);
    }

    
    //
    // Get the DOM document for the XML file of the given filename.
    //
    private static Document getDomDocument(String filename)
    {
        Document doc = null;

        try
        {
            // The builder is built once and reused for every file.
            if (sDocBuilder == null)
            {
                DocumentBuilderFactory factory =
                DocumentBuilderFactory.newInstance();

                // Keep the parser from resolving external entities.
                try
                {
                    // These features stop the parser from resolving external entities. Parsers
                    // that lack them keep their defaults.
                    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                }
                catch (ParserConfigurationException pce)
                {
                    // Parser doesn't support these features; use its defaults.
                }

                sDocBuilder = factory.newDocumentBuilder();

                //
                // Ignore XML warnings; report errors.
                //
                sDocBuilder.setErrorHandler(new ErrorHandler()
                {
                    // Warnings are dropped. Errors and fatal errors are rethrown so the parse
                    // stops and reaches the SAXParseException handler below.
                    public void warning(SAXParseException e)
                    {
                    }
                    public void error(SAXParseException e) throws SAXException
                    {
                        throw e;    
                    }
                    public void fatalError(SAXParseException e)
                        throws SAXException
                    {
                        throw e;
                    }
                });
            }

            FileReader reader = null;
            try
            {
                reader = new FileReader(filename);
                doc = sDocBuilder.parse(new InputSource(reader));
            }
            catch (SAXParseException e)
            {
                // The parse error is printed, and doc stays null.
                System.out.println("Warning: In file " + filename + ", line " +
                                   e.getLineNumber() + ", column " +
                                   e.getColumnNumber() + ": " +
                                   e.getMessage());
            }
            catch (FileNotFoundException fnfe)
            {
                // Fail silently.
            }
            finally
            {
                if (reader != null)
                {
                    try
                    {
                        reader.close();
                    }
                    catch (IOException ioe)
                    {
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Null when the file is missing or parsing fails.
        return doc;
    }


}
