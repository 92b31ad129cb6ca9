package com.mathworks.mde.help;

import com.mathworks.mlwidgets.util.productinfo.ProductInfoUtils;

import java.util.Hashtable;

import javax.swing.ImageIcon;

import org.w3c.dom.Node;

//
// An item in Help Browser's Contents tree.
//
class ContentsItem
{
    /**
     * Shared by all items and keyed by icon location string. It creates one ImageIcon per location
     * and never evicts.
     */
    private static Hashtable fHashtable = new Hashtable();
    private String fLabel;
    private ImageIcon fIcon = null;
    private String fFilename;
    private String fProductName;
    private Node fXmlNode;


    //
    // Construct a new contents item using the provided data.
    //
    ContentsItem(String label, String iconLoc, String filename,
                 String productName, Node xmlNode)
    {
        // A null iconLoc, as used for placeholders, leaves fIcon null.
        fLabel = label;

        // If the icon image has been seen previously, get it out of
        // the hashtable...otherwise, create a new instance of the icon
        // image and cache it in the hashtable.
        if (iconLoc != null)
        {
            if (!fHashtable.containsKey(iconLoc))
            {
                // Built only on the first use of a location. Later items with the same location
                // share this instance.
                fIcon = new ImageIcon(getImageName(iconLoc));
                fHashtable.put(iconLoc, fIcon);
            }
            else
            {
                fIcon = (ImageIcon) fHashtable.get(iconLoc);
            }
        }

        fFilename = filename;
        fProductName = productName;
        fXmlNode = xmlNode;
    }


    //
    // Get the label used for this doc.
    //
    String getLabel()
    {
        return fLabel;
    }


    //
    // Get the icon for this doc.
    //
    ImageIcon getIcon()
    {
        return fIcon;
    }


    //
    // Get the filename for this doc.
    //
    String getFilename()
    {
        return fFilename;
    }


    //
    // Get the product name for this doc.
    //
    String getProductName()
    {
        return fProductName;
    }


    //
    // Get the node for this doc.
    //
    Node getNode()
    {
        return fXmlNode;
    }


    //
    // Store the filename for this contents item.
    //
    void setFilename(String filename)
    {
        fFilename = filename;
    }


    //
    // Store the xmlnode for this contents item.
    //
    void setXmlNode(Node xmlNode)
    {
        fXmlNode = xmlNode;
    }


    //
    // Resolves the icon location to the image file to use.
    //
    private String getImageName(String filename)
    {
        return ProductInfoUtils.getToolboxDirectory(filename);
    }


    //
    // Returns the label of this item.
    //
    public String toString()
    {
        // The default JTree renderer shows a node's user object through toString, so this is the
        // text shown in the tree.
        return fLabel;
    }
}
