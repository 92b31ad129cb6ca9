/*
 * Holds one entry of the help contents tree: its label, icon, target file, product name, source
 * XML node and, for add-ons, the parent product item. Icons are loaded once per icon name and
 * shared through a static cache.
 */
package com.mathworks.mde.help;

import com.mathworks.mlwidgets.util.productinfo.ProductInfoUtils;

import java.util.Hashtable;

import javax.swing.ImageIcon;

import org.w3c.dom.Node;

class ContentsItem {
    /**
     * Maps an icon name to its loaded icon, shared by all items; entries are never removed.
     */
    private static Hashtable fHashtable = new Hashtable();

    private String fLabel;
    private ImageIcon fIcon = null;
    private String fFilename;
    private String fProductName;
    private Node fXmlNode;

    private ContentsItem fParent;



    ContentsItem(String label, String iconName, String filename, String prodName, Node node)
    {
        fLabel = label;

        // A null icon name leaves the item without an icon.
        if (iconName != null) {
            if (!fHashtable.containsKey(iconName)) {
                // The name is resolved through the toolbox directory before the icon is loaded.
                fIcon = new ImageIcon(getImageName(iconName));
                fHashtable.put(iconName, fIcon);
            } else {
                fIcon = (ImageIcon) fHashtable.get(iconName);
            }
        }
        fFilename = filename;
        fProductName = prodName;
        fXmlNode = node;
    }

    String getLabel()
    {
        return fLabel;
    }


    ImageIcon getIcon()
    {
        return fIcon;
    }


    String getFilename()
    {
        return fFilename;
    }

    String getProductName() {
        return fProductName;
    }


    Node getNode() {
        return fXmlNode;
    }

    ContentsItem getParent() {
        return fParent;
    }

    void setFilename(String filename) {
        fFilename = filename;
    }

    void setXmlNode(Node node) {
        fXmlNode = node;
    }

    void setParent(ContentsItem parent) {
        fParent = parent;
    }
        
    private String getImageName(String icon)
    {
        return ProductInfoUtils.getToolboxDirectory(icon);
    }


    /**
     * The tree shows this label when it renders the node.
     */
    public String toString()
    {
        return fLabel;
    }

}
