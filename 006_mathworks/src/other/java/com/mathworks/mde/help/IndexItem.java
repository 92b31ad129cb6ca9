package com.mathworks.mde.help;

import java.util.Vector;

/**
 * Contains data associated with an item in the index.
 * The index item label consists of the string that is displayed
 * in the GUI index list.
 */
class IndexItem
{
    /**
     * An item without a target has an empty vector, because null and empty names are never stored.
     * getFilename then returns null.
     */
    private String fLabel;

    // a list of filenames (targets)
    private Vector fFilenameVector = new Vector();

    private String fProductName;

    // true means product name is displayed next to index item entry
    private boolean fShowProductName = true;

    /**
     *  Constructor.
     *  @param <code>label</code> contains the string to use as the visible text in index list.
     *  @param <code>filename</code> is the help file to load when item is selected. This is null
     *  for items with children that are traversed more deeply when expanded.
     *  @param <code>productName</code> is the name of the product to which the index item pertains
     *  @param <code>showProductName</code> <code>true</code> if the product name
     *  is to be displayed. <code>false</code> otherwise.
     */
    IndexItem(String label, String filename,
            String productName, boolean showProductName)
    {
        fLabel = label;
        if ((filename != null) && !filename.equals(""))
        {
            fFilenameVector.addElement(filename);
        }
        fProductName = productName;
        fShowProductName = showProductName;
    }

    /**
     * Retrieve the visible text of the index list node.
     * @return <code>String</code> representing the index list node.
     */
    String getLabel()
    {
        return fLabel;
    }

    /**
     * Retrieve the filename of the help to be displayed when the
     * item is selected.
     * @return <code>String</code> representing the filename.
     */
    String getFilename()
    {
        // The first target added is the one returned here.
        if (fFilenameVector.size() > 0)
        {
            return (String)fFilenameVector.elementAt(0);
        }
        else
        {
            return null;
        }
    }

    /**
     * Retrieve the specified filename from the vector of filenames
     * of the help to be displayed when the item is selected.
     * @return <code>String</code> representing the filename.
     */
    String getFilename(int index)
    {
        // An index at or past the end gives null. The index must not be negative.
        if (index < fFilenameVector.size())
        {
            return (String)fFilenameVector.elementAt(index);
        }
        else
        {
            return null;
        }
    }

    /**
     * Retrieve the product name associated with the item.
     * @return <code>String</code> representing the product name.
     */
    String getProductName()
    {
        return fProductName;
    }

    /**
     * Retrieve whether or not the product name associated with
     * the item should be used in displayed items.
     * @return <code>boolean</code> indicating whether product should
     * be displayed.
     */
    boolean shouldShowProductName()
    {
        return fShowProductName;
    }

    /**
     * Retrieve the full display string for the item
     * @return <code>String</code> representing the index list node.
     */
    public String toString()
    {
        // Exactly one target shows the bare label. Otherwise a numbered marker per target follows
        // it; for example, three targets give "plot [1] [2] [3]". With no targets the loop does
        // not run, and the bare label is returned.
        if (fFilenameVector.size() == 1)
        {
            return fLabel;
        }
        else
        {
            String itemString = fLabel;
            for (int i = 1; i <= fFilenameVector.size(); i++)
            {
                itemString += " [" + i + "]";
            }
            return itemString;
        }
    }

    /**
     * Set the label for this item.
     * @param <code>label</code> representing the node label.
     */
    void setLabel(String label)
    {
        fLabel = label;
    }

    /**
     * Set the product name to associate with the item.
     * @param <code>productName</code> representing the product
     * name associated with this item.
     */
    void setProductName(String productName)
    {
        fProductName = productName;
    }

    /**
     * Set whether or not to display the associated product name
     * in the index list.
     * @param <code>showProductName</code> <code>true</code> if product
     * name is to be displayed. <code>false</code> otherwise.
     */
    void setShowProductName(boolean showProductName)
    {
        fShowProductName = showProductName;
    }


    /**
     * Adds an additional filename (target) that is associated with this entry.
     */
    void addAdditionalFilename(String filename)
    {
        // Null, empty and already present names (exact, case-sensitive match) are ignored, so
        // merging the same target twice does not add a marker.
        if ((filename != null) && !filename.equals(""))
        {
            // ensure unique filname is added
            for (int i = 0; i < fFilenameVector.size(); i++)
            {
                if (((String)fFilenameVector.elementAt(i)).equals(filename))
                {
                    return;
                }
            }
            fFilenameVector.addElement(filename);
        }

    }

    /**
     * Returns number of filenames associated with this entry.
     * @return <code>int</code> representing number of filenames.
     */
    int getNumEntries()
    {
        return fFilenameVector.size();
    }
}
